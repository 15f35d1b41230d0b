/*
 * Holds a company or store profile: name, industry, area key and area name, contact person,
 * mobile, phone and address. Each is a plain String with its own getter and setter, and none is
 * validated.
 */
package ue.core.bas.entity;

import ue.core.common.entity.BaseEntity;

/**
 * 企业（门店）信息。
 */
public final class Enterprise extends BaseEntity {

    /**
     * Java serialization compares this value when reading stored objects; changing it rejects data
     * written with the old one.
     */
    private static final long serialVersionUID = 2226473380637486507L;

    private String name; // 名称
    private String industry; // 行业
    /**
     * area and areaName are set separately; changing the area does not refresh the name, so
     * callers must keep them matched.
     */
    private String area; // 地区
    private String areaName; // 地区名称
    private String contactPerson; // 联系人
    /**
     * mobile and phone are two distinct fields with no format check on either.
     */
    private String mobile; // 手机
    private String phone; // 电话
    private String address; // 地址

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getIndustry() {
        return industry;
    }

    public void setIndustry(String industry) {
        this.industry = industry;
    }

    public String getArea() {
        return area;
    }

    public void setArea(String area) {
        this.area = area;
    }

    public String getAreaName() {
        return areaName;
    }

    public void setAreaName(String areaName) {
        this.areaName = areaName;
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

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }
}
