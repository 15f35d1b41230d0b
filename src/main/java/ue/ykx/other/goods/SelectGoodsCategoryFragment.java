/*
 * Shows goods categories as a two-level list that can be expanded, so the user can pick one.
 * First-level categories load when the view is created, on pull-down, after a search keyword
 * changes, and on error retry. Clicking a first-level row reports it and toggles its children.
 * Children are fetched by parent id and spliced into the same flat list right after the parent.
 * When another row's children arrive, the previously expanded row is collapsed. Clicking a
 * second-level row marks it in the adapter, reports it and closes the fragment. Back and cancel
 * report null to the callback.
 */
package ue.ykx.other.goods;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;

import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshSwipeMenuListView;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;

import ue.core.bas.asynctask.LoadGoodsCategoryListAsyncTask;
import ue.core.bas.asynctask.result.LoadGoodsCategoryListAsyncTaskResult;
import ue.core.bas.entity.GoodsCategory;
import ue.ykx.R;
import ue.ykx.adapter.SelectGoodsCategoryFragmentListViewAdapter;
import ue.ykx.base.BaseActivity;
import ue.ykx.util.EditStatusManager;
import ue.ykx.util.ListAsyncTaskCallback;
import ue.ykx.util.LoadErrorViewManager;
import ue.ykx.util.ScreenManager;
import ue.ykx.util.SearchKeyWordListener;
import ue.ykx.util.Utils;
import ue.ykx.util.YkxFocusChangeListener;

/**
 * 商品分类列表选择
 */
