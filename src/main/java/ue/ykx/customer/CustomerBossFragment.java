/*
 * Shows the boss-side customer list as a paged, pull-to-refresh list that can be searched by
 * keyword, filtered through a screen panel and sorted by archiving time or arrears. Every reload
 * goes through loadingData, which builds a LoadCustomerListAsyncTask from the shared keyWord,
 * mParams and orders fields. Page 0 replaces the adapter contents and later pages are appended.
 * The page field names the next page to fetch, and the loadingNextPage flag stops a second
 * next-page request from starting while one runs. Taps open customer details or the add screen,
 * and their results trigger a reload or a row removal.
 */
package ue.ykx.customer;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;

import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshSwipeMenuListView;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSFragmentSession;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import java.util.List;

import ue.core.bas.asynctask.LoadCustomerFieldFilterParameterListAsyncTask;
import ue.core.bas.asynctask.LoadCustomerListAsyncTask;
import ue.core.bas.asynctask.result.LoadCustomerListAsyncTaskResult;
import ue.core.bas.entity.Customer;
import ue.core.bas.vo.LoginAuthorization;
import ue.core.common.query.FieldFilterParameter;
import ue.core.common.query.FieldOrder;
import ue.core.common.util.PrincipalUtils;
import ue.ykx.R;
import ue.ykx.adapter.CommonAdapter;
import ue.ykx.adapter.ViewHolder;
import ue.ykx.base.BaseActivity;
import ue.ykx.screen.ScreenFragment;
import ue.ykx.screen.ScreenResult;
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
 * Boss端客户信息Fragment
 */
@NBSInstrumented
public class CustomerBossFragment extends BaseActivity.BaseFragment implements View.OnClickListener {

    public NBSTraceUnit _nbs_trace;
    /**
     * Sort order passed to every list request; switchOrder replaces it with one of the create-date
     * or debt-money arrays, and it only takes effect on the following loadingData call.
     */
    private FieldOrder[] orders = LoadCustomerListAsyncTask.createDateDescOrders;
    /**
     * Filter parameters from the screen panel or from a returned screening result; null until one
     * is chosen, and passed as-is to the load task.
     */
    private FieldFilterParameter[] mParams;
    private CommonAdapter<Customer> adapter;
    private PullToRefreshSwipeMenuListView listView;
    /**
     * Row index of the last tapped customer, kept so onActivityResult can remove that row when the
     * details screen returns result code 4.
     */
    private int selectedPosition;
    private ScreenManager screenManager;
    private LoadErrorViewManager errorViewManager;
    private EditStatusManager editStatusManager;
    /**
     * Search text from the edit box, sent with every request; null until the user types, so the
     * first load runs without a keyword.
     */
    private String keyWord;
    private View orderLayout;
    private OrderViewAnimation orderAnimation;
    /**
     * Order button currently shown as selected; switchOrder turns it off when a different button
     * is picked, so only one sort arrow shows at a time.
     */
    private OrderButton selectedOrderButton;
    //下一次需要加载到页码
    private int page;
    // True while a next-page request is running
    private boolean loadingNextPage;

    /**
     * The ScreenManager must exist before initViews, and initViews must run before the first
     * loadingData(0), because the load callbacks use adapter, listView and errorViewManager, which
     * initViews creates.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        NBSFragmentSession.fragmentOnCreateViewBegin(getClass().getName(), "ue.ykx.customer.CustomerBossFragment",
                container);
        View view = inflater.inflate(R.layout.fragment_boss_customer, container, false);
        screenManager = new ScreenManager(getActivity());
        initViews(view);
        loadingData(0);
        NBSFragmentSession.fragmentOnCreateViewEnd(getClass().getName(), "ue.ykx.customer.CustomerBossFragment");
        return view;
    }

    /**
     * Order matters: the adapter is built before the list view takes it, and the list view is
     * built before initEditText passes it to EditStatusManager; swapping them would hand those
     * calls a null reference.
     */
    private void initViews(View view) {
        initOrderButton(view);
        initOrderLayout(view);
        initAdapter();
        initListView(view);
        initEditText(view);
        initClick(view);
    }

