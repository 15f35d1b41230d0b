/*
 * Fetches a same-period comparison report along a chosen dimension. The dimension, optional JSON
 * filters and orders, and optional paging go out as GET query parameters, and the extracted body
 * is parsed into an untyped HashMap.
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
import ue.core.common.vo.Message;
import ue.core.exception.DbException;

public final class ConcurrentComparisonDao extends BaseDao {

    /**
     * 查询同期对比
     * 
     * @param dimension
     *            对比维度
     * @param fieldFilters
     *            列表属性过滤
     * @param fieldOrders
     *            列表排序属性
     * @param pageable
     *            翻页
     * @return 列表
     * @throws DbException
     * @throws HttpException
     */
    public HashMap<String, Object> findPage(String dimension, FieldFilter[] fieldFilters, FieldOrder[] fieldOrders,
            Pageable pageable) throws DbException, HttpException {
        RequestParams params = new RequestParams();
        // Unlike the other parameters, dimension is added without any null or empty check, so
        // whatever the caller passes is forwarded as given.
        params.addQueryStringParameter("dimension", dimension);
        if (ArrayUtils.isNotEmpty(fieldFilters)) {
            params.addQueryStringParameter("fieldFilters", JSONUtils.toJSONString(fieldFilters));
        }
        if (ArrayUtils.isNotEmpty(fieldOrders)) {
            params.addQueryStringParameter("fieldOrders", JSONUtils.toJSONString(fieldOrders));
        }
        // page and rows are added as a pair, and only when pageable is given.
        if (pageable != null) {
            params.addQueryStringParameter("page", String.valueOf(pageable.getPage()));
            params.addQueryStringParameter("rows", String.valueOf(pageable.getRows()));
        }
        Message responseContent = HttpUtils.sendSyncReturnMessage(context, HttpRequest.HttpMethod.GET,
                Urls.CONCURRENT_COMPARISON_FIND_PAGE_URL, "application/vnd.ykx.report_concurrent_comparison-v1+json",
                params);
        // Passing the raw HashMap.class makes the return an unchecked conversion to
        // HashMap<String, Object>; callers look up entries by key.
        return JSONUtils.parseObject(extractContent(responseContent), HashMap.class);
    }
}
