/*
 * Handles the result of a sign request on a logistics order. A failure is reported through
 * AsyncTaskUtils with the SIGN code, and a success shows a toast and reloads through
 * getOrderDatas(0).
 */
package ue.ykx.logistics_application.model;

import ue.core.common.asynctask.AsyncTaskCallback;
import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.ykx.R;
import ue.ykx.util.AsyncTaskUtils;
import ue.ykx.util.Common;
import ue.ykx.util.ToastUtils;

class LogisticalOrderSignCallback implements AsyncTaskCallback {

    final LogisticalOrderActivityGeneralMethodModel model; 

    LogisticalOrderSignCallback(LogisticalOrderActivityGeneralMethodModel model) {
        this.model = model;
    }

    @Override
    public void action(AsyncTaskResult result) {
        if (result != null) {
            if (result.getStatus() != AsyncTaskResult.SUCCESS) {
                AsyncTaskUtils.handleMessage(model.activity, result, Common.SIGN);
            } else {
                ToastUtils.showShort(AsyncTaskUtils.getMessageString(model.activity, result, R.string.sign_success));
                model.getOrderDatas(0);
            }
        }
        // This sits outside the null check, so the loading indicator is dismissed even when result
        // is null.
        model.activity.dismissLoading();
    }
}
