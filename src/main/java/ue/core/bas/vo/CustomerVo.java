/*
 * Extends Customer with a settle-customer name and a Settlement.Deadline value, both plain fields
 * passed through unchanged by their accessors.
 */
package ue.core.bas.vo;

import ue.core.bas.entity.Customer;
import ue.core.bas.entity.Settlement;

/**
 * 客户 vo
 */
public final class CustomerVo extends Customer {

	private String settleCustomerName;
	/**
	 * Holds one constant of the Deadline enum nested in Settlement, or null when no setter has
	 * run.
	 */
	private Settlement.Deadline settlementDeadline;//结算期限
    public String getSettleCustomerName() {
        return settleCustomerName;
    }

    public void setSettleCustomerName(String settleCustomerName) {
        this.settleCustomerName = settleCustomerName;
    }
	public Settlement.Deadline getSettlementDeadline() {
		return settlementDeadline;
	}
	public void setSettlementDeadline(Settlement.Deadline settlementDeadline) {
		this.settlementDeadline = settlementDeadline;
	}

}
