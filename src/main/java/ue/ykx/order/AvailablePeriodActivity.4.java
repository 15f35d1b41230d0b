package ue.ykx.order;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.collections4.CollectionUtils;
import ue.core.biz.vo.OrderDtlVo;
import ue.core.common.util.NumberFormatUtils;
import ue.core.common.util.NumberUtils;
import ue.ykx.R;
import ue.ykx.base.BaseActivity;
import ue.ykx.order.dao.Billing;
import ue.ykx.util.OrderUtils;

/**
 * Screen that keeps one goods item's quantities split by production date in big, center and small
 * units, for both sale and gift lines, and keeps billing in step with those per-unit lists.
 */
@NBSInstrumented
public class AvailablePeriodActivity extends BaseActivity implements View.OnClickListener {

    private TextView tipsView, giftLabelTv, baseQtyText, addView;

    private TextView goodsNameTv, confirmView, discountLabel, bigUnitTv, centerUnitTv, headerLabel3,
            bigPriceUnitTv, centerPriceUnitTv, headerLabel6, returnReasonView, giftTypeView;
    private TextView bigSalePriceTv, centerSalePriceTv, headerLabel9;

    /**
     * Template lines for each unit. New per-date lines are copied from these, so they must be set
     * before quantities are updated.
     */
    private OrderDtlVo bigUnitDtl, centerOrderDtl, smallUnitDtl;
    /**
     * When this equals 2, a line with a zero or null quantity is kept instead of being removed.
     */
    private int orderType2;

    /**
     * Per-unit lists, each meant to hold at most one line per production date. The same list
     * objects are handed to billing.
     */
    private List<OrderDtlVo> bigDtlList, centerOrderDtls, smallDtlList, smallGiftDtls, centerGiftDtls, bigGiftDtls;
    private OrderDtlVo bigGiftDtl, centerGiftDtl, smallGiftDtl;

    /**
     * Discount rate written onto every line this screen creates or updates.
     */
    private BigDecimal hundred = new BigDecimal(100);
    private Billing billing;
    private EditText bigBindNumEditText,centerBindNumEditText,fieldInput2,bigGiftEditText,centerGiftEditText,fieldInput5;
    private TextView bigRetailPriceTv,centerRetailPriceTv,retailPriceSmallView,bigQtyTv1,centerQtyTv1,qty1SmallView,bigQtyTv2,centerQtyTv2,qty2SmallView,luQtyText;

