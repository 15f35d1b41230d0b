// Stand-in for the swipe-menu list library (com.baoyz.swipemenulistview, not served by any
// registry): one button of a row's menu with its title, colours, width and own click listener.
package com.baoyz.swipemenulistview;

import android.content.Context;
import android.graphics.Color;
import android.view.View;

public class SwipeMenuItem {

    final Context context;
    String title;
    int titleSize = 16;
    int titleColor = Color.WHITE;
    int backgroundRes;
    int width;
    View.OnClickListener onClickListener;

    public SwipeMenuItem(Context context) {
        this.context = context;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setTitle(int resId) {
        this.title = context.getString(resId);
    }

    /** In sp. */
    public void setTitleSize(int titleSize) {
        this.titleSize = titleSize;
    }

    public void setTitleColor(int titleColor) {
        this.titleColor = titleColor;
    }

    /** A colour or drawable resource. */
    public void setBackground(int resId) {
        this.backgroundRes = resId;
    }

    /** In pixels. */
    public void setWidth(int width) {
        this.width = width;
    }

    public void setOnClickListener(View.OnClickListener onClickListener) {
        this.onClickListener = onClickListener;
    }
}
