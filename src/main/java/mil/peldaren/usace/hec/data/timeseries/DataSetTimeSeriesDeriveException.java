/*
 * Exception thrown by the unit checks, unit changes and windowing of a series, keeping the message
 * and cause it is given.
 */
package mil.peldaren.usace.hec.data.timeseries;

import mil.peldaren.usace.hec.metadata.timeseries.DataSetTimeSeriesException;

public class DataSetTimeSeriesDeriveException extends DataSetTimeSeriesException {

    public DataSetTimeSeriesDeriveException(String message, Throwable cause) {
        super(message, cause);
    }
}
