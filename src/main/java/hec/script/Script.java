/*
 * A script as the engine runs it: its text and the "name=value" arguments bound as interpreter
 * variables before it runs.
 */
package hec.script;

import java.util.Vector;

public abstract class Script {
    private String _script;
    private final Vector _args = new Vector();

    public String getScript() {
        return _script;
    }

    public void setScript(
                           String script ) {
        _script = script;
    }

    /** @return the "name=value" argument lines; callers add to it */
    public Vector getArgs() {
        return _args;
    }
}
