/*
 * What identifies a script: its name and the header settings that ScriptEngine strips before
 * running it. Serializable so that it can travel through the clipboard or drag and drop.
 */
package hec.script;

import java.io.Serializable;

public class ScriptIdentifierData implements Serializable {
    private static final long serialVersionUID = 1L;

    public String name;
    public String description;
    public boolean displayToUser;
    public String backgroundColor;
    public boolean displayInMenu;
    public String group;
    public boolean displayInSelector;
    public String iconName;

    public ScriptIdentifierData() {
    }

    public ScriptIdentifierData(ScriptIdentifierData sid) {
        name = sid.name;
        description = sid.description;
        displayToUser = sid.displayToUser;
        backgroundColor = sid.backgroundColor;
        displayInMenu = sid.displayInMenu;
        group = sid.group;
        displayInSelector = sid.displayInSelector;
        iconName = sid.iconName;
    }

    /** @return the script's name */
    public String toString() {
        return name;
    }
}
