// Stand-in for the native CodeBase library's Tag4info: the tags of an index; an index file keeps them one a line.
package codebase;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

public class Tag4info
{
    /** @param expression field names joined by '+' */
    record Tag(String name, String expression, boolean unique, boolean descending)
    {
        String[] fieldNames()
        {
            return expression.split("\\+");
        }
    }

    final List<Tag> _tags = new ArrayList<>();

    public void add(String name, String expression, boolean unique, boolean descending)
    {
        _tags.add(new Tag(name.toUpperCase(), expression, unique, descending));
    }

    void write(File file) throws IOException
    {
        List<String> lines = new ArrayList<>();
        for (Tag t : _tags)
        {
            lines.add(t.name() + "\t" + t.expression() + "\t" + t.unique() + "\t" + t.descending());
        }
        Files.write(file.toPath(), lines);
    }

    static Tag4info read(File file) throws IOException
    {
        Tag4info info = new Tag4info();
        for (String line : Files.readAllLines(file.toPath()))
        {
            String[] p = line.split("\t");
            info.add(p[0], p[1], Boolean.parseBoolean(p[2]), Boolean.parseBoolean(p[3]));
        }
        return info;
    }
}
