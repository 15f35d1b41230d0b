/*
 * Builds a two- or three-level tree of NewScreenBean filter items and turns the user's picks back
 * into filter parameters. getInitialData asks a task of the configured class for the field names.
 * Date fields get one prefilled child at once. Every other field starts an async load of its
 * options, which buildChildBeans turns into children; the goods_category_name options start one
 * more load per category. Completion goes through handler message 1001, which merges screenBeans
 * into resultBeans and calls back. setAsyncTaskClass, and setParames for preselection, must be
 * called before getInitialData.
 */
package ue.ykx.screen.processor;

import android.os.Handler;
import android.os.Message;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;

import ue.core.bas.asynctask.LoadGoodsCategoryListAsyncTask;
import ue.core.bas.asynctask.result.LoadGoodsCategoryListAsyncTaskResult;
import ue.core.bas.entity.GoodsCategory;
import ue.core.common.asynctask.AsyncTaskCallback;
import ue.core.common.asynctask.LoadFieldFilterParameterListAsyncTask;
import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.common.asynctask.result.LoadFieldFilterParameterListAsyncTaskResult;
import ue.core.common.query.FieldFilter;
import ue.core.common.query.FieldFilterParameter;
import ue.core.common.util.DateFormatUtils;
import ue.ykx.R;
import ue.ykx.base.BaseActivity;
import ue.ykx.screen.ScreenResult;
import ue.ykx.screen.bean.NewScreenBean;
import ue.ykx.util.AsyncTaskUtils;
import ue.ykx.util.Common;
import ue.ykx.util.ConfigureHelper;
import ue.ykx.util.ToastUtils;
import ue.ykx.util.Utils;

/**
 * 树型筛选 获取初始化数据处理
 */
public class NewTreeScreenFragmentGetDataProcessor {
	/**
	 * Instantiated reflectively in getAsyncTask; if unset, getAsyncTask returns null and
	 * getInitialData returns early.
	 */
	private Class<? extends LoadFieldFilterParameterListAsyncTask> asyncTaskClass;
	private Callback callback;
	private BaseActivity activity;
	/**
	 * screenBeans holds top-level beans in the order their data became ready; resultBeans is
	 * recreated by each getInitialData call and gathers screenBeans entries without duplicates.
	 */
	private List<NewScreenBean> screenBeans,resultBeans;
	private Handler mHandler;
	/**
	 * Filters applied earlier; matched by name or display code so earlier choices come back
	 * selected.
	 */
	private FieldFilterParameter[] mParams;
	/**
	 * Must equal the 1001 case in the handler, since completion is sent with this value.
	 */
	private int loadedMessageWhat = 1001;

	public interface Callback{
		public void returnScreenResult(List<NewScreenBean> screenBeans);
		public void setResultParams(List<NewScreenBean> beans);
	}

	public NewTreeScreenFragmentGetDataProcessor(BaseActivity activity, Callback callback){
		this.activity = activity;
		this.callback = callback;
		initHandler();
	}

	private void initHandler(){
		// The no-argument Handler binds to the calling thread's Looper, so the constructor must
		// run on a thread that has one (normally the UI thread).
		mHandler = new Handler(){
			@Override
			public void handleMessage(Message msg){
				switch (msg.what){
					case 1001:
						// The message can arrive more than once, and beans are added as loads
						// finish, so contains() keeps resultBeans free of repeats.
						for(NewScreenBean bean : screenBeans){
							if(!resultBeans.contains(bean)){
								resultBeans.add(bean);
							}
						}
						callback.setResultParams(resultBeans);
						callback.returnScreenResult(screenBeans);
						break;
					default:
						super.handleMessage(msg);
				}
			}
		};
	}

