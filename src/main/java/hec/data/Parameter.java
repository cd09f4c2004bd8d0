package hec.data;

import java.util.Arrays;
import java.util.List;

/**
 * A known parameter, named case-insensitively; its id is its place in the table of names.
 */
public class Parameter
{
	private static final List<String> NAMES = Arrays.asList("flow", "stage", "elev", "storage", "precip");

	private final int _parameterId;

	public Parameter(String name)
	{
		_parameterId = NAMES.indexOf(name == null ? null : name.toLowerCase());
		if (_parameterId < 0)
		{
			throw new DataSetIllegalArgumentException("Unknown parameter " + name);
		}
	}

	public int getParameterId()
	{
		return _parameterId;
	}
}
