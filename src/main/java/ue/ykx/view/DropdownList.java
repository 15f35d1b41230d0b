/*
 * Implements a popup list of strings anchored under a view. In the EditText constructors, the text
 * field's focus changes open and close it, and tapping an item copies its text into the field and
 * dismisses the popup. items is the backing list of the ArrayAdapter built in those constructors,
 * so setDatas changes the list in place and then notifies the adapter. Every show path first
 * checks that the adapter has at least one entry.
 */
package ue.ykx.view;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.widget.ListPopupWindow;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListAdapter;

import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;

import java.util.ArrayList;
import java.util.List;

import ue.ykx.LoginActivity;
import ue.ykx.R;
import ue.ykx.base.BaseActivity;

/**
 * 下拉列表
 */
public class DropdownList extends ListPopupWindow {

    private List<String> items;

    private BaseAdapter adapter;

    private EditText editText;

    private Context mContext;

    /**
     * 实例化一个对象
     *
     * @param context         context
     * @param anchorView      输入框
     * @param inputDialogView 锚点view
     * @param list            数据
     */
    public DropdownList(Context context, EditText anchorView, View inputDialogView, List<String> list) {
        // Delegates to the EditText constructor so item clicks still fill the text field, then
        // moves the popup's anchor to the separate dialog view.
        this(context, anchorView, list);
        this.setAnchorView(inputDialogView);
    }

    /**
     * 实例化一个对象
     *
     * @param context    context
     * @param anchorView editText
     * @param list       数据
     */
    public DropdownList(Context context, EditText anchorView, List<String> list) {
        super(context);
        mContext = context;
        editText = anchorView;
        items = new ArrayList<>();
        if (list != null) {
            items.addAll(list);
        }
        int layout;
        // Inside the login screen rows use the larger item layout; everywhere else they use the
        // small one.
        if (context instanceof LoginActivity) {
            layout = R.layout.item_text;
        } else {
            layout = R.layout.item_text_small;
        }
        this.adapter = new ArrayAdapter<>(context, layout, items);
        updateHeight();
        setBackgroundDrawable(context.getResources().getDrawable(R.drawable.frame_black));
        setAdapter(adapter);
        setAnchorView(anchorView);
        setOnItemClickListener(itemClickListener);
        // Gaining focus shows the popup and losing it hides it; both go through show(boolean),
        // which does nothing while the list is empty.
        this.editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                show(hasFocus);
            }
        });
    }

    /**
     * 更新高度
     */
    private void updateHeight() {
        // Lists longer than five rows are capped at 200dp so they scroll. This conversion casts
        // the context to BaseActivity, so this path requires one.
        if (items.size() > 5) {
            setHeight(((BaseActivity)mContext).dp2px(200));
        } else {
            setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    /**
     * 实例化一个对象
     *
     * @param context    context
     * @param anchorView 锚点view
     * @param list       数据
     */
    public DropdownList(Context context, View anchorView, List<String> list) {
        // This variant wires no item click or focus listener; selection handling is left to the
        // caller.
        super(context);
        mContext = context;
        items = new ArrayList<>();
        if (list != null) {
            items.addAll(list);
        }
        this.adapter = new ArrayAdapter<>(context, R.layout.item_text, items);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setBackgroundDrawable(context.getResources().getDrawable(R.drawable.frame_black));
        setAdapter(adapter);
        setAnchorView(anchorView);
    }

    /**
     * No adapter is created here or below, so setAdapter must be called before any show, setDatas
     * or refreshAdapter call.
     */
    public DropdownList(Context context, View anchorView) {
        super(context);
        mContext = context;
        items = new ArrayList<>();
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setBackgroundDrawable(new ColorDrawable());
        setAnchorView(anchorView);
    }

    public DropdownList(Context context) {
        super(context);
        mContext = context;
        items = new ArrayList<>();
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        super.setAdapter(adapter);
        // Keeps a BaseAdapter reference for notifyDataSetChanged; passing any other ListAdapter
        // type fails with a ClassCastException.
        this.adapter = (BaseAdapter) adapter;
    }

    public void show(boolean show) {
        if (adapter.getCount() <= 0) {
            return;
        }
        // Exceptions from showing or dismissing are caught and printed rather than thrown to the
        // caller.
        try {
            if (show) {
                show();
            } else {
                if (isShowing()) {
                    dismiss();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void showList() {
        if (adapter.getCount() <= 0) {
            return;
        }
    }

    public void setDatas(List<String> list) {
        items.clear();
        // An empty or null list dismisses the popup before the adapter is refreshed, so no empty
        // frame stays on screen.
        if (list == null || list.size() == 0) {
            dismiss();
        } else {
            items.addAll(list);
        }
        updateHeight();
        adapter.notifyDataSetChanged();
    }

    @Override
    public void show() {
        if (adapter.getCount() <= 0) {
            return;
        }
        super.show();
    }

    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            NBSActionInstrumentation.onItemClickEnter(view, position, this);
            // A null item still dismisses the popup but leaves the text field unchanged.
            Object item = adapter.getItem(position);
            if (item != null) {
                editText.setText(item.toString());
            }
            dismiss();
            NBSActionInstrumentation.onItemClickExit();
        }
    };


    public void refreshAdapter() {
        adapter.notifyDataSetChanged();
    }
}
