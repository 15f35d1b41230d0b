/*
 * Wraps a list of Notice entities from a load; the list constructor sets SUCCESS and the int
 * constructor passes on a given code, leaving notices null.
 */
package ue.core.bas.asynctask.result;

import java.util.List;

import ue.core.bas.entity.Notice;
import ue.core.common.asynctask.result.AsyncTaskResult;

/**
 * Result of load notice list asynctask.
 */
public final class LoadNoticeListAsyncTaskResult extends AsyncTaskResult {

    private List<Notice> notices;

    public LoadNoticeListAsyncTaskResult(List<Notice> notices) {
        super(AsyncTaskResult.SUCCESS);
        this.notices = notices;
    }

    public LoadNoticeListAsyncTaskResult(int resultCode) {
        super(resultCode);
    }

    public List<Notice> getNotices() {
        return notices;
    }
}
