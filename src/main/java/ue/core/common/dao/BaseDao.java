/*
 * Base for data-access classes that work against two backends: the local SQLite database and a
 * REST server. For local access, each helper delegates to the static SQLiteOpenHelper and rethrows
 * any RuntimeException as DbException. For REST, each method builds a URI or RequestParams and
 * sends a synchronous request through HttpUtils with the context field. It then passes the
 * returned Message to extractContent, which turns every non-zero status into an exception before
 * the JSON content is parsed or dropped. The check helpers throw DbException or
 * OutOfRangeException carrying only the first message given.
 */
package ue.core.common.dao;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSSQLiteInstrumentation;

import java.math.BigDecimal;
import java.nio.charset.UnsupportedCharsetException;
import java.util.Collection;
import java.util.List;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.http.HttpException;
import org.apache.http.entity.StringEntity;

import ue.core.common.constant.CommonAttributes;
import ue.core.common.db.SQLiteOpenHelper;
import ue.core.common.entity.BaseEntity;
import ue.core.common.query.FieldFilter;
import ue.core.common.query.FieldOrder;
import ue.core.common.query.Pageable;
import ue.core.common.util.HttpUtils;
import ue.core.common.util.JSONUtils;
import ue.core.common.util.LogUtils;
import ue.core.common.vo.Message;
import ue.core.exception.AlreadyExistsException;
import ue.core.exception.DbException;
import ue.core.exception.DeleteReferencedDataException;
import ue.core.exception.OnhandNumException;
import ue.core.exception.OutOfRangeException;
import ue.core.exception.UpdateDirtyDataException;

/**
 * Dao基类。
 */
@NBSInstrumented
public abstract class BaseDao {

	/** 逻辑软删除sql */
	private static final String softDeleteSql = " set is_deleted = " + CommonAttributes.TRUE
			+ ", edit_date = ?, is_pushed = " + CommonAttributes.FALSE + " where id = ?";

	/**
	 * Passed to HttpUtils on every REST call; it stays null until setContext is called.
	 */
	protected Context context;

	public void setContext(Context context) {
		this.context = context;
	}

	/**
	 * Runs one statement on the shared database with bindArgs filling its ? placeholders. A
	 * RuntimeException from execution becomes a DbException, while getDb already throws its own
	 * DbException.
	 */
	protected void execSQL(String sql, Object... bindArgs) throws DbException {
		try {
			SQLiteDatabase db = getDb();
			if (db instanceof SQLiteDatabase) {
				// A non-null database is executed through the instrumentation wrapper instead of
				// directly.
				NBSSQLiteInstrumentation.execSQL(db, sql, bindArgs);
			} else {
				db.execSQL(sql, bindArgs);
			}
		} catch (RuntimeException e) {
			throw new DbException(e);
		}
	}

	/**
	 * 获取数据库实例。
	 * 
	 */
	protected SQLiteDatabase getDb() throws DbException {
		// The static helper reads the instance that SQLiteOpenHelper.getInstance stored, so
		// getInstance must have run with a Context first.
		try {
			return SQLiteOpenHelper.getDb();
		} catch (RuntimeException e) {
			throw new DbException(e);
		}
	}

	/**
	 * 结束<strong>SQLiteDatabase</strong>实例的数据库事务。
	 * 
	 */
	protected static void endTransaction(SQLiteDatabase db) throws DbException {
		try {
			// The helper ends the transaction only when db is non-null, open and writable; other
			// cases return quietly.
			SQLiteOpenHelper.endTransaction(db);
		} catch (RuntimeException e) {
			throw new DbException(e);
		}
	}

	/**
	 * 关闭<strong>Cursor</strong>实例。
	 * 
	 */
	protected void closeCursor(Cursor cursor) throws DbException {
		try {
			// A null cursor is a no-op in the helper.
			SQLiteOpenHelper.closeCursor(cursor);
		} catch (RuntimeException e) {
			throw new DbException(e);
		}
	}
	
	/************************* REST Operations *************************/
	
	//get
	protected <T> T getObject(String uri, String operation, String id, Class<T> tClass) throws DbException, HttpException {
		// uri is a format pattern whose first specifier takes the id, e.g. "/item/%s" with id "7"
		// becomes "/item/7".
		uri = String.format(uri, id);
		Message message = HttpUtils.sendSyncReturnMessage(context,
				HttpRequest.HttpMethod.GET, uri, operation);
		// extractContent throws on any non-zero status, so only a successful body reaches the JSON
		// parser.
		String content = extractContent(message);
		return JSONUtils.parseObject(content, tClass);
	}
	
