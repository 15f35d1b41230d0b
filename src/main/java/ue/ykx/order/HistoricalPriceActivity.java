/*
 * Shows a customer's past sale prices for one goods item in a list that can be paged and sorted.
 * onCreate reads the goods, customer and current price from the intent, builds the header, list
 * and sort buttons, then starts a network check whose result is stored and handed to the load
 * task. Page-0 loads replace the adapter's rows and reset the next page to 1, while pull-up loads
 * append rows and advance the page by the attachResult the callback reports. Tapping a sort button
 * swaps sortOrders and reloads from page 0, and every load recomputes minPrice for row
 * highlighting.
 */
package ue.ykx.order;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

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
import java.util.List;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;

import ue.core.biz.asynctask.LoadHistoryPriceListAsyncTask;
import ue.core.biz.asynctask.result.LoadHistoryPriceListAsyncTaskResult;
import ue.core.biz.entity.OrderDtl;
import ue.core.biz.vo.HistoryPriceVo;
import ue.core.common.query.FieldOrder;
import ue.core.common.util.NetworkUtils;
import ue.core.common.util.NumberFormatUtils;
import ue.ykx.R;
import ue.ykx.adapter.CommonAdapter;
import ue.ykx.adapter.ViewHolder;
import ue.ykx.base.BaseActivity;
import ue.ykx.util.HistoricalPriceListAsyncTaskCallback;
import ue.ykx.util.LoadErrorViewManager;
import ue.ykx.util.OrderViewAnimation;
import ue.ykx.util.Utils;
import ue.ykx.view.OrderButton;

@NBSInstrumented
public class HistoricalPriceActivity extends BaseActivity implements View.OnClickListener {
    public NBSTraceUnit _nbs_trace;

    /* control */
    private PullToRefreshSwipeMenuListView listView;
    private CommonAdapter<HistoryPriceVo> adapter;
    private View orderLayout;

    private OrderViewAnimation orderViewAnimation;
    private OrderButton selectedOrderButton;
    private LoadErrorViewManager loadErrorViewManager;

