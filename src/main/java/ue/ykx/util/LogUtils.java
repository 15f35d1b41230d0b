/*
 * Debug logging helpers that tag each message with the calling file, method and line, taken from a
 * fresh stack trace. Every public method returns at once because isDebuggable always returns
 * false, so nothing is logged.
 */
package ue.ykx.util;

import android.util.Log;

public class LogUtils
{
	private LogUtils()
	{
	}

	/**
	 * These shared fields carry the caller data from recordCaller to formatMessage; each log
	 * method sets them just before formatting.
	 */
	static int lineNumber;
	static String className = "测试";
	static String methodName;

	private static String formatMessage(String message)
	{
		return new StringBuffer().append(methodName).append("(")
				.append(className).append(":").append(lineNumber).append(")")
				.append(message).toString();
	}

	// 记录调用者的文件名、方法名和行号
	private static void recordCaller(java.lang.StackTraceElement[] elements)
	{
		// Index 1 is the code that called the log method, since index 0 is the log method that
		// created the Throwable.
		className = elements[1].getFileName();
		methodName = elements[1].getMethodName();
		lineNumber = elements[1].getLineNumber();
	}

	public static void e(String message)
	{
		if (!isDebuggable())
			return;
		recordCaller(new Throwable().getStackTrace());
		Log.e(className, formatMessage(message));
	}

	public static void i(String message)
	{
		if (!isDebuggable())
			return;
		recordCaller(new Throwable().getStackTrace());
		Log.i(className, formatMessage(message));
	}

	public static void d(String message)
	{
		if (!isDebuggable())
			return;
		recordCaller(new Throwable().getStackTrace());
		Log.d(className, formatMessage(message));
	}

	public static void v(String message)
	{
		if (!isDebuggable())
			return;
		recordCaller(new Throwable().getStackTrace());
		Log.v(className, formatMessage(message));
	}

	public static void w(String message)
	{
		if (!isDebuggable())
			return;
		recordCaller(new Throwable().getStackTrace());
		Log.w(className, formatMessage(message));
	}

	public static void wtf(String message)
	{
		if (!isDebuggable())
			return;
		recordCaller(new Throwable().getStackTrace());
		Log.wtf(className, formatMessage(message));
	}

	public static boolean isDebuggable()
	{
		return false;
	}
}
