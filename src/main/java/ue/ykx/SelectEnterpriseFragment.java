/*
 * Lists the user's enterprise accounts in a sized fragment and passes the one the user picks to a
 * caller-supplied Callback. The owner must call setEnterpriseUsers before the view is created,
 * because initView reads the list size to pick the height and builds the adapter over that list.
 * Row binding and row clicks both compare each entry's id with PrincipalUtils.getLastId: the
 * matching row is marked as current, and clicking it does nothing. The fragment hides itself when
 * the callback returns true or the back icon is pressed.
 */
package ue.ykx;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;

import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSFragmentSession;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import java.util.List;

import org.apache.commons.lang3.StringUtils;

import ue.core.bas.vo.EnterpriseUserVo;
import ue.core.common.util.PrincipalUtils;
import ue.ykx.adapter.CommonAdapter;
import ue.ykx.adapter.ViewHolder;
import ue.ykx.base.BaseActivity;

@NBSInstrumented
public class SelectEnterpriseFragment extends BaseActivity.BaseFragment implements View.OnClickListener {

    public NBSTraceUnit _nbs_trace;
    private ListView listView;
    /**
     * Receiver of the chosen account; while null, row clicks do nothing.
     */
    private Callback callback;
    /**
     * Assigned by setEnterpriseUsers and must be non-null by the time onCreateView runs.
     */
    private List<EnterpriseUserVo> enterpriseUsers;
    private CommonAdapter<EnterpriseUserVo> adapter;

    public SelectEnterpriseFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        NBSFragmentSession.fragmentOnCreateViewBegin(getClass().getName(), "ue.ykx.SelectEnterpriseFragment", container);
        View view = inflater.inflate(R.layout.fragment_select_enterprise, container, false);

        initView(view);

        NBSFragmentSession.fragmentOnCreateViewEnd(getClass().getName(), "ue.ykx.SelectEnterpriseFragment");
        return view;
    }

    private void initView(View view) {
        setTitle(view, R.string.title_select_enterprise);
        showBackKey(view, this);

        // With fewer than 5 accounts the height argument becomes WRAP_CONTENT (-2, passed as
        // -2.0f) instead of the 0.7 fraction. For example, 3 accounts give -2.0f and 5 give 0.7f;
        // the width is 0.9 in both cases.
        float heightPercent = 0.7f;
        if (enterpriseUsers.size() < 5) {
            heightPercent = WindowManager.LayoutParams.WRAP_CONTENT;
        }
        setSize(view, 0.9f, heightPercent);

        // The adapter must exist before initListView attaches it to the list.
        initAdapter();
        initListView(view);
    }

    private void initAdapter() {
        adapter = new CommonAdapter<EnterpriseUserVo>(getActivity(), enterpriseUsers,
                R.layout.item_select_enterprise) {

            @Override
            public void convert(int position, ViewHolder holder, EnterpriseUserVo item) {
                // The last id is read again for every bound row, so the "now" label follows the
                // value stored at bind time.
                String lastId = PrincipalUtils.getLastId(SelectEnterpriseFragment.this.getActivity());
                if (StringUtils.equals(item.getId(), lastId)) {
                    holder.setVisibility(R.id.tv_now, View.VISIBLE);
                    holder.setBackground(R.id.layout_select_enterprise, R.color.main_background);
                } else {
                    holder.setVisibility(R.id.tv_now, View.GONE);
                    holder.setBackground(R.id.layout_select_enterprise, R.drawable.item_common_selector);
                }
                holder.setText(R.id.txt_name, item.getEnterpriseName());
            }
        };
    }

    private void initListView(View view) {
        listView = (ListView) view.findViewById(R.id.lv_enterprise);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(itemClickListener);
    }

    /**
     * Created as a field initialiser, so it already exists when initListView registers it.
     */
    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            NBSActionInstrumentation.onItemClickEnter(view, position, this);
            if (callback != null) {
                EnterpriseUserVo item = adapter.getItem(position);
                String lastId = PrincipalUtils.getLastId(getActivity());
                // Picking the account that is already current does nothing; only a different one
                // reaches the callback.
                if (!StringUtils.equals(item.getId(), lastId)) {
                    boolean call = callback.callback(item);
                    if (call) {
                        // A false return from the callback leaves the list open.
                        hideFragment(true);
                    }
                }
            }
            NBSActionInstrumentation.onItemClickExit();
        }
    };

    @Override
    public void onClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v, this);
        if (v.getId() == R.id.iv_back) {
            // Only the back icon wired by showBackKey is handled here, closing the fragment the
            // same way a successful pick does.
            hideFragment(true);
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    /**
     * Call before rows can be clicked, or selections are ignored.
     */
    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    public void setEnterpriseUsers(List<EnterpriseUserVo> enterpriseUsers) {
        this.enterpriseUsers = enterpriseUsers;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The lifecycle overrides below only add instrumentation hooks around the superclass
        // calls.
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
        NBSFragmentSession.fragmentSessionResumeBegin(getClass().getName(), "ue.ykx.SelectEnterpriseFragment");
        super.onResume();
        NBSFragmentSession.fragmentSessionResumeEnd(getClass().getName(), "ue.ykx.SelectEnterpriseFragment");
    }

    @Override
    public void onStart() {
        NBSFragmentSession.getInstance().fragmentSessionStarted(getClass().getName(), "ue.ykx.SelectEnterpriseFragment");
        super.onStart();
        NBSFragmentSession.fragmentStartEnd(getClass().getName(), "ue.ykx.SelectEnterpriseFragment");
    }

    public interface Callback {
        /**
         * The return value tells the fragment whether to hide after the selection.
         */
        boolean callback(EnterpriseUserVo selectEnterpriseUser);
    }
}
