package ue.core.bas.vo;

/**
 * 根据选择类型获取客户 客户选择类型
 */
public enum CustomerSelectType {

    customerVisit,//客户回访
    all;//所有
}
