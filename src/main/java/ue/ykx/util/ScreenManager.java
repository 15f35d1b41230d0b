/*
 * Opens one of five filter panel fragments with a left-slide animation. On hide it plays the
 * slide-out and can cancel the panel opened last. Every show method runs clearShown first, sets
 * exactly one panel field, gives that panel the async loader class, default filter parameters and
 * callback, then passes it to the inherited show. The tree-style entry points also store a type
 * string, and hide uses whether that string is non-empty to pick which group of panel fields to
 * check. compare is a separate helper that tests two filter parameter arrays for equality.
 */
package ue.ykx.util;

import android.app.Activity;

import org.apache.commons.lang3.StringUtils;

import ue.core.common.asynctask.LoadFieldFilterParameterListAsyncTask;
import ue.core.common.query.FieldFilterParameter;
import ue.ykx.R;
import ue.ykx.screen.NewTreeScreenFragment;
import ue.ykx.screen.ScreenFragment;
import ue.ykx.screen.ScreenFragment2;
import ue.ykx.screen.TreeScreenFragment;
import ue.ykx.screen.view.NewTreeScreenFragmentColon;

/**
 * Opens the filter panels as fragments sliding in from the left. Only the last shown panel is
 * kept so that hide(true) can cancel it. Each show clears the other fields first.
 */
public class ScreenManager extends BaseFragmentManager {
    /**
     * At most one of these five panel fields is non-null after any show call, because clearShown
     * nulls them all before the chosen one is set.
     */
    private ScreenFragment screenFragment;
    private ScreenFragment2 screenFragment2;
    private TreeScreenFragment treeScreenFragment;
    private NewTreeScreenFragment newTreeScreenFragment;
    private NewTreeScreenFragmentColon newTreeScreenFragmentColon;
    private String type;//用于区分树形结构，到底是常规跳转页面还是其它
    public ScreenManager(Activity activity) {
        super(activity);
    }

    /**
     * Resets type along with the panel fields. Without this, a type left by a tree panel would
     * send a later hide(true) into the tree branch after a plain panel was shown, and nothing
     * would be cancelled.
     */
    private void clearShown() {
        type = null;
        screenFragment = null;
        screenFragment2 = null;
        treeScreenFragment = null;
        newTreeScreenFragment = null;
        newTreeScreenFragmentColon = null;
    }


    /**
     * Plain filter panel. It sets no salesman id or type and clears this.type.
     */
    public void show(Class<? extends LoadFieldFilterParameterListAsyncTask> clazz, FieldFilterParameter[] defaultFilterParams, ScreenFragment.ScreenCallback callback){
        clearShown();
        // The panel gets its loader class, parameters and callback before it is passed to show.
        screenFragment = (ScreenFragment) getFragment(ScreenFragment.class);
        screenFragment.setFragmentAction(this);
        screenFragment.setAsyncClass(clazz);
        screenFragment.setParams(defaultFilterParams);
        screenFragment.setCallback(callback);
        show(screenFragment, R.anim.left_sliding_show_obj);
    }

    /**
     * Colon panel without a type. this.type is cleared.
     */
    public void showNewScreenFragment(Class<? extends LoadFieldFilterParameterListAsyncTask> clazz, FieldFilterParameter[] defaultFilterParams, NewTreeScreenFragmentColon.ScreenCallback callback){
        clearShown();
        newTreeScreenFragmentColon = (NewTreeScreenFragmentColon) getFragment(NewTreeScreenFragmentColon.class);
        newTreeScreenFragmentColon.setFragmentAction(this);
        newTreeScreenFragmentColon.setAsyncClass(clazz);
        newTreeScreenFragmentColon.setParams(defaultFilterParams);
        newTreeScreenFragmentColon.setCallback(callback);
        show(newTreeScreenFragmentColon, R.anim.left_sliding_show_obj);
    }

    /**
     * Delegates with a null salesman id, so only the numeric type is added to the plain setup.
     */
    public void show(Class<? extends LoadFieldFilterParameterListAsyncTask> clazz, FieldFilterParameter[] defaultFilterParams, int type, ScreenFragment.ScreenCallback callback){
        show(clazz, defaultFilterParams, null, type, callback);
    }

    /**
     * Also passes the salesman id (may be null) and the numeric type to the panel. this.type stays
     * null, so hide(true) uses the plain branch and cancels screenFragment.
     */
    public void show(Class<? extends LoadFieldFilterParameterListAsyncTask> clazz, FieldFilterParameter[] defaultFilterParams, String salesmanId, int type, ScreenFragment.ScreenCallback callback){
        clearShown();
        screenFragment = (ScreenFragment) getFragment(ScreenFragment.class);
        screenFragment.setFragmentAction(this);
        screenFragment.setAsyncClass(clazz);
        screenFragment.setParams(defaultFilterParams);
        screenFragment.setMSalesmanId(salesmanId);
        screenFragment.setType(type);
        screenFragment.setCallback(callback);
        show(screenFragment, R.anim.left_sliding_show_obj);
    }

