/*
 * Holds the outcome of loading shipment orders that have sign-off differences waiting to be
 * signed: a status code alone, or SUCCESS with the list.
 */
package ue.core.biz.asynctask.result;

import java.util.List;

import ue.core.biz.vo.SignedDifferenceOrderVO;
import ue.core.common.asynctask.result.AsyncTaskResult;

/**
 * 加载查看待签收差异的出货单列表的结果
 */
public final class LoadSignDifferenceOrderListAsyncTaskResult extends AsyncTaskResult {

    public LoadSignDifferenceOrderListAsyncTaskResult(int code) {
        super(code);
    }

    public LoadSignDifferenceOrderListAsyncTaskResult(List<SignedDifferenceOrderVO> signedDifferenceOrderVOs) {
        super(AsyncTaskResult.SUCCESS);
        this.signedDifferenceOrderVOs = signedDifferenceOrderVOs;
    }

    // 签收差异单
    private List<SignedDifferenceOrderVO> signedDifferenceOrderVOs;

    /**
     * Returns the signedDifferenceOrderVOs field despite the different getter name; it is null
     * when the result was built from a code.
     */
    public List<SignedDifferenceOrderVO> getSignedDifferenceOrderVOList() {
        return signedDifferenceOrderVOs;
    }
}
