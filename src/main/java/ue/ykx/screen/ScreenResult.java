/*
 * Serializable result handed to ScreenCallback2, carrying filter parameters and a RESULT_OK or
 * RESULT_CANCEL status.
 */
package ue.ykx.screen;

import java.io.Serializable;

import ue.core.common.query.FieldFilterParameter;

public class ScreenResult implements Serializable {

    public static final int RESULT_OK = 0;

    public static final int RESULT_CANCEL = 1;

    private FieldFilterParameter[] mParams;

    /**
     * Defaults to 0, which equals RESULT_OK when setStatus is never called.
     */
    private int status;

    public ScreenResult(FieldFilterParameter[] params) {
        mParams = params;
    }

    public FieldFilterParameter[] getParams() {
        return mParams;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

}
