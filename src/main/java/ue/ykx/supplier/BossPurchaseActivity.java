/*
 * Runs a purchasing screen for one supplier. It pages goods from the server for the chosen
 * warehouse and lets the user enter quantities per unit through number keyboards or an editor
 * screen. The entries collect in the shared purchases list, which backs both the goods list and
 * the cart view. The inCart flag decides which adapter and swipe menu the single pull-to-refresh
 * list shows, and whether the search box filters in memory or reloads from the server. Keyboard
 * entries go through addToCart or clearPurchaseQty, which redraw both adapters and call
 * calculateTotal; that stores the order total and redraws the status bar before submitPurchase
 * saves the order header with detail rows built from the purchases.
 */
package ue.ykx.supplier;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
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
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;

import ue.core.bas.asynctask.LoadGoodsListAsyncTask;
import ue.core.bas.asynctask.LoadGoodsListForPurchaseAsyncTask;
import ue.core.bas.asynctask.LoadImageListAsyncTask;
import ue.core.bas.asynctask.LoadSettingDetailAsyncTask;
import ue.core.bas.asynctask.LoadWarehouseDetailAsyncTask;
import ue.core.bas.asynctask.LoadWarehouseListAsyncTask;
import ue.core.bas.asynctask.result.LoadGoodsListAsyncTaskResult;
import ue.core.bas.asynctask.result.LoadGoodsListForPurchaseAsyncTaskResult;
import ue.core.bas.asynctask.result.LoadImageListAsyncTaskResult;
import ue.core.bas.asynctask.result.LoadSettingDetailAsyncTaskResult;
import ue.core.bas.asynctask.result.LoadWarehouseDetailAsyncTaskResult;
import ue.core.bas.asynctask.result.LoadWarehouseListAsyncTaskResult;
import ue.core.bas.entity.Goods;
import ue.core.bas.entity.Image;
import ue.core.bas.entity.Setting;
import ue.core.bas.vo.GoodsSelectType;
import ue.core.bas.vo.GoodsVo;
import ue.core.biz.asynctask.SavePurchaseAsyncTask;
import ue.core.biz.entity.Purchase;
import ue.core.biz.vo.PurchaseDtlVo;
import ue.core.common.asynctask.AsyncTaskCallback;
import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.common.util.DateFormatUtils;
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
import ue.ykx.selector.CommonSelectorActivity;
import ue.ykx.selector.SelectorObject;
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
 * The instrumentation annotation pairs with the tracing calls in onCreate and the lifecycle
 * overrides at the end of the class.
 */
@NBSInstrumented
public class BossPurchaseActivity extends BaseActivity implements View.OnClickListener {

    public NBSTraceUnit _nbs_trace;
    /**
     * Percentage handed to getPurchasePrice when binding rows and to the editor screen as a
     * string; it starts at 100 and nothing in this class changes it.
     */
    private BigDecimal discountRate = new BigDecimal(100);
    private TextView startTimeView;
    private TextView allGoodsButton;
    private ImageView cartIcon;
    private TextView cartCountView;
    private TextView itemCountView;
    private TextView totalLabelView;
    private TextView amountView;
    private TextView warehouseTitleView;
    /**
     * Adapter for the server goods list; it is swapped in and out of pullToRefreshListView with
     * cartAdapter as inCart changes, and is redrawn after every quantity change so rows reflect
     * the purchases list.
     */
    public CommonAdapter<GoodsVo> mPurchasesAdapter;
    private PullToRefreshSwipeMenuListView pullToRefreshListView;
    /**
     * Cart adapter bound to the purchases list; its callbacks reopen the same keyboards the goods
     * rows use, so cart edits follow the same add and clear rules.
     */
    private PurchaseCartAdapter cartAdapter;
    /**
     * Created in initEditText; cancelEdit is called before the quantity keyboard, the goods-list
     * swipe actions and the goods info dialog open.
     */
    private EditStatusManager editStatusManager;
    private NumberKeyboardManager keyboardManager;
    /**
     * Built by settingDeliveryWarehouseSelector from warehouseNames and handed to the selector
     * screen; stays null until the warehouse list has loaded with at least one name.
     */
    private ArrayList<SelectorObject> warehouseSelectors;
    /**
     * Scratch field reused for each selector entry in settingDeliveryWarehouseSelector's loop;
     * each entry is a fresh object added to warehouseSelectors.
     */
    private SelectorObject warehouseSelector;
    /**
     * Order header created once in initData; calculateTotal writes its total money, and
     * submitPurchase sets its date and warehouse before saving.
     */
    private Purchase purchaseOrder;
    private ArrayList<String> warehouseNames;

    private String supplierId;
    private String supplierName;
    private String warehouseName;
    private String mKeyword;
    /**
     * Next page to request on pull-up or on reaching the last row: set to 1 after a page 0 load
     * replaces the rows, then raised by each appended page's pageCount.
     */
    private int pageIndex;
    /**
     * Blocks the quantity keyboard when true; it starts false and startCart is the only place that
     * assigns it, again to false.
     */
    private boolean inputLocked;
    /**
     * Display preferences read in onCreate before any row is bound: spec text, code-before-barcode
     * order and goods images.
     */
    private boolean showGoodsCode;
    private boolean showGoodsSpec;
    private boolean showGoodsImage;
    /**
     * True while the list shows the cart; it picks the adapter, the swipe menu and the search
     * behaviour, and startCart and toggleAllGoods each act only from the opposite state.
     */
    private boolean inCart = false;
    /**
     * One BossPurchase per goods id, found by findPurchase; shared by both adapters, the totals
     * and submitPurchase. It stays null until initData runs.
     */
    private List<BossPurchase> purchases;
    /**
     * Nothing in this class reassigns it, so it stays at all.
     */
    private GoodsSelectType goodsSelectType = GoodsSelectType.all;
    /**
     * Snapshot of the cart's goods ids taken when entering the cart, reused by the retry in
     * loadCartGoods' error view.
     */
    private List<String> purchasedGoodsIds;
    private LoadErrorViewManager loadErrorViewManager;

    /**
     * initView runs before initData, so the header and purchases list are created only after the
     * views, adapters and the first loads are set up; the display preferences are read first so
     * the adapters built in initView see them.
     */
    @Override

