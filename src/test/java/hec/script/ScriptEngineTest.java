/*
 * Tests ScriptEngine, the Jython front end. It checks that engine() is set up once and reused, and
 * that compile reports syntax errors. It also covers running Script objects, files and text with
 * bound variables, and how Python errors are returned as codes or rethrown. The class-wide setup
 * fixes CWMS_HOME, a python.path with an @Watershed placeholder and the workspace before the first
 * engine() call. The teardown clears all three and the engine again.
 */
package hec.script;

import static org.junit.jupiter.api.Assertions.*;

import hec.appInterface.AppDaddy;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.python.core.PyException;
import org.python.util.PythonInterpreter;

/** Jython sets itself up once per JVM, so the application's setup happens before the first engine(). */
class ScriptEngineTest {
    @TempDir
    static Path dir;
    static Path home, wsScripts;

    @BeforeAll
    static void application() throws Exception {
        home = Files.createDirectories( dir.resolve( "home" ) );
        wsScripts = Files.createDirectories( dir.resolve( "ws/scripts" ) );
        System.setProperty( "CWMS_HOME", home.toString() );
        // The @Watershed placeholder is replaced by the workspace set below, which is why sys.path
        // gains ws/scripts.
        System.setProperty( "python.path", "@Watershed/scripts" + File.pathSeparator + home );
        String ws = dir.resolve( "ws" ).toString();
        AppDaddy.setWorkspace( () -> ws );
    }

    @AfterAll
    static void closeApplication() {
        ScriptEngine.clear();
        System.clearProperty( "CWMS_HOME" );
        System.clearProperty( "python.path" );
        AppDaddy.setWorkspace( null );
    }

    @Test
    void engineSetsUpJythonOnce() {
        ScriptEngine engine = ScriptEngine.engine();
        assertSame( engine, ScriptEngine.engine() );
        PythonInterpreter interp = engine.getInterpreter();
        // Setting up also writes an __init__.py into the workspace scripts directory and passes
        // CWMS_HOME into Python's os.environ.
        assertTrue( interp.eval( "sys.path" ).toString().contains( "'" + wsScripts + "'" ) );
        assertTrue( Files.exists( wsScripts.resolve( "__init__.py" ) ) );
        assertEquals( home.toString(), interp.eval( "os.environ['CWMS_HOME']" ).toString() );

        // clear() brings back the unsubstituted path; without one, init builds it from the home
        ScriptEngine.clear();
        assertEquals( "@Watershed/scripts" + File.pathSeparator + home, System.getProperty( "python.path" ) );
        System.clearProperty( "python.path" );
        // init with null returns the home directory and builds a python.path beginning with
        // home/scripts/pythonCache and a path separator.
        assertEquals( home.toString(), ScriptEngine.init( null ) );
        assertTrue( System.getProperty( "python.path" )
            .startsWith( home + File.separator + "scripts" + File.separator + "pythonCache" + File.pathSeparator ) );
        // After clear, the next engine() call makes a fresh instance.
        assertNotSame( engine, ScriptEngine.engine() );
    }

    @Test
    void compileReportsSyntaxErrors() {
        ScriptEngine engine = ScriptEngine.engine();
        // compile returns null for valid code and an HTML message for a syntax error, giving row
        // 2, column 4 for the doubled = on the second line.
        assertNull( engine.compile( "import os\nx = 1\n", null ) );
        String err = engine.compile( "x = 1\ny = = 2\n", null );
        assertTrue( err.startsWith( "<html>SyntaxError compiling " ), err );
        assertTrue( err.contains( " at row 2, column 4 line:<br><b> 'y = = 2" ), err );

        Script script = ScriptEngine.getNewScript();
        script.setScript( "#name=a\n#description=b\nx = 1\ny = = 2\n" );
        // Header lines are not counted: the error sits on row 4 of the full text but is reported
        // at row 2.
        assertTrue( engine.compile( script, null, 2, null ).contains( " at row 2, column 4 " ) );
        script.setScript( "#name=a\nx = 1\n" );
        assertNull( engine.compile( script, null, 1, null ) );
    }

    @Test
    void executeScriptBindsArgsAndStripsHeader() {
        ScriptEngine engine = ScriptEngine.engine();
        Script script = ScriptEngine.getNewScript();
        // Header lines of the form #key=value are removed before running, whatever the key's case,
        // while a plain # comment stays. arg1 and arg2 come from the two string arguments, and
        // each name=value in getArgs becomes a variable.
        script.setScript( "#Name=Report\n#description=d\n# note\nresult = arg1 + '/' + arg2 + '/' + count\n" );
        script.getArgs().add( "count=5" );
        script.getArgs().add( "empty=" );
        assertEquals( ScriptEngine.SUCCESS, engine.execute( script, "ann", "rep" ) );
        assertEquals( "ann/rep/5", engine.getInterpreter().get( "result" ).toString() );
        // An argument with an empty value binds nothing.
        assertNull( engine.getInterpreter().get( "empty" ) );
        assertEquals( "# note\nx = 1", engine.removeScriptHeader( "#name=a\n#DisplayInMenu=true\n# note\nx = 1" ) );

        script.setScript( "raise ValueError('bad')\n" );
        // A Python error is caught and reported as EXCEPTION_OCCURRED rather than thrown.
        assertEquals( ScriptEngine.EXCEPTION_OCCURRED, engine.execute( script, "ann", "rep" ) );
    }

    @Test
    void executeFileAndTextBindAndClearVariables() throws Exception {
        ScriptEngine engine = ScriptEngine.engine();
        PythonInterpreter interp = engine.getInterpreter();
        Path file = Files.writeString( dir.resolve( "run.py" ), "#name=run\nout = watershed + str(n) + arg2\n" );
        // Each pair binds a name to a value, with a leading dash dropped from the name. The names
        // are removed after the run, while results such as out remain.
        Object[][] args = { { "-watershed", "W" }, { "n", 3 } };
        assertEquals( ScriptEngine.SUCCESS, engine.execute( file.toString(), "ann", "s", args ) );
        assertEquals( "W3s", interp.get( "out" ).toString() );
        assertNull( interp.get( "watershed" ) );
        assertNull( interp.get( "n" ) );
        // A missing file gives OPENFILE_FAILED instead of an exception.
        assertEquals( ScriptEngine.OPENFILE_FAILED, engine.execute( dir.resolve( "none.py" ).toString(), "ann", "s" ) );

        // The five-argument form with false runs the string itself as code, with the same binding
        // and clearing.
        assertEquals( ScriptEngine.SUCCESS, engine.execute( "out = watershed * n\n", "ann", "s", args, false ) );
        assertEquals( "WWW", interp.get( "out" ).toString() );
        assertNull( interp.get( "watershed" ) );

        Files.writeString( file, "raise ValueError(watershed)\n" );
        assertEquals( ScriptEngine.EXCEPTION_OCCURRED, engine.execute( file.toString(), "ann", "s", args ) );
        // With forwarding on, the PyException reaches the caller and the bound names are still
        // cleared. The flag is reset in finally because later tests use the same engine.
        engine.setForwardExceptions( true );
        try {
            PyException e = assertThrows( PyException.class, () -> engine.execute( file.toString(), "ann", "s", args ) );
            assertTrue( e.toString().contains( "ValueError: W" ), e.toString() );
            assertThrows( PyException.class, () -> engine.execute( "1/0\n", null, null, args, false ) );
            assertNull( interp.get( "watershed" ) );
        } finally {
            engine.setForwardExceptions( false );
        }
    }
}
