/*
 * Lets the user pick a goods category, sub-category or single goods item for analysis and passes
 * that choice on. A stored preference value "0" or "1" chooses between two flows over the same
 * three lists. In "0", filter parameters loaded from the server come first, then their categories,
 * then paged goods. In "1", a dialog picks the parameter, then categories, sub-categories and
 * paged goods follow. Each click rewrites the first FieldFilter of the chosen parameter and
 * reloads goods from page zero, while the selected* fields hold what the confirm button sends.
 */
package ue.ykx.report;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;

import ue.core.bas.asynctask.LoadGoodsBrandListAsyncTask;
import ue.core.bas.asynctask.LoadGoodsCategoryListAsyncTask;
import ue.core.bas.asynctask.LoadGoodsFieldFilterParameterListAsyncTask;
import ue.core.bas.asynctask.LoadGoodsListAsyncTask;
import ue.core.bas.asynctask.result.LoadGoodsBrandListAsyncTaskResult;
import ue.core.bas.asynctask.result.LoadGoodsCategoryListAsyncTaskResult;
import ue.core.bas.asynctask.result.LoadGoodsListAsyncTaskResult;
import ue.core.bas.entity.GoodsCategory;
import ue.core.bas.vo.GoodsSelectType;
import ue.core.bas.vo.GoodsVo;
import ue.core.common.asynctask.AsyncTaskCallback;
import ue.core.common.asynctask.LoadFieldFilterParameterListAsyncTask;
import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.common.asynctask.result.LoadFieldFilterParameterListAsyncTaskResult;
import ue.core.common.query.FieldFilter;
import ue.core.common.query.FieldFilterParameter;
import ue.core.common.query.FieldOrder;
import ue.core.common.util.PrincipalUtils;
import ue.core.common.util.SharedPreferencesUtils;
import ue.ykx.R;
import ue.ykx.YkxApplication;
import ue.ykx.base.BaseActivity;
import ue.ykx.order.dao.new_screen_fragment.OverKindClassifyCallback;
import ue.ykx.order.dao.new_screen_fragment.adapter.GoodsListAdapter;
import ue.ykx.order.dao.new_screen_fragment.adapter.NewScreenFragmentEditAdapter;
import ue.ykx.order.dao.new_screen_fragment.adapter.SecondClassListAdapter;
import ue.ykx.order.dao.new_screen_fragment.adapter.ThirdGoodsDataListViewAdapter;
import ue.ykx.order.dao.new_screen_fragment.fragment.OverKindClassifyDialogFragment;
import ue.ykx.qrcodescan.OpenScanActivity;
import ue.ykx.screen.bean.NewScreenBean;
import ue.ykx.util.AsyncTaskUtils;
import ue.ykx.util.Common;
import ue.ykx.util.ListAsyncTaskCallback;
import ue.ykx.util.SearchKeyWordListener;
import ue.ykx.util.ToastUtils;
import ue.ykx.view.OrderButton;

/**
 * 分品类分析商品列表
 */
