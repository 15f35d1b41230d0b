/*
 * Shows a cart of stock-move orders in a sized panel, lets the user filter it by goods name or
 * barcode, remove entries by swipe or through the row click listener, or clear it, and hands the
 * list back through MoveCallback. The host must call setMoveOrders, setWarehouseOut,
 * setWarehouseIn, setActivity and setCallback before the view is created, because initView builds
 * the adapter and item listener from those fields. The fragment edits the caller's list object in
 * place. searchResults records which list is on screen so that swipe deletions index into the
 * right one. updateStatusBar recounts entries and quantity totals after each change.
 */
package ue.ykx.other.move;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuItem;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshSwipeMenuListView;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSFragmentSession;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;

import ue.core.common.util.NumberFormatUtils;
import ue.core.common.util.NumberUtils;
import ue.core.common.util.ObjectUtils;
import ue.core.common.util.SharedPreferencesUtils;
import ue.ykx.R;
import ue.ykx.base.BaseActivity;
import ue.ykx.other.move.adapter.MoveShoppingCarListAdapter;
import ue.ykx.other.move.listener.MoveShoppingCarListOnItemClickListener;
import ue.ykx.util.Common;
import ue.ykx.util.EditStatusManager;
import ue.ykx.util.NumberKeyboardManager;
import ue.ykx.util.ScreenInfo;
import ue.ykx.util.YkxFocusChangeListener;
import ue.ykx.util.YkxTextWatcher;

@NBSInstrumented
public class MoveShoppingCartFragment extends BaseActivity.BaseFragment implements View.OnClickListener {

	public NBSTraceUnit _nbs_trace;

	private BaseActivity activity = null;

	private boolean showFirstGoodsCode = false;

	/**
	 * 是否显示商品规格
	 */
	private boolean showGoodsFormat;
	//数字键盘输入框
	private NumberKeyboardManager numberKeyboardManager;
	/**
	 * Holds the same list object passed to setMoveOrders, so every removal or clear here also
	 * changes the caller's list.
	 */
	private List<MoveOrder> moveOrders;

	private MoveShoppingCarListAdapter adapter;
	private List<MoveOrder> allMoveOrders;
	private PullToRefreshSwipeMenuListView listView;
	//录入品项数目
	private TextView entryNumText;
	//数量汇总
	private TextView totalText;

	private MoveShoppingCarListOnItemClickListener itemClickListener;

	private EditStatusManager editStatusManager;
	/**
	 * Receives the cart when the fragment closes or is cancelled.
	 */
	private MoveCallback callback;
	private String warehouseOut;
	private String warehouseIn;
	/**
	 * 搜索的结果
	 */
	private List<MoveOrder> searchResults;

	/**
	 * The flag is true only when the finish button is pressed and false for back or cancel; the
	 * returned boolean is not used by this class.
	 */
	public interface MoveCallback {
		boolean moveCallback(List<MoveOrder> moveOrders, boolean flag);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		NBSFragmentSession.fragmentOnCreateViewBegin(getClass().getName(),
				"ue.ykx.other.move.MoveShoppingCartFragment", container);
		View view = inflater.inflate(R.layout.fragment_move_shopping_cart,
				container, false);
		initView(view);
		NBSFragmentSession.fragmentOnCreateViewEnd(getClass().getName(),
				"ue.ykx.other.move.MoveShoppingCartFragment");
		return view;
	}

	private void initView(View view) {
		// Both display preferences are read here, before initAdapter passes them to the adapter.
		showGoodsFormat = SharedPreferencesUtils.getBoolean(
				getActivity(), "user",
				"is_show_the_goods_format", false);
		showFirstGoodsCode=SharedPreferencesUtils.getBoolean(
				getActivity(), "user",
				"is_first_show_goods_code", false);
		numberKeyboardManager = new NumberKeyboardManager(
				getActivity());

		setTitle(view, R.string.cart);
		setSize(view, 0.9f, 0.7f);
		showBackKey(view, this);
		goneOrder(view);
		goneScreen(view);
		// The order matters: the status bar needs moveOrders already set, the item listener must
		// exist before initListView attaches it, and initSearch runs after initListView because
		// EditStatusManager is given listView.
		initStatusViews(view);
		initAdapter();
		initItemClickListener();
		initListView(view);
		initSearch(view);

		setClickListeners(view);
	}

