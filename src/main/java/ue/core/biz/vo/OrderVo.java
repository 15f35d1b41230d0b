/*
 * Extends an order with customer, salesman, debt, profit and settlement values, and decides from
 * them whether the order is receivable and whether it may be edited. The receivable rule exists
 * twice: as an SQL fragment for filtering rows in a query, and as isReceivable for an order
 * already in memory. Both are built from the same four alternatives over settlement, settle type,
 * status and order type. isReceivable reads the debtMoney and settlementDeadline held here, so
 * both must be set before it is called.
 */
package ue.core.biz.vo;

import java.io.Serializable;
import java.math.BigDecimal;

import ue.core.bas.entity.Customer;
import ue.core.bas.entity.Settlement;
import ue.core.biz.entity.Order;

public final class OrderVo extends Order implements Serializable {

    /**
     * SQL fragment that expects the order table under the alias o and a bas_settlement table,
     * skipping settlements with is_deleted set. Each enum constant is concatenated in its string
     * form, so renaming one changes the text compared with stored column values. After a non-zero
     * receivable_money minus receipt_money, any of four alternatives qualifies. The first is no
     * settlement and either automatic settle type with a status outside created, approved,
     * shipped, signed and rejected, or manual settle type and finished. SQL AND binds tighter than
     * OR, which makes each such pair two alternatives.
     */
    public static final String IS_RECEIVABLE_WHERE_CLAUSE = "( o.receivable_money - o.receipt_money <> 0 ) and ((" +
            "o.settlement is null and (o.settle_type = '" + Customer.SettleType.automatic + "' and o.status not in ( '"
            + Status.created + "', '" + Status.approved + "', '" + Status.shipped + "', '" + Status.signed + "', '" + Status.rejected + "' ) or o.settle_type = '" +
            Customer.SettleType.manual + "' and o.status = '" + Status.finished + "' )) or " +
            "( o.settlement in (select id from bas_settlement where is_deleted = 0 and deadline <> '" +
            Settlement.Deadline.settleDate + "' and deadline <> '" + Settlement.Deadline.checkAccountDate + "') and o.status not in ( '" +
            Status.created + "', '" + Status.approved + "','" + Status.shipped + "', '" + Status.signed + "', '" + Status.rejected + "' ) or o.settlement in (select id from bas_settlement where is_deleted = 0 and ( " +
            "deadline = '" + Settlement.Deadline.settleDate + "' or deadline = '" + Settlement.Deadline.checkAccountDate +
            "')) and o.status = '" + Status.finished + "' )" +
            " or (o.type = '" + Type.oweGoodsOrder + "' and o.status = '" + Status.approved + "'))";

    /**
     * Set separately from the inherited settlement, and isReceivable reads this field rather than
     * the settlement. With a settlement present and this null, neither deadline comparison
     * matches, so the order is judged like one with any other deadline.
     */
    private Settlement.Deadline settlementDeadline;
    private Boolean isTemporary;
    private BigDecimal totalProfit;
    private String oweOrderReceiveOrderId;
    private BigDecimal oweOrderReceiptMoney;
    private String customerCode;
    private String customerMobile;
    private String customerPhone;
    private String customerAddress;
    private String salesmanPhone;
    private String customerName;
    /**
     * debtMoney gates isReceivable: a null value, or any value comparing equal to zero such as
     * 0.00, makes the order not receivable.
     */
    private BigDecimal debtMoney;
    private BigDecimal preReceiptBalance;
    private String route;

    public String getCustomerName() {
        return customerName;
    }

    public void setCustomerName(String customerName) {
        this.customerName = customerName;
    }

    public String getRoute() {
        return route;
    }

    public void setRoute(String route) {
        this.route = route;
    }

    public BigDecimal getDebtMoney() {
        return debtMoney;
    }

    public void setDebtMoney(BigDecimal debtMoney) {
        this.debtMoney = debtMoney;
    }

    public BigDecimal getTotalProfit() {
        return totalProfit;
    }

    public void setTotalProfit(BigDecimal totalProfit) {
        this.totalProfit = totalProfit;
    }

    public Settlement.Deadline getSettlementDeadline() {
        return settlementDeadline;
    }

    public Boolean getIsTemporary() {
        return isTemporary;
    }

    public void setIsTemporary(Boolean temporary) {
        isTemporary = temporary;
    }

