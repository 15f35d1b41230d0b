package ue.ykx.logistics_application.view;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import java.math.BigDecimal;
import java.util.List;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import ue.core.bas.entity.Goods;
import ue.core.bas.vo.GoodsVo;
import ue.core.biz.vo.OrderDtlVo;
import ue.core.common.util.NumberFormatUtils;
import ue.core.common.util.NumberUtils;
import ue.ykx.R;
import ue.ykx.base.BaseActivity;

/**
 * Screen showing a goods item's sale and gift quantities split into large, middle and base units,
 * along with its recent prices and unit labels.
 */
@NBSInstrumented
public class LogisticalAvailablePeriodDeliveryActivity extends BaseActivity implements View.OnClickListener {

    // 确认
    private TextView confirmView;
    // 商品名称
    private TextView goodsNameText;
    // 类型品牌规格
    private TextView totalAmountText;

    // 退货原因
    private TextView deliveryDateText;
    // 类型
    private TextView giftTypeView;


    // 商品对象
    private GoodsVo goodsVo;
    /**
     * These lists are read only by refreshQuantityViews. The first three feed the sale quantity
     * fields, and deletedDtlList feeds the gift fields.
     */
    private List<OrderDtlVo> allDtlList;
    private List<OrderDtlVo> addedDtlList;
    private List<OrderDtlVo> bigDtlList;
    private List<OrderDtlVo> deletedDtlList;
    // 赠品明细
    private List<OrderDtlVo> giftCenter;

    // 赠品单
    private List<OrderDtlVo> confirmedDtlList;
    // 单位
    private TextView bigUnitText;
    private TextView centerUnitView;
    private TextView entireRowTitle;

    // 最近售价单位
    private TextView bigPriceText;
    private TextView middlePriceText;
    private TextView orderDateText;

    // 最近售价
    private TextView recentLuPriceText;
    private TextView carrierText;
    private TextView contactText;
    // 销售量
    private TextView bigSaleQtyText;
    private TextView addressText;
    private TextView paymentTermText;

    // 赠品量
    private TextView giftBigSaleQtyText;
    private TextView giftCenterSaleQtyText;
    private TextView giftNumSmallView;

    // 大行
    private EditText bigShipQtyEdit;
    // 中行
    private EditText centerShipQtyEdit;

    // 小行
    private EditText freightEdit;
    // 赠品大行
     private EditText giftBigShipQtyEdit;
    // 赠品中行
    private EditText depositEdit;

    // 赠品小行
    private EditText giftQtySmallInput;


