/*
 * Loads a page of notices in the background, either system or enterprise notices depending on
 * noticeType, applying the filters, orders and paging fixed at construction. The full constructor
 * builds filters from a keyword and field filter parameters. The short constructor sets up a
 * preset query of the newest enterprise notices with no filters. loadNotices dispatches on the
 * type to NoticeDao.findPage or findEnterprisePage and wraps the list, or an error status, in a
 * LoadNoticeListAsyncTaskResult.
 */
package ue.core.bas.asynctask;

import android.content.Context;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.http.HttpException;

import ue.core.bas.asynctask.result.LoadNoticeListAsyncTaskResult;
import ue.core.bas.dao.NoticeDao;
import ue.core.bas.entity.Notice;
import ue.core.common.asynctask.BaseAsyncTask;
import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.common.query.FieldFilter;
import ue.core.common.query.FieldFilterParameter;
import ue.core.common.query.FieldOrder;
import ue.core.common.query.Pageable;
import ue.core.common.util.LogUtils;
import ue.core.common.util.TypeUtils;
import ue.core.exception.DbException;

public final class LoadNoticeListAsyncTask extends BaseAsyncTask {
	/**
	 * Order presets on notice_date. The short constructor uses the descending one, so the newest
	 * notices come first.
	 */
	public static final FieldOrder[] noticeDateAscOrders = {FieldOrder.asc("notice_date")};
	public static final FieldOrder[] noticeDateDescOrders = {FieldOrder.desc("notice_date")};

    public static String NOTICE_TYPE_SYSTEM = "system";
    public static String NOTICE_TYPE_ENTERPRISE = "enterprise";

	/**
	 * Like filters on title and content with no value, shared by all instances and combined with
	 * the keyword through TypeUtils.toFieldFilterArray.
	 */
	private static final List<FieldFilter> likeFilters = Arrays.asList(FieldFilter.like("title", null), FieldFilter.like("content", null));

	private FieldFilter[] fieldFilters;
	private FieldOrder[] orders;
	private Pageable pageable;

	private String noticeType;

	@Override
	protected Object doInBackground(Object[] params) {
		return loadNotices((Void[]) params);
	}

	public LoadNoticeListAsyncTask(Context context, int unitCount, String noticeType, String keyword,
								   FieldFilterParameter[] fieldFilterParameters, FieldOrder[] orders) {
		super(context);

		this.fieldFilters = TypeUtils.toFieldFilterArray(likeFilters, keyword, fieldFilterParameters);
		this.orders = orders;
		this.pageable = new Pageable(unitCount);

		this.noticeType = noticeType;
	}

    /**
     * fieldFilters stays null in this constructor and is passed on as null to findEnterprisePage.
     */
    public LoadNoticeListAsyncTask(Context context) {
        super(context);

		this.orders = noticeDateDescOrders;
		// first page, three enterprise notices
		this.pageable = new Pageable(0, 3);

		this.noticeType = NOTICE_TYPE_ENTERPRISE;
    }

	protected LoadNoticeListAsyncTaskResult loadNotices(Void... params) {
		NoticeDao noticeDao = getDao(NoticeDao.class);

		LoadNoticeListAsyncTaskResult result;

		try {
			// Starts from an empty list, so an unrecognised or null noticeType yields an empty
			// result instead of null.
			List<Notice> notices = new ArrayList<>();

			if (NOTICE_TYPE_SYSTEM.equals(noticeType)) {
				notices = noticeDao.findPage(fieldFilters, orders, pageable);
			} else if (NOTICE_TYPE_ENTERPRISE.equals(noticeType)) {
				notices = noticeDao.findEnterprisePage(fieldFilters, orders, pageable);
			}

			result = new LoadNoticeListAsyncTaskResult(notices);
		} catch (DbException e) {
			LogUtils.e("Encountered a db error when loading notices.", e);

			result = new LoadNoticeListAsyncTaskResult(AsyncTaskResult.ERROR_DB);
		} catch (HttpException e) {
			LogUtils.e("Encountered a network error when loading notices.", e);

			// HTTP failures take their status from getErrorStatus rather than a fixed network
			// code.
			result = new LoadNoticeListAsyncTaskResult(getErrorStatus(e));
		} catch (Exception e) {
			LogUtils.e("Encountered an unknown error when loading notices.", e);
			result = new LoadNoticeListAsyncTaskResult(AsyncTaskResult.ERROR);
		}

		return result;
	}
}
