/*
 * Asks the server to delete notices for one user and notice type. It POSTs a raw JSON body instead
 * of form fields and returns the reply content as a string.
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
import ue.core.common.vo.Message;
import ue.core.exception.DbException;

/**
 * 删除公告数据对象。
 */
public class DeleteNoticeDao extends BaseDao{
    /**
     * 删除公告。
     * @param userId
     * @param type
     * @return
     * @throws DbException
     * @throws HttpException
     */
    public String delete(String userId, NoticeExist.Type type) throws DbException, HttpException {
        RequestParams params = new RequestParams();
        // The body is a JSON object holding userId and the type's string form, e.g.
        // {"userId":"u1","type":"T"}. A null type becomes the text null through String.valueOf.
        Map<String,String> map = new HashMap<String,String>();
        map.put("userId",userId);
        map.put("type", String.valueOf(type));
        try {
            // If the charset is rejected, the exception is only printed and the request is still
            // sent with no body entity set.
            params.setBodyEntity(new StringEntity(JSON.toJSONString(map), "UTF-8"));
        } catch (UnsupportedCharsetException e) {
            e.printStackTrace();
        }
        // The JSON content type is set as a header here, so null is passed as the helper's content
        // type argument.
        params.setHeader("Content-Type", "application/json");
        String url = Urls.DELETE_NOTICE_URL;
        String contentType = null;
        Message message = HttpUtils.sendSyncReturnMessage(context, HttpRequest.HttpMethod.POST, url, contentType, params);
        return extractContent(message);
    }
}
