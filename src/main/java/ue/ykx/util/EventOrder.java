/*
 * Event object carrying one status name for the order list to switch to.
 */
package ue.ykx.util;

/**
 * EventBus 事件：订单列表要切换到的状态名（如“在线”“离线”“暂存”）。
 */
public class EventOrder {
    private String name;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
