package hec.io.dbf;

import codebase.Data4jni;
import codebase.Error4field;
import codebase.Field4;

import com.linuxense.javadbf.DBFField;
import com.linuxense.javadbf.DBFReader;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.Vector;

public final class DbfUtil
{
    private DbfUtil()
    {
    }

    /** Reads the fields and the record count from the file's header. */
    public static DBFHeader readHeader(File file)
    {
        try (DBFReader reader = new DBFReader(new FileInputStream(file)))
        {
            DBFHeader header = new DBFHeader();
            for (int i = 0; i < reader.getFieldCount(); i++)
            {
                DBFField field = reader.getField(i);
                header.addField(field.getName(), field.getType().getCharCode(), field.getLength(), field.getDecimalCount());
            }
            header.setNumRecords(reader.getRecordCount());
            return header;
        } catch (IOException e)
        {
            throw new UncheckedIOException(e);
        }
    }

    public static Field4infoContainer buildField4infoContainer(DBFHeader header)
    {
        return new Field4infoContainer(header);
    }

    /**
     * @param header     the header of the open file
     * @param fieldNames the fields to read or write, in that order
     * @return a Field4 for each name, on the open file's current record
     */
    public static Vector buildField4Objects(Data4jni data4, DBFHeader header, String[] fieldNames) throws Error4field
    {
        Vector fields = new Vector(fieldNames.length);
        for (String name : fieldNames)
        {
            fields.add(new Field4(data4, name));
        }
        return fields;
    }
}
