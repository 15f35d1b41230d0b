/*
 * Looks up a customer's negotiated goods prices page by page and saves them. findPage first
 * rewrites some of the given filters and adds a brand restriction from the signed-in principal. It
 * then either sends everything as a GET request and parses the JSON reply, or builds a local SQL
 * query joining enabled goods, their live negotiated prices and the customer, mapping each row
 * into a GoodsPriceVo. saveOrUpdate clears the enterprise and hands the price to the inherited
 * insert with the save-or-update URL.
 */
package ue.core.bas.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSSQLiteInstrumentation;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.http.HttpException;

import ue.core.bas.entity.Goods;
import ue.core.bas.entity.GoodsNegotiatedPrice;
import ue.core.bas.vo.GoodsPriceVo;
import ue.core.common.constant.Urls;
import ue.core.common.dao.BaseDao;
import ue.core.common.query.FieldFilter;
import ue.core.common.query.FieldOrder;
import ue.core.common.query.Pageable;
import ue.core.common.util.HttpUtils;
import ue.core.common.util.JSONUtils;
import ue.core.common.util.PrincipalUtils;
import ue.core.common.util.SQLUtils;
import ue.core.common.util.TypeUtils;
import ue.core.common.vo.SQLClause;
import ue.core.exception.DbException;

/**
 * 商品协商价格Dao
 */
