/*
 * Loads one page of order data for a customer key in the background. The constructor builds the
 * filter array from a name-based like-filter template plus the caller's filter parameters through
 * TypeUtils. It also keeps the orders and creates a Pageable from the page size. doInBackground
 * calls CustomerRankDao.findOrderPage, gets back a map of JSON payloads, and parses three entries
 * into typed lists: order rows, brand objectives and counts. All three go into one result. Errors
 * are logged and reduced to a status-only result.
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
import ue.core.report.asynctask.result.LoadCustomerOrderListAsyncTaskResult;
import ue.core.report.dao.CustomerRankDao;
import ue.core.report.vo.CountVo;
import ue.core.report.vo.CustomerBrandObjectiveVo;
import ue.core.report.vo.CustomerOrderVo;

public final class LoadCustomerOrderListAsyncTask extends BaseAsyncTask<LoadCustomerOrderListAsyncTaskResult> {

    /**
     * This is a shared single-entry template on name, combined with the name argument in the
     * constructor. Arrays.asList fixes its size.
     */
    private static final List<FieldFilter> nameFilters = Arrays.asList(new FieldFilter[] { FieldFilter.like("name", null) });
    private FieldOrder[] sortOrders;
    private FieldFilter[] fieldFilters;
    private String customerKey;
    private Pageable pageable;

    /**
     * pageSize only sets up the Pageable. customerKey is stored apart from the filters and reaches
     * the DAO as its own argument.
     */
    public LoadCustomerOrderListAsyncTask(Context context,int pageSize, String name, String customerKey, FieldFilterParameter[] filterParameters, FieldOrder[] orders) {
        super(context);
        this.customerKey = customerKey;
        this.fieldFilters = TypeUtils.toFieldFilterArray(nameFilters, name, filterParameters);
        this.sortOrders = orders;
        this.pageable = new Pageable(pageSize);
    }

    @Override
    protected LoadCustomerOrderListAsyncTaskResult doInBackground(Void... params) {
        CustomerRankDao dao = this.getDao(CustomerRankDao.class);
        LoadCustomerOrderListAsyncTaskResult result;
        try {

            HashMap map = dao.findOrderPage( customerKey, fieldFilters, sortOrders,pageable);
            // Each key is handled on its own. A missing or null value gives a null list, and a
            // present value is parsed from its text into the matching type.
            List orderList =map.get("rsOrderList")==null?null:JSONUtils.parseArray(map.get("rsOrderList").toString(), CustomerOrderVo.class);
            // Note the key is "rsObjective", without a List suffix, and its rows are parsed as
            // CustomerBrandObjectiveVo.
            List rsObjectiveList =map.get("rsObjective")==null?null:JSONUtils.parseArray(map.get("rsObjective").toString(), CustomerBrandObjectiveVo.class);
            List coList =map.get("cOrderList")==null?null:JSONUtils.parseArray(map.get("cOrderList").toString(), CountVo.class);
            // The result constructor takes the lists in this order: orders, objectives, counts.
            // Swapping them would pass lists of the wrong element type, because the lists are raw.
            result = new LoadCustomerOrderListAsyncTaskResult(orderList,rsObjectiveList,coList);
        } catch (DbException e) {
            LogUtils.e("Encountered a db error when loading enterprise user.", e);
            result = new LoadCustomerOrderListAsyncTaskResult(AsyncTaskResult.ERROR_DB);
        } catch (HttpException e) {
            LogUtils.e("Encountered a network error when loading enterprise user.", e);
            result = new LoadCustomerOrderListAsyncTaskResult(this.getErrorStatus(e));
        } catch (Exception e) {
            // This branch also catches exceptions from JSON parsing. A bad payload in any one
            // entry therefore discards all three lists.
            LogUtils.e("Encountered an unknown error when loading enterprise user.", e);
            result = new LoadCustomerOrderListAsyncTaskResult(AsyncTaskResult.ERROR);
        }
        return result;
    }
}
