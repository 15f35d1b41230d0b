package ue.ykx.order;

import android.view.View;
import android.widget.TextView;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.BooleanUtils;
import org.apache.commons.lang3.StringUtils;

import ue.core.bas.asynctask.LoadCustomerDetailAsyncTask;
import ue.core.bas.asynctask.result.LoadCustomerDetailAsyncTaskResult;
import ue.core.bas.entity.Customer;
import ue.core.bas.entity.Goods;
import ue.core.bas.vo.GoodsVo;
import ue.core.biz.asynctask.LoadGoodsStockAvailablePeriodListAsyncTask;
import ue.core.biz.asynctask.result.LoadGoodsStockAvailablePeriodListAsyncTaskResult;
import ue.core.biz.entity.GoodsStockAvailablePeriod;
import ue.core.biz.vo.OrderDtlVo;
import ue.core.biz.vo.OrderVo;
import ue.core.common.asynctask.AsyncTaskCallback;
import ue.core.common.util.NumberFormatUtils;
import ue.core.common.util.NumberUtils;
import ue.core.common.util.PrincipalUtils;
import ue.ykx.R;
import ue.ykx.adapter.CommonAdapter;
import ue.ykx.base.BaseActivity;
import ue.ykx.order.dao.Billing;
import ue.ykx.util.AsyncTaskUtils;
import ue.ykx.util.EditListHandler;
import ue.ykx.util.LoadErrorViewManager;
import ue.ykx.util.NumberKeyboardManager;
import ue.ykx.util.OrderUtils;
import ue.ykx.util.ToastUtils;
import ue.ykx.view.NumberKeyboardFragment;

/**
 * Billing screen for an order. It holds the billing lines, splits ordered quantities over stock
 * production dates, sets a common discount rate and loads the customer.
 */
@NBSInstrumented
public class BillingActivity extends BaseActivity implements View.OnClickListener,EditListHandler.ActionControl{

    private List<Billing> billings;
    private NumberKeyboardManager numberKeyboardManager;

    /** 客户 */
    private Customer customer;
    private List<GoodsStockAvailablePeriod> availablePeriods;
    private String temporaryWarehouse;
    private TextView discountRateView;
    /** 订单 */
    private OrderVo order;
    /**
     * When true, non-truck sales query stock with no warehouse.
     */
    private boolean canOrderAllStock = false;
    /**
     * Starts at 100 and is replaced by the shown value whenever the discount keyboard opens.
     */
    private BigDecimal defaultDiscountRate = new BigDecimal(100);
    private LoadErrorViewManager loadErrorViewManager;
    /**
     * Together with temporaryWarehouse, decides the warehouse used for stock queries.
     */
    private boolean hasAssignedWarehouse = false;

    public CommonAdapter<GoodsVo> mBillingAdapter;

    /**
     * 加载可用生产日期数据
     * @param billing
     */
    private void loadingAvailablePeriodData(final Billing billing, final GoodsVo goods){
        // The customer's delivery warehouse is the default. A non-empty temporary warehouse wins
        // once one is assigned, else truck sales use the last warehouse.
        String warehouse = customer.getDeliveryWarehouse();
        if (BooleanUtils.isTrue(hasAssignedWarehouse) && StringUtils.isNotEmpty(temporaryWarehouse)){
            warehouse = temporaryWarehouse;
        } else if (isTruckSale()) {
            warehouse = PrincipalUtils.getLastWarehouse(this);
        }
        // This check comes last, so for non-truck sales with canOrderAllStock the warehouse is
        // passed as null even when one was assigned.
        if (canOrderAllStock && !isTruckSale()) {
            warehouse = null;
        }
        LoadGoodsStockAvailablePeriodListAsyncTask task = new LoadGoodsStockAvailablePeriodListAsyncTask(this, 0, null, true, goods.getId(), warehouse, null, null);
        task.setAsyncTaskCallback(new AsyncTaskCallback<LoadGoodsStockAvailablePeriodListAsyncTaskResult>() {
            @Override
            public void action(LoadGoodsStockAvailablePeriodListAsyncTaskResult result) {
                if (result != null) {
                    if (result.getStatus() != 0) {
                        AsyncTaskUtils.getMessageString(BillingActivity.this, null, R.string.loading_fail);
                    } else {
                        if (availablePeriods == null) {
                            availablePeriods = new ArrayList<>();
                        }
                        availablePeriods = result.getGoodsStockAvailablePeriod();
                        // When no periods come back, one period with the placeholder date and the
                        // goods' own qty stands in, so distributeByPeriod still has a period to
                        // allot to.
                        if (CollectionUtils.isEmpty(availablePeriods)) {
                            GoodsStockAvailablePeriod goodsStockAvailablePeriod = new GoodsStockAvailablePeriod();
                            goodsStockAvailablePeriod.setProductionDate("xxxx-xx-xx");
                            if (goods != null) {
                                goodsStockAvailablePeriod.setQty(goods.getQty());
                            } else {
                                goodsStockAvailablePeriod.setQty(BigDecimal.ZERO);
                            }
                            availablePeriods.add(goodsStockAvailablePeriod);
                        }
                        // Runs only on status 0; on failure the billing is left untouched.
                        distributeByPeriod(billing, goods);
                    }
                }
                // Runs on every outcome, including a null result.
                dismissLoading();
            }
        });
        task.execute();
    }

