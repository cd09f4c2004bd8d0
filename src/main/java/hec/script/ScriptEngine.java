/*
 * Runs Jython scripts and checks their syntax from inside the Java application, through one shared
 * interpreter. The static init step sets up Jython once: it builds python.path (substituting the
 * workspace path for the watershed variable) and registers Java packages, and the private
 * constructor runs it before creating the interpreter. The compile methods write script text to a
 * temporary .py file, compile it through Jython's py_compile module found by reflection, and turn
 * a SyntaxError into a readable HTML message. The execute overloads bind caller values as
 * interpreter variables, strip header comment lines and run the text. The clear method resets the
 * singleton so the next engine() call rebuilds the whole setup.
 */
package hec.script;

import hec.appInterface.AppDaddy;
import hec.lang.ApplicationProperties;

import java.awt.Component;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.JOptionPane;

import org.python.core.Py;
import org.python.core.PyException;
import org.python.core.PyString;
import org.python.core.PySystemState;
import org.python.modules._py_compile;
import org.python.util.PythonInterpreter;

import rma.util.RMAIO;
import rma.util.logging.MarkingClassLogger;
import rma.util.logging.marking.ScriptingLoggingMarker;

/**
 * Handles the compiling and execution of Jython scripts.
 */
public class ScriptEngine {
    private static final MarkingClassLogger SCRIPTING_LOGGER = MarkingClassLogger
        .forMarkingClass( ScriptingLoggingMarker.class );

    /**
     * Lazily created singleton returned by engine(); clear() sets it back to null so a new
     * interpreter is built.
     */
    private static ScriptEngine _engine = null;

    /**
     * Guards init so the Jython setup runs once per clear() cycle; later calls only recompute and
     * return the application home.
     */
    private static boolean initialized = false;
    /**
     * python.path as it was before watershed substitution; set only when a substitution actually
     * happened, and restored by clear().
     */
    private static String _origPythonPath;

    /**
     * Return codes of the execute methods: zero on success, negative for each failure kind.
     */
    static public final int SUCCESS = 0, NO_FILEMANAGER = -1, OPENFILE_FAILED = -2, ERROR_READING_FILE = -3,
        EXCEPTION_OCCURRED = -4;

    /**
     * Matched case-insensitively in python.path entries, because each entry is lowercased before
     * the search and this constant is already lowercase.
     */
    private static final String WATERSHED_VAR = "@watershed";

    private static final String INIT_PY_FILENAME = "__init__.py";

    private PythonInterpreter _interp = null;
    /**
     * Read only by the String-based execute overloads, which rethrow script failures instead of
     * returning EXCEPTION_OCCURRED when it is set.
     */
    private boolean _forwardExceptions = false;

    private ScriptEngine() {

        // init must run before the PythonInterpreter is created, because the system state it
        // configures through PythonInterpreter.initialize is what the new interpreter starts from.
        String appHome = init(null);
        String appHomeVar = ApplicationProperties.getAppHomeVariable();
        _interp = new PythonInterpreter();
        // Runs a short Python snippet that puts the resolved home directory into os.environ when
        // the home variable is not already in the environment, so scripts can read it.
        _interp.exec("import sys, os\n" + "if not os.environ.has_key('" + appHomeVar + "') :\n" + "  os.environ['"
            + appHomeVar + "'] = r'" + appHome + "'\n");
    }

    /**
     * 
     * @return the directory where the compiled python modules are cached
     */
    public static String getCacheDirectory() {
        // Returns the first python.path entry that contains "scripts"; with the default path built
        // by init that is appHome/scripts/pythonCache, because that entry comes first.
        String path = System.getProperty( "python.path" );
        if (path != null) {
            StringTokenizer tokenizer = new StringTokenizer( path, File.pathSeparator );
            while (tokenizer.hasMoreTokens()) {
                path = tokenizer.nextToken();
                if (path.indexOf( "scripts" ) > -1) {
                    return path;
                }
            }
        }
        // Fallback when python.path is unset or has no such entry: the scripts directory under the
        // application home.
        return RMAIO.parsePathName( ApplicationProperties.getAppHome() + "/" + "scripts" );
    }

