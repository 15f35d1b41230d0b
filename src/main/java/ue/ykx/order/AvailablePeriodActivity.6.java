package ue.ykx.order;

import android.view.View;
import android.widget.EditText;

import com.handmark.pulltorefresh.library.PullToRefreshSwipeMenuListView;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.collections4.CollectionUtils;
import ue.core.bas.entity.Goods;
import ue.core.bas.vo.GoodsVo;
import ue.core.biz.asynctask.LoadGoodsStockAvailablePeriodListAsyncTask;
import ue.core.biz.asynctask.result.LoadGoodsStockAvailablePeriodListAsyncTaskResult;
import ue.core.biz.entity.GoodsStockAvailablePeriod;
import ue.core.biz.vo.OrderDtlVo;
import ue.core.common.asynctask.AsyncTaskCallback;
import ue.core.common.util.NumberFormatUtils;
import ue.core.common.util.NumberUtils;
import ue.ykx.R;
import ue.ykx.base.BaseActivity;
import ue.ykx.util.AsyncTaskUtils;
import ue.ykx.util.FieldLengthLimit;
import ue.ykx.util.ToastUtils;

@NBSInstrumented
public class AvailablePeriodActivity extends BaseActivity implements View.OnClickListener {

	private PullToRefreshSwipeMenuListView listView;

	private List<GoodsStockAvailablePeriod> availablePeriods; // 有效期
	private String currentGoodsId; //取当前商品id

	private EditText discountEditText;

	private GoodsVo goods; // 商品实体
	private OrderDtlVo bigUnitDtl; // 大单位实体
	private OrderDtlVo centerOrderDtl; // 中单位实体
	private OrderDtlVo smallUnitDtl; // 小单位实体
	private OrderDtlVo bigGiftDtl;
	private OrderDtlVo centerGiftDtl;
	private OrderDtlVo smallGiftDtl;
	private String deliveryWarehouse; // 订货仓库
	private boolean availablePeriodMode;

	private EditText bigBindNumEditText;
	private EditText centerBindNumEditText;
	private EditText smallBindNumEditText;
	private EditText bigGiftEditText;
	private EditText centerGiftEditText;
	private EditText smallGiftEditText;

	private BigDecimal bigUnitRatio = BigDecimal.ONE; //大单位转小单位比例
	private BigDecimal baseRatio = BigDecimal.ONE; //中单位转小单位比例

	private EditText bigPriceEdit;
	private EditText centerPriceEdit;
    private EditText partSalePriceEdit;
    private EditText batchInput;

    private boolean isCheckedFlag = false;

    /**
     * In period mode the quantity and gift fields lose focus. Otherwise they regain focus and are
     * enabled. Gift fields keep the not-editable frame in both modes.
     */
    private void setFieldsEditable(boolean availablePeriodMode) {
        if (availablePeriodMode) {
            bigBindNumEditText.setBackgroundResource(R.drawable.et_frame_not_edit);
            centerBindNumEditText.setBackgroundResource(R.drawable.et_frame_not_edit);
            smallBindNumEditText.setBackgroundResource(R.drawable.et_frame_not_edit);
            bigBindNumEditText.setFocusable(false);
            centerBindNumEditText.setFocusable(false);
            smallBindNumEditText.setFocusable(false);

            bigGiftEditText.setBackgroundResource(R.drawable.et_frame_not_edit);
            centerGiftEditText.setBackgroundResource(R.drawable.et_frame_not_edit);
            smallGiftEditText.setBackgroundResource(R.drawable.et_frame_not_edit);
            bigGiftEditText.setFocusable(false);
            centerGiftEditText.setFocusable(false);
            smallGiftEditText.setFocusable(false);
        }else {
            bigBindNumEditText.setBackgroundResource(R.drawable.et_frame_gray);
            centerBindNumEditText.setBackgroundResource(R.drawable.et_frame_gray);
            smallBindNumEditText.setBackgroundResource(R.drawable.et_frame_gray);
            bigBindNumEditText.setFocusable(true);
            centerBindNumEditText.setFocusable(true);
            smallBindNumEditText.setFocusable(true);
            bigBindNumEditText.setEnabled(true);
            centerBindNumEditText.setEnabled(true);
            smallBindNumEditText.setEnabled(true);

            bigGiftEditText.setBackgroundResource(R.drawable.et_frame_not_edit);
            centerGiftEditText.setBackgroundResource(R.drawable.et_frame_not_edit);
            smallGiftEditText.setBackgroundResource(R.drawable.et_frame_not_edit);
            bigGiftEditText.setFocusable(true);
            centerGiftEditText.setFocusable(true);
            smallGiftEditText.setFocusable(true);
            bigGiftEditText.setEnabled(true);
            centerGiftEditText.setEnabled(true);
            smallGiftEditText.setEnabled(true);
        }
    }

