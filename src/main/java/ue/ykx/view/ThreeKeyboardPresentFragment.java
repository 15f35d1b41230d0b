/*
 * Keyboard panel for entering an order quantity in three units (big, center and small), plus a
 * matching gift quantity for each unit, making six number fields. Callers configure it through the
 * setters before setupKeyboard runs, because the initial texts, unit labels, available-quantity
 * row visibility and load request all read those fields there. Tapping a row highlights it through
 * selectLayout and hands its number view to the base class's setSelectTv. Meanwhile an async task
 * fetches the goods' available quantity, splits it into the three units and shows it. The enter
 * key reports the six texts and the formatted available quantity to the Callback, and the pack-up
 * key reports only nulls.
 */
package ue.ykx.view;

import android.view.View;
import android.widget.TableRow;
import android.widget.TextView;

import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import java.math.BigDecimal;
import java.util.Map;

import org.apache.commons.lang3.BooleanUtils;
import org.apache.commons.lang3.StringUtils;

import ue.core.bas.asynctask.LoadGoodsAvailableQtyAsyncTask;
import ue.core.bas.asynctask.result.LoadGoodsAvailableQtyAsyncTaskResult;
import ue.core.biz.vo.OrderDtlVo;
import ue.core.common.asynctask.AsyncTaskCallback;
import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.common.util.NumberFormatUtils;
import ue.core.common.util.NumberUtils;
import ue.core.common.util.ObjectUtils;
import ue.core.common.util.SharedPreferencesUtils;
import ue.ykx.R;
import ue.ykx.util.FieldLengthLimit;
import ue.ykx.util.ToastUtils;
import ue.ykx.util.YkxTextWatcher;

@NBSInstrumented
public class ThreeKeyboardPresentFragment extends BaseKeyboardFragment {

	/**
	 * Defaults to true, which hides the available-quantity row. It is read only once, in
	 * initNumberInputs, so set it before setupKeyboard.
	 */
	private boolean isCarSale = true;
	/**
	 * Number of small units in one big unit, as the division in loadSaleQty uses it: 130 small
	 * units with luQty 24 give 5 big units and a remainder of 10.
	 */
	private BigDecimal luQty = BigDecimal.ONE;
	/**
	 * Number of small units in one center unit, applied to the remainder left after dividing by
	 * luQty: a remainder of 10 with midQty 6 gives 1 center unit and 4 small units.
	 */
	private BigDecimal midQty = BigDecimal.ONE;
	private String goodsId;
	private String deliveryWarehouse;
	/**
	 * Available quantity as formatted by loadSaleQty. It stays null until the task succeeds with
	 * an availableQty entry, and enterClick passes it on unchanged.
	 */
	private String formattedSaleQty;
	/**
	 * The three unit detail objects supply the sale unit labels. Whether orderDtlBig is null
	 * decides if the unit labels and the available-quantity breakdown are filled in at all.
	 */
	private OrderDtlVo orderDtlSmall;  //最小单位
	private OrderDtlVo orderDtlCenter; //中间单位
	private OrderDtlVo orderDtlBig;    //大单位
	private OrderDtlVo orderDtlBigGift;    //大单位赠送
	private OrderDtlVo orderDtlSmallGift; //最小单位赠送
	private OrderDtlVo orderDtlCenterGift; //中间单位赠送
	/**
	 * Initial texts for the six number views, already stripped of '-' by their setters. An empty
	 * or null value shows as 0.
	 */
	private String numBig;
	private String numCenter;
	private String numSmall;
	private String numBigGift;
	private String numCenterGift;
	private String numSmallGift;
	/**
	 * Sent with the available-quantity request together with goodsId and deliveryWarehouse.
	 */
	private String orderId;
	private TextView bigNumView;
	private TextView centerNumView;
	private TextView smallNumView;
	private TextView bigGiftNumView;
	private TextView centerGiftNumView;
	private TextView smallGiftNumView;
	private Callback callback;
	private TextView saleQtyText; //可用数量
	private TableRow saleQtyRow;//可用数量行
	private View saleQtyLine;//可用数量行上下的line
	private View bigLayout;
	private View centerLayout;
	private View smallLayout;
	private View bigGiftLayout;
	private View centerGiftLayout;
	private View smallGiftLayout;
	/**
	 * Together with giftNumSetting, this decides whether the gift rows are grayed out and left
	 * without click listeners. That happens only when this is true and giftNumSetting equals "1".
	 */
	private boolean isOpenTheGift=false;//默认赠送不开启
	private String giftNumSetting;//赠送开启时是否启用规格

