/*
 * Lists suppliers with search and paging, and returns the tapped supplier's name and id to the
 * caller. It also keeps the list in step with supplier add and update broadcasts while the screen
 * exists. onCreate registers the receiver, builds the views in dependency order, and then loads
 * page 0 through LoadSupplierListAsyncTask. Pull-down, keyword changes, retry and one activity
 * result reload page 0, while pull-up and reaching the last row load the page in pageIndex and
 * append it. Every request reads the shared fields mKeyword, mParams and orders, and only the load
 * callback moves pageIndex.
 */
package ue.ykx.selector;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;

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

import ue.core.bas.asynctask.LoadSupplierListAsyncTask;
import ue.core.bas.asynctask.result.LoadSupplierListAsyncTaskResult;
import ue.core.bas.vo.SupplierVo;
import ue.core.common.query.FieldFilterParameter;
import ue.core.common.query.FieldOrder;
import ue.core.common.util.NumberFormatUtils;
import ue.ykx.R;
import ue.ykx.adapter.CommonAdapter;
import ue.ykx.adapter.ViewHolder;
import ue.ykx.base.BaseActivity;
import ue.ykx.util.BroadcastManager;
import ue.ykx.util.EditStatusManager;
import ue.ykx.util.ListAsyncTaskCallback;
import ue.ykx.util.LoadErrorViewManager;
import ue.ykx.util.ScreenInfo;
import ue.ykx.util.SearchKeyWordListener;
import ue.ykx.util.YkxFocusChangeListener;

/**
 * @Filename: BorrowingChooserSupplierActivity.java
 * @Description: 供应商选择界面
 */
@NBSInstrumented
public class BorrowingChooserSupplierActivity extends BaseActivity {

    /**
     * Trace handle declared for the instrumentation library; nothing in this class reads or writes
     * it.
     */
    public NBSTraceUnit _nbs_trace;
    private LoadErrorViewManager loadErrorViewManager;                      // 加载数据错误视图
    private PullToRefreshSwipeMenuListView listView;                      // 下拉刷新
    private EditStatusManager editStatusManager;                            // 搜索框焦点事件
    private String mKeyword;                                                // 模糊搜索关键词
    /**
     * Sent unchanged with every supplier load, together with orders.
     */
    private FieldFilterParameter[] mParams;                                    // 过滤条件
    private CommonAdapter<SupplierVo> supplierAdapter;                      // 供应商适配器
    private FieldOrder[] orders;                                            // 排序规则
    /**
     * Page requested by pull-up and last-row loads. The load callback sets it to 1 after a page-0
     * load and adds its total argument after each appended page.
     */
    private int pageIndex;                                                  // 当前页
    private LinearLayout borrowingLayout;                                   // 选择供应商的弹窗布局
    private View orderLayout;                                               // 排序布局

