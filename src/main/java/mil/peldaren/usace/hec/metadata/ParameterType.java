/*
 * How a value relates to its duration: instantaneous, or the average, maximum, minimum, total or
 * constant over it. Written as its label.
 */
package mil.peldaren.usace.hec.metadata;

public enum ParameterType {
    INST("Inst"), AVE("Ave"), MAX("Max"), MIN("Min"), TOTAL("Total"), CONST("Const");

    private final String _label;

    ParameterType(String label) {
        _label = label;
    }

    /** The type whose label is the text, ignoring case. */
    public static ParameterType from(String text) throws DataSetIllegalArgumentException {
        for (ParameterType type : values()) {
            if (type._label.equalsIgnoreCase(text)) {
                return type;
            }
        }
        throw new DataSetIllegalArgumentException("Unknown parameter type: " + text);
    }

    @Override
    public String toString() {
        return _label;
    }
}