	//get list
	protected <T> List<T> getList(String uri, String operation, FieldFilter[] fieldFilters, FieldOrder[] fieldOrders, Pageable pageable, Class<T> tClass) throws DbException, HttpException {
		if(pageable != null){
			// Any supplied pageable is mutated to 999 rows, replacing the caller's page size,
			// while its page number is kept; a null pageable sends no paging parameters.
			pageable.setRows(999);
		}
		String fetchList = fetchWithQuery(uri, operation, fieldFilters, fieldOrders, pageable);
		return JSONUtils.parseArray(fetchList, tClass);
	}
	
	//get queryObject
	protected <T> T queryObject(String uri, String operation, FieldFilter[] fieldFilters, FieldOrder[] fieldOrders, Pageable pageable, Class<T> tClass) throws DbException, HttpException {
		// Builds the same query string as getList but keeps the caller's rows value, and parses
		// the body as one object of tClass.
		String result = fetchWithQuery(uri, operation, fieldFilters, fieldOrders, pageable);
		return JSONUtils.parseObject(result, tClass);
	}
	
	//post
	protected void insert(String uri, String operation, BaseEntity entity) throws DbException, HttpException {
		RequestParams params = new RequestParams();

		// The entity is serialized to JSON and sent as a UTF-8 request body; the uri is used as
		// given, with no id formatted in.
		String json = JSONUtils.toJSONString(entity);
		try {
			StringEntity stringEntity = new StringEntity(json, "UTF-8");
			params.setBodyEntity(stringEntity);
		} catch (UnsupportedCharsetException e) {
		}

		Message result = HttpUtils.sendSyncReturnMessage(context, HttpRequest.HttpMethod.POST, uri, operation, params);
		// 返回主键Id，赋值给bean的id字段
		String id = extractContent(result);
		// The returned content is taken as the new id; an empty or null body leaves the entity's
		// current id unchanged.
		if (StringUtils.isNotEmpty(id)) {
			entity.setId(id);
		}
	}
	
	//put
	protected void update2(String uri, String operation, BaseEntity entity) throws DbException, HttpException {
		// The entity's own id fills the uri pattern, so it must be set before the update is sent.
		uri = String.format(uri, entity.getId());
		
		RequestParams params = new RequestParams();
		
		String json = JSONUtils.toJSONString(entity);
		try {
			StringEntity stringEntity = new StringEntity(json, "UTF-8");
			params.setBodyEntity(stringEntity);
		} catch (UnsupportedCharsetException e) {
		}

		Message result = HttpUtils.sendSyncReturnMessage(context, HttpRequest.HttpMethod.PUT, uri, operation, params);
		// Called only for its status check; the content is dropped, so a rejected update surfaces
		// solely as an exception.
		extractContent(result);
	}
	
	//delete
	protected void delete2(String uri, String operation, String id) throws DbException, HttpException {
		// Same pattern as getObject: the id fills the uri, and a non-zero status throws.
		uri = String.format(uri, id);
		Message result = HttpUtils.sendSyncReturnMessage(context,
				HttpRequest.HttpMethod.DELETE, uri, operation);
		extractContent(result);
	}
	
	protected String extractContent(Message message) throws DbException, UpdateDirtyDataException {
		if (message == null) {
			// A null message becomes a DbException with a fixed text instead of the server's
			// content.
			throw new DbException("Result from server is not correct.");
		} else {
			String content = message.getContent();
			int status = message.getStatus();
			// Status 0 is the only success. 101, 102, 103 and 105 map to their specific exceptions
			// with the server content as message, and every other value, e.g. 104 or -1, becomes a
			// plain DbException.
			switch (status) {
			case 0:
				// Logs the body only when logging is enabled, so the string concatenation is
				// skipped otherwise.
				if (LogUtils.IS_ENABLED) {
					LogUtils.d(TAG, "Responsed content from server is " + content
							+ ".");
				}
				break;
			case 101:
				throw new UpdateDirtyDataException(content);
			case 102:
				throw new DeleteReferencedDataException(null, content);
			case 103:
				throw new AlreadyExistsException(null, content);
			case 105:
				throw new OnhandNumException(content);
			default:
				throw new DbException(content);
			}
			return content;
		}
	}
	
