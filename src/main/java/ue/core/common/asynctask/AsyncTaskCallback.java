package ue.core.common.asynctask;

import ue.core.common.asynctask.result.AsyncTaskResult;

/**
 * 异步任务回调接口。
 */
public interface AsyncTaskCallback<Result extends AsyncTaskResult> {

    /**
     * 该操作是在主线程中运行的，也就是说不能有设置好久的操作在里面了。
     */
    void action(Result result);
}
