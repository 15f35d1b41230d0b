/*
 * Wraps the CommissionCalculateTotalVo rows of a commission total load: the list constructor marks
 * the result SUCCESS and stores them, and the int constructor stores only the given return type.
 */
package ue.core.report.asynctask.result;

import java.util.List;

import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.report.vo.CommissionCalculateTotalVo;

public final class LoadCommissionCalculateTotalAsyncTaskResult extends AsyncTaskResult {

    private List<CommissionCalculateTotalVo> commissionCalculateTotalVos;

    public LoadCommissionCalculateTotalAsyncTaskResult(List<CommissionCalculateTotalVo> commissionCalculateTotalVos) {
        super(AsyncTaskResult.SUCCESS);
        this.commissionCalculateTotalVos = commissionCalculateTotalVos;
    }

    public LoadCommissionCalculateTotalAsyncTaskResult(int returnType) {
        super(returnType);
    }

    /**
     * Null when the result came from the int constructor.
     */
    public List<CommissionCalculateTotalVo> getCommissionCalculateTotalVos() {
        return commissionCalculateTotalVos;
    }
}
