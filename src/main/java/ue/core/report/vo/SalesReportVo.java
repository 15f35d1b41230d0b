/*
 * Holds one set of sales-report totals as plain mutable state: thirteen BigDecimal money amounts
 * plus a list of per-account maps. Each value is exposed through a getter that returns the stored
 * field as is and a setter that replaces it. No method computes or checks anything, so the amounts
 * agree with one another only as far as whatever fills them makes them agree, and any field that
 * is never set stays null.
 */
package ue.core.report.vo;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.List;
import java.util.Map;

/**
 * Declared final so it cannot be subclassed. As a Serializable class, Java serialization of an
 * instance succeeds only if the accountsMoney list and every key and value in its maps are
 * serializable too.
 */
public final class SalesReportVo implements Serializable {
	/**
	 * All money fields start null rather than zero, so arithmetic such as saleMoney.add(feeMoney)
	 * throws NullPointerException unless both amounts were set first.
	 */
	private BigDecimal saleMoney;
	private BigDecimal saleCreateMoney;
	private BigDecimal saleApprovedMoney;
	private BigDecimal saleShippedMoney;
	private BigDecimal saleOutMoney;
	private BigDecimal saleUnSignedMoney;
	private BigDecimal unReceiptMoney;
	private BigDecimal cashReceiptMoney;
	private BigDecimal preReceiptReceiptMoney;
	private BigDecimal clearReceiptMoney;
	private BigDecimal feeMoney;
	private BigDecimal discountMoney;
	private BigDecimal preReceiptMoney;
	/**
	 * Each map is keyed by String with untyped Object values, so readers must cast what they take
	 * out, and nothing here fixes which keys a map contains.
	 */
	private List<Map<String, Object>> accountsMoney;

	public BigDecimal getSaleMoney() {
		return saleMoney;
	}

	public void setSaleMoney(BigDecimal saleMoney) {
		this.saleMoney = saleMoney;
	}

	public BigDecimal getSaleCreateMoney() {
		return saleCreateMoney;
	}

	public void setSaleCreateMoney(BigDecimal saleCreateMoney) {
		this.saleCreateMoney = saleCreateMoney;
	}

	public BigDecimal getSaleApprovedMoney() {
		return saleApprovedMoney;
	}

	public void setSaleApprovedMoney(BigDecimal saleApprovedMoney) {
		this.saleApprovedMoney = saleApprovedMoney;
	}

	public BigDecimal getSaleShippedMoney() {
		return saleShippedMoney;
	}

	public void setSaleShippedMoney(BigDecimal saleShippedMoney) {
		this.saleShippedMoney = saleShippedMoney;
	}

	public BigDecimal getSaleOutMoney() {
		return saleOutMoney;
	}

	public void setSaleOutMoney(BigDecimal saleOutMoney) {
		this.saleOutMoney = saleOutMoney;
	}

	public BigDecimal getSaleUnSignedMoney() {
		return saleUnSignedMoney;
	}

	public void setSaleUnSignedMoney(BigDecimal saleUnSignedMoney) {
		this.saleUnSignedMoney = saleUnSignedMoney;
	}

	public BigDecimal getUnReceiptMoney() {
		return unReceiptMoney;
	}

	public void setUnReceiptMoney(BigDecimal unReceiptMoney) {
		this.unReceiptMoney = unReceiptMoney;
	}

	public BigDecimal getCashReceiptMoney() {
		return cashReceiptMoney;
	}

	public void setCashReceiptMoney(BigDecimal cashReceiptMoney) {
		this.cashReceiptMoney = cashReceiptMoney;
	}

	public BigDecimal getPreReceiptReceiptMoney() {
		return preReceiptReceiptMoney;
	}

	public void setPreReceiptReceiptMoney(BigDecimal preReceiptReceiptMoney) {
		this.preReceiptReceiptMoney = preReceiptReceiptMoney;
	}

	public BigDecimal getClearReceiptMoney() {
		return clearReceiptMoney;
	}

	public void setClearReceiptMoney(BigDecimal clearReceiptMoney) {
		this.clearReceiptMoney = clearReceiptMoney;
	}

	public BigDecimal getPreReceiptMoney() {
		return preReceiptMoney;
	}

	public void setPreReceiptMoney(BigDecimal preReceiptMoney) {
		this.preReceiptMoney = preReceiptMoney;
	}

	public BigDecimal getFeeMoney() {
		return feeMoney;
	}

	public void setFeeMoney(BigDecimal feeMoney) {
		this.feeMoney = feeMoney;
	}

	public BigDecimal getDiscountMoney() {
		return discountMoney;
	}

	public void setDiscountMoney(BigDecimal discountMoney) {
		this.discountMoney = discountMoney;
	}

	/**
	 * Returns the held list itself, not a copy, so adding to or editing it changes what this
	 * report holds.
	 */
	public List<Map<String, Object>> getAccountsMoney() {
		return accountsMoney;
	}

	public void setAccountsMoney(List<Map<String, Object>> accountsMoney) {
		this.accountsMoney = accountsMoney;
	}

}
