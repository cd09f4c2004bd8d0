/*
 * Declares what a client can call, over Java RMI, on a dBase file kept on a remote server: its
 * settings, header and record count, creating the file and an index, packing it, and deleting,
 * querying and writing records in sets. Every method throws RemoteException or its superclass
 * IOException, as RMI requires of a remote interface. The codebase Error4 exceptions carry the
 * file layer's failures back to the caller.
 */
package hec.csinterface;

import codebase.Error4entry;
import codebase.Error4field;
import codebase.Error4file;
import codebase.Error4locked;
import codebase.Error4message;
import codebase.Error4tagName;
import codebase.Error4unexpected;
import codebase.Error4unique;
import codebase.Error4usage;

import hec.io.RmiFileInfo;
import hec.io.dbf.DBFHeader;
import hec.io.dbf.DbfQueryResultSet;
import hec.io.dbf.DbfRecordIndexSet;
import hec.io.dbf.DbfRecordQuery;
import hec.io.dbf.DbfRecordSet;
import hec.io.dbf.DbfResultSet;
import hec.io.dbf.DbfWriteResultSet;
import hec.io.dbf.Tag4infoContainer;

import java.io.IOException;
import java.rmi.Remote;
import java.rmi.RemoteException;

/**
 * A dBase (.dbf) file served to remote users.
 */
public interface RmiDbfFile extends Remote
{
	void setSafety(boolean tf) throws RemoteException;

	void setAccessMode(byte b) throws RemoteException, Error4usage;

	boolean getSafety() throws RemoteException;

	byte getAccessMode() throws RemoteException;

	DBFHeader getHeader() throws RemoteException;

	int getRecordCount() throws RemoteException;

	RmiFileInfo getFileInfo() throws RemoteException;

	boolean delete() throws RemoteException;

	void createDbfFile(DBFHeader header, Tag4infoContainer tagContainer)
		throws IOException, Error4usage, Error4unexpected, Error4field, Error4message, Error4file;

	boolean createIndex(String indexFileName, Tag4infoContainer tagContainer)
		throws IOException, Error4usage, Error4unexpected, Error4unique, Error4file, Error4message;

	boolean pack()
		throws IOException, Error4usage, Error4unexpected, Error4file, Error4locked, Error4message, Error4unique;

	/**
	 * Each of these three calls takes or returns a whole set of records, so a batch costs one
	 * remote round trip rather than one per record.
	 */
	DbfResultSet deleteRecords(DbfRecordIndexSet recordIndexSet)
		throws IOException, Error4usage, Error4unexpected, Error4message, Error4field, Error4file,
		Error4tagName, Error4locked, Error4unique, Error4entry;

	DbfQueryResultSet queryRecords(DbfRecordQuery query)
		throws IOException, Error4usage, Error4unexpected, Error4message, Error4field, Error4file,
		Error4tagName, Error4locked, Error4unique, Error4entry;

	DbfWriteResultSet writeRecords(DbfRecordSet recordSet)
		throws IOException, Error4usage, Error4unexpected, Error4message, Error4field, Error4file,
		Error4tagName, Error4locked, Error4unique, Error4entry;

	/**
	 * Declaring only IOException still covers RemoteException, which is its subclass.
	 */
	void close() throws IOException;
}
