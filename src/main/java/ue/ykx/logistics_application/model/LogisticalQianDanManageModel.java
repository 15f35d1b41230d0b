/*
 * Drives a list screen of OweOrderReceive records by building the adapter, swipe delete menu, row
 * click, search, filter, sort and pull-to-refresh handlers and handing each one to the view. Every
 * action that changes what is shown ends in loadingData, which runs
 * LoadOweOrderReceiveListAsyncTask with the current keyword and with the filter params and field
 * orders kept in the controller. A load at offset 0 replaces the adapter contents and resets
 * pageIndex, while any other offset appends a page. The adapter is created in setListViewAdapter
 * and read by the swipe, click and load callbacks, so setListViewAdapter must run before any of
 * them fire.
 */
package ue.ykx.logistics_application.model;

import android.graphics.Color;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.view.View;
import android.widget.AdapterView;

import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuItem;
import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshSwipeMenuListView;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;

import ue.core.biz.asynctask.DeleteOweOrderReceiveAsyncTask;
import ue.core.biz.asynctask.LoadOweOrderReceiveFieldFilterParameterListAsyncTask;
import ue.core.biz.asynctask.LoadOweOrderReceiveListAsyncTask;
import ue.core.biz.asynctask.result.LoadOweOrderReceiveListAsyncTaskResult;
import ue.core.biz.entity.OweOrderReceive;
import ue.core.biz.vo.OrderVo;
import ue.core.common.asynctask.AsyncTaskCallback;
import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.common.query.FieldFilterParameter;
import ue.core.common.query.FieldOrder;
import ue.core.common.util.DateFormatUtils;
import ue.core.common.util.NumberFormatUtils;
import ue.core.common.util.ObjectUtils;
import ue.ykx.R;
import ue.ykx.adapter.CommonAdapter;
import ue.ykx.adapter.ViewHolder;
import ue.ykx.base.BaseActivity;
import ue.ykx.logistics_application.controller.LogisticalQianDanManageControllerInterface;
import ue.ykx.logistics_application.view.LogisticalQianDanManageActivityInterface;
import ue.ykx.order.AddOweOrderReceiveActivity;
import ue.ykx.order.OweOrderReceiveDetailsActivity;
import ue.ykx.screen.ScreenFragment;
import ue.ykx.screen.ScreenResult;
import ue.ykx.util.Common;
import ue.ykx.util.ListAsyncTaskCallback;
import ue.ykx.util.LoadErrorViewManager;
import ue.ykx.util.OrderViewAnimation;
import ue.ykx.util.ScreenInfo;
import ue.ykx.util.SearchKeyWordListener;
import ue.ykx.util.ToastUtils;
import ue.ykx.util.Utils;
import ue.ykx.view.OrderButton;

public class LogisticalQianDanManageModel implements LogisticalQianDanManageModelInterface {

    BaseActivity activity;
    LogisticalQianDanManageActivityInterface view;
    /**
     * Taken from the view once, at construction. Each load error shows it with a retry action, and
     * a load that returns at least one record hides it.
     */
    LoadErrorViewManager errorViewManager;


    /**
     * Stays null until setListViewAdapter runs; the menu creator, the click listeners and the load
     * callback all dereference it.
     */
    private CommonAdapter<OweOrderReceive> adapter;
    private List<OrderVo> orderVos = new ArrayList<>();

    /**
     * Search text passed to every load; null after cleanUpKeyword, so later loads are not narrowed
     * by a keyword.
     */
    private String mKeyword;
    private SwipeMenuCreator swipeMenuCreator;
    private SwipeMenuListView.OnMenuItemClickListener mOnMenuItemClickListener;
    private FieldOrder[] fieldOrders = LoadOweOrderReceiveListAsyncTask.receiveDateDescOrders;

    /**
     * Offset for the next pull-up load. A fresh load sets it to 1, and each appended page adds
     * pageCount, so one pull-up that reports pageCount 1 moves it from 1 to 2.
     */
    private int pageIndex = 0;
    private LogisticalQianDanManageControllerInterface controller;

    public LogisticalQianDanManageModel(BaseActivity activity, LogisticalQianDanManageActivityInterface view, LogisticalQianDanManageControllerInterface controller) {
        this.activity = activity;
        this.view = view;
        this.errorViewManager = this.view.getErrorViewManager();
        this.controller = controller;
    }


    @Override
    public void setSwipeMenuManager() {
        //初始化swipeMenuCreator
        swipeMenuCreator = new SwipeMenuCreator() {
            @Override
            public void create(SwipeMenu menu, int position) {
                // A row with no record gets no menu item, so nothing appears when it is swiped.
                OweOrderReceive oweOrderReceive = adapter.getItem(position);
                if (oweOrderReceive == null) {
                    return;
                }
                // Every row gets the same single delete item; whether the delete really happens is
                // decided later in the menu click listener.
                SwipeMenuItem deleteItem = new SwipeMenuItem(activity.getApplicationContext());
                deleteItem.setWidth(ScreenInfo.dpCpx(Common.SWIPE_WIDTH));
                deleteItem.setTitle(R.string.delete);
                deleteItem.setTitleSize(Common.SWIPE_SIZE);
                deleteItem.setTitleColor(Color.WHITE);
                deleteItem.setBackground(R.color.delete_back);
                menu.addMenuItem(deleteItem);
            }
        };
        view.setSwipeMenuCreator(swipeMenuCreator);
    }

