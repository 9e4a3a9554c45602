/*
 * Keeps pending synchronization requests as rows of a Synchronization table, holding request JSON,
 * sync id and type. Rows are read back or deleted by id, by JSON or all at once. Each public
 * method gets its database from GetDBHelper and skips the query when none is returned. Exceptions
 * are caught and logged, or silently dropped in deleteAllSync, so callers never receive them.
 * Reads leave out the type column.
 */
package com.zalrebex.pinngleme.core.dataaccess.dao

import android.content.ContentValues
import android.content.Context
import android.database.Cursor

import com.zalrebex.pinngleme.core.utils.LordedexMeLog

import java.util.ArrayList

class SynchronizationDAO(private val context: Context) {

	/**
	 * Column order only shapes the query; get finds columns by name.
	 */
	val columns = arrayOf("syncId", "request", "type")

	/**
	 * Returns an empty list when no database is available; if an error occurs mid-scan, the rows
	 * read so far are returned.
	 */
	fun getAllSynchronizations(): List<SavedSyncMessage> {
		var cursor: Cursor? = null
		val synces = ArrayList<SavedSyncMessage>()
		try {
			val dbReadable = GetDBHelper.getReadableDb(context)
			if (dbReadable != null) {
				cursor = dbReadable.query("Synchronization", columns, null, null, null, null, null, null)
				// moveToFirst is false for an empty table, so the do-while body never runs on zero
				// rows.
				if (cursor != null && cursor.moveToFirst()) {
					do {
						val sync = get(cursor)
						if (sync != null) {
							synces.add(sync)
						}
					} while (cursor.moveToNext())
				}
			}
		} catch (e: Exception) {
			LordedexMeLog.e(TAG, e.message)
		} finally {
			// Runs after errors too, so the cursor is not left open.
			cursor?.close()
		}
		return synces
	}

	/**
	 * Returns null when the cursor has no request column, and the caller then skips that row.
	 */
	private fun get(cursor: Cursor): SavedSyncMessage? {
		var message: SavedSyncMessage? = null
		val requestIndex = cursor.getColumnIndex("request")
		val syncIdIndex = cursor.getColumnIndex("syncId")

		if (requestIndex > -1) {
			val request: String = cursor.getString(requestIndex)
			val syncId = cursor.getInt(syncIdIndex)
			message = SavedSyncMessage(request, syncId)
		}

		return message
	}

	/**
	 * The syncId string is stored as given; nothing checks for duplicates, so repeated saves add
	 * repeated rows.
	 */
	fun saveSynchronization(json: String, syncId: String, syncType: Int) {
		try {
			val database = GetDBHelper.getWritableDb(context) ?: return
			val values = ContentValues()
			values.put("request", json)
			values.put("syncId", syncId)
			values.put("type", syncType)
			database.insert("Synchronization", null, values)
		} catch (e: Exception) {
			LordedexMeLog.e(TAG, e.message)
		}

	}

	/**
	 * A null or empty id returns at once without opening the database; the logged count shows how
	 * many rows matched.
	 */
	fun deleteSyncwithId(syncId: String?) {
		if (syncId == null || syncId == "") return
		try {
			val database = GetDBHelper.getWritableDb(context) ?: return
			val count = database.delete("Synchronization", "syncId = ?", arrayOf(syncId))
			LordedexMeLog.d("LOG_SYNCHRONIZATION deleteSyncwithId", "syncId = $syncId deleted = $count")
		} catch (e: Exception) {
			LordedexMeLog.e("LOG_SYNCHRONIZATION deleteSyncwithId", "syncId = $syncId message = " + e.message)
		}

	}

	fun deleteAllSync() {
		try {
			val db = GetDBHelper.getWritableDb(context)
			// Removes all rows but keeps the table. Errors here are ignored without
			// logging.
			db?.delete("Synchronization", null, null)
		} catch (e: Exception) {

		}
	}

	/**
	 * Deletes only rows whose stored request equals json exactly; the count is null when no
	 * database was returned.
	 */
	fun deleteSavedSyncByJson(json: String) {
		if (json == "") return
		try {
			val database = GetDBHelper.getWritableDb(context)
			val count = database?.delete("Synchronization", "request = ?", arrayOf(json))
			LordedexMeLog.d("LOG_SYNCHRONIZATION deleteSavedSyncByJson", "json = $json deleted = $count")
		} catch (e: Exception) {
			LordedexMeLog.e("LOG_SYNCHRONIZATION deleteSavedSyncByJson", "json = $json message = " + e.message)
		}
	}

	/**
	 * Carries only request and id; the stored type is not read back.
	 */
	class SavedSyncMessage(var requestSync: String, var syncId: Int)

	companion object {
		private val TAG = SynchronizationDAO::class.java.simpleName
	}
}
