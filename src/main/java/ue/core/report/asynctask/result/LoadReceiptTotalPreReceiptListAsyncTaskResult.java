/*
 * Pairs pre-receipt rows with a single count object under the success code. A result built from a
 * code alone carries neither, so both getters return null.
 */
package ue.core.report.asynctask.result;

import java.util.List;

import ue.core.biz.vo.PreReceiptVo;
import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.report.vo.CountVo;

public final class LoadReceiptTotalPreReceiptListAsyncTaskResult extends AsyncTaskResult
{
    private List<PreReceiptVo> preReceiptVos;
    private CountVo countVo;

    /**
     * The list and count are stored as given, without copies.
     */
    public LoadReceiptTotalPreReceiptListAsyncTaskResult (List<PreReceiptVo> preReceiptVos, CountVo countVo)
    {
        super(AsyncTaskResult.SUCCESS);
        this.preReceiptVos = preReceiptVos;
        this.countVo = countVo;
    }

    public LoadReceiptTotalPreReceiptListAsyncTaskResult (int code)
    {
        super(code);
    }

    public List<PreReceiptVo> getPreReceiptVos ()
    {
        return preReceiptVos;
    }

    public CountVo getCountVo()
    {
        return countVo;
    }
}
