/*
 * Holds the filter values of an analysis report (start and end time, brand name, code, id) and
 * exposes them through getters; the class has no setters or constructor that fill them.
 */
package ue.ykx.util;

/**
 * EventBus 事件：分析报表的筛选条件（起止时间、品牌名、编码、id）。
 */
public class MyEvent {
    private String startTime;
    private String endTime;
    private String brandName;
    private String code;
    private String id;

    public String getStartTime() {
        return startTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public String getBrandName() {
        return brandName;
    }

    public String getCode() {
        return code;
    }

    public String getId() {
        return id;
    }
}
