/*
 * Holds the brand rank rows and one CountVo of totals for a successful load, or only an error
 * status when the load failed.
 */
package ue.core.report.asynctask.result;

import java.util.List;

import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.report.vo.BrandRankVo;
import ue.core.report.vo.CountVo;

/**
 * 品牌排行列表
 * 
 */
public final class LoadBrandRankListAsyncTaskResult extends AsyncTaskResult {
	private List<BrandRankVo> brandRankVos;
	private CountVo countVo;

	public LoadBrandRankListAsyncTaskResult(List<BrandRankVo> brandRankVos, CountVo countVo) {
		// The status is fixed to SUCCESS; null arguments are kept as null.
		super(AsyncTaskResult.SUCCESS);
		this.brandRankVos = brandRankVos;
		this.countVo = countVo;
	}

	/**
	 * brandRankVos and countVo stay null.
	 */
	public LoadBrandRankListAsyncTaskResult(int errorStatus) {
		super(errorStatus);
	}

	public List<BrandRankVo> getBrandRankVos() {
		return brandRankVos;
	}

	public CountVo getCountVo() {
		return countVo;
	}
}
