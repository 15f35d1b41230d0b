/*
 * Fills each cart row of a stock move with the goods name, a code or spec line, the unit prices,
 * the total value of the move, and up to three move-quantity lines. setParamter chooses whether
 * the code line also shows the spec and whether the goods code is preferred over the barcode.
 * convert builds the price text from the sale mode: three-unit, bulk and entire modes list the
 * prices they use, and any other mode shows the small-unit price. The total is each move detail's
 * quantity multiplied by its unit's price, summed over large, middle and small. Each quantity view
 * is shown or hidden by whether its detail gives any text.
 */
package ue.ykx.other.move.adapter;

import android.content.Context;
import android.view.View;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

import ue.core.bas.entity.Goods;
import ue.core.common.util.NumberFormatUtils;
import ue.core.common.util.NumberUtils;
import ue.core.common.util.ObjectUtils;
import ue.ykx.R;
import ue.ykx.adapter.CommonAdapter;
import ue.ykx.adapter.ViewHolder;
import ue.ykx.other.move.MoveOrder;
import ue.ykx.util.OrderUtils;

/**
 * 移库购物车列表适配器
 */
public class MoveShoppingCarListAdapter extends CommonAdapter<MoveOrder> {

    /**
     * 是否展示编码/规格
     */
    private boolean showCodeSpec = false;

    /**
     * 是否优先选择编码
     */
    private boolean preferCode = false;

    private List<MoveOrder> moveOrders = new ArrayList<>();

    public MoveShoppingCarListAdapter(Context context, List<MoveOrder> datas, int itemLayoutId) {
        super(context, datas, itemLayoutId);
    }


    /**
     * Both flags are read on each convert call, so rows bound later use the new settings.
     */
    public void setParamter(boolean showCodeSpec, boolean preferCode) {
        this.showCodeSpec = showCodeSpec;
        this.preferCode = preferCode;
    }

