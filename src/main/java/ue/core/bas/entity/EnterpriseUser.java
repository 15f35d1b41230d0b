/*
 * Describes one company staff member: company key, name, mobile, inner code, role, employment
 * status, department and contact details, plus an app access token. Role and Status are enums, so
 * only their listed constants or null can be stored; every other field is a free String. No method
 * here derives or checks values.
 */
package ue.core.bas.entity;

import ue.core.common.entity.BaseEntity;

/**
 * 企业员工。
 */
public class EnterpriseUser extends BaseEntity {

    private static final long serialVersionUID = -4557431804079232859L;

    /**
     * 岗位。常量名即存储与传输的值。
     */
    public enum Role {
        /**
         * Numbered variants such as boss2 and boss3 are separate constants; code that tests for
         * boss alone will not match them.
         */
        boss, // 老板
        boss2,
        boss3,
        manager, // 经理
        manager2,
        manager3,
        director, // 主管
        salesman, // 业务员
        wholeSalesman, // 批发业务员
        factorySalesman, // 厂家业务员
        whKeeper, // 仓管
        purchaser, // 采购员
        logistics, // 物流
        billMaker, // 开单员
        billMaker2,
        billMaker3,
        billMaker4,
        billMaker5,
        shipper, // 送货员
        accountant, // 会计
        accountant2,
        accountant3,
        /**
         * A role value, separate from the Customer class; nothing here links a user with this role
         * to a customer record.
         */
        customer, // 客户
        other // 其他
    }

    /**
     * 在职状态。
     */
    public enum Status {
        /**
         * Three states only; a null status is accepted by the setter and maps to none of them.
         */
        incumbency, // 在职
        invited, // 已邀请
        resigned // 离职
    }

    private String enterprise; // 企业
    private String name; // 姓名
    private String mobile; // 手机
    private String innerCode; // 内部编号
    private Role role; // 岗位
    private Status status; // 状态
    private String department; // 部门
    private String sex; // 性别
    private String email; // 邮箱
    private String qq; // QQ
    /**
     * Kept as a plain String with ordinary accessors; nothing here expires, hashes or clears it.
     */
    private String appAccessToken; // APP访问令牌

    public String getEnterprise() {
        return enterprise;
    }

    public void setEnterprise(String enterprise) {
        this.enterprise = enterprise;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getInnerCode() {
        return innerCode;
    }

    public void setInnerCode(String innerCode) {
        this.innerCode = innerCode;
    }

    public Role getRole() {
        return role;
    }

    /**
     * Accepts any Role including null; no check ties the role to the status.
     */
    public void setRole(Role role) {
        this.role = role;
    }

    public Status getStatus() {
        return status;
    }

    public void setStatus(Status status) {
        this.status = status;
    }

    public String getDepartment() {
        return department;
    }

    public void setDepartment(String department) {
        this.department = department;
    }

    public String getSex() {
        return sex;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getQq() {
        return qq;
    }

    public void setQq(String qq) {
        this.qq = qq;
    }

    public String getAppAccessToken() {
        return appAccessToken;
    }

    public void setAppAccessToken(String appAccessToken) {
        this.appAccessToken = appAccessToken;
    }
}