	/**
	 * Filters and orders are each JSON-encoded into one query parameter, added only when the array
	 * is non-null and non-empty. page and rows are added together only when pageable is non-null,
	 * so null filters, null orders and null pageable send a GET with no query parameters.
	 */
	private String fetchWithQuery(String uri, String operation, FieldFilter[] fieldFilters, FieldOrder[] fieldOrders, Pageable pageable) throws DbException, HttpException {
		RequestParams params = new RequestParams();
		if(ArrayUtils.isNotEmpty(fieldFilters)){
			params.addQueryStringParameter("fieldFilters", JSONUtils.toJSONString(fieldFilters));
		}
		if(ArrayUtils.isNotEmpty(fieldOrders)){
			params.addQueryStringParameter("fieldOrders", JSONUtils.toJSONString(fieldOrders));
		}
		if(pageable != null){
			params.addQueryStringParameter("page", String.valueOf(pageable.getPage()));
			params.addQueryStringParameter("rows", String.valueOf(pageable.getRows()));
		}
		Message message = HttpUtils.sendSyncReturnMessage(context, HttpRequest.HttpMethod.GET, uri, operation, params);
		return extractContent(message);
	}

	/************************* REST Operations *************************/

	/**
	 * 抛出<strong>DbException</strong>异常。
	 * 
	 * @param errorMessages
	 *                错误信息
	 */
	protected void throwDbException(String... errorMessages)
			throws DbException {
		// Only the first message is used and any extra ones are ignored; a null or empty array
		// gives a DbException without a message.
		if (ArrayUtils.isNotEmpty(errorMessages)) {
			throw new DbException(errorMessages[0]);
		} else {
			throw new DbException();
		}
	}

	/**
	 * 抛出<strong>OutOfRangeException</strong>异常。
	 * 
	 * @param errorMessages
	 *                错误信息
	 */
	protected void throwOutOfRangeException(String... errorMessages)
			throws OutOfRangeException {
		// Same rule as throwDbException: the first message or none.
		if (ArrayUtils.isNotEmpty(errorMessages)) {
			throw new OutOfRangeException(errorMessages[0]);
		} else {
			throw new OutOfRangeException();
		}
	}

	/**
	 * 检查<strong>String</strong>实例非空。
	 * 
	 * @param value
	 *                目标值
	 * @param errorMessages
	 *                错误信息
	 */
	protected void checkNotBlank(String value, String... errorMessages)
			throws DbException {
		// Blank covers null, zero-length and whitespace-only strings, so "  " fails here but
		// passes checkNotEmpty.
		if (StringUtils.isBlank(value)) {
			throwDbException(errorMessages);
		}
	}

	/**
	 * 检查<strong>String</strong>实例非空。
	 * 
	 * @param value
	 *                目标值
	 * @param errorMessages
	 *                错误信息
	 */
	protected void checkNotEmpty(String value, String... errorMessages)
			throws DbException {
		// Only null or zero-length strings throw; whitespace-only text passes.
		if (StringUtils.isEmpty(value)) {
			throwDbException(errorMessages);
		}
	}

	/**
	 * 检查<strong>Object</strong>实例非空。
	 * 
	 * @param value
	 *                目标值
	 * @param errorMessages
	 *                错误信息
	 */
	protected void checkNotNull(Object value, String... errorMessages) throws DbException {
		if (value == null) {
			throwDbException(errorMessages);
		}
	}

	/**
	 * 检查<strong>Collection</strong>实例非空。
	 * 
	 * @param list
	 *                目标集合
	 * @param errorMessages
	 *                错误信息
	 */
	protected void checkCollectionNotEmpty(Collection<?> list, String... errorMessages)
			throws DbException {
		// Both a null and a zero-size collection throw.
		if (CollectionUtils.isEmpty(list)) {
			throwDbException(errorMessages);
		}
	}

	/**
	 * 检查<strong>BigDecimal</strong>实例是否在指定范围内。
	 * 
	 * @param number
	 *                目标数值
	 * @param errorMessages
	 *                错误信息
	 */
	protected void checkInRange(BigDecimal number, String... errorMessages)
			throws OutOfRangeException {
		// A null number passes unchecked. The bounds are inclusive, so values equal to MAX or MIN
		// pass, and compareTo ignores scale, so 1.0 and 1.00 compare as equal.
		if (number != null) { // 先判断非空
			if (number.compareTo(CommonAttributes.MAX_NUMBER_VALUE_BIG_DECIMAL) > 0
					|| number.compareTo(CommonAttributes.MIN_NUMBER_VALUE_BIG_DECIMAL) < 0) {
				throwOutOfRangeException(errorMessages);
			}
		}
	}

	/** TAG */
	protected static final String TAG = "BaseDao";

}
