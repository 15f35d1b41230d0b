/*
 * Reports only a result code for the captcha send, with no payload field.
 */
package ue.core.bas.asynctask.result;

import ue.core.common.asynctask.result.AsyncTaskResult;

public class SendExperienceCaptchaAsyncTaskResult extends AsyncTaskResult {

    public SendExperienceCaptchaAsyncTaskResult(int resultCode) {
        super(resultCode);
    }
}
