/*
 * A ListView adapter that renders goods rows for picking items into a sales or purchase order.
 * setDatas and addDatas fill the rows, and setParameters supplies the Record list, the
 * quantity-text settings and the display flags. setmBillings and setType supply the order lines
 * and the operation type that decide which rows are selected. For each row, getView reuses a
 * Holder, and bindGoodsText writes the name, code and spec, unit prices, stock text, and ordered
 * and gift quantities. updateSelection then marks the goods and syncs selectedGoods, which is
 * therefore rebuilt only as rows are bound.
 */
package ue.ykx.order.dao.new_screen_fragment.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

import ue.core.bas.entity.Goods;
import ue.core.bas.vo.GoodsVo;
import ue.core.biz.vo.OrderStockDtlVo;
import ue.core.common.util.NumberFormatUtils;
import ue.core.common.util.NumberUtils;
import ue.ykx.R;
import ue.ykx.order.dao.Billing;
import ue.ykx.order.dao.Record;
import ue.ykx.util.DisplayUtils;
import ue.ykx.util.FieldLengthLimit;
import ue.ykx.util.OrderUtils;

/**
 * 销售、采购订单 选择商品页面下 数据展示列表适配器。
 * <p/>
 */
public class GoodsDataListViewAdapter extends BaseAdapter {


    private Context mContext;
    private final LayoutInflater mLayoutInflater;


    private List<String> selectedGoodsIds = new ArrayList<>();
    private List<GoodsVo> goodsVos = new ArrayList<>();             //接口填充的数据
    private List<GoodsVo> selectedGoods = new ArrayList<>();
    /**
     * Order lines searched by goods id in findBilling; a match decides both selection and the
     * quantity texts.
     */
    private List<Billing> billings = new ArrayList<>();
    /**
     * Replaced wholesale by setParameters; findRecord scans it for the row's small-unit stock
     * detail.
     */
    private List<Record> records = new ArrayList<>();
    /**
     * Used only when it holds exactly two entries: the first gives the text before the slash and
     * the second the text after it.
     */
    private OrderUtils.OrderGoodsQty[] orderGoodsQtys;  //销售数量设置,是否显示在途，在单数量

    /**
     * Read only in mixBilling mode, where 41 picks lines with a negative quantity and 1 picks the
     * other lines.
     */
    private int   billingType;
    private boolean showStockInfo;
    private boolean showSpec = false;
    private int     orderMode = 0;
    /**
     * When false, findBilling returns the first line for the goods regardless of quantity signs.
     */
    private boolean mixBilling = false;

    /**
     * 商品编号显示优先使用系统编号或商品条码，设置此属性为true表示优先使用系统编号，否则商品条码优先 [默认：false]
     */
    private boolean preferCode;

    /**
     * 构造方法。
     */
    public GoodsDataListViewAdapter(Context context) {
        mContext = context;
        mLayoutInflater = LayoutInflater.from(mContext);
    }


    public List<String> getSelectedGoodsIdsList() {
        return selectedGoodsIds;
    }

    /**
     * Null clears the current list in place; otherwise the caller's list is kept by reference, so
     * later changes on either side are shared.
     */
    public void setSelectedGoodsIdList(List<String> selectedGoodsIdList) {
        if (selectedGoodsIdList == null) {
            this.selectedGoodsIds.clear();
        } else {
            this.selectedGoodsIds = selectedGoodsIdList;
        }
    }

    public void setIsMixBilling(boolean mixBilling) {
        this.mixBilling = mixBilling;
    }

    public List<GoodsVo> getGoodsVoList() {
        return goodsVos;
    }

    public void setDatas(List<GoodsVo> datas) {
        // Copies into the adapter's own list, so later changes to the caller's list do not reach
        // the rows; null leaves the list empty.
        goodsVos.clear();
        if (datas != null) {
            goodsVos.addAll(datas);
        }
        notifyDataSetChanged();
    }

    public void addDatas(List<GoodsVo> datas) {
        // datas must be non-null; an empty list adds nothing but still refreshes the view.
        if (goodsVos != null && datas.size() > 0) {
            goodsVos.addAll(datas);
        }
        notifyDataSetChanged();
    }

    /**
     * No refresh is triggered here, so these settings show up only at the next setDatas,
     * setmBillings, setType or other redraw.
     */
    public void setParameters(OrderUtils.OrderGoodsQty[] orderQtyTypes, List<Record> records,
                              boolean showSpec, boolean preferGoodsCode, boolean showStockQty,
                              int orderType) {
        this.orderGoodsQtys = orderQtyTypes;
        this.records = records;
        this.showSpec = showSpec;
        this.preferCode = preferGoodsCode;
        this.showStockInfo = showStockQty;
        this.orderMode = orderType;
    }

