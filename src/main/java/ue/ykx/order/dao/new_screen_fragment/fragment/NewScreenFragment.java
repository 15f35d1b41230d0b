/*
 * Shows a three-column goods picker: top-level categories on the left, the chosen category's
 * sub-categories in the middle, and goods on the right, with multi-select and a result callback.
 * onCreateView only binds the views; setParameter must be called afterwards with non-null order
 * data, because it resets all state, runs initData to create the adapters and start the loads, and
 * then runs initEvent to attach adapters and listeners to the views. getRootDirectory builds the
 * filter groups and starts loadCategoryOneParameters, and loadGoodsByBrand fills the goods list.
 * Clicks in the two category lists rebuild filter parameters and reload goods through
 * loadGoodsForCategoryOne or loadGoodsForCategoryTwo. Clicked goods collect in selectedGoods,
 * which the finish button hands to the ReturnResult set through setInterface.
 */
package ue.ykx.order.dao.new_screen_fragment.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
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
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;

import ue.core.bas.asynctask.LoadGoodsCategoryListAsyncTask;
import ue.core.bas.asynctask.LoadGoodsListAsyncTask;
import ue.core.bas.asynctask.result.LoadGoodsCategoryListAsyncTaskResult;
import ue.core.bas.asynctask.result.LoadGoodsListAsyncTaskResult;
import ue.core.bas.entity.GoodsCategory;
import ue.core.bas.vo.GoodsSelectType;
import ue.core.bas.vo.GoodsVo;
import ue.core.biz.vo.OrderVo;
import ue.core.common.asynctask.AsyncTaskCallback;
import ue.core.common.asynctask.LoadFieldFilterParameterListAsyncTask;
import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.common.asynctask.result.LoadFieldFilterParameterListAsyncTaskResult;
import ue.core.common.query.FieldFilter;
import ue.core.common.query.FieldFilterParameter;
import ue.core.common.query.FieldOrder;
import ue.core.common.util.DateUtils;
import ue.core.common.util.LogUtils;
import ue.core.common.util.PrincipalUtils;
import ue.ykx.R;
import ue.ykx.YkxApplication;
import ue.ykx.base.BaseActivity;
import ue.ykx.model.ParentEntity;
import ue.ykx.order.dao.new_screen_fragment.adapter.ListViewClassOneAdatper;
import ue.ykx.order.dao.new_screen_fragment.adapter.ListViewClassThreeAdatper;
import ue.ykx.order.dao.new_screen_fragment.adapter.ListViewClassTwoAdatper;
import ue.ykx.order.dao.new_screen_fragment.listener.ListViewClassOneOnItemClickListener;
import ue.ykx.order.dao.new_screen_fragment.listener.ListViewClassThreeoOnItemClickListener;
import ue.ykx.order.dao.new_screen_fragment.listener.ListViewClassTwoOnItemClickListener;
import ue.ykx.screen.ScreenResult;
import ue.ykx.util.AsyncTaskUtils;
import ue.ykx.util.Common;
import ue.ykx.util.ConfigureHelper;
import ue.ykx.util.ListAsyncTaskCallback;
import ue.ykx.util.OrderUtils;
import ue.ykx.util.ToastUtils;
import ue.ykx.util.Utils;

/**
 * 商城右侧屏幕显示内容的Fragment
 */
@NBSInstrumented
public class NewScreenFragment extends BaseActivity.BaseFragment implements View.OnClickListener {
    /**
     * Trace handle used by the performance-instrumentation library; no code in this class reads
     * it.
     */
    public NBSTraceUnit _nbs_trace;

    /**
     * 显示大类别集合listView
     */
    private ListView categoryOneListView;

    /**
     * 显示中类别集合listView
     */
    private ListView categoryTwoListView;

    /**
     * 显示小类别集合listView
     */
    private ListView goodsListView;

    /**
     * 大类别适配器
     */
    private ListViewClassOneAdatper categoryOneAdapter;

    /**
     * 中类别适配器
     */
    private ListViewClassTwoAdatper categoryTwoAdapter;

    /**
     * 商品适配器
     */
    private ListViewClassThreeAdatper goodsAdapter;

    /**
     * 重筛按钮
     */
    private TextView rescreenView;

    /**
     * 完成按钮
     */
    private TextView finishView;

    /**
     * 全选按钮
     */
    private TextView checkAllView;

    /**
     * 返回按钮
     */
    private ImageView backView;

    /**
     * 大类别点击监听事件
     */
    private ListViewClassOneOnItemClickListener categoryOneClickListener;

    /**
     * 中类别点击监听事件
     */
    private ListViewClassTwoOnItemClickListener categoryTwoClickListener;

    /**
     * 商品点击监听事件
     */
    private ListViewClassThreeoOnItemClickListener goodsClickListener;

    /**
     * Passed to every goods-list task. When it equals GoodsSelectType.history, each list callback
     * is built with false as its third argument.
     */
    private GoodsSelectType selectType;

    /**
     * 商品视图
     */
    private View rootView;

    /**
     * 大类别转变成父共用Entity类集合
     */
    private List<ParentEntity> parentEntities = new ArrayList<ParentEntity>();
    /**
     * Given to the goods adapter, together with order, whenever a first page of goods replaces the
     * list.
     */
    private OrderUtils.OrderGoodsQty[] orderGoodsQtys;

    /**
     * 筛选条件
     */
    private FieldFilterParameter[] mParams;

    /**
     * Search keyword passed unchanged to every goods-list request.
     */
    private String mKeyword;

