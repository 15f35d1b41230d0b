/*
 * Edits one goods item's order line, holding sale and gift quantities in big, center and small
 * units both as three template lines and as six per-production-date lists stored in the billing.
 * Sales orders load stock batches and, in period mode, spread the template totals over them;
 * returns list the dates already on the billing and add dated rows through a dialog. Tapping a
 * batch opens a keyboard whose entry is regrouped, checked and written through
 * updateProductionDateQtys. Amount, price, quantity and discount fields rewrite the templates
 * through text watchers, which ignore changes while isFirst is set. Confirming checks prices,
 * quantities and stock, then returns the billing as the activity result.
 */
package ue.ykx.order;

import android.app.Dialog;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import com.handmark.pulltorefresh.library.PullToRefreshSwipeMenuListView;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import ue.core.bas.entity.ReturnReason;
import ue.core.bas.entity.RoleAppPermission;
import ue.core.bas.vo.GoodsVo;
import ue.core.biz.entity.GoodsStockAvailablePeriod;
import ue.core.biz.entity.Order;
import ue.core.biz.vo.OrderDtlVo;
import ue.core.common.util.DateUtils;
import ue.ykx.adapter.CommonAdapter;
import ue.ykx.base.BaseActivity;
import ue.ykx.order.dao.Billing;
import ue.ykx.order.dao.Record;
import ue.ykx.selector.SelectorObject;
import ue.ykx.util.Common;
import ue.ykx.util.NumberKeyboardManager;
import ue.ykx.util.OrderUtils;
import android.widget.AdapterView;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import ue.core.bas.entity.Goods;
import ue.core.common.util.NumberUtils;
import ue.core.common.util.ObjectUtils;
import ue.ykx.R;
import ue.ykx.util.ToastUtils;
import ue.ykx.view.AvailablePeriodKeyboardFragment;
import android.content.Intent;
import android.os.Bundle;
import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import org.apache.commons.lang3.BooleanUtils;
import ue.core.common.util.PrincipalUtils;
import ue.core.common.util.SharedPreferencesUtils;
import ue.ykx.adapter.ViewHolder;
import ue.core.common.util.NumberFormatUtils;
import android.content.Context;
import android.view.inputmethod.InputMethodManager;
import java.util.Timer;
import java.util.TimerTask;
import ue.ykx.util.FieldLengthLimit;
import ue.ykx.util.YkxTextWatcher;
import ue.core.biz.asynctask.LoadGoodsStockAvailablePeriodListAsyncTask;
import ue.core.biz.asynctask.result.LoadGoodsStockAvailablePeriodListAsyncTaskResult;
import ue.core.common.asynctask.AsyncTaskCallback;
import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.ykx.util.AsyncTaskUtils;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import ue.core.bas.asynctask.LoadGiftTypeListAsyncTask;
import ue.core.bas.asynctask.LoadGoodsAvailableQtyAsyncTask;
import ue.core.bas.asynctask.LoadGoodsRecentPriceListAsyncTask;
import ue.core.bas.asynctask.LoadReturnReasonListAsyncTask;
import ue.core.bas.asynctask.result.LoadGiftTypeListAsyncTaskResult;
import ue.core.bas.asynctask.result.LoadGoodsAvailableQtyAsyncTaskResult;
import ue.core.bas.asynctask.result.LoadGoodsRecentPriceListAsyncTaskResult;
import ue.core.bas.asynctask.result.LoadReturnReasonListAsyncTaskResult;
import ue.core.bas.vo.GoodsRecentPriceVo;
import ue.core.common.util.DateFormatUtils;
import ue.ykx.other.goods.GoodsPriceSelectActivity;
import ue.ykx.selector.CommonSelectorActivity;
import ue.ykx.util.DialogUtils;
import android.app.AlertDialog;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import ue.core.common.util.ValidationUtils;
import ue.ykx.util.ScreenInfo;

/**
 * This screen lists a goods item's stock per production date. It lets the user enter sale and gift
 * quantities in big, center and small units for each batch.
 *
 * 商品可用期界面
 *
 * Screen that keeps one goods item's quantities split by production date in big, center and small
 * units, for both sale and gift lines, and keeps billing in step with those per-unit lists.
 *
 * Edits one order line in big, center and small units. The amount, unit prices, quantities, gifts
 * and discount each rewrite the others as they change.
 *
 * Shows the stock batches of one goods item and, in period mode, spreads the entered order and
 * gift quantities over those batches by production date, writing one row per unit and batch back
 * into billing.
 *
 * Screen for one goods item. It lists the production dates already on the billing, shows recent
 * prices and available stock split into large, middle and base units, and fills the return reason
 * and gift type selectors.
 *
 * 有效期修改界面
 *
 * 订货-选择数量，*有效期
 */
@NBSInstrumented
public class AvailablePeriodActivity extends BaseActivity implements View.OnClickListener {
    //客户
	private String customerId;
    /**
     * Filled by loadAvailableQty from the server's availableQty entry, in small units. Confirm
     * only compares the order total with it when it is non-zero, so while the load is pending, has
     * failed, or period mode skipped it, that over-sale check does not run.
     */
    private BigDecimal availableQty;     /** 可销售量 - 小单位 */
	public NBSTraceUnit _nbs_trace;
	private TextView titleText;
    /**
     * Taken from the orderType extra; when absent it becomes returnOrder for billing returns and
     * salesOrder otherwise. It decides whether stock batches are fetched, whether keyboard entries
     * are parsed with toMinusBigDecimal, and whether the adapter hides the stock column.
     */
    private Order.Type orderType;//订单类型
	private PullToRefreshSwipeMenuListView listView;
	private CommonAdapter<GoodsStockAvailablePeriod> adapter;
	private TextView goodsNameText;
	private TextView goodsSpecText;
	private NumberKeyboardManager numberKeyboardManager;
    /**
     * Only the value "1", together with isSaved, locks gift entry: the gift fields on the form,
     * the gift inputs of the add-detail dialog and the keyboard's edit flag all test this same
     * pair.
     */
    private String approveGiftControl;//赠品是否审核
	/**
	 * Compared with "1" together with hasPriceType; that combination locks all three price fields
	 * and, unless discount-rate mode is on, the amount field as well, and makes a price-field
	 * click show a toast.
	 */
	private String approveModifiedPriceControl;
	private EditText smallGiftQtyEdit;
	private TextView priceTypeText;
	private ArrayList<SelectorObject> priceTypeOptions;
	private List<String> priceTypeNames;
	private TextView giftTypeText;
	private ArrayList<SelectorObject> giftTypeOptions;
	private List<String> giftTypeNames;

    // 商品实体
    //商品
    private GoodsVo goods;       /** 商品信息 */

	// 大单位
    /**
     * Template lines for each unit. New per-date lines are copied from these, so they must be set
     * before quantities are updated.
     */
    // 大单位实体
    private OrderDtlVo bigUnitDtl;      /** 订货-大单位明细 */
	// 小单位
    /**
     * The rows as entered for each unit. Their quantities are summed in small units and spread
     * over the batches.
     */
    // 小单位实体
    private OrderDtlVo smallUnitDtl;     /** 订货-小单位明细 */
	// 中单位
	private OrderDtlVo centerUnitDtl;
	// 小单位list
    /**
     * Rows per unit and production date, built by the split and written back to billing.
     */
    //单据商品列表
    //小单位
    private List<OrderDtlVo> smallDtlList;       /** 订货列表-小单位明细 */
	// 中单位list
	private List<OrderDtlVo> centerDtlList;

	// 大单位list
    /**
     * Per-unit lists, each meant to hold at most one line per production date. The same list
     * objects are handed to billing.
     */
    //大单位
    private List<OrderDtlVo> bigDtlList;        /** 订货列表-大单位明细 */
	private List<OrderDtlVo> smallGiftDtlList;
	private List<OrderDtlVo> centerGiftDtlList;
	private List<OrderDtlVo> bigGiftDtlList;

	/**
	 * Stock batches of the current goods, replaced wholesale by each successful load. When the
	 * load returns none, one batch dated "xxxx-xx-xx" holding the goods' total qty is added, so
	 * the split in allocateStockPeriods has a batch to fill.
	 */
	private List<GoodsStockAvailablePeriod> availablePeriods; // 有效期
    //小单位赠品
    private OrderDtlVo smallGiftDtl;        /** 赠送-小单位明细 */
    //中单位赠品
    private OrderDtlVo centerGiftDtl;        /** 赠送-中单位明细 */

    /**
     * Gift details for each unit level. They share the sale prices, and their rate comes from the
     * discount or from hundred.
     */
    //大单位单位赠品
    private OrderDtlVo bigGiftDtl;        /** 赠送-大单位明细 */
    //单据的信息
    private Billing billing;        /** 订货单 */
    /** 是否退货 */
    private boolean isBillingReturn = false;
	private TextView bigUnitText;
	private TextView centerUnitText;
	private TextView smallUnitText;
	private TextView bigPriceText;
	private TextView centerPriceText;
	private TextView smallPriceText;
	private TextView bigGiftUnitText;
	private TextView centerGiftUnitText;
	private TextView smallGiftUnitText;
	private EditText bigQtyEdit;
	private EditText centerQtyEdit;
	private EditText smallQtyEdit;
	private EditText bigGiftQtyEdit;
	private EditText centerGiftQtyEdit;
	private String approveUnnormalPriceControl;
	private List<GoodsStockAvailablePeriod> selectedPeriods;
    /**大单位售价*/
    //单位价格栏
	private EditText bigPriceEdit;
    /**中单位售价*/
	private EditText centerPriceEdit;
	private EditText smallPriceEdit;
	private EditText discountRateEdit;
	private EditText discountAmountEdit;
    private EditText remarkEdit;        /** 备注 */
	private TextView baseQtyText;
	private TextView luQtyText;
	private TextView statusText;
	private TextView productionDateText;
	private TextView expiryDateText;
	private TextView bigStockText;
	private TextView centerStockText;
	private TextView smallStockText;
	private TextView bigAmountText;
	private TextView centerAmountText;
	private TextView smallAmountText;
	private TextView totalAmountText;
	private TextView discountRateText;
	private TextView addView;
	private Record record;
	private OrderUtils.OrderGoodsQty orderGoodsQty;
	private OrderUtils.OrderGoodsQty giftGoodsQty;
	private boolean isEdit;
	private boolean isGift;
	private ImageView goodsImage;
	private EditText returnRemarkEdit;
	private EditText bigReturnQtyEdit;
	private TextView bigReturnUnitText;
	private EditText centerReturnQtyEdit;
	private TextView centerReturnUnitText;
	private EditText smallReturnQtyEdit;
	private TextView smallReturnUnitText;
	private EditText bigReturnPriceEdit;
	private TextView bigReturnPriceUnitText;
	private EditText centerReturnPriceEdit;
	private TextView centerReturnPriceUnitText;
	private EditText smallReturnPriceEdit;
	private TextView smallReturnPriceUnitText;
	private Button confirmButton;
	private Button cancelButton;
    //商品价格来源
	private String goodsCode;
    //默认的赠送类型
	private String defaultGiftType;
	/**
	 * Default return reason from the intent; settingSelector shows it instead of the first loaded
	 * reason, except when orderType2 is 2.
	 */
	private ReturnReason returnReason;
	private List<RoleAppPermission> rolePermissions;
	private String orderId;
	private int selectedIndex;
    //商品id
	private String goodsId;
	private SelectorObject selectedItem;
    // 订货仓库
    private String deliveryWarehouse;//交货仓库
	private Dialog dialog;
	private boolean isDeliveryOrder = false;
    /**
     * Caller's permission to edit prices (enable_price_change extra, default true). Together with
     * the account switch and hasPriceType it decides whether an amount edit changes the unit
     * prices or the discount rate.
     */
    private boolean canChangePrice = true;//判断是否可改价
	/**
	 * True while initData fills the fields, so every text watcher returns early on those
	 * programmatic writes. It is cleared in initData after refreshView has loaded the template
	 * lines; any write made after that point reaches the watchers.
	 */
	private boolean isFirst = true;
	/**
	 * Working discount rate in percent, also stamped on every per-date row and gift line. It
	 * starts at 100, is replaced by the discount extra, then by the first non-zero rate on the
	 * billing lines in refreshView, and follows the discount field as the user types.
	 * currentDiscountRate keeps the load-time value for the change check in confirm.
	 */
	private BigDecimal hundred = new BigDecimal(100);
	/** 当前折扣率 */
	private BigDecimal currentDiscountRate = new BigDecimal(100);// 默认数量折扣（100%）
	/**
	 * Gates the unit conversions in recalculatePrices. While it is false, editing one unit's price
	 * changes only that unit; the other units keep their prices and only the money and the amount
	 * field are recomputed.
	 */
	private boolean isCheckedFlag = false;
	/**
	 * Discount-rate mode from the is_use_discount_rate extra. It shows the discount row and keeps
	 * the amount field editable when prices are locked, because in that case an amount edit is
	 * turned into a discount rate rather than new prices.
	 */
	private boolean isReadOnly = false;

	/**
	 * Small units per big unit, copied from goods.luQty in initData and replaced by one when that
	 * is zero or missing, so the price and quantity formulas that divide by it always get a
	 * non-zero divisor.
	 */
	private BigDecimal bigUnitRatio = BigDecimal.ONE; //大单位转小单位比例
	/**
	 * Small units per center unit, from goods.midQty with the same fallback to one. Example: a big
	 * unit of 12 small units and a center unit of 6 small units give bigUnitRatio 12 and baseRatio
	 * 6; the worked numbers below use these two ratios.
	 */
	private BigDecimal baseRatio = BigDecimal.ONE; //中单位转小单位比例
    /**
     * This flag turns on regrouping of entered counts into larger units.
     */
    // 为true时按换算率整理各单位数量
	private boolean showDetails = true;
	/**
	 * Starting date for the date picker in the add-detail dialog; it is reset to now each time the
	 * dialog opens and replaced whenever a date is picked.
	 */
	private Date currentDate = DateUtils.now();
	/**
	 * Modified-price approval flag from the intent. With approveModifiedPriceControl "1" it locks
	 * the price fields; with priceType "1" it makes amount edits change the discount rate instead
	 * of the prices.
	 */
	private boolean hasPriceType = false;
	/**
	 * Enables the min/max sale price check in checkAndConfirm, together with
	 * approveUnnormalPriceControl: "1" blocks an out-of-range price, "0" only warns and lets the
	 * user continue.
	 */
	private boolean isValidated = false;
	/**
	 * Must be true for the blocking price check to run. onCreate clears it when the role holds the
	 * priceControl permission, but initData then overwrites it with the is_price_control extra, so
	 * the extra decides the final value.
	 */
	private boolean continueAllowed = true;
	private boolean isCreditBillingReturn = false;
    /** 有效期模式 */
    private boolean availablePeriodMode;//是否ap模式
    /**
     * Gift approval flag from the manual_approve_order_gift extra; with approveGiftControl "1" it
     * makes gifts read-only on the form, in the dialog and on the batch keyboard.
     */
    private boolean isSaved = false;
    //中单位
    // 中单位实体
    private OrderDtlVo centerOrderDtl;      /** 订货-中单位明细 */
    //中单位
    private List<OrderDtlVo> centerOrderDtls;        /** 订货列表-中单位明细 */
    //小单位赠品
    private List<OrderDtlVo> smallGiftDtls;              /** 赠送列表-小单位明细 */
    //中单位赠品
    private List<OrderDtlVo> centerGiftDtls;        /** 赠送列表-中单位明细 */

    //大单位赠品
    private List<OrderDtlVo> bigGiftDtls;        /** 赠送列表-大单位明细 */
    //是否允许超出可售数量下单
    /** 是否允许超出最大上限 */
    private boolean allowBeyondSaleQty;//是否允许加入超库存导致销售负库存
    //是否允许超出ap库存下单
    //是否允许负库存
    private boolean allowBeyondApQty;       /** 是否允许超出车销数量 */
    /**订单类型*/
    private int orderType2;         /** 单据类型2 */


    /**
     * Created in onCreate before initView, because the list click handler uses it to show the
     * per-batch keyboard.
     */
    private NumberKeyboardManager keyboardManager;

    /**
     * Opens the batch keyboard for the tapped row's production date. The six current values handed
     * to it are the per-date rows already stored for that date, or new rows built from goods when
     * a list holds no row with that date. The callback validates the entry and writes it back
     * through updateProductionDateQtys.
     */
    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            NBSActionInstrumentation.onItemClickEnter(view, position, this);
            GoodsStockAvailablePeriod stock = adapter.getItem(position);
            String productionDate = stock.getProductionDate();
            // Fallback rows built from goods; each is replaced below by the first row in the
            // matching per-date list whose date equals the tapped one.
            OrderDtlVo bigDtl = OrderUtils.getOrderDtlBig(goods);//获取大单位
            OrderDtlVo centerDtl = OrderUtils.getOrderDtlCenter(goods);//获取中单位
            OrderDtlVo smallDtl = OrderUtils.getOrderDtlSmall(goods);//获取小单位
            OrderDtlVo bigGiftDtlTemp = OrderUtils.getGiftBig(goods);//获取大单位 赠品
            OrderDtlVo centerGiftDtlTemp = OrderUtils.getGiftCenter(goods);//获取中单位赠品
            OrderDtlVo smallGiftDtlTemp = OrderUtils.getGiftSmall(goods);//获取小单位 赠品

            // Dates are compared as exact strings and the first match wins, so each list is
            // expected to hold at most one row per date, which updateProductionDateQtys keeps.
            // Every row in these lists must carry a date, since equals is called on it.
            if (CollectionUtils.isNotEmpty(bigDtlList)) {
                for (OrderDtlVo dtl : bigDtlList) {
                    if (dtl.getProductionDate().equals(productionDate)) {
                        bigDtl = dtl;
                        break;
                    }
                }
            }
            if (CollectionUtils.isNotEmpty(centerOrderDtls)) {
                for (OrderDtlVo dtl : centerOrderDtls) {
                    if (dtl.getProductionDate().equals(productionDate)) {
                        centerDtl = dtl;
                        break;
                    }
                }
            }
            if (CollectionUtils.isNotEmpty(smallDtlList)) {
                for (OrderDtlVo dtl : smallDtlList) {
                    if (dtl.getProductionDate().equals(productionDate)) {
                        smallDtl = dtl;
                        break;
                    }
                }
            }


            if (CollectionUtils.isNotEmpty(bigGiftDtls)) {
                for (OrderDtlVo dtl : bigGiftDtls) {
                    if (dtl.getProductionDate().equals(productionDate)) {
                        bigGiftDtlTemp = dtl;
                        break;
                    }
                }
            }

            if (CollectionUtils.isNotEmpty(centerGiftDtls)) {
                for (OrderDtlVo dtl : centerGiftDtls) {
                    if (dtl.getProductionDate().equals(productionDate)) {
                        centerGiftDtlTemp = dtl;
                        break;
                    }
                }
            }

            if (CollectionUtils.isNotEmpty(smallGiftDtls)) {
                for (OrderDtlVo dtl : smallGiftDtls) {
                    if (dtl.getProductionDate().equals(stock.getProductionDate())) {
                        smallGiftDtlTemp = dtl;
                        break;
                    }
                }
            }

            //已保存且赠品需审核("1")时不可编辑
            boolean isBeanEdit = !(isSaved && StringUtils.isNotEmpty(approveGiftControl) && approveGiftControl.equals("1"));

