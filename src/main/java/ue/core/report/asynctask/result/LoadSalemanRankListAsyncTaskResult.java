/*
 * Pairs a list of SalemanRankVo rows with one CountVo in a SUCCESS result. The int constructor
 * holds only the code.
 */
package ue.core.report.asynctask.result;

import java.util.List;

import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.report.vo.CountVo;
import ue.core.report.vo.SalemanRankVo;

/**
 * 业务员销量排行
 */
public final class LoadSalemanRankListAsyncTaskResult extends AsyncTaskResult {
    private List<SalemanRankVo> salemanRankVos;
    private CountVo countVo;

    public LoadSalemanRankListAsyncTaskResult(List<SalemanRankVo> salemanRankVos,CountVo countVo) {
        super(AsyncTaskResult.SUCCESS);
        this.salemanRankVos = salemanRankVos;
        this.countVo=countVo;
    }

    /**
     * Both fields stay null, so getSalemanRankVos and getCountVo return null.
     */
    public LoadSalemanRankListAsyncTaskResult(int code) {
        super(code);
    }

    public List<SalemanRankVo> getSalemanRankVos() {
        return salemanRankVos;
    }

    public CountVo getCountVo(){
        return countVo;
    }

}
