/*
 * Returns one goods record as a GoodsVo with the SUCCESS code, or an error code alone when loading
 * fails.
 */
package ue.core.bas.asynctask.result;

import ue.core.bas.vo.GoodsVo;
import ue.core.common.asynctask.result.AsyncTaskResult;

/**
 * 装载商品明细任务结果
 */
public final class LoadGoodsDetailAsyncTaskResult extends AsyncTaskResult {

    private GoodsVo goods;

    /**
     * 输出成功结果的构造器
     */
    public LoadGoodsDetailAsyncTaskResult(GoodsVo goods) {

        super(AsyncTaskResult.SUCCESS);

        this.goods = goods;
    }

    /**
     * 输出失败结果的构造器
     */
    public LoadGoodsDetailAsyncTaskResult(int errorCode) {

        super(errorCode);
    }

    /**
     * Returns the stored GoodsVo itself, or null after the error constructor.
     */
    public GoodsVo getGoods() {

        return this.goods;
    }
}
