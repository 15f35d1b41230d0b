package ue.core.common.util;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;

/**
 * 数字处理工具类
 */
public class NumberUtils {

    /** 零 */
    private static final BigDecimal ZERO_DECIMAL  = BigDecimal.ZERO;

    /** 零 */
    private static final Long       ZERO_LONG     = 0L;

    /** 默认取舍方式 */
    private static final RoundingMode ROUNDING_MODE = RoundingMode.HALF_UP;

    private NumberUtils() {
        super();
    }

    /**
     *
     * 转换为bigdecimal精度（区分于源数据精度）
     *
     * @param source
     */
    public static BigDecimal toBigDecimal(String source) {
        return toBigDecimal(source, ZERO_DECIMAL);
    }

    /**
     *
     * 转换为负数bigdecimal（区分于源数据精度）
     *
     * @param source
     */
    public static BigDecimal toMinusBigDecimal(String source) {
        if(StringUtils.isNotEmpty(source)){
            // The parsed value is negated, so an input that is already negative, such as "-5",
            // gives 5.
            return toBigDecimal(source, ZERO_DECIMAL).negate();
        } else {
            return ZERO_DECIMAL;
        }
    }

    /**
     * 转换为bigdecimal精度（区分于源数据精度）
     *
     * @param source
     *            bigdecimal
     * @param defaultValue
     *            默认值
     * @return bigdecimal
     */
    public static BigDecimal toBigDecimal(String source, BigDecimal defaultValue) {
        try {
            // Commas are removed first so grouped text such as "1,234.50" parses. The scale comes
            // from the text, so that input gives 1234.50. Any runtime failure, including a null
            // source, returns defaultValue instead.
            defaultValue = new BigDecimal(StringUtils.remove(source, ","));
        } catch (RuntimeException e) {

        }
        return defaultValue;
    }

    public static Long toLong(Object source) {
        return toLong(source, ZERO_LONG);
    }

    public static Long toLong(Object source, Long defaultValue) {

        if (source != null) {
            String string = null;
            if (source instanceof String) {
                string = (String) source;
            } else {
                string = source.toString();
            }
            try {
                // Only whole-number text parses. A Double 3.0 becomes "3.0" and falls back to
                // defaultValue, and so does "12.5".
                defaultValue = Long.parseLong(string);
            } catch (NumberFormatException e) {

            }
        }
        return defaultValue;
    }

    /**
     * 加法
     * @param s1
     * @param s2
     * @return  s1+s2
     */
    public static Integer add(final Integer s1, final Integer s2) {
        // A null counts as 0, and the int sum wraps on overflow.
        int temp1 = (s1 == null ? 0: s1);
        int temp2 = (s2 == null ? 0: s2);
        return temp1 + temp2;
    }

    /**
     * 减法
     * @param s1
     * @param s2
     * @return  s1-s2
     */
    public static Integer subtract(final Integer s1, final Integer s2) {
        int temp1 = (s1 == null ? 0: s1);
        int temp2 = (s2 == null ? 0: s2);
        return temp1 - temp2;
    }

    /**
     * 乘法
     * @param s1
     * @param s2
     * @return  s1*s2
     */
    public static Integer multiply(final Integer s1, final Integer s2) {
        if(s1 == null || s2 == null) {
            return 0;
        }
        // The int product wraps on overflow, and a null on either side gives 0.
        return s1 * s2;
    }

    /**
     * 除法
     * @param s1
     * @param s2
     * @return    s1/s2
     */
    public static Integer divide(final Integer s1, final Integer s2) {
        if(s1 == null || s2 == null || s2.equals(0) ) {
            return 0;
        }
        // Integer division truncates toward zero, so 7 / 2 gives 3 and -7 / 2 gives -3. A null
        // operand or a zero divisor returns 0 rather than throwing.
        return s1 / s2;
    }

    /**
     * 反相
     * @param s1
     * @return  -s1
     */
    public static Integer negate(final Integer s1) {
        // Negating Integer.MIN_VALUE overflows back to the same value.
        return s1 == null ? 0 : -s1;
    }

    /**
     * 加法
     * @param s1
     * @param s2
     * @return  s1+s2
     */
    public static Long add(final Long s1, final Long s2) {
        long temp1 = (s1 == null ? 0 : s1);
        long temp2 = (s2 == null ? 0 : s2);
        return temp1 + temp2;
    }

    /**
     * 减法
     * @param s1
     * @param s2
     * @return  s1-s2
     */
    public static Long subtract(final Long s1, final Long s2) {
        long temp1 = (s1 == null ? 0 : s1);
        long temp2 = (s2 == null ? 0 : s2);
        return temp1 - temp2;
    }

