/*
 * Declares the operations a home logistics fragment model exposes: refreshing its data, wiring a
 * grid view's adapter and item click and long-click listeners, fetching order messages and showing
 * order lists filtered by one date or by a pair of dates.
 */
package ue.ykx.logistics_application.model;

public interface HomeLogisticsFragmentModelInterface {
    public void refreshData();

    public void setGridViewAdapter();

    public void setGridViewOnItemClickListener();

    public void setGridViewOnItemLongClickListener();

    public void showFunctions();

    public void getOrdersMessage();

    public void showAllOrdersMessage();

    public void showWattingToSignIn(String date);

    public void showWattingToConfirmReturnOrder(String date);

    public void showWattingToReceipt(String date);

    public void showAlreadyQianHuo(String date);

    /**
     * Each of these today methods takes two date strings, unlike the single-date methods above, so
     * callers must supply both ends.
     */
    public void showTodaySignIn(String date1, String date2);

    public void showTodaySend(String date1, String date2);

    public void showTodayReceive(String date1, String date2);

    public void showTodayTiCheng(String date1, String date2);

    /**
     * The remaining actions take no arguments, so any data they need must come from the
     * implementation's own state.
     */
    public void receiveOrdersMoney();

    public void takeShopPhoto();

    public void manageQianDan();

    public void peiSongRiBao();

}
