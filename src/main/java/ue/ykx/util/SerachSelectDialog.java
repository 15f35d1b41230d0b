/*
 * Provides a centred dialog that lists strings and offers an optional keyword filter, built
 * through the nested Builder. The Builder constructor creates the dialog, inflates its layout and
 * looks up the list, search field, search and close buttons, and title. show then calls
 * buildDialog to bind the title and data and attach the listeners, and only after that displays
 * the dialog. Each change to the search text rebuilds the list adapter with the matching subset.
 * Tapping a row passes its text to the selected listener and dismisses the dialog.
 */
package ue.ykx.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.collections4.CollectionUtils;

import ue.ykx.R;

public class SerachSelectDialog extends Dialog {

    public SerachSelectDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    /**
     * 设置Dialog 主窗口显示的大小
     *
     * @param widthRatio 宽度占整个屏幕的比例
     * @param heightRatio 高度占整个屏的比例
     * @param mActivity 父Activity
     */
    public void setDialogWindowAttr(double widthRatio, double heightRatio, Activity mActivity) {
        // A ratio outside 0 to 1 leaves the window size unchanged; the boundary values 0 and 1 are
        // accepted.
        if ((widthRatio < 0) || (widthRatio > 1) || (heightRatio < 0) || (heightRatio > 1)) {
            return;
        }

        Window mDialogWindow = this.getWindow();
        WindowManager.LayoutParams lp = mDialogWindow.getAttributes();

        WindowManager windowManager = mActivity.getWindowManager();
        DisplayMetrics dm = new DisplayMetrics();
        // The display size is read through the given activity's window manager.
        windowManager.getDefaultDisplay().getMetrics(dm);

        int screenWidth = dm.widthPixels;
        int screenHeight = dm.heightPixels;

        lp.gravity = Gravity.CENTER;
        lp.width = (int) (screenWidth * widthRatio);
        // For example, ratios 0.8 and 0.5 on a 1080 by 1920 display give 864 by 960 pixels; the
        // int cast drops any fraction.
        lp.height = (int) (screenHeight * heightRatio);

        this.getWindow().setAttributes(lp);
    }

    public static class Builder {
        private String title;
        DialogSearchView searchView;
        ImageButton searchButton;
        ImageButton closeButton;
        TextView titleView;
        private View dialogView;
        private View contentView;
        private String positiveButtonText;
        private String negativeButtonText;
        private View.OnClickListener positiveListener;
        private View.OnClickListener negativeListener;
        private List<String> listData;
        private OnSelectedListiner selectedListener;
        ListView listView;
        /**
         * Mirrors whether the search field is visible, so the search button knows which way to
         * toggle it.
         */
        private boolean searchVisible = false;

        private Context context;
        private SerachSelectDialog dialog;

