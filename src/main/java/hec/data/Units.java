package hec.data;

import java.util.Map;

/**
 * Tells the unit system (1 English, 2 SI) of a unit name, matched case-insensitively.
 */
public final class Units
{
	private static final Map<String, Integer> SYSTEMS = Map.of("cfs", 1, "ft", 1, "ac-ft", 1, "in", 1,
			"cms", 2, "m", 2, "1000 m3", 2, "mm", 2);

	private Units()
	{
	}

	public static int getUnitSystemForUnits(String units)
	{
		Integer system = units == null ? null : SYSTEMS.get(units.toLowerCase());
		if (system == null)
		{
			throw new IllegalArgumentException("Unknown units " + units);
		}
		return system;
	}
}