	@Override
	protected void setupKeyboard(View view) {
		super.setupKeyboard(view);
		// Order matters. initLayoutViews calls setSelectTv on the input views, so they must already
		// be assigned, and the load callback writes to saleQtyText, which is looked up here.
		this.initNumberInputs(view);
		this.initLayoutViews(view);
		this.loadSaleQty();
	}

	/**
	 * Looks up the available-quantity row and the six number views, attaches the same input check
	 * to each, seeds them from the num fields, then labels the units. The six watchers differ only
	 * in the view they write back to.
	 */
	private void initNumberInputs(View view) {
		this.saleQtyLine = view.findViewById(R.id.v_line);
		this.saleQtyRow = (TableRow) view.findViewById(R.id.tr_sale_qty);
		this.saleQtyText = (TextView) view.findViewById(R.id.txt_sale_qty);

		// Visibility is decided here alone, so later calls to setIsCarSale do not change it.
		if (isCarSale) {
			saleQtyLine.setVisibility(View.GONE);
			saleQtyRow.setVisibility(View.GONE);
		} else {
			saleQtyLine.setVisibility(View.VISIBLE);
			saleQtyRow.setVisibility(View.VISIBLE);
		}

		this.bigNumView = (TextView) view.findViewById(R.id.txt_num_big);
		// Empty text is replaced by "0" and the watcher returns, so the field is not left blank.
		// Otherwise the text passes through radixPointCheck, and if it exceeds the maximum a toast
		// is shown and the last character is dropped. Writing the result back with setText is how
		// each correction reaches the screen.
		this.bigNumView.addTextChangedListener(new YkxTextWatcher() {
			@Override
			public void input(String text, int start, int lengthBefore, int lengthAfter) {
				if (StringUtils.isEmpty(text)) {
					bigNumView.setText("0");
					return;
				}
				String checkedStr = FieldLengthLimit.radixPointCheck(text);
				if (FieldLengthLimit.isGreaterThanMax(checkedStr)) {
					ToastUtils.showShort(R.string.toast_beyond_max);
					checkedStr = checkedStr.substring(0, checkedStr.length() -1);
				}
				bigNumView.setText(checkedStr);
			}
		});
		// An empty or null numBig shows as 0.
		this.bigNumView.setText(StringUtils.isNotEmpty(this.numBig) ? this.numBig : "0");

		// Same check as the big field, applied to the big gift field. The four fields below repeat
		// it for the center and small rows and their gifts.
		this.bigGiftNumView = (TextView) view.findViewById(R.id.txt_num_big_gift);
		this.bigGiftNumView.addTextChangedListener(new YkxTextWatcher() {
			@Override
			public void input(String text, int start, int lengthBefore, int lengthAfter) {
				if (StringUtils.isEmpty(text)) {
					bigGiftNumView.setText("0");
					return;
				}
				String checkedStr = FieldLengthLimit.radixPointCheck(text);
				if (FieldLengthLimit.isGreaterThanMax(checkedStr)) {
					ToastUtils.showShort(R.string.toast_beyond_max);
					checkedStr = checkedStr.substring(0, checkedStr.length() -1);
				}
				bigGiftNumView.setText(checkedStr);
			}
		});
		this.bigGiftNumView.setText(StringUtils.isNotEmpty(this.numBigGift) ? this.numBigGift : "0");

		this.centerNumView = (TextView) view.findViewById(R.id.txt_num_center);
		this.centerNumView.addTextChangedListener(new YkxTextWatcher() {
			@Override
			public void input(String text, int start, int lengthBefore, int lengthAfter) {
				if (StringUtils.isEmpty(text)) {
					centerNumView.setText("0");
					return;
				}
				String checkedStr = FieldLengthLimit.radixPointCheck(text);
				if (FieldLengthLimit.isGreaterThanMax(checkedStr)) {
					ToastUtils.showShort(R.string.toast_beyond_max);
					checkedStr = checkedStr.substring(0, checkedStr.length() -1);
				}
				centerNumView.setText(checkedStr);
			}
		});
		this.centerNumView.setText(StringUtils.isNotEmpty(this.numCenter) ? this.numCenter : "0");

		this.centerGiftNumView = (TextView) view.findViewById(R.id.txt_num_center_gift);
		this.centerGiftNumView.addTextChangedListener(new YkxTextWatcher() {
			@Override
			public void input(String text, int start, int lengthBefore, int lengthAfter) {
				if (StringUtils.isEmpty(text)) {
					centerGiftNumView.setText("0");
					return;
				}
				String checkedStr = FieldLengthLimit.radixPointCheck(text);
				if (FieldLengthLimit.isGreaterThanMax(checkedStr)) {
					ToastUtils.showShort(R.string.toast_beyond_max);
					checkedStr = checkedStr.substring(0, checkedStr.length() -1);
				}
				centerGiftNumView.setText(checkedStr);
			}
		});
		this.centerGiftNumView.setText(StringUtils.isNotEmpty(this.numCenterGift) ? this.numCenterGift : "0");

		this.smallNumView = (TextView) view.findViewById(R.id.txt_num_small);
		this.smallNumView.addTextChangedListener(new YkxTextWatcher() {
			@Override
			public void input(String text, int start, int lengthBefore, int lengthAfter) {
				if (StringUtils.isEmpty(text)) {
					smallNumView.setText("0");
					return;
				}
				String checkedStr = FieldLengthLimit.radixPointCheck(text);
				if (FieldLengthLimit.isGreaterThanMax(checkedStr)) {
					ToastUtils.showShort(R.string.toast_beyond_max);
					checkedStr = checkedStr.substring(0, checkedStr.length() -1);
				}
				smallNumView.setText(checkedStr);
			}
		});
		this.smallNumView.setText(StringUtils.isNotEmpty(this.numSmall) ? this.numSmall : "0");

		this.smallGiftNumView = (TextView) view.findViewById(R.id.txt_num_small_gift);
		this.smallGiftNumView.addTextChangedListener(new YkxTextWatcher() {
			@Override
			public void input(String text, int start, int lengthBefore, int lengthAfter) {
				if (StringUtils.isEmpty(text)) {
					smallGiftNumView.setText("0");
					return;
				}
				String checkedStr = FieldLengthLimit.radixPointCheck(text);
				if (FieldLengthLimit.isGreaterThanMax(checkedStr)) {
					ToastUtils.showShort(R.string.toast_beyond_max);
					checkedStr = checkedStr.substring(0, checkedStr.length() -1);
				}
				smallGiftNumView.setText(checkedStr);
			}
		});
		this.smallGiftNumView.setText(StringUtils.isNotEmpty(this.numSmallGift) ? this.numSmallGift : "0");

		TextView tvUnitBig = (TextView) view.findViewById(R.id.txt_unit_big);
		TextView tvUnitCenter = (TextView) view.findViewById(R.id.txt_unit_center);
		TextView tvUnitSmall = (TextView) view.findViewById(R.id.txt_unit_small);
		TextView tvUnitBigGift = (TextView) view.findViewById(R.id.txt_unit_big);
		TextView tvUnitCenterGift = (TextView) view.findViewById(R.id.txt_unit_center);
		TextView tvUnitSmallGift = (TextView) view.findViewById(R.id.txt_unit_small);
		// Unit labels are set only when orderDtlBig is present. Inside, orderDtlCenter and
		// orderDtlSmall are read without their own null checks, so all three must be set together.
		// An empty sale unit leaves the label from the layout as it is.
		if(this.orderDtlBig != null) {
			if(StringUtils.isNotEmpty(this.orderDtlBig.getSaleUnit())) {
				tvUnitBig.setText(this.orderDtlBig.getSaleUnit());
				tvUnitBigGift.setText(this.orderDtlBig.getSaleUnit());
			}
			if(StringUtils.isNotEmpty(this.orderDtlCenter.getSaleUnit())) {
				tvUnitCenter.setText(this.orderDtlCenter.getSaleUnit());
				tvUnitCenterGift.setText(this.orderDtlCenter.getSaleUnit());
			}
			if(StringUtils.isNotEmpty(this.orderDtlSmall.getSaleUnit())) {
				tvUnitSmall.setText(this.orderDtlSmall.getSaleUnit());
				tvUnitSmallGift.setText(this.orderDtlSmall.getSaleUnit());
			}
		}

		// Provisional selection: initLayoutViews, which runs next, replaces it with the configured
		// default.
		this.setSelectTv(this.bigGiftNumView);
	}

