/*
 * Shows a pull-to-refresh list of receivable-money orders in a dialog-sized fragment, lets the
 * user tick orders and edit each row's amount to receive, and hands the ticked rows back through
 * SelectOrderCallback. Every load goes through loadingData, which builds a
 * LoadReceivableMoneyListAsyncTask from the shared keyword, screening parameters, field filters
 * and sort order. Search, screening, sorting, pull-down and error retry reload from page 0, while
 * reaching the last row requests pageIndex. Selection lives in selectedOrders keyed by order id,
 * and the adapter shows a selected entry's amount ahead of the row's own. The callback, field
 * filters and preselected rows take effect only in loads that run after they are set, the first of
 * which starts in onCreateView.
 */
package ue.ykx.order;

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

import java.math.BigDecimal;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;

import ue.core.biz.asynctask.LoadOrderFieldFilterParameterListAsyncTask;
import ue.core.biz.asynctask.LoadReceivableMoneyFieldFilterParameterListAsyncTask;
import ue.core.biz.asynctask.LoadReceivableMoneyListAsyncTask;
import ue.core.biz.asynctask.result.LoadReceivableMoneyListAsyncTaskResult;
import ue.core.biz.vo.ReceivableMoneyVo;
import ue.core.common.query.FieldFilter;
import ue.core.common.query.FieldFilterParameter;
import ue.core.common.query.FieldOrder;
import ue.core.common.util.NumberFormatUtils;
import ue.core.common.util.NumberUtils;
import ue.core.common.util.ObjectUtils;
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
 * Fragment that both owns the list state and acts as the click listener for the back, finish,
 * screen, sort-toggle and sort-field buttons, dispatching on view id in onClick.
 */
@SuppressWarnings("unchecked")
public class SelectOrderFragment extends BaseActivity.BaseFragment implements View.OnClickListener {
    // 排序
    private OrderButton orderButton;
    /**
     * Sort passed to every load; it starts as ascending order date and is replaced by
     * switchOrderButton.
     */
    private FieldOrder[] orderSorts;
    private View orderLayout;

    // 数据列表
    private PullToRefreshSwipeMenuListView listView;
    /**
     * Rows currently shown; it is replaced on a page-0 load and appended to on later pages, and
     * convert writes edited rows back into it by position.
     */
    private List<ReceivableMoneyVo> orders;
    private CommonAdapter<ReceivableMoneyVo> adapter;
    private LoadErrorViewManager errorViewManager;

    // 查询
    private EditText searchEditText;
    /**
     * Search keyword passed to the task; it stays null until the search listener reports a
     * keyword.
     */
    private String mKeyword;

    // 筛选
    private ScreenManager screenManager;
    /**
     * Extra filters supplied from outside through setFieldFilter and passed to the task unchanged;
     * null unless set.
     */
    private FieldFilter[] fieldFilters;
    /**
     * Screening parameters, starting with the single debt-order parameter and replaced by the
     * screen dialog or onActivityResult.
     */
    private FieldFilterParameter[] mParams = new FieldFilterParameter[]{
            LoadOrderFieldFilterParameterListAsyncTask.debtOrderFieldFilterParameter
    };

    private EditStatusManager editStatusManager;
    private OrderViewAnimation orderAnimation;
    /**
     * Next page index for loads past page 0; a page-0 load resets it to 1 and each later load adds
     * the count its callback reports.
     */
    private int pageIndex;
    /**
     * Ticked orders keyed by order id, so one order can appear at most once; the values are what
     * the finish button hands back.
     */
    private Map<String, ReceivableMoneyVo> selectedOrders;
    private SelectOrderCallback callback;
    private NumberKeyboardManager keyboardManager;
    /**
     * Mode string; "2" makes reaching the end of the list reload page 0 instead of the next page,
     * any other value pages forward.
     */
    private String receiptOrders = "1";
    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Tapping a row toggles it: an id already in the map is removed, otherwise the row
            // object itself is stored, so later amount edits to that row are seen through the map.
            ReceivableMoneyVo item = adapter.getItem(position);
            if (selectedOrders.containsKey(item.getOrderId())) {
                selectedOrders.remove(item.getOrderId());
            } else {
                selectedOrders.put(item.getOrderId(), item);
            }

