package hec.io;

import java.lang.reflect.Field;

/**
 * An object that reads and sets its own fields for the ASCII deserializers when reflection
 * cannot set them.
 */
public interface AsciiSerializable
{
	Object getFieldObject(Field fld);

	/**
	 * @return whether the field was set
	 */
	boolean setFieldObject(Field fld, Object value);
}
