/*
 * Result of the version check: the status tells whether an update is needed, and for the two
 * update statuses the server's App description travels with it.
 */
package ue.core.sys.asynctask.result;

import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.sys.entity.App;

/**
 * 检查APP更新的任务结果
 *
 */

public final class CheckAppVersionAsyncTaskResult extends AsyncTaskResult {

    /**
     * 可选更新
     */
    public static final int UNMANDATORY_UPDATE = 100;

    /**
     * 强制更新
     */
    public final static int MANDATORY_UPDATE = 101;

    /**
     * Set only by the two-argument constructor; it stays null for SUCCESS and error results.
     */
    private App app;


    public CheckAppVersionAsyncTaskResult(int status, App app) {
        super(status);
        this.app = app;
    }

    public CheckAppVersionAsyncTaskResult(int status) {
        super(status);
    }

    public App getApp() {
        return app;
    }
}
