/*
 * Shows a paged, searchable and filterable list of per-goods car stock rows (current quantity,
 * quantity in, quantity out) for the salesman and date range passed in the launching intent, and
 * prints that list over Bluetooth. onCreate reads the intent extras into the filter parameters,
 * builds the views, then loads page 0. Later pages are appended when the list is pulled up or
 * scrolled to its end, while search, pull-down, the screen dialog and error retry reload from page
 * 0. Every list load goes through loadingData, which shares mKeyword, salesmanId and mParams with
 * the print path. Printing fetches rows into carInOutStockList, which onActivityResult prints once
 * a device has been picked and connected.
 */
package ue.ykx.report;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;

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
import org.apache.commons.lang3.StringUtils;

import ue.core.bas.vo.GoodsVo;
import ue.core.common.query.FieldFilterParameter;
import ue.core.common.query.FieldOrder;
import ue.core.common.util.DateUtils;
import ue.core.report.asynctask.LoadCarInOutStockFieldFilterParameterListAsyncTask;
import ue.core.report.asynctask.LoadCarInOutStockListAsyncTask;
import ue.core.report.asynctask.LoadGoodsSaleTotalListAsyncTask;
import ue.core.report.asynctask.result.LoadCarInOutStockListAsyncTaskResult;
import ue.core.report.vo.CarInOutStockVo;
import ue.ykx.R;
import ue.ykx.adapter.CommonAdapter;
import ue.ykx.adapter.ViewHolder;
import ue.ykx.base.BaseActivity;
import ue.ykx.print.BluetoothListActivity;
import ue.ykx.screen.ScreenResult;
import ue.ykx.screen.view.NewTreeScreenFragmentColon;
import ue.ykx.util.DialogUtils;
import ue.ykx.util.EditStatusManager;
import ue.ykx.util.ListAsyncTaskCallback;
import ue.ykx.util.LoadErrorViewManager;
import ue.ykx.util.OrderUtils;
import ue.ykx.util.PrintManager;
import ue.ykx.util.ScreenManager;
import ue.ykx.util.SearchKeyWordListener;
import ue.ykx.util.ToastUtils;
import ue.ykx.util.YkxFocusChangeListener;
import ue.ykx.view.OrderButton;

