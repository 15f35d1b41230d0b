/*
 * Carries a single Settlement entity from a detail load; the entity constructor reports SUCCESS
 * and the int constructor forwards a code, after which getSettlement returns null.
 */
package ue.core.bas.asynctask.result;

import ue.core.bas.entity.Settlement;
import ue.core.common.asynctask.result.AsyncTaskResult;

/**
 * Result of load settlement detail asynctask.
 */
public final class LoadSettlementDetailAsyncTaskResult extends AsyncTaskResult {

    private Settlement settlement;

    public LoadSettlementDetailAsyncTaskResult(Settlement settlement) {
        super(AsyncTaskResult.SUCCESS);
        this.settlement = settlement;
    }

    public LoadSettlementDetailAsyncTaskResult(int resultCode) {
        super(resultCode);
    }

    public Settlement getSettlement() {
        return settlement;
    }
}
