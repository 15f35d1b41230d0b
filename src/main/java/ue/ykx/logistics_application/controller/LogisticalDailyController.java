/*
 * Holds the working state of the logistics daily settlement screen and forwards the screen's
 * actions to two models built in the constructor. Loading, time screening, settings loading,
 * selector setup and the deduction calculation go to LogisticalDailyGeneralModel; click actions,
 * confirmation, fee selection and printing go to LogisticalDailyActivityClickableEventModel. Both
 * models get this controller, so the date range, filters, payment amounts, account ids, inner fee
 * data and account lists held here are state they share with it through the getters and setters
 * below. getDeliveryAccounts assembles a settlement record from whatever amounts and ids have been
 * set when no record was supplied.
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
import ue.core.common.util.PrincipalUtils;
import ue.core.report.vo.DeliveryReportVo;
import ue.ykx.base.BaseActivity;
import ue.ykx.logistics_application.model.LogisticalDailyActivityClickableEventModel;
import ue.ykx.logistics_application.model.LogisticalDailyGeneralModel;
import ue.ykx.logistics_application.view.LogisticalDailyActivityInterface;
import ue.ykx.util.SelectAccountManager;
import ue.ykx.util.SelectFeeManager;

/**
 * 物流端--日结控制器
 */

public class LogisticalDailyController implements LogisticalDailyControllerInterface {

    BaseActivity baseActivity;
    LogisticalDailyActivityInterface activityInterface;
    private final LogisticalDailyActivityClickableEventModel clickableEventModel;//日结的监听事件类

    /**
     * Receives the intent, loading, time-screening, settings, selector and calculation calls this
     * controller forwards.
     */
    LogisticalDailyGeneralModel generalModel;

    /**
     * The range is kept in three forms that are set independently: Date objects here, display
     * strings in startTime/endTime, and long values in startTimeValue/endTimeValue. Nothing in
     * this class keeps them in step, so a caller must update every form it later reads.
     */
    private Date startDate;//开始的时间
    private Date endDate;//结束的时间
    private FieldFilter[] fieldFilters;//日结记录的筛选条件
    private Dialog mDialog;
    private String mType;
    private FieldFilter[] dateFieldFilters;//获取日结日期
    private FieldFilter[] deliveryOrderListDateFieldFilters;//日结清单的日期筛选条件
    private DeliveryAccounts deliveryAccounts;//日结的送货应收、送货实交
    private  DeliveryReportVo deliveryReportVo;
    private BigDecimal cashMoney;//现金金额
    private BigDecimal wechatMoney;//微信金额
    private BigDecimal alipayMoney;//支付宝金额
    private BigDecimal peiSongShiJiao;//物流端日结送货实交金额
    private String account;//账户id
    private String wechatAccount;//微信id
    private String alipayAccount;//支付宝id
    private DeliveryAccounts.Status deliverAccountStatus;//状态(核对/完成)
    /**
     * Starts at 0, so getPeiSongFeiYongCountNum returns 0 until setPeiSongFeiYongCountNum runs.
     */
    private int peiSongFeiYongCountNum = 0;//配送费用包含的数量
    private Collection<InnerFeeVo> innerFeeData;//内部费用的数据
    private SelectFeeManager selectFeeManager;//选择配送费用类
    private String peiSongFeiYongMoney;//配送费用的数额
    private BigDecimal innerFee;//内部费用的金额
    private List<String> innerFeeIds;//内部费用的Id,列表
    private String deliveryAccountsId;// 日结的id
    /**
     * Boxed and null until setCanApplyInnerFeeAndApprove runs; the getter unboxes it.
     */
    private Boolean canApplyInnerFeeAndApprove;//是否能申请和审核内部费用
    private boolean isSave;
    private List<Account> accountList;//本账户已有账户数据的list,包括微信和支付宝
    private List<HandOverPayAccounts> selectAccountsList;//确认后，选中的账户的信息列表
    private List<HandOverPayAccounts> cashAccountList;//现金账户的信息列表
    private List<Map<String, String>> accountsIdMoneyList;//确认后，所有账户的信息列表
    /**
     * Both default to 0 until their setLoadDeliveryOrderListAsyncTaskValue setters run.
     */
    private long startTimeValue ;
    private long endTimeValue ;
    private String startTime;
    private String endTime;