    private void deleteOweOrderReceive(OweOrderReceive oweOrderReceive) {
        // The loading indicator is dismissed here only on failure; on success it stays up until
        // the reload callback dismisses it.
        activity.showLoading();
        DeleteOweOrderReceiveAsyncTask task = new DeleteOweOrderReceiveAsyncTask(activity, oweOrderReceive.getId());
        task.setAsyncTaskCallback(new AsyncTaskCallback() {
            @Override
            public void action(AsyncTaskResult data) {
                if (data.getStatus() != AsyncTaskResult.SUCCESS) {
                    ToastUtils.showLocation("删除失败");
                    activity.dismissLoading();
                    return;
                }
                ToastUtils.showLocation("删除成功");
                // Reloads from the first page so the deleted record disappears and pageIndex
                // starts over.
                loadingData(0);
            }
        });
        task.execute();
    }


    @Override
    public void setListViewOnItemCLickListener() {

        SwipeMenuListView.OnItemClickListener onItemClickListener = new SwipeMenuListView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                NBSActionInstrumentation.onItemClickEnter(view, position, this);
                OweOrderReceive oweOrderReceive = adapter.getItem(position);
                Bundle bundle = new Bundle();
                // The details screen receives only the record id, under the key "id", and is
                // started for a result.
                bundle.putString("id",oweOrderReceive.getId());
                activity.startActivityForResult(OweOrderReceiveDetailsActivity.class, bundle);
                NBSActionInstrumentation.onItemClickExit();
            }
        };
        view.setOnItemClickListener(onItemClickListener);
    }

    @Override
    public void setListViewAdapter() {
        adapter = new CommonAdapter<OweOrderReceive>(activity, R.layout.item_owe_order_receive_list) {
            @Override
            public void convert(int position, ViewHolder viewHolder, OweOrderReceive item) {
                String receivePerson = ObjectUtils.toString(item.getReceiverName());
                String salesMan = ObjectUtils.toString(item.getSalesmanName());

                String receiveDate = DateFormatUtils.format(item.getReceiveDate());
                String bills = NumberFormatUtils.formatToInteger(item.getReceiveBills());
                String receiveMoney = NumberFormatUtils.formatToGroupDecimal(item.getReceiveMoney());
                // The status becomes styled text from Utils rather than a plain string, which is
                // why it is built apart from the other fields.
                SpannableStringBuilder status = Utils.getOweOrderReceiveStatus(activity, item.getStatus());
                viewHolder.setText(R.id.txt_receive_person, receivePerson);
                viewHolder.setText(R.id.txt_receive_date, receiveDate);
                viewHolder.setText(R.id.txt_status, status);
                viewHolder.setText(R.id.txt_salesman, salesMan);
                viewHolder.setText(R.id.txt_bills, bills);
                viewHolder.setText(R.id.txt_receive_money, receiveMoney);
            }
        };
        view.setAdapter(adapter);
    }

    @Override
    public void loadingDefaultData() {
        loadingData(0);
    }

    @Override
    public void screen() {
        // Opens the filter screen seeded with the controller's current params. Only a non-null
        // result replaces them and reloads from offset 0; a null result leaves the filter and the
        // list unchanged.
        controller.getScreenManager()
                .show(LoadOweOrderReceiveFieldFilterParameterListAsyncTask.class, controller.getParams(), new ScreenFragment.ScreenCallback() {
                    @Override
                    public void callback(ScreenResult screenResult) {
                        FieldFilterParameter[] params = screenResult.getParams();
                        if (params != null) {
                            controller.setParams(params);
                            loadingData(0);
                        }
                    }

                });
    }

    @Override
    public void sort() {
        // The animation lives in the controller, so it is built from the view's animation view,
        // list and sort button only on the first call, and later calls toggle that same instance.
        OrderViewAnimation animation = controller.getOrderViewAnimation();
        if (animation == null) {
            View animationView = view.getAnimationView();
            PullToRefreshSwipeMenuListView swipeMenuListView = view.getListView();
            View button = view.getPaiXuButton();
            animation = new OrderViewAnimation(animationView, swipeMenuListView, (OrderButton) button);
        }
        animation.switchVisility();
        controller.setOrderViewAnimation(animation);
    }

    @Override
    public void cleanUpKeyword() {
        // Clears the stored keyword but does not reload; the next load simply runs without it.
        mKeyword = null;
        view.cleanEditTextViewText();
    }

    @Override
    public void createNewOweOrder() {
        // Request code 1 is used when starting the add screen.
        activity.startActivityForResult(AddOweOrderReceiveActivity.class, 1);
    }

    @Override
    public void createPullDownAndPullUpListner() {
        PullToRefreshBase.OnRefreshListener2 onRefreshListener2 = new PullToRefreshBase.OnRefreshListener2<SwipeMenuListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<SwipeMenuListView> refreshView) {
                // Pull-down always starts over at offset 0, which replaces the list contents.
                loadingData(0);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<SwipeMenuListView> refreshView) {
                // Pull-up asks for the page at pageIndex, and the callback appends the result.
                loadingData(pageIndex);
            }
        };
        view.setPutToRefreshListener(onRefreshListener2);
    }

    @Override
    public void createEditTExtChangeListener() {
        SearchKeyWordListener searchKeyWordListener = new SearchKeyWordListener(activity) {
            @Override
            public void searchKeyWord(String keyWord) {
                // The keyword is stored before the load so the task picks it up. Any change
                // reloads from offset 0, including a change to empty, which also hides the cancel
                // view.
                mKeyword = keyWord;
                if (StringUtils.isNotEmpty(mKeyword)) {
                    view.showCancelView();
                } else {
                    view.hideCancelView();
                }
                loadingData(0);
            }
        };
        view.setEditTextListner(searchKeyWordListener);
    }

    @Override
    public void createSwipeMenuItemClickListener() {
        mOnMenuItemClickListener = new SwipeMenuListView.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
                OweOrderReceive oweOrderReceive = adapter.getItem(position);

                // Only records in the created status are deleted; a swipe delete on any other
                // status does nothing.
                if (oweOrderReceive.getStatus().equals(OweOrderReceive.Status.created)) {
                    deleteOweOrderReceive(oweOrderReceive);
                }
                // Returning false leaves closing the open menu to the list.
                return false;
            }
        };
        view.setSwipeMenuItemClickListener(mOnMenuItemClickListener);
    }

    @Override
    public void startPaiXu() {
        // Sets the field order in the controller from the sort button's checked state, updates its
        // arrow icon, then reloads from offset 0 with the loading indicator shown.
        int iconId;
        OrderButton orderButton = view.getKaiShiPaiXuOrderButton();
        // A checked button means descending by receive date; unchecked means ascending. Button ids
        // other than ob_receive_date leave the controller's order unchanged but still reload.
        if (orderButton.isChecked()) {
            iconId = R.mipmap.arrow_desc;
            switch (orderButton.getId()) {
                case R.id.ob_receive_date:
                    controller.setFieldOrder(LoadOweOrderReceiveListAsyncTask.receiveDateDescOrders);
                    break;
            }
            orderButton.setChecked(true);
        } else {
            iconId = R.mipmap.arrow_asc;
            switch (orderButton.getId()) {
                case R.id.ob_receive_date:
                    controller.setFieldOrder(LoadOweOrderReceiveListAsyncTask.receiveDateAscOrders);
                    break;
            }
            orderButton.setChecked(false);
        }
        orderButton.orderSelectOn(iconId);
        activity.showLoading();
        loadingData(0);
    }

    private void loadingData(final int offset) {
        // Params and orders are read from the controller at call time, so values set through
        // setParams or setFieldOrder apply from the next load on.
        FieldFilterParameter[] params = controller.getParams();
        FieldOrder[] fieldOrders = controller.getFieldOrders();
        LoadOweOrderReceiveListAsyncTask task = new LoadOweOrderReceiveListAsyncTask(activity, offset, mKeyword, params, fieldOrders);
        task.setAsyncTaskCallback(new ListAsyncTaskCallback<LoadOweOrderReceiveListAsyncTaskResult, OweOrderReceive>(activity, offset) {
            @Override
            public void callback(List<OweOrderReceive> oweOrderReceives, int pageCount) {
                // Offset 0 means a fresh load. For example, a fresh load sets pageIndex to 1, and
                // a later append that reports pageCount 1 makes it 2.
                if (offset == 0) {
                    adapter.notifyDataSetChanged(oweOrderReceives);
                    pageIndex = 1;
                } else {
                    adapter.addItems(oweOrderReceives);
                    pageIndex = pageIndex + pageCount;
                }
                view.onRefreshComplete();
                // An empty result leaves any visible error view as it is; only a non-empty page
                // hides it.
                if (CollectionUtils.isNotEmpty(oweOrderReceives)) {
                    errorViewManager.hide();
                }
                activity.dismissLoading();
            }

            @Override
            public void loadError(String message) {
                // The retry action shows the loading indicator and reloads from the first page,
                // discarding the current paging.
                errorViewManager.show(message, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        NBSActionInstrumentation.onClickEventEnter(v, this);
                        activity.showLoading();
                        loadingData(0);
                        NBSActionInstrumentation.onClickEventExit();
                    }
                });
            }
        });

        task.execute();
    }
}
