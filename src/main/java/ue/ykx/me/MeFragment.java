/*
 * Builds the personal-center screen. onCreateView inflates the layout, fills in the enterprise and
 * user names, sends every tappable row to onClick, and hides rows based on the cached role
 * permission list and the login authorization. Each time the screen comes back, onResume
 * re-applies supplier and report visibility from that cached list. The sync row, or a confirmed
 * clear, runs synchronizationData. On success it reloads role permissions through
 * loadRoleAppPermissions, and for one enterprise id it continues into syncData, which pulls goods
 * prices in chained version ranges. The loading dialog opened by onClick is dismissed by whichever
 * callback ends the chain.
 */
package ue.ykx.me;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSFragmentSession;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import java.util.List;

import org.apache.commons.lang3.BooleanUtils;
import org.apache.commons.lang3.StringUtils;

import ue.core.bas.asynctask.LoadRoleAppPermissionListAsyncTask;
import ue.core.bas.asynctask.result.LoadRoleAppPermissionListAsyncTaskResult;
import ue.core.bas.entity.EnterpriseUser;
import ue.core.bas.entity.RoleAppPermission;
import ue.core.bas.vo.LoginAuthorization;
import ue.core.common.asynctask.AsyncTaskCallback;
import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.common.db.SQLiteOpenHelper;
import ue.core.common.util.PrincipalUtils;
import ue.core.common.util.SharedPreferencesUtils;
import ue.core.sync.CoreSynchronizer;
import ue.core.sync.SyncAsyncTask;
import ue.core.sync.TableFieldConfiguration;
import ue.ykx.MakerActivity;
import ue.ykx.R;
import ue.ykx.base.BaseActivity;
import ue.ykx.home.data_base.FunctionDbDao;
import ue.ykx.me.editbusinessinfo.BusinessInfoActivity;
import ue.ykx.me.personalsetting.PersonalSettingActivity;
import ue.ykx.supplier.SupplierActivity;
import ue.ykx.util.AsyncTaskUtils;
import ue.ykx.util.DialogUtils;
import ue.ykx.util.FieldLengthLimit;
import ue.ykx.util.ToastUtils;

/**
 * Acts as its own click listener, so a single onClick serves every row registered in onCreateView.
 * The view, visibility, loading and activity-start helpers it calls are inherited, not defined
 * here.
 */
@NBSInstrumented
public class MeFragment extends BaseActivity.BaseFragment implements View.OnClickListener {

