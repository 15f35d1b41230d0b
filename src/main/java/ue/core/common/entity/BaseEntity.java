/*
 * Base for entities: holds the identity and audit fields as nullable references with plain getters
 * and setters, plus two helpers that each set a pair of fields at once.
 */
package ue.core.common.entity;

import java.io.Serializable;
import java.util.Date;

/**
 * 实体基类，包含每张表共有的字段：id, is_deleted, create_date, edit_date, creator, editor。
 */
public abstract class BaseEntity implements Serializable {

    /**
     * A fixed value keeps Java serialization from deriving one from the class shape, so adding a
     * method does not break reading older serialized forms.
     */
    private static final long serialVersionUID = -1093824786155360425L;

    /** 主键 */
    private String id;
    /** 是否已删除 */
    private Boolean isDeleted;
    /** 创建日期 */
    private Date createDate;
    /** 修改日期 */
    private Date editDate;
    /** 创建人 */
    private String creator;
    /** 修改人 */
    private String editor;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public Boolean getIsDeleted() {
        return isDeleted;
    }

    public void setIsDeleted(Boolean isDeleted) {
        this.isDeleted = isDeleted;
    }

    public Date getCreateDate() {
        return createDate;
    }

    public void setCreateDate(Date createDate) {
        this.createDate = createDate;
    }

    public Date getEditDate() {
        return editDate;
    }

    public void setEditDate(Date editDate) {
        this.editDate = editDate;
    }

    public String getCreator() {
        return creator;
    }

    public void setCreator(String creator) {
        this.creator = creator;
    }

    public String getEditor() {
        return editor;
    }

    public void setEditor(String editor) {
        this.editor = editor;
    }

    /**
     * 创建日期和修改日期设为同一时间。
     */
    public void setCreateDateAndEditDate(Date date) {
        // Both fields end up referring to the same Date object, so mutating it later through
        // setTime changes the create and edit dates together.
        this.createDate = date;
        this.editDate = date;
    }

    /**
     * 创建人和修改人设为同一人。
     */
    public void setCreatorAndEditor(String name) {
        this.creator = name;
        this.editor = name;
    }
}
