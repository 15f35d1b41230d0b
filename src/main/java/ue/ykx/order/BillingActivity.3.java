package ue.ykx.order;

import android.content.Intent;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.widget.TextView;
import com.handmark.pulltorefresh.library.PullToRefreshSwipeMenuListView;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.BooleanUtils;
import org.apache.commons.lang3.StringUtils;
import ue.core.bas.asynctask.LoadGiftTypeDetailAsyncTask;
import ue.core.bas.asynctask.result.LoadGiftTypeDetailAsyncTaskResult;
import ue.core.bas.entity.Customer;
import ue.core.bas.entity.GiftType;
import ue.core.bas.entity.Goods;
import ue.core.bas.vo.GoodsVo;
import ue.core.biz.entity.Order;
import ue.core.biz.vo.OrderDtlVo;
import ue.core.biz.vo.OrderStockDtlVo;
import ue.core.biz.vo.OrderVo;
import ue.core.common.asynctask.AsyncTaskCallback;
import ue.core.common.util.NumberUtils;
import ue.core.common.util.PrincipalUtils;
import ue.core.common.util.SharedPreferencesUtils;
import ue.ykx.R;
import ue.ykx.YkxApplication;
import ue.ykx.base.BaseActivity;
import ue.ykx.order.dao.Billing;
import ue.ykx.order.dao.Record;
import ue.ykx.util.EditListHandler;
import ue.ykx.util.LoadErrorViewManager;
import ue.ykx.util.NewBillingActivityUtil;
import ue.ykx.util.NumberKeyboardManager;
import ue.ykx.util.OrderUtils;
import ue.ykx.util.ScreenManager;
import ue.ykx.view.OrderButton;

@NBSInstrumented
public class BillingActivity extends BaseActivity implements View.OnClickListener, EditListHandler.ActionControl{

    private NumberKeyboardManager numberKeyboardManager;

    private Customer   customer;
    private PullToRefreshSwipeMenuListView listView;
    private List<Record> records;
    private OrderVo order;
    private List<Billing> billings;
    private ScreenManager screenManager;

    private LoadErrorViewManager loadErrorViewManager;
    private OrderButton orderButton;
    private int orderType;
    private int billingType = 0;
    private TextView allTextView;
    /**
     * Taken from an existing order's return flag; left false for new orders.
     */
    private boolean billingReturn = false;
    private boolean isApproveMode = false;

    private boolean isAmend = false;
    private int billingSource = 0;

    /**
     * Set from the "tag" extra in initData: true only when it equals 1.
     */
    private Boolean fromCarSales = false;

    /**
     * Replaced by the loaded gift type's own type once loadGiftType returns a result.
     */
    private String defaultGiftType2 = "标准";

    private GiftType giftType;

    public DrawerLayout mDrawerLayout;

