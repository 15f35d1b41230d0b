/*
 * Shows a pull-to-refresh list of customers that the user ticks, and hands the ticked set to a
 * SelectCustomerCallback when the action text is tapped. A host calls setType first, then
 * setSelectDatas, setDefaultDatas, setSalesmanId, isNotVisit and setCallback before the view is
 * built, because onCreateView keeps maps already filled and the init and load code branch on type.
 * Type 1 lists customers loaded by keyword, screen filters and sort order; type 4 loads the same
 * way but shows only loaded customers that match the picked list given to setSelectDatas. Item
 * taps and the check-all row edit selectedCustomers, keyed by customer id, and the adapter redraws
 * checkboxes and the title count from it together with originalSelected and defaultCustomers.
 */
package ue.ykx.me.enterpriseuser;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshSwipeMenuListView;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSFragmentSession;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections4.CollectionUtils;

import ue.core.bas.asynctask.LoadCustomerFieldFilterParameterListForSalesmanAsyncTask;
import ue.core.bas.asynctask.LoadCustomerListAsyncTask;
import ue.core.bas.asynctask.result.LoadCustomerListAsyncTaskResult;
import ue.core.bas.entity.Customer;
import ue.core.bas.entity.EnterpriseUser;
import ue.core.bas.vo.CustomerSelectType;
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
import ue.ykx.util.EditStatusManager;
import ue.ykx.util.ListAsyncTaskCallback;
import ue.ykx.util.LoadErrorViewManager;
import ue.ykx.util.OrderViewAnimation;
import ue.ykx.util.ScreenManager;
import ue.ykx.util.SearchKeyWordListener;
import ue.ykx.util.ToastUtils;
import ue.ykx.util.YkxFocusChangeListener;
import ue.ykx.view.OrderButton;

@NBSInstrumented
public class EnterpriseUserManageCustomerFragment extends BaseActivity.BaseFragment implements View.OnClickListener {
    public NBSTraceUnit _nbs_trace;
    private CommonAdapter<Customer> adapter;
    private PullToRefreshSwipeMenuListView listView;

    private TextView inviteText;
    /**
     * True means the next tap on the check-all row ticks every eligible row, and false means it
     * clears them, so it holds the opposite of the check-all icon's state.
     */
    private boolean allChecked = true;
    /**
     * Current ticks keyed by customer id; its values are what the action tap passes to the
     * callback.
     */
    private Map<String, Customer> selectedCustomers;
    /**
     * Ticks present on entry, filled only for type 1; a default that is also here stays
     * toggleable, and its size is subtracted in the title count so those customers are not counted
     * twice.
     */
    private Map<String, Customer> originalSelected;
    private SelectCustomerCallback selectCallback;
    /**
     * Customers fixed by setDefaultDatas in type 1; a default missing from originalSelected cannot
     * be toggled and is drawn with the default checkbox.
     */
    private Map<String, Customer> defaultCustomers;
    /**
     * Type 4 list from setSelectDatas; each load result is matched against it by id.
     */
    private List<Customer> pickedCustomers;
    private View view;
    private LoadCustomerListAsyncTask loadTask;
    private ImageView checkAllIcon;
    /**
     * Rows that check-all and the tap count work on; a load replaces it only when it returns rows.
     */
    private List<Customer> currentCustomers;
    /**
     * 1 or 4 selects the loading and selection branches; read by setSelectDatas, setDefaultDatas,
     * initViews and every load.
     */
    private int type;
    private boolean notVisit;
    private String keyword;
    private LoadErrorViewManager errorView;
    private ScreenManager screenManager;
    private OrderViewAnimation orderAnimation;
    private OrderButton selectedOrderButton;
    private View orderLayout;

    private EditText searchEdit;
    /**
     * Screen filter parameters passed to each load; null until a screen result differs from the
     * current ones.
     */
    private FieldFilterParameter[] mParams;
    private EditStatusManager editStatusManager;
    private String salesmanId;

    /**
     * Sort order passed to each load; starts as creation date descending and changes in
     * switchOrder.
     */
    private FieldOrder[] orders;

