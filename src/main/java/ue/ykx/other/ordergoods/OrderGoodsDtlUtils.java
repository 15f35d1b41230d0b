/*
 * Builds purchase detail lines (PurchaseDtlVo) from a goods record for a chosen unit level and
 * gift flag. It also turns a quantity into text that splits it across big, middle and small units
 * according to the goods' sale mode, and collects the non-zero detail lines held by BossPurchase
 * rows. The six factory methods all delegate to getPurchaseDtl. getPurchaseParameter reads back
 * the six lines each BossPurchase carries. Every member is static and no state is shared, so calls
 * need no particular order.
 */
package ue.ykx.other.ordergoods;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;

import ue.core.bas.entity.Goods;
import ue.core.bas.vo.GoodsVo;
import ue.core.biz.vo.PurchaseDtlVo;
import ue.core.common.util.NumberFormatUtils;
import ue.core.common.util.NumberUtils;
import ue.ykx.BossPurchase;
import ue.ykx.util.FieldLengthLimit;

public class OrderGoodsDtlUtils {
    /**
     * 生成大单位子单据
     */
    public static PurchaseDtlVo getPurchaseDtlBig(GoodsVo entity) {
        return getPurchaseDtl(entity, "big",false);
    }

    /**
     * 生成中单位子单据
     */
    public static PurchaseDtlVo getPurchaseDtlCenter(GoodsVo entity) {
        return getPurchaseDtl(entity, "center",false);
    }

    /**
     * 生成小单位子单据
     */
    public static PurchaseDtlVo getPurchaseDtlSmall(GoodsVo entity) {
        return getPurchaseDtl(entity, "small",false);
    }
    
    /**
     * 生成大单位赠品子单据
     */
    public static PurchaseDtlVo getGiftBig(GoodsVo entity) {
        // The gift variants differ from the plain ones only in the isGift flag: unit and price are
        // still filled from the goods, and money still starts at zero.
        return getPurchaseDtl(entity, "big",true);
    }

    /**
     * 生成小单位赠品子单据
     */
    public static PurchaseDtlVo getGiftSmall(GoodsVo entity) {
        return getPurchaseDtl(entity, "small",true);
    }

    /**
     * 生成中单位赠品子单据
     */
    public static PurchaseDtlVo getGiftCenter(GoodsVo entity) {
        return getPurchaseDtl(entity, "center",true);
    }
    
    /**
     * Copies the goods identity fields, then picks unit and price by unitType. "big" uses the lu
     * fields, "center" uses the mid fields, and any other value falls back to the base unit and
     * price. A null entity still yields a line, carrying only the gift flag and zero money.
     */
    public static PurchaseDtlVo getPurchaseDtl(GoodsVo entity, String unitType, boolean isGift) {
        PurchaseDtlVo vo = new PurchaseDtlVo();
        if (entity != null) {
            vo.setGoods(entity.getId());
            vo.setGoodsName(entity.getName());
            vo.setBarcode(entity.getBarcode());
            vo.setGoodsCode(entity.getCode());
            vo.setSpec(entity.getSpec());
            if (unitType.equals("big")) {
                vo.setPurchaseUnit(entity.getLuUnit());
                // The price is formatted to FieldLengthLimit.UNIT_PRICE_SCALE decimal places and
                // converted back to BigDecimal, so the stored price carries that scale.
                vo.setPurchasePrice(NumberUtils.toBigDecimal(NumberFormatUtils.formatToDecimal(entity.getLuPrice(), FieldLengthLimit.UNIT_PRICE_SCALE)));
            }else if (unitType.equals("center")){
                vo.setPurchaseUnit(entity.getMidUnit());
                vo.setPurchasePrice(NumberUtils.toBigDecimal(NumberFormatUtils.formatToDecimal(entity.getMidPrice(), FieldLengthLimit.UNIT_PRICE_SCALE)));
            } else {
                vo.setPurchaseUnit(entity.getUnit());
                vo.setPurchasePrice(NumberUtils.toBigDecimal(NumberFormatUtils.formatToDecimal(entity.getPrice(), FieldLengthLimit.UNIT_PRICE_SCALE)));
            }
        }
        vo.setIsGift(isGift);
        // Money starts at zero whatever the price is, and no purchase quantity is set here.
        // getPurchaseParameter keeps the line only once its quantity passes NumberUtils.isNotZero.
        vo.setMoney(BigDecimal.ZERO);
        return vo;
    }
    
