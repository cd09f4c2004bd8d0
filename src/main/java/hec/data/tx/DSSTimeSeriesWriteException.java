package hec.data.tx;

import mil.peldaren.usace.hec.metadata.DataSetException;

/**
 * Thrown when writing a DSS time-series record fails, or values had to be discarded to write it.
 */
public class DSSTimeSeriesWriteException extends DataSetException {
    private static final long serialVersionUID = 1L;

    public DSSTimeSeriesWriteException(String message) {
        super(message);
    }
}
