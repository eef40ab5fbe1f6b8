/*
 * Stand-in for SQLCipher's net.sqlcipher.database.SQLiteException (3.x API), which can't be had on
 * the JVM. Thrown by this folder's SQLiteDatabase for any error of android.database.sqlite.
 */
package net.sqlcipher.database;

public class SQLiteException extends android.database.SQLException {

	public SQLiteException(String message, Throwable cause) {
		super(message, cause);
	}
}
