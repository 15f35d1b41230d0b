/*
 * Shows a right-aligned filter panel as a three-level expandable list and returns the user's picks
 * as FieldFilterParameter arrays through ScreenCallbacks. Top-level rows come from the parameter
 * names of a task class given to setAsyncClass. Each name's options load asynchronously into
 * level-one rows, and the options under "goods_category_name" also load goods categories as
 * level-two rows. Row clicks update two maps keyed by top-level parameter name, plus the selected
 * and open flags on the shared NewScreenBean tree that the adapter draws. The finish button writes
 * each chosen value into its parameter's first field filter and passes the list to the callback,
 * while the clear footer rebuilds the tree without presets.
 */
package ue.ykx.screen;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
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
import ue.core.common.query.FieldFilterParameter;
import ue.ykx.R;
import ue.ykx.base.BaseActivity;
import ue.ykx.base.FragmentAction;
import ue.ykx.screen.adapter.NewTreeScreenFragmentListViewAdapter;
import ue.ykx.screen.bean.NewScreenBean;
import ue.ykx.util.AsyncTaskUtils;
import ue.ykx.util.Common;
import ue.ykx.util.ScreenInfo;
import ue.ykx.util.ToastUtils;
import ue.ykx.util.Utils;

/**
 * Hosted by a BaseActivity, which onCreateView casts getActivity() to. setAsyncClass must be
 * called before the view is created, because onCreateView builds the top level straight away.
 */
