/*
 * Queries the dealer delivery report, the orders behind it and a salesman's customers. All three
 * are sent as GET requests with the report_delivery media type. Each method copies its present
 * arguments into query parameters and sends them with the inherited context through
 * HttpUtils.sendSyncReturnMessage. The reply is then passed through extractContent and parsed from
 * JSON. The summary becomes a DeliveryReportVo, while the two paged lists come back as untyped
 * maps.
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
import ue.core.report.vo.DeliveryReportVo;

/**
 * 经销商发货统计表dao
 *
 */
public final class DeliveryReportDao extends BaseDao {
    /**
     * 根据查询条件查找经销商发货统计
     *
     * @param fieldFilters 查询条件
     * @throws DbException 数据库异常
     */
    public DeliveryReportVo find(Boolean isSave, FieldFilter[] fieldFilters) throws DbException, HttpException {
        RequestParams params = new RequestParams();
        // A null isSave sends nothing; otherwise Boolean.toString sends "true" or "false".
        if (isSave != null) {
            params.addQueryStringParameter("isSave", isSave.toString());
        }
        if (ArrayUtils.isNotEmpty(fieldFilters)) {
            params.addQueryStringParameter("fieldFilters", JSONUtils.toJSONString(fieldFilters));
        }
        String response = extractContent(HttpUtils.sendSyncReturnMessage(
                context, HttpRequest.HttpMethod.GET, Urls.DELIVERY_REPORT_FIND_URL, "application/vnd.ykx.report_delivery-v1+json", params));
        return JSONUtils.parseObject(response, DeliveryReportVo.class);
    }

    /**
     * 根据查询条件查找报表订单
     *
     * @param fieldFilters 查询条件
     * @throws DbException 数据库异常
     */
    public HashMap<String, Object> findOrderPage(String type, String shipperId, FieldFilter[] fieldFilters, FieldOrder[] fieldOrders, Pageable pageable) throws DbException, HttpException {
        // Both arguments are checked before any parameter is built.
        checkNotBlank(shipperId, "shipperId is null");
        checkNotBlank(type, "type is null");
        RequestParams params = new RequestParams();
        // type and shipperId are sent as plain strings, unlike filters and orders, which are sent
        // as JSON.
        if (StringUtils.isNotEmpty(type))
            params.addQueryStringParameter("type", type);
        if (StringUtils.isNotEmpty(shipperId))
            params.addQueryStringParameter("shipperId", shipperId);
        if (ArrayUtils.isNotEmpty(fieldFilters)) {
            params.addQueryStringParameter("fieldFilters", JSONUtils.toJSONString(fieldFilters));
        }
        if (ArrayUtils.isNotEmpty(fieldOrders)) {
            params.addQueryStringParameter("fieldOrders", JSONUtils.toJSONString(fieldOrders));
        }
        // Paging is added only with a pageable; otherwise no page or rows parameter reaches the
        // server.
        if (pageable != null) {
            params.addQueryStringParameter("page", String.valueOf(pageable.getPage()));
            params.addQueryStringParameter("rows", String.valueOf(pageable.getRows()));
        }
        String response = extractContent(HttpUtils.sendSyncReturnMessage(
                context, HttpRequest.HttpMethod.GET, Urls.DELIVERY_ORDER_FIND_PAGE_URL, "application/vnd.ykx.report_delivery-v1+json", params));
        return JSONUtils.parseObject(response, HashMap.class);
    }

    /**
     * 根据查询条件查找查询对应的客户
     *
     * @param fieldFilters 查询条件
     * @throws DbException 数据库异常
     */
    public HashMap<String, Object> findSaleCustomerList(String saleId, String listType, FieldFilter[] fieldFilters, FieldOrder[] fieldOrders, Pageable pageable) throws DbException, HttpException {
        // The salesman id is checked, then sent under the key "salemanId".
        checkNotBlank(saleId, "salemanId is null");
        RequestParams params = new RequestParams();
        if (StringUtils.isNotEmpty(saleId))
            params.addQueryStringParameter("salemanId", saleId);
        // listType is only checked for null, so an empty string is still sent as an empty
        // parameter.
        if (listType != null)
            params.addQueryStringParameter("listType", listType);
        if (ArrayUtils.isNotEmpty(fieldFilters)) {
            params.addQueryStringParameter("fieldFilters", JSONUtils.toJSONString(fieldFilters));
        }
        if (ArrayUtils.isNotEmpty(fieldOrders)) {
            params.addQueryStringParameter("fieldOrders", JSONUtils.toJSONString(fieldOrders));
        }
        // Example: a pageable with page 1 and 10 rows sends page=1 and rows=10.
        if (pageable != null) {
            params.addQueryStringParameter("page", String.valueOf(pageable.getPage()));
            params.addQueryStringParameter("rows", String.valueOf(pageable.getRows()));
        }
        // Uses the same report_delivery media type as the other two calls, but a different URL.
        String response = extractContent(HttpUtils.sendSyncReturnMessage(
                context, HttpRequest.HttpMethod.GET, Urls.SALE_CUSTOMER_FIND_PAGE_URL, "application/vnd.ykx.report_delivery-v1+json", params));
        return JSONUtils.parseObject(response, HashMap.class);
    }

}