            adapter.notifyDataSetChanged(orders);
        }
    };

    private PullToRefreshBase.OnRefreshListener2<SwipeMenuListView> refreshListener = new PullToRefreshBase.OnRefreshListener2<SwipeMenuListView>() {
        @Override
        public void onPullDownToRefresh(PullToRefreshBase<SwipeMenuListView> refreshView) {
            loadingData(0);
        }

        @Override
        public void onPullUpToRefresh(PullToRefreshBase<SwipeMenuListView> refreshView) {
            // In mode "2" pulling up reloads from the start rather than fetching another page.
            if (receiptOrders.equals("2")) {
                loadingData(0);
            }else {
                loadingData(pageIndex);
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_select_order, container, false);
        // setSelectDatas may run before the view exists, so the map is only created here when it
        // was not preset, keeping preselected orders.
        if (selectedOrders==null){
            selectedOrders = new HashMap<>();
        }
        // Views must be ready before the first load because its callback uses the adapter, list
        // view and error view manager.
        initViews(view);
        loadingData(0);
        return view;
    }

    /**
     * 初始化view
     *
     * @param view 视图父节点
     */
    private void initViews(View view) {
        screenManager = new ScreenManager(getActivity());
        keyboardManager = new NumberKeyboardManager(getActivity());
        setTitle(view, R.string.title_select_order);
        showBackKey(view, this);
        goneOrder(view);
        // Sizes the fragment to 90 percent by 70 percent of the screen.
        setSize(view, 0.9f, 0.7f);
        //初始化排序
        initDefaultOrder(view);
        // 数据列表
        initAdapter();
        initListView(view);

        // 查询
        initSearch(view);

        //排列方式
        initOrderLayout(view);
        // 点击事件
        initClickListeners(view);

        // 错误视图
        View parentView = view.findViewById(R.id.layout_parent);
        // Created last so it wraps the list view set up above; load callbacks and retries rely on
        // it being non-null.
        errorViewManager = new LoadErrorViewManager(getActivity(), parentView, listView, true);
    }

    private void initDefaultOrder(View view) {
        // The default sort is by order date ascending, and the button shows the ascending arrow.
        orderSorts = LoadReceivableMoneyListAsyncTask.orderDateAscOrders;
        OrderButton orderButton = (OrderButton) view.findViewById(R.id.ob_archiving_time);
        orderButton.orderSelectOn(R.mipmap.arrow_asc);
        orderButton.setChecked(true);
        this.orderButton = orderButton;
    }

    /**
     * 搜索事件初始化
     *
     * @param view 父视图
     */

    private void initSearch(View view) {
        // The guard keeps a second call from adding another text listener or another
        // EditStatusManager.
        if (searchEditText == null) {
            searchEditText = (EditText) view.findViewById(R.id.et_find);
            searchEditText.addTextChangedListener(new SearchKeyWordListener(getActivity()) {
                @Override
                public void searchKeyWord(String keyWord) {
                    // Every keyword change restarts from page 0 with the new keyword.
                    mKeyword = keyWord;
                    loadingData(0);
                }
            });
            searchEditText.setOnFocusChangeListener(new YkxFocusChangeListener());
            //删除编辑菜单
            editStatusManager = new EditStatusManager(getActivity(), view, listView);
        }
    }


    private void initAdapter() {
        adapter = new CommonAdapter<ReceivableMoneyVo>(getActivity(), R.layout.item_select_order) {
            @Override
            public void convert(final int position, ViewHolder holder, final ReceivableMoneyVo item) {
                // Each row shows order date, debt and an editable amount to receive; the amount
                // shown comes from the selected copy when the order is ticked.
                holder.setDate(R.id.txt_order_date, item.getOrderDate());
                holder.setText(R.id.txt_bebt_money, NumberFormatUtils.formatToGroupDecimal(item.getDebtMoney()));

                // A zero amount on an unticked row is replaced by the full debt and stored back,
                // e.g. debt 120.50 with amount 0 shows and stores 120.50.
                if (item.getReceiptMoney().compareTo(BigDecimal.ZERO) == 0) {
                    if (selectedOrders.containsKey(item.getOrderId())) {
                        holder.setText(R.id.txt_money, NumberFormatUtils.formatToDecimal(selectedOrders.get(item.getOrderId()).getReceiptMoney()));
                    } else {
                        holder.setText(R.id.txt_money, NumberFormatUtils.formatToDecimal(item.getDebtMoney()));
                        item.setReceiptMoney(item.getDebtMoney());
                        orders.set(position, item);
                    }
                } else {
                    if (selectedOrders.containsKey(item.getOrderId())) {
                        holder.setText(R.id.txt_money, NumberFormatUtils.formatToDecimal(selectedOrders.get(item.getOrderId()).getReceiptMoney()));
                    } else {
                        holder.setText(R.id.txt_money, NumberFormatUtils.formatToDecimal(item.getReceiptMoney()));
                        // The bounds check keeps set from throwing when the adapter holds more
                        // items than orders.
                        if (position < orders.size()) {
                            orders.set(position, item);
                        }
                    }
                }
                holder.setPadding(Common.ITEM_PADDING, getCount());

                //处理复选框
                if (selectedOrders.containsKey(item.getOrderId())) {
                    holder.setImageResource(R.id.iv_check, R.mipmap.checkbox_checked);

                } else {
                    holder.setImageResource(R.id.iv_check, R.mipmap.checkbox_unchecked);
                }
                // Tapping the amount opens the number keyboard starting at 0; the entered value is
                // checked against the absolute debt before it is accepted.
                holder.getView(R.id.txt_money).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        keyboardManager.show(NumberUtils.toBigDecimal("0"), new NumberKeyboardFragment.KeyboardCallback() {
                            @Override
                            public boolean callback(int code, String value) {
                                // An empty or zero entry leaves the amount as it was and the
                                // callback still returns true.
                                if (StringUtils.isNotEmpty(value) && Double.parseDouble(value) != 0) {
                                    BigDecimal debtNum = item.getDebtMoney();
                                    BigDecimal receivableNum = NumberUtils.toBigDecimal(ObjectUtils.toString(value));
                                    // The comparison uses the debt's magnitude so negative debts
                                    // can also take positive entries.
                                    if (debtNum.compareTo(NumberUtils.toBigDecimal("0")) == -1) {
                                        debtNum = debtNum.abs();
                                    }
                                    // Entries up to the debt are accepted and take the debt's
                                    // sign, e.g. debt -50 and entry 30 give -30, while entry 60
                                    // shows the not_receivable toast and returns false.
                                    if (receivableNum.compareTo(debtNum) == -1 || receivableNum.compareTo(debtNum) == 0) {
                                        if (item.getDebtMoney().compareTo(BigDecimal.ZERO) == -1) {
                                            receivableNum = receivableNum.multiply(new BigDecimal(-1));
                                        }
                                        item.setReceiptMoney(receivableNum);
                                        orders.set(position, item);
                                        adapter.notifyDataSetChanged(orders);

                                        // A ticked order's map entry is replaced by the edited row
                                        // so the finish button returns the new amount.
                                        if (selectedOrders.containsKey(item.getOrderId())) {
                                            selectedOrders.remove(item.getOrderId());
                                            selectedOrders.put(item.getOrderId(), item);
                                        }
                                    } else {
                                        ToastUtils.showShort(R.string.not_receivable);
                                        return false;
                                    }
                                }
                                return true;
                            }
                        });
                    }
                });
            }
        };
    }

    private void initListView(View view) {
        listView = (PullToRefreshSwipeMenuListView) view.findViewById(R.id.lv_select_order);
        listView.setAdapter(adapter);
        // Only pull-down is enabled as a gesture; further pages come from the last-item-visible
        // listener below.
        listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        listView.setShowBackTop(true);
        listView.setOnItemClickListener(itemClickListener);
        listView.setOnRefreshListener(refreshListener);
        listView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
            @Override
            public void onLastItemVisible() {
                // Same paging rule as pull-up: mode "2" reloads page 0, otherwise the next page is
                // requested.
                if (receiptOrders.equals("2")) {
                    loadingData(0);
                } else {
                    loadingData(pageIndex);
                }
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

        // iv_back gets its listener from showBackKey in initViews.
        setViewClickListener(R.id.iv_finish, view, this);

    }

    /**
     * Starts one asynchronous load with the current keyword, parameters, filters and sort; the
     * callback parameter shadows the field, so the field is reached as
     * SelectOrderFragment.this.orders.
     */
    private void loadingData(final int pageIndex) {

        LoadReceivableMoneyListAsyncTask asyncTask = new LoadReceivableMoneyListAsyncTask(getActivity(), pageIndex,
                mKeyword, true, mParams, fieldFilters, orderSorts);
        asyncTask.setAsyncTaskCallback(new ListAsyncTaskCallback<LoadReceivableMoneyListAsyncTaskResult, ReceivableMoneyVo>(getActivity(), pageIndex) {
            @Override
            public void callback(List<ReceivableMoneyVo> orders, int count) {
                if (CollectionUtils.isNotEmpty(orders)) {
                    // A loaded row carries the money already received; the amount to receive now
                    // starts at the full debt, and a later keyboard entry replaces it.
                    for (ReceivableMoneyVo order : orders) {
                        order.setReceiptMoney(order.getDebtMoney());
                    }
                    // Page 0 replaces the list field, later pages append to it; an empty result
                    // leaves the field unchanged.
                    if (pageIndex == 0) {
                        SelectOrderFragment.this.orders = orders;
                    } else {
                        SelectOrderFragment.this.orders.addAll(orders);
                    }

                }
                // Page 0 also resets pageIndex to 1 so the next end-of-list load asks for page 1.
                if (pageIndex == 0) {
                    adapter.notifyDataSetChanged(orders);
                    SelectOrderFragment.this.pageIndex = 1;
                } else {
                    adapter.addItems(orders);
                    SelectOrderFragment.this.pageIndex += count;
                }
                listView.onRefreshComplete();
                // 隐藏错误视图
                if (CollectionUtils.isNotEmpty(orders)) {
                    // The error view is hidden only when rows arrived, so an empty result keeps
                    // whatever it showed before.
                    errorViewManager.hide();
                }
                dismissLoading();
            }

            @Override
            public void loadError(String errorStr) {
                // The retry button shows the loading indicator and reloads from page 0.
                errorViewManager.show(errorStr, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showLoading();
                        loadingData(0);
                    }
                });
            }
        });
        asyncTask.execute();
    }

    @Override
    public void onClick(View v) {
        // Any click first leaves edit mode of the list.
        editStatusManager.cancelEdit();
        switch (v.getId()) {
            case R.id.ob_screen:
                this.screenManager.show(LoadReceivableMoneyFieldFilterParameterListAsyncTask.class, mParams,
                        new ScreenFragment.ScreenCallback() {
                            @Override
                            public void callback(ScreenResult screenResult) {
                                // A dismissed screen dialog returns null and changes nothing; an
                                // unchanged parameter set skips the reload.
                                if (screenResult == null) {
                                    return;
                                }
                                if (!screenManager.compare(screenResult.getParams(), mParams)) {
                                    mParams = screenResult.getParams();
                                    showLoading();
                                    loadingData(0);
                                }
                            }
                        });
                break;
            case R.id.ob_order:
                // The animation is built lazily on first use with the tapped sort-toggle button.
                if (orderAnimation == null) {
                    orderAnimation = new OrderViewAnimation(getActivity(), orderLayout, listView, (OrderButton) v);
                }
                orderAnimation.switchShow();
                break;

            case R.id.iv_back:
                hideFragment(true);
                break;
            case R.id.iv_finish:
                // With no callback set, finish does nothing and the fragment stays open.
                if (callback != null) {
                    // values() is a live view of the map, so later changes to selectedOrders show
                    // through the collection passed on.
                    Collection<ReceivableMoneyVo> datas = selectedOrders.values();
                    callback.callback(datas);
                    hideFragment(false);
                }
                break;
            default:
                // Buttons not handled above, such as the order-date and debt sort buttons, switch
                // the sort.
                if (v instanceof OrderButton) {
                    switchOrderButton((OrderButton) v);
                }
        }
    }

    private void switchOrderButton(OrderButton button) {
        // A button id other than order date or debt leaves orderSorts unchanged but still moves
        // the arrow and reloads.
        int arrowResource = 0;
        // A checked button shows the descending arrow and sorts descending; an unchecked one the
        // ascending arrow and sorts ascending.
        if (button.isChecked()) {
            arrowResource = R.mipmap.arrow_desc;
            switch (button.getId()) {
                case R.id.ob_archiving_time:
                    orderSorts = LoadReceivableMoneyListAsyncTask.orderDateDescOrders;
                    break;
                case R.id.ob_arrears:
                    orderSorts = LoadReceivableMoneyListAsyncTask.debtMoneyDescOrders;
                    break;
            }
        } else {
            arrowResource = R.mipmap.arrow_asc;
            switch (button.getId()) {
                case R.id.ob_archiving_time:
                    orderSorts = LoadReceivableMoneyListAsyncTask.orderDateAscOrders;
                    break;
                case R.id.ob_arrears:
                    orderSorts = LoadReceivableMoneyListAsyncTask.debtMoneyAscOrders;
                    break;
            }
        }
        // Only one sort button shows an arrow at a time; the previously active one is switched off
        // when another is tapped.
        if (orderButton != null && !orderButton.equals(button)) {
            orderButton.orderSelectOff();
        }
        button.orderSelectOn(arrowResource);
        orderButton = button;
        // Every sort change reloads from page 0.
        loadingData(0);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == Activity.RESULT_OK && data != null) {
            // When the result carries no screening_result extra the old parameters are kept, but
            // the list is still reloaded.
            ScreenResult condition = (ScreenResult) data.getSerializableExtra("screening_result");
            if (condition != null) {
                this.mParams = condition.getParams();
            }
            loadingData(0);
        }
    }

    public void setReceiptOrders(String type) {
        receiptOrders = type;
    }

    public void setCallback(SelectOrderCallback callback) {
        this.callback = callback;
    }

    /**
     * Used only by later loads; the array is stored as given.
     */
    public void setFieldFilter(FieldFilter[] fieldFilters) {
        this.fieldFilters = fieldFilters;
    }

    /**
     * Replaces any earlier selection; null entries and entries without an order id are skipped,
     * and of two entries with the same id the later one wins.
     */
    public void setSelectDatas(Collection<ReceivableMoneyVo> datas) {
        selectedOrders = new HashMap<>();
        if (CollectionUtils.isNotEmpty(datas)) {
            for (ReceivableMoneyVo data : datas) {
                if (data == null || data.getOrderId() == null) {
                    continue;
                }
                selectedOrders.put(data.getOrderId(), data);
            }
        }

    }

    /**
     * Receives the ticked rows, with their edited amounts, when the finish button is tapped.
     */
    public interface SelectOrderCallback {
        void callback(Collection<ReceivableMoneyVo> datas);
    }
}
