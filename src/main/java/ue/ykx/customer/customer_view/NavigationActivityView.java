package ue.ykx.customer.customer_view;

import com.baidu.location.BDLocation;

/**
 * Contract for the navigation screen. Start and destination are passed as BDLocation, and each
 * route mode (cycling, driving, transit, walking) has its own start method.
 */
public interface NavigationActivityView {
    /**
     * @描述 : 返回
     */
    void backClick();

    /**
     * @描述 : 获取输入的地址
     */
    String getInputAddress();

    /**
     * @描述 : 获取起点位置
     */
    BDLocation getStartLocation();

    /**
     * @描述 : 获取终点位置
     */
    BDLocation getDestinationLocation();

    /**
     * @描述 : 骑行路线导航
     */
    void startCyclingNavigation(BDLocation startLocation,BDLocation endLocation);

    /**
     * @描述 : 驾车路线导航
     */
    void startDrivingNavigation(BDLocation startLocation,BDLocation endLocation);

    /**
     * @描述 : 公交路线导航
     */
    void startTransitingNavigation(BDLocation startLocation,BDLocation endLocation);

    /**
     * @描述 : 步行路线导航
     */
    void startWalkingNavigation(BDLocation startLocation,BDLocation endLocation);
}
