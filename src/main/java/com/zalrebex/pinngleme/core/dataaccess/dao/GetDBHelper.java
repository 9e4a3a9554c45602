/*
 * Caches process-wide SQLiteDatabase handles: a readable and a writable one from DBConnector, and
 * a second pair from CommonDbConnector. Each handle is created lazily with double-checked locking
 * under its own monitor. The DAO classes fetch their handles here and do not open databases
 * themselves. The clear methods only drop the cached references, so the next get call asks the
 * connector again.
 */
package com.zalrebex.pinngleme.core.dataaccess.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.zalrebex.pinngleme.core.dataaccess.CommonDbConnector;
import com.zalrebex.pinngleme.core.dataaccess.DBConnector;

public class GetDBHelper {

	private static SQLiteDatabase readDb;
	private static SQLiteDatabase writeDb;

	private static final Object readMonitor = new Object();
	private static final Object writeMonitor = new Object();
	
	private static SQLiteDatabase commonReadDb;
	private static SQLiteDatabase commonWriteDb;
	
	private static final Object commonReadMonitor = new Object();
	private static final Object commonWriteMonitor = new Object();

	/**
	 * Returns null when DBConnector returns no connector or getReadableDatabase throws a
	 * NullPointerException. A null result is not cached, so the next call tries again.
	 */
	public static SQLiteDatabase getReadableDb(Context context) {
		if (readDb == null) {
			synchronized (readMonitor) {
				if (readDb == null) {
					if (DBConnector.getDbConnector(context) == null)
						return null;						
					else{
						try {
							readDb = DBConnector.getDbConnector(context).getReadableDatabase();
						} catch (NullPointerException e) {
							Log.e("GetDBHelper", "getReadableDb ----" + e.getMessage());
							return null;
						}
					}						
				}
			}
		}
		return readDb;
	}

	public static SQLiteDatabase getWritableDb(Context context) {
		if (writeDb == null) {
			synchronized (writeMonitor) {
				if (writeDb == null) {
					if (DBConnector.getDbConnector(context) == null)
						return null;					
					else{
						try {
							writeDb = DBConnector.getDbConnector(context).getWritableDatabase();
						} catch (NullPointerException e) {
							Log.e("GetDBHelper", "getWritableDb ----" + e.getMessage());
							return null;
						}
					}
				}
			}
		}
		return writeDb;
	}
	
	/**
	 * Unlike the private-database getters, this one does not check for a null connector, so any
	 * failure reaches the caller.
	 */
	public static SQLiteDatabase getCommonReadableDb(Context context) {
		if (commonReadDb == null) {
			synchronized (commonReadMonitor) {
				if (commonReadDb == null) {
					commonReadDb = CommonDbConnector.getDbConnector(context).getReadableDatabase();
				}
			}
		}
		return commonReadDb;
	}

	public static SQLiteDatabase getCommonWritableDb(Context context) {
		if (commonWriteDb == null) {
			synchronized (commonWriteMonitor) {
				if (commonWriteDb == null) {
					commonWriteDb = CommonDbConnector.getDbConnector(context).getWritableDatabase();
				}
			}
		}
		return commonWriteDb;
	}

	/**
	 * Each reference is cleared under the same monitor its getter locks. A getter already inside
	 * its synchronized block therefore finishes before the reference is reset.
	 */
	public static void clearDBReferences() {
		synchronized (readMonitor) {
			readDb = null;
		}
		synchronized (writeMonitor) {
			writeDb = null;
		}

	}
	
	public static void clearCommonDBReferences() {
		synchronized (commonReadMonitor) {
			commonReadDb = null;
		}
		synchronized (commonWriteMonitor) {
			commonWriteDb = null;
		}
	}

}
