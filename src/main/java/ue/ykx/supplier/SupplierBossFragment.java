/*
 * Shows a pull-to-refresh list of suppliers that reloads from page 0 and appends later pages,
 * keeping the current keyword, filter parameters and sort order in fields. Every fetch goes
 * through loadingData. Its callback either replaces the adapter contents or appends to them,
 * depending on the page that was asked for. Search, the filter screen, the sort buttons, pull-down
 * and a result code from the details screen all restart at page 0. Pull-up and scrolling to the
 * last row load nextPage instead. Broadcasts for added or edited suppliers patch the loaded rows
 * in place without a network call.
 */
package ue.ykx.supplier;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;

import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshSwipeMenuListView;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSFragmentSession;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import java.util.List;

import org.apache.commons.collections4.CollectionUtils;

import ue.core.bas.asynctask.LoadSupplierFieldFilterParameterListAsyncTask;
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
import ue.ykx.screen.ScreenFragment;
import ue.ykx.screen.ScreenResult;
import ue.ykx.util.BroadcastManager;
import ue.ykx.util.Common;
import ue.ykx.util.EditStatusManager;
import ue.ykx.util.ListAsyncTaskCallback;
import ue.ykx.util.LoadErrorViewManager;
import ue.ykx.util.OrderViewAnimation;
import ue.ykx.util.ScreenManager;
import ue.ykx.util.SearchKeyWordListener;
import ue.ykx.util.YkxFocusChangeListener;
import ue.ykx.view.OrderButton;

/**
 * 供应商
 */
@NBSInstrumented
public class SupplierBossFragment extends BaseActivity.BaseFragment implements View.OnClickListener {
    public NBSTraceUnit _nbs_trace;

    // 视图
    private PullToRefreshSwipeMenuListView listView;

    // 适配器
    private CommonAdapter<SupplierVo> adapter;

    // 排序按钮
    private View orderLayout;
    /**
     * Created lazily on the first tap of the order toggle and bound to that button, so later taps
     * reuse the same animation.
     */
    private OrderViewAnimation orderViewAnimation;

    // 字段过滤参数
    private FieldFilterParameter[] mParams;
    // 筛选
    private ScreenManager screenManager;

