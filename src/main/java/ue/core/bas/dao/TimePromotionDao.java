/*
 * Reads time-promotion headers and their goods and customer detail rows from the local SQLite
 * database and maps each cursor row into entity or VO objects. Each query method builds its SQL,
 * runs it through NBSSQLiteInstrumentation.rawQuery, and copies columns into the result by column
 * name. Any RuntimeException is rethrown as DbException, and the cursor is closed in a finally
 * block. Goods details are narrowed by the login's last-used brands, and customer details by
 * whether the login holds the mgmtApp authorization. getFieldFilterParameters returns the fixed
 * filter choices for the time_promotion_type field.
 */
package ue.core.bas.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSSQLiteInstrumentation;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.BooleanUtils;
import org.apache.commons.lang3.StringUtils;

import ue.core.bas.entity.Goods;
import ue.core.bas.entity.TimePromotion;
import ue.core.bas.vo.LoginAuthorization;
import ue.core.bas.vo.TimePromotionCustomerDtlVo;
import ue.core.bas.vo.TimePromotionGoodsDtlVo;
import ue.core.common.constant.Urls;
import ue.core.common.dao.BaseDao;
import ue.core.common.query.FieldFilter;
import ue.core.common.query.FieldFilterParameter;
import ue.core.common.query.FieldOrder;
import ue.core.common.query.Pageable;
import ue.core.common.util.PrincipalUtils;
import ue.core.common.util.SQLUtils;
import ue.core.common.util.TypeUtils;
import ue.core.common.vo.SQLClause;
import ue.core.exception.DbException;

/**
 * 特价管理 DAO
 */
@NBSInstrumented
public final class TimePromotionDao extends BaseDao {

    /**
     * Names of the filter fields that getFieldFilterParameters answers; it holds a single entry,
     * and that entry matches the switch case there.
     */
    public static final List<String> fieldFilterParameterNames = Arrays.asList("time_promotion_type");
    /**
     * Two preset choices for time_promotion_type, keyed "customer" and "customerCategory", each
     * carrying an equality filter on the type column; getFieldFilterParameters returns this same
     * list instance.
     */
    private static final List<FieldFilterParameter> timePromotionTypeFilterParameters =
        Arrays.asList(new FieldFilterParameter("time_promotion_type", "customer", null
                , FieldFilter.eq("type", TimePromotion.Type.customer)),
            new FieldFilterParameter("time_promotion_type", "customerCategory", null
                , FieldFilter.eq("type", TimePromotion.Type.customerCategory)));

    /**
     * 通过主键查询,适合于查询详细。
     */
    public TimePromotion find(String id) throws DbException {
        // The id is checked before any database access.
        checkNotEmpty(id, "ID is empty.");
        // Stays null when no live row matches, so an unknown or soft-deleted id yields null rather
        // than an exception.
        TimePromotion timePromotion = null;

        // Rows with is_deleted other than 0 are excluded, and limit 1 caps the result at one row.
        String sql = "select t.id, t.name, t.begin_date, t.end_date, t.type, t.enable, t.remark " +
            "from bas_time_promotion t where t.id = ? and t.is_deleted = 0 limit 1";
        String[] params = {id};

        Cursor cursor = null;
        try {
            SQLiteDatabase db = this.getDb();
            // Because db is declared as SQLiteDatabase, the instrumented branch is taken for any
            // non-null db; with a null db the plain call throws NullPointerException, which the
            // catch below wraps.
            cursor = !(db instanceof SQLiteDatabase) ? db.rawQuery(sql, params)
                : NBSSQLiteInstrumentation.rawQuery(db, sql, params);
            // Only the first row is mapped; an empty cursor leaves timePromotion null.
            if (cursor != null && cursor.getCount() > 0 && cursor.moveToNext()) {
                timePromotion = new TimePromotion();
                int count = cursor.getColumnCount();
                // Columns are matched by name, so reordering the select list is harmless but
                // renaming a column needs the matching branch changed; dates are read as longs and
                // enable as an int flag.
                for (int i = 0; i < count; i++) {
                    String column = cursor.getColumnName(i);
                    if ("id".equals(column))
                        timePromotion.setId(cursor.getString(i));
                    else if ("name".equals(column))
                        timePromotion.setName(cursor.getString(i));
                    else if ("begin_date".equals(column))
                        timePromotion.setBeginDate(TypeUtils.toDate(cursor.getLong(i)));
                    else if ("end_date".equals(column))
                        timePromotion.setEndDate(TypeUtils.toDate(cursor.getLong(i)));
                    else if ("type".equals(column))
                        timePromotion.setType(TypeUtils.toEnum(cursor.getString(i), TimePromotion.Type.class));
                    else if ("enable".equals(column))
                        timePromotion.setEnable(TypeUtils.toBoolean(cursor.getInt(i)));
                    else if ("remark".equals(column))
                        timePromotion.setRemark(cursor.getString(i));
                }
            }
        } catch (RuntimeException ex) {
            // Failures from SQLite or the TypeUtils conversions reach callers as the checked
            // DbException.
            throw new DbException(ex);
        } finally {
            // Runs whether mapping succeeded or threw, so the cursor is released on every path.
            closeCursor(cursor);
        }

        return timePromotion;
    }

