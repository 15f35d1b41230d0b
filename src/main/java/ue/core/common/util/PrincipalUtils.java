/*
 * Holds the signed-in user's identity, login type, last-used context and order permissions in
 * static fields, each backed by an encrypted SharedPreferences entry in the "principal" file.
 * Getters load a field from preferences the first time it is read while it is null, then return
 * the cached value. Setters are private and run from save, refresh and logout, which update the
 * cache and the stored entries together. While the experience flag is set, setters change only
 * memory and nothing is written to preferences. save also empties the local database when the
 * user, enterprise or role differs from the last stored one.
 */
package ue.core.common.util;

import android.content.Context;

import java.util.List;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.BooleanUtils;

import ue.core.bas.entity.EnterpriseUser;
import ue.core.bas.entity.RoleAppPermission;
import ue.core.bas.vo.EnterpriseUserVo;
import ue.core.bas.vo.LoginAuthorization;
import ue.core.common.db.SQLiteOpenHelper;

public final class PrincipalUtils {

	/**
	 * Session fields: null means "not loaded yet", so the next getter call goes back to
	 * preferences.
	 */
	private static String accessToken;
	private static String id;
	private static String name;
	private static String mobile;
	private static String innerCode;
	private static String enterpriseId;
	private static String enterpriseName;
	private static Boolean boss;
	private static LoginAuthorization loginAuthorization;

	/**
	 * Last-used values are not cleared by logout, so save can still compare the next login against
	 * the previous one.
	 */
	private static String lastId;
	private static String lastEnterpriseId;
	private static EnterpriseUser.Role lastRole;
	private static String lastBrand;
	private static String lastWarehouse;

	/**
	 * Tri-state permission flags: null means no stored value or a stored value that is neither
	 * "true" nor "false".
	 */
	private static Boolean enableUpdateOrder;
	private static Boolean enableDeleteOrder;
	private static Boolean enablePriceChange;
	private static Boolean enableBillingReturnOrder;

    /**
     * Kept only in memory, never written to preferences, so it is null again after the process
     * restarts until set.
     */
    private static List<RoleAppPermission> roleAppPermissionList; //角色权限
    /**
     * Set only by save. While true, every setter skips the preferences write, so that session
     * leaves no persisted trace.
     */
    private static boolean experience;

	private PrincipalUtils() {
	}

	public static boolean isAuthenticated(Context context) {
		// A session counts as authenticated only when the token, user id and enterprise id are all
		// exactly 32 characters, name and inner code are present, and a login authorization
		// resolves. Each getter may hit preferences on its first call.
		return getAccessToken(context) != null && getAccessToken(context).length() == 32 //access_token长度
				&& getId(context) != null && getId(context).length() == 32 //id长度
				&& getName(context) != null && getInnerCode(context) != null && getEnterpriseId(context) != null
				&& getEnterpriseId(context).length() == 32 //enterprise_id长度
				&& getLoginAuthorization(context) != null;
	}

	/**
	 * 清空用户信息
     */
	public static void logout(Context context) {
		// Clears the session fields in memory and in storage. The last* values and the permission
		// flags are left in place.
		setAccessToken(context, null);
		setId(context, null);
		setName(context, null);
		setMobile(context, null);
		setInnerCode(context, null);
		setEnterpriseId(context, null);
		setEnterpriseName(context, null);
		setBoss(context, (Boolean) null);
		setLoginAuthorization(context, (LoginAuthorization) null);
	}

    public static boolean isExperience() {
        return experience;
    }

    public static String getAccessToken(Context context) {
		// Lazy load: a stored null keeps the field null, so preferences are read again on every
		// call until a value exists.
		if (accessToken == null) {
			accessToken = SharedPreferencesUtils.getCryptographicString(context, "principal", "accessToken", null);
		}
		return accessToken;
	}

	private static void setAccessToken(Context context, String accessToken) {
		PrincipalUtils.accessToken = accessToken;
        // The in-memory value is updated first and always, whatever the experience flag says.
        if (!experience) {
            SharedPreferencesUtils.putCryptographicString(context, "principal", "accessToken", accessToken);
        }
	}

