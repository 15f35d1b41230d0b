/*
 * Records stock quantities per goods item for one customer, starting from the Record list passed
 * in the Intent. It pages goods from LoadGoodsListAsyncTask, filtered by keyword, screen
 * parameters and the history select type. Tapping a row opens a single or double number keyboard.
 * Its callback adds, updates or removes a Record in records, then recalculates totalAmount and the
 * status bar. The swipe menu removes a row's record, and the save button returns records as the
 * activity result. Leaving by back compares records against originalRecords and asks before
 * discarding changes.
 */
package ue.ykx.order;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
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

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.BooleanUtils;
import org.apache.commons.lang3.StringUtils;

import ue.core.bas.asynctask.LoadGoodsFieldFilterParameterListAsyncTask;
import ue.core.bas.asynctask.LoadGoodsListAsyncTask;
import ue.core.bas.asynctask.result.LoadGoodsListAsyncTaskResult;
import ue.core.bas.vo.GoodsSelectType;
import ue.core.bas.vo.GoodsVo;
import ue.core.common.query.FieldFilterParameter;
import ue.core.common.util.NumberFormatUtils;
import ue.core.common.util.NumberUtils;
import ue.ykx.R;
import ue.ykx.adapter.EditListAdapter;
import ue.ykx.adapter.ViewHolder;
import ue.ykx.base.BaseActivity;
import ue.ykx.order.dao.Record;
import ue.ykx.screen.ScreenFragment;
import ue.ykx.screen.ScreenResult;
import ue.ykx.util.Common;
import ue.ykx.util.EditListHandler;
import ue.ykx.util.EditStatusManager;
import ue.ykx.util.ListAsyncTaskCallback;
import ue.ykx.util.LoadErrorViewManager;
import ue.ykx.util.NumberKeyboardManager;
import ue.ykx.util.OrderUtils;
import ue.ykx.util.OrderViewAnimation;
import ue.ykx.util.ScreenInfo;
import ue.ykx.util.ScreenManager;
import ue.ykx.util.SearchKeyWordListener;
import ue.ykx.util.YkxFocusChangeListener;
import ue.ykx.view.DoubleKeyboardFragment;
import ue.ykx.view.NumberKeyboardFragment;
import ue.ykx.view.OrderButton;

/**
 * Also implements EditListHandler.ActionControl through obtainWidgetInfo and isInputStatus, which
 * judge whether the input method is open from the list's height.
 */
@NBSInstrumented
public class RecordActivity extends BaseActivity implements View.OnClickListener,EditListHandler.ActionControl {

    public NBSTraceUnit _nbs_trace;

    /**
     * 控制数字键盘
     */
    private NumberKeyboardManager numberKeyboardManager;

    /**
     * 筛选管理器
     */
    private ScreenManager screenManager;

    /**
     * 编辑状态管理器
     */
    private EditStatusManager editStatusManager;

    /**
     * 列表控件
     */
    private PullToRefreshSwipeMenuListView listView;

    /**
     * 加载错误处理
     */
    private LoadErrorViewManager loadErrorManager;

    /**
     * 输入法高度阈值
     */
    private int listHeightThreshold;

    /**
     * 排序弹出界面
     */
    private View orderLayout;
    /**
     * 商品列表适配器
     */
    private EditListAdapter<GoodsVo> adapter;

    /**
     * 排序菜单动画
     */
    private OrderViewAnimation orderViewAnimation;

    /**
     * 属性筛选条件
     */
    private FieldFilterParameter[] mParams;

    /**
     * 页数标记
     */
    private int pageIndex;

    /**
     * 关键词搜索
     */
    private String mKeyword;

    /**
     * 已选择订单按钮
     */
    private OrderButton selectedOrderButton;

    /**
     * 选择的记录
     */
    private List<Record> records;

    /**
     * 原始记录，供判断数据是否改变，返回时提醒用户保存
     */
    private List<Record> originalRecords;

    /**
     * 客户id，由Intent传入
     */
    private String customerId;

    /**
     * 发货仓库，由Intent传入
     */
    private String deliveryWarehouse;

    /**
     * 客户名字，由Intent传入
     */
    private String customerName;

    /**
     * Shows records.size(), i.e. how many goods currently hold a record; set only in
     * refreshStatusBar.
     */
    private TextView yetRecordNumView; //已记录数量

    /**
     * Shows totalAmount in grouped-thousands format; set only in refreshStatusBar.
     */
    private TextView totalView; // 合计数量

    // 总数量
    private BigDecimal totalAmount;

