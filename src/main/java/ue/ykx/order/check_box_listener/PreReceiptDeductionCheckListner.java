/*
 * Reacts to the pre-receipt deduction checkbox by pushing flags and amounts into a ReturnResult
 * callback, which holds the actual order state. On check it turns deduction on and decides whether
 * the deduction amount must be set again; on uncheck it zeroes the pre-receipt money of both
 * orders and, when receiving now, restores receipt money to the receivable amounts. Both paths end
 * by recalculating debt and reloading orders. The setters let the owner refresh the flags and the
 * two orders between events.
 */
package ue.ykx.order.check_box_listener;

import android.widget.CompoundButton;

import java.math.BigDecimal;

import ue.core.biz.vo.OrderVo;
import ue.core.common.util.NumberUtils;

public class PreReceiptDeductionCheckListner implements CompoundButton.OnCheckedChangeListener {

	/**
	 * Set to false the first time the operation-type-2 branch finds stored pre-receipt money, so
	 * that case is taken at most once unless setIsOneOpenUpdata sets it again.
	 */
	private boolean isOneOpenUpdata;
	private boolean isNowReceipt;
	private int operationType;
	private OrderVo order;
	private OrderVo otherOrder;
	private ReturnResult returnResult;

	public PreReceiptDeductionCheckListner(int operationType,
			boolean isOneOpenUpdata, boolean isNowReceipt, OrderVo order,
			OrderVo otherOrder, ReturnResult returnResult) {
		this.operationType = operationType;
		this.isOneOpenUpdata = isOneOpenUpdata;
		this.returnResult = returnResult;
		this.order = order;
		this.otherOrder = otherOrder;
		this.isNowReceipt = isNowReceipt;
	}

	public void setIsNowReceipt(boolean isNowReceipt) {
		this.isNowReceipt = isNowReceipt;
	}

	public void setIsOneOpenUpdata(boolean isOneOpenUpdata) {
		this.isOneOpenUpdata = isOneOpenUpdata;
	}

	public void setOrders(OrderVo order, OrderVo otherOrder) {
		this.order = order;
		this.otherOrder = otherOrder;
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		returnResult.isChecked(isChecked);
		if (isChecked) {
			returnResult.usePreReceiptDeduction(true);
			if (operationType == 2) {
				// For operation type 2: if the one-time flag is still set and either order already
				// has non-zero pre-receipt money, the stored amounts are kept and the flag is
				// spent; otherwise the caller must set the deduction anew. Example: flag true,
				// order 50, other order 0 takes the keep path; a second check then falls to
				// needToSetPreReceiptDeduction. Both orders must be non-null here.
				if (isOneOpenUpdata
						&& (NumberUtils.isNotZero(order.getPreReceiptMoney()) || NumberUtils
								.isNotZero(otherOrder.getPreReceiptMoney()))) { // 首次开单时来这操作一次记录相关回显
					isOneOpenUpdata = false;
					// 做特殊处理，标识预收抵扣金额已经处理，不需要再进入这做了。
					returnResult.isOneOpenUpdata(false);
				} else {
					returnResult.needToSetPreReceiptDeduction(true);
				}
				returnResult.isFirstOpen(false);
			} else {
				returnResult.needToSetPreReceiptDeduction(true);
			}
			if (operationType != 41
					&& operationType != 63) {
				if (operationType == 2) {
					returnResult.usePreReceiptDeduction(true);
				} else {
					returnResult.usePreReceiptDeduction(true);
				}
			}
		} else {
			// Receipt money of both orders falls back to their receivable money before the
			// pre-receipt amounts are zeroed; otherOrder must be non-null as well.
			if (isNowReceipt) {
				returnResult.setOrderReceiptMoeny(order.getReceivableMoney(),
						otherOrder.getReceivableMoney());
			}
			returnResult.setOrderPreReceiptMoney(BigDecimal.ZERO, BigDecimal.ZERO);
			returnResult.usePreReceiptDeduction(false);
		}
		// Runs on both branches after every flag and amount has been sent, so the debt is computed
		// from the updated values before the orders are reloaded.
		returnResult.calculateDebt();
		returnResult.reloadOrders();
	}

	/**
	 * 封装返回数据类
	 */
	public interface ReturnResult {
		void isChecked(boolean flag);

		void isOneOpenUpdata(boolean flag);

		void needToSetPreReceiptDeduction(boolean flag);

		void usePreReceiptDeduction(boolean flag);

		void setOrderPreReceiptMoney(BigDecimal price, BigDecimal otherPrice);

		void calculateDebt();

		void reloadOrders();

		void isFirstOpen(boolean flag);

		void setOrderReceiptMoeny(BigDecimal price, BigDecimal otherPrice);

	}
}