    public NBSTraceUnit _nbs_trace;
    private View rootView;
    private TextView enterpriseNameView;// 企业名称
    private TextView userNameView;// 用户名称
    /**
     * Read once in onCreateView. It decides whether the segmented price sync runs, and it is
     * passed to every syncData task.
     */
    private String enterpriseId;
    private Activity activity;
    /**
     * Each change is also written through SharedPreferencesUtils with the arguments "name" and
     * "is_receipt", so the value outlives this fragment.
     */
    private Boolean receiptEnabled = false; // 收货权限
    /**
     * Starts true and is cleared only in syncData, so one fragment instance re-runs the final
     * price segment at most once.
     */
    private boolean canRetrySync = true; // 可重试

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        NBSFragmentSession.fragmentOnCreateViewBegin(getClass().getName(), "ue.ykx.me.MeFragment", container);
        // attachToRoot is false because the view is returned to the framework, which attaches it
        // to the container.
        rootView = inflater.inflate(R.layout.fragment_me, container, false);
        activity = getActivity();
        enterpriseNameView = (TextView) rootView.findViewById(R.id.txt_enterprise_name);
        userNameView = (TextView) rootView.findViewById(R.id.txt_my_name);
        // The names are set again in onResume, so edits made on other screens show up when the
        // user returns.
        enterpriseNameView.setText(PrincipalUtils.getEnterpriseName(activity));
        userNameView.setText(PrincipalUtils.getName(activity));
        enterpriseId = PrincipalUtils.getEnterpriseId(activity);
        // Each id registered here needs a case in onClick. An id missing from that switch falls to
        // default and does nothing.
        setViewClickListener(R.id.layout_business_info, rootView, this);
        setViewClickListener(R.id.layout_my_info, rootView, this);
        setViewClickListener(R.id.layout_report_forms, rootView, this);
        setViewClickListener(R.id.layout_sync_data, rootView, this);
        setViewClickListener(R.id.layout_clear_data, rootView, this);
        setViewClickListener(R.id.layout_clear_photo, rootView, this);
        setViewClickListener(R.id.layout_help, rootView, this);
        setViewClickListener(R.id.layout_setting, rootView, this);
        setViewClickListener(R.id.tr_personal_setting, rootView, this);
        setViewClickListener(R.id.title_supplier, rootView, this);
        setViewClickListener(R.id.layout_mark, rootView, this);
        // 按禁用权限处理
        List<RoleAppPermission> roleAppPermissionList = PrincipalUtils.getRoleAppPermissionList();
        // The loop stops at the first receipt code. Codes later in the list are not applied here.
        // initEvent hides supplier again from the whole list.
        if (roleAppPermissionList != null && roleAppPermissionList.size() > 0) {
            // A report code hides the report row and a supplier code hides the supplier row. A
            // receipt code sets the stored flag to true. If no receipt code is present, the flag
            // keeps its false default and nothing is stored.
            for (RoleAppPermission permission : roleAppPermissionList) {
                if (RoleAppPermission.Code.report.equals(permission.getCode())) {
                    setViewVisibity(R.id.layout_report_forms, rootView, View.GONE);
                    continue;
                }
                if (RoleAppPermission.Code.supplier.equals(permission.getCode())) {
                    setViewVisibity(R.id.title_supplier, rootView, View.GONE);
                    continue;
                }
                if (RoleAppPermission.Code.receipt.equals(permission.getCode())) {
                    receiptEnabled = true;
                    SharedPreferencesUtils.putBoolean(getActivity(), "name", "is_receipt", receiptEnabled);
                    break;
                }
            }
        }
        // 登录的是物流时不显示报表
        if (PrincipalUtils.isLoginAuthorizationIn(getActivity(), LoginAuthorization.logisticsApp)) {
            rootView.findViewById(R.id.layout_report_forms).setVisibility(View.GONE);
        }
        //登录的是业务员时不显示供应商
        if(PrincipalUtils.isLoginAuthorizationIn(getActivity(), LoginAuthorization.salesmanApp)){
            rootView.findViewById(R.id.title_supplier).setVisibility(View.GONE);
        }

        //如果登录的是物流，且角色是物流司机，供应商栏位不显示
        if(PrincipalUtils.isLoginAuthorizationIn(getActivity(), LoginAuthorization.logisticsApp)){
            // A shipper is not a warehouse keeper, so the checks in onResume and
            // loadRoleAppPermissions that re-show the supplier row never apply to this role.
            if(PrincipalUtils.getLastRole(getActivity())!=null && PrincipalUtils.getLastRole(getActivity()).equals(EnterpriseUser.Role.shipper)){
                this.setViewVisibity(R.id.title_supplier, rootView, View.GONE);
            }
        }

