/*
 * Carries the server's answer to an AppSync. It holds the push result, which maps table names to
 * new versions, and the pulled rows grouped by table in a SyncTable. Both fields are plain
 * references set through setters.
 */
package ue.core.sync.vo;

import java.io.Serializable;

/**
 * 同步结果：上传结果（表名到新版本号）和拉取到的数据。
 */
public class AppSyncResult implements Serializable {

    private static final long serialVersionUID = 7709618213591547312L;

    /** 上传结果 */
    private AppPushResult appPushResult;
    /** 拉取到的数据 */
    private SyncTable appPullResult;

    public AppPushResult getAppPushResult() {
        return appPushResult;
    }

    public void setAppPushResult(AppPushResult appPushResult) {
        this.appPushResult = appPushResult;
    }

    public SyncTable getAppPullResult() {
        return appPullResult;
    }

    public void setAppPullResult(SyncTable appPullResult) {
        this.appPullResult = appPullResult;
    }
}
