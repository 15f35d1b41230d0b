/*
 * Loads a page of goods in the background, choosing one of three GoodsDao queries from the state
 * the constructors leave behind. Each constructor builds the fieldFilters array from the shared
 * keyword templates through TypeUtils, and some put an extra id or brand filter at its front;
 * chained constructors then overwrite or add fields. When the task runs, a non-empty warehouse
 * selects the warehouse query, otherwise a non-empty deliveryWarehouses array selects the
 * delivery-order query, and otherwise the plain query that honours includeDisabled runs. Both the
 * goods list and any failure come back in a LoadGoodsListAsyncTaskResult.
 */
package ue.core.bas.asynctask;

import android.content.Context;

import java.util.Arrays;
import java.util.List;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.http.HttpException;

import ue.core.bas.asynctask.result.LoadGoodsListAsyncTaskResult;
import ue.core.bas.dao.GoodsDao;
import ue.core.bas.vo.GoodsSelectType;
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
public final class LoadGoodsListAsyncTask extends BaseAsyncTask {

    /**
     * Sort presets for callers. The code and name pairs use SQLite's LOCALIZED collation, so text
     * sorts by the device locale rather than by raw bytes and stays in the expected order for
     * localized names. The create-date pair passes the column and the alias g as separate
     * arguments instead of one qualified string.
     */
    public static final FieldOrder[] codeAscOrders = {FieldOrder.asc("g.code collate localized")};
    public static final FieldOrder[] codeDescOrders = {FieldOrder.desc("g.code collate localized")};
    public static final FieldOrder[] nameAscOrders = {FieldOrder.asc("g.name collate localized")};
    public static final FieldOrder[] nameDescOrders = {FieldOrder.desc("g.name collate localized")};
    public static final FieldOrder[] createDateAscOrders = {FieldOrder.asc("create_date", "g")};
    public static final FieldOrder[] createDateDescOrders = {FieldOrder.desc("create_date", "g")};

    /**
     * Keyword templates: each searchable column of alias g gets a like filter with no value, and
     * TypeUtils.toFieldFilterArray combines this list with the keyword. Adding a column here
     * widens every keyword search built from searchFilters, which covers all constructors except
     * the warehouse ones that include disabled goods.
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
            FieldFilter.like("property3", null, "g"),
            FieldFilter.like("pinyin_acronym", null, "g")
    );
    /**
     * Narrower template used when the warehouse constructors include disabled goods, so the
     * keyword is then matched against the code column alone.
     */
    private static final List<FieldFilter> codeFilters = Arrays.asList(
            FieldFilter.like("code", null, "g")
    );

    /**
     * These filters are shared static instances. setValue on one of them changes it for every task
     * of this class, so the constructors below build their own filter instances instead.
     */
    private static final FieldFilter barcodeFieldFilter = FieldFilter.eq("barcode", null, "g");
    private static final FieldFilter goodsIdsFieldFilter = FieldFilter.in("id", null, "g");
    public static final FieldFilter goodsIdsFieldFilter_l = FieldFilter.eq("category_name", null, "g");
    public static final FieldFilter brandFieldFilter_l = FieldFilter.eq("brand_name", null, "g");
    private static final FieldFilter brandFieldFilter = FieldFilter.in("brand_name", null, "g");

    /**
     * Built once by the constructors and handed unchanged to whichever DAO query runs. Any id or
     * brand filter added by a constructor sits at index 0, ahead of the keyword filters.
     */
    private FieldFilter[] fieldFilters;
    private FieldOrder[] orders;
    /**
     * Left null by the keyword-only constructor; every other constructor creates it from a page
     * size, and the warehouse constructor that takes no size passes 0.
     */
    private Pageable pageable;
    /**
     * Read only by the plain findPage branch. The first three constructors set it from their
     * argument; every constructor that chains to another passes false, so the field stays false
     * for them.
     */
    private boolean includeDisabled;
    private String warehouse;
    private String deliveryWarehouse;
    private GoodsSelectType selectType;
    /**
     * When it has at least one entry and no warehouse is set, the task uses the delivery-order
     * query instead of the plain one.
     */
    private String[] deliveryWarehouses;

    /**
     * Keyword search only: orders and pageable stay null, and no warehouse is set, so the task
     * reaches the plain or delivery-order query.
     */
    public LoadGoodsListAsyncTask(Context context, String keyword, boolean includeDisabled) {
        super(context);
        this.includeDisabled = includeDisabled;
        this.fieldFilters = TypeUtils.toFieldFilterArray(searchFilters, keyword, null);
    }

    public LoadGoodsListAsyncTask(Context context, int pageSize, String keyword, boolean includeDisabled, FieldFilterParameter[] filterParameters, FieldOrder[] orders) {
        super(context);
        this.fieldFilters = TypeUtils.toFieldFilterArray(searchFilters, keyword, filterParameters);
        this.orders = orders;
        this.pageable = new Pageable(pageSize);
        this.includeDisabled = includeDisabled;
    }

