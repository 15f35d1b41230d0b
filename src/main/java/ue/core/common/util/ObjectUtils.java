/*
 * Null-tolerant toString and equality helpers.
 */
package ue.core.common.util;

/**
 * 对象工具类。
 */
public final class ObjectUtils {

    private ObjectUtils() {
    }

    /**
     * obj为null时返回空字符串，否则返回obj.toString()。
     */
    public static String toString(Object obj) {
        return obj == null ? "" : obj.toString();
    }

    /**
     * obj为null时返回nullStr，否则返回obj.toString()。
     */
    public static String toString(Object obj, String nullStr) {
        return obj == null ? nullStr : obj.toString();
    }

    /**
     * 两个对象相等，或者都为null时返回true。
     */
    public static boolean equals(Object object1, Object object2) {
        // When object1 is non-null, its own equals decides, so the result follows that class's
        // definition of equality.
        return object1 == null ? object2 == null : object1.equals(object2);
    }
}
