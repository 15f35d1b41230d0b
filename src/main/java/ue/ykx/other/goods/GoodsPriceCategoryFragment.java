/*
 * Shows a list of price-category strings and reports the one the user taps to a
 * GoodsPriceCategoryCallback. The list and callback are stored by their setters and read later:
 * the list when the view is built, the callback on a click or on pause. A click reports the pick,
 * clears the callback and hides the fragment. If the fragment pauses while a callback is still
 * set, the callback receives the last pick, or null if nothing was tapped. The NBS calls wrap each
 * lifecycle step for the instrumentation agent.
 */
package ue.ykx.other.goods;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSFragmentSession;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import java.util.List;

import org.apache.commons.collections4.CollectionUtils;

import ue.core.common.util.ObjectUtils;
import ue.ykx.R;
import ue.ykx.adapter.CommonAdapter;
import ue.ykx.adapter.ViewHolder;
import ue.ykx.base.BaseActivity;

/**
 * 商品价格类别Fragment
 */
@NBSInstrumented
public class GoodsPriceCategoryFragment extends BaseActivity.BaseFragment {

    public NBSTraceUnit _nbs_trace;
    private ListView listView;
    private CommonAdapter<String> adapter;
    /**
     * Read only in onCreateView. A null or empty list leaves the list view with no rows.
     */
    private List<String> categoryList;
    /**
     * A non-null value means a report is still due. A click or onPause consumes it.
     */
    private GoodsPriceCategoryCallback callback;
    private String priceCategory;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The begin and end session calls bracket the whole view setup, so that setup is timed
        // between them.
        NBSFragmentSession.fragmentOnCreateViewBegin(getClass().getName(),"ue.ykx.other.goods.GoodsPriceCategoryFragment",container);
        View v = inflater.inflate(R.layout.fragment_goods_price_category, container, false);
        listView = (ListView) v.findViewById(R.id.lv_goods_price_category);
        listView.setOnItemClickListener(onItemClickListener);
        // Must run before setAdapter, because the adapter field is null until this builds it.
        initAdapter();
        listView.setAdapter(adapter);
        // setGoodsPriceCategoryData does not touch the adapter. A list set after the view exists
        // is only shown when onCreateView runs again.
        if (CollectionUtils.isNotEmpty(categoryList)) {
            adapter.notifyDataSetChanged(categoryList);
        }
        NBSFragmentSession.fragmentOnCreateViewEnd(getClass().getName(),"ue.ykx.other.goods.GoodsPriceCategoryFragment");
        return v;
    }

    /**
     * Each row shows its string in R.id.name. The strings are used as given, with no sorting or
     * dedup, so duplicate entries appear as separate rows.
     */
    private void initAdapter() {
        adapter = new CommonAdapter<String>(getActivity(), R.layout.item_fragment_goods_price_category) {

            @Override
            public void convert(int position, ViewHolder holder, String item) {
                holder.setText(R.id.name, ObjectUtils.toString(item));
            }
        };
    }

    private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            NBSActionInstrumentation.onItemClickEnter(view, position, this);
            // The position indexes the adapter's current data, which is the categoryList pushed in
            // onCreateView.
            String category = adapter.getItem(position);
            // The pick is kept in a field for onPause. Before any click it is null.
            priceCategory = category;
            if (callback != null) {
                callback.callback(priceCategory);
                // Reported once here, so the pause that closes the fragment reports nothing
                // more. With no callback set, a click only records the choice and leaves the
                // fragment showing.
                callback = null;
                hideFragment(false);
            }
            NBSActionInstrumentation.onItemClickExit();
        }
    };

    public void setCallback(GoodsPriceCategoryCallback callback) {
        this.callback = callback;
    }

    /**
     * Only stores the list. Call it before the view is created, as GoodsPriceCategoryManager.show
     * does.
     */
    public void setGoodsPriceCategoryData(List<String> categoryList) {
        this.categoryList = categoryList;
    }

    @Override
    public void onPause() {
        // Reports the pause and current visibility to the agent before the normal pause runs.
        NBSFragmentSession.getInstance().fragmentSessionPause(getClass().getName(),isVisible());
        super.onPause();
        // This runs on every pause, also when the fragment closes without a pick, so the callback
        // can receive null. With no callback set, nothing is reported.
        if (callback != null) {
            callback.callback(priceCategory);
        }

    }

    /**
     * Receives the tapped string. From onPause it can receive null.
     */
    public interface GoodsPriceCategoryCallback {
        void callback(String priceCategory);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Tracing starts before super.onCreate so the base setup is included in the trace.
        NBSTraceEngine.startTracingInFragment(getClass().getName());
        super.onCreate(savedInstanceState);
        NBSFragmentSession.fragmentOnCreateEnd(getClass().getName());
    }

    @Override
    public void onResume() {
        NBSFragmentSession.fragmentSessionResumeBegin(getClass().getName(),"ue.ykx.other.goods.GoodsPriceCategoryFragment");
        super.onResume();
        NBSFragmentSession.fragmentSessionResumeEnd(getClass().getName(),"ue.ykx.other.goods.GoodsPriceCategoryFragment");
    }

    @Override
    public void onStart() {
        NBSFragmentSession.getInstance().fragmentSessionStarted(getClass().getName(),"ue.ykx.other.goods.GoodsPriceCategoryFragment");
        super.onStart();
        NBSFragmentSession.fragmentStartEnd(getClass().getName(),"ue.ykx.other.goods.GoodsPriceCategoryFragment");
    }
}
