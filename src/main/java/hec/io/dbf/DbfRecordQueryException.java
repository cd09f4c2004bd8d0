package hec.io.dbf;

/**
 * An error met while reading one record of a query.
 */
public class DbfRecordQueryException extends Exception
{
    public DbfRecordQueryException(String message, Throwable cause)
    {
        super(message, cause);
    }
}
