/*
 * Returns a customer debt report as a list of CustomerReceivableAndDebtReportVo rows with one
 * CustomerReceivableAndDebtReportCountVo, set together by the SUCCESS constructor. The int
 * constructor stores only a return type and leaves both null. The receivable report result has the
 * same shape.
 */
package ue.core.report.asynctask.result;

import java.util.List;

import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.report.vo.CustomerReceivableAndDebtReportCountVo;
import ue.core.report.vo.CustomerReceivableAndDebtReportVo;

public final class LoadCustomerDebtReportAsyncTaskResult extends AsyncTaskResult {

    private List<CustomerReceivableAndDebtReportVo> customerReceivableAndDebtReportVos;
    private CustomerReceivableAndDebtReportCountVo customerReceivableAndDebtReportCountVo;

    /**
     * Rows and count are stored as given with no checks, so a null argument surfaces as a null
     * from the matching getter.
     */
    public LoadCustomerDebtReportAsyncTaskResult(List<CustomerReceivableAndDebtReportVo> customerReceivableAndDebtReportVos, CustomerReceivableAndDebtReportCountVo customerReceivableAndDebtReportCountVo) {
        super(AsyncTaskResult.SUCCESS);
        this.customerReceivableAndDebtReportVos = customerReceivableAndDebtReportVos;
        this.customerReceivableAndDebtReportCountVo = customerReceivableAndDebtReportCountVo;
    }

    public LoadCustomerDebtReportAsyncTaskResult(int returnType) {
        super(returnType);
    }

    public List<CustomerReceivableAndDebtReportVo> getCustomerReceivableAndDebtReportVos() {
        return customerReceivableAndDebtReportVos;
    }

    public CustomerReceivableAndDebtReportCountVo getCustomerReceivableAndDebtReportCountVo() {
        return customerReceivableAndDebtReportCountVo;
    }
}
