package hec.io;

/**
 * A paired data record as read from a DSS file: x ordinates and one or more curves of y ordinates.
 */
public class PairedDataContainer
{
	public int numberOrdinates;
	public double[] xOrdinates;
	/** yOrdinates[curve][ordinate] */
	public double[][] yOrdinates;
	public String xparameter;
	public String yparameter;
	public String xunits;
	public String yunits;
	public boolean labelsUsed;
	public String[] labels;
	public double datum;
	public double shift;
	public double offset;
}
