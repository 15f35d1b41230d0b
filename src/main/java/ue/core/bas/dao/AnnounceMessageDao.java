/*
 * Reads pages of announcement messages from the server and marks one message as read with a PUT to
 * a URL built from its ID. Both calls send the same message media type and rely on BaseDao for the
 * shared context and reply handling.
 */
package ue.core.bas.dao;

import com.lidroid.xutils.http.client.HttpRequest;

import java.util.List;

import org.apache.http.HttpException;

import ue.core.bas.entity.AnnounceMessage;
import ue.core.common.constant.Urls;
import ue.core.common.dao.BaseDao;
import ue.core.common.query.FieldFilter;
import ue.core.common.query.FieldOrder;
import ue.core.common.query.Pageable;
import ue.core.common.util.HttpUtils;
import ue.core.common.vo.Message;
import ue.core.exception.DbException;

/**
 * 公告消息数据对象。
 */
public final class AnnounceMessageDao extends BaseDao {

	/**
	 * A single ascending order on create_date, which callers can put into the orders array they
	 * pass to findPage.
	 */
	public static FieldOrder createDateAscOrders = FieldOrder.asc("create_date");

	/**
	 * 分页查找公告消息列表。
	 *
	 * @param fieldFilters 字段过滤
	 * @param fieldOrders  字段排序
	 * @param pageable     分页信息
	 * @return 公告消息列表
	 * @throws DbException
	 * @throws HttpException
	 */
	public List<AnnounceMessage> findPage(FieldFilter[] fieldFilters, FieldOrder[] fieldOrders, Pageable pageable)
			throws DbException, HttpException {
		String url = Urls.ANNOUNCE_MESSAGE_FIND_PAGE_URL;
		String contentType = "application/vnd.ykx.message-v1+json";
		return getList(url, contentType, fieldFilters, fieldOrders, pageable, AnnounceMessage.class);
	}

	/**
	 * 阅读消息。
	 *
	 * @param messageId 消息ID
	 * @throws DbException
	 * @throws HttpException
	 */
	public void readMessage(String messageId) throws DbException, HttpException {
		checkNotEmpty(messageId, "ID is empty.");

		// String.format fills the URL template's placeholder with the message ID, so the template
		// must hold exactly one string slot.
		String url = String.format(Urls.ANNOUNCE_MESSAGE_UPDATE_READ_URL, messageId);
		String contentType = "application/vnd.ykx.message-v1+json";
		// No body is sent; the PUT to the ID-specific URL is the whole request, and the returned
		// content is ignored.
		Message message = HttpUtils.sendSyncReturnMessage(context, HttpRequest.HttpMethod.PUT, url, contentType);
		extractContent(message);
	}

}
