/*
 * Passes every checked-state change of its compound button on to the GetChecked callback supplied
 * in the constructor; the button argument itself is ignored.
 */
package ue.ykx.order.check_box_listener;

import android.widget.CompoundButton;

public class FinishSignatureCheckBoxListener implements CompoundButton.OnCheckedChangeListener {

    private GetChecked checkedCallback;

    public FinishSignatureCheckBoxListener(GetChecked checkedCallback) {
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