    private Record findRecord(String goodsId) {
        // Linear scan where the first match wins; every Record needs a non-null goodsId because
        // equals is called on it.
        for (Record record : records) {
            if (record.getGoodsId().equals(goodsId)) {
                return record;
            }
        }
        return null;
    }

    public List<Billing> getmBillings() {
        return billings;
    }

    public void setmBillings(List<Billing> billings) {
        // Null clears the current list in place instead of replacing it, so other holders of that
        // list also see it emptied.
        if (billings != null) {
            this.billings = billings;
        } else {
            this.billings.clear();
        }
        notifyDataSetChanged();
    }

    public void setType(int type) {
        this.billingType = type;
        notifyDataSetChanged();
    }


    @Override
    public int getCount() {
        if (goodsVos != null && goodsVos.size() > 0) {
            return goodsVos.size();
        }
        return 0;
    }

    @Override
    public Object getItem(int position) {
        if (goodsVos != null && goodsVos.size() > 0) {
            return goodsVos.get(position);
        }
        return null;

    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View itemView, ViewGroup parent) {
        // position must lie within goodsVos.
        GoodsVo vo = goodsVos.get(position);
        Holder holder;
        // A recycled row keeps its Holder in its tag; a new row inflates the layout and caches the
        // five TextViews once.
        if (itemView == null) {
            holder = new Holder();
            itemView = mLayoutInflater.inflate(R.layout.goods_vo_screen_list_view_item, parent, false);
            holder.nameAndCodeAndSpecText = (TextView) itemView.findViewById(R.id.tv_name_and_code_and_spec);
            holder.unitPriceText = (TextView) itemView.findViewById(R.id.tv_unit_price);
            holder.stockAndLastOrderText = (TextView) itemView.findViewById(R.id.tv_stock_and_amount_of_last_order);
            holder.numText = (TextView) itemView.findViewById(R.id.txt_num);
            holder.giftText = (TextView) itemView.findViewById(R.id.txt_gift);
            itemView.setTag(holder);
        } else {
            holder = (Holder) itemView.getTag();
        }
        bindGoodsView(holder, vo, itemView);
        return itemView;
    }

    public List<GoodsVo> getSelectedGoodsList() {
        return selectedGoods;
    }

    public void setSelectedGoodsList(List<GoodsVo> selectedGoodsList) {
        // Same null-clears and otherwise adopt-by-reference rule as setSelectedGoodsIdList.
        if (selectedGoodsList == null) {
            this.selectedGoods.clear();
        } else {
            this.selectedGoods = selectedGoodsList;
        }
    }

    /**
     * 填充列表项视图。
     *
     * @param h         列表项视图Holder对象
     * @param goodsVo   商品数据
     * @param itemView
     */
    private void bindGoodsView(Holder h, GoodsVo goodsVo, View itemView) {
        // 填充商品基础信息
        bindGoodsText(h, goodsVo);
        // 更新商品选择状态
        updateSelection(goodsVo, itemView);
    }

    /**
     * 更新商品选择状态。
     *
     * @param goodsVo 选择操作的商品对象
     */
    private void updateSelection(final GoodsVo goodsVo, View view) {
        // Gray background for rows with no matching order line; selected rows turn light green
        // below.
        int color = Color.rgb(242, 242, 242);
        // 未选择

        // 根据商品选择状态更新显示
        if (findBilling(goodsVo) != null) {
            goodsVo.setSelected(true);
            if (!selectedGoods.contains(goodsVo)) {
                selectedGoods.add(goodsVo);
            }

        } else {
            goodsVo.setSelected(false);
            if (selectedGoods.contains(goodsVo)) {
                selectedGoods.remove(goodsVo);
            }
        }
        if (goodsVo.getSelected()) {
            view.setBackgroundColor(Color.rgb(176, 247, 200));
        } else {
            view.setBackgroundColor(color);
        }
    }