@NBSInstrumented
public class NewTreeScreenFragment extends BaseActivity.BaseFragment implements
        View.OnClickListener {
    private View rootView;
    private BaseActivity activity;
    private Context mContext;

    /**
     * Single list that shows all three levels; the adapter expands and collapses child rows inside
     * it rather than using nested lists.
     */
    private ListView listView;
    private NewTreeScreenFragmentListViewAdapter listAdapter;

    private List<FieldFilterParameter> fieldFilterList;
    /**
     * Receives the outcome of finish or cancel; when it is null both buttons still work but report
     * nothing.
     */
    private ScreenCallbacks callback;
    /**
     * Used to close the panel: back passes true to hide and finish passes false.
     */
    private FragmentAction fragmentAction;
    /**
     * Top-level rows only, one per parameter name; deeper rows hang off each bean's child list and
     * are reached through the tree.
     */
    private List<NewScreenBean> beanList;
    //key 是参数基类的基本参数名
    private Map<String, FieldFilterParameter> selectedParams;
    /**
     * Same keys as selectedParams. Holds the value that finish writes into the matching
     * parameter's first field filter, either a level-one option's own value or a category code.
     */
    private Map<String, Object> selectedValues;
    private FieldFilterParameter defaultParameter = new FieldFilterParameter();
    private View clearFooterView;
    List<String> parameterNames = new ArrayList<>();
    /**
     * Stays true until the clear footer is pressed, after which presets from setParams are no
     * longer matched onto rebuilt trees.
     */
    private boolean applyParams = true;
    /**
     * Instantiated by reflection for every load, so it needs a public no-argument constructor.
     */
    private Class<? extends LoadFieldFilterParameterListAsyncTask> asyncClass;
    /**
     * Presets from setParams; matched against level-one rows by message 0 and returned unchanged
     * by cancel.
     */
    private FieldFilterParameter[] mParams;
    /**
     * Appended to the finish result when non-empty.
     */
    private ArrayList<FieldFilterParameter> extraParams = new ArrayList<>();
    /**
     * Created in initEvent, on the thread that builds the view, so message 0 is handled on that
     * thread.
     */
    private Handler handler;


    public interface ScreenCallbacks {
        public void callback(ScreenResult result);
    }

    public NBSTraceUnit _nbs_trace;
    /**
     * The instrumentation begin and end calls bracket the whole view setup; the temporary variable
     * keeps the return after the end call.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        NBSFragmentSession.fragmentOnCreateViewBegin(getClass().getName(),
                "ue.ykx.screen.NewTreeScreenFragment", container);
        // With attachToRoot false the root view still gets layout params generated from container,
        // which setSize later casts and edits.
        rootView = inflater.inflate(R.layout.fragment_new_screen, container, false);//设置主界面要加载的xml
        activity = (BaseActivity) getActivity();
        // Order matters: initData creates the adapter and maps that initEvent then fills through
        // initListView and loadTopLevel.
        initView();
        initData();
        initEvent();
        View _tempView = rootView;
        NBSFragmentSession.fragmentOnCreateViewEnd(getClass().getName(),
                "ue.ykx.screen.NewTreeScreenFragment");
        return _tempView;
    }

    private void initView() {
        setTitle(rootView, R.string.screen);
        showBackKey(rootView, this);
        setSize(rootView);
        setViewClickListener(R.id.tv_finish, rootView, this);
        listView = (ListView) rootView.findViewById(R.id.lv_screen);
        // The clear footer is added before any adapter is set on the list, so it stays at the
        // bottom under all rows.
        clearFooterView = View.inflate(getActivity(), R.layout.footer_screen_clear, null);
        clearFooterView.findViewById(R.id.tv_clear).setOnClickListener(this);
        listView.addFooterView(clearFooterView);
    }

    /**
     * Click handling branches on the bean's class code: 0 for parameter names, 1 for options, 2
     * for goods categories.
     */
    private void initListView() {
        listView.setAdapter(listAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                NBSActionInstrumentation.onItemClickEnter(view, position, this);
                // Rows are looked up through the adapter, not beanList, because beanList holds
                // only the top level while the adapter also lists expanded children.
                NewScreenBean newScreenBean = (NewScreenBean) listAdapter.getItem(position);
                switch (newScreenBean.getClassCode()) {
                    // Top-level rows only toggle open or closed; they never change the selection
                    // maps.
                    case 0:
                        if (newScreenBean.is_open()) {
                            // Open level-one children are collapsed first so that their category
                            // rows are also removed before their parent's rows go.
                            for (NewScreenBean temp : newScreenBean.getChildList()) { //将二级的关闭

                                if (temp.is_open()) {
                                    // Collapse calls pass -1 and 8; expand calls pass the clicked
                                    // row position and 1 so children are placed after that row.
                                    listAdapter.setCacheList(temp.getChildList(), -1, 8);
                                    temp.setIs_open(false);
                                }
                            }
                            listAdapter.setCacheList(newScreenBean.getChildList(), -1, 8);
                            newScreenBean.setIs_open(false);

                        } else {
                            // A name whose option load failed or returned nothing has no children
                            // and simply does not open.
                            if (newScreenBean.getChildList() != null && newScreenBean.getChildList().size() > 0) {
                                listAdapter.setCacheList(newScreenBean.getChildList(), position, 1);
                                newScreenBean.setIs_open(true);
                            }
                        }
                        break;
                    case 1:
                        // A level-one bean's father is a top-level bean whose original bean is the
                        // parameter name string, so this is the key into both maps.
                        final String parentParameterName = (String) newScreenBean.getFatherBean().getOriginal_bean();
                        //如果选择的是全部
                        String all = getResources().getString(R.string.all);
                        // The leading "all" row is found by its display name and clears this
                        // parameter, so finish will leave it out of the result.
                        if (StringUtils.equals(newScreenBean.getName(), all)) {
                            selectedValues.put(parentParameterName, null);
                            selectedParams.put(parentParameterName, null);
                        } else {

                            // Other level-one rows carry the FieldFilterParameter loaded for them;
                            // only its first field filter's value is kept as the selected value.
                            FieldFilterParameter filterParameter = (FieldFilterParameter) newScreenBean.getOriginal_bean();
                            if (parentParameterName != null) {
                                selectedParams.put(parentParameterName, filterParameter);
                                Object value = filterParameter.getFieldFilters()[0].getValue();
                                selectedValues.put(parentParameterName, value);
                            }

                        }

                        // Only level-one rows under the goods category parameter normally have
                        // children, so other options just get selected.
                        if (newScreenBean.getChildList() != null && newScreenBean.getChildList().size() > 0) {

                            if (newScreenBean.is_open()) {
                                listAdapter.setCacheList(newScreenBean.getChildList(), -1, 8);
                                newScreenBean.setIs_open(false);

                            } else if (newScreenBean.getChildList() != null && newScreenBean.getChildList().size() > 0) {
                                listAdapter.setCacheList(newScreenBean.getChildList(), position, 1);
                                newScreenBean.setIs_open(true);
                            }
                        }

                        //如果上级的非自身的孩子不为空
                        if (newScreenBean.getFatherBean().getChildBean() != null
                                && newScreenBean.getFatherBean().getChildBean() != newScreenBean) {
                            // The father's childBean is the sibling chosen before. It is
                            // deselected, collapsed and stripped of its chosen category so that
                            // one option per parameter stays marked.
                            NewScreenBean childBean = newScreenBean.getFatherBean().getChildBean();
                            childBean.setIs_selected(false);
                            if (childBean.is_open()) {//将其孩子全部关闭

                                listAdapter.setCacheList(childBean.getChildList(), -1, 8);
                                childBean.setIs_open(false);
                            }
                            if (childBean.getChildBean() != null) {//把上一次选择的三级去掉
                                childBean.getChildBean().setIs_selected(false);
                                childBean.setChildBean(null);
                            }
                        }
                        // Recording this row as the father's childBean is what lets the next click
                        // on a sibling find and clear it.
                        if (newScreenBean.getFatherBean() != null) {
                            newScreenBean.getFatherBean().setChildBean(newScreenBean);
                            newScreenBean.setIs_selected(true);
                        }
                        // Repaints the flag changes; expanding or collapsing went through
                        // setCacheList above.
                        listAdapter.notifyDataSetChanged();

                        break;
                    case 2:
                        // A category row's grandparent is the top-level bean, so the parameter
                        // name is two steps up.
                        final String grandparentParameterName = (String) newScreenBean.getFatherBean().getFatherBean().getOriginal_bean();
                        if (StringUtils.isNotEmpty(grandparentParameterName)) {
                            // The value is changed only when some option of this parameter is
                            // already in selectedParams; without it there is no parameter for
                            // finish to write the value into.
                            FieldFilterParameter parameter = selectedParams.get(grandparentParameterName);
                            if(parameter != null) {

                                String name =getResources().getString(R.string.all);

                                //判断为全部的逻辑
                                if (StringUtils.equals(newScreenBean.getName(), name)) {
                                    // The category list's leading "all" row stands for the whole
                                    // option, so the option's own filter value is restored instead
                                    // of a category code.
                                    FieldFilterParameter filterParameter = (FieldFilterParameter) newScreenBean.getFatherBean().getOriginal_bean();

                                    Object value = filterParameter.getFieldFilters()[0].getValue();
                                    selectedValues.put(grandparentParameterName, value);

                                } else {
                                    // Other category rows store their category code. For example,
                                    // picking a category with code C under option P stores C under
                                    // P's parameter name, and finish writes C into P's first field
                                    // filter.
                                    String object = ((GoodsCategory) newScreenBean.getOriginal_bean()).getCode();
                                    selectedValues.put(grandparentParameterName, object);
                                }



                            }
                            //如果上级的非自身的孩子不为空
                            if (newScreenBean.getFatherBean().getChildBean() != null
                                    && newScreenBean.getFatherBean().getChildBean() != newScreenBean) {
                                // Only the previous category is deselected here; the selection
                                // maps were already updated above.
                                newScreenBean.getFatherBean().getChildBean().setIs_selected(false);
                            }
                            if (newScreenBean.getFatherBean() != null) {
                                newScreenBean.getFatherBean().setChildBean(newScreenBean);
                                newScreenBean.setIs_selected(true);
                            }
                        }
                        listAdapter.notifyDataSetChanged();
                        break;
                }
                NBSActionInstrumentation.onItemClickExit();
            }
        });
    }

    /**
     * Called before initEvent; nothing here touches the network.
     */
    private void initData() {
        mContext = getActivity();
        fieldFilterList = new ArrayList<FieldFilterParameter>();
        beanList = new ArrayList<>();
        selectedParams = new HashMap<>();
        selectedValues = new HashMap<>();
        listAdapter = new NewTreeScreenFragmentListViewAdapter(mContext);
    }

    /**
     * Also used by the clear footer to rebuild the tree. Clearing beanList in place keeps the list
     * the adapter already holds.
     */
    private void loadTopLevel() {

        if(beanList != null && beanList.size() > 0){
            beanList.clear();
        }

        // This task gets no name and is never executed; it is used only for its list of parameter
        // names. If asyncClass is null, getAsyncTask returns null and no rows are built.
        LoadFieldFilterParameterListAsyncTask parameterTask = getAsyncTask(null);
        List<String> fieldFilterParameterNames = null;
        if (parameterTask != null) {
            fieldFilterParameterNames = parameterTask.getFieldFilterParameterNames();
        }
        if (CollectionUtils.isEmpty(fieldFilterParameterNames)) {
            return;
        }
        // Starts with null entries so that every parameter name is a key in both maps before
        // anything is chosen.
        parameterNames = fieldFilterParameterNames;
        for (int i = 0; i < fieldFilterParameterNames.size(); i++) {
            //将顶层的id加入到全部selected中去
            selectedParams.put(fieldFilterParameterNames.get(i), null);
            selectedValues.put(fieldFilterParameterNames.get(i), null);
            NewScreenBean newScreenBean = new NewScreenBean();
            newScreenBean.setIs_selected(false);
            newScreenBean.setOriginal_bean(fieldFilterParameterNames.get(i));
            newScreenBean.setParent_name("\u7b2c\u4e00\u7ea7");
            // Top-level ids are "0" followed by the index, so the third name gets "02".
            newScreenBean.setParent_id("0" + i);
            newScreenBean.setClassCode(0);
            newScreenBean.setId("0" + i);
            // The parameter name is turned into the row label through Utils.getString; the raw
            // name is kept as the original bean and used as the map key.
            newScreenBean.setName(Utils.getString(activity, fieldFilterParameterNames.get(i)));
            beanList.add(newScreenBean);
            // Options for each name are requested right after its row is added, so top rows show
            // at once and fill in as each task returns.
            loadChildParams(fieldFilterParameterNames.get(i), i, newScreenBean);
        }

    }

    /**
     * The list must have its adapter and listener before loadTopLevel, which can start callbacks
     * that touch the tree.
     */
    private void initEvent() {
        initListView();
        loadTopLevel();
        // The adapter gets beanList at once; children are attached to its beans later by the async
        // callbacks and appear after a later notifyDataSetChanged.
        listAdapter.setDataList(beanList);
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // Message 0 is sent only after the category list for the last level-one child of
                // goods_category_name has loaded. This step re-applies the presets from setParams
                // and then refreshes the adapter, which already holds beanList.
                if (msg.what == 0) { //开始完成所有的刷新重置的操作
                    // Only message 0 applies presets, and only loadGoodsCategories sends it, so
                    // presets are matched only when "goods_category_name" is one of the parameter
                    // names.
                    if (applyParams && mParams != null) {
                        // Gathers every level-one row except the leading "all" rows, whose
                        // original bean is null.
                        List<NewScreenBean> allThird = new ArrayList<>();
                        for (NewScreenBean parent : beanList) {
                            if (parent.getChildList() != null) {
                                for (NewScreenBean second : parent.getChildList()) {
                                    FieldFilterParameter original = (FieldFilterParameter) second.getOriginal_bean();
                                    if (original != null) {
                                        allThird.add(second);
                                    }
                                }
                            }

                        }
                        //匹配所有二级的
                        List<FieldFilterParameter> fieldFilterParameters = Arrays.asList(mParams);
                        // Each preset is compared with all gathered rows: by display name when it
                        // has one, otherwise by display code. A preset with neither matches
                        // nothing.
                        for (FieldFilterParameter fieldFilterParameter : fieldFilterParameters) {
                            String displayName = fieldFilterParameter.getDisplayName();
                            String displayCode = fieldFilterParameter.getDisplayCode();
                            String parentID = fieldFilterParameter.getId();
                            for (NewScreenBean third : allThird) {
                                FieldFilterParameter thirdOriginal = (FieldFilterParameter) third.getOriginal_bean();
                                if (StringUtils.isNotEmpty(displayName)) {
                                    if (StringUtils.equals(thirdOriginal.getDisplayName(), displayName)) {
                                        third.setIs_selected(true);
                                        third.getFatherBean().setChildBean(third);
                                        String fatherParamName = (String) third.getFatherBean().getOriginal_bean();
                                        // The value comes from the matched row's parameter, while
                                        // selectedParams stores the preset object, so finish
                                        // writes that value into the preset's first field filter.
                                        Object value = ((FieldFilterParameter) third.getOriginal_bean()).getFieldFilters()[0].getValue();
                                        selectedValues.put(fatherParamName, value);
                                        selectedParams.put(fatherParamName,  fieldFilterParameter);
                                    }
                                } else if (StringUtils.isNotEmpty(displayCode)) {
                                    if (StringUtils.equals(thirdOriginal.getDisplayCode(), displayCode)) {
                                        third.setIs_selected(true);
                                        third.getFatherBean().setChildBean(third);
                                        String fatherParamName = (String) third.getFatherBean().getOriginal_bean();
                                        Object value = ((FieldFilterParameter) third.getOriginal_bean()).getFieldFilters()[0].getValue();
                                        selectedValues.put(fatherParamName, value);
                                        selectedParams.put(fatherParamName, fieldFilterParameter);
                                    }
                                }
                            }
                        }
                    }
                    // Runs even when nothing is applied, so category rows loaded late get drawn.
                    listAdapter.notifyDataSetChanged();
                }
                super.handleMessage(msg);
            }
        };

    }

    public void setAsyncClass(Class<? extends LoadFieldFilterParameterListAsyncTask> asyncClass) {

        this.asyncClass = asyncClass;
    }

    /**
     * Creates a fresh task on each call, so each load has its own callback. Any failure, including
     * a null asyncClass, is printed and gives null.
     */
    public LoadFieldFilterParameterListAsyncTask getAsyncTask(String parameterName) {

        LoadFieldFilterParameterListAsyncTask asyncTask = null;
        try {
            asyncTask = asyncClass.newInstance();
            asyncTask.setContext(getActivity());
            asyncTask.setName(parameterName);
        } catch (Exception e) {

            e.printStackTrace();
        }
        return asyncTask;
    }

    /**
     * Pushes the panel below the status bar and right-aligns it in whichever layout type the
     * parent uses.
     */
    public void setSize(View rootView) {


            RelativeLayout.LayoutParams layoutParams = null;
            ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) rootView
                    .getLayoutParams();
            marginLayoutParams
                    .setMargins(0, ScreenInfo.STATUS_BAR_HEIGHT, 0, 0);
            // Parents of other layout types only get the top margin.
            if (marginLayoutParams instanceof RelativeLayout.LayoutParams) {
                layoutParams = (RelativeLayout.LayoutParams) marginLayoutParams;
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            } else if (marginLayoutParams instanceof LinearLayout.LayoutParams){
                ((LinearLayout.LayoutParams) marginLayoutParams).gravity = Gravity.RIGHT;
            } else if (marginLayoutParams instanceof FrameLayout.LayoutParams) {
                ((FrameLayout.LayoutParams) marginLayoutParams).gravity = Gravity.RIGHT;
            }
            rootView.setLayoutParams(marginLayoutParams);


    }

    /**
     * 获得外界穿传过来的设置好的参数
     *
     * @param params
     */
    public void setParams(FieldFilterParameter[] params) {
        // Takes effect only if set before the goods category loads finish, since the presets are
        // read by message 0.
        this.mParams = params;
    }


    //加载第二级

    private void loadChildParams(final String parameterName, int parentPosition, final NewScreenBean father) {

        // A task tied to this parameter name, which loads that name's options.
        LoadFieldFilterParameterListAsyncTask task = getAsyncTask(parameterName);
        task.setAsyncTaskCallback(new AsyncTaskCallback<LoadFieldFilterParameterListAsyncTaskResult>() {
            @Override
            public void action(LoadFieldFilterParameterListAsyncTaskResult result) {

                if (result != null) {

                    switch (result.getStatus()) {
                        case AsyncTaskResult.SUCCESS: //成功
                            List<FieldFilterParameter> fieldFilterParameterList = result.getFieldFilterParameters();
                            // An empty or null list leaves the father without children, so its row
                            // never opens.
                            if (fieldFilterParameterList != null && fieldFilterParameterList.size() > 0) {
                                List<NewScreenBean> childList = new ArrayList<>();
                                int i = 0;
                                for (FieldFilterParameter fieldFilterParameter : fieldFilterParameterList) {
                                    NewScreenBean newScreenBean = new NewScreenBean();
                                    newScreenBean.setName(fieldFilterParameter.getDisplayName());
                                    // Level-one ids are "1" followed by the index within this
                                    // parameter, so ids repeat across parameters.
                                    newScreenBean.setId("1" + i);
                                    newScreenBean.setDisplay_code(fieldFilterParameter.getDisplayCode());
                                    newScreenBean.setParent_name(father.getName());
                                    newScreenBean.setParent_id(father.getId());
                                    newScreenBean.setClassCode(1);
                                    newScreenBean.setOriginal_bean(fieldFilterParameter);
                                    newScreenBean.setIs_selected(false);
                                    newScreenBean.setFatherBean(father);
                                    childList.add(newScreenBean);
                                    i++;


                                }
                                // The extra "all" row has a null original bean; click handling and
                                // preset matching both depend on that to tell it apart.
                                NewScreenBean newScreenBean = new NewScreenBean();
                                newScreenBean.setName("\u5168\u90e8");
                                newScreenBean.setId("-1");
                                newScreenBean.setParent_id(father.getId());
                                newScreenBean.setParent_name(father.getName());
                                newScreenBean.setFatherBean(father);
                                newScreenBean.setClassCode(1);
                                newScreenBean.setOriginal_bean(null);
                                // Inserted at index 0 after the loop, so the last index is always
                                // a real option.
                                childList.add(0, newScreenBean);
                                father.setChildList(childList);

                                //如果发现当前是商品分类的时候
                                String code = (String)father.getOriginal_bean();
                                // Only options of this parameter load a third level of goods
                                // categories, each fetched by the option's id.
                                if(code != null && code.equals("goods_category_name")) {
                                    for (int i1 = 0; i1 < childList.size(); i1++) {
                                        NewScreenBean two = childList.get(i1);
                                        FieldFilterParameter parameter = (FieldFilterParameter) two.getOriginal_bean();

                                        if (parameter != null) {

                                            // The last real option gets type 1, so its category
                                            // load is the one that sends message 0.
                                            if (i1 == childList.size() - 1) {
                                                loadGoodsCategories(parameter.getId(), two, 1);
                                            } else {
                                                loadGoodsCategories(parameter.getId(), two, 0);
                                            }


                                        }
                                    }

                                }

                            }


                            break;

                        // Errors are silently dropped; other non-success statuses are shown by
                        // AsyncTaskUtils.
                        case AsyncTaskResult.ERROR: {
                            break;
                        }
                        default:
                            AsyncTaskUtils.handleMessage(getActivity(), result, Common.LOAD);

                            break;
                    }
                } else {
                    // A null result only shows a load-failure toast; the father keeps no children.
                    ToastUtils.showLong(AsyncTaskUtils.getMessageString(getActivity(), null, R.string.loading_fail));
                }

            }
        });
        task.execute();


    }

    /**
     * type is 1 for the single load that must trigger message 0 and 0 for the rest.
     */
    private void loadGoodsCategories(String parentId, final NewScreenBean father, int type) {
        LoadGoodsCategoryListAsyncTask task = new LoadGoodsCategoryListAsyncTask(getActivity(), parentId);
        task.setAsyncTaskCallback(new AsyncTaskCallback<LoadGoodsCategoryListAsyncTaskResult>() {
            @Override
            public void action(LoadGoodsCategoryListAsyncTaskResult result) {
                // On failure no message is sent, so a failed last load means presets are never
                // applied.
                if (result.getStatus() != AsyncTaskResult.SUCCESS) {
                    AsyncTaskUtils.handleMessage(getActivity(), result, Common.LOAD);
                    return;
                }
                List<NewScreenBean> childList = new ArrayList<>();

                // When no categories come back the option gets an empty child list, which the
                // click handler treats as having no children.
                List<GoodsCategory> goodsCategories = result.getGoodsCategories();
                if (goodsCategories != null && goodsCategories.size() > 0) {

                    for (int i1 = 0; i1 < goodsCategories.size(); i1++) {
                        GoodsCategory goodsCategory = goodsCategories.get(i1);
                        NewScreenBean newScreenBean = new NewScreenBean();
                        newScreenBean.setName(goodsCategory.getName());
                        // Category ids are "2" followed by the index.
                        newScreenBean.setId("2" + i1);
                        newScreenBean.setParent_name(father.getName());
                        newScreenBean.setParent_id(father.getId());
                        newScreenBean.setFatherBean(father);
                        newScreenBean.setClassCode(2);
                        newScreenBean.setOriginal_bean(goodsCategory);
                        newScreenBean.setIs_selected(false);
                        childList.add(newScreenBean);
                    }
                    NewScreenBean newScreenBean = new NewScreenBean();
                    newScreenBean.setName("\u5168\u90e8");
                    newScreenBean.setId("-1");
                    newScreenBean.setParent_id(father.getId());
                    newScreenBean.setParent_name(father.getName());
                    newScreenBean.setFatherBean(father);
                    newScreenBean.setClassCode(2);
                    // This "all" row keeps the level-one bean as its original bean; the click
                    // handler recognises it by name instead and uses the father's parameter.
                    newScreenBean.setOriginal_bean(father);
                    childList.add(0, newScreenBean);
                }
                // Set even when empty, so the option's child list is replaced on every load.
                father.setChildList(childList);
                if(type == 1) {
                    handler.sendEmptyMessage(0);
                }
            }
        });
        task.execute();
    }

    @Override
    public void setFragmentAction(FragmentAction fragmentAction) {
        this.fragmentAction = fragmentAction;
    }


    public void setCallback(ScreenCallbacks callback) {
        this.callback = callback;
    }

    /**
     * Reports a cancel result holding the presets, whether or not anything was changed.
     */
    public void cancel() {
        if (callback != null) {
            ScreenResult result = new ScreenResult(mParams);
            result.setStatus(ScreenResult.RESULT_CANCEL);
            callback.callback(result);
        }

    }

    /**
     * Back closes the panel, clear rebuilds the tree, and finish builds and reports the result.
     */
    @Override
    public void onClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v, this);
        Object value = null;
        switch (v.getId()) {
            case R.id.iv_back:
                fragmentAction.hide(true);

                break;
            // Clears both maps and presets, then rebuilds the tree with fresh async loads; message
            // 0 will still refresh the list but will skip presets.
            case R.id.tv_clear:
                selectedParams.clear();
                selectedValues.clear();
                applyParams = false;
                loadTopLevel();
                listAdapter.setDataList(beanList);
                listAdapter.notifyDataSetChanged();
                break;
            case R.id.tv_finish:
                List<FieldFilterParameter> fieldFilterParameterList = new ArrayList<FieldFilterParameter>();
                // Each key with both a selected parameter and a value gets that value written into
                // the parameter's first field filter, which changes the parameter objects
                // themselves.
                if (selectedValues != null && selectedValues.size() > 0) {

                    for (String key : selectedValues.keySet()) {

                        FieldFilterParameter fieldFilterParameter = selectedParams.get(key);

                        if(fieldFilterParameter != null) {
                            value = selectedValues.get(key);
                            fieldFilterParameter.getFieldFilters()[0].setValue(value);
                        }
                    }
                }

                // Parameters left null, such as those set to "all" or never chosen, are left out.
                for(FieldFilterParameter selectedParam : selectedParams.values()){
                    if(selectedParam != null) {

                        fieldFilterParameterList.add(selectedParam);
                    }
                }
                ScreenResult result = null;

                FieldFilterParameter[] filterParameters = null;
                // When nothing is selected, result and filterParameters stay null.
                if(fieldFilterParameterList != null && fieldFilterParameterList.size() > 0){

                    filterParameters  = fieldFilterParameterList.toArray(new FieldFilterParameter[fieldFilterParameterList.size()]);
                    result = new ScreenResult(filterParameters);


                    // Reads back the array held by the result, used as the base for extra
                    // parameters below.
                    filterParameters = result.getParams();
                }


                if (extraParams != null && extraParams.size() > 0) {
                    ArrayList<FieldFilterParameter> tempList = new ArrayList<FieldFilterParameter>(Arrays.asList(filterParameters));
                    tempList.addAll(extraParams);
                    FieldFilterParameter[] extras = tempList.toArray(new FieldFilterParameter[tempList.size()]);
                    result = new ScreenResult(extras);
                }
                // The callback receives null when nothing is selected and extraParams is empty.
                if (result != null) {
                    result.setStatus(ScreenResult.RESULT_OK);
                }

                if (callback != null) {
                    callback.callback(result);
                }

                // The panel closes after the callback, whether or not a callback is set.
                fragmentAction.hide(false);
                break;
            default:
                break;
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    /**
     * The instrumentation trace starts before super.onCreate and its end is marked after it.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracingInFragment(getClass().getName());
        super.onCreate(savedInstanceState);
        NBSFragmentSession.fragmentOnCreateEnd(getClass().getName());

    }

    /**
     * Pause is recorded with whether the fragment is visible at that moment.
     */
    @Override
    public void onPause() {
        NBSFragmentSession.getInstance().fragmentSessionPause(getClass().getName(),isVisible());
        super.onPause();

    }

    /**
     * Resume is wrapped with begin and end calls around super.onResume.
     */
    @Override
    public void onResume() {
        NBSFragmentSession.fragmentSessionResumeBegin(getClass().getName(),
                "ue.ykx.screen.NewTreeScreenFragment");
        super.onResume();
        NBSFragmentSession.fragmentSessionResumeEnd(getClass().getName(),
                "ue.ykx.screen.NewTreeScreenFragment");

    }

    /**
     * Start is wrapped the same way around super.onStart.
     */
    @Override
    public void onStart() {
        NBSFragmentSession.getInstance().fragmentSessionStarted(
                getClass().getName(), "ue.ykx.screen.NewTreeScreenFragment");
        super.onStart();
        NBSFragmentSession.fragmentStartEnd(getClass().getName(),
                "ue.ykx.screen.NewTreeScreenFragment");

    }
}
