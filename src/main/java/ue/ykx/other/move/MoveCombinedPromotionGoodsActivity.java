/*
 * Shows, in a centered dialog-sized window, the goods that make up one package promotion, with
 * each item's quantity scaled by the number of packages being moved. onCreate sizes the window,
 * reads the promotion id, title and package count from the Intent, then builds the adapter, the
 * error view manager and the pull-to-refresh list before the first load. Every load, whether from
 * startup, pull down, pull up, reaching the last row or the retry button, runs
 * LoadPackagePromotionDetailAsyncTask for the same id and hands the whole result to the adapter.
 * Failures are shown through LoadErrorViewManager with a retry action.
 */
package ue.ykx.other.move;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.baoyz.swipemenulistview.SwipeMenuListView;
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

import ue.core.bas.asynctask.LoadPackagePromotionDetailAsyncTask;
import ue.core.bas.asynctask.result.LoadPackagePromotionListAsyncTaskResult;
import ue.core.bas.vo.PackagePromotionGoodsDtlVo;
import ue.core.common.util.NumberFormatUtils;
import ue.core.common.util.NumberUtils;
import ue.core.common.util.ObjectUtils;
import ue.core.common.util.SharedPreferencesUtils;
import ue.ykx.R;
import ue.ykx.adapter.CommonAdapter;
import ue.ykx.adapter.ViewHolder;
import ue.ykx.base.BaseActivity;
import ue.ykx.util.ListAsyncTaskCallback;
import ue.ykx.util.LoadErrorViewManager;
import ue.ykx.util.ScreenInfo;

/**
 * 组合商品
 */
