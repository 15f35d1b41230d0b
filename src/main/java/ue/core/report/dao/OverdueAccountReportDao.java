/*
 * Runs three paged GET queries over overdue accounts: a page grouped by an optional dimension, a
 * customer page for one salesman, and an order page for one customer. Each method builds its own
 * RequestParams and sends the shared vendor media type string to its own URL. It then parses the
 * extracted content into an untyped HashMap. No state is kept between calls, so the methods can be
 * called in any order.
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
 *  经营预警报表，逾期欠款
 */
public class OverdueAccountReportDao extends BaseDao{

	/**
	 * 查询逾期金额
	 */
	public HashMap<String, Object>findOverdueAccountPage(String dimension, FieldFilter[] filters, FieldOrder[] orders, Pageable pageable)throws DbException, HttpException{
		RequestParams params = new RequestParams();
		// isNotBlank skips dimensions made only of whitespace, so a value such as "  " is treated
		// like null and no dimension is sent.
		if(StringUtils.isNotBlank(dimension)) {
			params.addQueryStringParameter("dimension", dimension);
		}
		if(ArrayUtils.isNotEmpty(filters)) {
			params.addQueryStringParameter("fieldFilters", JSONUtils.toJSONString(filters));
		}
        if(ArrayUtils.isNotEmpty(orders)) {
            params.addQueryStringParameter("fieldOrders", JSONUtils.toJSONString(orders));
        }

        // page and rows are added as a pair from the same Pageable. With a null pageable, neither
        // is sent.
        if(pageable != null) {
            params.addQueryStringParameter("page", String.valueOf(pageable.getPage()));
            params.addQueryStringParameter("rows", String.valueOf(pageable.getRows()));
        }
        
        // The raw HashMap.class target means values come back as whatever types JSONUtils produces
        // for the JSON, not as typed report rows.
        return JSONUtils.parseObject(extractContent(HttpUtils.sendSyncReturnMessage(context, HttpRequest.HttpMethod.GET,
				Urls.OVERDUE_ACCOUNT_SALEMAN_FIND_PAGE_URL, "application/vnd.ykx.report_overdue_account-v1+json", params)), HashMap.class);
	}
	
	/**
     * 通过销售查询客户分页
     */
    public HashMap<String, Object> findOverdueAccountPageGByCustomer(String salemanId, String department, FieldFilter[] filters, FieldOrder[] orders, Pageable pageable) throws DbException, HttpException {
        // salemanId is checked with checkNotEmpty before any parameter is built. After that it is
        // always sent, unlike the optional inputs below.
        checkNotEmpty(salemanId, "salemanId is empty.");

        RequestParams params = new RequestParams();
        params.addQueryStringParameter("salemanId", salemanId);
        // department uses isNotEmpty rather than isNotBlank, so a whitespace-only department such
        // as " " is still sent.
        if (StringUtils.isNotEmpty(department)) {
        	params.addQueryStringParameter("department", department);
        }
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

        return JSONUtils.parseObject(extractContent(HttpUtils.sendSyncReturnMessage(context, HttpRequest.HttpMethod.GET,
        		Urls.OVERDUE_ACCOUNT_CUSTOMER_FIND_PAGE_URL, "application/vnd.ykx.report_overdue_account-v1+json", params)), HashMap.class);
    }
    
    /**
     * 通过客户查询订单
     */
    public HashMap<String, Object> findOrderPage(String customerId,FieldFilter[] filters,FieldOrder[] orders,Pageable pageable) throws DbException, HttpException {
    	// Uses the same guard as the customer page: customerId must be non-empty and is always
    	// sent. This query takes no dimension or department.
    	checkNotEmpty(customerId, "customerId is empty.");

        RequestParams params = new RequestParams();
        params.addQueryStringParameter("customerId", customerId);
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

        // Targets the order-page URL but sends the same media type string as the other two overdue
        // queries.
        return JSONUtils.parseObject(extractContent(HttpUtils.sendSyncReturnMessage(context, HttpRequest.HttpMethod.GET,
        		Urls.OVERDUE_ACCOUNT_ORDER_FIND_PAGE_URL, "application/vnd.ykx.report_overdue_account-v1+json", params)), HashMap.class);
    }
}
