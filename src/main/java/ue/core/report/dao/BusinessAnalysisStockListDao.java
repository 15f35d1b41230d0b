/*
 * Fetches the business-analysis stock list from the server. Optional simple-search filters are
 * serialized to JSON as one query parameter, and the request is sent with GET. The body taken from
 * the returned Message is then parsed into a single BusinessAnalysisStockListVo.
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
import ue.core.common.vo.Message;
import ue.core.exception.DbException;
import ue.core.report.vo.BusinessAnalysisStockListVo;

public class BusinessAnalysisStockListDao extends BaseDao {

    /**
     * 查询经营分析库存列表
     * 
     * @param fieldFilters
     *            简易搜索属性
     * @return 库存列表
     * @throws DbException
     * @throws HttpException
     */
    public BusinessAnalysisStockListVo find(FieldFilter[] fieldFilters) throws DbException, HttpException {
        // A null or zero-length filter array adds no fieldFilters parameter at all, so the request
        // carries no filter rather than an empty JSON array.
        RequestParams params = new RequestParams();
        if (ArrayUtils.isNotEmpty(fieldFilters)) {
            params.addQueryStringParameter("fieldFilters", JSONUtils.toJSONString(fieldFilters));
        }
        Message responseContent = HttpUtils.sendSyncReturnMessage(context, HttpRequest.HttpMethod.GET,
                Urls.BUSINESS_ANALYSIS_REPORT_STOCK_LISTS_URL, "application/vnd.ykx.report_overdue_account-v1+json",
                params);
        // The text taken from the Message by extractContent is parsed as one object, not as a
        // list.
        return JSONUtils.parseObject(extractContent(responseContent), BusinessAnalysisStockListVo.class);
    }

}
