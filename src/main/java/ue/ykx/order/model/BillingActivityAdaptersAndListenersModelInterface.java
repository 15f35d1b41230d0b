/*
 * Declares the setup steps that build the goods list's adapter, long-press handling, swipe menu
 * items and their clicks, touch handling that hides the keyboard, and the text-change listener for
 * the input field.
 */
package ue.ykx.order.model;

public interface BillingActivityAdaptersAndListenersModelInterface {
    /**
     * 创建goodsListView的适配器
     */
    void createGoodsListViewAdapter();

    /**
     * 创建goodsListView的长按点击事件
     */
    void createGoodsListViewOnItemLongClickListener();

    /**
     * 创建goodsListView侧滑部分item生成
     */
    void createGoodsListViewSwipeMenuCreator();

    /**
     * 创建goodsListView侧滑item点击事件
     */
    void createGoodsListViewSwipeMenuOnItemClickListener();

    /**
     * 创建goodsListView键盘消失
     */
    void createGoodsListViewMotionListener();

    /**
     * 创建editText输入框监听器
     */
    void createEditTextTextChangeListener();
}
