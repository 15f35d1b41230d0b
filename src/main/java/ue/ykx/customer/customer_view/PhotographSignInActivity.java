/*
 * Lets a user photograph a customer visit and save the photo with the current location as a
 * sign-in or sign-out record. onCreate builds the view and prepares the location helper. It then
 * loads the canAppLocation setting, whose callback starts location only when that setting is on,
 * and opens the camera straight away. The location callback fills the shared mapLocation field,
 * and each camera result is stored on disk and shown in the pager. Pressing save copies the
 * customer id, sign type and photo path into mapLocation, sends it with SaveMapLocationAsyncTask
 * and closes the screen on success.
 */
package ue.ykx.customer.customer_view;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.view.PagerAdapter;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import com.baidu.location.BDLocation;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import java.util.ArrayList;

import org.apache.commons.collections4.CollectionUtils;

import ue.core.bas.asynctask.LoadSettingDetailAsyncTask;
import ue.core.bas.asynctask.result.LoadSettingDetailAsyncTaskResult;
import ue.core.bas.entity.Setting;
import ue.core.biz.asynctask.SaveMapLocationAsyncTask;
import ue.core.biz.entity.MapLocation;
import ue.core.common.asynctask.AsyncTaskCallback;
import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.common.constant.CommonAttributes;
import ue.core.common.util.PrincipalUtils;
import ue.ykx.R;
import ue.ykx.base.BaseActivity;
import ue.ykx.util.AsyncTaskUtils;
import ue.ykx.util.Common;
import ue.ykx.util.DialogUtils;
import ue.ykx.util.ImageLoaderUtils;
import ue.ykx.util.NewLocationUtils;
import ue.ykx.util.ToastUtils;
import ue.ykx.view.photoview.PhotoView;
import ue.ykx.view.photoview.PhotoViewPager;

@NBSInstrumented
public class PhotographSignInActivity extends BaseActivity implements View.OnClickListener {
    public NBSTraceUnit _nbs_trace;

