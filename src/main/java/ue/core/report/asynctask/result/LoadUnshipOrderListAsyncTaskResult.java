/*
 * Carries the outcome of loading the unshipped-order list from an async task. The two-list
 * constructor records success and keeps both lists. The int constructor records only an exception
 * type and leaves both lists null, so check the getters' results after a failure.
 */
package ue.core.report.asynctask.result;

import java.util.List;

import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.report.vo.CountVo;
import ue.core.report.vo.SaleTotalOrderVo;

public final class LoadUnshipOrderListAsyncTaskResult extends AsyncTaskResult {
    private List<SaleTotalOrderVo> saleTotalOrderVos;
    private List<CountVo> countVos;

    public LoadUnshipOrderListAsyncTaskResult(List<SaleTotalOrderVo> saleTotalOrderVos, List<CountVo> countVos) {
        super(AsyncTaskResult.SUCCESS);
        this.saleTotalOrderVos = saleTotalOrderVos;
        this.countVos = countVos;
    }

    public LoadUnshipOrderListAsyncTaskResult(int exceptionType) {
        super(exceptionType);
    }

    public List<SaleTotalOrderVo> getSaleTotalOrderVos() {
        return saleTotalOrderVos;
    }

    public List<CountVo> getCountVos() {
        return countVos;
    }
}