    /**
     * Start page for pull-up and last-item loads; stays 0 until a type 1 first-page load arrives,
     * then becomes 1.
     */
    private int page;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        NBSFragmentSession.fragmentOnCreateViewBegin(getClass().getName(),
                "ue.ykx.me.enterpriseuser.EnterpriseUserManageCustomerFragment", container);
        view = inflater.inflate(R.layout.salesman_manage_customer_fragment, container, false);
        // The maps are created only when absent, so entries filled by setSelectDatas and
        // setDefaultDatas before the view exists survive, and a rebuilt view keeps the ticks.
        if (selectedCustomers == null) {
            selectedCustomers = new HashMap<>();
        }
        if (originalSelected == null) {
            originalSelected = new HashMap<>();
        }
        if (defaultCustomers == null) {
            defaultCustomers = new HashMap<>();
        }
        // Reset on each view build; for type 4 initViews swaps in pickedCustomers right after.
        currentCustomers = new ArrayList<>();
        initViews(view);
        // The first load starts only after initViews has built the adapter, list and error view
        // that its callback uses.
        loadingData(0);
        View rootView = view;
        NBSFragmentSession.fragmentOnCreateViewEnd(getClass().getName(),
                "ue.ykx.me.enterpriseuser.EnterpriseUserManageCustomerFragment");
        return rootView;
    }

    private void initViews(View view) {
        setTitle(view, R.string.select_customer);
        screenManager = new ScreenManager(getActivity());
        checkAllIcon = (ImageView) view.findViewById(R.id.iv_check_all);
        inviteText = (TextView) view.findViewById(R.id.txt_invite);
        inviteText.setVisibility(View.VISIBLE);
        // Type 4 labels the action delete and starts currentCustomers as the picked list, so
        // check-all has rows before the first load returns; this relies on setType and
        // setSelectDatas being called earlier.
        if (type == 4) {
            inviteText.setText(R.string.delete);
            currentCustomers = pickedCustomers;
        } else {
            inviteText.setText(R.string.finish);
        }
        showBackKey(view, this);

        initOrderLayout(view);
        initOrderButton(view);
        setSize(view, 1, 1);

        // The adapter must exist before initListView attaches it, and the list must exist before
        // initSearch and the error view take it.
        initAdapter();
        initListView(view);
        initSearch(view);
        initClickListeners(view);

        View parentView = view.findViewById(R.id.layout_parent);
        errorView = new LoadErrorViewManager(getActivity(), parentView, listView, true);
    }

    private void initOrderLayout(View view) {
        orderLayout = view.findViewById(R.id.layout_order);
    }

    private void initOrderButton(View view) {
        // 默认按建档时间降序排序
        OrderButton orderButton = (OrderButton) view.findViewById(R.id.ob_archiving_time);
        // loadingData reads this field, so the very first load already uses this order.
        orders = LoadCustomerListAsyncTask.createDateDescOrders;
        orderButton.orderSelectOn(R.mipmap.arrow_desc);
        orderButton.setChecked(true);
        selectedOrderButton = orderButton;
    }

    private void initSearch(View view) {
        // The guard keeps the same search box from getting a second text watcher and
        // EditStatusManager; a recreated view gets its own.
        if (searchEdit != view.findViewById(R.id.et_find)) {
            searchEdit = (EditText) view.findViewById(R.id.et_find);
            searchEdit.addTextChangedListener(new SearchKeyWordListener(getActivity()) {
                @Override
                public void searchKeyWord(String keyword) {
                    EnterpriseUserManageCustomerFragment.this.keyword = keyword;
                    loadingData(0);
                }
            });
            searchEdit.setOnFocusChangeListener(new YkxFocusChangeListener());
            editStatusManager = new EditStatusManager(getActivity(), view, listView);
        }
    }

    private void initAdapter() {
        adapter = new CommonAdapter<Customer>(getActivity(), R.layout.item_salesman_manage_customer) {
            @Override
            public void convert(int position, ViewHolder holder, Customer data) {
                // Customers in created status show the status label; the same status also blocks
                // ticking in item taps and check-all.
                if (data.getStatus() != null && data.getStatus().equals(Customer.Status.created)) {
                    holder.getView(R.id.txt_status).setVisibility(View.VISIBLE);
                } else {
                    holder.getView(R.id.txt_status).setVisibility(View.GONE);
                }
                // The placeholder is set before the URI load so a recycled row does not keep the
                // previous customer's picture while loading.
                holder.setImageResource(R.id.iv_customer, R.mipmap.icon_customer_default);
                holder.setImageUri(R.id.iv_customer, data.getHeaderImageUrl(), data.getId());
                holder.setText(R.id.txt_customer_name, data.getName());
                // notVisit swaps the salesman line for the address row.
                if (notVisit) {
                    holder.setText(R.id.txt_address, data.getAddress());
                    holder.getView(R.id.tr_address).setVisibility(View.VISIBLE);
                    holder.getView(R.id.txt_salesman).setVisibility(View.GONE);
                } else {
                    holder.getView(R.id.tr_address).setVisibility(View.GONE);
                    holder.getView(R.id.txt_salesman).setVisibility(View.VISIBLE);
                    holder.setText(R.id.txt_salesman, data.getSalesmanName());
                }
                // Three checkbox states: ticked when in selectedCustomers; the default icon for a
                // default not in originalSelected, which taps cannot change; unticked otherwise.
                if (selectedCustomers.containsKey(data.getId())) {
                    holder.setImageResource(R.id.iv_customer_default, R.mipmap.square_checkbox_checked);
                } else if (defaultCustomers.containsKey(data.getId()) && !originalSelected.containsKey(data.getId())) {
                    holder.setImageResource(R.id.iv_customer_default, R.mipmap.square_checkbox_default);
                } else {
                    holder.setImageResource(R.id.iv_customer_default, R.mipmap.square_checkbox_unchecked);
                }
                // With defaults the count is defaults plus ticks minus original ticks; e.g. 5
                // defaults including 2 original ticks, after unticking one original and ticking
                // one new customer, gives 5 + 2 - 2 = 5. It is recomputed on every row bind.
                if (defaultCustomers.size() == 0) {
                    setTitle(view, R.string.select_customer, selectedCustomers.size() + "");
                } else {
                    setTitle(view, R.string.select_customer, (defaultCustomers.size() + selectedCustomers.size() - originalSelected.size()) + "");
                }
            }
        };
    }

    private void initListView(View view) {
        listView = (PullToRefreshSwipeMenuListView) view.findViewById(R.id.lv_salesman_manage_customer);
        listView.setAdapter(adapter);
        // BOTH enables pull-down, which reloads from page 0, and pull-up, which loads from page.
        listView.setMode(PullToRefreshBase.Mode.BOTH);
        listView.setShowBackTop(true);
        listView.setOnItemClickListener(itemClickListener);
        listView.setOnRefreshListener(refreshListener);
        // Reaching the last row asks for a load from page just as pull-up does; before the first
        // type 1 load returns page is still 0, so it reloads the first page.
        listView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
            @Override
            public void onLastItemVisible() {
                loadingData(page);
            }
        });
    }

    private void initClickListeners(View view) {
        setViewClickListener(R.id.txt_invite, view, this);
        setViewClickListener(R.id.ob_screen, view, this);
        setViewClickListener(R.id.ob_order, view, this);
        setViewClickListener(R.id.ob_archiving_time, view, this);
        setViewClickListener(R.id.ob_arrears, view, this);
        setViewClickListener(R.id.tr_check_all, view, this);
    }

    /**
     * Builds a LoadCustomerListAsyncTask from type, notVisit, the last login role and mgmtApp
     * authorization, plus keyword, mParams and orders, keeps it in loadTask and runs it. Only
     * types 1 and 4 build a task. startPage goes to the callback, which uses it to choose between
     * replacing rows and showing the no-more-data toast.
     */
    private void loadingData(final int startPage) {
        if (type == 1) {
            if (notVisit) {
                // A factorySalesman role loads with a null salesman id and a false flag, whatever
                // setSalesmanId gave.
                if (PrincipalUtils.getLastRole(getActivity()).equals(EnterpriseUser.Role.factorySalesman)) {
                    loadTask = new LoadCustomerListAsyncTask(getActivity(), -1, false, null, CustomerSelectType.all, keyword, mParams, orders);
                } else {
                    // With mgmtApp authorization the salesmanId field itself is cleared, so this
                    // and later loads use null until setSalesmanId is called again.
                    if (PrincipalUtils.isLoginAuthorizationIn(getActivity(), LoginAuthorization.mgmtApp)) {
                        salesmanId = null;
                        loadTask = new LoadCustomerListAsyncTask(getActivity(), -1, true, salesmanId, CustomerSelectType.all, keyword, mParams, orders);
                    } else {
                        loadTask = new LoadCustomerListAsyncTask(getActivity(), -1, false, salesmanId, CustomerSelectType.all, keyword, mParams, orders);
                    }
                }
            } else {
                // Without notVisit the keyword constructor is used, with no salesman id or select
                // type.
                loadTask = new LoadCustomerListAsyncTask(getActivity(), -1, keyword, false, mParams, orders);
            }
        } else if (type == 4) {
            // Type 4 follows the same role and authorization split, but a factorySalesman uses the
            // keyword constructor.
            if (PrincipalUtils.getLastRole(getActivity()).equals(EnterpriseUser.Role.factorySalesman)) {
                loadTask = new LoadCustomerListAsyncTask(getActivity(), -1, keyword, false, mParams, orders);
            } else {
                boolean canManage;
                if (PrincipalUtils.isLoginAuthorizationIn(getContext(), LoginAuthorization.mgmtApp)) {
                    salesmanId = null;
                    canManage = true;
                } else {
                    canManage = false;
                }
                loadTask = new LoadCustomerListAsyncTask(getActivity(), -1, canManage, salesmanId, CustomerSelectType.all, keyword, mParams, orders);
            }
        }
        loadTask.setAsyncTaskCallback(new ListAsyncTaskCallback<LoadCustomerListAsyncTaskResult, Customer>(getActivity(), startPage) {
            @Override
            public void callback(List<Customer> datas, int type) {
                // An empty result leaves currentCustomers as it was, so check-all still acts on
                // the previous rows.
                if (CollectionUtils.isNotEmpty(datas)) {
                    currentCustomers = datas;
                }
                if (EnterpriseUserManageCustomerFragment.this.type == 1) {
                    // Only a first-page load replaces the rows and sets page to 1; any later-page
                    // request just shows the toast, so a type 1 list never grows past one result.
                    if (startPage == 0) {
                        adapter.notifyDataSetChanged(datas);
                        page = 1;
                    } else {
                        ToastUtils.showShort(R.string.no_more_data);
                    }
                } else if (EnterpriseUserManageCustomerFragment.this.type == 4) {
                    // Type 4 keeps, in loaded order, the picked instance of each loaded customer
                    // whose id is in pickedCustomers; e.g. loaded [A, B, C] with picked [C, A]
                    // shows [A, C]. An empty load shows no rows but keeps currentCustomers.
                    List<Customer> orderCustomers = new ArrayList<>();
                    if (CollectionUtils.isNotEmpty(datas)) {
                        if (CollectionUtils.isNotEmpty(pickedCustomers)) {
                            for (int i = 0, orderCount = datas.size(); i < orderCount; i++) {
                                for (int j = 0, count = pickedCustomers.size(); j < count; j++) {
                                    if (!datas.get(i).getId().equals(pickedCustomers.get(j).getId())) {
                                        continue;
                                    }
                                    orderCustomers.add(pickedCustomers.get(j));
                                }
                            }
                        }
                        currentCustomers = orderCustomers;
                    }
                    adapter.notifyDataSetChanged(orderCustomers);
                }
                // Ends any pull gesture for both types; the error view is hidden only when rows
                // arrived.
                listView.onRefreshComplete();
                if (CollectionUtils.isNotEmpty(datas)) {
                    errorView.hide();
                }
                dismissLoading();
            }

            @Override
            public void loadError(String message) {
                // The retry action shows loading and reloads page 0 with the current keyword,
                // filters and order.
                errorView.show(message, new View.OnClickListener() {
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
        loadTask.execute();
    }

    @Override
    public void onClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v, this);
        // Every tap ends search editing before its action runs.
        editStatusManager.cancelEdit();
        switch (v.getId()) {
            case R.id.iv_back:
                hideFragment(true);
                break;
            case R.id.txt_invite:
                // Without a callback the tap does nothing and the fragment stays open; with one,
                // the values view of selectedCustomers is passed and the fragment hides.
                if (selectCallback != null) {
                    Collection<Customer> selectCusotmers = selectedCustomers.values();
                    selectCallback.callback(selectCusotmers);
                    hideFragment(false);
                }
                break;
            case R.id.ob_screen:
                // The screen opens on the current mParams; a returned result reloads from page 0
                // only when compare finds the params changed.
                screenManager.show(LoadCustomerFieldFilterParameterListForSalesmanAsyncTask.class, mParams, new ScreenFragment.ScreenCallback() {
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
            case R.id.ob_order:
                // The animation is created once, bound to the order button first tapped, and
                // afterwards only toggles the order layout.
                if (orderAnimation == null) {
                    orderAnimation = new OrderViewAnimation(orderLayout, listView, (OrderButton) v);
                }
                orderAnimation.switchVisility();
                break;
            case R.id.tr_check_all:
                // applyCheckAll runs before the flag flips, so it sees the old value: true ticks
                // every eligible row, false clears them.
                if (allChecked) {
                    checkAllIcon.setImageResource(R.mipmap.square_checkbox_checked);
                    applyCheckAll();
                    allChecked = false;
                } else {
                    checkAllIcon.setImageResource(R.mipmap.square_checkbox_unchecked);
                    applyCheckAll();
                    allChecked = true;
                }
                break;
            default:
                // The archiving time and arrears buttons reach switchOrder through this branch.
                if (v instanceof OrderButton) {
                    switchOrder((OrderButton) v);
                }
                break;
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    /**
     * Walks currentCustomers: while allChecked is true it ticks each customer not in created
     * status and unticks those in it; while false it unticks every one. Defaults not in
     * originalSelected are skipped, so their checkbox never changes, and customers outside
     * currentCustomers keep their ticks. The adapter redraw then refreshes checkboxes and the
     * title count.
     */
    private void applyCheckAll() {
        if (CollectionUtils.isNotEmpty(currentCustomers)) {
            for (int i = 0, count = currentCustomers.size(); i < count; i++) {
                if (defaultCustomers.containsKey(currentCustomers.get(i).getId())) {
                    if (originalSelected.containsKey(currentCustomers.get(i).getId())) {
                        if (allChecked) {
                            if (currentCustomers.get(i).getStatus() != null && currentCustomers.get(i).getStatus().equals(Customer.Status.created)) {
                                selectedCustomers.remove(currentCustomers.get(i).getId());
                            } else {
                                selectedCustomers.put(currentCustomers.get(i).getId(), currentCustomers.get(i));
                            }
                        } else {
                            selectedCustomers.remove(currentCustomers.get(i).getId());
                        }
                    }
                } else {
                    if (allChecked) {
                        if (currentCustomers.get(i).getStatus() != null && currentCustomers.get(i).getStatus().equals(Customer.Status.created)) {
                            selectedCustomers.remove(currentCustomers.get(i).getId());
                        } else {
                            selectedCustomers.put(currentCustomers.get(i).getId(), currentCustomers.get(i));
                        }
                    } else {
                        selectedCustomers.remove(currentCustomers.get(i).getId());
                    }
                }
            }
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * A checked button picks the descending order and arrow, an unchecked one the ascending; only
     * the archiving time and arrears ids map to orders, so any other id leaves orders unchanged
     * but still gets the arrow and a reload.
     */
    private void switchOrder(OrderButton orderButton) {
        int arrowResId;
        if (orderButton.isChecked()) {
            arrowResId = R.mipmap.arrow_desc;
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
            arrowResId = R.mipmap.arrow_asc;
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
        // The previous button loses its arrow unless it is the one tapped, so one sort button
        // stays highlighted.
        if (selectedOrderButton != null) {
            if (!selectedOrderButton.equals(orderButton)) {
                selectedOrderButton.orderSelectOff();
            }
        }
        orderButton.orderSelectOn(arrowResId);
        selectedOrderButton = orderButton;
        // Every order change reloads from page 0 with the loading indicator.
        showLoading();
        loadingData(0);
    }

    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            NBSActionInstrumentation.onItemClickEnter(view, position, this);
            Customer customer = adapter.getItem(position);
            // A customer in created status cannot be ticked; a long toast is shown and the ticks
            // stay as they were.
            if (customer.getStatus() != null && customer.getStatus().equals(Customer.Status.created)) {
                ToastUtils.showLong("该客户待审核，无法进行相关业务操作，如需使用请联系后勤人员进行审核。");
            } else {
                // A non-default customer toggles freely; a default toggles only if it was also in
                // originalSelected, otherwise the tap leaves the ticks alone.
                if (!defaultCustomers.containsKey(customer.getId())) {
                    if (selectedCustomers.containsKey(customer.getId())) {
                        selectedCustomers.remove(customer.getId());
                    } else {
                        selectedCustomers.put(customer.getId(), customer);
                    }
                } else {
                    if (originalSelected.containsKey(customer.getId())) {
                        if (selectedCustomers.containsKey(customer.getId())) {
                            selectedCustomers.remove(customer.getId());
                        } else {
                            selectedCustomers.put(customer.getId(), customer);
                        }
                    }
                }
                // The icon shows ticked when the title count equals the current row count; e.g. 3
                // defaults, 1 original tick and 2 ticks against 4 rows gives 3 + 2 - 1 = 4, so
                // allChecked becomes false and the next check-all tap clears.
                if (defaultCustomers.size() + selectedCustomers.size() - originalSelected.size() == currentCustomers.size()) {
                    checkAllIcon.setImageResource(R.mipmap.square_checkbox_checked);
                    allChecked = false;
                } else {
                    checkAllIcon.setImageResource(R.mipmap.square_checkbox_unchecked);
                    allChecked = true;
                }
                adapter.notifyDataSetChanged();
            }
            NBSActionInstrumentation.onItemClickExit();
        }
    };

    private PullToRefreshBase.OnRefreshListener2<SwipeMenuListView> refreshListener = new PullToRefreshBase.OnRefreshListener2<SwipeMenuListView>() {
        @Override
        public void onPullDownToRefresh(PullToRefreshBase<SwipeMenuListView> refreshView) {
            // Pull-down always restarts from page 0 with the loading indicator; pull-up loads from
            // page without it.
            showLoading();
            loadingData(0);
        }

        @Override
        public void onPullUpToRefresh(PullToRefreshBase<SwipeMenuListView> refreshView) {
            loadingData(page);
        }
    };

    public void setCallback(SelectCustomerCallback selectCallback) {
        this.selectCallback = selectCallback;
    }

    /**
     * Call before setSelectDatas, setDefaultDatas and view creation, since each branches on this
     * value.
     */
    public void setType(int type) {
        this.type = type;
    }

    /**
     * Read when rows are bound, to choose the address or salesman line, and by type 1 loads to
     * choose the constructor.
     */
    public void isNotVisit(boolean notVisit) {
        this.notVisit = notVisit;
    }

    /**
     * Used only by loads for a role other than factorySalesman without mgmtApp authorization;
     * loads with that authorization clear it.
     */
    public void setSalesmanId(String salesmanId) {
        this.salesmanId = salesmanId;
    }

    /**
     * Replaces both tick maps, dropping ticks from any earlier call. Type 1 puts each customer
     * into selectedCustomers and originalSelected; type 4 collects them into a new pickedCustomers
     * list, and an empty collection leaves pickedCustomers as it was. Null customers and customers
     * without an id are skipped.
     */
    public void setSelectDatas(Collection<Customer> customers) {
        selectedCustomers = new HashMap<>();
        originalSelected = new HashMap<>();
        if (CollectionUtils.isNotEmpty(customers)) {
            if (type == 4) {
                pickedCustomers = new ArrayList<>();
            }
            for (Customer customer : customers) {
                if (customer == null || customer.getId() == null) {
                    continue;
                }
                if (type == 1) {
                    selectedCustomers.put(customer.getId(), customer);
                    originalSelected.put(customer.getId(), customer);
                } else if (type == 4) {
                    pickedCustomers.add(customer);
                }
            }
        }
    }

    /**
     * Only type 1 records defaults; for other types the call is ignored and defaultCustomers stays
     * empty once the view is built. A repeated id keeps the last customer.
     */
    public void setDefaultDatas(Collection<Customer> customers) {
        if (type == 1) {
            defaultCustomers = new HashMap<>();
            if (CollectionUtils.isNotEmpty(customers)) {
                for (Customer customer : customers) {
                    defaultCustomers.put(customer.getId(), customer);
                }
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Tracing starts before super.onCreate and the create phase is closed after it; the other
        // lifecycle overrides bracket their super calls the same way.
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
        NBSFragmentSession.fragmentSessionResumeBegin(getClass().getName(),
                "ue.ykx.me.enterpriseuser.EnterpriseUserManageCustomerFragment");
        super.onResume();
        NBSFragmentSession.fragmentSessionResumeEnd(getClass().getName(),
                "ue.ykx.me.enterpriseuser.EnterpriseUserManageCustomerFragment");
    }

    @Override
    public void onStart() {
        NBSFragmentSession.getInstance().fragmentSessionStarted(getClass().getName(),
                "ue.ykx.me.enterpriseuser.EnterpriseUserManageCustomerFragment");
        super.onStart();
        NBSFragmentSession.fragmentStartEnd(getClass().getName(),
                "ue.ykx.me.enterpriseuser.EnterpriseUserManageCustomerFragment");
    }

    /**
     * Receives the ticked customers when the action text is tapped, just before the fragment
     * hides.
     */
    public interface SelectCustomerCallback {
        void callback(Collection<Customer> customers);
    }
}
