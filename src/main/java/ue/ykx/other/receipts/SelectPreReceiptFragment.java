/*
 * Shows a customer's pre-receipt records in a paged list, lets the user tick records and set how
 * much of each balance to deduct, and returns the ticked records through a callback when the
 * finish button is pressed. onCreateView builds the views and loads page 0. Search text, a changed
 * filter, pull-down refresh, a retry after a load error and a successful activity result all
 * reload from page 0, while reaching the last row or pulling up requests nextPage. The selection
 * map, keyed by record id, is shared by the row renderer, the item click toggle and the amount
 * keyboard callback. customerId must be set before the view is created for the first load to use
 * it.
 */
package ue.ykx.other.receipts;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;

import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshSwipeMenuListView;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSFragmentSession;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;

import ue.core.biz.asynctask.LoadOrderFieldFilterParameterListAsyncTask;
import ue.core.biz.asynctask.LoadPreReceiptFieldFilterParameterListAsyncTask;
import ue.core.biz.asynctask.LoadPreReceiptListAsyncTask;
import ue.core.biz.asynctask.result.LoadPreReceiptListAsyncTaskResult;
import ue.core.biz.vo.PreReceiptVo;
import ue.core.common.query.FieldFilterParameter;
import ue.core.common.util.NumberUtils;
import ue.core.common.util.ObjectUtils;
import ue.core.common.util.SharedPreferencesUtils;
import ue.ykx.R;
import ue.ykx.adapter.CommonAdapter;
import ue.ykx.adapter.ViewHolder;
import ue.ykx.base.BaseActivity;
import ue.ykx.screen.ScreenFragment;
import ue.ykx.screen.ScreenResult;
import ue.ykx.util.EditStatusManager;
import ue.ykx.util.ListAsyncTaskCallback;
import ue.ykx.util.LoadErrorViewManager;
import ue.ykx.util.NumberKeyboardManager;
import ue.ykx.util.ScreenManager;
import ue.ykx.util.SearchKeyWordListener;
import ue.ykx.util.ToastUtils;
import ue.ykx.util.YkxFocusChangeListener;
import ue.ykx.view.NumberKeyboardFragment;

