/*
 * Supplies a base Activity that screens extend for title handling, one reusable loading dialog, a
 * back-press stack of fragment actions, class-based activity launching, runtime permission
 * requests, app update checks and print template loading. On creation the activity registers with
 * YkxApplication, and when it is rebuilt from saved state it jumps back to StartActivity; on
 * destroy it unregisters. Async task callbacks write fields that later calls read: check4Update
 * fills the update fields that showUpdateDialog reads, and initPrintMode fills the static
 * printTemplate that getPrintModeVlaue parses into the map that settingPrintMode turns into
 * selector entries. The nested BaseFragment gives fragments matching title, loading and launch
 * helpers.
 */
package ue.ykx.base;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.v4.content.FileProvider;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

import ue.core.bas.asynctask.LoadSettingDetailAsyncTask;
import ue.core.bas.asynctask.LoadSettingListAsyncTask;
import ue.core.bas.asynctask.result.LoadSettingDetailAsyncTaskResult;
import ue.core.bas.asynctask.result.LoadSettingListAsyncTaskResult;
import ue.core.bas.entity.Setting;
import ue.core.common.asynctask.AsyncTaskCallback;
import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.common.constant.CommonAttributes;
import ue.core.common.util.LogUtils;
import ue.core.common.util.ObjectUtils;
import ue.core.sys.asynctask.CheckAppVersionAsyncTask;
import ue.core.sys.asynctask.result.CheckAppVersionAsyncTaskResult;
import ue.core.sys.entity.App;
import ue.ykx.R;
import ue.ykx.StartActivity;
import ue.ykx.YkxApplication;
import ue.ykx.qrcodescan.OpenScanActivity;
import ue.ykx.selector.SelectorObject;
import ue.ykx.util.AsyncTaskUtils;
import ue.ykx.util.Common;
import ue.ykx.util.DialogUtils;
import ue.ykx.util.ScreenInfo;
import ue.ykx.util.ToastUtils;
import ue.ykx.util.Utils;

/**
 * Holds per-instance UI state (title views, loading dialog, fragment action stack) and the results
 * of the last update check. setContentView must run before any title setter, because each setter
 * does nothing while titleView is still null.
 */
public class BaseActivity extends Activity {
    /**
     * Static, so every activity instance shares one value. It stays null until an initPrintMode
     * callback stores a non-empty template string, and loadPrintTemplate may set it back to null.
     */
    private static String printTemplate;                    // 保存云端获取的模板值
    /**
     * Cast from getApplication in onCreate; used to register and unregister this activity.
     */
    protected YkxApplication app;
    private TextView titleView;
    private TextView viceTitleView;
    /**
     * Created lazily by the first showLoading call and reused for every later call on this
     * activity.
     */
    private LoadingDialog loadingDialog;
    private boolean enabled = true;
    private PackageManager packageManager;
    /**
     * The next four fields are written only by the check4Update callback and read by
     * showUpdateDialog.
     */
    private App latestApp = new App();
    private String description = "";                               // 更新描述
    private String downloadUrl = "";                                    // 更新app路径
    private int updateStatus = 0;                                   // 更新状态
    /**
     * Holds the most recent update-check task; each check4Update call replaces it with a new one.
     */
    private CheckAppVersionAsyncTask checkUpdateTask;           // 检查是否有更新任务线程
    /**
     * Used as a stack: setFragmentAction inserts at index 0, so index 0 is always the newest
     * action, and that is the one back presses look at.
     */
    private List<FragmentAction> fragmentActions;
    /**
     * Shared by every pending updateLoadingMessage post; the runnable reads it only when it fires,
     * so the latest value wins.
     */
    private int loadingMessageId;
    /**
     * Set to true when the update flow has to request storage permission.
     */
    private boolean pendingStoragePermission = false;
    /**
     * 清除启用标记
     */
    protected void disableFeature() {
        // Clears the enabled flag; nothing in this class sets it back to true.
        enabled = false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registering here pairs with removeActivity in onDestroy and exitToStart, so the
        // application's activity list tracks live screens.
        app = (YkxApplication) getApplication();
        app.addActivity(this);
        fragmentActions = new ArrayList<>();
        // A non-null bundle means the system is rebuilding this activity from saved state. Instead
        // of restoring it, the app restarts from StartActivity.
        if (savedInstanceState != null) {
            exitToStart();
        }
    }

    /**
     * Unregisters first, then launches StartActivity through the class-based helper (which adds a
     * "parent" extra), then finishes this screen.
     */
    private void exitToStart() {
        app.removeActivity(this);
        startActivity(StartActivity.class);
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters after super so the application list no longer holds a destroyed activity.
        app.removeActivity(this);
    }

