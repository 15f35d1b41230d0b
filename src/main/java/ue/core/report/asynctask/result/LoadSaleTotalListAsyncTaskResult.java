/*
 * Pairs a list of SaleTotalVo rows with one CountVo in a SUCCESS result. The int constructor holds
 * only the code.
 */
package ue.core.report.asynctask.result;

import java.util.List;

import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.report.vo.CountVo;
import ue.core.report.vo.SaleTotalVo;

public final class LoadSaleTotalListAsyncTaskResult extends AsyncTaskResult {
    private List<SaleTotalVo> saleTotalVos;
    private CountVo countVo;

    public LoadSaleTotalListAsyncTaskResult(List<SaleTotalVo> saleTotalVos, CountVo countVo) {
        super(AsyncTaskResult.SUCCESS);
        this.saleTotalVos = saleTotalVos;
        this.countVo = countVo;
    }

    /**
     * Both fields stay null here.
     */
    public LoadSaleTotalListAsyncTaskResult(int code) {
        super(code);
    }

    public List<SaleTotalVo> getSaleTotalVos() {
        return saleTotalVos;
    }

    public CountVo getCountVo() {
        return countVo;
    }
}
