/*
 * Represents one synced row as a HashMap from field name to value.
 */
package ue.core.sync.vo;

import java.util.HashMap;

/**
 * 同步记录：一行数据，键为字段名（小写，带下划线），值为字段值。
 */
public class SyncRecord extends HashMap<String, Object> {

    private static final long serialVersionUID = -4930523946474021869L;

    public SyncRecord() {
    }

    public SyncRecord(int initialCapacity) {
        super(initialCapacity);
    }

    /**
     * 覆盖字段的值（值可以为null），返回原来的值。
     */
    public Object cover(String key, Object value) {
        // Delegates to HashMap.put, so a null value is stored and the key stays present with a
        // null value.
        return put(key, value);
    }
}
