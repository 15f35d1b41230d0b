/*
 * Drives a right-hand drawer that narrows the goods list for a move order through three columns:
 * first-level categories, their sub-categories, and the goods themselves. The host calls
 * setInterFace and then initParameter once the view exists. initParameter stores the caller's
 * filters in two sets of fields, builds the filter entities, wires adapters and listeners,
 * requests the first two default goods pages and loads the first column. Picking a first-level row
 * either reuses goods cached under its row index or queries with that category as a filter, and in
 * both cases fetches its sub-categories; picking a sub-category rewrites that category's filter
 * value and queries again. loadState records which kind of list is on screen, and only the default
 * list grows on scroll, while the finish button hands the goods adapter's newly selected goods to
 * ReturnResult.
 */
package ue.ykx.other.move.fragment;

import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSFragmentSession;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;

import ue.core.bas.asynctask.LoadGoodsCategoryListAsyncTask;
import ue.core.bas.asynctask.LoadGoodsFieldFilterParameterListAsyncTask;
import ue.core.bas.asynctask.LoadGoodsListForMoveAsyncTask;
import ue.core.bas.asynctask.result.LoadGoodsCategoryListAsyncTaskResult;
import ue.core.bas.asynctask.result.LoadGoodsListForMoveAsyncTaskResult;
import ue.core.bas.entity.GoodsCategory;
import ue.core.bas.vo.GoodsMoveSelectType;
import ue.core.bas.vo.GoodsVoForMove;
import ue.core.bas.vo.LoginAuthorization;
import ue.core.common.asynctask.AsyncTaskCallback;
import ue.core.common.asynctask.LoadFieldFilterParameterListAsyncTask;
import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.common.query.FieldFilter;
import ue.core.common.query.FieldFilterParameter;
import ue.core.common.util.LogUtils;
import ue.core.common.util.PrincipalUtils;
import ue.ykx.R;
import ue.ykx.base.BaseActivity;
import ue.ykx.model.ParentEntity;
import ue.ykx.order.dao.new_screen_fragment.utils.ScreeningDataUtil;
import ue.ykx.other.move.adapter.LvClassOneAdapter;
import ue.ykx.other.move.adapter.LvClassThreeAdapter;
import ue.ykx.other.move.adapter.LvClassTwoAdapter;
import ue.ykx.other.move.listener.LvClassOneItemClickListener;
import ue.ykx.other.move.listener.LvClassThreeItemClickListener;
import ue.ykx.other.move.listener.LvClassThreeOnScrollListListener;
import ue.ykx.other.move.listener.LvClassTwoItemClickListener;
import ue.ykx.screen.ScreenResult;
import ue.ykx.util.Common;
import ue.ykx.util.ConfigureHelper;
import ue.ykx.util.ListAsyncTaskCallback;
import ue.ykx.util.ToastUtils;
import ue.ykx.util.Utils;

/**
 * Extends the app's BaseFragment and handles its own three buttons as the click listener; the
 * instrumentation annotation pairs with the NBS calls in the lifecycle methods.
 */
@NBSInstrumented
public class NewScreenFragmentForEditMoveOrderActivity extends BaseActivity.BaseFragment implements View.OnClickListener {

    public NBSTraceUnit _nbs_trace;
    private BaseActivity activity;
    private View rootView;

    private DrawerLayout drawerLayout;
    private TextView rescreenButton;
    private TextView finishButton;
    private ImageView backButton;

    private ListView classOneListView;
    private ListView classTwoListView;
    private ListView classThreeListView;

    private LvClassOneAdapter classOneAdapter;
    private LvClassTwoAdapter classTwoAdapter;
    private LvClassThreeAdapter classThreeAdapter;

    private LvClassOneItemClickListener classOneClickListener;
    private LvClassTwoItemClickListener classTwoClickListener;
    private LvClassThreeItemClickListener classThreeClickListener;
    private LvClassThreeOnScrollListListener classThreeScrollListener;

    private ScreeningDataUtil screeningDataUtil;
    private List<FieldFilterParameter> classOneParameters;
    /**
     * The fields from priceFilter down to mParams feed the category and sub-category queries; of
     * these, only mParams is reassigned after initParameter, by the first-level selection.
     */
    private String priceFilter = "0";
    private GoodsMoveSelectType goodsMoveSelectType = GoodsMoveSelectType.all;
    private boolean useZeroPriceFilter = false;
    private String keywordFilter = "";
    private String filterCodeValue = "";
    private FieldFilterParameter[] mParams;

    /**
     * Next value handed to loadingDataByDefault when the default list scrolls to its end; set to 1
     * after a first page and raised by the loaded count after each later page, so 1 plus a 20-item
     * page gives 21.
     */
    private int page = 0;

