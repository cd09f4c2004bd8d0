/*
 * Writes one key's row of a DbfRecordSet into the open file. When the key has no record, a blank
 * record is appended first. Each field object is then assigned the row's value at its position,
 * and the record is flushed.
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
 * Writes a key's values into the record found with that key, or into a new record when none was found.
 */
public class WriteRecordHandler extends RecordHandler
{
    private final DbfRecordSet _recordSet;

    public WriteRecordHandler(Data4jni data4, DbfRecordSet recordSet, DbfWriteResultSet resultSet, Vector fieldObjects)
    {
        super(data4, resultSet, fieldObjects);
        _recordSet = recordSet;
    }

    @Override
    public void process(int keyIndex, int recNo, Serializable key) throws Error4entry, Error4field, Error4file
    {
        if (recNo == Integer.MIN_VALUE)
        {
            _data4.appendBlank();
        }
        // The row is chosen by keyIndex, so values[i] must line up with the field object at index
        // i.
        Serializable[] values = _recordSet.getValues(keyIndex);
        for (int i = 0; i < _fieldObjects.size(); i++)
        {
            ((Field4) _fieldObjects.get(i)).assign(values[i]);
        }
        _data4.flush();
        // recNo is Integer.MIN_VALUE after an append, so the number is taken from the file
        // instead.
        _resultSet.addRecordNumber(_data4.recNo());
    }
}