    /* initialize the python interpreter environment */
    public static String
           init(String[] argv) {
        // A missing application home falls back to the working directory, which getAbsolutePath
        // then resolves.
        String appHome = ApplicationProperties.getAppHome();
        if (appHome == null) {
            appHome = ".";
        }
        try {
            appHome = new File( appHome ).getAbsolutePath();
            // Strips a trailing separator plus "." (two characters), e.g. "." becomes
            // "/home/app/." and then "/home/app".
            if (appHome.endsWith( File.separator + "." )) {
                appHome = appHome.substring( 0, appHome.length() - 2 );
            }
        } catch (Exception e) {}
        // The home is recomputed on every call so callers such as the constructor always get it,
        // but the interpreter setup below runs only once.
        if (initialized) {
            return appHome;
        }
        //-- Set jython paths.
        String pythonPath = System.getProperty( "python.path" );
        // Only when no python.path was supplied is a default built and stored as a system
        // property; a supplied path is kept unchanged.
        if (pythonPath == null) {
            pythonPath = appHome;

            String classpath = System.getProperty( "java.class.path" );
            StringTokenizer tokenizer = new StringTokenizer( classpath, File.pathSeparator );
            String token = null;
            boolean found = false;
            while (tokenizer.hasMoreTokens()) {
                token = tokenizer.nextToken();
                // The first classpath entry naming jythonlib.jar supplies the Jython standard
                // library; its "/lib" subpath is added to python.path.
                if (token.indexOf( "jythonlib.jar" ) > -1) {
                    found = true;
                    SCRIPTING_LOGGER.atInfo().log( "found jythonlib.jar in classpath" + token );
                    break;
                }
            }
            if (found) {
                //-- Add Lib dir.
                token += "/lib";
            } else {
                //-- Add Lib dir.
                token = appHome + File.separator + "jar" + File.separator + "jythonlib.jar" + "/lib";
            }
            if (!pythonPath.endsWith( File.separator )) {
                pythonPath += File.separator;
            }
            // Default path, e.g. home "/app" with the jar found: "/app/scripts/pythonCache" + path
            // separator + "<jar entry>/lib".
            pythonPath += "scripts" + File.separator + "pythonCache" + File.pathSeparator + token;
            System.setProperty( "python.path", pythonPath );
        }

        //  add the replaced watershed path
        pythonPath = replaceVariables( pythonPath );

        String appHomeVar = ApplicationProperties.getAppHomeVariable();
        System.out.println( "::::::::" );
        System.out.println( "::" );
        System.out.println( ":: Initializing Jython interpreter environment." );
        System.out.println( ":: Application home variable = " + appHomeVar );
        if (ApplicationProperties.getAppHome() == null) {
            System.out.println( ":: " + appHomeVar + " = null, defaulted to " + appHome );
        } else {
            System.out.println( ":: " + appHomeVar + " = " + appHome );
        }
        System.out.println( ":: Jython script path = " + pythonPath );
        System.out.println( "::" );
        System.out.println( "::::::::" );

        Properties props = new Properties();
        props.setProperty( "python.path", pythonPath );

        // A null argv becomes a single empty string, so sys.argv has one element.
        if (argv == null) {
            argv = new String[] { "" };
        }
        // Hands Jython the JVM properties plus the computed python.path as overrides.
        PythonInterpreter.initialize( System.getProperties(), props, argv );

        Py.getSystemState();
        // Registers these Java packages with Jython so scripts can import their classes directly.
        PySystemState.add_package( "hec.script" );

        PySystemState.add_package( "wcds.script" );

        PySystemState.add_package( "hec.hecmath" ); //-- add in hecmath classes
        PySystemState.add_classdir( "/code" );
        initialized = true;
        return appHome;
    }

