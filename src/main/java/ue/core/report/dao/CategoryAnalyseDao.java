/*
 * Fetches category-analysis report data: a summary, a paged list, cover data, and growth,
 * gross-profit and unsalable-goods views. Each method builds query parameters only from the
 * arguments that are present, namely JSON filters, JSON orders, page and rows. It sends them with
 * GET to its own URL under one shared media type, then parses the extracted body into a VO, a list
 * of VOs or an untyped HashMap. The class declares no fields of its own and its methods do not
 * call each other, so they may be called in any order.
 */
package ue.core.report.dao;

import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.HashMap;
import java.util.List;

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
import ue.core.report.vo.CategoryAnalyseGrowUpVo;
import ue.core.report.vo.CategoryAnalyseProfitVo;
import ue.core.report.vo.CategoryAnalyseUnsalableVo;

public final class CategoryAnalyseDao extends BaseDao {

    /**
     * 查询类别分析数据
     * 
     * @param fieldFilters
     *            列表属性过滤
     * @param fieldOrders
     *            列表排序属性
     * @return 品牌分析列表
     * @throws DbException
     * @throws HttpException
     */
    public BrandAnalysisVo find(FieldFilter[] fieldFilters, FieldOrder[] fieldOrders) throws DbException, HttpException {
        // Null or empty filter and order arrays are left out entirely rather than sent as empty
        // JSON arrays.
        RequestParams params = new RequestParams();
        if (ArrayUtils.isNotEmpty(fieldFilters)) {
            params.addQueryStringParameter("fieldFilters", JSONUtils.toJSONString(fieldFilters));
        }
        if (ArrayUtils.isNotEmpty(fieldOrders)) {
            params.addQueryStringParameter("fieldOrders", JSONUtils.toJSONString(fieldOrders));
        }
        String content = extractContent(HttpUtils.sendSyncReturnMessage(context, HttpRequest.HttpMethod.GET,
                Urls.CATEGORY_ANALYSIS_FIND_URL, "application/vnd.ykx.report_category_analyse-v1+json", params));
        // The summary is parsed as a single BrandAnalysisVo; unlike findGrowUp and findUnsalable,
        // no list is expected here.
        return JSONUtils.parseObject(content, BrandAnalysisVo.class);
    }

    /**
     * 查询类别分析数据
     * 
     * @param fieldFilters
     *            列表属性过滤
     * @param fieldOrders
     *            列表排序属性
     * @param pageable
     *            翻页
     * @return 类别分析列表
     * @throws DbException
     * @throws HttpException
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
        // page and rows are sent together or not at all; with pageable null the request has no
        // paging parameters.
        if (pageable != null) {
            params.addQueryStringParameter("page", String.valueOf(pageable.getPage()));
            params.addQueryStringParameter("rows", String.valueOf(pageable.getRows()));
        }
        String content = extractContent(HttpUtils.sendSyncReturnMessage(context, HttpRequest.HttpMethod.GET,
                Urls.CATEGORY_ANALYSIS_FIND_LIST_URL, "application/vnd.ykx.report_category_analyse-v1+json", params));
        // The body becomes an untyped HashMap, so callers read entries by key and cast the values
        // themselves. Passing the raw HashMap.class makes the return an unchecked conversion to
        // HashMap<String, Object>.
        return JSONUtils.parseObject(content, HashMap.class);
    }

    /**
     * 查询类别分析数据封面
     * 
     * @param fieldFilters
     *            列表属性过滤
     * @param fieldOrders
     *            列表排序属性
     * @param pageable
     *            翻页
     * @return 类别分析封面数据
     * @throws DbException
     * @throws HttpException
     */
    public HashMap<String, Object> findCover(FieldFilter[] fieldFilters, FieldOrder[] fieldOrders, Pageable pageable)
            throws DbException, HttpException {
        // The parameters are built exactly as in findListPage and only the cover URL differs, so
        // the two must be kept in step when the query format changes.
        RequestParams params = new RequestParams();
        if (ArrayUtils.isNotEmpty(fieldFilters)) {
            params.addQueryStringParameter("fieldFilters", JSONUtils.toJSONString(fieldFilters));
        }
        if (ArrayUtils.isNotEmpty(fieldOrders)) {
            params.addQueryStringParameter("fieldOrders", JSONUtils.toJSONString(fieldOrders));
        }
        if (pageable != null) {
            params.addQueryStringParameter("page", String.valueOf(pageable.getPage()));
            params.addQueryStringParameter("rows", String.valueOf(pageable.getRows()));
        }
        String content = extractContent(HttpUtils.sendSyncReturnMessage(context, HttpRequest.HttpMethod.GET,
                Urls.CATEGORY_ANALYSIS_COVER_FIND_URL, "application/vnd.ykx.report_category_analyse-v1+json", params));
        // Returns an untyped map keyed by name, as findListPage does.
        return JSONUtils.parseObject(content, HashMap.class);
    }

