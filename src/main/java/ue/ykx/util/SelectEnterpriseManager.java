/*
 * Shows the company selection fragment after giving it the enterprise user list and the callback,
 * using the inherited show. Each call stores the fragment in enterpriseFragment.
 */
package ue.ykx.util;

import android.app.Activity;

import java.util.List;

import ue.core.bas.vo.EnterpriseUserVo;
import ue.ykx.SelectEnterpriseFragment;

/**
 * 选择公司的管理器
 *
 */
public class SelectEnterpriseManager extends BaseFragmentManager {

    private SelectEnterpriseFragment enterpriseFragment;

    public SelectEnterpriseManager(Activity activity){
        super(activity);
    }

    public void show(List<EnterpriseUserVo> enterpriseUsers,SelectEnterpriseFragment.Callback callback){
        enterpriseFragment = (SelectEnterpriseFragment) getFragment(SelectEnterpriseFragment.class);
        enterpriseFragment.setEnterpriseUsers(enterpriseUsers);
        enterpriseFragment.setCallback(callback);
        show(enterpriseFragment);
    }
}
