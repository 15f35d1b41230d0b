/*
 * Loads one page of goods stock through GoodsStockDao.findPage, in one of two modes chosen by the
 * constructor used. Goods-search mode matches text against goods columns under alias bg and can
 * limit results to a list of goods ids. Category mode matches text against category columns and
 * can add one category code. The DAO answers with a map whose goodsStock and cgoodsStock entries
 * are parsed from JSON into a list of GoodsStockVo and a single GoodsStockVo. Those two values, or
 * a failure status, go into a LoadGoodsStockListAsyncTaskResult.
 */
package ue.core.bas.asynctask;

import android.content.Context;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.http.HttpException;

import ue.core.bas.asynctask.result.LoadGoodsStockListAsyncTaskResult;
import ue.core.bas.dao.GoodsStockDao;
import ue.core.bas.vo.GoodsSelectType;
import ue.core.bas.vo.GoodsStockVo;
import ue.core.common.asynctask.BaseAsyncTask;
import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.common.query.FieldFilter;
import ue.core.common.query.FieldFilterParameter;
import ue.core.common.query.FieldOrder;
import ue.core.common.query.Pageable;
import ue.core.common.util.JSONUtils;
import ue.core.common.util.LogUtils;
import ue.core.common.util.TypeUtils;
import ue.core.exception.DbException;

/**
 * 载入商品库存列表异步任务
 */
public final class LoadGoodsStockListAsyncTask extends BaseAsyncTask {
    //========排序========//
    public static final FieldOrder[] qtyAscOrders = {FieldOrder.asc("bgs.qty")};
    public static final FieldOrder[] qtyDescOrders = {FieldOrder.desc("bgs.qty")};
    /**
     * availableQty, like stockQty and money below, is given as a bare name with no table alias,
     * unlike the bg code and name orders and the bgs.qty column.
     */
    public static final FieldOrder[] availableQtyAscOrders = {FieldOrder.asc("availableQty")};
    public static final FieldOrder[] availableQtyDescOrders = {FieldOrder.desc("availableQty")};
    public static final FieldOrder[] goodsCodeAscOrders = {FieldOrder.asc("code", "bg")};
    public static final FieldOrder[] goodsCodeDescOrders = {FieldOrder.desc("code", "bg")};
    public static final FieldOrder[] goodsNameAscOrders = {FieldOrder.asc("name", "bg")};
    public static final FieldOrder[] goodsNameDescOrders = {FieldOrder.desc("name", "bg")};
    //========查询字段========//
    private static final List<FieldFilter> searchFieldFilters = Arrays.asList(
            FieldFilter.like("code", null, "bg"),
            FieldFilter.like("name", null, "bg"),
            FieldFilter.like("barcode", null, "bg"),
            FieldFilter.like("lu_barcode", null, "bg"),
            FieldFilter.like("mid_barcode", null, "bg"),
            FieldFilter.like("spec", null, "bg"),
            FieldFilter.like("property1", null, "bg"),
            FieldFilter.like("property2", null, "bg"),
            FieldFilter.like("property3", null, "bg"),
            FieldFilter.like("pinyin_acronym", null, "bg")
    );
    /**
     * These are sort choices meant to pair with the category constructor's sort-order parameter.
     */
    public static final FieldOrder[] qtyAscOrdersForGoodsCategory = {FieldOrder.asc("stockQty")};
    public static final FieldOrder[] qtyDescOrdersForGoodsCategory = {FieldOrder.desc("stockQty")};
    public static final FieldOrder[] moneyAscOrders = {FieldOrder.asc("money")};
    public static final FieldOrder[] moneyDescOrders = {FieldOrder.desc("money")};
    //========查询字段========//
    private static final List<FieldFilter> categoryFieldFilters = Arrays.asList(
            FieldFilter.like("bgc.classification", null),
            FieldFilter.like("bgc.code", null),
            FieldFilter.like("bgc.name", null)
    );
    /**
     * The category code and goods id filters are static and shared between tasks. The constructors
     * build their own filter instances instead of changing these.
     */
    private static final FieldFilter categoryCodeFieldFilter = FieldFilter.eq("categoryCode", null, "bg");
    private static final FieldFilter goodsIdsFieldFilter = FieldFilter.in("id", null, "bg");
    //========查询字段========//
    private FieldFilter[] fieldFilters;
    private FieldOrder[] sortOrders;
    private Pageable pageable;
    /**
     * This is passed unchanged to findPage in both modes.
     */
    private String dimension ;
    /**
     * Only the goods-search constructors set this. The category constructor leaves it null, and
     * findPage receives that null.
     */
    private GoodsSelectType goodsSelectType;

