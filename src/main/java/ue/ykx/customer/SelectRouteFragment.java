/*
 * Shows a two-level route picker: top-level routes load into a pull-to-refresh list headed by a
 * "全部" (all) row, and tapping a top-level row loads its sub-routes and inserts them directly below
 * it. Each row is wrapped in RouteWithFloor; isGroundFloor marks sub-route rows and isDeploy marks
 * an expanded parent. expandedFloor remembers the one open parent, so opening another parent
 * collapses the first. A pick is reported through SelectRouteCallback: a sub-route, a parent that
 * has no sub-routes, or null for the all row. The picker closes only when the callback returns
 * true. The search box and pull-down both reload the top level.
 */
package ue.ykx.customer;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;

import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshSwipeMenuListView;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSFragmentSession;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;

import ue.core.bas.asynctask.LoadRoutesListAsyncTask;
import ue.core.bas.asynctask.result.LoadRoutesListAsyncTaskResult;
import ue.core.bas.entity.Route;
import ue.core.common.query.FieldFilterParameter;
import ue.core.common.query.FieldOrder;
import ue.ykx.R;
import ue.ykx.adapter.SelectRouteFragmentListViewAdapter;
import ue.ykx.base.BaseActivity;
import ue.ykx.util.EditStatusManager;
import ue.ykx.util.ListAsyncTaskCallback;
import ue.ykx.util.LoadErrorViewManager;
import ue.ykx.util.ScreenManager;
import ue.ykx.util.SearchKeyWordListener;
import ue.ykx.util.Utils;
import ue.ykx.util.YkxFocusChangeListener;

/**
 * @描述：选择路线页面
 */
@NBSInstrumented
public class SelectRouteFragment extends BaseActivity.BaseFragment implements View.OnClickListener {
    /**
     * Public trace handle required by the performance-instrumentation annotation on the class;
     * nothing in this class reads it.
     */
    public NBSTraceUnit _nbs_trace;

    // UI
    private View rootView;
    private EditText searchEditText;
    private PullToRefreshSwipeMenuListView listView;
    private View orderLayout;
    private BaseActivity activity;
    private EditStatusManager editStatusManager;

    // DATA
    private SelectRouteCallback callback;
    private LoadErrorViewManager loadErrorViewManager;
    /**
     * Read only once, in initClickListeners during onCreateView, so setIsShowScreen must be called
     * before the view is built to have any effect.
     */
    private boolean showScreen = true;
    private LayoutInflater mInflater;
    /**
     * Flat list the adapter shows: the all row at index 0, then top-level rows, with the children
     * of at most one expanded parent spliced in after that parent.
     */
    private List<RouteWithFloor> routeList;
    private SelectRouteFragmentListViewAdapter adapter;
    /**
     * Code of the route already chosen; loadRoutes also derives its parent's code from it by
     * dropping the last two characters.
     */
    private String selectRouteCode;
    private String mKeyword;
    private ScreenManager screenManager;
    /**
     * The parent whose children are currently in routeList, or null; keeps at most one parent
     * expanded.
     */
    private RouteWithFloor expandedFloor;
    private int type;
    private String selectedRouteName;
    private FieldFilterParameter[] mParams;
    private FieldOrder[] orders;

