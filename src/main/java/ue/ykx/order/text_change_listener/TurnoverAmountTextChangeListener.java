/*
 * Text watcher whose input hook is empty, so edits trigger no action.
 */
package ue.ykx.order.text_change_listener;

import ue.ykx.util.YkxTextWatcher;

public class TurnoverAmountTextChangeListener extends YkxTextWatcher {
    @Override
    public void input(String s, int i, int i1, int i2) {

    }
}
