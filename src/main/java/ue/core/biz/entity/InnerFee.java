/*
 * Holds an internal expense charged to a person in the enterprise rather than to a customer. It
 * records the category, brand, amount and how it is paid, plus the applicant and a confirmer.
 * Compared with Fee, it has three states and a single confirm step, with no approve, pay and
 * receive trail. All values are set directly with no checks.
 */
package ue.core.biz.entity;

import java.math.BigDecimal;
import java.util.Date;

import ue.core.common.entity.BaseEntity;

/**
 * 内部费用单
 */
public class InnerFee extends BaseEntity {

    /**
     * Matched by Java serialization against serialized instances. Changing it breaks loading of
     * earlier serialized forms.
     */
    private static final long serialVersionUID = 1166983981201760542L;

    /**
     * Three states, with no order enforced. setStatus can move straight from created to finished,
     * or back again, and new instances hold null.
     */
    public enum Status {
        created,
        approved,
        finished
    }

    /**
     * 付款（收款）方式
     */
    public enum PayMode {
        /**
         * This is a separate type from Fee.PayMode with the same constants. One can't be assigned
         * to the other, so converting goes through name() and valueOf().
         */
        cash, // 现金
        transfer, // 转账
        goodsPayment // 货款
    }

    private String enterprise; // 所属企业
    private Status status; // 状态
    private String innerCategoryName; // 费用类别
    private String goodsBrandName; // 品牌
    /**
     * The amount is stored as given. Nothing checks its sign, its scale, or whether it fits the
     * chosen payMode.
     */
    private BigDecimal money; // 金额
    private PayMode payMode; // 付款方式
    /**
     * The account id and accountName are set separately and are not kept in step. A cash payment
     * with no account is equally accepted.
     */
    private String account; // 账户
    private String accountName; // 账户名称
    /**
     * The person the fee belongs to is kept apart from the applicant, so one person can file a fee
     * charged to another.
     */
    private String enterpriseUser; // 费用归属人
    private String enterpriseUserName; // 费用归属人名称
    private String applicant; // 申请人
    private String applicantName; // 申请人名称
    private Date applyDate; // 申请时间
    /**
     * Only a name is kept for the confirmer. confirmDate is not tied to status, so a finished fee
     * may still have it null.
     */
    private String confirmorName; // 确认人名称
    private Date confirmDate; // 确认时间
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

    public String getInnerCategoryName() {
        return innerCategoryName;
    }

    public void setInnerCategoryName(String innerCategoryName) {
        this.innerCategoryName = innerCategoryName;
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

    public String getEnterpriseUser() {
        return enterpriseUser;
    }

    public void setEnterpriseUser(String enterpriseUser) {
        this.enterpriseUser = enterpriseUser;
    }

    public String getEnterpriseUserName() {
        return enterpriseUserName;
    }

    public void setEnterpriseUserName(String enterpriseUserName) {
        this.enterpriseUserName = enterpriseUserName;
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

    public String getConfirmorName() {
        return confirmorName;
    }

    public void setConfirmorName(String confirmorName) {
        this.confirmorName = confirmorName;
    }

    public Date getConfirmDate() {
        return confirmDate;
    }

    public void setConfirmDate(Date confirmDate) {
        this.confirmDate = confirmDate;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }
}
