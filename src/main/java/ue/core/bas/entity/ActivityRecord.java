/*
 * Carries one user activity entry as a plain bean: who acted (user key, name, mobile), when, and
 * the operating system, app version and handset details reported with it. Every field is set and
 * read on its own; nothing here fills, checks or links the values.
 */
package ue.core.bas.entity;

import java.util.Date;

import ue.core.common.entity.BaseEntity;

/**
 * 用户活动记录（登录时上报的设备与版本信息）。
 */
public class ActivityRecord extends BaseEntity {

    /**
     * Java serialization compares this value when reading a stored object, so changing it rejects
     * data written under the old value.
     */
    private static final long serialVersionUID = 2719580351160370519L;

    // 员工
    private String enterpriseUser;
    // 员工姓名
    private String enterpriseUserName;
    // 用户手机
    private String mobile;
    // 活动时间
    private Date activityDate;
    // 操作系统
    private String operatingSystem;
    // 系统版本
    private String sysVersion;
    // 串号
    private String imei;
    // APP版本
    private String appVersion;
    // 手机品牌
    private String phoneBrand;
    // 手机型号
    private String phoneModel;

    /**
     * Holds the user's key as a String; the readable name sits in enterpriseUserName and is not
     * derived from it, so both must be set.
     */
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

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public Date getActivityDate() {
        return activityDate;
    }

    /**
     * Stores the Date reference as passed, so changing that Date afterward also changes this
     * record's activity time.
     */
    public void setActivityDate(Date activityDate) {
        this.activityDate = activityDate;
    }

    public String getOperatingSystem() {
        return operatingSystem;
    }

    public void setOperatingSystem(String operatingSystem) {
        this.operatingSystem = operatingSystem;
    }

    public String getSysVersion() {
        return sysVersion;
    }

    public void setSysVersion(String sysVersion) {
        this.sysVersion = sysVersion;
    }

    /**
     * Returned exactly as stored; no format or length is checked for the device identifier.
     */
    public String getImei() {
        return imei;
    }

    public void setImei(String imei) {
        this.imei = imei;
    }

    public String getAppVersion() {
        return appVersion;
    }

    public void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }

    public String getPhoneBrand() {
        return phoneBrand;
    }

    public void setPhoneBrand(String phoneBrand) {
        this.phoneBrand = phoneBrand;
    }

    public String getPhoneModel() {
        return phoneModel;
    }

    public void setPhoneModel(String phoneModel) {
        this.phoneModel = phoneModel;
    }
}
