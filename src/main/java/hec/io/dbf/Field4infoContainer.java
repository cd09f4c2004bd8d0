package hec.io.dbf;

import codebase.Error4field;
import codebase.Field4info;

import java.io.Serializable;

/**
 * The fields of a header, kept until the engine's field list is built from them.
 */
public class Field4infoContainer implements Serializable
{
    private final DBFHeader _header;

    public Field4infoContainer(DBFHeader header)
    {
        _header = header;
    }

    public Field4info getField4info() throws Error4field
    {
        Field4info info = new Field4info();
        for (DBFHeader.Field field : _header.getFields())
        {
            info.add(field.name(), field.type(), field.length(), field.decimals());
        }
        return info;
    }
}
