/*
 * A dialog-sized fragment that lets the user pick internal fee records from a paged, searchable,
 * sortable list and returns the picks through SelectInnerFeeCallback. The host sets the
 * over-accounts date, salesman id, approved mode and preselected fees before showing it, and the
 * date must be set before setSelectDatas because that method filters on it. Search text, screen
 * parameters and sort orders are kept in fields, and each change reloads from page 0 through
 * loadingData, whose callback either replaces or appends adapter rows. Tapping a row toggles it in
 * selectedFees only when its apply date is not after the over-accounts date, and the finish button
 * hands the selected values to the callback.
 */
package ue.ykx.other.fee;

import android.app.Activity;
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

import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections4.CollectionUtils;

import ue.core.biz.asynctask.LoadFeeListAsyncTask;
import ue.core.biz.asynctask.LoadInnerFeeFieldFilterParameterListAsyncTask;
import ue.core.biz.asynctask.LoadInnerFeeListAsyncTask;
import ue.core.biz.asynctask.result.LoadInnerFeeListAsyncTaskResult;
import ue.core.biz.vo.InnerFeeVo;
import ue.core.common.query.FieldFilter;
import ue.core.common.query.FieldFilterParameter;
import ue.core.common.query.FieldOrder;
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
import ue.ykx.util.NumberKeyboardManager;
import ue.ykx.util.OrderViewAnimation;
import ue.ykx.util.ScreenManager;
import ue.ykx.util.SearchKeyWordListener;
import ue.ykx.util.ToastUtils;
import ue.ykx.util.YkxFocusChangeListener;
import ue.ykx.view.OrderButton;

@NBSInstrumented
public class SelectInnerFeeFragment extends BaseActivity.BaseFragment implements View.OnClickListener{

    private View orderLayout;
    private SelectInnerFeeCallback callback;
    private Date overAccountsDate;//交账日期

    //搜索栏和排序布局
    private EditText searchEditText;
    private LoadErrorViewManager loadErrorManager;
    private EditStatusManager editStatusManager;

