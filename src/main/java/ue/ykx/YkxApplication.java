/*
 * Runs once per process to point the network layer at the configured server and to initialize the
 * shared helpers before any screen runs. It keeps an ordered list of open activities, which exit,
 * getCurrentActivity and logoutDialog read. It also holds list slots that one screen fills and
 * another reads back. Each slot stores the caller's list reference as is, with no copy, so a
 * change made through either side is seen by both. A slot stays set until it is overwritten.
 */
package ue.ykx;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import ue.core.bas.vo.EnterpriseUserVo;
import ue.core.biz.vo.CheckStockDtlVo;
import ue.core.biz.vo.MoveDtlVo;
import ue.core.biz.vo.OrderDtlVo;
import ue.core.biz.vo.OrderVo;
import ue.core.common.constant.CommonAttributes;
import ue.core.common.constant.Urls;
import ue.core.common.db.SQLiteOpenHelper;
import ue.core.common.util.HttpUtils;
import ue.core.common.util.PrincipalUtils;
import ue.ykx.order.dao.Billing;
import ue.ykx.util.BroadcastManager;
import ue.ykx.util.DialogUtils;
import ue.ykx.util.PrintManager;
import ue.ykx.util.ToastUtils;

/**
 * 应用: 设置服务器地址和全局工具, 记录打开的页面, 并在页面之间传递较大的列表(开单、单据明细等).
 */
public class YkxApplication extends Application {

    /**
     * Set in onCreate, so getContext returns null before that.
     */
    private static YkxApplication context;

    /**
     * 打开的页面, 最后一个是当前页面
     */
    private final List<Activity> activities = new ArrayList<>();

    /**
     * Hand-off slots. Each getter returns exactly what its setter stored, or null until then.
     */
    private List<Billing> billingsList;
    private List<Billing> addBillingsList;
    private List<Billing> returnBillingsList;
    private List<OrderDtlVo> orderDetailsList;
    private List<OrderDtlVo> addOrderDtlVoList;
    private List<OrderDtlVo> returnOrderDetailsList;
    private List<OrderVo> orderList;
    private List<CheckStockDtlVo> checkStockDetailsList;
    private List<MoveDtlVo> moveOrderDetailsList;
    private List<EnterpriseUserVo> experienceUserList;

    @Override
    public void onCreate() {
        super.onCreate();
        context = this;
        // 服务器地址, 协议取自设置
        String serverUrl = getString(R.string.server_url);
        Urls.SCHEME = Uri.parse(serverUrl).getScheme();
        new Urls(serverUrl);
        // 图片存放目录(拍照、签名)
        new File(CommonAttributes.IMAGE_DIRECTORY).mkdirs();
        SQLiteOpenHelper.getInstance(this);
        HttpUtils.refresh(this);
        ToastUtils.init(this);
        BroadcastManager.init(this);
        PrintManager.init(this);
    }

    public static Context getContext() {
        return context;
    }

    public void addActivity(Activity activity) {
        // Duplicates are allowed. removeActivity drops only the first matching entry, as
        // List.remove(Object) does.
        activities.add(activity);
    }

    public void removeActivity(Activity activity) {
        activities.remove(activity);
    }

    /**
     * @return 最后打开且未关闭的页面, 没有时为null
     */
    public Activity getCurrentActivity() {
        return activities.isEmpty() ? null : activities.get(activities.size() - 1);
    }

    /**
     * 关闭所有页面
     */
    public void exit() {
        // Loops over a copy, so the loop is not affected if the list changes while activities
        // finish. clear then empties the list even if no activity removed itself.
        for (Activity activity : new ArrayList<>(activities)) {
            activity.finish();
        }
        activities.clear();
    }

    /**
     * 清除登录信息
     */
    public void logout() {
        // Clears only the stored login and closes no activity. MainBossActivity.onBackKey calls it
        // before its own default back handling.
        PrincipalUtils.logout(this);
    }

    /**
     * 在当前页面弹出被登出的提示(重新登录或退出). 推送在后台线程到达, 所以转到主线程显示.
     */
    public void logoutDialog(final int messageId) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // The current activity is read when the runnable runs on the main thread, not when
                // it is posted. With no open activity, nothing is shown.
                Activity activity = getCurrentActivity();
                if (activity != null) {
                    DialogUtils.logout(activity, messageId);
                }
            }
        });
    }

    public List<Billing> getBillingsList() {
        return billingsList;
    }

    public void setBillingsList(List<Billing> billingsList) {
        this.billingsList = billingsList;
    }

    public List<Billing> getAddBillingsList() {
        return addBillingsList;
    }

    public void setAddBillingsList(List<Billing> addBillingsList) {
        this.addBillingsList = addBillingsList;
    }

    public List<Billing> getReturnBillingsList() {
        return returnBillingsList;
    }

    public void setReturnBillingsList(List<Billing> returnBillingsList) {
        this.returnBillingsList = returnBillingsList;
    }

    public List<OrderDtlVo> getOrderDetailsList() {
        return orderDetailsList;
    }

    public void setOrderDetailsList(List<OrderDtlVo> orderDetailsList) {
        this.orderDetailsList = orderDetailsList;
    }

    public List<OrderDtlVo> getAddOrderDtlVoList() {
        return addOrderDtlVoList;
    }

    public void setAddOrderDtlVoList(List<OrderDtlVo> addOrderDtlVoList) {
        this.addOrderDtlVoList = addOrderDtlVoList;
    }

    public List<OrderDtlVo> getReturnOrderDetailsList() {
        return returnOrderDetailsList;
    }

    public void setReturnOrderDetailsList(List<OrderDtlVo> returnOrderDetailsList) {
        this.returnOrderDetailsList = returnOrderDetailsList;
    }

    public List<OrderVo> getOrderList() {
        return orderList;
    }

    public void setOrderList(List<OrderVo> orderList) {
        this.orderList = orderList;
    }

    public List<CheckStockDtlVo> getCheckStockDetailsList() {
        return checkStockDetailsList;
    }

    public void setCheckStockDetailsList(List<CheckStockDtlVo> checkStockDetailsList) {
        this.checkStockDetailsList = checkStockDetailsList;
    }

    public List<MoveDtlVo> getMoveOrderDetailsList() {
        return moveOrderDetailsList;
    }

    public void setMoveOrderDetailsList(List<MoveDtlVo> moveOrderDetailsList) {
        this.moveOrderDetailsList = moveOrderDetailsList;
    }

    public List<EnterpriseUserVo> getExperienceUserList() {
        return experienceUserList;
    }

    public void setExperienceUserList(List<EnterpriseUserVo> experienceUserList) {
        this.experienceUserList = experienceUserList;
    }
}
