/*
 * Handles the click actions of a daily logistics screen, reading every value it needs from the
 * controller and writing results back to it. The navigation methods read the controller's start
 * and end times, put them into an intent together with a "type" string and start
 * LogisticalOrderActivity. The hand-over flow runs in order: startConfirm opens the account panel,
 * the panel's callback checks that the chosen account amounts add up to the delivery payment, the
 * confirmation dialog then fills the delivery accounts and saves them in a background task, and
 * the screen finishes on success. selectPeiSongFeiYong opens the fee panel and pushes the chosen
 * fees' count, total and ids to the controller before asking it to recalculate.
 */
package ue.ykx.logistics_application.model;

import android.content.DialogInterface;
import android.content.Intent;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;

import ue.core.bas.entity.Account;
import ue.core.biz.asynctask.SaveDeliveryAccountsAsyncTask;
import ue.core.biz.entity.DeliveryAccounts;
import ue.core.biz.entity.HandOverPayAccounts;
import ue.core.biz.vo.InnerFeeVo;
import ue.core.common.asynctask.AsyncTaskCallback;
import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.common.util.DateFormatUtils;
import ue.core.common.util.NumberFormatUtils;
import ue.core.common.util.NumberUtils;
import ue.core.common.util.PrincipalUtils;
import ue.core.report.asynctask.LoadSaleCustomerListAsyncTask;
import ue.ykx.R;
import ue.ykx.base.BaseActivity;
import ue.ykx.logistics_application.controller.LogisticalDailyControllerInterface;
import ue.ykx.logistics_application.view.LogisticalDailyActivityInterface;
import ue.ykx.logistics_application.view.LogisticalOrderActivity;
import ue.ykx.me.accountfor.SelectAccountFragment;
import ue.ykx.other.fee.SelectInnerFeeFragment;
import ue.ykx.util.DialogUtils;
import ue.ykx.util.SelectAccountManager;
import ue.ykx.util.ToastUtils;

public class LogisticalDailyActivityClickableEventModel {
    /**
     * The activity serves as the context for intents, panels and dialogs, and it is finished after
     * a successful save.
     */
    BaseActivity activity;
    LogisticalDailyControllerInterface controller;
    LogisticalDailyActivityInterface view;

    /**
     * Running total of the chosen fees; selectPeiSongFeiYong resets it to zero before opening the
     * panel and its callback adds to it.
     */
    private BigDecimal innerFeeTotal;

    public LogisticalDailyActivityClickableEventModel(BaseActivity activity, LogisticalDailyControllerInterface controller, LogisticalDailyActivityInterface view) {
        this.activity = activity;
        this.controller = controller;
        this.view = view;
    }


    /**
     * 本次配送
     *
     */
    public void showBenCiPeiSong() {
        // The range is read from the controller on each click, so the opened list always uses the
        // range current at that moment.
        long start_dateValue = controller.getStartTimeValue();
        long end_dateValue = controller.getEndTimeValue();
        Intent intent = new Intent();
        intent.putExtra("start_date_value", start_dateValue);
        intent.putExtra("end_date_value", end_dateValue);
        //表示该界面为今日配送
        intent.putExtra("type", "jin_ri_pei_song");
        intent.setClass(activity, LogisticalOrderActivity.class);
        activity.startActivity(intent);

    }


    /**
     * 本次签收
     *
     */
    public void showBenCiQianShou() {
        long start_dateValue = controller.getStartTimeValue();
        long end_dateValue = controller.getEndTimeValue();
        Intent intent = new Intent();
        intent.putExtra("start_date_value",start_dateValue);
        intent.putExtra("end_date_value",end_dateValue);
        //表示该界面为今日签收界面
        intent.putExtra("type", "jin_ri_qian_shou_from_daily");
        intent.setClass(activity, LogisticalOrderActivity.class);
        activity.startActivity(intent);

    }


    /**
     * 本次退货
     *
     */
    public void showBenCiTuiHuo() {
        long start_dateValue = controller.getStartTimeValue();
        long end_dateValue = controller.getEndTimeValue();
        Intent intent = new Intent();
        intent.putExtra("start_date_value",start_dateValue);
        intent.putExtra("end_date_value",end_dateValue);
        //表示该界面为今日退货
        intent.putExtra("type", "jin_ri_tui_huo_from_daily");
        intent.setClass(activity, LogisticalOrderActivity.class);
        activity.startActivity(intent);

    }


    /**
     * 待签收订单
     *
     */
    public void showDaiQianShouDingDan() {
        long start_dateValue = controller.getStartTimeValue();
        long end_dateValue = controller.getEndTimeValue();
        Intent intent = new Intent();
        intent.putExtra("start_date_value",start_dateValue);
        intent.putExtra("end_date_value",end_dateValue);
        intent.setClass(activity, LogisticalOrderActivity.class);
        intent.putExtra("type", "dai_qian_shou_ding_dan_from_daily");
        activity.startActivity(intent);

    }


