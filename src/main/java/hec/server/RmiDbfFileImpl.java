/*
 * Serves one table file (.dbf) to remote clients through a native engine: a single static Code4jni
 * is shared by every instance, while each instance lazily allocates its own Data4jni handle and
 * opens the table on first use. Record operations call initData4 and then openDbfFile before
 * touching data. Queries, writes and deletes then build per-field objects and a handler, and
 * processRecords moves the cursor through an index tag or the whole table, passing each record
 * number to that handler. The cached header is cleared after anything that can change records or
 * layout, so getHeader rereads it. close and delete drop the handle and reset both flags, so the
 * next operation allocates and opens again.
 */
package hec.server;

import codebase.Code4jni;
import codebase.Data4jni;
import codebase.Error4entry;
import codebase.Error4field;
import codebase.Error4file;
import codebase.Error4locked;
import codebase.Error4message;
import codebase.Error4tagName;
import codebase.Error4unexpected;
import codebase.Error4unique;
import codebase.Error4usage;
import codebase.Field4deleteFlag;
import codebase.Field4info;
import codebase.Tag4info;

import hec.csinterface.RmiDbfFile;
import hec.io.RmiFileInfo;
import hec.io.dbf.DBFHeader;
import hec.io.dbf.DbfNestedException;
import hec.io.dbf.DbfQueryResultSet;
import hec.io.dbf.DbfRecordIndexSet;
import hec.io.dbf.DbfRecordQuery;
import hec.io.dbf.DbfRecordQueryException;
import hec.io.dbf.DbfRecordSet;
import hec.io.dbf.DbfResultSet;
import hec.io.dbf.DbfUtil;
import hec.io.dbf.DbfWriteResultSet;
import hec.io.dbf.DeleteRecordHandler;
import hec.io.dbf.Field4infoContainer;
import hec.io.dbf.IndexTagKeyNotFoundException;
import hec.io.dbf.QueryRecordHandler;
import hec.io.dbf.RecordHandler;
import hec.io.dbf.Tag4infoContainer;
import hec.io.dbf.WriteRecordHandler;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.Serializable;
import java.util.Vector;

import rma.util.RMAIO;
import rma.util.logging.MarkingClassLogger;
import rma.util.logging.marking.CodebaseLoggingMarker;

