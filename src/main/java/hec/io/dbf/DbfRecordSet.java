package hec.io.dbf;

import java.io.Serializable;

/**
 * Values to write, one row for each tag key: the record with that key is updated, or one is appended.
 */
public class DbfRecordSet extends DbfRecordQuery
{
    private final Serializable[][] _values;

    /** @param values for each key, the values of the named fields in their order */
    public DbfRecordSet(String indexFileName, String indexTagName, Serializable[] indexTagKeys, String[] fieldNames,
        Serializable[][] values)
    {
        super(indexFileName, indexTagName, indexTagKeys, fieldNames);
        _values = values;
    }

    public Serializable[] getValues(int keyIndex)
    {
        return _values[keyIndex];
    }
}
