/*
 * Loads one page of the customer rank report in the background and returns the rows with a count.
 * The constructor fixes the filters, order and page before the task runs. doInBackground then
 * calls loadCustomerRanks, which reads a map from CustomerRankDao.findPage, parses two of its
 * entries from JSON and maps failures to result codes. The public FieldOrder arrays are ready-made
 * single-field sort orders for callers to pass in.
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
import ue.core.report.asynctask.result.LoadCustomerRankListAsyncTaskResult;
import ue.core.report.dao.CustomerRankDao;
import ue.core.report.vo.CountVo;
import ue.core.report.vo.CustomerRankVo;

public final class LoadCustomerRankListAsyncTask extends BaseAsyncTask<LoadCustomerRankListAsyncTaskResult> {

	/**
	 * Each report field has an ascending and a descending array, each holding one FieldOrder,
	 * meant to be passed as the fieldOrders constructor argument.
	 */
	public static final FieldOrder[] receivableMoneyAscOrders = new FieldOrder[] { FieldOrder.asc("receivableMoney") };
	public static final FieldOrder[] receivableMoneyDescOrders = new FieldOrder[] { FieldOrder.desc("receivableMoney") };
	
	public static final FieldOrder[] cusReceivableMoneyAscOrders = new FieldOrder[] { FieldOrder.asc("cusReceivableMoney") };
	public static final FieldOrder[] cusReceivableMoneyDescOrders = new FieldOrder[] { FieldOrder.desc("cusReceivableMoney") };
	
	public static final FieldOrder[] profitAscOrders = new FieldOrder[] { FieldOrder.asc("profit") };
	public static final FieldOrder[] profitDescOrders = new FieldOrder[] { FieldOrder.desc("profit") };
	
	public static final FieldOrder[] rateAscOrders = new FieldOrder[] { FieldOrder.asc("rate") };
	public static final FieldOrder[] rateDescOrders = new FieldOrder[] { FieldOrder.desc("rate") };
	
	public static final FieldOrder[] mreceivableMoneyAscOrders = new FieldOrder[] { FieldOrder.asc("mreceivableMoney") };
	public static final FieldOrder[] mreceivableMoneyDescOrders = new FieldOrder[] { FieldOrder.desc("mreceivableMoney") };
	
	public static final FieldOrder[] gatheringMoneyAscOrders = new FieldOrder[] { FieldOrder.asc("gatheringMoney") };
	public static final FieldOrder[] gatheringMoneyDescOrders = new FieldOrder[] { FieldOrder.desc("gatheringMoney") };
	
	/**
	 * The only default filter is a like match on name with no value, and the constructor's
	 * filterValue is merged into it through TypeUtils.toFieldFilterArray.
	 */
	private static final List<FieldFilter> defaultFilters = Arrays.asList( //
			new FieldFilter[] { FieldFilter.like("name", null) });

	private FieldFilter[] fieldFilters;
	private FieldOrder[] fieldOrders;
	private Pageable pageable;

	@Override
	protected LoadCustomerRankListAsyncTaskResult doInBackground(Void... params) {
		return loadCustomerRanks(params);
	}

	/**
	 * index picks the page and is boxed into a Pageable. filterValue and fieldFilterParameters
	 * become the filter array, and fieldOrders is kept as given.
	 */
	public LoadCustomerRankListAsyncTask(Context context, int index,String filterValue,
			FieldFilterParameter[] fieldFilterParameters, FieldOrder[] fieldOrders) {
		super(context);
		this.fieldFilters = TypeUtils.toFieldFilterArray(defaultFilters, filterValue, fieldFilterParameters);
		this.fieldOrders = fieldOrders;
		this.pageable = new Pageable(Integer.valueOf(index));
	}

	protected LoadCustomerRankListAsyncTaskResult loadCustomerRanks(Void... params) {
		CustomerRankDao dao = getDao(CustomerRankDao.class);

		try {
			HashMap<String, Object> map = dao.findPage(fieldFilters, fieldOrders, pageable);
			// A missing rsCustomer entry yields a null list rather than an error. A present entry
			// is turned into a String and parsed as a JSON array of CustomerRankVo.
			List<CustomerRankVo> customerRanks = map.get("rsCustomer")!= null ? JSONUtils.parseArray(map.get("rsCustomer").toString(), CustomerRankVo.class) : null;
			
			// cCustomer is parsed as a single CountVo object and is likewise null when absent, so
			// a result can carry rows with no count.
			CountVo count = map.get("cCustomer") != null ? JSONUtils.parseObject(map.get("cCustomer").toString(), CountVo.class) : null;
			
			return new LoadCustomerRankListAsyncTaskResult(customerRanks,count);
		} catch (DbException e) {
			LogUtils.e("Encountered a db error when loading enterprise user.", e);
			return new LoadCustomerRankListAsyncTaskResult(AsyncTaskResult.ERROR_DB);
		} catch (HttpException e) {
			LogUtils.e("Encountered a network error when loading enterprise user.", e);
			int errorStatus = getErrorStatus(e);
			return new LoadCustomerRankListAsyncTaskResult(errorStatus);
		} catch (Exception e) {
			LogUtils.e("Encountered an unknown error when loading enterprise user.", e);
			return new LoadCustomerRankListAsyncTaskResult(AsyncTaskResult.ERROR);
		}
	}
}
