/*
 * Declares the view operations of a daily screen: int-valued visibility setters for the
 * select-time, print and confirm controls, and methods that show three BigDecimal amounts or a
 * DeliveryReportVo. It also has text setters for the title, a date range and the fee fields, calls
 * that hide views or disable a position, and a setter taking a list of HandOverPayAccounts.
 */
package ue.ykx.logistics_application.view;

import java.math.BigDecimal;
import java.util.Date;
import java.util.List;

import ue.core.biz.entity.HandOverPayAccounts;
import ue.core.report.vo.DeliveryReportVo;

public interface LogisticalDailyActivityInterface {
    public void setSelectTimeButtonVisibility(int visible);
    public void setPrintButtonVisibility(int visible);
    /**
     * The three amounts arrive together in one call, in the order currentDeliveryCost,
     * currentduckMoney, currentdebtMoney.
     */
    public void showMeTheMoney(BigDecimal currentDeliveryCost, BigDecimal currentduckMoney, BigDecimal currentdebtMoney);
    public void showPeiSongRiBaoInformation(DeliveryReportVo model);
    public void showPeiSongJiaoZhangInformation(DeliveryReportVo model);
    public void setTitleText(String dateString);
    public void setDateTextViewText(Date beginDate, Date endDate);
    public void setPeiSongFeiYongTextViewText(String peiSongFeiYongString);
    public void setPeiSongShiJiaoTextViewText(String peiSongShiJiaoString);
    public void setHeJiDiKOuTextViewText(String heJiDIKouString);
    public void hidePirntView();
    public void hideConfirmButton();
    /**
     * Takes an int position of the item to disable.
     */
    public void closeClickAble(int position);
    public void setConfirmButtonVisibility(int visible);
    public void setPeiSongFeiYongCount(String dateString);
    public void showCashName(String cashName);
    public void showSelectTimeButton();
    public void setPayInMode(List<HandOverPayAccounts> selectedAccountForPayInModelList);
}