	private void initItemClickListener() {
		// The callbacks route the listener's removals, total refreshes, redraws and edit cancels
		// back into this fragment's list, status bar, adapter and edit manager.
		itemClickListener = new MoveShoppingCarListOnItemClickListener(
				activity, new MoveShoppingCarListOnItemClickListener.ReturnResult() {

					@Override
					public void myRemoveMoveOrder(MoveOrder moveOrder) {
						removeMoveOrder(moveOrder);
					}

					@Override
					public void myRefreshStatusBar(List<MoveOrder> moveOrders) {
						updateStatusBar(moveOrders);
					}

					@Override
					public void myNotifyDataSetChanged() {
						adapter.notifyDataSetChanged();
					}

					@Override
					public void myCancelEdit() {
						editStatusManager.cancelEdit();
					}

				});

		// These values are copied when the view is built, so a later call to setWarehouseOut or
		// setWarehouseIn does not reach the listener.
		itemClickListener.setMoveOrders(moveOrders);
		itemClickListener.setmNumberKeyboardManager(numberKeyboardManager);
		itemClickListener.setWarehouseOut(warehouseOut);
		itemClickListener.setWarehouseIn(warehouseIn);

	}

	private void initStatusViews(View view) {
		// 状态栏
		view.findViewById(R.id.tv_finish).setVisibility(View.VISIBLE);
		entryNumText = (TextView) view
				.findViewById(R.id.txt_set_entry_num);
		totalText = (TextView) view.findViewById(R.id.txt_total);
		updateStatusBar(moveOrders);
	}

	/**
	 * Sums the move quantity of the big, center and small detail of each order that has details,
	 * and counts those orders as entries; orders without details add nothing.
	 */
	private void updateStatusBar(List<MoveOrder> moveOrders) {
		int entryNum = 0;
		BigDecimal total = BigDecimal.ZERO;
		BigDecimal totalCenter = BigDecimal.ZERO;
		BigDecimal totalBig = BigDecimal.ZERO;
		// A null or empty list leaves every total at zero and the entry count at 0.
		if (CollectionUtils.isNotEmpty(moveOrders)) {
			for (MoveOrder moveOrder : moveOrders) {
				if (moveOrder.haveMoveOrderDtl()) {
					if (moveOrder.getMoveOrderDtlBig() != null) {
						totalBig = NumberUtils.add(totalBig, moveOrder
								.getMoveOrderDtlBig().getMoveQty());
					}
					if (moveOrder.getMoveOrderDtlCenter() != null) {
						totalCenter = NumberUtils.add(totalCenter, moveOrder
								.getMoveOrderDtlCenter().getMoveQty());
					}
					if (moveOrder.getMoveOrderDtlSmall() != null) {
						total = NumberUtils.add(total, moveOrder
								.getMoveOrderDtlSmall().getMoveQty());
					}
				}
			}
			int index = 0;
			for (MoveOrder moveOrder : moveOrders) {
				if (moveOrder.haveMoveOrderDtl()) {
					index++;
				}
			}
			entryNum = index;
		}
		entryNumText.setText(entryNum + "");
		// The middle part appears only when its total is non-zero; for example, one order with big
		// 2 and small 5 plus one with small 3 and no center details shows whole 2 and loose 8,
		// with no middle segment.
		totalText.setText(ObjectUtils.toString("整:" + NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(totalBig) +
				(NumberUtils.isNotZero(totalCenter) ? (" 中:" + NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(totalCenter)) : "") +
				"  散:" + NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(total)));
	}

