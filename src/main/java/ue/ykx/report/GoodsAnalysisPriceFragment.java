/*
 * Android fragment that shows, in one pull-to-refresh list, either a goods item's price structure
 * per price category or its actual sale price history over a date range. Fragment arguments supply
 * the start date, end date and goods id; initData widens the dates to whole days and loads the
 * price structure first. Tab clicks switch mType, relabel the header columns, rebuild the shared
 * filters array and start the matching async task. Refresh, last-item and retry callbacks reuse
 * mType or the same loader. Each loader callback sets its own adapter on the list, so the list
 * shows whichever task finished last.
 */
package ue.ykx.report;

import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshSwipeMenuListView;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSFragmentSession;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import java.math.BigDecimal;
import java.util.Date;
import java.util.List;

import org.apache.commons.collections4.CollectionUtils;

import ue.core.bas.entity.GoodsPrice;
import ue.core.biz.vo.HistoryPriceVo;
import ue.core.common.asynctask.AsyncTaskCallback;
import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.common.query.FieldFilter;
import ue.core.common.util.DateUtils;
import ue.core.common.util.NumberFormatUtils;
import ue.core.report.asynctask.LoadGoodsAnalysisReportAsyncTask;
import ue.core.report.asynctask.LoadGoodsAnalysisReportListsAsyncTask;
import ue.core.report.asynctask.result.LoadGoodsAnalysisReportAsyncTaskResult;
import ue.core.report.asynctask.result.LoadGoodsAnalysisReportListsAsyncTaskResult;
import ue.core.report.vo.BrandAnalysisVo;
import ue.ykx.R;
import ue.ykx.adapter.CommonAdapter;
import ue.ykx.adapter.ViewHolder;
import ue.ykx.base.BaseActivity;
import ue.ykx.util.AsyncTaskUtils;
import ue.ykx.util.Common;
import ue.ykx.util.LoadErrorViewManager;
import ue.ykx.util.ToastUtils;

@SuppressWarnings("deprecation")
@NBSInstrumented
public class GoodsAnalysisPriceFragment extends BaseActivity.BaseFragment implements View.OnClickListener{
    public NBSTraceUnit _nbs_trace;
    /**
     * Shared by both tabs; each load callback swaps the adapter on this list rather than keeping
     * two lists.
     */
    private PullToRefreshSwipeMenuListView listView;
    /**
     * Rows of the price structure tab; cells go through formatPrice so the ten-thousand unit can
     * be drawn smaller.
     */
    private CommonAdapter<GoodsPrice> priceAdapter;
    /**
     * Rows of the actual price tab; cells use plain grouped decimal formatting with no spans.
     */
    private CommonAdapter<HistoryPriceVo> historyAdapter;

    private TextView pricingStructureText;
    private TextView actualPriceText;

    /**
     * Filled once in initData from the fragment arguments and reused unchanged on every tab
     * switch.
     */
    private Date startDate;
    private Date endDate;
    private String goodsId;
    private LoadErrorViewManager historyErrorManager;//历史记录

    /**
     * Report type values written into the filters; ReportType goes with the "price" tab and
     * ReportType_HisPrice with the history tab.
     */
    private String ReportType_HisPrice = "hisPrice";
    private String ReportType = "price";

    private TextView categoryText;//价格分类或者出货单价
    private TextView wholePriceText;//全价
    private TextView basePriceText;//基本价或者净数量
    private TextView retailPriceText;//零售价或者净额

    /**
     * Last successful price structure result; overwritten on each load.
     */
    private BrandAnalysisVo brandAnalysisVo;
    private List<HistoryPriceVo> historyPriceVos;
    /**
     * Refresh paths compare only against "price", so any other value loads history.
     */
    private String mType = "price";//price----价格结构，hisPrice---实际价格
    private LoadErrorViewManager priceErrorManager;//价格结构加载失败管理器

    /**
     * Rebuilt by setmParame or applyHistoryParams and read by the loaders, so a refresh resends
     * whatever the current tab last set.
     */
    private FieldFilter[] filters;