	/**
	 * Conversions run only while isCheckedFlag is set and the sale mode has the units involved.
	 * bulkSales converts big and small only; threeUnitSales also converts center. Discounts and
	 * money are recalculated in every case.
	 */
	private void recalculatePrices(EditText view) {
        // 根据不同单位价格,换算其他单位价格
		switch (view.getId()) {
		case R.id.et_price_big: // 大单位

			// 当有大单位,大中小阶梯销售方式时才进行计算
			if (goods != null && goods.getSaleMode() != null && (goods.getSaleMode().equals(Goods.SaleMode.threeUnitSales) || goods.getSaleMode().equals(Goods.SaleMode.bulkSales))
                    && isCheckedFlag && bigUnitDtl != null) {

				// 1大单位=N小单位  N=n
				if (bigUnitRatio.compareTo(BigDecimal.ZERO) == 1) {
                    // The small price is the big price divided by the big-to-small ratio, and the
                    // center price is that small price times the center-to-small ratio. For
                    // example, a big price of 24 with ratio 12 gives 2, and with a center ratio of
                    // 6 gives 12.
                    BigDecimal divide = NumberUtils.divide(bigUnitDtl.getSalePrice(), bigUnitRatio);

                    // 获取小单位实体
					if (smallUnitDtl != null) {
                        smallUnitDtl.setSalePrice(divide);
					}

					if (smallGiftDtl != null) {
                        smallGiftDtl.setSalePrice(divide);
					}

					// Each gift detail takes the same unit price as the sale detail of its unit.
					if (bigGiftDtl != null) {
                        bigGiftDtl.setSalePrice(bigUnitDtl.getSalePrice());
					}

                    partSalePriceEdit.setText(NumberFormatUtils.formatToDecimal(divide, FieldLengthLimit.UNIT_PRICE_SCALE));

                    // 当有中单位,大中小销售方式时才进行计算
					if (goods != null && goods.getSaleMode() != null && goods.getSaleMode().equals(Goods.SaleMode.threeUnitSales)
                            && smallUnitDtl != null && NumberUtils.isNotZero(baseRatio) && baseRatio.compareTo(BigDecimal.ZERO) == 1) {
                        BigDecimal multiply = NumberUtils.multiply(smallUnitDtl.getSalePrice(), baseRatio);

						if (centerOrderDtl != null) {
                            centerOrderDtl.setSalePrice(multiply);
						}

						if (centerGiftDtl != null) {
                            centerGiftDtl.setSalePrice(multiply);
						}

                        centerPriceEdit.setText(NumberFormatUtils.formatToDecimal(multiply, FieldLengthLimit.UNIT_PRICE_SCALE));
					}
				}
			}
			break;
		case R.id.et_price_center: // 中单位
			// 当有中单位,大中小销售方式时才进行计算
			if (goods != null && goods.getSaleMode() != null && goods.getSaleMode().equals(Goods.SaleMode.threeUnitSales) && isCheckedFlag
                    && centerOrderDtl != null && NumberUtils.isNotZero(baseRatio) && baseRatio.compareTo(BigDecimal.ZERO) == 1) {
                BigDecimal divide = NumberUtils.divide(centerOrderDtl.getSalePrice(), baseRatio);

				// 获取小单位
				if (smallUnitDtl != null) {
                    smallUnitDtl.setSalePrice(divide);
				}

				if (centerGiftDtl != null) {
                    centerGiftDtl.setSalePrice(centerOrderDtl.getSalePrice());
				}

                partSalePriceEdit.setText(NumberFormatUtils.formatToDecimal(divide, FieldLengthLimit.UNIT_PRICE_SCALE));

                // 有大单位比例时才计算大单位价格
                if (smallUnitDtl != null && NumberUtils.isNotZero(bigUnitRatio) && bigUnitRatio.compareTo(BigDecimal.ZERO) == 1) {
                    BigDecimal multiply = NumberUtils.multiply(smallUnitDtl.getSalePrice(), bigUnitRatio);

					if (bigUnitDtl != null) {
                        bigUnitDtl.setSalePrice(multiply);
					}

					if (bigGiftDtl != null) {
                        bigGiftDtl.setSalePrice(multiply);
					}

                    bigPriceEdit.setText(NumberFormatUtils.formatToDecimal(multiply, FieldLengthLimit.UNIT_PRICE_SCALE));
				}
			}
			break;
		case R.id.et_price_small: // 小单位
			// Here a positive big ratio is required even for the center conversion below.
			if (isCheckedFlag && smallUnitDtl != null && bigUnitRatio.compareTo(BigDecimal.ZERO) == 1) {
                if (goods != null && goods.getSaleMode() != null && (goods.getSaleMode().equals(Goods.SaleMode.threeUnitSales)
                        || goods.getSaleMode().equals(Goods.SaleMode.bulkSales))) {
                    BigDecimal multiply = NumberUtils.multiply(smallUnitDtl.getSalePrice(), bigUnitRatio);
                    if (bigUnitDtl != null) {
                        bigUnitDtl.setSalePrice(multiply);
                    }
                    if (bigGiftDtl != null) {
                        bigGiftDtl.setSalePrice(multiply);
                    }
                    if (smallGiftDtl != null) {
                        smallGiftDtl.setSalePrice(smallUnitDtl.getSalePrice());
                    }
                    bigPriceEdit.setText(NumberFormatUtils.formatToDecimal(multiply, FieldLengthLimit.UNIT_PRICE_SCALE));
                }

				// 当有中单位,大中小销售方式时才进行计算
				if (goods != null && goods.getSaleMode() != null && goods.getSaleMode().equals(Goods.SaleMode.threeUnitSales)
                        && smallUnitDtl != null && NumberUtils.isNotZero(baseRatio) && baseRatio.compareTo(BigDecimal.ZERO) == 1) {
                    BigDecimal multiply = NumberUtils.multiply(smallUnitDtl.getSalePrice(), baseRatio);

                    if (centerOrderDtl != null) {
                        centerOrderDtl.setSalePrice(multiply);
                    }
					if (centerGiftDtl != null) {
                        centerGiftDtl.setSalePrice(multiply);
					}

                    centerPriceEdit.setText(NumberFormatUtils.formatToDecimal(multiply, FieldLengthLimit.UNIT_PRICE_SCALE));
				}
			}
			break;
		default:
			break;
		}
        // Discount rates are unified before the money is computed, so every unit is priced with
        // the same rate and a rate left at zero counts as 100.
        syncDiscountRates();

        // 计算金额
        BigDecimal bigMoney = NumberUtils.multiply(NumberUtils.multiply(bigUnitDtl.getSalePrice(), bigUnitDtl.getSaleQty()),
                NumberUtils.divide(bigUnitDtl.getDiscountRate(), new BigDecimal(100))).setScale(2, BigDecimal.ROUND_HALF_UP);
        BigDecimal centerMoney = NumberUtils.multiply(NumberUtils.multiply(centerOrderDtl.getSalePrice(), centerOrderDtl.getSaleQty()),
                NumberUtils.divide(centerOrderDtl.getDiscountRate(), new BigDecimal(100))).setScale(2, BigDecimal.ROUND_HALF_UP);
        BigDecimal smallMoney = NumberUtils.multiply(NumberUtils.multiply(smallUnitDtl.getSalePrice(), smallUnitDtl.getSaleQty()),
                NumberUtils.divide(smallUnitDtl.getDiscountRate(), new BigDecimal(100))).setScale(2, BigDecimal.ROUND_HALF_UP);
        BigDecimal money = NumberUtils.add(NumberUtils.add(bigMoney, centerMoney), smallMoney);
        // A total over the field maximum is capped at 9.99999999999999E12 and the user is warned.
        // The per-unit money below keeps its uncapped values.
        if (FieldLengthLimit.isGreaterThanMax(money.doubleValue())) {
            money = new BigDecimal(9.99999999999999E12);
            ToastUtils.showShort(R.string.toast_money_beyond_max);
        }
        // When the edited view is the total field itself, neither its text nor the per-unit money
        // is rewritten, so the typed total is not replaced.
        if (view.getId() != batchInput.getId()) {
            batchInput.setText(NumberFormatUtils.formatToGroupDecimal(money));
            batchInput.setSelection(batchInput.getText().length());
            bigUnitDtl.setMoney(bigMoney);
            centerOrderDtl.setMoney(centerMoney);
            smallUnitDtl.setMoney(smallMoney);
        }
	}

