/*
 * Lets the user pick an area from a province, city and district hierarchy and returns its id and
 * full name to the caller. initViews builds the adapter and tabs, then loads either the tree path
 * of an area id passed in the intent or the top-level list. The item click listener and the tab
 * clicks share currentLevel, parentId and the selection fields. Each level change reloads the list
 * through loadAreaList. The finish button returns whatever selectedAreaId and fullName hold at
 * that moment.
 */
package ue.ykx.me.editbusinessinfo;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;

import ue.core.common.asynctask.AsyncTaskCallback;
import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.common.util.ObjectUtils;
import ue.core.sys.asynctask.LoadAreaListAsyncTask;
import ue.core.sys.asynctask.LoadAreaTreePathAsyncTask;
import ue.core.sys.asynctask.result.LoadAreaListAsyncTaskResult;
import ue.core.sys.asynctask.result.LoadAreaTreePathAsyncTaskResult;
import ue.core.sys.entity.Area;
import ue.ykx.R;
import ue.ykx.adapter.CommonAdapter;
import ue.ykx.adapter.ViewHolder;
import ue.ykx.base.BaseActivity;
import ue.ykx.util.AsyncTaskUtils;
import ue.ykx.util.Common;
import ue.ykx.util.LoadErrorViewManager;
import ue.ykx.util.ToastUtils;

/**
 * 选择地区界面
 */
