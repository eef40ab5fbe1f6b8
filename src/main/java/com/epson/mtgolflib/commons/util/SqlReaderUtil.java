/*
 * Tells which lines of an SQL patch file hold statements to run.
 */
package com.epson.mtgolflib.commons.util;

/**
 * SQL パッチファイル読み込みユーティリティ。
 */
public final class SqlReaderUtil {

	private SqlReaderUtil() {
	}

	/**
	 * @return 実行対象の行（空行と "--" コメント行以外）のとき true
	 */
	public static boolean isTargetLine(String line) {
		String sql = line.trim();
		return sql.length() > 0 && !sql.startsWith("--");
	}
}
