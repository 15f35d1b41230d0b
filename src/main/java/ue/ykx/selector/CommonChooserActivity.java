/*
 * Shows a centered, dialog-like single-choice list of the SelectorObject items passed in the
 * launching Intent, and returns the tapped one to the caller. onCreate runs initWindow, initData,
 * initAdapter and initListView in that order. initData must fill name and selectorItems before
 * convert compares names, and the adapter must exist before the list view is given it. A tap puts
 * the item's name, id and position into a RESULT_OK Intent and closes the screen. The lifecycle
 * overrides wrap each superclass call with NBS instrumentation calls.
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

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshSwipeMenuListView;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import java.util.ArrayList;

import ue.ykx.R;
import ue.ykx.adapter.CommonAdapter;
import ue.ykx.adapter.ViewHolder;
import ue.ykx.base.BaseActivity;
import ue.ykx.util.ScreenInfo;

/**
 * 通用选择Activity，仿Dialog
 */
@NBSInstrumented
public class CommonChooserActivity extends BaseActivity implements AdapterView.OnItemClickListener{

	public NBSTraceUnit _nbs_trace;
	private PullToRefreshSwipeMenuListView listView;
	private CommonAdapter<SelectorObject> adapter;
	private ArrayList<SelectorObject> selectorItems;
	/**
	 * Name of the current selection, read from the "name" extra; convert marks each row whose name
	 * equals it exactly.
	 */
	private String name;//选择对象

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		NBSTraceEngine.startTracing(this.getClass().getName());disableFeature();
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_common_selector);
		initWindow();
		initData();
		initAdapter();
		initListView();
		// The items reach the adapter only here, after the list view is bound to it.
		adapter.notifyDataSetChanged(selectorItems);
		NBSAppInstrumentation.activityCreateEndIns();
	}

	private void initWindow() {
		Window window = getWindow();
		WindowManager.LayoutParams lp = window.getAttributes();
		// Width is 90% of ScreenInfo.WIDTH, truncated by the int cast; for example, 1080 gives
		// 972. The height is left as the layout sets it.
		lp.width = (int)(ScreenInfo.WIDTH * 0.9);
		window.setAttributes(lp);
		window.setGravity(Gravity.CENTER);
	}

	private void initData() {
		findViewById(R.id.iv_back).setVisibility(View.GONE);

		Intent intent = getIntent();
		// The "title" extra is a string resource id, not text; it defaults to 0 when absent.
		this.setTitle(intent.getIntExtra("title", 0));
		this.name = intent.getStringExtra("name");
		// The caller must pass "selector"; onItemClick indexes this list directly.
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
				// convert calls toString on name, so the caller must pass a non-null "name" extra.
				// The match is exact and case-sensitive, so every row with an equal name shows the
				// checked icon.
				if (CommonChooserActivity.this.name.toString().equals(item.getName().toString())){
					holder.setImageResource(R.id.icon_checked, R.mipmap.icon_radio);
				}else {
					holder.setImageResource(R.id.icon_checked, R.mipmap.icon_not_radio);
				}
				holder.getView(R.id.remarks).setVisibility(View.GONE);
			}
		};
	}

	@Override
	public void onItemClick(AdapterView<?>parent,View view, int position, long id) {
		NBSActionInstrumentation.onItemClickEnter(view, position, this);
		Intent intent = new Intent();
		// position can index selectorItems directly because this adapter always shows the whole,
		// unfiltered list.
		intent.putExtra("name", selectorItems.get(position).getName());
		intent.putExtra("id", selectorItems.get(position).getId());
		intent.putExtra("index", position);
		setResult(Activity.RESULT_OK, intent);
		// setResult comes before finish so that the caller receives the extras.
		finish();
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
