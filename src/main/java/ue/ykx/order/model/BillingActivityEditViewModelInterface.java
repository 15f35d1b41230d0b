package ue.ykx.order.model;

/**
 * View-state actions used by the billing screen.
 */
public interface BillingActivityEditViewModelInterface {
    /**
     * 初始化商品列表按钮查询数据
     *
     * @param isDefault 是否默认
     */
    void initOrderButton(boolean isDefault);

    /**
     * 刷新状态栏
     */
    void refreshStatusBar();

    /**
     * 显示发货仓库
     */
    void setShowDeliveryWarehouse();
}
