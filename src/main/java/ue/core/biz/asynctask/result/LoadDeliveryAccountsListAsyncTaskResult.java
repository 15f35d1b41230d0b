/*
 * Carries a list of delivery account records. The list constructor marks success and keeps the
 * list as passed; the int constructor records only a result code and leaves getDeliveryAccounts
 * returning null.
 */
package ue.core.biz.asynctask.result;

import java.util.List;

import ue.core.biz.entity.DeliveryAccounts;
import ue.core.common.asynctask.result.AsyncTaskResult;

public final class LoadDeliveryAccountsListAsyncTaskResult extends AsyncTaskResult
{
    private List<DeliveryAccounts> deliveryAccounts;

    public LoadDeliveryAccountsListAsyncTaskResult(List<DeliveryAccounts> deliveryAccounts)
    {
        super(AsyncTaskResult.SUCCESS);
        this.deliveryAccounts = deliveryAccounts;
    }

    public LoadDeliveryAccountsListAsyncTaskResult(int resultCode)
    {
        super(resultCode);
    }


    public List<DeliveryAccounts> getDeliveryAccounts() {
        return deliveryAccounts;
    }
}
