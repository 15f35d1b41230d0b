/*
 * Reads and writes goods retail prices per price category against the local SQLite store and the
 * remote server. findPage joins every enabled, undeleted goods row to its price in one category,
 * applies the caller's filters plus the last chosen brands, and maps each row onto a GoodsPriceVo.
 * save and update do not write the price table directly: they build SyncRecord rows, send them
 * through CoreSynchronizer.sync and then apply the same SyncTable locally. update also adds a
 * history row holding the replaced prices, and reads the current row through a synchronizer that
 * is looked up once and cached.
 */
package ue.core.bas.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSSQLiteInstrumentation;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.http.HttpException;

import ue.core.bas.entity.Goods;
import ue.core.bas.entity.GoodsPrice;
import ue.core.bas.vo.GoodsPriceVo;
import ue.core.common.constant.CommonAttributes;
import ue.core.common.constant.Urls;
import ue.core.common.dao.BaseDao;
import ue.core.common.query.FieldFilter;
import ue.core.common.query.FieldOrder;
import ue.core.common.query.Pageable;
import ue.core.common.util.DateUtils;
import ue.core.common.util.PrincipalUtils;
import ue.core.common.util.SQLUtils;
import ue.core.common.util.TypeUtils;
import ue.core.common.util.UUIDUtils;
import ue.core.common.vo.SQLClause;
import ue.core.exception.DbException;
import ue.core.sync.CoreSynchronizer;
import ue.core.sync.TableFieldConfiguration;
import ue.core.sync.synchronizer.GoodsPriceSynchronizer;
import ue.core.sync.vo.AppSync;
import ue.core.sync.vo.SyncRecord;
import ue.core.sync.vo.SyncTable;

/**
 * 商品零售价格-数据访问对象
 */
@NBSInstrumented
public final class GoodsPriceDao extends BaseDao {

  /**
   * Created on first use by getGoodsPriceSynchronizer; read it only through that method so it is
   * not null.
   */
  private GoodsPriceSynchronizer goodsPriceSynchronizer;