    /**
     * initViews must run before initData, because initData starts a load whose callback uses
     * listView and the adapters.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        NBSFragmentSession.fragmentOnCreateViewBegin(this.getClass().getName(),"ue.ykx.report.GoodsAnalysisPriceFragment",container);
        View rootView = inflater.inflate(R.layout.fragment_goods_analysis_price, container, false);
        initViews(rootView);
        initData();
        NBSFragmentSession.fragmentOnCreateViewEnd(this.getClass().getName(),"ue.ykx.report.GoodsAnalysisPriceFragment");
        return rootView;
    }




    /**
     * Both pull directions do the same thing: reload the whole list for the current tab, with no
     * paging offset.
     */
    private PullToRefreshBase.OnRefreshListener2<SwipeMenuListView> refreshListener = new PullToRefreshBase.OnRefreshListener2<SwipeMenuListView>() {
        @Override
        public void onPullDownToRefresh(PullToRefreshBase<SwipeMenuListView> refreshView) {
                showLoading();
                if ("price".equals(mType)){
                    loadGoodsPrices();
                }else{
                    loadHistoryPrices();
                }
        }

        @Override
        public void onPullUpToRefresh(PullToRefreshBase<SwipeMenuListView> refreshView) {
                showLoading();
                if ("price".equals(mType)){
                    loadGoodsPrices();
                }else{
                    loadHistoryPrices();
                }
        }
    };

    /**
     * 初始化所有控件及监听器
     */
    private void initViews(View rootView) {

        listView= (PullToRefreshSwipeMenuListView) rootView.findViewById(R.id.lv_goods_analysis_price);
        // Both error managers wrap the same list view, so either one can cover the list whichever
        // tab is active.
        priceErrorManager = new LoadErrorViewManager(getActivity(),listView);
        historyErrorManager = new LoadErrorViewManager(getActivity(),listView);

        pricingStructureText = (TextView)rootView.findViewById(R.id.txt_pricing_structure);//价格结构
        actualPriceText = (TextView)rootView.findViewById(R.id.txt_actual_price);//实际价格
        categoryText = (TextView) rootView.findViewById(R.id.txt_goods_price_category);
        wholePriceText = (TextView) rootView.findViewById(R.id.txt_whole_price);
        basePriceText = (TextView) rootView.findViewById(R.id.txt_base_price);
        retailPriceText = (TextView) rootView.findViewById(R.id.txt_the_retail_price);
        initAdapters();
        initListView();
        initClick();
    }

    /**
     * 初始化adapter
     */
    private void initAdapters(){
        // Columns match the price header: category, whole price, base price and retail price.
        priceAdapter =  new CommonAdapter<GoodsPrice>(getActivity(), R.layout.item_goods_analysis_price){
            @Override
            public void convert(int position, ViewHolder holder, GoodsPrice goodsPrice) {
                holder.setText(R.id.txt_goods_price_category,goodsPrice.getCategoryName());
                holder.setText(R.id.txt_price_select_lu_price,formatPrice(goodsPrice.getLuPrice()));
                holder.setText(R.id.txt_base_price,formatPrice(goodsPrice.getPrice()));
                holder.setText(R.id.txt_the_retail_price,formatPrice(goodsPrice.getRetailPrice()));
            }
        };

        historyAdapter =  new CommonAdapter<HistoryPriceVo>(getActivity(), R.layout.item_goods_analysis_actual_price){
            @Override
            public void convert(int position, ViewHolder holder, HistoryPriceVo historyPriceVo) {
                holder.setText(R.id.txt_shipping_price, NumberFormatUtils.formatToGroupDecimal(historyPriceVo.getSalePrice()));
                holder.setText(R.id.txt_net_quantity, NumberFormatUtils.formatToGroupDecimal(historyPriceVo.getSaleQty()));
                holder.setText(R.id.txt_net_amount, NumberFormatUtils.formatToGroupDecimal(historyPriceVo.getMoney()));
            }
        };
    }

