/*
 * Declares the calls a main-screen view makes on its controller: switching fragments by index,
 * showing the first fragment, checking the home fragment's menu and getting that fragment's view
 * model.
 */
package ue.ykx.logistics_application.controller;

import ue.ykx.logistics_application.model.LogisticalHomeFragmentViewModelInterface;

public interface LogisticalMainActivityControllerInterface {
    void setTitle();

    void replaceFragment(int indexFragment);

    void showDefaultFragment();

    void checkHomeFragmentFunctionsMenuIsShowingOrNot();

    LogisticalHomeFragmentViewModelInterface getHomeFragmentViewModel();
}
