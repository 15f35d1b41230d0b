/*
 * Describes one query condition: a field, an operator, a value, an optional table alias, how it
 * joins the previous condition, and whether the value is raw subquery text. Every static factory
 * funnels into the four-argument constructor with its own operator, and isNull fills in a null
 * value. isAnd and the subquery flag are set only afterwards, through setters or subquery().
 * compareTo gives filters an order by alias, then field, then operator, with nulls first, and
 * ignores the value, the join and the subquery flag.
 */
package ue.core.common.query;

import java.io.Serializable;

import org.apache.commons.lang3.ArrayUtils;

/**
 * 字段过滤条件。本地查询时由{@link ue.core.common.util.SQLUtils}转换成SQL条件，
 * 远程查询时作为JSON查询参数发送。
 */
public class FieldFilter implements Serializable, Comparable<FieldFilter> {

    private static final long serialVersionUID = -2563185441235496183L;

    /**
     * 操作符。
     */
    public enum Operator {
        /** 等于 */
        eq,
        /** 不等于 */
        ne,
        /** 大于 */
        gt,
        /** 小于 */
        lt,
        /** 大于等于 */
        ge,
        /** 小于等于 */
        le,
        /** 模糊匹配 */
        like,
        /** 包含于 */
        in,
        /** 为空 */
        isNull,
        /** 不为空 */
        isNotNull,
        /** 等于（报表服务） */
        equal,
        /** 大于等于（报表服务） */
        greaterorequal,
        /** 小于等于（报表服务） */
        lessorequal,
        /** 包含文字（报表服务） */
        contains,
        /** 多选值（报表服务） */
        multiple
    }

    /** 字段名 */
    private String field;
    /** 操作符 */
    private Operator operator;
    /** 值 */
    private Object value;
    /** 表别名 */
    private String tableAlias;
    /** 与前一个条件的连接方式，true为and，false为or，null为默认 */
    private Boolean isAnd;
    /** 值是否为子查询语句 */
    private boolean isSubquery;

    /**
     * Leaves every reference field null and isSubquery false; the setters fill the filter in.
     */
    public FieldFilter() {
    }

    public FieldFilter(String field, Operator operator, Object value, String... tableAlias) {
        this.field = field;
        this.operator = operator;
        this.value = value;
        // Only the first alias is kept and any further ones are ignored, so eq("name", v, "g",
        // "h") gets alias g. ArrayUtils.isNotEmpty treats a null or zero-length array as empty, so
        // a call without an alias leaves the field null.
        this.tableAlias = ArrayUtils.isNotEmpty(tableAlias) ? tableAlias[0] : null;
    }

    public static FieldFilter eq(String field, Object value, String... tableAlias) {
        return new FieldFilter(field, Operator.eq, value, tableAlias);
    }

    public static FieldFilter ne(String field, Object value, String... tableAlias) {
        return new FieldFilter(field, Operator.ne, value, tableAlias);
    }

    public static FieldFilter gt(String field, Object value, String... tableAlias) {
        return new FieldFilter(field, Operator.gt, value, tableAlias);
    }

    public static FieldFilter ge(String field, Object value, String... tableAlias) {
        return new FieldFilter(field, Operator.ge, value, tableAlias);
    }

    public static FieldFilter le(String field, Object value, String... tableAlias) {
        return new FieldFilter(field, Operator.le, value, tableAlias);
    }

    public static FieldFilter like(String field, Object value, String... tableAlias) {
        return new FieldFilter(field, Operator.like, value, tableAlias);
    }

    public static FieldFilter in(String field, Object value, String... tableAlias) {
        return new FieldFilter(field, Operator.in, value, tableAlias);
    }

    public static FieldFilter isNull(String field, String... tableAlias) {
        // The value is fixed to null because this condition needs no operand.
        return new FieldFilter(field, Operator.isNull, null, tableAlias);
    }

    public static FieldFilter equal(String field, Object value, String... tableAlias) {
        return new FieldFilter(field, Operator.equal, value, tableAlias);
    }

    public static FieldFilter greaterorequal(String field, Object value, String... tableAlias) {
        return new FieldFilter(field, Operator.greaterorequal, value, tableAlias);
    }

    public static FieldFilter lessorequal(String field, Object value, String... tableAlias) {
        return new FieldFilter(field, Operator.lessorequal, value, tableAlias);
    }

    public static FieldFilter contains(String field, Object value, String... tableAlias) {
        return new FieldFilter(field, Operator.contains, value, tableAlias);
    }

    public static FieldFilter multiple(String field, Object value, String... tableAlias) {
        return new FieldFilter(field, Operator.multiple, value, tableAlias);
    }

    /**
     * 值为子查询语句的条件，子查询原样拼入SQL，例如 id in ( select ... )。
     */
    public static FieldFilter subquery(String field, Operator operator, String subquery, String... tableAlias) {
        // The subquery text is stored as the value, unchanged. Only the flag set next tells it
        // apart from an ordinary string value.
        FieldFilter fieldFilter = new FieldFilter(field, operator, subquery, tableAlias);
        fieldFilter.setIsSubquery(true);
        return fieldFilter;
    }

    public String getField() {
        return field;
    }

    public void setField(String field) {
        this.field = field;
    }

    public Operator getOperator() {
        return operator;
    }

    public void setOperator(Operator operator) {
        this.operator = operator;
    }

    public Object getValue() {
        return value;
    }

    public void setValue(Object value) {
        this.value = value;
    }

    public String getTableAlias() {
        return tableAlias;
    }

    public void setTableAlias(String tableAlias) {
        this.tableAlias = tableAlias;
    }

    public Boolean getIsAnd() {
        return isAnd;
    }

    public void setIsAnd(Boolean isAnd) {
        this.isAnd = isAnd;
    }

    public boolean getIsSubquery() {
        return isSubquery;
    }

    public void setIsSubquery(boolean isSubquery) {
        this.isSubquery = isSubquery;
    }

    /**
     * 按表别名、字段名、操作符排序，使生成的SQL条件顺序稳定。
     */
    @Override
    public int compareTo(FieldFilter another) {
        // The alias decides first: a filter without an alias sorts before one with alias c, and
        // only equal aliases fall through to the field.
        int result = compare(tableAlias, another.tableAlias);
        if (result == 0) {
            result = compare(field, another.field);
        }
        if (result == 0) {
            // Operators compare by their declaration order in the enum, so for the same alias and
            // field, eq sorts before like. Filters that differ only in value, join or subquery
            // flag compare as 0, so a sorted set would keep just one of them.
            result = compare(operator, another.operator);
        }
        return result;
    }

    private static <T extends Comparable<T>> int compare(T a, T b) {
        // The identity check comes first and also returns 0 when both sides are null.
        if (a == b) {
            return 0;
        }
        // Null sorts before any non-null value.
        if (a == null) {
            return -1;
        }
        if (b == null) {
            return 1;
        }
        // Strings compare by their natural, case-sensitive character order.
        return a.compareTo(b);
    }

    @Override
    public String toString() {
        // The value is printed through its own toString, so an array value shows as a type and
        // hash rather than its elements.
        return "FieldFilter{field=" + field + ", operator=" + operator + ", value=" + value
                + ", tableAlias=" + tableAlias + ", isAnd=" + isAnd + ", isSubquery=" + isSubquery + "}";
    }
}
