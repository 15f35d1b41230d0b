/*
 * Holds one server reply or push message: a status code with its content, plus id, type and title
 * for push messages, all read and written through plain accessors.
 */
package ue.core.common.vo;

import java.io.Serializable;

/**
 * 服务器返回的消息。status为0表示成功，content为返回内容（通常是JSON文本）。
 */
public class Message implements Serializable {

    private static final long serialVersionUID = 8312580125361442183L;

    /** 状态，0为成功 */
    private int status;
    /** 内容 */
    private String content;
    /** 推送消息的ID */
    private String id;
    /** 推送消息的类型 */
    private String type;
    /** 推送消息的标题 */
    private String title;

    public Message() {
    }

    /**
     * Sets only status and content; id, type and title stay null.
     */
    public Message(int status, String content) {
        this.status = status;
        this.content = content;
    }

    /**
     * Status 0 means success per the class comment, and the no-argument constructor leaves it at
     * 0.
     */
    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