@NBSInstrumented
public class ThisCarInvoicingActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Trace unit for the tracing instrumentation; it is never set or read anywhere in this class.
     */
    public NBSTraceUnit _nbs_trace;
    /**
     * Created in initEditText; cancelEdit is called at the start of every click and item-click
     * handler before anything else runs.
     */
    private EditStatusManager editStatusManager;
    private OrderButton orderButton;
    private OrderButton screenButton;
    private ScreenManager screenManager;

    private CommonAdapter<CarInOutStockVo> adapter;
    private PullToRefreshSwipeMenuListView pullToRefreshListView;

    /**
     * Rows last fetched for printing. They are kept in a field so that onActivityResult can print
     * them after a Bluetooth device connects. The list starts empty and is replaced only by a
     * non-empty print result.
     */
    private List<CarInOutStockVo> carInOutStockList = new ArrayList<>();
    private String mKeyword;
    /**
     * Next page to request. It is set to 1 after page 0 arrives and incremented after each later
     * page; pull-up and reaching the last item pass it to loadingData.
     */
    private int pageIndex;
    private LoadErrorViewManager loadErrorViewManager;
    private FieldOrder[] sortOrders = LoadGoodsSaleTotalListAsyncTask.receivableMoneyDescOrders;
    /**
     * Replaced either by the intent's date range or by a changed screen result, and passed to
     * every list load, to the print load and to the screen dialog.
     */
    private FieldFilterParameter[] mParams = DateUtils.getThisMonthFieldFilterParameter();//筛选条件设置默认当月
    private String salesmanId; //业务员id

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(getClass().getName());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_this_car_invoicing);
        initIntentParams();
        initView();
        // initView must run before the first load, because the load callback uses the adapter,
        // list view and error view that it creates.
        showLoading();
        loadingData(0);
        NBSAppInstrumentation.activityCreateEndIns();
    }

    private void initIntentParams() {
        salesmanId = getIntent().getStringExtra("saleman_id");
        String beginDate = getIntent().getStringExtra("begin_date");
        String endDate = getIntent().getStringExtra("end_date");
        // Both dates must be non-empty, or the this-month default stays. The range runs from the
        // first second of the begin day to the last second of the end day, so equal begin and end
        // dates still cover that whole day.
        if (StringUtils.isNotEmpty(beginDate) && StringUtils.isNotEmpty(endDate)) {
            mParams = DateUtils.backTime(DateUtils.getFirstSecondOfTheDay(DateUtils.getTheDay(beginDate)).getTime(), DateUtils.getLastSecondOfTheDay(DateUtils.getTheDay(endDate)).getTime());
        }


        // Rewrites the display code of the startDate and endDate parameters, but only while it
        // still equals the parameter name, so a code that was already set is left as it is.
        if (mParams != null && mParams.length > 0) {
            for (int i = 0, len = mParams.length; i < len; i++) {
                if (mParams[i].getName().equals("startDate")) {
                    if (mParams[i].getDisplayCode().equals("startDate")) {
                        mParams[i].setDisplayCode("time_datebegin_date");
                    }

                } else if (mParams[i].getName().equals("endDate")) {
                    if (mParams[i].getDisplayCode().equals("endDate")) {
                        mParams[i].setDisplayCode("time_dateend_date");
                    }
                }
            }
        }
        // Created here because the screen button's handler uses it.
        screenManager = new ScreenManager(this);//筛选管理类

    }

    //区域：数据加载
    private void loadingData(int pageIndex) {
        // The parameter pageIndex shadows the field: the callback tests the page that was
        // requested, and writes the field through ThisCarInvoicingActivity.this.
        LoadCarInOutStockListAsyncTask task = new LoadCarInOutStockListAsyncTask(this, pageIndex, mKeyword, salesmanId, false, true, mParams, null);
        task.setAsyncTaskCallback(new ListAsyncTaskCallback<LoadCarInOutStockListAsyncTaskResult, CarInOutStockVo>(this, pageIndex) {
            @Override
            public void callback(List<CarInOutStockVo> list, int index) {
                // Page 0 replaces the adapter's rows and sets the next page to 1; any other page
                // is appended and advances it. For example, the first load sets the field to 1,
                // the next pull-up loads page 1 and leaves the field at 2.
                if (pageIndex == 0) {
                    adapter.notifyDataSetChanged(list);
                    ThisCarInvoicingActivity.this.pageIndex = 1;
                } else {
                    adapter.addItems(list);
                    ThisCarInvoicingActivity.this.pageIndex++;
                }
                pullToRefreshListView.onRefreshComplete();
                // The error view is hidden only when rows arrive; an empty page leaves it as it
                // was.
                if (CollectionUtils.isNotEmpty(list)) {
                    loadErrorViewManager.hide();
                }
                pullToRefreshListView.onRefreshComplete();
                dismissLoading();
            }

            @Override
            public void loadError(String message) {
                // The error view's retry shows the loading dialog and reloads from page 0, which
                // replaces the list and resets paging.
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

    // 区域：初始化
    private void initView() {
        setTitle(R.string.this_car_invoicing);
        showBackKey();
        goneOrder();
        initAdapter();
        initListView();
        initEditText();
        initClick();
        // Attached to the list view, so it must come after initListView has assigned
        // pullToRefreshListView.
        loadErrorViewManager = new LoadErrorViewManager(this, pullToRefreshListView);

        // Only the screen button is shown, labelled with the screen text; the order button is
        // hidden.
        screenButton = (OrderButton) findViewById(R.id.ob_screen);
        screenButton.setText(R.string.screen);
        orderButton = (OrderButton) findViewById(R.id.ob_order);
        orderButton.setVisibility(View.GONE);
        screenButton.setVisibility(View.VISIBLE);
    }

    private void initEditText() {
        EditText editText = (EditText) findViewById(R.id.et_find);
        // Each keyword the listener reports is stored, so later pages and printing use it, and the
        // list reloads from page 0 without the loading dialog.
        editText.addTextChangedListener(new SearchKeyWordListener(this) {
            @Override
            public void searchKeyWord(String keyword) {
                mKeyword = keyword;
                loadingData(0);
            }
        });
        editText.setOnFocusChangeListener(new YkxFocusChangeListener());
        editStatusManager = new EditStatusManager(this, editText, pullToRefreshListView);
    }

    private void initAdapter() {
        adapter = new CommonAdapter<CarInOutStockVo>(this, R.layout.item_this_car_invoicing) {
            @Override
            public void convert(int pos, ViewHolder holder, CarInOutStockVo vo) {
                // The default goods icon is set first, and the image URL load, keyed by the row
                // id, may then replace it.
                holder.setImageResource(R.id.iv_icon, R.mipmap.icon_goods_default);
                holder.setImageUrl(R.id.iv_icon, vo.getHeaderImageUrl(), vo.getId());
                holder.setText(R.id.txt_name, vo.getName());
                holder.setText(R.id.txt_code, vo.getCode());
                holder.setText(R.id.txt_spec, vo.getSpec());
                // The three quantity columns share one sale mode, the same conversion quantities
                // and the same unit names; only the quantity passed in differs: current, in, or
                // out.
                holder.setText(R.id.txt_qty, OrderUtils.getQtyUnitText(vo.getSaleMode(), vo.getQty(), vo.getLuQty(), vo.getMidQty(), vo.getLuUnit(), vo.getMidUnit(), vo.getUnit()));
                holder.setText(R.id.txt_input, OrderUtils.getQtyUnitText(vo.getSaleMode(), vo.getInQty(), vo.getLuQty(), vo.getMidQty(), vo.getLuUnit(), vo.getMidUnit(), vo.getUnit()));
                holder.setText(R.id.txt_output, OrderUtils.getQtyUnitText(vo.getSaleMode(), vo.getOutQty(), vo.getLuQty(), vo.getMidQty(), vo.getLuUnit(), vo.getMidUnit(), vo.getUnit()));
            }
        };
    }

    private void initListView() {
        pullToRefreshListView = (PullToRefreshSwipeMenuListView) findViewById(R.id.lv_this_car_invoicing);
        pullToRefreshListView.setAdapter(adapter);
        // BOTH enables pull-down, which reloads page 0, and pull-up, which loads the next page.
        pullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
        pullToRefreshListView.setShowBackTop(true);
        pullToRefreshListView.setOnItemClickListener(onItemClickListener);
        pullToRefreshListView.setOnRefreshListener(onRefreshListener);
        // Reaching the last visible item also requests the next page, alongside the pull-up
        // gesture.
        pullToRefreshListView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
            @Override
            public void onLastItemVisible() {
                loadingData(pageIndex);
            }
        });
    }

    private void initClick() {
        // Both views are routed to this activity's onClick.
        setViewClickListener(R.id.iv_print, this);
        setViewClickListener(R.id.ob_screen, this);
    }

    //区域：点击事件
    @Override
    public void onClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v, this);
        editStatusManager.cancelEdit();
        switch (v.getId()) {
            case R.id.iv_print:
                printThisCarQty();
                break;
            case R.id.ob_screen:
                // The screen dialog is opened with the current filters and a filter-list loader
                // task class.
                screenManager.showNewTreeScreenFragment(LoadCarInOutStockFieldFilterParameterListAsyncTask.class, mParams, "goods", new NewTreeScreenFragmentColon.ScreenCallback() {
                    @Override
                    public void callback(ScreenResult result) {
                        // Filters are replaced, and the list reloaded from page 0, only when a
                        // result comes back and compare reports that it differs from the current
                        // filters.
                        if (result != null && !screenManager.compare(result.getParams(), mParams)) {
                            mParams = result.getParams();
                            showLoading();
                            loadingData(0);
                        }

                    }
                });
                break;
            default:
                break;
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            NBSActionInstrumentation.onItemClickEnter(view, position, this);
            editStatusManager.cancelEdit();
            // A GoodsVo is built with just the row's id, name, spec and code for the info dialog.
            GoodsVo goodsVo = new GoodsVo();
            goodsVo.setId(adapter.getItem(position).getId());
            goodsVo.setName(adapter.getItem(position).getName());
            goodsVo.setSpec(adapter.getItem(position).getSpec());
            goodsVo.setCode(adapter.getItem(position).getCode());
            DialogUtils.showGoodsInfoDialog(ThisCarInvoicingActivity.this, goodsVo);
            NBSActionInstrumentation.onItemClickExit();
        }
    };

    private PullToRefreshBase.OnRefreshListener2<SwipeMenuListView> onRefreshListener = new PullToRefreshBase.OnRefreshListener2<SwipeMenuListView>() {
        @Override
        public void onPullDownToRefresh(PullToRefreshBase<SwipeMenuListView> refreshView) {
            // Pull-down reloads from page 0 without the loading dialog; the callback ends the
            // refresh indicator.
            loadingData(0);
        }

        @Override
        public void onPullUpToRefresh(PullToRefreshBase<SwipeMenuListView> refreshView) {
            loadingData(pageIndex);
        }

    };

    /**
     * 打印车货品信息
     */
    private void printThisCarQty() {
        // Requests page 0 with the current keyword, salesman and filters; the fifth argument is
        // true here, where loadingData passes false.
        LoadCarInOutStockListAsyncTask task = new LoadCarInOutStockListAsyncTask(ThisCarInvoicingActivity.this, 0, mKeyword, salesmanId, true, true, mParams, null);
        task.setAsyncTaskCallback(new ListAsyncTaskCallback<LoadCarInOutStockListAsyncTaskResult, CarInOutStockVo>(ThisCarInvoicingActivity.this, 0) {
            @Override
            public void callback(List<CarInOutStockVo> list, int position) {
                // Nothing happens on an empty result, and the previously stored print list is
                // kept.
                if (CollectionUtils.isNotEmpty(list)) {
                    carInOutStockList = list;
                    if (CollectionUtils.isNotEmpty(carInOutStockList)) {
                        // With a live Bluetooth connection the rows print at once; otherwise, when
                        // PrintManager.isEnable returns true, the device list opens, and printing
                        // then happens in onActivityResult.
                        if (PrintManager.isBluetoothConnection()) {
                            if (CollectionUtils.isNotEmpty(carInOutStockList)) {
                                PrintManager.thisCarQtyPrint(carInOutStockList);
                            }
                        } else {
                            if (PrintManager.isEnable(ThisCarInvoicingActivity.this)) {
                                startActivityForResult(BluetoothListActivity.class, PrintManager.REQUEST_CONNECT_DEVICE);
                            }
                        }
                    }
                }
            }
        });
        task.execute();
    }

    //区域：Activity跳转回调
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            // When Bluetooth is switched on the device picker opens; any other result shows a
            // failure toast.
            case PrintManager.REQUEST_ENABLE_BT:
                if (resultCode == Activity.RESULT_OK) {
                    startActivityForResult(BluetoothListActivity.class, PrintManager.REQUEST_CONNECT_DEVICE);
                } else {
                    ToastUtils.showShort(R.string.bluetooth_open_failed);
                }
                break;
            case PrintManager.REQUEST_CONNECT_DEVICE:
                // Needs RESULT_OK and non-null data carrying the picked device address. After
                // connecting, the stored print rows are printed only on success, and the loading
                // dialog is dismissed in either case.
                if (resultCode == Activity.RESULT_OK && data != null) {
                    String address = data.getExtras().getString(BluetoothListActivity.EXTRA_DEVICE_ADDRESS);
                    showLoading(R.string.connecting_device);
                    PrintManager.connect(address, new PrintManager.PrintCallback() {
                        @Override
                        public void callback(boolean success) {
                            if (success) {
                                PrintManager.thisCarQtyPrint(carInOutStockList);
                            }
                            dismissLoading();
                        }
                    });
                }
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // This and the lifecycle overrides below only wrap the superclass call with tracing calls.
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
}
