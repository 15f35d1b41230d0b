/*
 * Loads one page of gathering data for a customer key in the background. The constructor uses
 * TypeUtils to merge a name-based like-filter template with the caller's filter parameters, keeps
 * the orders and builds a Pageable from the page size. doInBackground calls
 * CustomerRankDao.findGatheringPage, which returns a map of JSON payloads. It parses two entries
 * into typed lists, one of rows and one of counts, and returns both in a result. Any failure,
 * including a parse failure, is logged and becomes a status-only result.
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
import ue.core.report.asynctask.result.LoadCustomerGatheringListAsyncTaskResult;
import ue.core.report.dao.CustomerRankDao;
import ue.core.report.vo.CountVo;
import ue.core.report.vo.CustomerGatheringVo;

public final class LoadCustomerGatheringListAsyncTask extends BaseAsyncTask<LoadCustomerGatheringListAsyncTaskResult> {

    /**
     * This template list holds one like filter on name. It is given, with the name and the filter
     * parameters, to TypeUtils.toFieldFilterArray to build this task's own filter array. The list
     * has a fixed size because it comes from Arrays.asList.
     */
    private static final List<FieldFilter> nameFilters = Arrays
            .asList(new FieldFilter[] { FieldFilter.like("name", null) });

    private String customerKey;
    private Pageable pageable;
    private FieldOrder[] sortOrders;
    private FieldFilter[] fieldFilters;

    public LoadCustomerGatheringListAsyncTask(Context context,int pageSize, String name, String customerKey, FieldFilterParameter[] filterParameters, FieldOrder[] orders) {
        super(context);
        this.customerKey = customerKey;
        this.fieldFilters = TypeUtils.toFieldFilterArray(nameFilters, name, filterParameters);
        this.sortOrders = orders;
        this.pageable = new Pageable(pageSize);
    }

    @Override
    protected LoadCustomerGatheringListAsyncTaskResult doInBackground(Void... params) {
        CustomerRankDao dao = this.getDao(CustomerRankDao.class);
        LoadCustomerGatheringListAsyncTaskResult result;
        try {

            // The customer key is passed separately from the filters, as its own DAO argument.
            HashMap map = dao.findGatheringPage( customerKey, fieldFilters, sortOrders,pageable);
            // A missing or null "rsGatheringList" entry yields a null list, not an empty one.
            // Otherwise the value's text is parsed as an array of CustomerGatheringVo.
            List gatheringList =map.get("rsGatheringList")==null?null:JSONUtils.parseArray(map.get("rsGatheringList").toString(), CustomerGatheringVo.class);
            // "cGatheringList" is handled the same way, parsed as CountVo. Either list can be null
            // while the other is present.
            List countList =map.get("cGatheringList")==null?null:JSONUtils.parseArray(map.get("cGatheringList").toString(), CountVo.class);
            result = new LoadCustomerGatheringListAsyncTaskResult(gatheringList,countList);
        } catch (DbException e) {
            LogUtils.e("Encountered a db error when loading enterprise user.", e);
            result = new LoadCustomerGatheringListAsyncTaskResult(AsyncTaskResult.ERROR_DB);
        } catch (HttpException e) {
            LogUtils.e("Encountered a network error when loading enterprise user.", e);
            result = new LoadCustomerGatheringListAsyncTaskResult(this.getErrorStatus(e));
        } catch (Exception e) {
            // If JSON parsing throws, that exception is caught here too. The whole result becomes
            // ERROR, even though the DAO call itself succeeded.
            LogUtils.e("Encountered an unknown error when loading enterprise user.", e);
            result = new LoadCustomerGatheringListAsyncTaskResult(AsyncTaskResult.ERROR);
        }
        return result;
    }
}
