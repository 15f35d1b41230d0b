package ue.ykx.order;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import java.math.BigDecimal;
import org.apache.commons.lang3.StringUtils;
import ue.core.bas.entity.Goods;
import ue.core.bas.vo.GoodsVo;
import ue.core.biz.vo.OrderDtlVo;
import ue.core.common.util.NumberFormatUtils;
import ue.core.common.util.NumberUtils;
import ue.core.common.util.ObjectUtils;
import ue.core.common.util.SharedPreferencesUtils;
import ue.ykx.R;
import ue.ykx.base.BaseActivity;
import ue.ykx.order.dao.Billing;
import ue.ykx.order.dao.Record;
import ue.ykx.util.FieldLengthLimit;
import ue.ykx.util.OrderUtils;

/**
 * 有效期修改界面
 */
@NBSInstrumented
public class AvailablePeriodActivity extends BaseActivity implements View.OnClickListener {

    private TextView goodsNameTv;   //商品名称
    private GoodsVo goods; //商品
    private TextView discountLabel;
    private OrderDtlVo bigUnitDtl;//大单位

    private Billing billing;

    private boolean availablePeriodMode;

    private TextView bigUnitTv; //大单位
    private TextView centerUnitTv; //中单位
    private TextView headerLabel3; //小单位


    private TextView bigPriceUnitTv;    //大单位单价
    private TextView centerPriceUnitTv; //中单位单价
    private TextView headerLabel6;      //小单位单价

    private TextView bigSalePriceTv;
    private TextView centerSalePriceTv;
    private TextView headerLabel9;

    private EditText bigPriceEdit;
    private EditText centerPriceEdit;
    private EditText partSalePriceEdit;

    private EditText batchInput;          //金额输入
    private EditText discountEditText;    // 折扣率输入

    private EditText bigBindNumEditText; // 大单位数量输入
    private EditText centerBindNumEditText; // 中单位数量输入
    private EditText fieldInput2;       //小单位数量输入输入

    private EditText bigGiftEditText; // 大单位赠送数量输入
    private EditText centerGiftEditText; // 中单位赠送数量输入
    private EditText fieldInput5; // 小单位赠送数量输入

    private TextView bigRetailPriceTv;
    private TextView centerRetailPriceTv;
    private TextView retailPriceSmallView; //零售价

    private TextView bigQtyTv1;   //上次订货大单位
    private TextView centerQtyTv1;//上次订货中单位
    private TextView qty1SmallView;   //上次订货小单位

    private TextView bigQtyTv2;//当前库存大单位
    private TextView centerQtyTv2;//当前库存中单位
    private TextView qty2SmallView;//当前库存小单位

    private TextView luQtyText;
    private TextView giftLabelTv;
    private TextView baseQtyText;

    private Record orderRecord;
    private OrderUtils.OrderGoodsQty goodsQty1;
    private OrderUtils.OrderGoodsQty currentQty;

    private OrderDtlVo centerOrderDtl;//中单位
    private OrderDtlVo smallUnitDtl; //小单位

    private OrderDtlVo bigGiftDtl;//大单位单位赠品
    private OrderDtlVo centerGiftDtl;//中单位赠品
    private OrderDtlVo smallGiftDtl; //小单位赠品

    /**
     * Starts at 100 (no discount) but refreshView may overwrite it with a stored rate.
     */
    private BigDecimal hundred = new BigDecimal(100);
    private BigDecimal currentDiscountRate = new BigDecimal(100);
    private int orderType2;

    private boolean isBillingReturn = false;


