/*
 * Builds the two list adapters of the logistics order-detail screen and reads the opening intent
 * to choose the title, toolbar and adapter the screen uses. One adapter renders order lines with
 * goods, code, spec, production date, quantity and a price or gift tag. The other renders the
 * orders of a vehicle dispatch. Both adapters are handed to the controller, and processIntent also
 * stores the type and order id there. The data-loading model later reads that type back from the
 * controller to choose its request.
 */
package ue.ykx.logistics_application.model;

import android.content.Intent;
import android.view.View;

import java.math.BigDecimal;
import java.util.ArrayList;

import org.apache.commons.lang3.StringUtils;

import ue.core.bas.entity.Setting;
import ue.core.biz.vo.OrderDtlVo;
import ue.core.biz.vo.OrderVo;
import ue.core.common.util.DateFormatUtils;
import ue.core.common.util.NumberFormatUtils;
import ue.core.common.util.NumberUtils;
import ue.core.common.util.ObjectUtils;
import ue.ykx.R;
import ue.ykx.adapter.CommonAdapter;
import ue.ykx.adapter.ViewHolder;
import ue.ykx.base.BaseActivity;
import ue.ykx.logistics_application.controller.LogisticalOrderDetailActivityControllerInterface;
import ue.ykx.logistics_application.view.LogisticalOrderDetailActivityInterface;
import ue.ykx.util.OrderUtils;
import ue.ykx.util.Utils;

/**
 * 物流版订单详情Activity中实现的一些通用方法
 */
public class LogisticalOrderDetailActivityGeneralMethodModel {
    BaseActivity activity;
    LogisticalOrderDetailActivityControllerInterface controller;
    LogisticalOrderDetailActivityInterface view;

    /**
     * Taken from element 0 of the intent's list; it decides the branch in processIntent.
     */
    private String mType;
    private String orderId;
    /**
     * Both adapters are created together in createListViewAdapter and are also registered with the
     * controller.
     */
    private CommonAdapter<OrderDtlVo> normalOrderDtlAdapter;
    private CommonAdapter<OrderVo> cheLiangDiaoDuAdapter;

    public LogisticalOrderDetailActivityGeneralMethodModel(BaseActivity activity, LogisticalOrderDetailActivityControllerInterface controller, LogisticalOrderDetailActivityInterface view) {
        this.activity = activity;
        this.controller = controller;
        this.view = view;
    }