    /* params */
    private FieldOrder[] sortOrders = null;
    private String customerId;
    private String goodsId;
    private String goodsName;
    private String priceSourceText;
    private String price;
    /**
     * Next page to request on pull-up; reset to 1 after each page-0 load and advanced by
     * attachResult after each append.
     */
    private int pageIndex;
    /**
     * Result of getMinPrice after the latest load; rows whose sale price equals it get the
     * highlighted background.
     */
    private BigDecimal minPrice;
    /**
     * Result of the most recent network check; pull-up loads reuse it without checking again.
     */
    private boolean networkAccessible;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(this.getClass().getName());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_historical_price);

        // initData must run before initView, because fillHeaderViews reads goodsName,
        // priceSourceText and price, which are set here.
        initData();
        initView();
        // The loading indicator shown here is dismissed in the load callback once the first page
        // arrives.
        showLoading();
        checkNetworkAndLoad(0);

        NBSAppInstrumentation.activityCreateEndIns();
    }

    private void initData() {
        Intent intent = getIntent();
        customerId = intent.getStringExtra("customer_id");
        goodsId = intent.getStringExtra("goods_id");
        goodsName = intent.getStringExtra("goods_name");
        // The serialized enum is turned into its label string once, here, for the header.
        priceSourceText = getPriceSourceText((OrderDtl.PriceSource) intent.getSerializableExtra("price_source"));
        price = intent.getStringExtra("price");
    }

    private String getPriceSourceText(OrderDtl.PriceSource priceSource) {
        // A null priceSource and undefinedPrice both keep this default label.
        int priceSourceId = R.string.undefined_price_colon;
        if (priceSource != null) {
            switch (priceSource) {
                case undefinedPrice:
                    break;
                case normalPrice:
                    priceSourceId = R.string.normal_price_colon;
                    break;
                case promotionPrice:
                    priceSourceId = R.string.promotion_price_colon;
                    break;
                case negotiatedPrice:
                    priceSourceId = R.string.negotiated_price_colon;
                    break;
                default:
                    priceSourceId = 0;
                    break;
            }
        }
        return getString(priceSourceId);
    }

    private void initView() {
        setTitle(R.string.historical_price);
        showBackKey();
        fillHeaderViews();
        findOrderLayout();
        initDefaultSort();
        // initAdapter must come before initListView, which attaches the adapter; the error view
        // manager is built after both because it needs listView.
        initAdapter();
        initListView();
        initClick();

        loadErrorViewManager = new LoadErrorViewManager(this, listView);
    }

    private void fillHeaderViews() {
        TextView txtGoodsName = (TextView) findViewById(R.id.txt_goods_name);
        TextView txtPrice = (TextView) findViewById(R.id.txt_price);

        txtGoodsName.setText(goodsName);
        txtPrice.setText(priceSourceText);
        // append keeps the label already set and adds the price after it, so one TextView shows
        // the label followed by the price.
        txtPrice.append(price);
    }

    private void findOrderLayout() {
        orderLayout = findViewById(R.id.layout_order);
    }

    private void initDefaultSort() {
        // Date descending is the starting sort; the date button is marked selected and remembered
        // so that a later sort tap can switch it off.
        sortOrders = LoadHistoryPriceListAsyncTask.orderDateDescOrders;

        OrderButton orderButton = (OrderButton) findViewById(R.id.ob_date);
        orderButton.orderSelectOn(R.mipmap.arrow_desc);
        orderButton.setChecked(true);
        selectedOrderButton = orderButton;
    }

    private void initAdapter() {
        adapter = new CommonAdapter<HistoryPriceVo>(this, R.layout.item_historical_price) {
            @Override
            public void convert(int position, ViewHolder viewHolder, HistoryPriceVo historyPriceVo) {
                viewHolder.setDate(R.id.txt_date, historyPriceVo.getOrderDate());
                // An empty or null unit becomes an empty string, so string concatenation never
                // prints null after the quantity.
                String unit = StringUtils.isNotEmpty(historyPriceVo.getSaleUnit()) ? historyPriceVo.getSaleUnit() : "";
                viewHolder.setText(R.id.txt_number, NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(historyPriceVo.getSaleQty()) + unit);
                viewHolder.setText(R.id.txt_price, Utils.addTag(HistoricalPriceActivity.this, historyPriceVo));
                viewHolder.setText(R.id.txt_money, historyPriceVo.getMoney());
                // compareTo is used instead of equals, so 10.0 and 10.00 count as equal; if either
                // value is null, the row gets the normal background.
                if (historyPriceVo.getSalePrice() != null && minPrice != null && historyPriceVo.getSalePrice().compareTo(minPrice) == 0) {
                    viewHolder.setBackground(R.id.layout_back, R.color.gift_order);
                } else {
                    viewHolder.setBackground(R.id.layout_back, R.color.main_background);
                }
            }
        };
    }

    private void initListView() {
        listView = (PullToRefreshSwipeMenuListView) findViewById(R.id.lv_historical_price);
        // BOTH enables pull-down, which reloads page 0 after a fresh network check, and pull-up,
        // which loads the stored pageIndex.
        listView.setMode(PullToRefreshBase.Mode.BOTH);
        listView.setOnItemClickListener(itemClickListener);
        listView.setOnRefreshListener(refreshListener);
        listView.setAdapter(adapter);
    }

    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            NBSActionInstrumentation.onItemClickEnter(view, position, this);
            NBSActionInstrumentation.onItemClickExit();
        }
    };

    private PullToRefreshBase.OnRefreshListener2<SwipeMenuListView> refreshListener = new PullToRefreshBase.OnRefreshListener2<SwipeMenuListView>() {
        @Override
        public void onPullDownToRefresh(PullToRefreshBase<SwipeMenuListView> refreshView) {
            checkNetworkAndLoad(0);
        }

        @Override
        public void onPullUpToRefresh(PullToRefreshBase<SwipeMenuListView> refreshView) {
            // Unlike pull-down, this does no new network check: the stored networkAccessible flag
            // is reused.
            loadingData(pageIndex);
        }
    };

    private void checkNetworkAndLoad(int pageIndex) {
        new NetworkStatusTask(pageIndex).execute();
    }

    private void loadingData(final int pageIndex) {
        // The pageIndex parameter shadows the field; the callback uses the parameter to choose
        // between replacing and appending, and writes the field through
        // HistoricalPriceActivity.this.
        LoadHistoryPriceListAsyncTask asyncTask = new LoadHistoryPriceListAsyncTask(this, pageIndex, customerId, goodsId, networkAccessible, sortOrders);
        asyncTask.setAsyncTaskCallback(new HistoricalPriceListAsyncTaskCallback<LoadHistoryPriceListAsyncTaskResult, HistoryPriceVo>(this, pageIndex) {
            @Override
            public void callback(List<HistoryPriceVo> historyPriceVos, int attachResult) {
                // Example: a page-0 load sets the field to 1; a pull-up then requests page 1, and
                // with an attachResult of 1 the field becomes 2.
                if (pageIndex == 0) {
                    adapter.notifyDataSetChanged(historyPriceVos);
                    HistoricalPriceActivity.this.pageIndex = 1;
                } else {
                    adapter.addItems(historyPriceVos);
                    HistoricalPriceActivity.this.pageIndex += attachResult;
                }
                // Recomputed after each replace or append, so rows bound from now on are compared
                // against the new value.
                minPrice = getMinPrice();
                listView.onRefreshComplete();
                // The error view is hidden only when rows arrived; an empty result leaves it as it
                // was.
                if (CollectionUtils.isNotEmpty(historyPriceVos)) {
                    loadErrorViewManager.hide();
                }
                dismissLoading();
            }
        });
        asyncTask.execute();
    }

    /**
     * Checks network reachability off the UI thread, then on the UI thread stores the flag and
     * starts the load for the page given at construction.
     */
    private class NetworkStatusTask extends AsyncTask<Void, Void, Boolean> {
        private int pageIndex;

        public NetworkStatusTask(int pageIndex) {
            this.pageIndex = pageIndex;
        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            return NetworkUtils.isAccessable(HistoricalPriceActivity.this);
        }

        @Override
        protected void onPostExecute(Boolean isNetworkAccessible) {
            onNetworkChecked(isNetworkAccessible);
        }

        protected void onNetworkChecked(Boolean isNetworkAccessible) {
            // Stored before loadingData because the load task is built with this flag.
            networkAccessible = isNetworkAccessible;
            loadingData(pageIndex);
        }
    }

    private void initClick() {
        setViewClickListener(R.id.ob_order, this);
        setViewClickListener(R.id.ob_date, this);
        setViewClickListener(R.id.ob_number, this);
        setViewClickListener(R.id.ob_price, this);
        setViewClickListener(R.id.ob_money, this);
    }

    @Override
    public void onClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v, this);
        switch (v.getId()) {
            case R.id.ob_order:
                // Created lazily on the first tap and reused afterwards, bound to the order
                // layout, the list and the button that was first clicked.
                if (orderViewAnimation == null) {
                    orderViewAnimation = new OrderViewAnimation(orderLayout, listView, (OrderButton) v);
                }
                orderViewAnimation.switchVisility();
                break;
            default:
                // Any other OrderButton changes the sort; views that are not OrderButtons are
                // ignored.
                if (v instanceof OrderButton) {
                    applySortOrder((OrderButton) v);
                }
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    private void applySortOrder(OrderButton orderButton) {
        final int iconResId;
        // A checked button selects descending order with the down arrow, an unchecked one selects
        // ascending order with the up arrow, and an id not listed leaves sortOrders unchanged.
        if (orderButton.isChecked()) {
            iconResId = R.mipmap.arrow_desc;
            //   降序
            switch (orderButton.getId()) {
                case R.id.ob_date:
                    sortOrders = LoadHistoryPriceListAsyncTask.orderDateDescOrders;
                    break;
                case R.id.ob_number:
                    sortOrders = LoadHistoryPriceListAsyncTask.saleQtyDescOrders;
                    break;
                case R.id.ob_price:
                    sortOrders = LoadHistoryPriceListAsyncTask.salePriceDescOrders;
                    break;
                case R.id.ob_money:
                    sortOrders = LoadHistoryPriceListAsyncTask.moneyDescOrders;
                    break;
            }
        } else {
            //  升序
            iconResId = R.mipmap.arrow_asc;
            switch (orderButton.getId()) {
                case R.id.ob_date:
                    sortOrders = LoadHistoryPriceListAsyncTask.orderDateAscOrders;
                    break;
                case R.id.ob_number:
                    sortOrders = LoadHistoryPriceListAsyncTask.saleQtyAscOrders;
                    break;
                case R.id.ob_price:
                    sortOrders = LoadHistoryPriceListAsyncTask.salePriceAscOrders;
                    break;
                case R.id.ob_money:
                    sortOrders = LoadHistoryPriceListAsyncTask.moneyAscOrders;
                    break;
            }
        }
        // Only a different, previously selected button is switched off; tapping the same button
        // just updates its arrow.
        if (selectedOrderButton != null && !selectedOrderButton.equals(orderButton)) {
            selectedOrderButton.orderSelectOff();
        }
        orderButton.orderSelectOn(iconResId);
        selectedOrderButton = orderButton;
        showLoading();
        // A sort change restarts at page 0 after a fresh network check, so the list is replaced,
        // not appended to.
        checkNetworkAndLoad(0);
    }

	
	
	/**
	 * This override and the lifecycle overrides below only wrap the superclass calls with NBS
	 * instrumentation hooks.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		NBSActionInstrumentation.onKeyDownAction(keyCode, this.getClass().getName());
		return super.onKeyDown(keyCode, event);
	}


	@Override
	protected void onRestart() {
		NBSAppInstrumentation.activityRestartBeginIns(this.getClass().getName());
		super.onRestart();
		NBSAppInstrumentation.activityRestartEndIns();
	}


	@Override
	protected void onResume() {
		NBSAppInstrumentation.activityResumeBeginIns(this.getClass().getName());
		super.onResume();
		NBSAppInstrumentation.activityResumeEndIns();
	}


	@Override
	protected void onStart() {
		NBSApplicationStateMonitor.getInstance().activityStarted(this.getClass().getName());
		super.onStart();
		NBSAppInstrumentation.activityStartEndIns();
	}


	@Override
	protected void onStop() {
		NBSApplicationStateMonitor.getInstance().activityStopped(this.getClass().getName());
		super.onStop();
	}
}
