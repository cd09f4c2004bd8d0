/*
 * Checked DataSetException subtype that the time series exceptions extend, with a message and
 * optional cause.
 */
package mil.peldaren.usace.hec.metadata.timeseries;

import mil.peldaren.usace.hec.metadata.DataSetException;

public class DataSetTimeSeriesException extends DataSetException {

    public DataSetTimeSeriesException(String message) {
        super(message);
    }

    public DataSetTimeSeriesException(String message, Throwable cause) {
        super(message, cause);
    }
}
