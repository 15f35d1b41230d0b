/*
 * Loads settlement methods from the local bas_settlement table, skipping rows marked deleted. Both
 * queries go through the instrumented rawQuery and copy columns onto Settlement objects by column
 * name. They wrap RuntimeException in DbException and close the cursor in finally. find reads one
 * row by ID with more columns than findList, which reads every non-deleted row.
 */
package ue.core.bas.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSSQLiteInstrumentation;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import ue.core.bas.entity.Settlement;
import ue.core.common.dao.BaseDao;
import ue.core.common.util.TypeUtils;
import ue.core.exception.DbException;

/**
 * 结算方式 Data Access Objcet
 */
@NBSInstrumented
public final class SettlementDao extends BaseDao {


    /**
     * 根据结算方式ID获取结算方式
     *
     * @param id 结算方式ID(不能为空)
     * @return 结算方式(不存在时为空)
     * @throws DbException 数据库异常
     */
    public Settlement find(String id) throws DbException {
        // An empty ID is rejected before the query runs.
        checkNotEmpty(id, "ID is empty.");

        // Stays null when no row matches, so callers must handle a null result, unlike findList,
        // which never returns null.
        Settlement settlement = null;
        Cursor cursor = null;
        try {
            SQLiteDatabase db = getDb();
            // create_date and enterprise are selected only here, so Settlements from findList
            // leave those fields unset.
            String sql = "select st.id, st.create_date, st.name, st.enterprise, st.deadline, st.days, st.remark"
                    + " from bas_settlement st"
                    + " where st.id = ? and st.is_deleted = 0 limit 1";
            String[] selectionArgs = new String[]{id};
            cursor = NBSSQLiteInstrumentation.rawQuery(db, sql, selectionArgs);
            // The object is created once the cursor reports rows, and limit 1 means at most one
            // row is copied into it.
            if (cursor != null && cursor.getCount() > 0) {
                settlement = new Settlement();
                if (cursor.moveToNext()) {
                    for (int i = 0, count = cursor.getColumnCount(); i < count; i++) {
                        String columnName = cursor.getColumnName(i);
                        if ("id".equals(columnName)) {
                            settlement.setId(cursor.getString(i));
                        } else if ("create_date".equals(columnName)) {
                            // create_date is stored as a long and converted to a Date through
                            // TypeUtils.toDate.
                            settlement.setCreateDate(TypeUtils.toDate(cursor.getLong(i)));
                        } else if ("name".equals(columnName)) {
                            settlement.setName(cursor.getString(i));
                        } else if ("enterprise".equals(columnName)) {
                            settlement.setEnterprise(cursor.getString(i));
                        } else if ("deadline".equals(columnName)) {
                            // deadline is stored as text and converted to the Settlement.Deadline
                            // enum by TypeUtils.toEnum.
                            settlement.setDeadline(TypeUtils.toEnum(
                                    cursor.getString(i), Settlement.Deadline.class));
                        } else if ("days".equals(columnName)) {
                            settlement.setDays(cursor.getInt(i));
                        } else if ("remark".equals(columnName)) {
                            settlement.setRemark(cursor.getString(i));
                        }
                    }
                }
            }
        } catch (RuntimeException e) {
            throw new DbException(e);
        } finally {
            closeCursor(cursor);
        }
        return settlement;
    }

    /**
     * 获取所有结算方式
     *
     * @return 结算方式表(永不为空)
     * @throws DbException 数据库操作异常
     */
    public List<Settlement> findList() throws DbException {
        List<Settlement> settlements;
        Cursor cursor = null;
        try {
            SQLiteDatabase db = getDb();
            final String sql = "select id, name, deadline, days, remark"
                    + " from bas_settlement where is_deleted = 0";
            cursor = NBSSQLiteInstrumentation.rawQuery(db, sql, null);
            if (cursor != null && cursor.getCount() > 0) {
                // The list is sized from getCount() so it can hold every row without growing.
                settlements = new ArrayList<Settlement>(cursor.getCount());
                while (cursor.moveToNext()) {
                    Settlement settlement = new Settlement();
                    // Each column is matched by name, so the select list above decides which
                    // fields are filled. Columns not named here are ignored.
                    for (int i = 0, count = cursor.getColumnCount(); i < count; i++) {
                        String name = cursor.getColumnName(i);
                        if ("id".equals(name)) {
                            settlement.setId(cursor.getString(i));
                        } else if ("name".equals(name)) {
                            settlement.setName(cursor.getString(i));
                        } else if ("deadline".equals(name)) {
                            settlement.setDeadline(TypeUtils.toEnum(
                                    cursor.getString(i), Settlement.Deadline.class));
                        } else if ("days".equals(name)) {
                            settlement.setDays(cursor.getInt(i));
                        } else if ("remark".equals(name)) {
                            settlement.setRemark(cursor.getString(i));
                        }
                    }
                    settlements.add(settlement);
                }
            } else {
                // With no rows, the immutable Collections.emptyList() is returned, so callers
                // cannot add to the result in that case.
                settlements = Collections.emptyList();
            }
        } catch (RuntimeException e) {
            throw new DbException(e);
        } finally {
            closeCursor(cursor);
        }
        return settlements;
    }
}
