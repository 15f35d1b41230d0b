/*
 * Shows a paged, searchable, sortable and filterable list of stock-check orders. From the list the
 * user can swipe to delete orders still in created status, tap one to open its details, or start a
 * new check after picking a warehouse. Every list load goes through loadingData, which replaces
 * the rows for page 0 and appends them for later pages, tracking the next page in the page field.
 * The search keyword, filter parameters and sort orders live in fields and are passed to each
 * load, so changing any of them reloads from page 0. Replies from the selector and other screens
 * come back through onActivityResult, which either opens the new-check screen or reloads the list.
 */
package ue.ykx.other.goods;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;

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
import java.util.Map;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;

import ue.core.bas.asynctask.LoadSettingListAsyncTask;
import ue.core.bas.asynctask.LoadWarehouseListAsyncTask;
import ue.core.bas.asynctask.result.LoadSettingListAsyncTaskResult;
import ue.core.bas.asynctask.result.LoadWarehouseListAsyncTaskResult;
import ue.core.bas.entity.Setting;
import ue.core.biz.asynctask.DeleteCheckStockAsyncTask;
import ue.core.biz.asynctask.LoadCheckStockFieldFilterParameterListAsyncTask;
import ue.core.biz.asynctask.LoadCheckStockListAsyncTask;
import ue.core.biz.asynctask.result.LoadCheckStockListAsyncTaskResult;
import ue.core.biz.entity.CheckStock;
import ue.core.common.asynctask.AsyncTaskCallback;
import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.common.query.FieldFilterParameter;
import ue.core.common.query.FieldOrder;
import ue.core.common.util.DateFormatUtils;
import ue.core.common.util.ObjectUtils;
import ue.core.common.util.SharedPreferencesUtils;
import ue.ykx.R;
import ue.ykx.adapter.CommonAdapter;
import ue.ykx.adapter.ViewHolder;
import ue.ykx.base.BaseActivity;
import ue.ykx.screen.ScreenFragment;
import ue.ykx.screen.ScreenResult;
import ue.ykx.selector.CommonSelectorActivity;
import ue.ykx.selector.SelectorObject;
import ue.ykx.util.AsyncTaskUtils;
import ue.ykx.util.Common;
import ue.ykx.util.DialogUtils;
import ue.ykx.util.EditStatusManager;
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
 * 商品库存盘点
 */
