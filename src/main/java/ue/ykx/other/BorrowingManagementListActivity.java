/*
 * Shows a paged, searchable list of BorrowInOut records for one of two types, "in" or "out",
 * chosen by two tabs. Each tab change, search keyword, pull-down or returned screen calls loadData
 * with page 0, and pull-up or reaching the last row requests the next page. Every row has a swipe
 * menu that can return goods, confirm or delete. Confirm and delete run an async task, then
 * syncData, which ends by reloading page 0. The fields type, orders, mKeyword and pageIndex are
 * shared state that every load reads.
 */
package ue.ykx.other;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TableRow;
import android.widget.TextView;

import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuItem;
import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshSwipeMenuListView;

import java.text.SimpleDateFormat;
import java.util.List;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.BooleanUtils;

import ue.core.bas.entity.RoleAppPermission;
import ue.core.bas.vo.LoginAuthorization;
import ue.core.biz.asynctask.ConfirmBorrowInOutAsyncTask;
import ue.core.biz.asynctask.DeleteBorrowInOutAsyncTask;
import ue.core.biz.asynctask.LoadBorrowInOutListAsyncTask;
import ue.core.biz.asynctask.result.LoadBorrowInOutListAsyncTaskResult;
import ue.core.biz.entity.BorrowInOut;
import ue.core.common.asynctask.AsyncTaskCallback;
import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.common.query.FieldOrder;
import ue.core.common.util.PrincipalUtils;
import ue.core.sync.SyncAsyncTask;
import ue.core.sync.TableFieldConfiguration;
import ue.ykx.R;
import ue.ykx.adapter.CommonAdapter;
import ue.ykx.adapter.ViewHolder;
import ue.ykx.base.BaseActivity;
import ue.ykx.util.AsyncTaskUtils;
import ue.ykx.util.Common;
import ue.ykx.util.EditStatusManager;
import ue.ykx.util.FieldLengthLimit;
import ue.ykx.util.LoadErrorViewManager;
import ue.ykx.util.ScreenInfo;
import ue.ykx.util.SearchKeyWordListener;
import ue.ykx.util.ToastUtils;
import ue.ykx.util.Utils;
import ue.ykx.util.YkxFocusChangeListener;

/**
 * 借货管理列表
 */
public class BorrowingManagementListActivity extends BaseActivity implements View.OnClickListener {
    // 是否有管理端登录权限
    private Boolean mgmtAppAuthorized = false;

    private PullToRefreshSwipeMenuListView listView;
    /**
     * Holds only the batch from the most recent successful load, not every row shown; the adapter
     * keeps the rows that have built up.
     */
    private List<BorrowInOut> borrowInOuts;
    private CommonAdapter<BorrowInOut> adapter;
    /**
     * Search text passed to every load. It is null until the search box reports a keyword, and it
     * stays set across tab switches.
     */
    private String mKeyword;
    //借货类型，入:借入还出/出;借出还入/入
    private String type = "in";
    // 排序
    private FieldOrder[] orders = LoadBorrowInOutListAsyncTask.inDateDescOrders;
    /**
     * Index of the next page to request on pull-up or when the last row shows. A first-page load
     * sets it to 1, and each appended page raises it by one.
     */
    private int pageIndex = 0;
    private TableRow lendingMoneyRow;
    private TextView lendingMoneyText;
    private TableRow goodsOutboundRow;
    private TextView goodsOutboundText;
    /**
     * Created in initEditText from the search box and the list, so it exists only after initView
     * has run.
     */
    private EditStatusManager editStatusManager;
    /**
     * Built around listView, so initView must find the list before creating it.
     */
    private LoadErrorViewManager loadErrorManager;
    //是否显示总金额权限
    private Boolean showTotalMoney = false;

