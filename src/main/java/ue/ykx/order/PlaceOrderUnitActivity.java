/*
 * Edits one goods line of an order in a dialog-sized activity. The line has a big-unit and a
 * small-unit sale detail, two matching gift details, unit prices, a discount percentage, the total
 * money, a return reason, a gift type and a remark. initData reads the goods, the Billing and many
 * rule flags from the launching Intent, and refreshView fills the fields while isFirst keeps the
 * text watchers quiet. After that, each watcher writes its parsed value into a detail and calls
 * recalculateAmounts, which keeps prices, discount and money consistent. Async loads fill recent
 * prices, available stock, gift types and return reasons. Confirming runs the price-limit dialogs,
 * then confirm's stock and value checks, then syncOrderDtls writes the details back into the
 * Billing, which is returned with RESULT_OK.
 */
package ue.ykx.order;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.BooleanUtils;
import org.apache.commons.lang3.StringUtils;

import ue.core.bas.asynctask.LoadGiftTypeListAsyncTask;
import ue.core.bas.asynctask.LoadGoodsAvailableQtyAsyncTask;
import ue.core.bas.asynctask.LoadGoodsRecentPriceListAsyncTask;
import ue.core.bas.asynctask.LoadReturnReasonListAsyncTask;
import ue.core.bas.asynctask.result.LoadGiftTypeListAsyncTaskResult;
import ue.core.bas.asynctask.result.LoadGoodsAvailableQtyAsyncTaskResult;
import ue.core.bas.asynctask.result.LoadGoodsRecentPriceListAsyncTaskResult;
import ue.core.bas.asynctask.result.LoadReturnReasonListAsyncTaskResult;
import ue.core.bas.entity.ReturnReason;
import ue.core.bas.vo.GoodsRecentPriceVo;
import ue.core.bas.vo.GoodsVo;
import ue.core.biz.entity.Order;
import ue.core.biz.vo.OrderDtlVo;
import ue.core.common.asynctask.AsyncTaskCallback;
import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.common.util.NumberFormatUtils;
import ue.core.common.util.NumberUtils;
import ue.core.common.util.ObjectUtils;
import ue.core.common.util.PrincipalUtils;
import ue.core.common.util.SharedPreferencesUtils;
import ue.ykx.R;
import ue.ykx.base.BaseActivity;
import ue.ykx.order.dao.Billing;
import ue.ykx.order.dao.Record;
import ue.ykx.other.goods.GoodsPriceSelectActivity;
import ue.ykx.selector.CommonSelectorActivity;
import ue.ykx.selector.SelectorObject;
import ue.ykx.util.AsyncTaskUtils;
import ue.ykx.util.Common;
import ue.ykx.util.DialogUtils;
import ue.ykx.util.FieldLengthLimit;
import ue.ykx.util.OrderUtils;
import ue.ykx.util.ScreenInfo;
import ue.ykx.util.ToastUtils;
import ue.ykx.util.YkxTextWatcher;

/**
 * Works in two units linked by luQty, the number of small units in one big unit. A big-unit price
 * is the small-unit price times luQty, and a total quantity is the big count times luQty plus the
 * small count. Both sale details share one discount percentage, where 100 means full price.
 */
