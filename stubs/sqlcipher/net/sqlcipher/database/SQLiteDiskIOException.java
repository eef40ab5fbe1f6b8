/*
 * Stand-in for SQLCipher's net.sqlcipher.database.SQLiteDiskIOException (3.x API): a disk I/O
 * error of android.database.sqlite.
 */
package net.sqlcipher.database;

public class SQLiteDiskIOException extends SQLiteException {

	public SQLiteDiskIOException(String message, Throwable cause) {
		super(message, cause);
	}
}
