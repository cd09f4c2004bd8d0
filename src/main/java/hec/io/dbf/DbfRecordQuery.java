package hec.io.dbf;

import java.io.Serializable;

/**
 * A request for the values of some fields of the records of a DbfRecordIndexSet.
 */
public class DbfRecordQuery extends DbfRecordIndexSet
{
    private final String[] _fieldNames;

    public DbfRecordQuery(String indexFileName, String indexTagName, Serializable[] indexTagKeys, String[] fieldNames)
    {
        super(indexFileName, indexTagName, indexTagKeys);
        _fieldNames = fieldNames;
    }

    public String[] getFieldNames()
    {
        return _fieldNames;
    }
}
