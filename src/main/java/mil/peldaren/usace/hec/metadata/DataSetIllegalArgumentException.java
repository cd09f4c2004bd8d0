/*
 * Checked DataSetException thrown when unit or parameter type text is not recognized.
 */
package mil.peldaren.usace.hec.metadata;

public class DataSetIllegalArgumentException extends DataSetException {

    public DataSetIllegalArgumentException(String message) {
        super(message);
    }
}
