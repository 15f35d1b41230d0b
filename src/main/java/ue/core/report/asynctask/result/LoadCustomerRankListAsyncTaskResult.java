/*
 * Returns a customer rank list load as CustomerRankVo rows and one CountVo, set together by the
 * SUCCESS constructor; the int constructor stores only a return type and leaves both null.
 */
package ue.core.report.asynctask.result;

import java.util.List;

import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.report.vo.CountVo;
import ue.core.report.vo.CustomerRankVo;

public final class LoadCustomerRankListAsyncTaskResult extends AsyncTaskResult {

    private List<CustomerRankVo> customerRankVos;
    private CountVo countVo;

    public LoadCustomerRankListAsyncTaskResult(List<CustomerRankVo> customerRankVos, CountVo countVo) {
        super(AsyncTaskResult.SUCCESS);
        this.customerRankVos = customerRankVos;
        this.countVo = countVo;
    }

    public LoadCustomerRankListAsyncTaskResult(int returnType) {
        super(returnType);
    }

    public List<CustomerRankVo> getCustomerRankVos() {
        return customerRankVos;
    }

    /**
     * A single CountVo, not a list as in the order and gathering results.
     */
    public CountVo getCountVo() {
        return countVo;
    }
}
