/*
 * Fetches the manage report with one synchronous GET request and maps the extracted response
 * content onto a ManageReportVo.
 */
package ue.core.report.dao;

import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.http.HttpException;

import ue.core.common.constant.Urls;
import ue.core.common.dao.BaseDao;
import ue.core.common.query.FieldFilter;
import ue.core.common.util.HttpUtils;
import ue.core.common.util.JSONUtils;
import ue.core.exception.DbException;
import ue.core.report.vo.ManageReportVo;

/**
 *  经营报表
 */
public final class ManageReportDao extends BaseDao {
	/**
	 * 查询经营报表
	 */
	public ManageReportVo find(FieldFilter[] filters) throws DbException, HttpException {
		RequestParams params = new RequestParams();
		// Filters are sent together as one JSON array in the fieldFilters query parameter. A null
		// or empty array adds nothing, so the request then carries no parameters at all.
		if(ArrayUtils.isNotEmpty(filters)) {
			params.addQueryStringParameter("fieldFilters", JSONUtils.toJSONString(filters));
		}

		return JSONUtils.parseObject(extractContent(HttpUtils.sendSyncReturnMessage(context, HttpRequest.HttpMethod.GET,
			Urls.MANAGE_REPORT_FIND_URL, "application/vnd.ykx.report_manage-v1+json", params)), ManageReportVo.class);
	}
}
