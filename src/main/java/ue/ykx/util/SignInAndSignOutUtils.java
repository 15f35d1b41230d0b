/*
 * Runs the customer sign-in and sign-out flow as chains of async tasks and callbacks, with no
 * state shared between calls. Settings lookups decide whether sign-in is required and how far the
 * device may be from the customer. A server check reports whether today's sign-in or sign-out
 * exists. A one-shot location request then gives a MapLocation that is compared with the
 * customer's stored coordinates before it is saved or updated. Every public method returns at
 * once, and results arrive only through the callback interface passed in. signIn and signOut take
 * the allowed range as a parameter, while the update methods load it themselves.
 */
package ue.ykx.util;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.baidu.location.BDLocation;

import org.apache.commons.lang3.StringUtils;

import ue.core.bas.asynctask.LoadSettingDetailAsyncTask;
import ue.core.bas.asynctask.result.LoadSettingDetailAsyncTaskResult;
import ue.core.bas.entity.Customer;
import ue.core.bas.entity.Setting;
import ue.core.biz.asynctask.CheckTodaySignAsyncTask;
import ue.core.biz.asynctask.SaveMapLocationAsyncTask;
import ue.core.biz.asynctask.UpdateMapLocationAsyncTask;
import ue.core.biz.asynctask.result.CheckTodaySignAsyncTaskResult;
import ue.core.biz.entity.MapLocation;
import ue.core.common.asynctask.AsyncTaskCallback;
import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.common.util.NumberUtils;

/**
 * 客户签到/签退utils
 */
public class SignInAndSignOutUtils {

    /**
     * 判断是否需要签到/签退
     */
    public static void checkNeedToSignInOrNot(final Context context, final NeedToSignInOrSignOutCallback callback) {
        // First stage: the canAppLocation setting is read. Only a successful load with a true
        // value leads to the second stage. A null result, a failed load or a false value all
        // report needTo false, never the can-not-check outcome.
        LoadSettingDetailAsyncTask loadSettingDetailAsyncTask = new LoadSettingDetailAsyncTask(context, Setting.Code.canAppLocation);
        loadSettingDetailAsyncTask.setAsyncTaskCallback(new AsyncTaskCallback<LoadSettingDetailAsyncTaskResult>() {
            @Override
            public void action(LoadSettingDetailAsyncTaskResult result) {
                if (null != result) {
                    Setting setting = result.getSetting();
                    if (result.getStatus() != AsyncTaskResult.SUCCESS) {
                        callback.needToSignInAndSignOut(false);
                    } else if (setting.getBooleanValue(false)) {
                        //打开了，需要进一步判断
                        checkAttendanceLocationSetting(context, callback);
                    } else {
                        //关闭了
                        callback.needToSignInAndSignOut(false);
                    }
                } else {
                    callback.needToSignInAndSignOut(false);
                }
            }
        });
        // execute returns immediately; the decision reaches the callback later.
        loadSettingDetailAsyncTask.execute();
    }

    /**
     * Second stage: useAttendanceLocation alone decides needTo. Unlike the first stage, a null
     * result or any non-success status (error, network error or anything else) goes to
     * canNotCheckNeedToSignOrNot, so the caller can tell an unknown answer from a no.
     */
    private static void checkAttendanceLocationSetting(final Context context, final NeedToSignInOrSignOutCallback callback) {
        LoadSettingDetailAsyncTask loadSettingDetailAsyncTask = new LoadSettingDetailAsyncTask(context, Setting.Code.useAttendanceLocation);
        loadSettingDetailAsyncTask.setAsyncTaskCallback(new AsyncTaskCallback<LoadSettingDetailAsyncTaskResult>() {
            @Override
            public void action(LoadSettingDetailAsyncTaskResult result) {
                if (null != result) {
                    switch (result.getStatus()) {
                        case AsyncTaskResult.ERROR:
                            callback.canNotCheckNeedToSignOrNot();
                            break;
                        case AsyncTaskResult.SUCCESS:
                            Setting setting = result.getSetting();
                            Boolean aBoolean = setting.getBooleanValue(false);
                            callback.needToSignInAndSignOut(aBoolean);
                            break;
                        case AsyncTaskResult.ERROR_NETWORK:
                            callback.canNotCheckNeedToSignOrNot();
                            break;
                        default:
                            callback.canNotCheckNeedToSignOrNot();
                            break;
                    }
                } else {
                    callback.canNotCheckNeedToSignOrNot();
                }
            }
        });
        loadSettingDetailAsyncTask.execute();
    }