	public void getInitialData(){
		LoadFieldFilterParameterListAsyncTask asyncTask = getAsyncTask(null);
		List<String> names = null;
		if(asyncTask != null){
			names = asyncTask.getFieldFilterParameterNames();
		}
		if(CollectionUtils.isEmpty(names)){return;}

		resultBeans = new ArrayList<>();
		List<FieldFilterParameter> oldParams = null;
		if(mParams != null) {
			oldParams = Arrays.asList(mParams);
		}
		if(CollectionUtils.isEmpty(names)){return;}
		screenBeans = new ArrayList<>();
		// lastAsyncIndex is the index of the last non-date name; for [a, b_date, c, d_date] it is
		// 2, so the task for index 2 sends completion on success.
		int lastAsyncIndex = -1;
		for(int j=0; j<names.size(); j++){
			if(!isDate(names.get(j))){
				lastAsyncIndex = j;
			}
		}
		for(int i=0; i<names.size(); i++){
			NewScreenBean bean = new NewScreenBean();
			String displayCode = names.get(i);
			bean.setIs_selected(false);
			bean.setIs_open(false);
			bean.setClassCode(0);

			if(isDate(displayCode)){
				bean.setName(Utils.getString(activity, names.get(i)));
				bean.setDisplay_code(displayCode);

				FieldFilterParameter startDateParamter =
						getOldDateParamter(oldParams, displayCode+"begin_date");
				FieldFilterParameter endDateParamter =
						getOldDateParamter(oldParams, displayCode+"end_date");
				String startDate = null;
				String endDate = null;
				if(startDateParamter != null){
					// The first filter value is parsed as a long and formatted as a date string; a
					// non-numeric value throws NumberFormatException.
					startDate =
							DateFormatUtils.format(Long.parseLong(startDateParamter.getFieldFilters()[0].getValue().toString()));
				}
				if(endDateParamter != null){
					endDate =
							DateFormatUtils.format(Long.parseLong(endDateParamter.getFieldFilters()[0].getValue().toString()));
				}
				String name = null;
				// The label is the saved display value of the start parameter. Failing that, it is
				// "start to end", built only when both dates exist; otherwise it is null.
				if(startDateParamter != null && startDateParamter.getDisplayValue() != null){
					name = startDateParamter.getDisplayValue();
				} else if(StringUtils.isNotEmpty(startDate) && StringUtils.isNotEmpty(endDate)){
					name = startDate + activity.getString(R.string.to) + endDate;
				} else {
					name = null;
				}

				List<NewScreenBean> childList = new ArrayList<>();
				NewScreenBean childBean = new NewScreenBean();
				childBean.setViewType(2);
				// Parameters are attached only when there is a label, so a date field with no
				// saved range adds nothing in getFinalScreenResult.
				if(StringUtils.isNotEmpty(name)){
					childBean.setName(name);
					childBean.setStartDateParameter(startDateParamter);
					childBean.setEndDateParameter(endDateParamter);
				}

				childBean.setDisplay_code(displayCode);
				// The date child is always selected and set as the parent's childBean, which
				// getFinalScreenResult reads without a null check.
				childBean.setIs_selected(true);
				childBean.setFatherBean(bean);
				childList.add(childBean);
				bean.setChildList(childList);
				bean.setChildBean(childBean);
				screenBeans.add(bean);
			} else {
				FieldFilterParameter filterParameter =
						getOldFieldFilter(oldParams, displayCode);
				if(filterParameter != null){
					bean.setFieldFilterParameter(filterParameter);
				}
				bean.setName(Utils.getString(activity, names.get(i)));
				bean.setDisplay_code(displayCode);
				// Non-date parents reach screenBeans only later, in buildChildBeans, when their
				// load succeeds.
				loadFieldFilterParameters(bean, i, lastAsyncIndex+1);
			}
			// When every field is a date, no async load runs, so completion is signalled here
			// instead.
			if(names != null && i == names.size()-1 && lastAsyncIndex < 0){
				mHandler.sendEmptyMessage(loadedMessageWhat);
			}
		}
	}

