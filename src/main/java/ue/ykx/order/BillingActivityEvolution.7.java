package ue.ykx.order;

import android.view.View;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import java.math.BigDecimal;
import org.apache.commons.lang3.BooleanUtils;
import org.apache.commons.lang3.StringUtils;
import ue.core.bas.entity.Customer;
import ue.core.bas.vo.GoodsVo;
import ue.core.biz.entity.Order;
import ue.core.biz.vo.OrderDtlVo;
import ue.core.biz.vo.OrderVo;
import ue.core.common.util.NumberUtils;
import ue.core.common.util.ObjectUtils;
import ue.core.common.util.PrincipalUtils;
import ue.ykx.R;
import ue.ykx.adapter.CommonAdapter;
import ue.ykx.base.BaseActivity;
import ue.ykx.order.dao.Billing;
import ue.ykx.util.EditListHandler;
import ue.ykx.util.NumberKeyboardManager;
import ue.ykx.util.OrderUtils;
import ue.ykx.util.ToastUtils;
import ue.ykx.view.ThreeKeyboardFragment;
import ue.ykx.view.ThreeKeyboardPresentFragment;

/**
 * Billing screen. The keyboard flow below edits the big, center and small sale rows and gift rows
 * of one Billing, and checks them against stock before saving.
 */
@NBSInstrumented
public class BillingActivityEvolution extends BaseActivity implements View.OnClickListener, EditListHandler.ActionControl {


	private NumberKeyboardManager numberKeyboardManager;

	private Customer customer;
	/**
	 * When true, a truck sale may bill more than the goods quantity on hand.
	 */
	private boolean allowNegativeInventory;
	/**
	 * When true, a non-truck order may bill more than the sale quantity shown on the keyboard.
	 */
	private boolean allowOverSaleQty;
	private String selectedWarehouse;
	private String transferWarehouse;
	private OrderVo addOrder;
	private OrderVo returnOrder;
	private OrderVo order;
	private int orderType;

	public CommonAdapter<GoodsVo> mBillingAdapter;
	/**
	 * When true, the keyboards get a null warehouse instead of the order's delivery warehouse.
	 */
	private boolean canOrderAllStock = false;
	/**
	 * Fallback discount rate for a billing when no row-level or recent rate applies.
	 */
	private BigDecimal defaultDiscountRate = new BigDecimal(100);

	/**
	 * When set, the keyboard quantities are always summed in small units and split back into whole
	 * big and center units.
	 */
	private boolean availablePeriodMode = false;

	/**
	 * Gift type stamped onto every gift row that saveQtys keeps.
	 */
	private String defaultGiftType2 = "\u6807\u51c6";

	/**
	 * A value of 41 makes the gift keyboard save all quantities as negatives and skip the stock
	 * checks.
	 */
	private int billingType = 1;
	private boolean isMixBilling = false;

