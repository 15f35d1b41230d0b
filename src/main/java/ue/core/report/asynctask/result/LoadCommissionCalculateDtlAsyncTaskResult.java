/*
 * Packs the CommissionCalculateDtlVo rows of a commission detail load into an AsyncTaskResult
 * marked SUCCESS; the int constructor instead passes a chosen return type and leaves the list
 * null.
 */
package ue.core.report.asynctask.result;

import java.util.List;

import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.report.vo.CommissionCalculateDtlVo;

public final class LoadCommissionCalculateDtlAsyncTaskResult extends AsyncTaskResult {

    private List<CommissionCalculateDtlVo> commissionCalculateDtlVos;

    public LoadCommissionCalculateDtlAsyncTaskResult(List<CommissionCalculateDtlVo> commissionCalculateDtlVos) {
        super(AsyncTaskResult.SUCCESS);
        this.commissionCalculateDtlVos = commissionCalculateDtlVos;
    }

    public LoadCommissionCalculateDtlAsyncTaskResult(int returnType) {
        super(returnType);
    }

    /**
     * Gives back the list reference stored by the constructor, not a copy.
     */
    public List<CommissionCalculateDtlVo> getCommissionCalculateDtlVos() {
        return commissionCalculateDtlVos;
    }
}
