package hec.io.dbf;

import codebase.Tag4info;

import java.io.Serializable;
import java.util.Vector;

/**
 * The tags of an index, as a client describes them, until the engine's tag list is built from them.
 */
public class Tag4infoContainer implements Serializable
{
    private record Tag(String name, String expression, boolean unique, boolean descending) implements Serializable
    {
    }

    private final Vector<Tag> _tags = new Vector<>();

    /** @param expression the key: field names joined by '+' */
    public void add(String name, String expression, boolean unique, boolean descending)
    {
        _tags.add(new Tag(name, expression, unique, descending));
    }

    public Tag4info getTag4info()
    {
        Tag4info info = new Tag4info();
        for (Tag tag : _tags)
        {
            info.add(tag.name(), tag.expression(), tag.unique(), tag.descending());
        }
        return info;
    }
}
