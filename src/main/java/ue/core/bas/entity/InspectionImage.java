/*
 * Describes one store-inspection photo: the enterprise and customer it belongs to, who shot it and
 * when, the shooter's name, and a description. It maps to bas_inspection_image. Two id fields are
 * renamed for JSON through fastjson annotations, and every other member is a plain accessor.
 */
package ue.core.bas.entity;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.Date;

import ue.core.common.entity.SyncEntity;

/**
 * 巡店图片。拍照巡店数据。
 */
public class InspectionImage extends SyncEntity {

    /**
     * 表名
     */
    public static final String TABLE = "bas_inspection_image";

    private static final long serialVersionUID = 8961041927445231451L;

    /**
     * 所属公司
     */
    private String enterprise;

    /**
     * 客户id
     */
    @JSONField(name = "customerId")
    private String customer;

    /**
     * 拍摄人id
     */
    @JSONField(name = "shooterId")
    private String shooter;

    /**
     * 拍摄人名字。当拍摄人被删除时也要显示拍摄人名字。
     */
    private String shooterName;

    /**
     * 拍摄日期
     */
    private Date shootDate;

    /**
     * 图片描述。
     */
    private String remark;

    /**
     * @return 所属公司
     */
    public String getEnterprise() {
        return enterprise;
    }

    /**
     * @param enterprise
     *            所属公司
     */
    public void setEnterprise(String enterprise) {
        this.enterprise = enterprise;
    }

    /**
     * @return 客户id
     */
    public String getCustomer() {
        // Because of the JSONField annotation on the field, fastjson writes and reads this value
        // under the key customerId instead of customer.
        return customer;
    }

    /**
     * @param customer
     *            客户id
     */
    public void setCustomer(String customer) {
        this.customer = customer;
    }

    /**
     * @return 拍摄人id
     */
    public String getShooter() {
        // fastjson serializes this value under the key shooterId. The stored shooterName is set
        // separately and is not looked up from this id.
        return shooter;
    }

    /**
     * @param shooter
     *            拍摄人id
     */
    public void setShooter(String shooter) {
        this.shooter = shooter;
    }

    /**
     * @return 拍摄人名字。当拍摄人被删除时也要显示拍摄人名字。
     */
    public String getShooterName() {
        return shooterName;
    }

    /**
     * @param shooterName
     *            拍摄人名字。当拍摄人被删除时也要显示拍摄人名字。
     */
    public void setShooterName(String shooterName) {
        this.shooterName = shooterName;
    }

    /**
     * @return 拍摄日期
     */
    public Date getShootDate() {
        return shootDate;
    }

    /**
     * @param shootDate
     *            拍摄日期
     */
    public void setShootDate(Date shootDate) {
        // Keeps the given Date object itself, so a caller that later mutates it also changes this
        // image's shoot date.
        this.shootDate = shootDate;
    }

    /**
     * @return 图片描述。
     */
    public String getRemark() {
        return remark;
    }

    /**
     * @param remark
     *            图片描述。
     */
    public void setRemark(String remark) {
        this.remark = remark;
    }

}