    /**
     * initView runs before initData, so everything inside initView uses getActivity() directly
     * rather than the activity field.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        NBSFragmentSession.fragmentOnCreateViewBegin(getClass().getName(), "ue.ykx.customer.SelectRouteFragment", container);
        rootView = inflater.inflate(R.layout.fragment_select_common, container, false);
        initView(rootView);
        initData();
        // First load: type "0" with no position or parent id fetches the top-level routes using
        // the current keyword.
        loadRoutes("0", -1, null);
        View view = rootView;
        NBSFragmentSession.fragmentOnCreateViewEnd(getClass().getName(), "ue.ykx.customer.SelectRouteFragment");
        return view;
    }

    private void initData() {
        routeList = new ArrayList<>();
        activity = (BaseActivity) getActivity();
        mInflater = activity.getLayoutInflater();
    }

    private void initView(View rootView) {
        screenManager = new ScreenManager(getActivity());
        rootView.findViewById(R.id.ob_order).setVisibility(View.GONE);
        setTitle(rootView, R.string.title_select_route);
        showBackKey(rootView, this);
        setSize(rootView, 0.9f, 0.7f);
        initAdapter();
        initListView(rootView);
        initSearchView(rootView);
        initOrderView(rootView);
        initClickListeners(rootView);
        View layoutParent = rootView.findViewById(R.id.layout_parent);
        // Created last because it needs the list view built by initListView; it swaps between the
        // list and an error view when a load fails.
        loadErrorViewManager = new LoadErrorViewManager(getActivity(), layoutParent, listView, true);
    }

    private void initSearchView(View rootView) {
        // The null guard stops a second text-change listener from being attached if initView runs
        // again on the same instance.
        if (searchEditText == null) {
            searchEditText = (EditText) rootView.findViewById(R.id.et_find);
            searchEditText.addTextChangedListener(new SearchKeyWordListener(getActivity()) {
                @Override
                public void searchKeyWord(String keyword) {
                    // The keyword is stored and not only used here, because every later load,
                    // including sub-route expansion, passes mKeyword to the task.
                    mKeyword = keyword;
                    loadRoutes("0", -1, null);
                }
            });
            searchEditText.setOnFocusChangeListener(new YkxFocusChangeListener());
            // Needs listView, so initListView must run before this method; onClick calls
            // cancelEdit on this manager.
            editStatusManager = new EditStatusManager(getActivity(), rootView, listView);
        }
    }

    /**
     * 初始化Adapter
     */
    private void initAdapter() {
        adapter = new SelectRouteFragmentListViewAdapter((BaseActivity) getActivity());
        // Covers setSelectRouteCode calls made before the adapter existed; later calls update the
        // adapter directly.
        if (selectRouteCode != null) {
            adapter.setSelectCode(selectRouteCode);
        }
    }

    public void setmSelectRouteName(String selectRouteName) {
        this.selectedRouteName = selectRouteName;
    }

    //初始化listView
    private void initListView(View rootView) {
        listView = (PullToRefreshSwipeMenuListView) rootView.findViewById(R.id.lv_select_common);
        listView.setAdapter(adapter);
        // Only pull-from-start is enabled, so onPullDownToRefresh is the refresh path that fires
        // and the pull-up handler stays empty.
        listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        listView.setShowBackTop(true);
        // Both listeners are fields initialised at construction, so they are already set when this
        // runs.
        listView.setOnItemClickListener(onItemClickListener);
        listView.setOnRefreshListener(onRefreshListener);
    }

    private void initOrderView(View rootView) {
        orderLayout = rootView.findViewById(R.id.layout_order);
    }

    private void initClickListeners(View rootView) {
        // ob_order is hidden by initView, and onClick handles only iv_back, so clicks on these
        // buttons do nothing besides cancelling the edit state.
        setViewClickListener(R.id.ob_order, rootView, this);
        setViewClickListener(R.id.ob_screen, rootView, this);
        setViewClickListener(R.id.ob_archiving_time, rootView, this);
        setViewClickListener(R.id.ob_arrears, rootView, this);
        if (showScreen) {
            rootView.findViewById(R.id.ob_screen).setVisibility(View.VISIBLE);
            setViewClickListener(R.id.ob_screen, rootView, this);
        } else {
            rootView.findViewById(R.id.ob_screen).setVisibility(View.GONE);
        }
    }