public class SelectGoodsCategoryFragment extends BaseActivity.BaseFragment implements View.OnClickListener {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.fragment_select_common, container, false);
        initViews(rootView);
        initData();
        // Type "0" loads the first level with no parent id; the position argument is only read by
        // type "1".
        loadCategories("0", -1, null);
        return rootView;
    }

    /**
     * 初始化数据
     */
    private void initData() {
        goodsCategoryList = new ArrayList<>();
        activity = ((BaseActivity) getActivity());
        mInflater = activity.getLayoutInflater();
    }
    private void initViews(View rootView) {
        screenManager = new ScreenManager(getActivity());
        // 无筛选
        View tvOpen = rootView.findViewById(R.id.ob_order);

        tvOpen.setVisibility(View.GONE);
        setTitle(rootView, R.string.title_select_goods_category);
        showBackKey(rootView, this);
        setSize(rootView, 0.9f, 0.7f);
        // The adapter must exist before initListView attaches it. The list view must exist before
        // initSearch and LoadErrorViewManager, which both take it.
        initAdapter();
        initListView(rootView);
        initSearch(rootView);
        initOrderLayout(rootView);
        initButtons(rootView);
        View parnet = rootView.findViewById(R.id.layout_parent);
        loadErrorViewManager = new LoadErrorViewManager(getActivity(), parnet, listView, true);
    }

    private void initSearch(View view) {
        // Only the first call binds the search box and its listeners; later calls keep the
        // existing field untouched.
        if (searchEditText == null) {
            searchEditText = (EditText) view.findViewById(R.id.et_find);
            searchEditText.addTextChangedListener(new SearchKeyWordListener(getActivity()) {
                @Override
                public void searchKeyWord(String searKey) {
                    // The keyword is stored and the load below keeps only the first-level
                    // categories whose name contains it.
                    mKeyword = searKey;
                    loadCategories("0", -1, null);
                }
            });
            searchEditText.setOnFocusChangeListener(new YkxFocusChangeListener());
            editStatusManager = new EditStatusManager(getActivity(), view, listView);
        }
    }

    private void initAdapter() {
        adapter = new SelectGoodsCategoryFragmentListViewAdapter((BaseActivity) getActivity());
        // A code set through setSelectGoodsCategoryCode before the views exist is applied here. A
        // code set afterwards is pushed to the adapter by that setter, so either order marks the
        // row.
        if (selectedGoodsCategoryCode != null) {
            adapter.setSelectCode(selectedGoodsCategoryCode);
        }
    }

    private String selectedCategoryName;

    /**
     * This name is shown on the first-level row whose code equals the selected code or its parent
     * code.
     */
    public void setmSelectGoodsCategoryName(String mSelectGoodsCategoryName) {
        this.selectedCategoryName = mSelectGoodsCategoryName;
    }

    private void initListView(View rootView) {
        listView = (PullToRefreshSwipeMenuListView) rootView.findViewById(R.id.lv_select_common);

        listView.setAdapter(adapter);
        listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        listView.setShowBackTop(true);
        listView.setOnItemClickListener(itemClickListener);
        listView.setOnRefreshListener(refreshListener);
    }

    /**
     * Row wrapper for the flat list. Despite its comment, isGroundFloor is true for second-level
     * rows. isDeploy marks an expanded first-level row. childList holds the rows inserted right
     * after it. displayName is only compared with "全部" in the click handler and is not set in this
     * class.
     */
    public final class GoodsCategoryWithFloor {
        public GoodsCategory goodsCategory; // 商品分类实体
        public boolean isGroundFloor; // 第几层
        public boolean isDeploy; // 是否展开
        public String selectedGoodsCategoryName; // 选中时的商品分类名称
        public String displayName; // 显示名称
        public List<GoodsCategoryWithFloor> childList; // 二级分类集合

        public void setGroundFloor(boolean groundFloor) {
            isGroundFloor = groundFloor;
        }

        public boolean getGroundFloor() {
            return isGroundFloor;
        }
    }

    private void initOrderLayout(View rootView) {
        orderLayout = rootView.findViewById(R.id.layout_order);
    }

    private void initButtons(View rootView) {
        setViewClickListener(R.id.ob_order, rootView, this);
        setViewClickListener(R.id.ob_screen, rootView, this);
        setViewClickListener(R.id.ob_archiving_time, rootView, this);
        setViewClickListener(R.id.ob_arrears, rootView, this);
        // The white finish icon is made visible here because onClick closes the fragment through
        // it.
        rootView.findViewById(R.id.iv_finish_white).setVisibility(View.VISIBLE);
        setViewClickListener(R.id.iv_finish_white, rootView, this);
        // showScreen defaults to true, so setIsShowScreen must be called before the view is
        // created to hide the screen button.
        if (showScreen) {
            rootView.findViewById(R.id.ob_screen).setVisibility(View.VISIBLE);
            setViewClickListener(R.id.ob_screen, rootView, this);
        } else {
            rootView.findViewById(R.id.ob_screen).setVisibility(View.GONE);
        }
    }

    /**
     * 加载商品分类数据（"0" 加载一级，"1" 展开一级并加载其二级）
     */
    private void loadCategories(final String loadType, final int position, String selectedParentID) {
        // A null parent id asks for first-level categories; a category id asks for its children.
        LoadGoodsCategoryListAsyncTask task = new LoadGoodsCategoryListAsyncTask(getActivity(),
                selectedParentID);
        task.setAsyncTaskCallback(new ListAsyncTaskCallback<LoadGoodsCategoryListAsyncTaskResult, GoodsCategory>
                (getActivity(), 0, false) {

            @Override
            public void callback(List<GoodsCategory> list, int count) {
                if (CollectionUtils.isNotEmpty(list)) {
                    switch (loadType) {
                        case "0":
                            // A fresh list means a first-level reload drops any rows that were
                            // inserted on expansion.
                            goodsCategoryList = new ArrayList<>();
                            // The parent code is the selected code minus its last two characters,
                            // e.g. "0103" gives "01". The selected code therefore needs at least
                            // two characters.
                            String parentCode = selectedGoodsCategoryCode != null ? selectedGoodsCategoryCode.substring(
                                    0, selectedGoodsCategoryCode.length() - 2) : null;
                            for (GoodsCategory goodsCategory : list) {
                                // 按搜索关键字过滤一级分类
                                if (mKeyword != null && !StringUtils.contains(goodsCategory.getName(), mKeyword)) {
                                    continue;
                                }
                                GoodsCategoryWithFloor goodsCategoryWithFloor = new GoodsCategoryWithFloor();
                                goodsCategoryWithFloor.goodsCategory = goodsCategory;
                                goodsCategoryWithFloor.isGroundFloor = false;
                                goodsCategoryWithFloor.isDeploy = false;
                                // 选的是二级，选中二级的名称
                                if (StringUtils.equals(goodsCategory.getCode(), selectedGoodsCategoryCode)) {
                                    goodsCategoryWithFloor.selectedGoodsCategoryName = selectedCategoryName;
                                // 选的是一级，选中二级的名称
                                } else if (StringUtils.equals(goodsCategory.getCode(), parentCode)) {
                                    goodsCategoryWithFloor.selectedGoodsCategoryName = selectedCategoryName;
                                // 既没选二级也没选一级，都为null
                                } else {
                                    goodsCategoryWithFloor.selectedGoodsCategoryName = null;
                                }
                                goodsCategoryList.add(goodsCategoryWithFloor);
                            }

                            break;
                        case "1":
                            List<GoodsCategoryWithFloor> childList = new ArrayList<>();
                            for (GoodsCategory goodsCategory : list) {
                                GoodsCategoryWithFloor goodsCategoryWithFloor = new GoodsCategoryWithFloor();
                                goodsCategoryWithFloor.goodsCategory = goodsCategory;
                                goodsCategoryWithFloor.isGroundFloor = true;
                                goodsCategoryWithFloor.isDeploy = false;
                                // 二级都不选中，都为null
                                goodsCategoryWithFloor.selectedGoodsCategoryName = null;
                                childList.add(goodsCategoryWithFloor);
                            }
                            // position is the clicked index in the flat list, taken while the old
                            // expanded children were still in it.
                            GoodsCategoryWithFloor goodsCategoryWithFloor = goodsCategoryList.get(position);
                            goodsCategoryWithFloor.childList = childList;
                            if (position != -1) {
                                // Children go directly after the parent: a parent at index 2 with
                                // three children fills indexes 3 to 5.
                                goodsCategoryList.addAll(position + 1, childList);
                            }
                            // The old children are removed only after the insert, so the index
                            // used above stayed valid. The previously expanded row then loses its
                            // flag, which leaves one expanded row.
                            if (deployedFloor != null) {
                                goodsCategoryList.removeAll(deployedFloor.childList);
                                deployedFloor.isDeploy = false;
                                adapter.notifyDataSetChanged();
                            }
                            // Remembered so the next expansion or a collapse click can remove
                            // these children.
                            deployedFloor = goodsCategoryWithFloor;
                            break;
                    }
                    // The adapter gets the same list object this class edits, so later removeAll
                    // calls change what it shows.
                    adapter.setGoodsCategoryList(goodsCategoryList);
                    adapter.notifyDataSetChanged();
                } else {
                    switch (loadType) {
                        case "0":
                            // An empty first-level result clears the list rather than keeping
                            // stale rows.
                            goodsCategoryList = new ArrayList<>();
                            adapter.setGoodsCategoryList(goodsCategoryList);
                            adapter.notifyDataSetChanged();
                            break;
                        case "1":
                            // A first-level row without children is the final choice. It is
                            // reported again, this time closing the fragment, after the click has
                            // already reported it once without closing.
                            GoodsCategoryWithFloor goodsCategoryWithFloor = goodsCategoryList.get(position);
                            notifyCategorySelected(goodsCategoryWithFloor.goodsCategory, true);
                            break;
                    }
                }

                // Runs after both branches, so the loading indicator and the pull-to-refresh
                // header are cleared even on an empty result.
                dismissLoading();
                listView.onRefreshComplete();
            }

            @Override
            public void loadError(String errorMessage) {
                // The retry button reloads the first level from scratch and discards any
                // search-free expansion state.
                loadErrorViewManager.show(errorMessage, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        showLoading();
                        loadCategories("0", -1, null);
                    }
                });
            }
        });
        task.execute();
    }

    /**
     * 给关联页面的方法
     */
    private void notifyCategorySelected(GoodsCategory goodsCategory, boolean isClose) {
        // With no callback nothing is reported and the fragment is not closed, even when isClose
        // is true.
        if (callback != null) {
            callback.callback(goodsCategory);
            if (isClose) {
                hideFragment(false);
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Any open edit state is cancelled before the clicked view is handled.
        editStatusManager.cancelEdit();
        switch (v.getId()) {
            // Finish closes without reporting a result; back reports null first.
            case R.id.iv_finish_white:
                hideFragment(false);
                Utils.hideSoftInput(getActivity(), searchEditText);

                break;
            case R.id.iv_back:
                callback.callback(null);
                hideFragment(true);
                break;
        }

    }

    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
            GoodsCategoryWithFloor goodsCategoryWithFloor = (GoodsCategoryWithFloor) adapter.getItem(position);
            boolean isClose = false;
            // A click on a row that is not second level reports the category once without
            // closing. A second-level click reports it once below, this time closing.
            if (!goodsCategoryWithFloor.isGroundFloor) {
                notifyCategorySelected(goodsCategoryWithFloor.goodsCategory, isClose);
            }
            // 点击的是二级，关闭此页面
            if (goodsCategoryWithFloor.isGroundFloor) {
                // Storing the code lets the adapter mark this row as selected before the fragment
                // closes.
                adapter.setSelectCode(goodsCategoryWithFloor.goodsCategory.getCode());
                adapter.notifyDataSetChanged();
                isClose = true;
                notifyCategorySelected(goodsCategoryWithFloor.goodsCategory, isClose);
                // 点击全部
            } else if (goodsCategoryWithFloor.displayName != null && goodsCategoryWithFloor.displayName.equals("全部")) {
                if (callback != null) {
                    isClose = callback.callback(null);
                }
                if (isClose) {
                    hideFragment(false);
                    Utils.hideSoftInput(getActivity(), searchEditText);
                }
                // 点击的是一级
            } else {
                // Collapsing removes the children from the flat list and clears deployedFloor, so
                // the next expansion has nothing to remove.
                if (goodsCategoryWithFloor.isDeploy) {
                    goodsCategoryWithFloor.isDeploy = false;
                    if (CollectionUtils.isNotEmpty(goodsCategoryWithFloor.childList)) {
                        goodsCategoryList.removeAll(goodsCategoryWithFloor.childList);
                    }
                    adapter.setGoodsCategoryList(goodsCategoryList);
                    adapter.notifyDataSetChanged();
                    deployedFloor = null;
                } else {
                    goodsCategoryWithFloor.isDeploy = true;
                    // The flag is set before loading; the children are inserted when the task's
                    // callback runs, using the clicked position.
                    loadCategories("1", position, goodsCategoryWithFloor.goodsCategory.getId());
                }
            }
            // Dismissed after every click, including collapses that started no load.
            dismissLoading();
        }
    };

    private PullToRefreshBase.OnRefreshListener2<SwipeMenuListView> refreshListener = new PullToRefreshBase.OnRefreshListener2<SwipeMenuListView>() {
        @Override
        public void onPullDownToRefresh(PullToRefreshBase<SwipeMenuListView> refreshView) {
            // Pull-down reloads only the first level. Pull-up is never triggered because the mode
            // is PULL_FROM_START.
            loadCategories("0", -1, null);
        }

        @Override
        public void onPullUpToRefresh(PullToRefreshBase<SwipeMenuListView> refreshView) {
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    public void setIsShowScreen(boolean isShowScreen) {
        this.showScreen = isShowScreen;
    }

    /**
     * The adapter is updated at once only if initAdapter has already run; otherwise initAdapter
     * applies the code later.
     */
    public void setSelectGoodsCategoryCode(String selectGoodsCategoryCode) {
        this.selectedGoodsCategoryCode = selectGoodsCategoryCode;
        if (adapter != null) {
            adapter.setSelectCode(selectedGoodsCategoryCode);
        }
    }

    public void setType(int type) {
        this.type = type;
    }

    private View rootView;
    private View orderLayout;
    private EditText searchEditText;
    private ScreenManager screenManager;
    private boolean showScreen = true;
    private PullToRefreshSwipeMenuListView listView;
    private SelectGoodsCategoryFragmentListViewAdapter adapter;
    private EditStatusManager editStatusManager;
    private LoadErrorViewManager loadErrorViewManager;
    private List<GoodsCategoryWithFloor> goodsCategoryList;
    private SelectGoodsCategoryCallback callback;
    /**
     * 已选商品分类
     */
    private String selectedGoodsCategoryCode;
    /**
     * The first-level row whose children are currently inserted, or null when none is expanded.
     */
    private GoodsCategoryWithFloor deployedFloor;
    private int type;
    private BaseActivity activity;
    private LayoutInflater mInflater;

    /**
     * 搜索关键字
     */
    private String mKeyword;

    /**
     * Reports null as the result without closing the fragment.
     */
    public void cancel() {
        if (callback != null) {
            callback.callback(null);
        }
    }

    public void setCallback(SelectGoodsCategoryCallback callback) {
        this.callback = callback;
    }

    /**
     * The boolean result is only read for the "全部" row, where true closes the fragment; other
     * calls ignore it.
     */
    public interface SelectGoodsCategoryCallback {
        public boolean callback(GoodsCategory goodsCategory);
    }

}