            //orderType2 为 2 时需将已填写的数量算上
            BigDecimal supSaleQty = BigDecimal.ZERO;
            // For orderType2 2 the qty values stored on this date's six rows are summed here and
            // later added to the batch stock before the stock check. Example: rows holding qty 12
            // and 3 add 15, so re-entering the same 15 still passes the check.
            if (orderType2 == 2) {
                if (bigDtl != null && NumberUtils.isNotZero(bigDtl.getQty())) {
                    supSaleQty = bigDtl.getQty();
                }
                if (centerDtl != null && NumberUtils.isNotZero(centerDtl.getQty())) {
                    supSaleQty = NumberUtils.add(supSaleQty, centerDtl.getQty());
                }
                if (smallDtl != null && NumberUtils.isNotZero(smallDtl.getQty())) {
                    supSaleQty = NumberUtils.add(supSaleQty, smallDtl.getQty());
                }
                //赠品
                if (bigGiftDtlTemp != null && NumberUtils.isNotZero(bigGiftDtlTemp.getQty())) {
                    supSaleQty = NumberUtils.add(supSaleQty, bigGiftDtlTemp.getQty());
                }
                if (centerGiftDtlTemp != null && NumberUtils.isNotZero(centerGiftDtlTemp.getQty())) {
                    supSaleQty = NumberUtils.add(supSaleQty, centerGiftDtlTemp.getQty());
                }
                if (smallGiftDtlTemp != null && NumberUtils.isNotZero(smallGiftDtlTemp.getQty())) {
                    supSaleQty = NumberUtils.add(supSaleQty, smallGiftDtlTemp.getQty());
                }
            }
            // Final copy so the keyboard callback can read it.
            final BigDecimal filledSaleQty = supSaleQty;
            // The first argument is false when gift approval locks gifts, that is isSaved with
            // control "1". The keyboard also receives the mode, goods id, warehouse, date, both
            // unit ratios and the six current rows; its callback returns false to reject the entry
            // after a toast and true to accept it.
            keyboardManager.showAvailableKeyboard(isBeanEdit, availablePeriodMode, goods.getSaleMode(), goods.getId(), deliveryWarehouse, productionDate,
                    goods.getLuQty(), goods.getMidQty(), bigDtl, centerDtl, smallDtl, bigGiftDtlTemp, centerGiftDtlTemp, smallGiftDtlTemp, new AvailablePeriodKeyboardFragment.Callback() {
                        @Override
                        public boolean callback(String bigNum, String centerNum, String smallNum, String giftBigNum, String giftCenterNum, String giftSmallNum, String availableNum) {
                            availableNum = StringUtils.isNotEmpty(availableNum) ? availableNum.replace(",", "") : availableNum;//清除千位分隔符

                            // Runs only when at least one of the six fields has text; with all
                            // empty nothing is written and the entry is still accepted. The price
                            // checks below read the template lines bigUnitDtl, centerOrderDtl and
                            // smallUnitDtl, not the per-date rows, so a unit whose template price
                            // is zero cannot receive an order quantity. Gift quantities are not
                            // price-checked.
                            if (StringUtils.isNotEmpty(bigNum) || StringUtils.isNotEmpty(centerNum) || StringUtils.isNotEmpty(smallNum)
                                    || StringUtils.isNotEmpty(giftBigNum) || StringUtils.isNotEmpty(giftCenterNum) || StringUtils.isNotEmpty(giftSmallNum)) {

                                //判断价格
                                if (goods != null && goods.getSaleMode() != null && goods.getSaleMode().equals(Goods.SaleMode.threeUnitSales)) {
                                    //大单位订货数量不为零且大单位价格为零时提示
                                    if (NumberUtils.isNotZero(bigNum) && !NumberUtils.isNotZero(bigUnitDtl.getSalePrice())) {
                                        ToastUtils.showLong(getString(R.string.goods) + "“" + ObjectUtils.toString(goods.getName()) + "”" + getString(R.string.dialog_lu_price_zero1));
                                        return false;
                                    }
                                    //中单位订货数量不为零且中单位价格为零时提示
                                    if (NumberUtils.isNotZero(centerNum) && !NumberUtils.isNotZero(centerOrderDtl.getSalePrice())) {
                                        ToastUtils.showLong(getString(R.string.goods) + "“" + ObjectUtils.toString(goods.getName()) + "”" + getString(R.string.dialog_center_price_zero1));
                                        return false;
                                    }
                                    //小单位订货数量不为零且小单位价格为零时提示
                                    if (NumberUtils.isNotZero(smallNum) && !NumberUtils.isNotZero(smallUnitDtl.getSalePrice())) {
                                        ToastUtils.showLong(getString(R.string.goods) + "“" + ObjectUtils.toString(goods.getName()) + "”" + getString(R.string.dialog_price_zero1));
                                        return false;
                                    }
                                } else if (goods != null && goods.getSaleMode() != null && goods.getSaleMode().equals(Goods.SaleMode.bulkSales)) {
                                    //大单位订货数量不为零且大单位价格为零时提示
                                    if (NumberUtils.isNotZero(bigNum) && !NumberUtils.isNotZero(bigUnitDtl.getSalePrice())) {
                                        ToastUtils.showLong(getString(R.string.goods) + "“" + ObjectUtils.toString(goods.getName()) + "”" + getString(R.string.dialog_lu_price_zero1));
                                        return false;
                                    }
                                    //小单位订货数量不为零且小单位价格为零时提示
                                    if (NumberUtils.isNotZero(smallNum) && !NumberUtils.isNotZero(smallUnitDtl.getSalePrice())) {
                                        ToastUtils.showLong(getString(R.string.goods) + "“" + ObjectUtils.toString(goods.getName()) + "”" + getString(R.string.dialog_price_zero1));
                                        return false;
                                    }
                                } else if (goods != null && goods.getSaleMode() != null && goods.getSaleMode().equals(Goods.SaleMode.entireSales)) {
                                    //大单位订货数量不为零且大单位价格为零时提示
                                    if (NumberUtils.isNotZero(bigNum) && !NumberUtils.isNotZero(bigUnitDtl.getSalePrice())) {
                                        ToastUtils.showLong(getString(R.string.goods) + "“" + ObjectUtils.toString(goods.getName()) + "”" + getString(R.string.dialog_goods_price_zero1));
                                        return false;
                                    }
                                } else {
                                    //小单位订货数量不为零且小单位价格为零时提示
                                    if (NumberUtils.isNotZero(smallNum) && !NumberUtils.isNotZero(smallUnitDtl.getSalePrice())) {
                                        ToastUtils.showLong(getString(R.string.goods) + "“" + ObjectUtils.toString(goods.getName()) + "”" + getString(R.string.dialog_goods_price_zero1));
                                        return false;
                                    }
                                }
                                // Unit ratios are read from a fresh small-unit line built from
                                // goods: luQty counts small units per big unit and midQty small
                                // units per center unit.
                                BigDecimal bigUnitQty = OrderUtils.getOrderDtlSmall(goods).getLuQty();
                                BigDecimal centerUnitQty = OrderUtils.getOrderDtlSmall(goods).getMidQty();
                                // The copies start as the raw entries and are replaced only when
                                // regrouping applies, so the raw strings stay available to the
                                // checks above.
                                String centerNum2 = centerNum;
                                String smallNum2 = smallNum;
                                String bigNum2 = bigNum;
                                String giftBigNum2 = giftBigNum;
                                String giftCenterNum2 = giftCenterNum;
                                String giftSmallNum2 = giftSmallNum;
                                //按大、中单位换算订货数量
                                if (showDetails && (NumberUtils.isNotZero(centerNum) || NumberUtils.isNotZero(smallNum))) {
                                    // Regroups the order into the largest units. Example with
                                    // luQty 12 and midQty 6: 0 big, 1 center and 8 small make 14
                                    // small units, which become 1 big, 0 center and 2 small. It
                                    // runs only when a center or small amount was typed, so a
                                    // big-only entry stays as typed.
                                    BigDecimal saleQty = BigDecimal.ZERO;

                                    if (NumberUtils.isNotZero(bigNum)) {
                                        saleQty = NumberUtils.multiply(NumberUtils.toBigDecimal(bigNum), bigUnitQty);
                                    }
                                    if (NumberUtils.isNotZero(centerNum)) {
                                        saleQty = NumberUtils.add(saleQty, NumberUtils.multiply(NumberUtils.toBigDecimal(centerNum), centerUnitQty));
                                    }
                                    if (NumberUtils.isNotZero(smallNum)) {
                                        saleQty = NumberUtils.add(saleQty, NumberUtils.toBigDecimal(smallNum));
                                    }

                                    // Regrouping is limited to three-unit and bulk goods with a
                                    // non-zero big ratio; for other sale modes the raw strings are
                                    // kept. When the center ratio is zero, the whole remainder
                                    // after big units goes to small units.
                                    if (goods != null && goods.getSaleMode() != null && (goods.getSaleMode().equals(Goods.SaleMode.threeUnitSales) || goods.getSaleMode().equals(Goods.SaleMode.bulkSales)) && NumberUtils.isNotZero(bigUnitQty)) {
                                        BigDecimal[] result = saleQty.divideAndRemainder(bigUnitQty);
                                        bigNum2 = ObjectUtils.toString(result[0]);
                                        if (NumberUtils.isNotZero(centerUnitQty)) {
                                            result = result[1].divideAndRemainder(centerUnitQty);
                                            centerNum2 = ObjectUtils.toString(result[0]);
                                            smallNum2 = ObjectUtils.toString(result[1]);
                                        } else {
                                            smallNum2 = ObjectUtils.toString(result[1]);
                                        }
                                        //销售数量换算成三级商品结束
                                    }
                                }

                                // Gift quantities are regrouped the same way and independently of
                                // the order, so order and gift each end in whole big units where
                                // possible.
                                if (showDetails && (NumberUtils.isNotZero(giftCenterNum) || NumberUtils.isNotZero(giftSmallNum))) {
                                    BigDecimal giftSaleQty = BigDecimal.ZERO;
                                    if (NumberUtils.isNotZero(giftBigNum)) {
                                        giftSaleQty = NumberUtils.multiply(NumberUtils.toBigDecimal(giftBigNum), bigUnitQty);
                                    }
                                    if (NumberUtils.isNotZero(giftCenterNum)) {
                                        giftSaleQty = NumberUtils.add(giftSaleQty, NumberUtils.multiply(NumberUtils.toBigDecimal(giftCenterNum), centerUnitQty));
                                    }
                                    if (NumberUtils.isNotZero(giftSmallNum)) {
                                        giftSaleQty = NumberUtils.add(giftSaleQty, NumberUtils.toBigDecimal(giftSmallNum));
                                    }
                                    //按大、中单位换算赠品数量
                                    if (goods != null && goods.getSaleMode() != null && (goods.getSaleMode().equals(Goods.SaleMode.threeUnitSales) || goods.getSaleMode().equals(Goods.SaleMode.bulkSales)) && NumberUtils.isNotZero(bigUnitQty)) {
                                        BigDecimal[] result = giftSaleQty.divideAndRemainder(bigUnitQty);
                                        giftBigNum2 = ObjectUtils.toString(result[0]);
                                        if (NumberUtils.isNotZero(centerUnitQty)) {
                                            result = result[1].divideAndRemainder(centerUnitQty);
                                            giftCenterNum2 = ObjectUtils.toString(result[0]);
                                            giftSmallNum2 = ObjectUtils.toString(result[1]);
                                        } else {
                                            giftSmallNum2 = ObjectUtils.toString(result[1]);
                                        }
                                    }
                                }

                                // Return orders parse with toMinusBigDecimal and skip every stock
                                // check; sales parse with toBigDecimal and are checked against
                                // stock below.
                                if (orderType != null && orderType.equals(Order.Type.returnOrder)) {
                                    BigDecimal bigQty = NumberUtils.toMinusBigDecimal(bigNum2);
                                    BigDecimal centerQty = NumberUtils.toMinusBigDecimal(centerNum2);
                                    BigDecimal smallQty = NumberUtils.toMinusBigDecimal(smallNum2);
                                    BigDecimal giftBigQty = NumberUtils.toMinusBigDecimal(giftBigNum2);
                                    BigDecimal giftCenterQty = NumberUtils.toMinusBigDecimal(giftCenterNum2);
                                    BigDecimal giftSmallQty = NumberUtils.toMinusBigDecimal(giftSmallNum2);
                                    updateProductionDateQtys(productionDate, bigQty, centerQty, smallQty, giftBigQty, giftCenterQty, giftSmallQty);
                                    showSaleQtyTotals();

                                } else {
                                    BigDecimal bigQty = NumberUtils.toBigDecimal(bigNum2);
                                    BigDecimal centerQty = NumberUtils.toBigDecimal(centerNum2);
                                    BigDecimal smallQty = NumberUtils.toBigDecimal(smallNum2);
                                    BigDecimal giftBigQty = NumberUtils.toBigDecimal(giftBigNum2);
                                    BigDecimal giftCenterQty = NumberUtils.toBigDecimal(giftCenterNum2);
                                    BigDecimal giftSmallQty = NumberUtils.toBigDecimal(giftSmallNum2);

                                    // apQty is the tapped batch's stock; saleQtyTemp is the
                                    // available quantity reported by the keyboard, with its
                                    // thousands separators already removed.
                                    BigDecimal apQty = stock.getQty();
                                    BigDecimal saleQtyTemp = NumberUtils.toBigDecimal(availableNum);

                                    //三级商品 销售数量
                                    BigDecimal saleQty = smallQty;
                                    BigDecimal giftSaleQty = giftSmallQty;//赠品总数量
                                    // Totals in small units per sale mode: three-unit adds big ×
                                    // luQty and center × midQty, bulk adds only big × luQty,
                                    // whole-piece sales count big units as they are, and any other
                                    // mode counts only small units. Example: 2 big, 1 center and 3
                                    // small with 12 and 6 make 24 + 6 + 3 = 33.
                                    if (goods != null && goods.getSaleMode() != null && goods.getSaleMode().equals(Goods.SaleMode.threeUnitSales)) {
                                        saleQty = NumberUtils.add(smallQty, NumberUtils.add(NumberUtils.multiply(bigQty, bigUnitQty), NumberUtils.multiply(centerQty, centerUnitQty)));

                                        giftSaleQty = NumberUtils.add(giftSmallQty, NumberUtils.add(NumberUtils.multiply(giftBigQty, bigUnitQty), NumberUtils.multiply(giftCenterQty, centerUnitQty)));

                                    } else if (goods != null && goods.getSaleMode() != null && goods.getSaleMode().equals(Goods.SaleMode.bulkSales)) {
                                        saleQty = NumberUtils.add(smallQty, NumberUtils.multiply(bigQty, bigUnitQty));
                                        giftSaleQty = NumberUtils.add(giftSmallQty, NumberUtils.multiply(giftBigQty, bigUnitQty));

                                    } else if (goods != null && goods.getSaleMode() != null && goods.getSaleMode().equals(Goods.SaleMode.entireSales)) {
                                        saleQty = bigQty;
                                        giftSaleQty = giftBigQty;
                                    }

                                    // Order and gift are added, because the check below weighs the
                                    // whole entry against one stock figure.
                                    BigDecimal sumSaleQty = NumberUtils.add(saleQty, giftSaleQty);//标品数量+赠品数量 = 本笔销售数量

                                    //欠货单不校验数量
                                    if (orderType != null && !orderType.equals(Order.Type.oweGoodsOrder)) {
                                        //orderType2 为 2 时加上已填写的数量
                                        if (orderType2 == 2) {
                                            // Only the batch stock gets the type 2 allowance; the
                                            // keyboard's available quantity used outside period
                                            // mode does not.
                                            apQty = NumberUtils.add(apQty, filledSaleQty);
                                        }
                                        //如果不是ap模式 且 系统设置不允许超出可售数量下单
                                        if (!availablePeriodMode && !allowBeyondSaleQty && NumberUtils.toDouble(sumSaleQty) > NumberUtils.toDouble(saleQtyTemp)) {
                                            // Outside period mode the entry may not exceed the
                                            // keyboard's available quantity unless over-sale is
                                            // allowed; both sides are compared as doubles.
                                            // Owe-goods orders skip both checks.
                                            ToastUtils.showShort(R.string.toast_order_num_beyond_sale_qty);
                                            return false;
                                        }
                                        //如果ap模式 且 系统设置不允许超出ap库存下单
                                        if (availablePeriodMode && !allowBeyondApQty && NumberUtils.toDouble(sumSaleQty) > NumberUtils.toDouble(apQty)) {
                                            // In period mode the cap is this batch's stock, plus
                                            // the held quantity for type 2, unless negative stock
                                            // is allowed.
                                            ToastUtils.showShort(R.string.toast_order_num_beyond_ap_qty);
                                            return false;
                                        }
                                    }
                                    // Stores the six values on this date's rows, adding, updating
                                    // or removing a row per unit, then refreshes the six total
                                    // fields above the list.
                                    updateProductionDateQtys(productionDate, bigQty, centerQty, smallQty, giftBigQty, giftCenterQty, giftSmallQty);
                                    showSaleQtyTotals();
                                }
                                // Redraws the rows so each batch shows its new order and gift
                                // sums.
                                adapter.notifyDataSetChanged();
                            }
                            // Accepts the entry; also reached when every field was empty.
                            return true;
                        }
                    });
            NBSActionInstrumentation.onItemClickExit();
        }
    };
	private String currentGoodsId; //取当前商品id
    private OrderUtils.OrderGoodsQty goodsQty1;
    private OrderUtils.OrderGoodsQty currentQty;
    private boolean priceChangeByLuQty = false;
    private boolean isModified = false;
    /**小单位售价*/
    private EditText partSalePriceEdit;

    /**金额输入框*/
    private EditText batchInput;          //金额输入

    /**大单位赠品/大单位数量*/
    private EditText bigGiftEditText; // 大单位赠送数量输入
    /**中单位赠品*/
    private EditText centerGiftEditText; // 中单位赠送数量输入
    private EditText fieldInput5; // 小单位赠送数量输入

    private TextView giftTypeView;      /** 赠送类型 */
    private TextView tipsView;
    private List<RoleAppPermission> permissions;

    /**
     * Sets up the monitoring hooks and the layout, creates the keyboard manager, scans the role
     * permissions, then builds views before data, because initData writes into fields that
     * initView binds.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(this.getClass().getName());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_available_period);
        keyboardManager = new NumberKeyboardManager(this);

        // 判断登录账号是否有分配价格控制权限
        permissions = PrincipalUtils.getRoleAppPermissionList();
        // Any priceControl permission clears continueAllowed; initData later overwrites it from
        // the intent.
        if (CollectionUtils.isNotEmpty(permissions)) {
            for (RoleAppPermission each : permissions) {
                if ((each != null && each.getCode() != null)
                        && each.getCode().equals(RoleAppPermission.Code.priceControl)) {
                    continueAllowed = false;
                }
            }
        }
        initView();
        initData();
        NBSAppInstrumentation.activityCreateEndIns();
    }

    /**
     * Order matters: the adapter must exist before initListView attaches it, initViews binds the
     * labels refreshView fills, and initEditText binds the edit fields and watchers that initData
     * and refreshView write into.
     */
    private void initView() {
        setTitle(R.string.title_available_period);
        showBackKey();
        createAdapter();
        initListView();
        initViews();
        initClick();
        initEditText();
    }

    /**
     * Reads the launch extras, sets up the return or sale layout, starts the async loads, and
     * applies the price and gift locks. Field writes made here before isFirst is cleared are
     * skipped by the watchers.
     */
    private void initData() {
        Intent intent = getIntent();
        // orderType2 41, or the billing-return flag, marks a return screen. Value 2 makes
        // updateProductionDateQtys keep zero rows and adds held quantities to the stock checks; -1
        // means the extra was absent.
        orderType2 = intent.getIntExtra("type", -1);
        isBillingReturn = intent.getBooleanExtra("is_billing_return", false);
        // Gift type remembered in shared preferences; settingSelector prefers it over the loaded
        // names.
        defaultGiftType = SharedPreferencesUtils.getString(AvailablePeriodActivity.this, "id", "gitf_type", "");
        // When true, confirm rejects an empty return reason on type 41 billing returns.
        isModified = intent.getBooleanExtra("is_Return_Reason", false);
        // Gift types are loaded on every screen and return reasons only on return screens; each
        // callback runs settingSelector, which copes with the other list not being loaded yet.
        loadGiftType();
        if (orderType2 == 41 || isBillingReturn) {
            // 加载退货原因
            loadReturnGoodsReason();
            findViewById(R.id.tr_return_goods_reason).setVisibility(View.VISIBLE);
            addView.setVisibility(View.VISIBLE);
            tipsView.setText(R.string.available_period_return_tips);
        } else {
            addView.setVisibility(View.GONE);
            tipsView.setText(R.string.available_period_tips);
        }

        // Falls back to returnOrder or salesOrder when the caller passed no type.
        orderType = (Order.Type) intent.getSerializableExtra("orderType");
        if (orderType == null) {
            if (isBillingReturn) {
                orderType = Order.Type.returnOrder;
            } else {
                orderType = Order.Type.salesOrder;
            }
        }
        canChangePrice = intent.getBooleanExtra("enable_price_change", true);
        customerId = intent.getStringExtra("customer_id");
        deliveryWarehouse = intent.getStringExtra("delivery_warehouse");
        goods = (GoodsVo) intent.getSerializableExtra("goods");//商品
        record = (Record) intent.getSerializableExtra("record");
        billing = (Billing) intent.getSerializableExtra("billing");
        goodsQty1 = (OrderUtils.OrderGoodsQty) intent.getSerializableExtra("order_goods_qty1");
        currentQty = (OrderUtils.OrderGoodsQty) intent.getSerializableExtra("order_goods_qty2");
        // Comes from the is_truck_sale extra. In this mode the sale-quantity row is hidden, the
        // quantity fields are locked after batches load, and stock checks use the batch stock
        // instead of the warehouse's available quantity.
        availablePeriodMode = intent.getBooleanExtra("is_truck_sale", false);//判断是否为车销模式
        // Allows entries beyond the batch stock in period mode.
        allowBeyondApQty = intent.getBooleanExtra("is_allow_negative_inventory", false);
        // Allows entries beyond the available quantity outside period mode.
        allowBeyondSaleQty = intent.getBooleanExtra("is_allow_sale_negative_inventory", false);
        // 控制是否使用折率
        isReadOnly = intent.getBooleanExtra("is_use_discount_rate", false);
        priceChangeByLuQty = intent.getBooleanExtra("is_price_change_by_lu_qty", false);
        hasPriceType = intent.getBooleanExtra("manual_approve_order_modified_price", false);
        approveModifiedPriceControl = intent.getStringExtra("approve_order_modified_price_control");
        isValidated = intent.getBooleanExtra("manual_approve_order_unnormal_price", false);
        approveUnnormalPriceControl = intent.getStringExtra("approve_order_unnormal_price_control");
        // Overwrites the value onCreate took from the role permissions.
        continueAllowed = intent.getBooleanExtra("is_price_control", true);// 判断是否有price权限
        // Gift approval flag; with approveGiftControl "1" below, gift fields are locked further
        // down in this method.
        isSaved = intent.getBooleanExtra("manual_approve_order_gift", false);
        approveGiftControl = intent.getStringExtra("approve_order_gift_control");
        returnReason = (ReturnReason) intent.getSerializableExtra("default_return_reason");
        // Replaces the default 100; refreshView may replace it again from a rate already on the
        // billing lines, or stamp it on the lines when none has one.
        hundred = NumberUtils.toBigDecimal(getIntent().getStringExtra("discount"));
        // Runs before goods is read below, since it builds goods from the billing when none was
        // passed, and it sets the template lines that every later edit copies.
        refreshView();
        if (availablePeriodMode) {
            findViewById(R.id.layout_sale_qty).setVisibility(View.GONE);
            // Falls back to the last used warehouse, so the batch query in loadingData has one.
            if (StringUtils.isEmpty(deliveryWarehouse)) {
                deliveryWarehouse = PrincipalUtils.getLastWarehouse(this);
            }
        } else {
            findViewById(R.id.layout_sale_qty).setVisibility(View.VISIBLE);
            // Only non-period mode loads the warehouse's available quantity, which confirm
            // compares the order against.
            loadAvailableQty(goods.getId(), ObjectUtils.toString(deliveryWarehouse));
        }

        if (goods != null && StringUtils.isNotEmpty(goods.getId())) {
            goodsId = goods.getId();
            loadRecentPrices(customerId);
            currentGoodsId = goods.getId();
            // Ratios for the amount and price conversions, each falling back to one when goods has
            // none.
            bigUnitRatio = NumberUtils.isNotZero(goods.getLuQty()) ? goods.getLuQty() : BigDecimal.ONE;
            baseRatio = NumberUtils.isNotZero(goods.getMidQty()) ? goods.getMidQty() : BigDecimal.ONE;
            // Sales orders fetch batches from the server; return orders list only the dates
            // already on the billing.
            if (orderType != null && orderType.equals(Order.Type.salesOrder)) {
                showLoading();
                loadingData();
            } else if (orderType != null && orderType.equals(Order.Type.returnOrder)) {
                refreshProductionDates();
            }
        }
        // From here on the text watchers react to field changes.
        isFirst = false;
        // The remark is taken from the first line present, in order big, center, small, then big,
        // center, small gift.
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

        // 显示赠品类型
        if (bigGiftDtl != null && StringUtils.isNotEmpty(bigGiftDtl.getGiftType())) {
            // Shows a gift type already stored on a gift line; settingSelector applies the same
            // rule again after the types load, so the stored type is kept.
            giftTypeView.setText(ObjectUtils.toString(bigGiftDtl.getGiftType()));
        } else if (centerGiftDtl != null && StringUtils.isNotEmpty(centerGiftDtl.getGiftType())) {
            giftTypeView.setText(ObjectUtils.toString(centerGiftDtl.getGiftType()));
        } else if (smallGiftDtl != null && StringUtils.isNotEmpty(smallGiftDtl.getGiftType())) {
            giftTypeView.setText(ObjectUtils.toString(smallGiftDtl.getGiftType()));
        }

        // 控制是否可编辑
        //退货单不做价格控制
        if (orderType2 == 41 || isBillingReturn) {
        } else {
            //判断是否可改价
            if (canChangePrice) {
                // Return screens skip every price lock. For sales, the gray frame with focus marks
                // editable prices and the not-edit frame without focus marks locked ones; the
                // checks run in sequence, so any later lock overrides this first setting.
                bigPriceEdit.setBackgroundResource(R.drawable.et_frame_gray);
                centerPriceEdit.setBackgroundResource(R.drawable.et_frame_gray);
                partSalePriceEdit.setBackgroundResource(R.drawable.et_frame_gray);
                bigPriceEdit.setFocusable(true);
                centerPriceEdit.setFocusable(true);
                partSalePriceEdit.setFocusable(true);
            } else {
                bigPriceEdit.setFocusable(false);
                centerPriceEdit.setFocusable(false);
                partSalePriceEdit.setFocusable(false);
                bigPriceEdit.setBackgroundResource(R.drawable.et_frame_not_edit);
                centerPriceEdit.setBackgroundResource(R.drawable.et_frame_not_edit);
                partSalePriceEdit.setBackgroundResource(R.drawable.et_frame_not_edit);
            }

            // A pending modified-price approval with control "1" locks the prices even when the
            // caller allowed changes.
            if (hasPriceType && StringUtils.isNotEmpty(approveModifiedPriceControl) && approveModifiedPriceControl.equals("1")) {
                bigPriceEdit.setFocusable(false);
                centerPriceEdit.setFocusable(false);
                partSalePriceEdit.setFocusable(false);
                bigPriceEdit.setBackgroundResource(R.drawable.et_frame_not_edit);
                centerPriceEdit.setBackgroundResource(R.drawable.et_frame_not_edit);
                partSalePriceEdit.setBackgroundResource(R.drawable.et_frame_not_edit);
            }

            //判断是否可以修改单价
            if (BooleanUtils.isFalse(PrincipalUtils.getEnablePriceChange(this))) {
                // The account's price-change switch, when false, locks them as well.
                bigPriceEdit.setFocusable(false);
                centerPriceEdit.setFocusable(false);
                partSalePriceEdit.setFocusable(false);
                bigPriceEdit.setBackgroundResource(R.drawable.et_frame_not_edit);
                centerPriceEdit.setBackgroundResource(R.drawable.et_frame_not_edit);
                partSalePriceEdit.setBackgroundResource(R.drawable.et_frame_not_edit);
            }

            // The amount field is locked along with the prices unless discount-rate mode is on; in
            // that mode an amount edit only changes the discount rate, so it stays open.
            if ((canChangePrice == false || (hasPriceType && StringUtils.isNotEmpty(approveModifiedPriceControl) && approveModifiedPriceControl.equals("1"))) && !isReadOnly) {
                batchInput.setBackgroundResource(R.drawable.et_frame_not_edit);
                batchInput.setFocusable(false);
            }
        }
        //赠品需审批控制时，赠品数量不可修改
        if (isSaved && StringUtils.isNotEmpty(approveGiftControl) && approveGiftControl.equals("1")) {
            // Under gift approval the three gift fields turn gray and lose focus.
            bigGiftEditText.setBackgroundResource(R.color.gray_text);
            centerGiftEditText.setBackgroundResource(R.color.gray_text);
            fieldInput5.setBackgroundResource(R.color.gray_text);
            bigGiftEditText.setFocusable(false);
            centerGiftEditText.setFocusable(false);
            fieldInput5.setFocusable(false);
        }
        // The discount row is shown only in discount-rate mode.
        if (isReadOnly) {
            findViewById(R.id.tr_discount).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.tr_discount).setVisibility(View.GONE);
        }
    }

    /**
     * Each row shows one production date, that batch's stock (hidden on returns), and the saleQty
     * sums of the order and gift rows carrying the same date, so the list mirrors the six per-date
     * lists whenever the adapter is notified.
     */
    private void createAdapter() {
        adapter = new CommonAdapter<GoodsStockAvailablePeriod>(this,
                R.layout.item_available_period) {

            @Override
            public void convert(final int position, ViewHolder holder,
                                final GoodsStockAvailablePeriod goodsStockAvailablePeriod) {
                String productionDate = goodsStockAvailablePeriod.getProductionDate();
                // An empty date shows as "xxxx-xx-xx", the same text loadingData and
                // onDialogConfirm give undated batches and rows.
                holder.setText(R.id.txt_production_date, StringUtils.isEmpty(productionDate) ? "xxxx-xx-xx" : productionDate);
                // Batch stock is rendered across big, center and small units by
                // OrderUtils.getQtyUnitText; without goods it shows "0".
                holder.setText(R.id.txt_qty, goods != null ?
                        OrderUtils.getQtyUnitText(goods.getSaleMode(), goodsStockAvailablePeriod.getQty(),
                                goods.getLuQty(), goods.getMidQty(),
                                goods.getLuUnit(), goods.getMidUnit(), goods.getUnit()) : "0");
                // Return rows carry only a date and no stock, so their stock column is hidden and
                // the label reads as a return quantity.
                if (orderType != null && orderType.equals(Order.Type.returnOrder)) {
                    holder.getView(R.id.tv_qty).setVisibility(View.GONE);
                    holder.getView(R.id.txt_qty).setVisibility(View.GONE);
                    holder.setText(R.id.tv_bind_num, getString(R.string.return_num_colon));
                } else {
                    holder.getView(R.id.tv_qty).setVisibility(View.VISIBLE);
                    holder.getView(R.id.txt_qty).setVisibility(View.VISIBLE);
                    holder.setText(R.id.tv_bind_num, getString(R.string.bind_num_colon));
                }
                // qty1, qty2 and qty3 collect the big, center and small sums for this row's date;
                // rows whose date is null or empty never match.
                BigDecimal qty1 = BigDecimal.ZERO;
                BigDecimal qty2 = BigDecimal.ZERO;
                BigDecimal qty3 = BigDecimal.ZERO;
                if (CollectionUtils.isNotEmpty(smallDtlList)) {
                    int size = smallDtlList.size();
                    for (int i = 0; i < size; i++) {
                        if (smallDtlList.get(i) != null && StringUtils.isNotEmpty(smallDtlList.get(i).getProductionDate()) && smallDtlList.get(i).getProductionDate().equals(goodsStockAvailablePeriod.getProductionDate())) {
                            qty3 = NumberUtils.add(qty3, smallDtlList.get(i).getSaleQty());
                        }
                    }
                }
                if (CollectionUtils.isNotEmpty(centerOrderDtls)) {
                    int size = centerOrderDtls.size();
                    for (int i = 0; i < size; i++) {
                        if (centerOrderDtls.get(i) != null && StringUtils.isNotEmpty(centerOrderDtls.get(i).getProductionDate()) && centerOrderDtls.get(i).getProductionDate().equals(goodsStockAvailablePeriod.getProductionDate())) {
                            qty2 = NumberUtils.add(qty2, centerOrderDtls.get(i).getSaleQty());
                        }
                    }
                }
                if (CollectionUtils.isNotEmpty(bigDtlList)) {
                    int size = bigDtlList.size();
                    for (int i = 0; i < size; i++) {
                        if (bigDtlList.get(i) != null && StringUtils.isNotEmpty(bigDtlList.get(i).getProductionDate()) && bigDtlList.get(i).getProductionDate().equals(goodsStockAvailablePeriod.getProductionDate())) {
                            qty1 = NumberUtils.add(qty1, bigDtlList.get(i).getSaleQty());
                        }
                    }
                }
                // The sums are shown in their own units, not converted, by getQtyUnitText2.
                holder.setText(R.id.txt_bind_num, OrderUtils.getQtyUnitText2(goods.getSaleMode(), qty1, qty2, qty3,
                        goods.getLuUnit(), goods.getMidUnit(), goods.getUnit()));

                // The same three totals are reset and reused for the gift lists.
                qty1 = BigDecimal.ZERO;
                qty2 = BigDecimal.ZERO;
                qty3 = BigDecimal.ZERO;
                if (CollectionUtils.isNotEmpty(smallGiftDtls)) {
                    int size = smallGiftDtls.size();
                    for (int i = 0; i < size; i++) {
                        if (smallGiftDtls.get(i) != null && StringUtils.isNotEmpty(smallGiftDtls.get(i).getProductionDate()) && smallGiftDtls.get(i).getProductionDate().equals(goodsStockAvailablePeriod.getProductionDate())) {
                            qty3 = NumberUtils.add(qty3, smallGiftDtls.get(i).getSaleQty());
                        }
                    }
                }
                if (CollectionUtils.isNotEmpty(centerGiftDtls)) {
                    int size = centerGiftDtls.size();
                    for (int i = 0; i < size; i++) {
                        if (centerGiftDtls.get(i) != null && StringUtils.isNotEmpty(centerGiftDtls.get(i).getProductionDate()) && centerGiftDtls.get(i).getProductionDate().equals(goodsStockAvailablePeriod.getProductionDate())) {
                            qty2 = NumberUtils.add(qty2, centerGiftDtls.get(i).getSaleQty());
                        }
                    }
                }
                if (CollectionUtils.isNotEmpty(bigGiftDtls)) {
                    int size = bigGiftDtls.size();
                    for (int i = 0; i < size; i++) {
                        if (bigGiftDtls.get(i) != null && StringUtils.isNotEmpty(bigGiftDtls.get(i).getProductionDate()) && bigGiftDtls.get(i).getProductionDate().equals(goodsStockAvailablePeriod.getProductionDate())) {
                            qty1 = NumberUtils.add(qty1, bigGiftDtls.get(i).getSaleQty());
                        }
                    }
                }
                holder.setText(R.id.txt_gift, OrderUtils.getQtyUnitText2(goods.getSaleMode(), qty1, qty2, qty3,
                        goods.getLuUnit(), goods.getMidUnit(), goods.getUnit()));
            }

        };
    }

    /**
     * Pulling either end reloads batches for sales orders; other types only end the refresh, since
     * their rows come from the billing.
     */
    private void initListView() {
        listView = (PullToRefreshSwipeMenuListView) findViewById(R.id.lv_available_period);
        listView.setShowBackTop(true);
        listView.setOnItemClickListener(itemClickListener);
        listView.setMode(PullToRefreshBase.Mode.BOTH);
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<SwipeMenuListView>() {

            @Override
            public void onRefresh(PullToRefreshBase<SwipeMenuListView> refreshView) {
                if (orderType != null && orderType.equals(Order.Type.salesOrder)) {
                    showLoading();
                    loadingData();
                } else {
                    listView.onRefreshComplete();
                }
            }

        });
        listView.setAdapter(adapter);
    }

    /**
     * Header confirm button; its click runs checkAndConfirm.
     */
    private TextView confirmView;
    private TextView bigSalePriceTv;

    /**
     * Big-unit quantity field; period mode fills it with the sum of the per-date big rows, and its
     * watcher copies the value into bigUnitDtl.
     */
    private EditText bigBindNumEditText; // 大单位数量输入

    private TextView bigRetailPriceTv;

    /**
     * 更新某生产日期下数量
     */
    private void updateProductionDateQtys(String productionDate, BigDecimal bigQty, BigDecimal centerQty, BigDecimal smallQty,
                                          BigDecimal bigGiftQty, BigDecimal centerGiftQty, BigDecimal smallGiftQty) {
        // For each unit, in order big, center, small and then their gifts: a non-zero quantity, or
        // any quantity when orderType2 is 2, updates this date's row or appends a copy of the
        // unit's template line, then hands the list to billing; a zero quantity removes this
        // date's row. Every updated or new row gets the current rate hundred.
        boolean hasUpdated = false;
        // 订单类型为 2 时，数量为零也保留
        if (NumberUtils.isNotZero(bigQty) || orderType2 == 2) {
            // Only type 2 reaches this with null, which is stored as zero so the kept row has a
            // value.
            if (bigQty == null) {
                bigQty = BigDecimal.ZERO;
            }
            // The first row with this date is updated; null entries in the list are skipped.
            if (CollectionUtils.isNotEmpty(bigDtlList)) {
                int size = bigDtlList.size();
                for (int position = 0; position < size; position++) {
                    if (bigDtlList.get(position) != null && bigDtlList.get(position).getProductionDate().equals(productionDate)) {
                        hasUpdated = true;
                        bigDtlList.get(position).setSaleQty(bigQty);
                        bigDtlList.get(position).setDiscountRate(hundred);
                        break;
                    }
                }
                if (!hasUpdated) {
                    // New rows copy the template bigUnitDtl, so refreshView must have set it; the
                    // copy then gets this date, quantity and rate.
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
                // A new list replaces a null or empty one, and billing receives it right after.
                bigDtlList = new ArrayList<>();
                bigDtlList.add(orderDtl);
            }
            // Billing is handed the list again on every change.
            billing.setOrderDtlBig(bigDtlList);
        } else {
            // 删除相应生产日期的商品
            if (CollectionUtils.isNotEmpty(bigDtlList)) {
                // Removes the first row with this date and stops, so the indices that shift after
                // the removal are never visited.
                int size = bigDtlList.size();
                for (int position = 0; position < size; position++) {
                    if (bigDtlList.get(position) != null && bigDtlList.get(position).getProductionDate().equals(productionDate)) {
                        bigDtlList.remove(bigDtlList.get(position));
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
            // Same update-or-append rule for the center rows, with centerOrderDtl as template.
            if (CollectionUtils.isNotEmpty(centerOrderDtls)) {
                int size = centerOrderDtls.size();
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

        // Small rows follow the same rule with smallUnitDtl as template.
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

        // Gift rows follow the same rule, copying the gift templates bigGiftDtl, centerGiftDtl and
        // smallGiftDtl, and also take hundred as their rate.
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
        // Sums saleQty over each of the six per-date lists and writes the totals into the unit
        // fields, with minus signs and grouping commas removed so return totals show as plain
        // positive numbers; an empty list shows "0". Fields that carry watchers pass the new
        // totals on into the template lines.
        BigDecimal bigQtyTotal = BigDecimal.ZERO;
        if (CollectionUtils.isNotEmpty(bigDtlList)) {
            for (OrderDtlVo orderDtl : bigDtlList) {
                bigQtyTotal = NumberUtils.add(bigQtyTotal, orderDtl.getSaleQty());
            }
            // Example: rows of 2 and 3 show "5"; return rows of -2 and -3 also show "5".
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


    /**
     * Binds the header, price, unit and stock labels; refreshView, loadRecentPrices and
     * loadAvailableQty write into them, so this must run first.
     */
    private void initViews() {
        confirmView = (TextView) findViewById(R.id.tv_confirm);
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
        // Header actions; the price fields get their click listener in initEditText.
        setViewClickListener(R.id.tv_add, this);
        setViewClickListener(R.id.tv_confirm, this);
        setViewClickListener(R.id.tr_return_goods_reason, this);
        setViewClickListener(R.id.tr_gift_type, this);
        setViewClickListener(R.id.tv_price_type, this);
    }
    /**小单位赠品*/
    private EditText smallGiftEditText;
    /**中单位数量*/
    private EditText centerBindNumEditText; // 中单位数量输入
    /**小单位数量*/
    private EditText smallBindNumEditText;
    /**折扣*/
    // 折扣率输入
    private EditText discountEditText;  /** 折扣率 */
    /**
     * When hasPriceType is set and this equals "1", an amount edit changes the discount rate
     * instead of the unit prices.
     */
    private String priceType;

    /**
     * 初始化EditText输入框
     */
    private void initEditText() {
        // Binds the amount, price, quantity, gift and discount fields and their watchers; every
        // watcher returns early while isFirst is set. Price and quantity watchers update one
        // template line and call recalculatePrices, which writes the new total into the amount
        // field, while the amount watcher works backwards from the total.
        remarkEdit = (EditText) findViewById(R.id.et_remark);
        batchInput = (EditText) findViewById(R.id.et_money);
        // Accounts without price-change rights cannot type an amount either.
        if (BooleanUtils.isFalse(PrincipalUtils.getEnablePriceChange(this))) {
            batchInput.setBackgroundResource(R.drawable.et_frame_not_edit);
            batchInput.setFocusable(false);
        }
        // Works backwards from the amount. When prices may change, the amount divided by the total
        // quantity in small units gives the small price, scaled up by the ratios; otherwise prices
        // stay and a discount rate is derived. Example with ratios 12 and 6: amount 330 over 2
        // big, 1 center and 3 small, that is 33 small units, gives 10 per small, 60 per center and
        // 120 per big.
        batchInput.addTextChangedListener(new YkxTextWatcher() {
            @Override
            public void input(String _s, int start, int before, int count) {
                if (!isFirst) {// 前面所有title初始化完成，之后开始正常执行；
                    // Clearing the field shows 0 and zeroes each template's money, plus either its
                    // discount rate or its price, by the same permission rules as the branches
                    // below.
                    if (_s.length() <= 0) {
                        if (canChangePrice && BooleanUtils.isTrue(PrincipalUtils.getEnablePriceChange(AvailablePeriodActivity.this))) {
                            if (hasPriceType && StringUtils.isNotEmpty(priceType) && priceType.equals("1")) {
                                batchInput.setText(NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(0));
                                discountEditText.setText(NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(0));
                                bigUnitDtl.setMoney(BigDecimal.ZERO);
                                bigUnitDtl.setDiscountRate(BigDecimal.ZERO);
                                centerOrderDtl.setMoney(BigDecimal.ZERO);
                                centerOrderDtl.setDiscountRate(BigDecimal.ZERO);
                                smallUnitDtl.setMoney(BigDecimal.ZERO);
                                smallUnitDtl.setDiscountRate(BigDecimal.ZERO);
                            } else {
                                batchInput.setText(NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(0));
                                bigPriceEdit.setText(NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(0));
                                centerPriceEdit.setText(NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(0));
                                partSalePriceEdit.setText(NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(0));

                                bigUnitDtl.setMoney(BigDecimal.ZERO);
                                bigUnitDtl.setSalePrice(BigDecimal.ZERO);

                                centerOrderDtl.setMoney(BigDecimal.ZERO);
                                centerOrderDtl.setSalePrice(BigDecimal.ZERO);

                                smallUnitDtl.setMoney(BigDecimal.ZERO);
                                smallUnitDtl.setSalePrice(BigDecimal.ZERO);

                            }
                        } else {
                            batchInput.setText(NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(0));
                            discountEditText.setText(NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(0));

                            bigUnitDtl.setMoney(BigDecimal.ZERO);
                            bigUnitDtl.setDiscountRate(BigDecimal.ZERO);

                            centerOrderDtl.setMoney(BigDecimal.ZERO);
                            centerOrderDtl.setDiscountRate(BigDecimal.ZERO);

                            smallUnitDtl.setMoney(BigDecimal.ZERO);
                            smallUnitDtl.setDiscountRate(BigDecimal.ZERO);

                        }
                        batchInput.setSelection(batchInput.getText().toString().length());
                        return;
                    } else if (StringUtils.isNotEmpty(_s) && _s.equals("-") && (orderType2 == 41 || orderType2 == 2 && isBillingReturn)) {
                        return;
                    } else if (StringUtils.isNotEmpty(_s) && _s.equals("-") && orderType2 != 41 && (orderType2 != 2 || !isBillingReturn)) {
                        batchInput.setText("");
                        return;
                    }
                    // The amount and the three quantity fields are parsed, passing the same return
                    // test used by the quantity watchers.
                    BigDecimal amount = this.formatEditTextData(batchInput, _s, (orderType2 == 41 || (orderType2 == 2 && isBillingReturn)), FieldLengthLimit.UNIT_PRICE_SCALE);
                    BigDecimal bigUnitDtl_bind_qty = this.formatEditTextData(bigBindNumEditText, ObjectUtils.toString(bigBindNumEditText.getText().toString()), (orderType2 == 41 || (orderType2 == 2 && isBillingReturn) || (orderType2 == 1 && isBillingReturn)));
                    BigDecimal centerOrderBindQty = this.formatEditTextData(centerBindNumEditText, ObjectUtils.toString(centerBindNumEditText.getText().toString()),
                            (orderType2 == 41 || (orderType2 == 2 && isBillingReturn) || (orderType2 == 1 && isBillingReturn)));
                    BigDecimal smallUnitDtl_bind_qty = this.formatEditTextData(smallBindNumEditText, ObjectUtils.toString(smallBindNumEditText.getText().toString()),
                            (orderType2 == 41 || (orderType2 == 2 && isBillingReturn) || (orderType2 == 1 && isBillingReturn)));
                    // Total in small units: big × bigUnitRatio + center × baseRatio + small.
                    BigDecimal totalQty = NumberUtils
                            .add(NumberUtils.add(NumberUtils.multiply(bigUnitDtl_bind_qty, bigUnitRatio), NumberUtils.multiply(centerOrderBindQty, baseRatio)), smallUnitDtl_bind_qty);
                    // Both amount and quantity must be non-zero; otherwise the else branch resets
                    // to 0 without dividing.
                    if (NumberUtils.isNotZero(amount) && NumberUtils.isNotZero(totalQty)) {
                        // Return screens always turn the amount into prices and set every rate to
                        // 100, whatever the price permissions.
                        if (orderType2 == 41 || (orderType2 == 2 && isBillingReturn)) {
                            BigDecimal unitPrice = NumberUtils.divide(amount, totalQty);
                            BigDecimal centerOrderSalePrice = NumberUtils.multiply(unitPrice, baseRatio);
                            BigDecimal bigUnitDtl_sale_price = NumberUtils.multiply(unitPrice, bigUnitRatio);
                            partSalePriceEdit.setText(NumberFormatUtils.formatToDecimal(unitPrice));

                            // Gift templates are given the same unit prices as the sale templates.
                            smallUnitDtl.setSalePrice(unitPrice);
                            smallUnitDtl.setDiscountRate(new BigDecimal("100"));
                            smallGiftDtl.setSalePrice(unitPrice);
                            smallGiftDtl.setDiscountRate(new BigDecimal("100"));

                            centerPriceEdit.setText(NumberFormatUtils.formatToDecimal(centerOrderSalePrice));
                            centerOrderDtl.setSalePrice(centerOrderSalePrice);
                            centerOrderDtl.setDiscountRate(new BigDecimal("100"));
                            centerGiftDtl.setSalePrice(centerOrderSalePrice);
                            centerGiftDtl.setDiscountRate(new BigDecimal("100"));

                            bigPriceEdit.setText(NumberFormatUtils.formatToDecimal(bigUnitDtl_sale_price));
                            bigUnitDtl.setSalePrice(bigUnitDtl_sale_price);
                            bigUnitDtl.setDiscountRate(new BigDecimal("100"));
                            bigGiftDtl.setSalePrice(bigUnitDtl_sale_price);
                            bigGiftDtl.setDiscountRate(new BigDecimal("100"));

                            discountEditText.setText("100");
                        } else {
                            if (canChangePrice && BooleanUtils.isTrue(PrincipalUtils.getEnablePriceChange(AvailablePeriodActivity.this))) {
                                // Modified-price approval with priceType "1" keeps the prices and
                                // turns the amount into a rate on the sale templates only.
                                if (hasPriceType && StringUtils.isNotEmpty(priceType) && priceType.equals("1")) {
                                    // Rate = amount / (total small units × small price) × 100.
                                    // Example: 297 for 33 small units at 10 gives 90.
                                    BigDecimal totalDiscountRate = NumberUtils.multiply(
                                            NumberUtils.divide(amount, NumberUtils.multiply(totalQty, smallUnitDtl.getSalePrice())), new BigDecimal("100"));
                                    discountEditText.setText(NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(totalDiscountRate));

                                    smallUnitDtl.setDiscountRate(totalDiscountRate);
                                    centerOrderDtl.setDiscountRate(totalDiscountRate);
                                    bigUnitDtl.setDiscountRate(totalDiscountRate);
                                } else {// 金额 除以订单总基本数量
                                    // Same price derivation as the return branch, with every rate
                                    // reset to 100.
                                    BigDecimal unitPrice = NumberUtils.divide(amount, totalQty);
                                    BigDecimal centerOrderSalePrice = NumberUtils.multiply(unitPrice, baseRatio);
                                    BigDecimal bigUnitDtl_sale_price = NumberUtils.multiply(unitPrice, bigUnitRatio);
                                    partSalePriceEdit.setText(NumberFormatUtils.formatToDecimal(unitPrice));

                                    smallUnitDtl.setSalePrice(unitPrice);
                                    smallUnitDtl.setDiscountRate(new BigDecimal(100));
                                    smallGiftDtl.setSalePrice(unitPrice);
                                    smallGiftDtl.setDiscountRate(new BigDecimal(100));

                                    centerPriceEdit.setText(NumberFormatUtils.formatToDecimal(centerOrderSalePrice));
                                    centerOrderDtl.setSalePrice(centerOrderSalePrice);
                                    centerOrderDtl.setDiscountRate(new BigDecimal(100));
                                    centerGiftDtl.setSalePrice(centerOrderSalePrice);
                                    centerGiftDtl.setDiscountRate(new BigDecimal(100));

                                    bigPriceEdit.setText(NumberFormatUtils.formatToDecimal(bigUnitDtl_sale_price));
                                    bigUnitDtl.setSalePrice(bigUnitDtl_sale_price);
                                    bigUnitDtl.setDiscountRate(new BigDecimal(100));
                                    bigGiftDtl.setSalePrice(bigUnitDtl_sale_price);
                                    bigGiftDtl.setDiscountRate(new BigDecimal(100));

                                    discountEditText.setText("100");
                                }
                            } else {
                                // Prices are locked, so the amount can only change the rate, which
                                // goes to the sale and the gift templates alike.
                                BigDecimal totalDiscountRate = NumberUtils.multiply(
                                        NumberUtils.divide(amount, NumberUtils.multiply(totalQty, smallUnitDtl.getSalePrice())), new BigDecimal("100"));
                                discountEditText.setText(NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(totalDiscountRate));
                                smallUnitDtl.setDiscountRate(totalDiscountRate);
                                centerOrderDtl.setDiscountRate(totalDiscountRate);
                                bigUnitDtl.setDiscountRate(totalDiscountRate);

                                smallGiftDtl.setDiscountRate(totalDiscountRate);
                                centerGiftDtl.setDiscountRate(totalDiscountRate);
                                bigGiftDtl.setDiscountRate(totalDiscountRate);
                            }
                        }

                        // Each template's money = price × qty × rate / 100, rounded to two places;
                        // 4 is BigDecimal.ROUND_HALF_UP.
                        smallUnitDtl.setMoney(NumberUtils.multiply(NumberUtils.multiply(smallUnitDtl.getSalePrice(), smallUnitDtl.getSaleQty()), NumberUtils.divide(smallUnitDtl.getDiscountRate(), new BigDecimal("100"))).setScale(2,
                                4));
                        centerOrderDtl.setMoney(NumberUtils.multiply(NumberUtils.multiply(centerOrderDtl.getSalePrice(), centerOrderDtl.getSaleQty()), NumberUtils.divide(centerOrderDtl.getDiscountRate(), new BigDecimal("100"))).setScale(2,
                                4));
                        bigUnitDtl.setMoney(NumberUtils.multiply(NumberUtils.multiply(bigUnitDtl.getSalePrice(), bigUnitDtl.getSaleQty()), NumberUtils.divide(bigUnitDtl.getDiscountRate(), new BigDecimal("100"))).setScale(2,
                                4));
                        // Passing batchInput itself tells recalculatePrices not to write the
                        // amount back into this field.
                        recalculatePrices(batchInput);
                    } else {
                        // Zero amount or zero quantity: resets the amount to 0 and clears either
                        // the rates or the prices, by the same rules as an empty field.
                        if (canChangePrice && BooleanUtils.isTrue(PrincipalUtils.getEnablePriceChange(AvailablePeriodActivity.this))) {
                            if (hasPriceType && StringUtils.isNotEmpty(priceType) && priceType.equals("1")) {
                                batchInput.setText(NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(0));
                                smallUnitDtl.setMoney(BigDecimal.ZERO);
                                centerOrderDtl.setMoney(BigDecimal.ZERO);
                                bigUnitDtl.setMoney(BigDecimal.ZERO);
                                discountEditText.setText(NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(0));
                                bigUnitDtl.setDiscountRate(BigDecimal.ZERO);
                                centerOrderDtl.setDiscountRate(BigDecimal.ZERO);
                                smallUnitDtl.setDiscountRate(BigDecimal.ZERO);
                            } else {
                                batchInput.setText(NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(0));
                                smallUnitDtl.setMoney(BigDecimal.ZERO);
                                centerOrderDtl.setMoney(BigDecimal.ZERO);
                                bigUnitDtl.setMoney(BigDecimal.ZERO);
                                bigPriceEdit.setText(NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(0));
                                centerPriceEdit.setText(NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(0));
                                partSalePriceEdit.setText(NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(0));
                                bigUnitDtl.setSalePrice(BigDecimal.ZERO);
                                centerOrderDtl.setSalePrice(BigDecimal.ZERO);
                                smallUnitDtl.setSalePrice(BigDecimal.ZERO);

                                bigGiftDtl.setSalePrice(BigDecimal.ZERO);
                                centerGiftDtl.setSalePrice(BigDecimal.ZERO);
                                smallGiftDtl.setSalePrice(BigDecimal.ZERO);

                            }
                        } else {
                            batchInput.setText(NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(0));
                            smallUnitDtl.setMoney(BigDecimal.ZERO);
                            centerOrderDtl.setMoney(BigDecimal.ZERO);
                            bigUnitDtl.setMoney(BigDecimal.ZERO);
                            discountEditText.setText(NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(0));
                            bigUnitDtl.setDiscountRate(BigDecimal.ZERO);
                            centerOrderDtl.setDiscountRate(BigDecimal.ZERO);
                            smallUnitDtl.setDiscountRate(BigDecimal.ZERO);
                        }
                        batchInput.setSelection(batchInput.getText().toString().length());
                    }
                }
            }
        });
        bigPriceEdit = (EditText) findViewById(R.id.et_price_big);
        bigPriceEdit.setOnClickListener(this);
        // A big price edit stores the price on bigUnitDtl and lets recalculatePrices carry it to
        // the other units and to the amount. Clearing the field zeroes the big price and money
        // first.
        bigPriceEdit.addTextChangedListener(new YkxTextWatcher() {

            @Override
            public void input(String _s, int start, int before, int count) {
                if (!isFirst) {
                    if (_s.length() <= 0) {
                        batchInput.setText(NumberFormatUtils.formatToGroupDecimal(0));
                        bigUnitDtl.setMoney(BigDecimal.ZERO);
                        bigUnitDtl.setSalePrice(BigDecimal.ZERO);
                        recalculatePrices(bigPriceEdit);
                        return;

                    }
                    // Minus signs are removed and the field rewritten whenever this is a return
                    // screen or the text does not start with "-".
                    if (orderType2 == 41 || (orderType2 == 2 && isBillingReturn) || !_s.substring(0, 1).equals("-")) {
                        _s = _s.replace("-", "");
                        bigPriceEdit.setText(ObjectUtils.toString(_s));
                        bigPriceEdit.setSelection(bigPriceEdit.getText().toString().length());
                    }
                    // Parsed at the unit price scale before it is stored.
                    BigDecimal price = this.formatEditTextData(bigPriceEdit, _s, FieldLengthLimit.UNIT_PRICE_SCALE);
                    bigUnitDtl.setSalePrice(price);
                    recalculatePrices(bigPriceEdit);
                }
            }
        });
        centerPriceEdit = (EditText) findViewById(R.id.et_price_center);
        centerPriceEdit.setOnClickListener(this);
        // Center price edits follow the same steps on centerOrderDtl.
        centerPriceEdit.addTextChangedListener(new YkxTextWatcher() {

            @Override
            public void input(String _s, int start, int before, int count) {
                if (!isFirst) {
                    if (_s.length() <= 0) {
                        batchInput.setText(NumberFormatUtils.formatToGroupDecimal(0));
                        centerOrderDtl.setMoney(BigDecimal.ZERO);
                        centerOrderDtl.setSalePrice(BigDecimal.ZERO);
                        recalculatePrices(centerPriceEdit);
                        return;
                    }
                    if (orderType2 == 41 || (orderType2 == 2 && isBillingReturn) || !_s.substring(0, 1).equals("-")) {
                        _s = _s.replace("-", "");
                        centerPriceEdit.setText(ObjectUtils.toString(_s));
                        centerPriceEdit.setSelection(centerPriceEdit.getText().toString().length());
                    }
                    BigDecimal price = this.formatEditTextData(centerPriceEdit, _s, FieldLengthLimit.UNIT_PRICE_SCALE);
                    centerOrderDtl.setSalePrice(price);
                    recalculatePrices(centerPriceEdit);
                }
            }
        });
        partSalePriceEdit = (EditText) findViewById(R.id.et_price_small);
        partSalePriceEdit.setOnClickListener(this);
        // Small price edits follow the same steps on smallUnitDtl.
        partSalePriceEdit.addTextChangedListener(new YkxTextWatcher() {

            @Override
            public void input(String _s, int start, int before, int count) {
                if (!isFirst) {
                    if (_s.length() <= 0) {
                        batchInput.setText(NumberFormatUtils.formatToGroupDecimal(0));
                        smallUnitDtl.setMoney(BigDecimal.ZERO);
                        smallUnitDtl.setSalePrice(BigDecimal.ZERO);
                        recalculatePrices(partSalePriceEdit);
                        return;
                    }
                    if (orderType2 == 41 || (orderType2 == 2 && isBillingReturn) || !_s.substring(0, 1).equals("-")) {
                        _s = _s.replace("-", "");
                        partSalePriceEdit.setText(ObjectUtils.toString(_s));
                        partSalePriceEdit.setSelection(partSalePriceEdit.getText().toString().length());
                    }
                    BigDecimal price = this.formatEditTextData(partSalePriceEdit, _s, FieldLengthLimit.UNIT_PRICE_SCALE);
                    smallUnitDtl.setSalePrice(price);
                    recalculatePrices(partSalePriceEdit);
                }
            }
        });
        bigBindNumEditText = (EditText) findViewById(R.id.et_bind_num_big);
        // A quantity edit sets bigUnitDtl's saleQty and recalculates money and the amount;
        // clearing the field sets it to zero.
        bigBindNumEditText.addTextChangedListener(new YkxTextWatcher() {
            @Override
            public void input(String _s, int start, int before, int count) {
                if (!isFirst) {
                    if (_s.length() <= 0) {
                        batchInput.setText(NumberFormatUtils.formatToGroupDecimal(0));
                        bigUnitDtl.setMoney(BigDecimal.ZERO);
                        bigUnitDtl.setSaleQty(BigDecimal.ZERO);
                        recalculatePrices(bigBindNumEditText);
                        return;
                    }
                    BigDecimal bind_qty = this.formatEditTextData(bigBindNumEditText, _s,
                            (orderType2 == 41 || (orderType2 == 2 && isBillingReturn) || (orderType2 == 1 && isBillingReturn)));
                    bigUnitDtl.setSaleQty(bind_qty);
                    recalculatePrices(bigBindNumEditText);
                }
            }
        });
        centerBindNumEditText = (EditText) findViewById(R.id.et_bind_num_center);
        // Same for the center quantity on centerOrderDtl.
        centerBindNumEditText.addTextChangedListener(new YkxTextWatcher() {
            @Override
            public void input(String _s, int start, int before, int count) {
                if (!isFirst) {
                    if (_s.length() <= 0) {
                        batchInput.setText(NumberFormatUtils.formatToGroupDecimal(0));
                        centerOrderDtl.setMoney(BigDecimal.ZERO);
                        centerOrderDtl.setSaleQty(BigDecimal.ZERO);
                        recalculatePrices(centerBindNumEditText);
                        return;
                    }
                    BigDecimal bind_qty = this.formatEditTextData(centerBindNumEditText, _s, (orderType2 == 41 || (orderType2 == 2 && isBillingReturn)));
                    centerOrderDtl.setSaleQty(bind_qty);
                    recalculatePrices(centerBindNumEditText);
                }
            }
        });
        smallBindNumEditText = (EditText) findViewById(R.id.et_bind_num_small);
        // Same for the small quantity on smallUnitDtl.
        smallBindNumEditText.addTextChangedListener(new YkxTextWatcher() {
            @Override
            public void input(String _s, int start, int before, int count) {
                if (!isFirst) {
                    if (_s.length() <= 0) {
                        batchInput.setText(NumberFormatUtils.formatToGroupDecimal(0));
                        smallUnitDtl.setMoney(BigDecimal.ZERO);
                        smallUnitDtl.setSaleQty(BigDecimal.ZERO);
                        recalculatePrices(smallBindNumEditText);
                        return;
                    }
                    BigDecimal bind_qty = this
                                    .formatEditTextData(
                                            smallBindNumEditText,
                                            _s,
                                            (orderType2 == 41 || (orderType2 == 2 && isBillingReturn) || (orderType2 == 1 && isBillingReturn)));
                    smallUnitDtl.setSaleQty(bind_qty);
                    recalculatePrices(smallBindNumEditText);
                }
            }
        });
        bigGiftEditText = (EditText) findViewById(R.id.et_gift_big);
        // Gift edits only set the gift template's saleQty and rate; prices and the amount are not
        // touched. Clearing the field also sets the sale template's gift to null.
        bigGiftEditText.addTextChangedListener(new YkxTextWatcher() {
            @Override
            public void input(String _s, int start, int before, int count) {
                if (!isFirst) {
                    // Grouping commas are removed before the empty test and the parse.
                    _s = _s.replaceAll(",", "");
                    if (_s.length() <= 0) {
                        bigUnitDtl.setGift(null);
                        bigGiftDtl.setSaleQty(BigDecimal.ZERO);
                        return;
                    }
                    BigDecimal saleQty = this.formatEditTextData(bigGiftEditText, _s,
                            (orderType2 == 41 || (orderType2 == 2 && isBillingReturn) || (orderType2 == 1 && isBillingReturn)));
                    bigGiftDtl.setSaleQty(saleQty); // 保存赠品数量
                    bigGiftDtl.setDiscountRate(hundred);// 保存赠品折扣
                }
            }
        });
        centerGiftEditText = (EditText) findViewById(R.id.et_gift_center);
        // Same for center gifts on centerGiftDtl.
        centerGiftEditText.addTextChangedListener(new YkxTextWatcher() {
            @Override
            public void input(String _s, int start, int before, int count) {
                if (!isFirst) {
                    _s = _s.replaceAll(",", "");
                    if (_s.length() <= 0) {
                        centerOrderDtl.setGift(null);
                        centerGiftDtl.setSaleQty(BigDecimal.ZERO);
                        return;
                    }
                    BigDecimal saleQty = this.formatEditTextData(centerGiftEditText, _s,
                                    (orderType2 == 41 || (orderType2 == 2 && isBillingReturn)));
                    centerGiftDtl.setSaleQty(saleQty); // 保存赠品数量
                    centerGiftDtl.setDiscountRate(hundred);// 保存赠品折扣
                }
            }
        });
        smallGiftEditText = (EditText) findViewById(R.id.et_gift_small);
        // Same for small gifts on smallGiftDtl.
        smallGiftEditText.addTextChangedListener(new YkxTextWatcher() {
            @Override
            public void input(String _s, int start, int before, int count) {
                if (!isFirst) {
                    _s = _s.replaceAll(",", "");
                    if (_s.length() <= 0) {
                        smallUnitDtl.setGift(null);
                        smallGiftDtl.setSaleQty(BigDecimal.ZERO);
                        return;
                    }
                    BigDecimal saleQty = this.formatEditTextData(smallGiftEditText, _s,(orderType2 == 41 || (orderType2 == 2 && isBillingReturn)));
                    smallGiftDtl.setSaleQty(saleQty); // 保存赠品数量
                    smallGiftDtl.setDiscountRate(hundred);// 保存赠品折扣
                }
            }
        });
        discountEditText = (EditText) findViewById(R.id.et_discount);
        // A typed rate is stored in hundred at once, but only values from 1 to 200 reach the three
        // sale templates and trigger a recalculation; the focus handler below clamps the rest.
        discountEditText.addTextChangedListener(new YkxTextWatcher() {

            @Override
            public void input(String _s, int start, int before, int count) {
                if (!isFirst) {
                    if (_s.length() <= 0) {
                        return;
                    }
                    hundred = this.formatEditTextData(discountEditText, _s, FieldLengthLimit.UNIT_PRICE_SCALE);
                    // Accepts 1 ≤ rate ≤ 200; BigDecimal.compareTo returns only -1, 0 or 1, so
                    // these equality tests cover every case.
                    if (!((hundred.compareTo(BigDecimal.ONE) == 1 || hundred.compareTo(BigDecimal.ONE) == 0) && (hundred.compareTo(new BigDecimal(200)) == -1 || hundred.compareTo(new BigDecimal(200)) == 0))) {
                        return;
                    }
                    bigUnitDtl.setDiscountRate(hundred);
                    centerOrderDtl.setDiscountRate(hundred);
                    smallUnitDtl.setDiscountRate(hundred);
                    recalculatePrices(discountEditText);
                }
            }
        });
        // On leaving the field, empty means 100, below 1 becomes 1 and above 200 becomes 200, each
        // written back through setTipText; an in-range value keeps what the watcher stored. The
        // result goes to all three sale templates and the money is recomputed either way.
        discountEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    if (discountEditText.getText().toString().trim().length() <= 0) {
                        hundred = new BigDecimal(100);
                        setTipText(R.string.hundred);
                    } else {
                        if (NumberUtils.toBigDecimal(discountEditText.getText().toString().trim()).compareTo(BigDecimal.ONE) == -1) {
                            hundred = BigDecimal.ONE;
                            setTipText(R.string.keyboard_one);
                        } else if (NumberUtils.toBigDecimal(discountEditText.getText().toString().trim()).compareTo(new BigDecimal(200)) == 1) {
                            hundred = new BigDecimal(200);
                            setTipText(R.string.two_hundred);
                        }
                    }
                    bigUnitDtl.setDiscountRate(hundred);
                    centerOrderDtl.setDiscountRate(hundred);
                    smallUnitDtl.setDiscountRate(hundred);
                    recalculatePrices(discountEditText);
                }
            }
        });
        // Asks for the soft keyboard on the small quantity field after 200 ms, from the Timer's
        // own thread.
        Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                InputMethodManager inputManager = (InputMethodManager) smallBindNumEditText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.showSoftInput(smallBindNumEditText, 0);
            }
        }, 200);

    }

    /**
     * Period mode locks all six quantity fields, leaving per-batch entry as the way to change
     * them. Otherwise they are enabled and focusable again; the gift fields keep the not-edit
     * frame in both cases.
     */
    private void setFieldsEditable(boolean availablePeriodMode) {
        if (availablePeriodMode) {
            bigBindNumEditText.setBackgroundResource(R.drawable.et_frame_not_edit);
            centerBindNumEditText.setBackgroundResource(R.drawable.et_frame_not_edit);
            smallBindNumEditText.setBackgroundResource(R.drawable.et_frame_not_edit);
            bigBindNumEditText.setFocusable(false);
            centerBindNumEditText.setFocusable(false);
            smallBindNumEditText.setFocusable(false);

            bigGiftEditText.setBackgroundResource(R.drawable.et_frame_not_edit);
            centerGiftEditText.setBackgroundResource(R.drawable.et_frame_not_edit);
            smallGiftEditText.setBackgroundResource(R.drawable.et_frame_not_edit);
            bigGiftEditText.setFocusable(false);
            centerGiftEditText.setFocusable(false);
            smallGiftEditText.setFocusable(false);
        }else {
            bigBindNumEditText.setBackgroundResource(R.drawable.et_frame_gray);
            centerBindNumEditText.setBackgroundResource(R.drawable.et_frame_gray);
            smallBindNumEditText.setBackgroundResource(R.drawable.et_frame_gray);
            bigBindNumEditText.setFocusable(true);
            centerBindNumEditText.setFocusable(true);
            smallBindNumEditText.setFocusable(true);
            bigBindNumEditText.setEnabled(true);
            centerBindNumEditText.setEnabled(true);
            smallBindNumEditText.setEnabled(true);

            bigGiftEditText.setBackgroundResource(R.drawable.et_frame_not_edit);
            centerGiftEditText.setBackgroundResource(R.drawable.et_frame_not_edit);
            smallGiftEditText.setBackgroundResource(R.drawable.et_frame_not_edit);
            bigGiftEditText.setFocusable(true);
            centerGiftEditText.setFocusable(true);
            smallGiftEditText.setFocusable(true);
            bigGiftEditText.setEnabled(true);
            centerGiftEditText.setEnabled(true);
            smallGiftEditText.setEnabled(true);
        }
    }

	/**
	 * Converts the edited unit price to the other units, syncs the three rates, then recomputes
	 * each unit's money as price × qty × rate / 100 and writes the sum into the amount field
	 * unless the amount field itself called. Conversions need isCheckedFlag; other callers such as
	 * quantity and discount edits only get the money step.
	 */
	private void recalculatePrices(EditText view) {
        // 根据不同单位价格,换算其他单位价格
		switch (view.getId()) {
		// Big price: small = big / bigUnitRatio, then center = small × baseRatio. Example with 12
		// and 6: 120 gives 10 and 60. Bulk goods skip the center step.
		case R.id.et_price_big: // 大单位

			// 当有大单位,大中小阶梯销售方式时才进行计算
			if (goods != null && goods.getSaleMode() != null && (goods.getSaleMode().equals(Goods.SaleMode.threeUnitSales) || goods.getSaleMode().equals(Goods.SaleMode.bulkSales))
                    && isCheckedFlag && bigUnitDtl != null) {

				// 1大单位=N小单位  N=n
				if (bigUnitRatio.compareTo(BigDecimal.ZERO) == 1) {
                    // The enclosing test requires a positive ratio, so this division has a
                    // non-zero divisor.
                    BigDecimal divide = NumberUtils.divide(bigUnitDtl.getSalePrice(), bigUnitRatio);

                    // 获取小单位实体
					if (smallUnitDtl != null) {
                        smallUnitDtl.setSalePrice(divide);
					}

					if (smallGiftDtl != null) {
                        smallGiftDtl.setSalePrice(divide);
					}

					if (bigGiftDtl != null) {
                        bigGiftDtl.setSalePrice(bigUnitDtl.getSalePrice());
					}

                    partSalePriceEdit.setText(NumberFormatUtils.formatToDecimal(divide, FieldLengthLimit.UNIT_PRICE_SCALE));

                    // 当有中单位,大中小销售方式时才进行计算
					if (goods != null && goods.getSaleMode() != null && goods.getSaleMode().equals(Goods.SaleMode.threeUnitSales)
                            && smallUnitDtl != null && NumberUtils.isNotZero(baseRatio) && baseRatio.compareTo(BigDecimal.ZERO) == 1) {
                        BigDecimal multiply = NumberUtils.multiply(smallUnitDtl.getSalePrice(), baseRatio);

						if (centerOrderDtl != null) {
                            centerOrderDtl.setSalePrice(multiply);
						}

						if (centerGiftDtl != null) {
                            centerGiftDtl.setSalePrice(multiply);
						}

                        centerPriceEdit.setText(NumberFormatUtils.formatToDecimal(multiply, FieldLengthLimit.UNIT_PRICE_SCALE));
					}
				}
			}
			break;
		// Center price, three-unit goods only: small = center / baseRatio, then big = small ×
		// bigUnitRatio. Example: 60 gives 10 and 120.
		case R.id.et_price_center: // 中单位
			// 当有中单位,大中小销售方式时才进行计算
			if (goods != null && goods.getSaleMode() != null && goods.getSaleMode().equals(Goods.SaleMode.threeUnitSales) && isCheckedFlag
                    && centerOrderDtl != null && NumberUtils.isNotZero(baseRatio) && baseRatio.compareTo(BigDecimal.ZERO) == 1) {
                BigDecimal divide = NumberUtils.divide(centerOrderDtl.getSalePrice(), baseRatio);

				// 获取小单位
				if (smallUnitDtl != null) {
                    smallUnitDtl.setSalePrice(divide);
				}

				if (centerGiftDtl != null) {
                    centerGiftDtl.setSalePrice(centerOrderDtl.getSalePrice());
				}

                partSalePriceEdit.setText(NumberFormatUtils.formatToDecimal(divide, FieldLengthLimit.UNIT_PRICE_SCALE));

                // 有大单位比例时才计算大单位价格
                if (smallUnitDtl != null && NumberUtils.isNotZero(bigUnitRatio) && bigUnitRatio.compareTo(BigDecimal.ZERO) == 1) {
                    BigDecimal multiply = NumberUtils.multiply(smallUnitDtl.getSalePrice(), bigUnitRatio);

					if (bigUnitDtl != null) {
                        bigUnitDtl.setSalePrice(multiply);
					}

					if (bigGiftDtl != null) {
                        bigGiftDtl.setSalePrice(multiply);
					}

                    bigPriceEdit.setText(NumberFormatUtils.formatToDecimal(multiply, FieldLengthLimit.UNIT_PRICE_SCALE));
				}
			}
			break;
		// Small price: big = small × bigUnitRatio for three-unit and bulk goods, and center =
		// small × baseRatio for three-unit goods. Example: 10 gives 120 and 60.
		case R.id.et_price_small: // 小单位
			if (isCheckedFlag && smallUnitDtl != null && bigUnitRatio.compareTo(BigDecimal.ZERO) == 1) {
                if (goods != null && goods.getSaleMode() != null && (goods.getSaleMode().equals(Goods.SaleMode.threeUnitSales)
                        || goods.getSaleMode().equals(Goods.SaleMode.bulkSales))) {
                    BigDecimal multiply = NumberUtils.multiply(smallUnitDtl.getSalePrice(), bigUnitRatio);
                    if (bigUnitDtl != null) {
                        bigUnitDtl.setSalePrice(multiply);
                    }
                    if (bigGiftDtl != null) {
                        bigGiftDtl.setSalePrice(multiply);
                    }
                    if (smallGiftDtl != null) {
                        smallGiftDtl.setSalePrice(smallUnitDtl.getSalePrice());
                    }
                    bigPriceEdit.setText(NumberFormatUtils.formatToDecimal(multiply, FieldLengthLimit.UNIT_PRICE_SCALE));
                }

				// 当有中单位,大中小销售方式时才进行计算
				if (goods != null && goods.getSaleMode() != null && goods.getSaleMode().equals(Goods.SaleMode.threeUnitSales)
                        && smallUnitDtl != null && NumberUtils.isNotZero(baseRatio) && baseRatio.compareTo(BigDecimal.ZERO) == 1) {
                    BigDecimal multiply = NumberUtils.multiply(smallUnitDtl.getSalePrice(), baseRatio);

                    if (centerOrderDtl != null) {
                        centerOrderDtl.setSalePrice(multiply);
                    }
					if (centerGiftDtl != null) {
                        centerGiftDtl.setSalePrice(multiply);
					}

                    centerPriceEdit.setText(NumberFormatUtils.formatToDecimal(multiply, FieldLengthLimit.UNIT_PRICE_SCALE));
				}
			}
			break;
		default:
			break;
		}
        // Runs for every caller, so the three templates share one rate before money is computed.
        syncDiscountRates();

        // 计算金额
        BigDecimal bigMoney = NumberUtils.multiply(NumberUtils.multiply(bigUnitDtl.getSalePrice(), bigUnitDtl.getSaleQty()),
                NumberUtils.divide(bigUnitDtl.getDiscountRate(), new BigDecimal(100))).setScale(2, BigDecimal.ROUND_HALF_UP);
        BigDecimal centerMoney = NumberUtils.multiply(NumberUtils.multiply(centerOrderDtl.getSalePrice(), centerOrderDtl.getSaleQty()),
                NumberUtils.divide(centerOrderDtl.getDiscountRate(), new BigDecimal(100))).setScale(2, BigDecimal.ROUND_HALF_UP);
        BigDecimal smallMoney = NumberUtils.multiply(NumberUtils.multiply(smallUnitDtl.getSalePrice(), smallUnitDtl.getSaleQty()),
                NumberUtils.divide(smallUnitDtl.getDiscountRate(), new BigDecimal(100))).setScale(2, BigDecimal.ROUND_HALF_UP);
        // Example at rate 100: 2 big at 120, 1 center at 60 and 3 small at 10 give 240 + 60 + 30 =
        // 330, matching the amount example in initEditText.
        BigDecimal money = NumberUtils.add(NumberUtils.add(bigMoney, centerMoney), smallMoney);
        // Totals beyond the field limit are capped at 9.99999999999999E12 with a toast.
        if (FieldLengthLimit.isGreaterThanMax(money.doubleValue())) {
            money = new BigDecimal(9.99999999999999E12);
            ToastUtils.showShort(R.string.toast_money_beyond_max);
        }
        // Only other fields write the amount back, along with each template's money; that write
        // also passes through the amount watcher.
        if (view.getId() != batchInput.getId()) {
            batchInput.setText(NumberFormatUtils.formatToGroupDecimal(money));
            batchInput.setSelection(batchInput.getText().length());
            bigUnitDtl.setMoney(bigMoney);
            centerOrderDtl.setMoney(centerMoney);
            smallUnitDtl.setMoney(smallMoney);
        }
	}

    /**
     * 同步三个单位的折扣率
     */
    private void syncDiscountRates() {
        // 如果有任何一个单位的折扣率不是0,那么就把折扣率统一到这个单位的值
        if (NumberUtils.isNotZero(bigUnitDtl.getDiscountRate()) || NumberUtils.isNotZero(centerOrderDtl.getDiscountRate())
                || NumberUtils.isNotZero(smallUnitDtl.getDiscountRate())) {
            // The first non-zero rate in the order big, center, small is copied to the other two;
            // when none is non-zero all three become 100. Example: big 0, center 90, small 0 gives
            // 90 on all three.
            if (NumberUtils.isNotZero(bigUnitDtl.getDiscountRate())) {
                centerOrderDtl.setDiscountRate(bigUnitDtl.getDiscountRate());
                smallUnitDtl.setDiscountRate(bigUnitDtl.getDiscountRate());
            }else if (NumberUtils.isNotZero(centerOrderDtl.getDiscountRate())) {
                bigUnitDtl.setDiscountRate(centerOrderDtl.getDiscountRate());
                smallUnitDtl.setDiscountRate(centerOrderDtl.getDiscountRate());
            }else if (NumberUtils.isNotZero(smallUnitDtl.getDiscountRate())) {
                bigUnitDtl.setDiscountRate(smallUnitDtl.getDiscountRate());
                centerOrderDtl.setDiscountRate(smallUnitDtl.getDiscountRate());
            }
        }else {// 全部是0
            bigUnitDtl.setDiscountRate(BigDecimal.valueOf(100));
            centerOrderDtl.setDiscountRate(BigDecimal.valueOf(100));
            smallUnitDtl.setDiscountRate(BigDecimal.valueOf(100));
        }
    }

    /**
     * Writes a string resource into the discount field and puts the cursor at its end; the
     * discount watcher sees the write.
     */
    private void setTipText(int msg) {
        discountEditText.setText(getString(msg));
        discountEditText.setSelection(discountEditText.getText().toString().length());
    }

    // 加载商品有效期库存列表
	private void loadingData() {
		// Fetches stock batches for currentGoodsId in deliveryWarehouse. Success splits them
		// through allocateStockPeriods and then locks or unlocks the quantity fields by mode; any
		// failure shows a toast and leaves the quantity fields editable. The refresh and loading
		// indicators end in every case, even for a null result.
		LoadGoodsStockAvailablePeriodListAsyncTask task = new LoadGoodsStockAvailablePeriodListAsyncTask(AvailablePeriodActivity.this, 0,
                null, true, currentGoodsId, deliveryWarehouse, null, null);
		task.setAsyncTaskCallback(new AsyncTaskCallback<LoadGoodsStockAvailablePeriodListAsyncTaskResult>() {

			@Override
			public void action(LoadGoodsStockAvailablePeriodListAsyncTaskResult result) {
				if (result != null) {
					switch (result.getStatus()) {
					case AsyncTaskResult.SUCCESS: // 成功
						if(availablePeriods == null){
							availablePeriods = new ArrayList<GoodsStockAvailablePeriod>();
						}
						availablePeriods = result.getGoodsStockAvailablePeriod();
						// An empty result gets one batch dated "xxxx-xx-xx" holding the goods'
						// total qty, or zero when goods is null.
						if (CollectionUtils.isEmpty(availablePeriods)) {
							GoodsStockAvailablePeriod period = new GoodsStockAvailablePeriod();
							period.setProductionDate("xxxx-xx-xx");
							if (goods != null) {
								period.setQty(goods.getQty());
							} else {
								period.setQty(BigDecimal.ZERO);
							}
							availablePeriods.add(period);
						}
						allocateStockPeriods();
                        // Called after the split, so the fields already show the split totals when
                        // they are locked.
                        setFieldsEditable(availablePeriodMode);
						break;
                    case AsyncTaskResult.ERROR_NETWORK: // 网络不可用
                        // A failed load leaves the quantity fields editable in either mode.
                        setFieldsEditable(false);
                        ToastUtils.showLong(AsyncTaskUtils.getMessageString(AvailablePeriodActivity.this, result, R.string.toast_network_error));
                        break;
                    default:
                        setFieldsEditable(false);
                        ToastUtils.showLong(AsyncTaskUtils.getMessageString(AvailablePeriodActivity.this, result, R.string.loading_fail));
                        break;
					}
				}
				listView.onRefreshComplete();
				dismissLoading();
			}
		});
		task.execute();

	}

    /**
     * Splits the ordered and gift quantities over the stock batches by production date,
     * filling each batch's quantity with gifts first, then with ordered goods.
     */
    private void allocateStockPeriods() {

        // First adopts the six per-date lists from billing, or empty lists. The split itself runs
        // only in period mode and only while all six lists are empty, so a billing that already
        // holds per-date rows is shown as it is.
        if (CollectionUtils.isNotEmpty(availablePeriods)) {
            if (billing != null) {
                smallDtlList = CollectionUtils.isNotEmpty(billing.getOrderDtlSmallList()) ? billing.getOrderDtlSmallList() : new ArrayList<OrderDtlVo>();
                centerOrderDtls = CollectionUtils.isNotEmpty(billing.getOrderDtlCenterList()) ? billing.getOrderDtlCenterList() : new ArrayList<OrderDtlVo>();
                bigDtlList = CollectionUtils.isNotEmpty(billing.getOrderDtlBigList()) ? billing.getOrderDtlBigList() : new ArrayList<OrderDtlVo>();
                smallGiftDtls = CollectionUtils.isNotEmpty(billing.getGiftSmallList()) ? billing.getGiftSmallList() : new ArrayList<OrderDtlVo>();
                centerGiftDtls = CollectionUtils.isNotEmpty(billing.getGiftCenterList()) ? billing.getGiftCenterList() : new ArrayList<OrderDtlVo>();
                bigGiftDtls = CollectionUtils.isNotEmpty(billing.getGiftBigList()) ? billing.getGiftBigList() : new ArrayList<OrderDtlVo>();
            } else {
                smallDtlList = new ArrayList<>();
                centerOrderDtls = new ArrayList<>();
                bigDtlList = new ArrayList<>();
                smallGiftDtls = new ArrayList<>();
                centerGiftDtls = new ArrayList<>();
                bigGiftDtls = new ArrayList<>();
            }
            // Outside period mode, or once any per-date row exists, the batches are shown unsplit
            // and the method returns before billing is touched.
            if (!availablePeriodMode || CollectionUtils.isNotEmpty(smallDtlList) || CollectionUtils.isNotEmpty(centerOrderDtls) ||
                    CollectionUtils.isNotEmpty(bigDtlList) || CollectionUtils.isNotEmpty(smallGiftDtls) ||
                    CollectionUtils.isNotEmpty(centerGiftDtls) || CollectionUtils.isNotEmpty(bigGiftDtls)) {
                adapter.notifyDataSetChanged(availablePeriods);
                return;
            }
            // The ratios are used as stored on goods here, without the fallback to one.
            BigDecimal luQty = BigDecimal.ZERO;
            BigDecimal midQty = BigDecimal.ZERO;
            if (goods != null) {
                luQty = goods.getLuQty();
                midQty = goods.getMidQty();
            }
            // Template totals in small units: center counts only for three-unit goods, big is
            // multiplied by luQty for three-unit and bulk goods and counted as is otherwise.
            // Example with 12 and 6: 1 big, 2 center and 5 small make 12 + 12 + 5 = 29.
            BigDecimal orderQty = BigDecimal.ZERO;
            BigDecimal giftQty = BigDecimal.ZERO;
            if (smallUnitDtl != null && NumberUtils.isNotZero(smallUnitDtl.getSaleQty())) {
                orderQty = smallUnitDtl.getSaleQty();
            }
            if (centerOrderDtl != null && NumberUtils.isNotZero(centerOrderDtl.getSaleQty()) &&
                    goods.getSaleMode() != null && goods.getSaleMode().equals(Goods.SaleMode.threeUnitSales)) {
                orderQty = NumberUtils.add(orderQty, NumberUtils.multiply(centerOrderDtl.getSaleQty(), midQty));
            }
            if (bigUnitDtl != null && NumberUtils.isNotZero(bigUnitDtl.getSaleQty())) {
                if (goods.getSaleMode() != null && (goods.getSaleMode().equals(Goods.SaleMode.threeUnitSales) ||
                        goods.getSaleMode().equals(Goods.SaleMode.bulkSales))) {
                    orderQty = NumberUtils.add(orderQty, NumberUtils.multiply(bigUnitDtl.getSaleQty(), luQty));
                } else {
                    orderQty = NumberUtils.add(orderQty, bigUnitDtl.getSaleQty());
                }
            }

            // Gift totals are built the same way from the gift templates.
            if (smallGiftDtl != null && NumberUtils.isNotZero(smallGiftDtl.getSaleQty())) {
                giftQty = smallGiftDtl.getSaleQty();
            }
            if (centerGiftDtl != null && NumberUtils.isNotZero(centerGiftDtl.getSaleQty()) &&
                    goods.getSaleMode() != null && goods.getSaleMode().equals(Goods.SaleMode.threeUnitSales)) {
                giftQty = NumberUtils.add(giftQty, NumberUtils.multiply(centerGiftDtl.getSaleQty(), midQty));
            }
            if (bigGiftDtl != null && NumberUtils.isNotZero(bigGiftDtl.getSaleQty())) {
                if (goods.getSaleMode() != null && (goods.getSaleMode().equals(Goods.SaleMode.threeUnitSales) ||
                        goods.getSaleMode().equals(Goods.SaleMode.bulkSales))) {
                    giftQty = NumberUtils.add(giftQty, NumberUtils.multiply(bigGiftDtl.getSaleQty(), luQty));
                } else {
                    giftQty = NumberUtils.add(giftQty, bigGiftDtl.getSaleQty());
                }
            }
            // Order plus gift still to place; the batches are consumed in list order until it
            // reaches zero.
            BigDecimal remainingQty = NumberUtils.add(orderQty, giftQty);
            // The loop breaks at the first batch reached when nothing is left.
            for (int i = 0, size = availablePeriods.size(); i < size; i++) {
                if (NumberUtils.isNotZero(remainingQty)) {
                    // Fresh rows are copied from the templates for each batch; only those that end
                    // with a non-zero saleQty are added to the lists.
                    OrderDtlVo orderDtlSmall = OrderUtils.getOrderDtlSmall(smallUnitDtl);
                    OrderDtlVo orderDtlCenter = OrderUtils.getOrderDtlCenter(centerOrderDtl);
                    OrderDtlVo orderDtlBig = OrderUtils.getOrderDtlBig(bigUnitDtl);

                    OrderDtlVo giftSmall = OrderUtils.getGiftSmall(smallGiftDtl);
                    OrderDtlVo giftCenter = OrderUtils.getGiftCenter(centerGiftDtl);
                    OrderDtlVo giftBig = OrderUtils.getGiftBig(bigGiftDtl);
                    String productionDate = availablePeriods.get(i).getProductionDate();

                    BigDecimal qty;
                    // A batch with null or zero stock counts as 0.
                    if (NumberUtils.isNotZero(availablePeriods.get(i).getQty())) {
                        qty = availablePeriods.get(i).getQty();
                    } else {
                        qty = BigDecimal.ZERO;
                    }
                    // Remaining fits in this batch (remaining ≤ stock): the whole order and gift
                    // land here, split into units, and nothing is left for later batches.
                    if (remainingQty.compareTo(qty) != 1) {
                        if (goods != null && goods.getSaleMode() != null) {
                            if (goods.getSaleMode().equals(Goods.SaleMode.threeUnitSales)) {
                                // With no big ratio everything stays in small units.
                                if (!NumberUtils.isNotZero(luQty)) {
                                    orderDtlSmall.setProductionDate(productionDate);
                                    orderDtlSmall.setSaleQty(orderQty);

                                    giftSmall.setProductionDate(productionDate);
                                    giftSmall.setSaleQty(giftQty);

                                } else {
                                    // Example with 12 and 6: an order of 29 becomes 2 big, 0
                                    // center and 5 small, and a gift of 7 becomes 0 big, 1 center
                                    // and 1 small.
                                    BigDecimal[] orderSplit = orderQty.divideAndRemainder(luQty);
                                    BigDecimal[] giftSplit = giftQty.divideAndRemainder(luQty);

                                    if (NumberUtils.isNotZero(midQty)) {
                                        BigDecimal[] orderMidSplit = orderSplit[1].divideAndRemainder(midQty);

                                        orderDtlBig.setProductionDate(productionDate);
                                        orderDtlCenter.setProductionDate(productionDate);
                                        orderDtlSmall.setProductionDate(productionDate);
                                        orderDtlBig.setSaleQty(orderSplit[0]);
                                        orderDtlCenter.setSaleQty(orderMidSplit[0]);
                                        orderDtlSmall.setSaleQty(orderMidSplit[1]);

                                        BigDecimal[] giftMidSplit = giftSplit[1].divideAndRemainder(midQty);

                                        giftBig.setProductionDate(productionDate);
                                        giftCenter.setProductionDate(productionDate);
                                        giftSmall.setProductionDate(productionDate);
                                        giftBig.setSaleQty(giftSplit[0]);
                                        giftCenter.setSaleQty(giftMidSplit[0]);
                                        giftSmall.setSaleQty(giftMidSplit[1]);
                                    } else {
                                        // No center ratio: the remainder after big units goes to
                                        // small units and center stays zero.
                                        orderDtlBig.setProductionDate(productionDate);
                                        orderDtlCenter.setProductionDate(productionDate);
                                        orderDtlSmall.setProductionDate(productionDate);
                                        orderDtlBig.setSaleQty(orderSplit[0]);
                                        orderDtlCenter.setSaleQty(BigDecimal.ZERO);
                                        orderDtlSmall.setSaleQty(orderSplit[1]);

                                        giftBig.setProductionDate(productionDate);
                                        giftCenter.setProductionDate(productionDate);
                                        giftSmall.setProductionDate(productionDate);
                                        giftBig.setSaleQty(giftSplit[0]);
                                        giftCenter.setSaleQty(BigDecimal.ZERO);
                                        giftSmall.setSaleQty(giftSplit[1]);
                                    }
                                }
                            } else if (goods.getSaleMode().equals(Goods.SaleMode.bulkSales)) {
                                // Bulk goods split into big and small only.
                                if (!NumberUtils.isNotZero(luQty)) {
                                    orderDtlSmall.setProductionDate(productionDate);
                                    orderDtlSmall.setSaleQty(orderQty);

                                    giftSmall.setProductionDate(productionDate);
                                    giftSmall.setSaleQty(giftQty);

                                } else {
                                    BigDecimal[] orderSplit = orderQty.divideAndRemainder(luQty);

                                    orderDtlBig.setProductionDate(productionDate);
                                    orderDtlSmall.setProductionDate(productionDate);
                                    orderDtlBig.setSaleQty(orderSplit[0]);
                                    orderDtlSmall.setSaleQty(orderSplit[1]);

                                    BigDecimal[] giftSplit = giftQty.divideAndRemainder(luQty);

                                    giftBig.setProductionDate(productionDate);
                                    giftSmall.setProductionDate(productionDate);
                                    giftBig.setSaleQty(giftSplit[0]);
                                    giftSmall.setSaleQty(giftSplit[1]);
                                }
                            } else if (goods.getSaleMode().equals(Goods.SaleMode.entireSales)) {
                                // Whole-piece totals are already in big units.
                                orderDtlBig.setProductionDate(productionDate);
                                orderDtlBig.setSaleQty(orderQty);

                                giftBig.setProductionDate(productionDate);
                                giftBig.setSaleQty(giftQty);

                            } else {
                                orderDtlSmall.setProductionDate(productionDate);
                                orderDtlSmall.setSaleQty(orderQty);

                                giftSmall.setProductionDate(productionDate);
                                giftSmall.setSaleQty(giftQty);

                            }
                        } else {
                            orderDtlSmall.setProductionDate(productionDate);
                            orderDtlSmall.setSaleQty(orderQty);
                        }
                        remainingQty = BigDecimal.ZERO;
                    } else {
                        // Remaining exceeds this batch: gifts take the batch first, up to its
                        // stock, and any stock left goes to the order. Example in small units:
                        // batch 20, gift 5, order 29 gives gift 5 and order 15 here, leaving an
                        // order of 14 for the next batch.
                        if (goods != null && goods.getSaleMode() != null) {
                            if (goods.getSaleMode().equals(Goods.SaleMode.threeUnitSales)) {
                                // Three-unit goods with no big ratio are handled in small units,
                                // gift first.
                                if (!NumberUtils.isNotZero(luQty)) {
                                    if (NumberUtils.isNotZero(giftQty)) {
                                        if (giftQty.compareTo(qty) != 1) {
                                            giftSmall.setProductionDate(productionDate);
                                            giftSmall.setSaleQty(giftQty);

                                            qty = NumberUtils.subtract(qty, giftQty);

                                        } else {
                                            giftSmall.setProductionDate(productionDate);
                                            giftSmall.setSaleQty(qty);

                                            qty = BigDecimal.ZERO;

                                        }
                                    } else {
                                        giftSmall.setProductionDate(productionDate);
                                        giftSmall.setSaleQty(BigDecimal.ZERO);
                                    }
                                    orderDtlSmall.setProductionDate(productionDate);
                                    orderDtlSmall.setSaleQty(qty);
                                    giftQty = NumberUtils.subtract(giftQty, giftSmall.getSaleQty());
                                    orderQty = NumberUtils.subtract(orderQty, orderDtlSmall.getSaleQty());

                                } else {
                                    // Both the batch and the gift are split into units. Example
                                    // with 12 and 6, batch 20, gift 5: the gift rows get 0, 0 and
                                    // 5, and the 15 left become an order of 1 big, 0 center and 3
                                    // small. A gift of 30 would take the whole batch as 1 big, 1
                                    // center and 2 small, leaving 10 gift for later batches.
                                    if (NumberUtils.isNotZero(midQty)) {
                                        BigDecimal[] qtySplit = qty.divideAndRemainder(luQty);
                                        BigDecimal[] qtyMidSplit = qtySplit[1].divideAndRemainder(midQty);

                                        BigDecimal[] giftSplit = giftQty.divideAndRemainder(luQty);
                                        BigDecimal[] giftMidSplit = giftSplit[1].divideAndRemainder(midQty);
                                        if (NumberUtils.isNotZero(giftQty)) {
                                            if (giftQty.compareTo(qty) != 1) {
                                                giftBig.setProductionDate(productionDate);
                                                giftBig.setSaleQty(giftSplit[0]);
                                                giftCenter.setProductionDate(productionDate);
                                                giftCenter.setSaleQty(giftMidSplit[0]);
                                                giftSmall.setProductionDate(productionDate);
                                                giftSmall.setSaleQty(giftMidSplit[1]);

                                                qty = NumberUtils.subtract(qty, giftQty);

                                            } else {
                                                giftBig.setProductionDate(productionDate);
                                                giftBig.setSaleQty(qtySplit[0]);
                                                giftCenter.setProductionDate(productionDate);
                                                giftCenter.setSaleQty(qtyMidSplit[0]);
                                                giftSmall.setProductionDate(productionDate);
                                                giftSmall.setSaleQty(qtyMidSplit[1]);

                                                qty = BigDecimal.ZERO;

                                            }
                                        } else {
                                            giftBig.setProductionDate(productionDate);
                                            giftBig.setSaleQty(BigDecimal.ZERO);
                                            giftCenter.setProductionDate(productionDate);
                                            giftCenter.setSaleQty(BigDecimal.ZERO);
                                            giftSmall.setProductionDate(productionDate);
                                            giftSmall.setSaleQty(BigDecimal.ZERO);
                                        }

                                        // Whatever stock the gift left is split into units for the
                                        // order.
                                        if (NumberUtils.isNotZero(qty)) {
                                            BigDecimal[] remainderSplit = qty.divideAndRemainder(luQty);
                                            BigDecimal[] remainderMidSplit = remainderSplit[1].divideAndRemainder(midQty);

                                            orderDtlBig.setProductionDate(productionDate);
                                            orderDtlCenter.setProductionDate(productionDate);
                                            orderDtlSmall.setProductionDate(productionDate);
                                            orderDtlBig.setSaleQty(remainderSplit[0]);
                                            orderDtlCenter.setSaleQty(remainderMidSplit[0]);
                                            orderDtlSmall.setSaleQty(remainderMidSplit[1]);

                                        } else {
                                            orderDtlBig.setProductionDate(productionDate);
                                            orderDtlCenter.setProductionDate(productionDate);
                                            orderDtlSmall.setProductionDate(productionDate);
                                            orderDtlBig.setSaleQty(BigDecimal.ZERO);
                                            orderDtlCenter.setSaleQty(BigDecimal.ZERO);
                                            orderDtlSmall.setSaleQty(BigDecimal.ZERO);
                                        }
                                    } else {
                                        // Three-unit goods without a center ratio: big and small
                                        // only, center stays zero.
                                        BigDecimal[] giftSplit = giftQty.divideAndRemainder(luQty);
                                        BigDecimal[] qtySplit = qty.divideAndRemainder(luQty);

                                        if (NumberUtils.isNotZero(giftQty)) {
                                            if (giftQty.compareTo(qty) != 1) {
                                                giftBig.setProductionDate(productionDate);
                                                giftBig.setSaleQty(giftSplit[0]);
                                                giftCenter.setProductionDate(productionDate);
                                                giftCenter.setSaleQty(BigDecimal.ZERO);
                                                giftSmall.setProductionDate(productionDate);
                                                giftSmall.setSaleQty(giftSplit[1]);

                                                qty = NumberUtils.subtract(qty, giftQty);

                                            } else {
                                                giftBig.setProductionDate(productionDate);
                                                giftBig.setSaleQty(qtySplit[0]);
                                                giftCenter.setProductionDate(productionDate);
                                                giftCenter.setSaleQty(BigDecimal.ZERO);
                                                giftSmall.setProductionDate(productionDate);
                                                giftSmall.setSaleQty(qtySplit[1]);

                                                qty = BigDecimal.ZERO;

                                            }
                                        } else {
                                            giftBig.setProductionDate(productionDate);
                                            giftBig.setSaleQty(BigDecimal.ZERO);
                                            giftCenter.setProductionDate(productionDate);
                                            giftCenter.setSaleQty(BigDecimal.ZERO);
                                            giftSmall.setProductionDate(productionDate);
                                            giftSmall.setSaleQty(BigDecimal.ZERO);
                                        }

                                        if (NumberUtils.isNotZero(qty)) {
                                            BigDecimal[] remainderSplit = qty.divideAndRemainder(luQty);

                                            orderDtlBig.setProductionDate(productionDate);
                                            orderDtlCenter.setProductionDate(productionDate);
                                            orderDtlSmall.setProductionDate(productionDate);
                                            orderDtlBig.setSaleQty(remainderSplit[0]);
                                            orderDtlCenter.setSaleQty(BigDecimal.ZERO);
                                            orderDtlSmall.setSaleQty(remainderSplit[1]);

                                        } else {
                                            orderDtlBig.setProductionDate(productionDate);
                                            orderDtlCenter.setProductionDate(productionDate);
                                            orderDtlSmall.setProductionDate(productionDate);
                                            orderDtlBig.setSaleQty(BigDecimal.ZERO);
                                            orderDtlCenter.setSaleQty(BigDecimal.ZERO);
                                            orderDtlSmall.setSaleQty(BigDecimal.ZERO);
                                        }
                                    }

                                    // What was placed is converted back to small units and
                                    // deducted from each total.
                                    giftQty = NumberUtils.subtract(giftQty,
                                            NumberUtils.add(NumberUtils.add(NumberUtils.multiply(giftBig.getSaleQty(), luQty),
                                                    NumberUtils.multiply(giftCenter.getSaleQty(), midQty)), giftSmall.getSaleQty()));

                                    orderQty = NumberUtils.subtract(orderQty,
                                            NumberUtils.add(NumberUtils.add(NumberUtils.multiply(orderDtlBig.getSaleQty(), luQty),
                                                    NumberUtils.multiply(orderDtlCenter.getSaleQty(), midQty)), orderDtlSmall.getSaleQty()));

                                }
                            } else if (goods.getSaleMode().equals(Goods.SaleMode.bulkSales)) {
                                // Bulk goods with no big ratio: small units only, gift first.
                                if (!NumberUtils.isNotZero(luQty)) {

                                    if (NumberUtils.isNotZero(giftQty)) {
                                        if (giftQty.compareTo(qty) != 1) {
                                            giftSmall.setProductionDate(productionDate);
                                            giftSmall.setSaleQty(giftQty);

                                            qty = NumberUtils.subtract(qty, giftQty);

                                        } else {
                                            giftSmall.setProductionDate(productionDate);
                                            giftSmall.setSaleQty(qty);

                                            qty = BigDecimal.ZERO;

                                        }
                                    } else {
                                        giftSmall.setProductionDate(productionDate);
                                        giftSmall.setSaleQty(BigDecimal.ZERO);
                                    }
                                    orderDtlSmall.setProductionDate(productionDate);
                                    orderDtlSmall.setSaleQty(qty);

                                    giftQty = NumberUtils.subtract(giftQty, giftSmall.getSaleQty());
                                    orderQty = NumberUtils.subtract(orderQty, orderDtlSmall.getSaleQty());

                                } else {
                                    // Bulk goods with a big ratio: gift and order are split into
                                    // big and small.
                                    BigDecimal[] giftSplit = giftQty.divideAndRemainder(luQty);
                                    BigDecimal[] qtySplit = qty.divideAndRemainder(luQty);

                                    if (NumberUtils.isNotZero(giftQty)) {
                                        if (giftQty.compareTo(qty) != 1) {
                                            giftBig.setProductionDate(productionDate);
                                            giftBig.setSaleQty(giftSplit[0]);
                                            giftSmall.setProductionDate(productionDate);
                                            giftSmall.setSaleQty(giftSplit[1]);

                                            qty = NumberUtils.subtract(qty, giftQty);

                                        } else {
                                            giftBig.setProductionDate(productionDate);
                                            giftBig.setSaleQty(qtySplit[0]);
                                            giftSmall.setProductionDate(productionDate);
                                            giftSmall.setSaleQty(qtySplit[1]);

                                            qty = BigDecimal.ZERO;

                                        }
                                    } else {
                                        giftBig.setProductionDate(productionDate);
                                        giftBig.setSaleQty(BigDecimal.ZERO);
                                        giftSmall.setProductionDate(productionDate);
                                        giftSmall.setSaleQty(BigDecimal.ZERO);
                                    }

                                    if (NumberUtils.isNotZero(qty)) {
                                        BigDecimal[] remainderSplit = qty.divideAndRemainder(luQty);

                                        orderDtlBig.setProductionDate(productionDate);
                                        orderDtlSmall.setProductionDate(productionDate);
                                        orderDtlBig.setSaleQty(remainderSplit[0]);
                                        orderDtlSmall.setSaleQty(remainderSplit[1]);
                                    } else {
                                        orderDtlBig.setProductionDate(productionDate);
                                        orderDtlSmall.setProductionDate(productionDate);
                                        orderDtlBig.setSaleQty(BigDecimal.ZERO);
                                        orderDtlSmall.setSaleQty(BigDecimal.ZERO);
                                    }

                                    giftQty = NumberUtils.subtract(giftQty,
                                            NumberUtils.add(NumberUtils.multiply(giftBig.getSaleQty(), luQty), giftSmall.getSaleQty()));
                                    orderQty = NumberUtils.subtract(orderQty,
                                            NumberUtils.add(NumberUtils.multiply(orderDtlBig.getSaleQty(), luQty), orderDtlSmall.getSaleQty()));

                                }
                            } else if (goods.getSaleMode().equals(Goods.SaleMode.entireSales)) {

                                // Whole-piece goods place gift and order in big units only.
                                if (NumberUtils.isNotZero(giftQty)) {
                                    if (giftQty.compareTo(qty) != 1) {
                                        giftBig.setProductionDate(productionDate);
                                        giftBig.setSaleQty(giftQty);

                                        qty = NumberUtils.subtract(qty, giftQty);

                                    } else {
                                        giftBig.setProductionDate(productionDate);
                                        giftBig.setSaleQty(qty);

                                        qty = BigDecimal.ZERO;

                                    }
                                } else {
                                    giftBig.setProductionDate(productionDate);
                                    giftBig.setSaleQty(BigDecimal.ZERO);
                                }
                                orderDtlBig.setProductionDate(productionDate);
                                orderDtlBig.setSaleQty(qty);

                                giftQty = NumberUtils.subtract(giftQty, giftBig.getSaleQty());
                                orderQty = NumberUtils.subtract(orderQty, orderDtlBig.getSaleQty());

                            } else {
                                // Other sale modes place gift and order in small units only.
                                if (NumberUtils.isNotZero(giftQty)) {
                                    if (giftQty.compareTo(qty) != 1) {
                                        giftSmall.setProductionDate(productionDate);
                                        giftSmall.setSaleQty(giftQty);

                                        qty = NumberUtils.subtract(qty, giftQty);

                                    } else {
                                        giftSmall.setProductionDate(productionDate);
                                        giftSmall.setSaleQty(qty);
                                        qty = BigDecimal.ZERO;

                                    }
                                } else {
                                    giftSmall.setProductionDate(productionDate);
                                    giftSmall.setSaleQty(BigDecimal.ZERO);
                                }
                                orderDtlSmall.setProductionDate(productionDate);
                                orderDtlSmall.setSaleQty(qty);

                                giftQty = NumberUtils.subtract(giftQty, giftSmall.getSaleQty());
                                orderQty = NumberUtils.subtract(orderQty, orderDtlSmall.getSaleQty());

                            }
                        } else {
                            if (NumberUtils.isNotZero(giftQty)) {
                                if (giftQty.compareTo(qty) != 1) {
                                    giftSmall.setProductionDate(productionDate);
                                    giftSmall.setSaleQty(giftQty);

                                    qty = NumberUtils.subtract(qty, giftQty);
                                } else {
                                    giftSmall.setProductionDate(productionDate);
                                    giftSmall.setSaleQty(qty);

                                    qty = BigDecimal.ZERO;

                                }
                            } else {
                                giftSmall.setProductionDate(productionDate);
                                giftSmall.setSaleQty(BigDecimal.ZERO);
                            }

                            orderDtlSmall.setProductionDate(productionDate);
                            orderDtlSmall.setSaleQty(qty);

                            giftQty = NumberUtils.subtract(giftQty, giftSmall.getSaleQty());
                            orderQty = NumberUtils.subtract(orderQty, orderDtlSmall.getSaleQty());

                        }

                        // The rest carries to the next batch.
                        remainingQty = NumberUtils.add(orderQty, giftQty);
                    }

                    // Zero rows are dropped, so a batch fully taken by gifts gets no order row.
                    if (orderDtlSmall != null && NumberUtils.isNotZero(orderDtlSmall.getSaleQty())) {
                        smallDtlList.add(orderDtlSmall);
                    }
                    if (orderDtlCenter != null && NumberUtils.isNotZero(orderDtlCenter.getSaleQty())) {
                        centerOrderDtls.add(orderDtlCenter);
                    }
                    if (orderDtlBig != null && NumberUtils.isNotZero(orderDtlBig.getSaleQty())) {
                        bigDtlList.add(orderDtlBig);
                    }
                    if (giftSmall != null && NumberUtils.isNotZero(giftSmall.getSaleQty())) {
                        smallGiftDtls.add(giftSmall);
                    }
                    if (giftCenter != null && NumberUtils.isNotZero(giftCenter.getSaleQty())) {
                        centerGiftDtls.add(giftCenter);
                    }
                    if (giftBig != null && NumberUtils.isNotZero(giftBig.getSaleQty())) {
                        bigGiftDtls.add(giftBig);
                    }
                } else {
                    break;
                }
            }
        }

        // The lists are written to billing and the batches and totals redrawn.
        billing.setOrderDtlSmall(smallDtlList);
        billing.setOrderDtlCenter(centerOrderDtls);
        billing.setOrderDtlBig(bigDtlList);

        billing.setGiftSmall(smallGiftDtls);
        billing.setGiftCenter(centerGiftDtls);
        billing.setGiftBig(bigGiftDtls);
        adapter.notifyDataSetChanged(availablePeriods);
        showSaleQtyTotals();
    }

    /**
     * Production dates shown on return screens, rebuilt from the billing by refreshProductionDates
     * and extended by the add-detail dialog.
     */
    private List<GoodsStockAvailablePeriod> periods;
    /**
     * Selector options for return reasons and gift types, built by settingSelector and passed to
     * CommonSelectorActivity.
     */
    private ArrayList<SelectorObject> reasonOptions;
    private ArrayList<SelectorObject> giftTypeList;
    /**
     * Scratch object reused while building those options.
     */
    private SelectorObject selectedOption;
    /**
     * Return reason names from loadReturnGoodsReason.
     */
    private List<String> periodNames;
    private TextView giftLabelTv;

    /**
     * Shows the chosen return reason; confirm copies its text onto the lines.
     */
    private TextView returnReasonView;  /** 退货原因 */


    private TextView bigPriceUnitTv;    //大单位单价
    private TextView centerPriceUnitTv; //中单位单价
    private TextView centerSalePriceTv;
    private TextView headerLabel9;
    private TextView headerLabel6;      //小单位单价

    /**
     * 已经选择的生产日期 刷新生产日期
     */
    private void refreshProductionDates() {

        // Collects the date of every row in the six billing lists, drops duplicates in first-seen
        // order, and shows one batch without stock per date. When no row has a date nothing is
        // shown and the adapter keeps its data.
        List<String> productionDates = new ArrayList<String>();
        if (null != billing) {

            // The lists are adopted from billing, as in allocateStockPeriods, so later edits
            // through updateProductionDateQtys start from them.
            smallDtlList = billing.getOrderDtlSmallList() != null && billing.getOrderDtlSmallList().size() > 0 ? billing.getOrderDtlSmallList() : new ArrayList<OrderDtlVo>();
            centerOrderDtls = billing.getOrderDtlCenterList() != null && billing.getOrderDtlCenterList().size() > 0 ? billing.getOrderDtlCenterList() : new ArrayList<OrderDtlVo>();
            bigDtlList = billing.getOrderDtlBigList() != null && billing.getOrderDtlBigList().size() > 0 ? billing.getOrderDtlBigList() : new ArrayList<OrderDtlVo>();
            smallGiftDtls = billing.getGiftSmallList() != null && billing.getGiftSmallList().size() > 0 ? billing.getGiftSmallList() : new ArrayList<OrderDtlVo>();
            centerGiftDtls = billing.getGiftCenterList() != null && billing.getGiftCenterList().size() > 0 ? billing.getGiftCenterList() : new ArrayList<OrderDtlVo>();
            bigGiftDtls = billing.getGiftBigList() != null && billing.getGiftBigList().size() > 0 ? billing.getGiftBigList() : new ArrayList<OrderDtlVo>();


        } else {
            smallDtlList = new ArrayList<OrderDtlVo>();
            centerOrderDtls = new ArrayList<OrderDtlVo>();
            bigDtlList = new ArrayList<OrderDtlVo>();
            smallGiftDtls = new ArrayList<OrderDtlVo>();
            centerGiftDtls = new ArrayList<OrderDtlVo>();
            bigGiftDtls = new ArrayList<OrderDtlVo>();
        }
        if (CollectionUtils.isNotEmpty(smallDtlList)) {
            for (int i = 0; i < smallDtlList.size(); i++) {
                OrderDtlVo orderDtlVo = smallDtlList.get(i);
                if (orderDtlVo != null && StringUtils.isNotEmpty(orderDtlVo.getProductionDate())) {
                    productionDates.add(orderDtlVo.getProductionDate());
                }
            }
        }
        if (CollectionUtils.isNotEmpty(centerOrderDtls)) {
            for (int i = 0; i < centerOrderDtls.size(); i++) {
                OrderDtlVo orderDtlVo = centerOrderDtls.get(i);
                if (orderDtlVo != null && StringUtils.isNotEmpty(orderDtlVo.getProductionDate())) {
                    productionDates.add(orderDtlVo.getProductionDate());
                }
            }
        }
        if (CollectionUtils.isNotEmpty(bigDtlList)) {
            for (int i = 0; i < bigDtlList.size(); i++) {
                OrderDtlVo orderDtlVo = bigDtlList.get(i);
                if (orderDtlVo != null && StringUtils.isNotEmpty(orderDtlVo.getProductionDate())) {
                    productionDates.add(orderDtlVo.getProductionDate());
                }
            }
        }
        if (CollectionUtils.isNotEmpty(smallGiftDtls)) {
            for (int i = 0; i < smallGiftDtls.size(); i++) {
                OrderDtlVo orderDtlVo = smallGiftDtls.get(i);
                if (orderDtlVo != null && StringUtils.isNotEmpty(orderDtlVo.getProductionDate())) {
                    productionDates.add(orderDtlVo.getProductionDate());
                }
            }

        }
        if (CollectionUtils.isNotEmpty(centerGiftDtls)) {
            for (int i = 0; i < centerGiftDtls.size(); i++) {
                OrderDtlVo orderDtlVo = centerGiftDtls.get(i);
                if (orderDtlVo != null && StringUtils.isNotEmpty(orderDtlVo.getProductionDate())) {
                    productionDates.add(orderDtlVo.getProductionDate());
                }
            }

        }
        if (CollectionUtils.isNotEmpty(bigGiftDtls)) {
            for (int i = 0; i < bigGiftDtls.size(); i++) {
                OrderDtlVo orderDtlVo = bigGiftDtls.get(i);
                if (orderDtlVo != null && StringUtils.isNotEmpty(orderDtlVo.getProductionDate())) {
                    productionDates.add(orderDtlVo.getProductionDate());
                }
            }

        }
        if (CollectionUtils.isNotEmpty(productionDates)) {
            // 去重并保持原有顺序
            Set set = new HashSet();
            List newList = new ArrayList();
            for (Object o : productionDates) {
                // HashSet.add returns false for a date already seen, so only first occurrences
                // reach newList and the order is kept.
                if (set.add(o)) {
                    newList.add(o);
                }
            }
            productionDates.clear();
            productionDates.addAll(newList);
        }
        if (CollectionUtils.isNotEmpty(productionDates)) {
            periods = new ArrayList<GoodsStockAvailablePeriod>();
            for (String productionDate : productionDates) {
                GoodsStockAvailablePeriod goodsStockAvailablePeriod = new GoodsStockAvailablePeriod();
                goodsStockAvailablePeriod.setProductionDate(productionDate);
                periods.add(goodsStockAvailablePeriod);
            }
            adapter.notifyDataSetChanged(periods);
        }

    }


    /**
     * Fetches recent prices for this goods item, passing the argument as the task's price type
     * (initData passes the customer id) together with the small and big units. Each missing price
     * shows the empty text and hides its unit label; a non-success status leaves the labels as
     * they are.
     */
    private void loadRecentPrices(String priceType) {
        List<String> goodsIds = new ArrayList<String>();
        goodsIds.add(goods.getId());

        LoadGoodsRecentPriceListAsyncTask task = new LoadGoodsRecentPriceListAsyncTask(this,
                goodsIds, priceType, goods.getUnit(), goods.getLuUnit(), false);
        task.setAsyncTaskCallback(new AsyncTaskCallback<LoadGoodsRecentPriceListAsyncTaskResult>() {
            @Override
            public void action(LoadGoodsRecentPriceListAsyncTaskResult result) {
                if (result != null) {
                    if (result.getStatus() == AsyncTaskResult.SUCCESS) {
                        if (CollectionUtils.isNotEmpty(result.getGoodsRecentPrices())) {
                            // Only the first entry is used, since a single goods id was requested.
                            GoodsRecentPriceVo returnPriceVo = result.getGoodsRecentPrices().get(0);
                            final BigDecimal recentLuPrice = returnPriceVo.getRecentLuPrice();
                            final BigDecimal recentMidPrice = returnPriceVo.getRecentMidPrice();
                            final BigDecimal recentPrice = returnPriceVo.getRecentPrice();
                            if (recentLuPrice == null) {
                                bigSalePriceTv.setText(R.string.recent_price_null);
                                bigPriceUnitTv.setVisibility(View.GONE);
                            } else {
                                bigSalePriceTv.setText(NumberFormatUtils.formatToSmartGroupThousandDecimal(recentLuPrice, FieldLengthLimit.UNIT_PRICE_SCALE));
                                bigPriceUnitTv.setVisibility(View.VISIBLE);
                            }
                            if (recentMidPrice == null) {
                                centerSalePriceTv.setText(R.string.recent_price_null);
                                centerPriceUnitTv.setVisibility(View.GONE);
                            } else {
                                centerSalePriceTv.setText(NumberFormatUtils.formatToSmartGroupThousandDecimal(recentMidPrice, FieldLengthLimit.UNIT_PRICE_SCALE));
                                centerPriceUnitTv.setVisibility(View.VISIBLE);
                            }

                            if (recentPrice == null) {
                                headerLabel9.setText(R.string.recent_price_null);
                                headerLabel6.setVisibility(View.GONE);
                            } else {
                                headerLabel9.setText(NumberFormatUtils.formatToSmartGroupThousandDecimal(recentPrice, FieldLengthLimit.UNIT_PRICE_SCALE));
                                headerLabel6.setVisibility(View.VISIBLE);
                            }


                        } else {
                            bigSalePriceTv.setText(R.string.recent_price_null);
                            centerSalePriceTv.setText(R.string.recent_price_null);
                            headerLabel9.setText(R.string.recent_price_null);

                            bigPriceUnitTv.setVisibility(View.GONE);
                            centerPriceUnitTv.setVisibility(View.GONE);
                            headerLabel6.setVisibility(View.GONE);
                        }
                    }
                } else {
                    bigSalePriceTv.setText(R.string.recent_price_null);
                    centerSalePriceTv.setText(R.string.recent_price_null);
                    headerLabel9.setText(R.string.recent_price_null);

                    bigPriceUnitTv.setVisibility(View.GONE);
                    centerPriceUnitTv.setVisibility(View.GONE);
                    headerLabel6.setVisibility(View.GONE);
                }
            }
        });
        task.execute();
    }

    /**
     * Loads the available quantity; initData passes the delivery warehouse as unitId. The value is
     * stored in availableQty and shown split into units. Example with 12 and 6: 100 shows 8 big, 0
     * center and 4 small. When luQty is null or not positive the value is stored but the labels
     * keep their text.
     */
    private void loadAvailableQty(final String goodsId, String unitId) {
        LoadGoodsAvailableQtyAsyncTask task = new LoadGoodsAvailableQtyAsyncTask(this, goodsId, null, unitId);
        task.setAsyncTaskCallback(new AsyncTaskCallback<LoadGoodsAvailableQtyAsyncTaskResult>() {
            @Override
            public void action(LoadGoodsAvailableQtyAsyncTaskResult result) {
                if (result != null) {
                    if (result.getStatus() == AsyncTaskResult.SUCCESS) {
                        Map goodsMap = result.getGoods();
                        if (goodsMap != null && goodsMap.size() > 0) {
                            if (goodsMap.get("availableQty") != null) {
                                BigDecimal availableQty = NumberUtils.toBigDecimal(ObjectUtils.toString(goodsMap.get("availableQty")));
                                AvailablePeriodActivity.this.availableQty = availableQty;
                                BigDecimal luQty = null;
                                BigDecimal baseQty = null;
                                if (goods != null && goods.getLuQty() != null) {
                                    if (goods.getLuQty().compareTo(BigDecimal.ZERO) == 1) {
                                        BigDecimal[] daArray = availableQty.divideAndRemainder(goods.getLuQty());
                                        // Without a positive center ratio the remainder after big
                                        // units shows as small, with center 0.
                                        if (goods.getMidQty() != null && goods.getMidQty().compareTo(BigDecimal.ZERO) == 1) {
                                            BigDecimal[] b = daArray[1].divideAndRemainder(goods.getMidQty());
                                            luQtyText.setText(NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(daArray[0]));
                                            giftLabelTv.setText(NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(b[0]));
                                            baseQtyText.setText(NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(b[1]));
                                        } else {
                                            luQty = daArray[0];
                                            baseQty = daArray[1];
                                            luQtyText.setText(NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(luQty));
                                            giftLabelTv.setText(NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(BigDecimal.ZERO));
                                            baseQtyText.setText(NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(baseQty));
                                        }

                                    }
                                }
                            } else {
                                // No availableQty entry, an empty map or a null result shows the
                                // empty text in all three labels.
                                luQtyText.setText(R.string.sale_qty_null);
                                giftLabelTv.setText(R.string.sale_qty_null);
                                baseQtyText.setText(R.string.sale_qty_null);
                            }
                        } else {
                            luQtyText.setText(R.string.sale_qty_null);
                            giftLabelTv.setText(R.string.sale_qty_null);
                            baseQtyText.setText(R.string.sale_qty_null);
                        }
                    }
                } else {
                    luQtyText.setText(R.string.sale_qty_null);
                    giftLabelTv.setText(R.string.sale_qty_null);
                    baseQtyText.setText(R.string.sale_qty_null);
                }
            }
        });
        task.execute();
    }

    /**
     * 加载赠送类型
     */
    public void loadGiftType() {
        // Non-success results go to the shared message handler; success stores the names and
        // rebuilds the selectors.
        LoadGiftTypeListAsyncTask task = new LoadGiftTypeListAsyncTask(this);
        task.setAsyncTaskCallback(new AsyncTaskCallback<LoadGiftTypeListAsyncTaskResult>() {
            @Override
            public void action(LoadGiftTypeListAsyncTaskResult result) {
                if (result.getStatus() != AsyncTaskResult.SUCCESS) {
                    AsyncTaskUtils.handleMessage(AvailablePeriodActivity.this, result, Common.LOAD);
                } else {
                    giftTypeNames = result.getGiftTypes();
                    settingSelector();
                }
            }
        });
        task.execute();
    }

    /**
     * 加载退货原因
     */
    public void loadReturnGoodsReason() {
        // Same pattern for return reasons, stored in periodNames.
        LoadReturnReasonListAsyncTask task = new LoadReturnReasonListAsyncTask(this);
        task.setAsyncTaskCallback(new AsyncTaskCallback<LoadReturnReasonListAsyncTaskResult>() {
            @Override
            public void action(LoadReturnReasonListAsyncTaskResult result) {
                if (result.getStatus() != AsyncTaskResult.SUCCESS) {
                    AsyncTaskUtils.handleMessage(AvailablePeriodActivity.this, result, Common.LOAD);
                } else {
                    periodNames = result.getReturnReasons();
                    settingSelector();
                }
            }
        });
        task.execute();
    }

    /**
     * Rebuilds whichever option lists are loaded, so it can run after either callback. Return
     * reason: the intent default wins except for type 2; otherwise the first reason, replaced on
     * return screens by the reason on the first non-null template line. Gift type: the remembered
     * default, else "标准" if listed, else the first name, and a type already on a gift template
     * overrides all of these.
     */
    public void settingSelector() {
        if (CollectionUtils.isNotEmpty(periodNames)) {
            reasonOptions = new ArrayList<SelectorObject>();
            int size = periodNames.size();
            for (int i = 0; i < size; i++) {
                selectedOption = new SelectorObject();
                selectedOption.setName(periodNames.get(i));
                reasonOptions.add(selectedOption);
            }
            //设置默认的退货原因
            if (returnReason != null && returnReason.getReason() != null && orderType2 != 2) {
                returnReasonView.setText(ObjectUtils.toString(returnReason.getReason()));
            } else {
                returnReasonView.setText(ObjectUtils.toString(periodNames.get(0)));
                if (orderType2 == 2 || orderType2 == 41 || isBillingReturn == true) {
                    if (bigUnitDtl != null) {
                        returnReasonView.setText(ObjectUtils.toString(bigUnitDtl.getReturnReason()));
                    } else if (centerOrderDtl != null) {
                        returnReasonView.setText(ObjectUtils.toString(centerOrderDtl.getReturnReason()));
                    } else if (smallUnitDtl != null) {
                        returnReasonView.setText(ObjectUtils.toString(smallUnitDtl.getReturnReason()));
                    } else if (bigGiftDtl != null) {
                        returnReasonView.setText(ObjectUtils.toString(bigGiftDtl.getReturnReason()));
                    } else if (centerGiftDtl != null) {
                        returnReasonView.setText(ObjectUtils.toString(centerGiftDtl.getReturnReason()));
                    } else if (smallGiftDtl != null) {
                        returnReasonView.setText(ObjectUtils.toString(smallGiftDtl.getReturnReason()));
                    }
                }
            }
        }
        if (CollectionUtils.isNotEmpty(giftTypeNames)) {
            giftTypeList = new ArrayList<SelectorObject>();

            if (StringUtils.isNotEmpty(defaultGiftType)) {
                giftTypeView.setText(defaultGiftType);
            } else {
                giftTypeView.setText(giftTypeNames.get(0));

            }
            int size = giftTypeNames.size();
            for (int i = 0; i < size; i++) {
                selectedOption = new SelectorObject();
                selectedOption.setName(giftTypeNames.get(i));
                giftTypeList.add(selectedOption);
                //单据的默认的赠品类型
                if (giftTypeNames.get(i).equals("标准")) {
                    if (StringUtils.isNotEmpty(defaultGiftType)) {
                        giftTypeView.setText(defaultGiftType);
                    } else {
                        giftTypeView.setText("标准");
                    }

                }
            }
            //原单带过来的值
            if (bigGiftDtl != null && StringUtils.isNotEmpty(bigGiftDtl.getGiftType())) {
                giftTypeView.setText(ObjectUtils.toString(bigGiftDtl.getGiftType()));
            } else if (centerGiftDtl != null && StringUtils.isNotEmpty(centerGiftDtl.getGiftType())) {
                giftTypeView.setText(ObjectUtils.toString(centerGiftDtl.getGiftType()));
            } else if (smallGiftDtl != null && StringUtils.isNotEmpty(smallGiftDtl.getGiftType())) {
                giftTypeView.setText(ObjectUtils.toString(smallGiftDtl.getGiftType()));
            }
        }
    }

    private TextView goodsNameTv;   //商品名称
    private TextView discountLabel;

    private TextView bigUnitTv; //大单位
    private TextView centerUnitTv; //中单位
    private TextView headerLabel3; //小单位
    private EditText fieldInput2;       //小单位数量输入输入
    private TextView centerRetailPriceTv;
    private TextView retailPriceSmallView; //零售价

    private TextView bigQtyTv1;   //上次订货大单位
    private TextView centerQtyTv1;//上次订货中单位
    private TextView qty1SmallView;   //上次订货小单位

    private TextView bigQtyTv2;//当前库存大单位
    private TextView centerQtyTv2;//当前库存中单位
    private TextView qty2SmallView;//当前库存小单位

    /**
     * Created empty in refreshView when null; its stock detail getters feed the last-order and
     * stock texts.
     */
    private Record orderRecord;


    /**
     * Builds goods from the billing's detail line when none was passed, fills the labels by sale
     * mode, and with a billing loads the six template lines. Three-unit goods show all units, bulk
     * goods hide center, whole-piece goods show only big, and any other mode only small.
     */
    public void refreshView() {
        // 初始化
        if (goods == null && billing != null && billing.haveData()) {
            // Copies identity, stock, price, unit and price-range fields from the billing's detail
            // line.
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
            if (orderRecord == null) {
                orderRecord = new Record();
            }
            TextView qty1Tv = (TextView) findViewById(R.id.tv_qty1); // 上次订货
            TextView qty2Tv = (TextView) findViewById(R.id.tv_qty2); // 当前库存

            // Headings for the last-order and current-stock rows depend on the quantity type and
            // the mode.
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
                // Retail price is per small unit, so the center price is it times midQty, as the
                // big price is it times luQty.
                centerRetailPriceTv.setText(NumberFormatUtils.formatToGroupDecimal(NumberUtils.multiply(goods.getRetailPrice(), goods.getMidQty()), FieldLengthLimit.UNIT_PRICE_SCALE));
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
                // Bulk goods hide every center-unit view.
                centerQtyTv2.setVisibility(View.GONE);
                centerRetailPriceTv.setVisibility(View.GONE);
                centerPriceEdit.setVisibility(View.GONE);
                centerBindNumEditText.setVisibility(View.GONE);
                centerGiftEditText.setVisibility(View.GONE); // 中单位赠品
                centerPriceUnitTv.setVisibility(View.GONE);
                centerUnitTv.setVisibility(View.GONE);
                giftLabelTv.setVisibility(View.GONE);
            } else if (goods != null && goods.getSaleMode() != null && goods.getSaleMode().equals(Goods.SaleMode.entireSales)) {

                // Whole-piece goods keep only the big views.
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
                // Any other sale mode keeps only the small views.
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

            if (billing != null) {

                // Each template is the billing's line when present, else a new line from goods.
                // Every later per-date row copies these, so they must exist before any row is
                // created.
                bigUnitDtl = billing.getOrderDtlBig() != null ? billing.getOrderDtlBig() : OrderUtils.getOrderDtlBig(goods);
                bigSalePriceTv.setText(NumberFormatUtils.formatToSmartGroupThousandDecimal(bigUnitDtl.getSalePrice(), FieldLengthLimit.UNIT_PRICE_SCALE));
                bigPriceEdit.setText(getEtText(bigUnitDtl.getSalePrice(), FieldLengthLimit.UNIT_PRICE_SCALE));
                // Shown without grouping or minus sign; getEtText turns zero into an empty field.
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

                // A user preference picks whether the cursor starts in the big or the small
                // quantity field.
                if (SharedPreferencesUtils.getBoolean(this, "user", "is_default_big_num_print", true)) {
                    bigBindNumEditText.requestFocus();
                } else {
                    fieldInput2.requestFocus();
                }

                // The first non-zero rate, big then center then small, becomes hundred and the
                // load-time rate; when none has one, hundred is stamped on all three.
                if (NumberUtils.isNotZero(bigUnitDtl.getDiscountRate())) {
                    discountEditText.setText(NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(bigUnitDtl.getDiscountRate()));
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

                    // Return screens hide the last-order and stock rows.
                    findViewById(R.id.layout_qty1).setVisibility(View.GONE);
                    findViewById(R.id.layout_qty2).setVisibility(View.GONE);
                }

                // Gift templates come from billing or from goods, like the sale templates.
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
                // The stored money is scaled by the first non-null rate, big first, or by hundred
                // when all are null; dividing by 100 always terminates. Example: money 330 at rate
                // 90 shows 297.
                if (bigUnitDtl.getDiscountRate() != null) {
                    discountMoneyCount = NumberUtils.multiply(totalMoney, bigUnitDtl.getDiscountRate()).divide(new BigDecimal(100));
                } else if (centerOrderDtl.getDiscountRate() != null) {
                    discountMoneyCount = NumberUtils.multiply(totalMoney, centerOrderDtl.getDiscountRate()).divide(new BigDecimal(100));
                } else if (smallUnitDtl.getDiscountRate() != null) {
                    discountMoneyCount = NumberUtils.multiply(totalMoney, smallUnitDtl.getDiscountRate()).divide(new BigDecimal(100));
                } else {
                    discountMoneyCount = NumberUtils.multiply(totalMoney, hundred).divide(new BigDecimal(100));
                }
                batchInput.setText(NumberFormatUtils.formatToGroupDecimal(discountMoneyCount));

                // Unit labels use the templates' sale units.
                setShowPriceUnit(bigUnitDtl.getSaleUnit(), centerOrderDtl.getSaleUnit(), smallUnitDtl.getSaleUnit());
            }
        }
    }

	/**
	 * Hides every unit's stock, price, quantity and gift view, then shows only the five passed in.
	 * Both stock labels receive the same currentQty text.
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
        // Zero or null shows as an empty field; any other value is formatted at the given scale
        // with grouping commas removed.
        if (NumberUtils.isNotZero(bigDecimal)) {
            return NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(bigDecimal, scales).replaceAll(",", "");
        } else {
            return "";
        }
    }

    public String getEtText(String text) {
        // text must not be null; commas are removed before the zero test.
        text = text.replaceAll(",", "");
        if (NumberUtils.isNotZero(text)) {
            return text;
        } else {
            return "";
        }
    }


    public String getTypeBrandSpec() {
        // Joins category, brand and spec with "/", skipping empty parts; without a spec the
        // trailing slash is trimmed. Example: category A and brand B give "A/B"; adding spec S
        // gives "A/B/S".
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

        // An empty unit name leaves that unit's labels unchanged.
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

    /**
     * Request codes told apart in onActivityResult; the three only need to differ.
     */
    private static final int GIFT_TYPE_REQUEST = 128;
    private static final int RETURN_GOODS_REASON_REQUEST = 83;

    private static final int REQUEST_GOODS_PRICE_CODE = 33;
    /**
     * Inputs of the add-detail dialog: the date, three order quantities and three gift quantities,
     * bound again each time addOrderDetail builds the dialog.
     */
    private EditText countInput2, countInput3, countInput4, countInput5,countInput6,countInput7,countInput8;

    /**
     * The dialog buttons and the date icon only work after addOrderDetail has built the dialog,
     * since they use its views.
     */
    @Override
    public void onClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v, this);
        switch (v.getId()) {
            case R.id.btn_cancel:
                dialog.cancel();
                break;
            case R.id.btn_confirm:
                onDialogConfirm();
                break;
            case R.id.et_price_big:
            case R.id.et_price_center:
            case R.id.et_price_small:
                // Price fields stay clickable when locked; the click only shows why no edit is
                // possible.
                if (!canChangePrice || BooleanUtils.isFalse(PrincipalUtils.getEnablePriceChange(this)) || (hasPriceType && StringUtils.isNotEmpty(approveModifiedPriceControl) && approveModifiedPriceControl.equals("1"))) {
                    ToastUtils.showLong(R.string.toast_this_goods_not_update_price);
                }
                break;
            case R.id.iv_date_select:
                // The picked date is written into the dialog's date field and becomes the next
                // picker start.
                DialogUtils.dateDialog(this, currentDate.getTime(), new DialogUtils.IDatePickerLinster() {
                    @Override
                    public void onClick(Date date) {
                        countInput2.setText(ObjectUtils.toString(DateFormatUtils.format(date)));
                        currentDate = date;
                    }
                });
                break;
            case R.id.tr_gift_type: // 赠品类型
                startSelector(R.string.title_select_gift_type, giftTypeView.getText().toString(), giftTypeList, GIFT_TYPE_REQUEST);
                break;
            case R.id.tr_return_goods_reason:
                startSelector(R.string.title_select_return_goods_reason, returnReasonView.getText().toString(), reasonOptions, RETURN_GOODS_REASON_REQUEST);
                break;
            case R.id.tv_add:  //添加商品明细
                // Each new dialog starts its picker at today.
                currentDate = DateUtils.now();
                addOrderDetail();
                break;
            case R.id.tv_confirm:
                checkAndConfirm();
                break;
            case R.id.tv_price_type: // 价格类型选择
                // Opens the price list, preselecting the big price for whole-piece goods and the
                // small price otherwise; the last chosen price source is sent too.
                Bundle data = new Bundle();
                data.putString("customer_id", customerId);
                data.putString("goods_id", goodsId);
                if (goods != null && goods.getSaleMode() != null && goods.getSaleMode().equals(Goods.SaleMode.entireSales)) {
                    data.putString("select_value", ObjectUtils.toString(bigPriceEdit.getText().toString()));
                } else {
                    data.putString("select_value", ObjectUtils.toString(partSalePriceEdit.getText().toString()));
                }
                data.putString("price_source", goodsCode);
                startActivityForResult(GoodsPriceSelectActivity.class, data, REQUEST_GOODS_PRICE_CODE);
                break;
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    /**
     * Opens the shared selector with the current text preselected; onActivityResult receives the
     * chosen name under the given request code.
     */
    private void startSelector(int titleStr, String name, ArrayList<SelectorObject> list, int code) {
        Intent intent = new Intent(this, CommonSelectorActivity.class);
        intent.putExtra("title", titleStr);
        intent.putExtra("name", name);
        intent.putExtra("selector", list);
        startActivityForResult(intent, code);
    }

    // 校验销售价上下限后再确认
    private void checkAndConfirm() {
        // Sale screens run the min/max price check; return screens go straight to confirm. Control
        // "1" with continueAllowed blocks an out-of-range price, control "0" asks whether to
        // continue, and anything else skips the check. Only the first unit with a quantity is
        // checked, in order big, center, small, and zero limits are ignored.
        if(orderType2 != 41 && !isBillingReturn) {
            if (isValidated && StringUtils.isNotEmpty(approveUnnormalPriceControl) && approveUnnormalPriceControl.equals("1") && BooleanUtils.isTrue(continueAllowed)) {
                // Limits are stored per big unit and compared directly here.
                if (bigUnitDtl != null && NumberUtils.isNotZero(bigUnitDtl.getSaleQty())) {
                    BigDecimal salePrice = bigUnitDtl.getSalePrice() != null ? bigUnitDtl.getSalePrice() : BigDecimal.ZERO;
                    BigDecimal minSalePrice = bigUnitDtl.getMinSalePrice();
                    BigDecimal maxSalePrice = bigUnitDtl.getMaxSalePrice();
                    if (minSalePrice != null && (salePrice.compareTo(minSalePrice) == -1) && minSalePrice.compareTo(BigDecimal.ZERO) != 0) {
                        DialogUtils.showUserDefinedDialog(this, R.string.tips, "[已超过该商品：" + bigUnitDtl.getGoodsName() + "的整件销售价下限：" + NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(minSalePrice) + "！]，不能下单。", R.string.dialog_confirm, R.string.cancel, false, new DialogUtils.ExecuteInOnClickListener() {
                            @Override
                            public void onClick(int id) {
                                if (id == R.id.tv_yes) {
                                    // The button only closes the loading state; confirm is not
                                    // reached from this dialog.
                                    dismissLoading();
                                }
                            }
                        });
                    } else if (maxSalePrice != null && salePrice.compareTo(maxSalePrice) == 1 && maxSalePrice.compareTo(BigDecimal.ZERO) != 0) {
                        DialogUtils.showUserDefinedDialog(this, R.string.tips, "[已超过该商品：" + bigUnitDtl.getGoodsName() + "的整件销售价上限：" + NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(maxSalePrice) + "！]，不能下单。", R.string.dialog_confirm, R.string.cancel, false, new DialogUtils.ExecuteInOnClickListener() {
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
                    BigDecimal salePrice = centerOrderDtl.getSalePrice() != null ? centerOrderDtl.getSalePrice() : BigDecimal.ZERO;
                    BigDecimal minSalePrice = centerOrderDtl.getMinSalePrice();
                    BigDecimal maxSalePrice = centerOrderDtl.getMaxSalePrice();
                    if (minSalePrice != null) {
                        // Big-unit limits converted to the center unit: limit / bigUnitRatio ×
                        // baseRatio. Example: 120 with 12 and 6 gives 60.
                        minSalePrice = NumberUtils.multiply(NumberUtils.divide(minSalePrice, bigUnitRatio), baseRatio);
                    }
                    if (maxSalePrice != null) {
                        maxSalePrice = NumberUtils.multiply(NumberUtils.divide(maxSalePrice, bigUnitRatio), baseRatio);
                    }
                    if (minSalePrice != null && (salePrice.compareTo(minSalePrice) == -1) && minSalePrice.compareTo(BigDecimal.ZERO) != 0) {
                        DialogUtils.showUserDefinedDialog(this, R.string.tips, "[已超过该商品：" + centerOrderDtl.getGoodsName() + "的中包销售价下限：" + NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(minSalePrice) + "！]，不能下单。", R.string.dialog_confirm, R.string.cancel, false, new DialogUtils.ExecuteInOnClickListener() {
                            @Override
                            public void onClick(int id) {
                                if (id == R.id.tv_yes) {
                                    dismissLoading();
                                }
                            }
                        });
                    } else if (maxSalePrice != null && salePrice.compareTo(maxSalePrice) == 1 && maxSalePrice.compareTo(BigDecimal.ZERO) != 0) {
                        DialogUtils.showUserDefinedDialog(this, R.string.tips, "[已超过该商品：" + centerOrderDtl.getGoodsName() + "的中包销售价上限：" + NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(maxSalePrice) + "！]，不能下单。", R.string.dialog_confirm, R.string.cancel, false, new DialogUtils.ExecuteInOnClickListener() {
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
                } else if (smallUnitDtl != null && NumberUtils.isNotZero(smallUnitDtl.getSaleQty())) {
                    BigDecimal salePrice = smallUnitDtl.getSalePrice() != null ? smallUnitDtl.getSalePrice() : BigDecimal.ZERO;
                    BigDecimal minSalePrice = smallUnitDtl.getMinSalePrice();
                    BigDecimal maxSalePrice = smallUnitDtl.getMaxSalePrice();
                    // To the small unit: limit / bigUnitRatio, for example 120 / 12 = 10.
                    if (minSalePrice != null) {
                        minSalePrice = NumberUtils.divide(minSalePrice, bigUnitRatio);
                    }
                    if (maxSalePrice != null) {
                        maxSalePrice = NumberUtils.divide(maxSalePrice, bigUnitRatio);
                    }
                    if (minSalePrice != null && (salePrice.compareTo(minSalePrice) == -1) && minSalePrice.compareTo(BigDecimal.ZERO) != 0) {
                        DialogUtils.showUserDefinedDialog(this, R.string.tips, "[已超过该商品：" + smallUnitDtl.getGoodsName() + "的散件销售价下限：" + NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(minSalePrice) + "！]，不能下单。", R.string.dialog_confirm, R.string.cancel, false, new DialogUtils.ExecuteInOnClickListener() {
                            @Override
                            public void onClick(int id) {
                                if (id == R.id.tv_yes) {
                                    dismissLoading();
                                }
                            }
                        });
                    } else if (maxSalePrice != null && salePrice.compareTo(maxSalePrice) == 1 && maxSalePrice.compareTo(BigDecimal.ZERO) != 0) {
                        DialogUtils.showUserDefinedDialog(this, R.string.tips, "[已超过该商品：" + smallUnitDtl.getGoodsName() + "的散件销售价上限：" + NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(maxSalePrice) + "！]，不能下单。", R.string.dialog_confirm, R.string.cancel, false, new DialogUtils.ExecuteInOnClickListener() {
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
            } else if (isValidated && StringUtils.isNotEmpty(approveUnnormalPriceControl) && approveUnnormalPriceControl.equals("0")) {
                // Same checks, but the dialog lets the user continue and confirm anyway.
                if (bigUnitDtl != null && NumberUtils.isNotZero(bigUnitDtl.getSaleQty())) {
                    BigDecimal salePrice = bigUnitDtl.getSalePrice() != null ? bigUnitDtl.getSalePrice() : BigDecimal.ZERO;
                    BigDecimal minSalePrice = bigUnitDtl.getMinSalePrice();
                    BigDecimal maxSalePrice = bigUnitDtl.getMaxSalePrice();
                    if (minSalePrice != null && (salePrice.compareTo(minSalePrice) == -1) && minSalePrice.compareTo(BigDecimal.ZERO) != 0) {
                        DialogUtils.showUserDefinedDialog(this, R.string.tips, "[已超过该商品：" + bigUnitDtl.getGoodsName() + "的整件销售价下限：" + NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(minSalePrice) + "！]  是否继续？", R.string.yes, R.string.deny, true, new DialogUtils.ExecuteInOnClickListener() {
                            @Override
                            public void onClick(int id) {
                                if (id == R.id.tv_yes) {
                                    confirm();
                                } else if (id == R.id.tv_no) {
                                    dismissLoading();
                                }
                            }
                        });
                    } else if (maxSalePrice != null && salePrice.compareTo(maxSalePrice) == 1 && maxSalePrice.compareTo(BigDecimal.ZERO) != 0) {
                        DialogUtils.showUserDefinedDialog(this, R.string.tips, "[已超过该商品：" + bigUnitDtl.getGoodsName() + "的整件销售价上限：" + NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(maxSalePrice) + "！]  是否继续？", R.string.yes, R.string.deny, true, new DialogUtils.ExecuteInOnClickListener() {
                            @Override
                            public void onClick(int id) {
                                if (id == R.id.tv_yes) {
                                    confirm();
                                } else if (id == R.id.tv_no) {
                                    dismissLoading();
                                }
                            }
                        });
                    } else {
                        confirm();
                    }
                } else if (centerOrderDtl != null && NumberUtils.isNotZero(centerOrderDtl.getSaleQty())) {
                    BigDecimal salePrice = centerOrderDtl.getSalePrice() != null ? centerOrderDtl.getSalePrice() : BigDecimal.ZERO;
                    BigDecimal minSalePrice = centerOrderDtl.getMinSalePrice();
                    BigDecimal maxSalePrice = centerOrderDtl.getMaxSalePrice();
                    if (minSalePrice != null) {
                        minSalePrice = NumberUtils.multiply(NumberUtils.divide(minSalePrice, bigUnitRatio), baseRatio);
                    }
                    if (maxSalePrice != null) {
                        maxSalePrice = NumberUtils.multiply(NumberUtils.divide(maxSalePrice, bigUnitRatio), baseRatio);
                    }
                    if (minSalePrice != null && (salePrice.compareTo(minSalePrice) == -1) && minSalePrice.compareTo(BigDecimal.ZERO) != 0) {
                        DialogUtils.showUserDefinedDialog(this, R.string.tips, "[已超过该商品：" + centerOrderDtl.getGoodsName() + "的中包销售价下限：" + NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(minSalePrice) + "！]  是否继续？", R.string.yes, R.string.deny, true, new DialogUtils.ExecuteInOnClickListener() {
                            @Override
                            public void onClick(int id) {
                                if (id == R.id.tv_yes) {
                                    confirm();
                                } else if (id == R.id.tv_no) {
                                    dismissLoading();
                                }
                            }
                        });
                    } else if (maxSalePrice != null && salePrice.compareTo(maxSalePrice) == 1 && maxSalePrice.compareTo(BigDecimal.ZERO) != 0) {
                        DialogUtils.showUserDefinedDialog(this, R.string.tips, "[已超过该商品：" + centerOrderDtl.getGoodsName() + "的中包销售价上限：" + NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(maxSalePrice) + "！]  是否继续？", R.string.yes, R.string.deny, true, new DialogUtils.ExecuteInOnClickListener() {
                            @Override
                            public void onClick(int id) {
                                if (id == R.id.tv_yes) {
                                    confirm();
                                } else if (id == R.id.tv_no) {
                                    dismissLoading();
                                }
                            }
                        });
                    } else {
                        confirm();
                    }
                } else if (smallUnitDtl != null && NumberUtils.isNotZero(smallUnitDtl.getSaleQty())) {
                    BigDecimal salePrice = smallUnitDtl.getSalePrice() != null ? smallUnitDtl.getSalePrice() : BigDecimal.ZERO;
                    BigDecimal minSalePrice = smallUnitDtl.getMinSalePrice();
                    BigDecimal maxSalePrice = smallUnitDtl.getMaxSalePrice();
                    if (minSalePrice != null) {
                        minSalePrice = NumberUtils.divide(minSalePrice, bigUnitRatio);
                    }
                    if (maxSalePrice != null) {
                        maxSalePrice = NumberUtils.divide(maxSalePrice, bigUnitRatio);
                    }
                    if (minSalePrice != null && (salePrice.compareTo(minSalePrice) == -1) && minSalePrice.compareTo(BigDecimal.ZERO) != 0) {
                        DialogUtils.showUserDefinedDialog(this, R.string.tips, "[已超过该商品：" + smallUnitDtl.getGoodsName() + "的散件销售价下限：" + NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(minSalePrice) + "！]  是否继续？", R.string.yes, R.string.deny, true, new DialogUtils.ExecuteInOnClickListener() {
                            @Override
                            public void onClick(int id) {
                                if (id == R.id.tv_yes) {
                                    confirm();
                                } else if (id == R.id.tv_no) {
                                    dismissLoading();
                                }
                            }
                        });
                    } else if (maxSalePrice != null && salePrice.compareTo(maxSalePrice) == 1 && maxSalePrice.compareTo(BigDecimal.ZERO) != 0) {
                        DialogUtils.showUserDefinedDialog(this, R.string.tips, "[已超过该商品：" + smallUnitDtl.getGoodsName() + "的散件销售价上限：" + NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(maxSalePrice) + "！]  是否继续？", R.string.yes, R.string.deny, true, new DialogUtils.ExecuteInOnClickListener() {
                            @Override
                            public void onClick(int id) {
                                if (id == R.id.tv_yes) {
                                    confirm();
                                } else if (id == R.id.tv_no) {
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
            } else {
                // No price check is configured.
                confirm();
            }
        } else {
            confirm();
        }
    }


    /**
     * Validates, copies the remark, gift type and return reason onto the templates, puts them into
     * billing through updateBilling, checks the totals against stock, and returns the billing as
     * the result.
     */
    private void confirm() {
        // 有订货数量时单价不能为零
        if (smallUnitDtl != null && NumberUtils.isNotZero(smallUnitDtl.getSaleQty()) && !NumberUtils.isNotZero(smallUnitDtl.getSalePrice())) {
            // A unit with a quantity but a zero price stops confirmation, checked small, center,
            // big.
            ToastUtils.showLong(getString(R.string.goods) + "\u201c" + ObjectUtils.toString(smallUnitDtl.getGoodsName()) + "\u201d"
                    + getString(R.string.dialog_price_zero1));
            return;
        } else if (centerOrderDtl != null && NumberUtils.isNotZero(centerOrderDtl.getSaleQty()) && !NumberUtils.isNotZero(centerOrderDtl.getSalePrice())) {
            ToastUtils.showLong(getString(R.string.goods) + "\u201c" + ObjectUtils.toString(bigUnitDtl.getGoodsName()) + "\u201d"
                    + getString(R.string.dialog_center_price_zero1));
            return;
        } else if (bigUnitDtl != null && NumberUtils.isNotZero(bigUnitDtl.getSaleQty()) && !NumberUtils.isNotZero(bigUnitDtl.getSalePrice())) {
            ToastUtils.showLong(getString(R.string.goods) + "\u201c" + ObjectUtils.toString(bigUnitDtl.getGoodsName()) + "\u201d"
                    + getString(R.string.dialog_lu_price_zero1));
            return;
        }

        // Return reason handling applies only to type 41 billing returns; an empty reason is
        // rejected when the is_Return_Reason extra was set.
        if (orderType2 == 41 && isBillingReturn) {  // 退货
            if (BooleanUtils.isTrue(isModified) && orderType2 == 41
                    && StringUtils.isEmpty(returnReasonView.getText().toString())) {
                ToastUtils.showLong("退货原因不能为空!");
                return;
            }
            if (bigUnitDtl != null) {
                bigUnitDtl.setReturnReason(ObjectUtils.toString(returnReasonView.getText().toString()));
            }
            if (centerOrderDtl != null) {
                centerOrderDtl.setReturnReason(ObjectUtils.toString(returnReasonView.getText().toString()));
            }
            if (smallUnitDtl != null) {
                smallUnitDtl.setReturnReason(ObjectUtils.toString(returnReasonView.getText().toString()));
            }

            if (bigGiftDtl != null) {
                bigGiftDtl.setReturnReason(ObjectUtils.toString(returnReasonView.getText().toString()));
            }
            if (centerGiftDtl != null) {
                centerGiftDtl.setReturnReason(ObjectUtils.toString(returnReasonView.getText().toString()));
            }
            if (smallGiftDtl != null) {
                smallGiftDtl.setReturnReason(ObjectUtils.toString(returnReasonView.getText().toString()));
            }
        }

        // 折扣率须在 1 到 200 之间
        if (NumberUtils.toBigDecimal(discountEditText.getText().toString().trim()).compareTo(BigDecimal.ONE) == -1
                || NumberUtils.toBigDecimal(discountEditText.getText().toString().trim()).compareTo(new BigDecimal(200)) == 1) {
            // The discount field must hold a value between 1 and 200.
            ToastUtils.showShort(R.string.discount_tips_two);
            return;
        }

        // The same remark goes on all six templates.
        if (bigUnitDtl != null) {
            bigUnitDtl.setRemark(ObjectUtils.toString(remarkEdit.getText()));
        }
        if (centerOrderDtl != null) {
            centerOrderDtl.setRemark(ObjectUtils.toString(remarkEdit.getText()));
        }
        if (smallUnitDtl != null) {
            smallUnitDtl.setRemark(ObjectUtils.toString(remarkEdit.getText()));
        }

        if (bigGiftDtl != null) {
            bigGiftDtl.setRemark(ObjectUtils.toString(remarkEdit.getText()));
        }
        if (centerGiftDtl != null) {
            centerGiftDtl.setRemark(ObjectUtils.toString(remarkEdit.getText()));
        }
        if (smallGiftDtl != null) {
            smallGiftDtl.setRemark(ObjectUtils.toString(remarkEdit.getText()));
        }


        // 设置赠品类型
        if (bigGiftDtl != null) {
            // The chosen gift type goes on all three gift templates.
            bigGiftDtl.setGiftType(ObjectUtils.toString(giftTypeView.getText().toString()));
        }
        if (centerGiftDtl != null) {
            centerGiftDtl.setGiftType(ObjectUtils.toString(giftTypeView.getText().toString()));
        }
        if (smallGiftDtl != null) {
            smallGiftDtl.setGiftType(ObjectUtils.toString(giftTypeView.getText().toString()));
        }

        //判断销售折扣率的值是否已经更改
        if (bigUnitDtl.getDiscountRate() != null) {
            // When the first non-null rate differs from the load-time rate, all three sale
            // templates are flagged as changed.
            if (NumberUtils.isNotZero(currentDiscountRate) && currentDiscountRate.compareTo(bigUnitDtl.getDiscountRate()) != 0) {
                bigUnitDtl.setIsUpateDiscountRate(true);
                centerOrderDtl.setIsUpateDiscountRate(true);
                smallUnitDtl.setIsUpateDiscountRate(true);
            }
        } else if (centerOrderDtl.getDiscountRate() != null) {
            if (NumberUtils.isNotZero(currentDiscountRate) && currentDiscountRate.compareTo(centerOrderDtl.getDiscountRate()) != 0) {
                bigUnitDtl.setIsUpateDiscountRate(true);
                centerOrderDtl.setIsUpateDiscountRate(true);
                smallUnitDtl.setIsUpateDiscountRate(true);
            }
        } else {
            if (smallUnitDtl.getDiscountRate() != null) {
                if (NumberUtils.isNotZero(currentDiscountRate) && currentDiscountRate.compareTo(smallUnitDtl.getDiscountRate()) != 0) {
                    bigUnitDtl.setIsUpateDiscountRate(true);
                    centerOrderDtl.setIsUpateDiscountRate(true);
                    smallUnitDtl.setIsUpateDiscountRate(true);
                }
            }
        }

        // Billing is updated before the quantity checks; a failed check returns without finishing,
        // with billing already holding the templates.
        updateBilling();

        BigDecimal orderSaleQty = BigDecimal.ZERO;      /** 订货数量 */
        BigDecimal giftSaleQty = BigDecimal.ZERO;       /** 效期明细订货数量 */

        BigDecimal orderQtySum = BigDecimal.ZERO;        /** 记录订货中每个记录的明细数量 */

        BigDecimal luQty = goods != null ? goods.getLuQty() : BigDecimal.ZERO;          /** 路 */
        BigDecimal midQty = goods != null ? goods.getMidQty() : BigDecimal.ZERO;        /** 中包装 */

        // 汇总订货数量和效期明细数量
        if (goods != null && goods.getSaleMode() != null && goods.getSaleMode().equals(Goods.SaleMode.threeUnitSales)) {
            // 计算单据的订货数量
            if (NumberUtils.isNotZero(luQty) && bigUnitDtl != null) {
                // orderSaleQty adds the templates' saleQty and giftSaleQty the per-date rows'
                // saleQty, each unit counted as entered without ratio conversion. orderQtySum
                // collects the rows' qty for the type 2 allowance. In three-unit and bulk modes,
                // big and center units count only with a non-zero ratio.
                orderSaleQty = NumberUtils.add(orderSaleQty, bigUnitDtl.getSaleQty());
            }
            if (NumberUtils.isNotZero(luQty) && bigGiftDtl != null) {
                orderSaleQty = NumberUtils.add(orderSaleQty, bigGiftDtl.getSaleQty());
            }
            if (NumberUtils.isNotZero(luQty) && CollectionUtils.isNotEmpty(bigDtlList)) {
                for (OrderDtlVo orderDtl : bigDtlList) {
                    giftSaleQty = NumberUtils.add(giftSaleQty, orderDtl.getSaleQty());
                    orderQtySum = NumberUtils.add(orderQtySum, orderDtl.getQty());
                }
            }
            if (NumberUtils.isNotZero(luQty) && CollectionUtils.isNotEmpty(bigGiftDtls)) {
                for (OrderDtlVo orderDtl : bigGiftDtls) {
                    giftSaleQty = NumberUtils.add(giftSaleQty, orderDtl.getSaleQty());
                    orderQtySum = NumberUtils.add(orderQtySum, orderDtl.getQty());
                }
            }

            if (NumberUtils.isNotZero(midQty) && centerOrderDtl != null) {
                orderSaleQty = NumberUtils.add(orderSaleQty, centerOrderDtl.getSaleQty());
            }
            if (NumberUtils.isNotZero(midQty) && centerGiftDtl != null) {
                orderSaleQty = NumberUtils.add(orderSaleQty, centerGiftDtl.getSaleQty());
            }
            if (NumberUtils.isNotZero(midQty) && CollectionUtils.isNotEmpty(centerOrderDtls)) {
                for (OrderDtlVo orderDtl : centerOrderDtls) {
                    giftSaleQty = NumberUtils.add(giftSaleQty, orderDtl.getSaleQty());
                    orderQtySum = NumberUtils.add(orderQtySum, orderDtl.getQty());
                }
            }
            if (NumberUtils.isNotZero(midQty) && CollectionUtils.isNotEmpty(centerGiftDtls)) {
                for (OrderDtlVo orderDtl : centerGiftDtls) {
                    giftSaleQty = NumberUtils.add(giftSaleQty, orderDtl.getSaleQty());
                    orderQtySum = NumberUtils.add(orderQtySum, orderDtl.getQty());
                }
            }

            if (smallUnitDtl != null) {
                orderSaleQty = NumberUtils.add(orderSaleQty, smallUnitDtl.getSaleQty());
            }
            if (smallGiftDtl != null) {
                orderSaleQty = NumberUtils.add(orderSaleQty, smallGiftDtl.getSaleQty());
            }
            if (CollectionUtils.isNotEmpty(smallDtlList)) {
                for (OrderDtlVo orderDtl : smallDtlList) {
                    giftSaleQty = NumberUtils.add(giftSaleQty, orderDtl.getSaleQty());
                    orderQtySum = NumberUtils.add(orderQtySum, orderDtl.getQty());
                }
            }
            if (CollectionUtils.isNotEmpty(smallGiftDtls)) {
                for (OrderDtlVo orderDtl : smallGiftDtls) {
                    giftSaleQty = NumberUtils.add(giftSaleQty, orderDtl.getSaleQty());
                    orderQtySum = NumberUtils.add(orderQtySum, orderDtl.getQty());
                }
            }
        } else if (goods != null && goods.getSaleMode() != null && goods.getSaleMode().equals(Goods.SaleMode.bulkSales)) {
            // 计算单据的订货数量
            if (NumberUtils.isNotZero(luQty) && bigUnitDtl != null) {
                orderSaleQty = NumberUtils.add(orderSaleQty, bigUnitDtl.getSaleQty());
            }
            if (NumberUtils.isNotZero(luQty) && bigGiftDtl != null) {
                orderSaleQty = NumberUtils.add(orderSaleQty, bigGiftDtl.getSaleQty());
            }
            if (NumberUtils.isNotZero(luQty) && CollectionUtils.isNotEmpty(bigDtlList)) {
                for (OrderDtlVo orderDtl : bigDtlList) {
                    giftSaleQty = NumberUtils.add(giftSaleQty, orderDtl.getSaleQty());
                    orderQtySum = NumberUtils.add(orderQtySum, orderDtl.getQty());
                }
            }
            if (NumberUtils.isNotZero(luQty) && CollectionUtils.isNotEmpty(bigGiftDtls)) {
                for (OrderDtlVo orderDtl : bigGiftDtls) {
                    giftSaleQty = NumberUtils.add(giftSaleQty, orderDtl.getSaleQty());
                    orderQtySum = NumberUtils.add(orderQtySum, orderDtl.getQty());
                }
            }

            if (smallUnitDtl != null) {
                orderSaleQty = NumberUtils.add(orderSaleQty, smallUnitDtl.getSaleQty());
            }
            if (smallGiftDtl != null) {
                orderSaleQty = NumberUtils.add(orderSaleQty, smallGiftDtl.getSaleQty());
            }
            if (CollectionUtils.isNotEmpty(smallDtlList)) {
                for (OrderDtlVo orderDtl : smallDtlList) {
                    giftSaleQty = NumberUtils.add(giftSaleQty, orderDtl.getSaleQty());
                    orderQtySum = NumberUtils.add(orderQtySum, orderDtl.getQty());
                }
            }
            if (CollectionUtils.isNotEmpty(smallGiftDtls)) {
                for (OrderDtlVo orderDtl : smallGiftDtls) {
                    giftSaleQty = NumberUtils.add(giftSaleQty, orderDtl.getSaleQty());
                    orderQtySum = NumberUtils.add(orderQtySum, orderDtl.getQty());
                }
            }
        } else if (goods != null && goods.getSaleMode() != null && goods.getSaleMode().equals(Goods.SaleMode.entireSales)) {
            // 计算单据的订货数量
            if (bigUnitDtl != null) {
                orderSaleQty = bigUnitDtl.getSaleQty();
            }
            if (bigGiftDtl != null) {
                orderSaleQty = NumberUtils.add(orderSaleQty, bigGiftDtl.getSaleQty());
            }
            if (CollectionUtils.isNotEmpty(bigDtlList)) {
                for (OrderDtlVo orderDtl : bigDtlList) {
                    giftSaleQty = NumberUtils.add(giftSaleQty, orderDtl.getSaleQty());
                    orderQtySum = NumberUtils.add(orderQtySum, orderDtl.getQty());
                }
            }
            if (CollectionUtils.isNotEmpty(bigGiftDtls)) {
                for (OrderDtlVo orderDtl : bigGiftDtls) {
                    giftSaleQty = NumberUtils.add(giftSaleQty, orderDtl.getSaleQty());
                    orderQtySum = NumberUtils.add(orderQtySum, orderDtl.getQty());
                }
            }
        } else {
            // 计算单据的订货数量
            if (smallUnitDtl != null) {
                orderSaleQty = NumberUtils.add(orderSaleQty, smallUnitDtl.getSaleQty());
            }
            if (smallGiftDtl != null) {
                orderSaleQty = NumberUtils.add(orderSaleQty, smallGiftDtl.getSaleQty());
            }
            if (CollectionUtils.isNotEmpty(smallDtlList)) {
                for (OrderDtlVo orderDtl : smallDtlList) {
                    giftSaleQty = NumberUtils.add(giftSaleQty, orderDtl.getSaleQty());
                    orderQtySum = NumberUtils.add(orderQtySum, orderDtl.getQty());
                }
            }
            if (CollectionUtils.isNotEmpty(smallGiftDtls)) {
                for (OrderDtlVo orderDtl : smallGiftDtls) {
                    giftSaleQty = NumberUtils.add(giftSaleQty, orderDtl.getSaleQty());
                    orderQtySum = NumberUtils.add(orderQtySum, orderDtl.getQty());
                }
            }
        }

        // 有效期明细有数量的情况下，校验数量
        if (NumberUtils.isNotZero(giftSaleQty)) {
            // Period mode: template and per-date totals must match, and unless negative stock is
            // allowed the total may not exceed the goods' qty.
            if (availablePeriodMode) {
                if (orderSaleQty.compareTo(giftSaleQty) != 0) {            // 商品订量和效期订量必须相等
                    ToastUtils.showShort("输入的商品订量和效期订量不相等，请调整后在提交");
                    return;
                }

                if (availablePeriodMode && !allowBeyondApQty) {          // 车销商品，且不允许超出可销数量
                    BigDecimal qty = goods.getQty();

                    // Type 2 raises the cap by the rows' qty. Example: goods qty 10 with rows
                    // holding 4 lets up to 14 pass.
                    if (orderSaleQty.compareTo(orderType2 == 2 ? NumberUtils.add(qty, orderQtySum) : qty) == 1) {      // 可订货数量不够
                        ToastUtils.showShort(R.string.toast_order_num_beyond_this_car);
                        return;
                    }
                }
            } else {        // 非车销
                // Outside period mode the totals must also match, and the total may not exceed a
                // non-zero availableQty unless over-sale is allowed.
                if (!availablePeriodMode && orderSaleQty.compareTo(giftSaleQty) != 0) {            // 商品订量和效期订量必须相等
                    ToastUtils.showShort("输入的商品订量和效期订量不相等，请调整后在提交");
                    return;
                }

                if (!availablePeriodMode && !allowBeyondSaleQty && NumberUtils.isNotZero(availableQty)) {     // 非车销商品，订货量不能超过可销售量
                    if (orderSaleQty.compareTo(availableQty) == 1) {
                        ToastUtils.showShort(R.string.toast_order_num_beyond_sale_qty);
                        return;
                    }
                }
            }
        } else {        // 没有效期明细的情况下
            // With no per-date rows only the stock caps apply.
            if (NumberUtils.isNotZero(orderSaleQty)) {
                if (availablePeriodMode && !allowBeyondApQty) {          // 车销商品，且不允许超出可销数量
                    if (orderSaleQty.compareTo(goods.getQty()) == 1) {        // 可订货数量不够
                        ToastUtils.showShort(R.string.toast_order_num_beyond_this_car);
                        return;
                    }
                }
                if (!availablePeriodMode && !allowBeyondSaleQty && NumberUtils.isNotZero(availableQty)) {     // 非车销商品，订货量不能超过可销售量
                    if (orderSaleQty.compareTo(availableQty) == 1) {
                        ToastUtils.showShort(R.string.toast_order_num_beyond_sale_qty);
                        return;
                    }
                }
            }
        }

        // The launching intent is reused to carry the billing back.
        Intent intent = getIntent();
        intent.putExtra("billing", billing);
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * Syncs the three rates, then puts each template into billing when its saleQty is non-zero and
     * removes that unit from billing otherwise.
     */
    private void updateBilling() {
        BigDecimal orderSaleQty = BigDecimal.ZERO;       /** 订货数量*/

        if (bigUnitDtl != null && NumberUtils.isNotZero(bigUnitDtl.getSaleQty())) {
            if (goods != null && goods.getSaleMode() != null
                    && (goods.getSaleMode().equals(Goods.SaleMode.threeUnitSales)
                    || goods.getSaleMode().equals(Goods.SaleMode.bulkSales))) {
                orderSaleQty =  bigUnitDtl.getSaleQty();
            } else {
                orderSaleQty =  bigUnitDtl.getSaleQty();
            }
        }

        if (centerOrderDtl != null && NumberUtils.isNotZero(centerOrderDtl.getSaleQty()) && goods != null && goods.getSaleMode()!=null
                && goods.getSaleMode().equals(Goods.SaleMode.threeUnitSales)) {
            orderSaleQty = NumberUtils.add(orderSaleQty, centerOrderDtl.getSaleQty());
        }

        if (smallUnitDtl != null && NumberUtils.isNotZero(smallUnitDtl.getSaleQty())) {
            NumberUtils.add(orderSaleQty, smallUnitDtl.getSaleQty());
        }

        BigDecimal giftSaleQty = BigDecimal.ZERO;       /** 赠送数量*/

        if (bigGiftDtl != null && NumberUtils.isNotZero(bigGiftDtl.getSaleQty())) {
            if (goods != null && goods.getSaleMode() != null
                    && (goods.getSaleMode().equals(Goods.SaleMode.threeUnitSales)
                    || goods.getSaleMode().equals(Goods.SaleMode.bulkSales))) {
                giftSaleQty =  bigGiftDtl.getSaleQty();
            } else {
                giftSaleQty =  bigGiftDtl.getSaleQty();
            }
        }

        if (centerGiftDtl != null && NumberUtils.isNotZero(centerGiftDtl.getSaleQty()) && goods != null && goods.getSaleMode()!=null
                && goods.getSaleMode().equals(Goods.SaleMode.threeUnitSales)) {
            giftSaleQty = NumberUtils.add(giftSaleQty, centerGiftDtl.getSaleQty());
        }

        if (smallGiftDtl != null && NumberUtils.isNotZero(smallGiftDtl.getSaleQty())) {
            NumberUtils.add(giftSaleQty, smallGiftDtl.getSaleQty());
        }

        syncDiscountRates();
        // 保存当前单据的明细，以方便在外部获取此单据
        if (NumberUtils.isNotZero(bigUnitDtl.getSaleQty())) {
            billing.setOrderDtlBig(bigUnitDtl);           // 大单位订货
        } else {
            billing.removeOrderDtlBig();
        }

        if (NumberUtils.isNotZero(centerOrderDtl.getSaleQty())) {
            billing.setOrderDtlCenter(centerOrderDtl);     // 中单位订货
        } else {
            billing.removeOrderDtlCenter();
        }

        if (NumberUtils.isNotZero(smallUnitDtl.getSaleQty())) {
            billing.setOrderDtlSmall(smallUnitDtl);         // 小单位订货
        } else {
            billing.removeOrderDtlSmall();
        }

        if (bigGiftDtl != null && NumberUtils.isNotZero(bigGiftDtl.getSaleQty())) {
            billing.setGiftBig(bigGiftDtl);           // 大单位赠送
        } else {
            billing.removeGiftBig();
        }

        if (centerGiftDtl != null && NumberUtils.isNotZero(centerGiftDtl.getSaleQty())) {
            billing.setGiftCenter(centerGiftDtl);     // 中单位赠送
        } else {
            billing.removeGiftCenter();
        }

        if (smallGiftDtl != null && NumberUtils.isNotZero(smallGiftDtl.getSaleQty())) {
            billing.setGiftSmall(smallGiftDtl);         // 小单位赠送
        } else {
            billing.removeGiftSmall();
        }
    }
    /**
     * Unit labels in the add-detail dialog, filled from the goods units.
     */
    private TextView statusLabel1, statusLabel2, statusLabel3, statusLabel4, statusLabel5, statusLabel6;

    /**
     * Date picker icon in the dialog; its click goes to onClick.
     */
    private ImageView statusImage;

    /**
     * Builds the add-detail dialog shown on return screens: a production date plus order and gift
     * quantities per unit. Unused units are hidden by sale mode, gift inputs are locked under gift
     * approval, and its buttons and date icon route to onClick.
     */
    private void addOrderDetail() {
        dialog = new AlertDialog.Builder(this).create();
        dialog.show();

        // Clearing these window flags lets the dialog's edit texts take focus and raise the soft
        // keyboard.
        dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        dialog.setCanceledOnTouchOutside(true);

        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        dialog.getWindow().setAttributes(params);

        Window window = dialog.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        // Dialog width is 90% of the screen width.
        lp.width = (int)(ScreenInfo.WIDTH * 0.9);
        window.setAttributes(lp);
        window.setGravity(Gravity.CENTER);
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);

        //加载自定义样式
        window.setContentView(R.layout.dialog_available_period_return);

        //设置背景框
        window.setBackgroundDrawableResource(R.drawable.frame);

        countInput2 = ((EditText) window.findViewById(R.id.et_production_date));
        countInput3 = ((EditText) window.findViewById(R.id.et_num_big));
        countInput4 = ((EditText) window.findViewById(R.id.et_num_center));
        countInput5 = ((EditText) window.findViewById(R.id.et_num_small));
        countInput6 = ((EditText) window.findViewById(R.id.et_num_big_gift));
        countInput7 = ((EditText) window.findViewById(R.id.et_num_center_gift));
        countInput8 = ((EditText) window.findViewById(R.id.et_num_small_gift));

        if((isSaved && StringUtils.isNotEmpty(approveGiftControl) && approveGiftControl.equals("1"))){
                countInput6.setBackgroundResource(R.color.gray_text);
                countInput7.setBackgroundResource(R.color.gray_text);
                countInput8.setBackgroundResource(R.color.gray_text);
                countInput6.setFocusable(false);
                countInput7.setFocusable(false);
                countInput8.setFocusable(false);

        }

        statusLabel1 = ((TextView) window.findViewById(R.id.txt_unit_big));
        statusLabel2 = ((TextView) window.findViewById(R.id.txt_unit_center));
        statusLabel3 = ((TextView) window.findViewById(R.id.txt_unit_small));
        statusLabel4 = ((TextView) window.findViewById(R.id.txt_unit_big_gift));
        statusLabel5 = ((TextView) window.findViewById(R.id.txt_unit_center_gift));
        statusLabel6 = ((TextView) window.findViewById(R.id.txt_unit_small_gift));

        if (goods != null) {
            statusLabel1.setText(ObjectUtils.toString(goods.getLuUnit()));
            statusLabel2.setText(ObjectUtils.toString(goods.getMidUnit()));
            statusLabel3.setText(ObjectUtils.toString(goods.getUnit()));
            statusLabel4.setText(ObjectUtils.toString(goods.getLuUnit()));
            statusLabel5.setText(ObjectUtils.toString(goods.getMidUnit()));
            statusLabel6.setText(ObjectUtils.toString(goods.getUnit()));
        }

        // Quantity inputs use the price input filter at the unit price scale.
        FieldLengthLimit.setPriceInput(countInput3, FieldLengthLimit.UNIT_PRICE_SCALE);
        FieldLengthLimit.setPriceInput(countInput4, FieldLengthLimit.UNIT_PRICE_SCALE);
        FieldLengthLimit.setPriceInput(countInput5, FieldLengthLimit.UNIT_PRICE_SCALE);
        FieldLengthLimit.setPriceInput(countInput6, FieldLengthLimit.UNIT_PRICE_SCALE);
        FieldLengthLimit.setPriceInput(countInput7, FieldLengthLimit.UNIT_PRICE_SCALE);
        FieldLengthLimit.setPriceInput(countInput8, FieldLengthLimit.UNIT_PRICE_SCALE);

        // Two delayed requests ask for the keyboard on the big and center inputs after 200 ms.
        new Timer().schedule(new TimerTask() {
            @Override
            public void run() {
                InputMethodManager inputManager = (InputMethodManager) countInput3.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.showSoftInput(countInput3, 0);
            }
        }, 200);

        new Timer().schedule(new TimerTask() {
            @Override
            public void run() {
                InputMethodManager inputManager = (InputMethodManager) countInput4.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.showSoftInput(countInput4, 0);
            }
        }, 200);

        //非三单位销售时隐藏不用的单位输入
        if(!Goods.SaleMode.threeUnitSales.equals(goods.getSaleMode())){
            // Bulk goods hide center, whole-piece goods keep only big, spare-part goods keep only
            // small; three-unit goods show all.
            if (Goods.SaleMode.bulkSales.equals(goods.getSaleMode())){
                window.findViewById(R.id.layout_center).setVisibility(View.GONE);
                window.findViewById(R.id.layout_center_gift).setVisibility(View.GONE);
            } else if (Goods.SaleMode.entireSales.equals(goods.getSaleMode())){
                window.findViewById(R.id.layout_center).setVisibility(View.GONE);
                window.findViewById(R.id.layout_small).setVisibility(View.GONE);
                window.findViewById(R.id.layout_center_gift).setVisibility(View.GONE);
                window.findViewById(R.id.layout_small_gift).setVisibility(View.GONE);
            } else if (Goods.SaleMode.sparePartsSales.equals(goods.getSaleMode())){
                window.findViewById(R.id.layout_big).setVisibility(View.GONE);
                window.findViewById(R.id.layout_center).setVisibility(View.GONE);
                window.findViewById(R.id.layout_big_gift).setVisibility(View.GONE);
                window.findViewById(R.id.layout_center_gift).setVisibility(View.GONE);
            }
        }

        statusImage = (ImageView) window.findViewById(R.id.iv_date_select);
        cancelButton = (Button) window.findViewById(R.id.btn_cancel);
        confirmButton = (Button) window.findViewById(R.id.btn_confirm);
        statusImage.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
    }

    /**
     * Checks the date (empty becomes "xxxx-xx-xx"), regroups order and gift entries as the
     * keyboard callback does, and when anything is non-zero records the date in periods and writes
     * the rows. The dialog closes in every case except an invalid date.
     */
    private void onDialogConfirm() {
        String productionDate = countInput2.getText().toString();
        if (StringUtils.isNotEmpty(productionDate) && !ValidationUtils.isDate(productionDate)) {
            ToastUtils.showShort(R.string.date_fail);
            return;
        }
        productionDate=StringUtils.isEmpty(productionDate)?"xxxx-xx-xx":productionDate;
        // Parsed with toMinusBigDecimal, as the keyboard callback does for returns.
        BigDecimal luQty = NumberUtils.toMinusBigDecimal(countInput3.getText().toString());
        BigDecimal midQty = NumberUtils.toMinusBigDecimal(countInput4.getText().toString());
        BigDecimal qty = NumberUtils.toMinusBigDecimal(countInput5.getText().toString());
        BigDecimal approveLuQty = NumberUtils.toMinusBigDecimal(countInput6.getText().toString());
        BigDecimal approveMidQty = NumberUtils.toMinusBigDecimal(countInput7.getText().toString());
        BigDecimal approveQty = NumberUtils.toMinusBigDecimal(countInput8.getText().toString());

        //取得换算率
        BigDecimal goodsRate1 = OrderUtils.getOrderDtlSmall(goods).getLuQty();
        BigDecimal goodsRate2 = OrderUtils.getOrderDtlSmall(goods).getMidQty();

        // Regrouped as in the keyboard callback. BigDecimal.divideAndRemainder truncates toward
        // zero, so a negative total splits into negative parts: -14 with 12 gives -1 and -2.
        if (showDetails&&(NumberUtils.isNotZero(midQty) || NumberUtils.isNotZero(qty))) {
            //合计小单位
            BigDecimal smallQty = BigDecimal.ZERO;
            if(NumberUtils.isNotZero(luQty)){
                smallQty = NumberUtils.multiply(luQty, goodsRate1);//合计小单位=大单位数量*大单位换算率
            }
            if(NumberUtils.isNotZero(midQty)){
                smallQty = NumberUtils.add(smallQty, NumberUtils.multiply(midQty, goodsRate2));//合计小单位=合计小单位+中单位数量*中单位换算率
            }
            if(NumberUtils.isNotZero(qty)){
                smallQty = NumberUtils.add(smallQty, qty);//合计小单位=合计小单位+小单位数量
            }
            //整件拆零
            if(goods != null && goods.getSaleMode() != null && (goods.getSaleMode().equals(Goods.SaleMode.threeUnitSales)||goods.getSaleMode().equals(Goods.SaleMode.bulkSales))
                    &&  NumberUtils.isNotZero(goodsRate1)){
                BigDecimal[] bigQty = smallQty.divideAndRemainder(goodsRate1);//取得大单位和合计小单位
                luQty = bigQty[0];
                if( NumberUtils.isNotZero(goodsRate2)&&goods.getSaleMode().equals(Goods.SaleMode.threeUnitSales)){
                    BigDecimal[] midQuantity = bigQty[1].divideAndRemainder(goodsRate2);//取得中单位和小单位
                    midQty = midQuantity[0];
                    qty = midQuantity[1];
                }else{
                    qty = bigQty[1];
                }
            }
        }
        // Gift entries are regrouped independently of the order.
        if (showDetails&&(NumberUtils.isNotZero(approveMidQty) || NumberUtils.isNotZero(approveQty))) {
            //合计小单位
            BigDecimal smallQty = BigDecimal.ZERO;
            if(NumberUtils.isNotZero(approveLuQty)){
                smallQty = NumberUtils.multiply(approveLuQty, goodsRate1);//合计小单位=赠单大单位数量*大单位换算率
            }
            if(NumberUtils.isNotZero(approveMidQty)){
                smallQty = NumberUtils.add(smallQty, NumberUtils.multiply(approveMidQty, goodsRate2));//合计小单位=合计小单位+赠单中单位数量*中单位换算率
            }
            if(NumberUtils.isNotZero(approveQty)){
                smallQty = NumberUtils.add(smallQty, approveQty);//合计小单位=合计小单位+赠单小单位数量
            }
            //整件拆零
            if(goods != null && goods.getSaleMode() != null && (goods.getSaleMode().equals(Goods.SaleMode.threeUnitSales)||goods.getSaleMode().equals(Goods.SaleMode.bulkSales))
                    &&  NumberUtils.isNotZero(goodsRate1)){
                BigDecimal[] bigQty = smallQty.divideAndRemainder(goodsRate1);//取得大单位和合计小单位
                approveLuQty = bigQty[0];
                if( NumberUtils.isNotZero(goodsRate2)&&goods.getSaleMode().equals(Goods.SaleMode.threeUnitSales)){
                    BigDecimal[] midQuantity = bigQty[1].divideAndRemainder(goodsRate2);//取得中单位和小单位
                    approveMidQty = midQuantity[0];
                    approveQty = midQuantity[1];
                }else{
                    approveQty = bigQty[1];
                }
            }
        }
        if (NumberUtils.isNotZero(luQty) || NumberUtils.isNotZero(midQty) || NumberUtils.isNotZero(qty) ||
                NumberUtils.isNotZero(approveLuQty) || NumberUtils.isNotZero(approveMidQty) || NumberUtils.isNotZero(approveQty)) {
            
            // periods is null when refreshProductionDates found no dates.
            if (periods == null) {
                periods = new ArrayList<GoodsStockAvailablePeriod>();
            }

            boolean isExist = false;

            // The date is appended only when it is not already listed.
            if (periods.size() == 0) {
                GoodsStockAvailablePeriod p = new GoodsStockAvailablePeriod();
                p.setProductionDate(productionDate);
                periods.add(p);
            } else {
                for (GoodsStockAvailablePeriod period : periods) {
                    if (period == null)
                        continue;
                    if (productionDate.equals(period.getProductionDate())) {
                        isExist = true;
                    }
                }

                if (!isExist) {
                    GoodsStockAvailablePeriod period = new GoodsStockAvailablePeriod();
                    period.setProductionDate(productionDate);
                    periods.add(period);
                }
            }
            // Adds, updates or removes this date's rows like a keyboard entry.
            updateProductionDateQtys(productionDate, luQty, midQty, qty, approveLuQty, approveMidQty, approveQty);

            //计算小计
            showSaleQtyTotals();

            // The add button is shown only on return screens, where periods is the list the
            // adapter shows.
            adapter.notifyDataSetChanged(periods);
        }

       // Also reached when every field was zero.
       dialog.cancel();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Reason and gift type results set their label; a price selection writes prices into the
        // price fields, whose watchers then update the templates and the amount. Which fields are
        // filled depends on the returned goods' sale mode.
        if (resultCode == RESULT_OK) {
            String name = data.getStringExtra("name");
            if (requestCode == RETURN_GOODS_REASON_REQUEST) {
                if (name != null) {
                    returnReasonView.setText(name);
                }
            } else if (requestCode == GIFT_TYPE_REQUEST) {
                if (name != null) {
                    giftTypeView.setText(name);
                }
            }else if (requestCode == REQUEST_GOODS_PRICE_CODE) {
                GoodsVo goodsVo = (GoodsVo) data.getSerializableExtra("goods");
                if (goodsVo != null) {
                    // Remembered and sent as price_source the next time the price list opens.
                    goodsCode = goodsVo.getPriceSource().toString();
                    if(goodsVo.getSaleMode()!= null && goodsVo.getSaleMode().equals(Goods.SaleMode.threeUnitSales)){//整件拆零 三单位
                        partSalePriceEdit.setText(ObjectUtils.toString(NumberFormatUtils.formatToDecimal(goodsVo.getPrice())));
                        centerPriceEdit.setText(ObjectUtils.toString(NumberFormatUtils.formatToDecimal(goodsVo.getMidPrice())));
                        bigPriceEdit.setText(ObjectUtils.toString(NumberFormatUtils.formatToDecimal(goodsVo.getLuPrice())));
                        partSalePriceEdit.setSelection(partSalePriceEdit.getText().toString().length());
                        centerPriceEdit.setSelection(centerPriceEdit.getText().toString().length());
                        bigPriceEdit.setSelection(bigPriceEdit.getText().toString().length());
                    }else if(goodsVo.getSaleMode()!= null && goodsVo.getSaleMode().equals(Goods.SaleMode.bulkSales)){//整件拆零单品
                        partSalePriceEdit.setText(ObjectUtils.toString(NumberFormatUtils.formatToDecimal(goodsVo.getPrice())));
                        bigPriceEdit.setText(ObjectUtils.toString(NumberFormatUtils.formatToDecimal(goodsVo.getLuPrice())));
                        partSalePriceEdit.setSelection(partSalePriceEdit.getText().toString().length());
                        bigPriceEdit.setSelection(bigPriceEdit.getText().toString().length());
                    }else if(goodsVo.getSaleMode()!= null && goodsVo.getSaleMode().equals(Goods.SaleMode.entireSales)){//整件
                        bigPriceEdit.setText(ObjectUtils.toString(NumberFormatUtils.formatToDecimal(goodsVo.getLuPrice())));
                        bigPriceEdit.setSelection(bigPriceEdit.getText().toString().length());
                    }else if(goodsVo.getSaleMode()!= null && goodsVo.getSaleMode().equals(Goods.SaleMode.sparePartsSales)){//拆零
                        partSalePriceEdit.setText(ObjectUtils.toString(NumberFormatUtils.formatToDecimal(goodsVo.getLuPrice())));
                        partSalePriceEdit.setSelection(partSalePriceEdit.getText().toString().length());
                    }
                }
            }
        }
    }

    /**
     * The lifecycle and key overrides only wrap the base behaviour with monitoring calls.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        NBSActionInstrumentation.onKeyDownAction(keyCode, this.getClass().getName());
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onRestart() {
        NBSAppInstrumentation.activityRestartBeginIns(this.getClass().getName());

        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }

    @Override
    protected void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(this.getClass().getName());
        super.onResume();
        NBSAppInstrumentation.activityResumeEndIns();
    }

    @Override
    protected void onStart() {
        NBSApplicationStateMonitor.getInstance().activityStarted(getClass().getName());
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    }

    @Override
    protected void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(getClass().getName());
        super.onStop();
    }
}
