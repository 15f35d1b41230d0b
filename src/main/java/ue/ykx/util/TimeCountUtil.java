/*
 * Counts down on a button using CountDownTimer ticks. In the default mode the button is locked and
 * shows the seconds left before another verification SMS can be requested, and the request text
 * returns at the end. In confirm mode the button stays clickable and shows "confirm (n)"; when the
 * time runs out it resets the text and calls CallBack.timeEnd.
 */
package ue.ykx.util;

import android.content.Context;
import android.os.CountDownTimer;
import android.widget.Button;

import ue.ykx.R;

/**
 * 倒计时重新获取绑定器
 */
public class TimeCountUtil extends CountDownTimer {

    public interface CallBack {
        void timeEnd();
    }


    private Button button;
    private Context context;
    private boolean confirmMode = false;
    private CallBack callBack;

    /**
     * @param context          上下文
     * @param button           按钮
     * @param millisInFuture   总时长
     * @param countDownInterval 间隔
     */
    public TimeCountUtil(Context context, Button button, long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
        this.context = context;
        this.button = button;
        this.confirmMode = false;
    }

    /**
     * 确认模式
     */
    public TimeCountUtil(Context context, Button button, long millisInFuture, long countDownInterval, boolean confirmMode, CallBack callBack) {
        super(millisInFuture, countDownInterval);
        this.context = context;
        this.button = button;
        this.confirmMode = confirmMode;
        this.callBack = callBack;
    }

    @Override
    public void onTick(long millisUntilFinished) {
        // Clickable only in confirm mode, so the resend button cannot be pressed during the count.
        button.setClickable(confirmMode);
        // 毫秒转为秒
        long l = millisUntilFinished / 1000;
        // The seconds shown are truncated: 59999 ms left shows 59.
        if (confirmMode) {
            //确认模式下用按钮来倒计时
            button.setText(context.getString(R.string.keyboard_confirm) + " (" + l + ")");//设置倒计时时间
        } else {
            button.setText(l + context.getString(R.string.again_get_verification_sms));//设置倒计时时间
        }
    }

    @Override
    public void onFinish() {
        button.setClickable(true);
        if (confirmMode) {
            button.setText(R.string.keyboard_confirm);
            // callBack is read only here, in confirm mode; the four-argument constructor leaves it
            // unset and sets confirmMode to false.
            callBack.timeEnd();
        } else {
            button.setText(R.string.get_verification_note);
        }
    }
}
