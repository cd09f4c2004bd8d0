package rma.util.lookup;

import java.util.List;

/**
 * A fixed set of objects that can be asked for one of a given type.
 */
public final class Lookup
{
	private final List<Object> _instances;

	Lookup(List<Object> instances)
	{
		_instances = instances;
	}

	/**
	 * @return the first object that is an instance of the type, or null when there is none
	 */
	public <T> T lookup(Class<T> type)
	{
		for (Object instance : _instances)
		{
			if (type.isInstance(instance))
			{
				return type.cast(instance);
			}
		}
		return null;
	}
}
