/*
 * Gathers cumulative management-report money figures into one flat bean, covering sales,
 * purchasing, costs, fees, stock movements and other receipts and payments. Every field is a
 * BigDecimal that stays null until its setter is called. No method adds, subtracts or otherwise
 * derives one figure from another, so any total or margin must be worked out by whoever reads
 * these values. Instances are filled field by field and read back in any order.
 */
package ue.core.report.vo;

import java.io.Serializable;
import java.math.BigDecimal;

/**
 * Final and Serializable with no declared serialVersionUID. Changing the field list therefore
 * changes the JVM-computed stream identifier and breaks reading instances written before the
 * change.
 */
public final class ManageReportVo implements Serializable {
    /**
     * saleOrderMoney and salesOrderAmount, declared at the end, are two separate fields; setting
     * one leaves the other untouched.
     */
    private BigDecimal saleOrderMoney;                  // 累计订货

    private BigDecimal saleReceiptMoney;                // 累计出库
    
    private BigDecimal purchaseReturnMoney;             // 入库退货

    private BigDecimal saleReturnMoney;                 // 累计退货

    /**
     * Sales, cost, returns and return cost sit in separate fields, and nothing here nets them
     * against each other. For example, with saleReceiptMoney 1000 and saleCostMoney 700, the 300
     * difference is not stored anywhere, and return figures are not subtracted.
     */
    private BigDecimal saleCostMoney;                   // 累计销售成本
    
    private BigDecimal saleAllowancesMoney;             // 累计赠送（销售赠品）
    
    private BigDecimal returnCostMoney;			        // 累计退货成本
    
    private BigDecimal giftCostMoney;                   // 累计赠品成本
    
    /**
     * Shares its name with DeliveryReportVo's preReceiptMoney, but the two classes hold their
     * values independently.
     */
    private BigDecimal preReceiptMoney;                 // 预存金额回款
    
    private BigDecimal approvedFeeMoney;                // 累计已审核费用支出
    
    private BigDecimal purchasePurityMoney; 		    // 累计采购纯销成本


    /**
     * unFinishedFeeMoney and unFinishedInnerFeeMoney share the same description but are
     * independent fields, each with its own getter and setter.
     */
    private BigDecimal unFinishedFeeMoney; 				// 累计待审核 （完结）
    
    /**
     * Note the close names approvedFeeFactoryMoney and approvedFactoryFeeMoney: they are different
     * fields with different accessors, and mixing them up fills the wrong figure.
     */
    private BigDecimal approvedFeeFactoryMoney;         // 累计已审核对供应商费用支出
    
    private BigDecimal unFinishedFactoryFeeMoney;       // 累计待审核（收支待办）对供应商的费用支出
    
    private BigDecimal approvedFactoryFeeMoney;         // 累计已审核出货费用

    private BigDecimal innerFeeMoney; 					// 累计短欠
    
    private BigDecimal unFinishedInnerFeeMoney; 		// 累计待审核（完结）

    /**
     * paidFeeMoney and paidFactoryFeeMoney are kept apart from the approved and unfinished fee
     * fields. This class never moves a fee figure between them, so the setter of each must be
     * called.
     */
    private BigDecimal paidFeeMoney;				    // 累计已执行费用代垫

    private BigDecimal paidFactoryFeeMoney;			    // 累计已执行对供应商费用代垫

    private BigDecimal purchaseMoney;                   // 累计采购入库

    private BigDecimal paymentMoney;                   	// 累计采购付款

    private BigDecimal advancePaymentMoney;				// 累计预存付款

    /**
     * turnoverDay is BigDecimal, so a fractional value such as 12.5 days can be held. The class
     * does not compute it from aveStockMoney or any cost field.
     */
    private BigDecimal turnoverDay;                     // 周转天数

    private BigDecimal aveStockMoney;                   // 平均库存
    
    private BigDecimal otherReceiptMoney;     			// 其他收款
    
    private BigDecimal otherPayMoney;     				// 其他付款
    
    /**
     * Each of the three in-and-out fields holds a single money figure, not separate in and out
     * amounts.
     */
    private BigDecimal transformInAndOutMoney; 			// 组合拆分出入库
    
    private BigDecimal checkInAndOutMoney; 				// 库存调整出入库
    
    private BigDecimal otherInAndOutMoney; 				// 其他出入库
    
    /**
     * A single figure covering both receipt and payment discounts; the class holds no split
     * between the two.
     */
    private BigDecimal receiptAndPaymentDiscountMoney;  // 收付款整单折让
    