    /**
     * 按可用生产日期拆分订货数量，并添加或移除单据
     * @param billing
     */
    private void distributeByPeriod(Billing billing, GoodsVo goods){
        // Turns every unit on the billing into one count of small units. It hands that count out
        // over availablePeriods in list order, each period taking at most its available quantity.
        // Each share is then split back into big, center and small units. Nothing happens when
        // billing or goods is null.
        if (billing != null && goods != null) {
            /** 小单位订货明细集合*/
            List<OrderDtlVo> smallOrderDetails = new ArrayList<>();
            /** 中单位订货明细集合*/
            List<OrderDtlVo> centerOrderDetails = new ArrayList<>();
            /** 大单位订货明细集合*/
            List<OrderDtlVo> bigOrderDetails = new ArrayList<>();
            /** 小单位*/
            OrderDtlVo orderDetailsSmall = null;
            // Details already on the billing take precedence; those built by OrderUtils from goods
            // are used only where the billing has none.
            if (billing.getOrderDtlSmall() != null){
                orderDetailsSmall = billing.getOrderDtlSmall();
            }else {
                orderDetailsSmall = OrderUtils.getOrderDtlSmall(goods);
            }
            /** 中单位**/
            OrderDtlVo orderDetailsCenter = null;
            if (billing.getOrderDtlCenter() != null){
                orderDetailsCenter = billing.getOrderDtlCenter();
            }else {
                orderDetailsCenter = OrderUtils.getOrderDtlCenter(goods);
            }
            /** 大单位*/
            OrderDtlVo orderDetailsBig = null;
            if (billing.getOrderDtlBig() != null){
                orderDetailsBig = billing.getOrderDtlBig();
            }else {
                orderDetailsBig = OrderUtils.getOrderDtlBig(goods);
            }
            if (CollectionUtils.isNotEmpty(availablePeriods)){
                /** 大单位跟小单位包含多少个*/
                BigDecimal luQty = BigDecimal.ZERO;
                /** 中单位对应小单位的包含关系*/
                BigDecimal midQty = BigDecimal.ZERO;
                if (goods != null){
                    luQty = goods.getLuQty();
                    midQty = goods.getMidQty();
                }
                // qty is in small units, except that the big quantity of goods in neither
                // threeUnitSales nor bulkSales is added as it stands. Example: luQty 24, midQty 6,
                // ordering 2 big, 1 center and 3 small in threeUnitSales gives 48 + 6 + 3 = 57.
                BigDecimal qty = BigDecimal.ZERO;
                if (orderDetailsSmall != null && NumberUtils.isNotZero(orderDetailsSmall.getSaleQty())){
                    qty = orderDetailsSmall.getSaleQty();
                }
                if (orderDetailsCenter != null && NumberUtils.isNotZero(orderDetailsCenter.getSaleQty())){
                    // Center quantity counts only in threeUnitSales; in other modes it is left out
                    // of qty.
                    if (goods.getSaleMode() != null && Goods.SaleMode.threeUnitSales.equals(goods.getSaleMode())){
                        qty = NumberUtils.add(qty, NumberUtils.multiply(orderDetailsCenter.getSaleQty(), midQty));
                    }
                }
                if (orderDetailsBig != null && NumberUtils.isNotZero(orderDetailsBig.getSaleQty())){
                    if (goods.getSaleMode() != null && (Goods.SaleMode.threeUnitSales.equals(goods.getSaleMode())
                            || Goods.SaleMode.bulkSales.equals(goods.getSaleMode()))){
                        qty = NumberUtils.add(qty, NumberUtils.multiply(orderDetailsBig.getSaleQty(), luQty));
                    }else {
                        qty = NumberUtils.add(qty, orderDetailsBig.getSaleQty());
                    }
                }
                int availableSize = availablePeriods.size();
                // Once qty reaches zero the remaining periods are skipped. Any qty still left
                // after the last period is placed in no detail.
                for (int i = 0; i < availableSize; i++){
                    if (NumberUtils.isNotZero(qty)){
                        // Detail objects for this period are taken from OrderUtils on each pass,
                        // based on the ones chosen above.
                        OrderDtlVo smallOrderDtl = OrderUtils.getOrderDtlSmall(orderDetailsSmall);
                        OrderDtlVo centerOrderDtl = OrderUtils.getOrderDtlCenter(orderDetailsCenter);
                        OrderDtlVo bigOrderDtl = OrderUtils.getOrderDtlBig(orderDetailsBig);
                        String itemProductionDate = availablePeriods.get(i).getProductionDate();
                        BigDecimal itemOrderableQty = BigDecimal.ZERO;
                        if (NumberUtils.isNotZero(availablePeriods.get(i).getQty())){
                            itemOrderableQty = availablePeriods.get(i).getQty();
                        }
                        // Periods whose available quantity is zero or negative get nothing.
                        if (itemOrderableQty.compareTo(BigDecimal.ZERO) == 1){
                            // qty fits in this period, so all of it goes here and qty becomes zero
                            // below.
                            if (qty.compareTo(itemOrderableQty) != 1){
                        /*若订货数量小于或等于某个日期下的可用数量，则将该生产日期下的订货数量赋值为qty，
                        * 剩余数量清零
                        * */
                                if (goods != null && goods.getSaleMode() != null){
                                    if (Goods.SaleMode.threeUnitSales.equals(goods.getSaleMode())){
                                        if (NumberUtils.isNotZero(luQty)){
                                            if (NumberUtils.isNotZero(midQty)){
                                                smallOrderDtl.setProductionDate(itemProductionDate);
                                                centerOrderDtl.setProductionDate(itemProductionDate);
                                                bigOrderDtl.setProductionDate(itemProductionDate);

                                                // Example: qty 57, luQty 24, midQty 6. 57 / 24 = 2
                                                // rest 9, then 9 / 6 = 1 rest 3, giving 2 big, 1
                                                // center and 3 small.
                                                BigDecimal[] bigResultArray = qty.divideAndRemainder(luQty);
                                                BigDecimal[] centerResultArray = bigResultArray[1].divideAndRemainder(midQty);
                                                bigOrderDtl.setSaleQty(bigResultArray[0]);
                                                centerOrderDtl.setSaleQty(centerResultArray[0]);
                                                smallOrderDtl.setSaleQty(centerResultArray[1]);
                                            }else {
                                                bigOrderDtl.setProductionDate(itemProductionDate);
                                                centerOrderDtl.setProductionDate(itemProductionDate);
                                                smallOrderDtl.setProductionDate(itemProductionDate);

                                                // Without midQty the rest after whole big units
                                                // stays in small units, and center is set to zero.
                                                BigDecimal[] resultArray = qty.divideAndRemainder(luQty);
                                                bigOrderDtl.setSaleQty(resultArray[0]);
                                                centerOrderDtl.setSaleQty(BigDecimal.ZERO);
                                                smallOrderDtl.setSaleQty(resultArray[1]);
                                            }
                                        }else {
                                            // Without luQty nothing can be grouped, so all of qty
                                            // goes to the small unit.
                                            smallOrderDtl.setProductionDate(itemProductionDate);
                                            smallOrderDtl.setSaleQty(qty);
                                        }
                                    }else if (goods.getSaleMode().equals(Goods.SaleMode.bulkSales)){

                                        if (NumberUtils.isNotZero(luQty)){
                                            BigDecimal[] resultArray = qty.divideAndRemainder(luQty);
                                            bigOrderDtl.setProductionDate(itemProductionDate);
                                            smallOrderDtl.setProductionDate(itemProductionDate);

                                            bigOrderDtl.setSaleQty(resultArray[0]);
                                            smallOrderDtl.setSaleQty(resultArray[1]);
                                        }else {
                                            smallOrderDtl.setProductionDate(itemProductionDate);
                                            smallOrderDtl.setSaleQty(qty);
                                        }
                                    }else if (Goods.SaleMode.entireSales.equals(goods.getSaleMode())){
                                        // entireSales puts the whole quantity on the big unit
                                        // without conversion.
                                        bigOrderDtl.setProductionDate(itemProductionDate);
                                        bigOrderDtl.setSaleQty(qty);
                                    }else {
                                        smallOrderDtl.setProductionDate(itemProductionDate);
                                        smallOrderDtl.setSaleQty(qty);
                                    }
                                }else {
                                    smallOrderDtl.setProductionDate(itemProductionDate);
                                    smallOrderDtl.setSaleQty(qty);
                                }
                                qty = BigDecimal.ZERO;
                            }else {
                        /*
                        * 若订货数量大于某个日期下的可用数量，则将该生产日期下的订货数量赋值为对应的日期可订货数量，
                        * 并计算剩余数量，更新qty
                        * */
                                if (goods != null && goods.getSaleMode() != null){
                                    if (Goods.SaleMode.threeUnitSales.equals(goods.getSaleMode())){
                                        if (NumberUtils.isNotZero(luQty)){
                                            if (NumberUtils.isNotZero(midQty)){
                                                if (NumberUtils.isNotZero(itemOrderableQty)){
                                                    BigDecimal[] bigResultArray = itemOrderableQty.divideAndRemainder(luQty);
                                                    BigDecimal[] centerResultArray = bigResultArray[1].divideAndRemainder(midQty);

                                                    bigOrderDtl.setProductionDate(itemProductionDate);
                                                    centerOrderDtl.setProductionDate(itemProductionDate);
                                                    smallOrderDtl.setProductionDate(itemProductionDate);

                                                    bigOrderDtl.setSaleQty(bigResultArray[0]);
                                                    centerOrderDtl.setSaleQty(centerResultArray[0]);
                                                    smallOrderDtl.setSaleQty(centerResultArray[1]);
                                                }else {
                                                    bigOrderDtl.setProductionDate(itemProductionDate);
                                                    centerOrderDtl.setProductionDate(itemProductionDate);
                                                    smallOrderDtl.setProductionDate(itemProductionDate);

                                                    bigOrderDtl.setSaleQty(BigDecimal.ZERO);
                                                    centerOrderDtl.setSaleQty(BigDecimal.ZERO);
                                                    smallOrderDtl.setSaleQty(BigDecimal.ZERO);
                                                }

                                            }else {
                                                if (NumberUtils.isNotZero(itemOrderableQty)){
                                                    BigDecimal[] bigResultArray = itemOrderableQty.divideAndRemainder(luQty);
                                                    bigOrderDtl.setProductionDate(itemProductionDate);
                                                    centerOrderDtl.setProductionDate(itemProductionDate);
                                                    smallOrderDtl.setProductionDate(itemProductionDate);

                                                    bigOrderDtl.setSaleQty(bigResultArray[0]);
                                                    centerOrderDtl.setSaleQty(BigDecimal.ZERO);
                                                    smallOrderDtl.setSaleQty(bigResultArray[1]);

                                                }else {
                                                    bigOrderDtl.setProductionDate(itemProductionDate);
                                                    centerOrderDtl.setProductionDate(itemProductionDate);
                                                    smallOrderDtl.setProductionDate(itemProductionDate);

                                                    bigOrderDtl.setSaleQty(BigDecimal.ZERO);
                                                    centerOrderDtl.setSaleQty(BigDecimal.ZERO);
                                                    smallOrderDtl.setSaleQty(BigDecimal.ZERO);
                                                }
                                            }
                                            // The split is exact, so packCount equals
                                            // itemOrderableQty, and qty keeps what still has to go
                                            // to later periods. Example: qty 57, 30 available,
                                            // luQty 24, midQty 6 gives 1 big, 1 center and 0
                                            // small, so packCount is 30 and qty becomes 27.
                                            BigDecimal packCount = NumberUtils.multiply(bigOrderDtl.getSaleQty(), luQty);
                                            BigDecimal centerCount = NumberUtils.multiply(centerOrderDtl.getSaleQty(), midQty);
                                            packCount = NumberUtils.add(packCount, centerCount);
                                            packCount = NumberUtils.add(packCount, smallOrderDtl.getSaleQty());
                                            qty = NumberUtils.subtract(qty, packCount);
                                        }else {
                                            smallOrderDtl.setProductionDate(itemProductionDate);
                                            smallOrderDtl.setSaleQty(itemOrderableQty);
                                            qty = NumberUtils.subtract(qty, smallOrderDtl.getSaleQty());
                                        }
                                    }else if (goods.getSaleMode().equals(Goods.SaleMode.bulkSales)){
                                        if (NumberUtils.isNotZero(luQty)){
                                            if (NumberUtils.isNotZero(itemOrderableQty)){
                                                BigDecimal[] resultArray = itemOrderableQty.divideAndRemainder(luQty);
                                                bigOrderDtl.setProductionDate(itemProductionDate);
                                                smallOrderDtl.setProductionDate(itemProductionDate);

                                                bigOrderDtl.setSaleQty(resultArray[0]);
                                                smallOrderDtl.setSaleQty(resultArray[1]);
                                            }else {
                                                bigOrderDtl.setProductionDate(itemProductionDate);
                                                smallOrderDtl.setProductionDate(itemProductionDate);

                                                bigOrderDtl.setSaleQty(BigDecimal.ZERO);
                                                smallOrderDtl.setSaleQty(BigDecimal.ZERO);
                                            }

                                            // Same bookkeeping for bulkSales: big times luQty plus
                                            // small gives back the period's quantity, which is
                                            // taken off qty.
                                            BigDecimal bulkCount = NumberUtils.multiply(bigOrderDtl.getSaleQty(), luQty);
                                            bulkCount = NumberUtils.add(bulkCount, smallOrderDtl.getSaleQty());
                                            qty = NumberUtils.subtract(qty, bulkCount);

                                        }else {
                                            smallOrderDtl.setProductionDate(itemProductionDate);
                                            smallOrderDtl.setSaleQty(itemOrderableQty);
                                            qty = NumberUtils.subtract(qty, smallOrderDtl.getSaleQty());
                                        }
                                    }else if (goods.getSaleMode().equals(Goods.SaleMode.entireSales)){
                                        bigOrderDtl.setProductionDate(itemProductionDate);
                                        bigOrderDtl.setSaleQty(itemOrderableQty);
                                        qty = NumberUtils.subtract(qty, bigOrderDtl.getSaleQty());
                                    }else {
                                        smallOrderDtl.setProductionDate(itemProductionDate);
                                        smallOrderDtl.setSaleQty(itemOrderableQty);
                                        qty = NumberUtils.subtract(qty, smallOrderDtl.getSaleQty());
                                    }
                                }else {
                                    smallOrderDtl.setProductionDate(itemProductionDate);
                                    smallOrderDtl.setSaleQty(itemOrderableQty);
                                    qty = NumberUtils.subtract(qty, smallOrderDtl.getSaleQty());
                                }

                            }
                            // Only details with a nonzero quantity are kept, so a period may add
                            // to some unit lists and not others.
                            if (smallOrderDtl != null && NumberUtils.isNotZero(smallOrderDtl.getSaleQty())){
                                smallOrderDetails.add(smallOrderDtl);
                            }
                            if (centerOrderDtl != null && NumberUtils.isNotZero(centerOrderDtl.getSaleQty())){
                                centerOrderDetails.add(centerOrderDtl);
                            }
                            if (bigOrderDtl != null && NumberUtils.isNotZero(bigOrderDtl.getSaleQty())){
                                bigOrderDetails.add(bigOrderDtl);
                            }
                        }
                    }
                }
            }
            // An empty list leaves the billing's existing detail for that unit as it was, for
            // example when no period had stock.
            if (CollectionUtils.isNotEmpty(smallOrderDetails)){
                billing.setOrderDtlSmall(smallOrderDetails);
            }
            if (CollectionUtils.isNotEmpty(centerOrderDetails)){
                billing.setOrderDtlCenter(centerOrderDetails);
            }
            if (CollectionUtils.isNotEmpty(bigOrderDetails)){
                billing.setOrderDtlBig(bigOrderDetails);
            }
            // The billing stays in the list only while it has some order detail or gift; otherwise
            // it is taken out.
            if (billing.haveOrderDtl() || billing.haveGift()){
                addBilling(billing);
            }else {
                removeBilling(billing);
            }
        }
    }

