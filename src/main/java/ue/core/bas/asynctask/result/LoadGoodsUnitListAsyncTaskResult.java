/*
 * Wraps the goods unit strings returned by a load; the list constructor marks the result as
 * AsyncTaskResult.SUCCESS, while the code constructor passes any code through and leaves the list
 * null.
 */
package ue.core.bas.asynctask.result;

import java.util.List;

import ue.core.common.asynctask.result.AsyncTaskResult;

/**
 * Result of load goods unit list asynctask.
 */
public final class LoadGoodsUnitListAsyncTaskResult extends AsyncTaskResult {

    private List<String> goodsUnits;

    public LoadGoodsUnitListAsyncTaskResult(List<String> goodsUnits) {
        super(AsyncTaskResult.SUCCESS);
        this.goodsUnits = goodsUnits;
    }

    public LoadGoodsUnitListAsyncTaskResult(int resultCode) {
        super(resultCode);
    }

    public List<String> getGoodsUnits() {
        return goodsUnits;
    }
}