	public static String getId(Context context) {
		if (id == null) {
			id = SharedPreferencesUtils.getCryptographicString(context, "principal", "id", null);
		}
		return id;
	}

	private static void setId(Context context, String id) {
		PrincipalUtils.id = id;
        if (!experience) {
            SharedPreferencesUtils.putCryptographicString(context, "principal", "id", id);
        }
	}

	public static String getName(Context context) {
		if (name == null) {
			name = SharedPreferencesUtils.getCryptographicString(context, "principal", "name", null);
		}
		return name;
	}

	private static void setName(Context context, String name) {
		PrincipalUtils.name = name;
        if (!experience) {
            SharedPreferencesUtils.putCryptographicString(context, "principal", "name", name);
        }
	}

    public static String getMobile(Context context) {
        if (mobile == null) {
            mobile = SharedPreferencesUtils.getCryptographicString(context, "principal", "mobile", null);
        }
        return mobile;
    }

    private static void setMobile(Context context, String mobile) {
        PrincipalUtils.mobile = mobile;
        if (!experience) {
            SharedPreferencesUtils.putCryptographicString(context, "principal", "mobile", mobile);
        }
    }

	public static String getInnerCode(Context context) {
		if (innerCode == null) {
			innerCode = SharedPreferencesUtils.getCryptographicString(context, "principal", "innerCode", null);
		}
		return innerCode;
	}

	private static void setInnerCode(Context context, String innerCode) {
		PrincipalUtils.innerCode = innerCode;
        if (!experience) {
            SharedPreferencesUtils.putCryptographicString(context, "principal", "innerCode", innerCode);
        }
	}

	public static String getEnterpriseId(Context context) {
		if (enterpriseId == null) {
			enterpriseId = SharedPreferencesUtils.getCryptographicString(context, "principal", "enterpriseId", null);
		}
		return enterpriseId;
	}

	private static void setEnterpriseId(Context context, String enterpriseId) {
		PrincipalUtils.enterpriseId = enterpriseId;
        if (!experience) {
            SharedPreferencesUtils.putCryptographicString(context, "principal", "enterpriseId", enterpriseId);
        }
	}

	public static String getEnterpriseName(Context context) {
		if (enterpriseName == null) {
			enterpriseName = SharedPreferencesUtils.getCryptographicString(context, "principal", "enterpriseName", null);
		}
		return enterpriseName;
	}

	public static void setEnterpriseName(Context context,String enterpriseName) {
		PrincipalUtils.enterpriseName = enterpriseName;
        if (!experience) {
            SharedPreferencesUtils.putCryptographicString(context, "principal", "enterpriseName", enterpriseName);
        }

	}

	/**
	 * Returns null when nothing is stored or the stored text is neither "true" nor "false".
	 */
	@Deprecated
	public static Boolean isBoss(Context context) {
		if (boss == null) {
			String value = SharedPreferencesUtils.getCryptographicString(context, "principal", "isBoss", null);
			if (value != null) {
				// The comparison is against the exact lowercase strings "true" and "false", so
				// "TRUE" stays null.
				if (Boolean.TRUE.toString().equals(value)) {
					boss = true;
				} else if (Boolean.FALSE.toString().equals(value)) {
					boss = false;
				}
			}
		}
		return boss;
	}

	private static void setBoss(Context context, Boolean boss) {
		PrincipalUtils.boss = boss;
        if (!experience) {
            // BooleanUtils.toStringTrueFalse turns null into null, so logout stores a null entry
            // rather than "false".
            SharedPreferencesUtils.putCryptographicString(context, "principal", "isBoss", BooleanUtils.toStringTrueFalse(boss));
        }
	}

	public static LoginAuthorization getLoginAuthorization(Context context) {
		if (loginAuthorization == null) {
			// Stored as the enum constant name. An unknown name makes valueOf throw, the error is
			// swallowed, and the field stays null, so the next call tries again.
			String value = SharedPreferencesUtils.getCryptographicString(context, "principal", "loginAuthorization", null);
			if (value != null) {
				try {
					loginAuthorization = LoginAuthorization.valueOf(value);
				} catch (IllegalArgumentException ignored) {/*empty*/}
			} else {
				// Fallback for stores that hold only the boss flag: true maps to mgmtApp, false to
				// salesmanApp. The derived value is then written back, so later reads take the
				// first branch.
				Boolean boss = isBoss(context);
				if (boss != null) {
					loginAuthorization = boss ? LoginAuthorization.mgmtApp : LoginAuthorization.salesmanApp;
					setLoginAuthorization(context,loginAuthorization);
				}
			}
		}
		return loginAuthorization;
	}

