/*
 * Declares every call the daily settlement view and its models make on their controller. These
 * include forwarded actions (loading, time screening, clicks, confirmation, printing, fee
 * selection, calculation) and getter/setter pairs for the shared settlement state. In
 * LogisticalDailyController, every setter stores its argument for the matching getter.
 */
package ue.ykx.logistics_application.controller;

import android.app.Dialog;
import android.content.Intent;

import java.math.BigDecimal;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Map;

import ue.core.bas.entity.Account;
import ue.core.biz.entity.DeliveryAccounts;
import ue.core.biz.entity.HandOverPayAccounts;
import ue.core.biz.vo.InnerFeeVo;
import ue.core.common.query.FieldFilter;
import ue.core.report.vo.DeliveryReportVo;
import ue.ykx.util.SelectAccountManager;
import ue.ykx.util.SelectFeeManager;

/**
 * 物流端--日结控制器接口
 */

public interface LogisticalDailyControllerInterface {
    /**
     * 初始化数据
     *
     * @param intent
     */
    void processIntent(Intent intent);

    /**
     * Forwards to the general model's data loading.
     */
    void loadingData();

    void setType(String type);

    FieldFilter[] getFieldFilters();

    void setFieldFilters(FieldFilter[] fieldFilters);

    void screenTimes();

    Dialog getScreenTimeDialog();

    String getStartTime();

    String getEndTime();

    void setStartDate(Date startDate);

    void setStartTime(String startTime);

    void setEndTime(String endTime);

    void setScreenDateDialog(Dialog screenDateDialog);

    void processL1LClick();

    void processL1RClick();

    void processL2LClick();

    void showDaiQianShouDingDan();

    void showWeiShouKuanDingDan();

    void showQianShouKeHuQingDan();

    void showQianShouShangPinQingDan();

    /**
     * Date filters for the settlement date. They are kept apart from the delivery-order list
     * filters below, and each set has its own setter.
     */
    FieldFilter[] getDateFieldFilters();

    void setDeliveryOrderListDateFieldFilters(FieldFilter[] deliveryOrderListDateFieldFilters);

    void setDeliveryAccountsId(String deliveryAccountsId);

    String getDeliveryAccountsId();

    void setDateFieldFilters(FieldFilter[] dateFieldFilters);

    FieldFilter[] getDeliveryOrderListDateFieldFilters();

    void setIsSave(boolean isSave);

    boolean getIsSave();

    void processConfirmClick();

    /**
     * In LogisticalDailyController, returns the record set through setDeliveryAccounts or, while
     * that is null, a new record built from the stored amounts, account ids, status and end date.
     */
    DeliveryAccounts getDeliveryAccounts();

    /**
     * Returns the stored inner fee ids as an array, or null when no list has been set.
     */
    String[] getInnerFeeids();

    void setDeliveryReportVo(DeliveryReportVo deliveryReportVo);

    void printOrder();

    /**
     * 没有用到的方法
     */
    void setSelectAccountMoneyTotal(BigDecimal selectAccountMoneyTotal);

    /**
     * 没有用到的方法
     */
    BigDecimal getCashTotal();

    /**
     * 没有用到的方法
     */
    boolean getIsConfirm();

    /**
     * The cash, WeChat and Alipay amounts end up in the matching money fields of a record built by
     * getDeliveryAccounts.
     */
    void setTheMoney(BigDecimal cashMoney, BigDecimal wechatMoney, BigDecimal alipayMoney);

    void setEndDate(Date endDate);

    void setPeiSongShiJiao(BigDecimal peiSongShiJiao);

    void setWeiXinAndZhiFuBaoId(String account,String wechatAccount, String alipayAccount);

    void setDeliverAccountStatus(DeliveryAccounts.Status deliverAccountStatus);

    void selectPeiSongFeiYong();

    SelectFeeManager getSelectFeeManager();

    void setPeiSongFeiYongCountNum(int peiSongFeiYongCountNum);

    void setPeiSongFeiYongMoney(String peiSongFeiYongMoney);

    /**
     * Read back through getInnerFee, not through a getInnerFeeMoney method.
     */
    void setInnerFeeMoney(BigDecimal innerFeeMoney);

    void setInnerFeeData(Collection<InnerFeeVo> innerFeeData);

    Collection<InnerFeeVo> getInnerFeeData();

    void loadingSettingData();

    /**
     * Returns a primitive while the setter takes a Boolean, so a null stored value cannot be read
     * back here.
     */
    boolean getCanApplyInnerFeeAndApprove();

    void setCanApplyInnerFeeAndApprove(Boolean canApplyInnerFeeAndApprove);

    void setInnerFeeIds(List<String> innerFeeIds);

    void calculateHeJiDiKouAndPeiSongShiJiao();

    DeliveryReportVo getDeliveryReportVo();

    BigDecimal getInnerFee();

    int getPeiSongFeiYongCountNum();

    SelectAccountManager getSelectAccountManager();

    List<HandOverPayAccounts> getSelectAccountsList();

    List<Account> getAccountList();

    void setAccountList(List<Account> AccountList);

    void setCashAccountList(List<HandOverPayAccounts> cashAccountList);

    void setSelectAccountsList(List<HandOverPayAccounts> selectAccountsList);

    /**
     * Stores the per-account id and money maps returned by getAccountsIdMoneyList. This is
     * separate from setSelectAccountsList.
     */
    void setAccountsIdMoneyList(List<Map<String, String>> accountsIdMoneyList);

    BigDecimal getPeiSongShiJiao();

    List<HandOverPayAccounts> getCashAccountList();

    void settingSelectorData(List<Account> list);

    List<Map<String, String>> getAccountsIdMoneyList();

    void setDeliveryAccounts(DeliveryAccounts deliveryAccounts);

    Date getStartDate();

    Date getEndDate();

    /**
     * Paired with getStartTimeValue and getEndTimeValue, which return these longs.
     */
    void setStartLoadDeliveryOrderListAsyncTaskValue(long startTime);

    void setEndLoadDeliveryOrderListAsyncTaskValue(long endTime);

    long getStartTimeValue();

    long getEndTimeValue();
}
