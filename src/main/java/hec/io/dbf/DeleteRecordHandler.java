/*
 * Handles one key of a delete request at a time on the open file's current record. A key with no
 * record adds an IndexTagKeyNotFoundException to the result set instead of throwing, so the
 * remaining keys still run. A found record has each given field object set to true and is flushed,
 * and its number is recorded.
 */
package hec.io.dbf;

import codebase.Data4jni;
import codebase.Error4entry;
import codebase.Error4field;
import codebase.Error4file;
import codebase.Field4;

import java.io.Serializable;
import java.util.Vector;

/**
 * Marks the record found with each key deleted; pack removes it.
 */
public class DeleteRecordHandler extends RecordHandler
{
    /** @param fieldObjects the record's codebase.Field4deleteFlag */
    public DeleteRecordHandler(Data4jni data4, DbfRecordIndexSet recordIndexSet, DbfResultSet resultSet, Vector fieldObjects)
    {
        super(data4, resultSet, fieldObjects);
    }

    @Override
    public void process(int keyIndex, int recNo, Serializable key) throws Error4entry, Error4field, Error4file
    {
        // Integer.MIN_VALUE is the caller's sign that no record has this key.
        if (recNo == Integer.MIN_VALUE)
        {
            _resultSet.add(new IndexTagKeyNotFoundException(String.valueOf(key)));
            return;
        }
        for (int i = 0; i < _fieldObjects.size(); i++)
        {
            ((Field4) _fieldObjects.get(i)).assign(Boolean.TRUE);
        }
        _data4.flush();
        _resultSet.addRecordNumber(recNo);
    }
}
