package ue.ykx.other.customercheck;

import ue.core.bas.vo.InspectionImageVo;
import ue.core.common.asynctask.AsyncTaskCallback;
import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.sync.SyncAsyncTask;
import ue.core.sync.TableFieldConfiguration;
import ue.ykx.R;
import ue.ykx.util.AsyncTaskUtils;
import ue.ykx.util.Common;
import ue.ykx.util.ToastUtils;

/**
 * Shows the result of a delete request to the user; a deleted row leaves the list and the delete
 * goes to the server by a sync of the patrol photo tables, as the patrol list's delete does.
 */
class CustomerCheckDeleteCallback implements AsyncTaskCallback {

    final CustomerCheckListActivity activity;
    final InspectionImageVo vo;

    CustomerCheckDeleteCallback(CustomerCheckListActivity activity, InspectionImageVo vo) {
        this.activity = activity;
        this.vo = vo;
    }

    @Override
    public void action(AsyncTaskResult asyncTaskResult) {
        if (asyncTaskResult != null) {
            // A non-zero status goes to the shared message handler with code 4.
            if (asyncTaskResult.getStatus() != AsyncTaskResult.SUCCESS) {
                AsyncTaskUtils.handleMessage(activity.getContext(), asyncTaskResult, Common.DELETE);
            }else {
                activity.adapter.removeItem(vo);
                ToastUtils.showShort(R.string.delete_success);
                new SyncAsyncTask(activity, TableFieldConfiguration.getImageFileFields("bas_inspection_image_dtl", "bas_image"),
                        "bas_inspection_image", "bas_inspection_image_dtl", "bas_customer", "bas_image", "biz_map_location").execute();
            }

        } else {
            ToastUtils.showShort(AsyncTaskUtils.getMessageString(activity.getContext(), R.string.toast_delete_fail));
        }
    }
}
