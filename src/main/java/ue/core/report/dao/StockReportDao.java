/*
 * Serves two stock report queries that return their data in different shapes. findDynamicPinRatio
 * passes the URL, media type, filters, orders, paging and the StockDynamicPinRatioVo element class
 * to the inherited getList, and returns a typed list. findProportion builds its query by hand,
 * sends a synchronous GET and returns the parsed reply as a HashMap. Both use the same stock media
 * type, and neither keeps state between calls.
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
import ue.core.report.vo.StockDynamicPinRatioVo;

/**
 * 库存状态表数据访问类。
 */
public final class StockReportDao extends BaseDao {

    /**
     * 查询动销比列表分页数据。
     *
     * @param filters 过滤选项
     * @param orders  排序选项
     * @param pageable   分页选项
     *
     * @throws DbException   数据库操作异常
     * @throws HttpException 异常
     */
    public List<StockDynamicPinRatioVo> findDynamicPinRatio(FieldFilter[] filters, FieldOrder[] orders, Pageable pageable) throws DbException, HttpException {
        // Everything beyond choosing the endpoint, media type and element class is done by the
        // inherited getList. A change to how this query is sent or parsed therefore belongs there,
        // not in this method.
        return getList(Urls.STOCK_DPR_FIND_PAGE_URL, "application/vnd.ykx.report_stock-v1+json", filters, orders, pageable, StockDynamicPinRatioVo.class);
    }

    /**
     * 查询单品资金占比列表分页数据。
     *
     * @param filters 过滤选项
     * @param orders  排序选项
     * @param pageable   分页选项
     *
     * @throws DbException   数据库操作异常
     * @throws HttpException 异常
     */
    @SuppressWarnings("unchecked")
    public HashMap<String, Object> findProportion(FieldFilter[] filters, FieldOrder[] orders, Pageable pageable) throws DbException, HttpException {
        // 查询参数
        RequestParams params = new RequestParams();
        // Each non-empty array becomes one query parameter holding a JSON string; a null or
        // zero-length array is left out.
        if (ArrayUtils.isNotEmpty(filters)) {
            params.addQueryStringParameter("fieldFilters", JSONUtils.toJSONString(filters));
        }
        if (ArrayUtils.isNotEmpty(orders)) {
            params.addQueryStringParameter("fieldOrders", JSONUtils.toJSONString(orders));
        }
        // The two paging keys go together, and only when a Pageable is supplied.
        if (pageable != null) {
            params.addQueryStringParameter("page", String.valueOf(pageable.getPage()));
            params.addQueryStringParameter("rows", String.valueOf(pageable.getRows()));
        }

        // 发送请求
        String json = extractContent(HttpUtils.sendSyncReturnMessage(context, HttpRequest.HttpMethod.GET, Urls.STOCK_PROPORTION_FIND_PAGE_URL, "application/vnd.ykx.report_stock-v1+json", params));

        // 返回结果
        return JSONUtils.parseObject(json, HashMap.class);
    }
}
