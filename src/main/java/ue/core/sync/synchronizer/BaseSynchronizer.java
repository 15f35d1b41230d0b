/*
 * Keeps one local SQLite table in step with a server: it reads rows not yet pushed, marks pushed
 * rows with a server version, and inserts or updates rows pulled down. Each subclass supplies a
 * table name and column list. The constructor turns these once into the SQL strings held in the
 * fields, so every query and every value array built in insertRecord and updateRecord follows that
 * same column order. Reads open the shared database from SQLiteOpenHelper and close their cursor
 * in finally. Writes run on the database the caller passes, so the caller owns any transaction
 * around them.
 */
package ue.core.sync.synchronizer;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSSQLiteInstrumentation;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.collections4.MapUtils;
import org.apache.commons.lang3.StringUtils;

import ue.core.common.constant.CommonAttributes;
import ue.core.common.db.SQLiteOpenHelper;
import ue.core.sync.vo.SyncRecord;

@NBSInstrumented
public abstract class BaseSynchronizer {
    /**
     * Appended to selectPrefix to fetch one live row by id, with the id bound as a parameter.
     */
    protected static final String idNotDeletedClause = " where id = ? and is_deleted = " + CommonAttributes.FALSE;

    /**
     * Appended to selectPrefix to pick rows whose local changes have not been sent yet.
     */
    protected static final String unpushedClause = " where is_pushed = " + CommonAttributes.FALSE;
    /**
     * Prefix of the mark-pushed update. The id list is spliced into the SQL text rather than
     * bound, and only the version is a parameter.
     */
    protected static final String pushedUpdateClause = " set version = ?, is_pushed = " + CommonAttributes.TRUE + " where id in ( ";

    /**
     * These are built once by buildSql from getTable and getColumns, and each stays null if
     * getColumns returns null.
     */
    protected String maxVersionSql;
    protected String selectPrefix;
    protected String selectByIdSql;
    protected String unpushedSql;
    protected String updatePushedFormat;
    protected String existsByIdSql;
    protected String updateSql;
    protected String insertSql;

    protected Context context;

    /**
     * This calls the overridable getTable and getColumns before subclass field initializers run,
     * so those overrides must not depend on subclass instance fields.
     */
    public BaseSynchronizer() {
        buildSql();
    }

    /**
     * 获取同步表的表名
     *
     * @return 表名
     */
    public abstract String getTable();

    /**
     * 获取业务对象的所有字段名称，用于构造select、update和insert语句
     *
     * @return 业务对象的所有字段名称
     */
    protected abstract String[] getColumns();

    public void setContext(Context context) {
        this.context = context;
    }

    /**
     * 通过ID查找记录
     */
    public SyncRecord find(String id) {
        // Reuses the generic reader without collecting ids. It returns the first live row with
        // this id, or null for an empty id, no match or a deleted row.
        if (StringUtils.isNotEmpty(id)) {
            String[] condValues = new String[]{id};
            Unpushed unpushed = findUnpushedRecords(selectByIdSql, condValues, false);
            List<SyncRecord> records = unpushed != null ? unpushed.getRecords() : null;
            if (CollectionUtils.isNotEmpty(records)) {
                return records.get(0);
            }
        }
        return null;
    }

    /**
     * 查找最大版本号
     *
     * @return 最大版本号
     */
    public Long findMaxVersion() {
        Long maxVersion = null;

        SQLiteDatabase db;
        Cursor cursor = null;

        try {
            db = SQLiteOpenHelper.getDb();
            if (db instanceof SQLiteDatabase) {
                cursor = NBSSQLiteInstrumentation.rawQuery(db, maxVersionSql, null);
            } else {
                cursor = db.rawQuery(maxVersionSql, null);
            }
            // The coalesce makes the query yield 0 on an empty table, so exactly one row comes
            // back and the loop stops after it.
            if (cursor != null && cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                    maxVersion = cursor.getLong(0);
                    if (maxVersion != null) {
                        break;
                    }
                }
            }
        } finally {
            SQLiteOpenHelper.closeCursor(cursor);
        }

