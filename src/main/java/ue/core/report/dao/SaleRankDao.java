/*
 * Serves the sales-ranking report and the filter choices shown for it. findPage rewrites some
 * incoming filters in place before serializing them, and findDetailPage queries one ranked item by
 * putting its id into the URL. getFieldFilterParameters builds the selectable filter values for a
 * named field, loading brands and categories through GoodsDao and salespeople through
 * EnterpriseUserDao. Those two DAOs are created lazily from the shared context and cached in
 * fields for later calls. The category choices it builds carry a category_name filter, which is
 * exactly the shape findPage later rewrites into a prefix match on category_code.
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

import ue.core.bas.dao.EnterpriseUserDao;
import ue.core.bas.dao.GoodsDao;
import ue.core.bas.entity.GoodsCategory;
import ue.core.bas.vo.EnterpriseUserVo;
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

/**
 * 销售排行Dao
 *
 */
public class SaleRankDao extends BaseDao {

    /**
     * 可过滤字段的字段名
     *
     */
    public static final List<String> fieldFilterParameterNames = Arrays.asList(
            "time_date", "brand_name", "goods_category_name");

    /**
     * The same field names plus "salesman", the only extra case getFieldFilterParameters handles.
     */
    public static final List<String> fieldFilterParameterNamesForBoss = Arrays.asList(
            "time_date", "brand_name", "goods_category_name", "salesman");

    /**
     * Created on first use by getGoodsDao; read it through that getter, not directly, or it may
     * still be null.
     */
    private GoodsDao goodsDao;

    /**
     * Created on first use by getEnterpriseUserDao, under the same rule as goodsDao.
     */
    private EnterpriseUserDao enterpriseUserDao;

    /**
     * 分页查询销售排行列表
     *
     * @param filters  查询条件
     * @param orders   排序条件
     * @param pageable 分页信息
     * @return 分页信息
     * @throws ue.core.exception.DbException
     */
    public HashMap<String, Object> findPage(FieldFilter[] filters, FieldOrder[] orders, Pageable pageable) throws DbException, HttpException {
        //处理分类过滤条件，只查询从属当前分类以及当前分类的所有子类的数据
        if (filters != null && filters.length > 0) {
            // The loop visits every filter, so pinyin_acronym filters are upper-cased wherever
            // they appear in the array.
            for (FieldFilter filter : filters) {
                // The FieldFilter objects are changed in place, so the caller's array is altered;
                // a second call with the same array no longer matches here because the field is
                // already category_code.
                if("category_name".equals(filter.getField())){
                    // The cast needs the value to be a String; the category choices built below
                    // supply the category code here.
                    String categoryCode = (String) filter.getValue();

                    // The category filter becomes a prefix match, so a code like "0102" selects
                    // that category and every descendant whose code starts with it, giving
                    // category_code like "0102%".
                    filter.setField("category_code");
                    filter.setOperator(FieldFilter.Operator.like);
                    filter.setValue(categoryCode + "%");
                    // Forced to AND so the category restriction narrows the other filters rather
                    // than widening the result.
                    filter.setIsAnd(true);
                    continue;
                } else if ("pinyin_acronym".equals(filter.getField())) {
                    // The value must be a non-null String, since toUpperCase is called on it
                    // directly.
                    filter.setValue(((String) filter.getValue()).toUpperCase());
                }
            }
        }
        // The rewritten filters are serialized here, so the server sees the category_code form,
        // never category_name.
        RequestParams params = new RequestParams();
        if (ArrayUtils.isNotEmpty(filters)) {
            params.addQueryStringParameter("fieldFilters", JSONUtils.toJSONString(filters));
        }
        if (ArrayUtils.isNotEmpty(orders)) {
            params.addQueryStringParameter("fieldOrders", JSONUtils.toJSONString(orders));
        }
        if (pageable != null) {
            params.addQueryStringParameter("page", String.valueOf(pageable.getPage()));
            params.addQueryStringParameter("rows", String.valueOf(pageable.getRows()));
        }
        return JSONUtils.parseObject(extractContent(HttpUtils.sendSyncReturnMessage(context,
                HttpRequest.HttpMethod.GET,
                Urls.SALE_RANK_FIND_PAGE_URL,
                "application/vnd.ykx.report_sale_rank-v1+json", params)), HashMap.class);
    }

