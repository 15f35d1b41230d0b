/*
 * Only carries the Type enum; the private constructor keeps the class from being instantiated.
 */
package ue.core.bas.entity;

/**
 * 待确认的公告（免责声明、账户安全提醒等），服务器只回答某类公告对某员工是否存在。
 */
public final class NoticeExist {

    /**
     * 公告类型。常量名即发给服务器的值。
     */
    public enum Type {
        disclaimer, // 免责声明
        accountSecurity // 账户安全
    }

    private NoticeExist() {
    }
}