    /**
     * checks for WaterShed variables and replaces them with actual value
     * 
     * 
     * @param pythonPath
     * @return new pythonPath
     */
    private static String replaceVariables(
                                            String pythonPath ) {

        // Without an open workspace there is nothing to substitute, and the path is returned
        // untouched.
        if (AppDaddy.getWorkspace() == null) {
            return pythonPath;
        }
        String wkspDir = AppDaddy.getWorkspace().getWorkspacePath();
        StringTokenizer tokenizer = new StringTokenizer( pythonPath, File.pathSeparator );
        StringBuilder builder = new StringBuilder();
        String pathPart;
        int idx;
        int len;
        String firstPart;
        String lastPart;
        boolean found = false;

        len = WATERSHED_VAR.length();
        while (tokenizer.hasMoreTokens()) {
            pathPart = tokenizer.nextToken();

            // Only the first occurrence in each entry is replaced; e.g. with workspace "/ws",
            // "@Watershed/scripts" becomes "/ws/scripts".
            idx = pathPart.toLowerCase().indexOf( WATERSHED_VAR );
            if (idx > -1) {
                found = true;
                firstPart = pathPart.substring( 0, idx );
                lastPart = pathPart.substring( idx + len );

                // The entries are rejoined with the path separator; the tokenizer skips empty
                // entries, so they do not appear in the result.
                if (builder.length() > 0) {
                    builder.append( File.pathSeparator );
                }

                String dir = firstPart + wkspDir + lastPart;
                builder.append( dir );
                // A directory that gets the workspace path also gets an empty __init__.py if it
                // lacks one.
                checkForInitFile( dir );
            } else {
                if (builder.length() > 0) {
                    builder.append( File.pathSeparator );
                }
                builder.append( pathPart );
            }
        }
        // When nothing matched, the input is returned as is and _origPythonPath stays unchanged.
        if (!found) {
            return pythonPath;
        }
        _origPythonPath = pythonPath;
        return builder.toString();
    }

    /**
     * the jython compiler sometimes has problems with empty directories below
     * scripts; this looks for a __init__.py file and creates one if needed.
     * 
     * 
     * @param dir - dir to check for an __init__.py file.
     */
    private static void checkForInitFile(
                                          String dir ) {
        if (dir == null || dir.isEmpty()) {
            return;
        }
        String path = RMAIO.concatPath( dir, INIT_PY_FILENAME );
        File file = new File( path );
        if (file.exists()) {
            return;
        }

        File parent = file.getParentFile();
        // The file is only created inside a directory that already exists; failures are logged and
        // never thrown.
        if (parent.exists() && parent.isDirectory()) {
            boolean success;
            try {
                success = file.createNewFile();
                if (!success) {
                    SCRIPTING_LOGGER.atInfo()
                        .log( "checkForInitFile:failed to create file " + file.getAbsolutePath() );
                }
            } catch (IOException e) {
                SCRIPTING_LOGGER.atInfo()
                    .log( "checkForInitFile:exception creating " + file.getAbsolutePath() + "Exception:" + e );
            }

        }
    }

    /**
     * The first call triggers init and interpreter creation; after clear() the next call repeats
     * both.
     */
    public static ScriptEngine engine() {
        if (_engine == null) {
            _engine = new ScriptEngine();
        }
        return _engine;
    }

    /** set flag to forward exceptions rather than handling them internally */
    public void setForwardExceptions(
                                      boolean b ) {
        _forwardExceptions = b;
    }

    /**
     * 
     * @param parent - used to display error if any
     * @return compile errors if any otherwise null
     */
    public String
           compile(
                    String script,
                    Component parent ) {
        // Writes the text to a temporary .py file, compiles it, and returns null on success or the
        // formatted error text on failure.
        if (script == null) {
            throw new IllegalArgumentException( "Null script to compile" );
        }

        File sourceFile = null, classFile = null;
        try {
            SCRIPTING_LOGGER.atFine().log( "compiling: %s", script );
            sourceFile = File.createTempFile( "script", ".py", new File( System.getProperty( "java.io.tmpdir" ) ) );
            try (FileWriter w = new FileWriter( sourceFile )) {
                w.write( script );
            }
            // Jython names the compiled output after the source, e.g. "/tmp/script123.py" becomes
            // "/tmp/script123$py.class".
            classFile = new File( sourceFile.getCanonicalPath().replaceAll( "\\.py", "\\$py.class" ) );
            compile( sourceFile, classFile );
        } catch (InvocationTargetException ite) {
            return handleException( ite.getCause(), parent );
        } catch (Exception e) {
            return handleException( e, parent );
        } finally {
            // Both temporary files are deleted whether compilation succeeded or failed.
            if (sourceFile != null && sourceFile.exists()) {
                sourceFile.delete();
            }
            if (classFile != null && classFile.exists()) {
                classFile.delete();
            }
        }
        return null;
    }

