/*
 * Callbacks that the home-screen controller uses to push figures, badge text, grid setup and
 * drawer state into the view, plus access to the functions-fragment and host-activity controllers.
 */
package ue.ykx.logistics_application.view;

import android.widget.AdapterView;
import android.widget.BaseAdapter;

import ue.ykx.logistics_application.controller.LogisticalFunctionsFragmentControllerInterface;
import ue.ykx.logistics_application.controller.LogisticalMainActivityControllerInterface;

/**
 * 物流首页接口
 *
 */
public interface LogisticalHomeFragmentInterface {
    /**
     * Each of the four today methods takes a money string and a count string, shown together as
     * one pair.
     */
    void showTodaySend(String money, String count);

    void showTodaySignIn(String money, String count);

    void showTodayReceive(String money, String count);

    void showTodayTiCheng(String money,String count);

    /**
     * The badge methods take display-ready text rather than numbers.
     */
    void showWattingToSignIn(String arg);

    void showWattingToReceipt(String arg);

    void showWattingToConfirmReturnOrder(String arg);

    void showAlreadyQianHuo(String arg);

    void setGirdViewAdapter(BaseAdapter adapter);

    void setGridViewOnItemClickListener(AdapterView.OnItemClickListener listener);

    void setGRidViewOnItemLontClickListener(AdapterView.OnItemLongClickListener listener);

    void setTextLeftOneText(String arg);

    void setTextRightOneText(String arg);

    void setTextLeftTwoText(String arg);

    void setTextRightTwoText(String arg);

    void setTextLeftThreeText(String arg);

    void setTextRightThreeText(String arg);

    void setTextLeftFourText(String arg);

    void setTextRightFourText(String arg);

    /**
     * Opening and hiding the drawer also update the controller's open flag.
     */
    void showDrawableView();

    void hideDrawableView();

    /**
     * Lets the controller reach the drawer fragment's controller and the host activity's
     * controller.
     */
    LogisticalFunctionsFragmentControllerInterface getLogisticalFunctionsFragmentController();

    LogisticalMainActivityControllerInterface getRootActivityController();
}