@NBSInstrumented
public class GoodsStockInventoryListActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Trace unit for the NBS instrumentation.
     */
    public NBSTraceUnit _nbs_trace;
    /**
     * 加载错误提示和重新加载管理器
     */
    private LoadErrorViewManager loadErrorManager;
    /**
     * 商品库存盘点列表
     */
    private PullToRefreshSwipeMenuListView pullToRefreshListView;
    /**
     * 商品库存盘点列表适配器
     */
    private CommonAdapter<CheckStock> stockAdapter;
    /**
     * 商品库存盘点列表排序和筛选布局
     */
    private View orderLayout;
    /**
     * 列表筛选参数
     */
    private FieldFilterParameter[] mParams;
    /**
     * 列表排序
     */
    private FieldOrder[] fieldOrders;
    /**
     * 当前页
     */
    private int page;
    /**
     * True while a request for a page after the first is in flight; set in loadingData and cleared
     * only in its success callback.
     */
    private boolean loadingNextPage;
    /**
     * 列表中选中的Button
     */
    private OrderButton selectedOrderButton;
    /**
     * 关键字搜索内容
     */
    private String searchKeyWord;
    /**
     * Opens the filter screen and compares the parameters it returns with mParams to decide
     * whether a reload is needed.
     */
    private ScreenManager screenManager;
    /**
     * 商品盘点仓库
     */
    private ArrayList<SelectorObject> selectorObjects;
    /**
     * Warehouse names from the last successful warehouse load; settingSelector turns each one into
     * a selector entry.
     */
    private List<String> warehouses;
    /**
     * Server setting for hiding stock, written by applySettings and also saved to shared
     * preferences; false until the settings load succeeds.
     */
    private boolean hideStock = false;
    /**
     * Created on the first tap of the order button, once orderLayout and the list view already
     * exist.
     */
    private OrderViewAnimation orderViewAnimation;
    /**
     * Created in initEditText; item clicks and button clicks call cancelEdit on it before they
     * act.
     */
    private EditStatusManager editStatusManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Tracing starts before super.onCreate so that layout inflation and initViews are
        // measured, and it ends after them.
        NBSTraceEngine.startTracing(getClass().getName());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_goods_stock_inventory_list);
        initViews();
        NBSAppInstrumentation.activityCreateEndIns();
    }

    /**
     * 初始化View
     */
    public void initViews() {
        setTitle(R.string.title_stock_inventory_list);
        screenManager = new ScreenManager(this);
        loadErrorManager = new LoadErrorViewManager(this, findViewById(R.id.lv_goods_stock_inventory_list));

        // Order matters: the adapter must exist before initListView attaches it, the list view
        // must exist before initEditText passes it to EditStatusManager, and initOrderButton must
        // set fieldOrders before the first load.
        initAdapter();
        showBackKey();
        initOrderButton();
        initListView();
        initEditText();
        initOrderLayout();
        initClick();
        // The first list load and the settings load run together, and the success callback of each
        // calls dismissLoading.
        showLoading();
        loadingData(0);

        loadSettings();
    }

    private void initOrderButton() {
        OrderButton ob_date = (OrderButton) findViewById(R.id.ob_inventory_date);
        // The default sort is check date descending, which matches the down arrow and the checked
        // state set on the date button.
        fieldOrders = LoadCheckStockListAsyncTask.checkDateDescOrders;
        ob_date.orderSelectOn(R.mipmap.arrow_desc);
        ob_date.setChecked(true);
        // Kept so that selectOrder can switch this button's arrow off when a different order
        // button is chosen.
        selectedOrderButton = ob_date;
    }

    /**
     * 初始化排序列表
     */
    private void initOrderLayout() {
        orderLayout = findViewById(R.id.layout_order);
    }

    /**
     * click监听方法初始化
     */
    private void initClick() {
        // All four views go to onClick; the date button reaches its default branch because it is
        // an OrderButton.
        setViewClickListener(R.id.iv_add, this);
        setViewClickListener(R.id.ob_order, this);
        setViewClickListener(R.id.ob_screen, this);
        setViewClickListener(R.id.ob_inventory_date, this);
    }

    /**
     * 初始化搜索编辑框
     */
    private void initEditText() {
        EditText editText = (EditText) findViewById(R.id.et_find);
        // The scan button is hidden on this screen, so searching is by typed keyword only.
        findViewById(R.id.iv_scan).setVisibility(View.GONE);
        editText.addTextChangedListener(new SearchKeyWordListener(this) {
            @Override
            public void searchKeyWord(String key) {
                // Each keyword change replaces the stored keyword and reloads from page 0, so
                // paging restarts under the new search.
                searchKeyWord = key;
                loadingData(0);
            }
        });
        editText.setOnFocusChangeListener(new YkxFocusChangeListener());
        editStatusManager = new EditStatusManager(this, editText, pullToRefreshListView, false);
    }

    /**
     * 初始化列表适配器
     */
    private void initAdapter() {
        stockAdapter = new CommonAdapter<CheckStock>(this, R.layout.item_goods_stock_inventory_list) {
            @Override
            public void convert(int position, ViewHolder holder, CheckStock checkStock) {
                //盘点单号
                holder.setText(R.id.txt_inventory_code, checkStock.getCode());
                //盘点日期
                holder.setText(R.id.txt_inventory_date, DateFormatUtils.format(checkStock.getCheckDate()));
                //单据状态
                holder.setText(R.id.txt_status, Utils.getCheckStockStatus(GoodsStockInventoryListActivity.this, checkStock.getStatus()));
                //盘点仓库
                holder.setText(R.id.txt_inventory_warehouse, ObjectUtils.toString(checkStock.getWarehouse()));
                //库管员
                holder.setText(R.id.txt_wh_keeper, ObjectUtils.toString(checkStock.getOperatorName()));
                //盘点人
                holder.setText(R.id.txt_inventory_person, ObjectUtils.toString(checkStock.getCheckerName()));
                //备注(如果有备注, 则显示)
                if (StringUtils.isNotEmpty(checkStock.getRemark())) {
                    holder.setText(R.id.txt_remark, ObjectUtils.toString(checkStock.getRemark()));
                    holder.getView(R.id.tr_remark).setVisibility(View.VISIBLE);
                } else {
                    // The else branch is needed because holders are reused: without it, a row
                    // bound earlier with a remark would keep showing that remark.
                    holder.getView(R.id.tr_remark).setVisibility(View.GONE);
                }
            }
        };
    }

    /**
     * 侧滑删除按钮(仅新建状态的盘点单显示为红色)
     */
    public SwipeMenuCreator mSwipeMenuCreator = new SwipeMenuCreator() {

        @Override
        public void create(SwipeMenu menu, int position) {
            // The menu is built for each position. A delete item is always added, but only
            // created-status orders get the delete background; the rest are drawn gray, and the
            // click listener ignores them.
            CheckStock checkStock = stockAdapter.getItem(position);
            // create "delete" item
            SwipeMenuItem deleteItem = new SwipeMenuItem(
                    getApplicationContext());
            deleteItem.setWidth(ScreenInfo.dpCpx(Common.SWIPE_WIDTH));
            deleteItem.setTitle(R.string.delete);
            deleteItem.setTitleSize(Common.SWIPE_SIZE);
            deleteItem.setTitleColor(Color.WHITE);
            if (checkStock != null && checkStock.getStatus() != null && CheckStock.Status.created.equals(checkStock.getStatus())) {
                deleteItem.setBackground(R.color.delete_back);
            } else {
                deleteItem.setBackground(R.color.selected_gray);
            }
            menu.addMenuItem(deleteItem);
        }

    };
    /**
     * 侧滑菜单监听
     */
    SwipeMenuListView.OnMenuItemClickListener menuItemClickListener = new SwipeMenuListView.OnMenuItemClickListener() {
        @Override
        public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
            final CheckStock checkStock = stockAdapter.getItem(position);
            // Only created-status orders open the confirm dialog, so a tap on the gray item does
            // nothing for other statuses.
            if (checkStock != null && checkStock.getStatus() != null && CheckStock.Status.created.equals(checkStock.getStatus())) {
                DialogUtils.showDialog(getContext(),
                        R.string.delete,
                        getString(R.string.dialog_delete_inventory_order),
                        R.string.yes,
                        R.string.deny,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The loading dialog is closed in the callback of
                                // deleteCheckStock, whatever the outcome.
                                showLoading(R.string.in_process_of_delete);
                                deleteCheckStock(checkStock);
                            }
                        });
            }
            // Returning false lets the swipe menu close after the tap, whether or not a dialog was
            // shown.
            return false;
        }
    };

    /**
     * 商品库存盘点列表, 执行删除动作
     *
     * @param checkStock 盘点信息
     */
    private void deleteCheckStock(final CheckStock checkStock) {
        // The delete is sent by id. Only on SUCCESS is that same CheckStock object removed from
        // the adapter, so the row disappears without a reload.
        DeleteCheckStockAsyncTask deleteCheckStockAsyncTask = new DeleteCheckStockAsyncTask(this, checkStock.getId());
        deleteCheckStockAsyncTask.setAsyncTaskCallback(new AsyncTaskCallback() {
            @Override
            public void action(AsyncTaskResult result) {
                if (result != null) {
                    if (result.getStatus() != AsyncTaskResult.SUCCESS) {
                        AsyncTaskUtils.handleMessage(getContext(), result, Common.DELETE);
                    } else {
                        stockAdapter.removeItem(checkStock);
                        ToastUtils.showShort(R.string.delete_success);
                    }
                } else {
                    // A null result gets a generic delete-failed message instead of the server's
                    // error handling.
                    ToastUtils.showShort(AsyncTaskUtils.getMessageString(getContext(), R.string.toast_delete_fail));
                }
                // Runs on every path and closes the dialog shown before the delete started.
                dismissLoading();
            }
        });
        deleteCheckStockAsyncTask.execute();
    }

    /**
     * 商品库存盘点列表点击进入详情
     */
    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            NBSActionInstrumentation.onItemClickEnter(view, position, this);
            // Any active search edit is cancelled before the list is left.
            editStatusManager.cancelEdit();
            CheckStock checkStock = stockAdapter.getItem(position);
            Bundle bundle = new Bundle();
            bundle.putString("id", checkStock.getId());
            // Opened for a result so that coming back from details reaches onActivityResult, which
            // reloads page 0 and picks up any change to the order.
            startActivityForResult(GoodsStockInventoryDetailsActivity.class, bundle);
            NBSActionInstrumentation.onItemClickExit();
        }
    };
    /**
     * 商品库存盘点列表下拉刷新和上拉加载监听
     */
    private PullToRefreshBase.OnRefreshListener2<SwipeMenuListView> refreshListener = new PullToRefreshBase.OnRefreshListener2<SwipeMenuListView>() {
        @Override
        public void onPullDownToRefresh(PullToRefreshBase<SwipeMenuListView> pullToRefreshBase) {
            // Pull-down always restarts from page 0, even while a next-page load is pending.
            showLoading();
            loadingData(0);
        }

        @Override
        public void onPullUpToRefresh(PullToRefreshBase<SwipeMenuListView> pullToRefreshBase) {
            // Pull-up asks for the page that the last successful load stored.
            loadingData(page);
        }
    };

    /**
     * 初始化盘点列表
     */
    private void initListView() {
        pullToRefreshListView = (PullToRefreshSwipeMenuListView) findViewById(R.id.lv_goods_stock_inventory_list);
        pullToRefreshListView.setAdapter(stockAdapter);
        //支持向上滑动快速回到列表第一个数据
        pullToRefreshListView.setShowBackTop(true);
        //给左划View设置监听
        pullToRefreshListView.setMenuCreator(mSwipeMenuCreator);
        pullToRefreshListView.setOnMenuItemClickListener(menuItemClickListener);
        // BOTH enables pull-down refresh and pull-up loading at the same time.
        pullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
        pullToRefreshListView.setOnRefreshListener(refreshListener);
        pullToRefreshListView.setOnItemClickListener(itemClickListener);
        // Reaching the end of the list loads more rows without a pull-up gesture.
        pullToRefreshListView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
            @Override
            public void onLastItemVisible() {
                loadingData(page);
            }
        });
    }

    private void loadSettings(){
        // Loads the server settings once at start-up; on success only the hide-stock flag is
        // applied.
        LoadSettingListAsyncTask task = new LoadSettingListAsyncTask(this);
        task.setAsyncTaskCallback(new AsyncTaskCallback<LoadSettingListAsyncTaskResult>() {
            @Override
            public void action(LoadSettingListAsyncTaskResult result) {
                if (result != null) {
                    if (result.getStatus() != AsyncTaskResult.SUCCESS) {
                        AsyncTaskUtils.handleMessage(GoodsStockInventoryListActivity.this, result, Common.LOAD);
                    } else {
                        Map<Setting.Code, Setting> settings = result.getSettings();
                        applySettings(settings);
                    }
                } else {
                    // A null result shows a load-failed message; on every path the loading dialog
                    // is closed.
                    ToastUtils.showShort(AsyncTaskUtils.getMessageString(GoodsStockInventoryListActivity.this, result, R.string.loading_user_fail));
                }
                dismissLoading();
            }
        });
        task.execute();
    }

    private void applySettings(Map<Setting.Code, Setting> settings) {
        if (settings != null) {
            for (Map.Entry<Setting.Code, Setting> entry : settings.entrySet()) {
                Setting.Code code = entry.getKey();
                // Only appCheckStockHideStock is handled, and every other setting code is ignored.
                switch (code) {
                    //是否隐藏库存
                    case appCheckStockHideStock:
                        // Boolean.valueOf gives true only for the text "true" in any case; null or
                        // any other text gives false. For example, "TRUE" gives true and "1" gives
                        // false.
                        hideStock = Boolean.valueOf(entry.getValue().getValue());
                        // Stored under the key is_app_check_stock_hide_stock in the user
                        // preferences, so the value outlives this activity.
                        SharedPreferencesUtils.putBoolean(this, "user", "is_app_check_stock_hide_stock", hideStock);
                        break;
                }
            }
        }

    }

    /**
     * 库存盘点列表加载数据
     *
     * @param page 当前页
     */
    private void loadingData(final int page) {
        // A page-0 load always runs. A later page is skipped if another later page is already
        // loading.
        if (page != 0) {
            if (loadingNextPage) {
                return;
            }
            loadingNextPage = true;
        }
        // The current keyword, filter parameters and sort orders are read at this moment, so any
        // change to them needs a new call.
        LoadCheckStockListAsyncTask loadCheckStockListAsyncTask =
                new LoadCheckStockListAsyncTask(this, page
                        , searchKeyWord, mParams, fieldOrders);
        loadCheckStockListAsyncTask.setAsyncTaskCallback(new ListAsyncTaskCallback<LoadCheckStockListAsyncTaskResult, CheckStock>(this, page) {
            @Override
            public void callback(List<CheckStock> list, int count) {
                // Page 0 replaces every row and sets the next page to 1; for example, after a
                // refresh the first pull-up requests page 1.
                if (page == 0) {
                    stockAdapter.notifyDataSetChanged(list);
                    GoodsStockInventoryListActivity.this.page = 1;
                } else {
                    // Cleared before the rows are added, so the next scroll-triggered load is
                    // allowed to run.
                    loadingNextPage = false;
                    stockAdapter.addItems(list);
                    // Pull-up and last-item-visible both call loadingData(page); a second call
                    // while a later page is loading is skipped, so no page is requested twice.
                    GoodsStockInventoryListActivity.this.page += count;
                }
                // Ends the pull indicator for both refresh and load-more.
                pullToRefreshListView.onRefreshComplete();
                // 重新加载数据后进行错误界面处理
                if (CollectionUtils.isNotEmpty(list)) {
                    // The error view is hidden only when rows arrived; an empty result leaves any
                    // earlier error view where it is.
                    loadErrorManager.hide();
                }
                dismissLoading();
            }

            @Override
            public void loadError(String msg) {
                // The retry handler shows a loading dialog and reloads from page 0, whichever page
                // failed.
                loadErrorManager.show(msg, new View.OnClickListener() {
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
        loadCheckStockListAsyncTask.execute();
    }

    @Override
    public void onClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v, this);
        // Any search edit in progress is cancelled before the pressed button acts.
        editStatusManager.cancelEdit();
        switch (v.getId()) {
            //新建商品库存盘点列表
            case R.id.iv_add:
                // Adding a check first loads the warehouses; the new-check screen opens only after
                // the user picks one.
                loadCarSalesWarehouse();
                break;
            //排序
            case R.id.ob_order:
                if (orderViewAnimation == null) {
                    orderViewAnimation = new OrderViewAnimation(orderLayout, pullToRefreshListView, (OrderButton) v);
                }
                // Each tap toggles the order layout over the list.
                orderViewAnimation.switchVisility();
                break;
            //筛选
            case R.id.ob_screen:
                screenManager.show(LoadCheckStockFieldFilterParameterListAsyncTask.class, mParams,
                        new ScreenFragment.ScreenCallback() {
                            @Override
                            public void callback(ScreenResult result) {
                                // The list reloads only when the filter screen returns parameters
                                // that differ from the current ones, so confirming unchanged
                                // filters sends no request.
                                if (result != null && !screenManager.compare(result.getParams(), mParams)) {
                                    mParams = result.getParams();
                                    showLoading();
                                    loadingData(0);
                                }
                            }
                        });
                break;
            default:
                // The date button and any other OrderButton land here and change the sort.
                if (v instanceof OrderButton) {
                    selectOrder((OrderButton) v);
                }
                break;
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    /**
     * 加载仓库列表, 成功后打开盘点仓库选择
     */
    public void loadCarSalesWarehouse() {
        // 加载仓库数据
        LoadWarehouseListAsyncTask loadWarehouseListAsyncTask = new LoadWarehouseListAsyncTask(this, null);
        loadWarehouseListAsyncTask.setAsyncTaskCallback(new AsyncTaskCallback<LoadWarehouseListAsyncTaskResult>() {
            @Override
            public void action(LoadWarehouseListAsyncTaskResult result) {
                // Like the other callbacks, this one checks for a null result before reading its
                // status.
                if (result == null) {
                    ToastUtils.showLong("盘点仓库加载出错，请重新加载");
                } else if (result.getStatus() != AsyncTaskResult.SUCCESS) {
                    AsyncTaskUtils.handleMessage(GoodsStockInventoryListActivity.this, result, Common.LOAD);
                } else {
                    warehouses = new ArrayList<>();
                    warehouses = result.getWarehouses();
                    // An empty warehouse list opens nothing and shows no message here.
                    if (CollectionUtils.isNotEmpty(warehouses)) {
                        settingSelector();
                    }
                }
            }
        });
        loadWarehouseListAsyncTask.execute();
    }

    /**
     * 给商品库存盘点仓库(SelectorObject)赋值
     */
    public void settingSelector() {
        // The list is checked again so that settingSelector can also be called on its own; when it
        // is empty, an error toast is shown.
        if (CollectionUtils.isNotEmpty(warehouses)) {
            // A new list is built each time, with one SelectorObject per warehouse name in the
            // same order; for example, two warehouses give two entries.
            selectorObjects = new ArrayList<>();
            for (int i = 0, len = warehouses.size(); i < len; i++) {
                SelectorObject selectorObject = new SelectorObject();
                selectorObject.setName(warehouses.get(i));
                selectorObjects.add(selectorObject);
            }
            // CHECK_STOCK_WAREHOUSE_KEY is used as both the request code and the selector type,
            // which lets onActivityResult recognise the reply.
            startSelectorActivity(R.string.title_select_check_stock_warehouse, "", selectorObjects, Common.CHECK_STOCK_WAREHOUSE_KEY,
                    Common.CHECK_STOCK_WAREHOUSE_KEY);
        } else {
            ToastUtils.showLong("盘点仓库加载出错，请重新加载");
        }
    }

    /**
     * 启动CommonSelectorActivity.
     *
     * @param title       name的字段的标题.
     * @param name        名字.
     * @param requestCode 请求码.
     */
    private void startSelectorActivity(int title, String name, ArrayList<SelectorObject> selectorObjects, int requestCode, int tpye) {
        // The selector reads its type, title, preset name and entries from these extras.
        Intent intent = new Intent(this, CommonSelectorActivity.class);
        intent.putExtra("type", tpye);
        intent.putExtra("title", title);
        intent.putExtra("name", name);
        intent.putExtra("selector", selectorObjects);
        startActivityForResult(intent, requestCode);
    }

    /**
     * 处理盘点列表排序点击并进行相关配置
     *
     * @param button 当前点击的button
     */
    private void selectOrder(OrderButton button) {
        int arrow;
        // The checked state sets the direction, and checked means descending. Only the date button
        // changes fieldOrders; any other OrderButton changes only the arrow and keeps the current
        // sort.
        if (button.isChecked()) {
            //降序
            arrow = R.mipmap.arrow_desc;
            if (button.getId() == R.id.ob_inventory_date) {
                fieldOrders = LoadCheckStockListAsyncTask.checkDateDescOrders;
            }
        } else {
            //升序
            arrow = R.mipmap.arrow_asc;
            if (button.getId() == R.id.ob_inventory_date) {
                fieldOrders = LoadCheckStockListAsyncTask.checkDateAscOrders;
            }
        }

        // The previous button's arrow is switched off only when a different button was pressed, so
        // pressing the date button again just flips its arrow.
        if (selectedOrderButton != null && !selectedOrderButton.equals(button)) {
            selectedOrderButton.orderSelectOff();
        }
        button.orderSelectOn(arrow);
        selectedOrderButton = button;
        // Any change of sort reloads from page 0 with a loading dialog.
        showLoading();
        loadingData(0);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // When the warehouse selector returns OK with a non-empty name, the new-check screen opens
        // for that warehouse and the list is not reloaded yet; it reloads when that screen
        // returns.
        if (resultCode == Activity.RESULT_OK) {
            String warehouse = data.getStringExtra("name");
            if (requestCode == Common.CHECK_STOCK_WAREHOUSE_KEY && StringUtils.isNotEmpty(warehouse)) {
                Bundle bundle = new Bundle();
                bundle.putString("warehouse", warehouse);
                startActivityForResult(GoodsStockInventoryActivity.class, bundle, 1);
                return;
            }
        }
        // Every other reply, including a cancelled selection and returns from the details or
        // new-check screens, reloads from page 0.
        loadingData(0);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Records the key press for instrumentation, then leaves handling to the base class.
        NBSActionInstrumentation.onKeyDownAction(keyCode, getClass().getName());
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onRestart() {
        // Wraps the base onRestart in begin and end instrumentation calls.
        NBSAppInstrumentation.activityRestartBeginIns(getClass().getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }

    @Override
    protected void onResume() {
        // Wraps the base onResume in begin and end instrumentation calls.
        NBSAppInstrumentation.activityResumeBeginIns(getClass().getName());
        super.onResume();
        NBSAppInstrumentation.activityResumeEndIns();
    }

    @Override
    protected void onStart() {
        // Reports the start to the application-state monitor before the base onStart runs.
        NBSApplicationStateMonitor.getInstance().activityStarted(getClass().getName());
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    }

    @Override
    protected void onStop() {
        // Reports the stop to the application-state monitor before the base onStop runs.
        NBSApplicationStateMonitor.getInstance().activityStopped(getClass().getName());
        super.onStop();
    }

}
