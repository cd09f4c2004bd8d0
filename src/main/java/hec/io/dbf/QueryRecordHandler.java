/*
 * For each record reached, reads every field object's value into a new array and adds it to the
 * result set with the record number. The result set must be a DbfQueryResultSet, because process
 * casts it to one.
 */
package hec.io.dbf;

import codebase.Data4jni;
import codebase.Error4entry;
import codebase.Field4;

import java.io.Serializable;
import java.util.Vector;

/**
 * Adds the values of the queried fields of each record reached to the result set.
 */
public class QueryRecordHandler extends RecordHandler
{
    public QueryRecordHandler(Data4jni data4, DbfRecordQuery query, DbfQueryResultSet resultSet, Vector fieldObjects)
    {
        super(data4, resultSet, fieldObjects);
    }

    @Override
    public void process(int keyIndex, int recNo, Serializable key) throws Error4entry
    {
        // The array is sized to the field objects, so value i belongs to the query's field i.
        Serializable[] values = new Serializable[_fieldObjects.size()];
        for (int i = 0; i < values.length; i++)
        {
            values[i] = (Serializable) ((Field4) _fieldObjects.get(i)).getValue();
        }
        ((DbfQueryResultSet) _resultSet).addRecord(recNo, values);
    }
}
