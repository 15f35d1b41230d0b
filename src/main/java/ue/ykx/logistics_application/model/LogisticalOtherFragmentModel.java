/*
 * Turns taps on a grid of items into screen launches, picking the target from the role read when
 * the model is built. The whKeeper and shipper roles get different screens for items zero to six.
 * Items seven and eight open the same reports for every role. The model also drives customer
 * selection for billing: HandOverAccountsCallback calls selectCustomerForBilling, which shows the
 * customer picker and then opens a billing screen with the chosen customer. The activity passed in
 * is used for every launch and is also read by that callback.
 */
package ue.ykx.logistics_application.model;

import android.os.Bundle;

import org.apache.commons.lang3.StringUtils;

import ue.core.bas.entity.Customer;
import ue.core.bas.entity.EnterpriseUser;
import ue.core.common.util.PrincipalUtils;
import ue.core.common.util.SharedPreferencesUtils;
import ue.ykx.R;
import ue.ykx.base.BaseActivity;
import ue.ykx.customer.SelectCustomerFragment;
import ue.ykx.logistics_application.controller.LogisticalOtherFragmentControllerInterface;
import ue.ykx.logistics_application.view.LogisticalDailyActivity;
import ue.ykx.logistics_application.view.LogisticalOrderActivity;
import ue.ykx.logistics_application.view.LogisticalOtherFragmentInterface;
import ue.ykx.logistics_application.view.LogisticalQianDanManageActivity;
import ue.ykx.order.BillingActivity;
import ue.ykx.order.BillingActivityEvolution;
import ue.ykx.other.fee.InsideFeeActivity;
import ue.ykx.other.goods.AvailablePeriodGoodsStockListActivity;
import ue.ykx.other.goods.GoodsStockInventoryListActivity;
import ue.ykx.other.goods.GoodsStockListActivity;
import ue.ykx.other.move.MoveOrderListActivity;
import ue.ykx.other.photograph.PatrolPhotographActivity;
import ue.ykx.other.receipts.ReceiptsListActivity;
import ue.ykx.report.InOutStockTotalCollectReportActivity;
import ue.ykx.report.ThisCarInvoicingActivity;
import ue.ykx.util.Common;
import ue.ykx.util.SelectCustomerManager;
import ue.ykx.util.ToastUtils;

public class LogisticalOtherFragmentModel implements LogisticalOtherFragmentModelInterface {

    /**
     * Created with the activity and false in the constructor; shows the customer picker used for
     * billing.
     */
    private final SelectCustomerManager customerManager;
    BaseActivity activity;
    /**
     * Starts false and no shown code changes it; while it is false, every picked customer is
     * treated as a non-truck-sale customer.
     */
    boolean truckSaleMode = false;
    private LogisticalOtherFragmentInterface view;
    /**
     * Read once at construction, so the click handlers keep using that role even if it changes
     * later; getUsersRole reads it afresh instead.
     */
    private final EnterpriseUser.Role userRole;

    private LogisticalOtherFragmentControllerInterface controller;

    public LogisticalOtherFragmentModel(BaseActivity activity, LogisticalOtherFragmentControllerInterface controller, LogisticalOtherFragmentInterface view) {
        this.activity = activity;
        this.view=view;
        this.customerManager = new SelectCustomerManager(activity, false);
        this.controller = controller;
        this.userRole = PrincipalUtils.getLastRole(activity);
    }

    @Override
    public void processItem_00OnClickEvent() {
        // Here and in the handlers below, a role other than whKeeper or shipper matches no case,
        // so the tap does nothing.
        switch (userRole) {
            case whKeeper:
                Bundle bundle2 = new Bundle();
                bundle2.putSerializable("type", "che_liang_diao_du");
                // LogisticalOrderActivity serves several flows, told apart by the type extra:
                // che_liang_diao_du here, with return_order and pei_song_jiao_zhang in the
                // handlers below.
                activity.startActivity(LogisticalOrderActivity.class, bundle2);
                break;
            case shipper:
                activity.startActivity(ReceiptsListActivity.class);
                break;
        }
    }

    @Override
    public void processItem_01OnClickEvent() {
        switch (userRole) {
            case whKeeper:
                activity.startActivity(MoveOrderListActivity.class);
                break;
            case shipper:
                Bundle bundle = new Bundle();
                bundle.putSerializable("type", "return_order");
                activity.startActivity(LogisticalOrderActivity.class, bundle);
                break;
        }
    }

    @Override
    public void processItem_02OnClickEvent() {
        switch (userRole) {
            case whKeeper:
                activity.startActivity(GoodsStockListActivity.class);
                break;
            case shipper:
                activity.startActivity(InsideFeeActivity.class);
                break;
        }
    }