    /**
     * Receives either the final decision or canNotCheckNeedToSignOrNot.
     * needToSignInAndSignOut(false) covers both a disabled setting and a failed first-stage load.
     */
    public interface NeedToSignInOrSignOutCallback {
        void needToSignInAndSignOut(boolean needTo);

        void canNotCheckNeedToSignOrNot();
    }

    /**
     * 判断签到/签退的误差范围
     */
    public static void checkTheRangeOfError(final Context context, final GetTheRangeOfError callback) {
        // Loads the locationDeviation setting, the largest distance accepted between the
        // customer's stored coordinates and the device. The update flows call this themselves.
        // signIn and signOut expect the caller to pass the value in as range.
        LoadSettingDetailAsyncTask loadSettingDetailAsyncTask = new LoadSettingDetailAsyncTask(context, Setting.Code.locationDeviation);
        loadSettingDetailAsyncTask.setAsyncTaskCallback(new AsyncTaskCallback<LoadSettingDetailAsyncTaskResult>() {
            @Override
            public void action(LoadSettingDetailAsyncTaskResult result) {
                if (null != result) {
                    // Only SUCCESS yields a value; a null result and every other status end in
                    // requestFailed.
                    switch (result.getStatus()) {
                        case AsyncTaskResult.ERROR:
                            callback.requestFailed();
                            break;
                        case AsyncTaskResult.SUCCESS:
                            Setting setting = result.getSetting();
                            double doubleValue = setting.getDoubleValue(500.0);
                            callback.getTheRangeOrError(doubleValue);
                            break;
                        case AsyncTaskResult.ERROR_NETWORK:
                            callback.requestFailed();
                            break;
                        default:
                            callback.requestFailed();
                            break;
                    }
                } else {
                    callback.requestFailed();
                }
            }
        });
        loadSettingDetailAsyncTask.execute();
    }

    /**
     * getTheRangeOrError delivers the deviation that can be passed as range to signIn or signOut.
     * requestFailed means no value could be read.
     */
    public interface GetTheRangeOfError {
        void getTheRangeOrError(double rangeOfError);

        void requestFailed();
    }

    /**
     * 先判断是否签到
     */
    public static void checkSignIn(final Context context, String customerId, final CheckSignInCallback callback) {
        // Asks the server whether this customer has a signIn record for today. The status only
        // picks between answer and failure; the reply string decides the boolean.
        CheckTodaySignAsyncTask checkTodaySignAsyncTask = new CheckTodaySignAsyncTask(context, true, customerId, MapLocation.Type.signIn);
        checkTodaySignAsyncTask.setAsyncTaskCallback(new AsyncTaskCallback<CheckTodaySignAsyncTaskResult>() {
            @Override
            public void action(CheckTodaySignAsyncTaskResult result) {
                if (null != result) {
                    switch (result.getStatus()) {
                        case AsyncTaskResult.SUCCESS:
                            String checkTodaySign = result.getCheckTodaySign();
                            // The reply maps as follows: "0" gives false, any other non-empty
                            // value such as "12" gives true, and null or empty gives false. The
                            // raw string is passed on in every case so the caller can use it.
                            if (StringUtils.isNotEmpty(checkTodaySign) && !StringUtils.equals(checkTodaySign, "0")) {
                                //该用户签到过
                                callback.checkSignInCallback(true, checkTodaySign);
                            } else if (StringUtils.isNotEmpty(checkTodaySign) && StringUtils.equals(checkTodaySign, "0")) {
                                //该用户未签到过
                                callback.checkSignInCallback(false, checkTodaySign);
                            } else {
                                callback.checkSignInCallback(false, checkTodaySign);
                            }
                            break;
                        case AsyncTaskResult.ERROR:
                            callback.canNotCheckSignInOrNot();
                            break;
                        case AsyncTaskResult.ERROR_NETWORK:
                            callback.canNotCheckSignInOrNot();
                            break;
                        default:
                            callback.canNotCheckSignInOrNot();
                            break;
                    }
                } else {
                    callback.canNotCheckSignInOrNot();
                }
            }
        });
        checkTodaySignAsyncTask.execute();
    }