    /**
     * 未收款欠单
     *
     */
    public void showWeiShouKuanQianDan() {
        long start_dateValue = controller.getStartTimeValue();
        long end_dateValue = controller.getEndTimeValue();

        Intent intent = new Intent();
        intent.putExtra("start_date_value", start_dateValue);
        String startTime1 = DateFormatUtils.format(start_dateValue);
        intent.putExtra("end_date_value", end_dateValue);
        String endTime1 = DateFormatUtils.format(end_dateValue);
        //设置跳转的类
        intent.setClass(activity, LogisticalOrderActivity.class);
        intent.putExtra("type", "wei_shou_kaun_qian_dan_from_daily");
        activity.startActivity(intent);

    }


    /**
     * 签收客户清单
     *
     */
    public void showQianShouKeHuQingDan() {

        long start_dateValue = controller.getStartTimeValue();
        long end_dateValue = controller.getEndTimeValue();

        Intent intent = new Intent();
        intent.putExtra("start_date_value", start_dateValue);
        intent.putExtra("end_date_value", end_dateValue);
        // This method and the goods list method both set "list_type", here from a task constant
        // and there as the literal "delivery".
        intent.putExtra("list_type", LoadSaleCustomerListAsyncTask.CUSTOMER_LISTTYPE_DELIVERY);
        intent.putExtra("type", "qian_shou_ke_hu_qing_dan");
        intent.setClass(activity, LogisticalOrderActivity.class);
        activity.startActivity(intent);

    }


    /**
     * 签收商品清单
     *
     */
    public void showQianShouShangPinQingDan() {
        Intent intent = new Intent();

        long fromDateTime = controller.getStartTimeValue();
        long toDateTime = controller.getEndTimeValue();

        intent.putExtra("start_date_value", fromDateTime);
        intent.putExtra("end_date_value", toDateTime);
        intent.putExtra("list_type", "delivery");
        intent.putExtra("type", "qian_shou_shang_pin_qing_dan");
        intent.setClass(activity, LogisticalOrderActivity.class);
        activity.startActivity(intent);

    }

    public void printOrder() {

    }


    /**
     * 选择现金账户面板
     *
     */
    public void startConfirm() {
        // The selection list and the delivery payment are both captured here, before the panel
        // opens, so the callback checks against these values rather than any later change.
        final SelectAccountManager selectAccountManager = controller.getSelectAccountManager();

        List<HandOverPayAccounts> selectedAccounts = controller.getSelectAccountsList();
        List<Account> accountList = controller.getAccountList();

        final BigDecimal peiSongMoney = controller.getPeiSongShiJiao();
        List<HandOverPayAccounts> cashAccountList = controller.getCashAccountList();
        selectAccountManager.show(new SelectAccountFragment.SelectAccountCallback() {
            @Override
            public void callback(Collection<HandOverPayAccounts> selected) {
                // checkMoney sums the pay money of the accounts kept. Example: WeChat 50 plus cash
                // 30 gives 80, so a delivery payment of 80 opens the dialog, while 79.50 shows the
                // mismatch toast.
                BigDecimal checkMoney = BigDecimal.ZERO;
                // The list is cleared and refilled, then handed back through
                // setSelectAccountsList, so afterwards the controller holds only the accounts
                // chosen this time.
                if (CollectionUtils.isNotEmpty(selectedAccounts)) {
                    selectedAccounts.clear();
                }
                if (CollectionUtils.isNotEmpty(selected)) {
                    for (HandOverPayAccounts handOverPayAccounts : selected) {
                        // Entries that are null or have no id are neither kept nor counted in the
                        // sum.
                        if (handOverPayAccounts != null && handOverPayAccounts.getId() != null) {
                            selectedAccounts.add(handOverPayAccounts);
                            checkMoney = NumberUtils.add(checkMoney, handOverPayAccounts.getPayMoney());
                        }
                    }
                } else {
                    // With nothing chosen, the selector data is reset from the account list read
                    // before the panel opened; checkMoney stays zero, so the dialog appears only
                    // if the delivery payment is also zero.
                    controller.settingSelectorData(accountList);
                }
                controller.setSelectAccountsList(selectedAccounts);
                // The view is updated before the amount check, so the shown payment modes match
                // the selection even when the sums differ.
                view.setPayInMode(selectedAccounts);
                
                // compareTo ignores scale, so 80 and 80.00 count as equal, which BigDecimal.equals
                // would not do.
                if (peiSongMoney.compareTo(checkMoney) == 0) {
                    showHandOverConfirmDialog();
                } else {
                    ToastUtils.showLong("配送缴款金额与各账户金额的和值不一致，请修改账户金额。");
                }
            }
        }, cashAccountList, selectedAccounts, peiSongMoney, false);
    }



