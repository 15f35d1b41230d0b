/*
 * Holds a customer expense with its approval, payment and receipt trail. For each step it stores
 * who acted and when: applicant, approver, payer and receiver, each as a name with a date. The
 * money is attributed to a customer, a category, a brand and a month, optionally with a begin and
 * end date. It is settled by one of three pay modes through an account. Up to three images are
 * kept, each as a pair of an image value and an address. Setters store values as given, and no
 * field is checked against another.
 */
package ue.core.biz.entity;

import java.math.BigDecimal;
import java.util.Date;

import ue.core.common.entity.BaseEntity;

/**
 * 费用单
 */
public class Fee extends BaseEntity {

    /**
     * Matched by Java serialization against serialized instances. Changing it breaks loading of
     * earlier serialized forms.
     */
    private static final long serialVersionUID = -2510195937468667206L;

    /**
     * Six states, with no allowed moves defined here. setStatus accepts any value in any order,
     * even discard back to created, and new instances hold null.
     */
    public enum Status {
        created,
        approved,
        unapproved,
        received,
        paid,
        discard
    }

    /**
     * 兑付方式
     */
    public enum PayMode {
        /**
         * The payment mode is a separate type from InnerFee.PayMode, even though the constants are
         * the same. Converting between them goes through name() and valueOf().
         */
        cash, // 现金
        transfer, // 转账
        goodsPayment // 货款
    }

    private String enterprise; // 所属企业
    private Status status; // 状态
    private String customer; // 客户
    private String customerName; // 客户名称
    private String categoryName; // 费用类别
    private String goodsBrandName; // 品牌
    /**
     * The amount is kept exactly as set. Sign and scale are not checked, so a negative value or
     * one with many decimals is stored unchanged.
     */
    private BigDecimal money; // 金额
    /**
     * month is not checked against the date range. A fee for one month may carry beginDate and
     * endDate outside it, and beginDate is not required to precede endDate.
     */
    private Date month; // 费用归属月份
    private Date beginDate; // 开始日期
    private Date endDate; // 结束日期
    /**
     * payMode does not control which other fields are set. A cash fee with an account, or a
     * transfer with none, is accepted.
     */
    private PayMode payMode; // 兑付方式
    /**
     * The account id and accountName are set separately and are not kept in step.
     */
    private String account; // 账户
    private String accountName; // 账户名称
    /**
     * Both agreement numbers are free-form strings, each optional and independent of the other.
     */
    private String customerAgreementNumber; // 下游协议号码
    private String prepayAgreementNumber; // 厂返协议号码
    private String description; // 费用说明
    /**
     * Only the applicant has an id next to the name. The approver, payer and receiver are recorded
     * by name and date alone.
     */
    private String applicant; // 申请人
    private String applicantName; // 申请人名称
    private Date applyDate; // 申请时间
    /**
     * Status and trail fields are independent. A fee set to approved can still have a null
     * approverName and approveDate, and a paid one a null payDate.
     */
    private String approverName; // 审批人名称
    private Date approveDate; // 审批时间
    private String payerName; // 付款人名称
    private Date payDate; // 付款时间
    private String receiverName; // 收款人名称
    private Date receiveDate; // 收款时间
    /**
     * In each image slot, the image value and its address are set separately, so one can be null
     * while the other is filled. A later slot does not need an earlier one to be filled.
     */
    private String feeImage; // 图片1
    private String feeImageUrl; // 图片1地址
    private String feeImage1; // 图片2
    private String feeImageUrl1; // 图片2地址
    private String feeImage2; // 图片3
    private String feeImageUrl2; // 图片3地址
    private String remark; // 备注

    public String getEnterprise() {
        return enterprise;
    }

    public void setEnterprise(String enterprise) {
        this.enterprise = enterprise;
    }

    public Status getStatus() {
        return status;
    }

    public void setStatus(Status status) {
        this.status = status;
    }

    public String getCustomer() {
        return customer;
    }

    public void setCustomer(String customer) {
        this.customer = customer;
    }

    public String getCustomerName() {
        return customerName;
    }

    public void setCustomerName(String customerName) {
        this.customerName = customerName;
    }