	/**
	 * 初始化搜索
	 */
	private void initSearch(View view) {
		EditText search = (EditText) view
				.findViewById(R.id.et_find);
		search.addTextChangedListener(new YkxTextWatcher() {
			@Override
			public void input(String content, int start, int before, int count) {
				// searchForKeyword runs twice, and each call replaces searchResults with a new
				// list holding the same matches.
				if (content.length() > 0) {
					adapter.notifyDataSetChanged(searchForKeyword(content));
					updateStatusBar(searchForKeyword(content));
				} else {
					// Clearing searchResults marks the full list as the one on screen, which the
					// swipe delete relies on.
					searchResults = null;
					adapter.notifyDataSetChanged(moveOrders);
					updateStatusBar(moveOrders);
				}
			}
		});
		search.setOnFocusChangeListener(new YkxFocusChangeListener());
		// Created after initListView so that it receives the list view rather than null.
		editStatusManager = new EditStatusManager(getActivity(), view,
				listView);
	}

	/**
	 * 搜索关键字
	 */
	public List<MoveOrder> searchForKeyword(String content) {
		// Assigned as a side effect, so after any non-empty search the swipe menu treats this list
		// as the one shown.
		searchResults = new ArrayList<MoveOrder>();
		for (MoveOrder moveOrder : moveOrders) {
			// An order matches on a substring of its goods name, or of its barcode when the goods
			// object and a non-empty barcode are present; the match is case-sensitive.
			if (moveOrder.getGoodsName().contains(content)
					|| (moveOrder.getGoodsVoForMove() != null
					&& StringUtils.isNotEmpty(moveOrder.getGoodsVoForMove().getBarcode())
					&& moveOrder.getGoodsVoForMove().getBarcode().contains(content))) {
				searchResults.add(moveOrder);
			}
		}
		return searchResults;
	}


	private void initAdapter() {
		adapter = new MoveShoppingCarListAdapter(getActivity(),
				moveOrders,
				R.layout.item_move_cart);
		adapter.setParamter(showGoodsFormat,showFirstGoodsCode);

	}

	private void initListView(View view) {
		// 列表
		listView = (PullToRefreshSwipeMenuListView) view
				.findViewById(R.id.lv_cart);
		listView.setAdapter(adapter);
		listView.setShowBackTop(true);
		// Pull-to-refresh is turned off; the widget is used only for its swipe menu and
		// back-to-top button.
		listView.setMode(PullToRefreshBase.Mode.DISABLED);
		listView
				.setOnItemClickListener(itemClickListener);
		listView.setMenuCreator(mSwipeMenuCreator);
	}

