/*
 * Builds move-order detail lines (MoveDtl) for a goods item in one of its three units, and
 * flattens MoveOrder objects into one list of details. Each single detail takes the goods id plus
 * the unit and price of the chosen level. When flattening, a level's detail list wins over its
 * single detail.
 */
package ue.ykx.util;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;

import ue.core.bas.vo.GoodsVoForMove;
import ue.core.biz.entity.MoveDtl;
import ue.ykx.other.move.MoveOrder;

public class MoveOrderUtils {
    /** @return 大单位明细*/
    public static MoveDtl getMoveOrderDtlBig(GoodsVoForMove goodsVoForMove){
        return getMoveOrderDtl(goodsVoForMove, "big");
    }

    /** @return 中单位明细*/
    public static MoveDtl getMoveOrderDtlCenter(GoodsVoForMove goodsVoForMove){
        return getMoveOrderDtl(goodsVoForMove, "center");
    }

    /** @return 小单位明细*/
    public static MoveDtl getMoveOrderDtlSmall(GoodsVoForMove goodsVoForMove){
        return getMoveOrderDtl(goodsVoForMove, "small");
    }

    /**
     * type "big" uses the Lu unit and price, and "center" the mid ones. Any other value, null
     * included, uses the base unit and price. A null goods gives an empty MoveDtl rather than
     * null.
     */
    public static MoveDtl getMoveOrderDtl(GoodsVoForMove goodsVoForMove, String type){
        MoveDtl moveDtl = new MoveDtl();
        if(goodsVoForMove != null){
            moveDtl.setGoods(goodsVoForMove.getGoodsId());

            // 大单位
            if(StringUtils.isNotEmpty(type) && type.equals("big")){
                moveDtl.setMoveUnit(goodsVoForMove.getLuUnit());
                moveDtl.setMovePrice(goodsVoForMove.getLuPrice());
            }else
            // 中单位
            if(StringUtils.isNotEmpty(type) && type.equals("center")){
                moveDtl.setMoveUnit(goodsVoForMove.getMidUnit());
                moveDtl.setMovePrice(goodsVoForMove.getMidPrice());
            }else{
                // 小单位
                moveDtl.setMoveUnit(goodsVoForMove.getUnit());
                moveDtl.setMovePrice(goodsVoForMove.getPrice());
            }
        }

        return moveDtl;
    }

    /**
     * moveOrders must not be null. For each non-null order the output holds big, then center, then
     * small details. Example: an order with a big list of 2 entries, no center detail and only a
     * single small detail contributes 3 entries, in that order.
     */
    public static List<MoveDtl> getMoveOrderParameter(List<MoveOrder> moveOrders){
        List<MoveDtl> list = new ArrayList<MoveDtl>();
        for(MoveOrder moveOrder : moveOrders){
            if(moveOrder == null) continue;
            /** 大单位 */
            if(moveOrder != null && CollectionUtils.isNotEmpty(moveOrder.getMoveOrderDtlBigList())){
                list.addAll(moveOrder.getMoveOrderDtlBigList());
            }else{
                if(moveOrder.getMoveOrderDtlBig() != null){
                    list.add(moveOrder.getMoveOrderDtlBig());
                }
            }

            /** 中单位 */
            if(moveOrder != null && CollectionUtils.isNotEmpty(moveOrder.getMoveOrderDtlCenterList())){
                list.addAll(moveOrder.getMoveOrderDtlCenterList());
            }else{
                if(moveOrder.getMoveOrderDtlCenter() != null){
                    list.add(moveOrder.getMoveOrderDtlCenter());
                }
            }

            /** 小单位 */
            if(moveOrder != null && CollectionUtils.isNotEmpty(moveOrder.getMoveOrderDtlSmallList())){
                list.addAll(moveOrder.getMoveOrderDtlSmallList());
            }else{
                if(moveOrder.getMoveOrderDtlSmall() != null){
                    list.add(moveOrder.getMoveOrderDtlSmall());
                }
            }
        }

        return list;
    }
}
