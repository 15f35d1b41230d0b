/*
 * Sends one activity record to the server as a JSON form field in a POST request, using the HTTP
 * context inherited from BaseDao.
 */
package ue.core.bas.dao;

import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest;

import org.apache.http.HttpException;

import ue.core.bas.entity.ActivityRecord;
import ue.core.common.constant.Urls;
import ue.core.common.dao.BaseDao;
import ue.core.common.util.HttpUtils;
import ue.core.common.util.JSONUtils;
import ue.core.common.vo.Message;
import ue.core.exception.DbException;

/**
 * 活动记录。
 */
public final class ActivityRecordDao extends BaseDao {

	public void save(ActivityRecord activityRecord) throws DbException, HttpException {
		// A null record is rejected before any request is built.
		checkNotNull(activityRecord, "activityRecord is empty.");

		RequestParams params = new RequestParams();
		params.addBodyParameter("activityRecordJson", JSONUtils.toJSONString(activityRecord));

		String url = Urls.SAVE_APP_ACTIVITY_RECORD_URL;
		String contentType = "application/vnd.ykx.activity_record-v1+json";
		// This call uses the ForSync variant of the HTTP helper, where the other DAOs here use
		// sendSyncReturnMessage. The content that extractContent returns is not used.
		Message message = HttpUtils.sendSyncReturnMessageForSync(context, HttpRequest.HttpMethod.POST, url, contentType, params);
		extractContent(message);
	}

}
