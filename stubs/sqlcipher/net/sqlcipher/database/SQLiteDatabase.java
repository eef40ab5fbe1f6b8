/*
 * Stand-in for SQLCipher's net.sqlcipher.database.SQLiteDatabase (3.x API), whose native library
 * can't load on the JVM. It hands every call on to android.database.sqlite.SQLiteDatabase, which
 * Robolectric runs for real. The key is accepted but nothing is encrypted.
 */
package net.sqlcipher.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

public class SQLiteDatabase {

	private final android.database.sqlite.SQLiteDatabase mDb;

	SQLiteDatabase(android.database.sqlite.SQLiteDatabase db) {
		mDb = db;
	}

	/** SQLCipher loads its native library here; plain SQLite needs none. */
	public static void loadLibs(Context context) {
	}

	public boolean isOpen() {
		return mDb.isOpen();
	}

	public void close() {
		mDb.close();
	}

	public void execSQL(String sql) {
		try {
			mDb.execSQL(sql);
		} catch (android.database.sqlite.SQLiteException e) {
			throw convert(e);
		}
	}

	public void execSQL(String sql, Object[] bindArgs) {
		try {
			mDb.execSQL(sql, bindArgs);
		} catch (android.database.sqlite.SQLiteException e) {
			throw convert(e);
		}
	}

	public void beginTransaction() {
		try {
			mDb.beginTransaction();
		} catch (android.database.sqlite.SQLiteException e) {
			throw convert(e);
		}
	}

	/**
	 * SQLCipher lets an IllegalStateException from a missing or repeated call pass out here, but
	 * this stub rethrows it as SQLiteException, so callers catching IllegalStateException miss it.
	 */
	public void setTransactionSuccessful() {
		try {
			mDb.setTransactionSuccessful();
		} catch (IllegalStateException e) {
			throw new SQLiteException(e.getMessage(), e);
		}
	}

	public void endTransaction() {
		try {
			mDb.endTransaction();
		} catch (android.database.sqlite.SQLiteException e) {
			throw convert(e);
		} catch (IllegalStateException e) {
			throw new SQLiteException(e.getMessage(), e);
		}
	}

	public Cursor query(String table, String[] columns, String selection, String[] selectionArgs,
			String groupBy, String having, String orderBy) {
		return query(table, columns, selection, selectionArgs, groupBy, having, orderBy, null);
	}

	public Cursor query(String table, String[] columns, String selection, String[] selectionArgs,
			String groupBy, String having, String orderBy, String limit) {
		try {
			return mDb.query(table, columns, selection, selectionArgs, groupBy, having, orderBy, limit);
		} catch (android.database.sqlite.SQLiteException e) {
			throw convert(e);
		}
	}

	public Cursor rawQuery(String sql, String[] selectionArgs) {
		try {
			return mDb.rawQuery(sql, selectionArgs);
		} catch (android.database.sqlite.SQLiteException e) {
			throw convert(e);
		}
	}

	/** @return the new row id, or -1 on error, as in SQLCipher */
	public long insert(String table, String nullColumnHack, ContentValues values) {
		return mDb.insert(table, nullColumnHack, values);
	}

	public int update(String table, ContentValues values, String whereClause, String[] whereArgs) {
		try {
			return mDb.update(table, values, whereClause, whereArgs);
		} catch (android.database.sqlite.SQLiteException e) {
			throw convert(e);
		}
	}

	public int delete(String table, String whereClause, String[] whereArgs) {
		try {
			return mDb.delete(table, whereClause, whereArgs);
		} catch (android.database.sqlite.SQLiteException e) {
			throw convert(e);
		}
	}

	android.database.sqlite.SQLiteDatabase getDatabase() {
		return mDb;
	}

	private static SQLiteException convert(android.database.sqlite.SQLiteException e) {
		if (e instanceof android.database.sqlite.SQLiteDiskIOException) {
			return new SQLiteDiskIOException(e.getMessage(), e);
		}
		if (e instanceof android.database.sqlite.SQLiteFullException) {
			return new SQLiteFullException(e.getMessage(), e);
		}
		return new SQLiteException(e.getMessage(), e);
	}
}
