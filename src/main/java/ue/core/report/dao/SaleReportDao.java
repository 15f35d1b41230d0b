/*
 * Fetches paged sales statistics grouped by a dimension. It builds the dimension, filter, order
 * and paging parameters into a GET request with the sale-report vendor media type and parses the
 * extracted content into a HashMap.
 */
package ue.core.report.dao;

import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.HashMap;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.http.HttpException;

import ue.core.common.constant.Urls;
import ue.core.common.dao.BaseDao;
import ue.core.common.query.FieldFilter;
import ue.core.common.query.FieldOrder;
import ue.core.common.query.Pageable;
import ue.core.common.util.HttpUtils;
import ue.core.common.util.JSONUtils;
import ue.core.exception.DbException;

/**
 * 销售统计
 *
 */
public final class SaleReportDao extends BaseDao {

    /**
     * 分页查询销售统计
     *
     * @param dimension 统计维度
     * @param filters   查询条件
     * @param orders    排序条件
     * @param pageable  分页信息
     * @return 分页信息
     * @throws ue.core.exception.DbException
     */
    public HashMap<String, Object> findPage(String dimension, FieldFilter[] filters, FieldOrder[] orders, Pageable pageable) throws DbException, HttpException {
        RequestParams params = new RequestParams();
        // isNotBlank also skips whitespace-only values, so "  " is treated like null and the
        // dimension key is omitted, leaving grouping to the server.
        if (StringUtils.isNotBlank(dimension)) {
            params.addQueryStringParameter("dimension", dimension);
        }
        // Filters and orders are each sent as one JSON string; null or zero-length arrays add no
        // key.
        if (ArrayUtils.isNotEmpty(filters)) {
            params.addQueryStringParameter("fieldFilters", JSONUtils.toJSONString(filters));
        }
        if (ArrayUtils.isNotEmpty(orders)) {
            params.addQueryStringParameter("fieldOrders", JSONUtils.toJSONString(orders));
        }
        if (pageable != null) {
            params.addQueryStringParameter("page", String.valueOf(pageable.getPage()));
            params.addQueryStringParameter("rows", String.valueOf(pageable.getRows()));
        }
        // The whole call is synchronous and throws HttpException or DbException to the caller
        // instead of returning a partial map.
        return JSONUtils.parseObject(extractContent(HttpUtils.sendSyncReturnMessage(context,
                HttpRequest.HttpMethod.GET,
                Urls.SALE_REPORT_FIND_PAGE_URL,
                "application/vnd.ykx.report_sale-v1+json", params)), HashMap.class);
    }

}
