/*
 * Reads return reasons from bas_return_reason and skips rows flagged deleted. It offers either the
 * bare reason texts for a pick list or one full record by id. Both methods close their cursor in
 * finally and rethrow runtime failures as DbException.
 */
package ue.core.bas.dao;

import android.database.Cursor;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import ue.core.bas.entity.ReturnReason;
import ue.core.common.dao.BaseDao;
import ue.core.exception.DbException;

public final class ReturnReasonDao extends BaseDao {
    /**
     * Returns the reason texts sorted ascending, or an immutable empty list when none are live.
     * The query has no distinct, so repeated texts appear more than once.
     */
    public List<String> findList() throws DbException {
        List<String> result;

        Cursor cursor = null;
        try {
            // The statement has no placeholders, so the argument array is null. The single
            // selected column is then read by index 0.
            cursor = getDb().rawQuery("select reason from bas_return_reason where is_deleted = 0 order by reason asc",
                    null);
            if (cursor != null && cursor.getCount() > 0) {
                result = new ArrayList<>(cursor.getCount());
                while (cursor.moveToNext()) {
                    result.add(cursor.getString(0));
                }
            } else {
                result = Collections.emptyList();
            }
        } catch (RuntimeException e) {
            throw new DbException(e);
        } finally {
            closeCursor(cursor);
        }

        return result;
    }

    /**
     * Checks the id first, then returns null when no live row has it. At most one row is read.
     */
    public ReturnReason find(String id) throws DbException {
        checkNotEmpty(id, "ID is empty.");

        ReturnReason result = null;

        Cursor cursor = null;
        try {
            cursor = getDb().rawQuery("select r.id, r.reason" +
                            " from bas_return_reason r where r.id = ? and r.is_deleted = 0 limit 1",
                    new String[]{id});
            if (cursor != null && cursor.getCount() > 0) {
                if (cursor.moveToNext()) {
                    result = new ReturnReason();

                    int columnCount = cursor.getColumnCount();
                    String columnName;
                    for (int j = 0; j < columnCount; j++) {
                        columnName = cursor.getColumnName(j);

                        if ("id".equals(columnName)) {
                            result.setId(cursor.getString(j));
                        } else if ("reason".equals(columnName)) {
                            result.setReason(cursor.getString(j));
                        }
                    }
                }
            }
        } catch (RuntimeException e) {
            throw new DbException(e);
        } finally {
            closeCursor(cursor);
        }

        return result;
    }
}
