/*
 * Holds the billing detail rows and a list of count rows from a successful load, or only a status
 * for an error.
 */
package ue.core.report.asynctask.result;

import java.util.List;

import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.report.vo.CountVo;
import ue.core.report.vo.SaleTotalOrderDetailVo;

/**
 * 开单明细异步执行结果
 */
public class LoadBillingTotalOrderDetailAsyncTaskResult extends AsyncTaskResult {
    private List<SaleTotalOrderDetailVo> saleTotalOrderDetailVos;
    private List<CountVo> countVos;

    public LoadBillingTotalOrderDetailAsyncTaskResult(List<SaleTotalOrderDetailVo> saleTotalOrderVos, List<CountVo> countVos) {
        super(AsyncTaskResult.SUCCESS);
        // The saleTotalOrderVos argument is stored as the detail list; no copy or check is made.
        this.saleTotalOrderDetailVos = saleTotalOrderVos;
        this.countVos = countVos;
    }

    public LoadBillingTotalOrderDetailAsyncTaskResult(int errorStatus) {
        // Both lists stay null when this constructor is used.
        super(errorStatus);
    }

    /**
     * Returns the whole detail list, or null after an error.
     */
    public List<SaleTotalOrderDetailVo> getSaleTotalOrderDetailVo() {
        return saleTotalOrderDetailVos;
    }

    public List<CountVo> getCountVos() {
        return countVos;
    }
}
