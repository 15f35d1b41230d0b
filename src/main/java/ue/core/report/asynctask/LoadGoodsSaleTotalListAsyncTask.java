/*
 * Loads one page of goods sales totals, with a count summary, for a date range and a text search.
 * The constructor merges the ten goods text-field templates, the search name, the extra filter
 * parameters and the caller's start and end date filters into one array through
 * TypeUtils.toFieldFilterArray. It also fixes the sort orders and the page size.
 * loadGoodsSaleTotalList sends these to GoodsSaleTotalDao.findPage, parses the row array under
 * "rsGoodsSaleTotal" and the count under "cGoodsSaleTotal", and wraps both. Any failure becomes a
 * result that carries an error status.
 */
package ue.core.report.asynctask;

import android.content.Context;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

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
import ue.core.report.asynctask.result.LoadGoodsSaleTotalListAsyncTaskResult;
import ue.core.report.dao.GoodsSaleTotalDao;
import ue.core.report.vo.CountVo;
import ue.core.report.vo.SaleGoodsVo;

/**
 * 按日期统计商品销售的异步任务。
 */
public final class LoadGoodsSaleTotalListAsyncTask extends BaseAsyncTask<LoadGoodsSaleTotalListAsyncTaskResult> {
    private FieldFilter[] fieldFilters;
    private FieldOrder[] fieldOrders;
    private Pageable pageable;

    /**
     * Text-search templates over the goods name, code, three barcode fields, spec, pinyin acronym
     * and three property fields. The same third argument, "g", is passed to every one.
     */
    private static final List<FieldFilter> searchFilters = Arrays.asList(
            FieldFilter.like("name", null, "g"),
            FieldFilter.like("code", null, "g"),
            FieldFilter.like("barcode", null, "g"),
            FieldFilter.like("lu_barcode", null, "g"),
            FieldFilter.like("mid_barcode", null, "g"),
            FieldFilter.like("spec", null, "g"),
            FieldFilter.like("pinyin_acronym", null, "g"),
            FieldFilter.like("property1", null, "g"),
            FieldFilter.like("property2", null, "g"),
            FieldFilter.like("property3", null, "g")
    );

    /**
     * Date filter templates created with the value 0. They are shared static objects, so a value
     * set on either is seen by every caller that uses the same object.
     */
    public static final FieldFilter startDateFieldFilter = FieldFilter.ge("startDate", 0);
    public static final FieldFilter endDateFieldFilter = FieldFilter.le("endDate", 0);

    /**
     * One-field sort orders on receivable money, return money or sale quantity, each ascending or
     * descending.
     */
    public static final FieldOrder[] receivableMoneyAscOrders = {
            FieldOrder.asc("receivableMoney"),
    };

    public static final FieldOrder[] receivableMoneyDescOrders = {
            FieldOrder.desc("receivableMoney"),
    };

    public static final FieldOrder[] returnMoneyAscOrders = {
            FieldOrder.asc("returnMoney"),
    };

    public static final FieldOrder[] returnMoneyDescOrders = {
            FieldOrder.desc("returnMoney"),
    };

    public static final FieldOrder[] saleQtyAscOrders = {
            FieldOrder.asc("saleQty"),
    };

    public static final FieldOrder[] saleQtyDescOrders = {
            FieldOrder.desc("saleQty"),
    };

    @Override
    protected Object doInBackground(Object[] params) {
        // The params are ignored, and the task runs with what the constructor stored.
        return loadGoodsSaleTotalList();
    }

    public LoadGoodsSaleTotalListAsyncTask(Context context, int pageSize, String name,
                                           FieldFilterParameter[] fieldFilterParameters, FieldFilter[] startDate_endDateFilters, FieldOrder[] fieldOrders) {
        super(context);
        // The caller's date filters go into TypeUtils.toFieldFilterArray together with the text
        // templates, the name and the parameters, so they reach the DAO in the same single array.
        this.fieldFilters = TypeUtils.toFieldFilterArray(searchFilters, name, fieldFilterParameters, startDate_endDateFilters);
        this.fieldOrders = fieldOrders;
        // The page size is captured once here, so each task fetches one page of that size.
        this.pageable = new Pageable(pageSize);
    }

    /**
     * 加载商品销售合计列表
     */
    protected LoadGoodsSaleTotalListAsyncTaskResult loadGoodsSaleTotalList(Void... params) {
        GoodsSaleTotalDao goodsSaleTotalDao = getDao(GoodsSaleTotalDao.class);

        LoadGoodsSaleTotalListAsyncTaskResult result;
        try {
            HashMap<String, Object> map = goodsSaleTotalDao.findPage(fieldFilters, fieldOrders, pageable);
            List<SaleGoodsVo> list = null;
            // When "rsGoodsSaleTotal" is absent, list stays null rather than empty.
            if ( map.get("rsGoodsSaleTotal") != null ) {
                list = JSONUtils.parseArray(map.get("rsGoodsSaleTotal").toString(), SaleGoodsVo.class);
            }
            CountVo countVo = null;

            // Unlike the fee and category tasks, this count is parsed as a single JSON object, not
            // as an array whose first element is taken. An absent section leaves countVo null.
            if ( map.get("cGoodsSaleTotal") != null ) {
                countVo = JSONUtils.parseObject(map.get("cGoodsSaleTotal").toString(), CountVo.class);
            }

            result = new LoadGoodsSaleTotalListAsyncTaskResult(list,countVo);
        } catch (DbException e) {
            // A DbException gives ERROR_DB, an HttpException gives the status from getErrorStatus,
            // and any other exception gives ERROR. A null map or a parsing failure also ends in
            // ERROR.
            LogUtils.e("Encountered a db error when loading goods sale total.", e);
            result = new LoadGoodsSaleTotalListAsyncTaskResult(AsyncTaskResult.ERROR_DB);
        } catch (HttpException e) {
            LogUtils.e("Encountered a network error when loading goods sale total.", e);
            result = new LoadGoodsSaleTotalListAsyncTaskResult(getErrorStatus(e));
        } catch (Exception e) {
            LogUtils.e("Encountered an unknown error when loading goods sale total.", e);
            result = new LoadGoodsSaleTotalListAsyncTaskResult(AsyncTaskResult.ERROR);
        }

        return result;
    }
}
