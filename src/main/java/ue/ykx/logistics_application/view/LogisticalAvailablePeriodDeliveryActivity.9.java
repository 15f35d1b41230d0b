package ue.ykx.logistics_application.view;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;

import ue.core.bas.asynctask.LoadGiftTypeListAsyncTask;
import ue.core.bas.asynctask.LoadGoodsRecentPriceListAsyncTask;
import ue.core.bas.asynctask.LoadReturnReasonListAsyncTask;
import ue.core.bas.asynctask.result.LoadGiftTypeListAsyncTaskResult;
import ue.core.bas.asynctask.result.LoadGoodsRecentPriceListAsyncTaskResult;
import ue.core.bas.asynctask.result.LoadReturnReasonListAsyncTaskResult;
import ue.core.bas.entity.Goods;
import ue.core.bas.vo.GoodsRecentPriceVo;
import ue.core.bas.vo.GoodsVo;
import ue.core.biz.vo.OrderDtlVo;
import ue.core.common.asynctask.AsyncTaskCallback;
import ue.core.common.util.NumberFormatUtils;
import ue.core.common.util.NumberUtils;
import ue.core.common.util.ObjectUtils;
import ue.core.common.util.SharedPreferencesUtils;
import ue.ykx.R;
import ue.ykx.base.BaseActivity;
import ue.ykx.order.dao.Billing;
import ue.ykx.selector.SelectorObject;
import ue.ykx.util.AsyncTaskUtils;
import ue.ykx.util.FieldLengthLimit;
import ue.ykx.util.OrderUtils;

@NBSInstrumented
public class LogisticalAvailablePeriodDeliveryActivity extends BaseActivity implements View.OnClickListener {
	private boolean billingReturn = false; // 单据是否退货单
	private GoodsVo goodsVo;
	private Billing billing;

	private int billType;

	private TextView goodsNameText; // 商品名称
	private OrderDtlVo bigOrderDtl;
	private OrderDtlVo centerOrderDtl;
	private OrderDtlVo smallOrderDtl;
	private OrderDtlVo bigGiftDtl;
	private OrderDtlVo centerGiftDtl;
	private OrderDtlVo giftSmallOrderDtl;
	private TextView totalAmountText; // 类型品牌规格
	private SelectorObject selectedCustomer;
	private BigDecimal defaultDiscountRate = new BigDecimal(100);
	private BigDecimal currentDiscountRate = new BigDecimal(100);
	private TextView recentLuPriceText;
	private TextView carrierText;
	private TextView contactText;
	private TextView orderDateText;
	private TextView bigSaleQtyText; // 大单位销售数量
	private TextView addressText;
	private TextView paymentTermText; // 小单位销售数量
	private EditText giftSmallShipQtyEdit;
	private EditText discountEditText;
	private EditText depositEdit; // 优惠金额文本框
	private TextView deliveryDateText;
	private ArrayList<SelectorObject> deliverySelectorList;
	private List<String> deliveryOptionNames; // 退货原因名称列表
	private TextView giftTypeView;
	private ArrayList<SelectorObject> giftTypeOptions;
	private List<String> giftTypes; // 赠品库存类型名称
	private TextView giftBigSaleQtyText;
	private TextView giftCenterSaleQtyText;
	private TextView giftNumSmallView;
	private EditText bigPriceEdit;
	private EditText centerPriceEdit;
	private EditText amountEdit;
	private EditText bigShipQtyEdit;
	private EditText centerShipQtyEdit;
	private EditText freightEdit;
	private EditText giftBigShipQtyEdit;
	private EditText giftCenterShipQtyEdit;
	private TextView bigPriceText;

	private TextView bigUnitText; // 大单位
	private TextView middlePriceText;
	private TextView centerUnitView; // 中单位
	private TextView entireRowTitle;