    /**
     * Formats a compile error, logs it and shows it to the user if a parent is
     * given.
     * 
     * @param e - the compile error
     * @param parent - used to display error if any
     * @return the formatted error
     */
    private static String handleException(
                                           Throwable e,
                                           Component parent ) {
        // Copies the exception text line by line until a SyntaxError line appears; that line then
        // replaces everything gathered so far with its parsed, formatted form.
        String exception = e.toString();
        StringTokenizer token = new StringTokenizer( exception, "\r\n" );
        StringBuffer buffer = new StringBuffer( 100 );
        while (token.hasMoreTokens()) {
            String s = token.nextToken();
            if (s.indexOf( "SyntaxError:" ) > -1) {
                buffer.setLength( 0 );
                // Header offset 0 here, because a plain string carries no header lines.
                parseSyntaxError( buffer, s, 0 );
                break;
            }
            buffer.append( s ).append( "\n" );
        }

        if (e instanceof PyException) {
            SCRIPTING_LOGGER.atInfo().log( "ScriptEngine.compile:Python error " + buffer );
        } else {
            SCRIPTING_LOGGER.atInfo().log( "ScriptEngine.compile:Error " + buffer );
        }
        // The dialog is shown only when a parent component is given; the text is returned either
        // way.
        if (parent != null) {
            JOptionPane.showMessageDialog( parent, buffer, "Compile Failed", JOptionPane.ERROR_MESSAGE );
        }
        return buffer.toString();
    }

    /**
     * 
     * @param script
     * @param fileName not used
     * @param headerLines - number of comment lines at start of script
     * @param parent - used to display error if any
     * @return null if successful otherwise the compile errors
     */
    public String
           compile(
                    Script script,
                    String fileName,
                    int headerLines,
                    Component parent ) {
        // Same flow as the string version, except the error handling is inline and the reported
        // row is shifted up by headerLines.
        if (!(script instanceof JPythonScript)) {
            throw new IllegalArgumentException( "Script " + script.getClass() + "is not a JPythonScript" );
        }
        if (script.getScript() == null) {
            throw new IllegalArgumentException( "Script.getScript()  is null " );
        }
        File sourceFile = null, classFile = null;

        try {
            SCRIPTING_LOGGER.atFine().log( "compiling: %s", script.getScript() );
            sourceFile = File.createTempFile( "script", ".py", new File( System.getProperty( "java.io.tmpdir" ) ) );
            try (FileWriter w = new FileWriter( sourceFile )) {
                w.write( script.getScript() );
            }
            classFile = new File( sourceFile.getCanonicalPath().replaceAll( "\\.py", "\\$py.class" ) );
            compile( sourceFile, classFile );
        } catch (Exception e) {
            String exception = e.toString();
            StringTokenizer token = new StringTokenizer( exception, "\r\n" );
            StringBuffer buffer = new StringBuffer( 100 );
            while (token.hasMoreTokens()) {
                String s = token.nextToken();
                if (s.indexOf( "SyntaxError:" ) > -1) {
                    buffer.setLength( 0 );
                    // Subtracting headerLines makes the reported row count from the first line
                    // after the header comments.
                    parseSyntaxError( buffer, s, headerLines );
                    break;
                }
                buffer.append( s ).append( "\n" );
            }

            if (e instanceof PyException) {
                SCRIPTING_LOGGER.atInfo().log( "ScriptEngine.compile:Python error " + buffer );
            } else {
                SCRIPTING_LOGGER.atInfo().log( "ScriptEngine.compile:Error " + buffer );
            }
            if (parent != null) {
                JOptionPane.showMessageDialog( parent, buffer, "Compile Failed", JOptionPane.ERROR_MESSAGE );
            }
            return buffer.toString();
        } finally {
            if (sourceFile != null && sourceFile.exists()) {
                sourceFile.delete();
            }
            if (classFile != null && classFile.exists()) {
                classFile.delete();
            }
        }
        return null;
    }

