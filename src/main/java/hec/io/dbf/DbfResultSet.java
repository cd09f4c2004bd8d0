package hec.io.dbf;

import java.io.Serializable;
import java.util.Vector;

/**
 * The numbers of the records a request reached and the errors met on the way.
 */
public class DbfResultSet implements Serializable
{
    private final Vector<Integer> _recordNumbers = new Vector<>();
    private final Vector<Exception> _errors = new Vector<>();

    public DbfResultSet(DbfRecordIndexSet request)
    {
    }

    public void addRecordNumber(int recNo)
    {
        _recordNumbers.add(recNo);
    }

    public Vector<Integer> getRecordNumbers()
    {
        return _recordNumbers;
    }

    public void add(Exception error)
    {
        _errors.add(error);
    }

    public Vector<Exception> getErrors()
    {
        return _errors;
    }
}
