/*
 * Pairs a list of SaleDetailVo rows with a list of CountVo entries for one SUCCESS load. The int
 * constructor keeps only the status code.
 */
package ue.core.report.asynctask.result;

import java.util.List;

import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.report.vo.CountVo;
import ue.core.report.vo.SaleDetailVo;

/**
 * 销量排行明细
 */
public final class LoadSaleRankDetailAsyncTaskResult extends AsyncTaskResult {
    private List<SaleDetailVo> saleDetailVos;
    private List<CountVo> countVos;

    public LoadSaleRankDetailAsyncTaskResult(List<SaleDetailVo> saleDetailVos, List<CountVo> countVos) {
        super(AsyncTaskResult.SUCCESS);
        this.saleDetailVos = saleDetailVos;
        this.countVos = countVos;
    }

    /**
     * Both lists stay null, so getSaleDetailVos and getCountVos return null.
     */
    public LoadSaleRankDetailAsyncTaskResult(int code) {
        super(code);
    }

    public List<SaleDetailVo> getSaleDetailVos() {
        return saleDetailVos;
    }

    public List<CountVo> getCountVos() {
        return countVos;
    }

}