    private List<GoodsVoForMove> goodsList = new ArrayList<>();
    /**
     * Keyed by filter group name; holds the first-level choice only until its goods arrive,
     * because loadFirstStageGoods clears it.
     */
    private Map<String, FieldFilterParameter> firstStageParams;
    /**
     * Filter set for sub-category queries, seeded from firstStageParams when a category row is
     * fetched and then updated by loadingDataBySecondClass; while it is empty, sub-category clicks
     * do nothing.
     */
    private Map<String, FieldFilterParameter> secondStageSelectedParams;
    /**
     * One entity per filterable field, in the order the names task returns them; both lists hold
     * the same entity objects, and the code below reads the category column from position 1.
     */
    private List<ParentEntity> firstStageEntities;
    private List<ParentEntity> classEntities;

    /**
     * Paging counters for category and sub-category loads, set to 1 on a first page and advanced
     * by the loaded count on later pages.
     */
    private int firstStagePage;
    private int secondStagePage;
    private String searchText;
    /**
     * The caller's original filter parameters; default loads send these, so refreshing the default
     * list ignores any category picked since.
     */
    private FieldFilterParameter[] savedParams;
    private String savedSearchText;
    /**
     * Parameters sent with sub-category queries; starts as the caller's params and is reassigned
     * when processSecondStageResult builds a set that compare finds different.
     */
    private FieldFilterParameter[] secondStageParams;

    /**
     * Goods per first-level row index, filled once per index after its first server load and
     * emptied on finish; a cached index skips the goods query.
     */
    HashMap<Integer, List<GoodsVoForMove>> goodsCache = new HashMap<>();
    /**
     * Row of the latest first-level click; sub-category clicks and their reset read it to find the
     * parent category and its cached goods.
     */
    private int selectedClassOneIndex;
    /**
     * 默认列表，滚动到底部时可继续加载
     */
    private final static int unfinished = 0x55;
    /**
     * 已按第一级分类加载
     */
    private final static int finished1 = 0x56;
    /**
     * 已按第二级分类加载
     */
    private final static int finished3 = 0x57;

    /**
     * Only unfinished lets the scroll listener fetch more default pages; category and sub-category
     * loads set the other two markers, so default pages are not appended to a filtered list.
     */
    private int loadState = unfinished;


    /**
     * Must be set through setInterFace before the finish button is pressed, since onClick calls it
     * without a null check.
     */
    private ReturnResult resultCallback;

    /**
     * Copies of the caller's filters read only by loadingDataByDefault; none of them is reassigned
     * after initParameter, so default reloads keep the caller's filters.
     */
    private GoodsMoveSelectType selectType;
    private boolean useZeroPrice;
    private String price;
    private String filterCode;
    private String keyword;
    /**
     * Goods IDs the caller already chose, handed to the goods adapter in initEvent.
     */
    private List<String> selectedGoodsIds;

    /**
     * Wraps the superclass call with the instrumentation start and end hooks; sets no state of its
     * own.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracingInFragment(this.getClass().getName());
        super.onCreate(savedInstanceState);
        NBSFragmentSession.fragmentOnCreateEnd(this.getClass().getName());
    }

    /**
     * Inflates the drawer layout and looks up its views but creates no adapters or listeners;
     * those come from initParameter, which therefore has to run after this method so the list
     * views exist.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        NBSFragmentSession.fragmentOnCreateViewBegin(this.getClass().getName(), "ue.ykx.other.move.fragment.NewScreenFragmentForEditMoveOrderActivity", container);
        activity = (BaseActivity) getActivity();
        rootView = LayoutInflater.from(activity).inflate(R.layout.fragment_right_screen, container, false);
        initView();
        View rootView = this.rootView;
        NBSFragmentSession.fragmentOnCreateViewEnd(this.getClass().getName(), "ue.ykx.other.move.fragment.NewScreenFragmentForEditMoveOrderActivity");
        return rootView;
    }

    /**
     * Only finds the three buttons and three list views, bound in order to the first, second and
     * goods columns.
     */
    private void initView() {
        rescreenButton = (TextView) rootView.findViewById(R.id.tv_rescreening);
        finishButton = (TextView) rootView.findViewById(R.id.tv_finish);
        backButton = (ImageView) rootView.findViewById(R.id.iv_back);

        classOneListView = (ListView) rootView.findViewById(R.id.lv_dalei);
        classTwoListView = (ListView) rootView.findViewById(R.id.lv_zhonglei);
        classThreeListView = (ListView) rootView.findViewById(R.id.lv_xiaolei);

    }

    /**
     * Gives each column a fresh adapter; the listeners built afterwards take these instances, so
     * this must run before initScrollListener and initClick.
     */
    private void initAdapters() {
        classOneAdapter = new LvClassOneAdapter();
        classTwoAdapter = new LvClassTwoAdapter();
        classThreeAdapter = new LvClassThreeAdapter();
        classOneListView.setAdapter(classOneAdapter);
        classTwoListView.setAdapter(classTwoAdapter);
        classThreeListView.setAdapter(classThreeAdapter);
    }