    //列表
    private PullToRefreshSwipeMenuListView listView;
    private CommonAdapter<InnerFeeVo> adapter;
    /**
     * Picked fees keyed by fee id. The adapter reads it to draw each checkbox, and the finish
     * button returns its values, so a fee appears at most once however often it is tapped.
     */
    private Map<String, InnerFeeVo> selectedFees;
    private List<InnerFeeVo> feeList;
    /**
     * Page number passed to the next appending load. It is set to 1 after a page-0 reload and
     * grows by the callback's pageSize after each appended page.
     */
    private int pageIndex;
    private String mKeyword;
    private OrderButton orderButton;
    /**
     * Sort orders sent with every load. They start from the ascending apply-date constant and are
     * replaced only when the archiving-time button changes state.
     */
    private FieldOrder[] orders;
    private ScreenManager screenManager;
    /**
     * Filter parameters from the screen panel or from onActivityResult. Every later load reuses
     * them until they are replaced.
     */
    private FieldFilterParameter[] mParams;
    private OrderViewAnimation orderViewAnimation;
    private NumberKeyboardManager numberKeyboardManager;
    private String salemanId;
    /**
     * Chooses which fixed filter set loadingData sends: approved records when true, created
     * records otherwise.
     */
    private boolean approvedMode = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        NBSFragmentSession.fragmentOnCreateViewBegin(getClass().getName(), "ue.ykx.other.fee.SelectInnerFeeFragment", container);
        View view = inflater.inflate(R.layout.fragment_select_fee, container, false);
        // The map is created only when missing, so fees preselected through setSelectDatas before
        // the view exists are kept.
        if(selectedFees == null) {
            selectedFees = new HashMap<>();
        }
        initViews(view);
        // The first load starts at page 0, which replaces the adapter contents and sets pageIndex
        // to 1.
        loadingData(0);
        NBSFragmentSession.fragmentOnCreateViewEnd(getClass().getName(), "ue.ykx.other.fee.SelectInnerFeeFragment");
        return view;
    }
    private void initViews(View view) {
        screenManager = new ScreenManager(getActivity());
        numberKeyboardManager = new NumberKeyboardManager(getActivity());
        setTitle(view, R.string.title_select_fee);
        showBackKey(view, this);
        goneOrder(view);
        setSize(view, 0.9f, 0.7f);

        // The adapter must exist before initListView attaches it, and listView must exist before
        // initSearch and the LoadErrorViewManager below receive it, so these calls stay in this
        // order.
        initOrder(view);
        initAdapter();
        initListView(view);
        initSearch(view);
        initOrderLayout(view);
        initClickListeners(view);

        View parentView = view.findViewById(R.id.layout_parent);
        loadErrorManager = new LoadErrorViewManager(getActivity(), parentView, listView, true);
    }

    private void initOrder(View view) {
        orders = LoadFeeListAsyncTask.applyDateAscOrders;
        OrderButton orderButton = (OrderButton) view.findViewById(R.id.ob_archiving_time);
        // The archiving-time button starts checked with the descending arrow and becomes the
        // current orderButton, so changeOrder can switch it off when another sort button is
        // chosen.
        orderButton.orderSelectOn(R.mipmap.arrow_desc);
        orderButton.setChecked(true);
        this.orderButton = orderButton;
    }

    private void initSearch(View view) {
        // The null check means the text listener, focus handler and EditStatusManager are set up
        // only once per fragment instance.
        if(searchEditText == null) {
            searchEditText = (EditText) view.findViewById(R.id.et_find);
            searchEditText.addTextChangedListener(new SearchKeyWordListener(getActivity()) {
                @Override
                public void searchKeyWord(String keyWord) {
                    // The keyword is stored in a field so that later page loads and sort or screen
                    // changes keep the same search. Each new keyword restarts from page 0.
                    mKeyword = keyWord;
                    loadingData(0);
                }
            });
            searchEditText.setOnFocusChangeListener(new YkxFocusChangeListener());
            editStatusManager = new EditStatusManager(getActivity(), view, listView);
        }
    }

    private void initAdapter() {
        adapter = new CommonAdapter<InnerFeeVo>(getActivity(), R.layout.item_select_inner_fee) {
            @Override
            public void convert(int position, ViewHolder viewHolder, InnerFeeVo inner) {
                viewHolder.setDate(R.id.txt_proposer_date, inner.getApplyDate());
                viewHolder.setText(R.id.txt_fee_name, inner.getInnerCategoryName());
                viewHolder.setText(R.id.txt_money, inner.getMoney());
                viewHolder.setText(R.id.txt_remarks, inner.getRemark());
                viewHolder.setPadding(Common.ITEM_PADDING, getCount());
                // The checkbox state comes only from selectedFees, so toggling a selection needs
                // nothing more than notifyDataSetChanged to redraw it.
                if(selectedFees.containsKey(inner.getId())) {
                    viewHolder.setImageResource(R.id.iv_check, R.mipmap.checkbox_checked);
                } else {
                    viewHolder.setImageResource(R.id.iv_check, R.mipmap.checkbox_unchecked);
                }
            }
        };
    }

    private void initListView(View view) {
        listView = (PullToRefreshSwipeMenuListView) view.findViewById(R.id.lv_select_fee);
        listView.setAdapter(adapter);
        listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        listView.setShowBackTop(true);

        listView.setOnItemClickListener(onItemClickListener);
        listView.setOnRefreshListener(onRefreshListener);
        listView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
            @Override
            public void onLastItemVisible() {
                // Reaching the last row appends the next page, using pageIndex from the previous
                // callback.
                loadingData(pageIndex);
            }
        });
    }

    private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
            NBSActionInstrumentation.onItemClickEnter(view, position, this);
            InnerFeeVo inner = adapter.getItem(position);
            // Date.compareTo returns 1 only when the apply date is later, so rows dated on or
            // before the over-accounts date can be toggled. The toast also appears when either
            // date is missing or the row is null.
            if(inner != null && inner.getApplyDate() != null && overAccountsDate != null && inner.getApplyDate().compareTo(overAccountsDate) != 1){
                if(selectedFees.containsKey(inner.getId())){
                    selectedFees.remove(inner.getId());
                } else {
                    selectedFees.put(inner.getId(), inner);
                }
                // A full redraw refreshes the checkbox icons from the updated map.
                adapter.notifyDataSetChanged();
            }else {
                ToastUtils.showLong("内部费用申请日期不能晚于交账日期！");
            }
            NBSActionInstrumentation.onItemClickExit();
        }
    };

    private PullToRefreshBase.OnRefreshListener2<SwipeMenuListView> onRefreshListener = new PullToRefreshBase.OnRefreshListener2<SwipeMenuListView>() {
        @Override
        public void onPullDownToRefresh(PullToRefreshBase<SwipeMenuListView> refreshView) {
            // Pull-down reloads from the first page and keeps the current keyword, filters and
            // orders.
            loadingData(0);
        }
        @Override
        public void onPullUpToRefresh(PullToRefreshBase<SwipeMenuListView> refreshView) {
            loadingData(pageIndex);
        }
    };

    private void initOrderLayout(View view) {
        orderLayout = view.findViewById(R.id.layout_order);
    }

    private void initClickListeners(View view) {
        setViewClickListener(R.id.ob_order, view, this);
        setViewClickListener(R.id.ob_screen, view, this);
        setViewClickListener(R.id.ob_archiving_time, view, this);
        setViewClickListener(R.id.ob_arrears, view, this);
        setViewClickListener(R.id.iv_finish, view, this);
    }


    public void setFieldFilter(FieldFilter[] fieldFilters){
    }

    private void loadingData(final int page) {
        LoadInnerFeeListAsyncTask loadInnerFeeListAsyncTask;
        if(approvedMode){
            // The two branches differ only in the fixed filter constant. Page, keyword, salesman
            // id, screen parameters and orders are passed the same way in both.
            loadInnerFeeListAsyncTask = new LoadInnerFeeListAsyncTask(getActivity(), page, mKeyword,salemanId, mParams, LoadInnerFeeListAsyncTask.approvedPayModeGoodsPaymentFielters, orders);
        }else {
            loadInnerFeeListAsyncTask = new LoadInnerFeeListAsyncTask(getActivity(), page, mKeyword,salemanId, mParams, LoadInnerFeeListAsyncTask.createdPayModeGoodsPaymentFielters, orders);
        }
        loadInnerFeeListAsyncTask.setAsyncTaskCallback(new ListAsyncTaskCallback<LoadInnerFeeListAsyncTaskResult, InnerFeeVo>(getActivity(), page) {
            @Override
            public void callback(List<InnerFeeVo> items, int pageSize) {
                // feeList is replaced only by a non-empty result, so an empty page keeps the
                // previous list.
                if(CollectionUtils.isNotEmpty(items)){
                    SelectInnerFeeFragment.this.feeList = items;
                }
                // Page 0 replaces every row, while later pages append. For example, after a reload
                // pageIndex is 1, and appending a page whose pageSize is 20 raises it to 21.
                if(page == 0) {
                    adapter.notifyDataSetChanged(items);
                    pageIndex = 1;
                } else {
                    adapter.addItems(items);
                    pageIndex += pageSize;
                }
                // Ends the pull-to-refresh indicator and dismisses the loading view whether or not
                // rows came back. The error view is hidden only when rows arrived.
                listView.onRefreshComplete();
                if(CollectionUtils.isNotEmpty(items)) {
                    loadErrorManager.hide();
                }
                dismissLoading();
            }
            @Override
            public void loadError(String message) {
                // The error view offers a retry that shows the loading view and reloads from page
                // 0, dropping any paging progress.
                loadErrorManager.show(message, new View.OnClickListener() {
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
        loadInnerFeeListAsyncTask.execute();
    }

    @Override
    public void onClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v, this);
        // Any pending search edit is cancelled before the click is handled, whichever view was
        // tapped.
        editStatusManager.cancelEdit();
        switch (v.getId()){
            case R.id.ob_order:
                if(orderViewAnimation == null) {
                    orderViewAnimation = new OrderViewAnimation(getActivity(), orderLayout, listView, (OrderButton) v);
                }
                orderViewAnimation.switchShow();
                break;
            case R.id.ob_screen:
                screenManager.show(LoadInnerFeeFieldFilterParameterListAsyncTask.class, mParams, new ScreenFragment.ScreenCallback() {
                    @Override
                    public void callback(ScreenResult result) {
                        // Data is reloaded only when the screen returns a result whose parameters
                        // differ from the current ones, so confirming the same filters causes no
                        // request.
                        if (result != null && !screenManager.compare(result.getParams(), mParams)) {
                            mParams = result.getParams();
                            showLoading();
                            loadingData(0);
                        }
                    }
                });
                break;
            case R.id.iv_back:
                hideFragment(true);
                break;
            case R.id.iv_finish:
                if(callback != null){
                    // The callback receives the map's values view, not a separate list. The
                    // fragment hides only when a callback has been set.
                    Collection<InnerFeeVo> innerFees = selectedFees.values();
                    callback.callback(innerFees);
                    hideFragment(false);
                }
                break;
            default:
                // Buttons not matched above, such as the archiving-time and arrears buttons, reach
                // changeOrder here.
                if(v instanceof OrderButton){
                    changeOrder((OrderButton) v);
                }
        }
        NBSActionInstrumentation.onClickEventExit();
    }


    /**
     * Checked buttons show the descending arrow and unchecked ones the ascending arrow; the
     * archiving-time button sorts by apply date the same way. The previously active button is
     * switched off, and the list reloads from page 0.
     */
    private void changeOrder(OrderButton ob) {
        int orderImageViewId;//orderSelectOn图标
        if(ob.isChecked()){
            orderImageViewId = R.mipmap.arrow_desc;
            if(ob.getId() == R.id.ob_archiving_time) orders = LoadInnerFeeListAsyncTask.applyDateDescOrders;
        }else {
            orderImageViewId = R.mipmap.arrow_asc;
            if(ob.getId() == R.id.ob_archiving_time) orders = LoadInnerFeeListAsyncTask.applyDateAscOrders;
        }

        // Only the archiving-time button changes orders. Another OrderButton updates its arrow and
        // reloads with the orders already in place.
        if(orderButton != null && !orderButton.equals(ob)) {
            orderButton.orderSelectOff();
        }
        ob.orderSelectOn(orderImageViewId);
        orderButton = ob;
        loadingData(0);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK with non-null data triggers a reload. When the screening_result extra is
        // absent, the old parameters are kept and the list still reloads from page 0.
        switch (resultCode){
            case Activity.RESULT_OK:
                if(data != null) {
                    ScreenResult result = (ScreenResult) data.getSerializableExtra("screening_result");
                    if(result != null){
                        mParams = result.getParams();
                    }
                    loadingData(0);
                }
                break;
        }
    }

    public void setCallback(SelectInnerFeeCallback callback) {
        this.callback = callback;
    }

    public void setOverAccountsDate(Date overAccountsDate) {
        this.overAccountsDate = overAccountsDate;
    }

    public void setSalemanId(String salemanId){
        this.salemanId = salemanId;
    }

    /**
     * 设置参数
     * @param approvedMode true 加载已审核的内部费用
     */
    public void setAanApplyInnerFeeandApprove(boolean approvedMode){
        this.approvedMode = approvedMode;
    }

    /**
     * Replaces any earlier selection rather than merging with it. Entries with no id or apply
     * date, or dated after the over-accounts date, are dropped, and every entry is dropped if
     * setOverAccountsDate has not been called yet.
     */
    public void setSelectDatas(Collection<InnerFeeVo> selectInnerFees) {
        selectedFees = new HashMap<>();
        if(CollectionUtils.isNotEmpty(selectInnerFees)){
            for(InnerFeeVo innerFee : selectInnerFees){
                if(innerFee != null
                        && innerFee.getId() != null
                        && innerFee.getApplyDate() != null
                        && overAccountsDate != null
                        && innerFee.getApplyDate().compareTo(overAccountsDate) != 1){
                    selectedFees.put(innerFee.getId(), innerFee);
                }
            }
        }
    }
    public interface SelectInnerFeeCallback {
        /**
         * 接口回调方法
         * @param innerFees 内部费用
         */
        void callback(Collection<InnerFeeVo> innerFees);
    }


    /**
     * A simple {@link Fragment} subclass.
     */
    public SelectInnerFeeFragment() {
        // Required empty public constructor
    }
    public NBSTraceUnit _nbs_trace;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracingInFragment(getClass().getName());
        super.onCreate(savedInstanceState);
        NBSFragmentSession.fragmentOnCreateEnd(getClass().getName());
    }
    @Override
    public void onResume() {
            NBSFragmentSession.fragmentSessionResumeBegin(getClass().getName(),"ue.ykx.other.fee.SelectInnerFeeFragment");
        super.onResume();
            NBSFragmentSession.fragmentSessionResumeEnd(getClass().getName(),"ue.ykx.other.fee.SelectInnerFeeFragment");
    }

    @Override
    public void onPause() {
        NBSFragmentSession.getInstance().fragmentSessionPause(getClass().getName(), isVisible());
        super.onPause();
    }
    @Override
    public void onStart() {
        NBSFragmentSession.getInstance().fragmentSessionStarted(getClass().getName(),"ue.ykx.other.fee.SelectInnerFeeFragment");
        super.onStart();
        NBSFragmentSession.fragmentStartEnd(getClass().getName(),"ue.ykx.other.fee.SelectInnerFeeFragment");
    }
}