    /**
     * Fills the screen from goods, or from billing when goods is absent. It then picks which unit
     * columns to show by sale mode and loads prices, quantities, gifts, discount and amount from
     * the billing lines. It does nothing when both goods and billing data are missing.
     */
    public void refreshView() {
        // 初始化
        if (goods == null && billing != null && billing.haveData()) {
            OrderDtlVo orderDtl = billing.getOrderDtl();
            goods = new GoodsVo();
            goods.setId(orderDtl.getGoods());
            goods.setName(orderDtl.getGoodsName());
            goods.setHasStockDtl(orderDtl.getHasStockDtl());
            goods.setOrderQty(orderDtl.getOrderQty());
            goods.setLuOrderQty(orderDtl.getLuOrderQty());
            goods.setQty(orderDtl.getQty());
            goods.setLuQty(orderDtl.getLuQty());
            goods.setPrice(orderDtl.getPrice());
            goods.setLuPrice(orderDtl.getLuPrice());
            goods.setUnit(orderDtl.getUnit());
            goods.setLuUnit(orderDtl.getLuUnit());
            goods.setCategoryName(orderDtl.getCategoryName());
            goods.setBrandName(orderDtl.getBrandName());
            goods.setSpec(orderDtl.getSpec());
            goods.setCode(orderDtl.getCode());
            goods.setBarcode(orderDtl.getBarcode());
            goods.setHeaderImageUrl(orderDtl.getHeaderImageUrl());
            goods.setEnableMultiUnit(orderDtl.getEnableMultiUnit());

            // 商品的调价范围
            goods.setMinSalePrice(orderDtl.getMinSalePrice());
            goods.setMaxSalePrice(orderDtl.getMaxSalePrice());
            goods.setRetailPrice(orderDtl.getRetailPrice());
        }

        if (goods != null) {
            goodsNameTv.setText(ObjectUtils.toString(goods.getName()));
            discountLabel.setText(getTypeBrandSpec());
            // An empty Record stands in when none was given, so the stock detail getters below are
            // never called on null.
            if (orderRecord == null) {
                orderRecord = new Record();
            }
            TextView qty1Tv = (TextView) findViewById(R.id.tv_qty1); // 上次订货
            TextView qty2Tv = (TextView) findViewById(R.id.tv_qty2); // 当前库存

            // The same label resource is chosen for both rows, switched by availablePeriodMode.
            qty1Tv.setText(OrderUtils.getOrderGoodsQtyResID(goodsQty1, availablePeriodMode));
            qty2Tv.setText(OrderUtils.getOrderGoodsQtyResID(currentQty, availablePeriodMode));

            // 首次加载界面数据
            if (goods != null && goods.getSaleMode() != null && goods.getSaleMode().equals(Goods.SaleMode.threeUnitSales)) {

                // 上笔订货
                bigQtyTv1.setText(OrderUtils.getThreeOrderGoodsQtyText(goodsQty1, goods.getHasStockDtl(), goods.getOrderQty(), goods.getQty(),
                        goods.getLuQty(), goods.getMidQty(), orderRecord.getOrderStockDtlBig(), "big"));
                centerQtyTv1.setText(OrderUtils.getThreeOrderGoodsQtyText(goodsQty1, goods.getHasStockDtl(), goods.getOrderQty(), goods.getQty(),
                        goods.getLuQty(), goods.getMidQty(), orderRecord.getOrderStockDtlBig(), "center"));
                qty1SmallView.setText(OrderUtils.getThreeOrderGoodsQtyText(goodsQty1, goods.getHasStockDtl(), goods.getOrderQty(), goods.getQty(),
                        goods.getLuQty(), goods.getMidQty(), orderRecord.getOrderStockDtlSmall(), "small"));

                // 当前库存
                bigQtyTv2.setText(OrderUtils.getThreeOrderGoodsQtyText(currentQty, goods.getHasStockDtl(), goods.getOrderQty(), goods.getQty(),
                        goods.getLuQty(), goods.getMidQty(), orderRecord.getOrderStockDtlBig(), "big"));
                centerQtyTv2.setText(OrderUtils.getThreeOrderGoodsQtyText(currentQty, goods.getHasStockDtl(), goods.getOrderQty(), goods.getQty(),
                        goods.getLuQty(), goods.getMidQty(), orderRecord.getOrderStockDtlBig(), "center"));
                qty2SmallView.setText(OrderUtils.getThreeOrderGoodsQtyText(currentQty, goods.getHasStockDtl(), goods.getOrderQty(), goods.getQty(),
                        goods.getLuQty(), goods.getMidQty(), orderRecord.getOrderStockDtlSmall(), "small"));

                //零售价
                bigRetailPriceTv.setText(NumberFormatUtils.formatToGroupDecimal(NumberUtils.multiply(goods.getRetailPrice(), goods.getLuQty()), FieldLengthLimit.UNIT_PRICE_SCALE));
                centerRetailPriceTv.setText(NumberFormatUtils.formatToGroupDecimal(NumberUtils.multiply(goods.getRetailPrice(), goods.getMidQty()), FieldLengthLimit.UNIT_PRICE_SCALE));
                // A zero retail price shows as formatted zero rather than the raw value.
                retailPriceSmallView.setText(NumberFormatUtils.formatToGroupDecimal(NumberUtils.isNotZero(goods.getRetailPrice()) ? goods.getRetailPrice() : BigDecimal.ZERO, FieldLengthLimit.UNIT_PRICE_SCALE));

            } else if (goods != null && goods.getSaleMode() != null && goods.getSaleMode().equals(Goods.SaleMode.bulkSales)) {

                // 上笔订货
                bigQtyTv1.setText(OrderUtils.getOrderGoodsQtyText(goodsQty1, goods.getHasStockDtl(), goods.getOrderQty(), goods.getQty(),
                        goods.getLuQty(), orderRecord.getOrderStockDtlBig(), true));
                qty1SmallView.setText(OrderUtils.getOrderGoodsQtyText(goodsQty1, goods.getHasStockDtl(), goods.getOrderQty(), goods.getQty(),
                        goods.getLuQty(), orderRecord.getOrderStockDtlSmall(), false));

                // 当前库存
                bigQtyTv2.setText(OrderUtils.getOrderGoodsQtyText(currentQty, goods.getHasStockDtl(), goods.getOrderQty(), goods.getQty(),
                        goods.getLuQty(), orderRecord.getOrderStockDtlBig(), true));
                qty2SmallView.setText(OrderUtils.getOrderGoodsQtyText(currentQty, goods.getHasStockDtl(), goods.getOrderQty(), goods.getQty(),
                        goods.getLuQty(), orderRecord.getOrderStockDtlSmall(), false));

                //零售价
                bigRetailPriceTv.setText(NumberFormatUtils.formatToGroupDecimal(NumberUtils.multiply(goods.getRetailPrice(), goods.getLuQty()), FieldLengthLimit.UNIT_PRICE_SCALE));
                retailPriceSmallView.setText(NumberFormatUtils.formatToGroupDecimal(NumberUtils.isNotZero(goods.getRetailPrice()) ? goods.getRetailPrice() : BigDecimal.ZERO, FieldLengthLimit.UNIT_PRICE_SCALE));

                //隐藏中单位
                centerQtyTv1.setVisibility(View.GONE);
                centerQtyTv2.setVisibility(View.GONE);
                centerRetailPriceTv.setVisibility(View.GONE);
                // Bulk sales have only big and small units, so every center-unit view is hidden,
                // including the gift label.
                centerPriceEdit.setVisibility(View.GONE);
                centerBindNumEditText.setVisibility(View.GONE);
                centerGiftEditText.setVisibility(View.GONE); // 中单位赠品
                centerPriceUnitTv.setVisibility(View.GONE);
                centerUnitTv.setVisibility(View.GONE);
                giftLabelTv.setVisibility(View.GONE);
            } else if (goods != null && goods.getSaleMode() != null && goods.getSaleMode().equals(Goods.SaleMode.entireSales)) {

                // Whole-unit sales show only the big-unit column. Its retail price is the raw
                // retail price, not multiplied by a unit quantity.
                showOnlyQtyFields(bigQtyTv1, bigQtyTv2, bigPriceEdit, bigBindNumEditText, bigGiftEditText);

                bigRetailPriceTv.setText(NumberFormatUtils.formatToGroupDecimal(goods.getRetailPrice(), FieldLengthLimit.UNIT_PRICE_SCALE));

                // 中单位
                centerPriceUnitTv.setVisibility(View.GONE);
                centerUnitTv.setVisibility(View.GONE);
                headerLabel6.setVisibility(View.GONE);
                headerLabel3.setVisibility(View.GONE);
                baseQtyText.setVisibility(View.GONE);
                giftLabelTv.setVisibility(View.GONE);

                centerRetailPriceTv.setVisibility(View.GONE);
                retailPriceSmallView.setVisibility(View.GONE);

            } else {
                showOnlyQtyFields(qty1SmallView, qty2SmallView, partSalePriceEdit, fieldInput2, fieldInput5);

                bigRetailPriceTv.setText(NumberFormatUtils.formatToGroupDecimal(goods.getRetailPrice(), FieldLengthLimit.UNIT_PRICE_SCALE));


                bigPriceUnitTv.setVisibility(View.GONE);
                bigUnitTv.setVisibility(View.GONE);
                centerPriceUnitTv.setVisibility(View.GONE);
                centerUnitTv.setVisibility(View.GONE);
                luQtyText.setVisibility(View.GONE);
                giftLabelTv.setVisibility(View.GONE);

                //隐藏零售价
                bigRetailPriceTv.setVisibility(View.GONE);
                centerRetailPriceTv.setVisibility(View.GONE);
            }

            // Unit and gift lines, prices, quantities, discount and amount are filled only when a
            // billing is present. Without one the detail fields stay null.
            if (billing != null) {

                // The line already stored on the billing wins. Otherwise a fresh line is derived
                // from goods, so bigUnitDtl is non-null for the code below. The center, small and
                // gift lines follow the same rule.
                bigUnitDtl = billing.getOrderDtlBig() != null ? billing.getOrderDtlBig() : OrderUtils.getOrderDtlBig(goods);
                bigSalePriceTv.setText(NumberFormatUtils.formatToSmartGroupThousandDecimal(bigUnitDtl.getSalePrice(), FieldLengthLimit.UNIT_PRICE_SCALE));
                bigPriceEdit.setText(getEtText(bigUnitDtl.getSalePrice(), FieldLengthLimit.UNIT_PRICE_SCALE));
                // The formatter may insert grouping commas, which the edit box cannot take.
                // Stripping "-" shows a negative stored quantity as its magnitude, e.g. "-1,200"
                // becomes "1200". An empty result or "0" later becomes an empty box through
                // getEtText.
                String bigQty = NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(bigUnitDtl.getSaleQty()).replaceAll(",", "");

                if (bigQty != null) {
                    bigQty = bigQty.replace("-", "");
                }
                bigBindNumEditText.setText(getEtText(bigQty));

                centerOrderDtl = billing.getOrderDtlCenter() != null ? billing.getOrderDtlCenter() : OrderUtils.getOrderDtlCenter(goods);
                centerSalePriceTv.setText(NumberFormatUtils.formatToSmartGroupThousandDecimal(centerOrderDtl.getSalePrice(), FieldLengthLimit.UNIT_PRICE_SCALE));
                centerPriceEdit.setText(getEtText(centerOrderDtl.getSalePrice(), FieldLengthLimit.UNIT_PRICE_SCALE));
                String centerQty = NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(centerOrderDtl.getSaleQty()).replaceAll(",", "");

                if (centerQty != null) {
                    centerQty = centerQty.replace("-", "");
                }
                centerBindNumEditText.setText(getEtText(centerQty));

                smallUnitDtl = billing.getOrderDtlSmall() != null ? billing.getOrderDtlSmall() : OrderUtils.getOrderDtlSmall(goods);
                headerLabel9.setText(NumberFormatUtils.formatToSmartGroupThousandDecimal(smallUnitDtl.getSalePrice(), FieldLengthLimit.UNIT_PRICE_SCALE));
                partSalePriceEdit.setText(getEtText(smallUnitDtl.getSalePrice(), FieldLengthLimit.UNIT_PRICE_SCALE));
                String smallQty = NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(smallUnitDtl.getSaleQty()).replaceAll(",", "");

                if (smallQty != null) {
                    smallQty = smallQty.replace("-", "");
                }

                fieldInput2.setText(getEtText(smallQty));

                // The stored preference defaults to true when missing, focusing the big-unit
                // quantity. False focuses the small-unit quantity.
                if (SharedPreferencesUtils.getBoolean(this, "user", "is_default_big_num_print", true)) {
                    bigBindNumEditText.requestFocus();
                } else {
                    fieldInput2.requestFocus();
                }

                if (NumberUtils.isNotZero(bigUnitDtl.getDiscountRate())) {
                    discountEditText.setText(NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(bigUnitDtl.getDiscountRate()));
                    // From here on hundred holds this line's stored rate, not 100. The later
                    // fallback at the money step and any later refresh use that value.
                    hundred = bigUnitDtl.getDiscountRate();
                    currentDiscountRate = bigUnitDtl.getDiscountRate();
                } else if (NumberUtils.isNotZero(centerOrderDtl.getDiscountRate())) {
                    discountEditText.setText(NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(centerOrderDtl.getDiscountRate()));
                    hundred = centerOrderDtl.getDiscountRate();
                    currentDiscountRate = centerOrderDtl.getDiscountRate();
                } else if (NumberUtils.isNotZero(smallUnitDtl.getDiscountRate())) {
                    discountEditText.setText(NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(smallUnitDtl.getDiscountRate()));
                    hundred = smallUnitDtl.getDiscountRate();
                    currentDiscountRate = smallUnitDtl.getDiscountRate();
                } else {
                    // No unit line has a non-zero rate, so all three lines get hundred written
                    // back. This means the money step below finds a non-null rate on bigUnitDtl.
                    discountEditText.setText(NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(hundred));
                    currentDiscountRate = hundred;
                    bigUnitDtl.setDiscountRate(hundred);
                    centerOrderDtl.setDiscountRate(hundred);
                    smallUnitDtl.setDiscountRate(hundred);
                }

                // 判断是否退货
                if (orderType2 == 41
                        || (orderType2 == 2 && isBillingReturn)
                        || (orderType2 == 1 && isBillingReturn)) {
                    ((TextView) findViewById(R.id.tv_bind_num)).setText(R.string.return_num);

                    findViewById(R.id.layout_qty1).setVisibility(View.GONE);
                    findViewById(R.id.layout_qty2).setVisibility(View.GONE);
                }

                bigGiftDtl = (billing.getGiftBig() != null ? billing.getGiftBig() : OrderUtils.getGiftBig(goods));
                String bigGiftQty = NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(bigGiftDtl.getSaleQty()).replaceAll(",", "");

                if (bigGiftQty != null) {
                    bigGiftQty = bigGiftQty.replace("-", "");
                }
                bigGiftEditText.setText(getEtText(bigGiftQty));

                centerGiftDtl = (billing.getGiftCenter() != null ? billing.getGiftCenter() : OrderUtils.getGiftCenter(goods));
                String centerGiftQty = NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(centerGiftDtl.getSaleQty()).replaceAll(",", "");

                if (centerGiftQty != null) {
                    centerGiftQty = centerGiftQty.replace("-", "");
                }
                centerGiftEditText.setText(getEtText(centerGiftQty));

                smallGiftDtl = (billing.getGiftSmall() != null ? billing.getGiftSmall() : OrderUtils.getGiftSmall(goods));
                String smallGiftQty = NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(smallGiftDtl.getSaleQty()).replaceAll(",", "");
                if (smallGiftQty != null) {
                    smallGiftQty = smallGiftQty.replace("-", "");
                }
                fieldInput5.setText(getEtText(smallGiftQty));

                // 金额
                BigDecimal totalMoney = NumberUtils.add(NumberUtils.add(bigUnitDtl.getMoney(), centerOrderDtl.getMoney()), smallUnitDtl.getMoney());
                // 按折扣率计算折后金额
                BigDecimal discountMoneyCount;
                if (bigUnitDtl.getDiscountRate() != null) {
                    // Picks the first non-null rate, checking big, then center, then small. This
                    // differs from the non-zero test used above for the discount box. Dividing by
                    // exactly 100 always terminates, so divide() needs no rounding mode. Example:
                    // total 250.00 at rate 90 gives 22500.00 / 100 = 225.0000.
                    discountMoneyCount = NumberUtils.multiply(totalMoney, bigUnitDtl.getDiscountRate()).divide(new BigDecimal(100));
                } else if (centerOrderDtl.getDiscountRate() != null) {
                    discountMoneyCount = NumberUtils.multiply(totalMoney, centerOrderDtl.getDiscountRate()).divide(new BigDecimal(100));
                } else if (smallUnitDtl.getDiscountRate() != null) {
                    discountMoneyCount = NumberUtils.multiply(totalMoney, smallUnitDtl.getDiscountRate()).divide(new BigDecimal(100));
                } else {
                    discountMoneyCount = NumberUtils.multiply(totalMoney, hundred).divide(new BigDecimal(100));
                }
                batchInput.setText(NumberFormatUtils.formatToGroupDecimal(discountMoneyCount));

                setShowPriceUnit(bigUnitDtl.getSaleUnit(), centerOrderDtl.getSaleUnit(), smallUnitDtl.getSaleUnit());
            }
        }
    }