    /**
     * 翻页查询，返回结果不包括明细和持有等信息，适合于翻页普通查询。
     */
    public List<TimePromotion> findPage(FieldFilter[] equalFilters, FieldOrder[] orders, Pageable pageable)
        throws DbException {
        // Builds the where, order and limit tail together with its bind parameters; Connector.and
        // makes all equalFilters required. The text is appended after the is_deleted condition,
        // and its parameters become the bind arguments.
        SQLClause clause = SQLUtils.toWhereAndOrderAndLimitClause(SQLUtils.Connector.and, equalFilters, orders, pageable);
        // remark is not selected here, so list rows leave remark unset; only find fills it.
        String sql = "select t.id, t.name, t.begin_date, t.end_date, t.type, t.enable " +
            "from bas_time_promotion t where t.is_deleted = 0" + clause;
        Cursor cursor = null;
        try {
            SQLiteDatabase db = this.getDb();
            // These parameters must line up, in order, with the placeholders inside the clause
            // text.
            String[] params = clause.getParameters();
            cursor = !(db instanceof SQLiteDatabase) ? db.rawQuery(sql, params)
                : NBSSQLiteInstrumentation.rawQuery(db, sql, params);
            // A cursor with no rows returns Collections.emptyList(), which is immutable, so
            // callers must not add to the result.
            if (cursor != null && cursor.getCount() > 0) {
                // Presized to the row count, since every row becomes one list element.
                List<TimePromotion> list = new ArrayList<>(cursor.getCount());
                while (cursor.moveToNext()) {
                    TimePromotion timePromotion = new TimePromotion();
                    int count = cursor.getColumnCount();
                    for (int i = 0; i < count; i++) {
                        String column = cursor.getColumnName(i);
                        if ("id".equals(column))
                            timePromotion.setId(cursor.getString(i));
                        else if ("name".equals(column))
                            timePromotion.setName(cursor.getString(i));
                        else if ("begin_date".equals(column))
                            timePromotion.setBeginDate(TypeUtils.toDate(cursor.getLong(i)));
                        else if ("end_date".equals(column))
                            timePromotion.setEndDate(TypeUtils.toDate(cursor.getLong(i)));
                        else if ("type".equals(column))
                            timePromotion.setType(TypeUtils.toEnum(cursor.getString(i), TimePromotion.Type.class));
                        else if ("enable".equals(column))
                            timePromotion.setEnable(TypeUtils.toBoolean(cursor.getInt(i)));
                    }
                    // One TimePromotion is added per row, in the order set by the clause's orders.
                    list.add(timePromotion);
                }
                return list;
            } else
                return Collections.emptyList();
        } catch (RuntimeException ex) {
            throw new DbException(ex);
        } finally {
            closeCursor(cursor);
        }
    }

