package ue.core.report.vo;

import java.io.Serializable;
import java.math.BigDecimal;

/**
 * 销售客户信息
 */
public final class SaleCustomerVo implements Serializable {

    /** 客户id */
    private String id;
    /** 客户名 */
    private String name;
    /** 应收款 */
    private BigDecimal receivableMoney;
    /** 退货金额 */
    private BigDecimal returnMoney;
    /** 收款金额 */
    private BigDecimal receiptMoney;

    /**
     * @return id 客户id
     */
    public String getId() {
        // All fields start as null. The receivable, return and receipt amounts are set
        // independently, and nothing checks that they agree.
        return id;
    }

    /**
     * @param id 客户id
     */
    public void setId(String id) {
        this.id = id;
    }

    /**
     * @return name 客户名
     */
    public String getName() {
        return name;
    }

    /**
     * @param name 客户名
     */
    public void setName(String name) {
        this.name = name;
    }

    /**
     * @return receivableMoney 应收款
     */
    public BigDecimal getReceivableMoney() {
        // No balance is derived here from receivableMoney, returnMoney and receiptMoney. Any net
        // figure is left to the caller.
        return receivableMoney;
    }

    /**
     * @param receivableMoney 应收款
     */
    public void setReceivableMoney(BigDecimal receivableMoney) {
        this.receivableMoney = receivableMoney;
    }

    /**
     * @return returnMoney 退货金额
     */
    public BigDecimal getReturnMoney() {
        return returnMoney;
    }

    /**
     * @param returnMoney 退货金额
     */
    public void setReturnMoney(BigDecimal returnMoney) {
        this.returnMoney = returnMoney;
    }

    /**
     * @return receiptMoney 收款金额
     */
    public BigDecimal getReceiptMoney() {
        return receiptMoney;
    }

    /**
     * @param receiptMoney 收款金额
     */
    public void setReceiptMoney(BigDecimal receiptMoney) {
        this.receiptMoney = receiptMoney;
    }

}
