/*
 * Shows a read-only list of the customers on one route, sized as a popup, with a back button that
 * hides it. The caller must call setRoute and setRouteCustomer before the view is created:
 * initViews uses routeName for the title, and initListView loads routeCustomers into the adapter
 * once. Nothing reloads the list after that. The lifecycle overrides only wrap the super calls
 * with NBS fragment-session hooks.
 */
package ue.ykx.other.visit;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshSwipeMenuListView;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSFragmentSession;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import java.util.List;

import ue.core.bas.entity.Customer;
import ue.ykx.R;
import ue.ykx.adapter.CommonAdapter;
import ue.ykx.adapter.ViewHolder;
import ue.ykx.base.BaseActivity;
import ue.ykx.util.Common;

@NBSInstrumented
public class SelectRouteCustomerFragment extends BaseActivity.BaseFragment implements View.OnClickListener {

    public NBSTraceUnit _nbs_trace;
    /**
     * Used only as the title. It is read when the view is created, so setting it afterwards has no
     * effect on the title.
     */
    private String routeName;
    /**
     * The list shown by the adapter. It is handed to the adapter once in initListView and never
     * fetched by this fragment.
     */
    private List<Customer> routeCustomers;
    private PullToRefreshSwipeMenuListView listView;
    private CommonAdapter<Customer> adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        NBSFragmentSession.fragmentOnCreateViewBegin(this.getClass().getName(), "ue.ykx.other.visit.SelectRouteCustomerFragment", container);
        View view = inflater.inflate(R.layout.fragment_select_route_customer, container, false);
        initViews(view);
        NBSFragmentSession.fragmentOnCreateViewEnd(this.getClass().getName(), "ue.ykx.other.visit.SelectRouteCustomerFragment");
        return view;
    }

    private void initViews(View view) {
        setTitle(view, routeName);
        // The shared layout's add button is hidden because this view only lists customers.
        view.findViewById(R.id.iv_add).setVisibility(View.GONE);
        // This fragment is the back button's listener, so onClick handles iv_back.
        showBackKey(view, this);
        setSize(view, 0.9f, 0.7f);
        initAdapter();
        initListView(view);
    }

    private void initAdapter() {
        adapter = new CommonAdapter<Customer>(getActivity(), R.layout.item_select_customer) {
            @Override
            public void convert(int pos, ViewHolder holder, Customer customer) {
                holder.setText(R.id.txt_cuetomer_name, customer.getName());
                holder.setText(R.id.txt_category, customer.getCategoryName());
                holder.setText(R.id.txt_mobile, customer.getMobile());
                holder.setText(R.id.txt_contact_person, customer.getContactPerson());
                holder.setText(R.id.txt_address, customer.getAddress());
                // Row padding is set from the total item count through the shared holder helper.
                holder.setPadding(Common.ITEM_PADDING, getCount());
                // The remarks row of the shared customer item layout is hidden here.
                holder.getView(R.id.tr_remarks).setVisibility(View.GONE);
            }
        };
    }

    private void initListView(View view) {
        listView = (PullToRefreshSwipeMenuListView) view.findViewById(R.id.lv_select_customer);
        // The data is put into the adapter before it is attached. No refresh listener is set, so
        // the pull gesture enabled below triggers no reload from this class.
        adapter.notifyDataSetChanged(routeCustomers);
        listView.setAdapter(adapter);
        listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        listView.setShowBackTop(true);
    }

    public void setRoute(String routeName) {
        this.routeName = routeName;
    }

    public void setRouteCustomer(List<Customer> routeCustomers) {
        this.routeCustomers = routeCustomers;
    }

    @Override
    public void onClick(View view) {
        NBSActionInstrumentation.onClickEventEnter(view, this);
        // Only the back button is handled; hideFragment is called with true.
        if (view.getId() == R.id.iv_back) {
            hideFragment(true);
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracingInFragment(this.getClass().getName());
        super.onCreate(savedInstanceState);
        NBSFragmentSession.fragmentOnCreateEnd(this.getClass().getName());
    }

    @Override
    public void onPause() {
        // The pause hook reports whether the fragment was visible when it paused.
        NBSFragmentSession.getInstance().fragmentSessionPause(this.getClass().getName(), isVisible());
        super.onPause();
    }

    @Override
    public void onResume() {
        NBSFragmentSession.fragmentSessionResumeBegin(this.getClass().getName(), "ue.ykx.other.visit.SelectRouteCustomerFragment");
        super.onResume();
        NBSFragmentSession.fragmentSessionResumeEnd(this.getClass().getName(), "ue.ykx.other.visit.SelectRouteCustomerFragment");
    }

    @Override
    public void onStart() {
        NBSFragmentSession.getInstance().fragmentSessionStarted(this.getClass().getName(), "ue.ykx.other.visit.SelectRouteCustomerFragment");
        super.onStart();
        NBSFragmentSession.fragmentStartEnd(this.getClass().getName(), "ue.ykx.other.visit.SelectRouteCustomerFragment");
    }

}
