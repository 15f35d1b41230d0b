/*
 * Shows a single-choice list in an AlertDialog. The first row is a fixed "no" string, placed ahead
 * of the caller's items. Because of that leading row, setSelectorPosition adds one so the checked
 * mark lands on the caller's item. The title, back button, selection and listener must all be set
 * before show. show applies the custom layout, sizes the window to 90% by 60% of the screen and
 * wires up the list.
 */
package ue.ykx.util;

import android.app.AlertDialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshSwipeMenuListView;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

import ue.ykx.R;
import ue.ykx.adapter.CommonAdapter;
import ue.ykx.adapter.ViewHolder;

/**
 * 公用的选择框
 */
@NBSInstrumented
public class SelectorListDialog implements View.OnClickListener{
    private String mTitle;
    private boolean showBackButton;
    private Context mContext;
    private List<String> items;
    private SelectorListAdapter adapter;
    private AlertDialog dialog;
    private PullToRefreshSwipeMenuListView listView;
    private AdapterView.OnItemClickListener itemClickListener;
    /**
     * Adapter row index of the checked item. It defaults to 0, which is the leading "no" row.
     */
    private int selectedPosition;
    /**
     * The caller's items are copied into a new list after the leading row, so later changes to the
     * caller's list do not reach the adapter. A null list leaves only the leading row.
     */
    public SelectorListDialog(Context context,List<String> list){
        mContext = context;
        items = new ArrayList<String>();
        items.add(context.getString(R.string.no));
        if(list != null) {
            items.addAll(list);
        }
        adapter = new SelectorListAdapter(mContext,items);
    }

    public void setTitle(String title){
        mTitle = title;
    }

    public void setStatus(boolean b){
        showBackButton = b;
    }
    public void setOnItemClickListener(AdapterView.OnItemClickListener l) {
        this.itemClickListener = l;
    }
    /**
     * The caller counts positions within its own items. For example, position 2 becomes adapter
     * row 3, because row 0 is the leading row.
     */
    public void setSelectorPosition(int position) {
        selectedPosition = position + 1;
    }
    /**
     * The dialog is shown before the custom layout is set on its window, so the layout replaces
     * the AlertDialog's own content instead of being built over by it.
     */
    public void show(){
        dialog = new AlertDialog.Builder(mContext).create();
        dialog.show();
        Window window = dialog.getWindow();
        window.setContentView(R.layout.dialog_selector_list);
        window.setBackgroundDrawableResource(android.R.color.transparent);
        initTitleBar(window);
        applyWindowSize(window);
        initListView(window);
    }

    private void initTitleBar(Window window){
        //设置标题
        ImageView backView = (ImageView) window.findViewById(R.id.iv_back);
        // The back icon is hidden unless setStatus(true) was called, but its click listener is
        // attached either way.
        if(!showBackButton) {
            backView.setVisibility(View.GONE);
        }
        backView.setOnClickListener(this);
        TextView titleView = (TextView) window.findViewById(R.id.txt_title);
        // A null title is shown as empty text.
        titleView.setText(StringUtils.trimToEmpty(mTitle));
    }

    private void applyWindowSize(Window window) {
        WindowManager.LayoutParams params = window.getAttributes();
        // The size comes from ScreenInfo. For example, a 1080 by 1920 screen gives a 972 by 1152
        // window.
        params.width = (int)(ScreenInfo.WIDTH * 0.9);
        params.height = (int)(ScreenInfo.HEIGHT * 0.6);
        window.setAttributes(params);
    }

    private void initListView(Window window) {
        listView = (PullToRefreshSwipeMenuListView) window.findViewById(R.id.lv_selector_list);
        listView.setAdapter(adapter);
        // Pull-to-refresh is turned off, so the view behaves as a plain list.
        listView.setMode(PullToRefreshBase.Mode.DISABLED);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                NBSActionInstrumentation.onItemClickEnter(view, position, this);
                // setOnItemClickListener must have been called before any row is tapped, because
                // this handler calls the listener unconditionally. The listener receives the list
                // view's position minus one, and the dialog is dismissed after the listener
                // returns.
                itemClickListener.onItemClick(parent, view, position - 1, id);
                dialog.dismiss();
                NBSActionInstrumentation.onItemClickExit();
            }
        });
    }

    @Override
    public void onClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v, this);
        switch (v.getId()){
            case R.id.iv_back:
                if(null != dialog)
                    dialog.dismiss();
                break;
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    private class SelectorListAdapter extends CommonAdapter<String> {
        public SelectorListAdapter(Context context, List<String> list) {
            super(context, list, R.layout.item_selector_list);
        }

        @Override
        public void convert(int position, ViewHolder holder, String item) {
            holder.setText(R.id.name, item);
            // Only the row whose index equals selectedPosition gets the checked radio icon; every
            // other row gets the unchecked one.
            if (selectedPosition == position) {
                holder.setImageResource(R.id.icon_checked, R.mipmap.icon_radio);
            } else {
                holder.setImageResource(R.id.icon_checked, R.mipmap.icon_not_radio);
            }
        }
    }
}
