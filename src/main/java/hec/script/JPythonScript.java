/*
 * A Jython script, the only kind ScriptEngine compiles and executes.
 */
package hec.script;

public class JPythonScript extends Script {
    public JPythonScript() {
    }
}
