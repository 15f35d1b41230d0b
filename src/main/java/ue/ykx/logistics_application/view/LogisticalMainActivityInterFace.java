/*
 * Lists the callbacks the main activity gives its controller: fragment switching by tab id, title
 * bar visibility and text, the home view model, and default back handling.
 */
package ue.ykx.logistics_application.view;

import ue.ykx.logistics_application.model.LogisticalHomeFragmentViewModelInterface;

public interface LogisticalMainActivityInterFace {
    void showDefaultFragment();

    void replaceFragmentById(int id);

    void hideTitle();

    void showTitle();

    void setTitleText(String string);

    LogisticalHomeFragmentViewModelInterface getHomeFragmentViewModel();

    void processOnBackPressed();
}
