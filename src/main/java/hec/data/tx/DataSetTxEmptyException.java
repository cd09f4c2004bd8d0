package hec.data.tx;

import mil.peldaren.usace.hec.metadata.timeseries.DataSetTimeSeriesException;

/**
 * Thrown when a series to write holds no values, or a record read holds none for the time window.
 */
public class DataSetTxEmptyException extends DataSetTimeSeriesException {
    private static final long serialVersionUID = 1L;

    public DataSetTxEmptyException(String message) {
        super(message);
    }
}
