/*
 * Maps each table name to the new version the server assigned to the records pushed for it.
 */
package ue.core.sync.vo;

import java.util.HashMap;

/**
 * 上传结果：键为表名，值为服务器给上传记录分配的新版本号。
 */
public class AppPushResult extends HashMap<String, Long> {

    private static final long serialVersionUID = -1822658123046620214L;

    public AppPushResult() {
    }
}
