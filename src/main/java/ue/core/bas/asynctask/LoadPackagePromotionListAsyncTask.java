/*
 * Loads one page of package promotions in the background, filtered by a keyword and optional field
 * filter parameters and sorted by orders the caller supplies. The constructor turns these inputs
 * into a filter array, an order array and a Pageable built from unitCount. loadPackagePromotions
 * then hands them to PackagePromotionDao.findPage. The page, or ERROR_DB or ERROR, is wrapped in a
 * LoadPackagePromotionListAsyncTaskResult.
 */
package ue.core.bas.asynctask;

import android.content.Context;

import java.util.Arrays;
import java.util.List;

import ue.core.bas.asynctask.result.LoadPackagePromotionListAsyncTaskResult;
import ue.core.bas.dao.PackagePromotionDao;
import ue.core.bas.entity.PackagePromotion;
import ue.core.common.asynctask.BaseAsyncTask;
import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.common.query.FieldFilter;
import ue.core.common.query.FieldFilterParameter;
import ue.core.common.query.FieldOrder;
import ue.core.common.query.Pageable;
import ue.core.common.util.LogUtils;
import ue.core.common.util.TypeUtils;
import ue.core.exception.DbException;

public final class LoadPackagePromotionListAsyncTask extends BaseAsyncTask {

	/**
	 * end_date order presets that callers can pass as the orders argument.
	 */
	public static final FieldOrder[] endDateAscOrders = { FieldOrder.asc("end_date") };
	public static final FieldOrder[] endDateDescOrders = { FieldOrder.desc("end_date") };

	/**
	 * A single like filter on name with no value, shared by all instances; the constructor passes
	 * it with the keyword to TypeUtils.toFieldFilterArray.
	 */
	private static final List<FieldFilter> likeFilters = Arrays
			.asList(FieldFilter.like("name", null));

	private FieldFilter[] fieldFilters;
	private FieldOrder[] orders;
	private Pageable pageable;

	@Override
	protected Object doInBackground(Object[] params) {
		return loadPackagePromotions((Void[]) params);
	}

	public LoadPackagePromotionListAsyncTask(Context context, int unitCount,
			String keyword, FieldFilterParameter[] fieldFilterParameters,
			FieldOrder[] orders) {
		super(context);

		fieldFilters = TypeUtils.toFieldFilterArray(likeFilters, keyword,
				fieldFilterParameters);
		this.orders = orders;
		pageable = new Pageable(unitCount);
	}

	protected LoadPackagePromotionListAsyncTaskResult loadPackagePromotions(
			Void... params) {
		PackagePromotionDao packagePromotionDao = getDao(PackagePromotionDao.class);

		LoadPackagePromotionListAsyncTaskResult result;

		// There is no HttpException catch here, so any failure other than a database error becomes
		// ERROR.
		try {
			List<PackagePromotion> packagePromotions = packagePromotionDao
					.findPage(fieldFilters, orders, pageable);

			result = new LoadPackagePromotionListAsyncTaskResult(packagePromotions);
		} catch (DbException e) {
			LogUtils.e("Encountered a db error when loading package promotion list.", e);
			result = new LoadPackagePromotionListAsyncTaskResult(AsyncTaskResult.ERROR_DB);
		} catch (Exception e) {
			LogUtils.e("Encountered an unknown error when loading package promotion list.", e);
			result = new LoadPackagePromotionListAsyncTaskResult(AsyncTaskResult.ERROR);
		}

		return result;
	}
}
