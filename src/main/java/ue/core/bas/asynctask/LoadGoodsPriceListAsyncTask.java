/*
 * Loads one page of goods prices within a price category. The page is filtered by free text, by
 * caller-built filter parameters and optionally by a brand or a set of goods ids. It is sorted by
 * whatever order array the caller supplies, such as the public ones here. Each constructor turns
 * its inputs into a fieldFilters array. loadGoodsPriceList then passes the category name, filters,
 * sort orders and a Pageable to GoodsPriceDao.findPage and wraps the page or a failure status in a
 * LoadGoodsPriceListAsyncTaskResult.
 */
package ue.core.bas.asynctask;

import android.content.Context;

import java.util.Arrays;
import java.util.List;

import org.apache.commons.lang3.ArrayUtils;

import ue.core.bas.asynctask.result.LoadGoodsPriceListAsyncTaskResult;
import ue.core.bas.dao.GoodsPriceDao;
import ue.core.bas.vo.GoodsPriceVo;
import ue.core.common.asynctask.BaseAsyncTask;
import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.common.query.FieldFilter;
import ue.core.common.query.FieldFilterParameter;
import ue.core.common.query.FieldOrder;
import ue.core.common.query.Pageable;
import ue.core.common.util.LogUtils;
import ue.core.common.util.TypeUtils;
import ue.core.exception.DbException;

public final class LoadGoodsPriceListAsyncTask extends BaseAsyncTask {
    //========排序========//
    public static final FieldOrder[] codeAscOrders = {FieldOrder.asc("g.code collate localized")};
    public static final FieldOrder[] codeDescOrders = {FieldOrder.desc("g.code collate localized")};
    public static final FieldOrder[] nameAscOrders = {FieldOrder.asc("g.name collate localized")};
    public static final FieldOrder[] nameDescOrders = {FieldOrder.desc("g.name collate localized")};
    public static final FieldOrder[] priceAscOrders = {FieldOrder.asc("price", "p")};
    public static final FieldOrder[] priceDescOrders = {FieldOrder.desc("price", "p")};
    //========查询字段========//
    private static final FieldFilter brandFieldFilter = FieldFilter.eq("brand_name", null, "g");
    /**
     * The brand and id filters are static. The constructors build their own filters on the same
     * columns and set the value on those, so each task keeps its own value.
     */
    private static final FieldFilter goodsIdsFieldFilter = FieldFilter.in("id", null, "g");
    /**
     * These are the columns under alias g that the search text is matched against with LIKE.
     * TypeUtils.toFieldFilterArray combines this list with the search text and the filter
     * parameters to build each task's filters.
     */
    private static final List<FieldFilter> searchFieldFilters = Arrays.asList(
            FieldFilter.like("code", null, "g"),
            FieldFilter.like("name", null, "g"),
            FieldFilter.like("barcode", null, "g"),
            FieldFilter.like("lu_barcode", null, "g"),
            FieldFilter.like("mid_barcode", null, "g"),
            FieldFilter.like("brand_name", null, "g"),
            FieldFilter.like("spec", null, "g"),
            FieldFilter.like("property1", null, "g"),
            FieldFilter.like("property2", null, "g"),
            FieldFilter.like("property3", null, "g"),
            FieldFilter.like("pinyin_acronym", null, "g")
    );
    //========查询字段========//
    private String goodsPriceCategoryName;
    private FieldFilter[] fieldFilters;
    private FieldOrder[] sortOrders;
    /**
     * Each constructor creates this from the page size alone, so no two tasks share a Pageable.
     */
    private Pageable pageable;

    public LoadGoodsPriceListAsyncTask(Context context, int pageSize, String goodsPriceCategoryName, String searchText, FieldFilterParameter[] fieldFilterParameters, FieldOrder[] goodsPriceSortOrder) {
        super(context);
        this.goodsPriceCategoryName = goodsPriceCategoryName;
        this.fieldFilters = TypeUtils.toFieldFilterArray(searchFieldFilters, searchText, fieldFilterParameters);
        this.sortOrders = goodsPriceSortOrder;
        this.pageable = new Pageable(pageSize);
    }

    public LoadGoodsPriceListAsyncTask(Context context, int pageSize, String brandName, String goodsPriceCategoryName, String searchText, FieldFilterParameter[] fieldFilterParameters, FieldOrder[] goodsPriceSortOrder) {
        super(context);
        this.goodsPriceCategoryName = goodsPriceCategoryName;
        this.fieldFilters = TypeUtils.toFieldFilterArray(searchFieldFilters, searchText, fieldFilterParameters);
        this.sortOrders = goodsPriceSortOrder;
        this.pageable = new Pageable(pageSize);
        // A null brand adds nothing. Any other brand becomes an equality filter on brand_name,
        // placed ahead of the other filters, or used alone when they are null or empty. For
        // example, brand X with two search filters f1 and f2 gives [brand=X, f1, f2].
        if (brandName != null) {
            FieldFilter brandFilter = FieldFilter.eq("brand_name", null, "g");
            brandFilter.setValue(brandName);
            FieldFilter[] brandFilters = {brandFilter};
            this.fieldFilters = ArrayUtils.isNotEmpty(fieldFilters) ?
                    ArrayUtils.addAll(brandFilters, fieldFilters) : brandFilters;
        }
    }

    public LoadGoodsPriceListAsyncTask(Context context, int pageSize, List<String> goodsIds, String goodsPriceCategoryName, String searchText, FieldFilterParameter[] fieldFilterParameters, FieldOrder[] goodsPriceSortOrder) {
        // This first runs the category constructor, then appends the id IN filter after whatever
        // it built. ArrayUtils.addAll returns just the id filter in an array when fieldFilters is
        // null.
        this(context, pageSize, goodsPriceCategoryName, searchText, fieldFilterParameters, goodsPriceSortOrder);
        FieldFilter idsFilter = FieldFilter.in("id", null, "g");
        idsFilter.setValue(goodsIds);
        this.fieldFilters = ArrayUtils.addAll(this.fieldFilters, idsFilter);
    }

    @Override
    protected Object doInBackground(Object[] objects) {
        return loadGoodsPriceList((Void[]) objects);
    }


    protected LoadGoodsPriceListAsyncTaskResult loadGoodsPriceList(Void... params) {
        LoadGoodsPriceListAsyncTaskResult result;

        // Unlike the other tasks here, the DAO lookup sits inside the try, so a failure to obtain
        // it is also mapped to a status. Only DbException gives ERROR_DB, and every other
        // exception becomes ERROR.
        try {
            GoodsPriceDao goodsPriceDao = getDao(GoodsPriceDao.class);
            List<GoodsPriceVo> goodsPriceList = goodsPriceDao.findPage(goodsPriceCategoryName, fieldFilters,
                    sortOrders, pageable);
            result = new LoadGoodsPriceListAsyncTaskResult(goodsPriceList);
        } catch (DbException ex) {
            LogUtils.e("Encountered a db error when loading goods price.", ex);
            result = new LoadGoodsPriceListAsyncTaskResult(AsyncTaskResult.ERROR_DB);
        } catch (Exception ex) {
            LogUtils.e("Encountered an unknown error when loading goods price.", ex);
            result = new LoadGoodsPriceListAsyncTaskResult(AsyncTaskResult.ERROR);
        }

        return result;
    }
}
