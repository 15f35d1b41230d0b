package ue.ykx.order;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;
import com.handmark.pulltorefresh.library.PullToRefreshSwipeMenuListView;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.BooleanUtils;
import org.apache.commons.lang3.StringUtils;
import ue.core.bas.asynctask.LoadImageListAsyncTask;
import ue.core.bas.asynctask.result.LoadImageListAsyncTaskResult;
import ue.core.bas.entity.Image;
import ue.core.bas.vo.GoodsVo;
import ue.core.biz.asynctask.LoadisExistNotPushedOrderAsyncTask;
import ue.core.biz.asynctask.result.LoadisExistNotPushedOrderAsyncTaskResult;
import ue.core.biz.vo.OrderDtlVo;
import ue.core.biz.vo.OrderVo;
import ue.core.common.asynctask.AsyncTaskCallback;
import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.common.util.NumberFormatUtils;
import ue.core.common.util.NumberUtils;
import ue.core.common.util.ObjectUtils;
import ue.core.common.util.SharedPreferencesUtils;
import ue.ykx.R;
import ue.ykx.YkxApplication;
import ue.ykx.adapter.CommonAdapter;
import ue.ykx.base.BaseActivity;
import ue.ykx.order.dao.Billing;
import ue.ykx.order.dao.new_screen_fragment.fragment.NewScreenFragmentEdit;
import ue.ykx.other.goods.SelectGoodsImageActivity;
import ue.ykx.util.AsyncTaskUtils;
import ue.ykx.util.BroadcastManager;
import ue.ykx.util.DialogUtils;
import ue.ykx.util.EditListHandler;
import ue.ykx.util.OrderUtils;
import ue.ykx.util.PrintManager;
import ue.ykx.util.ToastUtils;

/**
 * 订单页面
 */

@NBSInstrumented
public class BillingActivityEvolution extends BaseActivity implements View.OnClickListener,EditListHandler.ActionControl{

    /**
     * 商品条数角标
     */
    private TextView countBadge;
    /**
     * 商品条数显示
     */
    private TextView billingCountView;

    /**
     * Page 2 adds a temporary-order condition to auto-saving in refreshStatusBar.
     */
    private int currentPage = 0;
    /**
     * 总金额显示
     */
    private TextView totalMoneyView;

    /**
     * 整/中/散数量显示
     */
    private TextView subtotalView;

    private TextView countView;

    private PullToRefreshSwipeMenuListView listView;

    /**
     *商品适配器
     */
    public CommonAdapter<GoodsVo> mBillingAdapter;

    /**
     * 是否打开购物车
     */
    private boolean cartOpened = false;
    /**
     * 控制折扣率行的显示
     */
    private boolean useDiscountRate;

    /**
     * 订单界面侧滑栏
     */
    public DrawerLayout mDrawerLayout;
    /**
     * 订单界面侧滑栏是否开启标识
     */
    private boolean drawerOpen;
    /**
     * 是否为销售与退货混合开单
     */
    private boolean isMixBilling = false;
    /**
     * 当前订单信息
     */
    private OrderVo order;

    /**
     * 销售订单对象
     */
    private OrderVo addOrder;

    /**
     * 退货订单对象
     */
    private OrderVo returnOrder;

    /**
     * 标记销售订单是否已保存
     */
    private boolean addOrderSaved = false;

    /**
     * 筛选页面
     */
    private NewScreenFragmentEdit screenFragmentEdit;

    /**
     * 开单商品列表
     */
    private List<Billing> billings;

    private List<OrderDtlVo> orderDetails;


    /**
     * 订单类型
     */
    private int orderType;

    private boolean isOffline = false;

    /**
     * Stays 0 until obtainWidgetInfo measures the list.
     */
    private int heightThreshold;

    /**
     * Starts at 1 and is raised after every automatic save; the auto-save threshold is the page
     * size times this value.
     */
    private int pageMultiplier = 1;

