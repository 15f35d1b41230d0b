/*
 * Base class for numeric keypad fragments: a subclass supplies the layout and decides what the OK
 * and collapse keys do. onCreateView inflates the subclass layout, lifts the key panel above a
 * navigation bar when one is detected, and registers this fragment as the click handler of every
 * key. Each key press edits the text of selectTv under sign and decimal rules, and enterClick or
 * packUpClick returning true hides the fragment. setSelectTv must be called before the first
 * click, because onClick reads selectTv unconditionally.
 */
package ue.ykx.view;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSFragmentSession;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import org.apache.commons.lang3.StringUtils;

import java.lang.reflect.Method;

import ue.core.common.util.LogUtils;
import ue.core.common.util.ObjectUtils;
import ue.ykx.R;
import ue.ykx.base.BaseActivity;

/**
 * 虚拟键盘BaseFragment
 * 抽出虚拟键盘统一处理，放大缩小虚拟键盘请重写layout文件，
 * 上下键盘箭头等功能请重写layout文件，以及重写enterClick和packUpClick方法
 */
@NBSInstrumented
public abstract class BaseKeyboardFragment extends BaseActivity.BaseFragment implements View.OnClickListener {
    public NBSTraceUnit _nbs_trace;

    /**
     * 获取当前布局Id
     *
     * @return 布局Id
     */
    public abstract int getLayoutId();

    /**
     * 按下确认键时触发的回调
     *
     * @return 是否需要关闭唤起的Fragment标志
     */
    public abstract boolean enterClick(View v);

    /**
     * 按下缩小键盘时触发的回调
     *
     * @return 是否需要关闭唤起的Fragment标志
     */
    public abstract boolean packUpClick(View v);

    /**
     * onClick dereferences this on every click, so a click before setSelectTv throws.
     */
    private TextView selectTv;                           //选中的EditText或者TextView，点击虚拟键盘编辑该控件的文本内容

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout from getLayoutId must contain layout_number_tag inside a LinearLayout and
        // every key id bound in bindKeyListeners.
        NBSFragmentSession.fragmentOnCreateViewBegin(getClass().getName(), "ue.ykx.view.BaseKeyboardFragment", container);
        //初始化
        View view = inflater.inflate(getLayoutId(), container, false);