    private String billingReturnFlag = null;
    private void initData() {
        YkxApplication application = (YkxApplication) getApplication();
        Intent intent = getIntent();
        orderType = intent.getIntExtra("type", -1);
        // billingType keeps the type passed in, even when orderType is later forced to 41 for an
        // existing return order.
        billingType =orderType;
        isAmend = intent.getBooleanExtra("isAmend",false);
        isApproveMode = intent.getBooleanExtra("tag", false);
        if(isApproveMode){
            loadCarSalesWarehouse();
        }
        // Only a "tag" value of 1 marks the order as coming from car sales. A missing extra reads
        // as 0 and clears the flag.
        billingSource = intent.getIntExtra("tag", 0);
        if (billingSource == 1) {
            fromCarSales = true;
        } else {
            fromCarSales = false;
        }
        customer = (Customer) intent.getSerializableExtra("customer");
        order = (OrderVo) intent.getSerializableExtra("order");
        billingReturnFlag = intent.getStringExtra("is_billing_return");
        // The detail list is handed over through the application object and cleared right after
        // reading, so a later opening of this screen does not pick up stale details.
        List<OrderDtlVo> orderDetailList = application.getOrderDetailsList();
        application.setOrderDetailsList(null);

        if (order == null) {
            order = new OrderVo();
            // A new order's type follows the incoming type: 41 gives a return order, 82 an
            // owe-goods order, anything else (including the missing-extra default of -1) a sales
            // order.
            order.setIsReturn(orderType == 41);

            if (orderType == 41) {
                order.setType(Order.Type.returnOrder);
            } else if (orderType == 82) {
                order.setType(Order.Type.oweGoodsOrder);
            } else {
                order.setType(Order.Type.salesOrder);
            }

            if (customer != null) {
                order.setCustomer(customer.getId());
                order.setCustomerName(customer.getName());
                // A new order counts as a truck sale exactly when a last warehouse is remembered.
                // Only otherwise does it take the customer's delivery warehouse.
                order.setIsTruckSale(hasLastWarehouse());
                if(customer.getLastTradeDate() != null){
                    // The order button is set up differently depending on whether the customer has
                    // traded before.
                    initOrderButton(true);
                }else{
                    initOrderButton(false);
                }
                if (!hasLastWarehouse()) {
                    order.setDeliveryWarehouse(customer.getDeliveryWarehouse());   //初始化发货仓库
                }
                if(StringUtils.isNotEmpty(billingReturnFlag)){
                    // Customer details are loaded only for the exact flag "return". Any other
                    // non-empty value does nothing.
                    if("return".equals(billingReturnFlag)){
                        loadCustomerDetails();
                    }


                }
            }
            // A new order starts with a total of zero. An existing order keeps its own total.
            order.setTotalMoney(BigDecimal.ZERO);
        } else {
            initOrderButton(false);
            // The yet-record view is hidden whenever an existing order is being edited.
            findViewById(R.id.tv_yet_record).setVisibility(View.GONE);
            billingReturn = order.getIsReturn();
            // A null return flag counts as not a return. A return order switches orderType to 41
            // so the rest of the screen treats it as one.
            if (BooleanUtils.isTrue(billingReturn)) {
                orderType = 41;
            }
        }

        billings = new ArrayList<>();

        // No detail list leaves billings empty, and grouping is skipped.
        if (orderDetailList != null) {
            for (OrderDtlVo detail : orderDetailList) {
                // getBilling returns the billing already built for this goods id, so several
                // details of one goods merge into a single Billing across unit and gift slots.
                Billing billing = getBilling(detail.getGoods());

                billing.setPackagePromotionId(detail.getPackagePromotion());

                // Dated details outside a package promotion are summed into the goods' existing
                // slot. If the big slot already holds 2 and this detail brings 3, the slot is
                // rebuilt from the detail with quantity 5. A zero or missing earlier quantity
                // means the detail's own quantity is used.
                if (StringUtils.isNotEmpty(detail.getProductionDate()) && StringUtils.isEmpty(detail.getPackagePromotion())) {
                    if (BooleanUtils.isTrue(detail.getIsGift())) {

                        // Unit rule used throughout: the sale unit equals the large unit under
                        // bulk, entire or three-unit sales gives the big slot. The sale unit
                        // equals the middle unit under three-unit sales gives the center slot.
                        // Anything else gives the small slot.
                        if (StringUtils.equals(detail.getSaleUnit(), detail.getLuUnit()) && detail.getSaleMode() != null && (Goods.SaleMode.bulkSales.equals(detail.getSaleMode()) || Goods.SaleMode.entireSales.equals(detail.getSaleMode()) || Goods.SaleMode.threeUnitSales.equals(detail.getSaleMode()))) {
                            BigDecimal saleQty_1 = BigDecimal.ZERO;
                            if (billing != null && billing.getGiftBig() != null && NumberUtils.isNotZero(billing.getGiftBig().getSaleQty())) {
                                saleQty_1 = billing.getGiftBig().getSaleQty();
                            }
                            // The slot is built by OrderUtils from the detail. Price, discount,
                            // return reason, gift type and remark are then copied across so the
                            // merged line keeps the latest detail's values.
                            OrderDtlVo orderDetailBig = OrderUtils.getGiftBig(detail);
                            orderDetailBig.setSalePrice(detail.getSalePrice());
                            orderDetailBig.setDiscountRate(detail.getDiscountRate());
                            orderDetailBig.setReturnReason(detail.getReturnReason());
                            orderDetailBig.setGiftType(detail.getGiftType());
                            orderDetailBig.setRemark(detail.getRemark());
                            if (NumberUtils.isNotZero(saleQty_1)) {
                                orderDetailBig.setSaleQty(NumberUtils.add(detail.getSaleQty(), saleQty_1));
                                billing.setGiftBig(orderDetailBig);
                            }else{
                                orderDetailBig.setSaleQty(detail.getSaleQty());
                                billing.setGiftBig(orderDetailBig);
                            }
                        } else if (StringUtils.equals(detail.getSaleUnit(), detail.getMidUnit()) && detail.getSaleMode() != null && Goods.SaleMode.threeUnitSales.equals(detail.getSaleMode())) {
                            BigDecimal saleQty_2 = BigDecimal.ZERO;
                            if (billing != null && billing.getGiftCenter() != null && NumberUtils.isNotZero(billing.getGiftCenter().getSaleQty())) {
                                saleQty_2 = billing.getGiftCenter().getSaleQty();
                            }
                            OrderDtlVo orderDetailCenter = OrderUtils.getGiftCenter(detail);
                            orderDetailCenter.setSalePrice(detail.getSalePrice());
                            orderDetailCenter.setDiscountRate(detail.getDiscountRate());
                            orderDetailCenter.setGiftType(detail.getGiftType());
                            orderDetailCenter.setReturnReason(detail.getReturnReason());
                            orderDetailCenter.setRemark(detail.getRemark());
                            if (NumberUtils.isNotZero(saleQty_2)) {
                                orderDetailCenter.setSaleQty(NumberUtils.add(detail.getSaleQty(), saleQty_2));
                                billing.setGiftCenter(orderDetailCenter);
                            }else{
                                orderDetailCenter.setSaleQty(detail.getSaleQty());
                                billing.setGiftCenter(orderDetailCenter);
                            }
                        } else {
                            BigDecimal saleQty_3 = BigDecimal.ZERO;
                            if (billing != null && billing.getGiftSmall() != null && NumberUtils.isNotZero(billing.getGiftSmall().getSaleQty())) {
                                saleQty_3 = billing.getGiftSmall().getSaleQty();
                            }
                            OrderDtlVo orderDetailSmall = OrderUtils.getGiftSmall(detail);
                            orderDetailSmall.setSalePrice(detail.getSalePrice());
                            orderDetailSmall.setDiscountRate(detail.getDiscountRate());
                            orderDetailSmall.setGiftType(detail.getGiftType());
                            orderDetailSmall.setReturnReason(detail.getReturnReason());
                            orderDetailSmall.setRemark(detail.getRemark());
                            if (NumberUtils.isNotZero(saleQty_3)) {
                                orderDetailSmall.setSaleQty(NumberUtils.add(detail.getSaleQty(), saleQty_3));
                                billing.setGiftSmall(orderDetailSmall);
                            }else{
                                orderDetailSmall.setSaleQty(detail.getSaleQty());
                                billing.setGiftSmall(orderDetailSmall);
                            }
                        }
                    } else {

                        if (StringUtils.equals(detail.getSaleUnit(), detail.getLuUnit()) && detail.getSaleMode() != null && (Goods.SaleMode.bulkSales.equals(detail.getSaleMode()) || Goods.SaleMode.entireSales.equals(detail.getSaleMode()) || Goods.SaleMode.threeUnitSales.equals(detail.getSaleMode()))) {
                            BigDecimal saleQty_4 = BigDecimal.ZERO;
                            if (billing != null && billing.getOrderDtlBig() != null && NumberUtils.isNotZero(billing.getOrderDtlBig().getSaleQty())) {
                                saleQty_4 = billing.getOrderDtlBig().getSaleQty();
                            }
                            OrderDtlVo orderDetailBig = OrderUtils.getOrderDtlBig(detail);
                            orderDetailBig.setSalePrice(detail.getSalePrice());
                            orderDetailBig.setDiscountRate(detail.getDiscountRate());
                            orderDetailBig.setRemark(detail.getRemark());
                            orderDetailBig.setReturnReason(detail.getReturnReason());
                            if (NumberUtils.isNotZero(saleQty_4)) {
                                orderDetailBig.setSaleQty(NumberUtils.add(detail.getSaleQty(), saleQty_4));
                                billing.setOrderDtlBig(orderDetailBig);
                            }else{
                                orderDetailBig.setSaleQty(detail.getSaleQty());
                                billing.setOrderDtlBig(orderDetailBig);
                            }
                        } else if (StringUtils.equals(detail.getSaleUnit(), detail.getMidUnit()) && detail.getSaleMode() != null && Goods.SaleMode.threeUnitSales.equals(detail.getSaleMode())) {
                            BigDecimal saleQty_5 = BigDecimal.ZERO;
                            if (billing != null && billing.getOrderDtlCenter() != null && NumberUtils.isNotZero(billing.getOrderDtlCenter().getSaleQty())) {
                                saleQty_5 = billing.getOrderDtlCenter().getSaleQty();
                            }
                            OrderDtlVo orderDetailCenter = OrderUtils.getOrderDtlCenter(detail);
                            orderDetailCenter.setSalePrice(detail.getSalePrice());
                            orderDetailCenter.setDiscountRate(detail.getDiscountRate());
                            orderDetailCenter.setRemark(detail.getRemark());
                            orderDetailCenter.setReturnReason(detail.getReturnReason());
                            if (NumberUtils.isNotZero(saleQty_5)) {
                                orderDetailCenter.setSaleQty(NumberUtils.add(detail.getSaleQty(), saleQty_5));
                                billing.setOrderDtlCenter(orderDetailCenter);
                            }else{
                                orderDetailCenter.setSaleQty(detail.getSaleQty());
                                billing.setOrderDtlCenter(orderDetailCenter);
                            }
                        } else {
                            BigDecimal saleQty_6 = BigDecimal.ZERO;
                            if (billing != null && billing.getOrderDtlSmall() != null && NumberUtils.isNotZero(billing.getOrderDtlSmall().getSaleQty())) {
                                saleQty_6 = billing.getOrderDtlSmall().getSaleQty();
                            }

                            OrderDtlVo orderDetailSmall = OrderUtils.getOrderDtlSmall(detail);
                            orderDetailSmall.setSalePrice(detail.getSalePrice());
                            orderDetailSmall.setDiscountRate(detail.getDiscountRate());
                            orderDetailSmall.setRemark(detail.getRemark());
                            orderDetailSmall.setReturnReason(detail.getReturnReason());
                            if (NumberUtils.isNotZero(saleQty_6)) {
                                orderDetailSmall.setSaleQty(NumberUtils.add(detail.getSaleQty(), saleQty_6));
                                billing.setOrderDtlSmall(orderDetailSmall);
                            }else{
                                orderDetailSmall.setSaleQty(detail.getSaleQty());
                                billing.setOrderDtlSmall(orderDetailSmall);
                            }
                        }
                    }
                } else {
                    // Undated or package-promotion details replace the slot outright with the
                    // detail itself, so a later detail for the same goods and unit overwrites an
                    // earlier one instead of adding to it.
                    if (BooleanUtils.isTrue(detail.getIsGift())) {

                        if (StringUtils.equals(detail.getSaleUnit(), detail.getLuUnit()) && detail.getSaleMode() != null && (Goods.SaleMode.bulkSales.equals(detail.getSaleMode()) || Goods.SaleMode.entireSales.equals(detail.getSaleMode()) || Goods.SaleMode.threeUnitSales.equals(detail.getSaleMode()))) {
                            billing.setGiftBig(detail);
                        } else if (StringUtils.equals(detail.getSaleUnit(), detail.getMidUnit()) && detail.getSaleMode() != null && detail.getSaleMode().equals(Goods.SaleMode.threeUnitSales)) {
                            billing.setGiftCenter(detail);
                        } else {
                            // A package-promotion detail that matches neither big nor center is
                            // still stored in the big slot, never the small one.
                            if (StringUtils.isNotEmpty(detail.getPackagePromotion())) {
                                billing.setGiftBig(detail);
                            } else {
                                billing.setGiftSmall(detail);
                            }
                        }
                    } else {
                        if (StringUtils.equals(detail.getSaleUnit(), detail.getLuUnit()) && detail.getSaleMode() != null && (Goods.SaleMode.bulkSales.equals(detail.getSaleMode()) || Goods.SaleMode.entireSales.equals(detail.getSaleMode()) || Goods.SaleMode.threeUnitSales.equals(detail.getSaleMode()))) {
                            billing.setOrderDtlBig(detail);
                        } else if (StringUtils.equals(detail.getSaleUnit(), detail.getMidUnit()) && detail.getSaleMode() != null && Goods.SaleMode.threeUnitSales.equals(detail.getSaleMode())) {
                            billing.setOrderDtlCenter(detail);
                        } else {
                            if (StringUtils.isNotEmpty(detail.getPackagePromotion())) {
                                billing.setOrderDtlBig(detail);
                            } else {
                                billing.setOrderDtlSmall(detail);
                            }
                        }
                    }
                }
                // Only billings not yet in the list are added, so the return-order tag is set
                // once, when the goods first appears.
                if (!billings.contains(billing)) {
                    // Return orders mark each new billing with common type 41, matching the return
                    // value used for orderType.
                    if (order != null && order.getType() != null && Order.Type.returnOrder.equals(order.getType())) {
                        billing.setCommonType(41);
                    }
                    billings.add(billing);
                }
            }

            // Runs after the merge loop so every goods id already has its Billing to receive the
            // grouped lists.
            groupOrderDetails(orderDetailList);
        }

        // Records always start empty, whatever order or details were passed in.
        records = new ArrayList<Record>();
    }