    /**
     * The activity and view interface are assigned before the models are built, because each
     * model's constructor receives them together with this controller.
     */
    public LogisticalDailyController(BaseActivity baseActivity, LogisticalDailyActivityInterface activityInterface){
        this.baseActivity = baseActivity;
        this.activityInterface = activityInterface;
        this.generalModel = new LogisticalDailyGeneralModel(baseActivity,this, activityInterface);
        this.clickableEventModel = new LogisticalDailyActivityClickableEventModel(baseActivity,this, activityInterface);
    }

    @Override
    public void processIntent(Intent intent) {
        generalModel.processIntent(intent);
    }

    @Override
    public void loadingData() {
        generalModel.loadingData();
    }

    @Override
    public void setType(String type) {
        mType = type;
    }

    @Override
    public FieldFilter[] getFieldFilters() {
        return fieldFilters;
    }

    @Override
    public void setFieldFilters(FieldFilter[] fieldFilters) {
        this.fieldFilters = fieldFilters;
    }

    @Override
    public void screenTimes() {
        generalModel.screenTimes();
    }

    /**
     * Returns the dialog last passed to setScreenDateDialog, or null before that.
     */
    @Override
    public Dialog getScreenTimeDialog() {
        return mDialog;
    }

    @Override
    public String getStartTime() {
        return startTime;
    }

    @Override
    public String getEndTime() {
        return endTime;
    }

    @Override
    public void setStartDate(Date startDate) {
        this.startDate = startDate;
    }

    @Override
    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    @Override
    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    @Override
    public void setScreenDateDialog(Dialog mDialog) {
        this.mDialog = mDialog;
    }

    @Override
    public void processL1LClick() {
        clickableEventModel.showBenCiPeiSong();
    }

    @Override
    public void processL1RClick() {
        clickableEventModel.showBenCiQianShou();
    }

    @Override
    public void processL2LClick() {
        clickableEventModel.showBenCiTuiHuo();
    }

    @Override
    public void showDaiQianShouDingDan() {
        clickableEventModel.showDaiQianShouDingDan();
    }

    /**
     * Forwards to showWeiShouKuanQianDan, whose name differs from this method's.
     */
    @Override
    public void showWeiShouKuanDingDan() {
        clickableEventModel.showWeiShouKuanQianDan();
    }

    @Override
    public void showQianShouKeHuQingDan() {
        clickableEventModel.showQianShouKeHuQingDan();
    }

    @Override
    public void showQianShouShangPinQingDan() {
        clickableEventModel.showQianShouShangPinQingDan();
    }

    @Override
    public FieldFilter[] getDateFieldFilters() {
        return dateFieldFilters;
    }

    @Override
    public void setDeliveryOrderListDateFieldFilters(FieldFilter[] deliveryOrderListDateFieldFilters) {
        this.deliveryOrderListDateFieldFilters = deliveryOrderListDateFieldFilters;
    }

    @Override
    public void setDeliveryAccountsId(String deliveryAccountsId) {
        this.deliveryAccountsId = deliveryAccountsId;
    }

    @Override
    public String getDeliveryAccountsId() {
        return deliveryAccountsId;
    }

    @Override
    public void setDateFieldFilters(FieldFilter[] dateFieldFilters) {
        this.dateFieldFilters = dateFieldFilters;
    }

    @Override
    public FieldFilter[] getDeliveryOrderListDateFieldFilters() {
        return deliveryOrderListDateFieldFilters;
    }

    @Override
    public void setIsSave(boolean isSave) {
        this.isSave = isSave;
    }

    @Override
    public boolean getIsSave() {
        return this.isSave;
    }

    @Override
    public void processConfirmClick() {
        clickableEventModel.startConfirm();
    }

