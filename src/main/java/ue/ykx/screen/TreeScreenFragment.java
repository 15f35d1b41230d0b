/*
 * Shows a filter panel as an expandable list, one group per field name that an injected task class
 * reports, and returns the chosen FieldFilterParameter objects to a ScreenCallbacks listener.
 * setAsyncClass and setParams have to be called before the view is created, because initData
 * builds the groups from them and marks groups already present in mParams as selected. A group's
 * options load the first time it is clicked, while goods category groups load at start together
 * with a second level of categories. Date groups open a dialog instead. Selections collect in
 * selectedParams and dateParameters, and the finish button merges them into one RESULT_OK
 * ScreenResult.
 */
package ue.ykx.screen;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.collections4.map.HashedMap;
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
import ue.core.common.util.DateUtils;
import ue.core.common.util.LogUtils;
import ue.ykx.R;
import ue.ykx.adapter.ParentAdapter;
import ue.ykx.base.BaseActivity;
import ue.ykx.base.FragmentAction;
import ue.ykx.model.ParentEntity;
import ue.ykx.util.AsyncTaskUtils;
import ue.ykx.util.Common;
import ue.ykx.util.ConfigureHelper;
import ue.ykx.util.DialogUtils;
import ue.ykx.util.ScreenInfo;
import ue.ykx.util.SelectSalesmanManager;
import ue.ykx.util.ToastUtils;
import ue.ykx.util.Utils;

/**
 * ParentAdapter calls back into the two tree-click listener methods with group and child indices,
 * and those indices line up with positions in parentEntities.
 */
