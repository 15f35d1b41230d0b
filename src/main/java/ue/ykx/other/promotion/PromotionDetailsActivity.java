/*
 * Shows one time-limited promotion: a header with its details, plus two lists (goods and
 * customers) that take turns in a single pull-to-refresh list view. onCreate reads a display
 * preference, builds the views and both adapters, then calls loadingData. The async callback of
 * loadingData fills both adapters, stores the promotion and draws the header through
 * showPromotion. The goods and customer tabs call switchAdapter, which swaps the list's adapter
 * and trades scroll positions through savedPosition. currentTab records which list is on screen
 * and decides whether a row tap opens a goods dialog. Pull-to-refresh and the error view's retry
 * both rerun the same load.
 */
package ue.ykx.other.promotion;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshSwipeMenuListView;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import java.util.List;

import org.apache.commons.lang3.StringUtils;

import ue.core.bas.asynctask.LoadTimePromotionDetailAsyncTask;
import ue.core.bas.asynctask.result.LoadTimePromotionDetailAsyncTaskResult;
import ue.core.bas.entity.Goods;
import ue.core.bas.entity.TimePromotion;
import ue.core.bas.vo.GoodsVo;
import ue.core.bas.vo.TimePromotionCustomerDtlVo;
import ue.core.bas.vo.TimePromotionGoodsDtlVo;
import ue.core.common.asynctask.AsyncTaskCallback;
import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.common.util.DateFormatUtils;
import ue.core.common.util.SharedPreferencesUtils;
import ue.ykx.R;
import ue.ykx.adapter.CommonAdapter;
import ue.ykx.adapter.ViewHolder;
import ue.ykx.base.BaseActivity;
import ue.ykx.util.AsyncTaskUtils;
import ue.ykx.util.Common;
import ue.ykx.util.DialogUtils;
import ue.ykx.util.LoadErrorViewManager;

