/*
 * Passes each AdapterView item click on to the OnClickItem supplied at construction, giving it
 * just the clicked position. The call sits between instrumentation enter and exit calls.
 */
package ue.ykx.order.dao.new_screen_fragment.listener;

import android.view.View;
import android.widget.AdapterView;

import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

/**
 * 筛选 点击选中的第二个item  实现也是点击事件的监听
 *
 */
@NBSInstrumented
public class ListViewClassTwoOnItemClickListener implements AdapterView.OnItemClickListener{

    private OnClickItem onClickItem;

    public interface OnClickItem{
        public void onItemCLick(int position);
    }
    public ListViewClassTwoOnItemClickListener(OnClickItem onClickItem) {
		this.onClickItem = onClickItem;
	}
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    	NBSActionInstrumentation.onItemClickEnter(view, position, this);
    	// The callback gets the zero-based position and nothing else. It is not checked for null,
    	// so the constructor must receive a real instance.
    	onClickItem.onItemCLick(position);
    	NBSActionInstrumentation.onItemClickExit();
    }

}
