/*
 * Fetches one page of the pre-receipt report with a synchronous GET request. It adds only the
 * query parameters whose inputs are present and returns the parsed content as an untyped HashMap.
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
 * 预收款统计
 */
public final class PreReceiptReportDao extends BaseDao{
	/**
	 * 查询预收款统计列表
	 */
	public HashMap<String, Object> findPage(String dimension, FieldFilter[] filters, FieldOrder[] orders, Pageable pageable) throws DbException, HttpException {
		RequestParams params = new RequestParams();
		// A blank dimension, including one made only of spaces, is dropped rather than sent as an
		// empty value.
		if(StringUtils.isNotBlank(dimension)) {
			params.addQueryStringParameter("dimension", dimension);
		}
		if(ArrayUtils.isNotEmpty(filters)) {
			params.addQueryStringParameter("fieldFilters", JSONUtils.toJSONString(filters));
		}
		// Filters and orders are each serialised whole as JSON arrays. Null and empty arrays are
		// treated alike and left out.
		if(ArrayUtils.isNotEmpty(orders)) {
			params.addQueryStringParameter("fieldOrders", JSONUtils.toJSONString(orders));
		}
		// page and rows are added as a pair from the same Pageable, so neither is ever sent alone.
		if(pageable != null) {
			params.addQueryStringParameter("page", String.valueOf(pageable.getPage()));
			params.addQueryStringParameter("rows", String.valueOf(pageable.getRows()));
		}

		return JSONUtils.parseObject(extractContent(HttpUtils.sendSyncReturnMessage(context, HttpRequest.HttpMethod.GET,
			Urls.PRE_RECEIPT_REPORT_FIND_PAGE_URL, "application/vnd.ykx.report_pre_receipt-v1+json", params)), HashMap.class);
	}
}
