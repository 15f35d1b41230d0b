/*
 * Mutable bean for one vehicle dispatch record: its company, document number, lifecycle status,
 * vehicle and staff, three dates and two load totals. Every setter stores its argument as given,
 * null included, and every getter returns the stored reference. No method validates, derives or
 * links any of the values.
 */
package ue.core.biz.entity;

import java.math.BigDecimal;
import java.util.Date;

import ue.core.common.entity.BaseEntity;

/**
 * 车辆调度单
 */
public class VehicleScheduling extends BaseEntity {

    private static final long serialVersionUID = 2278083065597889025L;

    /**
     * The constants carry no transitions, so nothing here stops status from going from ended back
     * to created or from being null. ordinal() follows declaration order, created 0 through
     * finished 3, so inserting a constant shifts every later ordinal.
     */
    public enum Status {
        created,
        beginned,
        ended,
        finished
    }

    private String enterprise; // 所属企业
    private String code; // 单据编号
    private Status status; // 状态
    private String shipVehicle; // 配送车辆
    private String driver; // 司机
    private String principals; // 负责人
    private String assistPrincipals; // 协助负责人
    /**
     * No check ties the three dates together: endDate may precede beginDate, or any may stay null.
     * Each setter keeps the caller's Date object rather than a copy, so mutating that Date later
     * changes this entity.
     */
    private Date sendDate; // 发车日期
    private Date beginDate; // 开始时间
    private Date endDate; // 结束时间
    /**
     * Stored as set, since nothing here sums detail lines into it. BigDecimal.equals also compares
     * scale, so 5.0 and 5.00 differ under equals but are equal by compareTo.
     */
    private BigDecimal totalWeight; // 总重量
    private BigDecimal totalVolume; // 总体积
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

    public Status getStatus() {
        return status;
    }

    public void setStatus(Status status) {
        this.status = status;
    }

    public String getShipVehicle() {
        return shipVehicle;
    }

    public void setShipVehicle(String shipVehicle) {
        this.shipVehicle = shipVehicle;
    }

    public String getDriver() {
        return driver;
    }

    public void setDriver(String driver) {
        this.driver = driver;
    }

    public String getPrincipals() {
        return principals;
    }

    public void setPrincipals(String principals) {
        this.principals = principals;
    }

    public String getAssistPrincipals() {
        return assistPrincipals;
    }

    public void setAssistPrincipals(String assistPrincipals) {
        this.assistPrincipals = assistPrincipals;
    }

    public Date getSendDate() {
        return sendDate;
    }

    public void setSendDate(Date sendDate) {
        this.sendDate = sendDate;
    }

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

    public BigDecimal getTotalWeight() {
        return totalWeight;
    }

    public void setTotalWeight(BigDecimal totalWeight) {
        this.totalWeight = totalWeight;
    }

    public BigDecimal getTotalVolume() {
        return totalVolume;
    }

    public void setTotalVolume(BigDecimal totalVolume) {
        this.totalVolume = totalVolume;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }
}
