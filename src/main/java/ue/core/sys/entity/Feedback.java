/*
 * Records one user feedback entry on top of BaseEntity: who sent it, the text, a contact phone and
 * a remark.
 */
package ue.core.sys.entity;

import ue.core.common.entity.BaseEntity;

/**
 * 用户反馈。
 */
public class Feedback extends BaseEntity {

    private static final long serialVersionUID = -7047938263317432158L;

    /** 反馈人（企业用户ID） */
    private String enterpriseUser;
    /** 反馈内容 */
    private String content;
    /** 联系电话 */
    private String mobile;
    /** 备注 */
    private String remark;

    /**
     * The sender is held as an enterprise user id string, not as a loaded user object.
     */
    public String getEnterpriseUser() {
        return enterpriseUser;
    }

    public void setEnterpriseUser(String enterpriseUser) {
        this.enterpriseUser = enterpriseUser;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    /**
     * The phone is stored as a plain String, with no format check here.
     */
    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }
}