	/**
	 * Finds the six row layouts, applies the gift settings to the gift rows, makes the number rows
	 * clickable, and picks the initially selected row.
	 */
	private void initLayoutViews(View view) {
		this.bigLayout = view.findViewById(R.id.layout_big);
		this.centerLayout = view.findViewById(R.id.layout_center);
		this.smallLayout = view.findViewById(R.id.layout_small);
		this.bigGiftLayout = view.findViewById(R.id.layout_big_gift);
		this.centerGiftLayout = view.findViewById(R.id.layout_center_gift);
		this.smallGiftLayout = view.findViewById(R.id.layout_small_gift);
		// Both gift settings come from the "user" preferences. A missing key means gifts are off
		// and the spec setting is empty.
		this.isOpenTheGift = SharedPreferencesUtils.getBoolean(this.getApplication(),"user","is_open_the_gift", false);
		this.giftNumSetting = SharedPreferencesUtils.getString(this.getApplication(),"user","is_open_the_gift_num","");
		// When gifts are on and the setting is "1", the gift rows are painted gray and get no
		// click listener, so onClick never sees their ids. In every other case they are selectable
		// like the number rows.
		if(BooleanUtils.isTrue(isOpenTheGift)&&StringUtils.isNotEmpty(giftNumSetting)&&giftNumSetting.equals("1")){
			this.bigGiftLayout.setBackgroundResource(R.color.background_gray);
			this.centerGiftLayout.setBackgroundResource(R.color.background_gray);
			this.smallGiftLayout.setBackgroundResource(R.color.background_gray);
		}else {
			this.bigGiftLayout.setOnClickListener(this);
			this.centerGiftLayout.setOnClickListener(this);
			this.smallGiftLayout.setOnClickListener(this);
		}

		this.bigLayout.setOnClickListener(this);
		this.centerLayout.setOnClickListener(this);
		this.smallLayout.setOnClickListener(this);

		// Runs after the gift block and picks the big or small gift row; when the gift rows are
		// grayed out, the big or small number row instead, so the gray stays.
		boolean  defaultBigNumPrint = SharedPreferencesUtils.getBoolean(this.getActivity(),"user","is_default_big_num_print",true);
		if(BooleanUtils.isTrue(isOpenTheGift)&&StringUtils.isNotEmpty(giftNumSetting)&&giftNumSetting.equals("1")){
			(defaultBigNumPrint ? this.bigLayout : this.smallLayout).setBackgroundResource(R.drawable.et_select_back);
			this.setSelectTv(defaultBigNumPrint ? this.bigNumView : this.smallNumView);
		}else if(defaultBigNumPrint) {
			this.bigGiftLayout.setBackgroundResource(R.drawable.et_select_back);
			this.smallGiftLayout.setBackgroundResource(R.color.main_background);
			this.setSelectTv(this.bigGiftNumView);
		}else{
			this.bigGiftLayout.setBackgroundResource(R.color.main_background);
			this.smallGiftLayout.setBackgroundResource(R.drawable.et_select_back);
			this.setSelectTv(this.smallGiftNumView);
		}
	}

