/*
 * Sorts goods by quantity, largest first, by comparing the second argument's quantity with the
 * first's, so a null quantity on either side throws.
 */
package ue.ykx.order.dao.new_screen_fragment.adapter;

import java.util.Comparator;

import ue.core.bas.vo.GoodsVo;

class GoodsQtyDescendingComparator implements Comparator<GoodsVo> {
    final ListViewClassThreeAdatper adapter;

    GoodsQtyDescendingComparator(ListViewClassThreeAdatper adapter) {
        this.adapter = adapter;
    }

    @Override
    public int compare(GoodsVo goodsVo, GoodsVo anotherGoodsVo) {
        return anotherGoodsVo.getQty().compareTo(goodsVo.getQty()); // desc
    }
}