    /**
     * Page index for the next append. It is set to 1 after a page-0 load and advanced by the
     * callback's pageIncrement after each later page.
     */
    private int nextPage;
    private EditStatusManager editStatusManager;
    /**
     * Latest search text, passed to every load. It stays null until the user types.
     */
    private String mKeyword;
    private LoadErrorViewManager loadErrorViewManager;
    /**
     * The highlighted sort button, which changeOrder switches off when a different button is
     * picked.
     */
    private OrderButton selectedOrderButton;
    /**
     * Current sort. initOrderButton sets it to last-trade-date descending before the first load,
     * and changeOrder replaces it.
     */
    private FieldOrder[] orders;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        NBSFragmentSession.fragmentOnCreateViewBegin(getClass().getName(),"ue.ykx.supplier.SupplierBossFragment",container);
        View view = inflater.inflate(R.layout.fragment_boss_supplier, container, false);
        // The receiver uses adapter and listView, which initViews assigns right after this, before
        // the view is returned.
        initBroadcast();
        initViews(view);
        // The first load is page 0 with the default sort, no keyword and no filter. The spinner
        // shown next is dismissed in the load callback.
        loadingData(0);
        showLoading();
        NBSFragmentSession.fragmentOnCreateViewEnd(getClass().getName(),"ue.ykx.supplier.SupplierBossFragment");
        return view;
    }

    // ------------------------------------------- 广播 -------------------------------------------

    private void initBroadcast() {
        // One receiver handles both actions and is unregistered in onDestroy.
        BroadcastManager.registerReceiver(supplierReceiver,"ue.ykx.broadcast.add.supplier","ue.ykx.broadcast.update.supplier");
    }

    /**
     * An add puts the supplier at the top and scrolls there. An update replaces the row with the
     * same id in its current position.
     */
    private BroadcastReceiver supplierReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if("ue.ykx.broadcast.add.supplier".equals(intent.getAction())){
                // Both actions carry the supplier under the "serializable" extra. A missing or
                // null extra is ignored.
                SupplierVo supplierVo = (SupplierVo) intent.getSerializableExtra("serializable");
                if(supplierVo != null){
                    adapter.addItem(0, supplierVo);
                    listView.setSelection(0);
                }
            }else if("ue.ykx.broadcast.update.supplier".equals(intent.getAction())){
                SupplierVo supplierVo = (SupplierVo) intent.getSerializableExtra("serializable");
                if(supplierVo != null){
                    // Linear scan over the loaded rows that stops at the first id match. A
                    // supplier that is not in any loaded page is left out.
                    for(int position = 0; position < adapter.getCount(); position++){
                        SupplierVo adapterMember = adapter.getItem(position);
                        // Null rows are skipped. The equals call is made on the row's id, so a row
                        // whose id is null would throw here.
                        if(adapterMember != null && adapterMember.getId().equals(supplierVo.getId())){
                            // Removing and then inserting at the same index keeps the row's place
                            // in the list.
                            adapter.removeItem(position);
                            adapter.addItem(position, supplierVo);
                            break;
                        }
                    }
                }
            }
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
        BroadcastManager.unregisterReceiver(supplierReceiver);
    }

    // ------------------------------------------- 初始化视图 -------------------------------------------

    private void initViews(View view) {
        // Used only by the filter button in onClick.
        screenManager = new ScreenManager(getActivity());

        // Order matters here: orders is set before any load, the adapter exists before the list
        // binds it, and loadErrorViewManager is created last because it needs listView.
        initOrderButton(view);
        initSearch(view);
        initAdapter();
        initListView(view);
        initOrderLayout(view);
        initClickListeners(view);
        loadErrorViewManager = new LoadErrorViewManager(getActivity(), view, listView);
    }

    // ------------------------------------------- 排序筛选条件分离 -------------------------------------------

    private void initOrderButton(View view) {
        // Default sort, matching the button highlighted below.
        orders = LoadSupplierListAsyncTask.lastTradeDateDescOrders;
        OrderButton orderButton = (OrderButton) view.findViewById(R.id.ob_order_end_time);
        // Marks the end-time button as selected with the descending arrow, so the first tap on it
        // goes through changeOrder.
        orderButton.orderSelectOn(R.mipmap.arrow_desc);
        orderButton.setChecked(true);
        selectedOrderButton = orderButton;
    }

    // ------------------------------------------- 搜索 -------------------------------------------

    private void initSearch(View view) {
        EditText search = (EditText) view.findViewById(R.id.et_find);
        search.addTextChangedListener(new SearchKeyWordListener(getActivity()) {
            @Override
            public void searchKeyWord(String keyword) {
                // Each keyword change restarts from page 0 and keeps the current filter and sort.
                mKeyword = keyword;
                loadingData(0);
            }
        });
        search.setOnFocusChangeListener(new YkxFocusChangeListener());
        // cancelEdit on this manager runs before every row click and button click.
        editStatusManager = new EditStatusManager(getActivity(), view, listView);
    }

    // ------------------------------------------- 排序 -------------------------------------------

    private void initOrderLayout(View view) {
        orderLayout = view.findViewById(R.id.layout_order);
    }

    // ------------------------------------------- 初始化适配器 -------------------------------------------

    private void initAdapter() {
        adapter = new CommonAdapter<SupplierVo>(getActivity(), R.layout.item_supplier) {
            @Override
            public void convert(int position, final ViewHolder viewHolder, SupplierVo item) {
                // 赋值
                viewHolder.setText(R.id.txt_supplier_name, item.getName());
                viewHolder.setText(R.id.txt_mobile, item.getMobile());
                // The order-count column is filled from getDebtBills, formatted as an integer.
                viewHolder.setText(R.id.txt_order_num, NumberFormatUtils.formatToInteger(item.getDebtBills()));
                viewHolder.setDate(R.id.txt_newly_trading, item.getLastTradeDate());
                viewHolder.setText(R.id.txt_money, NumberFormatUtils.formatToSmartGroupThousandDecimal(item.getTradeMoneySum()));
                viewHolder.setText(R.id.txt_arrears, NumberFormatUtils.formatToSmartGroupThousandDecimal(item.getDebtMoney()));

                // The padding takes the total row count as well as the fixed padding.
                viewHolder.setPadding(Common.ITEM_PADDING, getCount());
            }
        };
    }

    // ------------------------------------------- 侧滑菜单 -------------------------------------------

    private SwipeMenuCreator mSwipeMenuCreator = new SwipeMenuCreator() {
        // No menu items are added, so rows show no swipe actions.
        @Override
        public void create(SwipeMenu menu, int viewType) {
        }
    };

    // ------------------------------------------- 为ListView、PullRefreshView、EmptyView填充数据 -------------------------------------------

    private void initListView(View view) {
        listView = (PullToRefreshSwipeMenuListView) view.findViewById(R.id.lv_supplier);
        listView.setAdapter(adapter);
        // BOTH enables pull-down, which reloads page 0, and pull-up, which loads nextPage.
        listView.setMode(PullToRefreshBase.Mode.BOTH);
        listView.setMenuCreator(mSwipeMenuCreator);
        listView.setShowBackTop(true);
        listView.setOnItemClickListener(itemClickListener);
        listView.setOnRefreshListener(refreshListener);
        // Reaching the last row also fetches nextPage, just as a pull-up does.
        listView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
            @Override
            public void onLastItemVisible() {
                loadingData(nextPage);
            }
        });
    }

    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            NBSActionInstrumentation.onItemClickEnter(view, position, this);
            editStatusManager.cancelEdit();
            Bundle bundle = new Bundle();
            // Only the id is passed, and the details screen loads the rest itself. Request code 3
            // is checked in onActivityResult.
            bundle.putString("id", adapter.getItem(position).getId());
            startActivityForResult(SupplierDetailsActivity.class, bundle, 3);
            NBSActionInstrumentation.onItemClickExit();
        }
    };

    private PullToRefreshBase.OnRefreshListener2<SwipeMenuListView> refreshListener = new PullToRefreshBase.OnRefreshListener2<SwipeMenuListView>() {
        @Override
        public void onPullDownToRefresh(PullToRefreshBase<SwipeMenuListView> refreshView) {
            loadingData(0);
        }

        @Override
        public void onPullUpToRefresh(PullToRefreshBase<SwipeMenuListView> refreshView) {
            loadingData(nextPage);
        }
    };

    // ------------------------------------------- 联网读取 -------------------------------------------

    private void loadingData(final int page) {
        // The task takes the keyword, filters and sort as they stand at call time.
        LoadSupplierListAsyncTask task = new LoadSupplierListAsyncTask(getActivity(), page, mKeyword, mParams, orders);
        // page is captured final so the callback can tell a reload from an append.
        task.setAsyncTaskCallback(new ListAsyncTaskCallback<LoadSupplierListAsyncTaskResult, SupplierVo>(getActivity(), page) {
            @Override
            public void callback(List<SupplierVo> supperVoList, int pageIncrement) {
                // Example: a load of page 0 replaces the rows and sets nextPage to 1. A following
                // load of page 1 with pageIncrement 1 appends and makes nextPage 2.
                if (page == 0) {
                    adapter.notifyDataSetChanged(supperVoList);
                    nextPage = 1;
                } else {
                    adapter.addItems(supperVoList);
                    nextPage += pageIncrement;
                }
                // Stops the pull indicator on success whether or not rows arrived.
                listView.onRefreshComplete();

                // An empty result leaves the error view as it was.
                if (CollectionUtils.isNotEmpty(supperVoList)) {
                    loadErrorViewManager.hide();
                }
                dismissLoading();
            }

            @Override
            public void loadError(String errorMsg) {
                // The error view offers a retry that shows the spinner and reloads from page 0.
                loadErrorViewManager.show(errorMsg, new View.OnClickListener() {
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

    // ------------------------------------------- 处理点击事件 -------------------------------------------

    private void initClickListeners(View view) {
        // ob_order_end_time and ob_arrears have no case of their own and reach changeOrder through
        // the default branch of onClick.
        setViewClickListener(R.id.ob_order, view, this);
        setViewClickListener(R.id.ob_screen, view, this);
        // 排序button
        setViewClickListener(R.id.ob_order_end_time, view, this);
        setViewClickListener(R.id.ob_arrears, view, this);
    }

    @Override
    public void onClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v, this);
        // Any open edit is ended before the click is acted on.
        editStatusManager.cancelEdit();
        switch (v.getId()) {
            case R.id.iv_add:
                startActivityForResult(EditSupplierActivity.class, 1);
                break;
            case R.id.ob_screen:
                screenManager.show(LoadSupplierFieldFilterParameterListAsyncTask.class, mParams, new ScreenFragment.ScreenCallback() {
                    @Override
                    public void callback(ScreenResult screenResult) {
                        // Reloads only when a result came back and compare reports that the
                        // parameters differ from the current ones.
                        if (screenResult != null && !screenManager.compare(screenResult.getParams(), mParams)) {
                            mParams = screenResult.getParams();
                            showLoading();
                            loadingData(0);
                        }
                    }
                });
                break;
            case R.id.ob_order:
                // Built on first use with this button, and only toggled after that.
                if (orderViewAnimation == null) {
                    orderViewAnimation = new OrderViewAnimation(orderLayout, listView, (OrderButton) v);
                }
                orderViewAnimation.switchVisility();
                break;
            default:
                // Sort buttons land here. Other unmatched views do nothing.
                if (v instanceof OrderButton) {
                    changeOrder((OrderButton) v);
                }
                break;
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    private void changeOrder(OrderButton orderButton) {
        int imageResourceId;

        // Checked means descending and unchecked means ascending. Example: tapping arrears while
        // checked selects debtMoneyDescOrders and shows the down arrow.
        if (orderButton.isChecked()) {
            imageResourceId = R.mipmap.arrow_desc;
            // An id other than these two leaves orders unchanged, though the icon and selection
            // below still update.
            switch (orderButton.getId()) {
                case R.id.ob_order_end_time:
                    orders = LoadSupplierListAsyncTask.lastTradeDateDescOrders;
                    break;

                case R.id.ob_arrears:
                    orders = LoadSupplierListAsyncTask.debtMoneyDescOrders;
                    break;
            }
        } else {
            imageResourceId = R.mipmap.arrow_asc;
            switch (orderButton.getId()) {
                case R.id.ob_order_end_time:
                    orders = LoadSupplierListAsyncTask.lastTradeDateAscOrders;
                    break;

                case R.id.ob_arrears:
                    orders = LoadSupplierListAsyncTask.debtMoneyAscOrders;
                    break;
            }
        }

        // 取消上次选择的排序按钮状态
        if (selectedOrderButton != null && !selectedOrderButton.equals(orderButton)) {
            // Turns off only a different previous button. Reselecting the same button just updates
            // its arrow.
            selectedOrderButton.orderSelectOff();
        }

        // 高亮本次选择
        orderButton.orderSelectOn(imageResourceId);
        selectedOrderButton = orderButton;

        // Reloads page 0 with the new sort, keeping the keyword and filter.
        loadingData(0);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 3:
                // Result code 4 from the details screen, set there when its edit screen returns 4,
                // triggers a full reload.
                if (resultCode == 4) {
                    showLoading();
                    loadingData(0);
                }
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Trace hooks bracket the super calls in this and the following lifecycle methods.
        NBSTraceEngine.startTracingInFragment(getClass().getName());
        super.onCreate(savedInstanceState);
        NBSFragmentSession.fragmentOnCreateEnd(getClass().getName());
    }

    @Override
    public void onPause() {
        NBSFragmentSession.getInstance().fragmentSessionPause(getClass().getName(), isVisible());
        super.onPause();
    }

    @Override
    public void onResume() {
        NBSFragmentSession.fragmentSessionResumeBegin(getClass().getName(), "ue.ykx.supplier.SupplierBossFragment");
        super.onResume();
        NBSFragmentSession.fragmentSessionResumeEnd(getClass().getName(), "ue.ykx.supplier.SupplierBossFragment");
    }

    @Override
    public void onStart() {
        NBSFragmentSession.getInstance().fragmentSessionStarted(getClass().getName(), "ue.ykx.supplier.SupplierBossFragment");
        super.onStart();
        NBSFragmentSession.fragmentStartEnd(getClass().getName(), "ue.ykx.supplier.SupplierBossFragment");
    }
}