	/**
	 * Starts the available-quantity request; the callback fills saleQtyText, which
	 * initNumberInputs has already looked up. A non-success status leaves the text untouched. A
	 * null result, an empty map or a missing availableQty shows the sale_qty_null string.
	 */
	private void loadSaleQty() {
		LoadGoodsAvailableQtyAsyncTask mLoadGoodsAvailableQtyAsyncTask =
				new LoadGoodsAvailableQtyAsyncTask(getActivity(), goodsId, orderId, deliveryWarehouse);
		mLoadGoodsAvailableQtyAsyncTask.setAsyncTaskCallback(new AsyncTaskCallback<LoadGoodsAvailableQtyAsyncTaskResult>() {
			@Override
			public void action(LoadGoodsAvailableQtyAsyncTaskResult result) {
				if (result != null) {
					if (result.getStatus() == AsyncTaskResult.SUCCESS) {
						Map goods = result.getGoods();
						if (goods != null && goods.size() > 0) {
							if (goods.get("availableQty") != null) {
								BigDecimal qty = NumberUtils.toBigDecimal(ObjectUtils.toString(goods.get("availableQty")));
								formattedSaleQty = NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(qty);
								// 显示可用库存
								if (!NumberUtils.isNotZero(luQty)) {
									luQty = BigDecimal.ONE;
								}
								if (!NumberUtils.isNotZero(midQty)) {
									midQty = BigDecimal.ONE;
								}
								// Splits the total into units: with qty 130, luQty 24 and midQty
								// 6, bigQty is [5, 10] and centerQty is [1, 4]. That is shown as
								// 5, 1 and 4, each followed by its unit's sale unit.
								BigDecimal[] bigQty = qty.divideAndRemainder(luQty);
								BigDecimal[] centerQty = bigQty[1].divideAndRemainder(midQty);
								String txt = "";
								// Without orderDtlBig the row is set to empty text rather than to
								// the sale_qty_null message.
								if(orderDtlBig != null) {
									txt = NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(bigQty[0]) + orderDtlBig.getSaleUnit() +
											NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(centerQty[0]) + orderDtlCenter.getSaleUnit() +
											NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(centerQty[1]) + orderDtlSmall.getSaleUnit();
								} else {
									txt = "";
								}
								saleQtyText.setText(ObjectUtils.toString(txt));
							} else {
								saleQtyText.setText(R.string.sale_qty_null);
							}
						} else {
							saleQtyText.setText(R.string.sale_qty_null);
						}
					}
				} else {
					saleQtyText.setText(R.string.sale_qty_null);
				}
			}
		});
		mLoadGoodsAvailableQtyAsyncTask.execute();
	}

