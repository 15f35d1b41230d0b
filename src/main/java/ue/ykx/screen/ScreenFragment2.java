/*
 * Shows a filter screen as a fragment: it builds one expandable group per field name reported by a
 * parameter-loading task, fetches each group's choices when the group is first opened, and records
 * the chosen parameters in the adapter. setAsyncClass must be called before the view is created,
 * because onCreateView runs initData, which creates an instance of that task class; setParams, if
 * called by then, preselects groups. Tapping finish hands the adapter's chosen parameters to the
 * callback as a ScreenResult with RESULT_OK, clear resets every group to "all", and cancel reports
 * the starting params with RESULT_CANCEL. Choosing a goods category starts a second load that
 * opens a selector activity.
 */
package ue.ykx.screen;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSFragmentSession;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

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
import ue.core.common.util.LogUtils;
import ue.core.common.util.ObjectUtils;
import ue.ykx.R;
import ue.ykx.adapter.ScreenAdapter;
import ue.ykx.base.BaseActivity;
import ue.ykx.base.FragmentAction;
import ue.ykx.model.ScreenModel;
import ue.ykx.selector.CommonSelectorActivity;
import ue.ykx.selector.SelectorObject;
import ue.ykx.util.AsyncTaskUtils;
import ue.ykx.util.Common;
import ue.ykx.util.ConfigureHelper;
import ue.ykx.util.ScreenInfo;
import ue.ykx.util.ToastUtils;
import ue.ykx.util.Utils;

@NBSInstrumented
public class ScreenFragment2 extends BaseActivity.BaseFragment implements View.OnClickListener {

    public NBSTraceUnit _nbs_trace;

    /**
     * Used by the finish and back buttons to hide this screen, so it must be set before either is
     * tapped.
     */
    private FragmentAction fragmentAction;

    private ExpandableListView expandableListView;

    private ScreenAdapter adapter;

    private List<ScreenModel> models;

    private ScreenCallback2 callback;

    /**
     * Keyed by field name; initData fills it with the preselected params from mParams, and it is
     * handed to the adapter with the models.
     */
    private Map<String, FieldFilterParameter> selectedParameters;

    /**
     * Instantiated through its no-arg constructor on every load, so the class needs an accessible
     * nullary constructor or getAsyncTask yields null.
     */
    private Class<? extends LoadFieldFilterParameterListAsyncTask> asyncClass;

    /**
     * The parameters the screen was opened with: initData uses them to preselect groups, and
     * cancel returns them unchanged.
     */
    private FieldFilterParameter[] mParams;

    /**
     * Loads a group's choices only while its list is still empty, so each group is fetched once;
     * returning false lets the list view do its normal expand or collapse.
     */
    private ExpandableListView.OnGroupClickListener groupClickListener = new ExpandableListView.OnGroupClickListener() {
        @Override
        public boolean onGroupClick(ExpandableListView listView, View view, int groupPosition, long id) {
            ScreenModel model = adapter.getGroup(groupPosition);
            if (CollectionUtils.isEmpty(model.getFieldFilterParameters())) {
                loadGroupParameters(model.getName(), groupPosition);
            }
            return false;
        }
    };

    /**
     * Shows the tapped child's name as the group's value, then either records the parameter or,
     * for the "all" row, removes it; a non-"all" goods category choice goes on to load
     * sub-categories by the parameter's id instead of collapsing the group.
     */
    private ExpandableListView.OnChildClickListener childClickListener = new ExpandableListView.OnChildClickListener() {
        @Override
        public boolean onChildClick(ExpandableListView listView, View view, int groupPosition,
                                    int childPosition, long id) {
            FieldFilterParameter param = adapter.getChild(groupPosition, childPosition);
            adapter.getGroup(groupPosition).setValue(param.getDisplayName());
            adapter.notifyDataSetChanged();

            // The "all" row is recognised only by its display text, which matches the entry that
            // loadGroupParameters puts at index 0.
            if (!getResources().getString(R.string.all).equals(param.getDisplayName())) {
                adapter.putParameter(param);
                adapter.getGroup(groupPosition).setSelect(true);
            } else {
                adapter.removeParameter(param);
                adapter.getGroup(groupPosition).setSelect(false);
            }

            if (adapter.getGroup(groupPosition).getName().equals("goods_category_name")
                    && !getResources().getString(R.string.all).equals(param.getDisplayName())) {
                loadGoodsCategories(groupPosition, param.getId());
            } else {
                expandableListView.collapseGroup(groupPosition);
                adapter.notifyDataSetChanged();
            }
            return false;
        }
    };

    public void setAsyncClass(Class<? extends LoadFieldFilterParameterListAsyncTask> clz) {
        this.asyncClass = clz;
    }

