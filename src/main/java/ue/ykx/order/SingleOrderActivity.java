/*
 * Android screen that lists orders, narrowed by an integer ORDER_TYPE from the launching intent,
 * with keyword search, date sorting, paging and two swipe actions per row: receipt and reject
 * (delete). onCreate runs initView, then initData (filters, adapter, listeners), then initEvent
 * (wires the list and loads page 0), and that order lets each step use what the previous one
 * built. Every fetch goes through loadingData, which uses the shared mParams, searchKeyword and
 * orderSortFields: page 0 replaces the rows and later pages append them, tracked by pageIndex.
 * Rejecting checks with the server, deletes, silently syncs and reloads. On leaving, the screen
 * returns ORDER_TYPE and whether anything changed.
 */
package ue.ykx.order;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TableRow;
import android.widget.TextView;

import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuItem;
import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshSwipeMenuListView;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.BooleanUtils;
import org.apache.commons.lang3.StringUtils;

import ue.core.biz.asynctask.CanTruckSaleDeleteAsyncTask;
import ue.core.biz.asynctask.DeleteOrderAsyncTask;
import ue.core.biz.asynctask.LoadOrderFieldFilterParameterListAsyncTask;
import ue.core.biz.asynctask.LoadOrderListAsyncTask;
import ue.core.biz.asynctask.result.CanTruckSaleDeleteAsyncTaskResult;
import ue.core.biz.asynctask.result.LoadOrderListAsyncTaskResult;
import ue.core.biz.entity.Order;
import ue.core.biz.vo.OrderVo;
import ue.core.common.asynctask.AsyncTaskCallback;
import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.common.query.FieldFilter;
import ue.core.common.query.FieldFilterParameter;
import ue.core.common.query.FieldOrder;
import ue.core.common.util.DateUtils;
import ue.core.common.util.LogUtils;
import ue.core.common.util.NumberFormatUtils;
import ue.core.common.util.PrincipalUtils;
import ue.core.common.util.SharedPreferencesUtils;
import ue.core.sync.SyncAsyncTask;
import ue.core.sync.TableFieldConfiguration;
import ue.ykx.R;
import ue.ykx.adapter.CommonAdapter;
import ue.ykx.adapter.ViewHolder;
import ue.ykx.base.BaseActivity;
import ue.ykx.other.receipts.ReceiptsActivity;
import ue.ykx.util.AsyncTaskUtils;
import ue.ykx.util.Common;
import ue.ykx.util.DialogUtils;
import ue.ykx.util.EditStatusManager;
import ue.ykx.util.FieldLengthLimit;
import ue.ykx.util.ListAsyncTaskCallback;
import ue.ykx.util.LoadErrorViewManager;
import ue.ykx.util.OrderViewAnimation;
import ue.ykx.util.ScreenInfo;
import ue.ykx.util.ToastUtils;
import ue.ykx.util.Utils;
import ue.ykx.util.YkxTextWatcher;
import ue.ykx.view.OrderButton;

