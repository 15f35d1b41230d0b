/*
 * Relays the new checked state of its compound button, and nothing else, to the GetChecked
 * callback it was constructed with, each time the state changes.
 */
package ue.ykx.order.check_box_listener;

import android.widget.CompoundButton;

public class IsTruckSaleCheckBoxListener implements CompoundButton.OnCheckedChangeListener {

    private GetChecked checkedCallback;

    public IsTruckSaleCheckBoxListener(GetChecked checkedCallback) {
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
