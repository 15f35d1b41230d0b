/*
 * Click actions for grid items zero to eight, plus getUsersRole for passing the current role to
 * the controller; LogisticalOtherFragmentModel implements each action by role.
 */
package ue.ykx.logistics_application.model;

public interface LogisticalOtherFragmentModelInterface {
    void processItem_00OnClickEvent();

    void processItem_01OnClickEvent();

    void processItem_02OnClickEvent();

    void processItem_03OnClickEvent();

    void stprocessItem_04OnClickEventrtFee();

    void processItem_05OnClickEvent();

    void processItem_06OnClickEvent();

    void processItem_07OnClickEvent();

    void processItem_08OnClickEvent();

    void getUsersRole();

}