    /**
     * Brand variant: a fresh in filter receives the brand as its value. A null brand leaves the
     * keyword filters unchanged, while an empty string still adds the filter.
     */
    public LoadGoodsListAsyncTask(Context context, int pageSize, String brandName, String keyword, boolean includeDisabled, FieldFilterParameter[] filterParameters, FieldOrder[] orders) {
        super(context);
        this.fieldFilters = TypeUtils.toFieldFilterArray(searchFilters, keyword, filterParameters);
        this.orders = orders;
        this.pageable = new Pageable(pageSize);
        this.includeDisabled = includeDisabled;
        if (brandName != null) {
            FieldFilter brandFieldFilter = FieldFilter.in("brand_name", null, "g");
            brandFieldFilter.setValue(brandName);
            FieldFilter[] brandFilters = {brandFieldFilter};//品牌过滤条件
            // ArrayUtils.addAll puts the brand filter first, so ten keyword filters become eleven
            // with the brand at index 0; if the keyword step gave a null or empty array, the brand
            // filter alone is used.
            fieldFilters = ArrayUtils.isNotEmpty(fieldFilters) ? ArrayUtils.addAll(brandFilters, fieldFilters) : brandFilters;
        }
    }

    /**
     * Delegates to the keyword constructor with no keyword just to get the base state and a
     * Pageable of size 0, then rebuilds the filters from the real keyword and sets the warehouse
     * fields that route the task to the warehouse query.
     */
    public LoadGoodsListAsyncTask(Context context, String warehouse, String deliveryWarehouse, GoodsSelectType selectType, String keyword) {
        this(context, 0, null, false, null, null);
        this.warehouse = warehouse;
        this.deliveryWarehouse = deliveryWarehouse;
        this.selectType = selectType;
        this.fieldFilters = TypeUtils.toFieldFilterArray(searchFilters, keyword, null);
    }

    public LoadGoodsListAsyncTask(Context context, int pageSize, String warehouse, String deliveryWarehouse, GoodsSelectType selectType, String keyword, boolean includeDisabled, FieldFilterParameter[] filterParameters, FieldOrder[] orders) {
        // Chains with a null keyword and false, then rebuilds the filters below. Here
        // includeDisabled only decides whether the keyword searches code alone or every search
        // column; the includeDisabled field itself stays false.
        this(context, pageSize, null, false, null, orders);
        if (includeDisabled) {
            this.fieldFilters = TypeUtils.toFieldFilterArray(codeFilters, keyword, includeDisabled, filterParameters);
        } else {
            this.fieldFilters = TypeUtils.toFieldFilterArray(searchFilters, keyword, includeDisabled, filterParameters);
        }
        this.warehouse = warehouse;
        this.deliveryWarehouse = deliveryWarehouse;
        this.selectType = selectType;
    }

    /**
     * Same as the warehouse constructor above plus an id filter. Unlike the brand variants, the id
     * filter is added whatever goodsIds holds, including null or an empty list.
     */
    public LoadGoodsListAsyncTask(Context context, int pageSize, String warehouse, List<String> goodsIds, String deliveryWarehouse, GoodsSelectType selectType, String keyword, boolean includeDisabled, FieldFilterParameter[] filterParameters, FieldOrder[] orders) {
        this(context, pageSize, null, false, null, orders);
        if (includeDisabled) {
            this.fieldFilters = TypeUtils.toFieldFilterArray(codeFilters, keyword, includeDisabled, filterParameters);
        } else {
            this.fieldFilters = TypeUtils.toFieldFilterArray(searchFilters, keyword, includeDisabled, filterParameters);
        }
        this.warehouse = warehouse;
        this.deliveryWarehouse = deliveryWarehouse;
        this.selectType = selectType;
        FieldFilter goodsIdsFieldFilter = FieldFilter.in("id", null, "g");
        goodsIdsFieldFilter.setValue(goodsIds);
        FieldFilter[] goodsIdsFilters = {goodsIdsFieldFilter};//商品id过滤条件
        fieldFilters = ArrayUtils.isNotEmpty(fieldFilters) ? ArrayUtils.addAll(goodsIdsFilters, fieldFilters) : goodsIdsFilters;
    }

    public LoadGoodsListAsyncTask(Context context, int pageSize, List<String> brandNames, String warehouse, String deliveryWarehouse, GoodsSelectType selectType, String keyword, boolean includeDisabled, FieldFilterParameter[] filterParameters, FieldOrder[] orders) {
        // Reuses the warehouse constructor, then prepends the brand list as an in filter only when
        // it has at least one entry; a null or empty list adds nothing.
        this(context, pageSize, warehouse, deliveryWarehouse, selectType, keyword, includeDisabled, filterParameters, orders);
        if (CollectionUtils.isNotEmpty(brandNames)) {
            FieldFilter brandFieldFilter = FieldFilter.in("brand_name", null, "g");
            brandFieldFilter.setValue(brandNames);
            FieldFilter[] goodsIdsFilters = {brandFieldFilter};//品牌过滤条件
            fieldFilters = ArrayUtils.isNotEmpty(fieldFilters) ? ArrayUtils.addAll(goodsIdsFilters, fieldFilters) : goodsIdsFilters;
        }
    }