    /**
     * compiles the source file into the class file through the Jython
     * py_compile module, looked up by reflection
     */
    @SuppressWarnings("unchecked")
    private static void
            compile(
                     File sourceFile,
                     File classFile )
                                      throws Exception {
        // The method is looked up at run time because its parameter types are not the same across
        // Jython versions.
        Method compile = getCompileMethod();
        boolean needsPyString = usesPyString( compile );
        // Arguments are source path, output path and a null third argument; the Strings become
        // PyStrings when the signature calls for them, and the null stays null.
        Object[] args = new Object[] { sourceFile.getCanonicalPath(), classFile.getCanonicalPath(), null };
        if (needsPyString) {
            for (int i = 0; i < args.length; i++) {
                if (args[i] != null) {
                    args[i] = new PyString( (String) args[i] );
                }
            }
        }
        try {
            compile.invoke( null, args );
        } catch (InvocationTargetException ex) {
            // Unwraps the reflective wrapper so callers see the exception Jython itself threw,
            // whose text holds the SyntaxError line parsed above.
            if (ex.getCause() instanceof Exception) {
                throw (Exception) ex.getCause();
            }
            throw ex;
        }
    }

    /**
     * the signature of the compile method differs between Jython versions;
     * determines which type of arguments are used
     * 
     * 
     * @param compile
     * @return true if method uses PyString argument else false
     */
    @SuppressWarnings("rawtypes")
    private static boolean
            usesPyString(
                          Method compile ) {
        // True when any parameter is PyString; an empty parameter list gives false.
        boolean needsPyString = false;
        Class<?>[] parameterTypes = compile.getParameterTypes();
        if (parameterTypes != null && parameterTypes.length > 0) {
            for (Class parameterType : parameterTypes) {
                if (parameterType.equals( PyString.class )) {
                    needsPyString = true;
                    break;
                }
            }
        }
        return needsPyString;
    }

    /**
     * 
     * 
     * @return the compile method of the Jython py_compile module
     */
    private static Method
            getCompileMethod() {
        Method compile = null;
        // Takes the first public method named "compile"; null is returned if there is none.
        Method[] methods = _py_compile.class.getMethods();
        for (Method method : methods) {
            if ("compile".equals( method.getName() )) {
                compile = method;
                break;
            }
        }
        return compile;
    }

    /**
     * @param userName - user name
     * @param scriptName - script name
     */
    public int
           execute(
                    Script script,
                    String userName,
                    String scriptName ) {
        if (!(script instanceof JPythonScript)) {
            throw new IllegalArgumentException( "Script " + script.getClass() + "is not a JPythonScript" );
        }
        if (script.getScript() == null) {
            throw new IllegalArgumentException( "Script.getScript()  is null " );
        }
        // Exposes the user and script names to the script as the variables arg1 and arg2.
        _interp.set( "arg1", userName );
        _interp.set( "arg2", scriptName );

        Vector args = script.getArgs();
        if (args != null) {
            for (int i = 0; i < args.size(); i++) {
                Object obj = args.get( i );
                if (obj != null) {
                    String line = obj.toString();
                    // Each argument is a "name=value" line split at "=", e.g. "count=5" binds
                    // count to the string "5"; entries with an empty name or value are skipped.
                    String type = RMAIO.getType( line, "=" );
                    String param = RMAIO.getParam( line, "=" );
                    if (type != null && type.length() != 0) {
                        if (param != null && param.length() != 0) {
                            // These bindings stay in the shared interpreter after the run, since
                            // this overload does not clear them.
                            _interp.set( type, param );
                        }
                    }
                }
            }
        }
        try {
            SCRIPTING_LOGGER.atFine().log( "executing: %s", script.getScript() );
            _interp.exec( removeScriptHeader( script.getScript() ) );
        } catch (PyException pye) {
            String exception = pye.toString();
            StringTokenizer token = new StringTokenizer( exception, "\r\n" );
            StringBuffer buffer = new StringBuffer( 100 );
            while (token.hasMoreTokens()) {
                String s = token.nextToken();
                // The traceback is cut at the first line mentioning this class and marked with
                // "...", so the dialog shows only the script-side frames.
                if (s.indexOf( "hec.script.ScriptEngine" ) > -1) {
                    buffer.append( "...\n" );
                    break;
                }
                buffer.append( s ).append( "\n" );
            }
            SCRIPTING_LOGGER.atInfo().log( "ScriptEngine.execute:Error in script " + pye );
            if (AppDaddy.getFrame() != null) {
                JOptionPane.showMessageDialog( (Component) AppDaddy.getFrame(), "Error Occurred at:\n" + buffer,
                                               "Script Failed", JOptionPane.ERROR_MESSAGE );
            }
            // Only PyException is caught here; other exceptions propagate to the caller, and
            // _forwardExceptions is not consulted.
            return EXCEPTION_OCCURRED;
        }
        return SUCCESS;
    }

