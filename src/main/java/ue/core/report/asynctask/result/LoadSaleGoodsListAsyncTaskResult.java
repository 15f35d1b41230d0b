/*
 * Wraps a list of SaleGoodsVo as a SUCCESS result, or holds only a status code when built from an
 * int.
 */
package ue.core.report.asynctask.result;

import java.util.List;

import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.report.vo.SaleGoodsVo;

public final class LoadSaleGoodsListAsyncTaskResult extends AsyncTaskResult {
    private List<SaleGoodsVo> saleGoodsVos;

    public LoadSaleGoodsListAsyncTaskResult(List<SaleGoodsVo> saleGoodsVos) {
        super(AsyncTaskResult.SUCCESS);
        this.saleGoodsVos = saleGoodsVos;
    }

    /**
     * saleGoodsVos stays null here, so getSaleGoodsVos returns null.
     */
    public LoadSaleGoodsListAsyncTaskResult(int code) {
        super(code);
    }

    public List<SaleGoodsVo> getSaleGoodsVos() {
        return saleGoodsVos;
    }
}
