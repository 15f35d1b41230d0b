/*
 * Lets the user split one goods line's billed quantities across production dates and return the
 * edited billing to the caller. initData reads the intent extras, refreshView copies the billing's
 * main and gift details into the price and quantity fields, and loadAvailablePeriods builds one
 * list row for each distinct production date found in the six per-date detail lists. Tapping a row
 * opens the ship keyboard. Its callback converts and checks the typed quantities, writes them into
 * that date's details through updateShipQtyForDate or updateAllShipQtyForDate, and
 * refreshQuantityViews re-totals the read-only ship fields. Text watchers on the price, total and
 * discount fields keep the unit prices, discount rates and money of the three main details in
 * step, and confirm checks price limits and ship-versus-sale totals before returning the billing
 * as RESULT_OK.
 */
package ue.ykx.logistics_application.view;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshSwipeMenuListView;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import ue.core.bas.vo.GoodsVo;
import ue.core.biz.entity.GoodsStockAvailablePeriod;
import ue.core.biz.entity.Order;
import ue.core.biz.vo.OrderDtlVo;
import ue.ykx.adapter.CommonAdapter;
import ue.ykx.base.BaseActivity;
import ue.ykx.order.dao.Billing;
import ue.ykx.selector.SelectorObject;
import ue.ykx.util.Common;
import ue.ykx.util.NumberKeyboardManager;
import android.widget.AdapterView;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import ue.core.bas.entity.Goods;
import ue.core.common.util.NumberUtils;
import ue.core.common.util.ObjectUtils;
import ue.ykx.R;
import ue.ykx.util.OrderUtils;
import ue.ykx.util.ToastUtils;
import ue.ykx.view.AvailablePeriodKeyboardFragment;
import android.content.Intent;
import android.os.Bundle;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import org.apache.commons.lang3.BooleanUtils;
import ue.core.common.util.PrincipalUtils;
import ue.ykx.adapter.ViewHolder;
import ue.core.common.util.NumberFormatUtils;
import android.content.Context;
import android.view.inputmethod.InputMethodManager;
import java.util.Timer;
import java.util.TimerTask;
import ue.ykx.util.FieldLengthLimit;
import ue.ykx.util.YkxTextWatcher;
import java.util.HashSet;
import java.util.Set;
import ue.core.bas.asynctask.LoadGiftTypeListAsyncTask;
import ue.core.bas.asynctask.LoadGoodsRecentPriceListAsyncTask;
import ue.core.bas.asynctask.LoadReturnReasonListAsyncTask;
import ue.core.bas.asynctask.result.LoadGiftTypeListAsyncTaskResult;
import ue.core.bas.asynctask.result.LoadGoodsRecentPriceListAsyncTaskResult;
import ue.core.bas.asynctask.result.LoadReturnReasonListAsyncTaskResult;
import ue.core.bas.vo.GoodsRecentPriceVo;
import ue.core.common.asynctask.AsyncTaskCallback;
import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.common.util.SharedPreferencesUtils;
import ue.ykx.util.AsyncTaskUtils;
import ue.ykx.other.goods.GoodsPriceSelectActivity;
import ue.ykx.selector.CommonSelectorActivity;
import ue.ykx.util.DialogUtils;
import android.app.Activity;
import android.view.KeyEvent;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;

/**
 * Screen for entering ship quantities per production date for one goods item, split into big,
 * middle and small sale units plus the same three for gifts.
 *
 * Screen for a single goods line billed by available period. It is set up from intent extras; the
 * flags shown here decide which price fields can be edited.
 *
 * Screen listing a goods item's stock by production date. Each row shows the quantities that the
 * held order detail lists put on that date.
 *
 * Screen showing a goods item's sale and gift quantities split into large, middle and base units,
 * along with its recent prices and unit labels.
 *
 * 物流可用期限-出货账单
 *
 * 保质期物流配送
 *
 * Edits one goods entry of a billing across its big, centre and small sale lines and their gift
 * lines, and passes the billing back as the activity result.
 */
@NBSInstrumented
public class LogisticalAvailablePeriodDeliveryActivity extends BaseActivity implements View.OnClickListener {
    public NBSTraceUnit _nbs_trace;
    // 确认
    private TextView confirmView;
    /**
     * Taken from the orderType extra, or defaulted in initData from is_billing_return when that
     * extra is missing. When it is returnOrder, the keyboard callback stores every entered
     * quantity through toMinusBigDecimal, skips the ship-versus-sale cap check and always uses the
     * three-unit update path.
     */
    private Order.Type orderType;                                                   // 订单类型
    private PullToRefreshSwipeMenuListView periodListView;
    /**
     * Holds one GoodsStockAvailablePeriod per distinct production date, built in
     * loadAvailablePeriods. Rows carry only the date; every quantity a row shows is summed from
     * the detail lists each time the row binds, so after an edit a plain notifyDataSetChanged is
     * enough to show the new figures.
     */
    private CommonAdapter<GoodsStockAvailablePeriod> periodAdapter;

    /**
     * Bound to txt_return_goods_reason. settingSelector fills it with the first loaded return
     * reason or the reason already on a detail, the selector result replaces it, and on return
     * bills confirm copies its text into the return reason of all six main and gift details.
     */
    private TextView deliveryDateText;             // 退货原因

	private TextView goodsNameText; // 商品名称
    //数量键盘
    private NumberKeyboardManager keyboardManager;
    /**
     * 商品价格查询界面参数:客商Id
     */
    private String customerId;
    private String customerName;
    /**
     * Filled by initData from the first detail in the billing that has one, checked in the order
     * big, center, small, then the three gifts. On confirm its text is written as the remark of
     * every non-null main and gift detail.
     */
    private EditText remarkEdit;                   // 行备注
    // 类型
    private TextView giftTypeView;                 // 赠品类型
    /**
     * Built by settingSelector from giftTypes, one SelectorObject per name, and passed to the
     * common selector under request code 0x80. It stays null until the gift type load succeeds.
     */
    private ArrayList<SelectorObject> giftTypeOptions;
	/**
	 * Set by the loadGiftType callback on success only; settingSelector turns it into
	 * giftTypeOptions and uses it to decide whether the gift type label is reset.
	 */
	private List<String> giftTypes; // 赠品库存类型名称
    private TextView deliveryOptionView;
    /**
     * Option list for the return reason selector, rebuilt by settingSelector each time reasons are
     * present. It stays null when the reasons were never loaded, which happens on sale bills
     * because initData loads them only for bill type 41 or return billing.
     */
    private ArrayList<SelectorObject> deliverySelectorList;
	/**
	 * Set by the loadReturnGoodsReason callback; settingSelector shows its first entry as the
	 * default reason before any detail's own reason replaces it.
	 */
	private List<String> deliveryOptionNames; // 退货原因名称列表

    /**
     * Must be set before the adapter binds any row whose date matches a detail. Every match reads
     * its units, so a null here throws on the first match.
     */
    // 商品对象
    private GoodsVo goodsVo;                            // 商品资料
    /**
     * One main line and one gift line for each of the big, center and small unit levels. The gift
     * lines take the same prices as their main lines when unit prices are derived from the total.
     */
    // 整件订货明细
    private OrderDtlVo bigOrderDtl; // 大单位对应的订单详情
    // 中包销售明细
    private OrderDtlVo centerOrderDtl; // 中单位对应的订单详情
    // 小件订货明细
    private OrderDtlVo smallOrderDtl;// 小单位对应的的订单详情

    //小单位明细
    /**
     * These lists are read only by refreshQuantityViews. The first three feed the sale quantity
     * fields, and deletedDtlList feeds the gift fields.
     */
    // 小单行列表
    private List<OrderDtlVo> allDtlList;            // 小件出货明细

    //中单位明细
    // 中单列表
    private List<OrderDtlVo> addedDtlList;           // 中包出货明细

    //大单位明细
    // 大单列表
    private List<OrderDtlVo> bigDtlList;            // 整件出货明细
    //赠品小单位明细
    // 赠品小单行列表
    private List<OrderDtlVo> deletedDtlList;        // 小件赠品出货明细
    private List<OrderDtlVo> giftDtlList;

    //赠品大单位明细
    // 赠品单
    // 赠品大单列表
    private List<OrderDtlVo> confirmedDtlList;       // 整件赠品出货明细
    /**
     * Built in loadAvailablePeriods only when at least one detail carries a non-empty production
     * date. updateTotalMoney tests whether it is empty to choose between summing the per-date
     * lists and pricing the three main details directly.
     */
    private List<GoodsStockAvailablePeriod> availablePeriodList;

    // 大包装赠品
    private OrderDtlVo bigGiftDtl;              // 整件的赠品明细
    // 中包装赠品
    private OrderDtlVo centerGiftDtl;           // 中包的赠品明细
    private OrderDtlVo smallGiftDtl;
    //订单完整数据
    private Billing billing = null;
    private boolean isDirty;
    // 销售量
	private TextView bigSaleQtyText; // 大单位销售数量
    // 赠品量
    private TextView giftBigSaleQtyText;
    private TextView depositText;
    private TextView discountText;
	/**
	 * Bound to txt_center_unit. setShowPriceUnit writes the middle unit name with a (中) suffix
	 * into it, and setSaleQtyTexts hides it for bulk, whole-piece and small-only sale modes.
	 */
	private TextView centerUnitView; // 中单位
    // 最近售价单位
    private TextView bigPriceText;
    /**
     * Bound to tv_recent_price_unit_center. Its unit text comes from setShowPriceUnit, and
     * loadRecentPrices shows it only when a recent middle price was returned.
     */
    private TextView middlePriceText;

    // 单位
	private TextView bigUnitText; // 大单位
    private TextView centerUnitText;
	/**
	 * Bound to txt_type_brand_spec; refreshView writes the category, brand and spec string from
	 * getTypeBrandSpec into it.
	 */
	private TextView totalAmountText; // 类型品牌规格
    private TextView giftCenterSaleQtyText;
	/**
	 * Bound to txt_sale_num_small and shows the small-unit sale quantity; setSaleQtyTexts hides it
	 * in whole-piece mode.
	 */
	private TextView paymentTermText; // 小单位销售数量
    private TextView orderRemarkText;
    // 最近售价
    private TextView recentLuPriceText;
    private TextView smallUnitText;
    private EditText addressEdit;
    private EditText contactEdit;
    private EditText carrierEdit;
    // 单价
    private EditText amountEdit; // 数量单位售价editText文本控件
    // 中包单价
    private EditText centerPriceEdit; // 中单位售价editText文本控件
    // 整件单价
    private EditText bigPriceEdit; // 大单位售价editText文本控件
    // 大行
    private EditText bigShipQtyEdit;
    // 中行
    private EditText centerShipQtyEdit;
    // 折扣率
    private EditText discountRateEdit; // 货款总额editText文本控件
    // 小行
    private EditText freightEdit;
    private EditText orderDateEdit;
    /**
     * 商品价格查询界面参数:商品Id
     */
    private String goodsId;
    /**
     * 商品价格查询界面参数:商品价格来源
     */
    /**
     * 价格来源
     */
    private String priceSource;
    //单据类别
    private int billType;                                                           // 开单类型
    /**
     * Compared with "1" and "0" in checkPriceLimitThenConfirm. "1" together with isSaved and
     * isNewOrder makes an out-of-range price block the confirm; "0" with isSaved only asks whether
     * to continue.
     */
    private String customerCode;
    /**
     * Reused as a scratch object while settingSelector builds both option lists. Each loop pass
     * assigns a new SelectorObject before adding it, so the list entries are distinct objects and
     * the field ends up holding the last one added.
     */
    private SelectorObject selectedCustomer;
    private boolean isKeyboardShown = false;
    /**
     * When true, the keyboard callback normalises typed quantities into the largest units. Example
     * with 24 small per big and 6 small per middle: 0 big, 0 middle, 30 small sums to 30, 30
     * divided by 24 gives 1 big remainder 6, and 6 divided by 6 gives 1 middle remainder 0.
     */
    private boolean autoConvertUnits = true;
    /**
     * Stays true through initView and refreshView, so every text watcher ignores the values
     * refreshView writes into the fields. initData sets it to false once the screen is filled,
     * after which each text change runs its watcher.
     */
    private boolean isFirst = true;
    /**
     * Discount rate in percent, where 100 means no discount. Gift lines take it, and the discount
     * field writes it to the main lines.
     */
    // 折扣率
    private BigDecimal defaultDiscountRate = new BigDecimal(100);// 默认折扣率
    /**
     * Records the discount rate the main detail had when refreshView ran, or the default rate if
     * none had one. confirm compares it with the details' current rate and marks all three main
     * details as having an updated discount rate when they differ.
     */
    private BigDecimal currentDiscountRate = new BigDecimal(100);
    /**
     * Gates the cross-unit price spreading in recalculatePrices. While it is false, editing one
     * unit price changes only that unit's detail before the per-date copy and total recalculation.
     */
    private boolean isTaxIncluded = false;
    /**
     * When true, the price limit checks are skipped the same way as for billType 41.
     */
	// 是否退货
	private boolean billingReturn = false; // 单据是否退货单
    /**
     * 大包转散件比率
     */
    // 大转换小
    private BigDecimal bigToSmallRatio = BigDecimal.ONE; // 大单位和小单位的换算比例
    /**
     * 中包转散件比率
     */
    // 中转换小
    private BigDecimal centerToSmallRatio = BigDecimal.ONE; // 中单位和小单位的换算比例
    /**
     * Read only in checkPriceLimitThenConfirm, where it must be true together with isSaved and
     * customerCode "1" for the blocking price-limit dialogs to apply.
     */
    private boolean isNewOrder = true;
    /**
     * Price-limit checks on sale bills run only while this is true; with it false
     * checkPriceLimitThenConfirm goes straight to confirm.
     */
    private boolean isSaved = false;
    /**
     * Combined with customerName equal to "1" in the total and price watchers and in onClick; when
     * both hold, a total edit keeps the unit prices and yields a discount rate instead.
     */
    private boolean hasPriceType = false;
    private boolean needsRefresh = true;

    //保质期列表项单击事件
    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        // Opens the ship keyboard for the tapped production date. The keyboard is seeded with that
        // date's six details, and the callback turns the typed texts into ship quantities and
        // writes them back into the per-date lists and the billing.
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
            NBSActionInstrumentation.onItemClickEnter(view, position, this);
            // The row holds only its production date; all six details are looked up by that date
            // in the field lists below.
            final GoodsStockAvailablePeriod period = periodAdapter.getItem(position);
            String productionDate = period.getProductionDate();

            // Details built from goodsVo are the defaults, so a unit level with no entry for this
            // date still gives the keyboard a detail to show. Each one is replaced below by the
            // first list entry whose production date equals the row's date.
            OrderDtlVo bigDtl = OrderUtils.getOrderDtlBig(goodsVo);
            OrderDtlVo middleDtl = OrderUtils.getOrderDtlCenter(goodsVo);
            OrderDtlVo smallDtl = OrderUtils.getOrderDtlSmall(goodsVo);
            OrderDtlVo giftBigDtl = OrderUtils.getGiftBig(goodsVo);
            OrderDtlVo giftMiddleDtl = OrderUtils.getGiftCenter(goodsVo);
            OrderDtlVo giftSmallDtl = OrderUtils.getGiftSmall(goodsVo);

            // Each search stops at the first entry whose production date equals the row's; entries
            // are compared with equals on their own date, so every entry in these lists is
            // expected to carry a production date.
            if (CollectionUtils.isNotEmpty(bigDtlList)) {
                for (OrderDtlVo orderDtl : bigDtlList) {
                    if (orderDtl.getProductionDate().equals(productionDate)) {
                        bigDtl = orderDtl;
                        break;
                    }
                }
            }

            if (CollectionUtils.isNotEmpty(addedDtlList)) {
                for (OrderDtlVo orderDtl : addedDtlList) {
                    if (orderDtl.getProductionDate().equals(productionDate)) {
                        middleDtl = orderDtl;
                        break;
                    }
                }
            }

            if (CollectionUtils.isNotEmpty(allDtlList)) {
                for (OrderDtlVo orderDtl : allDtlList) {
                    if (orderDtl.getProductionDate().equals(productionDate)) {
                        smallDtl = orderDtl;
                        break;
                    }
                }
            }

            if (CollectionUtils.isNotEmpty(confirmedDtlList)) {
                for (OrderDtlVo orderDtl : confirmedDtlList) {
                    if (orderDtl.getProductionDate().equals(productionDate)) {
                        giftBigDtl = orderDtl;
                        break;
                    }
                }
            }

            // giftCenter holds the middle-unit gift details; it is declared further down but is
            // filled in loadAvailablePeriods like the other lists.
            if (CollectionUtils.isNotEmpty(giftCenter)) {
                for (OrderDtlVo orderDtl : giftCenter) {
                    if (orderDtl.getProductionDate().equals(productionDate)) {
                        giftMiddleDtl = orderDtl;
                        break;
                    }
                }
            }

            if (CollectionUtils.isNotEmpty(deletedDtlList)) {
                for (OrderDtlVo orderDtl : deletedDtlList) {
                    // Same value as productionDate above, read again from the row.
                    if (orderDtl.getProductionDate().equals(period.getProductionDate())) {
                        giftSmallDtl = orderDtl;
                        break;
                    }
                }
            }


            // These sale quantities become the caps that the callback compares the typed ship
            // totals against, after converting them to one common unit below.
            final BigDecimal saleQtyBig = bigDtl.getSaleQty();
            final BigDecimal saleQtyMiddle = middleDtl.getSaleQty();
            final BigDecimal saleQtySmall = smallDtl.getSaleQty();
            final BigDecimal saleQtyGiftBig = giftBigDtl.getSaleQty();
            final BigDecimal saleQtyGiftMiddle = giftMiddleDtl.getSaleQty();
            final BigDecimal saleQtyGiftSmall = giftSmallDtl.getSaleQty();

            // The cap starts as the small-unit sale quantity, or zero when it is unset; the sale
            // mode branches below then add the larger units converted into small units.
            BigDecimal saleQty = BigDecimal.ZERO;
            if (smallDtl.getSaleQty() != null) {
                saleQty = saleQtySmall;
            }

            BigDecimal saleQtyGift = BigDecimal.ZERO;
            if (giftSmallDtl.getSaleQty() != null) {
                saleQtyGift = saleQtyGiftSmall;
            }

            // With no goods or no sale mode, only the small-unit quantities remain as caps.
            if (goodsVo == null || goodsVo.getSaleMode() == null) {
            } else if (goodsVo.getSaleMode().equals(Goods.SaleMode.threeUnitSales)) {//多数 多零
                // Three-unit mode converts big and middle quantities into small units and adds
                // them. Example with 24 per big and 6 per middle: 2 big, 1 middle and 3 small give
                // 3 + 48 + 6 = 57 small units as the cap.
                saleQty = NumberUtils.add(saleQty, NumberUtils.add(NumberUtils.multiply(saleQtyBig, goodsVo.getLuQty()), NumberUtils.multiply(saleQtyMiddle, goodsVo.getMidQty())));
                saleQtyGift = NumberUtils.add(saleQtyGift, NumberUtils.add(NumberUtils.multiply(saleQtyGiftBig, goodsVo.getLuQty()), NumberUtils.multiply(saleQtyGiftMiddle, goodsVo.getMidQty())));
            } else if (goodsVo.getSaleMode().equals(Goods.SaleMode.bulkSales)) {//整数 多零
                // Bulk mode has no middle unit, so only the big quantity is converted; e.g. 2 big
                // and 5 small with 24 per big give 53.
                saleQty = NumberUtils.add(saleQty, NumberUtils.multiply(saleQtyBig, goodsVo.getLuQty()));
                saleQtyGift = NumberUtils.add(saleQtyGift, NumberUtils.multiply(saleQtyGiftBig, goodsVo.getLuQty()));
            } else if (goodsVo.getSaleMode().equals(Goods.SaleMode.entireSales)) {//整数
                if (bigDtl.getSaleQty() != null) {
                    saleQty = saleQtyBig;
                } else {
                    saleQty = BigDecimal.ZERO;
                }

                if (giftBigDtl.getSaleQty() != null) {
                    saleQtyGift = saleQtyGiftBig;
                } else {
                    saleQtyGift = BigDecimal.ZERO;
                }
            }