    /* allow derived classes to access interpreter */
    public PythonInterpreter getInterpreter() {
        return _interp;
    }

    /** execute the scriptfile */
    public int
           execute(
                    String scriptFile,
                    String userName,
                    String scriptName )
                                   throws Exception {
        return execute( scriptFile, userName, scriptName, (Object[][]) null );
    }

    /**
     * @param userName - user name
     * @param scriptName - script name
     * @param args - add additiional arguments
     */
    public int
           execute(
                    String scriptFile,
                    String userName,
                    String scriptName,
                    Object[][] args )
                                     throws Exception {
        // Reads the whole file line by line, normalizing line endings to "\n", and binds the
        // arguments before running the text.
        if (scriptFile == null || scriptFile.length() < 1) {
            throw new IllegalArgumentException( "ScriptFile is null or empty" );
        }

        BufferedReader reader = null;
        String line;
        SCRIPTING_LOGGER.atInfo().log( "ScriptEngine.execute: running script " + scriptFile );
        try {
            reader = new BufferedReader( new FileReader( scriptFile ) );
        } catch (IOException ioe) {
            SCRIPTING_LOGGER.atInfo().log( "ScriptEngine.execute: failed to open file " + scriptFile + " Error:" + ioe );
            // An unopenable file, including a missing one, returns OPENFILE_FAILED instead of
            // throwing.
            return OPENFILE_FAILED;
        }
        StringBuffer scriptBuffer = new StringBuffer();
        try {
            while ((line = reader.readLine()) != null) {
                scriptBuffer.append( line ).append( "\n" );
            }
            reader.close();
        } catch (IOException ioe) {
            SCRIPTING_LOGGER.atInfo()
                .log( "ScriptEngine.execute: Error reading file " + scriptFile + " error " + ioe );
            try {
                reader.close();
            } catch (IOException closeError) {
                SCRIPTING_LOGGER.atInfo().log( "ScriptEngine.execute: Error closing file " + scriptFile + " error " + closeError );
            }
            return ERROR_READING_FILE;
        }

        String scriptText = scriptBuffer.toString();
        // A null name leaves any arg1 or arg2 from an earlier run in place.
        if (userName != null) {
            _interp.set( "arg1", userName );
        }
        if (scriptName != null) {
            _interp.set( "arg2", scriptName );
        }

        if (args != null) {
            for (int i = 0; i < args.length; i++) {
                // Each row must hold at least two elements: a String name and a non-null value;
                // other rows are logged and skipped.
                if (args[i][0] instanceof String && args[i][1] != null) {
                    String arg = ((String) args[i][0]);
                    // Dashes are dropped from the name, so an option such as "-watershed" binds
                    // the Python variable watershed.
                    arg = RMAIO.removeChar( arg, '-' );
                    _interp.set( arg, args[i][1] );
                } else {
                    SCRIPTING_LOGGER.atInfo().log( "execute:invalid arg[" + i + "](" + args[i][0] + ") is a "
                        + args[i][1] );
                }
            }
        } else {
            SCRIPTING_LOGGER.atInfo().log( "execute:no additional arguments" );
        }
        SCRIPTING_LOGGER.atFine().log( "executing: %s", scriptText );
        try {
            _interp.exec( removeScriptHeader( scriptText ) );
        } catch (PyException pye) {
            SCRIPTING_LOGGER.atInfo().log( "ScriptEngine.execute: Error in script " + pye );
            SCRIPTING_LOGGER.atInfo().log( "ScriptEngine.execute: Script Failed" );
            // With forwarding on, the failure reaches the caller instead of being turned into a
            // return code.
            if (_forwardExceptions) {
                throw pye;
            }
            return EXCEPTION_OCCURRED;
        } catch (Exception e) {
            SCRIPTING_LOGGER.atInfo().log( "ScriptEngine.execute: Error in script " + e );
            SCRIPTING_LOGGER.atInfo().log( "ScriptEngine.execute: Script Failed" );
            if (_forwardExceptions) {
                throw e;
            }
            return EXCEPTION_OCCURRED;
        } finally {
            // Runs on both success and failure, resetting each bound variable to null so values do
            // not leak into the next script run on the shared interpreter.
            if (args != null) {
                for (int i = 0; i < args.length; i++) {
                    if (args[i][0] instanceof String && args[i][1] != null) {
                        // clear the same (dash-stripped) name that was set above
                        _interp.set( RMAIO.removeChar( (String) args[i][0], '-' ), null );
                    }
                }
            }
        }
        return SUCCESS;
    }

