package ue.ykx.database;

/**
 *
 * 描述： 保存地理位置信息的实体类
 */
public interface LocationBean {

    /**
     * 地理位置的样式：照片签到的地理位置
     */
    String LOCATION_STYLE_PHOTO = "location_style_photo";
    /**
     * 地理位置的样式：一键签收的地理位置
     */
    String LOCATION_STYLE_RECEIVE = "location_style_receive";
    /**
     * 地理位置的样式：回访完成的地理位置
     */
    String LOCATION_STYLE_FINISH = "location_style_finish";
}
