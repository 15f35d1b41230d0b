/*
 * Holds the daily billing totals and a separate list of objective rows for a successful load, or
 * only an error status after a failure.
 */
package ue.core.report.asynctask.result;

import java.util.List;

import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.report.vo.SaleTotalDayVo;
import ue.core.report.vo.SaleTotalObjectiveVo;

/**
 * 开单汇总（按日）异步执行结果
 *
 */
public class LoadBillingTotalDailyListAsyncTaskResult extends AsyncTaskResult {
    private List<SaleTotalDayVo> saleTotalDayVos;

    /**
     * Kept apart from saleTotalDayVos; the two lists are not tied to each other by index or size.
     */
    private List<SaleTotalObjectiveVo> saleTotalObjectiveVos;

    public LoadBillingTotalDailyListAsyncTaskResult(List<SaleTotalDayVo> saleTotalDayVos, List<SaleTotalObjectiveVo> saleTotalObjectiveVos) {
        // The status is always SUCCESS, whatever the lists hold, including null.
        super(AsyncTaskResult.SUCCESS);
        this.saleTotalDayVos = saleTotalDayVos;
        this.saleTotalObjectiveVos = saleTotalObjectiveVos;
    }

    /**
     * Leaves both lists null, so consumers should check the status before reading them.
     */
    public LoadBillingTotalDailyListAsyncTaskResult(int errorStatus) {
        super(errorStatus);
    }

    public List<SaleTotalDayVo> getSaleTotalDayVos() {
        return saleTotalDayVos;
    }

    public List<SaleTotalObjectiveVo> getSaleTotalObjectiveVos() {
        return saleTotalObjectiveVos;
    }
}