    /**
     * 更新某生产日期下数量
     */
    private void updateProductionDateQtys(String productionDate, BigDecimal bigQty, BigDecimal centerQty, BigDecimal smallQty,
                                          BigDecimal bigGiftQty, BigDecimal centerGiftQty, BigDecimal smallGiftQty) {
        // This flag is shared by all six blocks below, so each block after the first resets it
        // before searching.
        boolean hasUpdated = false;
        // 订单类型为 2 时，数量为零也保留
        if (NumberUtils.isNotZero(bigQty) || orderType2 == 2) {
            if (bigQty == null) {
                bigQty = BigDecimal.ZERO;
            }
            if (CollectionUtils.isNotEmpty(bigDtlList)) {
                int size = bigDtlList.size();
                for (int position = 0; position < size; position++) {
                    // Only the first entry with this production date is touched, so duplicates for
                    // one date would be left as they are. Null entries are skipped, but every
                    // non-null entry needs a production date because equals is called on it.
                    if (bigDtlList.get(position) != null && bigDtlList.get(position).getProductionDate().equals(productionDate)) {
                        hasUpdated = true;
                        bigDtlList.get(position).setSaleQty(bigQty);
                        // Any earlier discount rate on the line is overwritten with 100.
                        bigDtlList.get(position).setDiscountRate(hundred);
                        break;
                    }
                }
                if (!hasUpdated) {
                    // No line exists yet for this date, so one is copied from bigUnitDtl through
                    // OrderUtils and stamped with the date.
                    OrderDtlVo orderDtl = OrderUtils.getOrderDtlBig(bigUnitDtl);
                    orderDtl.setSaleQty(bigQty);
                    orderDtl.setDiscountRate(hundred);
                    orderDtl.setProductionDate(productionDate);
                    bigDtlList.add(orderDtl);
                }
            } else {
                OrderDtlVo orderDtl = OrderUtils.getOrderDtlBig(bigUnitDtl);
                orderDtl.setSaleQty(bigQty);
                orderDtl.setDiscountRate(hundred);
                orderDtl.setProductionDate(productionDate);
                // A null or empty list is replaced by a new one, so from here on billing holds a
                // different list object than before.
                bigDtlList = new ArrayList<>();
                bigDtlList.add(orderDtl);
            }
            // Billing is given the list after every update or add, so it always refers to the
            // current field value, including a newly created list.
            billing.setOrderDtlBig(bigDtlList);
        } else {
            // 删除相应生产日期的商品
            if (CollectionUtils.isNotEmpty(bigDtlList)) {
                int size = bigDtlList.size();
                for (int position = 0; position < size; position++) {
                    if (bigDtlList.get(position) != null && bigDtlList.get(position).getProductionDate().equals(productionDate)) {
                        // Removing inside the loop works only because the break follows at once.
                        // Without it, the cached size and the shifted indexes would no longer
                        // match the list.
                        bigDtlList.remove(bigDtlList.get(position));
                        // Billing is updated only when a matching line was removed. An empty list
                        // or an absent date leaves both the list and billing unchanged.
                        billing.setOrderDtlBig(bigDtlList);
                        break;
                    }
                }
            }
        }

        if (NumberUtils.isNotZero(centerQty) || orderType2 == 2) {
            if (centerQty == null) {
                centerQty = BigDecimal.ZERO;
            }
            if (CollectionUtils.isNotEmpty(centerOrderDtls)) {
                int size = centerOrderDtls.size();
                // Reset here because the big-unit block may have left this flag true.
                hasUpdated = false;
                for (int position = 0; position < size; position++) {
                    if (centerOrderDtls.get(position) != null && centerOrderDtls.get(position).getProductionDate().equals(productionDate)) {
                        hasUpdated = true;
                        centerOrderDtls.get(position).setSaleQty(centerQty);
                        centerOrderDtls.get(position).setDiscountRate(hundred);
                        billing.setOrderDtlCenter(centerOrderDtls);
                        break;
                    }
                }
                if (!hasUpdated) {
                    // Center-unit lines are copied from centerOrderDtl, the center template.
                    OrderDtlVo orderDtl = OrderUtils.getOrderDtlCenter(centerOrderDtl);
                    orderDtl.setSaleQty(centerQty);
                    orderDtl.setDiscountRate(hundred);
                    orderDtl.setProductionDate(productionDate);
                    centerOrderDtls.add(orderDtl);
                }
            } else {
                OrderDtlVo orderDtl = OrderUtils.getOrderDtlCenter(centerOrderDtl);
                orderDtl.setSaleQty(centerQty);
                orderDtl.setDiscountRate(hundred);
                orderDtl.setProductionDate(productionDate);
                centerOrderDtls = new ArrayList<>();
                centerOrderDtls.add(orderDtl);
            }
            billing.setOrderDtlCenter(centerOrderDtls);
        } else {
            // 删除相应生产日期的商品
            if (CollectionUtils.isNotEmpty(centerOrderDtls)) {
                int size = centerOrderDtls.size();
                for (int position = 0; position < size; position++) {
                    if (centerOrderDtls.get(position) != null && centerOrderDtls.get(position).getProductionDate().equals(productionDate)) {
                        centerOrderDtls.remove(centerOrderDtls.get(position));
                        billing.setOrderDtlCenter(centerOrderDtls);
                        break;
                    }
                }
            }
        }

        if (NumberUtils.isNotZero(smallQty) || orderType2 == 2) {
            if (smallQty == null) {
                smallQty = BigDecimal.ZERO;
            }
            if (CollectionUtils.isNotEmpty(smallDtlList)) {
                int size = smallDtlList.size();
                hasUpdated = false;
                for (int position = 0; position < size; position++) {
                    if (smallDtlList.get(position) != null && smallDtlList.get(position).getProductionDate().equals(productionDate)) {
                        hasUpdated = true;
                        smallDtlList.get(position).setSaleQty(smallQty);
                        smallDtlList.get(position).setDiscountRate(hundred);
                        break;
                    }
                }
                if (!hasUpdated) {
                    OrderDtlVo orderDtl = OrderUtils.getOrderDtlSmall(smallUnitDtl);
                    orderDtl.setSaleQty(smallQty);
                    orderDtl.setDiscountRate(hundred);
                    orderDtl.setProductionDate(productionDate);
                    smallDtlList.add(orderDtl);
                }
            } else {
                OrderDtlVo orderDtl = OrderUtils.getOrderDtlSmall(smallUnitDtl);
                orderDtl.setSaleQty(smallQty);
                orderDtl.setDiscountRate(hundred);
                orderDtl.setProductionDate(productionDate);
                smallDtlList = new ArrayList<>();
                smallDtlList.add(orderDtl);
            }
            billing.setOrderDtlSmall(smallDtlList);
        } else {
            // 删除相应生产日期的商品
            if (CollectionUtils.isNotEmpty(smallDtlList)) {
                int size = smallDtlList.size();
                for (int position = 0; position < size; position++) {
                    if (smallDtlList.get(position) != null && smallDtlList.get(position).getProductionDate().equals(productionDate)) {
                        smallDtlList.remove(smallDtlList.get(position));
                        billing.setOrderDtlSmall(smallDtlList);
                        break;
                    }
                }
            }
        }

        // Gift quantities are stored in the saleQty of the gift lines, the same field the sale
        // lines use. showSaleQtyTotals sums that field for both kinds.
        if (NumberUtils.isNotZero(bigGiftQty) || orderType2 == 2) {
            if (bigGiftQty == null) {
                bigGiftQty = BigDecimal.ZERO;
            }
            if (CollectionUtils.isNotEmpty(bigGiftDtls)) {
                int size = bigGiftDtls.size();
                hasUpdated = false;
                for (int position = 0; position < size; position++) {
                    if (bigGiftDtls.get(position) != null && bigGiftDtls.get(position).getProductionDate().equals(productionDate)) {
                        hasUpdated = true;
                        bigGiftDtls.get(position).setSaleQty(bigGiftQty);
                        bigGiftDtls.get(position).setDiscountRate(hundred);
                        break;
                    }
                }
                if (!hasUpdated) {
                    // Gift lines are copied from the gift templates (bigGiftDtl here), not from
                    // the sale templates.
                    OrderDtlVo orderDtl = OrderUtils.getGiftBig(bigGiftDtl);
                    orderDtl.setSaleQty(bigGiftQty);
                    orderDtl.setDiscountRate(hundred);
                    orderDtl.setProductionDate(productionDate);
                    bigGiftDtls.add(orderDtl);
                }
            } else {
                OrderDtlVo orderDtl = OrderUtils.getGiftBig(bigGiftDtl);
                orderDtl.setSaleQty(bigGiftQty);
                orderDtl.setDiscountRate(hundred);
                orderDtl.setProductionDate(productionDate);
                bigGiftDtls = new ArrayList<>();
                bigGiftDtls.add(orderDtl);
            }
            billing.setGiftBig(bigGiftDtls);
        } else {
            // 删除相应生产日期的商品
            if (CollectionUtils.isNotEmpty(bigGiftDtls)) {
                int size = bigGiftDtls.size();
                for (int position = 0; position < size; position++) {
                    if (bigGiftDtls.get(position) != null && bigGiftDtls.get(position).getProductionDate().equals(productionDate)) {
                        bigGiftDtls.remove(bigGiftDtls.get(position));
                        billing.setGiftBig(bigGiftDtls);
                        break;
                    }
                }
            }
        }

        if (NumberUtils.isNotZero(centerGiftQty) || orderType2 == 2) {
            if (centerGiftQty == null) {
                centerGiftQty = BigDecimal.ZERO;
            }
            if (CollectionUtils.isNotEmpty(centerGiftDtls)) {
                int size = centerGiftDtls.size();
                hasUpdated = false;
                for (int position = 0; position < size; position++) {
                    if (centerGiftDtls.get(position) != null && centerGiftDtls.get(position).getProductionDate().equals(productionDate)) {
                        hasUpdated = true;
                        centerGiftDtls.get(position).setSaleQty(centerGiftQty);
                        centerGiftDtls.get(position).setDiscountRate(hundred);
                        break;
                    }
                }
                if (!hasUpdated) {
                    OrderDtlVo orderDtl = OrderUtils.getGiftCenter(centerGiftDtl);
                    orderDtl.setSaleQty(centerGiftQty);
                    orderDtl.setDiscountRate(hundred);
                    orderDtl.setProductionDate(productionDate);
                    centerGiftDtls.add(orderDtl);
                }
            } else {
                OrderDtlVo orderDtl = OrderUtils.getGiftCenter(centerGiftDtl);
                orderDtl.setSaleQty(centerGiftQty);
                orderDtl.setDiscountRate(hundred);
                orderDtl.setProductionDate(productionDate);
                centerGiftDtls = new ArrayList<>();
                centerGiftDtls.add(orderDtl);
            }
            billing.setGiftCenter(centerGiftDtls);
        } else {
            // 删除相应生产日期的商品
            if (CollectionUtils.isNotEmpty(centerGiftDtls)) {
                int size = centerGiftDtls.size();
                for (int position = 0; position < size; position++) {
                    if (centerGiftDtls.get(position) != null && centerGiftDtls.get(position).getProductionDate().equals(productionDate)) {
                        centerGiftDtls.remove(centerGiftDtls.get(position));
                        billing.setGiftCenter(centerGiftDtls);
                        break;
                    }
                }
            }
        }

        if (NumberUtils.isNotZero(smallGiftQty) || orderType2 == 2) {
            if (smallGiftQty == null) {
                smallGiftQty = BigDecimal.ZERO;
            }
            if (CollectionUtils.isNotEmpty(smallGiftDtls)) {
                int size = smallGiftDtls.size();
                hasUpdated = false;
                for (int position = 0; position < size; position++) {
                    if (smallGiftDtls.get(position) != null && smallGiftDtls.get(position).getProductionDate().equals(productionDate)) {
                        hasUpdated = true;
                        smallGiftDtls.get(position).setSaleQty(smallGiftQty);
                        smallGiftDtls.get(position).setDiscountRate(hundred);
                        break;
                    }
                }
                if (!hasUpdated) {
                    OrderDtlVo orderDtl = OrderUtils.getGiftSmall(smallGiftDtl);
                    orderDtl.setSaleQty(smallGiftQty);
                    orderDtl.setDiscountRate(hundred);
                    orderDtl.setProductionDate(productionDate);
                    smallGiftDtls.add(orderDtl);
                }
            } else {
                OrderDtlVo orderDtl = OrderUtils.getGiftSmall(smallGiftDtl);
                orderDtl.setSaleQty(smallGiftQty);
                orderDtl.setDiscountRate(hundred);
                orderDtl.setProductionDate(productionDate);
                smallGiftDtls = new ArrayList<>();
                smallGiftDtls.add(orderDtl);
            }
            billing.setGiftSmall(smallGiftDtls);
        } else {
            // 删除相应生产日期的商品
            if (CollectionUtils.isNotEmpty(smallGiftDtls)) {
                int size = smallGiftDtls.size();
                for (int position = 0; position < size; position++) {
                    if (smallGiftDtls.get(position) != null && smallGiftDtls.get(position).getProductionDate().equals(productionDate)) {
                        smallGiftDtls.remove(smallGiftDtls.get(position));
                        billing.setGiftSmall(smallGiftDtls);
                        break;
                    }
                }
            }
        }
    }

