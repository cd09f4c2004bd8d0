package hec.io.dbf;

import java.io.Serializable;

/**
 * Which records a request is about: those with the given keys in an index tag, all records in tag order
 * when there are no keys, or all in record order when there is no tag.
 */
public class DbfRecordIndexSet implements Serializable
{
    private final String _indexFileName;
    private final String _indexTagName;
    private final Serializable[] _indexTagKeys;

    /**
     * @param indexFileName the index file holding the tag; null for one already open (the production index)
     * @param indexTagName  null for record order
     */
    public DbfRecordIndexSet(String indexFileName, String indexTagName, Serializable[] indexTagKeys)
    {
        _indexFileName = indexFileName;
        _indexTagName = indexTagName;
        _indexTagKeys = indexTagKeys;
    }

    public boolean hasIndex()
    {
        return _indexTagName != null;
    }

    public String getIndexFileName()
    {
        return _indexFileName;
    }

    public String getIndexTagName()
    {
        return _indexTagName;
    }

    public Serializable[] getIndexTagKeys()
    {
        return _indexTagKeys;
    }
}
