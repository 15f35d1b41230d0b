/*
 * Fetches three business-analysis detail lists: stock turnover rate, unsalable days and sellable
 * days. The three methods differ only in their endpoint URL. Each builds the same query from
 * optional JSON filters and optional paging, sends it with GET under one shared media type, and
 * parses the extracted body into a BusinessAnalysisStockRateDetailListVo. The class declares no
 * fields of its own, so the methods do not depend on each other and may be called in any order.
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
import ue.core.common.vo.Message;
import ue.core.exception.DbException;
import ue.core.report.vo.BusinessAnalysisStockRateDetailListVo;

public class BusinessAnalysisStockRateDetailListDao extends BaseDao {

    /**
     * 查询经营分析库存周转率详细列表
     * 
     * @param pageable
     *            翻页
     * @param fieldFilters
     *            简易搜索属性
     * @return 详细列表
     * @throws DbException
     * @throws HttpException
     */
    public BusinessAnalysisStockRateDetailListVo find(Pageable pageable, FieldFilter[] fieldFilters)
            throws DbException, HttpException {
        // Parameters are added only when present; with filters empty or null and pageable null,
        // the request carries no query parameters at all.
        RequestParams params = new RequestParams();
        if (ArrayUtils.isNotEmpty(fieldFilters)) {
            params.addQueryStringParameter("fieldFilters", JSONUtils.toJSONString(fieldFilters));
        }
        // page and rows are sent as decimal strings together or not at all, for example page 2
        // with 20 rows adds page=2 and rows=20; neither is range-checked here.
        if (pageable != null) {
            params.addQueryStringParameter("page", String.valueOf(pageable.getPage()));
            params.addQueryStringParameter("rows", String.valueOf(pageable.getRows()));
        }
        Message responseContent = HttpUtils.sendSyncReturnMessage(context, HttpRequest.HttpMethod.GET,
                Urls.BUSINESS_ANALYSIS_REPORT_STOCK_RATE_DETAIL_URL,
                "application/vnd.ykx.report_overdue_account-v1+json", params);
        // All three methods parse into this same VO type, so a change to its shape affects each of
        // them.
        return JSONUtils.parseObject(extractContent(responseContent), BusinessAnalysisStockRateDetailListVo.class);
    }

    /**
     * 查询经营分析滞销天数详细列表
     * 
     * @param pageable
     *            翻页
     * @param fieldFilters
     *            简易搜索属性
     * @return 详细列表
     * @throws DbException
     * @throws HttpException
     */
    public BusinessAnalysisStockRateDetailListVo findUnsalableDays(Pageable pageable, FieldFilter[] fieldFilters)
            throws DbException, HttpException {
        // The query building matches find and only the endpoint differs, so any change to filter
        // or paging handling has to be made in all three methods.
        RequestParams params = new RequestParams();
        if (ArrayUtils.isNotEmpty(fieldFilters)) {
            params.addQueryStringParameter("fieldFilters", JSONUtils.toJSONString(fieldFilters));
        }
        if (pageable != null) {
            params.addQueryStringParameter("page", String.valueOf(pageable.getPage()));
            params.addQueryStringParameter("rows", String.valueOf(pageable.getRows()));
        }
        Message responseContent = HttpUtils.sendSyncReturnMessage(context, HttpRequest.HttpMethod.GET,
                Urls.BUSINESS_ANALYSIS_REPORT_UNSALABLE_DAYS_DETAIL_URL,
                "application/vnd.ykx.report_overdue_account-v1+json", params);
        return JSONUtils.parseObject(extractContent(responseContent), BusinessAnalysisStockRateDetailListVo.class);
    }

    /**
     * 查询经营分析可销售天数详细列表
     * 
     * @param pageable
     *            翻页
     * @param fieldFilters
     *            简易搜索属性
     * @return 详细列表
     * @throws DbException
     * @throws HttpException
     */
    public BusinessAnalysisStockRateDetailListVo findSellDays(Pageable pageable, FieldFilter[] fieldFilters)
            throws DbException, HttpException {
        // Identical to the two methods above apart from the sellable-days URL.
        RequestParams params = new RequestParams();
        if (ArrayUtils.isNotEmpty(fieldFilters)) {
            params.addQueryStringParameter("fieldFilters", JSONUtils.toJSONString(fieldFilters));
        }
        if (pageable != null) {
            params.addQueryStringParameter("page", String.valueOf(pageable.getPage()));
            params.addQueryStringParameter("rows", String.valueOf(pageable.getRows()));
        }
        Message responseContent = HttpUtils.sendSyncReturnMessage(context, HttpRequest.HttpMethod.GET,
                Urls.BUSINESS_ANALYSIS_REPORT_SELL_DAYS_DETAIL_URL,
                "application/vnd.ykx.report_overdue_account-v1+json", params);
        return JSONUtils.parseObject(extractContent(responseContent), BusinessAnalysisStockRateDetailListVo.class);
    }

}
