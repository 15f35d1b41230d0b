/*
 * Requests the sales detail of the business analysis report by one synchronous HTTP GET. It sends
 * optional statistics, trend, filter and paging parameters and parses the reply into a
 * BusinessAnalysisSaleDetailVo.
 */
package ue.core.report.dao;

import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.http.HttpException;

import ue.core.common.constant.Urls;
import ue.core.common.dao.BaseDao;
import ue.core.common.query.FieldFilter;
import ue.core.common.query.Pageable;
import ue.core.common.util.HttpUtils;
import ue.core.common.util.JSONUtils;
import ue.core.exception.DbException;
import ue.core.report.vo.BusinessAnalysisSaleDetailVo;

public class BusinessAnalysisSaleDetailDao extends BaseDao {

    public BusinessAnalysisSaleDetailVo find(Pageable pageable, String statistics, String trend, FieldFilter[] fieldFilters) throws DbException, HttpException {
        RequestParams params = new RequestParams();
        // statistics and trend are checked only for null, so an empty string is still sent as an
        // empty parameter. Calling toString on a String returns the same value.
        if (statistics != null)
            params.addQueryStringParameter("statistics", statistics.toString());
        if (trend != null)
            params.addQueryStringParameter("trend", trend.toString());
        if (ArrayUtils.isNotEmpty(fieldFilters))
            params.addQueryStringParameter("fieldFilters", JSONUtils.toJSONString(fieldFilters));
        // Paging is added as a pair; e.g. page 0 with rows 30 adds page=0 and rows=30.
        if (pageable != null) {
            params.addQueryStringParameter("page", String.valueOf(pageable.getPage()));
            params.addQueryStringParameter("rows", String.valueOf(pageable.getRows()));
        }
        String result = extractContent(HttpUtils.sendSyncReturnMessage(context, HttpRequest.HttpMethod.GET,
                Urls.BUSINESS_ANALYSIS_REPORT_DETAIL_URL, "application/vnd.ykx.report_overdue_account-v1+json", params));
        return JSONUtils.parseObject(result, BusinessAnalysisSaleDetailVo.class);
    }
}
