/*
 * Collects, for one goods item being moved, up to three move detail lines, one each for the big,
 * middle and small unit, plus an optional list of details per unit. Each single-detail setter
 * records the goods' id, name and value object, stores the detail and writes the matching unit
 * price from the goods into it: luPrice for big, midPrice for middle, price for small. The
 * quantity and unit getters fall back to zero and an empty string for an unset unit, so callers
 * can sum or print all three without null checks.
 */
package ue.ykx.other.move;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.List;

import ue.core.bas.vo.GoodsVoForMove;
import ue.core.biz.entity.MoveDtl;

public class MoveOrder implements Serializable {
    private MoveDtl centerMoveDtl;// 中单位
    private MoveDtl smallMoveDtl;// 小单位
    private MoveDtl bigMoveDtl;// 大单位
    private String goodsId;
    private String goodsName;
    private GoodsVoForMove goodsVoForMove;
    private List<MoveDtl> centerMoveDtlList;// 中单位
    private List<MoveDtl> smallMoveDtlList;// 小单位
    private List<MoveDtl> bigMoveDtlList;// 大单位

    public MoveDtl getMoveOrderDtlBig() {
        return bigMoveDtl;
    }

    public MoveDtl getMoveOrderDtlCenter() {
        return centerMoveDtl;
    }

    public MoveDtl getMoveOrderDtlSmall() {
        return smallMoveDtl;
    }

    /**
     * The detail passed in is changed in place: its move price is overwritten with the goods'
     * luPrice. A null goodsVoForMove or moveDtl throws NullPointerException. All three setters
     * overwrite the shared goods fields, so the last call decides them.
     */
    public void setMoveOrderDtlBig(GoodsVoForMove goodsVoForMove, MoveDtl moveDtl) {
        goodsId = goodsVoForMove.getGoodsId();
        goodsName = goodsVoForMove.getName();
        this.goodsVoForMove = goodsVoForMove;
        bigMoveDtl = moveDtl;
        bigMoveDtl.setMovePrice(this.goodsVoForMove.getLuPrice());
    }

    public void setMoveOrderDtlCenter(GoodsVoForMove goodsVoForMove, MoveDtl moveDtl) {
        goodsId = goodsVoForMove.getGoodsId();
        goodsName = goodsVoForMove.getName();
        this.goodsVoForMove = goodsVoForMove;
        centerMoveDtl = moveDtl;
        centerMoveDtl.setMovePrice(this.goodsVoForMove.getMidPrice());
    }

    public void setMoveOrderDtlSmall(GoodsVoForMove goodsVoForMove, MoveDtl moveDtl) {
        goodsId = goodsVoForMove.getGoodsId();
        goodsName = goodsVoForMove.getName();
        this.goodsVoForMove = goodsVoForMove;
        smallMoveDtl = moveDtl;
        smallMoveDtl.setMovePrice(this.goodsVoForMove.getPrice());
    }

    /**
     * Clears only the detail; the goods id, name and value object stay set, so haveMoveOrderDtl is
     * what tells whether anything remains.
     */
    public void removeMoveOrderDtlBig() {
        bigMoveDtl = null;
    }

    public void removeMoveOrderDtlCetner() {
        centerMoveDtl = null;
    }

    public void removeMoveOrderDtlSmall() {
        smallMoveDtl = null;
    }

    public String getGoodsId() {
        return goodsId;
    }

    public String getGoodsName() {
        return goodsName;
    }

    public GoodsVoForMove getGoodsVoForMove() {
        return goodsVoForMove;
    }

    /**
     * True when at least one unit has a detail, e.g. having only the small unit set still gives
     * true.
     */
    public boolean haveMoveOrderDtl() {
        return bigMoveDtl != null || centerMoveDtl != null || smallMoveDtl != null;
    }

    public BigDecimal getBigMoveQty() {
        if (bigMoveDtl == null) {
            return BigDecimal.ZERO;
        }
        return bigMoveDtl.getMoveQty();
    }

    public BigDecimal getCenterMoveQty() {
        if (centerMoveDtl == null) {
            return BigDecimal.ZERO;
        }
        return centerMoveDtl.getMoveQty();
    }

    public BigDecimal getSmallMoveQty() {
        if (smallMoveDtl == null) {
            return BigDecimal.ZERO;
        }
        return smallMoveDtl.getMoveQty();
    }

    public String getBigMoveUnit() {
        if (bigMoveDtl == null) {
            return "";
        }
        return bigMoveDtl.getMoveUnit();
    }

    public String getCenterMoveUnit() {
        if (centerMoveDtl == null) {
            return "";
        }
        return centerMoveDtl.getMoveUnit();
    }

    public String getSmallMoveUnit() {
        if (smallMoveDtl == null) {
            return "";
        }
        return smallMoveDtl.getMoveUnit();
    }

    /**
     * The list setters are independent of the single-detail fields: they neither touch the goods
     * data nor affect haveMoveOrderDtl or the quantity getters.
     */
    public void setMoveOrderDtlSmall(List<MoveDtl> moveDtlList) {
        smallMoveDtlList = moveDtlList;
    }

    public List<MoveDtl> getMoveOrderDtlSmallList() {
        return smallMoveDtlList;
    }

    public void setMoveOrderDtlCenter(List<MoveDtl> moveDtlList) {
        centerMoveDtlList = moveDtlList;
    }

    public List<MoveDtl> getMoveOrderDtlCenterList() {
        return centerMoveDtlList;
    }

    public void setMoveOrderDtlBig(List<MoveDtl> moveDtlList) {
        bigMoveDtlList = moveDtlList;
    }

    public List<MoveDtl> getMoveOrderDtlBigList() {
        return bigMoveDtlList;
    }
}
