/*
 * Shows a paged, searchable, filterable and sortable list of staff payment records, and lets the
 * user open, add or delete them. Each list query goes through loadData, which builds a
 * LoadInnerPreReceiptListAsyncTask from the shared fields searchKeyWord, mParams and sortOrders.
 * An offset of 0 replaces the adapter contents and sets page to 1; any other offset appends rows
 * and increments page. Search input, filter results, order buttons, pull-down and the retry view
 * reload from 0, while pull-up and reaching the last row request loadData(page). Deletion runs
 * through a swipe menu and a confirm dialog, which records the row in deletePosition so the delete
 * callback can remove it.
 */
package ue.ykx.other;

import android.content.DialogInterface;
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

import java.util.List;

import org.apache.commons.collections4.CollectionUtils;

import ue.core.bas.vo.LoginAuthorization;
import ue.core.biz.asynctask.DeleteInnerPreReceiptAsyncTask;
import ue.core.biz.asynctask.LoadInnerPreReceiptFieldFilterParameterListAsyncTask;
import ue.core.biz.asynctask.LoadInnerPreReceiptListAsyncTask;
import ue.core.biz.asynctask.result.LoadInnerPreReceiptListAsyncTaskResult;
import ue.core.biz.entity.InnerPreReceipt;
import ue.core.biz.vo.InnerPreReceiptVo;
import ue.core.common.asynctask.AsyncTaskCallback;
import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.common.query.FieldFilterParameter;
import ue.core.common.query.FieldOrder;
import ue.core.common.util.DateFormatUtils;
import ue.core.common.util.NumberFormatUtils;
import ue.core.common.util.ObjectUtils;
import ue.core.common.util.PrincipalUtils;
import ue.ykx.R;
import ue.ykx.adapter.CommonAdapter;
import ue.ykx.adapter.ViewHolder;
import ue.ykx.base.BaseActivity;
import ue.ykx.screen.ScreenFragment;
import ue.ykx.screen.ScreenResult;
import ue.ykx.util.AsyncTaskUtils;
import ue.ykx.util.Common;
import ue.ykx.util.DialogUtils;
import ue.ykx.util.EditStatusManager;
import ue.ykx.util.LoadErrorViewManager;
import ue.ykx.util.OrderViewAnimation;
import ue.ykx.util.ScreenInfo;
import ue.ykx.util.ScreenManager;
import ue.ykx.util.SearchKeyWordListener;
import ue.ykx.util.ToastUtils;
import ue.ykx.util.Utils;
import ue.ykx.util.YkxFocusChangeListener;
import ue.ykx.view.OrderButton;

