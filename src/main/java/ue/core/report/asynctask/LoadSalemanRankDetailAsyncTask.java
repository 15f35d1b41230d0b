/*
 * Loads a paged detail list for one saleman in the background, together with objectives and
 * counts. The constructor turns a search value and filter parameters into filters around a LIKE
 * filter on name and builds a Pageable of the given size. loadRankDetail passes the saleman id,
 * filters, sort orders and page to SalemanRankDao.findDetailPage and parses three optional JSON
 * entries into lists. Any exception becomes a status-only result.
 */
package ue.core.report.asynctask;

import android.content.Context;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.apache.http.HttpException;

import ue.core.common.asynctask.BaseAsyncTask;
import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.common.query.FieldFilter;
import ue.core.common.query.FieldFilterParameter;
import ue.core.common.query.FieldOrder;
import ue.core.common.query.Pageable;
import ue.core.common.util.JSONUtils;
import ue.core.common.util.LogUtils;
import ue.core.common.util.TypeUtils;
import ue.core.exception.DbException;
import ue.core.report.asynctask.result.LoadSalemanRankDetailAsyncTaskResult;
import ue.core.report.dao.SalemanRankDao;
import ue.core.report.vo.CountVo;
import ue.core.report.vo.SalemanDetailObjectiveVo;
import ue.core.report.vo.SalemanDetailVo;

public final class LoadSalemanRankDetailAsyncTask extends BaseAsyncTask<LoadSalemanRankDetailAsyncTaskResult> {

    /**
     * The only search filter is a LIKE on name with no value, handed with the search value to
     * toFieldFilterArray. Being static, the same list object is given to every task.
     */
    private static final List<FieldFilter> searchFilters = Arrays.asList(
            FieldFilter.like("name", null));

    private FieldFilter[] fieldFilters;
    private FieldOrder[] sortOrders;
    private Pageable pageable;
    /**
     * The saleman id goes to findDetailPage as its own argument and is not turned into a filter
     * here.
     */
    private String salemanId;

    public LoadSalemanRankDetailAsyncTask(Context context, int pageSize, String searchValue,
                                          String salemanId, FieldFilterParameter[] filterParameters, FieldOrder[] sortOrders) {
        super(context);
        this.salemanId = salemanId;
        // The filter array is built once here and reused unchanged each time the query runs.
        this.fieldFilters = TypeUtils.toFieldFilterArray(searchFilters, searchValue, filterParameters);
        this.sortOrders = sortOrders;
        // The Pageable is built from pageSize alone, and this class does not change it afterwards.
        this.pageable = new Pageable(pageSize);
    }

    @Override
    protected Object doInBackground(Object[] params) {
        return loadRankDetail();
    }

    protected LoadSalemanRankDetailAsyncTaskResult loadRankDetail(Void... params) {
        SalemanRankDao dao = getDao(SalemanRankDao.class);
        LoadSalemanRankDetailAsyncTaskResult asyncTaskResult;
        try {
            // A null map from the DAO makes the get calls below throw NullPointerException, which
            // ends in the generic ERROR result.
            HashMap map = dao.findDetailPage(salemanId, this.fieldFilters, this.sortOrders,this.pageable);
            List listResult = null;
            List objectiveListResult = null;
            List countResult = null;
            // The three keys hold rows, objective rows and counts, and each is checked
            // independently. A missing key leaves its list null; for example, a map with only
            // rsSalemanOrder and cSalemanOrder gives a null objective list.
            if (map.get("rsSalemanOrder") != null) {
                listResult = JSONUtils.parseArray(map.get("rsSalemanOrder").toString(), SalemanDetailVo.class);
            }
            if (map.get("rsObjective") != null) {
                objectiveListResult = JSONUtils.parseArray(map.get("rsObjective").toString(), SalemanDetailObjectiveVo.class);
            }
            if (map.get("cSalemanOrder") != null) {
                countResult = JSONUtils.parseArray(map.get("cSalemanOrder").toString(), CountVo.class);
            }
            // The result receives the lists in the order rows, objectives, counts, and any of them
            // may be null.
            asyncTaskResult = new LoadSalemanRankDetailAsyncTaskResult(listResult, objectiveListResult, countResult);
        } catch (DbException e) {
            LogUtils.e("Encountered a db error when loading enterprise user.", e);
            asyncTaskResult = new LoadSalemanRankDetailAsyncTaskResult(AsyncTaskResult.ERROR_DB);
        } catch (HttpException e) {
            LogUtils.e("Encountered a network error when loading enterprise user.", e);
            // Network failures take their status from getErrorStatus; db failures use ERROR_DB.
            asyncTaskResult = new LoadSalemanRankDetailAsyncTaskResult(getErrorStatus(e));
        } catch (Exception e) {
            LogUtils.e("Encountered an unknown error when loading enterprise user.", e);
            // Every other exception maps to ERROR. This catch stays last so the two specific
            // catches are matched first.
            asyncTaskResult = new LoadSalemanRankDetailAsyncTaskResult(AsyncTaskResult.ERROR);
        }
        return asyncTaskResult;
    }
}
