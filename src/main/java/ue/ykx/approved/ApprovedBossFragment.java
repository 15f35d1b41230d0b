/*
 * Loads a paged list of approval items (UnApprovedItemVo) and shows it in a pull-to-refresh list
 * with swipe actions. Every load goes through loadingData, which combines the shared search
 * keyword, filter parameters (mParams) and sort order (orders), and either replaces the list (page
 * 0) or appends to it. Swiping an item shows approve or reject buttons that call
 * ProcessUnApprovedItmeAsyncTask, or DeleteInnerFeeAsyncTask for inner-fee items when the
 * innerFeeApprovable setting is off. That setting is loaded once at creation and decides which
 * buttons the menu offers. Tapping an item opens a detail screen, and an OK result reloads page 0.
 */
package ue.ykx.approved;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;

import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuItem;
import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshSwipeMenuListView;

import java.util.List;

import org.apache.commons.lang3.BooleanUtils;

import ue.core.bas.asynctask.LoadSettingDetailAsyncTask;
import ue.core.bas.asynctask.result.LoadSettingDetailAsyncTaskResult;
import ue.core.bas.entity.Setting;
import ue.core.biz.asynctask.DeleteInnerFeeAsyncTask;
import ue.core.biz.asynctask.LoadUnApprovedItemFieldFilterParameterListAsyncTask;
import ue.core.biz.asynctask.LoadUnApprovedItemListAsyncTask;
import ue.core.biz.asynctask.ProcessUnApprovedItmeAsyncTask;
import ue.core.biz.asynctask.result.LoadUnApprovedItemListAsyncTaskResult;
import ue.core.biz.vo.UnApprovedItemVo;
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
import ue.ykx.customer.CustomerDetailsActivity;
import ue.ykx.order.OrderDetailsActivity;
import ue.ykx.other.fee.FeeDetailsActivity;
import ue.ykx.other.fee.InsiderFeeDetailsActivity;
import ue.ykx.screen.ScreenFragment;
import ue.ykx.screen.ScreenResult;
import ue.ykx.util.AsyncTaskUtils;
import ue.ykx.util.BadgeUtils;
import ue.ykx.util.Common;
import ue.ykx.util.DialogUtils;
import ue.ykx.util.EditStatusManager;
import ue.ykx.util.ListAsyncTaskCallback;
import ue.ykx.util.LoadErrorViewManager;
import ue.ykx.util.OrderViewAnimation;
import ue.ykx.util.ScreenInfo;
import ue.ykx.util.ScreenManager;
import ue.ykx.util.SearchKeyWordListener;
import ue.ykx.util.ToastUtils;
import ue.ykx.util.UserManager;
import ue.ykx.util.Utils;
import ue.ykx.util.YkxFocusChangeListener;
import ue.ykx.view.OrderButton;

/**
 * 老板端我处理的审批列表
 */
