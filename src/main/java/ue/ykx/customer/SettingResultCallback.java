/*
 * Turns the result of a setting load into a message on the fragment's mHandler: 0 when the
 * setting's getBooleanValue(false) is true, and 1 when the result is missing, not SUCCESS, or
 * false. A successful result with no setting sends no message. The loading indicator is dismissed
 * in every case.
 */
package ue.ykx.customer;

import ue.core.bas.asynctask.result.LoadSettingDetailAsyncTaskResult;
import ue.core.bas.entity.Setting;
import ue.core.common.asynctask.AsyncTaskCallback;
import ue.core.common.asynctask.result.AsyncTaskResult;

class SettingResultCallback implements AsyncTaskCallback<LoadSettingDetailAsyncTaskResult> {
    /**
     * mHandler is read on each callback, so it must be assigned before the task completes.
     */
    final SelectCustomerFragment fragment;
    SettingResultCallback(SelectCustomerFragment fragment){
        this.fragment = fragment;
    }
    @Override
    public void action(LoadSettingDetailAsyncTaskResult result) {
        if (result != null) { // 有返回数据
            if (result.getStatus() != AsyncTaskResult.SUCCESS) {
                fragment.mHandler.sendEmptyMessage(1);
            } else {
                Setting setting = result.getSetting();

                if (setting != null) {


                    if (setting.getBooleanValue(false)) {
                        fragment.mHandler.sendEmptyMessage(0);
                    } else {
                        fragment.mHandler.sendEmptyMessage(1);
                    }

                }

            }
        } else { // 无返回数据时
            fragment.mHandler.sendEmptyMessage(1);
        }

        fragment.dismissLoading();

    }
}
