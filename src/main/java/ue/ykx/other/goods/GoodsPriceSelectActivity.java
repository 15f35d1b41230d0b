/*
 * A dialog-style screen that lists the prices available for one goods item and customer, and
 * returns the one tapped. Intent extras give the ids, the price source chosen so far and the value
 * chosen so far. loadingData runs an async task whose rows fill the adapter. Each row shows the
 * price lines that fit its sale mode, with a radio mark on the current choice. A tap puts the
 * row's GoodsVo in the result as "goods" with RESULT_OK and closes the screen. A load error shows
 * a retry view that runs the load again.
 */
package ue.ykx.other.goods;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshSwipeMenuListView;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import java.math.BigDecimal;
import java.util.List;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;

import ue.core.bas.asynctask.LoadGoodsPriceForOrderAsyncTask;
import ue.core.bas.asynctask.result.LoadGoodsListAsyncTaskResult;
import ue.core.bas.entity.Goods;
import ue.core.bas.vo.GoodsVo;
import ue.core.biz.entity.OrderDtl;
import ue.core.common.util.NumberUtils;
import ue.ykx.R;
import ue.ykx.adapter.CommonAdapter;
import ue.ykx.adapter.ViewHolder;
import ue.ykx.base.BaseActivity;
import ue.ykx.util.ListAsyncTaskCallback;
import ue.ykx.util.LoadErrorViewManager;
import ue.ykx.util.ScreenInfo;

/**
 * 商品单价选择界面
 */
@NBSInstrumented
public class GoodsPriceSelectActivity extends BaseActivity implements AdapterView.OnItemClickListener {
    public NBSTraceUnit _nbs_trace;
    private CommonAdapter<GoodsVo> adapter;
    private PullToRefreshSwipeMenuListView listView;
    private LoadErrorViewManager loadErrorViewManager;

