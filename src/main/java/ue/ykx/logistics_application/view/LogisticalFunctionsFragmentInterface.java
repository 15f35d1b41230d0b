package ue.ykx.logistics_application.view;

import android.widget.AdapterView;
import android.widget.BaseAdapter;

/**
 * The fragment's side for its controller: setting the function list's adapter and item-click
 * listener, and going back.
 */
public interface LogisticalFunctionsFragmentInterface {
    public void setGirdViewOnItemClickListener(AdapterView.OnItemClickListener onItemClickListener);
    public void setGirdViewAdapter(BaseAdapter baseAdapter);
    public void processBackPress();
}
