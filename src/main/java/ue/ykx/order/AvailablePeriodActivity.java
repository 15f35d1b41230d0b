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
import ue.ykx.util.NumberKeyboardManager;
import ue.ykx.util.OrderUtils;

@NBSInstrumented
public class AvailablePeriodActivity extends BaseActivity implements View.OnClickListener {
	private String customerId;
	private BigDecimal availableQty;
	/**
	 * Public trace field paired with the NBSInstrumented annotation on the class.
	 */
	public NBSTraceUnit _nbs_trace;
	private TextView titleText;
	private Order.Type orderType;
	private PullToRefreshSwipeMenuListView listView;
	private CommonAdapter<GoodsStockAvailablePeriod> adapter;
	private TextView goodsNameText;
	private TextView goodsSpecText;
	private NumberKeyboardManager numberKeyboardManager;
	private String approveGiftControl;
	private String approveModifiedPriceControl;
	private EditText smallGiftQtyEdit;
	private TextView priceTypeText;
	private ArrayList<SelectorObject> priceTypeOptions;
	private List<String> priceTypeNames;
	private TextView giftTypeText;
	private ArrayList<SelectorObject> giftTypeOptions;
	private List<String> giftTypeNames;
	private GoodsVo goods;
	// 大单位
	private OrderDtlVo bigUnitDtl;
	// 小单位
	private OrderDtlVo smallUnitDtl;
	// 中单位
	private OrderDtlVo centerUnitDtl;
	// 小单位list
	private List<OrderDtlVo> smallDtlList;
	// 中单位list
	private List<OrderDtlVo> centerDtlList;
	// 大单位list
	private List<OrderDtlVo> bigDtlList;
	/**
	 * Gift lists parallel the sale lists above, one per unit size, so the same unit index picks
	 * matching sale and gift details.
	 */
	private List<OrderDtlVo> smallGiftDtlList;
	private List<OrderDtlVo> centerGiftDtlList;
	private List<OrderDtlVo> bigGiftDtlList;
	private List<GoodsStockAvailablePeriod> availablePeriods;
	private OrderDtlVo smallGiftDtl;
	private OrderDtlVo centerGiftDtl;
	private OrderDtlVo bigGiftDtl;
	private Billing billing;
	private boolean isBillingReturn;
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
	private EditText bigPriceEdit;
	private EditText centerPriceEdit;
	private EditText smallPriceEdit;
	private EditText discountRateEdit;
	private EditText discountAmountEdit;
	private EditText remarkEdit;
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
	private String goodsCode;
	private String defaultGiftType;
	private ReturnReason returnReason;
	private List<RoleAppPermission> rolePermissions;
	private String orderId;
	private int selectedIndex;
	private String goodsId;
	private SelectorObject selectedItem;
	private String deliveryWarehouse;
	private Dialog dialog;
	/**
	 * These flags start in the least restrictive state: prices editable, continuing allowed, not
	 * read-only, and a non-delivery order.
	 */
	private boolean isDeliveryOrder = false;
	private boolean canChangePrice = true;
	/**
	 * True until the first pass has run, so one-time setup can be told apart from later refreshes.
	 */
	private boolean isFirst = true;
	/**
	 * A fixed 100 for converting between percentages and fractions; with the 100% default below, a
	 * rate of 95 gives 95 / 100 = 0.95.
	 */
	private BigDecimal hundred = new BigDecimal(100);
	private BigDecimal currentDiscountRate = new BigDecimal(100);// 默认数量折扣（100%）
	private boolean isCheckedFlag = false;
	private boolean isReadOnly = false;
	/**
	 * Both ratios start at one so that any quantity multiplied or divided by them stays unchanged
	 * until real unit ratios are set, and no division by zero can occur.
	 */
	private BigDecimal bigUnitRatio = BigDecimal.ONE;
	private BigDecimal baseRatio = BigDecimal.ONE;
	private boolean showDetails = true;
	/**
	 * Taken once when the activity object is created; it is not refreshed while the screen stays
	 * open.
	 */
	private Date currentDate = DateUtils.now();
	private boolean hasPriceType = false;
	private boolean isValidated = false;
	private boolean continueAllowed = true;
	private boolean isCreditBillingReturn = false;
	private boolean availablePeriodMode = false;
}
