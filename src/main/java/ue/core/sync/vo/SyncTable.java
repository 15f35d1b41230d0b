/*
 * Groups sync records by table, mapping each table name to its list of SyncRecord rows.
 */
package ue.core.sync.vo;

import java.util.HashMap;
import java.util.List;

/**
 * 同步表：键为表名，值为该表的同步记录。
 */
public class SyncTable extends HashMap<String, List<SyncRecord>> {

    private static final long serialVersionUID = 2264416150373593412L;

    public SyncTable() {
    }

    public SyncTable(int initialCapacity) {
        super(initialCapacity);
    }
}
