/*
 * Holds the outcome of a billing-rate load. A success instance carries the row list and one count
 * object; an error instance carries only a status.
 */
package ue.core.report.asynctask.result;

import java.util.List;

import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.report.vo.BillingRateCountVo;
import ue.core.report.vo.BillingRateVo;

/**
 * 开单率异步执行结果
 * 
 */
public final class LoadBillingRateAsyncTaskResult extends AsyncTaskResult {
	private List<BillingRateVo> billingRateVos;
	private BillingRateCountVo billingRateCountVo;

	public LoadBillingRateAsyncTaskResult(List<BillingRateVo> billingRateVos,
			BillingRateCountVo countVo) {
		// The status is fixed to SUCCESS; either argument may be null and is stored as given.
		super(AsyncTaskResult.SUCCESS);
		this.billingRateVos = billingRateVos;
		this.billingRateCountVo = countVo;
	}

	/**
	 * Both fields stay null, so after a failure the getters return null.
	 */
	public LoadBillingRateAsyncTaskResult(int errorStatus) {
		super(errorStatus);
	}

	public List<BillingRateVo> getBillingRateVos() {
		return billingRateVos;
	}

	public BillingRateCountVo getBillingRateCountVo() {
		return billingRateCountVo;
	}
}
