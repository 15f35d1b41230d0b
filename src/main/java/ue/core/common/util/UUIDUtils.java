/*
 * Creates 32-character hex primary keys from random UUIDs and checks whether strings have that
 * shape.
 */
package ue.core.common.util;

import java.util.UUID;
import java.util.regex.Pattern;

/**
 * 主键工具类。主键是32位小写十六进制的UUID（不含“-”）。
 */
public final class UUIDUtils {

    /**
     * Upper-case hex digits also pass; matches() requires the whole string to fit, so 31 or 33
     * characters fail.
     */
    private static final Pattern UUID_PATTERN = Pattern.compile("[0-9a-fA-F]{32}");

    private UUIDUtils() {
    }

    /**
     * 生成新的主键。
     */
    public static String generate() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    /**
     * 是否是主键格式的字符串。
     */
    public static boolean isUUID(String value) {
        return value != null && UUID_PATTERN.matcher(value).matches();
    }
}
