/*
 * Shows one order's header, totals and line items, and lets the current login and role ship,
 * confirm, sign, edit or print it. onCreate reads the order id from the intent, and loadingData
 * fetches the order and its lines. Each successful load assigns order, calls refreshView to choose
 * the visible buttons from authorization, last role, status and type, and then feeds the lines to
 * the list adapter. On success, deliverOrder, signOrder and a confirmed edit each call loadingData
 * again, so the screen is redrawn from a fresh load. Printing runs as a chain: loadSalesmanData,
 * printOrderWithMode, printWithMode, possibly the mode selector and Bluetooth device screens, and
 * finally doPrintOrder. The fields order, orderDtls, customer, type and printParams are shared
 * between these asynchronous callbacks and onActivityResult.
 */
package ue.ykx.logistics_application.view;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshSwipeMenuListView;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.BooleanUtils;
import org.apache.commons.lang3.StringUtils;

import ue.core.bas.asynctask.LoadCustomerDetailAsyncTask;
import ue.core.bas.asynctask.LoadEnterpriseUserDetailAsyncTask;
import ue.core.bas.asynctask.LoadSettingDetailAsyncTask;
import ue.core.bas.asynctask.result.LoadCustomerDetailAsyncTaskResult;
import ue.core.bas.asynctask.result.LoadEnterpriseUserDetailAsyncTaskResult;
import ue.core.bas.asynctask.result.LoadSettingDetailAsyncTaskResult;
import ue.core.bas.entity.Customer;
import ue.core.bas.entity.EnterpriseUser;
import ue.core.bas.entity.Setting;
import ue.core.bas.vo.EnterpriseUserVo;
import ue.core.bas.vo.GoodsVo;
import ue.core.bas.vo.LoginAuthorization;
import ue.core.biz.asynctask.DeliverOrderAsyncTask;
import ue.core.biz.asynctask.LoadOrderDetailAsyncTask;
import ue.core.biz.asynctask.SignOrderAsyncTask;
import ue.core.biz.asynctask.result.LoadOrderDetailAsyncTaskResult;
import ue.core.biz.entity.Order;
import ue.core.biz.entity.OrderDtl;
import ue.core.biz.vo.OrderDtlVo;
import ue.core.biz.vo.OrderVo;
import ue.core.common.asynctask.AsyncTaskCallback;
import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.common.util.DateFormatUtils;
import ue.core.common.util.LogUtils;
import ue.core.common.util.NumberFormatUtils;
import ue.core.common.util.NumberUtils;
import ue.core.common.util.ObjectUtils;
import ue.core.common.util.PrincipalUtils;
import ue.core.common.util.SharedPreferencesUtils;
import ue.core.sync.SyncAsyncTask;
import ue.core.sync.TableFieldConfiguration;
import ue.ykx.R;
import ue.ykx.YkxApplication;
import ue.ykx.adapter.CommonAdapter;
import ue.ykx.adapter.ViewHolder;
import ue.ykx.base.BaseActivity;
import ue.ykx.customer.CustomerDetailsActivity;
import ue.ykx.customer.NavigationActivity;
import ue.ykx.order.AllowanceActivity;
import ue.ykx.order.BillingActivity;
import ue.ykx.print.BluetoothListActivity;
import ue.ykx.scrawl.ScrawlActivity;
import ue.ykx.scrawl.SignatureImageActivity;
import ue.ykx.selector.CommonSelectorActivity;
import ue.ykx.selector.SelectorObject;
import ue.ykx.util.AsyncTaskUtils;
import ue.ykx.util.Common;
import ue.ykx.util.DialogUtils;
import ue.ykx.util.ImageLoaderUtils;
import ue.ykx.util.LoadErrorViewManager;
import ue.ykx.util.OrderUtils;
import ue.ykx.util.PrintManager;
import ue.ykx.util.ToastUtils;
import ue.ykx.util.Utils;
import ue.ykx.view.RoundAngleImage;

/**
 * Implements View.OnClickListener so that initClick can register this activity on every toolbar
 * and header control. onClick then dispatches on the view id.
 */
public class NewLogisticalOrderDetailsActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Pull-to-refresh list whose row 0 is the header layout holding the order fields. A pull
     * increments refreshCount and reloads the order.
     */
    private PullToRefreshSwipeMenuListView listView;
    private TextView statusText;
    private TextView amountText;
    private TextView turnoverText;
    private TextView feeText;
    private TextView preReceiptDeductionText;
    private TextView discountMoneyText;
    private TextView receiptText;
    private TextView debtText;
    private TextView ordersDateText;
    private TextView deliverDateText;
    private TextView deliverCarText;
    private TextView deliverDriverText;

    private TextView operatorText;
    private TextView unapprovedReasonsText;
    private TextView remarksText;
    private TextView customerNameText;
    private TextView orderNoText;
    /**
     * Shows the signature image chosen in refreshView. A tap opens SignatureImageActivity with
     * whichever signature URL the order carries.
     */
    private RoundAngleImage signatureImage;
    /**
     * Its label (shipped or confirm) and its visibility are set in refreshView by role, status and
     * type. onClick picks the matching dialog and action code.
     */
    private TextView deliverButton;
    /**
     * The order from the last successful load, or one returned by an edit screen. It is null until
     * the first load succeeds. refreshView, the adapter's convert and every action read it.
     */
    private OrderVo order;
    private TextView addressText;
    private ImageView signButton;
    private ImageView updateButton;
    /**
     * Set only by loadCustomerDetails on success. It is passed to NavigationActivity and, when
     * amending, to BillingActivity.
     */
    private Customer customer;
    private TextView totalVolumeText;
    private TextView totalWeightText;
    private TextView warehouseText;
    /**
     * Id returned by the print mode selector, used as the key into printModeMap.
     */
    private String selectedPrintModeId;

    /**
     * Static, so every instance of this activity shares one value. It is read in onCreate and
     * refreshView. BooleanUtils returns false from both isFalse and isTrue for null, so a null
     * value leaves the button visible in onCreate but never turns it on in refreshView.
     */
    private static Boolean enableUpdateOrder;

    /**
     * Id passed to LoadOrderDetailAsyncTask. It is replaced by logistical_order_id in onCreate and
     * by an order_id returned from an edit screen.
     */
    private String orderId;
    /**
     * Preference read once in onCreate. When true, every row shows the goods code in place of any
     * barcode.
     */
    private boolean firstShowGoodsCode;
    /**
     * Adapter for the line items. Its convert reads the order field, so row labels follow the
     * status of the order loaded last.
     */
    private CommonAdapter<OrderDtlVo> orderDtlAdapter;
    /**
     * Wraps listView to show a load error with a retry click. It is created in initView after the
     * list exists.
     */
    private LoadErrorViewManager loadErrorManager;
    /**
     * Lines from the last load. They are handed to edit screens through the application object and
     * to PrintManager when printing.
     */
    private List<OrderDtlVo> orderDtls;

    /**
     * Parameters of the chosen print mode, or null when there are none. printWithMode and the
     * PRINT_MODE result set it, and doPrintOrder reads it.
     */
    private Map<String, Object> printParams;


    /**
     * The intent's "type" extra, or -1 when it is absent. It is compared with 135 for return
     * orders and with Common.APPROVED for the approval buttons.
     */
    private int sourceType;

    /**
     * Action code for the deliver button. onClick resets it to 82 and may change it to 136 or 137.
     * deliverOrder uses it to choose the success and failure messages.
     */
    private int type = 82;
    /**
     * Print modes from getPrintModeVlaue, kept so the PRINT_MODE result can look up the selected
     * entry.
     */
    private Map<String, Object> printModeMap;
    /**
     * Tracks whether the extra info block is hidden. It starts true to match a hidden layout, and
     * tb_more flips it.
     */
    private boolean moreInfoCollapsed = true;
    /**
     * Set from the intent and from edit results. A temporary order skips the status, deliver and
     * sign rules in refreshView and shows the update button.
     */
    private boolean temporaryOrder = false;
    /**
     * Mirrors the sign dialog's electronic-signature checkbox. The dialog re-reads it from shared
     * preferences on each button press.
     */
    private boolean signChecked = false;
    /**
     * Counts reloads after the first. It stays 0 only until the first successful load,
     * pull-to-refresh or confirmed sign.
     */
    private int refreshCount = 0;
    /**
     * When present, this id replaces orderId, forces a non-temporary load, and lets the first
     * successful load open the sign dialog.
     */
    private String logisticalOrderId;
    /**
     * Loaded asynchronously from settings in onCreate. refreshView reads it for shippers viewing
     * return orders. It stays false until that load succeeds, and a value that arrives after
     * refreshView has run is applied only at the next refresh.
     */
    private boolean switchWarehouse = false;
    /**
     * Static, so it is shared by all instances of this activity. It is filled by loadSalesmanData
     * just before each print, and doPrintOrder copies its mobile number onto the order.
     */
    private static EnterpriseUserVo salesman;

    /**
     * Opens a goods info dialog for the tapped line, using the same barcode choice the adapter
     * shows except that the goods code is never used here.
     */
    private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Position 0 is the header view added in initListView, so adapter item n sits at list
            // position n + 1 and taps on the header are ignored.
            if (position > 0) {
                OrderDtlVo orderDtlVo = orderDtlAdapter.getItem(position - 1);
                String barcode = null;

                // Prefers the large-unit barcode when the sale unit equals the large unit, then
                // the middle-unit barcode when the sale unit equals the middle unit, and otherwise
                // the base barcode. For example, with sale unit "box" and large unit "box", the
                // large-unit barcode is used.
                if (orderDtlVo != null && StringUtils.isNotEmpty(orderDtlVo.getLuBarcode()) && StringUtils.isNotEmpty(orderDtlVo.getLuUnit()) && StringUtils.isNotEmpty(orderDtlVo.getSaleUnit()) && orderDtlVo.getLuUnit().equals(orderDtlVo.getSaleUnit())) {
                    barcode = orderDtlVo.getLuBarcode();
                } else if (orderDtlVo != null && StringUtils.isNotEmpty(orderDtlVo.getMidBarcode()) && StringUtils.isNotEmpty(orderDtlVo.getMidUnit()) && StringUtils.isNotEmpty(orderDtlVo.getSaleUnit()) && orderDtlVo.getMidUnit().equals(orderDtlVo.getSaleUnit())) {
                    barcode = orderDtlVo.getMidBarcode();
                } else {
                    barcode = orderDtlVo.getBarcode();
                }
                // Builds a throwaway GoodsVo from the line's own fields so that the dialog needs
                // no goods lookup.
                GoodsVo goods = new GoodsVo();
                goods.setName(orderDtlVo.getGoodsName());
                goods.setSpec(orderDtlVo.getSpec());
                goods.setCode(orderDtlVo.getGoodsCode());
                goods.setBarcode(barcode);
                DialogUtils.showGoodsInfoDialog(NewLogisticalOrderDetailsActivity.this, goods);
            }
        }
    };

    /**
     * Reads preferences, the authorization flag and the intent, builds the views, and then starts
     * the first order load.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_details);
        // Read once here, so a change to this preference shows up only when the screen is created
        // again.
        firstShowGoodsCode = SharedPreferencesUtils.getBoolean(this, "user", "is_first_show_goods_code", false);
        enableUpdateOrder = PrincipalUtils.getEnableUpdateOrder(this);
        // Hides the update button at once when editing is disabled. refreshView can still show it
        // for temporary orders.
        if (BooleanUtils.isFalse(enableUpdateOrder)) {
            findViewById(R.id.iv_update).setVisibility(View.INVISIBLE);
        }
        // Started before the order load and not awaited. switchWarehouse may arrive before or
        // after the first refreshView.
        loadSettingDetail(Setting.Code.switchWarehouse);
        // A missing "type" extra yields -1, which matches neither 135 nor the approval source
        // checked in refreshView.
        sourceType = getIntent().getIntExtra("type", -1);
        orderId = getIntent().getStringExtra("id");
        temporaryOrder = getIntent().getBooleanExtra("temporary_order", false);
        logisticalOrderId = getIntent().getStringExtra("logistical_order_id");
        // A logistical order id wins over "id" and is always loaded as a non-temporary order,
        // whatever temporary_order said.
        if (StringUtils.isNotEmpty(logisticalOrderId)) {
            orderId = logisticalOrderId;
            temporaryOrder = false;
        }
        // initView must run before loadingData, because the load callback writes to the views and
        // to loadErrorManager.
        initView();
        showLoading();
        loadingData();
    }

    /**
     * Builds the views in dependency order. The adapter exists before initListView attaches it,
     * and loadErrorManager is made last because it wraps listView.
     */
    private void initView() {
        setTitle(R.string.order_details);
        initTopViews();
        showBackKey();
        initAdapter();
        initListView();
        initTextViews();
        initClick();
        loadErrorManager = new LoadErrorViewManager(this, listView);
    }

    /**
     * Hides printing for shippers in the logistics app and keeps the sign button hidden until
     * refreshView decides.
     */
    private void initTopViews() {
        if (PrincipalUtils.isLoginAuthorizationIn(this, LoginAuthorization.logisticsApp)) {
            if (EnterpriseUser.Role.shipper.equals(PrincipalUtils.getLastRole(this))) {
                findViewById(R.id.iv_print).setVisibility(View.GONE);
            }
        }
        // updateButton is the same view as R.id.iv_update, which other code hides or enables
        // through findViewById.
        updateButton = (ImageView) findViewById(R.id.iv_update);
        signButton = (ImageView) findViewById(R.id.iv_sign);
        signButton.setVisibility(View.GONE);
    }

    /**
     * Creates the row binder that fills icon, tip badge, code, spec, quantities and price for each
     * OrderDtlVo.
     */
    private void initAdapter() {
        orderDtlAdapter = new CommonAdapter<OrderDtlVo>(this, R.layout.item_order_details) {
            @Override
            public void convert(int position, ViewHolder holder, OrderDtlVo item) {
                // Sets the default goods icon first and then asks for the header image by URL,
                // keyed by the line id.
                holder.setImageResource(R.id.iv_icon, R.mipmap.icon_goods_default);
                holder.setImageUrl(R.id.iv_icon, item.getHeaderImageUrl(), item.getId());
                holder.setText(R.id.txt_name, item.getGoodsName());

                // Chooses one tip badge in priority order: package promotion, then promotion
                // price, then available period, otherwise none. A line with both a package
                // promotion and a promotion price shows the group badge.
                if (StringUtils.isNotEmpty(item.getPackagePromotion())) {
                    holder.getView(R.id.iv_tips).setVisibility(View.VISIBLE);
                    holder.setImageResource(R.id.iv_tips, R.mipmap.icon_group);
                } else if (item.getPriceSource() != null && item.getPriceSource().equals(OrderDtl.PriceSource.promotionPrice) && StringUtils.isEmpty(item.getPackagePromotion())) {
                    holder.getView(R.id.iv_tips).setVisibility(View.VISIBLE);
                    holder.setImageResource(R.id.iv_tips, R.mipmap.icon_special);
                } else if (item.getAvailablePeriod() != null) {
                    holder.getView(R.id.iv_tips).setVisibility(View.VISIBLE);
                    holder.setImageResource(R.id.iv_tips, R.mipmap.icon_effect);
                } else {
                    holder.getView(R.id.iv_tips).setVisibility(View.GONE);
                }
                String barcode = null;

                // Same unit-based barcode choice as the item click listener. Here an empty result
                // falls back to the goods code, and firstShowGoodsCode forces the goods code
                // regardless.
                if (StringUtils.isNotEmpty(item.getLuBarcode()) && StringUtils.isNotEmpty(item.getLuUnit()) && StringUtils.isNotEmpty(item.getSaleUnit()) && item.getLuUnit().equals(item.getSaleUnit())) {
                    barcode = item.getLuBarcode();
                } else if (StringUtils.isNotEmpty(item.getMidBarcode()) && StringUtils.isNotEmpty(item.getMidUnit()) && StringUtils.isNotEmpty(item.getSaleUnit()) && item.getMidUnit().equals(item.getSaleUnit())) {
                    barcode = item.getMidBarcode();
                } else {
                    barcode = item.getBarcode();
                }
                if (StringUtils.isEmpty(barcode)) {
                    barcode = item.getGoodsCode();
                }
                if (firstShowGoodsCode) {
                    barcode = item.getGoodsCode();
                }
                holder.setText(R.id.txt_barcode, barcode);
                // Prefixes the spec with "/" when a code is shown before it. For example, barcode
                // "123" and spec "500ml" show "/500ml"; an empty spec shows nothing.
                holder.setText(R.id.txt_spec, (StringUtils.isNotEmpty(barcode) && StringUtils.isNotEmpty(item.getSpec())) ? "/" + item.getSpec() : StringUtils.isEmpty(item.getSpec()) ? "" : item.getSpec());
                // Shows the production date in parentheses after two spaces, or nothing when there
                // is none.
                holder.setText(R.id.txt_production_date,
                        StringUtils.isNotEmpty(item.getProductionDate()) ? "  (" + ObjectUtils.toString(item.getProductionDate()) + ")" : "");


                // Picks the quantity label and text from the order status string: created or
                // approved shows the ordered number; shipped shows ordered/shipped; signed or
                // finished shows ordered/received. Any other status keeps the layout's label and
                // shows only the ordered number.
                if (order != null && order.getStatus().toString().equals("created") || order != null && order.getStatus().toString().equals("approved")) {
                    holder.setText(R.id.tv_qty, R.string.bind_num_colon);
                    holder.setText(R.id.txt_qty, OrderUtils.getNumText(item));
                } else if (order != null && order.getStatus().toString().equals("shipped")) {
                    holder.setText(R.id.tv_qty, R.string.bind_and_delivery_num);
                    holder.setText(R.id.txt_qty, OrderUtils.getNumText(item) + "/" + OrderUtils.getShipNumText(item));
                } else if (order != null && order.getStatus().toString().equals("signed") || order != null && order.getStatus().toString().equals("finished")) {
                    holder.setText(R.id.tv_qty, R.string.ration_and_receipt_number);
                    holder.setText(R.id.txt_qty, OrderUtils.getNumText(item) + "/" + OrderUtils.getReceiptNumText(item));
                } else {
                    holder.setText(R.id.txt_qty, OrderUtils.getNumText(item));
                }
                // The delivery number row is shown for every line and status.
                holder.getView(R.id.tr_delivery_num).setVisibility(View.VISIBLE);
                holder.setText(R.id.txt_delivery_num, OrderUtils.getShipNumText(item));

                // Return orders relabel the quantity as a return number, overriding the status
                // label chosen above. The price set in this block is set again by the gift block
                // that follows.
                if (order != null && order.getIsReturn() != null && order.getIsReturn()) {
                    holder.setText(R.id.tv_qty, R.string.return_num_colon);
                    //退货订单
                    //金额=金额*折扣
                    BigDecimal discountPercent = item.getDiscountRate() != null ? item.getDiscountRate() : new BigDecimal(100);
                    // A null discount rate counts as 100 percent. For example, a sale price of
                    // 12.50 with rate 80 gives 0.8 × 12.50 = 10.00.
                    BigDecimal discount = NumberUtils.divide(discountPercent, new BigDecimal(100));
                    BigDecimal salePrice = NumberUtils.multiply(item.getSalePrice(), discount);
                    holder.setPrice(R.id.txt_sale_price, salePrice);
                }
                // Gifts hide the price caption and show the gift tag in the number colour in place
                // of any price.
                if (item.getIsGift() != null && item.getIsGift()) {
                    holder.setVisibility(R.id.tv_sale_price, View.GONE);
                    holder.setText(R.id.txt_sale_price, R.string.gift_tag);
                    holder.setTextColor(R.id.txt_sale_price, getColorValue(R.color.num_text));
                } else {
                    holder.setVisibility(R.id.tv_sale_price, View.VISIBLE);
                    //金额=金额*折扣
                    BigDecimal discountPercent = item.getDiscountRate() != null ? item.getDiscountRate() : new BigDecimal(100);
                    // Same percentage rule as for returns: the price shown is the sale price times
                    // rate/100, in the hint colour.
                    BigDecimal discount = NumberUtils.divide(discountPercent, new BigDecimal(100));
                    BigDecimal salePrice = NumberUtils.multiply(item.getSalePrice(), discount);
                    holder.setPrice(R.id.txt_sale_price, salePrice);
                    holder.setTextColor(R.id.txt_sale_price, getColorValue(R.color.hint_text));
                }
            }
        };
    }

    /**
     * Adds the order header as a list header, wires item clicks and pull-to-refresh, and attaches
     * the adapter.
     */
    private void initListView() {
        listView = (PullToRefreshSwipeMenuListView) findViewById(R.id.lv_order_details);
        View headerView = View.inflate(this, R.layout.header_order_details, null);
        // The header is added before setAdapter, and it takes list position 0, which the click
        // listener skips.
        listView.addHeaderView(headerView);
        listView.setShowBackTop(true);
        listView.setOnItemClickListener(onItemClickListener);
        // Only a pull from the top refreshes; there is no load-more from the bottom.
        listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<SwipeMenuListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<SwipeMenuListView> refreshView) {
                // Each pull counts as a reload, so a pull made before the first load succeeds also
                // stops the automatic sign dialog.
                NewLogisticalOrderDetailsActivity.this.refreshCount++;
                showLoading();
                loadingData();
            }
        });
        listView.setAdapter(orderDtlAdapter);
    }

    /**
     * Binds the header and footer TextViews used by refreshView and loadCustomerDetails.
     */
    private void initTextViews() {
        statusText = (TextView) findViewById(R.id.txt_status);
        customerNameText = (TextView) findViewById(R.id.txt_customer_name);
        orderNoText = (TextView) findViewById(R.id.txt_no);
        amountText = (TextView) findViewById(R.id.txt_amount);
        turnoverText = (TextView) findViewById(R.id.txt_turnover_amount);
        receiptText = (TextView) findViewById(R.id.txt_receipt);
        feeText = (TextView) findViewById(R.id.txt_fee);
        preReceiptDeductionText = (TextView) findViewById(R.id.txt_pre_receipt_deduction);
        discountMoneyText = (TextView) findViewById(R.id.txt_discount_money);

        debtText = (TextView) findViewById(R.id.txt_debt);
        ordersDateText = (TextView) findViewById(R.id.txt_orders_date);
        deliverDateText = (TextView) findViewById(R.id.txt_deliver_date);
        deliverCarText = (TextView) findViewById(R.id.txt_deliver_car);
        deliverDriverText = (TextView) findViewById(R.id.txt_deliver_driver);
        operatorText = (TextView) findViewById(R.id.txt_operator);
        unapprovedReasonsText = (TextView) findViewById(R.id.txt_unapproved_reasons);
        remarksText = (TextView) findViewById(R.id.txt_remarks);
        deliverButton = (TextView) findViewById(R.id.tv_deliver);
        addressText = (TextView) findViewById(R.id.txt_address);
        signatureImage = (RoundAngleImage) findViewById(R.id.iv_signature);
        totalVolumeText = (TextView) findViewById(R.id.txt_total_volume);
        totalWeightText = (TextView) findViewById(R.id.txt_total_weight);
        warehouseText = (TextView) findViewById(R.id.txt_warehouse);
        // The address row is always visible; its text arrives later from loadCustomerDetails.
        findViewById(R.id.tr_address).setVisibility(View.VISIBLE);
    }

    /**
     * Loads the order and its lines, then applies them or shows a retryable error inside the list.
     */
    private void loadingData() {
        LoadOrderDetailAsyncTask orderDetailAsyncTask =
                new LoadOrderDetailAsyncTask(this, orderId, true, true, temporaryOrder);
        orderDetailAsyncTask.setAsyncTaskCallback(new AsyncTaskCallback<LoadOrderDetailAsyncTaskResult>() {
            @Override
            public void action(LoadOrderDetailAsyncTaskResult result) {
                // A null result and a success without an order both show the generic loading
                // failure. A non-success status is turned into a message by AsyncTaskUtils.
                if (result != null) {
                    if (result.getStatus() != AsyncTaskResult.SUCCESS) {
                        AsyncTaskUtils.handleMessage(NewLogisticalOrderDetailsActivity.this, result, Common.LOAD, new AsyncTaskUtils.ErrorCallback() {
                            @Override
                            public void loadError(String message) {
                                showLoadError(message);
                            }
                        });
                    } else {
                        // order is assigned before refreshView and before notifyDataSetChanged, so
                        // both the header and the rows use the new status and type.
                        order = result.getOrder();
                        if (order != null) {
                            // The customer is fetched in parallel. Its address and the customer
                            // field fill in after this callback has returned.
                            if (StringUtils.isNotEmpty(order.getCustomer())) {
                                loadCustomerDetails(order.getCustomer());
                            }
                            refreshView();
                            orderDtls = result.getOrderDtls();
                            orderDtlAdapter.notifyDataSetChanged(orderDtls);
                            loadErrorManager.hide();
                            // The sign dialog opens by itself only on the first successful load of
                            // an order reached through logistical_order_id. refreshCount goes up
                            // after every successful load, on every pull-to-refresh and on every
                            // confirmed sign, so later
                            // reloads, including the one after signing, do not show the dialog
                            // again.
                            if (StringUtils.isNotEmpty(logisticalOrderId) && refreshCount == 0) {
                                showSignConfirmDialog();
                            }
                            refreshCount++;
                        } else {
                            showLoadError(AsyncTaskUtils.getMessageString(NewLogisticalOrderDetailsActivity.this, null, R.string.loading_fail));
                        }
                    }
                } else {
                    showLoadError(AsyncTaskUtils.getMessageString(NewLogisticalOrderDetailsActivity.this, null, R.string.loading_fail));
                }
                // Runs on every outcome, so the pull indicator and the loading dialog are closed
                // even after an error.
                listView.onRefreshComplete();
                dismissLoading();
            }

            // The retry click shows the loading dialog and repeats the whole load with the current
            // orderId and temporaryOrder.
            private void showLoadError(String message) {
                loadErrorManager.show(message, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showLoading();
                        loadingData();
                    }
                });
            }
        });
        orderDetailAsyncTask.execute();
    }

    /**
     * Sets button visibility from the login, the last role, and the order's operator, creator,
     * status and type, then writes every header value. It can be called again with an order
     * returned from an edit screen.
     */
    public void refreshView() {
        // Editing is hidden unless the current user id equals the order's operator. The later
        // rules show it again only for temporary orders, shipped orders of shippers, and return
        // orders that pass their own checks.
        if (StringUtils.isEmpty(order.getOperator()) ||
                StringUtils.isNotEmpty(order.getOperator()) && !order.getOperator().equals(PrincipalUtils.getId(this))) {
            findViewById(R.id.iv_update).setVisibility(View.INVISIBLE);
        }
        if (StringUtils.isNotEmpty(order.getCustomerName())) {
            customerNameText.setTextColor(getColorValue(R.color.consent));
            customerNameText.setText(order.getCustomerName());
            // Underlines a known customer name, which onClick opens in CustomerDetailsActivity. An
            // unknown customer keeps the same colour without the underline.
            customerNameText.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        } else {
            customerNameText.setTextColor(getColorValue(R.color.consent));
            customerNameText.setText(getString(R.string.unknown_customer));
        }
        // Temporary orders show the update button and hide the status; the deliver, signature,
        // sign and approval rules below are skipped for them.
        if (temporaryOrder) {
            updateButton.setVisibility(View.VISIBLE);
            statusText.setVisibility(View.GONE);
        } else {
            if (StringUtils.isEmpty(order.getOperator()) ||
                    (StringUtils.isNotEmpty(order.getOperator()) && !order.getOperator().equals(PrincipalUtils.getId(this)))) {
                findViewById(R.id.iv_update).setVisibility(View.INVISIBLE);
            }
            // A salesman sees the deliver button only on approved truck-sale owe-goods orders. The
            // label is whatever the layout or a previous call set.
            if (PrincipalUtils.isLoginAuthorizationIn(this, LoginAuthorization.salesmanApp) &&
                    (order.getIsTruckSale() != null && order.getIsTruckSale()) &&
                    (order.getStatus() != null && Order.Status.approved.equals(order.getStatus())) &&
                    (order.getType() != null && Order.Type.oweGoodsOrder.equals(order.getType()))) {
                deliverButton.setVisibility(View.VISIBLE);
            } else if (PrincipalUtils.isLoginAuthorizationIn(this, LoginAuthorization.logisticsApp) &&
                    (order.getStatus() != null && Order.Status.approved.equals(order.getStatus())) &&
                    EnterpriseUser.Role.whKeeper.equals(PrincipalUtils.getLastRole(this))) {

                // A warehouse keeper on an approved order gets "shipped" for sales, delivery-goods
                // and owe-goods orders, and for return orders opened with source type 135. Any
                // other approved return order gets "confirm". Other types leave the button's
                // earlier visibility in place.
                if ((order.getType() != null && Order.Type.salesOrder.equals(order.getType()) || Order.Type.deliveryGoodsOrder.equals(order.getType())) || Order.Type.oweGoodsOrder.equals(order.getType())
                        || (sourceType == 135 && Order.Type.returnOrder.equals(order.getType()))) {
                    deliverButton.setText(R.string.shipped);
                    deliverButton.setVisibility(View.VISIBLE);
                } else if (order.getType() != null && Order.Type.returnOrder.equals(order.getType())) {
                    deliverButton.setText(R.string.confirm);
                    deliverButton.setVisibility(View.VISIBLE);
                }

            } else if (PrincipalUtils.isLoginAuthorizationIn(this, LoginAuthorization.logisticsApp) &&
                    EnterpriseUser.Role.shipper.equals(PrincipalUtils.getLastRole(this)) &&
                    (order.getStatus() != null && Order.Status.approved.equals(order.getStatus())) &&
                    (order.getType() != null && Order.Type.returnOrder.equals(order.getType()))
                    ) {

                // For a shipper on an approved return order, the label is set before the
                // visibility test, so it reads "confirm" even when the button stays hidden.
                deliverButton.setText(R.string.confirm);

                // Shown when a last warehouse is set and the current user's name equals the
                // creator. Otherwise it is shown only when switchWarehouse is on and the creator
                // is empty or someone else.
                if (StringUtils.isNotEmpty(PrincipalUtils.getLastWarehouse(this))
                        && StringUtils.isNotEmpty(order.getCreator()) && order.getCreator().equals(PrincipalUtils.getName(this))) {
                    deliverButton.setVisibility(View.VISIBLE);
                } else if (switchWarehouse
                        && (StringUtils.isEmpty(order.getCreator()) || (StringUtils.isNotEmpty(order.getCreator()) && !order.getCreator().equals(PrincipalUtils.getName(this))))) {
                    deliverButton.setVisibility(View.VISIBLE);
                }
            } else {
                // Every other combination hides the deliver button.
                deliverButton.setVisibility(View.GONE);
            }
            // The signature row appears when either URL is present. If both exist, the second URL
            // is loaded last into the same image, and the row is hidden only when both are empty.
            if (StringUtils.isNotEmpty(order.getSignatureImageUrl())) {
                findViewById(R.id.tr_signature).setVisibility(View.VISIBLE);
                ImageLoaderUtils.loadImage(signatureImage, order.getSignatureImageUrl(), order.getId());
            } else {
                findViewById(R.id.tr_signature).setVisibility(View.GONE);
            }
            if (StringUtils.isNotEmpty(order.getSignaAutographImageUrl())) {
                findViewById(R.id.tr_signature).setVisibility(View.VISIBLE);
                ImageLoaderUtils.loadImage(signatureImage, order.getSignaAutographImageUrl(), order.getId());
            } else if (StringUtils.isEmpty(order.getSignatureImageUrl())) {
                findViewById(R.id.tr_signature).setVisibility(View.GONE);
            }
            // A shipper on a shipped order gets the sign button, plus the update button when
            // editing is enabled.
            if (PrincipalUtils.isLoginAuthorizationIn(this, LoginAuthorization.logisticsApp) && (PrincipalUtils.getLastRole(this) != null && PrincipalUtils.getLastRole(this).equals(EnterpriseUser.Role.shipper))
                    && (order.getStatus() != null && order.getStatus().equals(Order.Status.shipped))) {
                if (BooleanUtils.isTrue(enableUpdateOrder)) {
                    updateButton.setVisibility(View.VISIBLE);
                }
                signButton.setVisibility(View.VISIBLE);
            } else if (PrincipalUtils.isLoginAuthorizationIn(this, LoginAuthorization.logisticsApp) &&
                    EnterpriseUser.Role.whKeeper.equals(PrincipalUtils.getLastRole(this)) &&
                    (order.getStatus() != null && Order.Status.approved.equals(order.getStatus())) &&
                    (order.getType() != null && Order.Type.returnOrder.equals(order.getType()))
                    && BooleanUtils.isTrue(enableUpdateOrder)
                    ) {
                // A warehouse keeper on an approved return order can edit when editing is enabled;
                // onClick sends this case to the allowance or billing screen.
                updateButton.setVisibility(View.VISIBLE);
            } else if (PrincipalUtils.isLoginAuthorizationIn(this, LoginAuthorization.logisticsApp) &&
                    EnterpriseUser.Role.shipper.equals(PrincipalUtils.getLastRole(this)) &&
                    (order.getStatus() != null && Order.Status.created.equals(order.getStatus())) &&
                    (order.getType() != null && Order.Type.returnOrder.equals(order.getType()))
                    && BooleanUtils.isTrue(enableUpdateOrder)
                    ) {
                // A shipper on a created return order can edit only orders whose creator equals
                // the current user's name. Otherwise the update button keeps its current
                // visibility.
                if (StringUtils.isNotEmpty(order.getCreator()) && order.getCreator().equals(PrincipalUtils.getName(this))) {
                    updateButton.setVisibility(View.VISIBLE);
                }
            } else {
                // Any other combination hides both the update and the sign buttons.
                updateButton.setVisibility(View.GONE);
                signButton.setVisibility(View.GONE);
            }

            // The management app opened from the approval source shows the consent and reject
            // buttons on created orders and routes their clicks to onClick.
            if (PrincipalUtils.isLoginAuthorizationIn(this, LoginAuthorization.mgmtApp) && sourceType == Common.APPROVED
                    && order.getStatus() == Order.Status.created) {
                findViewById(R.id.layout_button).setVisibility(View.VISIBLE);
                findViewById(R.id.tv_consent).setOnClickListener(this);
                findViewById(R.id.tv_reject).setOnClickListener(this);
            }
            // Non-temporary orders always end with the status visible, whichever branch ran above.
            statusText.setVisibility(View.VISIBLE);
        }

        orderNoText.setVisibility(View.VISIBLE);
        // The fields from here on are written for temporary and regular orders alike.
        statusText.setText(Utils.getOrderStatus(this, order.getStatus()));
        orderNoText.setText(Utils.addTag(this, order));
        amountText.setText(NumberFormatUtils.formatToGroupDecimal(order.getTotalMoney()));
        turnoverText.setText(NumberFormatUtils.formatToGroupDecimal(order.getReceivableMoney()));
        totalWeightText.setText(NumberFormatUtils.formatToGroupDecimal(order.getTotalWeight()));
        totalVolumeText.setText(NumberFormatUtils.formatToGroupDecimal(order.getTotalVolume()));
        // The warehouse text is left unchanged when the order names no delivery warehouse.
        if (StringUtils.isNotEmpty(order.getDeliveryWarehouse())) {
            warehouseText.setText(order.getDeliveryWarehouse());
        }

        feeText.setText(NumberFormatUtils.formatToGroupDecimal(order.getPreferential()));
        preReceiptDeductionText.setText(NumberFormatUtils.formatToGroupDecimal(order.getPreReceiptMoney()));
        // The discount row appears only for a non-zero discount.
        if (NumberUtils.isNotZero(order.getDiscountMoney())) {
            findViewById(R.id.tr_discount_money).setVisibility(View.VISIBLE);
            discountMoneyText.setText(NumberFormatUtils.formatToGroupDecimal(order.getDiscountMoney()));
        } else {
            findViewById(R.id.tr_discount_money).setVisibility(View.GONE);
        }

        // The shown receipt is the receipt money minus the fee, the pre-receipt deduction and the
        // discount. For example, 100 − 5 − 20 − 3 = 72.
        BigDecimal receipt = NumberUtils.subtract(order.getReceiptMoney(), order.getPreferential());
        receipt = NumberUtils.subtract(receipt, order.getPreReceiptMoney());
        receipt = NumberUtils.subtract(receipt, order.getDiscountMoney());
        receiptText.setText(NumberFormatUtils.formatToGroupDecimal(receipt));

        debtText.setText(NumberFormatUtils.formatToGroupDecimal(order.getDebtMoney()));
        ordersDateText.setText(DateFormatUtils.format(order.getOrderDate()));
        //配送信息
        if (StringUtils.isNotEmpty(order.getShipperName()) && StringUtils.isNotEmpty(order.getShipVehicle())) {
            // Delivery details are shown only when both the driver name and the vehicle are
            // present.
            findViewById(R.id.tr_deliver).setVisibility(View.VISIBLE);
            deliverCarText.setText(StringUtils.trimToEmpty(order.getShipVehicle()));
            deliverDriverText.setText(StringUtils.trimToEmpty(order.getShipperName()));
        } else {
            findViewById(R.id.tr_deliver).setVisibility(View.GONE);
        }
        deliverDateText.setText(DateFormatUtils.format(order.getShipDate()));

        //其他信息
        operatorText.setText(StringUtils.trimToEmpty(order.getOperatorName()));
        unapprovedReasonsText.setText(StringUtils.trimToEmpty(order.getUnapprovedReason()));
        remarksText.setText(StringUtils.trimToEmpty(order.getRemark()));
    }

    /**
     * Registers this activity for every clickable control and hides the copy button, which stays
     * registered.
     */
    private void initClick() {
        setViewClickListener(R.id.iv_update, this);
        setViewClickListener(R.id.iv_print, this);
        setViewClickListener(R.id.iv_sign, this);
        setViewClickListener(R.id.iv_signature, this);
        setViewClickListener(R.id.tv_deliver, this);
        setViewClickListener(R.id.iv_copy, this);
        setViewClickListener(R.id.tv_navigation, this);
        findViewById(R.id.iv_copy).setVisibility(View.GONE);
        setViewClickListener(R.id.txt_customer_name, this);
        setViewClickListener(R.id.tb_more, this);
    }

    /**
     * Dispatches clicks on the toolbar, header and footer controls; each case builds its own
     * Bundle.
     */
    @Override
    public void onClick(View v) {
        Bundle bundle = new Bundle();
        switch (v.getId()) {
            case R.id.iv_sign:
                // Disabled before the dialog so repeated taps cannot open several. It is enabled
                // again on cancel, when signing ends, when the signature screen returns no data,
                // or right away when the order is not shipped.
                signButton.setEnabled(false);
                //签收单据
                if (order != null && order.getStatus() != null && order.getStatus().equals(Order.Status.shipped)) {
                    showSignConfirmDialog();
                } else {
                    signButton.setEnabled(true);
                }
                break;
            case R.id.iv_update:
                // Stays disabled until request code 2 returns to onActivityResult, which enables
                // it whatever the result.
                findViewById(R.id.iv_update).setEnabled(false);
                // A warehouse keeper editing an approved return goes to the allowance screen when
                // the order is flagged for allowances, and to the billing screen otherwise. Both
                // get "tag" true.
                if (PrincipalUtils.isLoginAuthorizationIn(this, LoginAuthorization.logisticsApp) &&
                        EnterpriseUser.Role.whKeeper.equals(PrincipalUtils.getLastRole(this)) &&
                        (order.getStatus() != null && Order.Status.approved.equals(order.getStatus())) &&
                        (order.getType() != null && Order.Type.returnOrder.equals(order.getType()))
                        ) {
                    bundle.putSerializable("order", order);
                    bundle.putBoolean("tag", true);
                    ((YkxApplication) getApplication()).setOrderDetailsList(orderDtls);
                    //是否有折让标识
                    if (BooleanUtils.isTrue(order.getIsAllowances())) {
                        startActivityForResult(AllowanceActivity.class, bundle, 2);
                    } else {
                        startActivityForResult(BillingActivity.class, bundle, 2);
                    }


                } else if (temporaryOrder && PrincipalUtils.isLoginAuthorizationIn(this, LoginAuthorization.logisticsApp) &&
                        EnterpriseUser.Role.shipper.equals(PrincipalUtils.getLastRole(this)) &&
                        (order.getType() != null && Order.Type.returnOrder.equals(order.getType()))) {
                    // A temporary return order edited by a shipper opens billing in amend mode,
                    // with the customer from loadCustomerDetails.
                    bundle.putSerializable("order", order);
                    bundle.putSerializable("customer", customer);
                    bundle.putSerializable("isAmend", true);
                    ((YkxApplication) getApplication()).setOrderDetailsList(orderDtls);
                    startActivityForResult(BillingActivity.class, bundle, 2);
                } else {
                    // Every other edit opens EditDeliveryOrderActivity. All three routes use
                    // request code 2, which is also used for customer details.
                    bundle.putSerializable("order", order);
                    ((YkxApplication) getApplication()).setOrderDetailsList(orderDtls);
                    startActivityForResult(EditDeliveryOrderActivity.class, bundle, 2);
                }
                break;
            case R.id.iv_print:
                if (order != null) {
                    // Fetches the order's operator as the salesman before printing; the print
                    // chain continues in that callback.
                    loadSalesmanData(order.getOperator());
                }
                break;
            case R.id.iv_signature:
                // Sends both the order id and the signature URL, preferring the signature image
                // over the autograph image.
                bundle.putString("order_id", order.getId());
                if (order != null && StringUtils.isNotEmpty(order.getSignatureImageUrl())) {
                    bundle.putString("img_path", order.getSignatureImageUrl());
                } else if (order != null && StringUtils.isNotEmpty(order.getSignaAutographImageUrl())) {
                    bundle.putString("img_path", order.getSignaAutographImageUrl());
                }
                startActivity(SignatureImageActivity.class, bundle);
                break;

            case R.id.tv_deliver:
                final int dialogTitle;
                final int dialogContent;
                // Resetting to 82 keeps an earlier click's 136 or 137 from carrying over when the
                // branches below leave the code alone.
                type = 82;

                if (PrincipalUtils.isLoginAuthorizationIn(this, LoginAuthorization.logisticsApp) &&
                        EnterpriseUser.Role.whKeeper.equals(PrincipalUtils.getLastRole(this)) &&
                        (order.getStatus() != null && Order.Status.approved.equals(order.getStatus()))) {
                    // The same order types that refreshView labels "shipped" for a warehouse
                    // keeper, plus allowance orders, take code 136 and the shipped dialog.
                    if ((order.getType() != null && Order.Type.salesOrder.equals(order.getType())) ||
                            Order.Type.allowancesOrder.equals(order.getType()) ||
                            (order.getType() != null &&
                                    Order.Type.deliveryGoodsOrder.equals(order.getType()))
                            || Order.Type.oweGoodsOrder.equals(order.getType())
                            || (sourceType == 135 && Order.Type.returnOrder.equals(order.getType()))) {
                        dialogTitle = R.string.dialog_title_shipped_order;
                        dialogContent = R.string.dialog_is_shipped;
                        type = 136;
                    } else if (order.getType() != null && Order.Type.returnOrder.equals(order.getType())) {
                        // Approved return orders that are not from source 135 take code 137 and
                        // the return confirmation dialog.
                        type = 137;
                        dialogTitle = R.string.dialog_title_return_order_confirm;
                        dialogContent = R.string.dialog_is_return_order;
                    } else {
                        dialogTitle = R.string.dialog_title_deliver_order;
                        dialogContent = R.string.dialog_is_deliver;
                    }
                } else if (order.getType() != null && Order.Type.returnOrder.equals(order.getType()) && EnterpriseUser.Role.shipper.equals(PrincipalUtils.getLastRole(this))) {
                    // A shipper confirming a return order also takes code 137, whatever the order
                    // status.
                    type = 137;
                    dialogTitle = R.string.dialog_title_return_order_confirm;
                    dialogContent = R.string.dialog_is_return_order;
                } else {
                    dialogTitle = R.string.dialog_title_deliver_order;
                    dialogContent = R.string.dialog_is_deliver;
                }

                // The listener reads the type field when the user confirms, which is the value
                // just set, since each click resets it first.
                DialogUtils.commonDialog(this, dialogTitle, dialogContent, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        deliverOrder(order.getId(), type);
                    }
                });
                break;
            case R.id.tv_navigation:
                // 查看导航
                bundle.putSerializable("customer", customer);
                // Passes the customer loaded by loadCustomerDetails. The result comes back under
                // Common.NAVIGATION_REQUEST, which onActivityResult does not handle.
                startActivityForResult(NavigationActivity.class, bundle, Common.NAVIGATION_REQUEST);
                break;
            case R.id.txt_customer_name:
                // Opens customer details only when the order names a customer, reusing request
                // code 2. A return there re-enables the update button and reloads the order on
                // RESULT_OK.
                if (StringUtils.isNotEmpty(order.getCustomer())) {
                    final Bundle bundleCustomer = new Bundle();
                    bundleCustomer.putString("id", order.getCustomer());
                    bundleCustomer.putString("tag", "customer");
                    startActivityForResult(CustomerDetailsActivity.class, bundleCustomer, 2);
                }
                break;
            case R.id.tb_more:
                View viewIcon = findViewById(R.id.view_icon);
                // Toggles the extra info block and swaps the arrow between up and down.
                if (moreInfoCollapsed) {
                    findViewById(R.id.layout_more_info).setVisibility(View.VISIBLE);
                    viewIcon.setBackgroundResource(R.mipmap.green_arrows_top);
                    moreInfoCollapsed = false;
                } else {
                    findViewById(R.id.layout_more_info).setVisibility(View.GONE);
                    viewIcon.setBackgroundResource(R.mipmap.green_arrows_bottom);
                    moreInfoCollapsed = true;
                }

                break;
            default:
                break;
        }
    }

    /**
     * Asks the user to confirm signing, with a checkbox for an electronic signature. It opens
     * automatically after the first load of a logistical order and on a tap of the sign button.
     */
    private void showSignConfirmDialog() {
        DialogUtils.showOrderDetailDialog(this, R.string.dialog_title_order_sign_confirm, getString(R.string.dialog_title_order_sign_confirm_tips),
                R.string.dialog_confirm, R.string.cancel, new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                        //记录电子签名选中状态
                        if (isChecked) {
                            signChecked = true;
                        } else {
                            signChecked = false;
                        }
                        // The checkbox state is saved to the "type" preferences at once, so it
                        // survives into later dialogs and later screens.
                        SharedPreferencesUtils.putBoolean(NewLogisticalOrderDetailsActivity.this, "type", "is_checked", signChecked);
                    }
                }, new DialogUtils.ExecuteInOnClickListener() {
                    @Override
                    public void onClick(int id) {
                        // Re-reads the saved choice, so an untouched checkbox uses the value from
                        // an earlier dialog, or false when none was saved.
                        signChecked = SharedPreferencesUtils.getBoolean(NewLogisticalOrderDetailsActivity.this, "type", "is_checked", false);
                        switch (id) {
                            case R.id.tv_no:
                                // Cancel only restores the sign button and closes any loading
                                // dialog; the order is not changed.
                                signButton.setEnabled(true);
                                dismissLoading();
                                break;
                            case R.id.tv_yes:
                                if (StringUtils.isNotEmpty(order.getId())) {
                                    // Counted here as well as after loads, so the reload after
                                    // signing cannot reopen this dialog.
                                    NewLogisticalOrderDetailsActivity.this.refreshCount++;
                                    if (signChecked) {
                                        // With a signature, signing waits for ScrawlActivity to
                                        // return an image path under REQUEST_SCRAWL. Without one,
                                        // the order is signed at once with a null image path.
                                        startActivityForResult(ScrawlActivity.class, Common.REQUEST_SCRAWL);   //电子签名
                                    } else {
                                        signOrder(order.getId(), null);
                                    }
                                } else {
                                    signButton.setEnabled(true);
                                }
                                break;
                        }
                    }
                });
    }

    /**
     * Loads the salesman's user record and then always continues to the print mode choice, even
     * when the lookup fails.
     */
    public void loadSalesmanData(String salesmanId) {
        LoadEnterpriseUserDetailAsyncTask asyncTask =
                new LoadEnterpriseUserDetailAsyncTask(this, salesmanId);
        asyncTask.setAsyncTaskCallback(new AsyncTaskCallback<LoadEnterpriseUserDetailAsyncTaskResult>() {
            @Override
            public void action(LoadEnterpriseUserDetailAsyncTaskResult result) {
                if (result != null) {
                    if (result.getStatus() == AsyncTaskResult.SUCCESS) {
                        // salesman is static; a failed lookup clears it, so doPrintOrder never
                        // uses the value of an earlier lookup.
                        salesman = result.getEnterpriseUser();
                    } else {
                        salesman = null;
                    }
                } else {
                    salesman = null;
                }
                // Printing goes ahead in every case; on failure salesman is null and the phone
                // number is left off.
                printOrderWithMode();
            }
        });
        asyncTask.execute();
    }

    /**
     * Decides how to print from the configured print modes: none, exactly one, or several to
     * choose from.
     */
    private void printOrderWithMode() {
        printModeMap = getPrintModeVlaue();
        // With no modes, printing runs with null parameters.
        if (printModeMap == null || printModeMap.size() == 0) {
            printWithMode(null);
        } else {
            // With exactly one mode, the map itself is handed to printWithMode. With two or more,
            // the selector opens and the PRINT_MODE result resumes printing.
            if (printModeMap != null && printModeMap.size() == 1) {
                printWithMode(printModeMap);
            } else if (printModeMap != null && printModeMap.size() > 1) {
                startPrintModeSelector(R.string.title_select_print_mode, "",
                        settingPrintMode(printModeMap), Common.PRINT_MODE);
            } else {
                printWithMode(null);
            }
        }
    }

    /**
     * Signs the order on the server, with or without a signature image path, and reloads it on
     * success.
     */
    private void signOrder(String orderId, String imagePath) {
        showCancelableLoading(R.string.in_process_of_sign_order);
        SignOrderAsyncTask signOrderAsyncTask =
                new SignOrderAsyncTask(this, orderId, imagePath);
        signOrderAsyncTask.setAsyncTaskCallback(new AsyncTaskCallback() {
            @Override
            public void action(AsyncTaskResult asyncTaskResult) {
                // A null result shows no message but still runs the cleanup below.
                if (asyncTaskResult != null) {
                    if (asyncTaskResult.getStatus() != AsyncTaskResult.SUCCESS) {
                        AsyncTaskUtils.handleMessage(NewLogisticalOrderDetailsActivity.this, asyncTaskResult, Common.SIGN);
                    } else {
                        String succMessage = AsyncTaskUtils.getMessageString(NewLogisticalOrderDetailsActivity.this, asyncTaskResult, R.string.sign_success);
                        ToastUtils.showShort(succMessage);
                        // Reloads so the new signed status, quantities and signature image appear.
                        // refreshCount has already moved past 0, so the sign dialog stays closed.
                        loadingData();
                    }
                }
                // The loading dialog and the sign button are reset on every non-null and null
                // result.
                dismissLoading();
                signButton.setEnabled(true);
            }

        });
        signOrderAsyncTask.execute();
    }

    /**
     * Runs the ship, deliver or confirm action and shows messages chosen by the action code: 82,
     * 136 or 137.
     */
    private void deliverOrder(String orderId, final int deliverType) {
        final DeliverOrderAsyncTask deliverAsyncTask = new DeliverOrderAsyncTask(this, orderId);
        deliverAsyncTask.setAsyncTaskCallback(new AsyncTaskCallback() {
            @Override
            public void action(AsyncTaskResult asyncTaskResult) {
                int status = asyncTaskResult.getStatus();
                switch (status) {
                    // On success, a toast for the code, a silent sync and a reload follow, so the
                    // screen shows the server's new status.
                    case AsyncTaskResult.SUCCESS:
                        if (deliverType == 82) {
                            String succMessage = AsyncTaskUtils.getMessageString(NewLogisticalOrderDetailsActivity.this,
                                    asyncTaskResult, R.string.deliver_success);
                            ToastUtils.showShort(succMessage);
                        } else if (deliverType == 136) {
                            String succMessage = AsyncTaskUtils.getMessageString(NewLogisticalOrderDetailsActivity.this,
                                    asyncTaskResult, R.string.shipped_success);
                            ToastUtils.showShort(succMessage);
                        } else if (deliverType == 137) {
                            String succMessage = AsyncTaskUtils.getMessageString(NewLogisticalOrderDetailsActivity.this,
                                    asyncTaskResult, R.string.confirm_success);
                            ToastUtils.showShort(succMessage);
                        }
                        syncData(false);
                        loadingData();
                        break;
                    // A referenced-data error and an on-hand quantity error each get their own
                    // long toast per code. Other statuses go to AsyncTaskUtils with a context
                    // constant per code.
                    case AsyncTaskResult.ERROR_DELETE_REFERENCED_DATA:
                        if (deliverType == 82) {
                            String toastMessage = AsyncTaskUtils.getMessageString(NewLogisticalOrderDetailsActivity.this,
                                    asyncTaskResult, R.string.db_error_deliver_order_fail);
                            ToastUtils.showLong(toastMessage);
                        } else if (deliverType == 136) {
                            String toastMessage = AsyncTaskUtils.getMessageString(NewLogisticalOrderDetailsActivity.this,
                                    asyncTaskResult, R.string.db_error_shipped_order_fail);
                            ToastUtils.showLong(toastMessage);
                        } else if (deliverType == 137) {
                            String toastMessage = AsyncTaskUtils.getMessageString(NewLogisticalOrderDetailsActivity.this,
                                    asyncTaskResult, R.string.db_error_return_order_fail);
                            ToastUtils.showLong(toastMessage);
                        }
                        break;
                    case AsyncTaskResult.ERROR_ONHAND_NUM:
                        if (deliverType == 82) {
                            String toastMessage = AsyncTaskUtils.getMessageString(NewLogisticalOrderDetailsActivity.this,
                                    asyncTaskResult, R.string.deliver_fail);
                            ToastUtils.showLong(toastMessage);
                        } else if (deliverType == 136) {
                            String toastMessage = AsyncTaskUtils.getMessageString(NewLogisticalOrderDetailsActivity.this,
                                    asyncTaskResult, R.string.shipped_fail);
                            ToastUtils.showLong(toastMessage);
                        } else if (deliverType == 137) {
                            String toastMessage = AsyncTaskUtils.getMessageString(NewLogisticalOrderDetailsActivity.this,
                                    asyncTaskResult, R.string.confirm_fail);
                            ToastUtils.showLong(toastMessage);
                        }
                        break;
                    default:
                        if (deliverType == 82) {
                            AsyncTaskUtils.handleMessage(NewLogisticalOrderDetailsActivity.this, asyncTaskResult, Common.OWE_GOODS_ORDER);
                        } else if (deliverType == 136) {
                            AsyncTaskUtils.handleMessage(NewLogisticalOrderDetailsActivity.this, asyncTaskResult, Common.SHIPPED_GOODS_ORDER);
                        } else if (deliverType == 137) {
                            AsyncTaskUtils.handleMessage(NewLogisticalOrderDetailsActivity.this, asyncTaskResult, Common.RETURN_GOODS_ORDER_CONFIRM);
                        }
                        break;
                }
                // Closes the loading dialog for every status.
                dismissLoading();
            }
        });
        deliverAsyncTask.execute();
    }

    /**
     * Fetches the customer so the address row can be filled and the customer is ready for
     * navigation and amend. A failed or null result leaves both unchanged.
     */
    public void loadCustomerDetails(String customerId) {
        LoadCustomerDetailAsyncTask asyncTask =
                new LoadCustomerDetailAsyncTask(this, customerId);
        asyncTask.setAsyncTaskCallback(new AsyncTaskCallback<LoadCustomerDetailAsyncTaskResult>() {
            @Override
            public void action(LoadCustomerDetailAsyncTaskResult result) {
                if (result != null) {
                    if (result.getStatus() == AsyncTaskResult.SUCCESS) {
                        customer = result.getCustomer();
                        addressText.setText(ObjectUtils.toString(customer.getAddress()));
                    }
                }
            }
        });
        asyncTask.execute();
    }

    /**
     * Resumes flows that left this screen: edits and customer details (code 2), Bluetooth connect
     * and enable, the signature screen, and the print mode selector.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            // Re-enables the update button for any result. Only RESULT_OK syncs and reloads,
            // taking the order_id and temporary_order the edit screen may return.
            case 2:
                findViewById(R.id.iv_update).setEnabled(true);
                if (resultCode == RESULT_OK) {
                    if (data != null) {
                        if (StringUtils.isNotEmpty(data.getStringExtra("order_id"))) {
                            orderId = data.getStringExtra("order_id");
                        }
                        // A missing temporary_order extra keeps the current value.
                        temporaryOrder = data.getBooleanExtra("temporary_order", temporaryOrder);
                        syncData(false);
                        try {
                            // An order returned as "serializable" is shown at once. A cast failure
                            // is only logged, and the reload below still runs.
                            OrderVo returnedOrder = (OrderVo) data.getSerializableExtra("serializable");
                            if (returnedOrder != null) {
                                order = returnedOrder;
                                refreshView();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    // Runs for any RESULT_OK, with or without data, so the screen matches the
                    // server after the edit.
                    loadingData();
                }
                break;
            case PrintManager.REQUEST_CONNECT_DEVICE:
                if (resultCode == RESULT_OK && data != null) {
                    Bundle bundle = data.getExtras();
                    String address = bundle.getString(BluetoothListActivity.EXTRA_DEVICE_ADDRESS);
                    showLoading(R.string.connecting_device);
                    // Connects to the chosen device and prints only when the connection succeeds;
                    // the loading dialog closes either way.
                    PrintManager.connect(address, new PrintManager.PrintCallback() {
                        @Override
                        public void callback(boolean status) {
                            if (status) {
                                doPrintOrder();
                            }
                            dismissLoading();
                        }
                    });

                }
                break;
            case PrintManager.REQUEST_ENABLE_BT:
                // After Bluetooth is enabled, the device list opens under the connect request
                // code, which leads to printing.
                if (resultCode == RESULT_OK) {
                    startActivityForResult(BluetoothListActivity.class, PrintManager.REQUEST_CONNECT_DEVICE);
                } else {
                    ToastUtils.showShort(R.string.bluetooth_open_failed);
                }
                break;
            case Common.REQUEST_SCRAWL:
                // No data means the signature screen was left without an image, so the sign button
                // and loading dialog are reset and nothing is signed.
                if (data != null) {
                    String imgPath = data.getStringExtra("img_path");
                    if (StringUtils.isNotEmpty(order.getId())) {
                        signOrder(order.getId(), imgPath);
                    }
                } else {
                    signButton.setEnabled(true);
                    dismissLoading();
                }
                break;
            case Common.PRINT_MODE:
                if (data != null) {
                    selectedPrintModeId = data.getStringExtra("id");
                    if (StringUtils.isNotEmpty(selectedPrintModeId) && printModeMap != null
                            && printModeMap.size() > 0) {
                        // The selected mode's value is parsed as a JSON object and becomes the
                        // print parameters. A selection that arrives with an empty id prints
                        // nothing.
                        printParams = JSONObject.parseObject(printModeMap.get(selectedPrintModeId).toString());
                        printWithMode(printParams);
                    }
                }
                break;
        }
    }

    /**
     * Stores the parameters and prints at once on an open Bluetooth connection. Otherwise, if
     * PrintManager reports Bluetooth enabled, it opens the device list, and the connect result
     * prints later.
     */
    private void printWithMode(Map<String, Object> params) {
        printParams = params;
        if (PrintManager.isBluetoothConnection()) {
            doPrintOrder();
        } else if (PrintManager.isEnable(this)) {
            startActivityForResult(BluetoothListActivity.class, PrintManager.REQUEST_CONNECT_DEVICE);
        }
    }

    /**
     * Copies the salesman's mobile number onto the order when one was loaded, then prints the
     * order with its lines and the stored parameters.
     */
    private void doPrintOrder() {
        if (order != null) {
            if (null != salesman && salesman.getMobile() != null) {
                order.setSalesmanPhone(salesman.getMobile());
            }
            PrintManager.printOrder(printParams, order, orderDtls);
        }
    }

    /**
     * Opens CommonSelectorActivity with a title, the preselected id, the choices, and the request
     * code repeated as the "type" extra. The chosen id comes back as "id".
     */
    private void startPrintModeSelector(int titleId, String selectedId, ArrayList<SelectorObject> selectorArrayList,
                                        int requestCode) {
        Intent intent = new Intent(this, CommonSelectorActivity.class);
        intent.putExtra("title", titleId);
        intent.putExtra("name", selectedId);
        intent.putExtra("selector", selectorArrayList);
        intent.putExtra("type", requestCode);
        startActivityForResult(intent, requestCode);
    }

    /**
     * Syncs local data with the server. When showLoading is false, as after deliver and after
     * edits, success is only logged and failures are shown as short toasts.
     */
    public void syncData(final boolean showLoading) {
        if (showLoading) {
            showLoading(R.string.common_sync_data);
        }
        // Updates the loading message even when this call showed no dialog, so an already open
        // loading dialog shows the slow-sync text.
        updateLoadingMessage(R.string.common_sync_data_slow);

        // 同步数据
        SyncAsyncTask syncAsyncTask =
                new SyncAsyncTask(this, TableFieldConfiguration.getImageFileFields(
                        "biz_order", "bas_image"), TableFieldConfiguration.FREQUENT_TABLES);
        // The callback maps each result status to a toast; only success with showLoading gives a
        // success toast.
        syncAsyncTask.setAsyncTaskCallback(new AsyncTaskCallback() {
            @Override
            public void action(AsyncTaskResult result) {
                int status = result.getStatus();
                switch (status) {
                    case AsyncTaskResult.SUCCESS:
                        if (showLoading) {
                            setLoadingMessage(R.string.common_loading);
                            ToastUtils.showShort(R.string.sync_success);
                        }
                        LogUtils.i("静默同步成功");
                        break;
                    case AsyncTaskResult.ERROR:
                        if (showLoading) {
                            String toastMessage = AsyncTaskUtils.getMessageString(NewLogisticalOrderDetailsActivity.this, result, R.string.toast_sync_fail);
                            ToastUtils.showShort(toastMessage);
                        } else {
                            String toastMessage = AsyncTaskUtils.getMessageString(NewLogisticalOrderDetailsActivity.this, result, R.string.toast_sync_error);
                            ToastUtils.showShort(toastMessage);
                        }
                        break;
                    case AsyncTaskResult.ERROR_NETWORK:
                        if (showLoading) {
                            String toastMessage = AsyncTaskUtils.getMessageString(NewLogisticalOrderDetailsActivity.this, result, R.string.toast_network_error);
                            ToastUtils.showShort(toastMessage);
                        } else {
                            String toastMessage = AsyncTaskUtils.getMessageString(NewLogisticalOrderDetailsActivity.this, result, R.string.toast_sync_error);
                            ToastUtils.showShort(toastMessage);
                        }
                        break;
                    // An unauthenticated API result shows a login-expired toast whether or not the
                    // sync was silent.
                    case AsyncTaskResult.ERROR_UNAUTHENTICATED_API:
                        String toastMessage = AsyncTaskUtils.getMessageString(NewLogisticalOrderDetailsActivity.this, result, R.string.dialog_login_by_lose_efficacy);
                        ToastUtils.showShort(toastMessage);
                        break;
                }
                // Closes the loading dialog for every status, including the silent syncs started
                // after deliver and edits.
                dismissLoading();
            }
        });
        syncAsyncTask.execute();
    }

    /**
     * Loads one setting and stores it; only switchWarehouse is handled.
     */
    public void loadSettingDetail(final Setting.Code settingCode) {
        LoadSettingDetailAsyncTask asyncTask = new LoadSettingDetailAsyncTask(this, settingCode);
        asyncTask.setAsyncTaskCallback(new AsyncTaskCallback<LoadSettingDetailAsyncTaskResult>() {
            @Override
            public void action(LoadSettingDetailAsyncTaskResult result) {
                if (result != null) {
                    if (result.getStatus() != AsyncTaskResult.SUCCESS) {
                        AsyncTaskUtils.handleMessage(NewLogisticalOrderDetailsActivity.this, result, Common.LOAD);
                    } else {
                        Setting setting = result.getSetting();
                        switch (settingCode) {

                            case switchWarehouse:
                                if (setting != null) {
                                    // A missing setting leaves switchWarehouse at false, and a
                                    // setting without a value is read as false.
                                    switchWarehouse = setting.getBooleanValue(false);
                                }
                                break;
                        }
                    }
                } else {
                    String toastMessage = AsyncTaskUtils.getMessageString(NewLogisticalOrderDetailsActivity.this, null, R.string.loading_fail);
                    ToastUtils.showShort(toastMessage);
                }
                // Closes any loading dialog once the setting result arrives, including one opened
                // for the order load.
                dismissLoading();
            }
        });
        asyncTask.execute();
    }

}
