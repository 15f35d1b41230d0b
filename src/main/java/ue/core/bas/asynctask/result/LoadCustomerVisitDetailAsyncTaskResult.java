/*
 * Pairs a customer visit with its detail lines from one load task. The success constructor sets
 * both along with the SUCCESS code. The error constructor sets neither, so both getters then
 * return null.
 */
package ue.core.bas.asynctask.result;

import java.util.List;

import ue.core.bas.vo.CustomerVisitDtlVo;
import ue.core.bas.vo.CustomerVisitVo;
import ue.core.common.asynctask.result.AsyncTaskResult;

/**
 * 装载客户拜访明细任务结果
 */
public final class LoadCustomerVisitDetailAsyncTaskResult extends AsyncTaskResult {

    private CustomerVisitVo customerVisit;
    private List<CustomerVisitDtlVo> customerVisitDtls;

    /**
     * 输出成功结果的构造器
     */
    public LoadCustomerVisitDetailAsyncTaskResult(
            CustomerVisitVo customerVisit,
            List<CustomerVisitDtlVo> customerVisitDtls) {

        super(AsyncTaskResult.SUCCESS);

        // The two values are stored independently; nothing here checks that the detail lines
        // belong to the given visit or that either value is non-null.
        this.customerVisit = customerVisit;
        this.customerVisitDtls = customerVisitDtls;
    }

    /**
     * 输出失败结果的构造器
     */
    public LoadCustomerVisitDetailAsyncTaskResult(int errorCode) {

        super(errorCode);
    }

    public CustomerVisitVo getCustomerVisitVo() {

        return this.customerVisit;
    }

    public List<CustomerVisitDtlVo> getCustomerVisitDtlVos() {

        return this.customerVisitDtls;
    }
}