  /**
   * 分页查找商品及其在指定价格类别下的价格
   * @param category 门店价格类别
   * @param filters 查询过滤器
   * @param sorts 排序对象
   * @param pageable 分页对象
   * @return 成功则返回商品价格视图对象列表，失败则抛出异常
   * @throws DbException
   */
  public List<GoodsPriceVo> findPage(String category, FieldFilter[] filters, FieldOrder[] sorts, Pageable pageable) throws DbException {
    // The filters are changed in place, so the caller's FieldFilter objects come back rewritten.
    if (filters != null && filters.length > 0) {
      int length = filters.length;
      for (int i = 0; i < length; i++) {
        FieldFilter filter = filters[i];
        // A category_name filter becomes a prefix match on category_code.
        if ("category_name".equals(filter.getField())) { //价格类别
          // For example a value of "A" becomes category_code like "A%", joined with and; continue
          // then skips the pinyin branch for this filter.
          String categoryName = (String) filter.getValue();
          filter.setField("category_code");
          filter.setOperator(FieldFilter.Operator.like);
          filter.setValue(categoryName + "%");
          filter.setIsAnd(true);
          continue;
        } else if ("pinyin_acronym".equals(filter.getField())) { //拼音首字母
          String acronym = (String) filter.getValue();
          // Pinyin acronyms are searched in upper case, so "zs" is matched as "ZS".
          acronym = acronym.toUpperCase();
          filter.setValue(acronym);
        }
      }
    }

    // A comma-separated last-brand setting such as "X,Y" adds a brand_name in-filter on the goods
    // alias g; ArrayUtils.add also handles a null filters array by creating a one-element array.
    String lastBrand = PrincipalUtils.getLastBrand(context);
    if (StringUtils.isNotBlank(lastBrand)) {
      String[] brandNames = lastBrand.split(",");
      if (brandNames != null && brandNames.length > 0) { //如果有最后选择的品牌
        filters = ArrayUtils.add(filters, FieldFilter.in("brand_name", brandNames, "g"));
      }
    }
    // A requested page number of 99 drops the paging object, so the clause builder receives null
    // instead of a page.
    pageable = (pageable != null && pageable.getPage() == 99) ? null : pageable; //分页

    // The category is bound inside the left join, not in the where clause, so goods with no price
    // in this category still appear, with null price columns.
    String sql = "select p.id, g.id goods_id, p.category_name, p.price, p.mid_price, g.mid_qty, p.lu_price, g.lu_qty, g.code, g.name, g.category_name goods_category_name, g.brand_name, g.spec, g.sale_mode, g.enable_multi_unit, g.property1, g.property2, g.property3, g.header_image_url from bas_goods g left join bas_goods_price p on g.id = p.goods and p.category_name = ? and p.is_deleted = 0 where g.is_deleted = 0 and g.status = '" + Goods.Status.enabled + "' ";
    SQLClause clause = SQLUtils.toWhereAndOrderAndLimitClause(SQLUtils.Connector.and, filters, sorts, pageable); // SQL条件子句和分页子句
    sql += clause;
    // category must stay first in args because its placeholder in the join comes before every
    // placeholder of the appended clause.
    String[] args = { category };
    if (ArrayUtils.isNotEmpty(clause.getParameters())) {
      args = ArrayUtils.addAll(args, clause.getParameters());
    }

    List<GoodsPriceVo> goodsPrices;
    Cursor cursor = null;
    try {
      SQLiteDatabase db = getDb();
      cursor = NBSSQLiteInstrumentation.rawQuery(db, sql, args);
      if (cursor != null && cursor.getCount() > 0) {
        goodsPrices = new ArrayList<>(cursor.getCount());
        while (cursor.moveToNext()) {
          GoodsPriceVo goodsPriceVo = new GoodsPriceVo();
          int columnCount = cursor.getColumnCount(); // 获取游标的列数
          for (int i = 0; i < columnCount; i++) {
            String columnName = cursor.getColumnName(i); // 获取列名
            if ("id".equals(columnName)) {
              goodsPriceVo.setId(cursor.getString(i));
            } else if ("goods_id".equals(columnName)) {
              goodsPriceVo.setGoods(cursor.getString(i));
            } else if ("category_name".equals(columnName)) {
              goodsPriceVo.setCategoryName(cursor.getString(i));
            } else if ("price".equals(columnName)) {
              // Null price columns from goods without a price stay null instead of becoming the
              // 0.0 that getDouble returns for null.
              if (cursor.getString(i) == null) {
                goodsPriceVo.setPrice(null);
              } else {
                goodsPriceVo.setPrice(TypeUtils.toBigDecimal(cursor.getDouble(i)));
              }
            } else if ("mid_price".equals(columnName)) {
              if (cursor.getString(i) == null) {
                goodsPriceVo.setMidPrice(null);
              } else {
                goodsPriceVo.setMidPrice(TypeUtils.toBigDecimal(cursor.getDouble(i)));
              }
            } else if ("mid_qty".equals(columnName)) {
              // A null quantity is skipped, leaving the field of the new GoodsPriceVo unset.
              if (!cursor.isNull(i)) {
                goodsPriceVo.setMidQty(TypeUtils.toBigDecimal(cursor.getDouble(i)));
              }
            } else if ("lu_price".equals(columnName)) {
              if (cursor.getString(i) == null) {
                goodsPriceVo.setLuPrice(null);
              } else {
                goodsPriceVo.setLuPrice(TypeUtils.toBigDecimal(cursor.getDouble(i)));
              }
            } else if ("lu_qty".equals(columnName)) {
              if (!cursor.isNull(i)) {
                goodsPriceVo.setLuQty(TypeUtils.toBigDecimal(cursor.getDouble(i)));
              }
            } else if ("code".equals(columnName)) {
              goodsPriceVo.setCode(cursor.getString(i));
            } else if ("name".equals(columnName)) {
              goodsPriceVo.setName(cursor.getString(i));
            } else if ("goods_category_name".equals(columnName)) {
              goodsPriceVo.setGoodsCategoryName(cursor.getString(i));
            } else if ("brand_name".equals(columnName)) {
              goodsPriceVo.setBrandName(cursor.getString(i));
            } else if ("spec".equals(columnName)) {
              goodsPriceVo.setSpec(cursor.getString(i));
            } else if ("sale_mode".equals(columnName)) {
              goodsPriceVo.setSaleMode(TypeUtils.toEnum(cursor.getString(i), Goods.SaleMode.class));
            } else if ("enable_multi_unit".equals(columnName)) {
              goodsPriceVo.setEnableMultiUnit(TypeUtils.toBoolean(cursor.getInt(i)));
            } else if ("property1".equals(columnName)) {
              goodsPriceVo.setProperty1(cursor.getString(i));
            } else if ("property2".equals(columnName)) {
              goodsPriceVo.setProperty2(cursor.getString(i));
            } else if ("property3".equals(columnName)) {
              goodsPriceVo.setProperty3(cursor.getString(i));
            } else if ("header_image_url".equals(columnName)) {
              if (!cursor.isNull(i)) {
                // Stored image paths get the Urls.SCHEME_AUTHORITY prefix; a null path stays unset
                // rather than becoming the bare prefix.
                goodsPriceVo.setHeaderImageUrl(Urls.SCHEME_AUTHORITY + cursor.getString(i));
              }
            }
          }

          goodsPrices.add(goodsPriceVo);
        }
      } else { // 查询返回空结果集合
        // An empty result returns the immutable empty list, so callers must not add to it.
        goodsPrices = Collections.emptyList();
      }
    } catch (RuntimeException e) {
      // Only runtime failures are wrapped; the finally block still closes the cursor.
      throw new DbException(e);
    } finally {
      closeCursor(cursor);
    }
    return goodsPrices;
  }

