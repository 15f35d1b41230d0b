/*
 * Lets the user pick a goods brand or a factory name from a pull-to-refresh list split into two
 * tabs. The brands tab loads through LoadGoodsBrandListAsyncTask, filtered by the search box
 * keyword. The manufacturers tab loads factory names and hides the toolbar. mType records the
 * active tab, and both loaders fill the same adapter. Tapping a row either returns the name as an
 * activity result, when the brand_dialysis extra is non-empty, or opens BrandDialysisActivity with
 * it; both paths finish this screen. The com.networkbench tracing calls wrap the lifecycle, click
 * and key handlers without changing their logic.
 */
package ue.ykx.util;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshSwipeMenuListView;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import java.util.List;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;

import ue.core.bas.asynctask.LoadGoodsBrandFactoryListAsyncTask;
import ue.core.bas.asynctask.LoadGoodsBrandListAsyncTask;
import ue.core.bas.asynctask.result.LoadGoodsBrandFactoryListAsyncTaskResult;
import ue.core.bas.asynctask.result.LoadGoodsBrandListAsyncTaskResult;
import ue.core.common.asynctask.AsyncTaskCallback;
import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.ykx.R;
import ue.ykx.adapter.CommonAdapter;
import ue.ykx.adapter.ViewHolder;
import ue.ykx.base.BaseActivity;
import ue.ykx.report.BrandDialysisActivity;

@NBSInstrumented
public class SelectBrandsActivity extends BaseActivity implements View.OnClickListener {
    public NBSTraceUnit _nbs_trace;
    private PullToRefreshSwipeMenuListView listView;
    private LoadErrorViewManager loadErrorManager;
    private EditStatusManager editStatusManager;
    private LinearLayout finishContainer;
    private TableRow brandReportRow;
    private TextView brandReportText;
    private TextView manufacturersText;
    private TableRow manufacturersRow;
    private CommonAdapter<String> adapter;
    private List<String> brands;
    private List<String> factories;
    /**
     * Active tab, either "brands" or "manufacturers". It starts on brands to match the initial
     * highlight set in initView and the first loadBrands call.
     */
    private String mType = "brands";
    private String mKeyword;
    /**
     * Non-empty only when the starting Intent carried a brand_dialysis extra. It switches row taps
     * from opening the report to returning a result.
     */
    private String brandDialysis = null;
    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            NBSActionInstrumentation.onItemClickEnter(view, position, this);
            // On the manufacturers tab the tapped string is a factory name, yet it is still sent
            // under the brandName key.
            String str = adapter.getItem(position);

