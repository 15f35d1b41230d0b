/*
 * Describes one pull request in a sync: which table to read, and what to read from it. That is
 * either the local version after which newer records are pulled, or a version range for history
 * with an optional sort order. Each constructor sets one of these two shapes and leaves the fields
 * of the other null.
 */
package ue.core.sync.vo;

import java.io.Serializable;

/**
 * 拉取请求：拉取某张表中版本号大于version的记录；历史数据按版本号范围[fromVersion, toVersion]拉取，
 * 或按orderBy排序拉取。
 */
public class AppPull implements Serializable {

    private static final long serialVersionUID = 5361420896734925102L;

    /** 表名 */
    private String table;
    /** 本地最大版本号，拉取比它新的记录 */
    private Long version;
    /** 历史数据的起始版本号 */
    private Long fromVersion;
    /** 历史数据的结束版本号 */
    private Long toVersion;
    /** 历史数据的排序 */
    private String orderBy;

    public AppPull() {
    }

    /**
     * Incremental pull: sets only table and version, leaving fromVersion, toVersion and orderBy
     * null.
     */
    public AppPull(String table, Long version) {
        this.table = table;
        this.version = version;
    }

    /**
     * History pull by range: sets table and both ends of the range, leaving version null.
     */
    public AppPull(String table, Long fromVersion, Long toVersion) {
        this.table = table;
        this.fromVersion = fromVersion;
        this.toVersion = toVersion;
    }

    /**
     * Reuses the range constructor, then adds the sort order.
     */
    public AppPull(String table, Long fromVersion, Long toVersion, String orderBy) {
        this(table, fromVersion, toVersion);
        this.orderBy = orderBy;
    }

    public String getTable() {
        return table;
    }

    public void setTable(String table) {
        this.table = table;
    }

    public Long getVersion() {
        return version;
    }

    public void setVersion(Long version) {
        this.version = version;
    }

    public Long getFromVersion() {
        return fromVersion;
    }

    public void setFromVersion(Long fromVersion) {
        this.fromVersion = fromVersion;
    }

    public Long getToVersion() {
        return toVersion;
    }

    public void setToVersion(Long toVersion) {
        this.toVersion = toVersion;
    }

    public String getOrderBy() {
        return orderBy;
    }

    public void setOrderBy(String orderBy) {
        this.orderBy = orderBy;
    }
}
