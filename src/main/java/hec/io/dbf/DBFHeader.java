package hec.io.dbf;

import java.io.Serializable;
import java.util.List;
import java.util.Vector;

/**
 * The fields of a dBase (.dbf) file and its number of records (those marked deleted included).
 */
public class DBFHeader implements Serializable
{
    /** @param type the dBase type letter: C, N, F, D or L */
    public record Field(String name, char type, int length, int decimals) implements Serializable
    {
    }

    private final Vector<Field> _fields = new Vector<>();
    private int _numRecords;

    public void addField(String name, char type, int length, int decimals)
    {
        _fields.add(new Field(name, type, length, decimals));
    }

    public List<Field> getFields()
    {
        return _fields;
    }

    public int getNumRecords()
    {
        return _numRecords;
    }

    public void setNumRecords(int numRecords)
    {
        _numRecords = numRecords;
    }
}