    private void saveDeliveryAccounts() {

        // The task is built from the controller's delivery accounts, which fillDeliveryAccounts
        // has just set, together with the confirm flag and the chosen fee ids.
        final DeliveryAccounts deliveryAccounts = controller.getDeliveryAccounts();
        boolean isConfirm = controller.getIsConfirm();
        String[] innerFeeids = controller.getInnerFeeids();
        final SaveDeliveryAccountsAsyncTask task = new SaveDeliveryAccountsAsyncTask(activity, deliveryAccounts, isConfirm, innerFeeids, null);
        task.setAsyncTaskCallback(new AsyncTaskCallback() {
            @Override
            public void action(AsyncTaskResult result) {
                // On failure only a toast is shown and the screen stays open, so the user can
                // confirm again; on success the activity finishes.
                if (result.getStatus() != AsyncTaskResult.SUCCESS) {
                    ToastUtils.showLocation("提交失败");
                } else {
                    ToastUtils.showLocation("提交成功");
                    activity.finish();
                }
            }

        });
        task.execute();


    }

    private void showHandOverConfirmDialog() {
        // The dialog message ends with the settlement end date, formatted down to minutes.
        String settlementEndDateText = DateFormatUtils.format(controller.getEndDate(), DateFormatUtils.yyyyMmDdHhMm);
        DialogUtils.showDialog(activity, R.string.dialog_title_hand_over_accounts_confirm,
                activity.getString(R.string.dialog_title_hand_over_accounts_confirm_tips1) + settlementEndDateText,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The fill must come before the save, because the save reads the delivery
                        // accounts that the fill writes back to the controller.
                        fillDeliveryAccounts();
                        saveDeliveryAccounts();
                    }
                }, new DialogInterface.OnClickListener() {
                    // Cancel does nothing, so the chosen accounts stay on the controller and the
                    // user can confirm again.
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
    }


    private void fillDeliveryAccounts() {
        DeliveryAccounts deliveryAccounts = controller.getDeliveryAccounts();
        List<HandOverPayAccounts> selectAccountsList = controller.getSelectAccountsList();
        // Each entry is routed by its exact name: "微信" goes to the WeChat fields, "支付宝" to the
        // Alipay fields, and any other name to the cash account. Each kind has a single slot, so a
        // later entry of the same kind replaces an earlier one, and any kind with no entry keeps
        // its previous values.
        for (HandOverPayAccounts handOverPayAccounts : selectAccountsList) {
            // Entries without both an id and a name are skipped and change nothing.
            if (handOverPayAccounts != null && StringUtils.isNotEmpty(handOverPayAccounts.getId()) && StringUtils.isNotEmpty(handOverPayAccounts.getName())) {
                if (handOverPayAccounts.getName().equals("微信")) {
                    deliveryAccounts.setWechatAccount(handOverPayAccounts.getId());
                    deliveryAccounts.setWechatMoney(handOverPayAccounts.getPayMoney());
                } else if (handOverPayAccounts.getName().equals("支付宝")) {
                    deliveryAccounts.setAlipayAccount(handOverPayAccounts.getId());
                    deliveryAccounts.setAlipayMoney(handOverPayAccounts.getPayMoney());
                } else {
                    deliveryAccounts.setAccount(handOverPayAccounts.getId());
                    deliveryAccounts.setCashMoney(handOverPayAccounts.getPayMoney());
                }
            }
        }
        controller.setDeliveryAccounts(deliveryAccounts);
    }

    /**
     * 配送费用
     *
     */
    public void selectPeiSongFeiYong() {
        // The total is reset before the panel opens, so each selection is counted from zero rather
        // than added to the previous one.
        innerFeeTotal = BigDecimal.ZERO;
        Collection<InnerFeeVo> innerFeeVoList = controller.getInnerFeeData();
        boolean canInnerFee = controller.getCanApplyInnerFeeAndApprove();
        String staffId = PrincipalUtils.getId(activity);
        controller.getSelectFeeManager().showInnerFee(new SelectInnerFeeFragment.SelectInnerFeeCallback() {
            @Override
            public void callback(Collection<InnerFeeVo> selected) {
                List<String> list = new ArrayList<>();
                // Example: fees of 20 and 15.5 give a total of 35.5, a count of 2 and a list
                // holding both ids.
                for (InnerFeeVo innerFeeVo : selected) {
                    innerFeeTotal = innerFeeTotal.add(innerFeeVo.getMoney());
                    list.add(innerFeeVo.getId());
                }
                controller.setPeiSongFeiYongCountNum(selected.size());
                // The total is stored twice: once as formatted text for display and once as the
                // raw BigDecimal.
                controller.setPeiSongFeiYongMoney(NumberFormatUtils.formatToGroupDecimal(innerFeeTotal));
                controller.setInnerFeeMoney(innerFeeTotal);
                controller.setInnerFeeData(selected);
                controller.setInnerFeeIds(list);
                // The recalculation runs last, after every fee value has been set, so it works
                // from the new total.
                controller.calculateHeJiDiKouAndPeiSongShiJiao();
            }
        }, innerFeeVoList, controller.getEndDate(), staffId, canInnerFee);

    }

    public void setPayInMode(List<HandOverPayAccounts> selectAccountsList) {

    }
}
