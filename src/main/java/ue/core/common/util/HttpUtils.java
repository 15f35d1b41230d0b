/*
 * Wraps two xUtils HTTP clients that share one user agent string: a 15000 ms client used by every
 * request and download except one, and a 90000 ms client used only by
 * sendSyncReturnMessageForSync. Both are static and stay null until refresh builds them, so
 * refresh must run before any send or download call. The context-taking variants pass through
 * buildRequestParams, which adds an Accept header and a Bearer Authorization header built from the
 * access token PrincipalUtils returns. The deprecated overloads and the plain sendSync overloads
 * send without those headers. Synchronous calls rethrow the library's exception as an Apache
 * HttpException with the original kept as its cause, and the Message variants read the body and
 * parse it through JSONUtils.parseMessage.
 */
package ue.core.common.util;

import android.content.Context;
import android.os.Build;

import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseStream;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;

import java.io.File;
import java.io.IOException;

import org.apache.http.HttpException;

import ue.core.common.vo.Message;

/**
 * 包装了 Http Client，用于与后台进行数据交互.
 * 
 */
public final class HttpUtils {
	/**
	 * Log tag for the timing messages written on the long sync call and on response parsing.
	 */
	private static final String TAG = HttpUtils.class.getSimpleName();

	public static final String AUTHORIZATION_HEADER = "Authorization";
	/**
	 * Ends in a space, so a token abc becomes the header value Bearer abc.
	 */
	public static final String AUTHORIZATION_HEADER_BEARER = "Bearer ";
	
	/**
	 * Client used by every send and download except sendSyncReturnMessageForSync; it is null until
	 * refresh runs.
	 */
	private static com.lidroid.xutils.HttpUtils shortTimeoutUtils;
	
	/**
	 * Client used only by sendSyncReturnMessageForSync; it is null until refresh runs.
	 */
	private static com.lidroid.xutils.HttpUtils longTimeoutUtils;

	/**
	 * 重新创建内部使用的 Http Client.
	 * 
	 * @param context
	 *            上下文
	 */
	public static void refresh(Context context) {
		// The user agent is read once and given to both clients, so a change in version or IMEI
		// takes effect only on the next refresh.
		String userAgent = getUserAgent(context);
		// 15 * 1000 gives 15000, which is passed to the library constructor as the timeout along
		// with the user agent.
		shortTimeoutUtils = new com.lidroid.xutils.HttpUtils(15 * 1000, userAgent);
		configureCache(shortTimeoutUtils);
		
		// 同步数据使用90秒的超时时间
		longTimeoutUtils = new com.lidroid.xutils.HttpUtils(90 * 1000, userAgent);
		configureCache(longTimeoutUtils);
	}

	/**
	 * 获得用户代理的字符串，包括应用版本，厂商，手机型号，OS版本，API级别，读取到的IMEI.
	 * 
	 * @param context
	 *            上下文
	 * 
	 * @return 返回用户代理的字符串
	 * @see ContextUtils#getVersionCode
	 * @see ContextUtils#getVersionName
	 * @see ContextUtils#getImei
	 */
	public static String getUserAgent(Context context) {
		// @formatter:off
        return String.format("YKX/%d/%s (%s; %s; Android/%s; API/%d; IMEI/%s)",
	        ContextUtils.getVersionCode(context),
	        ContextUtils.getVersionName(context),
	        Build.MANUFACTURER,
	        Build.MODEL,
	        Build.VERSION.RELEASE,
	        Build.VERSION.SDK_INT,
	        ContextUtils.getImei(context));
        // @formatter:on
	}

	/**
	 * 设置缓存.
	 * 
	 * @param httpUtils
	 *            需要配置缓存的HttpUtils对象
	 * @see com.lidroid.xutils.HttpUtils
	 */
	private static void configureCache(com.lidroid.xutils.HttpUtils httpUtils) {
		// A cache size of zero, plus zero default and current expiry, means no response is kept
		// for reuse and each call goes to the server.
		httpUtils.configHttpCacheSize(0);
		httpUtils.configDefaultHttpCacheExpiry(0);
		httpUtils.configCurrentHttpCacheExpiry(0);
	}

	/**
	 * 根据{@link HttpException}判断是否是未认证的Exception.
	 * 
	 * @param e
	 *            需要判断的异常
	 * @return 是否是因未经认证而失败
	 */
	public static boolean isUnauthenticatedHttpException(HttpException e) {
		// Meant for exceptions from this class's synchronous methods, which wrap the library
		// exception as the cause. It returns true only when that cause's message is exactly
		// Unauthorized, and false for null input or a missing cause.
		return e != null && e.getCause() != null
				&& "Unauthorized".equals(e.getCause().getMessage());
	}

