/*
 * Pairs a list of SaleRankVo rows with a single CountVo, not a list of them, in one SUCCESS
 * result. The int constructor keeps only the code.
 */
package ue.core.report.asynctask.result;

import java.util.List;

import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.report.vo.CountVo;
import ue.core.report.vo.SaleRankVo;

public final class LoadSaleRankListAsyncTaskResult extends AsyncTaskResult {
    private List<SaleRankVo> saleRankVos;
    private CountVo countVo;

    public LoadSaleRankListAsyncTaskResult(List<SaleRankVo> saleRankVos, CountVo countVo) {
        super(AsyncTaskResult.SUCCESS);
        this.saleRankVos = saleRankVos;
        this.countVo = countVo;
    }

    /**
     * Neither field is set, so both getters return null.
     */
    public LoadSaleRankListAsyncTaskResult(int code) {
        super(code);
    }

    public List<SaleRankVo> getSaleRankVos() {
        return saleRankVos;
    }

    public CountVo getCountVo() {
        return countVo;
    }
}
