/*
 * Handles taps on the second-level category list. It marks the tapped row as selected and
 * refreshes the adapter, then reads the row's label. A label of "全部" asks the host to show the
 * default view. The placeholder label "此类商品下没有细分类" produces no callback. Any other label reports
 * the clicked position to the host.
 */
package ue.ykx.other.move.listener;

import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import ue.ykx.R;
import ue.ykx.other.move.adapter.LvClassThreeAdapter;
import ue.ykx.other.move.adapter.LvClassTwoAdapter;

/**
 * LvClassTwoItemClickListener 二类列表项单击事件监听器
 */
@NBSInstrumented
public class LvClassTwoItemClickListener implements AdapterView.OnItemClickListener {
    private LvClassTwoAdapter classTwoAdapter   = null;
    private LvClassThreeAdapter classThreeAdapter  = null;
    private ReturnResult returnResult              = null;

    public LvClassTwoItemClickListener(LvClassTwoAdapter classTwoAdapter, LvClassThreeAdapter classThreeAdapter, ReturnResult returnResult){
        this.classTwoAdapter      = classTwoAdapter;
        this.classThreeAdapter    = classThreeAdapter;
        this.returnResult         = returnResult;
    }
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        NBSActionInstrumentation.onItemClickEnter(view, position, this);
        // Unlike the first-level listener, this one also calls notifyDataSetChanged, so the
        // highlight is redrawn straight away.
        classTwoAdapter.setSelectItem(position);
        classTwoAdapter.notifyDataSetChanged();

        // The label view id is the same one the first-level rows use.
        String firstCategory = ((TextView) view.findViewById(R.id.tv_new_screen_goods_first_category)).getText().toString();

        // The placeholder row is still highlighted above, but it is skipped here so it never
        // triggers a callback.
        if (!firstCategory.equals("此类商品下没有细分类")){
            switch (firstCategory) {
                case "全部":
                    returnResult.showDefault();
                    break;
                default:
                    // Only the position is reported; the host maps it back to its own category
                    // data.
                    returnResult.returnResult(position);
                    break;
            }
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