    private PhotoViewPager viewPager;
    private PhotoView photoView;
    /**
     * Holds the captured photo paths; onActivityResult trims it to the newest one, and save sends
     * entry 0.
     */
    private ArrayList<String> imagePaths = new ArrayList<>();
    private NewLocationUtils locationUtils;
    /**
     * Set only by the location success callback, so it stays null when the setting disables
     * location or no fix arrives, and save is then refused.
     */
    private MapLocation mapLocation;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(this.getClass().getName());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photograph_sign_in);
        // initLocation must run before loadSettingDetail, because that task's callback calls
        // locationUtils.start() and needs the helper to exist.
        initView();
        initLocation();
        loadSettingDetail(Setting.Code.canAppLocation);
        // The camera opens while the setting load and location lookup are still running, so the
        // photo may be stored while mapLocation is still null.
        openCamera();
        NBSAppInstrumentation.activityCreateEndIns();
    }

    private void initView() {
        viewPager = (PhotoViewPager) findViewById(R.id.viewPager);
        setTitle(R.string.photograph_sign_in);
        findViewById(R.id.tv_rephotograph).setVisibility(View.VISIBLE);
        initClick();
        showBackKey();
    }

    private void initClick() {
        setViewClickListener(R.id.iv_save, this);
        setViewClickListener(R.id.tv_rephotograph,this);
    }

    @Override
    public void onClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v,this);
        switch (v.getId()) {
            case R.id.iv_save:
                // Saving needs both a location fix and at least one photo path; otherwise only a
                // toast is shown and nothing is sent.
                if (mapLocation != null) {
                    String customerId = getIntent().getStringExtra("CUSTOMER_ID");
                    String signType = getIntent().getStringExtra("SIGN_TYPE");
                    mapLocation.setSourceId(customerId);
                    // Any SIGN_TYPE other than "in" is recorded as a sign-out.
                    if (signType.toString().equals("in")){
                        mapLocation.setType(MapLocation.Type.signIn);
                    }else {
                        mapLocation.setType(MapLocation.Type.signOut);
                    }
                    if (CollectionUtils.isNotEmpty(imagePaths)) {
                        // Only the first path is sent; because onActivityResult keeps at most one
                        // path, this is the latest photo.
                        mapLocation.setImageUrl(imagePaths.get(0));
                        saveMapLocation(mapLocation);
                    }else{
                        ToastUtils.showLong("照片地址获取失败，请重新拍摄。");
                    }
                }else {
                    ToastUtils.showLong("定位信息不能为空!");
                }
                break;
            case R.id.tv_rephotograph:
                // The listener passed to the dialog just relaunches the camera, and the new photo
                // replaces the old one when the result arrives.
                DialogUtils.commonDialog(getContext(), R.string.delete, R.string.dialog_delete_photo, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        openCamera();
                    }
                });
                break;
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    /**
     * Runs the save in the background. Success shows a toast and finishes the activity. Two known
     * error codes show a save-failure message, and any other status goes to
     * AsyncTaskUtils.handleMessage.
     */
    private void saveMapLocation(MapLocation mapLocation) {
        SaveMapLocationAsyncTask task = new SaveMapLocationAsyncTask(PhotographSignInActivity.this, mapLocation);
        task.setAsyncTaskCallback(new AsyncTaskCallback() {
            @Override
            public void action(AsyncTaskResult result) {
                switch (result.getStatus()) {
                    case AsyncTaskResult.SUCCESS:
                        ToastUtils.showShort(AsyncTaskUtils.getMessageString(PhotographSignInActivity.this, result,
                                R.string.save_success));
                        finish();
                        break;
                    case AsyncTaskResult.ERROR_DELETE_REFERENCED_DATA:
                        ToastUtils.showLong(AsyncTaskUtils.getMessageString(PhotographSignInActivity.this, result,
                                R.string.db_error_save_fail));
                        break;
                    case AsyncTaskResult.ERROR_ONHAND_NUM:
                        ToastUtils.showLong(AsyncTaskUtils.getMessageString(PhotographSignInActivity.this, result,
                                R.string.save_fail));
                        break;
                    default:
                        AsyncTaskUtils.handleMessage(PhotographSignInActivity.this, result, Common.SAVE);
                        break;
                }


                // Runs after every status branch, including success.
                dismissLoading();
            }
        });
        task.execute();
    }

    /**
     * 初始化定位工具
     */
    private void initLocation() {
        locationUtils = new NewLocationUtils(this);
        locationUtils.setCallback(new NewLocationUtils.LocationCallback() {
            @Override
            public void succeed(BDLocation location, MapLocation mapLocation) {
                // Keeps the first fix and stops updates, so later movement does not change the
                // location that will be saved.
                PhotographSignInActivity.this.mapLocation = mapLocation;
                locationUtils.stop();
            }

            @Override
            public void failed(String errorMessage) {
                ToastUtils.showLocation("定位失败，" + errorMessage);
                // Updates also stop on failure, leaving mapLocation null, so save keeps showing
                // the empty-location toast.
                locationUtils.stop();
            }
        });
    }

    /**
     * 加载配置
     */
    private void loadSettingDetail(final Setting.Code code) {
        // This cancelable loading stays up until dismissLoading in the task callback.
        showCancelableLoading(R.string.load_setting_detail);
        LoadSettingDetailAsyncTask task = new LoadSettingDetailAsyncTask(this, code);
        task.setAsyncTaskCallback(new AsyncTaskCallback<LoadSettingDetailAsyncTaskResult>() {
            @Override
            public void action(LoadSettingDetailAsyncTaskResult result) {
                if (result != null) {
                    switch (result.getStatus()) {
                        case AsyncTaskResult.SUCCESS:
                            Setting setting = result.getSetting();
                            if (setting != null) {
                                switch (code) {
                                    case canAppLocation:
                                        // Location is started only when the setting's boolean
                                        // value is true; when it is false, no fix is requested and
                                        // save is refused.
                                        boolean canAppLocation = setting.getBooleanValue(Boolean.valueOf(false));
                                        if (canAppLocation) {
                                            locationUtils.start();
                                        }
                                        break;
                                }
                            }
                            break;
                        default:
                            // Non-success statuses are reported through
                            // AsyncTaskUtils.handleMessage, and location is not started.
                            AsyncTaskUtils.handleMessage(PhotographSignInActivity.this, result, Common.LOAD);
                            break;
                    }
                } else {
                    // A null result is treated as a failed load and only shows a toast.
                    ToastUtils.showShort(AsyncTaskUtils.getMessageString(PhotographSignInActivity.this, null,
                            R.string.loading_user_fail));
                }

                dismissLoading();
            }
        });
        task.execute();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            // Must match the request code passed to requestPermissions in openCamera.
            case Common.REQUEST_CODE_ASK_PERMISSIONS://打开相机
                // Only the first grant result is checked, since openCamera requests just the
                // camera permission.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // Builds the same capture intent as openCamera, with request code 1, which
                    // onActivityResult checks for.
                    Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, getUri());
                    startActivityForResult(intent, 1);// 启动相机
                } else {//失败
                    goSettingPermissions("相机");
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
    }

    /**
     * 打开相机
     */
    private void openCamera() {
        // The runtime permission check applies only from Android M; older versions and
        // already-granted permissions go straight to the camera.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            // When no rationale is needed, the system permission dialog is shown; otherwise the
            // user is sent to the settings screen to enable the camera by hand.
            if (!shouldShowRequestPermissionRationale(Manifest.permission.CAMERA)) {//询问
                requestPermissions(new String[]{Manifest.permission.CAMERA}, Common.REQUEST_CODE_ASK_PERMISSIONS);
            } else {//提示手动打开
                goSettingPermissions("相机");
            }
        } else {
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // EXTRA_OUTPUT makes the camera app write the full image to the Uri from getUri, which
            // is why onActivityResult never reads the returned intent data.
            intent.putExtra(MediaStore.EXTRA_OUTPUT, getUri());
            startActivityForResult(intent, 1);// 启动相机
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled captures and other request codes are ignored, so any earlier photo stays in
        // place.
        if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
            try {
                String userName = PrincipalUtils.getName(this);
                // Stores the image under IMAGE_DIRECTORY plus "/img", passing the user name and
                // mapLocation as it is at this moment, and gets back the path to show and upload.
                String imagePath = ImageLoaderUtils.saveImageBackUrl(this, CommonAttributes.IMAGE_DIRECTORY + "/img", userName, mapLocation);
                imagePaths.add(imagePath);
                // Keeps only the newest path: after a retake the list goes from [a] to [a, b] and
                // then to [b].
                if (imagePaths != null && imagePaths.size() >= 2) {
                    imagePaths.remove(0);
                }
                // A new adapter each time makes the pager rebuild its pages from the trimmed list.
                viewPager.setAdapter(new PhotoViewAdapter());
            } catch (Exception e) {
                // If storing throws before the path is added, the list keeps its earlier contents;
                // the error is only printed.
                e.printStackTrace();
            }
        }
    }

    /**
     * Shows one pager page per stored path, which after the trimming above means at most one page.
     */
    class PhotoViewAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return imagePaths.size();
        }

        @Override
        public View instantiateItem(ViewGroup container, int position) {
            View view = View.inflate(PhotographSignInActivity.this, R.layout.item_photo_view, null);
            // The photoView field is overwritten by every page that is instantiated.
            photoView = (PhotoView) view.findViewById(R.id.photo);
            // 加载图片
            ImageLoaderUtils.loadImage(imagePaths.get(position), photoView, PhotographSignInActivity.this);
            container.addView(view);
            // 返回一个和加载的view相对应的key
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removes the view that instantiateItem returned for this position.
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Pages are keyed by their own view, so an identity check matches the object that
            // instantiateItem returned.
            return view == object;
        }

    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // This and the lifecycle overrides below report to NBS monitoring and then delegate to the
        // base class.
        NBSActionInstrumentation.onKeyDownAction(keyCode, this.getClass().getName());
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onRestart() {
        NBSAppInstrumentation.activityRestartBeginIns(getClass().getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }

    @Override
    protected void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(getClass().getName());
        super.onResume();
        NBSAppInstrumentation.activityResumeEndIns();
    }

    @Override
    protected void onStart() {
        NBSApplicationStateMonitor.getInstance().activityStarted(getClass().getName());
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    }

    @Override
    protected void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(getClass().getName());
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // Stops location updates so the helper's callback cannot run after the activity is
        // destroyed.
        if (locationUtils != null) {
            locationUtils.stop();
        }
        super.onDestroy();
    }

}
