/*
 * Opens customer selection fragments: a general customer picker and a route customer list. The
 * picker takes flags fixed at construction plus a per-call type, with optional sign-in and billing
 * options. Every picker overload copies isAdd, isShowAll, salesmanId and isShowScreen into the
 * fragment before showing it. hide(true) cancels the last picker opened.
 */
package ue.ykx.util;

import android.app.Activity;

import java.util.List;

import ue.core.bas.entity.Customer;
import ue.ykx.customer.SelectCustomerFragment;
import ue.ykx.other.visit.SelectRouteCustomerFragment;

public class SelectCustomerManager extends BaseFragmentManager {
    private SelectCustomerFragment customerFragment;
    private SelectRouteCustomerFragment routeCustomerFragment;
    /**
     * The one- and two-argument constructors leave isShowAll false and isShowScreen true; the
     * one-argument constructor also sets isAdd to true.
     */
    private boolean isAdd = false;
    private boolean isShowAll = false;
    /**
     * Set only by show(callback, salesmanId, type) and kept afterwards. Later show calls without
     * an id pass the last stored one, or null if none was ever given.
     */
    private String salesmanId;
    private boolean isShowScreen = true;

    public SelectCustomerManager(Activity activity) {
        this(activity, true);
    }

    public SelectCustomerManager(Activity activity, boolean isAdd) {
        super(activity);
        this.isAdd = isAdd;
    }

    public SelectCustomerManager(Activity activity, boolean isAdd, boolean isShowAll, boolean isShowScreen) {
        super(activity);
        this.isAdd = isAdd;
        this.isShowAll = isShowAll;
        this.isShowScreen = isShowScreen;
    }

    public void show(SelectCustomerFragment.SelectCustomerCallback callback, String salesmanId, int type) {
        this.salesmanId = salesmanId;
        show(callback, type);
    }

    public void show(SelectCustomerFragment.SelectCustomerCallback callback, int type) {
        customerFragment = (SelectCustomerFragment) getFragment(SelectCustomerFragment.class);
        customerFragment.setCallback(callback);
        customerFragment.setIsAdd(isAdd);
        customerFragment.setIsShowAll(isShowAll);
        customerFragment.setSalesmanId(salesmanId);
        customerFragment.setIsShowScreen(isShowScreen);
        customerFragment.setType(type);
        show(customerFragment);
    }

    /**
     * 带是否需要签到
     *
     * @param callback
     * @param type
     * @param needToSignIn
     */
    public void show(SelectCustomerFragment.SelectCustomerCallback callback, int type, boolean needToSignIn) {
        customerFragment = (SelectCustomerFragment) getFragment(SelectCustomerFragment.class);
        customerFragment.setCallback(callback);
        customerFragment.setIsAdd(isAdd);
        customerFragment.setIsShowAll(isShowAll);
        customerFragment.setSalesmanId(salesmanId);
        customerFragment.setIsShowScreen(isShowScreen);
        customerFragment.setType(type);
        customerFragment.initNeedToSignIn(needToSignIn);
        show(customerFragment);
    }

    /**
     * 带是否需要签到
     *
     * @param callback
     * @param type
     * @param needToSignIn
     */
    public void show(SelectCustomerFragment.SelectCustomerCallback callback, int type, boolean needToSignIn,
                     boolean isBillingOnlyMy) {
        customerFragment = (SelectCustomerFragment) getFragment(SelectCustomerFragment.class);
        customerFragment.setCallback(callback);
        customerFragment.setIsAdd(isAdd);
        customerFragment.setIsShowAll(isShowAll);
        customerFragment.setSalesmanId(salesmanId);
        customerFragment.setIsShowScreen(isShowScreen);
        customerFragment.setType(type);
        customerFragment.initNeedToSignIn(needToSignIn);
        // Adds the billing-only-mine flag on top of the sign-in overload; otherwise identical.
        customerFragment.initIsBillingOnlyMy(isBillingOnlyMy);
        show(customerFragment);
    }

    /**
     * Opening the route list doesn't replace customerFragment, so a later hide(true) still cancels
     * the last customer picker, if any.
     */
    public void show(String route, List<Customer> routeCustomer) {
        routeCustomerFragment = (SelectRouteCustomerFragment) getFragment(SelectRouteCustomerFragment.class);
        routeCustomerFragment.setRoute(route);
        routeCustomerFragment.setRouteCustomer(routeCustomer);
        show(routeCustomerFragment);
    }

    public void show(SelectCustomerFragment.SelectCustomerCallback callback) {
        // Passes -1 as the type when none is given; how that value is handled is left to
        // SelectCustomerFragment.
        show(callback, -1);
    }

    /**
     * 带是否需要签到
     *
     * @param callback
     * @param needToSignIn
     */
    public void show(SelectCustomerFragment.SelectCustomerCallback callback, boolean needToSignIn) {
        show(callback, -1, needToSignIn);
    }

    @Override
    public void hide(boolean cancel) {
        super.hide(cancel);
        // Cancels only when asked, and only if a customer picker has been shown; the route panel
        // has no cancel step here.
        if (cancel && customerFragment != null) {
            customerFragment.cancel();
        }
    }


}