    /**
     * 折扣率键盘弹出后的回调,需要处理折扣率设置给商品,重新加载商品列表数据,重新计算总额
     */
    private void showDiscountKeyboard() {
        /**key盘的值**/
        defaultDiscountRate = NumberUtils.toBigDecimal(discountRateView.getText().toString());
        // The keyboard opens with the rate currently shown, which has also just replaced
        // defaultDiscountRate.
        numberKeyboardManager.show(true, defaultDiscountRate, null, null, null, null, new NumberKeyboardFragment.Callback() {
            @Override
            public boolean callback(String text, String unit) {
                // Empty input is accepted and no rate changes.
                if (StringUtils.isEmpty(text)) {
                    return true;
                }
                // Accepts rates from 1 to 200 inclusive. Anything else shows a tip and returns
                // false, and no billing changes.
                if (NumberUtils.toBigDecimal(text).compareTo(BigDecimal.ONE) == 0 || (NumberUtils.toBigDecimal(text).compareTo(BigDecimal.ONE) == 1
                        && NumberUtils.toBigDecimal(text).compareTo(new BigDecimal(200)) == - 1)
                        || NumberUtils.toBigDecimal(text).compareTo(new BigDecimal(200)) == 0) {
                    discountRateView.setText(NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(NumberUtils.toBigDecimal(text)));
                } else {
                    ToastUtils.showLong(R.string.discount_tips_two);
                    return false;
                }
                defaultDiscountRate = NumberUtils.toBigDecimal(text);
                // The new rate goes only to billings whose detail is not flagged by
                // getIsUpateDiscountRate. The big detail's flag decides when present, else the
                // small one's, and billings with neither are skipped.
                for (Billing b : billings) {
                    if (b != null) {
                        if (b.getOrderDtlBig() != null) {
                            if (b.getOrderDtlBig().getIsUpateDiscountRate() == null || b.getOrderDtlBig().getIsUpateDiscountRate() == false) {
                                b.setDiscountRate(defaultDiscountRate);
                            }
                        } else if (b.getOrderDtlSmall() != null) {
                            if (b.getOrderDtlSmall().getIsUpateDiscountRate() == null || b.getOrderDtlSmall().getIsUpateDiscountRate() == false) {
                                b.setDiscountRate(defaultDiscountRate);
                            }
                        }
                    }
                }
                // The list is refreshed and the total recomputed after the rates change.
                mBillingAdapter.notifyDataSetChanged();
                calculateTotal();
                return true;
            }
        });
    }

