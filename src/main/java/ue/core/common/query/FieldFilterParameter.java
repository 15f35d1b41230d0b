/*
 * Holds one option of a filter list: the group name, the texts shown for it, the conditions
 * applied when it is picked, optionally the id and code of the record behind it, and state for
 * hierarchical lists. That state is a list of child categories, an expanded flag and three cache
 * values. The cache values can only be written through this class; the other fields are read and
 * written through plain accessors.
 */
package ue.core.common.query;

import java.io.Serializable;
import java.util.List;

import ue.core.bas.entity.GoodsCategory;

/**
 * 筛选参数：筛选列表中的一个可选项，由名称、显示编码、显示名称和对应的字段过滤条件组成。
 */
public class FieldFilterParameter implements Serializable {

    private static final long serialVersionUID = 3175212368640398467L;

    /** 筛选参数名称，同一名称的参数属于同一组 */
    private String name;
    /** 显示编码，标识筛选列表中的选项 */
    private String displayCode;
    /** 显示名称 */
    private String displayName;
    /** 选中该参数时使用的字段过滤条件 */
    private FieldFilter[] fieldFilters;
    /** 选项对应数据的ID，例如商品分类的ID */
    private String id;
    /** 选项对应数据的编码，例如商品分类的编码 */
    private String code;
    /** 显示值，日期参数选中后显示的文字 */
    private String displayValue;
    /** 下级分类，分级筛选时使用 */
    private List<GoodsCategory> childNames;
    /** 分级筛选时是否展开 */
    private boolean spreaded;
    /** 分级筛选缓存：所在级别 */
    private int cacheClassNumber;
    /** 分级筛选缓存：上级编码 */
    private String cacheParentCode;
    /** 分级筛选缓存：是否选中 */
    private boolean cacheIsSelected;

    /**
     * Leaves references null, flags false and the cache level 0.
     */
    public FieldFilterParameter() {
    }

    public FieldFilterParameter(String name, String displayCode, String displayName, FieldFilter... fieldFilters) {
        this.name = name;
        this.displayCode = displayCode;
        this.displayName = displayName;
        // The varargs array is stored as is, not copied. A caller that passes its own array and
        // changes it later changes this option's conditions too. When no filters are given, the
        // field holds a zero-length array rather than null.
        this.fieldFilters = fieldFilters;
    }

    public FieldFilterParameter(String name, String displayCode, String displayName, String id, String code,
                                FieldFilter... fieldFilters) {
        // Delegates to the shorter constructor first, then adds the id and code of the underlying
        // record.
        this(name, displayCode, displayName, fieldFilters);
        this.id = id;
        this.code = code;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDisplayCode() {
        return displayCode;
    }

    public void setDisplayCode(String displayCode) {
        this.displayCode = displayCode;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public FieldFilter[] getFieldFilters() {
        return fieldFilters;
    }

    public void setFieldFilters(FieldFilter[] fieldFilters) {
        this.fieldFilters = fieldFilters;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getDisplayValue() {
        return displayValue;
    }

    public void setDisplayValue(String displayValue) {
        this.displayValue = displayValue;
    }

    public List<GoodsCategory> getChildNames() {
        return childNames;
    }

    public void setChildNames(List<GoodsCategory> childNames) {
        this.childNames = childNames;
    }

    /**
     * Returns false until setSpreaded is called.
     */
    public boolean getSpreaded() {
        return spreaded;
    }

    public void setSpreaded(boolean spreaded) {
        this.spreaded = spreaded;
    }

    public void setCacheClassNumber(int cacheClassNumber) {
        this.cacheClassNumber = cacheClassNumber;
    }

    public void setCacheParentCode(String cacheParentCode) {
        this.cacheParentCode = cacheParentCode;
    }

    public void setCacheIsSelected(boolean cacheIsSelected) {
        this.cacheIsSelected = cacheIsSelected;
    }
}
