package hec.io;

import hec.lang.DeserializeObjectException;

import java.io.BufferedReader;

import rma.util.logging.MarkingClassLogger;
import rma.util.logging.marking.AsciiDeserializerLoggingMarker;

/**
 * Reads files of the first form, which have no AsciiSerializer= header. It gets the reader after
 * the header scan has taken the object's {=class line, so the body (ID, FLD and typed value lines
 * up to the closing }) is read into the given object with the same readers as later versions.
 */
public class AsciiDeserializerV1 extends AsciiDeserializer
{
	private static final MarkingClassLogger ASCII_DESERIALIZER_LOGGER = MarkingClassLogger.forMarkingClass(AsciiDeserializerLoggingMarker.class);

	public AsciiDeserializerV1(BufferedReader in)
	{
		super(null);
		_in = in;
	}

	@Override
	public boolean deserializeObject(Object obj)
	{
		if (obj == null)
		{
			return false;
		}
		_curLine = "{=" + obj.getClass().getName();
		try
		{
			return readOBJECT(obj) != null;
		}
		catch (DeserializeObjectException e)
		{
			ASCII_DESERIALIZER_LOGGER.atWarning().log("DeserializeObject error " + e);
			return false;
		}
	}
}
