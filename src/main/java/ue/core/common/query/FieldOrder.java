/*
 * Carries one sort key: a field with an ascending or descending direction and an optional table
 * alias. asc and desc are shorthands for the three-argument constructor.
 */
package ue.core.common.query;

import java.io.Serializable;

import org.apache.commons.lang3.ArrayUtils;

/**
 * 字段排序。本地查询时转换成order by子句，远程查询时作为JSON查询参数发送。
 */
public class FieldOrder implements Serializable {

    private static final long serialVersionUID = 4816024338290135217L;

    /**
     * 排序方向。
     */
    public enum Direction {
        /**
         * The constant names are lower case, the same spelling as the SQL keywords asc and desc.
         */
        asc, desc
    }

    /** 字段名 */
    private String field;
    /** 排序方向 */
    private Direction direction;
    /** 表别名 */
    private String tableAlias;

    /**
     * Leaves all three fields null, to be filled in through the setters.
     */
    public FieldOrder() {
    }

    public FieldOrder(String field, Direction direction, String... tableAlias) {
        this.field = field;
        this.direction = direction;
        // Only the first alias is used; a null or empty alias array leaves the alias null, as in
        // FieldFilter.
        this.tableAlias = ArrayUtils.isNotEmpty(tableAlias) ? tableAlias[0] : null;
    }

    public static FieldOrder asc(String field, String... tableAlias) {
        return new FieldOrder(field, Direction.asc, tableAlias);
    }

    public static FieldOrder desc(String field, String... tableAlias) {
        return new FieldOrder(field, Direction.desc, tableAlias);
    }

    public String getField() {
        return field;
    }

    public void setField(String field) {
        this.field = field;
    }

    public Direction getDirection() {
        return direction;
    }

    public void setDirection(Direction direction) {
        this.direction = direction;
    }

    public String getTableAlias() {
        return tableAlias;
    }

    public void setTableAlias(String tableAlias) {
        this.tableAlias = tableAlias;
    }
}
