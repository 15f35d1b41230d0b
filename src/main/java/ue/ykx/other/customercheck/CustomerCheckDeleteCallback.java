package ue.ykx.other.customercheck;

import ue.core.common.asynctask.AsyncTaskCallback;
import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.ykx.R;
import ue.ykx.util.AsyncTaskUtils;
import ue.ykx.util.ToastUtils;

/**
 * Shows the result of a delete request to the user.
 */
class CustomerCheckDeleteCallback implements AsyncTaskCallback {

    final CustomerCheckListActivity activity;

    CustomerCheckDeleteCallback(CustomerCheckListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void action(AsyncTaskResult asyncTaskResult) {
        if (asyncTaskResult != null) {
            // A non-zero status goes to the shared message handler with code 4; a zero status
            // shows the delete-failed toast.
            if (asyncTaskResult.getStatus() != 0) {
                AsyncTaskUtils.handleMessage(activity.getContext(), asyncTaskResult, 4);
            }else {
                ToastUtils.showShort(R.string.toast_delete_fail);
            }

        } else {
            ToastUtils.showShort(AsyncTaskUtils.getMessageString(activity.getContext(), R.string.toast_delete_fail));
        }
    }
}
