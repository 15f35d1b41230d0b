/*
 * Holds the order rows of a billing total together with their count rows, or only an error status
 * when the load failed.
 */
package ue.core.report.asynctask.result;

import java.util.List;

import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.report.vo.CountVo;
import ue.core.report.vo.SaleTotalOrderVo;

/**
 * 开单汇总单列表
 *
 */
public class LoadBillingTotalOrderListAsyncTaskResult extends AsyncTaskResult {
    private List<SaleTotalOrderVo> saleTotalOrderVos;
    private List<CountVo> countVos;

    public LoadBillingTotalOrderListAsyncTaskResult(List<SaleTotalOrderVo> saleTotalOrderVos, List<CountVo> countVos) {
        // The status is fixed to SUCCESS; both lists are stored as given, null included.
        super(AsyncTaskResult.SUCCESS);
        this.saleTotalOrderVos = saleTotalOrderVos;
        this.countVos = countVos;
    }

    /**
     * Leaves both lists null, so consumers should read the status first.
     */
    public LoadBillingTotalOrderListAsyncTaskResult(int errorStatus) {
        super(errorStatus);
    }

    public List<SaleTotalOrderVo> getSaleTotalOrderVos() {
        return saleTotalOrderVos;
    }

    public List<CountVo> getCountVos() {
        return countVos;
    }
}
