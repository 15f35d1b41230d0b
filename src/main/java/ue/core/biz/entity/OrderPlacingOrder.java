/*
 * Links one order placing to one order through two String references. It also carries code,
 * orderDate, status and receivableMoney, which share names and types with fields on Order, plus
 * operatorName and a return amount. Nothing here keeps those fields consistent with the linked
 * Order. No field carries @JSONField, so fastjson uses the plain property names as keys.
 */
package ue.core.biz.entity;

import java.math.BigDecimal;
import java.util.Date;

import ue.core.common.entity.SyncEntity;

/**
 * Declared final, so it cannot be subclassed; all behavior is the plain accessors below.
 */
public final class OrderPlacingOrder extends SyncEntity{
    private static final long serialVersionUID = 8646021648042650562L;
    public static final String TABLE = "biz_order_placing_order";

    private String enterprise;
    private String orderPlacing;
    private String order;
    private String operatorName;
	/**
	 * Stored amount only; nothing here checks it against receivableMoney or the linked order.
	 */
	private BigDecimal currentReturnGoodsMoney;  //本次退货金额
    private String remark; //备注
    private String code;
    private Date orderDate;
    /**
     * Reuses Order.Status, so any reordering or renaming of that enum's constants also applies to
     * this field.
     */
    private Order.Status status;
    private BigDecimal receivableMoney;

    public String getEnterprise() {
        return enterprise;
    }

    public void setEnterprise(String enterprise) {
        this.enterprise = enterprise;
    }

    public String getOrderPlacing() {
        return orderPlacing;
    }

    public void setOrderPlacing(String orderPlacing) {
        this.orderPlacing = orderPlacing;
    }

    public String getOrder() {
        return order;
    }

    public void setOrder(String order) {
        this.order = order;
    }

    public BigDecimal getCurrentReturnGoodsMoney() {
		return currentReturnGoodsMoney;
	}

	public void setCurrentReturnGoodsMoney(BigDecimal currentReturnGoodsMoney) {
		this.currentReturnGoodsMoney = currentReturnGoodsMoney;
	}
	
	public String getRemark() {
        return this.remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public Date getOrderDate() {
        return orderDate;
    }

    public void setOrderDate(Date orderDate) {
        this.orderDate = orderDate;
    }

    public Order.Status getStatus() {
        return status;
    }

    public void setStatus(Order.Status status) {
        this.status = status;
    }

    public BigDecimal getReceivableMoney() {
        return receivableMoney;
    }

    public void setReceivableMoney(BigDecimal receivableMoney) {
        this.receivableMoney = receivableMoney;
    }

	public String getOperatorName() {
		return operatorName;
	}

	public void setOperatorName(String operatorName) {
		this.operatorName = operatorName;
	}
}
