/*
 * Shows a dialog pinned to the bottom of the screen that lists goods categories in a grid and
 * reports the tapped category to an OverKindClassifyCallback. initData asks a
 * LoadGoodsFieldFilterParameterListAsyncTask for the available filter names. For the entry
 * "goods_category_name" it runs a second task, whose parameters fill OverClassListAdapter behind a
 * leading "全部" item. initWindowSize must be called before the dialog is created, and setCallback
 * before any item is tapped.
 */
package ue.ykx.order.dao.new_screen_fragment.fragment;

import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSFragmentSession;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import java.util.List;

import org.apache.commons.lang3.StringUtils;

import ue.core.bas.asynctask.LoadGoodsFieldFilterParameterListAsyncTask;
import ue.core.common.asynctask.AsyncTaskCallback;
import ue.core.common.asynctask.LoadFieldFilterParameterListAsyncTask;
import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.common.asynctask.result.LoadFieldFilterParameterListAsyncTaskResult;
import ue.core.common.query.FieldFilterParameter;
import ue.ykx.R;
import ue.ykx.base.BaseActivity;
import ue.ykx.order.dao.new_screen_fragment.OverKindClassifyCallback;
import ue.ykx.order.dao.new_screen_fragment.adapter.OverClassListAdapter;

/**
 * 类别总分
 */
@NBSInstrumented
public class OverKindClassifyDialogFragment extends DialogFragment{

	public NBSTraceUnit _nbs_trace;
	private BaseActivity activity;
	private GridView gridView;
	private TextView titleView;
	private OverClassListAdapter adapter;
	private View rootView;
	private OverKindClassifyCallback callback;
	private int windowWidth;
	private int windowHeight;
	
	/**
	 * 选中一级分类
	 */
	AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
		
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			NBSActionInstrumentation.onItemClickEnter(view, position, this);
			// Both the display name "全部" and the code "all" must match, so only the prepended item
			// reports null; a real category shown as "全部" is still passed on. callback is
			// dereferenced without a null check.
			FieldFilterParameter p = (FieldFilterParameter) adapter.getItem(position);
			//选择全部时，删除类别查询条件
			if (StringUtils.equals(p.getDisplayName(), "全部") && StringUtils.equals(p.getCode(), "all")) {
				callback.kindCallback(null);
			}else{
				callback.kindCallback(p);
			}
			NBSActionInstrumentation.onItemClickExit();
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		NBSFragmentSession.fragmentOnCreateViewBegin(getClass().getName(),
				"ue.ykx.order.dao.new_screen_fragment.fragment.OverKindClassifyDialogFragment", container);
		// The cast requires the host activity to be a BaseActivity; the adapter is built with it.
		activity = (BaseActivity) getActivity();
		rootView= inflater.inflate(R.layout.fragment_over_classify_dialog,container,false);
		initView();
		initData();
		initEvent();
		View view = rootView;
		NBSFragmentSession.fragmentOnCreateViewEnd(getClass().getName(),
				"ue.ykx.order.dao.new_screen_fragment.fragment.OverKindClassifyDialogFragment");
		return view;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Dialog dialog=new Dialog(getActivity(), R.style.BottomDialog);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		// The view returned by onCreateView later becomes the dialog's content, replacing this
		// inflated layout.
		dialog.setContentView(R.layout.fragment_over_classify_dialog);
		dialog.setCanceledOnTouchOutside(true);
		Window window =dialog.getWindow();
		WindowManager.LayoutParams lp =window.getAttributes();
		lp.gravity=Gravity.BOTTOM;
		lp.width= WindowManager.LayoutParams.MATCH_PARENT;
		// windowHeight is 0 unless initWindowSize ran before the dialog was created.
		lp.height= windowHeight;
		window.setAttributes(lp);
		
