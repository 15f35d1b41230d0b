package ue.core.report.vo;

import java.io.Serializable;
import java.math.BigDecimal;

/**
 * 实时销量报表
 */
public final class SaleDetailVo implements Serializable {

    /**订单日期*/
    private String orderDate;
    /**业务员*/
    private String operatorName;
    /**客户名称*/
    private String customerName;
    /**编号*/
    private String code;
    /**是否赠品*/
    private boolean ifGift;
    /**销量*/
    private BigDecimal saleQty;
    /** 销售单位 */
    private String saleUnit;
    /**总额*/
    private BigDecimal money;
    /** 包装或促销名 */
    private String packagePromotion;
    
    /**
     * @return customerName 客户名
     */
    public String getCustomerName() {
        return customerName;
    }
    /**
     * @param customerName 客户名
     */
    public void setCustomerName(String customerName) {
        this.customerName = customerName;
    }
    /**
     * @return orderDate 订单日期
     */
    public String getOrderDate() {
        // The order date is a String, not a Date. It sorts chronologically as text only if the
        // producer uses a fixed-width, zero-padded format.
        return orderDate;
    }
    
    /**
     * @param orderDate 订单日期
     */
    public void setOrderDate(String orderDate) {
        this.orderDate = orderDate;
    }
    
    /**
     * @return code 编号
     */
    public String getCode() {
        return code;
    }
    
    /**
     * @param code 编号
     */
    public void setCode(String code) {
        this.code = code;
    }
    
    /**
     * Under JavaBeans naming, this getter exposes a property called isIfGift, which setIsIfGift
     * writes; setIfGift writes the same field as a property called ifGift.
     */
    public boolean getIsIfGift() {
        return ifGift;
    }

    /**
     * The primitive boolean defaults to false, so an unset row reads as not a gift, unlike the
     * null-able fields around it.
     */
    public void setIfGift(boolean ifGift) {
        this.ifGift = ifGift;
    }

    /**
     * @param isIfGift 是否赠品
     */
    public void setIsIfGift(boolean isIfGift) {
        this.ifGift = isIfGift;
    }
    /**
     * @return saleQty 销量
     */
    public BigDecimal getSaleQty() {
        // Quantity is a BigDecimal measured in saleUnit, so fractional quantities are
        // representable. It is null until set.
        return saleQty;
    }
    
    /**
     * @param saleQty 销量
     */
    public void setSaleQty(BigDecimal saleQty) {
        this.saleQty = saleQty;
    }
    
    /**
     * @return saleUnit 销售单位
     */
    public String getSaleUnit() {
        return saleUnit;
    }
    
    /**
     * @param saleUnit 销售单位
     */
    public void setSaleUnit(String saleUnit) {
        this.saleUnit = saleUnit;
    }
    /**
     * @return money 总额
     */
    public BigDecimal getMoney() {
        return money;
    }
    
    /**
     * @param money 总额
     */
    public void setMoney(BigDecimal money) {
        this.money = money;
    }
    /**
     * @return packagePromotion 包装或促销名
     */
    public String getPackagePromotion() {
        return packagePromotion;
    }
    /**
     * @param packagePromotion 包装或促销名
     */
    public void setPackagePromotion(String packagePromotion) {
        this.packagePromotion = packagePromotion;
    }
    /**
     * @return operatorName 操作人
     */
    public String getOperatorName() {
        return operatorName;
    }
    /**
     * @param operatorName 操作人
     */
    public void setOperatorName(String operatorName) {
        this.operatorName = operatorName;
    }

}