    /**
     * Picked over the plain overload by the callback's type. It opens ScreenFragment2, which
     * hide(true) reaches in the plain branch.
     */
    public void show(Class<? extends LoadFieldFilterParameterListAsyncTask> clazz, FieldFilterParameter[] defaultFilterParams, ScreenFragment2.ScreenCallback2 callback){
        clearShown();
        screenFragment2 = (ScreenFragment2) getFragment(ScreenFragment2.class);
        screenFragment2.setFragmentAction(this);
        screenFragment2.setAsyncClass(clazz);
        screenFragment2.setParams(defaultFilterParams);
        screenFragment2.setCallback(callback);
        show(screenFragment2, R.anim.left_sliding_show_obj);
    }

    /**
     * Stores type so that a later hide(true) sees it as non-empty, checks the tree branch and
     * cancels treeScreenFragment.
     */
    public void show(Class<? extends LoadFieldFilterParameterListAsyncTask> clazz, FieldFilterParameter[] defaultFilterParams, String type, TreeScreenFragment.ScreenCallbacks callback) {
        clearShown();
        this.type = type;
        treeScreenFragment = (TreeScreenFragment) getFragment(TreeScreenFragment.class);
        treeScreenFragment.setFragmentAction(this);
        treeScreenFragment.setAsyncClass(clazz);
        treeScreenFragment.setParams(defaultFilterParams);
        treeScreenFragment.setCallback(callback);
        show(treeScreenFragment, R.anim.left_sliding_show_obj);
    }

    /**
     * Same as the tree overload but opens NewTreeScreenFragment. The stored type again routes
     * hide(true) to the tree branch, where this panel comes second in the check order.
     */
    public void showDemoFragment(Class<? extends LoadFieldFilterParameterListAsyncTask> clazz, FieldFilterParameter[] defaultFilterParams, String type, NewTreeScreenFragment.ScreenCallbacks callback) {
        clearShown();
        this.type = type;
        newTreeScreenFragment = (NewTreeScreenFragment) getFragment(NewTreeScreenFragment.class);
        newTreeScreenFragment.setFragmentAction(this);
        newTreeScreenFragment.setAsyncClass(clazz);
        newTreeScreenFragment.setParams(defaultFilterParams);
        newTreeScreenFragment.setCallback(callback);
        show(newTreeScreenFragment, R.anim.left_sliding_show_obj);
    }

    /**
     * Unlike showNewScreenFragment, this stores type, so hide(true) finds
     * newTreeScreenFragmentColon in the tree branch instead of the plain one. Both branches end
     * with that field, so either route cancels it.
     */
    public void showNewTreeScreenFragment(Class<? extends LoadFieldFilterParameterListAsyncTask> clazz, FieldFilterParameter[] defaultFilterParams, String type, NewTreeScreenFragmentColon.ScreenCallback callback){
        clearShown();
        this.type = type;
        newTreeScreenFragmentColon = (NewTreeScreenFragmentColon) getFragment(NewTreeScreenFragmentColon.class);
        newTreeScreenFragmentColon.setFragmentAction(this);
        newTreeScreenFragmentColon.setAsyncClass(clazz);
        newTreeScreenFragmentColon.setParams(defaultFilterParams);
        newTreeScreenFragmentColon.setCallback(callback);
        show(newTreeScreenFragmentColon, R.anim.left_sliding_show_obj);
    }

    @Override
    public void hide(boolean cancel) {
        // The slide-out runs in every case. The cancel step runs only for hide(true), and it picks
        // its branch from type, not from which field is set.
        super.hide(R.anim.left_sliding_hide_obj);
        if (cancel) {
            if (StringUtils.isNotEmpty(type)) {
                // Checked in fixed priority. Only the last shown fragment is non-null, so only
                // that one is cancelled.
                if (treeScreenFragment != null) {
                    treeScreenFragment.cancel();
                }else if(newTreeScreenFragment != null){
                    newTreeScreenFragment.cancel();
                }else if(newTreeScreenFragmentColon != null){
                    newTreeScreenFragmentColon.cancel();
                }
            }else {
                if (screenFragment != null) {
                    screenFragment.cancel();
                } else if (screenFragment2 != null) {
                    screenFragment2.cancel();
                }else if(newTreeScreenFragmentColon != null){
                    newTreeScreenFragmentColon.cancel();
                }
            }
        }
    }

    /**
     * Null and zero-length arrays count as equal to each other. Otherwise both arrays must have
     * the same length and each pair at the same index must satisfy equals, so order matters.
     * Example: a = [p, q], b = [q, p] returns false at index 0 even though they hold the same
     * elements; a = null, b = {} returns true.
     */
    public boolean compare(FieldFilterParameter[] a, FieldFilterParameter[] b){

        if(a == null || a.length == 0){
            return b == null || b.length == 0;
        }

        if(b == null || b.length == 0){
            return false;
        }

        if(a.length != b.length){
            return false;
        }

        for(int i = 0; i < a.length; i++){
            if(!a[i].equals(b[i])){
                return false;
            }
        }
        return true;
    }
}