public class RmiDbfFileImpl extends RmiFileImpl implements RmiDbfFile,
  Serializable
{
    private static final MarkingClassLogger CODEBASE_LOGGER = MarkingClassLogger.forMarkingClass( CodebaseLoggingMarker.class );

    /**
     * Side-file extensions that delete removes next to the table, built from the table path
     * without its extension.
     */
    public final static String[] INDEX_EXTENSIONS = {".mdx"};

    /**
     * True once a Data4jni handle exists; close and delete reset it together with _data4Opened.
     */
    boolean _data4Allocated = false;
    /**
     * True once the handle has opened or created the table, so openDbfFile becomes a no-op.
     */
    boolean _data4Opened = false;
    /**
     * Cached header; null means the next getHeader reads it from disk again.
     */
    DBFHeader _header;
    Data4jni _data4Jni;
    /**
     * One engine for every instance in the JVM, set up once with safety on and access mode 0; if
     * construction fails the error is only logged.
     */
    static Code4jni _code4Jni;

    static {

        try
        {
            _code4Jni = new Code4jni();
            _code4Jni.safety(true);
            _code4Jni.accessMode((byte) 0);
        } catch (Exception e)
        {
            CODEBASE_LOGGER.atSevere().withCause( e ).log();
        }
    }

    public RmiDbfFileImpl(String owner, String fileName, String relativePath)
    {
        super(owner, fileName, relativePath);
        _writeToTmp = false;
    }

    /**
     * Changes the shared engine, so it affects every file, yet the lock taken is only this
     * instance's.
     */
    public synchronized void setSafety(boolean tf)
    {
        _code4Jni.safety(tf);
    }

    public synchronized void setAccessMode(byte b) throws Error4usage
    {
        _code4Jni.accessMode(b);
    }

    public boolean getSafety()
    {
        return _code4Jni.safety();
    }

    public byte getAccessMode()
    {
        return _code4Jni.accessMode();
    }

    /**
     * A missing file returns null without caching anything, so a later call after the file is
     * created reads the real header.
     */
    public synchronized DBFHeader getHeader()
    {

        if (_header == null)
        {
            if (!exists()) return null;

            _header = DbfUtil.readHeader(this);
        }

        return _header;
    }

    public int getRecordCount()
    {
        DBFHeader header = getHeader();
        // A missing file counts as zero records.
        return header == null ? 0 : header.getNumRecords();
    }

    /**
     * Builds a status snapshot; each callback is reduced to the text between "endpoint:[" and the
     * next "]", so "x endpoint:[abc] y" becomes "abc", and is kept whole when either marker is
     * absent.
     */
    public RmiFileInfo getFileInfo()
    {
        RmiFileInfo info = new RmiFileInfo();
        info.fileName = getFileName();
        info.lockedBy = getLockedBy();
        info.editLockedBy = getEditLockedBy();
        info.truePath = getTruePath();
        info.user = getUser();
        info.callbackCnt = getCallBackCount();
        info.refCount = _refCount.size();
        Vector v = new Vector();
        for (int i = 0; i < _callBackObjects.size(); i++)
        {
            String s = _callBackObjects.get(i).toString();
            int idx = s.indexOf("endpoint:[");
            if (idx > -1)
            {
                int idx2 = s.indexOf("]", idx);
                if (idx2 > -1)
                {
                    // The offset 10 is the length of "endpoint:[", so the substring starts just
                    // after the bracket.
                    s = s.substring(idx + 10, idx2);
                    v.add(s);
                }
                else
                {
                    v.add(s);
                }
            }
            else
            {
                v.add(s);
            }
        }
        info.callbacks = v;
        // The shallow clone keeps callers from holding the live reference vector.
        info.referenceUsers = (Vector) _refCount.clone();
        return info;
    }

    @Override
    public synchronized boolean delete()
    {
        // The native handle is released before the file is removed; a close failure is only
        // logged, and the finally block still resets both flags.
        if (_data4Allocated)
        {

            try
            {
                CODEBASE_LOGGER.atFine().log( "DATA 4 IS CLOSING" );
                _data4Jni.close();
            } catch (Exception e)
            {
                CODEBASE_LOGGER.atFine().withCause( e ).log();
            } finally
            {
                _data4Allocated = false;
                _data4Opened = false;
            }
        }


        boolean tf = super.delete();
        _header = null;

        // Memo and index side files are removed only when the table itself was deleted, and their
        // own delete results are ignored.
        if (tf)
        {
            String thisNoExt = RMAIO.getPathNoExtension(this.getAbsolutePath());
            String dbtPath = thisNoExt + ".dbt";
            File dbtFile = new File(dbtPath);

            if (dbtFile.exists())
            {
                dbtFile.delete();
            }

            for (int ii = 0; ii < RmiDbfFileImpl.INDEX_EXTENSIONS.length; ii++)
            {
                String indexPath = thisNoExt + INDEX_EXTENSIONS[ii];
                File indexFile = new File(indexPath);
                if (indexFile.exists()) indexFile.delete();
            }
        }
        return tf;
    }

    /**
     * Creates the table with an index when tags are given, otherwise fields only; if no field
     * container is built nothing is created and _data4Opened stays false.
     */
    public synchronized void createDbfFile(DBFHeader header, Tag4infoContainer tagContainer)
        throws IOException, Error4usage, Error4unexpected, Error4field, Error4message, Error4file
    {
        // Only a handle is allocated here, not an open; create itself leaves the table open.
        initData4();

        byte b = 0;

        // The engine is shared by every file, so its access mode is saved and restored under its
        // own lock.
        synchronized (_code4Jni)
        {
            try
            {
                // If this read throws, b stays 0 and the finally block sets mode 0.
                b = getAccessMode();

                _code4Jni.accessMode((byte) 1);
                Field4infoContainer fieldContainer = DbfUtil.buildField4infoContainer(header);
                String path = getPath();
                // For OS types 0 and 1, forward slashes become backslashes before the path reaches
                // native code; the same rule recurs wherever a path is passed in.
                if (RMAIO.getOSType() == 1 || RMAIO.getOSType() == 0)
                {
                    path = path.replace('/', '\\');
                }

                if (tagContainer != null && fieldContainer != null)
                {
                    Tag4info tag4info = tagContainer.getTag4info();
                    Field4info f4info = fieldContainer.getField4info();
                    CODEBASE_LOGGER.atFine().log("Creating Dbf File: %s", path);
                    _data4Jni.create(path, f4info, tag4info);
                    _data4Opened = true;
                }
                else if (fieldContainer != null)
                {
                    Field4info f4info = fieldContainer.getField4info();
                    _data4Jni.create(path, f4info);
                    _data4Opened = true;
                }

            } finally
            {
                // Restores the saved mode even when create throws; setAccessMode re-enters the
                // instance lock already held.
                setAccessMode(b);
            }
        }

        // Cleared so getHeader reads the new layout.
        _header = null;

    }

    /**
     * Needs an existing table, which is opened first, and a non-null tagContainer; it returns true
     * on success and reports failure only through exceptions.
     */
    public synchronized boolean createIndex(String indexFileName, Tag4infoContainer tagContainer)
        throws IOException, Error4usage, Error4unexpected, Error4unique, Error4file, Error4message
    {

        initData4();
        openDbfFile();


        byte b = 0;
        synchronized (_code4Jni)
        {
            try
            {

                b = getAccessMode();

                if (RMAIO.getOSType() == 1 || RMAIO.getOSType() == 0)
                {
                    indexFileName = indexFileName.replace('/', '\\');
                }

                Tag4info indexTags = tagContainer.getTag4info();

                // Access mode 1 is set only around the native createIndex call, as in
                // createDbfFile.
                _code4Jni.accessMode((byte) 1);
                _data4Jni.createIndex(indexFileName, indexTags);

            } finally
            {

                setAccessMode(b);
            }
        }

        return true;
    }


    public synchronized boolean pack()
        throws IOException, Error4usage, Error4unexpected, Error4file,
        Error4locked, Error4message, Error4unique
    {
        initData4();
        openDbfFile();
        _data4Jni.pack();
        // Packing can change the record count, so the cached header is dropped.
        _header = null;
        return true;
    }

    public synchronized DbfResultSet deleteRecords(DbfRecordIndexSet recordIndexSet)
        throws IOException, Error4usage, Error4unexpected, Error4message, Error4field, Error4file,
        Error4tagName, Error4locked, Error4tagName, Error4unique, Error4entry
    {

        initData4();
        openDbfFile();
        DbfResultSet resultSet = new DbfResultSet(recordIndexSet);
        // The delete handler gets just the delete-flag field object, not the data fields.
        Field4deleteFlag deleteFlag = new Field4deleteFlag(_data4Jni);
        Vector fieldObjects = new Vector(1);
        fieldObjects.add(deleteFlag);

        DeleteRecordHandler recordHandler = new DeleteRecordHandler(_data4Jni, recordIndexSet, resultSet, fieldObjects);
        processRecords(recordIndexSet, recordHandler);
        return resultSet;
    }


    public synchronized DbfQueryResultSet queryRecords(DbfRecordQuery query)
        throws IOException, Error4usage, Error4unexpected,
        Error4message, Error4field, Error4file, Error4tagName, Error4locked, Error4tagName,
        Error4unique, Error4entry
    {

        initData4();
        openDbfFile();
        DbfQueryResultSet resultSet = new DbfQueryResultSet(query);
        String fieldNames[] = query.getFieldNames();
        Vector fieldObjects = null;
        // Field objects follow the order of the requested names, resolved against the current
        // header.
        fieldObjects = DbfUtil.buildField4Objects(_data4Jni, getHeader(), fieldNames);

        QueryRecordHandler recordHandler = new QueryRecordHandler(_data4Jni, query, resultSet, fieldObjects);

        processRecords(query, recordHandler);

        return resultSet;
    }


    public synchronized DbfWriteResultSet writeRecords(DbfRecordSet recordSet)
        throws IOException, Error4usage, Error4unexpected,
        Error4message, Error4field, Error4file, Error4tagName, Error4locked, Error4tagName,
        Error4unique, Error4entry
    {

        initData4();
        openDbfFile();
        DbfWriteResultSet resultSet = new DbfWriteResultSet(recordSet);
        String fieldNames[] = recordSet.getFieldNames();
        Vector fieldObjects = null;
        fieldObjects = DbfUtil.buildField4Objects(_data4Jni, getHeader(), fieldNames);

        WriteRecordHandler recordHandler = new WriteRecordHandler(_data4Jni, recordSet, resultSet, fieldObjects);

        processRecords(recordSet, recordHandler);
        // Writes can append records, so the cached header is dropped.
        _header = null;

        return resultSet;
    }

    /**
     * Does nothing without a handle; a native failure becomes an IOException, but the flags are
     * reset anyway so the next operation starts with a fresh handle.
     */
    public synchronized void close() throws IOException
    {
        if (!_data4Allocated) return;

        try
        {
            _data4Jni.close();

        } catch (Exception e)
        {
            CODEBASE_LOGGER.atFine().withCause( e ).log();
            throw new IOException(e);

        } finally
        {
            _data4Allocated = false;
            _data4Opened = false;
        }
    }

    /**
     * Closes the handle and prints any failure instead of throwing it.
     */
    public synchronized void unreferenced()
    {
        try
        {
            close();
        } catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    private void initData4() throws IOException, Error4usage, Error4unexpected,
        Error4file, Error4message
    {
        // An existing handle is reused, so repeated calls keep one Data4jni per instance.
        if (_data4Allocated) return;
        _data4Jni = new Data4jni(_code4Jni);
        _data4Allocated = true;
    }

    private void openDbfFile()
        throws IOException, Error4usage, Error4unexpected, Error4file, Error4message
    {
        if (_data4Opened) return;
        // A missing table fails with FileNotFoundException before any native call.
        if (!exists())
        {
            throw new FileNotFoundException(getPath());
        }
        if (RMAIO.getOSType() == 1 || RMAIO.getOSType() == 0)
        {
            _data4Jni.open(getPath().replace('/', '\\'));
        }
        else
        {
            _data4Jni.open(getPath());
        }
        _data4Opened = true;
    }

    private synchronized boolean openIndex(String indexFileName)
        throws IOException, FileNotFoundException, Error4message, Error4usage, Error4unexpected, Error4file
    {

        initData4();
        openDbfFile();

        // A null index name skips the separator conversion and goes to openIndex as null.
        if (indexFileName != null && (RMAIO.getOSType() == 1 ||
            RMAIO.getOSType() == 0))
        {
            indexFileName = indexFileName.replace('/', '\\');
        }

        _data4Jni.openIndex(indexFileName);

        return true;
    }

    /**
     * With an index, the tag is selected and either every record is walked or each key is looked
     * up in turn; without one, any tag selection is cleared and all records are walked.
     */
    private void processRecords(DbfRecordIndexSet recordIndexSet, RecordHandler recordHandler)
        throws IOException, Error4usage, Error4unexpected, Error4message, Error4field, Error4file,
        Error4tagName, Error4locked, Error4tagName, Error4unique, Error4entry
    {

        if (recordIndexSet.hasIndex())
        {

            if (recordIndexSet.getIndexFileName() != null)
            {
                try
                {
                    // On any other Error4file, the error is added to the result set and no records
                    // are processed.
                    openIndex(recordIndexSet.getIndexFileName());
                } catch (Error4file e)
                {
                    // error -69 is tolerated; any other error is reported in the result set
                    if (_code4Jni.getLastError() != -69)
                    {
                        CODEBASE_LOGGER.atFine().withCause( e ).log();
                        DbfNestedException dbfe = new DbfNestedException(e);
                        recordHandler.getResultSet().add(dbfe);
                        return;
                    }
                }
            }

            _data4Jni.select(recordIndexSet.getIndexTagName());

            // This check stops queries only; write and delete handlers go on to their per-key
            // calls below.
            if (_data4Jni.top() == 3 && recordHandler instanceof QueryRecordHandler)
            {
                return;
            }

            int recNo = _data4Jni.recNo();

            Serializable[] tagKeys = recordIndexSet.getIndexTagKeys();

            // No keys means a full walk along the selected tag.
            if (tagKeys == null || tagKeys.length < 1)
            {
                processAllRecords(recordHandler);
            }
            else
            {
                for (int ii = 0; ii < tagKeys.length; ii++)
                {
                    // Each key is matched by its toString form, and a seek result of 0 counts as
                    // found.
                    boolean found = _data4Jni.seek(tagKeys[ii].toString()) == 0;
                    if (found)
                    {
                        recNo = _data4Jni.recNo();
                    }
                    else
                    {

                        // For non-query handlers a miss still yields a process call with
                        // Integer.MIN_VALUE as the record number; queries instead record
                        // IndexTagKeyNotFoundException and skip the key.
                        recNo = Integer.MIN_VALUE;
                        if (recordHandler instanceof QueryRecordHandler)
                        {
                            recordHandler.getResultSet().add(new IndexTagKeyNotFoundException(tagKeys[ii].toString()));
                            continue;
                        }

                    }

                    // The first argument is the key's position in tagKeys; full walks pass
                    // Integer.MIN_VALUE instead.
                    recordHandler.process(ii, recNo, tagKeys[ii]);
                }
            }

        }
        else
        {
            _data4Jni.select(null);

            // Without an index this early return applies to every handler type.
            if (_data4Jni.top() == 3)
            {
                return;
            }

            processAllRecords(recordHandler);
        }
    }

    /**
     * Only query handlers are walked; any other handler returns without a process call.
     */
    private void processAllRecords(RecordHandler recordHandler)
        throws IOException, Error4usage, Error4unexpected, Error4message, Error4field,
        Error4file, Error4tagName, Error4locked, Error4tagName, Error4unique, Error4entry
    {

        if (!(recordHandler instanceof QueryRecordHandler))
        {
            return;
        }

        int recNo = _data4Jni.recNo();
        // The current record is handled first, outside the try, so an exception here still
        // propagates to the caller.
        recordHandler.process(Integer.MIN_VALUE, recNo, null);

        while (true)
        {
            // The walk ends on the first skip that returns 3.
            if (_data4Jni.skip() == 3)
            {
                return;
            }
            try
            {
                recNo = _data4Jni.recNo();
                // From the second record on, a failure is stored in the result set and the walk
                // continues.
                recordHandler.process(Integer.MIN_VALUE, recNo, null);
            } catch (Exception e)
            {
                CODEBASE_LOGGER.atFine().withCause( e ).log();
                DbfRecordQueryException dqe = new DbfRecordQueryException(null, e);
                recordHandler.getResultSet().add(dqe);
            }
        }
    }
}
