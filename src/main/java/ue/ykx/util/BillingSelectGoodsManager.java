/*
 * Shows the goods-selection fragment through the base manager after handing it the goods list and
 * callback. On a hide with isCommit true it also calls cancel() on that fragment after the base
 * removal.
 */
package ue.ykx.util;

import android.app.Activity;

import java.util.List;

import ue.core.bas.vo.GoodsVo;
import ue.ykx.other.goods.SelectGoodsFragment;

public class BillingSelectGoodsManager extends BaseFragmentManager {
    private SelectGoodsFragment selectGoodsFragment;

    public BillingSelectGoodsManager(Activity activity) {
        super(activity);
    }

    public void show(SelectGoodsFragment.SelectGoodsCallback callback, List<GoodsVo> goods){
        selectGoodsFragment = getFragment(SelectGoodsFragment.class);
        selectGoodsFragment.setGoodsData(goods);
        selectGoodsFragment.setCallback(callback);

        show(selectGoodsFragment);
    }

    @Override
    public void hide(boolean isCommit) {
        super.hide(isCommit);
        // selectGoodsFragment is set only by show(), so this path expects show() to have run
        // first.
        if(isCommit){
            selectGoodsFragment.cancel();
        }
    }
}
