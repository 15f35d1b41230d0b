/*
 * Contract that the home fragment's ViewModel offers to the other logistics screens: eight
 * role-based label setters, drawer hiding, open-flag access and a function-data refresh.
 */
package ue.ykx.logistics_application.model;

/**
 * 物流版首页Fragment ViewModel层的实现类的Interface
 */
public interface LogisticalHomeFragmentViewModelInterface {
    void setTextLeftOneText();

    void setTextRightOneText();

    void setTextLeftTwoText();

    void setTextRightTwoText();

    void setTextLeftThreeText();

    void setTextRightThreeText();

    void setTextLeftFourText();

    void setTextRightFourText();

    void hideDrawableView();

    void setDrawableViewIsOpen(boolean open);

    boolean getDrawableViewIsShowing();

    void refreshFunctionsData();
}