public class TreeScreenFragment extends BaseActivity.BaseFragment implements View.OnClickListener, ExpandableListView.OnGroupExpandListener,
        ParentAdapter.OnChildTreeViewClickListener, ParentAdapter.OnGroupChildTreeViewClickListener {

    /**
     * May stay null. Finish and cancel then report nothing.
     */
    private ScreenCallbacks callbacks;

    /**
     * The same list instance is handed to ParentAdapter, so setValue changes here show after
     * notifyDataSetChanged. Index i is group position i.
     */
    private List<ParentEntity> parentEntities;

    /**
     * The back key calls hide(true) and finish calls hide(false). The back path never invokes the
     * callback.
     */
    private FragmentAction fragmentAction;

    private ExpandableListView groupListView;

    private ParentAdapter parentAdapter;


    private SelectSalesmanManager salesmanManager;

    private int currentYear;

    private int month;

    /**
     * Filters passed in by the caller. They are used to preselect groups, as the dialog's starting
     * state for date groups, and returned unchanged by cancel.
     */
    private FieldFilterParameter[] mParams;

    /**
     * Keyed by group name, so each group holds at most one selection and a later pick replaces the
     * earlier one. initData swaps in a new HashMap.
     */
    private Map<String, FieldFilterParameter> selectedParams = new HashedMap<>();

    /**
     * Replaced as a whole by each date dialog result, then appended after the group selections on
     * finish.
     */
    private ArrayList<FieldFilterParameter> dateParameters = new ArrayList<>();


    /**
     * Instantiated with newInstance, so the class needs an accessible no-argument constructor.
     */
    private Class<? extends LoadFieldFilterParameterListAsyncTask> asyncTaskClass;


    public void setAsyncClass(Class<? extends LoadFieldFilterParameterListAsyncTask> asyncClass) {
        this.asyncTaskClass = asyncClass;
    }


    /**
     * Builds a new task on every call. Any exception, including a null asyncTaskClass, is printed
     * and yields null, and initData then shows no groups.
     */
    public LoadFieldFilterParameterListAsyncTask getAsyncTask(String fieldName) {
        LoadFieldFilterParameterListAsyncTask asyncTask = null;
        try {
            asyncTask = asyncTaskClass.newInstance();
            asyncTask.setContext(getActivity());
            asyncTask.setName(fieldName);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return asyncTask;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_screen, container, false);


        salesmanManager = new SelectSalesmanManager(getActivity(), true, false);

        // initData has to run before initViews, because setupListView passes parentEntities to the
        // adapter and checks its group count.
        initData();
        initViews(view);

        return view;
    }

    public void setParams(FieldFilterParameter[] params) {
        this.mParams = params;
    }

    @Override
    public void onClick(View v) {
        // Handles the header back key, the finish button and the clear button in the list footer.
        switch (v.getId()) {
            case R.id.iv_back:
                fragmentAction.hide(true);
                break;
            // 确认筛选
            case R.id.tv_finish:
                // Copies the values in map iteration order, which need not match group order.
                List<FieldFilterParameter> list = new ArrayList<>();
                for (FieldFilterParameter f : selectedParams.values()) {
                    list.add(f);
                }
                FieldFilterParameter[] fieldFilterParameters = list.toArray(new FieldFilterParameter[list.size()]);
                ScreenResult screenResult = new ScreenResult(fieldFilterParameters);
                FieldFilterParameter[] params = screenResult.getParams();
                // Date filters go after the group selections, so two group picks plus a start and
                // end date produce four parameters.
                if (dateParameters != null && dateParameters.size() > 0) {
                    List<FieldFilterParameter> fieldFilterParameterList = new ArrayList<>(Arrays.asList(params));
                    fieldFilterParameterList.addAll(dateParameters);
                    FieldFilterParameter[] filterParameters = fieldFilterParameterList.toArray(new FieldFilterParameter[fieldFilterParameterList.size()]);
                    screenResult = new ScreenResult(filterParameters);
                }
                screenResult.setStatus(ScreenResult.RESULT_OK);
                if (callbacks != null) {
                    callbacks.callback(screenResult);
                }
                fragmentAction.hide(false);
                break;
            case R.id.tv_clear:
                // Each group's value becomes the "all" text again, matching what initData shows
                // for an unselected group.
                String allStr = getResources().getString(R.string.all);
                // Resets the shown text and selection of each group and clears dateParameters.
                for (ParentEntity parentEntity : parentEntities) {
                    parentEntity.setValue(allStr);
                    parentEntity.setSelect(false);
                }
                parentAdapter.notifyDataSetChanged();
                selectedParams.clear();
                dateParameters.clear();
                break;
            default:
                break;
        }
    }

    /**
     * Discards the panel's selections and reports the original mParams with RESULT_CANCEL. Without
     * a callback it does nothing.
     */
    public void cancel() {
        if (callbacks != null) {
            ScreenResult screenResult = new ScreenResult(mParams);
            screenResult.setStatus(ScreenResult.RESULT_CANCEL);
            callbacks.callback(screenResult);
        }
    }


    @Override
    public void setFragmentAction(FragmentAction fragmentAction) {
        this.fragmentAction = fragmentAction;
    }

    public void setCallback(ScreenCallbacks callbacks) {
        this.callbacks = callbacks;
    }

    @Override
    public void onGroupExpand(int groupPosition) {
        // Calls collapseGroup for every index from 0 up to the group count minus one,
        // groupPosition included.
        for (int i = 0; i < parentEntities.size(); i++) {
            groupListView.collapseGroup(i);
        }

    }

    public interface ScreenCallbacks {
        void callback(ScreenResult screenResult);
    }

    private void initViews(View view) {
        setTitle(view, R.string.screen);
        showBackKey(view, this);
        setSize(view);
        setViewClickListener(R.id.tv_finish, view, this);


        setupListView(view);

    }

    /**
     * Moves the panel down by the status bar height and aligns it right under a RelativeLayout,
     * LinearLayout or FrameLayout parent. Other parent types get only the margin. The view's
     * layout params have to be MarginLayoutParams or the cast fails.
     */
    public void setSize(View contentView) {
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) contentView.getLayoutParams();
        params.setMargins(0, ScreenInfo.STATUS_BAR_HEIGHT, 0, 0);
        if (params instanceof RelativeLayout.LayoutParams) {
            ((RelativeLayout.LayoutParams) params).addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        } else if (params instanceof LinearLayout.LayoutParams) {
            ((LinearLayout.LayoutParams) params).gravity = Gravity.RIGHT;
        } else if (params instanceof FrameLayout.LayoutParams) {
            ((FrameLayout.LayoutParams) params).gravity = Gravity.RIGHT;
        }
        contentView.setLayoutParams(params);
    }

    private void setupListView(View view) {
        groupListView = (ExpandableListView) view.findViewById(R.id.elv_screen);
        parentAdapter = new ParentAdapter(getActivity(), parentEntities);
        // The footer carrying the clear button is added before setAdapter, as older ListView
        // versions require.
        View footerView = View.inflate(getActivity(), R.layout.footer_screen_clear, null);
        groupListView.addFooterView(footerView);
        footerView.findViewById(R.id.tv_clear).setOnClickListener(this);
        groupListView.setAdapter(parentAdapter);
        groupListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                ParentEntity parentEntity = parentAdapter.getGroup(groupPosition);
                // Groups named time_date or production_date open a date dialog seeded with the
                // original mParams rather than with the current dateParameters.
                if (parentEntity != null && (parentEntity.getGroupName().equals("time_date")
                        || parentEntity.getGroupName().equals("production_date"))) {
                    DialogUtils.showDateFiltrateDialog(getActivity(), mParams, new DialogUtils.SelectDateCallback() {
                        @Override
                        public void callback(FieldFilterParameter[] parameters) {
                            // 时间筛选特殊处理
                            if (parameters != null) {
                                dateParameters = new ArrayList<>(Arrays.asList(parameters));
                                // Expects index 0 to be the start and index 1 the end, each with a
                                // first FieldFilter whose value parses as a millisecond count.
                                String startDate = DateFormatUtils.format(Long.parseLong(parameters[0].getFieldFilters()[0].getValue().toString()));
                                String endDate = DateFormatUtils.format(Long.parseLong(parameters[1].getFieldFilters()[0].getValue().toString()));
                                String content = startDate + getActivity().getString(R.string.to) + endDate;
                                parentEntity.setValue(content);
                                parentAdapter.notifyDataSetChanged();
                            }
                        }
                    });
                } else if (CollectionUtils.isEmpty(parentEntity.getFieldFilterParameters())
                        && !parentEntity.getGroupName().equals("goods_category_name")) {
                    loadChildParameters(parentEntity.getGroupName(), groupPosition);
                }

                // Returning false lets the list carry out its normal expand or collapse after this
                // handling.
                return false;
            }
        });


        parentAdapter.setOnGroupChildTreeViewClickListener(this);
        parentAdapter.setOnChildTreeViewClickListener(this);
        // 只有一个分组时直接展开
        if (parentAdapter.getGroupCount() == 1) {
            groupListView.expandGroup(0);
        }

    }


