package ue.core.common.util;

import android.util.Log;

import com.lidroid.xutils.util.OtherUtils;

/**
 * 代替{@link Log}的工具类。
 * 
 */
public class LogUtils {
	/**
	 * Public and mutable; every method in this class and many callers read this flag at call time,
	 * so switching it takes effect immediately.
	 */
	public static boolean IS_ENABLED = true;
	
	/**
	 * Prevent external instantiation.
	 */
	private LogUtils() {
	}
	
	/**
	 * Send a verbose log message.
	 * 
	 * @param msg
	 *            The message you would like logged.
	 */
	public static void v(String msg) {
		if (IS_ENABLED) {
			// The tag names the caller, e.g. "HomeActivity.onCreate(L:42)"; this depends on
			// OtherUtils finding the right stack frame, so wrapping these methods in another
			// helper would change the tag.
			String tag = callerTag(OtherUtils.getCallerStackTraceElement());
			Log.v(tag, msg);
		}
	}

	/**
	 * Send a verbose log message.
	 * 
	 * @param msg
	 *            The message you would like logged.
	 * @param e
	 *            A Throwable which is logged.
	 */
	public static void v(String msg, Throwable e) {
		if (IS_ENABLED) {
			String tag = callerTag(OtherUtils.getCallerStackTraceElement());
			Log.v(tag, msg, e);
		}
	}

	/**
	 * Send a verbose log message.
	 * 
	 * @param tag
	 *            Used to identify the source of a log message. It usually
	 *            identifies the class or activity where the log call occurs.
	 * @param msg
	 *            The message you would like logged.
	 */
	public static void v(String tag, String msg) {
		if (IS_ENABLED) {
			Log.v(tag, msg);
		}
	}

	/**
	 * Send a verbose log message.
	 * 
	 * @param tag
	 *            Used to identify the source of a log message. It usually
	 *            identifies the class or activity where the log call occurs.
	 * @param msg
	 *            The message you would like logged.
	 * @param e
	 *            A Throwable which is logged.
	 */
	public static void v(String tag, String msg, Throwable e) {
		if (IS_ENABLED) {
			Log.v(tag, msg, e);
		}
	}

	/**
	 * Send a debug log message.
	 * 
	 * @param msg
	 *            The message you would like logged.
	 */
	public static void d(String msg) {
		if (IS_ENABLED) {
			String tag = callerTag(OtherUtils.getCallerStackTraceElement());
			Log.d(tag, msg);
		}
	}

	/**
	 * Send a debug log message.
	 * 
	 * @param msg
	 *            The message you would like logged.
	 * @param e
	 *            A Throwable which is logged.
	 */
	public static void d(String msg, Throwable e) {
		if (IS_ENABLED) {
			String tag = callerTag(OtherUtils.getCallerStackTraceElement());
			Log.d(tag, msg, e);
		}
	}

	/**
	 * Send a debug log message.
	 * 
	 * @param tag
	 *            Used to identify the source of a log message. It usually
	 *            identifies the class or activity where the log call occurs.
	 * @param msg
	 *            The message you would like logged.
	 */
	public static void d(String tag, String msg) {
		if (IS_ENABLED) {
			Log.d(tag, msg);
		}
	}

	/**
	 * Send a debug log message.
	 * 
	 * @param tag
	 *            Used to identify the source of a log message. It usually
	 *            identifies the class or activity where the log call occurs.
	 * @param msg
	 *            The message you would like logged.
	 * @param e
	 *            A Throwable which is logged.
	 */
	public static void d(String tag, String msg, Throwable e) {
		if (IS_ENABLED) {
			Log.d(tag, msg, e);
		}
	}

	/**
	 * Send an informational log message.
	 * 
	 * @param msg
	 *            The message you would like logged.
	 */
	public static void i(String msg) {
		if (IS_ENABLED) {
			String tag = callerTag(OtherUtils.getCallerStackTraceElement());
			Log.i(tag, msg);
		}
	}

	/**
	 * Send an informational log message.
	 * 
	 * @param msg
	 *            The message you would like logged.
	 * @param e
	 *            A Throwable which is logged.
	 */
	public static void i(String msg, Throwable e) {
		if (IS_ENABLED) {
			String tag = callerTag(OtherUtils.getCallerStackTraceElement());
			Log.i(tag, msg, e);
		}
	}

	/**
	 * Send an informational log message.
	 * 
	 * @param tag
	 *            Used to identify the source of a log message. It usually
	 *            identifies the class or activity where the log call occurs.
	 * @param msg
	 *            The message you would like logged.
	 */
	public static void i(String tag, String msg) {
		if (IS_ENABLED) {
			Log.i(tag, msg);
		}
	}

	/**
	 * Send an informational log message.
	 * 
	 * @param tag
	 *            Used to identify the source of a log message. It usually
	 *            identifies the class or activity where the log call occurs.
	 * @param msg
	 *            The message you would like logged.
	 * @param e
	 *            A Throwable which is logged.
	 */
	public static void i(String tag, String msg, Throwable e) {
		if (IS_ENABLED) {
			Log.i(tag, msg, e);
		}
	}

