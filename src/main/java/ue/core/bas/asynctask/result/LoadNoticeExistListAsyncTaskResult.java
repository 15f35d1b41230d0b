/*
 * Reports a notice count held as a String, with SUCCESS set by the String constructor.
 */
package ue.core.bas.asynctask.result;

import ue.core.common.asynctask.result.AsyncTaskResult;

public class LoadNoticeExistListAsyncTaskResult extends AsyncTaskResult {

    private String count;

    public String getCount() {
        return count;
    }

    public LoadNoticeExistListAsyncTaskResult(String count) {
        super(AsyncTaskResult.SUCCESS);
        this.count = count;
    }

    /**
     * Leaves count null, so getCount returns null.
     */
    public LoadNoticeExistListAsyncTaskResult(int resultCode) {
        super(resultCode);
    }
}
