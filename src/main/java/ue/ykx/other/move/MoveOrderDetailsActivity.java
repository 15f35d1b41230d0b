/*
 * Shows one stock move order, loaded by the "id" intent extra, as header fields above a
 * pull-to-refresh list of its detail lines, and lets the user edit, print or confirm it. onCreate
 * starts three background tasks that run at the same time: a boolean move setting, a price
 * setting, and the order detail load. Their callbacks fill salemanConfirmDeliver, printPrice, move
 * and moveDtls, which refreshView, the adapter and the print actions read later. Editing fetches a
 * separate copy and opens EditMoveOrderActivity; a successful edit return or a successful confirm
 * runs syncData, which reloads the details once the sync succeeds. Printing uses a connected
 * Bluetooth printer directly, or goes through device selection and connection in onActivityResult
 * first.
 */
package ue.ykx.other.move;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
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

import org.apache.commons.lang3.BooleanUtils;
import org.apache.commons.lang3.StringUtils;

import ue.core.bas.asynctask.LoadSettingDetailAsyncTask;
import ue.core.bas.asynctask.result.LoadSettingDetailAsyncTaskResult;
import ue.core.bas.entity.EnterpriseUser;
import ue.core.bas.entity.Setting;
import ue.core.bas.vo.GoodsVo;
import ue.core.bas.vo.LoginAuthorization;
import ue.core.biz.asynctask.ConfirmMoveAsyncTask;
import ue.core.biz.asynctask.LoadMoveDetailAsyncTask;
import ue.core.biz.asynctask.result.LoadMoveDetailAsyncTaskResult;
import ue.core.biz.entity.Move;
import ue.core.biz.vo.MoveDtlVo;
import ue.core.common.asynctask.AsyncTaskCallback;
import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.common.util.DateFormatUtils;
import ue.core.common.util.LogUtils;
import ue.core.common.util.NumberFormatUtils;
import ue.core.common.util.NumberUtils;
import ue.core.common.util.ObjectUtils;
import ue.core.common.util.PrincipalUtils;
import ue.core.sync.SyncAsyncTask;
import ue.core.sync.TableFieldConfiguration;
import ue.ykx.R;
import ue.ykx.YkxApplication;
import ue.ykx.adapter.CommonAdapter;
import ue.ykx.adapter.ViewHolder;
import ue.ykx.base.BaseActivity;
import ue.ykx.print.BluetoothListActivity;
import ue.ykx.util.AsyncTaskUtils;
import ue.ykx.util.Common;
import ue.ykx.util.DialogUtils;
import ue.ykx.util.ImageLoaderUtils;
import ue.ykx.util.LoadErrorViewManager;
import ue.ykx.util.OrderUtils;
import ue.ykx.util.PrintManager;
import ue.ykx.util.ToastUtils;
import ue.ykx.util.Utils;
import ue.ykx.view.RoundAngleImage;

/**
 * Activity for a single move order; it implements OnClickListener so the update, print and confirm
 * views all route through one onClick switch.
 */