	/**
	 * Send a warning log message.
	 * 
	 * @param msg
	 *            The message you would like logged.
	 */
	public static void w(String msg) {
		if (IS_ENABLED) {
			String tag = callerTag(OtherUtils.getCallerStackTraceElement());
			Log.w(tag, msg);
		}

	}

	/**
	 * Send a warning log message.
	 * 
	 * @param msg
	 *            The message you would like logged.
	 * @param e
	 *            A Throwable which is logged.
	 */
	public static void w(String msg, Throwable e) {
		if (IS_ENABLED) {
			String tag = callerTag(OtherUtils.getCallerStackTraceElement());
			Log.w(tag, msg, e);
		}
	}

	/**
	 * Send a warning log message.
	 * 
	 * @param tag
	 *            Used to identify the source of a log message. It usually
	 *            identifies the class or activity where the log call occurs.
	 * @param msg
	 *            The message you would like logged.
	 */
	public static void w(String tag, String msg) {
		if (IS_ENABLED) {
			Log.w(tag, msg);
		}
	}

	/**
	 * Send a warning log message.
	 * 
	 * @param tag
	 *            Used to identify the source of a log message. It usually
	 *            identifies the class or activity where the log call occurs.
	 * @param msg
	 *            The message you would like logged.
	 * @param e
	 *            A Throwable which is logged.
	 */
	public static void w(String tag, String msg, Throwable e) {
		if (IS_ENABLED) {
			Log.w(tag, msg, e);
		}
	}

	/**
	 * Send an error log message.
	 * 
	 * @param msg
	 *            The message you would like logged.
	 */
	public static void e(String msg) {
		if (IS_ENABLED) {
			String tag = callerTag(OtherUtils.getCallerStackTraceElement());
			Log.e(tag, msg);
		}
	}

	/**
	 * Send an error log message.
	 * 
	 * @param msg
	 *            The message you would like logged.
	 * @param e
	 *            A Throwable which is logged.
	 */
	public static void e(String msg, Throwable e) {
		if (IS_ENABLED) {
			String tag = callerTag(OtherUtils.getCallerStackTraceElement());
			Log.e(tag, msg, e);
		}
	}

	/**
	 * Send an error log message.
	 * 
	 * @param tag
	 *            Used to identify the source of a log message. It usually
	 *            identifies the class or activity where the log call occurs.
	 * @param msg
	 *            The message you would like logged.
	 */
	public static void e(String tag, String msg) {
		if (IS_ENABLED) {
			Log.e(tag, msg);
		}
	}

	/**
	 * Send an error log message.
	 * 
	 * @param tag
	 *            Used to identify the source of a log message. It usually
	 *            identifies the class or activity where the log call occurs.
	 * @param msg
	 *            The message you would like logged.
	 * @param e
	 *            A Throwable which is logged.
	 */
	public static void e(String tag, String msg, Throwable e) {
		if (IS_ENABLED) {
			Log.e(tag, msg, e);
		}
	}

	/**
	 * What a Terrible Failure: Used for impossible events.
	 * 
	 * @param msg
	 *            The message you would like logged.
	 */
	public static void wtf(String msg) {
		if (IS_ENABLED) {
			String tag = callerTag(OtherUtils.getCallerStackTraceElement());
			Log.wtf(tag, msg);
		}
	}

	/**
	 * What a Terrible Failure: Used for impossible events.
	 * 
	 * @param msg
	 *            The message you would like logged.
	 * @param e
	 *            A Throwable which is logged.
	 */
	public static void wtf(String msg, Throwable e) {
		if (IS_ENABLED) {
			String tag = callerTag(OtherUtils.getCallerStackTraceElement());
			Log.wtf(tag, msg, e);
		}
	}

	/**
	 * What a Terrible Failure: Used for impossible events.
	 * 
	 * @param tag
	 *            Used to identify the source of a log message. It usually
	 *            identifies the class or activity where the log call occurs.
	 * @param msg
	 *            The message you would like logged.
	 */
	public static void wtf(String tag, String msg) {
		if (IS_ENABLED) {
			Log.wtf(tag, msg);
		}
	}

	/**
	 * What a Terrible Failure: Used for impossible events.
	 * 
	 * @param tag
	 *            Used to identify the source of a log message. It usually
	 *            identifies the class or activity where the log call occurs.
	 * @param msg
	 *            The message you would like logged.
	 * @param e
	 *            A Throwable which is logged.
	 */
	public static void wtf(String tag, String msg, Throwable e) {
		if (IS_ENABLED) {
			Log.wtf(tag, msg, e);
		}
	}
	
	/**
	 * Takes the text after the last '.', so "a.b.Foo$Bar" becomes "Foo$Bar"; a name without a dot
	 * is kept whole because lastIndexOf gives -1 and +1 gives 0.
	 */
	private static String callerTag(StackTraceElement e) {
		// 调用者的简单类名
		String className = e.getClassName();
		String simpleName = className.substring(className.lastIndexOf('.') + 1);
		// getLineNumber can be negative when line information is missing, which then shows as
		// "L:-1" or similar.
		return String.format("%s.%s(L:%d)", simpleName, e.getMethodName(), e.getLineNumber());
	}
}
