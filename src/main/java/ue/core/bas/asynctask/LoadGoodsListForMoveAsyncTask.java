/*
 * Loads a page of goods for a stock move in the background through GoodsDao.findPageForMove. The
 * main constructor stores every query argument and builds the keyword filters; the id and brand
 * variants chain to it and put one in filter in front, and the last variant fixes the select type
 * to all with no business number and adds the zero-stock flag. When run, the task passes all
 * stored fields to the DAO in one call and wraps the list, or a status for a failure, in a
 * LoadGoodsListForMoveAsyncTaskResult.
 */
package ue.core.bas.asynctask;

import android.content.Context;

import java.util.Arrays;
import java.util.List;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.ArrayUtils;
import org.apache.http.HttpException;

import ue.core.bas.asynctask.result.LoadGoodsListForMoveAsyncTaskResult;
import ue.core.bas.dao.GoodsDao;
import ue.core.bas.vo.GoodsMoveSelectType;
import ue.core.bas.vo.GoodsVoForMove;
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
public final class LoadGoodsListForMoveAsyncTask extends BaseAsyncTask {

    /**
     * Each column of alias g gets a like filter with no value, which TypeUtils.toFieldFilterArray
     * combines with the keyword; this list has no pinyin_acronym entry, so a keyword is not
     * matched against that column here.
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

    private static final FieldFilter goodsIdsFieldFilter = FieldFilter.in("id", null, "g");
    private static final FieldFilter brandFieldFilter = FieldFilter.in("brand_name", null, "g");
    /**
     * The Boolean wrappers here and below are passed to the DAO as given, so null is a possible
     * value and its meaning is left to findPageForMove.
     */
    private Boolean includeIncoming;
    private FieldFilter[] fieldFilters;
    private FieldOrder[] orders;
    private Pageable pageable;
    private GoodsMoveSelectType goodsMoveSelectType;
    private Boolean includeZeroStock; //是否含0库存商品
    private String businessNo;
    private Boolean isReturn;
    private String warehouse;
    private String customerName;

    /**
     * Main constructor: every other constructor chains here, so a change to how filters are built
     * affects all of them. includeZeroStock stays null unless the last constructor sets it.
     */
    public LoadGoodsListForMoveAsyncTask(Context context, Boolean includeIncoming, int pageSize, GoodsMoveSelectType goodsMoveSelectType, String businessNo, Boolean isReturn, String warehouse, String customerName, String keyword, FieldFilterParameter[] filterParameters, FieldOrder[] orders) {
        super(context);
        this.includeIncoming = includeIncoming;
        this.fieldFilters = TypeUtils.toFieldFilterArray(searchFilters, keyword, filterParameters);
        this.orders = orders;
        this.pageable = new Pageable(pageSize);
        this.goodsMoveSelectType = goodsMoveSelectType;
        this.businessNo = businessNo;
        this.isReturn = isReturn;
        this.warehouse = warehouse;
        this.customerName = customerName;
    }

    //按商品id过滤
    public LoadGoodsListForMoveAsyncTask(Context context, Boolean includeIncoming, int pageSize, List<String> goodsIds, GoodsMoveSelectType goodsMoveSelectType, String businessNo, Boolean isReturn, String warehouse, String customerName, String keyword, FieldFilterParameter[] filterParameters, FieldOrder[] orders) {

        // Each instance builds its own id filter, so setValue affects only this task. The id
        // filter is added even for a null or empty list.
        this(context, includeIncoming, pageSize, goodsMoveSelectType, businessNo, isReturn, warehouse, customerName, keyword, filterParameters, orders);
        FieldFilter goodsIdsFilter = FieldFilter.in("id", null, "g");
        goodsIdsFilter.setValue(goodsIds);
        FieldFilter[] goodsIdsFilters = {goodsIdsFilter};//商品id过滤条件
        // The id filter goes first, so nine keyword filters become ten with the id filter at index
        // 0; a null or empty array is replaced by the id filter alone.
        fieldFilters = ArrayUtils.isNotEmpty(fieldFilters) ? ArrayUtils.addAll(goodsIdsFilters, fieldFilters) : goodsIdsFilters;
    }

    //按品牌过滤
    public LoadGoodsListForMoveAsyncTask(Context context, int pageSize, Boolean includeIncoming, List<String> brandNames, GoodsMoveSelectType goodsMoveSelectType, String businessNo, Boolean isReturn, String warehouse, String customerName, String keyword, FieldFilterParameter[] filterParameters, FieldOrder[] orders) {
        this(context, includeIncoming, pageSize, goodsMoveSelectType, businessNo, isReturn, warehouse, customerName, keyword, filterParameters, orders);
        // Unlike the id variant, a null or empty brand list adds no filter, leaving the search
        // unrestricted by brand.
        if (CollectionUtils.isNotEmpty(brandNames)) {
            FieldFilter brandFilter = FieldFilter.in("brand_name", null, "g");
            brandFilter.setValue(brandNames);
            FieldFilter[] brandFilters = {brandFilter};//品牌过滤条件
            // The brand filter is placed ahead of the keyword filters, in the same way as the id
            // filter.
            fieldFilters = ArrayUtils.isNotEmpty(fieldFilters) ? ArrayUtils.addAll(brandFilters, fieldFilters) : brandFilters;
        }
    }

    public LoadGoodsListForMoveAsyncTask(Context context, int pageSize, Boolean includeIncoming, Boolean isReturn,
                                         Boolean includeZeroStock, String warehouse, String customerName,
                                         String keyword, FieldFilterParameter[] fieldFilterParameters,
                                         FieldOrder[] orders) {
        // Fixes the select type to all and passes no business number, then sets includeZeroStock,
        // which no other constructor assigns.
        this(context, includeIncoming, pageSize, GoodsMoveSelectType.all, null, isReturn, warehouse, customerName, keyword, fieldFilterParameters, orders);
        this.includeZeroStock = includeZeroStock;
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
        return loadGoodsListForMove((Void[]) params);
    }

    protected LoadGoodsListForMoveAsyncTaskResult loadGoodsListForMove(Void... params) {
        final GoodsDao goodsDao = getDao(GoodsDao.class);
        try {
            // One DAO call carries the whole query state: the three Boolean flags, select type,
            // business number, warehouse, customer name, filters, orders and page.
            final List<GoodsVoForMove> goodsList = goodsDao.findPageForMove(this.includeIncoming, this.goodsMoveSelectType, this.businessNo, this.isReturn, this.includeZeroStock, warehouse, customerName, fieldFilters, orders, pageable);
            return new LoadGoodsListForMoveAsyncTaskResult(goodsList);
        } catch (DbException e) {
            LogUtils.e("Encountered a db error when loading goods.", e);
            return new LoadGoodsListForMoveAsyncTaskResult(AsyncTaskResult.ERROR_DB);
        } catch (HttpException e) {
            LogUtils.e("Encountered a network error when loading goods.", e);
            return new LoadGoodsListForMoveAsyncTaskResult(getErrorStatus(e));
        } catch (Exception e) {
            LogUtils.e("Encountered an unknown error when loading goods.", e);
            return new LoadGoodsListForMoveAsyncTaskResult(AsyncTaskResult.ERROR);
        }
    }
}
