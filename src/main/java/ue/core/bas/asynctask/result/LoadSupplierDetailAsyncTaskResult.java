/*
 * Carries one SupplierVo from a detail load, reported as SUCCESS; the int constructor forwards
 * another code and leaves supplier null.
 */
package ue.core.bas.asynctask.result;

import ue.core.bas.vo.SupplierVo;
import ue.core.common.asynctask.result.AsyncTaskResult;

/**
 * Result of load supplier detail asynctask.
 */
public class LoadSupplierDetailAsyncTaskResult extends AsyncTaskResult {

    private SupplierVo supplier;

    public LoadSupplierDetailAsyncTaskResult(SupplierVo supplier) {
        super(AsyncTaskResult.SUCCESS);
        this.supplier = supplier;
    }

    public LoadSupplierDetailAsyncTaskResult(int resultCode) {
        super(resultCode);
    }

    /**
     * Returns the single SupplierVo, not a list.
     */
    public SupplierVo getSuppliers() {
        return supplier;
    }
}