    /**
     * 同步三个单位的折扣率
     */
    private void syncDiscountRates() {
        // 如果有任何一个单位的折扣率不是0,那么就把折扣率统一到这个单位的值
        if (NumberUtils.isNotZero(bigUnitDtl.getDiscountRate()) || NumberUtils.isNotZero(centerOrderDtl.getDiscountRate())
                || NumberUtils.isNotZero(smallUnitDtl.getDiscountRate())) {
            if (NumberUtils.isNotZero(bigUnitDtl.getDiscountRate())) {
                centerOrderDtl.setDiscountRate(bigUnitDtl.getDiscountRate());
                smallUnitDtl.setDiscountRate(bigUnitDtl.getDiscountRate());
            }else if (NumberUtils.isNotZero(centerOrderDtl.getDiscountRate())) {
                bigUnitDtl.setDiscountRate(centerOrderDtl.getDiscountRate());
                smallUnitDtl.setDiscountRate(centerOrderDtl.getDiscountRate());
            }else if (NumberUtils.isNotZero(smallUnitDtl.getDiscountRate())) {
                bigUnitDtl.setDiscountRate(smallUnitDtl.getDiscountRate());
                centerOrderDtl.setDiscountRate(smallUnitDtl.getDiscountRate());
            }
        }else {// 全部是0
            bigUnitDtl.setDiscountRate(BigDecimal.valueOf(100));
            centerOrderDtl.setDiscountRate(BigDecimal.valueOf(100));
            smallUnitDtl.setDiscountRate(BigDecimal.valueOf(100));
        }
    }

