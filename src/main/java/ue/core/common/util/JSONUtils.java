/*
 * Wraps Fastjson parsing and serialization so that failures come back as null instead of a thrown
 * RuntimeException, with the failing JSON text logged when logging is on. Loading the class also
 * changes Fastjson's process-wide default serializer flags.
 */
package ue.core.common.util;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.parser.Feature;
import com.alibaba.fastjson.parser.ParserConfig;
import com.alibaba.fastjson.serializer.SerializerFeature;

import java.lang.reflect.Type;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

import ue.core.common.vo.Message;

/**
 * A utility class to manipulate JSON text. 底层依赖Fastjson来实现。
 * 
 */
public final class JSONUtils {
	static {
		// 设置一些默认的序列化属性
		JSON.DEFAULT_GENERATE_FEATURE |= SerializerFeature.UseSingleQuotes
				.getMask();
		// These flags are OR-ed into Fastjson's global default, so every serialization that uses
		// the defaults is affected, not only calls made through this class. Output uses single
		// quotes, and circular reference detection is turned off.
		JSON.DEFAULT_GENERATE_FEATURE |= SerializerFeature.DisableCircularReferenceDetect
				.getMask();
	}

	private JSONUtils() {
	}

	/**
	 * HttpUtils uses this to turn a response body into a Message. Null or empty text returns null
	 * without calling the parser, and malformed JSON is logged with its text and also yields null.
	 */
	public static final Message parseMessage(String text) {
		if (StringUtils.isNotEmpty(text)) {
			try {
				return JSON.parseObject(text, Message.class);
			} catch (RuntimeException e) {
				if (LogUtils.IS_ENABLED) {
					LogUtils.e("Failed to convert json ( " + text
							+ " ) to Message object.", e);
				}
			}
		}
		return null;
	}

	public static final <T> T parseObject(String text, Class<T> clazz) {
		if (StringUtils.isNotEmpty(text)) {
			try {
				return JSON.parseObject(text, clazz);
			} catch (RuntimeException e) {
				if (LogUtils.IS_ENABLED) {
					LogUtils.e("Failed to convert json ( " + text
							+ " ) to object.", e);
				}
			}
		}
		return null;
	}

	/**
	 * Passes the type, parser config and feature flags through unchanged; only the empty check and
	 * the error handling are added.
	 */
	public static final <T> T parseObject(String text, Type type,
			ParserConfig config, int features, Feature... featureValues) {
		if (StringUtils.isNotEmpty(text)) {
			try {
				return JSON.parseObject(text, type, config, features,
						featureValues);
			} catch (RuntimeException e) {
				if (LogUtils.IS_ENABLED) {
					LogUtils.e("Failed to convert json ( " + text
							+ " ) to object.", e);
				}
			}
		}
		return null;
	}

	/**
	 * Returns null, not an empty list, for empty input or a parse failure, so callers must check
	 * for null.
	 */
	public static final <T> List<T> parseArray(String text, Class<T> clazz) {
		if (StringUtils.isNotEmpty(text)) {
			try {
				return JSON.parseArray(text, clazz);
			} catch (RuntimeException e) {
				if (LogUtils.IS_ENABLED) {
					LogUtils.e("Failed to convert json ( " + text
							+ " ) to object.", e);
				}
			}
		}
		return null;
	}

	/**
	 * The given features are added on top of the global defaults set in the static block. On
	 * failure the error goes to LogUtils.e, which checks IS_ENABLED itself, and null is returned.
	 */
	public static final String toJSONString(Object object,
			SerializerFeature... features) {
		String text = null;
		try {
			text = JSON.toJSONString(object, features);
		} catch (RuntimeException e) {
			LogUtils.e("Failed to convert object to JSON.", e);
		}
		return text;
	}
}
