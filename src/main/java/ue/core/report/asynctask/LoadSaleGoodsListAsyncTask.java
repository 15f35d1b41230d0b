/*
 * Loads one page of goods sold for a list type such as delivery, truck sale, gift or promotion
 * sale. The constructor turns the keyword and the chosen filter parameters into filters through
 * TypeUtils.toFieldFilterArray and appends any caller filters. It also sets the page size.
 * doInBackground passes everything to TruckSaleReportDao.findSaleGoodsList and parses the
 * "rsGoodsList" JSON into SaleGoodsVo objects. Exceptions are logged and reported as an error
 * status inside the result.
 */
package ue.core.report.asynctask;

import android.content.Context;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.http.HttpException;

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
import ue.core.report.asynctask.result.LoadSaleGoodsListAsyncTaskResult;
import ue.core.report.dao.TruckSaleReportDao;
import ue.core.report.vo.SaleGoodsVo;

public class LoadSaleGoodsListAsyncTask extends BaseAsyncTask<LoadSaleGoodsListAsyncTaskResult> {
    public static final FieldFilter startDateFieldFilter = FieldFilter.ge("startDate", 0, "");
    public static final FieldFilter endDateFieldFilter = FieldFilter.le("endDate", 0, "");
    /**
     * One-element sort arrays on code, ascending or descending, ready to pass as the fieldOrders
     * argument.
     */
    public static final FieldOrder[] codeAscOrders = {FieldOrder.asc("code")};
    public static final FieldOrder[] codeDescOrders = {FieldOrder.desc("code")};
    /**
     * Keyword template covering ten goods columns: name, code, three barcode columns, spec,
     * pinyin_acronym and three property columns. Each one is a like-filter with "g" as its third
     * argument.
     */
    private static final List<FieldFilter> nameFieldFilters = Arrays.asList(
            FieldFilter.like("name", null, "g"),
            FieldFilter.like("code", null, "g"),
            FieldFilter.like("barcode", null, "g"),
            FieldFilter.like("lu_barcode", null, "g"),
            FieldFilter.like("mid_barcode", null, "g"),
            FieldFilter.like("spec", null, "g"),
            FieldFilter.like("pinyin_acronym", null, "g"),
            FieldFilter.like("property1", null, "g"),
            FieldFilter.like("property2", null, "g"),
            FieldFilter.like("property3", null, "g"));
    /**
     * Candidate listType values; they are public and not final, so reassigning one affects every
     * later task that reads it.
     */
    public static String LISTTYPE_DELIVERY = "delivery";
    public static String LISTTYPE_TRUCK_SALE = "truckSale";
    public static String LISTTYPE_FORGIFT = "forGift";
    public static String LISTTYPE_PROMOTION_SALE = "promotionSale";
    private String adb;
    /**
     * Holds the keyword and parameter filters first, followed by any caller filters.
     */
    private FieldFilter[] fieldFilters;
    private FieldOrder[] fieldOrders;
    private Pageable pageable;
    private String listType;

    public LoadSaleGoodsListAsyncTask(Context context, int pageSize,
                                      String keyword, String adb,
                                      String listType,
                                      FieldFilterParameter[] fieldFilterParameters,
                                      FieldFilter[] fieldFilters,
                                      FieldOrder[] fieldOrders) {
        super(context);
        this.adb = adb;
        this.listType = listType;
        // The DAO receives filters in this order, so appending caller filters afterwards keeps the
        // keyword filters at the front.
        this.fieldFilters = TypeUtils.toFieldFilterArray(nameFieldFilters, keyword, fieldFilterParameters);
        // A null or zero-length caller array is skipped. Otherwise addAll builds a new array: for
        // example, 10 keyword filters plus 1 caller filter gives 11.
        if (ArrayUtils.isNotEmpty(fieldFilters)) {
            this.fieldFilters = ArrayUtils.addAll(this.fieldFilters, fieldFilters);
        }
        this.fieldOrders = fieldOrders;
        // Only the page size is fixed here; the Pageable is new for each task.
        this.pageable = new Pageable(pageSize);
    }

    @Override
    protected LoadSaleGoodsListAsyncTaskResult doInBackground(Void... params) {
        TruckSaleReportDao truckSaleReportDao = getDao(TruckSaleReportDao.class);
        LoadSaleGoodsListAsyncTaskResult result;
        try {
            HashMap<String, Object> reslutMap =
                    truckSaleReportDao.findSaleGoodsList(this.adb, this.listType, this.fieldFilters, this.fieldOrders,
                            this.pageable);
            List rsGoodsList = null;
            // If the entry is missing or null, rsGoodsList stays null, so callers must allow a
            // null list in a successful result.
            if (reslutMap.get("rsGoodsList") != null)
                rsGoodsList = JSONUtils.parseArray(reslutMap.get("rsGoodsList").toString(),
                        SaleGoodsVo.class);
            result = new LoadSaleGoodsListAsyncTaskResult(rsGoodsList);
        } catch (DbException e) {
            // Catch order gives DbException and HttpException their own statuses before the
            // generic fallback to ERROR.
            LogUtils.e("Encountered a db error when loading sale goods.", e);
            result = new LoadSaleGoodsListAsyncTaskResult(AsyncTaskResult.ERROR_DB);
        } catch (HttpException e) {
            LogUtils.e("Encountered a network error when loading sale goods.", e);
            result = new LoadSaleGoodsListAsyncTaskResult(getErrorStatus(e));
        } catch (Exception e) {
            LogUtils.e("Encountered an unknown error when loading sale goods.", e);
            result = new LoadSaleGoodsListAsyncTaskResult(AsyncTaskResult.ERROR);
        }
        return result;
    }
}
