/*
 * Opens the salesman picker with display options fixed when the manager is built. It remembers the
 * last fragment it showed so that hide can cancel it when the activity finishes.
 */
package ue.ykx.util;

import android.app.Activity;

import ue.ykx.customer.SelectSalesmanFragment;

/**
 * 选择业务员管理器
 */
public class SelectSalesmanManager extends BaseFragmentManager {
    /**
     * Assigned only by show, so it stays null until the first show; hide checks for that.
     */
    private SelectSalesmanFragment salesmanFragment;
    private boolean showAll;
    private boolean showScreen;
    private boolean multipleSelection;

    /**
     * Two-flag constructor; multiple selection is turned off.
     */
    public SelectSalesmanManager(Activity activity, boolean showAll, boolean showScreen) {
        super(activity);
        this.showAll = showAll;
        this.showScreen = showScreen;
        multipleSelection = false;
    }

    public SelectSalesmanManager(Activity activity, boolean showAll, boolean showScreen, boolean multipleSelection) {
        super(activity);
        this.showAll = showAll;
        this.showScreen = showScreen;
        this.multipleSelection = multipleSelection;
    }

    /**
     * The options are copied from the fields on every call, so a given manager always opens the
     * picker with the same flags.
     */
    public void show(SelectSalesmanFragment.SelectSalesmanCallback callback) {
        salesmanFragment = getFragment(SelectSalesmanFragment.class);
        salesmanFragment.setCallback(callback);
        salesmanFragment.setIsShowAll(showAll);
        salesmanFragment.setIsShowScreen(showScreen);
        salesmanFragment.setIsMultipleSelection(multipleSelection);
        show(salesmanFragment);
    }

    /**
     * The base hide runs first. The remembered fragment is cancelled only when the activity is to
     * finish, and a manager that was never shown skips that step.
     */
    @Override
    public void hide(boolean finishActivity) {
        super.hide(finishActivity);
        if (finishActivity) {
            if (salesmanFragment != null) {
                salesmanFragment.cancel();
            }
        }
    }
}