    /**
     * While no record has been set through setDeliveryAccounts, builds a new record from the
     * current field values each time it is called. The new record is not stored, so edits to it
     * are not kept here. Once a non-null record is set, that record is returned and the amount
     * fields are ignored.
     */
    @Override
    public DeliveryAccounts getDeliveryAccounts() {
        if (deliveryAccounts == null) {
            // The local variable shadows the field, so the field stays null after this branch.
            DeliveryAccounts deliveryAccounts = new DeliveryAccounts();
            // Status is cleared here and set again below from deliverAccountStatus, so the result
            // carries the last value given to setDeliverAccountStatus, or null if it was never
            // called.
            deliveryAccounts.setCode(null);
            deliveryAccounts.setStatus(null);
            // The end date becomes the settlement date, so setEndDate must run first or the date
            // is null.
            deliveryAccounts.setAccountsDate(endDate);					// 日结时间
            // Operator id and name come from PrincipalUtils for the current activity, not from any
            // field.
            deliveryAccounts.setOperator(PrincipalUtils.getId(baseActivity));		// 操作员
            deliveryAccounts.setOperatorName(PrincipalUtils.getName(baseActivity));	// 操作员名
            // Amounts and ids are copied from whatever setPeiSongShiJiao, setTheMoney and
            // setWeiXinAndZhiFuBaoId last stored, and are null if those setters never ran.
            deliveryAccounts.setReceiptMoney(peiSongShiJiao);
            deliveryAccounts.setWechatAccount(wechatAccount);
            deliveryAccounts.setWechatMoney(wechatMoney);
            deliveryAccounts.setAlipayAccount(alipayAccount);
            deliveryAccounts.setAlipayMoney(alipayMoney);
            deliveryAccounts.setAccount(account);
            deliveryAccounts.setCashMoney(cashMoney);
            deliveryAccounts.setStatus(deliverAccountStatus);
            deliveryAccounts.setRemark("");
            return deliveryAccounts;
        } else {
            return deliveryAccounts;
        }
    }

    @Override
    public String[] getInnerFeeids() {
        if (innerFeeIds != null) {
            return this.innerFeeIds.toArray(new String[this.innerFeeIds.size()]);
        } else {
            return null;
        }
    }

    @Override
    public void setDeliveryReportVo(DeliveryReportVo deliveryReportVo) {
        this.deliveryReportVo = deliveryReportVo;
    }

    @Override
    public void printOrder() {
        clickableEventModel.printOrder();
    }

    @Override
    public void setTheMoney(BigDecimal cashMoney, BigDecimal wechatMoney, BigDecimal alipayMoney) {
        this.cashMoney = cashMoney;
        this.wechatMoney = wechatMoney;
        this.alipayMoney = alipayMoney;
    }

    @Override
    public void setEndDate(Date endDate) {
        this.endDate = endDate;
    }

    @Override
    public void setPeiSongShiJiao(BigDecimal peiSongShiJiao) {
        this.peiSongShiJiao = peiSongShiJiao;
    }

    @Override
    public void setWeiXinAndZhiFuBaoId(String account,String wechatAccount, String alipayAccount) {
        this.account = account;
        this.wechatAccount = wechatAccount;
        this.alipayAccount = alipayAccount;
    }

    @Override
    public void setDeliverAccountStatus(DeliveryAccounts.Status deliverAccountStatus) {
        this.deliverAccountStatus = deliverAccountStatus;
    }

    @Override
    public void selectPeiSongFeiYong() {
        clickableEventModel.selectPeiSongFeiYong();
    }

    /**
     * Creates the fee manager on first use and returns that same instance after that, so state
     * kept in it survives between calls.
     */
    @Override
    public SelectFeeManager getSelectFeeManager() {
        if(selectFeeManager == null){
            selectFeeManager = new SelectFeeManager(baseActivity);
        }
        return selectFeeManager;
    }

    @Override
    public void setPeiSongFeiYongCountNum(int peiSongFeiYongCountNum) {
        this.peiSongFeiYongCountNum = peiSongFeiYongCountNum;
    }

    @Override
    public void setPeiSongFeiYongMoney(String peiSongFeiYongMoney) {
        this.peiSongFeiYongMoney = peiSongFeiYongMoney;
    }

    @Override
    public void setInnerFeeMoney(BigDecimal innerFeeMoney) {
        this.innerFee = innerFeeMoney;
    }

    @Override
    public void setInnerFeeData(Collection<InnerFeeVo> innerFeeData) {
        this.innerFeeData = innerFeeData;
    }

    @Override
    public Collection<InnerFeeVo> getInnerFeeData() {
        return  innerFeeData;
    }

