/*
 * Wraps the result of a check on today's sign record. On success it holds one string value; built
 * from a bare result code instead, getCheckTodaySign returns null.
 */
package ue.core.biz.asynctask.result;

import ue.core.common.asynctask.result.AsyncTaskResult;

public final class CheckTodaySignAsyncTaskResult extends AsyncTaskResult
{
    private String checkTodaySign;
    public final static String FLASE = "0";
    public final static String mapLocationId = null;

    public CheckTodaySignAsyncTaskResult(String checkTodaySign)
    {
        super(AsyncTaskResult.SUCCESS);
        this.checkTodaySign = checkTodaySign;
    }

    public CheckTodaySignAsyncTaskResult(int resultCode)
    {
        super(resultCode);
    }

    public String getCheckTodaySign() {
        return checkTodaySign;
    }
}
