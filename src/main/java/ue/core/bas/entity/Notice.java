/*
 * Final data holder for an announcement with a title, content, publication time and a type that
 * marks it as an upgrade or a system notice. It extends BaseEntity and defines no table constant.
 */
package ue.core.bas.entity;

import java.util.Date;

import ue.core.common.entity.BaseEntity;

/**
 * 公告。
 */
public final class Notice extends BaseEntity {

    private static final long serialVersionUID = -3750464178538385952L;

    /**
     * 公告类型。
     */
    public enum Type {
        upgradeNotice, // 升级公告
        systemNotice // 系统公告
    }

    private String title; // 标题
    private String content; // 内容
    /**
     * getNoticeDate returns this same Date object, so a caller that changes it changes the notice.
     */
    private Date noticeDate; // 发布时间
    private Type type; // 类型

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public Date getNoticeDate() {
        return noticeDate;
    }

    public void setNoticeDate(Date noticeDate) {
        this.noticeDate = noticeDate;
    }

    public Type getType() {
        return type;
    }

    public void setType(Type type) {
        this.type = type;
    }
}