	/**
	 * Bracketed by the instrumentation enter and exit calls, with the base class onClick running
	 * first. A row id then moves both the highlight and the input target to that row. Gift row ids
	 * arrive only when initLayoutViews attached listeners to them.
	 */
	@Override
	public void onClick(View v) {
		NBSActionInstrumentation.onClickEventEnter(v, this);
		super.onClick(v);
		switch (v.getId()) {
			case R.id.layout_big:
				this.selectLayout(this.bigLayout);
				this.setSelectTv(this.bigNumView);
				break;
			case R.id.layout_big_gift:
				this.selectLayout(this.bigGiftLayout);
				this.setSelectTv(this.bigGiftNumView);
				break;
			case R.id.layout_center:
				this.selectLayout(this.centerLayout);
				this.setSelectTv(this.centerNumView);
				break;
			case R.id.layout_center_gift:
				this.selectLayout(this.centerGiftLayout);
				this.setSelectTv(this.centerGiftNumView);
				break;
			case R.id.layout_small:
				this.selectLayout(this.smallLayout);
				this.setSelectTv(this.smallNumView);
				break;
			case R.id.layout_small_gift:
				this.selectLayout(this.smallGiftLayout);
				this.setSelectTv(this.smallGiftNumView);
				break;
			default:
				break;
		}
		NBSActionInstrumentation.onClickEventExit();
	}

	/**
	 * Resets all six rows before highlighting the chosen one, so only that row carries the
	 * selection background. Gift rows return to gray rather than the plain background while the
	 * gift spec setting is on, matching initLayoutViews.
	 */
	private void selectLayout(View selected) {
		this.bigLayout.setBackgroundResource(R.color.main_background);
		this.centerLayout.setBackgroundResource(R.color.main_background);
		this.smallLayout.setBackgroundResource(R.color.main_background);
		int giftBackground = BooleanUtils.isTrue(isOpenTheGift) && "1".equals(giftNumSetting)
				? R.color.background_gray : R.color.main_background;
		this.bigGiftLayout.setBackgroundResource(giftBackground);
		this.centerGiftLayout.setBackgroundResource(giftBackground);
		this.smallGiftLayout.setBackgroundResource(giftBackground);
		selected.setBackgroundResource(R.drawable.et_select_back);
	}

	/**
	 * Hands over the six current texts (big, center and small, then the three gifts) plus
	 * formattedSaleQty, and returns whatever the callback returns. TextView text converted with
	 * toString is never null.
	 */
	@Override
	public boolean enterClick(View v) {
		String _num_big = this.bigNumView.getText().toString();
		String _num_center = this.centerNumView.getText().toString();
		String _num_small = this.smallNumView.getText().toString();
		String _num_big_gift = this.bigGiftNumView.getText().toString();
		String _num_center_gift = this.centerGiftNumView.getText().toString();
		String _num_small_gift = this.smallGiftNumView.getText().toString();
		return this.callback.callback(_num_big, _num_center, _num_small, _num_big_gift, _num_center_gift, _num_small_gift, this.formattedSaleQty);
	}

