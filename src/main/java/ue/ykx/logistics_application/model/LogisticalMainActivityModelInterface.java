/*
 * Contract for the main logistics screen's model, covering tab fragment switching, title handling,
 * and back-key and drawer control of the home fragment.
 */
package ue.ykx.logistics_application.model;

/**
 * 物流版主界面Activity Model层的Interface
 */
public interface LogisticalMainActivityModelInterface {
    void replaceFragment(int bottomId);

    void setDefaultFragment();

    void initTitle(int bottomId);

    void setTitle();

    void showTitle();

    void hideTitle();

    void checkHomeFragmentFunctionsMenuIsShowingOrNot();

    void closeHomeFragmentDrawableView();
}
