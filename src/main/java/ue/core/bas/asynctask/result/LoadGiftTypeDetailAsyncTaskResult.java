/*
 * Returns one GiftType from a load task with the SUCCESS code, or an error code with no gift type.
 */
package ue.core.bas.asynctask.result;

import ue.core.bas.entity.GiftType;
import ue.core.common.asynctask.result.AsyncTaskResult;

/**
 * 装载赠品编码明细任务结果
 */
public final class LoadGiftTypeDetailAsyncTaskResult extends AsyncTaskResult {

    private GiftType giftType;

    /**
     * 输出成功结果的构造器
     */
    public LoadGiftTypeDetailAsyncTaskResult(GiftType giftType) {

        super(AsyncTaskResult.SUCCESS);

        this.giftType = giftType;
    }

    /**
     * 输出失败结果的构造器
     */
    public LoadGiftTypeDetailAsyncTaskResult(int errorCode) {

        super(errorCode);
    }

    /**
     * Null unless the success constructor was used.
     */
    public GiftType getGiftType() {

        return this.giftType;
    }
}