    /**
     * Splits qty across units the same way getQtyUnitText does, but negates every count before
     * formatting, so a positive qty is shown as negative counts.
     */
    public static String getPurchaseBackQtyUnitText(Goods.SaleMode saleMode, BigDecimal qty, BigDecimal lu2szRatio, BigDecimal mid2szRatio, String luUnit, String midUnit, String szUnit){
    	String qtyUnitStr = "";
    	if(saleMode != null && saleMode.equals(Goods.SaleMode.threeUnitSales)){
    		BigDecimal[] luszs;
            BigDecimal[] sandz;
            BigDecimal lu = BigDecimal.ZERO;
            BigDecimal mid;
            BigDecimal sz;
            // When the big-to-small ratio fails isNotZero, the whole qty is shown in the small
            // unit, which also keeps divideAndRemainder from dividing by zero.
            if(!NumberUtils.isNotZero(lu2szRatio)){
            	sz = qty;
            	qtyUnitStr = NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(sz.negate()) + szUnit;
            	return qtyUnitStr;
            }
        
            // Example: qty 27, lu2szRatio 12 and mid2szRatio 2 give 2 big with 3 left. The 3
            // splits into 1 middle and 1 small, and the three counts are shown as -2, -1 and -1
            // with their units.
            luszs = qty.divideAndRemainder(lu2szRatio);
            lu = luszs[0];//大数量
            if(NumberUtils.isNotZero(mid2szRatio)){
	            sandz = luszs[1].divideAndRemainder(mid2szRatio);
	            mid = sandz[0];//中数量
	            sz = sandz[1];//小数量
	        	qtyUnitStr = NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(lu.negate()) + luUnit +
	                    NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(mid.negate()) + midUnit +
	                    NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(sz.negate()) + szUnit;
            }else{
                // With no middle ratio, the middle count is printed as zero and the whole
                // remainder goes to the small unit.
                sz = luszs[1];
	            qtyUnitStr = NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(lu.negate()) + luUnit +
	                    NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(BigDecimal.ZERO) + midUnit +
	                    NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(sz.negate()) + szUnit;
            }
    	}else if(saleMode != null && saleMode.equals(Goods.SaleMode.bulkSales)){
            if(!NumberUtils.isNotZero(lu2szRatio)){
    			return NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(qty.negate()) + szUnit;
    		}
            BigDecimal[] luszs;
            BigDecimal lu;
            BigDecimal sz;
            luszs = qty.divideAndRemainder(lu2szRatio);
            lu = luszs[0];//大数量
            sz = luszs[1];//小数量
	        qtyUnitStr = NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(lu.negate()) + luUnit +
	                NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(sz.negate()) + szUnit;
    	}else if(saleMode != null && saleMode.equals(Goods.SaleMode.entireSales)){
    		// Single-unit modes print the whole negated qty with only the big or only the small
    		// unit name. With no sale mode, no unit name is appended.
    		qtyUnitStr = NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(qty.negate()) + luUnit;
    	}else if(saleMode != null && saleMode.equals(Goods.SaleMode.sparePartsSales)){
    		qtyUnitStr = NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(qty.negate()) + szUnit;
    	}else{
    		qtyUnitStr = NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(qty.negate());
    	}
    	return qtyUnitStr;
    }
    
    /**
     * Splits qty into per-unit counts according to the sale mode and joins each formatted count
     * with its unit name. A null qty is treated as zero.
     */
    public static String getQtyUnitText(Goods.SaleMode saleMode, BigDecimal qty, BigDecimal lu2szRatio, BigDecimal mid2szRatio, String luUnit, String midUnit, String szUnit) {
        String qtyUnitStr = "";
        qty = qty==null?BigDecimal.ZERO:qty;
        if(saleMode != null && saleMode.equals(Goods.SaleMode.threeUnitSales)){
        	BigDecimal[] luszs;
            BigDecimal[] sandz;
            BigDecimal lu = BigDecimal.ZERO;
            BigDecimal mid;
            BigDecimal sz;
        	if(!NumberUtils.isNotZero(lu2szRatio)){
    			sz = qty;
    			qtyUnitStr = NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(sz) + szUnit;
    			return qtyUnitStr;
    		}
            // divideAndRemainder returns the whole number of big units and the leftover. Example:
            // qty 27, lu2szRatio 12, mid2szRatio 6 gives 2 big with 3 left, and the 3 gives 0
            // middle and 3 small, shown as 2, 0 and 3.
            luszs = qty.divideAndRemainder(lu2szRatio);
            lu = luszs[0];//大数量            
            if(NumberUtils.isNotZero(mid2szRatio)){
	            sandz = luszs[1].divideAndRemainder(mid2szRatio);
	            mid = sandz[0];//中数量
	            sz = sandz[1];//小数量
		        qtyUnitStr = NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(lu) + luUnit +
		                NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(mid) + midUnit +
		                NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(sz) + szUnit;
            }else{
                // Without a middle ratio, the middle slot is still printed as 0 with midUnit, so
                // three-unit text keeps its three parts.
                sz = luszs[1];
	            qtyUnitStr = NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(lu) + luUnit +
	                    NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(BigDecimal.ZERO) + midUnit +
	                    NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(sz) + szUnit;
            }
        }else if(saleMode != null && saleMode.equals(Goods.SaleMode.bulkSales)){
        	// Bulk mode has two units, so mid2szRatio and midUnit are not used. Example: qty 30
        	// with ratio 12 shows 2 big and 6 small.
        	if(!NumberUtils.isNotZero(lu2szRatio)){
    			return NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(qty) + szUnit;
    		}
        	BigDecimal[] luszs;
            BigDecimal lu;
            BigDecimal sz;
        	luszs = qty.divideAndRemainder(lu2szRatio);
            lu = luszs[0];//大数量
            sz = luszs[1];//小数量
	        qtyUnitStr = NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(lu) + luUnit +
	                NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(sz) + szUnit;
        }else if(saleMode != null && saleMode.equals(Goods.SaleMode.entireSales)){
        	qtyUnitStr = NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(qty) + luUnit;
        }else if(saleMode != null && saleMode.equals(Goods.SaleMode.sparePartsSales)){
        	qtyUnitStr = NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(qty) + szUnit;
        }else{
        	// With no sale mode, only the number is returned, without any unit name.
        	qtyUnitStr = NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(qty);
        }
        return qtyUnitStr;
    }
    