    /**
     * Goods-search mode: TypeUtils.toFieldFilterArray turns the text and the parameters into
     * filters over searchFieldFilters.
     */
    public LoadGoodsStockListAsyncTask(Context context, int pageSize, String searchText, String dimension, GoodsSelectType goodsSelectType, FieldFilterParameter[] goodsStockFieldFilterParameters, FieldOrder[] goodsStockSortOrder) {
        super(context);
        this.fieldFilters = TypeUtils.toFieldFilterArray(searchFieldFilters, searchText, goodsStockFieldFilterParameters);
        this.sortOrders = goodsStockSortOrder;
        this.pageable = new Pageable(pageSize);
        this.dimension = dimension ;
		this.goodsSelectType = goodsSelectType;
    }
    public LoadGoodsStockListAsyncTask(Context context, int pageSize, String searchText, String dimension, List<String> goodsIds, FieldFilterParameter[] goodsStockFieldFilterParameters, FieldOrder[] goodsStockSortOrder) {
        // This delegates with GoodsSelectType.all, then puts the id IN filter first. With two
        // search filters f1 and f2 the result is [ids, f1, f2], and if the search built none it is
        // just [ids].
        this (context, pageSize, searchText, dimension, GoodsSelectType.all, goodsStockFieldFilterParameters, goodsStockSortOrder) ;
        FieldFilter goodsIdsFieldFilter = FieldFilter.in("id", null, "bg");
        goodsIdsFieldFilter.setValue(goodsIds);
        FieldFilter[] goodsIdsFilter = new FieldFilter[]{goodsIdsFieldFilter};
        this.fieldFilters = ArrayUtils.isNotEmpty(this.fieldFilters) ?  ArrayUtils.addAll(goodsIdsFilter, this.fieldFilters) : goodsIdsFilter;
    }
    /**
     * Category mode. This constructor has the same parameter count as the other two, so Java picks
     * it by the fifth argument's type: GoodsSelectType, List or String. A bare null literal there
     * would not compile as ambiguous.
     */
    public LoadGoodsStockListAsyncTask(Context context, int pageSize, String searchText, String dimension, String categoryCode, FieldFilterParameter[] goodsCategoryFieldFilterParameters, FieldOrder[] goodsCategorySortOrder) {
        super(context);
        this.fieldFilters = TypeUtils.toFieldFilterArray(categoryFieldFilters, searchText, goodsCategoryFieldFilterParameters);
        this.sortOrders = goodsCategorySortOrder;
        this.pageable = new Pageable(pageSize);
        this.dimension = dimension ;
        // A null or blank code adds no filter. Otherwise an equality filter on categoryCode is
        // appended last, and ArrayUtils.add creates a one-element array if fieldFilters is null.
        if (StringUtils.isNotBlank(categoryCode)) {
            FieldFilter categoryCodeFieldFilter = FieldFilter.eq("categoryCode", null, "bg");
            categoryCodeFieldFilter.setValue(categoryCode);
            this.fieldFilters = ArrayUtils.add(this.fieldFilters, categoryCodeFieldFilter);
        }
    }

    @Override
    protected Object doInBackground(Object[] objects) {
        return loadGoodsStockList((Void[]) objects);
    }

    protected LoadGoodsStockListAsyncTaskResult loadGoodsStockList(Void... params) {
        GoodsStockDao goodsStockDao = getDao(GoodsStockDao.class);
        LoadGoodsStockListAsyncTaskResult result;

        try {
            // If findPage returns null, the get calls below throw a NullPointerException, which
            // the last catch turns into ERROR.
            HashMap data = goodsStockDao.findPage(dimension, goodsSelectType, fieldFilters, sortOrders, pageable);
            // Each entry is checked for null before toString, so an absent key yields null rather
            // than an exception. A present entry is turned into text and parsed as JSON.
            List<GoodsStockVo> goodsStockList = data.get("goodsStock") != null ?
                    JSONUtils.parseArray(data.get("goodsStock").toString(), GoodsStockVo.class) : null;
            // The cgoodsStock entry is parsed as one object, not a list, and becomes the second
            // value of the result.
            GoodsStockVo cgoodsStock = data.get("cgoodsStock") != null ?
                    JSONUtils.parseObject(data.get("cgoodsStock").toString(), GoodsStockVo.class) : null;
            result = new LoadGoodsStockListAsyncTaskResult(goodsStockList, cgoodsStock);
        } catch (DbException ex) {
            LogUtils.e("Encountered a db error when loading fee.", ex);
            result = new LoadGoodsStockListAsyncTaskResult(AsyncTaskResult.ERROR_DB);
        } catch (HttpException ex) {
            LogUtils.e("Encountered a network error when loading fee.", ex);
            result = new LoadGoodsStockListAsyncTaskResult(getErrorStatus(ex));
        } catch (Exception ex) {
            LogUtils.e("Encountered an unknown error when loading fee.", ex);
            result = new LoadGoodsStockListAsyncTaskResult(AsyncTaskResult.ERROR);
        }

        return result;
    }
}