    /**
     * Uses the Amount suffix where most fields use Money. The JavaBeans property names follow the
     * field names exactly: purchaseOrderAmount and salesOrderAmount.
     */
    private BigDecimal purchaseOrderAmount; 				// 采购订货金额

    private BigDecimal salesOrderAmount;                 // 销售订货金额

    /**
     * Getters return the stored BigDecimal itself; because BigDecimal is immutable, sharing it
     * cannot change this bean.
     */
    public BigDecimal getSaleOrderMoney() {
        return saleOrderMoney;
    }

    public void setSaleOrderMoney(BigDecimal saleOrderMoney) {
        this.saleOrderMoney = saleOrderMoney;
    }

    /**
     * The accessors are grouped differently from the field declarations, so find a field's getter
     * and setter by name rather than by position.
     */
    public BigDecimal getSaleAllowancesMoney() {
		return saleAllowancesMoney;
	}

	public void setSaleAllowancesMoney(BigDecimal saleAllowancesMoney) {
		this.saleAllowancesMoney = saleAllowancesMoney;
	}

	public BigDecimal getSaleCostMoney() {
        return saleCostMoney;
    }

    public void setSaleCostMoney(BigDecimal saleCostMoney) {
        this.saleCostMoney = saleCostMoney;
    }

    public BigDecimal getSaleReceiptMoney() {
        return saleReceiptMoney;
    }

    public void setSaleReceiptMoney(BigDecimal saleReceiptMoney) {
        this.saleReceiptMoney = saleReceiptMoney;
    }

    public BigDecimal getSaleReturnMoney() {
        return saleReturnMoney;
    }

    public void setSaleReturnMoney(BigDecimal saleReturnMoney) {
        this.saleReturnMoney = saleReturnMoney;
    }

    public BigDecimal getApprovedFeeMoney() {
        return approvedFeeMoney;
    }

    public void setApprovedFeeMoney(BigDecimal approvedFeeMoney) {
        this.approvedFeeMoney = approvedFeeMoney;
    }

    public BigDecimal getApprovedFactoryFeeMoney() {
		return approvedFactoryFeeMoney;
	}

	public void setApprovedFactoryFeeMoney(BigDecimal approvedFactoryFeeMoney) {
		this.approvedFactoryFeeMoney = approvedFactoryFeeMoney;
	}

	public BigDecimal getInnerFeeMoney() {
		return innerFeeMoney;
	}

	public void setInnerFeeMoney(BigDecimal innerFeeMoney) {
		this.innerFeeMoney = innerFeeMoney;
	}

	public BigDecimal getPaidFeeMoney() {
        return paidFeeMoney;
    }

    public void setPaidFeeMoney(BigDecimal paidFeeMoney) {
        this.paidFeeMoney = paidFeeMoney;
    }

    public BigDecimal getPaidFactoryFeeMoney() {
		return paidFactoryFeeMoney;
	}

	public void setPaidFactoryFeeMoney(BigDecimal paidFactoryFeeMoney) {
		this.paidFactoryFeeMoney = paidFactoryFeeMoney;
	}

    public BigDecimal getPurchaseMoney() {
        return purchaseMoney;
    }

    public void setPurchaseMoney(BigDecimal purchaseMoney) {
        this.purchaseMoney = purchaseMoney;
    }

    public BigDecimal getPurchaseReturnMoney() {
		return purchaseReturnMoney;
	}

	public void setPurchaseReturnMoney(BigDecimal purchaseReturnMoney) {
		this.purchaseReturnMoney = purchaseReturnMoney;
	}

	public BigDecimal getPaymentMoney() {
        return paymentMoney;
    }

    public void setPaymentMoney(BigDecimal paymentMoney) {
        this.paymentMoney = paymentMoney;
    }

    public BigDecimal getAdvancePaymentMoney() {
        return advancePaymentMoney;
    }

    public void setAdvancePaymentMoney(BigDecimal advancePaymentMoney) {
        this.advancePaymentMoney = advancePaymentMoney;
    }

    public BigDecimal getGiftCostMoney() {
        return giftCostMoney;
    }

    public void setGiftCostMoney(BigDecimal giftCostMoney) {
        this.giftCostMoney = giftCostMoney;
    }

    /**
     * Returns null until setTurnoverDay has been called, so callers that format or compare the
     * value need a null check.
     */
    public BigDecimal getTurnoverDay() {
        return turnoverDay;
    }

