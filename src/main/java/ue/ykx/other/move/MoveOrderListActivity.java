/*
 * Shows a paged list of move orders and lets the user search, filter, sort, delete and create
 * them. Every list load goes through loadingData, which sends the shared keyWord, mParams,
 * fieldOrders and isMgmtApp state to LoadMoveListAsyncTask. Page 0 replaces the rows and later
 * pages append to them. Deleting an order, pulling down, or getting a saved order back from the
 * editor starts syncData, which reloads the first page when it finishes. Creating an order first
 * resolves the warehouses, through a dialog or the truck-sale setting, then loads the
 * goods-selection setting before it opens EditMoveOrderActivity.
 */
package ue.ykx.other.move;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuItem;
import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshSwipeMenuListView;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.BooleanUtils;
import org.apache.commons.lang3.StringUtils;

import ue.core.bas.asynctask.LoadEnterpriseUserSettingDetailAsyncTask;
import ue.core.bas.asynctask.LoadWarehouseListAsyncTask;
import ue.core.bas.asynctask.result.LoadEnterpriseUserSettingDetailAsyncTaskResult;
import ue.core.bas.asynctask.result.LoadWarehouseListAsyncTaskResult;
import ue.core.bas.entity.EnterpriseUser;
import ue.core.bas.entity.EnterpriseUserSetting;
import ue.core.bas.vo.LoginAuthorization;
import ue.core.biz.asynctask.DeleteMoveAsyncTask;
import ue.core.biz.asynctask.LoadMoveFieldFilterParameterListAsyncTask;
import ue.core.biz.asynctask.LoadMoveListAsyncTask;
import ue.core.biz.asynctask.result.LoadMoveListAsyncTaskResult;
import ue.core.biz.entity.Move;
import ue.core.common.asynctask.AsyncTaskCallback;
import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.common.query.FieldFilter;
import ue.core.common.query.FieldFilterParameter;
import ue.core.common.query.FieldOrder;
import ue.core.common.util.DateUtils;
import ue.core.common.util.LogUtils;
import ue.core.common.util.NumberFormatUtils;
import ue.core.common.util.NumberUtils;
import ue.core.common.util.ObjectUtils;
import ue.core.common.util.PrincipalUtils;
import ue.core.common.util.SharedPreferencesUtils;
import ue.core.sync.SyncAsyncTask;
import ue.core.sync.TableFieldConfiguration;
import ue.ykx.R;
import ue.ykx.adapter.CommonAdapter;
import ue.ykx.adapter.ViewHolder;
import ue.ykx.base.BaseActivity;
import ue.ykx.me.SyncBusinessDataActivity;
import ue.ykx.screen.ScreenFragment;
import ue.ykx.screen.ScreenResult;
import ue.ykx.selector.CommonSelectorActivity;
import ue.ykx.selector.SelectorObject;
import ue.ykx.util.AsyncTaskUtils;
import ue.ykx.util.Common;
import ue.ykx.util.DialogUtils;
import ue.ykx.util.EditStatusManager;
import ue.ykx.util.FieldLengthLimit;
import ue.ykx.util.ListAsyncTaskCallback;
import ue.ykx.util.LoadErrorViewManager;
import ue.ykx.util.OrderViewAnimation;
import ue.ykx.util.ScreenInfo;
import ue.ykx.util.ScreenManager;
import ue.ykx.util.SearchKeyWordListener;
import ue.ykx.util.ToastUtils;
import ue.ykx.util.Utils;
import ue.ykx.util.YkxFocusChangeListener;
import ue.ykx.view.OrderButton;

/**
 * 移仓单列表
 */
@NBSInstrumented
public class MoveOrderListActivity extends BaseActivity implements View.OnClickListener {
    public NBSTraceUnit _nbs_trace;
    /**
     * Row source for the list. loadingData replaces its contents for page 0 and appends for later
     * pages, and deleteMove removes single rows from it.
     */
    private CommonAdapter<Move> moveAdapter;
    private PullToRefreshSwipeMenuListView listView;

    private View orderLayout;
    private OrderViewAnimation orderViewAnimation;
    private OrderButton selectedOrderButton;

    private ScreenManager screenManager;
    private LoadErrorViewManager loadErrorViewManager;
    private EditStatusManager editStatusManager;

    private String keyWord;
    /**
     * Current filter conditions. They are sent with every list request, start as the date range
     * built in initViews, and are replaced only when the screen dialog returns different
     * parameters.
     */
    private FieldFilterParameter[] mParams;
    /**
     * Current sort order, one of the LoadMoveListAsyncTask order arrays. initOrderButton sets it
     * first, then sortByOrderButton changes it.
     */
    private FieldOrder[] fieldOrders;

