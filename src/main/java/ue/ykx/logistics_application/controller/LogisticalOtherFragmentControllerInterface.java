/*
 * Declares the controller contract for a fragment with nine clickable items, numbered 00 to 08,
 * whose text depends on the user's role. Role handling is split into fetching the role, storing
 * it, and applying it to the items. There are two applying methods: one uses the stored role and
 * the other takes the role as an argument. Each item has a click method of its own rather than one
 * method taking an index.
 */
package ue.ykx.logistics_application.controller;

import ue.core.bas.entity.EnterpriseUser;

public interface LogisticalOtherFragmentControllerInterface {
    /**
     * 根据用户权限设置文本显示内容
     * */
    void setViewStyleAndViewInformationByUsersRole();
    /**
     * 设置使用者角色
     * */
    void setUsersRole(EnterpriseUser.Role role);

    /**
     *  获取使用者角色
     * */
    void checkUsersRole();

    /**
     * 设置文本样式及其内容
     * */
    void setItemStyleAndInformationByUsersRole(EnterpriseUser.Role usersRole);

    /**
     *  处理 00 项被点击后的事件
     * */
    void processItem_00OnClickEvent();
    /**
     *  处理 01 项被点击后的事件
     * */
    void processItem_01OnClickEvent();
    /**
     *  处理 02 项被点击后的事件
     * */
    void processItem_02OnClickEvent();
    /**
     *  处理 03 项被点击后的事件
     * */
    void processItem_03OnClickEvent();
    /**
     *  处理 04 项被点击后的事件
     * */
    void processItem_04OnClickEvent();
    /**
     *  处理 05 项被点击后的事件
     * */
    void processItem_05OnClickEvent();
    /**
     *  处理 06 项被点击后的事件
     * */
    void processItem_06OnClickEvent();
    /**
     *  处理 07 项被点击后的事件
     * */
    void processItem_07OnClickEvent();
    /**
     *  处理 08 项被点击后的事件
     * */
    void processItem_08OnClickEvent();
}
