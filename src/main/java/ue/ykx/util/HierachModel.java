/*
 * A tree node for a hierarchical list: an id, a name and three money values kept as display
 * strings, plus an indentation level, an index, an expanded flag and a list of children. All
 * fields are public and also have accessors. HierachAdapter reads the id, the name, the money
 * strings, space and unfold to draw a row. Unset fields stay null, 0 or false.
 */
package ue.ykx.util;

import java.util.List;

public class HierachModel {
    public String id;
    public String name;
    public String sale_money;
    public String returned_money;
    public String returned_pr;

    /**
     * HierachAdapter prefixes one space per unit of this value to the row marker.
     */
    public int space;
    public int currentIndex;
    public boolean unfold;   //记录当前Item是否展开显示


    /**
     * Stays null until setChilds is called, and HierachAdapter does not read it.
     */
    public List<HierachModel> childs;

    public boolean isUnfold() {
        return unfold;
    }

    public String getReturned_money() {
        return returned_money;
    }

    public void setReturned_money(String returned_money) {
        this.returned_money = returned_money;
    }

    public String getSale_money() {
        return sale_money;
    }

    public void setSale_money(String sale_money) {
        this.sale_money = sale_money;
    }

    public String getReturned_pr() {
        return returned_pr;
    }

    public void setReturned_pr(String returned_pr) {
        this.returned_pr = returned_pr;
    }

    public void setUnfold(boolean unfold) {
        this.unfold = unfold;
    }

    public int getCurrentIndex() {
        return currentIndex;
    }

    public String getName() {
        return name;
    }

    public int getSpace() {
        return space;
    }

    public String getId() {
        return id;
    }

    public List<HierachModel> getChilds() {
        return childs;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setSpace(int space) {
        this.space = space;
    }

    public void setCurrentIndex(int currentIndex) {
        this.currentIndex = currentIndex;
    }

    public void setChilds(List<HierachModel> childs) {
        this.childs = childs;
    }
}
