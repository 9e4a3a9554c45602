/*
 * Answers read-only lookups against the countries table in the common database that GetDBHelper
 * provides. Single-country lookups go through the two getCountryWithQuery overloads, and list
 * queries collect rows through fillCountriesWithQuery. Every row becomes a Country through
 * cursorToCountry, which reads columns by position. Cursors are closed in finally blocks, while
 * query exceptions reach the caller.
 */
package com.zalrebex.pinngleme.core.dataaccess.dao;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.zalrebex.pinngleme.core.model.country.Country;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("deprecation")
public class CountryDAO {
	private static final String TAG = CountryDAO.class.getSimpleName();
	/**
	 * cursorToCountry reads indexes 0 to 5 in exactly this order. The filtered query selects c.*,
	 * so it also relies on the table's own column order matching this array.
	 */
	public static final String[] columns = { "id", "iso", "title", "p_number", "dynamic_number", "code" };

	private static final String orderBy = "title ASC";

	/**
	 * These are the LIKE wildcards for exactly one character and for any run of characters.
	 */
	private static final String SQL_WILDCARD_ONE = "_";
	private static final String SQL_WILDCARD_ALL = "%";

	private Context context;

	public CountryDAO(Context context) {
		super();
		this.context = context;
	}

	public Country getCountryById(int id) {
		return getCountryWithQuery("id", id);
	}

	public synchronized Country getCountryByISO(String iso) {
		return getCountryWithQuery("iso", iso);
	}

	@Deprecated
	public Country getCountryByTitle(String title) {
		title.replaceAll("'", "''");
		return getCountryWithQuery("title", title);
	}

	/**
	 * The code is written into the clause as an integer literal, for example code=374. No matching
	 * country gives an empty list.
	 */
	public List<Country> getCountriesByCode(int code) {
		List<Country> countries = new ArrayList<Country>();

		SQLiteDatabase db = GetDBHelper.getCommonReadableDb(context);
		String select = "code=" + code;
		Cursor c = null;
		try {
			c = db.query("countries", columns, select, null, null, null, null);
			countries = fillCountriesWithQuery(countries, c);
		} finally {
			if (c != null) {
				c.close();
			}
		}
		return countries;
	}

	public List<Country> getCountryList() {
		List<Country> countries = new ArrayList<Country>();
		SQLiteDatabase db = GetDBHelper.getCommonReadableDb(context);
		Cursor c = null;
		try {
			// The list is sorted alphabetically by title.
			c = db.query("countries", columns, null, null, null, null, orderBy);
			countries = fillCountriesWithQuery(countries, c);
		} finally {
			if (c != null) {
				c.close();
			}
		}
		return countries;
	}

	/**
	 * Prefix-matches the filter against both title and code; filter must not be null. Filter "Ge"
	 * becomes the argument "Ge%". Filter "37" also matches codes such as 374 and 375, because code
	 * is compared with LIKE too.
	 */
	public List<Country> getFilteredCountryList(String filter) {
		List<Country> countries = new ArrayList<Country>();
		SQLiteDatabase db = GetDBHelper.getCommonReadableDb(context);
		boolean filtered = filter.contains(SQL_WILDCARD_ALL) || filter.contains(SQL_WILDCARD_ONE);

		String clause = " like ? ";
		if (filtered) {
			// escape LIKE wildcards contained in the filter itself
			clause += " escape '!' ";
			// The "!" is doubled first so that the escapes added next are not escaped again. For
			// example, "a_b" becomes "a!_b" and the argument "a!_b%", so the underscore matches
			// only a literal underscore.
			filter = filter.replaceAll("!", "!!").replaceAll("%", "!%").replaceAll("_", "!_");
		}
		String arg = filter + "%";

		String query = "select c.* from countries c "
				+ " where " + "(c.title" + clause + " OR c.code" + clause
				+ ") ORDER BY c.title ASC " + ";";

		Cursor c = null;
		try {
			c = db.rawQuery(query, new String[] { arg, arg });
			countries = fillCountriesWithQuery(countries, c);
		} finally {
			if (c != null) {
				c.close();
			}
		}
		return countries;
	}

	/**
	 * Expects a non-null cursor, since moveToFirst is called on it directly. Appends every row
	 * into the given list and returns that list.
	 */
	private List<Country> fillCountriesWithQuery(List<Country> countries, Cursor c) {
		if (c.moveToFirst()) {
			while (!c.isAfterLast()) {
				Country country = cursorToCountry(c);
				countries.add(country);
				c.moveToNext();
			}
		}
		return countries;
	}

	/**
	 * The value is bound as an argument, but columnName is concatenated into the clause, so it
	 * must be a real column name. Returns null when no row matches.
	 */
	private Country getCountryWithQuery(String columnName, String value) {
		SQLiteDatabase db = GetDBHelper.getCommonReadableDb(context);
		Country c = null;
		Cursor cursor = null;
		try {
			cursor = db
					.query("countries", columns, columnName + "=?", new String[] { String.valueOf(value) }, null, null, null);
			if (cursor != null && cursor.moveToFirst()) {
				c = cursorToCountry(cursor);
			}

		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return c;
	}
	
	/**
	 * The integer is written into the clause directly, so id 5 gives id=5. Returns null when no
	 * row matches.
	 */
	private Country getCountryWithQuery(String columnName, int value) {
		SQLiteDatabase db = GetDBHelper.getCommonReadableDb(context);
		Country c = null;
		Cursor cursor = null;
		try {
			cursor = db
					.query("countries", columns, columnName + "=" + value, null, null, null, null);
			if (cursor.moveToFirst()) {
				c = cursorToCountry(cursor);
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return c;
	}

	private Country cursorToCountry(Cursor c) {
		Country country = new Country();
		country.setId(c.getInt(0));
		country.setIso(c.getString(1));
		country.setTitle(c.getString(2));
		country.setPhoneNumber(c.getString(3));
		country.setDynamicText(c.getString(4));
		country.setCode(c.getInt(5));
		return country;
	}
}
