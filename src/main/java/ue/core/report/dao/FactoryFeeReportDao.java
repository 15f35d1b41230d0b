/*
 * Reads the factory fee report page by page and, for one report id, its detail rows; it also
 * supplies options for the month and brand dropdown filters. Both reads turn optional filters,
 * orders and paging into query parameters and send a GET with the factory_fee media type. The
 * report page is parsed into a map, and the detail page into a list of FeeDetailReportVo.
 * getFieldFilterParameters returns the fixed month option, or one option per goods brand. The
 * brands come from a GoodsDao created on first use.
 */
package ue.core.report.dao;

import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.ArrayUtils;
import org.apache.http.HttpException;

import ue.core.bas.dao.GoodsDao;
import ue.core.common.constant.Urls;
import ue.core.common.dao.BaseDao;
import ue.core.common.query.FieldFilter;
import ue.core.common.query.FieldFilterParameter;
import ue.core.common.query.FieldOrder;
import ue.core.common.query.Pageable;
import ue.core.common.util.DaoUtils;
import ue.core.common.util.HttpUtils;
import ue.core.common.util.JSONUtils;
import ue.core.exception.DbException;
import ue.core.report.vo.FeeDetailReportVo;

/**
 * 厂家费用报表Dao
 * <p>
 * 1.1 日期列表("month_date")
 * <p>
 * 1.2 品牌("goods_brand")：下拉条件为品牌列表
 *
 */
public final class FactoryFeeReportDao extends BaseDao {

    /**
     * Names that getFieldFilterParameters answers; any other name yields an empty list.
     */
    public static final List<String> fieldFilterParameterNames = Arrays.asList("month_date", "goods_brand");
    /**
     * A single month option holding a ge filter on month_date built with the value 0; the
     * fixed-size list is shared and returned as is.
     */
    private static final List<FieldFilterParameter> monthDateFilterParameters = Arrays.asList(              // 日期列表
            new FieldFilterParameter("month_date", "month_date", null, FieldFilter.ge("month_date", 0)));
    /**
     * Set on first use by getGoodsDao and read only through it.
     */
    private GoodsDao goodsDao;

    public FactoryFeeReportDao() {
    }

    /**
     * 分页查找厂家费用报表
     *
     * @param fieldFilters 查询条件
     * @param fieldOrders 排序条件
     * @param pageable 分页参数
     * @throws DbException 数据库异常
     */
    public HashMap<String, Object> findPage(FieldFilter[] fieldFilters, FieldOrder[] fieldOrders, Pageable pageable) throws DbException, HttpException {
        // Only present arguments are added: filters and orders as JSON, and paging as page and
        // rows.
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
        String response = extractContent(HttpUtils.sendSyncReturnMessage(
                context, HttpRequest.HttpMethod.GET, Urls.FACTORY_FEE_REPORT_FIND_PAGE_URL, "application/vnd.ykx.report_factory_fee-v1+json", params));
        return JSONUtils.parseObject(response, HashMap.class);
    }

    /**
     * 根据id查找厂家费用明细报表
     *
     * @param id 厂家费用报表id
     * @param fieldFilters 查询条件
     * @param fieldOrders 排序条件
     * @param pageable 分页参数
     * @throws DbException 数据库异常
     */
    public List<FeeDetailReportVo> findDetailPage(String id, FieldFilter[] fieldFilters, FieldOrder[] fieldOrders, Pageable pageable) throws DbException, HttpException {
        // The id is put into the detail URL template with String.format, so the report is selected
        // by path rather than by a query parameter.
        String url = String.format(Urls.FACTORY_FEE_DETAIL_REPORT_FIND_PAGE_URL, id);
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
        String response = extractContent(HttpUtils.sendSyncReturnMessage(
                context, HttpRequest.HttpMethod.GET, url, "application/vnd.ykx.report_factory_fee-v1+json", params));
        // The reply is a JSON array; each element is parsed into a FeeDetailReportVo.
        return JSONUtils.parseArray(response, FeeDetailReportVo.class);
    }

    //下拉条件选项
    public List<FieldFilterParameter> getFieldFilterParameters(String fieldName) throws DbException {
        List<FieldFilterParameter> filterParameterList = null;
        // A null fieldName makes the String switch throw NullPointerException; an unmatched name
        // leaves the list null and ends in the empty fallback.
        switch (fieldName) {
            case "month_date"://月份
                filterParameterList = monthDateFilterParameters;
                break;
            case "goods_brand"://品牌
                // Brands are fetched by passing null to findGoodsBrandList, and each brand becomes
                // an option that filters goods_brand equal to it with the extra argument "g"; for
                // example, brands ["X","Y"] give two options labeled X and Y.
                List<String> categoryList = getGoodsDao().findGoodsBrandList(null);
                if (CollectionUtils.isNotEmpty(categoryList)) {
                    filterParameterList = new ArrayList<>(categoryList.size());
                    for (String category : categoryList) {
                        filterParameterList.add(new FieldFilterParameter(fieldName, null, category, FieldFilter.eq("goods_brand", category, "g")));
                    }
                }
                break;
        }
        // Never returns null; an empty brand list or an unknown name gives the immutable empty
        // list.
        return filterParameterList == null ? Collections.emptyList() : filterParameterList;
    }

    /**
     * Resolves GoodsDao through DaoUtils with this DAO's context on the first call and reuses it
     * afterwards.
     */
    private GoodsDao getGoodsDao() {
        if (goodsDao == null)
            goodsDao = DaoUtils.getInstance(context, GoodsDao.class);
        return goodsDao;
    }


}
