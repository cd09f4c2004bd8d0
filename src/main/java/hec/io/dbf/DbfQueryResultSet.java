package hec.io.dbf;

import java.io.Serializable;
import java.util.Vector;

/**
 * The records a query found: for each, its number and the values of the queried fields.
 */
public class DbfQueryResultSet extends DbfResultSet
{
    private final Vector<Serializable[]> _records = new Vector<>();

    public DbfQueryResultSet(DbfRecordQuery query)
    {
        super(query);
    }

    public void addRecord(int recNo, Serializable[] values)
    {
        addRecordNumber(recNo);
        _records.add(values);
    }

    public Vector<Serializable[]> getRecords()
    {
        return _records;
    }
}