	/**
	 * @Description: 加载 商品近期成交价
	 */
	private void loadRecentPrices(String id) {
		List<String> goodIds = new ArrayList<>();
		goodIds.add(goodsVo.getId());
		LoadGoodsRecentPriceListAsyncTask task = new LoadGoodsRecentPriceListAsyncTask(this, goodIds, id, goodsVo.getUnit(),
				goodsVo.getLuUnit(), false);
		task.setAsyncTaskCallback(new AsyncTaskCallback<LoadGoodsRecentPriceListAsyncTaskResult>() {
			@Override
			public void action(LoadGoodsRecentPriceListAsyncTaskResult result) {
				// A null result clears all three prices. A non-zero status leaves the current
				// texts as they are.
				if (result != null) {
					if (result.getStatus() == 0) {
						if (CollectionUtils.isNotEmpty(result.getGoodsRecentPrices())) { // 若已查询到近期成交价
							GoodsRecentPriceVo goodsRecentPrice = (GoodsRecentPriceVo) result.getGoodsRecentPrices().get(0);
							BigDecimal recentLuPrice = goodsRecentPrice.getRecentLuPrice();
							BigDecimal recentMidPrice = goodsRecentPrice.getRecentMidPrice();
							BigDecimal recentPrice = goodsRecentPrice.getRecentPrice();

							if (recentLuPrice == null) {
								recentLuPriceText.setText(R.string.recent_price_null);
								bigPriceText.setVisibility(View.GONE);
							} else {
								recentLuPriceText.setText(NumberFormatUtils.formatToSmartGroupThousandDecimal(recentLuPrice,
										FieldLengthLimit.UNIT_PRICE_SCALE));
								bigPriceText.setVisibility(View.VISIBLE);
							}
							if (recentMidPrice == null) {
								carrierText.setText(R.string.recent_price_null);
								middlePriceText.setVisibility(View.GONE);
							} else {
								carrierText.setText(NumberFormatUtils.formatToSmartGroupThousandDecimal(recentMidPrice,
										FieldLengthLimit.UNIT_PRICE_SCALE));
								middlePriceText.setVisibility(View.VISIBLE);
							}
							if (recentPrice == null) {
								contactText.setText(R.string.recent_price_null);
								orderDateText.setVisibility(View.GONE);
							} else {
								contactText.setText(NumberFormatUtils.formatToSmartGroupThousandDecimal(recentPrice,
										FieldLengthLimit.UNIT_PRICE_SCALE));
								orderDateText.setVisibility(View.VISIBLE);
							}
						} else { // 若没有查询到近期成交价
							recentLuPriceText.setText(R.string.recent_price_null);
							carrierText.setText(R.string.recent_price_null);
							contactText.setText(R.string.recent_price_null);
							bigPriceText.setVisibility(View.GONE);
							middlePriceText.setVisibility(View.GONE);
							orderDateText.setVisibility(View.GONE);
						}
					}
				} else {
					recentLuPriceText.setText(R.string.recent_price_null);
					carrierText.setText(R.string.recent_price_null);
					contactText.setText(R.string.recent_price_null);
					bigPriceText.setVisibility(View.GONE);
					middlePriceText.setVisibility(View.GONE);
					orderDateText.setVisibility(View.GONE);
				}
			}
		});
		task.execute();
	}

	/**
	 * @Description: 加载 赠品库存类型
	 */
	public void loadGiftType() {
		LoadGiftTypeListAsyncTask loadGiftTypeListAsyncTask = new LoadGiftTypeListAsyncTask(this); // 加载赠品类型的异步任务
		loadGiftTypeListAsyncTask.setAsyncTaskCallback(new AsyncTaskCallback<LoadGiftTypeListAsyncTaskResult>() {
			@Override
			public void action(LoadGiftTypeListAsyncTaskResult result) {
				if (result.getStatus() != 0) {
					AsyncTaskUtils.handleMessage(LogisticalAvailablePeriodDeliveryActivity.this, result, 6); // 显示错误时的提示框
					return;
				}

				// 保存数据到界面
				giftTypes = result.getGiftTypes();
				// 加载选择器数据
				settingSelector();
			}
		});
		loadGiftTypeListAsyncTask.execute();
	}