    private void refreshStatusBar() {
        int productType = 0;
        BigDecimal big = BigDecimal.ZERO;
        BigDecimal center = BigDecimal.ZERO;
        BigDecimal small = BigDecimal.ZERO;
        for (Billing billing : billings) {
            // Only lines holding an order detail or a gift count as a product. Gift quantities are
            // added into the same big, center and small totals as sold ones.
            if (!(billing.haveOrderDtl() || billing.haveGift())) {
                continue;
            }
            productType++;
            if (null != billing.getOrderDtlBig()) {
                big = NumberUtils.add(big, billing.getOrderDtlBig().getSaleQty());
            }
            if (null != billing.getGiftBig()) {
                big = NumberUtils.add(big, billing.getGiftBig().getSaleQty());
            }
            if (null != billing.getOrderDtlCenter()) {
                center = NumberUtils.add(center, billing.getOrderDtlCenter().getSaleQty());
            }
            if (null != billing.getGiftCenter()) {
                center = NumberUtils.add(center, billing.getGiftCenter().getSaleQty());
            }
            if (null != billing.getOrderDtlSmall()) {
                small = NumberUtils.add(small, billing.getOrderDtlSmall().getSaleQty());
            }
            if (null != billing.getGiftSmall()) {
                small = NumberUtils.add(small, billing.getGiftSmall().getSaleQty());
            }
        }
        if (productType > 0) {
            this.countBadge.setVisibility(View.VISIBLE);
            this.countBadge.setText("" + productType);
        } else {
            this.countBadge.setVisibility(View.GONE);
        }

        // The center quantity is shown only when it is non-zero, while big and small are always
        // shown, e.g. "整:3  散:12".
        this.subtotalView.setText(ObjectUtils.toString(new StringBuilder().append("整:").append(NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(big)).append(NumberUtils.isNotZero(center) ? " 中:" + NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(center) : "").append("  散:").append(NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(small)).toString()));

        this.billingCountView.setText(productType + "");
        // In mixed billing the shown total is the sale total plus the return total. A missing
        // order or total counts as zero, and the return total is added as stored, so its sign
        // comes from the order itself.
        if (isMixBilling == true) {
            BigDecimal sale = BigDecimal.ZERO;
            BigDecimal refund = BigDecimal.ZERO;
            BigDecimal total;
            if (addOrder != null && addOrder.getTotalMoney() != null) {
                sale = addOrder.getTotalMoney();
            }
            if (returnOrder != null && returnOrder.getTotalMoney() != null) {
                refund = returnOrder.getTotalMoney();
            }
            total = sale.add(refund);
            totalMoneyView.setText(NumberFormatUtils.formatToGroupDecimal(total));
        } else {
            // Outside mixed billing, order must be non-null here.
            totalMoneyView.setText(NumberFormatUtils.formatToGroupDecimal(order.getTotalMoney()));
        }


        // 自动暂存的商品条数
        String num = SharedPreferencesUtils.getString(this, "user", "temporary_commodity", "");
        // Page size for automatic saving comes from the "temporary_commodity" preference and falls
        // back to 20 when that is empty. A stored value must be a plain integer string, or
        // parseInt throws.
        int User_PH_COUNT = 20; // 默认值

        if (StringUtils.isNotEmpty(num)) {
            User_PH_COUNT = Integer.parseInt(num);
        }

        // 定义每页的固定数量
        int pageSize = User_PH_COUNT;

        // 根据当前页判断分页逻辑
        boolean shouldPagination = false;

        // Auto-save fires each time the counted goods reach the next multiple of the page size.
        // With a size of 20 it fires at 20, then 40, then 60. On page 2 it also needs the current
        // order to be flagged temporary.
        if (currentPage == 2) {
            // 对于 currentPage 为 2 的情况
            if (order != null && BooleanUtils.isTrue(order.getIsTemporary()) && productType >= pageSize * pageMultiplier) {
                // 满足需要分页的条件
                shouldPagination = true;
            }
        } else {
            // 对于 currentPage 为其它值的情况
            if (productType >= pageSize * pageMultiplier) {
                // 满足需要分页的条件
                shouldPagination = true;
            }
        }

        // 执行分页保存
        if (shouldPagination) {
            if (hasMixedCommonType()) {
                saveSplitOrders(false);
            } else {
                temporaryOrder(false);
            }
            // The multiplier only ever grows, so removing goods never re-arms an earlier
            // threshold.
            pageMultiplier++; // 增加乘法系数
        }
        if (this.cartOpened) {
            findViewById(R.id.tr_total).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.tr_total).setVisibility(View.GONE);
        }
    }


    private void loadGoodsImages(String goodsId) {
        LoadImageListAsyncTask task = new LoadImageListAsyncTask(this, true, goodsId);
        task.setAsyncTaskCallback(new AsyncTaskCallback<LoadImageListAsyncTaskResult>() {
            @Override
            public void action(LoadImageListAsyncTaskResult result) {
                if (result != null) {
                    if (result.getStatus() != 0) {
                        AsyncTaskUtils.handleMessage(BillingActivityEvolution.this, result, 6, null);
                    } else {
                        List<String> imageUrls = new ArrayList<String>();
                        List<Image> images = result.getImageList();
                        if (CollectionUtils.isNotEmpty(images)) {
                            String url;
                            // Entries with empty source URLs are dropped. If none remain, the
                            // no-image toast is shown instead of opening the viewer.
                            for (int i = 0, size = images.size(); i < size; i++) {
                                url = images.get(i).getSourceUrl();
                                if (StringUtils.isNotEmpty(url)) {
                                    imageUrls.add(url);
                                }
                            }
                            if (CollectionUtils.isNotEmpty(imageUrls)) {
                                // The cast holds because imageUrls was created as an ArrayList.
                                selectLargeImage((ArrayList<String>)imageUrls);
                            } else {
                                ToastUtils.showShort(AsyncTaskUtils.getMessageString(BillingActivityEvolution.this, result, R.string.no_image_data));
                            }
                        } else {
                            ToastUtils.showShort(AsyncTaskUtils.getMessageString(BillingActivityEvolution.this, result, R.string.no_image_data));
                        }
                    }
                } else {
                    ToastUtils.showLong(AsyncTaskUtils.getMessageString(BillingActivityEvolution.this, result, R.string.loading_fail));
                }

                // Runs on every branch, including a null result, so the loading indicator is
                // always dismissed.
                dismissLoading();
            }
        });

        task.execute();
    }

    private void selectLargeImage(ArrayList<String> imageUrls) {
        Bundle bundle = new Bundle();
        bundle.putStringArrayList("goods_image_url", imageUrls);

        startActivityForResult(SelectGoodsImageActivity.class, bundle);
    }
    /**
     * 检查软键盘回调
     */
    @Override
    public boolean obtainWidgetInfo() {
        if(listView.getHeight() != 0 && heightThreshold == 0) {
            // The threshold is fixed once, at 90% of the first non-zero list height; 1000 px gives
            // 900. The call that sets it returns false, and every later call returns true.
            heightThreshold = (int) (listView.getHeight() * 0.9);
            return false;
        }
        return true;
    }

    /**
     * 检查软键盘回调
     */
    @Override
    public boolean isInputStatus() {
        // A list shorter than the threshold is taken as the soft keyboard being up. While the
        // threshold is still 0 this is always false.
        return listView.getHeight() < heightThreshold;
    }

    @Override
    public void onBackPressed() {
        // When aL(Gravity.RIGHT) holds, back only closes the right drawer and clears drawerOpen.
        if(mDrawerLayout.aL(Gravity.RIGHT)){
            mDrawerLayout.closeDrawer(Gravity.RIGHT);
            drawerOpen=false;
        }else{
            // With goods on the order, leaving needs confirmation. An empty order returns its id
            // with RESULT_OK, so order must be non-null.
            if(billings != null  && billings.size() > 0){
                showExitConfirm();
            }else{
                Intent intent = new Intent();
                intent.putExtra("order_id",order.getId());
                setResult(Activity.RESULT_OK, intent);
                finish();
            }
        }
    }

    /**
     * 控制页面列表刷新
     */
    private void refreshListView() {
        if (this.cartOpened == true) {
            listView.setAdapter(mBillingAdapter);
            listView.setMenuCreator(mSwipeMenuCreator);
            mBillingAdapter.notifyDataSetChanged();
            // refreshStatusBar runs while cartOpened is still true, so it leaves tr_total visible.
            // Clearing the flag first would hide it.
            refreshStatusBar();
            cartOpened = false;
            initEditText();
            highlightTab(countView);
        }

        // By this point cartOpened is always false, so with the discount rate enabled tr_rate ends
        // up visible.
        updateCartIcon();
        if (BooleanUtils.isTrue(useDiscountRate)) {

            if (this.cartOpened == true) {
                findViewById(R.id.tr_rate).setVisibility(View.GONE);
            } else {
                findViewById(R.id.tr_rate).setVisibility(View.VISIBLE);
            }
        }
    }

    public List<Billing> searchForKeyword(String keyword) {
        List<Billing> billings = new ArrayList<Billing>();
        if (this.billings != null) {
            for (Billing billing : this.billings) {
                // Case-sensitive substring match. An empty keyword matches every billing, and a
                // null keyword or goods name throws. The returned list is new, so callers may
                // change it without touching this.billings.
                if (billing.getGoodsName().contains(keyword)) {
                    billings.add(billing);
                }
            }
        }
        return billings;
    }

    /**
     * 获取触摸事件
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Only touch-down events while the drawer is open are checked. The event is always passed
        // on to super.
        if (drawerOpen && MotionEvent.ACTION_DOWN == event.getAction()) {
            View v = getCurrentFocus();
            if (screenFragmentEdit.isHideInput(v, event)) {
                screenFragmentEdit.hideSoftInput(v.getWindowToken());
            }
        }
        return super.dispatchTouchEvent(event);
    }

    /**
     * 是否存在未同步订单
     */
    private void checkNotPushedOrders() {
        LoadisExistNotPushedOrderAsyncTask task = new LoadisExistNotPushedOrderAsyncTask(this);
        task.setAsyncTaskCallback(new AsyncTaskCallback<LoadisExistNotPushedOrderAsyncTaskResult>() {
            @Override
            public void action(LoadisExistNotPushedOrderAsyncTaskResult result) {
                // Only a successful lookup that reports such orders blocks billing; any other
                // result is ignored. Confirming the dialog closes the page.
                if (result != null && result.getStatus() == 0 && BooleanUtils.isTrue(result.getisExistNotPushedOrder())) {
                    DialogUtils.showDialog_l(getContext(), R.string.tips, "订单列表存在未同步，且使用了预收抵扣的车销订单，必须先同步此类订单后，才可以下单。", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            finish();
                        }
                    });
                }
            }
        });
        task.execute();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        NBSActionInstrumentation.onKeyDownAction(keyCode,  getClass().getName());
        return super.onKeyDown(keyCode, event);
    }

    private class EditTwoOrdersAsyncTaskCallback implements AsyncTaskCallback<AsyncTaskResult> {

        private String tips;
        private boolean printFlag;
        private boolean saveOnly;
        private boolean temporaryFlag;
        private boolean showSuccessToast;
        private int operationType;

        public EditTwoOrdersAsyncTaskCallback(String tips, boolean printFlag, boolean saveOnly, boolean temporaryFlag, boolean showSuccessToast, int operationType) {
            this.tips = tips;
            this.printFlag = printFlag;
            this.saveOnly = saveOnly;
            this.temporaryFlag = temporaryFlag;
            this.showSuccessToast = showSuccessToast;
            this.operationType = operationType;
        }

        @Override
        public void action(AsyncTaskResult result) {
            switch (result.getStatus()) {
                case 0:
                    if (operationType == 1) {
                        // Operation type 1 marks the sale order as saved, and 41 sets isOffline.
                        addOrderSaved = true;
                    } else if (operationType == 41) {
                        isOffline = true;
                    }
                    if (temporaryFlag) {
                        // The temporary copy is deleted only when tips is non-empty, whereas the
                        // single-order callback deletes it unconditionally.
                        if (StringUtils.isNotEmpty(tips)) {
                            deleteTemporaryOrder(tips);
                        }
                    }
                    onBothOrdersSaved(printFlag, saveOnly, temporaryFlag, showSuccessToast);
                    break;
                // Status 6 gets the dirty-data message. Every other non-zero status goes to the
                // generic handler.
                case 6:
                    ToastUtils.showLong(AsyncTaskUtils.getMessageString(BillingActivityEvolution.this, result, R.string.update_dirty_data_error));
                    break;
                default:
                    AsyncTaskUtils.handleMessage(BillingActivityEvolution.this, result, 5);
                    break;
            }
            dismissLoading();
        }
    }

    private class EditOrderAsyncTaskCallback implements AsyncTaskCallback<AsyncTaskResult> {

        private String tips;
        private boolean printFlag;
        private boolean saveOnly;
        private boolean temporaryFlag;
        private boolean showSuccessToast;
        private OrderVo newOrder;
        private int newOrderType;

        public EditOrderAsyncTaskCallback(String tips, boolean printFlag, boolean saveOnly, boolean temporaryFlag, boolean showSuccessToast, OrderVo newOrder, int newOrderType) {
            this.tips = tips;
            this.printFlag = printFlag;
            this.saveOnly = saveOnly;
            this.temporaryFlag = temporaryFlag;
            this.showSuccessToast = showSuccessToast;
            this.newOrder = newOrder;
            this.newOrderType = newOrderType;
        }

        @Override
        public void action(AsyncTaskResult result) {
            switch (result.getStatus()) {
                case 0:
                    if (temporaryFlag) {
                        deleteTemporaryOrder(tips);
                    }
                    if (showSuccessToast) {
                        ToastUtils.showShort(R.string.temporary_success);
                    }
                    // The saved order replaces the current one before the intent is built, so the
                    // result and the broadcasts carry the new order.
                    order = newOrder;
                    orderType = newOrderType;
                    Intent intent = new Intent();
                    intent.putExtra("serializable", order);
                    ((YkxApplication) getApplication()).setBillingsList(billings);
                    if (printFlag == true && saveOnly == false) {
                        if (PrintManager.isBluetoothConnection()) {
                            // Print details are rebuilt from the current billings just before the
                            // salesman lookup.
                            orderDetails = OrderUtils.getBillingParameter(billings);
                            loadSalesmanByType(1);
                        } else {
                            if (PrintManager.isEnable(BillingActivityEvolution.this)) {
                                if (orderType == 1 || orderType == 41) {
                                    BroadcastManager.sendBroadcast("ue.ykx.broadcast.order.finish", order);
                                }
                                finishWithResult(intent, true, false);
                            }
                        }
                    } else {
                        // Orders of type 1, 41 and 82 are broadcast as finished here. On the
                        // printer-enabled path only 1 and 41 are.
                        if (orderType == 1 || orderType == 41 || orderType == 82) {
                            BroadcastManager.sendBroadcast("ue.ykx.broadcast.order.finish", order);
                        }
                        finishWithResult(intent, false, saveOnly);
                    }
                    break;
                case 6:
                    ToastUtils.showLong(AsyncTaskUtils.getMessageString(BillingActivityEvolution.this, result, R.string.update_dirty_data_error));
                    break;
                default:
                    AsyncTaskUtils.handleMessage(BillingActivityEvolution.this, result, 5);
                    break;
            }
            dismissLoading();
        }
    }

    @Override
    protected void onRestart() {
        // The instrumentation calls bracket the super call: begin must precede it and end must
        // follow it.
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