  /**
   * 查找所有商品价格类别名称列表
   * @return 成功则返回名称列表，失败则抛出异常
   * @throws DbException
   */
  public List<String> findGoodsPriceCategoryList() throws DbException {
    List<String> categorys;
    Cursor cursor = null;
    try {
      // Names come back in creation order, and only the first column is read from each row.
      String sql = "select name from bas_goods_price_category where is_deleted = 0 order by create_date  ";
      SQLiteDatabase db = getDb();
      cursor = NBSSQLiteInstrumentation.rawQuery(db, sql, null);
      if (cursor != null && cursor.getCount() > 0) {
        categorys = new ArrayList<>(cursor.getCount());
        while (cursor.moveToNext()) {
          String categoryName = cursor.getString(0);
          categorys.add(categoryName);
        }
      } else { // 查询返回空结果集合
        categorys = Collections.emptyList();
      }
    } catch (RuntimeException e) {
      throw new DbException(e);
    } finally {
      closeCursor(cursor);
    }
    return categorys;
  }

  /**
   * 添加商品零售价格
   * @param goodsPrice 商品零售价格
   * @throws DbException
   * @throws HttpException
   */
  public void save(GoodsPrice goodsPrice) throws DbException, HttpException {
    checkNotNull(goodsPrice, "Goods price is empty.");
    // A price object with no base price is ignored silently: nothing is stored locally or sent.
    if (goodsPrice.getPrice() == null) {
      return;
    }

    Date now = DateUtils.now(); // 系统当前时间
    String id = UUIDUtils.generate(); //商品零售价格记录ID
    goodsPrice.setId(id);
    goodsPrice.setIsDeleted(false);
    // One timestamp fills both create and edit dates, so a new row starts with equal values.
    goodsPrice.setCreateDateAndEditDate(now);
    goodsPrice.setCreatorAndEditor(PrincipalUtils.getName(context));
    goodsPrice.setEnterprise(PrincipalUtils.getEnterpriseId(context));

    String tn = "bas_goods_price";
    String[] fields = TableFieldConfiguration.getFields(tn);
    // The record is sized from the configured field list of bas_goods_price; only the keys put
    // below are filled.
    SyncRecord record = new SyncRecord(fields.length); // 商品零售价格同步记录
    record.put("id", id);
    record.put("is_deleted", TypeUtils.toInteger(goodsPrice.getIsDeleted()));
    record.put("create_date", TypeUtils.toLong(now));
    record.put("edit_date", TypeUtils.toLong(now));
    record.put("creator", goodsPrice.getCreator());
    // editor takes the creator's name because a new row has only one author so far.
    record.put("editor", goodsPrice.getCreator());
    record.put("version", CommonAttributes.INITIAL_VERSION);
    record.put("is_pushed", CommonAttributes.TRUE);
    record.put("enterprise", goodsPrice.getEnterprise());
    record.put("goods", goodsPrice.getGoods());
    record.put("category_name", goodsPrice.getCategoryName());
    record.put("price", TypeUtils.toDouble(goodsPrice.getPrice()));
    record.put("mid_price", TypeUtils.toDouble(goodsPrice.getMidPrice()));
    record.put("lu_price", TypeUtils.toDouble(goodsPrice.getLuPrice()));

    SyncTable st = new SyncTable(1);
    st.put(tn, Arrays.asList(record));

    AppSync appSync = new AppSync(st, null); // 应用程序数据同步对象
    // The remote sync runs first; if it throws, updateLocalDbBySyncTable is never reached and the
    // local table is left unchanged.
    CoreSynchronizer.sync(context, appSync, null); // 同步到远程服务器
    CoreSynchronizer.updateLocalDbBySyncTable(context, st);
  }

