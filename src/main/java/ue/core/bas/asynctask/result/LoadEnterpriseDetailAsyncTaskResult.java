/*
 * Returns a single Enterprise entity from a load task, or only an error code. This class is not
 * declared final, so it can be subclassed.
 */
package ue.core.bas.asynctask.result;

import ue.core.bas.entity.Enterprise;
import ue.core.common.asynctask.result.AsyncTaskResult;

public class LoadEnterpriseDetailAsyncTaskResult extends AsyncTaskResult {

    private Enterprise enterprise;

    public LoadEnterpriseDetailAsyncTaskResult(Enterprise enterprise) {

        super(AsyncTaskResult.SUCCESS);

        this.enterprise = enterprise;
    }

    public LoadEnterpriseDetailAsyncTaskResult(int errorCode) {

        super(errorCode);
    }

    /**
     * Null when the error constructor was used.
     */
    public Enterprise getEnterprise() {

        return this.enterprise;
    }

}
