/*
 * Delivers a single Notice from a detail load; the Notice constructor reports SUCCESS, and the int
 * constructor forwards a code with notice left null.
 */
package ue.core.bas.asynctask.result;

import ue.core.bas.entity.Notice;
import ue.core.common.asynctask.result.AsyncTaskResult;

/**
 * Result of load notice detail asynctask.
 */
public final class LoadNoticeDetailAsyncTaskResult extends AsyncTaskResult {

    private Notice notice;

    public LoadNoticeDetailAsyncTaskResult(Notice notice) {
        super(AsyncTaskResult.SUCCESS);
        this.notice = notice;
    }

    public LoadNoticeDetailAsyncTaskResult(int resultCode) {
        super(resultCode);
    }

    public Notice getNotice() {
        return notice;
    }
}
