/*
 * Shows a half-width side panel of follow-up actions for one customer passed in the launching
 * intent: report lookups, receipts, pre-receipts, fees, patrol photos, allowance orders, and
 * sign-in or sign-out. onCreate builds the views, reads the customer and precision from the
 * intent, then walks the role permission list, which either hides rows outright or clears canView
 * flags that onClick checks before opening a screen. Most entries put the customer id and name
 * into a Bundle, start another activity and finish this panel. Sign-in, sign-out and several
 * create entries chain asynchronous checks through SignInAndSignOutUtils callbacks; each flow
 * shows loading and disables the tapped view first, and the callbacks that end it dismiss loading
 * and re-enable it. Management-app logins gate the report entries with the single canViewReport
 * flag, while other logins use one flag per report.
 */
package ue.ykx.customer;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TableRow;
import android.widget.TextView;

import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import java.util.List;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;

import ue.core.bas.entity.Customer;
import ue.core.bas.entity.RoleAppPermission;
import ue.core.bas.vo.LoginAuthorization;
import ue.core.biz.asynctask.CheckTodaySignAsyncTask;
import ue.core.biz.asynctask.LoadHandOverAccountsListAsyncTask;
import ue.core.biz.asynctask.result.CheckTodaySignAsyncTaskResult;
import ue.core.biz.asynctask.result.LoadHandOverAccountsListAsyncTaskResult;
import ue.core.biz.entity.HandOverAccounts;
import ue.core.biz.entity.MapLocation;
import ue.core.common.asynctask.AsyncTaskCallback;
import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.common.util.DateUtils;
import ue.core.common.util.NetworkUtils;
import ue.core.common.util.NumberFormatUtils;
import ue.core.common.util.PrincipalUtils;
import ue.ykx.R;
import ue.ykx.base.BaseActivity;
import ue.ykx.customer.customer_view.PhotographSignInActivity;
import ue.ykx.order.AllowanceActivity;
import ue.ykx.other.fee.EditFeeActivity;
import ue.ykx.other.fee.FeeManageActivity;
import ue.ykx.other.photograph.EditPatrolPhotographActivity;
import ue.ykx.other.photograph.PatrolPhotographActivity;
import ue.ykx.other.prereceipt.EditPreReceiptActivity;
import ue.ykx.other.prereceipt.PreReceiptListActivity;
import ue.ykx.other.receipts.ReceiptsActivity;
import ue.ykx.report.CustomerAnalysisActivity;
import ue.ykx.report.DaySaleActivity;
import ue.ykx.report.GoodsSaleCollectActivity;
import ue.ykx.report.ReceiptCollectReportActivity;
import ue.ykx.report.ReceivableCollectReportActivity;
import ue.ykx.report.SaleCollectActivity;
import ue.ykx.util.AsyncTaskUtils;
import ue.ykx.util.Common;
import ue.ykx.util.DialogUtils;
import ue.ykx.util.ScreenInfo;
import ue.ykx.util.SignInAndSignOutUtils;
import ue.ykx.util.ToastUtils;

/**
 * Marks the class for the tracing agent, which works with the _nbs_trace field and the begin/end
 * hooks called from onCreate and the lifecycle overrides below.
 */
