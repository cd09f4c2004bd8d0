package hec.data.tx;

import mil.peldaren.usace.hec.metadata.DataSetException;

/**
 * Thrown when a DSS time-series record is missing or holds no values in the time window.
 */
public class DSSTimeSeriesNoDataFoundException extends DataSetException {
    private static final long serialVersionUID = 1L;

    public DSSTimeSeriesNoDataFoundException(String message) {
        super(message);
    }
}
