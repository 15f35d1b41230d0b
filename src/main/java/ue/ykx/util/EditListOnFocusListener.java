/*
 * A focus listener tied to one fixed list position; when its view gains focus it passes that
 * position to onPositionFocused, and it ignores loss of focus.
 */
package ue.ykx.util;

import android.view.View;

/**
 * ListView上的编辑框,OnFocus事件的简易实现
 */
public abstract class EditListOnFocusListener implements View.OnFocusChangeListener {
    /**
     * Captured at construction, so a recycled row needs a new listener to report its new position.
     */
    int position;

    public EditListOnFocusListener(int position) {
        this.position = position;
    }

    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        if (hasFocus) {
            onPositionFocused(position);
        }
    }

    /**
     *  当某项的View获取到焦点的时候的操作
     *
     * @param position 获得焦点的View所对应的 position
     */
    protected abstract void onPositionFocused(int position);
}