    /**
     * 乘法
     * @param s1
     * @param s2
     * @return  s1*s2
     */
    public static Long multiply(final Long s1, final Long s2) {
        if(s1 == null || s2 == null) {
            return 0L;
        }
        return s1 * s2;
    }

    /**
     * 除法
     * @param s1
     * @param s2
     * @return        s1/s2
     */
    public static Long divide(final Long s1, final Long s2) {
        if(s1 == null || s2 == null || s2 == 0L ) {
            return 0L;
        }
        return s1 / s2;
    }

    /**
     * 反相
     * @param s1
     * @return  -s1
     */
    public static Long negate(final Long s1) {
        return s1 == null ? 0 : -s1;
    }

    /**
     * 加法
     * @param s1
     * @param s2
     * @return  s1+s2
     */
    public static Float add(final Float s1, final Float s2) {
        float temp1 = (s1 == null ? 0.0f : s1);
        float temp2 = (s2 == null ? 0.0f : s2);
        return temp1 + temp2;
    }

    /**
     * 减法
     * @param s1
     * @param s2
     * @return  s1-s2
     */
    public static Float subtract(final Float s1, final Float s2) {
        float temp1 = (s1 == null ? 0.0f : s1);
        float temp2 = (s2 == null ? 0.0f : s2);
        return temp1 - temp2;
    }

    /**
     * 乘法
     * @param s1
     * @param s2
     * @return  s1*s2
     */
    public static Float multiply(final Float s1, final Float s2) {
        if(s1 == null || s2 == null) {
            return 0.0f;
        }
        return s1 * s2;
    }

    /**
     * 除法
     * @param s1
     * @param s2
     * @return    s1/s2
     */
    public static Float divide(final Float s1, final Float s2) {
        // -0.0f compares equal to 0.0f, so it also returns 0.0f.
        if(s1 == null || s2 == null || s2 == 0.0f ) {
            return 0.0f;
        }
        return s1 / s2;
    }

    /**
     * 反相
     * @param s1
     * @return  -s1
     */
    public static Float negate(final Float s1) {
        return s1 == null ? 0.0f : -s1;
    }

    /**
     * 加法
     * @param s1
     * @param s2
     * @return  s1+s2
     */
    public static Double add(final Double s1, final Double s2) {
        double temp1 = (s1 == null ? 0.0 : s1);
        double temp2 = (s2 == null ? 0.0 : s2);
        return temp1 + temp2;
    }

    /**
     * 减法
     * @param s1
     * @param s2
     * @return  s1-s2
     */
    public static Double subtract(final Double s1, final Double s2) {
        double temp1 = (s1 == null ? 0.0 : s1);
        double temp2 = (s2 == null ? 0.0 : s2);
        return temp1 - temp2;
    }

    /**
     * 乘法
     * @param s1
     * @param s2
     * @return  s1*s2
     */
    public static Double multiply(final Double s1, final Double s2) {
        if(s1 == null || s2 == null) {
            return 0.0;
        }
        return s1 * s2;
    }

    /**
     * 除法
     * @param s1
     * @param s2
     * @return    s1/s2
     */
    public static Double divide(final Double s1, final Double s2) {
        if(s1 == null || s2 == null || s2 == 0.0) {
            return 0.0;
        }
        return s1 / s2;
    }

    /**
     * 反相
     * @param s1
     * @return  -s1
     */
    public static Double negate(final Double s1) {
        return s1 == null ? 0.0 : -s1;
    }

    /**
     * 加法
     * @param s1
     * @param s2
     * @return  s1+s2
     */
    public static BigDecimal add(final BigDecimal s1, final BigDecimal s2) {
        BigDecimal temp1 = (s1 == null ? BigDecimal.ZERO : s1);
        BigDecimal temp2 = (s2 == null ? BigDecimal.ZERO : s2);

        return temp1.add(temp2);
    }

    /**
     * 减法
     * @param s1
     * @param s2
     * @return  s1-s2
     */
    public static BigDecimal subtract(final BigDecimal s1, final BigDecimal s2) {
        BigDecimal temp1 = (s1 == null ? BigDecimal.ZERO : s1);
        BigDecimal temp2 = (s2 == null ? BigDecimal.ZERO : s2);
        return temp1.subtract(temp2);
    }

    /**
     * 乘法
     * @param s1
     * @param s2
     * @return  s1*s2
     */
    public static BigDecimal multiply(final BigDecimal s1, final BigDecimal s2) {
        if(s1 == null || s2 == null) {
            return BigDecimal.ZERO;
        }
        return s1.multiply(s2);
    }