    private String customerId;
    private String goodsId;
    /**
     * When non-empty, this decides the radio mark by source, and selectedValue is then ignored.
     */
    private String priceSource; //获得已选择的价格来源
    /**
     * Used for the mark only when no price source was passed. It is compared with the row's price
     * using compareTo.
     */
    private BigDecimal selectedValue = BigDecimal.ZERO;
    /**
     * These two fields hold the row that carries the value-based mark, so that only one row gets
     * it. The load callback resets them to false and -1.
     */
    private boolean selectedFound = false;
    private int selectedPosition = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(getClass().getName());
        disableFeature();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_common_selector);
        initWindow();
        initData();
        initAdapter();
        initListView();

        // The order of setup matters. initAdapter must run before initListView, which attaches the
        // adapter. The error manager needs listView. loadingData comes last because its callback
        // uses the adapter, listView and the error manager.
        View v = findViewById(R.id.layout_parent);
        loadErrorViewManager = new LoadErrorViewManager(this, v, listView, true);
        loadingData();
        NBSAppInstrumentation.activityCreateEndIns();
    }

    private void initWindow() {
        Window window = this.getWindow();
        WindowManager.LayoutParams lpw = window.getAttributes();
        // The window is 90% of ScreenInfo.WIDTH, truncated by the int cast. For example, 1080
        // gives 972.0, so 972, and 1079 gives 971.1, so 971.
        lpw.width = (int) (ScreenInfo.WIDTH * 0.9);
        window.setAttributes(lpw);
        window.setGravity(Gravity.CENTER);
    }

    private void initData() {
        setTitle(R.string.title_select_price);
        findViewById(R.id.iv_back).setVisibility(View.GONE);
        Intent intent = getIntent();
        customerId = intent.getStringExtra("customer_id");
        goodsId = intent.getStringExtra("goods_id");
        priceSource = intent.getStringExtra("price_source");
        // The chosen value arrives as a string and is converted to BigDecimal here.
        selectedValue = NumberUtils.toBigDecimal(intent.getStringExtra("select_value"));
    }

    private void initListView() {
        listView = (PullToRefreshSwipeMenuListView) findViewById(R.id.lv_common_select);
        // Pull-to-refresh is off, so the data loads only in onCreate and again on each retry.
        listView.setMode(PullToRefreshBase.Mode.DISABLED);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
    }

    private void initAdapter() {
        adapter = new CommonAdapter<GoodsVo>(this, R.layout.item_goods_price_select) {
            @Override
            public void convert(int position, ViewHolder holder, GoodsVo item) {
                // The label comes from the row's price source. A null or unlisted source shows an
                // empty label.
                holder.setText(R.id.name, getPriceSourceText(item.getPriceSource()));

                //按销售模式显示对应的价格行
                if(item.getSaleMode()!=null && item.getSaleMode().equals(Goods.SaleMode.threeUnitSales)){
                    holder.getView(R.id.tr_lu_price).setVisibility(View.VISIBLE);
                    holder.getView(R.id.tr_mid_price).setVisibility(View.VISIBLE);
                    holder.getView(R.id.tr_price).setVisibility(View.VISIBLE);
                }else if(item.getSaleMode()!=null && item.getSaleMode().equals(Goods.SaleMode.bulkSales)){
                    holder.getView(R.id.tr_lu_price).setVisibility(View.VISIBLE);
                    holder.getView(R.id.tr_mid_price).setVisibility(View.GONE);
                    holder.getView(R.id.tr_price).setVisibility(View.VISIBLE);
                }else if(item.getSaleMode()!=null && item.getSaleMode().equals(Goods.SaleMode.entireSales)){
                    holder.getView(R.id.tr_lu_price).setVisibility(View.VISIBLE);
                    holder.getView(R.id.tr_mid_price).setVisibility(View.GONE);
                    holder.getView(R.id.tr_price).setVisibility(View.GONE);
                }else if(item.getSaleMode()!=null && item.getSaleMode().equals(Goods.SaleMode.sparePartsSales)){
                    holder.getView(R.id.tr_lu_price).setVisibility(View.GONE);
                    holder.getView(R.id.tr_mid_price).setVisibility(View.GONE);
                    holder.getView(R.id.tr_price).setVisibility(View.VISIBLE);
                }
                // All three texts are set whatever their visibility, so hidden lines still hold
                // values.
                holder.setText(R.id.txt_lu_price,item.getLuPrice());
                holder.setText(R.id.txt_mid_price,item.getMidPrice());
                holder.setText(R.id.txt_price,item.getPrice());
                if(StringUtils.isNotEmpty(priceSource)){
                    // The passed source is matched against the enum's string form. Every row with
                    // that source gets the mark, so several rows can be marked.
                    if( priceSource.equals(item.getPriceSource().toString())){
                        holder.setImageResource(R.id.icon_checked,R.mipmap.icon_radio);
                    }else {
                        holder.setImageResource(R.id.icon_checked, R.mipmap.icon_not_radio);
                    }
                }else {
                    //单次进入当前界面，只选择第一个匹配的价格
                    if(item.getSaleMode()!=null && item.getSaleMode().equals(Goods.SaleMode.entireSales)){
                        // Once a row is marked, later rows fail the first test. The marked row
                        // itself still passes, so redrawing it keeps its mark.
                        if((!selectedFound || selectedPosition == position) && selectedValue.compareTo(NumberUtils.isNotZero(item.getLuPrice())?item.getLuPrice():BigDecimal.ZERO)==0){
                            holder.setImageResource(R.id.icon_checked,R.mipmap.icon_radio);
                            // selectedFound and selectedPosition are reset when new rows load. The
                            // check mark therefore stays on the first matching row bound for the
                            // current data, also when that row is drawn again.
                            selectedFound=true;
                            selectedPosition = position;
                        }else {
                            holder.setImageResource(R.id.icon_checked, R.mipmap.icon_not_radio);
                        }
                    }else {
                        // This is the same first-match rule as for entire sales, applied to the
                        // price.
                        if((!selectedFound || selectedPosition == position) && selectedValue.compareTo(NumberUtils.isNotZero(item.getPrice())?item.getPrice():BigDecimal.ZERO)==0){
                            holder.setImageResource(R.id.icon_checked,R.mipmap.icon_radio);
                            selectedFound = true;
                            selectedPosition = position;
                        }else {
                            holder.setImageResource(R.id.icon_checked,R.mipmap.icon_not_radio);
                        }
                    }
                }
            }
        };
    }
    /**
     * Maps each listed price source to its string resource. Null or any other constant falls
     * through to an empty string.
     */
    private String getPriceSourceText(OrderDtl.PriceSource priceSource) {
        if (priceSource != null) {
            switch (priceSource) {
                case undefinedPrice:
                    return getContext().getString(R.string.undefined_price);
                case normalPrice:
                    return getContext().getString(R.string.normal_price);
                case negotiatedPrice:
                    return getContext().getString(R.string.negotiated_price);
                case promotionPrice:
                    return getContext().getString(R.string.promotion_price);
                case lastPrice:
                    return getContext().getString(R.string.last_price);
                default:
                    break;
            }
        }
        return "";
    }

    private void loadingData() {
        // Prices are loaded for the customer and goods read from the intent in initData.
        LoadGoodsPriceForOrderAsyncTask loadGoodsPriceForOrderAsyncTask = new LoadGoodsPriceForOrderAsyncTask(this, customerId, goodsId);
        loadGoodsPriceForOrderAsyncTask.setAsyncTaskCallback(new ListAsyncTaskCallback<LoadGoodsListAsyncTaskResult, GoodsVo>(this, 0) {
            @Override
            public void callback(List<GoodsVo> goodsVos, int count) {
                // The reset comes before the rows are replaced, so the first matching row in the
                // new data can take the mark.
                selectedFound = false;
                selectedPosition = -1;
                adapter.notifyDataSetChanged(goodsVos);
                listView.onRefreshComplete();
                // An empty result does not hide the error view; only a non-empty result does.
                if (CollectionUtils.isNotEmpty(goodsVos)) {
                    loadErrorViewManager.hide();
                }
                dismissLoading();
            }

            @Override
            public void loadError(String msg) {
                // A tap on the error view shows the loading state and calls loadingData again,
                // which builds and runs a new task.
                loadErrorViewManager.show(msg, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        NBSActionInstrumentation.onClickEventEnter(v, this);
                        showLoading();
                        loadingData();
                        NBSActionInstrumentation.onClickEventExit();
                    }
                });
            }
        });
        loadGoodsPriceForOrderAsyncTask.execute();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        NBSActionInstrumentation.onItemClickEnter(view, position, this);
        // A null item is ignored and the screen stays open. If the screen closes without a tap,
        // this code sets no result.
        GoodsVo item = adapter.getItem(position);
        if (item != null) {
            Intent intent = new Intent();
            intent.putExtra("goods", item);
            setResult(Activity.RESULT_OK, intent);
            finish();
        }
        NBSActionInstrumentation.onItemClickExit();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The key press is reported to the agent before normal handling. The base result is
        // returned unchanged.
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
        // Start and stop are reported to the agent's application state monitor around the normal
        // lifecycle calls.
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
