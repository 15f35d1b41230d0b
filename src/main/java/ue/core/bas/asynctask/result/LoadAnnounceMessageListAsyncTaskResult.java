/*
 * Carries announcement messages loaded by an asynchronous task: SUCCESS is the code when messages
 * are given, and a caller-supplied error code otherwise.
 */
package ue.core.bas.asynctask.result;

import java.util.List;

import ue.core.bas.entity.AnnounceMessage;
import ue.core.common.asynctask.result.AsyncTaskResult;

/**
 * 取通告信息列表任务结果
 */

public final class LoadAnnounceMessageListAsyncTaskResult extends AsyncTaskResult {

    private List<AnnounceMessage> messages;

    /**
     * 输出成功结果的构造器
     */
    public LoadAnnounceMessageListAsyncTaskResult(List<AnnounceMessage> messages) {

        super(AsyncTaskResult.SUCCESS);

        this.messages = messages;
    }

    /**
     * 输出失败结果的构造器
     */
    public LoadAnnounceMessageListAsyncTaskResult(int errorCode) {

        super(errorCode);
    }

    /**
     * Null whenever the result was built with an error code, since that constructor never sets the
     * field.
     */
    public List<AnnounceMessage> getMessages() {

        return this.messages;
    }
}
