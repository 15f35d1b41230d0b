/*
 * Represents one customer row of the table named by TABLE: identity and status, sales ownership
 * and route, settlement and credit terms, running debt and trade totals, contact details and
 * location. Each value lives in its own field behind a getter and setter pair; nothing here
 * computes one field from another, so totals such as debtMoney or tradeMoneySum stay whatever the
 * loader set. Wrapper types mean every number, date and flag starts as null.
 */
package ue.core.bas.entity;

import java.math.BigDecimal;
import java.util.Date;

import ue.core.common.entity.SyncEntity;

/**
 * 客户。<br>
 * 此对象对应表bas_customer。
 */
public class Customer extends SyncEntity {

    /**
     * Java serialization compares this value when reading a stored object; altering it rejects
     * data written with the old value.
     */
    private static final long serialVersionUID = -2926884561686003952L;

    /** 表名 */
    public static final String TABLE = "bas_customer";

    /**
     * 客户状态。
     */
    public enum Status {
        /**
         * Only two states exist, so a customer is either awaiting review or enabled; there is no
         * disabled value.
         */
        created, // 新建，待审核
        enabled // 启用
    }

    /**
     * 结算类型。
     */
    public enum SettleType {
        /**
         * Only two settlement styles exist; a null settleType means neither was chosen.
         */
        automatic, // 自动结算
        manual // 手工结算
    }

    private String enterprise; // 公司
    private String code; // 编码
    private String name; // 名称
    private Status status; // 状态
    private String categoryName; // 客户类别
    private String group; // 分组
    /**
     * Several salesmen share one String joined by 、, so callers must split on that character;
     * salesmanName uses the same separator, and nothing here keeps the two lists the same length
     * or order.
     */
    private String salesman; // 业务员，多个以、分隔
    private String salesmanName; // 业务员姓名，多个以、分隔
    private String goodsPriceCategoryName; // 价格档级
    /**
     * routeCode and route are set separately; changing one does not update the other.
     */
    private String routeCode; // 线路编码
    private String route; // 线路
    /**
     * settleType is an enum choice, while settlement and settleCustomer are free Strings; none
     * depends on the others inside this class.
     */
    private SettleType settleType; // 结算类型
    private String settlement; // 结算方式
    private String settleCustomer; // 结算客户
    /**
     * creditLimit is money and creditDays a day count; both may be null, which this class does not
     * treat as zero.
     */
    private BigDecimal creditLimit; // 信用额度
    private Integer creditDays; // 信用天数
    /**
     * debtBills counts bills and debtMoney holds an amount; the two are stored independently, so a
     * caller updating one must update the other.
     */
    private Integer debtBills; // 欠款单数
    private BigDecimal debtMoney; // 欠款金额
    private BigDecimal receivableMoney; // 应收金额
    private BigDecimal preReceiptBalance; // 预收款余额
    private BigDecimal tradeMoneySum; // 交易总额
    /**
     * discountRate is a BigDecimal with no range or scale enforced by its setter; how a rate is
     * written is not decided here.
     */
    private BigDecimal discountRate; // 折扣率
    private Boolean allowOrderOnline; // 允许在线订货
    /**
     * Boolean wrappers: null here is distinct from false, and unboxing a null flag throws
     * NullPointerException.
     */
    private Boolean isTruckSale; // 是否车销客户
    /**
     * Date setters in this class store the passed reference, so mutating the Date afterward also
     * changes the customer.
     */
    private Date lastTradeDate; // 最近交易日期
    private BigDecimal lastTradeMoney; // 最近交易金额
    private Date lastReceiptDate; // 最近收款日期
    private Date lastVisitDate; // 最近拜访日期
    private String contactPerson; // 联系人
    private String mobile; // 手机
    private String phone; // 电话
    private String email; // 邮箱
    private String license; // 营业执照
    private String address; // 地址
    /**
     * Coordinates are kept as Strings, so any numeric use needs parsing and must handle null or
     * non-numeric text.
     */
    private String longitude; // 经度
    private String dimension; // 纬度
    private String deliveryWarehouse; // 出货仓库
    private String headerImageUrl; // 头像
    private String remark; // 备注

    public String getEnterprise() {
        return enterprise;
    }

    public void setEnterprise(String enterprise) {
        this.enterprise = enterprise;
    }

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

    public Status getStatus() {
        return status;
    }

    public void setStatus(Status status) {
        this.status = status;
    }

    public String getCategoryName() {
        return categoryName;
    }

    public void setCategoryName(String categoryName) {
        this.categoryName = categoryName;
    }

    /**
     * group is kept as a plain String; no lookup against known groups happens here.
     */
    public String getGroup() {
        return group;
    }

    public void setGroup(String group) {
        this.group = group;
    }

    public String getSalesman() {
        return salesman;
    }