@NBSInstrumented
public class CategoryAnalysisClassificationReportActivity extends BaseActivity implements
        View.OnClickListener, OverKindClassifyCallback {

    /**
     * Trace unit used by the NBS instrumentation agent that wraps this activity's lifecycle
     * callbacks.
     */
    public NBSTraceUnit _nbs_trace;
    private OrderButton classifyButton;
    private OrderButton orderButton;
    private TextView confirmButton;
    private LinearLayout screenLayout;
    private LinearLayout searchLayout;
    private ListView bigCategoryList;
    private ListView midCategoryList;
    private View lineOne;
    private View lineTwo;
    private ListView smallCategoryList;
    private ImageView cancelIcon;
    private ImageView scanIcon;
    /**
     * Main-thread handler created only in level "0": message 101 republishes screenBeanList to the
     * top list and message 102 scrolls the goods list back to its first row.
     */
    private Handler mHandler;
    /**
     * Top-level rows for level "0". Each category load appends one entry when it finishes, so rows
     * appear in completion order, with the "全部" row inserted at index 0.
     */
    private List<NewScreenBean> screenBeanList;
    private EditText searchEditText;
    private NewScreenFragmentEditAdapter bigCategoryAdapter;
    private NewScreenFragmentEditAdapter midCategoryAdapter;
    private ThirdGoodsDataListViewAdapter goodsAdapter;
    /**
     * Last category list received in level "0"; every load overwrites it, so it only reflects the
     * most recent callback.
     */
    private List<GoodsCategory> categoryList;
    /**
     * Filter parameter chosen in the top or middle list of level "0"; null means no category
     * filter, as after picking the "全部" top row.
     */
    private FieldFilterParameter selectedFilterParam;
    private FieldFilterParameter fieldFilterParam;
    /**
     * The top, sub and goods name/code/id pairs feed the confirm button, which takes the goods
     * pair first, then the sub pair, then the top pair; each click handler clears the pairs that
     * no longer apply.
     */
    private String selectedTopName;
    private String selectedTopCode;
    private String selectedSubName;
    private String selectedSubCode;
    private String selectedGoodsName;
    private String selectedGoodsId;
    /**
     * Mode of the last loadGoodsPage call, reused by the level "1" scroll listener so later pages
     * keep the same search or default behaviour.
     */
    private int loadMode;
    /**
     * Filter array rebuilt by loadingData before each level "0" goods request; index 0 is the
     * category parameter when one is selected.
     */
    private FieldFilterParameter[] mParams;
    /**
     * Current search text, or null when the box is empty; passed straight into every goods request
     * of both levels.
     */
    private String mKeyword;
    private final int firstMode = 0;
    private final int secondMode = 1;
    private final int thirdMode = 2;

    private Callback callback;
    /**
     * Paging cursor for the goods list. Level "0" sets it to 1 after a fresh page and then adds
     * each reported count; level "1" adds one per callback.
     */
    private int pageIndex;
    /**
     * Dialog that chooses the level "1" filter parameter; created only for level "1" and answered
     * through kindCallback.
     */
    private OverKindClassifyDialogFragment kindDialog;
    private SecondClassListAdapter secondClassAdapter;
    private GoodsListAdapter goodsListAdapter;
    /**
     * Level "1" filter array. Index 0 is the parameter from the dialog, and its first FieldFilter
     * is rewritten by each category click. It is null until kindCallback receives a parameter, and
     * reset to null by execute and by a null dialog answer.
     */
    private FieldFilterParameter[] filterParameters;
    private ThirdGoodsDataListViewAdapter secondaryGoodsAdapter;
    /**
     * Row currently marked selected in the level "1" first list; its code stands in when the
     * sub-category "全部" row is picked.
     */
    private GoodsCategory selectedCategory;
    /**
     * Row currently marked selected in the level "1" second list; its flag is cleared when another
     * sub-category is clicked.
     */
    private GoodsCategory selectedSubCategory;
    /**
     * Filter value the dialog's parameter carried when it was chosen, written back when the "全部"
     * row of the first list is clicked.
     */
    private Object selectedValue;

    /**
     * Sort orders for every goods request, taken from LoadGoodsListAsyncTask's date-descending
     * preset.
     */
    private FieldOrder[] sortOrders = LoadGoodsListAsyncTask.createDateDescOrders;
    /**
     * Value of the "goods_categoryLeves" preference. "0" and "1" select the two flows; any other
     * value leaves the lists without adapters or listeners.
     */
    private String categoryLevel;
    /**
     * Copy of the "isClassificationChoose" preference, reread on every goods callback; false means
     * goods with zero quantity are dropped from the list.
     */
    private boolean classificationChoose = true;
    /**
     * Modes for loadGoodsPage: searchMode keeps the category filter as it is, while defaultMode
     * normalizes it when no keyword is set.
     */
    private int searchMode = 1;
    private int defaultMode = 0;
    /**
     * Selection type passed to level "0" goods requests and to its callback's history check.
     */
    private GoodsSelectType goodsSelectType = GoodsSelectType.all;
    //商品分析或品类分析跳转标志位
    private String goodsAnalysisFlag = null;
    private String categoryAnalysisFlag = null;
    private String categoryAnalysisExtra = null;

    /**
     * Order matters here: the preference and the "categoryAnalysis" extra must be read before
     * initView, because initEditText switches on categoryLevel. initData must also create the
     * adapters before initEvent attaches them to the lists.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // NBS tracing starts before super.onCreate and is closed by activityCreateEndIns once all
        // set-up has run.
        NBSTraceEngine.startTracing(this.getClass().getName());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_right_screen_l);
        // An empty default means neither flow is set up when the preference is missing.
        categoryLevel = SharedPreferencesUtils.getString(this, "user", "goods_categoryLeves", "");
        // The "categoryAnalysis" extra marks the result-returning category mode; it is separate
        // from the "category_analysis" extra read in initData.
        categoryAnalysisExtra = getIntent().getStringExtra("categoryAnalysis");
        initView();
        initData();
        initEvent();
        NBSAppInstrumentation.activityCreateEndIns();
    }

    /**
     * Binds the shared layout and fixes it for picking: the search bar is shown, the classify
     * button hidden, the tv_all text view relabelled "确定" as the confirm button, and the divider
     * lines hidden until data arrives.
     */
    private void initView() {
        setTitle("品类选择");
        screenLayout = (LinearLayout) findViewById(R.id.ll_screen);
        searchLayout = (LinearLayout) findViewById(R.id.inc_search);
        cancelIcon = (ImageView) findViewById(R.id.iv_cancel);
        scanIcon = (ImageView) findViewById(R.id.iv_scan);
        searchLayout.setVisibility(View.VISIBLE);
        classifyButton = (OrderButton) findViewById(R.id.btn_classify);
        classifyButton.setVisibility(View.GONE);
        confirmButton = (TextView) findViewById(R.id.tv_all);
        confirmButton.setText("确定");
        confirmButton.setVisibility(View.VISIBLE);
        orderButton = (OrderButton) findViewById(R.id.ob_select_order_type);
        orderButton.setText("大类");
        lineOne = findViewById(R.id.v_line_one);
        lineTwo = findViewById(R.id.v_line_two);
        lineOne.setVisibility(View.GONE);
        lineTwo.setVisibility(View.GONE);
        // initEditText reads orderButton, cancelIcon and scanIcon, so they must be bound above it;
        // bindListViews runs here so initEvent can attach adapters later.
        initEditText();
        initClick();
        bindListViews();
        showBackKey();
    }


    /**
     * In level "1", initEditText has already set the cancel and scan listeners; setting the same
     * listener again here simply replaces it.
     */
    private void initClick() {
        cancelIcon.setOnClickListener(this);
        scanIcon.setOnClickListener(this);
        orderButton.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
    }
    private void bindListViews() {
        bigCategoryList = (ListView) findViewById(R.id.lv_dalei);
        midCategoryList = (ListView) findViewById(R.id.lv_zhonglei);
        smallCategoryList = (ListView) findViewById(R.id.lv_xiaolei);
    }
    /**
     * Both levels bind et_find and show the scan icon. Level "0" hides the dialog button and
     * leaves its text watcher to initEvent. Level "1" attaches a watcher here that reloads the
     * third list through loadGoodsPage.
     */
    private void initEditText() {
        switch (categoryLevel){
            case "0":
                searchEditText = (EditText) findViewById(R.id.et_find);
                cancelIcon.setVisibility(View.GONE);
                scanIcon.setVisibility(View.VISIBLE);
                orderButton.setVisibility(View.GONE);
                break;
            case "1":
                orderButton.setVisibility(View.VISIBLE);
                cancelIcon.setOnClickListener(this);
                scanIcon.setOnClickListener(this);
                scanIcon.setVisibility(View.VISIBLE);
                searchEditText = (EditText)findViewById(R.id.et_find);
                searchEditText.addTextChangedListener(new SearchKeyWordListener(YkxApplication.getContext()) {
                    @Override
                    public void searchKeyWord(String value) {
                        // The level "1" watcher resets paging before each reload; the callback
                        // then raises pageIndex to 1, so the first scroll asks for page 1.
                        pageIndex = 0;
                        // A non-empty value loads in searchMode, which leaves the category filter
                        // untouched. Clearing the box returns to defaultMode and swaps the cancel
                        // icon back for the scan icon.
                        if (StringUtils.isNotEmpty(value) && value.length() > 0) {
                            mKeyword = value;
                            cancelIcon.setVisibility(View.VISIBLE);
                            scanIcon.setVisibility(View.GONE);
                            loadGoodsPage(0,searchMode);
                        } else {
                            mKeyword = null;
                            loadGoodsPage(0,defaultMode);
                            cancelIcon.setVisibility(View.GONE);
                            scanIcon.setVisibility(View.VISIBLE);
                        }
                    }
                });
                break;
        }
    }
    /**
     * Wires the adapters and listeners prepared by initData, so it must run after it. In level "0"
     * the three lists show filter parameters, categories and goods. In level "1" they show
     * categories, sub-categories and goods; there the dialog callback is also set and the layout
     * is observed to size the dialog.
     */
    private void initEvent() {
        if(StringUtils.isNotEmpty(categoryLevel)){
            switch (categoryLevel){
                case "0":
                    // Level "0" category loads post to this handler from their callbacks. Message
                    // 101 republishes the whole top list each time one load finishes; message 102
                    // scrolls the goods list to its first row after a fresh page.
                    mHandler = new Handler() {
                        @Override
                        public void handleMessage(Message msg) {
                            switch (msg.what) {
                                case 101:
                                    bigCategoryAdapter.setDatas(screenBeanList);
                                    break;
                                case 102:
                                    smallCategoryList.setSelection(0);
                                    break;
                            }
                            super.handleMessage(msg);
                        }
                    };
                    // These adapters were created in the level "0" branch of initData.
                    bigCategoryList.setAdapter(bigCategoryAdapter);
                    midCategoryList.setAdapter(midCategoryAdapter);
                    smallCategoryList.setAdapter(goodsAdapter);
                    bigCategoryList.setOnItemClickListener(bigCategoryClickListener);
                    midCategoryList.setOnItemClickListener(midCategoryClickListener);
                    smallCategoryList.setOnItemClickListener(smallCategoryClickListener);
                    smallCategoryList.setOnScrollListener(smallScrollListener);
                    // In level "0" the search watcher is attached here and reloads goods through
                    // loadingData.
                    searchEditText.addTextChangedListener(searchListener);
                    break;
                case "1":
                    bigCategoryList.setAdapter(secondClassAdapter);
                    bigCategoryList.setOnItemClickListener(secondClassClickListener);
                    midCategoryList.setAdapter(goodsListAdapter);
                    midCategoryList.setOnItemClickListener(goodsClickListener);
                    smallCategoryList.setAdapter(secondaryGoodsAdapter);
                    smallCategoryList.setOnItemClickListener(secondGoodsClickListener);
                    smallCategoryList.setOnScrollListener(smallScrollListenerModeOne);
                    // kindDialog is only created in the level "1" branch of initData, so this call
                    // must stay inside the "1" case.
                    kindDialog.setCallback(this);
                    // The dialog needs the screen size, which is only known after the first layout
                    // pass.
                    observeScreenLayout();
                    break;
            }
        }
    }
    /**
     * Reads the two analysis extras that steer the confirm button, then builds the adapters for
     * the chosen level. Level "0" also starts loading the filter parameters at once; level "1"
     * waits for the dialog.
     */
    private void initData() {
        goodsAnalysisFlag = getIntent().getStringExtra("goods_analysis");
        categoryAnalysisFlag = getIntent().getStringExtra("category_analysis");
        if (StringUtils.isNotEmpty(categoryLevel)){
            switch (categoryLevel){
                case "0":
                    screenBeanList = new ArrayList<>();
                    bigCategoryAdapter = new NewScreenFragmentEditAdapter(this);
                    midCategoryAdapter = new NewScreenFragmentEditAdapter(this);
                    goodsAdapter = new ThirdGoodsDataListViewAdapter(this);
                    // This first task is never executed; it is only asked for its parameter names,
                    // and only the "goods_category_name" name starts a real load.
                    LoadFieldFilterParameterListAsyncTask loadTask = new LoadGoodsFieldFilterParameterListAsyncTask();
                    loadTask.setName(null);
                    loadTask.setContext(this);
                    List<String> names = loadTask.getFieldFilterParameterNames();
                    if (names != null && names.size() > 0) {
                        for (String name : names) {
                            if(StringUtils.equals("goods_category_name",name)){
                                loadFilterParameters(name);
                            }
                        }
                    }
                    break;
                case "1":
                    kindDialog = new OverKindClassifyDialogFragment();
                    secondClassAdapter = new SecondClassListAdapter(this);
                    goodsListAdapter = new GoodsListAdapter(this);
                    secondaryGoodsAdapter = new ThirdGoodsDataListViewAdapter(this);
                    break;
            }
        }
    }
    /**
     * Loads the filter parameters for one name and turns each into a top-level NewScreenBean with
     * class code 0, then starts one category load per parameter. A failed status is reported
     * through AsyncTaskUtils and a null result as a toast; loading is dismissed in every case.
     */
    private void loadFilterParameters(String name) {
        LoadFieldFilterParameterListAsyncTask task = new LoadGoodsFieldFilterParameterListAsyncTask();
        task.setName(name);
        task.setContext(this);
        task.setAsyncTaskCallback(new AsyncTaskCallback<LoadFieldFilterParameterListAsyncTaskResult>() {
            @Override
            public void action(LoadFieldFilterParameterListAsyncTaskResult result) {
                if (result != null) {
                    if (result.getStatus() != AsyncTaskResult.SUCCESS) {
                        AsyncTaskUtils.handleMessage(CategoryAnalysisClassificationReportActivity.this, result, Common.LOAD);
                    } else {
                        List<FieldFilterParameter> dataList  = result.getFieldFilterParameters();
                        if (dataList != null && dataList.size() > 0) {
                            // i tracks the position in dataList. For example, with three
                            // parameters, indexes 0 and 1 load with code 0 and index 2 loads with
                            // code 1.
                            int i = 0;
                            for (FieldFilterParameter data : dataList) {
                                NewScreenBean bean = new NewScreenBean();
                                bean.setOriginal_bean(data);
                                bean.setName(data.getDisplayName());
                                bean.setId(data.getId());
                                bean.setDisplay_code(data.getDisplayCode());
                                bean.setClassCode(0);
                                bean.setIs_selected(false);
                                // Only the last parameter's category load is flagged with code 1;
                                // that callback is the one that prepends the "全部" row, and every
                                // load pushes the list to the adapter through message 101.
                                if (i != dataList.size() - 1) {
                                    loadCategories(bean, data.getId(), 0);
                                } else {
                                    loadCategories(bean, data.getId(), 1);
                                }
                                i++;
                            }
                        }
                    }
                } else {
                    ToastUtils.showLong(AsyncTaskUtils.getMessageString(CategoryAnalysisClassificationReportActivity.this, null, R.string.loading_fail));
                }
                dismissLoading();
            }
        });
        task.execute();
    }

    /**
     * Loads the categories of one filter parameter, prepends a "全部" category with a null code, and
     * stores the list as the parameter's child names. Each category becomes a class-code 1 child
     * bean linked back to its parent, so the middle list can later reach the parameter through
     * getFatherBean.
     */
    private void loadCategories(final NewScreenBean newScreenBean, String id, final int code) {
        LoadGoodsCategoryListAsyncTask task = new LoadGoodsCategoryListAsyncTask(this, id);
        task.setAsyncTaskCallback(new AsyncTaskCallback<LoadGoodsCategoryListAsyncTaskResult>() {
            @Override
            public void action(LoadGoodsCategoryListAsyncTaskResult result) {
                if (result != null) {
                    if (result.getStatus() != AsyncTaskResult.SUCCESS) {
                        AsyncTaskUtils.handleMessage(CategoryAnalysisClassificationReportActivity.this, result, Common.LOAD);
                    } else {
                        FieldFilterParameter filterParameter = (FieldFilterParameter) newScreenBean.getOriginal_bean();
                        categoryList = result.getGoodsCategories();
                        if (categoryList != null) {
                            GoodsCategory categorys = new GoodsCategory();
                            categorys.setCode(null);
                            categorys.setName("全部");
                            // The null-code "全部" entry sits at index 0 of both the child names and
                            // the child beans built below.
                            categoryList.add(0, categorys);
                            filterParameter.setChildNames(categoryList);
                        } else {
                            filterParameter.setChildNames(null);
                        }
                        newScreenBean.setOriginal_bean(filterParameter);
                        if (categoryList != null) {
                            List<NewScreenBean> list = new ArrayList<>();
                            for (GoodsCategory classData : categoryList) {
                                NewScreenBean bean = new NewScreenBean();
                                bean.setName(classData.getName());
                                bean.setId(classData.getId());
                                bean.setParent_id(newScreenBean.getId());
                                bean.setParent_name(newScreenBean.getName());
                                bean.setClassCode(1);
                                bean.setFatherBean(newScreenBean);
                                bean.setOriginal_bean(classData);
                                list.add(bean);
                            }
                            newScreenBean.setChildList(list);
                        }
                        // The parent bean joins the top list only after its children are attached,
                        // so by the time message 101 publishes the list, the row is complete.
                        screenBeanList.add(newScreenBean);
                        // Code 1 also prepends the "全部" row; every finished load publishes the
                        // top list again, so loads that finish later are shown too.
                        if (code == 1) {
                            NewScreenBean bean = new NewScreenBean();
                            bean.setName("全部");
                            screenBeanList.add(0, bean);
                        }
                        mHandler.sendEmptyMessage(101);
                        setLineVisible(true);
                    }
                } else {
                    // A null result ends with only a toast; the top list is left as it was.
                    ToastUtils.showLong("加载失败,请退出重试");
                }
            }
        });
        task.execute();
    }
    /**
     * Picking a top row first clears every lower selection and the goods list, so confirm falls
     * back to the top name. For a real parameter, the middle list shows its children with the
     * first highlighted, and the parameter's first FieldFilter becomes category_name eq its own
     * code. The "全部" row drops the category filter instead. Either way, goods reload from page 0.
     */
    private AdapterView.OnItemClickListener bigCategoryClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            NBSActionInstrumentation.onItemClickEnter(view, position, this);
            bigCategoryAdapter.selectedIndex = position;
            // -1 leaves no middle row highlighted until the children are set below.
            midCategoryAdapter.selectedIndex = -1;
            goodsAdapter.setDatas(null);
            goodsAdapter.notifyDataSetChanged();
            selectedSubName = null;
            selectedSubCode = null;
            selectedGoodsName = null;
            selectedGoodsId = null;
            NewScreenBean bean = (NewScreenBean) bigCategoryAdapter.getItem(position);
            selectedTopName = bean.getName();
            if (bean != null && !StringUtils.equals(bean.getName(),"全部")) {
                List<NewScreenBean> lists = bean.getChildList();
                if (lists != null) {
                    midCategoryAdapter.setDatas(lists);
                    midCategoryAdapter.selectedIndex = 0;
                } else {
                    midCategoryAdapter.setDatas(null);
                }
                FieldFilterParameter filterParameter = (FieldFilterParameter) bean.getOriginal_bean();
                // The parameter code is kept for confirm as the top code.
                selectedTopCode = filterParameter.getCode();
                // The filter object lives inside the parameter itself, so this rewrite persists
                // and is what loadingData sends.
                filterParameter.getFieldFilters()[0].setValue(filterParameter.getCode());
                filterParameter.getFieldFilters()[0].setOperator(FieldFilter.Operator.eq);
                filterParameter.getFieldFilters()[0].setIsAnd(null);
                filterParameter.getFieldFilters()[0].setField("category_name");
                selectedFilterParam = filterParameter;
            } else if(StringUtils.equals(bean.getName(),"全部")){
                selectedFilterParam = null;
                midCategoryAdapter.setDatas(null);
            }
            loadingData(0);
            bigCategoryAdapter.notifyDataSetChanged();
            NBSActionInstrumentation.onItemClickExit();
        }
    };
    /**
     * Picking a sub-category clears the top and goods choices, so confirm sends the sub name and
     * code. The parent parameter's first filter becomes category_name eq the sub-category code.
     * For "全部" it becomes eq the parent's own code, which widens the query back to the whole
     * parent.
     */
    private AdapterView.OnItemClickListener midCategoryClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            NBSActionInstrumentation.onItemClickEnter(view, position, this);
            midCategoryAdapter.selectedIndex = position;
            NewScreenBean bean = (NewScreenBean) midCategoryAdapter.getItem(position);
            if (bean != null) {
                // -1 clears the goods highlight, since the goods list is about to be replaced.
                goodsAdapter.clickTemp =-1;
                selectedTopName = null;
                selectedTopCode = null;
                selectedGoodsName = null;
                selectedGoodsId = null;
                selectedSubName = bean.getName();
                FieldFilterParameter dataFather = (FieldFilterParameter) bean.getFatherBean().getOriginal_bean();
                if(!StringUtils.equals(bean.getName(),"全部")){
                    GoodsCategory data = (GoodsCategory) bean.getOriginal_bean();
                    selectedSubCode = data.getCode();
                    FieldFilter[] filters = dataFather.getFieldFilters();
                    filters[0].setValue(data.getCode());
                    filters[0].setOperator(FieldFilter.Operator.eq);
                    filters[0].setIsAnd(null);
                    filters[0].setField("category_name");
                    dataFather.setFieldFilters(filters);
                }else {
                    // For "全部" no sub code is kept, so confirm passes the sub name "全部" with a
                    // null code.
                    selectedSubCode = null;
                    dataFather.getFieldFilters()[0].setValue(dataFather.getCode());
                    dataFather.getFieldFilters()[0].setOperator(FieldFilter.Operator.eq);
                    dataFather.getFieldFilters()[0].setIsAnd(null);
                    dataFather.getFieldFilters()[0].setField("category_name");
                }
                selectedFilterParam = dataFather;
                loadingData(0);
            }
            midCategoryAdapter.notifyDataSetChanged();
            NBSActionInstrumentation.onItemClickExit();
        }
    };
    /**
     * Records the picked goods row. When either category-analysis extra is present, the row stands
     * for its category: the goods pair is cleared and the sub pair takes the goods' category name
     * and code, so confirm takes a category route.
     */
    private AdapterView.OnItemClickListener smallCategoryClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            NBSActionInstrumentation.onItemClickEnter(view, position, this);
            parent.setSelected(true);
            GoodsVo dataSmall = (GoodsVo) goodsAdapter.getItem(position);
            goodsAdapter.setSeclection(position);
            goodsAdapter.notifyDataSetChanged();
            if (StringUtils.isNotEmpty(categoryAnalysisFlag) || StringUtils.isNotEmpty(categoryAnalysisExtra)) {
                selectedGoodsName = null;
                selectedGoodsId = null;
                selectedSubName = dataSmall.getCategoryName();
                selectedSubCode = dataSmall.getCategoryCode();
            } else {
                selectedGoodsName = dataSmall.getName();
                selectedGoodsId = dataSmall.getId();
            }
            NBSActionInstrumentation.onItemClickExit();
        }
    };
    /**
     * Loads the next page when scrolling stops with the last row visible. For example, after a
     * fresh load pageIndex is 1, so the first scroll asks for index 1; if that callback reports a
     * count of 20, the next scroll asks for 21.
     */
    private AbsListView.OnScrollListener smallScrollListener = new AbsListView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && view.getLastVisiblePosition() == (view.getCount() - 1)) {
                loadingData(pageIndex);
            }
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

        }
    };
    /**
     * Level "0" watcher: it stores or clears the keyword, swaps the cancel and scan icons, and
     * always reloads from page 0 with the current category filter.
     */
    private SearchKeyWordListener searchListener = new SearchKeyWordListener(YkxApplication.getContext()) {
        @Override
        public void searchKeyWord(String value) {
            if (StringUtils.isNotEmpty(value) && value.length() > 0) {
                mKeyword = value;
                cancelIcon.setVisibility(View.VISIBLE);
                scanIcon.setVisibility(View.GONE);
            } else {
                mKeyword = null;
                cancelIcon.setVisibility(View.GONE);
                scanIcon.setVisibility(View.VISIBLE);
            }
            loadingData(0);
        }
    };
    /**
     * Builds mParams from the two optional parameters with the category first, so loadingGoodsData
     * can treat index 0 as the category condition; with neither set, mParams is null and goods
     * load without a filter.
     */
    private void loadingData(int startPageIndex) {
        if (selectedFilterParam != null && fieldFilterParam != null) {
            mParams = new FieldFilterParameter[]{selectedFilterParam, fieldFilterParam};
        } else if (selectedFilterParam != null) {
            mParams = new FieldFilterParameter[]{selectedFilterParam};

        } else if (fieldFilterParam != null) {
            mParams = new FieldFilterParameter[]{fieldFilterParam};
        } else {
            mParams = null;
        }
        loadingGoodsData(startPageIndex);
    }
    /**
     * Sends one level "0" goods request and merges the result into goodsAdapter. Brand ids come
     * from the last-brand string split on commas, so "b1,b2" gives two ids; an empty string sends
     * null.
     */
    private void loadingGoodsData(final int startPageIndex) {
        String brandStr = PrincipalUtils.getLastBrand(this);
        List<String> ids = null;
        if (StringUtils.isNotEmpty(brandStr)) {
            ids = new ArrayList<>();
            String[] strings = brandStr.split(",");
            if (strings != null && strings.length > 0) {
                for (String id : strings) {
                    ids.add(id);
                }
            }
        }
        // The category condition is normalized unless its display name is "全部": the operator
        // becomes eq, every "%" is removed (so "%tea%" becomes "tea"), and a category_code field
        // is renamed to category_name. All changes are made in place on the parameter's own
        // filter.
        if (mParams != null) {
            FieldFilterParameter filterParameter = mParams[0];//第一项品类信息
            if(!StringUtils.equals(filterParameter.getDisplayName(),"全部")){
                FieldFilter oldFilter = filterParameter.getFieldFilters()[0];
                oldFilter.setOperator(FieldFilter.Operator.eq);
                String value = (String) oldFilter.getValue();
                if (StringUtils.isNotEmpty(value)) {
                    if (value.indexOf("%") != -1) {
                        value = value.replaceAll("%", "");
                    }
                    filterParameter.getFieldFilters()[0].setValue(value);
                }
                String fieldCode = filterParameter.getFieldFilters()[0].getField();
                if (StringUtils.isNotEmpty(fieldCode)) {
                    if(StringUtils.equals(fieldCode,"category_code")){
                        filterParameter.getFieldFilters()[0].setField("category_name");
                    }
                }
            }
        }
        // The request carries the brand ids, selection type, keyword, filter array and sort
        // orders; the start index given to the callback decides between appending and replacing.
        final LoadGoodsListAsyncTask task = new LoadGoodsListAsyncTask(this, startPageIndex, ids, null, null, goodsSelectType, mKeyword, false, mParams,sortOrders);
        task.setAsyncTaskCallback(
                new ListAsyncTaskCallback<LoadGoodsListAsyncTaskResult,GoodsVo>(this,startPageIndex,goodsSelectType != GoodsSelectType.history) {
                    @Override
                    public void callback(List<GoodsVo> dataList, int count) {
                        // The preference is reread on every callback, so a change made elsewhere
                        // applies from the next page on.
                        String namea = "user";
                        String  namea1 = "isClassificationChoose";
                        classificationChoose = SharedPreferencesUtils.getBoolean(mContext,namea,namea1,true);
                        // Rows with a package promotion are always removed, and zero-quantity rows
                        // only when isClassificationChoose is false. Removal goes through the
                        // iterator so the list can be edited while it is walked.
                        if(CollectionUtils.isNotEmpty(dataList)){
                            Iterator<GoodsVo> it = dataList.iterator();
                            while (it.hasNext()) {
                                GoodsVo goods = it.next();
                                if(StringUtils.isNotEmpty(goods.getPackagePromotion())){
                                    it.remove();
                                }else {
                                    if(classificationChoose == false){
                                        if(goods.getQty().compareTo(BigDecimal.ZERO) == 0){
                                            it.remove();
                                        }
                                    }
                                }
                            }
                        }
                        // Index 0 and -1 both mean a fresh list: the adapter is replaced, paging
                        // restarts at 1 and message 102 scrolls to the top. Any other index
                        // appends and advances pageIndex by the reported count.
                        if (startPageIndex != 0 && startPageIndex != -1) {
                            goodsAdapter.addDatas(dataList);
                            pageIndex = pageIndex + count;
                        } else {
                            goodsAdapter.setDatas(dataList);
                            pageIndex = 1;
                            // mHandler exists only in level "0", which is the only flow whose
                            // handlers call loadingData.
                            mHandler.sendEmptyMessage(102);
                        }
                        // -1 clears the goods highlight after every load.
                        goodsAdapter.clickTemp =-1;
                        dismissLoading();
                    }

                    @Override
                    public void loadError(String message) {
                        ToastUtils.showLocation("加载失败");
                        dismissLoading();
                    }
                });
        task.execute();
    }
    /**
     * Confirm builds name, code and goodsId from the most specific non-empty selection: goods
     * first, then sub-category, then top category. A top "全部" sends an empty code. In level "1",
     * an order button reading "全部" sends that name with a null code.
     */
    @Override
    public void onClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v, this);
        switch (v.getId()) {
            case R.id.tv_all:
                String name = null;
                String code = null;
                String goodsId = null;
                if (StringUtils.isNotEmpty(selectedGoodsName)) {
                    name = selectedGoodsName;
                    goodsId = selectedGoodsId;
                } else if (StringUtils.isNotEmpty(selectedSubName)) {
                    name = selectedSubName;
                    code = selectedSubCode;
                } else if (StringUtils.isNotEmpty(selectedTopName)) {
                    if(selectedTopName.equals("全部")){
                        name = selectedTopName;
                        code = "";
                    } else{
                        name = selectedTopName;
                        code = selectedTopCode;
                    }
                } else if (categoryLevel.equals("1") && orderButton.getText().equals("全部")) {
                    name = orderButton.getText().toString();
                }
                // Routing follows this order of extras: goods_analysis opens
                // GoodsAnalysisActivity, category_analysis opens CategoryAnalysisActivity, and
                // goodsAnalysis or categoryAnalysis return result code 1 to the caller. Goods
                // routes need a goods id. Category routes need a name other than "全部" and no goods
                // id. Otherwise a toast is shown and the screen stays open.
                if (StringUtils.isNotEmpty(goodsAnalysisFlag)) {
                    if (StringUtils.isNotEmpty(goodsId)) {
                        Bundle bundle = new Bundle();
                        bundle.putString("name", name);
                        bundle.putString("code", code);
                        bundle.putString("id", goodsId);
                        startActivity(GoodsAnalysisActivity.class, bundle);
                        finish();
                    } else {
                        ToastUtils.showLong("请选择单品进行分析！");
                    }
                } else if(StringUtils.isNotEmpty(categoryAnalysisFlag)){
                    if (name != null && !name.equals("全部") && goodsId == null) {
                        Bundle bundle = new Bundle();
                        bundle.putString("name", name);
                        bundle.putString("code", code);
                        startActivity(CategoryAnalysisActivity.class, bundle);
                        finish();
                    }else {
                        ToastUtils.showLong("请选择有效的品类进行分析！");
                    }
                } else if(StringUtils.isNotEmpty(getIntent().getStringExtra("goodsAnalysis"))){
                    if (StringUtils.isNotEmpty(goodsId)) {
                        Intent intent = new Intent();
                        intent.putExtra("name", name);
                        intent.putExtra("code", code);
                        intent.putExtra("id", goodsId);
                        setResult(1, intent);
                        finish();
                    } else {
                        ToastUtils.showLong("请选择单品进行分析！");
                    }
                } else if(StringUtils.isNotEmpty(categoryAnalysisExtra)){
                    if (name != null && !name.equals("全部") && goodsId == null) {
                        Intent intent = new Intent();
                        intent.putExtra("name", name);
                        intent.putExtra("code", code);
                        setResult(1, intent);
                        finish();
                    }else {
                        ToastUtils.showLong("请选择有效的品类进行分析！");
                    }
                } else {
                    // With none of the extras, the selection is returned as it stands, even when
                    // every value is null.
                    Intent intent = new Intent();
                    intent.putExtra("name", name);
                    intent.putExtra("code", code);
                    intent.putExtra("id", goodsId);
                    setResult(1, intent);
                    finish();
                }
                break;
            // Clearing the text goes through the attached watcher, which clears the keyword and
            // reloads.
            case R.id.iv_cancel:
                searchEditText.setText("");
                break;
            case R.id.iv_scan:
                getCameraPermissionsAndTakeScreenCode();
                break;
            // Only level "1" shows this button and creates kindDialog.
            case R.id.ob_select_order_type:
                kindDialog.show(getFragmentManager(), "kind");
                break;
        }
        NBSActionInstrumentation.onClickEventExit();
    }
    /**
     * On Android 6.0 and later without camera permission, the permission is requested and the
     * method returns. The scan screen opens only when the permission is already held or the
     * platform has no runtime permissions.
     */
    public void getCameraPermissionsAndTakeScreenCode() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                // 先判断有没有权限
                if (!shouldShowRequestPermissionRationale(Manifest.permission.CAMERA)) {
                    requestPermissions(new String[]{Manifest.permission.CAMERA}, Common.REQUEST_CODE_ASK_PERMISSIONS);
                } else {
                    ToastUtils.showLong("需要相机权限才能扫码");
                    requestPermissions(new String[]{Manifest.permission.CAMERA}, Common.REQUEST_CODE_ASK_PERMISSIONS);
                }
                return;
            }
        }
        Intent intent = new Intent();
        intent.setClass(this,OpenScanActivity.class);
        // CLEAR_TOP closes any activities above an existing OpenScanActivity in the task instead
        // of stacking another one.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivityForResult(intent, Common.SCANNIN_GREQUEST_CODE);    }
    /**
     * Scrolls the goods list to its first row; level "1" calls it after each filter change.
     */
    private void resetSmallListPosition() {
        smallCategoryList.setSelection(0);
    }

    /**
     * The divider lines between the columns are shown once data has arrived and hidden on reset.
     */
    private void setLineVisible(boolean flag) {
        if (flag) {
            lineOne.setVisibility(View.VISIBLE);
            lineTwo.setVisibility(View.VISIBLE);
        } else {
            lineOne.setVisibility(View.GONE);
            lineTwo.setVisibility(View.GONE);
        }
    }
    /**
     * Level "1" first-list click. The picked category becomes the sub selection for confirm, the
     * selected flag moves to it, and filterParameters[0] is rewritten, which kindCallback must
     * have set. A real category loads its sub-categories into the second list and filters on its
     * code. "全部", matched by code "all" or the localized all string, restores the dialog's
     * original value and empties the second list. Brands and then goods reload from page 0.
     */
    private AdapterView.OnItemClickListener secondClassClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            NBSActionInstrumentation.onItemClickEnter(view, position, this);
            GoodsCategory bean = (GoodsCategory) secondClassAdapter.getItem(position);
            selectedTopName = null;
            selectedTopCode = null;
            selectedGoodsName = null;
            selectedGoodsId = null;
            secondaryGoodsAdapter.clickTemp =-1;
            secondaryGoodsAdapter.notifyDataSetChanged();
            selectedSubName = bean.getName();
            selectedSubCode = bean.getCode();
            // The first click only records the row; later clicks clear the flag on the previously
            // selected row before the new one is marked.
            if(selectedCategory == null){
                selectedCategory = bean;
            }else{
                selectedCategory.setSelected(false);
            }
            if (bean != null) {
                bean.setSelected(true);
                FieldFilterParameter filterParameter = filterParameters[0]; //品类
                FieldFilter[] fieldFilters = filterParameter.getFieldFilters();
                // Every category_code filter of the parameter is renamed to category_name before
                // the value is set below.
                if(fieldFilters != null && fieldFilters.length > 0){
                    int size = fieldFilters.length;
                    for(int i=0;i < size;i++) {
                        if(fieldFilters[i] != null){
                            if(fieldFilters[i].getField().equals("category_code")){
                                fieldFilters[i].setField("category_name");
                            }
                        }
                    }
                }
                FieldFilter filter = fieldFilters[0];
                if(!StringUtils.equals(bean.getCode(),"all") && !StringUtils.equals(bean.getName(),getResources().getString(R.string.all))){
                    loadCategoryAdapter(bean.getId(), 1);
                    filter.setValue(bean.getCode());
                    fieldFilters[0] = filter;
                    filterParameter.setFieldFilters(fieldFilters);
                    filterParameters[0] = filterParameter;
                }else{
                    filter.setValue(selectedValue);
                    fieldFilters[0] = filter;
                    filterParameter.setFieldFilters(fieldFilters);
                    filterParameters[0] = filterParameter;
                    goodsListAdapter.setDatas(null);
                }
                selectedCategory = bean;
                secondClassAdapter.notifyDataSetChanged();
                // Paging restarts here, and loadBrandList reloads goods from index 0 once brands
                // have loaded.
                pageIndex = 0;
                loadBrandList();
            }
            resetSmallListPosition();
            NBSActionInstrumentation.onItemClickExit();
        }
    };
    /**
     * Level "1" second-list click on a sub-category. It becomes the sub selection, and the filter
     * value is its code, or for the "all" row the code of the category selected in the first list.
     * Brands and then goods reload from page 0.
     */
    private AdapterView.OnItemClickListener goodsClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            NBSActionInstrumentation.onItemClickEnter(view, position, this);
            GoodsCategory bean = (GoodsCategory) goodsListAdapter.getItem(position);
            selectedGoodsName = null;
            selectedGoodsId = null;
            selectedSubName = null;
            selectedSubCode = null;
            secondaryGoodsAdapter.clickTemp =-1;
            secondaryGoodsAdapter.notifyDataSetChanged();
            selectedSubName = bean.getName();
            selectedSubCode = bean.getCode();
            if(selectedSubCategory == null){
                selectedSubCategory = bean;
            }else{
                selectedSubCategory.setSelected(false);
            }
            if (bean != null) {
                // With code "all", for example, picking "全部" under a first-list category with code
                // C01 filters on C01, that is, the whole parent category.
                String code = bean.getCode().equals("all")?selectedCategory.getCode():bean.getCode();
                FieldFilterParameter filterParameter = filterParameters[0]; //品类
                FieldFilter[] fieldFilters = filterParameter.getFieldFilters();
                if(fieldFilters != null && fieldFilters.length > 0){
                    int size = fieldFilters.length;
                    for(int i=0;i < size;i++) {
                        if(fieldFilters[i] != null){
                            if(fieldFilters[i].getField().equals("category_code")){
                                fieldFilters[i].setField("category_name");
                            }
                        }
                    }
                }
                FieldFilter filter = fieldFilters[0];
                filter.setValue(code);
                fieldFilters[0] = filter;
                filterParameter.setFieldFilters(fieldFilters);
                filterParameters[0] = filterParameter;
                //加载品牌
                pageIndex = 0;
                loadBrandList();
                resetSmallListPosition();
            }
            bean.setSelected(true);
            selectedSubCategory = bean;
            goodsListAdapter.notifyDataSetChanged();
            NBSActionInstrumentation.onItemClickExit();
        }
    };
    /**
     * Level "1" goods click: it clears the top and sub pairs first, then records either the goods
     * itself or, in category-analysis mode, its category name and code.
     */
    private AdapterView.OnItemClickListener secondGoodsClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            NBSActionInstrumentation.onItemClickEnter(view, position, this);
            GoodsVo bean = (GoodsVo) secondaryGoodsAdapter.getItem(position);
            secondaryGoodsAdapter.setSeclection(position);
            secondaryGoodsAdapter.notifyDataSetChanged();
            selectedTopName = null;
            selectedTopCode = null;
            selectedSubName = null;
            selectedSubCode = null;
            if (StringUtils.isNotEmpty(categoryAnalysisFlag) || StringUtils.isNotEmpty(categoryAnalysisExtra)) {
                selectedGoodsName = null;
                selectedGoodsId = null;
                selectedSubName = bean.getCategoryName();
                selectedSubCode = bean.getCategoryCode();
            } else{
                selectedGoodsName = bean.getName();
                selectedGoodsId = bean.getId();
            }
            NBSActionInstrumentation.onItemClickExit();
        }
    };
    /**
     * Level "1" paging: when scrolling stops on the last row, it requests the page at pageIndex in
     * the mode of the previous load, so a search keeps searching.
     */
    private AbsListView.OnScrollListener smallScrollListenerModeOne = new AbsListView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && view.getLastVisiblePosition() == (view.getCount() - 1)) {
                loadGoodsPage(pageIndex, loadMode);
            }
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

        }
    };
    /**
     * Loads the child categories of id and prepends a pre-selected "全部" row with code "all". Mode
     * 0 fills the first list and stores the children on filterParameters[0]; mode 1 fills the
     * second list. An empty or null list still shows the lone "全部" row. A failed status shows a
     * toast, and a null result changes nothing.
     */
    private void loadCategoryAdapter(String id, final int mode) {
        LoadGoodsCategoryListAsyncTask task = new LoadGoodsCategoryListAsyncTask(this, id);
        task.setAsyncTaskCallback(new AsyncTaskCallback<LoadGoodsCategoryListAsyncTaskResult>() {
            @Override
            public void action(LoadGoodsCategoryListAsyncTaskResult result) {
                if (result != null) {
                    if (result.getStatus() != AsyncTaskResult.SUCCESS) {
                        ToastUtils.showLong("系统无法加载商品数据,请退出后重试");
                    } else {
                        GoodsCategory all = new GoodsCategory();
                        all.setSelected(true);
                        all.setName("全部");
                        all.setCode("all");
                        List<GoodsCategory> objs = result.getGoodsCategories();
                        if (objs != null && objs.size() > 0) {
                            switch (mode){
                                case 0:
                                    objs.add(0,all);
                                    filterParameters[0].setChildNames(objs);
                                    secondClassAdapter.setDatas(objs);
                                    // The tracked selection moves to the new "全部" row, so the next
                                    // click clears that row's flag.
                                    selectedCategory = all;
                                    break;
                                case 1:
                                    objs.add(0,all);
                                    goodsListAdapter.setDatas(objs);
                                    selectedSubCategory = all;
                                    break;
                            }
                        }else{
                            List<GoodsCategory> list  = new ArrayList<>();
                            list.add(all);
                            switch (mode){
                                case 0:
                                    secondClassAdapter.setDatas(list);
                                    break;
                                case 1:
                                    goodsListAdapter.setDatas(list);
                                    break;
                            }

                        }
                        setLineVisible(true);
                    }
                }
            }
        });
        task.execute();
    }
    /**
     * Level "1" goods request that uses only filterParameters[0] as the category condition, or no
     * filter when the array is null. In defaultMode with no keyword, the condition is normalized
     * as in level "0": eq operator, "%" removed, category_code renamed. searchMode leaves it
     * untouched.
     */
    private  void  loadGoodsPage(final int startIndex, final int mode){
        // Stored so the scroll listener can request later pages in the same mode.
        loadMode = mode;
        FieldFilterParameter dataOne = null;
        if (filterParameters != null && filterParameters.length > 0) {
            dataOne = filterParameters[0];//品类条件
        }
        FieldFilterParameter[] mData = null;
        if (dataOne != null) {
            mData = new FieldFilterParameter[]{dataOne};
        }
        if (mData != null && mData.length > 0) {
            for (FieldFilterParameter s : mData) {
                if (mode == defaultMode && StringUtils.isEmpty(mKeyword)) {
                    s.getFieldFilters()[0].setOperator(FieldFilter.Operator.eq);
                    String value = (String) s.getFieldFilters()[0].getValue();
                    if (StringUtils.isNotEmpty(value)) {
                        if (value.indexOf("%") != -1) {
                            value = value.replaceAll("%", "");
                        }
                        s.getFieldFilters()[0].setValue(value);
                    }
                    String fieldCode = s.getFieldFilters()[0].getField();
                    if (StringUtils.isNotEmpty(fieldCode)) {
                        if(StringUtils.equals(fieldCode,"category_code")){
                            s.getFieldFilters()[0].setField("category_name");
                        }
                    }
                }
            }
        }
        String brandStr = PrincipalUtils.getLastBrand(this);
        List<String> ids = null;
        if (StringUtils.isNotEmpty(brandStr)) {
            ids = new ArrayList<>();
            String[] strings = brandStr.split(",");
            if (strings != null && strings.length > 0) {
                for (String id : strings) {
                    ids.add(id);
                }
            }
        }
        // Unlike level "0", the selection type here is always all.
        LoadGoodsListAsyncTask task = new LoadGoodsListAsyncTask(this, startIndex, ids, null, null, GoodsSelectType.all, mKeyword,false, mData,sortOrders);
        task.setAsyncTaskCallback(new ListAsyncTaskCallback<LoadGoodsListAsyncTaskResult, GoodsVo>(this,startIndex,true) {
            @Override
            public void callback(List<GoodsVo> dataList, int count) {
                // The same filtering as level "0": package-promotion rows are dropped, and
                // zero-quantity rows only when the preference is false.
                if (dataList != null) {
                    String namea = "user";
                    String namea1 = "isClassificationChoose";
                    classificationChoose = SharedPreferencesUtils.getBoolean(mContext,namea,namea1,true);
                    if(CollectionUtils.isNotEmpty(dataList)){
                        Iterator<GoodsVo> it = dataList.iterator();
                        while (it.hasNext()) {
                            GoodsVo goods = it.next();
                            if(StringUtils.isNotEmpty(goods.getPackagePromotion())){
                                it.remove();
                            }else {
                                if(classificationChoose == false){
                                    if(goods.getQty().compareTo(BigDecimal.ZERO) == 0){
                                        it.remove();
                                    }
                                }
                            }
                        }
                    }
                    // Index 0 or -1 replaces the list, and any other index appends. A null list
                    // clears the goods and shows a toast.
                    if (startIndex != 0 && startIndex != -1) {
                        secondaryGoodsAdapter.addDatas(dataList);
                    } else {
                        secondaryGoodsAdapter.setDatas(dataList);
                    }
                    if(dataList.size() > 0){
                        // The lines are shown only when at least one row survives the filtering.
                        setLineVisible(true);
                    }
                } else {
                    secondaryGoodsAdapter.setDatas(null);
                    ToastUtils.showLong("系统无法加载到对应的商品");
                }
                dismissLoading();
                // Here pageIndex always goes up by one page per callback, not by the reported
                // count as in level "0".
                pageIndex = pageIndex + 1;
            }

            @Override
            public void loadError(String message) {
                ToastUtils.showLocation("加载失败");
                dismissLoading();
            }
        });
        task.execute();
    }
    /**
     * Public reset of the screen to its unfiltered state. Level "0" selects the first top row,
     * drops both filter parameters and the goods selection, and reloads directly when no keyword
     * is set; otherwise clearing the text lets the watcher reload. Level "1" drops the dialog
     * parameter, empties all three lists, restores the button labels, hides the lines and clears
     * the search box.
     */
    public void execute() {
        switch (categoryLevel){
            case "0":
                classificationChoose = SharedPreferencesUtils.getBoolean(this,"user","isClassificationChoose",true);
                bigCategoryAdapter.selectedIndex = 0;
                bigCategoryList.setSelection(0);
                bigCategoryAdapter.notifyDataSetChanged();
                midCategoryAdapter.setDatas(null);
                fieldFilterParam = null;
                selectedFilterParam = null;
                mParams= null;
                goodsAdapter.setSelectedGoodsList(null);
                smallCategoryList.setAdapter(goodsAdapter);
                goodsAdapter.notifyDataSetChanged();
                if (StringUtils.isEmpty(mKeyword)) {
                    loadingData(0);
                } else {
                    searchEditText.setText("");
                }
                break;
            case "1":
                // With the array null, the next loadGoodsPage runs without a category condition.
                filterParameters = null;
                secondClassAdapter.setDatas(null);
                goodsListAdapter.setDatas(null);
                secondaryGoodsAdapter.setDatas(null);
                smallCategoryList.setAdapter(secondaryGoodsAdapter);
                secondaryGoodsAdapter.notifyDataSetChanged();
                orderButton.setText("大类");
                classifyButton.setText("品牌");
                setLineVisible(false);
                // Clearing the box goes through the level "1" watcher, which reloads in default
                // mode once the keyword is empty.
                searchEditText.setText("");
                break;
        }
    }
    /**
     * Stores the receiver for the Callback interface declared below.
     */
    public void setCallback(Callback callback) {
        this.callback = callback;
    }
    /**
     * Listener contract with a data-list callback, a pair of special lists and a back click; the
     * activity holds one through setCallback.
     */
    public interface Callback<T> {
        abstract void callback(List<T> datas);
        abstract void returnSpecialList(List<T> datas1,List<T> newData);
        abstract void returnBackClick();

    }
    /**
     * Answer from the kind dialog. A parameter becomes filterParameters[0], its categories load
     * into the first list, and brands then goods reload; its first filter value is kept in
     * selectedValue for the "全部" category row. A null parameter means all: the filter array is
     * dropped and goods load unfiltered. Both paths reset the classify button to its "品牌" look.
     */
    @Override
    public void kindCallback(FieldFilterParameter data) {
        if(data != null){
            showLoading();
            orderButton.setText(data.getDisplayName());
            loadCategoryAdapter(data.getId(), 0);
            // The array is created on the first choice, and later choices overwrite slot 0.
            if(filterParameters == null){
                filterParameters = new FieldFilterParameter[]{data};
            }else{
                filterParameters[0] = data;

            }
            loadBrandList();
            pageIndex = 0;
            goodsListAdapter.setDatas(null);
            kindDialog.dismiss();
            resetSmallListPosition();
            FieldFilter[] fieldFilters = data.getFieldFilters();
            if(fieldFilters != null){
                FieldFilter filter = fieldFilters[0];
                selectedValue = new Object();
                selectedValue = filter.getValue();
            }
        }else{
            kindDialog.dismiss();
            classifyButton.setEnabled(true); //品牌选择可点击
            orderButton.setText("全部");
            filterParameters = null;
            pageIndex = 0;
            loadGoodsPage(0,defaultMode);
            secondClassAdapter.setDatas(null);
            goodsListAdapter.setDatas(null);
            }
        classifyButton.setBackgroundResource(R.drawable.btn_common_selector);
        classifyButton.setTextColor(getResources().getColor(R.color.main_background));
        classifyButton.setText("品牌");
    }


    /**
     * 加载品牌信息
     */
    private void loadBrandList() {
        // Copies filterParameters[0] and its first filter into new objects with operator eq, so
        // the brand request does not change the shared filter's operator; the value object itself
        // is shared. This requires filterParameters to be set.
        FieldFilterParameter newFilterParameter = new FieldFilterParameter(); //新的条件参数
        FieldFilter newFilter = new FieldFilter();
        FieldFilter oldFilter = filterParameters[0].getFieldFilters()[0];
        FieldFilterParameter oldFilterParameter = filterParameters[0];
        String field = oldFilter.getField();
        boolean isSubquery = oldFilter.getIsSubquery();
        oldFilter.getOperator();
        String tableAlias = oldFilter.getTableAlias();
        Object value = oldFilter.getValue();
        newFilter.setField(field);
        newFilter.setIsSubquery(isSubquery);
        newFilter.setOperator(FieldFilter.Operator.eq);
        newFilter.setTableAlias(tableAlias);
        newFilter.setValue(value);
        newFilterParameter.setFieldFilters(new FieldFilter[]{newFilter});
        newFilterParameter.setChildNames(oldFilterParameter.getChildNames());
        newFilterParameter.setCode(oldFilterParameter.getCode());
        newFilterParameter.setDisplayName(oldFilterParameter.getDisplayName());
        newFilterParameter.setId(oldFilterParameter.getId());
        newFilterParameter.setName(oldFilterParameter.getName());
        newFilterParameter.setSpreaded(oldFilterParameter.getSpreaded());
        // On success the chain continues by reloading goods from index 0 in default mode. Any
        // other status, or a null result, only shows a toast and dismisses loading.
        LoadGoodsBrandListAsyncTask task = new LoadGoodsBrandListAsyncTask(this, null, true, new FieldFilterParameter[]{newFilterParameter});
        task.setAsyncTaskCallback(new AsyncTaskCallback<LoadGoodsBrandListAsyncTaskResult>() {
            @Override
            public void action(LoadGoodsBrandListAsyncTaskResult result) {
                if (result != null) {
                    switch (result.getStatus()) {
                        case AsyncTaskResult.SUCCESS:
                            result.getGoodsBrands();
                            //加载商品数据
                            loadGoodsPage(0,defaultMode);
                            break;
                        case AsyncTaskResult.ERROR:
                            ToastUtils.showLocation("加载失败,请重新同步后重试");
                            dismissLoading();
                            break;
                        default:
                            ToastUtils.showLocation("加载失败,请退出后重试");
                            dismissLoading();
                            break;
                    }
                } else {
                    ToastUtils.showLocation("加载失败,请重新同步后重试");
                    dismissLoading();
                }
            }
        });
        task.execute();
    }

    /**
     * 监听屏幕布局，并给筛选弹窗指定其大小
     */
    private void observeScreenLayout() {
        // The listener removes itself on the first layout pass, so the dialog receives the
        // measured size once; before layout, the view's width and height would still be zero.
        ViewTreeObserver viewTreeObserver = screenLayout.getViewTreeObserver();
        viewTreeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                int width = screenLayout.getWidth();
                int height = screenLayout.getHeight();
                screenLayout.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                kindDialog.initWindowSize(width, height);
            }
        });
    }

    /**
     * This and the lifecycle overrides below only wrap the super call with the NBS agent's begin
     * and end hooks.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        NBSActionInstrumentation.onKeyDownAction(keyCode,this.getClass().getName());
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onRestart() {
        NBSAppInstrumentation.activityRestartBeginIns(getClass().getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }

    @Override
    protected void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(getClass().getName());
        super.onResume();
        NBSAppInstrumentation.activityResumeEndIns();
    }

    @Override
    protected void onStart() {
        NBSApplicationStateMonitor.getInstance().activityStarted(getClass().getName());
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    }

    @Override
    protected void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(getClass().getName());
        super.onStop();
    }
}