    /**
     * 选中的筛选条件
     */
    private HashMap<String, FieldFilterParameter> selectedParameterMap = new HashMap<String, FieldFilterParameter>();

    /**
     * 参数筛条件
     */
    private List<FieldFilterParameter> parameterList = new ArrayList<FieldFilterParameter>();

    /**
     * 当前选中的参数List索引
     */
    private int selectedCategoryOneIndex = 0;

    /**
     * 已选中的商品
     */
    private List<GoodsVo> selectedGoods = new ArrayList<GoodsVo>();

    /**
     * Holds the entries of parentEntities as they were when the top-level options arrived. The
     * top-level click handler copies them back into parentEntities before it builds a filter.
     */
    private List<ParentEntity> parentEntityBackup = new ArrayList<ParentEntity>();

    /**
     * Goods lists keyed by top-level category index. loadGoodsForCategoryOne fills it. The
     * top-level click reads it to skip a reload, and the sub-category "all" click reads it to
     * restore the list without a request.
     */
    private HashMap<Integer, List<GoodsVo>> goodsCache = new HashMap<Integer, List<GoodsVo>>();
    private boolean isFirst;
    /**
     * Supplies the customer and delivery warehouse to every goods request and is handed to the
     * goods adapter. It must be non-null before setParameter, because loadGoodsByBrand
     * dereferences it at once.
     */
    private OrderVo order;
    /**
     * Sort order passed unchanged to every goods request.
     */
    private FieldOrder[] fieldOrders;
    /**
     * Captured in initData. The click handlers are attached only after initData has run, so they
     * can rely on it being set.
     */
    private Activity activity;
    /**
     * The next page index for scroll paging. A first page sets it to 1 and each later page adds
     * its count, so a second page of 20 items moves it from 1 to 21.
     */
    private int loadedCount;

    /**
     * Only inflates and binds views. Nothing is loaded here; setParameter starts the loads, so it
     * must be called after this method has run.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        NBSFragmentSession.fragmentOnCreateViewBegin(getClass().getName(), "ue.ykx.order.dao.new_screen_fragment.fragment.NewScreenFragment", container);

        // Inflated with the application context instead of the supplied inflater. attachToRoot is
        // false because the fragment framework adds the returned view to container itself.
        rootView = LayoutInflater.from(YkxApplication.getContext()).inflate(R.layout.fragment_right_screen, container, false);
        initView();
        View rootVieww = rootView;
        NBSFragmentSession.fragmentOnCreateViewEnd(getClass().getName(), "ue.ykx.order.dao.new_screen_fragment.fragment.NewScreenFragment");
        return rootVieww;
    }

    /**
     * 初始化view
     */
    private void initView() {
        // Only looks up views. Adapters and listeners are attached later by initEvent, once
        // initData has created them.
        categoryOneListView = (ListView) rootView.findViewById(R.id.lv_dalei);
        categoryTwoListView = (ListView) rootView.findViewById(R.id.lv_zhonglei);
        goodsListView = (ListView) rootView.findViewById(R.id.lv_xiaolei);
        rescreenView = (TextView) rootView.findViewById(R.id.tv_rescreening);
        finishView = (TextView) rootView.findViewById(R.id.tv_finish);
        checkAllView = (TextView) rootView.findViewById(R.id.tv_check_all);
        backView = (ImageView) rootView.findViewById(R.id.iv_back);
    }

    /**
     * Main entry point. It stores the query state, empties every selection and cache collection so
     * a reused fragment starts fresh, then calls initData and initEvent in that order, because
     * initEvent attaches the adapters that initData creates. Calling it again discards the
     * previous selection.
     */
    public void setParameter(FieldFilterParameter[] mParams, boolean isFirst, OrderVo order, GoodsSelectType selectType, String keyword, FieldOrder[] fieldOrders, OrderUtils.OrderGoodsQty[] orderGoodsQtys) {
        this.mParams = mParams;
        this.isFirst = isFirst;
        this.order = order;
        this.selectType = selectType;
        this.mKeyword = keyword;
        this.fieldOrders = fieldOrders;
        this.orderGoodsQtys = orderGoodsQtys;
        // The loads started by initData append to these collections, especially
        // parentEntityBackup, so leftover entries from an earlier call would shift the indexes the
        // click handlers use.
        selectedGoods.clear();
        parentEntities.clear();
        selectedParameterMap.clear();
        parameterList.clear();
        parentEntityBackup.clear();
        goodsCache.clear();
        initData();
        initEvent();
    }

    /**
     * 初始化数据
     */

    private void initData() {
        activity = getActivity();
        // New adapters on every call. initEvent then sets them on the lists, replacing any earlier
        // ones.
        categoryOneAdapter = new ListViewClassOneAdatper();
        categoryTwoAdapter = new ListViewClassTwoAdatper();
        goodsAdapter = new ListViewClassThreeAdatper();
        initItemListeners();

        // The spinner is dismissed by the goods callback or its error path. getRootDirectory
        // builds the filter groups and starts the top-level option load, while the brand load
        // below fills the goods list independently.
        showLoading();
        getRootDirectory();


        // Page index 0 makes the callback replace the adapter data and reset loadedCount to 1.
        loadGoodsByBrand(0);


        //商品滑动的监听
        initScrollListener();
    }

