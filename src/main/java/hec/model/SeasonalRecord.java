package hec.model;

import java.io.Serializable;

/**
 * Values that vary over the season: a value for each time, with its parameter, unit system and
 * interpolation type.
 */
public class SeasonalRecord implements Serializable
{
	private static final long serialVersionUID = 1L;

	private int _interpolationType;
	private int _parameterId;
	private int _unitSystem;
	/** minutes as HecTime counts them */
	private int[] _times;
	private double[] _values;

	public void setInterpolationType(int type)
	{
		_interpolationType = type;
	}

	public void setParameterId(int id)
	{
		_parameterId = id;
	}

	public void setUnitSystem(int unitSystem)
	{
		_unitSystem = unitSystem;
	}

	public void setArrays(int[] times, double[] values)
	{
		_times = times;
		_values = values;
	}
}