	/**
	 * @Description: 加载退货原因
	 */
	public void loadReturnGoodsReason() {
		LoadReturnReasonListAsyncTask loadReturnReasonAsyncTask = new LoadReturnReasonListAsyncTask(this);
		loadReturnReasonAsyncTask.setAsyncTaskCallback(new AsyncTaskCallback<LoadReturnReasonListAsyncTaskResult>() {
			@Override
			public void action(LoadReturnReasonListAsyncTaskResult result) {
				if (result.getStatus() != 0) {
					AsyncTaskUtils.handleMessage(LogisticalAvailablePeriodDeliveryActivity.this, result, 6); // 显示错误时的提示框
					return;
				}

				// 保存数据到界面
				deliveryOptionNames = result.getReturnReasons();
				// 加载选择器数据
				settingSelector();
			}
		});
		loadReturnReasonAsyncTask.execute();
	}

	/**
	 * @Description: 退货原因/赠品库存类型
	 */
	public void settingSelector() {
		if (CollectionUtils.isNotEmpty(deliveryOptionNames)) {
			int index;
			deliverySelectorList = new ArrayList<>();
			// The first reason is the default. For bill types 2 and 41, or a return bill, it is
			// replaced by the reason stored on the first non-null detail, checked in the order
			// big, center, small, then the gifts.
			deliveryDateText.setText(ObjectUtils.toString(deliveryOptionNames.get(0)));
			int deliveryOptionNamesSize = deliveryOptionNames.size();
			for (index = 0; index < deliveryOptionNamesSize; index++) {
				// The selectedCustomer field is reused as the loop's temporary object. After
				// either loop it holds the last option built.
				selectedCustomer = new SelectorObject();
				selectedCustomer.setName(deliveryOptionNames.get(index));
				deliverySelectorList.add(selectedCustomer);
			}
			if ((billType == 2) || (billType == 41) || billingReturn) {
				if (bigOrderDtl != null) {
					deliveryDateText.setText(ObjectUtils.toString(bigOrderDtl.getReturnReason()));
				} else if (centerOrderDtl != null) {
					deliveryDateText.setText(ObjectUtils.toString(centerOrderDtl.getReturnReason()));
				} else if (smallOrderDtl != null) {
					deliveryDateText.setText(ObjectUtils.toString(smallOrderDtl.getReturnReason()));
				} else if (bigGiftDtl != null) {
					deliveryDateText.setText(ObjectUtils.toString(bigGiftDtl.getReturnReason()));
				} else if (centerGiftDtl != null) {
					deliveryDateText.setText(ObjectUtils.toString(centerGiftDtl.getReturnReason()));
				} else if (giftSmallOrderDtl != null) {
					deliveryDateText.setText(ObjectUtils.toString(giftSmallOrderDtl.getReturnReason()));
				}
			}
		}
		if (CollectionUtils.isNotEmpty(giftTypes)) {
			int index;
			giftTypeOptions = new ArrayList<>();
			// Gift type defaults to "标准" unless one of the gift details, checked big, center, then
			// small, carries a non-empty type.
			giftTypeView.setText("标准");

			int giftTypesSize = giftTypes.size();
			for (index = 0; index < giftTypesSize; index++) {
				selectedCustomer = new SelectorObject();
				selectedCustomer.setName(giftTypes.get(index));
				giftTypeOptions.add(selectedCustomer);
			}
			if (bigGiftDtl != null && StringUtils.isNotEmpty(bigGiftDtl.getGiftType())) {
				giftTypeView.setText(ObjectUtils.toString(bigGiftDtl.getGiftType()));
			} else if (centerGiftDtl != null && StringUtils.isNotEmpty(centerGiftDtl.getGiftType())) {
				giftTypeView.setText(ObjectUtils.toString(centerGiftDtl.getGiftType()));
			} else if (giftSmallOrderDtl != null && StringUtils.isNotEmpty(giftSmallOrderDtl.getGiftType())) {
				giftTypeView.setText(ObjectUtils.toString(giftSmallOrderDtl.getGiftType()));
			}
		}
	}

