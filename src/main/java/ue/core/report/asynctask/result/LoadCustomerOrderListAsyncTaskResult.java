/*
 * Carries a customer order list load as three lists, holding CustomerOrderVo rows,
 * CustomerBrandObjectiveVo entries and CountVo entries, all set at once by the SUCCESS
 * constructor. Built from an int, the result holds only that return type and all three lists are
 * null.
 */
package ue.core.report.asynctask.result;

import java.util.List;

import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.report.vo.CountVo;
import ue.core.report.vo.CustomerBrandObjectiveVo;
import ue.core.report.vo.CustomerOrderVo;

public final class LoadCustomerOrderListAsyncTaskResult extends AsyncTaskResult {

    private List<CustomerOrderVo> customerOrderVos;
    private List<CustomerBrandObjectiveVo> customerBrandObjectiveVos;
    private List<CountVo> countVos;

    /**
     * All three lists are stored as passed with no size or null checks, so their lengths need not
     * agree.
     */
    public LoadCustomerOrderListAsyncTaskResult(List<CustomerOrderVo> customerOrderVos, List<CustomerBrandObjectiveVo> customerBrandObjectiveVos, List<CountVo> countVos) {
        super(AsyncTaskResult.SUCCESS);
        this.customerOrderVos = customerOrderVos;
        this.customerBrandObjectiveVos = customerBrandObjectiveVos;
        this.countVos = countVos;
    }

    public LoadCustomerOrderListAsyncTaskResult(int returnType) {
        super(returnType);
    }

    public List<CustomerOrderVo> getCustomerOrderVos() {
        return customerOrderVos;
    }

    public List<CustomerBrandObjectiveVo> getCustomerBrandObjectiveVos() {
        return customerBrandObjectiveVos;
    }

    public List<CountVo> getCountVos() {
        return countVos;
    }
}
