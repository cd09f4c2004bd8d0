package hec.io;

/**
 * A time series record as read from a DSS file; times are minutes as HecTime counts them.
 */
public class TimeSeriesContainer
{
	public int[] times;
	public double[] values;
	public String type;
	public String units;
}
