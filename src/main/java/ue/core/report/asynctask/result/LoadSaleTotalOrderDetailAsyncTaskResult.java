/*
 * Pairs a list of SaleTotalOrderDetailVo rows with a list of CountVo entries in a SUCCESS result.
 * The int constructor holds only a status code.
 */
package ue.core.report.asynctask.result;

import java.util.List;

import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.report.vo.CountVo;
import ue.core.report.vo.SaleTotalOrderDetailVo;

public final class LoadSaleTotalOrderDetailAsyncTaskResult extends AsyncTaskResult {
    private List<SaleTotalOrderDetailVo> saleTotalOrderDetailVos;
    private List<CountVo> countVos;

    public LoadSaleTotalOrderDetailAsyncTaskResult(List<SaleTotalOrderDetailVo> saleTotalOrderDetailVos, List<CountVo> countVos) {
        super(AsyncTaskResult.SUCCESS);
        this.saleTotalOrderDetailVos = saleTotalOrderDetailVos;
        this.countVos = countVos;
    }

    /**
     * Sets no lists, so both getters return null.
     */
    public LoadSaleTotalOrderDetailAsyncTaskResult(int code) {
        super(code);
    }

    /**
     * Despite the singular name, this returns the whole list passed to the success constructor,
     * not a single element.
     */
    public List<SaleTotalOrderDetailVo> getSaleTotalOrderDetailVo() {
        return saleTotalOrderDetailVos;
    }
    public List<CountVo> getCountVos(){
        return  countVos;
    }
}
