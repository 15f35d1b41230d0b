package ue.core.common.util;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.BooleanUtils;
import org.apache.commons.lang3.StringUtils;

import ue.core.common.constant.CommonAttributes;
import ue.core.common.query.FieldFilter;
import ue.core.common.query.FieldFilterParameter;

public final class TypeUtils {

    private TypeUtils() {

    }

    public static FieldFilter[] toFieldFilterArray(
            List<FieldFilter> likeFilters, String likeValue, boolean ignoreEmptyValue,
            FieldFilterParameter[] fieldFilterParameters, FieldFilter... fieldFilters) {
        boolean emptyLike = StringUtils.isBlank(likeValue);
        boolean emptyFP = ArrayUtils.isEmpty(fieldFilterParameters);
        boolean emptyFF = ArrayUtils.isEmpty(fieldFilters);

        if (emptyLike && emptyFP && emptyFF) {
            return CommonAttributes.EMPTY_FIELD_FILTERS;
        }

        List<FieldFilter> filters = new ArrayList<>(15);

        if (CollectionUtils.isNotEmpty(likeFilters) && !emptyLike) {
            String prettyLikeValue = toLikePattern(likeValue, ignoreEmptyValue);

            // The like filters are often shared static templates, so each call gets its own copies.
            for (FieldFilter likeFilter : likeFilters) {
                FieldFilter filter = new FieldFilter(likeFilter.getField(), likeFilter.getOperator(), prettyLikeValue, likeFilter.getTableAlias());
                filter.setIsAnd(likeFilter.getIsAnd());
                filters.add(filter);
            }
        }

        if (!emptyFP) {
            for (FieldFilterParameter fp : fieldFilterParameters) {
                FieldFilter[] ffArray = fp.getFieldFilters();

                if (ArrayUtils.isNotEmpty(ffArray)) {
                    filters.addAll(Arrays.asList(ffArray));
                }
            }
        }

        if (!emptyFF) {
            filters.addAll(Arrays.asList(fieldFilters));
        }

        return filters.toArray(CommonAttributes.EMPTY_FIELD_FILTERS);
    }

    public static FieldFilter[] toFieldFilterArray(
            List<FieldFilter> likeFilters, String likeValue,
            FieldFilterParameter[] fieldFilterParameters, FieldFilter... fieldFilters) {
        return toFieldFilterArray(likeFilters, likeValue, false, fieldFilterParameters,
                fieldFilters);
    }

    public static Boolean toBoolean(int value) {
        return value != 0;
    }

    public static Date toDate(long time) {
        return time <= 0 ? null : new Date(time);
    }

    public static BigDecimal toBigDecimal(double value) {
        return new BigDecimal(String.valueOf(value));
    }

    public static <T> T toEnum(String name, Class<T> enumClass) {
        if (enumClass == null || !Enum.class.isAssignableFrom(enumClass)) {
            throw new IllegalArgumentException(
                    "The argument 'enumClass' must be Class of a enum.");
        }

        T result = null;

        if (StringUtils.isNotBlank(name)) {
            T[] values = enumClass.getEnumConstants();

            for (T v : values) {
                if (name.equals(v.toString())) {
                    result = v;
                    break;
                }
            }
        }

        return result;
    }

    public static Long toLong(Date date) {
        return date == null ? null : date.getTime();
    }

    public static double toDouble(BigDecimal bigDecimal) {
        return bigDecimal == null ? 0 : bigDecimal.doubleValue();
    }

    public static Double toDouble(BigDecimal bigDecimal,
            Double defaultDouble) {
        return bigDecimal != null ? Double.valueOf(bigDecimal.doubleValue()) : defaultDouble;
    }

    public static String toString(Enum<?> enumeration) {
        return enumeration == null ? null : enumeration.toString();
    }

    public static Integer toInteger(Boolean value) {
        return BooleanUtils.isTrue(value) ? 1 : 0;
    }

    /**
     * If value is {@code null}, return {@code null}.
     * If value is number, return int of number.
     * If value is boolean, return 0 when value is {@code false}, otherwise 1.
     * Otherwise, return value of {@link Integer#parseInt(String)}.
     * If value cannot convert to int, return {@code null}.
     */
    public static Integer toInteger(Object value) {
        if (value != null) {
            if (value instanceof Long) {
                return ((Long) value).intValue();
            }

            if (value instanceof Number) {
                return ((Number) value).intValue();
            }

            if (value instanceof Boolean) {
                return ((Boolean) value) ? 1 : 0;
            }

            try {
                return Integer.parseInt(value.toString());
            } catch (NumberFormatException ignored) {

            }
        }

        return null;
    }

    /**
     * If value is {@code null}, return {@code null}.
     * If value is number, return long of number.
     * If value is boolean, return 0 when value is {@code false}, otherwise 1.
     * If value is date, return its time in milliseconds.
     * Otherwise, return value of {@link Long#parseLong(String)}.
     * If value cannot convert to long, return {@code null}.
     */
    public static Long toLong(Object value) {
        if (value != null) {
            if (value instanceof Long) {
                return ((Long) value);
            }

            if (value instanceof Number) {
                return ((Number) value).longValue();
            }

            if (value instanceof Boolean) {
                return ((Boolean) value) ? 1L : 0L;
            }

            if (value instanceof Date) {
                return ((Date) value).getTime();
            }

            try {
                return Long.parseLong(value.toString());
            } catch (NumberFormatException ignored) {

            }
        }

        return null;
    }

    /**
     * If value is {@code null}, return {@code null}.
     * If value is number, return double of number.
     * If value is boolean, return 0d when value is {@code false}, otherwise 1d.
     * Otherwise, return value of {@link Double#parseDouble(String)}.
     * If value cannot convert to double, return {@code null}.
     */
    public static Double toDouble(Object value) {
        if (value != null) {
            if (value instanceof Double) {
                return ((Double) value);
            }

            if (value instanceof Number) {
                return ((Number) value).doubleValue();
            }

            if (value instanceof Boolean) {
                return ((Boolean) value) ? 1d : 0d;
            }

            try {
                return Double.parseDouble(value.toString());
            } catch (NumberFormatException ignored) {

            }
        }

        return null;
    }

    /**
     * If value is {@code null}, return {@code null}.
     * Return value of <code>value.{@link #toString()}</code>, otherwise.
     */
    public static String toString(Object value) {
        return value == null ? null : value.toString();
    }

    public static String toNullIfEmpty(String str) {
        return StringUtils.isEmpty(str) ? null : str;
    }

    private static String toLikePattern(String likeValue, boolean ignorePrefixWildcard) {
        return ignorePrefixWildcard ? likeValue.replace(" ", "%").replace("　", "%") + "%" :
                "%" + likeValue.replace(" ", "%").replace("　", "%") + "%";
    }

}