    /**
     * Builds the goods item-click listener as well as the scroll listener, so initClick depends on
     * this having run.
     */
    private void initScrollListener() {
        classThreeClickListener = new LvClassThreeItemClickListener(classThreeAdapter);
        classThreeScrollListener = new LvClassThreeOnScrollListListener(new LvClassThreeOnScrollListListener.LoadingMore() {
            @Override
            public void loadingMore() {
                // Fetches more only when the last row is visible and the default list is on
                // screen; page is passed as the load argument, and any value other than 0 appends.
                if (classThreeListView.getLastVisiblePosition() == classThreeAdapter.getCount() - 1 && loadState == unfinished) {
                    ToastUtils.showShort("正在加载更多数据");
                    loadingDataByDefault(page);
                }
            }
        });
        classThreeListView.setOnScrollListener(classThreeScrollListener);
    }

    /**
     * Needs classThreeClickListener from initScrollListener; called earlier it would register
     * null.
     */
    private void initClick() {
        rescreenButton.setOnClickListener(this);
        finishButton.setOnClickListener(this);
        backButton.setOnClickListener(this);
        classThreeListView.setOnItemClickListener(classThreeClickListener);
    }

    /**
     * Entry point the host calls after the view exists: it stores each filter in the fields
     * category queries use and again in the fields default loads use, keeps the drawer for closing
     * and the selected IDs, then builds entities and starts loading. Calling it again rebuilds
     * entities, adapters and listeners and reloads.
     */
    public void initParameter(GoodsMoveSelectType type, boolean useZeroPriceFilter, String priceFilter, String filterCodeValue, String keywordFilter, String searchText,
                              FieldFilterParameter[] params, DrawerLayout drawerLayout, List<String> selectedGoodsIds) {
        //接收传进来的参数

        this.goodsMoveSelectType = type;
        this.useZeroPriceFilter = useZeroPriceFilter;
        this.priceFilter = priceFilter;
        this.filterCodeValue = filterCodeValue;
        this.keywordFilter = keywordFilter;
        this.searchText = searchText;
        this.mParams = params;
        // params starts out referenced by both mParams and secondStageParams; each field is later
        // reassigned on its own path.
        this.secondStageParams = params;

        this.drawerLayout = drawerLayout;

        this.selectedGoodsIds = selectedGoodsIds;

        this.selectType = type;
        this.useZeroPrice = useZeroPriceFilter;
        this.price = priceFilter;
        this.filterCode = filterCodeValue;
        this.keyword = keywordFilter;
        this.savedSearchText = searchText;
        this.savedParams = params;

        initData();
        initEvent();

    }


    /**
     * Builds the entities before creating the ScreeningDataUtil that loadingDataForClassOne uses.
     */
    private void initData() {

        initEntities();

        screeningDataUtil = new ScreeningDataUtil(activity);
    }


