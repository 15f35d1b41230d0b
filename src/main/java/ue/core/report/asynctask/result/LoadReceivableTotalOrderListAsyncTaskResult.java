/*
 * Carries the result of one load as two lists, SaleTotalOrderVo rows and CountVo entries, marked
 * SUCCESS; the int constructor carries only a status code. The class is not final, so it can be
 * subclassed.
 */
package ue.core.report.asynctask.result;

import java.util.List;

import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.report.vo.CountVo;
import ue.core.report.vo.SaleTotalOrderVo;

public class LoadReceivableTotalOrderListAsyncTaskResult extends AsyncTaskResult {

    private List<SaleTotalOrderVo> saleTotalOrderVos;
    private List<CountVo> countVos;
    public LoadReceivableTotalOrderListAsyncTaskResult(List<SaleTotalOrderVo> saleTotalOrderVos,List<CountVo> countVos) {
        super(AsyncTaskResult.SUCCESS);
        this.saleTotalOrderVos = saleTotalOrderVos;
        this.countVos = countVos;
    }
    /**
     * Passes code to the superclass unchanged and sets neither list, so both getters return null.
     */
    public LoadReceivableTotalOrderListAsyncTaskResult(int code) {
        super(code);
    }
    public List<SaleTotalOrderVo> getSaleTotalOrderVos() {
        return saleTotalOrderVos;
    }
    public List<CountVo> getCountVos(){
        return this.countVos;
    }


}
