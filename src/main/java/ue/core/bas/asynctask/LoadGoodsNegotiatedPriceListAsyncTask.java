/*
 * Loads a page of negotiated goods prices in the background through
 * GoodsNegotiatedPriceDao.findPage. Both constructors store the warehouse, the includeIncoming
 * flag, orders and a Pageable, and build keyword filters from the shared templates; the second can
 * also put an exact brand filter in front. The stored state goes to the DAO in one call, and the
 * price list or a failure status is wrapped in a LoadGoodsPriceListAsyncTaskResult.
 */
package ue.core.bas.asynctask;

import android.content.Context;

import java.util.Arrays;
import java.util.List;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.http.HttpException;

import ue.core.bas.asynctask.result.LoadGoodsPriceListAsyncTaskResult;
import ue.core.bas.dao.GoodsNegotiatedPriceDao;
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

/**
 * 异步任务，加载商品协商价列表。
 */
@SuppressWarnings("ConstantConditions")
public final class LoadGoodsNegotiatedPriceListAsyncTask extends BaseAsyncTask {

    /**
     * Sort presets: code and name sort on alias g without a collation, while the price pair names
     * the np alias as a separate argument.
     */
    public static final FieldOrder[] codeAscOrders = {FieldOrder.asc("g.code")};
    public static final FieldOrder[] codeDescOrders = {FieldOrder.desc("g.code")};
    public static final FieldOrder[] nameAscOrders = {FieldOrder.asc("g.name")};
    public static final FieldOrder[] nameDescOrders = {FieldOrder.desc("g.name")};
    public static final FieldOrder[] priceAscOrders = {FieldOrder.asc("price", "np")};
    public static final FieldOrder[] priceDescOrders = {FieldOrder.desc("price", "np")};
    private static final FieldFilter brandFieldFilter = FieldFilter.eq("brand_name", null, "g");

    /**
     * Here brand_name is one of the like columns, so a keyword can match a brand as well; each
     * filter has no value and TypeUtils.toFieldFilterArray pairs it with the keyword.
     */
    private static final List<FieldFilter> searchFilters = Arrays.asList(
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
    private String warehouse;
    private FieldFilter[] fieldFilters;
    private FieldOrder[] orders;
    private Pageable pageable;
    /**
     * A Boolean wrapper passed to the DAO as given, so null reaches findPage unchanged.
     */
    private Boolean includeIncoming;

    /**
     * Plain constructor: keyword and filter parameters only, with no brand restriction.
     */
    public LoadGoodsNegotiatedPriceListAsyncTask(Context context, int pageSize, Boolean includeIncoming, String warehouse, String keyword,
                                                 FieldFilterParameter[] filterParameters, FieldOrder[] orders) {

        super(context);
        this.warehouse = warehouse;
        this.fieldFilters = TypeUtils.toFieldFilterArray(searchFilters, keyword, filterParameters);
        this.orders = orders;
        this.pageable = new Pageable(pageSize);
        this.includeIncoming = includeIncoming;
    }

    //用于商品选择按品牌过滤
    public LoadGoodsNegotiatedPriceListAsyncTask(Context context, int pageSize, Boolean includeIncoming, String warehouse, String brandName, String keyword,
                                                 FieldFilterParameter[] filterParameters, FieldOrder[] orders) {

        super(context);
        this.warehouse = warehouse;
        this.fieldFilters = TypeUtils.toFieldFilterArray(searchFilters, keyword, filterParameters);
        this.orders = orders;
        this.pageable = new Pageable(pageSize);
        this.includeIncoming = includeIncoming;
        // The brand is matched by equality, with its value given straight to the factory. A null
        // brand adds nothing, while an empty string still adds a filter.
        if (brandName != null) {
            FieldFilter[] brandFilters = {FieldFilter.eq("brand_name", brandName, "g")};//品牌过滤条件
            // The brand filter goes before the keyword filters; if the keyword step gave a null or
            // empty array, the brand filter alone is used.
            fieldFilters = ArrayUtils.isNotEmpty(fieldFilters) ? ArrayUtils.addAll(brandFilters, fieldFilters) : brandFilters;
        }
    }

    /**
     * 执行后台加载操作。
     *
     * @param params 参数数组。
     * @return 加载结果。
     */
    @Override
    protected Object doInBackground(Object[] params) {
        // Delegates to the typed loader, which does not use its parameters.
        return loadGoodsNegotiatedPrices((Void[]) params);
    }

    /**
     * 执行后台加载操作。
     *
     * @param params 参数数组。
     * @return 加载结果。
     */
    protected LoadGoodsPriceListAsyncTaskResult loadGoodsNegotiatedPrices(Void... params) {
        try {
            // The DAO is fetched inside the try, so a failure while getting it also becomes an
            // error result.
            List<GoodsPriceVo> goodsPriceVoList = getDao(GoodsNegotiatedPriceDao.class).findPage(includeIncoming, warehouse,
                    fieldFilters, orders, pageable);
            return new LoadGoodsPriceListAsyncTaskResult(goodsPriceVoList);
        } catch (DbException e) {
            LogUtils.e("Encountered a db error when loading goods negotiated price.", e);
            return new LoadGoodsPriceListAsyncTaskResult(AsyncTaskResult.ERROR_DB);
        } catch (HttpException e) {
            LogUtils.e("Encountered a network error when loading goods negotiated price.", e);
            return new LoadGoodsPriceListAsyncTaskResult(AsyncTaskResult.ERROR_NETWORK);
        } catch (Exception e) {
            LogUtils.e("Encountered an unknown error when loading goods negotiated price.", e);
            return new LoadGoodsPriceListAsyncTaskResult(AsyncTaskResult.ERROR);
        }
    }
}