@SuppressWarnings("all")
public class SingleOrderActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Each text change stores the keyword and reloads from page 0.
     */
    private EditText searchEditText;
    private OrderButton billingTimeButton;
    private OrderButton orderButton;
    private OrderButton statusButton;
    private OrderViewAnimation orderViewAnimation;
    /**
     * Sort fields sent with every load; initSortOrder and onSortButtonClicked set them.
     */
    private FieldOrder[] orderSortFields;
    /**
     * The sort button shown as active; onSortButtonClicked turns it off when another button is
     * picked.
     */
    private OrderButton selectedSortButton;
    private PullToRefreshSwipeMenuListView orderListView;
    private CommonAdapter<OrderVo> orderAdapter;
    private LoadErrorViewManager loadErrorViewManager;
    /**
     * Chooses the filters and title in initFilterParams; it is -1 when the intent has no
     * ORDER_TYPE extra, which falls into the default branch.
     */
    private int orderType;
    /**
     * Null until the user types; it is passed to LoadOrderListAsyncTask unchanged.
     */
    private String searchKeyword;
    /**
     * Next page number for appending: set to 1 after a page-0 load, then advanced by the callback
     * status after each appended page.
     */
    private int pageIndex;
    private EditStatusManager editStatusManager;
    private TableRow layoutOrder;
    private AdapterView.OnItemClickListener onItemClickListener;
    private TextView titleText;
    private ImageView backImage;
    /**
     * Sent back to the caller as ORDER_HAD_BEEN_REVISE, so it can tell whether orders were changed
     * here.
     */
    private boolean orderRevised;
    /**
     * When true, the swipe menu gets a second (reject) item at index 1; initView defaults it to
     * true when PrincipalUtils returns null.
     */
    private Boolean enableDeleteOrder;
    private SwipeMenuListView.OnMenuItemClickListener mOnMenuItemClickListener;
    private SwipeMenuCreator mSwipeMenuCreator;

    /**
     * Filter set sent with every load; initFilterParams assigns it from ORDER_TYPE before the
     * first load.
     */
    private FieldFilterParameter[] mParams = {LoadOrderFieldFilterParameterListAsyncTask.debtOrderFieldFilterParameter};
    /**
     * Re-read from shared preferences each time a swipe menu is built or clicked, so a changed
     * "is_receipt" flag applies without reopening the screen.
     */
    private Boolean receiptPermission;
    /**
     * 为true时加载失败以Toast提示，否则显示错误提示界面
     */
    public boolean isShowError;

    /**
     * Starts on page 0 with nothing revised; isShowError starts false, and loadingData sets it to
     * true after each call, so only the first load hands false to its callback.
     */
    public SingleOrderActivity() {
        this.pageIndex = 0;
        this.orderRevised = false;
        this.receiptPermission = false;
        isShowError = false;
    }

    /**
     * initView must run before initData because LoadErrorViewManager takes orderListView, and
     * initData before initEvent because initListView attaches the adapter and listeners that
     * initData creates.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_single_order);
        initView();
        initData();
        initEvent();
    }

    /**
     * Finds the views and hides the status and screen buttons, leaving only billing time and order
     * visible in the header row.
     */
    private void initView() {
        // 启用删单
        enableDeleteOrder = PrincipalUtils.getEnableDeleteOrder(this) != null ? PrincipalUtils.getEnableDeleteOrder(this) : true;
        layoutOrder = (TableRow) findViewById(R.id.layout_order);
        billingTimeButton = (OrderButton) findViewById(R.id.ob_billing_time);
        billingTimeButton.setOnClickListener(this);
        statusButton = (OrderButton) findViewById(R.id.ob_status);
        statusButton.setVisibility(View.GONE);
        initSortOrder();
        initTitle();
        initSearch();
        OrderButton obScreen = (OrderButton) findViewById(R.id.ob_screen);
        obScreen.setVisibility(View.GONE);
        orderButton = (OrderButton) findViewById(R.id.ob_order);
        orderButton.setOnClickListener(this);
        backImage = (ImageView) findViewById(R.id.iv_back);
        backImage.setVisibility(View.VISIBLE);
        backImage.setOnClickListener(this);
        orderListView = (PullToRefreshSwipeMenuListView) findViewById(R.id.lv_order);
    }

    /**
     * Default sort is newest order date first, with the billing-time button shown active and a
     * descending arrow.
     */
    private void initSortOrder() {
        orderSortFields = LoadOrderListAsyncTask.orderDateDescOrders;
        billingTimeButton.orderSelectOn(R.mipmap.arrow_desc);
        billingTimeButton.setChecked(true);
        selectedSortButton = billingTimeButton;
    }

    private void initTitle() {
        titleText = (TextView) findViewById(R.id.txt_title);
        titleText.setVisibility(View.VISIBLE);
        titleText.setText("订单");
    }

    /**
     * Every edit triggers a fresh page-0 load, so the list always reflects the current keyword.
     */
    private void initSearch() {
        searchEditText = (EditText) findViewById(R.id.et_find);
        searchEditText.addTextChangedListener(new YkxTextWatcher() {
            public void input(String s, int start, int before, int count) {
                searchKeyword = s;
                loadingData(0);
            }
        });
        editStatusManager = new EditStatusManager(this, searchEditText, orderListView);
    }

    /**
     * Reads ORDER_TYPE before initFilterParams, which switches on it, and builds the adapter
     * before the swipe creator and click listeners that read from it.
     */
    private void initData() {
        orderRevised = false;
        loadErrorViewManager = new LoadErrorViewManager(this, orderListView);
        orderType = getIntent().getIntExtra("ORDER_TYPE", -1);
        initFilterParams();
        initAdapter();
        setOnItemClickListener();
        initSwipeMenuCreator();
        initMenuItemClickListener();
    }

    /**
     * 根据Type设置过滤参数和标题栏
     */
    private void initFilterParams() {
        FieldFilterParameter fieldFilterParam1 = null;
        FieldFilterParameter fieldFilterParam2 = null;
        switch (orderType) {
            // Outstanding-debt orders: finished, with an unpaid balance computed in SQL as
            // receivable_money minus receipt_money.
            case 101: // 待收款订单
                fieldFilterParam1 = new FieldFilterParameter("status", "order_status_finished", "对账", FieldFilter.eq("status", Order.Status.finished, "o"));
                fieldFilterParam2 = new FieldFilterParameter("category_name", "order_category_indebted", "欠款单", FieldFilter.ne("(o.receivable_money - o.receipt_money)", 0));
                this.setTitle("待收款订单");
                break;
            // Approved orders whose type is oweGoodsOrder.
            case 102:
                fieldFilterParam2 = new FieldFilterParameter("category_name", "order_category_oweGoods", "欠货单", FieldFilter.eq("type", Order.Type.oweGoodsOrder, "o"));
                fieldFilterParam1 = new FieldFilterParameter("status", "order_status_approved", "审核", FieldFilter.eq("status", Order.Status.approved, "o"));
                this.setTitle("待还欠货单");
                break;
            // Today's orders, bounded by the first and last second of the current day in epoch
            // milliseconds, inclusive at both ends (ge and le).
            case 103:
                long startTime = DateUtils.getFirstSecondOfToday().getTime();
                long endTime = DateUtils.getLastSecondOfToday().getTime();
                fieldFilterParam2 = new FieldFilterParameter("order_date", "order_datebegin_date", "今天", FieldFilter.ge("order_date", startTime));
                fieldFilterParam1 = new FieldFilterParameter("order_date", "order_dateend_date", null, FieldFilter.le("order_date", endTime));
                this.setTitle("今天订单");
                break;

            // Each of the 20x types filters on a single status value and sets its own title.
            case 202:
                fieldFilterParam2 = new FieldFilterParameter("status", "order_status_created", "订单", FieldFilter.eq("status", Order.Status.created, "o"));
                this.setTitle("待审核订单");
                break;
            case 203:
                fieldFilterParam2 = new FieldFilterParameter("status", "order_status_approved", "审核", FieldFilter.eq("status", Order.Status.approved, "o"));
                this.setTitle("待发货订单");
                break;
            case 204:
                fieldFilterParam2 = new FieldFilterParameter("status", "order_status_signed", "签收", FieldFilter.eq("status", Order.Status.signed, "o"));
                this.setTitle("待对账订单");
                // The list built below holds the signed-status filter, so this empty array is
                // replaced before the method returns.
                mParams = new FieldFilterParameter[]{};
                break;
            // Types with no case of their own, including -1, get no status filter; only the
            // truck-sale filter can still be added below.
            default:
                mParams = new FieldFilterParameter[]{};
                break;
        }
        // fieldFilterParam2 goes in before fieldFilterParam1, and that fixes their order in
        // mParams. The truck-sale filter is then added for every type except 101 and 103, but only
        // when a last warehouse is stored.
        List<FieldFilterParameter> fieldFilterParams = new ArrayList<>();
        if (fieldFilterParam2 != null) {
            fieldFilterParams.add(fieldFilterParam2);
        }
        if (fieldFilterParam1 != null) {
            fieldFilterParams.add(fieldFilterParam1);
        }
        // 待收款订单/今天订单
        if (orderType != 101
                && orderType != 103
                && StringUtils.isNotEmpty(PrincipalUtils.getLastWarehouse(this))) {
            // 是否为车销的筛选
            fieldFilterParams.add(LoadOrderListAsyncTask.isTruckSaleFieldFilterParameter);
        }
        // The list is empty only in the default branch with no stored warehouse; mParams then
        // stays the empty array assigned there.
        if (CollectionUtils.isNotEmpty(fieldFilterParams)) {
            mParams = fieldFilterParams.toArray(new FieldFilterParameter[fieldFilterParams.size()]);
        }
    }

    /**
     * Binds one OrderVo to an item_order row: customer, number, date, quantity, total and
     * receivable money, and status text.
     */
    private void initAdapter() {
        orderAdapter = new CommonAdapter<OrderVo>(this, R.layout.item_order) {
            @Override
            public void convert(int position, ViewHolder holder, OrderVo item) {
                // An empty customer name shows the unknown-customer text in gray instead of a
                // blank field.
                if (StringUtils.isNotEmpty(item.getCustomerName())) {
                    holder.newSetTextColor(R.id.txt_customer_name, R.color.common_text_black);
                    holder.setText(R.id.txt_customer_name, Utils.addSourceOrderTag(SingleOrderActivity.this, item));
                } else {
                    holder.newSetTextColor(R.id.txt_customer_name, R.color.gray_text);
                    holder.setText(R.id.txt_customer_name, getString(R.string.unknown_customer));
                }
                holder.setText(R.id.txt_no, Utils.addTag(SingleOrderActivity.this, item));
                holder.setDate(R.id.txt_date, item.getOrderDate());
                holder.setText(R.id.txt_total, item.getTotalQty());
                holder.setText(R.id.txt_amount, NumberFormatUtils.formatToGroupDecimal(item.getTotalMoney()));
                holder.setText(R.id.txt_turnover_amount, NumberFormatUtils.formatToGroupDecimal(item.getReceivableMoney()));
                holder.setText(R.id.txt_status, Utils.getOrderStatus(SingleOrderActivity.this, item.getStatus()));
                holder.setPaddingRC(12, getCount());

                // Receivable orders get their name and date in num_text color, overriding the
                // color set above.
                if (item.isReceivable()) {
                    holder.newSetTextColor(R.id.txt_customer_name, R.color.num_text);
                    holder.newSetTextColor(R.id.txt_date, R.color.num_text);

                } else {
                    // Non-receivable rows reset both colors, so a row view reused from a
                    // receivable order does not keep its highlight.
                    if (StringUtils.isNotEmpty(item.getCustomerName())) {
                        holder.newSetTextColor(R.id.txt_customer_name, R.color.common_text_black);
                    } else {
                        holder.newSetTextColor(R.id.txt_customer_name, R.color.gray_text);
                    }
                    holder.newSetTextColor(R.id.txt_date, R.color.common_gray_text);
                }
            }
        };
    }

    /**
     * Leaves search editing, then opens the order details with request code 0; onActivityResult
     * reloads the list when that screen returns.
     */
    private void setOnItemClickListener() {
        onItemClickListener = new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                editStatusManager.cancelEdit();
                Bundle extras = new Bundle();
                extras.putString("id", orderAdapter.getItem(position).getId());
                extras.putBoolean("if_on_line", true);
                startActivityForResult(OrderDetailsActivity.class, extras, 0);
            }
        };
    }

    /**
     * 初始化开启按钮配置
     */
    private void initSwipeMenuCreator() {
        mSwipeMenuCreator = new SwipeMenuCreator() {
            @Override
            public void create(SwipeMenu menu, int position) {
                final OrderVo orderVo = orderAdapter.getItem(position);
                if (orderVo == null) {
                    return;
                }
                receiptPermission = SharedPreferencesUtils.getBoolean(getContext(), "name", "is_receipt", false);
                // 收款按钮 create "收款"
                SwipeMenuItem receiptsItem = new SwipeMenuItem(getApplicationContext());
                // set item width
                receiptsItem.setWidth(ScreenInfo.dpCpx(Common.SWIPE_WIDTH));
                // set item title
                receiptsItem.setTitle(R.string.receipts);
                // set item title fontsize
                receiptsItem.setTitleSize(Common.SWIPE_SIZE);
                // set item title font color
                receiptsItem.setTitleColor(Color.WHITE);
                // set item background
                // 订单可收款
                if (BooleanUtils.isTrue(orderVo.isReceivable())) {
                    // 未开启订单收款权限
                    if (BooleanUtils.isTrue(receiptPermission)) {
                        // Gray signals that receipt is unavailable when the stored is_receipt flag
                        // is true; the click handler shows a toast in the same case.
                        receiptsItem.setBackground(R.color.selected_gray);
                    } else {
                        receiptsItem.setBackground(R.color.main_color);
                    }
                } else {
                    // Non-receivable orders always get the gray receipt item, and tapping it does
                    // nothing.
                    receiptsItem.setBackground(R.color.selected_gray);
                }
                // add to menu
                menu.addMenuItem(receiptsItem);

                // The reject item appears only when deleting orders is enabled for the principal.
                if (BooleanUtils.isTrue(enableDeleteOrder)) {
                    // create rejected item
                    SwipeMenuItem rejectedItem = new SwipeMenuItem(getApplicationContext());
                    // set item width
                    rejectedItem.setWidth(ScreenInfo.dpCpx(Common.SWIPE_WIDTH));
                    // set item title
                    rejectedItem.setTitle(R.string.rejected);
                    // set item title fontsize
                    rejectedItem.setTitleSize(Common.SWIPE_SIZE);
                    // set item title font color
                    rejectedItem.setTitleColor(Color.WHITE);
                    // set item background
                    // 车销订单（isTruckSale为空时视为车销）且已完成
                    boolean isTruck = BooleanUtils.isNotFalse(orderVo.getIsTruckSale()) && Order.Status.finished.equals(
                            orderVo.getStatus());
                    // 非车销订单且为新建状态
                    boolean isNotTruck = BooleanUtils.isFalse(orderVo.getIsTruckSale()) && Order.Status.created.equals(
                            orderVo.getStatus());
                    // Example: isTruckSale null with status finished makes isTruck true and gives
                    // delete_back; isTruckSale false with status approved matches neither, so the
                    // item gets the rejected color and tapping it does nothing.
                    if (isTruck || isNotTruck) {
                        rejectedItem.setBackground(R.color.delete_back);
                    } else {
                        rejectedItem.setBackground(R.color.rejected);
                    }
                    menu.addMenuItem(rejectedItem);
                }
            }
        };
    }

    /**
     * Dispatches on the tapped item's index; returning false lets the SwipeMenuListView close the
     * menu after every tap.
     */
    private void initMenuItemClickListener() {
        mOnMenuItemClickListener = new SwipeMenuListView.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(final int position, SwipeMenu menu, int index) {
                final OrderVo orderVo = orderAdapter.getItem(position);
                if (orderVo == null) {
                    return false;
                }
                switch (index) {
                    case 0: // 收款 receipt
                        receiptPermission = SharedPreferencesUtils.getBoolean(getContext(), "name", "is_receipt", false);
                        // Orders that are not receivable are ignored with no message.
                        if (orderVo == null || !orderVo.isReceivable()) {
                            break;
                        }
                        // 未开启订单收款权限
                        if (BooleanUtils.isTrue(receiptPermission)) {
                            ToastUtils.showLong("请打开后台订单收款权限！");
                            break;
                        }
                        // Receipt type 21 with the order and customer ids; the result arrives with
                        // request code Common.ORDER_RECEIPTS.
                        Bundle extras = new Bundle();
                        extras.putInt("receipt_type", 21);
                        extras.putString("order_id", orderVo.getId());
                        extras.putString("customer_id", orderVo.getCustomer());
                        extras.putBoolean("if_on_line", true);
                        startActivityForResult(ReceiptsActivity.class, extras, Common.ORDER_RECEIPTS);
                        break;
                    case 1: // 削单 rejected
                        // Only pushed (synced) orders can be rejected; others get a toast
                        // explaining why.
                        if (orderVo.getIsPushed()) {
                            // 是否是已完成的车销订单
                            boolean isTruck = BooleanUtils.isNotFalse(orderVo.getIsTruckSale()) && Order.Status.finished.equals(
                                    orderVo.getStatus());
                            // 是否是新建订单
                            boolean isNotTruck = BooleanUtils.isFalse(orderVo.getIsTruckSale()) && Order.Status.created.equals(orderVo.getStatus());
                            // Both eligible states show the same confirm dialog and run the same
                            // server check; an order in neither state gets no response at all.
                            if (isTruck) {
                                //车销已完成
                                DialogUtils.commonDialog(SingleOrderActivity.this, R.string.dialog_title_rejected_order, R.string.dialog_rejected_order,
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                loadOverAccountInfo(orderVo, position);
                                            }
                                        });
                            } else if (isNotTruck) {
                                //新建订单
                                DialogUtils.commonDialog(SingleOrderActivity.this, R.string.dialog_title_rejected_order, R.string.dialog_rejected_order,
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                loadOverAccountInfo(orderVo, position);
                                            }
                                        });
                            }
                        } else {
                            ToastUtils.showLong(R.string.order_no_sync_not_rejected);
                        }
                        break;
                    default:
                        break;
                }
                return false;
            }
        };
    }

    /**
     * Asks the server whether this order may be deleted before anything is removed. A "0" answer
     * goes on to rejectOrder, "1" and "2" show their own refusal toasts, and any other or null
     * value shows a general refusal. A failed status is handed to AsyncTaskUtils.handleMessage.
     */
    private void loadOverAccountInfo(final OrderVo orderVo, final int position) {
        // 查询订单是否可以删单
        CanTruckSaleDeleteAsyncTask task = new CanTruckSaleDeleteAsyncTask(this, orderVo.getId());
        task.setAsyncTaskCallback(new AsyncTaskCallback<CanTruckSaleDeleteAsyncTaskResult>() {
            @Override
            public void action(CanTruckSaleDeleteAsyncTaskResult result) {
                if (result != null) {
                    if (result.getStatus() != AsyncTaskResult.SUCCESS) {
                        AsyncTaskUtils.handleMessage(SingleOrderActivity.this, result, Common.LOAD);
                    } else {
                        // 是否删单
                        if (result != null && result.getCanTruckSaleDelete() != null && result.getCanTruckSaleDelete().equals("0")) {
                            //可以删单
                            rejectOrder(orderVo, position);
                        } else if (result != null && result.getCanTruckSaleDelete() != null && result.getCanTruckSaleDelete().equals("1")) {
                            ToastUtils.showLong(R.string.not_rejected_order);
                        } else if (result != null && result.getCanTruckSaleDelete() != null && result.getCanTruckSaleDelete().equals("2")) {
                            ToastUtils.showLong(R.string.not_rejected_order1);
                        } else {
                            ToastUtils.showLong(R.string.not_rejected);
                        }
                    }
                }
                // Runs for every result, null included, so the loading dialog is closed in each
                // outcome.
                dismissLoading();
            }
        });
        task.execute();
    }

    /**
     * 删除订单
     */
    private void rejectOrder(final OrderVo orderVo, final int position) {
        showCancelableLoading(R.string.in_process_of_rejected);
        DeleteOrderAsyncTask task = new DeleteOrderAsyncTask(this, orderVo, false);
        task.setAsyncTaskCallback(new AsyncTaskCallback() {
            @Override
            public void action(AsyncTaskResult result) {
                int status = result.getStatus();
                switch (status) {
                    case AsyncTaskResult.SUCCESS: // 成功
                        ToastUtils.showShort(AsyncTaskUtils.getMessageString(SingleOrderActivity.this, result, R.string.rejected_success));
                        syncData(false);
                        orderRevised = true;
                        // Redraws the rows the adapter already holds; the deleted order stays
                        // listed until the sync's page-0 reload replaces them.
                        orderAdapter.notifyDataSetChanged();
                        break;
                    case AsyncTaskResult.ERROR_DELETE_REFERENCED_DATA:
                        ToastUtils.showLong(AsyncTaskUtils.getMessageString(SingleOrderActivity.this, result, R.string.db_error_rejected_order_fail));
                        break;
                    default:
                        AsyncTaskUtils.handleMessage(SingleOrderActivity.this, result, Common.REJECTED);
                        break;
                }
                dismissLoading();
            }
        });
        task.execute();
    }

    /**
     * 同步页面数据
     *
     * @param showLoadingDialog 是否显示Loading对话框
     */
    public void syncData(final boolean showLoadingDialog) {
        if (showLoadingDialog) {
            showLoading(R.string.common_sync_data);
        }
        updateLoadingMessage(R.string.common_sync_data_slow);
        // Syncs the image fields that link biz_order to bas_image, along with the frequent tables.
        SyncAsyncTask task = new SyncAsyncTask(this, TableFieldConfiguration.getImageFileFields("biz_order", "bas_image"), TableFieldConfiguration.FREQUENT_TABLES);
        task.setAsyncTaskCallback(new AsyncTaskCallback() {
            @Override
            public void action(AsyncTaskResult result) {
                switch (result.getStatus()) {
                    // The success toast appears only for a visible sync; either way the list is
                    // reloaded from page 0, whose callback closes the loading dialog, and the unit
                    // price scale is loaded.
                    case AsyncTaskResult.SUCCESS:
                        if (showLoadingDialog) {
                            setLoadingMessage(R.string.common_loading);
                            ToastUtils.showShort(R.string.sync_success); // 同步成功提示
                        }
                        LogUtils.i("静默同步成功");
                        loadingData(0);
                        FieldLengthLimit.loadUnitPriceScale(SingleOrderActivity.this);
                        break;
                    case AsyncTaskResult.ERROR_UNAUTHENTICATED_API: // 登录失效
                        ToastUtils.showLong(AsyncTaskUtils.getMessageString(SingleOrderActivity.this, result, R.string.dialog_login_by_lose_efficacy));
                        break;
                    // A silent sync reports network failure as a general sync error, because the
                    // user did not start it.
                    case AsyncTaskResult.ERROR_NETWORK:
                        dismissLoading();
                        if (showLoadingDialog) {
                            ToastUtils.showLong(AsyncTaskUtils.getMessageString(SingleOrderActivity.this, result, R.string.toast_network_error));
                        } else {
                            ToastUtils.showLong(AsyncTaskUtils.getMessageString(SingleOrderActivity.this, result, R.string.toast_sync_error));
                        }
                        break;
                    case AsyncTaskResult.ERROR:
                        dismissLoading();
                        if (showLoadingDialog) {
                            ToastUtils.showLong(AsyncTaskUtils.getMessageString(SingleOrderActivity.this, result, R.string.toast_sync_fail));
                        } else {
                            // 静默同步
                            ToastUtils.showLong(AsyncTaskUtils.getMessageString(SingleOrderActivity.this, result, R.string.toast_sync_error));
                        }
                        break;
                }
            }
        });
        task.execute();
    }

    /**
     * Wires the list, then loads the first page.
     */
    private void initEvent() {
        initListView();
        loadingData(0);
    }

    /**
     * Mode.BOTH turns on pull-down (reload from page 0) and pull-up (next page), and reaching the
     * last item also requests pageIndex, so appending can start from either scrolling or pulling.
     */
    private void initListView() {
        orderListView.setAdapter(orderAdapter);
        orderListView.setMode(PullToRefreshBase.Mode.BOTH);
        orderListView.setShowBackTop(true);

        orderListView.setMenuCreator(mSwipeMenuCreator);
        orderListView.setOnMenuItemClickListener(mOnMenuItemClickListener);

        orderListView.setOnItemClickListener(onItemClickListener);
        orderListView.setOnRefreshListener(refreshListener);
        orderListView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
            public void onLastItemVisible() {
                loadingData(pageIndex);
            }
        });
    }

    /**
     * The single entry point for fetching orders; it always uses the current mParams,
     * searchKeyword and orderSortFields, so filters, search and sort all take effect through the
     * next call here.
     */
    private void loadingData(final int page) {
        LoadOrderListAsyncTask task = new LoadOrderListAsyncTask(this, page, searchKeyword, true, false, mParams, orderSortFields);
        task.setAsyncTaskCallback(new ListAsyncTaskCallback<LoadOrderListAsyncTaskResult, OrderVo>(SingleOrderActivity.this, page, isShowError) {
            @Override
            public void callback(List<OrderVo> orderVoList, int status) {
                // Example: a page-0 load replaces the rows and sets pageIndex to 1; scrolling to
                // the end then requests page 1, and a status of 1 moves pageIndex to 2, while a
                // status of 0 leaves it at 1, so page 1 is requested again next time.
                if (page == 0) {
                    orderAdapter.notifyDataSetChanged(orderVoList);
                    pageIndex = 1;
                } else {
                    orderAdapter.addItems(orderVoList);
                    pageIndex += status;
                }
                // Ends the pull-to-refresh animation whether the load came from a pull, a scroll,
                // search or sort.
                orderListView.onRefreshComplete();
                // The error view is hidden only when rows arrived; an empty result leaves it as it
                // was.
                if (CollectionUtils.isNotEmpty(orderVoList)) {
                    loadErrorViewManager.hide();
                }
                // Closes any dialog opened by showLoading in a retry, syncData or
                // onActivityResult.
                dismissLoading();
            }

            @Override
            public void loadError(String error) {
                // The choice uses the field's value when the failure arrives: the full error view
                // with a retry that reloads page 0, or a toast.
                if (!isShowError) {
                    loadErrorViewManager.show(error, new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            showLoading();
                            loadingData(0);
                        }
                    });
                } else {
                    loadErrorViewManager.hide();
                    ToastUtils.showLong("获取数据失败,请检查网络设置");
                }
            }
        });
        task.execute();
        // Set after each call, so every load after the first passes true to its callback.
        isShowError = true;
    }

    /**
     * The back image returns the same result as onBackPressed. The order button shows or hides the
     * header row through an animation built on first use. Any other OrderButton is handled as a
     * sort button.
     */
    @Override
    public void onClick(View v) {
        int i = v.getId();
        if (i == R.id.iv_back) {
            Intent intent = new Intent();
            intent.putExtra("ORDER_TYPE", orderType);
            intent.putExtra("ORDER_HAD_BEEN_REVISE", orderRevised);
            setResult(RESULT_OK, intent);
            finish();
        } else if (i == R.id.ob_order) {// 订单按钮
            if (orderViewAnimation == null) {
                orderViewAnimation = new OrderViewAnimation(layoutOrder, orderListView, (OrderButton) v);
            }
            orderViewAnimation.switchVisility();
        } else if (v instanceof OrderButton) {// 排序按钮
            onSortButtonClicked((OrderButton) v);
        }
    }

    /**
     * 排序按钮点击
     *
     * @param clickedButton 排序按钮
     */
    private void onSortButtonClicked(OrderButton clickedButton) {
        int iconId;
        if (clickedButton.isChecked()) {
            iconId = R.mipmap.arrow_desc;
            if (clickedButton.getId() == R.id.ob_billing_time) {
                orderSortFields = LoadOrderListAsyncTask.orderDateDescOrders;
            }
        } else {
            iconId = R.mipmap.arrow_asc;
            if (clickedButton.getId() == R.id.ob_billing_time) {
                orderSortFields = LoadOrderListAsyncTask.orderDateAscOrders;
            }
        }
        if (selectedSortButton != null && !selectedSortButton.equals(clickedButton)) {
            selectedSortButton.orderSelectOff();
        }
        clickedButton.orderSelectOn(iconId);
        selectedSortButton = clickedButton;
        loadingData(0);
    }

    /**
     * Returns ORDER_TYPE and the revised flag to the caller, matching the back image in onClick.
     */
    @Override
    public void onBackPressed() {
        Intent intent = new Intent();
        intent.putExtra("ORDER_HAD_BEEN_REVISE", orderRevised);
        intent.putExtra("ORDER_TYPE", orderType);
        setResult(RESULT_OK, intent);
        finish();
        super.onBackPressed();
    }

    /**
     * Both RESULT_OK and RESULT_CANCELED mark the screen revised and reload page 0 with a loading
     * dialog, whichever screen (details, receipts) is returning.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (resultCode) {
            case RESULT_OK:
                orderRevised = true;
                switch (requestCode) {
                    case Common.ORDER_RECEIPTS:
                        showLoading();
                        loadingData(0);
                        break;
                    case 0:
                        showLoading();
                        loadingData(0);
                        break;
                }
                orderRevised = true;
                showLoading();
                loadingData(0);
                break;
            case RESULT_CANCELED:
                orderRevised = true;
                showLoading();
                loadingData(0);
                break;
            default:
                break;
        }
    }

    /**
     * Pull down reloads from page 0; pull up requests pageIndex, the next page to append.
     */
    private PullToRefreshBase.OnRefreshListener2<SwipeMenuListView> refreshListener = new PullToRefreshBase.OnRefreshListener2<SwipeMenuListView>() {
        @Override
        public void onPullDownToRefresh(PullToRefreshBase<SwipeMenuListView> refreshView) {
            loadingData(0);
        }

        @Override
        public void onPullUpToRefresh(PullToRefreshBase<SwipeMenuListView> refreshView) {
            loadingData(pageIndex);
        }
    };
}
