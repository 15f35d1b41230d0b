/*
 * Sizes a HashMap so that a known number of entries fits under the 0.75 load factor.
 */
package ue.core.common.util;

/**
 * HashMap工具类。
 */
public final class HashMapUtils {

    /** HashMap的默认装载因子 */
    private static final float DEFAULT_LOAD_FACTOR = 0.75f;

    private HashMapUtils() {
    }

    /**
     * 放入expectedSize个元素而不扩容的初始容量。
     */
    public static int bestInitialCapacity(int expectedSize) {
        // For 12 entries: 12 / 0.75 = 16, plus 1 gives 17.
        return (int) (expectedSize / DEFAULT_LOAD_FACTOR) + 1;
    }
}
