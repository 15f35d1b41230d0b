/*
 * Loads one page of sale-rank detail rows together with their count data. The constructor turns
 * the keyword and the selected filter parameters into filters and fixes the page size.
 * doInBackground calls SaleRankDao.findDetailPage and parses two independent map entries:
 * "rsSaleRankDetail" into SaleDetailVo rows and "cSaleRankDetail" into CountVo objects. Both go
 * into one result, and failures come back as an error status.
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
import ue.core.report.asynctask.result.LoadSaleRankDetailAsyncTaskResult;
import ue.core.report.dao.SaleRankDao;
import ue.core.report.vo.CountVo;
import ue.core.report.vo.SaleDetailVo;

public final class LoadSaleRankDetailAsyncTask extends BaseAsyncTask<LoadSaleRankDetailAsyncTaskResult> {
    /**
     * Keyword template with a single like-filter on "name"; unlike the sale-goods and
     * sale-customer tasks, no third argument is given.
     */
    private static final List<FieldFilter> nameFieldFilters =
            Arrays.asList(FieldFilter.like("name", null));
    /**
     * Public equality-filter template on salemanId with a null value.
     */
    public static final FieldFilter salemanIdFieldFilter = FieldFilter.eq("salemanId", null);
    private String adb;
    private FieldFilter[] fieldFilters;
    private FieldOrder[] fieldOrders;
    private Pageable pageable;

    public LoadSaleRankDetailAsyncTask(Context context, int pageSize,
                                       String keyword, String adb,
                                       FieldFilterParameter[] fieldFilterParameters,
                                       FieldOrder[] fieldOrders) {
        super(context);
        this.adb = adb;
        // The constructor takes no extra filter array, so keyword and parameter filters are all
        // the DAO receives.
        this.fieldFilters = TypeUtils.toFieldFilterArray(nameFieldFilters, keyword, fieldFilterParameters);
        this.fieldOrders = fieldOrders;
        // Only the page size is stored; a new Pageable is created for each task.
        this.pageable = new Pageable(pageSize);
    }

    @Override
    protected LoadSaleRankDetailAsyncTaskResult doInBackground(Void... params) {
        SaleRankDao saleRankDao = getDao(SaleRankDao.class);
        LoadSaleRankDetailAsyncTaskResult result;
        try {
            HashMap<String, Object> reslutMap = saleRankDao.findDetailPage(this.adb, this.fieldFilters,
                    this.fieldOrders, this.pageable);
            List rsSaleRankDetail = null;
            // Each entry is checked on its own, so rows can be present while the counts are null,
            // or the reverse.
            if (reslutMap.get("rsSaleRankDetail") != null)
                rsSaleRankDetail =
                        JSONUtils.parseArray(reslutMap.get("rsSaleRankDetail").toString(),
                                SaleDetailVo.class);

            List cSaleRankDetail = null;
            if (reslutMap.get("cSaleRankDetail") != null)
                cSaleRankDetail = JSONUtils.parseArray(reslutMap.get("cSaleRankDetail").toString(),
                        CountVo.class);
            result = new LoadSaleRankDetailAsyncTaskResult(rsSaleRankDetail,
                    cSaleRankDetail);
        } catch (DbException e) {
            // DbException maps to ERROR_DB, HttpException to getErrorStatus, and anything else to
            // ERROR.
            LogUtils.e("Encountered a db error when loading enterprise user.", e);
            result = new LoadSaleRankDetailAsyncTaskResult(AsyncTaskResult.ERROR_DB);
        } catch (HttpException e) {
            LogUtils.e("Encountered a network error when loading enterprise user.", e);
            result = new LoadSaleRankDetailAsyncTaskResult(getErrorStatus(e));
        } catch (Exception e) {
            LogUtils.e("Encountered an unknown error when loading enterprise user.", e);
            result = new LoadSaleRankDetailAsyncTaskResult(AsyncTaskResult.ERROR);
        }
        return result;
    }
}