    /**
     * Page index requested when the user scrolls to the end or pulls up. A successful first-page
     * load sets it back to 1.
     */
    private int page;
    /**
     * Keeps more than one non-zero page request from running at once. loadingData sets it before
     * such a request, and only that request's success callback clears it.
     */
    private boolean loadingNextPage;
    /**
     * Sent to LoadMoveListAsyncTask on every load. onCreate sets it from the login authorization,
     * and initViews may then force it to true.
     */
    private boolean isMgmtApp = false;
    /**
     * Value of the "base_place" intent extra, or -1 when the extra is missing. It is returned to
     * the caller on back and passed to the detail screen when it equals 104.
     */
    private int orderType = -1;
    /**
     * Becomes true after a successful delete. It is returned to the caller as
     * ORDER_HAD_BEEN_REVISE so that screen knows the data changed.
     */
    private boolean orderRevised = false;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 1 comes from loadAutoGoodsTypeValue opening the editor. When a move comes
        // back, the list scrolls to the top and syncData runs, and its callback reloads page 0.
        if (resultCode == RESULT_OK) {
            if (requestCode == 1) {
                Move move = (Move) data.getSerializableExtra("move");
                if (move != null) {
                    listView.setSelection(0);
                    LogUtils.i("开始静默同步");
                    syncData();
                }
            } else if (requestCode == Common.SYNC_CODE) {
                // SYNC_CODE comes from the download button. The first page is reloaded after that
                // screen returns.
                loadingData(0);
            } else if (requestCode == Common.WAREHOUSE_OUT_KEY) {
                // The selector returns the chosen warehouse under "name". The value is stored for
                // the OK-button checks and also shown in the open dialog.
                warehouseOut = data.getStringExtra("name");
                warehouseOutView.setText(warehouseOut);
            } else if (requestCode == Common.WAREHOUSE_IN_KEY) {
                warehouseIn = data.getStringExtra("name");
                warehouseInView.setText(warehouseIn);
            }
        } else if (requestCode == 2 || PrincipalUtils.isLoginAuthorizationIn(this, LoginAuthorization.mgmtApp)) {
            loadingData(0);
        }
    }

    @Override
    public void onClick(View view) {
        // Instrumentation enter/exit hooks wrap the whole handler. Any keyword editing is
        // cancelled before the click is acted on.
        NBSActionInstrumentation.onClickEventEnter(view, this);
        Bundle bundle;
        editStatusManager.cancelEdit();
        switch (view.getId()) {
            case R.id.iv_add:
                // Logistics logins choose warehouses in a dialog. Other logins disable the add
                // button until loadCarSalesWarehouseDetails re-enables it in its callback, so
                // repeated taps cannot start overlapping setting loads.
                if (PrincipalUtils.isLoginAuthorizationIn(this, LoginAuthorization.logisticsApp)) {
                    showWarehouseDialog();
                } else {
                    view.setEnabled(false);
                    loadCarSalesWarehouseDetails();
                }
                break;
            case R.id.ob_order:
                // The animation is created on the first tap, binding the order panel, the list and
                // this button. Later taps only toggle it.
                if (orderViewAnimation == null) {
                    orderViewAnimation = new OrderViewAnimation(orderLayout, listView, (OrderButton) view);
                }
                orderViewAnimation.switchVisility();
                break;
            case R.id.ob_screen:
                screenManager.show(LoadMoveFieldFilterParameterListAsyncTask.class, mParams, new ScreenFragment.ScreenCallback() {
                    @Override
                    public void callback(ScreenResult result) {
                        // Reloads only when the dialog returns parameters that
                        // screenManager.compare finds different from the current ones. A cancelled
                        // or unchanged filter causes no request.
                        if (result != null && !screenManager.compare(result.getParams(), mParams)) {
                            mParams = result.getParams();
                            showLoading();
                            loadingData(0);
                        }
                    }
                });
                break;
            case R.id.btn_cancel:
                // Dialog cancel button. It also re-enables the add button, which stays disabled
                // only on the non-logistics path.
                findViewById(R.id.iv_add).setEnabled(true);
                dialog.cancel();
                break;
            case R.id.btn_ok:
                findViewById(R.id.iv_add).setEnabled(true);
                // In goods-move mode both warehouses are required and must differ. For example,
                // choosing the same name for out and in shows the same-warehouse toast and keeps
                // the dialog open. A valid pair passes the out warehouse on as the delivery
                // warehouse.
                if (BooleanUtils.isTrue(isGoodsMove)) {
                    if (StringUtils.isEmpty(warehouseOut)) {
                        ToastUtils.showLong(R.string.warehouse_out_not_null);
                    } else if (StringUtils.isEmpty(warehouseIn)) {
                        ToastUtils.showLong(R.string.warehouse_out_in_null);
                    } else if (warehouseOut.equals(warehouseIn)) {
                        ToastUtils.showLong(R.string.warehouse_out_not_warehouse_in_common);
                    } else {
                        loadAutoGoodsTypeValue(warehouseOut);
                        dialog.cancel();
                    }
                } else {
                    // In signed-difference mode no warehouse check is made, and the
                    // signed-difference screen opens instead.
                    startActivity(SignedDifferenceActivity.class);
                    dialog.cancel();
                }
                break;
            case R.id.ob_archiving_time:
                sortByOrderButton((OrderButton) view);
                break;
            case R.id.ob_total_money:
                sortByOrderButton((OrderButton) view);
                break;
            case R.id.tv_move_download:
                // Opens the business-data sync screen with the "move" flag. Its result arrives
                // under SYNC_CODE and reloads the list.
                bundle = new Bundle();
                bundle.putBoolean("move", true);
                startActivityForResult(SyncBusinessDataActivity.class, bundle, Common.SYNC_CODE);
                break;
            case R.id.txt_warehouse_out:
                // The type and request code are the same key, so onActivityResult can tell whether
                // the returned name belongs to the out field or the in field. The current text is
                // sent as the preselected value.
                startWarehouseSelector(R.string.title_select_warehouse_out, warehouseOutView.getText().toString(),
                        warehouseSelectors, Common.WAREHOUSE_OUT_KEY, Common.WAREHOUSE_OUT_KEY);
                break;
            case R.id.txt_warehouse_in:
                startWarehouseSelector(R.string.title_select_warehouse_in, warehouseInView.getText().toString(),
                        warehouseSelectors, Common.WAREHOUSE_IN_KEY, Common.WAREHOUSE_IN_KEY);
                break;
            default:
                break;
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Tracing hooks bracket creation.
        NBSTraceEngine.startTracing(getClass().getName());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_move_order_list);
        // Computed before initViews because initViews reads and may override it.
        isMgmtApp = PrincipalUtils.isLoginAuthorizationIn(this, LoginAuthorization.mgmtApp);
        initViews();
        // A logistics shipper also loads the default truck-sale warehouse, which
        // showWarehouseDialog later uses as the default in-warehouse.
        if (PrincipalUtils.isLoginAuthorizationIn(this, LoginAuthorization.logisticsApp) && EnterpriseUser.Role.shipper.equals(PrincipalUtils.getLastRole(this))) {
            loadUserWarehouseSetting();
        }
        NBSAppInstrumentation.activityCreateEndIns();
    }

    public void initViews() {
        // The title set here is replaced below for logistics shippers and warehouse keepers.
        setTitle(R.string.car_require_goods_list);
        if (PrincipalUtils.isLoginAuthorizationIn(this, LoginAuthorization.mgmtApp)) {
            findViewById(R.id.tv_move_download).setVisibility(View.INVISIBLE);
        }
        screenManager = new ScreenManager(this);
        loadErrorViewManager = new LoadErrorViewManager(this, findViewById(R.id.lv_move_order_list));

        // 默认的移仓日期筛选条件
        long mBeginDate = DateUtils.getFirstSecondOfSevenMonth().getTime();
        long mEndDate = DateUtils.getLastSecondOfToday().getTime();// 今天结束时间
        FieldFilterParameter mBeginDateParameter = new FieldFilterParameter("move_date", "move_datebegin_date", "本月",
                FieldFilter.ge("move_date", mBeginDate));
        FieldFilterParameter mEndDateParameter = new FieldFilterParameter("move_date", "move_dateend_date", "本月",
                FieldFilter.le("move_date", mEndDate));

        // Management logins also see only orders with status created by default.
        if (PrincipalUtils.isLoginAuthorizationIn(this, LoginAuthorization.mgmtApp)) {
            mParams = new FieldFilterParameter[]{
                    mBeginDateParameter,
                    mEndDateParameter,
                    new FieldFilterParameter("status", "move_status_created", "申请", FieldFilter.eq("status", Move.Status.created))};
        } else {
            mParams = new FieldFilterParameter[]{
                    mBeginDateParameter,
                    mEndDateParameter
            };
        }

        showBackKey();
        // Order matters here. The adapter must exist before initListView attaches it, and listView
        // must exist before initEditText passes it to EditStatusManager.
        initAdapter();
        initListView();
        initEditText();
        initOrderLayout();
        initOrderButton();
        initClick();

        showLoading();

        orderRevised = false;

        // A base_place of 104 replaces all filters with the created-status filter alone, so the
        // date range is dropped, and forces management mode. Any other value given recomputes the
        // mode from the login.
        orderType = getIntent().getIntExtra("base_place", -1);
        if (orderType != -1) {
            if (orderType == 104) {
                isMgmtApp = true;
                mParams = new FieldFilterParameter[]{
                        new FieldFilterParameter("status", "move_status_created", "申请",
                                FieldFilter.eq("status", Move.Status.created))
                };
            } else {
                isMgmtApp = PrincipalUtils.isLoginAuthorizationIn(this, LoginAuthorization.mgmtApp);
            }
        }

        // These role overrides run after the base_place block, so for logistics shippers and
        // warehouse keepers isMgmtApp ends up true whatever was passed. Both roles also load the
        // warehouse list that the selectors use.
        if (PrincipalUtils.isLoginAuthorizationIn(this, LoginAuthorization.logisticsApp) && EnterpriseUser.Role.shipper.equals(PrincipalUtils.getLastRole(this))) {
            setTitle("商品返仓");
            findViewById(R.id.tv_move_download).setVisibility(View.INVISIBLE);
            isMgmtApp = true;
            loadCarSalesWarehouse();
        } else if (PrincipalUtils.isLoginAuthorizationIn(this, LoginAuthorization.logisticsApp) && EnterpriseUser.Role.whKeeper.equals(PrincipalUtils.getLastRole(this))) {
            setTitle(R.string.goods_move_list);
            findViewById(R.id.tv_move_download).setVisibility(View.INVISIBLE);
            isMgmtApp = true;
            loadCarSalesWarehouse();
        }
        // The first load runs only after filters, mode and sort are all settled.
        loadingData(0);
    }

    private void initClick() {
        // Only the screen's own buttons are wired here. The dialog's views get their listeners in
        // showWarehouseDialog, because they exist only after the dialog is shown.
        setViewClickListener(R.id.tv_move_download, this);
        setViewClickListener(R.id.iv_add, this);
        setViewClickListener(R.id.ob_order, this);
        setViewClickListener(R.id.ob_screen, this);
        setViewClickListener(R.id.ob_archiving_time, this);
        setViewClickListener(R.id.ob_total_money, this);
    }

    private void initEditText() {
        EditText editText = (EditText) findViewById(R.id.et_find);
        editText.setHint(R.string.hint_code_find);
        editText.setHintTextColor(getColorValue(R.color.hint_text));
        editText.addTextChangedListener(new SearchKeyWordListener(this) {
            @Override
            public void searchKeyWord(String word) {
                // Each keyword from the listener restarts from page 0, so search results never
                // append to rows from an earlier query.
                keyWord = word;
                loadingData(0); // 当搜索的时候，重新加载第一页数据
            }
        });
        editText.setOnFocusChangeListener(new YkxFocusChangeListener());

        // Used by onClick and the item click listener to cancel editing, so it must exist before
        // any click can arrive.
        editStatusManager = new EditStatusManager(this, editText, listView);
    }

    private void initOrderLayout() {
        orderLayout = findViewById(R.id.layout_order);
    }

    private void initOrderButton() {
        // The default sort is move date descending. This matches the checked button with the
        // descending arrow below.
        fieldOrders = LoadMoveListAsyncTask.moveDateDescOrders;
        OrderButton orderButton = (OrderButton) findViewById(R.id.ob_archiving_time);
        orderButton.orderSelectOn(R.mipmap.arrow_desc);
        orderButton.setChecked(true);
        // Remembered so sortByOrderButton can switch off this button when another one is chosen.
        selectedOrderButton = orderButton;
    }

    private void initAdapter() {
        moveAdapter = new CommonAdapter<Move>(this, R.layout.item_move_order_list) {
            @Override
            public void convert(int position, ViewHolder holder, Move item) {
                holder.setText(R.id.txt_salesman_name, Utils.addMoveOrderTag(MoveOrderListActivity.this, item));
                holder.setText(R.id.txt_code, item.getCode());
                holder.setDate(R.id.txt_date, item.getMoveDate());
                // Builds the quantity text from large, mid and small unit totals, skipping any
                // that are zero. For example, if the formatter renders the totals 2, 0 and 5 as 2
                // and 5, the text is 2整5散.
                String countType = "";
                if (NumberUtils.isNotZero(item.getTotalLuQty())) {
                    countType = NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(item.getTotalLuQty()) + "整";
                }
                if (NumberUtils.isNotZero(item.getTotalMidQty())) {
                    countType += NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(item.getTotalMidQty()) + "中";
                }
                if (NumberUtils.isNotZero(item.getTotalQty())) {
                    countType += NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(item.getTotalQty()) + "散";
                }
                String total = countType;
                // When all three totals are zero the built text is empty, and 0 is shown instead.
                if (!StringUtils.isNotEmpty(total)) {
                    total = "0";
                }
                holder.setText(R.id.txt_total, total);
                holder.setText(R.id.txt_total_money, item.getTotalMoney());
                holder.setText(R.id.txt_status, Utils.getMoveOrderStatus(MoveOrderListActivity.this, item.getStatus()));
                holder.setText(R.id.txt_warehouse_out, item.getWarehouseOut());
                holder.setText(R.id.txt_warehouse_in, item.getWarehouseIn());
            }
        };
    }

    private void initListView() {
        listView = (PullToRefreshSwipeMenuListView) findViewById(R.id.lv_move_order_list);
        listView.setAdapter(moveAdapter);
        listView.setShowBackTop(true);
        listView.setOnItemClickListener(itemClickListener);
        listView.setMenuCreator(mSwipeMenuCreator);
        listView.setOnMenuItemClickListener(menuItemClickListener);
        // BOTH enables pull-down and pull-up, and both are handled by refreshListener.
        listView.setMode(PullToRefreshBase.Mode.BOTH);
        listView.setOnRefreshListener(refreshListener);
        // Reaching the last row also requests the next page. The loadingNextPage guard in
        // loadingData drops this call if a page request is already running.
        listView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
            @Override
            public void onLastItemVisible() {
                loadingData(page);
            }
        });
    }

    /**
     * 加载主界面数据
     */
    private void loadingData(int pageIndex) {
        // Page 0 skips the guard, so a refresh or new search always runs even while a later page
        // is loading.
        if (pageIndex != 0) {
            if (loadingNextPage) {
                return;
            }
            loadingNextPage = true;
        }
        LoadMoveListAsyncTask task = new LoadMoveListAsyncTask(this,
                isMgmtApp, pageIndex, keyWord, mParams, fieldOrders);
        task.setAsyncTaskCallback(new ListAsyncTaskCallback<LoadMoveListAsyncTaskResult, Move>(this, pageIndex) {
            @Override
            public void callback(List<Move> moves, int totalPage) {
                // A first-page result replaces all rows and resets page to 1. A later page clears
                // the guard, appends its rows and advances page by the returned totalPage.
                if (pageIndex == 0) {
                    moveAdapter.notifyDataSetChanged(moves);
                    page = 1;
                } else {
                    loadingNextPage = false;
                    moveAdapter.addItems(moves);
                    page = page + totalPage;
                }

                // Ends the pull indicator for both pull directions.
                listView.onRefreshComplete();

                // The error view is hidden only when rows came back. An empty result leaves it as
                // it was.
                if (CollectionUtils.isNotEmpty(moves)) {
                    loadErrorViewManager.hide();
                }

                dismissLoading();
            }

            @Override
            public void loadError(String message) {
                // The retry button on the error view starts over from the first page with the
                // loading indicator shown.
                loadErrorViewManager.show(message, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        NBSActionInstrumentation.onClickEventEnter(v, this);
                        showLoading();
                        loadingData(0);
                        NBSActionInstrumentation.onClickEventExit();
                    }
                });
            }
        });
        task.execute();
    }

    /**
     * 排序
     */
    private void sortByOrderButton(OrderButton orderButton) {
        int imageRes;
        // The button's checked state picks the direction. For example, the total-money button when
        // checked gives totalMoneyDescOrders with the descending arrow, and when unchecked gives
        // totalMoneyAscOrders with the ascending arrow. An unknown id keeps the current order but
        // still updates the arrow.
        if (orderButton.isChecked()) {
            imageRes = R.mipmap.arrow_desc;
            switch (orderButton.getId()) {
                case R.id.ob_archiving_time:
                    fieldOrders = LoadMoveListAsyncTask.moveDateDescOrders;
                    break;
                case R.id.ob_total_money:
                    fieldOrders = LoadMoveListAsyncTask.totalMoneyDescOrders;
                    break;
                default:
                    break;
            }
        } else {
            imageRes = R.mipmap.arrow_asc;
            switch (orderButton.getId()) {
                case R.id.ob_archiving_time:
                    fieldOrders = LoadMoveListAsyncTask.moveDateAscOrders;
                    break;
                case R.id.ob_total_money:
                    fieldOrders = LoadMoveListAsyncTask.totalMoneyAscOrders;
                    break;
                default:
                    break;
            }
        }

        // Only one sort button shows as selected at a time. The previous one is switched off only
        // when a different button was tapped.
        if (selectedOrderButton != null && !selectedOrderButton.equals(orderButton)) {
            selectedOrderButton.orderSelectOff();
        }

        orderButton.orderSelectOn(imageRes);
        selectedOrderButton = orderButton;
        // A new sort always reloads from page 0, because appended pages under the old order would
        // be mixed.
        loadingData(0);
    }

    /**
     * 点击查看移仓单详情
     */
    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            NBSActionInstrumentation.onItemClickEnter(view, position, this);
            editStatusManager.cancelEdit();
            Bundle b = new Bundle();
            // Only the id is sent. The detail screen opens with request code 2, so a non-OK return
            // reloads the list in onActivityResult.
            b.putString("id", moveAdapter.getItem(position).getId());
            // The 104 origin is forwarded so the detail screen knows it was reached from this
            // mode.
            if (orderType == 104) {
                b.putInt("from_move_order_list_activity", orderType);
            }
            startActivityForResult(MoveOrderDetailsActivity.class, b, 2);

            NBSActionInstrumentation.onItemClickExit();
        }
    };

    private Button cancelButton;
    private Button okButton;
    private TextView warehouseOutView, warehouseInView;

    /**
     * The warehouse dialog. It is rebuilt on each showWarehouseDialog call, and the OK and cancel
     * handlers in onClick close it.
     */
    private Dialog dialog;

    /**
     * 商品调拨
     */
    private Boolean isGoodsMove = true;
    private RadioButton goodsMoveRadio;
    private RadioButton signedDifferenceRadio;
    private RadioGroup moveRadioGroup;

    /**
     * Warehouse names chosen in the dialog. They persist between openings, because
     * showWarehouseDialog overwrites them only for logistics shippers.
     */
    private String warehouseOut, warehouseIn;

    private void showWarehouseDialog() {
        // The dialog is 90 percent of the screen width. For example, a 1080-pixel-wide screen
        // gives 972.
        int dialogWidth = (int) (ScreenInfo.WIDTH * 0.9);
        dialog = new AlertDialog.Builder(this).create();
        // The dialog is shown before its window is configured and given content, so the window
        // attributes below apply to a live window.
        dialog.show();
        // 允许对话框获得焦点并弹出输入法
        dialog.getWindow()
                .clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                        | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        dialog.getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);

        // Tapping outside does not close the dialog, so it normally closes through its cancel
        // button or a valid OK.
        dialog.setCanceledOnTouchOutside(false);
        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        dialog.getWindow().setAttributes(lp);

        Window window = dialog.getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        params.width = dialogWidth;
        window.setAttributes(params);
        window.setGravity(Gravity.CENTER);
        window.setContentView(R.layout.item_move_warehouse);
        window.setBackgroundDrawableResource(R.drawable.frame);

        warehouseOutView = (TextView) window.findViewById(R.id.txt_warehouse_out);
        warehouseInView = (TextView) window.findViewById(R.id.txt_warehouse_in);
        warehouseOutView.setOnClickListener(this);
        warehouseInView.setOnClickListener(this);

        // A logistics shipper starts with the last-used warehouse as out and the default
        // truck-sale warehouse as in. If loadUserWarehouseSetting has not finished,
        // defaultWarehouse is still null and the in field stays blank.
        if (PrincipalUtils.isLoginAuthorizationIn(this, LoginAuthorization.logisticsApp) && EnterpriseUser.Role.shipper.equals(PrincipalUtils.getLastRole(this))) {
            warehouseOut = PrincipalUtils.getLastWarehouse(this);
            warehouseIn = defaultWarehouse;
        }
        if (StringUtils.isNotEmpty(warehouseOut)) {
            warehouseOutView.setText(ObjectUtils.toString(warehouseOut));
        }

        if (StringUtils.isNotEmpty(warehouseIn)) {
            warehouseInView.setText(ObjectUtils.toString(warehouseIn));
        }

        cancelButton = (Button) window.findViewById(R.id.btn_cancel);
        okButton = (Button) window.findViewById(R.id.btn_ok);
        goodsMoveRadio = (RadioButton) window.findViewById(R.id.rb_goods_move);
        signedDifferenceRadio = (RadioButton) window.findViewById(R.id.rb_signed_difference);
        moveRadioGroup = (RadioGroup) window.findViewById(R.id.rg_move);
        // The group and isGoodsMove are reset to goods move on each open. After that, isGoodsMove
        // follows the listener.
        moveRadioGroup.check(R.id.rb_goods_move);
        isGoodsMove = true;
        cancelButton.setOnClickListener(this);
        okButton.setOnClickListener(this);
        // Keeps isGoodsMove in step with whichever radio is checked. The OK handler reads it to
        // choose between goods move and signed difference.
        moveRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (goodsMoveRadio.isChecked()) {
                    isGoodsMove = true;
                }
                if (signedDifferenceRadio.isChecked()) {
                    isGoodsMove = false;
                }
            }
        });
    }

    /**
     * The selector receives the selection type, the title resource id, the current name and the
     * warehouse list. It returns its choice under "name" to onActivityResult for requestCode.
     */
    private void startWarehouseSelector(int requestTitle, String oldValue, ArrayList<SelectorObject> selectorObject, int type, int requestCode) {
        Intent intent = new Intent(this, CommonSelectorActivity.class);
        intent.putExtra("type", type);
        intent.putExtra("title", requestTitle);
        intent.putExtra("name", oldValue);
        intent.putExtra("selector", selectorObject);
        startActivityForResult(intent, requestCode);
    }

    /**
     * Options for both warehouse selectors. loadCarSalesWarehouse fills it, and only logistics
     * shippers and warehouse keepers trigger that in initViews.
     */
    private ArrayList<SelectorObject> warehouseSelectors;//仓库列表

    /**
     * 加载仓库列表
     */
    public void loadCarSalesWarehouse() {
        LoadWarehouseListAsyncTask loadWarehouseListAsyncTask = new LoadWarehouseListAsyncTask(this, true);
        loadWarehouseListAsyncTask.setAsyncTaskCallback(new AsyncTaskCallback<LoadWarehouseListAsyncTaskResult>() {
            @Override
            public void action(LoadWarehouseListAsyncTaskResult result) {
                // On failure the list is left as it was and the message is handled centrally.
                if (result.getStatus() != AsyncTaskResult.SUCCESS) {
                    AsyncTaskUtils.handleMessage(MoveOrderListActivity.this, result, Common.LOAD);
                } else {
                    List<String> warehouses = result.getWarehouses();
                    // A fresh list is built on success. It stays empty when no warehouses come
                    // back, and each name is wrapped in its own SelectorObject.
                    warehouseSelectors = new ArrayList<>();
                    if (CollectionUtils.isNotEmpty(warehouses)) {
                        int size = warehouses.size();
                        for (int i = 0; i < size; i++) {
                            SelectorObject object = new SelectorObject();
                            object.setName(warehouses.get(i));
                            warehouseSelectors.add(object);
                        }
                    }
                }
            }
        });
        loadWarehouseListAsyncTask.execute();
    }

    /**
     * In-warehouse default for logistics shippers. loadUserWarehouseSetting sets it from the
     * truck-sale warehouse setting.
     */
    private String defaultWarehouse;

    /**
     * 加载默认供货仓
     */
    private void loadUserWarehouseSetting() {
        // Reads the truck-sale warehouse setting. Without it the shipper flow cannot continue, so
        // a failed or null result shows a toast, hides loading and closes the activity.
        showLoading();
        LoadEnterpriseUserSettingDetailAsyncTask loadEnterpriseUserSettingDetailAsyncTask = new LoadEnterpriseUserSettingDetailAsyncTask(this, EnterpriseUserSetting.Code.truckSaleWarehouse);
        loadEnterpriseUserSettingDetailAsyncTask.setAsyncTaskCallback(new AsyncTaskCallback<LoadEnterpriseUserSettingDetailAsyncTaskResult>() {
            @Override
            public void action(LoadEnterpriseUserSettingDetailAsyncTaskResult result) {
                if (result != null) {
                    if (result.getStatus() != AsyncTaskResult.SUCCESS) {
                        AsyncTaskUtils.handleMessage(MoveOrderListActivity.this, result, Common.LOAD, new AsyncTaskUtils.ErrorCallback() {
                            @Override
                            public void loadError(String message) {
                                ToastUtils.showShort(AsyncTaskUtils.getMessageString(MoveOrderListActivity.this, result, R.string.loading_user_fail));
                                dismissLoading();
                                finish();
                            }
                        });
                    } else {
                        // A success with no setting leaves defaultWarehouse null.
                        if (result.getEnterpriseUserSetting() != null)
                            defaultWarehouse = result.getEnterpriseUserSetting().getValue();
                    }
                } else {
                    ToastUtils.showShort(AsyncTaskUtils.getMessageString(MoveOrderListActivity.this, null, R.string.loading_user_fail));
                    dismissLoading();
                    finish();
                }
            }
        });
        loadEnterpriseUserSettingDetailAsyncTask.execute();
    }

    public SwipeMenuCreator mSwipeMenuCreator = new SwipeMenuCreator() {
        @Override
        public void create(SwipeMenu menu, int position) {
            // Every row gets one Delete item. Its background uses the same rule the click listener
            // uses: red only for orders that are pushed and have status created, grey otherwise.
            Move item = moveAdapter.getItem(position);
            SwipeMenuItem deleteItem = new SwipeMenuItem(
                    getApplicationContext());
            deleteItem.setWidth(ScreenInfo.dpCpx(Common.SWIPE_WIDTH));
            deleteItem.setTitle(R.string.delete);
            deleteItem.setTitleSize(Common.SWIPE_SIZE);
            deleteItem.setTitleColor(Color.WHITE);
            if (item != null && item.getIsPushed() != null && item.getIsPushed() && item.getStatus() != null && Move.Status.created.equals(item.getStatus())) {
                deleteItem.setBackground(R.color.delete_back);
            } else {
                deleteItem.setBackground(R.color.selected_gray);
            }
            menu.addMenuItem(deleteItem);
        }
    };

    SwipeMenuListView.OnMenuItemClickListener menuItemClickListener = new SwipeMenuListView.OnMenuItemClickListener() {
        @Override
        public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
            final Move move = moveAdapter.getItem(position);
            // Only pushed orders with status created can be deleted, and only after the user
            // confirms. Orders not yet pushed, where the flag is null or false, get a toast
            // instead. Pushed orders in other statuses do nothing.
            if (move != null && move.getIsPushed() != null && move.getIsPushed() && move.getStatus() != null && Move.Status.created.equals(move.getStatus())) {
                DialogUtils.commonDialog(getContext(), R.string.delete_move_order, R.string.dialog_pending_message, R.string.yes, R.string.deny, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        showLoading(R.string.in_process_of_delete);
                        deleteMove(move);
                    }
                });

            } else if (move != null && (move.getIsPushed() == null || !(move.getIsPushed()))) {
                ToastUtils.showLong(R.string.move_order_no_sync_not_delete);
            }
            return false;
        }
    };

    /**
     * 删除单据
     */
    private void deleteMove(final Move move) {
        // Deletes by id. On success the row is removed locally, orderRevised is set for the
        // caller, and a sync runs that reloads page 0 when it finishes. The loading dialog is
        // dismissed whatever the outcome.
        DeleteMoveAsyncTask deleteMoveAsyncTask = new DeleteMoveAsyncTask(this, move.getId());
        deleteMoveAsyncTask.setAsyncTaskCallback(new AsyncTaskCallback() {
            @Override
            public void action(AsyncTaskResult result) {
                if (result != null) {
                    if (result.getStatus() != AsyncTaskResult.SUCCESS) {
                        AsyncTaskUtils.handleMessage(getContext(),
                                result, Common.DELETE);
                    } else {
                        moveAdapter.removeItem(move);
                        ToastUtils.showShort(R.string.delete_success);
                        orderRevised = true;
                        syncData();
                    }
                } else {
                    ToastUtils.showShort(AsyncTaskUtils.getMessageString(getContext(), R.string.toast_delete_fail));
                }
                dismissLoading();
            }
        });
        deleteMoveAsyncTask.execute();
    }

    /**
     * 单据列表刷新
     */
    private PullToRefreshBase.OnRefreshListener2<SwipeMenuListView> refreshListener = new PullToRefreshBase.OnRefreshListener2<SwipeMenuListView>() {
        @Override
        public void onPullDownToRefresh(PullToRefreshBase<SwipeMenuListView> refreshView) {
            // Pull-down reloads page 0 at once, and the sync it starts reloads page 0 again when
            // it completes.
            showLoading();
            loadingData(0);
            syncData();
        }

        @Override
        public void onPullUpToRefresh(PullToRefreshBase<SwipeMenuListView> refreshView) {
            // Pull-up requests the next page, subject to the loadingNextPage guard.
            loadingData(page);
        }
    };

    public void syncData() {
        // Syncs the move and move detail tables, together with the image file fields configured
        // for biz_order and bas_image.
        SyncAsyncTask syncAsyncTask = new SyncAsyncTask(this, TableFieldConfiguration.getImageFileFields("biz_order", "bas_image"), "biz_move", "biz_move_dtl");
        syncAsyncTask.setAsyncTaskCallback(new AsyncTaskCallback() {
            @Override
            public void action(AsyncTaskResult result) {
                switch (result.getStatus()) {
                    case AsyncTaskResult.SUCCESS:
                        LogUtils.i("静默同步成功");
                        // After a successful sync the unit price precision is refreshed.
                        FieldLengthLimit.loadUnitPriceScale(MoveOrderListActivity.this);//更新单位精度
                        break;
                    case AsyncTaskResult.ERROR_NETWORK:
                        ToastUtils.showShort(R.string.toast_sync_error);
                        break;
                    case AsyncTaskResult.ERROR_UNAUTHENTICATED_API:
                        ToastUtils.showShort(AsyncTaskUtils.getMessageString(MoveOrderListActivity.this, result, R.string.dialog_login_by_lose_efficacy));
                        break;
                    case AsyncTaskResult.ERROR:
                        ToastUtils.showShort(AsyncTaskUtils.getMessageString(MoveOrderListActivity.this, result, R.string.toast_sync_error));
                        break;
                    default:
                        break;
                }
                // Every status ends here, so callers of syncData rely on this callback to hide
                // loading and show fresh first-page data.
                dismissLoading();
                loadingData(0);
            }
        });
        syncAsyncTask.execute();
    }

    /**
     * Temporary delivery warehouse, read from the "user" shared preferences. It only decides
     * whether the promotion-sale setup prompt is shown.
     */
    private String temporaryWarehouse = "";//临时出货仓

    /***
     * 加载车销默认的出货仓设置
     */
    public void loadCarSalesWarehouseDetails() {
        // Resolves the delivery warehouse for non-logistics users from the truck-sale warehouse
        // setting. If none is set, the car-sale setup dialog opens. If a last warehouse exists,
        // the editor opens. Otherwise an empty temporary warehouse brings up the promotion-sale
        // setup, and a non-empty one opens the editor.
        showLoading();
        LoadEnterpriseUserSettingDetailAsyncTask loadEnterpriseUserSettingDetailAsyncTask = new LoadEnterpriseUserSettingDetailAsyncTask(this, EnterpriseUserSetting.Code.truckSaleWarehouse);
        loadEnterpriseUserSettingDetailAsyncTask.setAsyncTaskCallback(new AsyncTaskCallback<LoadEnterpriseUserSettingDetailAsyncTaskResult>() {
            @Override
            public void action(LoadEnterpriseUserSettingDetailAsyncTaskResult result) {
                if (result != null) {
                    if (result.getStatus() != AsyncTaskResult.SUCCESS) {
                        ToastUtils.showLong(AsyncTaskUtils.getMessageString(MoveOrderListActivity.this, result, R.string.loading_fail));
                    } else {
                        String deliveryWarehouse = result.getEnterpriseUserSetting() != null ? result.getEnterpriseUserSetting().getValue() : null;
                        if (StringUtils.isEmpty(deliveryWarehouse)) {//仓库不存在
                            DialogUtils.setupCarSale(MoveOrderListActivity.this);
                        } else {
                            if (StringUtils.isNotEmpty(PrincipalUtils.getLastWarehouse(MoveOrderListActivity.this))) {
                                if (StringUtils.isNotEmpty(PrincipalUtils.getLastWarehouse(MoveOrderListActivity.this)) && StringUtils.isNotEmpty(deliveryWarehouse)) {
                                    loadAutoGoodsTypeValue(deliveryWarehouse);
                                } else {
                                    ToastUtils.showShort(R.string.this_saleman_no_warehouse);
                                }
                            } else {
                                temporaryWarehouse = SharedPreferencesUtils.getString(MoveOrderListActivity.this.getApplication(), "user", "temporary_delivery_warehouse", "");
                                if (StringUtils.isEmpty(temporaryWarehouse)) {
                                    DialogUtils.setupPromotionSale(MoveOrderListActivity.this);
                                } else {
                                    if (StringUtils.isNotEmpty(deliveryWarehouse)) {
                                        loadAutoGoodsTypeValue(deliveryWarehouse);
                                    } else {
                                        ToastUtils.showShort(R.string.this_saleman_no_warehouse);
                                    }
                                }
                            }

                        }
                    }
                } else {
                    ToastUtils.showLong(AsyncTaskUtils.getMessageString(MoveOrderListActivity.this, null, R.string.loading_fail));
                }
                // Every branch ends here, re-enabling the add button that onClick disabled and
                // hiding the loading dialog.
                findViewById(R.id.iv_add).setEnabled(true);
                dismissLoading();
            }
        });
        loadEnterpriseUserSettingDetailAsyncTask.execute();
    }

    /**
     * 加载设置-->移仓单默认商品选择方式
     */
    public void loadAutoGoodsTypeValue(final String deliveryWarehouse) {
        // Loads the move auto goods select type setting and passes its value, which may be null,
        // to the editor with the delivery warehouse. Logistics logins also pass the in-warehouse
        // chosen in the dialog. Request code 1 makes a returned move start a sync.
        LoadEnterpriseUserSettingDetailAsyncTask loadEnterpriseSettingDetailAsyncTask = new LoadEnterpriseUserSettingDetailAsyncTask(this, EnterpriseUserSetting.Code.moveAutoGoodsSelectType);
        loadEnterpriseSettingDetailAsyncTask.setAsyncTaskCallback(new AsyncTaskCallback<LoadEnterpriseUserSettingDetailAsyncTaskResult>() {
            @Override
            public void action(LoadEnterpriseUserSettingDetailAsyncTaskResult result) {
                if (result != null) {
                    if (result.getStatus() != AsyncTaskResult.SUCCESS) {
                        ToastUtils.showLong(AsyncTaskUtils.getMessageString(MoveOrderListActivity.this, result, R.string.loading_fail));
                    } else {
                        String value = result.getEnterpriseUserSetting() != null ? result.getEnterpriseUserSetting().getValue() : null;
                        Bundle bundle = new Bundle();
                        bundle.putString("auto_goods_type_value", value);
                        if (PrincipalUtils.isLoginAuthorizationIn(MoveOrderListActivity.this, LoginAuthorization.logisticsApp)) {
                            bundle.putString("warehouse_in", warehouseIn);
                        }
                        bundle.putString("delivery_warehouse", deliveryWarehouse);
                        startActivityForResult(EditMoveOrderActivity.class, bundle, 1);
                    }
                } else {
                    ToastUtils.showLong(AsyncTaskUtils.getMessageString(MoveOrderListActivity.this, null, R.string.loading_fail));
                }
            }
        });
        loadEnterpriseSettingDetailAsyncTask.execute();
    }

    /**
     * 处理移仓的手机物理返回键
     */
    @Override
    public void onBackPressed() {
        // All three back paths return the same RESULT_OK extras: whether an order was deleted and
        // the base_place value. The caller can use them to decide whether to refresh.
        Intent it = new Intent();
        it.putExtra("ORDER_HAD_BEEN_REVISE", orderRevised);
        it.putExtra("ORDER_TYPE", orderType);
        setResult(RESULT_OK, it);
        finish();
    }

    /**
     * 这个点击后退后调用
     */
    @Override
    public void onBackKey() {
        Intent it = new Intent();
        it.putExtra("ORDER_HAD_BEEN_REVISE", orderRevised);
        it.putExtra("ORDER_TYPE", orderType);
        setResult(RESULT_OK, it);
        finish();
    }

    @Override
    public void onBackClick(View v) {
        Intent it = new Intent();
        it.putExtra("ORDER_HAD_BEEN_REVISE", orderRevised);
        it.putExtra("ORDER_TYPE", orderType);
        setResult(RESULT_OK, it);
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Instrumentation hooks; the key handling itself is left to the superclass.
        NBSActionInstrumentation.onKeyDownAction(keyCode, this.getClass().getName());
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onRestart() {
        // Lifecycle overrides from here on only surround the superclass calls with instrumentation
        // hooks.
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
}
