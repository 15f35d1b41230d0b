/*
 * Holds a list of customer visits from a successful load, without detail lines, or only an error
 * code when loading fails.
 */
package ue.core.bas.asynctask.result;

import java.util.List;

import ue.core.bas.vo.CustomerVisitVo;
import ue.core.common.asynctask.result.AsyncTaskResult;

/**
 * 装载客户拜访列表任务结果
 */
public final class LoadCustomerVisitListAsyncTaskResult extends AsyncTaskResult {

    private List<CustomerVisitVo> customerVisits;

    public LoadCustomerVisitListAsyncTaskResult(List<CustomerVisitVo> customerVisits) {

        super(AsyncTaskResult.SUCCESS);

        this.customerVisits = customerVisits;
    }

    public LoadCustomerVisitListAsyncTaskResult(int errorCode) {

        super(errorCode);
    }

    /**
     * Returns the list given to the success constructor, or null after the error constructor.
     */
    public List<CustomerVisitVo> getCustomerVisitVos() {

        return this.customerVisits;
    }

}
