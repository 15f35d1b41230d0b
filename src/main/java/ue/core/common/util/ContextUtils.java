/*
 * Reads this app's version data, device build fields and a saved device identifier from an Android
 * Context, and sends a user activity record built from them. getImei keeps its result in a static
 * field shared by all callers. It fills that field first from shared preferences, then from the
 * telephony service, then from generated values, and stores the value it settles on so later runs
 * reuse it. saveUserActivityRecord combines these helpers with the signed-in user's data into one
 * record and hands it to an async task whose callback only logs the outcome.
 */
package ue.core.common.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.telephony.TelephonyManager;

import java.text.DecimalFormat;

import ue.core.bas.asynctask.SaveActivityRecordAsyncTask;
import ue.core.common.asynctask.AsyncTaskCallback;
import ue.core.common.asynctask.result.AsyncTaskResult;

/**
 * Context-related utility class.
 */
public final class ContextUtils {
    /**
     * Tag passed to LogUtils.e for the lookup errors logged here.
     */
    public static final String TAG = "ContextUtils";
    /**
     * Process-wide cache of the identifier; null or the all-zero string counts as not yet
     * resolved, so every check in getImei tests both conditions.
     */
    private static String imei;

    /**
     * no constructor.
     */
    private ContextUtils() {
    }

    /**
     * get version code.
     *
     * @param context Context
     * @return version code
     */
    public static int getVersionCode(Context context) {
        int versionCode;
        try {
            // The version code comes from this app's own package entry, fetched with no extra
            // flags.
            versionCode = getPackageInfo2(context).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            LogUtils.e(TAG, "Encountered an error when obtaining version code.", e);
            // If the package manager cannot find the app's own package, the error is logged and
            // the caller gets 0 rather than an exception.
            versionCode = 0;
        }

        return versionCode;
    }

    /**
     * get version name.
     *
     * @param context Context
     * @return version name
     */
    public static String getVersionName(Context context) {
        String versionName;
        try {
            versionName = getPackageInfo2(context).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            LogUtils.e(TAG, "Encountered an error when obtaining version name.", e);
            // Same fallback as getVersionCode: the lookup failure is logged and an empty name is
            // returned.
            versionName = "";
        }

        return versionName;
    }

    /**
     * get IMEI, falling back to a generated identifier that is persisted.
     *
     * @param context Context
     * @return IMEI
     */
    public static String getImei(Context context) {
        // Fast path that skips the lock once the field holds a usable value.
        if (imei == null || (imei != null && imei.equals("000000000000000"))) {
            synchronized (ContextUtils.class) {
                // Checked again under the class lock so that one thread at a time runs the lookup
                // and generation when several arrive together.
                if (imei == null || (imei != null && imei.equals("000000000000000"))) {
                    // A value saved by an earlier run takes precedence, so the identifier stays
                    // the same across restarts.
                    imei = SharedPreferencesUtils.getString(context, "imei", "imei", null);

                    if (imei == null || (imei != null && imei.equals("000000000000000"))) {
                        try {
                            // Any failure here, such as a missing permission or an absent
                            // telephony service, is swallowed and leaves the field to the next
                            // fallback.
                            imei = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE))
                                    .getDeviceId();
                        } catch (Throwable ex) {

                        }

                        if (imei == null || (imei != null && imei.equals("000000000000000"))) {
                            try {
                                // The random value is below 1e14, and the 14-zero DecimalFormat
                                // pattern pads shorter numbers, e.g. 1230000000 becomes
                                // 00001230000000, giving A00001230000000.
                                imei = "A"
                                        + NumberFormatUtils.format(
                                        (long) (Math.random() * 100000000000000d), null,
                                        new DecimalFormat("00000000000000"));
                            } catch (Throwable ex) {

                            }

                            if (imei == null
                                    || (imei != null && imei.equals("000000000000000"))) {
                                // Last resort: the letter A plus the first 14 characters of a
                                // generated UUID string, upper-cased.
                                imei = "A" + UUIDUtils.generate().substring(0, 14).toUpperCase();
                            }
                        }

                        // Reached only when preferences held nothing usable, so a value is written
                        // once and then read back by later runs.
                        SharedPreferencesUtils.putString(context, "imei", "imei", imei);
                    }
                }
            }
        }

        return imei;
    }

    private static PackageInfo getPackageInfo2(Context context)
            throws PackageManager.NameNotFoundException {
        PackageManager packageManager = context.getPackageManager();
        // Flags of 0 request the basic package info, which is enough for versionCode and
        // versionName.
        return packageManager.getPackageInfo(
                context.getPackageName(), 0);
    }

    /**
     * 获取手机品牌
     */
    public static String getPhoneBrand() {
        return Build.BRAND;
    }

    /**
     * 获取手机型号
     */
    public static String getPhoneModel() {
        return Build.MODEL;
    }

    /**
     * 获取安卓版本
     */
    public static String getSysVersion() {
        return Build.VERSION.RELEASE;
    }

    /**
     * 保存用户信息
     */
    public static void saveUserActivityRecord(Context context) {
        // With no context, nothing is recorded and no task is started.
        if (context == null) {
            return;
        }
        ue.core.bas.entity.ActivityRecord activityRecord = new ue.core.bas.entity.ActivityRecord();
        activityRecord.setOperatingSystem("Android");//操作系统
        activityRecord.setSysVersion(ContextUtils.getSysVersion());//安卓版本
        // The user id, name and mobile number come from PrincipalUtils for the given context.
        activityRecord.setEnterpriseUser(PrincipalUtils.getId(context));
        // Uses the same cached or saved identifier that every other caller of getImei receives.
        activityRecord.setImei(getImei(context));//串号
        activityRecord.setAppVersion(getVersionName(context));//APP版本
        activityRecord.setEnterpriseUserName(PrincipalUtils.getName(context));
        activityRecord.setMobile(PrincipalUtils.getMobile(context));//用户手机
        activityRecord.setActivityDate(DateUtils.now());
        activityRecord.setPhoneBrand(ContextUtils.getPhoneBrand());//手机品牌
        activityRecord.setPhoneModel(ContextUtils.getPhoneModel());//手机型号

        SaveActivityRecordAsyncTask saveUserActivityRecordAsyncTask = new SaveActivityRecordAsyncTask(context, activityRecord);
        saveUserActivityRecordAsyncTask.setAsyncTaskCallback(new AsyncTaskCallback() {
            @Override
            public void action(AsyncTaskResult ret) {
                // A null result counts as a failure, the same as any status other than SUCCESS.
                if (ret != null && ret.getStatus() == AsyncTaskResult.SUCCESS) {
                    LogUtils.i("用户信息保存成功");
                } else {
                    LogUtils.i("用户信息保存失败");
                }
            }
        });
        // The save runs asynchronously, so this method returns before it finishes and only the
        // callback sees the outcome.
        saveUserActivityRecordAsyncTask.execute();
    }


}
