/*
 * Reads and writes rows of the blocked_numbers table through the handles that GetDBHelper caches.
 * Every read maps a cursor row to a LordedexMeBlockNumber through get. Every write builds its
 * ContentValues from the same three fields through constructBlockContactContentValues. The write
 * methods log and swallow exceptions, and they return quietly when no writable database is
 * available. The number lookup also refuses input that is not numeric before it touches the
 * database.
 */
package com.zalrebex.pinngleme.core.dataaccess.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.zalrebex.pinngleme.core.model.block.number.LordedexMeBlockNumber;
import com.zalrebex.pinngleme.core.utils.LordedexMeContactUtils;
import com.zalrebex.pinngleme.core.utils.LordedexMeLog;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("deprecation")
public class BlockNumberDAO {

	private static final String TAG = BlockNumberDAO.class.getSimpleName();
	
	/**
	 * get finds each of these columns by name, so their order in this array does not matter to the
	 * mapping.
	 */
	public final String[] columns = { "id", "ext_field", "number", "gsm_blocked" };
	/*
	 * ORDER BY id ASC
	 */
	private static final String BUCKET_ORDER_BY = "id ASC";

	private Context context;

	public BlockNumberDAO(Context context) {
		super();
		this.context = context;
	}

	/**
	 * Maps the row the cursor currently points at without moving the cursor. gsm_blocked is read
	 * as an integer and any value above zero counts as blocked: 1 gives true and 0 gives false.
	 */
	private LordedexMeBlockNumber get(Cursor c) {
		int idIndex = c.getColumnIndex("id");
		int blockedEXFieldIndex = c.getColumnIndex("ext_field");
		int blockedNumberIndex = c.getColumnIndex("number");
		int gsmBlockedIndex = c.getColumnIndex("gsm_blocked");
		
		LordedexMeBlockNumber blockNumber = new LordedexMeBlockNumber();
		blockNumber.setId(c.getLong(idIndex));
		blockNumber.setBlockedExField(c.getString(blockedEXFieldIndex));
		blockNumber.setBlockedNumber(c.getString(blockedNumberIndex));
		blockNumber.setGsmBlocked(c.getInt(gsmBlockedIndex) > 0);

		return blockNumber;
	}

	/**
	 * Returns every row in table order, because no ordering is passed. Rows whose number is null
	 * are dropped. Query exceptions reach the caller, but the finally block still closes the
	 * cursor.
	 */
	public List<LordedexMeBlockNumber> getAllBlockContacts() {
		List<LordedexMeBlockNumber> buckets = new ArrayList<LordedexMeBlockNumber>();
		SQLiteDatabase db = GetDBHelper.getReadableDb(context);
		Cursor c = null;
		try {
			c = db.query("blocked_numbers", columns, null, null, null, null, null);
			buckets = fillBucketsWithQuery(buckets, c);
		} finally {
			if (c != null) {
				c.close();
			}
		}
		return buckets;
	}

	public LordedexMeBlockNumber getGetBlockNumber(String number) {
		if (number == null) return null;
		if (number.equalsIgnoreCase("Lordedex")) return null;
		// Null, the literal "Lordedex" and non-numeric input all return null without querying.
		if (!LordedexMeContactUtils.isNumeric(number))return  null;
		LordedexMeBlockNumber contact = null;
		// The value is bound as a selection argument and matched against the number column.
		String select = "(number = ?)";
		SQLiteDatabase db = GetDBHelper.getReadableDb(context);
		Cursor c = null;

		try {
			c = db.query("blocked_numbers", columns, select, new String[] { number }, null, null, null);
			// Only the first matching row is mapped, so when several rows share a number the
			// others are ignored.
			if (c != null && c.moveToFirst()) {
				contact = get(c);
			}
		} catch (Exception e) {
			LordedexMeLog.e(TAG, e.getMessage(), e);
		} finally {
			if (c != null) {
				c.close();
			}
		}
		return contact;
	}

	/**
	 * Walks from the first row until after the last and appends into the list it was given, then
	 * returns that same list. A null or empty cursor leaves the list as it was.
	 */
	private List<LordedexMeBlockNumber> fillBucketsWithQuery(List<LordedexMeBlockNumber> buckets, Cursor c) {
		if (c != null && (c.moveToFirst())) {
			while (!c.isAfterLast()) {
				LordedexMeBlockNumber b = get(c);
				if (b.getBlockedNumber() != null) {
					buckets.add(b);
				}
				c.moveToNext();
			}
		}
		return buckets;
	}
	
	public void saveLordedexMeBlockNumber(LordedexMeBlockNumber blockNumber) {
		try {
			// A record without a number is never stored. Nothing checks for an existing row, so
			// saving the same number twice creates two rows with different ids.
			if (blockNumber.getBlockedNumber() == null) return;
			SQLiteDatabase db = GetDBHelper.getWritableDb(context);
			if(db == null) return;
	
			ContentValues initialValues = constructBlockContactContentValues(blockNumber);
	
			// The row id returned by insert is discarded, so the passed object keeps whatever id
			// it already had.
			db.insert("blocked_numbers", null, initialValues);
		} catch (Exception e) {
			LordedexMeLog.e(TAG, e.getMessage());
		}
	}
	
	private ContentValues constructBlockContactContentValues(LordedexMeBlockNumber b) {
		ContentValues initialValues = new ContentValues();

		initialValues.put("number", b.getBlockedNumber());
		initialValues.put("ext_field", b.getBlockedExField());
		// The boolean is stored as 1 or 0, which get turns back into true or false with its > 0
		// test.
		initialValues.put("gsm_blocked", b.isGsmBlocked());

		return initialValues;
	}
	
	/**
	 * The argument is matched against the number column, so every row holding that number is
	 * removed.
	 */
	public void delete(String id) {
		try {
			SQLiteDatabase db = GetDBHelper.getWritableDb(context);
			if(db == null) return;
			db.delete("blocked_numbers",  "number = ?", new String[] {id});
			LordedexMeLog.e(TAG, "!!!!!Delete Recent" + id);

		} catch (Exception e) {
			LordedexMeLog.e(TAG, e.getMessage());
		}
	}

	public void deleteAll() {
		try {
			SQLiteDatabase db = GetDBHelper.getWritableDb(context);
			if(db == null) return;
			db.delete("blocked_numbers", null, null);
		} catch (Exception e) {
			LordedexMeLog.e(TAG, e.getMessage());
		}
	}
	
	public void update(LordedexMeBlockNumber bucket) {
		try {
			SQLiteDatabase db = GetDBHelper.getWritableDb(context);
			if(db == null) return;
			ContentValues values = constructBlockContactContentValues(bucket);
			// The id is placed in the clause as a quoted literal, so id 7 gives id='7'. If no row
			// matches, nothing changes and no error is raised.
			final String whereClause = "id='" + bucket.getId() + "'";
			db.update("blocked_numbers", values, whereClause, null);
		} catch (Exception e) {
			LordedexMeLog.e(TAG, e.getMessage());
		}
	}
}
