/*
 * Opens the pre-receipt selection fragment for one customer id. It passes the already selected
 * rows and a callback to the fragment before showing it.
 */
package ue.ykx.util;

import android.app.Activity;

import java.util.Collection;

import ue.core.biz.vo.PreReceiptVo;
import ue.ykx.other.receipts.SelectPreReceiptFragment;

/**
 * 选择预收款管理器
 */
public class SelectPreReceiptManager extends BaseFragmentManager {

    public SelectPreReceiptManager(Activity activity) {
        super(activity);
    }

    /**
     * Empty deprecated overload: it shows no fragment and never calls back, so callers need the
     * three-argument form.
     */
    @Deprecated
    public void show(SelectPreReceiptFragment.SelectPreReceiptCallback callback) {}

    public void show(SelectPreReceiptFragment.SelectPreReceiptCallback callback, Collection<PreReceiptVo> selectDatas, String customerId) {
        SelectPreReceiptFragment mFeeFragment = getFragment(SelectPreReceiptFragment.class);
        mFeeFragment.setCustomerId(customerId);
        mFeeFragment.setSelectDatas(selectDatas);
        mFeeFragment.setCallback(callback);
        show(mFeeFragment);
    }
}
