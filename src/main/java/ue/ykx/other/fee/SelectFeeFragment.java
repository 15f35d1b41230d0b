/*
 * A dialog-sized fragment that lists fees page by page and lets the user tick several of them,
 * optionally changing the amount taken from each, before handing the ticked set to a
 * caller-supplied callback. Each load goes through loadingData, which runs a LoadFeeListAsyncTask
 * with the current keyword, screening parameters, external filters and sort order, then replaces
 * or appends adapter rows. The selection lives in a map keyed by fee id that the row binder, item
 * clicks and the amount keyboard all read and write. Callers may preset the selection, filters and
 * callback before the view is created, since the first load starts in onCreateView.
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

import java.math.BigDecimal;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;

import ue.core.biz.asynctask.LoadFeeFieldFilterParameterListAsyncTask;
import ue.core.biz.asynctask.LoadFeeListAsyncTask;
import ue.core.biz.asynctask.result.LoadFeeListAsyncTaskResult;
import ue.core.biz.vo.FeeVo;
import ue.core.common.query.FieldFilter;
import ue.core.common.query.FieldFilterParameter;
import ue.core.common.query.FieldOrder;
import ue.core.common.util.NumberUtils;
import ue.core.common.util.ObjectUtils;
import ue.core.common.util.SharedPreferencesUtils;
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
import ue.ykx.view.NumberKeyboardFragment;
import ue.ykx.view.OrderButton;

/**
 * Fragment holding the fee selection; the lifecycle overrides only wrap the base calls with
 * tracing hooks.
 */
@NBSInstrumented
public class SelectFeeFragment extends BaseActivity.BaseFragment implements View.OnClickListener {
    private ScreenManager screenManager;
    private NumberKeyboardManager numberKeyboardManager;
    private EditStatusManager editStatusManager;
    private LoadErrorViewManager loadErrorViewManager;
    private PullToRefreshSwipeMenuListView listView;
    private CommonAdapter<FeeVo> adapter;
    private View orderLayout;
    private OrderButton selectedOrderButton;
    /**
     * Screening parameters from the screen dialog or an activity result; they are sent with every
     * load and a change restarts at page 0.
     */
    private FieldFilterParameter[] mParams;
    /**
     * External filters supplied by setFieldFilter; read at each load, so they must be set before
     * the view is created to affect the first page.
     */
    private FieldFilter[] fieldFilters;
    private FieldOrder[] fieldOrders;
    private OrderViewAnimation orderViewAnimation;
    /**
     * Page index used by the next append; reset to 1 after each page-0 load and advanced by the
     * returned page count after each append.
     */
    private int nextPage;
    private EditText searchEditText;
    private String mKeyword;
    private SelectFeeCallback callback;
    /**
     * Ticked fees keyed by id, so two fees with the same id count as one entry; the values are
     * what the finish button passes to the callback.
     */
    private Map<String, FeeVo> selectedFees;
    /**
     * Most recent non-empty page returned by a load, not the whole adapter list; an empty result
     * leaves the previous page in place.
     */
    private List<FeeVo> fees;
    public NBSTraceUnit _nbs_trace;

