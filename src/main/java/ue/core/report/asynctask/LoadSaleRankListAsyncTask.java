/*
 * Loads one page of the sale-rank list together with its count data. The constructor turns the
 * keyword and the selected filter parameters into filters and fixes the page size. doInBackground
 * calls SaleRankDao.findPage without an adb argument. It parses "rsGoods" into SaleRankVo rows and
 * "cGoods" into a single CountVo, and wraps both in one result. Exceptions are logged and reported
 * as an error status.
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
import ue.core.report.asynctask.result.LoadSaleRankListAsyncTaskResult;
import ue.core.report.dao.SaleRankDao;
import ue.core.report.vo.CountVo;
import ue.core.report.vo.SaleRankVo;

public final class LoadSaleRankListAsyncTask extends BaseAsyncTask<LoadSaleRankListAsyncTaskResult> {
    /**
     * Paired ascending and descending one-element sort arrays on orderNum, totalNum, totalMoney
     * and totalPofit, ready to pass as fieldOrders. The field names must match the DAO's names
     * exactly, spelling included.
     */
    public static final FieldOrder[] orderNumAscOrders = {FieldOrder.asc("orderNum")};
    public static final FieldOrder[] orderNumDescOrders = {FieldOrder.desc("orderNum")};
    public static final FieldOrder[] totalNumAscOrders = {FieldOrder.asc("totalNum")};
    public static final FieldOrder[] totalNumDescOrders = {FieldOrder.desc("totalNum")};
    public static final FieldOrder[] totalMoneyAscOrders = {FieldOrder.asc("totalMoney")};
    public static final FieldOrder[] totalMoneyDescOrders = {FieldOrder.desc("totalMoney")};
    public static final FieldOrder[] totalPofitAscOrders = {FieldOrder.asc("totalPofit")};
    public static final FieldOrder[] totalPofitDescOrders = {FieldOrder.desc("totalPofit")};
    /**
     * Keyword template with four like-filters: name and three property columns.
     */
    private static final List<FieldFilter> nameFieldFilters =
            Arrays.asList(FieldFilter.like("name", null), FieldFilter.like("property1", null), FieldFilter.like("property2", null), FieldFilter.like("property3", null));
    private FieldFilter[] fieldFilters;
    private FieldOrder[] fieldOrders;
    private Pageable pageable;

    public LoadSaleRankListAsyncTask(Context context, int pageSize,
                                     String keyword, FieldFilterParameter[] fieldFilterParameters,
                                     FieldOrder[] fieldOrders) {
        super(context);
        // The only filters are those from toFieldFilterArray; no caller filter array is accepted.
        this.fieldFilters = TypeUtils.toFieldFilterArray(nameFieldFilters, keyword, fieldFilterParameters);
        this.fieldOrders = fieldOrders;
        // Only the page size is stored; a new Pageable is created for each task.
        this.pageable = new Pageable(pageSize);
    }

    @Override
    protected LoadSaleRankListAsyncTaskResult doInBackground(Void... params) {
        SaleRankDao saleRankDao = getDao(SaleRankDao.class);
        LoadSaleRankListAsyncTaskResult result;
        try {
            HashMap<String, Object> reslutMap = saleRankDao.findPage(this.fieldFilters, this.fieldOrders,
                    this.pageable);

            List rsSaleRank = null;
            // The list is read from the "rsGoods" key, not from a key named after sale rank, so
            // the key must match what findPage puts in the map.
            if (reslutMap.get("rsGoods") != null)
                rsSaleRank =
                        JSONUtils.parseArray(reslutMap.get("rsGoods").toString(),
                                SaleRankVo.class);

            // The count is parsed with parseObject as one CountVo, whereas the detail task parses
            // its count as a list.
            CountVo cSaleRank = null;
            if (reslutMap.get("cGoods") != null)
                cSaleRank = JSONUtils.parseObject(reslutMap.get("cGoods").toString(),
                        CountVo.class);
            result = new LoadSaleRankListAsyncTaskResult(rsSaleRank,
                    cSaleRank);
        } catch (DbException e) {
            // DbException maps to ERROR_DB, HttpException to getErrorStatus, and any other
            // exception to ERROR.
            LogUtils.e("Encountered a db error when loading enterprise user.", e);
            result = new LoadSaleRankListAsyncTaskResult(AsyncTaskResult.ERROR_DB);
        } catch (HttpException e) {
            LogUtils.e("Encountered a network error when loading enterprise user.", e);
            result = new LoadSaleRankListAsyncTaskResult(getErrorStatus(e));
        } catch (Exception e) {
            LogUtils.e("Encountered an unknown error when loading enterprise user.", e);
            result = new LoadSaleRankListAsyncTaskResult(AsyncTaskResult.ERROR);
        }
        return result;
    }
}