    @Override
    public void setContentView(int layoutResId) {
        super.setContentView(layoutResId);
        // Views are looked up after super has inflated the layout. A layout without txt_title or
        // vice_title leaves the matching field null, and the title setters then quietly skip.
        titleView = (TextView) findViewById(R.id.txt_title);
        viceTitleView = findViewById(R.id.vice_title);
        // Wires the shared iv_back view, if the layout has one, to onBackClick, which subclasses
        // may override.
        setViewClickListener(R.id.iv_back, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackClick(v);
            }
        });
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Only while the app is not in the foreground, every registered fragment action gets
        // hide(true) before the state is saved. In the foreground the stack is left alone.
        if (!isAppOnForeground() && fragmentActions != null && fragmentActions.size() > 0) {
            for (int i = 0; i < fragmentActions.size(); i++) {
                fragmentActions.get(i).hide(true);
            }
        }
        super.onSaveInstanceState(outState);
    }

    /**
     * Refreshes packageManager on each call. It returns null and prints the stack trace if the
     * package lookup fails.
     */
    public PackageInfo getAppInfo() {
        packageManager = getPackageManager();
        PackageInfo info = null;
        try {
            info = packageManager.getPackageInfo(getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return info;
    }

    //判断应用是否在前台
    public boolean isAppOnForeground() {
        // The whole application context is used, so the answer is about the app process, not about
        // this activity.
        ActivityManager activityManager = (ActivityManager) getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
        String packageName = getApplicationContext().getPackageName();
        // getRunningAppProcesses can return null; that case counts as not in the foreground.
        List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
        if (appProcesses == null)
            return false;
        for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
            // Matches only the process whose name equals the package name, and it must have
            // foreground importance. Other processes of the app never count.
            if (appProcess.processName.equals(packageName) && appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                return true;
            }
        }
        return false;
    }
    /**
     * Default back-arrow action: close the screen. Subclasses override it to add behaviour.
     */
    public void onBackClick(View view) {
        finish();
    }

    @Override
    public void onBackPressed() {
        // With an empty stack, or when the top action reports it is not showing, the press goes to
        // onBackKey. Otherwise only the top action is hidden and the activity stays. Example: one
        // showing action means the first press hides it and a second press runs onBackKey.
        if (fragmentActions == null || fragmentActions.size() <= 0 || !fragmentActions.get(0).isShow()) {
            onBackKey();
        } else {
            fragmentActions.get(0).hide(true);
        }
    }

    /**
     * 处理物理返回键
     */
    public void onBackKey() {
        super.onBackPressed();
    }

    /**
     * Null actions are ignored. Each new action is pushed to index 0 so it becomes the top that
     * back presses act on.
     */
    public void setFragmentAction(FragmentAction fragmentAction) {
        if (fragmentActions != null && fragmentAction != null) {
            fragmentActions.add(0, fragmentAction);
        }
    }

    /**
     * Pops the top (index 0) entry. It does nothing on an empty stack, so extra calls are
     * harmless.
     */
    public void removeFragmentAction() {
        if (fragmentActions != null && fragmentActions.size() > 0) {
            fragmentActions.remove(0);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        Resources res = null;
        // Only the side effect of getResources counts here: the override below resets a
        // non-default font scale before super handles the new configuration.
        if (newConfig.fontScale != 1) {
            res = getResources();
        }
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public Resources getResources() {
        // Each call checks the live configuration, so a user font-size change is undone on every
        // resource access.
        Resources res = super.getResources();
        // When the system font scale is anything but 1, the resources are updated with a default
        // configuration (setToDefaults puts fontScale back to 1), so text sizes ignore the system
        // font setting.
        if (res.getConfiguration().fontScale != 1) {
            Configuration newConfig = new Configuration();
            newConfig.setToDefaults();
            res.updateConfiguration(newConfig, res.getDisplayMetrics());
        }
        return res;
    }

    /**
     * 设置指定view的OnClick监听器
     *
     * @param actionId 控件ID
     * @param listener 控件对应的listener
     */
    public void setViewClickListener(int actionId, View.OnClickListener listener) {
        // Looks the id up in the activity's content; a missing view is skipped with no error.
        View view = this.findViewById(actionId);
        if (view != null) {
            view.setOnClickListener(listener);
        }
    }

    /**
     * 设置指定view的可见度
     *
     * @param actionId   控件ID
     * @param visibility 可见度
     */
    public void setViewVisibity(int actionId, View view, int visibility) {
        // Looks the id up inside the view that is passed in, not the whole activity, and reuses
        // the parameter for the result. The passed view must not be null.
        view = view.findViewById(actionId);
        if (view != null) {
            view.setVisibility(visibility);
        }
    }

    /**
     * 获取指定view的可见度
     *
     * @param actionId 控件ID
     */
    public int getViewVisibity(int actionId, View view) {
        view = view.findViewById(actionId);
        // Starts at -1, so the caller gets -1 when the id is not found under the given view.
        // Otherwise it gets VISIBLE, GONE or INVISIBLE.
        int visibility = -1;
        if (view != null) {
            switch (view.getVisibility()) {
                case View.VISIBLE:
                    visibility = View.VISIBLE;
                    break;
                case View.GONE:
                    visibility = View.GONE;
                    break;
                case View.INVISIBLE:
                    visibility = View.INVISIBLE;
                    break;
                default:
                    break;
            }
        }
        return visibility;
    }

    /**
     * 设置标题控件的OnClick监听器
     *
     * @param listener 标题控件对应的listener
     */
    public void setTitleClickListener(View.OnClickListener listener) {
        // Applies only when the current layout contains txt_title.
        setViewClickListener(R.id.txt_title, listener);
    }

    /**
     * 显示返回按钮
     */
    public void showBackKey() {
        View backView = findViewById(R.id.iv_back);
        if (backView != null) {
            backView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 隐藏排序控件
     */
    public void goneOrder() {
        // The local name says back, but the lookup is the ob_order view; a layout without it is
        // left unchanged.
        View backView = findViewById(R.id.ob_order);
        if (backView != null) {
            backView.setVisibility(View.GONE);
        }
    }

    /**
     * 隐藏筛选控件
     */
    public void goneScreen() {
        View backView = findViewById(R.id.ob_screen);
        if (backView != null) {
            backView.setVisibility(View.GONE);
        }
    }

    /**
     * 设置标题
     *
     * @param title
     */
    @Override
    public void setTitle(CharSequence title) {
        // Sets plain text with no subtitle styling; it does nothing before setContentView has
        // found txt_title.
        if (titleView != null) {
            titleView.setText(title);
        }
    }

    @Override
    public void setTitle(int title) {
        if (titleView != null) {
            titleView.setText(title);
        }
    }

    /**
     * Makes the vice title visible before setting its text, so a hidden vice_title appears on the
     * first call.
     */
    public void setViceTitle(int title) {
        if (viceTitleView != null) {
            viceTitleView.setVisibility(View.VISIBLE);
            viceTitleView.setText(title);
        }
    }

    /**
     * 设置标题是否可见
     *
     * @param visibility
     */
    public void setTitleVisibility(int visibility) {
        // Changes only the main title view; the vice title keeps its own visibility.
        if (titleView != null) {
            titleView.setVisibility(visibility);
        }
    }

    /**
     * 设置标题
     *
     * @param mainTitle
     */
    public void setTitle(int mainTitle, String subTitle) {
        if (titleView != null) {
            // The main title text comes from a string resource and has no span.
            SpannableStringBuilder builder = new SpannableStringBuilder(getString(mainTitle));
            // start marks where the subtitle part begins, so both spans cover only " (subtitle)".
            // Example: a two-character main title with subtitle "abc" gives start 2 and length 8,
            // and the spans cover indexes 2 to 8.
            int start = builder.length();
            // A null or empty subtitle leaves only the unstyled main title.
            if (StringUtils.isNotEmpty(subTitle)) {
                // The subtitle first goes through Utils.formatStringForLength with a limit of 18,
                // then is wrapped in a space and parentheses.
                subTitle = Utils.formatStringForLength(subTitle, 18);
                builder.append(" (").append(subTitle).append(")");
                ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(getColorValue(R.color.title_hint_text));
                AbsoluteSizeSpan absoluteSizeSpan = new AbsoluteSizeSpan(getResources().getDimensionPixelSize(R.dimen.text_middle));
                // SPAN_EXCLUSIVE_INCLUSIVE makes text typed at the end of the range take the same
                // hint color and middle text size.
                builder.setSpan(foregroundColorSpan, start, builder.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                builder.setSpan(absoluteSizeSpan, start, builder.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            }
            titleView.setText(builder);
        }
    }

    /**
     * Same layout as the (int, String) version, except that the subtitle also comes from a string
     * resource.
     */
    public void setTitle(int mainTitle, int subTitle) {
        if (titleView != null) {
            SpannableStringBuilder builder = new SpannableStringBuilder(getString(mainTitle));
            // getString throws for an unknown resource id, so subTitle must be a valid string
            // resource even when its text is empty.
            String sTitle = getString(subTitle);
            int start = builder.length();
            if (StringUtils.isNotEmpty(sTitle)) {
                sTitle = Utils.formatStringForLength(sTitle, 18);
                builder.append(" (").append(sTitle).append(")");
                ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(getColorValue(R.color.title_hint_text));
                AbsoluteSizeSpan absoluteSizeSpan = new AbsoluteSizeSpan(getResources().getDimensionPixelSize(R.dimen.text_middle));
                builder.setSpan(foregroundColorSpan, start, builder.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                builder.setSpan(absoluteSizeSpan, start, builder.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            }
            titleView.setText(builder);
        }
    }

    /**
     * 设置标题
     *
     * @param mainTitle
     */
    public void setTitle(String mainTitle, String subTitle) {
        if (titleView != null) {
            // Takes the main title as a raw string instead of a resource id; otherwise it builds
            // the same spans as the other overloads.
            SpannableStringBuilder builder = new SpannableStringBuilder(mainTitle);
            int start = builder.length();
            if (StringUtils.isNotEmpty(subTitle)) {
                subTitle = Utils.formatStringForLength(subTitle, 18);
                builder.append(" (").append(subTitle).append(")");
                ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(getColorValue(R.color.title_hint_text));
                AbsoluteSizeSpan absoluteSizeSpan = new AbsoluteSizeSpan(getResources().getDimensionPixelSize(R.dimen.text_middle));
                builder.setSpan(foregroundColorSpan, start, builder.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                builder.setSpan(absoluteSizeSpan, start, builder.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            }
            titleView.setText(builder);
        }
    }

    /**
     * 显示加载框
     */
    public void showLoading() {
        // Uses the default loading text and lets the dialog be cancelled.
        showLoading(R.string.common_loading, null, true);
    }

    /**
     * 显示加载框,用于耗时较长的操作
     */
    public void showLoading(int resId) {
        // Same as showLoading() but with caller-supplied text, still cancelable and with no cancel
        // listener.
        showLoading(resId, null, true);
    }

    /**
     * 设置加载Message
     */
    public void setLoadingMessage(int resId) {
        // Has effect only after showLoading has created the dialog; before that the call is
        // ignored.
        if(loadingDialog != null) {
            loadingDialog.setMessage(resId);
        }
    }

    /**
     * 设置加载Message
     */
    public void setLoadingMessage(String message) {
        if(loadingDialog != null) {
            loadingDialog.setMessage(message);
        }
    }

    /**
     * 设置加载Message
     */
    public void updateLoadingMessage(int resId) {
        // The id goes into a shared field instead of the posted task. Example: calling with A and
        // then B within ten seconds makes both posts show B.
        loadingMessageId = resId;
        // A Handler built this way uses the calling thread's Looper, so the call must come from a
        // thread that has one, such as the main thread. The message shows after 10*1000 ms, ten
        // seconds.
        new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
            }
        }.postDelayed(runnable,10*1000);
    }

    /**
     * Public and shared by every updateLoadingMessage call; it always shows the current
     * loadingMessageId.
     */
    public Runnable runnable = new Runnable() {
        @Override
        public void run() {
            setLoadingMessage(loadingMessageId);
        }
    };

    /**
     * 显示加载框
     */
    public void showCancelableLoading() {
        // Uses the default loading text; passes cancelable false through the three-argument
        // showLoading.
        showCancelableLoading(R.string.common_loading);
    }

    /**
     * 显示加载框,用于耗时较长的操作
     */
    public void showCancelableLoading(int resId) {
        // Calls showLoading with cancelable false and no cancel listener.
        showLoading(resId, null, false);
    }

    /**
     * 显示加载框
     *
     * @param resId                加载文字
     * @param onCancelListener     取消加载回调
     * @parma cancelable 是否可点外关闭
     */
    public void showLoading(int resId, DialogInterface.OnCancelListener onCancelListener, boolean cancelable) {
        // Skipped while the activity is finishing, so no dialog is attached to a closing window.
        if (isFinishing()) {
            return;
        }
        // Only the first call creates the dialog; later calls reuse the same instance.
        if (loadingDialog == null) {
            loadingDialog = LoadingDialog.show(this, getString(resId), cancelable, onCancelListener);
        }
        // Message, cancelable flag and listener are set again on every call, so a reused dialog
        // never keeps settings from an earlier caller. Passing a null listener clears the old one.
        loadingDialog.setMessage(resId);
        loadingDialog.setCancelable(cancelable);
        loadingDialog.setOnCancelListener(onCancelListener);
        // show is called only when the dialog is hidden, so calling twice does not stack dialogs.
        if (!loadingDialog.isShowing()) {
            loadingDialog.show();
        }
    }

    /**
     * 隐藏加载框
     */
    public void dismissLoading() {
        // Dismisses only when the activity is not finishing and the dialog is actually showing.
        // The instance is kept for reuse.
        if (!isFinishing() && loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    /**
     * dp转px
     */
    public int dp2px(int value) {
        // Converts using the current display density and truncates toward zero. Example: 10 dp at
        // density 2.0 gives 20 px, and 3 dp at density 1.5 gives 4.5, stored as 4.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    /**
     * 检查更新版本
     */
    public void check4Update(Context context, boolean showLatest) {
        // The installed version name is what the check task compares against the server.
        PackageInfo packageInfo = getAppInfo();
        String versionName = packageInfo.versionName;
        // Each call starts a new task; the context parameter is not passed on, and the activity
        // itself is used.
        checkUpdateTask = new CheckAppVersionAsyncTask(this, versionName);
        checkUpdateTask.setAsyncTaskCallback(new AsyncTaskCallback<CheckAppVersionAsyncTaskResult>() {
            @Override
            public void action(CheckAppVersionAsyncTaskResult result) {
                // 如果处理成功且有最新版的安装包
                if (result != null) {
                    int status = result.getStatus();
                    switch (status) {
                        // SUCCESS means no newer version; the toast shows only when showLatest is
                        // true, as in a manual check.
                        case AsyncTaskResult.SUCCESS:
                            if (showLatest) {
                                ToastUtils.showShort(R.string.latest_version);
                            }
                            LogUtils.i("没有新版本发布");
                            break;
                        // The optional and the mandatory update cases share this branch; the
                        // stored status is what later decides which dialog appears.
                        case CheckAppVersionAsyncTaskResult.UNMANDATORY_UPDATE:// 非强制
                        case CheckAppVersionAsyncTaskResult.MANDATORY_UPDATE:// 强制更新
                            latestApp = result.getApp();
                            description = latestApp.getDescription();
                            // A null download URL from the server becomes an empty string, which
                            // showUpdateDialog reports with a toast.
                            downloadUrl = StringUtils.trimToEmpty(latestApp.getDownloadUrl());
                            updateStatus = result.getStatus();
                            //检查读写权限
                            if(!reqWriteExternalStoragePermissions()){
                                pendingStoragePermission = true;
                                writeExternalStoragePermissions();
                            }
                            // Reads the fields set just above, so they must be assigned before
                            // this call.
                            showUpdateDialog();
                            break;
                        default:
                            AsyncTaskUtils.handleMessage(getApplicationContext(), result, Common.LOAD);
                            break;
                    }
                }
            }
        });
        // The callback runs when the task finishes; until then the update fields hold their
        // previous values.
        checkUpdateTask.execute();
    }
    private void showUpdateDialog() {
        // An empty downloadUrl goes straight to the toast, whatever the status.
        if(StringUtils.isNotEmpty(downloadUrl)){
            // The literal cases 100 and 101 must match the status values stored by check4Update;
            // any other status shows nothing, even with a URL.
            switch (updateStatus) {
                case 100:// 非强制
                    DialogUtils.showUnMandatoryUpdataDialog(getContext(), description, downloadUrl);
                    break;
                case 101:// 强制更新
                    DialogUtils.showMandatoryUpdataDialog(getContext(), description, downloadUrl);
                    break;
            }
        } else {
            // The toast tells the user where in the app to retry the update check and to contact
            // support otherwise.
            ToastUtils.showLong("下载地址获取失败，请在“我的——个人设置——关于我们”中点击“版本更新”重试，或者联系客服！");
        }
    }
    public static void initPrintMode(final Context context){
        // Static and needs only a Context, so it can run before any BaseActivity exists. It first
        // asks for the single appPrintTemplate setting.
        LoadSettingDetailAsyncTask loadSettingDetailAsyncTask = new LoadSettingDetailAsyncTask(context, Setting.Code.appPrintTemplate);
        loadSettingDetailAsyncTask.setAsyncTaskCallback(new AsyncTaskCallback<LoadSettingDetailAsyncTaskResult>() {
            @Override
            public void action(LoadSettingDetailAsyncTaskResult result) {
                if(result != null) {
                    // A failed status is reported through AsyncTaskUtils and printTemplate is left
                    // as it was.
                    if(result.getStatus() != AsyncTaskResult.SUCCESS) {
                        AsyncTaskUtils.handleMessage(context, result, Common.LOAD);
                    } else {
                        Setting setting = result.getSetting();
                        // A missing setting or an empty value is not taken as final; the full
                        // setting list is tried instead.
                        if(setting != null && StringUtils.isNotEmpty(setting.getStringValue())) {
                            printTemplate = setting.getStringValue();
                        } else {
                            // Falls back to loading all settings and picking appPrintTemplate out
                            // of the map.
                            loadPrintTemplate(context);
                        }
                    }
                } else {
                    // A null result gets a generic load-failure toast.
                    ToastUtils.showShort(AsyncTaskUtils.getMessageString(context, null, R.string.loading_fail));
                }
            }
        });
        loadSettingDetailAsyncTask.execute();
    }
    private static void loadPrintTemplate(final Context context) {
        // Loads every setting; only the appPrintTemplate entry is used, and other codes pass
        // through the default branch.
        LoadSettingListAsyncTask loadSettingListAsyncTask = new LoadSettingListAsyncTask(context);
        loadSettingListAsyncTask.setAsyncTaskCallback(new AsyncTaskCallback<LoadSettingListAsyncTaskResult>() {
            @Override
            public void action(LoadSettingListAsyncTaskResult result) {
                if (result != null) {
                    if (result.getStatus() == AsyncTaskResult.SUCCESS) {
                        Map<Setting.Code, Setting> settings = result.getSettings();
                        if (settings != null) {
                            // Iterates the whole map; if the map holds no appPrintTemplate key,
                            // printTemplate keeps its earlier value.
                            for (Map.Entry<Setting.Code, Setting> entry : settings.entrySet()) {
                                switch (entry.getKey()) {
                                    case appPrintTemplate:
                                        // An entry with a null setting or an empty string value
                                        // resets printTemplate to null, so getPrintModeVlaue
                                        // returns null afterwards.
                                        if (entry == null || entry.getValue() == null || !StringUtils.isNotEmpty(entry.getValue().getStringValue())) {
                                            printTemplate = null;
                                        } else {
                                            printTemplate = entry.getValue().getStringValue();
                                        }
                                        break;
                                    default:
                                        break;
                                }
                            }
                        }
                    } else {
                        // Failed statuses are reported; a null result is dropped without any
                        // message.
                        AsyncTaskUtils.handleMessage(context, result, Common.LOAD);
                    }
                }
            }
        });
        loadSettingListAsyncTask.execute();
    }
    public  Map<String,Object>  getPrintModeVlaue(){
        Map<String,Object> printSettingMap = new HashMap<>();
        // A null or empty template returns null without parsing.
        if(StringUtils.isNotEmpty(printTemplate)) {
            // A fastjson JSONObject is a Map<String, Object>, so the parse result replaces the
            // empty HashMap made above.
            printSettingMap = JSONObject.parseObject(printTemplate);
            // A template that parses to an empty object also returns null, so callers see null for
            // both "no template" and "empty template".
            if(printSettingMap == null || printSettingMap.size() <= 0) {
                return null;
            }
        }else {
            return null;
        }
        return printSettingMap;
    }
    public ArrayList<SelectorObject> settingPrintMode(Map<String,Object> printSettingMap){
        Map<String,Object> printName = new HashMap<>();
        // Each value must be text that parses to a JSON object with a "name" key; a value lacking
        // one makes name.toString() throw.
        for (String key : printSettingMap.keySet()){
            Object value = printSettingMap.get(key);
            // Values are turned into text and parsed again, so both nested objects and JSON
            // strings work.
            JSONObject jsonObject = JSONObject.parseObject(value.toString());
            Object name = jsonObject.get("name");
            printName.put(key, name.toString());
        }
        //构造数据
        ArrayList<SelectorObject> selectorList = new ArrayList<>();
        // A default template entry with id "1" always comes first. A template key equal to "1"
        // adds a second entry with the same id.
        final SelectorObject selectorObject = new SelectorObject();
        selectorObject.setId("1");
        selectorObject.setName("[默认模板]");
        selectorList.add(selectorObject);
        if(printName != null && printName.size() > 0) {
            // printName is a HashMap, so the entries after the default one have no fixed order.
            // Example: {"a":{"name":"X"}} gives ["[默认模板]" id 1, "X" id a].
            for(String key : printName.keySet()) {
                SelectorObject selectorObject1 = new SelectorObject();
                selectorObject1.setId(key);
                selectorObject1.setName(printName.get(key).toString());
                selectorList.add(selectorObject1);
            }
        }
        return selectorList;
    }
    /**
     * 根据类名启动Activity
     * @param cls
     */
    public void startActivity(Class<?> cls) {
        // Starts with an empty bundle so the "parent" extra is always present.
        startActivity(cls, new Bundle());
    }

    /**
     * 根据类名携带参数启动Activity
     *
     * @param cls
     * @param bundle
     */
    public void startActivity(Class<?> cls, Bundle bundle) {
        Intent intent = new Intent(this, cls);
        // Writes into the caller's bundle, so a bundle reused afterwards still carries this
        // "parent" entry.
        bundle.putString("parent", this.getClass().getName());
        intent.putExtras(bundle);
        startActivity(intent);
    }

    /**
     * 根据类名启动Activity，返回结果处理
     * @param cls
     */
    public void startActivityForResult(Class<?> cls) {
        // Request code 0 also becomes the "type" extra through the overload chain.
        startActivityForResult(cls, new Bundle(), 0);
    }

    /**
     * 根据类名启动Activity，返回结果处理
     * @param cls
     */
    public void startActivityForResult(Class<?> cls,int requestCode) {
        startActivityForResult(cls, new Bundle(), requestCode);
    }

    /**
     * 根据类名携带参数启动Activity，返回结果处理
     * @param cls
     */
    public void startActivityForResult(Class<?> cls, Bundle bundle) {
        startActivityForResult(cls, bundle, 0);
    }

    /**
     * 根据类名携带参数启动Activity，返回结果处理
     *
     * @param cls
     * @param bundle
     * @param requestCode
     */
    public void startActivityForResult(Class<?> cls, Bundle bundle, int requestCode) {
        // The request code also serves as "type". Example: requestCode 3 gives extras type=3 and
        // parent=this class name.
        startActivityForResult(cls, bundle, requestCode, requestCode);
    }

    /**
     * 根据类名携带参数启动Activity，返回结果处理
     *
     * @param cls
     * @param bundle
     * @param requestCode
     * @param type
     */
    public void startActivityForResult(Class<?> cls, Bundle bundle, int requestCode, int type) {
        Intent intent = new Intent(this, cls);
        // "type" and "parent" are added to the caller's bundle, overwriting any entries with those
        // keys.
        bundle.putInt("type", type);
        bundle.putString("parent", this.getClass().getName());
        intent.putExtras(bundle);
        startActivityForResult(intent, requestCode);
    }


    /**
     * 获得指定类的fragment
     *
     * @param clazz
     * @return
     */
    public <T extends Fragment> T getFragment(Class<? extends Fragment> clazz) {
        return getFragment(clazz, null);
    }

    /**
     * 获得指定类的fragment
     *
     * @param clazz
     * @param key
     * @return
     */
    public <T extends Fragment> T getFragment(Class<? extends Fragment> clazz, String key) {
        try {
            // The tag is the class name plus the optional key. Example: key "2" for class a.B
            // gives the tag "a.B2".
            String tag = clazz.getName();
            if (key != null) {
                tag += key;
            }
            // An existing fragment with that tag is returned as it is, so state kept by the
            // FragmentManager is reused.
            Fragment fragment = getFragmentManager().findFragmentByTag(tag);
            if (fragment != null) {
                return (T) fragment;
            }
            // Otherwise a new instance is made by reflection, which needs a public no-argument
            // constructor. It is not added to any transaction here.
            return (T) clazz.newInstance();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Any reflection failure is printed and null is returned, so callers must handle null.
        return null;
    }

    /**
     * 隐藏fragment
     *
     * @param transaction
     * @param fragment
     */
    public void removeFragment(FragmentTransaction transaction, Fragment fragment) {
        // Looks only for the bare class-name tag, so a fragment added under a keyed tag from
        // getFragment is not found and is not removed.
        if (getFragmentManager().findFragmentByTag(fragment.getClass().getName()) != null) {
            transaction.remove(fragment);
        }
    }

    public int getColorValue(int resId) {
        // Goes through the overridden getResources, so the font-scale reset also runs here.
        return getResources().getColor(resId);
    }

    public Uri getUri() {

        // Always the same "img" file under the image directory; it is created empty if missing,
        // and a failure is only printed.
        File file = new File(CommonAttributes.IMAGE_DIRECTORY + "/img");
        try {
            if (!file.exists()) {
                file.createNewFile();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ? FileProvider.getUriForFile(getContext(), getString(R.string.app_provide_name), file) : Uri.fromFile(file);
    }

    public void recordAudioPermissions() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Runtime checks exist only from Android M; on older versions the permission is
            // granted at install time and nothing happens here.
            if (checkSelfPermission(Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
                // When the system says a rationale should be shown, this method does nothing: no
                // prompt and no request.
                if (shouldShowRequestPermissionRationale(Manifest.permission.RECORD_AUDIO)) {

                } else {
                    requestPermissions(new String[]{Manifest.permission.RECORD_AUDIO}, Common.RECORD_AUDIO);
                }
            }
        }
    }

    /**
     * 去设置开启权限弹框
     */
    public void goSettingPermissions(final String permissionsName) {
        // The message is built by putting the permission name between two string resources.
        DialogUtils.showUserDefinedDialog(this, R.string.tips, getString(R.string.permissions_tips_1) + permissionsName + getString(R.string.permissions_tips_2), R.string.go_setup, R.string.cancel, true, new DialogUtils.ExecuteInOnClickListener() {
            @Override
            public void onClick(int clickedViewId) {
                // Cancel only dismisses the loading dialog; the permission stays as it was.
                if (clickedViewId == R.id.tv_no) {
                    dismissLoading();
                } else if (clickedViewId == R.id.tv_yes) {

                    // Opens this app's details page in system settings, where the user can grant
                    // the permission by hand.
                    Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    Uri uri = Uri.fromParts("package", getApplicationContext().getPackageName(), null);
                    intent.setData(uri);
                    startActivity(intent);
                }
            }
        });

    }
    public void goOpenGps() {
        DialogUtils.showUserDefinedDialog(BaseActivity.this, R.string.tips, getString(R.string.gps_close), R.string.go_setup, R.string.cancel, true, new DialogUtils.ExecuteInOnClickListener() {
            @Override
            public void onClick(int clickedViewId) {
                if (clickedViewId == R.id.tv_no) {
                    dismissLoading();
                } else if (clickedViewId == R.id.tv_yes) {
                    // Opened for a result with Common.RESULT_OPEN_GPS, so a subclass can check
                    // location again in onActivityResult.
                    Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                    startActivityForResult(intent, Common.RESULT_OPEN_GPS);
                }
            }
        });

    }

    /**
     * 读取手机识别码权限
     */
    public void readPhoneStatePermissions() {
        // Same pattern as recordAudioPermissions: it requests only when no rationale is needed and
        // does nothing otherwise.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkSelfPermission(Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                if (shouldShowRequestPermissionRationale(Manifest.permission.READ_PHONE_STATE)) {

                } else {

                    requestPermissions(new String[]{Manifest.permission.READ_PHONE_STATE}, Common.READ_PHONE_STATE_PERMISSIONS);
                }
            }
        }
    }

    /**
     * 要求获取文件储存权限
     */
    public boolean reqWriteExternalStoragePermissions() {
        // Only checks and never requests. False means Android M or later without the permission.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        // Below Android M the permission comes from the manifest at install time, so true is
        // returned.
        return true;
    }

    /**
     * 打开储存权限
     */
    public void openWriteExternalStoragePermissions(){
        // Requests storage permission with Common.WRITE_SD_PERMISSIONS; it does nothing when the
        // permission is already granted or below M.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, Common.WRITE_SD_PERMISSIONS);
            }
        }

    }

    public void cameraPermissions() {
        // Every path either leads to OpenScanActivity or asks for the camera permission first.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                // After the user has refused once, a dialog points to the settings page instead of
                // asking again.
                if (shouldShowRequestPermissionRationale(Manifest.permission.CAMERA)) {
                    //第一次请求权限时，用户如果拒绝，下一次请求shouldShowRequestPermissionRationale()返回true
                    goSettingPermissions("相机");
                } else {
                    requestPermissions(new String[]{Manifest.permission.CAMERA}, Common.REQUEST_CODE_ASK_PERMISSIONS);
                }
            } else {
                // Permission already held: the scanner opens at once, and its result comes back
                // with request code SCAN_CODE.
                Intent intent = new Intent();
                intent.setClass(this, OpenScanActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivityForResult(intent, SCAN_CODE);
            }
        } else {
            // Below Android M the camera permission comes from the manifest, so the scanner opens
            // straight away.
            Intent intent = new Intent();
            intent.setClass(this, OpenScanActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivityForResult(intent, SCAN_CODE);
        }
    }

    /**
     * Request code for the scanner screen; subclasses match it in onActivityResult.
     */
    private static final int SCAN_CODE = 0x40;

    /**
     * Public so subclasses can tell this request code apart; onRequestPermissionsResult uses it to
     * call startLocation.
     */
    public static final int MY_PERMISSIONS_ACCESS_FINE_LOCATION = 0x50;              //  获取定位权限

    /**
     * 要求获取文件储存权限
     */
    public void writeExternalStoragePermissions() {
        // Same check and request as openWriteExternalStoragePermissions; check4Update calls this
        // one.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, Common.WRITE_SD_PERMISSIONS);
            }
        }
    }

    /**
     * 要求获取定位权限
     */
    public boolean reqLocationPermissions() {
        // Needs both fine and coarse location; missing either one on M or later gives false.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int hasAccessFineLocationPermission = checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION);
            int hasAccessCoarseLocationPermission = checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION);
            if( hasAccessFineLocationPermission != PackageManager.PERMISSION_GRANTED || hasAccessCoarseLocationPermission != PackageManager.PERMISSION_GRANTED ){
                return false;
            }
        }
        return true;
    }

    /**
     * 获取定位权限
     */
    public void fineLocationPermissions() {
        // Asks for both location permissions in one request when either one is denied.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int hasAccessFineLocationPermission = checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION);
            int hasAccessCoarseLocationPermission = checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION);
            if (hasAccessFineLocationPermission == PackageManager.PERMISSION_DENIED || hasAccessCoarseLocationPermission == PackageManager.PERMISSION_DENIED) {
                requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}, MY_PERMISSIONS_ACCESS_FINE_LOCATION);
            }
        }
    }
    /**
     * Returns this activity, for helpers that expect a Context.
     */
    public Context getContext() {
        return this;
    }
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // If request is cancelled, the result arrays are empty.
        //判断grantResults.length，若果为0，说明申请被取消
        if (grantResults != null && grantResults.length != 0) {
            // An empty grantResults array means the request was cancelled, and then nothing at all
            // happens, not even super.
            switch (requestCode) {
                // Camera request granted: opens the scanner the same way cameraPermissions does;
                // refused: shows a toast.
                case Common.REQUEST_CODE_ASK_PERMISSIONS:
                    if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        Intent intent = new Intent();
                        intent.setClass(this, OpenScanActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivityForResult(intent, SCAN_CODE);
                    } else {
                        ToastUtils.showShort("您没有启用摄像头权限，请去权限管理中开启");
                    }
                    break;
                // Only grantResults[0], the fine location result, decides; the coarse result in
                // index 1 is not checked.
                case MY_PERMISSIONS_ACCESS_FINE_LOCATION:
                    try {
                        // A grant calls startLocation, which is empty here and overridden by
                        // screens that need location.
                        if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                            startLocation();
                        }else {
                            ToastUtils.showLong("您没有启动定位权限,可能会导致部分功能无法使用.如果需要开启此权限,请到设置->权限管理中开启");
                        }
                    }catch (ArrayIndexOutOfBoundsException e){
                        e.getLocalizedMessage();
                    }
                    break;
                // The recording, storage and phone-state cases below only warn with a toast on
                // refusal; a grant needs no action here.
                case Common.RECORD_AUDIO: {

                    if (grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                        ToastUtils.showLong("您没有启用录音权限，可能会导致部分功能无法使用。如需使用，请去权限管理中开启");
                    }

                    break;
                }
                case Common.WRITE_SD_PERMISSIONS:
                        if (grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                            ToastUtils.showLong("您没有启用文件存储权限，可能会导致部分功能无法使用。如需使用，请去权限管理中开启");
                        }
                    break;
                case Common.READ_PHONE_STATE_PERMISSIONS: {

                    if (grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                        ToastUtils.showLong("您没有启用读取本机识别码权限,可能会导致部分功能无法使用.如果需要开启此权限,请到设置->权限管理中开启");
                    }

                    break;
                }
                // Unknown request codes go to the framework's default handling.
                default:
                    super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                    break;
            }
        }
    }
    //打开定位服务
    protected void startLocation(){

    }

    /**
     * Static, so it holds no reference to an outer activity. It keeps its own loading dialog and
     * an optional FragmentAction that hideFragment forwards to.
     */
    public static class BaseFragment extends Fragment {
        /**
         * Separate from the activity's dialog; each fragment manages its own.
         */
        private LoadingDialog loadingDialog;
        /**
         * Set by the host through setFragmentAction; null means hideFragment does nothing.
         */
        private FragmentAction fragmentAction;

        @Override
        public void onViewCreated(View view, Bundle savedInstanceState) {
            super.onViewCreated(view, savedInstanceState);
        }

        /**
         * 隐藏排序控件
         */
        public void goneOrder(View view) {
            // Searches only inside the given root view, usually the one from onCreateView.
            View backView = view.findViewById(R.id.ob_order);
            if (backView != null) {
                backView.setVisibility(View.GONE);
            }
        }

        /**
         * 隐藏筛选控件
         */
        public void goneScreen(View view) {
            View backView = view.findViewById(R.id.ob_screen);
            if (backView != null) {
                backView.setVisibility(View.GONE);
            }
        }

        /**
         * 设置标题
         *
         * @param view
         * @param resId
         */
        public void setTitle(View view, int resId) {
            // Looks txt_title up inside the given view on every call, because fragments hold no
            // title field.
            TextView titleView = view.findViewById(R.id.txt_title);
            if (titleView != null) {
                titleView.setText(resId);
            }
        }

        /**
         * 设置标题
         *
         * @param view
         * @param text
         */
        public void setTitle(View view, String text) {
            TextView titleView = view.findViewById(R.id.txt_title);
            if (titleView != null) {
                // ObjectUtils.toString is used so a null text does not reach setText directly.
                titleView.setText(ObjectUtils.toString(text));
            }
        }

        /**
         * 设置标题
         *
         * @param view
         * @param mainTitle
         */
        public void setTitle(View view, int mainTitle, String subTitle) {
            TextView titleView = view.findViewById(R.id.txt_title);
            if (titleView != null) {
                // Builds the same spanned " (subtitle)" title as the activity version, but takes
                // the color from this fragment's getColor.
                SpannableStringBuilder builder = new SpannableStringBuilder(getString(mainTitle));
                int start = builder.length();
                if (StringUtils.isNotEmpty(subTitle)) {
                    subTitle = Utils.formatStringForLength(subTitle, 18);
                    builder.append(" (").append(subTitle).append(")");
                    ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(getColor(R.color.title_hint_text));
                    AbsoluteSizeSpan absoluteSizeSpan = new AbsoluteSizeSpan(getResources().getDimensionPixelSize(R.dimen.text_middle));
                    builder.setSpan(foregroundColorSpan, start, builder.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                    builder.setSpan(absoluteSizeSpan, start, builder.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                }
                titleView.setText(builder);
            }
        }

        /**
         * 显示返回按钮
         *
         * @param view
         */
        public void showBackKey(View view, View.OnClickListener listener) {
            // Shows iv_back and attaches the listener only if one is given; a null listener keeps
            // any earlier click handler.
            View view_back = view.findViewById(R.id.iv_back);
            if (view_back != null) {
                view_back.setVisibility(View.VISIBLE);
                if (listener != null) {
                    view_back.setOnClickListener(listener);
                }
            }
        }

        /**
         * 显示全选控件
         *
         * @param view
         * @param listener
         */
        public void showCheckAll(View view, View.OnClickListener listener) {
            // Same show-then-optionally-attach pattern, here for tv_check_all.
            View backView = view.findViewById(R.id.tv_check_all);
            if (backView != null) {
                backView.setVisibility(View.VISIBLE);
                if (listener != null) {
                    backView.setOnClickListener(listener);
                }
            }
        }

        /**
         * 显示重置按钮
         *
         * @param view
         * @param listener
         */
        public void showResettingKey(View view, View.OnClickListener listener) {
            View backView = view.findViewById(R.id.tv_rescreening);
            if (backView != null) {
                backView.setVisibility(View.VISIBLE);
                if (listener != null) {
                    backView.setOnClickListener(listener);
                }
            }
        }

        /**
         * 显示完成按钮
         *
         * @param view
         * @param listener
         */
        public void showFinishngKey(View view, View.OnClickListener listener) {
            View backView = view.findViewById(R.id.tv_finish);
            if (backView != null) {
                backView.setVisibility(View.VISIBLE);
                if (listener != null) {
                    backView.setOnClickListener(listener);
                }
            }
        }

        /**
         * 隐藏全选
         *
         * @param view
         */
        public void hideCheckAll(View view) {
            View backView = view.findViewById(R.id.tv_check_all);
            if (backView != null) {
                backView.setVisibility(View.GONE);
            }
        }

        /**
         * 隐藏重置
         *
         * @param view
         */
        public void hideResettingKey(View view) {
            View backView = view.findViewById(R.id.tv_rescreening);
            if (backView != null) {
                backView.setVisibility(View.GONE);
            }
        }

        /**
         * 隐藏完成
         *
         * @param view
         */
        public void hideFinishngKey(View view) {
            View backView = view.findViewById(R.id.tv_finish);
            if (backView != null) {
                backView.setVisibility(View.GONE);
            }
        }

        /**
         * 获取Application
         */
        public Application getApplication() {
            // getActivity is null while the fragment is detached, so this must be called only
            // while attached.
            return getActivity().getApplication();
        }

        /**
         * 显示加载框
         */
        public void showLoading() {
            // Goes through the two-argument overload, which always creates a new cancelable
            // dialog.
            showLoading(R.string.common_loading, null);
        }

        /**
         * 显示加载框,用于耗时较长的操作
         */
        public void showLoading(int resId) {
            showLoading(resId, null);
        }

        /**
         * 显示加载框,用于耗时较长的操作
         */
        public void showLoading(int resId, DialogInterface.OnCancelListener onCancelListener) {
            // Any earlier dialog is dismissed and replaced, so this overload never reuses an
            // instance.
            if (loadingDialog != null) {
                loadingDialog.dismiss();
            }
            // Always cancelable; for a non-cancelable dialog use the three-argument overload.
            loadingDialog = LoadingDialog.show(getActivity(), getResources().getString(resId), true, onCancelListener);
        }

        /**
         * 显示加载框
         */
        public void showCancelableLoading(int resId) {
            // The cancelable flag is false, so the dialog cannot be cancelled.
            showLoading(resId, null, false);
        }

        /**
         * 显示加载框
         */
        public void showLoading(int resId, DialogInterface.OnCancelListener onCancelListener, boolean cancelable) {
            // A dialog that is already showing is updated in place; a missing or hidden one is
            // replaced by a new one.
            if (loadingDialog != null && loadingDialog.isShowing()) {
                loadingDialog.setMessage(resId);
                loadingDialog.setCancelable(cancelable);
                loadingDialog.setOnCancelListener(onCancelListener);
            } else {
                loadingDialog = LoadingDialog.show(getActivity(), getString(resId), cancelable, onCancelListener);
            }
        }

        /**
         * 设置加载Message
         */
        public void setLoadingMessage(int resId) {
            if(loadingDialog != null) {
                loadingDialog.setMessage(resId);
            }
        }

        /**
         * 设置加载Message
         */
        public void updateLoadingMessage(int resId) {
            // Each post captures its own id in a LoadingRunnable, so two calls within ten seconds
            // apply their own messages in order, unlike the activity's shared field.
            new Handler().postDelayed(new LoadingRunnable(resId),10*1000);
        }

        /**
         * An inner class, so it keeps a reference to the fragment and updates that fragment's
         * dialog when it runs.
         */
        public class LoadingRunnable implements Runnable{
            int msg;
            public LoadingRunnable(int msg){
                this.msg = msg;
            }

            @Override
            public void run() {
                setLoadingMessage(msg);
            }
        }

        /**
         * 隐藏加载框
         */
        public void dismissLoading() {
            // Dismisses whenever a dialog exists; unlike the activity version, it does not check
            // for finishing or showing.
            if (loadingDialog != null) {
                loadingDialog.dismiss();
            }
        }

        /**
         * 设置指定view的OnClick监听器
         * @param actionId 控件ID
         * @param listener 控件对应的listener
         */
        public void setViewClickListener(int actionId, View view, View.OnClickListener listener) {
            // Reuses the parameter for the found child; a missing id is ignored.
            view = view.findViewById(actionId);
            if(view != null) {
                view.setOnClickListener(listener);
            }
        }

        /**
         * 设置指定view的可见度
         * @param actionId 控件ID
         * @param visibility 可见度
         */
        public void setViewVisibity(int actionId, View view, int visibility) {
            view = view.findViewById(actionId);
            if(view != null) {
                view.setVisibility(visibility);
            }
        }

        /**
         * 根据类名启动Activity
         * @param cls
         */
        public void startActivity(Class<?> cls) {
            startActivity(cls, new Bundle());
        }

        /**
         * 根据类名携带参数启动Activity
         * @param cls
         * @param bundle
         */
        public void startActivity(Class<?> cls, Bundle bundle) {
            // Adds the fragment's class name as "parent", not the host activity's.
            Intent intent = new Intent(getActivity(), cls);
            bundle.putString("parent",this.getClass().getName());
            intent.putExtras(bundle);
            startActivity(intent);
        }

        /**
         * 根据类名携带参数启动Activity，返回结果处理
         * @param cls
         * @param requestCode
         */
        public void startActivityForResult(Class<?> cls, int requestCode) {
            // This overload puts only "type" and no "parent" extra; the result comes back to the
            // fragment's onActivityResult.
            Intent intent = new Intent(getActivity(), cls);
            Bundle bundle = new Bundle();
            bundle.putInt("type",requestCode);
            intent.putExtras(bundle);
            startActivityForResult(intent, requestCode);
        }

        /**
         * 根据类名携带参数启动Activity，返回结果处理
         * @param cls
         * @param bundle
         */
        public void startActivityForResult(Class<?> cls, Bundle bundle) {
            startActivityForResult(cls, bundle, 0);
        }

        /**
         * 根据类名携带参数启动Activity，返回结果处理
         * @param cls
         * @param bundle
         * @param requestCode
         */
        public void startActivityForResult(Class<?> cls, Bundle bundle, int requestCode) {
            // Like the one above, it adds "type" but no "parent". Example: the (cls, bundle)
            // overload sends type=0 and request code 0.
            Intent intent = new Intent(getActivity(), cls);
            bundle.putInt("type",requestCode);
            intent.putExtras(bundle);
            startActivityForResult(intent, requestCode);
        }

        /**
         * 根据类名携带参数启动Activity，返回结果处理
         * @param cls
         * @param bundle
         * @param requestCode
         * @param type
         */
        public void startActivityForResult(Class<?> cls, Bundle bundle, int requestCode, int type) {
            // The only fragment overload that takes a separate type and adds "parent".
            Intent intent = new Intent(getActivity(), cls);
            bundle.putInt("type", type);
            bundle.putString("parent",this.getClass().getName());
            intent.putExtras(bundle);
            startActivityForResult(intent, requestCode);
        }

        @SuppressLint("Override")
        public int getColor(int resId) {
            // Reads through the host activity, so the fragment must be attached when this is
            // called.
            return getActivity().getResources().getColor(resId);
        }

        public void setFragmentAction(FragmentAction fragmentAction) {
            // Replaces any earlier action; passing null turns hideFragment into a no-op.
            this.fragmentAction = fragmentAction;
        }

        public void hideFragment(boolean isBack) {
            // Passes isBack straight to the action; nothing happens without one.
            if(fragmentAction != null) {
                fragmentAction.hide(isBack);
            }
        }

        public void setSize(View view, float widthFlag, float heightFlag) {
            // The view's layout params must be MarginLayoutParams; this object is changed in place
            // and no setLayoutParams call follows.
            ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
            // Centers the view according to the parent layout type; other param types keep their
            // placement and get only the size and margin below.
            if (lp instanceof RelativeLayout.LayoutParams) {
                ((RelativeLayout.LayoutParams) lp).addRule(RelativeLayout.CENTER_IN_PARENT);
            } else if (lp instanceof LinearLayout.LayoutParams) {
                ((LinearLayout.LayoutParams) lp).gravity = Gravity.CENTER;
            } else if (lp instanceof FrameLayout.LayoutParams){
                ((FrameLayout.LayoutParams) lp).gravity = Gravity.CENTER;
            }
            // Top margin of 24 dp, converted by ScreenInfo; the other margins are set to 0.
            lp.setMargins(0, ScreenInfo.dpCpx(24), 0, 0);
            // Width is a fraction of the stored screen width. Example: WIDTH 1080 and widthFlag
            // 0.8 give 864 px.
            lp.width = (int) (ScreenInfo.WIDTH * widthFlag);
            // A heightFlag of -2 matches WRAP_CONTENT's value and means wrap content; any other
            // value is a fraction of ScreenInfo.HEIGHT.
            if(heightFlag == -2)
                lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            else lp.height = (int) (ScreenInfo.HEIGHT * heightFlag);

        }

        @Override
        public void onDetach() {
            super.onDetach();
            try {
                // Clears the platform Fragment's private child manager field after detach, so the
                // framework makes a new child manager if the fragment is attached again.
                Field field = Fragment.class.getDeclaredField("mChildFragmentManager");
                field.setAccessible(true);
                // The value is set on this instance only; other fragments keep their child
                // managers.
                field.set(this, null);
            } catch (Exception e) {
                // Any reflection failure, such as the field missing from the platform class, is
                // rethrown and crashes the detach.
                throw new RuntimeException(e);
            }
        }

    }

}
