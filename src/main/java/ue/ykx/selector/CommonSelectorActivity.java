/*
 * Shows a dialog-like single-choice list like the chooser, with two additions: a keyword search
 * for types 34 and 52, and, under one title, a refusal to pick the last-used warehouse. The search
 * text goes through SearchKeyWordListener to filterByKeyword, which points the adapter at either
 * filteredItems or the full selectorItems. Because of this, onItemClick reads the tapped item
 * through the adapter rather than from selectorItems. It then either shows a toast and stays open,
 * or returns id, name and the item's index in the full list with RESULT_OK.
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
import android.widget.EditText;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshSwipeMenuListView;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import java.util.ArrayList;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;

import ue.core.common.util.PrincipalUtils;
import ue.ykx.R;
import ue.ykx.adapter.CommonAdapter;
import ue.ykx.adapter.ViewHolder;
import ue.ykx.base.BaseActivity;
import ue.ykx.util.EditStatusManager;
import ue.ykx.util.ScreenInfo;
import ue.ykx.util.SearchKeyWordListener;
import ue.ykx.util.ToastUtils;
import ue.ykx.util.YkxFocusChangeListener;

/**
 * 通用选择Activity，仿Dialog
 */
@NBSInstrumented
public class CommonSelectorActivity extends BaseActivity implements AdapterView.OnItemClickListener {

    public NBSTraceUnit _nbs_trace;
    private PullToRefreshSwipeMenuListView listView;
    private CommonAdapter<SelectorObject> adapter;
    private ArrayList<SelectorObject> selectorItems;
    private String name;//选择对象
    /**
     * Read from the "type" extra, default 0; only 34 and 52 turn on the search bar.
     */
    private int type ;
    /**
     * Holds the last non-empty filter result; it is rebuilt on each keyword.
     */
    private ArrayList<SelectorObject> filteredItems;//过滤的
    /**
     * Created only in search mode, so it stays null for every other type.
     */
    private EditStatusManager editStatusManager;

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
        findViewById(R.id.iv_back).setVisibility(View.GONE);

        Intent intent = getIntent();
        this.setTitle(intent.getIntExtra("title", 0));
        this.name = intent.getStringExtra("name");
        this.selectorItems = intent.getParcelableArrayListExtra("selector");
        this.type = intent.getIntExtra("type",0);

        // In search mode, layout_up is shown while its ob_screen and ob_order parts are hidden;
        // for any other type the whole bar is hidden.
        if (type==34||type==52){
            findViewById(R.id.layout_up).setVisibility(View.VISIBLE);
            findViewById(R.id.ob_screen).setVisibility(View.GONE);
            findViewById(R.id.ob_order).setVisibility(View.GONE);
            initEditText();
        }else
            findViewById(R.id.layout_up).setVisibility(View.GONE);




    }

    private void initEditText(){
        EditText searchView = (EditText)findViewById(R.id.et_find);
        findViewById(R.id.iv_scan).setVisibility(View.GONE);
        // Each keyword the listener reports is routed to filterByKeyword.
        searchView.addTextChangedListener(new SearchKeyWordListener(this) {
            @Override
            public void searchKeyWord(String searchKey) {
                filterByKeyword(searchKey);
            }
        });

        searchView.setOnFocusChangeListener(new YkxFocusChangeListener());
        editStatusManager = new EditStatusManager(this, searchView, listView,false);
    }

    /**
     * 按关键字过滤
     */
    private void filterByKeyword(String keyword){
        // Matching is a case-sensitive substring test, and items with an empty name are skipped.
        // For example, with "Main", "Car A" and "Car B", the keyword "Car" shows the last two. An
        // empty keyword restores the full list, while a null or empty selectorItems leaves the
        // adapter as it was.
        if (StringUtils.isNotEmpty(keyword)){
            if (CollectionUtils.isNotEmpty(selectorItems)){
                filteredItems = new ArrayList<>();
                for (SelectorObject selectorObject : selectorItems) {
                    if (StringUtils.isNotEmpty(selectorObject.getName())){
                        if (selectorObject.getName().contains(keyword))
                            filteredItems.add(selectorObject);
                    }

                }

                adapter.notifyDataSetChanged(filteredItems);
            }
        }else
            adapter.notifyDataSetChanged(selectorItems);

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
                holder.setVisibility(R.id.remarks, View.GONE);
                // As in the chooser, "name" must be non-null and only exact matches are checked.
                if (CommonSelectorActivity.this.name.toString().equals(item.getName().toString())) {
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
        // In search mode, editing is cancelled before the tapped item is acted on.
        if (type ==34||type==52)
            if (editStatusManager != null){
                editStatusManager.cancelEdit();
            }

        // Under the title_select_require_goods_warehouse title, picking the warehouse whose name
        // equals the non-empty PrincipalUtils.getLastWarehouse shows a toast and keeps the screen
        // open. Any other pick is returned.
        if (getIntent().getIntExtra("title",0)==R.string.title_select_require_goods_warehouse &&
                StringUtils.isNotEmpty(PrincipalUtils.getLastWarehouse(this))&&
                PrincipalUtils.getLastWarehouse(this).equals(adapter.getItem(position).getName())){
            ToastUtils.showLong(R.string.move_warehouse_not_car_warehouse);
        }else {
            Intent intent = new Intent();
            // Items are read through the adapter because, after filtering, position refers to the
            // shown list and not to selectorItems.
            intent.putExtra("id", adapter.getItem(position).getId());
            intent.putExtra("name", adapter.getItem(position).getName());
            // index is the position in the full list, which callers map back to their own lists.
            // If a filter leaves only the original items 3 and 7, tapping the second returns 7.
            intent.putExtra("index", selectorItems.indexOf(adapter.getItem(position)));
            setResult(Activity.RESULT_OK, intent);
            finish();
        }
		NBSActionInstrumentation.onItemClickExit();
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