    /**
     * checkSignInCallback gets the decision and the raw reply; canNotCheckSignInOrNot covers a
     * null result and every non-success status.
     */
    public interface CheckSignInCallback {
        void checkSignInCallback(boolean signIn, String checkTodaySign);

        void canNotCheckSignInOrNot();
    }


    /**
     * 先判断是否签退
     */
    public static void checkSignOut(final Context context, String customerId, final CheckSignOutCallback callback) {
        // Same as checkSignIn but queries the signOut type. Replies map the same way: "0", empty
        // or null give false, and any other non-empty value gives true.
        CheckTodaySignAsyncTask checkTodaySignAsyncTask = new CheckTodaySignAsyncTask(context, true, customerId, MapLocation.Type.signOut);
        checkTodaySignAsyncTask.setAsyncTaskCallback(new AsyncTaskCallback<CheckTodaySignAsyncTaskResult>() {
            @Override
            public void action(CheckTodaySignAsyncTaskResult result) {
                if (null != result) {
                    switch (result.getStatus()) {
                        case AsyncTaskResult.SUCCESS:
                            String checkTodaySign = result.getCheckTodaySign();
                            if (StringUtils.isNotEmpty(checkTodaySign) && !StringUtils.equals(checkTodaySign, "0")) {
                                //该用户签退过
                                callback.checkSignOutCallback(true, checkTodaySign);
                            } else if (StringUtils.isNotEmpty(checkTodaySign) && StringUtils.equals(checkTodaySign, "0")) {
                                //该用户未签退过
                                callback.checkSignOutCallback(false, checkTodaySign);
                            } else {
                                callback.checkSignOutCallback(false, checkTodaySign);
                            }
                            break;
                        case AsyncTaskResult.ERROR:
                            callback.canNotCheckSignOutOrNot();
                            break;
                        case AsyncTaskResult.ERROR_NETWORK:
                            callback.canNotCheckSignOutOrNot();
                            break;
                        default:
                            callback.canNotCheckSignOutOrNot();
                            break;
                    }
                } else {
                    callback.canNotCheckSignOutOrNot();
                }
            }
        });
        checkTodaySignAsyncTask.execute();
    }

    /**
     * The first parameter here reports sign-out, despite its name.
     */
    public interface CheckSignOutCallback {
        void checkSignOutCallback(boolean signIn, String checkTodaySign);

        void canNotCheckSignOutOrNot();
    }

