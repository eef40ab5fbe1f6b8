/*
 * Stand-in for SQLCipher's net.sqlcipher.database.SQLiteFullException (3.x API): the database or
 * disk is full, as android.database.sqlite reports it.
 */
package net.sqlcipher.database;

public class SQLiteFullException extends SQLiteException {

	public SQLiteFullException(String message, Throwable cause) {
		super(message, cause);
	}
}
