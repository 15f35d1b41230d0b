/*
 * Holds the brand detail rows and their count rows for a successful load, or only an error status
 * when the load failed.
 */
package ue.core.report.asynctask.result;

import java.util.List;

import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.report.vo.BrandDetailVo;
import ue.core.report.vo.CountVo;

/**
 * 品牌排行详情
 * 
 */
public final class LoadBrandRankDetailAsyncTaskResult extends AsyncTaskResult {
	private List<BrandDetailVo> brandDetailVos;
	private List<CountVo> countVos;

	public LoadBrandRankDetailAsyncTaskResult(
			List<BrandDetailVo> brandDetailVos, List<CountVo> countVos) {
		// The status is SUCCESS; both lists are stored as given.
		super(AsyncTaskResult.SUCCESS);
		this.brandDetailVos = brandDetailVos;
		this.countVos = countVos;
	}

	/**
	 * Leaves both lists null, so the getters return null after an error.
	 */
	public LoadBrandRankDetailAsyncTaskResult(int errorStatus) {
		super(errorStatus);
	}

	public List<BrandDetailVo> getBrandDetailVos() {
		return brandDetailVos;
	}

	public List<CountVo> getCountVos() {
		return countVos;
	}
}
