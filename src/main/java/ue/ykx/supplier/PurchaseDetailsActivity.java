/*
 * Shows one inbound purchase document: a header of supplier, money, dates and status above a
 * pull-to-refresh list of its goods lines. onCreate decides from the role permissions whether
 * prices and cost rows are shown, builds the views, then starts loadingData. loadingData fetches
 * the purchase by the intent's "id" extra and hands it to initData for the header and to the
 * adapter for the lines. A warehouse-in button, shown only under several role and status checks,
 * confirms the purchase through a dialog and then reloads the page.
 */
package ue.ykx.supplier;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshSwipeMenuListView;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import java.util.List;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.BooleanUtils;
import org.apache.commons.lang3.StringUtils;

import ue.core.bas.entity.EnterpriseUser;
import ue.core.bas.entity.RoleAppPermission;
import ue.core.bas.vo.GoodsVo;
import ue.core.bas.vo.LoginAuthorization;
import ue.core.biz.asynctask.ConfirmPurchaseAsyncTask;
import ue.core.biz.asynctask.LoadPurchaseDetailAsyncTask;
import ue.core.biz.asynctask.result.LoadPurchaseDetailAsyncTaskResult;
import ue.core.biz.entity.Purchase;
import ue.core.biz.vo.PurchaseDtlVo;
import ue.core.biz.vo.PurchaseVo;
import ue.core.common.asynctask.AsyncTaskCallback;
import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.common.util.DateFormatUtils;
import ue.core.common.util.NumberFormatUtils;
import ue.core.common.util.PrincipalUtils;
import ue.ykx.R;
import ue.ykx.adapter.CommonAdapter;
import ue.ykx.adapter.ViewHolder;
import ue.ykx.base.BaseActivity;
import ue.ykx.util.AsyncTaskUtils;
import ue.ykx.util.Common;
import ue.ykx.util.DialogUtils;
import ue.ykx.util.LoadErrorViewManager;
import ue.ykx.util.ToastUtils;
import ue.ykx.util.Utils;

/**
 * 入库详情类(进货单和入库单)
 */
