/*
 * Holds one row of a tree-shaped filter list: its label and ids, a link to its parent bean and a
 * list of child beans, a class code giving its level, and two flags used by click handling. The
 * is_open flag records whether the child list is currently inserted into the list adapter. The
 * childBean and is_selected fields record which single child of a parent is marked as chosen. The
 * filter-parameter fields carry the query criteria the row stands for.
 */
package ue.ykx.screen.bean;

import java.util.List;

import ue.core.common.query.FieldFilterParameter;

public class NewScreenBean {
    
    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getParent_id() {
        return parent_id;
    }

    public void setParent_id(String parent_id) {
        this.parent_id = parent_id;
    }

    /**
     * Set to true when the bean becomes its parent's childBean, and reset to false when another
     * child replaces it.
     */
    public boolean is_selected() {
        return is_selected;
    }

    public void setIs_selected(boolean is_selected) {
        this.is_selected = is_selected;
    }

    public Object getOriginal_bean() {
        return original_bean;
    }

    public void setOriginal_bean(Object original_bean) {
        this.original_bean = original_bean;
    }

    public String getParent_name() {
        return parent_name;
    }

    public void setParent_name(String parent_name) {
        this.parent_name = parent_name;
    }

    /**
     * When the row opens, its children are inserted into the adapter directly after it; a null
     * list makes a plain toggle do nothing.
     */
    public List<NewScreenBean> getChildList() {
        return childList;
    }

    public void setChildList(List<NewScreenBean> childList) {
        this.childList = childList;
    }

    public String getDisplay_code() {
        return display_code;
    }

    public void setDisplay_code(String display_code) {
        this.display_code = display_code;
    }

    /**
     * Must match whether childList is currently in the adapter, because the click handler decides
     * to add or remove the children from this flag alone.
     */
    public boolean is_open() {
        return is_open;
    }

    public void setIs_open(boolean is_open) {
        this.is_open = is_open;
    }

    public int getClassCode() {
        return classCode;
    }

    public void setClassCode(int classCode) {
        this.classCode = classCode;
    }

    /**
     * Holds the one child currently marked as selected under this bean. Click handling unmarks the
     * old one before storing a new one, so each parent keeps at most one.
     */
    public NewScreenBean getChildBean() {
        return childBean;
    }

    public void setChildBean(NewScreenBean childBean) {
        this.childBean = childBean;
    }

    public NewScreenBean getFatherBean() {
        return fatherBean;
    }

    public void setFatherBean(NewScreenBean fatherBean) {
        this.fatherBean = fatherBean;
    }

    public void setViewType(int viewType){
        this.viewType = viewType;
    }

    public int getViewType(){
        return viewType;
    }

    public FieldFilterParameter getStartDateParameter() {
        return startDateParameter;
    }

    public void setStartDateParameter(FieldFilterParameter startDateParameter) {
        this.startDateParameter = startDateParameter;
    }

    public FieldFilterParameter getEndDateParameter() {
        return endDateParameter;
    }

    public void setEndDateParameter(FieldFilterParameter endDateParameter) {
        this.endDateParameter = endDateParameter;
    }

    public void setFieldFilterParameter(FieldFilterParameter fieldFilterParameter) {
        this.fieldFilterParameter = fieldFilterParameter;
    }

    public FieldFilterParameter getFieldFilterParameter() {
        return fieldFilterParameter;
    }

    private String name;

    private String id;

    private String parent_id;

    private boolean is_selected = false;

    private Object original_bean;

    private String parent_name;

    private List<NewScreenBean> childList;

    private String display_code;

    private boolean is_open = false;

    private int classCode;

    private NewScreenBean childBean;

    private NewScreenBean fatherBean;

    private FieldFilterParameter fieldFilterParameter;
    /**
     * 开始结束的时间
     * */
    private FieldFilterParameter startDateParameter;

    private FieldFilterParameter endDateParameter;

    public int viewType = 0;
}
