package hec.lang;

import hec.io.AsciiSerializable;

import java.io.Serializable;
import java.lang.reflect.Field;

/**
 * A named object with a description and an index (-1 when it has none).
 */
public class NamedType implements Serializable, AsciiSerializable
{
	private static final long serialVersionUID = 1L;

	protected String _name;
	protected String _description;
	protected int _index = -1;

	public NamedType()
	{
	}

	public NamedType(String name)
	{
		_name = name;
	}

	public NamedType(String name, String description)
	{
		_name = name;
		_description = description;
	}

	/**
	 * Copies name, description and index; a null source leaves the defaults.
	 */
	public NamedType(NamedType source)
	{
		if (source != null)
		{
			_name = source._name;
			_description = source._description;
			_index = source._index;
		}
	}

	public String getName()
	{
		return _name;
	}

	public String getDescription()
	{
		return _description;
	}

	public int getIndex()
	{
		return _index;
	}

	/**
	 * Reads the field after making it accessible.
	 * @return the value, or null when the field cannot be read
	 */
	@Override
	public Object getFieldObject(Field fld)
	{
		try
		{
			fld.setAccessible(true);
			return fld.get(this);
		}
		catch (ReflectiveOperationException | RuntimeException e)
		{
			return null;
		}
	}

	/**
	 * Sets the field after making it accessible.
	 * @return whether the field was set
	 */
	@Override
	public boolean setFieldObject(Field fld, Object value)
	{
		try
		{
			fld.setAccessible(true);
			fld.set(this, value);
			return true;
		}
		catch (ReflectiveOperationException | RuntimeException e)
		{
			return false;
		}
	}
}