    /**
     * executes the scriptText
     * 
     * @param userName - user name
     * @param scriptName - script name
     * @param args - additiional arguments
     * @param clientApp - not used
     */
    public int
           execute(
                    String scriptText,
                    String userName,
                    String scriptName,
                    Object[][] args,
                    boolean clientApp )
                                          throws Exception {

        // Same as the file-based overload but runs the given text directly, so the file-reading
        // codes never arise.
        if (userName != null) {
            _interp.set( "arg1", userName );
        }
        if (scriptName != null) {
            _interp.set( "arg2", scriptName );
        }

        if (args != null) {
            for (int i = 0; i < args.length; i++) {
                if (args[i][0] instanceof String && args[i][1] != null) {
                    String arg = ((String) args[i][0]);
                    arg = RMAIO.removeChar( arg, '-' );
                    _interp.set( arg, args[i][1] );
                } else {
                    SCRIPTING_LOGGER.atInfo().log( "execute:invalid arg[" + i + "](" + args[i][0] + ") is a "
                        + args[i][1] );
                }
            }
        }
        SCRIPTING_LOGGER.atFine().log( "executing: %s", scriptText );
        try {
            _interp.exec( removeScriptHeader( scriptText ) );
        } catch (PyException pye) {
            SCRIPTING_LOGGER.atInfo().log( "ScriptEngine.execute: Error in script " + pye );
            SCRIPTING_LOGGER.atInfo().log( "ScriptEngine.execute: Script Failed" );
            if (_forwardExceptions) {
                throw pye;
            }
            return EXCEPTION_OCCURRED;
        } catch (Exception e) {
            SCRIPTING_LOGGER.atInfo().log( "ScriptEngine.execute: Error in script " + e );
            SCRIPTING_LOGGER.atInfo().log( "ScriptEngine.execute: Script Failed" );
            if (_forwardExceptions) {
                throw e;
            }
            return EXCEPTION_OCCURRED;
        } finally {
            if (args != null) {
                for (int i = 0; i < args.length; i++) {
                    if (args[i][0] instanceof String && args[i][1] != null) {
                        // clear the same (dash-stripped) name that was set above
                        _interp.set( RMAIO.removeChar( (String) args[i][0], '-' ), null );
                    }
                }
            }
        }
        return SUCCESS;
    }

