/*
 * One row of the overdue receivables tree, with public fields that the adapter reads directly.
 * Depth is shown through the space indent, childs holds the loaded children, and unfold decides
 * which arrow the adapter draws.
 */
package ue.ykx.util;

import java.util.List;

/**
 * 逾期应收层级报表的一行（部门或业务员）；金额和单据数都是显示用的文字。
 */
public class OverdueAccountsModel {
    public String id;
    public String name;
    public String now_arrears;
    public String overdue_receivable;
    public String txt_overdue_num;
    /**
     * 统计维度，子节点为 "saleman"。
     */
    public String type;

    /**
     * 缩进的空格数，每深一级多 2。
     */
    public int space;
    public int currentIndex;
    public boolean unfold;   //记录当前Item是否展开显示

    /**
     * 已加载的子节点；未加载时为 null。
     */
    public List<OverdueAccountsModel> childs;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public boolean isUnfold() {
        return unfold;
    }

    public void setUnfold(boolean unfold) {
        this.unfold = unfold;
    }

    public List<OverdueAccountsModel> getChilds() {
        return childs;
    }

    public void setChilds(List<OverdueAccountsModel> childs) {
        this.childs = childs;
    }
}
