/*
 * Reads system settings from the local bas_setting table and writes changes by pushing them
 * through the sync layer. Both readers query only rows with is_deleted = 0, turn any
 * RuntimeException into DbException and close the cursor in finally. The update path stamps each
 * setting and loads its current sync record from a synchronizer that is fetched once and cached.
 * It then overwrites the changed columns and sends the batch to CoreSynchronizer, and only after
 * that writes the same table back to the local database.
 */
package ue.core.bas.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSSQLiteInstrumentation;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpException;

import ue.core.bas.entity.Setting;
import ue.core.common.constant.CommonAttributes;
import ue.core.common.dao.BaseDao;
import ue.core.common.util.DateUtils;
import ue.core.common.util.PrincipalUtils;
import ue.core.common.util.TypeUtils;
import ue.core.exception.AlreadyExistsException;
import ue.core.exception.DbException;
import ue.core.sync.CoreSynchronizer;
import ue.core.sync.synchronizer.SettingSynchronizer;
import ue.core.sync.vo.AppSync;
import ue.core.sync.vo.SyncRecord;
import ue.core.sync.vo.SyncTable;

/**
 * 系统设置 Data Access Objcet
 */
@NBSInstrumented
public final class SettingDao extends BaseDao {
    /**
     * Cached on first use by getSettingSynchronizer; it stays null until update needs it.
     */
    private SettingSynchronizer settingSynchronizer;


    /**
     * 根据系统设置编码获取系统设置
     *
     * @param code 系统设置编码(不能为空)
     * @return 系统设置(永不为空)
     * @throws DbException 数据库异常
     */
    public Setting find(Setting.Code code) throws DbException {
        // The code is set before querying so the result carries it even when no row matches. In
        // that case the value is left as the fresh Setting has it, which is why this method never
        // returns null.
        Setting setting = new Setting();
        setting.setCode(code);

        Cursor cursor = null;
        try {
            SQLiteDatabase db = getDb();
            final String sql = "select value from bas_setting where is_deleted = 0 and code = ? limit 1";
            final String[] selectionArgs = new String[]{code.toString()};
            cursor = NBSSQLiteInstrumentation.rawQuery(db, sql, selectionArgs);
            // Only the first row is read. The limit 1 in the query already caps the result, so a
            // duplicate code row is ignored.
            if (cursor != null && cursor.getCount() > 0 && cursor.moveToNext()) {
                setting.setValue(cursor.getString(0));
            }
        } catch (RuntimeException e) {
            throw new DbException(e);
        } finally {
            closeCursor(cursor);
        }
        return setting;
    }

    /**
     * 获取所有系统设置(以字典类型返回，字典键为{@link ue.core.bas.entity.Setting.Code})
     *
     * @return 系统设置字典(永不为空)
     * @throws DbException 数据库操作异常
     */
    public Map<Setting.Code, Setting> findList() throws DbException {
        Map<Setting.Code, Setting> settingMap;
        Cursor cursor = null;
        try {
            SQLiteDatabase db = getDb();
            final String sql = "select id, code, value from bas_setting where is_deleted = 0";
            cursor = NBSSQLiteInstrumentation.rawQuery(db, sql, null);
            // A null or empty cursor yields Collections.emptyMap(), which callers cannot modify,
            // while a non-empty one gets a mutable HashMap.
            if (cursor != null && cursor.getCount() > 0) {
                settingMap = new HashMap<Setting.Code, Setting>();
                Setting setting;
                String columnName;
                while (cursor.moveToNext()) {
                    setting = new Setting();
                    // Columns are matched by name rather than by position, so reordering the
                    // select list does not break the mapping.
                    for (int i = 0, count = cursor.getColumnCount(); i < count; i++) {
                        columnName = cursor.getColumnName(i);
                        if ("id".equals(columnName)) {
                            setting.setId(cursor.getString(i));
                        } else if ("code".equals(columnName)) {
                            setting.setCode(TypeUtils.toEnum(cursor.getString(i), Setting.Code.class));
                        } else if ("value".equals(columnName)) {
                            setting.setValue(cursor.getString(i));
                        }
                    }
                    // Rows whose code converts to null are skipped. If two rows share a code, the
                    // later one replaces the earlier one in the map.
                    if (setting.getCode() != null) {
                        settingMap.put(setting.getCode(), setting);
                    }
                }
            } else {
                settingMap = Collections.emptyMap();
            }
        } catch (RuntimeException e) {
            throw new DbException(e);
        } finally {
            closeCursor(cursor);
        }
        return settingMap;
    }

    /**
     * 更新系统设置
     *
     * @param settingMap 系统设置
     * @throws AlreadyExistsException 已经存在同名系统设置
     * @throws DbException            数据库操作异常
     */
    public void update(Map<Setting.Code, Setting> settingMap) throws AlreadyExistsException, DbException, HttpException {
        // A null or empty map is rejected before any record is built, so nothing is synced.
        if (settingMap == null || settingMap.size() < 1) {
            throw new DbException("Settings are empty.");
        }

        // 计算本地记录
        List<SyncRecord> syncRecords = new ArrayList<SyncRecord>(settingMap.size());
        // One timestamp is shared by every setting in the batch, so all pushed records get the
        // same edit_date.
        final Date now = DateUtils.now();// 修改日期
        Setting setting;
        SyncRecord syncRecord;
        for (Map.Entry<Setting.Code, Setting> entry : settingMap.entrySet()) {
            setting = entry.getValue();
            setting.setEditDate(now);
            setting.setEditor(PrincipalUtils.getName(context));
            setting.setEnterprise(PrincipalUtils.getEnterpriseId(context));

            // 原本地记录
            syncRecord = getSettingSynchronizer().find(setting.getId());
            if (syncRecord == null) {
                throwDbException("The updating setting does not exist.");
            }
            // 新的本地记录
            syncRecord.put("previous_edit_date", (Long) syncRecord.cover("edit_date", TypeUtils.toLong(now)));
            syncRecord.cover("editor", setting.getEditor());
            // is_pushed is set before syncing, and the same record is later written to the local
            // table by updateLocalDbBySyncTable.
            syncRecord.cover("is_pushed", CommonAttributes.TRUE);

            syncRecord.cover("code", setting.getCode());
            syncRecord.cover("value", setting.getValue());
            syncRecord.cover("remark", setting.getRemark());
            syncRecords.add(syncRecord);
        }

        // 创建同步表
        SyncTable pushSyncTable = new SyncTable(1);
        pushSyncTable.put("bas_setting", syncRecords);

        // The push table is sent first and the local database is updated afterwards, so if the
        // sync call throws, the local rows stay unchanged.
        final AppSync appSync = new AppSync(pushSyncTable, null);
        // 同步
        CoreSynchronizer.sync(context, appSync, null);
        // 更新到数据库
        CoreSynchronizer.updateLocalDbBySyncTable(context, pushSyncTable);
    }


    /**
     * Looks up the bas_setting synchronizer from CoreSynchronizer once per DAO instance and reuses
     * it on later calls.
     */
    private SettingSynchronizer getSettingSynchronizer() {
        if (settingSynchronizer == null) {
            settingSynchronizer = (SettingSynchronizer) CoreSynchronizer.getSynchronizer(
                    context, "bas_setting");
        }
        return settingSynchronizer;
    }
}
