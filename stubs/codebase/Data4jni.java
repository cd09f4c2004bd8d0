// Stand-in for the native CodeBase library's Data4jni: one open .dbf file, read and written whole through
// javadbf; its tags come from small index files (tag definitions only), their keys are built in memory.
package codebase;

import com.linuxense.javadbf.DBFField;
import com.linuxense.javadbf.DBFReader;
import com.linuxense.javadbf.DBFRow;
import com.linuxense.javadbf.DBFWriter;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.BitSet;
import java.util.Comparator;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class Data4jni
{
    private static final Charset CHARSET = StandardCharsets.ISO_8859_1;
    private static final String INDEX_EXTENSION = ".mdx";

    private final Code4jni _code4;
    private File _file;
    private DBFField[] _fields;
    private final List<Object[]> _records = new ArrayList<>();
    private final BitSet _deleted = new BitSet();
    private final Set<String> _indexFiles = new HashSet<>();
    private final Map<String, Tag4info.Tag> _tags = new LinkedHashMap<>();
    private Tag4info.Tag _selected;
    /** rows (0-based) in the selected order; null when it must be built again */
    private List<Integer> _order;
    private int _pos;
    private int _row;
    private boolean _changed;

    public Data4jni(Code4jni code4)
    {
        _code4 = code4;
    }

    /** Opens the file and, when there is one, its production index (same name, .mdx). */
    public void open(String path) throws Error4file
    {
        File file = new File(path);
        try (DBFReader reader = new DBFReader(new FileInputStream(file), CHARSET, true))
        {
            // with deleted rows shown, field 0 is javadbf's deleted flag
            _fields = new DBFField[reader.getFieldCount() - 1];
            for (int i = 0; i < _fields.length; i++)
            {
                _fields[i] = reader.getField(i + 1);
            }
            DBFRow row;
            while ((row = reader.nextRow()) != null)
            {
                Object[] record = new Object[_fields.length];
                for (int i = 0; i < record.length; i++)
                {
                    record[i] = row.getObject(i + 1);
                }
                _deleted.set(_records.size(), row.isDeleted());
                _records.add(record);
            }
        } catch (IOException | RuntimeException e)
        {
            throw _code4.fileError(Code4jni.E4OPEN, path + ": " + e.getMessage());
        }
        _file = file;
        File production = productionIndex();
        if (production.exists())
        {
            openIndex(production.getPath());
        }
    }

    public void create(String path, Field4info fields) throws Error4file
    {
        create(path, fields, null);
    }

    /** Creates the file, and with tags its production index (same name, .mdx), and leaves it open. */
    public void create(String path, Field4info fields, Tag4info tags) throws Error4file
    {
        File file = new File(path);
        if (_code4.safety() && file.exists())
        {
            throw _code4.fileError(Code4jni.E4CREATE, "file exists: " + path);
        }
        _file = file;
        _fields = fields.fields();
        flush();
        if (tags != null)
        {
            createIndex(productionIndex().getPath(), tags);
        }
    }

    public void createIndex(String name, Tag4info tags) throws Error4file
    {
        File index = indexFile(name);
        if (_code4.safety() && index.exists())
        {
            throw _code4.fileError(Code4jni.E4CREATE, "file exists: " + index);
        }
        try
        {
            tags.write(index);
        } catch (IOException e)
        {
            throw _code4.fileError(Code4jni.E4CREATE, index + ": " + e.getMessage());
        }
        addIndex(index, tags);
    }

    public void openIndex(String name) throws Error4file
    {
        File index = indexFile(name);
        if (_indexFiles.contains(index.getAbsolutePath()))
        {
            throw _code4.fileError(Code4jni.E4INSTANCE, "index already open: " + index);
        }
        try
        {
            addIndex(index, Tag4info.read(index));
        } catch (IOException e)
        {
            throw _code4.fileError(Code4jni.E4OPEN, index + ": " + e.getMessage());
        }
    }

    public void close() throws Error4file
    {
        if (_changed)
        {
            flush();
        }
        _records.clear();
        _indexFiles.clear();
        _tags.clear();
    }

    /** Removes the records marked deleted. */
    public void pack() throws Error4file
    {
        for (int i = _records.size() - 1; i >= 0; i--)
        {
            if (_deleted.get(i))
            {
                _records.remove(i);
            }
        }
        _deleted.clear();
        _order = null;
        flush();
    }

    /** @param tagName null for record order */
    public void select(String tagName) throws Error4tagName
    {
        _selected = tagName == null ? null : _tags.get(tagName.toUpperCase());
        if (tagName != null && _selected == null)
        {
            throw new Error4tagName("no tag " + tagName);
        }
        _order = null;
    }

    /** @return 0, or 3 when there is no record */
    public int top() throws Error4field
    {
        _order = order();
        _pos = 0;
        return position();
    }

    /** @return 0, or 3 past the last record */
    public int skip() throws Error4field
    {
        if (_order == null)
        {
            _order = order();
            _pos = _order.indexOf(_row);
        }
        _pos++;
        return position();
    }

    /** @return 0 on a record with that key, 2 on the next greater one, 3 when there is none */
    public int seek(String key) throws Error4field, Error4tagName
    {
        if (_selected == null)
        {
            throw new Error4tagName("no tag selected");
        }
        _order = order();
        String wanted = seekKey(key);
        for (_pos = 0; _pos < _order.size(); _pos++)
        {
            int c = key(_order.get(_pos)).compareTo(wanted);
            if (_selected.descending() ? c <= 0 : c >= 0)
            {
                position();
                return c == 0 ? 0 : 2;
            }
        }
        return position();
    }

    /** @return the 1-based number of the current record; the record count + 1 past the end */
    public int recNo()
    {
        return _row + 1;
    }

    /** Adds an empty record and makes it the current one. */
    public void appendBlank()
    {
        _records.add(new Object[_fields.length]);
        _row = _records.size() - 1;
        _order = null;
        _changed = true;
    }

    /** Writes all records to the file. */
    public void flush() throws Error4file
    {
        try (FileOutputStream out = new FileOutputStream(_file))
        {
            DBFWriter writer = new DBFWriter(out, CHARSET);
            writer.setFields(_fields);
            for (Object[] record : _records)
            {
                writer.addRecord(record);
            }
            writer.close();
        } catch (IOException | RuntimeException e)
        {
            throw _code4.fileError(Code4jni.E4CREATE, _file + ": " + e.getMessage());
        }
        // javadbf writes no deleted flag: set it in place
        try (RandomAccessFile raf = new RandomAccessFile(_file, "rw"))
        {
            raf.seek(8);
            int headerLength = raf.read() | raf.read() << 8;
            int recordLength = raf.read() | raf.read() << 8;
            for (int i = _deleted.nextSetBit(0); i >= 0; i = _deleted.nextSetBit(i + 1))
            {
                raf.seek(headerLength + (long) i * recordLength);
                raf.write('*');
            }
        } catch (IOException e)
        {
            throw _code4.fileError(Code4jni.E4CREATE, _file + ": " + e.getMessage());
        }
        _changed = false;
    }

    DBFField field(int index)
    {
        return _fields[index];
    }

    Object[] record() throws Error4entry
    {
        if (_row < 0 || _row >= _records.size())
        {
            throw new Error4entry("no current record");
        }
        return _records.get(_row);
    }

    void deleted(boolean tf) throws Error4entry
    {
        record();
        _deleted.set(_row, tf);
        _changed = true;
    }

    void changed()
    {
        _order = null;
        _changed = true;
    }

    private int position()
    {
        if (_pos >= _order.size())
        {
            _row = _records.size();
            return 3;
        }
        _row = _order.get(_pos);
        return 0;
    }

    private void addIndex(File index, Tag4info tags)
    {
        _indexFiles.add(index.getAbsolutePath());
        for (Tag4info.Tag tag : tags._tags)
        {
            _tags.put(tag.name(), tag);
        }
    }

    private File productionIndex()
    {
        String name = _file.getName();
        int dot = name.lastIndexOf('.');
        return new File(_file.getAbsoluteFile().getParentFile(), (dot < 0 ? name : name.substring(0, dot)) + INDEX_EXTENSION);
    }

    /** A relative name is beside the .dbf file; a name without extension gets .mdx. */
    private File indexFile(String name)
    {
        File index = new File(name);
        if (!index.isAbsolute())
        {
            index = new File(_file.getAbsoluteFile().getParentFile(), name);
        }
        return index.getName().indexOf('.') < 0 ? new File(index.getPath() + INDEX_EXTENSION) : index;
    }

    private List<Integer> order() throws Error4field
    {
        List<Integer> rows = new ArrayList<>();
        List<String> keys = new ArrayList<>();
        for (int i = 0; i < _records.size(); i++)
        {
            rows.add(i);
            keys.add(_selected == null ? "" : key(i));
        }
        if (_selected != null)
        {
            rows.sort(Comparator.comparing(keys::get, _selected.descending() ? Comparator.reverseOrder() : Comparator.naturalOrder()));
            // a unique tag holds only the first record of each key
            Set<String> seen = new HashSet<>();
            rows.removeIf(r -> _selected.unique() && !seen.add(keys.get(r)));
        }
        return rows;
    }

    private String key(int row) throws Error4field
    {
        StringBuilder key = new StringBuilder();
        for (String name : _selected.fieldNames())
        {
            int i = fieldIndex(name);
            key.append(keyPart(_fields[i], _records.get(row)[i]));
        }
        return key.toString();
    }

    /** A key for a one-field tag is formatted as that field; a longer one is padded to the key length. */
    private String seekKey(String key) throws Error4field
    {
        String[] names = _selected.fieldNames();
        if (names.length == 1)
        {
            DBFField field = _fields[fieldIndex(names[0])];
            return keyPart(field, Field4.convert(field, key));
        }
        int length = 0;
        for (String name : names)
        {
            length += _fields[fieldIndex(name)].getLength();
        }
        return String.format("%-" + Math.max(1, length) + "s", key);
    }

    int fieldIndex(String name) throws Error4field
    {
        for (int i = 0; i < _fields.length; i++)
        {
            if (_fields[i].getName().equalsIgnoreCase(name.trim()))
            {
                return i;
            }
        }
        throw new Error4field("no field " + name);
    }

    /** The value as fixed-width text that sorts as the value: numbers right-aligned, dates yyyyMMdd. */
    private static String keyPart(DBFField field, Object value)
    {
        String text;
        boolean numeric = false;
        if (value == null)
        {
            text = "";
        }
        else if (value instanceof Number)
        {
            text = new BigDecimal(value.toString()).setScale(field.getDecimalCount(), RoundingMode.HALF_UP).toPlainString();
            numeric = true;
        }
        else if (value instanceof Date)
        {
            text = new SimpleDateFormat("yyyyMMdd").format((Date) value);
        }
        else if (value instanceof Boolean)
        {
            text = (Boolean) value ? "T" : "F";
        }
        else
        {
            text = value.toString();
        }
        return String.format("%" + (numeric ? "" : "-") + Math.max(1, field.getLength()) + "s", text);
    }
}
