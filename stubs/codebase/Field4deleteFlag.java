// Stand-in for the native CodeBase library's Field4deleteFlag: the deleted mark of the current record.
package codebase;

public class Field4deleteFlag extends Field4
{
    public Field4deleteFlag(Data4jni data)
    {
        super(data, -1);
    }

    /** @param value Boolean.TRUE marks the record deleted, anything else recalls it */
    @Override
    public void assign(Object value) throws Error4entry
    {
        _data.deleted(Boolean.TRUE.equals(value));
    }
}