    /**
     * 构造方法。
     *
     * @param context
     * @param pageSize        分页大小
     * @param filterParameter 筛选过滤条件
     * @param orders          排序条件
     */
    public LoadGoodsListAsyncTask(Context context, int pageSize, String deliveryWarehouse, String[] deliveryWarehouses, String keyword, FieldFilterParameter[] filterParameter, FieldOrder[] orders) {
        // Keyword constructor with includeDisabled false. Setting deliveryWarehouses routes the
        // task to the delivery-order query, since this constructor never sets a warehouse.
        this(context, pageSize, keyword, false, filterParameter, orders);
        this.deliveryWarehouse = deliveryWarehouse;
        this.deliveryWarehouses = deliveryWarehouses;
    }

    /**
     * Delivery-order variant with an id filter at the front; as in the other id variants, the
     * filter is added whatever goodsIds holds.
     */
    public LoadGoodsListAsyncTask(Context context, int pageSize, List<String> goodsIds, String deliveryWarehouse, String[] deliveryWarehouses, String keyword, FieldFilterParameter[] filterParameter, FieldOrder[] orders) {
        this(context, pageSize, keyword, false, filterParameter, orders);
        this.deliveryWarehouse = deliveryWarehouse;
        this.deliveryWarehouses = deliveryWarehouses;

        FieldFilter goodsIdsFieldFilter = FieldFilter.in("id", null, "g");
        goodsIdsFieldFilter.setValue(goodsIds);
        FieldFilter[] goodsIdsFilters = {goodsIdsFieldFilter};//商品id过滤条件
        fieldFilters = ArrayUtils.isNotEmpty(fieldFilters) ? ArrayUtils.addAll(goodsIdsFilters, fieldFilters) : goodsIdsFilters;
    }

    @Override
    protected Object doInBackground(Object[] objects) {
        // Delegates to the typed loader, which does not use its parameters.
        return loadGoodsList((Void[]) objects);
    }

    /**
     * 执行后台操作。
     *
     * @param params
     * @return
     */
    protected LoadGoodsListAsyncTaskResult loadGoodsList(Void... params) {
        final GoodsDao goodsDao = getDao(GoodsDao.class);
        try {
            List<GoodsVo> goodsList;
            // Branch order matters: a non-empty warehouse wins over deliveryWarehouses, and the
            // plain query is the fallback when neither is set.
            if (StringUtils.isNotEmpty(warehouse)) {
                if (selectType.equals(GoodsSelectType.promotion)) {  //如果是赠品筛选，则查套装赠品和普通赠品
                    // Package promotions are queried first, with the same filters, orders and
                    // pageable as the ordinary query.
                    goodsList = goodsDao.findPage(warehouse, this.deliveryWarehouse, GoodsSelectType.packagePromotion, fieldFilters, orders, pageable); //套装赠品
                    if (CollectionUtils.isNotEmpty(goodsList)) {
                        // When package promotions exist, ordinary promotion goods are appended to
                        // the same list, so package items come first; addAll changes the list that
                        // findPage returned.
                        goodsList.addAll(goodsDao.findPage(warehouse, this.deliveryWarehouse, this.selectType, fieldFilters, orders, pageable)); //普通赠品
                    } else {
                        // With no package promotions, the result is the ordinary promotion query
                        // alone.
                        goodsList = goodsDao.findPage(warehouse, this.deliveryWarehouse, this.selectType, fieldFilters, orders, pageable);
                    }
                } else {
                    goodsList = goodsDao.findPage(warehouse, this.deliveryWarehouse, this.selectType, fieldFilters, orders, pageable);
                }
            } else {
                if (deliveryWarehouses != null && deliveryWarehouses.length > 0) {
                    goodsList = goodsDao.findPageForDeliveryGoodsOrder(deliveryWarehouse, deliveryWarehouses, fieldFilters, orders, pageable);
                } else {
                    // Only this branch passes includeDisabled to the DAO.
                    goodsList = goodsDao.findPage(includeDisabled, fieldFilters, orders, pageable);
                }
            }
            return new LoadGoodsListAsyncTaskResult(goodsList);
        } catch (DbException e) {
            LogUtils.e("Encountered a db error when loading goods.", e);
            return new LoadGoodsListAsyncTaskResult(AsyncTaskResult.ERROR_DB);
        } catch (HttpException e) {
            LogUtils.e("Encountered a network error when loading goods.", e);
            return new LoadGoodsListAsyncTaskResult(getErrorStatus(e));
        } catch (Exception e) {
            LogUtils.e("Encountered an unknown error when loading goods.", e);
            return new LoadGoodsListAsyncTaskResult(AsyncTaskResult.ERROR);
        }
    }
}
