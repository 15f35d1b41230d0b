/*
 * Retrieves the goods brand analysis report in two forms: find returns one BrandAnalysisVo
 * summary, and findListPage returns a paged listing as a generic map. Both send a synchronous GET
 * with optional JSON-serialized filters and orders under the same report media type, differing
 * only in URL, paging and the type the content is parsed into.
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

/**
 * 商品品牌统计表
 */
public final class GoodsAnalysisDao extends BaseDao {

    public GoodsAnalysisDao() {
        super();
    }

    /**
     * 商品品牌统计表
     */
    public BrandAnalysisVo find(FieldFilter[] fieldFilters, FieldOrder[] fieldOrders) throws DbException, HttpException {
        // The summary request takes no Pageable, so only filters and orders can be sent.
        RequestParams params = new RequestParams();

        // Null or empty arrays add no parameter at all.
        if (ArrayUtils.isNotEmpty(fieldFilters)) {
            params.addQueryStringParameter("fieldFilters", JSONUtils.toJSONString(fieldFilters));
        }

        if (ArrayUtils.isNotEmpty(fieldOrders)) {
            params.addQueryStringParameter("fieldOrders", JSONUtils.toJSONString(fieldOrders));
        }

        // The extracted content is parsed as a single JSON object into BrandAnalysisVo.
        return JSONUtils.parseObject(extractContent(HttpUtils.sendSyncReturnMessage(context, HttpRequest.HttpMethod.GET, Urls.GOODS_ANALYSIS_FIND_URL, "application/vnd.ykx.report_goods_analysis-v1+json", params)), BrandAnalysisVo.class);
    }

    /**
     * 商品品牌统计列表
     */
    public HashMap<String, Object> findListPage(FieldFilter[] fieldFilters, FieldOrder[] fieldOrders, Pageable pageable)
            throws DbException, HttpException {

        RequestParams params = new RequestParams();

        if (ArrayUtils.isNotEmpty(fieldFilters)) {
            params.addQueryStringParameter("fieldFilters", JSONUtils.toJSONString(fieldFilters));
        }

        if (ArrayUtils.isNotEmpty(fieldOrders)) {
            params.addQueryStringParameter("fieldOrders", JSONUtils.toJSONString(fieldOrders));
        }

        // A null Pageable sends neither page nor rows.
        if (pageable != null) {
            params.addQueryStringParameter("page", String.valueOf(pageable.getPage()));
            params.addQueryStringParameter("rows", String.valueOf(pageable.getRows()));
        }

        // Same media type as find, but the content is parsed as a generic HashMap.
        return JSONUtils.parseObject(extractContent(HttpUtils.sendSyncReturnMessage(context, HttpRequest.HttpMethod.GET, Urls.GOODS_ANALYSIS_FIND_LIST_URL, "application/vnd.ykx.report_goods_analysis-v1+json", params)), HashMap.class);
    }
}