        return maxVersion;
    }

    /**
     * 查询所有未上传记录
     *
     * @return 未上传记录
     */
    public Unpushed findUnpushedRecords() {
        // Reads every unpushed row and also builds the quoted id list that updatePushedRecords
        // needs.
        return findUnpushedRecords(unpushedSql, null, true);
    }

    public Unpushed findUnpushedRecordsByPage(int pageSize) {
        // A pageSize of zero means no limit. Otherwise the offset is always 0: once a page is
        // marked pushed it drops out of the unpushed filter, so the next call gets the following
        // rows. For example, a pageSize of 50 appends limit 50 offset 0.
        if (pageSize == 0) {
            return findUnpushedRecords(unpushedSql, null, true);
        } else {
            return findUnpushedRecords(unpushedSql + " limit " + pageSize + " offset 0 ", null, true);
        }

    }

    /**
     * Maps each result row to a SyncRecord keyed by column name, and returns null when the query
     * yields no rows. When recordIds is true it also joins the ids into a quoted, comma separated
     * list. For example, ids a, b and c give 'a','b','c', ready for updatePushedFormat.
     */
    public Unpushed findUnpushedRecords(String sql, String[] condValues, boolean recordIds) {
        Unpushed unpushed = null;

        SQLiteDatabase db;
        Cursor cursor = null;

        try {
            db = SQLiteOpenHelper.getDb();

            if (db instanceof SQLiteDatabase) {
                cursor = NBSSQLiteInstrumentation.rawQuery(db, sql, condValues);
            } else {
                cursor = db.rawQuery(sql, condValues);
            }
            if (cursor != null && cursor.getCount() > 0) {
                SyncRecord syncRecord;
                String id = null;
                String colName;
                int type;
                List<SyncRecord> records = new ArrayList<SyncRecord>(cursor.getCount());
                StringBuilder buffer = null;
                if (recordIds) {
                    buffer = new StringBuilder();
                }
                int properties = getColumns().length;
                int columnsCount;
                int rowsCount = cursor.getCount();
                int rowsIndex = rowsCount - 1;
                while (cursor.moveToNext()) {
                    syncRecord = new SyncRecord(properties);
                    // Reset on every row, so a row without a string id is not added.
                    id = null;
                    columnsCount = cursor.getColumnCount();
                    for (int columnIndex = 0; columnIndex < columnsCount; ++columnIndex) {
                        colName = cursor.getColumnName(columnIndex);
                        type = cursor.getType(columnIndex);
                        // Only string, integer and float values are copied. Null and blob cells
                        // leave their key absent from the record, integers arrive as Long and
                        // floats as Double.
                        switch (type) {
                            case Cursor.FIELD_TYPE_STRING:
                                if ("id".equals(colName)) {
                                    id = cursor.getString(columnIndex);
                                    syncRecord.put(colName, id);
                                } else {
                                    syncRecord.put(colName, cursor.getString(columnIndex));
                                }
                                break;

                            case Cursor.FIELD_TYPE_INTEGER:
                                syncRecord.put(colName, cursor.getLong(columnIndex));
                                break;

                            case Cursor.FIELD_TYPE_FLOAT:
                                syncRecord.put(colName, cursor.getDouble(columnIndex));
                                break;
                        }
                    }
                    // A row whose id column is not a non-null string is left out of both the list
                    // and the id text.
                    if (id != null) {
                        records.add(syncRecord);

                        if (recordIds) {
                            buffer.append("'").append(id).append("'");
                            // The comma is left off after the cursor's last row.
                            if (cursor.getPosition() < rowsIndex) {
                                buffer.append(",");
                            }
                        }
                    }
                }
                unpushed = new Unpushed(records, recordIds ? buffer.toString() : null);
            }
        } finally {
            SQLiteOpenHelper.closeCursor(cursor);
        }

        return unpushed;
    }

    /**
     * 把记录ID集合的记录更新为已上传
     */
    public void updatePushedRecords(String recordIds, Long version, SQLiteDatabase db) {
        // Does nothing for an empty id list, a missing version, or a version not above the initial
        // version.
        if (StringUtils.isEmpty(recordIds) || version == null
                || version <= CommonAttributes.INITIAL_VERSION.intValue()) {
            return;
        }

        // The ids were already quoted by findUnpushedRecords, and format puts them in place of the
        // %s inside in ( ... ). For example, ids 'a','b' on table t give update t set version = ?,
        // is_pushed = ... where id in ( 'a','b' ).
        String sql = String.format(updatePushedFormat, recordIds);
        if (db instanceof SQLiteDatabase) {
            NBSSQLiteInstrumentation.execSQL(db, sql, new Object[]{version});
        } else {
            db.execSQL(sql, new Object[]{version});
        }
    }

    /**
     * 根据下载的数据保存或者更新
     *
     * @param records    下载的数据
     * @param insertOnly 只新增
     */
    public void saveOrUpdateByPulledRecords(List<SyncRecord> records, boolean insertOnly, SQLiteDatabase db) {
        if (CollectionUtils.isEmpty(records)) {
            return;
        }

        // Read once, so every insert and update in this batch binds values in the same column
        // order as insertSql and updateSql.
        String[] columns = getColumns();
        String id;
        for (SyncRecord record : records) {
            id = MapUtils.getString(record, "id");
            if (id != null) {
                // With insertOnly the existence check is skipped, so the caller must know that
                // none of the ids exist yet. A new record already marked deleted is not inserted,
                // while an existing row is updated whatever its deleted flag.
                if (insertOnly || !existsById(id, db)) {
                    if (!isDeleted(record)) {
                        insertRecord(record, db, columns);
                    }
                } else {
                    updateRecord(record, db, columns);
                }
            }
        }
    }

    /**
     * @return 表中没有记录(首次下载)
     */
    public boolean isEmpty(SQLiteDatabase db) {
        Cursor cursor = null;
        try {
            // Probes for any single row instead of counting the whole table.
            String sql = "select 1 from " + getTable() + " limit 1";
            if (db instanceof SQLiteDatabase) {
                cursor = NBSSQLiteInstrumentation.rawQuery(db, sql, null);
            } else {
                cursor = db.rawQuery(sql, null);
            }
            return cursor == null || cursor.getCount() == 0;
        } finally {
            SQLiteOpenHelper.closeCursor(cursor);
        }
    }

    protected boolean existsById(String id, SQLiteDatabase db) {
        Cursor cursor = null;
        try {
            if (db instanceof SQLiteDatabase) {
                cursor = NBSSQLiteInstrumentation.rawQuery(db, existsByIdSql, new String[]{id});
            } else {
                cursor = db.rawQuery(existsByIdSql, new String[]{id});
            }
            return cursor != null && cursor.getCount() > 0;
        } finally {
            SQLiteOpenHelper.closeCursor(cursor);
        }
    }

    protected boolean isDeleted(SyncRecord record) {
        // True only when the is_deleted entry equals the TRUE constant. A missing entry counts as
        // not deleted.
        return CommonAttributes.TRUE.equals(record.get("is_deleted"));
    }

    protected void insertRecord(SyncRecord record, SQLiteDatabase db, String[] columns) {
        // One slot per column plus a final slot for is_pushed, matching the placeholders in
        // insertSql. A column absent from the record binds null.
        Object[] values = new Object[columns.length + 1];
        for (int i = 0; i < columns.length; i++) {
            Object value = null;
            String column = columns[i];
            Set<Map.Entry<String, Object>> entries = record.entrySet();
            for (Map.Entry<String, Object> entry : entries) {
                if (column.equals(entry.getKey())) {
                    value = entry.getValue();
                    break;
                }
            }
            values[i] = value;
        }
        // Pulled rows are stored as already pushed, so they are not picked up again as unpushed.
        values[values.length - 1] = CommonAttributes.TRUE;
        if (db instanceof SQLiteDatabase) {
            NBSSQLiteInstrumentation.execSQL(db, insertSql, values);
        } else {
            db.execSQL(insertSql, values);
        }
    }

    /**
     * Binds every non-id column in getColumns order into the SET list, then is_pushed, then the id
     * for the where clause, so the record must hold an id. For example, with columns id, name and
     * version, name goes to slot 0, version to slot 1, TRUE to slot 2 and the id to slot 3.
     */
    protected void updateRecord(SyncRecord record, SQLiteDatabase db, String[] columns) {
        Object[] values = new Object[columns.length + 1];
        String id = null;
        boolean idSet = false;
        for (int i = 0; i < columns.length; i++) {
            Object value = null;
            String column = columns[i];
            boolean idColumn = !idSet && "id".equals(column);
            Set<Map.Entry<String, Object>> entries = record.entrySet();
            for (Map.Entry<String, Object> entry : entries) {
                if (column.equals(entry.getKey())) {
                    if (idColumn) {
                        id = (String) entry.getValue();
                        idSet = true;
                    } else {
                        value = entry.getValue();
                    }
                    break;
                }
            }
            if (!idColumn) {
                // Once the id column has been passed, later columns shift one slot left, because
                // the id has no SET slot.
                values[idSet ? i - 1 : i] = value;
            }
        }
        values[values.length - 2] = CommonAttributes.TRUE;
        values[values.length - 1] = id;
        if (db instanceof SQLiteDatabase) {
            NBSSQLiteInstrumentation.execSQL(db, updateSql, values);
        } else {
            db.execSQL(updateSql, values);
        }
    }

    /**
     * For example, table t with columns id and name gives insert into `t` ( `id`, `name`,
     * `is_pushed` ) values ( ?, ?, ? ), update `t` set `name` = ?, `is_pushed` = ? where id = ?,
     * and select `id`, `name` from `t`. The id column is left out of the SET list, which is why
     * updateRecord shifts its slots.
     */
    protected void buildSql() {
        final String table = getTable();

        StringBuilder selectSqlBuilder = null;
        String[] columns = getColumns();
        if (columns != null) {
            // build insert sql
            // insert into {table} ( {columns} ) values ( values ? )
            StringBuilder insertSqlBuilder = new StringBuilder("insert into ").append("`")
                    .append(table).append("`").append(" ( ");
            StringBuilder insertColumnsBuilder = new StringBuilder();

            // update {table} set columns = ? where id = ?
            StringBuilder updateSqlBuilder = new StringBuilder("update ").append("`")
                    .append(table).append("`").append(" set ");

            // select {columns} from {table}
            selectSqlBuilder = new StringBuilder("select ");
            int lastColumnIndex = columns.length - 1;

            for (int i = 0, length = columns.length; i < length; i++) {
                String column = columns[i];
                insertSqlBuilder.append("`").append(column).append("`").append(", ");
                insertColumnsBuilder.append("?, ");
                if (!"id".equals(column)) {
                    updateSqlBuilder.append("`").append(column).append("`").append(" = ?, ");
                }
                selectSqlBuilder.append("`").append(column).append("`");
                if (i < lastColumnIndex) {
                    selectSqlBuilder.append(", ");
                }
            }
            insertSqlBuilder.append("`").append("is_pushed").append("`");
            insertColumnsBuilder.append("?");
            updateSqlBuilder.append("`").append("is_pushed").append("`").append(" = ?");

            insertSql = insertSqlBuilder.append(" ) values ( ").append(insertColumnsBuilder).append(" )").toString();
            selectSqlBuilder.append(" from ").append("`").append(table).append("`");
            selectPrefix = selectSqlBuilder.toString();
            updateSql = updateSqlBuilder.append(" where id = ?").toString();
            selectByIdSql = selectPrefix + idNotDeletedClause;
            // The coalesce turns the max of an empty table into 0 instead of null.
            maxVersionSql = "select coalesce(max(version), 0) from " + table;
            unpushedSql = selectPrefix + unpushedClause;
            updatePushedFormat = "update " + table + pushedUpdateClause + "%s )";
            existsByIdSql = "select 1 from " + table + " where id = ? limit 1";
        }
    }

    /**
     * Result of findUnpushedRecords: the mapped rows and, when requested, the quoted id list to
     * pass to updatePushedRecords. Otherwise recordIds is null.
     */
    public static class Unpushed {
        private List<SyncRecord> records;
        private String recordIds;

        public Unpushed(List<SyncRecord> records, String recordIds) {
            this.records = records;
            this.recordIds = recordIds;
        }

        public List<SyncRecord> getRecords() {
            return records;
        }

        public String getRecordIds() {
            return recordIds;
        }
    }
}