        // Pushes the key panel up by the bar height. For example, with a real height of 1920 and a
        // visible height of 1800, the bottom margin becomes 120 pixels.
        if (checkDeviceHasNavigationBar(getActivity()) && getNavBarHeight() > 0) {
            LinearLayout numLayout = (LinearLayout) view.findViewById(R.id.layout_number_tag);
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) numLayout.getLayoutParams();
            layoutParams.setMargins(0, 0, 0, getNavBarHeight());
            numLayout.setLayoutParams(layoutParams);
        }
        LogUtils.i("虚拟键--", "-包含虚拟键的整体屏幕高度：" + getRealHeight() + "---不包括虚拟功能高度：" + getVisibleHeight() + " ----虚拟键高度：" + (getRealHeight() - getVisibleHeight()));

        setupKeyboard(view);

        NBSFragmentSession.fragmentOnCreateViewEnd(getClass().getName(), "ue.ykx.view.BaseKeyboardFragment");
        return view;
    }

    /**
     * If getRealHeight fails and returns 0, this is negative, so the margin step in onCreateView
     * is skipped.
     */
    private int getNavBarHeight() {
        return getRealHeight() - getVisibleHeight();
    }

    /**
     * Height the default display reports, taken here as the screen height without the navigation
     * bar.
     */
    private int getVisibleHeight() {
        return getActivity().getWindowManager().getDefaultDisplay().getHeight();
    }

    /**
     * Calls Display.getRealMetrics by reflection and returns heightPixels, or 0 if the lookup or
     * call throws.
     */
    private int getRealHeight() {
        Display display = getActivity().getWindowManager().getDefaultDisplay();

        int dpi = 0;
        DisplayMetrics displayMetrics = new DisplayMetrics();
        try {
            Class<?> c = Class.forName("android.view.Display");
            Method method = c.getMethod("getRealMetrics", DisplayMetrics.class);
            method.invoke(display, displayMetrics);
            dpi = displayMetrics.heightPixels;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return dpi;
    }

    /**
     * 存放外部传递过来的选中的EditText或者TextView
     *
     * @param selectTv 选中的TextView或者EditText
     */
    public void setSelectTv(TextView selectTv) {
        this.selectTv = selectTv;
    }

    /**
     * 获取设置的选中TextView或者EditText
     *
     * @return 返回选中的TextView或者EditText
     */
    public TextView getSelectTv() {
        return this.selectTv;
    }

    /**
     * Subclasses may override this hook; an override that does not call super leaves the keys
     * without listeners.
     */
    protected void setupKeyboard(View v) {
        bindKeyListeners(v);
    }

    /**
     * Every id here must exist in the subclass layout, since findViewById on a missing id yields
     * null and the listener call then fails. R.id.v is not cast, so any view type works as the
     * tap-to-close area.
     */
    private void bindKeyListeners(View v) {

        ((Button) v.findViewById(R.id.btn_minus_sign)).setOnClickListener(this);
        ((Button) v.findViewById(R.id.btn_plus_sign)).setOnClickListener(this);
        ((Button) v.findViewById(R.id.btn_num0)).setOnClickListener(this);
        ((Button) v.findViewById(R.id.btn_num1)).setOnClickListener(this);
        ((Button) v.findViewById(R.id.btn_num2)).setOnClickListener(this);
        ((Button) v.findViewById(R.id.btn_num3)).setOnClickListener(this);
        ((Button) v.findViewById(R.id.btn_num4)).setOnClickListener(this);
        ((Button) v.findViewById(R.id.btn_num5)).setOnClickListener(this);
        ((Button) v.findViewById(R.id.btn_num6)).setOnClickListener(this);
        ((Button) v.findViewById(R.id.btn_num7)).setOnClickListener(this);
        ((Button) v.findViewById(R.id.btn_num8)).setOnClickListener(this);
        ((Button) v.findViewById(R.id.btn_num9)).setOnClickListener(this);
        ((Button) v.findViewById(R.id.btn_point)).setOnClickListener(this);
        ((Button) v.findViewById(R.id.btn_back)).setOnClickListener(this);
        ((Button) v.findViewById(R.id.btn_clear)).setOnClickListener(this);
        ((Button) v.findViewById(R.id.btn_ok)).setOnClickListener(this);
        ((ImageButton) v.findViewById(R.id.ib_down)).setOnClickListener(this);
        v.findViewById(R.id.v).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v, this);
        // Text is read once before the switch, and every rule below checks this snapshot rather
        // than the live text.
        String selectText = ObjectUtils.toString(selectTv.getText());

        switch (v.getId()) {
            case R.id.btn_ok://点击确认

                // The subclass handles the entered value; only a true result closes the keyboard.
                boolean needCloseFragment = enterClick(v);                                               //需要子类完成的回调，并且返回是否需要关闭当前Fragment标志

                if (needCloseFragment) {
                    hideFragment(false);
                }
                break;

            case R.id.ib_down:
            // The collapse button and the area behind the keys share one path through packUpClick.
            case R.id.v:                                                                            //下层的View控件响应点击事件，用以关闭Fragment

                if (packUpClick(v)) {
                    hideFragment(false);
                }
                break;

            case R.id.btn_back://点击退格

                // Removes one trailing character; on empty text nothing happens.
                if (StringUtils.isNotEmpty(selectText)) {
                    selectText = selectText.substring(0, selectText.length() - 1);
                    selectTv.setText(selectText);
                }
                break;

            case R.id.btn_clear://点击清空

                selectTv.setText("");
                break;

            default://点击数字、小数点及正负号按钮

                if (v instanceof Button) {
                    String btnText = ObjectUtils.toString(((Button) v).getText());
                    // A sign is ignored on empty text or when the text already has that sign, so
                    // "" plus "+" stays "" and "3+" plus "+" stays "3+".
                    if (("+".equals(btnText) && (StringUtils.isEmpty(selectText) || selectText.contains("+"))) ||
                            ("-".equals(btnText) && (StringUtils.isEmpty(selectText) || selectText.contains("-")))) {
                        break;
                    }

                    // Once a "+" is present, the part from "+" on is treated as its own operand. A
                    // "." is refused if that part already has one or the text ends in "+", and "0"
                    // is refused after "+0". Another digit replaces that lone 0, so "5+0" plus "3"
                    // becomes "5+3". A "-" skips this block and is prepended below, so "5+3"
                    // becomes "-5+3".
                    if (StringUtils.isNotEmpty(selectText) && selectText.contains("+") && !"-".equals(btnText)) {
                        int indexOf = selectText.indexOf("+");
                        if ((".".equals(btnText) && selectText.substring(indexOf, selectText.length()).contains("."))
                                || ("0".equals(btnText) && selectText.substring(indexOf, selectText.length()).equals("+0"))
                                || (".".equals(btnText) && selectText.charAt(selectText.length() - 1) == '+')) {
                            break;
                        }
                        if (!".".equals(btnText) && selectText.substring(indexOf, selectText.length()).equals("+0")) {
                            selectText = selectText.substring(0, selectText.length() - 1);
                            selectText = selectText + btnText;
                            this.selectTv.setText(selectText);
                        } else {
                            this.selectTv.append(btnText);
                        }
                        break;
                    }

                    // Without a "+", only one "." is allowed, and never as the first character.
                    if (".".equals(btnText) && (StringUtils.isEmpty(selectText) || selectText.contains("."))) {
                        break;
                    }
                    // Minus is prepended, not appended: "12" becomes "-12", while a lone "0"
                    // becomes "-".
                    if (("-".equals(btnText) && !selectText.contains("-"))) {
                        if("0".equals(selectText) && "-".equals(btnText)){
                            this.selectTv.setText(btnText);
                        }else{
                            this.selectTv.setText(btnText + selectText);
                        }
                        break;
                    }

                    // Blocks "-00", and blocks "+" directly after "0" or "0.".
                    if ("-0".equals(selectText) && "0".equals(btnText)
                            || ("0".equals(selectText) || "0.".equals(selectText)) && "+".equals(btnText)) {
                        break;
                    }

                    // A point right after a lone minus becomes "-0.", so the number never starts
                    // with a bare point.
                    if ("-".equals(selectText) && ".".equals(btnText)) {
                        selectText = "-0" + btnText;
                        this.selectTv.setText(selectText);
                        break;
                    }

                    // A lone "0" is replaced by the next digit ("0" plus "7" gives "7") but kept
                    // before a point ("0" plus "." gives "0."); other keys are appended, such as
                    // "12" plus "+" giving "12+".
                    if ("0".equals(selectText) && !".".equals(btnText)) {
                        this.selectTv.setText(btnText);
                    } else {
                        this.selectTv.append(btnText);
                    }
                }
                break;
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    /**
     * Starts from the system bool resource config_showNavigationBar. The qemu.hw.mainkeys system
     * property, read by reflection, then overrides it: "1" means no bar and "0" means a bar. Other
     * values or a failed lookup keep the resource answer.
     */
    public static boolean checkDeviceHasNavigationBar(Context context) {
        boolean hasNavigationBar = false;
        Resources rs = context.getResources();
        int id = rs.getIdentifier("config_showNavigationBar", "bool", "android");
        if (id > 0) {
            hasNavigationBar = rs.getBoolean(id);
        }
        try {
            Class systemPropertiesClass = Class.forName("android.os.SystemProperties");
            Method m = systemPropertiesClass.getMethod("get", String.class);
            String navBarOverride = (String) m.invoke(systemPropertiesClass, "qemu.hw.mainkeys");
            if ("1".equals(navBarOverride)) {
                hasNavigationBar = false;
            } else if ("0".equals(navBarOverride)) {
                hasNavigationBar = true;
            }
        } catch (Exception e) {

        }
        return hasNavigationBar;
    }

    /**
     * Each lifecycle override wraps its super call in instrumentation begin and end hooks, keeping
     * the same order in every method.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracingInFragment(getClass().getName());
        super.onCreate(savedInstanceState);
        NBSFragmentSession.fragmentOnCreateEnd(getClass().getName());
    }

    @Override
    public void onPause() {
        NBSFragmentSession.getInstance().fragmentSessionPause(getClass().getName(), isVisible());
        super.onPause();
    }

    @Override
    public void onResume() {
        NBSFragmentSession.fragmentSessionResumeBegin(getClass().getName(), "ue.ykx.view.BaseKeyboardFragment");
        super.onResume();
        NBSFragmentSession.fragmentSessionResumeEnd(getClass().getName(), "ue.ykx.view.BaseKeyboardFragment");
    }

    @Override
    public void onStart() {
        NBSFragmentSession.getInstance()
                .fragmentSessionStarted(getClass().getName(), "ue.ykx.view.BaseKeyboardFragment");
        super.onStart();
        NBSFragmentSession.fragmentStartEnd(getClass().getName(), "ue.ykx.view.BaseKeyboardFragment");
    }
}
