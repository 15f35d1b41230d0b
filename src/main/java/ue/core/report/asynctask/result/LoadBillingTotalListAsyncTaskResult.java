/*
 * Holds the billing-total rows together with one CountVo of totals for a successful load, or only
 * an error status when the load failed.
 */
package ue.core.report.asynctask.result;

import java.util.List;

import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.report.vo.CountVo;
import ue.core.report.vo.SaleTotalVo;

/**
 * 加载开单汇总
 *
 */
public class LoadBillingTotalListAsyncTaskResult extends AsyncTaskResult {
    private List<SaleTotalVo> saleTotalVos;
    private CountVo countVo;

    public LoadBillingTotalListAsyncTaskResult(List<SaleTotalVo> saleTotalVos, CountVo countVo) {
        // The status is SUCCESS even when the list or the count is null.
        super(AsyncTaskResult.SUCCESS);
        this.saleTotalVos = saleTotalVos;
        this.countVo = countVo;
    }

    /**
     * Both fields stay null, so the getters return null after an error.
     */
    public LoadBillingTotalListAsyncTaskResult(int errorStatus) {
        super(errorStatus);
    }

    public List<SaleTotalVo> getSaleTotalVos() {
        return saleTotalVos;
    }

    public CountVo getCountVo() {
        return countVo;
    }
}