    /**
     * script header should contain name, description, displayToUser,
     * backgroundColor, displayInMenu, group, displayInSelector, iconName. All
     * values should be on one line and not include the newline character. Any
     * line which starts with a comment character (#) and possesses one of the
     * above identifiers before the first '=' will be excluded
     * 
     * @param scriptText - script to manipulate
     * @return script with any header removed
     */
    protected String
              removeScriptHeader(
                                  String scriptText ) {
        // Delimiters are returned as tokens, so newlines are copied through one by one and each
        // header line can drop its own newline.
        StringTokenizer tokenizer = new StringTokenizer( scriptText, "\n", true );
        StringBuffer buf = new StringBuffer( scriptText.length() );
        String token;

        while (tokenizer.hasMoreTokens()) {
            token = tokenizer.nextToken();
            // remove comments above definitions
            if (token.startsWith( "#" )) {
                String tmpline = token.substring( 1 );
                String type = RMAIO.getType( tmpline, "=" );

                // The key is the text before the first "=", compared without regard to case, e.g.
                // "#Name=Flow Report" is removed while "# note" is kept.
                if ("name".equalsIgnoreCase( type ) || "description".equalsIgnoreCase( type )
                    || "displaytouser".equalsIgnoreCase( type ) || "displayinmenu".equalsIgnoreCase( type )
                    || "displayinselector".equalsIgnoreCase( type ) || "iconname".equalsIgnoreCase( type )
                    || "backgroundColor".equalsIgnoreCase( type ) || "group".equalsIgnoreCase( type )) {
                    // skip the line's newline, if there is one
                    if (tokenizer.hasMoreTokens()) {
                        tokenizer.nextToken();
                    }
                    continue;
                }
            }
            buf.append( token );
        }
        return buf.toString();
    }

    /**
     * Parses a SyntaxError string into a more friendly string for display by
     * JDialog.
     * 
     * @param syntaxError - string in format '<error>: ('<error_desc>',
     *            ('<script>', <row>, <column>, '<script_line>'))'. For
     *            example: (a lot of python interpreter output here) Parsing
     *            error: SyntaxError: invalid syntax, (oss\2.py', 8, 6, 'pt)')
     * @return syntaxError formatted as: <error> compiling oss\2.py, Error is
     *         invalid syntax at row 8, column 6, line: pt
     */
    private static void
            parseSyntaxError(
                              StringBuffer buffer,
                              String syntaxError,
                              int headerLines ) {
        // Worked example from the javadoc: the text before the first colon becomes the heading,
        // and the rest splits at commas into description, script, row, column and source line.
        int idx = syntaxError.indexOf( ":" );
        if (idx == -1) {
            buffer.append( syntaxError );
            return;
        }
        buffer.append( "<html>" );
        buffer.append( syntaxError.substring( 0, idx ) ).append( " compiling" );
        StringTokenizer tokenizer = new StringTokenizer( syntaxError.substring( idx ), "," );
        // Exactly five comma-separated parts are needed; any other count, such as a comma inside
        // the source line, clears the partial output and falls back to the raw text.
        if (tokenizer.countTokens() != 5) {
            buffer.setLength( 0 );
            buffer.append( syntaxError );
            return;
        }
        String error = tokenizer.nextToken();
        String s = tokenizer.nextToken();
        buffer.append( RMAIO.removeChar( RMAIO.removeChar( s, '\'' ), '(' ) );
        buffer.append( "<br>Error is" );
        buffer.append( RMAIO.removeChar( RMAIO.removeChar( error, '\'' ), '(' ) );
        buffer.append( " at row " );
        s = tokenizer.nextToken().trim();
        // An unparsable row becomes -1 and is shown as "unknown"; otherwise, e.g. row 8 with 3
        // header lines is shown as row 5.
        int row = RMAIO.parseInt( s, -1 );
        if (row == -1) {
            buffer.append( "unknown" );
        } else {
            buffer.append( row - headerLines );
        }
        buffer.append( ", column " );
        s = tokenizer.nextToken().trim();
        buffer.append( s );
        buffer.append( " line:<br><b>" );
        // The last part is the offending source line, with any "))" removed and shown in bold in
        // the HTML that the dialog renders.
        buffer.append( RMAIO.replace( tokenizer.nextToken(), "))", "" ) );
        buffer.append( "</b></html>" );
    }

    /** create a new JPython Script object */
    public static Script
            getNewScript() {
        return new JPythonScript();
    }

    /**
     * Clears and reinitializes the engine in case the python.path changes due
     * to workspace changes.
     */
    public static void
        clear() {
        // Forces the next engine() call to rerun init, so a changed workspace path is picked up.
        _engine = null;
        initialized = false;
        // Restores the unsubstituted path so the new init substitutes against the current
        // workspace rather than an already-substituted one.
        if (_origPythonPath != null) {
            System.setProperty( "python.path", _origPythonPath );
        }
    }
}
