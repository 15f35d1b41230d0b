/*
 * Carries a list of order placing value objects. The list constructor marks success; the int
 * constructor records only a result code and leaves getOrderPlacingVos returning null.
 */
package ue.core.biz.asynctask.result;

import java.util.List;

import ue.core.biz.vo.OrderPlacingVo;
import ue.core.common.asynctask.result.AsyncTaskResult;

public final class LoadOrderPlacingListAsyncTaskResult extends AsyncTaskResult {

    private List<OrderPlacingVo> orderPlacingVos;

    public LoadOrderPlacingListAsyncTaskResult(List<OrderPlacingVo> orderPlacingVos)
    {
        super(AsyncTaskResult.SUCCESS);
        this.orderPlacingVos = orderPlacingVos;
    }

    public LoadOrderPlacingListAsyncTaskResult(int resultCode)
    {
        super(resultCode);
    }

    public List<OrderPlacingVo> getOrderPlacingVos()
    {
        return orderPlacingVos;
    }
}