            // Final copies so the anonymous callback below can read the caps.
            final BigDecimal finalSaleQty = saleQty;
            final BigDecimal finalSaleQtyGift = saleQtyGift;
            // The callback returns false to keep the keyboard open after showing a toast, and true
            // to accept. When all six texts are empty it accepts without touching any detail.
            keyboardManager.showAvailableShipKeyboard(true, goodsVo.getSaleMode(), bigDtl, middleDtl, smallDtl, giftBigDtl, giftMiddleDtl, giftSmallDtl,
                    new AvailablePeriodKeyboardFragment.Callback() {
                        @Override
                        public boolean callback(String bigInputText, String middleInputText, String smallInputText, String giftBigInputText, String giftMiddleInputText, String giftSmallInputText, String remarkInputText) {
                            //判断输入内容是否为空
                            if (StringUtils.isNotEmpty(bigInputText) || StringUtils.isNotEmpty(middleInputText)
                                    || StringUtils.isNotEmpty(smallInputText) || StringUtils.isNotEmpty(giftBigInputText)
                                    || StringUtils.isNotEmpty(giftMiddleInputText) || StringUtils.isNotEmpty(giftSmallInputText)) {

                                // Sale bills only: entering a non-zero quantity for a unit whose
                                // main detail has no price is refused with a toast. These checks
                                // read bigOrderDtl, centerOrderDtl and smallOrderDtl from
                                // refreshView, not the per-date details found above.
                                if (billType != 41 && !billingReturn) {
                                    if (goodsVo != null && goodsVo.getSaleMode() != null
                                            && goodsVo.getSaleMode().equals(Goods.SaleMode.threeUnitSales)) {//多数 多零
                                        if (NumberUtils.isNotZero(bigInputText))
                                            if (!NumberUtils.isNotZero(bigOrderDtl.getSalePrice())) {
                                                ToastUtils.showLong(getString(R.string.goods) + "“" + ObjectUtils.toString(goodsVo.getName()) + "”" + getString(R.string.dialog_lu_price_zero1));
                                                return false;
                                            }
                                        if (NumberUtils.isNotZero(middleInputText))
                                            if (!NumberUtils.isNotZero(centerOrderDtl.getSalePrice())) {
                                                ToastUtils.showLong(getString(R.string.goods) + "“" + ObjectUtils.toString(goodsVo.getName()) + "”" + getString(R.string.dialog_center_price_zero1));
                                                return false;
                                            }
                                        if (NumberUtils.isNotZero(smallInputText))
                                            if (!NumberUtils.isNotZero(smallOrderDtl.getSalePrice())) {
                                                ToastUtils.showLong(getString(R.string.goods) + "“" + ObjectUtils.toString(goodsVo.getName()) + "”" + getString(R.string.dialog_price_zero1));
                                                return false;
                                            }
                                    } else if (goodsVo != null && goodsVo.getSaleMode() != null
                                            && goodsVo.getSaleMode().equals(Goods.SaleMode.bulkSales)) {//整数 多零
                                        if (NumberUtils.isNotZero(bigInputText))
                                            if (!NumberUtils.isNotZero(bigOrderDtl.getSalePrice())) {
                                                ToastUtils.showLong(getString(R.string.goods) + "“" + ObjectUtils.toString(goodsVo.getName()) + "”" + getString(R.string.dialog_lu_price_zero1));
                                                return false;
                                            }
                                        if (NumberUtils.isNotZero(smallInputText))
                                            if (!NumberUtils.isNotZero(smallOrderDtl.getSalePrice())) {
                                                ToastUtils.showLong(getString(R.string.goods) + "“" + ObjectUtils.toString(goodsVo.getName()) + "”" + getString(R.string.dialog_price_zero1));
                                                return false;
                                            }
                                    } else if (goodsVo != null && goodsVo.getSaleMode() != null
                                            && goodsVo.getSaleMode().equals(Goods.SaleMode.entireSales)) {//整数
                                        if (NumberUtils.isNotZero(bigInputText))
                                            if (!NumberUtils.isNotZero(bigOrderDtl.getSalePrice())) {
                                                ToastUtils.showLong(getString(R.string.goods) + "“" + ObjectUtils.toString(goodsVo.getName()) + "”" + getString(R.string.dialog_goods_price_zero1));
                                                return false;
                                            }
                                    } else {
                                        if (NumberUtils.isNotZero(smallInputText))
                                            if (!NumberUtils.isNotZero(smallOrderDtl.getSalePrice())) {
                                                ToastUtils.showLong(getString(R.string.goods) + "“" + ObjectUtils.toString(goodsVo.getName()) + "”" + getString(R.string.dialog_goods_price_zero1));
                                                return false;
                                            }
                                    }
                                }

                                // Conversion factors come from a small detail newly built from
                                // goodsVo, so they follow the goods record rather than any detail
                                // in the billing.
                                BigDecimal smallULuQty = OrderUtils.getOrderDtlSmall(goodsVo).getLuQty();
                                BigDecimal smallUMidQty = OrderUtils.getOrderDtlSmall(goodsVo).getMidQty();

                                // Unconverted texts are the defaults; they are kept as typed
                                // whenever the normalisation below does not run.
                                String bigInputTextZero = bigInputText;
                                String centerInputTextZero = middleInputText;
                                String smallInputTextZero = smallInputText;
                                // Normalisation runs only when a middle or small value is
                                // non-zero, so an entry with only big units is kept as typed.
                                if (autoConvertUnits && (NumberUtils.isNotZero(middleInputText) || NumberUtils.isNotZero(smallInputText))) {
                                    BigDecimal saleQtyZero = BigDecimal.ZERO;
                                    if (NumberUtils.isNotZero(bigInputText)) {
                                        saleQtyZero = NumberUtils.multiply(NumberUtils.toBigDecimal(bigInputText), smallULuQty);
                                    }

                                    if (NumberUtils.isNotZero(middleInputText)) {
                                        saleQtyZero = NumberUtils.add(saleQtyZero, NumberUtils.multiply(NumberUtils.toBigDecimal(middleInputText), smallUMidQty));
                                    }

                                    if (NumberUtils.isNotZero(smallInputText)) {
                                        saleQtyZero = NumberUtils.add(saleQtyZero, NumberUtils.toBigDecimal(smallInputText));
                                    }

                                    // Only three-unit and bulk modes with a non-zero big factor
                                    // are normalised; for other modes the sum is computed but the
                                    // typed texts are kept.
                                    if (goodsVo == null || goodsVo.getSaleMode() == null) {
                                    } else if ((goodsVo.getSaleMode().equals(Goods.SaleMode.threeUnitSales) || goodsVo.getSaleMode().equals(Goods.SaleMode.bulkSales)) && NumberUtils.isNotZero(smallULuQty)) {
                                        // Example with 24 per big and 6 per middle: 50 small units
                                        // give 2 big remainder 2, then 2 divided by 6 gives 0
                                        // middle remainder 2, so the texts become 2, 0 and 2.
                                        BigDecimal[] result = saleQtyZero.divideAndRemainder(smallULuQty);
                                        bigInputTextZero = ObjectUtils.toString(result[0]);
                                        if (NumberUtils.isNotZero(smallUMidQty)) {
                                            BigDecimal[] temp = result[1].divideAndRemainder(smallUMidQty);
                                            centerInputTextZero = ObjectUtils.toString(temp[0]);
                                            smallInputTextZero = ObjectUtils.toString(temp[1]);
                                        } else {
                                            smallInputTextZero = ObjectUtils.toString(result[1]);
                                        }
                                    }
                                }

                                // Gift quantities go through the same normalisation as the sale
                                // quantities, using the same conversion factors.
                                String bigGiftInputTextZero = giftBigInputText;
                                String centerGiftInputTextZero = giftMiddleInputText;
                                String smallGiftInputTextZero = giftSmallInputText;
                                if (autoConvertUnits && (NumberUtils.isNotZero(giftMiddleInputText) || NumberUtils.isNotZero(giftSmallInputText))) {
                                    BigDecimal saleQtyGiftZero = BigDecimal.ZERO;
                                    if (NumberUtils.isNotZero(giftBigInputText)) {
                                        saleQtyGiftZero = NumberUtils.multiply(NumberUtils.toBigDecimal(giftBigInputText), smallULuQty);
                                    }

                                    if (NumberUtils.isNotZero(giftMiddleInputText)) {
                                        saleQtyGiftZero = NumberUtils.add(saleQtyGiftZero, NumberUtils.multiply(NumberUtils.toBigDecimal(giftMiddleInputText), smallUMidQty));
                                    }

                                    if (NumberUtils.isNotZero(giftSmallInputText)) {
                                        saleQtyGiftZero = NumberUtils.add(saleQtyGiftZero, NumberUtils.toBigDecimal(giftSmallInputText));
                                    }

                                    if (goodsVo == null || goodsVo.getSaleMode() == null) {
                                    } else if ((goodsVo.getSaleMode().equals(Goods.SaleMode.threeUnitSales) || goodsVo.getSaleMode().equals(Goods.SaleMode.bulkSales)) && NumberUtils.isNotZero(smallULuQty)) {
                                        BigDecimal[] result = saleQtyGiftZero.divideAndRemainder(smallULuQty);
                                        bigGiftInputTextZero = ObjectUtils.toString(result[0]);
                                        if (NumberUtils.isNotZero(smallUMidQty)) {
                                            BigDecimal[] temp = result[1].divideAndRemainder(smallUMidQty);
                                            centerGiftInputTextZero = ObjectUtils.toString(temp[0]);
                                            smallGiftInputTextZero = ObjectUtils.toString(temp[1]);
                                        } else {
                                            smallGiftInputTextZero = ObjectUtils.toString(result[1]);
                                        }
                                    }
                                }

                                // Return orders convert all six texts with toMinusBigDecimal and
                                // apply them through updateAllShipQtyForDate without any cap
                                // check.
                                if (orderType != null && orderType.equals(Order.Type.returnOrder)) {

                                    BigDecimal bigShipQty = NumberUtils.toMinusBigDecimal(bigInputTextZero);
                                    BigDecimal centerShipQty = NumberUtils.toMinusBigDecimal(centerInputTextZero);
                                    BigDecimal smallShipQty = NumberUtils.toMinusBigDecimal(smallInputTextZero);
                                    BigDecimal bigGiftShipQty = NumberUtils.toMinusBigDecimal(bigGiftInputTextZero);
                                    BigDecimal centerGiftShipQty = NumberUtils.toMinusBigDecimal(centerGiftInputTextZero);
                                    BigDecimal smallGiftShipQty = NumberUtils.toMinusBigDecimal(smallGiftInputTextZero);


                                    updateAllShipQtyForDate(productionDate, bigShipQty, centerShipQty, smallShipQty,
                                            bigGiftShipQty, centerGiftShipQty, smallGiftShipQty);
                                    refreshQuantityViews();
                                } else {
                                    // Sale orders parse the six texts as typed or as normalised
                                    // above.
                                    BigDecimal bigShipQty = NumberUtils.toBigDecimal(bigInputTextZero);
                                    BigDecimal centerShipQty = NumberUtils.toBigDecimal(centerInputTextZero);
                                    BigDecimal smallShipQty = NumberUtils.toBigDecimal(smallInputTextZero);
                                    BigDecimal bigGiftShipQty = NumberUtils.toBigDecimal(bigGiftInputTextZero);
                                    BigDecimal centerGiftShipQty = NumberUtils.toBigDecimal(centerGiftInputTextZero);
                                    BigDecimal smallGiftShipQty = NumberUtils.toBigDecimal(smallGiftInputTextZero);


                                    // Totals are built in the same unit as the caps: small units
                                    // for three-unit, bulk and small-only modes, big units for
                                    // whole-piece mode.
                                    BigDecimal qtyTotal;
                                    BigDecimal qtyGiftTotal;

                                    if (goodsVo != null && goodsVo.getSaleMode() != null
                                            && goodsVo.getSaleMode().equals(Goods.SaleMode.threeUnitSales)) {//多数 多零
                                        qtyTotal = NumberUtils.add(smallShipQty, NumberUtils.add(NumberUtils.multiply(bigShipQty, smallULuQty), NumberUtils.multiply(centerShipQty, smallUMidQty)));
                                        qtyGiftTotal = NumberUtils.add(smallGiftShipQty, NumberUtils.add(NumberUtils.multiply(bigGiftShipQty, smallULuQty), NumberUtils.multiply(centerGiftShipQty, smallUMidQty)));

                                    } else if (goodsVo != null && goodsVo.getSaleMode() != null
                                            && goodsVo.getSaleMode().equals(Goods.SaleMode.bulkSales)) {//整数 多零
                                        qtyTotal = NumberUtils.add(smallShipQty, NumberUtils.multiply(bigShipQty, smallULuQty));
                                        qtyGiftTotal = NumberUtils.add(smallGiftShipQty, NumberUtils.multiply(bigGiftShipQty, smallULuQty));

                                    } else if (goodsVo != null && goodsVo.getSaleMode() != null
                                            && goodsVo.getSaleMode().equals(Goods.SaleMode.entireSales)) {//整数
                                        qtyTotal = bigShipQty;
                                        qtyGiftTotal = bigGiftShipQty;
                                    } else {
                                        qtyTotal = smallShipQty;
                                        qtyGiftTotal = smallGiftShipQty;
                                    }
                                    // Compared as doubles; a ship total above the sale cap keeps
                                    // the keyboard open with a toast, e.g. 60 small units against
                                    // a cap of 57.
                                    if (NumberUtils.toDouble(qtyTotal) > NumberUtils.toDouble(finalSaleQty)) {
                                        ToastUtils.showShort(R.string.toast_ship_num_beyond_sale_num);
                                        return false;
                                    }
                                    // Gift ship total is checked separately against the gift sale
                                    // cap.
                                    if (NumberUtils.toDouble(qtyGiftTotal) > NumberUtils.toDouble(finalSaleQtyGift)) {
                                        ToastUtils.showShort(R.string.toast_gift_ship_num_beyond_gift_sale_num);
                                        return false;
                                    }
                                    // Bulk mode goes through updateShipQtyForDate, which can merge
                                    // big and small shipments onto one detail in the base unit;
                                    // other modes write each unit's list separately.
                                    if (goodsVo != null && goodsVo.getSaleMode() != null
                                            && goodsVo.getSaleMode().equals(Goods.SaleMode.bulkSales)) {
                                        updateShipQtyForDate(productionDate, bigShipQty, smallShipQty, bigGiftShipQty, smallGiftShipQty);
                                    } else {
                                        updateAllShipQtyForDate(productionDate, bigShipQty, centerShipQty, smallShipQty,
                                                bigGiftShipQty, centerGiftShipQty, smallGiftShipQty);
                                    }

                                    // Re-totals the six ship fields from the updated lists; their
                                    // watchers then copy the totals into the main details.
                                    refreshQuantityViews();
                                }
                                // Rows compute their sale and ship texts from the lists on rebind,
                                // so the new quantities show once the list redraws.
                                periodAdapter.notifyDataSetChanged();
                            }
                            // Also reached when every text was empty, in which case nothing was
                            // written.
                            return true;
                        }
                    });
            NBSActionInstrumentation.onItemClickExit();
        }
    };

    //赠品中单位明细
    // 赠品明细
    // 赠品中单列表
    private List<OrderDtlVo> giftCenter;             // 中包赠品出货明细
    /**
     * From the enable_price_change extra. On sale bills, false makes the three price fields
     * non-focusable and, unless useDiscountRate is on, locks the total field as well.
     */
    private boolean enablePriceChange = true;                                       // 是否允许调价
    // 小包装赠品
    // 小件的赠品明细
    private OrderDtlVo giftSmallOrderDtl;// 小单位赠品详情
    private boolean truckSale = false;                                              // 货线销售时
    /**
     * From is_use_discount_rate. It shows the tr_discount row, and on sale bills it keeps the
     * total field editable even when the price fields are locked.
     */
    private boolean useDiscountRate = false;                                        // 使用折扣率
    private boolean priceChangeByLuQty = false;                                     // 按大包装数量调价
    /**
     * From manual_approve_order_modified_price; together with modifiedPriceControl equal to "1" it
     * locks the three price fields on sale bills.
     */
    private boolean manualApproveModifiedPrice = false;                             // 修改单价是否手工审批
    /**
     * Only the value "1" is acted on, and only when manualApproveModifiedPrice is true.
     */
    private String modifiedPriceControl;                                            // 修改单价审批控制
    private boolean manualApproveUnnormalPrice = false;                             // 非常规单价是否手工审批
    private String unnormalPriceControl;                                            // 非常规单价控制
    private boolean isPriceControl = true;                                          // 是否价格控制




    /**
     * The keyboard manager and all views must exist before initData runs, because refreshView
     * inside it writes into the edit texts and the item click handler uses the keyboard manager.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(this.getClass().getName());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_available_period_delivery);
        keyboardManager = new NumberKeyboardManager(this);
        initView();
        initData();
        NBSAppInstrumentation.activityCreateEndIns();
    }

    /**
     * The adapter is built before the list view so setAdapter receives it; bindViews and
     * initEditText assign the fields that initData and refreshView write into.
     */
    private void initView(){
        setTitle(R.string.title_available_period);
        showBackKey();

        initAdapter();
        initListView();

        bindViews();
        initClick();

        initEditText();
    }

    /**
     * Reads the launch extras, fills the screen from the billing through refreshView, loads recent
     * prices and the production date rows, then decides which price fields can be edited.
     */
    private void initData() {
        Intent intent = getIntent();
        // -1 when the extra is missing; 41 and 2 are the values the rest of the class tests for.
        billType = intent.getIntExtra("type", -1);
        billingReturn = intent.getBooleanExtra("is_billing_return", false);

        // Gift types are loaded for every bill; return reasons only for bill type 41 or a return
        // billing, which also reveals the return reason row.
        loadGiftType();

        if (billType == 41 || billingReturn) {
            loadReturnGoodsReason();
            findViewById(R.id.tr_return_goods_reason).setVisibility(View.VISIBLE);
        }
        // An explicit orderType extra wins; otherwise is_billing_return picks returnOrder or
        // salesOrder.
        orderType = (Order.Type) intent.getSerializableExtra("orderType");
        if (orderType == null) {
            if (billingReturn) {
                orderType = Order.Type.returnOrder;
            } else {
                orderType = Order.Type.salesOrder;
            }
        }
        enablePriceChange = intent.getBooleanExtra("enable_price_change", true);
        customerId = intent.getStringExtra("customer_id");
        // goods and billing are Serializable extras, so this screen edits the deserialised billing
        // and hands it back as a result in confirm.
        goodsVo = (GoodsVo) intent.getSerializableExtra("goods");
        billing = (Billing) intent.getSerializableExtra("billing");
        truckSale = intent.getBooleanExtra("is_truck_sale", false);
        useDiscountRate = intent.getBooleanExtra("is_use_discount_rate", false);
        priceChangeByLuQty = intent.getBooleanExtra("is_price_change_by_lu_qty", false);
        manualApproveModifiedPrice = intent.getBooleanExtra("manual_approve_order_modified_price", false);
        modifiedPriceControl = intent.getStringExtra("approve_order_modified_price_control");
        manualApproveUnnormalPrice = intent.getBooleanExtra("manual_approve_order_unnormal_price", false);
        unnormalPriceControl = intent.getStringExtra("approve_order_unnormal_price_control");
        isPriceControl = intent.getBooleanExtra("is_price_control", true);

        // Replaces the initial rate of 100 with the discount extra. refreshView applies it to the
        // main details only when none of them already has a non-zero rate.
        defaultDiscountRate = NumberUtils.toBigDecimal(getIntent().getStringExtra("discount"));
        // Must run before the remark and gift type steps below, since it sets the detail fields
        // they read, and before isFirst is cleared so its field writes do not trigger the
        // watchers.
        refreshView();
        // Recent prices and production date rows load only when the goods has an id; without one
        // the conversion ratios stay at 1 and the list stays empty.
        if (goodsVo != null && StringUtils.isNotEmpty(goodsVo.getId())) {
            goodsId = goodsVo.getId();
            loadRecentPrices(customerId);                                           //最近价格
            // These ratios are used by the total and price recalculations and by the price-limit
            // scaling in checkPriceLimitThenConfirm.
            bigToSmallRatio = goodsVo.getLuQty();                                   //大
            centerToSmallRatio = goodsVo.getMidQty();                               //中
            loadAvailablePeriods();                                                 //有效期
        }
        // From here on each text change in a watched field runs its watcher.
        isFirst = false;
        // The remark comes from the first detail present, in the order big, center, small, then
        // the three gifts.
        if (billing != null && billing.getOrderDtlBig() != null) {
            remarkEdit.setText(ObjectUtils.toString(billing.getOrderDtlBig().getRemark()));
        } else if (billing != null && billing.getOrderDtlCenter() != null) {
            remarkEdit.setText(ObjectUtils.toString(billing.getOrderDtlCenter().getRemark()));
        } else if (billing != null && billing.getOrderDtlSmall() != null) {
            remarkEdit.setText(ObjectUtils.toString(billing.getOrderDtlSmall().getRemark()));
        } else if (billing != null && billing.getGiftBig() != null) {
            remarkEdit.setText(ObjectUtils.toString(billing.getGiftBig().getRemark()));
        } else if (billing != null && billing.getGiftCenter() != null) {
            remarkEdit.setText(ObjectUtils.toString(billing.getGiftCenter().getRemark()));
        } else if (billing != null && billing.getGiftSmall() != null) {
            remarkEdit.setText(ObjectUtils.toString(billing.getGiftSmall().getRemark()));
        }

        // The gift type label shows the first non-empty gift type, big before center before small;
        // settingSelector applies the same rule again once gift types load.
        if (bigGiftDtl != null && StringUtils.isNotEmpty(bigGiftDtl.getGiftType())) {
            giftTypeView.setText(ObjectUtils.toString(bigGiftDtl.getGiftType()));
        } else if (centerGiftDtl != null && StringUtils.isNotEmpty(centerGiftDtl.getGiftType())) {
            giftTypeView.setText(ObjectUtils.toString(centerGiftDtl.getGiftType()));
        } else if (giftSmallOrderDtl != null && StringUtils.isNotEmpty(giftSmallOrderDtl.getGiftType())) {
            giftTypeView.setText(ObjectUtils.toString(giftSmallOrderDtl.getGiftType()));
        }
        // Price field locking applies only to sale bills. The first rule may make the fields
        // focusable, but each later rule can only lock them, so any one of the three locking
        // conditions leaves the fields read-only.
        if (billType != 41 && !billingReturn) {
            if (enablePriceChange) {
                bigPriceEdit.setBackgroundResource(R.drawable.et_frame_gray);
                centerPriceEdit.setBackgroundResource(R.drawable.et_frame_gray);
                amountEdit.setBackgroundResource(R.drawable.et_frame_gray);
                bigPriceEdit.setFocusable(true);
                centerPriceEdit.setFocusable(true);
                amountEdit.setFocusable(true);
            } else {
                bigPriceEdit.setFocusable(false);
                centerPriceEdit.setFocusable(false);
                amountEdit.setFocusable(false);
                bigPriceEdit.setBackgroundResource(R.drawable.et_frame_not_edit);
                centerPriceEdit.setBackgroundResource(R.drawable.et_frame_not_edit);
                amountEdit.setBackgroundResource(R.drawable.et_frame_not_edit);
            }
            // Manual approval with control "1" locks the price fields even when enablePriceChange
            // is true.
            if (manualApproveModifiedPrice && StringUtils.isNotEmpty(modifiedPriceControl) && modifiedPriceControl.equals("1")) {
                bigPriceEdit.setFocusable(false);
                centerPriceEdit.setFocusable(false);
                amountEdit.setFocusable(false);
                bigPriceEdit.setBackgroundResource(R.drawable.et_frame_not_edit);
                centerPriceEdit.setBackgroundResource(R.drawable.et_frame_not_edit);
                amountEdit.setBackgroundResource(R.drawable.et_frame_not_edit);
            }
            // The user's own price-change permission, when false, also locks the three price
            // fields.
            if (BooleanUtils.isFalse(PrincipalUtils.getEnablePriceChange(this))) {
                bigPriceEdit.setFocusable(false);
                centerPriceEdit.setFocusable(false);
                amountEdit.setFocusable(false);
                bigPriceEdit.setBackgroundResource(R.drawable.et_frame_not_edit);
                centerPriceEdit.setBackgroundResource(R.drawable.et_frame_not_edit);
                amountEdit.setBackgroundResource(R.drawable.et_frame_not_edit);
            }
            // The total field is locked together with the prices unless useDiscountRate is on; the
            // user permission rule above does not lock it.
            if (!enablePriceChange || (manualApproveModifiedPrice && (StringUtils.isNotEmpty(modifiedPriceControl) && modifiedPriceControl.equals("1")))) {
                if (!useDiscountRate) {
                    discountRateEdit.setBackgroundResource(R.drawable.et_frame_not_edit);
                    discountRateEdit.setFocusable(false);
                }
            }
        }
        // The discount row is visible only when discount rates are in use.
        if (useDiscountRate) {
            findViewById(R.id.tr_discount).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.tr_discount).setVisibility(View.GONE);
        }

    }


    /**
     * 初始化适配器
     */
    private void initAdapter() {
        // Each row sums, for its production date, the sale quantities per unit level and the ship
        // quantities grouped by each entry's ship unit, first for the main lines and then for the
        // gift lines.
        periodAdapter = new CommonAdapter<GoodsStockAvailablePeriod>(LogisticalAvailablePeriodDeliveryActivity.this, R.layout.item_available_period_delivery) {

            @Override
            public void convert(int position, ViewHolder holder, GoodsStockAvailablePeriod item) {
                // Rows without a production date show a fixed placeholder text instead.
                String date = item.getProductionDate();
                holder.setText(R.id.txt_production_date, StringUtils.isEmpty(date)?"xxxx-xx-xx":date);

                // Sale sums follow the list an entry sits in; ship sums follow the entry's ship
                // unit, because a bulk merge can record a big-list shipment in the base unit.
                BigDecimal bigSaleQty = BigDecimal.ZERO;
                BigDecimal addedSaleQty = BigDecimal.ZERO;
                BigDecimal allSaleQty = BigDecimal.ZERO;
                BigDecimal allLuShipQty = BigDecimal.ZERO;
                BigDecimal allMidShipQty = BigDecimal.ZERO;
                BigDecimal allBaseShipQty = BigDecimal.ZERO;
                // Entries that are null or have no production date are skipped, so they never add
                // to any row.
                if(CollectionUtils.isNotEmpty(allDtlList)){
                    int size = allDtlList.size();
                    for (int i = 0; i < size; i++) {
                        if(allDtlList.get(i)!=null && StringUtils.isNotEmpty(allDtlList.get(i).getProductionDate()) && allDtlList.get(i).getProductionDate().equals(item.getProductionDate())){
                            allSaleQty = NumberUtils.add(allSaleQty,allDtlList.get(i).getSaleQty());

                            // goodsVo must be non-null here. An entry whose ship unit is empty or
                            // matches none of the three unit names adds nothing to the ship sums.
                            if(StringUtils.isNotEmpty(allDtlList.get(i).getShipUnit()) && allDtlList.get(i).getShipUnit().equals(goodsVo.getLuUnit())){
                                allLuShipQty = NumberUtils.add(allLuShipQty,allDtlList.get(i).getShipQty());
                            }else if(StringUtils.isNotEmpty(allDtlList.get(i).getShipUnit()) && allDtlList.get(i).getShipUnit().equals(goodsVo.getMidUnit())){
                                allMidShipQty = NumberUtils.add(allMidShipQty,allDtlList.get(i).getShipQty());
                            }else if(StringUtils.isNotEmpty(allDtlList.get(i).getShipUnit()) && allDtlList.get(i).getShipUnit().equals(goodsVo.getUnit())){
                                allBaseShipQty = NumberUtils.add(allBaseShipQty,allDtlList.get(i).getShipQty());
                            }
                        }

                    }
                }

                // Middle-unit sale quantities go to the middle column; their ship quantities are
                // grouped by ship unit like the others.
                if(CollectionUtils.isNotEmpty(addedDtlList)){
                    int size = addedDtlList.size();
                    for (int i = 0; i < size; i++) {
                        if(addedDtlList.get(i)!=null && StringUtils.isNotEmpty(addedDtlList.get(i).getProductionDate()) && addedDtlList.get(i).getProductionDate().equals(item.getProductionDate())){
                            addedSaleQty = NumberUtils.add(addedSaleQty,addedDtlList.get(i).getSaleQty());
                            if(StringUtils.isNotEmpty(addedDtlList.get(i).getShipUnit()) && addedDtlList.get(i).getShipUnit().equals(goodsVo.getLuUnit())){
                                allLuShipQty = NumberUtils.add(allLuShipQty,addedDtlList.get(i).getShipQty());
                            }else if(StringUtils.isNotEmpty(addedDtlList.get(i).getShipUnit()) && addedDtlList.get(i).getShipUnit().equals(goodsVo.getMidUnit())){
                                allMidShipQty = NumberUtils.add(allMidShipQty,addedDtlList.get(i).getShipQty());
                            }else if(StringUtils.isNotEmpty(addedDtlList.get(i).getShipUnit()) && addedDtlList.get(i).getShipUnit().equals(goodsVo.getUnit())){
                                allBaseShipQty = NumberUtils.add(allBaseShipQty,addedDtlList.get(i).getShipQty());
                            }
                        }

                    }
                }

                // Big-unit sale quantities go to the big column; a merged shipment recorded in the
                // base unit lands in the base ship sum.
                if(CollectionUtils.isNotEmpty(bigDtlList)){
                    int size = bigDtlList.size();
                    for (int i = 0; i < size; i++) {
                        if(bigDtlList.get(i)!=null && StringUtils.isNotEmpty(bigDtlList.get(i).getProductionDate()) && bigDtlList.get(i).getProductionDate().equals(item.getProductionDate())) {
                            bigSaleQty = NumberUtils.add(bigSaleQty, bigDtlList.get(i).getSaleQty());
                            if (StringUtils.isNotEmpty(bigDtlList.get(i).getShipUnit()) && bigDtlList.get(i).getShipUnit().equals(goodsVo.getLuUnit())) {
                                allLuShipQty = NumberUtils.add(allLuShipQty, bigDtlList.get(i).getShipQty());
                            } else if (StringUtils.isNotEmpty(bigDtlList.get(i).getShipUnit()) && bigDtlList.get(i).getShipUnit().equals(goodsVo.getMidUnit())) {
                                allMidShipQty = NumberUtils.add(allMidShipQty, bigDtlList.get(i).getShipQty());
                            } else if (StringUtils.isNotEmpty(bigDtlList.get(i).getShipUnit()) && bigDtlList.get(i).getShipUnit().equals(goodsVo.getUnit())) {
                                allBaseShipQty = NumberUtils.add(allBaseShipQty, bigDtlList.get(i).getShipQty());
                            }
                        }

                    }
                }

                // Both texts are formatted by OrderUtils.getQtyUnitText2 with the sale mode and
                // the big, middle and base unit names, in that order.
                String bigSaleQtyText = OrderUtils.getQtyUnitText2(goodsVo.getSaleMode(),bigSaleQty,addedSaleQty,allSaleQty, goodsVo.getLuUnit(), goodsVo.getMidUnit(), goodsVo.getUnit());
                String allShipQtyText = OrderUtils.getQtyUnitText2(goodsVo.getSaleMode(),allLuShipQty,allMidShipQty,allBaseShipQty, goodsVo.getLuUnit(), goodsVo.getMidUnit(), goodsVo.getUnit());

                holder.setText(R.id.txt_sale_num, bigSaleQtyText);
                holder.setText(R.id.txt_ship_num,allShipQtyText);

                // Gift sums: confirmedSaleQty takes the big gift list, giftSaleQty the middle gift
                // list and deletedSaleQty the small gift list.
                BigDecimal confirmedSaleQty = BigDecimal.ZERO;
                BigDecimal giftSaleQty = BigDecimal.ZERO;
                BigDecimal deletedSaleQty = BigDecimal.ZERO;
                BigDecimal luShipQty = BigDecimal.ZERO;
                BigDecimal midShipQty = BigDecimal.ZERO;
                BigDecimal baseShipQty = BigDecimal.ZERO;

                // The small gift list feeds the small gift column; ship quantities are again
                // grouped by ship unit.
                if(CollectionUtils.isNotEmpty(deletedDtlList)){
                    int size = deletedDtlList.size();
                    for (int i = 0; i < size; i++) {
                        if(deletedDtlList.get(i)!=null && StringUtils.isNotEmpty(deletedDtlList.get(i).getProductionDate()) && deletedDtlList.get(i).getProductionDate().equals(item.getProductionDate())) {
                            deletedSaleQty = NumberUtils.add(deletedSaleQty, deletedDtlList.get(i).getSaleQty());

                            if (StringUtils.isNotEmpty(deletedDtlList.get(i).getShipUnit()) && deletedDtlList.get(i).getShipUnit().equals(goodsVo.getLuUnit())) {
                                luShipQty = NumberUtils.add(luShipQty, deletedDtlList.get(i).getShipQty());
                            } else if (StringUtils.isNotEmpty(deletedDtlList.get(i).getShipUnit()) && deletedDtlList.get(i).getShipUnit().equals(goodsVo.getMidUnit())) {
                                midShipQty = NumberUtils.add(midShipQty, deletedDtlList.get(i).getShipQty());
                            } else if (StringUtils.isNotEmpty(deletedDtlList.get(i).getShipUnit()) && deletedDtlList.get(i).getShipUnit().equals(goodsVo.getUnit())) {
                                baseShipQty = NumberUtils.add(baseShipQty, deletedDtlList.get(i).getShipQty());
                            }
                        }

                    }
                }


                if(CollectionUtils.isNotEmpty(giftCenter)){
                    int size = giftCenter.size();
                    for (int i = 0; i < size; i++) {
                        if(giftCenter.get(i)!=null && StringUtils.isNotEmpty(giftCenter.get(i).getProductionDate()) && giftCenter.get(i).getProductionDate().equals(item.getProductionDate())) {
                            giftSaleQty = NumberUtils.add(giftSaleQty, giftCenter.get(i).getSaleQty());
                            if (StringUtils.isNotEmpty(giftCenter.get(i).getShipUnit()) && giftCenter.get(i).getShipUnit().equals(goodsVo.getLuUnit())) {
                                luShipQty = NumberUtils.add(luShipQty, giftCenter.get(i).getShipQty());
                            } else if (StringUtils.isNotEmpty(giftCenter.get(i).getShipUnit()) && giftCenter.get(i).getShipUnit().equals(goodsVo.getMidUnit())) {
                                midShipQty = NumberUtils.add(midShipQty, giftCenter.get(i).getShipQty());
                            } else if (StringUtils.isNotEmpty(giftCenter.get(i).getShipUnit()) && giftCenter.get(i).getShipUnit().equals(goodsVo.getUnit())) {
                                baseShipQty = NumberUtils.add(baseShipQty, giftCenter.get(i).getShipQty());
                            }
                        }

                    }
                }


                if(CollectionUtils.isNotEmpty(confirmedDtlList)){
                    int size = confirmedDtlList.size();
                    for (int i = 0; i < size; i++) {
                        if(confirmedDtlList.get(i)!=null && StringUtils.isNotEmpty(confirmedDtlList.get(i).getProductionDate()) && confirmedDtlList.get(i).getProductionDate().equals(item.getProductionDate())) {
                            confirmedSaleQty = NumberUtils.add(confirmedSaleQty, confirmedDtlList.get(i).getSaleQty());
                            if (StringUtils.isNotEmpty(confirmedDtlList.get(i).getShipUnit()) && confirmedDtlList.get(i).getShipUnit().equals(goodsVo.getLuUnit())) {
                                luShipQty = NumberUtils.add(luShipQty, confirmedDtlList.get(i).getShipQty());
                            } else if (StringUtils.isNotEmpty(confirmedDtlList.get(i).getShipUnit()) && confirmedDtlList.get(i).getShipUnit().equals(goodsVo.getMidUnit())) {
                                midShipQty = NumberUtils.add(midShipQty, confirmedDtlList.get(i).getShipQty());
                            } else if (StringUtils.isNotEmpty(confirmedDtlList.get(i).getShipUnit()) && confirmedDtlList.get(i).getShipUnit().equals(goodsVo.getUnit())) {
                                baseShipQty = NumberUtils.add(baseShipQty, confirmedDtlList.get(i).getShipQty());
                            }
                        }
                    }
                }

                // Arguments are in big, middle, small order, matching the main line texts above.
                String bigGiftQtyText = OrderUtils.getQtyUnitText2(goodsVo.getSaleMode(),confirmedSaleQty,giftSaleQty,deletedSaleQty, goodsVo.getLuUnit(), goodsVo.getMidUnit(), goodsVo.getUnit());
                String giftShipQtyText = OrderUtils.getQtyUnitText2(goodsVo.getSaleMode(),luShipQty,midShipQty,baseShipQty, goodsVo.getLuUnit(), goodsVo.getMidUnit(), goodsVo.getUnit());

                holder.setText(R.id.txt_gift_num, bigGiftQtyText);
                holder.setText(R.id.txt_ship_gift_num, giftShipQtyText);

            }
        };

    }

    /**
     * 初始化列表
     */
    private void initListView() {
        // Back-to-top is enabled on the list, and the row click listener and adapter are attached
        // below.
        periodListView = (PullToRefreshSwipeMenuListView) findViewById(R.id.lv_available_period);
        periodListView.setShowBackTop(true);

        // Tapping a row opens the ship keyboard through itemClickListener.
        periodListView.setOnItemClickListener(itemClickListener);
        periodListView.setAdapter(periodAdapter);
    }

    /**
     * 按生产日更新大单、小单及赠品的配送量和金额
     *
     * @param productionDate    生产日
     * @param bigShipQty        大单配送量
     * @param smallShipQty      小单配送量
     * @param giftBigShipQty    赠品大单配送量
     * @param giftSmallShipQty  赠品小单配送量
     */
    private void updateShipQtyForDate(String productionDate, BigDecimal bigShipQty,
                                      BigDecimal smallShipQty, BigDecimal giftBigShipQty,
                                      BigDecimal giftSmallShipQty) {
        // Main lines when both big and small lists have entries: the date's big and small details
        // are found and one of three cases applies. With only one of the two lists, that list's
        // detail for the date is updated alone.
        if (CollectionUtils.isNotEmpty(bigDtlList) && CollectionUtils.isNotEmpty(allDtlList)) {
            OrderDtlVo bigDtl = null;
            OrderDtlVo smallDtl = null;
            for (OrderDtlVo b : bigDtlList) { // 获取大单中指定生产日的销售数量
                if (b != null && b.getProductionDate().equals(productionDate)) {
                    bigDtl = b;
                    break;
                }
            }
            for (OrderDtlVo s : allDtlList) { // 获取小单中指定生产日的销售数量
                if (s != null && s.getProductionDate().equals(productionDate)) {
                    smallDtl = s;
                    break;
                }
            }
            // Both details have a sale quantity, so each keeps its own sale unit and gets its own
            // ship quantity and money.
            if (bigDtl != null && NumberUtils.isNotZero(bigDtl.getSaleQty())
                    && smallDtl != null && NumberUtils.isNotZero(smallDtl.getSaleQty())) { // 按生产日项的大单是否混单
                // 大单　非混单
                bigDtl.setShipQty(bigShipQty); // 先设置配送量
                bigDtl.setShipUnit(bigDtl.getSaleUnit()); // 再指定计量单位
                // Money is price times quantity times rate over 100; e.g. price 48, 2 shipped,
                // rate 90 gives 48 × 2 × 0.9 = 86.4.
                BigDecimal money = NumberUtils.multiply(bigDtl.getSalePrice(), bigShipQty);
                money = NumberUtils.multiply(money, NumberUtils.divide(bigDtl.getDiscountRate(),
                        new BigDecimal(100))); // 按指定折扣率处理
                bigDtl.setMoney(money); // 设置处理
                // 小单
                smallDtl.setShipQty(smallShipQty); // 先设置配送量
                smallDtl.setShipUnit(smallDtl.getSaleUnit()); // 再指定计量单位
                money = NumberUtils.multiply(smallDtl.getSalePrice(), smallShipQty);
                money = NumberUtils.multiply(money, NumberUtils.divide(smallDtl.getDiscountRate(),
                        new BigDecimal(100))); // 按指定折扣率处理
                smallDtl.setMoney(money); // 设置处理
            } else if (bigDtl != null && NumberUtils.isNotZero(bigDtl.getSaleQty())) { // 表体大单销售量
                // 大单　混单
                BigDecimal salePrice = NumberUtils.divide(bigDtl.getSalePrice(), goodsVo.getLuQty()); // 计算单价
                // Example with 24 per big: 1 big and 6 small merge to 30 small units, which leaves
                // remainder 6, so the big detail ships 30 in the base unit with money 30 × price /
                // 24. With 2 big and 0 small the total is 48, remainder 0, so it ships 2 in its
                // sale unit at the full big price.
                BigDecimal shipQty = NumberUtils.multiply(bigShipQty, goodsVo.getLuQty()); // 大单配送量转换到小单
                shipQty = NumberUtils.add(shipQty, smallShipQty); // 加小单配送量
                // A missing or zero big factor divides by 1 instead, so the remainder is always
                // zero and the result lands in the sale unit.
                BigDecimal[] results = shipQty.divideAndRemainder(NumberUtils.isNotZero(goodsVo
                        .getLuQty()) ? goodsVo.getLuQty() : BigDecimal.ONE); // 转换成大小单位
                if (NumberUtils.isNotZero(results[1])) { // 有余数
                    bigDtl.setShipQty(shipQty); // 先设置配送量
                    bigDtl.setShipUnit(goodsVo.getUnit()); // 再指定计量单位
                    BigDecimal money = NumberUtils.multiply(salePrice, shipQty); // 计算金额
                    money = NumberUtils.multiply(money, NumberUtils.divide(bigDtl.getDiscountRate(),
                            new BigDecimal(100))); // 按指定折扣率处理
                    bigDtl.setMoney(money); // 设置处理
                } else {
                    bigDtl.setShipQty(results[0]); // 先设置配送量
                    bigDtl.setShipUnit(bigDtl.getSaleUnit()); // 再指定计量单位
                    BigDecimal money = NumberUtils.multiply(bigDtl.getSalePrice(), results[0]); // 计算金额
                    money = NumberUtils.multiply(money, NumberUtils.divide(bigDtl.getDiscountRate(),
                            new BigDecimal(100))); // 按指定折扣率处理
                    bigDtl.setMoney(money); // 设置处理
                }
            } else if (smallDtl != null && NumberUtils.isNotZero(smallDtl.getSaleQty())) {  // 表体小单销售量
                // 小单
                BigDecimal shipQty = NumberUtils.multiply(bigShipQty, goodsVo.getLuQty()); // 大单转换到小单
                // Only the small detail has a sale quantity: the big quantity is converted to
                // small units and added, and the whole total ships in the small detail's sale
                // unit; e.g. 1 big and 4 small with 24 per big ship as 28.
                shipQty = NumberUtils.add(shipQty, smallShipQty);// 加小单
                smallDtl.setShipQty(shipQty); // 先设置配送量
                smallDtl.setShipUnit(smallDtl.getSaleUnit()); // 再指定计量单位
                BigDecimal money = NumberUtils.multiply(smallDtl.getSalePrice(), shipQty);
                money = NumberUtils.multiply(money, NumberUtils.divide(smallDtl.getDiscountRate(),
                        new BigDecimal(100))); // 按指定折扣率处理
                smallDtl.setMoney(money); // 设置处理
            }
            // The detail found above is the list element itself, so set(i) puts the same object
            // back; the whole list is then handed to the billing.
            if (bigDtl != null) { // 更新销售表体大单中的指定生产日数据
                for (int i = 0, length = bigDtlList.size(); i < length; i++) {
                    OrderDtlVo b = bigDtlList.get(i);
                    if (b != null && b.getProductionDate().equals(productionDate)) {
                        bigDtlList.set(i, bigDtl);
                        break;
                    }
                }
                billing.setOrderDtlBig(bigDtlList);
            }
            if (smallDtl != null) { // 更新销售表体小单中的指定生产日数据
                for (int i = 0, length = allDtlList.size(); i < length; i++) {
                    OrderDtlVo s = allDtlList.get(i);
                    if (s != null && s.getProductionDate().equals(productionDate)) {
                        allDtlList.set(i, smallDtl);
                        break;
                    }
                }
                billing.setOrderDtlSmall(allDtlList);
            }
        } else if (CollectionUtils.isNotEmpty(bigDtlList)) { // 表体大单销售量
            // Only a big list: the same merge into the date's big detail as above, decided by
            // whether the merged total divides evenly by the big factor.
            for (int i = 0, length = bigDtlList.size(); i < length; i++) {
                OrderDtlVo b = bigDtlList.get(i);
                if (b != null && b.getProductionDate().equals(productionDate)) {
                    // 大单
                    BigDecimal salePrice = NumberUtils.divide(b.getSalePrice(), goodsVo.getLuQty()); // 计算单价
                    // Example with 24 per big: 0 big and 12 small give 12, remainder 12, so the
                    // detail ships 12 in the base unit at price / 24 each.
                    BigDecimal shipQty = NumberUtils.multiply(bigShipQty, goodsVo.getLuQty()); // 大单配送量转换到小单
                    shipQty = NumberUtils.add(shipQty, smallShipQty); // 加小单配送量
                    BigDecimal[] results = shipQty.divideAndRemainder(NumberUtils.isNotZero(goodsVo
                            .getLuQty()) ? goodsVo.getLuQty() : BigDecimal.ONE); // 转换成大小单位
                    // A remainder means the shipment cannot be stated in whole big units, so it is
                    // kept in the base unit.
                    if (NumberUtils.isNotZero(results[1])) { // 有余数
                        bigDtlList.get(i).setShipQty(shipQty); // 先设置配送量
                        bigDtlList.get(i).setShipUnit(goodsVo.getUnit()); // 再指定计量单位
                        BigDecimal money = NumberUtils.multiply(salePrice, shipQty); // 计算金额
                        money = NumberUtils.multiply(money, NumberUtils.divide(b.getDiscountRate(),
                                new BigDecimal(100))); // 按指定折扣率处理
                        bigDtlList.get(i).setMoney(money); // 设置处理
                    } else {
                        bigDtlList.get(i).setShipQty(results[0]); // 先设置配送量
                        bigDtlList.get(i).setShipUnit(bigDtlList.get(i).getSaleUnit()); // 再指定计量单位
                        BigDecimal money = NumberUtils.multiply(b.getSalePrice(), results[0]); // 计算金额
                        money = NumberUtils.multiply(money, NumberUtils.divide(b.getDiscountRate(),
                                new BigDecimal(100))); // 按指定折扣率处理
                        bigDtlList.get(i).setMoney(money); // 设置处理
                    }
                    break;
                }
            }
            billing.setOrderDtlBig(bigDtlList);
        } else if (CollectionUtils.isNotEmpty(allDtlList)) { // 表体小单销售量
            // Only a small list: the small quantity alone is written; a big quantity typed for
            // this date is not added, and the ship unit stays as it was.
            for (int i = 0, length = allDtlList.size(); i < length; i++) {
                OrderDtlVo s = allDtlList.get(i);
                if (s != null && s.getProductionDate().equals(productionDate)) {
                    // 小单
                    allDtlList.get(i).setShipQty(smallShipQty); // 先设置配送量
                    // Money uses the small price and the stored discount rate; e.g. price 10, 5
                    // shipped, rate 100 gives 50.
                    BigDecimal money = NumberUtils.multiply(s.getSalePrice(), smallShipQty);
                    money = NumberUtils.multiply(money, NumberUtils.divide(s.getDiscountRate(),
                            new BigDecimal(100))); // 按指定折扣率处理
                    allDtlList.get(i).setMoney(money); // 设置处理
                    break;
                }
            }
            billing.setOrderDtlSmall(allDtlList);
        }

        // Gift lines follow the same three cases as the main lines, but no money is computed for
        // them.
        if (CollectionUtils.isNotEmpty(confirmedDtlList) && CollectionUtils.isNotEmpty(deletedDtlList)) {
            // 赠品混单
            OrderDtlVo giftBigDtl = null;
            OrderDtlVo giftSmallDtl = null;
            for (OrderDtlVo b : confirmedDtlList) { // 获取赠品大单中指定生产日的销售数量
                if (b != null && b.getProductionDate().equals(productionDate)) {
                    giftBigDtl = b;
                    break;
                }
            }
            for (OrderDtlVo s : deletedDtlList) { // 获取赠品小单中指定生产日的销售数量
                if (s != null && s.getProductionDate().equals(productionDate)) {
                    giftSmallDtl = s;
                    break;
                }
            }
            // Both gift details have a sale quantity, so each keeps its own sale unit and typed
            // quantity.
            if (giftBigDtl != null && NumberUtils.isNotZero(giftBigDtl.getSaleQty())
                    && giftSmallDtl != null && NumberUtils.isNotZero(giftSmallDtl.getSaleQty())) { // 按生产日项的大单是否混单
                // 赠品大单　非混单
                giftBigDtl.setShipQty(giftBigShipQty); // 先设置配送量
                giftBigDtl.setShipUnit(giftBigDtl.getSaleUnit()); // 再指定计量单位
                // 赠品小单
                giftSmallDtl.setShipQty(giftSmallShipQty); // 先设置配送量
                giftSmallDtl.setShipUnit(giftSmallDtl.getSaleUnit()); // 再指定计量单位
            } else if (giftBigDtl != null && NumberUtils.isNotZero(giftBigDtl.getSaleQty())) {
                // 赠品大单　混单
                BigDecimal shipQty = NumberUtils.multiply(giftBigShipQty, goodsVo.getLuQty()); // 大单配送量转换到小单
                // Only the big gift detail has a sale quantity: the merged total goes on it, in
                // the base unit when it does not divide evenly by the big factor and in big units
                // when it does.
                shipQty = NumberUtils.add(shipQty, giftSmallShipQty); // 加小单配送量
                BigDecimal[] results = shipQty.divideAndRemainder(NumberUtils.isNotZero(goodsVo
                        .getLuQty()) ? goodsVo.getLuQty() : BigDecimal.ONE); // 转换成大小单位
                if (NumberUtils.isNotZero(results[1])) { // 有余数
                    giftBigDtl.setShipQty(shipQty); // 先设置配送量
                    giftBigDtl.setShipUnit(goodsVo.getUnit()); // 再指定计量单位
                } else {
                    giftBigDtl.setShipQty(results[0]); // 先设置配送量
                    giftBigDtl.setShipUnit(giftBigDtl.getSaleUnit()); // 再指定计量单位
                }
            } else if (giftSmallDtl != null && NumberUtils.isNotZero(giftSmallDtl.getSaleQty())) {
                // 赠品小单
                BigDecimal shipQty = NumberUtils.multiply(giftBigShipQty, goodsVo.getLuQty()); // 大单转换到小单
                // Only the small gift detail has a sale quantity: the big gift quantity is
                // converted to small units and added to it.
                shipQty = NumberUtils.add(shipQty, giftSmallShipQty); // 加小单
                giftSmallDtl.setShipQty(shipQty); // 先设置配送量
                giftSmallDtl.setShipUnit(giftSmallDtl.getSaleUnit()); // 再指定计量单位
            }
            // As above, the found details are put back into their lists and the lists handed to
            // the billing.
            if (giftBigDtl != null) { // 更新赠品大单中的指定生产日数据
                for (int i = 0, size = confirmedDtlList.size(); i < size; i++) {
                    OrderDtlVo b = confirmedDtlList.get(i);
                    if (b != null && b.getProductionDate().equals(productionDate)) {
                        confirmedDtlList.set(i, giftBigDtl);
                        break;
                    }
                }
                billing.setGiftBig(confirmedDtlList);
            }
            if (giftSmallDtl != null) { // 更新赠品小单中的指定生产日数据
                for (int i = 0, size = deletedDtlList.size(); i < size; i++) {
                    OrderDtlVo s = deletedDtlList.get(i);
                    if (s != null && s.getProductionDate().equals(productionDate)) {
                        deletedDtlList.set(i, giftSmallDtl);
                        break;
                    }
                }
                billing.setGiftSmall(deletedDtlList);
            }
        } else if (CollectionUtils.isNotEmpty(confirmedDtlList)) { // 赠品表体大单配送量
            // Only a big gift list: the date's big gift detail gets the merged total, in the base
            // unit or in whole big units depending on the remainder.
            for (int i = 0, size = confirmedDtlList.size(); i < size; i++) {
                OrderDtlVo b = confirmedDtlList.get(i);
                if (b != null && b.getProductionDate().equals(productionDate)) {
                    // 赠品大单
                    BigDecimal shipQty = NumberUtils.multiply(giftBigShipQty, goodsVo.getLuQty()); // 大单配送量转换到小单
                    shipQty = NumberUtils.add(shipQty, giftSmallShipQty); // 加小单配送量
                    BigDecimal[] results = shipQty.divideAndRemainder(NumberUtils.isNotZero(goodsVo
                            .getLuQty()) ? goodsVo.getLuQty() : BigDecimal.ONE); // 转换成大小单位
                    if (NumberUtils.isNotZero(results[1])) { // 有余数
                        confirmedDtlList.get(i).setShipQty(shipQty); // 先设置配送量
                        confirmedDtlList.get(i).setShipUnit(goodsVo.getUnit()); // 再指定计量单位
                    } else {
                        confirmedDtlList.get(i).setShipQty(results[0]); // 先设置配送量
                        confirmedDtlList.get(i).setShipUnit(confirmedDtlList.get(i).getSaleUnit()); // 再指定计量单位
                    }
                    break;
                }
            }
            billing.setGiftBig(confirmedDtlList);
        } else if (CollectionUtils.isNotEmpty(deletedDtlList)) {// 赠品表体小单配送量
            // Only a small gift list: the small gift quantity alone is written.
            for (int i = 0, size = deletedDtlList.size(); i < size; i++) {
                OrderDtlVo s = deletedDtlList.get(i);
                if (s != null && s.getProductionDate().equals(productionDate)) {
                    // 赠品小单
                    deletedDtlList.get(i).setShipQty(giftSmallShipQty); // 先设置配送量
                    break;
                }
            }
            billing.setGiftSmall(deletedDtlList);
        }
    }

    /**
     * 按生产日更新大、中、小单及赠品的配送量（赠品折扣率置为默认值）
     */
    private void updateAllShipQtyForDate(String productionDate, BigDecimal bigQty, BigDecimal centerQty, BigDecimal smallQty, BigDecimal giftBigQty, BigDecimal giftCenterQty, BigDecimal giftSmallQty) {
        // Writes each unit's quantity into the first entry with this date in each of the six
        // lists, without merging units or changing ship units. Money is recomputed for the main
        // lines only, and gift lines take defaultDiscountRate.
        if (CollectionUtils.isNotEmpty(bigDtlList)) {
            for (int i = 0, length = bigDtlList.size(); i < length; i++) {
                OrderDtlVo b = bigDtlList.get(i);
                if (b != null && b.getProductionDate().equals(productionDate)) {
                    bigDtlList.get(i).setShipQty(bigQty);
                    // Money is price times quantity times rate over 100; on return orders the
                    // quantities are the values from toMinusBigDecimal, so the money follows their
                    // sign.
                    BigDecimal money = NumberUtils.multiply(b.getSalePrice(), bigQty);
                    money = NumberUtils.multiply(money, NumberUtils.divide(b.getDiscountRate(),
                            new BigDecimal(100))); // 按指定折扣率处理
                    bigDtlList.get(i).setMoney(money); // 设置处理
                    break;
                }
            }
            billing.setOrderDtlBig(bigDtlList);
        }

        // The middle list gets the middle quantity and its own money.
        if (CollectionUtils.isNotEmpty(addedDtlList)) {
            for (int i = 0, length = addedDtlList.size(); i < length; i++) {
                OrderDtlVo b = addedDtlList.get(i);
                if (b != null && b.getProductionDate().equals(productionDate)) {
                    addedDtlList.get(i).setShipQty(centerQty);
                    BigDecimal money = NumberUtils.multiply(b.getSalePrice(), centerQty);
                    money = NumberUtils.multiply(money, NumberUtils.divide(b.getDiscountRate(),
                            new BigDecimal(100))); // 按指定折扣率处理
                    addedDtlList.get(i).setMoney(money); // 设置处理
                    break;
                }
            }
            billing.setOrderDtlCenter(addedDtlList);
        }
        if (CollectionUtils.isNotEmpty(allDtlList)) {
            for (int i = 0, length = allDtlList.size(); i < length; i++) {
                OrderDtlVo b = allDtlList.get(i);
                if (b != null && b.getProductionDate().equals(productionDate)) {
                    allDtlList.get(i).setShipQty(smallQty);
                    BigDecimal money = NumberUtils.multiply(b.getSalePrice(), smallQty);
                    money = NumberUtils.multiply(money, NumberUtils.divide(b.getDiscountRate(),
                            new BigDecimal(100))); // 按指定折扣率处理
                    allDtlList.get(i).setMoney(money); // 设置处理
                    break;
                }
            }
            billing.setOrderDtlSmall(allDtlList);
        }

        // Gift lines get their quantity and the current default discount rate, with no money.
        if (CollectionUtils.isNotEmpty(confirmedDtlList)) {
            for (int i = 0, size = confirmedDtlList.size(); i < size; i++) {
                OrderDtlVo b = confirmedDtlList.get(i);
                if (b != null && b.getProductionDate().equals(productionDate)) {
                    confirmedDtlList.get(i).setShipQty(giftBigQty);
                    // defaultDiscountRate is whatever the discount field last set, or the value
                    // from refreshView or the intent.
                    confirmedDtlList.get(i).setDiscountRate(defaultDiscountRate);
                    break;
                }
            }
            billing.setGiftBig(confirmedDtlList);
        }

        // The middle gift list is updated the same way as the big and small gift lists.
        if (CollectionUtils.isNotEmpty(giftCenter)) { // 更新赠品中单中的指定生产日数据
            for (int i = 0, size = giftCenter.size(); i < size; i++) {
                OrderDtlVo b = giftCenter.get(i);
                if (b != null && b.getProductionDate().equals(productionDate)) {
                    giftCenter.get(i).setShipQty(giftCenterQty);
                    giftCenter.get(i).setDiscountRate(defaultDiscountRate);
                    break;
                }
            }
            billing.setGiftCenter(giftCenter);
        }

        if (CollectionUtils.isNotEmpty(deletedDtlList)) { // 更新赠品小单中的指定生产日数据
            for (int i = 0, size = deletedDtlList.size(); i < size; i++) {
                OrderDtlVo s = deletedDtlList.get(i);
                if (s != null && s.getProductionDate().equals(productionDate)) {
                    deletedDtlList.get(i).setShipQty(giftSmallQty);
                    deletedDtlList.get(i).setDiscountRate(defaultDiscountRate);
                    break;
                }
            }
            billing.setGiftSmall(deletedDtlList);
        }

    }
    private TextView entireRowTitle;
    private TextView orderDateText;
    private TextView carrierText;
    private TextView contactText;
    private TextView addressText;
    private TextView giftNumSmallView;
    // 赠品大行
     private EditText giftBigShipQtyEdit;
    // 赠品中行
	private EditText depositEdit; // 优惠金额文本框

    // 赠品小行
    private EditText giftQtySmallInput;


    /**
     * 刷新视图
     */
    private void refreshQuantityViews() {
        // Totals ship quantities over all dates, grouped by each entry's ship unit rather than by
        // the list it sits in, and fills the three main and three gift ship fields.
        BigDecimal luQty = BigDecimal.ZERO;
        BigDecimal midQty = BigDecimal.ZERO;
        BigDecimal baseQty = BigDecimal.ZERO;
        // A merged bulk shipment stored on a big-list entry in the base unit therefore counts
        // toward the small field.
        if (CollectionUtils.isNotEmpty(bigDtlList)) {
            for (OrderDtlVo orderDtlVo : bigDtlList) {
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
        // Minus signs and group separators are stripped, so return-order negatives show as
        // positive numbers. Setting these fields fires their watchers, which copy the totals into
        // bigOrderDtl, centerOrderDtl and smallOrderDtl and recompute money.
        bigShipQtyEdit.setText(NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(luQty).replace("-", "").replace(",", ""));
        centerShipQtyEdit.setText(NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(midQty).replace("-", "").replace(",", ""));
        freightEdit.setText(NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(baseQty).replace("-", "").replace(",", ""));

        // Gift totals use the same grouping by ship unit over the three gift lists.
        BigDecimal giftLuQty = BigDecimal.ZERO;
        BigDecimal giftMidQty = BigDecimal.ZERO;
        BigDecimal giftBaseQty = BigDecimal.ZERO;


        // Entries with an empty or unmatched ship unit add nothing.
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


        // For whole-piece mode the big fields, and for small-only or unknown mode the small
        // fields, are written again with the same totals set above.
        if (null == goodsVo || null == goodsVo.getSaleMode() || !(Goods.SaleMode.threeUnitSales.equals(goodsVo.getSaleMode()) || Goods.SaleMode.bulkSales.equals(goodsVo.getSaleMode()))) {

            if (null != goodsVo && null != goodsVo.getSaleMode() && Goods.SaleMode.entireSales.equals(goodsVo.getSaleMode())) {
                bigShipQtyEdit.setText(NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(luQty).replace("-", "").replace(",", ""));
                giftBigShipQtyEdit.setText(NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(giftLuQty).replace("-", "").replace(",", ""));
            } else {
                freightEdit.setText(NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(baseQty).replace("-", "").replace(",", ""));
                giftQtySmallInput.setText(NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(giftBaseQty).replace("-", "").replace(",", ""));
            }

        }


        // Moves each cursor to the end of its new text.
        bigShipQtyEdit.setSelection(bigShipQtyEdit.getText().toString().length());
        centerShipQtyEdit.setSelection(centerShipQtyEdit.getText().toString().length());
        freightEdit.setSelection(freightEdit.getText().toString().length());
        giftBigShipQtyEdit.setSelection(giftBigShipQtyEdit.getText().toString().length());
        depositEdit.setSelection(depositEdit.getText().toString().length());
        giftQtySmallInput.setSelection(giftQtySmallInput.getText().toString().length());
    }




    // 绑定视图
    private void bindViews() {

        // The confirm button is hidden by default in the layout and shown here.
        confirmView = (TextView) findViewById(R.id.tv_confirm);
        confirmView.setVisibility(View.VISIBLE);

        // 商品名称
        goodsNameText = (TextView) findViewById(R.id.txt_goods_name);

        // 品牌名称
        totalAmountText = (TextView) findViewById(R.id.txt_type_brand_spec);
        // 最近售价
        recentLuPriceText = (TextView) findViewById(R.id.txt_recent_price_big);
        // The center and small recent price labels; refreshView first shows the details' sale
        // prices here and loadRecentPrices later replaces them.
        carrierText = (TextView) findViewById(R.id.txt_recent_price_center);
        contactText = (TextView) findViewById(R.id.txt_recent_price_small);

        // 单位
        bigUnitText = (TextView) findViewById(R.id.txt_big_unit);
        centerUnitView = (TextView) findViewById(R.id.txt_center_unit);
        // Shows the small unit name with a (小) suffix, set in setShowPriceUnit.
        entireRowTitle = (TextView) findViewById(R.id.txt_small_unit);

        // 销售量
        bigSaleQtyText = (TextView) findViewById(R.id.txt_sale_num_big);
        // Middle-unit sale quantity label.
        addressText = (TextView) findViewById(R.id.txt_sale_num_center);
        // Small-unit sale quantity label.
        paymentTermText = (TextView) findViewById(R.id.txt_sale_num_small);

        // 赠品量
        giftBigSaleQtyText = (TextView) findViewById(R.id.txt_gift_num_big);
        giftCenterSaleQtyText = (TextView) findViewById(R.id.txt_gift_num_center);
        giftNumSmallView = (TextView) findViewById(R.id.txt_gift_num_small);

        // 最近售价单位
        bigPriceText = (TextView) findViewById(R.id.tv_recent_price_unit_big);

        middlePriceText = (TextView) findViewById(R.id.tv_recent_price_unit_center);

        // Unit label for the small recent price; loadRecentPrices hides it when no small recent
        // price exists.
        orderDateText = (TextView) findViewById(R.id.tv_recent_price_unit_small);
        // 退货原因
        deliveryDateText = (TextView) findViewById(R.id.txt_return_goods_reason);

        // Tapping the gift type row opens the gift type selector with request code 0x80.
        giftTypeView = (TextView) findViewById(R.id.txt_gift_type);
    }


    // 绑定监听
    private void initClick() {
        //控件增加事件
        setViewClickListener(R.id.tv_add, this);
        // The three price fields get this same listener in initEditText, where onClick shows a
        // toast for them.
        setViewClickListener(R.id.tv_confirm, this);
        setViewClickListener(R.id.tr_return_goods_reason, this);
        setViewClickListener(R.id.tr_gift_type, this);
        setViewClickListener(R.id.tv_price_type, this);

    }
    /**
     * Bound to et_discount and holds the discount rate in percent. Its watcher pushes values from
     * 1 to 100 into the three main details, and losing focus clamps the value into that range.
     */
    private EditText discountEditText;  // 备注editText文本控件
    /**
     * Together with the user's price-change permission, decides whether a total edit derives new
     * unit prices or a discount rate.
     */
    private boolean priceChangeEnabled = true;

    private void initEditText() {
        // Every watcher below does nothing while isFirst is true, so the values refreshView writes
        // do not reprice the line.
        this.remarkEdit = (EditText) this.findViewById(R.id.et_remark);

        //总价改变事件
        this.discountRateEdit = (EditText) this.findViewById(R.id.et_money);
        // Editing the total either derives the unit prices from it or derives a discount rate
        // against the small price, depending on the bill type, the permissions and the
        // controlled-price flags.
        this.discountRateEdit.addTextChangedListener(new YkxTextWatcher() {
            @Override
            public void input(String inputText, int start, int before, int count) {
                if (!isFirst) {
                    // An emptied total zeroes the money of the three main details, and either
                    // their prices or their discount rates depending on the same flags.
                    if (inputText.length() <= 0) {
                        // With permission, a controlled-price customer keeps prices and zeroes
                        // rates; anyone else keeps rates and zeroes the prices and price fields.
                        if (priceChangeEnabled && BooleanUtils.isTrue(PrincipalUtils.getEnablePriceChange(LogisticalAvailablePeriodDeliveryActivity.this))) {
                            if (hasPriceType && StringUtils.isNotEmpty(customerName) && customerName.equals("1")) {
                                discountRateEdit.setText(NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(0));
                                discountEditText.setText(NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(0));
                                bigOrderDtl.setMoney(BigDecimal.ZERO);
                                bigOrderDtl.setDiscountRate(BigDecimal.ZERO);
                                centerOrderDtl.setMoney(BigDecimal.ZERO);
                                centerOrderDtl.setDiscountRate(BigDecimal.ZERO);
                                smallOrderDtl.setMoney(BigDecimal.ZERO);
                                smallOrderDtl.setDiscountRate(BigDecimal.ZERO);
                            } else {
                                discountRateEdit.setText(NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(0));
                                bigPriceEdit.setText(NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(0));
                                centerPriceEdit.setText(NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(0));
                                amountEdit.setText(NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(0));
                                bigOrderDtl.setMoney(BigDecimal.ZERO);
                                bigOrderDtl.setSalePrice(BigDecimal.ZERO);
                                centerOrderDtl.setMoney(BigDecimal.ZERO);
                                centerOrderDtl.setSalePrice(BigDecimal.ZERO);
                                smallOrderDtl.setMoney(BigDecimal.ZERO);
                                smallOrderDtl.setSalePrice(BigDecimal.ZERO);
                            }
                        } else {
                            discountRateEdit.setText(NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(0));
                            discountEditText.setText(NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(0));
                            bigOrderDtl.setMoney(BigDecimal.ZERO);
                            bigOrderDtl.setDiscountRate(BigDecimal.ZERO);
                            centerOrderDtl.setMoney(BigDecimal.ZERO);
                            centerOrderDtl.setDiscountRate(BigDecimal.ZERO);
                            smallOrderDtl.setMoney(BigDecimal.ZERO);
                            smallOrderDtl.setDiscountRate(BigDecimal.ZERO);
                        }
                        // Moves the cursor after the text set above.
                        discountRateEdit.setSelection(discountRateEdit.getText().toString().length());
                        return;
                    }

                    // A lone minus sign is allowed on bill type 41 and type 2 returns so a
                    // negative total can be typed; on other bills the field is cleared.
                    if (StringUtils.isNotEmpty(inputText) && inputText.equals("-")) {
                        if (billType == 41 || (billType == 2 && billingReturn)) {
                            return;
                        } else {
                            //非销售单，处于反审核状态，不能输入“-”的时候自动将编辑框数值清除
                            discountRateEdit.setText("");
                            return;
                        }
                    }

                    // The total is parsed with the unit price scale; the flag passed in each call
                    // is the same return-bill condition.
                    BigDecimal total = formatEditTextData(discountRateEdit, inputText, billType == 41 || (billType == 2 && billingReturn), FieldLengthLimit.UNIT_PRICE_SCALE);

                    //计算数量
                    BigDecimal bigNum = formatEditTextData(bigShipQtyEdit, ObjectUtils.toString(bigShipQtyEdit.getText().toString()), billType == 41 || (billType == 2 && billingReturn));
                    // The ship fields are read back to count quantities, since they hold the
                    // totals from refreshQuantityViews.
                    BigDecimal centerNum = formatEditTextData(centerShipQtyEdit, ObjectUtils.toString(centerShipQtyEdit.getText().toString()), billType == 41 || (billType == 2 && billingReturn));
                    BigDecimal smallNum = formatEditTextData(freightEdit, ObjectUtils.toString(freightEdit.getText().toString()), billType == 41 || (billType == 2 && billingReturn));

                    // Quantities are converted to small units; e.g. 1 big, 2 middle and 3 small
                    // with factors 24 and 6 give 24 + 12 + 3 = 39.
                    BigDecimal totalNum = NumberUtils.add(NumberUtils.add(NumberUtils.multiply(bigNum, bigToSmallRatio), NumberUtils.multiply(centerNum, centerToSmallRatio)), smallNum);
                    // A zero total or zero quantity goes to the reset branch below instead.
                    if (NumberUtils.isNotZero(total) && NumberUtils.isNotZero(totalNum)) {
                        //不是销售单，处于反审核状态
                        if (!(billType == 41 || (billType == 2 && billingReturn))) {
                            if (priceChangeEnabled && BooleanUtils.isTrue(PrincipalUtils.getEnablePriceChange(LogisticalAvailablePeriodDeliveryActivity.this))) {
                                if (hasPriceType && StringUtils.isNotEmpty(customerName) && customerName.equals("1")) {
                                    //管控价
                                    BigDecimal salePrice = NumberUtils.multiply(totalNum, smallOrderDtl.getSalePrice());
                                    // Controlled price: the price stays and the rate is total over
                                    // quantity times small price, times 100; e.g. 351 for 39 units
                                    // at 10 gives 351 / 390 × 100 = 90.
                                    BigDecimal discountRate = NumberUtils.multiply(NumberUtils.divide(total, salePrice), new BigDecimal(100));
                                    discountEditText.setText(NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(discountRate));
                                    smallOrderDtl.setDiscountRate(discountRate);
                                    centerOrderDtl.setDiscountRate(discountRate);
                                    bigOrderDtl.setDiscountRate(discountRate);
                                } else {
                                    //非管控价
                                    BigDecimal smallPrice = NumberUtils.divide(total, totalNum);
                                    // Free price: the small price is total over units and the
                                    // other prices scale up; e.g. 390 over 39 units gives 10, then
                                    // 60 per middle of 6 and 240 per big of 24, with every rate
                                    // reset to 100.
                                    BigDecimal centerPrice = NumberUtils.multiply(smallPrice, centerToSmallRatio);
                                    BigDecimal bigPrice = NumberUtils.multiply(smallPrice, bigToSmallRatio);
                                    amountEdit.setText(NumberFormatUtils.formatToDecimal(smallPrice));
                                    smallOrderDtl.setSalePrice(smallPrice);
                                    smallOrderDtl.setDiscountRate(new BigDecimal(100));
                                    //组合物-赠品
                                    giftSmallOrderDtl.setSalePrice(smallPrice);
                                    // Gift details take the same price and a rate of 100 as their
                                    // main details.
                                    giftSmallOrderDtl.setDiscountRate(new BigDecimal(100));
                                    centerPriceEdit.setText(NumberFormatUtils.formatToDecimal(centerPrice));
                                    centerOrderDtl.setSalePrice(centerPrice);
                                    centerOrderDtl.setDiscountRate(new BigDecimal(100));
                                    //组合物-赠品
                                    centerGiftDtl.setSalePrice(centerPrice);
                                    centerGiftDtl.setDiscountRate(new BigDecimal(100));
                                    bigPriceEdit.setText(NumberFormatUtils.formatToDecimal(bigPrice));
                                    bigOrderDtl.setSalePrice(bigPrice);
                                    bigOrderDtl.setDiscountRate(new BigDecimal(100));
                                    //组合物-赠品
                                    bigGiftDtl.setSalePrice(bigPrice);
                                    bigGiftDtl.setDiscountRate(new BigDecimal(100));
                                    discountEditText.setText("100");
                                }
                            } else {
                                // Without permission the prices stay and the total becomes a
                                // discount rate against the small price, which also goes onto the
                                // gift details.
                                BigDecimal salePrice = NumberUtils.multiply(totalNum, smallOrderDtl.getSalePrice());
                                BigDecimal discountRate = NumberUtils.multiply(NumberUtils.divide(total, salePrice), new BigDecimal(100));
                                discountEditText.setText(NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(discountRate));
                                smallOrderDtl.setDiscountRate(discountRate);
                                centerOrderDtl.setDiscountRate(discountRate);
                                bigOrderDtl.setDiscountRate(discountRate);
                                //组合物-赠品
                                giftSmallOrderDtl.setDiscountRate(discountRate);
                                centerGiftDtl.setDiscountRate(discountRate);
                                bigGiftDtl.setDiscountRate(discountRate);
                            }
                        } else {
                            // Return bills always derive prices from the total, the same way as
                            // the free-price branch.
                            BigDecimal smallPrice = NumberUtils.divide(total, totalNum);
                            BigDecimal centerPrice = NumberUtils.multiply(smallPrice, centerToSmallRatio);
                            BigDecimal bigPrice = NumberUtils.multiply(smallPrice, bigToSmallRatio);
                            amountEdit.setText(NumberFormatUtils.formatToDecimal(smallPrice));
                            smallOrderDtl.setSalePrice(smallPrice);
                            smallOrderDtl.setDiscountRate(new BigDecimal(100));
                            //组合物-赠品
                            giftSmallOrderDtl.setSalePrice(smallPrice);
                            giftSmallOrderDtl.setDiscountRate(new BigDecimal(100));
                            centerPriceEdit.setText(NumberFormatUtils.formatToDecimal(centerPrice));
                            centerOrderDtl.setSalePrice(centerPrice);
                            centerOrderDtl.setDiscountRate(new BigDecimal(100));
                            //组合物-赠品
                            centerGiftDtl.setSalePrice(centerPrice);
                            centerGiftDtl.setDiscountRate(new BigDecimal(100));
                            bigPriceEdit.setText(NumberFormatUtils.formatToDecimal(bigPrice));
                            bigOrderDtl.setSalePrice(bigPrice);
                            bigOrderDtl.setDiscountRate(new BigDecimal(100));
                            //组合物-赠品
                            bigGiftDtl.setSalePrice(bigPrice);
                            bigGiftDtl.setDiscountRate(new BigDecimal(100));
                            discountEditText.setText("100");
                        }
                        //金额
                        BigDecimal newSmallMoney = NumberUtils.multiply(NumberUtils.multiply(smallOrderDtl.getSalePrice(), smallOrderDtl.getSaleQty()), NumberUtils.divide(smallOrderDtl.getDiscountRate(), new BigDecimal(100)));
                        // This money uses sale quantities, not ship quantities; recalculatePrices
                        // is then called with the total field, which skips updateTotalMoney so
                        // this money is kept.
                        smallOrderDtl.setMoney(newSmallMoney);
                        BigDecimal newCenterMoney = NumberUtils.multiply(NumberUtils.multiply(centerOrderDtl.getSalePrice(), centerOrderDtl.getSaleQty()), NumberUtils.divide(centerOrderDtl.getDiscountRate(), new BigDecimal(100)));
                        centerOrderDtl.setMoney(newCenterMoney);
                        BigDecimal newBigMoney = NumberUtils.multiply(NumberUtils.multiply(bigOrderDtl.getSalePrice(), bigOrderDtl.getSaleQty()), NumberUtils.divide(bigOrderDtl.getDiscountRate(), new BigDecimal(100)));
                        bigOrderDtl.setMoney(newBigMoney);

                        // Copies the new prices onto every per-date detail and aligns the three
                        // rates.
                        recalculatePrices(discountRateEdit);
                    } else {
                        // Zero total or zero quantity: money is zeroed, and either the rates or
                        // the prices depending on the same flags as above.
                        if (priceChangeEnabled && BooleanUtils.isTrue(PrincipalUtils.getEnablePriceChange(LogisticalAvailablePeriodDeliveryActivity.this))) {
                            if (hasPriceType && StringUtils.isNotEmpty(customerName) && customerName.equals("1")) {
                                discountRateEdit.setText(NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(0));
                                smallOrderDtl.setMoney(BigDecimal.ZERO);
                                centerOrderDtl.setMoney(BigDecimal.ZERO);
                                bigOrderDtl.setMoney(BigDecimal.ZERO);
                                discountEditText.setText(NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(0));
                                bigOrderDtl.setDiscountRate(BigDecimal.ZERO);
                                centerOrderDtl.setDiscountRate(BigDecimal.ZERO);
                                smallOrderDtl.setDiscountRate(BigDecimal.ZERO);
                            } else {
                                discountRateEdit.setText(NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(0));
                                smallOrderDtl.setMoney(BigDecimal.ZERO);
                                centerOrderDtl.setMoney(BigDecimal.ZERO);
                                bigOrderDtl.setMoney(BigDecimal.ZERO);
                                bigPriceEdit.setText(NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(0));
                                centerPriceEdit.setText(NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(0));
                                amountEdit.setText(NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(0));
                                bigOrderDtl.setSalePrice(BigDecimal.ZERO);
                                centerOrderDtl.setSalePrice(BigDecimal.ZERO);
                                smallOrderDtl.setSalePrice(BigDecimal.ZERO);
                                //组合物-赠品
                                bigGiftDtl.setSalePrice(BigDecimal.ZERO);
                                centerGiftDtl.setSalePrice(BigDecimal.ZERO);
                                giftSmallOrderDtl.setSalePrice(BigDecimal.ZERO);
                            }
                        } else {
                            discountRateEdit.setText(NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(0));
                            smallOrderDtl.setMoney(BigDecimal.ZERO);
                            centerOrderDtl.setMoney(BigDecimal.ZERO);
                            bigOrderDtl.setMoney(BigDecimal.ZERO);
                            discountEditText.setText(NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(0));
                            bigOrderDtl.setDiscountRate(BigDecimal.ZERO);
                            centerOrderDtl.setDiscountRate(BigDecimal.ZERO);
                            smallOrderDtl.setDiscountRate(BigDecimal.ZERO);
                        }
                        discountRateEdit.setSelection(discountRateEdit.getText().toString().length());
                    }
                }
            }
        });
        //单价
        this.bigPriceEdit = (EditText) this.findViewById(R.id.et_price_big);
        // Clicks on price fields reach onClick, which may show a toast that the price cannot be
        // changed.
        this.bigPriceEdit.setOnClickListener(this);
        // An emptied big price zeroes the big price and money; otherwise the text is cleaned and
        // stored as the big sale price before recalculatePrices spreads it.
        this.bigPriceEdit.addTextChangedListener(new YkxTextWatcher() {
            @Override
            public void input(String inputText, int start, int before, int count) {
                if (!isFirst) {
                    // The total field is set to zero here, which runs its watcher as well.
                    if (inputText.length() <= 0) {
                        discountRateEdit.setText(NumberFormatUtils.formatToGroupDecimal(0));
                        bigOrderDtl.setMoney(BigDecimal.ZERO);
                        bigOrderDtl.setSalePrice(BigDecimal.ZERO);
                        recalculatePrices(bigPriceEdit);
                        return;
                    }
                    // Minus signs are removed on bill type 41 and type 2 returns, and on other
                    // bills unless the text starts with one; setText runs this watcher again,
                    // which then finds nothing to remove.
                    if (billType == 41 || (billType == 2 && billingReturn) || !inputText.substring(0, 1).equals("-")) {
                        inputText = inputText.replace("-", "");
                        bigPriceEdit.setText(ObjectUtils.toString(inputText));
                        bigPriceEdit.setSelection(bigPriceEdit.getText().toString().length());
                    }
                    // Parsed with the unit price scale before being stored on the big detail.
                    BigDecimal price = formatEditTextData(bigPriceEdit, inputText, FieldLengthLimit.UNIT_PRICE_SCALE);
                    bigOrderDtl.setSalePrice(price);

                    // Spreads the new price to the other units when isTaxIncluded is on, copies it
                    // to the per-date details and recomputes the total.
                    recalculatePrices(bigPriceEdit);
                }
            }
        });

        this.centerPriceEdit = (EditText) this.findViewById(R.id.et_price_center);
        this.centerPriceEdit.setOnClickListener(this);
        // Same handling as the big price, for the middle price and centerOrderDtl.
        this.centerPriceEdit.addTextChangedListener(new YkxTextWatcher() {
            @Override
            public void input(String inputText, int start, int before, int count) {
                if (!isFirst) {
                    if (inputText.length() <= 0) {
                        discountRateEdit.setText(NumberFormatUtils.formatToGroupDecimal(0));
                        centerOrderDtl.setMoney(BigDecimal.ZERO);
                        centerOrderDtl.setSalePrice(BigDecimal.ZERO);
                        recalculatePrices(centerPriceEdit);
                        return;
                    }
                    if (billType == 41 || (billType == 2 && billingReturn) || !inputText.substring(0, 1).equals("-")) {
                        inputText = inputText.replace("-", "");
                        centerPriceEdit.setText(ObjectUtils.toString(inputText));
                        centerPriceEdit.setSelection(centerPriceEdit.getText().toString().length());
                    }
                    BigDecimal price = formatEditTextData(centerPriceEdit, inputText, FieldLengthLimit.UNIT_PRICE_SCALE);
                    centerOrderDtl.setSalePrice(price);

                    recalculatePrices(centerPriceEdit);
                }
            }
        });

        this.amountEdit = (EditText) this.findViewById(R.id.et_price_small);
        this.amountEdit.setOnClickListener(this);
        // Same handling as the big price, for the small price and smallOrderDtl.
        this.amountEdit.addTextChangedListener(new YkxTextWatcher() {
            @Override
            public void input(String inputText, int start, int before, int count) {
                if (!isFirst) {
                    if (inputText.length() <= 0) {
                        discountRateEdit.setText(NumberFormatUtils.formatToGroupDecimal(0));
                        smallOrderDtl.setMoney(BigDecimal.ZERO);
                        smallOrderDtl.setSalePrice(BigDecimal.ZERO);
                        recalculatePrices(amountEdit);
                        return;
                    }
                    if (billType == 41 || (billType == 2 && billingReturn) || !inputText.substring(0, 1).equals("-")) {
                        inputText = inputText.replace("-", "");
                        amountEdit.setText(ObjectUtils.toString(inputText));
                        amountEdit.setSelection(amountEdit.getText().toString().length());
                    }
                    BigDecimal price = formatEditTextData(amountEdit, inputText, FieldLengthLimit.UNIT_PRICE_SCALE);
                    smallOrderDtl.setSalePrice(price);

                    recalculatePrices(amountEdit);
                }
            }
        });
        //销售数量
        this.bigShipQtyEdit = (EditText) this.findViewById(R.id.et_ship_num_big);
        // Ship quantity fields are read-only; only refreshQuantityViews and refreshView write
        // them, and their watchers copy the values into the main details.
        this.bigShipQtyEdit.setFocusable(false);
        this.bigShipQtyEdit.setBackgroundResource(R.drawable.et_frame_not_edit);
        // Writes the big ship total into bigOrderDtl and recomputes money through
        // recalculatePrices.
        this.bigShipQtyEdit.addTextChangedListener(new YkxTextWatcher() {
            @Override
            public void input(String inputText, int start, int before, int count) {
                if (!isFirst) {
                    // Emptied text zeroes the big ship quantity and money and sets the total field
                    // to zero.
                    if (inputText.length() <= 0) {
                        discountRateEdit.setText(NumberFormatUtils.formatToGroupDecimal(0));
                        bigOrderDtl.setMoney(BigDecimal.ZERO);
                        bigOrderDtl.setShipQty(BigDecimal.ZERO);
                        recalculatePrices(bigShipQtyEdit);
                        return;
                    }
                    // Parsed with the return-bill flag passed in.
                    BigDecimal num = formatEditTextData(bigShipQtyEdit, inputText, billType == 41 || (billType == 2 && billingReturn));
                    bigOrderDtl.setShipQty(num);

                    recalculatePrices(bigShipQtyEdit);
                }
            }
        });
        this.centerShipQtyEdit = (EditText) this.findViewById(R.id.et_ship_num_center);
        this.centerShipQtyEdit.setFocusable(false);
        this.centerShipQtyEdit.setBackgroundResource(R.drawable.et_frame_not_edit);
        this.centerShipQtyEdit.addTextChangedListener(new YkxTextWatcher() {
            @Override
            public void input(String inputText, int start, int before, int count) {
                if (!isFirst) {
                    if (inputText.length() <= 0) {
                        discountRateEdit.setText(NumberFormatUtils.formatToGroupDecimal(0));
                        centerOrderDtl.setMoney(BigDecimal.ZERO);
                        centerOrderDtl.setShipQty(BigDecimal.ZERO);
                        recalculatePrices(centerShipQtyEdit);
                        return;
                    }
                    BigDecimal num = formatEditTextData(centerShipQtyEdit, inputText, billType == 41 || (billType == 2 && billingReturn));
                    centerOrderDtl.setShipQty(num);

                    recalculatePrices(centerShipQtyEdit);
                }
            }
        });
        this.freightEdit = (EditText) this.findViewById(R.id.et_ship_num_small);
        this.freightEdit.setFocusable(false);
        this.freightEdit.setBackgroundResource(R.drawable.et_frame_not_edit);
        this.freightEdit.addTextChangedListener(new YkxTextWatcher() {
            @Override
            public void input(String inputText, int start, int before, int count) {
                if (!isFirst) {
                    if (inputText.length() <= 0) {
                        discountRateEdit.setText(NumberFormatUtils.formatToGroupDecimal(0));
                        smallOrderDtl.setMoney(BigDecimal.ZERO);
                        smallOrderDtl.setShipQty(BigDecimal.ZERO);
                        recalculatePrices(freightEdit);
                        return;
                    }
                    BigDecimal price = formatEditTextData(freightEdit, inputText, billType == 41 || (billType == 2 && billingReturn));
                    smallOrderDtl.setShipQty(price);

                    recalculatePrices(freightEdit);
                }
            }
        });

        //赠品
        this.giftBigShipQtyEdit = (EditText) this.findViewById(R.id.et_ship_gift_num_big);
        // Gift ship fields are read-only as well and are filled by refreshQuantityViews and
        // refreshView.
        this.giftBigShipQtyEdit.setFocusable(false);
        this.giftBigShipQtyEdit.setBackgroundResource(R.drawable.et_frame_not_edit);
        // Copies the big gift ship total into bigGiftDtl with the current default rate; gift edits
        // do not recompute money.
        this.giftBigShipQtyEdit.addTextChangedListener(new YkxTextWatcher() {
            @Override
            public void input(String inputText, int start, int before, int count) {
                if (!isFirst) {
                    // Group separators are removed before parsing.
                    String text = inputText.replaceAll(",", "");
                    // Emptied text clears the gift on bigOrderDtl and zeroes the big gift ship
                    // quantity.
                    if (text.length() <= 0) {
                        bigOrderDtl.setGift(null);
                        bigGiftDtl.setShipQty(BigDecimal.ZERO);
                        return;
                    }
                    BigDecimal qty = formatEditTextData(giftBigShipQtyEdit, text, billType == 41 || (billType == 2 && billingReturn));
                    bigGiftDtl.setShipQty(qty);
                    // Gift lines always take the current default discount rate.
                    bigGiftDtl.setDiscountRate(defaultDiscountRate);
                }
            }
        });
        this.depositEdit = (EditText) this.findViewById(R.id.et_ship_gift_num_center);
        this.depositEdit.setFocusable(false);
        this.depositEdit.setBackgroundResource(R.drawable.et_frame_not_edit);
        this.depositEdit.addTextChangedListener(new YkxTextWatcher() {
            @Override
            public void input(String inputText, int start, int before, int count) {
                if (!isFirst) {
                    String text = inputText.replaceAll(",", "");
                    if (text.length() <= 0) {
                        centerOrderDtl.setGift(null);
                        centerGiftDtl.setShipQty(BigDecimal.ZERO);
                        return;
                    }
                    BigDecimal qty2 = formatEditTextData(depositEdit, text, billType == 41 || (billType == 2 && billingReturn));
                    centerGiftDtl.setShipQty(qty2);
                    centerGiftDtl.setDiscountRate(defaultDiscountRate);
                }
            }
        });
        this.giftQtySmallInput = (EditText) this.findViewById(R.id.et_ship_gift_num_small);
        this.giftQtySmallInput.setFocusable(false);
        this.giftQtySmallInput.setBackgroundResource(R.drawable.et_frame_not_edit);
        this.giftQtySmallInput.addTextChangedListener(new YkxTextWatcher() {
            @Override
            public void input(String inputText, int start, int before, int count) {
                if (!isFirst) {
                    String text = inputText.replaceAll(",", "");
                    if (text.length() <= 0) {
                        smallOrderDtl.setGift(null);
                        giftSmallOrderDtl.setShipQty(BigDecimal.ZERO);
                        return;
                    }
                    BigDecimal qty3 = formatEditTextData(giftQtySmallInput, text, billType == 41 || (billType == 2 && billingReturn));
                    giftSmallOrderDtl.setShipQty(qty3);
                    giftSmallOrderDtl.setDiscountRate(defaultDiscountRate);
                }
            }
        });
        // 刷新视图用的赠品中行、小行
        this.giftCenterShipQtyEdit = this.depositEdit;
        // These aliases let refreshView and setSaleQtyTexts reach the middle and small gift ship
        // fields.
        this.giftSmallShipQtyEdit = this.giftQtySmallInput;

        this.discountEditText = (EditText) this.findViewById(R.id.et_discount);
        // A typed rate is stored at once but pushed to the main details only when it lies from 1
        // to 100 inclusive; e.g. 150 is kept in defaultDiscountRate without repricing, until focus
        // loss clamps it to 100.
        this.discountEditText.addTextChangedListener(new YkxTextWatcher() {
            @Override
            public void input(String inputText, int start, int before, int count) {
                if (!isFirst) {
                    if (inputText.length() <= 0) {
                        return;
                    } else {
                        defaultDiscountRate = formatEditTextData(discountEditText, inputText, FieldLengthLimit.UNIT_PRICE_SCALE);
                        // compareTo results 1, 0 and -1 express greater, equal and less.
                        if ((defaultDiscountRate.compareTo(BigDecimal.ONE) == 1 || defaultDiscountRate.compareTo(BigDecimal.ONE) == 0) && (defaultDiscountRate.compareTo(new BigDecimal(100)) == -1 || defaultDiscountRate.compareTo(new BigDecimal(100)) == 0)) {
                            bigOrderDtl.setDiscountRate(defaultDiscountRate);
                            centerOrderDtl.setDiscountRate(defaultDiscountRate);
                            smallOrderDtl.setDiscountRate(defaultDiscountRate);

                            recalculatePrices(discountEditText);
                        }
                    }
                }
            }
        });
        // On focus loss the rate is clamped and pushed to the three main details even when it was
        // already in range.
        this.discountEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    // Empty text resets the rate to 100 and writes the hundred string resource
                    // into the field.
                    if (discountEditText.getText().toString().trim().length() <= 0) {
                        defaultDiscountRate = new BigDecimal(100);
                        setRemarkText(R.string.hundred);
                    } else {
                        // Below 1 becomes 1, above 100 becomes 100; in-range values keep the rate
                        // stored by the watcher.
                        if (NumberUtils.toBigDecimal(discountEditText.getText().toString().trim()).compareTo(BigDecimal.ONE) == -1) {
                            defaultDiscountRate = BigDecimal.ONE;
                            setRemarkText(R.string.keyboard_one);
                        } else if (NumberUtils.toBigDecimal(discountEditText.getText().toString().trim()).compareTo(new BigDecimal(100)) == 1) {
                            defaultDiscountRate = new BigDecimal(100);
                            setRemarkText(R.string.hundred);
                        }
                    }
                    // The pushed rate reprices the line through recalculatePrices.
                    bigOrderDtl.setDiscountRate(defaultDiscountRate);
                    centerOrderDtl.setDiscountRate(defaultDiscountRate);
                    smallOrderDtl.setDiscountRate(defaultDiscountRate);

                    recalculatePrices(discountEditText);
                }
            }
        });

        // Requests the soft keyboard for freightEdit 200 ms after setup, from the Timer's thread.
        new Timer().schedule(new TimerTask() {
            public void run() {
                InputMethodManager inputManager = (InputMethodManager)
                        freightEdit.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.showSoftInput(freightEdit, 0);
            }
        }, 200);
    }
    /**
     * recalculatePrices updates the gift prices on these two only when they are non-null.
     */
    private OrderDtlVo giftBigOrderDtl; // 大单位赠品详情
    private OrderDtlVo giftCenterOrderDtl; // 中单位赠品详情

    /**
     * Spreads a unit price edit to the other units when isTaxIncluded is on, copies the main
     * prices onto every per-date detail, aligns discount rates and, unless the total field called,
     * recomputes money.
     */
    private void recalculatePrices(EditText editText) {
        // Ship quantity and discount fields match no case and only run the steps after the switch.
        switch (editText.getId()) {
            /* 当编辑的售价控件对象是大单位售价控件 */
            case R.id.et_price_big:
                // Big price edits spread only in three-unit and bulk modes.
                if (goodsVo != null && goodsVo.getSaleMode() != null
                        && (goodsVo.getSaleMode().equals(Goods.SaleMode.threeUnitSales)
                        || goodsVo.getSaleMode().equals(Goods.SaleMode.bulkSales))) {
                    if (isTaxIncluded) {
                        BigDecimal smallUnitPrice = BigDecimal.ZERO;
                        // 对应的数量单位售价 = 大单位售价 / 大单位换算比例
                        if (bigOrderDtl != null && bigToSmallRatio.compareTo(BigDecimal.ZERO) == 1) {
                            // Example: a big price of 240 with 24 per big gives a small price of
                            // 10; in three-unit mode the middle price becomes 10 × 6 = 60.
                            smallUnitPrice = NumberUtils.divide(bigOrderDtl.getSalePrice(), bigToSmallRatio);
                            if (smallOrderDtl != null) {
                                smallOrderDtl.setSalePrice(smallUnitPrice);
                            }
                            if (giftSmallOrderDtl != null) {
                                giftSmallOrderDtl.setSalePrice(smallUnitPrice);
                            }
                            if (giftBigOrderDtl != null) {
                                giftBigOrderDtl.setSalePrice(bigOrderDtl.getSalePrice());
                            }
                            amountEdit.setText(NumberFormatUtils.formatToDecimal(smallUnitPrice,
                                    FieldLengthLimit.UNIT_PRICE_SCALE));

                            // Only three-unit mode has a middle price to update.
                            if (goodsVo != null && goodsVo.getSaleMode() != null && goodsVo.getSaleMode().equals(Goods.SaleMode.threeUnitSales)) {
                                if (smallOrderDtl != null && NumberUtils.isNotZero(centerToSmallRatio)
                                        && centerToSmallRatio.compareTo(BigDecimal.ZERO) == 1) {
                                    BigDecimal centerUnitPrice = NumberUtils.multiply(smallOrderDtl.getSalePrice(), centerToSmallRatio);
                                    if (centerOrderDtl != null) {
                                        centerOrderDtl.setSalePrice(centerUnitPrice);
                                    }
                                    if (giftCenterOrderDtl != null) {
                                        giftCenterOrderDtl.setSalePrice(centerUnitPrice);
                                    }
                                    centerPriceEdit.setText(NumberFormatUtils.formatToDecimal(centerUnitPrice, FieldLengthLimit.UNIT_PRICE_SCALE));
                                }
                            }
                        }
                    }
                }
                break;
            // Middle price edits spread only in three-unit mode.
            case R.id.et_price_center:
                if (goodsVo != null && goodsVo.getSaleMode() != null && goodsVo.getSaleMode().equals(Goods.SaleMode.threeUnitSales)) {
                    if (isTaxIncluded) {
                        BigDecimal smallUnitPrice = BigDecimal.ZERO;
                        // 对应的数量单位售价 = 中单位售价 / 中单位换算比例
                        if (centerOrderDtl != null && NumberUtils.isNotZero(centerToSmallRatio) && centerToSmallRatio.compareTo(BigDecimal.ZERO) == 1) {
                            // Example: a middle price of 60 with 6 per middle gives 10, and the
                            // big price becomes 10 × 24 = 240.
                            smallUnitPrice = NumberUtils.divide(centerOrderDtl.getSalePrice(), centerToSmallRatio);
                            if (smallOrderDtl != null) {
                                smallOrderDtl.setSalePrice(smallUnitPrice);
                            }
                            if (giftCenterOrderDtl != null) {
                                giftCenterOrderDtl.setSalePrice(centerOrderDtl.getSalePrice());
                            }
                            amountEdit.setText(NumberFormatUtils.formatToDecimal(smallUnitPrice,
                                    FieldLengthLimit.UNIT_PRICE_SCALE));

                            // The big price is rebuilt from the new small price.
                            if (smallOrderDtl != null && NumberUtils.isNotZero(bigToSmallRatio) && bigToSmallRatio.compareTo(BigDecimal.ZERO) == 1) {
                                BigDecimal bigUnitPrice = NumberUtils.multiply(smallOrderDtl.getSalePrice(), bigToSmallRatio);
                                if (bigOrderDtl != null) {
                                    bigOrderDtl.setSalePrice(bigUnitPrice);
                                }
                                if (giftBigOrderDtl != null) {
                                    giftBigOrderDtl.setSalePrice(bigUnitPrice);
                                }
                                bigPriceEdit.setText(NumberFormatUtils.formatToDecimal(bigUnitPrice, FieldLengthLimit.UNIT_PRICE_SCALE));
                            }
                        }
                    }
                }
                break;
            // Small price edits spread only when the big factor is positive.
            case R.id.et_price_small:
                if (isTaxIncluded) {
                    // Three-unit and bulk modes get a new big price, three-unit mode also a new
                    // middle price.
                    if (smallOrderDtl != null && bigToSmallRatio.compareTo(BigDecimal.ZERO) == 1) {
                        if (goodsVo != null && goodsVo.getSaleMode() != null
                                && (goodsVo.getSaleMode().equals(Goods.SaleMode.threeUnitSales)
                                || goodsVo.getSaleMode().equals(Goods.SaleMode.bulkSales))) {
                            // 大单位对应的售价 = 数量单位售价 * 大单位换算比例
                            BigDecimal bigUnitPrice = NumberUtils.multiply(smallOrderDtl.getSalePrice(), bigToSmallRatio);
                            if (bigOrderDtl != null) {
                                bigOrderDtl.setSalePrice(bigUnitPrice);
                            }
                            if (giftBigOrderDtl != null) {
                                giftBigOrderDtl.setSalePrice(bigUnitPrice);
                            }
                            if (giftSmallOrderDtl != null) {
                                giftSmallOrderDtl.setSalePrice(smallOrderDtl.getSalePrice());
                            }
                            bigPriceEdit.setText(NumberFormatUtils.formatToDecimal(bigUnitPrice,
                                    FieldLengthLimit.UNIT_PRICE_SCALE));
                        }

                        // Example: a small price of 10 gives 60 per middle of 6.
                        if (goodsVo != null && goodsVo.getSaleMode() != null && goodsVo.getSaleMode().equals(Goods.SaleMode.threeUnitSales)) {
                            if (smallOrderDtl != null && NumberUtils.isNotZero(centerToSmallRatio) && centerToSmallRatio.compareTo(BigDecimal.ZERO) == 1) {
                                BigDecimal centerUnitPrice = NumberUtils.multiply(smallOrderDtl.getSalePrice(), centerToSmallRatio);
                                if (centerOrderDtl != null) {
                                    centerOrderDtl.setSalePrice(centerUnitPrice);
                                }
                                if (giftCenterOrderDtl != null) {
                                    giftCenterOrderDtl.setSalePrice(centerUnitPrice);
                                }
                                centerPriceEdit.setText(NumberFormatUtils.formatToDecimal(centerUnitPrice, FieldLengthLimit.UNIT_PRICE_SCALE));
                            }
                        }
                    }
                }
                break;
            default:
                break;
        }
        // Every per-date detail gets the price of its main detail, so after any edit all dates of
        // one unit share one price; the main details must be non-null here.
        if (CollectionUtils.isNotEmpty(bigDtlList)) {
            for (int i = 0, len = bigDtlList.size(); i < len; i++) {
                bigDtlList.get(i).setSalePrice(bigOrderDtl.getSalePrice()); // 更新明细
            }
        }
        if (CollectionUtils.isNotEmpty(addedDtlList)) {
            for (int i = 0, len = addedDtlList.size(); i < len; i++) {
                addedDtlList.get(i).setSalePrice(centerOrderDtl.getSalePrice()); // 更新明细
            }
        }
        if (CollectionUtils.isNotEmpty(allDtlList)) {
            for (int i = 0, len = allDtlList.size(); i < len; i++) {
                allDtlList.get(i).setSalePrice(smallOrderDtl.getSalePrice()); // 更新明细
            }
        }
        // Aligns the three main discount rates before money is recomputed.
        syncDiscountRate();
        // Total edits skip updateTotalMoney, since it writes the total field that is being edited.
        if (editText.getId() != discountRateEdit.getId()) {
            updateTotalMoney();
        }
    }

    /**
     * Recomputes money from ship quantities: from the per-date lists when rows exist, otherwise
     * from the three main details. The sum goes into the total field and each level's sum into its
     * main detail.
     */
    private void updateTotalMoney() {
        BigDecimal bigUnitTotalMoney = BigDecimal.ZERO; // 大单位金额
        BigDecimal centerUnitTotalMoney = BigDecimal.ZERO; // 中单位商品金额
        BigDecimal smallUnitTotalMoney = BigDecimal.ZERO; // 数量单位商品金额

        // Rows exist only when some detail carried a production date.
        if (CollectionUtils.isNotEmpty(availablePeriodList)) {
            if (CollectionUtils.isNotEmpty(bigDtlList)) {
                for (int i = 0, len = bigDtlList.size(); i < len; i++) {
                    BigDecimal money = BigDecimal.ZERO;
                    /* 如果配送时当前选择的是大单位 */
                    if (bigDtlList.get(i).getShipUnit().equals(goodsVo.getLuUnit())) { // 大单位=售批计量单位
                        // Big-unit shipment: price times ship quantity.
                        money = NumberUtils.multiply(bigDtlList.get(i).getSalePrice(), bigDtlList.get(i).getShipQty());// 本单位总价（明细）= 本单位零售价 * 本单位数量

                    } else if (bigDtlList.get(i).getShipUnit().equals(goodsVo.getUnit())) { // 大单位=计量单位
                        // Base-unit shipment on a big-list entry (bulk merge): the big price
                        // divided by the big factor, times the base quantity; e.g. 240 / 24 × 30 =
                        // 300. Other modes add nothing here.
                        if (goodsVo.getSaleMode() != null && goodsVo.getSaleMode().equals(Goods.SaleMode.bulkSales)) {
                            /**
                             大散商品：
                             本单位零售价 = 售批计量单位零售价 / 售批计量单位与计量单位的倍率
                             本单位数量 = 计量数量
                             本单位总价（明细）= 本单位零售价 * 本单位数量
                             */
                            money = NumberUtils.multiply(NumberUtils.divide(bigDtlList.get(i).getSalePrice(),
                                    // 大单位与标准库存单位的转换比率为空或零返回1
                                    goodsVo.getLuQty() == null || !NumberUtils.isNotZero(goodsVo.getLuQty()) ? BigDecimal.ONE : goodsVo.getLuQty()), bigDtlList.get(i).getShipQty());

                        }
                    } else if (bigDtlList.get(i).getShipUnit().equals(goodsVo.getMidUnit())) {
                        // Middle-unit shipment on a big-list entry in three-unit mode: the big
                        // price over the big factor times the middle factor, times the quantity;
                        // e.g. 240 / 24 × 6 × 2 = 120.
                        if (goodsVo.getSaleMode() != null && goodsVo.getSaleMode().equals(Goods.SaleMode.threeUnitSales)) {
                            /*
                             * 三单位商品：
                             *  本单位零售价 = 售批计量单位零售价 / 售批计量单位与计量单位的倍率 * 中单位数量与大单位数量的倍率
                             *  本单位数量 = 计量数量
                             *  本单位总价（明细）= 本单位零售价 * 本单位数量
                             */
                            money = NumberUtils.multiply(NumberUtils.multiply(
                                    NumberUtils.divide(bigDtlList.get(i).getSalePrice(),
                                            goodsVo.getLuQty() == null || !NumberUtils.isNotZero(goodsVo.getLuQty()) ? BigDecimal.ONE : goodsVo.getLuQty()),
                                    goodsVo.getMidQty()), bigDtlList.get(i).getShipQty());

                        }
                    }

                    /* 按折扣率（百分比）折算金额，折扣率为零时按100计 */
                    money = NumberUtils.multiply(money, NumberUtils.divide(NumberUtils.isNotZero(bigDtlList.get(i).getDiscountRate())
                            ? bigDtlList.get(i).getDiscountRate() : new BigDecimal(100), new BigDecimal(100)));

                    // The per-date entry keeps its own money, and the level sum grows by it.
                    bigDtlList.get(i).setMoney(money);
                    bigUnitTotalMoney = NumberUtils.add(bigUnitTotalMoney, money);
                }

            }

            /* 累加中单位总价（明细） */
            if (CollectionUtils.isNotEmpty(addedDtlList)) {
                // Middle and small entries are priced as price times ship quantity times rate,
                // with a zero rate counted as 100.
                for (int i = 0, len = addedDtlList.size(); i < len; i++) {
                    BigDecimal money = NumberUtils.multiply(NumberUtils.multiply(addedDtlList.get(i).getSalePrice(),
                            addedDtlList.get(i).getShipQty()), NumberUtils.divide(NumberUtils.isNotZero(addedDtlList.get(i).getDiscountRate()) ? addedDtlList.get(i).getDiscountRate() : new BigDecimal(100), new BigDecimal(100)));
                    addedDtlList.get(i).setMoney(money);

                    centerUnitTotalMoney = NumberUtils.add(centerUnitTotalMoney, money);
                }

            }
            /* 累加小单位总价（明细） */
            if (CollectionUtils.isNotEmpty(allDtlList)) {
                for (int i = 0, len = allDtlList.size(); i < len; i++) {
                    BigDecimal money = NumberUtils.multiply(NumberUtils.multiply(allDtlList.get(i).getSalePrice(),
                            allDtlList.get(i).getShipQty()), NumberUtils.divide(NumberUtils.isNotZero(allDtlList.get(i).getDiscountRate()) ? allDtlList.get(i).getDiscountRate() : new BigDecimal(100), new BigDecimal(100)));
                    allDtlList.get(i).setMoney(money);

                    smallUnitTotalMoney = NumberUtils.add(smallUnitTotalMoney, money);
                }

            }
        } else {
            // 大单位订单详情不为空
            if (bigOrderDtl != null) {
                // Without rows, the main big detail is priced by its ship unit the same way as the
                // per-date entries.
                BigDecimal money = BigDecimal.ZERO; // 金额
                if (bigOrderDtl.getShipUnit().equals(goodsVo.getLuUnit())) { // 大单位=售批计量单位
                    money = NumberUtils.multiply(bigOrderDtl.getSalePrice(), bigOrderDtl.getShipQty());// 本单位总价（明细）= 本单位零售价 * 本单位数量

                } else if (bigOrderDtl.getShipUnit().equals(goodsVo.getUnit())) { // 大单位=计量单位
                    if (goodsVo.getSaleMode() != null && goodsVo.getSaleMode().equals(Goods.SaleMode.bulkSales)) {
                        /**
                        大散商品：
                        本单位零售价 = 售批计量单位零售价 / 售批计量单位与计量单位的倍率
                        本单位数量 = 计量数量
                        本单位总价（明细）= 本单位零售价 * 本单位数量
                         */
                        money = NumberUtils.multiply(NumberUtils.divide(bigOrderDtl.getSalePrice(),
                                // 大单位与标准库存单位的转换比率为空或零返回1
                                goodsVo.getLuQty() == null || !NumberUtils.isNotZero(goodsVo.getLuQty()) ? BigDecimal.ONE : goodsVo.getLuQty()), bigOrderDtl.getShipQty());

                    }
                } else if (bigOrderDtl.getShipUnit().equals(goodsVo.getMidUnit())) {
                    if (goodsVo.getSaleMode() != null && goodsVo.getSaleMode().equals(Goods.SaleMode.threeUnitSales)) {
                        /*
                         * 三单位商品：
                         *  本单位零售价 = 售批计量单位零售价 / 售批计量单位与计量单位的倍率 * 中单位数量与大单位数量的倍率
                         *  本单位数量 = 计量数量
                         *  本单位总价（明细）= 本单位零售价 * 本单位数量
                         */
                        money = NumberUtils.multiply(NumberUtils.multiply(
                                NumberUtils.divide(bigOrderDtl.getSalePrice(),
                                        goodsVo.getLuQty() == null || !NumberUtils.isNotZero(goodsVo.getLuQty()) ? BigDecimal.ONE : goodsVo.getLuQty()),
                                goodsVo.getMidQty()), bigOrderDtl.getShipQty());

                    }
                }
                /* 按折扣率（百分比）折算金额，折扣率为零时按100计 */
                money = NumberUtils.multiply(money, NumberUtils.divide(NumberUtils.isNotZero(bigOrderDtl.getDiscountRate())
                        ? bigOrderDtl.getDiscountRate() : new BigDecimal(100), new BigDecimal(100)));
                bigOrderDtl.setMoney(money);
                bigUnitTotalMoney = NumberUtils.add(bigUnitTotalMoney, money);

            }
            // 中单位订单详情不为空
            if (centerOrderDtl != null) {
                // Middle and small main details use price times ship quantity times rate.
                BigDecimal money = NumberUtils.multiply(NumberUtils.multiply(centerOrderDtl.getSalePrice(), centerOrderDtl.getShipQty()),
                        NumberUtils.divide(NumberUtils.isNotZero(centerOrderDtl.getDiscountRate()) ? centerOrderDtl.getDiscountRate() : new BigDecimal(100), new BigDecimal(100)));// 本单位总价（明细）= 本单位零售价 * 本单位数量
                centerOrderDtl.setMoney(money);
                centerUnitTotalMoney = NumberUtils.add(centerUnitTotalMoney, money);


            }

            // 小单位订单详情不为空
            if (smallOrderDtl != null) {
                BigDecimal money = NumberUtils.multiply(NumberUtils.multiply(smallOrderDtl.getSalePrice(), smallOrderDtl.getShipQty()),
                        NumberUtils.divide(NumberUtils.isNotZero(smallOrderDtl.getDiscountRate()) ? smallOrderDtl.getDiscountRate() : new BigDecimal(100), new BigDecimal(100)));// 本单位总价（明细）= 本单位零售价 * 本单位数量
                smallOrderDtl.setMoney(money);
                smallUnitTotalMoney = NumberUtils.add(smallUnitTotalMoney, money);
            }
        }
        // Sum of the three level totals; e.g. 300 + 120 + 50 = 470.
        BigDecimal total = NumberUtils.add(NumberUtils.add(bigUnitTotalMoney, centerUnitTotalMoney),
                smallUnitTotalMoney);
        // An oversized total shows a toast and stops; per-date money set above is kept but the
        // field and main details are left unchanged.
        if (FieldLengthLimit.isGreaterThanMax(total.doubleValue())) {
            ToastUtils.showShort(R.string.toast_money_beyond_max);
            return;
        }

        // Setting the total runs its watcher, which ends in recalculatePrices with the total
        // field, a path that does not come back here.
        discountRateEdit.setText(NumberFormatUtils.formatToGroupDecimal(total)); // 显示货款总额
        discountRateEdit.setSelection(discountRateEdit.getText().length()); // 光标移至最后
        // Each main detail's money becomes the sum over its level.
        bigOrderDtl.setMoney(bigUnitTotalMoney); // 更新大单位详情金额
        centerOrderDtl.setMoney(centerUnitTotalMoney); // 更新中单位详情金额
        smallOrderDtl.setMoney(smallUnitTotalMoney); // 更新小单位详情金额
    }

    /**
     * 更新整张订单的折扣率
     */
    private void syncDiscountRate() {
        // The first non-zero rate in the order big, center, small is copied to the other two; e.g.
        // big 0, center 95, small 90 makes all three 95.
        if (NumberUtils.isNotZero(bigOrderDtl.getDiscountRate()) || NumberUtils.isNotZero(centerOrderDtl.getDiscountRate())
                || NumberUtils.isNotZero(smallOrderDtl.getDiscountRate())) {
            if (NumberUtils.isNotZero(bigOrderDtl.getDiscountRate())) {
                centerOrderDtl.setDiscountRate(bigOrderDtl.getDiscountRate());
                smallOrderDtl.setDiscountRate(bigOrderDtl.getDiscountRate());

            } else if (NumberUtils.isNotZero(centerOrderDtl.getDiscountRate())) {
                bigOrderDtl.setDiscountRate(centerOrderDtl.getDiscountRate());
                smallOrderDtl.setDiscountRate(centerOrderDtl.getDiscountRate());

            } else if (NumberUtils.isNotZero(smallOrderDtl.getDiscountRate())) {
                bigOrderDtl.setDiscountRate(smallOrderDtl.getDiscountRate());
                centerOrderDtl.setDiscountRate(smallOrderDtl.getDiscountRate());

            }
        } else {
            // All zero or missing: every rate becomes 100.
            bigOrderDtl.setDiscountRate(new BigDecimal(100));
            centerOrderDtl.setDiscountRate(new BigDecimal(100));
            smallOrderDtl.setDiscountRate(new BigDecimal(100));

        }

    }

    /**
     * Writes a string resource into discountEditText and moves the cursor to the end; the discount
     * focus handler uses it for clamped values.
     */
    private void setRemarkText(int resId) {
        discountEditText.setText(getString(resId));
        discountEditText.setSelection(discountEditText.getText().toString().length());
    }

    /**
     * Takes the six per-date lists from the billing, using empty lists for those missing, then
     * makes one row per distinct non-empty production date.
     */
    private void loadAvailablePeriods() {
        /*1、生成商品零售明细、赠品零售明细列表*/
        if (billing != null) {
            // A list that is empty in the billing is replaced by a new empty list.
            allDtlList = CollectionUtils.isNotEmpty(billing.getOrderDtlSmallList()) ? billing
                    .getOrderDtlSmallList() : new ArrayList<OrderDtlVo>();
            addedDtlList = CollectionUtils.isNotEmpty(billing.getOrderDtlCenterList()) ? billing
                    .getOrderDtlCenterList() : new ArrayList<OrderDtlVo>();
            bigDtlList = CollectionUtils.isNotEmpty(billing.getOrderDtlBigList()) ? billing
                    .getOrderDtlBigList() : new ArrayList<OrderDtlVo>();
            deletedDtlList = CollectionUtils.isNotEmpty(billing.getGiftSmallList()) ? billing
                    .getGiftSmallList() : new ArrayList<OrderDtlVo>();
            giftCenter = CollectionUtils.isNotEmpty(billing.getGiftCenterList()) ? billing
                    .getGiftCenterList() : new ArrayList<OrderDtlVo>();
            confirmedDtlList = CollectionUtils.isNotEmpty(billing.getGiftBigList()) ? billing
                    .getGiftBigList() : new ArrayList<OrderDtlVo>();

        } else {
            // Without a billing all six lists start empty, so no rows appear.
            allDtlList = new ArrayList<OrderDtlVo>();
            addedDtlList = new ArrayList<OrderDtlVo>();
            bigDtlList = new ArrayList<OrderDtlVo>();
            deletedDtlList = new ArrayList<OrderDtlVo>();
            giftCenter = new ArrayList<OrderDtlVo>();
            confirmedDtlList = new ArrayList<OrderDtlVo>();


        }
        /*2、收集生产日期并过滤重复数据*/
        List<String> dateList = new ArrayList<String>();
        // Dates are collected in the order small, middle, big, small gift, middle gift, big gift,
        // skipping null entries and empty dates.
        if (CollectionUtils.isNotEmpty(allDtlList)) {
            for (OrderDtlVo dtl : allDtlList) {
                if (dtl != null && StringUtils.isNotEmpty(dtl.getProductionDate())) {
                    dateList.add(dtl.getProductionDate());
                }
            }
        }
        if (CollectionUtils.isNotEmpty(addedDtlList)) {
            for (OrderDtlVo dtl : addedDtlList) {
                if (dtl != null && StringUtils.isNotEmpty(dtl.getProductionDate())) {
                    if (dtl != null && StringUtils.isNotEmpty(dtl.getProductionDate())) {
                        dateList.add(dtl.getProductionDate());
                    }
                }
            }
        }
        if (CollectionUtils.isNotEmpty(bigDtlList)) {
            for (OrderDtlVo dtl : bigDtlList) {
                if (dtl != null && StringUtils.isNotEmpty(dtl.getProductionDate())) {
                    dateList.add(dtl.getProductionDate());
                }
            }
        }
        if (CollectionUtils.isNotEmpty(deletedDtlList)) {
            for (OrderDtlVo dtl : deletedDtlList) {
                if (dtl != null && StringUtils.isNotEmpty(dtl.getProductionDate())) {
                    dateList.add(dtl.getProductionDate());
                }
            }
        }
        if (CollectionUtils.isNotEmpty(giftCenter)) {
            for (OrderDtlVo dtl : giftCenter) {
                if (dtl != null && StringUtils.isNotEmpty(dtl.getProductionDate())) {
                    dateList.add(dtl.getProductionDate());
                }
            }
        }
        if (CollectionUtils.isNotEmpty(confirmedDtlList)) {
            for (OrderDtlVo dtl : confirmedDtlList) {
                if (dtl != null && StringUtils.isNotEmpty(dtl.getProductionDate())) {
                    dateList.add(dtl.getProductionDate());
                }
            }
        }
        // 如果列表不为空
        if (CollectionUtils.isNotEmpty(dateList)) {
            // Keeps the first occurrence of each date in order; e.g. A, B, A becomes A, B.
            Set set = new HashSet();
            List newLists = new ArrayList();
            for (Object aLists : dateList) {
                // HashSet的add方法：当Set中尚未存在相同元素时，返回true
                // 当Set中已经有相同元素时，返回false
                // 那么当Set中没有此list元素时，在将元素添加到Set的同时，将该元素加入newLists，
                // 如果已经有此list元素，也就不会将该元素加入到newLists了
                if (set.add(aLists)) {
                    newLists.add(aLists);
                }
            }
            // The deduplicated dates replace the collected list.
            dateList.clear();
            dateList.addAll(newLists);
        }
        /*3、整理产品生产日期*/
        if (CollectionUtils.isNotEmpty(dateList)) {
            //产品生产日期列表
            availablePeriodList = new ArrayList<GoodsStockAvailablePeriod>();
            // Rows carry only their date; quantities are looked up per bind.
            for (String productionDate : dateList) {
                GoodsStockAvailablePeriod availablePeriod = new GoodsStockAvailablePeriod();
                availablePeriod.setProductionDate(productionDate);
                availablePeriodList.add(availablePeriod);
            }

            // With no dates this line is not reached, availablePeriodList stays unset, and
            // updateTotalMoney falls back to the main details.
            periodAdapter.notifyDataSetChanged(availablePeriodList);
        }
    }
	private EditText giftSmallShipQtyEdit;
	private EditText giftCenterShipQtyEdit;

	/**
	 * @Description: 加载 商品近期成交价
	 */
	private void loadRecentPrices(String id) {
		// Queries recent deal prices for this goods and customer and writes the big, middle and
		// small recent prices over the sale prices refreshView put in the same labels.
		List<String> goodIds = new ArrayList<>();
		goodIds.add(goodsVo.getId());
		// Passes the base and big unit names with the goods id and the customer id.
		LoadGoodsRecentPriceListAsyncTask task = new LoadGoodsRecentPriceListAsyncTask(this, goodIds, id, goodsVo.getUnit(),
				goodsVo.getLuUnit(), false);
		task.setAsyncTaskCallback(new AsyncTaskCallback<LoadGoodsRecentPriceListAsyncTaskResult>() {
			@Override
			public void action(LoadGoodsRecentPriceListAsyncTaskResult result) {
				// A null result shows the empty-price text for all three; a non-success status
				// leaves the labels as refreshView set them.
				if (result != null) {
					if (result.getStatus() == AsyncTaskResult.SUCCESS) {
						if (CollectionUtils.isNotEmpty(result.getGoodsRecentPrices())) { // 若已查询到近期成交价
							// Only the first result is used.
							GoodsRecentPriceVo goodsRecentPrice = result.getGoodsRecentPrices().get(0);
							BigDecimal recentLuPrice = goodsRecentPrice.getRecentLuPrice();
							BigDecimal recentMidPrice = goodsRecentPrice.getRecentMidPrice();
							BigDecimal recentPrice = goodsRecentPrice.getRecentPrice();

							// Each missing price shows the empty-price text and hides its unit
							// label; each present price is formatted with the unit price scale.
							if (recentLuPrice == null) {
								recentLuPriceText.setText(R.string.recent_price_null);
								bigPriceText.setVisibility(View.GONE);
							} else {
								recentLuPriceText.setText(NumberFormatUtils.formatToSmartGroupThousandDecimal(recentLuPrice,
										FieldLengthLimit.UNIT_PRICE_SCALE));
								bigPriceText.setVisibility(View.VISIBLE);
							}
							if (recentMidPrice == null) {
								carrierText.setText(R.string.recent_price_null);
								middlePriceText.setVisibility(View.GONE);
							} else {
								carrierText.setText(NumberFormatUtils.formatToSmartGroupThousandDecimal(recentMidPrice,
										FieldLengthLimit.UNIT_PRICE_SCALE));
								middlePriceText.setVisibility(View.VISIBLE);
							}
							if (recentPrice == null) {
								contactText.setText(R.string.recent_price_null);
								orderDateText.setVisibility(View.GONE);
							} else {
								contactText.setText(NumberFormatUtils.formatToSmartGroupThousandDecimal(recentPrice,
										FieldLengthLimit.UNIT_PRICE_SCALE));
								orderDateText.setVisibility(View.VISIBLE);
							}
						} else { // 若没有查询到近期成交价
							// No recent prices at all: all three show the empty-price text and all
							// unit labels are hidden.
							recentLuPriceText.setText(R.string.recent_price_null);
							carrierText.setText(R.string.recent_price_null);
							contactText.setText(R.string.recent_price_null);
							bigPriceText.setVisibility(View.GONE);
							middlePriceText.setVisibility(View.GONE);
							orderDateText.setVisibility(View.GONE);
						}
					}
				} else {
					// Same display as when no prices were found.
					recentLuPriceText.setText(R.string.recent_price_null);
					carrierText.setText(R.string.recent_price_null);
					contactText.setText(R.string.recent_price_null);
					bigPriceText.setVisibility(View.GONE);
					middlePriceText.setVisibility(View.GONE);
					orderDateText.setVisibility(View.GONE);
				}
			}
		});
		task.execute();
	}

	/**
	 * @Description: 加载 赠品库存类型
	 */
	public void loadGiftType() {
		// On failure the error is shown and nothing is stored; on success the names are kept and
		// settingSelector rebuilds the option lists.
		LoadGiftTypeListAsyncTask loadGiftTypeListAsyncTask = new LoadGiftTypeListAsyncTask(this); // 加载赠品类型的异步任务
		loadGiftTypeListAsyncTask.setAsyncTaskCallback(new AsyncTaskCallback<LoadGiftTypeListAsyncTaskResult>() {
			@Override
			public void action(LoadGiftTypeListAsyncTaskResult result) {
				if (result.getStatus() != AsyncTaskResult.SUCCESS) {
					AsyncTaskUtils.handleMessage(LogisticalAvailablePeriodDeliveryActivity.this, result, Common.LOAD); // 显示错误时的提示框
					return;
				}

				// 保存数据到界面
				giftTypes = result.getGiftTypes();
				// 加载选择器数据
				settingSelector();
			}
		});
		loadGiftTypeListAsyncTask.execute();
	}

	/**
	 * @Description: 加载退货原因
	 */
	public void loadReturnGoodsReason() {
		// Same pattern as loadGiftType, for return reasons; it only runs on bill type 41 or return
		// billing.
		LoadReturnReasonListAsyncTask loadReturnReasonAsyncTask = new LoadReturnReasonListAsyncTask(this);
		loadReturnReasonAsyncTask.setAsyncTaskCallback(new AsyncTaskCallback<LoadReturnReasonListAsyncTaskResult>() {
			@Override
			public void action(LoadReturnReasonListAsyncTaskResult result) {
				if (result.getStatus() != AsyncTaskResult.SUCCESS) {
					AsyncTaskUtils.handleMessage(LogisticalAvailablePeriodDeliveryActivity.this, result, Common.LOAD); // 显示错误时的提示框
					return;
				}

				// 保存数据到界面
				deliveryOptionNames = result.getReturnReasons();
				// 加载选择器数据
				settingSelector();
			}
		});
		loadReturnReasonAsyncTask.execute();
	}

	/**
	 * @Description: 退货原因/赠品库存类型
	 */
	public void settingSelector() {
		// Called by both loaders in whichever order they finish; each call rebuilds every list
		// that has data and resets the displayed choice.
		if (CollectionUtils.isNotEmpty(deliveryOptionNames)) {
			int index;
			deliverySelectorList = new ArrayList<>();
			// The first reason is the default, replaced below on bill types 2 and 41 and return
			// billing by the first non-null main or gift detail's reason, even when that reason is
			// empty.
			deliveryDateText.setText(ObjectUtils.toString(deliveryOptionNames.get(0)));
			int deliveryOptionNamesSize = deliveryOptionNames.size();
			for (index = 0; index < deliveryOptionNamesSize; index++) {
				selectedCustomer = new SelectorObject();
				selectedCustomer.setName(deliveryOptionNames.get(index));
				deliverySelectorList.add(selectedCustomer);
			}
			// Bill type 2 is included here even without return billing.
			if ((billType == 2) || (billType == 41) || billingReturn) {
				if (bigOrderDtl != null) {
					deliveryDateText.setText(ObjectUtils.toString(bigOrderDtl.getReturnReason()));
				} else if (centerOrderDtl != null) {
					deliveryDateText.setText(ObjectUtils.toString(centerOrderDtl.getReturnReason()));
				} else if (smallOrderDtl != null) {
					deliveryDateText.setText(ObjectUtils.toString(smallOrderDtl.getReturnReason()));
				} else if (bigGiftDtl != null) {
					deliveryDateText.setText(ObjectUtils.toString(bigGiftDtl.getReturnReason()));
				} else if (centerGiftDtl != null) {
					deliveryDateText.setText(ObjectUtils.toString(centerGiftDtl.getReturnReason()));
				} else if (giftSmallOrderDtl != null) {
					deliveryDateText.setText(ObjectUtils.toString(giftSmallOrderDtl.getReturnReason()));
				}
			}
		}
		// A fixed default label is shown first, then replaced by the first non-empty gift type on
		// a gift detail.
		if (CollectionUtils.isNotEmpty(giftTypes)) {
			int index;
			giftTypeOptions = new ArrayList<>();
			giftTypeView.setText("标准");

			int giftTypesSize = giftTypes.size();
			for (index = 0; index < giftTypesSize; index++) {
				selectedCustomer = new SelectorObject();
				selectedCustomer.setName(giftTypes.get(index));
				giftTypeOptions.add(selectedCustomer);
			}
			// Same order as in initData: big, center, small gift.
			if (bigGiftDtl != null && StringUtils.isNotEmpty(bigGiftDtl.getGiftType())) {
				giftTypeView.setText(ObjectUtils.toString(bigGiftDtl.getGiftType()));
			} else if (centerGiftDtl != null && StringUtils.isNotEmpty(centerGiftDtl.getGiftType())) {
				giftTypeView.setText(ObjectUtils.toString(centerGiftDtl.getGiftType()));
			} else if (giftSmallOrderDtl != null && StringUtils.isNotEmpty(giftSmallOrderDtl.getGiftType())) {
				giftTypeView.setText(ObjectUtils.toString(giftSmallOrderDtl.getGiftType()));
			}
		}
	}

	/**
	 * Rebuilds goodsVo from the billing when no goods came in, then, with a billing, picks each of
	 * the six main and gift details and writes prices, ship quantities, sale quantities, discount
	 * and unit labels into the fields.
	 */
	public void refreshView() {
		// The rebuilt goods copies only the fields set here; sale mode is not among them, so the
		// mode-dependent branches take their no-mode paths.
		if (goodsVo == null && billing != null && billing.haveData()) {
			OrderDtlVo billingOrderDtl = billing.getOrderDtl();
			goodsVo = new GoodsVo();
			goodsVo.setId(billingOrderDtl.getGoods());
			goodsVo.setName(billingOrderDtl.getGoodsName());
			goodsVo.setHasStockDtl(billingOrderDtl.getHasStockDtl());
			goodsVo.setOrderQty(billingOrderDtl.getOrderQty());
			goodsVo.setLuOrderQty(billingOrderDtl.getLuOrderQty());
			goodsVo.setQty(billingOrderDtl.getQty());
			goodsVo.setLuQty(billingOrderDtl.getLuQty());
			goodsVo.setMidQty(billingOrderDtl.getMidQty());
			goodsVo.setPrice(billingOrderDtl.getPrice());
			goodsVo.setLuPrice(billingOrderDtl.getLuPrice());
			goodsVo.setUnit(billingOrderDtl.getUnit());
			goodsVo.setMidUnit(billingOrderDtl.getMidUnit());
			goodsVo.setLuUnit(billingOrderDtl.getLuUnit());
			goodsVo.setCategoryName(billingOrderDtl.getCategoryName());
			goodsVo.setBrandName(billingOrderDtl.getBrandName());
			goodsVo.setSpec(billingOrderDtl.getSpec());
			goodsVo.setCode(billingOrderDtl.getCode());
			goodsVo.setBarcode(billingOrderDtl.getBarcode());
			goodsVo.setHeaderImageUrl(billingOrderDtl.getHeaderImageUrl());
			goodsVo.setEnableMultiUnit(billingOrderDtl.getEnableMultiUnit());
			goodsVo.setMinSalePrice(billingOrderDtl.getMinSalePrice());
			goodsVo.setMaxSalePrice(billingOrderDtl.getMaxSalePrice());
		}
		// Without a billing only the name and category line are shown.
		if (goodsVo != null) {
			goodsNameText.setText(ObjectUtils.toString(goodsVo.getName()));
			totalAmountText.setText(getTypeBrandSpec());
			if (billing != null) {
				// Each detail falls back to one built from goodsVo when the billing has none.
				bigOrderDtl = billing.getOrderDtlBig() != null ? billing.getOrderDtlBig()
						: OrderUtils.getOrderDtlBig(goodsVo);
				// The sale price is shown in the recent price label until loadRecentPrices
				// replaces it.
				recentLuPriceText.setText(NumberFormatUtils.formatToSmartGroupThousandDecimal(bigOrderDtl.getSalePrice(),
						FieldLengthLimit.UNIT_PRICE_SCALE));
				bigPriceEdit
						.setText(getEtText(bigOrderDtl.getSalePrice(), FieldLengthLimit.UNIT_PRICE_SCALE));

				centerOrderDtl = billing.getOrderDtlCenter() != null ? billing.getOrderDtlCenter()
						: OrderUtils.getOrderDtlCenter(goodsVo);
				carrierText.setText(NumberFormatUtils
						.formatToSmartGroupThousandDecimal(centerOrderDtl.getSalePrice(), FieldLengthLimit.UNIT_PRICE_SCALE));
				centerPriceEdit.setText(getEtText(centerOrderDtl.getSalePrice(),
						FieldLengthLimit.UNIT_PRICE_SCALE));

				smallOrderDtl = billing.getOrderDtlSmall() != null ? billing.getOrderDtlSmall()
						: OrderUtils.getOrderDtlSmall(goodsVo);
				contactText.setText(NumberFormatUtils
						.formatToSmartGroupThousandDecimal(smallOrderDtl.getSalePrice(), FieldLengthLimit.UNIT_PRICE_SCALE));
				amountEdit.setText(
						getEtText(smallOrderDtl.getSalePrice(), FieldLengthLimit.UNIT_PRICE_SCALE));

				// Ship texts: with both big and small sale quantities each shows its own; with
				// only one, its ship quantity goes to the big or small field according to its ship
				// unit.
				String bigNum = "", smallNum = "";
				if (bigOrderDtl != null && NumberUtils.isNotZero(bigOrderDtl.getSaleQty()) && smallOrderDtl != null
						&& NumberUtils.isNotZero(smallOrderDtl.getSaleQty())) {
					bigNum = NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(bigOrderDtl.getShipQty())
							.replaceAll(",", "");
					smallNum = NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(smallOrderDtl.getShipQty())
							.replaceAll(",", "");
				} else if (bigOrderDtl != null && NumberUtils.isNotZero(bigOrderDtl.getSaleQty())) {
					// e.g. a big-only line shipped as 30 in the base unit after a bulk merge shows
					// 30 in the small field.
					if (StringUtils.isNotEmpty(bigOrderDtl.getShipUnit())
							&& bigOrderDtl.getShipUnit().equals(goodsVo.getLuUnit())) {
						bigNum = NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(bigOrderDtl.getShipQty())
								.replaceAll(",", "");
					} else if (StringUtils.isNotEmpty(bigOrderDtl.getShipUnit())
							&& bigOrderDtl.getShipUnit().equals(goodsVo.getUnit())) {
						smallNum = NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(bigOrderDtl.getShipQty())
								.replaceAll(",", "");
					}
				} else if (smallOrderDtl != null && NumberUtils.isNotZero(smallOrderDtl.getSaleQty())) {
					if (StringUtils.isNotEmpty(smallOrderDtl.getShipUnit())
							&& smallOrderDtl.getShipUnit().equals(goodsVo.getLuUnit())) {
						bigNum = NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(smallOrderDtl.getShipQty())
								.replaceAll(",", "");
					} else if (StringUtils.isNotEmpty(smallOrderDtl.getShipUnit())
							&& smallOrderDtl.getShipUnit().equals(goodsVo.getUnit())) {
						smallNum = NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(smallOrderDtl.getShipQty())
								.replaceAll(",", "");
					}
				}
				// Minus signs are removed so return quantities show as positive numbers.
				if (StringUtils.isNotEmpty(bigNum)) {
					bigNum = bigNum.replace("-", "");
				}
				bigShipQtyEdit.setText(getEtText(bigNum));
				if (StringUtils.isNotEmpty(smallNum)) {
					smallNum = smallNum.replace("-", "");
				}
				freightEdit.setText(getEtText(smallNum));

				// 中单位发货数量
				String centNum = NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(centerOrderDtl.getShipQty())
						.replaceAll(",", "");
				if (centNum != null) {
					centNum = centNum.replace("-", "");
				}
				centerShipQtyEdit.setText(getEtText(centNum));

				// A user preference, true by default, chooses whether the big or the small field
				// gets focus.
				if (SharedPreferencesUtils.getBoolean(this, "user", "is_default_big_num_print", true)) {
					bigShipQtyEdit.requestFocus();
				} else {
					freightEdit.requestFocus();
				}

				// The first non-zero rate, big before center before small, becomes both the
				// default and the opening rate; e.g. center 95 sets both to 95.
				if (NumberUtils.isNotZero(bigOrderDtl.getDiscountRate())) {
					discountEditText.setText(NumberFormatUtils
							.formatToSmartGroupNoDecimalPlaceDecimal(bigOrderDtl.getDiscountRate()));
					defaultDiscountRate = bigOrderDtl.getDiscountRate();
					currentDiscountRate = bigOrderDtl.getDiscountRate();
				} else if (NumberUtils.isNotZero(centerOrderDtl.getDiscountRate())) {
					discountEditText.setText(NumberFormatUtils
							.formatToSmartGroupNoDecimalPlaceDecimal(centerOrderDtl.getDiscountRate()));
					defaultDiscountRate = centerOrderDtl.getDiscountRate();
					currentDiscountRate = centerOrderDtl.getDiscountRate();
				} else if (NumberUtils.isNotZero(smallOrderDtl.getDiscountRate())) {
					discountEditText.setText(NumberFormatUtils
							.formatToSmartGroupNoDecimalPlaceDecimal(smallOrderDtl.getDiscountRate()));
					defaultDiscountRate = smallOrderDtl.getDiscountRate();
					currentDiscountRate = smallOrderDtl.getDiscountRate();
				} else {
					// 若没有优惠率，使用默认优惠率
					discountEditText.setText(
							NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(defaultDiscountRate));
					// Without any rate the intent's default is shown and written to all three main
					// details.
					currentDiscountRate = defaultDiscountRate;
					bigOrderDtl.setDiscountRate(defaultDiscountRate);
					centerOrderDtl.setDiscountRate(defaultDiscountRate);
					smallOrderDtl.setDiscountRate(defaultDiscountRate);
				}

				// Bill type 41 and type 2 returns relabel the ship column.
				if ((billType == 41) || (billType == 2 && billingReturn)) {
					((TextView) findViewById(R.id.tv_ship_num)).setText(R.string.ship_return_num);
				}

				// Gift details fall back to ones built from goodsVo, like the main details.
				bigGiftDtl = billing.getGiftBig() != null ? billing.getGiftBig() : OrderUtils.getGiftBig(goodsVo);
				// 大单位
				String giftNumBig = NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(bigGiftDtl.getShipQty())
						.replaceAll(",", "");
				if (giftNumBig != null) {
					giftNumBig = giftNumBig.replace("-", "");
				}
				giftBigShipQtyEdit.setText(getEtText(giftNumBig));
				// 中单位
				centerGiftDtl = billing.getGiftCenter() != null ? billing.getGiftCenter()
						: OrderUtils.getGiftCenter(goodsVo);
				// Unlike the big and small gift fields, the middle gift field is filled from the
				// sale quantity.
				String giftCenterNum = NumberFormatUtils
						.formatToSmartGroupNoDecimalPlaceDecimal(centerGiftDtl.getSaleQty()).replaceAll(",", "");
				if (giftCenterNum != null) {
					giftCenterNum = giftCenterNum.replace("-", "");
				}
				giftCenterShipQtyEdit.setText(getEtText(giftCenterNum));
				// 小单位
				giftSmallOrderDtl = billing.getGiftSmall() != null ? billing.getGiftSmall()
						: OrderUtils.getGiftSmall(goodsVo);
				String giftNumSmall = NumberFormatUtils
						.formatToSmartGroupNoDecimalPlaceDecimal(giftSmallOrderDtl.getShipQty()).replaceAll(",", "");
				if (giftNumSmall != null) {
					giftNumSmall = giftNumSmall.replace("-", "");
				}
				giftSmallShipQtyEdit.setText(getEtText(giftNumSmall));

				// Sale quantities of all six details go to the sale labels through
				// setSaleQtyTexts.
				String reOrderQty = NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(bigOrderDtl.getSaleQty());
				String reOrderLuQty = NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(centerOrderDtl.getSaleQty());
				String reOrderMidQty = NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(smallOrderDtl.getSaleQty());

				String reGiftNumBig = NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(bigGiftDtl.getSaleQty());
				String reGiftNumCent = NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(centerGiftDtl.getSaleQty());
				String reGiftNumSmall = NumberFormatUtils
						.formatToSmartGroupNoDecimalPlaceDecimal(giftSmallOrderDtl.getSaleQty());
				setSaleQtyTexts(reOrderQty, reOrderLuQty, reOrderMidQty, reGiftNumBig, reGiftNumCent, reGiftNumSmall);

				// 优惠金额 = 金额 * 优惠率 / 100
				BigDecimal sum = NumberUtils.add(NumberUtils.add(bigOrderDtl.getMoney(), centerOrderDtl.getMoney()),
						smallOrderDtl.getMoney());
				BigDecimal discount;
				BigDecimal hundred = new BigDecimal(100);
				// The first non-null rate, big before center before small, else the default,
				// decides the discount figure.
				if (bigOrderDtl.getDiscountRate() != null) {
					discount = NumberUtils.multiply(sum, bigOrderDtl.getDiscountRate()).divide(hundred);
				} else if (centerOrderDtl.getDiscountRate() != null) {
					discount = NumberUtils.multiply(sum, centerOrderDtl.getDiscountRate()).divide(hundred);
				} else if (smallOrderDtl.getDiscountRate() != null) {
					discount = NumberUtils.multiply(sum, smallOrderDtl.getDiscountRate()).divide(hundred);
				} else {
					discount = NumberUtils.multiply(sum, defaultDiscountRate).divide(hundred);
				}
				// 优惠金额: the screen has no box for it, and depositEdit is the center gift box
				// filled above, so the discount is not written there.
				// 设置单位显示
				setShowPriceUnit(bigOrderDtl.getSaleUnit(), centerOrderDtl.getSaleUnit(), smallOrderDtl.getSaleUnit());
			}
		}
	}

	/**
	 * @Description: 按商品的销售模式显示销售数量，并隐藏用不到的控件
	 */
	private void setSaleQtyTexts(String reOrderQty, String reOrderLuQty, String reOrderMidQty, String reGiftNumBig,
			String reGiftNumCent, String reGiftNumSmall) {
		// Three-unit mode shows all six sale labels; the other modes fill their labels and hide
		// the fields for units they do not use.
		if (goodsVo != null && goodsVo.getSaleMode() != null
				&& goodsVo.getSaleMode().equals(Goods.SaleMode.threeUnitSales)) { // 商品为三单位销售
			bigSaleQtyText.setText(reOrderQty);
			addressText.setText(reOrderLuQty);
			paymentTermText.setText(reOrderMidQty);
			giftBigSaleQtyText.setText(reGiftNumBig);
			giftCenterSaleQtyText.setText(reGiftNumCent);
			giftNumSmallView.setText(reGiftNumSmall);
		} else if (goodsVo != null && goodsVo.getSaleMode() != null
				&& goodsVo.getSaleMode().equals(Goods.SaleMode.bulkSales)) { // 散称
			// Bulk mode has no middle unit, so every middle field and label is hidden.
			bigSaleQtyText.setText(reOrderQty);
			paymentTermText.setText(reOrderMidQty);
			giftBigSaleQtyText.setText(reGiftNumBig);
			giftNumSmallView.setText(reGiftNumSmall);

			addressText.setVisibility(View.GONE);
			giftCenterSaleQtyText.setVisibility(View.GONE);
			centerPriceEdit.setVisibility(View.GONE);
			centerShipQtyEdit.setVisibility(View.GONE);
			giftCenterShipQtyEdit.setVisibility(View.GONE);
			middlePriceText.setVisibility(View.GONE);
			centerUnitView.setVisibility(View.GONE);
		} else if (goodsVo != null && goodsVo.getSaleMode() != null
				&& goodsVo.getSaleMode().equals(Goods.SaleMode.entireSales)) { // 整件销售
			// Whole-piece mode shows only the big labels and hides middle and small fields.
			bigSaleQtyText.setText(reOrderQty);
			giftBigSaleQtyText.setText(reGiftNumBig);

			addressText.setVisibility(View.GONE);
			giftCenterSaleQtyText.setVisibility(View.GONE);
			centerPriceEdit.setVisibility(View.GONE);
			centerShipQtyEdit.setVisibility(View.GONE);
			giftCenterShipQtyEdit.setVisibility(View.GONE);
			paymentTermText.setVisibility(View.GONE);
			giftNumSmallView.setVisibility(View.GONE);
			amountEdit.setVisibility(View.GONE);
			freightEdit.setVisibility(View.GONE);
			giftSmallShipQtyEdit.setVisibility(View.GONE);
			middlePriceText.setVisibility(View.GONE);
			centerUnitView.setVisibility(View.GONE);
			orderDateText.setVisibility(View.GONE);
			entireRowTitle.setVisibility(View.GONE);
		} else { // 其他情况默认为 小单位销售
			// Small-only or unknown mode shows only the small labels and hides big and middle
			// fields.
			paymentTermText.setText(reOrderMidQty);
			giftNumSmallView.setText(reGiftNumSmall);

			bigSaleQtyText.setVisibility(View.GONE);
			giftBigSaleQtyText.setVisibility(View.GONE);
			bigPriceEdit.setVisibility(View.GONE);
			bigShipQtyEdit.setVisibility(View.GONE);
			giftBigShipQtyEdit.setVisibility(View.GONE);
			addressText.setVisibility(View.GONE);
			giftCenterSaleQtyText.setVisibility(View.GONE);
			centerPriceEdit.setVisibility(View.GONE);
			centerShipQtyEdit.setVisibility(View.GONE);
			giftCenterShipQtyEdit.setVisibility(View.GONE);
			bigPriceText.setVisibility(View.GONE);
			bigUnitText.setVisibility(View.GONE);
			middlePriceText.setVisibility(View.GONE);
			centerUnitView.setVisibility(View.GONE);

		}
	}

    /**
     * Zero or missing values give an empty string so the field shows its hint; e.g. 1200 formatted
     * with grouping becomes "1,200", returned as "1200".
     */
    public String getEtText(BigDecimal value, int... precisions) {
        if (NumberUtils.isNotZero(value)) {
            return NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(value, precisions).replaceAll(",", "");
        }
        return "";
    }

    /**
     * Removes commas and returns empty for zero; value must be non-null.
     */
    public String getEtText(String value) {
        String trimNumber = value.replaceAll(",", "");
        if (NumberUtils.isNotZero(trimNumber)) {
            return trimNumber;
        }
        return "";
    }

    /**
     * Joins category, brand and spec with slashes, dropping empty parts; e.g. category A and brand
     * B with no spec give "A/B/" trimmed to "A/B". goodsVo must be non-null.
     */
    public String getTypeBrandSpec() {
        String typeBrandSpec = "";
        if (StringUtils.isNotEmpty(goodsVo.getCategoryName())) {
            typeBrandSpec = goodsVo.getCategoryName() + "/";
        }
        if (StringUtils.isNotEmpty(goodsVo.getBrandName())) {
            typeBrandSpec = typeBrandSpec + goodsVo.getBrandName() + "/";
        }
        if (StringUtils.isNotEmpty(goodsVo.getSpec())) {
            typeBrandSpec = typeBrandSpec + goodsVo.getSpec();
        } else if (typeBrandSpec.length() > 0) {
            // Removes the trailing slash left when there is no spec.
            typeBrandSpec = typeBrandSpec.substring(0, typeBrandSpec.length() - 1);
        }
        return typeBrandSpec;
    }

    /**
     * Each label is set only when its unit name is non-empty.
     */
    public void setShowPriceUnit(String bigUnitName, String centerUnitName, String smallUnitName) {
        // 销售价单位
        if (StringUtils.isNotEmpty(bigUnitName)) {
            // The currency string, a slash and the unit name form the price unit text.
            bigPriceText.setText(getString(R.string.yuan) + "/" + bigUnitName);
            bigUnitText.setText(bigUnitName + "(大)");
        }
        if (StringUtils.isNotEmpty(centerUnitName)) {
            middlePriceText.setText(getString(R.string.yuan) + "/" + centerUnitName);
            centerUnitView.setText(centerUnitName + "(中)");
        }
        if (StringUtils.isNotEmpty(smallUnitName)) {
            orderDateText.setText(getString(R.string.yuan) + "/" + smallUnitName);
            entireRowTitle.setText(smallUnitName + "(小)");
        }
    }

    @Override
    public void onClick(View view) {
        NBSActionInstrumentation.onClickEventEnter(view, this);
        switch (view.getId()) {
            // Opens the common selector with the current reason preselected; the result returns
            // under Common.RETURN_GOODS_REASON.
            case R.id.tr_return_goods_reason://退货原因选择
                startSelectorActivity(R.string.title_select_return_goods_reason, deliveryDateText.getText().toString(), deliverySelectorList, Common.RETURN_GOODS_REASON);
                break;
            case R.id.et_price_big:
            case R.id.et_price_center:
            case R.id.et_price_small:
                // isFirst is false once initData has run, so after setup every tap on a price
                // field shows this toast.
                if (!isFirst || BooleanUtils.isFalse(PrincipalUtils.getEnablePriceChange(this)) ||
                        (hasPriceType && StringUtils.isNotEmpty(customerName) && customerName.equals("1"))) {
                    ToastUtils.showLong(R.string.toast_this_goods_not_update_price);
                }
                break;
            // Sends the customer, goods, current price text and price source to the price
            // selection screen; whole-piece mode sends the big price, other modes the small price.
            case R.id.tv_price_type:
                    Bundle bundle = new Bundle();
                    bundle.putString("customer_id", customerId);
                    bundle.putString("goods_id", goodsId);
                    if(goodsVo!=null&&goodsVo.getSaleMode()!=null&&goodsVo.getSaleMode().equals(Goods.SaleMode.entireSales)){
                    bundle.putString("select_value",ObjectUtils.toString(bigPriceEdit.getText().toString()));
                    }else{
                        bundle.putString("select_value",ObjectUtils.toString(amountEdit.getText().toString()));
                    }
                    bundle.putString("price_source", priceSource);
                    // 0x21 is 33, the code onActivityResult handles for the selected goods price.
                    startActivityForResult(GoodsPriceSelectActivity.class, bundle, 0x21);
                break;

            case R.id.tr_gift_type://赠品类型
                // 0x80 is 128, the code onActivityResult handles for the gift type.
                startSelectorActivity(R.string.title_select_gift_type, giftTypeView.getText().toString(), giftTypeOptions, 0x80);
                break;
            case R.id.tv_confirm:
                // Confirm always passes the price-limit check first.
                checkPriceLimitThenConfirm();
                break;
            default:
                break;
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    /**
     * Return bills confirm directly. On sale bills the limits apply only when isSaved:
     * customerCode "1" with a new order blocks an out-of-range price, "0" asks whether to
     * continue. The first unit with a sale quantity, big before center before small, decides which
     * price is checked.
     */
    private void checkPriceLimitThenConfirm() {
        if (billType == 41 || billingReturn) {
            confirm();
        } else {
            BigDecimal currentPrice, minSalePrice, maxSalePrice;
            // Any other combination of flags confirms without checking.
            if (isSaved && StringUtils.isNotEmpty(customerCode) && customerCode.equals("1") && BooleanUtils.isTrue(isNewOrder)) {
                // A missing price counts as zero, so a limit above zero blocks it.
                if (bigOrderDtl != null && NumberUtils.isNotZero(bigOrderDtl.getSaleQty())) {
                    currentPrice = bigOrderDtl.getSalePrice() != null ? bigOrderDtl.getSalePrice() : BigDecimal.ZERO;
                    minSalePrice = bigOrderDtl.getMinSalePrice();
                    maxSalePrice = bigOrderDtl.getMaxSalePrice();

                    // compareTo returning -1 means below the minimum, 1 above the maximum.
                    if (minSalePrice != null && currentPrice.compareTo(minSalePrice) == -1) {
                        DialogUtils.showUserDefinedDialog(this, R.string.tips, "[已超过该商品：" + bigOrderDtl.getGoodsName() +
                                        "的整件销售价下限：" + NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(minSalePrice) + "！]，不能下单。",
                                R.string.dialog_confirm, R.string.cancel, false, new DialogUtils.ExecuteInOnClickListener() {
                                    @Override
                                    public void onClick(int id) {
                                        // Pressing yes only dismisses loading; confirm is not
                                        // called.
                                        if (id == R.id.tv_yes) {
                                            dismissLoading();
                                        }
                                    }
                                });
                    } else if (maxSalePrice != null && currentPrice.compareTo(maxSalePrice) == 1) {
                        DialogUtils.showUserDefinedDialog(this, R.string.tips, "[已超过该商品：" + bigOrderDtl.getGoodsName() +
                                        "的整件销售价上限：" + NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(maxSalePrice) + "！]，不能下单。",
                                R.string.dialog_confirm, R.string.cancel, false, new DialogUtils.ExecuteInOnClickListener() {
                                    @Override
                                    public void onClick(int id) {
                                        if (id == R.id.tv_yes) {
                                            dismissLoading();
                                        }
                                    }
                                });
                    } else {
                        confirm();
                    }
                } else if (centerOrderDtl != null && NumberUtils.isNotZero(centerOrderDtl.getSaleQty())) {
                    currentPrice = centerOrderDtl.getSalePrice() != null ? centerOrderDtl.getSalePrice() : BigDecimal.ZERO;
                    minSalePrice = centerOrderDtl.getMinSalePrice();
                    maxSalePrice = centerOrderDtl.getMaxSalePrice();
                    if (minSalePrice != null) {
                        // Limits are scaled as big-unit prices; e.g. a minimum of 240 with 24 per
                        // big and 6 per middle gives 240 / 24 × 6 = 60.
                        minSalePrice = NumberUtils.multiply(NumberUtils.divide(minSalePrice, bigToSmallRatio), centerToSmallRatio);
                    }
                    if (maxSalePrice != null) {
                        maxSalePrice = NumberUtils.multiply(NumberUtils.divide(maxSalePrice, bigToSmallRatio), centerToSmallRatio);
                    }

                    if (minSalePrice != null && currentPrice.compareTo(minSalePrice) == -1) {
                        DialogUtils.showUserDefinedDialog(this, R.string.tips, "[已超过该商品：" + centerOrderDtl.getGoodsName() +
                                        "的中包销售价下限：" + NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(minSalePrice) + "！]，不能下单。",
                                R.string.dialog_confirm, R.string.cancel, false, new DialogUtils.ExecuteInOnClickListener() {
                                    @Override
                                    public void onClick(int id) {
                                        if (id == R.id.tv_yes) {
                                            dismissLoading();
                                        }
                                    }
                                });
                    } else if (maxSalePrice != null && currentPrice.compareTo(maxSalePrice) == 1) {
                        DialogUtils.showUserDefinedDialog(this, R.string.tips, "[已超过该商品：" + centerOrderDtl.getGoodsName() +
                                        "的中包销售价上限：" + NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(maxSalePrice) + "！]，不能下单。",
                                R.string.dialog_confirm, R.string.cancel, false, new DialogUtils.ExecuteInOnClickListener() {
                                    @Override
                                    public void onClick(int id) {
                                        if (id == R.id.tv_yes) {
                                            dismissLoading();
                                        }
                                    }
                                });
                    } else {
                        confirm();
                    }
                } else if (smallOrderDtl != null && NumberUtils.isNotZero(smallOrderDtl.getSaleQty())) {
                    currentPrice = smallOrderDtl.getSalePrice() != null ? smallOrderDtl.getSalePrice() : BigDecimal.ZERO;
                    minSalePrice = smallOrderDtl.getMinSalePrice();
                    maxSalePrice = smallOrderDtl.getMaxSalePrice();
                    if (minSalePrice != null) {
                        // Small-unit limits are the big-unit limits divided by the big factor;
                        // e.g. 240 / 24 = 10.
                        minSalePrice = NumberUtils.divide(minSalePrice, bigToSmallRatio);
                    }
                    if (maxSalePrice != null) {
                        maxSalePrice = NumberUtils.divide(maxSalePrice, bigToSmallRatio);
                    }

                    if (minSalePrice != null && currentPrice.compareTo(minSalePrice) == -1) {
                        DialogUtils.showUserDefinedDialog(this, R.string.tips, "[已超过该商品：" + smallOrderDtl.getGoodsName() +
                                        "的散件销售价下限：" + NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(minSalePrice) + "！]，不能下单。",
                                R.string.dialog_confirm, R.string.cancel, false, new DialogUtils.ExecuteInOnClickListener() {
                                    @Override
                                    public void onClick(int id) {
                                        if (id == R.id.tv_yes) {
                                            dismissLoading();
                                        }
                                    }
                                });
                    } else if (maxSalePrice != null && currentPrice.compareTo(maxSalePrice) == 1) {
                        DialogUtils.showUserDefinedDialog(this, R.string.tips, "[已超过该商品：" + smallOrderDtl.getGoodsName() +
                                        "的散件销售价上限：" + NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(maxSalePrice) + "！]，不能下单。",
                                R.string.dialog_confirm, R.string.cancel, false, new DialogUtils.ExecuteInOnClickListener() {
                                    @Override
                                    public void onClick(int id) {
                                        if (id == R.id.tv_yes) {
                                            dismissLoading();
                                        }
                                    }
                                });
                    } else {
                        confirm();
                    }
                } else {
                    confirm();
                }
            } else if (isSaved && StringUtils.isNotEmpty(customerCode) && customerCode.equals("0")) {
                // Code "0": the same checks, but the dialog lets the user continue.
                if (bigOrderDtl != null && NumberUtils.isNotZero(bigOrderDtl.getSaleQty())) {
                    currentPrice = bigOrderDtl.getSalePrice() != null ? bigOrderDtl.getSalePrice() : BigDecimal.ZERO;
                    minSalePrice = bigOrderDtl.getMinSalePrice();
                    maxSalePrice = bigOrderDtl.getMaxSalePrice();

                    // Yes confirms the line, no dismisses loading.
                    if (minSalePrice != null && currentPrice.compareTo(minSalePrice) == -1) {
                        DialogUtils.showUserDefinedDialog(this, R.string.tips, "[已超过该商品：" + bigOrderDtl.getGoodsName() +
                                "的整件销售价下限：" + NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(minSalePrice) + "！]" +
                                "  是否继续？", R.string.yes, R.string.deny, true, new DialogUtils.ExecuteInOnClickListener() {
                            @Override
                            public void onClick(int id) {
                                switch (id) {
                                    case R.id.tv_yes:
                                        confirm();
                                        break;
                                    case R.id.tv_no:
                                        dismissLoading();
                                        break;
                                    default:
                                        break;
                                }
                            }
                        });
                    } else if (maxSalePrice != null && currentPrice.compareTo(maxSalePrice) == 1) {
                        DialogUtils.showUserDefinedDialog(this, R.string.tips, "[已超过该商品：" + bigOrderDtl.getGoodsName() +
                                "的整件销售价上限：" + NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(maxSalePrice) + "！]" +
                                "  是否继续？", R.string.yes, R.string.deny, true, new DialogUtils.ExecuteInOnClickListener() {
                            @Override
                            public void onClick(int id) {
                                switch (id) {
                                    case R.id.tv_yes:
                                        confirm();
                                        break;
                                    case R.id.tv_no:
                                        dismissLoading();
                                        break;
                                    default:
                                        break;
                                }
                            }
                        });
                    } else {
                        confirm();
                    }
                } else if (centerOrderDtl != null && NumberUtils.isNotZero(centerOrderDtl.getSaleQty())) {
                    currentPrice = centerOrderDtl.getSalePrice() != null ? centerOrderDtl.getSalePrice() : BigDecimal.ZERO;
                    minSalePrice = centerOrderDtl.getMinSalePrice();
                    maxSalePrice = centerOrderDtl.getMaxSalePrice();
                    if (minSalePrice != null) {
                        minSalePrice = NumberUtils.multiply(NumberUtils.divide(minSalePrice, bigToSmallRatio), centerToSmallRatio);
                    }
                    if (maxSalePrice != null) {
                        maxSalePrice = NumberUtils.multiply(NumberUtils.divide(maxSalePrice, bigToSmallRatio), centerToSmallRatio);
                    }

                    if (minSalePrice != null && currentPrice.compareTo(minSalePrice) == -1) {
                        DialogUtils.showUserDefinedDialog(this, R.string.tips, "[已超过该商品：" + centerOrderDtl.getGoodsName() +
                                "的中包销售价下限：" + NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(minSalePrice) + "！]" +
                                "  是否继续？", R.string.yes, R.string.deny, true, new DialogUtils.ExecuteInOnClickListener() {
                            @Override
                            public void onClick(int id) {
                                switch (id) {
                                    case R.id.tv_yes:
                                        confirm();
                                        break;
                                    case R.id.tv_no:
                                        dismissLoading();
                                        break;
                                    default:
                                        break;
                                }
                            }
                        });
                    } else if (maxSalePrice != null && currentPrice.compareTo(maxSalePrice) == 1) {
                        DialogUtils.showUserDefinedDialog(this, R.string.tips, "[已超过该商品：" + centerOrderDtl.getGoodsName() +
                                "的中包销售价上限：" + NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(maxSalePrice) + "！]" +
                                "  是否继续？", R.string.yes, R.string.deny, true, new DialogUtils.ExecuteInOnClickListener() {
                            @Override
                            public void onClick(int id) {
                                switch (id) {
                                    case R.id.tv_yes:
                                        confirm();
                                        break;
                                    case R.id.tv_no:
                                        dismissLoading();
                                        break;
                                    default:
                                        break;
                                }
                            }
                        });
                    } else {
                        confirm();
                    }
                } else if (smallOrderDtl != null && NumberUtils.isNotZero(smallOrderDtl.getSaleQty())) {
                    currentPrice = smallOrderDtl.getSalePrice() != null ? smallOrderDtl.getSalePrice() : BigDecimal.ZERO;
                    minSalePrice = smallOrderDtl.getMinSalePrice();
                    maxSalePrice = smallOrderDtl.getMaxSalePrice();
                    if (minSalePrice != null) {
                        minSalePrice = NumberUtils.divide(minSalePrice, bigToSmallRatio);
                    }
                    if (maxSalePrice != null) {
                        maxSalePrice = NumberUtils.divide(maxSalePrice, bigToSmallRatio);
                    }

                    if (minSalePrice != null && currentPrice.compareTo(minSalePrice) == -1) {
                        DialogUtils.showUserDefinedDialog(this, R.string.tips, "[已超过该商品：" + smallOrderDtl.getGoodsName() +
                                "的散件销售价下限：" + NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(minSalePrice) + "！]" +
                                "  是否继续？", R.string.yes, R.string.deny, true, new DialogUtils.ExecuteInOnClickListener() {
                            @Override
                            public void onClick(int id) {
                                switch (id) {
                                    case R.id.tv_yes:
                                        confirm();
                                        break;
                                    case R.id.tv_no:
                                        dismissLoading();
                                        break;
                                    default:
                                        break;
                                }
                            }
                        });
                    } else if (maxSalePrice != null && currentPrice.compareTo(maxSalePrice) == 1) {
                        DialogUtils.showUserDefinedDialog(this, R.string.tips, "[已超过该商品：" + smallOrderDtl.getGoodsName() +
                                "的散件销售价上限：" + NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(maxSalePrice) + "！]" +
                                "  是否继续？", R.string.yes, R.string.deny, true, new DialogUtils.ExecuteInOnClickListener() {
                            @Override
                            public void onClick(int id) {
                                switch (id) {
                                    case R.id.tv_yes:
                                        confirm();
                                        break;
                                    case R.id.tv_no:
                                        dismissLoading();
                                        break;
                                    default:
                                        break;
                                }
                            }
                        });
                    } else {
                        confirm();
                    }
                } else {
                    confirm();
                }
            } else {
                confirm();
            }
        }
    }

    /**
     * Starts the common selector; its result comes back in onActivityResult as the "name" extra.
     */
    private void startSelectorActivity(
            int titleResId,
            String preSelectStr,
            ArrayList<SelectorObject> selectorList,
            int requestCode) {
        // title, name and selector extras carry the title resource, the preselected name and the
        // options.
        Intent intent = new Intent(this, CommonSelectorActivity.class);
        intent.putExtra("title", titleResId);
        intent.putExtra("name", preSelectStr);
        intent.putExtra("selector", selectorList);
        startActivityForResult(intent, requestCode);
    }

    /**
     * Validates the line, copies remark, gift type and return reason onto the details, checks ship
     * totals against sale totals and returns the billing.
     */
    private void confirm() {
        // Return bills stamp the current reason on all six details and skip the zero-price check.
        if (billType == 41 || billingReturn) {
            if (bigOrderDtl != null) {
                bigOrderDtl.setReturnReason(ObjectUtils.toString(deliveryDateText.getText().toString()));
            }
            if (centerOrderDtl != null) {
                centerOrderDtl.setReturnReason(ObjectUtils.toString(deliveryDateText.getText().toString()));
            }
            if (smallOrderDtl != null) {
                smallOrderDtl.setReturnReason(ObjectUtils.toString(deliveryDateText.getText().toString()));
            }
            if (bigGiftDtl != null) {
                bigGiftDtl.setReturnReason(ObjectUtils.toString(deliveryDateText.getText().toString()));
            }
            if (centerGiftDtl != null) {
                centerGiftDtl.setReturnReason(ObjectUtils.toString(deliveryDateText.getText().toString()));
            }
            if (giftSmallOrderDtl != null) {
                giftSmallOrderDtl.setReturnReason(ObjectUtils.toString(deliveryDateText.getText().toString()));
            }
        } else {
            // Sale bills refuse a unit that has a sale quantity but no price, checked small, then
            // center, then big.
            if (smallOrderDtl != null && (NumberUtils.isNotZero(smallOrderDtl.getSaleQty())) && !NumberUtils.isNotZero(smallOrderDtl.getSalePrice())) {
                ToastUtils.showLong(getString(R.string.goods) + "\u201c" + ObjectUtils.toString(smallOrderDtl.getGoodsName()) + "\u201d" + getString(R.string.dialog_price_zero1));
                return;
            } else if (centerOrderDtl != null && NumberUtils.isNotZero(centerOrderDtl.getSaleQty()) && !NumberUtils.isNotZero(centerOrderDtl.getSalePrice())) {
                ToastUtils.showLong(getString(R.string.goods) + "\u201c" + ObjectUtils.toString(centerOrderDtl.getGoodsName()) + "\u201d" + getString(R.string.dialog_center_price_zero1));
                return;
            } else if (bigOrderDtl != null && NumberUtils.isNotZero(bigOrderDtl.getSaleQty()) && !NumberUtils.isNotZero(bigOrderDtl.getSalePrice())) {
                ToastUtils.showLong(getString(R.string.goods) + "\u201c" + ObjectUtils.toString(bigOrderDtl.getGoodsName()) + "\u201d" + getString(R.string.dialog_lu_price_zero1));
                return;
            }
        }
        // The discount field must hold a rate from 1 to 100; e.g. 0.5 or 120 is refused with a
        // toast.
        if (NumberUtils.toBigDecimal(discountEditText.getText().toString().trim()).compareTo(BigDecimal.ONE) == -1 || NumberUtils.toBigDecimal(discountEditText.getText().toString().trim()).compareTo(new BigDecimal(100)) == 1) {
            ToastUtils.showShort(R.string.discount_tips);
            return;
        }
        // The remark goes onto every non-null main and gift detail.
        if (bigOrderDtl != null) {
            bigOrderDtl.setRemark(ObjectUtils.toString(remarkEdit.getText()));
        }
        if (centerOrderDtl != null) {
            centerOrderDtl.setRemark(ObjectUtils.toString(remarkEdit.getText()));
        }
        if (smallOrderDtl != null) {
            smallOrderDtl.setRemark(ObjectUtils.toString(remarkEdit.getText()));
        }
        if (bigGiftDtl != null) {
            bigGiftDtl.setRemark(ObjectUtils.toString(remarkEdit.getText()));
        }
        if (centerGiftDtl != null) {
            centerGiftDtl.setRemark(ObjectUtils.toString(remarkEdit.getText()));
        }
        if (giftSmallOrderDtl != null) {
            giftSmallOrderDtl.setRemark(ObjectUtils.toString(remarkEdit.getText()));
        }
        // The gift type label goes onto every non-null gift detail.
        if (bigGiftDtl != null) {
            bigGiftDtl.setGiftType(ObjectUtils.toString(giftTypeView.getText().toString()));
        }
        if (centerGiftDtl != null) {
            centerGiftDtl.setGiftType(ObjectUtils.toString(giftTypeView.getText().toString()));
        }
        if (giftSmallOrderDtl != null) {
            giftSmallOrderDtl.setGiftType(ObjectUtils.toString(giftTypeView.getText().toString()));
        }
        // The first non-null rate, big before center before small, is compared with
        // currentDiscountRate; e.g. opened at 100 and now 90 marks all three main details as
        // having an updated rate. The main details must be non-null here.
        if (bigOrderDtl.getDiscountRate() != null) {
            if (NumberUtils.isNotZero(currentDiscountRate)) {//若折扣不为0
                if (currentDiscountRate.compareTo(bigOrderDtl.getDiscountRate()) != 0) {//与原来的折扣不一致时
                    bigOrderDtl.setIsUpateDiscountRate(true);
                    centerOrderDtl.setIsUpateDiscountRate(true);
                    smallOrderDtl.setIsUpateDiscountRate(true);
                }
            }
        } else if (centerOrderDtl.getDiscountRate() != null) {
            if (NumberUtils.isNotZero(currentDiscountRate)) {//若折扣不为0
                if (currentDiscountRate.compareTo(centerOrderDtl.getDiscountRate()) != 0) {//与原来的折扣不一致时
                    bigOrderDtl.setIsUpateDiscountRate(true);
                    centerOrderDtl.setIsUpateDiscountRate(true);
                    smallOrderDtl.setIsUpateDiscountRate(true);
                }
            }
        } else if (smallOrderDtl.getDiscountRate() != null) {
            if (NumberUtils.isNotZero(currentDiscountRate)) {//若折扣不为0
                if (currentDiscountRate.compareTo(smallOrderDtl.getDiscountRate()) != 0) {//与原来的折扣不一致时
                    bigOrderDtl.setIsUpateDiscountRate(true);
                    centerOrderDtl.setIsUpateDiscountRate(true);
                    smallOrderDtl.setIsUpateDiscountRate(true);
                }
            }
        }

        // All four totals are built in one unit per sale mode, so ship totals can be compared with
        // sale totals.
        BigDecimal saleQty = BigDecimal.ZERO;        // 销售数量
        BigDecimal giftSaleQty = BigDecimal.ZERO;    // 赠品销售数量
        BigDecimal shipQty = BigDecimal.ZERO;        // 出货数量
        BigDecimal giftShipQty = BigDecimal.ZERO;    // 赠品出货数量

        // With no goods both factors are zero and the three-unit and bulk branches skip their
        // conversions.
        BigDecimal luQty;
        if (goodsVo != null) {
            luQty = goodsVo.getLuQty();
        } else {
            luQty = BigDecimal.ZERO;
        }

        BigDecimal midQty;
        if (goodsVo != null) {
            midQty = goodsVo.getMidQty();
        } else {
            midQty = BigDecimal.ZERO;
        }

        if (goodsVo != null && goodsVo.getSaleMode() != null && goodsVo.getSaleMode().equals(Goods.SaleMode.threeUnitSales)) {
            // 三单位商品
            // 整件销售数量 = 整件销售数量 * 整件换算数量
            if (NumberUtils.isNotZero(luQty) && bigOrderDtl != null) {
                // Three-unit mode converts big and middle sale quantities to small units; e.g. 2
                // big at 24 and 1 middle at 6 give 54.
                saleQty = NumberUtils.add(saleQty, NumberUtils.multiply(bigOrderDtl.getSaleQty(), luQty));
            }
            // 整件赠品销售数量 = 整件赠品销售数量 * 整件换算数量
            if (NumberUtils.isNotZero(luQty) && bigGiftDtl != null) {
                giftSaleQty = NumberUtils.add(giftSaleQty, NumberUtils.multiply(bigGiftDtl.getSaleQty(), luQty));
            }
            // 整件出货数量之和 = 所有整件出货数量之和 * 整件换算数量
            if (NumberUtils.isNotZero(luQty) && CollectionUtils.isNotEmpty(bigDtlList)) {
                // Every big-list ship quantity is multiplied by the big factor here, whatever its
                // ship unit.
                for (OrderDtlVo dtl : bigDtlList) {
                    shipQty = NumberUtils.add(shipQty, NumberUtils.multiply(dtl.getShipQty(), luQty));
                }
            }
            // 整件赠品出货数量之和 = 所有整件赠品出货数量之和 * 整件换算数量
            if (NumberUtils.isNotZero(luQty) && CollectionUtils.isNotEmpty(confirmedDtlList)) {
                for (OrderDtlVo dtl : confirmedDtlList) {
                    giftShipQty = NumberUtils.add(giftShipQty, NumberUtils.multiply(dtl.getShipQty(), luQty));
                }
            }
            // 中包销售数量 = 中包销售数量 * 中包数量
            if (NumberUtils.isNotZero(midQty) && centerOrderDtl != null) {
                saleQty = NumberUtils.add(saleQty, NumberUtils.multiply(centerOrderDtl.getSaleQty(), midQty));
            }
            // 中包赠品销售数量 = 中包赠品销售数量 * 中包数量
            if (NumberUtils.isNotZero(midQty) && centerGiftDtl != null) {
                giftSaleQty = NumberUtils.add(giftSaleQty, NumberUtils.multiply(centerGiftDtl.getSaleQty(), midQty));
            }
            // 中包出货数量之和 = 所有中包出货数量之和 * 中包数量
            if (NumberUtils.isNotZero(midQty) && CollectionUtils.isNotEmpty(addedDtlList)) {
                for (OrderDtlVo dtl : addedDtlList) {
                    shipQty = NumberUtils.add(shipQty, NumberUtils.multiply(dtl.getShipQty(), midQty));
                }
            }
            // 中包赠品出货数量之和 = 所有中包赠品出货数量之和 * 中包数量
            if (NumberUtils.isNotZero(midQty) && CollectionUtils.isNotEmpty(giftCenter)) {
                for (OrderDtlVo dtl : giftCenter) {
                    giftShipQty = NumberUtils.add(giftShipQty, NumberUtils.multiply(dtl.getShipQty(), midQty));
                }
            }
            // 小件销售数量
            if (smallOrderDtl != null) {
                // Small quantities are added without conversion.
                saleQty = NumberUtils.add(saleQty, smallOrderDtl.getSaleQty());
            }
            // 小件赠品销售数量
            if (giftSmallOrderDtl != null) {
                giftSaleQty = NumberUtils.add(giftSaleQty, giftSmallOrderDtl.getSaleQty());
            }
            // 小件出货数量之和
            if (CollectionUtils.isNotEmpty(allDtlList)) {
                for (OrderDtlVo dtl : allDtlList) {
                    shipQty = NumberUtils.add(shipQty, dtl.getShipQty());
                }
            }
            // 小件赠品出货数量之和
            if (CollectionUtils.isNotEmpty(deletedDtlList)) {
                for (OrderDtlVo dtl : deletedDtlList) {
                    giftShipQty = NumberUtils.add(giftShipQty, dtl.getShipQty());
                }
            }
        } else if (goodsVo != null && goodsVo.getSaleMode() != null && goodsVo.getSaleMode().equals(Goods.SaleMode.bulkSales)) {
            // 两单位商品
            // 整件销售数量 = 整件销售数量 * 整件换算数量
            if (NumberUtils.isNotZero(luQty) && bigOrderDtl != null) {
                // Bulk mode converts the big sale quantity; e.g. 1 big at 24 plus 6 small gives
                // 30.
                saleQty = NumberUtils.add(saleQty, NumberUtils.multiply(bigOrderDtl.getSaleQty(), luQty));
            }
            // 赠品整件销售数量
            if (NumberUtils.isNotZero(luQty) && bigGiftDtl != null) {
                giftSaleQty = NumberUtils.add(giftSaleQty, NumberUtils.multiply(bigGiftDtl.getSaleQty(), luQty));
            }
            // 整件出货数量之和，按出货单位换算
            if (NumberUtils.isNotZero(luQty) && CollectionUtils.isNotEmpty(bigDtlList)) {
                // Big-list ship quantities are converted by ship unit, since a bulk merge may
                // store them in the base unit; e.g. 1 big and 6 base give 30.
                for (OrderDtlVo dtl : bigDtlList) {
                    if (StringUtils.isNotEmpty(dtl.getShipUnit()) && dtl.getShipUnit().equals(goodsVo.getLuUnit())) {
                        shipQty = NumberUtils.add(shipQty, NumberUtils.multiply(dtl.getShipQty(), luQty));
                    } else if (StringUtils.isNotEmpty(dtl.getShipUnit()) && dtl.getShipUnit().equals(goodsVo.getUnit())) {
                        shipQty = NumberUtils.add(shipQty, dtl.getShipQty());
                    }
                }
            }
            // 整件赠品出货数量之和，按出货单位换算
            if (NumberUtils.isNotZero(luQty) && CollectionUtils.isNotEmpty(confirmedDtlList)) {
                for (OrderDtlVo dtl : confirmedDtlList) {
                    if (StringUtils.isNotEmpty(dtl.getShipUnit()) && dtl.getShipUnit().equals(goodsVo.getLuUnit())) {
                        giftShipQty = NumberUtils.add(giftShipQty, NumberUtils.multiply(dtl.getShipQty(), luQty));
                    } else if (StringUtils.isNotEmpty(dtl.getShipUnit()) && dtl.getShipUnit().equals(goodsVo.getUnit())) {
                        giftShipQty = NumberUtils.add(giftShipQty, dtl.getShipQty());
                    }
                }
            }
            // 小件销售数量
            if (smallOrderDtl != null) {
                saleQty = NumberUtils.add(saleQty, smallOrderDtl.getSaleQty());
            }
            // 小件赠品销售数量
            if (giftSmallOrderDtl != null) {
                giftSaleQty = NumberUtils.add(giftSaleQty, giftSmallOrderDtl.getSaleQty());
            }
            // 小件出货数量之和
            if (CollectionUtils.isNotEmpty(allDtlList)) {
                for (OrderDtlVo dtl : allDtlList) {
                    shipQty = NumberUtils.add(shipQty, dtl.getShipQty());
                }
            }
            // 小件赠品出货数量之和
            if (CollectionUtils.isNotEmpty(deletedDtlList)) {
                for (OrderDtlVo dtl : deletedDtlList) {
                    giftShipQty = NumberUtils.add(giftShipQty, dtl.getShipQty());
                }
            }
        } else if (goodsVo != null && goodsVo.getSaleMode() != null && goodsVo.getSaleMode().equals(Goods.SaleMode.entireSales)) {
            // 整件销售商品
            // 整件销售数量
            if (bigOrderDtl != null) {
                // Whole-piece mode counts everything in big units.
                saleQty = bigOrderDtl.getSaleQty();
            }
            // 整件赠送数量
            if (bigGiftDtl != null) {
                giftSaleQty = NumberUtils.add(giftSaleQty, bigGiftDtl.getSaleQty());
            }
            // 整件出货数量之和
            if (CollectionUtils.isNotEmpty(bigDtlList)) {
                for (OrderDtlVo dtl : bigDtlList) {
                    shipQty = NumberUtils.add(shipQty, dtl.getShipQty());
                }
            }
            // 整件赠品出货数量之和
            if (CollectionUtils.isNotEmpty(confirmedDtlList)) {
                for (OrderDtlVo dtl : confirmedDtlList) {
                    giftShipQty = NumberUtils.add(giftShipQty, dtl.getShipQty());
                }
            }
        } else {
            // 销售数量
            if (smallOrderDtl != null) {
                // Small-only or unknown mode counts small units only.
                saleQty = NumberUtils.add(saleQty, smallOrderDtl.getSaleQty());
            }
            // 赠送数量
            if (giftSmallOrderDtl != null) {
                giftSaleQty = NumberUtils.add(giftSaleQty, giftSmallOrderDtl.getSaleQty());
            }
            // 出货数量之和
            if (CollectionUtils.isNotEmpty(allDtlList)) {
                for (OrderDtlVo dtl : allDtlList) {
                    shipQty = NumberUtils.add(shipQty, dtl.getShipQty());
                }
            }
            // 赠品出货数量之和
            if (CollectionUtils.isNotEmpty(deletedDtlList)) {
                for (OrderDtlVo dtl : deletedDtlList) {
                    giftShipQty = NumberUtils.add(giftShipQty, dtl.getShipQty());
                }
            }
        }
        // 判断出货数量大于销售数量
        if (shipQty.doubleValue() > saleQty.doubleValue()) {
            ToastUtils.showShort(R.string.toast_ship_num_beyond_sale_num);
            return;
        }
        // 判断赠品出货数量大于赠品销售数量
        if (giftShipQty.doubleValue() > giftSaleQty.doubleValue()) {
            // Gift totals are checked the same way.
            ToastUtils.showShort(R.string.toast_gift_ship_num_beyond_gift_sale_num);
            return;
        }
        // Updates the billing's main big and small details in bulk mode before returning.
        updateBillingShipQty();
        // 设置结果并关闭当前界面
        Intent intent = getIntent();
        // The launching intent is reused as the result, carrying the edited billing.
        intent.putExtra("billing", billing);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    /**
     * Bulk mode only: sums ship quantities from the big and small lists by ship unit and writes
     * the totals onto the billing's main big and small details.
     */
    private void updateBillingShipQty() {
        if (billing != null && goodsVo != null && goodsVo.getSaleMode() != null && goodsVo.getSaleMode().equals(Goods.SaleMode.bulkSales)) {
            BigDecimal luShipQty = BigDecimal.ZERO;
            BigDecimal shipQty = BigDecimal.ZERO;
            // e.g. a big list with 1 in the big unit and 30 in the base unit, plus 5 base in the
            // small list, gives 1 big and 35 base.
            if (CollectionUtils.isNotEmpty(billing.getOrderDtlBigList())) {
                for (OrderDtlVo dtl : billing.getOrderDtlBigList()) {
                    if (StringUtils.isNotEmpty(dtl.getShipUnit()) && dtl.getShipUnit().equals(goodsVo.getUnit())) {
                        shipQty = NumberUtils.add(shipQty, dtl.getShipQty());
                    } else if (StringUtils.isNotEmpty(dtl.getShipUnit()) && dtl.getShipUnit().equals(goodsVo.getLuUnit())) {
                        luShipQty = NumberUtils.add(luShipQty, dtl.getShipQty());
                    }
                }
            }
            if (CollectionUtils.isNotEmpty(billing.getOrderDtlSmallList())) {
                for (OrderDtlVo dtl : billing.getOrderDtlSmallList()) {
                    if (StringUtils.isNotEmpty(dtl.getShipUnit()) && dtl.getShipUnit().equals(goodsVo.getUnit())) {
                        shipQty = NumberUtils.add(shipQty, dtl.getShipQty());
                    } else if (StringUtils.isNotEmpty(dtl.getShipUnit()) && dtl.getShipUnit().equals(goodsVo.getLuUnit())) {
                        luShipQty = NumberUtils.add(luShipQty, dtl.getShipQty());
                    }
                }
            }

            // With both details, the big detail gets the big total and the small detail the base
            // total.
            if (billing.getOrderDtlBig() != null && billing.getOrderDtlSmall() != null) {
                billing.getOrderDtlBig().setShipQty(luShipQty);
                billing.getOrderDtlBig().setShipUnit(goodsVo.getLuUnit());
                billing.getOrderDtlSmall().setShipQty(shipQty);
                billing.getOrderDtlSmall().setShipUnit(goodsVo.getUnit());
            } else if (billing.getOrderDtlBig() != null && billing.getOrderDtlSmall() == null) {
                // With only the big detail, the big total wins when non-zero; otherwise the base
                // total is written in the base unit.
                if (NumberUtils.isNotZero(luShipQty)) {
                    billing.getOrderDtlBig().setShipQty(luShipQty);
                    billing.getOrderDtlBig().setShipUnit(goodsVo.getLuUnit());
                } else if (NumberUtils.isNotZero(shipQty)) {
                    billing.getOrderDtlBig().setShipQty(shipQty);
                    billing.getOrderDtlBig().setShipUnit(goodsVo.getUnit());
                }
            } else if (billing.getOrderDtlBig() == null && billing.getOrderDtlSmall() != null) {
                if (NumberUtils.isNotZero(luShipQty)) {
                    billing.getOrderDtlSmall().setShipQty(luShipQty);
                    billing.getOrderDtlSmall().setShipUnit(goodsVo.getLuUnit());
                } else if (NumberUtils.isNotZero(shipQty)) {
                    billing.getOrderDtlSmall().setShipQty(shipQty);
                    billing.getOrderDtlSmall().setShipUnit(goodsVo.getUnit());
                }
            }

            // Gift totals are collected and written with the same rules.
            BigDecimal giftLuShipQty = BigDecimal.ZERO;
            BigDecimal giftShipQty = BigDecimal.ZERO;
            if (CollectionUtils.isNotEmpty(billing.getGiftBigList())) {
                for (OrderDtlVo dtl : billing.getGiftBigList()) {
                    if (StringUtils.isNotEmpty(dtl.getShipUnit()) && dtl.getShipUnit().equals(goodsVo.getUnit())) {
                        giftShipQty = NumberUtils.add(giftShipQty, dtl.getShipQty());
                    } else if (StringUtils.isNotEmpty(dtl.getShipUnit()) && dtl.getShipUnit().equals(goodsVo.getLuUnit())) {
                        giftLuShipQty = NumberUtils.add(giftLuShipQty, dtl.getShipQty());
                    }
                }
            }
            if (CollectionUtils.isNotEmpty(billing.getGiftSmallList())) {
                for (OrderDtlVo dtl : billing.getGiftSmallList()) {
                    if (StringUtils.isNotEmpty(dtl.getShipUnit()) && dtl.getShipUnit().equals(goodsVo.getUnit())) {
                        giftShipQty = NumberUtils.add(giftShipQty, dtl.getShipQty());
                    } else if (StringUtils.isNotEmpty(dtl.getShipUnit()) && dtl.getShipUnit().equals(goodsVo.getLuUnit())) {
                        giftLuShipQty = NumberUtils.add(giftLuShipQty, dtl.getShipQty());
                    }
                }
            }

            // Both gift details: big total on the big gift, base total on the small gift.
            if (billing.getGiftBig() != null && billing.getGiftSmall() != null) {
                billing.getGiftBig().setShipQty(giftLuShipQty);
                billing.getGiftBig().setShipUnit(goodsVo.getLuUnit());
                billing.getGiftSmall().setShipQty(giftShipQty);
                billing.getGiftSmall().setShipUnit(goodsVo.getUnit());

            } else if (billing.getGiftBig() != null && billing.getGiftSmall() == null) {
                if (NumberUtils.isNotZero(giftLuShipQty)) {
                    billing.getGiftBig().setShipQty(giftLuShipQty);
                    billing.getGiftBig().setShipUnit(goodsVo.getLuUnit());
                } else if (NumberUtils.isNotZero(giftShipQty)) {
                    billing.getGiftBig().setShipQty(giftShipQty);
                    billing.getGiftBig().setShipUnit(goodsVo.getUnit());
                }
            } else if (billing.getGiftBig() == null && billing.getGiftSmall() != null) {
                if (NumberUtils.isNotZero(giftLuShipQty)) {
                    billing.getGiftSmall().setShipQty(giftLuShipQty);
                    billing.getGiftSmall().setShipUnit(goodsVo.getLuUnit());
                } else if (NumberUtils.isNotZero(giftShipQty)) {
                    billing.getGiftSmall().setShipQty(giftShipQty);
                    billing.getGiftSmall().setShipUnit(goodsVo.getUnit());
                }
            }
        }
    }

    /**
     * Applies selector and price selection results; only RESULT_OK results are handled.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // A cancelled selector leaves the fields as they are.
        if (resultCode == Activity.RESULT_OK) {
            // Both selectors return their choice in the "name" extra; a null choice changes
            // nothing.
            String activityName = intent.getStringExtra("name");
            if (requestCode == Common.RETURN_GOODS_REASON) { // 退货原因
                if (activityName != null) {
                    deliveryDateText.setText(activityName);
                }
            } else if (requestCode == 128) { // 赠品类型
                // 128 is the gift type request (0x80).
                if (activityName != null) {
                    giftTypeView.setText(activityName);
                }
            } else if (requestCode == 33) { // 商品
                // 33 is the price selection request (0x21); the local goods shadows the field. The
                // price source must be non-null here.
                GoodsVo goodsVo = (GoodsVo) intent.getSerializableExtra("goods");
                if (goodsVo != null) {
                    priceSource = goodsVo.getPriceSource().toString();
                    /**
                     * 三单位商品：
                     * 单价取小件的金额
                     * 中包单价取中包的金额
                     * 整件单价取整件的金额
                     */
                    if (goodsVo.getSaleMode() != null && goodsVo.getSaleMode().equals(Goods.SaleMode.threeUnitSales)) {
                        // Setting the price texts runs their watchers, which store the prices on
                        // the main details and recompute money.
                        amountEdit.setText(ObjectUtils.toString(NumberFormatUtils.formatToDecimal(goodsVo.getPrice())));
                        centerPriceEdit.setText(ObjectUtils.toString(NumberFormatUtils.formatToDecimal(goodsVo.getMidPrice())));
                        bigPriceEdit.setText(ObjectUtils.toString(NumberFormatUtils.formatToDecimal(goodsVo.getLuPrice())));
                        amountEdit.setSelection(amountEdit.getText().toString().length());
                        centerPriceEdit.setSelection(centerPriceEdit.getText().toString().length());
                        bigPriceEdit.setSelection(bigPriceEdit.getText().toString().length());

                    } else if (goodsVo.getSaleMode() != null && goodsVo.getSaleMode().equals(Goods.SaleMode.bulkSales)) {
                        /**
                         * 两单位商品：
                         * 单价取小件的金额
                         * 整件单价取整件的金额
                         */
                        amountEdit.setText(ObjectUtils.toString(NumberFormatUtils.formatToDecimal(goodsVo.getPrice())));
                        bigPriceEdit.setText(ObjectUtils.toString(NumberFormatUtils.formatToDecimal(goodsVo.getLuPrice())));
                        amountEdit.setSelection(amountEdit.getText().toString().length());
                        bigPriceEdit.setSelection(bigPriceEdit.getText().toString().length());

                    } else if (goodsVo.getSaleMode() != null && goodsVo.getSaleMode().equals(Goods.SaleMode.entireSales)) {
                        /**
                         * 整件销售商品：
                         * 整件单价取整件的金额
                         */
                        bigPriceEdit.setText(ObjectUtils.toString(NumberFormatUtils.formatToDecimal(goodsVo.getLuPrice())));
                        bigPriceEdit.setSelection(bigPriceEdit.getText().toString().length());

                    } else if (goodsVo.getSaleMode() != null && goodsVo.getSaleMode().equals(Goods.SaleMode.sparePartsSales)) {
                        /**
                         * 散件销售商品：
                         * 单价取整件价格字段的金额
                         */
                        amountEdit.setText(ObjectUtils.toString(NumberFormatUtils.formatToDecimal(goodsVo.getLuPrice())));
                        // Spare-parts mode puts the big price field's value into the small price
                        // field.
                        amountEdit.setSelection(amountEdit.getText().toString().length());
                    }
                }
            }
        }
    }

    /**
     * Reports the key press to the tracing instrumentation, then uses the default handling.
     */
    @Override
    public boolean onKeyDown(int kc, KeyEvent e) {
        NBSActionInstrumentation.onKeyDownAction(kc, this.getClass().getName());
        return super.onKeyDown(kc, e);
    }

    /**
     * Lifecycle hooks wrap the superclass call with the tracing instrumentation begin and end
     * calls.
     */
    @Override
    protected void onRestart() {
        NBSAppInstrumentation.activityRestartBeginIns(this.getClass().getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }

    /**
     * Resume is wrapped the same way.
     */
    @Override
    protected void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(this.getClass().getName());
        super.onResume();
        NBSAppInstrumentation.activityResumeEndIns();
    }

    /**
     * Start and stop report to the instrumentation's state monitor before calling the superclass.
     */
    @Override
    protected void onStart() {
        NBSApplicationStateMonitor.getInstance().activityStarted(this.getClass().getName());
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    }

    /**
     * Stop is reported to the state monitor before the superclass call.
     */
    @Override
    protected void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(this.getClass().getName());
        super.onStop();
    }
}