@NBSInstrumented
public class MoveCombinedPromotionGoodsActivity extends BaseActivity implements View.OnClickListener {
    public NBSTraceUnit _nbs_trace;
    private PullToRefreshSwipeMenuListView listView;
    private CommonAdapter<PackagePromotionGoodsDtlVo> adapter;
    private String orderId;
    /**
     * Placeholder title; readIntentExtras overwrites it with the "goods_name" extra, which is null
     * when that extra is absent.
     */
    private String goodsName = "组合促销商品";
    private LoadErrorViewManager loadErrorViewManager;
    /**
     * Number of packages being moved; every item quantity in the list is multiplied by it.
     */
    private BigDecimal moveQty = BigDecimal.ONE;
    /**
     * Read from the "user" preferences in initViews before any row is bound; false when the key is
     * not stored.
     */
    private boolean showGoodsFormat; // 商品规格及编码显示
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(getClass().getName());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_move_combined_promotion_goods_list);
        this.initWindow();
        this.readIntentExtras();
        this.initViews();
        NBSAppInstrumentation.activityCreateEndIns();
    }

    private void initWindow() {
        Window window = getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        // The window takes 90% of screen width and 60% of screen height, e.g. a 1080x1920 screen
        // gives 972x1152.
        params.width = (int) (ScreenInfo.WIDTH * 0.9);
        params.height = (int) (ScreenInfo.HEIGHT * 0.6);
        window.setAttributes(params);
        window.setGravity(Gravity.CENTER);
    }

    private void readIntentExtras() {
        Intent intent = getIntent();
        orderId = intent.getStringExtra("id");
        goodsName = intent.getStringExtra("goods_name");
        // Defaults to 1.0 when the extra is missing, so quantities are then shown unscaled.
        double num = intent.getDoubleExtra("order_num", 1.0);
        // new BigDecimal(double) keeps the double's exact binary value: 2.0 becomes exactly 2, but
        // a value such as 0.1 carries a long binary tail into the multiplication.
        moveQty = new BigDecimal(num);
    }

    private void initViews() {
        this.setTitle(ObjectUtils.toString(goodsName));
        showGoodsFormat = SharedPreferencesUtils.getBoolean(this, "user", "is_show_the_goods_format", false);
        this.showBackKey();
        // The adapter must exist before initListView attaches it, and the error view manager
        // before loadingData, whose callbacks use it.
        this.initAdapter();
        this.loadErrorViewManager = new LoadErrorViewManager(this, this.findViewById(R.id.lv_move_combined_promotion_goods_list));
        this.initListView();
        this.showLoading();
        this.loadingData();
    }

    private void initAdapter() {
        adapter = new CommonAdapter<PackagePromotionGoodsDtlVo>(this, R.layout.item_move_promotion_goods_list) {
            @Override
            public void convert(int position, ViewHolder viewHolder, final PackagePromotionGoodsDtlVo packagePromotionGoodsDtlVo) {
                viewHolder.setText(R.id.txt_goods_name, packagePromotionGoodsDtlVo.getGoodsName());
                // With showGoodsFormat on, the text is the barcode, or the code when the barcode
                // is null, followed by the spec, joined by "/" only when the spec is non-empty and
                // the code or barcode is non-empty; e.g. barcode "690123" and spec "500ml" give
                // "690123/500ml". In this branch the barcode wins whenever it is non-null, even if
                // empty. With showGoodsFormat off, the text is the barcode if non-empty, else the
                // code.
                viewHolder.setText(R.id.txt_goods_barcode_spec, showGoodsFormat ?
                        ((StringUtils.isNotEmpty(packagePromotionGoodsDtlVo.getGoodsCode()) || StringUtils.isNotEmpty(packagePromotionGoodsDtlVo.getGoodsBarcode()))
                                && StringUtils.isNotEmpty(packagePromotionGoodsDtlVo.getSpec()) ?
                                ObjectUtils.toString(packagePromotionGoodsDtlVo.getGoodsBarcode() == null ?
                                        packagePromotionGoodsDtlVo.getGoodsCode() : packagePromotionGoodsDtlVo.getGoodsBarcode()) + "/" + ObjectUtils.toString(packagePromotionGoodsDtlVo.getSpec()) :
                                ObjectUtils.toString(packagePromotionGoodsDtlVo.getGoodsBarcode() == null ?
                                        packagePromotionGoodsDtlVo.getGoodsCode() : packagePromotionGoodsDtlVo.getGoodsBarcode()) + ObjectUtils.toString(packagePromotionGoodsDtlVo.getSpec())) :
                        (StringUtils.isNotEmpty(packagePromotionGoodsDtlVo.getGoodsBarcode()) ? packagePromotionGoodsDtlVo.getGoodsBarcode() : ObjectUtils.toString(packagePromotionGoodsDtlVo.getGoodsCode())));
                // The price line reads as the formatted price, the yuan string, "/" and the unit.
                viewHolder.setText(R.id.txt_price, NumberFormatUtils.formatToGroupDecimal(packagePromotionGoodsDtlVo.getPrice()) + getString(R.string.yuan) + "/" + packagePromotionGoodsDtlVo.getUnit());
                // The shown quantity is the per-package quantity times moveQty: qty 3 with moveQty
                // 2 displays 6 followed by the unit.
                viewHolder.setText(R.id.txt_goods_num, NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(NumberUtils.multiply(packagePromotionGoodsDtlVo.getQty(), moveQty)) + ObjectUtils.toString(packagePromotionGoodsDtlVo.getUnit()));

                // The gift label is set either visible or gone on every bind, so each row's label
                // follows only its own item.
                if (packagePromotionGoodsDtlVo.getIsGift()) {
                    viewHolder.setVisibility(R.id.txt_is_gift, View.VISIBLE);
                } else {
                    viewHolder.setVisibility(R.id.txt_is_gift, View.GONE);
                }
            }
        };
    }

    private void initListView() {
        listView = (PullToRefreshSwipeMenuListView) this.findViewById(R.id.lv_move_combined_promotion_goods_list);
        listView.setAdapter(adapter);
        // BOTH enables pull down and pull up, and together with the last-item listener each
        // triggers a full reload, because the task takes only the promotion id and no page.
        listView.setMode(PullToRefreshBase.Mode.BOTH);
        listView.setOnRefreshListener(onRefreshListener);
        listView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
            @Override
            public void onLastItemVisible() {
                MoveCombinedPromotionGoodsActivity.this.loadingData();
            }
        });
    }



    private PullToRefreshBase.OnRefreshListener2<SwipeMenuListView> onRefreshListener = new PullToRefreshBase.OnRefreshListener2<SwipeMenuListView>() {
        @Override
        public void onPullDownToRefresh(PullToRefreshBase<SwipeMenuListView> refreshView) {
            // Only pull down shows the loading indicator; pull up and last-item reloads run
            // without it.
            MoveCombinedPromotionGoodsActivity.this.showLoading();
            loadingData();
        }

        @Override
        public void onPullUpToRefresh(PullToRefreshBase<SwipeMenuListView> refreshView) {
            MoveCombinedPromotionGoodsActivity.this.loadingData();
        }
    };

    private void loadingData() {
        LoadPackagePromotionDetailAsyncTask loadPackagePromotionDetailAsyncTask = new LoadPackagePromotionDetailAsyncTask(this, orderId);
        loadPackagePromotionDetailAsyncTask.setAsyncTaskCallback(new ListAsyncTaskCallback<LoadPackagePromotionListAsyncTaskResult, PackagePromotionGoodsDtlVo>
                (MoveCombinedPromotionGoodsActivity.this, 0) {
            @Override
            public void callback(List<PackagePromotionGoodsDtlVo> data, int totalCount) {
                // Replaces the adapter's rows with the loaded list, then ends the pull animation.
                MoveCombinedPromotionGoodsActivity.this.adapter.notifyDataSetChanged(data);
                MoveCombinedPromotionGoodsActivity.this.listView.onRefreshComplete();
                // The error view is hidden only when rows arrived; an empty result leaves it as it
                // was.
                if (CollectionUtils.isNotEmpty(data)) {
                    MoveCombinedPromotionGoodsActivity.this.loadErrorViewManager.hide();
                }
                MoveCombinedPromotionGoodsActivity.this.dismissLoading();
            }

            @Override
            public void loadError(String fail) {

                // The retry action shows loading and re-runs loadingData, whose result lands in
                // these same callbacks.
                MoveCombinedPromotionGoodsActivity.this.loadErrorViewManager.show(fail, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        NBSActionInstrumentation.onClickEventEnter(v, this);
                        MoveCombinedPromotionGoodsActivity.this.showLoading();
                        MoveCombinedPromotionGoodsActivity.this.loadingData();
                        NBSActionInstrumentation.onClickEventExit();
                    }
                });
            }
        });
        loadPackagePromotionDetailAsyncTask.execute();
    }

    @Override
    public void onClick(View v) {
        // Records the click with the monitoring agent; no other action is taken.
        NBSActionInstrumentation.onClickEventEnter(v, this);
        NBSActionInstrumentation.onClickEventExit();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        NBSActionInstrumentation.onKeyDownAction(keyCode, getClass().getName());
        return super.onKeyDown(keyCode, event);
    }

    /**
     * The lifecycle overrides only wrap the superclass call in the monitoring agent's begin and
     * end hooks.
     */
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
