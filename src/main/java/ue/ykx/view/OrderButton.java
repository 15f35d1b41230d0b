/*
 * A compound view that inflates a label plus an optional right-hand icon and acts as one sortable
 * order tab. XML attributes set its initial text, size, color, icon and gravity in init. The
 * overridden click listener flips a checked flag before handing control to the caller's listener.
 * The orderSelect methods switch between a highlighted look (icon, accent color, underline
 * background) and a plain gray one.
 */
package ue.ykx.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;

import ue.core.common.util.ObjectUtils;
import ue.ykx.R;

public class OrderButton extends LinearLayout {

    private TextView label;
    private ImageView rightImage;
    /**
     * Toggled by the wrapped click listener and cleared by orderSelectOff; the orderSelectOn
     * variants leave it unchanged.
     */
    private boolean checked;

    public OrderButton(Context context) {
        super(context);
        init(context, null);
    }

    public OrderButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    @SuppressLint("Recycle")
    private void init(Context context, AttributeSet attrs) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.order_button, this);

        RelativeLayout layout = (RelativeLayout) findViewById(R.id.layout_ob);
        rightImage = (ImageView) findViewById(android.R.id.icon);
        label = (TextView) findViewById(android.R.id.text1);

        if (attrs != null) {
            TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.OrderButton);
            String text = typedArray.getString(R.styleable.OrderButton_text);
            label.setText(ObjectUtils.toString(text));
            // -1 marks an absent attribute, so the size is only applied when one was given.
            float textSize = typedArray.getDimensionPixelSize(R.styleable.OrderButton_textSize, -1);
            DisplayMetrics metrics = getResources().getDisplayMetrics();
            if (textSize != -1 && metrics != null) {
                // setTextSize(float) reads sp while the attribute is read in pixels, so it is
                // divided back by scaledDensity; for example 42px at scaledDensity 3 becomes 14sp.
                label.setTextSize(textSize / metrics.scaledDensity);
            }
            // -10 is used as the "not set" marker, so the layout's own text color stays when the
            // attribute is missing.
            int textColor = typedArray.getColor(R.styleable.OrderButton_textColor, -10);
            if (textColor != -10) {
                label.setTextColor(textColor);
            }
            Drawable rightImageDrawable = typedArray.getDrawable(R.styleable.OrderButton_rightImage);
            if (rightImageDrawable != null) {
                rightImage.setVisibility(VISIBLE);
                rightImage.setImageDrawable(rightImageDrawable);
            }
            // Without the attribute, the inner layout centers its content.
            layout.setGravity(typedArray.getInt(R.styleable.OrderButton_gravity, Gravity.CENTER));
            typedArray.recycle();
        }
    }

    @Override
    public void setOnClickListener(final OnClickListener listener) {
        // The caller's listener is wrapped instead of stored directly, so checked is flipped
        // before it runs and the caller can read the new state through isChecked().
        super.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                // With a null listener a click neither toggles checked nor does anything else.
                if (listener != null) {
                    setChecked(!checked);
                    listener.onClick(v);
                }
                NBSActionInstrumentation.onClickEventExit();
            }
        });
    }

    public void setText(String text) {
        label.setText(text);
    }

    public void setText(int resid) {
        label.setText(resid);
    }

    public void setTextColor(int color) {
        label.setTextColor(color);
    }

    public String getText() {
        return label.getText().toString();
    }

    public void setRightImage(int resid) {
        // A resource id of 0 hides the icon, which is how orderSelectOff clears it.
        if (resid != 0) {
            rightImage.setVisibility(VISIBLE);
            rightImage.setImageResource(resid);
        } else {
            rightImage.setVisibility(GONE);
        }
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    /**
     * Highlighted state: the given icon, the selected text color and an underline background.
     */
    public void orderSelectOn(int resid){
        setRightImage(resid);
        setTextColor(getResources().getColor(R.color.order_selected_text));
        setBackgroundResource(R.drawable.underline_green_bottom);
    }

    public void orderSelectRedOn(int resid){
        setRightImage(resid);
        setTextColor(getResources().getColor(R.color.delete_back));
        setBackgroundResource(R.drawable.underline_green_bottom_red);
    }

    /**
     * Resets to unselected: gray text, hidden icon, no background and checked cleared.
     */
    public void orderSelectOff(){
        setTextColor(getResources().getColor(R.color.common_gray_text));
        setRightImage(0);
        setBackgroundResource(0);
        setChecked(false);
    }
}
