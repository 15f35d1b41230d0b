/*
 * Defines the contract through which the controller drives the order-list screen without touching
 * widgets directly. It installs listeners, adapters and the swipe menu, toggles the visibility of
 * buttons, and exposes the list, animation view and sort buttons. Each widget is reached only
 * through these methods.
 */
package ue.ykx.logistics_application.view;

import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;

import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshSwipeMenuListView;

import ue.core.biz.entity.Move;
import ue.core.biz.vo.VehicleSchedulingVo;
import ue.ykx.adapter.CommonAdapter;
import ue.ykx.util.LoadErrorViewManager;
import ue.ykx.view.OrderButton;

public interface LogisticalOrderActivityInterface {

	/**
	 * 设置edittext监听
	 */
	void setEditTextViewTextChangeListener(TextWatcher textWatcher);

	/**
	 * Accepts any BaseAdapter; the typed setters below take adapters for Move and
	 * VehicleSchedulingVo rows.
	 */
	void setListViewAdapter(BaseAdapter adapter);

	void setListViewOnItemClickListener(AdapterView.OnItemClickListener onItemClickListener);

	void setListLastItemVisibleListener(PullToRefreshBase.OnLastItemVisibleListener onLastItemVisibleListener);

	/**
	 * OnRefreshListener2 gives separate callbacks for pull-down and pull-up.
	 */
	void setListViewOnRefreshListener2(PullToRefreshBase.OnRefreshListener2<SwipeMenuListView> onRefreshListener2);

	LoadErrorViewManager createLoadErrorViewManager();

	/**
	 * Call this after each refresh finishes so that the pull indicator is dismissed.
	 */
	void setListViewOnRefreshCompleted();

	View getAnimationView();

	PullToRefreshSwipeMenuListView getListView();

	View getPaiXuButton();

	/**
	 * Takes a View visibility constant such as View.VISIBLE or View.GONE.
	 */
	void setCleanEditTextsTextButtonVisibility(int visibility);

	void cleanKeyWord();

	OrderButton getRiQiPaiXuOrderButton();

	void setListViewItemSlipMenu(SwipeMenuCreator swipeMenuCreator);

	void setOnMenuItemClickListener(SwipeMenuListView.OnMenuItemClickListener onMenuItemClickListener);

	void setTitleText(String title);

	void showAddOrderButton();

	void showTemporaryButton();

	void hideOrderDownloadTextView();

	void showOrderDownloadTextView();

	void hideAddOrderButton();

	void setDaiQueRenDiaoBoAdapter(CommonAdapter<Move> adapter);

	void setCheLiangDiaoDuListViewAdapter(CommonAdapter<VehicleSchedulingVo> adapter);

	void setPaiXuText(String xianShi);

	void hideShaiXuanButton();

	void hidePaiXuAnButtn();

}
