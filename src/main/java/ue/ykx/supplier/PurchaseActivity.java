/*
 * Lists one supplier's purchase records in a pull-to-refresh swipe list, paging through
 * LoadPurchaseListAsyncTask with the supplier id from the intent, the search keyword (mKeyword)
 * and the screen filter parameters (mParams). A pull-down, a new keyword, a changed filter, a
 * retry after an error or a swipe action reloads page 0 and replaces the rows. A pull-up or
 * reaching the last row loads page pageIndex and appends it. Swipe menus start approve, delete or
 * confirm tasks for one row, and tapping a row opens PurchaseDetailsActivity with that row's id.
 * The listeners share mKeyword, mParams and pageIndex with loadingData, which is the one place
 * that queries the list.
 */
package ue.ykx.supplier;

import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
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

import java.util.List;

import org.apache.commons.collections4.CollectionUtils;

import ue.core.biz.asynctask.ApprovePurchaseAsyncTask;
import ue.core.biz.asynctask.ConfirmPurchaseAsyncTask;
import ue.core.biz.asynctask.DeletePurchaseAsyncTask;
import ue.core.biz.asynctask.LoadPurchaseFieldFilterParameterListAsyncTask;
import ue.core.biz.asynctask.LoadPurchaseListAsyncTask;
import ue.core.biz.asynctask.result.LoadPurchaseListAsyncTaskResult;
import ue.core.biz.entity.Purchase;
import ue.core.biz.vo.PurchaseVo;
import ue.core.common.asynctask.AsyncTaskCallback;
import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.common.query.FieldFilterParameter;
import ue.core.common.util.NumberFormatUtils;
import ue.ykx.R;
import ue.ykx.adapter.CommonAdapter;
import ue.ykx.adapter.ViewHolder;
import ue.ykx.base.BaseActivity;
import ue.ykx.screen.ScreenFragment;
import ue.ykx.screen.ScreenResult;
import ue.ykx.util.AsyncTaskUtils;
import ue.ykx.util.Common;
import ue.ykx.util.EditStatusManager;
import ue.ykx.util.ListAsyncTaskCallback;
import ue.ykx.util.LoadErrorViewManager;
import ue.ykx.util.ScreenInfo;
import ue.ykx.util.ScreenManager;
import ue.ykx.util.SearchKeyWordListener;
import ue.ykx.util.ToastUtils;
import ue.ykx.util.Utils;
import ue.ykx.util.YkxFocusChangeListener;

@NBSInstrumented
public class PurchaseActivity extends BaseActivity implements View.OnClickListener {

    public NBSTraceUnit _nbs_trace;
    /**
     * Set from the "id" intent extra in onCreate and passed to every list query, so every page is
     * restricted to this supplier.
     */
    private String supplierId;
    private String supplierName;
    private String mKeyword;
    /**
     * Stays null until a screen result with different parameters is accepted in onClick; it is
     * passed to both the list query and the screen panel.
     */
    private FieldFilterParameter[] mParams;
    private TextView entryNumView;
    private TextView subtitleView;
    private PullToRefreshSwipeMenuListView pullToRefreshListView;
    private CommonAdapter<PurchaseVo> purchaseAdapter;
    private EditStatusManager editStatusManager;
    /**
     * Next page number to request when appending. A page-0 load sets it to 1 and each appended
     * page adds 1, so after the first load and two pull-ups it is 3.
     */
    private int pageIndex;
    private LoadErrorViewManager loadErrorViewManager;
    private ScreenManager screenManager;
    /**
     * Builds a row's swipe buttons from its purchase status: two buttons for created purchases,
     * one for approved ones, and none for any other status or a missing item.
     */
    private SwipeMenuCreator mSwipeMenuCreator = new SwipeMenuCreator() {
        @Override
        public void create(SwipeMenu menu, int position) {
            // The adapter can return null for a position, and an empty menu is then left, so the
            // row shows no buttons.
            PurchaseVo purchaseVo = purchaseAdapter.getItem(position);
            if (purchaseVo == null) {
                return;
            }
            // Approve is added before delete, which makes approve index 0 and delete index 1 in
            // menuItemClickListener.
            if (purchaseVo.getStatus().equals(Purchase.Status.created)) {
                SwipeMenuItem operation1 = new SwipeMenuItem(getContext().getApplicationContext());
                operation1.setWidth(ScreenInfo.dpCpx(Common.SWIPE_WIDTH));
                operation1.setTitle(R.string.approve);
                operation1.setTitleSize(Common.SWIPE_SIZE);
                operation1.setTitleColor(Color.WHITE);
                operation1.setBackground(R.color.main_color);
                menu.addMenuItem(operation1);

                SwipeMenuItem operation = new SwipeMenuItem(getContext().getApplicationContext());
                operation.setWidth(ScreenInfo.dpCpx(Common.SWIPE_WIDTH));
                operation.setTitleSize(Common.SWIPE_SIZE);
                operation.setTitleColor(Color.WHITE);
                operation.setTitle(R.string.delete);
                operation.setBackground(R.color.delete_back);
                menu.addMenuItem(operation);
            } else if (purchaseVo.getStatus().equals(Purchase.Status.approved)) {
                SwipeMenuItem operation = new SwipeMenuItem(getContext().getApplicationContext());
                operation.setWidth(ScreenInfo.dpCpx(Common.SWIPE_WIDTH));
                operation.setTitle(R.string.positive);
                operation.setTitleSize(Common.SWIPE_SIZE);
                operation.setTitleColor(Color.WHITE);
                operation.setBackground(R.color.main_color);
                menu.addMenuItem(operation);
            }
        }
    };

