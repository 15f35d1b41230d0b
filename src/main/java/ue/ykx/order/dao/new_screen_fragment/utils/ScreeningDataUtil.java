/*
 * Builds the data for a goods screening panel in stages. createParentEntityList turns the
 * available filter names into one row per name and marks which names already have a chosen filter.
 * It then starts an asynchronous load of category-name options, which arrive through
 * LoadingFirstStageFinish; loadingSecondStageData loads a category's children and delivers them
 * through LoadingSecondStageFinish. createMap records a picked category in the shared arg map, and
 * createResult packs that map's values into a ScreenResult.
 */
package ue.ykx.order.dao.new_screen_fragment.utils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;

import ue.core.bas.asynctask.LoadGoodsCategoryListAsyncTask;
import ue.core.bas.asynctask.LoadGoodsFieldFilterParameterListAsyncTask;
import ue.core.bas.asynctask.result.LoadGoodsCategoryListAsyncTaskResult;
import ue.core.bas.entity.GoodsCategory;
import ue.core.common.asynctask.AsyncTaskCallback;
import ue.core.common.asynctask.LoadFieldFilterParameterListAsyncTask;
import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.common.asynctask.result.LoadFieldFilterParameterListAsyncTaskResult;
import ue.core.common.query.FieldFilter;
import ue.core.common.query.FieldFilterParameter;
import ue.core.common.util.LogUtils;
import ue.ykx.R;
import ue.ykx.base.BaseActivity;
import ue.ykx.model.ParentEntity;
import ue.ykx.order.BillingActivity;
import ue.ykx.screen.ScreenResult;
import ue.ykx.util.AsyncTaskUtils;
import ue.ykx.util.Common;
import ue.ykx.util.ConfigureHelper;
import ue.ykx.util.Utils;

/**
 * 筛选方法工具类
 */
public class ScreeningDataUtil {

	/**
	 * Used by the second-stage callback to show status messages, rather than the activity passed
	 * to that method.
	 */
	private BaseActivity activity;

	/**
	 * The filters chosen so far, keyed by group name; createMap adds the picked category to it.
	 */
	private Map<String, FieldFilterParameter> arg = new HashMap<String, FieldFilterParameter>();

	/**
	 * Must be set through setFirstStageScreenInterface before createParentEntityList or
	 * loadingFirstStageData finishes loading, since the callback calls it without a check.
	 */
	private LoadingFirstStageFinish firstStageFinish;

	/**
	 * Must be set before a second-stage load succeeds with a non-empty list, as that is when it is
	 * called.
	 */
	private LoadingSecondStageFinish secondStageFinish;

	public ScreeningDataUtil(BaseActivity activity) {
		this.activity = activity;
	}

	/**
	 * 创建一级页面 数据列表
	 * 
	 * @param activity
	 * @param fieldFilterParameters
	 * @return
	 */
	public List<ParentEntity> createParentEntityList(BillingActivity activity, FieldFilterParameter[] fieldFilterParameters) {
		List<ParentEntity> mlist = new ArrayList<ParentEntity>();
		LoadGoodsFieldFilterParameterListAsyncTask loadFieldFilterParameterListAsyncTask = null;
		try {
			// Created with a null name so that it only supplies the list of filter names, read
			// synchronously below.
			loadFieldFilterParameterListAsyncTask = LoadGoodsFieldFilterParameterListAsyncTask.class.newInstance();
			loadFieldFilterParameterListAsyncTask.setContext(activity);
			loadFieldFilterParameterListAsyncTask.setName(null);
		} catch (Exception e) {
			e.printStackTrace();
		}

		// 筛选名称列表
		List<String> names = null;
		if (loadFieldFilterParameterListAsyncTask != null) {
			names = loadFieldFilterParameterListAsyncTask.getFieldFilterParameterNames();
		}
		// 已选的筛选数据列表
		List<FieldFilterParameter> fieldFilterParameterList = fieldFilterParameters != null ? Arrays.asList(fieldFilterParameters) : null;
		// No names means no rows; the caller gets null rather than an empty list, and no category
		// load is started.
		if (CollectionUtils.isEmpty(names)) {
			return null;
		}
		String all = activity.getString(R.string.all);
		for (int i = 0; i < names.size(); i++) {
			ParentEntity parentEntity = new ParentEntity();
			parentEntity.setGroupName(names.get(i));
			if (LogUtils.IS_ENABLED) {
				LogUtils.i("名字在这" + names.get(i));
			}
			// A name with no current filter shows the "all" text. A selected one shows its display
			// name, which is filled in from its display code when empty.
			FieldFilterParameter selectParameter = isSelector(fieldFilterParameterList, names.get(i));
			if (selectParameter == null) {
				parentEntity.setSelect(false);
				parentEntity.setValue(all);
			} else {
				if (StringUtils.isEmpty(selectParameter.getDisplayName())) {
					selectParameter.setDisplayName(Utils.getString(activity, selectParameter.getDisplayCode()));
				}
				parentEntity.setSelect(true);
				parentEntity.setValue(selectParameter.getDisplayName());
			}
			// Names listed in Common.PROPERTYS take their titles from configuration through
			// getProperty; all other names are looked up as string resources.
			if (!isProperty(names.get(i))) {
				parentEntity.setTitle(Utils.getString(activity.getApplication(), names.get(i)));
			} else {
				parentEntity.setTitle(getProperty(names.get(i)));
			}
			mlist.add(parentEntity);
		}
		// 加载二级页面数据
		loadingFirstStageData("goods_category_name", 1, activity);
		// Before returning, the category-name options are requested for group 1. They arrive later
		// through firstStageFinish.
		return mlist;
	}

