/*
 * A pop-up that offers three order options: online, offline and temporary. Tapping an option posts
 * an EventOrder carrying that option's label on the default EventBus and then dismisses the
 * pop-up. Construction inflates the layout, hides the temporary option unless a stored preference
 * is true, sizes the window and dims the host activity. The dismiss listener restores full opacity
 * and resets the arrow on OrderBossActivity's static selector view. setSelectedIndex posts the
 * same labels by position, and itemSelected forwards a position to a linked instance.
 */
package ue.ykx.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;

import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import org.apache.commons.lang3.BooleanUtils;
import org.greenrobot.eventbus.EventBus;

import ue.core.common.util.SharedPreferencesUtils;
import ue.ykx.R;
import ue.ykx.order.OrderBossActivity;

/**
 * 确认订单弹窗
 */
@NBSInstrumented
public class ConfirmPopWindow extends PopupWindow implements View.OnClickListener{
    /** 在线 */
    private View onlineLayout;

    /** 离线 */
    private View noNetLayout;

    /** 暂存 */
    private View temporaryLayout;
    /**
     * Must be an Activity, because initWindow and the dismiss listener cast it to dim and then
     * restore the host window.
     */
    private Context context;
    private ConfirmPopWindow linkedPopWindow;
    private Drawable arrowDrawable;
    /**
     * Set to true by the online tap and to false by the offline tap; the temporary tap leaves it
     * unchanged.
     */
    private Boolean online=false;
    private String mName=null;
    public Boolean isOrder = false;
    public ConfirmPopWindow(Context context) {
        super(context);
        this.context=context;
        initContentView();
    }

    private void initContentView() {
        View contentView= LayoutInflater.from(context).inflate(R.layout.confirm_dialog,null);
        onlineLayout = contentView.findViewById(R.id.ll_online);
        noNetLayout = contentView.findViewById(R.id.ll_nonet);
        temporaryLayout = contentView.findViewById(R.id.ll_temporary);
        onlineLayout.setOnClickListener(this);
        noNetLayout.setOnClickListener(this);
        temporaryLayout.setOnClickListener(this);

        // When this reads false, the temporary option is set to GONE, so it takes no space and
        // only two options remain.
        isOrder =SharedPreferencesUtils.getBoolean(context,"id","type", false);
        if (BooleanUtils.isFalse(isOrder)){
            temporaryLayout.setVisibility(View.GONE);

        }else {
            temporaryLayout.setVisibility(View.VISIBLE);
        }
        setContentView(contentView);
        initWindow();
    }

    private void initWindow() {
        // Uses 35% of the screen width in pixels; a 1080 px wide screen gives 378.
        setWidth((int)(context.getResources().getDisplayMetrics().widthPixels*0.35));
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        setOutsideTouchable(true);
        update();
        // 0x0000 is a fully transparent colour, so only the inflated content is visible.
        setBackgroundDrawable(new ColorDrawable(0x0000));
        // Dimming happens here in the constructor, not when the pop-up is shown; only the dismiss
        // listener sets alpha back to 1.
        backgroundAlpha((Activity) context,0.8f);
        setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                backgroundAlpha((Activity) context,1f);
                arrowDrawable = context.getResources().getDrawable(R.mipmap.green_arrows_bottom);
                arrowDrawable.setBounds(0,0,arrowDrawable.getMinimumWidth(),arrowDrawable.getMinimumHeight());
                // Writes to a static view on OrderBossActivity, so dismissing expects that
                // selector to exist and resets it to the downward arrow.
                OrderBossActivity.vice_title_selector.setCompoundDrawables(null,null,arrowDrawable,null);
            }

        });

    }

    /**
     * @param bgAplpha 屏幕透明度0.0-1.0 1表示完全不透明
     *
     */
      public void backgroundAlpha(Activity context,float bgAplpha){
          // Changes the alpha of the whole activity window; FLAG_DIM_BEHIND is added on every call
          // and is not cleared in this class.
          WindowManager.LayoutParams lp= context.getWindow().getAttributes();
          lp.alpha=bgAplpha;
          context.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
          context.getWindow().setAttributes(lp);
      }


    public void showAtBottom(View anchor){
        // Centres the popup under the anchor, 20 px below it. For example, a 600 px anchor with a
        // 378 px popup gives an x offset of 111. A popup wider than its anchor gets a negative
        // offset and is shifted left.
        this.showAsDropDown(anchor,(anchor.getWidth()-this.getWidth())/2,20);
    }

    /**
     * Hands the position to linkedPopWindow's setSelectedIndex; without a linked window it only
     * logs an error.
     */
    public void itemSelected(int position) {
        if(linkedPopWindow != null) {
            linkedPopWindow.setSelectedIndex(position);
        } else {
            Log.e("","popUpWindowLayout is null");
        }
    }

    /**
     * Positions 0, 1 and 2 map to the same three labels that onClick posts, and any other position
     * posts nothing. mName keeps the last label.
     */
    public void setSelectedIndex(int position) {
        switch (position) {
            case 0:
                mName = "在线";
                EventOrder eventOrder=new EventOrder();
                eventOrder.setName(mName);
                EventBus.getDefault().post(eventOrder);
                break;
            case 1:
                mName = "离线";
                EventOrder eventOrder1=new EventOrder();
                eventOrder1.setName(mName);
                EventBus.getDefault().post(eventOrder1);
                break;
            case 2:
                mName = "暂存";
                EventOrder eventOrder2=new EventOrder();
                eventOrder2.setName(mName);
                EventBus.getDefault().post(eventOrder2);
                break;
        }

    }
    @Override
    public void onClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v, this);
        // Each option posts a new EventOrder before calling dismiss(), and dismiss() runs the
        // listener set in initWindow.
        switch (v.getId()) {
            case R.id.ll_online:
                EventOrder eventOrder=new EventOrder();
                eventOrder.setName("在线");
                EventBus.getDefault().post(eventOrder);
                online = true;
                dismiss();
                break;
            case R.id.ll_nonet:
                EventOrder eventOrder1=new EventOrder();
                eventOrder1.setName("离线");
                EventBus.getDefault().post(eventOrder1);
                online = false;
                dismiss();
                break;
            case R.id.ll_temporary:
                EventOrder eventOrder2=new EventOrder();
                eventOrder2.setName("暂存");
                EventBus.getDefault().post(eventOrder2);
                dismiss();
                break;
            default:
                break;
        }
        NBSActionInstrumentation.onClickEventExit();
    }
}