    /**
     * Marks the archiving-time button as checked with a descending arrow and resets orders to
     * create-date descending, so the first load and the visible button agree.
     */
    private void initOrderButton(View view) {
        OrderButton lastOrderButton = (OrderButton) view.findViewById(R.id.ob_archiving_time);
        orders = LoadCustomerListAsyncTask.createDateDescOrders;
        lastOrderButton.orderSelectOn(R.mipmap.arrow_desc);
        lastOrderButton.setChecked(true);
        selectedOrderButton = lastOrderButton;
    }

    private void initOrderLayout(View view) {
        orderLayout = view.findViewById(R.id.layout_order);
    }

    private void initEditText(View view) {
        EditText editText = (EditText) view.findViewById(R.id.et_find);
        // Each keyword change restarts from page 0, so the list is replaced rather than appended
        // with results for the new text.
        editText.addTextChangedListener(new SearchKeyWordListener(getActivity()) {
            @Override
            public void searchKeyWord(String keyWord) {
                CustomerBossFragment.this.keyWord = keyWord;
                loadingData(0);
            }
        });
        editText.setOnFocusChangeListener(new YkxFocusChangeListener());
        editStatusManager = new EditStatusManager(getActivity(), view, listView);
    }

    private void initClick(View view) {
        setViewClickListener(R.id.iv_add, view, this);
        setViewClickListener(R.id.ob_order, view, this);
        setViewClickListener(R.id.ob_screen, view, this);
        setViewClickListener(R.id.ob_archiving_time, view, this);
        setViewClickListener(R.id.ob_arrears, view, this);
    }

    private void initAdapter() {
        adapter = new CommonAdapter<Customer>(getActivity(), R.layout.item_boss_customer) {
            @Override
            public void convert(int position, ViewHolder viewHolder, Customer item) {
                //头像
                viewHolder.setImageResource(R.id.iv_icon_customer, R.mipmap.icon_customer_default);
                // The default icon is set just before setImageUri, so a reused row shows it
                // instead of the previous customer's picture whenever that call does not replace
                // the image.
                viewHolder.setImageUri(R.id.iv_icon_customer, item.getHeaderImageUrl(), item.getId());
                //客户名称
                viewHolder.setText(R.id.txt_customer, item.getName());
                //欠款单数
                viewHolder.setText(R.id.txt_arrears_order_num, item.getDebtBills());
                //交易总金额
                viewHolder.setText(R.id.txt_trade_money_sum_colon, item.getTradeMoneySum());
                //欠款
                viewHolder.setText(R.id.txt_debt, item.getDebtMoney());
                //应收金额
                viewHolder.setText(R.id.txt_receivable, item.getReceivableMoney());
            }
        };
    }

