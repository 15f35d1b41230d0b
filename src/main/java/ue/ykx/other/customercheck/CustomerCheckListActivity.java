/*
 * Lists customer inspection photo records page by page, with keyword search, a filter screen, sort
 * buttons and swipe-to-delete. Each change of keyword, filter or sort, and each pull-down, calls
 * loadingData(0) to reload from the first page; pull-up and reaching the last row call loadingData
 * with the stored pageIndex to append. Each load builds a LoadInspectionImageListAsyncTask from
 * the shared fields mKeyword, mParams and sortOrders, and its callback replaces or appends adapter
 * rows and moves pageIndex forward. Deletion asks for confirmation, then runs a
 * DeleteInspectionImageAsyncTask whose CustomerCheckDeleteCallback removes the row from the
 * package-visible adapter. The NBS calls around lifecycle and input events report to the
 * monitoring agent.
 */
package ue.ykx.other.customercheck;

import android.content.DialogInterface;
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

import java.util.List;

import ue.core.bas.asynctask.DeleteInspectionImageAsyncTask;
import ue.core.bas.asynctask.LoadGoodsFieldFilterParameterListForGoodsAsyncTask;
import ue.core.bas.asynctask.LoadInspectionImageListAsyncTask;
import ue.core.bas.asynctask.result.LoadInspectionImageListAsyncTaskResult;
import ue.core.bas.vo.InspectionImageVo;
import ue.core.common.query.FieldFilterParameter;
import ue.core.common.query.FieldOrder;
import ue.ykx.R;
import ue.ykx.adapter.CommonAdapter;
import ue.ykx.adapter.ViewHolder;
import ue.ykx.base.BaseActivity;
import ue.ykx.screen.ScreenFragment;
import ue.ykx.screen.ScreenResult;
import ue.ykx.util.Common;
import ue.ykx.util.DialogUtils;
import ue.ykx.util.EditStatusManager;
import ue.ykx.util.ListAsyncTaskCallback;
import ue.ykx.util.LoadErrorViewManager;
import ue.ykx.util.OrderViewAnimation;
import ue.ykx.util.ScreenInfo;
import ue.ykx.util.ScreenManager;
import ue.ykx.util.SearchKeyWordListener;
import ue.ykx.util.Utils;
import ue.ykx.util.YkxFocusChangeListener;
import ue.ykx.view.OrderButton;

@NBSInstrumented
public class CustomerCheckListActivity extends BaseActivity implements View.OnClickListener {

    public NBSTraceUnit _nbs_trace;
    /**
     * Filter parameters from the filter screen; null until that screen returns a result, then
     * passed to every list load and back to the screen as its current state.
     */
    private FieldFilterParameter[] mParams;
    /**
     * Starts as shooting date newest first, while initStatusButton marks the status button as the
     * checked one with the descending arrow.
     */
    private FieldOrder[] sortOrders = LoadInspectionImageListAsyncTask.shootDateDescOrders;
    private PullToRefreshSwipeMenuListView listView;
    /**
     * Package-visible so CustomerCheckDeleteCallback can remove a deleted row from it.
     */
    CommonAdapter<InspectionImageVo> adapter;
    private LoadErrorViewManager loadErrorViewManager;
    private ScreenManager screenManager;
    private OrderButton selectedOrderButton;
    private OrderViewAnimation orderViewAnimation;
    private View orderLayout;
    private EditStatusManager editStatusManager;
    /**
     * Page requested by the next append; set to 1 after a first-page load, moved forward after
     * each accepted append, and compared with each response's page to decide whether it is
     * appended.
     */
    private int pageIndex;
    /**
     * Stays null until the search listener reports text.
     */
    private String mKeyword;

    /**
     * Builds the same single Delete item for every row; the position argument is not used.
     */
    private SwipeMenuCreator mSwipeMenuCreator = new SwipeMenuCreator() {
        @Override
        public void create(SwipeMenu menu, int position) {
            SwipeMenuItem deleteItem = new SwipeMenuItem(getContext());
            deleteItem.setWidth(ScreenInfo.dpCpx(Common.SWIPE_WIDTH));
            deleteItem.setTitle(R.string.delete);
            deleteItem.setTitleSize(Common.SWIPE_SIZE);
            deleteItem.setTitleColor(Color.WHITE);
            deleteItem.setBackground(R.color.delete_back);
            menu.addMenuItem(deleteItem);
        }
    };

