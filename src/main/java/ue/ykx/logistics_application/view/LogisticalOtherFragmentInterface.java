/*
 * Declares the view operations a controller uses to fill the logistics "other functions" screen:
 * text and icon setters for line zero and items one to six, line zero show and hide, and hiding an
 * entry.
 */
package ue.ykx.logistics_application.view;

/**
 * 物流应用程序中其他功能Fragment界面接口
 */
public interface LogisticalOtherFragmentInterface {

	public void setItemZeroText(String text);

	public void setItemOneText(String text);

	public void setItemTwoText(String text);

	public void setItemThreeText(String text);

	public void setItemFourText(String text);

	public void setItemFiveText(String text);

	public void setItemSixText(String text);

	public void showLineZero();

	public void hideLineZero();

	/**
	 * Takes a view id; LogisticalOtherFragment acts only on the stock warning id.
	 */
	public void hideItem(int itemId);

	public void setItemZeroViewImage(int resId);

	public void setItemOneViewImage(int resId);

	public void setItemTwoViewImage(int resId);

	public void setItemThreeViewImage(int resId);

	public void setItemFourViewImage(int resId);

	public void setItemFiveViewImage(int resId);

	public void setItemSixViewImage(int resId);
	
}