    /**
     * 更新数量总计
     */
    private void showSaleQtyTotals() {
        // Each field shows the sum of saleQty over all production dates for one unit. A null or
        // empty list shows 0.
        BigDecimal bigQtyTotal = BigDecimal.ZERO;
        if (CollectionUtils.isNotEmpty(bigDtlList)) {
            for (OrderDtlVo orderDtl : bigDtlList) {
                bigQtyTotal = NumberUtils.add(bigQtyTotal, orderDtl.getSaleQty());
            }
            // Minus signs and commas are stripped from the formatted total, so the field holds a
            // plain unsigned number. A total of -1,200 shows as 1200.
            bigBindNumEditText.setText(NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(bigQtyTotal).replace("-", "").replace(",", ""));
        } else {
            bigBindNumEditText.setText("0");
        }

        BigDecimal centerQtyTotal = BigDecimal.ZERO;
        if (CollectionUtils.isNotEmpty(centerOrderDtls)) {
            for (OrderDtlVo orderDtl : centerOrderDtls) {
                centerQtyTotal = NumberUtils.add(centerQtyTotal, orderDtl.getSaleQty());
            }
            centerBindNumEditText.setText(NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(centerQtyTotal).replace("-", "").replace(",", ""));
        } else {
            centerBindNumEditText.setText("0");
        }

        BigDecimal smallQtyTotal = BigDecimal.ZERO;
        if (CollectionUtils.isNotEmpty(smallDtlList)) {
            for (OrderDtlVo orderDtl : smallDtlList) {
                smallQtyTotal = NumberUtils.add(smallQtyTotal, orderDtl.getSaleQty());
            }
            fieldInput2.setText(NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(smallQtyTotal).replace("-", "").replace(",", ""));
        } else {
            fieldInput2.setText("0");
        }

        BigDecimal bigGiftTotal = BigDecimal.ZERO;
        if (CollectionUtils.isNotEmpty(bigGiftDtls)) {
            for (OrderDtlVo orderDtl : bigGiftDtls) {
                bigGiftTotal = NumberUtils.add(bigGiftTotal, orderDtl.getSaleQty());
            }
            bigGiftEditText.setText(NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(bigGiftTotal).replace("-", "").replace(",", ""));
        } else {
            bigGiftEditText.setText("0");
        }

        BigDecimal centerGiftTotal = BigDecimal.ZERO;
        if (CollectionUtils.isNotEmpty(centerGiftDtls)) {
            for (OrderDtlVo orderDtl : centerGiftDtls) {
                centerGiftTotal = NumberUtils.add(centerGiftTotal, orderDtl.getSaleQty());
            }
            centerGiftEditText.setText(NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(centerGiftTotal).replace("-", "").replace(",", ""));
        } else {
            centerGiftEditText.setText("0");
        }

        BigDecimal smallGiftTotal = BigDecimal.ZERO;
        if (CollectionUtils.isNotEmpty(smallGiftDtls)) {
            for (OrderDtlVo orderDtl : smallGiftDtls) {
                smallGiftTotal = NumberUtils.add(smallGiftTotal, orderDtl.getSaleQty());
            }
            fieldInput5.setText(NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(smallGiftTotal).replace("-", "").replace(",", ""));
        } else {
            fieldInput5.setText("0");
        }

    }


