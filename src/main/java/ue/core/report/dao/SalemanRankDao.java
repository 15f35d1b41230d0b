/*
 * Retrieves salesman ranking data: findPage returns the paged ranking table, and findDetailPage
 * returns paged details for one salesman. Both encode optional filters, orders and paging as query
 * parameters and send a synchronous GET with the ranking media type. Each runs the reply through
 * extractContent and parses it into a HashMap. findDetailPage also puts the salesman ID into the
 * request path by formatting the URL template, rather than sending it as a query parameter.
 * Neither method keeps state between calls.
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
 * 业代排名表数据访问类。
 */
public final class SalemanRankDao extends BaseDao {

    /**
     * 查询业代排名表分页数据。
     *
     * @param filters 过滤选项
     * @param orders  排序选项
     * @param pageable   分页选项
     *
     * @throws DbException   数据库操作异常
     * @throws HttpException 异常
     */
    @SuppressWarnings("unchecked")
    public HashMap<String, Object> findPage(FieldFilter[] filters, FieldOrder[] orders, Pageable pageable) throws DbException, HttpException {
        // 查询参数
        RequestParams params = new RequestParams();
        // A null or zero-length filter or order array is skipped entirely, so the query carries no
        // key the caller did not set.
        if (ArrayUtils.isNotEmpty(filters)) {
            params.addQueryStringParameter("fieldFilters", JSONUtils.toJSONString(filters));
        }
        if (ArrayUtils.isNotEmpty(orders)) {
            params.addQueryStringParameter("fieldOrders", JSONUtils.toJSONString(orders));
        }
        // Paging is all-or-nothing: page and rows are read from the same Pageable, so with
        // pageable null the request carries neither.
        if (pageable != null) {
            params.addQueryStringParameter("page", String.valueOf(pageable.getPage()));
            params.addQueryStringParameter("rows", String.valueOf(pageable.getRows()));
        }

        // 发送请求
        String json = extractContent(HttpUtils.sendSyncReturnMessage(context, HttpRequest.HttpMethod.GET, Urls.SALEMAN_RANK_FIND_PAGE_URL, "application/vnd.ykx.report_saleman_rank-v1+json", params));

        // 返回结果
        return JSONUtils.parseObject(json, HashMap.class);
    }

    /**
     * 查询业代明细分页数据。
     *
     * @param salemanId 业代ID
     * @param filters   过滤选项
     * @param orders    排序选项
     * @param pageable     分页选项
     *
     * @throws DbException   数据库操作异常
     * @throws HttpException 异常
     */
    @SuppressWarnings("unchecked")
    public HashMap<String, Object> findDetailPage(String salemanId, FieldFilter[] filters, FieldOrder[] orders, Pageable pageable) throws DbException, HttpException {
        // 请求地址和查询参数
        String url = String.format(Urls.SALEMAN_DETAIL_FIND_PAGE_URL, salemanId);
        // salemanId appears only in the formatted URL above, not in the query. It is not checked
        // for null or blank before String.format, so the caller must supply a real ID.
        RequestParams params = new RequestParams();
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

        // 发送请求
        String json = extractContent(HttpUtils.sendSyncReturnMessage(context, HttpRequest.HttpMethod.GET, url, "application/vnd.ykx.report_saleman_rank-v1+json", params));

        // 返回结果
        return JSONUtils.parseObject(json, HashMap.class);
    }
}
