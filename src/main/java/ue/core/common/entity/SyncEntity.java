/*
 * Extends the BaseEntity fields with a server version number and a pushed flag. Both are boxed, so
 * each stays null until set, and callers must handle null before unboxing.
 */
package ue.core.common.entity;

/**
 * 同步实体基类，在{@link BaseEntity}的字段之外包含同步用的version，以及只在本地使用的is_pushed。
 */
public abstract class SyncEntity extends BaseEntity {

    private static final long serialVersionUID = 6212734190856316523L;

    /** 服务器版本号 */
    private Long version;
    /** 本地数据是否已上传到服务器 */
    private Boolean isPushed;

    public Long getVersion() {
        return version;
    }

    public void setVersion(Long version) {
        this.version = version;
    }

    public Boolean getIsPushed() {
        return isPushed;
    }

    public void setIsPushed(Boolean isPushed) {
        this.isPushed = isPushed;
    }
}
