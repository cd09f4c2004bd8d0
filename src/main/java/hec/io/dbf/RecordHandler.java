package hec.io.dbf;

import codebase.Data4jni;
import codebase.Error4entry;
import codebase.Error4field;
import codebase.Error4file;

import java.io.Serializable;
import java.util.Vector;

/**
 * Does a request's work on each record it reaches, the record being the current one of the open file.
 */
public abstract class RecordHandler
{
    protected final Data4jni _data4;
    protected final DbfResultSet _resultSet;
    /** the codebase.Field4 objects of the fields handled */
    protected final Vector _fieldObjects;

    protected RecordHandler(Data4jni data4, DbfResultSet resultSet, Vector fieldObjects)
    {
        _data4 = data4;
        _resultSet = resultSet;
        _fieldObjects = fieldObjects;
    }

    public DbfResultSet getResultSet()
    {
        return _resultSet;
    }

    /**
     * @param keyIndex the index of the key in the request; Integer.MIN_VALUE when all records are walked
     * @param recNo    the current record; Integer.MIN_VALUE when no record has the key
     * @param key      the tag key; null when all records are walked
     */
    public abstract void process(int keyIndex, int recNo, Serializable key) throws Error4entry, Error4field, Error4file;
}
