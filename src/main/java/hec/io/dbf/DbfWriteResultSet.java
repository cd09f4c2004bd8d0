package hec.io.dbf;

/**
 * The records a write updated or appended, and the errors met.
 */
public class DbfWriteResultSet extends DbfResultSet
{
    public DbfWriteResultSet(DbfRecordSet recordSet)
    {
        super(recordSet);
    }
}