@NBSInstrumented
public class SelectRegionActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Trace unit field used by the NetworkBench instrumentation calls in the lifecycle methods.
     */
    public NBSTraceUnit _nbs_trace;

    /**
     * Id of the chosen top-level area (the province). The city tab reloads that area's children
     * with it, and it is cleared when the province tab is pressed.
     */
    private String parentId;
    private String parentFullName;

    /**
     * The three level constants double as indices into tabViews, so highlightTab(currentLevel)
     * marks the tab that matches the level.
     */
    private static int levelProvince = 0;
    private static int levelCity = 1;
    private static int levelDistrict = 2;
    /**
     * Decides how a list click is read: which tab gets the clicked name, and which level comes
     * next.
     */
    private int currentLevel;

    /**
     * The current selection. It is set to the last clicked or loaded area and returned by the
     * finish button, and is null after the province tab is pressed.
     */
    private String selectedAreaId;
    private String fullName;

    /**
     * 省市区列表
     */
    private TextView[] tabViews = new TextView[3];
    /**
     * 省市区列表 视图ID
     */
    private int[] tabViewIds = {R.id.tv_province, R.id.tv_city, R.id.tv_district};

    /**
     * Area id passed in through the "id" extra. It is kept so a failed path load can be retried.
     */
    private String area;

    /**
     * Tree path of the incoming area, ordered from province downwards, as returned by
     * LoadAreaTreePathAsyncTask.
     */
    private List<Area> areaPath;
    private List<Area> areaList;

    private CommonAdapter<Area> areaAdapter;

    /**
     * 区域列表
     */
    private ListView listView;

    /**
     * Shows the error view with a retry action when a load fails.
     */
    private LoadErrorViewManager loadErrorViewManager;


    //选择区域后更新省市区数据
    AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The enter and exit instrumentation calls bracket all of the handler's work.
            NBSActionInstrumentation.onItemClickEnter(view, position, this);

            if (currentLevel == levelProvince) {

                // At province level the clicked item is a province, so the province tab and
                // parentId follow it.
                tabViews[0].setText(areaAdapter.getItem(position).getName());

                //点击的时候如果改变了省选择的数据，则parentId也要随着值得改变而改变
                parentId = areaAdapter.getItem(position).getId();
                parentFullName = areaAdapter.getItem(position).getFullName();

                // Moves on to the city level, unless the branch below finds that the province has
                // no children.
                currentLevel = levelCity;

                //如果是最后一级（不能在往下选择），那其他list都不可见
                if (areaAdapter.getItem(position).getIsLeaf()) {
                    tabViews[1].setVisibility(View.GONE);
                    tabViews[2].setVisibility(View.GONE);
                    // A leaf province keeps the level at province. The list is not reloaded
                    // further down, so the user can still pick another province.
                    currentLevel = levelProvince;
                } else {
                    tabViews[1].setVisibility(View.VISIBLE);
                    tabViews[2].setVisibility(View.VISIBLE);
                }
            } else if (currentLevel == levelCity) {

                // parentId is not touched here, so it keeps pointing to the province and the city
                // tab can list that province's cities again.
                tabViews[1].setText(areaAdapter.getItem(position).getName());

                currentLevel = levelDistrict;

                if (areaAdapter.getItem(position).getIsLeaf()) {
                    tabViews[2].setVisibility(View.GONE);
                    // A leaf city keeps the city level, and the same city list stays on screen for
                    // reselection.
                    currentLevel = levelCity;
                } else {
                    tabViews[2].setVisibility(View.VISIBLE);
                }
            } else if (currentLevel == levelDistrict) {
                tabViews[2].setText(areaAdapter.getItem(position).getName());
                // District is the deepest tab, so later clicks only replace the district text.
                currentLevel = levelDistrict;
            }

            //点击的时候修改字体颜色
            highlightTab(currentLevel);

            //非是底层的区域下才可以获取数据
            if (!areaAdapter.getItem(position).getIsLeaf()) {
                // Loads the children of the clicked area into the same list. For example, a
                // non-leaf province at province level leaves the level at city and shows its
                // cities.
                loadAreaList(areaAdapter.getItem(position).getId());
            }
            //获取点击的item地区数据
            fullName = areaAdapter.getItem(position).getFullName();
            // The clicked area becomes the selection whether or not it is a leaf. For a non-leaf
            // province, the province itself is returned until a city is picked.
            selectedAreaId = areaAdapter.getItem(position).getId();
            NBSActionInstrumentation.onItemClickExit();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(getClass().getName());
        super.onCreate(savedInstanceState);
        // The layout must be set before initViews, because every init step looks views up in it.
        setContentView(R.layout.activity_select_region);
        initViews();
        NBSAppInstrumentation.activityCreateEndIns();
    }

    /**
     * Order matters: the adapter and the tabs must exist before initFromIntent, because its load
     * callbacks write to tabViews and the adapter.
     */
    public void initViews() {
        //头部显示
        setTitle(R.string.title_select_region);
        findViewById(R.id.iv_finishs).setVisibility(View.VISIBLE);
        showBackKey();

        initAdapter();
        initTabViews();
        initFromIntent();
        initListView();
        initClick();
    }

    private void initFromIntent() {
        //如果从Intent对象中获取的数据为空，那就不显示省市区
        area = getIntent().getStringExtra("id");
        if (StringUtils.isNotEmpty(area)) {
            // Only the path branch shows the loading indicator. Both load callbacks dismiss it
            // when they finish.
            showLoading();
            loadAreaPath(area);
        } else {
            // A null parent id lists the top level. The province tab uses the same call.
            loadAreaList(null);
        }
    }

    private void initAdapter() {
        areaAdapter = new CommonAdapter<Area>(this, R.layout.item_region) {
            @Override
            public void convert(int position, ViewHolder holder, Area item) {
                // Each row shows only the area name, converted with ObjectUtils.toString.
                holder.setText(R.id.tv_city, ObjectUtils.toString(item.getName()));
            }
        };
    }

    //获取区域地址，加载对应的列表数据
    private void loadAreaPath(String selection) {

        // Resolves the incoming area id to its chain of ancestors. It then fills the tabs, picks
        // the level and loads the list that matches the deepest entry.
        LoadAreaTreePathAsyncTask loadAreaTreePathAsyncTask = new LoadAreaTreePathAsyncTask(this, selection);
        loadAreaTreePathAsyncTask.setAsyncTaskCallback(new AsyncTaskCallback<LoadAreaTreePathAsyncTaskResult>() {

            @Override
            public void action(LoadAreaTreePathAsyncTaskResult result) {

                if (result != null) {
                    // On a non-success status, AsyncTaskUtils.handleMessage decides the message,
                    // and the error view is shown through the callback.
                    if (result.getStatus() != AsyncTaskResult.SUCCESS) {
                        AsyncTaskUtils.handleMessage(SelectRegionActivity.this, result, Common.LOAD, new AsyncTaskUtils.ErrorCallback() {
                            @Override
                            public void loadError(String message) {
                                showLoadError(message);
                            }
                        });
                    } else {
                        areaPath = new ArrayList<Area>();
                        areaPath = result.getAreas();

                        //如果areaPath不为空，那就显示对应的点击和显示的样式
                        if (CollectionUtils.isNotEmpty(areaPath)) {
                            int areaSize = areaPath.size();
                            // The path is expected to hold at most one entry per tab. Each entry's
                            // name goes on its tab, and a leaf entry hides the tabs below it
                            // (after the province, both; after the city, only the district).
                            for (int i = 0; i < areaSize; i++) {
                                tabViews[i].setText(areaPath.get(i).getName());
                                if (areaPath.get(i).getIsLeaf()) {
                                    if (i == 0) {
                                        tabViews[i + 1].setVisibility(View.GONE);
                                        tabViews[i + 2].setVisibility(View.GONE);
                                    } else if (i < 2) {
                                        tabViews[i + 1].setVisibility(View.GONE);
                                    }
                                }
                            }
                            // With two or more entries the last one becomes the selection. If
                            // the city is a leaf, the province's cities are listed again at city
                            // level so another city can replace it. Otherwise the city's districts
                            // are listed at district level.
                            if (areaPath.size() >= 2) {
                                //加载最后一个区域的区域数据
                                if (areaPath.get(1).getIsLeaf()) {
                                    // Example: the path is a province followed by a leaf city. The
                                    // province's cities are listed, the level is city, and the
                                    // city is selected.
                                    loadAreaList(areaPath.get(0).getId());
                                    currentLevel = levelCity;
                                } else {
                                    loadAreaList(areaPath.get(1).getId());
                                    currentLevel = levelDistrict;
                                }
                                fullName = areaPath.get(areaPath.size() - 1).getFullName();
                                selectedAreaId = areaPath.get(areaPath.size() - 1).getId();
                            } else {
                                // A single-entry path is a province. If it is a leaf, the top
                                // level is shown again. Otherwise its cities are listed.
                                if (areaPath.get(0).getIsLeaf()) {
                                    loadAreaList(null);
                                    currentLevel = levelProvince;
                                } else {
                                    loadAreaList(areaPath.get(0).getId());
                                    currentLevel = levelCity;
                                }
                                fullName = areaPath.get(0).getFullName();
                                selectedAreaId = areaPath.get(0).getId();
                            }
                            // parentId always comes from the first path entry, so the city tab can
                            // later relist that province's children.
                            parentId = areaPath.get(0).getId();
                            parentFullName = areaPath.get(0).getFullName();
                            highlightTab(currentLevel);
                        } else {
                            // An empty path falls back to the top-level list, and nothing is
                            // selected.
                            loadAreaList(null);
                        }

                        // 隐藏加载失败提示
                        loadErrorViewManager.hide();
                    }
                } else {
                    //重试提示
                    showLoadError(AsyncTaskUtils.getMessageString(SelectRegionActivity.this, result, R.string.loading_fail));
                    // A null result both shows the retry view and pops a toast, using the
                    // loading_fail message.
                    ToastUtils.showLong(AsyncTaskUtils.getMessageString(SelectRegionActivity.this, result, R.string.loading_fail));
                }
                // Runs on every path through the callback, so the indicator shown before the load
                // or retry is always dismissed.
                dismissLoading();
            }

            /**
             * 加载失败时显示错误提示
             */
            private void showLoadError(String errorMessage) {
                loadErrorViewManager.show(errorMessage, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        NBSActionInstrumentation.onClickEventEnter(v, this);
                        showLoading();
                        // loadAreaPath is only started when area is non-empty, so this check
                        // always lets the retry through.
                        if (StringUtils.isNotEmpty(area)) {
                            loadAreaPath(area);
                        }
                        NBSActionInstrumentation.onClickEventExit();
                    }
                });
            }

        });
        loadAreaTreePathAsyncTask.execute();
    }

    //获取区域列表数据，填充列表数据
    private void loadAreaList(final String parentId) {

        // Lists the children of parentId, or the top level when it is null, and replaces the
        // adapter's data with them.
        LoadAreaListAsyncTask loadAreaListAsyncTask = new LoadAreaListAsyncTask(this, parentId);
        loadAreaListAsyncTask.setAsyncTaskCallback(new AsyncTaskCallback<LoadAreaListAsyncTaskResult>() {

            @Override
            public void action(LoadAreaListAsyncTaskResult result) {

                if (result != null) {
                    if (result.getStatus() != AsyncTaskResult.SUCCESS) {
                        AsyncTaskUtils.handleMessage(SelectRegionActivity.this, result, Common.LOAD, new AsyncTaskUtils.ErrorCallback() {
                            @Override
                            public void loadError(String message) {
                                showLoadError(message);
                            }
                        });
                    } else {
                        areaList = new ArrayList<Area>();
                        // The fresh ArrayList is replaced at once by the result's list, which may
                        // be null or empty.
                        areaList = result.getAreas();

                        //如果从异步数据中获取areas进行返回为空，那就加载主界面列表中无更多数据提示
                        if (CollectionUtils.isEmpty(areaList)) {
                            // The toast is extra: the empty or null list is still passed to the
                            // adapter below, which clears the rows.
                            ToastUtils.showLong(AsyncTaskUtils.getMessageString(SelectRegionActivity.this, result, R.string.no_more_data));
                        }

                        //更新列表数据
                        areaAdapter.notifyDataSetChanged(areaList);
                    }
                } else {
                    // A null result shows the retry view and a toast, as in the path load.
                    showLoadError(AsyncTaskUtils.getMessageString(SelectRegionActivity.this, result, R.string.loading_fail));
                    ToastUtils.showLong(AsyncTaskUtils.getMessageString(SelectRegionActivity.this, result, R.string.loading_fail));
                }
                dismissLoading();
            }

            /**
             * 加载失败时显示错误提示
             */
            private void showLoadError(String errorMessage) {
                loadErrorViewManager.show(errorMessage, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        NBSActionInstrumentation.onClickEventEnter(v, this);
                        showLoading();
                        // The retry reloads with the same parent id as the failed load.
                        loadAreaList(parentId);
                        NBSActionInstrumentation.onClickEventExit();
                    }
                });
            }

        });
        loadAreaListAsyncTask.execute();
    }


    /**
     * All four views share this activity as their click listener, and onClick tells them apart by
     * id.
     */
    private void initClick(){
        setViewClickListener(R.id.iv_finishs, this);
        setViewClickListener(R.id.tv_province, this);
        setViewClickListener(R.id.tv_city, this);
        setViewClickListener(R.id.tv_district, this);
    }

    private void initTabViews() {
        for (int i = 0; i < tabViews.length; i++) {
            tabViews[i] = (TextView) findViewById(tabViewIds[i]);
        }
        // Index 0 is the province level, so the province tab starts highlighted.
        highlightTab(0);
    }

    /**
     * The active tab gets the main color and the green underline. Every other tab gets gray text,
     * and background resource 0 clears its underline.
     */
    private void highlightTab(int activeTabIndex) {
        for (int i = 0, size = tabViews.length; i < size; i++) {
            if (i == activeTabIndex) {
                tabViews[i].setTextColor(getResources().getColor(R.color.main_color));
                tabViews[i].setBackgroundResource(R.drawable.underline_green_bottom);
            } else {
                tabViews[i].setTextColor(getResources().getColor(R.color.common_gray_text));
                tabViews[i].setBackgroundResource(0);
            }
        }
    }

    private void initListView() {
        listView = (ListView) findViewById(R.id.lv_city);
        listView.setAdapter(areaAdapter);
        listView.setOnItemClickListener(onItemClickListener);
        // The error view is tied to the lv_goods_list view, not to the list view set up above.
        this.loadErrorViewManager = new LoadErrorViewManager(this, findViewById(R.id.lv_goods_list));
    }

    @Override
    public void onClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v, this);
        switch (v.getId()) {
            case R.id.iv_finishs:
                //按下完成则传回选择的id
                Intent data = new Intent();
                // Both extras are null if nothing was selected, for example after the province tab
                // reset everything. RESULT_OK is sent in either case.
                data.putExtra("id", selectedAreaId);
                data.putExtra("name", fullName);
                setResult(RESULT_OK, data);
                finish();
                break;
            case R.id.tv_province:
                // Pressing the province tab restarts the whole choice: it clears the selection,
                // resets the tab texts and visibility, and lists the top level again.
                currentLevel = levelProvince;
                //重新选择省数据，则之前选好的数据就都不能赋值了
                parentId = null;
                selectedAreaId = null;
                fullName = null;
                tabViews[0].setText(R.string.province);
                tabViews[1].setText(R.string.city);
                tabViews[2].setText(R.string.district);
                tabViews[1].setVisibility(View.VISIBLE);
                tabViews[2].setVisibility(View.VISIBLE);
                loadAreaList(null);
                highlightTab(currentLevel);

                break;
            case R.id.tv_city:
                // The city tab needs a picked province. The selection falls back to that
                // province, because the city is being reselected.
                if (StringUtils.isNotEmpty(parentId)) {
                    // Example: after a province and a city were picked, this reloads the
                    // province's cities, and the selection goes back to the province until a new
                    // city is clicked.
                    currentLevel = levelCity;
                    selectedAreaId = parentId;
                    fullName = parentFullName;
                    loadAreaList(parentId);
                } else {
                    ToastUtils.showShort(R.string.please_select_province);
                }
                // These lines run in both branches. Without a province, the current tab is
                // highlighted again and the city and district texts are still reset.
                highlightTab(currentLevel);
                tabViews[1].setText(R.string.city);
                tabViews[2].setText(R.string.district);
                break;
            case R.id.tv_district:
                if (StringUtils.isNotEmpty(parentId)) {
                    // The district tab only changes currentLevel, and only when the level is not
                    // city. It neither reloads the list nor changes the highlight.
                    if (currentLevel != levelCity) {
                        currentLevel = levelDistrict;
                    } else {
                        ToastUtils.showShort(R.string.please_select_city);
                    }
                } else {
                    ToastUtils.showShort(R.string.please_select_province);
                }
                break;
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Reports the key press to the instrumentation before the normal key handling, whose
        // result is returned unchanged.
        NBSActionInstrumentation.onKeyDownAction(keyCode, getClass().getName());
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onRestart() {
        // The restart, resume, start and stop overrides wrap the base behavior in NetworkBench
        // lifecycle reporting.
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