    public void setTurnoverDay(BigDecimal turnoverDay) {
        this.turnoverDay = turnoverDay;
    }

    public BigDecimal getAveStockMoney() {
        return aveStockMoney;
    }

    public void setAveStockMoney(BigDecimal aveStockMoney) {
        this.aveStockMoney = aveStockMoney;
    }

    public BigDecimal getOtherReceiptMoney() {
		return otherReceiptMoney;
	}

	public void setOtherReceiptMoney(BigDecimal otherReceiptMoney) {
		this.otherReceiptMoney = otherReceiptMoney;
	}

    public BigDecimal getOtherPayMoney() {
		return otherPayMoney;
	}

	public void setOtherPayMoney(BigDecimal otherPayMoney) {
		this.otherPayMoney = otherPayMoney;
	}
	
	public BigDecimal getPreReceiptMoney() {
		return preReceiptMoney;
	}

	public void setPreReceiptMoney(BigDecimal preReceiptMoney) {
		this.preReceiptMoney = preReceiptMoney;
	}

	public BigDecimal getReturnCostMoney() {
		return returnCostMoney;
	}

	public void setReturnCostMoney(BigDecimal returnCostMoney) {
		this.returnCostMoney = returnCostMoney;
	}

	public BigDecimal getUnFinishedFeeMoney() {
		return unFinishedFeeMoney;
	}

	public void setUnFinishedFeeMoney(BigDecimal unFinishedFeeMoney) {
		this.unFinishedFeeMoney = unFinishedFeeMoney;
	}

	public BigDecimal getApprovedFeeFactoryMoney() {
		return approvedFeeFactoryMoney;
	}

	public void setApprovedFeeFactoryMoney(BigDecimal approvedFeeFactoryMoney) {
		this.approvedFeeFactoryMoney = approvedFeeFactoryMoney;
	}

	public BigDecimal getUnFinishedFactoryFeeMoney() {
		return unFinishedFactoryFeeMoney;
	}

	public void setUnFinishedFactoryFeeMoney(BigDecimal unFinishedFactoryFeeMoney) {
		this.unFinishedFactoryFeeMoney = unFinishedFactoryFeeMoney;
	}

	public BigDecimal getUnFinishedInnerFeeMoney() {
		return unFinishedInnerFeeMoney;
	}

	public void setUnFinishedInnerFeeMoney(BigDecimal unFinishedInnerFeeMoney) {
		this.unFinishedInnerFeeMoney = unFinishedInnerFeeMoney;
	}
	
	public BigDecimal getPurchasePurityMoney() {
		return purchasePurityMoney;
	}

	public void setPurchasePurityMoney(BigDecimal purchasePurityMoney) {
		this.purchasePurityMoney = purchasePurityMoney;
	}

	public BigDecimal getTransformInAndOutMoney() {
		return transformInAndOutMoney;
	}

	public void setTransformInAndOutMoney(BigDecimal transformInAndOutMoney) {
		this.transformInAndOutMoney = transformInAndOutMoney;
	}

	public BigDecimal getCheckInAndOutMoney() {
		return checkInAndOutMoney;
	}

	public void setCheckInAndOutMoney(BigDecimal checkInAndOutMoney) {
		this.checkInAndOutMoney = checkInAndOutMoney;
	}

	public BigDecimal getOtherInAndOutMoney() {
		return otherInAndOutMoney;
	}

	public void setOtherInAndOutMoney(BigDecimal otherInAndOutMoney) {
		this.otherInAndOutMoney = otherInAndOutMoney;
	}

	public BigDecimal getReceiptAndPaymentDiscountMoney() {
		return receiptAndPaymentDiscountMoney;
	}

	public void setReceiptAndPaymentDiscountMoney(
			BigDecimal receiptAndPaymentDiscountMoney) {
		this.receiptAndPaymentDiscountMoney = receiptAndPaymentDiscountMoney;
	}

	public BigDecimal getPurchaseOrderAmount() {
		return purchaseOrderAmount;
	}

	public void setPurchaseOrderAmount(BigDecimal purchaseOrderAmount) {
		this.purchaseOrderAmount = purchaseOrderAmount;
	}

    public BigDecimal getSalesOrderAmount() {
		return salesOrderAmount;
	}

	public void setSalesOrderAmount(BigDecimal salesOrderAmount) {
		this.salesOrderAmount = salesOrderAmount;
	}
}
