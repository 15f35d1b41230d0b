/*
 * Fetches paged return statistics grouped by a caller-chosen dimension. It adds the dimension, the
 * JSON-serialized filters and orders, and the page and rows values to a GET request with the
 * return-report vendor media type, then parses the extracted content into a HashMap.
 */
package ue.core.report.dao;

import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.HashMap;

import org.apache.commons.lang3.ArrayUtils;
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
 * 退货统计
 *
 */
public final class ReturnReportDao extends BaseDao {

    /**
     * 分页查询退货统计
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
        // The dimension is added with no emptiness test, unlike SaleReportDao which skips a blank
        // one, so whatever the caller passes, including null, is handed to RequestParams.
        params.addQueryStringParameter("dimension", dimension);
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
        // The result is a plain map; keys and value types are whatever the server's JSON holds.
        return JSONUtils.parseObject(extractContent(HttpUtils.sendSyncReturnMessage(context,
                HttpRequest.HttpMethod.GET,
                Urls.RETURN_REPORT_FIND_PAGE_URL,
                "application/vnd.ykx.report_return-v1+json", params)), HashMap.class);
    }

}
