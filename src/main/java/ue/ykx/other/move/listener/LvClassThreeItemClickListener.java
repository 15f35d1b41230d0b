/*
 * Toggles one goods row in and out of the third-level list's selection. On each tap it reads three
 * lists from the adapter: the newly selected goods, the selected goods ids and all rows. It then
 * adds or removes the tapped goods id and writes the id list back to the adapter. Whether a tap
 * adds or removes depends on whether the goods object is in the new-selection list, not on whether
 * its id is already in the id list.
 */
package ue.ykx.other.move.listener;

import android.view.View;
import android.widget.AdapterView;

import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import java.util.ArrayList;
import java.util.List;

import ue.core.bas.vo.GoodsVoForMove;
import ue.ykx.other.move.adapter.LvClassThreeAdapter;

/**
 * LvClassThreeItemClickListener 三类列表项单击事件监听器
 */
@NBSInstrumented
public class LvClassThreeItemClickListener implements AdapterView.OnItemClickListener {
    private List<String> selectedGoodsIds;
    private List<GoodsVoForMove> goodsList;
    /**
     * This initial list is replaced by the adapter's own list on every click.
     */
    List<GoodsVoForMove> newSelectedGoods=new ArrayList<>();
    LvClassThreeAdapter adapter=null;

    public LvClassThreeItemClickListener( LvClassThreeAdapter adapter) {
        this.adapter=adapter;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        NBSActionInstrumentation.onItemClickEnter(view, position, this);
        newSelectedGoods = adapter.getNewSelectDatas();

        selectedGoodsIds=adapter.getSelectedGoodsId();
        goodsList = adapter.getDatas();
        //没有选中项
        if(newSelectedGoods.size()==0||goodsList.size()==0){
            // When there are no newly selected goods, the tapped id is always added.
            selectedGoodsIds.add(goodsList.get(position).getGoodsId());
        }else {
            // The contains check uses GoodsVoForMove equality, while remove(Object) drops only the
            // first matching id string.
            if(newSelectedGoods.contains(goodsList.get(position))){
                selectedGoodsIds.remove(goodsList.get(position).getGoodsId());
            }else{
                selectedGoodsIds.add(goodsList.get(position).getGoodsId());
            }
        }
        // The updated id list is handed back so the adapter reflects the new selection.
        adapter.setSelectedGoodsId(selectedGoodsIds);
        NBSActionInstrumentation.onItemClickExit();
    }
}
