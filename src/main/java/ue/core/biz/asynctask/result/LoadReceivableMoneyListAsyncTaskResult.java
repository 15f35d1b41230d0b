/*
 * Holds the outcome of loading the customer list with receivable amounts attached: a status code
 * alone, or SUCCESS with the list.
 */
package ue.core.biz.asynctask.result;

import java.util.List;

import ue.core.biz.vo.ReceivableMoneyVo;
import ue.core.common.asynctask.result.AsyncTaskResult;

/**
 * 附加应收金额的客户列表任务结果
 */
public final class LoadReceivableMoneyListAsyncTaskResult extends AsyncTaskResult {

    public LoadReceivableMoneyListAsyncTaskResult(int code) {
        super(code);
    }

    public LoadReceivableMoneyListAsyncTaskResult(List<ReceivableMoneyVo> receivableMonies) {
        super(AsyncTaskResult.SUCCESS);
        this.receivableMonies = receivableMonies;
    }

    /**
     * 客户列表
     */
    private List<ReceivableMoneyVo> receivableMonies;

    /**
     * Returns the same list passed to the success constructor, or null when the result was built
     * from a code.
     */
    public List<ReceivableMoneyVo> getReceivableMonies() {
        return receivableMonies;
    }
}