    /**
     * 填充商品基础信息。
     *
     * @param h       列表项视图Holder对象
     * @param goodsVo 商品数据
     */
    private void bindGoodsText(Holder h, GoodsVo goodsVo) {

        String code;                              // 商品编号
        String spec = "";                         // 规格
        String name = goodsVo.getName();          // 商品名称
        String codeAndSpec = "";                  // 商品编号和规格

        // 销售、采购订单 选择商品界面下 列表项: 商品数量或操作数量
        Record record = findRecord(goodsVo.getId());
        // Only the record's small-unit detail is passed on; it stays null when no record matches
        // the goods.
        OrderStockDtlVo smallUnitDtl = null;
        if (record != null) {
            smallUnitDtl = record.getOrderStockDtlSmall();
        }

        // Stock and order quantities come from the goods itself, while the record supplies only
        // the small-unit detail.
        bindOrderQtyText(h, goodsVo.getHasStockDtl(), goodsVo.getOrderQty(), goodsVo.getQty(), smallUnitDtl,
                goodsVo.getLuQty(), goodsVo.getMidQty(), goodsVo.getSaleMode(), goodsVo.getLuUnit(),
                goodsVo.getMidUnit(), goodsVo.getUnit());

        // 填充编号和条码
        if (preferCode) {
            // 优先使用系统编号
            code = StringUtils.isNotEmpty(goodsVo.getCode()) ? goodsVo.getCode() : goodsVo.getBarcode();
        } else {
            // 优先使用商品条码
            code = StringUtils.isNotEmpty(goodsVo.getBarcode()) ? goodsVo.getBarcode() : goodsVo.getCode();
        }

        if (showSpec) {
            spec = StringUtils.isNotEmpty(goodsVo.getSpec()) ? "/" + goodsVo.getSpec() : "";
        }

        // For example, code "A01" with showSpec on and spec "300g" gives "(A01/300g)"; if both
        // code and spec are empty, no parentheses are added.
        if (StringUtils.isNotEmpty(code) || StringUtils.isNotEmpty(spec)) {
            codeAndSpec = "(" + code + spec + ")";
        }

        final SpannableStringBuilder builder = new SpannableStringBuilder(name);
        if (builder != null) {
            // start is the end of the name, so the gray 12sp spans cover only the appended code
            // and spec part.
            int start = builder.length();
            int end = name.length();

            builder.setSpan(null, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            if (codeAndSpec != null && codeAndSpec.length() > 0) {
                builder.append(codeAndSpec);
                ForegroundColorSpan redSpan =
                        new ForegroundColorSpan(mContext.getResources().getColor(R.color.gray_text));
                int size = DisplayUtils.sp2px(12);
                AbsoluteSizeSpan sizeSpan = new AbsoluteSizeSpan(size);
                builder.setSpan(redSpan, start, builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                builder.setSpan(sizeSpan, start, builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            h.nameAndCodeAndSpecText.setText(builder);
        } else {
            h.nameAndCodeAndSpecText.setText("");
        }

        StringUtils.isNotEmpty(goodsVo.getPackagePromotion());

        //商品价格(零售价)
        BigDecimal price = goodsVo.getPrice();

        //商品中间单位零售价
        BigDecimal midPrice = goodsVo.getMidPrice();

        //商品大单位零售价
        BigDecimal luPrice = goodsVo.getLuPrice();

        //商品相关单位名称
        String smallUnit = goodsVo.getUnit();
        String midUnit = goodsVo.getMidUnit();
        String luUnit = goodsVo.getLuUnit();

        //商品三种单位，零售单价信息
        Spanned priceLu = formatPrice(luPrice, luUnit);
        Spanned priceMid = formatPrice(midPrice, midUnit);
        Spanned priceSmall = formatPrice(price, smallUnit);

        StringBuffer sb = new StringBuffer();
        // The sale mode chooses which unit prices are shown: three-unit shows big, mid and small;
        // bulk shows big and small; spare-parts shows small; entire shows big; any other mode
        // leaves the text empty. saleMode must be non-null.
        Goods.SaleMode saleMode = goodsVo.getSaleMode();
        if (saleMode.equals(Goods.SaleMode.threeUnitSales)) {
            //三单位销售
            sb.append(priceLu);
            sb.append(" ");
            sb.append(priceMid);
            sb.append(" ");
            sb.append(priceSmall);
        } else if (saleMode.equals(Goods.SaleMode.bulkSales)) {
            //双单位销售
            sb.append(priceLu);
            sb.append(" ");
            sb.append(priceSmall);
        } else if (saleMode.equals(Goods.SaleMode.sparePartsSales)) {
            //散装销售
            sb.append(priceSmall);
        } else if (saleMode.equals(Goods.SaleMode.entireSales)) {
            //整装销售
            sb.append(priceLu);
        }

        h.unitPriceText.setText(sb);

        String smallUnitNumText = null;
        String bigUnitNumText = null;
        String centerUnitNumText = null;
        String smallUnitGiftText = null;
        String centerUnitGiftText = null;
        String bigUnitGiftText = null;

        // The same lookup as updateSelection, so the quantity texts and the highlight always
        // agree.
        Billing mBilling = findBilling(goodsVo);

        if (mBilling != null) {

            h.numText.setVisibility(View.VISIBLE);
            h.giftText.setVisibility(View.VISIBLE);

            // Each unit's text is kept only when its quantity is non-zero. The big-unit text goes
            // into smallUnitNumText and the small-unit text into bigUnitNumText, so the joins
            // below list big, center and small in that order.
            if (mBilling.getOrderDtlBig() != null && mBilling.getOrderDtlBig() != null && NumberUtils.isNotZero(mBilling.getOrderDtlBig().getSaleQty())) {
                smallUnitNumText = OrderUtils.getNumText(mBilling.getOrderDtlBig());
            }
            if (mBilling.getGiftBig() != null && mBilling.getGiftBig() != null && NumberUtils.isNotZero(mBilling.getGiftBig().getSaleQty())) {
                smallUnitGiftText = OrderUtils.getNumText(mBilling.getGiftBig());
            }

            if (mBilling.getOrderDtlCenter() != null && mBilling.getOrderDtlCenter() != null && NumberUtils.isNotZero(mBilling.getOrderDtlCenter().getSaleQty())) {
                centerUnitNumText = OrderUtils.getNumText(mBilling.getOrderDtlCenter());
            }

            if (mBilling.getGiftCenter() != null && mBilling.getGiftCenter() != null && NumberUtils.isNotZero(mBilling.getGiftCenter().getSaleQty())) {
                centerUnitGiftText = OrderUtils.getNumText(mBilling.getGiftCenter());
            }

            if (mBilling.getOrderDtlSmall() != null && mBilling.getOrderDtlSmall() != null && NumberUtils.isNotZero(mBilling.getOrderDtlSmall().getSaleQty())) {
                bigUnitNumText = OrderUtils.getNumText(mBilling.getOrderDtlSmall());
            }

            if (mBilling.getGiftSmall() != null && mBilling.getGiftSmall() != null && NumberUtils.isNotZero(mBilling.getGiftSmall().getSaleQty())) {
                bigUnitGiftText = OrderUtils.getNumText(mBilling.getGiftSmall());
            }

            // The texts are joined without separators; when none is present, the view is hidden.
            StringBuffer unitNumTexts = new StringBuffer("");
            if (StringUtils.isNotEmpty(smallUnitNumText)) {
                unitNumTexts.append(smallUnitNumText);
            }
            if (StringUtils.isNotEmpty(centerUnitNumText)) {
                unitNumTexts.append(centerUnitNumText);
            }
            if (StringUtils.isNotEmpty(bigUnitNumText)) {
                unitNumTexts.append(bigUnitNumText);
            }
            //txt_num
            if (StringUtils.isNotEmpty(unitNumTexts)) {
                h.numText.setText(unitNumTexts);
            } else {
                h.numText.setVisibility(View.GONE);
            }
            StringBuffer unitGiftTexts = new StringBuffer("");
            if (StringUtils.isNotEmpty(smallUnitGiftText)) {
                unitGiftTexts.append(smallUnitGiftText);
            }
            if (StringUtils.isNotEmpty(centerUnitGiftText)) {
                unitGiftTexts.append(centerUnitGiftText);
            }
            if (StringUtils.isNotEmpty(bigUnitGiftText)) {
                unitGiftTexts.append(bigUnitGiftText);
            }

            //txt_gift
            if (StringUtils.isNotEmpty(unitGiftTexts)) {
                // Gift quantities get the "赠:" prefix; the view is hidden when there are none.
                h.giftText.setText("赠:" + unitGiftTexts);
            } else {
                h.giftText.setVisibility(View.GONE);
            }

        } else {
            // With no matching order line, both quantity views are hidden so a recycled row shows
            // no stale numbers.
            h.numText.setVisibility(View.GONE);
            h.giftText.setVisibility(View.GONE);
        }


    }


    /**
     * 格式化商品价格显示。
     *
     * @param price     商品价格
     * @param smallUnit 商品单位
     * @return 格式化后的价格字符串
     */
    private Spanned formatPrice(BigDecimal price, String smallUnit) {
        // The price is formatted at UNIT_PRICE_SCALE, followed by the currency string and "/unit"
        // when the unit is non-empty. The result is underlined through HTML. An empty unit still
        // yields a price, but a null unit yields null.
        StringBuilder priceBuffer = new StringBuilder(NumberFormatUtils.formatToSmartGroupThousandDecimal(price, FieldLengthLimit.UNIT_PRICE_SCALE));
        priceBuffer.append(mContext.getString(R.string.yuan));
        if (StringUtils.isNotEmpty(smallUnit)) {
            priceBuffer.append("/");
            priceBuffer.append(smallUnit);
        }

        if (smallUnit != null)
            return Html.fromHtml("<u>" + priceBuffer.toString() + "</u>");
        else
            return null;
    }

    /**
     * 填充库存、数量文本
     *
     * @param h               占位对象
     * @param hasStockDtl     如果有库存单据明细则显示库存、数量文本，否则仅显示数量文本
     * @param qty             销售数量
     * @param vo              库存单据对象
     * @param luQty           大单位数量
     * @param midQty          中单位数量
     * @param saleMode        销售模式
     * @param smallUnitString 零售单位显示
     */
    private void bindOrderQtyText(Holder h, Boolean hasStockDtl, BigDecimal orderQty, BigDecimal qty, OrderStockDtlVo vo, BigDecimal luQty, BigDecimal midQty, Goods.SaleMode saleMode, String luUnitString, String midUnitString, String smallUnitString) {
        // Runs only with exactly two quantity types; otherwise the stock text view is left as it
        // was.
        if ((orderGoodsQtys != null && orderGoodsQtys.length == 2)) {
            String shippingText = OrderUtils.getThreeUnitOrderGoodsQtyText(mContext, orderGoodsQtys[0], hasStockDtl, orderQty, qty, vo, showStockInfo, luQty, midQty, saleMode, luUnitString, midUnitString, smallUnitString);
            String saleText = OrderUtils.getThreeUnitOrderGoodsQtyText(mContext, orderGoodsQtys[1], hasStockDtl, orderQty, qty, vo, showStockInfo, luQty, midQty, saleMode, luUnitString, midUnitString, smallUnitString);
            h.stockAndLastOrderText.setText(shippingText);
            // The second text is appended after a slash only when non-empty; for example, "A" and
            // "" give just "A".
            if (StringUtils.isNotEmpty(saleText)) {
                h.stockAndLastOrderText.setText(shippingText + "/" + saleText);
            }
        }
    }


    private Billing findBilling(GoodsVo goodsVo) {
        // Matches lines on goods id. In mix mode, a line with any of its six sale or gift
        // quantities below zero is returned only when billingType is 41; any other line is
        // returned only when billingType is 1. Skipped lines continue the search, so another line
        // for the same goods can match. For example, a line with small sale quantity -2 under type
        // 1 is passed over.
        if (billings != null && billings.size() > 0) {
            for (Billing billing : billings) {
                String tempId = billing.getGoodsId();
                if (tempId != null && StringUtils.equals(tempId, goodsVo.getId())) {
                    if (!mixBilling) {

                        return billing;
                    } else {   //区分退货和散单

                        if (billing.getBigSaleQty() != null && billing.getBigSaleQty().compareTo(BigDecimal.ZERO) == -1 || billing.getCenterSaleQty() != null && billing.getCenterSaleQty().compareTo(BigDecimal.ZERO) == -1 || billing.getSmallSaleQty() != null && billing.getSmallSaleQty().compareTo(BigDecimal.ZERO) == -1 || billing.getBigGiftQty() != null && billing.getBigGiftQty().compareTo(BigDecimal.ZERO) == -1 || billing.getCenterGiftQty() != null && billing.getCenterGiftQty().compareTo(BigDecimal.ZERO) == -1 || billing.getSmallGiftQty() != null && billing.getSmallGiftQty().compareTo(BigDecimal.ZERO) == -1) {
                            if (billingType == 41) {//散单-退货操作
                                return billing;
                            } else {
                                continue;
                            }
                        } else {
                            if (billingType == 1) { //散单-销售操作
                                return billing;
                            } else {
                                continue;
                            }
                        }
                    }
                }
            }
        }
        return null;
    }

    /**
     * ------------------------ 视图相关类、方法 ------------------------
     */

    /**
     * 商品列表视图Holder
     */
    class Holder {

        /**
         * 商品名称和编号（商品A/23111235）规格（300g）
         */
        TextView nameAndCodeAndSpecText;   //商品名称

        /**
         * 零售单价:￥20.00yuan/件
         */
        TextView unitPriceText;

        /**
         * 种类：0/规格:总库存:0件;最近下单:3件
         */
        TextView stockAndLastOrderText;


        /**
         * 单据数量
         */
        TextView numText;
        /**
         * 赠
         */
        TextView giftText;


    }


}
