/*
 * A base fragment for a numeric keypad that edits one target TextView at a time, allowing an
 * optional leading minus sign and a single decimal point. onCreateView inflates the subclass
 * layout and adds a bottom margin to the key container when a navigation bar is detected. It then
 * calls initViews, which wires every key to onClick. onClick reads and writes the text of
 * selectTv, so setSelectTv must be called before any key is pressed. The OK and collapse keys
 * defer to the subclass's enterClick and packUpClick, and the fragment hides itself only when
 * those return true.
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

import java.lang.reflect.Method;

import org.apache.commons.lang3.StringUtils;

import ue.core.common.util.LogUtils;
import ue.core.common.util.ObjectUtils;
import ue.ykx.R;
import ue.ykx.base.BaseActivity;

public abstract class MinusSignKeyboardFragment extends BaseActivity.BaseFragment implements
        View.OnClickListener {

    /**
     * Every key press reads and writes this view; it is set through setSelectTv and is read again
     * on each click.
     */
    private TextView selectTv; // 当前接受输入的输入框

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(getLayoutId(), container, false);
        // The margin is added only when the system reports a navigation bar and the real height
        // exceeds the visible height; if reflection fails, the real height is 0, the difference is
        // negative, and the layout is left unchanged.
        if(checkDeviceHasNavigationBar(getActivity())&&getVirtualKeyboardHeight()>0) {
            LinearLayout layout = (LinearLayout) view.findViewById(R.id.layout_number_tag);
            ViewGroup.LayoutParams param = layout.getLayoutParams();
            // The container must sit inside a LinearLayout, because its params are cast to
            // LinearLayout.LayoutParams so a margin can be set.
            LinearLayout.LayoutParams p
                        = (LinearLayout.LayoutParams) param;
            p.setMargins(0, 0, 0, getVirtualKeyboardHeight());
            layout.setLayoutParams(param);
        }
        LogUtils.i("虚拟键--","-包含虚拟键的整体屏幕高度："+getRealScreenHeight()+"---不包括虚拟功能高度："+getVisibleScreenHeight()+" ----虚拟键高度："+(getRealScreenHeight()-getVisibleScreenHeight()));
        initViews(view);
        return view;
    }
    /**
     * The bar height is taken as the gap between the full and the usable display height; for
     * example, 1920 real minus 1794 visible gives 126 pixels.
     */
    private int getVirtualKeyboardHeight() {
        return getRealScreenHeight()-getVisibleScreenHeight();
    }
    /**
     * Display.getHeight gives the size available to the app, which leaves out the navigation bar.
     */
    private int getVisibleScreenHeight(){
        Display display = getActivity().getWindowManager().getDefaultDisplay();
        return display.getHeight();
    }
    /**
     * This calls Display.getRealMetrics through reflection to get the full physical height
     * including the bar; any failure prints the stack trace and yields 0.
     */
    private int getRealScreenHeight(){
        Display display = getActivity().getWindowManager().getDefaultDisplay();
        DisplayMetrics dm = new DisplayMetrics();
        Class c;
        try {
            c = Class.forName("android.view.Display");
            Method method = c.getMethod("getRealMetrics", DisplayMetrics.class);
            method.invoke(display, dm);
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
        return dm.heightPixels;
    }

    public void setSelectTv(TextView selectTv) {
        this.selectTv = selectTv;
    }

    public TextView getSelectTv() {
        return selectTv;
    }

    public abstract int getLayoutId();

    /**
     * 初始化请重写此方法
     */
    protected void initViews(View view) {
        // Subclasses that override this must still call super, or no key will respond.
        bindClickListeners(view);
    }

    /**
     * Every id listed here must exist in the subclass layout, since each lookup is cast and used
     * directly.
     */
    private void bindClickListeners(View view) {
        ((Button) view.findViewById(R.id.btn_num0)).setOnClickListener(this);
        ((Button) view.findViewById(R.id.btn_num1)).setOnClickListener(this);
        ((Button) view.findViewById(R.id.btn_num2)).setOnClickListener(this);
        ((Button) view.findViewById(R.id.btn_num3)).setOnClickListener(this);
        ((Button) view.findViewById(R.id.btn_num4)).setOnClickListener(this);
        ((Button) view.findViewById(R.id.btn_num5)).setOnClickListener(this);
        ((Button) view.findViewById(R.id.btn_num6)).setOnClickListener(this);
        ((Button) view.findViewById(R.id.btn_num7)).setOnClickListener(this);
        ((Button) view.findViewById(R.id.btn_num8)).setOnClickListener(this);
        ((Button) view.findViewById(R.id.btn_num9)).setOnClickListener(this);
        ((Button) view.findViewById(R.id.btn_point)).setOnClickListener(this);
        ((Button) view.findViewById(R.id.btn_minus_sign)).setOnClickListener(this);
        ((Button) view.findViewById(R.id.btn_back)).setOnClickListener(this);
        ((Button) view.findViewById(R.id.btn_clear)).setOnClickListener(this);
        ((Button) view.findViewById(R.id.btn_ok)).setOnClickListener(this);
        ((ImageButton) view.findViewById(R.id.ib_down)).setOnClickListener(this);
        // The v view is handled in onClick exactly like the collapse key.
        view.findViewById(R.id.v).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // 当前输入框中的文本
        String text = ObjectUtils.toString(selectTv.getText());

        switch (view.getId()) {
            case R.id.btn_back:
                // Backspace drops the last character and does nothing on empty text.
                if (StringUtils.isNotEmpty(text)) {
                    text = text.substring(0, text.length() - 1);
                    selectTv.setText(text);
                }
                break;
            case R.id.btn_clear:
                selectTv.setText("");
                break;
            // The collapse key and v hide the fragment only when packUpClick returns true.
            case R.id.ib_down:
            case R.id.v:
                if (packUpClick(view)) {
                	hideFragment(false);
                }
                break;
            // OK hides the fragment only when enterClick accepts the value.
            case R.id.btn_ok:
                if (enterClick(view)) {
                	hideFragment(false);
                }
                break;
            // Any other Button adds its label under the rules below; views that are not Buttons
            // change nothing.
            default:
                if (view instanceof Button) {
                    String s = ObjectUtils.toString(((Button) view).getText());

                    // A point is refused when one already exists or the text is empty, so input
                    // can't start with '.'.
                    if (".".equals(s) && (text.contains(".") || StringUtils.isEmpty(text))) {
                        break;
                    } else if ("-".equals(s) && (text.contains("-") || StringUtils.isNotEmpty(text))) {
                        break;
                    } else if ("-".equals(s)) {
                        selectTv.setText(s);
                        break;
                    }

                    // A lone '0' is replaced by the next digit rather than getting a leading zero,
                    // so '0' then '7' gives '7', while '0' then '.' gives '0.'. A '.' right after
                    // a lone '-' is ignored.
                    if ("0".equals(text) && !".".equals(s)) {
                        selectTv.setText(s);
                    } else if ("-".equals(text) && ".".equals(s)) {
                        break;
                    } else {
                        selectTv.append(s);
                    }
                }
                break;
        }

    }

    /**
     * Returns whether the fragment should hide after OK is pressed.
     */
    public abstract boolean enterClick(View view);

    /**
     * Returns whether the fragment should hide after collapse is pressed.
     */
    public abstract boolean packUpClick(View view);

    /**
     * 判断是否存在NavigationBar
     */
    public static boolean checkDeviceHasNavigationBar(Context context) {
        boolean hasNavigationBar = false;
        Resources rs = context.getResources();
        // This starts from the framework's config_showNavigationBar resource when that id exists,
        // and false otherwise.
        int id = rs.getIdentifier("config_showNavigationBar", "bool", "android");
        if (id > 0) {
            hasNavigationBar = rs.getBoolean(id);
        }
        // The qemu.hw.mainkeys system property, read by reflection on SystemProperties, overrides
        // the resource: '1' means no bar, '0' forces a bar, and any other value or a lookup
        // failure keeps the resource value.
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

}
