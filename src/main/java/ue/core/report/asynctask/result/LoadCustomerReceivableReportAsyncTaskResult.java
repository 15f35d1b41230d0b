/*
 * Returns a customer receivable report as CustomerReceivableAndDebtReportVo rows plus one
 * CustomerReceivableAndDebtReportCountVo, set together by the SUCCESS constructor. It shares its
 * row and count types with the debt report result, so a caller knows which report it holds only
 * from the task that produced it. Built from an int, it carries just a return type and both fields
 * stay null.
 */
package ue.core.report.asynctask.result;

import java.util.List;

import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.report.vo.CustomerReceivableAndDebtReportCountVo;
import ue.core.report.vo.CustomerReceivableAndDebtReportVo;

public final class LoadCustomerReceivableReportAsyncTaskResult extends AsyncTaskResult {

    private List<CustomerReceivableAndDebtReportVo> customerReceivableAndDebtReportVos;
    private CustomerReceivableAndDebtReportCountVo customerReceivableAndDebtReportCountVo;

    public LoadCustomerReceivableReportAsyncTaskResult(List<CustomerReceivableAndDebtReportVo> customerReceivableAndDebtReportVos,
            CustomerReceivableAndDebtReportCountVo customerReceivableAndDebtReportCountVo) {
        super(AsyncTaskResult.SUCCESS);
        this.customerReceivableAndDebtReportVos = customerReceivableAndDebtReportVos;
        this.customerReceivableAndDebtReportCountVo = customerReceivableAndDebtReportCountVo;
    }

    public LoadCustomerReceivableReportAsyncTaskResult(int returnType) {
        super(returnType);
    }

    public List<CustomerReceivableAndDebtReportVo> getCustomerReceivableAndDebtReportVos() {
        return customerReceivableAndDebtReportVos;
    }

    public CustomerReceivableAndDebtReportCountVo getCustomerReceivableAndDebtReportCountVo() {
        return customerReceivableAndDebtReportCountVo;
    }
}
