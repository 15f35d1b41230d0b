/*
 * Shows a paged list of pre-receipt records that can be sorted, filtered and searched, and lets
 * the user add, edit, delete and print them. initViews builds the first filter set from the
 * launching intent, wires the adapter, sort bar, search box and list, then requests page 0.
 * loadingData runs LoadPreReceiptListAsyncTask with the current keyword, mParams and orders, and
 * its callback either replaces or appends rows. Sorting, screening, searching, pull-down and
 * returns from the edit screen go back through loadingData(0), while pull-up and reaching the last
 * row ask for the next page. Loaded rows are also kept in preReceiptVos, which feeds Bluetooth
 * printing along with beginDate and endDate.
 */
package ue.ykx.other.prereceipt;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.AbsoluteSizeSpan;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;

import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuItem;
import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshSwipeMenuListView;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;

import ue.core.biz.asynctask.DeletePreReceiptAsyncTask;
import ue.core.biz.asynctask.LoadPreReceiptFieldFilterParameterListAsyncTask;
import ue.core.biz.asynctask.LoadPreReceiptListAsyncTask;
import ue.core.biz.asynctask.result.LoadPreReceiptListAsyncTaskResult;
import ue.core.biz.entity.PreReceipt;
import ue.core.biz.vo.PreReceiptVo;
import ue.core.common.asynctask.AsyncTaskCallback;
import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.common.query.FieldFilter;
import ue.core.common.query.FieldFilterParameter;
import ue.core.common.query.FieldOrder;
import ue.core.common.util.DateFormatUtils;
import ue.core.common.util.DateUtils;
import ue.core.common.util.NumberFormatUtils;
import ue.core.common.util.ObjectUtils;
import ue.ykx.R;
import ue.ykx.adapter.CommonAdapter;
import ue.ykx.adapter.ViewHolder;
import ue.ykx.base.BaseActivity;
import ue.ykx.print.BluetoothListActivity;
import ue.ykx.screen.ScreenFragment;
import ue.ykx.screen.ScreenResult;
import ue.ykx.util.AsyncTaskUtils;
import ue.ykx.util.Common;
import ue.ykx.util.DialogUtils;
import ue.ykx.util.EditStatusManager;
import ue.ykx.util.ListAsyncTaskCallback;
import ue.ykx.util.LoadErrorViewManager;
import ue.ykx.util.OrderViewAnimation;
import ue.ykx.util.PrintManager;
import ue.ykx.util.ScreenInfo;
import ue.ykx.util.ScreenManager;
import ue.ykx.util.SearchKeyWordListener;
import ue.ykx.util.ToastUtils;
import ue.ykx.util.Utils;
import ue.ykx.util.YkxFocusChangeListener;
import ue.ykx.view.OrderButton;

/**
 * 预收款单列表
 */
