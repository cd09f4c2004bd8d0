/*
 * The concrete irregular series: everything it does comes from AbstractIrregularTimeSeries.
 */
package mil.peldaren.usace.hec.data.timeseries;

import mil.peldaren.usace.hec.metadata.DataSetException;
import mil.peldaren.usace.hec.metadata.Units;
import mil.peldaren.usace.hec.metadata.timeseries.TimeSeriesIdentifier;

final class IrregularTimeSeries extends AbstractIrregularTimeSeries {

    /**
     * Hands the builder's collected state to the parent constructor, which may throw
     * DataSetException.
     */
    IrregularTimeSeries(TimeSeriesBuilder builder) throws DataSetException {
        super(builder);
    }

    /** Registered under "TimeSeries/Irregular". */
    static final class Creator implements TimeSeriesBuilder.TimeSeriesBuilderCreator {
        @Override
        public TimeSeriesBuilder create(TimeSeriesIdentifier timeSeriesIdentifier, Units units) {
            // Each call makes a fresh builder, so series built from different create calls share
            // no builder state.
            return new TimeSeriesBuilder(timeSeriesIdentifier, units) {
                @Override
                public TimeSeries build() throws DataSetException {
                    // The builder passes itself, and the new series goes through wrapVerticalDatum
                    // before the caller sees it.
                    return wrapVerticalDatum(new IrregularTimeSeries(this));
                }
            };
        }
    }
}