    /**
     * 查询类别分析成长分析
     * 
     * @param fieldFilters
     *            服务端搜索过滤
     * @return 成长分析列表
     * @throws DbException
     * @throws HttpException
     */
    public List<CategoryAnalyseGrowUpVo> findGrowUp(FieldFilter[] fieldFilters) throws DbException, HttpException {
        // Only filters are sent, because growth data takes no ordering or paging.
        RequestParams params = new RequestParams();
        if (ArrayUtils.isNotEmpty(fieldFilters)) {
            params.addQueryStringParameter("fieldFilters", JSONUtils.toJSONString(fieldFilters));
        }
        String content = extractContent(HttpUtils.sendSyncReturnMessage(context, HttpRequest.HttpMethod.GET,
                Urls.CATEGORY_ANALYSIS_GROW_UP_FIND_URL, "application/vnd.ykx.report_category_analyse-v1+json", params));
        // The body is parsed as a JSON array, one CategoryAnalyseGrowUpVo per element.
        return JSONUtils.parseArray(content, CategoryAnalyseGrowUpVo.class);
    }

    /**
     * 查询类别分析毛利分析
     * 
     * @param fieldFilters
     *            服务端搜索过滤
     * @return 毛利分析数据
     * @throws DbException
     * @throws HttpException
     */
    public CategoryAnalyseProfitVo findProfit(FieldFilter[] fieldFilters) throws DbException, HttpException {
        // Only filters are sent, and the body is read as one CategoryAnalyseProfitVo rather than a
        // list.
        RequestParams params = new RequestParams();
        if (ArrayUtils.isNotEmpty(fieldFilters)) {
            params.addQueryStringParameter("fieldFilters", JSONUtils.toJSONString(fieldFilters));
        }
        String content = extractContent(HttpUtils.sendSyncReturnMessage(context, HttpRequest.HttpMethod.GET,
                Urls.CATEGORY_ANALYSIS_PROFIT_FIND_URL, "application/vnd.ykx.report_category_analyse-v1+json", params));
        return JSONUtils.parseObject(content, CategoryAnalyseProfitVo.class);
    }

    /**
     * 查询类别分析滞销分析
     * 
     * @param fieldFilters
     *            服务端搜索过滤
     * @param fieldOrders
     *            列表排序属性
     * @param pageable
     *            翻页
     * @return 滞销分析列表
     * @throws DbException
     * @throws HttpException
     */
    public List<CategoryAnalyseUnsalableVo> findUnsalable(FieldFilter[] fieldFilters, FieldOrder[] fieldOrders,
            Pageable pageable) throws DbException, HttpException {
        // This is the only list-returning method here that also accepts ordering and paging.
        RequestParams params = new RequestParams();
        if (ArrayUtils.isNotEmpty(fieldFilters)) {
            params.addQueryStringParameter("fieldFilters", JSONUtils.toJSONString(fieldFilters));
        }
        if (ArrayUtils.isNotEmpty(fieldOrders)) {
            params.addQueryStringParameter("fieldOrders", JSONUtils.toJSONString(fieldOrders));
        }
        if (pageable != null) {
            params.addQueryStringParameter("page", String.valueOf(pageable.getPage()));
            params.addQueryStringParameter("rows", String.valueOf(pageable.getRows()));
        }
        String content = extractContent(HttpUtils.sendSyncReturnMessage(context, HttpRequest.HttpMethod.GET,
                Urls.CATEGORY_ANALYSIS_UNSALABLE_FIND_URL, "application/vnd.ykx.report_category_analyse-v1+json",
                params));
        // Each array element in the body becomes one CategoryAnalyseUnsalableVo.
        return JSONUtils.parseArray(content, CategoryAnalyseUnsalableVo.class);
    }

}
