/*
 * Opens the order selection fragment for the host activity. The four-argument show passes filters,
 * the already selected receivable rows and an order string to the fragment, sets the callback and
 * then shows it.
 */
package ue.ykx.util;

import android.app.Activity;

import java.util.Collection;

import ue.core.biz.vo.ReceivableMoneyVo;
import ue.core.common.query.FieldFilter;
import ue.ykx.order.SelectOrderFragment;

/**
 * 选择订单管理器
 *
 */
public class SelectOrderManager extends BaseFragmentManager {

	public SelectOrderManager(Activity activity) {
		super(activity);
	}

	/**
	 * Deprecated overload with an empty body: calling it opens nothing and never invokes the
	 * callback.
	 */
	@Deprecated
	public void show(SelectOrderFragment.SelectOrderCallback callback, FieldFilter... fieldFilters) {
	}

	public void show(SelectOrderFragment.SelectOrderCallback callback, Collection<ReceivableMoneyVo> selectDatas, String selectOrders, FieldFilter... fieldFilters) {
		SelectOrderFragment mOrderFragment = getFragment(SelectOrderFragment.class);
		mOrderFragment.setFieldFilter(fieldFilters);
		mOrderFragment.setSelectDatas(selectDatas);
		mOrderFragment.setReceiptOrders(selectOrders);
		mOrderFragment.setCallback(callback);
		show(mOrderFragment);
	}
	
}
