/*
 * Carries goods data as a HashMap from String keys to untyped values. The map is stored only on
 * success; failure results hold an error code instead.
 */
package ue.core.bas.asynctask.result;

import java.util.HashMap;

import ue.core.common.asynctask.result.AsyncTaskResult;

/**
 * 装载商品可用数量任务结果
 */
public final class LoadGoodsAvailableQtyAsyncTaskResult extends AsyncTaskResult {

    private HashMap<String, Object> goods;

    /**
     * 输出成功结果的构造器
     */
    public LoadGoodsAvailableQtyAsyncTaskResult(HashMap<String, Object> goods) {

        super(AsyncTaskResult.SUCCESS);

        this.goods = goods;
    }

    /**
     * 输出失败结果的构造器
     */
    public LoadGoodsAvailableQtyAsyncTaskResult(int errorCode) {

        super(errorCode);
    }

    /**
     * Values come back as Object, so each one must be cast to the type the producing task stored.
     */
    public HashMap<String, Object> getGoods() {

        return this.goods;
    }
}
