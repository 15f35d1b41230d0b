/*
 * Shows a "load failed, try again" panel laid over a given anchor view, and hides it again. The
 * constructor inflates the not_data layout and picks the parent it will be added to. The first
 * show attaches the panel, sizes it to the anchor and moves it over the anchor; later shows only
 * make it visible and update the text and listener. Taps on its retry button reach whichever
 * listener the most recent show supplied.
 */
package ue.ykx.util;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.apache.commons.lang3.StringUtils;

import ue.ykx.R;

public  class LoadErrorViewManager implements View.OnClickListener{
    private View anchorView;
    private View mView;
    private ViewGroup parentView;
    private TextView errorText;
    private View.OnClickListener clickListener;

    public LoadErrorViewManager(Activity activity, View anchorView) {
        // Without a contextView the panel goes into the activity's content root.
        this(activity, null , anchorView);
    }

    public LoadErrorViewManager(Activity activity, View contextView ,View anchorView) {
        this(activity, contextView, anchorView, false);
    }

    public LoadErrorViewManager(Activity activity, View contextView,View anchorView, boolean isDefaultBackground) {
        if(contextView != null){
            // contextView must be a ViewGroup or this cast fails.
            parentView = (ViewGroup)contextView;
        }else {
            parentView = (ViewGroup) activity.getWindow().getDecorView().findViewById(android.R.id.content);
        }
        if (activity != null) {
            mView = View.inflate(activity , R.layout.not_data,null);
            if(mView != null){
                if(isDefaultBackground){
                    mView.setBackgroundResource(R.drawable.frame_bottom);
                }
            }
        }
        this.anchorView = anchorView;
    }

    public void show(String message , View.OnClickListener clickListener){
        if (mView != null && anchorView != null && parentView != null) {
            // Only the first show does the layout work, and hide keeps the panel attached. The
            // size and position are therefore the ones measured on the first show.
            if(mView.getParent() == null){
                parentView.addView(mView);
                mView.setVisibility(View.VISIBLE);
                ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) mView.getLayoutParams();
                // The anchor must already be laid out; before layout getWidth and getHeight return
                // 0, giving a zero-size panel.
                params.width = anchorView.getWidth();
                params.height = anchorView.getHeight();
                // Inside a custom parent the anchor's own x and y are used, so both must share one
                // coordinate space. In the content root the anchor's screen position is used,
                // minus the status bar height. Example: an anchor at screen y 300 with a 75 px
                // status bar puts the panel at y 225.
                if(parentView.getId() != android.R.id.content){
                    mView.setTranslationY(anchorView.getY());
                    mView.setTranslationX(anchorView.getX());
                }else {
                    int [] location = new int[2] ;
                    anchorView.getLocationOnScreen(location);
                    mView.setTranslationX(location[0]);
                    mView.setTranslationY(location[1] - ScreenInfo.STATUS_BAR_HEIGHT);
                }

                errorText = (TextView) mView.findViewById(R.id.txt_error);
                mView.findViewById(R.id.btn_again_load).setOnClickListener(this);


            }else {
                mView.setVisibility(View.VISIBLE);
            }
            this.clickListener = clickListener;
            // An empty message keeps the text from the previous show, or the layout's own text.
            if(StringUtils.isNotEmpty(message) && errorText != null){
                errorText.setText(message);
            }
        }
    }

    public void hide(){
        if(mView != null){
            mView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View view) {
        if(clickListener != null){
            clickListener.onClick(view);
        }
    }
}