    /**
     * 根据特价ID查询详细的特价商品明细
     */
    public List<TimePromotionGoodsDtlVo> findTimeGoodsDtlList(String id) throws DbException {
        // The promotion id is checked before the brand filter and the query are built.
        checkNotEmpty(id, "ID is empty.");

        // 品牌
        FieldFilter[] filters = new FieldFilter[0];

        // Brands come from the current principal as a comma-separated string; for example "A,B"
        // adds an in-filter on brand_name with values A and B. A blank value adds no filter, so
        // goods of every brand are returned.
        final String lastBrand = PrincipalUtils.getLastBrand(context);
        if (StringUtils.isNotBlank(lastBrand)) {
            String[] brands = lastBrand.split(",");
            if (brands != null && brands.length > 0) {
                // The "g" argument corresponds to the alias that bas_goods gets in the join below.
                filters = ArrayUtils.add(filters, FieldFilter.in("brand_name", brands, "g"));
            }
        }

        SQLUtils.Connector connector = SQLUtils.Connector.and;
        // No ordering or paging is requested, so only the brand filter (if any) contributes to the
        // clause.
        SQLClause clause = SQLUtils.toWhereAndOrderAndLimitClause(connector, filters, null, null);

        // The inner join drops detail rows whose goods row is missing or soft-deleted.
        String sql = "select t.id, t.goods, t.price, t.mid_price, t.lu_price, t.remark"
            + ", g.code goods_code, g.name goods_name, g.category_name, g.brand_name, g.spec"
            + ", g.enable_multi_unit, g.sale_mode"
            + ", g.property1, g.property2, g.property3"
            + ", g.header_image_url"
            + " from bas_time_promotion_goods_dtl t"
            + " join bas_goods g on t.goods = g.id and g.is_deleted = 0"
            + " where t.is_deleted = 0 and t.time_promotion = ?" + clause;

        // The promotion id is bound first because t.time_promotion = ? comes before the appended
        // clause. For id "P1" with brands A,B, the arguments become {"P1","A","B"}.
        String[] params = {id};
        if (ArrayUtils.isNotEmpty(clause.getParameters())) {
            params = ArrayUtils.addAll(params, clause.getParameters());
        }

        Cursor cursor = null;
        try {
            SQLiteDatabase db = this.getDb();
            cursor = !(db instanceof SQLiteDatabase) ? db.rawQuery(sql, params)
                : NBSSQLiteInstrumentation.rawQuery(db, sql, params);
            if (cursor != null && cursor.getCount() > 0) {
                List<TimePromotionGoodsDtlVo> list = new ArrayList<TimePromotionGoodsDtlVo>(cursor.getCount());
                while (cursor.moveToNext()) {
                    TimePromotionGoodsDtlVo timePromotionGoodsDtlVo = new TimePromotionGoodsDtlVo();
                    int count = cursor.getColumnCount();
                    for (int i = 0; i < count; i++) {
                        String column = cursor.getColumnName(i);
                        // Columns are mapped by alias. The stored header_image_url is prefixed
                        // with Urls.SCHEME_AUTHORITY, and a NULL image column leaves the URL
                        // unset.
                        if ("id".equals(column))
                            timePromotionGoodsDtlVo.setId(cursor.getString(i));
                        else if ("goods".equals(column))
                            timePromotionGoodsDtlVo.setGoods(cursor.getString(i));
                        else if ("price".equals(column))
                            timePromotionGoodsDtlVo.setPrice(TypeUtils.toBigDecimal(cursor.getDouble(i)));
                        else if ("mid_price".equals(column)){
                            // A NULL mid_price is tested through getString, because getDouble
                            // would return a number for it; this keeps a missing mid price as null
                            // instead of zero.
                            if(cursor.getString(i)==null){
                                timePromotionGoodsDtlVo.setMidPrice(null);
                            }else{
                                timePromotionGoodsDtlVo.setMidPrice(TypeUtils.toBigDecimal(cursor.getDouble(i)));
                            }
                        }else if ("lu_price".equals(column))
                            timePromotionGoodsDtlVo.setLuPrice(TypeUtils.toBigDecimal(cursor.getDouble(i)));
                        else if ("remark".equals(column))
                            timePromotionGoodsDtlVo.setRemark(cursor.getString(i));
                        else if ("goods_code".equals(column))
                            timePromotionGoodsDtlVo.setGoodsCode(cursor.getString(i));
                        else if ("goods_name".equals(column))
                            timePromotionGoodsDtlVo.setGoodsName(cursor.getString(i));
                        else if ("category_name".equals(column))
                            timePromotionGoodsDtlVo.setCategoryName(cursor.getString(i));
                        else if ("brand_name".equals(column))
                            timePromotionGoodsDtlVo.setBrandName(cursor.getString(i));
                        else if ("spec".equals(column))
                            timePromotionGoodsDtlVo.setSpec(cursor.getString(i));
                        else if ("enable_multi_unit".equals(column))
                            timePromotionGoodsDtlVo.setEnableMultiUnit(TypeUtils.toBoolean(cursor.getInt(i)));
                        else if ("sale_mode".equals(column))
                            timePromotionGoodsDtlVo
                                .setSaleMode(TypeUtils.toEnum(cursor.getString(i), Goods.SaleMode.class));
                        else if ("property1".equals(column))
                            timePromotionGoodsDtlVo.setProperty1(cursor.getString(i));
                        else if ("property2".equals(column))
                            timePromotionGoodsDtlVo.setProperty2(cursor.getString(i));
                        else if ("property3".equals(column))
                            timePromotionGoodsDtlVo.setProperty3(cursor.getString(i));
                        else if ("header_image_url".equals(column) && !cursor.isNull(i))
                            timePromotionGoodsDtlVo.setHeaderImageUrl(Urls.SCHEME_AUTHORITY
                                + cursor.getString(i));
                    }
                    // One VO is added per joined detail row.
                    list.add(timePromotionGoodsDtlVo);
                }
                // The list holds only rows that survived the goods join and the brand filter.
                return list;
            } else
                return Collections.emptyList();
        } catch (RuntimeException e) {
            throw new DbException(e);
        } finally {
            closeCursor(cursor);
        }
    }

