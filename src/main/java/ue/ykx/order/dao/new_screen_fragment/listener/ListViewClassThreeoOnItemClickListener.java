/*
 * Forwards a list item click as a bare position to the OnClickItem given at construction. The
 * forwarding call sits between instrumentation enter and exit hooks.
 */
package ue.ykx.order.dao.new_screen_fragment.listener;

import android.view.View;
import android.widget.AdapterView;

import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

/**
 * 筛选 点击选中的第三个item  实现也是点击事件的监听
 *
 */
@NBSInstrumented
public class  ListViewClassThreeoOnItemClickListener implements AdapterView.OnItemClickListener{

    private OnClickItem onClickItem;

    public interface OnClickItem{
        public void onItemCLick(int position);
    }
    public  ListViewClassThreeoOnItemClickListener(OnClickItem onClickItem) {
		this.onClickItem = onClickItem;
	}
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    	NBSActionInstrumentation.onItemClickEnter(view, position, this);
    	// Only the zero-based position reaches the callback; view and row id are ignored. A null
    	// callback from the constructor would fail on the first click.
    	onClickItem.onItemCLick(position);
    	NBSActionInstrumentation.onItemClickExit();
    }

}
