/*
 * A compound search bar for dialogs that inflates view_search_layout into itself. A text watcher
 * shows the clear button while there is text and sends each non-empty value to the listener.
 * Tapping the clear button empties the field, reports "" to the listener and hides the button.
 */
package ue.ykx.util;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import ue.ykx.R;

/**
 * 对话框查询栏
 * 适用于搜索框在对话框中时
 */
@NBSInstrumented
public class DialogSearchView extends LinearLayout implements View.OnClickListener {
    /**输入框*/
    private EditText searchText;

    /**清空按钮*/
    private ImageView clearButton;

    private DialogSearchView.DialogSearchViewListener listener;

    private Context mContext;

    public void setDialogSearchViewListener(DialogSearchView.DialogSearchViewListener listener) {
        this.listener = listener;
    }

    /**
     * This two-argument constructor is the only one, so the view is built from layout XML or with
     * an explicit AttributeSet.
     */
    public DialogSearchView(Context context, AttributeSet attrs) {
        super(context,attrs);
        mContext = context;
        LayoutInflater.from(context).inflate(R.layout.view_search_layout, this);
        initViews();
    }

    private void initViews() {
        searchText = (EditText) findViewById(R.id.et_search_text);
        clearButton = (ImageView) findViewById(R.id.imb_search_clear);

        clearButton.setOnClickListener(this);
        searchText.addTextChangedListener(new EditChangedListener());
        // The input field is given this click listener too, but onClick acts only on the clear
        // button's id.
        searchText.setOnClickListener(this);
    }

    private class EditChangedListener implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Empty text only hides the button. The listener hears "" only from the clear-button
            // path, so deleting the last character by hand does not notify it.
            if (!"".equals(s.toString())) {
                clearButton.setVisibility(View.VISIBLE);
                if(listener!=null){
                    listener.onQueryTextChange(""+s);
                }
            } else {
                clearButton.setVisibility(View.GONE);
            }
        }

        @Override
        public void afterTextChanged(Editable s) {}
    }

    public interface DialogSearchViewListener {
        /**
         * The boolean returned is ignored by this view.
         */
        boolean onQueryTextChange(String newText);
    }

    @Override
    public void onClick(View view) {
        NBSActionInstrumentation.onClickEventEnter(view, this);
        if (view.getId() == R.id.imb_search_clear) {
            // setText("") fires the watcher, which hides the button but does not notify the
            // listener; the explicit call below is what reports the cleared query.
            searchText.setText("");
            if(listener!=null){
                listener.onQueryTextChange("");
            }
            clearButton.setVisibility(GONE);
        } 
        NBSActionInstrumentation.onClickEventExit();
    }
}
