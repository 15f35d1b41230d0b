/*
 * Shows a caller-supplied fragment over the whole activity window together with a placeholder
 * fragment, and removes both again. show() gets two placeholder fragments through the activity and
 * sets the window's decor view id to layout_context so that id becomes the container. It then
 * commits one transaction that adds a placeholder and a second that adds the target fragment.
 * hide() undoes this in the same two-step order. The current fragment and the showing flag are the
 * shared state; the manager registers itself with the activity on show and withdraws on hide.
 */
package ue.ykx.util;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;

import ue.ykx.R;
import ue.ykx.base.BaseActivity;
import ue.ykx.base.FragmentAction;
import ue.ykx.base.PlaceholderFragment;
import ue.ykx.base.PlaceholderFragment2;

public class BaseFragmentManager implements FragmentAction {
    /**
     * getClass() returns the runtime class, so a subclass such as BillingSelectGoodsManager tags
     * its fragments with its own simple name.
     */
    private String TAG = getClass().getSimpleName();
    private BaseActivity.BaseFragment fragment;
    private PlaceholderFragment placeholderFragment;
    private PlaceholderFragment2 placeholderFragment2;
    private BaseActivity activity;
    private boolean showing;
    private FragmentManager fragmentManager;

    public BaseFragmentManager(Activity activity){
        this.activity = (BaseActivity) activity;
        fragmentManager = this.activity.getFragmentManager();
    }

    @Override
    public boolean isShow(){
        return showing;
    }

    public void show(BaseActivity.BaseFragment f){
        show(f, 0);
    }

    /**
     * Does nothing if f is null or already added. An inAnimation of 0 uses the default open
     * transition, and any other value is used as the enter animation resource. The value 33
     * instead picks the second placeholder and then falls back to the default transition.
     */
    public void show(BaseActivity.BaseFragment f, int inAnimation){
        if(null != f){
            placeholderFragment =  (PlaceholderFragment)getFragment(PlaceholderFragment.class);
            placeholderFragment2 =  (PlaceholderFragment2)getFragment(PlaceholderFragment2.class);
            placeholderFragment.setFragmentAction(this);
            placeholderFragment2.setFragmentAction(this);

            // Giving the decor view this id makes R.id.layout_context resolve to the window root,
            // so both adds below cover the whole screen.
            activity.getWindow().getDecorView().setId(R.id.layout_context);
            fragment = f;
            fragment.setFragmentAction(this);

            FragmentTransaction ft = fragmentManager.beginTransaction();
            ft.setCustomAnimations(R.anim.visible_anim,R.anim.gone_anim);
            if(!fragment.isAdded()){
                if (inAnimation==33) {
                     ft.add(R.id.layout_context, placeholderFragment2, placeholderFragment2.getClass().getName() + TAG);
                     inAnimation = 0;
                } else {
                     ft.add(R.id.layout_context, placeholderFragment, placeholderFragment.getClass().getName() + TAG);
                }
                // The placeholder is committed before the target fragment's transaction begins, so
                // it is added first. commitAllowingStateLoss lets this run even after the activity
                // state has been saved.
                ft.commitAllowingStateLoss();

                FragmentTransaction sft = fragmentManager.beginTransaction();
                if(inAnimation == 0){
                    sft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);//设定默认动画
                }else{
                    // Custom enter animation only; the exit slot is 0.
                    sft.setCustomAnimations(inAnimation, 0);
                }
                sft.add(R.id.layout_context, f, f.getClass().getName()+TAG);
                sft.commitAllowingStateLoss();
                showing = true;
                activity.setFragmentAction(this);
            }
        }
    }

    @Override
    public void hide(boolean isCommit) {//接口方法
        hide(0);
    }

    public void hide(int outAnimation){
        // Equivalent to fragment != null with at least one placeholder set. After a show both
        // placeholders are set, and fragment is nulled at the end, so a second hide does nothing.
        if((null != fragment && null != placeholderFragment) || (null != fragment && null != placeholderFragment2)){
            FragmentTransaction sft = fragmentManager.beginTransaction();
            if(outAnimation == 0){
                sft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_CLOSE);//设定默认动画
            }else{
                // Custom exit animation only; the enter slot is 0.
                sft.setCustomAnimations(0, outAnimation);
            }
            sft.remove(fragment);
            sft.commitAllowingStateLoss();

            FragmentTransaction ft = fragmentManager.beginTransaction();
            ft.setCustomAnimations(R.anim.visible_anim,R.anim.gone_anim);
            ft.remove(placeholderFragment);
            // Both placeholders are removed, whichever one show() added.
            ft.remove(placeholderFragment2);
            ft.commitAllowingStateLoss();

            showing = false;
            activity.removeFragmentAction();
            fragment = null;
        }
    }

    /**
     * Returns null when no activity is held. The cast to T is unchecked, so a mismatched class
     * fails with ClassCastException at the caller's assignment.
     */
    public <T extends Fragment> T getFragment(Class<? extends Fragment> c){
        T t = null;
        if (null != activity) {
            t = (T)activity.getFragment(c, TAG);
        }
        return t;
    }
}
