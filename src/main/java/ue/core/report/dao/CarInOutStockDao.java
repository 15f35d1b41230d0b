/*
 * Reads a salesman's vehicle in/out/stock report and supplies the option lists a filter screen can
 * offer for it. findPage first rewrites the caller's filters in place, turning category filters
 * into category_code prefix matches and upper-casing pinyin_acronym values. It then sends those
 * filters with the optional print flag, orders and paging in a GET whose URL carries the salesman
 * ID. getFieldFilterParameters builds choices for each name in fieldFilterParameterNames, and its
 * category choices carry the category code that findPage later turns into a prefix match.
 */
package ue.core.report.dao;

import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.ArrayUtils;
import org.apache.http.HttpException;

import ue.core.bas.dao.GoodsDao;
import ue.core.bas.entity.GoodsCategory;
import ue.core.common.constant.Urls;
import ue.core.common.dao.BaseDao;
import ue.core.common.query.FieldFilter;
import ue.core.common.query.FieldFilterParameter;
import ue.core.common.query.FieldOrder;
import ue.core.common.query.Pageable;
import ue.core.common.util.DaoUtils;
import ue.core.common.util.HttpUtils;
import ue.core.common.util.JSONUtils;
import ue.core.common.vo.Message;
import ue.core.exception.DbException;
import ue.core.report.vo.CarInOutStockVo;

public final class CarInOutStockDao extends BaseDao {

    /**
     * These are the names for which getFieldFilterParameters builds choices; any other name yields
     * an empty list.
     */
    public static final List<String> fieldFilterParameterNames = Arrays.asList("time_date",
            "brand_name", "goods_category_name");

    /**
     * Fixed begin/end date choices shared by every caller. getFieldFilterParameters returns this
     * same instance, which Arrays.asList makes fixed in size, so adding or removing entries throws
     * and changing an entry affects later calls.
     */
    private static final List<FieldFilterParameter> timeDateFilterParameters = Arrays.asList(
            new FieldFilterParameter("time_date", "begin_date", null,
                    FieldFilter.ge("startDate", Integer.valueOf(0))),
            new FieldFilterParameter("time_date", "end_date", null,
                    FieldFilter.le("endDate", Integer.valueOf(0))));

    private GoodsDao goodsDao;

    /**
     * 查询车辆进出存量
     * 
     * @param salesmanId
     *            业务员ID
     * @param fieldFilters
     *            列表属性过滤
     * @param fieldOrders
     *            列表排序属性
     * @param pageable
     *            翻页
     * @return 进出存列表
     * @throws DbException
     * @throws HttpException
     */
    public List<CarInOutStockVo> findPage(Boolean ifValid, Boolean ifPrint, String salesmanId,
            FieldFilter[] fieldFilters, FieldOrder[] fieldOrders, Pageable pageable) throws DbException, HttpException {
        // The caller's FieldFilter objects are changed in place, so afterwards the array holds
        // category_code filters. Passing the same array again is harmless, because a renamed
        // filter no longer matches category_name and upper-casing gives the same result twice.
        if (fieldFilters != null && fieldFilters.length > 0) {
            for (FieldFilter filter : fieldFilters) {
                String field = filter.getField();
                // A category filter becomes a prefix match on category_code, e.g. value "01" gives
                // category_code like "01%"; every such filter is rewritten.
                if ("category_name".equals(field)) {
                    String categoryCodePrefix = (String) filter.getValue();
                    filter.setField("category_code");
                    filter.setOperator(FieldFilter.Operator.like);
                    filter.setValue(categoryCodePrefix + "%");
                    filter.setIsAnd(true);

                    // Filters after a category filter are still normalized, including any
                    // pinyin_acronym filter that follows it.
                    continue;
                } else if ("pinyin_acronym".equals(field)) {
                    // The value must be a non-null String, otherwise this throws before any
                    // request is sent.
                    filter.setValue(((String) filter.getValue()).toUpperCase());
                }
            }
        }

        // The filter rewrite above runs before this check, so the caller's filters are already
        // altered even when the call stops here.
        checkNotEmpty(salesmanId, "salemanId is empty.");
        // The salesman ID is placed into the URL template by String.format rather than sent as a
        // query parameter.
        String url = String.format(Urls.CAR_INOUTSTOCK_FIND_PAGE_URL, salesmanId);
        RequestParams params = new RequestParams();
        // ifPrint goes out as "true" or "false" only when it is given; null leaves it out.
        if (ifPrint != null) {
            params.addQueryStringParameter("ifPrint", ifPrint.toString());
        }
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

        Message responseContent = HttpUtils.sendSyncReturnMessage(context, HttpRequest.HttpMethod.GET, url,
                "application/vnd.ykx.report_car_inoutstock-v1+json", params);
        // The body is parsed as a JSON array, giving one CarInOutStockVo per element.
        return JSONUtils.parseArray(extractContent(responseContent), CarInOutStockVo.class);
    }

    public List<FieldFilterParameter> getFieldFilterParameters(String fieldName) throws DbException {
        List<FieldFilterParameter> fieldFilterParameters = null;
        // Switching on a String throws NullPointerException when fieldName is null.
        switch (fieldName) {
        case "brand_name":
            // Brands are loaded afresh on each call. A null or empty result leaves
            // fieldFilterParameters null, which becomes an empty list at the end.
            List<String> brands = getGoodsDao().findGoodsBrandList(null);
            if (CollectionUtils.isNotEmpty(brands)) {
                fieldFilterParameters = new ArrayList<FieldFilterParameter>(brands.size());

                for (String brand : brands) {
                    fieldFilterParameters
                            .add(new FieldFilterParameter(fieldName, null, brand, FieldFilter.eq(fieldName, brand, "g")));
                }
            }
            break;
        case "goods_category_name":
            List<GoodsCategory> goodsCategories = getGoodsDao().findGoodsCategoryList(null);
            if (CollectionUtils.isNotEmpty(goodsCategories)) {
                fieldFilterParameters = new ArrayList<FieldFilterParameter>(goodsCategories.size());

                for (GoodsCategory goodsCategory : goodsCategories) {
                    // Each option filter uses category_name with the category code as its value.
                    // With code "01", findPage rewrites it to category_code like "01%", which
                    // matches that code and every code that starts with it.
                    fieldFilterParameters.add(new FieldFilterParameter(fieldName, null, goodsCategory.getName(),
                            goodsCategory.getId(), goodsCategory.getCode(),
                            FieldFilter.eq("category_name", goodsCategory.getCode(), "g")));
                }
            }
            break;
        case "time_date":
            fieldFilterParameters = timeDateFilterParameters;
            break;
        default:
            break;
        }

        // Callers always get a non-null list. The empty list from Collections.emptyList cannot be
        // modified.
        return fieldFilterParameters == null ? Collections.<FieldFilterParameter> emptyList() : fieldFilterParameters;
    }

    private GoodsDao getGoodsDao() {
        if (goodsDao == null) {
            // The GoodsDao is created once with this DAO's context and reused on later calls.
            goodsDao = DaoUtils.getInstance(context, GoodsDao.class);
        }
        return goodsDao;
    }
}
