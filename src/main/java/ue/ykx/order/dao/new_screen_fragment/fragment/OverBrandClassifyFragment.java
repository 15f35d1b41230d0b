/*
 * Shows a dialog pinned to the bottom of the screen that lists goods brands in a grid, with a
 * search box that narrows the list by keyword, and reports the tapped brand to an
 * OverBrandClassifyCallback. onCreateView wires the views, then calls initData, which reads the
 * brands last chosen from PrincipalUtils and calls loadBrands; each change to the search text
 * calls loadBrands again. loadBrands runs LoadGoodsBrandListAsyncTask and turns the returned brand
 * names into FieldFilterParameter items for OverClassBrandListAdapter, headed by a "全部" item.
 * initWindowSize must run before the dialog is created and setCallback before any tap, while
 * initParameters only takes effect if called before the view is created.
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
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSFragmentSession;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

import ue.core.bas.asynctask.LoadGoodsBrandListAsyncTask;
import ue.core.bas.asynctask.LoadGoodsFieldFilterParameterListAsyncTask;
import ue.core.bas.asynctask.result.LoadGoodsBrandListAsyncTaskResult;
import ue.core.common.asynctask.AsyncTaskCallback;
import ue.core.common.asynctask.LoadFieldFilterParameterListAsyncTask;
import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.common.query.FieldFilter;
import ue.core.common.query.FieldFilterParameter;
import ue.core.common.util.PrincipalUtils;
import ue.ykx.R;
import ue.ykx.base.BaseActivity;
import ue.ykx.order.dao.new_screen_fragment.OverBrandClassifyCallback;
import ue.ykx.order.dao.new_screen_fragment.adapter.OverClassBrandListAdapter;
import ue.ykx.util.SearchKeyWordListener;
import ue.ykx.util.ToastUtils;
import ue.ykx.util.YkxFocusChangeListener;

/**
 * 品牌分类选择框
 */
@NBSInstrumented
public class OverBrandClassifyFragment extends DialogFragment implements View.OnClickListener{

	public NBSTraceUnit _nbs_trace;
	private BaseActivity activity;
	private GridView gridView;
	private EditText searchEdit; 
	private TextView titleView;
	private OverClassBrandListAdapter adapter;
	private int windowWidth;
	private int windowHeight;
	private View rootView;
	private ImageView clearButton;
	private OverBrandClassifyCallback callback;
	/**
	 * Optional filter set by initParameters; when present, the first filter of its first element
	 * is the template for the query sent while no keyword is entered.
	 */
	private FieldFilterParameter[] filterParameters;
	/**
	 * Brand names parsed from the stored last selection; null when nothing is stored, and when
	 * non-empty it limits the grid to those brands.
	 */
	private List<String> lastBrands;
	
	/**
	 * Null whenever the search box is empty; loadBrands passes it to the brand task.
	 */
	private String mKeyword;//检索关键字
	
	/**
	 * 选中分类
	 */
	AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
		
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			NBSActionInstrumentation.onItemClickEnter(view, position, this);
			// Matches on display name only, so any item shown as "全部" reports null instead of a
			// parameter. The prepended item has code "all". callback must already be set, since it
			// is dereferenced without a check.
			FieldFilterParameter mFieldFilterParameter = (FieldFilterParameter) adapter.getItem(position);
			if (StringUtils.equals(mFieldFilterParameter.getDisplayName(), "全部")) {
				callback.brandCallback(null);
			}else{
				callback.brandCallback(mFieldFilterParameter);
			}
			NBSActionInstrumentation.onItemClickExit();
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		NBSFragmentSession.fragmentOnCreateViewBegin(getClass().getName(),
				"ue.ykx.order.dao.new_screen_fragment.fragment.OverBrandClassifyFragment", container);
		// The cast requires the host activity to be a BaseActivity; the adapter and the brand task
		// are built with it.
		activity = (BaseActivity) getActivity();
		rootView= inflater.inflate(R.layout.fragment_over_classify_dialog,container,false);
		// Order matters: initView creates the views and the search listener, initData creates the
		// adapter and starts the first load, and initEvent then attaches that adapter to the grid.
		initView();
		initData();
		initEvent();
		View view = rootView;
		NBSFragmentSession.fragmentOnCreateViewEnd(getClass().getName(),
				"ue.ykx.order.dao.new_screen_fragment.fragment.OverBrandClassifyFragment");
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
		// windowHeight is 0 unless initWindowSize ran before the dialog was created; the width
		// always fills the screen.
		lp.height= windowHeight;
		window.setAttributes(lp);
		