    public String getOweOrderReceiveOrderId() {
        return oweOrderReceiveOrderId;
    }

    public void setOweOrderReceiveOrderId(String oweOrderReceiveOrderId) {
        this.oweOrderReceiveOrderId = oweOrderReceiveOrderId;
    }

    public BigDecimal getOweOrderReceiptMoney() {
        return oweOrderReceiptMoney;
    }

    public void setOweOrderReceiptMoney(BigDecimal oweOrderReceiptMoney) {
        this.oweOrderReceiptMoney = oweOrderReceiptMoney;
    }

    public void setSettlementDeadline(Settlement.Deadline deadline) {
        this.settlementDeadline = deadline;
    }

    public String getCustomerCode() {
        return customerCode;
    }

    public void setCustomerCode(String customerCode) {
        this.customerCode = customerCode;
    }

    public String getCustomerMobile() {
        return customerMobile;
    }

    public void setCustomerMobile(String customerMobile) {
        this.customerMobile = customerMobile;
    }

    public String getCustomerPhone() {
        return customerPhone;
    }

    public void setCustomerPhone(String customerPhone) {
        this.customerPhone = customerPhone;
    }

    public String getSalesmanPhone() {
        return salesmanPhone;
    }

    public void setSalesmanPhone(String salesmanPhone) {
        this.salesmanPhone = salesmanPhone;
    }

    public String getCustomerAddress() {
        return customerAddress;
    }

    public void setCustomerAddress(String customerAddress) {
        this.customerAddress = customerAddress;
    }

    public BigDecimal getPreReceiptBalance() {
        return preReceiptBalance;
    }

    public void setPreReceiptBalance(BigDecimal preReceiptBalance) {
        this.preReceiptBalance = preReceiptBalance;
    }

    /**
     * After a non-zero debtMoney, tries four alternatives in the same shape as the where clause.
     * The third tests only the deadline and finished status, not whether a settlement is present.
     * Example: no settlement, automatic settle type, status finished and debtMoney 50 give true
     * through the first alternative. The same order in status shipped gives false, since shipped
     * is excluded and the remaining alternatives need a settlement, status finished or an
     * owe-goods order in approved status.
     */
    public boolean isReceivable() {
        return (this.debtMoney != null && debtMoney.compareTo(BigDecimal.ZERO) != 0) && (
                (this.getSettlement() == null && (
                        (Customer.SettleType.automatic.equals(this.getSettleType())
                                && !Order.Status.created.equals(this.getStatus())
                                && !Order.Status.approved.equals(this.getStatus())
                                && !Order.Status.shipped.equals(this.getStatus())
                                && !Order.Status.signed.equals(this.getStatus())
                                && !Order.Status.rejected.equals(this.getStatus()))
                                || (Customer.SettleType.manual.equals(this.getSettleType()))
                                && Order.Status.finished.equals(this.getStatus())))
                        || (this.getSettlement() != null && !Settlement.Deadline.checkAccountDate.equals(this.getSettlementDeadline())
                        && !Settlement.Deadline.settleDate.equals(this.getSettlementDeadline())
                        && !Order.Status.created.equals(this.getStatus())
                        && !Order.Status.approved.equals(this.getStatus())
                        && !Order.Status.shipped.equals(this.getStatus())
                        && !Order.Status.signed.equals(this.getStatus())
                        && !Order.Status.rejected.equals(this.getStatus()))
                        || ((Settlement.Deadline.checkAccountDate.equals(this.getSettlementDeadline()) || Settlement.Deadline.settleDate.equals(this.getSettlementDeadline()))
                        && Order.Status.finished.equals(this.getStatus()))
                        || (Order.Type.oweGoodsOrder.equals(this.getType()) && Order.Status.approved.equals(this.getStatus())));
    }


    /**
     * Editable when the status is created and receiptMoney compares equal to zero (so 0.00
     * counts), or when isTruckSale is true, with null counted as false. receiptMoney must be
     * non-null whenever the status is created, because BigDecimal.ZERO.compareTo(null) throws
     * NullPointerException. For any other status, the truck-sale check alone decides.
     */
    public boolean isEditable() {
        return (Order.Status.created.equals(getStatus()) && BigDecimal.ZERO.compareTo(getReceiptMoney()) == 0) || getIsTruckSale() != null && getIsTruckSale();
    }
}
