/*
 * Holds one placing record for a customer as a data bean that extends BaseEntity rather than
 * SyncEntity. It carries the code and date, the responsible user, several money figures and an
 * enable flag. No method derives unusedMoney, or any other amount, from the rest; each field keeps
 * what was last set. The customer and current-user ids are renamed for fastjson as customerId and
 * currentEnterpriseUserId.
 */
package ue.core.biz.entity;

import com.alibaba.fastjson.annotation.JSONField;

import java.math.BigDecimal;
import java.util.Date;

import ue.core.common.entity.BaseEntity;

/**
 * The base class is BaseEntity, unlike the SyncEntity used by the order, order line and link
 * classes.
 */
public class OrderPlacing extends BaseEntity {

    private static final long serialVersionUID = -1306866333808668978L;
    public static final String TABLE = "biz_order_placing";

    private String enterprise;
    @JSONField(name = "customerId")
    private String customer; // 代理商
    /**
     * fastjson reads and writes this id under the key currentEnterpriseUserId, while Java code
     * uses currentEnterpriseUser.
     */
    @JSONField(name = "currentEnterpriseUserId")
    private String currentEnterpriseUser; // 当前负责人
    private String currentEnterpriseUserName; // 当前负责人
    private Date orderDate; // 发单时间
    private String code; // 发单编号
    /**
     * The money figures are BigDecimal and start as null; compare amounts with compareTo, since
     * equals also compares scale.
     */
    private BigDecimal totalMoney; // 汇总金额
    private String goodsBrandName; // 产品牌号
    private BigDecimal goodsMoney; // 产品金额
    private BigDecimal receiptMoney; // 收款金额
    private BigDecimal deliverMoney; // 配送上限
    /**
     * Not computed from deliverMoney or the other amounts here; it holds whatever value was last
     * set.
     */
    private BigDecimal unusedMoney; // 未使用金额
    /**
     * Boxed Boolean, so null (never set) differs from false. Its getter getEnable exposes the bean
     * property enable.
     */
    private Boolean enable; // 是否启用
    private String remark; // 备注信息

    public String getEnterprise() {
        return enterprise;
    }

    public void setEnterprise(String enterprise) {
        this.enterprise = enterprise;
    }

    public String getCustomer() {
        return customer;
    }

    public void setCustomer(String customer) {
        this.customer = customer;
    }

    public String getCurrentEnterpriseUser() {
        return currentEnterpriseUser;
    }

    public void setCurrentEnterpriseUser(String currentEnterpriseUser) {
        this.currentEnterpriseUser = currentEnterpriseUser;
    }

    public Date getOrderDate() {
        return orderDate;
    }

    public void setOrderDate(Date orderDate) {
        this.orderDate = orderDate;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public BigDecimal getTotalMoney() {
        return totalMoney;
    }

    public void setTotalMoney(BigDecimal totalMoney) {
        this.totalMoney = totalMoney;
    }

    public String getGoodsBrandName() {
        return goodsBrandName;
    }

    public void setGoodsBrandName(String goodsBrandName) {
        this.goodsBrandName = goodsBrandName;
    }

    public BigDecimal getGoodsMoney() {
        return goodsMoney;
    }

    public void setGoodsMoney(BigDecimal goodsMoney) {
        this.goodsMoney = goodsMoney;
    }

    public BigDecimal getReceiptMoney() {
        return receiptMoney;
    }

    public void setReceiptMoney(BigDecimal receiptMoney) {
        this.receiptMoney = receiptMoney;
    }

    public BigDecimal getDeliverMoney() {
        return deliverMoney;
    }

    public void setDeliverMoney(BigDecimal deliverMoney) {
        this.deliverMoney = deliverMoney;
    }
    
    public BigDecimal getUnusedMoney() {
        return unusedMoney;
    }

    public void setUnusedMoney(BigDecimal unusedMoney) {
        this.unusedMoney = unusedMoney;
    }

    public Boolean getEnable() {
        return enable;
    }

    public void setEnable(Boolean enable) {
        this.enable = enable;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

}