@NBSInstrumented
public class PlaceOrderUnitActivity extends BaseActivity implements View.OnClickListener {
	public NBSTraceUnit _nbs_trace;
	private TextView confirmButton;
	private TextView goodsNameText;
	private TextView typeBrandSpecText;
	private TextView bigUnitText;
    private TextView smallUnitText;
	private TextView recentPriceBigUnitText;
    private TextView recentPriceSmallUnitText;
	private TextView recentPriceBigText;
	private TextView recentPriceSmallText;
	private TextView returnReasonText,giftTypeText;
	private EditText remarkEdit,moneyEdit,discountEdit,bigPriceEdit,smallPriceEdit;
	private EditText bigBindNumEdit;
    private EditText smallBindNumEdit;
	private EditText bigGiftEdit;
	private EditText smallGiftEdit;
	/**
	 * Read from the is_Return_Reason extra. confirm refuses an empty reason only when this is set
	 * and operationType is 41.
	 */
	private boolean returnReasonRequired = false;
	/**
	 * Mode code from the type extra, or -1 when it is absent. The value 41, or 2 together with
	 * billingReturn, selects the return branches: a lone minus sign may stay in the money field,
	 * money re-derives the unit prices, and the stock rows are hidden.
	 */
	private int operationType;
	private TextView retailPriceBigText;
	private TextView retailPriceSmallText;
	private TextView qty1BigText,qty1SmallText;
	private TextView qty2BigText,qty2SmallText;
	private TextView saleQtyBigText,saleQtySmallText;
    private boolean billingReturn=false;
	/**
	 * Line-level permission from the enable_price_change extra. For non-return lines, the prices
	 * are editable only when this flag and the user-level PrincipalUtils flag both allow it and
	 * the modified-price approval control is not "1".
	 */
	private boolean priceChangeEnabled = true;
	/**
	 * Discount as a percentage applied to money, where 100 means no discount; a rate of 90 turns
	 * 50.00 into 45.00. initData replaces it with the discount extra, and refreshView may replace
	 * it with a detail's own non-zero rate.
	 */
	private BigDecimal discountRate = new BigDecimal(100);
	/**
	 * The rate shown when the screen opened. confirm compares the final rate with it to mark both
	 * sale details as having a changed discount.
	 */
	private BigDecimal originalDiscountRate = new BigDecimal(100);
	/**
	 * Holds the line being edited. Its details are edited in place, and confirm puts the Billing
	 * back into the result Intent.
	 */
	private Billing billing;
	/**
	 * goods comes from the Intent or is rebuilt from the billing detail. selectedPriceGoods is
	 * non-null only while onActivityResult writes a picked price into the two price fields, so the
	 * watchers it triggers use the picked prices.
	 */
	private GoodsVo goods,selectedPriceGoods;
	/**
	 * Sale details for the big and the small unit. Once refreshView has run with a billing, both
	 * are set, and most watchers dereference them without a null check.
	 */
	private OrderDtlVo bigOrderDtl,smallOrderDtl;
    /**
     * Gift details for each unit. Their quantities come from the gift fields, and their discount
     * follows the line's rate.
     */
    private OrderDtlVo bigGiftDtl,smallGiftDtl;
	private List<String> returnReasons;
	/**
	 * Selector rows built from returnReasons in settingSelector and handed to
	 * CommonSelectorActivity.
	 */
	private ArrayList<SelectorObject> returnReasonSelectors;
	private List<String> giftTypes;
	private ArrayList<SelectorObject> giftTypeSelectors;
	private ReturnReason defaultReturnReason;
	/**
	 * When the extra is missing, orderType defaults to returnOrder or salesOrder depending on
	 * billingReturn. orderStatus may stay null.
	 */
	private Order.Type orderType;
	private Order.Status orderStatus;
	/**
	 * Rule flags copied from Intent extras in initData. Each approval flag takes effect only when
	 * its matching control string equals "1"; for unusual prices, "0" also takes effect.
	 */
	private boolean truckSale,priceChangeByLuQty = false,useDiscountRate = false, manualApproveModifiedPrice = false, manualApproveUnnormalPrice = false, priceControl = true, manualApproveGift = false;
	/**
	 * Stock rules. Truck sales are checked against goods.getQty unless negative inventory is
	 * allowed. Other non-return lines are checked against availableQty unless negative sale
	 * inventory is allowed. canOrderAllStock drops the warehouse filter from the stock query.
	 */
	private boolean allowNegativeInventory,allowSaleNegativeInventory,canOrderAllStock;
	/**
	 * availableQty is filled by loadAvailableQty. luQty starts at 1 and is replaced by the goods'
	 * value once the goods has an id.
	 */
	private BigDecimal availableQty,luQty = BigDecimal.ONE;
	/**
	 * Supplies stock-detail values for the quantity rows. refreshView creates an empty Record when
	 * none was passed.
	 */
	private Record record;
	/**
	 * Choose which quantity kinds the two quantity rows show; they are passed to OrderUtils for
	 * the row titles and values.
	 */
	private OrderUtils.OrderGoodsQty orderGoodsQty1,orderGoodsQty2;
	/**
	 * True until initData has run refreshView. Every text watcher checks it, so filling the fields
	 * programmatically at start-up does not recalculate prices or money.
	 */
	private boolean isFirst = true;
	private TextView qty1UnitBigText,qty1UnitSmallText,
			         qty2UnitBigText,qty2UnitSmallText,
                     saleQtyUnitBigText,saleQtyUnitSmallText;
    private TextView priceUnitBigText,priceUnitSmallText,
	                 bindNumUnitBigText,bindNumUnitSmallText,
                     giftUnitBigText,giftUnitSmallText;
    /**
     * Scratch object reused while building the selector lists.
     */
    private SelectorObject selectorObject;
	/**
	 * priceSource and promotionTime come from the price selector. They stay set after
	 * selectedPriceGoods is cleared, so confirm can still copy the promotion time. goodsId and
	 * customerId are passed to that selector.
	 */
	private String promotionTime,priceSource,goodsId,customerId;
	/**
	 * User preference read in onCreate. When true, syncOrderDtls moves whole big units out of the
	 * small quantities before saving.
	 */
	private boolean billingGoodsQtyChange = false;
	/**
	 * Approval control strings compared with "1", or with "0" for unusual prices. A null or empty
	 * value disables the matching rule.
	 */
	private String approveModifiedPriceControl;
	private String approveUnnormalPriceControl;
	/**
	 * savedGiftType is a stored gift type that settingSelector prefers over the list defaults.
	 */
	private String approveGiftControl,savedGiftType;
	/**
	 * The discount text at the moment the field gained focus. It is compared on focus loss so the
	 * money is not recalculated when nothing changed.
	 */
	private String previousDiscountText = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Start-up order matters here. The preference is read before initView and initData, and
		// initData must follow initView because it fills the fields that initView binds and
		// attaches watchers to.
		NBSTraceEngine.startTracing(getClass().getName());
		disableFeature();
		super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_place_order_unit);
		billingGoodsQtyChange = SharedPreferencesUtils.getBoolean(this, "user",
				"billing_goods_quantity_change",false);
		initView();
		initData();
		NBSAppInstrumentation.activityCreateEndIns();
	}
	private void initView() {
		// Views are bound before initClick and initEditText; initEditText also looks up the edit
		// fields itself.
		setTitle(R.string.title_place_order);
		showBackKey();
		initWindow();
		bindViews();
		initClick();
		initEditText();
	}
	private void bindViews() {

		// The confirm text view is made visible because onClick routes tv_confirm to the
		// price-limit checks and the save.
		confirmButton = (TextView) findViewById(R.id.tv_confirm);
		confirmButton.setVisibility(View.VISIBLE);

		goodsNameText = (TextView) findViewById(R.id.txt_goods_name);
		typeBrandSpecText = (TextView) findViewById(R.id.txt_type_brand_spec);

		recentPriceBigText = (TextView) findViewById(R.id.txt_recent_price_big);
		recentPriceSmallText = (TextView) findViewById(R.id.txt_recent_price_small);

		retailPriceBigText = (TextView) findViewById(R.id.txt_retail_price_big);
		retailPriceSmallText = (TextView) findViewById(R.id.txt_retail_price_small);

		bigUnitText = (TextView) findViewById(R.id.txt_big_unit);
		smallUnitText = (TextView) findViewById(R.id.txt_small_unit);

		qty1BigText = (TextView) findViewById(R.id.txt_qty1_big);
		qty1SmallText = (TextView) findViewById(R.id.txt_qty1_small);
		qty2BigText = (TextView) findViewById(R.id.txt_qty2_big);
		qty2SmallText = (TextView) findViewById(R.id.txt_qty2_small);
		saleQtyBigText = (TextView)findViewById(R.id.txt_sale_qty_big);
		saleQtySmallText = (TextView)findViewById(R.id.txt_sale_qty_small);

		qty1UnitBigText = (TextView)findViewById(R.id.tv_qty1_unit_big);
		qty1UnitSmallText = (TextView)findViewById(R.id.tv_qty1_unit_small);
		qty2UnitBigText = (TextView)findViewById(R.id.tv_qty2_unit_big);
		qty2UnitSmallText = (TextView)findViewById(R.id.tv_qty2_unit_small);
		saleQtyUnitBigText = (TextView)findViewById(R.id.tv_sale_qty_unit_big);
		saleQtyUnitSmallText = (TextView)findViewById(R.id.tv_sale_qty_unit_small);

		priceUnitBigText = (TextView)findViewById(R.id.tv_price_unit_big);
		priceUnitSmallText = (TextView)findViewById(R.id.tv_price_unit_small);
		bindNumUnitBigText = (TextView)findViewById(R.id.tv_bind_num_unit_big);
		bindNumUnitSmallText = (TextView)findViewById(R.id.tv_bind_num_unit_small);
		giftUnitBigText = (TextView)findViewById(R.id.tv_gift_unit_big);
		giftUnitSmallText = (TextView)findViewById(R.id.tv_gift_unit_small);


		recentPriceBigUnitText = (TextView) findViewById(R.id.tv_recent_price_unit_big);
		recentPriceSmallUnitText = (TextView) findViewById(R.id.tv_recent_price_unit_small);
		returnReasonText = (TextView)findViewById(R.id.txt_return_goods_reason);
		giftTypeText = (TextView)findViewById(R.id.txt_gift_type);
	}
	
	/**
	 * 初始化窗口
	 */
	public void initWindow(){
		// Narrows the window to 80% of ScreenInfo.WIDTH and centers it; on a screen 1080 pixels
		// wide, the window becomes 864 pixels wide.
		Window dialogWindow = this.getWindow();
        //获取当前Activity所在的窗体
        WindowManager.LayoutParams p = dialogWindow.getAttributes();
        //获取窗体的属性  
        double widthScale = 0.80;  //设置宽度占屏幕的比例
        p.width = (int) (ScreenInfo.WIDTH * widthScale);  
        dialogWindow.setAttributes(p);
        //设置生效
        dialogWindow.setGravity(Gravity.CENTER);  
        //居中
	}
	
	/**
	 * 初始化输入框
	 */
	private void initEditText() {
		// Each watcher below does nothing while isFirst is true, so the values that refreshView
		// writes later in initData do not trigger recalculation.
		this.remarkEdit = (EditText)findViewById(R.id.et_remark);
		this.moneyEdit = (EditText)findViewById(R.id.et_money);
		// Money watcher: turns a typed total back into unit prices or a discount. When the money
		// and the total small-unit count are both non-zero, it either re-derives the prices (in
		// the return case, or when price change is allowed without approval control "1") or
		// re-derives the discount. It then recomputes each detail's money and calls
		// recalculateAmounts(moneyEdit).
		this.moneyEdit.addTextChangedListener(new YkxTextWatcher() {
			
			@Override
			public void input(String str, int start, int before, int count) {
				if (!isFirst) {
					// An emptied field is replaced by 0. When prices may change and no approval
					// rule locks them, the prices are zeroed; otherwise the discount is zeroed.
					// Either way, the remaining field agrees with a money of 0.
					if (str.length() <= 0) {
						if (priceChangeEnabled&&BooleanUtils.isTrue(PrincipalUtils.getEnablePriceChange(PlaceOrderUnitActivity.this))) {

							if (manualApproveModifiedPrice&&StringUtils.isNotEmpty(approveModifiedPriceControl)&&approveModifiedPriceControl.equals("1")) {
								moneyEdit.setText(NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(0));

								discountEdit.setText(NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(0));
								bigOrderDtl.setMoney(BigDecimal.ZERO);
								bigOrderDtl.setDiscountRate(BigDecimal.ZERO);
								smallOrderDtl.setMoney(BigDecimal.ZERO);
								smallOrderDtl.setDiscountRate(BigDecimal.ZERO);
							}else {
								moneyEdit.setText(NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(0));

								bigPriceEdit.setText(NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(0));
								smallPriceEdit.setText(NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(0));
								bigOrderDtl.setMoney(BigDecimal.ZERO);
								bigOrderDtl.setSalePrice(BigDecimal.ZERO);
								smallOrderDtl.setMoney(BigDecimal.ZERO);
								smallOrderDtl.setSalePrice(BigDecimal.ZERO);
							}
						}else{

							moneyEdit.setText(NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(0));
							discountEdit.setText(NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(0));
							bigOrderDtl.setMoney(BigDecimal.ZERO);
							bigOrderDtl.setDiscountRate(BigDecimal.ZERO);
							smallOrderDtl.setMoney(BigDecimal.ZERO);
							smallOrderDtl.setDiscountRate(BigDecimal.ZERO);
						}
						// Puts the cursor after the inserted 0, so further typing appends to it.
						moneyEdit.setSelection(moneyEdit.getText().toString().length());
						return;
					}
					if (StringUtils.isNotEmpty(str)&&str.equals("-")
							&&(operationType == 41 || operationType == 2 && billingReturn)) {
						// 退货时允许先输入负号
					}else if (StringUtils.isNotEmpty(str)&&str.equals("-")
							&& !(operationType == 41 || operationType == 2 && billingReturn)) {
						moneyEdit.setText("");
						return;
					}else {

						// Parses the money at unit-price scale and re-reads both quantity fields
						// with the same sign rule. The split below therefore uses the values on
						// screen rather than the stored details.
						BigDecimal bigDecimal = formatEditTextData(moneyEdit, str, (operationType ==
								41 || operationType == 2 && billingReturn), FieldLengthLimit.UNIT_PRICE_SCALE);
						BigDecimal bigBindNum = formatEditTextData(bigBindNumEdit, ObjectUtils.toString
								(PlaceOrderUnitActivity.this.bigBindNumEdit.getText().toString()), (operationType ==
								41 || operationType == 2 && billingReturn));
						BigDecimal smallBindNum = formatEditTextData(smallBindNumEdit, ObjectUtils.toString
								(PlaceOrderUnitActivity.this.smallBindNumEdit.getText().toString()), (operationType ==
                                41 || operationType == 2 && billingReturn));



						/*单位之间的转化*/
						BigDecimal bindNum = NumberUtils.add(NumberUtils.multiply(bigBindNum, luQty), smallBindNum);


						// bindNum is the total in small units: 2 big units with luQty 12 plus 6
						// small units gives 30. Both it and the money must be non-zero, which also
						// keeps the divisions below away from zero.
						if (NumberUtils.isNotZero(bigDecimal) && NumberUtils.isNotZero(bindNum)) {

							// Return case: money 150 over 30 small units gives a small price of 5
							// and, with luQty 12, a big price of 60. The current discount text is
							// copied unchanged onto both details.
							if (operationType == 41 || operationType == 2 && billingReturn) {
								BigDecimal priceSmall = NumberUtils.divide(bigDecimal, bindNum);/*小单位单价 = 金额/总单位数量*/
								BigDecimal priceBig = NumberUtils.multiply(priceSmall, PlaceOrderUnitActivity.this.luQty);/*大单位单价 = 小单位单价 * 大单位折算*/
								smallPriceEdit.setText(NumberFormatUtils.formatToDecimal(priceSmall));
								smallOrderDtl.setSalePrice(priceSmall);
								smallOrderDtl.setDiscountRate(new BigDecimal(String.valueOf(discountEdit.getText())));
								bigPriceEdit.setText(NumberFormatUtils.formatToDecimal(priceBig));
								bigOrderDtl.setSalePrice(priceBig);
								bigOrderDtl.setDiscountRate(new BigDecimal(String.valueOf(discountEdit.getText().toString())));
								discountEdit.setText(String.valueOf(discountEdit.getText()));

							}else {
								// Prices may change only when both the line flag and the user flag
								// allow it.
								if (priceChangeEnabled&&BooleanUtils.isTrue(PrincipalUtils.getEnablePriceChange(PlaceOrderUnitActivity.this))) {/*允许修改*/

									// With approval control "1", the prices stay fixed and the
									// discount absorbs the change: money 135 for 30 units at small
									// price 5 gives 135 / 150 × 100 = 90.
									if (manualApproveModifiedPrice&&StringUtils.isNotEmpty(approveModifiedPriceControl)&&approveModifiedPriceControl.equals("1")) {

										BigDecimal discountRateTemp = NumberUtils.multiply(NumberUtils.divide(bigDecimal,NumberUtils.multiply(
												bindNum, smallOrderDtl.getSalePrice())), new BigDecimal(100));
										discountEdit.setText(NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(discountRateTemp));

										smallOrderDtl.setDiscountRate(discountRateTemp);
										bigOrderDtl.setDiscountRate(discountRateTemp);
									}else {
										// Otherwise, the unit prices are re-derived from the money
										// as in the return case, and the current discount is kept.
										BigDecimal priceSmall = NumberUtils.divide(bigDecimal, bindNum);/*小单位单价 = 金额/总单位数量*/
										BigDecimal priceBig = NumberUtils.multiply(priceSmall, PlaceOrderUnitActivity.this.luQty);/*大单位单价 = 小单位单价 * 大单位折算*/
										smallPriceEdit.setText(NumberFormatUtils.formatToDecimal(priceSmall));
										smallOrderDtl.setSalePrice(priceSmall);
										smallOrderDtl.setDiscountRate(new BigDecimal(String.valueOf(discountEdit.getText())));
										bigPriceEdit.setText(NumberFormatUtils.formatToDecimal(priceBig));
										bigOrderDtl.setSalePrice(priceBig);
										bigOrderDtl.setDiscountRate(new BigDecimal(String.valueOf(discountEdit.getText())));
										discountEdit.setText(String.valueOf(discountEdit.getText()));
									}
								}else {
									// Prices are locked, so the discount is derived from money
									// over list value, as in the approval branch.
									BigDecimal discountRateTemp = NumberUtils.multiply(NumberUtils.divide(bigDecimal, NumberUtils.multiply(bindNum, smallOrderDtl.
											getSalePrice())), new BigDecimal(100));
									discountEdit.setText(NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(discountRateTemp));
									smallOrderDtl.setDiscountRate(discountRateTemp);
									bigOrderDtl.setDiscountRate(discountRateTemp);

								}
							}
							// Recomputes each detail's money as price × quantity × rate / 100 from
							// the values just written. At small price 5, 6 units and rate 90, this
							// gives 27.
							BigDecimal moneySmall = NumberUtils.multiply(NumberUtils.multiply(smallOrderDtl.getSalePrice(),
									smallOrderDtl.getSaleQty()), NumberUtils.divide(smallOrderDtl.getDiscountRate(), new
											BigDecimal(100)));
							smallOrderDtl.setMoney(moneySmall);
                            BigDecimal moneyBig = NumberUtils.multiply(NumberUtils.multiply(bigOrderDtl.getSalePrice(),
                                    bigOrderDtl.getSaleQty()), NumberUtils.divide(bigOrderDtl.getDiscountRate(), new BigDecimal(100)));
							bigOrderDtl.setMoney(moneyBig);
							// Passing moneyEdit tells recalculateAmounts not to rewrite this field
							// or the detail money set just above, so the typed total and the
							// cursor stay in place.
							recalculateAmounts(moneyEdit);
						}else {
							// 金额或数量为0时清零
							if (priceChangeEnabled&&BooleanUtils.isTrue(PrincipalUtils.getEnablePriceChange(PlaceOrderUnitActivity.this))) {

								if (manualApproveModifiedPrice&&StringUtils.isNotEmpty(approveModifiedPriceControl)&&approveModifiedPriceControl.equals("1")) {
									moneyEdit.setText(NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(0));
									smallOrderDtl.setMoney(BigDecimal.ZERO);
									bigOrderDtl.setMoney(BigDecimal.ZERO);

									discountEdit.setText(NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(0));
									bigOrderDtl.setDiscountRate(BigDecimal.ZERO);
									smallOrderDtl.setDiscountRate(BigDecimal.ZERO);
								}else {

									moneyEdit.setText(NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(0));
									smallOrderDtl.setMoney(BigDecimal.ZERO);
									bigOrderDtl.setMoney(BigDecimal.ZERO);

									bigPriceEdit.setText(NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(0));
									smallPriceEdit.setText(NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(0));

									bigOrderDtl.setSalePrice(BigDecimal.ZERO);
									smallOrderDtl.setSalePrice(BigDecimal.ZERO);
								}
							}else{

								moneyEdit.setText(NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(0));
								smallOrderDtl.setMoney(BigDecimal.ZERO);
								bigOrderDtl.setMoney(BigDecimal.ZERO);

								discountEdit.setText(NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(0));

								bigOrderDtl.setDiscountRate(BigDecimal.ZERO);
								smallOrderDtl.setDiscountRate(BigDecimal.ZERO);
							}
							moneyEdit.setSelection(moneyEdit.getText().toString().length());
						}
					}
				}
			}
		});
		
		// Big-unit price field. Clicks go to onClick, which shows a notice when prices are locked.
		this.bigPriceEdit = (EditText)findViewById(R.id.et_price_big);
        bigPriceEdit.setOnClickListener(PlaceOrderUnitActivity.this);
		// Writes the typed big price into bigOrderDtl and recalculates. An empty field counts as
		// price 0 and zeroes this detail's money.
		this.bigPriceEdit.addTextChangedListener(new YkxTextWatcher() {
			
			@Override
			public void input(String str, int start, int before, int count) {
				if (!isFirst) {
					if (str.length() <= 0) {
						// Clearing the price shows 0 in the money field before recalculateAmounts
						// replaces it with the remaining small-unit total.
						moneyEdit.setText(NumberFormatUtils.formatToGroupDecimal(0));
						bigOrderDtl.setMoney(BigDecimal.ZERO);

						bigOrderDtl.setSalePrice(BigDecimal.ZERO);
												
						recalculateAmounts(bigPriceEdit);
					} else {
						// Outside the return case, a leading minus is left for formatEditTextData.
						// Otherwise, minus signs are stripped and the field is rewritten with the
						// cursor at the end.
						if (operationType != 41 && !(operationType == 2 && billingReturn) && str.substring(0, 1).equals("-")) {
							// 非退货时保留负号，由格式化处理
						}else{
							str = str.replace("-", "");
							bigPriceEdit.setText(ObjectUtils.toString(str));
							bigPriceEdit.setSelection(bigPriceEdit.getText().toString().length());
						}
						// Parsed at unit-price scale. With priceChangeByLuQty on,
						// recalculateAmounts then derives the small price from this one.
						BigDecimal bigDecimal = formatEditTextData(bigPriceEdit,str,
								FieldLengthLimit.UNIT_PRICE_SCALE);
						bigOrderDtl.setSalePrice(bigDecimal);
						recalculateAmounts(bigPriceEdit);
					}
				}
			}
		});
		// Mirror of the big-price field for the small unit. With priceChangeByLuQty on,
		// recalculateAmounts multiplies this price by luQty to update the big price.
		this.smallPriceEdit = (EditText)findViewById(R.id.et_price_small);
		smallPriceEdit.setOnClickListener(PlaceOrderUnitActivity.this);
		this.smallPriceEdit.addTextChangedListener(new YkxTextWatcher() {
			
			@Override
			public void input(String str, int start, int before, int count) {
				if (!isFirst) {
					if (str.length() <= 0) {
						moneyEdit.setText(NumberFormatUtils.formatToGroupDecimal(0));
						smallOrderDtl.setMoney(BigDecimal.ZERO);
						smallOrderDtl.setSalePrice(BigDecimal.ZERO);
						recalculateAmounts(smallPriceEdit);
					} else {
						if (operationType != 41 && !(operationType == 2 && billingReturn) && str.substring(0, 1).equals("-")) {
							// 非退货时保留负号，由格式化处理
						}else{
							str = str.replace("-", "");
							smallPriceEdit.setText(ObjectUtils.toString(str));
							smallPriceEdit.setSelection(smallPriceEdit.getText().toString().length());
						}
						BigDecimal bigDecimal = formatEditTextData(smallPriceEdit,str,
								FieldLengthLimit.UNIT_PRICE_SCALE);
						smallOrderDtl.setSalePrice(bigDecimal);
						recalculateAmounts(smallPriceEdit);
					}
				}
			}
		});
		
		// Big-unit quantity field. The return-case flag is passed to formatEditTextData, and each
		// change re-totals the money.
		this.bigBindNumEdit = (EditText)findViewById(R.id.et_bind_num_big);
		this.bigBindNumEdit.addTextChangedListener(new YkxTextWatcher() {
			
			@Override
			public void input(String str, int start, int before, int count) {
				if (!isFirst) {
					if (str.length() <= 0) {
						moneyEdit.setText(NumberFormatUtils.formatToGroupDecimal(0));
						bigOrderDtl.setMoney(BigDecimal.ZERO);
						bigOrderDtl.setSaleQty(BigDecimal.ZERO);
						recalculateAmounts(bigBindNumEdit);
					} else {
						BigDecimal bigDecimal = formatEditTextData(bigBindNumEdit,str, (operationType ==
								41 || operationType == 2 && billingReturn));
						bigOrderDtl.setSaleQty(bigDecimal);
						recalculateAmounts(bigBindNumEdit);
					}
				}
			}
		});
        // Small-unit quantity, handled like the big quantity but on smallOrderDtl.
        this.smallBindNumEdit = (EditText)findViewById(R.id.et_bind_num_small);
        this.smallBindNumEdit.addTextChangedListener(new YkxTextWatcher() {

            @Override
            public void input(String str, int start, int before, int count) {
                if (!isFirst) {
                    if (str.length() <= 0) {
                        moneyEdit.setText(NumberFormatUtils.formatToGroupDecimal(0));
                        smallOrderDtl.setMoney(BigDecimal.ZERO);
                        smallOrderDtl.setSaleQty(BigDecimal.ZERO);
                        recalculateAmounts(smallBindNumEdit);
                    } else {
                        BigDecimal bigDecimal = formatEditTextData(smallBindNumEdit, str, (operationType ==
                                41 || operationType == 2 && billingReturn));
                        smallOrderDtl.setSaleQty(bigDecimal);
                        recalculateAmounts(smallBindNumEdit);
                    }
                }
            }
        });

		// The gift quantity fields change only the gift details and never the money, because
		// recalculateAmounts does not read gift quantities. Commas from grouped formatting are
		// removed before parsing.
		bigGiftEdit = (EditText)findViewById(R.id.et_gift_big);
		bigGiftEdit.addTextChangedListener(new YkxTextWatcher() {

			@Override
			public void input(String str, int start, int before, int count) {
				if (!isFirst) {
					str = str.replaceAll(",","");
					if (str.length() <= 0) {
						// Emptying the field clears the sale detail's gift value and sets the gift
						// quantity to 0. syncOrderDtls later drops a zero-quantity gift detail
						// from the billing.
						bigOrderDtl.setGift(null);
						bigGiftDtl.setSaleQty(BigDecimal.ZERO);
					} else {
						BigDecimal bigDecimal = formatEditTextData(bigGiftEdit,str, (operationType ==
								41 || operationType == 2 && billingReturn));
						// A non-empty gift quantity also takes the current line discount rate.
						bigGiftDtl.setSaleQty(bigDecimal);
						bigGiftDtl.setDiscountRate(PlaceOrderUnitActivity.this.discountRate);
					}
				}
			}
		});
		smallGiftEdit = (EditText)findViewById(R.id.et_gift_small);
		smallGiftEdit.addTextChangedListener(new YkxTextWatcher() {
			
			@Override
			public void input(String str, int start, int before, int count) {
				if (!isFirst) {
					str = str.replaceAll(",","");
					if (str.length() <= 0) {
						smallOrderDtl.setGift(null);
						smallGiftDtl.setSaleQty(BigDecimal.ZERO);
					} else {
						BigDecimal bigDecimal = formatEditTextData(smallGiftEdit,str, (operationType ==
								41 || operationType == 2 && billingReturn));
						smallGiftDtl.setSaleQty(bigDecimal);
						smallGiftDtl.setDiscountRate(PlaceOrderUnitActivity.this.discountRate);
					}
				}
			}
		});

		// While typing, rates from 1 to 100 inclusive are pushed to the details. Other values
		// still replace discountRate but reach the details only when focus loss clamps them.
		discountEdit = (EditText)findViewById(R.id.et_discount);
		discountEdit.addTextChangedListener(new YkxTextWatcher() {

			@Override
			public void input(String str, int start, int before, int count) {
				if (!isFirst) {
					if (str.length() <= 0) {
						return;
					}
					discountRate =formatEditTextData(discountEdit,str,
							FieldLengthLimit.UNIT_PRICE_SCALE);

					// The compareTo results 1 or 0, and -1 or 0, express 1 ≤ rate ≤ 100. Typing
					// 150 leaves the details on their previous rate.
					if ((discountRate.compareTo(BigDecimal.ONE) == 1 || discountRate.compareTo(BigDecimal.ONE) == 0) &&
							(discountRate.compareTo(new BigDecimal(100)) == -1 || discountRate.compareTo(new BigDecimal
									(100)) == 0)) {
						bigOrderDtl.setDiscountRate(discountRate);
						smallOrderDtl.setDiscountRate(discountRate);
						recalculateAmounts(discountEdit);
					}

				}
			}
		});

		// On focus loss the rate is clamped: an empty value or one above 100 becomes 100, and one
		// below 1 becomes 1, so 0.5 becomes 1. The result goes to both details.
		discountEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if(hasFocus){
					previousDiscountText = discountEdit.getText().toString();
				}
				if(!hasFocus){
					String getDiscountText = discountEdit.getText().toString();
					if(discountEdit.getText().toString().trim().length()<=0){
						discountRate = new BigDecimal(100);
						setDiscountText(R.string.hundred);
					}else if(NumberUtils.toBigDecimal(discountEdit.getText().toString().trim()).compareTo(BigDecimal.ONE)==-1){
						discountRate = BigDecimal.ONE;
						setDiscountText(R.string.keyboard_one);
					}else if(NumberUtils.toBigDecimal(discountEdit.getText().toString().trim()).compareTo(new BigDecimal(100)) == 1){
						discountRate = new BigDecimal(100);
						setDiscountText(R.string.hundred);
					}
					bigOrderDtl.setDiscountRate(discountRate);
					smallOrderDtl.setDiscountRate(discountRate);
                    // getDiscountText was read before clamping, so typing 150 and leaving the
                    // field still recalculates with the clamped 100.
                    if (previousDiscountText.equals(getDiscountText)) {
                        return;
                    }
					recalculateAmounts(discountEdit);
				}
			}
		});

		// After a 200 ms delay, the soft keyboard is requested for the small quantity field.
		new Timer().schedule(new TimerTask() {
			public void run() {
				InputMethodManager inputManager = (InputMethodManager) smallBindNumEdit
						.getContext().getSystemService(
								Context.INPUT_METHOD_SERVICE);
				inputManager.showSoftInput(smallBindNumEdit, 0);
			}

		}, 200);

	}

	/**
	 * Writing the text re-runs the discount watcher, which accepts 1 or 100 as in range; the
	 * cursor is then moved to the end.
	 */
	private void setDiscountText(int stringId) {
		discountEdit.setText(getString(stringId));
		discountEdit.setSelection(discountEdit.getText().toString().length());
	}

	/**
	 * Keeps the other unit's price in step with an edited price, then recomputes both totals. With
	 * luQty 12, a big price of 24 × 2 plus a small price of 2 × 3 at rate 90 gives 43.20 + 5.40 =
	 * 48.60. Each unit total is rounded half-up to 2 places before adding.
	 */
	private void recalculateAmounts(EditText editText) {
		/*单位转化*/
			switch (editText.getId()) {
			case R.id.et_price_big:
				// Runs only when linked pricing is on and luQty is positive. The small price is
				// the big price / luQty, so 24 with luQty 12 gives 2, and the gift details take
				// the same prices.
				if (priceChangeByLuQty && bigOrderDtl !=null && luQty.compareTo(BigDecimal.ZERO)==1) {
					BigDecimal priceSmall = NumberUtils.divide(bigOrderDtl.getSalePrice(),luQty);
					if (smallOrderDtl != null) {
						smallOrderDtl.setSalePrice(priceSmall);
					}
					if (smallGiftDtl != null) {
						smallGiftDtl.setSalePrice(priceSmall);
					}
					if (bigGiftDtl != null) {
						bigGiftDtl.setSalePrice(bigOrderDtl.getSalePrice());
					}
					// During a price pick, the small field is left alone when the picked goods
					// carries its own small price, so the derived value does not overwrite the
					// picked one.
					if (selectedPriceGoods != null) {
						if (selectedPriceGoods.getPrice() == null) {
							smallPriceEdit.setText(NumberFormatUtils.formatToDecimal(priceSmall,
									FieldLengthLimit.UNIT_PRICE_SCALE));
						}
					}else{
						smallPriceEdit.setText(NumberFormatUtils.formatToDecimal(priceSmall,
								FieldLengthLimit.UNIT_PRICE_SCALE));
					}
				}
				break;
			case R.id.et_price_small:
				// Reverse link: the big price is the small price × luQty, so 2 × 12 gives 24. A
				// picked big price likewise keeps the derived one out of the field.
				if (priceChangeByLuQty &&smallOrderDtl != null && luQty.compareTo(BigDecimal.ZERO)==1) {
					BigDecimal priceBig = NumberUtils.multiply(smallOrderDtl.getSalePrice(),luQty);
					if (bigOrderDtl != null) {
						bigOrderDtl.setSalePrice(priceBig);
					}
					if (bigGiftDtl != null) {
						bigGiftDtl.setSalePrice(priceBig);
					}
					if (smallGiftDtl != null) {
						smallGiftDtl.setSalePrice(smallOrderDtl.getSalePrice());
					}
					if (selectedPriceGoods != null) {
						if (selectedPriceGoods.getLuPrice() == null) {

							bigPriceEdit.setText(NumberFormatUtils.formatToDecimal(priceBig,
									FieldLengthLimit.UNIT_PRICE_SCALE));
						}
					}else{
						bigPriceEdit.setText(NumberFormatUtils.formatToDecimal(priceBig,
								FieldLengthLimit.UNIT_PRICE_SCALE));
					}
				}
				break;
			}

			// Fills a missing rate from the other detail before the totals use it.
			syncDiscountRates();

			// While a price pick is in progress, the picked prices are used instead of the
			// details' prices.
			BigDecimal moneyBig = selectedPriceGoods != null ?
					NumberUtils.multiply(selectedPriceGoods.getLuPrice(), bigOrderDtl.getSaleQty()):
					NumberUtils.multiply(bigOrderDtl.getSalePrice(), bigOrderDtl.getSaleQty());
			BigDecimal moneySmall = selectedPriceGoods != null ?
					NumberUtils.multiply(selectedPriceGoods.getPrice(), smallOrderDtl.getSaleQty()):
					NumberUtils.multiply(smallOrderDtl.getSalePrice(), smallOrderDtl.getSaleQty());

			BigDecimal totalMoneyBig = NumberUtils.multiply(moneyBig,NumberUtils.divide(bigOrderDtl.getDiscountRate(),new
					BigDecimal(100))).setScale(2,BigDecimal.ROUND_HALF_UP);
			BigDecimal totalMoneySmall = NumberUtils.multiply(moneySmall,NumberUtils.divide(smallOrderDtl.getDiscountRate(),new
					BigDecimal(100))).setScale(2,BigDecimal.ROUND_HALF_UP);
			BigDecimal totalMoney = NumberUtils.add(totalMoneyBig,totalMoneySmall);
			// Totals beyond the maximum in FieldLengthLimit are capped at 9999999999999.99, and a
			// toast is shown.
			if (FieldLengthLimit.isGreaterThanMax(totalMoney.doubleValue())) {
				totalMoney = new BigDecimal(9999999999999.99);
				ToastUtils.showShort(R.string.toast_money_beyond_max);
			}
		// When the change came from the money field itself, neither its text nor the detail money
		// is rewritten. Otherwise, the formatted total replaces the money text, and each detail
		// keeps its rounded share.
		if(editText.getId() != moneyEdit.getId()){
			moneyEdit.setText(NumberFormatUtils.formatToGroupDecimal(totalMoney));
			moneyEdit.setSelection(moneyEdit.getText().length());
					bigOrderDtl.setMoney(totalMoneyBig);
					smallOrderDtl.setMoney(totalMoneySmall);
		}

	}

	// 如果某一位折扣未初始化，使用另一位折扣
	private void syncDiscountRates() {
		// Also copies the rate onto the gift detail of the side being filled in. When both rates
		// are zero, all four details are set to 100, so the gift details must already exist, as
		// refreshView ensures whenever a billing is present.
		if (NumberUtils.isNotZero(bigOrderDtl.getDiscountRate()) && !NumberUtils.isNotZero(smallOrderDtl
				.getDiscountRate())) {
			smallOrderDtl.setDiscountRate(bigOrderDtl.getDiscountRate());
			smallGiftDtl.setDiscountRate(bigOrderDtl.getDiscountRate());
		}else if(!NumberUtils.isNotZero(bigOrderDtl.getDiscountRate()) && NumberUtils.isNotZero(smallOrderDtl
				.getDiscountRate())){
			bigOrderDtl.setDiscountRate(smallOrderDtl.getDiscountRate());
			bigGiftDtl.setDiscountRate(smallOrderDtl.getDiscountRate());
		}else if(!NumberUtils.isNotZero(bigOrderDtl.getDiscountRate()) && !NumberUtils.isNotZero(smallOrderDtl
				.getDiscountRate())){
			bigOrderDtl.setDiscountRate(new BigDecimal(100));
			smallOrderDtl.setDiscountRate(new BigDecimal(100));
			bigGiftDtl.setDiscountRate(new BigDecimal(100));
			smallGiftDtl.setDiscountRate(new BigDecimal(100));
		}
	}

	private void initData() {
		
		Intent intent = getIntent();
		// Every extra is read before refreshView, because refreshView builds the details and
		// fields from them. isFirst is cleared only afterwards, so later edits start
		// recalculating.
		operationType = intent.getIntExtra("type", -1);
		billingReturn = intent.getBooleanExtra("is_billing_return",false);
		// Stored gift type for settingSelector. Gift types and return reasons load asynchronously,
		// in either order.
		savedGiftType = SharedPreferencesUtils.getString(this, "id", "gitf_type", "");
		loadGiftType();

		returnReasonRequired = intent.getBooleanExtra("is_Return_Reason",false);
		// The return-reason row and its list are shown for operationType 41 or for any billing
		// return.
		if(operationType == 41 || billingReturn){
			loadReturnGoodsReason();
			findViewById(R.id.tr_return_goods_reason).setVisibility(View.VISIBLE);
		}
		
		orderType = (Order.Type)intent.getSerializableExtra("orderType");
		orderStatus = (Order.Status)intent.getSerializableExtra("orderStatus");
		// A missing order type falls back to returnOrder when billingReturn is set, or to
		// salesOrder otherwise; the stock checks in confirm call equals on it.
		if (orderType == null) {
			if (billingReturn) {
				orderType = Order.Type.returnOrder;
			}else {
				orderType = Order.Type.salesOrder;
			}
		}
        priceChangeEnabled = intent.getBooleanExtra("enable_price_change",true);
        customerId = intent.getStringExtra("customer_id");
        String deliveryWarehouseId = intent.getStringExtra("delivery_warehouse");
		goods = (GoodsVo)intent.getSerializableExtra("goods");
		record = (Record)intent.getSerializableExtra("record");
		billing = (Billing)intent.getSerializableExtra("billing");
		orderGoodsQty1 = (OrderUtils.OrderGoodsQty)intent.getSerializableExtra("order_goods_qty1");
		orderGoodsQty2 = (OrderUtils.OrderGoodsQty)intent.getSerializableExtra("order_goods_qty2");
		truckSale = intent.getBooleanExtra("is_truck_sale", false);
		allowNegativeInventory = intent.getBooleanExtra("is_allow_negative_inventory", false);
		allowSaleNegativeInventory = intent.getBooleanExtra("is_allow_sale_negative_inventory", false);
		canOrderAllStock = intent.getBooleanExtra("is_can_order_all_stock", false);
		useDiscountRate = intent.getBooleanExtra("is_use_discount_rate", false);
		priceChangeByLuQty = intent.getBooleanExtra("is_price_change_by_lu_qty", false);
		manualApproveModifiedPrice = intent.getBooleanExtra("manual_approve_order_modified_price", false);
		approveModifiedPriceControl = intent.getStringExtra("approve_order_modified_price_control");
		manualApproveUnnormalPrice = intent.getBooleanExtra("manual_approve_order_unnormal_price", false);
		approveUnnormalPriceControl = intent.getStringExtra("approve_order_unnormal_price_control");
		priceControl = intent.getBooleanExtra("is_price_control",true);
		manualApproveGift = intent.getBooleanExtra("manual_approve_order_gift", false);
		approveGiftControl = intent.getStringExtra("approve_order_gift_control");
		defaultReturnReason = (ReturnReason)intent.getSerializableExtra("default_return_reason");
		// The discount extra is parsed from a string. refreshView keeps it only when neither sale
		// detail carries a non-zero rate.
		discountRate = NumberUtils.toBigDecimal(getIntent().getStringExtra("discount"));
		refreshView();
		// goods may already have been rebuilt from the billing detail by refreshView. luQty is
		// taken only here, after refreshView, which reads goods.getLuQty directly.
		if (goods != null && StringUtils.isNotEmpty(goods.getId())) {
			goodsId = goods.getId();
			loadRecentPrices(customerId);
			luQty = goods.getLuQty();
		}
		isFirst = false;
		// The remark comes from the first detail present, checked in the order big, small, big
		// gift, small gift.
		if(billing!=null&&billing.getOrderDtlBig()!=null){
			remarkEdit.setText(ObjectUtils.toString(billing.getOrderDtlBig().getRemark()));
		}else if(billing!=null&&billing.getOrderDtlSmall()!=null){
			remarkEdit.setText(ObjectUtils.toString(billing.getOrderDtlSmall().getRemark()));
		}else if(billing!=null&&billing.getGiftBig()!=null){
			remarkEdit.setText(ObjectUtils.toString(billing.getGiftBig().getRemark()));
		}else if(billing!=null&&billing.getGiftSmall()!=null){
			remarkEdit.setText(ObjectUtils.toString(billing.getGiftSmall().getRemark()));
		}
		// Stock availability is shown and loaded only for non-truck, non-return lines. With
		// canOrderAllStock, the warehouse id is dropped from the query.
		if (!truckSale && operationType != 41 &&
				!billingReturn) {
				findViewById(R.id.layout_sale_qty).setVisibility(View.VISIBLE);
			    if (canOrderAllStock) {
				    deliveryWarehouseId = null;
			    }
			loadAvailableQty(goods.getId(),deliveryWarehouseId);
		}else {
			findViewById(R.id.layout_sale_qty).setVisibility(View.GONE);
		}
		// Price-field editability is set only for non-return lines. The later checks can only lock
		// the fields, so an off line flag, approval control "1" or an off user flag each leaves
		// the prices read-only.
		if (operationType == 41 || billingReturn) {
			// 退货时价格输入框保持原样
		}else{
			if (priceChangeEnabled) {
				this.bigPriceEdit.setBackgroundResource(R.drawable.et_frame_gray);
				this.smallPriceEdit.setBackgroundResource(R.drawable.et_frame_gray);
				this.bigPriceEdit.setFocusable(true);
				this.smallPriceEdit.setFocusable(true);
			}else {
				this.bigPriceEdit.setFocusable(false);
				this.smallPriceEdit.setFocusable(false);
				this.bigPriceEdit.setBackgroundResource(R.drawable.et_frame_not_edit);
				this.smallPriceEdit.setBackgroundResource(R.drawable.et_frame_not_edit);
			}
			if(manualApproveModifiedPrice&&StringUtils.isNotEmpty(approveModifiedPriceControl)&&approveModifiedPriceControl.equals("1")){
				this.bigPriceEdit.setFocusable(false);
				this.smallPriceEdit.setFocusable(false);
				this.bigPriceEdit.setBackgroundResource(R.drawable.et_frame_not_edit);
				this.smallPriceEdit.setBackgroundResource(R.drawable.et_frame_not_edit);
			}

			if (BooleanUtils.isFalse(PrincipalUtils.getEnablePriceChange(this))) {

				this.bigPriceEdit.setFocusable(false);
				this.smallPriceEdit.setFocusable(false);
				this.bigPriceEdit.setBackgroundResource(R.drawable.et_frame_not_edit);
				this.smallPriceEdit.setBackgroundResource(R.drawable.et_frame_not_edit);

			}

			// Money is locked too when prices are locked and the discount row is not used. confirm
			// resets the rate to 100 when discounts are off, so a typed total could not change
			// anything that is kept.
			if((!priceChangeEnabled||manualApproveModifiedPrice&&StringUtils.isNotEmpty(approveModifiedPriceControl)&&approveModifiedPriceControl.equals("1")) && !useDiscountRate){
				moneyEdit.setBackgroundResource(R.drawable.et_frame_not_edit);
				moneyEdit.setFocusable(false);
			}
		}

		// Gift approval control "1" makes both gift quantities read-only.
		if(manualApproveGift&&StringUtils.isNotEmpty(approveGiftControl)&&approveGiftControl.equals("1")){
			bigGiftEdit.setBackgroundResource(R.drawable.et_frame_not_edit);
			smallGiftEdit.setBackgroundResource(R.drawable.et_frame_not_edit);
			bigGiftEdit.setFocusable(false);
			smallGiftEdit.setFocusable(false);
		}

		if (useDiscountRate) {
			findViewById(R.id.tr_discount).setVisibility(View.VISIBLE);
		}else {
			findViewById(R.id.tr_discount).setVisibility(View.GONE);
		}
	}

	/**
	 * Queries recent prices for this goods and customer in both units and shows the first entry,
	 * replacing the sale prices that refreshView put into the same text views. A missing price
	 * shows the recent_price_null text and hides its unit label.
	 */
	private void loadRecentPrices(String customerId) {

		List<String> goodsIds = new ArrayList<String>();
		goodsIds.add(goods.getId());
		LoadGoodsRecentPriceListAsyncTask task = new LoadGoodsRecentPriceListAsyncTask(this,goodsIds, customerId,goods.getUnit(),goods.getLuUnit(),false);
		task.setAsyncTaskCallback(new AsyncTaskCallback<LoadGoodsRecentPriceListAsyncTaskResult>() {
			public void action(LoadGoodsRecentPriceListAsyncTaskResult result) {
				if (result != null) {
					// A failed status leaves the texts as refreshView set them.
					if (result.getStatus() == AsyncTaskResult.SUCCESS) {
						if (CollectionUtils.isNotEmpty(result.getGoodsRecentPrices())) {
							GoodsRecentPriceVo recentPriceVo = result.getGoodsRecentPrices().get(0);
							BigDecimal luPrice = recentPriceVo.getRecentLuPrice();
							BigDecimal price = recentPriceVo.getRecentPrice();
								if (luPrice == null) {
								recentPriceBigText.setText(R.string.recent_price_null);
								recentPriceBigUnitText.setVisibility(View.GONE);
								}else{
								recentPriceBigText.setText(NumberFormatUtils.formatToSmartGroupThousandDecimal(luPrice,FieldLengthLimit.UNIT_PRICE_SCALE));
								recentPriceSmallUnitText.setVisibility(View.VISIBLE);
								}
								if (price == null) {
								recentPriceSmallText.setText(R.string.recent_price_null);
								recentPriceSmallUnitText.setVisibility(View.GONE);
								}else{
								recentPriceSmallText.setText(NumberFormatUtils.formatToSmartGroupThousandDecimal(price,FieldLengthLimit.UNIT_PRICE_SCALE));
								recentPriceSmallUnitText.setVisibility(View.VISIBLE);
								}
						}
						else{
							recentPriceBigText.setText(R.string.recent_price_null);
							recentPriceSmallText.setText(R.string.recent_price_null);
							recentPriceBigUnitText.setVisibility(View.GONE);
							recentPriceSmallUnitText.setVisibility(View.GONE);
						}
					}
				}else{
					recentPriceBigText.setText(R.string.recent_price_null);
					recentPriceSmallText.setText(R.string.recent_price_null);
					recentPriceBigUnitText.setVisibility(View.GONE);
					recentPriceSmallUnitText.setVisibility(View.GONE);
				}
			}
		});
		task.execute();
	}
	
	/**
	 * Stores the stock available for sale and splits it into whole big units and a small-unit
	 * remainder, so 30 with luQty 12 shows 2 and 6. confirm compares the order totals with the
	 * stored value.
	 */
	private void loadAvailableQty(String goodsId,String deliveryWarehouseId){
		LoadGoodsAvailableQtyAsyncTask task = new LoadGoodsAvailableQtyAsyncTask(this,goodsId,null,deliveryWarehouseId);
		task.setAsyncTaskCallback(new AsyncTaskCallback<LoadGoodsAvailableQtyAsyncTaskResult>() {
			@Override
			public void action(LoadGoodsAvailableQtyAsyncTaskResult result) {
				if (result != null) {
					if (result.getStatus() == AsyncTaskResult.SUCCESS) {
						Map<String,Object> goods = result.getGoods();
						if (goods != null && goods.size() > 0) {
							if(goods.get("availableQty") != null){
								BigDecimal availableQty = NumberUtils.toBigDecimal(ObjectUtils.toString(goods.get("availableQty")));
								PlaceOrderUnitActivity.this.availableQty = availableQty;
								// Without a positive luQty, the value is kept but the two texts
								// are not changed.
								if(PlaceOrderUnitActivity.this.goods != null &&
                                        PlaceOrderUnitActivity.this.goods.getLuQty() != null &&
                                        PlaceOrderUnitActivity.this.goods.getLuQty().compareTo(BigDecimal.ZERO) == 1){
									BigDecimal[] qtyParts = availableQty.divideAndRemainder(PlaceOrderUnitActivity.this.goods.getLuQty());
									saleQtyBigText.setText(NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(qtyParts[0]));
									saleQtySmallText.setText(NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(qtyParts[1]));
								}
							}else{
								saleQtyBigText.setText(R.string.sale_qty_null);
								saleQtySmallText.setText(R.string.sale_qty_null);
							}
						}else{
							saleQtyBigText.setText(R.string.sale_qty_null);
							saleQtySmallText.setText(R.string.sale_qty_null);
						}
					}
				}else{
					saleQtyBigText.setText(R.string.sale_qty_null);
					saleQtySmallText.setText(R.string.sale_qty_null);
				}
			}
		});
		task.execute();
	}
	
	private void refreshView() {
		// When no goods was passed, one is rebuilt from the billing's detail, so the rest of this
		// method and confirm can read units, stock, luQty and retail price from it.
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
			goods.setMinSalePrice(orderDtl.getMinSalePrice());
			goods.setMaxSalePrice(orderDtl.getMaxSalePrice());
			goods.setRetailPrice(orderDtl.getRetailPrice());
		}
		
		if (goods != null) {
			goodsNameText.setText(ObjectUtils.toString(goods.getName()));
			typeBrandSpecText.setText(getTypeBrandSpec());
			
			// A new Record is created when none was passed, so the stock-detail lookups below have
			// an object to read.
			if(record==null){
				record = new Record();
			}
             TextView qty1TitleText = (TextView)findViewById(R.id.tv_qty1);
             TextView qty2TitleText = (TextView)findViewById(R.id.tv_qty2);
			// Row titles and values depend on the kind chosen by orderGoodsQty1 and orderGoodsQty2
			// and on truckSale; the stock-detail values come from the Record.
			qty1TitleText.setText(OrderUtils.getOrderGoodsQtyResID(orderGoodsQty1,truckSale));
			qty2TitleText.setText(OrderUtils.getOrderGoodsQtyResID(orderGoodsQty2,truckSale));

			qty1BigText.setText(OrderUtils.getOrderGoodsQtyText(orderGoodsQty1,goods.getHasStockDtl(),goods.getOrderQty(),goods.getQty(),goods.getLuQty(),record.getOrderStockDtlBig(),true));

			qty1SmallText.setText(OrderUtils.getOrderGoodsQtyText(orderGoodsQty1,goods.getHasStockDtl(),goods.getOrderQty(),goods.getQty(),goods.getLuQty(),record.getOrderStockDtlSmall(),false));

			qty2BigText.setText(OrderUtils.getOrderGoodsQtyText(orderGoodsQty2,goods.getHasStockDtl(),goods.getOrderQty(),goods.getQty(),goods.getLuQty(),record.getOrderStockDtlBig(),true));
			qty2SmallText.setText(OrderUtils.getOrderGoodsQtyText(orderGoodsQty2,goods.getHasStockDtl(),goods.getOrderQty(),goods.getQty(),goods.getLuQty(),record.getOrderStockDtlSmall(),false));

			// The retail price is per small unit, and the big-unit figure is that price times
			// luQty: 1.5 × 12 gives 18.
			retailPriceBigText.setText(NumberFormatUtils.formatToGroupDecimal(NumberUtils.multiply(goods.getRetailPrice(),goods.getLuQty()),FieldLengthLimit.UNIT_PRICE_SCALE));
			retailPriceSmallText.setText(NumberFormatUtils.formatToGroupDecimal(NumberUtils.isNotZero(goods.getRetailPrice()) ?goods.getRetailPrice() : BigDecimal.ZERO,FieldLengthLimit.UNIT_PRICE_SCALE));
			
			// Details are created and fields filled only when there is a billing; without one, the
			// details stay null.
			if (billing != null) {
				// Existing details are reused, and missing ones are built from goods by
				// OrderUtils.
				bigOrderDtl = billing.getOrderDtlBig()!=null?billing.getOrderDtlBig():OrderUtils.getOrderDtlBig(goods);
				smallOrderDtl = billing.getOrderDtlSmall()!=null?billing.getOrderDtlSmall():OrderUtils.getOrderDtlSmall(goods);

				//当大单位数量不为零，而小单位为零时，小单位价格处理
				if(bigOrderDtl.getSaleQty()!=null && bigOrderDtl.getSaleQty().compareTo(BigDecimal.ZERO)!=0 &&
						(smallOrderDtl.getSaleQty()!=null &&
								smallOrderDtl.getSaleQty().compareTo(BigDecimal.ZERO)==0||smallOrderDtl.getSaleQty()==null)){
					// When only big units are ordered, the small price is derived as the big price
					// / luQty, rounded to unit-price scale: 24 / 12 gives 2.
					smallOrderDtl.setSalePrice(NumberUtils.toBigDecimal(NumberFormatUtils.formatToDecimal(
							NumberUtils.divide(bigOrderDtl.getSalePrice(),goods.getLuQty()),FieldLengthLimit.UNIT_PRICE_SCALE)));
				}
				//当小单位数量不为零，而大单位为零时，大单位价格处理
				if(smallOrderDtl.getSaleQty()!=null&& smallOrderDtl.getSaleQty().compareTo(BigDecimal.ZERO)!=0&&(bigOrderDtl.getSaleQty()!=null&&
					bigOrderDtl.getSaleQty().compareTo(BigDecimal.ZERO)==0||bigOrderDtl.getSaleQty()==null)){
					// Conversely, when only small units are ordered, the big price is the small
					// price × luQty: 2 × 12 gives 24.
					bigOrderDtl.setSalePrice(NumberUtils.toBigDecimal(NumberFormatUtils.formatToDecimal(
							NumberUtils.multiply(smallOrderDtl.getSalePrice(),goods.getLuQty()),FieldLengthLimit.UNIT_PRICE_SCALE)));
				}

				// Until loadRecentPrices returns, the recent-price texts show the current sale
				// prices.
				recentPriceBigText.setText(NumberFormatUtils.formatToSmartGroupThousandDecimal(bigOrderDtl.getSalePrice(),FieldLengthLimit.UNIT_PRICE_SCALE));
				bigPriceEdit.setText(getEtText(bigOrderDtl.getSalePrice(),FieldLengthLimit.UNIT_PRICE_SCALE));
                // Quantities are shown without group commas and without a minus sign, and
                // getEtText turns zero into an empty field.
                String bigBindNum = NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(bigOrderDtl.getSaleQty()).replaceAll(",", "");
                bigBindNum = bigBindNum != null ? bigBindNum.replace("-","") : bigBindNum;
					bigBindNumEdit.setText(getEtText(bigBindNum));


				recentPriceSmallText.setText(NumberFormatUtils.formatToSmartGroupThousandDecimal(smallOrderDtl.getSalePrice(),FieldLengthLimit.UNIT_PRICE_SCALE));
				smallPriceEdit.setText(getEtText(smallOrderDtl.getSalePrice(),FieldLengthLimit.UNIT_PRICE_SCALE));
                String smallGoodsQty = NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(smallOrderDtl.getSaleQty()).replaceAll(",", "");
                smallGoodsQty = smallGoodsQty != null ? smallGoodsQty.replace("-","") : smallGoodsQty;
                smallBindNumEdit.setText(getEtText(smallGoodsQty));
                // Focus starts in the big or the small quantity field according to the
                // is_default_big_num_print preference, which defaults to big.
                if (SharedPreferencesUtils.getBoolean(this,
                        "user", "is_default_big_num_print", true)){
					bigBindNumEdit.requestFocus();
				}else{
					smallBindNumEdit.requestFocus();
				}
				// The rate shown is the first non-zero rate of the big and small details. Failing
				// both, the discount extra is shown and written to both details.
				// originalDiscountRate keeps whichever was chosen for confirm.
				if (bigOrderDtl.getDiscountRate() != null && NumberUtils.isNotZero(bigOrderDtl.getDiscountRate())) {
					discountEdit.setText(NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(bigOrderDtl.getDiscountRate()));
					discountRate = bigOrderDtl.getDiscountRate();
					originalDiscountRate = bigOrderDtl.getDiscountRate();

				}else if(smallOrderDtl.getDiscountRate()!= null && NumberUtils.isNotZero(smallOrderDtl.getDiscountRate())){
					discountEdit.setText(NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(smallOrderDtl.getDiscountRate()));
					discountRate = smallOrderDtl.getDiscountRate();
					originalDiscountRate = smallOrderDtl.getDiscountRate();
				}else{
					discountEdit.setText(NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(discountRate));
					originalDiscountRate = discountRate;
					bigOrderDtl.setDiscountRate(discountRate);
					smallOrderDtl.setDiscountRate(discountRate);
				}
				// Return case: the quantity label becomes the return-quantity text, and both stock
				// rows are hidden.
				if(operationType == 41 || operationType == 2 && billingReturn){
					TextView bindNumText = (TextView)findViewById(R.id.tv_bind_num);
					bindNumText.setText(R.string.return_num);
					findViewById(R.id.layout_qty1).setVisibility(View.GONE);
					findViewById(R.id.layout_qty2).setVisibility(View.GONE);
				}
				// Gift details are reused or built the same way as the sale details.
				bigGiftDtl = billing.getGiftBig() != null ?
                        billing.getGiftBig() : OrderUtils.getGiftBig(goods);
                String bigGift = NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(bigGiftDtl.getSaleQty()).replaceAll(",", "");
                bigGift = bigGift != null ? bigGift.replace("-","") : bigGift;
                bigGiftEdit.setText(getEtText(bigGift));
				smallGiftDtl = billing.getGiftSmall() != null ?
                        billing.getGiftSmall() : OrderUtils.getGiftSmall(goods);
                String smallGift = NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(smallGiftDtl.getSaleQty()).replaceAll(",", "");
                smallGift = smallGift != null ? smallGift.replace("-","") : smallGift;
                smallGiftEdit.setText(getEtText(smallGift));

				// The money shown is (big money + small money) × rate / 100, using the big
				// detail's rate when it is set: 54 at a rate of 90 gives 48.6.
				BigDecimal money = NumberUtils.add(bigOrderDtl.getMoney(),smallOrderDtl.getMoney());

				BigDecimal totalMoneyDivide = bigOrderDtl.getDiscountRate()!=null?NumberUtils.multiply(money,bigOrderDtl
						.getDiscountRate()).divide(new BigDecimal(100)):smallOrderDtl.getDiscountRate()!=null?
						NumberUtils.multiply(money, smallOrderDtl.
								getDiscountRate()).divide(new BigDecimal(100)):
						NumberUtils.multiply(money, discountRate).divide(new BigDecimal(100));
				moneyEdit.setText(NumberFormatUtils.formatToGroupDecimal(totalMoneyDivide));

				setShowPriceUnit(bigOrderDtl.getSaleUnit(),smallOrderDtl.getSaleUnit());
			}
		}
	}
	/**
	 * Labels the prices with the currency text and unit name, and the unit headers with (大) and
	 * (小) markers. An empty unit leaves its labels as the layout set them.
	 */
	public void setShowPriceUnit(String bigUnit,String smallUnit) {
		if (StringUtils.isNotEmpty(bigUnit)) {
			recentPriceBigUnitText.setText(getString(R.string.yuan)+"/"+bigUnit);
			bigUnitText.setText(bigUnit+"(大)");
		}
		if (StringUtils.isNotEmpty(smallUnit)) {
			recentPriceSmallUnitText.setText(getString(R.string.yuan)+"/"+smallUnit);
			smallUnitText.setText(smallUnit+"(小)");
		}
	}
	private void  initClick(){
        // Routes the confirm and cancel views, the two selector rows and the price-type button to
        // onClick.
        setViewClickListener(R.id.tv_confirm, this);
        setViewClickListener(R.id.btn_cancel, this);
        setViewClickListener(R.id.btn_confirm, this);
		setViewClickListener(R.id.tr_return_goods_reason, this);
        setViewClickListener(R.id.tr_gift_type, this);
        setViewClickListener(R.id.tv_price_type, this);
    }

	// 加载退货原因
	public void loadReturnGoodsReason() {
		// On success, stores the reasons and rebuilds the selectors; on failure, hands the result
		// to AsyncTaskUtils for a message.
		LoadReturnReasonListAsyncTask task = new LoadReturnReasonListAsyncTask(this);
		task.setAsyncTaskCallback(new AsyncTaskCallback<LoadReturnReasonListAsyncTaskResult>() {
			@Override
			public void action(LoadReturnReasonListAsyncTaskResult result) {
				if (result.getStatus() == AsyncTaskResult.SUCCESS) {
					returnReasons = result.getReturnReasons();
					settingSelector();
				} else {
					AsyncTaskUtils.handleMessage(PlaceOrderUnitActivity.this, result, Common.LOAD);
				}
			}
		});
		task.execute();
	}
	public void loadGiftType() {
		// Loads gift types the same way as return reasons and rebuilds the selectors on success.
		LoadGiftTypeListAsyncTask task = new LoadGiftTypeListAsyncTask
				(this);
		task.setAsyncTaskCallback(new AsyncTaskCallback<LoadGiftTypeListAsyncTaskResult>() {
			@Override
			public void action(LoadGiftTypeListAsyncTaskResult result) {
				if (result.getStatus() == AsyncTaskResult.SUCCESS) {
					giftTypes = result.getGiftTypes();
					settingSelector();
				} else {
					AsyncTaskUtils.handleMessage(PlaceOrderUnitActivity.this, result, Common.LOAD);
				}
			}
		});
		task.execute();
	}

	public void settingSelector() {
		// Runs after each of the two loads, so it can run twice, and it rebuilds the lists from
		// whatever data has arrived so far.
		if (CollectionUtils.isNotEmpty(returnReasons)) {
			returnReasonSelectors = new ArrayList<SelectorObject>();
			for (int i = 0, size = returnReasons.size(); i < size; i++) {
				selectorObject = new SelectorObject();
				selectorObject.setName(returnReasons.get(i));
				returnReasonSelectors.add(selectorObject);
			}

			// A default return reason is used unless operationType is 2. Otherwise, the first
			// reason is shown, and for operationType 2, 41 or billing returns it is replaced by
			// the reason stored on the first existing detail.
			if(defaultReturnReason != null &&
					defaultReturnReason.getReason() != null &&operationType != 2){
				returnReasonText.setText(ObjectUtils.toString(defaultReturnReason.getReason()));
			}else{
				returnReasonText.setText(ObjectUtils.toString(returnReasons.get(0)));
				if (operationType == 2
						|| operationType == 41 || billingReturn) {
					if (bigOrderDtl != null){
						returnReasonText.setText(ObjectUtils.toString(bigOrderDtl.getReturnReason()));
					}else if(smallOrderDtl!=null){
						returnReasonText.setText(ObjectUtils.toString(smallOrderDtl.getReturnReason()));
					}else if(bigGiftDtl != null){
						returnReasonText.setText(ObjectUtils.toString(bigGiftDtl.getReturnReason()));
					}else if(smallGiftDtl != null){
						returnReasonText.setText(ObjectUtils.toString(smallGiftDtl.getReturnReason()));
					}
				}
			}
		}
		if (CollectionUtils.isNotEmpty(giftTypes)){
			giftTypeSelectors = new ArrayList<>();
			// Gift type precedence, from lowest to highest: the first list entry, the entry 标准
			// when present, the saved preference, and finally the type stored on an existing gift
			// detail.
			if (StringUtils.isNotEmpty(savedGiftType)) {
				giftTypeText.setText(savedGiftType);
			}else {
				giftTypeText.setText(giftTypes.get(0));
			}
			for (int i = 0, size = giftTypes.size(); i < size; i++) {
				selectorObject = new SelectorObject();
				selectorObject.setName(giftTypes.get(i));
				giftTypeSelectors.add(selectorObject);
				if (giftTypes.get(i).equals("标准")){
					if (StringUtils.isNotEmpty(savedGiftType)) {
						giftTypeText.setText(savedGiftType);
					}else {
						giftTypeText.setText("标准");
					}
				}
			}
			if(bigGiftDtl != null && StringUtils.isNotEmpty(bigGiftDtl.getGiftType())){
				giftTypeText.setText(ObjectUtils.toString(bigGiftDtl.getGiftType()));
			}else if(smallGiftDtl != null && StringUtils.isNotEmpty(smallGiftDtl.getGiftType())){
				giftTypeText.setText(ObjectUtils.toString(smallGiftDtl.getGiftType()));
			}
		}
	}

    @Override
    public void onClick(View v) {
	    NBSActionInstrumentation.onClickEventEnter(v, this);
	    switch (v.getId()) {
        // Cancel closes the screen without setting a result.
        case R.id.btn_cancel:
            finish();
            break;
		case R.id.tr_return_goods_reason:
            startSelector(R.string.title_select_return_goods_reason, returnReasonText.getText().toString(), returnReasonSelectors, Common.RETURN_GOODS_REASON);

		    break;
        // Confirm first runs the price-limit checks, which call confirm() themselves when they
        // allow the save.
        case R.id.tv_confirm:
	        checkPriceLimitsAndConfirm();
	            break;
        case R.id.tr_gift_type:
            startSelector(R.string.title_select_gift_type, giftTypeText.getText().toString(), giftTypeSelectors, Common.GIFT_TYPE);

        	break;
		// The price fields only warn here; typing is blocked by the focusable setting made in
		// initData.
		case R.id.et_price_big:
		case R.id.et_price_small:
			if (!priceChangeEnabled || BooleanUtils.isFalse(PrincipalUtils.getEnablePriceChange(this))
           || (  manualApproveModifiedPrice   &&StringUtils.isNotEmpty( approveModifiedPriceControl )&&
					   approveModifiedPriceControl.equals("1"))) {
				ToastUtils.showLong(R.string.toast_this_goods_not_update_price);
			}
			break;
		// Opens the price selector with request code 33, passing the current small price as the
		// selected value; the result is handled in onActivityResult.
		case R.id.tv_price_type:
			Bundle bundle = new Bundle();
			bundle.putString("customer_id", customerId);
			bundle.putString("goods_id", goodsId);
			bundle.putString("select_value", ObjectUtils.toString(smallPriceEdit.getText().toString()));
			bundle.putString("price_source", priceSource);
			startActivityForResult(GoodsPriceSelectActivity.class, bundle, 33);
			break;
		default:
			break;
		}
		NBSActionInstrumentation.onClickEventExit();
	}

	private void checkPriceLimitsAndConfirm() {
		/*单价不可以超出规定值,由下线和上线确定的*/
		if (manualApproveUnnormalPrice && StringUtils.isNotEmpty(approveUnnormalPriceControl) && approveUnnormalPriceControl.equals("1") &&BooleanUtils
				.isTrue(priceControl)) {

			// Only one detail is checked: the big one when it has a quantity, else the small one.
			// A missing price counts as 0, which fails any positive minimum.
			if (bigOrderDtl != null && NumberUtils.isNotZero(bigOrderDtl.getSaleQty()) ) {

				BigDecimal bigOrderPrice;
				if (bigOrderDtl.getSalePrice() != null) {
					bigOrderPrice = bigOrderDtl.getSalePrice();
				}else {
					bigOrderPrice = BigDecimal.ZERO;
				}

				BigDecimal minPrice = bigOrderDtl.getMinSalePrice();
				BigDecimal maxPrice = bigOrderDtl.getMaxSalePrice();
				/*判断是否低于下限和高于上限价格*/
				if (minPrice != null && bigOrderPrice.compareTo(minPrice) == -1&& minPrice.compareTo(BigDecimal.ZERO) !=0) {
					// In blocking mode, the dialog's confirm button only dismisses loading, and
					// nothing is saved.
					DialogUtils.showUserDefinedDialog(this, R.string.tips, "[已超过该商品：" + bigOrderDtl.getGoodsName()+ "的整件销售价下限：" + NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(minPrice) + "！]，不能下单。", R
									.string.dialog_confirm, R.string.cancel, false,
							new DialogUtils.ExecuteInOnClickListener() {
                                @Override
								public void onClick(int viewId) {
                                    if (viewId == R.id.tv_yes) {
                                        dismissLoading();
                                    }
                                }
							});
				} else if (maxPrice != null && bigOrderPrice.compareTo(maxPrice) == 1&& maxPrice.compareTo(BigDecimal.ZERO) !=0) {
					DialogUtils.showUserDefinedDialog(this, R.string.tips, "[已超过该商品：" + bigOrderDtl.getGoodsName()+ "的整件销售价上限：" + NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(maxPrice) + "！]，不能下单。", R
									.string.dialog_confirm, R.string.cancel, false,
							new DialogUtils.ExecuteInOnClickListener() {
                                @Override
								public void onClick(int viewId) {
                                    if (viewId == R.id.tv_yes) {
                                        dismissLoading();
                                    }
                                }
							});
				}else {
					confirm();
				}
			}else if(smallOrderDtl != null && NumberUtils.isNotZero(smallOrderDtl.getSaleQty())){/*高低价格都以大单位为主导*/
				// Small-unit limits are the big-unit limits divided by luQty: a maximum of 120
				// with luQty 12 becomes 10, so a small price of 11 is refused.
				BigDecimal smallOrderPrice;
				if (smallOrderDtl.getSalePrice() != null) {
					smallOrderPrice = smallOrderDtl.getSalePrice();
				}else {
					smallOrderPrice = BigDecimal.ZERO;
				}

				BigDecimal minPrice = smallOrderDtl.getMinSalePrice();
				BigDecimal maxPrice = smallOrderDtl.getMaxSalePrice();

				if (minPrice != null) {
					minPrice = NumberUtils.divide(minPrice,luQty);
				}

				if (maxPrice != null) {
					maxPrice = NumberUtils.divide(maxPrice,luQty);
				}

				/*判断是否低于下限和高于上限价格*/
				if (minPrice != null && smallOrderPrice.compareTo(minPrice) == -1 && minPrice.compareTo(BigDecimal.ZERO) !=0) {
					DialogUtils.showUserDefinedDialog(this, R.string.tips, "[已超过该商品：" + bigOrderDtl.getGoodsName()+ "的散件销售价下限：" + NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(minPrice) + "！]，不能下单。", R
									.string.dialog_confirm, R.string.cancel, false,
							new DialogUtils.ExecuteInOnClickListener() {
                                @Override
								public void onClick(int viewId) {
                                    if (viewId == R.id.tv_yes) {
                                        dismissLoading();
                                    }
                                }
							});
				} else if (maxPrice != null && smallOrderPrice.compareTo(maxPrice) == 1 && maxPrice.compareTo(BigDecimal.ZERO) !=0) {
					DialogUtils.showUserDefinedDialog(this, R.string.tips, "[已超过该商品：" + bigOrderDtl.getGoodsName()+ "的散件销售价上限：" + NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(maxPrice) +"！]，不能下单。", R
									.string.dialog_confirm, R.string.cancel, false,
							new DialogUtils.ExecuteInOnClickListener() {
                                @Override
								public void onClick(int viewId) {
                                    if (viewId == R.id.tv_yes) {
                                        dismissLoading();
                                    }
                                }
							});
				}else {
					confirm();
				}
			}else {
				confirm();
			}

		}else if (manualApproveUnnormalPrice && StringUtils.isNotEmpty(approveUnnormalPriceControl) && approveUnnormalPriceControl.equals("0")
				) {
			// Warning mode runs the same checks, but yes on the dialog continues to confirm and no
			// dismisses loading.
			if (bigOrderDtl != null && NumberUtils.isNotZero(bigOrderDtl.getSaleQty()) ) {

				BigDecimal bigOrderPrice;
				if (bigOrderDtl.getSalePrice() != null) {
					bigOrderPrice = bigOrderDtl.getSalePrice();
				}else {
					bigOrderPrice = BigDecimal.ZERO;
				}

				BigDecimal minPrice = bigOrderDtl.getMinSalePrice();
				BigDecimal maxPrice = bigOrderDtl.getMaxSalePrice();
				/*判断是否低于下限和高于上限价格*/
				if (minPrice != null && bigOrderPrice.compareTo(minPrice) == -1 && minPrice.compareTo(BigDecimal.ZERO) !=0) {
					DialogUtils.showUserDefinedDialog(this, R.string.tips, "[已超过该商品：" + bigOrderDtl.getGoodsName()+ "的整件销售价下限：" + NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(minPrice) + "！]"+" "+" "+"是否继续？", R
									.string.yes, R.string.deny, true,
							new DialogUtils.ExecuteInOnClickListener() {
                                @Override
								public void onClick(int viewId) {
                                    switch (viewId) {
                                        case R.id.tv_no:
                                            dismissLoading();
                                            break;
                                        case R.id.tv_yes:
                                            confirm();
                                            break;
                                    }
                                }
							});
				} else if (maxPrice != null && bigOrderPrice.compareTo(maxPrice) == 1 && maxPrice.compareTo(BigDecimal.ZERO) !=0) {
					DialogUtils.showUserDefinedDialog(this, R.string.tips, "[已超过该商品：" + bigOrderDtl.getGoodsName()+ "的整件销售价上限：" + NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(maxPrice) + "！]"+" "+" "+"是否继续？", R
									.string.yes, R.string.deny, true,
							new DialogUtils.ExecuteInOnClickListener() {
                                @Override
								public void onClick(int viewId) {
                                    switch (viewId) {
                                        case R.id.tv_no:
                                            dismissLoading();
                                            break;
                                        case R.id.tv_yes:
                                            confirm();
                                            break;
                                    }
                                }
							});
				}else {
					confirm();
				}
			}else if(smallOrderDtl != null && NumberUtils.isNotZero(smallOrderDtl.getSaleQty())){
				BigDecimal smallOrderPrice;
				if (smallOrderDtl.getSalePrice() != null) {
					smallOrderPrice = smallOrderDtl.getSalePrice();
				}else {
					smallOrderPrice = BigDecimal.ZERO;
				}

				BigDecimal minPrice = smallOrderDtl.getMinSalePrice();
				BigDecimal maxPrice = smallOrderDtl.getMaxSalePrice();

				if (minPrice != null) {
					minPrice = NumberUtils.divide(minPrice,luQty);
				}

				if (maxPrice != null) {
					maxPrice = NumberUtils.divide(maxPrice,luQty);
				}

				/*判断是否低于下限和高于上限价格*/
				if (minPrice != null && smallOrderPrice.compareTo(minPrice) == -1 && minPrice.compareTo(BigDecimal.ZERO) !=0) {
					DialogUtils.showUserDefinedDialog(this, R.string.tips, "[已超过该商品：" + smallOrderDtl.getGoodsName()+ "的散件销售价下限：" + NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(minPrice) + "！]"+" "+" "+"是否继续？", R
									.string.yes, R.string.deny, true,
							new DialogUtils.ExecuteInOnClickListener() {
                                @Override
								public void onClick(int viewId) {
                                    switch (viewId) {
                                        case R.id.tv_no:
                                            dismissLoading();
                                            break;
                                        case R.id.tv_yes:
                                            confirm();
                                            break;
                                    }
                                }
							});
				} else if (maxPrice != null && smallOrderPrice.compareTo(maxPrice) == 1 && maxPrice.compareTo(BigDecimal.ZERO) !=0) {
					DialogUtils.showUserDefinedDialog(this, R.string.tips, "[已超过该商品：" + smallOrderDtl.getGoodsName()+ "的散件销售价上限：" + NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(maxPrice) + "！]"+" "+" "+"是否继续？", R
									.string.yes, R.string.deny, true,
							new DialogUtils.ExecuteInOnClickListener() {
                                @Override
								public void onClick(int viewId) {
                                    switch (viewId) {
                                        case R.id.tv_no:
                                            dismissLoading();
                                            break;
                                        case R.id.tv_yes:
                                            confirm();
                                            break;
                                    }
                                }
							});
				}else {
					confirm();
				}
			}else {
				confirm();
			}

		} else {
			// No unusual-price rule applies, so no limit check is made.
			confirm();
		}
	}

	/**
     * 校验价格、折扣和数量，通过后返回开单数据
     */
    private void confirm() {
		/*散件数量不为0时单价不能为0*/
		if (smallOrderDtl != null && NumberUtils.isNotZero(smallOrderDtl.getSaleQty()) && (!NumberUtils.isNotZero
				(smallOrderDtl.getSalePrice()) )) {
			// A quantity without a price stops the save with a toast naming the goods; the small
			// detail is checked before the big one.
			ToastUtils.showLong(getString(R.string.goods) + "“" + ObjectUtils.toString(smallOrderDtl.getGoodsName()) + "”" + getString(R.string.dialog_price_zero1));
			return;
		}
		/*整件数量不为0时单价不能为0*/
		if (bigOrderDtl != null && NumberUtils.isNotZero(bigOrderDtl
                .getSaleQty())&& (!NumberUtils.isNotZero
				(bigOrderDtl.getSalePrice()) )) {
			ToastUtils.showLong(getString(R.string.goods) + "“" + ObjectUtils.toString(bigOrderDtl.getGoodsName()) + "”" + getString(R.string.dialog_lu_price_zero1));
			return;
		}
        // Return-reason handling runs only when operationType is 41 and billingReturn is set. The
        // chosen reason goes onto every present detail, and the gift details take the sale
        // details' prices.
        if (operationType == 41 && billingReturn) {
            if (BooleanUtils.isTrue(returnReasonRequired) && operationType == 41 &&
                    StringUtils.isEmpty(returnReasonText.getText().toString())) {
                ToastUtils.showLong("退货原因不能为空!");
                return;
            } else {
                if(bigOrderDtl!=null){
					bigOrderDtl.setReturnReason(ObjectUtils.toString(returnReasonText.getText().toString()));
                }
                if(smallOrderDtl!=null){
					smallOrderDtl.setReturnReason(ObjectUtils.toString(returnReasonText.getText().toString()));
                }
				if(bigGiftDtl!=null){
					bigGiftDtl.setReturnReason(ObjectUtils.toString(returnReasonText.getText().toString()));
					if(bigOrderDtl != null){
						bigGiftDtl.setSalePrice(bigOrderDtl.getSalePrice());
					}
				}
				if(smallGiftDtl!=null){
					smallGiftDtl.setReturnReason(ObjectUtils.toString(returnReasonText.getText().toString()));
					if(smallOrderDtl != null){
						smallGiftDtl.setSalePrice(smallOrderDtl.getSalePrice());
					}
				}

            }
        }
        if (smallGiftDtl != null) {
            bigGiftDtl.setGiftType(ObjectUtils.toString(giftTypeText.getText().toString()));
        }
        if (bigGiftDtl != null) {
            smallGiftDtl.setGiftType(ObjectUtils.toString(giftTypeText.getText().toString()));
        }
        // The discount must lie within 1 to 200 here; outside that range a toast is shown and
        // nothing is saved.
        if (NumberUtils.toBigDecimal(discountEdit.getText().toString().trim()).compareTo(BigDecimal.ONE) == -1 || NumberUtils.toBigDecimal(discountEdit.getText().toString().trim()).compareTo(
                new BigDecimal(200)) == 1) {
            ToastUtils.showShort(R.string.discount_tips_two);
        } else {
			if(bigOrderDtl != null) {
				bigOrderDtl.setRemark(ObjectUtils.toString(remarkEdit.getText()));
			}
			if(smallOrderDtl != null) {
				smallOrderDtl.setRemark(ObjectUtils.toString(remarkEdit.getText()));
			}
			if(bigGiftDtl != null) {
				bigGiftDtl.setRemark(ObjectUtils.toString(remarkEdit.getText()));
			}
			if(smallGiftDtl != null) {
				smallGiftDtl.setRemark(ObjectUtils.toString(remarkEdit.getText()));
			}

			// The changed-discount flag is set on both sale details when the effective rate (big
			// first, else small) is non-zero and differs from a non-zero originalDiscountRate.
			if (NumberUtils.isNotZero(bigOrderDtl.getDiscountRate())) {
				if (NumberUtils.isNotZero(originalDiscountRate)&& originalDiscountRate.compareTo(bigOrderDtl.getDiscountRate()) !=0) {
					bigOrderDtl.setIsUpateDiscountRate(true);
					smallOrderDtl.setIsUpateDiscountRate(true);
				}
			}else {

				if (NumberUtils.isNotZero(smallOrderDtl.getDiscountRate()) && (NumberUtils.isNotZero(originalDiscountRate)&&
						originalDiscountRate.compareTo(smallOrderDtl.getDiscountRate()) !=0)) {
					bigOrderDtl.setIsUpateDiscountRate(true);
					smallOrderDtl.setIsUpateDiscountRate(true);
				}
			}


			// Totals are in small units: 2 big and 5 small with luQty 12 gives 29. Gifts are
			// counted the same way, with a missing gift detail counted as 0.
			BigDecimal totalQty = NumberUtils.add(NumberUtils.multiply(bigOrderDtl
					.getSaleQty(), goods.getLuQty()),
					smallOrderDtl.getSaleQty());
            BigDecimal totalGiftQty = NumberUtils.add(NumberUtils.multiply(
                    bigGiftDtl!=null?bigGiftDtl.getSaleQty():BigDecimal.ZERO, goods.getLuQty()), smallGiftDtl
                    !=null ? smallGiftDtl.getSaleQty():BigDecimal.ZERO);
            // Truck stock check. It applies to truck sales without negative inventory when the
            // order is not an owe-goods order, or is one with operationType 2 and finished status.
            // Missing quantities are set to 0 first.
            if( (!orderType.equals(Order.Type.oweGoodsOrder) ||
                    (operationType == 2 && orderStatus != null &&
                            orderStatus.equals(Order.Status.finished))) && truckSale && (!allowNegativeInventory)) {
					if(smallOrderDtl.getSaleQty() == null){
						smallOrderDtl.setSaleQty(BigDecimal.ZERO);
					}
					if (bigOrderDtl.getSaleQty() == null){
						bigOrderDtl.setSaleQty(BigDecimal.ZERO);
					}
                    BigDecimal goodsQty = goods.getQty();/*车存量*/
					// With operationType 2, the quantities already stored on the details are added
					// to the truck stock before comparing, so they count as available again.
					if (operationType == 2) {
                    	if (bigOrderDtl != null && NumberUtils.isNotZero(bigOrderDtl.getQty())) {
                            goodsQty = NumberUtils.add(goodsQty, bigOrderDtl.getQty());
                    	}
                        if (smallOrderDtl != null && NumberUtils.isNotZero(smallOrderDtl.getQty())) {
                            goodsQty = NumberUtils.add(goodsQty, smallOrderDtl.getQty());
                    	}
                        if (bigGiftDtl != null && NumberUtils.isNotZero(bigGiftDtl.getQty())) {
                            goodsQty = NumberUtils.add(goodsQty, bigGiftDtl.getQty());
                        }
                        if (smallGiftDtl != null && NumberUtils.isNotZero(smallGiftDtl.getQty())) {
                            goodsQty = NumberUtils.add(goodsQty, smallGiftDtl.getQty());
                        }
					}

					// 29 sold plus 3 gifts gives 32 which, against a stock of 30, stops the save.
					if (NumberUtils.greaterThan(NumberUtils.add(totalQty, totalGiftQty),
                            goodsQty)) { // 销售量大于车存量

						ToastUtils.showShort(R.string.toast_order_num_beyond_this_car);
						return;
					}
			}
			// Warehouse check for other non-return lines, against availableQty from
			// loadAvailableQty, unless negative sale inventory is allowed.
			if (!truckSale && (!allowSaleNegativeInventory) && !billingReturn && !orderType.equals(Order.Type.returnOrder)
					&& operationType != 41) {/*退货不做库存校验*/

				if(smallOrderDtl.getSaleQty() == null){
					smallOrderDtl.setSaleQty(BigDecimal.ZERO);
				}
				if (bigOrderDtl.getSaleQty() == null){
					bigOrderDtl.setSaleQty(BigDecimal.ZERO);
				}

				BigDecimal availableGoodsQty = availableQty; // 可用量
				if (NumberUtils.greaterThan(NumberUtils.add(totalQty, totalGiftQty),
                        availableGoodsQty)) { // 销售量大于销售库存

					ToastUtils.showShort(R.string.toast_order_num_beyond_sale_qty);
					return;
				}
			}
			// Without the discount feature, each present detail is saved at rate 100, whatever the
			// field showed.
			if(bigOrderDtl != null  && !useDiscountRate){
				bigOrderDtl.setDiscountRate(new BigDecimal(100));
			}
			if(smallOrderDtl != null  && !useDiscountRate){
				smallOrderDtl.setDiscountRate(new BigDecimal(100));
			}
			if(bigGiftDtl != null  && !useDiscountRate){
				bigGiftDtl.setDiscountRate(new BigDecimal(100));
			}
			if(smallGiftDtl != null  && !useDiscountRate){
				smallGiftDtl.setDiscountRate(new BigDecimal(100));
			}
			// Promotion time for the sale details: when a promotion price was picked, the picked
			// promotionTime wins if present. Otherwise, the goods' own time is used when its price
			// source is promotionPrice.
			if(bigOrderDtl != null && priceSource != null && priceSource.equals("promotionPrice")){
				if(StringUtils.isNotEmpty(goods.getTimePromotion())){
					bigOrderDtl.setTimePromotion(goods.getTimePromotion());
				}
			}else if(bigOrderDtl != null && goods != null && (goods.getPriceSource() != null  &&
					goods.getPriceSource().toString().equals("promotionPrice")) && StringUtils.isNotEmpty(goods.getTimePromotion())){
				bigOrderDtl.setTimePromotion(goods.getTimePromotion());
			}
			if(bigOrderDtl != null && StringUtils.isNotEmpty(promotionTime)&& priceSource != null &&
					priceSource.equals("promotionPrice")){
				bigOrderDtl.setTimePromotion(promotionTime);
			}
			else if(bigOrderDtl != null && goods != null && (goods.getPriceSource() != null  &&
					goods.getPriceSource().toString().equals("promotionPrice")) && StringUtils.isNotEmpty(goods.getTimePromotion())){
				bigOrderDtl.setTimePromotion(goods.getTimePromotion());
			}
			if(smallOrderDtl != null && StringUtils.isNotEmpty(promotionTime) && priceSource != null && priceSource.equals("promotionPrice")) {
				smallOrderDtl.setTimePromotion(promotionTime);
			}else if(smallOrderDtl != null && goods != null && (goods.getPriceSource() != null  &&
					goods.getPriceSource().toString().equals("promotionPrice")) && StringUtils.isNotEmpty(goods.getTimePromotion())){
				smallOrderDtl.setTimePromotion(goods.getTimePromotion());
			}

            // The result reuses the launching Intent, so its other extras go back with the updated
            // billing. syncOrderDtls must run first to fold quantities and drop empty details.
            Intent intent = getIntent();
            syncOrderDtls();
            intent.putExtra("billing", billing);
            setResult(RESULT_OK, intent);
            finish();
        }
	}




	
	/**
	 * 按设置把散件数量折算为整件，并写回开单数据
	 */
	private void syncOrderDtls() {
		// With the fold preference on, small quantities are split by luQty: 30 small units with
		// luQty 12 become 2 more big units and 6 small. A missing big detail is created to hold
		// the whole units.
		if (smallOrderDtl != null && billingGoodsQtyChange && NumberUtils.isNotZero(smallOrderDtl.getSaleQty())) {
			BigDecimal saleQtyArray[] = smallOrderDtl.getSaleQty().divideAndRemainder(goods.getLuQty());
				if (bigOrderDtl != null) {
					bigOrderDtl.setSaleQty(NumberUtils.add(bigOrderDtl.getSaleQty(), saleQtyArray[0]));
					smallOrderDtl.setSaleQty(saleQtyArray[1]);
				}else {
					bigOrderDtl = new OrderDtlVo();
					bigOrderDtl.setSaleQty(saleQtyArray[0]);
					smallOrderDtl.setSaleQty(saleQtyArray[1]);
				}
		}
		// Gift quantities are folded the same way.
		if (smallGiftDtl != null && billingGoodsQtyChange && NumberUtils.isNotZero
				(smallGiftDtl.getSaleQty())) {
			BigDecimal saleQtyArray[] = smallGiftDtl.getSaleQty().divideAndRemainder(goods.getLuQty());
			if (bigGiftDtl != null) {
				bigGiftDtl.setSaleQty(NumberUtils.add(bigGiftDtl.getSaleQty(), saleQtyArray[0]));
				smallGiftDtl.setSaleQty(saleQtyArray[1]);
			}else {
				bigGiftDtl = new OrderDtlVo();
				bigGiftDtl.setSaleQty(saleQtyArray[0]);
				smallGiftDtl.setSaleQty(saleQtyArray[1]);
			}
		}
		// Rates are reconciled once more before the details are stored.
		syncDiscountRates();
		// Only details with a non-zero quantity stay in the billing. Zero ones are removed, so
		// clearing a quantity field deletes that part of the line.
		if (NumberUtils.isNotZero(bigOrderDtl.getSaleQty())) {
			billing.setOrderDtlBig(bigOrderDtl);
		}else {
			billing.removeOrderDtlBig();
		}
		if (NumberUtils.isNotZero(smallOrderDtl.getSaleQty())) {
			billing.setOrderDtlSmall(smallOrderDtl);
		}else {
			billing.removeOrderDtlSmall();
		}
		if (bigGiftDtl != null && NumberUtils.isNotZero(bigGiftDtl.getSaleQty())) {
			billing.setGiftBig(bigGiftDtl);
		}else {
			billing.removeGiftBig();
		}
		if (smallGiftDtl != null && NumberUtils.isNotZero(smallGiftDtl.getSaleQty())) {
			billing.setGiftSmall(smallGiftDtl);
		}else {
			billing.removeGiftSmall();
		}
	}
	
	public String getTypeBrandSpec(){
		// Joins category, brand and spec with '/', skipping empty parts. With no spec, the
		// trailing slash is cut, so category A and brand B give A/B.
		String typeBrandSpec = "";

		if(StringUtils.isNotEmpty(goods.getCategoryName())){
			typeBrandSpec = goods.getCategoryName() + "/";
		}
		
		if(StringUtils.isNotEmpty(goods.getBrandName())){
			typeBrandSpec += goods.getBrandName() + "/";
		}
		
		if(StringUtils.isNotEmpty(goods.getSpec())){
			typeBrandSpec += goods.getSpec();
		}else if(typeBrandSpec.length()>0){
			typeBrandSpec = typeBrandSpec.substring(0, typeBrandSpec.length() - 1);
		}
		
		return typeBrandSpec;
	}
	
	public String getEtText(BigDecimal bigDecimal,int ...scale){
    	// Formats a non-zero value without group commas for an edit field. Zero gives an empty
    	// string, so the field appears empty instead of showing 0.
    	String text = "";
    	if(NumberUtils.isNotZero(bigDecimal)){
    		text = NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(bigDecimal,scale).replaceAll(",", "");
    	}
    	return text;
    }
	
	public String getEtText(String str){
		// Applies the same rule to already formatted text: commas are removed, and zero becomes
		// empty.
		String number = str.replaceAll(",", "");
		return NumberUtils.isNotZero(number)?number:"";
	}
	private void startSelector(int title, String selectName, ArrayList<SelectorObject> selectorObjects, int requestCode) {
		// Opens the shared selector with a title resource, the current name to mark and the
		// options; the pick comes back in onActivityResult under requestCode.
		Intent intent = new Intent(this, CommonSelectorActivity.class);
		intent.putExtra("title", title);
		intent.putExtra("name", selectName);
		intent.putExtra("selector", selectorObjects);
		startActivityForResult(intent, requestCode);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancelled picker changes nothing.
		if(resultCode==RESULT_OK){
			String selectName = data.getStringExtra("name");// 选择的名称
			if (requestCode == Common.RETURN_GOODS_REASON) {
				if (selectName != null) {
					returnReasonText.setText(selectName);
				}
            }else if (requestCode == Common.GIFT_TYPE) {
                if (selectName != null) {
                    giftTypeText.setText(selectName);
                }
			}else if (requestCode == 33) {
				// selectedPriceGoods is set before the two setText calls, so the price watchers
				// and recalculateAmounts use the picked prices and keep each field's picked value;
				// it is cleared afterwards. priceSource and promotionTime stay for confirm.
				selectedPriceGoods = (GoodsVo)data.getSerializableExtra("goods");
				if (selectedPriceGoods != null) {
					priceSource = selectedPriceGoods.getPriceSource().toString();
					promotionTime = selectedPriceGoods.getTimePromotion();
					smallPriceEdit.setText(ObjectUtils.toString(NumberFormatUtils.formatToDecimal(selectedPriceGoods.getPrice())));
					bigPriceEdit.setText(ObjectUtils.toString(NumberFormatUtils.formatToDecimal(selectedPriceGoods.getLuPrice())));
					smallPriceEdit.setSelection(smallPriceEdit.getText().toString().length());
					bigPriceEdit.setSelection(bigPriceEdit.getText().toString().length());
					selectedPriceGoods=null;
				}
			}
		}
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Reports the key to the instrumentation before normal handling.
		NBSActionInstrumentation.onKeyDownAction(keyCode, getClass().getName());
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onRestart() {
		// The lifecycle overrides below wrap the superclass call with instrumentation hooks and
		// add no behaviour of their own.
		NBSAppInstrumentation.activityRestartBeginIns(getClass().getName());
		super.onRestart();
		NBSAppInstrumentation.activityRestartEndIns();
	}

	@Override
	protected void onResume() {
		NBSAppInstrumentation.activityResumeBeginIns(getClass().getName());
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
