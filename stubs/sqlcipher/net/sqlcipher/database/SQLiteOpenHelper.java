/*
 * Stand-in for SQLCipher's net.sqlcipher.database.SQLiteOpenHelper (3.x API). Opens the database
 * file with android.database.sqlite and runs onCreate / onUpgrade / onOpen as SQLCipher does. The
 * key is accepted but nothing is encrypted.
 */
package net.sqlcipher.database;

import android.content.Context;

import java.io.File;

public abstract class SQLiteOpenHelper {

	private final Context mContext;
	private final String mName;
	private final int mNewVersion;
	private SQLiteDatabase mDatabase;

	/**
	 * Unlike SQLCipher, a version below 1 is not rejected and the factory is ignored.
	 */
	public SQLiteOpenHelper(Context context, String name,
			android.database.sqlite.SQLiteDatabase.CursorFactory factory, int version) {
		mContext = context;
		mName = name;
		mNewVersion = version;
	}

	/**
	 * Unlike SQLCipher, any password opens the file, so a wrong one never fails.
	 */
	public synchronized SQLiteDatabase getWritableDatabase(String password) {
		if (mDatabase != null && mDatabase.isOpen()) {
			return mDatabase;
		}
		File path = mContext.getDatabasePath(mName);
		path.getParentFile().mkdirs();
		SQLiteDatabase db;
		try {
			db = new SQLiteDatabase(android.database.sqlite.SQLiteDatabase.openOrCreateDatabase(path, null));
		} catch (android.database.sqlite.SQLiteException e) {
			throw new SQLiteException(e.getMessage(), e);
		}
		int version = db.getDatabase().getVersion();
		if (version != mNewVersion) {
			db.beginTransaction();
			try {
				if (version == 0) {
					onCreate(db);
				} else {
					onUpgrade(db, version, mNewVersion);
				}
				db.getDatabase().setVersion(mNewVersion);
				db.setTransactionSuccessful();
			} finally {
				db.endTransaction();
			}
		}
		onOpen(db);
		mDatabase = db;
		return db;
	}

	public void onOpen(SQLiteDatabase db) {
	}

	public abstract void onCreate(SQLiteDatabase db);

	public abstract void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion);
}
