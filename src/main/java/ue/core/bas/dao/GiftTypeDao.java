/*
 * Reads gift types from the local bas_gift_type table, skipping soft-deleted rows. find returns
 * one gift type by id, or null when none matches, and findList returns every type name in
 * ascending order. Both rethrow runtime failures as DbException and close their cursor in a
 * finally block.
 */
package ue.core.bas.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSSQLiteInstrumentation;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import ue.core.bas.entity.GiftType;
import ue.core.common.dao.BaseDao;
import ue.core.exception.DbException;

/**
 * 赠品类型Dao
 */
@NBSInstrumented
public final class GiftTypeDao extends BaseDao
{
    /**
     * 根据ID查找
     * 
     * @param giftTypeId
     *            ID
     * @return GiftType
     * @throws DbException
     */
    public GiftType find(String giftTypeId) throws DbException
    {
        // An empty id is rejected through checkNotEmpty before the database is opened.
        checkNotEmpty(giftTypeId, "ID is empty.");
        Cursor cursor = null;
        GiftType giftType = null;
        try
        {
            SQLiteDatabase db = getDb();
            String[] params = new String[] { giftTypeId };
            // The id is bound as a parameter, and limit 1 keeps at most one row.
            String sql = "select g.id, g.type, g.remark from bas_gift_type g where g.id = ? and g.is_deleted = 0 limit 1";
            cursor = !(db instanceof SQLiteDatabase) ? db.rawQuery(sql, params) : NBSSQLiteInstrumentation.rawQuery(db,
                    sql, params);
            // No matching row leaves giftType null, which is what the caller gets.
            if (cursor != null && cursor.getCount() > 0)
            {
                if (cursor.moveToNext())
                {
                    giftType = new GiftType();
                    int count = cursor.getColumnCount();
                    // Columns are matched by name, so reordering the select list does not change
                    // the mapping.
                    for (int i = 0; i < count; i++)
                    {
                        String name = cursor.getColumnName(i);
                        if ("id".equals(name))
                        {
                            giftType.setId(cursor.getString(i));
                        }
                        else
                            if ("type".equals(name))
                            {
                                giftType.setType(cursor.getString(i));
                            }
                            else
                                if ("remark".equals(name))
                                {
                                    giftType.setRemark(cursor.getString(i));
                                }
                    }
                }
            }
        }
        catch (RuntimeException e)
        {
            throw new DbException(e);
        }
        finally
        {
            closeCursor(cursor);
        }
        return giftType;
    }

    /**
     * 查找列表
     * 
     * @return 类型列表
     * @throws DbException
     */
    public List<String> findList() throws DbException
    {
        // Only the type column is read, so each list item is a type name and index 0 below always
        // refers to it.
        String sql = "select type from bas_gift_type where is_deleted = 0 order by type asc";
        // 执行查询
        Cursor cursor = null;;
        try
        {
            SQLiteDatabase db = getDb();
            cursor = !(db instanceof SQLiteDatabase) ? db.rawQuery(sql, null) : NBSSQLiteInstrumentation.rawQuery(db, sql,
                    null);
            List<String> keywords = null;
            if (cursor != null && cursor.getCount() > 0)
            {
                // The list is sized to the row count, since every row adds exactly one name.
                keywords = new ArrayList<String>(cursor.getCount());
                while (cursor.moveToNext())
                {
                    keywords.add(cursor.getString(0));
                }
            }
            else
            {
                // With no rows the result is the immutable empty list, not null.
                keywords = Collections.emptyList();
            }
            // Returning inside the try still runs the finally block, so the cursor is closed
            // before the caller sees the list.
            return keywords;
        }
        catch (RuntimeException e)
        {
            throw new DbException(e);
        }
        finally
        {
            closeCursor(cursor);
        }
    }
}