    // 接收新增/修改供应商广播
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Calling equals on the constant means a broadcast with a null action is ignored
            // instead of throwing.
            if ("ue.ykx.broadcast.add.supplier".equals(intent.getAction())) {
                SupplierVo vo = (SupplierVo) intent.getSerializableExtra("serializable");
                if (null != vo) {
                    // The new supplier is inserted at row 0 and the list scrolls there so it is
                    // visible. The row is not checked against rows already shown, so an id that is
                    // already loaded will appear twice.
                    supplierAdapter.addItem(0, vo);
                    listView.setSelection(0);
                }
            } else if ("ue.ykx.broadcast.update.supplier".equals(intent.getAction())) {
                SupplierVo vo = (SupplierVo) intent.getSerializableExtra("serializable");
                if (null != vo) {
                    // Scans for the first row whose id equals the broadcast supplier's id.
                    // Removing and then inserting at index i keeps the row in place, and the loop
                    // stops at the first match. If no row matches, the update is dropped.
                    for (int i = 0; i < supplierAdapter.getCount(); i++) {
                        SupplierVo item = supplierAdapter.getItem(i);
                        if (null != item && item.getId().equals(vo.getId())) {
                            supplierAdapter.removeItem(i);
                            supplierAdapter.addItem(i, vo);
                            break;
                        }
                    }
                }
            }
        }
    };

    /**
     * Tapping a row ends the search edit, returns the supplier's name and id with RESULT_OK, and
     * closes the screen. setResult comes before finish so the caller receives the extras.
     */
    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            NBSActionInstrumentation.onItemClickEnter(view, position, this);
            editStatusManager.cancelEdit();

            Intent intent = new Intent();
            SupplierVo supplier = supplierAdapter.getItem(position);
            intent.putExtra("name", supplier.getName());
            intent.putExtra("id", supplier.getId());
            setResult(Activity.RESULT_OK, intent);
            finish();
            NBSActionInstrumentation.onItemClickExit();
        }
    };

    // 刷新监听器
    private PullToRefreshBase.OnRefreshListener2<SwipeMenuListView> refreshListener = new PullToRefreshBase.OnRefreshListener2<SwipeMenuListView>() {

        // Pull-down always restarts from page 0, so the loaded rows replace the whole list.
        @Override
        public void onPullDownToRefresh(PullToRefreshBase<SwipeMenuListView> refreshView) {
            loadingData(0);
        }

        // Pull-up asks for the page held in pageIndex, and its rows are appended.
        @Override
        public void onPullUpToRefresh(PullToRefreshBase<SwipeMenuListView> refreshView) {
            loadingData(pageIndex);
        }
    };

    @Override

    protected void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(getClass().getName());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_borrowing_chooser);

        // Registering first keeps the receiver active from before the first load until the
        // matching unregister in onDestroy.
        initBroadcast();
        initView();
        loadingData(0);
        // Shows the loading animation; dismissLoading in the load callback hides it.
        showLoading(); // 显示加载动画
        NBSAppInstrumentation.activityCreateEndIns();
    }

    /**
     * 初始化广播接收器
     */
    private void initBroadcast() {
        // Subscribes the one receiver to both supplier actions through BroadcastManager; onDestroy
        // undoes this.
        BroadcastManager.registerReceiver(receiver,
                "ue.ykx.broadcast.add.supplier",
                "ue.ykx.broadcast.update.supplier");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // After this, add and update broadcasts no longer reach the adapter of a destroyed screen.
        BroadcastManager.unregisterReceiver(receiver);
    }

    private void initView() {
        findViewById(R.id.ob_order).setVisibility(View.GONE);                   // 选择供应商的页面不显示排序按钮
        findViewById(R.id.ob_screen).setVisibility(View.GONE);                  // 选择供应商的页面不显示筛选按钮
        setTitle(R.string.supplier);                          // 设置标题
        showBackKey();              // 显示返回按钮
        // The adapter is built before the list view because initListView hands it to the list. The
        // list view must exist before the search box and the error view manager, since both take
        // it.
        initAdapter();                          // 初始化适配器
        initWindow();
        initListView();                         // 初始化列表
        initEditText();                         // 初始化搜索框
        initOrderView();
        loadErrorViewManager = new LoadErrorViewManager(this, listView);
    }

    private void initWindow() {
        borrowingLayout = (LinearLayout) findViewById(R.id.relativeLayout_borrowing);
        // Width is the screen width less ScreenInfo.dpCpx(40), and height wraps the content. For
        // example, a width of 1080 with dpCpx(40) returning 120 gives 960.
        borrowingLayout.setLayoutParams(new LinearLayout.LayoutParams(ScreenInfo
                .getScreenWidth(this) - ScreenInfo.dpCpx(40), LinearLayout.LayoutParams.WRAP_CONTENT));
    }

    /**
     * 初始化搜索框
     */

    private void initEditText() {
        // Runs after initListView, because the EditStatusManager created at the end of this method
        // takes listView.
        EditText et = (EditText) findViewById(R.id.et_find);            // 搜索框

        // 设置content change监听器
        et.addTextChangedListener(new SearchKeyWordListener(this) {
            // Each keyword change stores the keyword and reloads from page 0, so a new search
            // replaces the list instead of adding to it.
            public void searchKeyWord(final String keyWord) {
                mKeyword = keyWord;
                loadingData(0);
            }
        });

        // 设置获取焦点变化监听器
        et.setOnFocusChangeListener(new YkxFocusChangeListener());

        // 初始化搜索框更新状态管理
        editStatusManager = new EditStatusManager(this, et, listView);
    }

    private void initOrderView() {
        orderLayout = findViewById(R.id.layout_order);          // 获取排序表格的布局
    }

    /**
     * 初始化适配器
     */
    private void initAdapter() {
        supplierAdapter = new CommonAdapter<SupplierVo>(this, R.layout.item_supplier_borrowing) {
            @Override
            public void convert(int position, ViewHolder viewHolder, SupplierVo item) {
                viewHolder.setText(R.id.txt_supplier_name, item.getName());
                viewHolder.setText(R.id.txt_mobile, item.getMobile());
                // The debt bill count is shown formatted as an integer; the other fields are set
                // as SupplierVo returns them.
                viewHolder.setText(R.id.txt_order_num, NumberFormatUtils.formatToInteger(item.getDebtBills()));
                viewHolder.setDate(R.id.txt_newly_trading, item.getLastTradeDate());
                viewHolder.setText(R.id.txt_money, item.getTradeMoneySum());
                viewHolder.setText(R.id.txt_arrears, item.getDebtMoney());

                viewHolder.setPadding(12, this.getCount());
            }
        };
    }

    /**
     * 初始化列表
     */
    private void initListView() {
        listView = (PullToRefreshSwipeMenuListView) findViewById(R.id.lv_supplier);     // 初始化list
        listView.setAdapter(supplierAdapter);                                   // 设置适配器
        listView.setMode(PullToRefreshBase.Mode.BOTH);                  // 设置为上下拉拉
        listView.setShowBackTop(true);
        listView.setOnItemClickListener(itemClickListener);             // item click listener
        listView.setOnRefreshListener(refreshListener);                 // 设置刷新监听器
        // Reaching the last row makes the same request as pull-up: it loads the page in pageIndex
        // and appends it.
        listView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {

            @Override
            public void onLastItemVisible() {
                loadingData(pageIndex);
            }
        });
    }

    /**
     * 加载供应商数据
     *
     * @param pageIndex 页码，0 表示重新加载
     */
    private void loadingData(final int pageIndex) {
        // Each load sends the requested page, the current keyword, mParams and orders, so a new
        // keyword takes effect from the next request.
        LoadSupplierListAsyncTask asyncTask = new LoadSupplierListAsyncTask(this, pageIndex, mKeyword, mParams, orders);
        asyncTask.setAsyncTaskCallback(new ListAsyncTaskCallback<LoadSupplierListAsyncTaskResult, SupplierVo>(this, pageIndex) {

            @Override
            public void callback(List<SupplierVo> items, int total) {
                // This pageIndex is the method parameter captured by the callback, not the field,
                // so the branch follows the page that was requested. The field is written through
                // the outer-class reference.
                if (pageIndex == 0) {
                    // Page 0 replaces all rows, including any inserted by broadcasts, and sets the
                    // field to 1 so the next pull-up or last-row load asks for page 1.
                    supplierAdapter.notifyDataSetChanged(items);
                    BorrowingChooserSupplierActivity.this.pageIndex = 1;
                } else {
                    // Later pages are appended after the rows already shown, so a supplier
                    // inserted at the top by a broadcast can appear again when its page arrives.
                    supplierAdapter.addItems(items);
                    // total is the callback's isNext: 1 after a non-empty page, 0 after an empty
                    // or failed one, so such a page is asked for again.
                    BorrowingChooserSupplierActivity.this.pageIndex += total;
                }

                // Stops the pull indicator for either refresh direction.
                listView.onRefreshComplete();           // 通知刷新完成

                // The error view is hidden only when rows arrived; an empty result leaves any
                // error view as it was.
                if (CollectionUtils.isNotEmpty(items)) {
                    loadErrorViewManager.hide();
                }

                dismissLoading();
            }

            @Override
            public void loadError(String message) {
                // A retry reloads page 0 with the spinner shown. The refresh indicator and the
                // loading dialog are cleared by the callback that follows on this error path.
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

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only requestCode 3 together with resultCode 4 reloads from page 0; any other result is
        // left to the superclass alone.
        super.onActivityResult(requestCode, resultCode, data);
        // 指定页面返回后重新加载列表
        if (requestCode == 3 && resultCode == 4) {
            showLoading();
            loadingData(0);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Key presses are reported to instrumentation and then handled as usual by the superclass.
        NBSActionInstrumentation.onKeyDownAction(keyCode,this.getClass().getName());
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onRestart() {
        // Each lifecycle override calls super between the instrumentation begin and end hooks;
        // keep that order when adding code.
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
        // Start and stop are reported to the application state monitor before super runs.
        NBSApplicationStateMonitor.getInstance().activityStarted(getClass().getName());
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    }

    @Override
    protected void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(getClass().getName());
        super.onStop();
    }
}