	/**
	 * 加载二级页面 数据列表
	 * 
	 * @param name
	 * @param groupPosition
	 * @param activity
	 */
	public void loadingFirstStageData(String name, int groupPosition, BaseActivity activity) {

		LoadFieldFilterParameterListAsyncTask loadFieldFilterParameterListAsyncTask = null;
		try {
			loadFieldFilterParameterListAsyncTask = (LoadFieldFilterParameterListAsyncTask) (LoadGoodsFieldFilterParameterListAsyncTask.class.newInstance());
			loadFieldFilterParameterListAsyncTask.setContext(activity);
			loadFieldFilterParameterListAsyncTask.setName(name);
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Runs when the load ends. A null result is ignored, and any status other than SUCCESS
		// goes to handleMessage.
		loadFieldFilterParameterListAsyncTask.setAsyncTaskCallback(new AsyncTaskCallback<LoadFieldFilterParameterListAsyncTaskResult>() {
			@Override
			public void action(LoadFieldFilterParameterListAsyncTaskResult result) {
				if (result != null) {
					switch (result.getStatus()) {
					case AsyncTaskResult.SUCCESS: {
						List<FieldFilterParameter> searchList = new ArrayList<FieldFilterParameter>(result.getFieldFilterParameters());
						// Index 0 becomes an "all" entry with no field filters, so the loaded
						// options shift up by one. For example, three loaded options give a list
						// of four.
						searchList.add(0, new FieldFilterParameter(name, null, activity.getResources().getString(R.string.all), null, null, new FieldFilter[0]));
						if (StringUtils.isNotEmpty(name)) {
							name.equals("goods_category_name");
						}
						// Returning here skips the message handling below, which only non-success
						// results reach.
						firstStageFinish.firstStageData(searchList);
						return;
					}
					case AsyncTaskResult.ERROR:
						// Falls through to handleMessage after notifying the listener.
						firstStageFinish.loadingFail();
						break;
					default:
						break;
					}
					AsyncTaskUtils.handleMessage(activity, result, Common.LOAD);
				}
			}
		});
		loadFieldFilterParameterListAsyncTask.execute();

	}
	/**
     *  加载下级数据
     */
	public void loadingSecondStageData(int groupPosition, int childPosition,String value,BillingActivity activity) {

		// value is handed to the category task; its meaning is defined by that task.
		LoadGoodsCategoryListAsyncTask loadGoodsCategoryListAsyncTask = new LoadGoodsCategoryListAsyncTask(activity, value);
		loadGoodsCategoryListAsyncTask.setAsyncTaskCallback(new AsyncTaskCallback<LoadGoodsCategoryListAsyncTaskResult>() {
			@Override
			public void action(LoadGoodsCategoryListAsyncTaskResult result) {
				LoadGoodsCategoryListAsyncTaskResult loadResult = result;
				switch (loadResult.getStatus()) {
				default:
					// Non-success statuses are reported through the activity field given to the
					// constructor.
					AsyncTaskUtils.handleMessage(ScreeningDataUtil.this.activity, result, Common.LOAD);
					break;
				case AsyncTaskResult.SUCCESS:
					List<GoodsCategory> goodsCategories = loadResult.getGoodsCategories();
					// An empty or null category list triggers no callback, so the listener hears
					// nothing in that case.
					if (CollectionUtils.isNotEmpty(goodsCategories)) {
						GoodsCategory goodsCategory = new GoodsCategory();
						goodsCategory.setCode(null);
						// A leading entry with a null code stands for the whole parent; createMap
						// recognises it by this same name.
						goodsCategory.setName("全部");
						goodsCategories.add(0, goodsCategory);
						secondStageFinish.secondStageData(goodsCategories);
					}
					break;
				}
			}
		});
		loadGoodsCategoryListAsyncTask.execute();
	}
	/**
	 * 查看可筛选列表里 是否含有已筛选数据
	 * 
	 * @param list
	 * @param name
	 * @return
	 */
	public FieldFilterParameter isSelector(List<FieldFilterParameter> list, String name) {
		// Returns the first entry whose name equals the given name. It returns null for an empty
		// list, a null list or no match.
		FieldFilterParameter parameter = null;
		if (CollectionUtils.isEmpty(list)) {
			return null;
		}
		for (FieldFilterParameter parameterchild : list) {
			if (parameterchild.getName().equals(name)) {
				return parameterchild;
			}
		}
		return parameter;
	}

	/**
	 * 判断是否是自定义属性
	 * 
	 * @param name
	 * @return
	 */

	public boolean isProperty(String name) {
		// Arrays.binarySearch gives a reliable answer only if Common.PROPERTYS is sorted; a
		// non-negative index means the name is present.
		return (Arrays.binarySearch(Common.PROPERTYS, name) >= 0);
	}

	/**
	 * 如果是自定义属性 获取显示名称
	 * 
	 * @param name
	 * @return
	 */

	public String getProperty(String name) {

		// Only property1, property2 and property3 map to configured display names; any other name
		// gives null.
		if (StringUtils.equals(name, "property1")) {
			return ConfigureHelper.getPdaGoodsPropertyOne();
		} else if (StringUtils.equals(name, "property2")) {
			return ConfigureHelper.getPdaGoodsPropertyTwo();
		} else if (StringUtils.equals(name, "property3")) {
			return ConfigureHelper.getPdaGoodsPropertyThree();
		} else
			return null;
	}

	/**
	 * 点击二级、三级的 item时 筛选的数据
	 */
	public Map<String, FieldFilterParameter> createMap(List<ParentEntity> mlist, int groupPosition, int childPosition) {
		// 二级下标的code
		String firstCode = mlist.get(1).getFieldFilterParameters().get(groupPosition).getCode();
		// 三级下标的code
		String secondCode = mlist.get(1).getFieldFilterParameters().get(groupPosition).getChildNames().get(childPosition).getCode();

		// 三级下标的名称
		String thridName = mlist.get(1).getFieldFilterParameters().get(groupPosition).getChildNames().get(childPosition).getName();

		// Element 1 of mlist is the category row; groupPosition picks a second-level parameter and
		// childPosition one of its children.
		if (arg != null) {
			FieldFilterParameter fieldFilterParameter = mlist.get(1).getFieldFilterParameters().get(groupPosition);
			FieldFilter[] fieldFilters = fieldFilterParameter.getFieldFilters();
			// Picking a real child filters on that child's code. Picking the 全部 entry filters on
			// the parent's code, so it covers the whole category.
			if (!"全部".equals(thridName)) {
				// Only the first FieldFilter is changed, and the parameter object held in mlist is
				// changed in place.
				fieldFilters[0].setValue(secondCode);
			} else {
				fieldFilters[0].setValue(firstCode);
			}

			fieldFilterParameter.setFieldFilters(fieldFilters);
			// Keyed by the category row's group name, so a newer pick replaces the older one; the
			// shared map is returned itself.
			arg.put(mlist.get(1).getGroupName(), fieldFilterParameter);
			return arg;
		}
		return null;
	}

	/**
	 * map 转result底层要用到的
	 * 
	 * @param arg
	 * @return
	 */
	public ScreenResult createResult(Map<String, FieldFilterParameter> arg) {
		// Copies the map's values in HashMap iteration order, which is unspecified; an empty map
		// gives an empty array.
		List<FieldFilterParameter> fieldFilterParameterlist = new ArrayList<FieldFilterParameter>();
		for (FieldFilterParameter fieldFilterParameter : arg.values()) {
			fieldFilterParameterlist.add(fieldFilterParameter);
		}
		ScreenResult result = new ScreenResult(fieldFilterParameterlist.toArray(new FieldFilterParameter[fieldFilterParameterlist.size()]));

		// The status is always RESULT_OK; nothing here reports failure.
		result.setStatus(ScreenResult.RESULT_OK);
		return result;
	}

	// 一级数据接口
	public interface LoadingFirstStageFinish {
		/**
		 * Receives the options with the "all" entry at index 0.
		 */
		void firstStageData(List<FieldFilterParameter> mlist);

		/**
		 * Called only when the first-stage status is ERROR.
		 */
		void loadingFail();
	}

	// 设置一级界面数据的接口
	public void setFirstStageScreenInterface(LoadingFirstStageFinish firstStageFinish) {
		this.firstStageFinish = firstStageFinish;
	}

	/**
	 * 创建二级界面数据接口
	 * 
	 */
	public interface LoadingSecondStageFinish {
		/**
		 * Receives the child categories with the null-code 全部 entry at index 0; never called with
		 * an empty list.
		 */
		void secondStageData(List<GoodsCategory> goodsCategories);
	}

	/**
	 * 设置二级界面数据接口
	 * 
	 * @param secondStageScreenInterface
	 */
	public void setSecondStageScreenInterface(LoadingSecondStageFinish secondStageScreenInterface) {
		// Replaces any earlier listener; only the latest one receives results.
		this.secondStageFinish = secondStageScreenInterface;
	}

}