	/**
	 * Fills the edit screen from the bill. When no goods object was passed in but the bill holds a
	 * detail, a goods object is rebuilt from that detail so the rest of the method has units,
	 * names and prices to work with. Nothing is shown when both are absent.
	 */
	public void refreshView() {
		if (goodsVo == null && billing != null && billing.haveData()) {
			OrderDtlVo billingOrderDtl = billing.getOrderDtl();
			goodsVo = new GoodsVo();
			goodsVo.setId(billingOrderDtl.getGoods());
			goodsVo.setName(billingOrderDtl.getGoodsName());
			goodsVo.setHasStockDtl(billingOrderDtl.getHasStockDtl());
			goodsVo.setOrderQty(billingOrderDtl.getOrderQty());
			goodsVo.setLuOrderQty(billingOrderDtl.getLuOrderQty());
			goodsVo.setQty(billingOrderDtl.getQty());
			goodsVo.setLuQty(billingOrderDtl.getLuQty());
			goodsVo.setMidQty(billingOrderDtl.getMidQty());
			goodsVo.setPrice(billingOrderDtl.getPrice());
			goodsVo.setLuPrice(billingOrderDtl.getLuPrice());
			goodsVo.setUnit(billingOrderDtl.getUnit());
			goodsVo.setMidUnit(billingOrderDtl.getMidUnit());
			goodsVo.setLuUnit(billingOrderDtl.getLuUnit());
			goodsVo.setCategoryName(billingOrderDtl.getCategoryName());
			goodsVo.setBrandName(billingOrderDtl.getBrandName());
			goodsVo.setSpec(billingOrderDtl.getSpec());
			goodsVo.setCode(billingOrderDtl.getCode());
			goodsVo.setBarcode(billingOrderDtl.getBarcode());
			goodsVo.setHeaderImageUrl(billingOrderDtl.getHeaderImageUrl());
			goodsVo.setEnableMultiUnit(billingOrderDtl.getEnableMultiUnit());
			goodsVo.setMinSalePrice(billingOrderDtl.getMinSalePrice());
			goodsVo.setMaxSalePrice(billingOrderDtl.getMaxSalePrice());
		}
		if (goodsVo != null) {
			goodsNameText.setText(ObjectUtils.toString(goodsVo.getName()));
			totalAmountText.setText(getTypeBrandSpec());
			if (billing != null) {
				// Each unit's detail comes from the bill when it has one. Otherwise OrderUtils
				// builds one from the goods, so the code below reads all three without null
				// checks.
				bigOrderDtl = billing.getOrderDtlBig() != null ? billing.getOrderDtlBig()
						: OrderUtils.getOrderDtlBig(goodsVo);
				recentLuPriceText.setText(NumberFormatUtils.formatToSmartGroupThousandDecimal(bigOrderDtl.getSalePrice(),
						FieldLengthLimit.UNIT_PRICE_SCALE));
				bigPriceEdit
						.setText(getEtText(bigOrderDtl.getSalePrice(), FieldLengthLimit.UNIT_PRICE_SCALE));

				centerOrderDtl = billing.getOrderDtlCenter() != null ? billing.getOrderDtlCenter()
						: OrderUtils.getOrderDtlCenter(goodsVo);
				carrierText.setText(NumberFormatUtils
						.formatToSmartGroupThousandDecimal(centerOrderDtl.getSalePrice(), FieldLengthLimit.UNIT_PRICE_SCALE));
				centerPriceEdit.setText(getEtText(centerOrderDtl.getSalePrice(),
						FieldLengthLimit.UNIT_PRICE_SCALE));

				smallOrderDtl = billing.getOrderDtlSmall() != null ? billing.getOrderDtlSmall()
						: OrderUtils.getOrderDtlSmall(goodsVo);
				contactText.setText(NumberFormatUtils
						.formatToSmartGroupThousandDecimal(smallOrderDtl.getSalePrice(), FieldLengthLimit.UNIT_PRICE_SCALE));
				amountEdit.setText(
						getEtText(smallOrderDtl.getSalePrice(), FieldLengthLimit.UNIT_PRICE_SCALE));

				// Ship quantities are shown as plain integers with the grouping commas stripped so
				// the edit text can be read back as a number. When both the big and small details
				// have a sale quantity, each fills its own box. When only one does, its ship unit
				// decides the box: the big unit (luUnit) goes to the big box, the base unit goes
				// to the small box, and any other unit leaves both empty.
				String bigNum = "", smallNum = "";
				if (bigOrderDtl != null && NumberUtils.isNotZero(bigOrderDtl.getSaleQty()) && smallOrderDtl != null
						&& NumberUtils.isNotZero(smallOrderDtl.getSaleQty())) {
					bigNum = NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(bigOrderDtl.getShipQty())
							.replaceAll(",", "");
					smallNum = NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(smallOrderDtl.getShipQty())
							.replaceAll(",", "");
				} else if (bigOrderDtl != null && NumberUtils.isNotZero(bigOrderDtl.getSaleQty())) {
					if (StringUtils.isNotEmpty(bigOrderDtl.getShipUnit())
							&& bigOrderDtl.getShipUnit().equals(goodsVo.getLuUnit())) {
						bigNum = NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(bigOrderDtl.getShipQty())
								.replaceAll(",", "");
					} else if (StringUtils.isNotEmpty(bigOrderDtl.getShipUnit())
							&& bigOrderDtl.getShipUnit().equals(goodsVo.getUnit())) {
						smallNum = NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(bigOrderDtl.getShipQty())
								.replaceAll(",", "");
					}
				} else if (smallOrderDtl != null && NumberUtils.isNotZero(smallOrderDtl.getSaleQty())) {
					if (StringUtils.isNotEmpty(smallOrderDtl.getShipUnit())
							&& smallOrderDtl.getShipUnit().equals(goodsVo.getLuUnit())) {
						bigNum = NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(smallOrderDtl.getShipQty())
								.replaceAll(",", "");
					} else if (StringUtils.isNotEmpty(smallOrderDtl.getShipUnit())
							&& smallOrderDtl.getShipUnit().equals(goodsVo.getUnit())) {
						smallNum = NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(smallOrderDtl.getShipQty())
								.replaceAll(",", "");
					}
				}
				// The minus sign is dropped so a negative ship quantity shows as its magnitude.
				if (StringUtils.isNotEmpty(bigNum)) {
					bigNum = bigNum.replace("-", "");
				}
				bigShipQtyEdit.setText(getEtText(bigNum));
				if (StringUtils.isNotEmpty(smallNum)) {
					smallNum = smallNum.replace("-", "");
				}
				freightEdit.setText(getEtText(smallNum));

				// 中单位发货数量
				String centNum = NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(centerOrderDtl.getShipQty())
						.replaceAll(",", "");
				if (centNum != null) {
					centNum = centNum.replace("-", "");
				}
				centerShipQtyEdit.setText(getEtText(centNum));

				// The user preference decides whether the big or the small quantity box gets focus
				// first. It is true when unset.
				if (SharedPreferencesUtils.getBoolean(this, "user", "is_default_big_num_print", true)) {
					bigShipQtyEdit.requestFocus();
				} else {
					freightEdit.requestFocus();
				}

				// Discount rates are percentages. The first non-zero rate among big, center and
				// small is used and becomes both the default and the current rate. When none is
				// set, the default of 100 is shown and written into all three details.
				if (NumberUtils.isNotZero(bigOrderDtl.getDiscountRate())) {
					discountEditText.setText(NumberFormatUtils
							.formatToSmartGroupNoDecimalPlaceDecimal(bigOrderDtl.getDiscountRate()));
					defaultDiscountRate = bigOrderDtl.getDiscountRate();
					currentDiscountRate = bigOrderDtl.getDiscountRate();
				} else if (NumberUtils.isNotZero(centerOrderDtl.getDiscountRate())) {
					discountEditText.setText(NumberFormatUtils
							.formatToSmartGroupNoDecimalPlaceDecimal(centerOrderDtl.getDiscountRate()));
					defaultDiscountRate = centerOrderDtl.getDiscountRate();
					currentDiscountRate = centerOrderDtl.getDiscountRate();
				} else if (NumberUtils.isNotZero(smallOrderDtl.getDiscountRate())) {
					discountEditText.setText(NumberFormatUtils
							.formatToSmartGroupNoDecimalPlaceDecimal(smallOrderDtl.getDiscountRate()));
					defaultDiscountRate = smallOrderDtl.getDiscountRate();
					currentDiscountRate = smallOrderDtl.getDiscountRate();
				} else {
					// 若没有优惠率，使用默认优惠率
					discountEditText.setText(
							NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(defaultDiscountRate));
					currentDiscountRate = defaultDiscountRate;
					bigOrderDtl.setDiscountRate(defaultDiscountRate);
					centerOrderDtl.setDiscountRate(defaultDiscountRate);
					smallOrderDtl.setDiscountRate(defaultDiscountRate);
				}

				// Return bills relabel the ship quantity column: bill type 41 always, and bill
				// type 2 only when the bill is a return.
				if ((billType == 41) || (billType == 2 && billingReturn)) {
					((TextView) findViewById(R.id.tv_ship_num)).setText(R.string.ship_return_num);
				}

				// Gift details follow the same rule as the sale details: the bill's own detail
				// first, otherwise one built from the goods.
				bigGiftDtl = billing.getGiftBig() != null ? billing.getGiftBig() : OrderUtils.getGiftBig(goodsVo);
				// 大单位
				String giftNumBig = NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(bigGiftDtl.getShipQty())
						.replaceAll(",", "");
				if (giftNumBig != null) {
					giftNumBig = giftNumBig.replace("-", "");
				}
				giftBigShipQtyEdit.setText(getEtText(giftNumBig));
				// 中单位
				centerGiftDtl = billing.getGiftCenter() != null ? billing.getGiftCenter()
						: OrderUtils.getGiftCenter(goodsVo);
				// The center gift box is filled from the sale quantity, while the big and small
				// gift boxes use the ship quantity.
				String giftCenterNum = NumberFormatUtils
						.formatToSmartGroupNoDecimalPlaceDecimal(centerGiftDtl.getSaleQty()).replaceAll(",", "");
				if (giftCenterNum != null) {
					giftCenterNum = giftCenterNum.replace("-", "");
				}
				giftCenterShipQtyEdit.setText(getEtText(giftCenterNum));
				// 小单位
				giftSmallOrderDtl = billing.getGiftSmall() != null ? billing.getGiftSmall()
						: OrderUtils.getGiftSmall(goodsVo);
				String giftNumSmall = NumberFormatUtils
						.formatToSmartGroupNoDecimalPlaceDecimal(giftSmallOrderDtl.getShipQty()).replaceAll(",", "");
				if (giftNumSmall != null) {
					giftNumSmall = giftNumSmall.replace("-", "");
				}
				giftSmallShipQtyEdit.setText(getEtText(giftNumSmall));

				String reOrderQty = NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(bigOrderDtl.getSaleQty());
				String reOrderLuQty = NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(centerOrderDtl.getSaleQty());
				String reOrderMidQty = NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(smallOrderDtl.getSaleQty());

				String reGiftNumBig = NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(bigGiftDtl.getSaleQty());
				String reGiftNumCent = NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(centerGiftDtl.getSaleQty());
				String reGiftNumSmall = NumberFormatUtils
						.formatToSmartGroupNoDecimalPlaceDecimal(giftSmallOrderDtl.getSaleQty());
				// Sale quantities keep the formatter's output as is, with commas and sign.
				setSaleQtyTexts(reOrderQty, reOrderLuQty, reOrderMidQty, reGiftNumBig, reGiftNumCent, reGiftNumSmall);

				// 优惠金额 = 金额 * 优惠率 / 100
				BigDecimal sum = NumberUtils.add(NumberUtils.add(bigOrderDtl.getMoney(), centerOrderDtl.getMoney()),
						smallOrderDtl.getMoney());
				BigDecimal discount;
				BigDecimal hundred = new BigDecimal(100);
				if (bigOrderDtl.getDiscountRate() != null) {
					discount = NumberUtils.multiply(sum, bigOrderDtl.getDiscountRate()).divide(hundred);
				} else if (centerOrderDtl.getDiscountRate() != null) {
					discount = NumberUtils.multiply(sum, centerOrderDtl.getDiscountRate()).divide(hundred);
				} else if (smallOrderDtl.getDiscountRate() != null) {
					discount = NumberUtils.multiply(sum, smallOrderDtl.getDiscountRate()).divide(hundred);
				} else {
					discount = NumberUtils.multiply(sum, defaultDiscountRate).divide(hundred);
				}
				// 优惠金额
				depositEdit.setText(NumberFormatUtils.formatToGroupDecimal(discount));
				// 设置单位显示
				setShowPriceUnit(bigOrderDtl.getSaleUnit(), centerOrderDtl.getSaleUnit(), smallOrderDtl.getSaleUnit());
			}
		}
	}

