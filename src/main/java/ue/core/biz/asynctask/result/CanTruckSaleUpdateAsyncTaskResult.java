/*
 * Wraps whether a truck sale can be updated. On success it holds one string status, which callers
 * compare with the four constants below; built from a bare result code, it holds no status.
 */
package ue.core.biz.asynctask.result;

import ue.core.common.asynctask.result.AsyncTaskResult;

public final class CanTruckSaleUpdateAsyncTaskResult extends AsyncTaskResult
{
    public final static String TRUE = "0";
    public final static String FALSE = "1";
    public final static String FEE_SET = "2"; // 费用设置中
    public final static String HAD_HAND_OVER = "3"; // 已经确认收货

    private String canTruckSaleUpdate;

    public CanTruckSaleUpdateAsyncTaskResult(String canTruckSaleUpdate)
    {
        super(AsyncTaskResult.SUCCESS);
        this.canTruckSaleUpdate = canTruckSaleUpdate;
    }

    /**
     * The status stays null on this path.
     */
    public CanTruckSaleUpdateAsyncTaskResult(int resultCode)
    {
        super(resultCode);
    }

    public String getCanTruckSaleUpdate() {
        return canTruckSaleUpdate;
    }
}