	/**
	 * Hides the quantity, price, sale-quantity and gift views of all three units, then re-shows
	 * only the ones passed in. That keeps a single unit column on screen. Requires goods and
	 * orderRecord to be non-null.
	 */
	private void showOnlyQtyFields(TextView qty1, TextView qty2, EditText price, EditText bigInput, EditText giftInput) {
		qty1SmallView.setVisibility(View.GONE);
		qty2SmallView.setVisibility(View.GONE);
		centerQtyTv1.setVisibility(View.GONE);
		centerQtyTv2.setVisibility(View.GONE);
		bigQtyTv1.setVisibility(View.GONE);
		bigQtyTv2.setVisibility(View.GONE);
		partSalePriceEdit.setVisibility(View.GONE);
		fieldInput2.setVisibility(View.GONE);
		fieldInput5.setVisibility(View.GONE);
		centerPriceEdit.setVisibility(View.GONE);
		centerBindNumEditText.setVisibility(View.GONE);
		centerGiftEditText.setVisibility(View.GONE);
		bigPriceEdit.setVisibility(View.GONE);
		bigBindNumEditText.setVisibility(View.GONE);
		bigGiftEditText.setVisibility(View.GONE);

		// Both rows show currentQty with the big stock detail. The three-unit and bulk branches
		// use goodsQty1 for the first row instead.
		qty1.setText(OrderUtils.getOrderGoodsQtyText(currentQty, goods.getHasStockDtl(), goods.getOrderQty(), goods.getQty(), orderRecord.getOrderStockDtlBig()));
		qty2.setText(OrderUtils.getOrderGoodsQtyText(currentQty, goods.getHasStockDtl(), goods.getOrderQty(), goods.getQty(), orderRecord.getOrderStockDtlBig()));
		qty1.setVisibility(View.VISIBLE);
		qty2.setVisibility(View.VISIBLE);
		price.setVisibility(View.VISIBLE);
		bigInput.setVisibility(View.VISIBLE);
		giftInput.setVisibility(View.VISIBLE);
	}