    /**
     * 初始化条目监听.
     */
    private void initItemListeners() {
        //设置点击事件,左边第一个列表的点击监听
        categoryOneClickListener = new ListViewClassOneOnItemClickListener(new ListViewClassOneOnItemClickListener.OnClickItem() {

            // Index 0 is the "all" entry that loadCategoryOneParameters inserts at the head of the
            // list. That branch reloads the first unfiltered page and empties the middle list. Any
            // other index is filtered with group index fixed at 1, so this path relies on the
            // category group being the second name returned by the filter-parameter task.
            @Override
            public void onItemCLick(int i) {

                //防止用户在加载的时候就点击条目
                categoryOneAdapter.setCanBeClick(false);
                // Read later by the sub-category click handler as the cache key and the parent
                // option index.
                selectedCategoryOneIndex = i;
                showLoading();
                //判断是否选择为全部
                if (i == 0) {

                    loadGoodsByBrand(0);

                    categoryTwoAdapter.setDatas(null);
                    //通知适配器加载完成,可以开始点击操作了
                    categoryOneAdapter.setCanBeClick(true);

                } else {
                    // Rebuilds the list from the captured entries. The entries are the same
                    // objects, so only the list itself is refreshed.
                    parentEntities.clear();
                    for (ParentEntity entity : parentEntityBackup) {
                        parentEntities.add(entity);
                    }
                    //如果有缓存,就读取缓存

                    if (goodsCache.get(i) == null) {
                        // Cache miss: builds the filter for option i and fetches page 0. The
                        // callback stores the result in goodsCache.
                        loadGoodsForParameter(1, i, 0);
                    } else {
                        // Cache hit: shows the stored list at once. buildScreenParameters is still
                        // called so that the group's displayed value and selectedParameterMap
                        // match the chosen option for later sub-category clicks.
                        goodsAdapter.setOrder(order);
                        goodsAdapter.setOrderGoodsQtys(orderGoodsQtys);
                        goodsAdapter.setDatas(goodsCache.get(i));
                        buildScreenParameters(1, i);
                        dismissLoading();
                    }
                    //加载所选大类别下的中类别
                    loadGoodsCategories(1, i, parameterList.get(i).getId());
                    // Clicks come back on as soon as the sub-category request has started. The
                    // middle list arrives later through loadGoodsCategories, which also attaches
                    // it to the chosen option as child names.
                    categoryOneAdapter.setCanBeClick(true);
                }
                // Highlights the clicked top-level row and moves the middle highlight back to its
                // first, "all" row.
                categoryOneAdapter.setSelectItem(i);
                categoryTwoAdapter.setSelectItem(0);
            }
        });

        // Index 0 is the "all" row that loadGoodsCategories prepends. It restores the cached list
        // of the current top-level category without a request; if that category's load has not
        // returned yet, the adapter receives null. Other rows start a filtered load, with group
        // index fixed at 1, and loadGoodsForCategoryTwo's callback turns clicks back on.
        categoryTwoClickListener = new ListViewClassTwoOnItemClickListener(new ListViewClassTwoOnItemClickListener.OnClickItem() {

            @Override
            public void onItemCLick(int i) {
                categoryTwoAdapter.setCanBeClick(false);
                if (i == 0) {
                    goodsAdapter.setOrder(order);
                    goodsAdapter.setOrderGoodsQtys(orderGoodsQtys);
                    goodsAdapter.setDatas(goodsCache.get(selectedCategoryOneIndex));
                    categoryTwoAdapter.setCanBeClick(true);
                } else {
                    //按中类别加载商品
                    loadListClassThreeByClassTwo(1, selectedCategoryOneIndex, i, 0);
                }
                categoryTwoAdapter.setSelectItem(i);
            }
        });

        // Toggles the clicked goods in selectedGoods, using GoodsVo equality through contains and
        // remove. It then passes the adapter the names of the whole selection so it can mark rows.
        goodsClickListener = new ListViewClassThreeoOnItemClickListener(new ListViewClassThreeoOnItemClickListener.OnClickItem() {

            @Override
            public void onItemCLick(int i) {

                List<GoodsVo> datas = goodsAdapter.getDatas();
                if (!selectedGoods.contains(datas.get(i))) {
                    selectedGoods.add(datas.get(i));
                } else {
                    selectedGoods.remove(datas.get(i));
                }


                // Built from the whole selection, so goods picked under other categories stay
                // listed. Goods with an empty name are skipped.
                List<String> list = new ArrayList<String>();
                for (GoodsVo vo : selectedGoods) {
                    if (StringUtils.isNotEmpty(vo.getName())) {
                        list.add(vo.getName());//取出商品名字
                    }
                }
                goodsAdapter.setSelectedGoodsNamesDatas(list);
            }
        });
    }

    /**
     * 商品分页效果
     */
    private void initScrollListener() {
        // When scrolling stops with the last row visible, the next page is fetched from
        // loadedCount, but only while loadState is 11. Only loadGoodsByBrand sets 11, on success
        // or failure, so category-filtered lists (22 or 33) never page.
        goodsListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int i) {
                if (i == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                    //判断滚动到底部
                    if (goodsListView.getLastVisiblePosition() == goodsListView.getCount() - 1) {
                        if (loadState == 11) {
                            ToastUtils.showShort("正在加载更多数据");
                            loadGoodsByBrand(loadedCount);
                        }
                    }
                }
            }

