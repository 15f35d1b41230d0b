/*
 * Toggles a sort menu above a list. switchVisility, or its alias switchShow, calls show or hide
 * according to the showing flag, which starts from the menu's visibility at construction. show
 * makes the menu visible, slides it down from one menu height above, dims the list and switches
 * the sort button to its selected colour and up arrow. hide slides the menu back up, restores the
 * list and button straight away, and sets the menu to GONE at the end of the slide only if it was
 * not reopened in the meantime.
 */
package ue.ykx.util;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.view.View;

import ue.ykx.R;
import ue.ykx.view.OrderButton;

/**
 * 排序菜单（副菜单）的显示与隐藏：菜单从列表上方滑下或收起，显示期间列表变暗，
 * 排序按钮的文字颜色和箭头跟着切换。
 */
public class OrderViewAnimation {
    private static final long DURATION = 300;
    private static final float LIST_DIM_ALPHA = 0.5f;

    private Context context;
    private View orderLayout;
    private View listView;
    private OrderButton orderButton;
    /**
     * Set when show or hide starts rather than when the slide ends, so a tap during a slide
     * reverses it and the end listener can tell that the menu was reopened.
     */
    private boolean showing;

    public OrderViewAnimation(View orderLayout, View listView, OrderButton orderButton) {
        this(orderLayout.getContext(), orderLayout, listView, orderButton);
    }

    public OrderViewAnimation(Context context, View orderLayout, View listView, OrderButton orderButton) {
        this.context = context;
        this.orderLayout = orderLayout;
        this.listView = listView;
        this.orderButton = orderButton;
        this.showing = orderLayout.getVisibility() == View.VISIBLE;
    }

    /**
     * 显示时收起，隐藏时展开。
     */
    public void switchVisility() {
        if (showing) {
            hide();
        } else {
            show();
        }
    }

    public void switchShow() {
        switchVisility();
    }

    private void show() {
        showing = true;
        orderLayout.setVisibility(View.VISIBLE);
        // A menu that was GONE has not been laid out and reports height 0, so 48 dp is used as the
        // slide distance; e.g. at density 3 that is 144 px.
        float height = orderLayout.getHeight() > 0 ? orderLayout.getHeight() : ScreenInfo.dpCpx(48);
        ObjectAnimator animator = ObjectAnimator.ofFloat(orderLayout, "translationY", -height, 0f);
        animator.setDuration(DURATION);
        animator.start();
        if (listView != null) {
            listView.setAlpha(LIST_DIM_ALPHA);
        }
        if (orderButton != null) {
            orderButton.setTextColor(context.getResources().getColor(R.color.order_selected_text));
            orderButton.setRightImage(R.mipmap.green_arrows_top);
        }
    }

    private void hide() {
        showing = false;
        // Slides up by the menu's current height, ending fully above its laid-out place.
        ObjectAnimator animator = ObjectAnimator.ofFloat(orderLayout, "translationY", 0f, -orderLayout.getHeight());
        animator.setDuration(DURATION);
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // 动画结束前又被展开时不隐藏
                if (!showing) {
                    orderLayout.setVisibility(View.GONE);
                    // Clears the offset so the hidden view keeps no leftover translation.
                    orderLayout.setTranslationY(0f);
                }
            }
        });
        animator.start();
        if (listView != null) {
            listView.setAlpha(1f);
        }
        if (orderButton != null) {
            orderButton.setTextColor(context.getResources().getColor(R.color.common_gray_text));
            orderButton.setRightImage(R.mipmap.gray_arrows_down);
        }
    }
}