public class ApprovedBossFragment extends BaseActivity.BaseFragment implements View.OnClickListener {
	/**
	 * Created in initSearch with the list view; item clicks call cancelEdit on it before opening a
	 * detail screen.
	 */
	private EditStatusManager editStatusManager;
	private PullToRefreshSwipeMenuListView listView;
	private CommonAdapter<UnApprovedItemVo> adapter;
	private View orderLayout;
	private OrderButton selectedOrderButton;
	private OrderViewAnimation orderViewAnimation;
	/**
	 * Index of the next page to request. It is reset to 1 after every page-0 load and grows by the
	 * callback's nextPage value after each appended page.
	 */
	private int nextPage;
	// True while a next-page request is running
	private boolean loadingNextPage;
	/**
	 * Current sort order passed to every load. It starts as date descending in initOrderButton and
	 * is replaced only by applyOrder.
	 */
	private FieldOrder[] orders;
	private String mKeyword;
	/**
	 * Filter parameters sent with every load. They start as the single default unapproved-item
	 * parameter and are replaced only when the filter screen returns different ones.
	 */
	private FieldFilterParameter[] mParams = {LoadUnApprovedItemFieldFilterParameterListAsyncTask.unApprovedItemFieldFilterParameter};
	private LoadErrorViewManager loadErrorViewManager;
	private ScreenManager screenManager;
	/**
	 * Stays false until the canApplyInnerFeeandApprove setting loads with a true value. It decides
	 * whether inner-fee items get a consent button and what their first swipe button does.
	 */
	private boolean innerFeeApprovable=false;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The views must exist before any load starts, because both load callbacks touch the
		// adapter, the list view and the error view manager.
		ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.fragment_boss_approved, container, false);
		initViews(rootView);
		// The settings load and the first list load run at the same time, and each callback calls
		// dismissLoading.
		loadingSettingData();
		showLoading();
		loadingData(0);

		//设置应用未读消息为0
		UserManager.setNum(0);
		BadgeUtils.resetBadgeCount(getActivity(), R.mipmap.icon_logo);
		return rootView;
	}

	/**
	 * 初始化上方相关控件
	 *
	 * @param view
	 */
	private void initViews(View view) {
		// The order matters: the adapter is set on the list view in initListView, and initSearch
		// and LoadErrorViewManager both take listView, so they must run after initListView.
		screenManager=new ScreenManager(getActivity());
		initOrderButton(view);
		initAdapter();
		initListView(view);
		initSearch(view);
		initOrderLayout(view);
		initOrderButtons(view);
		loadErrorViewManager=new LoadErrorViewManager(getActivity(),view,listView);
	}

	/**
	 * 初始化默认排序
	 */
	private void initOrderButton(View view) {
		// The default sort matches the time button, which is shown checked with a descending
		// arrow.
		orders =LoadUnApprovedItemListAsyncTask.dateDescOrders;
		OrderButton orderButton= (OrderButton) view.findViewById(R.id.ob_time);
		orderButton.orderSelectOn(R.mipmap.arrow_desc);
		orderButton.setChecked(true);
		this.selectedOrderButton =orderButton;
	}

	/**
	 * 初始化Adapter
	 */
	private void initAdapter() {
		adapter = new CommonAdapter<UnApprovedItemVo>(getActivity(), R.layout.item_boss_approved) {
			@Override
			public void convert(int position, ViewHolder helper, UnApprovedItemVo item) {
				helper.setText(R.id.txt_proposer, item.getApplicant());
				helper.setText(R.id.txt_type, getTypeString(item.getType()));
				helper.setText(R.id.txt_status, Utils.getUnApprovedItemStatus(getActivity(), item.getStatus()));
				// Customer applications show only the customer name. Other types show customer
				// name, fee name and the amount formatted with thousand grouping followed by 元.
				if (item.getType()!=null&&item.getType().equals(UnApprovedItemVo.Type.customerApply)){
					helper.setText(R.id.txt_details, ObjectUtils.toString(item.getCustomerName()));
				}else {
					helper.setText(R.id.txt_details, item.getCustomerName() + "  " + item.getFeeName() + " " + NumberFormatUtils.formatToSmartGroupThousandDecimal(item.getMoney()) + "元  ");
				}
				helper.setText(R.id.txt_time, DateFormatUtils.format(item.getApplyDate()));
			}

			// Maps an item type to a string resource id, returning 0 for a type with no case.
			public int getTypeString(UnApprovedItemVo.Type type) {
				switch (type) {
					case oweGoodsOrder:
						return R.string.unapproved_item_type_owe_goods_order;
					case beginSalesOrder:
						return R.string.unapproved_item_type_begin_sales_order;
					case returnOrder:
						return R.string.unapproved_item_type_return_order;
					case salesOrder:
						return R.string.unapproved_item_type_sales_order;
					case allowancesOrder:
						return R.string.unapproved_item_type_allowances_order;
					case beddingOrder:
						return R.string.unapproved_item_type_bedding_order;
					case feeApply:
						return R.string.unapproved_item_type_fee_apply;
					case deliveryGoodsOrder:
						return R.string.unapproved_item_type_deliver_goods_order;
					case innerFeeApply:
						return R.string.unapproved_item_type_inner_fee_apply;
					case customerApply:
						return R.string.unapproved_item_type_customer_apply;
				}
				return 0;
			}
		};
	}

	/**
	 * 初始化ListView
	 *
	 * @param view
	 */
	private void initListView(View view) {
		listView = (PullToRefreshSwipeMenuListView) view.findViewById(R.id.lv_eaa);
		listView.setAdapter(adapter);
		// BOTH enables pull-down, which reloads page 0, and pull-up, which loads nextPage.
		// Reaching the last item also requests nextPage, and loadingData drops that request while
		// another next-page load is pending.
		listView.setMode(PullToRefreshBase.Mode.BOTH);
		listView.setShowBackTop(true);
		listView.setMenuCreator(mSwipeMenuCreator);
		listView.setOnMenuItemClickListener(mOnMenuItemClickListener);
		listView.setOnItemClickListener(onItemClickListener);
		listView.setOnRefreshListener(refreshListener);
		listView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
			@Override
			public void onLastItemVisible() {
				loadingData(nextPage);
			}
		});
	}

	private PullToRefreshBase.OnRefreshListener2<SwipeMenuListView> refreshListener = new PullToRefreshBase.OnRefreshListener2<SwipeMenuListView>() {
		@Override
		public void onPullDownToRefresh(PullToRefreshBase<SwipeMenuListView> refreshView) {
			loadingData(0);
		}

		@Override
		public void onPullUpToRefresh(PullToRefreshBase<SwipeMenuListView> refreshView) {
			loadingData(nextPage);
		}
	};


	private SwipeMenuCreator mSwipeMenuCreator = new SwipeMenuCreator() {
		@Override
		public void create(SwipeMenu menu, int position) {
			// A menu is built only for items whose status is unApproved; other rows get an empty
			// menu. Resulting buttons: an inner fee with permission gets consent and reject; an
			// inner fee without permission gets only reject; a customer application gets only
			// consent; every other type gets consent and reject.
			final UnApprovedItemVo item = adapter.getItem(position);
			if (item.getStatus().equals(UnApprovedItemVo.Status.unApproved)) {
				SwipeMenuItem openItem4 = new SwipeMenuItem(getActivity().getApplicationContext());
				openItem4.setWidth(ScreenInfo.dpCpx(Common.SWIPE_WIDTH));
				openItem4.setTitle(R.string.consent);
				openItem4.setTitleSize(Common.SWIPE_SIZE);
				openItem4.setTitleColor(Color.WHITE);
				openItem4.setBackground(R.color.selected_color4);
				//内部费用审核权限判断
				if (UnApprovedItemVo.Type.innerFeeApply.equals(item.getType())&&innerFeeApprovable){
					menu.addMenuItem(openItem4);
				}else if (!UnApprovedItemVo.Type.customerApply.equals(item.getType())&&!UnApprovedItemVo.Type.innerFeeApply.equals(item.getType())){
					menu.addMenuItem(openItem4);
				}
				SwipeMenuItem openItem = new SwipeMenuItem(getActivity().getApplicationContext());
				openItem.setWidth(ScreenInfo.dpCpx(Common.SWIPE_WIDTH));
				openItem.setTitle(R.string.reject);
				openItem.setTitleSize(Common.SWIPE_SIZE);
				openItem.setTitleColor(Color.WHITE);
				openItem.setBackground(R.color.delete_back);
				if (UnApprovedItemVo.Type.customerApply.equals(item.getType())){
					menu.addMenuItem(openItem4);
				}else menu.addMenuItem(openItem);
			}
		}
	};

	private SwipeMenuListView.OnMenuItemClickListener mOnMenuItemClickListener = new SwipeMenuListView.OnMenuItemClickListener() {
		@Override
		public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
			// Works out the type sent to the server. Allowances, delivery and bedding orders are
			// processed as salesOrder; types without a case keep their own type.
			final UnApprovedItemVo item = adapter.getItem(position);
			final String itemId = item.getItemId();
			UnApprovedItemVo.Type type = item.getType();
			switch (item.getType()) {
				case customerApply:
					type = item.getType();
					break;
				case allowancesOrder:
				case deliveryGoodsOrder:
				case beddingOrder:
					type = UnApprovedItemVo.Type.salesOrder;
					break;
				case innerFeeApply:
				case feeApply:
					type = item.getType();
					break;
			}

			final UnApprovedItemVo.Type itemType = type;
			// index is the button's position in the menu built above. An inner-fee item without
			// permission has its single reject-titled button at index 0, which triggers
			// deleteInnerFee with no confirmation dialog. A customer application's only button,
			// consent, is also index 0.
			switch (index) {
				case 0:
					//同意
					if (type != null && UnApprovedItemVo.Type.innerFeeApply.equals(type) && (!innerFeeApprovable)){
						deleteInnerFee(itemId);
					}else DialogUtils.showDialog(getActivity(), R.string.consent, getString(R.string.dialog_consent), R.string.yes, R.string.deny, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Approve and reject differ only in the handleType string passed to
							// process.
							process(itemId, itemType, "approve");
						}
					});
					break;
				case 1:
					//拒绝
					DialogUtils.showDialog(getActivity(), R.string.reject, getString(R.string.dialog_rejected), R.string.yes, R.string.deny, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							process(itemId, itemType, "reject");
						}
					});
					break;
			}

			return false;
		}
	};


	/**
	 * Sends the approve or reject request. On failure, the result is handled with the Common.LOAD
	 * code; on success, a toast is built from the result with operation_complete as its string. A
	 * page-0 reload is started right after execute, not from the callback.
	 */
	private void process(String id, UnApprovedItemVo.Type type, String handleType) {
		ProcessUnApprovedItmeAsyncTask asyncTask = new ProcessUnApprovedItmeAsyncTask(getActivity(), id, type, handleType);
		asyncTask.setAsyncTaskCallback(new AsyncTaskCallback() {
			@Override
			public void action(AsyncTaskResult result) {
				if (result.getStatus() != AsyncTaskResult.SUCCESS) {
					AsyncTaskUtils.handleMessage(getActivity(), result, Common.LOAD);
				} else {
					ToastUtils.showShort(AsyncTaskUtils.getMessageString(getActivity(), result, R.string.operation_complete));
				}
			}
		});
		asyncTask.execute();
		loadingData(0);
	}

	/**
	 * 删除、拒绝内部费用申请
	 */
	public void deleteInnerFee(String id){
		DeleteInnerFeeAsyncTask task=new DeleteInnerFeeAsyncTask(getActivity(),id);
		task.setAsyncTaskCallback(new AsyncTaskCallback() {
			@Override
			public void action(AsyncTaskResult result) {
				if (result.getStatus() != AsyncTaskResult.SUCCESS) {
					AsyncTaskUtils.handleMessage(getActivity(), result, Common.REJECTED);
				} else {
					ToastUtils.showShort(AsyncTaskUtils.getMessageString(getActivity(), result, R.string.operation_complete));
				}
			}
		});
		task.execute();
		loadingData(0);
	}

	/**
	 * 初始化搜索框
	 *
	 * @param view
	 */
	private void initSearch(View view) {
		EditText editText = (EditText) view.findViewById(R.id.et_find);
		editText.addTextChangedListener(new SearchKeyWordListener(getActivity()) {
			@Override
			public void searchKeyWord(String text) {
				// Each keyword reported by the listener becomes the shared keyword and restarts
				// the list from page 0. SearchKeyWordListener decides when searchKeyWord fires.
				mKeyword = text;
				loadingData(0);
			}
		});
		editText.setOnFocusChangeListener(new YkxFocusChangeListener());
		editStatusManager = new EditStatusManager(getActivity(), view, listView);
	}

	/**
	 * 初始化排序布局
	 *
	 * @param view
	 */
	private void initOrderLayout(View view) {
		orderLayout = view.findViewById(R.id.layout_order);
	}

	/**
	 * 初始化排序按钮
	 *
	 * @param view
	 */
	private void initOrderButtons(View view) {
		// ob_order and ob_screen have their own cases in onClick; the other three are OrderButtons
		// that fall through to applyOrder.
		setViewClickListener(R.id.ob_order, view, this);
		setViewClickListener(R.id.ob_screen, view, this);
		setViewClickListener(R.id.ob_proposer, view, this);
		setViewClickListener(R.id.ob_time, view, this);
		setViewClickListener(R.id.ob_order_type, view, this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.ob_order:
				// The animation is created on the first click and bound to the button clicked
				// then; later clicks only toggle its visibility.
				if (orderViewAnimation == null) {
					orderViewAnimation = new OrderViewAnimation(orderLayout, listView, (OrderButton) v);
				}
				orderViewAnimation.switchVisility();
				break;
			case R.id.ob_screen:
				screenManager.show(LoadUnApprovedItemFieldFilterParameterListAsyncTask.class,mParams,new ScreenFragment.ScreenCallback() {
					@Override
					public void callback(ScreenResult result) {
						// A null result or unchanged parameters leave the list as it is. Only a
						// real change in filters shows the loading indicator and reloads page 0.
						if (result!=null&&!screenManager.compare(result.getParams(),mParams)){
							mParams=result.getParams();
							showLoading();
							loadingData(0);
						}
					}
				});

				break;
			default:
				if (v instanceof OrderButton) {
					applyOrder((OrderButton) v);
				}

		}
	}

    /**
     * Returns false before onCreateView has created screenManager; afterwards it reports whether
     * the ScreenFragment is visible.
     */
    public boolean getIsShowScreenFragment(){
        if (screenManager==null){
            return false;
        }else{
            return screenManager.getFragment(ScreenFragment.class).isVisible();
        }
    }

	/**
	 * The button's checked state picks the direction. Example: tapping the applicant button while
	 * it is checked selects applicantDescOrders and the descending arrow; unchecked selects
	 * applicantAscOrders and the ascending arrow. A button id other than the three leaves orders
	 * unchanged.
	 */
	private void applyOrder(OrderButton orderButton) {
		int resId;
		if (orderButton.isChecked()) {
			resId = R.mipmap.arrow_desc;
			switch (orderButton.getId()) {
				case R.id.ob_proposer:
					orders = LoadUnApprovedItemListAsyncTask.applicantDescOrders;
					break;
				case R.id.ob_time:
					orders = LoadUnApprovedItemListAsyncTask.dateDescOrders;
					break;
				case R.id.ob_order_type:
					orders = LoadUnApprovedItemListAsyncTask.typesDescOrders;
					break;
			}
		} else {
			resId = R.mipmap.arrow_asc;
			switch (orderButton.getId()) {
				case R.id.ob_proposer:
					orders = LoadUnApprovedItemListAsyncTask.applicantAscOrders;
					break;
				case R.id.ob_time:
					orders = LoadUnApprovedItemListAsyncTask.dateAscOrders;
					break;
				case R.id.ob_order_type:
					orders = LoadUnApprovedItemListAsyncTask.typesAscOrders;
					break;
			}
		}
		// Turns off the previously selected button so that only one shows an arrow, then reloads
		// page 0 without the loading indicator.
		if (this.selectedOrderButton != null && !this.selectedOrderButton.equals(orderButton)) {
			this.selectedOrderButton.orderSelectOff();
		}
		orderButton.orderSelectOn(resId);
		this.selectedOrderButton = orderButton;
		loadingData(0);
	}

	public void loadingData(final int page) {
		// A page-0 request always proceeds, even while a next-page request is pending. Non-zero
		// pages are dropped while loadingNextPage is set, so repeated last-item or pull-up events
		// cannot stack.
		if (page != 0) {
			if (loadingNextPage) {
				return;
			}
			loadingNextPage = true;
		}
		LoadUnApprovedItemListAsyncTask asyncTask = new LoadUnApprovedItemListAsyncTask(getActivity(), page, mKeyword, mParams, orders);
		asyncTask.setAsyncTaskCallback(new ListAsyncTaskCallback<LoadUnApprovedItemListAsyncTaskResult, UnApprovedItemVo>(getActivity(), page) {
			@Override
			public void callback(List<UnApprovedItemVo> list, int nextPage) {
				// Page 0 replaces the adapter contents and resets nextPage to 1. Other pages
				// append items and add the callback's nextPage. Example: after a reload nextPage
				// is 1; scrolling requests page 1; if the callback reports 1, the field becomes 2.
				if (page == 0) {
					adapter.notifyDataSetChanged(list);
					ApprovedBossFragment.this.nextPage = 1;
				} else {
					adapter.addItems(list);
					ApprovedBossFragment.this.nextPage += nextPage;
					loadingNextPage = false;
				}
				listView.onRefreshComplete();
				// The error view is hidden only when a list came back.
				if (list!=null){
					loadErrorViewManager.hide();
				}
				dismissLoading();
			}

			@Override
			public void loadError(String errorInfo) {
				// The error view's retry action shows the loading indicator and restarts from page
				// 0 with the current keyword, filters and order.
				loadErrorViewManager.show(errorInfo,new View.OnClickListener(){
					@Override
					public void onClick(View v) {
						showLoading();
						loadingData(0);
					}
				});
			}
		});
		asyncTask.execute();
	}

	/**
	 * 加载内部费用审批是否有权限
	 */
	private void loadingSettingData() {
		// Fetches the setting that controls inner-fee approval. innerFeeApprovable is set only on
		// success with a non-null setting, and BooleanUtils.isTrue turns a null value into false.
		// A null result shows the loading_user_fail toast. The loading indicator is dismissed in
		// every case.
		LoadSettingDetailAsyncTask task = new LoadSettingDetailAsyncTask(getActivity(), Setting.Code.canApplyInnerFeeandApprove);
		task.setAsyncTaskCallback(new AsyncTaskCallback<LoadSettingDetailAsyncTaskResult>() {
			@Override
			public void action(LoadSettingDetailAsyncTaskResult result) {
				if (result != null) {
					if (result.getStatus() != AsyncTaskResult.SUCCESS) {
						AsyncTaskUtils.handleMessage(getActivity(), result, Common.LOAD);
					} else {
						Setting setting = result.getSetting();
						if (setting != null) {
							innerFeeApprovable = BooleanUtils.isTrue(result.getSetting().getBooleanValue());
						}
					}
				} else {
					ToastUtils.showShort(AsyncTaskUtils.getMessageString(getActivity(), result, R.string.loading_user_fail));
				}
				dismissLoading();
			}
		});
		task.execute();
	}

	private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// Closes any open search edit before leaving the screen.
			editStatusManager.cancelEdit();
			final Bundle bundle = new Bundle();

			UnApprovedItemVo item = adapter.getItem(position);
			UnApprovedItemVo.Type type = item.getType();
			// All order types open the order details screen with if_on_line set to true. Fee,
			// inner-fee and customer applications open their own detail screens. Every case passes
			// the item id under "id" and uses the Common.APPROVED request code.
			switch (type) {
				case beginSalesOrder:
				case salesOrder:
				case oweGoodsOrder:
				case returnOrder:
				case allowancesOrder:
				case deliveryGoodsOrder:
				case beddingOrder:
					bundle.putString("id", item.getItemId());
					bundle.putBoolean("if_on_line",true);
					startActivityForResult(OrderDetailsActivity.class, bundle, Common.APPROVED);
					break;
				case feeApply:
					bundle.putString("id", item.getItemId());
					startActivityForResult(FeeDetailsActivity.class, bundle, Common.APPROVED);
					break;
				case innerFeeApply:
					bundle.putString("id", item.getItemId());
					startActivityForResult(InsiderFeeDetailsActivity.class, bundle, Common.APPROVED);
					break;
				case customerApply:
					bundle.putString("id", item.getItemId());
					startActivityForResult(CustomerDetailsActivity.class, bundle, Common.APPROVED);
					break;
			}
		}
	};

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any RESULT_OK reloads page 0, whatever the request code was.
		if (resultCode == Activity.RESULT_OK) {
			showLoading();
			loadingData(0);
		}
	}
}
