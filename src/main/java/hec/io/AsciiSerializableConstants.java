package hec.io;

/**
 * Marks the readers of the ASCII serialized form.
 */
public interface AsciiSerializableConstants
{
}