    /**
     * Asks for confirmation before deleting; the confirm handler deletes the row at the swiped
     * position. Returning false lets the list handle the menu itself after the click.
     */
    SwipeMenuListView.OnMenuItemClickListener menuItemClickListener = new SwipeMenuListView.OnMenuItemClickListener() {
        @Override
        public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
            DialogUtils.commonDialog(getContext(), R.string.delete, R.string.dialog_pending_delete_message,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Uses the position passed to onMenuItemClick, but reads the row only
                            // when the user confirms.
                            InspectionImageVo vo = adapter.getItem(position);
                            DeleteInspectionImageAsyncTask task = new DeleteInspectionImageAsyncTask(getContext(), vo.getId());
                            // The callback keeps this vo so the same object is removed from the
                            // adapter once the delete succeeds.
                            task.setAsyncTaskCallback(new CustomerCheckDeleteCallback(CustomerCheckListActivity.this, vo));
                            task.execute();
                        }
                    });
            return false;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(this.getClass().getName());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_customer_check);
        initView();
        // The spinner covers the first load and is dismissed in the list callback of loadingData.
        showLoading();
        loadingData(0);
        NBSAppInstrumentation.activityCreateEndIns();
    }

    /**
     * Order matters: the adapter must exist before initListView attaches it, and listView must
     * exist before initEditText and LoadErrorViewManager are given it.
     */
    private void initView() {
        screenManager = new ScreenManager(this);
        setTitle(R.string.customer_check);
        showBackKey();
        initStatusButton();
        initOrderLayout();
        initAdapter();
        initListView();
        initEditText();
        initClick();
        loadErrorViewManager = new LoadErrorViewManager(this, listView);
    }

    /**
     * selectedOrderButton remembers the active sort button so selectOrder can switch it off when
     * another one is chosen.
     */
    private void initStatusButton() {
        OrderButton orderButton = (OrderButton) findViewById(R.id.ob_status);
        orderButton.orderSelectOn(R.mipmap.arrow_desc);
        orderButton.setChecked(true);
        selectedOrderButton = orderButton;
    }

    private void initOrderLayout() {
        orderLayout = findViewById(R.id.layout_order);
    }

    private void initEditText() {
        EditText keywordView = (EditText) findViewById(R.id.et_find);
        // Each reported keyword reloads from page 0 without showLoading, unlike the filter screen
        // and pull-down.
        keywordView.addTextChangedListener(new SearchKeyWordListener(this) {
            @Override
            public void searchKeyWord(String keyWord) {
                CustomerCheckListActivity.this.mKeyword = keyWord;
                loadingData(0);
            }
        });
        keywordView.setOnFocusChangeListener(new YkxFocusChangeListener());
        // itemClickListener calls cancelEdit on this manager when a row is tapped.
        editStatusManager = new EditStatusManager(this, keywordView, listView);
    }

    private void initAdapter() {
        adapter = new CommonAdapter<InspectionImageVo>(this, R.layout.item_customer_check) {
            @Override
            public void convert(int position, ViewHolder holder, InspectionImageVo vo) {
                holder.setText(R.id.txt_customer, vo.getCustomerName());
                holder.setText(R.id.txt_status, Utils.addTag(CustomerCheckListActivity.this.getContext(), vo));
                holder.setDate(R.id.txt_check_date, vo.getShootDate());
            }
        };
    }

    private void initListView() {
        listView = (PullToRefreshSwipeMenuListView) findViewById(R.id.lv_customer_check);
        listView.setAdapter(adapter);
        // BOTH enables pull-down, which reloads page 0, and pull-up, which appends the next page;
        // refreshListener handles both.
        listView.setMode(PullToRefreshBase.Mode.BOTH);
        listView.setMenuCreator(mSwipeMenuCreator);
        listView.setOnMenuItemClickListener(menuItemClickListener);
        listView.setShowBackTop(true);
        listView.setOnItemClickListener(itemClickListener);
        listView.setOnRefreshListener(refreshListener);
        // Reaching the last row asks for the same page as pull-up; the list callback appends a
        // response only while its page still equals pageIndex.
        listView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
            @Override
            public void onLastItemVisible() {
                loadingData(pageIndex);
            }
        });
    }

    private void initClick() {
        setViewClickListener(R.id.iv_add, this);
        setViewClickListener(R.id.ob_order, this);
        setViewClickListener(R.id.ob_screen, this);
        setViewClickListener(R.id.iv_add, this);
        setViewClickListener(R.id.ob_status, this);
        setViewClickListener(R.id.ob_customer, this);
        setViewClickListener(R.id.ob_check_date, this);
    }

    @Override
    public void onClick(View view) {
        NBSActionInstrumentation.onClickEventEnter(view, this);
        switch (view.getId()) {
            case R.id.ob_order: {
                // Created lazily on the first tap, bound to the tapped button, then reused to
                // toggle the sort panel.
                if (orderViewAnimation == null) {
                    orderViewAnimation = new OrderViewAnimation(orderLayout, listView, (OrderButton) view);
                }
                orderViewAnimation.switchVisility();
                break;
            }
            case R.id.ob_screen: {
                // A reload happens only for a non-null result whose params screenManager.compare
                // finds different, so cancelling or reapplying the same filters sends no request.
                screenManager.show(LoadGoodsFieldFilterParameterListForGoodsAsyncTask.class, mParams, new ScreenFragment.ScreenCallback() {
                    @Override
                    public void callback(ScreenResult result) {
                        if (result != null) {
                            if (!screenManager.compare(result.getParams(), mParams)) {
                                mParams = result.getParams();
                                showLoading();
                                loadingData(0);
                            }
                        }
                    }
                });
                break;
            }
            case R.id.iv_add:
                break;
            // Reached by the status, customer and check-date buttons; the instanceof guard keeps
            // any other id from being cast.
            default: {
                if (view instanceof OrderButton) {
                    selectOrder((OrderButton) view);
                }
                break;
            }
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    /**
     * The checked state picks arrow and order: checked gives the descending arrow, unchecked the
     * ascending one; for check date that means shootDateDescOrders or shootDateAscOrders, while
     * status and customer set sortOrders to null.
     */
    private void selectOrder(OrderButton orderButton) {
        int resId;
        if (orderButton.isChecked()) {
            resId = R.mipmap.arrow_desc;
            switch (orderButton.getId()) {
                case R.id.ob_status:
                    sortOrders = null;
                    break;
                case R.id.ob_customer:
                    sortOrders = null;
                    break;
                case R.id.ob_check_date:
                    sortOrders = LoadInspectionImageListAsyncTask.shootDateDescOrders;
                    break;
            }
        } else {
            resId = R.mipmap.arrow_asc;
            switch (orderButton.getId()) {
                case R.id.ob_status:
                    sortOrders = null;
                    break;
                case R.id.ob_customer:
                    sortOrders = null;
                    break;
                case R.id.ob_check_date:
                    sortOrders = LoadInspectionImageListAsyncTask.shootDateAscOrders;
                    break;
            }
        }
        // Only a different, previously selected button is switched off; tapping the active button
        // again just updates its arrow.
        if (selectedOrderButton != null && !selectedOrderButton.equals(orderButton)) {
            selectedOrderButton.orderSelectOff();
        }
        orderButton.orderSelectOn(resId);
        selectedOrderButton = orderButton;
        // Any sort change reloads from the first page so pages with the old order are not mixed
        // with new ones.
        loadingData(0);
    }

    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            NBSActionInstrumentation.onItemClickEnter(view, position, this);
            // A row tap does nothing beyond ending search editing.
            editStatusManager.cancelEdit();
            NBSActionInstrumentation.onItemClickExit();
        }
    };

    private PullToRefreshBase.OnRefreshListener2<SwipeMenuListView> refreshListener = new PullToRefreshBase.OnRefreshListener2<SwipeMenuListView>() {
        @Override
        public void onPullDownToRefresh(PullToRefreshBase<SwipeMenuListView> pullToRefreshBase) {
            // Pull-down shows the spinner and reloads from page 0; pull-up below appends without
            // it.
            showLoading();
            loadingData(0);
        }

        @Override
        public void onPullUpToRefresh(PullToRefreshBase<SwipeMenuListView> pullToRefreshBase) {
            loadingData(pageIndex);
        }

    };

    /**
     * The parameter pageIndex shadows the field; inside the callback the bare name is the
     * requested page and CustomerCheckListActivity.this.pageIndex is the field.
     */
    private void loadingData(int pageIndex) {
        LoadInspectionImageListAsyncTask task = new LoadInspectionImageListAsyncTask(this, pageIndex, mKeyword
        ,false ,mParams, sortOrders);
        task.setAsyncTaskCallback(new ListAsyncTaskCallback<LoadInspectionImageListAsyncTaskResult, InspectionImageVo>(this, pageIndex) {

            @Override
            public void callback(List<InspectionImageVo> result, int totalCount) {
                // Example: after a first-page load the field is 1; scrolling to the end requests
                // page 1, and when that response arrives 1 equals 1 so its rows are appended. A
                // response whose page no longer matches leaves the adapter unchanged.
                if (pageIndex == 0) {
                    adapter.notifyDataSetChanged(result);
                    CustomerCheckListActivity.this.pageIndex = 1;
                } else if (pageIndex == CustomerCheckListActivity.this.pageIndex) {
                    adapter.addItems(result);
                    CustomerCheckListActivity.this.pageIndex += totalCount;
                }
                // These steps run for every response, appended or not, so the pull indicator and
                // spinner always end; the error view is hidden only for a non-null result.
                listView.onRefreshComplete();
                if (result != null) {
                    loadErrorViewManager.hide();
                }
                CustomerCheckListActivity.this.dismissLoading();
            }
        });
        task.execute();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Reports the key press to the NBS agent, then leaves handling to the superclass.
        NBSActionInstrumentation.onKeyDownAction(keyCode, this.getClass().getName());
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onRestart() {
        // This and the lifecycle overrides below only wrap the superclass call with NBS begin and
        // end or started and stopped reports.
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
