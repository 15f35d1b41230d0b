/*
 * Builds the add-or-edit screen for a patrol photo record: a list of photo categories, each row
 * holding a grid of photos whose last cell is a camera button, plus a header with customer,
 * shooter, date and remark. onCreate reads the "type" and "isOnline" extras, prepares location,
 * loads the location setting and then the categories. The categories callback always calls
 * initData, which either fills a new InspectionImageVo from the intent or loads the saved record
 * and sorts its photos into rows by category name. A camera tap stores the row index in
 * currentPosition, goes through camera and storage permission checks, and onActivityResult appends
 * the captured photo to that row. Save collects every row's photos for the save or update task,
 * and both back paths compare the remark and photos with the loaded originals before asking to
 * discard.
 */
package ue.ykx.other.photograph;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.time.FastDateFormat;

import ue.core.bas.asynctask.LoadInspectionImageCategoryListAsyncTask;
import ue.core.bas.asynctask.LoadInspectionImageDetailAsyncTask;
import ue.core.bas.asynctask.LoadSettingDetailAsyncTask;
import ue.core.bas.asynctask.SaveInspectionImageAsyncTask;
import ue.core.bas.asynctask.UpdateInspectionImageAsyncTask;
import ue.core.bas.asynctask.result.LoadInspectionImageCategoryListAsyncTaskResult;
import ue.core.bas.asynctask.result.LoadInspectionImageDetailAsyncTaskResult;
import ue.core.bas.asynctask.result.LoadSettingDetailAsyncTaskResult;
import ue.core.bas.entity.Customer;
import ue.core.bas.entity.Setting;
import ue.core.bas.vo.InspectionImageDtlVo;
import ue.core.bas.vo.InspectionImageVo;
import ue.core.biz.entity.MapLocation;
import ue.core.common.asynctask.AsyncTaskCallback;
import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.common.constant.CommonAttributes;
import ue.core.common.util.DateFormatUtils;
import ue.core.common.util.DateUtils;
import ue.core.common.util.ObjectUtils;
import ue.core.common.util.PrincipalUtils;
import ue.ykx.R;
import ue.ykx.adapter.CommonAdapter;
import ue.ykx.adapter.ViewHolder;
import ue.ykx.base.BaseActivity;
import ue.ykx.other.goods.SelectGoodsImageActivity;
import ue.ykx.other.photograph.dao.PhotoDtl;
import ue.ykx.util.AsyncTaskUtils;
import ue.ykx.util.Common;
import ue.ykx.util.DialogUtils;
import ue.ykx.util.ImageLoaderUtils;
import ue.ykx.util.LoadErrorViewManager;
import ue.ykx.util.NewLocationUtils;
import ue.ykx.util.ToastUtils;
import ue.ykx.view.NoScrollGridView;

/**
 * 巡店拍照编辑页
 */
@NBSInstrumented
public class EditPatrolPhotographActivity extends BaseActivity implements View.OnClickListener {
    public NBSTraceUnit _nbs_trace;
    /**
     * Holds one PhotoDtl per category; its items feed getData, the detail matching in loadDetail
     * and the row lookup in onActivityResult.
     */
    private CommonAdapter<PhotoDtl> photoAdapter;
    private ListView listView;
    /**
     * Only the value 1 selects add mode; the -1 default used when the extra is missing falls into
     * edit mode.
     */
    private int type;    //1 添加  其他 编辑
    /**
     * Stays null until initData (add) or a successful loadDetail (edit) sets it; both back
     * handlers treat null as nothing to lose.
     */
    private InspectionImageVo inspectionImage;
    private LoadErrorViewManager loadErrorViewManager;

    private TextView customerText;      // 客户
    private TextView statusText;        // 状态
    private TextView photographerText;  // 拍照人
    private TextView dateText;          // 拍照时间
    // 定位
    private MapLocation location;
    /**
     * Created in initLocation and started only by the location setting callback; the location
     * field it fills stays null if the setting is off or no fix has come yet.
     */
    private NewLocationUtils locationUtils;

