/*
 * Shows a paged list of goods and lets the user search, sort, filter, scan, open, add and delete
 * them. Every list load goes through loadingData, which sends the current keyword, filter
 * parameters (mParams) and sort order (currentOrders) to LoadGoodsListAsyncTask. A page-0 load
 * replaces the rows, and a later page appends to them. The search box, sort buttons, screening
 * result and pull-down all reload page 0, while pull-up and reaching the last row ask for the next
 * page. Results from the add, details and scan screens return through onActivityResult, and a
 * broadcast receiver inserts newly added goods at the top.
 */
package ue.ykx.other.goods;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;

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

import java.util.List;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;

import ue.core.bas.asynctask.DeleteGoodsAsyncTask;
import ue.core.bas.asynctask.LoadGoodsFieldFilterParameterListForGoodsAsyncTask;
import ue.core.bas.asynctask.LoadGoodsListAsyncTask;
import ue.core.bas.asynctask.result.LoadGoodsListAsyncTaskResult;
import ue.core.bas.entity.Goods;
import ue.core.bas.vo.GoodsVo;
import ue.core.bas.vo.LoginAuthorization;
import ue.core.common.asynctask.AsyncTaskCallback;
import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.common.query.FieldFilter;
import ue.core.common.query.FieldFilterParameter;
import ue.core.common.query.FieldOrder;
import ue.core.common.util.NumberFormatUtils;
import ue.core.common.util.ObjectUtils;
import ue.core.common.util.PrincipalUtils;
import ue.core.common.util.SharedPreferencesUtils;
import ue.ykx.R;
import ue.ykx.adapter.CommonAdapter;
import ue.ykx.adapter.ViewHolder;
import ue.ykx.base.BaseActivity;
import ue.ykx.util.AsyncTaskUtils;
import ue.ykx.util.BroadcastManager;
import ue.ykx.util.Common;
import ue.ykx.util.DialogUtils;
import ue.ykx.util.EditStatusManager;
import ue.ykx.util.FieldLengthLimit;
import ue.ykx.util.ListAsyncTaskCallback;
import ue.ykx.util.LoadErrorViewManager;
import ue.ykx.util.OrderUtils;
import ue.ykx.util.OrderViewAnimation;
import ue.ykx.util.ProductScreeningActivity;
import ue.ykx.util.ScreenInfo;
import ue.ykx.util.SearchKeyWordListener;
import ue.ykx.util.ToastUtils;
import ue.ykx.util.YkxFocusChangeListener;
import ue.ykx.view.OrderButton;