	private void loadFieldFilterParameters(final NewScreenBean parentBean,
										   final int positoion, final int size) {
		// A fresh task named by the field's display code fetches that field's option list.
		final LoadFieldFilterParameterListAsyncTask asyncTask =
				getAsyncTask(parentBean.getDisplay_code());
		asyncTask.setAsyncTaskCallback(new AsyncTaskCallback<LoadFieldFilterParameterListAsyncTaskResult>() {
			@Override
			public void action(LoadFieldFilterParameterListAsyncTaskResult result) {
				if (result != null) {
					if(result.getStatus() != AsyncTaskResult.SUCCESS){
						AsyncTaskUtils.handleMessage(
								activity, result, Common.LOAD);
					} else {
						List<FieldFilterParameter> fieldFilterParameters = new ArrayList<>(result.getFieldFilterParameters());
						// Prepends an "all" entry carrying the parent's display code and an empty
						// filter array. getFinalScreenResult skips a selected child named "all".
						fieldFilterParameters.add(0, new FieldFilterParameter(parentBean.getDisplay_code(),
								null,activity.getString(R.string.all),null,null,new FieldFilter[0]));
						List<NewScreenBean> childs = new ArrayList<>();
						buildChildBeans(fieldFilterParameters, childs, parentBean);
						if(StringUtils.isNotEmpty(parentBean.getDisplay_code()) &&
								parentBean.getDisplay_code().equals("goods_category_name")){
							// Only the goods category field gets a third level; its options hold
							// category ids to load sub-categories from.
							loadCategoryChildren(parentBean.getChildList(), positoion);
						}
						// Completion is signalled only on success; an error or a null result sends
						// nothing.
						if(positoion == size-1){
							mHandler.sendEmptyMessage(loadedMessageWhat);
						}
					}

				} else {
					ToastUtils.showLong(AsyncTaskUtils.getMessageString(activity,
							null, R.string.loading_fail));
				}
			}
		});
		asyncTask.execute();
	}

	/**
	 * A child is preselected when its name equals the saved parameter's name. goods_category_name
	 * then compares codes, and other fields compare their first field-filter values, e.g. saved
	 * value "1" selects the option whose first filter value is "1". A match becomes the parent's
	 * childBean.
	 */
	private void buildChildBeans(List<FieldFilterParameter> fieldFilterParameters,
								 List<NewScreenBean> childs, NewScreenBean parentBean) {
		FieldFilterParameter oldFilterParameter = parentBean.getFieldFilterParameter();
		parentBean.getFatherBean();
		for (FieldFilterParameter x : fieldFilterParameters) {
			NewScreenBean childBean = new NewScreenBean();
			childBean.setIs_selected(false);
			childBean.setIs_open(false);
			childBean.setFatherBean(parentBean);
			childBean.setOriginal_bean(x);
			childBean.setViewType(1);
			// classCode records depth: top-level beans are 0 and their children 1.
			childBean.setClassCode(parentBean.getClassCode()+1);
			if(x.getDisplayName() == null){
				childBean.setName(Utils.getString(activity, x.getDisplayCode()));
			} else {
				childBean.setName(x.getDisplayName());
			}
			childBean.setDisplay_code(x.getDisplayCode());
			if(oldFilterParameter != null && StringUtils.isNotEmpty(x.getName()) &&
					StringUtils.isNotEmpty(oldFilterParameter.getName()) &&
					StringUtils.equals(x.getName(), oldFilterParameter.getName())){
				if(StringUtils.equals(oldFilterParameter.getName(), "goods_category_name") &&
						StringUtils.equals(x.getName(), "goods_category_name")){
					if(oldFilterParameter.getCode().equals(x.getCode())){
						childBean.setIs_selected(true);
						parentBean.setChildBean(childBean);
					}
				} else if(oldFilterParameter.getFieldFilters() != null &&
						oldFilterParameter.getFieldFilters().length > 0 &&
						x.getFieldFilters() != null &&
						x.getFieldFilters().length > 0 &&
						oldFilterParameter.getFieldFilters()[0].getValue().equals(
								x.getFieldFilters()[0].getValue())){
					childBean.setIs_selected(true);
					parentBean.setChildBean(childBean);
				}
			}
			childs.add(childBean);
		}
		parentBean.setChildList(childs);
		// Adds the parent to the shared top-level list only now, after its children exist.
		screenBeans.add(parentBean);
	}

