/*
 * Extends CustomerVisitDtl with a customer name, a header image URL and two money amounts. Each
 * value is held as given and handed back by its matching getter and setter, and nothing here
 * computes or checks them.
 */
package ue.core.bas.vo;

import java.math.BigDecimal;

import ue.core.bas.entity.CustomerVisitDtl;

public final class CustomerVisitDtlVo extends CustomerVisitDtl {

    private String customerName;
    /**
     * Money values are BigDecimal, so they keep their scale, and each stays null until its setter
     * is called.
     */
    private BigDecimal debtMoney;
	private String headerImageUrl;
    private BigDecimal receivableMoney;
    

	public String getCustomerName() {
        return customerName;
    }

    public void setCustomerName(String customerName) {
        this.customerName = customerName;
    }

	public String getHeaderImageUrl() {
		return headerImageUrl;
	}

	public void setHeaderImageUrl(String headerImageUrl) {
		this.headerImageUrl = headerImageUrl;
	}

	public BigDecimal getDebtMoney() {
		return debtMoney;
	}

	public void setDebtMoney(BigDecimal debtMoney) {
		this.debtMoney = debtMoney;
	}

	public BigDecimal getReceivableMoney() {
		return receivableMoney;
	}

	public void setReceivableMoney(BigDecimal receivableMoney) {
		this.receivableMoney = receivableMoney;
	}
}