@NBSInstrumented
public class PromotionDetailsActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Trace handle for the tracing instrumentation that wraps the lifecycle, key and click methods
     * of this activity.
     */
    public NBSTraceUnit _nbs_trace;
    /**
     * currentTab always refers to either goodsTab or customerTab, and equality against them tells
     * which adapter the list is showing.
     */
    private TextView nameView, statusView, startTimeView, endTimeView, remarksView, goodsTab, customerTab, currentTab;
    /**
     * Scroll position of the list that is not on screen; switchAdapter restores it and then
     * replaces it with the position of the list being hidden. It starts at 0, so the first switch
     * to customers opens that list at its top.
     */
    private int savedPosition = 0;
    private LoadErrorViewManager loadErrorManager;
    private CommonAdapter<TimePromotionCustomerDtlVo> customerAdapter;
    private CommonAdapter<TimePromotionGoodsDtlVo> goodsAdapter;
    private PullToRefreshSwipeMenuListView listView;
    /**
     * Assigned only when a load succeeds, so it stays null until then and keeps its last value if
     * a later load fails.
     */
    private TimePromotion promotion;
    /**
     * When true, goods rows show brand and spec as separate slash-joined parts; when false, only
     * the brand is shown and spec is hidden.
     */
    private boolean showGoodsFormat;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(getClass().getName());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_promotion_details);
        // Read before initView because the goods adapter's convert reads this flag every time a
        // row is drawn.
        showGoodsFormat = SharedPreferencesUtils.getBoolean(this, "user", "is_show_the_goods_format", false);
        initView();
        // The loading indicator shown here is dismissed by the load callback whether the load
        // succeeds or fails.
        showLoading();
        loadingData();
        NBSAppInstrumentation.activityCreateEndIns();
    }

    private void initView() {
        setTitle(R.string.promotion_details);
        showBackKey();
        bindViews();
        createAdapters();
        initListView();
        initClick();
        // Wraps the content layout so that a failed load can put a message with a retry action in
        // place of the content.
        loadErrorManager = new LoadErrorViewManager(this, findViewById(R.id.layout_content));

    }

    private void bindViews() {
        nameView = (TextView) findViewById(R.id.txt_cuetomer_name);
        statusView = (TextView) findViewById(R.id.txt_status);
        startTimeView = (TextView) findViewById(R.id.txt_start_time);
        endTimeView = (TextView) findViewById(R.id.txt_end_time);
        remarksView = (TextView) findViewById(R.id.txt_remarks);
        goodsTab = (TextView) findViewById(R.id.tv_goods);
        customerTab = (TextView) findViewById(R.id.tv_customer);
        // The goods list is the one attached first in initListView, so the tab state starts out
        // matching the list.
        currentTab = goodsTab;
    }

    private void createAdapters() {
        goodsAdapter = new CommonAdapter<TimePromotionGoodsDtlVo>(this, R.layout.item_promotion_goods) {

            @Override
            public void convert(int position, ViewHolder holder, TimePromotionGoodsDtlVo item) {
                holder.setImageResource(R.id.iv_icon, R.mipmap.icon_goods_default);
                holder.setImageUrl(R.id.iv_icon, item.getHeaderImageUrl(), item.getId());
                holder.setText(R.id.txt_name, item.getGoodsName());
                holder.setText(R.id.txt_code, item.getGoodsCode());
                // Category gets a trailing slash so it reads as a prefix of the brand. For
                // example, with showGoodsFormat on, "Drinks/", "Cola/" and "500ml" read as
                // "Drinks/Cola/500ml"; with it off, the brand has no slash and spec is hidden.
                holder.setText(R.id.txt_type2, StringUtils.isEmpty(item.getCategoryName()) ? "" : item.getCategoryName() + "/");
                if (showGoodsFormat) {
                    holder.setText(R.id.txt_brand, StringUtils.isEmpty(item.getBrandName()) ? "" : item.getBrandName() + "/");
                    holder.setText(R.id.txt_spec, StringUtils.isEmpty(item.getSpec()) ? "" : item.getSpec());
                } else {
                    holder.setText(R.id.txt_brand, StringUtils.isEmpty(item.getBrandName()) ? "" : item.getBrandName());
                    holder.setVisibility(R.id.txt_spec, View.GONE);
                }

                // The unit price is written for every sale mode; the branches below then decide
                // which price rows are visible.
                holder.setPrice(R.id.txt_price, item.getPrice());
                if (item.getSaleMode() != null && !item.getSaleMode().equals(Goods.SaleMode.sparePartsSales)) {
                    holder.setPrice(R.id.txt_price_big, item.getLuPrice());
                } else {
                    holder.setText(R.id.txt_price_big, R.string.not_setting);
                }
                // Each sale mode shows its own price rows, and each tv_ label is paired with its
                // txt_ value. Three-unit shows unit, middle and big prices; bulk shows unit and
                // big; entire shows only big; any other mode, including null, shows only the unit
                // price. Every branch sets all six views, so a reused row never keeps the
                // visibility of an earlier item.
                if (item.getSaleMode() != null && item.getSaleMode().equals(Goods.SaleMode.threeUnitSales)) {
                    holder.setPrice(R.id.txt_price, item.getPrice());
                    holder.setPrice(R.id.txt_price_center, item.getMidPrice());
                    holder.setPrice(R.id.txt_price_big, item.getLuPrice());
                    holder.setVisibility(R.id.tv_price, View.VISIBLE);
                    holder.setVisibility(R.id.txt_price, View.VISIBLE);
                    holder.setVisibility(R.id.tv_price_center, View.VISIBLE);
                    holder.setVisibility(R.id.txt_price_center, View.VISIBLE);
                    holder.setVisibility(R.id.tv_price_big, View.VISIBLE);
                    holder.setVisibility(R.id.txt_price_big, View.VISIBLE);

                } else if (item.getSaleMode() != null && item.getSaleMode().equals(Goods.SaleMode.bulkSales)) {
                    holder.setPrice(R.id.txt_price, item.getPrice());
                    holder.setPrice(R.id.txt_price_big, item.getLuPrice());
                    holder.setVisibility(R.id.tv_price, View.VISIBLE);
                    holder.setVisibility(R.id.txt_price, View.VISIBLE);
                    holder.setVisibility(R.id.tv_price_center, View.GONE);
                    holder.setVisibility(R.id.txt_price_center, View.GONE);
                    holder.setVisibility(R.id.tv_price_big, View.VISIBLE);
                    holder.setVisibility(R.id.txt_price_big, View.VISIBLE);

                } else if (item.getSaleMode() != null && item.getSaleMode().equals(Goods.SaleMode.entireSales)) {
                    holder.setPrice(R.id.txt_price_big, item.getLuPrice());
                    holder.setVisibility(R.id.tv_price, View.GONE);
                    holder.setVisibility(R.id.txt_price, View.GONE);
                    holder.setVisibility(R.id.tv_price_center, View.GONE);
                    holder.setVisibility(R.id.txt_price_center, View.GONE);
                    holder.setVisibility(R.id.tv_price_big, View.VISIBLE);
                    holder.setVisibility(R.id.txt_price_big, View.VISIBLE);

                } else {
                    holder.setPrice(R.id.txt_price, item.getPrice());
                    holder.setVisibility(R.id.tv_price, View.VISIBLE);
                    holder.setVisibility(R.id.txt_price, View.VISIBLE);
                    holder.setVisibility(R.id.tv_price_center, View.GONE);
                    holder.setVisibility(R.id.txt_price_center, View.GONE);
                    holder.setVisibility(R.id.tv_price_big, View.GONE);
                    holder.setVisibility(R.id.txt_price_big, View.GONE);
                }
            }
        };

        customerAdapter = new CommonAdapter<TimePromotionCustomerDtlVo>(this, R.layout.item_promotion_customer) {

            @Override
            public void convert(int position, ViewHolder holder, TimePromotionCustomerDtlVo item) {
                // The name column shows the customer name for customer-type promotions and the
                // customer category for other types. Rows exist only after a load has supplied
                // data, and the callback assigns promotion before it notifies this adapter.
                if (item != null) {
                    if (promotion.getType() == TimePromotion.Type.customer) {
                        holder.setText(R.id.txt_name, item.getCustomerName());
                    } else {
                        holder.setText(R.id.txt_name, item.getCustomerCategory());
                    }
                }
            }
        };
    }

    private void initListView() {
        listView = (PullToRefreshSwipeMenuListView) findViewById(R.id.lv_promotion_details);
        listView.setShowBackTop(true);
        // Only pulling from the top is enabled; there is no paging, so a pull reloads the whole
        // promotion and both lists.
        listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        listView.setOnItemClickListener(itemClickListener);
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<SwipeMenuListView>() {

            @Override
            public void onRefresh(PullToRefreshBase<SwipeMenuListView> refreshView) {
                // Refresh takes the same path as the first load, and the load callback ends the
                // pull indicator with onRefreshComplete.
                showLoading();
                loadingData();
            }
        });
        // The goods adapter is attached first, matching currentTab being set to goodsTab in
        // bindViews.
        listView.setAdapter(goodsAdapter);
    }

    private void initClick() {
        setViewClickListener(R.id.tv_goods, this);
        setViewClickListener(R.id.tv_customer, this);
    }

    @Override
    public void onClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v, this);
        switch (v.getId()) {
            case R.id.tv_goods:
                // Tapping the tab that is already current does nothing, so savedPosition is not
                // overwritten with the visible list's own position.
                if (!currentTab.equals(goodsTab)) {
                    switchAdapter(goodsAdapter);
                    // Clears any load-error overlay so the newly shown list is not covered by it.
                    loadErrorManager.hide();
                    customerTab.setBackgroundResource(R.drawable.underline_bottom);
                    goodsTab.setBackgroundResource(R.drawable.underline_green_bottom);
                    currentTab = goodsTab;
                }
                break;
            case R.id.tv_customer:
                if (!currentTab.equals(customerTab)) {
                    switchAdapter(customerAdapter);
                    loadErrorManager.hide();
                    goodsTab.setBackgroundResource(R.drawable.underline_bottom);
                    customerTab.setBackgroundResource(R.drawable.underline_green_bottom);
                    currentTab = customerTab;
                }
                break;
            default:
                break;
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            NBSActionInstrumentation.onItemClickEnter(view, position, this);
            // Only goods rows react to taps; taps on customer rows are ignored.
            if (currentTab.equals(goodsTab)) {
                TimePromotionGoodsDtlVo goodsDtl = goodsAdapter.getItem(position);
                // Only name, spec and code are copied into a fresh GoodsVo for the info dialog;
                // its other fields stay unset.
                GoodsVo goodsVo = new GoodsVo();
                goodsVo.setName(goodsDtl.getGoodsName());
                goodsVo.setSpec(goodsDtl.getSpec());
                goodsVo.setCode(goodsDtl.getGoodsCode());
                DialogUtils.showGoodsInfoDialog(PromotionDetailsActivity.this, goodsVo);
            }
            NBSActionInstrumentation.onItemClickExit();
        }
    };

    /**
     * 切换列表适配器，并恢复另一个列表上次保存的位置
     */
    private void switchAdapter(CommonAdapter adapter) {
        // Order matters: the visible position is read before setAdapter replaces the list, and
        // savedPosition is overwritten only after setSelection has used it. For example, if the
        // goods list is scrolled to 12, switching to customers restores 0 and saves 12; switching
        // back restores 12 and saves the customer list's position.
        int currentPosition = listView.getFirstVisiblePosition();
        listView.setAdapter(adapter);
        listView.setSelection(savedPosition);
        savedPosition = currentPosition;
    }

    private void loadingData() {
        // The promotion id comes from the intent extra "id"; if the extra is missing, null is
        // passed to the task.
        String id = getIntent().getStringExtra("id");
        LoadTimePromotionDetailAsyncTask asyncTask = new LoadTimePromotionDetailAsyncTask(this, id);
        AsyncTaskCallback<LoadTimePromotionDetailAsyncTaskResult> callback = new AsyncTaskCallback<LoadTimePromotionDetailAsyncTaskResult>() {
            @Override
            public void action(LoadTimePromotionDetailAsyncTaskResult result) {
                if (result != null) {
                    // Both lists start as null, so on failure the adapters are handed null while
                    // promotion keeps its earlier value.
                    List<TimePromotionGoodsDtlVo> goodsDtlVoList = null;
                    List<TimePromotionCustomerDtlVo> customerDtlVoList = null;
                    if (result.getStatus() == AsyncTaskResult.SUCCESS) {
                        goodsDtlVoList = result.getTimePromotionGoodsDtlVos();
                        customerDtlVoList = result.getTimePromotionCustomerDtlVos();

                        promotion = result.getTimePromotion();
                        // A successful load removes any error overlay left from an earlier failed
                        // attempt.
                        loadErrorManager.hide();
                    } else {
                        // Failures go through handleMessage with the load action, and its error
                        // callback shows the overlay with a retry.
                        AsyncTaskUtils.handleMessage(PromotionDetailsActivity.this, result, Common.LOAD,
                                new AsyncTaskUtils.ErrorCallback() {
                                    @Override
                                    public void loadError(String message) {
                                        showLoadError(message);
                                    }
                                });
                    }
                    goodsAdapter.notifyDataSetChanged(goodsDtlVoList);
                    customerAdapter.notifyDataSetChanged(customerDtlVoList);
                    // Runs on both paths. After a failure it redraws the header from the last
                    // successfully loaded promotion, or does nothing if no load has succeeded.
                    showPromotion(promotion);

                } else {
                    showLoadError(AsyncTaskUtils.getMessageString(PromotionDetailsActivity.this, result, R.string.loading_fail));
                }
                // Runs for every outcome, including a null result, so neither the pull indicator
                // nor the loading dialog is left showing.
                listView.onRefreshComplete();
                dismissLoading();
            }

            // The retry action shows the loading indicator again and reruns loadingData, which
            // builds a new task and callback each time.
            public void showLoadError(String message) {
                loadErrorManager.show(message, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        NBSActionInstrumentation.onClickEventEnter(v, this);
                        showLoading();
                        loadingData();
                        NBSActionInstrumentation.onClickEventExit();
                    }
                });
            }
        };
        asyncTask.setAsyncTaskCallback(callback);
        asyncTask.execute();
    }

    private void showPromotion(TimePromotion promotion) {
        if (promotion != null) {
            nameView.setText(StringUtils.trimToEmpty(promotion.getName()));
            // Enable is a Boolean, so null is treated the same as false and shown as inactive.
            if (promotion.getEnable() != null && promotion.getEnable()) {
                statusView.setText("【" + getString(R.string.promotion_enable) + "】");
                statusView.setTextColor(getColorValue(R.color.main_color));
            } else {
                statusView.setText("【" + getString(R.string.promotion_inactive) + "】");
                statusView.setTextColor(getColorValue(R.color.num_text));
            }
            startTimeView.setText(DateFormatUtils.format(promotion.getBeginDate()));
            endTimeView.setText(DateFormatUtils.format(promotion.getEndDate()));
            remarksView.setText(StringUtils.trimToEmpty(promotion.getRemark()));
            // Only the customer tab's label depends on the type; any other type leaves the label
            // as it was.
            switch (promotion.getType()) {
                case customer:
                    customerTab.setText(R.string.customer);
                    break;
                case customerCategory:
                    customerTab.setText(R.string.customer_category);
                    break;
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // This and the lifecycle overrides below only report to the tracing instrumentation and
        // then defer to the superclass.
        NBSActionInstrumentation.onKeyDownAction(keyCode, getClass().getName());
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
