/*
 * Records goods borrowed in from, or returned out to, a customer or supplier, with the direction
 * taken from the "borrow_type" extra. In "in" mode the list pages goods from a goods query
 * filtered by the borrow-in type and the warehouse. In any other mode it pages earlier borrow-in
 * detail rows for the contact, optionally narrowed to one bill. Tapping a row's quantity opens a
 * one-, two- or three-unit keyboard whose callback writes quantities into a BossPurchase in the
 * shared cartPurchases list, and every cart change reruns calculateTotal and refreshStatusBar. The
 * cart view swaps the list to a cart adapter once the cart's goods load. Finishing either saves a
 * new borrow record or updates the one passed in.
 */
package ue.ykx.other;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuItem;
import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshSwipeMenuListView;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;

import ue.core.bas.asynctask.LoadGoodsListForPurchaseAsyncTask;
import ue.core.bas.asynctask.LoadImageListAsyncTask;
import ue.core.bas.asynctask.result.LoadGoodsListAsyncTaskResult;
import ue.core.bas.asynctask.result.LoadGoodsListForPurchaseAsyncTaskResult;
import ue.core.bas.asynctask.result.LoadImageListAsyncTaskResult;
import ue.core.bas.entity.Goods;
import ue.core.bas.entity.Image;
import ue.core.bas.entity.RoleAppPermission;
import ue.core.bas.vo.GoodsSelectType;
import ue.core.bas.vo.GoodsVo;
import ue.core.bas.vo.LoginAuthorization;
import ue.core.biz.asynctask.LoadBorrowInListForOutAsyncTask;
import ue.core.biz.asynctask.SaveBorrowInOutAsyncTask;
import ue.core.biz.asynctask.UpdateBorrowInOutAsyncTask;
import ue.core.biz.asynctask.result.LoadBorrowInListForOutAsyncTaskResult;
import ue.core.biz.entity.BorrowInOut;
import ue.core.biz.entity.Purchase;
import ue.core.biz.vo.BorrowInOutDtlVo;
import ue.core.biz.vo.PurchaseDtlVo;
import ue.core.common.asynctask.AsyncTaskCallback;
import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.common.query.FieldFilter;
import ue.core.common.util.DateUtils;
import ue.core.common.util.NumberFormatUtils;
import ue.core.common.util.NumberUtils;
import ue.core.common.util.ObjectUtils;
import ue.core.common.util.PrincipalUtils;
import ue.core.common.util.SharedPreferencesUtils;
import ue.ykx.BossPurchase;
import ue.ykx.PurchaseUtils;
import ue.ykx.R;
import ue.ykx.adapter.CommonAdapter;
import ue.ykx.adapter.PurchaseCartAdapter;
import ue.ykx.adapter.ViewHolder;
import ue.ykx.base.BaseActivity;
import ue.ykx.other.goods.SelectGoodsImageActivity;
import ue.ykx.supplier.PlacePurchaseThreeUnitActivity;
import ue.ykx.util.AsyncTaskUtils;
import ue.ykx.util.Common;
import ue.ykx.util.DialogUtils;
import ue.ykx.util.EditStatusManager;
import ue.ykx.util.FieldLengthLimit;
import ue.ykx.util.ListAsyncTaskCallback;
import ue.ykx.util.LoadErrorViewManager;
import ue.ykx.util.NumberKeyboardManager;
import ue.ykx.util.OrderUtils;
import ue.ykx.util.ScreenInfo;
import ue.ykx.util.SearchKeyWordListener;
import ue.ykx.util.ToastUtils;
import ue.ykx.util.YkxFocusChangeListener;
import ue.ykx.view.DoubleKeyboardFragment;
import ue.ykx.view.NumberKeyboardFragment;
import ue.ykx.view.ThreeKeyboardFragment;

/**
 * 借货管理
 */
