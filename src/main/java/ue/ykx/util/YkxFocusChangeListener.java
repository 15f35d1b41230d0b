/*
 * Stores each EditText's focus state as a Boolean tag, true on gain and false on loss. A null view
 * is ignored.
 */
package ue.ykx.util;

import android.view.View;
import android.widget.EditText;

public class YkxFocusChangeListener  implements View.OnFocusChangeListener {
    @Override
    public void onFocusChange(View view, boolean focus) {
        if(view==null) return;
        EditText et = ((EditText)view);
        if (focus) {//获取焦点
            et.setTag(Boolean.valueOf(true));
        } else {//失去焦点
            et.setTag(Boolean.valueOf(false));
        }
    }
}
