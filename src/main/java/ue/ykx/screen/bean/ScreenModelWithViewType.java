/*
 * Extends ScreenModel with the state needed to show it as an expandable tree row: an expanded
 * flag, a class number for its level, a parent link, a child list, a view type and a filter
 * parameter. Every member is a plain field with a getter and a setter, so callers must keep the
 * parent and child links consistent.
 */
package ue.ykx.screen.bean;

import java.util.List;

import ue.core.common.query.FieldFilterParameter;
import ue.ykx.model.ScreenModel;

public class ScreenModelWithViewType extends ScreenModel {

    private boolean expanded;

    private  int classNum;

    private ScreenModelWithViewType fatherBean;

    private FieldFilterParameter fieldFilterParameter;

    /**
     * Not tied to fatherBean, so setting one side leaves the other unchanged.
     */
    private List<ScreenModelWithViewType> childBeansList;

    private int viewType;



    public int getViewType() {
        return viewType;
    }

    public void setViewType(int viewType) {
        this.viewType = viewType;
    }

    public boolean isExpanded() {
        return expanded;
    }

    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
    }

    public int getClassNum() {
        return classNum;
    }

    public void setClassNum(int classNum) {
        this.classNum = classNum;
    }

    public ScreenModelWithViewType getFatherBean() {
        return fatherBean;
    }

    public void setFatherBean(ScreenModelWithViewType fatherBean) {
        this.fatherBean = fatherBean;
    }

    public FieldFilterParameter getFieldFilterParameter() {
        return fieldFilterParameter;
    }

    public void setFieldFilterParameter(FieldFilterParameter fieldFilterParameter) {
        this.fieldFilterParameter = fieldFilterParameter;
    }

    public List<ScreenModelWithViewType> getChildBeansList() {
        return childBeansList;
    }

    public void setChildBeansList(List<ScreenModelWithViewType> childBeansList) {
        this.childBeansList = childBeansList;
    }

}