    // Menu indices follow the order in which mSwipeMenuCreator adds the items
    private SwipeMenuListView.OnMenuItemClickListener menuItemClickListener = new SwipeMenuListView.OnMenuItemClickListener() {
        @Override
        public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
            // Each handled case calls showLoading again before starting its task; dismissLoading
            // comes from that task's callback or from the list reload.
            showLoading();
            PurchaseVo purchaseVo = purchaseAdapter.getItem(position);
            if (purchaseVo != null) {
                Bundle bundle = new Bundle();
                // The bundle is filled but never passed anywhere within this method.
                bundle.putInt("type", 125);
                // The status is checked again here because the meaning of an index depends on
                // which menu was built for this row.
                if (purchaseVo.getStatus().equals(Purchase.Status.created)) {
                    switch (index) {
                        case 0:
                            showLoading();
                            approvePurchase(purchaseVo.getId());
                            // The page-0 reload is started straight after the action task, without
                            // waiting for that task's callback.
                            loadingData(0);
                            break;
                        case 1:
                            showLoading();
                            deletePurchase(purchaseVo.getId());
                            loadingData(0);
                            break;
                    }
                } else if (purchaseVo.getStatus().equals(Purchase.Status.approved)) {
                    switch (index) {
                        case 0:
                            showLoading();
                            confirmPurchase(purchaseVo.getId());
                            loadingData(0);
                            break;
                    }
                }
            }
            // Returning false lets the swipe list close the open menu after the click.
            return false;
        }
    };
    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            NBSActionInstrumentation.onItemClickEnter(view, position, this);
            // Leaves search editing before the detail screen opens, so the keyboard and edit state
            // do not carry over.
            editStatusManager.cancelEdit();
            Bundle bundle = new Bundle();
            // The row is read straight from the adapter, so the id is that of the row as currently
            // loaded.
            bundle.putString("id", purchaseAdapter.getItem(position).getId());
            startActivityForResult(PurchaseDetailsActivity.class, bundle);
            NBSActionInstrumentation.onItemClickExit();
        }
    };
    private PullToRefreshBase.OnRefreshListener2<SwipeMenuListView> refreshListener = new PullToRefreshBase.OnRefreshListener2<SwipeMenuListView>() {
        @Override
        public void onPullDownToRefresh(PullToRefreshBase<SwipeMenuListView> refreshView) {
            // A pull-down always restarts from page 0, which replaces the rows and resets
            // pageIndex to 1.
            loadingData(0);
        }

        @Override
        public void onPullUpToRefresh(PullToRefreshBase<SwipeMenuListView> refreshView) {
            // A pull-up asks for the page after the last one loaded and appends it.
            loadingData(pageIndex);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(getClass().getName());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_purchase);
        // Both extras are read before initView, because initTitleViews puts supplierName in the
        // subtitle and the first load below uses supplierId.
        supplierId = getIntent().getStringExtra("id");
        supplierName = getIntent().getStringExtra("name");
        initView();
        // The first load starts before showLoading is called; its callback later calls
        // dismissLoading.
        loadingData(0);
        showLoading();
        NBSAppInstrumentation.activityCreateEndIns();
    }

    /**
     * The order matters: the adapter must exist before initListView attaches it, and the list view
     * must exist before initEditText and the LoadErrorViewManager take it.
     */
    private void initView() {
        screenManager = new ScreenManager(this);
        setTitle(R.string.purchase_warehousing_list);
        showBackKey();
        goneOrder();
        initTitleViews();
        initAdapter();
        initListView();
        initEditText();
        initClick();
        loadErrorViewManager = new LoadErrorViewManager(this, pullToRefreshListView);
    }

    private void initEditText() {
        EditText findET = (EditText) findViewById(R.id.et_find);
        // Each keyword reported by the listener replaces mKeyword and reloads from page 0, so
        // results always match the latest text.
        findET.addTextChangedListener(new SearchKeyWordListener(this) {
            @Override
            public void searchKeyWord(String s) {
                mKeyword = s;
                loadingData(0);
            }
        });
        findET.setOnFocusChangeListener(new YkxFocusChangeListener());
        editStatusManager = new EditStatusManager(this, findET, pullToRefreshListView);
    }

    private void initTitleViews() {
        entryNumView = (TextView) findViewById(R.id.txt_entry_num);
        subtitleView = (TextView) findViewById(R.id.txt_title_small);
        subtitleView.setVisibility(View.VISIBLE);
        // Shows the supplier name in brackets; a missing "name" extra makes Java concatenation
        // print "(null)".
        subtitleView.setText("(" + supplierName + ")");
    }

    private void refreshStatusBar() {
        // Shows how many rows are loaded so far, which grows with each appended page.
        entryNumView.setText(purchaseAdapter.getCount() + "");
    }

    private void initAdapter() {
        purchaseAdapter = new CommonAdapter<PurchaseVo>(this, R.layout.item_purchase) {
            @Override
            public void convert(int position, ViewHolder helper, PurchaseVo item) {
                // Null items are skipped, so their recycled row view keeps whatever text it showed
                // before.
                if (item != null) {
                    helper.setText(R.id.txt_no, Utils.addTag(PurchaseActivity.this, item));
                    helper.setText(R.id.txt_status, Utils.getPurchaseStatus(PurchaseActivity.this, item.getStatus()));
                    helper.setDate(R.id.txt_purchase_date, item.getPurchaseDate());
                    helper.setDate(R.id.txt_in_date, item.getInDate());
                    // Only the quantity goes through NumberFormatUtils; the money values are set
                    // as the item returns them.
                    helper.setText(R.id.txt_total, NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(item.getTotalQty()));
                    helper.setText(R.id.txt_amount, item.getTotalMoney());
                    helper.setText(R.id.txt_payment, item.getPaidMoney());
                    helper.setText(R.id.txt_operator, item.getOperatorName());
                    helper.setPadding(Common.ITEM_PADDING, getCount());
                }
            }
        };
    }

    private void initListView() {
        pullToRefreshListView = (PullToRefreshSwipeMenuListView) findViewById(R.id.lv_purchases);
        pullToRefreshListView.setAdapter(purchaseAdapter);
        // BOTH enables pull-down and pull-up, which refreshListener maps to a reload and to an
        // append.
        pullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
        pullToRefreshListView.setShowBackTop(true);
        pullToRefreshListView.setOnItemClickListener(itemClickListener);
        pullToRefreshListView.setOnRefreshListener(refreshListener);
        // Reaching the last row appends the next page just as a pull-up does.
        pullToRefreshListView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
            @Override
            public void onLastItemVisible() {
                loadingData(pageIndex);
            }
        });
        pullToRefreshListView.setMenuCreator(mSwipeMenuCreator);
        pullToRefreshListView.setOnMenuItemClickListener(menuItemClickListener);
    }

    /**
     * Confirms one approved purchase by id. Success shows a fixed toast, ERROR_ONHAND_NUM shows
     * the result's message or the confirm-fail fallback, and other statuses go to
     * AsyncTaskUtils.handleMessage.
     */
    private void confirmPurchase(String id) {
        ConfirmPurchaseAsyncTask confirmPurchaseAsyncTask = new ConfirmPurchaseAsyncTask(this, id);
        confirmPurchaseAsyncTask.setAsyncTaskCallback(new AsyncTaskCallback() {
            @Override
            public void action(AsyncTaskResult result) {
                if (result != null) {
                    switch (result.getStatus()) {
                        case AsyncTaskResult.SUCCESS: {
                            ToastUtils.showLong(R.string.confirm_success);
                            break;
                        }
                        case AsyncTaskResult.ERROR_ONHAND_NUM: {
                            ToastUtils.showLong(AsyncTaskUtils.getMessageString(getContext(), result, R.string.db_error_confirm_fail));
                            break;
                        }
                        default: {
                            AsyncTaskUtils.handleMessage(getApplication(), result, Common.SAVE);
                            break;
                        }
                    }
                    // Loading is dismissed only when a result arrives; for a null result this
                    // callback does nothing.
                    dismissLoading();
                }
            }
        });
        confirmPurchaseAsyncTask.execute();
    }

    /**
     * Approves one created purchase by id, with the same result handling as confirmPurchase but
     * its own success and fallback strings.
     */
    private void approvePurchase(String id) {
        ApprovePurchaseAsyncTask approvePurchaseAsyncTask = new ApprovePurchaseAsyncTask(this, id);
        approvePurchaseAsyncTask.setAsyncTaskCallback(new AsyncTaskCallback() {
            @Override
            public void action(AsyncTaskResult result) {
                if (result != null) {
                    switch (result.getStatus()) {
                        case AsyncTaskResult.SUCCESS: {
                            ToastUtils.showLong(R.string.approved_success);
                            break;
                        }
                        case AsyncTaskResult.ERROR_ONHAND_NUM: {
                            ToastUtils.showLong(AsyncTaskUtils.getMessageString(getContext(), result, R.string.toast_approved_fail));
                            break;
                        }
                        default: {
                            AsyncTaskUtils.handleMessage(getApplication(), result, Common.SAVE);
                            break;
                        }
                    }
                    dismissLoading();
                }
            }
        });
        approvePurchaseAsyncTask.execute();
    }

    /**
     * Deletes one created purchase by id. Unlike the other two actions, even the success toast
     * takes the result's message and falls back to delete_success.
     */
    private void deletePurchase(String id) {
        DeletePurchaseAsyncTask deletePurchaseAsyncTask = new DeletePurchaseAsyncTask(this, id);
        deletePurchaseAsyncTask.setAsyncTaskCallback(new AsyncTaskCallback() {
            @Override
            public void action(AsyncTaskResult result) {
                if (result != null) {
                    switch (result.getStatus()) {
                        case AsyncTaskResult.SUCCESS: {
                            ToastUtils.showShort(AsyncTaskUtils.getMessageString(getContext(), result, R.string.delete_success));
                            break;
                        }
                        case AsyncTaskResult.ERROR_ONHAND_NUM: {
                            ToastUtils.showLong(AsyncTaskUtils.getMessageString(getContext(), result, R.string.toast_delete_fail));
                            break;
                        }
                        default: {
                            AsyncTaskUtils.handleMessage(getContext(), result, Common.SAVE);
                            break;
                        }
                    }
                    dismissLoading();
                }
            }
        });
        deletePurchaseAsyncTask.execute();
    }

    /**
     * Runs one page query. The final pageNo is captured by the callback, which uses it to decide
     * whether to replace or append the rows.
     */
    private void loadingData(final int pageNo) {
        LoadPurchaseListAsyncTask asyncTask = new LoadPurchaseListAsyncTask(this, pageNo, supplierId, mKeyword,
                mParams, LoadPurchaseListAsyncTask.createDateDescOrders);
        // ListAsyncTaskCallback is given the page number as well and calls callback for loaded
        // rows or loadError with a message.
        asyncTask.setAsyncTaskCallback(new ListAsyncTaskCallback<LoadPurchaseListAsyncTaskResult, PurchaseVo>(this, pageNo) {
            @Override
            public void callback(List<PurchaseVo> purchaseList, int code) {
                // Page 0 swaps in the new list and sets pageIndex to 1. Any other page appends and
                // adds 1, so loading page 1 leaves pageIndex at 2.
                if (pageNo == 0) {
                    purchaseAdapter.notifyDataSetChanged(purchaseList);
                    pageIndex = 1;
                } else {
                    purchaseAdapter.addItems(purchaseList);
                    pageIndex++;
                }
                refreshStatusBar();
                // Ends the pull indicator whichever gesture or call started this load.
                pullToRefreshListView.onRefreshComplete();
                // The error view is hidden only for a non-empty page; an empty result leaves it as
                // it was.
                if (CollectionUtils.isNotEmpty(purchaseList)) {
                    loadErrorViewManager.hide();
                }
                dismissLoading();
            }

            @Override
            public void loadError(String message) {
                // The retry button always reloads from page 0, whatever page failed.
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
        asyncTask.execute();
    }

    private void initClick() {
        setViewClickListener(R.id.ob_screen, this);
        // tv_email has no case in onClick, so its click only cancels search editing.
        setViewClickListener(R.id.tv_email, this);
    }

    @Override
    public void onClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v, this);
        editStatusManager.cancelEdit();
        switch (v.getId()) {
            case R.id.ob_screen:
                // Opens the filter panel with the current parameters and the task class that
                // supplies the filter fields.
                screenManager.show(LoadPurchaseFieldFilterParameterListAsyncTask.class, mParams, new ScreenFragment.ScreenCallback() {
                    @Override
                    public void callback(ScreenResult result) {
                        if (result != null) {
                            // Only a result that compare reports as different from mParams is
                            // stored and reloaded, so confirming an unchanged filter queries
                            // nothing.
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
        NBSActionInstrumentation.onClickEventExit();
    }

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
        // Stop reports to the state monitor before calling super, and unlike the other overrides
        // it has no end hook.
        NBSApplicationStateMonitor.getInstance().activityStopped(getClass().getName());
        super.onStop();
    }
}
