/*
 * Carries two lists from one load, SaleTotalDayVo rows and SaleTotalObjectiveVo rows, marked
 * SUCCESS. The int constructor carries only a code.
 */
package ue.core.report.asynctask.result;

import java.util.List;

import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.report.vo.SaleTotalDayVo;
import ue.core.report.vo.SaleTotalObjectiveVo;

public final class LoadSaleTotalDailyListAsyncTaskResult extends AsyncTaskResult {
    private List<SaleTotalDayVo> saleTotalDayVos;
    private List<SaleTotalObjectiveVo> saleTotalObjectiveVos;

    /**
     * The day list comes first and the objective list second. Because the element types differ,
     * the compiler rejects swapped arguments.
     */
    public LoadSaleTotalDailyListAsyncTaskResult(List<SaleTotalDayVo> saleTotalDayVos,List<SaleTotalObjectiveVo> saleTotalObjectiveVos) {
        super(AsyncTaskResult.SUCCESS);
        this.saleTotalDayVos = saleTotalDayVos;
        this.saleTotalObjectiveVos=saleTotalObjectiveVos;
    }

    /**
     * Neither list is assigned, so both getters return null after this constructor.
     */
    public LoadSaleTotalDailyListAsyncTaskResult(int code) {
        super(code);
    }

    public List<SaleTotalDayVo> getSaleTotalDayVos() {
        return saleTotalDayVos;
    }

    public List<SaleTotalObjectiveVo>getSaleTotalObjectiveVos(){return saleTotalObjectiveVos;}
}