	private static void setLoginAuthorization(Context context,LoginAuthorization loginAuthorization) {
		PrincipalUtils.loginAuthorization = loginAuthorization;
        if (!experience) {
            // The enum is saved as its string form, and null clears the entry.
            SharedPreferencesUtils.putCryptographicString(context, "principal", "loginAuthorization",
                    ObjectUtils.toString(loginAuthorization, null));
        }
	}

    public static String getLastId(Context context) {
		if (lastId == null) {
			lastId = SharedPreferencesUtils.getCryptographicString(context, "principal", "lastId", null);
		}
		return lastId;
	}

	private static void setLastId(Context context,String lastId) {
		PrincipalUtils.lastId = lastId;
        if (!experience) {
            SharedPreferencesUtils.putCryptographicString(context, "principal", "lastId", lastId);
        }
	}

	public static String getLastEnterpriseId(Context context) {
		if (lastEnterpriseId == null) {
			lastEnterpriseId = SharedPreferencesUtils.getCryptographicString(context, "principal", "lastEnterpriseId", null);
		}
		return lastEnterpriseId;
	}

	private static void setLastEnterpriseId(Context context,String lastEnterpriseId) {
		PrincipalUtils.lastEnterpriseId = lastEnterpriseId;
        if (!experience) {
            SharedPreferencesUtils.putCryptographicString(context, "principal", "lastEnterpriseId", lastEnterpriseId);
        }
	}

	public static EnterpriseUser.Role getLastRole(Context context) {
		if (lastRole == null) {
			// An unknown role name leaves lastRole null instead of throwing.
			String value = SharedPreferencesUtils.getCryptographicString(context, "principal", "lastRole", null);
			if (value != null) {
				try {
					lastRole = EnterpriseUser.Role.valueOf(value);
				} catch (IllegalArgumentException ignored) {/*empty*/}
			}
		}
		return lastRole;
	}

	private static void setLastRole(Context context,EnterpriseUser.Role lastRole) {
		PrincipalUtils.lastRole = lastRole;
        if (!experience) {
            SharedPreferencesUtils.putCryptographicString(context, "principal", "lastRole", ObjectUtils.toString(lastRole, null));
        }
	}

	public static String getLastBrand(Context context) {
		if (lastBrand == null) {
			lastBrand = SharedPreferencesUtils.getCryptographicString(context, "principal", "lastBrand", null);
		}
		return lastBrand;
	}

	private static void setLastBrand(Context context,String lastBrand) {
		PrincipalUtils.lastBrand = lastBrand;
        if (!experience) {
            SharedPreferencesUtils.putCryptographicString(context, "principal", "lastBrand", ObjectUtils.toString(lastBrand, null));
        }
	}

	public static String getLastWarehouse(Context context) {
		if (lastWarehouse == null) {
			lastWarehouse = SharedPreferencesUtils.getCryptographicString(context, "principal", "lastWarehouse", null);
		}
		return lastWarehouse;
	}

	private static void setLastWarehouse(Context context,String lastWarehouse) {
		PrincipalUtils.lastWarehouse = lastWarehouse;
        if (!experience) {
            SharedPreferencesUtils.putCryptographicString(context, "principal", "lastWarehouse", ObjectUtils.toString(lastWarehouse, null));
        }
	}

	public static Boolean getEnablePriceChange(Context context) {
		if (enablePriceChange == null) {
			String value = SharedPreferencesUtils.getCryptographicString(context, "principal", "enablePriceChange", null);
			if (value != null) {
				if (Boolean.TRUE.toString().equals(value)) {
					enablePriceChange = true;
				} else if (Boolean.FALSE.toString().equals(value)) {
					enablePriceChange = false;
				}
			}
		}
		return enablePriceChange;
	}

