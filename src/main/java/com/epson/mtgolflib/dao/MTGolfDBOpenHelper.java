/*
 * Opens the app's SQLCipher database, keyed by a hash of the caller's password. On first creation
 * onCreate only sets a flag; getWritableDatabase then closes that empty database, overwrites its
 * file with the asset DB/mtgolf.db and reopens it. Upgrades run one asset script per version step
 * in one transaction, and foreign keys are switched on for each returned connection.
 */
package com.epson.mtgolflib.dao;

import android.annotation.SuppressLint;
import android.content.Context;

import com.epson.mtgolflib.commons.util.FormatterUtil;
import com.epson.mtgolflib.commons.util.LogUtil;
import com.epson.mtgolflib.commons.util.SqlReaderUtil;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;

import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteOpenHelper;

@SuppressLint("DefaultLocale")
public class MTGolfDBOpenHelper extends SQLiteOpenHelper {
	private static final String MTGOLF_DB_NAME = "mtgolf.db";
	private static final int MTGOLF_DB_VERSION = 8;
	private static final int BUFFER_SIZE = 4096;

	private static final String UPGRADE_PATCH_NAME = "upgrade_patch_%d.sql";

	/**
	 * Cleared only after a successful copy, so a failed copy is retried on the next
	 * getWritableDatabase call.
	 */
	private boolean mCopySampleDatabase = false;

	private Context mContext;

	public MTGolfDBOpenHelper(Context context) {
		super(context, MTGOLF_DB_NAME, null, MTGOLF_DB_VERSION);
		mContext = context;
	}

	public void onCreate(SQLiteDatabase db) {
		super.onOpen(db);
		mCopySampleDatabase = true;
	}

	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// トランザクション開始
		db.beginTransaction();
		try {
			// Scripts run in order: going from version 5 to 8 applies patches 6, 7 and 8.
			for (int idx = oldVersion + 1; idx <= newVersion; idx++) {

				pathingDatabase(db, idx);
			}
			// トランザクション成功
			db.setTransactionSuccessful();
		} catch (IOException e) {
			// An IOException skips setTransactionSuccessful, so endTransaction rolls back every
			// patch from this call.
			LogUtil.e("M-Tracer", e.getMessage());
		} finally {
			// トランザクション終了
			db.endTransaction();
		}
	}

	public synchronized SQLiteDatabase getWritableDatabase(String password) {

		String hashPassword = FormatterUtil.convertStr2Hash(password);

		SQLiteDatabase db = super.getWritableDatabase(hashPassword);

		if (db != null) {
			if (mCopySampleDatabase) {
				try {
					// The handle is closed before its file is overwritten; a failed copy makes
					// this method return null.
					db.close();
					copyDatabaseBuffered();
					mCopySampleDatabase = false;
					db = super.getWritableDatabase(hashPassword);
				} catch (IOException e) {
					db = null;
				}
			}

			if (db != null) {
				// SQLite leaves foreign-key enforcement off per connection by default, so each
				// handle enables it.
				db.execSQL("PRAGMA foreign_keys=ON");
			}
		}
		return db;
	}

	private void copyDatabaseBuffered() throws IOException {
		InputStream src = null;
		OutputStream dest = null;

		try {
			src = mContext.getAssets().open("DB/" + MTGOLF_DB_NAME);
			dest = new BufferedOutputStream(new FileOutputStream(mContext.getDatabasePath(MTGOLF_DB_NAME)));

			int data;
			byte[] buf = new byte[BUFFER_SIZE];
			// Only the bytes read are written, so a final chunk under 4096 bytes is copied
			// exactly.
			while ((data = src.read(buf)) != -1) {
				dest.write(buf, 0, data);
			}
		} finally {
			if (src != null) {
				src.close();
			}
			if (dest != null) {
				dest.close();
			}
		}
	}

	private void pathingDatabase(SQLiteDatabase db, int targetVersion) throws IOException {

		String patchFileName = String.format(UPGRADE_PATCH_NAME, targetVersion);

		BufferedReader br = null;
		try {
			br = new BufferedReader(new InputStreamReader(mContext.getAssets().open("PATCH/" + patchFileName)));
			String sql;
			// Each line runs as its own statement once tabs are removed, so a patch statement must
			// fit on one line; lines SqlReaderUtil.isTargetLine rejects are skipped.
			while ((sql = br.readLine()) != null) {

				final String delete = "\t";
				if (sql.contains(delete)) {
					sql = sql.replaceAll(delete, "");
				}
				if (SqlReaderUtil.isTargetLine(sql)) {
					db.execSQL(sql);
				}
			}
		} finally {
			if (br != null) {
				br.close();
			}
		}
	}
}
