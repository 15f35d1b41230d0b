package ue.core.common.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.Closeable;
import java.io.IOException;

import com.lidroid.xutils.http.client.HttpRequest;

import org.apache.http.HttpException;

import ue.core.common.constant.Urls;

/**
 * 网络相关操作.
 * 
 */
public final class NetworkUtils {
	/**
	 * 构造方法私有，不提供外部实例化.
	 */
	private NetworkUtils() {
	}

	/**
	 * 检测移动设备是否有网络连接，不代表能够通过网络访问.
	 * 
	 * @param context
	 *            上下文.
	 * @return 返回检测网络连接的情况 <li>true: 网络正常</li><li>false: 网络断开</li>
	 */
	public static boolean isAvailable(Context context) {
		// True when Wi-Fi or mobile data reports CONNECTED; other network types are never checked,
		// and a missing service gives false.
		ConnectivityManager conManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		boolean connected = false;
		if (conManager != null) {
			NetworkInfo networkInfo;
			// Wi-Fi is checked first; mobile data is queried only when Wi-Fi is not connected.
			networkInfo = conManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
			if (networkInfo != null) {
				NetworkInfo.State wifiState = networkInfo.getState();
				connected = NetworkInfo.State.CONNECTED.equals(wifiState);
			}
			if (!connected) {
				networkInfo = conManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
				if (networkInfo != null) {
					NetworkInfo.State mobileState = networkInfo.getState();
					connected = NetworkInfo.State.CONNECTED.equals(mobileState);
				}
			}
		}
		return connected;
	}

	/**
	 * 检测移动设备是否能够从网络访问.
	 * 
	 * @param context
	 *            上下文
	 * @return 返回检测网络连接的情况 <li>true: 网络正常</li><li>false: 网络断开</li>
	 */
	public static boolean isAccessable(Context context) {
		if (isAvailable(context)) {
			try {
				// Any response the client does not raise as an exception counts as reachable, and
				// the returned stream is closed without being read.
				Object response = HttpUtils.sendSync(HttpRequest.HttpMethod.GET, Urls.SCHEME_AUTHORITY);
				if (response instanceof Closeable) {
					try {
						((Closeable) response).close();
					} catch (IOException ignored) {
					}
				}
				return true;
			} catch (HttpException e) {
				if (LogUtils.IS_ENABLED) {
					LogUtils.d("Encountered an error when detecting network access.", e);
				}
			}
		}
		return false;
	}
}