@NBSInstrumented
public final class GoodsNegotiatedPriceDao extends BaseDao
{
    /**
     * 分页查找
     * 
     * @param remote
     *            是否线上
     * @param customerId
     *            客户ID
     * @param fieldFilters
     *            字段过滤器数组
     * @param fieldOrders
     *            字段排序规则数组
     * @param pageable
     *            分页信息
     * @return 商品协商价格VO列表
     * @throws DbException
     * @throws HttpException
     */
    public List<GoodsPriceVo> findPage(Boolean remote, String customerId, FieldFilter[] fieldFilters, FieldOrder[] fieldOrders, Pageable pageable)
            throws DbException, HttpException
    {
        // The caller's FieldFilter objects are changed in place, so the same array passed again
        // already holds the rewritten fields and values.
        if (fieldFilters != null && fieldFilters.length > 0)
        {
            int length = fieldFilters.length;
            for (int i = 0; i < length; i++)
            {
                FieldFilter fieldFilter = fieldFilters[i];
                // A category name filter becomes a prefix match on category_code, for example the
                // value "01" becomes like "01%". The loop then goes on to the remaining filters.
                if ("category_name".equals(fieldFilter.getField()))
                {
                    // The value is cast to String here, outside the try, so a non-String value
                    // throws ClassCastException without being wrapped in DbException.
                    String categoryName = (String) fieldFilter.getValue();
                    fieldFilter.setField("category_code");
                    fieldFilter.setOperator(FieldFilter.Operator.like);
                    fieldFilter.setValue(categoryName + "%");
                }
                else
                    if ("pinyin_acronym".equals(fieldFilter.getField()))
                    {
                        // Pinyin acronyms are matched in upper case, so a value of "zs" is sent or
                        // bound as "ZS".
                        fieldFilter.setValue(((String) fieldFilter.getValue()).toUpperCase());
                    }
            }
        }
        // 品牌限制
        String lastBrand = PrincipalUtils.getLastBrand(context);
        // A blank brand setting adds no restriction. Otherwise the comma-separated list is split,
        // for example "A,B" into two brands, and an in filter on brand_name with alias g is
        // appended.
        if (StringUtils.isNotBlank(lastBrand))
        {
            String[] brands = lastBrand.split(",");
            if (brands != null && brands.length > 0)
            {
                // ArrayUtils.add returns a new array, creating a one-element array when
                // fieldFilters is null, so the caller's array is not extended.
                fieldFilters = ArrayUtils.add(fieldFilters, FieldFilter.in("brand_name", brands, "g"));
            }
        }
        // remote is a Boolean unboxed here, so a null value throws NullPointerException before any
        // query. Both the remote and the local branch use the filters as rewritten above.
        if (remote)
        {
            // 参数
            RequestParams params = new RequestParams();
            // customerId is sent only when it is not blank. Filters and orders travel as JSON
            // strings in the query string.
            if (StringUtils.isNotBlank(customerId))
            {
                params.addQueryStringParameter("customerId", customerId);
            }
            if (ArrayUtils.isNotEmpty(fieldFilters))
            {
                params.addQueryStringParameter("fieldFilters", JSONUtils.toJSONString(fieldFilters));
            }
            if (ArrayUtils.isNotEmpty(fieldOrders))
            {
                params.addQueryStringParameter("fieldOrders", JSONUtils.toJSONString(fieldOrders));
            }
            // Without a pageable, no page or rows parameter is sent.
            if (pageable != null)
            {
                params.addQueryStringParameter("page", String.valueOf(pageable.getPage()));
                params.addQueryStringParameter("rows", String.valueOf(pageable.getRows()));
            }
            // The reply goes through extractContent and is parsed as a JSON array of GoodsPriceVo.
            // The remote branch returns straight away, so the local query below is skipped.
            String content = extractContent(HttpUtils.sendSyncReturnMessage(context, HttpRequest.HttpMethod.GET, Urls.GOODS_NEGOTIATED_PRICE_FIND_PAGE_URL, "application/vnd.ykx.goods_negotiated_price-v1+json", params));
            return JSONUtils.parseArray(content, GoodsPriceVo.class);
        }
        // Goods must be live and enabled, with the enum name written into the SQL as a quoted
        // literal. Each goods row pairs with each of its live negotiated prices for the customer.
        // The customer join is a left join, so customer_name can be null while the row is still
        // returned.
        String sql = "select np.id, g.id goods_id, np.price, np.mid_price, np.lu_price, c.name customer_name, g.code, g.name, g.category_name goods_category_name, g.brand_name, g.spec, g.sale_mode, g.mid_qty, g.lu_qty, g.enable_multi_unit, g.property1, g.property2, g.property3, g.header_image_url from bas_goods g join bas_goods_negotiated_price np on g.id = np.goods and np.is_deleted = 0 left join bas_customer c on np.customer = c.id and c.is_deleted = 0 where g.is_deleted = 0 and g.status = '"
                + Goods.Status.enabled + "' and np.customer = ?";
        // The generated clause uses the and connector after the fixed conditions. Its parameters
        // are added after customerId so they line up with the placeholders: with one filter value
        // "X", params becomes [customerId, "X"].
        SQLClause sqlClause = SQLUtils.toWhereAndOrderAndLimitClause(SQLUtils.Connector.and, fieldFilters, fieldOrders, pageable);
        sql += sqlClause;
        String[] params = new String[] { customerId };
        if (ArrayUtils.isNotEmpty(sqlClause.getParameters()))
        {
            params = ArrayUtils.addAll(params, sqlClause.getParameters());
        }
        // 执行查询
        Cursor cursor = null;;
        try
        {
            SQLiteDatabase db = getDb();
            List<GoodsPriceVo> goodsPriceVos = null;;
            cursor = !(db instanceof SQLiteDatabase) ? db.rawQuery(sql, params) : NBSSQLiteInstrumentation.rawQuery(db, sql,
                    params);
            if (cursor != null && cursor.getCount() > 0)
            {
                // The list is sized to the row count, since each row yields one value object.
                goodsPriceVos = new ArrayList<>(cursor.getCount());
                while (cursor.moveToNext())
                {
                    GoodsPriceVo goodsPriceVo = new GoodsPriceVo();
                    // Columns are matched by name, including the aliases goods_id, customer_name
                    // and goods_category_name set in the select list. Renaming an alias there
                    // without updating its branch here leaves that field unset.
                    int count = cursor.getColumnCount();
                    for (int i = 0; i < count; i++)
                    {
                        String name = cursor.getColumnName(i);
                        if ("id".equals(name))
                        {
                            goodsPriceVo.setId(cursor.getString(i));
                        }
                        else
                            if ("goods_id".equals(name))
                            {
                                goodsPriceVo.setGoods(cursor.getString(i));
                            }
                            else
                                if ("price".equals(name))
                                {
                                    // Prices are read as doubles and converted with
                                    // TypeUtils.toBigDecimal.
                                    goodsPriceVo.setPrice(TypeUtils.toBigDecimal(cursor.getDouble(i)));
                                }
                                else
                                    if ("mid_price".equals(name))
                                    {
                                        // mid_price checks for null so it stays null instead of
                                        // becoming 0. lu_price does the same.
                                        if (cursor.getString(i) == null)
                                        {
                                            goodsPriceVo.setMidPrice(null);
                                        }
                                        else
                                        {
                                            goodsPriceVo.setMidPrice(TypeUtils.toBigDecimal(cursor.getDouble(i)));
                                        }
                                    }
                                    else
                                        if ("lu_price".equals(name))
                                        {
                                            if (cursor.isNull(i))
                                            {
                                                goodsPriceVo.setLuPrice(null);
                                            }
                                            else
                                            {
                                                goodsPriceVo.setLuPrice(TypeUtils.toBigDecimal(cursor.getDouble(i)));
                                            }
                                        }
                                        else
                                            if ("code".equals(name))
                                            {
                                                goodsPriceVo.setCode(cursor.getString(i));
                                            }
                                            else
                                                if ("customer_name".equals(name))
                                                {
                                                    goodsPriceVo.setCustomerName(cursor.getString(i));
                                                }
                                                else
                                                    if ("name".equals(name))
                                                    {
                                                        goodsPriceVo.setName(cursor.getString(i));
                                                    }
                                                    else
                                                        if ("goods_category_name".equals(name))
                                                        {
                                                            goodsPriceVo.setGoodsCategoryName(cursor.getString(i));
                                                        }
                                                        else
                                                            if ("brand_name".equals(name))
                                                            {
                                                                goodsPriceVo.setBrandName(cursor.getString(i));
                                                            }
                                                            else
                                                                if ("spec".equals(name))
                                                                {
                                                                    goodsPriceVo.setSpec(cursor.getString(i));
                                                                }
                                                                else
                                                                    if ("sale_mode".equals(name))
                                                                    {
                                                                        // sale_mode text is turned into a Goods.SaleMode
                                                                        // through TypeUtils.toEnum.
                                                                        goodsPriceVo.setSaleMode(TypeUtils.toEnum(cursor.getString(i), Goods.SaleMode.class));
                                                                    }
                                                                    else
                                                                        if ("mid_qty".equals(name))
                                                                        {
                                                                            // A null quantity is skipped, leaving whatever a new
                                                                            // GoodsPriceVo holds for the field; lu_qty below
                                                                            // works the same way.
                                                                            if (!cursor.isNull(i))
                                                                            {
                                                                                goodsPriceVo.setMidQty(TypeUtils.toBigDecimal(cursor.getDouble(i)));
                                                                            }
                                                                        }
                                                                        else
                                                                            if ("lu_qty".equals(name))
                                                                            {
                                                                                if (!cursor.isNull(i))
                                                                                {
                                                                                    goodsPriceVo.setLuQty(TypeUtils.toBigDecimal(cursor.getDouble(i)));
                                                                                }
                                                                            }
                                                                            else
                                                                                if ("enable_multi_unit".equals(name))
                                                                                {
                                                                                    // enable_multi_unit is stored as an integer and
                                                                                    // turned into a boolean by TypeUtils.toBoolean.
                                                                                    goodsPriceVo.setEnableMultiUnit(TypeUtils.toBoolean(cursor.getInt(i)));
                                                                                }
                                                                                else
                                                                                    if ("property1".equals(name))
                                                                                    {
                                                                                        goodsPriceVo.setProperty1(cursor.getString(i));
                                                                                    }
                                                                                    else
                                                                                        if ("property2".equals(name))
                                                                                        {
                                                                                            goodsPriceVo.setProperty2(cursor.getString(i));
                                                                                        }
                                                                                        else
                                                                                            if ("property3".equals(name))
                                                                                            {
                                                                                                goodsPriceVo.setProperty3(cursor.getString(i));
                                                                                            }
                                                                                            else
                                                                                                if ("header_image_url".equals(name))
                                                                                                {
                                                                                                    // A stored image path is prefixed with
                                                                                                    // Urls.SCHEME_AUTHORITY to form a full URL; for
                                                                                                    // example, a path "/a.jpg" becomes SCHEME_AUTHORITY
                                                                                                    // followed by "/a.jpg". A null path leaves the URL
                                                                                                    // unset.
                                                                                                    if (!cursor.isNull(i))
                                                                                                    {
                                                                                                        goodsPriceVo.setHeaderImageUrl(Urls.SCHEME_AUTHORITY + cursor.getString(i));
                                                                                                    }
                                                                                                }
                    }
                    goodsPriceVos.add(goodsPriceVo);
                }
            }
            else
            {
                // No rows gives the immutable empty list, not null.
                goodsPriceVos = Collections.emptyList();
            }
            return goodsPriceVos;
        }
        catch (RuntimeException e)
        {
            // Only failures inside the try, from the query or the row mapping, become DbException.
            // Errors in the filter rewriting above propagate unwrapped.
            throw new DbException(e);
        }
        finally
        {
            closeCursor(cursor);
        }
    }

    /**
     * 保存或更新
     * 
     * @param goodsNegotiatedPrice
     *            商品协商价格
     * @throws DbException
     * @throws HttpException
     */
    public void saveOrUpdate(GoodsNegotiatedPrice goodsNegotiatedPrice) throws DbException, HttpException
    {
        // A null price is rejected by checkNotNull before anything is sent.
        checkNotNull(goodsNegotiatedPrice, "Fee is empty.");
        // The enterprise is cleared on the caller's object before it is handed over, so the caller
        // sees it as null afterwards.
        goodsNegotiatedPrice.setEnterprise(null);
        // The price goes through the inherited insert with the save-or-update URL and the same
        // media type that findPage uses for its remote call.
        insert(Urls.GOODS_NEGOTIATED_PRICE_SAVE_OR_UPDATE_URL, "application/vnd.ykx.goods_negotiated_price-v1+json", goodsNegotiatedPrice);
    }
}
