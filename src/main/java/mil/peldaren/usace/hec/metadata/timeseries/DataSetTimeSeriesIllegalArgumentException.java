/*
 * Time series exception subtype for rejected arguments, carrying only a message.
 */
package mil.peldaren.usace.hec.metadata.timeseries;

public class DataSetTimeSeriesIllegalArgumentException extends DataSetTimeSeriesException {

    public DataSetTimeSeriesIllegalArgumentException(String message) {
        super(message);
    }
}
