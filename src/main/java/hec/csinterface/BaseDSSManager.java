package hec.csinterface;

import hec.io.DSSIdentifier;
import hec.io.PairedDataContainer;
import hec.io.TimeSeriesContainer;

/**
 * The application's reader of DSS records; the application hands an implementation in.
 */
public interface BaseDSSManager
{
	PairedDataContainer readPairedDataContainer(DSSIdentifier id);

	/**
	 * Reads the time series record within the identifier's time window; the two read options are
	 * the implementation's (this project passes false for both).
	 */
	TimeSeriesContainer readTS(DSSIdentifier id, boolean option1, boolean option2);
}