@NBSInstrumented
public class GoodsListActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Set by the search box and passed as-is to every list load; stays null until the first
     * search.
     */
    private String keyword;
    /**
     * Read once in initViews from the "user" preferences; when true, each row shows "/spec" after
     * the brand name.
     */
    private boolean showGoodsFormat;
    /**
     * Next page index to request: set to 1 after a page-0 load, then advanced by the pageSize each
     * later load reports.
     */
    private int page;
    /**
     * True while a next-page load is running; page-0 loads neither check nor set it.
     */
    private boolean loadingNextPage;
    /**
     * Counter written to preferences under "id"/"num": it goes up by one each time the screening
     * screen opens and is reset to 0 on back.
     */
    private int num = 0;
    /**
     * The sort button that currently shows an arrow, kept so switchOrder can turn it off when a
     * different button is picked.
     */
    private OrderButton checkedOrderButton;
    private OrderViewAnimation orderViewAnimation;
    private EditStatusManager editStatusManager;
    private LoadErrorViewManager loadErrorViewManager;
    /**
     * Sort order sent with every load; it starts as code ascending followed by creation date
     * ascending.
     */
    private FieldOrder[] currentOrders;

    private View orderLayout;
    private PullToRefreshSwipeMenuListView goodsListView;
    private CommonAdapter<GoodsVo> goodsAdapter;
    /**
     * Rebuilt by setmParame to hold the brand and/or category filters of the last screening
     * result.
     */
    private FieldFilter[] fieldFilters;
    private String brand;
    private String categoryCode;
    private String goodsStatus;
    private int clickedPosition;//标记点击goods 商品的位置
    private int deletePosition;//标记删除goods 商品的位置
    /**
     * Filter parameters sent with every load; by default only the enabled-status filter, and
     * replaced by setmParame after screening.
     */
    private FieldFilterParameter[] mParams = new FieldFilterParameter[]{LoadGoodsFieldFilterParameterListForGoodsAsyncTask.enabledStatusFieldFilterParameter};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Tracing starts before super.onCreate and is closed by activityCreateEndIns once the
        // views are set up.
        NBSTraceEngine.startTracing(this.getClass().getName());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_goods_list);
        initBroadcast();
        initViews();
        NBSAppInstrumentation.activityCreateEndIns();
    }

    /**
     * This action string must match the one checked in addGoodsReceiver.onReceive, or added goods
     * are ignored.
     */
    public void initBroadcast(){
        BroadcastManager.registerReceiver(addGoodsReceiver,"ue.ykx.broadcast.add.goods");
    }

    public void initViews(){
        setTitle(R.string.title_goods);
        loadErrorViewManager = new LoadErrorViewManager(this,findViewById(R.id.lv_goods_list));
        // The add button appears only with the mgmtApp authorization; initListView uses the same
        // check to decide whether rows get the swipe delete menu.
        if (!PrincipalUtils.isLoginAuthorizationIn(this,LoginAuthorization.mgmtApp)) {
            findViewById(R.id.iv_add).setVisibility(View.GONE);
        } else {
            findViewById(R.id.iv_add).setVisibility(View.VISIBLE);
        }
        showGoodsFormat = SharedPreferencesUtils.getBoolean(this, "user", "is_show_the_goods_format", false);
        // The order matters: initListView binds goodsAdapter, so initAdapter runs first, and
        // initEditText hands goodsListView to EditStatusManager, so initListView runs before it.
        initAdapter();
        showBackKey();
        initOrderButton();
        initListView();
        initEditText();
        initOrderLayout();
        initClick();
        showLoading();
        // The first load depends on currentOrders from initOrderButton and on the default mParams.
        loadingData(0);
    }

    private void initOrderButton() {
        OrderButton orderButton = (OrderButton) findViewById(R.id.ob_code);//OrderButton
        // ArrayUtils.addAll joins the two arrays, so creation date is applied after code; once
        // switchOrder runs, currentOrders holds a single order set.
        currentOrders = ArrayUtils.addAll(LoadGoodsListAsyncTask.codeAscOrders, LoadGoodsListAsyncTask.createDateAscOrders);
        // ob_code starts checked with the ascending arrow, matching currentOrders, so switchOrder
        // treats it as the selected button.
        orderButton.orderSelectOn(R.mipmap.arrow_asc);
        orderButton.setChecked(true);
        checkedOrderButton = orderButton;
    }

    private void initOrderLayout() {
        orderLayout = findViewById(R.id.layout_order);
    }

    /**
     * 点击事件
     */
    private void initClick() {
        setViewClickListener(R.id.iv_add,this);
        setViewClickListener(R.id.iv_select, this);
        setViewClickListener(R.id.iv_scan, this);
        setViewClickListener(R.id.ob_order, this);
        setViewClickListener(R.id.ob_screen, this);
        setViewClickListener(R.id.ob_edit_date, this);
        setViewClickListener(R.id.ob_name, this);
        // ob_name, ob_code and ob_edit_date fall into onClick's default branch and go to
        // switchOrder.
        setViewClickListener(R.id.ob_code, this);
    }

    private void initEditText(){
        EditText editText = (EditText) findViewById(R.id.et_find);
        findViewById(R.id.iv_scan).setVisibility(View.VISIBLE);
        editText.addTextChangedListener(new SearchKeyWordListener(this) {
            @Override
            public void searchKeyWord(String keyword) {
                GoodsListActivity.this.keyword = keyword;
                loadingData(0);
            }
        });
        editText.setOnFocusChangeListener(new YkxFocusChangeListener());
        editStatusManager = new EditStatusManager(this,editText,goodsListView,true);
    }

    private void initAdapter(){
        goodsAdapter = new CommonAdapter<GoodsVo>(this,R.layout.item_goods_list){
            @Override
            public void convert(int position, ViewHolder viewHolder, GoodsVo goodsVo) {
                // The default icon is set before setImageUri is given the URL and goods id.
                viewHolder.setImageResource(R.id.iv_icon_goods, R.mipmap.icon_goods_default);
                viewHolder.setImageUri(R.id.iv_icon_goods, goodsVo.getHeaderImageUrl(), goodsVo.getId());
                viewHolder.setText(R.id.txt_goods_name,goodsVo.getName());
                viewHolder.setText(R.id.txt_goods_barcode,goodsVo.getBarcode());
                // A non-empty code is shown in brackets, for example "A01" becomes "[A01]";
                // otherwise ObjectUtils.toString of the empty or null code is shown.
                if (StringUtils.isNotEmpty(goodsVo.getCode())){
                    viewHolder.setText(R.id.txt_goods_code, "[" + ObjectUtils.toString(goodsVo.getCode()) + "]");
                }else {
                    viewHolder.setText(R.id.txt_goods_code, ObjectUtils.toString(goodsVo.getCode()));
                }
                // For example, brand "Acme" with spec "500g" shows "Acme/500g" when
                // showGoodsFormat is on; with an empty spec, or with the setting off, only "Acme"
                // is shown.
                String spec = "";
                if (StringUtils.isNotEmpty(goodsVo.getSpec())){
                    spec = "/" + goodsVo.getSpec();
                }
                if (showGoodsFormat){
                    viewHolder.setText(R.id.txt_type_brand_specification, goodsVo.getBrandName() + spec);
                }else {
                    viewHolder.setText(R.id.txt_type_brand_specification, goodsVo.getBrandName());
                }
                // OrderUtils builds the quantity text from the sale mode and the three unit
                // levels, each with its own quantity.
                viewHolder.setText(R.id.txt_goods_qty,OrderUtils.getQtyUnitText(goodsVo.getSaleMode(), goodsVo.getQty(), goodsVo.getLuQty(), goodsVo.getMidQty(), goodsVo.getLuUnit(), goodsVo.getMidUnit(), goodsVo.getUnit()));
                // The retail price is formatted to FieldLengthLimit.UNIT_PRICE_SCALE decimal
                // places.
                viewHolder.setText(R.id.txt_goods_selling_price, NumberFormatUtils.formatToSmartGroupThousandDecimal(goodsVo.getRetailPrice(), FieldLengthLimit.UNIT_PRICE_SCALE));
            }
        };
    }

    private void initListView(){
        goodsListView = (PullToRefreshSwipeMenuListView) findViewById(R.id.lv_goods_list);
        goodsListView.setAdapter(goodsAdapter);
        goodsListView.setShowBackTop(true);
        // Mode.BOTH enables both gestures: pull-down reloads page 0 and pull-up asks for the next
        // page, both through refreshListener.
        goodsListView.setMode(PullToRefreshBase.Mode.BOTH);
        goodsListView.setOnRefreshListener(refreshListener);
        // Swipe-to-delete is attached only for users with the mgmtApp authorization.
        if (PrincipalUtils.isLoginAuthorizationIn(this,LoginAuthorization.mgmtApp)){
            goodsListView.setMenuCreator(mSwipeMenuCreator);
            goodsListView.setOnMenuItemClickListener(menuItemClickListener);
        }
        goodsListView.setOnItemClickListener(itemClickListener);
        goodsListView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener(){
            @Override
            public void onLastItemVisible() {
                // Reaching the last row and pulling up both call loadingData(page); the
                // loadingNextPage guard drops whichever call comes second while the first is still
                // loading.
                loadingData(page);
            }
        });
    }

    /**
     * 加载数据
     */
    private void loadingData(final int pageIndex){
        // Only next-page requests are guarded. A second one during a running load just closes the
        // refresh indicator and returns, while a page-0 request always starts a new task.
        if (pageIndex != 0) {
            if (loadingNextPage) {
                goodsListView.onRefreshComplete();
                return;
            }
            loadingNextPage = true;
        }
        LoadGoodsListAsyncTask task = new LoadGoodsListAsyncTask(this,pageIndex, null, keyword, false,mParams, currentOrders);
        task.setAsyncTaskCallback(new ListAsyncTaskCallback<LoadGoodsListAsyncTaskResult, GoodsVo>(this,pageIndex){

            @Override
            public void callback(List<GoodsVo> list, int pageSize) {
                // The flag is cleared in both callback and loadError, so a finished or failed next
                // page lets the following one start.
                if (pageIndex != 0){
                    loadingNextPage = false;
                }
                // Page 0 replaces all rows and sets page to 1. A later page appends rows and
                // advances page, for example from 1 to 21 when the callback reports a pageSize of
                // 20.
                if (pageIndex == 0){
                    goodsAdapter.notifyDataSetChanged(list);
                    page = 1;
                }else {
                    goodsAdapter.addItems(list);
                    page = page + pageSize;
                }
                goodsListView.onRefreshComplete();
                // The error view is hidden only when rows arrived; an empty result leaves it as it
                // was.
                if (CollectionUtils.isNotEmpty(list)) {
                    loadErrorViewManager.hide();
                }
                dismissLoading();
            }

            @Override
            public void loadError(String message) {
                if (pageIndex != 0){
                    loadingNextPage = false;
                }
                // The retry button always reloads from page 0, whichever page failed.
                loadErrorViewManager.show(message, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        NBSActionInstrumentation.onClickEventEnter(v, this);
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
     * Gives each row one delete item with the delete background, a width of Common.SWIPE_WIDTH
     * converted by ScreenInfo.dpCpx, and white title text.
     */
    public SwipeMenuCreator mSwipeMenuCreator = new SwipeMenuCreator() {
        @Override
        public void create(SwipeMenu menu, int viewType) {
            SwipeMenuItem openItem = new SwipeMenuItem(
                    getApplicationContext());
            openItem.setBackground(R.color.delete_back);
            openItem.setWidth(ScreenInfo.dpCpx(Common.SWIPE_WIDTH));
            openItem.setTitle(R.string.delete);
            openItem.setTitleSize(Common.SWIPE_SIZE);
            openItem.setTitleColor(Color.WHITE);
            menu.addMenuItem(openItem);
        }
    };

    /**
     * 删除节点
     */
    SwipeMenuListView.OnMenuItemClickListener menuItemClickListener = new SwipeMenuListView.OnMenuItemClickListener() {

    @Override
    public boolean onMenuItemClick(final int position, SwipeMenu menu, int index) {
            // Nothing is deleted until the user confirms; the confirmed position is saved in
            // deletePosition for the delete callback.
            DialogUtils.showDialog(getContext(), R.string.delete,getString(R.string.dialog_delete),R.string.yes, R.string.deny, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    deletePosition = position;
                    // The goods id is read from the adapter at the moment the user confirms.
                    GoodsVo goodsVo = goodsAdapter.getItem(position);
                    deteleGoods(goodsVo.getId());
                    showLoading(R.string.in_process_of_delete);
                }
            });
            // Returning false lets the list close the swipe menu after the tap.
            return false;
        }
    };

    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            NBSActionInstrumentation.onItemClickEnter(view, position, this);
            Bundle bundle = new Bundle();
            // Saved so that a RESULT_DELETED from the details screen can remove this row without a
            // reload.
            clickedPosition = position;
            bundle.putString("id", goodsAdapter.getItem(position).getId());
            // Request code 2: an OK result reloads page 0, and RESULT_DELETED removes the row at
            // clickedPosition.
            startActivityForResult(GoodsDetailsActivity.class,bundle,2);
            // Opening details ends any search-box editing.
            editStatusManager.cancelEdit();
            NBSActionInstrumentation.onItemClickExit();
        }
    };

    private PullToRefreshBase.OnRefreshListener2<SwipeMenuListView> refreshListener = new PullToRefreshBase.OnRefreshListener2<SwipeMenuListView>() {
        @Override
        public void onPullDownToRefresh(PullToRefreshBase<SwipeMenuListView> refreshView) {
            // Pull-down shows the loading dialog and resets to page 0; pull-up only continues from
            // the stored page.
            showLoading();
            loadingData(0);
        }
        @Override
        public void onPullUpToRefresh(PullToRefreshBase<SwipeMenuListView> refreshView) {
            loadingData(page);
        }
    };

    /**
     * 删除商品
     */
    public void deteleGoods(String goodsId){
        DeleteGoodsAsyncTask task = new DeleteGoodsAsyncTask(this,goodsId);
        task.setAsyncTaskCallback(new AsyncTaskCallback() {
            @Override
            public void action(AsyncTaskResult result) {
                switch (result.getStatus()){
                    case AsyncTaskResult.SUCCESS:
                        // On success the row at deletePosition, stored when the dialog was
                        // confirmed, is removed from the adapter instead of reloading the list.
                        goodsAdapter.removeItem(deletePosition);
                        ToastUtils.showShort(AsyncTaskUtils.getMessageString(GoodsListActivity.this, result, R.string.delete_success));
                        break;
                    // Goods that are still referenced get their own message, shown as a long
                    // toast.
                    case AsyncTaskResult.ERROR_DELETE_REFERENCED_DATA:
                        ToastUtils.showLong(AsyncTaskUtils.getMessageString(GoodsListActivity.this, result, R.string.db_error_delete_goods_fail));
                        break;
                    default:
                        // Any other status goes to the shared handler with the DELETE context.
                        AsyncTaskUtils.handleMessage(GoodsListActivity.this, result, Common.DELETE);
                        break;
                }
                // Closes the in_process_of_delete loading dialog for every status.
                dismissLoading();
            }
        });
        task.execute();
    }

    @Override
    public void onClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v, this);
        // Every click here first ends search-box editing, before any branch runs.
        editStatusManager.cancelEdit();
        Bundle bundle = new Bundle();
        switch (v.getId()) {
            case R.id.iv_back:
                // Leaving the list resets the saved screening counter to 0.
                num = 0;
                SharedPreferencesUtils.putInt(GoodsListActivity.this, "id", "num", num);
                finish();
                break;
            case R.id.ob_screen:
                num = num + 1;
                SharedPreferencesUtils.putInt(GoodsListActivity.this, "id", "num", num);
                // Request code 0: onActivityResult reads the brand, category and status chosen
                // there and passes them to setmParame.
                startActivityForResult(new Intent(this, ProductScreeningActivity.class), 0);
                break;
            case R.id.iv_add:
                // Opens the editor with type 1 under request code 1; an OK result reloads page 0.
                bundle.putInt("type",1);
                startActivityForResult(EditGoodsActivity.class, bundle, 1);
                break;
            case R.id.iv_scan:
                cameraPermissions();
                break;
            case R.id.ob_order:
                // Created on the first tap, with the tapped order button, and reused on later taps
                // to show or hide orderLayout.
                if (orderViewAnimation == null) {
                    orderViewAnimation = new OrderViewAnimation(orderLayout, goodsListView, (OrderButton) v);
                }
                orderViewAnimation.switchVisility();
                break;
            default:
                // Only OrderButton views reach switchOrder; other ids without a case do nothing.
                if (v instanceof OrderButton) {
                    switchOrder((OrderButton) v);
                }
                break;
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    private void switchOrder(OrderButton orderButton) {
        int orderImgId;
        // A button that reports isChecked gets the descending order set and arrow; otherwise it
        // gets the ascending ones.
        if (orderButton.isChecked()) {
            orderImgId = R.mipmap.arrow_desc;
            // An id other than the three sort buttons leaves currentOrders unchanged but still
            // sets the arrow and reloads.
            switch (orderButton.getId()) {
                case R.id.ob_code:
                    currentOrders = LoadGoodsListAsyncTask.codeDescOrders;
                    break;
                case R.id.ob_name:
                    currentOrders = LoadGoodsListAsyncTask.nameDescOrders;
                    break;
                case R.id.ob_edit_date:
                    currentOrders = LoadGoodsListAsyncTask.createDateDescOrders;
                    break;
            }
        } else {
            orderImgId = R.mipmap.arrow_asc;
            switch (orderButton.getId()) {
                case R.id.ob_code:
                    currentOrders = LoadGoodsListAsyncTask.codeAscOrders;
                    break;
                case R.id.ob_name:
                    currentOrders = LoadGoodsListAsyncTask.nameAscOrders;
                    break;
                case R.id.ob_edit_date:
                    currentOrders = LoadGoodsListAsyncTask.createDateAscOrders;
                    break;
            }
        }
        // Only a different, previously selected button is switched off; tapping the same button
        // again just redraws its arrow.
        if (checkedOrderButton != null && !checkedOrderButton.equals(orderButton)) {
            checkedOrderButton.orderSelectOff();
        }
        orderButton.orderSelectOn(orderImgId);
        checkedOrderButton = orderButton;
        // A sort change always reloads from page 0, keeping the current keyword and filters.
        showLoading();
        loadingData(0);
    }

    @Override
    public void onActivityResult(final int requestCode,final int resultCode,Intent data){
        if (resultCode == RESULT_OK) {
            // After adding goods (1) or returning OK from details (2), page 0 is reloaded with the
            // current keyword, filters and sort.
            if (requestCode == 1 || requestCode == 2) {
                loadingData(0);
            }else if (requestCode == Common.SCANNIN_GREQUEST_CODE){
                // The scanned text from the "result" extra is looked up by loadGoodsByCode instead
                // of the normal list load.
                String codeResult = data.getStringExtra("result");
                loadGoodsByCode(codeResult);
            }
            // This check runs only for an OK result from the screening screen (request 0) that
            // carries an intent. Missing extras come back as null, and setmParame treats null as
            // "no filter" and reloads page 0.
            if (requestCode == 0 && data != null){
                brand = data.getStringExtra("mGoodsBrand");
                categoryCode = data.getStringExtra("mGoodsCategoryCode");
                goodsStatus = data.getStringExtra("mGoodsStatus");
                setmParame(brand,categoryCode,goodsStatus);
            }
        }else if (resultCode == GoodsDetailsActivity.RESULT_DELETED){
            // RESULT_DELETED is checked only when the result is not OK; it removes the row saved
            // in clickedPosition.
            goodsAdapter.removeItem(clickedPosition);
        }
    }

    /**
     * 扫码加载
     */
    private void loadGoodsByCode(final String code) {
        // Only the scanned code is passed here, without keyword, mParams or currentOrders.
        LoadGoodsListAsyncTask task = new LoadGoodsListAsyncTask(this, code, false);
        task.setAsyncTaskCallback(new AsyncTaskCallback<LoadGoodsListAsyncTaskResult>() {
            @Override
            public void action(LoadGoodsListAsyncTaskResult result) {
                if (null != result) {
                    if (result.getStatus() == AsyncTaskResult.SUCCESS) {
                        List<GoodsVo> goodsVos = result.getGoodses();
                        if (CollectionUtils.isNotEmpty(goodsVos)) {
                            // Several matches replace the list rows, a single match opens its
                            // details under request code 2, and no match shows the not_code toast.
                            if (goodsVos.size() > 1) {
                                // The replaced rows stay until the next page-0 load brings back
                                // the regular list.
                                goodsAdapter.notifyDataSetChanged(goodsVos);
                                goodsListView.onRefreshComplete();
                                loadErrorViewManager.hide();
                            } else {
                                Bundle bundle = new Bundle();
                                bundle.putString("id", goodsVos.get(0).getId());
                                startActivityForResult(GoodsDetailsActivity.class, bundle, 2);
                            }
                        } else {
                            ToastUtils.showShort(R.string.not_code);
                        }
                    } else {
                        // A failed status goes to the shared handler with the LOAD context, and
                        // its error callback shows the retry view.
                        AsyncTaskUtils.handleMessage(GoodsListActivity.this, result, Common.LOAD,new AsyncTaskUtils.ErrorCallback() {
                            @Override
                            public void loadError(String message) {
                                showLoadError(message);
                            }
                        });
                    }
                } else {
                    // A null result shows both the error view and a long toast with the
                    // loading_fail text.
                    showLoadError(AsyncTaskUtils.getMessageString(GoodsListActivity.this, result, R.string.loading_fail));
                    ToastUtils.showLong(AsyncTaskUtils.getMessageString(GoodsListActivity.this, result, R.string.loading_fail));
                }
                // The loading dialog is closed on every path, including failures.
                dismissLoading();
            }
            // The retry button repeats the lookup for the same scanned code.
            private void showLoadError(String message) {
                    loadErrorViewManager.show(message, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            NBSActionInstrumentation.onClickEventEnter(v, this);
                            showLoading();
                            loadGoodsByCode(code);
                            NBSActionInstrumentation.onClickEventExit();
                        }
                    });
            }

        });
        task.execute();
    }

    /**
     * 设置mParams的内容
     * @param brand 品牌
     */
    public void setmParame(String brand,String categoryCode,String goodsStatus){
        // Stays null unless goodsStatus matches one of the three labels, which map to Goods.Status
        // enabled, waitSales and disabled; any other text counts as no status.
        FieldFilterParameter parameter3 = null;
        if (StringUtils.isNotEmpty(goodsStatus)){
            switch (goodsStatus){
                case "启用":
                    parameter3 = new FieldFilterParameter("status", "goods_status_enabled", null, FieldFilter.eq("status", Goods.Status.enabled, "g"));
                    break;
                case "待售":
                    parameter3 = new FieldFilterParameter("status", "goods_status_waitSales", null, FieldFilter.eq("status", Goods.Status.waitSales, "g"));
                    break;
                case "封存":
                    parameter3 = new FieldFilterParameter("status", "goods_status_disabled", null, FieldFilter.eq("status", Goods.Status.disabled, "g"));
                    break;
            }
        }
        // There are four cases: brand and category, brand only, category only, or neither. Each
        // adds the status parameter, or the default enabled-status parameter when none was chosen,
        // and reloads page 0. For example, a brand with the waitSales label and no category gives
        // {brand parameter, waitSales parameter}.
        if (StringUtils.isNotEmpty(brand)) {
            if (StringUtils.isNotEmpty(categoryCode)) {
                // One two-element array holds both the brand and category filters and is set on
                // both parameter4 and parameter5.
                fieldFilters = new FieldFilter[2];
                FieldFilterParameter parameter4 = new FieldFilterParameter();
                // setValue changes the static filter held on LoadGoodsListAsyncTask itself, and
                // that same object is put in the array.
                LoadGoodsListAsyncTask.brandFieldFilter_l.setValue(brand);
                fieldFilters[0] = LoadGoodsListAsyncTask.brandFieldFilter_l;
                parameter4.setFieldFilters(fieldFilters);
                FieldFilterParameter parameter5 = new FieldFilterParameter();
                // The category code is stored in the static goodsIdsFieldFilter_l in the same way.
                LoadGoodsListAsyncTask.goodsIdsFieldFilter_l.setValue(categoryCode);
                fieldFilters[1] = LoadGoodsListAsyncTask.goodsIdsFieldFilter_l;
                parameter5.setFieldFilters(fieldFilters);
                if (parameter3 != null){
                    mParams = new FieldFilterParameter[]{parameter4, parameter5,parameter3};
                }else {
                    mParams = new FieldFilterParameter[]{parameter4, parameter5,LoadGoodsFieldFilterParameterListForGoodsAsyncTask.enabledStatusFieldFilterParameter};
                }
                loadingData(0);
            } else {
                // Brand only: a single-element array holding the brand filter.
                fieldFilters = new FieldFilter[1];
                FieldFilterParameter parameter4 = new FieldFilterParameter();
                LoadGoodsListAsyncTask.brandFieldFilter_l.setValue(brand);
                fieldFilters[0] = LoadGoodsListAsyncTask.brandFieldFilter_l;
                parameter4.setFieldFilters(fieldFilters);
                if (parameter3 != null){
                    mParams = new FieldFilterParameter[]{parameter4,parameter3};
                }else {
                    mParams = new FieldFilterParameter[]{parameter4,LoadGoodsFieldFilterParameterListForGoodsAsyncTask.enabledStatusFieldFilterParameter};
                }
                loadingData(0);
            }
        }else if (StringUtils.isNotEmpty(categoryCode)){
            // Category only: a single-element array holding the category filter.
            fieldFilters = new FieldFilter[1];
            FieldFilterParameter parameter5 = new FieldFilterParameter();
            LoadGoodsListAsyncTask.goodsIdsFieldFilter_l.setValue(categoryCode);
            fieldFilters[0] = LoadGoodsListAsyncTask.goodsIdsFieldFilter_l;
            parameter5.setFieldFilters(fieldFilters);
            if (parameter3 != null){
                mParams = new FieldFilterParameter[]{parameter5,parameter3};
            }else {
                mParams = new FieldFilterParameter[]{parameter5,LoadGoodsFieldFilterParameterListForGoodsAsyncTask.enabledStatusFieldFilterParameter};
            }
            loadingData(0);
        }else {
            // With no brand, no category and no status, mParams goes back to the default
            // enabled-status filter.
            if (parameter3 != null){
                // A chosen status on its own becomes the only parameter.
                mParams = new FieldFilterParameter[]{parameter3};
            }else {
                mParams = new FieldFilterParameter[]{LoadGoodsFieldFilterParameterListForGoodsAsyncTask.enabledStatusFieldFilterParameter};
            }
            loadingData(0);
        }
    }

    //广播 刷新界面的使用
    private BroadcastReceiver addGoodsReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Only this action is handled, and only a non-null GoodsVo from the "serializable"
            // extra is added.
            if ("ue.ykx.broadcast.add.goods".equals(action)) {
                GoodsVo goodsVo = ( GoodsVo ) intent.getSerializableExtra("serializable");
                if (goodsVo != null) {
                    // The new goods is inserted as the first row and the list scrolls to it,
                    // without a server reload or a change to page.
                    goodsAdapter.addItem(0, goodsVo);
                    goodsListView.setSelection(0);
                }
            }
        }
    };

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // This and the lifecycle overrides below, except onDestroy, only add instrumentation calls
        // around the normal Activity behavior.
        NBSActionInstrumentation.onKeyDownAction(keyCode,getClass().getName());
        return super.onKeyDown(keyCode, event);
    }

    public NBSTraceUnit _nbs_trace;

    @Override
    protected void onRestart() {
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

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Paired with the registration in initBroadcast, so a closed list no longer takes new goods.
        BroadcastManager.unregisterReceiver(addGoodsReceiver);
    }
}
