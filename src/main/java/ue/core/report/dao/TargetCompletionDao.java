/*
 * Queries the customer or salesman target completion report as a paged list. findPage puts the
 * dimension and any filters, orders and paging into the query string, then sends a synchronous GET
 * with the target completion media type. The reply passes through extractContent and the JSON is
 * returned as a HashMap.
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
 * 客户/业代目标完成表数据访问类。
 */
public final class TargetCompletionDao extends BaseDao {

    /**
     * 查询目标完成列表分页数据。
     *
     * @param dimension 维度
     * @param filters   过滤选项
     * @param orders    排序选项
     * @param pageable     分页选项
     *
     * @throws DbException   数据库操作异常
     * @throws HttpException 异常
     */
    @SuppressWarnings("unchecked")
    public HashMap<String, Object> findPage(String dimension, FieldFilter[] filters, FieldOrder[] orders, Pageable pageable) throws DbException, HttpException {
        // 查询参数
        RequestParams params = new RequestParams();
        // dimension is added with no null or blank check, unlike the optional arguments below, so
        // callers must always pass it.
        params.addQueryStringParameter("dimension", dimension);
        if (ArrayUtils.isNotEmpty(filters)) {
            params.addQueryStringParameter("fieldFilters", JSONUtils.toJSONString(filters));
        }
        if (ArrayUtils.isNotEmpty(orders)) {
            params.addQueryStringParameter("fieldOrders", JSONUtils.toJSONString(orders));
        }
        // page and rows are sent only together, taken from a non-null Pageable. The filters and
        // orders above are each one JSON-encoded parameter, skipped when null or empty.
        if (pageable != null) {
            params.addQueryStringParameter("page", String.valueOf(pageable.getPage()));
            params.addQueryStringParameter("rows", String.valueOf(pageable.getRows()));
        }

        // 发送请求
        String json = extractContent(HttpUtils.sendSyncReturnMessage(context, HttpRequest.HttpMethod.GET, Urls.TARGET_COMPLETION_FIND_PAGE_URL, "application/vnd.ykx.report_target_completion-v1+json", params));

        // 返回结果
        return JSONUtils.parseObject(json, HashMap.class);
    }
}
