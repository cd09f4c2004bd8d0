// Stand-in for the native CodeBase library's Field4info: the field list of a .dbf file to create.
package codebase;

import com.linuxense.javadbf.DBFDataType;
import com.linuxense.javadbf.DBFField;

import java.util.ArrayList;
import java.util.List;

public class Field4info
{
    private final List<DBFField> _fields = new ArrayList<>();

    public void add(String name, char type, int length, int decimals) throws Error4field
    {
        try
        {
            _fields.add(new DBFField(name, DBFDataType.fromCode(type), length, decimals));
        } catch (RuntimeException e)
        {
            throw new Error4field(name + ": " + e.getMessage());
        }
    }

    DBFField[] fields()
    {
        return _fields.toArray(new DBFField[0]);
    }
}
