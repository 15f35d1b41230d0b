/*
 * Shows a dialog-like list where several SelectorObject names can be toggled, and returns them
 * when the confirm button is pressed. initData seeds selectedNames from the comma-separated "name"
 * extra. convert reads selectedNames to draw each row's icon, onItemClick adds or removes the
 * tapped name and redraws, and onClick returns the list under "saleman_name". selectedNames is the
 * single piece of state that all four of these share. As in the other selectors, initData must run
 * before the adapter draws rows, and the adapter must exist before the list view receives it.
 */
package ue.ykx.selector;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshSwipeMenuListView;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import java.util.ArrayList;

import org.apache.commons.lang3.StringUtils;

import ue.ykx.R;
import ue.ykx.adapter.CommonAdapter;
import ue.ykx.adapter.ViewHolder;
import ue.ykx.base.BaseActivity;
import ue.ykx.util.ScreenInfo;

/**
 * 多选择，点击确认按钮返回所选名称
 */
@NBSInstrumented
public class CommonMultiSelectActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

    public NBSTraceUnit _nbs_trace;
    private PullToRefreshSwipeMenuListView listView;
    private CommonAdapter<SelectorObject> adapter;
    private ArrayList<SelectorObject> selectorItems;
    private String name;//选择对象
    /**
     * Working selection, kept in the order names were added. Entries may keep the spaces they had
     * in the incoming extra; every comparison trims them.
     */
    private ArrayList<String> selectedNames = new ArrayList<String>();
    private TextView confirmView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
		NBSTraceEngine.startTracing(this.getClass().getName());disableFeature();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_common_selector);
        initWindow();
        initData();
        initAdapter();
        initListView();
        adapter.notifyDataSetChanged(selectorItems);
		NBSAppInstrumentation.activityCreateEndIns();
    }

    private void initWindow() {
        Window window = getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = (int) (ScreenInfo.WIDTH * 0.9);
        window.setAttributes(lp);
        window.setGravity(Gravity.CENTER);
    }

    private void initData() {
        // The layout's tv_all view is relabelled 确认 ("confirm"), made visible and routed to
        // onClick as the confirm button.
        confirmView = (TextView) findViewById(R.id.tv_all);
        confirmView.setText("确认");
        findViewById(R.id.iv_back).setVisibility(View.GONE);

        findViewById(R.id.tv_all).setVisibility(View.VISIBLE);
        setViewClickListener(R.id.tv_all, this);

        Intent intent = getIntent();
        this.setTitle(intent.getIntExtra("title", 0));
        this.name = intent.getStringExtra("name");
        // "name" must be non-null. For example, "A,,B" splits to ["A","","B"], the empty piece is
        // skipped, and selectedNames becomes [A, B]. An entry such as " B" keeps its leading
        // space.
        String[] names = this.name.toString().split(",");
        if (names != null) {
            for (int i = 0; i < names.length; i++) {
                if (StringUtils.isNotEmpty(names[i])) {
                    selectedNames.add(names[i]);
                }
            }
        }
        this.selectorItems = intent.getParcelableArrayListExtra("selector");
    }

    private void initListView() {
        listView = (PullToRefreshSwipeMenuListView) findViewById(R.id.lv_common_select);
        listView.setMode(PullToRefreshBase.Mode.DISABLED);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
    }

    private void initAdapter() {
        adapter = new CommonAdapter<SelectorObject>(this, R.layout.item_common_selector) {

            @Override
            public void convert(int position, ViewHolder holder, SelectorObject item) {
                holder.setText(R.id.name, item.getName());
                boolean isCheck = false;
                // The loop does not stop early, so isCheck is true if any selected name matches
                // after both sides are trimmed.
                for (int i = 0; i < selectedNames.size(); i++) {
                    if (selectedNames.get(i).trim().equals(item.getName().toString().trim())){
                        isCheck = true;
                    }
                }
                holder.setVisibility(R.id.remarks, View.GONE);
                if (isCheck) {
                    holder.setImageResource(R.id.icon_checked, R.mipmap.icon_radio);
                } else {
                    holder.setImageResource(R.id.icon_checked, R.mipmap.icon_not_radio);
                }
            }
        };
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		NBSActionInstrumentation.onItemClickEnter(view, position, this);
        // The name field is overwritten with the trimmed name of the tapped item and then used as
        // the toggle key.
        name = selectorItems.get(position).getName().trim();
        int checked = -1;
        // Keeps the index of the last match. For example, with [A, B], tapping B gives checked = 1
        // and removes it, leaving [A]; tapping C then adds it, giving [A, C].
        for (int i = 0; i < selectedNames.size(); i++) {
            if (selectedNames.get(i).trim().equals(name)) {
                checked = i;
            }
        }
        if (checked != -1) {
            // checked is an int, so this is remove-by-index, not remove-by-value.
            selectedNames.remove(checked);
        } else {
            selectedNames.add(name);
        }
        // Redraws every row so the icons follow the updated selectedNames.
        adapter.notifyDataSetChanged(selectorItems);
		NBSActionInstrumentation.onItemClickExit();
    }

    @Override
    public void onClick(View view) {
		NBSActionInstrumentation.onClickEventEnter(view, this);
        // Only tv_all returns a result. The list may be empty if every name was deselected, and
        // entries seeded from the extra are returned untrimmed.
        if (view.getId() == R.id.tv_all) {
            Intent intent = new Intent();
            intent.putStringArrayListExtra("saleman_name", selectedNames);
            setResult(Activity.RESULT_OK, intent);
            finish();
        }
		NBSActionInstrumentation.onClickEventExit();
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
		NBSActionInstrumentation.onKeyDownAction(keyCode,this.getClass().getName());
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onRestart() {
		NBSAppInstrumentation.activityRestartBeginIns(this.getClass().getName());
        super.onRestart();
		NBSAppInstrumentation.activityRestartEndIns();
    }

    @Override
    protected void onResume() {
		NBSAppInstrumentation.activityResumeBeginIns(this.getClass().getName());
        super.onResume();
		NBSAppInstrumentation.activityResumeEndIns();
    }

    @Override
    protected void onStart() {
		NBSApplicationStateMonitor.getInstance().activityStarted(this.getClass().getName());
        super.onStart();
		NBSAppInstrumentation.activityStartEndIns();
    }

    @Override
    protected void onStop() {
		NBSApplicationStateMonitor.getInstance().activityStopped(this.getClass().getName());
        super.onStop();
    }
}
