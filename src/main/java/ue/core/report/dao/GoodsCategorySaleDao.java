/*
 * Fetches the goods category sale summary as a paged, filtered report and supplies fixed choices
 * for its time_date and category filter fields. findPage turns optional filters, orders and paging
 * into query parameters, sends a synchronous GET with the report's media type and parses the
 * extracted content into a map. getFieldFilterParameters only hands out two static lists, so it
 * makes no request.
 */
package ue.core.report.dao;

import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.http.HttpException;

import ue.core.common.constant.Urls;
import ue.core.common.dao.BaseDao;
import ue.core.common.query.FieldFilter;
import ue.core.common.query.FieldFilterParameter;
import ue.core.common.query.FieldOrder;
import ue.core.common.query.Pageable;
import ue.core.common.util.HttpUtils;
import ue.core.common.util.JSONUtils;
import ue.core.exception.DbException;

/**
 * 分类汇总统计表
 */
public class GoodsCategorySaleDao extends BaseDao {
    public GoodsCategorySaleDao() {
        super();
    }

    /**
     * 查找列表参数键值对集合。
     */
    public static final List<String> fieldFilterParameterNames = Arrays.asList(
            "time_date",
            "category");

    /**
     * Unlike the other date ranges in this package, the two entries carry distinct labels,
     * start_date and end_date, while bounding startDate from below and endDate from above.
     */
    private static final List<FieldFilterParameter> timeDateFilterParameters = Arrays.asList(
            new FieldFilterParameter(
                    "time_date",
                    "start_date",
                    null,
                    FieldFilter.ge("startDate", 0)
            ), new FieldFilterParameter(
                    "time_date",
                    "end_date",
                    null,
                    FieldFilter.le("endDate", 0)
            ));

    /**
     * Three fixed level choices for the category field, each a comparison on category against a
     * level number given as a string.
     */
    private static final List<FieldFilterParameter> categoryFilterParameters = Arrays.asList(
            new FieldFilterParameter(
                    "category",
                    "category_one",
                    null,
                    FieldFilter.gt("category", "1", "bgs")
            ), new FieldFilterParameter(
                    "category",
                    "category_two",
                    null,
                    FieldFilter.ge("category", "2", "bgs")
            ), new FieldFilterParameter(
                    "category",
                    "category_three",
                    null,
                    FieldFilter.gt("category", "3", "bgs")
            ));

    /**
     * 分类统计表
     *
     * @param fieldFilters 过滤器
     * @param fieldOrders  排序
     * @param pageable     分页请求数据
     */
    public HashMap<String, Object> findPage(FieldFilter[] fieldFilters, FieldOrder[] fieldOrders, Pageable pageable)
            throws DbException, HttpException {

        RequestParams params = new RequestParams();

        // Null or empty arrays add no parameter.
        if (ArrayUtils.isNotEmpty(fieldFilters)) {
            params.addQueryStringParameter("fieldFilters", JSONUtils.toJSONString(fieldFilters));
        }

        if (ArrayUtils.isNotEmpty(fieldOrders)) {
            params.addQueryStringParameter("fieldOrders", JSONUtils.toJSONString(fieldOrders));
        }

        // page and rows are sent only together, and only when a Pageable is given.
        if (pageable != null) {
            params.addQueryStringParameter("page", String.valueOf(pageable.getPage()));
            params.addQueryStringParameter("rows", String.valueOf(pageable.getRows()));
        }

        // The call blocks until the reply arrives; the extracted content is parsed as a generic
        // HashMap.
        return JSONUtils.parseObject(extractContent(HttpUtils.sendSyncReturnMessage(context, HttpRequest.HttpMethod.GET, Urls.GOODS_CATEGORY_SALE_FIND_PAGE_URL, "application/vnd.ykx.report_goods_category_sale-v1+json", params)), HashMap.class);
    }

    /**
     * 查找参数列表。
     *
     * @param fieldName 字段名。
     * @throws DbException
     */
    public List<FieldFilterParameter> getFieldFilterParameters(String fieldName) throws DbException, HttpException {
        List<FieldFilterParameter> list = null;

        // A null fieldName throws NullPointerException from the string switch; names other than
        // time_date and category yield an empty list.
        switch (fieldName) {
            case "time_date":
                list = timeDateFilterParameters;
                break;

            case "category":
                list = categoryFilterParameters;
                break;
        }

        // Known names get the shared fixed-size lists, so adding to the result throws
        // UnsupportedOperationException.
        return list == null ? Collections.<FieldFilterParameter>emptyList() : list;
    }
}
