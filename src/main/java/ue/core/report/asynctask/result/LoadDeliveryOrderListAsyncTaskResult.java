/*
 * Returns a delivery order list load as SaleTotalOrderVo rows plus CountVo entries, set together
 * by the SUCCESS constructor; built from an int, it holds just that return type and both lists are
 * null.
 */
package ue.core.report.asynctask.result;

import java.util.List;

import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.report.vo.CountVo;
import ue.core.report.vo.SaleTotalOrderVo;

public final class LoadDeliveryOrderListAsyncTaskResult extends AsyncTaskResult {

    private List<SaleTotalOrderVo> saleTotalOrderVos;
    private List<CountVo> countVos;

    /**
     * This result has the same row and count types as the debt order result, so only the producing
     * task tells the two apart.
     */
    public LoadDeliveryOrderListAsyncTaskResult(List<SaleTotalOrderVo> saleTotalOrderVos, List<CountVo> countVos) {
        super(AsyncTaskResult.SUCCESS);
        this.saleTotalOrderVos = saleTotalOrderVos;
        this.countVos = countVos;
    }

    public LoadDeliveryOrderListAsyncTaskResult(int returnType) {
        super(returnType);
    }

    public List<SaleTotalOrderVo> getSaleTotalOrderVos() {
        return saleTotalOrderVos;
    }

    public List<CountVo> getCountVos() {
        return countVos;
    }
}
