/*
 * Handles taps on the first-level category list. It marks the tapped row as selected in its
 * adapter, then reads the row's label. A label of "全部" asks the host to show the default view. Any
 * other label reports the position, but only when the filter parameter at that index is named
 * "goods_category_name" and has a non-empty id. The clicked position is used directly as an index
 * into the filter list, so that list must line up with the adapter rows.
 */
package ue.ykx.other.move.listener;

import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import java.util.List;

import org.apache.commons.lang3.StringUtils;

import ue.core.common.query.FieldFilterParameter;
import ue.ykx.R;
import ue.ykx.other.move.adapter.LvClassOneAdapter;
import ue.ykx.other.move.adapter.LvClassThreeAdapter;

/**
 * LvClassOneItemClickListener 一类列表项单击事件监听器
 */
@NBSInstrumented
public class LvClassOneItemClickListener implements AdapterView.OnItemClickListener {
    /**
     * Starts at -1, meaning no row has been chosen yet, and is overwritten with the clicked
     * position on each tap.
     */
    private int selectedIndex = -1;
    private int pendingIndex = -1;
    private LvClassOneAdapter classOneAdapter      = null;
    private LvClassThreeAdapter classThreeAdapter  = null;
    /**
     * Indexed by the clicked row position, so it needs at least as many entries as the list has
     * rows.
     */
    private List<FieldFilterParameter> filterParams = null;
    private ReturnResult returnResult              = null;

    public LvClassOneItemClickListener(LvClassOneAdapter classOneAdapter,LvClassThreeAdapter classThreeAdapter, List<FieldFilterParameter> filterParams,ReturnResult returnResult){
        this.classOneAdapter      = classOneAdapter;
        this.classThreeAdapter    = classThreeAdapter;
        this.filterParams         = filterParams;
        this.returnResult         = returnResult;
    }
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        NBSActionInstrumentation.onItemClickEnter(view, position, this);
        selectedIndex = position;
        // The selection is pushed to the adapter before the label is checked, so the row is marked
        // even when no callback fires.
        classOneAdapter.setSelectItem(selectedIndex);

        // The decision rests on the visible label text, not on the position or id.
        String firstCategory = ((TextView) view.findViewById(R.id.tv_new_screen_goods_first_category)).getText().toString();

        switch (firstCategory) {
            case "全部":
                returnResult.showDefault();
                break;
            default:
                // For example, a row whose filter is named "goods_category_name" but has an empty
                // id is selected, yet nothing is reported.
                if (StringUtils.isNotEmpty(filterParams.get(position).getName())
                        && filterParams.get(position).getName().equals("goods_category_name")){
                    if (StringUtils.isNotEmpty(filterParams.get(position).getId())){
                        returnResult.returnResult(position);
                    }
                }
                break;
        }
        NBSActionInstrumentation.onItemClickExit();
    }

    /**
     * Implemented by the host screen, which receives the two outcomes of a tap.
     */
    public interface ReturnResult{
        void showDefault();
        void returnResult(int position);
    }
}