    /**
     * 刷新视图
     */
    private void refreshQuantityViews() {
        // Sale totals per unit start at zero, so a null or empty list adds nothing. Three lists
        // feed these totals: bigDtlList, addedDtlList and allDtlList.
        BigDecimal luQty = BigDecimal.ZERO;
        BigDecimal midQty = BigDecimal.ZERO;
        BigDecimal baseQty = BigDecimal.ZERO;
        if (CollectionUtils.isNotEmpty(bigDtlList)) {
            for (OrderDtlVo orderDtlVo : bigDtlList) {
                // A line counts toward the first unit it matches, checked as large, then middle,
                // then base. If two units share a name, the later bucket never receives it. Lines
                // with an empty ship unit or a unit matching none of the three are skipped.
                if (StringUtils.isNotEmpty(orderDtlVo.getShipUnit()) && orderDtlVo.getShipUnit().equals(goodsVo.getLuUnit())) {
                    luQty = NumberUtils.add(luQty, orderDtlVo.getShipQty());
                } else if (StringUtils.isNotEmpty(orderDtlVo.getShipUnit()) && orderDtlVo.getShipUnit().equals(goodsVo.getMidUnit())) {
                    midQty = NumberUtils.add(midQty, orderDtlVo.getShipQty());
                } else if (StringUtils.isNotEmpty(orderDtlVo.getShipUnit()) && orderDtlVo.getShipUnit().equals(goodsVo.getUnit())) {
                    baseQty = NumberUtils.add(baseQty, orderDtlVo.getShipQty());
                }
            }
        }
        if (CollectionUtils.isNotEmpty(addedDtlList)) {
            for (OrderDtlVo orderDtlVo : addedDtlList) {
                if (StringUtils.isNotEmpty(orderDtlVo.getShipUnit()) && orderDtlVo.getShipUnit().equals(goodsVo.getLuUnit())) {
                    luQty = NumberUtils.add(luQty, orderDtlVo.getShipQty());
                } else if (StringUtils.isNotEmpty(orderDtlVo.getShipUnit()) && orderDtlVo.getShipUnit().equals(goodsVo.getMidUnit())) {
                    midQty = NumberUtils.add(midQty, orderDtlVo.getShipQty());
                } else if (StringUtils.isNotEmpty(orderDtlVo.getShipUnit()) && orderDtlVo.getShipUnit().equals(goodsVo.getUnit())) {
                    baseQty = NumberUtils.add(baseQty, orderDtlVo.getShipQty());
                }
            }
        }
        if (CollectionUtils.isNotEmpty(allDtlList)) {
            for (OrderDtlVo orderDtlVo : allDtlList) {
                if (StringUtils.isNotEmpty(orderDtlVo.getShipUnit()) && orderDtlVo.getShipUnit().equals(goodsVo.getLuUnit())) {
                    luQty = NumberUtils.add(luQty, orderDtlVo.getShipQty());
                } else if (StringUtils.isNotEmpty(orderDtlVo.getShipUnit()) && orderDtlVo.getShipUnit().equals(goodsVo.getMidUnit())) {
                    midQty = NumberUtils.add(midQty, orderDtlVo.getShipQty());
                } else if (StringUtils.isNotEmpty(orderDtlVo.getShipUnit()) && orderDtlVo.getShipUnit().equals(goodsVo.getUnit())) {
                    baseQty = NumberUtils.add(baseQty, orderDtlVo.getShipQty());
                }
            }
        }
        // Strips the minus sign and the grouping commas, so the field holds bare digits: a total
        // of -1,200 is shown as 1200.
        bigShipQtyEdit.setText(NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(luQty).replace("-", "").replace(",", ""));
        centerShipQtyEdit.setText(NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(midQty).replace("-", "").replace(",", ""));
        freightEdit.setText(NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(baseQty).replace("-", "").replace(",", ""));

        BigDecimal giftLuQty = BigDecimal.ZERO;
        BigDecimal giftMidQty = BigDecimal.ZERO;
        BigDecimal giftBaseQty = BigDecimal.ZERO;


        // The gift fields add up confirmedDtlList, giftCenter and deletedDtlList, using the same
        // unit matching as the sale totals.
        if (CollectionUtils.isNotEmpty(confirmedDtlList)) {
            for (OrderDtlVo orderDtlVo : confirmedDtlList) {
                if (StringUtils.isNotEmpty(orderDtlVo.getShipUnit()) && orderDtlVo.getShipUnit().equals(goodsVo.getLuUnit())) {
                    giftLuQty = NumberUtils.add(giftLuQty, orderDtlVo.getShipQty());
                } else if (StringUtils.isNotEmpty(orderDtlVo.getShipUnit()) && orderDtlVo.getShipUnit().equals(goodsVo.getMidUnit())) {
                    giftMidQty = NumberUtils.add(giftMidQty, orderDtlVo.getShipQty());
                } else if (StringUtils.isNotEmpty(orderDtlVo.getShipUnit()) && orderDtlVo.getShipUnit().equals(goodsVo.getUnit())) {
                    giftBaseQty = NumberUtils.add(giftBaseQty, orderDtlVo.getShipQty());
                }
            }
        }

        if (CollectionUtils.isNotEmpty(giftCenter)) {
            for (OrderDtlVo orderDtlVo : giftCenter) {
                if (StringUtils.isNotEmpty(orderDtlVo.getShipUnit()) && orderDtlVo.getShipUnit().equals(goodsVo.getLuUnit())) {
                    giftLuQty = NumberUtils.add(giftLuQty, orderDtlVo.getShipQty());
                } else if (StringUtils.isNotEmpty(orderDtlVo.getShipUnit()) && orderDtlVo.getShipUnit().equals(goodsVo.getMidUnit())) {
                    giftMidQty = NumberUtils.add(giftMidQty, orderDtlVo.getShipQty());
                } else if (StringUtils.isNotEmpty(orderDtlVo.getShipUnit()) && orderDtlVo.getShipUnit().equals(goodsVo.getUnit())) {
                    giftBaseQty = NumberUtils.add(giftBaseQty, orderDtlVo.getShipQty());
                }
            }
        }
        if (CollectionUtils.isNotEmpty(deletedDtlList)) {
            for (OrderDtlVo orderDtlVo : deletedDtlList) {
                if (StringUtils.isNotEmpty(orderDtlVo.getShipUnit()) && orderDtlVo.getShipUnit().equals(goodsVo.getLuUnit())) {
                    giftLuQty = NumberUtils.add(giftLuQty, orderDtlVo.getShipQty());
                } else if (StringUtils.isNotEmpty(orderDtlVo.getShipUnit()) && orderDtlVo.getShipUnit().equals(goodsVo.getMidUnit())) {
                    giftMidQty = NumberUtils.add(giftMidQty, orderDtlVo.getShipQty());
                } else if (StringUtils.isNotEmpty(orderDtlVo.getShipUnit()) && orderDtlVo.getShipUnit().equals(goodsVo.getUnit())) {
                    giftBaseQty = NumberUtils.add(giftBaseQty, orderDtlVo.getShipQty());
                }
            }
        }
        giftBigShipQtyEdit.setText(NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(giftLuQty).replace("-", "").replace(",", ""));
        depositEdit.setText(NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(giftMidQty).replace("-", "").replace(",", ""));
        giftQtySmallInput.setText(NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(giftBaseQty).replace("-", "").replace(",", ""));


        // Applies when the goods, or its sale mode, is null, or when the mode is neither
        // three-unit nor bulk sales. Entire sales rewrites the large-unit fields, and every other
        // mode rewrites the base-unit fields.
        if (null == goodsVo || null == goodsVo.getSaleMode() || !(Goods.SaleMode.threeUnitSales.equals(goodsVo.getSaleMode()) || Goods.SaleMode.bulkSales.equals(goodsVo.getSaleMode()))) {

            if (null != goodsVo && null != goodsVo.getSaleMode() && Goods.SaleMode.entireSales.equals(goodsVo.getSaleMode())) {
                bigShipQtyEdit.setText(NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(luQty).replace("-", "").replace(",", ""));
                giftBigShipQtyEdit.setText(NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(giftLuQty).replace("-", "").replace(",", ""));
            } else {
                freightEdit.setText(NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(baseQty).replace("-", "").replace(",", ""));
                giftQtySmallInput.setText(NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(giftBaseQty).replace("-", "").replace(",", ""));
            }

        }


        // Moves each caret to the end of its text so typing continues after the shown number. This
        // must stay after the last setText call of the method.
        bigShipQtyEdit.setSelection(bigShipQtyEdit.getText().toString().length());
        centerShipQtyEdit.setSelection(centerShipQtyEdit.getText().toString().length());
        freightEdit.setSelection(freightEdit.getText().toString().length());
        giftBigShipQtyEdit.setSelection(giftBigShipQtyEdit.getText().toString().length());
        depositEdit.setSelection(depositEdit.getText().toString().length());
        giftQtySmallInput.setSelection(giftQtySmallInput.getText().toString().length());
    }




