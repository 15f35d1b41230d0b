/*
 * Bundles the request of one sync round trip: the records to push, grouped by table in a
 * SyncTable, and the list of AppPull requests for the tables to read back.
 */
package ue.core.sync.vo;

import java.io.Serializable;
import java.util.List;

/**
 * 同步请求：上传的数据（appPushTable）和拉取请求（appPullList），以JSON放在表单字段jsonData中发送。
 */
public class AppSync implements Serializable {

    private static final long serialVersionUID = -3315021452360291848L;

    /** 上传的数据 */
    private SyncTable appPushTable;
    /** 拉取请求 */
    private List<AppPull> appPullList;

    public AppSync() {
    }

    /**
     * Both references are stored as passed; either can be null, because nothing here checks them.
     */
    public AppSync(SyncTable appPushTable, List<AppPull> appPullList) {
        this.appPushTable = appPushTable;
        this.appPullList = appPullList;
    }

    public SyncTable getAppPushTable() {
        return appPushTable;
    }

    public void setAppPushTable(SyncTable appPushTable) {
        this.appPushTable = appPushTable;
    }

    public List<AppPull> getAppPullList() {
        return appPullList;
    }

    public void setAppPullList(List<AppPull> appPullList) {
        this.appPullList = appPullList;
    }
}