    public String getCategoryName() {
        return categoryName;
    }

    public void setCategoryName(String categoryName) {
        this.categoryName = categoryName;
    }

    public String getGoodsBrandName() {
        return goodsBrandName;
    }

    public void setGoodsBrandName(String goodsBrandName) {
        this.goodsBrandName = goodsBrandName;
    }

    public BigDecimal getMoney() {
        return money;
    }

    public void setMoney(BigDecimal money) {
        this.money = money;
    }

    public Date getMonth() {
        return month;
    }

    public void setMonth(Date month) {
        this.month = month;
    }

    /**
     * Returns the stored Date object itself, so a caller's changes to it show up in this fee.
     */
    public Date getBeginDate() {
        return beginDate;
    }

    public void setBeginDate(Date beginDate) {
        this.beginDate = beginDate;
    }

    public Date getEndDate() {
        return endDate;
    }

    public void setEndDate(Date endDate) {
        this.endDate = endDate;
    }

    public PayMode getPayMode() {
        return payMode;
    }

    public void setPayMode(PayMode payMode) {
        this.payMode = payMode;
    }

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public String getAccountName() {
        return accountName;
    }

    public void setAccountName(String accountName) {
        this.accountName = accountName;
    }

    public String getCustomerAgreementNumber() {
        return customerAgreementNumber;
    }

    public void setCustomerAgreementNumber(String customerAgreementNumber) {
        this.customerAgreementNumber = customerAgreementNumber;
    }

    public String getPrepayAgreementNumber() {
        return prepayAgreementNumber;
    }

    public void setPrepayAgreementNumber(String prepayAgreementNumber) {
        this.prepayAgreementNumber = prepayAgreementNumber;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getApplicant() {
        return applicant;
    }

    public void setApplicant(String applicant) {
        this.applicant = applicant;
    }

    public String getApplicantName() {
        return applicantName;
    }

    public void setApplicantName(String applicantName) {
        this.applicantName = applicantName;
    }

    public Date getApplyDate() {
        return applyDate;
    }

    public void setApplyDate(Date applyDate) {
        this.applyDate = applyDate;
    }

    public String getApproverName() {
        return approverName;
    }

    public void setApproverName(String approverName) {
        this.approverName = approverName;
    }

    public Date getApproveDate() {
        return approveDate;
    }

    public void setApproveDate(Date approveDate) {
        this.approveDate = approveDate;
    }

    public String getPayerName() {
        return payerName;
    }

    public void setPayerName(String payerName) {
        this.payerName = payerName;
    }

    public Date getPayDate() {
        return payDate;
    }

    public void setPayDate(Date payDate) {
        this.payDate = payDate;
    }

    public String getReceiverName() {
        return receiverName;
    }

    public void setReceiverName(String receiverName) {
        this.receiverName = receiverName;
    }

    public Date getReceiveDate() {
        return receiveDate;
    }

    public void setReceiveDate(Date receiveDate) {
        this.receiveDate = receiveDate;
    }

    public String getFeeImage() {
        return feeImage;
    }

    public void setFeeImage(String feeImage) {
        this.feeImage = feeImage;
    }

    public String getFeeImageUrl() {
        return feeImageUrl;
    }

    public void setFeeImageUrl(String feeImageUrl) {
        this.feeImageUrl = feeImageUrl;
    }

    public String getFeeImage1() {
        return feeImage1;
    }

    public void setFeeImage1(String feeImage1) {
        this.feeImage1 = feeImage1;
    }

    public String getFeeImageUrl1() {
        return feeImageUrl1;
    }

    public void setFeeImageUrl1(String feeImageUrl1) {
        this.feeImageUrl1 = feeImageUrl1;
    }

    public String getFeeImage2() {
        return feeImage2;
    }

    public void setFeeImage2(String feeImage2) {
        this.feeImage2 = feeImage2;
    }

    public String getFeeImageUrl2() {
        return feeImageUrl2;
    }

    public void setFeeImageUrl2(String feeImageUrl2) {
        this.feeImageUrl2 = feeImageUrl2;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }
}
