/*
 * Loads a page of goods for purchase in the background through GoodsDao.findPageForPurchase,
 * scoped by a warehouse. The main constructor builds keyword filters from the shared templates and
 * appends any filters the caller supplies; the id and brand constructors chain to it and put their
 * in filter at the front. The stored warehouse, filters, orders and page go to the DAO in one
 * call, and the list or a failure status comes back in a LoadGoodsListForPurchaseAsyncTaskResult.
 */
package ue.core.bas.asynctask;

import android.content.Context;

import java.util.Arrays;
import java.util.List;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.ArrayUtils;
import org.apache.http.HttpException;

import ue.core.bas.asynctask.result.LoadGoodsListForPurchaseAsyncTaskResult;
import ue.core.bas.dao.GoodsDao;
import ue.core.bas.vo.GoodsVo;
import ue.core.common.asynctask.BaseAsyncTask;
import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.common.query.FieldFilter;
import ue.core.common.query.FieldFilterParameter;
import ue.core.common.query.FieldOrder;
import ue.core.common.query.Pageable;
import ue.core.common.util.LogUtils;
import ue.core.common.util.TypeUtils;
import ue.core.exception.DbException;

/**
 * 异步任务，加载商品列表。
 */
public final class LoadGoodsListForPurchaseAsyncTask extends BaseAsyncTask {
    public static final String TYPE_BORROWIN = "borrowIn";//借入产品
    public static final String TYPE_PURCHASE = "purchase";
    /**
     * Like filters on alias g with no value, which TypeUtils.toFieldFilterArray pairs with the
     * keyword.
     */
    private static final List<FieldFilter> searchFilters = Arrays.asList(
            FieldFilter.like("code", null, "g"),
            FieldFilter.like("name", null, "g"),
            FieldFilter.like("barcode", null, "g"),
            FieldFilter.like("lu_barcode", null, "g"),
            FieldFilter.like("mid_barcode", null, "g"),
            FieldFilter.like("spec", null, "g"),
            FieldFilter.like("property1", null, "g"),
            FieldFilter.like("property2", null, "g"),
            FieldFilter.like("property3", null, "g")
    );

    public static final FieldFilter goodsIdsFieldFilter = FieldFilter.in("id", null, "g");
    public static final FieldFilter brandFieldFilter = FieldFilter.in("brand_name", null, "g");
    public static final FieldFilter typeFieldFilter = FieldFilter.eq("type", null);
    private FieldFilter[] fieldFilters;
    private FieldOrder[] orders;
    private Pageable pageable;
    private String warehouse;

    public LoadGoodsListForPurchaseAsyncTask(Context context, int pageSize, String warehouse
            , String keyword, FieldFilterParameter[] filterParameters, FieldFilter[] filters, FieldOrder[] orders) {
        super(context);
        this.fieldFilters = TypeUtils.toFieldFilterArray(searchFilters, keyword, filterParameters);
        // Caller filters are appended after the keyword filters, so nine plus one gives ten with
        // the caller's filter last. A null or empty filters array skips the merge, and if the
        // keyword step gave null, ArrayUtils.addAll returns a copy of the caller's array.
        if (ArrayUtils.isNotEmpty(filters)) {
            this.fieldFilters = ArrayUtils.addAll(this.fieldFilters, filters);
        }
        this.orders = orders;
        this.pageable = new Pageable(pageSize);
        this.warehouse = warehouse;
    }

    //按商品id过滤
    public LoadGoodsListForPurchaseAsyncTask(Context context, int pageSize, List<String> goodsIds, String warehouse
            , String keyword, FieldFilterParameter[] filterParameters, FieldFilter[] filters, FieldOrder[] orders) {

        // Chains to the main constructor, then prepends an id filter that is added even for a null
        // or empty goodsIds.
        this(context, pageSize, warehouse, keyword, filterParameters, filters, orders);
        FieldFilter goodsIdsFilter = FieldFilter.in("id", null, "g");
        goodsIdsFilter.setValue(goodsIds);
        FieldFilter[] goodsIdsFilters = {goodsIdsFilter};//商品id过滤条件
        fieldFilters = ArrayUtils.isNotEmpty(fieldFilters) ? ArrayUtils.addAll(goodsIdsFilters, fieldFilters) : goodsIdsFilters;
    }

    //按品牌过滤
    public LoadGoodsListForPurchaseAsyncTask(Context context, int pageSize, String warehouse, List<String> brandNames, String keyword
            , FieldFilterParameter[] filterParameters, FieldFilter[] filters, FieldOrder[] orders) {

        this(context, pageSize, warehouse, keyword, filterParameters, filters, orders);
        // A null or empty brand list leaves the filters exactly as the main constructor built
        // them.
        if (CollectionUtils.isNotEmpty(brandNames)) {
            FieldFilter brandFilter = FieldFilter.in("brand_name", null, "g");
            brandFilter.setValue(brandNames);
            FieldFilter[] brandFilters = {brandFilter};//品牌过滤条件
            // The brand filter lands ahead of both the keyword and the caller filters.
            fieldFilters = ArrayUtils.isNotEmpty(fieldFilters) ? ArrayUtils.addAll(brandFilters, fieldFilters) : brandFilters;
        }
    }

    /**
     * 执行后台操作。
     *
     * @param params
     * @return
     */
    @Override
    protected Object doInBackground(Object[] params) {
        // Delegates to the typed loader, which does not use its parameters.
        return loadGoodsListForPurchase((Void[]) params);
    }

    protected LoadGoodsListForPurchaseAsyncTaskResult loadGoodsListForPurchase(Void... params) {
        final GoodsDao goodsDao = getDao(GoodsDao.class);
        try {
            // Only the warehouse, filters, orders and page reach the DAO.
            final List<GoodsVo> goodsList = goodsDao.findPageForPurchase(warehouse, fieldFilters, orders, pageable);
            return new LoadGoodsListForPurchaseAsyncTaskResult(goodsList);
        } catch (DbException e) {
            LogUtils.e("Encountered a db error when loading goods.", e);
            return new LoadGoodsListForPurchaseAsyncTaskResult(AsyncTaskResult.ERROR_DB);
        } catch (HttpException e) {
            LogUtils.e("Encountered a network error when loading goods.", e);
            return new LoadGoodsListForPurchaseAsyncTaskResult(getErrorStatus(e));
        } catch (Exception e) {
            LogUtils.e("Encountered an unknown error when loading goods.", e);
            return new LoadGoodsListForPurchaseAsyncTaskResult(AsyncTaskResult.ERROR);
        }
    }
}
