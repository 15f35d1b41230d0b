/*
 * Opens fee screens inside the host activity through the BaseFragmentManager base. Each method
 * gets one fragment instance with getFragment and hands it its inputs: filters, the entries
 * already chosen, context values and a callback. Only then does it call show, so the fragment has
 * everything set before it becomes visible. Three screens are covered: picking fees, showing fee
 * report rows against a sale amount, and picking inner fees for a salesman.
 */
package ue.ykx.util;

import android.app.Activity;

import java.math.BigDecimal;
import java.util.Collection;
import java.util.Date;
import java.util.List;

import ue.core.biz.vo.FeeVo;
import ue.core.biz.vo.InnerFeeVo;
import ue.core.common.query.FieldFilter;
import ue.core.report.vo.FeeReportVo;
import ue.ykx.other.fee.SelectFeeFragment;
import ue.ykx.other.fee.SelectInnerFeeFragment;
import ue.ykx.other.fee.ShowFeeFragment;

/**
 * 选择费用管理器
 */
public class SelectFeeManager extends BaseFragmentManager {

	public SelectFeeManager(Activity activity) {
		super(activity);
	}
	
	/**
	 * The fieldFilters varargs arrive as an array, which may be empty, and are passed through
	 * unchanged. selectDatas carries the entries the caller already considers selected.
	 */
	public void show(SelectFeeFragment.SelectFeeCallback callback, Collection<FeeVo> selectDatas, FieldFilter... fieldFilters) {
		SelectFeeFragment mSelectFeeFragment = getFragment(SelectFeeFragment.class);
		mSelectFeeFragment.setFieldFilter(fieldFilters);
		mSelectFeeFragment.setSelectDatas(selectDatas);
		mSelectFeeFragment.setCallback(callback);
		show(mSelectFeeFragment);
	}

	public void show(ShowFeeFragment.ShowFeeCallback callback,List<FeeReportVo> mfeeReportVo,BigDecimal salePurityMoney) {
		ShowFeeFragment mshowFeeFragment = getFragment(ShowFeeFragment.class);
		mshowFeeFragment.setFeeData(mfeeReportVo);
		mshowFeeFragment.setSalePurityMoney(salePurityMoney);
		mshowFeeFragment.setCallback(callback);
		show(mshowFeeFragment);
		
	}
	
	/**
	 * The salesman id, the approval flag and the over-accounts date are applied before the
	 * selected data and the callback, and the fragment is shown last.
	 */
	public void showInnerFee(SelectInnerFeeFragment.SelectInnerFeeCallback callback, Collection<InnerFeeVo> selectDatas,Date overAccountsDate,String salesmanId,boolean isAanApplyInnerFeeandApprove) {
		SelectInnerFeeFragment mSelectInnerFeeFragment = getFragment(SelectInnerFeeFragment.class);
		mSelectInnerFeeFragment.setSalemanId(salesmanId);
		mSelectInnerFeeFragment.setAanApplyInnerFeeandApprove(isAanApplyInnerFeeandApprove);
		mSelectInnerFeeFragment.setOverAccountsDate(overAccountsDate);
		mSelectInnerFeeFragment.setSalemanId(salesmanId);
		mSelectInnerFeeFragment.setSelectDatas(selectDatas);
		mSelectInnerFeeFragment.setCallback(callback);
		show(mSelectInnerFeeFragment);
	}
	
}