    /**
     * The cursor is moved to the end of the new text.
     */
    private void setTipText(int msg) {
        discountEditText.setText(getString(msg));
        discountEditText.setSelection(discountEditText.getText().toString().length());
    }

    // 加载商品有效期库存列表
	private void loadingData() {
		// Loads the stock periods of the current goods in the delivery warehouse.
		LoadGoodsStockAvailablePeriodListAsyncTask task = new LoadGoodsStockAvailablePeriodListAsyncTask(AvailablePeriodActivity.this, 0,
                null, true, currentGoodsId, deliveryWarehouse, null, null);
		task.setAsyncTaskCallback(new AsyncTaskCallback<LoadGoodsStockAvailablePeriodListAsyncTaskResult>() {

			@Override
			public void action(LoadGoodsStockAvailablePeriodListAsyncTaskResult result) {
				if (result != null) {
					switch (result.getStatus()) {
					case 0: // 成功
						if(availablePeriods == null){
							availablePeriods = new ArrayList<GoodsStockAvailablePeriod>();
						}
						availablePeriods = result.getGoodsStockAvailablePeriod();
						// When no period is returned, one placeholder entry is added with the
						// goods' quantity, or zero without goods, so allocation always has one
						// period to work on.
						if (CollectionUtils.isEmpty(availablePeriods)) {
							GoodsStockAvailablePeriod period = new GoodsStockAvailablePeriod();
							period.setProductionDate("xxxx-xx-xx");
							if (goods != null) {
								period.setQty(goods.getQty());
							} else {
								period.setQty(BigDecimal.ZERO);
							}
							availablePeriods.add(period);
						}
						allocateStockPeriods();
                        // The editing mode is applied only after the periods have been allocated.
                        setFieldsEditable(availablePeriodMode);
						break;
                    case 3: // 网络不可用
                        // On any failure the fields are set up as in non-period mode, so
                        // quantities and gifts stay editable.
                        setFieldsEditable(false);
                        ToastUtils.showLong(AsyncTaskUtils.getMessageString(AvailablePeriodActivity.this, result, R.string.toast_network_error));
                        break;
                    default:
                        setFieldsEditable(false);
                        ToastUtils.showLong(AsyncTaskUtils.getMessageString(AvailablePeriodActivity.this, result, R.string.loading_fail));
                        break;
					}
				}
				// Runs for every outcome, including a null result, so the refresh indicator and
				// loading dialog are always closed.
				listView.onRefreshComplete();
				dismissLoading();
			}
		});
		task.execute();

	}

}