@SuppressWarnings("deprecation")
@NBSInstrumented
public class MoveOrderDetailsActivity extends BaseActivity implements
        View.OnClickListener {
    /**
     * Read from the "id" extra in onCreate and passed to both the display load and the edit
     * reload; it is null if the extra is absent.
     */
    private String moveId;
    /**
     * 调拨单
     **/
    private Move move;
    /**
     * Filled only by editMove's reload and sent to the edit screen; the displayed move is not
     * replaced by it.
     */
    private Move moveForEdit;
    /**
     * 调拨单编号
     **/
    private TextView codeText;
    /**
     * 申请人
     **/
    private TextView salesmanNameText;
    /**
     * Shows the order's total money with group separators, set in refreshView.
     */
    private TextView amountText;
    /**
     * Loaded only when the order has a signature image url; its row tr_signature is hidden
     * otherwise.
     */
    private RoundAngleImage signatureImage;
    /**
     * 调拨单日期
     **/

    private TextView moveDateText;
    /**
     * 状态
     **/
    private TextView statusText;
    /**
     * 转出仓库
     **/
    private TextView warehouseOutText;
    /**
     * 转入仓库
     **/
    private TextView warehouseInText;
    /**
     * A TextView used as the confirm button; refreshView sets its visibility from the order
     * status, the login authorization and salemanConfirmDeliver.
     */
    private TextView confirmButton;
    /**
     * 备注
     **/
    private TextView remarksText;
    /**
     * Holds the combined whole, middle and loose quantity summary built in refreshView.
     */
    private TextView totalNumText;
    /**
     * Lines from the latest successful detail load; the adapter shows them and the print calls
     * send them with move.
     */
    private List<MoveDtlVo> moveDtls;
    /**
     * Lines from the edit reload, handed to the edit screen through the application object rather
     * than the bundle.
     */
    private List<MoveDtlVo> moveDtlsForEdit;
    /**
     * Built on listView at the end of initView; every detail load callback calls hide or show on
     * it, so it must exist before any load finishes.
     */
    private LoadErrorViewManager loadErrorViewManager;

    /**
     * 订单对应的商品列表
     **/
    private PullToRefreshSwipeMenuListView listView;
    private CommonAdapter<MoveDtlVo> adapter;
    /**
     * Stays false until the price setting arrives; the print calls pass it along, so a print made
     * before then uses false.
     */
    private boolean printPrice = false;
    /**
     * Set once in initData and passed as the third argument of the display load in loadingData.
     */
    private boolean isLogisticsRole = false;
    /**
     * Filled by loadingSettingData; refreshView reads it, so it only affects the confirm button
     * once refreshView runs after the setting has arrived.
     */
    private boolean salemanConfirmDeliver = false;
    public NBSTraceUnit _nbs_trace;


    /**
     * Order matters: initData must set isLogisticsRole before loadingData builds its task, and
     * initView must create the adapter, list and error view before any load callback uses them.
     * The setting callback and the detail callback each call dismissLoading, so the spinner shown
     * here closes as soon as the first of them completes.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Tracing begins here and is closed by the end-of-create call at the end of the method.
        NBSTraceEngine.startTracing(this.getClass().getName());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_move_order_details);
        moveId = getIntent().getStringExtra("id");
        loadingSettingData();
        initData();
        initView();
        showLoading();
        loadIsPrintPrice(Setting.Code.carRequirePriceSource);
        loadingData();
        NBSAppInstrumentation.activityCreateEndIns();
    }

    /**
     * Decides isLogisticsRole in this order: the extra value 104 forces true; otherwise a
     * logisticsApp login gives true for the shipper or whKeeper role; otherwise it is true only
     * with mgmtApp authorization. Example: extra missing (-1), logisticsApp login, another role,
     * gives false.
     */
    private void initData() {
        isLogisticsRole = false;
        // Defaults to -1 when the extra is missing, so only an explicit 104 takes the first
        // branch.
        int key = getIntent().getIntExtra("from_move_order_list_activity",-1);
        if(key==104){
            isLogisticsRole = true;
        }else if (PrincipalUtils.isLoginAuthorizationIn(this, LoginAuthorization.logisticsApp)) {
            if (EnterpriseUser.Role.shipper.equals(PrincipalUtils.getLastRole(this))) {
                isLogisticsRole = true;
            } else {
                isLogisticsRole = (PrincipalUtils.getLastRole(this) == EnterpriseUser.Role.whKeeper);
            }
        }else{
            isLogisticsRole = PrincipalUtils.isLoginAuthorizationIn(this, LoginAuthorization.mgmtApp);
        }

    }

    /**
     * The title depends on whether the login holds logisticsApp authorization. The adapter is
     * created before initListView attaches it. bindViews runs after the header is added to the
     * list, so ids inside the header layout can be found through the activity.
     */
    private void initView() {
        if (PrincipalUtils.isLoginAuthorizationIn(this, LoginAuthorization.logisticsApp)) {
            setTitle(R.string.goods_move_details);
        } else {
            setTitle(R.string.move_order_details);
        }
        showBackKey();
        createAdapter();
        initListView();
        bindViews();
        initClick();
        // Created last because it wraps listView, which initListView has just looked up.
        loadErrorViewManager = new LoadErrorViewManager(this, listView);
    }

    /**
     * 加载数据
     */
    private void loadingData() {
        // Uses isLogisticsRole and true as the last flag; editMove builds the same task with a
        // different role flag and false.
        LoadMoveDetailAsyncTask loadingMoveDetailAsyncTask = new LoadMoveDetailAsyncTask(this, moveId, isLogisticsRole, true);
        loadingMoveDetailAsyncTask
                .setAsyncTaskCallback(new AsyncTaskCallback<LoadMoveDetailAsyncTaskResult>() {

                    @Override
                    public void action(LoadMoveDetailAsyncTaskResult result) {
                        // A null result, a failed status and a successful result with no move all
                        // end in the error view. Only a success with a move updates the header and
                        // the list.
                        if (result != null) {
                            if (result.getStatus() == AsyncTaskResult.SUCCESS) {
                                move = result.getMove();
                                if (move != null) {
                                    // refreshView reads only move, so it can run before moveDtls
                                    // is replaced.
                                    refreshView();
                                    moveDtls = result.getMoveDtls();
                                    adapter.notifyDataSetChanged(moveDtls);
                                    loadErrorViewManager.hide();
                                } else {
                                    showLoadError(AsyncTaskUtils.getMessageString(MoveOrderDetailsActivity.this,
                                            null, R.string.loading_fail));
                                }
                                // Print and update are re-enabled on every success, even when no
                                // move came back; editMove and the edit flow are what disable
                                // them.
                                findViewById(R.id.iv_print).setEnabled(true);
                                findViewById(R.id.iv_update).setEnabled(true);
                            } else {
                                // Failure statuses go to the shared handler with Common.LOAD, and
                                // its error callback shows the retry view.
                                AsyncTaskUtils.handleMessage(MoveOrderDetailsActivity.this, result,
                                        Common.LOAD, new AsyncTaskUtils.ErrorCallback() {
                                            @Override
                                            public void loadError(String message) {
                                                showLoadError(message);
                                            }
                                        });
                            }
                        } else {
                            showLoadError(AsyncTaskUtils.getMessageString(MoveOrderDetailsActivity.this,
                                    null, R.string.loading_fail));
                        }
                        // Runs on every outcome, so the pull-to-refresh header resets and the
                        // spinner closes even after an error.
                        listView.onRefreshComplete();
                        dismissLoading();
                    }

                    // The retry click shows the spinner and reruns loadingData, the same path that
                    // pull-to-refresh takes.
                    private void showLoadError(String message) {
                        loadErrorViewManager.show(message, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                NBSActionInstrumentation.onClickEventEnter(v, this);
                                showLoading();
                                loadingData();
                                NBSActionInstrumentation.onClickEventExit();
                            }
                        });
                    }
                });
        loadingMoveDetailAsyncTask.execute();
    }

    /**
     * The switch handles only carRequirePriceSource; for any other code a successful result leaves
     * printPrice unchanged. This callback does not call dismissLoading.
     */
    public void loadIsPrintPrice(final Setting.Code code) {
        LoadSettingDetailAsyncTask loadSettingDetailAsyncTask = new LoadSettingDetailAsyncTask(
                MoveOrderDetailsActivity.this, code);
        loadSettingDetailAsyncTask
                .setAsyncTaskCallback(new AsyncTaskCallback<LoadSettingDetailAsyncTaskResult>() {

                    @Override
                    public void action(LoadSettingDetailAsyncTaskResult result) {
                        if (result != null) {
                            if (result.getStatus() == AsyncTaskResult.SUCCESS) {
                                Setting setting = result.getSetting();
                                if (setting != null) {
                                    switch (code) {
                                        case carRequirePriceSource:
                                            // Only the exact string "0" turns prices off; "1", any
                                            // other text or a null value sets printPrice to true.
                                            if ("0".equals(setting.getStringValue())) {
                                                printPrice = false;
                                            } else {
                                                printPrice = true;
                                            }
                                            break;
                                    }

                                }
                            } else {
                                // A failed status is reported through the shared handler; a null
                                // result only shows a short toast.
                                AsyncTaskUtils.handleMessage(MoveOrderDetailsActivity.this,
                                        result, Common.LOAD);
                            }
                        } else {
                            ToastUtils.showShort(AsyncTaskUtils.getMessageString(MoveOrderDetailsActivity.this,
                                    null, R.string.loading_user_fail));
                        }
                    }
                });
        loadSettingDetailAsyncTask.execute();
    }

    /**
     * Binds each detail line to item_move_order_details: icon, expiry tip, name, barcode with
     * spec, production date, quantity, price and money.
     */
    private void createAdapter() {
        adapter = new CommonAdapter<MoveDtlVo>(this,
                R.layout.item_move_order_details) {
            @Override
            public void convert(int position, ViewHolder holder, MoveDtlVo item) {
                // The default goods icon is set first and then replaced through setImageUrl with
                // the item's header image url, keyed by the item id.
                holder.setImageResource(R.id.iv_icon,R.mipmap.icon_goods_default);
                // Both branches set the tip's visibility, so a reused row never keeps the state of
                // an earlier item.
                if (item.getAvailablePeriod() != null) {
                    holder.getView(R.id.iv_tips).setVisibility(View.VISIBLE);
                    holder.setImageResource(R.id.iv_tips,R.mipmap.icon_effect);
                } else {
                    holder.getView(R.id.iv_tips).setVisibility(View.GONE);
                }
                holder.setImageUrl(R.id.iv_icon, item.getHeaderImageUrl(), item.getId());

                holder.setText(R.id.txt_name, item.getGoodsName());
                // Chooses the barcode of the unit the line was moved in: the large-unit barcode
                // when the move unit equals the large unit, else the middle-unit barcode when it
                // equals the middle unit, else the goods barcode. Example: move unit equals middle
                // unit but the middle barcode is empty, so the goods barcode is used.
                String barcode;
                if (StringUtils.isNotEmpty(item.getLuBarcode())
                        && StringUtils.isNotEmpty(item.getLuUnit())
                        && StringUtils.isNotEmpty(item.getMoveUnit())
                        && item.getLuUnit().equals(item.getMoveUnit())
                        ) {
                    barcode = item.getLuBarcode();
                } else if (StringUtils.isNotEmpty(item.getMidBarcode())
                        && StringUtils.isNotEmpty(item.getMidUnit())
                        && StringUtils.isNotEmpty(item.getMoveUnit())
                        && item.getMidUnit().equals(item.getMoveUnit())) {
                    barcode = item.getMidBarcode();
                } else {
                    barcode = item.getGoodsBarcode();
                }
                // An empty or null barcode falls back to the goods code; if that is empty too, the
                // field shows an empty string.
                if (StringUtils.isEmpty(barcode)) {
                    barcode = item.getGoodsCode();
                }
                holder.setText(R.id.txt_barcode, StringUtils.isEmpty(barcode) ? "" : barcode);
                // The spec gets a "/" prefix only when a barcode is shown. Example: barcode "123"
                // and spec "500ml" give "/500ml" after the barcode; with no barcode, just "500ml";
                // with no spec, "".
                String spect = StringUtils.isNotEmpty(barcode)
                        && StringUtils.isNotEmpty(item.getSpec()) ? "/"
                        + item.getSpec() : StringUtils.isEmpty(item.getSpec()) ? "" : item.getSpec();
                holder.setText(R.id.txt_spec, spect);

                // The production date is shown after two spaces in parentheses, or as an empty
                // string when the item has none.
                String productionDate = StringUtils.isNotEmpty(item.getProductionDate())
                        ? "  (" + ObjectUtils.toString(item.getProductionDate()) + ")" : "";
                holder.setText(R.id.txt_production_date, productionDate);

                // OrderUtils builds the quantity text from the item's units; price and money use
                // grouped decimal format.
                holder.setText(R.id.txt_qty, OrderUtils.getMoveNumText(item));
                holder.setText(R.id.txt_price, NumberFormatUtils.formatToGroupDecimal(item.getMovePrice()));
                holder.setText(R.id.txt_money, NumberFormatUtils.formatToGroupDecimal(item.getMoveMoney()));
            }
        };
    }

    /**
     * Sets up the list: the header layout becomes list position 0, and pull-to-refresh is allowed
     * only from the top, which reloads through loadingData.
     */
    private void initListView() {
        listView = (PullToRefreshSwipeMenuListView) findViewById(R.id.lv_move_order_details);
        View headerView = View.inflate(this,
                R.layout.header_move_order_details, null);
        // Because the header sits at position 0, item clicks must subtract one to index the
        // adapter.
        listView.addHeaderView(headerView);
        listView.setShowBackTop(true);
        listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        listView.setOnItemClickListener(itemClickListener);
        // The spinner is shown on refresh; the load callback later calls onRefreshComplete and
        // dismissLoading.
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<SwipeMenuListView>() {

            @Override
            public void onRefresh(PullToRefreshBase<SwipeMenuListView> refreshView) {
                showLoading();
                loadingData();
            }
        });
        listView.setAdapter(adapter);
    }

    private void bindViews() {
        signatureImage = (RoundAngleImage) findViewById(R.id.iv_signature);
        remarksText = (TextView) findViewById(R.id.txt_remarks);
        statusText = (TextView) findViewById(R.id.txt_status);
        salesmanNameText = (TextView) findViewById(R.id.txt_salesman_name);
        codeText = (TextView) findViewById(R.id.txt_no);
        totalNumText = (TextView) findViewById(R.id.txt_total_num);
        amountText = (TextView) findViewById(R.id.txt_amount);
        moveDateText = (TextView) findViewById(R.id.txt_move_orders_date);
        warehouseOutText = (TextView) findViewById(R.id.txt_warehouse_out);
        warehouseInText = (TextView) findViewById(R.id.txt_warehouse_in);
        confirmButton = (TextView) findViewById(R.id.tv_confirm_move_order);
    }

    /**
     * Copies the loaded move into the header views, so move must not be null; both callers check
     * this first. The applicant shows the handler's name when it is not blank, else the operator's
     * name.
     */
    public void refreshView() {
        salesmanNameText.setTextColor(getColorValue(R.color.main_text));
        if (StringUtils.isNotBlank(move.getHandlersName())) {
            salesmanNameText.setText(move.getHandlersName());
        } else {
            salesmanNameText.setText(move.getOperatorName());
        }

        // For a finished order the update icon is collapsed by setting its width to 0, and confirm
        // is hidden. Otherwise confirm shows for mgmtApp logins or when salemanConfirmDeliver is
        // on, then for logisticsApp whKeeper logins, and is hidden for everyone else.
        if (Move.Status.finished.equals(move.getStatus())) {
            ImageView updateImg = (ImageView) findViewById(R.id.iv_update);
            ViewGroup.LayoutParams layoutParams = updateImg.getLayoutParams();
            layoutParams.width = 0;
            updateImg.setLayoutParams(layoutParams);
            confirmButton.setVisibility(View.GONE);
        } else if (PrincipalUtils.isLoginAuthorizationIn(this, LoginAuthorization.mgmtApp)
                || salemanConfirmDeliver){
            confirmButton.setVisibility(View.VISIBLE);
        } else if(PrincipalUtils.isLoginAuthorizationIn(this, LoginAuthorization.logisticsApp)
                    && EnterpriseUser.Role.whKeeper.equals(PrincipalUtils.getLastRole(this))){
            confirmButton.setVisibility(View.VISIBLE);
        }else {
            confirmButton.setVisibility(View.GONE);
        }
        codeText.setText(ObjectUtils.toString(move.getCode()));
        moveDateText.setText(DateFormatUtils.format(move
                .getMoveDate()));
        statusText.setText(Utils.getMoveOrderStatus(this, move
                .getStatus()));
        // Builds the quantity summary. Example: large 2, middle 0, loose 5 gives "2整5散"; with
        // middle 3 it gives "2整3中5散". The middle part is dropped only when its quantity is zero.
        totalNumText.setText(NumberFormatUtils
                .formatToSmartGroupNoDecimalPlaceDecimal(move.getTotalLuQty()) + "整" +
                (NumberUtils.isNotZero(move
                        .getTotalMidQty())?NumberFormatUtils
                        .formatToSmartGroupNoDecimalPlaceDecimal(move.getTotalMidQty()) + "中":"") +
                NumberFormatUtils
                        .formatToSmartGroupNoDecimalPlaceDecimal(move.getTotalQty()) + "散");
        amountText.setText(NumberFormatUtils.formatToGroupDecimal(move
                .getTotalMoney()));
        warehouseOutText.setText(ObjectUtils.toString(move.getWarehouseOut()));
        warehouseInText.setText(ObjectUtils.toString(move.getWarehouseIn()));
        // A null remark leaves whatever text the view already holds.
        if (move.getRemark() != null) {
            remarksText.setText(move.getRemark());
        }
        // The signature row is shown and the image loaded only for a non-empty url; otherwise the
        // row is hidden.
        if (StringUtils.isNotEmpty(move.getSignatureImageUrl())) {
            findViewById(R.id.tr_signature).setVisibility(View.VISIBLE);
            ImageLoaderUtils.loadImage(signatureImage, move.getSignatureImageUrl(), move.getId());
        }else
            findViewById(R.id.tr_signature).setVisibility(View.GONE);
    }

    /**
     * All three views share this activity's onClick.
     */
    private void initClick() {
        setViewClickListener(R.id.iv_update, this);
        setViewClickListener(R.id.iv_print, this);
        setViewClickListener(R.id.tv_confirm_move_order, this);
    }

    /**
     * Tracing calls bracket the switch on the clicked view's id.
     */
    @Override
    public void onClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v, this);
        switch (v.getId()) {
            case R.id.iv_update:
                // Update is disabled before the reload, so repeated taps cannot start a second
                // one. It is re-enabled on a failed reload, on a non-OK return from the edit
                // screen, or by the next successful detail load.
                findViewById(R.id.iv_update).setEnabled(false);
                editMove();
                break;
            case R.id.iv_print:
                // With a printer already connected, it prints the current move, lines and
                // printPrice at once. Otherwise, if PrintManager.isEnable allows it, it opens the
                // device list with REQUEST_CONNECT_DEVICE, whose result is handled in
                // onActivityResult.
                if (PrintManager.isBluetoothConnection()) {
                    PrintManager.newCarRequireOrderPrint(
                            move,
                            moveDtls,
                            printPrice);
                } else {
                    if (PrintManager.isEnable(this)) {//打开蓝牙
                        startActivityForResult(
                                BluetoothListActivity.class, PrintManager.REQUEST_CONNECT_DEVICE);
                    }
                }
                break;
            case R.id.tv_confirm_move_order:
                showConfirmDialog();
                break;
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    /**
     * Reloads the order for editing. The role flag is true for any mgmtApp or logisticsApp login,
     * and the last flag is false, unlike the display load.
     */
    private void editMove() {
        boolean isAdmin = PrincipalUtils.isLoginAuthorizationIn(MoveOrderDetailsActivity.this, LoginAuthorization.mgmtApp) || PrincipalUtils.isLoginAuthorizationIn(MoveOrderDetailsActivity.this,
                LoginAuthorization.logisticsApp);
        LoadMoveDetailAsyncTask loadingMoveDetailAsyncTask = new LoadMoveDetailAsyncTask(
                this, moveId, isAdmin,false);
        loadingMoveDetailAsyncTask
                .setAsyncTaskCallback(new AsyncTaskCallback<LoadMoveDetailAsyncTaskResult>() {

                    @Override
                    public void action(LoadMoveDetailAsyncTaskResult result) {
                        if (result != null) {
                            if (result.getStatus() == AsyncTaskResult.SUCCESS) {
                                // Print is disabled while editing. It is re-enabled when no move
                                // comes back or when the edit screen returns without RESULT_OK.
                                findViewById(R.id.iv_print).setEnabled(false);
                                moveForEdit = result.getMove();
                                if (moveForEdit == null) {
                                    findViewById(R.id.iv_print).setEnabled(true);
                                    findViewById(R.id.iv_update).setEnabled(true);
                                    ToastUtils.showLong(AsyncTaskUtils.getMessageString(MoveOrderDetailsActivity.this,
                                            null, R.string.loading_fail));
                                    dismissLoading();
                                    return;
                                }
                                moveDtlsForEdit = result.getMoveDtls();
                                // The edit screen receives the move and both warehouse names in
                                // the bundle. The detail list goes through YkxApplication, and
                                // request code 2 is matched in onActivityResult.
                                Bundle bundle = new Bundle();
                                bundle.putSerializable("move", moveForEdit);
                                bundle.putString("delivery_warehouse",
                                        moveForEdit.getWarehouseOut());
                                bundle.putString("warehouse_in",
                                        moveForEdit.getWarehouseIn());
                                ((YkxApplication) getApplication())
                                        .setMoveOrderDetailsList(moveDtlsForEdit);
                                startActivityForResult(EditMoveOrderActivity.class,
                                        bundle, 2);
                            } else {
                                // A failed status re-enables only update, with a toast built from
                                // the result. A null result re-enables update without any message.
                                findViewById(R.id.iv_update).setEnabled(true);
                                ToastUtils.showLong(AsyncTaskUtils.getMessageString(MoveOrderDetailsActivity.this,
                                        result, R.string.loading_fail));
                            }
                        } else {
                            findViewById(R.id.iv_update).setEnabled(true);
                        }
                        dismissLoading();
                    }
                });
        loadingMoveDetailAsyncTask.execute();
    }

    /**
     * Code 2 is the return from editing, REQUEST_CONNECT_DEVICE the chosen printer, and
     * REQUEST_ENABLE_BT the Bluetooth enable prompt. Other codes are ignored.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 2://编辑后返回
                // On RESULT_OK, the header is refreshed at once from the "move" extra, and the
                // sync started first reloads the full details when it succeeds. Any other result
                // re-enables print and update.
                if (resultCode == RESULT_OK) {
                    //重新获取数据
                    syncData();
                    move = (Move) data.getSerializableExtra("move");
                    if (move != null) {
                        refreshView();
                    }
                } else {
                    findViewById(R.id.iv_print).setEnabled(true);
                    findViewById(R.id.iv_update).setEnabled(true);
                }
                break;
            case PrintManager.REQUEST_CONNECT_DEVICE://选择蓝牙设备后返回
                // Connects to the chosen address with a spinner. It prints only if the connection
                // succeeded and a move is loaded, and the spinner is dismissed in either case.
                if (resultCode == RESULT_OK && data != null) {
                    String address = data.getExtras().getString(
                            BluetoothListActivity.EXTRA_DEVICE_ADDRESS);
                    showLoading(R.string.connecting_device);
                    // 连接蓝牙打印机
                    PrintManager.connect(address, new PrintManager.PrintCallback() {
                        @Override
                        public void callback(boolean result) {
                            if (result && move != null) {
                                PrintManager.newCarRequireOrderPrint(move,
                                        moveDtls, printPrice);
                            }
                            dismissLoading();
                        }
                    });
                }
                break;
            case PrintManager.REQUEST_ENABLE_BT://打开蓝牙
                // Once Bluetooth is on, the device list opens again with the same request code, so
                // the connect branch above handles the choice.
                if (resultCode == RESULT_OK) {
                    //打开蓝牙成功，再调起蓝牙列表
                    startActivityForResult(BluetoothListActivity.class, PrintManager.REQUEST_CONNECT_DEVICE);
                } else {
                    ToastUtils.showShort(R.string.bluetooth_open_failed);
                }
                break;
            default:
                break;
        }
    }

    /**
     * The logisticsApp login gets its own title and message strings. Pressing the dialog's
     * positive action confirms only when the loaded move has a non-empty id, so move must already
     * be loaded.
     */
    private void showConfirmDialog() {
        int title = R.string.dialog_title_move_confirm;
        int message = R.string.dialog_title_move_confirm_tips;
        if (PrincipalUtils.isLoginAuthorizationIn(MoveOrderDetailsActivity.this, LoginAuthorization.logisticsApp)) {
            title = R.string.dialog_title_goods_move_confirm;
            message = R.string.dialog_title_goods_move_confirm_tips;
        }
        DialogUtils.showDialog(
                MoveOrderDetailsActivity.this,
                title,
                message,
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (StringUtils.isNotEmpty(move.getId())) {
                            confirmMove();
                        }
                    }
                });
    }

    /**
     * 确认调拨单
     */
    private void confirmMove() {
        // Sends the loaded move's id, not moveId. Success shows a toast and runs syncData, which
        // reloads the details. On-hand quantity errors and referenced-data errors get their own
        // toasts, and all other statuses go to the shared handler with Common.SAVE.
        ConfirmMoveAsyncTask confirmMoveAsyncTask = new ConfirmMoveAsyncTask(MoveOrderDetailsActivity.this,
                move.getId());
        confirmMoveAsyncTask
                .setAsyncTaskCallback(new AsyncTaskCallback() {

                    @Override
                    public void action(AsyncTaskResult object) {
                        switch (object.getStatus()) {
                            case AsyncTaskResult.SUCCESS:
                                ToastUtils.showShort(AsyncTaskUtils.getMessageString(MoveOrderDetailsActivity.this,
                                        object, R.string.save_success));
                                syncData();
                                break;
                            case AsyncTaskResult.ERROR_ONHAND_NUM:
                                ToastUtils.showLong(AsyncTaskUtils.getMessageString(MoveOrderDetailsActivity.this,
                                        object, R.string.save_fail));
                                break;
                            case AsyncTaskResult.ERROR_DELETE_REFERENCED_DATA:
                                ToastUtils.showLong(AsyncTaskUtils.getMessageString(MoveOrderDetailsActivity.this,
                                        object, R.string.db_error_save_fail));
                                break;
                            default:
                                AsyncTaskUtils.handleMessage(MoveOrderDetailsActivity.this, object,
                                        Common.SAVE);
                        }
                        // Runs after every status, so the spinner closes whatever the outcome.
                        dismissLoading();
                    }
                });
        confirmMoveAsyncTask.execute();
    }

    /**
     * Runs a sync of FREQUENT_TABLES, with image fields for "biz_order" and "bas_image". Only a
     * successful sync reloads the details through loadingData. General and network errors, and an
     * unauthenticated API, each show a toast, and any other status does nothing beyond closing the
     * spinner.
     */
    public void syncData() {
        SyncAsyncTask loadingSearchActivityAsyncTask = new SyncAsyncTask(
                MoveOrderDetailsActivity.this,
                TableFieldConfiguration.getImageFileFields("biz_order", "bas_image"),
                TableFieldConfiguration.FREQUENT_TABLES);
        loadingSearchActivityAsyncTask
                .setAsyncTaskCallback(new AsyncTaskCallback() {

                    @Override
                    public void action(AsyncTaskResult result) {
                        switch (result.getStatus()) {
                            case AsyncTaskResult.SUCCESS:
                                LogUtils.i("静默同步成功");
                                loadingData();
                                break;
                            case AsyncTaskResult.ERROR:
                            case AsyncTaskResult.ERROR_NETWORK:
                                ToastUtils.showShort(AsyncTaskUtils.getMessageString(MoveOrderDetailsActivity.this,
                                        result, R.string.toast_sync_error));
                                break;
                            case AsyncTaskResult.ERROR_UNAUTHENTICATED_API:
                                ToastUtils.showShort(AsyncTaskUtils.getMessageString(MoveOrderDetailsActivity.this,
                                        result, R.string.dialog_login_by_lose_efficacy));
                                break;
                            default:
                                break;
                        }
                        dismissLoading();
                    }
                });
        loadingSearchActivityAsyncTask.execute();
    }

    /**
     * Opens a goods info dialog for the tapped line. Position 0 is the header, so tapping position
     * 3 shows adapter item 2.
     */
    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view,
                                int position, long id) {
            NBSActionInstrumentation.onItemClickEnter(view, position, this);
            // position 0 is the list header
            if (position > 0) {
                MoveDtlVo dtl = adapter.getItem(position - 1);
                // Same unit-matching barcode choice as the adapter, but with no fallback to the
                // goods code, so the dialog may get an empty barcode.
                String barcode;
                if (StringUtils.isNotEmpty(dtl.getLuBarcode())
                        && StringUtils.isNotEmpty(dtl.getLuUnit())
                        && StringUtils.isNotEmpty(dtl.getMoveUnit())
                        && dtl.getLuUnit().equals(dtl.getMoveUnit())
                        ) {
                    barcode = dtl.getLuBarcode();
                } else if (StringUtils.isNotEmpty(dtl.getMidBarcode())
                        && StringUtils.isNotEmpty(dtl.getMidUnit())
                        && StringUtils.isNotEmpty(dtl.getMoveUnit())
                        && dtl.getMidUnit().equals(dtl.getMoveUnit())) {
                    barcode = dtl.getMidBarcode();
                } else {
                    barcode = dtl.getGoodsBarcode();
                }
                // Only the name, spec, code and barcode are copied into the GoodsVo shown in the
                // dialog.
                GoodsVo goodsVo = new GoodsVo();
                goodsVo.setName(dtl.getGoodsName());
                goodsVo.setSpec(dtl.getSpec());
                goodsVo.setCode(dtl.getGoodsCode());
                goodsVo.setBarcode(barcode);
                DialogUtils.showGoodsInfoDialog(MoveOrderDetailsActivity.this, goodsVo);
            }
            NBSActionInstrumentation.onItemClickExit();
        }
    };

    /**
     * 加载调拨配置参数
     */
    private void loadingSettingData() {
        LoadSettingDetailAsyncTask loadSettingDetailAsyncTask = new LoadSettingDetailAsyncTask(this, Setting.Code.salemanConfirmDeliverMove);
        loadSettingDetailAsyncTask
                .setAsyncTaskCallback(new AsyncTaskCallback<LoadSettingDetailAsyncTaskResult>() {
                    @Override
                    public void action(LoadSettingDetailAsyncTaskResult result) {
                        if (result != null) {
                            if (result.getStatus() == AsyncTaskResult.SUCCESS) {
                                if (result.getSetting() != null) {
                                    salemanConfirmDeliver = BooleanUtils.isTrue(result.getSetting().getBooleanValue());
                                }
                            } else {
                                // Failures go to the shared load handler, and a null result only
                                // shows a short toast. All cases then close the spinner.
                                AsyncTaskUtils.handleMessage(MoveOrderDetailsActivity.this,
                                        result, Common.LOAD);
                            }
                        } else {
                            ToastUtils.showShort(AsyncTaskUtils.getMessageString(MoveOrderDetailsActivity.this,
                                    result, R.string.loading_user_fail));
                        }
                        dismissLoading();
                    }
                });
        loadSettingDetailAsyncTask.execute();
    }

    /**
     * Records the key press for tracing, then keeps the default key handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        NBSActionInstrumentation.onKeyDownAction(keyCode,getClass().getName());

        return super.onKeyDown(keyCode, event);
    }

    /**
     * The tracing begin and end calls bracket the platform restart.
     */
    protected void onRestart(){
        NBSAppInstrumentation.activityRestartBeginIns(this.getClass().getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }

    /**
     * The tracing begin and end calls bracket the platform resume.
     */
    protected void onResume(){
        NBSAppInstrumentation.activityResumeBeginIns(this.getClass().getName());
        super.onResume();
        NBSAppInstrumentation.activityResumeEndIns();
    }

    /**
     * The start is reported to the application state monitor before the platform call, and the
     * tracing end is recorded after it.
     */
    protected void onStart(){
        NBSApplicationStateMonitor.getInstance().activityStarted(this.getClass().getName());
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    }

    /**
     * The stop is reported to the application state monitor before the platform call.
     */
    protected void onStop(){
        NBSApplicationStateMonitor.getInstance().activityStopped(this.getClass().getName());
        super.onStop();
    }
}