  /**
   * 修改商品零售价格
   * @param goodsPrice 商品零售价格
   * @throws DbException
   * @throws HttpException
   */
  public void update(GoodsPrice goodsPrice) throws DbException, HttpException {
    checkNotNull(goodsPrice, "Goods price is empty.");
    String goodsPriceId = goodsPrice.getId(); //商品零售价格记录ID
    checkNotEmpty(goodsPriceId, "Goods price ID is empty.");

    Date now = DateUtils.now(); // 系统当前时间
    goodsPrice.setEditDate(now);
    goodsPrice.setEditor(PrincipalUtils.getName(context));

    // The current row is read through the synchronizer, so the stored enterprise, goods and
    // category are available for the history row.
    SyncRecord record = getGoodsPriceSynchronizer().find(goodsPriceId); // 商品零售价格同步记录
    if (record == null) {
      throwDbException("The updating goods price does not exist.");
    }

    // cover replaces a value and returns the one it replaced, so previous_edit_date receives the
    // old edit_date.
    record.put("previous_edit_date", (Long) record.cover("edit_date", TypeUtils.toLong(now)));
    record.cover("editor", goodsPrice.getEditor());
    record.cover("is_pushed", CommonAttributes.TRUE);
    // 写入新价格，并取得修改前的价格
    Double price = (Double) record.cover("price", TypeUtils.toDouble(goodsPrice.getPrice(), null));
    Double midPrice = (Double) record.cover("mid_price", TypeUtils.toDouble(goodsPrice.getMidPrice(), null));
    Double luPrice = (Double) record.cover("lu_price", TypeUtils.toDouble(goodsPrice.getLuPrice(), null));

    // The history row stores the replaced prices: changing a price from 10 to 12 leaves 12 in
    // bas_goods_price and 10 in the new bas_goods_history_price row.
    String tn = "bas_goods_history_price";
    String[] fields = TableFieldConfiguration.getFields(tn);
    SyncRecord hr = new SyncRecord(fields.length);
    hr.put("id", UUIDUtils.generate());
    hr.put("is_deleted", CommonAttributes.FALSE);
    hr.put("create_date", TypeUtils.toLong(now));
    hr.put("edit_date", TypeUtils.toLong(now));
    hr.put("creator", goodsPrice.getEditor());
    hr.put("editor", goodsPrice.getEditor());
    hr.put("version", CommonAttributes.INITIAL_VERSION);
    hr.put("is_pushed", CommonAttributes.TRUE);
    // Enterprise, goods and category come from the stored row, not from the argument, so the
    // history entry matches the row being changed.
    hr.put("enterprise", record.get("enterprise"));
    hr.put("goods", record.get("goods"));
    hr.put("price", price);
    hr.put("mid_price", midPrice);
    hr.put("lu_price", luPrice);
    hr.put("category_name", record.get("category_name"));

    // Both tables go into one SyncTable, so the price change and its history row share one sync
    // call and one local update.
    SyncTable syncTable = new SyncTable(2);
    syncTable.put("bas_goods_price", Arrays.asList(record)); // 添加商品零售价格修改同步记录
    syncTable.put(tn, Arrays.asList(hr)); // 商品零售价格历史同步记录
    AppSync appSync = new AppSync(syncTable, null); // 应用程序数据同步对象
    CoreSynchronizer.sync(context, appSync, null); // 同步到远程服务器
    CoreSynchronizer.updateLocalDbBySyncTable(context, syncTable);
  }

  /**
   * Looks up the bas_goods_price synchronizer on the first call for this DAO instance and caches
   * it in the field.
   */
  private GoodsPriceSynchronizer getGoodsPriceSynchronizer() {
    if (goodsPriceSynchronizer == null) {
      goodsPriceSynchronizer = (GoodsPriceSynchronizer) CoreSynchronizer.getSynchronizer(context, "bas_goods_price");
    }
    return goodsPriceSynchronizer;
  }
}
