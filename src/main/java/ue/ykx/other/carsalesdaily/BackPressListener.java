package ue.ykx.other.carsalesdaily;

/**
 * 回退监听接口
 */
public interface BackPressListener {
    /**
     * 回退方法
     */
    void backPress();
}
