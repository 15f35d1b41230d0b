/*
 * Lets a controller install the list adapter and item-click handler on a filter screen without
 * depending on the concrete fragment class.
 */
package ue.ykx.screen.view;

import android.widget.AdapterView;
import android.widget.BaseAdapter;

public interface INewTreeScreenFragment {
    /**
     * 设置ListView的Adapter
     * @param adapter
     */
    void setListViewAdapter(BaseAdapter adapter);

    /**
     * 设置ListView选项点击事件
     * @param listener
     */
    void setListViewOnItemClickListener(AdapterView.OnItemClickListener listener);

}
