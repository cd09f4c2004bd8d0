package hec.data.tx;

import mil.peldaren.usace.hec.metadata.DataSetException;

/**
 * Thrown when reading a DSS time-series record fails.
 */
public class DSSTimeSeriesReadException extends DataSetException {
    private static final long serialVersionUID = 1L;

    public DSSTimeSeriesReadException(String message) {
        super(message);
    }
}