@NBSInstrumented
public class BorrowingManagementActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Trace handle declared for the tracing instrumentation; no method in this class reads or
     * writes it.
     */
    public NBSTraceUnit _nbs_trace;

    /**
     * Written into the shared goods-query type filter in "in" mode, so the goods list returns only
     * goods matching the borrow-in type.
     */
    private String TYPE_BORROWIN = "borrowIn";

    /**
     * Warehouse name from the "warehouse" extra; it is shown as the small title and copied into
     * warehouse for the goods query.
     */
    private String warehouseName;//传进的仓库
    private GoodsSelectType goodsSelectType = GoodsSelectType.all;//商品类型：所有商品

    /**
     * True while the list shows the cart adapter. startCart only runs when it is false, exitCart
     * only acts when it is true, and updateCartButtons styles the cart icon and the all-goods
     * button from it.
     */
    private boolean cartOpened = false;
    /**
     * Display switches read from the "user" preferences in initView; images default to shown,
     * while code-first and spec default to hidden.
     */
    private boolean showGoodsImage;
    private boolean showGoodsCode;
    private boolean showGoodsSpec;
    /**
     * Quantity taps on a list row open a keyboard only while this is false; startCart sets it to
     * false.
     */
    private boolean inputLocked;
    //选择的往来单位类型（客户或供应商）
    private String selectorType = null;


    /**
     * Passed unchanged as the discount base to BossPurchase.getPurchasePrice when a row is bound,
     * and as its string form under "discount" to the editor screen.
     */
    private BigDecimal discountBase = new BigDecimal(100);

    /**
     * Warehouse argument of every goods-list page request; it is set once from warehouseName in
     * initData.
     */
    private String warehouse;//查询商品用的仓库
    private String supplierId;//传供应商
    private String supplierName;//传供应商
    private String customerId;//传客户
    private String customerName;//传客户

    /**
     * The cart: one BossPurchase per goods (or per goods and borrow-in detail in out mode),
     * holding big, center and small quantity slots. It is created in initData, which runs after
     * initView, so the refreshStatusBar call at the end of initView sees null and shows zeros.
     */
    private List<BossPurchase> cartPurchases;//购物车商品
    /**
     * Goods ids collected when the cart opens; the retry button in loadCartGoods reloads with this
     * same list.
     */
    private List<String> goodsIds;

    /**
     * "in" selects borrow-in mode. Any other value, null included, gets the borrow-detail list and
     * adapter. The remaining-quantity checks and the filter reset in exitCart run only when the
     * value equals "out".
     */
    private String type = null;//传来的借货类型（借货入和借货出）
    /**
     * Sent to the editor screen as "borrowing"; it is never reassigned in this class.
     */
    private Boolean borrowing = true;//借货标识，传给编辑页
    /**
     * Holder for the cart total and remark. calculateTotal writes totalMoney into it,
     * refreshStatusBar displays it, and saveBorrow copies it into the borrow record.
     */
    private Purchase purchase;

    /**
     * Its cancelEdit runs before every quantity tap and swipe action, so the search box leaves
     * edit state before a keyboard or editor opens.
     */
    private EditStatusManager editStatusManager;

    private NumberKeyboardManager keyboardManager;
    private LoadErrorViewManager loadErrorManager;

    private TextView cartBadge;
    private TextView cartCount;
    private TextView totalText;//商品结合总数量
    private TextView amountText;//金额
    private ImageView cartIcon;//购物车图标
    private TextView warehouseTitle;//仓库

    private String mKeyword;
    private int pageIndex;

    private PullToRefreshSwipeMenuListView listView;

    //商品
    private TextView allGoodsButton;
    /**
     * Cart entries rebuilt from the "borrowinout_dtls" extra. Rows for the same goods id merge
     * into one entry.
     */
    private List<BossPurchase> dtlPurchases;//传入单据明细
    /**
     * Holds the passed-in details first; each successful borrow page load then overwrites it with
     * the page just fetched.
     */
    private List<BorrowInOutDtlVo> borrowDtls;

    /**
     * Single-element filter array for the goods query. It is only built in "in" mode, so out mode
     * passes null.
     */
    private FieldFilter[] borrowInFilters;
    /**
     * Contact filter, plus a bill-id filter when a "borrow_id" extra was given. exitCart rebuilds
     * it without the bill id.
     */
    private FieldFilter[] borrowOutFilters;

    /**
     * Only the adapter for the current mode is created in initAdapter and the other stays null.
     * That is why every refresh checks type before choosing which adapter to notify.
     */
    private CommonAdapter<BorrowInOutDtlVo> borrowAdapter;
    private CommonAdapter<GoodsVo> mPurchasesAdapter;
    private PurchaseCartAdapter cartAdapter;
    /**
     * Borrow record from the "borrowinout" extra. updateBorrow sends it as is; saveBorrow creates
     * one when it is null and fills its contact, warehouse and totals.
     */
    private BorrowInOut borrowInOut;
    /**
     * Decided in initView from the login kind and role permissions; it controls price text in rows
     * and the amount in the status bar, and is passed on to the editor.
     */
    private Boolean showCostPrice = false;//是否显示成本价，由登录权限决定


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Tracing starts before super.onCreate, and activityCreateEndIns closes it after all
        // setup.
        NBSTraceEngine.startTracing(this.getClass().getName());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_borrowing_management);

        // The type must be read before initView, because initAdapter and the list listeners branch
        // on it when they are built.
        type = getIntent().getStringExtra("borrow_type");

        // Views, adapters and listeners come first, because initData sets titles on them and can
        // open the cart right away from passed-in details.
        initView();

        initData();

        NBSAppInstrumentation.activityCreateEndIns();
    }

    /**
     * 初始化控件
     */
    private void initView() {

        // The keyboard manager shows the one-, two- and three-unit quantity keyboards used by
        // every quantity tap.
        keyboardManager = new NumberKeyboardManager(this);
        listView = (PullToRefreshSwipeMenuListView) findViewById(R.id.lv_borrowing_management);
        // Shows load errors with a retry button over the list.
        loadErrorManager = new LoadErrorViewManager(this, listView);



        // Each flag is read once here, so a change to these preferences takes effect only when the
        // screen is created again.
        showGoodsCode = SharedPreferencesUtils.getBoolean(this, "user",
                "is_first_show_goods_code", false);
        showGoodsSpec = SharedPreferencesUtils.getBoolean(this, "user",
                "is_show_the_goods_format", false);
        showGoodsImage = SharedPreferencesUtils.getBoolean(this, "user",
                "is_show_the_goods_image", true);

        //权限判断
        if (PrincipalUtils.isLoginAuthorizationIn(BorrowingManagementActivity.this, LoginAuthorization.mgmtApp)) {
            // Management logins start with cost price shown. If any role permission carries the
            // costPrice code, the loop hides the price and stops at the first match. Salesman
            // logins hide it below, and any other login keeps the false default.
            List<RoleAppPermission> roleAppPermissionList = PrincipalUtils.getRoleAppPermissionList();
            showCostPrice = true;
            if (CollectionUtils.isNotEmpty(roleAppPermissionList) && roleAppPermissionList.size() > 0) {
                for (RoleAppPermission role : roleAppPermissionList) {
                    if (role.getCode().equals(RoleAppPermission.Code.costPrice)) {
                        showCostPrice = false;
                        break;
                    }
                }
            }
        } else if (PrincipalUtils.isLoginAuthorizationIn(BorrowingManagementActivity.this, LoginAuthorization.salesmanApp)) {
            showCostPrice = false;
        }
        //将costPrice存入缓存
        SharedPreferencesUtils.putBoolean(this, "id", "is_costPrice", showCostPrice);

        showBackKey();



        // initEditText needs listView, which was found above, because its EditStatusManager is
        // built around it.
        initEditText();

        bindViews();

        initClick();

        // initAdapter must run before initListView. The swipe menu it installs reads
        // mPurchasesAdapter, and the list listeners call the page loaders that fill the adapters.
        initAdapter();

        initListView();

        // cartPurchases is still null here, so this only resets the bar to zeros and hides the
        // badge.
        refreshStatusBar();//刷新购物车

    }

    /**
     * 初始化数据
     */
    private void initData() {

        // The cart list is created before any load starts, so adapter binding and the cart lookups
        // see an empty list rather than null from here on.
        cartPurchases = new ArrayList<>();

        // supplier_name and supplier_id carry the contact for both customers and suppliers;
        // selector_type decides which fields they fill.
        supplierName = getIntent().getStringExtra("supplier_name");
        warehouseName = getIntent().getStringExtra("warehouse");
        selectorType = getIntent().getStringExtra("selector_type");
        // Optional bill id. In out mode it adds an id filter, so only that borrow-in bill's
        // details are listed.
        String outNo = getIntent().getStringExtra("borrow_id");

        // The goods query filters by the same warehouse name that is shown in the title.
        warehouse = warehouseName;


        // In "in" mode the title names the contact. The contact's id goes to customerId or
        // supplierId depending on whether selector_type is "customer".
        if (type != null && type.equals("in")) {
            if (selectorType != null && selectorType.equals("customer")) {
                customerName = getIntent().getStringExtra("supplier_name");
                customerId = getIntent().getStringExtra("supplier_id");
                setTitle(R.string.lending_money_into_treasury, ObjectUtils.toString(customerName));
            } else {
                supplierName = getIntent().getStringExtra("supplier_name");
                supplierId = getIntent().getStringExtra("supplier_id");
                setTitle(R.string.lending_money_into_treasury, ObjectUtils.toString(supplierName));
            }
            //按借货入类型查询商品
            borrowInFilters = new FieldFilter[1];
            // The filter is a static object owned by the goods task class. Its value is set here
            // and the same object is reused as the only filter, then the first page is requested.
            LoadGoodsListForPurchaseAsyncTask.typeFieldFilter.setValue(TYPE_BORROWIN);
            borrowInFilters[0] = LoadGoodsListForPurchaseAsyncTask.typeFieldFilter;
            loadGoodsPage(0);


        } else {
            // The layout_state_bp section is hidden in return mode.
            findViewById(R.id.layout_state_bp).setVisibility(View.GONE);


            // Return mode lists earlier borrow-in details for the contact, so the contact id
            // becomes the supplier-id filter value even when the contact is a customer.
            if (selectorType != null && selectorType.equals("customer")) {
                customerName = getIntent().getStringExtra("supplier_name");
                customerId = getIntent().getStringExtra("supplier_id");

                setTitle(R.string.also_goods_outbound, ObjectUtils.toString(customerName));

                // With a bill id, both static filters of the borrow task are set and passed;
                // without one, only the contact filter is passed.
                if (StringUtils.isNotEmpty(outNo)) {
                    borrowOutFilters = new FieldFilter[2];
                    LoadBorrowInListForOutAsyncTask.supplierIdFieldFilter.setValue(customerId);
                    LoadBorrowInListForOutAsyncTask.idFieldFilter.setValue(outNo);
                    borrowOutFilters[0] = LoadBorrowInListForOutAsyncTask.supplierIdFieldFilter;
                    borrowOutFilters[1] = LoadBorrowInListForOutAsyncTask.idFieldFilter;
                } else {
                    borrowOutFilters = new FieldFilter[1];
                    LoadBorrowInListForOutAsyncTask.supplierIdFieldFilter.setValue(customerId);
                    borrowOutFilters[0] = LoadBorrowInListForOutAsyncTask.supplierIdFieldFilter;
                }
                // loadBorrowPage(0) replaces the list and resets pageIndex to 1 when data arrives.
                loadBorrowPage(0);


            } else {
                supplierName = getIntent().getStringExtra("supplier_name");
                supplierId = getIntent().getStringExtra("supplier_id");

                setTitle(R.string.also_goods_outbound, ObjectUtils.toString(supplierName));

                if (StringUtils.isNotEmpty(outNo)) {
                    borrowOutFilters = new FieldFilter[2];
                    LoadBorrowInListForOutAsyncTask.supplierIdFieldFilter.setValue(supplierId);
                    LoadBorrowInListForOutAsyncTask.idFieldFilter.setValue(outNo);
                    borrowOutFilters[0] = LoadBorrowInListForOutAsyncTask.supplierIdFieldFilter;
                    borrowOutFilters[1] = LoadBorrowInListForOutAsyncTask.idFieldFilter;
                } else {
                    borrowOutFilters = new FieldFilter[1];
                    LoadBorrowInListForOutAsyncTask.supplierIdFieldFilter.setValue(supplierId);
                    borrowOutFilters[0] = LoadBorrowInListForOutAsyncTask.supplierIdFieldFilter;
                }
                loadBorrowPage(0);

            }
        }

        // Looked up again here although bindViews already bound it; it shows the warehouse under
        // the main title.
        warehouseTitle = (TextView) findViewById(R.id.txt_title_small);
        warehouseTitle.setVisibility(View.VISIBLE);
        warehouseTitle.setText(warehouseName);

        // purchase is only assigned here and initData runs once from onCreate, so this always
        // builds a fresh holder dated now for the logged-in operator.
        if (purchase == null) {
            purchase = new Purchase();
            purchase.setPurchaseDate(DateUtils.now());
            purchase.setOperator(PrincipalUtils.getId(this));
            purchase.setOperatorName(PrincipalUtils.getName(this));
            // supplierId is null when the contact is a customer.
            purchase.setSupplier(supplierId);
        }

        // A passed record overrides the title and the small title with its own supplier name and
        // warehouse, whatever the extras said.
        borrowInOut = (BorrowInOut) getIntent().getSerializableExtra("borrowinout");
        if (borrowInOut != null) {
            if (type != null && type.equals("in")) {

                setTitle(R.string.lending_money_into_treasury, ObjectUtils.toString(borrowInOut.getSupplierName()));
                warehouseTitle.setText(borrowInOut.getWarehouse());

            } else {
                setTitle(R.string.also_goods_outbound, ObjectUtils.toString(borrowInOut.getSupplierName()));
                warehouseTitle.setText(borrowInOut.getWarehouse());
            }
        }

        // Unchecked cast of the serializable extra; a missing extra leaves borrowDtls null and
        // skips cart rebuilding.
        borrowDtls = (List<BorrowInOutDtlVo>) getIntent().getSerializableExtra("borrowinout_dtls");
        // Reset to empty before rebuilding, because findDtlPurchase iterates it while the loop
        // below fills it.
        dtlPurchases = new ArrayList<>();


        if (borrowDtls != null) {


            // Each detail row becomes one PurchaseDtlVo placed into the big, center or small slot
            // of the entry for its goods id. For example, two rows for the same goods, one in the
            // large unit and one in the base unit, end up as one entry with both big and small
            // filled.
            for (BorrowInOutDtlVo borrowInOutDtlVo : borrowDtls) {
                // An existing entry for this goods id is reused, so a later row for the same goods
                // and slot replaces the earlier one.
                BossPurchase dtlPurchase = findOrCreateDtlPurchase(borrowInOutDtlVo.getGoods());

                PurchaseDtlVo dtlPurchaseDtlVo = new PurchaseDtlVo();
                dtlPurchaseDtlVo.setGoodsName(borrowInOutDtlVo.getGoodsName());
                dtlPurchaseDtlVo.setGoodsCode(borrowInOutDtlVo.getGoodsCode());
                dtlPurchaseDtlVo.setBarcode(borrowInOutDtlVo.getBarcode());
                dtlPurchaseDtlVo.setGoods(borrowInOutDtlVo.getGoods());
                dtlPurchaseDtlVo.setUnit(borrowInOutDtlVo.getUnit());
                // The large and middle unit names and their quantities are copied only when
                // present, so any default in the PurchaseDtlVo stays otherwise.
                if (borrowInOutDtlVo.getLuUnit() != null) {
                    dtlPurchaseDtlVo.setGoodsLuUnit(borrowInOutDtlVo.getLuUnit());
                }

                if (borrowInOutDtlVo.getLuQty() != null) {
                    // Values go through formatToDecimal with 4 places and back into BigDecimal, so
                    // they are rounded to at most 4 decimals; a value of 1.23456, for instance,
                    // becomes 1.2346 under standard half-up rounding.
                    dtlPurchaseDtlVo.setLuQty(new BigDecimal(NumberFormatUtils.formatToDecimal(borrowInOutDtlVo.getLuQty(), 4)));
                }
                if (borrowInOutDtlVo.getMidQty() != null) {
                    dtlPurchaseDtlVo.setMidQty(new BigDecimal(NumberFormatUtils.formatToDecimal(borrowInOutDtlVo.getMidQty(), 4)));
                }
                if (borrowInOutDtlVo.getMidUnit() != null) {
                    dtlPurchaseDtlVo.setGoodsMidUnit(borrowInOutDtlVo.getMidUnit());
                }

                dtlPurchaseDtlVo.setGoodsSaleMode(borrowInOutDtlVo.getGoodsSaleMode());
                dtlPurchaseDtlVo.setHeaderImageUrl(borrowInOutDtlVo.getHeaderImageUrl());
                dtlPurchaseDtlVo.setSpec(borrowInOutDtlVo.getSpec());

                // Direction picks the in or out columns. Note that costPrice is filled from the
                // money column, not the price column.
                if (type != null && type.equals("in")) {
                    dtlPurchaseDtlVo.setQty(new BigDecimal(NumberFormatUtils.formatToDecimal(borrowInOutDtlVo.getInQty(), 4)));
                    dtlPurchaseDtlVo.setCostPrice(new BigDecimal(NumberFormatUtils.formatToDecimal(borrowInOutDtlVo.getInMoney(), 4)));
                } else {
                    dtlPurchaseDtlVo.setQty(new BigDecimal(NumberFormatUtils.formatToDecimal(borrowInOutDtlVo.getOutQty(), 4)));
                    dtlPurchaseDtlVo.setCostPrice(new BigDecimal(NumberFormatUtils.formatToDecimal(borrowInOutDtlVo.getOutMoney(), 4)));
                }

                // Purchase quantity, price, unit and money come from the same direction's columns,
                // so the keyboard and cart start from the saved bill's figures.
                if (type != null && type.equals("in")) {
                    dtlPurchaseDtlVo.setPurchaseQty(new BigDecimal(NumberFormatUtils.formatToDecimal(borrowInOutDtlVo.getInQty(), 4)));
                    dtlPurchaseDtlVo.setPurchasePrice(new BigDecimal(NumberFormatUtils.formatToDecimal(borrowInOutDtlVo.getInPrice(), 4)));
                    dtlPurchaseDtlVo.setPurchaseUnit(borrowInOutDtlVo.getInUnit());
                    dtlPurchaseDtlVo.setMoney(new BigDecimal(NumberFormatUtils.formatToDecimal(borrowInOutDtlVo.getInMoney(), 4)));
                } else {
                    dtlPurchaseDtlVo.setPurchaseQty(new BigDecimal(NumberFormatUtils.formatToDecimal(borrowInOutDtlVo.getOutQty(), 4)));
                    dtlPurchaseDtlVo.setPurchasePrice(new BigDecimal(NumberFormatUtils.formatToDecimal(borrowInOutDtlVo.getOutPrice(), 4)));
                    dtlPurchaseDtlVo.setPurchaseUnit(borrowInOutDtlVo.getOutUnit());
                    dtlPurchaseDtlVo.setMoney(new BigDecimal(NumberFormatUtils.formatToDecimal(borrowInOutDtlVo.getOutMoney(), 4)));
                }

                // Slot choice: a unit equal to the large unit with bulk, entire or three-unit sale
                // mode goes to big. A unit equal to the middle unit with three-unit mode goes to
                // center. Everything else, including a null sale mode, goes to small. For example,
                // a three-unit goods billed in its middle unit lands in center.
                if (type != null && type.equals("in")) {
                    if (StringUtils.equals(borrowInOutDtlVo.getInUnit(), borrowInOutDtlVo.getLuUnit())
                            && borrowInOutDtlVo.getSaleMode() != null
                            && (borrowInOutDtlVo.getSaleMode().equals(Goods.SaleMode.bulkSales)
                            || borrowInOutDtlVo.getSaleMode().equals(Goods.SaleMode.entireSales)
                            || borrowInOutDtlVo.getSaleMode().equals(Goods.SaleMode.threeUnitSales))) {
                        dtlPurchase.setPurchaseDtlBig(dtlPurchaseDtlVo);
                    } else if (StringUtils.equals(borrowInOutDtlVo.getInUnit(), borrowInOutDtlVo.getMidUnit())
                            && borrowInOutDtlVo.getSaleMode() != null
                            && borrowInOutDtlVo.getSaleMode().equals(Goods.SaleMode.threeUnitSales)) {
                        dtlPurchase.setPurchaseDtlCenter(dtlPurchaseDtlVo);
                    } else {
                        dtlPurchase.setPurchaseDtlSmall(dtlPurchaseDtlVo);
                    }
                } else {
                    if (StringUtils.equals(borrowInOutDtlVo.getOutUnit(), borrowInOutDtlVo.getLuUnit())
                            && borrowInOutDtlVo.getSaleMode() != null
                            && (borrowInOutDtlVo.getSaleMode().equals(Goods.SaleMode.bulkSales)
                            || borrowInOutDtlVo.getSaleMode().equals(Goods.SaleMode.entireSales)
                            || borrowInOutDtlVo.getSaleMode().equals(Goods.SaleMode.threeUnitSales))) {
                        dtlPurchase.setPurchaseDtlBig(dtlPurchaseDtlVo);
                    } else if (StringUtils.equals(borrowInOutDtlVo.getOutUnit(), borrowInOutDtlVo.getMidUnit())
                            && borrowInOutDtlVo.getSaleMode() != null
                            && borrowInOutDtlVo.getSaleMode().equals(Goods.SaleMode.threeUnitSales)) {
                        dtlPurchase.setPurchaseDtlCenter(dtlPurchaseDtlVo);
                    } else {
                        dtlPurchase.setPurchaseDtlSmall(dtlPurchaseDtlVo);
                    }
                }
                // The entry keeps the otherInDtlId of the last row processed for its goods id.
                dtlPurchase.setOtherInDtlId(borrowInOutDtlVo.getOtherInDtlId());


                // A reused entry is already in the list, so contains stops it from being added
                // twice.
                if (!dtlPurchases.contains(dtlPurchase)) {
                    dtlPurchases.add(dtlPurchase);
                }

            }

            // dtlPurchases is never null here. The rebuilt entries go into the cart, the cart view
            // opens at once, and the totals are computed from them.
            if (dtlPurchases != null) {
                cartPurchases.addAll(dtlPurchases);
                //加载购物车
                startCart(1);

                calculateTotal();


            }
        }

    }

    /**
     * 查找或创建dtlPurchase
     *
     * @param goodsId
     * @return
     */
    private BossPurchase findOrCreateDtlPurchase(String goodsId) {
        // The fallback is a new entry that is not yet in any list; the caller adds it to
        // dtlPurchases.
        BossPurchase dtlPurchase = findDtlPurchase(goodsId);
        return dtlPurchase == null ? new BossPurchase() : dtlPurchase;
    }

    /**
     * 查找dtlPurchase
     *
     * @param goodsId
     * @return
     */
    private BossPurchase findDtlPurchase(String goodsId) {
        // Linear scan by goods id that returns the first match, or null when nothing matches.
        for (BossPurchase dtlPurchase : dtlPurchases) {
            if (StringUtils.equals(dtlPurchase.getGoodsId(), goodsId)) {
                return dtlPurchase;
            }
        }
        return null;
    }


    private void initEditText() {
        // Each keyword change reloads page 0 of the current mode, passing the keyword through
        // mKeyword.
        EditText editText = (EditText) findViewById(R.id.et_find);
        // The listener fires from text changes, so it also runs while the cart is open and reloads
        // the mode's list under the cart adapter.
        editText.addTextChangedListener(new SearchKeyWordListener(this) {
            @Override
            public void searchKeyWord(String key) {
                mKeyword = key;
                loadingData();
            }
        });
        // The focus listener and the edit state manager are created on every call; exitCart calls
        // this again after leaving the cart.
        editText.setOnFocusChangeListener(new YkxFocusChangeListener());
        // EditStatusManager ties the search box to the list; its cancelEdit is called before
        // keyboards and the editor open.
        editStatusManager = new EditStatusManager(this, editText, listView);

    }

    private void bindViews() {
        // Views of the bottom status bar that refreshStatusBar fills: badge, count, totals and
        // amount.
        cartIcon = (ImageView) findViewById(R.id.iv_cart_dp);
        cartBadge = (TextView) findViewById(R.id.txt_set_entry_num0_bp);
        cartCount = (TextView) findViewById(R.id.txt_set_entry_num_bp);
        amountText = (TextView) findViewById(R.id.txt_amount_dp);
        totalText = (TextView) findViewById(R.id.txt_total_colon_dp);
        warehouseTitle = (TextView) findViewById(R.id.txt_title_small);
        warehouseTitle.setVisibility(View.VISIBLE);
        allGoodsButton = (TextView) findViewById(R.id.tv_all_dp);
        // The screen opens with the all-goods button selected, matching cartOpened being false.
        allGoodsButton.setTextColor(getResources().getColor(R.color.order_selected_text));
        allGoodsButton.setBackgroundResource(R.drawable.btn_select_goods_on);
    }


    private void initAdapter() {
        // In "in" mode the rows are GoodsVo records from the goods query, and each row shows
        // stock, price and any cart quantities for that goods.
        if (type != null && type.equals("in")) {
            // convert runs for every bound row, so all visibility and text must be set in every
            // case to avoid leftovers from recycled rows.
            mPurchasesAdapter = new CommonAdapter<GoodsVo>(this, R.layout.item_billing_bp) {

                @Override
                public void convert(int position, ViewHolder holder, final GoodsVo goods) {

                    // The default icon is set before the URL load so a reused row does not keep
                    // the previous goods' picture while the new one loads.
                    holder.setImageResource(R.id.iv_icon, R.mipmap.icon_goods_default);

                    // Shows the stock quantity in mixed units through
                    // OrderUtils.getOrderQtyUnitText.
                    setQtyText(holder, goods.getSaleMode(), goods.getQty(), goods.getLuQty(), goods.getMidQty(), goods.getLuUnit(), goods.getMidUnit(), goods.getUnit());


                    // The URL load is keyed by goods id; with images off the icon is hidden
                    // instead.
                    if (showGoodsImage) {
                        holder.setImageUrl(R.id.iv_icon, goods.getHeaderImageUrl(), goods.getId());
                    } else {
                        holder.setVisibility(R.id.iv_icon, View.GONE);
                    }
                    //商品名称
                    holder.setText(R.id.txt_goods_name, goods.getName());

                    // Package-promotion goods get a tip label; other rows hide it.
                    if (StringUtils.isNotEmpty(goods.getPackagePromotion())) {
                        holder.setText(R.id.tv_goods_name_tips, R.string.group_tips);
                        holder.setTextColor(R.id.tv_goods_name_tips, getResources().getColor(R.color.num_text));
                        holder.getView(R.id.tv_goods_name_tips).setVisibility(View.VISIBLE);
                    } else {
                        holder.getView(R.id.tv_goods_name_tips).setVisibility(View.GONE);
                    }

                    // With code-first on, the code is shown and the barcode is the fallback;
                    // otherwise the barcode comes first and the code is the fallback.
                    if (showGoodsCode) {
                        if (StringUtils.isNotEmpty(goods.getCode()))
                            holder.setText(R.id.txt_goods_code, goods.getCode());
                        else
                            holder.setText(R.id.txt_goods_code, goods.getBarcode());
                    } else {
                        if (StringUtils.isNotEmpty(goods.getBarcode()))
                            holder.setText(R.id.txt_goods_code, goods.getBarcode());
                        else
                            holder.setText(R.id.txt_goods_code, goods.getCode());
                    }
                    // Spec is shown only when the preference allows; otherwise the spec view is
                    // hidden.
                    if (showGoodsSpec) {
                        holder.setText(R.id.txt_type_brand_spec, goods.getSpec());
                    } else {
                        holder.setVisibility(R.id.txt_type_brand_spec, View.GONE);
                    }

                    // The list price shown when the goods is not in the cart.
                    BigDecimal costPrice = goods.getCostPrice();


                    // Price unit: pieces-only goods price per base unit, and all other modes per
                    // large unit.
                    String priceUnit = (goods.getSaleMode() != null &&
                            goods.getSaleMode().equals(Goods.SaleMode.sparePartsSales)) ?
                            goods.getUnit() : goods.getLuUnit();

                    // Cart quantities, gift text, price and background for this goods come from
                    // its cart entry, if there is one.
                    bindPurchaseItem(holder, goods.getId(), costPrice, priceUnit);

                    // Quantity tap: finds or builds the cart entry, then opens the keyboard that
                    // matches the sale mode.
                    holder.getView(R.id.layout_num).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            NBSActionInstrumentation.onClickEventEnter(v, this);
                            editStatusManager.cancelEdit();
                            if (!inputLocked && goods != null) {
                                BossPurchase bossPurchase = null;
                                // The stored "num"/"discount" preference is reset to 0 before each
                                // keyboard opens.
                                SharedPreferencesUtils.putInt(BorrowingManagementActivity.this.getContext(), "num", "discount", 0);
                                // Three-unit and entire-sale goods seed a new entry in the big
                                // slot; all other modes seed the small slot. The entry joins the
                                // cart only when the keyboard callback calls addToCart.
                                if (goods.getSaleMode().equals(Goods.SaleMode.threeUnitSales)) {
                                    bossPurchase = findOrCreateBigPurchase(goods.getId(), goods);
                                } else if (goods.getSaleMode().equals(Goods.SaleMode.entireSales)) {
                                    bossPurchase = findOrCreateBigPurchase(goods.getId(), goods);
                                } else {
                                    bossPurchase = findOrCreateSmallPurchase(goods.getId(), goods);
                                }
                                // Three-unit goods get the three-field keyboard and bulk goods the
                                // two-field one. Entire-sale and pieces-only goods use the single
                                // keyboard, which edits big for entire-sale and small otherwise.
                                if (goods.getSaleMode().equals(Goods.SaleMode.threeUnitSales)) {
                                    showThreeUnitKeyboard(bossPurchase, goods);
                                } else if (goods.getSaleMode().equals(Goods.SaleMode.bulkSales)) {
                                    showDoubleUnitKeyboard2(bossPurchase, goods);
                                } else {
                                    showSingleUnitKeyboard2(bossPurchase, goods);
                                }
                            }
                            NBSActionInstrumentation.onClickEventExit();
                        }
                    });
                    // Tapping the icon loads the goods' images and opens the large-image viewer.
                    holder.getView(R.id.iv_icon).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            NBSActionInstrumentation.onClickEventEnter(v, this);
                            showGoodsImages(goods.getId());
                            NBSActionInstrumentation.onClickEventExit();
                        }
                    });
                }
            };
            listView.setAdapter(mPurchasesAdapter);
        } else {

            // In return mode the rows are earlier borrow-in detail lines. Each row shows its
            // original quantity, entry date and remaining quantity, plus any cart quantity against
            // that detail.
            borrowAdapter = new CommonAdapter<BorrowInOutDtlVo>(this, R.layout.item_billing_borrow) {
                @Override
                public void convert(int position, ViewHolder holder, final BorrowInOutDtlVo dtl) {
                    // The icon is reset first, as in the goods adapter, before the image URL loads
                    // for this detail.
                    holder.setImageResource(R.id.iv_icon, R.mipmap.icon_goods_default);

                    if (showGoodsImage) {
                        holder.setImageUrl(R.id.iv_icon, dtl.getHeaderImageUrl(), dtl.getId());
                    } else {
                        holder.setVisibility(R.id.iv_icon, View.GONE);
                    }
                    holder.setText(R.id.txt_goods_name, dtl.getGoodsName());

                    holder.setText(R.id.txt_spec, dtl.getSpec());//规格
                    holder.setText(R.id.txt_goods_code, dtl.getCode());//商品编码
                    // The original bill quantity is converted to mixed-unit text with the goods'
                    // unit ratios.
                    holder.setText(R.id.txt_inventory_quantity, OrderUtils.getOrderQtyUnitText(dtl.getGoodsSaleMode(),dtl.getQty(),dtl.getGoodsLuQty(),dtl.getGoodsMidQty(),dtl.getGoodsLuUnit(),dtl.getGoodsMidUnit(),dtl.getGoodsUnit()));//原始单据量
                    // The entry date is formatted as yyyy-MM-dd. Rows without a date leave the
                    // view's previous text.
                    if (dtl.getInDate() != null) {
                        holder.setText(R.id.txt_warehouse_entry_time, new SimpleDateFormat("yyyy-MM-dd")
                                .format(dtl.getInDate()));//入库时间
                    }
                    // Remaining (otherQty) is the amount the return keyboards check input against.
                    holder.setText(R.id.txt_remaining_quantity, OrderUtils.getOrderQtyUnitText(dtl.getGoodsSaleMode(),dtl.getOtherQty(),dtl.getGoodsLuQty(),dtl.getGoodsMidQty(),dtl.getGoodsLuUnit(),dtl.getGoodsMidUnit(),dtl.getGoodsUnit()));
                    // Fills the quantity badges from the cart entry that matches this goods and
                    // detail id.
                    bindBorrowDtlNums(holder, dtl);

                    // Return tap: builds a GoodsVo from the detail so the same keyboards can be
                    // reused, then prices it per large unit.
                    holder.getView(R.id.layout_num).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            NBSActionInstrumentation.onClickEventEnter(v, this);
                            editStatusManager.cancelEdit();
                            if (!inputLocked && dtl != null) {

                                // Unit names and ratios come from the goods fields of the detail.
                                // qty is set to the remaining amount, which the out checks compare
                                // against.
                                GoodsVo vo = new GoodsVo();

                                BossPurchase bossPurchase = null;
                                SharedPreferencesUtils.putInt(BorrowingManagementActivity.this.getContext(), "num", "discount", 0);
                                if (dtl != null) {
                                    vo.setCategoryName(dtl.getGoodsCategory());
                                    vo.setHeaderImageUrl(dtl.getHeaderImageUrl());
                                    vo.setLuQty(dtl.getGoodsLuQty());
                                    vo.setMidQty(dtl.getGoodsMidQty());
                                    // Setting qty to otherQty, rather than the bill's original
                                    // quantity, is what caps a return at what is still
                                    // outstanding.
                                    vo.setQty(dtl.getOtherQty());
                                    vo.setLuUnit(dtl.getGoodsLuUnit());
                                    vo.setMidUnit(dtl.getGoodsMidUnit());
                                    vo.setUnit(dtl.getGoodsUnit());
                                    vo.setName(dtl.getGoodsName());
                                    vo.setSaleMode(dtl.getGoodsSaleMode());
                                    vo.setSpec(dtl.getGoodsSpec());
                                    vo.setId(dtl.getGoods());
                                    vo.setEditDate(dtl.getInDate());
                                    // The cost price becomes a large-unit price. Three-unit rows
                                    // billed in the large unit keep inPrice, and middle-unit rows
                                    // multiply by midQty. Base-unit rows compute
                                    // (luQty/midQty)*(inPrice*midQty); for example luQty 24,
                                    // midQty 6 and inPrice 2 give 4*12 = 48.
                                    if (dtl.getGoodsSaleMode().equals(Goods.SaleMode.threeUnitSales)) {
                                        if (dtl.getInUnit().equals(dtl.getGoodsLuUnit())) {
                                            vo.setCostPrice(dtl.getInPrice());
                                        } else if (dtl.getInUnit().equals(dtl.getGoodsMidUnit())) {
                                            vo.setCostPrice(NumberUtils.multiply(dtl.getInPrice(), dtl.getGoodsMidQty()));
                                        } else {
                                            vo.setCostPrice(NumberUtils.multiply(NumberUtils.divide(dtl.getGoodsLuQty(), dtl.getGoodsMidQty()), NumberUtils.multiply(dtl.getInPrice(), dtl.getGoodsMidQty())));
                                        }
                                    } else if (dtl.getGoodsSaleMode().equals(Goods.SaleMode.bulkSales)) {
                                        // Bulk rows keep inPrice when billed in the large unit and
                                        // otherwise multiply by luQty, so inPrice 2 with luQty 12
                                        // gives 24.
                                        if (dtl.getInUnit().equals(dtl.getGoodsLuUnit())) {
                                            vo.setCostPrice(dtl.getInPrice());
                                        } else {
                                            vo.setCostPrice(NumberUtils.multiply(dtl.getInPrice(), dtl.getGoodsLuQty()));
                                        }
                                    } else if (dtl.getGoodsSaleMode().equals(Goods.SaleMode.entireSales)) {
                                        // Entire-sale and all other modes keep inPrice as is.
                                        vo.setCostPrice(dtl.getInPrice());
                                    } else {
                                        vo.setCostPrice(dtl.getInPrice());
                                    }

                                }
                                // The cart lookup passes the detail's code as the second key;
                                // three-unit and entire-sale goods seed the big slot, all other
                                // modes the small slot.
                                if (dtl.getGoodsSaleMode().equals(Goods.SaleMode.threeUnitSales)) {
                                    bossPurchase = findOrCreateBigPurchaseByDtl(vo.getId(), vo, dtl.getCode());
                                } else if (dtl.getGoodsSaleMode().equals(Goods.SaleMode.entireSales)) {
                                    bossPurchase = findOrCreateBigPurchaseByDtl(vo.getId(), vo, dtl.getCode());
                                } else {
                                    bossPurchase = findOrCreateSmallPurchaseByDtl(vo.getId(), vo, dtl.getCode());
                                }

                                // The entry is tagged with the detail's code and otherInDtlId.
                                // bindBorrowDtlNums and findCartPurchaseByDtl match on the
                                // otherInDtlId.
                                bossPurchase.setOtherInCode(dtl.getCode());
                                bossPurchase.setOtherInDtlId(dtl.getOtherInDtlId());
                                // The keyboard is chosen by the detail's goods sale mode, with the
                                // same mapping as in the goods adapter.
                                if (dtl.getGoodsSaleMode().equals(Goods.SaleMode.threeUnitSales)) {
                                    showThreeUnitKeyboard(bossPurchase, vo);
                                } else if (dtl.getGoodsSaleMode().equals(Goods.SaleMode.bulkSales)) {
                                    showDoubleUnitKeyboard2(bossPurchase, vo);
                                } else {
                                    showSingleUnitKeyboard2(bossPurchase, vo);
                                }
                            }
                            NBSActionInstrumentation.onClickEventExit();
                        }
                    });
                }
            };

            listView.setAdapter(borrowAdapter);


        }

        // The cart adapter's row taps call back into the same three keyboard methods, so edits
        // made from the cart follow the same rules and remaining-quantity checks.
        cartAdapter = new PurchaseCartAdapter(this,
                R.layout.item_cart,
                new PurchaseCartAdapter.PurchaseCartCallback() {

                    // Cart rows choose the keyboard themselves and pass the entry and its goods.
                    @Override
                    public void showTripleUnitKeyboard(BossPurchase purchase, GoodsVo vo) {
                        showThreeUnitKeyboard(purchase, vo);

                    }

                    @Override
                    public void showDoubleUnitKeyboard(BossPurchase purchase, GoodsVo vo) {
                        showDoubleUnitKeyboard2(purchase, vo);

                    }

                    @Override
                    public void showSingleUnitKeyboard(BossPurchase purchase, GoodsVo vo) {
                        showSingleUnitKeyboard2(purchase, vo);
                    }
                }
        );


    }

    private void initListView() {
        // BOTH enables pull-down refresh and pull-up paging.
        listView.setMode(PullToRefreshBase.Mode.BOTH);
        // Adds a back-to-top control to the list.
        listView.setShowBackTop(true);
        listView.setMenuCreator(mSwipeMenuCreator);
        listView.setOnRefreshListener(refreshListener);

        // Reaching the last visible item requests page pageIndex, which the loaders only append
        // when it still equals pageIndex on return.
        listView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {

            @Override
            public void onLastItemVisible() {
                // The loading indicator is dismissed by the load callback once the page arrives.
                showLoading();
                if (type.equals("in")) {
                    loadGoodsPage(pageIndex);
                } else {
                    loadBorrowPage(pageIndex);
                }
            }
        });


    }

    /**
     * Pull-down reloads page 0, and pull-up requests the next page of the current mode.
     */
    private PullToRefreshBase.OnRefreshListener2<SwipeMenuListView> refreshListener
            = new PullToRefreshBase.OnRefreshListener2<SwipeMenuListView>() {

        @Override
        public void onPullDownToRefresh(PullToRefreshBase<SwipeMenuListView> refreshView) {
            // Page 0 replaces the adapter contents and resets pageIndex to 1.
            showLoading();

            if (type != null && type.equals("in")) {
                // 加载最新数据
                loadGoodsPage(0);
            } else {
                loadBorrowPage(0);

            }


        }

        @Override
        public void onPullUpToRefresh(PullToRefreshBase<SwipeMenuListView> refreshView) {
            // Pull-up asks for pageIndex; a stale response whose index no longer matches is
            // ignored by the callbacks.
            showLoading();
            if (type != null && type.equals("in")) {

                loadGoodsPage(pageIndex);
            } else {
                loadBorrowPage(pageIndex);

            }

        }
    };

    /**
     * 商品列表的滑动菜单（仅借货入）
     */
    private SwipeMenuCreator mSwipeMenuCreator = new SwipeMenuCreator() {

        // Menus are built only in "in" mode; in return mode every row gets an empty menu.
        @Override
        public void create(SwipeMenu menu, final int position) {
            // position indexes the goods adapter, and the cart entry is looked up by that goods'
            // id when the menu is built.
            if (type != null && type.equals("in")) {
                // The goods at this position are captured when the menu is created and used later
                // by both buttons.
                final GoodsVo goods = mPurchasesAdapter.getItem(position);
                // Goods not in the cart get a fresh, unlisted entry here, so repeal on such a row
                // changes nothing in the cart.
                final BossPurchase purchase = findOrCreateCartPurchase(goods.getId());

                // 编辑按钮
                SwipeMenuItem editItem = new SwipeMenuItem(BorrowingManagementActivity.this.getApplicationContext());

                editItem.setBackground(R.color.main_color);
                editItem.setWidth(ScreenInfo.dpCpx(72));
                editItem.setTitle(R.string.edit);
                editItem.setTitleSize(Common.SWIPE_SIZE);
                editItem.setTitleColor(Color.WHITE);

                // Edit opens the three-unit editor screen, whose result comes back through
                // onActivityResult with request code 148.
                editItem.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        NBSActionInstrumentation.onClickEventEnter(v, this);
                        editStatusManager.cancelEdit();
                        openPurchaseEditor(purchase, goods);
                        NBSActionInstrumentation.onClickEventExit();
                    }
                });
                menu.addMenuItem(editItem);

                // 撤销删除
                SwipeMenuItem deleteItem = new SwipeMenuItem(
                        getApplicationContext());
                deleteItem.setBackground(R.drawable.btn_slide_delete_selector);
                deleteItem.setWidth(ScreenInfo.dpCpx(72));
                deleteItem.setTitle(R.string.repeal);
                deleteItem.setTitleSize(Common.SWIPE_SIZE);
                deleteItem.setTitleColor(Color.WHITE);
                // Repeal drops the whole entry from the cart and then refreshes the cart adapter
                // and the status bar.
                deleteItem.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        NBSActionInstrumentation.onClickEventEnter(v, this);
                        editStatusManager.cancelEdit();
                        // deleteFromCart only recalculates when the entry was in the cart.
                        deleteFromCart(purchase);
                        // The cart adapter is refreshed with the current list, although the goods
                        // list is the one on screen here.
                        cartAdapter.refreshPurchases(cartPurchases);
                        refreshStatusBar();
                        NBSActionInstrumentation.onClickEventExit();
                    }
                });
                menu.addMenuItem(deleteItem);
            }
        }
    };

    private void initClick() {
        // All three controls route to onClick below.
        setViewClickListener(R.id.tv_all_dp, this);
        setViewClickListener(R.id.iv_cart_dp, this);
        setViewClickListener(R.id.tv_finish, this);


    }

    @Override
    public void onClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v, this);
        // The cart icon opens the cart only when it has entries, and the all-goods button leaves
        // it.
        switch (v.getId()) {
            case R.id.iv_cart_dp://购物车
                // An empty or null cart shows a toast instead of opening.
                if (CollectionUtils.isEmpty(cartPurchases)) {
                    ToastUtils.showShort(R.string.toast_please_add_goods);
                } else {
                    startCart(1);
                }
                break;

            case R.id.tv_all_dp://所有商品
                exitCart();
                break;

            case R.id.tv_finish://完成编辑
                // Finishing needs a non-empty cart; calculateTotal already hides the finish button
                // when the cart is empty.
                if (CollectionUtils.isEmpty(cartPurchases)) {
                    ToastUtils.showShort(R.string.toast_please_add_goods);
                } else {
                    // An "inside_type" extra means an existing record is being edited, so
                    // confirming updates it; otherwise confirming saves a new record.
                    if (getIntent().getStringExtra("inside_type") != null) {
                        DialogUtils.showDialog(getContext(), R.string.confirm, getString(R.string.dialog_submit),
                                R.string.yes, R.string.deny, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        updateBorrow();
                                    }
                                });
                    } else {
                        DialogUtils.showDialog(getContext(), R.string.confirm, getString(R.string.dialog_submit),
                                R.string.yes, R.string.deny, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        saveBorrow();
                                    }
                                });
                    }
                }

                break;
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    /**
     * //修改
     */
    private void updateBorrow() {
        // Cart entries are turned into detail rows for the current type by OrderUtils, then sent
        // with the passed record.
        List<BorrowInOutDtlVo> borrowInOutDtlVoList = OrderUtils.getBossPurchaseParameter(cartPurchases, type);
        // The record from the "borrowinout" extra is sent unchanged; only the detail list reflects
        // the cart.
        UpdateBorrowInOutAsyncTask updateBorrowInOutAsyncTask = new UpdateBorrowInOutAsyncTask(
                BorrowingManagementActivity.this, type, borrowInOut, borrowInOutDtlVoList);
        updateBorrowInOutAsyncTask.setAsyncTaskCallback(new AsyncTaskCallback() {
            @Override
            public void action(AsyncTaskResult result) {
                // On failure the shared handler shows the update error and the screen stays open.
                if (result.getStatus() != AsyncTaskResult.SUCCESS) {
                    AsyncTaskUtils.handleMessage(BorrowingManagementActivity.this, result, Common.UPDATE);
                } else {
                    ToastUtils.showShort(AsyncTaskUtils.getMessageString(BorrowingManagementActivity.this, result, R.string.update_success));
                    // Success returns RESULT_OK with an empty intent so the caller can refresh,
                    // then closes the screen.
                    Intent data = new Intent();
                    setResult(RESULT_OK, data);
                    finish();
                }

                // Runs on both outcomes: re-enables finish and hides any loading indicator.
                findViewById(R.id.tv_finish).setEnabled(true);
                dismissLoading();
            }
        });
        updateBorrowInOutAsyncTask.execute();
    }

    /**
     * 保存借货
     */
    private void saveBorrow() {

        // A new record gets the logged-in operator; a passed record keeps its own operator.
        if (borrowInOut == null) {
            borrowInOut = new BorrowInOut();
            borrowInOut.setOperator(PrincipalUtils.getId(this));
            borrowInOut.setOperatorName(PrincipalUtils.getName(this));
        }
        // Contact name, id and type follow selector_type, so a customer contact fills the customer
        // name and ContactType.customer.
        if (selectorType != null && selectorType.equals("customer")) {
            borrowInOut.setCustomerName(customerName);
            borrowInOut.setContact(customerId);
            borrowInOut.setContactType(BorrowInOut.ContactType.customer);
        } else {
            borrowInOut.setSupplierName(supplierName);
            borrowInOut.setContact(supplierId);
            borrowInOut.setContactType(BorrowInOut.ContactType.supplier);
        }
        // The warehouse is taken from the small title's text, which a passed record may have
        // overridden.
        borrowInOut.setWarehouse(ObjectUtils.toString(warehouseTitle.getText().toString()));
        // The total comes from purchase, which calculateTotal keeps current, rounded to 4
        // decimals.
        borrowInOut.setTotalMoney(new BigDecimal(NumberFormatUtils.formatToDecimal(purchase.getTotalMoney(), 4)));
        // A remark is copied only when non-empty, so an existing remark on a passed record is not
        // blanked.
        if (StringUtils.isNotEmpty(purchase.getRemark())) {
            borrowInOut.setRemark(purchase.getRemark());
        }

        // Detail rows are built the same way as in updateBorrow, from the cart and the type.
        List<BorrowInOutDtlVo> borrowInOutDtlVoList = OrderUtils.getBossPurchaseParameter(cartPurchases, type);
        SaveBorrowInOutAsyncTask saveBorrowInOutAsyncTask = new SaveBorrowInOutAsyncTask(
                BorrowingManagementActivity.this, type, borrowInOut, borrowInOutDtlVoList);
        saveBorrowInOutAsyncTask.setAsyncTaskCallback(new AsyncTaskCallback() {
            @Override
            public void action(AsyncTaskResult result) {
                if (result.getStatus() != AsyncTaskResult.SUCCESS) {
                    AsyncTaskUtils.handleMessage(BorrowingManagementActivity.this, result, Common.SAVE);
                } else {
                    ToastUtils.showShort(AsyncTaskUtils.getMessageString(BorrowingManagementActivity.this, result, R.string.save_success));
                    // Unlike updateBorrow, success closes the screen without setting a result.
                    finish();
                }

                findViewById(R.id.tv_finish).setEnabled(true);
                dismissLoading();
            }
        });
        saveBorrowInOutAsyncTask.execute();
    }


    /**
     * 退出购物车加载
     */
    private void exitCart() {
        // Leaving the cart puts back the current mode's list adapter and swipe menu, then reloads
        // page 0.
        if (cartOpened) {
            // In "in" mode the goods adapter returns; otherwise the borrow-detail adapter does.
            // Both use the same menu creator, which adds items only in "in" mode.
            if (type != null && type.equals("in")) {
                mPurchasesAdapter.notifyDataSetChanged();
                listView.setAdapter(mPurchasesAdapter);
                listView.setMenuCreator(mSwipeMenuCreator);
            } else {
                borrowAdapter.notifyDataSetChanged();
                listView.setAdapter(borrowAdapter);
                listView.setMenuCreator(mSwipeMenuCreator);
            }
            // The status bar is refreshed before cartOpened is cleared.
            refreshStatusBar();
            cartOpened = false;
            // Attaches another keyword listener and edit state manager to the search box.
            initEditText();
            //借货出时重置为按供应商筛选
            if (type != null && type.equals("out")) {
                // In "out" mode the filters are rebuilt with the contact id only, so a bill-id
                // filter set in initData is dropped after the first visit to the cart.
                borrowOutFilters = new FieldFilter[1];
                // supplier_id holds either the customer or the supplier id, the same extra
                // initData read. If it is absent, the array keeps a null slot.
                String supplierId = getIntent().getStringExtra("supplier_id");
                if (supplierId != null) {
                    LoadBorrowInListForOutAsyncTask.supplierIdFieldFilter.setValue(supplierId);
                    borrowOutFilters[0] = LoadBorrowInListForOutAsyncTask.supplierIdFieldFilter;

                }

            }
            // Reloads page 0 with the current keyword and filters.
            loadingData();
        }

        // Runs even when the cart was already closed, so the buttons always match cartOpened.
        updateCartButtons();
    }

    /**
     * 数量键盘
     *
     * @param bossPurchase
     * @param self
     */
    private void showThreeUnitKeyboard(final BossPurchase bossPurchase, final GoodsVo self) {

        // Each slot starts from the entry's existing detail, or from PurchaseUtils built from the
        // goods when the entry has none. The keyboard therefore opens with the quantities already
        // in the cart.
        PurchaseDtlVo purchaseDtlVo;
        PurchaseDtlVo purchaseDtlVo2;
        PurchaseDtlVo purchaseDtlVo3;
        // The same detail objects are captured for the callback, so edits write straight into
        // them.
        if (bossPurchase.getPurchaseDtlBig() != null) {
            purchaseDtlVo = bossPurchase.getPurchaseDtlBig();
        } else {
            purchaseDtlVo = PurchaseUtils.getPurchaseDtlBig(self);
        }
        if (bossPurchase.getPurchaseDtlCenter() != null) {
            purchaseDtlVo2 = bossPurchase.getPurchaseDtlCenter();
        } else {
            purchaseDtlVo2 = PurchaseUtils.getPurchaseDtlCenter(self);
        }
        if (bossPurchase.getPurchaseDtlSmall() != null) {
            purchaseDtlVo3 = bossPurchase.getPurchaseDtlSmall();
        } else {
            purchaseDtlVo3 = PurchaseUtils.getPurchaseDtlSmall(self);
        }

        final PurchaseDtlVo dtlBig = purchaseDtlVo;
        final PurchaseDtlVo dtlCenter = purchaseDtlVo2;
        final PurchaseDtlVo dtlSmall = purchaseDtlVo3;

        // The keyboard is keyed by goods id and prefilled from the three slots; returning false
        // from the callback rejects the input.
        keyboardManager.showThreeKeyboard(self.getId(), purchaseDtlVo, purchaseDtlVo2, purchaseDtlVo3,
                new ThreeKeyboardFragment.Callback() {
                    @Override
                    public boolean callback(String bigNum, String centerNum, String smallNum, String remark) {


                        // If all three fields are empty, the entry is removed. If at least one
                        // field has text but all are zero, the entry is left as it is. Otherwise
                        // all three quantities are written, empty ones as whatever toBigDecimal
                        // gives for them.
                        if (StringUtils.isNotEmpty(bigNum)
                                || StringUtils.isNotEmpty(centerNum)
                                || StringUtils.isNotEmpty(smallNum)) {
                            //判断是否为0
                            if (NumberUtils.isNotZero(bigNum)
                                    || NumberUtils.isNotZero(centerNum)
                                    || NumberUtils.isNotZero(smallNum)) {

                                // The quantities are stored on the entry before the out check
                                // below, so a rejected input still leaves them on the detail
                                // objects.
                                dtlBig.setPurchaseQty(NumberUtils.toBigDecimal(bigNum));
                                bossPurchase.setPurchaseDtlBig(dtlBig);

                                dtlCenter.setPurchaseQty(NumberUtils.toBigDecimal(centerNum));
                                bossPurchase.setPurchaseDtlCenter(dtlCenter);

                                dtlSmall.setPurchaseQty(NumberUtils.toBigDecimal(smallNum));
                                bossPurchase.setPurchaseDtlSmall(dtlSmall);

                                //借货出时，输入量不能大于剩余数量
                                if (type != null && type.equals("out")) {
                                    //借货出量
                                    BigDecimal bigQty = NumberUtils.toBigDecimal(bigNum);
                                    BigDecimal centerQty = NumberUtils.toBigDecimal(centerNum);
                                    BigDecimal smallQty = NumberUtils.toBigDecimal(smallNum);
                                    //商品剩余数量
                                    BigDecimal qty = self.getQty();
                                    //转成小单位的量
                                    BigDecimal all = NumberUtils.add(NumberUtils.multiply(bigQty, self.getLuQty()), NumberUtils.multiply(centerQty, self.getMidQty()));
                                    // Input is converted to base units as big*luQty +
                                    // center*midQty + small. For example, luQty 24, midQty 6 and
                                    // input 1/2/3 give 24+12+3 = 39.
                                    all = NumberUtils.add(all, smallQty);
                                    // With a remaining quantity of 30, the 39 from that example is
                                    // rejected with a toast and the callback returns false.
                                    if (all.doubleValue() > NumberUtils.toDouble(qty)) {
                                        ToastUtils.showShort("借货数量不能大于剩余数量!");
                                        return false;
                                    }

                                }
                                // A non-zero quantity in any slot adds the entry to the cart; all
                                // zeros remove its details instead.
                                if (NumberUtils.isNotZero(NumberUtils.toBigDecimal(bigNum))
                                        || NumberUtils.isNotZero(NumberUtils.toBigDecimal(centerNum))
                                        || NumberUtils.isNotZero(NumberUtils.toBigDecimal(smallNum))) {
                                    addToCart(bossPurchase);

                                } else {
                                    removeFromCart(bossPurchase);
                                }

                            }
                        } else {
                            // All fields empty: removeFromCart clears the entry's details and
                            // drops it when none remain.
                            removeFromCart(bossPurchase);
                        }
                        //刷新商品列表
                        if (type != null && type.equals("in")) {
                            mPurchasesAdapter.notifyDataSetChanged();
                        } else {
                            borrowAdapter.notifyDataSetChanged();
                        }
                        // The list adapter was refreshed just above; calculateTotal then updates
                        // the total, the finish button and the status bar.
                        calculateTotal();


                        // true accepts the input.
                        return true;
                    }
                }
        );
    }


    /**
     * Two-unit version of the three-unit keyboard for bulk goods; only the big and small slots are
     * used.
     */
    private void showDoubleUnitKeyboard2(final BossPurchase bossPurchase, final GoodsVo self) {

        PurchaseDtlVo purchaseDtlVo;
        PurchaseDtlVo purchaseDtlVo3;

        // As in the three-unit keyboard, an existing entry's details are edited in place,
        // otherwise new details are built from the goods.
        if (bossPurchase.getPurchaseDtlBig() != null) {
            purchaseDtlVo = bossPurchase.getPurchaseDtlBig();
        } else {
            purchaseDtlVo = PurchaseUtils.getPurchaseDtlBig(self);
        }

        if (bossPurchase.getPurchaseDtlSmall() != null) {
            purchaseDtlVo3 = bossPurchase.getPurchaseDtlSmall();
        } else {
            purchaseDtlVo3 = PurchaseUtils.getPurchaseDtlSmall(self);
        }
        final PurchaseDtlVo dtlBig = purchaseDtlVo;
        final PurchaseDtlVo dtlSmall = purchaseDtlVo3;

        keyboardManager.showDoubleKeyboard(self.getId(), purchaseDtlVo, purchaseDtlVo3,
                new DoubleKeyboardFragment.Callback() {
                    @Override
                    public boolean callback(String bigNum, String smallNum, String remark) {


                        // All empty removes the entry, and all zero leaves it unchanged. Any
                        // non-zero value writes both slots.
                        if (StringUtils.isNotEmpty(bigNum)
                                || StringUtils.isNotEmpty(smallNum)) {
                            //判断是否为0
                            if (NumberUtils.isNotZero(bigNum)
                                    || NumberUtils.isNotZero(smallNum)) {

                                // Both slots are written before the out check, so a rejected input
                                // still leaves them on the entry.
                                dtlBig.setPurchaseQty(NumberUtils.toBigDecimal(bigNum));
                                bossPurchase.setPurchaseDtlBig(dtlBig);

                                dtlSmall.setPurchaseQty(NumberUtils.toBigDecimal(smallNum));
                                bossPurchase.setPurchaseDtlSmall(dtlSmall);
                                //借货出时，输入量不能大于剩余数量
                                if (type != null && type.equals("out")) {
                                    //借货出量
                                    BigDecimal bigQty = NumberUtils.toBigDecimal(bigNum);
                                    BigDecimal smallQty = NumberUtils.toBigDecimal(smallNum);
                                    //商品剩余数量
                                    BigDecimal qty = self.getQty();
                                    //转成小单位的量
                                    BigDecimal all = NumberUtils.multiply(bigQty, self.getLuQty());
                                    // Base units are big*luQty + small. For example, luQty 12 with
                                    // input 2 and 5 gives 29.
                                    all = NumberUtils.add(all, smallQty);
                                    // Anything above the remaining quantity is rejected with a
                                    // toast and a false return.
                                    if (all.doubleValue() > NumberUtils.toDouble(qty)) {
                                        ToastUtils.showShort("借货数量不能大于剩余数量!");
                                        return false;
                                    }

                                }


                                // A non-zero slot adds the entry; zeros in both remove its
                                // details.
                                if (NumberUtils.isNotZero(NumberUtils.toBigDecimal(bigNum))
                                        || NumberUtils.isNotZero(NumberUtils.toBigDecimal(smallNum))) {
                                    addToCart(bossPurchase);

                                } else {
                                    removeFromCart(bossPurchase);
                                }

                            }
                        } else {
                            // Both fields empty removes the entry's details through
                            // removeFromCart.
                            removeFromCart(bossPurchase);
                        }


                        if (type != null && type.equals("in")) {
                            mPurchasesAdapter.notifyDataSetChanged();
                        } else {
                            borrowAdapter.notifyDataSetChanged();
                        }
                        // Totals and the status bar are refreshed on every accepted input.
                        calculateTotal();

                        return true;
                    }
                }
        );
    }


    /**
     * Single keyboard for entire-sale goods (big slot) and for all other non-bulk, non-three-unit
     * goods (small slot).
     */
    private void showSingleUnitKeyboard2(final BossPurchase bossPurchase, final GoodsVo self) {
        PurchaseDtlVo purchaseDtlVo1;
        PurchaseDtlVo purchaseDtlVo2;

        if (bossPurchase.getPurchaseDtlBig() != null) {
            purchaseDtlVo1 = bossPurchase.getPurchaseDtlBig();
        } else {
            purchaseDtlVo1 = PurchaseUtils.getPurchaseDtlBig(self);
        }

        if (bossPurchase.getPurchaseDtlSmall() != null) {
            purchaseDtlVo2 = bossPurchase.getPurchaseDtlSmall();
        } else {
            purchaseDtlVo2 = PurchaseUtils.getPurchaseDtlSmall(self);
        }
        PurchaseDtlVo bigOrSmall;
        // The edited slot is chosen by sale mode, and its current quantity and unit prefill the
        // keyboard.
        if (self != null && self.getSaleMode().equals(Goods.SaleMode.entireSales)) {
            bigOrSmall = purchaseDtlVo1;
        } else {
            bigOrSmall = purchaseDtlVo2;
        }
        final PurchaseDtlVo dtlBig = purchaseDtlVo1;
        final PurchaseDtlVo dtlSmall = purchaseDtlVo2;
        // The last two arguments are passed as null; the callback below receives the typed
        // quantity and a remark.
        keyboardManager.show(true,
                bigOrSmall.getPurchaseQty(),
                bigOrSmall.getPurchaseUnit(),
                self.getId(),
                null, null,
                new NumberKeyboardFragment.Callback() {

                    @Override
                    public boolean callback(String qtyText, String remarkText) {

                        // Empty input changes nothing in the cart, though calculateTotal still
                        // runs below.
                        if (StringUtils.isNotEmpty(qtyText)) {
                            //判断是否为0
                            if (NumberUtils.isNotZero(qtyText)) {
                                // Entire-sale goods store the quantity in big and all others in
                                // small, matching the slot chosen to prefill the keyboard.
                                if (self != null && self.getSaleMode().equals(Goods.SaleMode.entireSales)) {
                                    dtlBig.setPurchaseQty(NumberUtils.toBigDecimal(qtyText));
                                    bossPurchase.setPurchaseDtlBig(dtlBig);

                                } else {
                                    dtlSmall.setPurchaseQty(NumberUtils.toBigDecimal(qtyText));
                                    bossPurchase.setPurchaseDtlSmall(dtlSmall);
                                }
                                // Return check without unit conversion: the typed number is
                                // compared directly with the remaining quantity.
                                if (type != null && type.equals("out")) {
                                    //借货量
                                    double qty = 0;
                                    if (StringUtils.isNotEmpty(qtyText) && NumberUtils.isNotZero(qtyText)) {

                                        // Zero stays 0 here; only a non-zero typed value is
                                        // parsed.
                                        qty = NumberUtils.toDouble(qtyText);
                                    }

                                    //商品剩余数量
                                    BigDecimal goodsQty = self.getQty();
                                    // For example, typing 5 against a remaining quantity of 3 is
                                    // rejected, and the quantity already written to the slot
                                    // stays.
                                    if (qty > NumberUtils.toDouble(goodsQty)) {
                                        ToastUtils.showShort("借货数量不能大于剩余数量!");
                                        return false;
                                    }

                                }
                                // Any accepted non-zero input adds the entry, or keeps it, in the
                                // cart.
                                addToCart(bossPurchase);
                            } else {
                                // A typed zero removes the entry's details, and the entry too when
                                // nothing remains.
                                removeFromCart(bossPurchase);
                            }


                            // The list adapter is refreshed only when something was typed.
                            if (type != null && type.equals("in")) {
                                mPurchasesAdapter.notifyDataSetChanged();
                            } else {
                                borrowAdapter.notifyDataSetChanged();
                            }
                        }
                        // Runs for every callback, including empty input.
                        calculateTotal();

                        return true;
                    }
                }
        );


    }

    /**
     * Writes the stock quantity as mixed-unit text into txt_qty.
     */
    private void setQtyText(ViewHolder holder,
                            Goods.SaleMode saleMode,
                            BigDecimal qty,
                            BigDecimal luQty,
                            BigDecimal midQty,
                            String luUnit,
                            String midUnit,
                            String unit) {
        // OrderUtils combines the base quantity with the unit ratios and names for the sale mode.
        String qtyText = OrderUtils.getOrderQtyUnitText(saleMode,
                qty,
                luQty,
                midQty,
                luUnit,
                midUnit,
                unit);
        // An empty result leaves the view's previous text in place.
        if (StringUtils.isNotEmpty(qtyText)) {
            holder.setText(R.id.txt_qty, ObjectUtils.toString(qtyText));
        }

    }

    /**
     * 添加到购物车详情
     *
     * @param purchase
     */
    private void addToCart(BossPurchase purchase) {
        // 添加到购物车
        if (!cartPurchases.contains(purchase)) {
            // contains keeps an entry that is already in the cart from being added twice, because
            // the keyboards edit entries in place.
            cartPurchases.add(purchase);
        }
        //刷新购物车adapter
        cartAdapter.notifyDataSetChanged();
        //刷新全部商品
        if (type != null && type.equals("in")) {
            mPurchasesAdapter.notifyDataSetChanged();
        } else {
            borrowAdapter.notifyDataSetChanged();
        }

        // 更新订单总额
        calculateTotal();
    }

    /**
     * 移除
     *
     * @param purchase
     */
    private void removeFromCart(BossPurchase purchase) {

        // A null entry is tolerated; the adapters and totals are refreshed either way.
        if (purchase != null) {
            // removePurchaseDtl返回false时从购物车删除
            if (!purchase.removePurchaseDtl()) {
                cartPurchases.remove(purchase);
            }
        }
        // 刷新购物车adapter
        cartAdapter.notifyDataSetChanged();
        // 刷新全部商品adapter
        if (type != null && type.equals("in")) {
            mPurchasesAdapter.notifyDataSetChanged();
        } else {
            borrowAdapter.notifyDataSetChanged();
        }
        // 更新订单总额
        calculateTotal();
    }

    /**
     * 删除购物车的数据
     *
     * @param purchase
     */
    private void deleteFromCart(BossPurchase purchase) {
        // 从购物车删除
        if (cartPurchases.contains(purchase)) {
            // Drops the whole entry, including any gifts, unlike removeFromCart, which only clears
            // its purchase details.
            cartPurchases.remove(purchase);
            // Only recalculates when the entry was present; the adapters below are refreshed in
            // both cases.
            calculateTotal();
        }
        // 刷新购物车adapter
        cartAdapter.notifyDataSetChanged();
        // 刷新全部商品adapter
        if (type != null && type.equals("in")) {
            mPurchasesAdapter.notifyDataSetChanged();
        } else {
            borrowAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Shows finish only while the cart has entries, and totals the money of entries that still
     * have purchase details.
     */
    private void calculateTotal() {
        // With an empty cart, purchase keeps its last total; refreshStatusBar then shows "0"
        // without reading it.
        if (CollectionUtils.isNotEmpty(cartPurchases)) {
            findViewById(R.id.tv_finish).setVisibility(View.VISIBLE);
            // For example, two entries with money 12.5 and 7.5 total 20, and a gift-only entry
            // adds nothing.
            BigDecimal totalMoney = BigDecimal.ZERO;
            for (BossPurchase p : cartPurchases) {
                if (p.havePurchaseDtl()) {
                    totalMoney = NumberUtils.add(totalMoney, p.getMoney());
                }
            }

            // The sum goes through FieldLengthLimit.saveDecimalPoint before it is stored.
            purchase.setTotalMoney(FieldLengthLimit.saveDecimalPoint(totalMoney));

        } else {
            findViewById(R.id.tv_finish).setVisibility(View.GONE);
        }
        // Runs on both branches so the counts and badge follow every cart change.
        refreshStatusBar();
    }

    /**
     * 刷新购物车商品总数单据操作状态栏
     */
    private void refreshStatusBar() {
        // 订单总数量。
        int number = 0;
        //整大中
        BigDecimal bigNum = BigDecimal.ZERO;
        BigDecimal centerNum = BigDecimal.ZERO;
        BigDecimal smallNum = BigDecimal.ZERO;

        // Counts entries that have purchase details or gifts, and sums each slot's purchase
        // quantity. For example, entries with big 2 and 1 and small 5 give count 2 and the text
        // "整:3  散:5".
        if (CollectionUtils.isNotEmpty(cartPurchases)) {
            for (BossPurchase p : cartPurchases) {
                // Gift-only entries count toward the number, and their slot quantities are added
                // too when their slots exist.
                if (p.havePurchaseDtl() || p.haveGift()) {
                    //计数器
                    number += 1;
                    if (p.getPurchaseDtlBig() != null) {
                        bigNum = NumberUtils.add(bigNum, p.getPurchaseDtlBig().getPurchaseQty());
                    }
                    if (p.getPurchaseDtlCenter() != null) {
                        centerNum = NumberUtils.add(centerNum, p.getPurchaseDtlCenter().getPurchaseQty());
                    }
                    if (p.getPurchaseDtlSmall() != null) {
                        smallNum = NumberUtils.add(smallNum, p.getPurchaseDtlSmall().getPurchaseQty());
                    }

                }

            }
            // 设置购物车商品总数
            cartCount.setText(number + "");
            // 设置商品结合总数量.
            StringBuilder sb = new StringBuilder();
            // Big and small totals are always shown; the middle total is inserted only when
            // non-zero.
            sb.append("整:").append(NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(bigNum));
            if (NumberUtils.isNotZero(centerNum)) {
                sb.append(" 中:").append(NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(centerNum));
            }
            sb.append("  散:").append(NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(smallNum));

            totalText.setText(ObjectUtils.toString(sb.toString()));
            // 设置金额
            amountText.setText(NumberFormatUtils.formatToGroupDecimal(purchase.getTotalMoney()));

        } else {
            cartCount.setText("0");
            totalText.setText("0");
            amountText.setText("0");
        }

        // number stays 0 for a null or empty cart, which hides the badge.
        if (number > 0) {
            cartBadge.setVisibility(View.VISIBLE);
            cartBadge.setText(number + "");
        } else {
            cartBadge.setVisibility(View.GONE);
        }

        // The amount label and value are visible only when cost price is allowed.
        if (showCostPrice) {
            findViewById(R.id.tv_amount_bp).setVisibility(View.VISIBLE);
            amountText.setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.tv_amount_bp).setVisibility(View.GONE);
            amountText.setVisibility(View.GONE);
        }
    }

    /**
     * //展示借货信息
     *
     * @param holder
     * @param borrowInOutDtlVo
     */
    private void bindBorrowDtlNums(ViewHolder holder, BorrowInOutDtlVo borrowInOutDtlVo) {

        //更新数量显示
        BossPurchase bossPurchase = findOrCreateCartPurchaseByDtl(borrowInOutDtlVo.getGoods(), borrowInOutDtlVo.getOtherInDtlId());

        // The entry is matched by goods id and this row's otherInDtlId, so two details of the same
        // goods keep separate quantities. A row not in the cart gets a fresh empty entry and shows
        // the grey zero state.
        if (bossPurchase.havePurchaseDtl()) {
            if (bossPurchase.getPurchaseDtlSmall() != null
                    && NumberUtils.isNotZero(bossPurchase.getPurchaseDtlSmall().getPurchaseQty())) {
                holder.setVisibility(R.id.txt_num_small, View.VISIBLE);
                holder.setText(R.id.txt_num_small, PurchaseUtils.getNumText(bossPurchase.getPurchaseDtlSmall()));
                holder.setTextColor(R.id.txt_num_small, getResources().getColor(R.color.num_text));
            } else {
                holder.setVisibility(R.id.txt_num_small, View.GONE);
            }
            if (bossPurchase.getPurchaseDtlCenter() != null &&
                    NumberUtils.isNotZero(bossPurchase.getPurchaseDtlCenter().getPurchaseQty())) {
                holder.setVisibility(R.id.txt_num_center, View.VISIBLE);
                holder.setText(R.id.txt_num_center, PurchaseUtils.getNumText(bossPurchase.getPurchaseDtlCenter()));
                holder.setTextColor(R.id.txt_num_center, getResources().getColor(R.color.num_text));
            } else {
                holder.setVisibility(R.id.txt_num_center, View.GONE);
            }

            // With a non-zero big slot, the big badge shows and the middle and small badges hide
            // when zero; layout_gift hides when another slot is non-zero.
            if (bossPurchase.getPurchaseDtlBig() != null &&
                    NumberUtils.isNotZero(bossPurchase.getPurchaseDtlBig().getPurchaseQty())) {
                holder.setVisibility(R.id.txt_num_big, View.VISIBLE);
                // Goods rows bind layout_gift in bindPurchaseItem; here it is only hidden.
                if (bossPurchase.getPurchaseDtlCenter() != null &&
                        NumberUtils.isNotZero(bossPurchase.getPurchaseDtlCenter().getPurchaseQty())) {
                    holder.setVisibility(R.id.layout_gift, View.GONE);
                } else {
                    holder.setVisibility(R.id.txt_num_center, View.GONE);
                }
                if (bossPurchase.getPurchaseDtlSmall() != null &&
                        NumberUtils.isNotZero(bossPurchase.getPurchaseDtlSmall().getPurchaseQty())) {
                    holder.setVisibility(R.id.layout_gift, View.GONE);
                } else {
                    holder.setVisibility(R.id.txt_num_small, View.GONE);
                }
                holder.setText(R.id.txt_num_big, PurchaseUtils.getNumText(bossPurchase.getPurchaseDtlBig()));
            } else if (bossPurchase.getPurchaseDtlCenter() != null &&
                    NumberUtils.isNotZero(bossPurchase.getPurchaseDtlCenter().getPurchaseQty())) {
                holder.setVisibility(R.id.txt_num_center, View.VISIBLE);
                if (bossPurchase.getPurchaseDtlBig() != null &&
                        NumberUtils.isNotZero(bossPurchase.getPurchaseDtlBig().getPurchaseQty())) {
                    holder.setVisibility(R.id.layout_gift, View.GONE);
                } else {
                    holder.setVisibility(R.id.txt_num_big, View.GONE);
                }
                if (bossPurchase.getPurchaseDtlSmall() != null &&
                        NumberUtils.isNotZero(bossPurchase.getPurchaseDtlSmall().getPurchaseQty())) {
                    holder.setVisibility(R.id.layout_gift, View.GONE);
                } else {
                    holder.setVisibility(R.id.txt_num_small, View.GONE);
                }
                holder.setText(R.id.txt_num_center, PurchaseUtils.getNumText(bossPurchase.getPurchaseDtlCenter()));
            } else {
                // Neither big nor center is non-zero, so only the small badge visibility set above
                // remains.
                holder.setVisibility(R.id.txt_num_big, View.GONE);
                holder.setVisibility(R.id.txt_num_center, View.GONE);
            }

        } else {
            // 赠品
            if (bossPurchase.haveGift()) {
                // Without purchase details, the small badge shows a grey "0" unless the entry has
                // gifts, in which case it hides.
                holder.setVisibility(R.id.txt_num_small, View.GONE);
            } else {
                holder.setVisibility(R.id.txt_num_small, View.VISIBLE);
            }
            holder.setVisibility(R.id.txt_num_center, View.GONE);
            holder.setVisibility(R.id.txt_num_big, View.GONE);

            // The "0" is written even when the badge is hidden, so a reused row never keeps an old
            // number.
            holder.setText(R.id.txt_num_small, "0");

            holder.setTextColor(R.id.txt_num_small, getResources().getColor(R.color.common_gray_text));

            holder.setTextColor(R.id.tv_price, getResources().getColor(R.color.report_num02));
            holder.setTextColor(R.id.txt_price, getResources().getColor(R.color.report_num02));


        }
        // Background reflects details first, then gifts, then the default selector.
        setItemBackground(holder, bossPurchase);
    }


    /**
     * 绑定展示购物车产品
     *
     * @param holder
     * @param id
     * @param price
     * @param unit
     */
    private void bindPurchaseItem(ViewHolder holder, String id, BigDecimal price, String unit) {
        // Looked up by goods id only; a goods not in the cart gets a fresh empty entry and shows
        // list price and a zero badge.
        BossPurchase bossPurchase = findOrCreateCartPurchase(id);

        // Gift text is rebuilt from big, then center, then small, each appended to the previous.
        if (bossPurchase.haveGift()) {
            holder.setVisibility(R.id.layout_gift, View.VISIBLE);
            // Cleared first so a missing big gift does not leave the previous row's text.
            holder.setText(R.id.txt_gift, "");
            if (bossPurchase.getGiftBig() != null) {
                holder.setText(R.id.txt_gift, PurchaseUtils.getNumText(bossPurchase.getGiftBig()));
            }
            if (bossPurchase.getGiftCenter() != null) {
                holder.append(R.id.txt_gift, PurchaseUtils.getNumText(bossPurchase.getGiftCenter()));
            }
            if (bossPurchase.getGiftSmall() != null) {
                holder.append(R.id.txt_gift, PurchaseUtils.getNumText(bossPurchase.getGiftSmall()));
            }
        } else {
            holder.setVisibility(R.id.layout_gift, View.GONE);
        }

        // With purchase details, the price shown is the entry's own purchase price against
        // discountBase rather than the goods list price.
        if (bossPurchase.havePurchaseDtl()) {

            //原价
            if (showCostPrice) {
                // INVISIBLE, rather than GONE, keeps the price area's space when cost price is
                // hidden.
                holder.setText(R.id.txt_price, bossPurchase.getPurchasePrice(BorrowingManagementActivity.this, discountBase));
            } else {
                holder.setVisibility(R.id.layout_price, View.INVISIBLE);
            }
            if (bossPurchase.getPurchaseDtlSmall() != null
                    && NumberUtils.isNotZero(bossPurchase.getPurchaseDtlSmall().getPurchaseQty())) {
                holder.setVisibility(R.id.txt_num_small, View.VISIBLE);
                holder.setText(R.id.txt_num_small, PurchaseUtils.getNumText(bossPurchase.getPurchaseDtlSmall()));
                holder.setTextColor(R.id.txt_num_small, getResources().getColor(R.color.num_text));
            } else {
                holder.setVisibility(R.id.txt_num_small, View.GONE);
            }
            if (bossPurchase.getPurchaseDtlCenter() != null &&
                    NumberUtils.isNotZero(bossPurchase.getPurchaseDtlCenter().getPurchaseQty())) {
                holder.setVisibility(R.id.txt_num_center, View.VISIBLE);
                holder.setText(R.id.txt_num_center, PurchaseUtils.getNumText(bossPurchase.getPurchaseDtlCenter()));
                holder.setTextColor(R.id.txt_num_center, getResources().getColor(R.color.num_text));
            } else {
                holder.setVisibility(R.id.txt_num_center, View.GONE);
            }

            // The same visibility rules as bindBorrowDtlNums: the big slot wins, then center, and
            // zero slots are hidden.
            if (bossPurchase.getPurchaseDtlBig() != null &&
                    NumberUtils.isNotZero(bossPurchase.getPurchaseDtlBig().getPurchaseQty())) {
                holder.setVisibility(R.id.txt_num_big, View.VISIBLE);
                if (bossPurchase.getPurchaseDtlCenter() != null &&
                        NumberUtils.isNotZero(bossPurchase.getPurchaseDtlCenter().getPurchaseQty())) {
                    holder.setVisibility(R.id.layout_gift, View.GONE);
                } else {
                    holder.setVisibility(R.id.txt_num_center, View.GONE);
                }
                if (bossPurchase.getPurchaseDtlSmall() != null &&
                        NumberUtils.isNotZero(bossPurchase.getPurchaseDtlSmall().getPurchaseQty())) {
                    holder.setVisibility(R.id.layout_gift, View.GONE);
                } else {
                    holder.setVisibility(R.id.txt_num_small, View.GONE);
                }
                holder.setText(R.id.txt_num_big, PurchaseUtils.getNumText(bossPurchase.getPurchaseDtlBig()));
            } else if (bossPurchase.getPurchaseDtlCenter() != null &&
                    NumberUtils.isNotZero(bossPurchase.getPurchaseDtlCenter().getPurchaseQty())) {
                holder.setVisibility(R.id.txt_num_center, View.VISIBLE);
                if (bossPurchase.getPurchaseDtlBig() != null &&
                        NumberUtils.isNotZero(bossPurchase.getPurchaseDtlBig().getPurchaseQty())) {
                    holder.setVisibility(R.id.layout_gift, View.GONE);
                } else {
                    holder.setVisibility(R.id.txt_num_big, View.GONE);
                }
                if (bossPurchase.getPurchaseDtlSmall() != null &&
                        NumberUtils.isNotZero(bossPurchase.getPurchaseDtlSmall().getPurchaseQty())) {
                    holder.setVisibility(R.id.layout_gift, View.GONE);
                } else {
                    holder.setVisibility(R.id.txt_num_small, View.GONE);
                }
                holder.setText(R.id.txt_num_center, PurchaseUtils.getNumText(bossPurchase.getPurchaseDtlCenter()));
            } else {
                holder.setVisibility(R.id.txt_num_big, View.GONE);
                holder.setVisibility(R.id.txt_num_center, View.GONE);
            }

        } else {
            // 赠品
            if (bossPurchase.haveGift()) {
                holder.setVisibility(R.id.txt_num_small, View.GONE);
            } else {
                holder.setVisibility(R.id.txt_num_small, View.VISIBLE);
            }
            holder.setVisibility(R.id.txt_num_center, View.GONE);
            holder.setVisibility(R.id.txt_num_big, View.GONE);

            holder.setText(R.id.txt_num_small, "0");

            holder.setTextColor(R.id.txt_num_small, getResources().getColor(R.color.common_gray_text));
            //原价
            if (showCostPrice) {
                // Not in the cart: the list price is shown underlined with its unit through
                // formatPrice.
                holder.setText(R.id.txt_price, formatPrice(price, unit));
            } else {
                holder.setVisibility(R.id.layout_price, View.INVISIBLE);
            }
            holder.setTextColor(R.id.tv_price, getResources().getColor(R.color.report_num02));
            holder.setTextColor(R.id.txt_price, getResources().getColor(R.color.report_num02));

        }
        // Applied last so the row color matches the entry's final state.
        setItemBackground(holder, bossPurchase);

    }

    /**
     * The fallback entry is not added to the cart, so binding a row or building a menu never
     * changes the cart.
     */
    private BossPurchase findOrCreateCartPurchase(String id) {
        BossPurchase purchase = findCartPurchase(id);
        return purchase == null ? new BossPurchase() : purchase;
    }

    /**
     * First entry whose goods id matches; a null or empty cart returns null.
     */
    private BossPurchase findCartPurchase(String id) {
        if (CollectionUtils.isNotEmpty(cartPurchases)) {
            for (BossPurchase p : cartPurchases) {
                if (StringUtils.equals(p.getGoodsId(), id)) {
                    return p;
                }
            }
        }
        return null;

    }

    /**
     * 查找或创建是否在购物车中的BossPurchase(三单位)
     *
     * @param id
     * @return
     */
    private BossPurchase findOrCreateBigPurchase(String id, Object object) {
        // A new entry is seeded with the goods in the big slot but is not added to the cart; the
        // keyboard callback adds it only for a non-zero quantity.
        BossPurchase bp = findCartPurchase(id);
        if (bp == null) {
            bp = new BossPurchase();
            // Only GoodsVo objects seed the slot; any other object leaves the new entry empty.
            if (object instanceof GoodsVo) {
                bp.setPurchaseDtlBig((GoodsVo) object);
            }
            return bp;
        }
        return bp;
    }

    /**
     * 查找或创建是否在购物车中的BossPurchase（二单位和单单位）
     *
     * @param id
     * @return
     */
    private BossPurchase findOrCreateSmallPurchase(String id, Object object) {
        // Same as findOrCreateBigPurchase but seeds the small slot, for bulk, pieces-only and
        // other modes.
        BossPurchase bp = findCartPurchase(id);
        if (bp == null) {
            bp = new BossPurchase();
            if (object instanceof GoodsVo) {
                bp.setPurchaseDtlSmall((GoodsVo) object);
            }
            return bp;
        }
        return bp;
    }

    /**
     * 查找或创建是否在购物车中的BossPurchase(借货三单位)
     *
     * @param goodId
     * @param object
     * @return
     */
    private BossPurchase findOrCreateBigPurchaseByDtl(String goodId, Object object, String otherInCode) {
        // Return-mode lookup by goods id plus the given second key; a miss seeds a new entry's big
        // slot from the GoodsVo.
        BossPurchase bp = findCartPurchaseByDtl(goodId, otherInCode);
        if (bp == null) {
            bp = new BossPurchase();
            if (object instanceof GoodsVo) {
                bp.setPurchaseDtlBig((GoodsVo) object);
            }
            return bp;
        }
        return bp;
    }

    /**
     * 查找或创建是否在购物车中的BossPurchase（借货二单位和单单位）
     *
     * @param id
     * @return
     */
    private BossPurchase findOrCreateSmallPurchaseByDtl(String id, Object object, String otherInCode) {
        // Return-mode variant seeding the small slot on a miss.
        BossPurchase bp = findCartPurchaseByDtl(id, otherInCode);
        if (bp == null) {
            bp = new BossPurchase();
            if (object instanceof GoodsVo) {
                bp.setPurchaseDtlSmall((GoodsVo) object);
            }
            return bp;
        }
        return bp;
    }

    /**
     * 按商品id和入库明细id查找或创建购物车中的BossPurchase
     *
     * @param id
     * @return
     */
    private BossPurchase findOrCreateCartPurchaseByDtl(String id, String otherInDtlId) {
        // A miss gives a fresh, unlisted entry, so bindBorrowDtlNums can read it safely without
        // touching the cart.
        BossPurchase purchase = findCartPurchaseByDtl(id, otherInDtlId);
        return purchase == null ? new BossPurchase() : purchase;
    }

    /**
     * 按商品id和入库明细id查找购物车商品
     *
     * @param id
     * @param otherInDtlId
     * @return
     */
    private BossPurchase findCartPurchaseByDtl(String id, String otherInDtlId) {
        // Both keys must match through StringUtils.equals, so a null second key matches only
        // entries whose otherInDtlId is also null.
        if (CollectionUtils.isNotEmpty(cartPurchases)) {
            for (BossPurchase p : cartPurchases) {
                if (StringUtils.equals(p.getGoodsId(), id) && StringUtils.equals(p.getOtherInDtlId(), otherInDtlId)) {
                    return p;
                }
            }
        }
        return null;

    }

    /**
     * Formats a price for display: grouped with UNIT_PRICE_SCALE decimals, then the yuan string,
     * then "/unit" when a unit is given, all underlined.
     */
    private Spanned formatPrice(BigDecimal price, String unit) {
        StringBuilder sb = new StringBuilder(NumberFormatUtils.formatToSmartGroupThousandDecimal(price,
                FieldLengthLimit.UNIT_PRICE_SCALE));
        sb.append(getString(R.string.yuan));
        if (StringUtils.isNotEmpty(unit)) {
            sb.append("/").append(unit);
        }
        // The underline is applied through an HTML u tag parsed by Html.fromHtml into a Spanned.
        String result = "<u>" + sb.toString() + "</u>";
        return Html.fromHtml(result);
    }

    /**
     * 设置购物车背景颜色
     *
     * @param holder
     * @param bossPurchase
     */
    private void setItemBackground(ViewHolder holder, BossPurchase bossPurchase) {
        // Purchase details take priority over gifts; an entry with neither uses the default item
        // selector.
        if (bossPurchase.havePurchaseDtl()) {
            holder.setBackground(R.id.layout_item, R.color.selected_order);
        } else if (bossPurchase.haveGift()) {
            holder.setBackground(R.id.layout_item, R.color.gift_order);
        } else {
            holder.setBackground(R.id.layout_item, R.drawable.item_order_selector);
        }
    }

    /**
     * Opens the cart view by loading goods data for every cart entry.
     */
    private void startCart(int requestCode) {
        // A second call while already open does nothing, because cartOpened is set right after the
        // load starts.
        if (!cartOpened) {
            showCancelableLoading(R.string.common_loading);
            // Replaced on the next line; the collected ids are also kept for the retry button in
            // loadCartGoods.
            goodsIds = new ArrayList<>();

            inputLocked = false;
            goodsIds = collectGoodsIds(cartPurchases);

            // The load is asynchronous; its callback swaps the adapter, while the flag and buttons
            // below change at once.
            loadCartGoods(goodsIds);
            cartOpened = true;
            updateCartButtons();
        }
    }

    /**
     * 提取商品id
     */
    private List<String> collectGoodsIds(List<BossPurchase> bossPurchaseList) {
        // One id per entry in cart order, with duplicates kept when several entries share a goods
        // id.
        List<String> goodsIds = new ArrayList<>();
        for (BossPurchase bossPurchase : bossPurchaseList) {
            goodsIds.add(bossPurchase.getGoodsId());
        }
        return goodsIds;
    }

    /**
     * The cart icon and the all-goods button swap between selected and unselected styles according
     * to cartOpened.
     */
    private void updateCartButtons() {
        if (cartOpened) {
            cartIcon.setImageResource(R.mipmap.icon_cart);
            allGoodsButton.setTextColor(getResources().getColor(R.color.common_gray_text));
            allGoodsButton.setBackgroundResource(R.drawable.btn_select_goods_off);
        } else {
            cartIcon.setImageResource(R.mipmap.icon_cart_base);
            allGoodsButton.setTextColor(getResources().getColor(R.color.order_selected_text));
            allGoodsButton.setBackgroundResource(R.drawable.btn_select_goods_on);
        }
    }

    /**
     * Reloads page 0 of the current mode with the current keyword and filters.
     */
    private void loadingData() {
        if (type.equals("in")) {
            loadGoodsPage(0);
        } else {
            loadBorrowPage(0);
        }
    }

    /**
     * 加载借货列表
     *
     * @param index
     */
    private void loadBorrowPage(final int index) {
        // Requests one page of borrow-in details using the keyword and the contact or bill
        // filters.
        LoadBorrowInListForOutAsyncTask task = new LoadBorrowInListForOutAsyncTask(this,
                index,
                mKeyword,
                null,
                borrowOutFilters,
                null);
        // Index 0 replaces the list and sets pageIndex to 1. An index equal to pageIndex appends
        // and increments it, and any other index is dropped. For example, after the first page the
        // next scroll asks for 1, appends it and moves to 2.
        task.setAsyncTaskCallback(new AsyncTaskCallback<LoadBorrowInListForOutAsyncTaskResult>() {
            @Override
            public void action(LoadBorrowInListForOutAsyncTaskResult result) {
                // A null result only shows the load-failure toast.
                if (result != null) {
                    if (result.getStatus() != AsyncTaskResult.SUCCESS) {
                        AsyncTaskUtils.handleMessage(getApplication(), result, Common.LOAD, new AsyncTaskUtils.ErrorCallback() {
                            @Override
                            public void loadError(String message) {
                                // The error view with retry is shown only for the first page;
                                // later page errors only go through the shared message handling.
                                if (index == 0) {
                                    showLoadError(message);
                                }
                            }
                        });
                    } else {
                        //借货列表
                        borrowDtls = result.getBorrowInOutDtls();
                        // An empty page shows "no data" at index 0 or "no more data" later, and
                        // page 0 also clears the list.
                        if (CollectionUtils.isEmpty(borrowDtls)) {
                            showEmptyToast(result, index);
                            if (index == 0) {
                                borrowAdapter.notifyDataSetChanged(null);
                                listView.onRefreshComplete();
                            }
                        } else if (index == 0) {
                            // Page 0 replaces the adapter contents.
                            borrowAdapter.notifyDataSetChanged(borrowDtls);
                            pageIndex = 1;
                        } else if (index == pageIndex) {
                            // Appends only when the response is for the page the list expects
                            // next.
                            borrowAdapter.addItems(borrowDtls);
                            pageIndex++;
                        }
                        // Any non-empty page hides a previous error view.
                        if (CollectionUtils.isNotEmpty(borrowDtls)) {
                            loadErrorManager.hide();
                        }
                    }
                } else {
                    // result is null here, so the toast falls back to the loading-failure string.
                    ToastUtils.showLong(AsyncTaskUtils.getMessageString(getApplication(), result, R.string.loading_fail));
                }
                // Always ends the pull-to-refresh state and the loading indicator.
                listView.onRefreshComplete();
                dismissLoading();

            }

            // The retry button reloads from page 0.
            public void showLoadError(String message) {
                loadErrorManager.show(message, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        NBSActionInstrumentation.onClickEventEnter(v, this);
                        showLoading();
                        loadBorrowPage(0);
                        NBSActionInstrumentation.onClickEventExit();
                    }
                });
            }
        });
        task.execute();
    }

    /**
     * Page 0 reports "no data" and later pages report "no more data", unless the result carries
     * its own message.
     */
    private void showEmptyToast(AsyncTaskResult result, int index) {
        if (index == 0) {
            ToastUtils.showShort(AsyncTaskUtils.getMessageString(this, result, R.string.no_data));
        } else {
            ToastUtils.showShort(AsyncTaskUtils.getMessageString(this, result, R.string.no_more_data));
        }
    }

    private void loadGoodsPage(final int index) {
        // Goods query for "in" mode, filtered by the warehouse, the keyword and the borrow-in type
        // filter.
        LoadGoodsListForPurchaseAsyncTask task = new LoadGoodsListForPurchaseAsyncTask(this,
                index,
                warehouse, mKeyword,
                null, borrowInFilters,
                null);
        // ListAsyncTaskCallback receives the index and handles errors, calling loadError below.
        task.setAsyncTaskCallback(new ListAsyncTaskCallback<LoadGoodsListForPurchaseAsyncTaskResult, GoodsVo>(this, index) {
            @Override
            public void callback(List<GoodsVo> goodsVoList, int count) {
                if (goodsVoList != null) {
                    // Index 0 or -1 replaces the list and resets pageIndex to 1. An index matching
                    // pageIndex appends and advances pageIndex by the count passed in.
                    if (index == 0 || index == -1) {
                        // 更新数据
                        mPurchasesAdapter.notifyDataSetChanged(goodsVoList);
                        pageIndex = 1;
                    } else if (index == pageIndex) {
                        // 追加数据
                        mPurchasesAdapter.addItems(goodsVoList);
                        // Unlike loadBorrowPage, pageIndex advances by count rather than by one.
                        pageIndex += count;
                    }
                } else {
                    // A null list hides the error view and leaves the adapter unchanged.
                    loadErrorManager.hide();
                }
                listView.onRefreshComplete();
                dismissLoading();
            }

            @Override
            public void loadError(String message) {
                loadErrorManager.show(message, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        NBSActionInstrumentation.onClickEventEnter(v, this);
                        showLoading();
                        loadGoodsPage(0);
                        NBSActionInstrumentation.onClickEventExit();
                    }
                });
            }
        });
        task.execute();
    }

    /**
     * 加载购物车商品
     *
     * @param goodsIds
     */
    private void loadCartGoods(List<String> goodsIds) {
        // Loads the goods for the cart ids with page argument 99 and the warehouse from the small
        // title.
        LoadGoodsListForPurchaseAsyncTask task = new LoadGoodsListForPurchaseAsyncTask(this,
                99,
                goodsIds,
                ObjectUtils.toString(warehouseTitle.getText().toString()),
                null, null,
                null,
                null);

        // goodsSelectType is only assigned at its declaration, so the third argument is always
        // true here.
        task.setAsyncTaskCallback(new ListAsyncTaskCallback<LoadGoodsListAsyncTaskResult, GoodsVo>(
                this, 0, (goodsSelectType != GoodsSelectType.history)) {

            @Override
            public void callback(List<GoodsVo> goodsVoList, int count) {
                if (goodsVoList != null) {

                    // The cart adapter and cart swipe menu replace the mode's list only after
                    // goods arrive. exitCart puts the mode's adapter back.
                    listView.setAdapter(cartAdapter);
                    listView.setMenuCreator(cartMenuCreator);

                    // The cart adapter is given the goods first, then the spec flag, and only then
                    // the entries, so rows can find their goods when drawn.
                    cartAdapter.initGoods(goodsVoList);
                    cartAdapter.initParameter(showGoodsSpec);
                    cartAdapter.notifyDataSetChanged(cartPurchases);
                }
                // 打开购物车标志
                cartOpened = true;
                // The flag is already true from startCart; the loading indicator shown there is
                // dismissed here.
                dismissLoading();
            }

            @Override
            public void loadError(String message) {
                // The retry reloads the ids kept in the goodsIds field.
                loadErrorManager.show(message, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        NBSActionInstrumentation.onClickEventEnter(v, this);
                        showLoading();
                        // Uses the field, not the parameter, so retry loads the ids collected by
                        // the last startCart.
                        loadCartGoods(BorrowingManagementActivity.this.goodsIds);
                        NBSActionInstrumentation.onClickEventExit();
                    }
                });
            }
        });
        task.execute();
    }

    //购物车创建
    private SwipeMenuCreator cartMenuCreator = new SwipeMenuCreator() {

        // position indexes cartPurchases directly, which depends on the cart adapter listing
        // entries in cartPurchases order.
        @Override
        public void create(SwipeMenu menu, final int position) {
            //编辑
            SwipeMenuItem editItem = new SwipeMenuItem(
                    getApplication());


            editItem.setBackground(R.color.order_selected_text);
            editItem.setWidth(ScreenInfo.dpCpx(Common.SWIPE_WIDTH));
            editItem.setTitle(R.string.edit);
            editItem.setTitleSize(Common.SWIPE_SIZE);
            editItem.setTitleColor(Color.WHITE);

            editItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NBSActionInstrumentation.onClickEventEnter(v, this);
                    // The entry is read when the button is tapped, not when the menu is built.
                    BossPurchase purchase = cartPurchases.get(position);
                    List<GoodsVo> goodsVoList1 = cartAdapter.getGoods();
                    GoodsVo goodsVo = null;
                    // The last goods with a matching id wins; if none matches, the editor gets
                    // null goods.
                    if (goodsVoList1 != null && goodsVoList1.size() > 0) {
                        for (GoodsVo goodsVo1 : goodsVoList1) {
                            if (StringUtils.equals(purchase.getGoodsId(), goodsVo1.getId())) {
                                goodsVo = goodsVo1;
                            }
                        }
                    }
                    // The editor result comes back with request code 148 and replaces the entry by
                    // goods id.
                    openPurchaseEditor(purchase, goodsVo);
                    NBSActionInstrumentation.onClickEventExit();
                }
            });
            menu.addMenuItem(editItem);

            // 取消
            SwipeMenuItem deleteItem = new SwipeMenuItem(
                    getApplication());


            deleteItem.setBackground(R.color.delete_back);
            deleteItem.setWidth(ScreenInfo.dpCpx(Common.SWIPE_WIDTH));
            deleteItem.setTitle(R.string.repeal);
            deleteItem.setTitleSize(Common.SWIPE_SIZE);
            deleteItem.setTitleColor(Color.WHITE);
            deleteItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NBSActionInstrumentation.onClickEventEnter(v, this);

                    // The entry at the swiped position is removed whole, gifts included.
                    BossPurchase p = cartPurchases.get(position);

                    // deleteFromCart recalculates the totals when the entry was in the cart.
                    deleteFromCart(p);

                    // Refreshes the cart rows from the updated list before the status bar.
                    cartAdapter.refreshPurchases(cartPurchases);
                    refreshStatusBar();

                    NBSActionInstrumentation.onClickEventExit();
                }
            });
            menu.addMenuItem(deleteItem);
        }
    };

    /**
     * Sends the goods, the entry, the discount base, the cost-price flag and the borrowing flag to
     * the three-unit editor screen.
     */
    private void openPurchaseEditor(BossPurchase purchase, GoodsVo goods) {
        Bundle b = new Bundle();
        b.putSerializable("goods", goods);
        b.putSerializable("purchase", purchase);
        b.putString("discount", ObjectUtils.toString(discountBase));
        b.putBoolean("is_show_cost_price", showCostPrice);
        b.putBoolean("borrowing", borrowing);
        // Request code 148 is the one onActivityResult routes to applyPurchaseResult.
        startActivityForResult(PlacePurchaseThreeUnitActivity.class, b, 148);
    }

    private void showGoodsImages(String id) {
        // Loads the image list for one goods id; the callback opens the large viewer or shows a
        // toast.
        LoadImageListAsyncTask loadImageListAsyncTask = new LoadImageListAsyncTask(this, true, id);
        loadImageListAsyncTask.setAsyncTaskCallback(new AsyncTaskCallback<LoadImageListAsyncTaskResult>() {
            @Override
            public void action(LoadImageListAsyncTaskResult result) {
                if (result != null) {
                    // Failure results go through the shared message handling without a retry view.
                    if (result.getStatus() != AsyncTaskResult.SUCCESS) {
                        AsyncTaskUtils.handleMessage(getContext(), result, Common.LOAD, null);
                    } else {
                        // The empty list is immediately replaced by the result's list.
                        List<Image> imageList = new ArrayList<>();
                        imageList = result.getImageList();
                        if (CollectionUtils.isNotEmpty(imageList)) {
                            // Only non-empty source URLs are kept, in the result's order.
                            ArrayList<String> url = new ArrayList<>();
                            int length = imageList.size();
                            for (int i = 0; i < length; i++) {
                                Image image = imageList.get(i);
                                String goodsImageSourceUrl = image.getSourceUrl();
                                if (StringUtils.isNotEmpty(goodsImageSourceUrl)) {
                                    url.add(goodsImageSourceUrl);
                                }
                            }
                            // If every URL was empty, the toast says there are no images, the same
                            // as for an empty list.
                            if (CollectionUtils.isNotEmpty(url)) {
                                selectLargeImage(url);
                            } else {
                                ToastUtils.showShort(AsyncTaskUtils.getMessageString(getContext(), result, R.string.no_image_data));
                            }


                        } else {
                            ToastUtils.showShort(AsyncTaskUtils.getMessageString(getContext(), result, R.string.no_image_data));
                        }
                    }
                } else {
                    // A null result falls back to the loading-failure text.
                    ToastUtils.showLong(AsyncTaskUtils.getMessageString(getContext(), result, R.string.loading_fail));
                }
                // Dismissed on every path.
                dismissLoading();
            }

        });
        loadImageListAsyncTask.execute();
    }

    /**
     * 查看大图
     *
     * @param urls
     */
    private void selectLargeImage(ArrayList<String> urls) {
        // The URL list goes to the large-image screen under "goods_image_url".
        Bundle bundle = new Bundle();
        bundle.putStringArrayList("goods_image_url", urls);
        startActivityForResult(SelectGoodsImageActivity.class, bundle);
    }


    /**
     * Only RESULT_OK with request code 148 is handled; every other result is ignored.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Switches on resultCode first, so a cancelled editor never touches the cart.
        switch (resultCode) {
            case RESULT_OK:
                switch (requestCode) {
                    case 148:
                        applyPurchaseResult(data);
                        break;
                }
                break;
        }
    }

    /**
     * Replaces the cart entry for the returned goods with the edited one at the same position,
     * then refreshes the lists and totals.
     */
    private void applyPurchaseResult(Intent data) {
        showLoading();
        BossPurchase p = (BossPurchase) data.getSerializableExtra("purchase");
        // A null or empty returned entry leaves the cart unchanged, although the views are still
        // refreshed.
        if (p != null && p.haveData()) {
            Iterator<BossPurchase> pIt = cartPurchases.iterator();
            int index = 0;
            int position = 0;
            // Every entry with the same goods id is removed, and index records the position of the
            // last match. For example, with cart [A, B, C] and B returned, B goes from position 1
            // and B' is inserted there, giving [A, B', C].
            while (pIt.hasNext()) {
                BossPurchase _p = pIt.next();
                // Matching is by goods id only, so in return mode several entries of one goods
                // from different details would all be replaced by one.
                if (StringUtils.equals(_p.getGoodsId(), p.getGoodsId())) {
                    pIt.remove();
                    index = position;
                }
                position++;
            }
            // With no match, index stays 0 and the returned entry is inserted at the front of the
            // cart.
            cartPurchases.add(index, p);
        }

        // The mode's list is notified so row badges match the new quantities.
        if (type != null && type.equals("in")) {
            mPurchasesAdapter.notifyDataSetChanged();
        } else {
            borrowAdapter.notifyDataSetChanged();
        }
        // The cart adapter is given the updated list, then the totals are recalculated.
        cartAdapter.notifyDataSetChanged(cartPurchases);

        calculateTotal();
        dismissLoading();
    }



    /**
     * Only adds tracing around the superclass key handling; the return value is the superclass's.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        NBSActionInstrumentation.onKeyDownAction(keyCode, this.getClass().getName());
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onRestart() {
        // Restart, resume, start and stop only wrap the superclass calls with tracing begin and
        // end markers.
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
        // Records the start with the tracing monitor before calling super.onStart.
        NBSApplicationStateMonitor.getInstance().activityStarted(getClass().getName());
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    }

    @Override
    protected void onStop() {
        // Records the stop with the same monitor before super.onStop runs.
        NBSApplicationStateMonitor.getInstance().activityStopped(getClass().getName());
        super.onStop();
    }
}
