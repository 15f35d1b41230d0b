/*
 * Mutable holder for one home-screen function entry: name, an icon as both an int resource and a
 * string, id, a number, camp, and an in-use flag, with plain getters and setters and no
 * validation.
 */
package ue.ykx.home.bean;

/**
 * 首页功能表实体类
 */

public class FunctionBean {
    private String name;
    /**
     * The int and string image fields are independent; setting one never updates the other.
     */
    private int imageRes;
    private String imageResString;
    private String id;
    private int number;
    private String camp;
    /**
     * Defaults to false until setIsUsing is called; its getter is getIsUsing, not isUsing.
     */
    private boolean isUsing;//是否被使用

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getImageRes() {
        return imageRes;
    }

    public void setImageRes(int imageRes) {
        this.imageRes = imageRes;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public boolean getIsUsing() {
        return isUsing;
    }

    public void setIsUsing(boolean isUsing) {
        this.isUsing = isUsing;
    }

    public int getNumber() {
        return number;
    }

    public void setNumber(int number) {
        this.number = number;
    }

    public String getCamp() {
        return camp;
    }

    public void setCamp(String camp) {
        this.camp = camp;
    }

    public String getImageResString() {
        return imageResString;
    }

    public void setImageResString(String imageResString) {
        this.imageResString = imageResString;
    }
}