// 初始化数据
    private void initData() {
        currentYear = DateUtils.currentYear();
        // Stores one less than DateUtils.currentMonth().
        month = DateUtils.currentMonth() - 1;
        selectedParams = new HashMap<>();

        parentEntities = new ArrayList<>();
        // 查询参数
        LoadFieldFilterParameterListAsyncTask asyncTask = getAsyncTask(null);
        List<String> fieldFilterParameterNames = null;
        if (asyncTask != null) {
            fieldFilterParameterNames = asyncTask.getFieldFilterParameterNames();
        }
        List<FieldFilterParameter> filterParameters = null;
        // filterParameters stays null without mParams, and isSelector treats that as no selection.
        if (mParams != null) {
            filterParameters = Arrays.asList(mParams);
        }
        // With no names the screen shows no groups; filterParameters is built before this so an empty
        // result needs no extra check.
        if (CollectionUtils.isEmpty(fieldFilterParameterNames)) {
            return;
        }
        String all = getString(R.string.all);
        for (int i = 0; i < fieldFilterParameterNames.size(); i++) {
            ParentEntity parentEntity = new ParentEntity();

            parentEntity.setGroupName(fieldFilterParameterNames.get(i));


            if (LogUtils.IS_ENABLED) {
                LogUtils.i("名字在这"+fieldFilterParameterNames.get(i));
            }
            // Finds the caller's parameter for this field, if there is one.
            FieldFilterParameter selectParams = isSelector(filterParameters, fieldFilterParameterNames.get(i));
            if (selectParams == null) {
                parentEntity.setSelect(false);
                parentEntity.setValue(all);
            } else {
                // Arrays.asList wraps mParams without copying, so filling in a missing display
                // name here changes the caller's own parameter object.
                if (StringUtils.isEmpty(selectParams.getDisplayName())) {
                    selectParams.setDisplayName(Utils.getString(getActivity(), selectParams.getDisplayCode()));
                }
                parentEntity.setSelect(true);
                parentEntity.setValue(selectParams.getDisplayName());
                selectedParams.put(fieldFilterParameterNames.get(i), selectParams);
            }

            // Names in Common.PROPERTYS take their titles from configured property labels. Any
            // other name is looked up as a string resource.
            if (!isProperty(fieldFilterParameterNames.get(i))) {
                parentEntity.setTitle(Utils.getString(getApplication(), fieldFilterParameterNames.get(i)));
            } else {
                parentEntity.setTitle(getProperty(fieldFilterParameterNames.get(i)));
            }
            parentEntities.add(parentEntity);
            // Goods categories load at once, and i is this entity's group position because it was
            // just appended.
            if (StringUtils.isNotEmpty(fieldFilterParameterNames.get(i)) && fieldFilterParameterNames.get(i).equals("goods_category_name")) {
                loadChildParameters(fieldFilterParameterNames.get(i), i);
            }
        }



    }

    // 查询是否已经选择这个类型
    public FieldFilterParameter isSelector(List<FieldFilterParameter> filterParameters, String parentName) {
        if (CollectionUtils.isEmpty(filterParameters)) {
            return null;
        }
        for (FieldFilterParameter params : filterParameters) {
            if (params.getName().equals(parentName)) {
                return params;
            }
        }
        return null;
    }

    public boolean isProperty(String parentName) {
        // binarySearch needs Common.PROPERTYS sorted in ascending order. On an unsorted array the
        // result is undefined.
        return Arrays.binarySearch(Common.PROPERTYS, parentName) >= 0;
    }

    /**
     * Returns null for names other than property1, property2 and property3.
     */
    public String getProperty(String parentName) {
        if ("property1".equals(parentName)) {

            return ConfigureHelper.getPdaGoodsPropertyOne();
        }
        if ("property2".equals(parentName)) {

            return ConfigureHelper.getPdaGoodsPropertyTwo();
        }

        if ("property3".equals(parentName)) {

            return ConfigureHelper.getPdaGoodsPropertyThree();
        } else {
            return null;
        }
    }


    @Override
    public void onGroupChildClickPosition(int groupPosition, int childPosition) {
        ParentEntity parentEntity = parentEntities.get(groupPosition);
        String childName = parentEntities.get(groupPosition).getFieldFilterParameters().get(childPosition).getDisplayName();
        if (!getResources().getString(R.string.all).equals(parentEntity.getGroupName())) {
            selectedParams.put(parentEntity.getGroupName(), parentEntity.getFieldFilterParameters().get(childPosition));
        } else {
            selectedParams.clear();
        }
        parentAdapter.getGroup(groupPosition).setValue(childName);

    }

    // 处理商品类型点击
    @Override
    public void onClickPosition(int groupPosition, int childPosition, int pp) {
        // pp indexes the child's childNames, the category list that loadCategoryChildren fills.
        String childChildParamsName = parentEntities.get(groupPosition).getFieldFilterParameters().
                get(childPosition).getChildNames().get(pp).getName();

        String childParamsCode = parentEntities.get(groupPosition).getFieldFilterParameters().
                get(childPosition).getCode();

        String childParamsDisplayCode = parentEntities.get(groupPosition).getFieldFilterParameters().
                get(childPosition).getChildNames().get(pp).getCode();


        // Updates happen only while at least one selection exists. The stored parameter is mutated
        // in place and expects at least one FieldFilter.
        if (selectedParams != null && selectedParams.size() > 0) {
            FieldFilterParameter filterParameter = parentEntities.get(groupPosition).getFieldFilterParameters().get(childPosition);
            FieldFilter[] fieldFilters = filterParameter.getFieldFilters();
            // With child code C1 and category code C1-01 the filter value becomes C1-01. The
            // prepended category has a null code, so picking it falls back to C1.
            if (childParamsDisplayCode != null && !getResources().getString(R.string.all).equals(childChildParamsName)) {
                fieldFilters[0].setValue(childParamsDisplayCode);
            } else {
                fieldFilters[0].setValue(childParamsCode);
            }

            filterParameter.setFieldFilters(fieldFilters);

            selectedParams.put(parentEntities.get(groupPosition).getGroupName(), filterParameter);
        }
    }


    // 加载子参数

    private void loadChildParameters(final String fieldName, final int groupPosition) {
        // Uses a new task named after the field for every load. The callback updates the adapter
        // group at groupPosition.
        LoadFieldFilterParameterListAsyncTask asyncTask = getAsyncTask(fieldName);
        asyncTask.setAsyncTaskCallback(new AsyncTaskCallback<LoadFieldFilterParameterListAsyncTaskResult>() {
            @Override
            public void action(LoadFieldFilterParameterListAsyncTaskResult result) {
                if (result != null) {
                    if (result.getStatus() != AsyncTaskResult.SUCCESS) {
                        AsyncTaskUtils.handleMessage(getActivity(), result, Common.LOAD);
                    } else {
                        // Copies the result into an ArrayList so that inserting the "all" entry at
                        // index 0 works whatever list type the result holds.
                        List<FieldFilterParameter> list = new ArrayList<>(result.getFieldFilterParameters());
                        // 添加"全部"
                        list.add(0, new FieldFilterParameter(fieldName, null, getResources().getString(R.string.all), null, null, new FieldFilter[]{}));
                        // Category loads start with indices taken from this list, which includes
                        // the "all" entry at 0, so they match the group's list once it is set
                        // below.
                        if (StringUtils.isNotEmpty(fieldName) && fieldName.equals("goods_category_name")) {
                            loadCategoryParameters(list, groupPosition);
                        }
                        parentAdapter.getGroup(groupPosition).setFieldFilterParameters(list);
                        parentAdapter.notifyDataSetChanged();
                        groupListView.expandGroup(groupPosition);
                    }
                } else {
                    ToastUtils.showLong(AsyncTaskUtils.getMessageString(getActivity(), null, R.string.loading_fail));
                }
                // Runs after success, failure and a null result alike.
                dismissLoading();
            }
        });
        asyncTask.execute();
    }

    // 加载商品类型
    private void loadCategoryParameters(List<FieldFilterParameter> list, int groupPosition) {
        // Each goods_category_name entry with a non-empty id starts its own request, so three such
        // entries mean three tasks.
        for (int i = 0; i < list.size(); i++) {
            if (StringUtils.isNotEmpty(list.get(i).getName()) && list.get(i).getName().equals("goods_category_name")) {
                if (StringUtils.isNotEmpty(list.get(i).getId())) {
                    loadCategoryChildren(groupPosition, i, list.get(i).getId());
                }
            }
        }
    }

    // 加载类型的子参数
    private void loadCategoryChildren(final int groupPosition, final int childPosition, String categoryCode) {
        LoadGoodsCategoryListAsyncTask categoryListAsyncTask = new LoadGoodsCategoryListAsyncTask(getActivity(), categoryCode);
        categoryListAsyncTask.setAsyncTaskCallback(new AsyncTaskCallback<LoadGoodsCategoryListAsyncTaskResult>() {
            @Override
            public void action(LoadGoodsCategoryListAsyncTaskResult result) {
                // A null result shows the loading failure message, like loadChildParameters.
                if (result == null) {
                    ToastUtils.showLong(AsyncTaskUtils.getMessageString(getActivity(), null, R.string.loading_fail));
                } else if (result.getStatus() != AsyncTaskResult.SUCCESS) {
                    AsyncTaskUtils.handleMessage(getActivity(), result, Common.LOAD);
                } else {
                    // Prepends a "全部" category with a null code to the returned list.
                    // onClickPosition maps that null code back to the parent parameter's code.
                    List<GoodsCategory> list = result.getGoodsCategories();
                    if (CollectionUtils.isNotEmpty(list)) {
                        GoodsCategory categoryAll = new GoodsCategory();
                        categoryAll.setCode(null);
                        categoryAll.setName("全部");
                        list.add(0, categoryAll);
                        FieldFilterParameter fieldFilterParameter = parentAdapter.getGroup(groupPosition).getFieldFilterParameters().get(childPosition);
                        fieldFilterParameter.setChildNames(list);
                    } else {
                        // An empty category list collapses the group instead of attaching
                        // children.
                        groupListView.collapseGroup(groupPosition);
                    }
                }
            }
        });
        categoryListAsyncTask.execute();
    }


}
