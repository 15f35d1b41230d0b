/*
 * Asks the server about a user's notices of a given type, and fetches the disclaimer text. Both
 * calls return the extracted response content as a raw string.
 */
package ue.core.bas.dao;

import com.alibaba.fastjson.JSON;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest;

import java.nio.charset.UnsupportedCharsetException;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpException;
import org.apache.http.entity.StringEntity;

import ue.core.bas.entity.NoticeExist;
import ue.core.common.constant.Urls;
import ue.core.common.dao.BaseDao;
import ue.core.common.util.HttpUtils;
import ue.core.exception.DbException;

/**
 * Dao - 公告
 *
 */
public final class NoticeExistDao extends BaseDao {

    /**
     * 查询
     */
    public String find(String user, NoticeExist.Type type) throws DbException, HttpException {

        // The body is the JSON object {userId, type}; a null type is sent as the string "null".
        RequestParams params = new RequestParams();
        Map<String, Object> map = new HashMap<>();
        map.put("userId", user);
        map.put("type", String.valueOf(type));
        try {
            StringEntity entity = new StringEntity(JSON.toJSONString(map), "UTF-8");
            params.setBodyEntity(entity);
        } catch (UnsupportedCharsetException e) {
            e.printStackTrace();
        }
        params.setHeader("Content-Type", "application/json");
        // No versioned media type is passed; only the JSON content type header is set.
        return extractContent(HttpUtils.sendSyncReturnMessage(context, HttpRequest.HttpMethod.POST, Urls.NOTICE_EXIST_URL, null, params));
    }

    public String find() throws DbException, HttpException {
        // A plain GET of the disclaimer URL with no query parameters.
        RequestParams params = new RequestParams();
        params.setHeader("Content-Type", "application/json");
        return extractContent(HttpUtils.sendSyncReturnMessage(context, HttpRequest.HttpMethod.GET, Urls.DISCLAIMER_URL, null, params));
    }
}
