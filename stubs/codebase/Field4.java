// Stand-in for the native CodeBase library's Field4: one field of the current record of a Data4jni.
package codebase;

import com.linuxense.javadbf.DBFField;

import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class Field4
{
    final Data4jni _data;
    private final int _index;

    public Field4(Data4jni data, String name) throws Error4field
    {
        this(data, data.fieldIndex(name));
    }

    Field4(Data4jni data, int index)
    {
        _data = data;
        _index = index;
    }

    public Object getValue() throws Error4entry
    {
        return _data.record()[_index];
    }

    /** @param value a value of the field's type or its text (numbers, dates yyyyMMdd, logicals T/Y/F/N) */
    public void assign(Object value) throws Error4entry, Error4field
    {
        _data.record()[_index] = convert(_data.field(_index), value);
        _data.changed();
    }

    static Object convert(DBFField field, Object value) throws Error4field
    {
        if (value == null)
        {
            return null;
        }
        try
        {
            switch (field.getType())
            {
                case NUMERIC:
                case FLOATING_POINT:
                    return new BigDecimal(value.toString().trim());
                case DATE:
                    return value instanceof Date ? value : new SimpleDateFormat("yyyyMMdd").parse(value.toString());
                case LOGICAL:
                    return value instanceof Boolean ? value : "TtYy".indexOf(value.toString().trim().charAt(0)) >= 0;
                default:
                    return value.toString();
            }
        } catch (ParseException | RuntimeException e)
        {
            throw new Error4field(field.getName() + ": " + value);
        }
    }
}
