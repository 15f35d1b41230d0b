/*
 * Carries one GoodsOrderInfoVo, a single summary object rather than a list, with the SUCCESS code,
 * or an error code when loading fails.
 */
package ue.core.bas.asynctask.result;

import ue.core.bas.vo.GoodsOrderInfoVo;
import ue.core.common.asynctask.result.AsyncTaskResult;

/**
 * 装载商品订货信息（销量统计）任务结果
 */
public final class LoadGoodsOrderInfoAsyncTaskResult extends AsyncTaskResult {

    private GoodsOrderInfoVo goodsOrderInfo;

    /**
     * 输出成功结果的构造器
     */
    public LoadGoodsOrderInfoAsyncTaskResult(GoodsOrderInfoVo goodsOrderInfo) {

        super(AsyncTaskResult.SUCCESS);

        this.goodsOrderInfo = goodsOrderInfo;
    }

    /**
     * 输出失败结果的构造器
     */
    public LoadGoodsOrderInfoAsyncTaskResult(int errorCode) {

        super(errorCode);
    }

    /**
     * Returns null when the result was built from an error code.
     */
    public GoodsOrderInfoVo getGoodsOrderInfoVo() {

        return this.goodsOrderInfo;
    }
}