    @Override
    public void loadingSettingData() {
        generalModel.loadingSettingData();
    }

    @Override
    public boolean getCanApplyInnerFeeAndApprove() {
        // setCanApplyInnerFeeAndApprove must have stored a non-null value first, because returning
        // the Boolean field as a boolean unboxes it and a null throws NullPointerException.
        return canApplyInnerFeeAndApprove;
    }

    @Override
    public void setCanApplyInnerFeeAndApprove(Boolean canApplyInnerFeeAndApprove) {
        this.canApplyInnerFeeAndApprove = canApplyInnerFeeAndApprove;
    }

    @Override
    public void setInnerFeeIds(List<String> innerFeeIds) {
        this.innerFeeIds = innerFeeIds;
    }

    @Override
    public void calculateHeJiDiKouAndPeiSongShiJiao() {
        generalModel.calculateHeJiDiKouAndPeiSongShiJiao();
    }

    @Override
    public DeliveryReportVo getDeliveryReportVo() {
        return deliveryReportVo;
    }

    @Override
    public void setSelectAccountMoneyTotal(BigDecimal totalMoney) {
        //没有要用到的方法
    }

    @Override
    public BigDecimal getCashTotal() {
        //没有要用到的方法
        return null;
    }

    @Override
    public boolean getIsConfirm() {
        //没有要用到的方法
        return false;
    }

    @Override
    public BigDecimal getInnerFee() {
        return innerFee;
    }

    @Override
    public int getPeiSongFeiYongCountNum() {
        return peiSongFeiYongCountNum;
    }

    /**
     * Unlike the fee manager, a new account manager is created on every call, so nothing held by
     * an earlier instance is seen by the next caller.
     */
    @Override
    public SelectAccountManager getSelectAccountManager() {
        return new SelectAccountManager(baseActivity);
    }

    @Override
    public List<HandOverPayAccounts> getSelectAccountsList() {
        return selectAccountsList;
    }

    @Override
    public List<Account> getAccountList() {
        return accountList;
    }

    /**
     * Stores the caller's list reference, so later changes the caller makes to that list show
     * through getAccountList.
     */
    @Override
    public void setAccountList(List<Account> AccountList) {
        this.accountList = AccountList;
    }

    @Override
    public void setCashAccountList(List<HandOverPayAccounts> handOverPayAccounts) {
        this.cashAccountList = handOverPayAccounts;
    }

    @Override
    public void setSelectAccountsList(List<HandOverPayAccounts> selectAccountsList) {
        this.selectAccountsList = selectAccountsList;
    }

    /**
     * The parameter is named selectAccountsList, but it is stored in accountsIdMoneyList and read
     * back by getAccountsIdMoneyList. The selectAccountsList field is not touched.
     */
    @Override
    public void setAccountsIdMoneyList(List<Map<String, String>> selectAccountsList) {
        this.accountsIdMoneyList = selectAccountsList;
    }

    @Override
    public BigDecimal getPeiSongShiJiao() {
        return peiSongShiJiao;
    }

    @Override
    public List<HandOverPayAccounts> getCashAccountList() {
        return cashAccountList;
    }

    @Override
    public void settingSelectorData(List<Account> list) {
        generalModel.settingSelectorData(list);
    }

    @Override
    public List<Map<String, String>> getAccountsIdMoneyList() {
        return this.accountsIdMoneyList;
    }

    @Override
    public void setDeliveryAccounts(DeliveryAccounts deliveryAccounts) {
        this.deliveryAccounts = deliveryAccounts;
    }

    @Override
    public Date getStartDate() {
        return startDate;
    }

    @Override
    public Date getEndDate() {
        return endDate;
    }

    /**
     * These long values are returned by getStartTimeValue and getEndTimeValue. They are separate
     * from the Date and String forms of the range.
     */
    @Override
    public void setStartLoadDeliveryOrderListAsyncTaskValue(long startTimeValue) {
        this.startTimeValue = startTimeValue;
    }

    @Override
    public void setEndLoadDeliveryOrderListAsyncTaskValue(long endTimeValue) {
        this.endTimeValue = endTimeValue;
    }

    @Override
    public long getStartTimeValue() {
        return startTimeValue;
    }

    @Override
    public long getEndTimeValue() {
        return endTimeValue;
    }
}
