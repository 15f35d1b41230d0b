/*
 * One bar's float amount and its label, fixed at construction with no setters.
 */
package ue.ykx.util;

/**
 * 横向条形图的一条数据：数值和它的说明文字。
 */
public class Item {
    private float data;
    private String text;

    public Item(float data, String text) {
        this.data = data;
        this.text = text;
    }

    public float getData() {
        return data;
    }

    public String getText() {
        return text;
    }
}