		return dialog;
	}
	
	public void initWindowSize(int width,int height){
		this.windowWidth=width;
		this.windowHeight=height;
	}

	private void initEditText(){
		//搜索
		searchEdit = (EditText) rootView.findViewById(R.id.et_find);
		// The shared layout carries controls this dialog does not use, so they are hidden here.
		rootView.findViewById(R.id.iv_search_result).setVisibility(View.GONE);
		rootView.findViewById(R.id.btn_classify).setVisibility(View.GONE);
		rootView.findViewById(R.id.ob_select_order_type).setVisibility(View.GONE);
		clearButton=(ImageView) rootView.findViewById(R.id.iv_cancel);
		clearButton.setOnClickListener(this);

		searchEdit.addTextChangedListener(new SearchKeyWordListener(getActivity()) {

			@Override
			public void searchKeyWord(String keyword) {

				// Every keyword change reloads. A non-empty keyword is stored and shows the clear
				// button; anything else resets mKeyword to null, hides the button and reloads the
				// unfiltered list.
				if (StringUtils.isNotEmpty(keyword) && keyword.length() > 0) {
					mKeyword = keyword;
					clearButton.setVisibility(View.VISIBLE);
					loadBrands();
				} else {
					mKeyword = null;
					clearButton.setVisibility(View.GONE);
					loadBrands();
				}
			}
		});
		searchEdit.setOnFocusChangeListener(new YkxFocusChangeListener());
	}
	
	private void initView(){
		gridView=(GridView) rootView.findViewById(R.id.lv_top_classify);
		titleView=(TextView) rootView.findViewById(R.id.txt_title);
		titleView.setText("品牌");
		initEditText();
	}
	
	private void initData(){
		adapter=new OverClassBrandListAdapter(activity);
		LoadFieldFilterParameterListAsyncTask asyncTask = getAsyncTask(null);// 获取所有一级分类
		if (asyncTask != null) {
			asyncTask.getFieldFilterParameterNames();
		}
		
		//获取上次选择的品牌
		String brands=PrincipalUtils.getLastBrand(activity);
		lastBrands=null;
		// The stored value is comma-separated; for example "A,B" becomes lastBrands [A, B]. With
		// nothing stored, lastBrands stays null and the full list is shown.
		if(StringUtils.isNotEmpty(brands)){
			lastBrands=new ArrayList<String>();
			String brand[]=brands.split(",");
			if(brand!=null && brand.length>0){
				for(String s:brand){
					lastBrands.add(s);
				}
			}
		}
		
		// The first load runs with mKeyword still null, so the filterParameters template applies
		// if one was given.
		loadBrands();
	}
	
	public void initParameters(FieldFilterParameter[] parameters){
		filterParameters = parameters;
	}
	
	private void initEvent(){
		gridView.setAdapter(adapter);
		gridView.setOnItemClickListener(itemClickListener);
	}
	
	public void setCallback(OverBrandClassifyCallback callback){
		this.callback=callback;
	}
	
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

	private void loadBrands() {
		FieldFilterParameter fieldFilterParameter=new FieldFilterParameter();
		FieldFilter fieldFilter=new FieldFilter();
		// Without a keyword, the query carries a copy of the first filter of filterParameters[0]
		// with its operator switched to like. With a keyword, or without filterParameters, an
		// empty FieldFilterParameter is sent alongside mKeyword.
		if(!StringUtils.isNotEmpty(mKeyword)||mKeyword ==""){
			if (filterParameters != null) {
				// Assumes filterParameters and its first element's filter array each hold at least
				// one entry; an empty array throws here.
				FieldFilter mFieldFilter=filterParameters[0].getFieldFilters()[0];
				FieldFilterParameter mFieldFilterParameters=filterParameters[0];
				String field=mFieldFilter.getField();
				boolean isSubquery=mFieldFilter.getIsSubquery();
				mFieldFilter.getOperator();
				String tableAlias=mFieldFilter.getTableAlias();
				Object value=mFieldFilter.getValue();
				fieldFilter.setField(field);
				fieldFilter.setIsSubquery(isSubquery);
				fieldFilter.setOperator(FieldFilter.Operator.like);
				fieldFilter.setTableAlias(tableAlias);
				fieldFilter.setValue(value);
				fieldFilterParameter.setFieldFilters(new FieldFilter[]{fieldFilter});
				fieldFilterParameter.setChildNames(mFieldFilterParameters.getChildNames());
				fieldFilterParameter.setCode(mFieldFilterParameters.getCode());
				fieldFilterParameter.setDisplayName(mFieldFilterParameters.getDisplayName());
				fieldFilterParameter.setId(mFieldFilterParameters.getId());
				fieldFilterParameter.setName(mFieldFilterParameters.getName());
				fieldFilterParameter.setSpreaded(mFieldFilterParameters.getSpreaded());
			}
		}

		LoadGoodsBrandListAsyncTask asyncTask = new LoadGoodsBrandListAsyncTask(activity,mKeyword,true,new FieldFilterParameter[]{fieldFilterParameter});
		asyncTask.setAsyncTaskCallback(new AsyncTaskCallback<LoadGoodsBrandListAsyncTaskResult>() {
			@Override
			public void action(LoadGoodsBrandListAsyncTaskResult result) {
				if (result != null) {
					switch (result.getStatus()) {
						case AsyncTaskResult.SUCCESS:
							List<String> brands=result.getGoodsBrands();
							// Each brand name becomes an item whose single filter is g.brand_name
							// eq that name, so a tap hands the callback a complete equality
							// condition.
							if(brands!=null && brands.size()>0){
								List<FieldFilterParameter> parameters=new ArrayList<FieldFilterParameter>();
								for(String s:brands){
									FieldFilterParameter param=new FieldFilterParameter();
									param.setDisplayName(s);
									param.setName("brand_name");
									FieldFilter fieldFilter=new FieldFilter();
									fieldFilter.setField("brand_name");
									fieldFilter.setIsSubquery(false);
									fieldFilter.setOperator(FieldFilter.Operator.eq);
									fieldFilter.setTableAlias("g");
									fieldFilter.setValue(s);
									param.setFieldFilters(new FieldFilter[]{fieldFilter});
									parameters.add(param);
								}
								FieldFilterParameter param=new FieldFilterParameter();
								param.setDisplayName("全部");
								param.setCode("all");
								// With stored brands, the grid keeps only the loaded brands whose
								// names match, in stored order. For example, stored [A, B] and
								// loaded [C, B, A] give 全部, A, B. Stored names not among the
								// loaded brands are dropped, and if none match only 全部 remains.
								if(lastBrands!=null && lastBrands.size()>0){
									List<FieldFilterParameter> lastParameters=new ArrayList<FieldFilterParameter>();
									for(String lastBrand:lastBrands){
										for(FieldFilterParameter mFieldFilterParameter:parameters){
											if (StringUtils.equals(lastBrand, mFieldFilterParameter.getDisplayName())) {
												lastParameters.add(mFieldFilterParameter);
											}
										}
									}
									lastParameters.add(0,param);
									adapter.setDatas(lastParameters);
								}else{
									parameters.add(0, param);
									adapter.setDatas(parameters);
								}
							}else{
								// A null or empty brand list clears the grid entirely, without the
								// 全部 item.
								adapter.setDatas(null);
							}
							break;
						// An ERROR status and a null result both ask for a resync; any other
						// status asks the user to leave and retry.
						case AsyncTaskResult.ERROR:
							ToastUtils.showLocation("加载失败,请重新同步后重试");
							break;
						default:
							ToastUtils.showLocation("加载失败,请退出后重试");
							break;
					}
				} else {
					ToastUtils.showLocation("加载失败,请重新同步后重试");
				}
			}
		});
		asyncTask.execute();
	}
	@Override
	public void onClick(View view) {
		NBSActionInstrumentation.onClickEventEnter(view, this);
		// Clearing resets mKeyword and hides the button directly; setText("") also notifies the
		// text watcher added in initEditText.
		if (view.getId() == R.id.iv_cancel) {
			clearButton.setVisibility(View.GONE);
			mKeyword = null;
			searchEdit.setText("");
		}
		NBSActionInstrumentation.onClickEventExit();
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
				"ue.ykx.order.dao.new_screen_fragment.fragment.OverBrandClassifyFragment");
		super.onResume();
		NBSFragmentSession.fragmentSessionResumeEnd(getClass().getName(),
				"ue.ykx.order.dao.new_screen_fragment.fragment.OverBrandClassifyFragment");
	}

	@Override
	public void onStart() {
		NBSFragmentSession.getInstance()
				.fragmentSessionStarted(getClass().getName(),
				"ue.ykx.order.dao.new_screen_fragment.fragment.OverBrandClassifyFragment");
		super.onStart();
		NBSFragmentSession.fragmentStartEnd(getClass().getName(),
				"ue.ykx.order.dao.new_screen_fragment.fragment.OverBrandClassifyFragment");
	}
}