    /**
     * @描述：加载路线列表，"0" 加载一级路线，"1" 展开指定位置的下级路线
     */
    private void loadRoutes(final String loadType, final int position, String routing) {
        // routing is null for a top-level load and the clicked route's id when expanding. mParams
        // and orders are passed as they stand, with no value set in this class.
        LoadRoutesListAsyncTask task = new LoadRoutesListAsyncTask(getActivity(), 0, true, routing, mKeyword, mParams, orders);
        task.setAsyncTaskCallback(new ListAsyncTaskCallback<LoadRoutesListAsyncTaskResult, Route>(getActivity(), 0, false) {
            @Override
            public void callback(List<Route> data, int count) {
                // An empty result has a different meaning per type: for "0" the list shows only
                // the all row, and for "1" the clicked parent is treated as a leaf and selected.
                if (CollectionUtils.isNotEmpty(data)) {
                    switch (loadType) {
                        case "0":
                            // A top-level reload replaces the list, so any expanded children
                            // disappear, and each new row starts collapsed.
                            routeList = new ArrayList<>();
                            String parentRoute = null;
                            if (StringUtils.isNotEmpty(selectRouteCode)) {
                                // Parent code of the selection, e.g. selectRouteCode "0102" gives
                                // "01", so the top-level row "01" also shows selectedRouteName
                                // when a sub-route was the previous pick.
                                parentRoute = selectRouteCode.substring(0, (selectRouteCode.length() - 2));
                            }
                            for (Route route : data) {
                                RouteWithFloor routeWithFloor = new RouteWithFloor();
                                routeWithFloor.route = route;
                                routeWithFloor.setGroundFloor(false);
                                routeWithFloor.isDeploy = false;
                                if (StringUtils.equals(route.getCode(), selectRouteCode)) {
                                    routeWithFloor.selectedRouteName = selectedRouteName;
                                } else {
                                    if (StringUtils.equals(route.getCode(), parentRoute)) {
                                        routeWithFloor.selectedRouteName = selectedRouteName;
                                    } else {
                                        routeWithFloor.selectedRouteName = null;
                                    }
                                }
                                routeList.add(routeWithFloor);
                            }
                            // The all row carries no route and is recognised in onItemClick only
                            // by its displayName "全部"; inserting at index 0 keeps it first.
                            RouteWithFloor routeWithFloor = new RouteWithFloor();
                            routeWithFloor.route = null;
                            routeWithFloor.setGroundFloor(false);
                            routeWithFloor.isDeploy = false;
                            routeWithFloor.displayName = "全部";
                            routeList.add(0, routeWithFloor);
                            break;
                        case "1":
                            List<RouteWithFloor> childList = new ArrayList<>();
                            for (Route route : data) {
                                RouteWithFloor routeWithFloors = new RouteWithFloor();
                                routeWithFloors.route = route;
                                // Marking children as ground floor makes a tap on them select the
                                // route instead of trying to expand it.
                                routeWithFloors.setGroundFloor(true);
                                routeWithFloors.isDeploy = false;
                                routeWithFloors.selectedRouteName = null;
                                childList.add(routeWithFloors);
                            }
                            RouteWithFloor parent = routeList.get(position);
                            parent.childList = childList;
                            if (position != -1) {
                                // Children are inserted while the previously expanded parent's
                                // children are still in the list, so position is the clicked row's
                                // current index. E.g. parent A at 1 with two children at 2–3,
                                // tapping B at 4 inserts B's children at 5, then removing A's
                                // children shifts B to 2.
                                routeList.addAll(position + 1, childList);
                            }
                            if (expandedFloor != null) {
                                // Removal matches by equals on RouteWithFloor, which is not
                                // overridden, so only these exact child objects are removed.
                                routeList.removeAll(expandedFloor.childList);
                                expandedFloor.isDeploy = false;
                                adapter.notifyDataSetChanged();
                            }
                            // The newly expanded parent becomes the one to collapse when another
                            // parent is opened.
                            expandedFloor = parent;
                            break;
                    }
                    adapter.setRouteList(routeList);
                    adapter.notifyDataSetChanged();
                } else {
                    switch (loadType) {
                        case "0":
                            routeList = new ArrayList<>();
                            RouteWithFloor rw = new RouteWithFloor();
                            rw.route = null;
                            rw.setGroundFloor(false);
                            rw.isDeploy = false;
                            rw.displayName = "全部";
                            routeList.add(0, rw);
                            adapter.setRouteList(routeList);
                            adapter.notifyDataSetChanged();
                            break;
                        case "1":
                            RouteWithFloor routeWithFloor = routeList.get(position);
                            // No sub-routes came back, so the parent itself is reported as the
                            // choice; its isDeploy was already set true by the click.
                            notifyRouteSelected(routeWithFloor.route);
                            break;
                    }
                }
                dismissLoading();
                // Ends the pull-to-refresh spinner for both load types and both branches,
                // including loads not started by a pull.
                listView.onRefreshComplete();
            }

            @Override
            public void loadError(String errorMsg) {
                // On failure the error view offers a retry that always reloads the top level, even
                // if the failed load was an expansion.
                loadErrorViewManager.show(errorMsg, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        NBSActionInstrumentation.onClickEventEnter(v, this);
                        showLoading();
                        loadRoutes("0", -1, null);
                        NBSActionInstrumentation.onClickEventExit();
                    }
                });
            }
        });
        task.execute();
    }

    // 选中路线
    private void notifyRouteSelected(Route route) {
        // The fragment hides and the keyboard closes only when a callback is set and returns true;
        // otherwise the picker stays open.
        if (callback != null && callback.callback(route)) {
            hideFragment(false);
            Utils.hideSoftInput(getActivity(), searchEditText);
        }
    }

    /**
     * 封装路线与楼层
     */
    public final class RouteWithFloor {
        public Route route;
        public List<RouteWithFloor> childList;
        public boolean isDeploy;
        public String selectedRouteName;
        public String displayName;
        public boolean isGroundFloor;

        public void setGroundFloor(boolean groundFloor) {
            this.isGroundFloor = groundFloor;
        }

        public boolean getGroundFloor() {
            return isGroundFloor;
        }
    }

    //ListView条目点击事件
    private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
            NBSActionInstrumentation.onItemClickEnter(view, position, this);
            // The item is taken from the adapter at the clicked position, and loadRoutes later
            // reads routeList at that same index, so both must hold the same list.
            RouteWithFloor routeWithSubFloor = (RouteWithFloor) adapter.getItem(position);
            if (routeWithSubFloor.isGroundFloor) {
                notifyRouteSelected(routeWithSubFloor.route);
            } else {
                // Tapping the all row reports null, the same value cancel() sends, and closes only
                // if the callback accepts it.
                if (routeWithSubFloor.displayName != null && routeWithSubFloor.displayName.equals("全部")) {
                    boolean isTrue = false;
                    if (callback != null) {
                        isTrue = callback.callback(null);
                    }
                    if (isTrue) {
                        hideFragment(false);
                        Utils.hideSoftInput(getActivity(), searchEditText);
                    }
                } else if (!routeWithSubFloor.isDeploy) {
                    // isDeploy is set before the async load returns, so a second tap while it is
                    // pending takes the collapse branch; childList is then still null and nothing
                    // is removed.
                    routeWithSubFloor.isDeploy = true;
                    loadRoutes("1", position, routeWithSubFloor.route.getId());
                } else {
                    routeWithSubFloor.isDeploy = false;
                    if (routeWithSubFloor.childList != null) {
                        // Collapsing removes this parent's children and clears expandedFloor, so
                        // the next expansion has nothing to remove.
                        routeList.removeAll(routeWithSubFloor.childList);
                        adapter.setRouteList(routeList);
                        adapter.notifyDataSetChanged();
                        expandedFloor = null;
                    }
                }
            }
            // Runs after every tap, including before an expansion load has finished.
            dismissLoading();
            NBSActionInstrumentation.onItemClickExit();
        }
    };
    //下拉刷新监听
    private PullToRefreshBase.OnRefreshListener2<SwipeMenuListView> onRefreshListener = new PullToRefreshBase.OnRefreshListener2<SwipeMenuListView>() {
        @Override
        public void onPullDownToRefresh(PullToRefreshBase<SwipeMenuListView> refreshView) {
            // Pull-down reloads only the top level, which discards any expanded children.
            loadRoutes("0", -1, null);
        }

        @Override
        public void onPullUpToRefresh(PullToRefreshBase<SwipeMenuListView> refreshView) {

        }
    };

    @Override
    public void onClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v, this);
        // Any click first leaves search-edit mode; only the back key then does more, hiding the
        // fragment with true, unlike the false used after a selection.
        editStatusManager.cancelEdit();
        switch (v.getId()) {
            case R.id.iv_back:
                hideFragment(true);
                break;
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    // 设置是否显示筛选按钮
    public void setIsShowScreen(boolean is) {
        showScreen = is;
    }

    /**
     * Safe to call before or after the view exists: when the adapter already exists it is updated
     * at once, otherwise initAdapter applies the stored code.
     */
    public void setSelectRouteCode(String selectRouteCode) {
        this.selectRouteCode = selectRouteCode;
        if (adapter != null) {
            adapter.setSelectCode(this.selectRouteCode);
        }
    }

    public void setType(int type) {
        this.type = type;
    }

    /**
     * Reports null to the callback but, unlike a row tap, never hides the fragment itself and
     * ignores the returned value.
     */
    public void cancel() {
        if (callback != null) {
            callback.callback(null);
        }
    }

    public void setCallback(SelectRouteCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Performance-instrumentation hooks bracket each lifecycle call with the class name; they
        // do not affect the fragment's own logic.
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
        NBSFragmentSession.fragmentSessionResumeBegin(getClass().getName(), "ue.ykx.customer.SelectRouteFragment");
        super.onResume();
        NBSFragmentSession.fragmentSessionResumeEnd(getClass().getName(), "ue.ykx.customer.SelectRouteFragment");
    }

    @Override
    public void onStart() {
        NBSFragmentSession.getInstance()
                .fragmentSessionStarted(getClass().getName(), "ue.ykx.customer.SelectRouteFragment");
        super.onStart();
        NBSFragmentSession.fragmentStartEnd(getClass().getName(), "ue.ykx.customer.SelectRouteFragment");
    }

    /**
     * The return value decides whether the picker closes: true hides it, false keeps it open. A
     * null route means "all" or a cancel.
     */
    public interface SelectRouteCallback {
        boolean callback(Route route);
    }
}
