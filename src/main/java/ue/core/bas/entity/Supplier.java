/*
 * Holds one supplier: identifying code and name, contact details, the purchaser's reference and
 * display name, a header image URL, debt and trade totals, the latest trade and payment dates, and
 * a remark. It extends BaseEntity, is not final and defines no table constant. Every accessor
 * stores or returns its field unchanged, so none of the totals is computed here.
 */
package ue.core.bas.entity;

import java.math.BigDecimal;
import java.util.Date;

import ue.core.common.entity.BaseEntity;

/**
 * 供应商。
 */
public class Supplier extends BaseEntity {

    /**
     * Changing this number makes previously serialized Supplier instances fail to deserialize.
     */
    private static final long serialVersionUID = -4008517753839711923L;

    private String code; // 编码
    private String name; // 名称
    private String contactPerson; // 联系人
    private String mobile; // 手机
    private String phone; // 电话
    private String email; // 邮箱
    private String address; // 地址
    /**
     * Holds the purchaser reference. purchaserName carries the name for display and is not filled
     * in from it by this class.
     */
    private String purchaser; // 采购员
    private String purchaserName; // 采购员姓名
    private String headerImageUrl; // 头像
    /**
     * Count of unpaid bills kept alongside debtMoney. For example, 3 bills could total 1,200.00,
     * but the class neither sums bills nor checks that the two agree.
     */
    private Integer debtBills; // 欠款单数
    private BigDecimal debtMoney; // 欠款金额
    /**
     * BigDecimal holds these money amounts exactly; the fields stay null until set.
     */
    private BigDecimal tradeMoneySum; // 交易总额
    /**
     * The Date getters return the stored objects themselves, so a caller that changes a returned
     * Date changes this supplier.
     */
    private Date lastTradeDate; // 最近交易日期
    private Date lastPayDate; // 最近付款日期
    private String remark; // 备注

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getContactPerson() {
        return contactPerson;
    }

    public void setContactPerson(String contactPerson) {
        this.contactPerson = contactPerson;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getPurchaser() {
        return purchaser;
    }

    public void setPurchaser(String purchaser) {
        this.purchaser = purchaser;
    }

    public String getPurchaserName() {
        return purchaserName;
    }

    public void setPurchaserName(String purchaserName) {
        this.purchaserName = purchaserName;
    }

    public String getHeaderImageUrl() {
        return headerImageUrl;
    }

    public void setHeaderImageUrl(String headerImageUrl) {
        this.headerImageUrl = headerImageUrl;
    }

    public Integer getDebtBills() {
        return debtBills;
    }

    public void setDebtBills(Integer debtBills) {
        this.debtBills = debtBills;
    }

    public BigDecimal getDebtMoney() {
        return debtMoney;
    }

    public void setDebtMoney(BigDecimal debtMoney) {
        this.debtMoney = debtMoney;
    }

    public BigDecimal getTradeMoneySum() {
        return tradeMoneySum;
    }

    public void setTradeMoneySum(BigDecimal tradeMoneySum) {
        this.tradeMoneySum = tradeMoneySum;
    }

    public Date getLastTradeDate() {
        return lastTradeDate;
    }

    public void setLastTradeDate(Date lastTradeDate) {
        this.lastTradeDate = lastTradeDate;
    }

    public Date getLastPayDate() {
        return lastPayDate;
    }

    public void setLastPayDate(Date lastPayDate) {
        this.lastPayDate = lastPayDate;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }
}
