/*
 * Checked DataSetException subtype that carries a message and no cause.
 */
package mil.peldaren.usace.hec.metadata;

public class VerticalDatumException extends DataSetException {

    public VerticalDatumException(String message) {
        super(message);
    }
}