@NBSInstrumented
public class SelectPreReceiptFragment extends BaseActivity.BaseFragment implements View.OnClickListener {
	public NBSTraceUnit _nbs_trace;
	/**
	 * 筛选管理器
	 */
	private ScreenManager screenManager;
	/**
	 * 数字键盘管理器
	 */
	private NumberKeyboardManager numberKeyboardManager;
	/**
	 * 数据加载异常视图管理器
	 */
	private LoadErrorViewManager loadErrorViewManager;
	/**
	 * 编辑状态管理器
	 */
	private EditStatusManager editStatusManager;
	/**
	 * 页数
	 */
	private int nextPage;
	/**
	 * True while a request for a page other than 0 is outstanding, so repeated last-row events do
	 * not start duplicate page loads; page 0 loads neither check nor set it.
	 */
	private boolean loadingMore;
	/**
	 * 客户ID
	 */
	private String customerId;
	/**
	 * 搜索框
	 */
	private EditText searchEditText;
	/**
	 * 预收款单列表视图
	 */
	private PullToRefreshSwipeMenuListView listView;
	/**
	 * 预收款单列表适配器
	 */
	private CommonAdapter<PreReceiptVo> adapter;
	/**
	 * 返回回调
	 */
	private SelectPreReceiptCallback callback;
	/**
	 * 已选预收款单result
	 */
	private Map<String, PreReceiptVo> selectedReceipts;
	/**
	 * 预收款单列表
	 */
	private List<PreReceiptVo> receipts;
	/**
	 * 筛选参数
	 */
	private FieldFilterParameter[] mParams = { LoadOrderFieldFilterParameterListAsyncTask.debtOrderFieldFilterParameter };
	/**
	 * 搜索关键字
	 */
	private String mKeyword;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		NBSFragmentSession.fragmentOnCreateViewBegin(getClass().getName(), "ue.ykx.other.receipts.SelectPreReceiptFragment", container);
		View view = inflater.inflate(R.layout.fragment_select_order, container, false);
		// A map supplied earlier through setSelectDatas is kept, so preselected records show as
		// ticked on the first render.
		if (selectedReceipts == null) {
			selectedReceipts = new HashMap<>();
		}
		initView(view);
		loadingData(0);
		NBSFragmentSession.fragmentOnCreateViewEnd(getClass().getName(), "ue.ykx.other.receipts.SelectPreReceiptFragment");
		return view;
	}

	/**
	 * 初始化视图
	 * @param view
	 */
	private void initView(View view) {
		screenManager = new ScreenManager(getActivity());
		numberKeyboardManager = new NumberKeyboardManager(getActivity());
		this.setTitle(view, R.string.title_select_pre_receipt);
		this.showBackKey(view, this);
		this.goneOrder(view);
		this.goneScreen(view);
		setSize(view, 0.9f, 0.7f);
		// The adapter must exist before initListView hands it to the list, and the list must exist
		// before initSearch and the error view manager, which both receive listView.
		initAdapter();
		initListView(view);
		initSearch(view);
		initClickListeners(view);
		View layoutParent = view.findViewById(R.id.layout_parent);
		loadErrorViewManager = new LoadErrorViewManager(this.getActivity(), layoutParent, listView, true);
	}

	/**
	 * 初始化搜索框
	 * @param view
	 */
	private void initSearch(View view) {
		// The guard attaches the search listener and creates editStatusManager only once per
		// fragment instance.
		if (searchEditText == null) {
			searchEditText = (EditText) view.findViewById(R.id.et_find);
			searchEditText.addTextChangedListener(new SearchKeyWordListener(getActivity()) {
				@Override
				public void searchKeyWord(String keyword) {
					// The keyword is kept in a field so later page loads and reloads keep
					// filtering by it; a new keyword restarts from page 0.
					mKeyword = keyword;
					loadingData(0);
				}
			});
			searchEditText.setOnFocusChangeListener(new YkxFocusChangeListener());
			editStatusManager = new EditStatusManager(getActivity(), view, listView);
		}
	}

	/**
	 * 初始化适配器
	 */
	private void initAdapter() {
		adapter = new CommonAdapter<PreReceiptVo>(getActivity(), R.layout.item_select_pre_receipt) {
			@Override
			public void convert(final int position, ViewHolder viewHolder, final PreReceiptVo receipt) {
				viewHolder.setDate(R.id.txt_pre_receipt_date, receipt.getPreReceiptDate());
				if (StringUtils.isNotEmpty(receipt.getGoodsBrandName())) {
					viewHolder.setText(R.id.txt_brand_name, ObjectUtils.toString(receipt.getGoodsBrandName()));
					viewHolder.getView(R.id.txt_brand_name).setVisibility(View.VISIBLE);
				} else {
					viewHolder.getView(R.id.txt_brand_name).setVisibility(View.GONE);
				}

				viewHolder.setText(R.id.txt_pre_balance_money, receipt.getBalance());
				// The amount is only written for records with a non-zero balance; for a ticked
				// record the copy held in the selection map wins, because records passed in
				// through setSelectDatas are separate objects that may carry a different amount.
				if (NumberUtils.isNotZero(receipt.getBalance())) {
					if (selectedReceipts.containsKey(receipt.getId())) {
						viewHolder.setText(R.id.txt_money, selectedReceipts.get(receipt.getId()).getPreReceiptMoney());
					} else {
						viewHolder.setText(R.id.txt_money, receipt.getPreReceiptMoney());
					}
				}
				if (StringUtils.isNotEmpty(receipt.getRemark())) {
					viewHolder.setText(R.id.txt_remark, receipt.getRemark());
				} else {
					viewHolder.setText(R.id.txt_remark, "");
				}
				viewHolder.setPadding(12, this.getCount());
				// The checkbox reflects membership in the selection map, so every toggle or amount
				// edit needs a data-set refresh to update it.
				if (selectedReceipts.containsKey(receipt.getId())) {
					viewHolder.setImageResource(R.id.iv_check, R.mipmap.checkbox_checked);
				} else {
					viewHolder.setImageResource(R.id.iv_check, R.mipmap.checkbox_unchecked);
				}
				viewHolder.getView(R.id.txt_money).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						NBSActionInstrumentation.onClickEventEnter(v, this);
						SharedPreferencesUtils.putInt(getActivity(), "num", "discount", 0);
						numberKeyboardManager.show(NumberUtils.toBigDecimal("0"), new NumberKeyboardFragment.KeyboardCallback() {
							@Override
							public boolean callback(int type, String text) {
								// Blank or zero input leaves the amount unchanged but still
								// returns true.
								if (StringUtils.isNotBlank(text) && Double.parseDouble(text) != 0) {
									BigDecimal balance = receipt.getBalance();
									BigDecimal inputMoney = NumberUtils.toBigDecimal(ObjectUtils.toString(text));
									// The limit is checked against the absolute balance, so
									// negative balances work too: a balance of -50 gives a limit
									// of 50.
									if (balance.compareTo(NumberUtils.toBigDecimal("0")) == -1) {
										balance = balance.abs();
									}
									// Together the two tests mean the input is greater than the
									// balance; with a limit of 50, input 60 is rejected with a
									// toast and false, while 50 is accepted.
									if (inputMoney.compareTo(balance) != -1 && inputMoney.compareTo(balance) != 0) {
										ToastUtils.showShort("预收抵扣金额不能大于余额");
										return false;
									}
									// The sign of the balance is restored on the entered amount,
									// so with a balance of -50 an input of 30 is stored as -30.
									if (receipt.getBalance().compareTo(NumberUtils.toBigDecimal("0")) == -1) {
										inputMoney = inputMoney.multiply(new BigDecimal(-1));
									}
									receipt.setPreReceiptMoney(inputMoney);
									receipts.set(position, receipt);
									adapter.notifyDataSetChanged(receipts);
									// The map entry is refreshed only for ticked records; an
									// unticked record keeps the edited amount on itself and
									// carries it into the map when it is ticked later.
									if (selectedReceipts.containsKey(receipt.getId())) {
										selectedReceipts.remove(receipt.getId());
										selectedReceipts.put(receipt.getId(), receipt);
									}
								}
								return true;
							}
						});
						NBSActionInstrumentation.onClickEventExit();
					}
				});
			}
		};
	}

	/**
	 * 初始化列表
	 * @param view
	 */
	private void initListView(View view) {
		listView = (PullToRefreshSwipeMenuListView) view.findViewById(R.id.lv_select_order);
		listView.setAdapter(adapter);
		listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		listView.setShowBackTop(true);
		listView.setOnItemClickListener(onItemClickListener);
		listView.setOnRefreshListener(onRefreshListener);
		// Reaching the last visible row requests the next page; loadingData drops the call if a
		// page load is already running.
		listView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
			@Override
			public void onLastItemVisible() {
				loadingData(nextPage);
			}
		});
	}

	/**
	 * 初始化点击监听器
	 * @param view
	 */
	private void initClickListeners(View view) {
		// ob_order, ob_archiving_time and ob_arrears reach onClick but fall to the default branch,
		// so a tap on them only cancels editing.
		this.setViewClickListener(R.id.ob_order, view, this);
		this.setViewClickListener(R.id.ob_screen, view, this);
		this.setViewClickListener(R.id.ob_archiving_time, view, this);
		this.setViewClickListener(R.id.ob_arrears, view, this);
		this.setViewClickListener(R.id.iv_finish, view, this);
	}

	/**
	 * 加载列表数据
	 * @param page
	 */
	private void loadingData(final int page) {
		// Only page loads beyond 0 are guarded; a page 0 reload always starts, even while another
		// request is running.
		if (page != 0) {
			if (loadingMore) {
				return;
			}
			loadingMore = true;
		}
		LoadPreReceiptListAsyncTask task = new LoadPreReceiptListAsyncTask(
				getActivity(), page, customerId, mKeyword, true, null, null);
		task
				.setAsyncTaskCallback(new ListAsyncTaskCallback<LoadPreReceiptListAsyncTaskResult, PreReceiptVo>(
						getActivity(), page) {
					@Override
					public void callback(List<PreReceiptVo> datas, int pages) {
						if (page != 0) {
							// The guard is cleared before the result is checked, so an empty page
							// also allows the next request.
							loadingMore = false;
						}
						// The backing list is updated only when the page returned data, so an
						// empty result keeps the previous list.
						if (CollectionUtils.isNotEmpty(datas)) {
							// Each record with a non-zero balance defaults its deduction amount to
							// the full balance, e.g. a balance of 80 gives an amount of 80.
							for (PreReceiptVo data : datas) {
								if (NumberUtils.isNotZero(data.getBalance())) {
									data.setPreReceiptMoney(data.getBalance());
								}
							}
							if (page == 0 || receipts == null) {
								receipts = datas;
							} else {
								// Copying before appending leaves the list object received for
								// page 0 unchanged.
								receipts = new ArrayList<>(receipts);
								receipts.addAll(datas);
							}
						}
						// Page 0 replaces the adapter contents, even with an empty result, and
						// resets nextPage to 1; later pages append and advance nextPage by the
						// pages value the callback passes, e.g. 1 plus 1 gives 2.
						if (page == 0) {
							adapter.notifyDataSetChanged(datas);
							nextPage = 1;
						} else {
							adapter.addItems(datas);
							nextPage = nextPage + pages;
						}
						listView.onRefreshComplete();
						// The error view is only hidden when rows arrived, so an empty result
						// leaves any earlier error view in place.
						if (CollectionUtils.isNotEmpty(datas)) {
							loadErrorViewManager.hide();
						}
						dismissLoading();
					}
					@Override
					public void loadError(String result) {
						// The retry shows the loading indicator and reloads from page 0.
						loadErrorViewManager.show(result, new View.OnClickListener() {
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

	@Override
	public void onClick(final View view) {
		NBSActionInstrumentation.onClickEventEnter(view, this);
		// Pending edits are cancelled before any click is handled.
		editStatusManager.cancelEdit();
		switch (view.getId()) {
			case R.id.iv_back:
				hideFragment(true);
				break;
			case R.id.iv_finish:
				// Finishing closes the fragment only when a callback is set; the values passed are
				// the live view of the selection map, not a copy.
				if (callback != null) {
					Collection<PreReceiptVo> datas = selectedReceipts.values();
					callback.callback(datas);
					hideFragment(false);
				}
				break;
			case R.id.ob_screen:
				screenManager.show(LoadPreReceiptFieldFilterParameterListAsyncTask.class, mParams,
						new ScreenFragment.ScreenCallback() {
							@Override
							public void callback(ScreenResult screenResult) {
								if (screenResult == null) {
									return;
								}
								// Filter results equal to the current parameters skip the reload.
								if (screenManager.compare(screenResult.getParams(), mParams)) {
									return;
								}
								mParams = screenResult.getParams();
								showLoading();
								loadingData(0);
							}
						});
				break;
			default:
				break;
		}
		NBSActionInstrumentation.onClickEventExit();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A result without the screening_result extra keeps the current filters but still reloads
		// page 0.
		if (resultCode == Activity.RESULT_OK && data != null) {
			ScreenResult result = (ScreenResult) data
					.getSerializableExtra("screening_result");
			if (result != null) {
				mParams = result.getParams();
			}
			loadingData(0);
		}
	}

	/**
	 * 设置客户ID
	 * @param customerId
	 */
	public void setCustomerId(String customerId) {
		this.customerId = customerId;
	}

	/**
	 * 设置回调
	 * @param callback
	 */
	public void setCallback(SelectPreReceiptCallback callback) {
		this.callback = callback;
	}

	/**
	 * 设置已选数据
	 * @param selectedReceipts
	 */
	public void setSelectDatas(Collection<PreReceiptVo> selectedReceipts) {
		// A fresh map replaces the old selection rather than merging into it; null records and
		// records without an id are skipped, and for a duplicate id the later record wins.
		Map<String,PreReceiptVo> selectMap = new HashMap<>();
		if (CollectionUtils.isNotEmpty(selectedReceipts)) {
			for (PreReceiptVo receiptVo : selectedReceipts) {
				if(receiptVo == null || receiptVo.getId() == null){
					continue;
				}
				selectMap.put(receiptVo.getId(),receiptVo);
			}
		}
		this.selectedReceipts = selectMap;
	}

	/**
	 * 选择监听器
	 */
	private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(final AdapterView<?> parent, View view, int position, long id) {
			NBSActionInstrumentation.onItemClickEnter(view, position, this);
			// The adapter's own record object is stored, so an amount already edited on that row
			// travels with it into the selection.
			PreReceiptVo item = adapter.getItem(position);

			if(selectedReceipts.containsKey(item.getId())){
				selectedReceipts.remove(item.getId());
			}else{
				selectedReceipts.put(item.getId(),item);
			}
			// Re-rendering the rows redraws the checkboxes, which are read from the selection map.
			adapter.notifyDataSetChanged(receipts);
			NBSActionInstrumentation.onItemClickExit();
		}
	};

	/**
	 * 刷新监听器
	 */
	private PullToRefreshBase.OnRefreshListener2<SwipeMenuListView> onRefreshListener = new PullToRefreshBase.OnRefreshListener2<SwipeMenuListView>() {
		@Override
		public void onPullDownToRefresh(PullToRefreshBase<SwipeMenuListView> refreshView) {
			// Pull-down reloads page 0; pull-up goes through the same nextPage path as the
			// last-row listener.
			loadingData(0);
		}

		@Override
		public void onPullUpToRefresh(PullToRefreshBase<SwipeMenuListView> refreshView) {
			loadingData(nextPage);
		}
	};

	/**
	 * 选择预收款单返回回调
	 */
	public interface SelectPreReceiptCallback {
		/**
		 * 点击完成后的回调
		 * @param result 已选预收款单result
		 */
		void callback(Collection<PreReceiptVo> result);
	}

	/**
	 * Each lifecycle override wraps the matching super call with the instrumentation session calls
	 * for this fragment class.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		NBSTraceEngine.startTracingInFragment(getClass().getName());
		super.onCreate(savedInstanceState);
		NBSFragmentSession.fragmentOnCreateEnd(getClass().getName());
	}

	@Override
	public void onPause() {
		NBSFragmentSession.getInstance().fragmentSessionPause(getClass().getName(), this.isVisible());super.onPause();
	}

	@Override
	public void onResume() {
		NBSFragmentSession.fragmentSessionResumeBegin(getClass().getName(), "ue.ykx.other.receipts.SelectPreReceiptFragment");super.onResume();
		NBSFragmentSession.fragmentSessionResumeEnd(getClass().getName(),"ue.ykx.other.receipts.SelectPreReceiptFragment");
	}

	@Override
	public void onStart() {
		NBSFragmentSession.getInstance().fragmentSessionStarted(getClass().getName(), "ue.ykx.other.receipts.SelectPreReceiptFragment");super.onStart();
		NBSFragmentSession.fragmentStartEnd(getClass().getName(),"ue.ykx.other.receipts.SelectPreReceiptFragment");
	}
}