		return dialog;
	}
	
	public void initWindowSize(int width,int height){
		this.windowWidth=width;
		this.windowHeight=height;
	}

	
	private void initView(){
		gridView=(GridView) rootView.findViewById(R.id.lv_top_classify);
		titleView=(TextView) rootView.findViewById(R.id.txt_title);
		titleView.setText("大类");
	}
	
	private void initData(){
		adapter=new OverClassListAdapter(activity);
		// This task, built with a null name, is only asked for filter names and is never executed.
		LoadFieldFilterParameterListAsyncTask asyncTask = getAsyncTask(null);// 获取所有一级分类
		List<String> filterParameterNames = null;
		if (asyncTask != null) {
			filterParameterNames = asyncTask.getFieldFilterParameterNames();
		}

		// filterParameterNames must be non-null here. Only entries equal to goods_category_name
		// start a load, and each such entry starts its own.
		for (int i = 0; i < filterParameterNames.size(); i++) {
			String name = filterParameterNames.get(i);
			if (name.equals("goods_category_name")) {
				loadKindParameters(filterParameterNames.get(i), i);
			}
		}
	}
	
	private void initEvent(){
		gridView.setAdapter(adapter);
		gridView.setOnItemClickListener(itemClickListener);
	}
	
	public void setCallback(OverKindClassifyCallback callback){
		this.callback=callback;
	}
	
	/**
	 * Any exception while building the task is printed, and whatever was assigned is returned:
	 * null if the constructor failed, otherwise a task missing the later settings.
	 */
	public LoadFieldFilterParameterListAsyncTask getAsyncTask(String name) {
		LoadFieldFilterParameterListAsyncTask asyncTask = null;
		try {
			asyncTask = new LoadGoodsFieldFilterParameterListAsyncTask();
			asyncTask.setContext(getActivity());
			asyncTask.setName(name);
		}catch (Exception e){
			e.printStackTrace();
		}

		return asyncTask;
	}
	
	private void loadKindParameters(String name, final int parent) {
		// Assumes getAsyncTask returned a task; a null here throws when the callback is set.
		LoadFieldFilterParameterListAsyncTask asyncTask = getAsyncTask(name);
		asyncTask.setAsyncTaskCallback(new AsyncTaskCallback<LoadFieldFilterParameterListAsyncTaskResult>() {
			@Override
			public void action(LoadFieldFilterParameterListAsyncTaskResult result) {
				if (result != null) {
					// Only SUCCESS with a non-null list updates the grid. Other statuses and a
					// null result leave the grid unchanged and show no message.
					switch (result.getStatus()) {
						case AsyncTaskResult.SUCCESS:
							List<FieldFilterParameter> parameter = result.getFieldFilterParameters();
							if(parameter != null) {
								// The result list is modified in place: a 全部 item with code "all"
								// is inserted at index 0, so [X, Y] becomes [全部, X, Y].
								FieldFilterParameter allParameter = new FieldFilterParameter();
								allParameter.setDisplayName("全部");
								allParameter.setCode("all");
								parameter.add(0,allParameter);//“全部”放在列表首位
								adapter.setDatas(parameter);
								adapter.notifyDataSetChanged();
							}
							break;
					}
				}
			}
		});
		asyncTask.execute();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The NBS calls in the lifecycle methods record the fragment session around each
		// superclass call.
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
				"ue.ykx.order.dao.new_screen_fragment.fragment.OverKindClassifyDialogFragment");
		super.onResume();
		NBSFragmentSession.fragmentSessionResumeEnd(getClass().getName(),
				"ue.ykx.order.dao.new_screen_fragment.fragment.OverKindClassifyDialogFragment");
	}

	@Override
	public void onStart() {
		NBSFragmentSession.getInstance()
				.fragmentSessionStarted(getClass().getName(),
				"ue.ykx.order.dao.new_screen_fragment.fragment.OverKindClassifyDialogFragment");
		super.onStart();
		NBSFragmentSession.fragmentStartEnd(getClass().getName(),
				"ue.ykx.order.dao.new_screen_fragment.fragment.OverKindClassifyDialogFragment");
	}

}