    /**
     * 签到
     */
    public static void signIn(final Context context, final Customer customer, double range, SignInOrSignOutSucceedOrNotCallback callback) {
        // range is the largest distance accepted, such as the value from checkTheRangeOfError. It
        // is copied to a final local so the handler below can read it.
        final double distance = range;
        // new Handler() binds to the calling thread's Looper, so signIn must be called on a thread
        // that has one, such as the main thread. requestLocation delivers message 0 with the
        // MapLocation in obj, or message 1 on failure.
        requestLocation(context, new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 0:
                        final MapLocation mapLocation = (MapLocation) msg.obj;
                        if (mapLocation != null) {
                            if (distance != -1) {
                                // Without stored customer coordinates no distance can be checked,
                                // so the flow ends with notHaveLocationMessage instead of saving.
                                if (StringUtils.isNotEmpty(customer.getLongitude()) && StringUtils.isNotEmpty(customer.getDimension())) {
                                    //客户地址经维度;
                                    double customerLongitude = Double.parseDouble(customer.getLongitude());
                                    // parseDouble throws NumberFormatException for non-numeric
                                    // text; the isNotEmpty checks only rule out null and empty
                                    // strings.
                                    double customerDimension = Double.parseDouble(customer.getDimension());
                                    //现在的签到位置经维度
                                    double mapLocationLongitude = Double.parseDouble(mapLocation.getLongitude());
                                    double mapLocationDimension = Double.parseDouble(mapLocation.getDimension());
                                    //计算距离
                                    double distance1 = NumberUtils.getDistance(customerDimension, customerLongitude, mapLocationDimension, mapLocationLongitude);
                                    // Only a strictly greater distance is rejected. With range
                                    // 500, a computed 500.0 is still saved, while 500.1 triggers
                                    // outOfTheRange. The return skips the save.
                                    if (distance1 > distance) {
                                        callback.outOfTheRange();
                                        return;
                                    }
                                    // Tags the fresh location as a sign-in owned by this customer
                                    // before it is sent to the server.
                                    mapLocation.setType(MapLocation.Type.signIn);
                                    mapLocation.setSourceId(customer.getId());
                                    // Saving is a further async step; succeed or failed comes
                                    // later through SaveLocationSucceedCallback.
                                    saveMapLocation(context, mapLocation, callback);
                                    break;
                                } else {
                                    callback.notHaveLocationMessage();
                                }
                            }
                        } else {
                            callback.failed();
                        }
                        break;
                    case 1:
                        callback.failed();
                        break;
                }
                super.handleMessage(msg);
            }
        });

    }

    /**
     * Starts its own NewLocationUtils for one fix and hands the outcome to the handler as a
     * message. Processing therefore runs on the handler's thread rather than in the location
     * callback.
     */
    private static void requestLocation(final Context context, final Handler handler) {
        final NewLocationUtils newLocationUtils = new NewLocationUtils(context);
        newLocationUtils.setCallback(new NewLocationUtils.LocationCallback() {
            @Override
            public void succeed(BDLocation bdLocation, MapLocation mapLocation) {
                Message message = Message.obtain();
                message.obj = mapLocation;
                message.what = 0;
                handler.sendMessage(message);
                // Stopping after the first result keeps each request one-shot, so the service does
                // not keep reporting into a handler whose flow has finished.
                newLocationUtils.stop();
            }

            @Override
            public void failed(String msg) {
                newLocationUtils.stop();
                handler.sendEmptyMessage(1);
            }
        });
        newLocationUtils.start();
    }

    /**
     * 签退
     */
    public static void signOut(final Context context, final Customer customer, double range, SignInOrSignOutSucceedOrNotCallback callback) {
        // Mirrors signIn step for step and differs only in the saved type, so any change to the
        // range rules belongs in both methods.
        final double distance = range;
        requestLocation(context, new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 0:
                        final MapLocation mapLocation = (MapLocation) msg.obj;
                        if (mapLocation != null) {
                            if (distance != -1) {
                                if (StringUtils.isNotEmpty(customer.getLongitude()) && StringUtils.isNotEmpty(customer.getDimension())) {
                                    //客户地址经维度
                                    double customerLongitude = Double.parseDouble(customer.getLongitude());
                                    double customerDimension = Double.parseDouble(customer.getDimension());
                                    //现在的签退位置经维度
                                    double mapLocationLongitude = Double.parseDouble(mapLocation.getLongitude());
                                    double mapLocationDimension = Double.parseDouble(mapLocation.getDimension());
                                    //计算距离
                                    double distance1 = NumberUtils.getDistance(customerDimension, customerLongitude, mapLocationDimension, mapLocationLongitude);
                                    if (distance1 > distance) {
                                        callback.outOfTheRange();
                                        return;
                                    }
                                    // Tagging the location as signOut is the only difference from
                                    // the signIn path.
                                    mapLocation.setType(MapLocation.Type.signOut);
                                    mapLocation.setSourceId(customer.getId());
                                    saveMapLocation(context, mapLocation, callback);
                                    break;
                                } else {
                                    callback.notHaveLocationMessage();
                                }
                            }
                        } else {
                            callback.failed();
                        }
                        break;
                    case 1:
                        callback.failed();
                        break;
                }
                super.handleMessage(msg);
            }
        });
    }

    /**
     * Sends the tagged location to the server and adapts the task's result to the caller's
     * callback.
     */
    private static void saveMapLocation(final Context context, final MapLocation mapLocation, SignInOrSignOutSucceedOrNotCallback callback) {
        SaveMapLocationAsyncTask saveMapLocationAsyncTask = new SaveMapLocationAsyncTask(context, mapLocation);
        saveMapLocationAsyncTask.setAsyncTaskCallback(new SaveLocationSucceedCallback(callback));
        saveMapLocationAsyncTask.execute();
    }

    /**
     * Maps the raw save result onto the caller's interface: SUCCESS calls succeed, while a null
     * result or any other status calls failed.
     */
    private static class SaveLocationSucceedCallback implements AsyncTaskCallback {
        private SignInOrSignOutSucceedOrNotCallback callback;

        private SaveLocationSucceedCallback(SignInOrSignOutSucceedOrNotCallback callback) {
            this.callback = callback;
        }


        @Override
        public void action(AsyncTaskResult result) {
            if (null != result) {
                switch (result.getStatus()) {
                    case AsyncTaskResult.SUCCESS:
                        //保存成功
                        callback.succeed();
                        break;
                    case AsyncTaskResult.ERROR:
                        callback.failed();
                        break;
                    case AsyncTaskResult.ERROR_NETWORK:
                        callback.failed();
                        break;
                    default:
                        callback.failed();
                        break;
                }
            } else {
                callback.failed();
            }
        }
    }


    /**
     * Outcomes of signIn and signOut. succeed follows a saved location. failed covers a missing
     * fix, a location error or a save error. notHaveLocationMessage means the customer has no
     * stored coordinates. outOfTheRange means the device is farther away than range.
     */
    public interface SignInOrSignOutSucceedOrNotCallback {
        void succeed();

        void failed();

        void notHaveLocationMessage();

        void outOfTheRange();

    }

    /**
     * 更新签到
     */
    public static void upDateSignIn(final Context context, final Customer customer, final String id, final UpdateSignInAndSignOutCallback callback) {

        // The steps run in order: get a location, then load the deviation setting, then update the
        // record. The location service is stopped as soon as a fix arrives, so it does not keep
        // running while the setting loads.
        final NewLocationUtils newLocationUtils = new NewLocationUtils(context);
        newLocationUtils.setCallback(new NewLocationUtils.LocationCallback() {
            @Override
            public void succeed(final BDLocation bdLocation, final MapLocation mapLocation) {
                newLocationUtils.stop();

                checkTheRangeOfError(context, new GetTheRangeOfError() {
                    @Override
                    public void getTheRangeOrError(double rangeOfError) {
                        double error = rangeOfError;
                        if (error != -1) {
                            // Unlike signIn, missing customer coordinates do not block the update:
                            // the else branch updates the record with no distance check.
                            if (StringUtils.isNotEmpty(customer.getLongitude()) && StringUtils.isNotEmpty(customer.getDimension())) {
                                //客户的经纬度
                                double dimension = Double.parseDouble(customer.getDimension());
                                double longitude = Double.parseDouble(customer.getLongitude());
                                //现在签到的位置的经纬度
                                double latitude = bdLocation.getLatitude();
                                // The device position comes straight from the BDLocation as
                                // numbers, so only the customer's coordinates are parsed from
                                // strings.
                                double longitude1 = bdLocation.getLongitude();
                                //计算距离
                                double distance = NumberUtils.getDistance(latitude, longitude1, dimension, longitude);
                                // Same rule as signIn: only a distance strictly greater than the
                                // deviation is rejected.
                                if (distance > error) {
                                    //超出了误差范围
                                    callback.outOfArea();
                                } else {
                                    // Copies the caller's id onto the new location, along with
                                    // type and owner, before the update task is built from it.
                                    mapLocation.setId(id);
                                    mapLocation.setType(MapLocation.Type.signIn);
                                    mapLocation.setSourceId(customer.getId());
                                    updateMapLocation(context, mapLocation, callback);
                                }
                            } else {
                                mapLocation.setId(id);
                                mapLocation.setType(MapLocation.Type.signIn);
                                mapLocation.setSourceId(customer.getId());
                                updateMapLocation(context, mapLocation, callback);
                            }
                        } else {
                            callback.upDateFailed();
                        }
                    }

                    @Override
                    public void requestFailed() {
                        callback.upDateFailed();
                    }
                });

            }

            @Override
            public void failed(String msg) {
                newLocationUtils.stop();
                // A location failure shows a toast as well as calling upDateFailed, whereas signIn
                // only calls failed.
                ToastUtils.showLocation("定位失败,请检查您的网络设置和检查是否已开启GPS定位");
                callback.upDateFailed();
            }
        });
        newLocationUtils.start();
    }


    /**
     * 更新签退
     */
    public static void upDateSignOut(final Context context, final Customer customer, final String id, final UpdateSignInAndSignOutCallback callback) {

        // Mirrors upDateSignIn and differs only in the signOut type set before the update.
        final NewLocationUtils newLocationUtils = new NewLocationUtils(context);
        newLocationUtils.setCallback(new NewLocationUtils.LocationCallback() {
            @Override
            public void succeed(final BDLocation bdLocation, final MapLocation mapLocation) {
                newLocationUtils.stop();

                checkTheRangeOfError(context, new GetTheRangeOfError() {
                    @Override
                    public void getTheRangeOrError(double rangeOfError) {
                        double error = rangeOfError;
                        if (error != -1) {
                            if (StringUtils.isNotEmpty(customer.getLongitude()) && StringUtils.isNotEmpty(customer.getDimension())) {
                                //客户的经纬度
                                double dimension = Double.parseDouble(customer.getDimension());
                                double longitude = Double.parseDouble(customer.getLongitude());
                                //现在签退的位置的经纬度
                                double latitude = bdLocation.getLatitude();
                                double longitude1 = bdLocation.getLongitude();
                                //计算距离
                                double distance = NumberUtils.getDistance(latitude, longitude1, dimension, longitude);
                                if (distance > error) {
                                    //超出了误差范围
                                    callback.outOfArea();
                                } else {
                                    mapLocation.setId(id);
                                    mapLocation.setType(MapLocation.Type.signOut);
                                    mapLocation.setSourceId(customer.getId());
                                    updateMapLocation(context, mapLocation, callback);
                                }
                            } else {
                                mapLocation.setId(id);
                                mapLocation.setType(MapLocation.Type.signOut);
                                mapLocation.setSourceId(customer.getId());
                                updateMapLocation(context, mapLocation, callback);
                            }
                        } else {
                            callback.upDateFailed();
                        }
                    }

                    @Override
                    public void requestFailed() {
                        callback.upDateFailed();
                    }
                });
            }

            @Override
            public void failed(String msg) {
                newLocationUtils.stop();
                ToastUtils.showLocation("定位失败,请检查您的网络设置和检查是否已开启GPS定位");
                callback.upDateFailed();
            }
        });
        newLocationUtils.start();
    }

    /**
     * Sends the changed location to the server; the outcome is mapped by
     * UpDateSignInAsyncTaskCallback.
     */
    private static void updateMapLocation(Context context, MapLocation mapLocation, UpdateSignInAndSignOutCallback callback) {
        UpdateMapLocationAsyncTask updateMapLocationAsyncTask = new UpdateMapLocationAsyncTask(context, mapLocation);
        updateMapLocationAsyncTask.setAsyncTaskCallback(new UpDateSignInAsyncTaskCallback(callback));
        updateMapLocationAsyncTask.execute();
    }

    /**
     * Shared by both update flows. SUCCESS calls upDataSucceed; a null result or any other status
     * calls upDateFailed.
     */
    private static class UpDateSignInAsyncTaskCallback implements AsyncTaskCallback {
        private UpdateSignInAndSignOutCallback callback;

        public UpDateSignInAsyncTaskCallback(UpdateSignInAndSignOutCallback callback) {
            this.callback = callback;
        }

        @Override
        public void action(AsyncTaskResult result) {
            if (null != result) {
                if (result.getStatus() == AsyncTaskResult.SUCCESS) {
                    callback.upDataSucceed();
                } else {
                    callback.upDateFailed();
                }
            } else {
                callback.upDateFailed();
            }
        }
    }


    /**
     * upDateFailed covers a location failure, a deviation-load failure and an update failure
     * alike. outOfArea means only that the distance was beyond the deviation.
     */
    public interface UpdateSignInAndSignOutCallback {
        void upDataSucceed();

        void upDateFailed();

        void outOfArea();


    }
}
