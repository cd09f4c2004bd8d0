package hec.model;

import java.util.Arrays;

/**
 * Paired values with several y curves: each x has one y value per curve.
 */
public class PairedValuesExt extends PairedValues
{
	private static final long serialVersionUID = 1L;

	/** _yValues[ordinate][curve] */
	private double[][] _yValues = new double[0][];
	private String[] _curveLabels;

	public void addPair(double x, double[] y)
	{
		_xOrdinates = append(_xOrdinates, x);
		_yValues = Arrays.copyOf(_yValues, _yValues.length + 1);
		_yValues[_yValues.length - 1] = y;
	}

	public void setCurveLabels(String[] labels)
	{
		_curveLabels = labels;
	}
}