    @Override
    public void convert(int position, ViewHolder helper, MoveOrder moveOrder) {

        //商品名
        helper.setText(R.id.txt_goods_name, ObjectUtils.toString(moveOrder.getGoodsName()));

        //展示编码/规格
        String codeSpecText;
        // One identifier is chosen from the code and the barcode. The preferred one is used if it
        // is non-empty, otherwise the other one is used. When showCodeSpec is true, the spec is
        // appended; otherwise the identifier is shown alone.
        if (showCodeSpec) {
            //编码
            String code = "";
            // If both code and barcode are empty, code stays empty and only the spec can appear.
            if (StringUtils.isNotEmpty(moveOrder.getGoodsVoForMove().getCode()) || StringUtils.isNotEmpty(moveOrder.getGoodsVoForMove().getBarcode())) {
                if (preferCode) {
                    //优先编码
                    if (StringUtils.isNotEmpty(moveOrder.getGoodsVoForMove().getCode())) {
                        code = moveOrder.getGoodsVoForMove().getCode();
                    } else {
                        code = ObjectUtils.toString(moveOrder.getGoodsVoForMove().getBarcode());
                    }
                } else {
                    //优先条码
                    if (StringUtils.isNotEmpty(moveOrder.getGoodsVoForMove().getBarcode())) {
                        code = moveOrder.getGoodsVoForMove().getBarcode();
                    } else {
                        code = ObjectUtils.toString(moveOrder.getGoodsVoForMove().getCode());
                    }
                }
            }

            //编码/规格
            if (StringUtils.isNotEmpty(code) && StringUtils.isNotEmpty(moveOrder.getGoodsVoForMove().getSpec())) {
                // The slash is used only when both parts are present. For example, code "A01" and
                // spec "500ml" give "A01/500ml".
                codeSpecText = code + "/" + moveOrder.getGoodsVoForMove().getSpec();
            } else {
                // When one part is missing, the two are simply concatenated. A missing code leaves
                // just the spec, and a missing spec leaves just the code.
                codeSpecText = code + ObjectUtils.toString(moveOrder.getGoodsVoForMove().getSpec());
            }
        } else {
            //只展示编码,不展示规格
            if (preferCode) {
                //优先编码
                if (StringUtils.isNotEmpty(moveOrder.getGoodsVoForMove().getCode())) {
                    codeSpecText = moveOrder.getGoodsVoForMove().getCode();
                } else {
                    codeSpecText = ObjectUtils.toString(moveOrder.getGoodsVoForMove().getBarcode());
                }
            } else {
                //优先条码
                if (StringUtils.isNotEmpty(moveOrder.getGoodsVoForMove().getBarcode())) {
                    codeSpecText = moveOrder.getGoodsVoForMove().getBarcode();
                } else {
                    codeSpecText = ObjectUtils.toString(moveOrder.getGoodsVoForMove().getCode());
                }
            }
        }
        helper.setText(R.id.txt_code_spec, codeSpecText);

        //售价
        String price;
        // Sale modes are tested from the most units down: three-unit, then bulk, then entire. The
        // first match decides the price text.
        if (moveOrder.getGoodsVoForMove() != null && moveOrder.getGoodsVoForMove().getSaleMode().equals(Goods.SaleMode.threeUnitSales)) {
            //三单位销售
            String strBigPrice = NumberFormatUtils.formatToGroupDecimal(moveOrder.getGoodsVoForMove().getLuPrice());
            strBigPrice += "元/";
            strBigPrice += ObjectUtils.toString(moveOrder.getGoodsVoForMove().getLuUnit());

            String strMidPrice = NumberFormatUtils.formatToGroupDecimal(moveOrder.getGoodsVoForMove().getMidPrice());
            strMidPrice += "元/";
            strMidPrice += ObjectUtils.toString(moveOrder.getGoodsVoForMove().getMidUnit());

            String strSmallPrice = NumberFormatUtils.formatToGroupDecimal(moveOrder.getGoodsVoForMove().getPrice());
            strSmallPrice += "元/";
            strSmallPrice += ObjectUtils.toString(moveOrder.getGoodsVoForMove().getUnit());

            // Three-unit prices are joined with two spaces in large, middle, small order. For
            // example, prices 24, 6 and 1 give the formatted 24 "元/" large unit, then 6 "元/"
            // middle unit, then 1 "元/" small unit.
            price = strBigPrice + "  " + strMidPrice + "  " + strSmallPrice;
        } else if (moveOrder.getGoodsVoForMove() != null && moveOrder.getGoodsVoForMove().getSaleMode().equals(Goods.SaleMode.bulkSales)) {
            //双单位销售
            String bigPrice = NumberFormatUtils.formatToGroupDecimal(moveOrder.getGoodsVoForMove().getLuPrice());
            bigPrice += "元/";
            bigPrice += ObjectUtils.toString(moveOrder.getGoodsVoForMove().getLuUnit());

            String smallPrice = NumberFormatUtils.formatToGroupDecimal(moveOrder.getGoodsVoForMove().getPrice());
            smallPrice += "元/";
            smallPrice += ObjectUtils.toString(moveOrder.getGoodsVoForMove().getUnit());

            price = bigPrice + "  " + smallPrice;
        } else if (moveOrder.getGoodsVoForMove() != null && moveOrder.getGoodsVoForMove().getSaleMode().equals(Goods.SaleMode.entireSales)) {
            //按整销售
            price = NumberFormatUtils.formatToGroupDecimal(moveOrder.getGoodsVoForMove().getLuPrice());
            price += "元/";
            price += ObjectUtils.toString(moveOrder.getGoodsVoForMove().getLuUnit());
        } else {
            //常规销售
            price = NumberFormatUtils.formatToGroupDecimal(moveOrder.getGoodsVoForMove().getPrice());
            price += "元/";
            price += ObjectUtils.toString(moveOrder.getGoodsVoForMove().getUnit());
        }
        // The price line is set on every bind, so a recycled row never keeps the previous order's
        // prices.
        helper.setText(R.id.txt_price, ObjectUtils.toString(price));

        //总额
        BigDecimal totalMoney = calcTotalMoney(moveOrder);
        // The summed total is formatted and given a "元" suffix.
        String strTotalMoney = NumberFormatUtils.formatToGroupDecimal(totalMoney);
        strTotalMoney += "元";
        helper.setText(R.id.txt_money, strTotalMoney);

        //移动数量
        bindMoveQty(helper, moveOrder);
    }

