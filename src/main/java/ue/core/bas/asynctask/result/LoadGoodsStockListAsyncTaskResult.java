/*
 * Carries the outcome of loading a goods stock list: on success a list of GoodsStockVo plus, from
 * the two-argument constructor, one extra GoodsStockVo; on failure only a result code handed to
 * AsyncTaskResult.
 */
package ue.core.bas.asynctask.result;

import java.util.List;

import ue.core.bas.vo.GoodsStockVo;
import ue.core.common.asynctask.result.AsyncTaskResult;

/**
 * Result of load goods stock list asynctask.
 */
public final class LoadGoodsStockListAsyncTaskResult extends AsyncTaskResult {

    private List<GoodsStockVo> goodsStockVys;
    /**
     * Stays null when the one-list constructor or the code-only constructor is used.
     */
    private GoodsStockVo countGoodsStockVo;

    public LoadGoodsStockListAsyncTaskResult(List<GoodsStockVo> goodsStockVys) {
        super(AsyncTaskResult.SUCCESS);
        this.goodsStockVys = goodsStockVys;
    }

    public LoadGoodsStockListAsyncTaskResult(List<GoodsStockVo> goodsStockVys, GoodsStockVo goodsStockVo) {
        super(AsyncTaskResult.SUCCESS);
        this.goodsStockVys = goodsStockVys;
        this.countGoodsStockVo = goodsStockVo;
    }

    /**
     * Leaves both payload fields null.
     */
    public LoadGoodsStockListAsyncTaskResult(int resultCode) {
        super(resultCode);
    }

    public List<GoodsStockVo> getGoodsStockVos() {
        return goodsStockVys;
    }

    public GoodsStockVo getCountGoodsStockVo() {
        return countGoodsStockVo;
    }
}
