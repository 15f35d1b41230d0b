/*
 * Turns an AdapterView item click into a call on a caller-supplied OnClickItem that receives only
 * the clicked position. That call sits between instrumentation enter and exit calls.
 */
package ue.ykx.order.dao.new_screen_fragment.listener;

import android.view.View;
import android.widget.AdapterView;

import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

/**
 * 筛选 点击选中的第一个item  实现也是点击事件的监听
 *
 */
@NBSInstrumented
public class ListViewClassOneOnItemClickListener implements AdapterView.OnItemClickListener{

    private OnClickItem onClickItem;

    public interface OnClickItem{
        public void onItemCLick(int position);
    }
    public ListViewClassOneOnItemClickListener(OnClickItem onClickItem) {
		this.onClickItem = onClickItem;
	}
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    	NBSActionInstrumentation.onItemClickEnter(view, position, this);
    	// Parent, view and id are dropped, so the callback sees only the zero-based position. The
    	// constructor argument must not be null, because it is used here without a check.
    	onClickItem.onItemCLick(position);
    	NBSActionInstrumentation.onItemClickExit();
    }

}
