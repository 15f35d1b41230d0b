/*
 * Shows a searchable, paged list of customers and returns the tapped customer's name and id to the
 * calling screen. onCreate builds the views in a fixed order and then calls loadingData for page 0
 * through LoadCustomerListAsyncTask. Pull-down, pull-up, reaching the last row, typing a keyword,
 * tapping retry and one activity result all lead into loadingData. The shared state is mKeyword,
 * which is sent with every request, and pageIndex, which is set to 1 after a reload and advanced
 * after each appended page. Tracing instrumentation calls wrap the lifecycle, click and key
 * handlers.
 */
package ue.ykx.selector;

import android.app.Activity;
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

import ue.core.bas.asynctask.LoadCustomerListAsyncTask;
import ue.core.bas.asynctask.result.LoadCustomerListAsyncTaskResult;
import ue.core.bas.entity.Customer;
import ue.core.bas.vo.LoginAuthorization;
import ue.core.common.util.NumberFormatUtils;
import ue.core.common.util.PrincipalUtils;
import ue.ykx.R;
import ue.ykx.adapter.CommonAdapter;
import ue.ykx.adapter.ViewHolder;
import ue.ykx.base.BaseActivity;
import ue.ykx.util.EditStatusManager;
import ue.ykx.util.ListAsyncTaskCallback;
import ue.ykx.util.LoadErrorViewManager;
import ue.ykx.util.ScreenInfo;
import ue.ykx.util.SearchKeyWordListener;
import ue.ykx.util.YkxFocusChangeListener;

/**
 * @Filename: BorrowingChooserCustomerActivity.java
 * @Description: 记账页面客户选择
*/
@NBSInstrumented
public class BorrowingChooserCustomerActivity extends BaseActivity {

    /**
     * Trace handle declared for the instrumentation library; nothing in this class reads or writes
     * it.
     */
    public NBSTraceUnit _nbs_trace;
    private LoadErrorViewManager loadErrorViewManager;                      // 加载数据错误视图
    private PullToRefreshSwipeMenuListView listView;                      // 下拉刷新
    private EditStatusManager editStatusManager;                            // 搜索框焦点事件
    private String mKeyword;                                                // 模糊搜索关键词
    private CommonAdapter<Customer> customerAdapter;                 // 客户适配器
    /**
     * Page requested by pull-up and last-row loads. Only the load callback changes it: to 1 after
     * a page-0 load, then by its total argument after each appended page.
     */
    private int pageIndex;                                                  // 当前页
    private LinearLayout borrowingLayout;                                   // 选择客户的弹窗布局
    private View orderLayout;                                               // 排序布局

    /**
     * Tapping a row ends the search edit, returns the customer's name and id with RESULT_OK, and
     * closes the screen. setResult comes before finish so the caller receives the extras.
     */
    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            NBSActionInstrumentation.onItemClickEnter(view, position, this);
            editStatusManager.cancelEdit();

            Intent intent = new Intent();
            Customer customer = customerAdapter.getItem(position);
            intent.putExtra("name", customer.getName());
            intent.putExtra("id", customer.getId());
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

        // initView must run first, because loadingData and its callbacks use the adapter, list
        // view and error view manager that it creates.
        initView();
        loadingData(0);
        // Shows the loading animation; the load callback hides it again with dismissLoading.
        showLoading(); // 显示加载动画
        NBSAppInstrumentation.activityCreateEndIns();
    }

    private void initView() {
        findViewById(R.id.ob_order).setVisibility(View.GONE);                   // 选择客户的页面不显示排序按钮
        findViewById(R.id.ob_screen).setVisibility(View.GONE);                  // 选择客户的页面不显示筛选按钮
        setTitle(R.string.title_select_customer); // 设置标题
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
        customerAdapter = new CommonAdapter<Customer>(this, R.layout.item_supplier_borrowing) {
            @Override
            public void convert(int position, ViewHolder viewHolder, Customer item) {
                viewHolder.setText(R.id.txt_supplier_name, item.getName());
                viewHolder.setText(R.id.txt_mobile, item.getMobile());
                // The debt bill count is shown formatted as an integer; the other fields are set
                // as Customer returns them.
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
        listView.setAdapter(customerAdapter);                                   // 设置适配器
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
     * 加载客户数据
     *
     * @param pageIndex 页码，0 表示重新加载
     */
    private void loadingData(final int pageIndex) {
        // Whether the login holds the mgmtApp authorization is checked on each load and passed
        // along with the current keyword. The last two task arguments are always null here.
        boolean isOnlyForMgmtApp = PrincipalUtils.isLoginAuthorizationIn(this, LoginAuthorization.mgmtApp);
        LoadCustomerListAsyncTask asyncTask = new LoadCustomerListAsyncTask(this, pageIndex, mKeyword, isOnlyForMgmtApp, null, null);
        asyncTask.setAsyncTaskCallback(new ListAsyncTaskCallback<LoadCustomerListAsyncTaskResult, Customer>(this, pageIndex) {

            @Override
            public void callback(List<Customer> items, int total) {
                // This pageIndex is the method parameter captured by the callback, not the field,
                // so the branch follows the page that was requested. The field is written through
                // the outer-class reference.
                if (pageIndex == 0) {
                    // Page 0 replaces all rows and sets the field to 1, so the next pull-up or
                    // last-row load asks for page 1.
                    customerAdapter.notifyDataSetChanged(items);
                    BorrowingChooserCustomerActivity.this.pageIndex = 1;
                } else {
                    // Later pages are appended, and the field moves on by total. With total 1, a
                    // load of page 1 leaves the field at 2; with total 0, the same page is
                    // requested again next time.
                    customerAdapter.addItems(items);
                    BorrowingChooserCustomerActivity.this.pageIndex += total;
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
                // The retry button shows the loading animation and reloads from page 0, which
                // discards any paging progress.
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
