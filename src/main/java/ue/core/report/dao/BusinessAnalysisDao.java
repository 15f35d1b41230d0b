/*
 * Fetches the business analysis report by one synchronous HTTP GET. Optional filters go out as a
 * single JSON query parameter with the concurrent-comparison media type, and the reply is parsed
 * into a BusinessAnalysisVo.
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
import ue.core.report.vo.BusinessAnalysisVo;

public class BusinessAnalysisDao extends BaseDao {

    public BusinessAnalysisVo find(FieldFilter[] fieldFilters) throws DbException, HttpException {
        RequestParams params = new RequestParams();
        // A null or empty filter array adds no parameter, so the GET then carries no query string.
        if (ArrayUtils.isNotEmpty(fieldFilters))
            params.addQueryStringParameter("fieldFilters", JSONUtils.toJSONString(fieldFilters));
        String result = extractContent(HttpUtils.sendSyncReturnMessage(context, HttpRequest.HttpMethod.GET,
                Urls.BUSINESS_ANALYSIS_REPORT_URL, "application/vnd.ykx.report_concurrent_comparison-v1+json", params));
        return JSONUtils.parseObject(result, BusinessAnalysisVo.class);
    }

}
