/*
 * Holds shared constants for the app: the integer pair that encodes booleans in the database, the
 * version number for unsynced data, the bounds of a decimal(20,6) column, a shared empty filter
 * array, the external-storage image directories and a sorted list of SQLite keywords. The storage
 * root is read from Environment once, when the class is first initialised. Both image directories
 * are plain string joins on that root, so IMAGE_QRCODE ends in "/YiKuaiXiao/images/qrcode".
 * MIN_NUMBER_VALUE_BIG_DECIMAL is the negation of the maximum, so the valid range is symmetric
 * around zero. The keyword list is wrapped as unmodifiable, so any add or set throws
 * UnsupportedOperationException, and Collections.binarySearch over it only gives correct results
 * while the entries stay in ascending String order.
 */
package ue.core.common.constant;

import android.os.Environment;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import ue.core.common.query.FieldFilter;

/**
 * 公共常量。
 */
public final class CommonAttributes {

    /**
     * Private so the class cannot be instantiated. The empty filter array can be shared by all
     * callers because a zero-length array has no elements to change.
     */
    private CommonAttributes() {
    }

    /** 数据库中布尔值true */
    public static final Integer TRUE = 1;

    /** 数据库中布尔值false */
    public static final Integer FALSE = 0;

    /** 同步数据的初始版本号，本地新建未同步的数据也使用该版本号 */
    public static final Long INITIAL_VERSION = 0L;

    /** 一百，折扣率的基数 */
    public static final BigDecimal ONE_HUNDRED = new BigDecimal(100);

    /** 数值字段（decimal(20,6)）允许的最大值 */
    public static final BigDecimal MAX_NUMBER_VALUE_BIG_DECIMAL = new BigDecimal("99999999999999.999999");

    /** 数值字段（decimal(20,6)）允许的最小值 */
    public static final BigDecimal MIN_NUMBER_VALUE_BIG_DECIMAL = MAX_NUMBER_VALUE_BIG_DECIMAL.negate();

    /** 空的字段过滤条件数组 */
    public static final FieldFilter[] EMPTY_FIELD_FILTERS = new FieldFilter[0];

    /** SD卡根目录 */
    public static final String SD_CARD_DIRECTORY = Environment.getExternalStorageDirectory().getAbsolutePath();

    /** 图片存放目录 */
    public static final String IMAGE_DIRECTORY = SD_CARD_DIRECTORY + "/YiKuaiXiao/images";

    /** 二维码图片存放目录 */
    public static final String IMAGE_QRCODE = IMAGE_DIRECTORY + "/qrcode";

    /** SQLite关键字（小写，升序，用于二分查找） */
    public static final List<String> SQLITE_KEYWORDS = Collections.unmodifiableList(Arrays.asList(
            "abort", "action", "add", "after", "all", "alter", "always", "analyze", "and", "as", "asc",
            "attach", "autoincrement", "before", "begin", "between", "by", "cascade", "case", "cast",
            "check", "collate", "column", "commit", "conflict", "constraint", "create", "cross",
            "current", "current_date", "current_time", "current_timestamp", "database", "default",
            "deferrable", "deferred", "delete", "desc", "detach", "distinct", "do", "drop", "each",
            "else", "end", "escape", "except", "exclude", "exclusive", "exists", "explain", "fail",
            "filter", "first", "following", "for", "foreign", "from", "full", "generated", "glob",
            "group", "groups", "having", "if", "ignore", "immediate", "in", "index", "indexed",
            "initially", "inner", "insert", "instead", "intersect", "into", "is", "isnull", "join",
            "key", "last", "left", "like", "limit", "match", "materialized", "natural", "no", "not",
            "nothing", "notnull", "null", "nulls", "of", "offset", "on", "or", "order", "others",
            "outer", "over", "partition", "plan", "pragma", "preceding", "primary", "query", "raise",
            "range", "recursive", "references", "regexp", "reindex", "release", "rename", "replace",
            "restrict", "returning", "right", "rollback", "row", "rows", "savepoint", "select", "set",
            "table", "temp", "temporary", "then", "ties", "to", "transaction", "trigger", "unbounded",
            "union", "unique", "update", "using", "vacuum", "values", "view", "virtual", "when",
            "where", "window", "with", "without"));
}
