/*
 * Declares what a billing screen's view must offer to the code that drives it: filling header text
 * from an order, binding goods and plain list adapters, swipe menus and long-click handlers,
 * showing, hiding and restyling views by id, ending list refresh, showing or hiding an error view,
 * closing the drawer, showing a settings dialog and finishing the activity.
 */
package ue.ykx.view;

import android.widget.AdapterView;
import android.widget.BaseAdapter;

import com.baoyz.swipemenulistview.SwipeMenuCreator;

import ue.core.bas.vo.GoodsVo;
import ue.core.biz.vo.OrderVo;
import ue.ykx.adapter.CommonAdapter;
import ue.ykx.util.SearchKeyWordListener;

public interface BillingActivityForMVCInterface {

    //初始化AccountViewGroup显示内容
    void initTitleTextViewAndTextViewText(OrderVo orderVo);

    //设置CommonAdapter
    void setListViewAdapter(CommonAdapter<GoodsVo> adapter);

    //隐藏view
    void hideView(int id);

    //显示view
    void showView(int id);

    //DownTitle显示内容
    void setDownTitleText(String text);

    //选中待添加的商品
    void selectGoodsOn(int index);

    //不选中待添加的商品
    void selectGoodsOff();

    void setEditTextTextChangeListener(SearchKeyWordListener listener);

    //取消EditText焦点
    void cancelEditTextEdit();

    void setDiscountViewText(String text);

    void setShoppingCartIconImageResource(int id);

    void setCompoundDrawablesWithIntrinsicBounds(int left, int top, int right, int bottom);

    //关闭侧滑菜单
    void closeDrawer(int gravity);

    void setListViewSwipeMenuCreator(SwipeMenuCreator creator);

    void listViewOnRefreshComplete();

    /**
     * Text, color and background setters take a view id rather than a view, so one method can
     * serve any text view on the screen.
     */
    void setTextViewText(int id, String text);

    void setTextViewTextColor(int id, int color);

    void setTextViewBackgroundResource(int id, int resid);

    /**
     * The error code and message both arrive as strings.
     */
    void showErrorView(String code, String message);

    void hideErrorView();

    void finishActivity();

    void setListViewOnItemLongClickListner(AdapterView.OnItemLongClickListener listener);

    void setListViewMenuCreator(SwipeMenuCreator creator);

    void setListAdapter(BaseAdapter adapter);

    /**
     * The int passed in is the only input the dialog gets.
     */
    void showGoSettingDialog(int what);
}