    /**
     * Returns a fresh task on each call, or null if instantiation fails (including when asyncClass
     * is unset, since the resulting exception is caught); initData passes a null name because it
     * only needs the list of field names.
     */
    public LoadFieldFilterParameterListAsyncTask getAsyncTask(String name) {
        LoadFieldFilterParameterListAsyncTask task = null;
        try {
            task = asyncClass.newInstance();
            task.setContext(getActivity());
            task.setName(name);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return task;
    }

    public void setParams(FieldFilterParameter[] params) {
        this.mParams = params;
    }

    /**
     * Builds one ScreenModel per field name. A field with a same-named entry in mParams is marked
     * selected, shows that entry's display name and is put into selectedParameters; otherwise it
     * shows "all". For example, with field names [goods_category_name, property1] and mParams
     * holding a property1 entry named "Red", group 0 shows "all" and is unselected, while group 1
     * shows "Red", is selected and is titled from getPdaGoodsPropertyOne.
     */
    private void initData() {
        selectedParameters = new HashMap<>();
        models = new ArrayList<>();

        LoadFieldFilterParameterListAsyncTask asyncTask = getAsyncTask(null);
        List<String> fieldNames = null;
        if (asyncTask != null) {
            fieldNames = asyncTask.getFieldFilterParameterNames();
        }

        List<FieldFilterParameter> params = null;
        if (mParams != null) {
            params = Arrays.asList(mParams);
        }

        // The lists are created before this return, so when no field names are available the
        // adapter still receives empty, non-null collections and shows no groups.
        if (CollectionUtils.isEmpty(fieldNames)) {
            return;
        }

        String all = getString(R.string.all);
        for (int i = 0; i < fieldNames.size(); i++) {
            ScreenModel model = new ScreenModel();
            model.setName(fieldNames.get(i));
            if (LogUtils.IS_ENABLED) {
                LogUtils.i("名字在这" + fieldNames.get(i));
            }
            FieldFilterParameter param = isSelector(params, fieldNames.get(i));
            if (param == null) {
                model.setSelect(false);
                model.setValue(all);
            } else {
                // A preselected param with no display name gets one resolved from its display
                // code, so the group never shows an empty value.
                if (StringUtils.isEmpty(param.getDisplayName())) {
                    param.setDisplayName(Utils.getString(getActivity(), param.getDisplayCode()));
                }
                model.setSelect(true);
                model.setValue(param.getDisplayName());
                selectedParameters.put(fieldNames.get(i), param);
            }
            // property1 to property3 take their titles from configuration; every other field name
            // is resolved as a string key.
            if (!isProperty(fieldNames.get(i))) {
                model.setTitle(Utils.getString(getApplication(), fieldNames.get(i)));
            } else {
                model.setTitle(getProperty(fieldNames.get(i)));
            }
            models.add(model);
        }
    }

    /**
     * Null-safe match on display code that returns the first hit, or null for an empty list or no
     * match.
     */
    public FieldFilterParameter isSelectorDate(List<FieldFilterParameter> params, String displayCode) {
        if (CollectionUtils.isEmpty(params)) {
            return null;
        }
        for (FieldFilterParameter param : params) {
            if (StringUtils.equals(param.getDisplayCode(), displayCode)) {
                return param;
            }
        }
        return null;
    }

    /**
     * Returns the first param whose name equals the given name, or null; param.getName() is
     * dereferenced, so each param must have a non-null name.
     */
    public FieldFilterParameter isSelector(List<FieldFilterParameter> params, String name) {
        if (CollectionUtils.isEmpty(params)) {
            return null;
        }
        FieldFilterParameter fieldFilterParameter = null;
        for (FieldFilterParameter param : params) {
            if (param.getName().equals(name)) {
                fieldFilterParameter = param;
                return fieldFilterParameter;
            }
        }
        return fieldFilterParameter;
    }

    /**
     * Arrays.binarySearch only gives a defined answer if Common.PROPERTYS is sorted ascending.
     */
    public boolean isProperty(String name) {
        return Arrays.binarySearch(Common.PROPERTYS, name) >= 0;
    }

    /**
     * Returns null for any name other than property1, property2 or property3.
     */
    public String getProperty(String name) {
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

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        NBSFragmentSession.fragmentOnCreateViewBegin(getClass().getName(), "ue.ykx.screen.ScreenFragment2", container);
        View rootView = inflater.inflate(R.layout.fragment_screen, container, false);

        // initData must run first because initViews builds the adapter from models and
        // selectedParameters.
        initData();
        initViews(rootView);

        NBSFragmentSession.fragmentOnCreateViewEnd(getClass().getName(), "ue.ykx.screen.ScreenFragment2");
        return rootView;
    }

    private void initViews(View view) {
        // 设置标题栏
        setTitle(view, R.string.screen);

        showBackKey(view, this);

        setSize(view);

        // 处理按钮的事件
        setViewClickListener(R.id.tv_finish, view, this);

        initExpandableList(view);
    }

    /**
     * Pushes the root view down by the status bar height and aligns it to the right using
     * whichever parent layout type its params belong to. The unconditional MarginLayoutParams cast
     * needs the root to have layout params, which inflate only sets when it is given a container.
     */
    public void setSize(View view1) {
        View view = view1;
        ViewGroup.LayoutParams params = view1.getLayoutParams();
        ((ViewGroup.MarginLayoutParams) params).setMargins(
                0, ScreenInfo.STATUS_BAR_HEIGHT, 0, 0);

        if (params instanceof android.widget.RelativeLayout.LayoutParams) {
            android.widget.RelativeLayout.LayoutParams layoutParams1 = (android.widget.RelativeLayout.LayoutParams) params;
            layoutParams1.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        } else if (params instanceof android.widget.LinearLayout.LayoutParams) {
            LinearLayout.LayoutParams layoutParams1 = (LinearLayout.LayoutParams) params;
            layoutParams1.gravity = Gravity.RIGHT;
        } else if (params instanceof android.widget.FrameLayout.LayoutParams) {
            FrameLayout.LayoutParams layoutParams1 = (FrameLayout.LayoutParams) params;
            layoutParams1.gravity = Gravity.RIGHT;
        }
        view.setLayoutParams(params);
    }


    /**
     * The footer with the clear button is added before setAdapter, which older Android versions
     * require for list footers.
     */
    private void initExpandableList(View view) {
        // 筛选组列表
        expandableListView = (ExpandableListView) view.findViewById(R.id.elv_screen);

        adapter = new ScreenAdapter(getActivity(), -1, models, selectedParameters, expandableListView);

        View clearView = View.inflate(getActivity(), R.layout.footer_screen_clear, null);
        expandableListView.addFooterView(clearView);
        clearView.findViewById(R.id.tv_clear).setOnClickListener(this);

        expandableListView.setAdapter(adapter);

        expandableListView.setOnGroupClickListener(groupClickListener);
        expandableListView.setOnChildClickListener(childClickListener);
        
        // 当组只有一个的时候
        if (adapter.getGroupCount() == 1) {
            // 如果组是时间类型的 直接设置展开
            ScreenModel screenModel = models.get(0);
            if (!screenModel.isDate()) {
                loadGroupParameters(screenModel.getName(), 0);
            } else {
                expandableListView.expandGroup(0);
            }
        }

    }

    /**
     * 加载过滤字段
     */
    private void loadGroupParameters(final String name, final int groupPosition) {

        // On success the choices are stored in the group with a synthetic "all" entry first, and
        // the group is expanded; a failed status goes to the shared message handler, and a null
        // result shows a load-failure toast. The loading indicator is shown after execute and
        // dismissed in the callback on every branch.
        LoadFieldFilterParameterListAsyncTask asyncTask = getAsyncTask(name);
        asyncTask.setAsyncTaskCallback(new AsyncTaskCallback<LoadFieldFilterParameterListAsyncTaskResult>() {
            public void action(LoadFieldFilterParameterListAsyncTaskResult result) {
                if (result != null) {
                    if (result.getStatus() != AsyncTaskResult.SUCCESS) {
                        AsyncTaskUtils.handleMessage(getActivity(), result, Common.LOAD);
                    } else {
                        // Copying lets the "all" row be prepended without changing the result's
                        // own list.
                        List<FieldFilterParameter> parameters = new ArrayList<>(result.getFieldFilterParameters());

                        // 添加全部不限的item
                        parameters.add(0,
                                new FieldFilterParameter(name, null,
                                        getResources().getString(R.string.all),
                                        null, null, new FieldFilter[0]));

                        adapter.getGroup(groupPosition).setFieldFilterParameters(parameters);
                        adapter.notifyDataSetChanged();
                        expandableListView.expandGroup(groupPosition);
                    }
                } else {
                    ToastUtils.showLong(AsyncTaskUtils.getMessageString(
                            getActivity(), null, R.string.loading_fail));
                }

                dismissLoading();
            }
        });
        asyncTask.execute();

        showLoading();
    }

    /**
     * Loads categories beneath the given id. A non-empty list gets a "全部" entry with a null code
     * at the front and is shown in a selector with request code 200, passing only the names; an
     * empty list just collapses the group.
     */
    private void loadGoodsCategories(final int groupPosition, final String id) {
        LoadGoodsCategoryListAsyncTask asyncTask = new LoadGoodsCategoryListAsyncTask(getActivity(), id);
        asyncTask.setAsyncTaskCallback(new AsyncTaskCallback<LoadGoodsCategoryListAsyncTaskResult>() {
            public void action(LoadGoodsCategoryListAsyncTaskResult result) {
                if (result == null) {
                    ToastUtils.showLong(AsyncTaskUtils.getMessageString(
                            getActivity(), null, R.string.loading_fail));
                } else if (result.getStatus() != AsyncTaskResult.SUCCESS) {
                    AsyncTaskUtils.handleMessage(getActivity(), result, Common.LOAD);
                } else {
                    List<GoodsCategory> goodsCategories = result.getGoodsCategories();

                    if (CollectionUtils.isNotEmpty(goodsCategories)) {
                        GoodsCategory all = new GoodsCategory();
                        all.setCode(null);
                        all.setName("全部");
                        goodsCategories.add(0, all);

                        ArrayList<SelectorObject> array = new ArrayList<>();
                        for (int i = 0; i < goodsCategories.size(); i++) {
                            SelectorObject selectorObject = new SelectorObject();
                            selectorObject.setName(goodsCategories.get(i).getName());
                            array.add(selectorObject);
                        }

                        startSelectorActivity(R.string.title_select_goods_category, "全部", array, 200);
                    } else {
                        expandableListView.collapseGroup(groupPosition);
                        adapter.notifyDataSetChanged();
                    }
                }
            }
        });

        asyncTask.execute();
    }

    /**
     * The selector reads the title resource id, the default name and the list of options from
     * these extras.
     */
    private void startSelectorActivity(int title, String name,
                                       ArrayList<SelectorObject> array, int requestCode) {
        Intent intent = new Intent(getActivity(), CommonSelectorActivity.class);
        intent.putExtra("title", title);
        intent.putExtra("name", name);
        intent.putExtra("selector", array);
        startActivityForResult(intent, requestCode);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any request code with RESULT_OK only toasts the returned name; the adapter's parameters
        // are not changed here.
        if (resultCode == Activity.RESULT_OK) {
            String selectName = data.getStringExtra("name");
            ToastUtils.showLong(ObjectUtils.toString(selectName));
        }
    }

    @Override
    public void onClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v, this);

