/*
 * Wraps whether a truck sale can be deleted. On success it holds one string status, which callers
 * compare with the constants below; built from a bare result code, it holds no status.
 */
package ue.core.biz.asynctask.result;

import ue.core.common.asynctask.result.AsyncTaskResult;

public final class CanTruckSaleDeleteAsyncTaskResult extends AsyncTaskResult
{
    public final static String HAD_HAND_OVER = "1";  // 已经确认收货
    public final static String RECEIPT_CONFIRM = "2";  // 单据签收确认中

    public final static String TRUE = "0";

    private String canTruckSaleDelete;

    public CanTruckSaleDeleteAsyncTaskResult(String canTruckSaleDelete)
    {
        super(AsyncTaskResult.SUCCESS);
        this.canTruckSaleDelete = canTruckSaleDelete;
    }

    /**
     * The status stays null on this path, so getCanTruckSaleDelete returns null.
     */
    public CanTruckSaleDeleteAsyncTaskResult(int resultCode)
    {
        super(resultCode);
    }

    public String getCanTruckSaleDelete() {
        return canTruckSaleDelete;
    }
}