	private static void setEnablePriceChange(Context context,Boolean enablePriceChange) {
		PrincipalUtils.enablePriceChange = enablePriceChange;
        if (!experience) {
            SharedPreferencesUtils.putCryptographicString(context, "principal", "enablePriceChange", ObjectUtils.toString(enablePriceChange, null));
        }
	}

	public static Boolean getEnableBillingReturnOrder(Context context) {
		if (enableBillingReturnOrder == null) {
			String value = SharedPreferencesUtils.getCryptographicString(context, "principal", "enableBillingReturnOrder", null);
			if (value != null) {
				if (Boolean.TRUE.toString().equals(value)) {
					enableBillingReturnOrder = true;
				} else if (Boolean.FALSE.toString().equals(value)) {
					enableBillingReturnOrder = false;
				}
			}
		}
		return enableBillingReturnOrder;
	}

	private static void setEnableBillingReturnOrder(Context context,Boolean enableBillingReturnOrder) {
		PrincipalUtils.enableBillingReturnOrder = enableBillingReturnOrder;
        if (!experience) {
            SharedPreferencesUtils.putCryptographicString(context, "principal", "enableBillingReturnOrder", ObjectUtils.toString(enableBillingReturnOrder, null));
        }
	}

	public static Boolean getEnableDeleteOrder(Context context) {
		if (enableDeleteOrder == null) {
			String value = SharedPreferencesUtils.getCryptographicString(context, "principal", "enableDeleteOrder", null);
			if (value != null) {
				if (Boolean.TRUE.toString().equals(value)) {
					enableDeleteOrder = true;
				} else if (Boolean.FALSE.toString().equals(value)) {
					enableDeleteOrder = false;
				}
			}
		}
		return enableDeleteOrder;
	}

	private static void setEnableDeleteOrder(Context context,Boolean enableDeleteOrder) {
		PrincipalUtils.enableDeleteOrder = enableDeleteOrder;
        if (!experience) {
            SharedPreferencesUtils.putCryptographicString(context, "principal", "enableDeleteOrder", ObjectUtils.toString(enableDeleteOrder, null));
        }
	}

	public static Boolean getEnableUpdateOrder(Context context) {
		if (enableUpdateOrder == null) {
			String value = SharedPreferencesUtils.getCryptographicString(context, "principal", "enableUpdateOrder", null);
			if (value != null) {
				if (Boolean.TRUE.toString().equals(value)) {
					enableUpdateOrder = true;
				} else if (Boolean.FALSE.toString().equals(value)) {
					enableUpdateOrder = false;
				}
			}
		}
		return enableUpdateOrder;
	}

	private static void setEnableUpdateOrder(Context context,Boolean enableUpdateOrder) {
		PrincipalUtils.enableUpdateOrder = enableUpdateOrder;
        if (!experience) {
            SharedPreferencesUtils.putCryptographicString(context, "principal", "enableUpdateOrder", ObjectUtils.toString(enableUpdateOrder, null));
        }
	}
	
