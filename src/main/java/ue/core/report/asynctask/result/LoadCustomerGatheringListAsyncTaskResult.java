/*
 * Returns a gathering list load as CustomerGatheringVo rows plus a list of CountVo entries, both
 * set by the SUCCESS constructor; the int constructor stores only a return type and leaves both
 * lists null.
 */
package ue.core.report.asynctask.result;

import java.util.List;

import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.report.vo.CountVo;
import ue.core.report.vo.CustomerGatheringVo;

public final class LoadCustomerGatheringListAsyncTaskResult extends AsyncTaskResult {

    private List<CustomerGatheringVo> customerGatheringVos;
    private List<CountVo> countVos;

    public LoadCustomerGatheringListAsyncTaskResult(List<CustomerGatheringVo> customerGatheringVos, List<CountVo> countVos) {
        super(AsyncTaskResult.SUCCESS);
        this.customerGatheringVos = customerGatheringVos;
        this.countVos = countVos;
    }

    public LoadCustomerGatheringListAsyncTaskResult(int returnType) {
        super(returnType);
    }

    public List<CustomerGatheringVo> getCustomerGatheringVos() {
        return customerGatheringVos;
    }

    /**
     * Counts here are a list rather than the single CountVo held by the cover and rank results.
     */
    public List<CountVo> getCountVos() {
        return countVos;
    }
}