    /**
     * Adapter index of the category row whose camera cell was tapped; it must survive the trip to
     * the camera app because the photo only arrives in onActivityResult.
     */
    private int currentPosition; // 当前拍照的类别位置
    private TextView remarksText;   // 备注

    /**
     * Set only by loadDetail, so in add mode it stays null and any remark entered counts as a
     * change when leaving.
     */
    private String originalRemark;  //原备注

    /**
     * Also set only by loadDetail; in add mode it stays null, so any photo present makes the back
     * handlers ask for confirmation.
     */
    private List<InspectionImageDtlVo> originalDetails; //原有拍照资料

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(this.getClass().getName());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_patrol_photograph);

        // A missing "type" extra gives -1, which every type check treats as edit.
        type = getIntent().getIntExtra("type", -1);
        // Passed unchanged to LoadInspectionImageDetailAsyncTask when the record is loaded by id.
        isOnline = getIntent().getBooleanExtra("isOnline", false);


        // Must run before loadSettingDetail, whose callback calls locationUtils.start() and would
        // fail on a null locationUtils.
        initLocation();
        loadSettingDetail(Setting.Code.canAppLocation);
        // Views and photoAdapter must exist before loadCategories, because its callback writes
        // rows into photoAdapter and then initData fills the header views.
        initView();
        showLoading();
        loadCategories();
        NBSAppInstrumentation.activityCreateEndIns();
    }

    /**
     * The callback stops location after the first success or the first failure, so each start()
     * yields at most one fix or one failure toast.
     */
    private void initLocation() {  //新位置定位
        locationUtils = new NewLocationUtils(this);
        locationUtils.setCallback(new NewLocationUtils.LocationCallback() {
            @Override
            public void succeed(BDLocation bdLocation, MapLocation mapLocation) {
                location = mapLocation;
                locationUtils.stop();
            }

            @Override
            public void failed(String errorMsg) {
                locationUtils.stop();
                ToastUtils.showLocation("定位失败");
            }
        });
    }

    /**
     * 加载巡店拍照图片类别
     */
    private void loadCategories() {
        // Turns each category name returned by the task into an empty PhotoDtl row; the rows are
        // set before initData so that loadDetail can match saved photos against them.
        LoadInspectionImageCategoryListAsyncTask task = new LoadInspectionImageCategoryListAsyncTask(this);
        task.setAsyncTaskCallback(new AsyncTaskCallback<LoadInspectionImageCategoryListAsyncTaskResult>() {
            @Override
            public void action(LoadInspectionImageCategoryListAsyncTaskResult result) {
                if (result != null) {
                    if (result.getStatus() != AsyncTaskResult.SUCCESS) {
                        AsyncTaskUtils.handleMessage(getContext(), result,
                                Common.LOAD,
                                new AsyncTaskUtils.ErrorCallback() {
                                    @Override
                                    public void loadError(String errorInfo) {
                                        showLoadError(errorInfo);
                                    }
                                });
                    } else {
                        // A successful but empty category list leaves the adapter unchanged, so
                        // the screen has no rows to photograph into.
                        List<String> inspectionCategories = result.getInspectionImageCategories();
                        if (CollectionUtils.isNotEmpty(inspectionCategories)) {
                            List<PhotoDtl> photoDtls = new ArrayList<PhotoDtl>();
                            for (String path : inspectionCategories) {
                                PhotoDtl photoDtl = new PhotoDtl(path);
                                photoDtls.add(photoDtl);
                            }
                            // Hands the freshly built rows to the adapter, which redraws the list
                            // with one row per category.
                            photoAdapter.notifyDataSetChanged(photoDtls);
                        }
                    }
                } else {
                    ToastUtils.showShort(AsyncTaskUtils.getMessageString(getContext(), R.string.loading_fail));
                }
                // Runs after success, failure and a null result alike, so add mode still
                // initialises and edit mode still loads the record when categories did not load.
                initData();
            }
        });
        task.execute();
    }

    /**
     * 初始化数据
     */
    private void initData() {
        // Add mode dismisses the loading overlay here because nothing else is pending; in edit
        // mode the loadDetail callback dismisses it instead.
        if (type == 1) { // 添加

            dismissLoading();
            // 初始化
            Customer customer = (Customer) getIntent().getSerializableExtra("customer");
            inspectionImage = new InspectionImageVo();
            inspectionImage.setShooterName(PrincipalUtils.getName(this));
            // The shoot date comes from DateUtils.getNetTime(), the same source refreshView uses
            // when deciding whether an edited record can still be saved.
            inspectionImage.setShootDate(DateUtils.getNetTime());
            if (customer != null) {
                inspectionImage.setCustomer(customer.getId());
                inspectionImage.setCustomerName(customer.getName());
            }
            refreshView();
        } else { // 编辑
            String id = getIntent().getStringExtra("id");
            // Kept so the retry button in showLoadError can reload the same record.
            this.mId = id;  //网络加载失败时使用
            loadDetail(id);
        }
    }

    /**
     * 初始化视图
     */
    private void initView() {
        if (type == 1) {
            setTitle(R.string.add_patrol_photograph);
        } else {
            setTitle(R.string.update_patrol_photograph);
            // Edit mode starts with the save button hidden; refreshView shows it again only when
            // the record's shoot date is the current day.
            findViewById(R.id.iv_save).setVisibility(View.GONE);
        }
        showBackKey();
        initAdapter();
        initListView();
        findViews();
        initClick();
        // The error view covers the parent layout; showLoadError uses it to show a message and a
        // retry action.
        loadErrorViewManager = new LoadErrorViewManager(this, findViewById(R.id.layout_epp_parent));
    }

    private void findViews() {
        customerText = (TextView) findViewById(R.id.txt_customer);
        statusText = (TextView) findViewById(R.id.txt_status);
        photographerText = (TextView) findViewById(R.id.txt_photograph_man);
        dateText = (TextView) findViewById(R.id.txt_photograph_date);
        remarksText = (TextView) findViewById(R.id.txt_remarks);
    }

    private void initAdapter() {
        // Each category row shows its name and its own remark, and holds a grid backed by a new
        // inner adapter built on every convert call.
        photoAdapter = new CommonAdapter<PhotoDtl>(this, R.layout.item_edit_patrol_photograph) {
            @Override
            public void convert(final int position, ViewHolder holder, final PhotoDtl value) {
                holder.setText(R.id.txt_item_name, value.getName());
                final PhotoDtl photoDtl = value;
                // 类别下的拍照图片
                NoScrollGridView gridView = (NoScrollGridView) holder.getView(R.id.gv_images);

                // The inner adapter draws the category's getInspectionImageDtls() list, not
                // getData(), which is what saving collects.
                final CommonAdapter imageAdapter = createImageAdapter(position, value);
                holder.setText(R.id.txt_remarks, photoDtl.getRemarks());
                // Tapping the row remark opens a text dialog seeded with the current remark.
                holder.setClick(R.id.txt_remarks, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        NBSActionInstrumentation.onClickEventEnter(v, this);
                        DialogUtils.showEditTextDialog(EditPatrolPhotographActivity.this.getContext(), photoDtl.getRemarks(),
                                R.string.remarks_colon, new DialogUtils.EditTextCallback() {
                                    @Override
                                    public void callback(String content) {
                                        // The new text is stored on the PhotoDtl only; the row's
                                        // remark text shows it once the list next redraws this
                                        // row.
                                        photoDtl.setRemarks(content);
                                    }
                                });
                        NBSActionInstrumentation.onClickEventExit();
                    }
                });

                gridView.setAdapter(imageAdapter);
            }

            /**
             * 图片适配器
             * @param itemPosition
             * @param photoDtl
             */
            private CommonAdapter createImageAdapter(final int itemPosition, final PhotoDtl photoDtl) {
                // itemPosition is captured so the camera cell knows which category row to record
                // in currentPosition.
                return new CommonAdapter<InspectionImageDtlVo>(EditPatrolPhotographActivity.this.getContext(), photoDtl.getInspectionImageDtls(), R.layout.item_photograph_image) {
                    @Override
                    public void convert(final int destDate, ViewHolder holder, final InspectionImageDtlVo value) {

                        // Whatever item sits at the last index is drawn as the camera button; for
                        // a list of three entries, indices 0 and 1 show photos and index 2 shows
                        // the camera.
                        if (destDate == getCount() - 1) { //添加显示拍照图标
                            holder.setVisibility(R.id.iv_photograph, View.VISIBLE);
                            holder.setVisibility(R.id.iv_image, View.GONE);
                            holder.setVisibility(R.id.iv_delete, View.GONE);

                            holder.setClick(R.id.iv_photograph, new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    NBSActionInstrumentation.onClickEventEnter(v, this);
                                    // Recorded before the permission flow, since the capture
                                    // result comes back later through onActivityResult.
                                    currentPosition = itemPosition;
                                    requestCameraPermission();
                                    NBSActionInstrumentation.onClickEventExit();
                                }
                            });
                        } else { // 显示拍照图片
                            holder.setVisibility(R.id.iv_photograph, View.GONE);
                            holder.setVisibility(R.id.iv_image, View.VISIBLE);
                            holder.setVisibility(R.id.iv_delete, View.VISIBLE);

                            // A null entry in a photo position keeps its image view visible but
                            // loads nothing into it.
                            if (value != null) {
                                ImageView imageView = (ImageView) holder.getView(R.id.iv_image);
                                ImageLoaderUtils.loadPreview(imageView, value.getImageUrl(), value.getId());
                            }

                            holder.setClick(R.id.iv_image, new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    NBSActionInstrumentation.onClickEventEnter(v, this);
                                    if (value != null) {
                                        // Preview URLs are built from every non-null entry of this
                                        // category, in list order.
                                        ArrayList<String> imagesUrl = new ArrayList<String>();
                                        for (InspectionImageDtlVo detail : photoDtl.getInspectionImageDtls()) {
                                            if (detail != null) {
                                                imagesUrl.add(detail.getImageUrl());
                                            }
                                        }
                                        // The tapped index is passed as the preview's starting
                                        // position.
                                        openImagePreview(imagesUrl, destDate);
                                    }
                                    NBSActionInstrumentation.onClickEventExit();
                                }
                            });
                            holder.setClick(R.id.iv_delete, new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    NBSActionInstrumentation.onClickEventEnter(v, this);
                                    DialogUtils.commonDialog(EditPatrolPhotographActivity.this.getContext(), R.string.delete, R.string.dialog_delete_photo, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            // Removes the entry at the tapped index from this
                                            // category once the dialog is confirmed, then redraws
                                            // this grid from the category's list.
                                            photoDtl.removeInspectionImageDtl(destDate);
                                            // 刷新此类别项目
                                            notifyDataSetChanged(photoDtl.getInspectionImageDtls());
                                        }
                                    });
                                    NBSActionInstrumentation.onClickEventExit();
                                }
                            });
                        }
                    }
                };
            }
        };
    }


    /**
     * On Android 6.0 and later, a missing camera grant is requested at runtime unless a rationale
     * should be shown, in which case the user is sent to the settings screen instead; an existing
     * grant, or an older Android that grants at install, goes straight to openCamera.
     */
    private void requestCameraPermission() {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                // 是否应该显示请求权限的理由

                if (!shouldShowRequestPermissionRationale(Manifest.permission.CAMERA)) {
                    // 没有权限就动态请求权限
                    requestPermissions(new String[]{Manifest.permission.CAMERA}, Common.REQUEST_CODE_ASK_PERMISSIONS);

                } else {
                    goSettingPermissions("相机");
                }

            } else {
                // 已有权限，直接打开相机
                openCamera();

            }

        } else {

            // 版本低于6.0直接调用
            openCamera();

        }

    }

    // 动态申请权限在这里处理申请结果
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only the camera request code is handled here; other codes go to the base class.
        switch (requestCode) {
            // One permission is requested, so only the first result is read; an empty result
            // array, such as from a cancelled dialog, counts as denied and leads to the settings
            // prompt.
            case Common.REQUEST_CODE_ASK_PERMISSIONS:
                // 拍照
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // 申请成功后的逻辑
                    openCamera();

                } else {
                    // 申请失败后的逻辑
                    goSettingPermissions("相机");
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }


    /**
     * 打开摄像头
     */
    private void openCamera() {

        //打开写文件权限
        if (!reqWriteExternalStoragePermissions()) {
            // Without write storage permission this only asks for it and returns; the user has to
            // tap the camera cell again once it is granted.
            openWriteExternalStoragePermissions();
        } else {
            // 打开摄像机功能拍照
            final Intent intent = new Intent("android.media.action.IMAGE_CAPTURE"); // 隐式启动摄像机
            // The capture intent uses request code 1, the same code onActivityResult checks before
            // handling a photo.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // The camera writes the full image to the Uri from getUri(), and onActivityResult
            // later reads the photo back through ImageLoaderUtils.saveImageBackUrl.
            intent.putExtra(MediaStore.EXTRA_OUTPUT, getUri());
            startActivityForResult(intent, 1);
        }


    }

    /**
     * 打开图片放大视图
     *
     * @param imagesUrl
     * @param destDate
     */
    private void openImagePreview(ArrayList<String> imagesUrl, int destDate) {
        // SelectGoodsImageActivity receives the URL list under "goods_image_url" and the start
        // index under "position".
        Bundle bundle = new Bundle();
        bundle.putStringArrayList("goods_image_url", imagesUrl);
        bundle.putInt("position", destDate);
        startActivityForResult(SelectGoodsImageActivity.class, bundle);
    }

    /**
     * 初始化列表
     */
    private void initListView() {
        listView = (ListView) findViewById(R.id.lv_edit_pp);
        // The header holding the record fields is added before setAdapter, since on older Android
        // versions ListView does not accept a header after the adapter is set.
        View header = View.inflate(this, R.layout.header_patrol_photograph, null);
        listView.addHeaderView(header);
        listView.setAdapter(photoAdapter);
    }

    private void initClick() {
        // Both the save button and the remark row are routed to onClick below.
        setViewClickListener(R.id.iv_save, this);
        setViewClickListener(R.id.layout_remarks, this);
    }

    @Override
    public void onClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v, this);
        switch (v.getId()) {
            case R.id.iv_save:
                // Save gathers the photos of all categories; with none at all it only shows a
                // toast and sends nothing.
                List<InspectionImageDtlVo> inspectionImageDtls = getData();
                if (CollectionUtils.isEmpty(inspectionImageDtls)) {
                    ToastUtils.showShort(R.string.toast_photo_not_null);
                } else {
                    // Add mode saves a new record with the location, and edit mode updates the
                    // loaded one; both share saveCallback.
                    if (type == 1) {
                        save(inspectionImageDtls);
                    } else {
                        update(inspectionImageDtls);
                    }
                }
                break;
            case R.id.layout_remarks:
                // Edits the record-level remark, unlike the per-category remark in the row dialog,
                // and shows the trimmed text at once.
                DialogUtils.showEditTextDialog(getContext(), inspectionImage.getRemark(), R.string.remarks_colon, new DialogUtils.EditTextCallback() {
                    @Override
                    public void callback(String content) {
                        inspectionImage.setRemark(content);
                        remarksText.setText(StringUtils.trimToEmpty(content));
                    }
                });
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    /**
     * Flattens each row's getData() in category order into a new list; the result is empty, never
     * null, when no row has photos.
     */
    private List<InspectionImageDtlVo> getData() {
        List<InspectionImageDtlVo> detail = new ArrayList<>();
        if (CollectionUtils.isNotEmpty(photoAdapter.getItems())) {
            for (PhotoDtl photoDtl : photoAdapter.getItems()) {
                if (CollectionUtils.isNotEmpty(photoDtl.getData())) {
                    detail.addAll(photoDtl.getData());
                }

            }
        }
        return detail;
    }

    /**
     * Leaves at once when no record exists yet; otherwise a changed remark always asks for
     * confirmation, and photos with an unchanged remark leave only when there are original photos
     * of the same count and the originals contain every current one. For example, an edit that
     * opened with three photos and deleted one compares three against two and asks first.
     */
    @Override
    public void onBackClick(View view) {
        if (inspectionImage == null) {
            super.onBackClick(view);
            return;
        }
        // With no photos at all, only a remark change triggers the confirmation.
        if (CollectionUtils.isNotEmpty(getData())) {
            if (!ObjectUtils.toString(inspectionImage.getRemark()).equals(ObjectUtils.toString(this.originalRemark))) {
                showExitConfirmDialog();
            } else if (CollectionUtils.isNotEmpty(originalDetails) && (originalDetails.size() == getData().size())) {
                // containsAll relies on InspectionImageDtlVo equality, so a new photo in place of
                // a deleted one counts as a change even when the count matches.
                if (!originalDetails.containsAll(getData())) {
                    showExitConfirmDialog();
                } else {
                    super.onBackKey();
                }
            } else {
                showExitConfirmDialog();
            }
        } else {
            if (!ObjectUtils.toString(inspectionImage.getRemark()).equals(ObjectUtils.toString(this.originalRemark))) {
                showExitConfirmDialog();
            } else {
                super.onBackClick(view);
            }
        }
    }

    /**
     * The hardware back key runs the same checks as the toolbar back button, so a change to either
     * rule needs making in both places.
     */
    @Override
    public void onBackKey() {
        if (inspectionImage == null) {
            super.onBackKey();
            return;
        }
        if (CollectionUtils.isNotEmpty(getData())) {
            if (!ObjectUtils.toString(inspectionImage.getRemark()).equals(ObjectUtils.toString(this.originalRemark))) {
                showExitConfirmDialog();
            } else if (CollectionUtils.isNotEmpty(originalDetails) && (originalDetails.size() == getData().size())) {
                if (!originalDetails.containsAll(getData())) {
                    showExitConfirmDialog();
                } else {
                    super.onBackKey();
                }
            } else {
                showExitConfirmDialog();
            }
        } else {
            if (!ObjectUtils.toString(inspectionImage.getRemark()).equals(ObjectUtils.toString(this.originalRemark))) {
                showExitConfirmDialog();
            } else {
                super.onBackKey();
            }
        }
    }

    /**
     * The dialog's confirm action finishes the activity without saving anything.
     */
    private void showExitConfirmDialog() {
        DialogUtils.commonDialog(EditPatrolPhotographActivity.this, R.string.tips, R.string.dialog_data_not_save_message, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Finishing here sets no result, unlike a successful save.
                finish();
            }
        });
    }

    private void save(List<InspectionImageDtlVo> value) {
        // Only this path sends the location; it is null if location is disabled or no fix has
        // arrived.
        SaveInspectionImageAsyncTask task = new SaveInspectionImageAsyncTask(this, inspectionImage, value, location);
        task.setAsyncTaskCallback(saveCallback);
        task.execute();
    }

    /**
     * Shared by save and update: success shows a toast, returns RESULT_OK to the caller and
     * closes; failure shows a toast and the task's message and stays open; a null result does
     * nothing.
     */
    private AsyncTaskCallback saveCallback = new AsyncTaskCallback() {
        @Override
        public void action(AsyncTaskResult result) {
            if (result != null) {
                if (result.getStatus() != AsyncTaskResult.SUCCESS) {
                    ToastUtils.showShort(R.string.save_fail);
                    AsyncTaskUtils.handleMessage(getContext(), result,
                            Common.SAVE);
                } else {
                    ToastUtils.showShort(R.string.save_success);
                    setResult(RESULT_OK);
                    finish();
                }
            }
        }
    };

    /**
     * Update sends the loaded record and the current photos, without a location.
     */
    private void update(List<InspectionImageDtlVo> value) {
        UpdateInspectionImageAsyncTask task = new UpdateInspectionImageAsyncTask(this, inspectionImage, value);
        task.setAsyncTaskCallback(saveCallback);
        task.execute();
    }

    /**
     * Read only when building the detail load task in loadDetail.
     */
    private Boolean isOnline = false;
    /**
     * Set in initData for edit mode and reused by the retry action in showLoadError.
     */
    private String mId;

    /**
     * Loads the saved record and its photos, then files each photo under every category row whose
     * name equals its category name; a photo whose category matches no row is not shown.
     */
    private void loadDetail(final String id) {
        LoadInspectionImageDetailAsyncTask task = new LoadInspectionImageDetailAsyncTask(this, isOnline, id);
        task.setAsyncTaskCallback(new AsyncTaskCallback<LoadInspectionImageDetailAsyncTaskResult>() {
            @Override
            public void action(LoadInspectionImageDetailAsyncTaskResult result) {
                if (result != null) {
                    if (result.getStatus() != AsyncTaskResult.SUCCESS) {
                        AsyncTaskUtils.handleMessage(getContext(), result,
                                Common.LOAD,
                                new AsyncTaskUtils.ErrorCallback() {
                                    @Override
                                    public void loadError(String errorInfo) {
                                        showLoadError(errorInfo);
                                    }
                                });
                    } else {
                        // Replacing the record here is what makes the back handlers start
                        // comparing changes.
                        inspectionImage = result.getInspectionImage();
                        originalRemark = inspectionImage.getRemark();
                        List<InspectionImageDtlVo> details = result.getInspectionImageDtls();
                        // originalDetails refers to the same list object the task returned, and is
                        // kept as the baseline for the back checks.
                        originalDetails = details;
                        if (CollectionUtils.isNotEmpty(details)) {
                            for (InspectionImageDtlVo detail : details) {
                                // The nested loop depends on loadCategories having filled the rows
                                // first; with no rows, no photo is shown.
                                for (PhotoDtl photoDtl : photoAdapter.getItems()) {
                                    // 按类别名归入对应的类别项目
                                    if (StringUtils.equals(photoDtl.getName(), detail.getCategoryName())) {
                                        photoDtl.addInspectionImageDtl(detail);
                                    }
                                }

                            }
                        }
                        // Redraws all rows so each grid picks up its newly added photos.
                        photoAdapter.notifyDataSetChanged();
                        refreshView();
                    }
                } else {
                    ToastUtils.showShort(AsyncTaskUtils.getMessageString(getContext(), R.string.loading_fail));
                }
                // Runs for every outcome, so the loading overlay never stays up after the load.
                dismissLoading();
            }
        });
        task.execute();
    }

    /**
     * Fills the header from the record; nothing happens while the record is null.
     */
    private void refreshView() {
        if (inspectionImage != null) {
            customerText.setText(StringUtils.trimToEmpty(inspectionImage.getCustomerName()));   // 客户
            // An empty remark leaves the text as it was and only clears the hint.
            if (StringUtils.isEmpty(inspectionImage.getRemark())) {
                remarksText.setHint("");
            } else {
                remarksText.setText(StringUtils.trimToEmpty(inspectionImage.getRemark()));
            }
            photographerText.setText(StringUtils.trimToEmpty(inspectionImage.getShooterName())); // 拍照人
            // Shown to the minute with the pattern "yyyy-MM-dd HH:mm".
            dateText.setText(DateFormatUtils.format(inspectionImage.getShootDate(), FastDateFormat.getInstance("yyyy-MM-dd HH:mm"))); // 拍照时间
            // 拍照日期不是当天时只能浏览，不能保存
            if ((type != 1) && (StringUtils.isNotEmpty(DateFormatUtils.format(inspectionImage.getShootDate(), FastDateFormat.getInstance("yyyy-MM-dd"))))) {
                // Compares only the day parts of the shoot date and the network time; a record
                // shot on an earlier day compares unequal and loses the save button, while one
                // from the current day gets it back.
                if (!DateFormatUtils.format(inspectionImage.getShootDate(), FastDateFormat.getInstance("yyyy-MM-dd")).equals(DateFormatUtils.format(DateUtils.getNetTime(), FastDateFormat.getInstance("yyyy-MM-dd")))) {
                    findViewById(R.id.iv_save).setVisibility(View.GONE);
                } else {
                    findViewById(R.id.iv_save).setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * The retry action repeats whichever load failed: add mode reloads categories, which calls
     * initData again, and edit mode reloads the record by mId.
     */
    private void showLoadError(String errorInfo) {
        loadErrorViewManager.show(errorInfo, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                showLoading();

                if (type == 1) {
                    loadCategories();
                } else {
                    loadDetail(mId);
                }

                NBSActionInstrumentation.onClickEventExit();
            }
        });
    }


    /**
     * Handles only the camera result; other request codes and cancelled captures are ignored.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent imageReturnIntent) {
        if (requestCode == 1 && resultCode == RESULT_OK) {
            try {
                // Stores the captured image under IMAGE_DIRECTORY + "/img", keyed with the
                // customer name, and returns it as a detail value.
                InspectionImageDtlVo value = ImageLoaderUtils.saveImageBackUrl(this, CommonAttributes.IMAGE_DIRECTORY + "/img",   //返回图片信息
                        inspectionImage.getCustomerName());
                // Uses the row saved when the camera cell was tapped, so the photo joins that
                // category.
                PhotoDtl photoDtl = photoAdapter.getItem(currentPosition);
                photoDtl.addInspectionImageDtl(value);
                photoAdapter.notifyDataSetChanged();

            } catch (Exception e) {
                // Any failure while storing or adding is only printed, and the photo is not added.
                e.printStackTrace();
            }
        }
    }

    /**
     * Loads one setting and acts only on canAppLocation; location tracking starts only when that
     * setting is true.
     */
    private void loadSettingDetail(final Setting.Code settingCode) {

        // Shows a cancelable loading overlay that the callback dismisses whatever the outcome.
        showCancelableLoading(R.string.load_setting_detail);

        LoadSettingDetailAsyncTask task = new LoadSettingDetailAsyncTask(this, settingCode);
        task.setAsyncTaskCallback(new AsyncTaskCallback<LoadSettingDetailAsyncTaskResult>() {

            @Override
            public void action(LoadSettingDetailAsyncTaskResult result) {
                if (result != null) {
                    if (result.getStatus() != AsyncTaskResult.SUCCESS) {
                        AsyncTaskUtils.handleMessage(EditPatrolPhotographActivity.this, result,
                                Common.LOAD);
                    } else {
                        Setting setting = result.getSetting();
                        if (setting != null) {
                            // Codes other than canAppLocation are ignored.
                            switch (settingCode) {
                                case canAppLocation:
                                    // false is the fallback, so an unset value keeps location off.
                                    if (setting.getBooleanValue(false)) {
                                        locationUtils.start();
                                    }
                                    break;
                            }
                        }
                    }
                } else {
                    // A null result shows a failure toast, and location stays off.
                    ToastUtils.showShort(AsyncTaskUtils.getMessageString(EditPatrolPhotographActivity.this, null,
                            R.string.loading_user_fail));
                }

                dismissLoading();
            }
        });
        task.execute();
    }

    //以下用于页面统计使用

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Reports the key press to the NBS action monitor before normal handling.
        NBSActionInstrumentation.onKeyDownAction(keyCode, this.getClass().getName());
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onRestart() {
        NBSAppInstrumentation.activityRestartBeginIns(this.getClass().getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }

    @Override
    protected void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(this.getClass().getName());
        super.onResume();
        NBSAppInstrumentation.activityResumeEndIns();
    }

    @Override
    protected void onStart() {
        // The monitor is told of the start before the base class runs, and the end is recorded
        // after it.
        NBSApplicationStateMonitor.getInstance().activityStarted(this.getClass().getName());
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    }

    @Override
    protected void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(this.getClass().getName());
        super.onStop();
    }

}
