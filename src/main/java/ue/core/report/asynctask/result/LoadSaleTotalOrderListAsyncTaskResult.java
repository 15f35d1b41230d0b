/*
 * Pairs a list of SaleTotalOrderVo rows with a list of CountVo entries for one SUCCESS load. Built
 * from an int, it carries only the code.
 */
package ue.core.report.asynctask.result;

import java.util.List;

import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.report.vo.CountVo;
import ue.core.report.vo.SaleTotalOrderVo;

public final class LoadSaleTotalOrderListAsyncTaskResult extends AsyncTaskResult {
    private List<SaleTotalOrderVo> saleTotalOrderVos;
    private List<CountVo> countVos;

    public LoadSaleTotalOrderListAsyncTaskResult(List<SaleTotalOrderVo> saleTotalOrderVos, List<CountVo> countVos) {
        super(AsyncTaskResult.SUCCESS);
        this.saleTotalOrderVos = saleTotalOrderVos;
        this.countVos = countVos;
    }

    /**
     * Both lists remain null, so getSaleTotalOrderVos and getCountVos return null.
     */
    public LoadSaleTotalOrderListAsyncTaskResult(int code) {
        super(code);
    }

    public List<SaleTotalOrderVo> getSaleTotalOrderVos() {
        return saleTotalOrderVos;
    }

    public List<CountVo> getCountVos() {
        return countVos;
    }
}