    public void createListViewAdapter() {
        normalOrderDtlAdapter = new CommonAdapter<OrderDtlVo>(activity, R.layout.item_order_details) {
            @Override
            public void convert(int position, ViewHolder holder, OrderDtlVo item) {
                // The default icon is set first, and the URL image for the item's id is then
                // requested on the same view.
                holder.setImageResource(R.id.iv_icon, R.mipmap.icon_goods_default);
                holder.setImageUrl(R.id.iv_icon, item.getHeaderImageUrl(), item.getId());
                holder.setText(R.id.txt_name, item.getGoodsName());
                String barcode = null;

                if (StringUtils.isNotEmpty(item.getLuBarcode()) && StringUtils.isNotEmpty(item.getLuUnit())
                        && StringUtils.isNotEmpty(item.getSaleUnit()) && item.getLuUnit().equals(item.getSaleUnit())) {
                    // 大包装条码不为null,大包装单位不为null,销售单位不为null,并且大包装单位和销售单位相同
                    barcode = item.getLuBarcode();
                } else if (StringUtils.isNotEmpty(item.getMidBarcode()) && StringUtils.isNotEmpty(item.getMidUnit())
                        && StringUtils.isNotEmpty(item.getSaleUnit()) && item.getMidUnit().equals(item.getSaleUnit())) {
                    // 中包装条码不为null,中包装单位不为null,销售单位不为null,并且中包装单位和销售单位相同
                    barcode = item.getMidBarcode();
                } else {
                    // 默认单位为销售单位,销售条码字段为最小包装条码
                    barcode = item.getBarcode();
                }
                barcode = item.getGoodsCode();
                holder.setText(R.id.txt_barcode, barcode);
                String wholePart = barcode;
                // Worked example: code "A1" with spec "500ml" gives "/500ml", and an empty spec
                // gives "" whatever the code is.
                if (StringUtils.isNotEmpty(wholePart) && StringUtils.isNotEmpty(item.getSpec())) {
                    wholePart = "/" + item.getSpec();
                } else {
                    wholePart = StringUtils.isEmpty(item.getSpec()) ? "" : item.getSpec();
                }
                holder.setText(R.id.txt_spec, wholePart);
                //显示生产日期
                holder.setText(R.id.txt_production_date, StringUtils.isNotEmpty(item.getProductionDate()) ? "  (" + ObjectUtils.toString(item.getProductionDate()) + ")" : "");
                holder.setText(R.id.txt_qty, OrderUtils.getNumText(item));
                // The order is fetched from the controller each time a row binds, so rows bound
                // while it is null show no return label or return price.
                OrderVo normalOrder = controller.getNormalOrder();
                // getIsReturn is a Boolean, and checking it for null first keeps the unboxing from
                // throwing.
                if (normalOrder != null && normalOrder.getIsReturn() != null && normalOrder.getIsReturn()) {
                    holder.setText(R.id.tv_qty, R.string.return_num_colon);
                    // A missing discount rate counts as 100, meaning no discount. For example, a
                    // rate of 80 and a sale price of 10 give 10 × 80/100 = 8.
                    BigDecimal discountRate = item.getDiscountRate() != null ? item.getDiscountRate() : new BigDecimal(100);
                    holder.setPrice(R.id.txt_sale_price, NumberUtils.multiply(item.getSalePrice(), NumberUtils.divide(discountRate, new BigDecimal(100))));
                }
                // Gift lines hide the price label and show the gift tag in the price field. All
                // other lines show the discounted price in the hint colour.
                if (item.getIsGift() != null && item.getIsGift()) {
                    holder.setVisibility(R.id.tv_sale_price, View.GONE);
                    holder.setText(R.id.txt_sale_price, R.string.gift_tag);
                    holder.setTextColor(R.id.txt_sale_price, activity.getColorValue(R.color.num_text));
                } else {
                    holder.setVisibility(R.id.tv_sale_price, View.VISIBLE);
                    BigDecimal discountRate = item.getDiscountRate() != null ? item.getDiscountRate() : new BigDecimal(100);
                    holder.setPrice(R.id.txt_sale_price, NumberUtils.multiply(item.getSalePrice(), NumberUtils.divide(discountRate, new BigDecimal(100))));
                    holder.setTextColor(R.id.txt_sale_price, activity.getColorValue(R.color.hint_text));
                }
            }
        };
        // Each row is one order of the dispatch, with its receivable and debt money formatted with
        // digit grouping.
        cheLiangDiaoDuAdapter = new CommonAdapter<OrderVo>(activity, R.layout.item_select_owe_order_receive_order_list) {
            @Override
            public void convert(int position, ViewHolder holder, OrderVo item) {
                holder.setText(R.id.txt_customer_name, ObjectUtils.toString(item.getCustomerName()));
                holder.setText(R.id.txt_order_date, DateFormatUtils.format(item.getOrderDate()));
                holder.setText(R.id.txt_status, Utils.getOrderStatus(activity, item.getStatus()));
                holder.setText(R.id.txt_order_code, ObjectUtils.toString(item.getCode()));
                holder.setText(R.id.txt_salesman_name, ObjectUtils.toString(item.getOperatorName()));
                holder.setText(R.id.txt_turnover_amount, NumberFormatUtils.formatToGroupDecimal(item.getReceivableMoney()));
                holder.setText(R.id.txt_debt_money, NumberFormatUtils.formatToGroupDecimal(item.getDebtMoney()));
            }
        };
        // Both adapters go to the controller, but only the order-line adapter is set on the view
        // here; processIntent then picks the one the view finally shows.
        controller.setNormalOrderDtlListViewAdapter(normalOrderDtlAdapter);
        controller.setCheLiangDiaoDuOrderDetailListViewAdapter(cheLiangDiaoDuAdapter);
        view.setNormalOrderDtlListViewAdapter(normalOrderDtlAdapter);
    }

    public void processIntent(Intent intent) {
        // The extra must hold the type at index 0 and the order id at index 1.
        // getStringArrayListExtra returns null when the key is absent, and the get call would then
        // throw.
        ArrayList<String> arrayList = intent.getStringArrayListExtra("order_id_and_type");
        mType = arrayList.get(0);
        orderId = arrayList.get(1);
        // Type and id are stored in the controller before the switch, because the data-loading
        // model reads the type from there.
        controller.setType(mType);
        controller.setmOrderId(orderId);
        // A null type throws NullPointerException in this string switch, and an unknown type
        // leaves the screen unchanged.
        switch (mType) {
            case "che_liang_diao_du":
                // For a dispatch, the iv_update and iv_print views are hidden and the
                // switchWarehouse setting is loaded before the dispatch adapter is attached.
                view.hideView(R.id.iv_update);
                view.hideView(R.id.iv_print);
                view.setTextViewText("车辆调度详情");
                view.loadSettingDetail(Setting.Code.switchWarehouse);
                view.setCheLiangDiaoDuOrderDetailListViewAdapter(controller.getmCheLiangDiaoDuOrderDetailsListViewAdapter());
                break;
            case "dai_qian_shou_ding_dan":
                view.setTextViewText("待签收订单详情");
                view.setNormalOrderDtlListViewAdapter(controller.getNormalOrderDetailListViewAdapter());
                break;
            default:
                break;
        }
    }
}
