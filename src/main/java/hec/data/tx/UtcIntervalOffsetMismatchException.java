package hec.data.tx;

import mil.peldaren.usace.hec.metadata.DataSetException;

/**
 * Thrown when the times of a record do not lie at the offset its interval has in UTC.
 */
public class UtcIntervalOffsetMismatchException extends DataSetException {
    private static final long serialVersionUID = 1L;

    public UtcIntervalOffsetMismatchException(String message) {
        super(message);
    }
}