@NBSInstrumented
public class CustomerMoreActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Read in initData from the "customer" intent extra and used by almost every action;
     * package-visible so UpdateSignClickListener can pass it to the update calls.
     */
    Customer customer;
    private Context mContext;
    private TableRow signInAndOutRow;
    /**
     * Package-visible, as is signOutView, so UpdateSignClickListener can re-enable them after its
     * dialog or update call ends.
     */
    TextView signInView;
    TextView signOutView;
    /**
     * Both flags take the result of the need-to-sign check in initData and are reset to false when
     * that check cannot be made; the sign row's visibility follows the same value.
     */
    private boolean signInRequired = false;
    private boolean signOutRequired = false;
    /**
     * Stays -1 when the intent has no "precision" extra; passed unchanged to
     * SignInAndSignOutUtils.signIn and signOut.
     */
    private double precision = -1;
    private String customerId;
    /**
     * Each canView flag starts true and is only ever cleared, by the permission loop in onCreate;
     * onClick shows a "no permission" toast instead of opening the screen when the flag it checks
     * is false.
     */
    private boolean canViewFee = true;
    private boolean canViewPatrolPhotograph = true;
    private boolean canViewReport = true;
    private boolean canViewOverdueAccounts = true;
    private boolean canViewCustomerAnalysis = true;
    private boolean canViewSaleTotal = true;
    private boolean canViewReceiptTotal = true;
    private boolean canViewReceivableTotal = true;
    private boolean canViewGoodsSaleTotal = true;
    /**
     * Role permissions of the logged-in principal; each code in this list takes away one entry, so
     * an empty or null list leaves every entry available.
     */
    private List<RoleAppPermission> rolePermissions;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Tracing starts before any setup so the whole create phase is measured;
        // activityCreateEndIns at the end of the method closes it.
        NBSTraceEngine.startTracing(this.getClass().getName());

        // Runs before super.onCreate and setContentView.
        disableFeature();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_customer_more);
        // Must be loaded before the permission loop below, which is the only reader of this list.
        rolePermissions = PrincipalUtils.getRoleAppPermissionList();

        mContext = this;
        // initView must come before initData, because the need-to-sign callback started there
        // writes signInAndOutRow; initClick needs the views inflated by setContentView.
        initView();
        initWindow();
        initData();
        initClick();

        // Each listed permission code hides or disables the matching entry
        if (CollectionUtils.isNotEmpty(rolePermissions)) {
            // Example: a non-management login whose list holds fee and saleTotal ends with tr_fee
            // hidden and canViewSaleTotal false; a management login with the same list keeps
            // tr_fee visible, sets canViewFee false and leaves canViewSaleTotal true, though that
            // flag is not read on the management branches.
            for (RoleAppPermission roleAppPermission : rolePermissions) {
                // Skipping null entries and null codes keeps the equals calls below from throwing.
                if (roleAppPermission == null || roleAppPermission.getCode() == null) {
                    continue;
                }
                // Each match ends with continue, so one entry changes exactly one row or flag;
                // duplicate codes are harmless because hiding a row or clearing a flag twice gives
                // the same state.
                if (roleAppPermission.getCode().equals(RoleAppPermission.Code.receipt)) {
                    findViewById(R.id.tr_order_receipt).setVisibility(View.GONE);
                    continue;
                }
                if (roleAppPermission.getCode().equals(RoleAppPermission.Code.preReceipt)) {
                    findViewById(R.id.tr_pre_receipt).setVisibility(View.GONE);
                    continue;
                }
                if (roleAppPermission.getCode().equals(RoleAppPermission.Code.fee)) {
                    // Management logins keep the fee row visible but gate it through canViewFee so
                    // a tap shows a toast; other logins simply lose the row.
                    if (PrincipalUtils.isLoginAuthorizationIn(this, LoginAuthorization.mgmtApp)) {
                        canViewFee = false;
                    } else {
                        findViewById(R.id.tr_fee).setVisibility(View.GONE);
                    }
                    continue;
                }
                if (roleAppPermission.getCode().equals(RoleAppPermission.Code.inspectionImage)) {
                    if (PrincipalUtils.isLoginAuthorizationIn(this, LoginAuthorization.mgmtApp)) {
                        canViewPatrolPhotograph = false;
                    } else {
                        findViewById(R.id.tr_photo).setVisibility(View.GONE);
                    }
                    continue;
                }
                // The report code only matters for management logins; other logins are gated by
                // the per-report codes that follow.
                if (roleAppPermission.getCode().equals(RoleAppPermission.Code.report)) {
                    if (PrincipalUtils.isLoginAuthorizationIn(this, LoginAuthorization.mgmtApp)) {
                        canViewReport = false;
                    }
                    continue;
                }
                // The flags cleared from here on are only read on the non-management branches of
                // onClick.
                if (roleAppPermission.getCode().equals(RoleAppPermission.Code.overdueAccounts)) {
                    canViewOverdueAccounts = false;
                    continue;
                }
                if (roleAppPermission.getCode().equals(RoleAppPermission.Code.customerAnalysis)) {
                    canViewCustomerAnalysis = false;
                    continue;
                }
                if (roleAppPermission.getCode().equals(RoleAppPermission.Code.saleTotal)) {
                    canViewSaleTotal = false;
                    continue;
                }
                if (roleAppPermission.getCode().equals(RoleAppPermission.Code.receiptTotal)) {
                    canViewReceiptTotal = false;
                    continue;
                }
                if (roleAppPermission.getCode().equals(RoleAppPermission.Code.receivableTotal)) {
                    canViewReceivableTotal = false;
                    continue;
                }
                if (roleAppPermission.getCode().equals(RoleAppPermission.Code.goodsSaleTotal)) {
                    canViewGoodsSaleTotal = false;
                    continue;
                }
            }
        }

        // Runs after the loop, so for management logins tr_photo is hidden whatever the loop did,
        // and photos are reached through the boss entry, which still checks
        // canViewPatrolPhotograph.
        if (PrincipalUtils.isLoginAuthorizationIn(this, LoginAuthorization.mgmtApp)) {
            findViewById(R.id.tv_add_fee).setVisibility(View.GONE);
            findViewById(R.id.tv_select_patrol_photograph_boss).setVisibility(View.VISIBLE);
            findViewById(R.id.tr_photo).setVisibility(View.GONE);
        }

        NBSAppInstrumentation.activityCreateEndIns();
    }

    private void initView() {
        // The sign-in and sign-out views get their own listener class rather than this activity's
        // onClick, so initClick does not register them.
        signInAndOutRow = (TableRow) findViewById(R.id.tr_sign_in_and_out);
        signInView = (TextView) findViewById(R.id.tv_sign_in);
        signInView.setOnClickListener(new SignInAndSignOutOnClickListener());
        signOutView = (TextView) findViewById(R.id.tv_sign_out);
        signOutView.setOnClickListener(new SignInAndSignOutOnClickListener());
    }

    /**
     * Turns the activity window into a side panel: for example with ScreenInfo.WIDTH at 1080 the
     * width becomes (int)(0.5 * 1080) = 540, and with right gravity the x value of 20 offsets the
     * window 20 px from the right edge.
     */
    private void initWindow() {
        // The panel has no back arrow; it closes by finishing after an action or through the
        // system back key.
        findViewById(R.id.iv_back).setVisibility(View.GONE);
        Window window = getWindow();
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        layoutParams.width = (int) (0.5 * ScreenInfo.WIDTH);
        layoutParams.x = 20;
        window.setGravity(Gravity.RIGHT);
        window.setAttributes(layoutParams);
    }

    private void initData() {
        Intent parameter = getIntent();
        setTitle(R.string.common_more);
        // The launching intent must carry a Customer under "customer"; the next line dereferences
        // it at once.
        customer = (Customer) parameter.getSerializableExtra("customer");
        customerId = customer.getId();
        signInRequired = false;
        precision = parameter.getDoubleExtra("precision", -1);

        // The answer arrives through the callback, so the sign row may change visibility after the
        // panel is already showing; if the need cannot be determined the row is hidden.
        SignInAndSignOutUtils.checkNeedToSignInOrNot(this, new SignInAndSignOutUtils.NeedToSignInOrSignOutCallback() {
            @Override
            public void needToSignInAndSignOut(boolean result) {
                signInRequired = result;
                signOutRequired = result;
                if (result) {
                    signInAndOutRow.setVisibility(View.VISIBLE);
                } else {
                    signInAndOutRow.setVisibility(View.GONE);
                }
            }

            @Override
            public void canNotCheckNeedToSignOrNot() {
                signInAndOutRow.setVisibility(View.GONE);
                signInRequired = false;
                signOutRequired = false;
            }
        });
    }

    private void initClick() {
        // tv_add_fee is registered even though management logins hide it in onCreate; a hidden
        // view cannot be tapped.
        setViewClickListener(R.id.tv_select_order, this);
        setViewClickListener(R.id.tv_select_receivable, this);
        setViewClickListener(R.id.tv_select_receipt, this);
        setViewClickListener(R.id.tv_add_receipt, this);
        setViewClickListener(R.id.tv_select_pre_receipt, this);
        setViewClickListener(R.id.tv_add_pre_receipt, this);
        setViewClickListener(R.id.tv_select_fee, this);
        setViewClickListener(R.id.tv_add_fee, this);
        setViewClickListener(R.id.tv_select_patrol_photograph_boss, this);
        setViewClickListener(R.id.tv_select_patrol_photograph, this);
        setViewClickListener(R.id.tv_add_patrol_photograph, this);
        setViewClickListener(R.id.tv_overdue_account, this);
        setViewClickListener(R.id.tv_goods_sale_collect, this);
        setViewClickListener(R.id.tv_allowance_order, this);
        setViewClickListener(R.id.tv_analyse_customer, this);
    }

    @Override
    public void onClick(View v) {
    	// Every path through the switch falls through to onClickEventExit at the end, keeping the
    	// tracing enter and exit paired.
    	NBSActionInstrumentation.onClickEventEnter(v, this);
        // One Bundle serves every branch and always starts with "type" 125; tv_add_fee replaces
        // that value with 1, and the async branches below capture this same Bundle in their
        // callbacks.
        Bundle parameter = new Bundle();
        parameter.putInt("type", 125);
        switch (v.getId()) {
            case R.id.tv_select_order:
                // Both halves open the same screen with the same extras and differ only in the
                // flag that gates them: for example a management login whose list held report gets
                // the toast here even if saleTotal was absent.
                if (PrincipalUtils.isLoginAuthorizationIn(this, LoginAuthorization.mgmtApp)) {
                    if (canViewReport) {
                        parameter.putString("customer_id", customer.getId());
                        // This report takes the customer name under "name", while the receivable
                        // and receipt reports below use "customer_name".
                        parameter.putString("name", customer.getName());
                        startActivity(SaleCollectActivity.class, parameter);
                        finish();
                    } else {
                        ToastUtils.showLong("您没有查看“出货汇总”的权限。");
                    }
                } else {
                    if (canViewSaleTotal) {
                        parameter.putString("customer_id", customer.getId());
                        parameter.putString("name", customer.getName());
                        startActivity(SaleCollectActivity.class, parameter);
                        finish();
                    } else {
                        ToastUtils.showLong("您没有查看“出货汇总”的权限。");
                    }
                }
                break;
            case R.id.tv_select_receivable:
                if (PrincipalUtils.isLoginAuthorizationIn(this, LoginAuthorization.mgmtApp)) {
                    if (canViewReport) {
                        parameter.putString("customer_id", customer.getId());
                        parameter.putString("customer_name", customer.getName());
                        startActivity(ReceivableCollectReportActivity.class, parameter);
                        finish();
                    } else {
                        ToastUtils.showLong("您没有查看“出库应收”的权限。");
                    }
                } else {
                    if (canViewReceivableTotal) {
                        parameter.putString("customer_id", customer.getId());
                        parameter.putString("customer_name", customer.getName());
                        startActivity(ReceivableCollectReportActivity.class, parameter);
                        finish();
                    } else {
                        ToastUtils.showLong("您没有查看“出库应收”的权限。");
                    }
                }
                break;
            case R.id.tv_select_receipt:
                if (PrincipalUtils.isLoginAuthorizationIn(this, LoginAuthorization.mgmtApp)) {
                    if (canViewReport) {
                        parameter.putString("customer_id", customer.getId());
                        parameter.putString("customer_name", customer.getName());
                        startActivity(ReceiptCollectReportActivity.class, parameter);
                        finish();
                    } else {
                        ToastUtils.showLong("您没有查看“收款汇总”的权限。");
                    }
                } else {
                    if (canViewReceiptTotal) {
                        parameter.putString("customer_id", customer.getId());
                        parameter.putString("customer_name", customer.getName());
                        startActivity(ReceiptCollectReportActivity.class, parameter);
                        finish();
                    } else {
                        ToastUtils.showLong("您没有查看“收款汇总”的权限。");
                    }
                }
                break;
            // Not gated by a flag; the preReceipt permission code hides the whole pre-receipt row
            // in onCreate instead.
            case R.id.tv_select_pre_receipt:
                parameter.putInt("tag", 67);
                parameter.putString("customer_id", customer.getId());
                parameter.putString("customer_name", customer.getName());
                startActivity(PreReceiptListActivity.class, parameter);
                finish();
                break;
            case R.id.tv_select_fee:
                // canViewFee can only be false for management logins; other logins without fee
                // rights never see this row.
                if (canViewFee) {
                    parameter.putInt("tag", 67);
                    parameter.putString("customer_id", customer.getId());
                    parameter.putString("customer_name", customer.getName());
                    startActivity(FeeManageActivity.class, parameter);
                    finish();
                } else {
                    ToastUtils.showLong("您没有查看“费用”的权限。");
                }
                break;
            // Both photo entries share one handler, so the boss entry shown to management logins
            // opens the same list screen.
            case R.id.tv_select_patrol_photograph_boss:
            case R.id.tv_select_patrol_photograph:
                if (canViewPatrolPhotograph) {
                    parameter.putInt("tag", 67);
                    parameter.putString("customer_id", customer.getId());
                    parameter.putString("customer_name", customer.getName());
                    startActivity(PatrolPhotographActivity.class, parameter);
                    finish();
                } else {
                    ToastUtils.showLong("您没有查看“巡店拍照”的权限。");
                }
                break;
            case R.id.tv_overdue_account:
                if (PrincipalUtils.isLoginAuthorizationIn(this, LoginAuthorization.mgmtApp)) {
                    if (canViewReport) {
                        // Here "tag" is a String key value rather than the int used by other
                        // entries, and "total_profit" carries the customer's receivable money
                        // already formatted for display.
                        parameter.putString("tag", "overdue_receivable_key");
                        parameter.putString("total_profit", NumberFormatUtils.formatToSmartGroupThousandDecimal(customer.getReceivableMoney()));
                        parameter.putString("customer_id", customer.getId());
                        startActivity(DaySaleActivity.class, parameter);
                        finish();
                    } else {
                        ToastUtils.showLong("您没有查看“逾期应收”的权限。");
                    }
                } else {
                    if (canViewOverdueAccounts) {
                        parameter.putString("tag", "overdue_receivable_key");
                        parameter.putString("total_profit", NumberFormatUtils.formatToSmartGroupThousandDecimal(customer.getReceivableMoney()));
                        parameter.putString("customer_id", customer.getId());
                        startActivity(DaySaleActivity.class, parameter);
                        finish();
                    } else {
                        ToastUtils.showLong("您没有查看“逾期应收”的权限。");
                    }
                }
                break;
            case R.id.tv_goods_sale_collect:
                if (PrincipalUtils.isLoginAuthorizationIn(this, LoginAuthorization.mgmtApp)) {
                    if (canViewReport) {
                        parameter.putString("customer_id", customer.getId());
                        parameter.putString("customer_name", customer.getName());
                        // Started for a result with request code 125; onActivityResult only acts
                        // on request code 2.
                        startActivityForResult(GoodsSaleCollectActivity.class, parameter, 125);
                        finish();
                    } else {
                        ToastUtils.showLong("您没有查看“商品销售汇总”的权限。");
                    }
                } else {
                    if (canViewGoodsSaleTotal) {
                        parameter.putString("customer_id", customer.getId());
                        parameter.putString("customer_name", customer.getName());
                        startActivityForResult(GoodsSaleCollectActivity.class, parameter, 125);
                        finish();
                    } else {
                        ToastUtils.showLong("您没有查看“商品销售汇总”的权限。");
                    }
                }
                break;
            case R.id.tv_allowance_order:
                // The allowance order opens only after two checks: if sign-in is required the
                // customer must already be signed in, then with a network the hand-over check runs
                // first, and offline the order opens directly; when either check cannot be made
                // only a toast is shown.
                SignInAndSignOutUtils.checkNeedToSignInOrNot(this, new SignInAndSignOutUtils.NeedToSignInOrSignOutCallback() {

                    @Override
                    public void needToSignInAndSignOut(boolean result) {
                        if (result) {
                            // customerId is the same value as customer.getId(), copied in
                            // initData.
                            SignInAndSignOutUtils.checkSignIn(mContext, customerId, new SignInAndSignOutUtils.CheckSignInCallback() {

                                @Override
                                public void checkSignInCallback(boolean result, String detail) {
                                    if (result) {
                                        if (NetworkUtils.isAvailable(CustomerMoreActivity.this)) {
                                            checkHandOverThenOpenAllowance(customer);
                                        } else {
                                            openAllowance(customer);
                                        }
                                    } else {
                                        ToastUtils.showLong(R.string.please_sign_in_at_first);
                                    }
                                }

                                @Override
                                public void canNotCheckSignInOrNot() {
                                    ToastUtils.showLong(R.string.system_can_not_sure_you_had_sign_in_or_not);
                                }
                            });
                        } else {
                            if (NetworkUtils.isAvailable(CustomerMoreActivity.this)) {
                                checkHandOverThenOpenAllowance(customer);
                            } else {
                                openAllowance(customer);
                            }
                        }
                    }

                    @Override
                    public void canNotCheckNeedToSignOrNot() {
                        ToastUtils.showLong(R.string.system_can_not_sure_need_to_sign_in_or_not);
                    }

                });

                break;
            case R.id.tv_add_patrol_photograph:
                // Same sign-in gate as the allowance entry; once passed, the whole customer object
                // goes to the photo editor instead of an id and name.
                SignInAndSignOutUtils.checkNeedToSignInOrNot(this, new SignInAndSignOutUtils.NeedToSignInOrSignOutCallback() {

                    @Override
                    public void needToSignInAndSignOut(boolean result) {
                        if (result) {
                            SignInAndSignOutUtils.checkSignIn(mContext, customer.getId(), new SignInAndSignOutUtils.CheckSignInCallback() {

                                @Override
                                public void checkSignInCallback(boolean result, String detail) {
                                    if (result) {
                                        // The callback writes into the Bundle created at the top
                                        // of onClick, which still holds "type" 125.
                                        parameter.putSerializable("customer", customer);
                                        startActivityForResult(EditPatrolPhotographActivity.class, parameter, 1);
                                        finish();
                                    } else {
                                        ToastUtils.showLong(R.string.please_sign_in_at_first);
                                    }
                                }

                                @Override
                                public void canNotCheckSignInOrNot() {
                                    ToastUtils.showLong(R.string.system_can_not_sure_you_had_sign_in_or_not);
                                }
                            });
                        } else {
                            parameter.putSerializable("customer", customer);
                            startActivityForResult(EditPatrolPhotographActivity.class, parameter, 1);
                            finish();
                        }
                    }

                    @Override
                    public void canNotCheckNeedToSignOrNot() {
                        ToastUtils.showLong(R.string.system_can_not_sure_need_to_sign_in_or_not);
                    }

                });

                break;
            // Overwrites the default "type" of 125 with 1; adding a fee has no sign-in gate.
            case R.id.tv_add_fee:
                parameter.putInt("type", 1);
                parameter.putString("customer_id", customer.getId());
                parameter.putString("customer_name", customer.getName());
                startActivityForResult(EditFeeActivity.class, parameter, 1);
                finish();
                break;
            // Same sign-in gate as the allowance entry; the receipt screen gets "receipt_type" 22
            // plus the customer id, but no name.
            case R.id.tv_add_receipt:
                SignInAndSignOutUtils.checkNeedToSignInOrNot(this, new SignInAndSignOutUtils.NeedToSignInOrSignOutCallback() {

                    @Override
                    public void needToSignInAndSignOut(boolean result) {
                        if (result) {
                            SignInAndSignOutUtils.checkSignIn(mContext, customer.getId(), new SignInAndSignOutUtils.CheckSignInCallback() {

                                @Override
                                public void checkSignInCallback(boolean result, String detail) {
                                    if (result) {
                                        parameter.putInt("receipt_type", 22);
                                        parameter.putString("customer_id", customer.getId());
                                        startActivityForResult(ReceiptsActivity.class, parameter, 1);
                                        finish();
                                    } else {
                                        ToastUtils.showLong(R.string.please_sign_in_at_first);
                                    }
                                }

                                @Override
                                public void canNotCheckSignInOrNot() {
                                    ToastUtils.showLong(R.string.system_can_not_sure_you_had_sign_in_or_not);
                                }
                            });
                        } else {
                            parameter.putInt("receipt_type", 22);
                            parameter.putString("customer_id", customer.getId());
                            startActivityForResult(ReceiptsActivity.class, parameter, 1);
                            finish();
                        }
                    }

                    @Override
                    public void canNotCheckNeedToSignOrNot() {
                        ToastUtils.showLong(R.string.system_can_not_sure_need_to_sign_in_or_not);
                    }

                });

                break;
            // Adding a pre-receipt has no sign-in gate and no permission flag.
            case R.id.tv_add_pre_receipt:
                parameter.putString("customer_id", customer.getId());
                parameter.putString("customer_name", customer.getName());
                startActivityForResult(EditPreReceiptActivity.class, parameter, 1);
                finish();
                break;
            case R.id.tv_analyse_customer:
                if (PrincipalUtils.isLoginAuthorizationIn(this, LoginAuthorization.mgmtApp)) {
                    if (canViewReport) {
                        // The analysis screen reads upper-case keys, unlike the lower-case
                        // "customer_id" used by the other screens.
                        parameter.putString("CUSTOMER_ID", customer.getId());
                        parameter.putString("CUSTOMER_NAME", customer.getName());
                        startActivity(CustomerAnalysisActivity.class, parameter);
                        finish();
                    } else {
                        ToastUtils.showLong("您没有查看“客户分析”的权限。");
                    }
                } else {
                    if (canViewCustomerAnalysis) {
                        parameter.putString("CUSTOMER_ID", customer.getId());
                        parameter.putString("CUSTOMER_NAME", customer.getName());
                        startActivity(CustomerAnalysisActivity.class, parameter);
                        finish();
                    } else {
                        ToastUtils.showLong("您没有查看“客户分析”的权限。");
                    }
                }
                break;
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    /**
     * Handles only the sign-in and sign-out views and works on the outer activity's fields, so its
     * instances hold no state of their own.
     */
    @NBSInstrumented
    private class SignInAndSignOutOnClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
        	NBSActionInstrumentation.onClickEventEnter(v, this);
            switch (v.getId()) {
                case R.id.tv_sign_in:
                    // Loading plus disabling the view stops a second tap from starting a parallel
                    // flow; each branch that ends the flow dismisses loading and re-enables the
                    // view.
                    showLoading();
                    signInView.setEnabled(false);
                    // Signing in needs both coordinates on the customer record; if either is
                    // empty, the dialog in the else branch offers to edit the customer instead.
                    if (StringUtils.isNotEmpty(customer.getLongitude()) && StringUtils.isNotEmpty(customer.getDimension())) {

                        // Sign-out is checked first: a customer already signed out today cannot be
                        // signed in again, so that case stops with a toast.
                        SignInAndSignOutUtils.checkSignOut(mContext, customer.getId(), new SignInAndSignOutUtils.CheckSignOutCallback() {

                            @Override
                            public void checkSignOutCallback(boolean result, String detail) {
                                if (result) {
                                    ToastUtils.showLocation("您已经签退,不能签到了");
                                    dismissLoading();
                                    signInView.setEnabled(true);
                                } else {
                                    SignInAndSignOutUtils.checkSignIn(CustomerMoreActivity.this, customer.getId(), new SignInAndSignOutUtils.CheckSignInCallback() {

                                        @Override
                                        public void checkSignInCallback(boolean result, String details) {
                                            // Success and failure both close the panel after the
                                            // toast; out of range keeps it open and hands over to
                                            // promptSignIn for the photo sign-in route.
                                            SignInAndSignOutUtils.signIn(CustomerMoreActivity.this, customer, precision,
                                                    new SignInAndSignOutUtils.SignInOrSignOutSucceedOrNotCallback() {

                                                        @Override
                                                        public void succeed() {
                                                            ToastUtils.showLocation("签到成功");
                                                            dismissLoading();
                                                            signInView.setEnabled(true);
                                                            finish();
                                                        }

                                                        @Override
                                                        public void failed() {
                                                            ToastUtils.showLocation("签到失败");
                                                            dismissLoading();
                                                            signInView.setEnabled(true);
                                                            finish();
                                                        }

                                                        @Override
                                                        public void outOfTheRange() {
                                                            promptSignIn(customer.getId(), MapLocation.Type.signIn);
                                                            dismissLoading();
                                                            signInView.setEnabled(true);
                                                        }

                                                        @Override
                                                        public void notHaveLocationMessage() {
                                                        }
                                                    });
                                        }

                                        @Override
                                        public void canNotCheckSignInOrNot() {
                                            ToastUtils.showLocation("签到失败,请检查网络设置后重试");
                                            finish();
                                        }
                                    });
                                }
                            }

                            @Override
                            public void canNotCheckSignOutOrNot() {
                                ToastUtils.showLocation("签到失败,请检查网络设置后重试");
                                signInView.setEnabled(true);
                                dismissLoading();
                            }
                        });
                    } else {
                        // The dialog reports its own showing and dismissing as actions too: while
                        // it is up the sign-in view stays disabled, and closing it in any way
                        // re-enables the view.
                        DialogUtils.showUserDefinedDialog(CustomerMoreActivity.this, R.string.lack_location_information, R.string.add_location_information_now,
                                new DialogUtils.ExecuteInOnClickListener() {
                                    @Override
                                    public void onClick(int action) {
                                        switch (action) {
                                            case R.id.tv_no:
                                                dismissLoading();
                                                signInView.setEnabled(true);
                                                break;
                                            case R.id.tv_yes:
                                                Bundle parameter = new Bundle();
                                                parameter.putString("id", customer.getId());
                                                // Request code 2 is the one onActivityResult
                                                // handles: a RESULT_OK return from the editor closes
                                                // this panel with RESULT_OK.
                                                startActivityForResult(EditCustomerActivity.class, parameter, 2);
                                                dismissLoading();
                                                signInView.setEnabled(true);
                                                break;
                                            case Common.DIALOG_SHOWING:
                                                dismissLoading();
                                                signInView.setEnabled(false);
                                                break;
                                            case Common.DIALOG_DISMISSING:
                                                dismissLoading();
                                                signInView.setEnabled(true);
                                                break;
                                        }
                                    }
                                });
                    }
                    break;
                case R.id.tv_sign_out:
                    // Sign-out runs its checks in the opposite order to sign-in: first confirm a
                    // sign-in exists, then query sign-out, then call signOut.
                    showLoading();
                    signOutView.setEnabled(false);
                    SignInAndSignOutUtils.checkSignIn(mContext, customer.getId(), new SignInAndSignOutUtils.CheckSignInCallback() {
                        @Override
                        public void checkSignInCallback(boolean result, String details) {
                            if (result) {
                                SignInAndSignOutUtils.checkSignOut(mContext, customer.getId(), new SignInAndSignOutUtils.CheckSignOutCallback() {

                                    @Override
                                    public void checkSignOutCallback(boolean result, String detail) {
                                        // Unlike sign-in, sign-out does not check the customer
                                        // coordinates beforehand; a missing location comes back
                                        // through notHaveLocationMessage.
                                        SignInAndSignOutUtils.signOut(mContext, customer, precision, new SignInAndSignOutUtils.SignInOrSignOutSucceedOrNotCallback() {

                                            @Override
                                            public void succeed() {
                                                ToastUtils.showLocation("签退成功");
                                                dismissLoading();
                                                signOutView.setEnabled(true);
                                                finish();
                                            }

                                            @Override
                                            public void failed() {
                                                ToastUtils.showLocation("签退失败");
                                                dismissLoading();
                                                signOutView.setEnabled(true);
                                                finish();
                                            }

                                            @Override
                                            public void outOfTheRange() {
                                                // Out of range leaves the panel open and lets
                                                // promptSignOut offer the photo sign-out route.
                                                promptSignOut(customer.getId(), MapLocation.Type.signOut);
                                                dismissLoading();
                                                signOutView.setEnabled(true);
                                            }

                                            @Override
                                            public void notHaveLocationMessage() {
                                                // Same dialog as the sign-in path, except that
                                                // declining here also closes the panel.
                                                DialogUtils.showUserDefinedDialog(CustomerMoreActivity.this, R.string.lack_location_information, R.string.add_location_information_now,
                                                        new DialogUtils.ExecuteInOnClickListener() {
                                                            @Override
                                                            public void onClick(int action) {
                                                                switch (action) {
                                                                    case R.id.tv_no:
                                                                        dismissLoading();
                                                                        signOutView.setEnabled(true);
                                                                        finish();
                                                                        break;
                                                                    case R.id.tv_yes:
                                                                        dismissLoading();
                                                                        signOutView.setEnabled(true);
                                                                        Bundle parameter = new Bundle();
                                                                        parameter.putString("id", customer.getId());
                                                                        startActivityForResult(EditCustomerActivity.class, parameter, 2);
                                                                        break;
                                                                    case Common.DIALOG_SHOWING:
                                                                        dismissLoading();
                                                                        signOutView.setEnabled(false);
                                                                        break;
                                                                    case Common.DIALOG_DISMISSING:
                                                                        dismissLoading();
                                                                        signOutView.setEnabled(true);
                                                                        break;
                                                                }
                                                            }
                                                        });
                                            }
                                        });
                                    }

                                    @Override
                                    public void canNotCheckSignOutOrNot() {
                                        ToastUtils.showLocation("签退失败,请检查网络设置后重试");
                                        dismissLoading();
                                        signOutView.setEnabled(true);
                                    }
                                });
                            } else {
                                // Reached when the sign-in check answers false: the toast says
                                // sign-out is only possible after signing in.
                                ToastUtils.showLocation("只有签到后才能签退");
                                dismissLoading();
                                signOutView.setEnabled(true);
                            }
                        }

                        @Override
                        public void canNotCheckSignInOrNot() {
                            ToastUtils.showLocation("签退失败,请检查网络设置后重试");
                            dismissLoading();
                            signOutView.setEnabled(true);
                        }
                    });
                    break;
            }
            NBSActionInstrumentation.onClickEventExit();
        }


    }

    /**
     * Loads the hand-over account list for the logged-in user and opens the allowance order once
     * it returns; loading is shown before the task starts and dismissed after every outcome.
     */
    private void checkHandOverThenOpenAllowance(final Customer customer) {
        showLoading();
        // The id passed is the logged-in principal's, not the customer's.
        LoadHandOverAccountsListAsyncTask loadHandOverAccountsListAsyncTask = new LoadHandOverAccountsListAsyncTask(this, 0,
                PrincipalUtils.getId(this), null, null, null);
        loadHandOverAccountsListAsyncTask.setAsyncTaskCallback(new AsyncTaskCallback<LoadHandOverAccountsListAsyncTaskResult>() {
            @Override
            public void action(LoadHandOverAccountsListAsyncTaskResult result) {
                // A null result still opens the order, while a non-success status only shows the
                // task's message through AsyncTaskUtils and leaves the panel open.
                if (result == null) {
                    openAllowance(customer);
                } else if (result.getStatus() != AsyncTaskResult.SUCCESS) {
                    AsyncTaskUtils.handleMessage(CustomerMoreActivity.this, result, Common.LOAD);
                } else {
                    if (result != null) {
                        List<HandOverAccounts> handOverAccountsList = result.getHandOverAccounts();
                        // Both outcomes of the hand-over date check open the allowance order
                        if (CollectionUtils.isNotEmpty(handOverAccountsList) && handOverAccountsList.get(0).getLastHandOverDate() != null) {
                            if (DateUtils.now().before(handOverAccountsList.get(0).getLastHandOverDate())) {
                                openAllowance(customer);
                            } else {
                                openAllowance(customer);
                            }
                        } else {
                            openAllowance(customer);
                        }
                    }
                }
                dismissLoading();
            }
        });
        loadHandOverAccountsListAsyncTask.execute();
    }

    /**
     * Builds a fresh Bundle rather than reusing onClick's, so only "type" 125 and the customer
     * reach the allowance screen; it is started with request code 41 and the panel then finishes.
     */
    private void openAllowance(Customer customer) {
        Bundle parameter = new Bundle();
        parameter.putInt("type", 125);
        parameter.putSerializable("customer", customer);
        startActivityForResult(AllowanceActivity.class, parameter, 41);
        finish();
    }

    /**
     * Asks the server whether today's sign-in exists for the customer; a value of "0" offers a
     * photo sign-in dialog, any other value is treated as already signed in and re-enables the
     * sign-in view.
     */
    private void promptSignIn(String customerId, final MapLocation.Type locationType) {
        CheckTodaySignAsyncTask checkTodaySignAsyncTask = new CheckTodaySignAsyncTask(this, true, customerId, locationType);
        checkTodaySignAsyncTask.setAsyncTaskCallback(new AsyncTaskCallback<CheckTodaySignAsyncTaskResult>() {

            @Override
            public void action(CheckTodaySignAsyncTaskResult result) {
                if (result != null) {
                    // Only the SUCCESS status is handled; a null result or any other status leaves
                    // the view as the calling callback set it.
                    switch (result.getStatus()) {
                        case AsyncTaskResult.SUCCESS:
                            if (result.getCheckTodaySign().toString().equals("0")) {
                                // The listener passed here opens PhotographSignInActivity with
                                // SIGN_TYPE "in"; this panel is not finished, so it is still there
                                // when the photo screen closes.
                                DialogUtils.showDialog(getContext(), R.string.tips, getString(R.string.dialog_take_photos_and_sign_in), R.string.yes, R.string.deny,
                                        new DialogInterface.OnClickListener() {

                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                Bundle parameter = new Bundle();
                                                parameter.putString("SIGN_TYPE", "in");
                                                parameter.putString("CUSTOMER_ID", customer.getId());
                                                startActivity(PhotographSignInActivity.class, parameter);
                                            }
                                        });
                            } else {
                                ToastUtils.showLong("已经签到，不能重复签到！");
                                signInView.setEnabled(true);
                            }
                            break;
                    }
                }
            }
        });
        checkTodaySignAsyncTask.execute();
    }

    /**
     * Mirror of promptSignIn for sign-out: "0" offers the photo sign-out dialog with SIGN_TYPE
     * "out", any other value shows the duplicate sign-out toast and re-enables the sign-out view.
     */
    private void promptSignOut(String customerId, final MapLocation.Type locationType) {
        CheckTodaySignAsyncTask checkTodaySignAsyncTask = new CheckTodaySignAsyncTask(this, true, customerId, locationType);
        checkTodaySignAsyncTask.setAsyncTaskCallback(new AsyncTaskCallback<CheckTodaySignAsyncTaskResult>() {

            @Override
            public void action(CheckTodaySignAsyncTaskResult result) {
                if (result != null) {
                    switch (result.getStatus()) {
                        case AsyncTaskResult.SUCCESS:
                            if (result.getCheckTodaySign().toString().equals("0")) {
                                DialogUtils.showDialog(getContext(), R.string.tips, getString(R.string.dialog_take_photos_and_sign_out), R.string.yes, R.string.deny,
                                        new DialogInterface.OnClickListener() {

                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                Bundle parameter = new Bundle();
                                                parameter.putString("SIGN_TYPE", "out");
                                                parameter.putString("CUSTOMER_ID", customer.getId());
                                                startActivity(PhotographSignInActivity.class, parameter);
                                            }
                                        });
                            } else {
                                ToastUtils.showLong("已经签退，不能重复签退！");
                                signOutView.setEnabled(true);
                            }
                            break;
                    }
                }
            }
        });
        checkTodaySignAsyncTask.execute();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a RESULT_OK return from the customer editor (request code 2) is handled: the panel
        // passes RESULT_OK on to the activity that opened it and closes.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 2:
                    setResult(RESULT_OK);
                    finish();
                    break;
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only reports the key to the tracing agent; the key itself is handled by the superclass.
        NBSActionInstrumentation.onKeyDownAction(keyCode, this.getClass().getName());
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onRestart() {
        // These lifecycle overrides wrap the super call in the agent's begin and end hooks and add
        // no behavior of their own.
        NBSAppInstrumentation.activityRestartBeginIns(this.getClass().getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }
    @Override
    protected void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(this.getClass().getName());
        super.onResume();
        NBSAppInstrumentation.activityResumeEndIns();
    }

    @Override
    protected void onStart() {
        NBSApplicationStateMonitor.getInstance().activityStarted(this.getClass().getName());
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    }

    @Override
    protected void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(this.getClass().getName());
        super.onStop();
    }

    /**
     * Trace unit used by the tracing agent.
     */
    public NBSTraceUnit _nbs_trace;
}