public class PreReceiptListActivity extends BaseActivity implements View.OnClickListener {
    private PullToRefreshSwipeMenuListView pullToRefreshListView;
    private CommonAdapter<PreReceiptVo> adapter;
    private EditStatusManager editStatusManager;
    private LoadErrorViewManager loadErrorViewManager;
    private OrderViewAnimation orderViewAnimation;
    private View orderLayout;
    private OrderButton selectedOrderButton;
    /**
     * Starts as the date-descending set; initDateOrderButton assigns the same value again and
     * marks the date button to match.
     */
    private FieldOrder[] orders = LoadPreReceiptListAsyncTask.preReceiptDateDescOrders;
    private String searchKeyWord;
    /**
     * Current filter set sent with every list request; replaced by the screen dialog, and its date
     * entries are scanned to refresh beginDate and endDate.
     */
    private FieldFilterParameter[] mParams;
    private ScreenManager screenManager;
    /**
     * Row index recorded on the latest swipe-menu click; the delete callback removes the row at
     * this index when the server reports success.
     */
    private int deletePosition;
    /**
     * Page index passed to the next load-more request: set to 1 after a page-0 load and advanced
     * by the callback's count after each appended page.
     */
    private int page;
    /**
     * Guards load-more requests only, so pull-up and the last-row listener cannot start a second
     * next-page request while one is running; page-0 loads ignore it.
     */
    private boolean loadingMore;
    /**
     * Every row loaded so far, kept for printing; replaced on a page-0 result and appended on
     * later pages, but only when the result is non-empty.
     */
    private List<PreReceiptVo> preReceiptVos = new ArrayList<>();
    /**
     * Formatted start and end of the date range passed to the print routine; they stay null when
     * the intent only filters by customer.
     */
    private String beginDate;
    private String endDate;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initViews, because every init step looks up views by id.
        setContentView(R.layout.activity_pre_receipt_list);
        // Created before initViews so the screen button can use it as soon as click listeners are
        // attached.
        screenManager = new ScreenManager(this);
        initViews();
    }

    public void initViews() {
        setTitle(R.string.pre_receipt); //设置标题
        // Wraps the list view so load failures can show a message with a retry action in its
        // place.
        loadErrorViewManager = new LoadErrorViewManager(this, findViewById(R.id.lv_pre_receipt_list));

        Intent intent = getIntent();
        // A missing extra gives -1, which falls into the last branch with the default date range.
        int tag = intent.getIntExtra("tag", -1);
        if (tag == 67) {
            // Filters by customer only: the displayed value is the customer name extra and the
            // filter compares against the customer id extra; no date filter or print range is set
            // here.
            mParams = new FieldFilterParameter[] {
                    new FieldFilterParameter("customer_name",
                            null,
                            intent.getStringExtra("customer_name"),
                            FieldFilter.eq("customer", intent.getStringExtra("customer_id"), "p"))
            };
        } else if (tag == 71 || tag == 84) {
            String beginDay = getIntent().getStringExtra("begin_date");
            String endDay = getIntent().getStringExtra("end_date");
            // The end of the range is computed once and used both for the filter and for the print
            // end date, so the two always agree.
            long endTime = DateUtils.getLastSecondOfTheDay(DateUtils.getTheDay(endDay)).getTime();
            beginDate = DateFormatUtils.format(DateUtils.getFirstSecondOfTheDay(DateUtils.getTheDay(beginDay)));
            endDate = DateFormatUtils.format(new Date(endTime));
            // Both entries use the same field key but different display codes; onClick's screen
            // callback looks for exactly these two display codes to update beginDate and endDate.
            mParams = new FieldFilterParameter[] {
                    new FieldFilterParameter("pre_receipt_date",
                            "pre_receipt_datebegin_date",
                            beginDay + "至" + endDay,
                            FieldFilter.ge("pre_receipt_date",
                                    DateUtils.getFirstSecondOfTheDay(DateUtils.getTheDay(beginDay)).getTime())),
                    new FieldFilterParameter("pre_receipt_date",
                            "pre_receipt_dateend_date",
                            beginDay + "至" + endDay,
                            FieldFilter.le("pre_receipt_date",
                                    endTime))
            };
        } else {
            // Default range runs from DateUtils.getFirstSecondOfSevenMonth to the last second of
            // today, shown with the fixed label "本月" on both entries.
            long beginTime = DateUtils.getFirstSecondOfSevenMonth().getTime();
            long endTime = DateUtils.getLastSecondOfToday().getTime();
            beginDate = DateFormatUtils.format(DateUtils.getFirstSecondOfSevenMonth());
            endDate = DateFormatUtils.format(DateUtils.getLastSecondOfToday());
            mParams = new FieldFilterParameter[] {
                    new FieldFilterParameter("pre_receipt_date",
                            "pre_receipt_datebegin_date",
                            "本月",
                            FieldFilter.ge("pre_receipt_date", beginTime)),
                    new FieldFilterParameter("pre_receipt_date",
                            "pre_receipt_dateend_date",
                            "本月",
                            FieldFilter.le("pre_receipt_date", endTime))
            };
        }

        // Order matters: the adapter must exist before initListView attaches it, and the list view
        // must exist before initEditText hands it to EditStatusManager.
        showBackKey();
        initAdapter();
        initDateOrderButton();
        initListView();
        initEditText();
        initOrderLayout();
        initClick();
        // The loading indicator is dismissed by the list callback, so it is shown before the first
        // request.
        showLoading();
        loadingData(0);
    }

    /**
     * 加载数据
     *
     * @param startPage 页码
     */
    private void loadingData(int startPage) {
        // Page-0 loads (refresh, search, sort, screen) always run; only a next-page request is
        // dropped while another one is still in flight.
        if (startPage != 0) {
            if (loadingMore) {
                return;
            }
            loadingMore = true;
        }
        // The fourth argument is always true here; the request takes the current keyword, filters
        // and sort order at the moment it is created.
        LoadPreReceiptListAsyncTask task =
                new LoadPreReceiptListAsyncTask(this, startPage, searchKeyWord, true, mParams, orders);
        task.setAsyncTaskCallback(new ListAsyncTaskCallback<LoadPreReceiptListAsyncTaskResult, PreReceiptVo>(this,
                        startPage) {
            @Override
            public void callback(List<PreReceiptVo> preReceiptVoList, int count) {
                // Only a load-more request set the flag, so only its completion clears it.
                if (startPage != 0) {
                    loadingMore = false;
                }
                // 保存已加载的数据，用于打印
                if (CollectionUtils.isNotEmpty(preReceiptVoList)) {
                    if (startPage > 0) {
                        preReceiptVos.addAll(preReceiptVoList);
                    } else {
                        preReceiptVos = preReceiptVoList;
                    }
                }

                // A page-0 result replaces the adapter contents and resets paging so the next
                // load-more asks for page 1; later pages are appended and page advances by count.
                if (startPage == 0) {
                    adapter.notifyDataSetChanged(preReceiptVoList);
                    page = 1;
                } else {
                    adapter.addItems(preReceiptVoList);
                    page += count;
                }

                // Called for every result so the pull-to-refresh header or footer stops spinning
                // whether or not rows came back.
                pullToRefreshListView.onRefreshComplete();
                if (CollectionUtils.isNotEmpty(preReceiptVoList)) {
                    loadErrorViewManager.hide();
                }
                dismissLoading();
            }

            @Override
            public void loadError(String message) {
                // The retry action reloads from page 0 with the loading indicator, whichever page
                // failed.
                loadErrorViewManager.show(message, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showLoading();
                        loadingData(0);
                    }
                });
            }
        });
        task.execute();
    }

    /**
     * 顺序布局
     */
    private void initOrderLayout() {
        // Held so the sort-bar animation can be created lazily on the first ob_order click.
        orderLayout = findViewById(R.id.layout_order);
    }

    /**
     * 设置监听
     */
    private void initClick() {
        // Each listed view routes to this activity's onClick, which decides by view id.
        setViewClickListener(R.id.iv_add, this);
        setViewClickListener(R.id.ob_order, this);
        setViewClickListener(R.id.ob_screen, this);
        setViewClickListener(R.id.ob_pre_receipt_date, this);
        setViewClickListener(R.id.ob_pre_money, this);
        setViewClickListener(R.id.ob_pre_balance, this);
        setViewClickListener(R.id.iv_print, this);
    }

    /**
     * 搜索
     */
    private void initEditText() {
        EditText etSearch = (EditText) findViewById(R.id.et_find);
        // Every keyword change stores the keyword and reloads from page 0 without showing the
        // loading dialog.
        etSearch.addTextChangedListener(new SearchKeyWordListener(this) {
            @Override
            public void searchKeyWord(String searchKeyWord) {
                PreReceiptListActivity.this.searchKeyWord = searchKeyWord;
                loadingData(0);
            }
        });
        etSearch.setOnFocusChangeListener(new YkxFocusChangeListener());
        // Receives the list view so a tap elsewhere can end editing of the search box; onClick and
        // item clicks also call cancelEdit.
        editStatusManager = new EditStatusManager(this, etSearch, pullToRefreshListView);
    }

    /**
     * 顺序栏设置日期顺序，向下图片
     */
    private void initDateOrderButton() {
        OrderButton orderButton = (OrderButton) findViewById(R.id.ob_pre_receipt_date);
        orders = LoadPreReceiptListAsyncTask.preReceiptDateDescOrders;
        // Matches the default orders value, so the date button shows a descending arrow and is the
        // selected button applyOrder will later switch off.
        orderButton.orderSelectOn(R.mipmap.arrow_desc);
        orderButton.setChecked(true);
        selectedOrderButton = orderButton;
    }

    /**
     * listview适配器设置
     */
    private void initAdapter() {
        adapter = new CommonAdapter<PreReceiptVo>(this, R.layout.item_pre_receipt_list) {
            @Override
            public void convert(int position, ViewHolder viewHolder, PreReceiptVo preReceiptVo) {
                //名称
                if (StringUtils.isNotEmpty(preReceiptVo.getCustomerName())) {
                    viewHolder.setTextColor(R.id.txt_customer_name, getColorValue(R.color.common_text_black));
                    viewHolder.setText(R.id.txt_customer_name, preReceiptVo.getCustomerName());
                } else {
                    viewHolder.setTextColor(R.id.txt_customer_name, getColorValue(R.color.gray_text));
                    viewHolder.setText(R.id.txt_customer_name, getString(R.string.unknown_customer));
                }
                viewHolder.setText(R.id.txt_code, preReceiptVo.getCode());
                //日期
                viewHolder.setDate(R.id.txt_date, preReceiptVo.getPreReceiptDate());
                //预收款金额
                viewHolder.setText(R.id.txt_pre_receipt_money, formatMoney(preReceiptVo.getPreReceiptMoney()));
                //收款人员
                viewHolder.setText(R.id.txt_receipts_person, preReceiptVo.getOperatorName());
                //预收款余额
                viewHolder.setText(R.id.txt_pre_receipt_balance, formatMoney(preReceiptVo.getBalance()));
                //品牌
                viewHolder.setText(R.id.txt_brand, ObjectUtils.toString(preReceiptVo.getGoodsBrandName()));
                //状态
                viewHolder.setText(R.id.txt_status,
                        Utils.getPreReceiptStatus(PreReceiptListActivity.this, preReceiptVo.getStatus()));
                //备注信息
                if (StringUtils.isNotEmpty(preReceiptVo.getRemark())) {
                    viewHolder.setText(R.id.txt_remarks, preReceiptVo.getRemark());
                } else {
                    viewHolder.setText(R.id.txt_remarks, "");
                }
                viewHolder.setPadding(Common.ITEM_PADDING, getCount());
            }
        };
    }

    /**
     * 显示数据
     */
    private void initListView() {
        // Mode BOTH enables pull-down (reload page 0) and pull-up (next page); reaching the last
        // item also asks for the next page.
        pullToRefreshListView = (PullToRefreshSwipeMenuListView) findViewById(R.id.lv_pre_receipt_list);
        pullToRefreshListView.setAdapter(adapter);
        pullToRefreshListView.setShowBackTop(true);
        pullToRefreshListView.setOnItemClickListener(onItemClickListener);
        pullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
        pullToRefreshListView.setOnRefreshListener(onRefreshListener);
        pullToRefreshListView.setMenuCreator(mSwipeMenuCreator);
        pullToRefreshListView.setOnMenuItemClickListener(onMenuItemClickListener);
        pullToRefreshListView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
            @Override
            public void onLastItemVisible() {
                // Can fire repeatedly while scrolling; loadingData ignores it while a load-more is
                // already running.
                loadingData(page);
            }
        });
    }

    /**
     * 上拉下拉加载
     */
    private PullToRefreshBase.OnRefreshListener2<SwipeMenuListView> onRefreshListener =
            new PullToRefreshBase.OnRefreshListener2<SwipeMenuListView>() {
                @Override
                public void onPullDownToRefresh(PullToRefreshBase<SwipeMenuListView> refreshView) {
                    // Pull-down is a full reload, so the loading dialog is shown and paging
                    // restarts.
                    showLoading();
                    loadingData(0);
                }

                // 加载下一页
                @Override
                public void onPullUpToRefresh(PullToRefreshBase<SwipeMenuListView> refreshView) {
                    loadingData(page);
                }
            };

    /**
     * 点击进入编辑
     */
    private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            Bundle bundle = new Bundle();
            // Request code 2 identifies an edit; onActivityResult reloads page 0 on return
            // regardless of the result code.
            PreReceiptVo vo = adapter.getItem(position);
            bundle.putString("pre_receipt_id", vo.getId());
            startActivityForResult(EditPreReceiptActivity.class, bundle, 2);
            editStatusManager.cancelEdit();
        }
    };

    /**
     * 侧滑设置
     */
    public SwipeMenuCreator mSwipeMenuCreator = new SwipeMenuCreator() {

        // Builds one delete item per row; rows whose status is created get the delete colour, all
        // others a gray background.
        @Override
        public void create(SwipeMenu menu, int position) {
            //获取列表的item对象
            final PreReceiptVo preReceiptVo = adapter.getItem(position);
            SwipeMenuItem deleteItem = new SwipeMenuItem(getApplicationContext());
            deleteItem.setWidth(ScreenInfo.dpCpx(Common.SWIPE_WIDTH));
            deleteItem.setTitle(R.string.delete);
            deleteItem.setTitleSize(Common.SWIPE_SIZE);
            deleteItem.setTitleColor(Color.WHITE);
            // Status is checked for null first so rows without a status fall into the gray branch
            // instead of failing.
            if (preReceiptVo.getStatus() != null && preReceiptVo.getStatus().equals(PreReceipt.Status.created)) {
                deleteItem.setBackground(R.color.delete_back);
            } else {
                deleteItem.setBackground(R.color.selected_gray);
            }
            menu.addMenuItem(deleteItem);
        }
    };

    /**
     * 侧滑点击删除
     */
    SwipeMenuListView.OnMenuItemClickListener onMenuItemClickListener = new SwipeMenuListView.OnMenuItemClickListener() {
        @Override
        public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
            // Recorded before any checks, so it changes even when the click leads to no deletion.
            deletePosition = position;
            final PreReceiptVo preReceiptVo = adapter.getItem(position);
            // Rows with no item or no status are ignored.
            if (preReceiptVo == null || preReceiptVo.getStatus() == null) {
                return false;
            }
            // Only rows in created status open the confirmation dialog; other statuses do nothing,
            // matching their gray menu colour.
            if (PreReceipt.Status.created.equals(preReceiptVo.getStatus())) {
                DialogUtils.commonDialog(getContext(),
                        R.string.delete,
                        R.string.dialog_pending_delete_message,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The loading dialog is shown here and dismissed at the end of the
                                // delete callback.
                                showLoading(R.string.in_process_of_delete);
                                deleteGoods(preReceiptVo.getId());
                            }
                        });
            }
            return false;
        }
    };

    /**
     * 删除预收款
     */
    public void deleteGoods(String goodsId) {
        // Sends the delete for the given record id; the parameter is the pre-receipt id taken from
        // the swiped row.
        DeletePreReceiptAsyncTask task = new DeletePreReceiptAsyncTask(this, goodsId);
        task.setAsyncTaskCallback(new AsyncTaskCallback() {
            // 执行完删除后,根据返回的结果处理
            @Override
            public void action(AsyncTaskResult result) {
                // A null result skips all messages but still reaches dismissLoading below.
                if (result != null) {
                    switch (result.getStatus()) {
                        case AsyncTaskResult.SUCCESS:
                            //删除当前的数据
                            adapter.removeItem(deletePosition);
                            adapter.notifyDataSetChanged();
                            ToastUtils.showShort(AsyncTaskUtils.getMessageString(PreReceiptListActivity.this, result,
                                    R.string.delete_success));
                            break;
                        // The server refused because other data refers to this record; a long
                        // toast shows the server message or the fallback string.
                        case AsyncTaskResult.ERROR_DELETE_REFERENCED_DATA:
                            ToastUtils.showLong(AsyncTaskUtils.getMessageString(PreReceiptListActivity.this, result,
                                    R.string.db_error_delete_goods_fail));
                            break;
                        default:
                            // Any other status is handled by the shared helper with the delete
                            // action type.
                            AsyncTaskUtils.handleMessage(PreReceiptListActivity.this, result, Common.DELETE);
                            break;
                    }
                }
                dismissLoading();
            }
        });
        task.execute();
    }

    /**
     * View点击事件
     *
     * @param view View
     */
    @Override
    public void onClick(View view) {
        // Any click on a listed view first ends editing of the search box.
        editStatusManager.cancelEdit();
        switch (view.getId()) {
            case R.id.iv_add: // 跳转到编辑界面
                // Request code 1 marks a new record; on return the list reloads and scrolls to the
                // top.
                startActivityForResult(EditPreReceiptActivity.class, 1);
                break;
            case R.id.ob_order:
                // Created on first use because it needs the order layout, the list view and the
                // clicked button.
                if (orderViewAnimation == null) {
                    orderViewAnimation = new OrderViewAnimation(orderLayout, pullToRefreshListView, (OrderButton) view);
                }
                orderViewAnimation.switchVisility();
                break;
            case R.id.ob_screen:
                screenManager.show(LoadPreReceiptFieldFilterParameterListAsyncTask.class,
                        mParams,
                        new ScreenFragment.ScreenCallback() {
                            @Override
                            public void callback(ScreenResult screenResult) {
                                // Nothing happens when the dialog is dismissed without a result or
                                // returns the same filters as mParams.
                                if (screenResult != null && !screenManager.compare(screenResult.getParams(),
                                        mParams)) {
                                    mParams = screenResult.getParams();
                                    if (mParams != null) {
                                        for (int i = 0; i < mParams.length; i++) {
                                            // Scans the new filters for the two date display codes
                                            // and reformats the first field filter value of each
                                            // as the print range; if neither is present, beginDate
                                            // and endDate keep their old values.
                                            if (ObjectUtils.toString(mParams[i].getDisplayCode())
                                                    .equals("pre_receipt_datebegin_date")) {
                                                // Assumes the first field filter of a date entry
                                                // carries a Long timestamp, as the entries built in
                                                // initViews do.
                                                long beginTime = (Long) mParams[i].getFieldFilters()[0].getValue();
                                                beginDate = DateFormatUtils.format(new Date(beginTime));
                                            } else if (ObjectUtils.toString(mParams[i].getDisplayCode())
                                                    .equals("pre_receipt_dateend_date")) {
                                                long endTime = (Long) mParams[i].getFieldFilters()[0].getValue();
                                                endDate = DateFormatUtils.format(new Date(endTime));
                                            }
                                        }
                                    }
                                    showLoading();
                                    loadingData(0);
                                }
                            }
                        });
                break;
            case R.id.ob_pre_receipt_date:
            case R.id.ob_pre_money:
            case R.id.ob_pre_balance:
                applyOrder((OrderButton) view);
                break;
            case R.id.iv_print: // 打印
                // With a printer already connected, printing runs only when rows were loaded;
                // otherwise the device list is opened when PrintManager.isEnable allows it, and
                // its result is handled in onActivityResult.
                if (PrintManager.isBluetoothConnection()) {
                    if (CollectionUtils.isNotEmpty(preReceiptVos)) {
                        PrintManager.preReceiptPrint(preReceiptVos, beginDate, endDate);
                    }
                } else {
                    if (PrintManager.isEnable(this)) {
                        startActivityForResult(BluetoothListActivity.class, PrintManager.REQUEST_CONNECT_DEVICE);
                    }
                }
                break;
            default:
                // Another OrderButton id goes to applyOrder too: orders keeps its value, only the
                // arrow and selection change, and the list reloads.
                if (view instanceof OrderButton) {
                    applyOrder((OrderButton) view);
                }
                break;
        }
    }

    /**
     * 切换顺序栏的指定按钮
     *
     * @param newOrderButton 顺序栏按钮
     */
    private void applyOrder(OrderButton newOrderButton) {
        int orderIconId;
        // The checked state picks the direction: checked means the descending set and arrow,
        // unchecked the ascending ones. For example, with the money button checked, orders becomes
        // preReceiptMoneyDescOrders and the desc arrow is shown.
        if (newOrderButton.isChecked()) { // 如果按钮是选中的状态
            orderIconId = R.mipmap.arrow_desc;
            switch (newOrderButton.getId()) {
                case R.id.ob_pre_receipt_date:
                    orders = LoadPreReceiptListAsyncTask.preReceiptDateDescOrders;
                    break;
                case R.id.ob_pre_money:
                    orders = LoadPreReceiptListAsyncTask.preReceiptMoneyDescOrders;
                    break;
                case R.id.ob_pre_balance:
                    orders = LoadPreReceiptListAsyncTask.preReceiptBalanceDescOrders;
                    break;
            }
        } else {
            orderIconId = R.mipmap.arrow_asc;
            switch (newOrderButton.getId()) {
                case R.id.ob_pre_receipt_date:
                    orders = LoadPreReceiptListAsyncTask.preReceiptDateAscOrders;
                    break;
                case R.id.ob_pre_money:
                    orders = LoadPreReceiptListAsyncTask.preReceiptMoneyAscOrders;
                    break;
                case R.id.ob_pre_balance:
                    orders = LoadPreReceiptListAsyncTask.preReceiptBalanceAscOrders;
                    break;
            }
        }

        // Switching off is skipped when the same button is clicked again, so it keeps its
        // selection and only its arrow flips.
        if (selectedOrderButton != null) { // 除去开始，点击某个顺序后，及时还原上个选中的顺序图片和设置为没选中
            if (!newOrderButton.equals(selectedOrderButton)) {
                selectedOrderButton.orderSelectOff();
            }
        }

        newOrderButton.orderSelectOn(orderIconId);
        selectedOrderButton = newOrderButton;

        // Any sort change restarts from page 0 so already appended pages are not mixed with the
        // new order.
        showLoading();
        loadingData(0);
    }

    /**
     * 处理返回结果
     *
     * @param requestCode 类型
     * @param resultCode  结果码
     * @param data        返回数据
     */
    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        switch (requestCode) {
            case 1:
            case 2: {
                // Add and edit returns reload page 0 whatever the result code, so cancelled edits
                // also refresh.
                loadingData(0);
                if (requestCode == 1) {
                    pullToRefreshListView.setSelection(0);
                }
                break;
            }
            case PrintManager.REQUEST_CONNECT_DEVICE: // 选择打印机
                if (resultCode == RESULT_OK && data != null) {
                    // The chosen device address comes back as an extra; the loading dialog stays
                    // up until the connect callback runs.
                    String address = data.getExtras().getString(BluetoothListActivity.EXTRA_DEVICE_ADDRESS);
                    showLoading(R.string.connecting_device);
                    PrintManager.connect(address, new PrintManager.PrintCallback() {
                        @Override
                        public void callback(boolean isConnect) {
                            // A failed connection only dismisses the loading dialog, with no
                            // message.
                            if (isConnect) {
                                // An empty list shows the no-data message instead of printing,
                                // matching the check used for a direct print.
                                if (CollectionUtils.isNotEmpty(preReceiptVos)) {
                                    PrintManager.preReceiptPrint(preReceiptVos, beginDate, endDate);
                                } else {
                                    ToastUtils.showShort("没有交账数据");
                                }
                            }
                            dismissLoading();
                        }
                    });
                }
                break;
            case PrintManager.REQUEST_ENABLE_BT: {
                if (resultCode == RESULT_OK) {
                    // Once Bluetooth is enabled the flow continues to device selection, which
                    // lands in the REQUEST_CONNECT_DEVICE case.
                    startActivityForResult(BluetoothListActivity.class, PrintManager.REQUEST_CONNECT_DEVICE);
                } else {
                    //用户不允许打开蓝牙的处理
                    ToastUtils.showShort(R.string.bluetooth_open_failed);
                }
                break;
            }
        }
    }

    /**
     * 格式化预收款金额控件
     *
     * @param money 金额
     * @return 格式化好的控件
     */
    private SpannableStringBuilder formatMoney(BigDecimal money) {
        // The formatting helper returns the money as text; when that text contains the
        // ten-thousand unit string, the final character is drawn at the small text size.
        String formatMoney = NumberFormatUtils.formatToSmartGroupThousandDecimal(
                money);

        SpannableStringBuilder ssb = new SpannableStringBuilder(formatMoney);
        if (formatMoney.contains(getString(R.string.ten_thousand))) {
            // The span covers only the last character (length - 1 to length), so this relies on
            // the unit being the final character of the formatted text.
            ssb.setSpan(new AbsoluteSizeSpan(getResources()
                            .getDimensionPixelSize(R.dimen.text_small)), ssb.length() - 1,
                    ssb.length(), SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return ssb;
    }
}
