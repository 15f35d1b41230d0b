/*
 * Forwards each checked-state change of the button it is attached to directly to the GetChecked
 * callback given at construction, passing only the new boolean value.
 */
package ue.ykx.order.check_box_listener;

import android.widget.CompoundButton;

public class FinishPrintCheckBoxListener implements CompoundButton.OnCheckedChangeListener {

    private GetChecked checkedCallback;

    public FinishPrintCheckBoxListener(GetChecked checkedCallback) {
        this.checkedCallback = checkedCallback;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
    	checkedCallback.getChecked(isChecked);
    }

    public interface GetChecked {
        void getChecked(boolean isChecked);
    }
}
