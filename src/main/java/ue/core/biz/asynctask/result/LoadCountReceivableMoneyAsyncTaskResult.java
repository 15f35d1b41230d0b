/*
 * Carries one BigDecimal receivable amount. The first constructor sets it and marks success; the
 * int constructor records only a result code and leaves the amount null.
 */
package ue.core.biz.asynctask.result;

import java.math.BigDecimal;

import ue.core.common.asynctask.result.AsyncTaskResult;

public final class LoadCountReceivableMoneyAsyncTaskResult extends AsyncTaskResult
{
    private BigDecimal cDebtMoney;

    public LoadCountReceivableMoneyAsyncTaskResult(BigDecimal cDebtMoney)
    {
        super(AsyncTaskResult.SUCCESS);
        this.cDebtMoney = cDebtMoney;
    }

    public LoadCountReceivableMoneyAsyncTaskResult(int resultCode)
    {
        super(resultCode);
    }

    public BigDecimal getcDebtMoney() {
        return cDebtMoney;
    }
}
