/*
 * Queries the in/out stock summary and per-goods detail reports, and supplies filter choices for
 * time, warehouse, brand and category fields. findPage first rewrites the caller's filters in
 * place, then sends a synchronous GET with an optional warehouses string, JSON filters, orders and
 * paging. findDetail requires a goods id, formats it into its URL and sends the same kinds of
 * parameters without rewriting. getFieldFilterParameters pairs with findPage: its category choices
 * carry category_name filters holding a category code, which findPage widens into a code prefix
 * match.
 */
package ue.core.report.dao;

import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.http.HttpException;

import ue.core.bas.dao.GoodsDao;
import ue.core.bas.dao.WarehouseDao;
import ue.core.bas.entity.GoodsCategory;
import ue.core.common.constant.Urls;
import ue.core.common.dao.BaseDao;
import ue.core.common.query.FieldFilter;
import ue.core.common.query.FieldFilterParameter;
import ue.core.common.query.FieldOrder;
import ue.core.common.query.Pageable;
import ue.core.common.util.DaoUtils;
import ue.core.common.util.HttpUtils;
import ue.core.common.util.JSONUtils;
import ue.core.exception.DbException;
import ue.core.report.vo.CarInOutStockVo;
import ue.core.report.vo.InOutStockDetailVo;

public final class InOutStockTotalDao extends BaseDao {
    public InOutStockTotalDao() {
        super();
    }

    /**
     * 查找列表参数键值对集合。
     *
     */
    public static final List<String> fieldFilterParameterNames = Arrays.asList(
            "time_date",
            "warehouse",
            "brand_name",
            "goods_category_name");

    /**
     * A begin_date entry bounding startDate from below and an end_date entry bounding endDate from
     * above; the fixed-size list is shared by every caller.
     */
    private static final List<FieldFilterParameter> timeDateFilterParameters = Arrays.asList(
            new FieldFilterParameter(
                    "time_date",
                    "begin_date",
                    null,
                    FieldFilter.ge("startDate", 0)
            ), new FieldFilterParameter(
                    "time_date",
                    "end_date",
                    null,
                    FieldFilter.le("endDate", 0)
            ));

    /**
     * Both DAOs are created on first use by their getters, from this DAO's context.
     */
    private GoodsDao goodsDao;
    private WarehouseDao warehouseDao;

    /**
     * @param warehouses   仓库名称。
     * @param fieldFilters 查找过滤器。
     * @param fieldOrders  排序。
     * @param pageable     分页请求数据。
     */
    public List<CarInOutStockVo> findPage(String warehouses, FieldFilter[] fieldFilters, FieldOrder[] fieldOrders,
                                          Pageable pageable) throws DbException, HttpException {
        // The filters are changed in the caller's array before serialization, so the same objects
        // keep the new field, operator and value afterwards; a second call sees category_code
        // rather than category_name and does not rewrite that filter again.
        if (fieldFilters != null && fieldFilters.length > 0) {
            for (FieldFilter fieldFilter : fieldFilters) {
                // A category name filter becomes a prefix match on category_code combined with
                // AND. For example, a value "01" is sent as category_code like "01%". The loop
                // then moves on to the next filter.
                if ("category_name".equals(fieldFilter.getField())) {
                    // The value must be a String; any other type throws ClassCastException here.
                    String name = (String) fieldFilter.getValue();
                    fieldFilter.setField("category_code");
                    fieldFilter.setOperator(FieldFilter.Operator.like);
                    fieldFilter.setValue(name + "%");
                    fieldFilter.setIsAnd(true);
                    continue;
                }

                // Pinyin acronym values are upper-cased, e.g. zs becomes ZS; the value must be a
                // non-null String.
                if ("pinyin_acronym".equals(fieldFilter.getField())) {
                    fieldFilter.setValue(((String) fieldFilter.getValue()).toUpperCase());
                }
            }
        }

        RequestParams params = new RequestParams();

        // isNotBlank skips a null, empty or whitespace-only warehouses string.
        if (StringUtils.isNotBlank(warehouses)) {
            params.addQueryStringParameter("warehouses", warehouses);
        }

        if (ArrayUtils.isNotEmpty(fieldFilters)) {
            params.addQueryStringParameter("fieldFilters", JSONUtils.toJSONString(fieldFilters));
        }

        if (ArrayUtils.isNotEmpty(fieldOrders)) {
            params.addQueryStringParameter("fieldOrders", JSONUtils.toJSONString(fieldOrders));
        }

        if (pageable != null) {
            params.addQueryStringParameter("page", String.valueOf(pageable.getPage()));
            params.addQueryStringParameter("rows", String.valueOf(pageable.getRows()));
        }

        // The extracted content is parsed as a JSON array of CarInOutStockVo.
        return JSONUtils.parseArray(extractContent(HttpUtils.sendSyncReturnMessage(context, HttpRequest.HttpMethod.GET, Urls.INOUTSTOCK_TOTAL_FIND_PAGE_URL, "application/vnd.ykx.report_inoutstock_total-v1+json", params)), CarInOutStockVo.class);
    }