@NBSInstrumented
public class StaffPayActivity extends BaseActivity implements View.OnClickListener {
    public NBSTraceUnit _nbs_trace;
    /**
     * The order button currently highlighted; applyOrder switches it off when a different button
     * is chosen.
     */
    private OrderButton selectedOrderButton;
    /**
     * Sort orders passed to every list query; initOrderButton sets them to date descending before
     * the first load.
     */
    private FieldOrder[] sortOrders;
    /**
     * Built on the first tap of the order toggle, because it needs that button as its anchor.
     */
    private OrderViewAnimation orderViewAnimation;
    private ScreenManager screenManager;
    /**
     * Filter parameters from the screen panel; null until a screen result differs from the current
     * one, and sent with every query.
     */
    private FieldFilterParameter[] mParams;
    private EditStatusManager editStatusManager;
    private LoadErrorViewManager loadErrorManager;
    private PullToRefreshSwipeMenuListView listView;
    private CommonAdapter<InnerPreReceiptVo> adapter;
    /**
     * Value passed as the offset of the next appended load. It becomes 1 after a first page with
     * rows and grows by one per appended page; an empty page leaves it unchanged. While it is
     * still 0, load failures show the full error view instead of only a toast.
     */
    private int page;
    /**
     * Row whose delete was confirmed; the delete callback removes whatever row this holds when the
     * task finishes.
     */
    private int deletePosition;
    /**
     * Null until the search box reports a keyword, and sent with every query from then on.
     */
    private String searchKeyWord;
    private View orderLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(getClass().getName());
        super.onCreate(savedInstanceState);
        screenManager = new ScreenManager(this);
        setContentView(R.layout.activity_staffpay);
        initView();
        NBSAppInstrumentation.activityCreateEndIns();
    }

    private void initView() {
        setTitle("员工缴款");
        // The error view is tied to the list view so it can take the list's place when the first
        // load fails.
        loadErrorManager = new LoadErrorViewManager(this, findViewById(R.id.lv_staff_pay_list));
        showBackKey();
        initAdapter();
        initLayoutView();
        // The list view must exist before initEditText, because EditStatusManager receives it.
        initListView();
        initEditText();
        initClick();
        showLoading();
        // Sets sortOrders before the first loadData(0), so the initial query is sorted by date
        // descending.
        initOrderButton();
        loadData(0);
    }

    private void initLayoutView() {
        orderLayout = findViewById(R.id.layout_order);
    }

    private void initAdapter() {
        // Binds one record per row; status and type are turned into display text by Utils, and the
        // money is formatted with thousand grouping.
        adapter = new CommonAdapter<InnerPreReceiptVo>(this, R.layout.item_staff_pay) {
            @Override
            public void convert(int position, ViewHolder holder, InnerPreReceiptVo vo) {
                holder.setText(R.id.txt_staff_name, ObjectUtils.toString(vo.getSalesmanName()));
                holder.setText(R.id.txt_code, ObjectUtils.toString(vo.getCode()));
                holder.setText(R.id.txt_pay_date, DateFormatUtils.format(vo.getInnerPreReceiptDate()));
                holder.setText(R.id.txt_status, Utils.getStaffPayStatus(StaffPayActivity.this, vo.getStatus()));
                holder.setText(R.id.txt_money, NumberFormatUtils.formatToSmartGroupThousandDecimal(vo.getInnerPreReceiptMoney()));
                holder.setText(R.id.txt_type_name, Utils.getStaffPayTypeStatus(StaffPayActivity.this, vo.getType()));
            }
        };
    }

    private void initListView() {
        listView = (PullToRefreshSwipeMenuListView) findViewById(R.id.lv_staff_pay_list);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(onItemClickListener);
        listView.setShowBackTop(true);
        // BOTH enables pull-down, which reloads from offset 0, and pull-up, which requests the
        // next page, both through onRefreshListener.
        listView.setMode(PullToRefreshBase.Mode.BOTH);
        listView.setOnRefreshListener(onRefreshListener);
        listView.setMenuCreator(mSwipeMenuCreator);
        listView.setOnMenuItemClickListener(onMenuItemClickListener);
        // Reaching the last row also requests loadData(page), with the loading indicator shown, so
        // a page can be asked for either by scrolling or by pulling up.
        listView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
            @Override
            public void onLastItemVisible() {
                StaffPayActivity.this.showLoading();
                StaffPayActivity.this.loadData(page);
            }
        });
    }


    private void initEditText() {
        EditText find = (EditText) findViewById(R.id.et_find);
        // Each reported keyword replaces searchKeyWord and reloads from offset 0, with no loading
        // indicator.
        find.addTextChangedListener(new SearchKeyWordListener(this) {
            @Override
            public void searchKeyWord(String string) {
                searchKeyWord = string;
                loadData(0);
            }
        });
        find.setOnFocusChangeListener(new YkxFocusChangeListener());
        // Needs listView to be assigned already, which initView's call order guarantees.
        editStatusManager = new EditStatusManager(this, find, listView);
    }

    /**
     * Marks the date button as checked with a descending arrow, matching the sortOrders it sets;
     * it triggers no load itself.
     */
    private void initOrderButton() {
        OrderButton obProposerTime = (OrderButton) findViewById(R.id.ob_proposer_time);
        sortOrders = LoadInnerPreReceiptListAsyncTask.innerPreReceiptDateDescOrders;
        obProposerTime.setRightImage(R.mipmap.arrow_desc);
        obProposerTime.setTextColor(getResources().getColor(R.color.main_color));
        obProposerTime.setBackgroundResource(R.drawable.underline_green_bottom);
        obProposerTime.setChecked(true);
        selectedOrderButton = obProposerTime;
    }

    private void initClick() {
        setViewClickListener(R.id.iv_add, this);
        setViewClickListener(R.id.ob_screen, this);
        setViewClickListener(R.id.ob_order, this);
        // The date and money buttons have no case of their own in onClick, so they reach
        // applyOrder through its default branch.
        setViewClickListener(R.id.ob_proposer_time, this);
        setViewClickListener(R.id.ob_money, this);
    }

    @Override
    public void onClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v, this);
        // Any edit in progress on the search box is ended before a button is handled.
        editStatusManager.cancelEdit();
        Bundle data = new Bundle();
        switch (v.getId()) {
            case R.id.iv_add:
                // Type 1 goes to the editor, which is started with request code 1.
                data.putInt("type", 1);
                startActivityForResult(EditStaffPayActivity.class, data, 1);
                break;
            case R.id.ob_screen:
                // Opens the filter panel with the current mParams. The list reloads only when a
                // result arrives and screenManager.compare reports it differs, so cancelling or
                // keeping the same filters leaves the list unchanged.
                screenManager.show(LoadInnerPreReceiptFieldFilterParameterListAsyncTask.class,
                        mParams, new ScreenFragment.ScreenCallback() {
                            @Override
                            public void callback(ScreenResult result) {
                                if (result != null) {
                                    if (!StaffPayActivity.this.screenManager.compare(result.getParams(), StaffPayActivity.this.mParams)) {
                                        StaffPayActivity.this.mParams = result.getParams();
                                        StaffPayActivity.this.showLoading();
                                        StaffPayActivity.this.loadData(0);
                                    }
                                }
                            }
                        });
                break;
            case R.id.ob_order:
                if (orderViewAnimation == null) {
                    orderViewAnimation = new OrderViewAnimation(orderLayout, listView, (OrderButton) v);
                }
                // The same button both shows and hides the order layout.
                orderViewAnimation.switchVisility();
                break;
            default:
                if (v instanceof OrderButton) {
                    applyOrder((OrderButton) v);
                }
                break;
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    /**
     * The button's checked state picks the direction: checked gives descending with arrow_desc,
     * unchecked gives ascending with arrow_asc. For example, a checked money button sets
     * innerPreReceiptMoneyDescOrders. For any other id, sortOrders stays as it was, but the arrow
     * still changes and the list is reloaded.
     */
    private void applyOrder(OrderButton order) {
        boolean checked = order.isChecked();
        int resId;
        if (checked) {
            resId = R.mipmap.arrow_desc;
            switch (order.getId()) {
                case R.id.ob_proposer_time:
                    sortOrders = LoadInnerPreReceiptListAsyncTask.innerPreReceiptDateDescOrders;
                    break;
                case R.id.ob_money:
                    sortOrders = LoadInnerPreReceiptListAsyncTask.innerPreReceiptMoneyDescOrders;
                    break;
            }
        } else {
            resId = R.mipmap.arrow_asc;
            switch (order.getId()) {
                case R.id.ob_proposer_time:
                    sortOrders = LoadInnerPreReceiptListAsyncTask.innerPreReceiptDateAscOrders;
                    break;
                case R.id.ob_money:
                    sortOrders = LoadInnerPreReceiptListAsyncTask.innerPreReceiptMoneyAscOrders;
                    break;
            }
        }
        // Switching off only a different button keeps a repeated tap on the same button from
        // clearing the highlight it then sets again.
        if (selectedOrderButton != null && !selectedOrderButton.equals(order)) {
            selectedOrderButton.orderSelectOff();
        }
        order.orderSelectOn(resId);
        selectedOrderButton = order;
        showLoading();
        loadData(0);
    }

    private void loadData(final int offset) {
        // The offset is handed to the task unchanged; the keyword, filters and sort orders are
        // read from the fields at call time.
        LoadInnerPreReceiptListAsyncTask task = new LoadInnerPreReceiptListAsyncTask(this, offset, searchKeyWord, mParams, null, sortOrders);
        task.setAsyncTaskCallback(new AsyncTaskCallback<LoadInnerPreReceiptListAsyncTaskResult>() {
            @Override
            public void action(LoadInnerPreReceiptListAsyncTaskResult result) {
                if (result != null) {
                    // A failure message goes through AsyncTaskUtils, and its error callback shows
                    // the full error view only if no page has loaded yet.
                    if (result.getStatus() != AsyncTaskResult.SUCCESS) {
                        AsyncTaskUtils.handleMessage(StaffPayActivity.this, result,
                                Common.LOAD, new AsyncTaskUtils.ErrorCallback() {
                                    @Override
                                    public void loadError(String message) {
                                        if (page == 0) {
                                            showLoadError(message);
                                        }
                                    }
                                });
                    } else {
                        List<InnerPreReceiptVo> list = result.getInnerPreReceiptVos();
                        // An empty first page clears the adapter and shows no_data. An empty later
                        // page only shows no_more_data and keeps page as it was, so the next
                        // scroll asks for the same offset again.
                        if (CollectionUtils.isEmpty(list)) {
                            if (offset == 0) {
                                ToastUtils.showShort(AsyncTaskUtils.getMessageString(StaffPayActivity.this, result, R.string.no_data));
                                adapter.notifyDataSetChanged(null);
                            } else {
                                ToastUtils.showShort(AsyncTaskUtils.getMessageString(StaffPayActivity.this, result, R.string.no_more_data));
                            }
                        } else {
                            // A first load replaces the rows and sets page to 1; a later load
                            // appends them. For example, a first load then one pull-up requests
                            // offset 1 and leaves page at 2.
                            if (offset == 0) {
                                adapter.notifyDataSetChanged(list);
                                page = 1;
                            } else {
                                adapter.addItems(list);
                                page++;
                            }
                        }
                        // The error view is hidden only when rows arrived, so an empty result
                        // leaves any earlier error view visible.
                        if (CollectionUtils.isNotEmpty(list)) {
                            loadErrorManager.hide();
                        }
                    }
                } else {
                    // A null result always gives a toast, and gives the full error view only
                    // before the first page has loaded.
                    if (page == 0) {
                        showLoadError(AsyncTaskUtils.getMessageString(StaffPayActivity.this, result, R.string.loading_fail));
                    }
                    ToastUtils.showShort(AsyncTaskUtils.getMessageString(StaffPayActivity.this, result, R.string.loading_fail));
                }
                // The refresh animation and loading indicator end on every path, including
                // failures.
                listView.onRefreshComplete();
                dismissLoading();
            }

            // The retry button reloads from offset 0 with the loading indicator shown.
            public void showLoadError(String message) {
                loadErrorManager.show(message, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        NBSActionInstrumentation.onClickEventEnter(v, this);
                        showLoading();
                        loadData(0);
                        NBSActionInstrumentation.onClickEventExit();
                    }
                });
            }
        });
        task.execute();
    }

    public void deleteInnerFee(String innerPreReceiptId) {
        // Deletes the record by id; on success, the row at deletePosition is removed from the
        // adapter rather than the list being reloaded.
        DeleteInnerPreReceiptAsyncTask task = new DeleteInnerPreReceiptAsyncTask(this, innerPreReceiptId);
        task.setAsyncTaskCallback(new AsyncTaskCallback() {
            @Override
            public void action(AsyncTaskResult result) {
                if (result.getStatus() != AsyncTaskResult.SUCCESS) {
                    AsyncTaskUtils.handleMessage(StaffPayActivity.this, result, Common.DELETE);
                } else {
                    adapter.removeItem(deletePosition);
                    ToastUtils.showLong(AsyncTaskUtils.getMessageString(StaffPayActivity.this, result, R.string.delete_success));
                }
            }
        });
        task.execute();
    }

    /**
     * This override and the lifecycle overrides below only wrap the superclass call with the
     * monitoring agent's hooks.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        NBSActionInstrumentation.onKeyDownAction(keyCode, getClass().getName());
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onRestart() {
        NBSAppInstrumentation.activityRestartBeginIns(getClass().getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }

    @Override
    protected void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(getClass().getName());
        super.onResume();
        NBSAppInstrumentation.activityResumeEndIns();
    }

    @Override
    protected void onStart() {
        NBSApplicationStateMonitor.getInstance().activityStarted(getClass().getName());
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    }

    @Override
    protected void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(getClass().getName());
        super.onStop();
    }

    /**
     * Pull-down reloads from 0 with the loading indicator; pull-up asks for the next page without
     * it. Being a field initializer, it is ready before initListView passes it on.
     */
    private PullToRefreshBase.OnRefreshListener2<SwipeMenuListView> onRefreshListener = new PullToRefreshBase.OnRefreshListener2<SwipeMenuListView>() {
        @Override
        public void onPullDownToRefresh(PullToRefreshBase<SwipeMenuListView> refreshView) {
            showLoading();
            loadData(0);
        }

        @Override
        public void onPullUpToRefresh(PullToRefreshBase<SwipeMenuListView> refreshView) {
            loadData(page);
        }
    };

    /**
     * Opens the details screen for the tapped record's id with request code 2, after ending any
     * search edit.
     */
    private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            NBSActionInstrumentation.onItemClickEnter(view, position, this);
            editStatusManager.cancelEdit();
            Bundle data = new Bundle();
            data.putString("id", adapter.getItem(position).getId());
            startActivityForResult(StaffPayDetailsActivity.class, data, 2);
            NBSActionInstrumentation.onItemClickExit();
        }
    };



    /**
     * Adds one delete item to every row. It is red when deletion is allowed, meaning the record is
     * created and the login has salesman authorization, or the login has management authorization;
     * otherwise it is gray but still shown.
     */
    public SwipeMenuCreator mSwipeMenuCreator = new SwipeMenuCreator() {

        @Override
        public void create(SwipeMenu menu, int position) {
            InnerPreReceipt.Status status = adapter.getItem(position).getStatus();
            SwipeMenuItem deleteItem = new SwipeMenuItem(getApplicationContext());
            deleteItem.setWidth(ScreenInfo.dpCpx(Common.SWIPE_WIDTH));
            deleteItem.setTitle(R.string.delete);
            deleteItem.setTitleSize(Common.SWIPE_SIZE);
            // -1 is the color int 0xFFFFFFFF, which is opaque white.
            deleteItem.setTitleColor(-1);
            if ((InnerPreReceipt.Status.created.equals(status) && PrincipalUtils.isLoginAuthorizationIn(getContext(), LoginAuthorization.salesmanApp)) || PrincipalUtils.isLoginAuthorizationIn(getContext(), LoginAuthorization.mgmtApp)) {
                deleteItem.setBackground(R.color.delete_back);
            } else {
                deleteItem.setBackground(R.color.selected_gray);
            }
            menu.addMenuItem(deleteItem);
        }
    };


    /**
     * Repeats the menu creator's permission check, so tapping a gray item does nothing. Only the
     * dialog's confirm button stores the position and starts the delete.
     */
    SwipeMenuListView.OnMenuItemClickListener onMenuItemClickListener = new SwipeMenuListView.OnMenuItemClickListener() {
        @Override
        public boolean onMenuItemClick(final int position, SwipeMenu menu, int index) {
            InnerPreReceipt.Status status = adapter.getItem(position).getStatus();
            if ((InnerPreReceipt.Status.created.equals(status) && PrincipalUtils.isLoginAuthorizationIn(getContext(), LoginAuthorization.salesmanApp)) || PrincipalUtils.isLoginAuthorizationIn(getContext(), LoginAuthorization.mgmtApp)) {
                DialogUtils.showDialog(getContext(), R.string.delete, getString(R.string.dialog_delete),
                        R.string.yes, R.string.deny, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                deletePosition = position;
                                deleteInnerFee(adapter.getItem(position).getId());
                            }
                        });
            }
            return false;
        }
    };
}