    //单行列表事件监听
    private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Ends the search box's edit state before leaving for the detail screen.
            editStatusManager.cancelEdit();
            Bundle bundle = new Bundle();
            // The row id and the active tab type tell the detail screen what to load. It is
            // started with request code 0.
            bundle.putString("id", adapter.getItem(position).getId());
            bundle.putString("load_type", type);
            startActivityForResult(BorrowingManagementDetailsActivity.class, bundle, 0);
        }
    };

    /**
     * 滑动菜单
     */
    private SwipeMenuCreator mSwipeMenuCreator = new SwipeMenuCreator() {
        @Override
        public void create(SwipeMenu menu, int position) {
            // The menu is built per row. Its click handlers capture this record, so each button
            // acts on the row it was built for.
            final BorrowInOut borrowInOut = adapter.getItem(position);
            // The return-goods button appears only on the "in" tab, and only for rows whose status
            // text is "finished".
            if (type == "in" && "finished".equals(String.valueOf(borrowInOut.getStatus()))) {
                SwipeMenuItem deliverGoodsItem = new SwipeMenuItem(getApplicationContext());
                /*// set item background*/
                deliverGoodsItem.setBackground(R.color.orange);
                /*// set item width*/
                deliverGoodsItem.setWidth(ScreenInfo.dpCpx(60));
                /*// set item title*/
                deliverGoodsItem.setTitle(R.string.deliver_goods);
                /*// set item title fontsize*/
                deliverGoodsItem.setTitleSize(Common.SWIPE_SIZE);
                /*// set item title font color*/
                deliverGoodsItem.setTitleColor(Color.WHITE);
                deliverGoodsItem.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        //StartActivity（借货管理页面）（供应商名称(borrowInOut.getSupplierName())//供应商ID(borrowInOut.getContact())//借货管理单据编号/借货ID(borrowInOut.getId())）
                        Bundle bundle = new Bundle();
                        // Builds the extras for the return screen: warehouse, contact type,
                        // contact name and id, the borrow id, and a fixed borrow_type of "out".
                        bundle.putString("warehouse", borrowInOut.getWarehouse());
                        // With no contact type, only a toast is shown and no screen opens.
                        if (borrowInOut.getContactType() != null) {
                            bundle.putString("selector_type", borrowInOut.getContactType().toString());
                            // Customer contacts send the customer name, and any other contact type
                            // sends the supplier name. Both send getContact() as the id.
                            if ("customer".equals(String.valueOf(borrowInOut.getContactType()))) {
                                bundle.putSerializable("supplier_name", borrowInOut.getCustomerName());
                                bundle.putSerializable("supplier_id", borrowInOut.getContact());
                            } else {
                                bundle.putSerializable("supplier_name", borrowInOut.getSupplierName());
                                bundle.putSerializable("supplier_id", borrowInOut.getContact());
                            }
                            bundle.putString("borrow_id", borrowInOut.getId());
                            bundle.putString("borrow_type", "out");
                            startActivity(BorrowingManagementActivity.class, bundle);
                        } else {
                            ToastUtils.showLong("客商类型为空，不能还货！");
                        }
                    }
                });
                menu.addMenuItem(deliverGoodsItem);
            }
            /*mgmtAppAuthorized为有权限，可以确认*/
            if (BooleanUtils.isTrue(mgmtAppAuthorized)) {
                SwipeMenuItem confirmItem = new SwipeMenuItem(getApplicationContext());
                /*// set item background*/
                confirmItem.setBackground(R.color.main_color);
                /*// set item width*/
                confirmItem.setWidth(ScreenInfo.dpCpx(60));
                /*// set item title*/
                confirmItem.setTitle(R.string.confirm);
                /*// set item title fontsize*/
                confirmItem.setTitleSize(Common.SWIPE_SIZE);
                /*// set item title font color*/
                confirmItem.setTitleColor(Color.WHITE);
                confirmItem.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Passes the active tab type with the row id. On success, confirmBorrow
                        // syncs and then reloads page 0.
                        confirmBorrow(type, borrowInOut.getId());
                    }
                });
                menu.addMenuItem(confirmItem);
            }
            // create "delete" item
            SwipeMenuItem deleteItem = new SwipeMenuItem(getApplicationContext());
            /*// set item background*/
            deleteItem.setBackground(R.drawable.btn_slide_delete_selector);
            /*// set item width*/
            deleteItem.setWidth(ScreenInfo.dpCpx(60));
            /*// set item title*/
            deleteItem.setTitle(R.string.repeal);
            /*// set item title fontsize*/
            deleteItem.setTitleSize(Common.SWIPE_SIZE);
            /*// set item title font color*/
            deleteItem.setTitleColor(Color.WHITE);
            // Delete is added for every row, so each swipe menu has at least this one button.
            deleteItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // deleteBorrow is async, so the notify below only redraws the current rows.
                    // The list is refetched from page 0 after a successful delete and the sync
                    // that follows it.
                    deleteBorrow(type, borrowInOut.getId());
                    adapter.notifyDataSetChanged();
                }
            });
            /*// add to menu*/
            menu.addMenuItem(deleteItem);
        }
    };

    //下拉刷新、上拉加载
    private PullToRefreshBase.OnRefreshListener2<SwipeMenuListView> onRefreshListener = new PullToRefreshBase.OnRefreshListener2<SwipeMenuListView>() {
        @Override
        public void onPullDownToRefresh(PullToRefreshBase<SwipeMenuListView> refreshView) {
            // Pull-down restarts from page 0, which replaces the list and resets pageIndex.
            showLoading();
            loadData(0);
        }

        @Override
        public void onPullUpToRefresh(PullToRefreshBase<SwipeMenuListView> refreshView) {
            // Pull-up asks for the page held in pageIndex. The callback appends it only if
            // pageIndex has not moved by then.
            showLoading();
            loadData(pageIndex);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_borrowing_management_list);
        // initView sets up permissions, views, listeners and the adapter, then starts the first
        // load.
        initView();
    }

    private void initView() {
        // Only ever sets the flag to true. Without a management login it keeps its false default,
        // so the confirm button is hidden.
        if (PrincipalUtils.isLoginAuthorizationIn(BorrowingManagementListActivity.this, LoginAuthorization.mgmtApp)) {
            mgmtAppAuthorized = true;
        }
        // The list must be found before loadErrorManager, initEditText and initAdapter use it.
        listView = (PullToRefreshSwipeMenuListView) findViewById(R.id.lv_borrowing_management_list);
        loadErrorManager = new LoadErrorViewManager(this, listView);

        // 根据登陆权限，显示总金额
        if (PrincipalUtils.isLoginAuthorizationIn(this, LoginAuthorization.mgmtApp)) {
            // Reached only for a management login. The permission list decides whether amounts
            // show.
            List<RoleAppPermission> roleAppPermissionList = PrincipalUtils.getRoleAppPermissionList();
            // For a management login, an empty permission list turns the total amount on. With a
            // non-empty list, a cost price entry (a restriction) turns the amount off.
            if (CollectionUtils.isNotEmpty(roleAppPermissionList) && roleAppPermissionList.size() > 0) {
                showTotalMoney = true;
                for (RoleAppPermission permission : roleAppPermissionList) {
                    if (permission.getCode().equals(RoleAppPermission.Code.costPrice)) {
                        showTotalMoney = false;
                    }
                }
            } else {
                showTotalMoney = true;
            }
        } else if (PrincipalUtils.isLoginAuthorizationIn(this, LoginAuthorization.salesmanApp)) {
            // A salesman login hides amounts. A login with neither authorization keeps the false
            // default.
            showTotalMoney = false;
        }
        setTitle("借货管理");
        showBackKey();

        //切换按钮
        initTabs();
        //初始化查询
        initEditText();
        //切换按钮和增加按钮初始化监听事件
        initClick();
        //适配器初始化
        initAdapter();
        //刷新
        initListView();

        // The first load uses the defaults: type "in", entry-date order, no keyword.
        loadData(0);
    }

    private void initAdapter() {
        // Binds one record to a row. The money, merchant and date cells each depend on a
        // condition.
        adapter = new CommonAdapter<BorrowInOut>(this, R.layout.item_borrowing_management_list) {
            @Override
            public void convert(int position, ViewHolder holder, BorrowInOut item) {
                holder.setText(R.id.txt_operator, item.getOperatorName());
                holder.setText(R.id.txt_status, Utils.getBorrowInOutStatus(BorrowingManagementListActivity.this, item.getStatus()));
                holder.setText(R.id.txt_code, item.getCode());
                // When amounts are hidden, the value is blanked and its label tv_money is made
                // invisible.
                if (showTotalMoney) {
                    holder.setText(R.id.txt_money, item.getTotalMoney());
                } else {
                    holder.setText(R.id.txt_money, "");
                    holder.setVisibility(R.id.tv_money, View.INVISIBLE);
                }
                holder.setText(R.id.txt_storage_warehouse, item.getWarehouse());
                // Customer contacts show the customer name. A null or other contact type shows the
                // supplier name.
                if (item.getContactType() != null && BorrowInOut.ContactType.customer.equals(item.getContactType())) {
                    holder.setText(R.id.txt_merchants, item.getCustomerName());
                } else {
                    holder.setText(R.id.txt_merchants, item.getSupplierName());
                }
                // The entry date is preferred, and the out date is used when it is null. For
                // example, a record with no entry date shows its out date as yyyy-MM-dd.
                if (item.getInDate() != null) {
                    holder.setText(R.id.txt_warehouse_entry_time, new SimpleDateFormat("yyyy-MM-dd").format(item.getInDate()));
                } else {
                    holder.setText(R.id.txt_warehouse_entry_time, new SimpleDateFormat("yyyy-MM-dd").format(item.getOutDate()));
                }
            }
        };
        listView.setAdapter(adapter);
    }

    private void initListView() {
        // BOTH enables pull-down and pull-up on the same list.
        listView.setMode(PullToRefreshBase.Mode.BOTH);
        listView.setShowBackTop(true);
        listView.setMenuCreator(mSwipeMenuCreator);
        listView.setOnItemClickListener(onItemClickListener);
        listView.setOnRefreshListener(onRefreshListener);
        // Reaching the last row loads the next page, the same way pull-up does.
        listView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
            @Override
            public void onLastItemVisible() {
                showLoading();
                loadData(pageIndex);
            }
        });
    }

    private void loadData(final int index) {
        // The task receives the current tab type, page index, keyword and sort order. The fourth
        // filter argument is passed as null.
        LoadBorrowInOutListAsyncTask task = new LoadBorrowInOutListAsyncTask(BorrowingManagementListActivity.this, type, index, mKeyword, null, orders);
        task.setAsyncTaskCallback(new AsyncTaskCallback<LoadBorrowInOutListAsyncTaskResult>() {
            @Override
            public void action(LoadBorrowInOutListAsyncTaskResult result) {
                if (result != null) {
                    if (result.getStatus() != AsyncTaskResult.SUCCESS) {
                        AsyncTaskUtils.handleMessage(getApplication(), result, Common.LOAD, new AsyncTaskUtils.ErrorCallback() {
                            @Override
                            public void loadError(String errorMessage) {
                                // The error view with retry appears only for a failed first page.
                                // A failed later page only gets handleMessage's own handling.
                                if (index == 0) {
                                    showLoadError(errorMessage);
                                }
                            }
                        });
                    } else {
                        borrowInOuts = result.getBorrowInOuts();
                        // An empty batch gets a toast saying there is no data (page 0) or no more
                        // data (later pages).
                        if (CollectionUtils.isEmpty(borrowInOuts)) {
                            showNoDataToast(result, index);
                            if (index == 0) {
                                // An empty first page clears the rows, so a search with no matches
                                // shows an empty list.
                                adapter.notifyDataSetChanged(null);
                                listView.onRefreshComplete();
                            }
                        } else {
                            // A first page replaces the rows and sets pageIndex to 1. A batch for
                            // index 1 is then appended and sets it to 2.
                            if (index == 0) {
                                adapter.notifyDataSetChanged(borrowInOuts);
                                pageIndex = 1;
                            } else if (index == pageIndex) {
                                adapter.addItems(borrowInOuts);
                                pageIndex++;
                            }
                        }
                        // Hides the error view once any non-empty batch arrives.
                        if (CollectionUtils.isNotEmpty(borrowInOuts)) {
                            loadErrorManager.hide();
                        }
                    }
                } else {
                    // A null result shows the loading-failed message.
                    ToastUtils.showLong(AsyncTaskUtils.getMessageString(getApplication(), result, R.string.loading_fail));
                }
                // Runs for every outcome, so the refresh header and the loading indicator always
                // stop.
                listView.onRefreshComplete();
                dismissLoading();
            }

            public void showLoadError(String message) {
                // The retry button on the error view reloads from page 0.
                loadErrorManager.show(message, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showLoading();
                        loadData(0);
                    }
                });
            }
        });
        task.execute();
    }

    private void showNoDataToast(AsyncTaskResult result, int index) {
        // Page 0 gets the no-data message, and any later page gets the no-more-data message.
        if (index == 0) {
            ToastUtils.showShort(AsyncTaskUtils.getMessageString(getApplication(), result, R.string.no_data));
        } else {
            ToastUtils.showShort(AsyncTaskUtils.getMessageString(getApplication(), result, R.string.no_more_data));
        }
    }

    /**
     * 确定借货
     */
    private void confirmBorrow(String type, String id) {
        // Confirms one record of the given type. The list changes only after the sync it triggers
        // reloads.
        ConfirmBorrowInOutAsyncTask task = new ConfirmBorrowInOutAsyncTask(this, type, id);
        task.setAsyncTaskCallback(new AsyncTaskCallback() {
            @Override
            public void action(AsyncTaskResult result) {
                if (result != null) {
                    switch (result.getStatus()) {
                        case AsyncTaskResult.SUCCESS: // 成功
                            ToastUtils.showLong(R.string.confirm_success);
                            // After a successful confirm, syncData pulls server changes and then
                            // reloads page 0.
                            syncData();
                            break;
                        // A status of ERROR shows a confirm-failed message. Any other non-success
                        // status goes to the shared save handler.
                        case AsyncTaskResult.ERROR: // 本地化失败
                            ToastUtils.showLong(AsyncTaskUtils.getMessageString(getContext(), result, R.string.db_error_confirm_fail));
                            break;
                        default:
                            // 其它情况，提供公共的处理
                            AsyncTaskUtils.handleMessage(getApplication(), result, Common.SAVE);
                            break;
                    }
                    // Called only when the result is not null.
                    dismissLoading();
                }
            }
        });
        task.execute();
    }

    /**
     * 删除借货
     */
    private void deleteBorrow(String type, String id) {
        // Deletes one record of the given type. A success toast is shown, then a sync followed by
        // a reload of page 0.
        DeleteBorrowInOutAsyncTask task = new DeleteBorrowInOutAsyncTask(this, type, id);
        task.setAsyncTaskCallback(new AsyncTaskCallback() {
            @Override
            public void action(AsyncTaskResult result) {
                if (result != null) {
                    // A failed delete goes to the shared delete-message handler.
                    if (result.getStatus() != AsyncTaskResult.SUCCESS) {
                        AsyncTaskUtils.handleMessage(getContext(), result, Common.DELETE);
                    } else {
                        ToastUtils.showShort(R.string.delete_success);
                        syncData();
                    }
                } else {
                    // A null result shows the delete-failed text.
                    ToastUtils.showShort(AsyncTaskUtils.getMessageString(getContext(), R.string.toast_delete_fail));
                }
                dismissLoading();
            }
        });
        task.execute();
    }

    public void syncData() {
        // Syncs the biz_move and biz_move_dtl tables, plus the image fields configured for
        // biz_order and bas_image.
        SyncAsyncTask task = new SyncAsyncTask(this, TableFieldConfiguration.getImageFileFields("biz_order", "bas_image"), "biz_move", "biz_move_dtl");
        task.setAsyncTaskCallback(new AsyncTaskCallback() {
            @Override
            public void action(AsyncTaskResult result) {
                // Each status listed here gets its own toast, except SUCCESS, which reloads the
                // unit price scale. Any other status shows nothing.
                switch (result.getStatus()) {
                    case AsyncTaskResult.SUCCESS: // 成功
                        FieldLengthLimit.loadUnitPriceScale(BorrowingManagementListActivity.this);
                        break;
                    case AsyncTaskResult.ERROR: // 失败
                        ToastUtils.showShort(AsyncTaskUtils.getMessageString(BorrowingManagementListActivity.this, result, R.string.toast_sync_error));
                        break;
                    case AsyncTaskResult.ERROR_NETWORK:
                        ToastUtils.showShort(R.string.toast_sync_error);
                        break;
                    case AsyncTaskResult.ERROR_UNAUTHENTICATED_API:
                        ToastUtils.showShort(AsyncTaskUtils.getMessageString(BorrowingManagementListActivity.this, result, R.string.dialog_login_by_lose_efficacy));
                        break;
                }
                dismissLoading();
                // Every sync outcome ends with a reload of page 0, so the list shows the data
                // after the sync attempt.
                loadData(0);
            }
        });
        task.execute();
    }

    //退货、还货
    private void initTabs() {
        // Finds the two tab rows and their labels. selectTab and onClick need these.
        lendingMoneyRow = (TableRow) findViewById(R.id.tr_lending_money_into_treasury);
        goodsOutboundRow = (TableRow) findViewById(R.id.tr_also_goods_outbound);
        lendingMoneyText = (TextView) findViewById(R.id.tv_lending_money_into_treasury);
        goodsOutboundText = (TextView) findViewById(R.id.tv_also_goods_outbound);
        // Hides two views of the shared layout that this screen does not use.
        findViewById(R.id.fl_tv_all_dp).setVisibility(View.GONE);
        findViewById(R.id.layout_cart).setVisibility(View.GONE);
        // Highlights the "in" tab at start, to match the default type field.
        lendingMoneyText.setTextColor(getColorValue(R.color.main_color));
        lendingMoneyRow.setBackgroundResource(R.drawable.underline_green_bottom);
    }

    //查询
    private void initEditText() {
        EditText editFind = (EditText) findViewById(R.id.et_find);
        // Each keyword the listener reports is stored and reloads from page 0.
        editFind.addTextChangedListener(new SearchKeyWordListener(this) {
            @Override
            public void searchKeyWord(String keyWord) {
                mKeyword = keyWord;
                loadData(0);
            }
        });
        editFind.setOnFocusChangeListener(new YkxFocusChangeListener());
        // Connects the search box and the list so the edit state can be cancelled on row click.
        editStatusManager = new EditStatusManager(this, editFind, listView);
    }

    //初始化监听事件
    private void initClick() {
        // This activity's onClick handles both tabs and the add button.
        lendingMoneyRow.setOnClickListener(this);
        goodsOutboundRow.setOnClickListener(this);
        setViewClickListener(R.id.iv_add, this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Switching tabs changes type and sort order, then reloads page 0. The "in" tab sorts
            // by entry date and the "out" tab by out date.
            case R.id.tr_lending_money_into_treasury: // 入库
                selectTab(lendingMoneyText, lendingMoneyRow);
                type = "in";
                orders = LoadBorrowInOutListAsyncTask.inDateDescOrders;
                loadData(0);
                break;
            case R.id.tr_also_goods_outbound: // 出库
                selectTab(goodsOutboundText, goodsOutboundRow);
                type = "out";
                orders = LoadBorrowInOutListAsyncTask.outDateDescOrders;
                loadData(0);
                break;
            case R.id.iv_add:
                Bundle bundle = new Bundle();
                // The add button passes the active tab type to the next screen.
                bundle.putString("type", type);
                startActivity(BorrowingManagementScreenActivity.class, bundle);
                break;
        }
    }

    private void selectTab(TextView selectText, TableRow selectRow) {
        // Both tabs are reset first: the "in" label to black and the "out" label to gray. Then the
        // chosen tab gets the main color and the underline.
        lendingMoneyText.setTextColor(getColorValue(R.color.common_text_black));
        goodsOutboundText.setTextColor(getColorValue(R.color.gray_text));
        lendingMoneyRow.setBackgroundResource(R.color.normality_color);
        goodsOutboundRow.setBackgroundResource(R.color.normality_color);
        selectText.setTextColor(getColorValue(R.color.main_color));
        selectRow.setBackgroundResource(R.drawable.underline_green_bottom);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // An OK result reloads page 0 only for request codes 1, 69 and 21. The detail screen's
        // code 0 is not among them.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 1 || requestCode == 69 || requestCode == 21) {
                loadData(0);
            }
        } else if (resultCode == Activity.RESULT_CANCELED) {
            // Any cancelled result reloads page 0, whatever the request code.
            loadData(0);
        }
    }

}
