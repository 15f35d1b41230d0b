/*
 * Reads company account settings from the local bas_enterprise_user_setting table and pushes edits
 * to them through the sync layer. find loads one live row by its code. findList loads every live
 * row whose role_owners bitmask holds all the requested bits, keyed by code. update turns each
 * edited setting into its existing sync record, sends all of them as one sync table, and then
 * applies that same table to the local database. Both reads rethrow runtime failures as
 * DbException and close their cursor in a finally block.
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

import ue.core.bas.entity.EnterpriseUserSetting;
import ue.core.bas.entity.EnterpriseUserSetting.Code;
import ue.core.common.constant.CommonAttributes;
import ue.core.common.dao.BaseDao;
import ue.core.common.util.DateUtils;
import ue.core.common.util.PrincipalUtils;
import ue.core.common.util.TypeUtils;
import ue.core.exception.AlreadyExistsException;
import ue.core.exception.DbException;
import ue.core.sync.CoreSynchronizer;
import ue.core.sync.synchronizer.EnterpriseUserSettingSynchronizer;
import ue.core.sync.vo.AppSync;
import ue.core.sync.vo.SyncRecord;
import ue.core.sync.vo.SyncTable;

/**
 * 公司账户设置Dao
 */
@NBSInstrumented
public final class EnterpriseUserSettingDao extends BaseDao
{
    /**
     * Created on first use by getEnterpriseUserSettingSynchronizer, so code in this class reaches
     * it through that getter rather than through the field.
     */
    private EnterpriseUserSettingSynchronizer enterpriseUserSettingSynchronizer; // 公司账户设置同步器

    /**
     * 根据编码查找
     * 
     * @param code
     *            编码
     * @return EnterpriseUserSetting
     * @throws DbException
     */
    public EnterpriseUserSetting find(Code code) throws DbException
    {
        Cursor cursor = null;
        EnterpriseUserSetting setting = null;
        try
        {
            SQLiteDatabase db = getDb();
            // The code is bound as a parameter through its toString form. A null code throws
            // NullPointerException here, inside the try, so the caller receives it wrapped in
            // DbException.
            String[] params = new String[] { code.toString() };
            // Soft-deleted rows (is_deleted not 0) are never returned, and limit 1 keeps at most
            // one row even if several live rows share a code.
            String sql = "select e.id, e.enterprise, e.enterprise_user, e.role_owners, e.value, e.remark from bas_enterprise_user_setting e where e.is_deleted = 0 and e.code = ? limit 1";
            // db is declared as SQLiteDatabase, so for any non-null db the test is true and the
            // query runs through NBSSQLiteInstrumentation.rawQuery with the same SQL and
            // parameters.
            cursor = !(db instanceof SQLiteDatabase) ? db.rawQuery(sql, params) : NBSSQLiteInstrumentation.rawQuery(db,
                    sql, params);
            // With no matching row the method returns null instead of throwing, so callers must
            // check the result.
            if (cursor != null && cursor.getCount() > 0)
            {
                setting = new EnterpriseUserSetting();
                // The code column is not selected, so the returned setting takes its code from the
                // argument.
                setting.setCode(code);
                if (cursor.moveToNext())
                {
                    // Values are matched by column name rather than position, so the select list
                    // can be reordered freely. A newly selected column is ignored until it gets a
                    // branch here.
                    int count = cursor.getColumnCount();
                    for (int i = 0; i < count; i++)
                    {
                        String name = cursor.getColumnName(i);
                        if ("id".equals(name))
                        {
                            setting.setId(cursor.getString(i));
                        }
                        else
                            if ("enterprise".equals(name))
                            {
                                setting.setEnterprise(cursor.getString(i));
                            }
                            else
                                if ("enterprise_user".equals(name))
                                {
                                    setting.setEnterpriseUser(cursor.getString(i));
                                }
                                else
                                    if ("role_owners".equals(name))
                                    {
                                        setting.setRoleOwners(cursor.getInt(i));
                                    }
                                    else
                                        if ("value".equals(name))
                                        {
                                            setting.setValue(cursor.getString(i));
                                        }
                                        else
                                            if ("remark".equals(name))
                                            {
                                                setting.setRemark(cursor.getString(i));
                                            }
                    }
                }
            }
        }
        catch (RuntimeException e)
        {
            // Runtime failures from the query or the row mapping become the checked DbException,
            // and the finally block still closes the cursor.
            throw new DbException(e);
        }
        finally
        {
            closeCursor(cursor);
        }
        return setting;
    }