    /**
     * 分页查询销售某一商品清单
     *
     * @param filters  查询条件
     * @param orders   排序条件
     * @param pageable 分页信息
     * @param rankId   商品id
     * @return 分页信息
     * @throws ue.core.exception.DbException
     */
    public HashMap<String, Object> findDetailPage(String rankId, FieldFilter[] filters, FieldOrder[] orders, Pageable pageable) throws DbException, HttpException {
        // rankId is substituted into the URL template by String.format rather than sent as a query
        // parameter; a null rankId is formatted as the text "null".
        String url = String.format(Urls.SALE_DETAIL_FIND_PAGE_URL, rankId);
        RequestParams params = new RequestParams();
        if (ArrayUtils.isNotEmpty(filters)) {
            params.addQueryStringParameter("fieldFilters", JSONUtils.toJSONString(filters));
        }
        if (ArrayUtils.isNotEmpty(orders)) {
            params.addQueryStringParameter("fieldOrders", JSONUtils.toJSONString(orders));
        }
        if (pageable != null) {
            params.addQueryStringParameter("page", String.valueOf(pageable.getPage()));
            params.addQueryStringParameter("rows", String.valueOf(pageable.getRows()));
        }
        return JSONUtils.parseObject(extractContent(HttpUtils.sendSyncReturnMessage(context,
                HttpRequest.HttpMethod.GET,
                url,
                "application/vnd.ykx.report_sale_rank-v1+json", params)), HashMap.class);
    }

    /**
     * 获取可过滤字段信息
     *
     * @param parameterName 字段信息
     */
    public List<FieldFilterParameter> getFieldFilterParameters(String parameterName) throws DbException, HttpException {
        // Stays null for an unknown name or an empty lookup, and is replaced by an empty list on
        // return.
        List<FieldFilterParameter> parameters = null;
        // A switch on a String throws NullPointerException for a null parameterName, so callers
        // must pass one of the names listed above.
        switch (parameterName) {
            case "time_date":
                parameters = timeDateFilterParameters;
                break;
            case "brand_name":
                // Each call to this case queries the brands again; nothing is cached apart from
                // the DAO instance.
                List<String> goodsBrandList = getGoodsDao().findGoodsBrandList(null);
                if (CollectionUtils.isNotEmpty(goodsBrandList)) {
                    String goodsBrandCode;
                    parameters = new ArrayList<>(goodsBrandList.size());
                    for (String goodsBrandName : goodsBrandList) {
                        // The brand name doubles as its code, so the equality filter matches on
                        // the name itself.
                        goodsBrandCode = goodsBrandName;
                        parameters.add(new FieldFilterParameter(parameterName, null, goodsBrandName,
                                FieldFilter.eq(parameterName, goodsBrandCode, "g")));
                    }
                }
                break;
            case "goods_category_name":
                List<GoodsCategory> goodsCategories = getGoodsDao().findGoodsCategoryList(null);
                if (CollectionUtils.isNotEmpty(goodsCategories)) {
                    parameters = new ArrayList<>(goodsCategories.size());
                    for (GoodsCategory goodsCategory : goodsCategories) {
                        // The filter built here uses field category_name with the category code as
                        // value, which findPage turns into a category_code prefix match.
                        parameters.add(new FieldFilterParameter(parameterName, null, goodsCategory.getName(), goodsCategory.getId(), goodsCategory.getCode(),
                                FieldFilter.eq("category_name", goodsCategory.getCode(), "g")));
                    }
                }
                break;
            case "salesman":
                // Salespeople come from EnterpriseUserDao's shared filter and order constants with
                // a null Pageable, so the whole list is loaded in one request.
                List<EnterpriseUserVo> enterpriseUserVos = getEnterpriseUserDao().findPage(EnterpriseUserDao.incumbencyFilters, EnterpriseUserDao.nameAscOrders, null);
                if (CollectionUtils.isNotEmpty(enterpriseUserVos)) {
                    parameters = new ArrayList<>(enterpriseUserVos.size());
                    for (EnterpriseUserVo enterpriseUserVo : enterpriseUserVos) {
                        // Selecting a salesperson filters on salemanId with the user's id, not on
                        // the display name.
                        parameters.add(new FieldFilterParameter(parameterName, null, enterpriseUserVo.getName(),
                                FieldFilter.eq("salemanId", enterpriseUserVo.getId(), "o")));
                    }
                }
                break;
            default:
                break;
        }
        // Callers never get null; for "time_date" they get the shared static list itself, which is
        // fixed-size and shared by every caller.
        return parameters == null ? Collections.<FieldFilterParameter>emptyList() : parameters;
    }

    /**
     * Two fixed entries, a begin and an end bound, built once and returned as-is for every
     * time_date request.
     */
    private static final List<FieldFilterParameter> timeDateFilterParameters = Arrays.asList(
            new FieldFilterParameter("time_date", "begin_date", null, FieldFilter.ge("startDate", 0)),
            new FieldFilterParameter("time_date", "end_date", null, FieldFilter.le("endDate", 0))
    );

    /**
     * Lazy creation uses the context inherited from BaseDao; there is no locking, so two threads
     * calling at once may each create an instance.
     */
    private GoodsDao getGoodsDao() {
        if (goodsDao == null) {
            goodsDao = DaoUtils.getInstance(context, GoodsDao.class);
        }
        return goodsDao;
    }

    private EnterpriseUserDao getEnterpriseUserDao() {
        if (enterpriseUserDao == null) {
            enterpriseUserDao = DaoUtils.getInstance(context, EnterpriseUserDao.class);
        }
        return enterpriseUserDao;
    }
}
