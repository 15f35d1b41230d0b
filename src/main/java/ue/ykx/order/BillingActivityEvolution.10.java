package ue.ykx.order;
import android.view.View;
import android.widget.TextView;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.BooleanUtils;
import org.apache.commons.lang3.StringUtils;
import ue.core.bas.entity.Customer;
import ue.core.bas.entity.Goods;
import ue.core.bas.vo.GoodsVo;
import ue.core.biz.asynctask.LoadGoodsStockAvailablePeriodListAsyncTask;
import ue.core.biz.asynctask.result.LoadGoodsStockAvailablePeriodListAsyncTaskResult;
import ue.core.biz.entity.GoodsStockAvailablePeriod;
import ue.core.biz.vo.OrderDtlVo;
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
import ue.ykx.util.NumberKeyboardManager;
import ue.ykx.util.OrderUtils;
import ue.ykx.util.ToastUtils;
import ue.ykx.view.NumberKeyboardFragment;

@NBSInstrumented
public class BillingActivityEvolution extends BaseActivity implements View.OnClickListener,
		EditListHandler.ActionControl {

	private Customer customer;

	private boolean canOrderAllStock = false;//为true且非车销时,加载可用库存不限定仓库
    private String selectedWarehouse;//当前选择的仓库
    private boolean deliveryWarehouseFixed = false;

	private NumberKeyboardManager numberKeyboardManager;
    private BigDecimal defaultDiscountRate = new BigDecimal(100);

	/**
	 * 从网络传过来的货位可用量信息
	 */
	private List<GoodsStockAvailablePeriod> goodsStockAvailablePeriods;

	/** 整单折扣率显示 */
	private TextView discountRateText;

	private List<Billing> billings;

	public CommonAdapter<GoodsVo> mBillingAdapter;

	/**
	 *  加载当前可选择日期中可售商品
     * @param billing
     * @param goodsVo
     */
	private void loadingAvailablePeriodData(final Billing billing, final GoodsVo goodsVo) {
        String warehouseId = customer.getDeliveryWarehouse();
        // The selected warehouse wins only when the delivery warehouse is fixed and a selection
        // exists; otherwise truck sales use the last warehouse and other sales the customer's
        // delivery warehouse.
        if(BooleanUtils.isTrue(deliveryWarehouseFixed) && StringUtils.isNotEmpty(selectedWarehouse)){
            warehouseId = selectedWarehouse;
        }else if(isTruckSale()){
            warehouseId = PrincipalUtils.getLastWarehouse(this);
        }
		// Whole-stock ordering outside truck sales clears any warehouse chosen above, so stock
		// loads without a warehouse filter.
		if(canOrderAllStock && !isTruckSale()){
			warehouseId = null;
		}

		LoadGoodsStockAvailablePeriodListAsyncTask loadGoodsStockAvailablePeriodListAsyncTask = new LoadGoodsStockAvailablePeriodListAsyncTask(BillingActivityEvolution.this,0,null,true,goodsVo.getId(),warehouseId,null,null);
		loadGoodsStockAvailablePeriodListAsyncTask.setAsyncTaskCallback(new AsyncTaskCallback<LoadGoodsStockAvailablePeriodListAsyncTaskResult>(){
			@Override
			public void action(
					LoadGoodsStockAvailablePeriodListAsyncTaskResult loadGoodsStockAvailablePeriodListAsyncTaskResult) {
				if(loadGoodsStockAvailablePeriodListAsyncTaskResult != null){
					if(loadGoodsStockAvailablePeriodListAsyncTaskResult.getStatus() != 0){
						//加载可用库存不成功
						AsyncTaskUtils.getMessageString(BillingActivityEvolution.this, null, R.string.loading_fail);
					}else {
						if(goodsStockAvailablePeriods == null){
							goodsStockAvailablePeriods = new ArrayList<GoodsStockAvailablePeriod>();
						}
						goodsStockAvailablePeriods = loadGoodsStockAvailablePeriodListAsyncTaskResult.getGoodsStockAvailablePeriod();
						// With no periods returned, one placeholder period carrying the goods' qty
						// (zero without goods) is added, so allocation still has one entry to
						// assign the ordered quantity to.
						if(CollectionUtils.isEmpty(goodsStockAvailablePeriods)){
							GoodsStockAvailablePeriod goodsStockAvailablePeriod = new GoodsStockAvailablePeriod();
							goodsStockAvailablePeriod.setProductionDate("xxxx-xx-xx");
							if(goodsVo != null){
								goodsStockAvailablePeriod.setQty(goodsVo.getQty());
							}else {
								goodsStockAvailablePeriod.setQty(BigDecimal.ZERO);
							}
							goodsStockAvailablePeriods.add(goodsStockAvailablePeriod);
						}
						allocateAvailablePeriods(billing,goodsVo);
					}
				}
				// Runs for a null result and for a failed load as well, so the loading state
				// always ends.
				dismissLoading();
			}
		});
		loadGoodsStockAvailablePeriodListAsyncTask.execute();
	}

	/**
	 * 分配货位的日期以及数量
	 * @param billing
	 */
	private void allocateAvailablePeriods(Billing billing,GoodsVo goods){
		if(billing == null){
			return;
		}
		if(goods == null){
			return;
		}
		List<OrderDtlVo> orderDtlSmalls = new ArrayList<OrderDtlVo>();
		List<OrderDtlVo> orderDtlCenters = new ArrayList<OrderDtlVo>();
		List<OrderDtlVo> orderDtlBigs = new ArrayList<OrderDtlVo>();
		OrderDtlVo orderDtlSmall = null;
		if(billing.getOrderDtlSmall() != null){
			orderDtlSmall = billing.getOrderDtlSmall();
		}else {
			orderDtlSmall = OrderUtils.getOrderDtlSmall(goods);
		}
		OrderDtlVo orderDtlCenter = null;
		if(billing.getOrderDtlCenter() != null){
			orderDtlCenter = billing.getOrderDtlCenter();
		}else {
			orderDtlCenter = OrderUtils.getOrderDtlCenter(goods);
		}
		OrderDtlVo orderDtlBig = null;
		if(billing.getOrderDtlBig() != null){
			orderDtlBig = billing.getOrderDtlBig();
		}else {
			orderDtlBig = OrderUtils.getOrderDtlBig(goods);
		}
		if(CollectionUtils.isNotEmpty(goodsStockAvailablePeriods)) {
			BigDecimal luQty = BigDecimal.ZERO;
			BigDecimal midQty = BigDecimal.ZERO;
			if(goods != null) {
				luQty = goods.getLuQty();
				midQty = goods.getMidQty();
			}
			// The order is totalled in small units. Three-unit sales, luQty 12, midQty 4, big 2,
			// center 1, small 3 give 24 + 4 + 3 = 31. Centre qty counts only in three-unit sales.
			BigDecimal saleQty = BigDecimal.ZERO;
			if(orderDtlSmall != null && NumberUtils.isNotZero(orderDtlSmall.getSaleQty())) {
				saleQty = orderDtlSmall.getSaleQty();
			}
			if(orderDtlCenter != null && NumberUtils.isNotZero(orderDtlCenter.getSaleQty())) {
				if(goods.getSaleMode() != null && Goods.SaleMode.threeUnitSales.equals(goods.getSaleMode())) {
					saleQty = NumberUtils.add(saleQty,NumberUtils.multiply(orderDtlCenter.getSaleQty(),midQty));
				}
			}
			if(orderDtlBig != null && NumberUtils.isNotZero(orderDtlBig.getSaleQty())) {
				if(goods.getSaleMode() != null && (Goods.SaleMode.threeUnitSales.equals(goods.getSaleMode())|| Goods.SaleMode.bulkSales.equals(goods.getSaleMode()))) {
					saleQty = NumberUtils.add(saleQty,NumberUtils.multiply(orderDtlBig.getSaleQty(),luQty));
				}else {
					saleQty = NumberUtils.add(saleQty,orderDtlBig.getSaleQty());
				}
			}
			// Periods are consumed in list order; each period with stock takes what it can until
			// saleQty reaches zero. Quantity beyond the stock of all periods is not assigned to
			// any period.
			for (int availableIndex = 0,size = goodsStockAvailablePeriods.size(); availableIndex < size; availableIndex++) {
				//更新商品的数量和生产日期
				if(NumberUtils.isNotZero(saleQty)) {
					OrderDtlVo originOrderSmall = OrderUtils.getOrderDtlSmall(orderDtlSmall);
					OrderDtlVo originOrderCenter = OrderUtils.getOrderDtlCenter(orderDtlCenter);
					OrderDtlVo originOrderBig = OrderUtils.getOrderDtlBig(orderDtlBig);
					String productionDate = goodsStockAvailablePeriods.get(availableIndex).getProductionDate();
					// A null or zero period qty counts as zero, and such periods are skipped.
					BigDecimal qty = NumberUtils.isNotZero(goodsStockAvailablePeriods.get(availableIndex).getQty()) ? goodsStockAvailablePeriods.get(availableIndex).getQty() : BigDecimal.ZERO;
					//当前日期的可用数量大于0
					if(qty.compareTo(BigDecimal.ZERO) > 0) {
						boolean needBack = false;
						// saleQty does not exceed this period's stock, so the whole remainder goes
						// to this period and saleQty is set to zero afterwards.
						if(saleQty.compareTo(qty) != 1) {
							if(goods != null && goods.getSaleMode() != null) {
								if(goods.getSaleMode().equals(Goods.SaleMode.threeUnitSales)) {//三单位销售
									if(NumberUtils.isNotZero(luQty)) {
										// Splits into big, then centre, then small units: 31 with
										// luQty 12 and midQty 4 gives 2 big, remainder 7, then 1
										// centre and 3 small.
										BigDecimal[] orderBigNums = saleQty.divideAndRemainder(luQty);
										if(NumberUtils.isNotZero(midQty)) {
											BigDecimal[] orderCenterNums = orderBigNums[1].divideAndRemainder(midQty);
											originOrderBig.setProductionDate(productionDate);
											originOrderCenter.setProductionDate(productionDate);
											originOrderSmall.setProductionDate(productionDate);
											originOrderBig.setSaleQty(orderBigNums[0]);
											originOrderCenter.setSaleQty(orderCenterNums[0]);
											originOrderSmall.setSaleQty(orderCenterNums[1]);
										}else {
											originOrderBig.setProductionDate(productionDate);
											originOrderCenter.setProductionDate(productionDate);
											originOrderSmall.setProductionDate(productionDate);
											originOrderBig.setSaleQty(orderBigNums[0]);
											originOrderCenter.setSaleQty(BigDecimal.ZERO);
											originOrderSmall.setSaleQty(orderBigNums[1]);
										}
									}else {
										// Without luQty the quantity cannot be converted, so
										// everything is booked in small units.
										originOrderSmall.setProductionDate(productionDate);
										originOrderSmall.setSaleQty(saleQty);
									}
								}else if(goods.getSaleMode().equals(Goods.SaleMode.bulkSales)) {//商品散销
									if(NumberUtils.isNotZero(luQty)) {
										BigDecimal[] orderBigNums = saleQty.divideAndRemainder(luQty);
										originOrderBig.setProductionDate(productionDate);
										originOrderSmall.setProductionDate(productionDate);
										originOrderBig.setSaleQty(orderBigNums[0]);
										originOrderSmall.setSaleQty(orderBigNums[1]);
									}else {
										originOrderSmall.setProductionDate(productionDate);
										originOrderSmall.setSaleQty(saleQty);
									}
								}else if(goods.getSaleMode().equals(Goods.SaleMode.entireSales)){//商品整件销售
									originOrderBig.setProductionDate(productionDate);
									originOrderBig.setSaleQty(saleQty);
								}else {//商品零售
									originOrderSmall.setProductionDate(productionDate);
									originOrderSmall.setSaleQty(saleQty);
								}
							}else {
								originOrderSmall.setProductionDate(productionDate);
								originOrderSmall.setSaleQty(saleQty);
							}
							saleQty = BigDecimal.ZERO;
						}else {
							// The period holds less than is still needed, so its whole stock is
							// taken, split into units, and subtracted from saleQty.
							if(goods != null && goods.getSaleMode() != null) {
								if(Goods.SaleMode.threeUnitSales.equals(goods.getSaleMode())) {
									if(NumberUtils.isNotZero(luQty)) {
										if(NumberUtils.isNotZero(midQty)) {//三单位销售
											if(NumberUtils.isNotZero(qty)) {
												// qty 20 with luQty 12 and midQty 4 gives 1 big,
												// remainder 8, then 2 centre and 0 small.
												BigDecimal[] orderBigNums = qty.divideAndRemainder(luQty);
												BigDecimal[] orderCenterNums = orderBigNums[1].divideAndRemainder(midQty);
												originOrderBig.setProductionDate(productionDate);
												originOrderCenter.setProductionDate(productionDate);
												originOrderSmall.setProductionDate(productionDate);
												originOrderBig.setSaleQty(orderBigNums[0]);
												originOrderCenter.setSaleQty(orderCenterNums[0]);
												originOrderSmall.setSaleQty(orderCenterNums[1]);
											}else {
												originOrderBig.setProductionDate(productionDate);
												originOrderCenter.setProductionDate(productionDate);
												originOrderSmall.setProductionDate(productionDate);
												originOrderBig.setSaleQty(BigDecimal.ZERO);
												originOrderCenter.setSaleQty(BigDecimal.ZERO);
												originOrderSmall.setSaleQty(BigDecimal.ZERO);
											}
										}else {//无中包装数量,只按件和单位分配
											if(NumberUtils.isNotZero(qty)) {
												BigDecimal[] orderBigNums = qty.divideAndRemainder(luQty);
												originOrderBig.setProductionDate(productionDate);
												originOrderCenter.setProductionDate(productionDate);
												originOrderSmall.setProductionDate(productionDate);
												originOrderBig.setSaleQty(orderBigNums[0]);
												originOrderCenter.setSaleQty(BigDecimal.ZERO);
												originOrderSmall.setSaleQty(orderBigNums[1]);
											}else {
												originOrderBig.setProductionDate(productionDate);
												originOrderCenter.setProductionDate(productionDate);
												originOrderSmall.setProductionDate(productionDate);
												originOrderBig.setSaleQty(BigDecimal.ZERO);
												originOrderCenter.setSaleQty(BigDecimal.ZERO);
												originOrderSmall.setSaleQty(BigDecimal.ZERO);
											}

										}
									}else {//单位
										originOrderSmall.setProductionDate(productionDate);
										originOrderSmall.setSaleQty(qty);
										saleQty = NumberUtils.subtract(saleQty,originOrderSmall.getSaleQty());
										// saleQty was already reduced here, so the combined
										// subtraction below must be skipped.
										needBack = true;
									}
									//按件、中包装和单位分配后,从需要销售的总数中减去已分配的数量
									if(!needBack) {
										// Converts the booked units back to small units: 1 big, 2
										// centre, 0 small is 12 + 8 + 0 = 20 taken off saleQty.
										saleQty = NumberUtils.subtract(saleQty,NumberUtils.add(NumberUtils.add(NumberUtils.multiply(originOrderBig.getSaleQty(),luQty),NumberUtils.multiply(originOrderCenter.getSaleQty(),midQty)),originOrderSmall.getSaleQty()));
									}
								}else if(Goods.SaleMode.bulkSales.equals(goods.getSaleMode())) {//商品散销模式下只有件和单位
									if(NumberUtils.isNotZero(luQty)) {
										if(NumberUtils.isNotZero(qty)) {
											BigDecimal[] orderBigNums = qty.divideAndRemainder(luQty);
											originOrderBig.setProductionDate(productionDate);
											originOrderSmall.setProductionDate(productionDate);
											originOrderBig.setSaleQty(orderBigNums[0]);
											originOrderSmall.setSaleQty(orderBigNums[1]);
										}else {
											originOrderBig.setProductionDate(productionDate);
											originOrderSmall.setProductionDate(productionDate);
											originOrderBig.setSaleQty(BigDecimal.ZERO);
											originOrderSmall.setSaleQty(BigDecimal.ZERO);
										}
									}else {
										originOrderSmall.setProductionDate(productionDate);
										originOrderSmall.setSaleQty(qty);
										saleQty = NumberUtils.subtract(saleQty,originOrderSmall.getSaleQty());
										needBack = true;
									}
									//更新需要剩余的数量
									if(!needBack) {
										saleQty = NumberUtils.subtract(saleQty,NumberUtils.add(NumberUtils.multiply(originOrderBig.getSaleQty(),luQty),originOrderSmall.getSaleQty()));
									}
								}else if(Goods.SaleMode.entireSales.equals(goods.getSaleMode())){
									originOrderBig.setProductionDate(productionDate);
									originOrderBig.setSaleQty(qty);
									saleQty = NumberUtils.subtract(saleQty,originOrderBig.getSaleQty());
								}else {//商品零售
									originOrderSmall.setProductionDate(productionDate);
									originOrderSmall.setSaleQty(qty);
									saleQty = NumberUtils.subtract(saleQty,originOrderSmall.getSaleQty());
								}
							}else {
								originOrderSmall.setProductionDate(productionDate);
								originOrderSmall.setSaleQty(qty);
								saleQty = NumberUtils.subtract(saleQty,originOrderSmall.getSaleQty());
							}
						}
						// Only details with a nonzero quantity are collected; each period can add
						// one entry per unit.
						if(originOrderSmall != null && NumberUtils.isNotZero(originOrderSmall.getSaleQty())) {
							orderDtlSmalls.add(originOrderSmall);
						}
						if(originOrderCenter != null && NumberUtils.isNotZero(originOrderCenter.getSaleQty())) {
							orderDtlCenters.add(originOrderCenter);
						}
						if(originOrderBig != null && NumberUtils.isNotZero(originOrderBig.getSaleQty())) {
							orderDtlBigs.add(originOrderBig);
						}
					}
				}
			}
		}
		// A list replaces the billing's detail only when something was allocated, so an empty
		// result leaves the existing detail in place.
		if(CollectionUtils.isNotEmpty(orderDtlSmalls)){
			billing.setOrderDtlSmall(orderDtlSmalls);
		}
		if(CollectionUtils.isNotEmpty(orderDtlCenters)){
			billing.setOrderDtlCenter(orderDtlCenters);
		}
		if(CollectionUtils.isNotEmpty(orderDtlBigs)){
			billing.setOrderDtlBig(orderDtlBigs);
		}
		// Billings left with neither order detail nor gifts are removed from the order.
		if(billing.haveOrderDtl() || billing.haveGift()) {
			addBilling(billing);
		}else {
			removeBilling(billing);
		}
	}

	//显示更改整单折扣率的键盘
	private void showDiscountRateKeyboard(){
        // The keyboard starts from the rate currently shown, not from the last stored value.
        defaultDiscountRate = NumberUtils.toBigDecimal(discountRateText.getText().toString());
		numberKeyboardManager.show(
				true
				,defaultDiscountRate
                ,null
				,null
				,null
				,null
				,new NumberKeyboardFragment.Callback() {
					@Override
					public boolean callback(String selectedNumberValuePositive, String selectedNumberValueNegative) {
						// Empty input closes the keyboard without changing the rate.
						if(StringUtils.isEmpty(selectedNumberValuePositive)){
							return true;
						}
                        // Accepts only rates from 1 to 200 inclusive; anything below 1 or above
                        // 200 shows a tip and returns false to reject the value.
                        if((NumberUtils.toBigDecimal(selectedNumberValuePositive).compareTo(BigDecimal.ONE) != 0
                                && ((NumberUtils.toBigDecimal(selectedNumberValuePositive).compareTo(BigDecimal.ONE) != 1)
                                || (NumberUtils.toBigDecimal(selectedNumberValuePositive).compareTo(new BigDecimal(200)) != -1)))
                                && NumberUtils.toBigDecimal(selectedNumberValuePositive).compareTo(new BigDecimal(200)) != 0) {
                            ToastUtils.showLong(R.string.discount_tips_two);
                            return false;
                        }
						discountRateText.setText(NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(NumberUtils.toBigDecimal(selectedNumberValuePositive)));
                        defaultDiscountRate = NumberUtils.toBigDecimal(selectedNumberValuePositive);
                        // The order-wide rate goes to every billing whose rate was not edited on
                        // its own. The big detail's flag is checked first; when a big detail
                        // exists the small detail's flag is not consulted, and billings with
                        // neither are left unchanged.
                        for (Billing billing : billings) {
                            if(billing != null) {
                                if(billing.getOrderDtlBig() != null){
                                    if(billing.getOrderDtlBig().getIsUpateDiscountRate() != null && billing.getOrderDtlBig().getIsUpateDiscountRate()){
                                        continue;
                                    }
                                    billing.setDiscountRate(defaultDiscountRate);
                                }else if(billing.getOrderDtlSmall() != null){
                                    if(billing.getOrderDtlSmall().getIsUpateDiscountRate() == null || !billing.getOrderDtlSmall().getIsUpateDiscountRate()){
                                        billing.setDiscountRate(defaultDiscountRate);
                                    }
                                }
                            }
                        }
						// The list is refreshed before totals are recalculated with the new rates.
						mBillingAdapter.notifyDataSetChanged();
						calculateTotal();
						return true;
					}
				}
		);
	}
}
