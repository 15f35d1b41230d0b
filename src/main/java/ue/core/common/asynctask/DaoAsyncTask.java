package ue.core.common.asynctask;

import android.content.Context;
import android.os.AsyncTask;

import ue.core.common.dao.BaseDao;
import ue.core.common.util.DaoUtils;

/**
 * Holds the context of a task and hands out DAOs. It is not generic, so getDao keeps its typed
 * result in the tasks that extend {@link BaseAsyncTask} without type arguments.
 * <p>
 * The tasks take no parameters and read them as Void[], so {@link #execute()} starts them with an
 * empty Void[].
 */
public abstract class DaoAsyncTask extends AsyncTask {

    /**
     * Always the application context once set, so a task that outlives its screen does not hold an
     * activity.
     */
    protected Context context;

    public final AsyncTask execute() {
        return execute(new Void[0]);
    }

    protected <T extends BaseDao> T getDao(Class<T> daoClass) {
        return DaoUtils.getInstance(context, daoClass);
    }
}