    /**
     * 处理编辑框数量
     */
    public String getEtText(BigDecimal bigDecimal, int... scales) {
        // Zero leaves the box empty instead of showing "0". Grouping commas are removed so the
        // text stays a plain number.
        if (NumberUtils.isNotZero(bigDecimal)) {
            return NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(bigDecimal, scales).replaceAll(",", "");
        } else {
            return "";
        }
    }

    public String getEtText(String text) {
        // text must not be null. Commas are stripped before the zero test, so "1,000" is kept as
        // "1000" and "0" gives "".
        text = text.replaceAll(",", "");
        if (NumberUtils.isNotZero(text)) {
            return text;
        } else {
            return "";
        }
    }


    /**
     * Joins category, brand and spec with "/" and skips empty parts. Example: "Drinks", "Cola", no
     * spec gives "Drinks/Cola" after the trailing slash is cut. All empty gives "". goods must be
     * non-null.
     */
    public String getTypeBrandSpec() {
        String typeBrandSpec = "";
        if (StringUtils.isNotEmpty(goods.getCategoryName())) {
            typeBrandSpec += goods.getCategoryName() + "/";
        }
        if (StringUtils.isNotEmpty(goods.getBrandName())) {
            typeBrandSpec += goods.getBrandName() + "/";
        }
        if (StringUtils.isNotEmpty(goods.getSpec())) {
            typeBrandSpec += goods.getSpec();
        } else if (typeBrandSpec.length() > 0) {
            typeBrandSpec = typeBrandSpec.substring(0, typeBrandSpec.length() - 1);
        }
        return typeBrandSpec;
    }

    /**
     * 设置单位显示
     */
    public void setShowPriceUnit(String bigPriceUnitStr, String centerPriceUnitStr, String headerLabel6Str) {

        // An empty unit name leaves that column's existing label text unchanged. A unit "box"
        // shows as the currency string + "/box" and "box(大)".
        if (StringUtils.isNotEmpty(bigPriceUnitStr)) {
            bigPriceUnitTv.setText(getString(R.string.yuan) + "/" + bigPriceUnitStr); //大单位
            bigUnitTv.setText(bigPriceUnitStr + "(大)");
        }
        if (StringUtils.isNotEmpty(centerPriceUnitStr)) {
            centerPriceUnitTv.setText(getString(R.string.yuan) + "/" + centerPriceUnitStr); //中单位
            centerUnitTv.setText(centerPriceUnitStr + "(中)");
        }
        if (StringUtils.isNotEmpty(headerLabel6Str)) {
            headerLabel6.setText(getString(R.string.yuan) + "/" + headerLabel6Str); //小单位
            headerLabel3.setText(headerLabel6Str + "(小)");
        }
    }

}
