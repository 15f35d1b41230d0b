/*
 * Keeps one process-wide helper for the database named ykx, created on the first getInstance call
 * that has a Context. It uses the app's version code as the schema version, so a higher code
 * triggers onUpgrade, which hands off to DbBuilder.migrate. The static getDb, closeDb and cleanDb
 * all read the stored instance, so getInstance must run before them. cleanDatabases instead
 * deletes the database file from disk directly.
 */
package ue.core.common.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;

import ue.core.common.util.ContextUtils;
import ue.core.exception.CoreRuntimeException;

public final class SQLiteOpenHelper extends android.database.sqlite.SQLiteOpenHelper {

	private static SQLiteOpenHelper instance;

	private SQLiteOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
		super(context, name, factory, version);
	}

	public static SQLiteOpenHelper getInstance(Context context) {
		if (instance == null) {
			if (context == null) {
				throw new CoreRuntimeException("Context is null.");
			} else {
				if (instance == null) {
					// Tying the schema version to the version code means an update from code 12 to
					// 13 calls migrate(db, 12, 13), and a fresh install calls onCreate.
					int versionCode = ContextUtils.getVersionCode(context);
					instance = new SQLiteOpenHelper(context, "ykx", null, versionCode);
				}
			}
		}
		return instance;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		DbBuilder.onCreate(db);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		DbBuilder.migrate(db, oldVersion, newVersion);
	}

	/**
	 * 获取<strong>SQLiteDatabase</strong>实例。
	 */
	public static SQLiteDatabase getDb() {
		return instance.getWritableDatabase();
	}

	public static void closeDb() {
		if (instance.getWritableDatabase() != null)
			instance.getWritableDatabase().close();
	}

	/**
	 * 结束<strong>SQLiteDatabase</strong>实例的数据库事务。
	 */
	public static void endTransaction(SQLiteDatabase db) {
		if (db != null && db.isOpen() && !db.isReadOnly()) {
			db.endTransaction();
		}
	}

	/**
	 * 关闭<strong>Cursor</strong>实例。
	 */
	public static void closeCursor(Cursor cursor) {
		if (cursor != null) {
			cursor.close();
		}
	}

	/**
	 * 清除所有数据。
	 */
	public static void cleanDb() {
		DbBuilder.cleanData(getDb());
	}

	public static void cleanDatabases(Context context) {
		if (context != null) {
			File file = new File("/data/data/" + context.getPackageName() + "/databases/ykx");
			// Only a non-directory path is deleted; for a missing file, delete simply returns
			// false.
			if (file != null && !file.isDirectory()) {
				file.delete();
			}
		}
	}

}