    protected void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(getClass().getName());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_boss_purchase);
        showGoodsSpec = SharedPreferencesUtils.getBoolean(this, "user", "is_show_the_goods_format", false);
        showGoodsCode = SharedPreferencesUtils.getBoolean(this, "user", "is_first_show_goods_code", false);
        showGoodsImage = SharedPreferencesUtils.getBoolean(this, "user", "is_show_the_goods_image", true);
        initView();
        initData();
        NBSAppInstrumentation.activityCreateEndIns();
    }

    /**
     * Reads the supplier id and name from the launching intent, wires views and listeners, then
     * starts two independent loads: the default delivery warehouse setting and the full warehouse
     * list. Either can end in loadingData(0) once a warehouse name is known.
     */
    private void initView() {
        keyboardManager = new NumberKeyboardManager(this);
        supplierId = getIntent().getStringExtra("id");
        supplierName = getIntent().getStringExtra("name");
        setTitle(R.string.purchasing_system, ObjectUtils.toString(supplierName));

        warehouseTitleView = (TextView) findViewById(R.id.txt_title_small);
        warehouseTitleView.setVisibility(View.VISIBLE);

        cartCountView = (TextView) findViewById(R.id.txt_set_entry_num0_bp);
        itemCountView = (TextView) findViewById(R.id.txt_set_entry_num_bp);
        amountView = (TextView) findViewById(R.id.txt_amount_dp);
        totalLabelView = (TextView) findViewById(R.id.txt_total_colon_dp);
        cartIcon = (ImageView) findViewById(R.id.iv_cart_dp);
        startTimeView = (TextView) findViewById(R.id.txt_start_time_dp);
        // Shows today's date; submitPurchase later parses this text back into the purchase date,
        // so the text format must stay parseable by DateUtils.getTheDay.
        startTimeView.setText(ObjectUtils.toString(DateFormatUtils.format(DateUtils.now(), DateFormatUtils.yyyyMmDd)));
        allGoodsButton = (TextView) findViewById(R.id.tv_all_dp);
        // The all-goods tab starts highlighted, matching what updateCartIcon draws when inCart is
        // false.
        allGoodsButton.setTextColor(getResources().getColor(R.color.order_selected_text));
        allGoodsButton.setBackgroundResource(R.drawable.btn_select_goods_on);
        SharedPreferencesUtils.putBoolean(this, "id", "is_costPrice",true);
        showBackKey();
        initClick();
        // initAdapter must run before initListView, which hands mPurchasesAdapter to the list; the
        // reverse order would set a null adapter.
        initAdapter();
        initListView();
        initEditText();

        // When the setting names a warehouse, loadDeliveryWarehouseDetails sets warehouseName and
        // reloads page 0; if that answer comes after the warehouse list, it replaces the
        // first-name default chosen in settingDeliveryWarehouseSelector.
        loadSetting(Setting.Code.defaultDeliveryWarehouse);
        // purchases is still null here because initData has not run; CollectionUtils.isNotEmpty
        // treats null as empty, so the bar shows zeros and purchaseOrder is not read.
        refreshStatusBar();
        loadPurchaseWarehouse();
    }

    /**
     * Builds the order header only when none exists, dated now and tied to the signed-in operator
     * and the supplier from the intent; submitPurchase later replaces the date from the date
     * field. The purchases list is created here, and addToCart and clearPurchaseQty dereference
     * it, so this must run before any keyboard callback.
     */
    private void initData() {
        if (purchaseOrder == null) {
            purchaseOrder = new Purchase();
            purchaseOrder.setPurchaseDate(DateUtils.now());
            purchaseOrder.setOperator(PrincipalUtils.getId(this));
            purchaseOrder.setOperatorName(PrincipalUtils.getName(this));
            purchaseOrder.setSupplier(supplierId);
        }
        purchases = new ArrayList<BossPurchase>();
    }

    /**
     * Mode BOTH enables pull-down (reload page 0) and pull-up (load pageIndex); the last-item
     * listener also loads pageIndex, so scrolling to the end pages forward without a pull.
     */
    private void initListView() {
        pullToRefreshListView = (PullToRefreshSwipeMenuListView) findViewById(R.id.lv_order_bp);
        // The error view overlays this list; loading callbacks show it with a retry handler and
        // hide it once a list arrives.
        loadErrorViewManager = new LoadErrorViewManager(this, pullToRefreshListView);
        pullToRefreshListView.setAdapter(mPurchasesAdapter);
        pullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
        pullToRefreshListView.setMenuCreator(mSwipeMenuCreator);
        pullToRefreshListView.setOnRefreshListener(refreshListener);
        pullToRefreshListView.setShowBackTop(true);
        //设置点击
        pullToRefreshListView.setOnItemClickListener(itemClickListener);
        //设置长按点击
        pullToRefreshListView.getRefreshableView().setOnItemLongClickListener(itemLongClickListener);

        //加载更多
        pullToRefreshListView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
            @Override
            public void onLastItemVisible() {
                loadingData(pageIndex);
            }
        });
    }

    /**
     * 默认状态adapter
     */
    private void initAdapter() {
        // Creates both adapters. The goods adapter's convert binds one GoodsVo per row and looks
        // up any purchase with the same goods id, so rows show entered quantities while the goods
        // list itself stores none.
        mPurchasesAdapter = new CommonAdapter<GoodsVo>(this, R.layout.item_billing_bp) {
            @Override
            public void convert(int position, ViewHolder holder, final GoodsVo goods) {
                // Resets to the placeholder before the URL is set, so a recycled row shows the
                // placeholder rather than the previous goods' picture.
                holder.setImageResource(R.id.iv_icon, R.mipmap.icon_goods_default);
                showOrderQtyText(holder, goods.getSaleMode(), goods.getQty(), goods.getLuQty(),goods.getMidQty(), goods.getLuUnit(),goods.getMidUnit(), goods.getUnit());
                if (showGoodsImage) {
                    holder.setImageUrl(R.id.iv_icon, goods.getHeaderImageUrl(), goods.getId());
                } else {
                    holder.setVisibility(R.id.iv_icon, View.GONE);
                }
                holder.setText(R.id.txt_goods_name, goods.getName());
                // Goods with a package promotion get a tip beside the name; the else branch hides
                // it so recycled rows do not keep an old tip.
                if (StringUtils.isNotEmpty(goods.getPackagePromotion())){
                    holder.setText(R.id.tv_goods_name_tips,R.string.group_tips);
                    holder.setTextColor(R.id.tv_goods_name_tips, BossPurchaseActivity.this.getResources().getColor(R.color.num_text));
                    holder.getView(R.id.tv_goods_name_tips).setVisibility(View.VISIBLE);
                }else {
                    holder.getView(R.id.tv_goods_name_tips).setVisibility(View.GONE);
                }
                // With showGoodsCode the internal code is preferred and the barcode is the
                // fallback; otherwise the order is reversed, so a goods with only one of the two
                // shows it either way.
                if (showGoodsCode) {
                    if (StringUtils.isNotEmpty(goods.getCode())) {
                        holder.setText(R.id.txt_goods_code, goods.getCode());
                    } else {
                        holder.setText(R.id.txt_goods_code, goods.getBarcode());
                    }
                } else {
                    if (StringUtils.isNotEmpty(goods.getBarcode())) {
                        holder.setText(R.id.txt_goods_code, goods.getBarcode());
                    } else {
                        holder.setText(R.id.txt_goods_code, goods.getCode());
                    }
                }
                if (showGoodsSpec) {
                    holder.setText(R.id.txt_type_brand_spec, goods.getSpec());
                } else {
                    holder.setVisibility(R.id.txt_type_brand_spec, View.GONE);
                }
                BigDecimal costPrice =goods.getCostPrice();
                // Spare-parts goods price per small unit; every other sale mode, and a null sale
                // mode, uses the large unit for the cost-price text shown when nothing has been
                // entered.
                String unit = (goods.getSaleMode() != null && goods.getSaleMode().equals(Goods.SaleMode.sparePartsSales)) ? goods.getUnit():goods.getLuUnit();
                bindPurchaseInfo(holder,goods.getId(),costPrice,unit);
                //改变数量
                holder.getView(R.id.layout_num).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        NBSActionInstrumentation.onClickEventEnter(v, this);
                        editStatusManager.cancelEdit();
                        if (!inputLocked && goods != null) {
                            SharedPreferencesUtils.putInt(BossPurchaseActivity.this.getContext(), "num", "discount",0);
                        BossPurchase purchase;
                        if (goods.getSaleMode().equals(Goods.SaleMode.threeUnitSales))  {
                            // The purchase returned may be new and not yet in purchases; it enters
                            // the list only when the keyboard callback calls addToCart.
                            purchase = getOrCreateBigPurchase(goods.getId(),goods);
                        } else if(goods.getSaleMode().equals(Goods.SaleMode.entireSales)){
                            purchase = getOrCreateBigPurchase(goods.getId(),goods);
                        } else{
                            purchase = getOrCreateSmallPurchase(goods.getId(), goods);
                        }

                        if (goods.getSaleMode().equals(Goods.SaleMode.threeUnitSales)) {
                            showThreeUnitKeyboard(purchase, goods);

                        } else if (goods.getSaleMode().equals(Goods.SaleMode.bulkSales)) {
                            showDoubleUnitKeyboard4(purchase, goods);//散销(双单位键盘)
                        } else {
                            showSingleUnitKeyboard4(purchase, goods);//(单个单位键盘)
                        }
                      }
                        NBSActionInstrumentation.onClickEventExit();
                    }
                });
                // 点击事件(展示商品大图)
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

        // The cart's callbacks forward to the same keyboard methods as the goods rows, so cart
        // edits reach addToCart or clearPurchaseQty in the same way.
        cartAdapter = new PurchaseCartAdapter(BossPurchaseActivity.this, R.layout.item_cart, new PurchaseCartAdapter.PurchaseCartCallback() {
            @Override
            public void showTripleUnitKeyboard(BossPurchase purchase, GoodsVo goodsVo) {
                showThreeUnitKeyboard(purchase, goodsVo);
            }

            @Override
            public void showDoubleUnitKeyboard(BossPurchase purchase, GoodsVo goodsVo) {
                showDoubleUnitKeyboard4(purchase, goodsVo);
            }

            @Override
            public void showSingleUnitKeyboard(BossPurchase purchase, GoodsVo goodsVo) {
                showSingleUnitKeyboard4(purchase, goodsVo);
            }
        });
    }

    /**
     * Both the main and the small title open the warehouse selector; the scan icon goes through
     * cameraPermissions, whose result comes back to onActivityResult with
     * Common.SCANNIN_GREQUEST_CODE.
     */
    private void initClick() {
        //结算
        setViewClickListener(R.id.tv_finish, this);
        //仓库
        setViewClickListener(R.id.txt_title, this);
        setViewClickListener(R.id.txt_title_small, this);
        // 开始时间
        setViewClickListener(R.id.txt_start_time_dp, this);
        // 全部商品
        setViewClickListener(R.id.tv_all_dp, this);
        // 购物车
        setViewClickListener(R.id.iv_cart_dp, this);
        setViewClickListener(R.id.iv_scan, this);
    }

    @Override
    public void showBackKey() {
        // Shows the back arrow only when the layout has one; a missing view is ignored.
        View v = findViewById(R.id.iv_back);
        if (v != null) {
            v.setVisibility(View.VISIBLE);
        }
    }

    //从服务器分页获取商品列表
    private void loadingData(final int page) {
        // Requests one page for the current warehouse and keyword. Page 0 or -1 replaces the rows
        // and resets pageIndex to 1; any other page appends and advances pageIndex by pageCount.
        // Example: a new search loads page 0 and pageIndex becomes 1; reaching the end loads page
        // 1 and, with pageCount 1, pageIndex becomes 2.
        LoadGoodsListForPurchaseAsyncTask task = new LoadGoodsListForPurchaseAsyncTask(this, page, warehouseName, mKeyword, null, null, null);
        task.setAsyncTaskCallback(new ListAsyncTaskCallback<LoadGoodsListForPurchaseAsyncTaskResult, GoodsVo>(this, page) {

            @Override
            public void callback(List<GoodsVo> list, int pageCount) {
                if (page == 0 || page == -1) {
                    mPurchasesAdapter.notifyDataSetChanged(list);
                    pageIndex = 1;
                } else {
                    mPurchasesAdapter.addItems(list);
                    pageIndex += pageCount;
                }
                // Stops the pull indicator after every successful callback, including appended
                // pages, so the list leaves its refreshing state.
                pullToRefreshListView.onRefreshComplete();
                // A null list leaves the error view as it was; only a non-null list hides it.
                if (list != null) {
                    loadErrorViewManager.hide();
                }
                dismissLoading();
            }

            @Override
            public void loadError(String msg) {
                // The retry reloads from page 0, not from the page that failed, so the rows are
                // rebuilt from the start.
                loadErrorViewManager.show(msg, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        NBSActionInstrumentation.onClickEventEnter(v, this);
                        //进行重新加载数据
                        showLoading();
                        loadingData(0);
                        NBSActionInstrumentation.onClickEventExit();
                    }
                });
            }
        });
        task.execute();
    }

    /**
     * 加载商品大图
     */
    private void selectLargeImage(ArrayList<String> arrayList) {
        // Passes the URL list under goods_image_url to the image screen.
        Bundle args = new Bundle();
        args.putStringArrayList("goods_image_url", arrayList);
        startActivityForResult(SelectGoodsImageActivity.class, args);
    }

    /**
     * 加载商品图片列表并展示大图
     */
    private void showGoodsImages(String goodsId) {
        // Loads the goods' images and opens the large-image screen with each non-empty source URL.
        // An empty image list, or one with no usable URL, shows a no-image toast; a failed status
        // goes to handleMessage and a null result to a loading-failure toast. dismissLoading runs
        // on every path.
        LoadImageListAsyncTask task = new LoadImageListAsyncTask(this, true, goodsId);
        task.setAsyncTaskCallback(new AsyncTaskCallback<LoadImageListAsyncTaskResult>() {
            @Override
            public void action(LoadImageListAsyncTaskResult asyncTaskResult) {
                if (asyncTaskResult != null) {
                    if (asyncTaskResult.getStatus() != AsyncTaskResult.SUCCESS) {
                        AsyncTaskUtils.handleMessage(getContext(), asyncTaskResult, Common.LOAD, null);
                    } else {
                        ArrayList<String> largeImageList = new ArrayList<String>();
                        List<Image> imageList = asyncTaskResult.getImageList();
                        if (CollectionUtils.isNotEmpty(imageList)) {
                            int size = imageList.size();
                            // Entries with an empty source URL are skipped, so a list of images
                            // without URLs ends in the no-image toast.
                            for (int i = 0; i < size; i++) {
                                String sourceUrl = imageList.get(i).getSourceUrl();
                                if (StringUtils.isNotEmpty(sourceUrl)) {
                                    largeImageList.add(sourceUrl);
                                }
                            }
                            if (CollectionUtils.isNotEmpty(largeImageList)) {
                                selectLargeImage(largeImageList);
                            } else {
                                ToastUtils.showShort(AsyncTaskUtils.getMessageString(getContext(), asyncTaskResult, R.string.no_image_data));
                            }
                        } else {
                            ToastUtils.showShort(AsyncTaskUtils.getMessageString(getContext(), asyncTaskResult, R.string.no_image_data));
                        }
                    }
                } else {
                    ToastUtils.showLong(AsyncTaskUtils.getMessageString(getContext(), asyncTaskResult, R.string.loading_fail));
                }
                dismissLoading();
            }
        });
        task.execute();
    }


    private void initEditText() {
        // The scan icon is made visible here as well as in the layout setup; the search listener
        // below reacts to each keyword change.
        EditText searchText = (EditText) findViewById(R.id.et_find);
        findViewById(R.id.iv_scan).setVisibility(View.VISIBLE);
        searchText.addTextChangedListener(new SearchKeyWordListener(this) {
            @Override
            public void searchKeyWord(String keyword) {

                mKeyword = keyword;
                // In the cart the keyword filters purchases in memory by a case-sensitive
                // substring of the goods name; for example "milk" keeps "milk tea" but not "Milk
                // Tea". An empty keyword rebinds the whole purchases list.
                if (inCart) {
                    if (StringUtils.isNotEmpty(mKeyword)) {
                        List<BossPurchase> bossPurchaseList = new ArrayList<BossPurchase>();
                        if (purchases != null && purchases.size() > 0) {
                            for (BossPurchase bossPurchase : purchases) {
                                String goodsName = bossPurchase.getGoodsName();
                                if (goodsName.contains(mKeyword)) {
                                    bossPurchaseList.add(bossPurchase);
                                }
                                cartAdapter.notifyDataSetChanged(bossPurchaseList);
                            }
                        }
                    } else {
                        cartAdapter.notifyDataSetChanged(purchases);
                    }

                } else {
                    // Outside the cart the keyword is kept in mKeyword and passed to loadingData,
                    // so later pages requested by scrolling stay filtered.
                    loadingData(0);
                }
            }
        });
        //根据焦点改变editText背景
        searchText.setOnFocusChangeListener(new YkxFocusChangeListener());
        //开启一个状态管理器管理objectList和editText状态
        editStatusManager = new EditStatusManager(this, searchText, pullToRefreshListView, true);

    }

    /**
     * 进入购物车
     */
    private void startCart(int parameter) {
        // Switches to the cart only from the goods view. It snapshots the goods ids of current
        // purchases, loads their goods data, and sets inCart at once, so a second tap before the
        // load finishes does nothing. The adapter swap itself happens in loadCartGoods' callback.
        if (!inCart) {
            showCancelableLoading(R.string.common_loading);
            purchasedGoodsIds = new ArrayList<String>();
            inputLocked = false;
            purchasedGoodsIds = collectGoodsIds(purchases);
            loadCartGoods(purchasedGoodsIds);
            inCart = true;
            updateCartIcon();
        }
    }


    private void showOrderQtyText(ViewHolder holder,Goods.SaleMode saleMode, BigDecimal orderQty,BigDecimal orderLuQty,BigDecimal orderMidQty,
                                  String luUnit,String midUnit,String unit) {
        // OrderUtils builds the quantity text from the sale mode and the three unit quantities and
        // their units; an empty result leaves txt_qty as it was.
        String qtyUnitText = OrderUtils.getOrderQtyUnitText(saleMode,orderQty,orderLuQty,orderMidQty, luUnit, midUnit, unit);
        if (StringUtils.isNotEmpty(qtyUnitText)) {
            holder.setText(R.id.txt_qty, ObjectUtils.toString(qtyUnitText));
        }
    }

    /**
     * 获取或创建大单位的PurchaseVo
     */

    private BossPurchase getOrCreateBigPurchase(String goodsId, Object item) {
        // Returns the listed purchase for the goods id when one exists, so a re-edit changes that
        // same object; otherwise a new purchase whose large-unit detail is seeded from the
        // GoodsVo. The new purchase is not added to purchases here, and a non-GoodsVo item leaves
        // it unseeded.
        BossPurchase purchase = findPurchase(goodsId);
        if (purchase == null) {
            purchase = new BossPurchase();
            if (item instanceof GoodsVo) {
                //订单
                purchase.setPurchaseDtlBig((GoodsVo) item);
            }
        }
        return purchase;
    }

    /**
     * 获取或创建小单位的PurchaseVo
     */

    private BossPurchase getOrCreateSmallPurchase(String goodsId, Object item) {
        // Same as getOrCreateBigPurchase but seeds the small-unit detail for a new purchase.
        BossPurchase purchase = findPurchase(goodsId);
        if (purchase == null) {
            purchase = new BossPurchase();
            if (item instanceof GoodsVo) {
                //订单
                purchase.setPurchaseDtlSmall((GoodsVo) item);
            }
        }
        return purchase;
    }

    /**
     * 收集当前商品id
     */

    private List<String> collectGoodsIds(List<BossPurchase> purchases) {
        // One id per purchase in list order; purchases must be non-null, which holds on the
        // onClick path because it checks the list is non-empty before startCart.
        List<String> goodsIds = new ArrayList<String>();
        for (BossPurchase purchase : purchases) {
            goodsIds.add(purchase.getGoodsId());
        }
        return goodsIds;
    }

    /**
     * 更新购物车图标
     */

    private void updateCartIcon() {
        // Cart mode shows the filled cart icon and greys the all-goods tab; goods mode reverses
        // both. toggleAllGoods calls this on every tap, even when already in goods mode.
        if (inCart) {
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
     * 加载购物车商品列表
     */

    private void loadCartGoods(List<String> goodsIds) {

        // Fetches goods rows for the cart's goods ids in the warehouse shown in the title. On a
        // non-null list it swaps in cartAdapter and cartSwipeMenuCreator, gives the adapter the
        // goods rows and the spec setting, then binds it to purchases. The last constructor
        // argument is true because goodsSelectType is never changed from all.
        LoadGoodsListForPurchaseAsyncTask task = new LoadGoodsListForPurchaseAsyncTask(this, 99, goodsIds, ObjectUtils.toString(warehouseTitleView.getText().toString()),null,null,null, null);
        task.setAsyncTaskCallback(new ListAsyncTaskCallback<LoadGoodsListAsyncTaskResult, GoodsVo>(this, 0, goodsSelectType != GoodsSelectType.history) {
            @Override
            public void callback(List<GoodsVo> list, int pageCount) {
                if (list != null) {

                    pullToRefreshListView.setAdapter(cartAdapter);
                    pullToRefreshListView.setMenuCreator(cartSwipeMenuCreator);
                    cartAdapter.initGoods(list);
                    cartAdapter.initParameter(showGoodsSpec);
                    cartAdapter.notifyDataSetChanged(purchases);
                }
                // inCart is set again here as well as in startCart; loading stops whether or not a
                // list arrived.
                inCart = true;
                dismissLoading();
            }

            @Override
            public void loadError(String msg) {
                // Retry reloads the same snapshot of goods ids taken in startCart, not the current
                // purchases.
                loadErrorViewManager.show(msg, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        NBSActionInstrumentation.onClickEventEnter(v, this);
                        //进行重新加载数据
                        showLoading();
                        loadCartGoods(purchasedGoodsIds);
                        NBSActionInstrumentation.onClickEventExit();
                    }
                });
            }
        });
        task.execute();
    }

    /**
     * Draws one row's gift, quantity and price state from the matching purchase. When the goods
     * has none, getPurchaseOrNew supplies an empty BossPurchase that is never added to the list,
     * so the row binds as the zero state without touching the cart.
     */
    private void bindPurchaseInfo(ViewHolder holder,String goodsId,BigDecimal costPrice,String unit) {
        BossPurchase purchase = getPurchaseOrNew(goodsId);
        // Gift texts for the large, centre and small units go into one view in that order; the
        // text is cleared first so the appends start from empty on a recycled row.
        if (purchase.haveGift()) {
            holder.setVisibility(R.id.layout_gift, View.VISIBLE);
            holder.setText(R.id.txt_gift, "");
            if (purchase.getGiftBig() != null) {
                holder.setText(R.id.txt_gift, PurchaseUtils.getNumText(purchase.getGiftBig()));
            }
            if (purchase.getGiftCenter() != null) {
                holder.append(R.id.txt_gift, PurchaseUtils.getNumText(purchase.getGiftCenter()));
            }
            if (purchase.getGiftSmall() != null) {
                holder.append(R.id.txt_gift, PurchaseUtils.getNumText(purchase.getGiftSmall()));
            }
        } else {
            holder.setVisibility(R.id.layout_gift, View.GONE);
        }

        // With purchase details the price comes from the purchase and discountRate, and each unit
        // slot is shown only when its own quantity is non-zero.
        if (purchase.havePurchaseDtl()) {
            holder.setText(R.id.txt_price, purchase.getPurchasePrice(this,discountRate));

            if (purchase.getPurchaseDtlSmall() != null && NumberUtils.isNotZero(purchase.getPurchaseDtlSmall().getPurchaseQty())) {
                holder.setVisibility(R.id.txt_num_small, View.VISIBLE);
                holder.setText(R.id.txt_num_small, PurchaseUtils.getNumText(purchase.getPurchaseDtlSmall()));
                holder.setTextColor(R.id.txt_num_small, getResources().getColor(R.color.num_text));
            } else {
                holder.setVisibility(R.id.txt_num_small, View.GONE);
            }

            if (purchase.getPurchaseDtlCenter() != null && NumberUtils.isNotZero(purchase.getPurchaseDtlCenter().getPurchaseQty())) {
                holder.setVisibility(R.id.txt_num_center, View.VISIBLE);
                holder.setText(R.id.txt_num_center, PurchaseUtils.getNumText(purchase.getPurchaseDtlCenter()));
                holder.setTextColor(R.id.txt_num_center, getResources().getColor(R.color.num_text));

            } else {
                holder.setVisibility(R.id.txt_num_center, View.GONE);
            }
            // A non-zero large quantity takes the lead: centre and small slots stay only if their
            // own quantity is non-zero, and either of those being non-zero hides the gift row.
            // Example: large 2, centre 3, small 0 shows large and centre, hides small and hides
            // the gift row.
            if (purchase.getPurchaseDtlBig() != null && NumberUtils.isNotZero(purchase.getPurchaseDtlBig().getPurchaseQty())) {
                holder.setVisibility(R.id.txt_num_big, View.VISIBLE);
                if (purchase.getPurchaseDtlCenter() != null && NumberUtils.isNotZero(purchase.getPurchaseDtlCenter().getPurchaseQty())) {
                    holder.setVisibility(R.id.layout_gift, View.GONE);
                } else {
                    holder.setVisibility(R.id.txt_num_center, View.GONE);
                }
                if (purchase.getPurchaseDtlSmall() != null && NumberUtils.isNotZero(purchase.getPurchaseDtlSmall().getPurchaseQty())) {
                    holder.setVisibility(R.id.layout_gift, View.GONE);
                } else {
                    holder.setVisibility(R.id.txt_num_small, View.GONE);
                }
                holder.setText(R.id.txt_num_big, PurchaseUtils.getNumText(purchase.getPurchaseDtlBig()));
            } else if (purchase.getPurchaseDtlCenter() != null && NumberUtils.isNotZero(purchase.getPurchaseDtlCenter().getPurchaseQty())) {
                holder.setVisibility(R.id.txt_num_center, View.VISIBLE);
                if (purchase.getPurchaseDtlBig() != null && NumberUtils.isNotZero(purchase.getPurchaseDtlBig().getPurchaseQty())) {
                    holder.setVisibility(R.id.layout_gift, View.GONE);
                } else {
                    holder.setVisibility(R.id.txt_num_big, View.GONE);
                }
                if (purchase.getPurchaseDtlSmall() != null && NumberUtils.isNotZero(purchase.getPurchaseDtlSmall().getPurchaseQty())) {
                    holder.setVisibility(R.id.layout_gift, View.GONE);
                } else {
                    holder.setVisibility(R.id.txt_num_small, View.GONE);
                }
                holder.setText(R.id.txt_num_center, PurchaseUtils.getNumText(purchase.getPurchaseDtlCenter()));
            } else {
                holder.setVisibility(R.id.txt_num_big, View.GONE);
                holder.setVisibility(R.id.txt_num_center, View.GONE);
            }
        } else {
            // No purchase details: a grey "0" fills the small slot unless a gift exists, and the
            // price shows the goods' cost price per unit in the report colour.
            if (purchase.haveGift()) {
                holder.setVisibility(R.id.txt_num_small, View.GONE);
            } else {
                holder.setVisibility(R.id.txt_num_small, View.VISIBLE);
            }
            holder.setVisibility(R.id.txt_num_center, View.GONE);
            holder.setVisibility(R.id.txt_num_big, View.GONE);
            holder.setText(R.id.txt_num_small, "0");
            holder.setTextColor(R.id.txt_num_small, getResources().getColor(R.color.common_gray_text));
            holder.setText(R.id.txt_price, formatPriceText(costPrice,unit));
            holder.setTextColor(R.id.tv_price, getResources().getColor(R.color.report_num02));
            holder.setTextColor(R.id.txt_price, getResources().getColor(R.color.report_num02));
        }

        setItemBackground(holder, purchase);
    }

    /**
     * Formats the price to FieldLengthLimit.UNIT_PRICE_SCALE, adds the yuan string and, when a
     * unit is given, "/" and the unit, then underlines the whole text through Html.fromHtml.
     * Example: a price with unit "box" renders as the formatted number, the yuan text, then
     * "/box", all underlined.
     */
    private Spanned formatPriceText(BigDecimal price, String unit) {
        StringBuilder sb = new StringBuilder(NumberFormatUtils.formatToSmartGroupThousandDecimal(
                price,
                FieldLengthLimit.UNIT_PRICE_SCALE));
        sb.append(getString(R.string.yuan));
        if (StringUtils.isNotEmpty(unit)) {
            sb.append("/");
            sb.append(unit);
        }
        return Html.fromHtml("<u>" + sb.toString() + "</u>");
    }

    private void setItemBackground(ViewHolder holder, BossPurchase purchase) {
        // Background priority is purchase details first, then a gift, then the default selector,
        // so a row with both shows the purchase colour.
        if (purchase.havePurchaseDtl()) {
            holder.setBackground(R.id.layout_item, R.color.selected_order);
        } else if (purchase.haveGift()) {
            holder.setBackground(R.id.layout_item, R.color.gift_order);
        } else {
            holder.setBackground(R.id.layout_item, R.drawable.item_order_selector);
        }
    }

    /**
     * Returns a throwaway empty purchase when none matches, letting callers bind or read it
     * without null checks and without adding it to purchases.
     */
    private BossPurchase getPurchaseOrNew(String goodsId) {
        BossPurchase purchase = findPurchase(goodsId);
        if (purchase == null) {
            purchase = new BossPurchase();
        }
        return purchase;
    }

    /**
     * Linear scan by goods id returning the first match; a null or empty purchases list, or no
     * match, gives null.
     */
    private BossPurchase findPurchase(String goodsId) {
        if (CollectionUtils.isNotEmpty(purchases)) {
            for (BossPurchase purchase : purchases) {
                if (StringUtils.equals(purchase.getGoodsId(), goodsId)) {
                    return purchase;
                }
            }
        }
        return null;
    }

    /**
     * Opens the three-quantity keyboard seeded with the purchase's existing details, or with
     * details PurchaseUtils derives from the goods. On confirm, three empty fields clear the
     * purchase; any non-zero field writes all three quantities and adds it to the cart; non-empty
     * fields that are all zero change nothing. Example: large "2" with the others empty is added
     * with large quantity 2. The list and totals redraw every time.
     */
    private void showThreeUnitKeyboard(final BossPurchase purchase, final GoodsVo goods) {
        PurchaseDtlVo bigParameter =
                purchase.getPurchaseDtlBig() != null ? purchase.getPurchaseDtlBig() : PurchaseUtils.getPurchaseDtlBig(goods);
        PurchaseDtlVo centerParameter =
                purchase.getPurchaseDtlCenter() != null ? purchase.getPurchaseDtlCenter() : PurchaseUtils.getPurchaseDtlCenter(goods);
        PurchaseDtlVo smallParameter =
                purchase.getPurchaseDtlSmall() != null ? purchase.getPurchaseDtlSmall() : PurchaseUtils.getPurchaseDtlSmall(goods);

        keyboardManager.showThreeKeyboard(goods.getId(), bigParameter, centerParameter, smallParameter, new ThreeKeyboardFragment.Callback() {
            @Override
            public boolean callback(String bigQty, String centerQty, String smallQty, String unitText) {
                if (StringUtils.isNotEmpty(bigQty) || StringUtils.isNotEmpty(centerQty) || StringUtils.isNotEmpty(smallQty)) {
                    if (NumberUtils.isNotZero(bigQty) || NumberUtils.isNotZero(centerQty) || NumberUtils.isNotZero(smallQty)) {
                        bigParameter.setPurchaseQty(NumberUtils.toBigDecimal(bigQty));
                        purchase.setPurchaseDtlBig(bigParameter);
                        centerParameter.setPurchaseQty(NumberUtils.toBigDecimal(centerQty));
                        purchase.setPurchaseDtlCenter(centerParameter);
                        smallParameter.setPurchaseQty(NumberUtils.toBigDecimal(smallQty));
                        purchase.setPurchaseDtlSmall(smallParameter);
                        // Re-checks the converted values; if all three convert to zero the
                        // purchase is cleared rather than added.
                        if (NumberUtils.isNotZero(NumberUtils.toBigDecimal(bigQty))
                                || NumberUtils.isNotZero(NumberUtils.toBigDecimal(centerQty)) || NumberUtils.isNotZero(NumberUtils.toBigDecimal(smallQty))) {
                            addToCart(purchase);
                        } else {
                            clearPurchaseQty(purchase);
                        }
                    }
                } else {
                    clearPurchaseQty(purchase);
                }
                mPurchasesAdapter.notifyDataSetChanged();

                calculateTotal();
                return true;
            }
        });
    }

    /**
     * Two-field version of showThreeUnitKeyboard for bulk goods: two empty fields clear the
     * purchase, any non-zero field writes both quantities and adds it, and all-zero entries leave
     * it unchanged.
     */
    private void showDoubleUnitKeyboard4(final BossPurchase purchase, final GoodsVo goods) {
        PurchaseDtlVo bigParameter = purchase.getPurchaseDtlBig() != null ? purchase.getPurchaseDtlBig() : PurchaseUtils.getPurchaseDtlBig(goods);
        PurchaseDtlVo smallParameter = purchase.getPurchaseDtlSmall() != null ? purchase.getPurchaseDtlSmall() : PurchaseUtils.getPurchaseDtlSmall(goods);

        keyboardManager.showDoubleKeyboard(goods.getId(), bigParameter, smallParameter, new DoubleKeyboardFragment.Callback() {
            @Override
            public boolean callback(String bigQty, String smallQty, String unitText) {
                if (StringUtils.isNotEmpty(bigQty) || StringUtils.isNotEmpty(smallQty)) {
                    if (NumberUtils.isNotZero(bigQty) || NumberUtils.isNotZero(smallQty)) {
                        bigParameter.setPurchaseQty(NumberUtils.toBigDecimal(bigQty));
                        purchase.setPurchaseDtlBig(bigParameter);
                        smallParameter.setPurchaseQty(NumberUtils.toBigDecimal(smallQty));
                        purchase.setPurchaseDtlSmall(smallParameter);
                        if (NumberUtils.isNotZero(NumberUtils.toBigDecimal(bigQty)) || NumberUtils.isNotZero(NumberUtils.toBigDecimal(smallQty))) {
                            addToCart(purchase);
                        } else {
                            clearPurchaseQty(purchase);
                        }
                    }
                } else {
                    clearPurchaseQty(purchase);
                }
                mPurchasesAdapter.notifyDataSetChanged();

                calculateTotal();
                return true;
            }
        });
    }

    /**
     * Edits the large detail for whole-unit goods and the small detail for every other mode; the
     * starting quantity and unit come from that detail. An empty entry changes nothing and skips
     * the list redraw but still recalculates; zero clears the purchase; any other value sets the
     * chosen detail's quantity and adds the purchase.
     */
    private void showSingleUnitKeyboard4(final BossPurchase purchase, final GoodsVo goods) {
        final PurchaseDtlVo bigParameter = purchase.getPurchaseDtlBig() != null ? purchase.getPurchaseDtlBig() : PurchaseUtils.getPurchaseDtlBig(goods);
        final PurchaseDtlVo smallParameter = purchase.getPurchaseDtlSmall() != null ? purchase.getPurchaseDtlSmall() : PurchaseUtils.getPurchaseDtlSmall(goods);
        BigDecimal qty = null;
        String unit = null;
        if (goods != null && goods.getSaleMode().equals(Goods.SaleMode.entireSales)) {
            qty = bigParameter.getPurchaseQty();
            unit = bigParameter.getPurchaseUnit();
        } else {
            qty = smallParameter.getPurchaseQty();
            unit = smallParameter.getPurchaseUnit();
        }

        keyboardManager.show(true, qty, unit, goods.getId(), null, null, new NumberKeyboardFragment.Callback() {
            @Override
            public boolean callback(String qty, String unit) {
                if (StringUtils.isNotEmpty(qty)) {
                    if (NumberUtils.isNotZero(qty)) {
                        if (goods != null && goods.getSaleMode().equals(Goods.SaleMode.entireSales)) {
                            bigParameter.setPurchaseQty(NumberUtils.toBigDecimal(qty));
                            purchase.setPurchaseDtlBig(bigParameter);
                        } else {
                            smallParameter.setPurchaseQty(NumberUtils.toBigDecimal(qty));
                            purchase.setPurchaseDtlSmall(smallParameter);
                        }
                        addToCart(purchase);
                    } else {
                        clearPurchaseQty(purchase);
                    }
                    mPurchasesAdapter.notifyDataSetChanged();
                }
                calculateTotal();
                return true;
            }
        });
    }

    /**
     * Asks the purchase to drop its purchase details; when removePurchaseDtl returns false the
     * whole purchase leaves the list, otherwise it stays. A null argument skips that step, but
     * both adapters and the totals still redraw.
     */
    private void clearPurchaseQty(BossPurchase parameter) {

        if (parameter!= null) {
            if (!parameter.removePurchaseDtl()) {
                purchases.remove(parameter);
            }
        }
        cartAdapter.notifyDataSetChanged();
        mPurchasesAdapter.notifyDataSetChanged();
        calculateTotal();
    }

    /**
     * Only a purchase in the list changes the totals; both adapters redraw either way.
     */
    private void removeFromCart(BossPurchase purchase) {
        if (purchases.contains(purchase)) {
            purchases.remove(purchase);
            calculateTotal();
        }
        cartAdapter.notifyDataSetChanged();
        mPurchasesAdapter.notifyDataSetChanged();
    }

    /**
     * The contains check keeps one entry per purchase object across repeated keyboard
     * confirmations, since getOrCreate returns the listed instance on a re-edit.
     */
    private void addToCart(BossPurchase parameter) {
        if (!purchases.contains(parameter)) {
            purchases.add(parameter);
        }
        cartAdapter.notifyDataSetChanged();
        mPurchasesAdapter.notifyDataSetChanged();
        calculateTotal();
    }

    /**
     * Sums getMoney over purchases that have purchase details, skipping the rest, and stores it
     * through FieldLengthLimit.saveDecimalPoint as the order total. The finish button shows only
     * while purchases is non-empty; with an empty list the stored total is left as it was and
     * refreshStatusBar shows 0 instead.
     */
    private void calculateTotal() {
        if (CollectionUtils.isNotEmpty(purchases)) {
        	findViewById(R.id.tv_finish).setVisibility(View.VISIBLE);
        	
            BigDecimal money = BigDecimal.ZERO;
            for (BossPurchase parameter : purchases) {
                if (parameter.havePurchaseDtl()) {
                    money = NumberUtils.add(money, parameter.getMoney());
               }
            }

            purchaseOrder.setTotalMoney(FieldLengthLimit.saveDecimalPoint(money));
        } else {
        	findViewById(R.id.tv_finish).setVisibility(View.GONE);
        }
        refreshStatusBar();
    }

    /**
     * Counts purchases with details or gifts and adds purchase and gift quantities per unit level.
     * Example: one purchase of large 2 and one of small 3 plus a small gift of 1 gives count 2 and
     * a label like "整:2  散:4"; the middle part appears only when the centre sum is non-zero.
     */
    private void refreshStatusBar() {
        int count = 0;
        BigDecimal smallNum = BigDecimal.ZERO;
        BigDecimal midNum = BigDecimal.ZERO;
        BigDecimal bigNum = BigDecimal.ZERO;
        if (CollectionUtils.isNotEmpty(purchases)) {
            for (BossPurchase purchase : purchases) {
                if (purchase.havePurchaseDtl() || purchase.haveGift()) {
                    count++;
                    if (purchase.getPurchaseDtlBig() != null) {
                        bigNum = NumberUtils.add(bigNum, purchase.getPurchaseDtlBig().getPurchaseQty());
                    }
                    if (purchase.getGiftBig() != null) {
                        bigNum = NumberUtils.add(bigNum, purchase.getGiftBig().getPurchaseQty());
                    }
                    if (purchase.getPurchaseDtlCenter() != null) {
                        midNum = NumberUtils.add(midNum, purchase.getPurchaseDtlCenter().getPurchaseQty());
                    }
                    if (purchase.getGiftCenter() != null) {
                        midNum = NumberUtils.add(midNum, purchase.getGiftCenter().getPurchaseQty());
                    }
                    if (purchase.getPurchaseDtlSmall() != null) {
                        smallNum = NumberUtils.add(smallNum, purchase.getPurchaseDtlSmall().getPurchaseQty());
                    }
                    if (purchase.getGiftSmall() != null) {
                        smallNum = NumberUtils.add(smallNum, purchase.getGiftSmall().getPurchaseQty());
                    }
                }
            }
            itemCountView.setText("" + count);
            totalLabelView.setText(ObjectUtils.toString("整:" + NumberFormatUtils.
                    formatToSmartGroupNoDecimalPlaceDecimal(bigNum) +
                    (NumberUtils.isNotZero(midNum) ? " 中:" + NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(midNum) : "") +
                    "  散:" + NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(smallNum)));
            // The amount reads the total stored by calculateTotal, so calculateTotal must run
            // first for the figure to be current.
            amountView.setText(NumberFormatUtils.formatToGroupDecimal(purchaseOrder.getTotalMoney()));

        } else {
            itemCountView.setText("0");
            totalLabelView.setText("0");
            amountView.setText("0");
        }
        if (count > 0) {
            cartCountView.setVisibility(View.VISIBLE);
            cartCountView.setText("" + count);
        } else {
            cartCountView.setVisibility(View.GONE);
        }
    }

    /**
     * Dispatches the view clicks wired in initClick; every case ends inside the instrumentation
     * enter and exit calls.
     */
    @Override
    public void onClick(View view) {
        NBSActionInstrumentation.onClickEventEnter(view, this);
        switch (view.getId()) {
            // The cart opens only when purchases exist; otherwise a toast asks the user to add
            // goods.
            case R.id.iv_cart_dp:
                //购物车图标
                if (CollectionUtils.isEmpty(purchases)) {
                    ToastUtils.showShort(R.string.toast_please_add_goods);
                } else {
                    startCart(1);
                }
                break;
            case R.id.iv_scan:
                cameraPermissions();
                break;
            case R.id.tv_all_dp:
                //全部商品
                toggleAllGoods();
                break;
            case R.id.tv_finish:
                //结算
                findViewById(R.id.tv_finish).setEnabled(false);
                if (CollectionUtils.isEmpty(purchases)) {
                    ToastUtils.showShort(R.string.toast_please_add_goods);
                    findViewById(R.id.tv_finish).setEnabled(true);
                } else {
                    submitPurchase();
                }
                break;
            case R.id.txt_start_time_dp:
                //开始日期
                DialogUtils.dateDialog(BossPurchaseActivity.this, (TextView) view, new DialogUtils.YkxDatePickerLinster() {
                    @Override
                    public void onClick(Date date, TextView dateView) {
                        // The tag holds the last second of the chosen day in milliseconds;
                        // submitPurchase reads the text, not this tag.
                        dateView.setTag(DateUtils.getLastSecondOfTheDay(date).getTime());
                        dateView.setText(DateFormatUtils.format(date));
                    }
                });
                break;
            case R.id.txt_title:
            case R.id.txt_title_small:
                //仓库选择器
                openSelector(R.string.title_select_delivery_warehouse, warehouseTitleView.getText().toString(), warehouseSelectors, Common.PURCHASE_WAREHOUSE);
                break;
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    /**
     * 切换回全部商品列表
     */
    private void toggleAllGoods() {
        // Leaves the cart: restores the goods adapter and its swipe menu, reattaches the search
        // handling and reloads page 0 with the current keyword. In goods mode it only redraws the
        // tab state.
        if (inCart) {
            pullToRefreshListView.setAdapter(mPurchasesAdapter);
            pullToRefreshListView.setMenuCreator(mSwipeMenuCreator);
            mPurchasesAdapter.notifyDataSetChanged();
            refreshStatusBar();
            inCart = false;
            initEditText();
            loadingData(0);
        }
        updateCartIcon();
    }

    //打开选择器
    private void openSelector(int titleId, String currentSelectedName, ArrayList<SelectorObject> selectors, int requestCode) {
        // The chosen name comes back as the name extra in onActivityResult under the given request
        // code.
        Intent intent = new Intent(this, CommonSelectorActivity.class);
        intent.putExtra("title", titleId);
        intent.putExtra("name", currentSelectedName);
        intent.putExtra("selector", selectors);
        startActivityForResult(intent, requestCode);
    }

    /**
     * 确认提交
     */
    private void submitPurchase() {
        // Rebuilds the header only if it is missing, then sets the date from the date field's text
        // and the warehouse from the title text, so what the user sees is what is saved.
        if (purchaseOrder == null) {
            purchaseOrder = new Purchase();
            purchaseOrder.setOperator(PrincipalUtils.getId(this));
            purchaseOrder.setOperatorName(PrincipalUtils.getName(this));
            purchaseOrder.setSupplier(supplierId);
        }
        purchaseOrder.setPurchaseDate(DateUtils.getTheDay(startTimeView.getText().toString()));
        purchaseOrder.setWarehouse(ObjectUtils.toString(warehouseTitleView.getText().toString()));
        // PurchaseUtils flattens each purchase into its detail rows for the save task.
        List<PurchaseDtlVo> purchaseDtlVoList = PurchaseUtils.getPurchaseParameter(purchases);
        SavePurchaseAsyncTask task = new SavePurchaseAsyncTask(this, purchaseOrder, purchaseDtlVoList);
        task.setAsyncTaskCallback(new AsyncTaskCallback() {
            @Override
            public void action(AsyncTaskResult asyncTaskResult) {
                // A failed save is reported through handleMessage and the user stays here with the
                // button re-enabled.
                if (asyncTaskResult.getStatus() != AsyncTaskResult.SUCCESS) {
                    AsyncTaskUtils.handleMessage(BossPurchaseActivity.this, asyncTaskResult, Common.SAVE);
                }else {
                    // A successful save opens the purchase screen for the same supplier, shows the
                    // success message and closes this screen.
                    Bundle bundle = new Bundle();
                    bundle.putString("id", supplierId);
                    bundle.putString("name", supplierName);
                    startActivityForResult(PurchaseActivity.class, bundle);
    
                    ToastUtils.showShort(AsyncTaskUtils.getMessageString(BossPurchaseActivity.this, asyncTaskResult, R.string.save_success));
                    finish();
                }
                findViewById(R.id.tv_finish).setEnabled(true);
                dismissLoading();
            }
        });
        task.execute();

    }

    /**
     * Opens the full editor with the goods, purchase and discount; request code 148 is the one
     * onActivityResult routes to applyEditedPurchase. From the cart menu the goods may be null
     * when no cart row matches.
     */
    private void openPurchaseEditor(BossPurchase purchase, GoodsVo goodsVo) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("goods", goodsVo);
        bundle.putSerializable("purchase", purchase);
        bundle.putString("discount",ObjectUtils.toString(discountRate));
        startActivityForResult(PlacePurchaseThreeUnitActivity.class, bundle, 148);
    }

    /**
     * Loads one setting behind a cancelable loading dialog. Only defaultDeliveryWarehouse acts on
     * the result, and only when its value is non-empty; a null result shows a loading failure
     * toast. dismissLoading runs on every path.
     */
    private void loadSetting(Setting.Code code) {
        showCancelableLoading(R.string.load_setting_detail);
        LoadSettingDetailAsyncTask task = new LoadSettingDetailAsyncTask(this, code);
        task.setAsyncTaskCallback(new AsyncTaskCallback<LoadSettingDetailAsyncTaskResult>() {

            @Override
            public void action(LoadSettingDetailAsyncTaskResult result) {
                if (result != null) {
                    if (result.getStatus() != AsyncTaskResult.SUCCESS) {
                        AsyncTaskUtils.handleMessage(BossPurchaseActivity.this, result, Common.LOAD);
                    } else {
                        Setting setting = result.getSetting();
                        if (setting != null) {
                            switch (code) {
                                case defaultDeliveryWarehouse://送货仓库
                                    if (StringUtils.isNotEmpty(setting.getStringValue())) {
                                        loadDeliveryWarehouseDetails(setting.getStringValue());
                                    }
                                    break;
                                default:
                                    break;
                            }

                        }

                    }
                } else {
                    ToastUtils.showShort(AsyncTaskUtils.getMessageString(BossPurchaseActivity.this, null, R.string.loading_user_fail));
                }
                dismissLoading();
            }
        });
        task.execute();
    }

    /**
     * 获取仓库详细信息
     */
    private void loadDeliveryWarehouseDetails(String id) {
        // Resolves the default warehouse id to a name; a non-empty name updates the title and
        // reloads page 0, while an empty one leaves the current choice.
        LoadWarehouseDetailAsyncTask task = new LoadWarehouseDetailAsyncTask(this, id);
        task.setAsyncTaskCallback(new AsyncTaskCallback<LoadWarehouseDetailAsyncTaskResult>() {
            @Override
            public void action(LoadWarehouseDetailAsyncTaskResult result) {
                if (result.getStatus() != AsyncTaskResult.SUCCESS) {
                    AsyncTaskUtils.handleMessage(BossPurchaseActivity.this, result, Common.LOAD);
                } else {
                    warehouseName = result.getWarehouse().getName();
                    if (StringUtils.isNotEmpty(warehouseName)) {
                        warehouseTitleView.setText(ObjectUtils.toString(warehouseName));
                        loadingData(0);
                    }
                }
            }
        });
        task.execute();
    }


    /**
     * Copies the warehouse names into a new list, then builds the selector; a failed status leaves
     * warehouseNames as it was and skips the selector.
     */
    public void loadPurchaseWarehouse() {
        LoadWarehouseListAsyncTask task = new LoadWarehouseListAsyncTask(this, null);
        task.setAsyncTaskCallback(new AsyncTaskCallback<LoadWarehouseListAsyncTaskResult>() {
            @Override
            public void action(LoadWarehouseListAsyncTaskResult result) {
                if (result.getStatus() != AsyncTaskResult.SUCCESS) {
                    AsyncTaskUtils.handleMessage(BossPurchaseActivity.this, result, Common.LOAD);
                } else {
                    List<String> names = result.getWarehouses();
                    warehouseNames = new ArrayList<String>();
                    if (names != null && names.size() > 0) {
                        int size = names.size();
                        for (int i = 0; i < size; i++) {
                            warehouseNames.add(names.get(i));
                        }
                    }
                    settingDeliveryWarehouseSelector();
                }
            }
        });
        task.execute();
    }

    /**
     * With at least one warehouse it builds one selector entry per name. If no name is chosen yet,
     * the first name becomes the current warehouse and page 0 loads; an existing choice, such as
     * the default warehouse, is kept and only redrawn.
     */
    public void settingDeliveryWarehouseSelector() {
        if (CollectionUtils.isNotEmpty(warehouseNames)) {
            warehouseSelectors = new ArrayList<>();
            if (StringUtils.isNotEmpty(warehouseName)) {
                warehouseTitleView.setText(ObjectUtils.toString(warehouseName));
            } else {
                warehouseName = warehouseNames.get(0);

                warehouseTitleView.setText(ObjectUtils.toString(warehouseName));

                loadingData(0);
            }
            int size = warehouseNames.size();
            for (int i = 0; i < size; i++) {
                warehouseSelector = new SelectorObject();
                warehouseSelector.setName(warehouseNames.get(i));
                warehouseSelectors.add(warehouseSelector);
            }
        }
    }

    /**
     * Only RESULT_OK is handled; the warehouse choice reloads page 0, request 148 merges an edited
     * purchase, and a scan result searches goods by code.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (Activity.RESULT_OK == resultCode) {
            String selectValue = data.getStringExtra("name");
            if (requestCode == Common.PURCHASE_WAREHOUSE) {
                //仓库选择
                if (selectValue != null) {
                    warehouseTitleView.setText(selectValue);
                    warehouseName = selectValue;
                    loadingData(0);
                }
            } else if (requestCode == 148) {
                //从编辑页面返回
                applyEditedPurchase(data);
            } else if (requestCode == Common.SCANNIN_GREQUEST_CODE) {
                String code = data.getStringExtra("result");
                searchByCode(code);
            }
        }
    }

    /**
     * 选项从编辑页面返回
     */
    private void applyEditedPurchase(Intent data) {
        // Replaces the purchase with the same goods id at its old position. Example: [A, B, C]
        // with an edited B removes B at index 1 and inserts the new B at 1. With no match
        // removeIndex stays 0, so a new purchase goes to the front. A null or empty result only
        // redraws.
        showLoading();
        BossPurchase newPurchase = (BossPurchase) data.getSerializableExtra("purchase");

        if (newPurchase != null && newPurchase.haveData()) {
            Iterator<BossPurchase> iterator = purchases.iterator();
            int removeIndex = 0;
            int removedIndex = 0;
            while (iterator.hasNext()) {
                BossPurchase purchase = iterator.next();
                if (StringUtils.equals(purchase.getGoodsId(), newPurchase.getGoodsId())) {
                    iterator.remove();
                    removeIndex = removedIndex;
                }
                removedIndex++;
            }
            purchases.add(removeIndex, newPurchase);
        }
        mPurchasesAdapter.notifyDataSetChanged();
        cartAdapter.notifyDataSetChanged(purchases);
        calculateTotal();
        dismissLoading();
    }

    @Override
    public void onBackKey() {
        // With purchases in progress the back key asks for confirmation before leaving; an empty
        // cart leaves at once.
        if (CollectionUtils.isNotEmpty(purchases)) {
        	showPendingDialog();
        } else {
            finish();
        }
    }

    @Override
    public void onBackClick(View v) {
        // Same confirmation rule as onBackKey, for the back arrow in the title.
        if (CollectionUtils.isNotEmpty(purchases)) {
        	showPendingDialog();
        } else {
            finish();
        }
    }

    private void showPendingDialog() {
	    // Yes finishes the screen and discards the purchases; deny only closes the dialog.
	    new AlertDialog.Builder(this).setTitle(R.string.tips)
			    .setMessage(R.string.dialog_pending_purchase_message)
			    .setCancelable(true)
			    .setNeutralButton(R.string.yes, new DialogInterface.OnClickListener() {
				    @Override
				    public void onClick(DialogInterface dialog, int which) {
					    finish();
				    }
			    })
			    .setNegativeButton(R.string.deny, null)
			    .create()
			    .show();
	}

    /**
     * Builds each goods row's swipe menu from whether that goods already has a purchase: an edit
     * or purchase item that opens the editor, plus a repeal item only when the purchase has data.
     */
    private SwipeMenuCreator mSwipeMenuCreator = new SwipeMenuCreator() {

        @Override
        public void create(SwipeMenu menu, final int position) {
            final GoodsVo item = mPurchasesAdapter.getItem(position);
            // getPurchaseOrNew may give an empty purchase not in the list; the editor then
            // receives it, and only the edited result added in applyEditedPurchase joins the cart.
            final BossPurchase purchase = getPurchaseOrNew(item.getId());

            // create "open" item
            SwipeMenuItem openItem = new SwipeMenuItem(getApplicationContext());
            openItem.setBackground(R.color.main_color);
            openItem.setWidth(ScreenInfo.dpCpx(72));

            // Rows that already hold data are labelled edit, others purchase.
            if (purchase.haveData()) {
                openItem.setTitle(R.string.edit);
                openItem.setBackground(R.color.main_color);
            } else {
                openItem.setTitle(R.string.purchase);
            }
            openItem.setTitleSize(Common.SWIPE_SIZE);
            openItem.setTitleColor(Color.WHITE);
            // set item click
            openItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NBSActionInstrumentation.onClickEventEnter(v, this);
                    editStatusManager.cancelEdit();
                    openPurchaseEditor(purchase, item);
                    NBSActionInstrumentation.onClickEventExit();
                }
            });
            // add to menu
            menu.addMenuItem(openItem);

            // Repeal is offered only when there is something to remove; removeFromCart then drops
            // it and the list and bar redraw.
            if (purchase.haveData()) {
                // create "delete" item
                SwipeMenuItem deleteItem = new SwipeMenuItem(getApplicationContext());
                deleteItem.setBackground(R.drawable.btn_slide_delete_selector);

                deleteItem.setWidth(ScreenInfo.dpCpx(72));

                deleteItem.setTitle(R.string.repeal);
                deleteItem.setTitleSize(Common.SWIPE_SIZE);
                deleteItem.setTitleColor(Color.WHITE);
                deleteItem.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        NBSActionInstrumentation.onClickEventEnter(v, this);
                        editStatusManager.cancelEdit();
                        removeFromCart(purchase);
                        mPurchasesAdapter.notifyDataSetChanged();
                        refreshStatusBar();
                        NBSActionInstrumentation.onClickEventExit();
                    }
                });
                // add to menu
                menu.addMenuItem(deleteItem);
            }
        }
    };

    /**
     * Cart swipe menu: every cart row gets edit and repeal items, both resolving the row by its
     * position in purchases.
     */
    private SwipeMenuCreator cartSwipeMenuCreator = new SwipeMenuCreator() {

        @Override
        public void create(SwipeMenu menu, final int position) {
            // create "open" item
            SwipeMenuItem openItem = new SwipeMenuItem(getApplication());
            openItem.setBackground(R.color.order_selected_text);

            openItem.setWidth(ScreenInfo.dpCpx(Common.SWIPE_WIDTH));
            openItem.setTitle(R.string.edit);
            openItem.setTitleSize(Common.SWIPE_SIZE);
            openItem.setTitleColor(Color.WHITE);
            // set item click
            openItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NBSActionInstrumentation.onClickEventEnter(v, this);
                    // The position indexes purchases directly, matching the order cartAdapter was
                    // bound with.
                    BossPurchase bossPurchase = purchases.get(position);
                    List<GoodsVo> goodsVoList = cartAdapter.getGoods();
                    GoodsVo goods = null;
                    if (goodsVoList != null && goodsVoList.size() > 0) {
                        // Scans the cart adapter's goods rows for the purchase's goods id; the
                        // last match wins, and goods stays null if none matches.
                        for (GoodsVo goodsVo : goodsVoList) {
                            if (StringUtils.equals(bossPurchase.getGoodsId(), goodsVo.getId())) {
                                goods = goodsVo;
                            }
                        }
                    }
                    openPurchaseEditor(bossPurchase, goods);
                    NBSActionInstrumentation.onClickEventExit();
                }
            });
            // add to menu
            menu.addMenuItem(openItem);

            // create "delete" item
            SwipeMenuItem deleteItem = new SwipeMenuItem(getApplication());
            deleteItem.setBackground(R.color.delete_back);

            deleteItem.setWidth(ScreenInfo.dpCpx(Common.SWIPE_WIDTH));

            deleteItem.setTitle(R.string.repeal);
            deleteItem.setTitleSize(Common.SWIPE_SIZE);
            deleteItem.setTitleColor(Color.WHITE);
            deleteItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NBSActionInstrumentation.onClickEventEnter(v, this);
                    BossPurchase bossPurchase = purchases.get(position);
                    removeFromCart(bossPurchase);
                    // After removal the cart adapter is given the updated list so the removed row
                    // disappears.
                    cartAdapter.refreshPurchases(purchases);
                    refreshStatusBar();
                    NBSActionInstrumentation.onClickEventExit();
                }
            });
            // add to menu
            menu.addMenuItem(deleteItem);
        }
    };

    /**
     * 设置-下拉刷新-监听
     */
    private PullToRefreshBase.OnRefreshListener2<SwipeMenuListView> refreshListener = new PullToRefreshBase.OnRefreshListener2<SwipeMenuListView>() {
        // 下拉刷新
        @Override
        public void onPullDownToRefresh(PullToRefreshBase<SwipeMenuListView> refreshView) {
            // Pull-down restarts from page 0, replacing the rows and resetting pageIndex.
            loadingData(0);
        }

        // 上拉加载
        @Override
        public void onPullUpToRefresh(PullToRefreshBase<SwipeMenuListView> refreshView) {
            // Pull-up requests the next page recorded in pageIndex and appends it.
            loadingData(pageIndex);
        }
    };

    /**
     * 列表长按监听
     */
    private AdapterView.OnItemLongClickListener itemLongClickListener = new AdapterView.OnItemLongClickListener() {

        // Long press shows the goods info dialog; it reads mPurchasesAdapter, so the position
        // refers to the goods list.
        @Override
        public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
            editStatusManager.cancelEdit();
            GoodsVo goods = mPurchasesAdapter.getItem(position);

            DialogUtils.showGoodsInfoDialog(BossPurchaseActivity.this, goods);

            // Returning false leaves the long press unconsumed, so the list's normal click
            // handling may still follow.
            return false;
        }
    };

    /**
     * 列表点击监听
     */
    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

        // Row taps do nothing beyond the instrumentation calls; quantity entry happens through the
        // layout_num click in convert.
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            NBSActionInstrumentation.onItemClickEnter(view, position, this);
            NBSActionInstrumentation.onItemClickExit();
        }
    };

    /**
     * 条形码/二维码，搜索商品
     */
    private void searchByCode(final String code) {
        // Looks goods up by a scanned code and replaces the list rows with the matches; pageIndex
        // is not reset. An empty match shows a not-found toast, and a failed or null result shows
        // the error view with a retry that repeats the same code.
        LoadGoodsListAsyncTask task = new LoadGoodsListAsyncTask(this, code, false);
        task.setAsyncTaskCallback(new AsyncTaskCallback<LoadGoodsListAsyncTaskResult>() {

            @Override
            public void action(LoadGoodsListAsyncTaskResult result) {
                if (result != null) {
                    if (result.getStatus() != AsyncTaskResult.SUCCESS) {
                        AsyncTaskUtils.handleMessage(BossPurchaseActivity.this, result, Common.LOAD, new AsyncTaskUtils.ErrorCallback() {
                            @Override
                            public void loadError(String msg) {
                                showError(msg);
                            }
                        });
                    } else {
                        List<GoodsVo> goodsVos = result.getGoodses();
                        if (CollectionUtils.isNotEmpty(goodsVos)) {
                            // Scan results replace the rows directly, outside the paging in
                            // loadingData.
                            mPurchasesAdapter.notifyDataSetChanged(goodsVos);
                            pullToRefreshListView.onRefreshComplete();
                            loadErrorViewManager.hide();
                        } else {
                            ToastUtils.showShort(R.string.not_code);
                        }
                    }
                } else {
                    showError(AsyncTaskUtils.getMessageString(BossPurchaseActivity.this, result, R.string.loading_fail));
                    ToastUtils.showLong(AsyncTaskUtils.getMessageString(BossPurchaseActivity.this, result, R.string.loading_fail));
                }
                dismissLoading();
            }

            // Shared by the failure and null branches; its retry shows loading and searches the
            // same code again.
            private void showError(String msg) {
                loadErrorViewManager.show(msg, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        NBSActionInstrumentation.onClickEventEnter(view, this);
                        showLoading();
                        searchByCode(code);
                        NBSActionInstrumentation.onClickEventExit();
                    }
                });
            }
        });
        task.execute();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Records the key press for tracing before normal handling; the return value is the
        // superclass's.
        NBSActionInstrumentation.onKeyDownAction(keyCode,getClass().getName());
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onRestart() {
        // Tracing begin and end calls wrap the superclass call so its time is measured.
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
        // The state monitor is told of the start before the superclass runs, and the end hook
        // after it.
        NBSApplicationStateMonitor.getInstance().activityStarted(getClass().getName());
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    }

    @Override
    protected void onStop() {
        // The monitor is told of the stop before the superclass call.
        NBSApplicationStateMonitor.getInstance().activityStopped(getClass().getName());
        super.onStop();
    }
}
