package hec.io.dbf;

/**
 * An engine error met while serving a request, kept in its result set.
 */
public class DbfNestedException extends Exception
{
    public DbfNestedException(Exception cause)
    {
        super(cause);
    }
}
