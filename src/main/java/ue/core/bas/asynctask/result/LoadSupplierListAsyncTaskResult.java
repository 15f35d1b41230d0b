/*
 * Holds the SupplierVo list from a load; the list constructor sets SUCCESS and the int constructor
 * forwards a code with suppliers left null, so getSuppliers then returns null.
 */
package ue.core.bas.asynctask.result;

import java.util.List;

import ue.core.bas.vo.SupplierVo;
import ue.core.common.asynctask.result.AsyncTaskResult;

/**
 * Result of load supplier list asynctask.
 */
public class LoadSupplierListAsyncTaskResult extends AsyncTaskResult {

	private List<SupplierVo> suppliers;
	
	public LoadSupplierListAsyncTaskResult(List<SupplierVo> suppliers) {
		super(AsyncTaskResult.SUCCESS);
		this.suppliers = suppliers;
	}

	public LoadSupplierListAsyncTaskResult(int resultCode) {
		super(resultCode);
	}

	public List<SupplierVo> getSuppliers() {
		return suppliers;
	}

}
