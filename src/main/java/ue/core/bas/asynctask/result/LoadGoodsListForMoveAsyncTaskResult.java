/*
 * Holds GoodsVoForMove records, a goods list in a different value type from the plain GoodsVo
 * list, or only an error code on failure.
 */
package ue.core.bas.asynctask.result;

import java.util.List;

import ue.core.bas.vo.GoodsVoForMove;
import ue.core.common.asynctask.result.AsyncTaskResult;

/**
 * 装载商品列表任务结果
 */
public final class LoadGoodsListForMoveAsyncTaskResult extends AsyncTaskResult{

    private List<GoodsVoForMove> goodsVoForMoves;

    public LoadGoodsListForMoveAsyncTaskResult(List<GoodsVoForMove> goodsVoForMoves) {

        super(AsyncTaskResult.SUCCESS);

        this.goodsVoForMoves = goodsVoForMoves;
    }

    public LoadGoodsListForMoveAsyncTaskResult(int errorCode) {

        super(errorCode);
    }

    /**
     * Returns null for a failure result, otherwise the supplied list.
     */
    public List<GoodsVoForMove> getGoodsVoForMoves() {

        return this.goodsVoForMoves;
    }
}
