/*
 * Time series exception subtype that carries only a message text.
 */
package mil.peldaren.usace.hec.metadata.timeseries;

public class IntervalOffsetMismatchException extends DataSetTimeSeriesException {

    public IntervalOffsetMismatchException(String message) {
        super(message);
    }
}
