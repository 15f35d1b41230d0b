/*
 * Adds an update description and a package download address to the BaseEntity fields. Both are
 * plain values that are set and read through accessors.
 */
package ue.core.sys.entity;

import ue.core.common.entity.BaseEntity;

/**
 * APP版本信息，检查更新时由服务器返回。
 */
public class App extends BaseEntity {

    private static final long serialVersionUID = 2019265138342315840L;

    /** 更新说明 */
    private String description;
    /** 安装包下载地址 */
    private String downloadUrl;

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }
}