	/**
	 * Each row gets one swipe item that removes the order shown at that row's position from
	 * moveOrders and from any search results. It then refreshes the totals and the shown list.
	 */
	private SwipeMenuCreator mSwipeMenuCreator = new SwipeMenuCreator() {
		@Override
		public void create(SwipeMenu menu, final int position) {
			// 定义创建
			SwipeMenuItem item = new SwipeMenuItem(
					getApplication());
			item.setBackground(R.color.delete_back);
			item.setWidth(ScreenInfo.dpCpx(Common.SWIPE_WIDTH));
			item.setTitle(R.string.repeal);
			item.setTitleSize(Common.SWIPE_SIZE);
			item.setTitleColor(Color.WHITE);
			item.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					NBSActionInstrumentation.onClickEventEnter(view, this);
					// position refers to a row in whichever list the adapter currently shows, so
					// the removal uses that same list.
					List<MoveOrder> shown = searchResults != null ? searchResults : moveOrders;
					MoveOrder moveOrder = shown.remove(position);
					// During a search, the removed order is also taken out of the full list so it
					// does not come back when the search is cleared.
					if (shown != moveOrders) {
						moveOrders.remove(moveOrder);
					}
					// Totals are recomputed over the shown list, so during a search they cover
					// only the matches.
					updateStatusBar(shown);
					adapter.notifyDataSetChanged(shown);
					NBSActionInstrumentation.onClickEventExit();
				}
			});
			menu.addMenuItem(item);
		}
	};

	/**
	 * Does nothing if the order is already gone. It does not redraw the list itself; the listener
	 * does that through myNotifyDataSetChanged.
	 */
	private void removeMoveOrder(MoveOrder moveOrder) {
		if (moveOrders.contains(moveOrder)) {
			moveOrders.remove(moveOrder);
			updateStatusBar(moveOrders);
			itemClickListener.setMoveOrders(moveOrders);
		}
	}

	private void setClickListeners(View view) {
		setViewClickListener(R.id.iv_back, view, this);
		setViewClickListener(R.id.tv_finish, view, this);
		setViewClickListener(R.id.tv_a_key_to_empty, view, this);
	}

	@Override
	public void onClick(View v) {
		NBSActionInstrumentation.onClickEventEnter(v, this);
		// Any open quantity edit is cancelled before back, finish or clear is handled.
		editStatusManager.cancelEdit();
		switch (v.getId()) {
			// 返回
			case R.id.iv_back:
				if (callback != null) {
					callback.moveCallback(moveOrders, false);
				}
				hideFragment(true);
				break;
			// 确认
			case R.id.tv_finish:
				if (callback != null) {
					callback.moveCallback(moveOrders, true);
				}
				hideFragment(true);
				break;
			// 清空
			case R.id.tv_a_key_to_empty:
				// Removing the list from itself empties it in place, so the caller's list is
				// cleared too.
				moveOrders.removeAll(moveOrders);
				updateStatusBar(moveOrders);
				adapter.notifyDataSetChanged(moveOrders);
				break;
		}
		NBSActionInstrumentation.onClickEventExit();
	}

	/**
	 * Stores the reference without copying it; it must be called before the view is created,
	 * because the adapter and listener take moveOrders during initView.
	 */
	public void setMoveOrders(List<MoveOrder> moveOrders) {
		this.moveOrders = moveOrders;
		allMoveOrders = moveOrders;
	}

	/**
	 * Reports the current cart with the flag false without hiding the fragment.
	 */
	public void cancel() {
		if (callback != null) {
			callback.moveCallback(moveOrders, false);
		}
	}


	/**
	 * Always shows the full list and its totals, even while a search filter is active.
	 */
	public void refreshView() {
		adapter.notifyDataSetChanged(moveOrders);
		updateStatusBar(moveOrders);
	}

    public void setWarehouseOut(String warehouseOut) {
        this.warehouseOut = warehouseOut;
    }

    public void setWarehouseIn(String warehouseIn){
		this.warehouseIn=warehouseIn;
	}

    public void setActivity(BaseActivity activity) {
        this.activity = activity;
    }

    public void setCallback(MoveCallback callback) {
        this.callback = callback;
    }

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Each lifecycle override wraps the super call in tracing start and end hooks for this
		// fragment class.
		NBSTraceEngine.startTracingInFragment(getClass().getName());
		super.onCreate(savedInstanceState);
		NBSFragmentSession.fragmentOnCreateEnd(getClass().getName());
	}

	@Override
	public void onPause() {
		NBSFragmentSession.getInstance().fragmentSessionPause(getClass().getName(), isVisible());
		super.onPause();
	}

	@Override
	public void onResume() {
		NBSFragmentSession.fragmentSessionResumeBegin(getClass().getName(),
				"ue.ykx.other.move.MoveShoppingCartFragment");
		super.onResume();
		NBSFragmentSession.fragmentSessionResumeEnd(getClass().getName(),
				"ue.ykx.other.move.MoveShoppingCartFragment");
	}

	@Override
	public void onStart() {
		NBSFragmentSession.getInstance().fragmentSessionStarted(getClass().getName(),
				"ue.ykx.other.move.MoveShoppingCartFragment");
		super.onStart();
		NBSFragmentSession.fragmentStartEnd(getClass().getName(),
				"ue.ykx.other.move.MoveShoppingCartFragment");
	}
}