	/**
	 * Starts one category load per child whose parameter is named goods_category_name and has a
	 * non-empty id, passing the parent position and the child index.
	 */
	private void loadCategoryChildren(List<NewScreenBean> beans, int position){
		for(int i=0; i<beans.size(); i++){
			FieldFilterParameter fieldFilterParameter =
					(FieldFilterParameter) beans.get(i).getOriginal_bean();
			if(StringUtils.isNotEmpty(fieldFilterParameter.getName()) &&
					fieldFilterParameter.getName().equals("goods_category_name")
					&& StringUtils.isNotEmpty(fieldFilterParameter.getId())){
				loadGoodsCategories(position, i, fieldFilterParameter.getId(), beans.get(i), beans.size());
			}
		}
	}

	private void loadGoodsCategories(final int firstP, final int secondP,
			String code, final NewScreenBean parentBean, final int size){
		LoadGoodsCategoryListAsyncTask asyncTask =
				new LoadGoodsCategoryListAsyncTask(activity, code);
		asyncTask.setAsyncTaskCallback(new AsyncTaskCallback<LoadGoodsCategoryListAsyncTaskResult>() {
			@Override
			public void action(LoadGoodsCategoryListAsyncTaskResult result) {
				// A failed load reports through AsyncTaskUtils and sends no completion message.
				if(result.getStatus() != AsyncTaskResult.SUCCESS){
					AsyncTaskUtils.handleMessage(
							activity, result, Common.LOAD);
				} else {
					List<GoodsCategory> categories = result.getGoodsCategories();
					if(CollectionUtils.isNotEmpty(categories)){
						// viewType 0 marks a category that has sub-categories; with none it stays
						// a plain selectable row (1).
						parentBean.setViewType(0);
						GoodsCategory c = new GoodsCategory();
						c.setCode(null);
						c.setName(Utils.getString(activity, R.string.all));
						// The returned list itself gets an "all" entry with null code at index 0,
						// and that list is later stored on the parameter.
						categories.add(0, c);
						List<NewScreenBean> layer2Beans = new ArrayList<>();

						for (GoodsCategory x: categories) {
							NewScreenBean layer2Bean = new NewScreenBean();
							layer2Bean.setName(x.getName());
							layer2Bean.setIs_open(false);
							layer2Bean.setIs_selected(false);
							layer2Bean.setViewType(1);
							layer2Bean.setOriginal_bean(x);
							layer2Bean.setFatherBean(parentBean);
							NewScreenBean fatherBean = parentBean.getFatherBean();
							// The saved value has % characters removed before comparing with the
							// category code, e.g. "%A01%" matches code "A01".
							if(fatherBean.getFieldFilterParameter() != null &&
									StringUtils.equals(((String) fatherBean.getFieldFilterParameter()
											.getFieldFilters()[0].getValue()).replaceAll("%", ""), x.getCode())){
								layer2Bean.setIs_selected(true);
								parentBean.setChildBean(layer2Bean);
							}
							layer2Bean.setClassCode(parentBean.getClassCode()+1);
							layer2Beans.add(layer2Bean);
						}
						FieldFilterParameter fieldFilterParameter =
								(FieldFilterParameter) parentBean.getOriginal_bean();
						// The parameter keeps the loaded categories, including the added "all"
						// entry, as its child names.
						fieldFilterParameter.setChildNames(categories);
						parentBean.setOriginal_bean(fieldFilterParameter);
						parentBean.setChildList(layer2Beans);
					} else {
						parentBean.setViewType(1);
					}

					// secondP is this bean's index in its parent's child list, so the load for the
					// last child sends completion.
					if(secondP == size-1){
						mHandler.sendEmptyMessage(loadedMessageWhat);
					}
				}
			}
		});
		asyncTask.execute();
	}

	public void setParames(FieldFilterParameter[] params){
		this.mParams = params;
	}


	public void setAsyncTaskClass(
			Class<? extends LoadFieldFilterParameterListAsyncTask> asyncTaskClass) {
		this.asyncTaskClass = asyncTaskClass;
	}

