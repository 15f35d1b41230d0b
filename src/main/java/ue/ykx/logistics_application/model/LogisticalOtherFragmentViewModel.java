/*
 * Sets the grid's labels and icons for the user's role, through the view interface it is given.
 * setItemTextByUsersRole handles the whKeeper and shipper roles. For each, it shows line zero and
 * then sets the text and image of items zero through six. It keeps the activity and controller it
 * was built with alongside the view.
 */
package ue.ykx.logistics_application.model;

import ue.core.bas.entity.EnterpriseUser;
import ue.ykx.R;
import ue.ykx.base.BaseActivity;
import ue.ykx.logistics_application.controller.LogisticalOtherFragmentControllerInterface;
import ue.ykx.logistics_application.view.LogisticalOtherFragmentInterface;

public class LogisticalOtherFragmentViewModel {
    BaseActivity activity;
    LogisticalOtherFragmentInterface view;
    LogisticalOtherFragmentControllerInterface controller;

    public LogisticalOtherFragmentViewModel(BaseActivity activity, LogisticalOtherFragmentControllerInterface controller, LogisticalOtherFragmentInterface view) {
        this.activity = activity;
        this.controller = controller;
        this.view = view;
    }


    /**
     * Item positions line up with the model's click handlers. For example, item one reads 商品调拨 for
     * whKeeper and opens MoveOrderListActivity, and reads 订单退货 for shipper and opens the
     * return_order flow. Items seven and eight are not touched here. Any other role leaves the
     * view unchanged, and a null role would throw NullPointerException from the switch.
     */
    public void setItemTextByUsersRole(EnterpriseUser.Role role) {
        switch (role) {
            case whKeeper:
                view.showLineZero();
                view.setItemZeroText("车辆调度");
                view.setItemZeroViewImage(R.mipmap.che_xiao_yao_huo);

                view.setItemOneText("商品调拨");
                view.setItemOneViewImage(R.mipmap.shang_pin_hui_zong_xxhdpi);

                view.setItemTwoText("商品库存");
                view.setItemTwoViewImage(R.mipmap.icon_check_stock);


                view.setItemThreeText("效期库存");
                view.setItemThreeViewImage(R.mipmap.icon_car_sales_warehouse);

                // For whKeeper, item four opens GoodsStockInventoryListActivity in the model.
                // Items five and six get labels here, but the model only shows an in-development
                // toast for them.
                view.setItemFourText("库存盘点");
                view.setItemFourViewImage(R.mipmap.today_receipt_and_billing);


                view.setItemFiveText("效期调整");
                view.setItemFiveViewImage(R.mipmap.icon_sale);

                view.setItemSixText("库存预警");
                view.setItemSixViewImage(R.mipmap.icon_today_shipped_new);

                break;
            case shipper:
                view.showLineZero();
                view.setItemZeroText("订单收款");
                view.setItemZeroViewImage(R.mipmap.ding_dan_shou_kuan_xxhdpi);

                view.setItemOneText("订单退货");
                view.setItemOneViewImage(R.mipmap.tui_huo_128px);

                view.setItemTwoText("配送费用");
                view.setItemTwoViewImage(R.mipmap.pei_song_fei_yong_xxhdpi);

                view.setItemThreeText("巡店拍照");
                view.setItemThreeViewImage(R.mipmap.icon_patrol_photograph);

                // For shipper, items four to six lead in the model to LogisticalDailyActivity, to
                // the pei_song_jiao_zhang order flow and to LogisticalQianDanManageActivity.
                view.setItemFourText("配送日报");
                view.setItemFourViewImage(R.mipmap.pei_song_ri_bao_xxhdpi);

                view.setItemFiveText("配送交账");
                view.setItemFiveViewImage(R.mipmap.pei_song_jiao_zhang_xxhdpi);

                view.setItemSixText("欠单管理");
                view.setItemSixViewImage(R.mipmap.qian_dan_guan_li_xxhdpi);
                break;
        }
    }
}
