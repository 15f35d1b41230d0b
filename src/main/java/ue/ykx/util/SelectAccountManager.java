/*
 * Opens the account selection fragment. Before showing it, each overload gives it the full account
 * list, the already selected accounts, the actual pay-in amount and a callback. The longer
 * overload also controls whether the printing button is visible.
 */
package ue.ykx.util;

import android.app.Activity;

import java.math.BigDecimal;
import java.util.List;

import ue.core.biz.entity.HandOverPayAccounts;
import ue.ykx.me.accountfor.SelectAccountFragment;

public class SelectAccountManager extends BaseFragmentManager {

    public SelectAccountManager(Activity activity) {
        super(activity);
    }

    public void show(SelectAccountFragment.SelectAccountCallback callback, List<HandOverPayAccounts> datas,
                     List<HandOverPayAccounts> selectDatas, BigDecimal actualPayInMoney) {
        SelectAccountFragment selectAccountFragment = (SelectAccountFragment) getFragment(SelectAccountFragment.class);
        selectAccountFragment.setActualPayInMoney(actualPayInMoney);
        selectAccountFragment.setDatas(datas);
        selectAccountFragment.setSelectDatas(selectDatas);
        selectAccountFragment.setCallback(callback);
        show(selectAccountFragment);
    }

    /**
     * Same setup as the four-argument overload, except the printing button visibility is set after
     * show has been called, not before it like the other values.
     */
    public void show(SelectAccountFragment.SelectAccountCallback callback, List<HandOverPayAccounts> datas,
                     List<HandOverPayAccounts> selectDatas, BigDecimal actualPayInMoney,
                     boolean printingButtonVisibility) {
        SelectAccountFragment selectAccountFragment = (SelectAccountFragment) getFragment(SelectAccountFragment.class);
        selectAccountFragment.setActualPayInMoney(actualPayInMoney);
        selectAccountFragment.setDatas(datas);
        selectAccountFragment.setSelectDatas(selectDatas);
        selectAccountFragment.setCallback(callback);
        show(selectAccountFragment);
        selectAccountFragment.setPrintingButtonVisibility(printingButtonVisibility);

    }

}
