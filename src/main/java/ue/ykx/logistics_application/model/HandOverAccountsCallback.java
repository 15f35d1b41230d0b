/*
 * Decides, once the hand-over-accounts list has loaded, whether the user may start billing. A
 * failed load dismisses the loading indicator and reports the error through AsyncTaskUtils. A null
 * result goes on to the model's selectCustomerForBilling. So does a successful one whose first
 * record has no last hand-over date later than now. In all other cases a long toast blocks
 * billing.
 */
package ue.ykx.logistics_application.model;

import java.util.List;

import org.apache.commons.collections4.CollectionUtils;

import ue.core.biz.asynctask.result.LoadHandOverAccountsListAsyncTaskResult;
import ue.core.biz.entity.HandOverAccounts;
import ue.core.common.asynctask.AsyncTaskCallback;
import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.common.util.DateUtils;
import ue.ykx.util.AsyncTaskUtils;
import ue.ykx.util.Common;
import ue.ykx.util.ToastUtils;

class HandOverAccountsCallback implements AsyncTaskCallback<LoadHandOverAccountsListAsyncTaskResult> {

    /**
     * Shared with the owning model; the callback reads its package-private activity field
     * directly.
     */
    final LogisticalOtherFragmentModel model;

    HandOverAccountsCallback(LogisticalOtherFragmentModel model) {
        this.model = model;
    }

    @Override
    public void action(LoadHandOverAccountsListAsyncTaskResult result) {
        if (result != null) {
            if (result.getStatus() != AsyncTaskResult.SUCCESS) {
                model.activity.dismissLoading();
                AsyncTaskUtils.handleMessage(model.activity, result, Common.LOAD);
            } else {
                if (result != null) {
                    List<HandOverAccounts> accounts = result.getHandOverAccounts();
                    // Only the first record is checked. A last hand-over date one hour ahead of
                    // now shows the toast, while one an hour ago lets billing go on. An empty list
                    // or a null date also lets billing go on.
                    if (CollectionUtils.isNotEmpty(accounts) && accounts.get(0).getLastHandOverDate() != null && DateUtils.now().before(accounts.get(0).getLastHandOverDate())) {
                        ToastUtils.showLong("您今天已经交过账了，无法再继续开单，如需继续开单，请联系后勤人员取消交账。");
                    } else {
                        model.selectCustomerForBilling();
                    }
                }
            }
        } else {
            model.selectCustomerForBilling();
        }
    }
}