	/**
	 * 历史遗留的方法，不附加认证信息.
	 * 
	 * @param httpMethod
	 *            {@link com.lidroid.xutils.http.client.HttpRequest.HttpMethod}
	 * @param url
	 *            url
	 * @param requestCallBack
	 *            回调
	 * @return {@link HttpHandler} 返回一个HttpHandler.不是httpclient包的对象
	 */
	@Deprecated
	public static <T> HttpHandler<T> send(HttpMethod httpMethod, String url,
			RequestCallBack<T> requestCallBack) {
		// Sends with no Accept or Authorization header, because these overloads skip
		// buildRequestParams.
		return shortTimeoutUtils.send(httpMethod, url, requestCallBack);
	}

	/**
	 * 历史遗留的方法，不附加认证信息.
	 * 
	 * @param httpMethod
	 *            {@link com.lidroid.xutils.http.client.HttpRequest.HttpMethod}
	 * @param url
	 *            url
	 * @param params
	 *            请求参数
	 * @param requestCallBack
	 *            回调
	 * @return {@link HttpHandler} 返回一个HttpHandler.不是httpclient包的对象
	 */
	@Deprecated
	public static <T> HttpHandler<T> send(HttpMethod httpMethod, String url,
			RequestParams params, RequestCallBack<T> requestCallBack) {
		return shortTimeoutUtils.send(httpMethod, url, params, requestCallBack);
	}

	public static ResponseStream sendSync(HttpMethod httpMethod, String url)
			throws HttpException {
		// The library's checked exception is rethrown as the Apache HttpException, with the
		// original kept as cause for isUnauthenticatedHttpException to inspect.
		try {
			return shortTimeoutUtils.sendSync(httpMethod, url);
		} catch (com.lidroid.xutils.exception.HttpException e) {
			throw new HttpException("Encountered a network error.", e);
		}
	}

	public static ResponseStream sendSync(HttpMethod httpMethod, String url,
			RequestParams params) throws HttpException {
		try {
			return shortTimeoutUtils.sendSync(httpMethod, url, params);
		} catch (com.lidroid.xutils.exception.HttpException e) {
			throw new HttpException("Encountered a network error.", e);
		}
	}

	public static <T> HttpHandler<T> send(Context context,
			HttpMethod httpMethod, String url, String contentType,
			RequestCallBack<T> requestCallBack) {
		// Starts from fresh params, so the request carries only the Accept and Authorization
		// headers.
		RequestParams params = buildRequestParams(context, null, contentType);
		return shortTimeoutUtils.send(httpMethod, url, params, requestCallBack);
	}

	public static <T> HttpHandler<T> send(Context context,
			HttpMethod httpMethod, String url, String contentType,
			RequestParams params, RequestCallBack<T> requestCallBack) {
		// The headers are added in place to the caller's params object, and that same object is
		// sent.
		RequestParams finalParams = buildRequestParams(context, params,
				contentType);
		return shortTimeoutUtils.send(httpMethod, url, finalParams,
				requestCallBack);
	}

	public static Message sendSyncReturnMessage(Context context,
			HttpMethod httpMethod, String url, String contentType)
			throws HttpException {
		// Blocks the calling thread while the request runs. A null Message comes back when the
		// body cannot be read, is empty, or is not valid JSON.
		RequestParams params = buildRequestParams(context, null, contentType);
		ResponseStream responseStream = null;
		try {
			responseStream = shortTimeoutUtils.sendSync(httpMethod, url,
					params);
		} catch (com.lidroid.xutils.exception.HttpException e) {
			throw new HttpException("Encountered a network error.", e);
		}
		return toMessage(responseStream);
	}

	public static Message sendSyncReturnMessage(Context context,
			HttpMethod httpMethod, String url, String contentType,
			RequestParams params) throws HttpException {
		RequestParams finalParams = buildRequestParams(context, params,
				contentType);
		ResponseStream responseStream = null;
		try {
			responseStream = shortTimeoutUtils.sendSync(httpMethod, url,
					finalParams);
		} catch (com.lidroid.xutils.exception.HttpException e) {
			throw new HttpException("Encountered a network error.", e);
		}
		return toMessage(responseStream);
	}

