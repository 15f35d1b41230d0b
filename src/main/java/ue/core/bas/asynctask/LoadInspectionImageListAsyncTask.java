/*
 * Loads one page of inspection images in the background, filtered by a keyword plus optional field
 * filter parameters and sorted by orders the caller chooses. The constructor resolves everything
 * into fieldFilters, orders and a Pageable up front, so loadInspectionImages only passes them,
 * together with the boss flag, to InspectionImageDao.findPage. The outcome is wrapped in a
 * LoadInspectionImageListAsyncTaskResult: either the page of rows, or ERROR_DB, ERROR_NETWORK or
 * ERROR.
 */
package ue.core.bas.asynctask;

import android.content.Context;

import java.util.Arrays;
import java.util.List;

import org.apache.http.HttpException;

import ue.core.bas.asynctask.result.LoadInspectionImageListAsyncTaskResult;
import ue.core.bas.dao.InspectionImageDao;
import ue.core.bas.vo.InspectionImageVo;
import ue.core.common.asynctask.BaseAsyncTask;
import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.common.query.FieldFilter;
import ue.core.common.query.FieldFilterParameter;
import ue.core.common.query.FieldOrder;
import ue.core.common.query.Pageable;
import ue.core.common.util.LogUtils;
import ue.core.common.util.TypeUtils;
import ue.core.exception.DbException;

public final class LoadInspectionImageListAsyncTask extends BaseAsyncTask {

	/**
	 * Ready-made order arrays on shoot_date, one ascending and one descending, that callers can
	 * pass as the orders argument.
	 */
	public static final FieldOrder[] shootDateAscOrders = { FieldOrder.asc("shoot_date", "i") };
    public static final FieldOrder[] shootDateDescOrders = { FieldOrder.desc("shoot_date", "i") };

	/**
	 * Like filters on name and shooter_name with no value yet, each tagged with a second
	 * qualifier. The list is static and shared by every instance, and the constructor hands it
	 * with the keyword to TypeUtils.toFieldFilterArray.
	 */
	private static final List<FieldFilter> likeFilters = Arrays.asList(FieldFilter.like("name", null, "c"),
			FieldFilter.like("shooter_name", null, "i"));

	private FieldFilter[] fieldFilters;
	private FieldOrder[] orders;
	private Pageable pageable;

	private Boolean boss;

	@Override
	protected Object doInBackground(Object[] params) {
		return loadInspectionImages((Void[]) params);
	}

	public LoadInspectionImageListAsyncTask(Context context, int unitCount, String keyword, Boolean boss
			, FieldFilterParameter[] fieldFilterParameters, FieldOrder[] orders) {
		super(context);

		fieldFilters = TypeUtils.toFieldFilterArray(likeFilters, keyword, fieldFilterParameters);
		this.orders = orders;
		this.pageable = new Pageable(unitCount);
		this.boss = boss;
	}

	protected LoadInspectionImageListAsyncTaskResult loadInspectionImages(Void... params) {
		InspectionImageDao inspectionImageDao = getDao(InspectionImageDao.class);

		LoadInspectionImageListAsyncTaskResult result;

		try {
			// An HttpException here always yields ERROR_NETWORK rather than a status from
			// getErrorStatus.
			List<InspectionImageVo> inspectionImages = inspectionImageDao.findPage(boss, fieldFilters, orders, pageable);

			result = new LoadInspectionImageListAsyncTaskResult(inspectionImages);
		} catch (DbException e) {
			LogUtils.e("Encountered a db error when loading inspectionImage.", e);

			result = new LoadInspectionImageListAsyncTaskResult(AsyncTaskResult.ERROR_DB);
		} catch (HttpException e) {
			LogUtils.e("Encountered a network error when loading inspectionImage.", e);

			result = new LoadInspectionImageListAsyncTaskResult(AsyncTaskResult.ERROR_NETWORK);
		} catch (Exception e) {
			LogUtils.e("Encountered an unknown error when loading inspectionImage.", e);
			result = new LoadInspectionImageListAsyncTaskResult(AsyncTaskResult.ERROR);
		}

		return result;
	}
}
