/*
 * Returns overdue account order rows with a list of count objects rather than a single one. The
 * two-argument constructor records the success code, and the code-only constructor leaves both
 * lists null.
 */
package ue.core.report.asynctask.result;

import java.util.List;

import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.report.vo.CountVo;
import ue.core.report.vo.SaleTotalOrderVo;

public final class LoadOverdueAccountOrderListAsyncTaskResult extends AsyncTaskResult
{
    private List<SaleTotalOrderVo> saleTotalOrderVos;
    private List<CountVo> countVos;

    public LoadOverdueAccountOrderListAsyncTaskResult (List<SaleTotalOrderVo> saleTotalOrderVos, List<CountVo> countVos)
    {
        super(AsyncTaskResult.SUCCESS);
        this.saleTotalOrderVos = saleTotalOrderVos;
        this.countVos = countVos;
    }

    /**
     * Both getters return null after this constructor.
     */
    public LoadOverdueAccountOrderListAsyncTaskResult (int code)
    {
        super(code);
    }

    public List<SaleTotalOrderVo> getSaleTotalOrderVos ()
    {
        return saleTotalOrderVos;
    }

    public List<CountVo> getCountVos()
    {
        return countVos;
    }
}