        switch (v.getId()) {
            case R.id.tv_finish:
                List<FieldFilterParameter> arrayList = new ArrayList<>();
                // The adapter's parameter values are copied into a list and then an array sized to
                // match, so the result holds exactly the current choices.
                for (FieldFilterParameter param : adapter.getParameterValues()) {
                    arrayList.add(param);
                }
                FieldFilterParameter[] params = arrayList.toArray(new FieldFilterParameter[arrayList.size()]);
                ScreenResult data = new ScreenResult(params);
                data.setStatus(ScreenResult.RESULT_OK);
                if (callback != null) {
                    callback.callback(data);
                }
                // The finish button and the back button pass different flags to hide.
                fragmentAction.hide(false);
                break;
            case R.id.tv_clear:
                String all = getResources().getString(R.string.all);
                // Clearing resets every model to "all" and unselected, collapses all groups and
                // empties the adapter's parameter map.
                for (ScreenModel model : models) {
                    model.setValue(all);
                    model.setSelect(false);
                }
                adapter.notifyDataSetChanged(models);
                adapter.collapseGroupAll();
                adapter.clearParameterMap();
                break;
            case R.id.iv_back:
                fragmentAction.hide(true);
                break;
        }

        NBSActionInstrumentation.onClickEventExit();
    }

    /**
     * Reports the original mParams, possibly null, rather than any choices made on screen; without
     * a callback nothing happens.
     */
    public void cancel() {
        if (callback != null) {
            ScreenResult data = new ScreenResult(mParams);
            data.setStatus(ScreenResult.RESULT_CANCEL);
            callback.callback(data);
        }
    }

    @Override
    public void setFragmentAction(FragmentAction fragmentAction) {
        this.fragmentAction = fragmentAction;
    }

    public void setCallback(ScreenCallback2 callback) {
        this.callback = callback;
    }

    /**
     * Each lifecycle override wraps the super call in the instrumentation's begin and end hooks.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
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
        NBSFragmentSession.fragmentSessionResumeBegin(getClass().getName(), "ue.ykx.screen.ScreenFragment2");
        super.onResume();
        NBSFragmentSession.fragmentSessionResumeEnd(getClass().getName(), "ue.ykx.screen.ScreenFragment2");
    }

    @Override
    public void onStart() {
        NBSFragmentSession.getInstance().fragmentSessionStarted(getClass().getName(), "ue.ykx.screen.ScreenFragment2");
        super.onStart();
        NBSFragmentSession.fragmentStartEnd(getClass().getName(), "ue.ykx.screen.ScreenFragment2");
    }

    /**
     * Receives both the RESULT_OK result from finish and the RESULT_CANCEL result from cancel.
     */
    public interface ScreenCallback2 {
        void callback(ScreenResult result);
    }


}
