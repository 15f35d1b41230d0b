/*
 * Fetches one page of the receipt report with a synchronous GET request. It builds query
 * parameters only from the inputs that are present and returns the parsed content as an untyped
 * HashMap.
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
 * 收款统计
 */
public final class ReceiptReportDao extends BaseDao{
	/**
	 * 查询收款统计列表
	 */
	public HashMap<String, Object> findPage(String dimension, FieldFilter[] filters, FieldOrder[] orders, Pageable pageable) throws DbException, HttpException {
		RequestParams params = new RequestParams();
		// Dimensions made only of whitespace count as blank and are left out.
		if(StringUtils.isNotBlank(dimension)) {
			params.addQueryStringParameter("dimension", dimension);
		}
		// Filters and orders are each JSON-encoded as whole arrays. Null and empty arrays are both
		// left out.
		if(ArrayUtils.isNotEmpty(filters)) {
			params.addQueryStringParameter("fieldFilters", JSONUtils.toJSONString(filters));
		}
		if(ArrayUtils.isNotEmpty(orders)) {
			params.addQueryStringParameter("fieldOrders", JSONUtils.toJSONString(orders));
		}
		// page and rows are taken together from one Pageable, and a null pageable sends neither.
		if(pageable != null) {
			params.addQueryStringParameter("page", String.valueOf(pageable.getPage()));
			params.addQueryStringParameter("rows", String.valueOf(pageable.getRows()));
		}

		// The response is parsed with HashMap.class, so nested values keep whatever generic types
		// JSONUtils gives them.
		return JSONUtils.parseObject(extractContent(HttpUtils.sendSyncReturnMessage(context, HttpRequest.HttpMethod.GET,
			Urls.RECEIPT_REPORT_FIND_PAGE_URL, "application/vnd.ykx.report_receipt-v1+json", params)), HashMap.class);
	}
}
