/*
 * Reacts to the receive-now checkbox by driving a ReturnResult callback that owns the order state.
 * Checking enables discount and fee and then branches on totalPreBalance: a non-zero balance
 * switches on pre-receipt deduction and zeroes receipt money, a zero balance fills receipt money
 * from the receivable amounts of both orders. Unchecking zeroes receipt, discount, preferential
 * and pre-receipt money for both orders and disables discount, fee and deduction. Each event ends
 * with a debt recalculation, and the setters refresh the balance, first-open flag and orders
 * between events.
 */
package ue.ykx.order.check_box_listener;

import android.widget.CompoundButton;

import java.math.BigDecimal;

import ue.core.biz.vo.OrderVo;
import ue.core.common.util.NumberUtils;

/**
 * 是否收款的监听
 */
public class ReceiptNowCheckBoxListener implements
		CompoundButton.OnCheckedChangeListener {

	/**
	 * Read only in the zero-balance branch, together with operation type 2, to skip copying
	 * receivable money; setIstFirstOpen updates it.
	 */
	private boolean istFirstOpen;
	private BigDecimal totalPreBalance;
	private int operationType = -1;
	private OrderVo order;
	private OrderVo otherOrder;
	private ReturnResult returnResult;

	public ReceiptNowCheckBoxListener(int operationType, boolean istFirstOpen,
			OrderVo order, OrderVo otherOrder, BigDecimal totalPreBalance, ReturnResult returnResult) {
		this.returnResult = returnResult;
		this.operationType = operationType;
			this.istFirstOpen = istFirstOpen;
			this.order = order;
			this.otherOrder = otherOrder;
			this.totalPreBalance = totalPreBalance;
	}

	public void setIstFirstOpen(boolean istFirstOpen) {
		this.istFirstOpen = istFirstOpen;
	}

	public void setTotalPreBalance(BigDecimal totalPreBalance) {
		this.totalPreBalance = totalPreBalance;
	}

	public void setOrders(OrderVo order, OrderVo otherOrder) {
		this.order = order;
		this.otherOrder = otherOrder;
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// 根据是否需要收款，处理按钮问题
		returnResult.isChecked(isChecked);
		// The callback receives isChecked first, before any other flag or amount.
		if (isChecked) {
			// 联动使用折让
			returnResult.usetDiscountMoney(true);
			// 联动使用费用
			returnResult.useFee(true);
			// 是否使用预收抵扣的计算逻辑判断是否需要抵扣
			if (NumberUtils.isNotZero(totalPreBalance)) { // 收款中有预售
				// 需要抵扣，且使用
				returnResult.usePreReceiptDeduction(true);
				// Deduction is both switched on and marked as needing its amount set, while
				// receipt money of both orders is reset to zero.
				returnResult.needSetPreReceiptDeduction(true);
				returnResult.setOrderReceiptMoney(BigDecimal.ZERO, BigDecimal.ZERO);
			} else { // 收款中没有预售，不做抵扣
				returnResult.needSetPreReceiptDeduction(false);
				// Receivable money is copied except for operation type 2 while istFirstOpen is
				// true, where the existing receipt amounts stay. Example: type 2 on first open
				// skips the copy; type 2 later, or any other type, copies order and otherOrder
				// receivable money, so both orders must be non-null then.
				if (!(operationType == 2 && istFirstOpen)) {
					returnResult.setOrderReceiptMoney(order.getReceivableMoney(), otherOrder.getReceivableMoney());
				}
			}
		} else {
			// 联动使用折让
			returnResult.setOrderReceiptMoney(BigDecimal.ZERO, BigDecimal.ZERO);
			// Each money setter takes the main order's value first and the other order's second,
			// the same order used by the receivable copy above.
			returnResult.setOrderDiscountMoney(BigDecimal.ZERO, BigDecimal.ZERO);
			returnResult.setOrderPreferential(BigDecimal.ZERO, BigDecimal.ZERO);
			returnResult.setOrderPreReceiptMoney(BigDecimal.ZERO, BigDecimal.ZERO);
			returnResult.usetDiscountMoney(false);
			// 联动使用费用
			returnResult.useFee(false);
			// 使用预收抵扣
			returnResult.usePreReceiptDeduction(false);
		}
		// Called last on both branches so the debt reflects every amount set above.
		returnResult.calculateDebt();
	}

	/**
	 * 封装返回数据
	 */
	public interface ReturnResult {
		void needSetPreReceiptDeduction(boolean flag);
		void isChecked(boolean flag);
		void usetDiscountMoney(boolean flag);
		void useFee(boolean flag);
		void usePreReceiptDeduction(boolean flag);
		void setOrderReceiptMoney(BigDecimal easys, BigDecimal counts);
		void setOrderDiscountMoney(BigDecimal easys, BigDecimal counts);
		void setOrderPreferential(BigDecimal easys, BigDecimal counts);
		void calculateDebt();
		void setOrderPreReceiptMoney(BigDecimal easys, BigDecimal counts);
	}
}
