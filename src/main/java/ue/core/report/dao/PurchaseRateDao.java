/*
 * Reads two yearly delivery-receipt-rate reports with synchronous GET requests: a summary, and a
 * detail table that can be narrowed by brand. Each is returned as an untyped HashMap.
 */
package ue.core.report.dao;

import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.HashMap;

import org.apache.commons.lang3.StringUtils;
import org.apache.http.HttpException;

import ue.core.common.constant.Urls;
import ue.core.common.dao.BaseDao;
import ue.core.common.util.HttpUtils;
import ue.core.common.util.JSONUtils;
import ue.core.exception.DbException;

/**
 *  交割单收货率
 */
public final class PurchaseRateDao extends BaseDao {
	/**
	 * 交割单收货率汇总表
	 */
	public HashMap<String, Object> findPage(String year) throws DbException, HttpException {
		RequestParams params = new RequestParams();
		// isNotEmpty passes any non-empty year text through as given, including whitespace. Year
		// is not format-checked here.
		if(StringUtils.isNotEmpty(year)) {
			params.addQueryStringParameter("year", year);
		}

		return JSONUtils.parseObject(extractContent(HttpUtils.sendSyncReturnMessage(context, HttpRequest.HttpMethod.GET,
			Urls.PURCHASE_RATE_REPORT_FIND_PAGE_URL, "application/vnd.ykx.report_purchase_rate-v1+json", params)), HashMap.class);
	}
	/**
	 * 交割单收货率明细表
	 */
	public HashMap<String, Object> findDetailPage(String year,String brand) throws DbException, HttpException {
		// Year and brand are independent and both optional. With neither set, the detail request
		// has no parameters.
		RequestParams params = new RequestParams();
		if(StringUtils.isNotEmpty(year)) {
			params.addQueryStringParameter("year", year);
		}
		if(StringUtils.isNotEmpty(brand)) {
			params.addQueryStringParameter("brand", brand);
		}
		// Sends the same media type string as the summary, but to the detail URL.
		return JSONUtils.parseObject(extractContent(HttpUtils.sendSyncReturnMessage(context, HttpRequest.HttpMethod.GET,
				Urls.PURCHASE_RATE_DETAIL_REPORT_FIND_PAGE_URL, "application/vnd.ykx.report_purchase_rate-v1+json", params)), HashMap.class);
	}
}
