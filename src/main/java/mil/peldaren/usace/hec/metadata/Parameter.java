/*
 * A parameter name such as "Elev-Pool"; its base parameter is the text before the first '-'.
 */
package mil.peldaren.usace.hec.metadata;

public final class Parameter extends TextValue {

    public Parameter(String parameter) {
        super(parameter);
    }

    public String getParameter() {
        return toString();
    }

    public String getBaseParameter() {
        int index = toString().indexOf('-');
        return index < 0 ? toString() : toString().substring(0, index);
    }
}