	/**
	 * @Description: 按商品的销售模式显示销售数量，并隐藏用不到的控件
	 */
	private void setSaleQtyTexts(String reOrderQty, String reOrderLuQty, String reOrderMidQty, String reGiftNumBig,
			String reGiftNumCent, String reGiftNumSmall) {
		if (goodsVo != null && goodsVo.getSaleMode() != null
				&& goodsVo.getSaleMode().equals(Goods.SaleMode.threeUnitSales)) { // 商品为三单位销售
			bigSaleQtyText.setText(reOrderQty);
			addressText.setText(reOrderLuQty);
			paymentTermText.setText(reOrderMidQty);
			giftBigSaleQtyText.setText(reGiftNumBig);
			giftCenterSaleQtyText.setText(reGiftNumCent);
			giftNumSmallView.setText(reGiftNumSmall);
		} else if (goodsVo != null && goodsVo.getSaleMode() != null
				&& goodsVo.getSaleMode().equals(Goods.SaleMode.bulkSales)) { // 散称
			bigSaleQtyText.setText(reOrderQty);
			paymentTermText.setText(reOrderMidQty);
			giftBigSaleQtyText.setText(reGiftNumBig);
			giftNumSmallView.setText(reGiftNumSmall);

			addressText.setVisibility(View.GONE);
			giftCenterSaleQtyText.setVisibility(View.GONE);
			centerPriceEdit.setVisibility(View.GONE);
			centerShipQtyEdit.setVisibility(View.GONE);
			giftCenterShipQtyEdit.setVisibility(View.GONE);
			middlePriceText.setVisibility(View.GONE);
			centerUnitView.setVisibility(View.GONE);
		} else if (goodsVo != null && goodsVo.getSaleMode() != null
				&& goodsVo.getSaleMode().equals(Goods.SaleMode.entireSales)) { // 整件销售
			bigSaleQtyText.setText(reOrderQty);
			giftBigSaleQtyText.setText(reGiftNumBig);

			addressText.setVisibility(View.GONE);
			giftCenterSaleQtyText.setVisibility(View.GONE);
			centerPriceEdit.setVisibility(View.GONE);
			centerShipQtyEdit.setVisibility(View.GONE);
			giftCenterShipQtyEdit.setVisibility(View.GONE);
			paymentTermText.setVisibility(View.GONE);
			giftNumSmallView.setVisibility(View.GONE);
			amountEdit.setVisibility(View.GONE);
			freightEdit.setVisibility(View.GONE);
			giftSmallShipQtyEdit.setVisibility(View.GONE);
			middlePriceText.setVisibility(View.GONE);
			centerUnitView.setVisibility(View.GONE);
			orderDateText.setVisibility(View.GONE);
			entireRowTitle.setVisibility(View.GONE);
		} else { // 其他情况默认为 小单位销售
			paymentTermText.setText(reOrderMidQty);
			giftNumSmallView.setText(reGiftNumSmall);

			bigSaleQtyText.setVisibility(View.GONE);
			giftBigSaleQtyText.setVisibility(View.GONE);
			bigPriceEdit.setVisibility(View.GONE);
			bigShipQtyEdit.setVisibility(View.GONE);
			giftBigShipQtyEdit.setVisibility(View.GONE);
			addressText.setVisibility(View.GONE);
			giftCenterSaleQtyText.setVisibility(View.GONE);
			centerPriceEdit.setVisibility(View.GONE);
			centerShipQtyEdit.setVisibility(View.GONE);
			giftCenterShipQtyEdit.setVisibility(View.GONE);
			bigPriceText.setVisibility(View.GONE);
			bigUnitText.setVisibility(View.GONE);
			middlePriceText.setVisibility(View.GONE);
			centerUnitView.setVisibility(View.GONE);

		}
	}
}