	@Override
	public boolean packUpClick(View v) {
		return this.callback.callback(null, null, null, null, null, null, null);
	}

	/**
	 * Must be called before setupKeyboard, because the row visibility is decided only there.
	 */
	public void setIsCarSale(boolean isCarSale) {
		this.isCarSale = isCarSale;
	}

	public void setGoodsId(String goodsId) {
		this.goodsId = goodsId;
	}

	public void setDeliveryWarehouse(String deliveryWarehouse) {
		this.deliveryWarehouse = deliveryWarehouse;
	}

	/**
	 * Small units per big unit for the available-quantity split. A value that
	 * NumberUtils.isNotZero rejects is replaced by one when the load finishes.
	 */
	public void setLuQty(BigDecimal luQty) {
		this.luQty = luQty;
	}
	public void setMidQty(BigDecimal midQty) {
		this.midQty = midQty;
	}

	/**
	 * The unit detail setters must be called before setupKeyboard so the unit labels and the
	 * available-quantity text can use them.
	 */
	public void setOrderDtlSmall(OrderDtlVo orderDtlSmall) {
		this.orderDtlSmall = orderDtlSmall;
	}

	public void setOrderDtlCenter(OrderDtlVo orderDtlCenter) {
		this.orderDtlCenter = orderDtlCenter;
	}

	public void setOrderDtlBig(OrderDtlVo orderDtlBig) {
		this.orderDtlBig = orderDtlBig;
	}
	public void setOrderDtlSmallGift(OrderDtlVo orderDtlSmallGift) {
		this.orderDtlSmallGift = orderDtlSmallGift;
	}
	public void setOrderDtlCenterGift(OrderDtlVo orderDtlCenterGift) {
		this.orderDtlCenterGift = orderDtlCenterGift;
	}
	public void setOrderDtlBigGift(OrderDtlVo orderDtlBigGift) {
		this.orderDtlBigGift = orderDtlBigGift;
	}

	/**
	 * A null argument is ignored and keeps the previous value. Otherwise omitZero runs first and
	 * then every '-' is removed, so the view never starts with a minus sign. Only the value
	 * present when setupKeyboard runs reaches the view.
	 */
	public void setNumBig(String numBig) {
		if (numBig != null) {
			this.numBig = FieldLengthLimit.omitZero(numBig).replace("-", "");
		}
	}

	/**
	 * Same handling as setNumBig, for the center field; the following four setters repeat it for
	 * the small and gift fields.
	 */
	public void setNumCenter(String numCenter) {
		if (numCenter != null) {
			this.numCenter = FieldLengthLimit.omitZero(numCenter).replace("-", "");
		}
	}

	public void setNumSmall(String numSmall) {
		if (numSmall != null) {
			this.numSmall = FieldLengthLimit.omitZero(numSmall).replace("-", "");
		}
	}

	public void setNumBigGift(String numBigGift) {
		if (numBigGift != null) {
			this.numBigGift = FieldLengthLimit.omitZero(numBigGift).replace("-", "");
		}
	}

	public void setNumCenterGift(String numCenterGift) {
		if (numCenterGift != null) {
			this.numCenterGift = FieldLengthLimit.omitZero(numCenterGift).replace("-", "");
		}
	}

	public void setNumSmallGift(String numSmallGift) {
		if (numSmallGift != null) {
			this.numSmallGift = FieldLengthLimit.omitZero(numSmallGift).replace("-", "");
		}
	}

	public String getmOrderId() {
		return orderId;
	}

	/**
	 * Order id sent with the available-quantity request; set it before setupKeyboard starts the
	 * load.
	 */
	public void setmOrderId(String orderId) {
		this.orderId = orderId;
	}

	/**
	 * Must be set before either keyboard key is pressed, since enterClick and packUpClick call it
	 * directly.
	 */
	public void setCallback(Callback callback) {
		this.callback = callback;
	}

	@Override
	public int getLayoutId() {
		// This layout must contain every view id looked up in initNumberInputs and
		// initLayoutViews.
		return R.layout.fragment_three_keyboard_present;
	}

	/**
	 * Receives either the six field texts and the formatted available quantity from enterClick, or
	 * seven nulls from packUpClick. Its boolean becomes the key handler's return value.
	 */
	public interface Callback {
		public boolean callback(String _num_big, String _num_center, String _num_small, String _num_big_gift, String _num_center_gift, String _num_small_gift, String formattedSaleQty);
	}

}