    private void initListView(View view) {
        listView = (PullToRefreshSwipeMenuListView) view.findViewById(R.id.lv_cusomer);
        listView.setOnItemClickListener(itemClickListener);
        listView.setShowBackTop(true);
        listView.setAdapter(adapter);
        // Mode.BOTH enables both pull-down, which reloads from page 0, and pull-up, which asks for
        // the next page; both go through refreshListener.
        listView.setMode(PullToRefreshBase.Mode.BOTH);
        listView.setOnRefreshListener(refreshListener);
        listView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
            @Override
            public void onLastItemVisible() {
                // Reaching the end loads the next page. loadingData skips it while a next-page
                // request is already running.
                loadingData(page);
            }
        });
        errorViewManager = new LoadErrorViewManager(getActivity(), view, listView);
    }

    /**
     * Passing 0 reloads from the start; any other value fetches that page and appends it. Only
     * non-zero requests are guarded by loadingNextPage, so a page-0 reload can start even while a
     * next-page request is running. Example: after the first load page is 1; reaching the end
     * calls loadingData(1) and sets the flag, and a second call before the reply returns at once.
     */
    public void loadingData(int page) {
        if (page != 0) {
            if (loadingNextPage) {
                return;
            }
            loadingNextPage = true;
        }
        LoadCustomerListAsyncTask task = new LoadCustomerListAsyncTask(getActivity(), page, keyWord,
                PrincipalUtils.isLoginAuthorizationIn(getActivity(), LoginAuthorization.mgmtApp), mParams, orders);
        // Inside the callbacks page is this method's parameter, not the field, so page == 0 tells
        // whether this particular request was a reload; the field is written through
        // CustomerBossFragment.this.page.
        task.setAsyncTaskCallback(new ListAsyncTaskCallback<LoadCustomerListAsyncTaskResult, Customer>(getActivity(), page) {
            @Override
            public void callback(List<Customer> customers, int every) {
                // A reload replaces the rows and sets the next page to 1; an appended page moves
                // the field on by every. Example: page is 1 and every is 1, so after the append
                // the next request asks for page 2.
                if (page == 0) {
                    adapter.notifyDataSetChanged(customers);
                    CustomerBossFragment.this.page = 1;
                } else {
                    adapter.addItems(customers);
                    CustomerBossFragment.this.page += every;
                    loadingNextPage = false;
                }
                listView.onRefreshComplete();
                dismissLoading();
            }

            @Override
            public void loadError(String errorMsg) {
                // Clearing the flag after a failed next-page request lets the next scroll to the
                // end try again; the field was not advanced, so the same page is requested.
                if (page != 0) {
                    loadingNextPage = false;
                }
                // The retry button reloads from page 0, not the page that failed.
                errorViewManager.show(errorMsg, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        NBSActionInstrumentation.onClickEventEnter(v, this);
                        showLoading();//显示加载中
                        loadingData(0);//然后重新加载
                        NBSActionInstrumentation.onClickEventExit();
                    }
                });
            }
        });
        task.execute();
        // Runs on every call, including scroll-triggered next pages; only the success callback
        // dismisses it.
        showLoading();//显示加载中

    }

    /**
     * 列表点击事件监听器
     */
    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            NBSActionInstrumentation.onItemClickEnter(view, position, this);
            // Saved before the details screen starts so a deletion result can remove this row;
            // request code 2 is the value onActivityResult matches for this screen.
            selectedPosition = position;
            Bundle bundle = new Bundle();
            bundle.putString("id", adapter.getItem(position).getId());
            bundle.putString("tag", "customer");
            startActivityForResult(CustomerDetailsActivity.class, bundle, 2);
            //取消编辑的状态
            editStatusManager.cancelEdit();
            NBSActionInstrumentation.onItemClickExit();
        }
    };

    /**
     * 刷新事件监听器
     */
    private PullToRefreshBase.OnRefreshListener2<SwipeMenuListView> refreshListener = new PullToRefreshBase.OnRefreshListener2<SwipeMenuListView>() {
        @Override
        public void onPullDownToRefresh(PullToRefreshBase<SwipeMenuListView> refreshView) {
            loadingData(0);
        }

        @Override
        public void onPullUpToRefresh(PullToRefreshBase<SwipeMenuListView> refreshView) {
            loadingData(page);
        }
    };

    @Override
    public void onClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v, this);
        //取消编辑的状态
        editStatusManager.cancelEdit();
        switch (v.getId()) {
            case R.id.ob_order:
                // Created lazily on the first tap, bound to the button tapped then, and reused
                // afterwards.
                if (orderAnimation == null) {
                    orderAnimation = new OrderViewAnimation(orderLayout, listView, (OrderButton) v);
                }
                orderAnimation.switchVisility();
                break;
            case R.id.iv_add:
                startActivityForResult(EditCustomerActivity.class, Common.ADD_CUSTOMER);
                break;
            case R.id.ob_screen:
                // The screen callback reloads only when the chosen parameters differ from mParams,
                // so confirming an unchanged filter sends no request.
                screenManager.show(LoadCustomerFieldFilterParameterListAsyncTask.class, mParams, new ScreenFragment.ScreenCallback() {
                    @Override
                    public void callback(ScreenResult result) {
                        if (result != null && !screenManager.compare(result.getParams(), mParams)) {
                            mParams = result.getParams();
                            showLoading();
                            loadingData(0);
                        }
                    }
                });
                break;
            // Clicks on ob_archiving_time and ob_arrears land here; the instanceof check lets only
            // OrderButton views reach switchOrder.
            default:
                if (v instanceof OrderButton) {
                    switchOrder((OrderButton) v);
                }
                break;
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 2 is the details screen and Common.ADD_CUSTOMER the add screen; both reload
        // from page 0. Code 23 reads a ScreenResult from the screening_result extra and reloads,
        // keeping the old mParams when that extra is absent.
        if (resultCode == BaseActivity.RESULT_OK) {
            switch (requestCode) {
                case 2:
                case Common.ADD_CUSTOMER:
                    loadingData(0);
                    //判断上层页面是否是新建客户页面
                    if (requestCode == Common.ADD_CUSTOMER) {
                        //选中客户列表第一个客户
                        listView.setSelection(0);
                    }
                    break;
                case 23:
                    ScreenResult result = (ScreenResult) data.getSerializableExtra("screening_result");
                    if (result != null) {
                        mParams = result.getParams();
                    }
                    loadingData(0);
                    break;
            }
        } else if (resultCode == 4 && requestCode == 2) {
            // 客户详情页删除了该客户
            adapter.removeItem(selectedPosition);
        }
    }

    /**
     * 排序
     *
     * @param orderButton
     */
    private void switchOrder(OrderButton orderButton) {
        int tagResource;
        // The button's checked state picks the direction: checked means descending, unchecked
        // ascending. Example: the arrears button while checked sets debtMoneyDescOrders and a down
        // arrow. A button with any other id leaves orders unchanged but still gets the arrow and a
        // reload.
        if (orderButton.isChecked()) {
            tagResource = R.mipmap.arrow_desc;
            switch (orderButton.getId()) {
                case R.id.ob_archiving_time:
                    orders = LoadCustomerListAsyncTask.createDateDescOrders;
                    break;
                case R.id.ob_arrears:
                    orders = LoadCustomerListAsyncTask.debtMoneyDescOrders;
                    break;
                default:
                    break;
            }
        } else {
            tagResource = R.mipmap.arrow_asc;
            switch (orderButton.getId()) {
                case R.id.ob_archiving_time:
                    orders = LoadCustomerListAsyncTask.createDateAscOrders;
                    break;
                case R.id.ob_arrears:
                    orders = LoadCustomerListAsyncTask.debtMoneyAscOrders;
                    break;
                default:
                    break;
            }
        }
        // The equals check keeps a tap on the already selected button from switching it off; it is
        // only switched on again with the new arrow.
        if (selectedOrderButton != null && !selectedOrderButton.equals(orderButton)) {
            selectedOrderButton.orderSelectOff();
        }
        orderButton.orderSelectOn(tagResource);
        selectedOrderButton = orderButton;
        //加载中
        showLoading();
        //重新加载
        loadingData(0);
    }

    @Override
    public void onCreate(Bundle bundle) {
        // Tracing starts before super.onCreate and the end is recorded after it, so the
        // measurement spans the base class's work; the other lifecycle overrides wrap super the
        // same way.
        NBSTraceEngine.startTracingInFragment(getClass().getName());
        super.onCreate(bundle);
        NBSFragmentSession.fragmentOnCreateEnd(getClass().getName());
    }

    @Override
    public void onPause() {
        NBSFragmentSession.getInstance().fragmentSessionPause(getClass().getName(), isVisible());
        super.onPause();
    }

    @Override
    public void onResume() {
        NBSFragmentSession.fragmentSessionResumeBegin(getClass().getName(), "ue.ykx.customer.CustomerBossFragment");
        super.onResume();
        NBSFragmentSession.fragmentSessionResumeEnd(getClass().getName(), "ue.ykx.customer.CustomerBossFragment");
    }

    @Override
    public void onStart() {
        NBSFragmentSession.getInstance()
                .fragmentSessionStarted(getClass().getName(), "ue.ykx.customer.CustomerBossFragment");
        super.onStart();
        NBSFragmentSession.fragmentStartEnd(getClass().getName(), "ue.ykx.customer.CustomerBossFragment");
    }

}
