/*
 * Looks up the app permissions granted to an enterprise user role in bas_role_sys_app_permission,
 * ignoring deleted rows. It can fetch one permission for a role and code pair, or all permissions
 * of a role. Role and code are bound by their toString form inside the try block, so a null role
 * or code also surfaces as DbException. Both methods close the cursor in finally.
 */
package ue.core.bas.dao;

import android.database.Cursor;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import ue.core.bas.entity.EnterpriseUser;
import ue.core.bas.entity.RoleAppPermission;
import ue.core.common.dao.BaseDao;
import ue.core.exception.DbException;

public final class RoleAppPermissionDao extends BaseDao {
    /**
     * Only sys_app_permission is read from the row; role and code are copied from the arguments.
     * Null is returned when nothing matches.
     */
    public RoleAppPermission find(EnterpriseUser.Role role, RoleAppPermission.Code code) throws DbException {
        RoleAppPermission result = null;

        Cursor cursor = null;
        try {
            cursor = getDb().rawQuery("select sys_app_permission" +
                            " from bas_role_sys_app_permission" +
                            " where is_deleted = 0 and role = ? and code = ? limit 1",
                    new String[]{role.toString(), code.toString()});
            if (cursor != null && cursor.getCount() > 0) {
                if (cursor.moveToNext()) {
                    result = new RoleAppPermission();

                    result.setSysAppPermission(cursor.getString(0));

                    result.setRole(role);
                    result.setCode(code);
                }
            }
        } catch (RuntimeException e) {
            throw new DbException(e);
        } finally {
            closeCursor(cursor);
        }

        return result;
    }

    /**
     * Returns every live permission row of the role. When rows exist the result is a mutable
     * ArrayList. When none exist it is replaced by an immutable empty list.
     */
    public List<RoleAppPermission> findList(EnterpriseUser.Role role) throws DbException {
        List<RoleAppPermission> result = new ArrayList<>();

        Cursor cursor = null;
        try {
            cursor = getDb().rawQuery("select sys_app_permission, code" +
                            " from bas_role_sys_app_permission" +
                            " where is_deleted = 0 and role = ? ",
                    new String[]{role.toString()});
            if (cursor != null && cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                    RoleAppPermission r = new RoleAppPermission();

                    String columnName;
                    int columnCount = cursor.getColumnCount();
                    for (int j = 0; j < columnCount; j++) {
                        columnName = cursor.getColumnName(j);

                        if ("sys_app_permission".equals(columnName)) {
                            r.setSysAppPermission(cursor.getString(j));
                        } else if ("code".equals(columnName)) {
                            // Enum.valueOf needs the stored code to match a constant name exactly.
                            // A null or unknown code throws, and that ends the whole read as
                            // DbException.
                            r.setCode(RoleAppPermission.Code.valueOf(cursor.getString(j)));
                        }
                        r.setRole(role);
                    }
                    result.add(r);
                }
            } else {
                result = Collections.emptyList();
            }
        } catch (RuntimeException e) {
            throw new DbException(e);
        } finally {
            closeCursor(cursor);
        }

        return result;
    }
}
