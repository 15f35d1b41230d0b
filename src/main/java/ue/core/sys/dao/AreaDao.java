/*
 * Reads area data from the server with synchronous GET requests: findList returns the children of
 * a parent, and findTreePath returns the tree path of one area. Both take the content of the
 * returned Message and parse it as a JSON array of Area.
 */
package ue.core.sys.dao;

import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.List;

import org.apache.http.HttpException;

import ue.core.common.constant.Urls;
import ue.core.common.dao.BaseDao;
import ue.core.common.util.HttpUtils;
import ue.core.common.util.JSONUtils;
import ue.core.common.vo.Message;
import ue.core.exception.DbException;
import ue.core.sys.entity.Area;

public final class AreaDao extends BaseDao {

    public List<Area> findList(String parentId) throws DbException, HttpException {
        RequestParams params = new RequestParams();

        // A null parentId sends the request with no query parameter at all, not an empty one.
        if (parentId != null) {
            params.addQueryStringParameter("parentId", parentId);
        }

        Message message =
                HttpUtils.sendSyncReturnMessage(context, HttpRequest.HttpMethod.GET, Urls.AREA_FIND_LIST_URL,
                        "application/vnd.acme.area-v1+json", params);
        // The content string of the reply holds the JSON array parsed below.
        String jsonArray = extractContent(message);

        return JSONUtils.parseArray(jsonArray, Area.class);
    }

    public List<Area> findTreePath(String id) throws DbException, HttpException {
        RequestParams params = new RequestParams();

        // Same rule as in findList: a null id adds no parameter.
        if (id != null) {
            params.addQueryStringParameter("id", id);
        }

        Message message =
                HttpUtils.sendSyncReturnMessage(context, HttpRequest.HttpMethod.GET, Urls.AREA_FIND_TREE_PATH_URL,
                        "application/vnd.acme.area-v1+json", params);
        String jsonArray = extractContent(message);

        return JSONUtils.parseArray(jsonArray, Area.class);
    }

}