    // 绑定视图
    private void bindViews() {

        confirmView = (TextView) findViewById(R.id.tv_confirm);
        // The confirm action is made visible whenever the views are bound.
        confirmView.setVisibility(View.VISIBLE);

        // 商品名称
        goodsNameText = (TextView) findViewById(R.id.txt_goods_name);

        // 品牌名称
        totalAmountText = (TextView) findViewById(R.id.txt_type_brand_spec);
        // 最近售价
        recentLuPriceText = (TextView) findViewById(R.id.txt_recent_price_big);
        // The middle and base recent-price views are bound to these two fields, whatever their
        // names say.
        carrierText = (TextView) findViewById(R.id.txt_recent_price_center);
        contactText = (TextView) findViewById(R.id.txt_recent_price_small);

        // 单位
        bigUnitText = (TextView) findViewById(R.id.txt_big_unit);
        centerUnitView = (TextView) findViewById(R.id.txt_center_unit);
        // The base-unit label is bound to this field.
        entireRowTitle = (TextView) findViewById(R.id.txt_small_unit);

        // 销售量
        bigSaleQtyText = (TextView) findViewById(R.id.txt_sale_num_big);
        // The middle and base sale-quantity views are bound to these two fields.
        addressText = (TextView) findViewById(R.id.txt_sale_num_center);
        paymentTermText = (TextView) findViewById(R.id.txt_sale_num_small);

        // 赠品量
        giftBigSaleQtyText = (TextView) findViewById(R.id.txt_gift_num_big);
        giftCenterSaleQtyText = (TextView) findViewById(R.id.txt_gift_num_center);
        giftNumSmallView = (TextView) findViewById(R.id.txt_gift_num_small);

        // 最近售价单位
        bigPriceText = (TextView) findViewById(R.id.tv_recent_price_unit_big);

        middlePriceText = (TextView) findViewById(R.id.tv_recent_price_unit_center);

        // The base recent-price unit label is bound to this field.
        orderDateText = (TextView) findViewById(R.id.tv_recent_price_unit_small);
        // 退货原因
        deliveryDateText = (TextView) findViewById(R.id.txt_return_goods_reason);

        giftTypeView = (TextView) findViewById(R.id.txt_gift_type);
    }


    // 绑定监听
    private void initClick() {
        //控件增加事件
        setViewClickListener(R.id.tv_add, this);
        // Every one of these ids sends its clicks to this activity's own listener.
        setViewClickListener(R.id.tv_confirm, this);
        setViewClickListener(R.id.tr_return_goods_reason, this);
        setViewClickListener(R.id.tr_gift_type, this);
        setViewClickListener(R.id.tv_price_type, this);

    }

}
