/*
 * Declares the actions of the signed list model: wiring adapter and listeners, filtering, sorting,
 * clearing the keyword, adding records and the initial load.
 */
package ue.ykx.logistics_application.model;

/**
 * 物流签单的接口
 */
public interface LogisticalQianDanManageModelInterface {

    void setSwipeMenuManager();

    void setListViewOnItemCLickListener();

    void setListViewAdapter();

    void loadingDefaultData();

    void screen();

    void sort();

    void cleanUpKeyword();

    void createNewOweOrder();

    void createPullDownAndPullUpListner();

    void createEditTExtChangeListener();

    void createSwipeMenuItemClickListener();

    void startPaiXu();
}