    /**
     * 除法
     * @param s1
     * @param s2
     * @return    s1/s2
     */
    public static BigDecimal divide(final BigDecimal s1, final BigDecimal s2) {
        // compareTo treats 0.00 as zero. equals would not, because it also compares scale.
        if(s1 == null || s2 == null || s2.compareTo(BigDecimal.ZERO)==0) {
            return BigDecimal.ZERO;
        }
        // The quotient always has six decimal places, rounded HALF_UP: 2 / 3 gives 0.666667 and 1
        // / 3 gives 0.333333.
        return s1.divide(s2, 6, ROUNDING_MODE);
    }

    /**
     * 反相
     * @param s1
     * @return  -s1
     */
    public static BigDecimal negate(final BigDecimal s1) {
        return s1 == null ? BigDecimal.ZERO : s1.negate();
    }

    /**
     * 计算是否大于
     *
     * @param source
     * @param compare
     */
    public static boolean greaterThan(final BigDecimal source, final BigDecimal compare) {
        // If either side is null the result is false. The comparison is made on double values.
        return source!=null && compare!=null && source.doubleValue()>compare.doubleValue();
    }

    /**
     * 是否非零
     * @param s
     */
    public static boolean isNotZero(final BigDecimal s) {
        return s!= null && s.doubleValue()!= 0;
    }
    /**
     * 是否非零
     * @param s
     */
    public static boolean isNotZero(final Integer s) {
        return s!= null && s!= 0;
    }
    /**
     * 是否非零
     * @param s
     */
    public static boolean isNotZero(final String s) {
        // Non-blank text that is not a number throws NumberFormatException.
        return StringUtils.isNotBlank(s) && Double.parseDouble(s)!= 0;
    }

    /**
     * 字符串转为double
     *
     * @param value
     */
    public static double toDouble(String value) {
        if (StringUtils.isEmpty(value)) {
            return 0;
        } else {
            // Whitespace-only text passes the isEmpty check and then throws NumberFormatException
            // from parseDouble.
            return Double.parseDouble(value);
        }
    }

    /**
     * 字符串是否全部是数字
     * @param value
     */
    public static boolean isNumeric(String value){
        Pattern pattern = Pattern.compile("[0-9]*");
        // The * also matches the empty string, so "" returns true. Signs and decimal points return
        // false, and null throws.
        return pattern.matcher(value).matches();
    }

    /**
     * BigDecimal转为double
     *
     * @param value
     */
    public static double toDouble(BigDecimal value) {
        if (null == value) {
            return 0;
        } else {
            return value.doubleValue();
        }
    }

    /**
     * 获取两个经、纬度坐标间的距离
     *
     * @param fromX
     * @param fromY
     * @param toX
     * @param toY
     * @return 返回距离值(单位:米)
     */
    public static double getDistance(final double fromX, final double fromY, final double toX, final double toY) {
        double radX1 = Math.toRadians(fromX);// 转换为弧度
        double radY1 = Math.toRadians(fromY);
        double radX2 = Math.toRadians(toX);
        double radY2 = Math.toRadians(toY);
        double EARTH_RADIUS = 6371000;
        // These terms reduce to cos(X1)cos(X2)cos(Y1-Y2) + sin(X1)sin(X2), which is the spherical
        // law of cosines. X is therefore read as latitude and Y as longitude.
        double weight = Math.cos(radX1) * Math.cos(radY1) * Math.cos(radX2) * Math.cos(radY2) + Math.cos(radX1)
                * Math.sin(radY1) * Math.cos(radX2) * Math.sin(radY2) + Math.sin(radX1) * Math.sin(radX2);
        return EARTH_RADIUS * Math.acos(Math.min(1.0, weight));
    }

    /**
     * 获取某点周围指定半径(米)的坐标矩形范围
     *
     * @param latitude
     * @param longitude
     * @param radius
     * @return 4个点 0：纬度下限；1：纬度上限；2：经度下限；3：经度上限
     */
    public static List<Double> getDistancePoint(double latitude, double longitude, double radius) {
        List<Double> point = new ArrayList<>();
        // The longitude span grows with 1/cos(latitude), so it widens toward the poles. Once the
        // asin argument exceeds 1, the result is NaN.
        double dlng2 = Math.abs(Math.toDegrees(2 * Math.asin(Math.sin(radius / (2 * 6371000)) / Math.cos(Math.toRadians(latitude)))));
        // A radius in metres divided by the earth radius gives radians. For example, 1000 m gives
        // about 0.008993 degrees.
        double dlat = Math.abs(Math.toDegrees(radius / 6371000));
        point.add(latitude - dlat);
        point.add(latitude + dlat);
        point.add(longitude - dlng2);
        point.add(longitude + dlng2);
        return point;
    }

    public static boolean isEmpty(BigDecimal cashDebt) {
        // This returns true only for a non-null value equal to zero at any scale, and null returns
        // false.
        return cashDebt != null && cashDebt.compareTo(BigDecimal.ZERO) == 0;
    }
}
