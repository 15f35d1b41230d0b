/*
 * Holds the outcome of loading a pre-receipt balance as a BigDecimal, set only by the success
 * constructor.
 */
package ue.core.biz.asynctask.result;

import java.math.BigDecimal;

import ue.core.common.asynctask.result.AsyncTaskResult;

public final class LoadPreReceiptCountBalanceAsyncTaskResult extends AsyncTaskResult {
    private BigDecimal balance;

    public LoadPreReceiptCountBalanceAsyncTaskResult(int code) {
        super(code);
    }

    public LoadPreReceiptCountBalanceAsyncTaskResult(BigDecimal balance) {
        super(AsyncTaskResult.SUCCESS);
        this.balance = balance;
    }

    /**
     * Returns the stored balance, or null when the result was built from a code alone.
     */
    public BigDecimal getcBalance() {
        return balance;
    }

}
