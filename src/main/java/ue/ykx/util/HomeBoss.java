/*
 * Entry for the boss home screen, set once in the constructor with no setters: a display name, an
 * icon resource id held in imageView, and a tag that tells entries apart.
 */
package ue.ykx.util;

/**
 * 老板首页的功能入口：名称、图标资源 id 和区分入口的 tag。
 */
public class HomeBoss {
    private String name;
    private int imageView;
    private String tag;

    public HomeBoss(String name, int imageView, String tag) {
        this.name = name;
        this.imageView = imageView;
        this.tag = tag;
    }

    public String getName() {
        return name;
    }

    public int getImageView() {
        return imageView;
    }

    public String getTag() {
        return tag;
    }
}