    /**
     * 绑定移动数量
     */
    private void bindMoveQty(ViewHolder helper, MoveOrder moveOrder) {
        String bigMoveQtyText = "";
        String centerMoveQtyText = "";
        String smallMoveQtyText = "";
        // The three texts start empty and are filled only for details that exist, so a missing
        // detail hides its view below.
        if (moveOrder.haveMoveOrderDtl()) {
            if (moveOrder.getMoveOrderDtlBig() != null) {
                bigMoveQtyText = OrderUtils.getMoveNumText(moveOrder.getMoveOrderDtlBig());
            }
            if (moveOrder.getMoveOrderDtlCenter() != null) {
                centerMoveQtyText = OrderUtils.getMoveNumText(moveOrder.getMoveOrderDtlCenter());
            }
            if (moveOrder.getMoveOrderDtlSmall() != null) {
                smallMoveQtyText = OrderUtils.getMoveNumText(moveOrder.getMoveOrderDtlSmall());
            }
        }

        // Visibility is set explicitly in both branches, so whether each quantity view shows
        // depends only on this order.
        if (StringUtils.isNotEmpty(bigMoveQtyText)) {
            helper.setVisibility(R.id.txt_move_qty, View.VISIBLE);
            helper.setText(R.id.txt_move_qty, bigMoveQtyText);
        } else {
            helper.setVisibility(R.id.txt_move_qty, View.GONE);
        }

        if (StringUtils.isNotEmpty(centerMoveQtyText)) {
            helper.setVisibility(R.id.txt_center_move_qty, View.VISIBLE);
            helper.setText(R.id.txt_center_move_qty, centerMoveQtyText);
        } else {
            helper.setVisibility(R.id.txt_center_move_qty, View.GONE);
        }

        if (StringUtils.isNotEmpty(smallMoveQtyText)) {
            helper.setVisibility(R.id.txt_small_move_qty, View.VISIBLE);
            helper.setText(R.id.txt_small_move_qty, smallMoveQtyText);
        } else {
            helper.setVisibility(R.id.txt_small_move_qty, View.GONE);
        }
    }

    /**
     * 计算总额
     */
    private BigDecimal calcTotalMoney(MoveOrder moveOrder) {
        BigDecimal totalMoner;

        // All three parts start at zero, so a missing detail, or an order without details, adds
        // nothing to the total.
        BigDecimal bigMoney = BigDecimal.ZERO;
        BigDecimal centerMoney = BigDecimal.ZERO;
        BigDecimal smallMoney = BigDecimal.ZERO;
        if (moveOrder != null && moveOrder.haveMoveOrderDtl()) {
            if (moveOrder.getMoveOrderDtlBig() != null) {
                // Each level's money is its move quantity times the price of that unit: large uses
                // the large-unit price, middle the middle price, and small the base price.
                bigMoney = NumberUtils.add(bigMoney, NumberUtils.multiply(moveOrder.getMoveOrderDtlBig().getMoveQty(), moveOrder.getGoodsVoForMove().getLuPrice()));
            }
            if (moveOrder.getMoveOrderDtlCenter() != null) {
                centerMoney = NumberUtils.add(centerMoney, NumberUtils.multiply(moveOrder.getMoveOrderDtlCenter().getMoveQty(), moveOrder.getGoodsVoForMove().getMidPrice()));
            }
            if (moveOrder.getMoveOrderDtlSmall() != null) {
                smallMoney = NumberUtils.add(smallMoney, NumberUtils.multiply(moveOrder.getMoveOrderDtlSmall().getMoveQty(), moveOrder.getGoodsVoForMove().getPrice()));
            }
        }
        // Adding the three parts gives the row total. For example, 2 large at 30 plus 5 small at
        // 1.5 gives 60 + 0 + 7.5 = 67.5.
        totalMoner = NumberUtils.add(bigMoney, centerMoney);
        totalMoner = NumberUtils.add(totalMoner, smallMoney);

        return totalMoner;
    }

    public void setDatas(List<MoveOrder> list) {
    }
}