	/**
	 * enterpriseUserVo and its id, enterprise and role are dereferenced first, so they must not be
	 * null. On a first login lastRole is null, the role check fails, and the database is cleaned.
	 */
	public static void save(Context context,EnterpriseUserVo enterpriseUserVo, boolean experience) {
		//当用户更改登录类型或门店时清空数据库
		if (!enterpriseUserVo.getId().equals(PrincipalUtils.getLastId(context))
				|| !enterpriseUserVo.getEnterprise().equals(PrincipalUtils.getLastEnterpriseId(context))
				|| !enterpriseUserVo.getRole().equals(PrincipalUtils.getLastRole(context))) {
			// Runs before the setters below overwrite the last* values, so the comparison still
			// sees the previous session.
			SQLiteOpenHelper.cleanDb();
		}

        // Set before any setter runs, so in experience mode none of the following values reach
        // preferences.
        PrincipalUtils.experience = experience;
		PrincipalUtils.setAccessToken(context, enterpriseUserVo.getAppAccessToken());
		PrincipalUtils.setId(context, enterpriseUserVo.getId());
		PrincipalUtils.setName(context, enterpriseUserVo.getName());
		PrincipalUtils.setMobile(context, enterpriseUserVo.getMobile());
		PrincipalUtils.setInnerCode(context, enterpriseUserVo.getInnerCode());
		PrincipalUtils.setEnterpriseId(context, enterpriseUserVo.getEnterprise());
		PrincipalUtils.setEnterpriseName(context, enterpriseUserVo.getEnterpriseName());
		// The boss flag is derived, not read: true only when the login authorization is mgmtApp. A
		// null authorization gives false.
		PrincipalUtils.setBoss(context, LoginAuthorization.mgmtApp.equals(enterpriseUserVo.getAppLoginAuthorization()));
		PrincipalUtils.setLoginAuthorization(context, enterpriseUserVo.getAppLoginAuthorization());
		// Recorded after the comparison above, so they become the baseline for the next save.
		PrincipalUtils.setLastId(context, enterpriseUserVo.getId());
		PrincipalUtils.setLastEnterpriseId(context, enterpriseUserVo.getEnterprise());
		PrincipalUtils.setLastRole(context, enterpriseUserVo.getRole());
		PrincipalUtils.setLastBrand(context, enterpriseUserVo.getBrand());
		PrincipalUtils.setLastWarehouse(context, enterpriseUserVo.getWarehouse());
		PrincipalUtils.setEnablePriceChange(context, enterpriseUserVo.getEnablePriceChange());
		PrincipalUtils.setEnableBillingReturnOrder(context, enterpriseUserVo.getEnableBillingReturnOrder());
		PrincipalUtils.setEnableDeleteOrder(context, enterpriseUserVo.getEnableDeleteOrder());
		PrincipalUtils.setEnableUpdateOrder(context, enterpriseUserVo.getEnableUpdateOrder());
	}

	/**
	 * Updates only profile fields after a reload. The token, ids and permissions are untouched,
	 * and a null user does nothing. The enterprise name changes only when the object is an
	 * EnterpriseUserVo.
	 */
	public static void refresh(Context context, EnterpriseUser enterpriseUser) {
		if (enterpriseUser != null) {
			PrincipalUtils.setName(context, enterpriseUser.getName());
			PrincipalUtils.setMobile(context, enterpriseUser.getMobile());
			PrincipalUtils.setInnerCode(context, enterpriseUser.getInnerCode());
			PrincipalUtils.setLastRole(context, enterpriseUser.getRole());
            if (enterpriseUser instanceof EnterpriseUserVo) {
                EnterpriseUserVo enterpriseUserVo = (EnterpriseUserVo) enterpriseUser;
                PrincipalUtils.setEnterpriseName(context, enterpriseUserVo.getEnterpriseName());
            }

		}
	}

    /**
     * 登陆类型判断
     */
	public static boolean isLoginAuthorizationIn(Context context, LoginAuthorization... loginAuthorizations) {
        // Rejects a null or empty varargs array so that callers cannot get a silent false.
        if (ArrayUtils.isEmpty(loginAuthorizations)) {
            throw new IllegalArgumentException("LoginAuthorization cannot be empty");
        }

		// Resolved once before the loop, so stored data is read at most once per call.
		LoginAuthorization curLoginAuthorization = getLoginAuthorization(context);
		for (LoginAuthorization loginAuthorization : loginAuthorizations) {
            // A null entry is caught only if the loop reaches it. With (mgmtApp, null) and a
            // current value of mgmtApp, the method returns true before seeing the null.
            if (loginAuthorization == null) {
                throw new IllegalArgumentException("LoginAuthorization cannot be null");
            }

			// The candidate is the receiver, so a null current authorization simply never matches
			// and the method returns false.
			if (loginAuthorization.equals(curLoginAuthorization)) {
				return true;
			}
		}

		return false;
	}

    public static List<RoleAppPermission> getRoleAppPermissionList() {
        return roleAppPermissionList;
    }

    public static void setRoleAppPermissionList(List<RoleAppPermission> roleAppPermissionList) {
        PrincipalUtils.roleAppPermissionList = roleAppPermissionList;
    }
}
