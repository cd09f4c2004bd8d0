/*
 * Tests RmiDbfFileImpl against real .dbf files in a temporary directory. It covers creating a file
 * with its production .mdx index, writing records that update by key, querying by key or walking a
 * tag in order, and deleting and packing. It also covers adding a named index, file information,
 * safety and access mode settings, and deletion. Helpers build a three-field layout, write rows
 * keyed on their first column and list the IDs a query found. Missing keys come back as
 * IndexTagKeyNotFoundException entries in the result's errors, while bad tag or field names are
 * thrown. One test overlaps two creates on separate threads to check the shared access mode is
 * restored.
 */
package hec.server;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import codebase.Error4field;
import codebase.Error4file;
import codebase.Error4tagName;
import codebase.Error4usage;

import hec.io.RmiFileInfo;
import hec.io.dbf.DBFHeader;
import hec.io.dbf.DbfNestedException;
import hec.io.dbf.DbfQueryResultSet;
import hec.io.dbf.DbfRecordIndexSet;
import hec.io.dbf.DbfRecordQuery;
import hec.io.dbf.DbfRecordSet;
import hec.io.dbf.DbfResultSet;
import hec.io.dbf.IndexTagKeyNotFoundException;
import hec.io.dbf.Tag4infoContainer;

import java.io.File;
import java.io.Serializable;
import java.math.BigDecimal;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class RmiDbfFileImplTest
{
    /**
     * Every write and query uses these field names in this order as the row layout.
     */
    private static final String[] FIELDS = {"ID", "NAME", "VAL"};

    @TempDir
    Path _dir;

    private RmiDbfFileImpl file(String name)
    {
        // The file info reports the first argument as its user, the second, made absolute, as
        // truePath, and the third as fileName.
        return new RmiDbfFileImpl("alice", _dir.resolve(name).toString(), "data/" + name);
    }

    private static Tag4infoContainer tags(String name, String expression, boolean descending)
    {
        Tag4infoContainer tags = new Tag4infoContainer();
        tags.add(name, expression, true, descending);
        return tags;
    }

    /** a file with fields ID, NAME, VAL and tags ID and VAL (descending) in its production index */
    private RmiDbfFileImpl created(String name) throws Exception
    {
        DBFHeader header = new DBFHeader();
        header.addField("ID", 'C', 4, 0);
        header.addField("NAME", 'C', 10, 0);
        // VAL is numeric, eight wide with two decimals, so values read back as BigDecimal with two
        // places: 30 becomes 30.00.
        header.addField("VAL", 'N', 8, 2);
        Tag4infoContainer tags = tags("ID", "ID", false);
        tags.add("VAL", "VAL", false, true);
        RmiDbfFileImpl dbf = file(name);
        dbf.createDbfFile(header, tags);
        return dbf;
    }

    private static void write(RmiDbfFileImpl dbf, Serializable[]... rows) throws Exception
    {
        // Each row's first column is its key on the ID tag. A row whose ID already exists replaces
        // that record, and a new ID is appended.
        Serializable[] keys = new Serializable[rows.length];
        for (int i = 0; i < rows.length; i++)
        {
            keys[i] = rows[i][0];
        }
        assertTrue(dbf.writeRecords(new DbfRecordSet(null, "ID", keys, FIELDS, rows)).getErrors().isEmpty());
    }

    private static DbfQueryResultSet query(RmiDbfFileImpl dbf, String index, String tag, Serializable... keys) throws Exception
    {
        return dbf.queryRecords(new DbfRecordQuery(index, tag, keys, FIELDS));
    }

    /** the IDs of the records found, in the order found */
    private static String ids(DbfQueryResultSet result)
    {
        // The first column of each record is its ID.
        return result.getRecords().stream().map(r -> (String) r[0]).collect(Collectors.joining(","));
    }

    @Test
    void createDbfFileWithIndexAndReadHeaderBack() throws Exception
    {
        RmiDbfFileImpl source = created("s.dbf");
        write(source, new Serializable[] {"A1", "ay", 1}, new Serializable[] {"B2", "bee", 2},
            new Serializable[] {"C3", "sea", 3});
        assertEquals(3, source.getRecordCount());

        // an empty file of the same layout: its count is the new file's, not the given header's
        RmiDbfFileImpl empty = file("a.dbf");
        empty.createDbfFile(source.getHeader(), tags("ID", "ID", false));
        assertEquals(0, empty.getRecordCount());
        empty.close();
        // The production index sits next to the file under the same base name with .mdx.
        assertTrue(new File(_dir.toFile(), "a.mdx").exists());

        RmiDbfFileImpl dbf = file("a.dbf");
        List<DBFHeader.Field> fields = dbf.getHeader().getFields();
        assertEquals(List.of(new DBFHeader.Field("ID", 'C', 4, 0), new DBFHeader.Field("NAME", 'C', 10, 0),
            new DBFHeader.Field("VAL", 'N', 8, 2)), fields);
        assertEquals(0, dbf.getRecordCount());
        // Walking the ID tag of an empty file finds nothing rather than failing.
        assertEquals("", ids(query(dbf, null, "ID")));
    }

    @Test
    void writeAppendsAndUpdatesByKeyAndQueryFindsByKeyOrWalksInOrder() throws Exception
    {
        RmiDbfFileImpl dbf = created("w.dbf");
        // A1's VAL is given as the text 12.5 and reads back as 12.50, so numeric fields accept
        // strings.
        write(dbf, new Serializable[] {"B2", "bee", 5}, new Serializable[] {"A1", "ay", "12.5"});
        write(dbf, new Serializable[] {"C3", "sea", 99}, new Serializable[] {"B2", "bee2", 30});
        dbf.close();

        // a fresh object on the reopened file; the production index named again is no error
        dbf = file("w.dbf");
        // B2 was written first and updated in place, A1 second, and C3 appended as record 3. Keys
        // B2, ZZ and A1 therefore give record numbers 1 and 2. ZZ is missing and becomes the
        // single error, whose message is the key.
        DbfQueryResultSet found = query(dbf, _dir.resolve("w.mdx").toString(), "ID", "B2", "ZZ", "A1");
        assertEquals(List.of(1, 2), found.getRecordNumbers());
        assertArrayEquals(new Serializable[] {"B2", "bee2", new BigDecimal("30.00")}, found.getRecords().get(0));
        assertEquals(new BigDecimal("12.50"), found.getRecords().get(1)[2]);
        assertEquals(1, found.getErrors().size());
        assertInstanceOf(IndexTagKeyNotFoundException.class, found.getErrors().get(0));
        assertEquals("ZZ", found.getErrors().get(0).getMessage());

        // The ID tag sorts ascending. The descending VAL tag puts 99 before 30 and 12.5. With no
        // tag, records come in record number order: B2, A1, C3.
        assertEquals("A1,B2,C3", ids(query(dbf, null, "ID")));
        assertEquals("C3,B2,A1", ids(query(dbf, null, "VAL")));
        assertEquals("B2,A1,C3", ids(query(dbf, null, null)));
        assertEquals(3, dbf.getRecordCount());
    }

    @Test
    void deleteMarksRecordsPackRemovesThemAndCreateIndexAddsATag() throws Exception
    {
        RmiDbfFileImpl dbf = created("d.dbf");
        write(dbf, new Serializable[] {"A1", "zed", 1}, new Serializable[] {"B2", "bee", 2},
            new Serializable[] {"C3", "ay", 3});
        assertEquals(3, dbf.getRecordCount());
        // Only A1 is found and marked, as record 1, and XX is reported as an error.
        DbfResultSet deleted = dbf.deleteRecords(new DbfRecordIndexSet(null, "ID", new Serializable[] {"A1", "XX"}));
        assertEquals(List.of(1), deleted.getRecordNumbers());
        assertInstanceOf(IndexTagKeyNotFoundException.class, deleted.getErrors().get(0));
        assertEquals("A1,B2,C3", ids(query(dbf, null, null)), "marked records stay until pack");
        assertEquals(3, dbf.getRecordCount());

        // pack drops the marked record and renumbers the rest, so B2 becomes record 1.
        assertTrue(dbf.pack());
        assertEquals(2, dbf.getRecordCount());
        assertEquals("B2,C3", ids(query(dbf, null, null)));
        assertEquals(List.of(1), query(dbf, null, "ID", "B2").getRecordNumbers());

        // The new index named names carries a NAME tag, which orders ay (C3) before bee (B2).
        assertTrue(dbf.createIndex("names", tags("NAME", "NAME", false)));
        assertEquals("C3,B2", ids(query(dbf, null, "NAME")));
        dbf.close();

        // the index file keeps its tags: opened again by name, the tag serves a query by key
        dbf = file("d.dbf");
        // The index is named by its short name rather than a path, and the key bee finds B2 with
        // no errors.
        DbfQueryResultSet byName = query(dbf, "names", "NAME", "bee");
        assertEquals("B2", ids(byName));
        assertTrue(byName.getErrors().isEmpty());
    }

    @Test
    void fileInfoSettingsCloseAndDelete() throws Exception
    {
        RmiDbfFileImpl dbf = created("f.dbf");
        RmiFileInfo info = dbf.getFileInfo();
        assertEquals("data/f.dbf", info.fileName);
        assertEquals(_dir.resolve("f.dbf").toAbsolutePath().toString(), info.truePath);
        assertEquals("alice", info.user);
        // A newly created file has no lock, no callbacks and a reference count of zero.
        assertNull(info.lockedBy);
        assertEquals(0, info.callbackCnt);
        assertEquals(0, info.refCount);
        assertTrue(info.callbacks.isEmpty());

        assertTrue(dbf.getSafety());
        RmiDbfFileImpl other = file("f.dbf");
        // With safety on, creating over an existing file throws Error4file. Turning it off lets
        // the second object's create succeed, and finally turns it back on.
        assertThrows(Error4file.class, () -> other.createDbfFile(dbf.getHeader(), null));
        try
        {
            other.setSafety(false);
            other.createDbfFile(dbf.getHeader(), null);
            assertFalse(other.getSafety());
        } finally
        {
            other.setSafety(true);
        }
        other.close();

        // Access mode starts at 0. Mode 2 is accepted and 3 is refused with Error4usage, and the
        // mode is set back to 0 for the tests that follow.
        assertEquals(0, dbf.getAccessMode());
        dbf.setAccessMode((byte) 2);
        assertEquals(2, dbf.getAccessMode());
        assertThrows(Error4usage.class, () -> dbf.setAccessMode((byte) 3));
        dbf.setAccessMode((byte) 0);

        dbf.close();
        // A second close is accepted without error.
        dbf.close();
        File dbt = _dir.resolve("f.dbt").toFile();
        // A file with the same base name and .dbt is created so that delete can be seen removing
        // it with the .mdx. The header is null afterwards.
        assertTrue(dbt.createNewFile());
        assertTrue(dbf.delete());
        assertFalse(dbf.exists());
        assertNull(dbf.getHeader());
        assertFalse(dbt.exists());
        assertFalse(_dir.resolve("f.mdx").toFile().exists());
    }

    /** a file whose create, once the engine's access mode is 1, counts down inside and then waits for proceed */
    private RmiDbfFileImpl pausing(String name, CountDownLatch inside, CountDownLatch proceed, int seconds)
    {
        return new RmiDbfFileImpl("alice", _dir.resolve(name).toString(), "data/" + name)
        {
            @Override
            public String getPath()
            {
                // getPath serves as a hook inside create: the pause happens only while the access
                // mode reads 1.
                if (getAccessMode() == 1)
                {
                    inside.countDown();
                    try
                    {
                        proceed.await(seconds, TimeUnit.SECONDS);
                    } catch (InterruptedException e)
                    {
                        throw new IllegalStateException(e);
                    }
                }
                return super.getPath();
            }
        };
    }

    /** b is created while a's create is under way */
    @Test
    void filesCreatedTogetherLeaveTheSharedAccessModeAsItWas() throws Exception
    {
        // a waits inside its create until b reaches the same point, or for one second. b then
        // waits up to ten seconds for a to finish, so a's create ends while b's is still under
        // way.
        CountDownLatch aInside = new CountDownLatch(1), bInside = new CountDownLatch(1), aDone = new CountDownLatch(1);
        RmiDbfFileImpl a = pausing("a.dbf", aInside, bInside, 1);
        RmiDbfFileImpl b = pausing("b.dbf", bInside, aDone, 10);
        DBFHeader header = new DBFHeader();
        header.addField("ID", 'C', 4, 0);
        a.setAccessMode((byte) 0);
        Thread creatingA = new Thread(() -> {
            try
            {
                a.createDbfFile(header, null);
            } catch (Exception e)
            {
                throw new IllegalStateException(e);
            } finally
            {
                aDone.countDown();
            }
        });
        creatingA.start();
        aInside.await();
        b.createDbfFile(header, null);
        creatingA.join();
        // After both overlapping creates, the mode is the 0 set before either began.
        assertEquals(0, a.getAccessMode());
        assertTrue(a.exists() && b.exists());
    }

    @Test
    void engineErrorsReachTheCaller() throws Exception
    {
        RmiDbfFileImpl dbf = created("e.dbf");
        write(dbf, new Serializable[] {"A1", "ay", 1});
        // Unknown tag and field names and a non-numeric VAL are thrown as the engine's own errors
        // rather than collected.
        assertThrows(Error4tagName.class, () -> query(dbf, null, "NOPE"));
        assertThrows(Error4field.class, () -> dbf.queryRecords(new DbfRecordQuery(null, "ID", null, new String[] {"NOPE"})));
        assertThrows(Error4field.class, () -> write(dbf, new Serializable[] {"B2", "bee", "many"}));

        // A missing index file is not thrown: the result is empty and holds a DbfNestedException
        // in its errors.
        DbfQueryResultSet missingIndex = query(dbf, "missing", "ID");
        assertTrue(missingIndex.getRecords().isEmpty());
        assertInstanceOf(DbfNestedException.class, missingIndex.getErrors().get(0));
    }
}
