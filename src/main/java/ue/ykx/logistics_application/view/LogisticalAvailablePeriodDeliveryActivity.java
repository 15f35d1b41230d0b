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
import ue.ykx.util.NumberKeyboardManager;

@NBSInstrumented
public class LogisticalAvailablePeriodDeliveryActivity extends BaseActivity implements View.OnClickListener {
    public NBSTraceUnit _nbs_trace;
    private TextView confirmView;
    private Order.Type orderType;
    private PullToRefreshSwipeMenuListView periodListView;
    private CommonAdapter<GoodsStockAvailablePeriod> periodAdapter;
    private TextView deliveryDateText;
    private TextView goodsNameText;
    private NumberKeyboardManager keyboardManager;
    private String customerId;
    private String customerName;
    private EditText remarkEdit;
    private TextView giftTypeView;
    private ArrayList<SelectorObject> giftTypeOptions;
    private List<String> giftTypes;
    private TextView deliveryOptionView;
    private ArrayList<SelectorObject> deliverySelectorList;
    private List<String> deliveryOptionNames;
    private GoodsVo goodsVo;
    private OrderDtlVo bigOrderDtl;
    private OrderDtlVo centerOrderDtl;
    private OrderDtlVo smallOrderDtl;
    private List<OrderDtlVo> allDtlList;
    private List<OrderDtlVo> addedDtlList;
    private List<OrderDtlVo> bigDtlList;
    private List<OrderDtlVo> deletedDtlList;
    private List<OrderDtlVo> giftDtlList;
    private List<OrderDtlVo> confirmedDtlList;
    private List<GoodsStockAvailablePeriod> availablePeriodList;
    private OrderDtlVo bigGiftDtl;
    private OrderDtlVo centerGiftDtl;
    private OrderDtlVo smallGiftDtl;
    private Billing billing;
    private boolean isDirty;
    private TextView bigSaleQtyText;
    private TextView giftBigSaleQtyText;
    private TextView depositText;
    private TextView discountText;
    private TextView centerUnitView;
    private TextView bigPriceText;
    private TextView middlePriceText;
    private TextView bigUnitText;
    private TextView centerUnitText;
    private TextView totalAmountText;
    private TextView giftCenterSaleQtyText;
    private TextView paymentTermText;
    private TextView orderRemarkText;
    private TextView recentLuPriceText;
    private TextView smallUnitText;
    private EditText addressEdit;
    private EditText contactEdit;
    private EditText carrierEdit;
    private EditText amountEdit;
    private EditText centerPriceEdit;
    private EditText bigPriceEdit;
    private EditText bigShipQtyEdit;
    private EditText centerShipQtyEdit;
    private EditText discountRateEdit;
    private EditText freightEdit;
    private EditText orderDateEdit;
    private String goodsId;
    private String priceSource;
    private int billType;
    private String customerCode;
    private SelectorObject selectedCustomer;
    /**
     * Starts false: the keyboard is treated as hidden until something sets this.
     */
    private boolean isKeyboardShown = false;
    private boolean autoConvertUnits = true;
    private boolean isFirst = true;
    /**
     * Both rates start at 100, so the current rate equals the default until one of them is
     * changed.
     */
    private BigDecimal defaultDiscountRate = new BigDecimal(100);
    private BigDecimal currentDiscountRate = new BigDecimal(100);
    private boolean isTaxIncluded = false;
    private boolean billingReturn = false;
    /**
     * Both ratios start at one, so multiplying a quantity by either leaves it unchanged until a
     * real ratio is set.
     */
    private BigDecimal bigToSmallRatio = BigDecimal.ONE;
    private BigDecimal centerToSmallRatio = BigDecimal.ONE;
    /**
     * Starts true, so the screen is treated as a new, unsaved order with a refresh pending until
     * these flags are changed.
     */
    private boolean isNewOrder = true;
    private boolean isSaved = false;
    private boolean hasPriceType = false;
    private boolean needsRefresh = true;
}