            if (StringUtils.isNotEmpty(brandDialysis)) {
                Intent i = new Intent();
                i.putExtra("brandName", str);
                setResult(RESULT_OK, i);
                finish();
            }else{
                // The name goes into a Bundle as a Serializable, and BrandDialysisActivity is
                // started before this screen closes.
                Bundle bundle = new Bundle();
                bundle.putSerializable("brandName", str);
                startActivity(BrandDialysisActivity.class, bundle);
                finish();
            }
            NBSActionInstrumentation.onItemClickExit();


        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(getClass().getName());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_brands);
        // initData runs first so brandDialysis is set before any tap. initView must come before
        // loadBrands because the load callback uses adapter, listView and loadErrorManager.
        initData();
        initView();
        loadBrands();
        NBSAppInstrumentation.activityCreateEndIns();
    }

    private void initData() {
        Intent intent = getIntent();
        brandDialysis = intent.getStringExtra("brand_dialysis");
    }

    private void initView() {
        finishContainer = (LinearLayout) this.findViewById(R.id.ll_finish_new);
        listView = (PullToRefreshSwipeMenuListView) this.findViewById(R.id.lv_select_brand);
        brandReportRow = (TableRow) this.findViewById(R.id.tr_brand_report);
        brandReportText = (TextView) this.findViewById(R.id.tv_brand_report);
        manufacturersText = (TextView) this.findViewById(R.id.tv_manufacturers);
        manufacturersRow = (TableRow) this.findViewById(R.id.tr_manufacturers);

        findViewById(R.id.ob_order).setVisibility(View.GONE);
        findViewById(R.id.ob_screen).setVisibility(View.GONE);

        brandReportText.setTextColor(getColorValue(R.color.main_color));
        brandReportRow.setBackgroundResource(R.drawable.underline_green_bottom);
        loadErrorManager = new LoadErrorViewManager(this, listView);

        showBackKey();
        initWindow();
        initListView();
        initEditText();
        initAdapter();
        setTitle("选择品牌/厂家");
        initClick();
    }

    private void initListView() {
        // Allows pulling in both directions; loadBrands ends the refresh indicator through
        // onRefreshComplete.
        listView.setMode(PullToRefreshBase.Mode.BOTH);
        listView.setShowBackTop(true);
        listView.setOnItemClickListener(itemClickListener);
    }

    private void initEditText() {
        EditText etView = (EditText) findViewById(R.id.et_find);
        // Each keyword, or null when the box is empty, is stored and the brand list is reloaded.
        // If the manufacturers tab is active, the reload still runs, but the mType check in
        // loadBrands keeps its result off the list.
        etView.addTextChangedListener(new SearchKeyWordListener(this) {
            @Override
            public void searchKeyWord(String keyword) {
                mKeyword = keyword;
                loadBrands();
            }
        });
        etView.setOnFocusChangeListener(new YkxFocusChangeListener());
        editStatusManager = new EditStatusManager(this, etView, listView);
    }

    private void initAdapter() {
        adapter = new CommonAdapter<String>(this, R.layout.item_select_brand) {
            @Override
            public void convert(int position, ViewHolder holder, String item) {
                holder.setText(R.id.txt_brand_name, item);
                holder.setPadding(4, getCount());
            }
        };
        listView.setAdapter(adapter);
    }

    private void loadBrands() {
        LoadGoodsBrandListAsyncTask asyncTask = new LoadGoodsBrandListAsyncTask(this, mKeyword, true, null);
        asyncTask.setAsyncTaskCallback(new AsyncTaskCallback<LoadGoodsBrandListAsyncTaskResult>() {
            @Override
            public void action(LoadGoodsBrandListAsyncTaskResult result) {
                if (result.getStatus() == AsyncTaskResult.SUCCESS) {
                    brands = result.getGoodsBrands();
                    // The brand list is always stored but shown only while the brands tab is
                    // active, so a late brand response cannot replace factory rows.
                    if ("brands".equals(mType)) {
                        adapter.notifyDataSetChanged(brands);
                        // The error view is hidden only for a non-empty list; an empty result
                        // leaves it as it was.
                        if (CollectionUtils.isNotEmpty(brands)) {
                            loadErrorManager.hide();
                        }
                    }
                } else {
                    AsyncTaskUtils.handleMessage(SelectBrandsActivity.this, result, Common.LOAD);
                }
                // Runs on both success and failure, ending the pull-to-refresh indicator and the
                // loading dialog.
                listView.onRefreshComplete();
                dismissLoading();
            }
        });
        asyncTask.execute();
    }

    private void loadFactories() {
        // No keyword is passed, so the search box never filters factories.
        LoadGoodsBrandFactoryListAsyncTask asyncTask = new LoadGoodsBrandFactoryListAsyncTask(this);
        asyncTask.setAsyncTaskCallback(new AsyncTaskCallback<LoadGoodsBrandFactoryListAsyncTaskResult>() {
            @Override
            public void action(LoadGoodsBrandFactoryListAsyncTaskResult result) {
                if (result.getStatus() == AsyncTaskResult.SUCCESS) {
                    factories = result.getFactory();
                    // Factories are shown without a tab check, unlike in loadBrands.
                    adapter.notifyDataSetChanged(factories);
                    if (CollectionUtils.isNotEmpty(factories)) {
                        loadErrorManager.hide();
                    }
                } else {
                    AsyncTaskUtils.handleMessage(SelectBrandsActivity.this, result, Common.LOAD);
                }
            }
        });
        asyncTask.execute();
    }

    private void initWindow() {
        // Content width is the screen width minus ScreenInfo.dpCpx(40). For example, a 1080-pixel
        // screen where dpCpx(40) gives 120 yields 960.
        int width = ScreenInfo.getScreenWidth(this) - ScreenInfo.dpCpx(40);
        finishContainer.setLayoutParams(new LinearLayout.LayoutParams(width, LinearLayout.LayoutParams.WRAP_CONTENT));
    }

    private void initClick() {
        setViewClickListener(R.id.tr_brand_report, this);
        setViewClickListener(R.id.tr_manufacturers, this);
    }

    @Override
    public void onClick(View v) {

        NBSActionInstrumentation.onClickEventEnter(v, this);
        switch (v.getId()) {
            case R.id.tr_brand_report:
                // Switching back to brands shows the toolbar again and reloads with the current
                // mKeyword, so a keyword typed earlier still applies.
                mType = "brands";
                findViewById(R.id.layout_toolbar).setVisibility(View.VISIBLE);
                updateTabs(brandReportText, brandReportRow);
                loadBrands();
                break;
            case R.id.tr_manufacturers:
                // Set before loadFactories so that a brand load still in flight sees the new tab
                // and leaves the list alone.
                mType = "manufacturers";
                findViewById(R.id.layout_toolbar).setVisibility(View.GONE);
                updateTabs(manufacturersText, manufacturersRow);
                loadFactories();
                break;

            default:
                break;
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    private void updateTabs(TextView textView, TableRow tableRow) {
        // Both tabs are first reset to their idle look (black brand text, gray manufacturer text),
        // then the chosen one gets the main color and the green underline.
        brandReportText.setTextColor(getColorValue(R.color.common_text_black));
        manufacturersText.setTextColor(getColorValue(R.color.gray_text));
        brandReportRow.setBackgroundResource(R.color.normality_color);
        manufacturersRow.setBackgroundResource(R.color.normality_color);
        textView.setTextColor(getColorValue(R.color.main_color));
        tableRow.setBackgroundResource(R.drawable.underline_green_bottom);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        NBSActionInstrumentation.onKeyDownAction(keyCode,getClass().getName());

        return super.onKeyDown(keyCode, event);

    }

    @Override
    protected void onRestart() {
        NBSAppInstrumentation.activityRestartBeginIns(this.getClass().getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }

    @Override
    protected void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(this.getClass().getName());
        super.onResume();
        NBSAppInstrumentation.activityResumeEndIns();
    }

    @Override
    protected void onStart() {
        NBSApplicationStateMonitor.getInstance().activityStarted(this.getClass().getName());
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    }

    @Override
    protected void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(this.getClass().getName());
        super.onStop();
    }
}
