/*
 * Keeps a curve as two parallel ordinate arrays that addPair grows together by one element per
 * call. It also keeps ids for the x and y parameters, a unit system, a label, and datum, shift and
 * offset settings, all stored as given.
 */
package hec.model;

import java.io.Serializable;
import java.util.Arrays;

/**
 * A curve of (x, y) pairs with its parameters, unit system and adjustments.
 */
public class PairedValues implements Serializable
{
	private static final long serialVersionUID = 1L;

	/**
	 * Protected so that PairedValuesExt can grow it with append alongside its own y rows.
	 */
	protected double[] _xOrdinates = new double[0];
	private double[] _yOrdinates = new double[0];
	private int _paramXId;
	private int _paramYId;
	private int _unitSystem;
	private String _curveLabel;
	private double _datum;
	private double _shift;
	private double _offset;

	public void addPair(double x, double y)
	{
		_xOrdinates = append(_xOrdinates, x);
		_yOrdinates = append(_yOrdinates, y);
	}

	/**
	 * Returns a new array one longer, with the input left as it was; for example, {1, 2} and 3
	 * give {1, 2, 3}.
	 */
	protected static double[] append(double[] values, double value)
	{
		double[] longer = Arrays.copyOf(values, values.length + 1);
		longer[values.length] = value;
		return longer;
	}

	public void setParamXId(int id)
	{
		_paramXId = id;
	}

	public int getParamXId()
	{
		return _paramXId;
	}

	public void setParamYId(int id)
	{
		_paramYId = id;
	}

	public int getParamYId()
	{
		return _paramYId;
	}

	public void setUnitSystem(int unitSystem)
	{
		_unitSystem = unitSystem;
	}

	public void setCurveLabel(String label)
	{
		_curveLabel = label;
	}

	public void setDatum(double datum)
	{
		_datum = datum;
	}

	public void setShift(double shift)
	{
		_shift = shift;
	}

	public void setOffset(double offset)
	{
		_offset = offset;
	}
}