    @Override
    public void processItem_03OnClickEvent() {
        switch (userRole) {
            case whKeeper:
                activity.startActivity(AvailablePeriodGoodsStockListActivity.class);
                break;
            case shipper:
                activity.startActivity(PatrolPhotographActivity.class);
                break;
        }
    }

    @Override
    public void stprocessItem_04OnClickEventrtFee() {
        switch (userRole) {
            case whKeeper:
                activity.startActivity(GoodsStockInventoryListActivity.class);
                break;
            case shipper:
            	Bundle bundle = new Bundle();
        		bundle.putString("type", "pei_song_ri_bao");
                activity.startActivity(LogisticalDailyActivity.class, bundle);
                break;
        }
    }

    @Override
    public void processItem_05OnClickEvent() {
        switch (userRole) {
            case whKeeper:
            	// For whKeeper, items five and six only show a toast saying the feature is still
            	// in development, even though the view model gives them labels and icons.
            	ToastUtils.showLong("正在开发,敬请期待");
                break;
            case shipper:
            	Bundle bundle = new Bundle();
    			bundle.putString("type", "pei_song_jiao_zhang");
    			activity.startActivity(LogisticalOrderActivity.class, bundle);
                break;
        }
    }

    @Override
    public void processItem_06OnClickEvent() {
        switch (userRole) {
            case whKeeper:
            	ToastUtils.showLong("正在开发,敬请期待");
                break;
            case shipper:
            	activity.startActivity(LogisticalQianDanManageActivity.class);
                break;
        }
    }

    @Override
    public void processItem_07OnClickEvent() {
        Bundle bundle = new Bundle();
        // The current user's id is passed under saleman_id, so the report opens for that user.
        bundle.putString("saleman_id", PrincipalUtils.getId(activity));
        activity.startActivity(ThisCarInvoicingActivity.class, bundle);
    }

    @Override
    public void processItem_08OnClickEvent() {
        // Opens the same screen for every role, with no extras.
        activity.startActivity(InOutStockTotalCollectReportActivity.class);
    }

    /**
     * Package-private and final so that HandOverAccountsCallback can call it once the hand-over
     * check lets billing go on. The picker callback always returns true, whether or not a customer
     * was picked.
     */
    final void selectCustomerForBilling() {
        customerManager.show(new SelectCustomerFragment.SelectCustomerCallback() {
            @Override
            public boolean callback(Customer customer) {
                if (customer != null) {
                    // Clears the truck-sale flag on the picked Customer object itself, unless the
                    // customer is flagged as truck sale and truckSaleMode is also on. With
                    // truckSaleMode at its initial false, every customer is cleared and the
                    // non-truck branch below runs.
                    if ((customer.getIsTruckSale() == null || !customer.getIsTruckSale()) || !truckSaleMode) {
                        customer.setIsTruckSale(false);
                    }
                    Bundle bundle = new Bundle();
                    if (customer.getIsTruckSale() != null && customer.getIsTruckSale()) {
                        // Truck-sale billing needs a last-used warehouse; without one, only a
                        // short toast appears and no billing screen opens.
                        if (StringUtils.isNotEmpty(PrincipalUtils.getLastWarehouse(activity))) {
                            bundle.putSerializable("customer", customer);
                            // The user preference is_use_new_billing_way1, which defaults to
                            // false, picks the screen: true opens BillingActivity, while false
                            // opens BillingActivityEvolution with isMixBilling set.
                            if (SharedPreferencesUtils.getBoolean(activity, "user", "is_use_new_billing_way1", false)) {
                                // Common.BILLING_RETURN is the request code the activity gets back
                                // with the billing result.
                                activity.startActivityForResult(BillingActivity.class, bundle, Common.BILLING_RETURN);
                            } else {
                                bundle.putSerializable("isMixBilling", true);
                                activity.startActivityForResult(BillingActivityEvolution.class, bundle, Common.BILLING_RETURN);
                            }
                        } else {
                            ToastUtils.showShort(R.string.toast_selector_my_warehouse);
                        }
                    } else {
                        bundle.putSerializable("customer", customer);
                        // In this branch both arms open BillingActivity with the customer; they
                        // differ only in the isMixBilling extra added when the preference is
                        // false.
                        if (SharedPreferencesUtils.getBoolean(activity, "user", "is_use_new_billing_way1", false)) {
                            activity.startActivityForResult(BillingActivity.class, bundle, Common.BILLING_RETURN);
                        } else {
                            bundle.putSerializable("isMixBilling", true);
                            activity.startActivityForResult(BillingActivity.class, bundle, Common.BILLING_RETURN);
                        }
                    }
                }

                return true;
            }
        }, -1, false, truckSaleMode);
    }

    @Override
    public void getUsersRole() {
    	// Reads the role afresh rather than using the userRole captured at construction, and
    	// passes it to the controller.
    	EnterpriseUser.Role role = PrincipalUtils.getLastRole(activity);
    	controller.setUsersRole(role);
    }

}
