/*
 * A text watcher tied to one fixed list position. Each input callback from YkxTextWatcher passes
 * the new value and that position to onPositionInput, dropping start, before and count.
 */
package ue.ykx.util;

/**
 * ListView上的编辑框,OnTextChange事件的简易实现
 */
public abstract class EditListTextWatcher extends YkxTextWatcher {
    int position;

    public EditListTextWatcher(int position) {
        this.position = position;
    }

    @Override
    public void input(String newValue, int start, int before, int count) {
        onPositionInput(newValue, position);
    }

    /**
     * 当某项的EditText获取到输入的时候的操作
     * @param newValue 新的值
     * @param position 对应的EditText的position
     */
    protected abstract void onPositionInput(String newValue, int position);
}