	public static Message sendSyncReturnMessageForSync(Context context,
			HttpMethod httpMethod, String url, String contentType,
			RequestParams params) throws HttpException {
		RequestParams finalParams = buildRequestParams(context, params,
				contentType);
		ResponseStream responseStream = null;
		try {
			// The elapsed time is measured only when logging is on, so the disabled path makes no
			// clock calls. Both branches send the same request on the 90000 ms client.
			if (LogUtils.IS_ENABLED) {
				long startTime = System.currentTimeMillis();
				responseStream = longTimeoutUtils.sendSync(httpMethod, url,
						finalParams);
				long endTime = System.currentTimeMillis();
				LogUtils.d(TAG, "Responsed from remote http server, cost time "
						+ (endTime - startTime) + " ms.");
			} else {
				responseStream = longTimeoutUtils.sendSync(httpMethod, url,
						finalParams);
			}
		} catch (com.lidroid.xutils.exception.HttpException e) {
			throw new HttpException("Encountered a network error.", e);
		}
		return toMessage(responseStream);
	}

	/**
	 * Mutates and returns the given params, or a new instance when params is null. A null
	 * contentType leaves Accept unset and a null token leaves Authorization unset. For example,
	 * contentType application/json with token abc yields Accept: application/json and
	 * Authorization: Bearer abc.
	 */
	private static RequestParams buildRequestParams(Context context,
			RequestParams params, String contentType) {
		RequestParams finalParams = params;
		if (finalParams == null) {
			finalParams = new RequestParams();
		}

		if (contentType != null) {
			finalParams.setHeader("Accept", contentType);
		}

		String accessToken = PrincipalUtils.getAccessToken(context);
		if (accessToken != null) {
			finalParams.setHeader(AUTHORIZATION_HEADER,
					AUTHORIZATION_HEADER_BEARER + accessToken);
		}

		return finalParams;
	}

	/**
	 * Returns null when the stream is null, when parsing fails, or when reading fails. A read
	 * failure is only logged; respData then stays null, which parseMessage treats as empty.
	 */
	private static Message toMessage(ResponseStream responseStream) {
		Message result = null;
		String respData = null;
		if (responseStream != null) {
			try {
				respData = responseStream.readString();
			} catch (IOException e) {
				if (LogUtils.IS_ENABLED) {
					com.lidroid.xutils.util.LogUtils.w(TAG, e);
				}
			}
			if (LogUtils.IS_ENABLED) {
				long startTime = System.currentTimeMillis();
				result = JSONUtils.parseMessage(respData);
				long endTime = System.currentTimeMillis();
				LogUtils.d(TAG, "Converted content to object, cost time "
						+ (endTime - startTime) + " ms.");
			} else {
				result = JSONUtils.parseMessage(respData);
			}
		}
		return result;
	}

	/** 下载文件 **/

	public static HttpHandler<File> download(String url, String target,
			RequestCallBack<File> callback) {
		// Downloads run on the short-timeout client and get no Authorization or Accept header,
		// unlike the context-taking send methods.
		return shortTimeoutUtils.download(url, target, callback);
	}

	public static HttpHandler<File> download(String url, String target,
			boolean autoResume, RequestCallBack<File> callback) {
		return shortTimeoutUtils.download(url, target, autoResume, callback);
	}

	public static HttpHandler<File> download(String url, String target,
			boolean autoResume, boolean autoRename, RequestCallBack<File> back) {
		return shortTimeoutUtils.download(url, target, autoResume, autoRename,
				back);
	}

	public static HttpHandler<File> download(String url, String target,
			RequestParams params, RequestCallBack<File> callback) {
		return shortTimeoutUtils.download(url, target, params, callback);
	}

	public static HttpHandler<File> download(String url, String target,
			RequestParams params, boolean autoResume, RequestCallBack<File> callback) {
		return shortTimeoutUtils.download(url, target, params, autoResume,
				callback);
	}

	public static HttpHandler<File> download(String url, String target,
			RequestParams params, boolean autoResume, boolean autoRename,
			RequestCallBack<File> callback) {
		return shortTimeoutUtils.download(url, target, params, autoResume,
				autoRename, callback);
	}

	/**
	 * These overloads also pass the HTTP method through, and like the others they delegate
	 * unchanged to the short-timeout client.
	 */
	public static HttpHandler<File> download(HttpMethod method, String url,
			String target, RequestParams params, RequestCallBack<File> callback) {
		return shortTimeoutUtils.download(method, url, target, params, callback);
	}

	public static HttpHandler<File> download(HttpMethod method, String url,
			String target, RequestParams params, boolean autoResume,
			RequestCallBack<File> callback) {
		return shortTimeoutUtils.download(method, url, target, params,
				autoResume, callback);
	}

	public static HttpHandler<File> download(HttpMethod method, String url,
			String target, RequestParams params, boolean autoResume,
			boolean autoRename, RequestCallBack<File> callback) {
		return shortTimeoutUtils.download(method, url, target, params,
				autoResume, autoRename, callback);
	}
}