        // initEvent runs after the checks above and only ever hides rows, so nothing hidden
        // earlier becomes visible again here.
        initEvent();
        View view = rootView;
        NBSFragmentSession.fragmentOnCreateViewEnd(getClass().getName(), "ue.ykx.me.MeFragment");
        return view;
    }

    /**
     * Scans the cached permission list and hides the personal-setting row for a businessSetting
     * code and the supplier row for a supplier code. A null or empty list changes nothing.
     */
    private void initEvent() {
        List<RoleAppPermission> roleAppPermissions = PrincipalUtils.getRoleAppPermissionList();
        if (roleAppPermissions != null && roleAppPermissions.size() > 0) {
            for (RoleAppPermission roleAppPermission : roleAppPermissions) {
                switch (roleAppPermission.getCode()) {
                    case businessSetting:// 没有业务设置权限
                        this.setViewVisibity(R.id.tr_personal_setting, rootView, View.GONE);
                        break;
                    // With no break this case falls into default, which only breaks, so the effect
                    // is the same as a break.
                    case supplier:
                        this.setViewVisibity(R.id.title_supplier, rootView, View.GONE);
                    default:
                        break;
                }
            }
        }
    }

    @Override
    public void onClick(View view) {
        NBSActionInstrumentation.onClickEventEnter(view, this);
        switch (view.getId()) {
            case R.id.layout_business_info:
                startActivity(BusinessInfoActivity.class);
                break;
            case R.id.layout_my_info:// 个人信息
                startActivity(MyInfoActivity.class);
                break;
            case R.id.layout_report_forms:// 报表
                startActivity(ReportFormsActivity.class);
                break;
            case R.id.layout_sync_data:// 同步数据
                // The slow-sync message is set straight after the dialog opens. Only the
                // synchronizationData callbacks, or the syncData chain, dismiss it.
                showLoading(R.string.common_sync_data);
                updateLoadingMessage(R.string.common_sync_data_slow);
                synchronizationData(true);
                break;
            case R.id.layout_clear_data: {// 清除数据
                // On confirm, the local database and the function table are wiped before a full
                // re-sync with isSync false. If that re-sync returns ERROR, synchronizationData
                // clears the databases and exits the process.
                DialogUtils.commonDialog(getActivity(), R.string.tips, R.string.dialog_title_clare_data, R.string.yes,
                        R.string.deny, new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                showLoading(R.string.common_clare_data);
                                SQLiteOpenHelper.cleanDb();
                                FunctionDbDao.deleteAllData();
                                synchronizationData(false);
                            }
                        });
                break;
            }
            case R.id.layout_clear_photo:// 清除照片
                // The photo delete runs with no loading dialog and no result toast.
                DialogUtils.commonDialog(getActivity(), R.string.tips, R.string.dialog_title_clare_photo, R.string.yes, R.string.deny, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        DialogUtils.deleteDir(true);
                    }
                });
                break;
            case R.id.layout_help:// 帮助
                startActivity(HelpActivity.class);
                break;
            case R.id.layout_setting:// 设置
                startActivity(SettingActivity.class);
                break;
            case R.id.tr_personal_setting:// 个人设置
                startActivity(PersonalSettingActivity.class);
                break;
            case R.id.title_supplier: // 供应商
                startActivity(SupplierActivity.class);
                break;
            case R.id.layout_mark:
                startActivity(MakerActivity.class);
                break;
            default:
                break;
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    /**
     * 同步数据
     *
     * @param isSync true 为同步数据，false 为清除数据后同步
     */
    public void synchronizationData(final boolean isSync) {
        // One task syncs the frequent tables plus the image fields of the two image tables. The
        // callback below receives its status.
        SyncAsyncTask syncAsyncTask = new SyncAsyncTask(getActivity(), TableFieldConfiguration.getImageFileFields(
                "bas_image", "bas_inspection_image_dtl"), TableFieldConfiguration.FREQUENT_TABLES);
        syncAsyncTask.setAsyncTaskCallback(new AsyncTaskCallback() {

            @Override
            public void action(AsyncTaskResult result) {
                switch (result.getStatus()) {
                    case AsyncTaskResult.SUCCESS:// 后台 status
                        // Only the one enterprise whose id equals this fixed value takes the
                        // segmented goods-price path. Every other enterprise finishes here with a
                        // toast.
                        final boolean segmented = StringUtils.isNotEmpty(enterpriseId) && enterpriseId.equals("2c9255e964de23860164fef34410040a");
                        if (segmented) {//特定企业单独处理
                            Long maxVersion = CoreSynchronizer.getSynchronizer(getActivity(), "bas_goods_price")
                                    .findMaxVersion();
                            setLoadingMessage(R.string.common_sync_data);
                            // Example: if the local max version of bas_goods_price is 30000, one
                            // segment runs with no lower bound up to 30000. If it is null or at
                            // most 25000, the chain starts at 0 to 5000.
                            if (maxVersion != null && maxVersion > new Long(25000)) {
                                syncData(null, maxVersion);
                            } else {
                                syncData(new Long(0), new Long(5000));
                            }
                        } else {
                            dismissLoading();
                            if (isSync) {
                                ToastUtils.showShort(R.string.sync_success);
                            } else {
                                ToastUtils.showShort(R.string.clear_success);
                            }
                        }
                        // These three steps run on every success, segmented or not.
                        // loadRoleAppPermissions therefore runs alongside the first price segment,
                        // not after the chain.
                        FieldLengthLimit.loadUnitPriceScale(MeFragment.this.getActivity());
                        BaseActivity.initPrintMode(MeFragment.this.getActivity());
                        loadRoleAppPermissions(isSync);
                        if (segmented) {
                            return;
                        }
                        break;
                    case AsyncTaskResult.ERROR:
                        ToastUtils.showShort(AsyncTaskUtils.getMessageString(MeFragment.this.getActivity(), result,
                                R.string.toast_sync_fail));
                        // 清除数据后同步失败时，清空数据库并退出应用
                        if (BooleanUtils.isFalse(isSync)) {
                            SQLiteOpenHelper.cleanDatabases(MeFragment.this.getActivity());
                            System.exit(0);
                        }
                        break;
                    // This status only shows the message. No logout or navigation happens here.
                    case AsyncTaskResult.ERROR_UNAUTHENTICATED_API:
                        ToastUtils.showShort(AsyncTaskUtils.getMessageString(getActivity(), result,
                                R.string.dialog_login_by_lose_efficacy));
                        break;
                    case AsyncTaskResult.ERROR_NETWORK:
                        ToastUtils.showShort(R.string.toast_network_error);
                        break;
                    default:
                        break;
                }
                // The loading dialog is dismissed after every status, known or not, except a
                // successful segmented sync, which dismisses it when its segments end.
                dismissLoading();
            }
        });
        syncAsyncTask.execute();
    }

    /**
     * 分段同步商品价格
     *
     */
    public void syncData(Long minVersion, final Long maxVersion) {
        // Each successful segment starts the next task from its own callback. For example, a
        // segment ending at 5000 is followed by 5000 to 15000, then 15000 to 20000. Any other
        // upper bound, including a null one, ends the chain with a success toast.
        updateLoadingMessage(R.string.common_sync_data_slow);
        SyncAsyncTask syncAsyncTask = new SyncAsyncTask(getActivity(), enterpriseId, minVersion, maxVersion,
                "bas_goods_price");
        syncAsyncTask.setAsyncTaskCallback(new AsyncTaskCallback() {

            @Override
            public void action(AsyncTaskResult result) {
                switch (result.getStatus()) {
                    case AsyncTaskResult.SUCCESS:
                        if ((maxVersion != null) && (maxVersion.longValue() == new Long(5000).longValue())) {
                            syncData(maxVersion, new Long(15000));
                        } else if ((maxVersion != null) && (maxVersion.longValue() == new Long(15000).longValue())) {
                            syncData(maxVersion, new Long(20000));
                        } else if ((maxVersion != null) && (maxVersion.longValue() == new Long(20000).longValue())) {
                            // After the 20000 segment, the local max version decides whether the
                            // chain is done. A value above 20000 counts as complete.
                            Long maxCurrentVersion = CoreSynchronizer.getSynchronizer(getActivity(), "bas_goods_price")
                                    .findMaxVersion();
                            if ((maxCurrentVersion != null) && (maxCurrentVersion > new Long(20000))) {
                                dismissLoading();
                                ToastUtils.showShort(AsyncTaskUtils.getMessageString(getActivity(), result,
                                        R.string.sync_success));
                            } else {
                                // Otherwise the final segment is retried once with no lower bound.
                                // The retry again ends at 20000, so it comes back to this branch,
                                // finds the flag false, and finishes with the success toast.
                                if (BooleanUtils.isTrue(canRetrySync)) {
                                    MeFragment.this.syncData(null, maxVersion);
                                    // The task runs asynchronously, so the flag is already false
                                    // by the time the retried segment's callback reads it.
                                    canRetrySync = false;
                                    return;
                                }
                                dismissLoading();
                                ToastUtils.showShort(AsyncTaskUtils.getMessageString(getActivity(), result,
                                        R.string.sync_success));
                            }
                        } else {
                            dismissLoading();
                            ToastUtils.showShort(AsyncTaskUtils.getMessageString(getActivity(), result,
                                    R.string.sync_success));
                        }
                        break;
                    case AsyncTaskResult.ERROR:
                        // Every non-success status dismisses the dialog and stops the chain. No
                        // further segment starts.
                        dismissLoading();
                        ToastUtils.showShort(AsyncTaskUtils.getMessageString(getActivity(), result,
                                R.string.toast_sync_fail));
                        break;
                    case AsyncTaskResult.ERROR_NETWORK:
                        dismissLoading();
                        ToastUtils.showShort(AsyncTaskUtils.getMessageString(getActivity(), result,
                                R.string.toast_network_error));
                        break;
                    default:
                        dismissLoading();
                        break;
                }
            }
        });
        syncAsyncTask.execute();
    }

    /**
     * 加载角色禁用权限
     *
     * @param isSync true 为同步数据，false 为清除数据后同步
     */
    private void loadRoleAppPermissions(final boolean isSync) {
        // The role comes from the activity field set in onCreateView, so this must run after the
        // view is created.
        LoadRoleAppPermissionListAsyncTask loadRoleAppPermissionListAsyncTask = new LoadRoleAppPermissionListAsyncTask(getActivity(), PrincipalUtils.getLastRole(activity));
        loadRoleAppPermissionListAsyncTask.setAsyncTaskCallback(new AsyncTaskCallback<LoadRoleAppPermissionListAsyncTaskResult>() {
            @Override
            public void action(LoadRoleAppPermissionListAsyncTaskResult result) {
                // A null result is ignored entirely. Failures show a toast but leave the cached
                // list, the rows and the receipt flag untouched.
                if (result != null) {
                    switch (result.getStatus()) {// 后台 status
                        case AsyncTaskResult.ERROR_NETWORK:
                            ToastUtils.showLocation("获取禁用列表失败");
                            break;
                        case AsyncTaskResult.SUCCESS:
                            List<RoleAppPermission> mList = result.getRoleAppPermissions();
                            // The personal-setting row is shown first, so a role that lost the
                            // businessSetting code gets it back. The loop below hides it again if
                            // the code is still listed.
                            setViewVisibity(R.id.tr_personal_setting, rootView, View.VISIBLE);
                            // 如果登录的是物流，且角色是仓管，供应商栏位显示出来
                            if (PrincipalUtils.isLoginAuthorizationIn(getActivity(), LoginAuthorization.logisticsApp)) {
                                if(PrincipalUtils.getLastRole(getActivity())!=null && PrincipalUtils.getLastRole(getActivity()).equals(EnterpriseUser.Role.whKeeper)){
                                    MeFragment.this.setViewVisibity(R.id.title_supplier, rootView, View.VISIBLE);
                                }
                            }
                            // A null list leaves the cache and flag as they were. A non-null list,
                            // even an empty one, resets the receipt flag to false and replaces the
                            // cached list.
                            if (mList != null) {
                                receiptEnabled = false;
                                SharedPreferencesUtils.putBoolean(getActivity(), "name", "is_receipt", receiptEnabled);
                                // The new list is cached so onResume and initEvent read it next
                                // time. Example: if the supplier code was removed, a logistics
                                // warehouse keeper sees the supplier row on the next resume.
                                PrincipalUtils.setRoleAppPermissionList(mList);
                                if (mList.size() > 0) {
                                    for (RoleAppPermission mRole : mList) {
                                        switch (mRole.getCode()) {
                                            case supplier: // 供应商权限
                                                setViewVisibity(R.id.title_supplier, rootView, View.GONE);
                                                break;
                                            case businessSetting:// 没有业务设置权限
                                                setViewVisibity(R.id.tr_personal_setting, rootView, View.GONE);
                                                break;
                                            case receipt: //收货权限
                                                receiptEnabled = true;
                                                SharedPreferencesUtils.putBoolean(getActivity(), "name", "is_receipt", receiptEnabled);
                                                break;
                                            default:
                                                break;
                                        }
                                    }
                                }
                            }
                            break;
                        default:
                            // Every status other than success and network error shows the same
                            // failure toast.
                            ToastUtils.showLocation("获取禁用列表失败");
                            break;
                    }

                }
            }
        });
        loadRoleAppPermissionListAsyncTask.execute();
    }


    @Override
    public void onResume() {
        // The resume session is opened here and must be closed on both return paths below.
        NBSFragmentSession.fragmentSessionResumeBegin(getClass().getName(), "ue.ykx.me.MeFragment");
        super.onResume();

        enterpriseNameView.setText(PrincipalUtils.getEnterpriseName(getActivity()));
        userNameView.setText(PrincipalUtils.getName(getActivity()));

        //登录的是物流且角色是仓管时，按权限显示供应商
        if (PrincipalUtils.isLoginAuthorizationIn(getActivity(), LoginAuthorization.logisticsApp)) {
            // For a logistics warehouse keeper, the supplier row is hidden only if the cached list
            // holds a supplier code. A null or empty list shows it.
            if (PrincipalUtils.getLastRole(getActivity()) != null && PrincipalUtils.getLastRole(getActivity()).equals(EnterpriseUser.Role.whKeeper)) {
                List<RoleAppPermission> list = PrincipalUtils.getRoleAppPermissionList();
                if (list != null && list.size() > 0) {
                    boolean isHide = false;
                    for (RoleAppPermission permission : list) {
                        if (permission.getCode().equals(RoleAppPermission.Code.supplier)) {
                            isHide = true;
                        }
                    }
                    if (isHide) {
                        this.setViewVisibity(R.id.title_supplier, rootView, View.GONE);
                    } else {
                        this.setViewVisibity(R.id.title_supplier, rootView, View.VISIBLE);
                    }
                } else {
                    this.setViewVisibity(R.id.title_supplier, rootView, View.VISIBLE);
                }
            }
        }

        // 登录的是物流时不处理报表
        if (PrincipalUtils.isLoginAuthorizationIn(getActivity(), LoginAuthorization.logisticsApp)) {
            NBSFragmentSession.fragmentSessionResumeEnd(getClass().getName(), "ue.ykx.me.MeFragment");
            return;
        }
        List<RoleAppPermission> list = PrincipalUtils.getRoleAppPermissionList();
        // The row is made visible for each non-report code until a report code is found, then
        // hidden and the loop stops. The net result is hidden if any report code exists and
        // visible otherwise. For example, the list [supplier, report] ends hidden.
        if (list != null && list.size() > 0) {
            for (RoleAppPermission permission : list) {
                if (!permission.getCode().equals(RoleAppPermission.Code.report)) {
                    this.setViewVisibity(R.id.layout_report_forms, rootView, View.VISIBLE);
                } else {
                    this.setViewVisibity(R.id.layout_report_forms, rootView, View.GONE);
                    break;
                }
            }
        } else {
            this.setViewVisibity(R.id.layout_report_forms, rootView, View.VISIBLE);
        }
        NBSFragmentSession.fragmentSessionResumeEnd(getClass().getName(), "ue.ykx.me.MeFragment");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Tracing starts before super.onCreate and the create phase is closed after it, so the
        // measurement covers the superclass work.
        NBSTraceEngine.startTracingInFragment(getClass().getName());
        super.onCreate(savedInstanceState);
        NBSFragmentSession.fragmentOnCreateEnd(getClass().getName());
    }

    @Override
    public void onPause() {
        // The pause is recorded before super.onPause, together with whether the fragment is still
        // visible.
        NBSFragmentSession.getInstance().fragmentSessionPause(getClass().getName(), isVisible());
        super.onPause();
    }

    @Override
    public void onStart() {
        // The start phase is opened before and closed after super.onStart, bracketing the
        // superclass call.
        NBSFragmentSession.getInstance().fragmentSessionStarted(getClass().getName(), "ue.ykx.me.MeFragment");
        super.onStart();
        NBSFragmentSession.fragmentStartEnd(getClass().getName(), "ue.ykx.me.MeFragment");
    }
}