    /**
     * A tap toggles the fee's id in the selection map, then rebinding the rows redraws every
     * checkbox and amount from the map.
     */
    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int index, long id) {
            NBSActionInstrumentation.onItemClickEnter(view, index, this);
            FeeVo fee = adapter.getItem(index);

            if (selectedFees.containsKey(fee.getId())) {
                selectedFees.remove(fee.getId());
            } else {
                selectedFees.put(fee.getId(), fee);
            }
            adapter.notifyDataSetChanged();
            NBSActionInstrumentation.onItemClickExit();
        }
    };

    /**
     * Pulling down reloads from page 0; pulling up appends the page held in nextPage.
     */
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

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        NBSFragmentSession.fragmentOnCreateViewBegin(getClass().getName(), "ue.ykx.other.fee.SelectFeeFragment", container);
        View view = inflater.inflate(R.layout.fragment_select_fee, container, false);
        // Only created when absent, so a selection preset through setSelectDatas before the view
        // exists is kept.
        if (selectedFees == null) {
            selectedFees = new HashMap<>();
        }
        initViews(view);
        loadingData(0);

        NBSFragmentSession.fragmentOnCreateViewEnd(getClass().getName(), "ue.ykx.other.fee.SelectFeeFragment");
        return view;
    }

    /**
     * Order matters: the adapter must exist before the list view takes it, the list view before
     * EditStatusManager and LoadErrorViewManager, which both receive it, and the search box before
     * click listeners, because onClick calls editStatusManager.
     */
    private void initViews(View view) {
        screenManager = new ScreenManager(getActivity());
        numberKeyboardManager = new NumberKeyboardManager(getActivity());
        setTitle(view, R.string.title_select_fee);
        showBackKey(view, this);
        goneOrder(view);
        setSize(view, 0.9f,0.7f);


        initOrderButton(view);
        initAdapter();
        initListView(view);
        initSearch(view);
        initOrderLayout(view);
        initClickListeners(view);

        View parentLayout = view.findViewById(R.id.layout_parent);
        loadErrorViewManager = new LoadErrorViewManager(getActivity(), parentLayout, listView, true);
    }

    /**
     * The first load sorts by LoadFeeListAsyncTask.applyDateAscOrders and marks the archiving-time
     * button as the selected sort button, so later sort clicks know which one to switch off.
     */
    private void initOrderButton(View view) {
        fieldOrders = LoadFeeListAsyncTask.applyDateAscOrders;

        OrderButton orderButton = (OrderButton) view.findViewById(R.id.ob_archiving_time);
        orderButton.orderSelectOn(R.mipmap.arrow_desc);
        orderButton.setChecked(true);
        selectedOrderButton = orderButton;
    }

    private void initSearch(View view) {
        // Guarded so repeated calls do not stack another text watcher on the same field.
        if (this.searchEditText == null) {
            this.searchEditText = (EditText) view.findViewById(R.id.et_find);
            this.searchEditText.addTextChangedListener(new SearchKeyWordListener(getActivity()) {
                @Override
                public void searchKeyWord(String keyword) {
                    mKeyword = keyword;
                    loadingData(0);
                }
            });

            this.searchEditText.setOnFocusChangeListener(new YkxFocusChangeListener());

            editStatusManager = new EditStatusManager(getActivity(), view, listView);

        }
    }

    private void initAdapter() {
        adapter = new CommonAdapter<FeeVo>(getActivity(), R.layout.item_select_fee) {
            @Override
            public void convert(final int position, ViewHolder holder, final FeeVo fee) {
                holder.setDate(R.id.txt_proposer_date, fee.getApplyDate());
                holder.setText(R.id.txt_fee_name, fee.getCategoryName());
                holder.setText(R.id.txt_balance_money, fee.getBalance());
                holder.setText(R.id.txt_money, fee.getMoney());
                holder.setText(R.id.txt_remarks, fee.getRemark());
                holder.setText(R.id.txt_goodsBrandName, fee.getGoodsBrandName());
                // Whether or not the stored money is zero, a ticked fee shows the amount held in
                // its selection-map entry, and an unticked fee shows its balance and has its money
                // overwritten with that balance.
                if (null != fee.getMoney() && BigDecimal.ZERO.compareTo(fee.getMoney()) == 0) {
                    if (selectedFees.containsKey(fee.getId())) {
                        holder.setText(R.id.txt_money, selectedFees.get(fee.getId()).getMoney());
                    } else {
                        holder.setText(R.id.txt_money, fee.getBalance());
                        fee.setMoney(fee.getBalance());
                        // As in the other branch, the write is skipped when the position is
                        // outside the loaded list.
                        if (position < fees.size()) {
                            fees.set(position,fee);
                        }
                    }
                } else {
                    if (selectedFees.containsKey(fee.getId())) {
                        holder.setText(R.id.txt_money, selectedFees.get(fee.getId()).getMoney());
                    } else {
                        holder.setText(R.id.txt_money, fee.getBalance());
                        fee.setMoney(fee.getBalance());
                        if (position < fees.size()) {
                            fees.set(position, fee);
                        }
                    }
                }

                // Padding is set from the current row count on every bind.
                holder.setPadding(Common.ITEM_PADDING, getCount());
                if (selectedFees.containsKey(fee.getId())) {
                    holder.setImageResource(R.id.iv_check, R.mipmap.checkbox_checked);
                } else {
                    holder.setImageResource(R.id.iv_check, R.mipmap.checkbox_unchecked);
                }



                // Tapping the amount opens the number keyboard for this row; the entered value is
                // checked against the balance before it is stored.
                holder.getView(R.id.txt_money).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        NBSActionInstrumentation.onClickEventEnter(view, this);
                        // Resets the stored int under "num"/"discount" to 0 before each keyboard
                        // opening.
                        SharedPreferencesUtils.putInt(SelectFeeFragment.this.getActivity(), "num", "discount", 0);
                        numberKeyboardManager.show(BigDecimal.ZERO, new NumberKeyboardFragment.KeyboardCallback() {
                            @Override
                            public boolean callback(int key, String moneyStr) {
                                // Empty or zero input leaves the fee unchanged but still returns
                                // true.
                                if (StringUtils.isNotEmpty(moneyStr) && Double.parseDouble(moneyStr) != 0) {
                                    BigDecimal balance = fee.getBalance();
                                    BigDecimal money = NumberUtils.toBigDecimal(ObjectUtils.toString(moneyStr));
                                    // The limit is the balance's absolute value: with balance -50,
                                    // an entry of 30 passes and 60 is rejected; with balance 80,
                                    // an entry of 100 is rejected, shows the not-balance message
                                    // and returns false.
                                    if (money.compareTo(balance.compareTo(NumberUtils.toBigDecimal("0")) == -1 ? balance.abs() : balance) == 1) {
                                        ToastUtils.showShort(R.string.not_balance);
                                        return false;
                                    }
                                    // The entered amount takes the balance's sign, so 30 against a
                                    // balance of -50 is stored as -30.
                                    money = fee.getBalance().compareTo(BigDecimal.ZERO) == -1 ? money.multiply(new BigDecimal(-1)) : money;
                                    fee.setMoney(money);
                                    adapter.notifyDataSetChanged();
                                    // For a ticked fee the map entry is replaced by this row
                                    // object, so the collection handed to the callback carries the
                                    // edited amount even when the preset entry was a different
                                    // object with the same id.
                                    if (selectedFees.containsKey(fee.getId())) {
                                        selectedFees.remove(fee.getId());
                                        selectedFees.put(fee.getId(), fee);
                                    }
                                }
                                return true;
                            }
                        });
                        NBSActionInstrumentation.onClickEventExit();
                    }
                });
            }
        };
    }

    private void initListView(View view) {
        listView = (PullToRefreshSwipeMenuListView) view.findViewById(R.id.lv_select_fee);
        listView.setAdapter(adapter);
        listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        listView.setShowBackTop(true);
        listView.setOnItemClickListener(itemClickListener);
        listView.setOnRefreshListener(refreshListener);
        // Reaching the last visible row also appends nextPage, in addition to a pull-up.
        listView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
            @Override
            public void onLastItemVisible() {
                loadingData(nextPage);
            }
        });
    }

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

    /**
     * Builds the query from whatever keyword, parameters, filters and sort order the fields hold
     * at call time; page 0 replaces the list and any other page appends.
     */
    private void loadingData(int page) {
        final LoadFeeListAsyncTask task = new LoadFeeListAsyncTask(getActivity(),
                page, mKeyword, mParams, fieldFilters, fieldOrders);
        task.setAsyncTaskCallback(new ListAsyncTaskCallback<LoadFeeListAsyncTaskResult, FeeVo>(getActivity(), page) {
            @Override
            public void callback(List<FeeVo> resultList, int pageCount) {
                if(CollectionUtils.isNotEmpty(resultList)){
                    fees = resultList;
                }
                if (page == 0) {
                    // After the first page nextPage becomes 1; an append returning pageCount 1
                    // then moves it to 2.
                    adapter.notifyDataSetChanged(resultList);
                    nextPage = 1;
                } else {
                    adapter.addItems(resultList);
                    nextPage += pageCount;
                }

                listView.onRefreshComplete();
                // The error view is hidden only when rows came back; an empty result leaves its
                // current state.
                if (CollectionUtils.isNotEmpty(resultList)) {
                    loadErrorViewManager.hide();
                }
                dismissLoading();
            }

            @Override
            public void loadError(String errorDesc) {
                // On failure the error view offers a retry that shows the loading indicator and
                // reloads page 0.
                loadErrorViewManager.show(errorDesc, new View.OnClickListener() {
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

    @Override
    public void onClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v, this);
        // Any click first ends keyboard editing in the search box.
        editStatusManager.cancelEdit();
        switch (v.getId()){
            case  R.id.ob_order:
                // Created lazily on the first click, bound to the clicked sort button and the list
                // view, then reused for each toggle.
                if (orderViewAnimation == null) {
                    orderViewAnimation = new OrderViewAnimation(getActivity(),
                            orderLayout, listView, (OrderButton) v);
                }
                orderViewAnimation.switchShow();
                break;
            case R.id.ob_screen:
                screenManager.show(LoadFeeFieldFilterParameterListAsyncTask.class,
                        mParams, new ScreenFragment.ScreenCallback() {
                            @Override
                            public void callback(ScreenResult screenResult) {
                                // A null result or parameters equal to the current ones skip the
                                // reload.
                                if (screenResult != null
                                        && !screenManager.compare(screenResult.getParams(), mParams)) {
                                    mParams = screenResult.getParams();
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
                if (callback != null) {
                    // Passes the map's values; nothing happens and the fragment stays open when no
                    // callback was set.
                    Collection<FeeVo> results = selectedFees.values();
                    callback.callback(results);
                    hideFragment(false);
                }
                break;
            case R.id.ob_archiving_time:
            case R.id.ob_arrears:
            default:
                // Both sort buttons and any other OrderButton fall through to selectOrder; other
                // views are ignored.
                if (v instanceof OrderButton) {
                    selectOrder((OrderButton) v);
                }
                break;
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    /**
     * Only the arrow icon depends on the button's checked state; fieldOrders is left as it is and
     * the reload starts at page 0.
     */
    private void selectOrder(OrderButton orderButton) {
        int arrowImgId;
        if (orderButton.isChecked()) {
            arrowImgId = R.mipmap.arrow_desc;
            switch (orderButton.getId()) {
                case R.id.ob_archiving_time:
                    break;
                case R.id.ob_arrears:
                    break;
            }
        } else {
            arrowImgId = R.mipmap.arrow_asc;
            switch (orderButton.getId()) {
                case R.id.ob_archiving_time:
                    break;
                case R.id.ob_arrears:
                    break;
            }
        }

        // Switches off the previously selected sort button so only one shows an arrow.
        if (selectedOrderButton != null && !selectedOrderButton.equals(orderButton)) {
            selectedOrderButton.orderSelectOff();
        }
        orderButton.orderSelectOn(arrowImgId);
        selectedOrderButton = orderButton;

        loadingData(0);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Reads the screening result from the "screening_result" extra; a missing result keeps the
        // old parameters but still reloads page 0.
        if (resultCode == Activity.RESULT_OK && data != null) {
            ScreenResult screenResult = (ScreenResult) data.getSerializableExtra("screening_result");
            if (screenResult != null) {
                mParams = screenResult.getParams();
            }
            loadingData(0);
        }
    }

    public void setCallback(SelectFeeCallback callback) {
        this.callback = callback;
    }

    public void setFieldFilter(FieldFilter[] fieldFilter) {
        this.fieldFilters = fieldFilter;
    }

    /**
     * Replaces the whole selection; null fees and fees without an id are skipped, and a later
     * duplicate id overwrites an earlier one.
     */
    public void setSelectDatas(Collection<FeeVo> selectDatas) {
        selectedFees = new HashMap<>();
        if (CollectionUtils.isNotEmpty(selectDatas)) {
            for (FeeVo fee : selectDatas) {
                if (fee != null && fee.getId() != null) {
                    selectedFees.put(fee.getId(), fee);
                }
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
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
        NBSFragmentSession.fragmentSessionResumeBegin(getClass().getName(), "ue.ykx.other.fee.SelectFeeFragment");
        super.onResume();
        NBSFragmentSession.fragmentSessionResumeEnd(getClass().getName(), "ue.ykx.other.fee.SelectFeeFragment");
    }

    @Override
    public void onStart() {
        NBSFragmentSession.getInstance()
                .fragmentSessionStarted(getClass().getName(), "ue.ykx.other.fee.SelectFeeFragment");
        super.onStart();
        NBSFragmentSession.fragmentStartEnd(getClass().getName(), "ue.ykx.other.fee.SelectFeeFragment");
    }

    /**
     * Receives the ticked fees when the finish button is pressed.
     */
    public interface SelectFeeCallback {
        void callback(Collection<FeeVo> fees);
    }
}
