/*
 * Saves one customer visit in the background, together with either its detail lines or its image
 * ids, and reports the outcome as an AsyncTaskResult. Two constructors fill different fields, and
 * saveCustomerVisit passes the visit, both lists and the scope id to one CustomerVisitDao save
 * call. Whichever list the chosen constructor does not set stays null when it reaches the DAO.
 * Duplicates, database, network and other failures are logged and mapped to their own statuses.
 */
package ue.core.bas.asynctask;

import android.content.Context;

import java.util.List;

import org.apache.http.HttpException;

import ue.core.bas.dao.CustomerVisitDao;
import ue.core.bas.entity.CustomerVisit;
import ue.core.bas.entity.CustomerVisitDtl;
import ue.core.common.asynctask.BaseAsyncTask;
import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.common.util.LogUtils;
import ue.core.exception.AlreadyExistsException;
import ue.core.exception.DbException;

public final class SaveCustomerVisitAsyncTask extends BaseAsyncTask {

    /**
     * Scope id given to the DAO as the last argument of save.
     */
    private String                          scopeId;
    private CustomerVisit                   visit;
    /**
     * Set only by the first constructor; null when the image-id constructor was used.
     */
    private List<CustomerVisitDtl>          visitDetails;
    /**
     * Set only by the second constructor; null when the detail-line constructor was used.
     */
    private List<String>                    visitImageIds;

    @Override
    protected Object doInBackground(Object... args) {
        return saveCustomerVisit((Void[]) args);
    }

    /**
     * For a visit with detail lines: visitImageIds stays null, so the DAO receives the visit, its
     * details and a null image list.
     */
    public SaveCustomerVisitAsyncTask(Context context, String scopeId, CustomerVisit visit,
                                      List<CustomerVisitDtl> visitDetails) {
        super(context);
        this.scopeId = scopeId;
        this.visit = visit;
        this.visitDetails = visitDetails;
    }

    /**
     * For a visit with image ids: visitDetails stays null. The fifth parameter is not stored in
     * any field.
     */
    public SaveCustomerVisitAsyncTask(Context context, String scopeId, CustomerVisit visit,
                                      List<String> visitImageIds, String filePickId) {
        super(context);
        this.scopeId = scopeId;
        this.visit = visit;
        this.visitImageIds = visitImageIds;
    }

    protected AsyncTaskResult saveCustomerVisit(Void... args) {
        CustomerVisitDao dao = getDao(CustomerVisitDao.class);
        AsyncTaskResult result;
        try {
            // One DAO call takes both lists, so success covers the visit and whichever list was
            // set.
            dao.save(visit, visitDetails, visitImageIds, scopeId);
            result = AsyncTaskResult.success();
        } catch (AlreadyExistsException e) {
            LogUtils.e("Encountered an already exists error when saving customer visit.", e);
            result = AsyncTaskResult.errorAlreadyExists();
            // A duplicate gives the already-exists status with the exception message attached for
            // display.
            result.setMessage(e.getMessage());
        }
        catch (DbException e) {
            LogUtils.e("Encountered a db error when saving customer visit.", e);
            result = AsyncTaskResult.errorDb();
        } catch (HttpException e) {
            LogUtils.e("Encountered a network error when saving customer visit.", e);
            // The base class's getErrorStatus turns the network exception into the result status.
            result = new AsyncTaskResult(getErrorStatus(e));
        } catch (Exception e) {
            LogUtils.e("Encountered an unknown error when saving customer visit.", e);
            result = AsyncTaskResult.error();
        }
        return result;
    }
}