@NBSInstrumented
public class PurchaseDetailsActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Trace handle for the instrumentation agent; no method in this class reads or writes it.
     */
    public NBSTraceUnit _nbs_trace;
    private PullToRefreshSwipeMenuListView listView;
    private CommonAdapter<PurchaseDtlVo> adapter;
    private TextView supplierNameText;
    private TextView noText;
    private TextView statusText;
    private TextView totalText;
    private TextView turnoverAmountText;
    private TextView paymentText;
    private TextView debtText;
    private TextView warehouseText;
    private TextView ordersDateText;
    private TextView purchaseDateText;
    private TextView operatorText;
    private TextView remarksText;
    private TextView ruKuText;
    /**
     * Built in initView around listView, so it can only exist after initListView has run; it swaps
     * the list for an error view with a retry action.
     */
    private LoadErrorViewManager loadErrorViewManager;

    /**
     * Replaced on each successful load; initData reads it without a null check, so it must be set
     * before initData runs.
     */
    private PurchaseVo purchase;
    private List<PurchaseDtlVo> purchaseDtls;

    /**
     * Starts true and is switched off only by onCreate's permission scan; both the list rows and
     * the payment and cost header rows read it.
     */
    private boolean showPrice = true;

    @SuppressWarnings("unchecked")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Opens the agent's trace for this activity; activityCreateEndIns at the end of onCreate
        // closes it.
        NBSTraceEngine.startTracing(getClass().getName());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_purchase_details);
        // 查看权限中是否有"查看商品的进/销价，毛利润"权限
        List<RoleAppPermission> roleAppPermissionList = PrincipalUtils.getRoleAppPermissionList();
        // A single permission whose code equals costPrice is enough to hide prices, whatever its
        // position in the list. A null or empty list leaves showPrice true.
        if (CollectionUtils.isNotEmpty(roleAppPermissionList) && roleAppPermissionList.size() > 0) {
            for (RoleAppPermission roleAppPermission : roleAppPermissionList) {
                if (roleAppPermission.getCode().equals(RoleAppPermission.Code.costPrice)) {
                    showPrice = false;
                }
            }
        } else {
            showPrice = true;
        }
        // The views must exist before loading, because the load callback writes into the header
        // text views and the adapter.
        initView();
        loadingData();
        NBSAppInstrumentation.activityCreateEndIns();
    }

    private void initView() {
        setTitle(R.string.purchase_warehousing_details);
        showBackKey();
        // The adapter is created first because initListView attaches it; bindViews then looks up
        // the text views.
        initAdapter();
        initListView();
        bindViews();

        loadErrorViewManager = new LoadErrorViewManager(this, listView);
    }

    private void initAdapter() {
        // Each row shows one PurchaseDtlVo: image, name, category and brand prefixes, spec, price,
        // quantity and unit.
        adapter = new CommonAdapter<PurchaseDtlVo>(this, R.layout.item_purchase_details) {

            @Override
            public void convert(int position, ViewHolder holder, PurchaseDtlVo purchaseDtlVo) {
                holder.setImageResource(R.id.iv_icon, R.mipmap.icon_goods_default);
                holder.setImageUrl(R.id.iv_icon, purchaseDtlVo.getHeaderImageUrl(), purchaseDtlVo.getId());
                holder.setText(R.id.txt_name, purchaseDtlVo.getGoodsName());
                // The "/" separator is added only to a non-empty name: category "Drinks" with an
                // empty brand shows "Drinks/" then an empty brand.
                holder.setText(R.id.txt_type2, StringUtils.isEmpty(purchaseDtlVo.getCategoryName()) ? "" : purchaseDtlVo.getCategoryName() + "/");
                holder.setText(R.id.txt_brand, StringUtils.isEmpty(purchaseDtlVo.getBrandName()) ? "" : purchaseDtlVo.getBrandName() + "/");
                holder.setText(R.id.txt_spec, purchaseDtlVo.getSpec());
                // Both the price label and its value are hidden together, so a row never shows a
                // label without a value.
                if (BooleanUtils.isTrue(showPrice)) {
                    holder.setVisibility(R.id.tv_price, View.VISIBLE);
                    holder.setVisibility(R.id.txt_price, View.VISIBLE);
                } else {
                    holder.setVisibility(R.id.tv_price, View.GONE);
                    holder.setVisibility(R.id.txt_price, View.GONE);
                }
                // The price text is still filled when hidden; only its visibility depends on
                // showPrice.
                holder.setPrice(R.id.txt_price, purchaseDtlVo.getPrice());
                holder.setText(R.id.txt_qty, purchaseDtlVo.getPurchaseQty());
                holder.setText(R.id.txt_unit, purchaseDtlVo.getPurchaseUnit());
            }

        };
    }

    private void initListView() {
        listView = (PullToRefreshSwipeMenuListView) findViewById(R.id.lv_order_details);
        // The header inflated here sits in list position 0, which is why itemClickListener shifts
        // positions by one.
        View headerView = View.inflate(this, R.layout.header_purchase_details, null);
        listView.addHeaderView(headerView);
        // Only pulling down from the top is enabled, and a pull just repeats the full load of the
        // same purchase.
        listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        listView.setOnItemClickListener(itemClickListener);
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<SwipeMenuListView>() {


            @Override
            public void onRefresh(PullToRefreshBase<SwipeMenuListView> refreshView) {
                loadingData();
            }
        });
        listView.setAdapter(adapter);
    }

    private void bindViews() {
        supplierNameText = (TextView) findViewById(R.id.txt_supplier_name);
        noText = (TextView) findViewById(R.id.txt_no);
        totalText = (TextView) findViewById(R.id.txt_total2);
        turnoverAmountText = (TextView) findViewById(R.id.txt_turnover_amount);
        paymentText = (TextView) findViewById(R.id.txt_payment);
        debtText = (TextView) findViewById(R.id.txt_debt);
        ordersDateText = (TextView) findViewById(R.id.txt_orders_date);
        statusText = (TextView) findViewById(R.id.txt_status);
        purchaseDateText = (TextView) findViewById(R.id.txt_purchase_date);
        operatorText = (TextView) findViewById(R.id.txt_operator);
        warehouseText = (TextView) findViewById(R.id.txt_purchase_warehouse);
        remarksText = (TextView) findViewById(R.id.txt_remarks);
        ruKuText = (TextView) findViewById(R.id.tv_ru_ku);
        ruKuText.setOnClickListener(this);
    }

    @SuppressWarnings("unchecked")
    private void loadingData() {
        showLoading();
        // Reads the id again on every call, so refreshes, retries and the reload after
        // warehouse-in all fetch the same document.
        String id = getIntent().getStringExtra("id");
        LoadPurchaseDetailAsyncTask task = new LoadPurchaseDetailAsyncTask(
                PurchaseDetailsActivity.this, id);
        task.setAsyncTaskCallback(new AsyncTaskCallback<LoadPurchaseDetailAsyncTaskResult>() {
            @Override
            public void action(LoadPurchaseDetailAsyncTaskResult result) {
                // A null result or a successful result with no purchase both end in the generic
                // loading-failure error. Any other failed status goes to
                // AsyncTaskUtils.handleMessage, which may call back into showLoadError.
                if (result != null) {
                    if (result.getStatus() != AsyncTaskResult.SUCCESS) {
                        AsyncTaskUtils.handleMessage(PurchaseDetailsActivity.this, result,
                                Common.LOAD, new AsyncTaskUtils.ErrorCallback() {

                                    @Override
                                    public void loadError(String message) {
                                        showLoadError(message);
                                    }
                                });
                    } else {
                        purchase = result.getPurchase();
                        if (purchase != null) {
                            initData();
                            purchaseDtls = result.getPurchaseDtls();
                            // The header is filled before the lines are pushed to the adapter, and
                            // the error view is hidden only after both succeed.
                            adapter.notifyDataSetChanged(purchaseDtls);
                            loadErrorViewManager.hide();
                        } else {
                            this.showLoadError(AsyncTaskUtils.getMessageString(
                                    PurchaseDetailsActivity.this, null, R.string.loading_fail));
                        }
                    }
                } else {
                    this.showLoadError(AsyncTaskUtils.getMessageString(PurchaseDetailsActivity.this,
                            null, R.string.loading_fail));
                }
                // Runs on every branch, so the pull-to-refresh spinner and the loading dialog
                // close whether the load worked or not.
                listView.onRefreshComplete();// 关闭刷新
                dismissLoading();
            }

            // The retry button shown in the error view starts a full reload through loadingData.
            private void showLoadError(String message) {
                loadErrorViewManager.show(message, new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        NBSActionInstrumentation.onClickEventEnter(view, this);
                        // loadingData calls showLoading itself as well, so the loading dialog is
                        // requested twice on a retry.
                        showLoading();
                        loadingData();
                        NBSActionInstrumentation.onClickEventExit();
                    }
                });
            }
        });
        task.execute();
    }

    public void initData() {
        // trimToEmpty turns a null name into "" so the text view is never given null.
        supplierNameText.setText(StringUtils.trimToEmpty(purchase.getSupplierName()));
        noText.setText((Utils.addTag(this, purchase)));
        if (BooleanUtils.isTrue(showPrice)) {
            findViewById(R.id.tr_payment).setVisibility(View.VISIBLE);
            findViewById(R.id.tr_cost).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.tr_payment).setVisibility(View.GONE);
            findViewById(R.id.tr_cost).setVisibility(View.GONE);
        }
        // Money fields use grouped decimal formatting, so the total, payable, paid and debt values
        // share one number style.
        totalText.setText(NumberFormatUtils.formatToGroupDecimal(purchase.getTotalMoney()));
        turnoverAmountText.setText(NumberFormatUtils.formatToGroupDecimal(purchase
                .getPayableMoney()));
        paymentText.setText(NumberFormatUtils.formatToGroupDecimal(purchase.getPaidMoney()));
        debtText.setText(NumberFormatUtils.formatToGroupDecimal(purchase.getDebtMoney()));
        ordersDateText.setText(DateFormatUtils.format(purchase.getPurchaseDate()));
        statusText.setText(Utils.getPurchaseStatus(this, purchase.getStatus()));
        purchaseDateText.setText(DateFormatUtils.format(purchase.getInDate()));
        operatorText.setText(StringUtils.trimToEmpty(purchase.getOperatorName()));
        warehouseText.setText(StringUtils.trimToEmpty(purchase.getWarehouse()));
        remarksText.setText(StringUtils.trimToEmpty(purchase.getRemark()));
        //初始化欠款栏
        if(purchase.getStatus() != null && purchase.getStatus().equals(Purchase.Status.finished)) {
            // The debt row is made visible only for a finished purchase and is never hidden in
            // this method, so after a reload it stays visible once shown.
            findViewById(R.id.tr_debt).setVisibility(View.VISIBLE);
        }
        // The warehouse-in button needs all four checks: logistics app login, last role warehouse
        // keeper, an intent "type" of Common.APPROVED (default -1 fails), and a purchase whose
        // status is approved. After a successful warehouse-in the page reloads and this check runs
        // again.
        if (PrincipalUtils.isLoginAuthorizationIn(this, LoginAuthorization.logisticsApp)
                && EnterpriseUser.Role.whKeeper.equals(PrincipalUtils.getLastRole(this))
                && getIntent().getIntExtra("type", -1) == Common.APPROVED
                && Purchase.Status.approved.equals(purchase.getStatus())) {
            ruKuText.setVisibility(View.VISIBLE);
        } else {
            ruKuText.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v, this);
        // Only the warehouse-in text view is routed here; other clicks pass through with just the
        // agent's enter and exit calls.
        if (v.getId() == R.id.tv_ru_ku) {
            DialogUtils.commonDialog(this, R.string.dialog_title_ru_ku_order,
                    R.string.dialog_is_ru_ku, new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The purchase is confirmed only when the user accepts the dialog.
                            confirmPurchase();
                        }
                    });
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    private void confirmPurchase() {
        // Confirms the purchase with the same "id" extra that loadingData used.
        ConfirmPurchaseAsyncTask task = new ConfirmPurchaseAsyncTask(PurchaseDetailsActivity.this,
                getIntent().getStringExtra("id"));
        task.setAsyncTaskCallback(new AsyncTaskCallback<AsyncTaskResult>() {

            @Override
            public void action(AsyncTaskResult result) {
                if (result != null) {
                    // Case order does not change which branch runs: SUCCESS reloads,
                    // ERROR_ONHAND_NUM shows a toast, and any other status goes to handleMessage
                    // with Common.SAVE.
                    switch (result.getStatus()) {
                        case AsyncTaskResult.SUCCESS:
                            ToastUtils.showLong(R.string.ru_ku_success);
                            loadingData();
                            break;
                        default:
                            AsyncTaskUtils.handleMessage(PurchaseDetailsActivity.this, result,
                                    Common.SAVE);
                            break;
                        // For this status the failure text comes from the result through
                        // getMessageString, with ru_ku_fail as its fallback resource.
                        case AsyncTaskResult.ERROR_ONHAND_NUM:
                            ToastUtils.showLong(AsyncTaskUtils.getMessageString(
                                    PurchaseDetailsActivity.this, result, R.string.ru_ku_fail));
                            break;
                    }
                } else {
                    ToastUtils.showLong(AsyncTaskUtils.getMessageString(
                            PurchaseDetailsActivity.this, result, R.string.ru_ku_fail));
                }
                // Called after every branch, including the success branch, which has already
                // started a new load through loadingData.
                dismissLoading();
            }
        });
        task.execute();
    }

    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
            NBSActionInstrumentation.onItemClickEnter(v, position, this);
            // Position 0 is the header view from initListView, so it is skipped and row n maps to
            // adapter item n minus 1: tapping position 3 opens item 2.
            if (position > 0) {
                PurchaseDtlVo purchaseDtlVo = adapter.getItem(position - 1);
                // Only the name, spec, code and the three barcodes are copied into the GoodsVo,
                // because these are the fields the goods info dialog receives.
                GoodsVo goodsVo = new GoodsVo();
                goodsVo.setName(purchaseDtlVo.getGoodsName());
                goodsVo.setSpec(purchaseDtlVo.getSpec());
                goodsVo.setCode(purchaseDtlVo.getGoodsCode());
                goodsVo.setLuBarcode(purchaseDtlVo.getLuBarcode());
                goodsVo.setMidBarcode(purchaseDtlVo.getMidBarcode());
                goodsVo.setBarcode(purchaseDtlVo.getBarcode());
                DialogUtils.showGoodsInfoDialog(PurchaseDetailsActivity.this, goodsVo);
            }
            NBSActionInstrumentation.onItemClickExit();
        }
    };

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Reports the key press to the agent, then keeps the default key handling.
        NBSActionInstrumentation.onKeyDownAction(keyCode, getClass().getName());
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onRestart() {
        // Begin and end hooks bracket super.onRestart so the agent times the restart.
        NBSAppInstrumentation.activityRestartBeginIns(getClass().getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }

    @Override
    protected void onResume() {
        // Same bracketing pattern as onRestart, applied to the resume step.
        NBSAppInstrumentation.activityResumeBeginIns(getClass().getName());
        super.onResume();
        NBSAppInstrumentation.activityResumeEndIns();
    }

    @Override
    protected void onStart() {
        // Tells the agent's application state monitor that this activity started, before the
        // normal start.
        NBSApplicationStateMonitor.getInstance().activityStarted(getClass().getName());
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    }

    @Override
    protected void onStop() {
        // Marks the activity as stopped for the state monitor; this is the only lifecycle hook
        // here without a matching end call.
        NBSApplicationStateMonitor.getInstance().activityStopped(getClass().getName());
        super.onStop();
    }
}