    public void setSalesman(String salesman) {
        this.salesman = salesman;
    }

    public String getSalesmanName() {
        return salesmanName;
    }

    public void setSalesmanName(String salesmanName) {
        this.salesmanName = salesmanName;
    }

    /**
     * Holds the price tier as its name text, so renaming a tier elsewhere does not update this
     * value.
     */
    public String getGoodsPriceCategoryName() {
        return goodsPriceCategoryName;
    }

    public void setGoodsPriceCategoryName(String goodsPriceCategoryName) {
        this.goodsPriceCategoryName = goodsPriceCategoryName;
    }

    public String getRouteCode() {
        return routeCode;
    }

    public void setRouteCode(String routeCode) {
        this.routeCode = routeCode;
    }

    public String getRoute() {
        return route;
    }

    public void setRoute(String route) {
        this.route = route;
    }

    public SettleType getSettleType() {
        return settleType;
    }

    public void setSettleType(SettleType settleType) {
        this.settleType = settleType;
    }

    public String getSettlement() {
        return settlement;
    }

    public void setSettlement(String settlement) {
        this.settlement = settlement;
    }

    public String getSettleCustomer() {
        return settleCustomer;
    }

    public void setSettleCustomer(String settleCustomer) {
        this.settleCustomer = settleCustomer;
    }

    /**
     * BigDecimal is immutable, so callers cannot alter the stored limit through the returned
     * value.
     */
    public BigDecimal getCreditLimit() {
        return creditLimit;
    }

    public void setCreditLimit(BigDecimal creditLimit) {
        this.creditLimit = creditLimit;
    }

    public Integer getCreditDays() {
        return creditDays;
    }

    public void setCreditDays(Integer creditDays) {
        this.creditDays = creditDays;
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

    public BigDecimal getReceivableMoney() {
        return receivableMoney;
    }

    public void setReceivableMoney(BigDecimal receivableMoney) {
        this.receivableMoney = receivableMoney;
    }

    public BigDecimal getPreReceiptBalance() {
        return preReceiptBalance;
    }

    public void setPreReceiptBalance(BigDecimal preReceiptBalance) {
        this.preReceiptBalance = preReceiptBalance;
    }

    public BigDecimal getTradeMoneySum() {
        return tradeMoneySum;
    }

    public void setTradeMoneySum(BigDecimal tradeMoneySum) {
        this.tradeMoneySum = tradeMoneySum;
    }

    public BigDecimal getDiscountRate() {
        return discountRate;
    }

    public void setDiscountRate(BigDecimal discountRate) {
        this.discountRate = discountRate;
    }

    public Boolean getAllowOrderOnline() {
        return allowOrderOnline;
    }

    public void setAllowOrderOnline(Boolean allowOrderOnline) {
        this.allowOrderOnline = allowOrderOnline;
    }

    public Boolean getIsTruckSale() {
        return isTruckSale;
    }

    public void setIsTruckSale(Boolean isTruckSale) {
        this.isTruckSale = isTruckSale;
    }

    /**
     * Returns the stored Date itself, not a copy, so a caller that changes it alters this
     * customer.
     */
    public Date getLastTradeDate() {
        return lastTradeDate;
    }

    public void setLastTradeDate(Date lastTradeDate) {
        this.lastTradeDate = lastTradeDate;
    }

    public BigDecimal getLastTradeMoney() {
        return lastTradeMoney;
    }

    public void setLastTradeMoney(BigDecimal lastTradeMoney) {
        this.lastTradeMoney = lastTradeMoney;
    }

    public Date getLastReceiptDate() {
        return lastReceiptDate;
    }

    public void setLastReceiptDate(Date lastReceiptDate) {
        this.lastReceiptDate = lastReceiptDate;
    }

    public Date getLastVisitDate() {
        return lastVisitDate;
    }

    public void setLastVisitDate(Date lastVisitDate) {
        this.lastVisitDate = lastVisitDate;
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

    public String getLicense() {
        return license;
    }

    public void setLicense(String license) {
        this.license = license;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getLongitude() {
        return longitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public String getDimension() {
        return dimension;
    }

    public void setDimension(String dimension) {
        this.dimension = dimension;
    }

    public String getDeliveryWarehouse() {
        return deliveryWarehouse;
    }

    public void setDeliveryWarehouse(String deliveryWarehouse) {
        this.deliveryWarehouse = deliveryWarehouse;
    }

    public String getHeaderImageUrl() {
        return headerImageUrl;
    }

    public void setHeaderImageUrl(String headerImageUrl) {
        this.headerImageUrl = headerImageUrl;
    }

    public String getRemark() {
        return remark;
    }

    /**
     * Last setter; like the others it accepts null and performs no trimming or length check.
     */
    public void setRemark(String remark) {
        this.remark = remark;
    }
}
