/*
 * The calls a functions fragment makes on its controller: back press, function loading and list
 * setup.
 */
package ue.ykx.logistics_application.controller;

public interface LogisticalFunctionsFragmentControllerInterface {
    void processBackPress();

    void getFunctions();

    void showFunctions();

    void setListViewAdapter();

    void setOnItemClickListener();
}
