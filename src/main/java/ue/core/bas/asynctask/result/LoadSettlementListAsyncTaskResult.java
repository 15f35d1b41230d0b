/*
 * Holds the Settlement list from a load as an AsyncTaskResult; the list constructor marks SUCCESS,
 * and the int constructor carries any other code with settlements left null.
 */
package ue.core.bas.asynctask.result;

import java.util.List;

import ue.core.bas.entity.Settlement;
import ue.core.common.asynctask.result.AsyncTaskResult;

/**
 * Result of load settlement list asynctask.
 */
public final class LoadSettlementListAsyncTaskResult extends AsyncTaskResult {

    private List<Settlement> settlements;

    public LoadSettlementListAsyncTaskResult(List<Settlement> settlements) {
        super(AsyncTaskResult.SUCCESS);
        this.settlements = settlements;
    }

    public LoadSettlementListAsyncTaskResult(int resultCode) {
        super(resultCode);
    }

    /**
     * Returns the stored list reference unchanged.
     */
    public List<Settlement> getSettlements() {
        return settlements;
    }
}
