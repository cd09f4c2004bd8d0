package hec.io.dbf;

/**
 * No record has this key in the index tag.
 */
public class IndexTagKeyNotFoundException extends Exception
{
    public IndexTagKeyNotFoundException(String key)
    {
        super(key);
    }
}
