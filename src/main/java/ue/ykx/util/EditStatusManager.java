/*
 * Hides the soft keyboard and clears focus when the user touches outside an input field, and wires
 * a clear icon to search boxes. Each constructor installs one shared touch listener on the
 * activity's root view and, through recordListView, on an optional list view. Both that listener
 * and the list's edit-status callback end in clearFocus, which acts on whatever view currently
 * holds focus. The listener never consumes the touch, so taps still reach the views beneath. The
 * first constructor keeps its handled EditTexts in the content view's tag, so a second manager
 * built on the same screen finds that list and skips fields already wired.
 */
package ue.ykx.util;

import android.app.Activity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.handmark.pulltorefresh.library.PullToRefreshAdapterViewBase;
import com.handmark.pulltorefresh.library.PullToRefreshSwipeMenuListView;

import java.util.ArrayList;
import java.util.List;

import ue.ykx.R;

/*
 * 键盘输入状态分流
 */
public class EditStatusManager {

    private Activity activity;
    private View contentView;
    /**
     * Starts empty, but the first constructor replaces it with the list already stored in the
     * content view's tag, so managers on the same screen share one list.
     */
    private List<EditText> editTexts = new ArrayList<>();

    /**
     * @param v 当前页面
     * @param listView 需要关闭键盘输入的列表
     */
    public EditStatusManager(final Activity activity, View v, PullToRefreshSwipeMenuListView listView) {
        try {
            this.activity = activity;
            // android.R.id.content is the frame holding the activity's own layout, so touches on
            // any part of the page reach touchListener. touchListener is already set here because
            // field initializers run before the constructor body, even though it is declared
            // further down.
            contentView = activity.findViewById(android.R.id.content);
            contentView.setOnTouchListener(touchListener);
            if (contentView.getTag() != null) {
                // The cast expects the tag to hold the list that an earlier manager stored below.
                editTexts = (List<EditText>) contentView.getTag();
            }
            final EditText editText = (EditText) v.findViewById(R.id.et_find);
            // The contains check stops a second manager from stacking another watcher and click
            // listener on a box that is already wired.
            if (editText != null && !editTexts.contains(editText)) {
                //取消/清除搜索框输入内容
                final ImageView cancelIcon = (ImageView) v.findViewById(R.id.iv_cancel);

                // The clear icon is shown only while the box holds text, for example "a" shows it
                // and deleting back to "" hides it.
                editText.addTextChangedListener(new YkxTextWatcher() {
                    @Override
                    public void input(String text, int start, int before, int count) {
                        if (text.length() > 0) {
                            cancelIcon.setVisibility(View.VISIBLE);
                        } else {
                            cancelIcon.setVisibility(View.GONE);
                        }
                    }
                });
                cancelIcon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        editText.setText("");
                    }
                });
                editTexts.add(editText);
                contentView.setTag(editTexts);
            }
        } catch (final Exception e) {
            e.printStackTrace();
        }
        // This call sits outside the try, so the list view is still wired when the search box
        // setup fails.
        recordListView(listView);
    }

    /**
     * @param activity 当前Activity
     * @param editText 需要监听的框
     * @param listView 需要关闭键盘输入的列表
     * @param showScan 是否显示扫码按钮
     */
    public EditStatusManager(final Activity activity, final EditText editText, PullToRefreshSwipeMenuListView listView, final boolean showScan) {
        this.activity = activity;
        // This form uses the decor view and does not read or write the shared tag, so its
        // editTexts list belongs to this instance only.
        contentView = activity.getWindow().getDecorView();
        contentView.setOnTouchListener(touchListener);

        final ImageView cancelIcon = (ImageView) activity.findViewById(R.id.iv_cancel);
        final ImageView scanIcon = (ImageView) activity.findViewById(R.id.iv_scan);

        // With text, the clear icon shows and the scan icon hides. With an empty box the clear
        // icon hides and the scan icon shows only when showScan is true.
        editText.addTextChangedListener(new YkxTextWatcher() {
            @Override
            public void input(String text, int start, int before, int count) {
                if (text.length() > 0) {
                    cancelIcon.setVisibility(View.VISIBLE);
                    scanIcon.setVisibility(View.GONE);
                } else {
                    cancelIcon.setVisibility(View.GONE);
                    if (showScan) {
                        scanIcon.setVisibility(View.VISIBLE);
                    } else {
                        scanIcon.setVisibility(View.GONE);
                    }
                }
            }
        });
        cancelIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                editText.setText("");
                // After clearing, focus is requested back on the box so the user can type again at
                // once.
                editText.setFocusable(true);
                editText.setFocusableInTouchMode(true);
                editText.requestFocus();
                editText.findFocus();
            }
        });
        editTexts.add(editText);
        recordListView(listView);
    }

    public EditStatusManager(final Activity activity, final EditText editText, PullToRefreshSwipeMenuListView listView) {
        // Defaults showScan to false, so the scan icon stays hidden while the box is empty.
        this(activity, editText, listView, false);
    }

    private View.OnTouchListener touchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            cancelEdit();
            //当v.onTouch返回true的时候则意味着事件已被消费.否则事件会落入到下个阶段:onTouchEvent
            return false;
        }
    };


    /**
     * Delegates to clearFocus, so it acts on whatever view holds focus, not on a given box.
     */
    public void cancelEdit() {
        clearFocus();
    }

    // 点击光标区外,供模块内调用,参数为监听输入的框
    public void cancelEdit(EditText editText) {
        if (editText == null) {
            return;
        }
        // Acts only when the box's tag is Boolean true. A missing, non-Boolean or false tag leaves
        // focus and the keyboard alone. Focus moves to the root view before the keyboard is
        // hidden, so the box does not keep the cursor.
        if (editText.getTag() instanceof Boolean) {
            if ((Boolean) editText.getTag() == true) {
                contentView.requestFocus();
                Utils.hideSoftInput(activity, editText);
            }
        }
    }

    public void recordListView(PullToRefreshSwipeMenuListView listView) {
        if (listView != null) {
            // The list reports edit cancellation through this callback and also gets the shared
            // touch listener, so both paths clear focus.
            listView.setOnEditStatusCallback(new PullToRefreshAdapterViewBase.OnEditStatusCallback() {
                @Override
                public void cancel() {
                    clearFocus();
                }
            });
            listView.setOnTouchListener(touchListener);
        }
    }

    public void clearFocus() {
        // getCurrentFocus returns null when nothing is focused, in which case nothing happens.
        View view = activity.getCurrentFocus();
        if (view != null) {
            Utils.hideSoftInput(activity, view);
            view.clearFocus();
        }
    }
}
