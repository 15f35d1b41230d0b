/*
 * Builds the version-check URL and sends it as a synchronous GET, returning the server's Message
 * unparsed so that the caller can branch on its status.
 */
package ue.core.sys.dao;

import com.lidroid.xutils.http.client.HttpRequest;

import org.apache.http.HttpException;

import ue.core.common.constant.Urls;
import ue.core.common.dao.BaseDao;
import ue.core.common.util.HttpUtils;
import ue.core.common.vo.Message;
import ue.core.exception.DbException;

/**
 * APP的DAO
 *
 */

public final class AppDao extends BaseDao {

    public Message checkVersion(String version) throws DbException, HttpException {
        // The version is substituted into the URL template with String.format.
        String url = String.format(Urls.APP_CHECK_VERSION_URL, version);
        return HttpUtils.sendSyncReturnMessage(context, HttpRequest.HttpMethod.GET, url,
                "application/vnd.acme.app-v1+json");
    }

}