    /**
     * 初始化listView
     */
    private void initListView(){

        // BOTH enables pulling from the top and the bottom; the listener treats them the same.
        listView.setMode(PullToRefreshBase.Mode.BOTH);
        listView.setShowBackTop(true);
        listView.setOnRefreshListener(refreshListener);
        // Reaching the last row also reloads the full current tab, just like a pull.
        listView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
            @Override
            public void onLastItemVisible() {
                    showLoading();
                    if ("price".equals(mType)){
                        loadGoodsPrices();
                    }else{
                        loadHistoryPrices();
                    }
            }
        });
    }

    /**
     * 给tab选项卡注册监听器
     */
    private void initClick(){

        pricingStructureText.setOnClickListener(this);//价格结构
        actualPriceText.setOnClickListener(this);//实际价格
    }
    /**
     *切换TAG
     */
    @Override
    public void onClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v, this);
        // Each tab sets mType first, so later refreshes pick the matching loader, then relabels
        // the header and reloads from scratch.
        switch (v.getId()){
            case R.id.txt_pricing_structure:
                mType = "price";
                categoryText.setText("价格分类");
                // Restores the whole-price column that the history tab hides.
                wholePriceText.setVisibility(View.VISIBLE);
                basePriceText.setText("基本价");
                retailPriceText.setText("零售价");
                highlightTab(pricingStructureText);
                setmParame(startDate,endDate,goodsId,ReportType);
                break;
            case R.id.txt_actual_price:
                mType = "hisPrice";
                categoryText.setText("出货单价");
                // History rows have three columns, so the whole-price header is removed from
                // layout with GONE, not just hidden.
                wholePriceText.setVisibility(View.GONE);
                basePriceText.setText("净数量");
                retailPriceText.setText("净金额");
                highlightTab(actualPriceText);
                // Starts the history load at once; loadHistoryPrices does not call showLoading
                // itself.
                applyHistoryParams(startDate, endDate, goodsId, ReportType_HisPrice);
                break;
        }
        NBSActionInstrumentation.onClickEventExit();
    }


    /**
     * 高亮选项卡
     */
    private void highlightTab(TextView textView){
        //重置所有选项卡为未选中的字体颜色和白色背景
        pricingStructureText.setTextColor(getResources().getColor(R.color.navigation_text));
        // Both tabs are reset before the selected one is colored, so exactly one tab looks active
        // after each click.
        actualPriceText.setTextColor(getResources().getColor(R.color.navigation_text));
        pricingStructureText.setBackgroundResource(R.drawable.shape_border_white);
        actualPriceText.setBackgroundResource(R.drawable.shape_border_white);
        //被选择的按钮高亮
        textView.setTextColor(getResources().getColor(R.color.title_bar));
        textView.setBackgroundResource(R.drawable.shape_border_blue);
    }




    //初始化
    private void initData() {
        // Start is moved to the first second of its day and end to the last second of its day, so
        // a one-day range covers that whole day. The arguments must contain "mStartDate",
        // "mEndDate" and "mId".
        this.startDate = DateUtils.getFirstSecondOfTheDayReturnCalendar((Date)getArguments().getSerializable("mStartDate")).getTime();
        this.endDate = DateUtils.getLastSecondOfTheDay((Date)getArguments().getSerializable("mEndDate"));
        this.goodsId = getArguments().getString("mId");
        // The first load is the price structure, matching the default mType of "price".
        setmParame(startDate,endDate,goodsId,ReportType);
    }

    /**
     * Writes the values into static filter objects held by LoadGoodsAnalysisReportAsyncTask and
     * places them in a fresh array. Those objects are shared through the class, so the latest
     * call's values apply to every later load. Then loads at once.
     */
    private void setmParame(Date startDate,Date endDate,String goodsId,String typeName) {
        filters = new FieldFilter[4];
        LoadGoodsAnalysisReportAsyncTask.startDateFieldFilter.setValue(startDate.getTime());
        LoadGoodsAnalysisReportAsyncTask.endDateFieldFilter.setValue(endDate.getTime());
        LoadGoodsAnalysisReportAsyncTask.goodsIdFieldFilter.setValue(goodsId);
        LoadGoodsAnalysisReportAsyncTask.reportTypeFieldFilter.setValue(typeName);
        filters[0] = LoadGoodsAnalysisReportAsyncTask.startDateFieldFilter;
        filters[1] = LoadGoodsAnalysisReportAsyncTask.endDateFieldFilter;
        filters[2] = LoadGoodsAnalysisReportAsyncTask.goodsIdFieldFilter;
        filters[3] = LoadGoodsAnalysisReportAsyncTask.reportTypeFieldFilter;
        loadGoodsPrices();
    }

    //获取商品价格结构
    private void loadGoodsPrices(){
        showLoading();
        // Uses the current filters array, so a retry or refresh after setmParame queries the same
        // range and goods.
        LoadGoodsAnalysisReportAsyncTask loadGoodsAnalysisReportAsyncTask = new LoadGoodsAnalysisReportAsyncTask(getActivity(),filters,null);
        loadGoodsAnalysisReportAsyncTask.setAsyncTaskCallback(new AsyncTaskCallback<LoadGoodsAnalysisReportAsyncTaskResult>() {
            @Override
            public void action(LoadGoodsAnalysisReportAsyncTaskResult asyncTaskResult) {
                if (null != asyncTaskResult){
                    // A non-success status goes to AsyncTaskUtils.handleMessage, whose error
                    // callback shows the error view with a retry button.
                    if (asyncTaskResult.getStatus() != AsyncTaskResult.SUCCESS){
                        AsyncTaskUtils.handleMessage(getActivity(), asyncTaskResult, Common.LOAD, new AsyncTaskUtils.ErrorCallback() {
                            @Override
                            public void loadError(String msg) {
                                showLoadError(msg);
                            }
                        });
                    }else{
                        // A null goodsPrices list clears the adapter. A non-null list, even an
                        // empty one, is shown and hides the error view.
                        brandAnalysisVo = asyncTaskResult.getBrandAnalysisVo();
                        if (brandAnalysisVo.getGoodsPrices() == null){
                            priceAdapter.notifyDataSetChanged(null);
                            listView.onRefreshComplete();
                        }else{
                            priceAdapter.notifyDataSetChanged(brandAnalysisVo.getGoodsPrices());

                        }
                        if (brandAnalysisVo.getGoodsPrices() != null){
                            priceErrorManager.hide();
                        }
                    }
                }else{
                    // A null result shows the error view and also a long toast with the same
                    // fallback message.
                    showLoadError(AsyncTaskUtils.getMessageString(getActivity(),asyncTaskResult,R.string.loading_fail));
                    ToastUtils.showLong(AsyncTaskUtils.getMessageString(getActivity(),asyncTaskResult,R.string.loading_fail));
                }
                // Runs on every path, so the list returns to price rows even after a failure, and
                // the refresh indicator and loading dialog always end.
                listView.setAdapter(priceAdapter);
                listView.onRefreshComplete();
                dismissLoading();
            }

            // The retry click reruns loadGoodsPrices with the filters still in place.
            private void showLoadError(String errorMsg) {
                priceErrorManager.show(errorMsg, new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        NBSActionInstrumentation.onClickEventEnter(view, this);
                        showLoading();
                        loadGoodsPrices();
                        NBSActionInstrumentation.onClickEventExit();
                    }
                });
            }
        });
        loadGoodsAnalysisReportAsyncTask.execute();
    }

    /**
     * Same steps as setmParame, but it uses the static filters of
     * LoadGoodsAnalysisReportListsAsyncTask, and the report type is the history one.
     */
    private void applyHistoryParams(Date startDate,Date endDate,String goodsId,String typeName) {
        filters = new FieldFilter[4];
        LoadGoodsAnalysisReportListsAsyncTask.startDateFieldFilter.setValue(startDate.getTime());
        LoadGoodsAnalysisReportListsAsyncTask.endDateFieldFilter.setValue(endDate.getTime());
        LoadGoodsAnalysisReportListsAsyncTask.goodsIdFieldFilter.setValue(goodsId);
        LoadGoodsAnalysisReportListsAsyncTask.reportTypeFieldFilter.setValue(typeName);
        filters[0] = LoadGoodsAnalysisReportListsAsyncTask.startDateFieldFilter;
        filters[1] = LoadGoodsAnalysisReportListsAsyncTask.endDateFieldFilter;
        filters[2] = LoadGoodsAnalysisReportListsAsyncTask.goodsIdFieldFilter;
        filters[3] = LoadGoodsAnalysisReportListsAsyncTask.reportTypeFieldFilter;
        loadHistoryPrices();
    }


    //获取实际价格历史记录
    private void loadHistoryPrices(){
        // The history report type is also passed to the constructor, besides the value in the
        // filters.
        LoadGoodsAnalysisReportListsAsyncTask loadGoodsAnalysisReportListsAsyncTask = new LoadGoodsAnalysisReportListsAsyncTask(getActivity(),0,ReportType_HisPrice,filters,null);
        loadGoodsAnalysisReportListsAsyncTask.setAsyncTaskCallback(new AsyncTaskCallback<LoadGoodsAnalysisReportListsAsyncTaskResult>() {
            @Override
            public void action(LoadGoodsAnalysisReportListsAsyncTaskResult asyncTaskResult) {
                // Returns early when the fragment is detached, before touching the application
                // context, adapters or list.
                if (!isAdded()) return;
                if (null != asyncTaskResult){
                    if (asyncTaskResult.getStatus() != AsyncTaskResult.SUCCESS){
                        // Messages for this task are resolved against the application context
                        // rather than the activity.
                        AsyncTaskUtils.handleMessage(getApplication(), asyncTaskResult, Common.LOAD, new AsyncTaskUtils.ErrorCallback() {
                            @Override
                            public void loadError(String msg) {
                                showLoadError(msg);
                            }
                        });
                    }else{
                        historyPriceVos = asyncTaskResult.getHistoryPriceVos();
                        // A null list and an empty list are treated alike and clear the adapter.
                        if(CollectionUtils.isEmpty(historyPriceVos)){
                            historyAdapter.notifyDataSetChanged(null);
                            listView.onRefreshComplete();
                        }else{
                            historyAdapter.notifyDataSetChanged(historyPriceVos);

                        }

                        // Both managers are hidden because they cover the same list, and an error
                        // shown by the price tab would otherwise stay over the history rows.
                        if (CollectionUtils.isNotEmpty(historyPriceVos)){
                            historyErrorManager.hide();
                            priceErrorManager.hide();
                        }

                    }
                }else{
                    // A null result only shows a toast; no error view with retry appears in this
                    // case.
                    ToastUtils.showLong(AsyncTaskUtils.getMessageString(getApplication(),asyncTaskResult,R.string.loading_fail));
                }
                // Swaps the shared list view to the history adapter. While attached, refresh is
                // completed and loading dismissed on every path.
                listView.setAdapter(historyAdapter);
                listView.onRefreshComplete();
                dismissLoading();
            }

            // Retry shows the loading indicator and reruns loadHistoryPrices with the current
            // filters.
            public void showLoadError(String errorMsg) {
                historyErrorManager.show(errorMsg, new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        NBSActionInstrumentation.onClickEventEnter(view, this);
                        showLoading();
                        loadHistoryPrices();
                        NBSActionInstrumentation.onClickEventExit();
                    }
                });
            }

        });
        loadGoodsAnalysisReportListsAsyncTask.execute();
    }

    /**
     * 格式化价格
     * {@link ue.core.common.util.NumberFormatUtils}
     */
    private SpannableStringBuilder formatPrice(BigDecimal bigDecimal){

        // Groups the value by thousands; for large values the existing comment notes a trailing
        // ten-thousand unit is appended.
        String formattedString = NumberFormatUtils.formatToSmartGroupThousandDecimal(bigDecimal);
        SpannableStringBuilder priceSpan = new SpannableStringBuilder(formattedString);

        // 大于一万，后面追加的单位"万"字体小些
        if (formattedString.contains(getString(R.string.ten_thousand))) {
            // Shrinks only the last character, on the assumption that the unit is one character at
            // the end. For example, a 4-character result ending in the unit gets the span on
            // indexes 3 to 4; EXCLUSIVE_EXCLUSIVE keeps the span from growing if text is added.
            priceSpan.setSpan(new AbsoluteSizeSpan(getResources().getDimensionPixelSize(R.dimen.text_small)),
                priceSpan.length() - 1, priceSpan.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return priceSpan;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Tracing starts before super.onCreate so the instrumentation covers the whole creation
        // step.
        NBSTraceEngine.startTracingInFragment(getClass().getName());
        super.onCreate(savedInstanceState);
        NBSFragmentSession.fragmentOnCreateEnd(this.getClass().getName());
    }

    @Override
    public void onPause() {
        // Reports the pause and current visibility to the instrumentation session before the
        // normal pause.
        NBSFragmentSession.getInstance().fragmentSessionPause(this.getClass().getName(),isVisible());
        super.onPause();

    }

    @Override
    public void onResume() {
        // Begin and end markers bracket super.onResume so the session can measure the resume step.
        NBSFragmentSession.fragmentSessionResumeBegin(this.getClass().getName(),"ue.ykx.report.GoodsAnalysisPriceFragment");
        super.onResume();
        NBSFragmentSession.fragmentSessionResumeEnd(this.getClass().getName(),"ue.ykx.report.GoodsAnalysisPriceFragment");
    }

    @Override
    public void onStart() {
        // Start markers bracket super.onStart the same way resume is bracketed.
        NBSFragmentSession.getInstance().fragmentSessionStarted(this.getClass().getName(),"ue.ykx.report.GoodsAnalysisPriceFragment");
        super.onStart();
        NBSFragmentSession.fragmentStartEnd(this.getClass().getName(),"ue.ykx.report.GoodsAnalysisPriceFragment");

    }
}