    /**
     * 根据特价ID查询特价客户明细
     *
     * @param id 特价ID
     * @param type 类型（客户或客户分类）
     */
    public List<TimePromotionCustomerDtlVo> findTimeCustomerDtlList(String id, TimePromotion.Type type)
        throws DbException {
        // The id is checked before the permission lookup and the SQL assembly.
        checkNotEmpty(id, "ID is empty.");

        // 如果当前登录帐号不是管理应用帐号（移动管理后台登陆账号）只能查看自己名下的客户
        // 即 如果当前登录帐号是移动销售应用帐号 则只能查看自己名下的客户
        final boolean mgmtApp = BooleanUtils.isTrue(PrincipalUtils.isLoginAuthorizationIn(context,
            LoginAuthorization.mgmtApp));
        // True only for Type.customer; customerCategory or a null type builds the query without
        // the customer join or the name column.
        final boolean _type = TimePromotion.Type.customer.equals(type);

        // customer and customer_category are both selected for either type, and the mapping below
        // fills whichever values the row holds.
        String sql = "select t.id, t.customer, t.customer_category, t.remark";
        if (_type)
            sql += ", c.name customer_name";

        sql += " from bas_time_promotion_customer_dtl t ";

        // The left join keeps detail rows without a live customer when no salesman condition is
        // added later.
        if (_type)
            sql += "left join bas_customer c on t.customer = c.id and c.is_deleted = 0 ";

        // Only live detail rows of the given promotion are selected.
        sql += "where t.is_deleted = 0 and t.time_promotion = ?";

        String[] params = null;
        // A salesman restriction applies only to customer-type details viewed from a non-mgmtApp
        // login; it binds the principal's id. For example, a sales login "U1" yields params {id,
        // "U1"}. Because c.salesman sits in the where clause, rows with no matching customer are
        // dropped in that case.
        if (_type && !mgmtApp) {
            sql += " and c.salesman = ?";
            params = new String[]{id, PrincipalUtils.getId(context)};
        } else {
            // Customer-category details, or any view from a mgmtApp login, are not narrowed by
            // salesman.
            params = new String[]{id};
        }

        Cursor cursor = null;
        try {
            SQLiteDatabase db = this.getDb();
            cursor = !(db instanceof SQLiteDatabase) ? db.rawQuery(sql, params)
                : NBSSQLiteInstrumentation.rawQuery(db, sql, params);
            // An empty cursor returns an immutable empty list.
            if (cursor != null && cursor.getCount() > 0) {
                List<TimePromotionCustomerDtlVo> list = new ArrayList<TimePromotionCustomerDtlVo>(cursor.getCount());
                while (cursor.moveToNext()) {
                    TimePromotionCustomerDtlVo timePromotionCustomerDtlVo = new TimePromotionCustomerDtlVo();
                    int count = cursor.getColumnCount();
                    for (int i = 0; i < count; i++) {
                        String column = cursor.getColumnName(i);
                        if ("id".equals(column))
                            timePromotionCustomerDtlVo.setId(cursor.getString(i));
                        else if ("customer".equals(column))
                            timePromotionCustomerDtlVo.setCustomer(cursor.getString(i));
                        else if ("customer_category".equals(column))
                            timePromotionCustomerDtlVo.setCustomerCategory(cursor.getString(i));
                        else if ("remark".equals(column))
                            timePromotionCustomerDtlVo.setRemark(cursor.getString(i));
                        else if ("customer_name".equals(column)) {
                            // The customer_name column exists only when the customer join was
                            // added, so this branch runs only for customer-type queries.
                            timePromotionCustomerDtlVo.setCustomerName(cursor.getString(i));
                        }
                    }
                    // One VO is added per detail row that passed the filters.
                    list.add(timePromotionCustomerDtlVo);
                }
                return list;
            } else
                return Collections.emptyList();
        } catch (RuntimeException e) {
            // Runtime database errors surface as DbException.
            throw new DbException(e);
        } finally {
            // The cursor is closed on every path.
            closeCursor(cursor);
        }
    }

    /**
     * Returns the preset choices for time_promotion_type and an empty list for any other name. A
     * null fieldName makes the string switch throw NullPointerException, which is not wrapped in
     * DbException.
     */
    public List<FieldFilterParameter> getFieldFilterParameters(String fieldName) throws DbException {
        List<FieldFilterParameter> list = null;
        switch (fieldName) {
            case "time_promotion_type":
                list = timePromotionTypeFilterParameters;
                break;
        }

        // Unknown field names fall through the switch, leaving list null, which is replaced here
        // by an immutable empty list.
        return list == null ? Collections.<FieldFilterParameter> emptyList() : list;
    }
}
