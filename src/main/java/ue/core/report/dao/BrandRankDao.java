/*
 * Fetches brand ranking data by synchronous HTTP GET with the brand-rank media type. findPage
 * requests the ranking page, and findDetailPage requests one brand's detail page by placing its id
 * in the URL. Both build the same optional filter, order and paging parameters and parse the reply
 * into a HashMap.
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

public final class BrandRankDao extends BaseDao {
    public HashMap<String, Object> findPage(FieldFilter[] fieldFilters, FieldOrder[] orders, Pageable pageable) throws DbException, HttpException {
        // Null or empty arrays and a null pageable add nothing, so callers may pass null for any
        // of them.
        RequestParams params = new RequestParams();
        if (ArrayUtils.isNotEmpty(fieldFilters))
            params.addQueryStringParameter("fieldFilters", JSONUtils.toJSONString(fieldFilters));
        if (ArrayUtils.isNotEmpty(orders))
            params.addQueryStringParameter("fieldOrders", JSONUtils.toJSONString(orders));
        if (pageable != null) {
            params.addQueryStringParameter("page", String.valueOf(pageable.getPage()));
            params.addQueryStringParameter("rows", String.valueOf(pageable.getRows()));
        }
        String result = extractContent(HttpUtils.sendSyncReturnMessage(context, HttpRequest.HttpMethod.GET, Urls.BRAND_RANK_FIND_PAGE_URL, "application/vnd.ykx.report_brand_rank-v1+json", params));
        return JSONUtils.parseObject(result, HashMap.class);
    }

    public HashMap<String, Object> findDetailPage(String brandId, FieldFilter[] fieldFilters, FieldOrder[] orders, Pageable pageable) throws DbException, HttpException {
        // The brand id is substituted into the URL template with String.format before the
        // parameters are built.
        String url = String.format(Urls.BRAND_DETAIL_FIND_PAGE_URL, brandId);
        RequestParams params = new RequestParams();
        if (ArrayUtils.isNotEmpty(fieldFilters))
            params.addQueryStringParameter("fieldFilters", JSONUtils.toJSONString(fieldFilters));
        if (ArrayUtils.isNotEmpty(orders))
            params.addQueryStringParameter("fieldOrders", JSONUtils.toJSONString(orders));
        // Paging is sent as a pair; e.g. page 1 with rows 50 adds page=1 and rows=50, and without
        // a Pageable neither appears.
        if (pageable != null) {
            params.addQueryStringParameter("page", String.valueOf(pageable.getPage()));
            params.addQueryStringParameter("rows", String.valueOf(pageable.getRows()));
        }
        // The target is the formatted URL rather than a constant, so each brand id gets its own
        // request path.
        String result = extractContent(HttpUtils.sendSyncReturnMessage(context, HttpRequest.HttpMethod.GET, url, "application/vnd.ykx.report_brand_rank-v1+json", params));
        return JSONUtils.parseObject(result, HashMap.class);
    }
}