        /**
         * All views are looked up once here, so every later setter and buildDialog work on this
         * same inflated layout and this same dialog.
         */
        public Builder(Context context) {
            this.context = context;
            // instantiate the dialog with the custom Theme
            dialog = new SerachSelectDialog(this.context, R.style.selectDialog);
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            dialogView = inflater.inflate(R.layout.dialog_select_search, null);
            listView = (ListView) dialogView.findViewById(R.id.listview);
            searchView = (DialogSearchView) dialogView.findViewById(R.id.searchView);
            searchButton = (ImageButton) dialogView.findViewById(R.id.btn_dialog_select_search);
            closeButton = (ImageButton) dialogView.findViewById(R.id.imb_dialog_select_close);
            titleView = (TextView) dialogView.findViewById(R.id.tv_dialog_select_title);
            // The layout is attached here and set again as the content view at the end of
            // buildDialog.
            dialog.addContentView(dialogView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }

        /**
         * Set the Dialog title
         */
        public Builder setTitle(String title) {
            // Only stored; the title reaches the view when buildDialog runs.
            this.title = title;
            return this;
        }

        /**
         * Set the content view
         */
        public Builder setContentView(View v) {
            contentView = v;
            return this;
        }

        public void setListData(List<String> listData) {
            // Unlike the other setters this one returns void, so it cannot be chained. The list is
            // used both for the first display and as the source for every search.
            this.listData = listData;
        }

        public Builder setPositiveButton(String text, View.OnClickListener listener) {
            positiveButtonText = text;
            positiveListener = listener;
            return this;
        }

        public Builder setNegativeButton(String text, View.OnClickListener listener) {
            negativeButtonText = text;
            negativeListener = listener;
            return this;
        }

        /**
         * Binds the current title and listData to the views and attaches all listeners. Because
         * show calls this every time, settings changed between shows are picked up.
         */
        private SerachSelectDialog buildDialog() {

            titleView.setText(title);
            final SearchSelectAdapter adapter = new SearchSelectAdapter(context, listData);
            listView.setAdapter(adapter);
            listView.invalidate();

            searchButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NBSActionInstrumentation.onClickEventEnter(v, this);
                    // Each tap flips the search field between visible and gone, and the flag
                    // records which state it is in.
                    if (!searchVisible) {
                        searchView.setVisibility(View.VISIBLE);
                        searchVisible = true;
                    } else {
                        searchView.setVisibility(View.GONE);
                        searchVisible = false;
                    }
                    NBSActionInstrumentation.onClickEventExit();
                }
            });
            searchView.setDialogSearchViewListener(new DialogSearchView.DialogSearchViewListener() {

                @Override
                public boolean onQueryTextChange(String newQueryText) {
                    // Every text change filters the full listData rather than the rows currently
                    // shown, so deleting characters widens the results again.
                    List<String> serlist = searchItem(newQueryText);
                    updateLayout(serlist);
                    return false;
                }
            });
            closeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NBSActionInstrumentation.onClickEventEnter(v, this);
                    dialog.dismiss();
                    NBSActionInstrumentation.onClickEventExit();
                }
            });

            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
				public void onDismiss(DialogInterface dialog) {
                }
            });

            // 给列表添加点击事件
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                public void onItemClick(AdapterView<?> parent, View v,int position, long id) {
                    NBSActionInstrumentation.onItemClickEnter(v, position, this);
                    // The text comes from this adapter rather than from listData, so it matches
                    // the row that was tapped.
                    selectedListener.onSelected(adapter.getItem(position));
                    dialog.dismiss();
                    NBSActionInstrumentation.onItemClickExit();
                }
            });

            dialog.setContentView(dialogView);
            dialog.setCancelable(true);
            // The back key can cancel the dialog, but a touch outside it does not.
            dialog.setCanceledOnTouchOutside(false);
            return dialog;
        }

        /**
         * 按关键字过滤列表数据
         */
        public List<String> searchItem(String key) {
            // Keeps items that contain the key as a case-sensitive substring, in their original
            // order. For example, key "ab" over ["cab", "Abc", "xyz"] returns ["cab"]. An empty
            // key matches every item because indexOf returns 0. Empty or null listData gives an
            // empty list.
            ArrayList<String> tempData = new ArrayList<String>();
            if (CollectionUtils.isNotEmpty(listData)) {
                // 包含关键字的选项加入结果集
                for (int i = 0; i < listData.size(); i++) {
                    boolean flag = listData.get(i).indexOf(key) != -1;
                    if (flag) {
                        tempData.add(listData.get(i));
                    }
                }
            }
            return tempData;
        }

        /**
         * 用新的数据刷新列表
         */
        public void updateLayout(List<String> itemList) {

            // A new adapter replaces the old one each time. The click listener is attached again
            // so that a tap reads the item from this adapter and not from the one buildDialog
            // created.
            final SearchSelectAdapter adapter = new SearchSelectAdapter(context, itemList);
            listView.setAdapter(adapter);
            // 给列表添加点击事件
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                public void onItemClick(AdapterView<?> parent, View v,int position, long id) {
                    NBSActionInstrumentation.onItemClickEnter(v, position, this);
                    selectedListener.onSelected(adapter.getItem(position));
                    dialog.dismiss();
                    NBSActionInstrumentation.onItemClickExit();
                }
            });
        }

        /**
         * Callers subclass this to receive the text of the chosen row.
         */
        public static abstract class OnSelectedListiner {

            abstract public void onSelected(String string);
        }

        public void setSelectedListiner(OnSelectedListiner selectedListener) {
            // Must be set before a row is tapped, because both click handlers call it without a
            // check.
            this.selectedListener = selectedListener;
        }

        public SerachSelectDialog show() {
            // Builds and then shows the dialog, returning the instance created in the constructor,
            // so repeated show calls reuse one dialog.
            buildDialog();
            dialog.show();
            return dialog;
        }
    }
}