    /**
     * @param goodsId      商品ID。
     * @param warehouses   仓库名称。
     * @param fieldFilters 查找过滤器。
     * @param fieldOrders  排序。
     * @param pageable     分页请求数据。
     */
    public List<InOutStockDetailVo> findDetail(String goodsId, String warehouses, FieldFilter[] fieldFilters,
                                               FieldOrder[] fieldOrders, Pageable pageable) throws DbException, HttpException {
        // The goods id is checked before anything is built because it goes into the URL.
        checkNotEmpty(goodsId, "goodsId is empty.");

        String requestUrl = String.format(Urls.INOUTSTOCK_TOTAL_DETAIL_PAGE_URL, goodsId);

        RequestParams params = new RequestParams();

        if (StringUtils.isNotBlank(warehouses)) {
            params.addQueryStringParameter("warehouses", warehouses);
        }

        // Unlike findPage, filters are sent exactly as given, with no category_name or
        // pinyin_acronym rewriting.
        if (ArrayUtils.isNotEmpty(fieldFilters)) {
            params.addQueryStringParameter("fieldFilters", JSONUtils.toJSONString(fieldFilters));
        }

        if (ArrayUtils.isNotEmpty(fieldOrders)) {
            params.addQueryStringParameter("fieldOrders", JSONUtils.toJSONString(fieldOrders));
        }

        if (pageable != null) {
            params.addQueryStringParameter("page", String.valueOf(pageable.getPage()));
            params.addQueryStringParameter("rows", String.valueOf(pageable.getRows()));
        }

        // Same media type as findPage, but the array is parsed into InOutStockDetailVo.
        return JSONUtils.parseArray(extractContent(HttpUtils.sendSyncReturnMessage(context, HttpRequest.HttpMethod.GET, requestUrl, "application/vnd.ykx.report_inoutstock_total-v1+json", params)), InOutStockDetailVo.class);
    }

    /**
     * 查找参数列表。
     *
     * @param fieldName 字段名。
     */
    public List<FieldFilterParameter> getFieldFilterParameters(String fieldName) throws DbException {
        List<FieldFilterParameter> list = null;

        // A null fieldName throws NullPointerException; unknown names leave list null and reach
        // the final return.
        switch (fieldName) {
            case "time_date":
                list = timeDateFilterParameters;
                break;

            case "warehouse":
                // Warehouses are queried on each call, not cached.
                List<String> warehouseList = getWarehouseDao().findList(null);
                if (CollectionUtils.isNotEmpty(warehouseList)) {
                    list = new ArrayList<>(warehouseList.size());

                    for (String warehouse : warehouseList) {
                        // The filter field is the requested name itself, so each choice is
                        // equality on warehouse with that warehouse's name.
                        list.add(new FieldFilterParameter(fieldName, null, warehouse, FieldFilter.eq(fieldName, warehouse, "g")));
                    }
                }

                break;

            case "brand_name":
                List<String> goodsBrandList = getGoodsDao().findGoodsBrandList(null);
                if (CollectionUtils.isNotEmpty(goodsBrandList)) {
                    list = new ArrayList<>(goodsBrandList.size());

                    for (String goodsBrand : goodsBrandList) {
                        list.add(new FieldFilterParameter(fieldName, null, goodsBrand, FieldFilter.eq(fieldName, goodsBrand, "g")));
                    }
                }

                // Returning here gives the same result as breaking to the final return.
                return list == null ? Collections.<FieldFilterParameter>emptyList() : list;

            case "goods_category_name":
                // Categories are queried on each call, not cached.
                List<GoodsCategory> goodsCategoryList = getGoodsDao().findGoodsCategoryList(null);
                if (CollectionUtils.isNotEmpty(goodsCategoryList)) {
                    list = new ArrayList<>(goodsCategoryList.size());

                    for (GoodsCategory goodsCategory : goodsCategoryList) {
                        // Each choice carries the category's name, id and code, but its filter
                        // compares category_name with the code, not the name; once passed to
                        // findPage it becomes category_code like code%, so code 0102 matches any
                        // code starting with 0102, such as 010201.
                        list.add(new FieldFilterParameter(
                                fieldName,
                                null,
                                goodsCategory.getName(),
                                goodsCategory.getId(),
                                goodsCategory.getCode(),
                                FieldFilter.eq("category_name", goodsCategory.getCode(), "g")));
                    }
                }

                return list == null ? Collections.<FieldFilterParameter>emptyList() : list;
        }

        // The result is never null: a shared static list, a newly built list, or an immutable
        // empty list.
        return list == null ? Collections.<FieldFilterParameter>emptyList() : list;
    }

    /**
     * Fetched once through DaoUtils and reused; used by the brand and category cases.
     */
    private GoodsDao getGoodsDao() {
        if (goodsDao == null) {
            goodsDao = DaoUtils.getInstance(context, GoodsDao.class);
        }

        return goodsDao;
    }

    /**
     * Fetched once through DaoUtils and reused; only the warehouse case uses it.
     */
    private WarehouseDao getWarehouseDao() {
        if (warehouseDao == null) {
            warehouseDao = DaoUtils.getInstance(context, WarehouseDao.class);
        }

        return warehouseDao;
    }
}