    /**
     * Looks up the tapped goods' record, or builds an unsaved one, and opens the keyboard that
     * suits the goods' unit setup; the list is only changed inside the keyboard callbacks.
     */
    private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            NBSActionInstrumentation.onItemClickEnter(view, position, this);
            GoodsVo goodsVo = adapter.getItem(position);

            if(goodsVo != null){
                // The returned object is the same instance held in records, so setting quantities
                // on it below changes the list entry directly.
                Record record = findRecordByGoodsId(goodsVo.getId());

                // 点击商品，如果没有记录则新建。这样数量默认为0
                if(record == null){
                    // A new record is not added to records here; it joins only if the keyboard
                    // callback ends with a non-zero quantity.
                    record = new Record();
                    record.setOrderStockDtlSmall(goodsVo);
                }

                // BooleanUtils.isTrue treats null as false, so goods with no multi-unit flag use
                // the single keyboard.
                if(BooleanUtils.isTrue(goodsVo.getEnableMultiUnit())){

                   // 多单位商品需同时设置大小包装
                   if(record.getOrderStockDtlBig() == null){
                           // Fills in any missing packaging detail, for example one removed by an
                           // earlier zero entry, so the double keyboard always gets both a big and
                           // a small detail.
                           record.setOrderStockDtlBig(goodsVo);
                   }
                   if(record.getOrderStockDtlSmall() == null){
                       record.setOrderStockDtlSmall(goodsVo);
                   }

                   final Record currentRecord = record;
                   numberKeyboardManager.showDoubleKeyboard(record.getOrderStockDtlBig(),
                           record.getOrderStockDtlSmall(), new DoubleKeyboardFragment.Callback() {
                   @Override
                   public boolean callback(String bigText, String smallText, String thirdText) {
                     // When both fields are empty, the record, the list and the total are left
                     // untouched.
                     if(StringUtils.isNotEmpty(bigText) || StringUtils.isNotEmpty(smallText)){
                         BigDecimal bigCurrentQty = NumberUtils.toBigDecimal(bigText);
                         BigDecimal smallCurrentQty = NumberUtils.toBigDecimal(smallText);

                         // 为0则移除对应包装
                         if(NumberUtils.isNotZero(bigCurrentQty)){
                             currentRecord.setBigCurrentQty(bigCurrentQty);
                         } else {
                             currentRecord.removeOrderStockDtlBig();
                         }
                         if(NumberUtils.isNotZero(smallCurrentQty)){
                             currentRecord.setSmallCurrentQty(smallCurrentQty);
                         }else {
                             currentRecord.removeOrderStockDtlSmall();
                         }

                         // 只有数量不全为零的才加入records
                         if(currentRecord.haveData()){
                             if(!records.contains(currentRecord))
                                 records.add(currentRecord);
                         } else { // 全为0是需要移除
                             if(records.contains(currentRecord))
                                 records.remove(currentRecord);
                         }
                         // The total is recomputed before the list refresh so the status bar
                         // matches the rows.
                         calculateTotal();
                         adapter.notifyDataSetChanged();
                     }

                           return true;
                       }
                   });

                }else {
                    final Record currentRecord = record;
                    // The single keyboard is prefilled with the record's current small quantity
                    // and also gets the goods id and the delivery warehouse.
                    numberKeyboardManager.show(true,
                            record.getSmallCurrentQty(),
                            null, goodsVo.getId(),
                            null, deliveryWarehouse, new NumberKeyboardFragment.Callback() {
                          @Override
                          public boolean callback(String text, String text2) {
                              if(StringUtils.isNotEmpty(text)){
                                  // Non-zero text replaces or appends the record by goods id; zero
                                  // removes it. Both helpers call calculateTotal, so only the list
                                  // refresh is needed here.
                                  if(NumberUtils.isNotZero(text)) {
                                      currentRecord.setSmallCurrentQty(NumberUtils.toBigDecimal(text));
                                      addOrUpdateRecord(currentRecord);
                                  } else{
                                      removeRecord(currentRecord);
                                  }

                                  adapter.notifyDataSetChanged();
                              }

                              return true;
                          }
                      });
                }
            }
            NBSActionInstrumentation.onItemClickExit();
        }
    };

    /**
     * 侧滑菜单创造器
     */
    private SwipeMenuCreator mSwipeMenuCreator = new SwipeMenuCreator() {
        // Adds a repeal item only to rows whose goods has a record; other rows get an empty swipe
        // menu.
        @Override
        public void create(SwipeMenu menu,int position) {
            // 只对有记录的商品才显示侧滑条
            GoodsVo goods = adapter.getItem(position);
            // The record is captured when the menu is built, but removeRecord matches by goods id,
            // so a later replacement of that instance is still removed.
            final Record currentRecord = findRecordByGoodsId(goods.getId());
            if (currentRecord != null) {
               // create "reset" item
               SwipeMenuItem resetItem = new SwipeMenuItem(RecordActivity.this);
               // set item background
               resetItem.setBackground(R.color.delete_back);
               resetItem.setWidth(ScreenInfo.dpCpx(Common.SWIPE_WIDTH));
               // set item title
               resetItem.setTitle(R.string.repeal);
               // set item title fontsize
               resetItem.setTitleSize(Common.SWIPE_SIZE);
               // set item title font color
               resetItem.setTitleColor(Color.WHITE);

               // 设置点击事件
               resetItem.setOnClickListener(new View.OnClickListener() {
                   @Override
                   public void onClick(View v) {
                     NBSActionInstrumentation.onClickEventEnter(v, this);
                     // Ends any search-box editing before the record is dropped and the list
                     // redrawn.
                     editStatusManager.cancelEdit();
                     removeRecord(currentRecord);
                     adapter.notifyDataSetChanged();
                     NBSActionInstrumentation.onClickEventExit();
                   }
               });

                // add to menu
                menu.addMenuItem(resetItem);
            }

        }
    };

    /**
     * 刷新、加载监听
     */
    private PullToRefreshBase.OnRefreshListener2<SwipeMenuListView> onRefreshListener = new PullToRefreshBase.OnRefreshListener2<SwipeMenuListView>() {
        // Pull-down reloads from page 0; pull-up and reaching the last item both load at
        // pageIndex, which loadingData's callback advances.
        @Override
        public void onPullDownToRefresh(PullToRefreshBase<SwipeMenuListView> refreshView) {
            loadingData(0);
        }

        @Override
        public void onPullUpToRefresh(PullToRefreshBase<SwipeMenuListView> refreshView) {
            loadingData(pageIndex);
        }
    };

    /**
     * initData must run before initView because initStatusViews reads records and totalAmount.
     * loadingData runs last because its callback uses the adapter, listView and loadErrorManager.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(getClass().getName());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_stock);
        initData();
        initView();
        showLoading();
        loadingData(0);
        NBSAppInstrumentation.activityCreateEndIns();
    }

    private void initData(){
        customerId = getIntent().getStringExtra("customer_id");
        customerName = getIntent().getStringExtra("customer_name");
        deliveryWarehouse = getIntent().getStringExtra("delivery_warehouse");
        // A missing or empty extra is replaced with a new list, so records is never null
        // afterwards.
        records = (List<Record>)getIntent().getSerializableExtra("records");
        if(CollectionUtils.isEmpty(records)){
            records = new ArrayList<>();
        }
        originalRecords = new ArrayList<>();
        totalAmount = BigDecimal.ZERO;

        // originalRecords is a separate list holding the same Record instances; hasUnsavedChanges
        // compares the two lists position by position.
        originalRecords.addAll(records);

        // 计算数量
        for(Record record : records){

            // 大包装数量
            if(record.getOrderStockDtlBig() != null && record.getBigCurrentQty() != null &&
                    record.getLuQty() != null){
                totalAmount = NumberUtils.add(totalAmount,
                        NumberUtils.multiply(record.getBigCurrentQty(),record.getLuQty()));
            }
            // 小包装数量
            if(record.getOrderStockDtlSmall() != null && record.getSmallCurrentQty() != null){
                totalAmount = NumberUtils.add(totalAmount,record.getSmallCurrentQty());
            }
        }
    }
    
    /**
     * Order matters: initListView needs the adapter, initEditText passes listView to
     * EditStatusManager, and LoadErrorViewManager also wraps listView.
     */
    private void initView() {
        screenManager = new ScreenManager(this);
        numberKeyboardManager = new NumberKeyboardManager(this);
        setTitle(R.string.order_stock, customerName);
        showBackKey();
        goneOrder();
        initStatusViews();
        initOrderLayout();
        initAdapter();
        initListView();
        initEditText();
        initClick();
        loadErrorManager = new LoadErrorViewManager(this, listView);
    }

    // 初始化状态view
    private void initStatusViews(){
        yetRecordNumView = (TextView) findViewById(R.id.txt_yet_record_num);
        totalView = (TextView) findViewById(R.id.txt_total);
        refreshStatusBar();
    }

    private void refreshStatusBar(){
        yetRecordNumView.setText("" + records.size());
        totalView.setText(NumberFormatUtils.formatToSmartGroupThousandDecimal(totalAmount));
    }

    /**
     * 初始化排序弹出布局
     */
    private void initOrderLayout() {
        orderLayout = findViewById(R.id.layout_order);
    }

    /**
     * 初始化商品列表适配器
     */
    private void initAdapter(){
        // Each row shows the record's small and big quantity texts and a selected background when
        // the goods has a record with data; otherwise it shows a grey "0" and the default
        // selector.
        adapter = new EditListAdapter<GoodsVo>(this, R.layout.item_order_stock) {
            @Override
            public void convert(int position, ViewHolder holder, GoodsVo vo) {
                holder.setImageResource(R.id.iv_icon, R.mipmap.icon_goods_default);
                holder.setImageUrl(R.id.iv_icon, vo.getHeaderImageUrl(), vo.getId());
                // 有记录时显示数量，否则显示0

                Record record = findRecordByGoodsId(vo.getId());
                // A record lacking data is drawn like no record at all.
                if(record != null && record.haveData()){
                    if (record.getOrderStockDtlSmall() != null) {
                        holder.setVisibility(R.id.txt_num_small, View.VISIBLE);
                        holder.setText(R.id.txt_num_small, OrderUtils.getNumText(record.getOrderStockDtlSmall()));
                        holder.setTextColor(R.id.txt_num_small, getColorValue(R.color.num_text));
                    } else {
                        holder.setVisibility(R.id.txt_num_small, View.GONE);
                    }
                    if (record.getOrderStockDtlBig() != null) {
                        holder.setVisibility(R.id.txt_num_big, View.VISIBLE);
                        holder.setText(R.id.txt_num_big, OrderUtils.getNumText(record.getOrderStockDtlBig()));
                        holder.setTextColor(R.id.txt_num_big, getColorValue(R.color.num_text));
                    } else {
                        holder.setVisibility(R.id.txt_num_big, View.GONE);
                    }
                    holder.setBackground(R.id.layout_item,R.color.selected_order_stock);
                } else {
                    holder.setVisibility(R.id.txt_num_small, View.VISIBLE);
                    holder.setVisibility(R.id.txt_num_big, View.GONE);
                    holder.setText(R.id.txt_num_small, "0");
                    holder.setTextColor(R.id.txt_num_small, getColorValue(R.color.common_gray_text));
                    holder.setBackground(R.id.layout_item,R.drawable.item_order_stock_selector);
                }

                holder.setText(R.id.txt_goods_name,vo.getName());
                holder.setText(R.id.txt_type_brand_spec,vo.getSpec());
                holder.setText(R.id.txt_qty,vo.getOrderQty());
            }
        };
    }

    /**
     * Matches by goods id, so the replacement keeps the old entry's position; with no match it
     * appends. Both paths recalculate the total.
     */
    private void addOrUpdateRecord(Record record){

        for(int i = 0; i < records.size(); ++i){
            if(records.get(i).getGoodsId().equals(record.getGoodsId())){
                records.set(i,record);

                calculateTotal();

                return;
            }
        }
        // 没找到就直接添加
        records.add(record);
        calculateTotal();
    }

    // 计算总数量
    private void calculateTotal(){

        // Rebuilds the sum from zero on every call, skipping null records. A big quantity counts
        // only when both it and luQty are set, so a missing luQty leaves the big part out.
        totalAmount = BigDecimal.ZERO;
        if(CollectionUtils.isNotEmpty(records)){
            // 计算数量
            for(Record record : records){
                if(record != null){
                    // 大包装数量
                    if(record.getOrderStockDtlBig() != null && record.getBigCurrentQty() != null &&
                            record.getLuQty() != null){
                        totalAmount = NumberUtils.add(totalAmount,
                                NumberUtils.multiply(record.getBigCurrentQty(),record.getLuQty()));
                    }

                    // 小包装数量
                    if(record.getOrderStockDtlSmall() != null && record.getSmallCurrentQty() != null){
                        totalAmount = NumberUtils.add(totalAmount,record.getSmallCurrentQty());
                    }
                }

            }
        }
        // 刷新状态栏
        refreshStatusBar();

    }

    // 移除记录
    private void removeRecord(Record record){
        // Removes only the first record with a matching goods id. The break also stops the
        // for-each right after the removal, before the iterator would throw
        // ConcurrentModificationException.
        for(Record r : records){
            if(r.getGoodsId().equals(record.getGoodsId())){
                records.remove(r);

                calculateTotal();

                break;
            }
        }
    }

    /**
     * 找到记录
     * @param goodsId
     * @return
     */
    private Record findRecordByGoodsId(String goodsId){
        // Returns the first record whose non-empty goods id equals goodsId, or null when none
        // matches or goodsId is null.
        Record record = null;

        for(Record r : records){
            if(StringUtils.isNotEmpty(r.getGoodsId()) && r.getGoodsId().equals(goodsId)){
                record = r;
                break;
            }
        }
        return record;
    }

    /**
     * 初始化列表
     */
    private void initListView() {
        listView = (PullToRefreshSwipeMenuListView) findViewById(R.id.lv_records_qty);
        listView.setAdapter(adapter);
        // BOTH enables pull-down refresh and pull-up paging.
        listView.setMode(PullToRefreshBase.Mode.BOTH);
        listView.setShowBackTop(true);
        listView.setOnItemClickListener(onItemClickListener);
        listView.setMenuCreator(mSwipeMenuCreator);
        listView.setOnRefreshListener(onRefreshListener);
        // Scrolling to the last item loads the next page the same way as pull-up.
        listView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
            @Override
            public void onLastItemVisible() {
                loadingData(pageIndex);
            }
        });
    }

    /**
     * 初始化搜索条内容
     */
    private void initEditText() {
        EditText edit = (EditText) findViewById(R.id.et_find);
        // Each keyword from SearchKeyWordListener is stored for later page loads and restarts
        // paging at page 0.
        edit.addTextChangedListener(new SearchKeyWordListener(this) {
            @Override
            public void searchKeyWord(String keyWord) {
                mKeyword = keyWord;
                loadingData(0);
            }
        });
        edit.setOnFocusChangeListener(new YkxFocusChangeListener());
        // Created here because it needs both the search box and the list.
        editStatusManager = new EditStatusManager(this, edit, listView);
    }

    private void initClick() {
        setViewClickListener(R.id.ob_order, this);
        setViewClickListener(R.id.ob_usually_orders, this);
        setViewClickListener(R.id.ob_news, this);
        setViewClickListener(R.id.ob_screen, this);
        setViewClickListener(R.id.iv_save, this);
    }

    /**
     * Page 0 replaces the adapter contents and sets pageIndex to 1. Later pages append and add the
     * callback's total to pageIndex, which the next pull-up or last-item event passes as page.
     */
    private void loadingData(final int page) {
        LoadGoodsListAsyncTask task = new LoadGoodsListAsyncTask(this,
                page,
                customerId,
                deliveryWarehouse,
                GoodsSelectType.history,
                mKeyword,
                false,mParams,null);
        task.setAsyncTaskCallback(new ListAsyncTaskCallback<LoadGoodsListAsyncTaskResult, GoodsVo>
                (RecordActivity.this, page) {
            @Override
            public void callback(List<GoodsVo> results, int total) {
                if (page == 0) {
                    adapter.notifyDataSetChanged(results);
                    pageIndex = 1;
                } else {
                    adapter.addItems(results);
                    pageIndex += total;
                }
                listView.onRefreshComplete();
                // The error view is hidden only when the page has results; an empty page leaves it
                // as it was.
                if (CollectionUtils.isNotEmpty(results)) {
                    loadErrorManager.hide();
                }
                dismissLoading();
            }

            @Override
            public void loadError(String error) {
                // On failure the error view offers a retry, which shows loading and reloads page
                // 0.
                loadErrorManager.show(error, new View.OnClickListener() {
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
     * The hardware back key discards nothing silently: any difference from the records passed in
     * shows the confirm dialog first.
     */
    @Override
    public void onBackKey() {
        if (hasUnsavedChanges()) {
            showUnsavedDialog();
        } else {
            super.onBackKey();
        }
    }

    /**
     * Both empty means unchanged and different sizes mean changed. Equal sizes are compared index
     * by index with equals, so order counts. Example: original [A, B] against current [B, A]
     * returns true.
     */
    private boolean hasUnsavedChanges() {
        if (originalRecords.size() == 0 && records.size() == 0) {
            return false;
        }

        if(originalRecords.size() == records.size()){
            // 需要确定是否是同一个item
            for(int i = 0; i < originalRecords.size(); ++i){
                if(originalRecords.get(i) == null){
                    if(records.get(i) != null)
                        return true;
                } else {
                    if(!originalRecords.get(i).equals(records.get(i)))
                        return true;
                }
            }
            return false;
        }else{
            return true;
        }
    }


    /**
     * Confirming finishes without setting a result, so edits are dropped; the negative button only
     * closes the dialog.
     */
    private void showUnsavedDialog() {
        new AlertDialog.Builder(this).setTitle(R.string.tips).setMessage(R.string.dialog_data_not_save_message).setCancelable(true)
                .setNeutralButton(R.string.positive, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                }).setNegativeButton(R.string.negative, null).create().show();
    }

    /**
     * The title-bar back button applies the same unsaved-changes check as the back key.
     */
    @Override
    public void onBackClick(View backView) {
        if (hasUnsavedChanges()) {
            showUnsavedDialog();
        } else {
            super.onBackClick(backView);
        }
    }

    @Override
    public void onClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v, this);
        // Any click first ends search-box editing.
        editStatusManager.cancelEdit();
        switch (v.getId()) {
            case R.id.ob_order:
                // The animation is created on first use and bound to the button tapped at that
                // time.
                if (orderViewAnimation == null) {
                    orderViewAnimation = new OrderViewAnimation(orderLayout, listView, (OrderButton) v);
                }
                orderViewAnimation.switchVisility();
                break;
            case R.id.ob_screen:
                screenManager.show(LoadGoodsFieldFilterParameterListAsyncTask.class,
                        mParams, new ScreenFragment.ScreenCallback() {
                            @Override
                            public void callback(ScreenResult result) {
                                // Reloads only when the returned parameters differ from the
                                // current mParams.
                                if (result != null && !screenManager.compare(result.getParams(), mParams)) {
                                    mParams = result.getParams();
                                    showLoading();
                                    loadingData(0);
                                }
                            }
                        });
                break;
            case R.id.iv_save:

                // 返回数据
                Intent intent = new Intent();
                // Returns the whole list under "records", the same key initData reads.
                intent.putExtra("records",(Serializable) records);
                setResult(RESULT_OK,intent);
                finish();

                break;
            default:
                // Registered views without their own case, such as ob_usually_orders and ob_news,
                // are sorted when they are OrderButtons.
                if (v instanceof OrderButton) {
                    sortByButton((OrderButton) v);
                }
                break;

        }
        NBSActionInstrumentation.onClickEventExit();
    }

    /**
     * 排序按钮
     */
    private void sortByButton(OrderButton v) {
        // A checked button gets the descending arrow, and an unchecked one gets the ascending
        // arrow with the id plus one as its sort type. A previously selected, different button is
        // switched off, and the list then reloads from page 0.
        OrderButton orderButton = v;
        int drawableId;//箭头图标
        int sortType;//排序类型
        if (orderButton.isChecked()) {
            drawableId = R.mipmap.arrow_desc;//降序箭头向下
            sortType = orderButton.getId();//降序
        } else {
            drawableId = R.mipmap.arrow_asc;//升序箭头向上
            sortType = orderButton.getId() + 1;//升序
        }
        if (selectedOrderButton != null &&
                !selectedOrderButton.equals(orderButton)) {
            selectedOrderButton.orderSelectOff();
        }
        orderButton.orderSelectOn(drawableId);
        selectedOrderButton = orderButton;

        showLoading();
        loadingData(0);
    }

    /**
     * Any RESULT_OK with data reloads page 0. mParams changes only when a screening result is
     * present.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK && data != null) {
            ScreenResult result = (ScreenResult) data.getSerializableExtra("screening_result");
            if (result != null) {
                mParams = result.getParams();
            }
            showLoading();
            loadingData(0);
        }
    }

    /**
     * The first call after the list has a height stores 90% of it as the threshold and returns
     * false; every later call returns true. Example: a height of 1000 gives a threshold of 900.
     */
    @Override
    public boolean obtainWidgetInfo() {
        if (listView.getHeight() != 0 && listHeightThreshold == 0) {
            listHeightThreshold = (int) (listView.getHeight() * 0.9);
            return false;
        } else {
            return true;
        }
    }

    /**
     * The list is taken to be squeezed by the input method when it is shorter than the threshold;
     * while the threshold is still 0 this is always false.
     */
    @Override
    public boolean isInputStatus() {
        return listView.getHeight() < listHeightThreshold;
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        NBSActionInstrumentation.onKeyDownAction(keyCode, getClass().getName());
        return super.onKeyDown(keyCode, event);
    }

    /**
     * This and the lifecycle overrides below only add NBS instrumentation around the base calls.
     */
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
}
