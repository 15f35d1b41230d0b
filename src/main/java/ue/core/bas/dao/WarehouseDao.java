/*
 * Reads warehouse data from the local SQLite database. find maps one live warehouse by id, and
 * findList returns warehouse names, optionally filtered by the delivery flag. Both methods use
 * NBSSQLiteInstrumentation.rawQuery, rethrow RuntimeException as DbException, and close the cursor
 * in finally.
 */
package ue.core.bas.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSSQLiteInstrumentation;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import ue.core.bas.entity.Warehouse;
import ue.core.common.dao.BaseDao;
import ue.core.common.util.TypeUtils;
import ue.core.exception.DbException;

/**
 * 仓库 DAO
 */
@NBSInstrumented
public final class WarehouseDao extends BaseDao {

    /**
     * 通过主键查询仓库,适合于查询详细。
     */
    public Warehouse find(String id) throws DbException {
        // The id is checked before any database access.
        checkNotEmpty(id, "ID is empty.");
        // Stays null when no live warehouse has this id.
        Warehouse warehouse = null;
        Cursor cursor = null;
        String sql = "select w.id, w.create_date, w.`name`, w.is_delivery, w.remark "
            + "from bas_warehouse w where w.id = ? and w.is_deleted = 0 limit 1";
        String[] params = {id};
        try {
            SQLiteDatabase db = this.getDb();
            cursor = !(db instanceof SQLiteDatabase) ? db.rawQuery(sql, params)
                : NBSSQLiteInstrumentation.rawQuery(db, sql, params);
            // The Warehouse is created once the cursor reports rows and is then filled from the
            // first row only.
            if (cursor != null && cursor.getCount() > 0) {
                warehouse = new Warehouse();
                if (cursor.moveToNext()) {
                    int count = cursor.getColumnCount();
                    for (int i = 0; i < count; i++) {
                        String column = cursor.getColumnName(i);
                        if ("id".equals(column))
                            warehouse.setId(cursor.getString(i));
                        else if ("create_date".equals(column))
                            warehouse.setCreateDate(TypeUtils.toDate(cursor.getLong(i)));
                        else if ("name".equals(column))
                            warehouse.setName(cursor.getString(i));
                        else if ("is_delivery".equals(column))
                            warehouse.setIsDelivery(TypeUtils.toBoolean(cursor.getInt(i)));
                        else if ("remark".equals(column))
                            warehouse.setRemark(cursor.getString(i));
                    }
                }
            }
        } catch (RuntimeException e) {
            // Errors raised by the query or by the date and boolean conversions surface as
            // DbException.
            throw new DbException(e);
        } finally {
            closeCursor(cursor);
        }

        // Returns the mapped warehouse, or null when nothing matched.
        return warehouse;
    }

    /**
     * 查询名称列表
     */
    public List<String> findList(Boolean isDelivery) throws DbException {

        String sql = "select name from bas_warehouse where is_deleted = 0";

        // A null isDelivery returns every live warehouse. Otherwise the flag, converted by
        // TypeUtils.toInteger, is concatenated into the SQL rather than bound.
        if(isDelivery!=null){
            sql += " and is_delivery = " + TypeUtils.toInteger(isDelivery);
        }

        // Sorts by is_delivery descending and then by name ascending, so the higher flag value is
        // listed first.
        sql += " order by is_delivery desc, name asc";

        Cursor cursor = null;
        try {
            SQLiteDatabase db = this.getDb();
            // No placeholders are used, so null is passed as the bind arguments.
            cursor = !(db instanceof SQLiteDatabase) ? db.rawQuery(sql, null)
                : NBSSQLiteInstrumentation.rawQuery(db, sql, null);
            if (cursor != null && cursor.getCount() > 0) {
                List<String> list = new ArrayList<String>(cursor.getCount());
                while (cursor.moveToNext()) {
                    // name is the only selected column, hence index 0.
                    list.add(cursor.getString(0));
                }
                // Names appear in the sort order set above; an empty result returns an immutable
                // empty list.
                return list;
            } else
                return Collections.emptyList();
        } catch (RuntimeException e) {
            throw new DbException(e);
        } finally {
            closeCursor(cursor);
        }
    }
}
