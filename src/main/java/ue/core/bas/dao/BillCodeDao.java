/*
 * Looks up the prefix and postfix for a bill code type in the local SQLite table bas_bill_code,
 * skipping deleted rows. It returns a BillCode that carries the requested type even when no row
 * matches.
 */
package ue.core.bas.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSSQLiteInstrumentation;

import ue.core.bas.entity.BillCode;
import ue.core.common.dao.BaseDao;
import ue.core.exception.DbException;

/**
 * 单据号数据对象。
 */
@NBSInstrumented
public final class BillCodeDao extends BaseDao {

	public BillCode findByType(BillCode.Type type) throws DbException {
		BillCode billCode = new BillCode();
		billCode.setType(type);

		Cursor cursor = null;
		try {
			SQLiteDatabase db = getDb();
			String sql = "select prefix, postfix from bas_bill_code where is_deleted = 0 and type = ? limit 1";
			String[] selectionArgs = {type.toString()};
			cursor = NBSSQLiteInstrumentation.rawQuery(db, sql, selectionArgs);
			// With no matching row, the prefix and postfix stay unset and the object comes back
			// with only its type.
			if (cursor != null && cursor.getCount() > 0 && cursor.moveToNext()) {
				int columnCount = cursor.getColumnCount();
				// Columns are matched by name, not by position, so reordering the select list does
				// not break the mapping.
				for (int columnIndex = 0; columnIndex < columnCount; columnIndex++) {
					String columnName = cursor.getColumnName(columnIndex);
					if ("prefix".equals(columnName)) {
						billCode.setPrefix(cursor.getString(columnIndex));
					} else if ("postfix".equals(columnName)) {
						billCode.setPostfix(cursor.getString(columnIndex));
					}
				}
			}
		} catch (RuntimeException e) {
			// Runtime SQLite errors are wrapped as DbException. The finally block closes the
			// cursor on both the success path and the error path.
			throw new DbException(e);
		} finally {
			closeCursor(cursor);
		}

		return billCode;
	}

}