	/**
	 * Each call makes a new task bound to the activity. A null name asks for field names, and a
	 * display code asks for that field's options. Any reflective failure is printed and null is
	 * returned.
	 */
	public LoadFieldFilterParameterListAsyncTask getAsyncTask(String fieldFilterCode) {
		LoadFieldFilterParameterListAsyncTask task = null;
		try {
			task = asyncTaskClass.newInstance();
			task.setContext(activity);
			task.setName(fieldFilterCode);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return task;
	}

	/**
	 * 获取旧的筛选条件
	 */
	public FieldFilterParameter getOldFieldFilter(List<FieldFilterParameter> params, String name){
		if(CollectionUtils.isEmpty(params)){
			return null;
		} else {
			for(FieldFilterParameter x : params){
				if(x.getName().equals(name)){
					return x;
				}
			}
		}
		return null;
	}

	public boolean isProperty(String string){
		// Arrays.binarySearch needs Common.PROPERTYS sorted ascending for a reliable answer.
		return Arrays.binarySearch(Common.PROPERTYS, string) >= 0;
	}

	public String getProperty(String name) {
		// Maps property1 to property3 to the configured goods property labels; any other name
		// gives null.
		if ("property1".equals(name)) {
			return ConfigureHelper.getPdaGoodsPropertyOne();
		} else if ("property2".equals(name)) {
			return ConfigureHelper.getPdaGoodsPropertyTwo();
		} else if ("property3".equals(name)) {
			return ConfigureHelper.getPdaGoodsPropertyThree();
		} else {
			return null;
		}
	}

	private boolean isDate(String string){
		// Null-safe: StringUtils.endsWith returns false for a null name.
		return StringUtils.endsWith(string, "_date");
	}

	/**
	 * Like getOldFieldFilter but compares display codes with null-safe equals.
	 */
	public FieldFilterParameter getOldDateParamter(List<FieldFilterParameter> params, String name){
		if(CollectionUtils.isEmpty(params)){
			return null;
		} else {
			for(FieldFilterParameter x : params){
				if(StringUtils.equals(x.getDisplayCode(),name)){
					return x;
				}
			}
		}
		return null;
	}

	/**
	 * 转换结果集
	 */
	public ScreenResult getFinalScreenResult(List<NewScreenBean> screenBeans){
		List<FieldFilterParameter> result = new ArrayList<>();
		if(CollectionUtils.isNotEmpty(screenBeans)){
			for(NewScreenBean x : screenBeans){
				if(StringUtils.endsWith(x.getDisplay_code(), "_date")){
					if(x.getChildBean().getStartDateParameter() != null){
						result.add(x.getChildBean().getStartDateParameter());
					}
					if(x.getChildBean().getEndDateParameter() != null){
						result.add(x.getChildBean().getEndDateParameter());
					}
				} else if(x.getChildBean() != null &&
						!x.getChildBean().getName().equals(activity.getString(R.string.all))){
					if(x.getChildBean().getOriginal_bean() instanceof FieldFilterParameter){
						FieldFilterParameter parameter = (FieldFilterParameter)
								x.getChildBean().getOriginal_bean();
						NewScreenBean nb = x.getChildBean();
						if(nb.getChildBean() != null && nb.getChildBean().
								getOriginal_bean() instanceof GoodsCategory){
							GoodsCategory goodsCategory = (GoodsCategory) x.getChildBean()
									.getChildBean().getOriginal_bean();
							FieldFilter[] fieldFilters = parameter.getFieldFilters();
							if(fieldFilters == null){
								// Without filters, a single equality filter on category_name is
								// created to carry the code.
								fieldFilters = new FieldFilter[]{FieldFilter.eq("category_name", null)};
							}

							if(activity.getResources().getString(R.string.all)
									.equals(goodsCategory.getName())){
								fieldFilters[0].setValue(parameter.getCode());
							} else {
								fieldFilters[0].setValue(goodsCategory.getCode());
							}
							// This changes the parameter stored in the tree, so the rewritten
							// value stays there for later calls.
							parameter.setFieldFilters(fieldFilters);
						}
						result.add(parameter);
					}
				}
			}
		}
		FieldFilterParameter[] filters = new FieldFilterParameter[result.size()];
		// The array is presized to the list size, so toArray fills and returns that same array.
		filters = result.toArray(filters);
		ScreenResult screenResult = new ScreenResult(filters);
		screenResult.setStatus(ScreenResult.RESULT_OK);
		return screenResult;
	}
}
