/*
 * Plain bean for one announcement message: name, type string, content and read flag, each kept as
 * given with no validation.
 */
package ue.core.bas.entity;

import ue.core.common.entity.BaseEntity;

/**
 * 公告消息。
 */
public class AnnounceMessage extends BaseEntity {

    private static final long serialVersionUID = -5480113790416215276L;

    // 消息名称
    private String name;
    // 消息类型（界面按此名称取显示文字）
    private String type;
    // 消息内容
    private String content;
    // 是否已读
    private Boolean isRead;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getType() {
        return type;
    }

    /**
     * Type is a free String, not an enum, so any value is accepted; code that maps it to display
     * text must cope with names it does not know.
     */
    public void setType(String type) {
        this.type = type;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public Boolean getIsRead() {
        return isRead;
    }

    public void setIsRead(Boolean isRead) {
        this.isRead = isRead;
    }
}
