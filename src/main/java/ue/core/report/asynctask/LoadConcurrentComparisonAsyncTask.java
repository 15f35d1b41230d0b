/*
 * Loads one page of the same-period comparison report and its summary totals for a dimension in
 * the background. The constructor stores the dimension, filters, sort orders and page.
 * loadConcurrentComparison passes them to ConcurrentComparisonDao.findPage, which returns a map
 * with two JSON entries. rsConcurrentComparison is parsed into a list of ConcurrentComparisonVo,
 * and cConcurrentComparison into one ConcurrentComparisonCountVo. The public static FieldOrder
 * arrays are ready-made single-field sorts, ascending or descending, that callers pass as
 * sortOrders. Exceptions are turned into error statuses in the result.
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
import ue.core.common.query.FieldOrder;
import ue.core.common.query.Pageable;
import ue.core.common.util.JSONUtils;
import ue.core.common.util.LogUtils;
import ue.core.exception.DbException;
import ue.core.report.asynctask.result.LoadConcurrentComparisonAsyncTaskResult;
import ue.core.report.dao.ConcurrentComparisonDao;
import ue.core.report.vo.ConcurrentComparisonCountVo;
import ue.core.report.vo.ConcurrentComparisonVo;

/**
 * 查询同期增长率报表始末日期等数据总和
 * 
 */
public final class LoadConcurrentComparisonAsyncTask extends BaseAsyncTask<LoadConcurrentComparisonAsyncTaskResult> {

	/**
	 * 范畴键。
	 */
	private String dimension;

	/**
	 * 无查询条件。
	 */
	private static final List<FieldFilter> noFilters = Arrays.asList();
	/**
	 * 本期应收升序排列
	 */
	public static final FieldOrder[] creceivableMoneyAscOrders = { FieldOrder.asc("creceivableMoney") };
	/**
	 * 本期应收倒序排列
	 */
	public static final FieldOrder[] creceivableMoneyDescOrders = { FieldOrder.desc("creceivableMoney") };	
	/**
	 * 本期已收升序排列
	 */
	public static final FieldOrder[] yreceivableMoneyAscOrders = { FieldOrder.asc("yreceivableMoney") };
	/**
	 * 本期已收倒序排列
	 */
	public static final FieldOrder[] yreceivableMoneyDescOrders = { FieldOrder.desc("yreceivableMoney") };	
	/**
	 * 增长率升序排列
	 */
	public static final FieldOrder[] growthRatePeriodAscOrders = { FieldOrder.asc("growthRatePeriod") };
	/**
	 * 增长率倒序排列
	 */
	public static final FieldOrder[] growthRatePeriodDescOrders = { FieldOrder.desc("growthRatePeriod") };
	/**
	 * 同期应收升序排列
	 */
	public static final FieldOrder[] lreceivableMoneyAscOrders = { FieldOrder.asc("lreceivableMoney") };
	/**
	 * 同期应收倒序排列
	 */
	public static final FieldOrder[] lreceivableMoneyDescOrders = { FieldOrder.desc("lreceivableMoney") };	
	/**
	 * 同期已收升序排列
	 */
	public static final FieldOrder[] overSamePeriodAscOrders = { FieldOrder.asc("overSamePeriod") };
	/**
	 * 同期已收倒序排列
	 */
	public static final FieldOrder[] overSamePeriodDescOrders = { FieldOrder.desc("overSamePeriod") };
	
	private FieldFilter[] fieldFilters;
	private FieldOrder[] sortOrders;
	private Pageable pageable;

	/**
	 * 按范畴加载同期对比数据
	 * 
	 * @param context
	 *            上下文信息
	 * @param employeeScope
	 *            查询范畴
	 * @param pageSize
	 *            页大小。
	 * @param fieldFilters
	 *            查询条件。
	 * @param sortOrders
	 *            排序规则。
	 */
	public LoadConcurrentComparisonAsyncTask(Context context, String employeeScope, int pageSize, FieldFilter[] fieldFilters, FieldOrder[] sortOrders) {
		super(context);
		this.dimension = employeeScope;
		// The filter array is stored as given, not copied, so changes the caller makes before the
		// task runs affect the query.
		this.fieldFilters = fieldFilters;
		this.sortOrders = sortOrders;
		// A new Pageable is built from pageSize for each task, so every task holds its own paging
		// state.
		this.pageable = new Pageable(pageSize);
	}

	@Override
	protected Object doInBackground(Object[] params) {
		return loadConcurrentComparison();
	}

	protected LoadConcurrentComparisonAsyncTaskResult loadConcurrentComparison(Void... params) {
		ConcurrentComparisonDao dao = super.getDao(ConcurrentComparisonDao.class);
		LoadConcurrentComparisonAsyncTaskResult res;
		try {
			// 返回{"rsConcurrentComparison" : vo的list}，加载成功
			List<ConcurrentComparisonVo> pcList = null;
			// Both outputs start as null and are filled independently, so the result may hold a
			// list without totals, totals without a list, or neither.
			ConcurrentComparisonCountVo countVo = null;
			HashMap<String, Object> map = dao.findPage(dimension,fieldFilters, sortOrders, pageable);
            // The list entry's toString is read as JSON array text; an absent or null entry leaves
            // pcList null.
            if(map.get("rsConcurrentComparison") != null){
				String pcListJson = map.get("rsConcurrentComparison").toString();
				pcList = JSONUtils.parseArray(pcListJson, ConcurrentComparisonVo.class);				
			}
			//数据统计
			if(map.get("cConcurrentComparison") != null){
				String resultJson = map.get("cConcurrentComparison").toString();
				// The totals entry is parsed as a single JSON object, not an array, giving one
				// ConcurrentComparisonCountVo.
				countVo = JSONUtils.parseObject(resultJson, ConcurrentComparisonCountVo.class);				
			}
			
			
			// The result is built from whatever was parsed, including nulls; a parse exception in
			// either step skips this line and yields ERROR instead.
			res = new LoadConcurrentComparisonAsyncTaskResult(pcList,countVo);
		} catch (DbException e) {
			// 记录错误日志
			LogUtils.e("Encountered a db error when loading concurrentComparison report.", e);
			res = new LoadConcurrentComparisonAsyncTaskResult(AsyncTaskResult.ERROR_DB);
		} catch (HttpException e) {
			// 记录错误日志
			LogUtils.e("Encountered a network error when loading concurrentComparison report.", e);
			res = new LoadConcurrentComparisonAsyncTaskResult(getErrorStatus(e));
		} catch (Exception e) {
			// 记录错误日志
			LogUtils.e("Encountered an unknown error when loading concurrentComparison report.", e);
			res = new LoadConcurrentComparisonAsyncTaskResult(AsyncTaskResult.ERROR);
		}

		return res;
	}
}
