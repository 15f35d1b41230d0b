/*
 * Shows a paged list of report detail rows for one of five ranking kinds, chosen by the int
 * "rank_type" extra, which holds a string resource id. onCreate reads the extras, builds the
 * adapter and list wiring for that kind, and then calls loadingData(0). That method hands off to
 * one loader, whose async task callback either reports an error or fills the adapter and the
 * summary views through showEmptyMessage and updateData. The field pageIndex is shared between the
 * callbacks and the pull-up and last-item listeners, which pass it as the next start. The keyword
 * search and the date filter dialog both change the query state and then reload from start 0.
 */
package ue.ykx.report;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshSwipeMenuListView;

import java.util.List;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;

import ue.core.common.asynctask.AsyncTaskCallback;
import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.common.query.FieldFilter;
import ue.core.common.query.FieldFilterParameter;
import ue.core.common.util.DateUtils;
import ue.core.common.util.NumberFormatUtils;
import ue.core.common.util.ObjectUtils;
import ue.core.report.asynctask.LoadBrandRankDetailAsyncTask;
import ue.core.report.asynctask.LoadCustomerGatheringListAsyncTask;
import ue.core.report.asynctask.LoadCustomerOrderListAsyncTask;
import ue.core.report.asynctask.LoadSaleRankDetailAsyncTask;
import ue.core.report.asynctask.LoadSalemanRankDetailAsyncTask;
import ue.core.report.asynctask.result.LoadBrandRankDetailAsyncTaskResult;
import ue.core.report.asynctask.result.LoadCustomerGatheringListAsyncTaskResult;
import ue.core.report.asynctask.result.LoadCustomerOrderListAsyncTaskResult;
import ue.core.report.asynctask.result.LoadSaleRankDetailAsyncTaskResult;
import ue.core.report.asynctask.result.LoadSalemanRankDetailAsyncTaskResult;
import ue.core.report.vo.BrandDetailVo;
import ue.core.report.vo.CountVo;
import ue.core.report.vo.CustomerBrandObjectiveVo;
import ue.core.report.vo.CustomerGatheringVo;
import ue.core.report.vo.CustomerOrderVo;
import ue.core.report.vo.SaleDetailVo;
import ue.core.report.vo.SalemanDetailObjectiveVo;
import ue.core.report.vo.SalemanDetailVo;
import ue.ykx.R;
import ue.ykx.adapter.CommonAdapter;
import ue.ykx.adapter.ViewHolder;
import ue.ykx.base.BaseActivity;
import ue.ykx.order.OrderDetailsActivity;
import ue.ykx.util.AsyncTaskUtils;
import ue.ykx.util.Common;
import ue.ykx.util.DialogUtils;
import ue.ykx.util.EditStatusManager;
import ue.ykx.util.LoadErrorViewManager;
import ue.ykx.util.SearchKeyWordListener;
import ue.ykx.util.ToastUtils;
import ue.ykx.util.YkxFocusChangeListener;

/**
 * Each list row, header row and click listener depends on rankType, so every branch below must be
 * kept in step when a kind is added or changed.
 */
public class RankingDetailsActivity extends BaseActivity implements View.OnClickListener{

