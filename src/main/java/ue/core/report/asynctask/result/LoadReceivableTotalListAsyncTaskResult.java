/*
 * Pairs sale total rows with one count object under the success code. Built from a code alone, it
 * carries neither, and both getters return null.
 */
package ue.core.report.asynctask.result;

import java.util.List;

import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.report.vo.CountVo;
import ue.core.report.vo.SaleTotalVo;

public class LoadReceivableTotalListAsyncTaskResult extends AsyncTaskResult
{
    private List<SaleTotalVo> saleTotalVos;
    private CountVo countVo;

    /**
     * Both arguments are stored as passed, with no null checks.
     */
    public LoadReceivableTotalListAsyncTaskResult (List<SaleTotalVo> saleTotalVos, CountVo countVo)
    {
        super(AsyncTaskResult.SUCCESS);
        this.saleTotalVos = saleTotalVos;
        this.countVo = countVo;
    }

    public LoadReceivableTotalListAsyncTaskResult (int code)
    {
        super(code);
    }

    public List<SaleTotalVo> getSaleTotalVos ()
    {
        return saleTotalVos;
    }

    public CountVo getCountVo()
    {
        return countVo;
    }
}