    /**
     * Creates a LoadGoodsFieldFilterParameterListAsyncTask by reflection to obtain the names of
     * the filterable fields, and makes one entity per name showing either the all label or the
     * display name of the caller's matching parameter.
     */
    private void initEntities() {
        classEntities = new ArrayList<>();
        firstStageParams = new HashMap<>();
        secondStageSelectedParams = new HashMap<>();
        firstStageEntities = new ArrayList<>();

        LoadFieldFilterParameterListAsyncTask fieldFilterParameterListAsyncTask = null;
        try {
            fieldFilterParameterListAsyncTask = LoadGoodsFieldFilterParameterListAsyncTask.class.newInstance();
            fieldFilterParameterListAsyncTask.setContext(activity);
            fieldFilterParameterListAsyncTask.setName(null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        List<String> fieldParameterNames = fieldFilterParameterListAsyncTask != null ? fieldFilterParameterListAsyncTask.getFieldFilterParameterNames() : null;
        List<FieldFilterParameter> filterParameters = mParams != null ? Arrays.asList(mParams) : null;

        // Without names both entity lists stay empty, while loadingDataForClassOne later reads
        // position 1, so at least two names are expected.
        if (CollectionUtils.isEmpty(fieldParameterNames)) {
            return;
        }
        String all = getString(R.string.all);
        for (int i = 0; i < fieldParameterNames.size(); i++) {
            ParentEntity entity = new ParentEntity();
            entity.setGroupName(fieldParameterNames.get(i));

            if (LogUtils.IS_ENABLED) {
                LogUtils.i("名字在这" + fieldParameterNames.get(i));
            }

            //是否有选择
            FieldFilterParameter parameter = isSelector(filterParameters, fieldParameterNames.get(i));
            if (parameter == null) {
                entity.setSelect(false);
                entity.setValue(all);
            } else {
                // A matching parameter without a display name gets one looked up from its display
                // code, and the parameter itself keeps that name for later use.
                if (StringUtils.isEmpty(parameter.getDisplayName())) {
                    parameter.setDisplayName(Utils.getString(getActivity(), parameter.getDisplayCode()));
                }
                entity.setSelect(true);
                entity.setValue(parameter.getDisplayName());
            }
            //如果是property，就显示设置的值，否则显示资源文件里面的值
            if (!isProperty(fieldParameterNames.get(i))) {
                entity.setTitle(Utils.getString(activity.getApplication(), fieldParameterNames.get(i)));
            } else {
                entity.setTitle(getProperty(fieldParameterNames.get(i)));
            }

            // The same entity object goes into both lists, so parameters set on one are visible
            // through the other.
            firstStageEntities.add(entity);
            classEntities.add(entity);
        }

    }

    /**
     * 返回已存在的参数
     */
    public FieldFilterParameter isSelector(List<FieldFilterParameter> filterParameters, String name) {
        // Returns the first parameter whose name matches, or null when the list is null or empty
        // or nothing matches; the caller treats null as unselected.
        if (CollectionUtils.isEmpty(filterParameters)) {
            return null;
        }
        for (FieldFilterParameter parameter : filterParameters) {
            if (parameter.getName().equals(name)) {
                return parameter;
            }
        }
        return null;
    }

    /**
     * 返回应该属性名称
     */
    public String getProperty(String name) {
        // Maps property1 to property3 onto the configured display names; any other name gives
        // null.
        if ("property1".equals(name)) {
            return ConfigureHelper.getPdaGoodsPropertyOne();
        }
        if ("property2".equals(name)) {
            return ConfigureHelper.getPdaGoodsPropertyTwo();
        }
        if ("property3".equals(name)) {
            return ConfigureHelper.getPdaGoodsPropertyThree();
        }

        return null;
    }

    /**
     * Arrays.binarySearch gives a defined result only if Common.PROPERTYS is sorted in natural
     * string order; a non-negative index means the name was found.
     */
    public boolean isProperty(String name) {
        return Arrays.binarySearch(Common.PROPERTYS, name) >= 0;
    }

    /**
     * Adapters and listeners come first because the loads below update those adapters from their
     * callbacks.
     */
    private void initEvent() {
        initAdapters();
        initScrollListener();
        initClick();

        // Issues load argument 0, which replaces the goods and sets page to 1, then argument 1,
        // which appends and adds its loaded count to page.
        for(int i=0;i<2;i++){
        loadingDataByDefault(i);//默认全部物品
        }

        // First-level clicks stay off until loadingDataForClassOne has installed its data and
        // click listener.
        classOneAdapter.setCanBeClick(false);
        classOneAdapter.setCanBeClick(false);

        loadingDataForClassOne();//加载第一列的数据

        classThreeAdapter.setSelectedGoodsId(selectedGoodsIds);

    }

    @Override
    public void onClick(View view) {
        NBSActionInstrumentation.onClickEventEnter(view, this);
        switch (view.getId()) {
            case R.id.iv_back:
                drawerLayout.closeDrawer(Gravity.RIGHT);
                break;
            // Empties the goods column and reloads the first two default pages with the saved
            // filters; their callbacks reset loadState to unfinished so scrolling appends again,
            // while the category columns keep their contents.
            case R.id.tv_rescreening:
                classThreeAdapter.cleanAll();
                for (int i = 0; i < 2; i++) {
                    loadingDataByDefault(i);
                }
                break;
            // Returns null parameters and the adapter's newly selected goods, then empties the
            // cache and the goods column, so goods for category rows are fetched again next time.
            case R.id.tv_finish:
                List<GoodsVoForMove> selectedData = classThreeAdapter.getNewSelectDatas();
                resultCallback.returnResult(null, selectedData);
                goodsCache.clear();
                classThreeAdapter.cleanAll();
                drawerLayout.closeDrawer(Gravity.RIGHT);
                break;
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    /**
     * Registers the receiver of the finish result; only the finish button calls it.
     */
    public void setInterFace(ReturnResult callBack) {
        this.resultCallback = callBack;
    }

    /**
     * 初始化第一列的商品数据
     */
    public void loadingDataForClassOne() {
        // Starts the first-column load on a new thread and registers the callback that fills the
        // column; the callback with data and the failure callback both dismiss the loading dialog,
        // while an empty result returns before that.
        activity.showLoading();
        new Thread() {
            @Override
            public void run() {
                // Requests the goods_category_name field at level 1; the result arrives through
                // the interface registered just below.
                screeningDataUtil.loadingFirstStageData("goods_category_name", 1, activity);//加载默认每个type数组数据
                screeningDataUtil.setFirstStageScreenInterface(new ScreeningDataUtil.LoadingFirstStageFinish() {
                    @Override
                    public void firstStageData(List<FieldFilterParameter> parameters) {
                        if (parameters == null || parameters.size() == 0) {
                            return;
                        }
                        classOneParameters = parameters;
                        classOneAdapter.setData(classOneParameters);
                        classOneClickListener = new LvClassOneItemClickListener(classOneAdapter, classThreeAdapter, classOneParameters, new LvClassOneItemClickListener.ReturnResult() {
                            @Override
                            public void returnResult(int index) {
                                //判断是否有缓存
                                if (goodsCache.containsKey(index)) {
                                    // A cached row shows its stored goods and marks the list as
                                    // category-filtered without a goods query; the sub-categories
                                    // are still fetched so the second column matches the newly
                                    // chosen row.
                                    classThreeAdapter.setDatas(goodsCache.get(index));
                                    loadState = finished1;
                                    classTwoAdapter.setSelectItem(-1);
                                    loadingSecondListData(1, index, classOneParameters.get(index).getId());//1代表第二个listview

                                    selectedClassOneIndex = index;
                                    // The second column stays unclickable until
                                    // showSecondClassList installs its listener.
                                    classTwoAdapter.setCanBeClick(false);
                                } else {
                                    // An uncached row fetches sub-categories and, through
                                    // applyFirstStageSelection at position 1, the goods for this
                                    // category, which are then cached under index.
                                    classTwoAdapter.setSelectItem(-1);
                                    loadingSecondListData(1, index, classOneParameters.get(index).getId());//1代表第二个listview

                                    selectedClassOneIndex = index;
                                    applyFirstStageSelection(1, index);
                                    classTwoAdapter.setCanBeClick(false);
                                }
                            }

                            @Override
                            public void showDefault() {
                                // Runs when the first-level choice is reset: the second column is
                                // emptied and default page 0 replaces the goods, which puts
                                // loadState back to unfinished.
                                classTwoAdapter.cleanAll();
                                loadingDataByDefault(0);//默认全部物品
                            }
                        });
                        classOneListView.setOnItemClickListener(classOneClickListener);
                        // The category entity receives the loaded parameters;
                        // applyFirstStageSelection, loadingSecondListData and
                        // loadingDataBySecondClass all index into them by first-column row.
                        firstStageEntities.get(1).setFieldFilterParameters(classOneParameters);//1代表classone
                        classEntities.get(1).setFieldFilterParameters(classOneParameters);
                        activity.dismissLoading();
                        classOneAdapter.setCanBeClick(true);
                    }

                    @Override
                    public void loadingFail() {
                        ToastUtils.showLong("数据加载失败,请检查网路设置并关闭界面重新打开");
                        activity.dismissLoading();
                    }
                });
            }
        }.start();
    }


    /**
     * 用户选择第一级筛选条件后应用这些筛选条件
     */
    private void applyFirstStageSelection(int position, int index) {
        // 分区筛选条件
        ParentEntity selectedParentEntity = firstStageEntities.get(position);
        // Records the chosen parameter under the entity's group name, or clears the map if the
        // group is the all entry; position is 1 at the only call here, so the map holds at most
        // one entry.
        ParentEntity parentEntity = classEntities.get(position);
        if (!getResources().getString(R.string.all).equals(selectedParentEntity.getGroupName())) {
            firstStageParams.put(selectedParentEntity.getGroupName(), selectedParentEntity.getFieldFilterParameters().get(index));
        } else {
            firstStageParams.clear();
        }

        // 生成最终的筛选条件
        if (firstStageParams.size() != 0) {
            secondStageSelectedParams.clear();
            for (Map.Entry<String, FieldFilterParameter> entry : firstStageParams.entrySet()) {
                secondStageSelectedParams.put(entry.getKey(), entry.getValue());
            }
        }
        proecssFirstStageResult(index);
    }

    /**
     * 处理第一次筛选的结果
     */

    public void proecssFirstStageResult(int index) {

        // Flattens firstStageParams into an array, stores it in mParams only when compare finds it
        // different, then loads goods with action 0 for the row; with one selected category the
        // array has one element.
        List<FieldFilterParameter> filterParameters = new ArrayList<FieldFilterParameter>();
        Iterator<FieldFilterParameter> iterator = firstStageParams.values().iterator();

        while (iterator.hasNext()) {
            filterParameters.add(iterator.next());
        }

        FieldFilterParameter[] params = filterParameters.toArray(new FieldFilterParameter[filterParameters.size()]);

        ScreenResult rs = new ScreenResult(params);
        rs.setStatus(ScreenResult.RESULT_OK);

        if (rs != null && !compare(rs.getParams(), mParams)) {
            mParams = rs.getParams();
        }
        loadFirstStageGoods(0, index);

    }


    /**
     * Queries goods with mParams and the caller's other filters, restricted to the last brand list
     * plus the fixed 赠品 entry.
     */
    private void loadFirstStageGoods(int action, int index) {
        String pdaShowGoodsBrandName = PrincipalUtils.getLastBrand(activity);

        List<String> brandNameList = new ArrayList<String>();

        // A last-brand value of A,B gives the list A, B, 赠品; an empty value sends null instead of
        // a list.
        if (StringUtils.isNotEmpty(pdaShowGoodsBrandName)) {
            String strs[] = pdaShowGoodsBrandName.split(",");
            if (strs != null && strs.length > 0) {
                for (String s : strs) {
                    brandNameList.add(s);
                }
                brandNameList.add("赠品");
            }
        } else {
            brandNameList = null;
        }

        // When useZeroPriceFilter is set, the price argument is forced to 0 whatever priceFilter
        // holds.
        LoadGoodsListForMoveAsyncTask task = new LoadGoodsListForMoveAsyncTask(activity, action, PrincipalUtils.isLoginAuthorizationIn(activity, LoginAuthorization.mgmtApp), brandNameList, goodsMoveSelectType, useZeroPriceFilter ? "0" : priceFilter, useZeroPriceFilter, filterCodeValue, keywordFilter, searchText, mParams, null);
        task.setAsyncTaskCallback(new ListAsyncTaskCallback<LoadGoodsListForMoveAsyncTaskResult, GoodsVoForMove>(activity, action) {
            @Override
            public void callback(List<GoodsVoForMove> goodsVos, int loadedDatasCount) {
                if (action == 0) {
                    firstStagePage = 1;
                    classThreeAdapter.setDatas(goodsVos);
                } else {
                    firstStagePage += loadedDatasCount;
                    classThreeAdapter.addDatas(goodsVos);
                }
                ToastUtils.showLocation("加载数据完成");

                // An empty or null result sets the goods column to null, including after an
                // append.
                if (!CollectionUtils.isNotEmpty(goodsVos)) {
                    classThreeAdapter.setDatas(null);
                }

                // The cache takes a copy of the adapter's rows only the first time an index loads;
                // an empty result caches an empty list, so later clicks on that row show nothing
                // without querying.
                if (goodsCache.get(index) == null) {
                    List<GoodsVoForMove> goods = new ArrayList<>();
                    if (classThreeAdapter.getDatas() != null) {
                        Iterator<GoodsVoForMove> iterator = classThreeAdapter.getDatas().iterator();
                        while (iterator.hasNext()) {
                            goods.add(iterator.next());
                        }
                        goodsCache.put(index, goods);
                    } else {
                        goodsCache.put(index, goods);
                    }

                }
                // finished1 keeps the scroll listener from appending default pages to this
                // filtered list, and after clearing firstStageParams only
                // secondStageSelectedParams still holds the category.
                loadState = finished1;
                firstStageParams.clear();
            }

            @Override
            public void loadError(String errorMessage) {
                ToastUtils.showLocation("加载数据失败,请检查网络设置");
            }
        });
        task.execute();
    }


    /**
     * Fetches the sub-categories of category id; on success they are stored as child names of the
     * first-column parameter at index, which loadingDataBySecondClass reads by second-column row,
     * and shown in the second column. A failed status only shows a toast.
     */
    public void loadingSecondListData(final int position, final int index, String id) {
        LoadGoodsCategoryListAsyncTask categoryListAsyncTask = new LoadGoodsCategoryListAsyncTask(activity, id);
        categoryListAsyncTask.setAsyncTaskCallback(new AsyncTaskCallback<LoadGoodsCategoryListAsyncTaskResult>() {
            @Override
            public void action(LoadGoodsCategoryListAsyncTaskResult result) {
                if (result.getStatus() != AsyncTaskResult.SUCCESS) {
                    ToastUtils.showLocation("加载失败,请检查网络设置");
                } else {
                    List<GoodsCategory> goodsCategories = result.getGoodsCategories();
                    if (goodsCategories != null) {
                        classEntities.get(1).getFieldFilterParameters().get(index).setChildNames(goodsCategories);
                        showSecondClassList(goodsCategories);
                    } else {
                        showSecondClassList(null);
                    }
                }
            }
        });

        categoryListAsyncTask.execute();
    }


    /**
     * A non-empty list gets a leading 全部 entry with a null code before being shown; an empty or
     * null list shows a single placeholder row instead.
     */
    private void showSecondClassList(List<GoodsCategory> goodsCategories) {
        if (CollectionUtils.isNotEmpty(goodsCategories)) {
            GoodsCategory category = new GoodsCategory();
            category.setCode(null);
            category.setName("全部");
            goodsCategories.add(0, category);
            classTwoAdapter.setDatas(goodsCategories);

        } else {
            List<GoodsCategory> list = new ArrayList<>();
            GoodsCategory goodsCategory = new GoodsCategory();
            goodsCategory.setName("此类商品下没有细分类");
            list.add(goodsCategory);
            classTwoAdapter.setDatas(list);
        }

        // Each load installs a new listener: a row click queries by sub-category under
        // selectedClassOneIndex, and reset shows the goods cached for that first-level row without
        // a query.
        classTwoClickListener = new LvClassTwoItemClickListener(classTwoAdapter, classThreeAdapter, new LvClassTwoItemClickListener.ReturnResult() {
            @Override
            public void returnResult(int position) {
                loadingDataBySecondClass(1, selectedClassOneIndex, position);
            }

            @Override
            public void showDefault() {
                classThreeAdapter.setDatas(goodsCache.get(selectedClassOneIndex));

            }
        });
        classTwoListView.setOnItemClickListener(classTwoClickListener);
        classTwoAdapter.setCanBeClick(true);
    }

    /**
     * 默认加载全部物品
     */
    public void loadingDataByDefault(int arg) {
        // Loads a page using only the values saved in initParameter; arg 0 replaces the goods and
        // sets page to 1, any other value appends and adds the loaded count to page, which then
        // goes to the scroll listener.
        String pdaShowGoodsBrandName = PrincipalUtils.getLastBrand(activity);

        List<String> brandNameList = new ArrayList<String>();

        if (StringUtils.isNotEmpty(pdaShowGoodsBrandName)) {
            String strs[] = pdaShowGoodsBrandName.split(",");
            if (strs != null && strs.length > 0) {
                for (String s : strs) {
                    brandNameList.add(s);
                }
                brandNameList.add("赠品");
            }
        } else {
            brandNameList = null;
        }

        LoadGoodsListForMoveAsyncTask task = new LoadGoodsListForMoveAsyncTask(activity, arg, PrincipalUtils.isLoginAuthorizationIn(activity, LoginAuthorization.mgmtApp), brandNameList, selectType, useZeroPrice ? "0" : price, useZeroPrice, filterCode, keyword, savedSearchText, savedParams, null);

        task.setAsyncTaskCallback(new ListAsyncTaskCallback<LoadGoodsListForMoveAsyncTaskResult, GoodsVoForMove>(activity, arg) {
            @Override
            public void callback(List<GoodsVoForMove> goodsVos, int loadedDatasCount) {

                if (arg == 0) {
                    classThreeAdapter.setDatas(goodsVos);
                    ToastUtils.showLocation("加载数据完成");
                    page=1;
                } else {
                    classThreeAdapter.addDatas(goodsVos);
                    ToastUtils.showLocation("加载数据完成");
                    page += loadedDatasCount;
                }

                CollectionUtils.isNotEmpty(goodsVos);
                // Each default load reopens scroll paging, also after a category list was shown.
                loadState = unfinished;
                classThreeScrollListener.setPageNum(page);
            }

            @Override
            public void loadError(String errorMessage) {
                ToastUtils.showLocation("加载数据失败,请检查网络设置");
            }

        });
        task.execute();
    }

    /**
     * position selects the category entity, index1 the first-column row and index2 the
     * second-column row, which is used directly as an index into that row's child names.
     */
    public void loadingDataBySecondClass(final int position, int index1, int index2) {

        String name = classEntities.get(position).getFieldFilterParameters().get(index1).getChildNames().get(index2).getName();
        String code = classEntities.get(position).getFieldFilterParameters().get(index1).getCode();
        String childCode = classEntities.get(position).getFieldFilterParameters().get(index1).getChildNames().get(index2).getCode();


        // Nothing happens until a first-level row has been fetched from the server, because only
        // applyFirstStageSelection fills this map before this point.
        if (secondStageSelectedParams == null || secondStageSelectedParams.size() <= 0) {
            return;
        }
        FieldFilterParameter fieldFilterParameter = classEntities.get(position).getFieldFilterParameters().get(index1);
        FieldFilter[] fieldFilters = fieldFilterParameter.getFieldFilters();

        // Overwrites the first field filter of the category parameter, so it needs at least one: a
        // sub-category row sets that child's code, and the all row sets the parent category's code
        // back. The parameter object itself is changed, so later queries on that row see the new
        // value.
        if (!activity.getResources().getString(R.string.all).equals(name)) {
            fieldFilters[0].setValue(childCode);
        } else {
            fieldFilters[0].setValue(code);
        }
        fieldFilterParameter.setFieldFilters(fieldFilters);
        // Stored under the category entity's group name, the same key applyFirstStageSelection
        // used, so it replaces that entry.
        secondStageSelectedParams.put(classEntities.get(position).getGroupName(), fieldFilterParameter);

        processSecondStageResult();

    }

    /**
     * Same flattening as proecssFirstStageResult, but the result updates secondStageParams and the
     * goods come from loadSecondStageGoods with action 0.
     */
    public void processSecondStageResult() {
        List<FieldFilterParameter> filterParameters = new ArrayList<FieldFilterParameter>();
        Iterator<FieldFilterParameter> iterator = secondStageSelectedParams.values().iterator();

        while (iterator.hasNext()) {
            filterParameters.add(iterator.next());
        }

        FieldFilterParameter[] params = filterParameters.toArray(new FieldFilterParameter[filterParameters.size()]);

        ScreenResult rs = new ScreenResult(params);
        rs.setStatus(ScreenResult.RESULT_OK);

        if (rs != null && !compare(rs.getParams(), secondStageParams)) {
            secondStageParams = rs.getParams();
        }

        loadSecondStageGoods(0);
    }

    /**
     * Null and empty arrays count as equal to each other; otherwise arrays match only with equal
     * length and pairwise equals in the same order, so [a, b] and [b, a] differ. Elements of
     * newParams must be non-null.
     */
    public boolean compare(FieldFilterParameter[] newParams, FieldFilterParameter[] params) {
        if (newParams == null || newParams.length == 0) {
            if (params == null || params.length == 0) {
                return true;
            } else {
                return false;
            }
        } else if (params == null || params.length == 0) {
            return false;
        }

        if (newParams.length != params.length) {
            return false;
        }

        for (int i = 0; i < newParams.length; i++) {
            FieldFilterParameter param = newParams[i];

            if (!param.equals(params[i])) {
                return false;
            }
        }
        return true;
    }

    /**
     * Same query as loadFirstStageGoods but with secondStageParams and no caching, and it sets
     * loadState to finished3 so scrolling does not append default pages to it.
     */
    private void loadSecondStageGoods(int action) {
        String pdaShowGoodsBrandName = PrincipalUtils.getLastBrand(activity);
        List<String> brandNameList = new ArrayList<String>();

        if (StringUtils.isNotEmpty(pdaShowGoodsBrandName)) {
            String strs[] = pdaShowGoodsBrandName.split(",");
            if (strs != null && strs.length > 0) {
                for (String s : strs) {
                    brandNameList.add(s);
                }
                brandNameList.add("赠品");
            }
        } else {
            brandNameList = null;
        }

        LoadGoodsListForMoveAsyncTask task = new LoadGoodsListForMoveAsyncTask(activity, action, PrincipalUtils.isLoginAuthorizationIn(activity, LoginAuthorization.mgmtApp), brandNameList, goodsMoveSelectType, useZeroPriceFilter ? "0" : priceFilter, useZeroPriceFilter, filterCodeValue, keywordFilter, searchText, secondStageParams, null);

        task.setAsyncTaskCallback(new ListAsyncTaskCallback<LoadGoodsListForMoveAsyncTaskResult, GoodsVoForMove>(activity, action) {
            @Override
            public void callback(List<GoodsVoForMove> goodsVos, int loadedDatasCount) {

                if (action == 0) {
                    secondStagePage = 1;
                    classThreeAdapter.setDatas(goodsVos);
                    ToastUtils.showLocation("加载数据完成");
                } else {
                    secondStagePage += loadedDatasCount;
                    classThreeAdapter.addDatas(goodsVos);
                    ToastUtils.showLocation("加载数据完成");
                }

                if (!CollectionUtils.isNotEmpty(goodsVos)) {
                    classThreeAdapter.setDatas(null);
                }
                loadState = finished3;
            }

            @Override
            public void loadError(String errorMessage) {
                ToastUtils.showLocation("加载数据失败,请检查网络设置");
            }
        });
        task.execute();
    }


    /**
     * The finish button passes null for params together with the adapter's newly selected goods.
     */
    public interface ReturnResult {
        /**
         * 返回等级的选择结果
         */
        void returnResult(FieldFilterParameter[] params, List<GoodsVoForMove> goodsVo);
    }

    /**
     * These lifecycle overrides only wrap the superclass calls with the NBS session hooks.
     */
    @Override
    public void onPause() {
        NBSFragmentSession.getInstance().fragmentSessionPause(this.getClass().getName(), isVisible());
        super.onPause();
    }

    @Override
    public void onResume() {
        NBSFragmentSession.fragmentSessionResumeBegin(this.getClass().getName(), "ue.ykx.other.move.fragment.NewScreenFragmentForEditMoveOrderActivity");
        super.onResume();
        NBSFragmentSession.fragmentSessionResumeEnd(this.getClass().getName(), "ue.ykx.other.move.fragment.NewScreenFragmentForEditMoveOrderActivity");
    }

    @Override
    public void onStart() {
        NBSFragmentSession.getInstance().fragmentSessionStarted(this.getClass().getName(), "ue.ykx.other.move.fragment.NewScreenFragmentForEditMoveOrderActivity");
        super.onStart();
        NBSFragmentSession.fragmentStartEnd(this.getClass().getName(), "ue.ykx.other.move.fragment.NewScreenFragmentForEditMoveOrderActivity");
    }

}