    /**
     * 加载客户资料
     */
    public void loadCustomerDetails() {
        // Uses the current customer's id. On success the result replaces customer, whose delivery
        // warehouse loadingAvailablePeriodData reads by default, and also becomes the order's
        // delivery warehouse.
        LoadCustomerDetailAsyncTask task = new LoadCustomerDetailAsyncTask(this, customer.getId());
        task.setAsyncTaskCallback(new AsyncTaskCallback<LoadCustomerDetailAsyncTaskResult>() {
            @Override
            public void action(LoadCustomerDetailAsyncTaskResult result) {
                if (result != null) {
                    if (result.getStatus() != 0) {
                        AsyncTaskUtils.handleMessage(BillingActivity.this, result, 6,
                                new AsyncTaskUtils.ErrorCallback() {
                                    @Override
                                    public void loadError(String error) {
                                        showLoadError(error);
                                    }
                                });
                    } else {
                        customer = result.getCustomer();
                        if (customer != null) {
                            // 设置配送仓库
                            order.setDeliveryWarehouse(customer.getDeliveryWarehouse());
                        }
                    }
                } else {
                    // A null result shows the error view and a toast with the same message.
                    showLoadError(AsyncTaskUtils.getMessageString(BillingActivity.this, result, R.string.loading_fail));
                    ToastUtils.showLong(AsyncTaskUtils.getMessageString(BillingActivity.this, result, R.string.loading_fail));
                }
                dismissLoading();
            }
            private void showLoadError(String message) {
                // The retry shows loading again and repeats the whole load.
                loadErrorViewManager.show(message, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        NBSActionInstrumentation.onClickEventEnter(v, this);
                        showLoading();
                        loadCustomerDetails();
                        NBSActionInstrumentation.onClickEventExit();
                    }
                });
            }
        });
        task.execute();
        // Loading is shown after execute, and the callback dismisses it whatever the result.
        showLoading();
    }

}