	/**
	 * Sent as the target to the sale, customer order, customer receipt and salesman tasks; the
	 * brand task is given rankName instead.
	 */
	private String targetId;
	private String rankName;
	/**
	 * Compared against R.string ids, not against its own constants. When the extra is missing it
	 * is 0, which matches no kind, so no adapter is created and loadingData starts no task.
	 */
	private int rankType;
	/**
	 * Page number sent as start on the next appended load; updateData sets it to 1 after a
	 * first-page load and adds one after each appended page.
	 */
	private int pageIndex;
	private String mKeyword;
	private String salemanId;
	/**
	 * Together with endDate it is turned into filterParameters by DateUtils.backTime; both default
	 * to 0 when the extra is absent.
	 */
	private long mStartTime;
	private long endDate;
	private TextView numView;// 单据品种总数textview
	private TextView totalView;// 销售总量textview
	private TextView amountView;// 销售金额
	private PullToRefreshSwipeMenuListView listView;
	private ListView objectListView;
	private View mHeaderView;
	/**
	 * Holds the single salesman id filter that is wrapped into salemanRangParameter.
	 */
	private FieldFilter[] fieldFilters;
	/**
	 * Kept so that loadingData can tell, by reference, whether filterParameters already starts
	 * with the salesman filter.
	 */
	private FieldFilterParameter salemanRangParameter;
	private LoadErrorViewManager errorViewManager;
	/**
	 * Current filters sent to every load task. The date dialog replaces this array, and the
	 * sale_details branch of loadingData may rebuild it.
	 */
	private FieldFilterParameter[] filterParameters;
	/**
	 * Only the adapter that matches rankType is created; the other four stay null.
	 */
	private CommonAdapter<BrandDetailVo> brandAdapter;
	private CommonAdapter<SaleDetailVo> saleAdapter;
	private CommonAdapter<CustomerOrderVo> customerOrderAdapter;
	private CommonAdapter<CustomerGatheringVo> customerGatheringAdapter;
	private CommonAdapter<SalemanDetailVo> salemanAdapter;
	private EditStatusManager editStatusManager;
		
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// loadIntentExtras must run before initView because every branch of initView reads
		// rankType. showLoading is matched by dismissLoading in each load callback.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ranking_details);
		loadIntentExtras();
		initView();
		showLoading();
		loadingData(0);
	}
	
	//--------------------------------初始化数据部分-------------------------------------------------------------
	
	//加载外部数据
	private void loadIntentExtras() {
		Intent intent = getIntent();
		targetId = intent.getStringExtra("id");
		rankName = intent.getStringExtra("name");
		rankType = intent.getIntExtra("rank_type", 0);
		salemanId = intent.getStringExtra("saleman_id");
		mStartTime = intent.getLongExtra("begin_date", 0);
		endDate = intent.getLongExtra("end_date", 0);
		// The sale_details branch of loadingData reads entries 0 and 1 of this array, so it needs
		// at least two entries.
		filterParameters = DateUtils.backTime(mStartTime, endDate);
	}
	
	private void initView() {
		goneOrder();
		showBackKey();
		// Only these two kinds show the nested objective list, so the header holding it is
		// inflated only for them and stays null otherwise.
		if( rankType == R.string.salesman_sale_details||rankType== R.string.customer_shipment_details){
			mHeaderView = getLayoutInflater().inflate(R.layout.header_ranking_details, null);
			objectListView = (ListView)mHeaderView.findViewById(R.id.lv_ranking_detail_object);
			// With a divider height of 0, setListViewHeight adds nothing for dividers.
			objectListView.setDividerHeight(0);
		}
		initTitleAndSummary();
		// The adapters must exist before initListView attaches them.
		createAdapters();
		initListView();
		// Runs after initListView because EditStatusManager is given listView.
		initEditText();
		
		setViewClickListener(R.id.ob_screen, this);
		// Created last because it also needs listView.
		errorViewManager = new LoadErrorViewManager(this, listView);
	}
	
	/**
	 * Sizes a list that sits inside the header so that it shows every row without scrolling its
	 * own content. Each row is measured unconstrained and the heights are summed, then the
	 * dividers between rows are added. For example, three rows of 40 px with the 0 divider set in
	 * initView give 120 px.
	 */
	public void setListViewHeight(ListView listView){
		ListAdapter adapter = listView.getAdapter();
		if(adapter == null){
			return;
		}
		int totalHeight = 0;
		for (int i = 0; i < adapter.getCount(); i++) {
			// A fresh row view is built for each position, so this costs one getView call per item
			// each time it runs.
			View listItem = adapter.getView(i, null, listView);
			listItem.measure(0, 0);
			totalHeight += listItem.getMeasuredHeight();
		}
		ViewGroup.LayoutParams params = listView.getLayoutParams();
		params.height = totalHeight+(listView.getDividerHeight()*(adapter.getCount()-1));
		 //给listview加上margin
        ((ViewGroup.MarginLayoutParams) params).setMargins(0, 0, 0, 0);
		listView.setLayoutParams(params);
	}
	
	private void initEditText() {
		EditText mFindETSend = (EditText) findViewById(R.id.et_find);
		mFindETSend.addTextChangedListener(new SearchKeyWordListener(this) {

			@Override
			public void searchKeyWord(String word) {
				// Stored so that later page loads also use the keyword. The reload starts from 0
				// so the list is replaced, not appended.
				mKeyword = word;
				loadingData(0);
			}
		});
		mFindETSend.setOnFocusChangeListener(new YkxFocusChangeListener());
		editStatusManager = new EditStatusManager(this, mFindETSend, listView);
	}
	
	@SuppressWarnings("unchecked")
	private void createAdapters() {
		if(rankType == R.string.brand_ranking) {
			brandAdapter = new CommonAdapter<BrandDetailVo>(this, R.layout.item_sell_rank_detail) {
				@Override
				public void convert(int position, ViewHolder holder, BrandDetailVo item) {
					holder.setText(R.id.tv_salseman_name, item.getGoodsName());
					holder.setText(R.id.tv_date, item.getOrderDate());
					holder.setText(R.id.tv_no_colon, item.getCode());
					// Quantity text is the formatted quantity, then the unit, then "(赠)" for a
					// gift. Only when the row is not a gift and has a non-empty package promotion
					// is "(促)" added instead. For example, a gift row with unit 箱 ends in "箱(赠)"
					// even if it also has a promotion.
					holder.setText(R.id.tv_num_colon, NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(item.getSaleQty()) 
							+ ObjectUtils.toString(item.getSaleUnit())
							+ (item.getIsIfGift()? "(赠)" : (StringUtils.isNotEmpty(item.getPackagePromotion()) ? "(促)" : "")));
					holder.setText(R.id.tv_money_colon, item.getMoney());
					holder.setText(R.id.tv_operator_colon, item.getOperatorName());
					holder.setPadding(Common.ITEM_PADDING, getCount());
				}
			};
		} else if(rankType == R.string.sale_details) {
			// Uses the same row layout as the brand rows, but the name slot shows the customer
			// name instead of the goods name.
			saleAdapter = new CommonAdapter<SaleDetailVo>(this, R.layout.item_sell_rank_detail) {
				@Override
				public void convert(int position, ViewHolder holder, SaleDetailVo item) {
					holder.setText(R.id.tv_salseman_name, item.getCustomerName());
					holder.setText(R.id.tv_date, item.getOrderDate());
					holder.setText(R.id.tv_no_colon, item.getCode());
					holder.setText(R.id.tv_num_colon, NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(item.getSaleQty())
							+ ObjectUtils.toString(item.getSaleUnit())
							+ (item.getIsIfGift()? "(赠)" : (StringUtils.isNotEmpty(item.getPackagePromotion()) ? "(促)" : "")));
					holder.setText(R.id.tv_money_colon, item.getMoney());
					holder.setText(R.id.tv_operator_colon, item.getOperatorName());
					holder.setPadding(Common.ITEM_PADDING, getCount());
				}
			};
		} else if(rankType == R.string.customer_receipts_details) {
			// Receipt rows use their own layout, with receipt money, the receiving person and the
			// receipt type in place of quantity and amount.
			customerGatheringAdapter = new CommonAdapter<CustomerGatheringVo>(this, R.layout.item_customer_rank_receipt) {
				@Override
				public void convert(int position, ViewHolder holder, CustomerGatheringVo item) {
					holder.setText(R.id.tv_customer_name, item.getCustomerName());
					holder.setText(R.id.tv_date, item.getReceiptDate());
					holder.setText(R.id.tv_no_colon, item.getCode());
					holder.setText(R.id.tv_rec_colon, item.getReceiptMoney());
					holder.setText(R.id.tv_receipts_person_colon, item.getOperatorName());
					holder.setText(R.id.tv_receipts_way_colon, item.getType());
					holder.setPadding(Common.ITEM_PADDING, getCount());
				}
			};
		} else if(rankType == R.string.customer_shipment_details) {
			customerOrderAdapter = new CommonAdapter<CustomerOrderVo>(this, R.layout.item_customer_rank_saleroom) {
				@Override
				public void convert(int position, ViewHolder holder, CustomerOrderVo item) {
					holder.setText(R.id.tv_customer_name, item.getCustomerName());
					holder.setText(R.id.tv_date, item.getOrderDate());
					holder.setText(R.id.tv_no_colon, item.getCode());
					holder.setText(R.id.tv_total_colon, item.getTotalQty());
					holder.setText(R.id.tv_shipment_colon, item.getReceivableMoney());
					holder.setText(R.id.tv_operator_colon, item.getOperatorName());
					holder.setPadding(Common.ITEM_PADDING, getCount());
				}
			};
		} else if(rankType == R.string.salesman_sale_details){
			// Unlike the other kinds there is no operator field; the amount slot shows the
			// receivable money.
			salemanAdapter = new CommonAdapter<SalemanDetailVo>(this, R.layout.item_salseman_rank_detail) {
				@Override
				public void convert(int position, ViewHolder holder, SalemanDetailVo item) {
					holder.setText(R.id.tv_salseman_name, item.getCustomerName());
					holder.setText(R.id.tv_date, item.getOrderDate());
					holder.setText(R.id.tv_no_colon, item.getCode());
					holder.setText(R.id.tv_total_colon, item.getTotalQty());
					holder.setText(R.id.tv_amount_colon, item.getReceivableMoney());
					holder.setPadding(Common.ITEM_PADDING, getCount());
				}
			};
		}
	}

	private void initListView() {
		listView = (PullToRefreshSwipeMenuListView) findViewById(R.id.lv_ranking_detail);
		// Only the shipment, receipt and salesman kinds open a detail screen on tap; brand and
		// sale rows have no item click listener.
		if(rankType == R.string.brand_ranking) {
			listView.setAdapter(brandAdapter);
		} else if(rankType == R.string.sale_details) {
			listView.setAdapter(saleAdapter);
		} else if(rankType == R.string.customer_shipment_details) {
			// The header goes in before the adapter. With it present, list position 0 is the
			// header and item n is at position n+1, which the click listeners undo.
			listView.addHeaderView(mHeaderView);
			listView.setAdapter(customerOrderAdapter);
			listView.setOnItemClickListener(orderItemClickListener);
		} else if(rankType == R.string.customer_receipts_details) {
			listView.setAdapter(customerGatheringAdapter);
			listView.setOnItemClickListener(gatheringItemClickListener);
		} else if(rankType == R.string.salesman_sale_details) {
			listView.addHeaderView(mHeaderView);
			listView.setAdapter(salemanAdapter); 
			listView.setOnItemClickListener(salemanItemClickListener);
		} 
		// In BOTH mode, pulling down reloads from page 0 and pulling up appends the page in
		// pageIndex. Reaching the last row also requests that same page.
		listView.setMode(PullToRefreshBase.Mode.BOTH);
		listView.setShowBackTop(true);
		listView.setOnRefreshListener(refreshListener);
		listView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
			@Override
			public void onLastItemVisible() {
				loadingData(pageIndex);
			}
		});
	}
	private void initTitleAndSummary() {
		// Kinds that match no branch here keep the default title, but the summary views below are
		// still looked up.
		if(rankType == 0) {
			//标题在外面有付，这里只修改右边
		} else if(rankType == R.string.sale_details || rankType == R.string.brand_ranking) {
			setTitle(R.string.sale_details);
			// Sale and brand details share one title, and both hide the total quantity label and
			// its value.
			findViewById(R.id.tv_total).setVisibility(View.GONE);
			findViewById(R.id.txt_ranking_details_total).setVisibility(View.GONE);
		} else if(rankType == R.string.customer_shipment_details) {
			setTitle(R.string.title_order_list);
		} else if(rankType == R.string.customer_receipts_details) {
			setTitle(R.string.customer_receipts_details);
			findViewById(R.id.tv_total).setVisibility(View.GONE);
			findViewById(R.id.txt_ranking_details_total).setVisibility(View.GONE);
		} else if(rankType == R.string.salesman_sale_details) {
			setTitle(R.string.title_order_list);
		}
		// Looked up for every kind, including the ones whose total view is hidden; updateData
		// still writes into totalView.
		numView = (TextView) findViewById(R.id.txt_ranking_details_num);
		totalView = (TextView) findViewById(R.id.txt_ranking_details_total);
		amountView = (TextView) findViewById(R.id.txt_ranking_details_amount);
	}
	
	//---------------------------------事件监听部分------------------------------------------------
	
	//刷新事件监听部分
	private PullToRefreshBase.OnRefreshListener2<SwipeMenuListView> refreshListener = new PullToRefreshBase.OnRefreshListener2<SwipeMenuListView>() {
		@Override
		public void onPullDownToRefresh(PullToRefreshBase<SwipeMenuListView> refreshView) {
			loadingData(0);
		}
		@Override
		public void onPullUpToRefresh(PullToRefreshBase<SwipeMenuListView> refreshView) {
			loadingData(pageIndex);
		}
	};
	//订单
	private AdapterView.OnItemClickListener orderItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			editStatusManager.cancelEdit();
			// Position 0 is the header row and is ignored; other positions move back by one to
			// find the adapter index.
			if(position != 0){
				Bundle bundle = new Bundle();
				CustomerOrderVo order = customerOrderAdapter.getItem(position - 1);
				if (order != null) {
					bundle.putString("id", order.getOrderId());
					bundle.putBoolean("if_on_line", true);
				}
				// Set even when the row item is null, in which case the detail screen gets no
				// "id".
				bundle.putBoolean("is_sale_collect", true);
				startActivity(OrderDetailsActivity.class, bundle);
			}
		}
	};
	
	//收款单
	private AdapterView.OnItemClickListener gatheringItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			editStatusManager.cancelEdit();
			Bundle bundle = new Bundle();
			// The receipts list has no header, so the position is used directly as the adapter
			// index.
			CustomerGatheringVo gathering = customerGatheringAdapter.getItem(position);
			bundle.putString("id", gathering.getReceiptId());
			bundle.putInt("rank_type", R.string.customer_receipts_list_details);
			startActivity(CustomerReceiptDetailActivity.class, bundle);
		}
	};
	//业务员详情
	private AdapterView.OnItemClickListener salemanItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			editStatusManager.cancelEdit();
			if(position != 0){
				Bundle bundle = new Bundle();
				// Passes the whole row object as a Serializable extra instead of an id, so
				// SaleDetailsActivity reads the details from the extra.
				SalemanDetailVo saleman = salemanAdapter.getItem(position - 1);
				if (saleman != null) {
					bundle.putSerializable("saleman_detail", saleman);
				}
				startActivity(SaleDetailsActivity.class, bundle);
			}
		}
	};
	
	//---------------------------------数据请求部分--------------------------------------------------
	
	private void loadingData(int start) {
		// Sends the request to the loader for rankType. A start of 0 means the first page and a
		// replaced list; any other value is the page to append.
		if(rankType == R.string.brand_ranking) {
			loadBrandRanking(start);
		} else if(rankType == R.string.sale_details) {
			// When a saleman id is given, the filters are rebuilt whenever the saleman filter is
			// not already first. The saleman filter comes first, then the first two parameters of
			// the current filterParameters. The value is written into a static filter on
			// LoadSaleRankDetailAsyncTask.
			if(salemanId != null && filterParameters[0x0] != salemanRangParameter){
				// Example: if backTime gave [a, b], the first load builds [s, a, b]. Later loads
				// see s at index 0 and leave the array alone. If the date dialog then returns [c,
				// d], the next load builds [s2, c, d] with a new wrapper s2.
				fieldFilters = new FieldFilter[0x1];
				FieldFilterParameter[] fieldFilterParameters = filterParameters;
				salemanRangParameter = new FieldFilterParameter();
				LoadSaleRankDetailAsyncTask.salemanIdFieldFilter.setValue(salemanId);
				fieldFilters[0x0] = LoadSaleRankDetailAsyncTask.salemanIdFieldFilter;
				salemanRangParameter.setFieldFilters(fieldFilters);
				filterParameters = new FieldFilterParameter[] { salemanRangParameter, fieldFilterParameters[0x0], fieldFilterParameters[0x1] };
			}
			loadSaleRank(start);
		} else if(rankType == R.string.customer_shipment_details) {
			loadCustomerOrders(start);
		} else if(rankType == R.string.customer_receipts_details) {
			loadCustomerGatherings(start);
		} else if(rankType == R.string.salesman_sale_details) {
			loadSalemanRank(start);
		}
	}
	
	private void loadBrandRanking(final int start) {
		// The brand query is keyed by rankName, not by targetId.
		LoadBrandRankDetailAsyncTask rankDetailAsyncTask = new LoadBrandRankDetailAsyncTask(this, start, mKeyword, rankName, filterParameters, null);
		rankDetailAsyncTask.setAsyncTaskCallback(new AsyncTaskCallback<LoadBrandRankDetailAsyncTaskResult>() {

			@Override
			public void action(LoadBrandRankDetailAsyncTaskResult result){
				// A null result only shows a short loading-failure toast; the error view is not
				// shown in that case.
				if (result != null) {
					if (result.getStatus() != AsyncTaskResult.SUCCESS) {
						handleResultError(result);
					}else{
						List<BrandDetailVo> detailvos =  result.getBrandDetailVos();
						showEmptyMessage(result, detailvos, start);
						updateData(brandAdapter, result.getBrandDetailVos(), result.getCountVos(), start);
					}
				} else {
					ToastUtils.showShort(AsyncTaskUtils.getMessageString(RankingDetailsActivity.this, null, R.string.loading_fail));
				}
				// Runs after every outcome, so the pull indicator and the loading dialog close
				// even when loading fails.
				listView.onRefreshComplete();
				dismissLoading();
			}
		});
		rankDetailAsyncTask.execute();
	}
	
	private void loadSaleRank(final int start) {
		// Uses filterParameters as loadingData last left them, so for this kind the salesman
		// filter is already at the front when a salesman id was given.
		LoadSaleRankDetailAsyncTask saleRankDetailAsyncTask = new LoadSaleRankDetailAsyncTask(this, start, mKeyword, targetId, filterParameters, null);
		saleRankDetailAsyncTask.setAsyncTaskCallback(new AsyncTaskCallback<LoadSaleRankDetailAsyncTaskResult>() {
			@Override
			public void action(LoadSaleRankDetailAsyncTaskResult result){
				if (result != null) {
					if (result.getStatus() != AsyncTaskResult.SUCCESS) {
						handleResultError(result);
					}else{
						showEmptyMessage(result, result.getSaleDetailVos(), start);
						updateData(saleAdapter, result.getSaleDetailVos(), result.getCountVos(), start);
					}
				} else {
					ToastUtils.showShort(AsyncTaskUtils.getMessageString(RankingDetailsActivity.this, null, R.string.loading_fail));
				}
				listView.onRefreshComplete();
				dismissLoading();
			}
		});
		saleRankDetailAsyncTask.execute();
	}
	
	private void loadCustomerOrders(final int start){
		LoadCustomerOrderListAsyncTask customerOrderListAsyncTask = new LoadCustomerOrderListAsyncTask(RankingDetailsActivity.this, start, mKeyword, targetId, filterParameters, null);
		customerOrderListAsyncTask.setAsyncTaskCallback(new AsyncTaskCallback<LoadCustomerOrderListAsyncTaskResult>() {

			@Override
			public void action(LoadCustomerOrderListAsyncTaskResult result) {
				if (result != null) {
					if (result.getStatus() != AsyncTaskResult.SUCCESS) {
						handleResultError(result);
					}else{
						List<CustomerOrderVo> vos = result.getCustomerOrderVos();
						showEmptyMessage(result, vos, start);
						List<CustomerBrandObjectiveVo> objectiveVo = result.getCustomerBrandObjectiveVos();
						// A new adapter replaces the objective list on every successful load,
						// including appended pages. The list is then measured again because its
						// row count may have changed. objectListView exists here because initView
						// inflates the header for this kind.
						CBOAdapter oldAdapter = new CBOAdapter(RankingDetailsActivity.this, objectiveVo, R.layout.item_salseman_rank_object);
						objectListView.setAdapter(oldAdapter);
						setListViewHeight(objectListView);
						updateData(customerOrderAdapter, result.getCustomerOrderVos(), result.getCountVos(), start);
					}
				} else {
					ToastUtils.showShort(AsyncTaskUtils.getMessageString(RankingDetailsActivity.this, null, R.string.loading_fail));
				}
				listView.onRefreshComplete();
				dismissLoading();
			}
		});
		customerOrderListAsyncTask.execute();
	}
	
	private void loadCustomerGatherings(final int start){
		// Receipts run without a header or objective list, so success only updates the adapter and
		// the summary.
		LoadCustomerGatheringListAsyncTask gatheringListAsyncTask = new LoadCustomerGatheringListAsyncTask(RankingDetailsActivity.this, start, mKeyword, targetId, filterParameters, null);
		gatheringListAsyncTask.setAsyncTaskCallback(new AsyncTaskCallback<LoadCustomerGatheringListAsyncTaskResult>() {

			@Override
			public void action(LoadCustomerGatheringListAsyncTaskResult result) {
				if (result != null) {
					if (result.getStatus() != AsyncTaskResult.SUCCESS) {
						handleResultError(result);
					}else{
						showEmptyMessage(result, result.getCustomerGatheringVos(), start);
						updateData(customerGatheringAdapter, result.getCustomerGatheringVos(), result.getCountVos(), start);
					}
				} else {
					ToastUtils.showShort(AsyncTaskUtils.getMessageString(RankingDetailsActivity.this, null, R.string.loading_fail));
				}
				listView.onRefreshComplete();
				dismissLoading();
			}
		});
		gatheringListAsyncTask.execute();
	}
	
	private void loadSalemanRank(final int start) {
		LoadSalemanRankDetailAsyncTask salemanRankDetailAsyncTask = new LoadSalemanRankDetailAsyncTask(this, start, mKeyword, targetId, filterParameters, null);
		salemanRankDetailAsyncTask.setAsyncTaskCallback(new AsyncTaskCallback<LoadSalemanRankDetailAsyncTaskResult>() {
			@Override
			public void action(LoadSalemanRankDetailAsyncTaskResult result){
				if (result != null) {
					if (result.getStatus() != AsyncTaskResult.SUCCESS) {
						handleResultError(result);
					}else{
						List<SalemanDetailVo> vos = result.getSalemanDetailVos();
						showEmptyMessage(result, vos, start);
						List<SalemanDetailObjectiveVo> objectives = result.getSalemanDetailObjectiveVos();
						// Same steps as the customer order load, but with salesman objective rows
						// built by SDOAdapter.
						SDOAdapter oldAdapter = new SDOAdapter(RankingDetailsActivity.this, objectives, R.layout.item_salseman_rank_object);
						objectListView.setAdapter(oldAdapter);
						setListViewHeight(objectListView);
						updateData(salemanAdapter, result.getSalemanDetailVos(), result.getCountVos(), start);
					}
				} else {
					ToastUtils.showShort(AsyncTaskUtils.getMessageString(RankingDetailsActivity.this, null, R.string.loading_fail));
				}
				listView.onRefreshComplete();
				dismissLoading();
			}
		});
		salemanRankDetailAsyncTask.execute();
	}
	
	//如果数据为空，则显示Empty显示
	private void showEmptyMessage(AsyncTaskResult result, List<?> datas, int start) {
		// CollectionUtils.isEmpty is also true for null. The toast only tells the user, and the
		// callers still pass the empty list on to updateData.
		if (CollectionUtils.isEmpty(datas)) {
			if (start == 0) {
				ToastUtils.showShort(AsyncTaskUtils.getMessageString(this, result, R.string.no_data));
			} else {
				ToastUtils.showShort(AsyncTaskUtils.getMessageString(this, result, R.string.no_more_data));
			}
		}
	}
	
	/**
	 * A start of 0 replaces the rows and sets pageIndex to 1; any other start appends and adds
	 * one. For example, the first load sets 1, reaching the end loads start 1 and sets 2, and the
	 * next append uses start 2.
	 */
	private <T>void updateData(CommonAdapter<T> adapter, List<T> datas, List<CountVo> countVos, int start){
		if (start == 0) { 
			pageIndex = 1;
			adapter.notifyDataSetChanged(datas);
		} else {
			pageIndex++;
			adapter.addItems(datas);
		}
		// The summary comes only from the first CountVo; when countVos is null or its first entry
		// is null, the previous numbers stay on screen.
		if(countVos != null && countVos.get(0) != null) {
			numView.setText(String.valueOf(countVos.get(0).getTotalCount()));
			totalView.setText(NumberFormatUtils.formatToSmartGroupThousandDecimal(countVos.get(0).getTotalQty()));
			amountView.setText(NumberFormatUtils.formatToSmartGroupThousandDecimal(countVos.get(0).getTotalMoney()));
		}
		// Hides any error view left by an earlier failed load once data has arrived.
		errorViewManager.hide();
	}

	//--------------------------------消息处理部分-------------------------------------------------
	
	private void handleResultError(AsyncTaskResult result) {
		// AsyncTaskUtils decides how the failure is reported. The error view appears only through
		// loadError, and its retry button reloads from page 0 with the loading dialog shown.
		AsyncTaskUtils.handleMessage(this, result, Common.LOAD, new AsyncTaskUtils.ErrorCallback() {
			@Override
			public void loadError(String message) {
				errorViewManager.show(message, new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						showLoading();
						loadingData(0);
					}
				});
			}
		});
	}

	//----------------------------------事件监听部分------------------------------------------------

	@Override
	public void onClick(View v) {
		// Ends any search-box editing before handling the tap.
		editStatusManager.cancelEdit();
		if (v.getId() == R.id.ob_screen) {
			// The dialog is seeded with the current filters. Its result replaces filterParameters
			// and reloads from the first page; for sale_details this may rebuild the salesman
			// prefix described in loadingData.
			DialogUtils.showDateFiltrateDialog(this, filterParameters, new DialogUtils.SelectDateCallback() {
				@Override
				public void callback(FieldFilterParameter[] selectedFieldFilters) {
					filterParameters = selectedFieldFilters;
					loadingData(0);
				}
			});
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only passes the key to BaseActivity.
		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * Fills the objective rows in the salesman header. As a non-static inner class, its getString
	 * call uses the activity's resources for the percent suffix.
	 */
	private class SDOAdapter extends CommonAdapter<SalemanDetailObjectiveVo>{

		public SDOAdapter(Context context, List<SalemanDetailObjectiveVo> datas, int layoutId) {
			super(context, datas, layoutId);
		}

		@Override
		public void convert(int position, ViewHolder holder, SalemanDetailObjectiveVo item) {
			holder.setText(R.id.tv_details_brand_name,item.getName());
			holder.setText(R.id.tv_shipment_colon,item.getMoney());
			holder.setText(R.id.tv_objective_colon,item.getObjective());
			// The rate is formatted by formatToDecimal and followed by the per_cent string.
			holder.setText(R.id.tv_details_percent,NumberFormatUtils.formatToDecimal(item.getRate()) + getString(R.string.per_cent));
		}
		
	}
	
	/**
	 * Same row layout and fields as SDOAdapter, but for customer brand objectives in the shipment
	 * header.
	 */
	private class CBOAdapter extends CommonAdapter<CustomerBrandObjectiveVo>{

		public CBOAdapter(Context context, List<CustomerBrandObjectiveVo> datas, int layoutId) {
			super(context, datas, layoutId);
		}

		@Override
		public void convert(int position, ViewHolder holder, CustomerBrandObjectiveVo item) {
			holder.setText(R.id.tv_details_brand_name,item.getName());
			holder.setText(R.id.tv_shipment_colon,item.getMoney());
			holder.setText(R.id.tv_objective_colon,item.getObjective());
			holder.setText(R.id.tv_details_percent,NumberFormatUtils.formatToDecimal(item.getRate()) + getString(R.string.per_cent));
		}
		
	}
	
}