    private void initViews() {
        confirmView = (TextView) findViewById(R.id.tv_confirm);
        // The confirm view is shown on this screen. Its clicks arrive through the listener
        // registered in initClick.
        confirmView.setVisibility(View.VISIBLE);
        goodsNameTv = (TextView) findViewById(R.id.txt_goods_name);
        discountLabel = (TextView) findViewById(R.id.txt_type_brand_spec);
        bigSalePriceTv = (TextView) findViewById(R.id.txt_recent_price_big);
        centerSalePriceTv = (TextView) findViewById(R.id.txt_recent_price_center);
        headerLabel9 = (TextView) findViewById(R.id.txt_recent_price_small);
        bigRetailPriceTv =(TextView) findViewById(R.id.txt_retail_price_big);
        centerRetailPriceTv = (TextView) findViewById(R.id.txt_retail_price_center);
        retailPriceSmallView = (TextView) findViewById(R.id.txt_retail_price_small);
        bigUnitTv = (TextView) findViewById(R.id.txt_big_unit);
        centerUnitTv = (TextView) findViewById(R.id.txt_center_unit);
        headerLabel3 = (TextView) findViewById(R.id.txt_small_unit);
        bigQtyTv1 = (TextView) findViewById(R.id.txt_qty1_big);
        centerQtyTv1 = (TextView) findViewById(R.id.txt_qty1_center);
        qty1SmallView = (TextView) findViewById(R.id.txt_qty1_small);
        bigQtyTv2 = (TextView) findViewById(R.id.txt_qty2_big);
        centerQtyTv2 = (TextView) findViewById(R.id.txt_qty2_center);
        qty2SmallView = (TextView) findViewById(R.id.txt_qty2_small);
        // The sale-quantity views for the big, center and small units are held in luQtyText,
        // giftLabelTv and baseQtyText, in that order, as their ids show.
        luQtyText = (TextView) findViewById(R.id.txt_sale_qty_big);
        giftLabelTv = (TextView) findViewById(R.id.txt_sale_qty_center);
        baseQtyText = (TextView) findViewById(R.id.txt_sale_qty_small);
        bigPriceUnitTv = (TextView) findViewById(R.id.tv_recent_price_unit_big);
        centerPriceUnitTv = (TextView) findViewById(R.id.tv_recent_price_unit_center);
        headerLabel6 = (TextView) findViewById(R.id.tv_recent_price_unit_small);
        returnReasonView = (TextView) findViewById(R.id.txt_return_goods_reason);
        giftTypeView = (TextView) findViewById(R.id.txt_gift_type);
        addView = (TextView) findViewById(R.id.tv_add);
        tipsView = (TextView) findViewById(R.id.tv_tips);
    }

    /**
     * 注册点击事件
     */
    private void initClick() {
        // Every id registered here is dispatched to this activity's onClick.
        setViewClickListener(R.id.tv_add, this);
        setViewClickListener(R.id.tv_confirm, this);
        setViewClickListener(R.id.tr_return_goods_reason, this);
        setViewClickListener(R.id.tr_gift_type, this);
        setViewClickListener(R.id.tv_price_type, this);
    }

}
