/*
 * A plain data holder with no logic. Each getter returns whatever its setter last stored. Nothing
 * is validated or copied, so the list given to setFieldFilterParameters is the same object that
 * getFieldFilterParameters later hands back.
 */
package ue.ykx.model;

import java.util.List;

import ue.core.common.query.FieldFilterParameter;

/**
 * 筛选界面的一组条件：组名（筛选字段）、显示标题、当前显示的取值、是否已选，以及组内可选的条件。
 */
public class ParentEntity {
    private String groupName;
    private String title;
    private String value;
    /**
     * Defaults to false until setSelect is called.
     */
    private boolean select;
    /**
     * Stays null until a list is set; callers reading it must allow for that.
     */
    private List<FieldFilterParameter> fieldFilterParameters;

    public String getGroupName() {
        return groupName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public boolean isSelect() {
        return select;
    }

    public void setSelect(boolean select) {
        this.select = select;
    }

    public List<FieldFilterParameter> getFieldFilterParameters() {
        return fieldFilterParameters;
    }

    public void setFieldFilterParameters(List<FieldFilterParameter> fieldFilterParameters) {
        this.fieldFilterParameters = fieldFilterParameters;
    }
}
