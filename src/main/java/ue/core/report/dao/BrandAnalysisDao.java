/*
 * Loads brand analysis report data by synchronous HTTP GET with the brand-analysis media type.
 * find parses the reply straight into a BrandAnalysisVo and sends no paging. findListPage adds
 * page and rows and parses the reply into a generic HashMap.
 */
package ue.core.report.dao;

import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.HashMap;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.http.HttpException;

import ue.core.common.constant.Urls;
import ue.core.common.dao.BaseDao;
import ue.core.common.query.FieldFilter;
import ue.core.common.query.FieldOrder;
import ue.core.common.query.Pageable;
import ue.core.common.util.HttpUtils;
import ue.core.common.util.JSONUtils;
import ue.core.exception.DbException;
import ue.core.report.vo.BrandAnalysisVo;

public final class BrandAnalysisDao extends BaseDao {
    public BrandAnalysisVo find(FieldFilter[] fieldFilters,FieldOrder[] orders) throws DbException, HttpException {
        // Filters and orders are optional, and each non-empty array is serialized to one JSON
        // string. With both empty, the GET goes out with no query parameters.
        RequestParams params = new RequestParams();
        if (ArrayUtils.isNotEmpty(fieldFilters))
            params.addQueryStringParameter("fieldFilters", JSONUtils.toJSONString(fieldFilters));
        if (ArrayUtils.isNotEmpty(orders))
            params.addQueryStringParameter("fieldOrders", JSONUtils.toJSONString(orders));
        String result = extractContent(HttpUtils.sendSyncReturnMessage(context, HttpRequest.HttpMethod.GET, Urls.BRAND_ANALYSIS_FIND_URL, "application/vnd.ykx.report_brand_analysis-v1+json", params));
        // The reply, after extractContent, is parsed into a typed BrandAnalysisVo rather than a
        // map.
        return JSONUtils.parseObject(result, BrandAnalysisVo.class);
    }
    /**
     * 查询品牌的分页列表
     *
     * @param fieldFilters 字段过滤器对象
     * @param orders       排序字段数组
     * @param pageable     分页数据
     * @return 结果 Map
     * @throws DbException
     * @throws HttpException
     */
    public HashMap<String, Object> findListPage(FieldFilter[] fieldFilters, FieldOrder[] orders, Pageable pageable) throws DbException, HttpException {
        RequestParams params = new RequestParams();
        if (ArrayUtils.isNotEmpty(fieldFilters))
            params.addQueryStringParameter("fieldFilters", JSONUtils.toJSONString(fieldFilters));
        if (ArrayUtils.isNotEmpty(orders))
            params.addQueryStringParameter("fieldOrders", JSONUtils.toJSONString(orders));
        // Page and rows are sent only when a Pageable is given; e.g. page 0 with rows 10 adds
        // page=0 and rows=10.
        if (pageable != null) {
            params.addQueryStringParameter("page", String.valueOf(pageable.getPage()));
            params.addQueryStringParameter("rows", String.valueOf(pageable.getRows()));
        }
        // Uses the same filter and order parameters as find, but targets the list URL and parses
        // the reply into a map with string keys.
        String result = extractContent(HttpUtils.sendSyncReturnMessage(context, HttpRequest.HttpMethod.GET, Urls.BRAND_ANALYSIS_FIND_LIST_URL, "application/vnd.ykx.report_brand_analysis-v1+json",params));
        return JSONUtils.parseObject(result, HashMap.class);
    }
}