    /**
     * 根据角色拥有者查找列表
     * 
     * @param roleOwners
     *            角色拥有者
     * @return 公司账户设置列表
     * @throws DbException
     */
    public Map<Code, EnterpriseUserSetting> findList(int roleOwners)
            throws DbException
    {
        Map<Code, EnterpriseUserSetting> settings = null;
        // roleOwners is an int, so splicing it into the SQL adds only digits and a sign. The
        // condition keeps rows that hold every requested bit. With roleOwners 6 (binary 110), a
        // row with 7 matches because 7 & 6 = 6, while a row with 4 is dropped because 4 & 6 = 4.
        // With 0, every live row matches.
        String sql = "select id, enterprise, enterprise_user, role_owners, code, value, remark from bas_enterprise_user_setting where is_deleted = 0 and role_owners & " + roleOwners + " = " + roleOwners;
        // 执行查询
        Cursor cursor = null;;
        try
        {
            SQLiteDatabase db = getDb();
            cursor = !(db instanceof SQLiteDatabase) ? db.rawQuery(sql, null) : NBSSQLiteInstrumentation.rawQuery(db, sql,
                    null);
            if (cursor != null && cursor.getCount() > 0)
            {
                // Callers get a mutable HashMap when rows exist but the immutable
                // Collections.emptyMap otherwise, so writing into the result only works in the
                // first case.
                settings = new HashMap<>();
                while (cursor.moveToNext())
                {
                    EnterpriseUserSetting setting = new EnterpriseUserSetting();
                    int count = cursor.getColumnCount();
                    for (int i = 0; i < count; i++)
                    {
                        String name = cursor.getColumnName(i);
                        if ("id".equals(name))
                        {
                            setting.setId(cursor.getString(i));
                        }
                        else
                            if ("enterprise".equals(name))
                            {
                                setting.setEnterprise(cursor.getString(i));
                            }
                            else
                                if ("enterprise_user".equals(name))
                                {
                                    setting.setEnterpriseUser(cursor.getString(i));
                                }
                                else
                                    if ("role_owners".equals(name))
                                    {
                                        setting.setRoleOwners(cursor.getInt(i));
                                    }
                                    else
                                        if ("code".equals(name))
                                        {
                                            setting.setCode(TypeUtils.toEnum(cursor.getString(i), Code.class));
                                        }
                                        else
                                            if ("value".equals(name))
                                            {
                                                setting.setValue(cursor.getString(i));
                                            }
                                            else
                                                if ("remark".equals(name))
                                                {
                                                    setting.setRemark(cursor.getString(i));
                                                }
                    }
                    // Rows left without a code are dropped. Because the map is keyed by code, when
                    // two rows share a code the one read last replaces the earlier one.
                    if (setting.getCode() != null)
                    {
                        settings.put(setting.getCode(), setting);
                    }
                }
            }
            else
            {
                // No matching rows gives an empty map, not null.
                settings = Collections.emptyMap();
            }
        }
        catch (RuntimeException e)
        {
            throw new DbException(e);
        }
        finally
        {
            closeCursor(cursor);
        }
        return settings;
    }

    /**
     * 更新公司账户设置列表
     * 
     * @param settings
     *            公司账户设置列表
     * @throws AlreadyExistsException
     * @throws DbException
     * @throws HttpException
     */
    public void update(Map<Code, EnterpriseUserSetting> settings)
            throws AlreadyExistsException, DbException, HttpException
    {
        // 检查输入
        if (settings == null || settings.size() < 1)
        {
            // A null or empty map fails before any setting is touched or anything is sent.
            throw new DbException("Enterprise user settings are empty.");
        }
        // 转换
        List<SyncRecord> syncRecordList = new ArrayList<>(settings.size());
        // One timestamp is taken before the loop, so every setting in this call gets the same edit
        // date.
        Date now = DateUtils.now();
        // Only the map values are used. The code written to each record comes from the setting
        // itself, not from its key.
        for (Map.Entry<Code, EnterpriseUserSetting> entry : settings.entrySet())
        {
            // 创建同步记录
            EnterpriseUserSetting setting = entry.getValue();
            // The caller's setting objects are changed in place: edit date, editor and enterprise
            // are overwritten from the current time and the signed-in principal.
            setting.setEditDate(now);
            setting.setEditor(PrincipalUtils.getName(context));
            setting.setEnterprise(PrincipalUtils.getEnterpriseId(context));
            // The record is looked up by the setting's id, so only settings that already have a
            // sync record can be updated here.
            SyncRecord syncRecord = getEnterpriseUserSettingSynchronizer().find(setting.getId());
            if (syncRecord == null)
            {
                // Sending happens only after the loop, so nothing is synchronized until every
                // setting has been matched to a record.
                throwDbException("The updating enterpriseUserSetting does not exist.");
            }
            // 更新同步记录
            syncRecord.put("previous_edit_date", syncRecord.cover("edit_date", TypeUtils.toLong(now)));
            syncRecord.cover("editor", setting.getEditor());
            // Each following field is copied from the setting into the found record with cover, so
            // the record that is sent carries the edited values.
            syncRecord.cover("is_pushed", CommonAttributes.TRUE);
            syncRecord.cover("enterprise_user", setting.getEnterpriseUser());
            syncRecord.cover("role_owners", setting.getRoleOwners());
            syncRecord.cover("code", setting.getCode());
            syncRecord.cover("value", setting.getValue());
            syncRecord.cover("remark", setting.getRemark());
            syncRecordList.add(syncRecord);
        }
        // 创建同步表格
        SyncTable syncTable = new SyncTable(1);
        // All records go under the table name bas_enterprise_user_setting, the same name used to
        // look up the synchronizer.
        syncTable.put("bas_enterprise_user_setting", syncRecordList);
        // The table is first sent by CoreSynchronizer.sync and only then applied locally with
        // updateLocalDbBySyncTable. If the sync call throws, the local update is not reached.
        AppSync appSync = new AppSync(syncTable, null);
        // 同步
        CoreSynchronizer.sync(context, appSync, null);
        // 根据同步表格更新本地数据库
        CoreSynchronizer.updateLocalDbBySyncTable(context, syncTable);
    }

    /**
     * 获取公司账户设置同步器
     * 
     * @return 公司账户设置同步器
     */
    private EnterpriseUserSettingSynchronizer getEnterpriseUserSettingSynchronizer()
    {
        if (enterpriseUserSettingSynchronizer == null)
        {
            // The synchronizer is fetched by table name from CoreSynchronizer and cast, then
            // cached in the field so later calls in this object reuse it.
            enterpriseUserSettingSynchronizer = (EnterpriseUserSettingSynchronizer) CoreSynchronizer.getSynchronizer(context, "bas_enterprise_user_setting");
        }
        return enterpriseUserSettingSynchronizer;
    }
}