    /**
     * Does no division: in three-unit mode, qty, lu2szRatio and mid2szRatio are formatted as given
     * and placed before the big, middle and small unit names.
     */
    public static String getQtyUnitText2(Goods.SaleMode saleMode, BigDecimal qty, BigDecimal lu2szRatio, BigDecimal mid2szRatio, String luUnit, String midUnit, String szUnit) {
    	if(saleMode != null && saleMode.equals(Goods.SaleMode.threeUnitSales)){//三单位销售
    		return NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(qty) + luUnit +
                    NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(lu2szRatio) + midUnit +
                    NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(mid2szRatio) + szUnit;
    	}else if(saleMode != null && saleMode.equals(Goods.SaleMode.bulkSales)){//大小单位销售
    		// Bulk mode pairs qty with the big unit and mid2szRatio with the small unit, and
    		// lu2szRatio is not shown.
    		return NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(qty) + luUnit +
                    NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(mid2szRatio) + szUnit;
    	}else if(saleMode != null && saleMode.equals(Goods.SaleMode.entireSales)){//整单销售
    		return NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(qty) + luUnit;
    	}else if(saleMode != null && saleMode.equals(Goods.SaleMode.sparePartsSales)){//配件销售
    		// Spare-parts mode and the no-mode case show only mid2szRatio, and qty is not shown.
    		return NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(mid2szRatio) + szUnit;
    	}else{//无销售模式
    		return NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(mid2szRatio);
    	}
    }
    
    /**
     * Formats the purchase quantity and appends the purchase unit only when StringUtils.isNotEmpty
     * accepts it, that is, when it is neither null nor empty.
     */
    public static String getNumText(PurchaseDtlVo vo) {
        String qtyText = NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(vo.getPurchaseQty());
        if (StringUtils.isNotEmpty(vo.getPurchaseUnit())) {
            return qtyText + vo.getPurchaseUnit();
        } else {
            return qtyText;
        }
    }
    
    /**
     * Flattens each BossPurchase into its detail lines in a fixed order: big, center and small,
     * then gift big, gift center and gift small, skipping lines that are null.
     */
    public static List<PurchaseDtlVo> getPurchaseParameter(List<BossPurchase> entityList) {
        List<PurchaseDtlVo> parameterList0 = new ArrayList<PurchaseDtlVo>();
        for (BossPurchase entity : entityList) {
            if (entity.getPurchaseDtlBig() != null) {
                parameterList0.add(entity.getPurchaseDtlBig());
            }
            if (entity.getPurchaseDtlCenter() != null) {
                parameterList0.add(entity.getPurchaseDtlCenter());
            }
            if (entity.getPurchaseDtlSmall() != null) {
                parameterList0.add(entity.getPurchaseDtlSmall());
            }
            if (entity.getGiftBig() != null) {
                parameterList0.add(entity.getGiftBig());
            }
            if (entity.getGiftCenter() != null) {
                parameterList0.add(entity.getGiftCenter());
            }
            if (entity.getGiftSmall() != null) {
                parameterList0.add(entity.getGiftSmall());
            }
        }
        // A second pass keeps only lines whose purchase quantity passes NumberUtils.isNotZero and
        // preserves their order. The result is always a new list, so an empty input gives an empty
        // list rather than null.
        List<PurchaseDtlVo> parameterList = new ArrayList<PurchaseDtlVo>();
        if (CollectionUtils.isNotEmpty(parameterList0)) {
            for (PurchaseDtlVo dtl : parameterList0) {
                if (NumberUtils.isNotZero(dtl.getPurchaseQty())) {
                    parameterList.add(dtl);
                }
            }
        }
        return parameterList;
    }
    
}
