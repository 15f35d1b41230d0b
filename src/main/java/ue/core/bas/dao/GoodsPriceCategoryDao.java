/*
 * Loads one price category row that is not marked deleted from the local SQLite table by its ID
 * and maps it onto a GoodsPriceCategory, wrapping runtime failures in DbException.
 */
package ue.core.bas.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSSQLiteInstrumentation;

import ue.core.bas.entity.GoodsPriceCategory;
import ue.core.common.dao.BaseDao;
import ue.core.common.util.TypeUtils;
import ue.core.exception.DbException;

/**
 * 商品价格类别-数据访问对象
 */
@NBSInstrumented
public final class GoodsPriceCategoryDao extends BaseDao {

  /**
   * 按ID查找商品价格类别记录
   * @param id 商品价格类别ID
   * @return 成功时返回商品价格类别记录，否则返回null
   * @throws DbException
   */
  public GoodsPriceCategory find(String id) throws DbException {
    // An empty ID goes to checkNotEmpty with its message before any query is built or run.
    checkNotEmpty(id, "ID is empty.");
    GoodsPriceCategory goodsPriceCategory = null;
    Cursor cursor = null;
    try {
      SQLiteDatabase db = getDb();
      String sql = "select g.id, g.create_date, g.`name`, g.remark from bas_goods_price_category g where g.id = ? and g.is_deleted = 0 limit 1";
      String[] args = { id };
      cursor = NBSSQLiteInstrumentation.rawQuery(db, sql, args);
      // The is_deleted filter means a deleted or unknown ID yields null here rather than an empty
      // entity.
      if (cursor != null && cursor.getCount() > 0) {
        goodsPriceCategory = new GoodsPriceCategory(); // 创建商品价格类别记录
        if (cursor.moveToNext()) {
          int columnCount = cursor.getColumnCount(); // 获取游标的列数
          // Columns are matched by name rather than position, so the select list can be reordered
          // without touching this loop.
          for (int i = 0; i < columnCount; i++) {
            String columnName = cursor.getColumnName(i); // 获取列名
            if ("id".equals(columnName)) {
              goodsPriceCategory.setId(cursor.getString(i));
            } else if ("create_date".equals(columnName)) {
              // create_date is stored as a long and turned back into a Date.
              goodsPriceCategory.setCreateDate(TypeUtils.toDate(cursor.getLong(i)));
            } else if ("name".equals(columnName)) {
              goodsPriceCategory.setName(cursor.getString(i));
            } else if ("remark".equals(columnName)) {
              goodsPriceCategory.setRemark(cursor.getString(i));
            }
          }

        }
      }
    } catch (RuntimeException e) {
      throw new DbException(e);
    } finally {
      // The cursor is closed on every path, including when the DbException above is thrown.
      closeCursor(cursor);
    }
    return goodsPriceCategory;
  }
}
