/*
 * Shows a statement page in a WebView with consent and decline buttons, and reports the choice to
 * a listener. loadUrl only stores the address; onCreate loads it when the dialog is first created,
 * so loadUrl must be called before show. Without a listener, either button just dismisses the
 * dialog.
 */
package ue.ykx.util;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import ue.ykx.R;

/**
 * 登录时需确认的声明：网页显示声明内容，下方“同意”（位置 0）和“不同意”（位置 1）两个按钮，
 * 只能通过按钮关闭。
 */
public class LabelDialog extends Dialog implements View.OnClickListener {

    public interface SelectOnclickLister {
        void onclick(DialogInterface dialog, int position);
    }

    /**
     * Read only in onCreate, so a change after the dialog is created does not reload the page.
     */
    private String url;
    private SelectOnclickLister selectOnclickLister;

    public LabelDialog(Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_label);
        // The back key and outside taps cannot close it, so the user has to choose a button.
        setCancelable(false);
        WebView webView = (WebView) findViewById(R.id.web_view);
        // A plain WebViewClient keeps link navigation inside this WebView instead of handing it to
        // a browser.
        webView.setWebViewClient(new WebViewClient());
        if (url != null) {
            webView.loadUrl(url);
        }
        findViewById(R.id.tv_consent).setOnClickListener(this);
        findViewById(R.id.tv_not_consent).setOnClickListener(this);
    }

    /**
     * 设置声明网页的地址，在对话框显示时加载。
     */
    public void loadUrl(String url) {
        this.url = url;
    }

    public void setOnSelectLickLister(SelectOnclickLister selectOnclickLister) {
        this.selectOnclickLister = selectOnclickLister;
    }

    @Override
    public void onClick(View v) {
        if (selectOnclickLister != null) {
            // Any view other than tv_consent reports position 1. When a listener is set, this code
            // does not dismiss the dialog, so the listener has to.
            selectOnclickLister.onclick(this, v.getId() == R.id.tv_consent ? 0 : 1);
        } else {
            dismiss();
        }
    }
}