	private void loadGiftType(String id) {
        LoadGiftTypeDetailAsyncTask loadDetailAsyncTask = new LoadGiftTypeDetailAsyncTask(this, id);
        loadDetailAsyncTask.setAsyncTaskCallback(new AsyncTaskCallback<LoadGiftTypeDetailAsyncTaskResult>() {
            @Override
            public void action(LoadGiftTypeDetailAsyncTaskResult asyncTaskResult) {
                if (asyncTaskResult != null) {
                    // The default gift type is replaced only when the task returns a result.
                    // Otherwise it keeps its initial literal.
                    giftType = asyncTaskResult.getGiftType();
                    defaultGiftType2 = giftType.getType();
                }
            }
        });
        loadDetailAsyncTask.execute();
	}

    // Collects each billing's dated, non-package details into per-unit lists (regular and gift)
    private void groupOrderDetails(List<OrderDtlVo> orderDetails) {
        if (CollectionUtils.isNotEmpty(billings)) {
            for (Billing billing : billings) {
                if (CollectionUtils.isNotEmpty(orderDetails)) {
                    // Fresh lists per billing keep one goods' details out of another's.
                    List<OrderDtlVo> bigs = new ArrayList<>();
                    List<OrderDtlVo> centers = new ArrayList<>();
                    List<OrderDtlVo> smalls = new ArrayList<>();
                    // Gift details are kept in lists separate from regular details for each unit.
                    List<OrderDtlVo> giftBigs = new ArrayList<>();
                    List<OrderDtlVo> giftCenters = new ArrayList<>();
                    List<OrderDtlVo> giftSmalls = new ArrayList<>();
                    for (OrderDtlVo orderDetail : orderDetails) {
                        // Only dated details outside a package promotion are grouped. Other
                        // details stay only in the single slots set while merging.
                        if (StringUtils.isNotEmpty(orderDetail.getProductionDate()) && StringUtils.isEmpty(orderDetail.getPackagePromotion())) {
                            if (billing != null && StringUtils.isNotEmpty(billing.getGoodsId()) && billing.getGoodsId().equals(orderDetail.getGoods())) {
                                if (BooleanUtils.isTrue(orderDetail.getIsGift())) {
                                    if (StringUtils.equals(orderDetail.getSaleUnit(), orderDetail.getLuUnit()) && orderDetail.getSaleMode() != null && (Goods.SaleMode.bulkSales.equals(orderDetail.getSaleMode()) || Goods.SaleMode.entireSales.equals(orderDetail.getSaleMode()) || Goods.SaleMode.threeUnitSales.equals(orderDetail.getSaleMode()))) {
                                        giftBigs.add(orderDetail);
                                    } else if (StringUtils.equals(orderDetail.getSaleUnit(), orderDetail.getMidUnit()) && orderDetail.getSaleMode() != null && orderDetail.getSaleMode().equals(Goods.SaleMode.threeUnitSales)) {
                                        giftCenters.add(orderDetail);
                                    } else {
                                        giftSmalls.add(orderDetail);
                                    }
                                    // The same list objects are passed again after each matching
                                    // detail, so after the loop the billing holds every match for
                                    // its goods. A billing with no matches keeps whatever it had.
                                    billing.setGiftBig(giftBigs);
                                    billing.setGiftCenter(giftCenters);
                                    billing.setGiftSmall(giftSmalls);
                                } else {
                                    if (StringUtils.equals(orderDetail.getSaleUnit(), orderDetail.getLuUnit()) && orderDetail.getSaleMode() != null && (Goods.SaleMode.bulkSales.equals(orderDetail.getSaleMode()) || Goods.SaleMode.entireSales.equals(orderDetail.getSaleMode()) || Goods.SaleMode.threeUnitSales.equals(orderDetail.getSaleMode()))) {
                                        bigs.add(orderDetail);
                                    } else if (StringUtils.equals(orderDetail.getSaleUnit(), orderDetail.getMidUnit()) && orderDetail.getSaleMode() != null && Goods.SaleMode.threeUnitSales.equals(orderDetail.getSaleMode())) {
                                        centers.add(orderDetail);
                                    } else {
                                        smalls.add(orderDetail);
                                    }
                                    // Regular-detail lists are replaced together, so the big,
                                    // center and small slots always come from the same pass.
                                    billing.setOrderDtlBig(bigs);
                                    billing.setOrderDtlCenter(centers);
                                    billing.setOrderDtlSmall(smalls);
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * A new Billing returned here is not yet in billings. The caller adds it.
     */
    private Billing getBilling(String goodsId) {
        Billing billing = findBilling(goodsId);
        return billing == null ? new Billing() : billing;
    }

    private Billing getBillingToSmall(String goodsId, Object o) {
        Billing billing = findBilling(goodsId);
        // Only a newly created billing is seeded with the given object. An existing billing is
        // returned unchanged and the object is ignored. Objects of any other type leave the new
        // billing's slot empty.
        if (billing == null) {
            Billing newBilling = new Billing();
            if (o instanceof GoodsVo) {
                newBilling.setOrderDtlSmall((GoodsVo) o);
            } else if (o instanceof OrderStockDtlVo) {
                newBilling.setOrderDtlSmall(OrderUtils.getOrderDtlSmall((OrderStockDtlVo) o));
            }
            return newBilling;
        }
        return billing;
    }

    private Billing getBillingToCenter(String goodsId, Object o) {
        Billing billing = findBilling(goodsId);
        // Same rule as the small-unit variant, filling the center slot.
        if (billing == null) {
            Billing newBilling = new Billing();
            if (o instanceof GoodsVo) {
                newBilling.setOrderDtlCenter((GoodsVo) o);
            } else if (o instanceof OrderStockDtlVo) {
                newBilling.setOrderDtlCenter(OrderUtils.getOrderDtlCenter((OrderStockDtlVo) o));
            }
            return newBilling;
        }
        return billing;
    }

    private Billing getBillingToBig(String goodsId, Object o) {
        Billing billing = findBilling(goodsId);
        // Same rule as the small-unit variant, filling the big slot.
        if (billing == null) {
            Billing newBilling = new Billing();
            if (o instanceof GoodsVo) {
                newBilling.setOrderDtlBig((GoodsVo) o);
            } else if (o instanceof OrderStockDtlVo) {
                newBilling.setOrderDtlBig(OrderUtils.getOrderDtlBig((OrderStockDtlVo) o));
            }
            return newBilling;
        }
        return billing;
    }

    /**
     * Returns the first billing with this goods id, or null. StringUtils.equals also lets a null
     * id match a billing whose goods id is null.
     */
    private Billing findBilling(String goodsId) {
        for (Billing billing : billings) {
            if (StringUtils.equals(billing.getGoodsId(), goodsId)) {
                return billing;
            }
        }
        return null;
    }

    private Record findRecord(String goodsId) {
        // Every record must carry a non-null goods id, since equals is called on it directly.
        for (Record record : records) {
            if (record.getGoodsId().equals(goodsId)) {
                return record;
            }
        }

        return null;
    }

    private boolean isTruckSale() {
        // A missing truck-sale flag counts as false.
        return BooleanUtils.isTrue(order.getIsTruckSale());
    }

    private boolean hasLastWarehouse() {
        // An empty last-warehouse string counts the same as none.
        return StringUtils.isNotEmpty(PrincipalUtils.getLastWarehouse(this));
    }

    private void initView() {
        screenManager = new ScreenManager(this);
        numberKeyboardManager = new NumberKeyboardManager(this);
        mDrawerLayout = (DrawerLayout) findViewById(R.id.dl_screen);
        // The screening drawer stays closed and cannot be swiped open. It is opened only from
        // code.
        mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        showBackKey();
        initTextViews();
        initButtons();
        setupAdapters();
        initListView();
        initEditText();
        initClick();
        updateTitle();
        updateFooterVisibility();
        refreshStatusBar();
        // Must follow initListView, since the error view manager is built around the list view.
        loadErrorViewManager = new LoadErrorViewManager(this, listView);
        initFragments();
        allTextView = (TextView) findViewById(R.id.tv_all);
        orderButton = (OrderButton) findViewById(R.id.ob_select_order_type);
        // The order-type button appears only when the new billing way is off. With the preference
        // unset it is shown.
        if(!SharedPreferencesUtils.getBoolean(this,"user","is_use_new_billing_way1",false)) {
            if (order != null && order.getType() != null) {
                orderButton.setText(NewBillingActivityUtil.setBillingOrderTypeText(order.getType()));
                // Return and owe-goods orders get the red button; every other type gets green.
                if (order.getType().equals(Order.Type.returnOrder) || order.getType().equals(Order.Type.oweGoodsOrder)) {
                    orderButton.setBackgroundResource(R.drawable.order_button_shap_red);
                } else {
                    orderButton.setBackgroundResource(R.drawable.order_button_shap_green);
                }
            } else {
                // With no order or no order type, the button falls back to the plain order label.
                orderButton.setText(R.string.order);
            }
        }else{
            orderButton.setVisibility(View.GONE);
        }
    }
}
