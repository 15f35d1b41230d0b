/*
 * Fetches the fee summary report and its per-name detail pages from the server, and supplies the
 * choices offered for the report's filter fields. findPage and findDetailPage both build a GET
 * query from optional JSON-serialized filters and orders plus page and rows. They send it
 * synchronously with the same vendor media type and parse the extracted content into a map or a
 * list of FeeDetailReportVo. getFieldFilterParameters serves fixed month_date range entries from a
 * static list and builds goods_brand entries from a GoodsDao that is created on first use.
 */
package ue.core.report.dao;

import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.ArrayUtils;
import org.apache.http.HttpException;

import ue.core.bas.dao.GoodsDao;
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
import ue.core.report.vo.FeeDetailReportVo;

/**
 * 费用汇总表
 */
public final class FeeReportDao extends BaseDao {
    public FeeReportDao() {
        super();
    }

    /**
     * 查找列表参数键值对集合。
     *
     */
    public static final List<String> fieldFilterParameterNames = Arrays.asList(
            "month_date",
            "goods_brand");

    /**
     * The two entries share the month_date name and label; one holds a ge filter on startDate and
     * the other a le filter on endDate, so together they bound a range. The list is fixed-size and
     * the same instance is handed to every caller.
     */
    private static final List<FieldFilterParameter> monthDateFilterParameters = Arrays.asList(
            new FieldFilterParameter(
                    "month_date",
                    "month_date",
                    null,
                    FieldFilter.ge("startDate", 0)
            ), new FieldFilterParameter(
                    "month_date",
                    "month_date",
                    null,
                    FieldFilter.le("endDate", 0)
            ));

    /**
     * Created lazily by getGoodsDao from this DAO's context; only the goods_brand case uses it.
     */
    private GoodsDao goodsDao;

    /**
     * 费用汇总表
     *
     * @param fieldFilters 过滤器
     * @param fieldOrders  排序
     * @param pageable     分页请求数据
     */
    public HashMap<String, Object> findPage(FieldFilter[] fieldFilters, FieldOrder[] fieldOrders, Pageable pageable)
            throws DbException, HttpException {

        RequestParams params = new RequestParams();

        // Null or empty arrays add no key at all, so the server gets no fieldFilters parameter
        // rather than an empty JSON array.
        if (ArrayUtils.isNotEmpty(fieldFilters)) {
            params.addQueryStringParameter("fieldFilters", JSONUtils.toJSONString(fieldFilters));
        }

        if (ArrayUtils.isNotEmpty(fieldOrders)) {
            params.addQueryStringParameter("fieldOrders", JSONUtils.toJSONString(fieldOrders));
        }

        // page and rows are sent together or not at all; a null Pageable leaves both out of the
        // query.
        if (pageable != null) {
            params.addQueryStringParameter("page", String.valueOf(pageable.getPage()));
            params.addQueryStringParameter("rows", String.valueOf(pageable.getRows()));
        }

        // The call blocks until the reply arrives, and the content returned by extractContent is
        // parsed as a generic HashMap, so callers read the report's keys themselves.
        return JSONUtils.parseObject(extractContent(HttpUtils.sendSyncReturnMessage(context, HttpRequest.HttpMethod.GET, Urls.FEE_REPORT_FIND_PAGE_URL_V2, "application/vnd.ykx.report_fee-v2+json", params)), HashMap.class);
    }

    /**
     * 费用单据明细表
     */
    public List<FeeDetailReportVo> findDetailPage(String name, FieldFilter[] fieldFilters, FieldOrder[] fieldOrders, Pageable pageable)
            throws DbException, HttpException {

        // The detail name is substituted into the URL template with String.format rather than sent
        // as a query parameter.
        String requestUrl = String.format(Urls.FEE_DETAIL_REPORT_FIND_PAGE_URL_V2, name);

        RequestParams params = new RequestParams();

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

        // Same media type as findPage, but the content is parsed as a JSON array of
        // FeeDetailReportVo.
        return JSONUtils.parseArray(extractContent(HttpUtils.sendSyncReturnMessage(context, HttpRequest.HttpMethod.GET, requestUrl, "application/vnd.ykx.report_fee-v2+json", params)), FeeDetailReportVo.class);
    }

    /**
     * 查找参数列表。
     *
     * @param fieldName 字段名。
     * @throws DbException
     */
    public List<FieldFilterParameter> getFieldFilterParameters(String fieldName) throws DbException {
        List<FieldFilterParameter> list = null;

        // A null fieldName throws NullPointerException from the string switch; an unknown name
        // matches no case and leaves list null.
        switch (fieldName) {
            case "month_date":
                list = monthDateFilterParameters;

                break;

            case "goods_brand": {
                // Brands are queried on every call, not cached.
                List<String> goodsBrandList = getGoodsDao().findGoodsBrandList(null);

                if (CollectionUtils.isNotEmpty(goodsBrandList)) {
                    // Each brand becomes one entry whose value is the brand and whose filter is
                    // equality on goods_brand, e.g. brands A and B give two entries, one per
                    // brand.
                    list = new ArrayList<>(goodsBrandList.size());

                    for (String goodsBrand : goodsBrandList) {
                        list.add(new FieldFilterParameter(
                                "goods_brand",
                                null,
                                goodsBrand,
                                FieldFilter.eq("goods_brand", goodsBrand, "g")));
                    }
                }

                break;
            }
        }

        // The result is never null: the shared static list, a newly built brand list, or an
        // immutable empty list when the name is unknown or no brands come back.
        return list == null ? Collections.<FieldFilterParameter>emptyList() : list;
    }

    /**
     * The GoodsDao is obtained once through DaoUtils with this DAO's context and reused by later
     * calls.
     */
    private GoodsDao getGoodsDao() {
        if (goodsDao == null) {
            goodsDao = DaoUtils.getInstance(context, GoodsDao.class);
        }

        return goodsDao;
    }
}
