/*
 * Checked exception that the metadata exceptions shown here extend, carrying a message and
 * optional cause.
 */
package mil.peldaren.usace.hec.metadata;

public class DataSetException extends Exception {

    public DataSetException(String message) {
        super(message);
    }

    public DataSetException(String message, Throwable cause) {
        super(message, cause);
    }
}
