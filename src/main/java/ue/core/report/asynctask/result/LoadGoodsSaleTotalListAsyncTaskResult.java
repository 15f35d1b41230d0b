/*
 * Pairs goods sale rows with a count object under the success code. A result built from a code
 * alone carries neither, so both getters return null.
 */
package ue.core.report.asynctask.result;

import java.util.List;

import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.report.vo.CountVo;
import ue.core.report.vo.SaleGoodsVo;

public final class LoadGoodsSaleTotalListAsyncTaskResult extends AsyncTaskResult {

    private List<SaleGoodsVo> saleGoodsVos;
    private CountVo countVo;

    /**
     * The list and count are stored as given, without copying or null checks.
     */
    public LoadGoodsSaleTotalListAsyncTaskResult(List<SaleGoodsVo> saleGoodsVos, CountVo countVo) {
        super(AsyncTaskResult.SUCCESS);
        this.saleGoodsVos = saleGoodsVos;
        this.countVo = countVo;
    }

    public LoadGoodsSaleTotalListAsyncTaskResult (int code) {
        super(code);
    }

    public List<SaleGoodsVo> getSaleGoodsVos() {
        return saleGoodsVos;
    }

    public CountVo getCountVo() {
        return countVo;
    }
}