	// Shows the quantity keyboard for a goods item and writes the entered quantities back to the billing.
	private void showThreeKeyboard(final Billing billing, final GoodsVo goodsVo) {
		// Billings that already hold available-period rows go through startPlaceOrder instead of
		// this keyboard.
		if (billing.haveAvailableOrderDtl() || billing.haveAvailableGift()) {
			startPlaceOrder(billing, null, goodsVo);
		} else {
			// Rows already on the billing are reused, so the keyboard edits them in place; missing
			// rows are built fresh from the goods.
			OrderDtlVo bigOrderDtlVo = billing.getOrderDtlBig() != null ? billing.getOrderDtlBig() : OrderUtils.getOrderDtlBig(goodsVo);
			OrderDtlVo centerOrderDtlVo = billing.getOrderDtlCenter() != null ? billing.getOrderDtlCenter() : OrderUtils.getOrderDtlCenter(goodsVo);
			OrderDtlVo smallOrderDtlVo = billing.getOrderDtlSmall() != null ? billing.getOrderDtlSmall() : OrderUtils.getOrderDtlSmall(goodsVo);
			OrderDtlVo bigOrderDtlVo2 = billing.getGiftBig() != null ? billing.getGiftBig() : OrderUtils.getGiftBig(goodsVo);
			OrderDtlVo centerOrderDtlVo2 = billing.getGiftCenter() != null ? billing.getGiftCenter() : OrderUtils.getGiftCenter(goodsVo);
			OrderDtlVo smallOrderDtlVo2 = billing.getGiftSmall() != null ? billing.getGiftSmall() : OrderUtils.getGiftSmall(goodsVo);
			// Return-type (41) goods with an available period skip the keyboard and are added
			// directly.
			if (billing.getCommonType() == 41 && goodsVo.getAvailablePeriod() != null) {
				if (isMixBilling) {
					addGoods(goodsVo, billing.getCommonType());
				} else {
					addGoodsToBilling(goodsVo);
				}
				return;
			}
			// The keyboard opens only when all three unit rows have a non-zero sale price;
			// otherwise the goods go through the add path at the end.
			if (NumberUtils.isNotZero(bigOrderDtlVo.getSalePrice()) && NumberUtils.isNotZero(centerOrderDtlVo.getSalePrice())
					&& NumberUtils.isNotZero(smallOrderDtlVo.getSalePrice())) {
				// Mixed billing writes to the return order for type 41 and to the add order
				// otherwise; plain billing uses the single order.
				OrderVo _OrderVo = isMixBilling ? (billing.getCommonType() == 41 ? returnOrder : addOrder) : order;
				// With a remembered warehouse: a truck sale ships from it, type 41 prefers the
				// transfer warehouse, then the selected warehouse, then the customer's default.
				if (StringUtils.isNotEmpty(PrincipalUtils.getLastWarehouse(BillingActivityEvolution.this))) {
					if (isTruckSale()) {
						_OrderVo.setDeliveryWarehouse(PrincipalUtils.getLastWarehouse(BillingActivityEvolution.this));
					} else {
						if (orderType == 41 && StringUtils.isNotEmpty(transferWarehouse) && transferWarehouse != "") {
							_OrderVo.setDeliveryWarehouse(transferWarehouse);
						} else if (StringUtils.isEmpty(selectedWarehouse)) {
							_OrderVo.setDeliveryWarehouse(customer.getDeliveryWarehouse());
						} else {
							_OrderVo.setDeliveryWarehouse(selectedWarehouse);
						}
					}
				} else {
					if (orderType == 41 && StringUtils.isNotEmpty(transferWarehouse) && transferWarehouse != "") {
						_OrderVo.setDeliveryWarehouse(transferWarehouse);
					} else {
						_OrderVo.setDeliveryWarehouse(_OrderVo.getDeliveryWarehouse());
					}
				}
				// Goods flagged as default gift get the six-field keyboard that also edits gift
				// rows; other goods get the sale-only keyboard.
				if (BooleanUtils.isTrue(goodsVo.getIsDefaultGift())) {
					numberKeyboardManager.showThreeKeyboardPresent(isTruckSale(), goodsVo.getId(), _OrderVo.getId(),
							!canOrderAllStock ? _OrderVo.getDeliveryWarehouse() : null,
							goodsVo.getLuQty(), goodsVo.getMidQty(),
							bigOrderDtlVo, centerOrderDtlVo, smallOrderDtlVo,
							bigOrderDtlVo2, centerOrderDtlVo2, smallOrderDtlVo2,
							new ThreeKeyboardPresentFragment.Callback() {

								@Override
								public boolean callback(String bigQty, String centerQty, String smallQty, String bigQty2,
														String centerQty2, String smallQty2,
														String saleQty) {
									// Strips thousands separators so the sale quantity parses as a
									// number; an empty value stays empty and turns off the
									// over-sale check.
									String saleQty2 = null;
									if (StringUtils.isNotEmpty(saleQty)) {
										saleQty2 = saleQty.replace(",", "");
									} else {
										saleQty2 = saleQty;
									}
									if (StringUtils.isNotEmpty(bigQty) || StringUtils.isNotEmpty(centerQty) || StringUtils.isNotEmpty(smallQty) || StringUtils.isNotEmpty(bigQty2) || StringUtils.isNotEmpty(centerQty2)

											|| StringUtils.isNotEmpty(smallQty2)) {
										// Unit sizes come from a fresh small-unit row of the
										// goods, not from the rows being edited.
										BigDecimal luQty = OrderUtils.getOrderDtlSmall(goodsVo).getLuQty();
										BigDecimal midQty = OrderUtils.getOrderDtlSmall(goodsVo).getMidQty();
										// A zero unit size would make divideAndRemainder throw, so
										// it is treated as 1, which leaves that unit's split
										// unchanged.
										if (!NumberUtils.isNotZero(luQty)) {
											luQty = BigDecimal.ONE;
										}
										if (!NumberUtils.isNotZero(midQty)) {
											midQty = BigDecimal.ONE;
										}
										// Quantities are either taken as entered or summed in small units and split back into big/center/small
										String bigQtyResult = null;
										String centerQtyResult = null;
										String smallQtyResult = null;
										// Example with luQty 24 and midQty 6: 1 big, 5 center, 7
										// small gives 24 + 30 + 7 = 61 small; 61 / 24 = 2 rem 13;
										// 13 / 6 = 2 rem 1, saved as 2 big, 2 center, 1 small.
										if ((availablePeriodMode || goodsVo.getAvailablePeriod() != null) && (NumberUtils.isNotZero(centerQty) || NumberUtils.isNotZero(smallQty))) {
											BigDecimal tempQty = BigDecimal.ZERO;
											if (NumberUtils.isNotZero(bigQty)) {
												tempQty = NumberUtils.multiply(NumberUtils.toBigDecimal(bigQty), luQty);
											}
											if (NumberUtils.isNotZero(centerQty)) {
												tempQty = NumberUtils.add(tempQty, NumberUtils.multiply(NumberUtils.toBigDecimal(centerQty), midQty));
											}
											if (NumberUtils.isNotZero(smallQty)) {
												tempQty = NumberUtils.add(tempQty, NumberUtils.toBigDecimal(smallQty));
											}
											BigDecimal[] result = tempQty.divideAndRemainder(luQty);
											BigDecimal[] result2 = result[1].divideAndRemainder(midQty);
											bigQtyResult = ObjectUtils.toString(result[0]);
											centerQtyResult = ObjectUtils.toString(result2[0]);
											smallQtyResult = ObjectUtils.toString(result2[1]);
										} else {
											// Truck-sale sales orders for goods with an available
											// period are normalized the same way; everything else
											// keeps the quantities as entered.
											if (isTruckSale() && goodsVo.getAvailablePeriod() != null && _OrderVo != null && _OrderVo.getType() != null
													&& Order.Type.salesOrder.equals(_OrderVo.getType()) && (NumberUtils.isNotZero(smallQty) || NumberUtils.isNotZero(centerQty))) {
												BigDecimal tempQty = BigDecimal.ZERO;
												if (NumberUtils.isNotZero(bigQty)) {
													tempQty = NumberUtils.multiply(NumberUtils.toBigDecimal(bigQty), luQty);
												}
												if (NumberUtils.isNotZero(centerQty)) {
													tempQty = NumberUtils.add(tempQty, NumberUtils.multiply(NumberUtils.toBigDecimal(centerQty), midQty));
												}
												if (NumberUtils.isNotZero(smallQty)) {
													tempQty = NumberUtils.add(tempQty, NumberUtils.toBigDecimal(smallQty));
												}
												BigDecimal[] result = tempQty.divideAndRemainder(luQty);
												BigDecimal[] result2 = result[1].divideAndRemainder(midQty);
												bigQtyResult = ObjectUtils.toString(result[0]);
												centerQtyResult = ObjectUtils.toString(result2[0]);
												smallQtyResult = ObjectUtils.toString(result2[1]);
											} else {
												bigQtyResult = bigQty;
												centerQtyResult = centerQty;
												smallQtyResult = smallQty;
											}
										}
										String bigQtyResult2 = null;
										String centerQtyResult2 = null;
										String smallQtyResult2 = null;
										// Gift quantities are split under the same rules, but with
										// the gift fields as the trigger.
										if ((availablePeriodMode || goodsVo.getAvailablePeriod() != null) && (NumberUtils.isNotZero(centerQty2) || NumberUtils.isNotZero(smallQty2))) {
											BigDecimal tempQty = BigDecimal.ZERO;
											if (NumberUtils.isNotZero(bigQty2)) {
												tempQty = NumberUtils.multiply(NumberUtils.toBigDecimal(bigQty2), luQty);
											}
											if (NumberUtils.isNotZero(centerQty2)) {
												tempQty = NumberUtils.add(tempQty, NumberUtils.multiply(NumberUtils.toBigDecimal(centerQty2), midQty));
											}
											if (NumberUtils.isNotZero(smallQty2)) {
												tempQty = NumberUtils.add(tempQty, NumberUtils.toBigDecimal(smallQty2));
											}
											BigDecimal[] result = tempQty.divideAndRemainder(luQty);
											BigDecimal[] result2 = result[1].divideAndRemainder(midQty);
											bigQtyResult2 = ObjectUtils.toString(result[0]);
											centerQtyResult2 = ObjectUtils.toString(result2[0]);
											smallQtyResult2 = ObjectUtils.toString(result2[1]);
										} else {
											if (isTruckSale() && goodsVo.getAvailablePeriod() != null && _OrderVo != null && _OrderVo.getType() != null
													&& Order.Type.salesOrder.equals(_OrderVo.getType()) && (NumberUtils.isNotZero(smallQty2) || NumberUtils.isNotZero(centerQty2))) {
												BigDecimal tempQty = BigDecimal.ZERO;
												if (NumberUtils.isNotZero(bigQty2)) {
													tempQty = NumberUtils.multiply(NumberUtils.toBigDecimal(bigQty2), luQty);
												}
												if (NumberUtils.isNotZero(centerQty2)) {
													tempQty = NumberUtils.add(tempQty, NumberUtils.multiply(NumberUtils.toBigDecimal(centerQty2), midQty));
												}
												if (NumberUtils.isNotZero(smallQty2)) {
													tempQty = NumberUtils.add(tempQty, NumberUtils.toBigDecimal(smallQty2));
												}
												BigDecimal[] result = tempQty.divideAndRemainder(luQty);
												BigDecimal[] result2 = result[1].divideAndRemainder(midQty);
												bigQtyResult2 = ObjectUtils.toString(result[0]);
												centerQtyResult2 = ObjectUtils.toString(result2[0]);
												smallQtyResult2 = ObjectUtils.toString(result2[1]);
											} else {
												bigQtyResult2 = bigQty2;
												centerQtyResult2 = centerQty2;
												smallQtyResult2 = smallQty2;
											}
										}
										// Negative quantities are saved straight away with no
										// stock check.
										if (billingType == 41) {
											saveQtys(NumberUtils.toMinusBigDecimal(bigQtyResult), NumberUtils.toMinusBigDecimal(centerQtyResult),
													NumberUtils.toMinusBigDecimal(smallQtyResult),
													NumberUtils.toMinusBigDecimal(bigQtyResult2), NumberUtils.toMinusBigDecimal(centerQtyResult2),
													NumberUtils.toMinusBigDecimal(smallQtyResult2));
										} else {
											BigDecimal bigQty3 = NumberUtils.toBigDecimal(bigQtyResult);
											BigDecimal centerQty3 = NumberUtils.toBigDecimal(centerQtyResult);
											BigDecimal smallQty3 = NumberUtils.toBigDecimal(smallQtyResult);
											// Sale total in small units, used only for the stock
											// checks below.
											double saleQty5 = NumberUtils.add(NumberUtils.add(NumberUtils.multiply(bigQty3, luQty), NumberUtils.multiply(centerQty3, midQty)), smallQty3)
													.doubleValue();
											BigDecimal giftBigQty3 = BigDecimal.ZERO;
											BigDecimal giftCenterQty3 = BigDecimal.ZERO;
											BigDecimal giftSmallQty3 = BigDecimal.ZERO;
											// When no gift quantity was entered, the gifts already
											// on the billing are kept, and they still count toward
											// the stock check.
											if (StringUtils.isNotEmpty(bigQtyResult2) || StringUtils.isNotEmpty(centerQtyResult2) || StringUtils.isNotEmpty(smallQtyResult2)) {
												giftBigQty3 = NumberUtils.toBigDecimal(bigQtyResult2);
												giftCenterQty3 = NumberUtils.toBigDecimal(centerQtyResult2);
												giftSmallQty3 = NumberUtils.toBigDecimal(smallQtyResult2);
											} else {
												if (billing.haveGift()) {
													if (billing.getGiftBig() != null) {
														giftBigQty3 = billing.getGiftBig().getSaleQty();
													} else {
														giftBigQty3 = BigDecimal.ZERO;
													}
													if (billing.getGiftCenter() != null) {
														giftCenterQty3 = billing.getGiftCenter().getSaleQty();
													} else {
														giftCenterQty3 = BigDecimal.ZERO;
													}
													if (billing.getGiftSmall() != null) {
														giftSmallQty3 = billing.getGiftSmall().getSaleQty();
													} else {
														giftSmallQty3 = BigDecimal.ZERO;
													}
												}
											}
											double giftQty = NumberUtils.add(NumberUtils.add(NumberUtils.multiply(giftBigQty3, luQty), NumberUtils.multiply(giftCenterQty3, midQty)), giftSmallQty3).doubleValue();
											// Sold plus gift quantity in small units
											double qty1 = NumberUtils.add(Double.valueOf(saleQty5), Double.valueOf(giftQty));
											// qty2 is the goods quantity on hand and qty3 the sale
											// quantity passed back by the keyboard.
											double qty2 = NumberUtils.toDouble(goodsVo.getQty());
											double qty3 = NumberUtils.toDouble(NumberUtils.toBigDecimal(saleQty2));
											if (orderType == 2) {
												// Quantities already on this billing count towards the available stock
												BigDecimal qty5 = BigDecimal.ZERO;
												// Adds the getQty() of every row present on the
												// billing, sale and gift alike, as read from each
												// row without unit conversion.
												if (billing.getOrderDtlBig() != null && NumberUtils.isNotZero(billing.getOrderDtlBig().getQty())) {
													qty5 = billing.getOrderDtlBig().getQty();
												}
												if (billing.getOrderDtlCenter() != null && NumberUtils.isNotZero(billing.getOrderDtlCenter().getQty())) {
													qty5 = NumberUtils.add(qty5, billing.getOrderDtlCenter().getQty());
												}
												if (billing.getOrderDtlSmall() != null && NumberUtils.isNotZero(billing.getOrderDtlSmall().getQty())) {
													qty5 = NumberUtils.add(qty5, billing.getOrderDtlSmall().getQty());
												}
												if (billing.getGiftBig() != null && NumberUtils.isNotZero(billing.getGiftBig().getQty())) {
													qty5 = NumberUtils.add(qty5, billing.getGiftBig().getQty());
												}
												if (billing.getGiftCenter() != null && NumberUtils.isNotZero(billing.getGiftCenter().getQty())) {
													qty5 = NumberUtils.add(qty5, billing.getGiftCenter().getQty());
												}
												if (billing.getGiftSmall() != null && NumberUtils.isNotZero(billing.getGiftSmall().getQty())) {
													qty5 = NumberUtils.add(qty5, billing.getGiftSmall().getQty());
												}
												qty2 = qty2 + NumberUtils.toDouble(qty5);
											}
											// Owe-goods orders skip both checks, unless orderType
											// is 2 and the order is finished.
											if (!_OrderVo.getType().equals(Order.Type.oweGoodsOrder) || (orderType == 2 && Order.Type.oweGoodsOrder.equals(_OrderVo.getType())
													&& _OrderVo.getStatus() != null && Order.Status.finished.equals(_OrderVo.getStatus()))) {
												// Returning false leaves the billing unchanged,
												// because saveQtys is not reached.
												if (isTruckSale() && !allowNegativeInventory && qty1 > qty2) {
													ToastUtils.showShort(R.string.toast_order_num_beyond_this_car);
													return false;
												}
												if (StringUtils.isNotEmpty(saleQty2) && !isTruckSale() && !allowOverSaleQty && qty1 > qty3) {
													ToastUtils.showShort(R.string.toast_order_num_beyond_sale_qty);
													return false;
												}
											}
											saveQtys(bigQty3, centerQty3, smallQty3, giftBigQty3, giftCenterQty3, giftSmallQty3);
										}
									}
									return true;
								}

								// Writes the six quantities onto the billing. A zero or empty
								// quantity removes that row, so entering 0 clears it.
								private void saveQtys(BigDecimal bigQty, BigDecimal centerQty, BigDecimal smallQty, BigDecimal bigQty2, BigDecimal centerQty2,
													  BigDecimal smallQty2) {
									if (NumberUtils.isNotZero(bigQty)) {
										bigOrderDtlVo.setSaleQty(bigQty);
										billing.setOrderDtlBig(bigOrderDtlVo);
									} else {
										billing.removeOrderDtlBig();
									}
									if (NumberUtils.isNotZero(centerQty)) {
										centerOrderDtlVo.setSaleQty(centerQty);
										billing.setOrderDtlCenter(centerOrderDtlVo);
									} else {
										billing.removeOrderDtlCenter();
									}
									if (NumberUtils.isNotZero(smallQty)) {
										smallOrderDtlVo.setSaleQty(smallQty);
										billing.setOrderDtlSmall(smallOrderDtlVo);
									} else {
										billing.removeOrderDtlSmall();
									}
									// Gift rows
									if (NumberUtils.isNotZero(bigQty2)) {
										bigOrderDtlVo2.setSaleQty(bigQty2);
										bigOrderDtlVo2.setGiftType(defaultGiftType2);
										billing.setGiftBig(bigOrderDtlVo2);
									} else {
										billing.removeGiftBig();
									}
									if (NumberUtils.isNotZero(centerQty2)) {
										centerOrderDtlVo2.setSaleQty(centerQty2);
										centerOrderDtlVo2.setGiftType(defaultGiftType2);
										billing.setGiftCenter(centerOrderDtlVo2);
									} else {
										billing.removeGiftCenter();
									}
									if (NumberUtils.isNotZero(smallQty2)) {
										smallOrderDtlVo2.setSaleQty(smallQty2);
										smallOrderDtlVo2.setGiftType(defaultGiftType2);
										billing.setGiftSmall(smallOrderDtlVo2);
									} else {
										billing.removeGiftSmall();
									}
									// The discount rate comes from the first kept row flagged for
									// discount update, in big, center, small order. Otherwise the
									// recent rate or the default is used.
									if (billing.getOrderDtlBig() != null && BooleanUtils.toBoolean(bigOrderDtlVo.getIsUpateDiscountRate())) {
										billing.setDiscountRate(billing.getOrderDtlBig().getDiscountRate());
									} else if (billing.getOrderDtlCenter() != null && BooleanUtils.toBoolean(centerOrderDtlVo.getIsUpateDiscountRate())) {
										billing.setDiscountRate(billing.getOrderDtlCenter().getDiscountRate());
									} else if (billing.getOrderDtlSmall() != null && BooleanUtils.toBoolean(smallOrderDtlVo.getIsUpateDiscountRate())) {
										billing.setDiscountRate(billing.getOrderDtlSmall().getDiscountRate());
									} else {
										if (goodsVo.getRecentDiscountRate() != null && billing.getCommonType() == 1 || billing.getCommonType() == 2
												|| orderType == 41) {
											billing.setDiscountRate(goodsVo.getRecentDiscountRate());
										} else {
											billing.setDiscountRate(defaultDiscountRate);
										}
									}
									// A billing left with no sale or gift rows is removed
									// entirely. Otherwise it is added, and truck-sale sales orders
									// with an available period reload that period's data.
									if (!billing.haveOrderDtl() && !billing.haveGift()) {
										removeBilling(billing);
									} else {
										addBilling(billing);
										if (isTruckSale() && goodsVo.getAvailablePeriod() != null && _OrderVo != null && _OrderVo.getType() != null
												&& Order.Type.salesOrder.equals(_OrderVo.getType())) {
											loadingAvailablePeriodData(billing, goodsVo);
										}
									}

								}
							});
				} else {
					final OrderDtlVo smallOrderDtlVo_temp = smallOrderDtlVo;
					final OrderDtlVo centerOrderDtlVo_temp = centerOrderDtlVo;
					final OrderDtlVo bigOrderDtlVo_temp = bigOrderDtlVo;
					// The sale-only keyboard edits the three sale rows; gift rows stay as they
					// are.
					numberKeyboardManager.showThreeKeyboard(isTruckSale(), goodsVo.getId(), _OrderVo.getId(), !canOrderAllStock ? _OrderVo.getDeliveryWarehouse() : null,
							goodsVo.getLuQty(), goodsVo.getMidQty(),
							bigOrderDtlVo_temp, centerOrderDtlVo_temp, smallOrderDtlVo_temp,
							new ThreeKeyboardFragment.Callback() {
								@Override
								public boolean callback(String bigQty, String centerQty, String smallQty, String saleQty) {
									String saleQty2 = null;
									if (StringUtils.isNotEmpty(saleQty)) {
										saleQty2 = saleQty.replace(",", "");
									} else {
										saleQty2 = saleQty;
									}
									if (StringUtils.isNotEmpty(bigQty) || StringUtils.isNotEmpty(centerQty) || StringUtils.isNotEmpty(smallQty)) {
										// Unit sizes come from a fresh small-unit row of the
										// goods; a zero size is treated as 1 so divideAndRemainder
										// cannot throw.
										BigDecimal luQty = OrderUtils.getOrderDtlSmall(goodsVo).getLuQty();
										BigDecimal midQty = OrderUtils.getOrderDtlSmall(goodsVo).getMidQty();
										if (!NumberUtils.isNotZero(luQty)) {
											luQty = BigDecimal.ONE;
										}
										if (!NumberUtils.isNotZero(midQty)) {
											midQty = BigDecimal.ONE;
										}
										// Quantities are either taken as entered or summed in small units and split back into big/center/small
										String bigQtyResult = null;
										String centerQtyResult = null;
										String smallQtyResult = null;
										// Here availablePeriodMode alone triggers the split; the
										// goods' own available period counts only in the
										// truck-sale cases below.
										if (availablePeriodMode && (NumberUtils.isNotZero(smallQty) || NumberUtils.isNotZero(centerQty))) {
											BigDecimal tempQty = BigDecimal.ZERO;
											if (NumberUtils.isNotZero(bigQty)) {
												tempQty = NumberUtils.multiply(NumberUtils.toBigDecimal(bigQty), luQty);
											}
											if (NumberUtils.isNotZero(centerQty)) {
												tempQty = NumberUtils.add(tempQty, NumberUtils.multiply(NumberUtils.toBigDecimal(centerQty), midQty));
											}
											if (NumberUtils.isNotZero(smallQty)) {
												tempQty = NumberUtils.add(tempQty, NumberUtils.toBigDecimal(smallQty));
											}
											BigDecimal[] result = tempQty.divideAndRemainder(luQty);
											BigDecimal[] result2 = result[1].divideAndRemainder(midQty);
											bigQtyResult = ObjectUtils.toString(result[0]);
											centerQtyResult = ObjectUtils.toString(result2[0]);
											smallQtyResult = ObjectUtils.toString(result2[1]);
										} else {
											// In mixed billing the truck-sale split applies to
											// commonType 1 rows; otherwise it applies to sales
											// orders.
											if (isMixBilling) {
												if (isTruckSale() && goodsVo.getAvailablePeriod() != null && billing.getCommonType() == 1
														&& (NumberUtils.isNotZero(smallQty) || NumberUtils.isNotZero(centerQty))) {
													BigDecimal tempQty = BigDecimal.ZERO;
													if (NumberUtils.isNotZero(bigQty)) {
														tempQty = NumberUtils.multiply(NumberUtils.toBigDecimal(bigQty), luQty);
													}
													if (NumberUtils.isNotZero(centerQty)) {
														tempQty = NumberUtils.add(tempQty, NumberUtils.multiply(NumberUtils.toBigDecimal(centerQty), midQty));
													}
													if (NumberUtils.isNotZero(smallQty)) {
														tempQty = NumberUtils.add(tempQty, NumberUtils.toBigDecimal(smallQty));
													}
													BigDecimal[] result = tempQty.divideAndRemainder(luQty);
													BigDecimal[] result2 = result[1].divideAndRemainder(midQty);
													bigQtyResult = ObjectUtils.toString(result[0]);
													centerQtyResult = ObjectUtils.toString(result2[0]);
													smallQtyResult = ObjectUtils.toString(result2[1]);
												} else {
													bigQtyResult = bigQty;
													centerQtyResult = centerQty;
													smallQtyResult = smallQty;
												}
											} else {
												if (isTruckSale() && goodsVo.getAvailablePeriod() != null && _OrderVo != null && _OrderVo.getType() != null
														&& Order.Type.salesOrder.equals(_OrderVo.getType()) && (NumberUtils.isNotZero(smallQty) || NumberUtils.isNotZero(centerQty))) {
													BigDecimal tempQty = BigDecimal.ZERO;
													if (NumberUtils.isNotZero(bigQty)) {
														tempQty = NumberUtils.multiply(NumberUtils.toBigDecimal(bigQty), luQty);
													}
													if (NumberUtils.isNotZero(centerQty)) {
														tempQty = NumberUtils.add(tempQty, NumberUtils.multiply(NumberUtils.toBigDecimal(centerQty), midQty));
													}
													if (NumberUtils.isNotZero(smallQty)) {
														tempQty = NumberUtils.add(tempQty, NumberUtils.toBigDecimal(smallQty));
													}
													BigDecimal[] result = tempQty.divideAndRemainder(luQty);
													BigDecimal[] result2 = result[1].divideAndRemainder(midQty);
													bigQtyResult = ObjectUtils.toString(result[0]);
													centerQtyResult = ObjectUtils.toString(result2[0]);
													smallQtyResult = ObjectUtils.toString(result2[1]);
												} else {
													bigQtyResult = bigQty;
													centerQtyResult = centerQty;
													smallQtyResult = smallQty;
												}
											}
										}
										// Return-type billings save negative quantities without
										// any stock check.
										if (billing.getCommonType() == 41) {
											saveQtys(NumberUtils.toMinusBigDecimal(bigQtyResult), NumberUtils.toMinusBigDecimal(centerQtyResult),
													NumberUtils.toMinusBigDecimal(smallQtyResult));
										} else {
											BigDecimal bigQty3 = NumberUtils.toBigDecimal(bigQtyResult);
											BigDecimal centerQty3 = NumberUtils.toBigDecimal(centerQtyResult);
											BigDecimal smallQty3 = NumberUtils.toBigDecimal(smallQtyResult);

											double saleQty5 = NumberUtils.add(NumberUtils.add(NumberUtils.multiply(bigQty3, luQty), NumberUtils.multiply(centerQty3, midQty)), smallQty3)
													.doubleValue();

											// Gift rows are not edited by this keyboard, but their
											// current sale quantities still count toward the stock
											// total.
											double giftQty3 = NumberUtils.add(
													NumberUtils.add(NumberUtils.multiply(bigOrderDtlVo2 != null ? bigOrderDtlVo2.getSaleQty() : BigDecimal.ZERO, luQty),
															NumberUtils.multiply(centerOrderDtlVo2 != null ? centerOrderDtlVo2.getSaleQty() : BigDecimal.ZERO, midQty)),
													smallOrderDtlVo2 != null ? smallOrderDtlVo2.getSaleQty() : BigDecimal.ZERO).doubleValue();

											// Sold plus gift quantity in small units
											double qty1 = NumberUtils.add(Double.valueOf(saleQty5), Double.valueOf(giftQty3));
											double qty2 = NumberUtils.toDouble(goodsVo.getQty());
											double qty3 = NumberUtils.toDouble(NumberUtils.toBigDecimal(saleQty2));

											if (orderType == 2) {
												// Quantities already on this billing count towards the available stock
												BigDecimal qty5 = BigDecimal.ZERO;
												if (billing.getOrderDtlBig() != null && NumberUtils.isNotZero(billing.getOrderDtlBig().getQty())) {
													qty5 = billing.getOrderDtlBig().getQty();
												}
												if (billing.getOrderDtlCenter() != null && NumberUtils.isNotZero(billing.getOrderDtlCenter().getQty())) {
													qty5 = NumberUtils.add(qty5, billing.getOrderDtlCenter().getQty());
												}
												if (billing.getOrderDtlSmall() != null && NumberUtils.isNotZero(billing.getOrderDtlSmall().getQty())) {
													qty5 = NumberUtils.add(qty5, billing.getOrderDtlSmall().getQty());
												}
												if (billing.getGiftBig() != null && NumberUtils.isNotZero(billing.getGiftBig().getQty())) {
													qty5 = NumberUtils.add(qty5, billing.getGiftBig().getQty());
												}
												if (billing.getGiftCenter() != null && NumberUtils.isNotZero(billing.getGiftCenter().getQty())) {
													qty5 = NumberUtils.add(qty5, billing.getGiftCenter().getQty());
												}
												if (billing.getGiftSmall() != null && NumberUtils.isNotZero(billing.getGiftSmall().getQty())) {
													qty5 = NumberUtils.add(qty5, billing.getGiftSmall().getQty());
												}
												qty2 = qty2 + NumberUtils.toDouble(qty5);
											}
											// Owe-goods orders skip both checks, unless orderType
											// is 2 and the order is finished.
											if (!_OrderVo.getType().equals(Order.Type.oweGoodsOrder) || (orderType == 2
													&& Order.Type.oweGoodsOrder.equals(_OrderVo.getType()) && _OrderVo.getStatus() != null && Order.Status.finished.equals(_OrderVo.getStatus()))) {
												// Returning false leaves the billing unchanged,
												// because saveQtys is not reached.
												if (isTruckSale() && !allowNegativeInventory && qty1 > qty2) {
													ToastUtils.showShort(R.string.toast_order_num_beyond_this_car);
													return false;
												}
												if (StringUtils.isNotEmpty(saleQty2) && !isTruckSale() && !allowOverSaleQty && qty1 > qty3) {
													ToastUtils.showShort(R.string.toast_order_num_beyond_sale_qty);
													return false;
												}
											}
											saveQtys(bigQty3, centerQty3, smallQty3);
										}
										// Runs after every accepted entry, including negative
										// saves, so the list shows the new rows.
										mBillingAdapter.notifyDataSetChanged();
									}
									return true;
								}

								// Writes the three sale quantities onto the billing. A zero or
								// empty quantity removes that row.
								private void saveQtys(BigDecimal bigQty, BigDecimal centerQty, BigDecimal smallQty) {
									if (NumberUtils.isNotZero(bigQty)) {
										bigOrderDtlVo_temp.setSaleQty(bigQty);
										billing.setOrderDtlBig(bigOrderDtlVo_temp);
									} else {
										billing.removeOrderDtlBig();
									}
									if (NumberUtils.isNotZero(centerQty)) {
										centerOrderDtlVo_temp.setSaleQty(centerQty);
										billing.setOrderDtlCenter(centerOrderDtlVo_temp);
									} else {
										billing.removeOrderDtlCenter();
									}
									if (NumberUtils.isNotZero(smallQty)) {
										smallOrderDtlVo_temp.setSaleQty(smallQty);
										billing.setOrderDtlSmall(smallOrderDtlVo_temp);
									} else {
										billing.removeOrderDtlSmall();
									}
									// The discount rate comes from the first kept row flagged for
									// discount update, in big, center, small order. Otherwise the
									// recent rate or the default is used.
									if (billing.getOrderDtlBig() != null && BooleanUtils.toBoolean(bigOrderDtlVo_temp.getIsUpateDiscountRate())) {
										billing.setDiscountRate(billing.getOrderDtlBig().getDiscountRate());
									} else if (billing.getOrderDtlCenter() != null && BooleanUtils.toBoolean(centerOrderDtlVo_temp.getIsUpateDiscountRate())) {
										billing.setDiscountRate(billing.getOrderDtlCenter().getDiscountRate());
									} else if (billing.getOrderDtlSmall() != null && BooleanUtils.toBoolean(smallOrderDtlVo_temp.getIsUpateDiscountRate())) {
										billing.setDiscountRate(billing.getOrderDtlSmall().getDiscountRate());
									} else {
										if (goodsVo.getRecentDiscountRate() != null && billing.getCommonType() == 1 || billing.getCommonType() == 2
												|| orderType == 41) {
											billing.setDiscountRate(goodsVo.getRecentDiscountRate());
										} else {
											billing.setDiscountRate(defaultDiscountRate);
										}
									}
									// For promotion-priced goods, the time promotion is copied
									// onto each row with a non-zero quantity. Those rows were just
									// set above, so the getters return them.
									if (billing != null && goodsVo != null && goodsVo.getPriceSource() != null && "promotionPrice".equals(String.valueOf(goodsVo.getPriceSource()))) {
										if (NumberUtils.isNotZero(bigQty) && StringUtils.isNotEmpty(goodsVo.getTimePromotion())) {
											billing.getOrderDtlBig().setTimePromotion(goodsVo.getTimePromotion());
										}
										if (NumberUtils.isNotZero(centerQty) && StringUtils.isNotEmpty(goodsVo.getTimePromotion())) {
											billing.getOrderDtlCenter().setTimePromotion(goodsVo.getTimePromotion());
										}
										if (NumberUtils.isNotZero(smallQty) && StringUtils.isNotEmpty(goodsVo.getTimePromotion())) {
											billing.getOrderDtlSmall().setTimePromotion(goodsVo.getTimePromotion());
										}
									}
									// A billing with no rows left is removed. Otherwise it is
									// added, and truck-sale sales orders with an available period
									// reload that period's data.
									if (!billing.haveOrderDtl() && !billing.haveGift()) {
										removeBilling(billing);
									} else {
										addBilling(billing);
										if (isTruckSale() && goodsVo.getAvailablePeriod() != null && _OrderVo != null && _OrderVo.getType() != null
												&& Order.Type.salesOrder.equals(_OrderVo.getType())) {
											loadingAvailablePeriodData(billing, goodsVo);
										}
									}
								}
							});
				}
			} else {
				// Goods lacking a sale price on any unit row are added through the normal add path
				// instead of the keyboard.
				if (isMixBilling) {
					addGoods(goodsVo, billing.getCommonType());
				} else {
					addGoodsToBilling(goodsVo);
				}
			}
		}
	}

}