            @Override
            public void onScroll(AbsListView absListView, int i, int i1, int i2) {

            }
        });

    }

    /**
     * 初始化各控件的事件
     */
    private void initEvent() {
        // Needs the adapters and item listeners that initData has just created.
        rescreenView.setOnClickListener(this);
        finishView.setOnClickListener(this);
        checkAllView.setOnClickListener(this);
        backView.setOnClickListener(this);
        categoryOneListView.setAdapter(categoryOneAdapter);
        categoryTwoListView.setAdapter(categoryTwoAdapter);
        goodsListView.setAdapter(goodsAdapter);

        categoryOneListView.setOnItemClickListener(categoryOneClickListener);
        categoryTwoListView.setOnItemClickListener(categoryTwoClickListener);
        goodsListView.setOnItemClickListener(goodsClickListener);
    }

    /**
     * 获取根目录
     */
    public void getRootDirectory() {
        // Replaces the map and list with new objects rather than clearing them. The click handlers
        // and later methods read these fields, so they all see the new objects; parentEntityBackup
        // is not replaced.
        selectedParameterMap = new HashMap<String, FieldFilterParameter>();
        parentEntities = new ArrayList<ParentEntity>();
        LoadFieldFilterParameterListAsyncTask task = getAsyncTask(null);
        List<String> names = null;
        // getAsyncTask returns null when no task class was set or it could not be created. In that
        // case names stays null and the method returns before any group is built.
        if (task != null) {
            names = task.getFieldFilterParameterNames();
        }
        List<FieldFilterParameter> params_temp = null;
        if (mParams != null) {
            params_temp = Arrays.asList(mParams);
        }

        // 父节点项目名称
        if (CollectionUtils.isEmpty(names)) {
            // With no group names, the top-level list stays empty and only the brand goods load
            // started by initData fills the screen.
            return;
        }
        // 父节点显示items值内容
        String value = getString(R.string.all);
        for (int i = 0; i < names.size(); i++) {
            ParentEntity parentEntity = new ParentEntity();
            parentEntity.setGroupName(names.get(i));

            if (LogUtils.IS_ENABLED) {
                LogUtils.i("名字在这" + names.get(i));
            }

            // Looks up a caller-supplied filter with the same group name. A match makes the group
            // show that filter's display name; otherwise it shows the "all" string.
            FieldFilterParameter s = isSelector(params_temp, names.get(i));

            if (s == null) {
                parentEntity.setSelect(false);
                parentEntity.setValue(value);
            } else {
                // A missing display name is resolved from its display code and written onto the
                // caller's parameter object itself.
                if (StringUtils.isEmpty(s.getDisplayName())) {
                    s.setDisplayName(Utils.getString(getActivity(),
                            s.getDisplayCode()));
                }
                parentEntity.setSelect(true);
                parentEntity.setValue(s.getDisplayName());
            }

            // 属性自定义特殊处理
            if (!isProperty(names.get(i))) {
                // Ordinary groups take their title from a string resource named after the group.
                // Custom-property groups take the label configured for that property.
                parentEntity.setTitle(Utils.getString(getApplication(),
                        names.get(i)));
            } else {
                parentEntity.setTitle(getProperty(names.get(i)));
            }
            parentEntities.add(parentEntity);

            // Only the group named goods_category_name loads its options. Its index i is passed so
            // the callback attaches the options to this entry.
            if (StringUtils.isNotEmpty(names.get(i)) && names.get(i).equals("goods_category_name")) {

                loadCategoryOneParameters(names.get(i), i);
            }
        }
    }

    /**
     * Stays -1 until a goods load finishes. It is then 11 after loadGoodsByBrand, 22 after
     * loadGoodsForCategoryOne and 33 after loadGoodsForCategoryTwo, and only 11 enables scroll
     * paging.
     */
    private int loadState = -1;

    /**
     * 根据品牌的权限加载商品
     * @param pageIndex 第几条数据
     */
    private void loadGoodsByBrand(final int pageIndex) {
        // The stored brands are a comma-separated string, and one fixed extra brand name is
        // appended. For example, "A,B" becomes [A, B, 赠品]. An empty string leaves brandNames null.
        String allBrandName = PrincipalUtils.getLastBrand(activity);
        List<String> brandNames = null;

        if (StringUtils.isNotEmpty(allBrandName)) {
            brandNames = new ArrayList<String>();
            String[] brandArray = allBrandName.split(",");
            if (brandArray != null && brandArray.length > 0) {
                for (String s : brandArray) {
                    brandNames.add(s);
                }
                brandNames.add("赠品");
            }
        }
        LogUtils.i("当前时间(开始加载商品数据)： " + DateUtils.now().getTime());
        // Filters with the caller's mParams, not with any category chosen in this screen.
        LoadGoodsListAsyncTask task = new LoadGoodsListAsyncTask(activity, pageIndex, brandNames, order.getCustomer(), order.getDeliveryWarehouse(), selectType, mKeyword, false, mParams, fieldOrders);
        task.setAsyncTaskCallback(new ListAsyncTaskCallback<LoadGoodsListAsyncTaskResult, GoodsVo>(activity
                , pageIndex, selectType != GoodsSelectType.history) {

            @Override
            public void callback(List<GoodsVo> goodsVoList, int count) {
                LogUtils.i("当前时间(返回商品数据)： " + DateUtils.now().getTime());
                // Page 0 or -1 replaces the list and resets loadedCount; any other page index
                // appends to it.
                if (pageIndex == 0 || pageIndex == -1) {
                    goodsAdapter.setOrder(order);
                    goodsAdapter.setOrderGoodsQtys(orderGoodsQtys);
                    goodsAdapter.setDatas(goodsVoList);
                    loadedCount = 1;
                } else {
                    goodsAdapter.addDatas(goodsVoList);
                    loadedCount += count;
                }

                if (CollectionUtils.isEmpty(goodsVoList)) {
                    ToastUtils.showLong("此分类下没有商品");
                }


                dismissLoading();

                isFirst = false;

                // Set after a load failure as well, so the next scroll to the bottom retries
                // paging.
                loadState = 11;

                ToastUtils.showShort("系统完成数据加载");
            }

            @Override
            public void loadError(String s) {
                dismissLoading();
                ToastUtils.showLong("系统加载数据失败,请检查是否断网");
                loadState = 11;
            }
        });
        task.execute();
    }

    /**
     * 加载商品,由品牌与集合中的条件集合组成
     *
     * @param groupIndex 条目的位置
     * @param position   类型的位置
     * @param pageIndex  第几条数据
     */
    private void loadGoodsForParameter(int groupIndex, int position, int pageIndex) {
        // Builds the single-group filter for the chosen option first, then requests that page of
        // goods with it.
        loadGoodsForCategoryOne(pageIndex, buildScreenParameters(groupIndex, position));
    }

    /**
     * 创建一个商品筛选条件
     *
     * @param groupIndex 条目的位置
     * @param position   类型的位置
     * @return 商品筛选配置对象数组
     */
    private FieldFilterParameter[] buildScreenParameters(int groupIndex, int position) {
        // Keeps at most one group filter: the map is emptied, then given the chosen option under
        // its group name, unless the group name equals the "all" string. The result therefore
        // holds zero or one parameter.
        selectedParameterMap.clear();

        ParentEntity parentEntity = parentEntities.get(groupIndex);

        // The position indexes the option list from loadCategoryOneParameters, where 0 is the
        // "all" entry. That list must have arrived before any click, or the group has no options
        // to read.
        String value = parentEntities.get(groupIndex).getFieldFilterParameters().get(position).getDisplayName();
        if (!getResources().getString(R.string.all).equals(parentEntity.getGroupName())) {
            selectedParameterMap.put(parentEntity.getGroupName(), parentEntity.getFieldFilterParameters().get(position));
        } else {
            selectedParameterMap.clear();
        }

        //点击后显示在右边父类的值
        parentEntities.get(groupIndex).setValue(value);
        List<FieldFilterParameter> params_screen = new ArrayList<FieldFilterParameter>();
        HashMap<String, FieldFilterParameter> parameterMap = new HashMap<String, FieldFilterParameter>();
        for (String key : selectedParameterMap.keySet()) {
            parameterMap.put(key, selectedParameterMap.get(key));
        }
        Collection<FieldFilterParameter> fieldFilterParameters = parameterMap.values();
        for (FieldFilterParameter filterParameter : fieldFilterParameters) {
            params_screen.add(filterParameter);
        }
        FieldFilterParameter[] filterParameter_temp = params_screen.toArray(new FieldFilterParameter[params_screen.size()]);
        final ScreenResult screenResult = new ScreenResult(filterParameter_temp);
        screenResult.setStatus(ScreenResult.RESULT_OK);
        FieldFilterParameter[] params = screenResult.getParams();
        // Each returned parameter has its child names set to null before it is used as a request
        // filter.
        for (FieldFilterParameter p : params) {
            p.setChildNames(null);
        }

        return params;
    }

    /**
     * 加载商品,由品牌与集合中的条件集合组成
     *
     * @param pageIndex  第几条数据
     * @param parameters 商品筛选条件
     */
    private void loadGoodsForCategoryOne(final int pageIndex, FieldFilterParameter[] parameters) {
        final int categoryIndex = selectedCategoryOneIndex;
        // Same brand-list rule as loadGoodsByBrand.
        String allBrandName = PrincipalUtils.getLastBrand(activity);
        List<String> brandNames = null;

        if (StringUtils.isNotEmpty(allBrandName)) {
            brandNames = new ArrayList<String>();
            String[] brandArray = allBrandName.split(",");
            if (brandArray != null && brandArray.length > 0) {
                for (String s : brandArray) {
                    brandNames.add(s);
                }
                brandNames.add("赠品");
            }
        }
        LogUtils.i("当前时间(开始加载商品数据)： " + DateUtils.now().getTime());
        // Passes the built parameters in place of mParams, so the caller's original filters are
        // not part of this request.
        LoadGoodsListAsyncTask task = new LoadGoodsListAsyncTask(activity, pageIndex, brandNames, order.getCustomer(), order.getDeliveryWarehouse(), selectType, mKeyword, false, parameters, fieldOrders);
        task.setAsyncTaskCallback(new ListAsyncTaskCallback<LoadGoodsListAsyncTaskResult, GoodsVo>(activity
                , pageIndex, selectType != GoodsSelectType.history) {

            @Override
            public void callback(List<GoodsVo> goodsVos, int count) {
                LogUtils.i("当前时间(返回商品数据)： " + DateUtils.now().getTime());
                if (pageIndex == 0 || pageIndex == -1) {
                    goodsAdapter.setOrder(order);
                    goodsAdapter.setOrderGoodsQtys(orderGoodsQtys);
                    goodsAdapter.setDatas(goodsVos);
                    loadedCount = 1;
                } else {
                    goodsAdapter.addDatas(goodsVos);
                    loadedCount += count;
                }


                if (CollectionUtils.isEmpty(goodsVos)) {
                    ToastUtils.showLong("此分类下没有商品");
                }

                isFirst = false;

                dismissLoading();

                // The cache key is taken when the request was sent.
                // The list is stored under the large category that was selected at that moment.
                goodsCache.put(categoryIndex, goodsVos);
                // On failure this is not reached; the click handler has already turned clicks back
                // on.
                categoryOneAdapter.setCanBeClick(true);

                // 22 stops scroll paging for this filtered list.
                loadState = 22;
            }


            @Override
            public void loadError(String s) {
                dismissLoading();
                ToastUtils.showLong("系统加载数据失败,请检查是否断网");
                loadState = 22;
            }
        });
        task.execute();
    }

    /**
     * 根据中小分类加载列表.
     *
     * @param groupPosition 父条目集合中的位置
     * @param classZeroPosition 大类分类集合中的位置
     * @param classFirstPosition 中类分类集合中的位置
     * @param pageIndex 第几个数据
     */
    public void loadListClassThreeByClassTwo(int groupPosition, int classZeroPosition, int classFirstPosition, int pageIndex) {

        // The list and map are copied into locals so the put below leaves the field map unchanged.
        // The FieldFilterParameter objects they hold are not copied.
        List<ParentEntity> parentEntities = new ArrayList<ParentEntity>();
        for (ParentEntity entity : this.parentEntities) {
            parentEntities.add(entity);
        }
        HashMap<String, FieldFilterParameter> selectedParameterMap = new HashMap<String, FieldFilterParameter>();
        for (String key : this.selectedParameterMap.keySet()) {
            selectedParameterMap.put(key, this.selectedParameterMap.get(key));
        }

        // The child names come from loadGoodsCategories, where position 0 is the "all" entry with
        // a null code. The click handler sends only positions above 0 here.
        String displayName = parentEntities.get(groupPosition).getFieldFilterParameters().get(classZeroPosition).getChildNames().get(classFirstPosition).getName();
        //从中类集合中找到一个与点击位置一样的，取出相应的code
        String code_temp = parentEntities.get(groupPosition).getFieldFilterParameters().get(classZeroPosition).getCode();
        String code_temp_two = parentEntities.get(groupPosition).getFieldFilterParameters().get(classZeroPosition).getChildNames().get(classFirstPosition).getCode();

        // Applies only after a top-level option was put in selectedParameterMap. Its first filter
        // is set to the sub-category code, or back to the top-level code when the name equals the
        // "all" string. For a top code X and sub code Y, the filter value becomes Y. With an empty
        // map, the request goes out with no filters.
        if (selectedParameterMap != null && selectedParameterMap.size() > 0) { // 存在商品类别的属性值并且不是全部,才需要取出值
            FieldFilterParameter fieldFilterParameter = parentEntities.get(groupPosition).getFieldFilterParameters().get(classZeroPosition);
            FieldFilter[] fieldFilters = fieldFilterParameter.getFieldFilters();

            if (!getResources().getString(R.string.all).equals(displayName)) {
                fieldFilters[0].setValue(code_temp_two);
            } else {
                fieldFilters[0].setValue(code_temp);
            }
            fieldFilterParameter.setFieldFilters(fieldFilters);
            selectedParameterMap.put(parentEntities.get(groupPosition).getGroupName(), fieldFilterParameter);
        }

        List<FieldFilterParameter> params_screen = new ArrayList<FieldFilterParameter>();
        Collection<FieldFilterParameter> fieldFilterParameters = selectedParameterMap.values();
        for (FieldFilterParameter filterParameter : fieldFilterParameters) {
            params_screen.add(filterParameter);
        }
        FieldFilterParameter[] filterParameter_temp = params_screen.toArray(new FieldFilterParameter[params_screen.size()]);

        final ScreenResult screenResult = new ScreenResult(filterParameter_temp);
        screenResult.setStatus(ScreenResult.RESULT_OK);
        FieldFilterParameter[] params = screenResult.getParams();
        // The map holds at most one entry, the category group, so the request filters on exactly
        // one category code.
        loadGoodsForCategoryTwo(pageIndex, params);
    }

    /**
     * 加载商品,由品牌与集合中的条件集合组成
     *
     * @param pageIndex  第几条数据
     * @param parameters 商品筛选条件
     */
    private void loadGoodsForCategoryTwo(final int pageIndex, FieldFilterParameter[] parameters) {
        // Same brand-list rule as loadGoodsByBrand.
        String allBrandName = PrincipalUtils.getLastBrand(activity);
        List<String> brandNames = null;

        if (StringUtils.isNotEmpty(allBrandName)) {
            brandNames = new ArrayList<String>();
            String[] brandArray = allBrandName.split(",");
            if (brandArray != null && brandArray.length > 0) {
                for (String s : brandArray) {
                    brandNames.add(s);
                }
                brandNames.add("赠品");
            }
        }
        LogUtils.i("当前时间(开始加载商品数据)： " + DateUtils.now().getTime());
        // Both the success and error paths turn middle-list clicks back on and set loadState to
        // 33.
        LoadGoodsListAsyncTask task = new LoadGoodsListAsyncTask(activity, pageIndex, brandNames, order.getCustomer(), order.getDeliveryWarehouse(), selectType, mKeyword, false, parameters, fieldOrders);
        task.setAsyncTaskCallback(new ListAsyncTaskCallback<LoadGoodsListAsyncTaskResult, GoodsVo>(activity
                , pageIndex, selectType != GoodsSelectType.history) {

            @Override
            public void callback(List<GoodsVo> goodVos, int count) {
                LogUtils.i("当前时间(返回商品数据)： " + DateUtils.now().getTime());
                if (pageIndex == 0 || pageIndex == -1) {
                    goodsAdapter.setOrder(order);
                    goodsAdapter.setOrderGoodsQtys(orderGoodsQtys);
                    goodsAdapter.setDatas(goodVos);
                    loadedCount = 1;
                } else {
                    goodsAdapter.addDatas(goodVos);
                    loadedCount += count;
                }

                if (CollectionUtils.isEmpty(goodVos)) {
                    ToastUtils.showLong("此分类下没有商品");
                }

                dismissLoading();

                isFirst = false;

                categoryTwoAdapter.setCanBeClick(true);

                loadState = 33;
            }

            @Override
            public void loadError(String s) {
                dismissLoading();
                ToastUtils.showLong("系统加载数据失败,请检查是否断网");
                categoryTwoAdapter.setCanBeClick(true);
                loadState = 33;
            }
        });
        task.execute();
    }

    /**
     * 加载大类别异步任务.
     *
     * @param name 名字
     * @param index 索引
     */
    private void loadCategoryOneParameters(final String name, final int index) {
        // Reached only from getRootDirectory after getAsyncTask returned a task there, so the same
        // class is expected to produce one again.
        LoadFieldFilterParameterListAsyncTask task = getAsyncTask(name);
        task.setAsyncTaskCallback(new AsyncTaskCallback<LoadFieldFilterParameterListAsyncTaskResult>() {

            @Override
            public void action(LoadFieldFilterParameterListAsyncTaskResult result) {
                if (result != null) {
                    if (result.getStatus() != AsyncTaskResult.SUCCESS) {
                        //获取错误信息
                        AsyncTaskUtils.handleMessage(getActivity(), result, Common.LOAD);
                    } else {
                        // Copies the result into a new list and puts an "all" entry with an empty
                        // filter array at index 0. That is why both click handlers treat index 0
                        // as unfiltered. Entries whose display name is the fixed string "组合促销" are
                        // then removed.
                        List<FieldFilterParameter> categoryNames = new ArrayList<FieldFilterParameter>(result.getFieldFilterParameters());
                        //在首位插入"全部"选项
                        categoryNames.add(0, new FieldFilterParameter(name, null, getResources().getString(R.string.all), null, null, new FieldFilter[]{}));
                        /*需要移除组合促销*/
                        Iterator<FieldFilterParameter> iter = categoryNames.iterator();
                        while (iter.hasNext()) {
                            FieldFilterParameter item = iter.next();
                            if (item.getDisplayName().equals("组合促销")) {
                                iter.remove();
                            }
                        }
                        //通知适配器(设置集合参数)
                        categoryOneAdapter.setData(categoryNames);
                        //填充集合参数到参数集合中
                        parameterList = categoryNames;

                        // parameterList, the adapter data and this entry's options are the same
                        // list object, so a clicked index addresses the same option in all three.
                        parentEntities.get(index).setFieldFilterParameters(parameterList);

                        // Appends every group entry to the backup, which the top-level click later
                        // copies back into parentEntities.
                        for (ParentEntity entity : parentEntities) {
                            parentEntityBackup.add(entity);
                        }
                    }
                } else {
                    ToastUtils.showLong(AsyncTaskUtils.getMessageString(getActivity()
                            , null, R.string.loading_fail));
                }
            }
        });
        task.execute();
    }

    /**
     * 加载商品分类异步任务.
     *
     * @param position 父条目集合中的位置
     * @param classOneName 大类别集合中的位置
     * @param code 大类别的Id
     */
    private void loadGoodsCategories(int position, int classOneName, String code) {
        // Fetches the sub-categories of one top-level code and prepends an "all" entry with a null
        // code. A non-empty result is also attached to the chosen option as child names, which
        // loadListClassThreeByClassTwo needs to resolve positions. An empty result shows only the
        // "all" row and attaches nothing.
        LoadGoodsCategoryListAsyncTask task = new LoadGoodsCategoryListAsyncTask(getActivity(), code);
        task.setAsyncTaskCallback(new AsyncTaskCallback<LoadGoodsCategoryListAsyncTaskResult>() {

            @Override
            public void action(LoadGoodsCategoryListAsyncTaskResult result) {
                if (result.getStatus() != AsyncTaskResult.SUCCESS) {
                    //获取错误信息
                    AsyncTaskUtils.handleMessage(getActivity(), result, Common.LOAD);
                } else {
                    List<GoodsCategory> goodsCategories = result.getGoodsCategories();
                    if (CollectionUtils.isNotEmpty(goodsCategories)) {//判断集合是否为空
                        GoodsCategory goodsCategory = new GoodsCategory();
                        goodsCategory.setCode(null);
                        goodsCategory.setName("全部");
                        goodsCategories.add(0, goodsCategory);
                        categoryTwoAdapter.setDatas(goodsCategories);
                        parentEntities.get(position).getFieldFilterParameters().get(classOneName).setChildNames(goodsCategories);
                    } else {
                        List<GoodsCategory> goodsCategories_cu = new ArrayList<GoodsCategory>();
                        GoodsCategory goodsCategory = new GoodsCategory();
                        goodsCategory.setCode(null);
                        goodsCategory.setName("全部");
                        goodsCategories_cu.add(0, goodsCategory);
                        categoryTwoAdapter.setDatas(goodsCategories_cu);
                    }
                }
            }
        });
        task.execute();
    }

    /**
     * Back navigates away. Check-all adds every visible goods not yet selected. Finish hands the
     * selection to resultCallback and then navigates back, so setInterface must have been called
     * first. Rescreen clears the selection and the row marks but leaves the filters as they are.
     */
    @Override
    public void onClick(View v) {
        // The click logic is wrapped in the instrumentation enter and exit calls.
        NBSActionInstrumentation.onClickEventEnter(v, this);
        switch (v.getId()) {
            case R.id.iv_back:
                activity.onBackPressed();
                break;
            case R.id.tv_check_all:
                List<GoodsVo> datas = goodsAdapter.getDatas();
                if (datas != null && datas.size() > 0) {
                    for (GoodsVo vo : datas) {
                        if (!selectedGoods.contains(vo)) {
                            selectedGoods.add(vo);
                        }
                    }
                    List<String> list = new ArrayList<String>();
                    for (GoodsVo vo : selectedGoods) {
                        if (StringUtils.isNotEmpty(vo.getName())) {
                            list.add(vo.getName());//取出商品名字
                        }
                    }
                    goodsAdapter.setSelectedGoodsNamesDatas(list);
                }
                break;
            case R.id.tv_finish:
                resultCallback.returnResult(selectedGoods);
                activity.onBackPressed();
                break;
            case R.id.tv_rescreening:
                selectedGoods.clear();
                goodsAdapter.setSelectedGoodsNamesDatas(null);
                break;
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    /* 回调接口*/
    public interface ReturnResult {
        /**
         * Receives the selectedGoods list itself. The fragment clears that same list when
         * setParameter runs again or the rescreen button is pressed.
         */
        public void returnResult(List<GoodsVo> selectedGoods);
    }


    /**
     * 设置回调接口
     *
     * @param returnResult 回调接口
     */
    public void setInterface(ReturnResult returnResult) {
        // Must be set before the finish button is pressed, because onClick calls it without a null
        // check.
        this.resultCallback = returnResult;
    }


    /**
     * 异步任务的Class类
     */
    private Class<? extends LoadFieldFilterParameterListAsyncTask> asyncTaskClass;

    /**
     * 设置异步任务的Class类
     *
     * @param classOne 异步任务的Class类
     */
    public void setAsyncClass(Class<? extends LoadFieldFilterParameterListAsyncTask> classOne) {
        // Must be called before setParameter. getAsyncTask creates a fresh instance of this class
        // through its no-argument constructor on every call.
        this.asyncTaskClass = classOne;
    }

    /**
     * 创建筛选条件异步任务.
     *
     * @param labels 任务名称
     * @return 异步任务实例
     */
    public LoadFieldFilterParameterListAsyncTask getAsyncTask(String labels) {

        LoadFieldFilterParameterListAsyncTask loadFieldFilterParameterListAsyncTask = null;

        try {
            // Any exception, including a null class, is printed and swallowed. If construction
            // succeeds but setContext or setName throws, the partly set-up instance is still
            // returned.
            loadFieldFilterParameterListAsyncTask = asyncTaskClass.newInstance();
            loadFieldFilterParameterListAsyncTask.setContext(getActivity());
            loadFieldFilterParameterListAsyncTask.setName(labels);
            return loadFieldFilterParameterListAsyncTask;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return loadFieldFilterParameterListAsyncTask;
    }

    /**
     * 根据条件焦点项目名称查找集合,是否已经是勾选上了
     *
     * @param params 集合
     * @param name 名字
     * @return FieldFilterParameter对象
     */
    public FieldFilterParameter isSelector(List<FieldFilterParameter> params, String name) {

        // Returns the first parameter whose name equals the given name, or null for a null or
        // empty list or no match.
        FieldFilterParameter category = null;
        if (CollectionUtils.isEmpty(params)) {
            return category;
        }
        for (FieldFilterParameter p : params) {
            if (p.getName().equals(name)) {
                return p;
            }
        }
        return category;
    }

    /**
     * 用来特殊处理(商品自定义属性集合[自定义属性所用固定常量名称])
     */
    public boolean isProperty(String name) {
        // Arrays.binarySearch gives a reliable answer only if Common.PROPERTYS is sorted in
        // natural order.
        return Arrays.binarySearch(Common.PROPERTYS, name) >= 0;
    }

    /**
     * 用来特殊处理(商品自定义属性集合[按照常量名称处理])
     */
    public String getProperty(String name) {
        // Maps the three fixed property names to their configured labels. Any other name gives
        // null, so that group's title becomes null.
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

    /**
     * 回调接口
     */
    private ReturnResult resultCallback;

    /**
     * The lifecycle overrides only wrap the superclass calls with instrumentation hooks and add no
     * behavior of their own.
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
        NBSFragmentSession.fragmentSessionResumeBegin(getClass().getName(), "ue.ykx.order.dao.new_screen_fragment.fragment.NewScreenFragment");
        super.onResume();
        NBSFragmentSession.fragmentSessionResumeEnd(getClass().getName(), "ue.ykx.order.dao.new_screen_fragment.fragment.NewScreenFragment");
    }

    @Override
    public void onStart() {
        NBSFragmentSession.getInstance().fragmentSessionStarted(getClass().getName(), "ue.ykx.order.dao.new_screen_fragment.fragment.NewScreenFragment");
        super.onStart();
        NBSFragmentSession.fragmentStartEnd(getClass().getName(), "ue.ykx.order.dao.new_screen_fragment.fragment.NewScreenFragment");
    }
}
