/*
 * Opens a customer-selection fragment that slides in from the left, using the fragment handling of
 * BaseFragmentManager. show pushes the type, the temporary flag, the salesman id, the selectable
 * and preselected customers and the callback into the fragment before it is displayed. hide always
 * plays the slide-out animation.
 */
package ue.ykx.util;

import android.app.Activity;

import java.util.Collection;

import ue.core.bas.entity.Customer;
import ue.ykx.R;
import ue.ykx.me.enterpriseuser.EnterpriseUserManageCustomerFragment;

public class EnterpriseUserCustomerManager extends BaseFragmentManager {

    public EnterpriseUserCustomerManager(Activity activity) {
        super(activity);
    }

    public void show(EnterpriseUserManageCustomerFragment.SelectCustomerCallback callback, Collection<Customer> customers, Collection<Customer> defaultCustomers, int type, boolean isTemporary, String salesmanId) {
        // The fragment is fetched by class and each setter runs before show, so the fragment
        // already holds its settings when it appears.
        EnterpriseUserManageCustomerFragment fragment = (EnterpriseUserManageCustomerFragment) getFragment(EnterpriseUserManageCustomerFragment.class);
        fragment.setType(type);
        fragment.isNotVisit(isTemporary);
        fragment.setSalesmanId(salesmanId);
        fragment.setSelectDatas(customers);
        fragment.setDefaultDatas(defaultCustomers);
        fragment.setCallback(callback);
        show(fragment, R.anim.left_sliding_show_obj);
    }

    @Override
    public void hide(boolean hasAnimation) {
        // hasAnimation is ignored, and the left slide-out animation is always passed on.
        super.hide(R.anim.left_sliding_hide_obj);
    }

}
