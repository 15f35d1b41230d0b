/*
 * Shows one goods, fetched from the server by the "id" extra, and lets management-app logins edit
 * or delete it. loadGoods fetches the details and either fills the views or shows an error view
 * whose retry calls loadGoods again. Editing opens EditGoodsActivity with the loaded object; when
 * it returns RESULT_OK this screen reloads and also sets RESULT_OK for its own caller. Deleting
 * asks for confirmation, then sets RESULT_DELETED and closes. Tapping the image loads the goods'
 * image list and opens a viewer with the source URLs.
 */
package ue.ykx.other.goods;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;

import ue.core.bas.asynctask.DeleteGoodsAsyncTask;
import ue.core.bas.asynctask.LoadGoodsDetailAsyncTask;
import ue.core.bas.asynctask.LoadImageListAsyncTask;
import ue.core.bas.asynctask.result.LoadGoodsDetailAsyncTaskResult;
import ue.core.bas.asynctask.result.LoadImageListAsyncTaskResult;
import ue.core.bas.entity.Goods;
import ue.core.bas.entity.Image;
import ue.core.bas.vo.GoodsVo;
import ue.core.bas.vo.LoginAuthorization;
import ue.core.common.asynctask.AsyncTaskCallback;
import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.common.util.NumberFormatUtils;
import ue.core.common.util.ObjectUtils;
import ue.core.common.util.PrincipalUtils;
import ue.ykx.R;
import ue.ykx.base.BaseActivity;
import ue.ykx.util.AsyncTaskUtils;
import ue.ykx.util.Common;
import ue.ykx.util.DialogUtils;
import ue.ykx.util.FieldLengthLimit;
import ue.ykx.util.ImageLoaderUtils;
import ue.ykx.util.LoadErrorViewManager;
import ue.ykx.util.ToastUtils;

/**
 * 商品详情：显示商品资料；管理端可以修改（返回 RESULT_OK）和删除（返回结果码 4）。
 * <p>
 * extras: id（商品ID）
 */
public class GoodsDetailsActivity extends BaseActivity implements View.OnClickListener {

    /** 删除商品后返回的结果码，列表据此移除该行 */
    public static final int RESULT_DELETED = 4;
    /**
     * Request code for the edit screen. onActivityResult checks it before reloading.
     */
    private static final int REQUEST_EDIT = 1;

    private String goodsId;
    /**
     * Null until the first successful load. Until then the edit button does nothing.
     */
    private GoodsVo goods;
    private LoadErrorViewManager loadErrorViewManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_goods_details);
        setTitle(R.string.a16_title_goods_details);
        showBackKey();
        goodsId = getIntent().getStringExtra("id");
        // Wraps the details scroll view so that a load failure can be shown in its place.
        loadErrorViewManager = new LoadErrorViewManager(this, findViewById(R.id.sv_goods_details));
        // 只有管理端可以修改、删除商品
        if (PrincipalUtils.isLoginAuthorizationIn(this, LoginAuthorization.mgmtApp)) {
            findViewById(R.id.iv_update).setVisibility(View.VISIBLE);
            findViewById(R.id.iv_delete_title).setVisibility(View.VISIBLE);
        }
        // Listeners are attached for every login, but only management-app logins have the edit and
        // delete icons made visible above.
        setViewClickListener(R.id.iv_update, this);
        setViewClickListener(R.id.iv_delete_title, this);
        setViewClickListener(R.id.iv_goods_image, this);
        // Loading is shown here and again on each retry, and it is hidden first thing in the load
        // callback.
        showLoading();
        loadGoods();
    }

    private void loadGoods() {
        LoadGoodsDetailAsyncTask task = new LoadGoodsDetailAsyncTask(this, goodsId);
        task.setAsyncTaskCallback(new AsyncTaskCallback<LoadGoodsDetailAsyncTaskResult>() {
            @Override
            public void action(LoadGoodsDetailAsyncTaskResult result) {
                dismissLoading();
                // Success also needs non-null goods, so a SUCCESS status with no goods still shows
                // the error view.
                if (result != null && result.getStatus() == AsyncTaskResult.SUCCESS && result.getGoods() != null) {
                    loadErrorViewManager.hide();
                    goods = result.getGoods();
                    showGoods(goods);
                } else {
                    // The retry listener shows loading and runs the same load again, with the same
                    // goodsId.
                    loadErrorViewManager.show(AsyncTaskUtils.getMessageString(GoodsDetailsActivity.this, result, R.string.loading_fail),
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    showLoading();
                                    loadGoods();
                                }
                            });
                }
            }
        });
        task.execute();
    }

    private void showGoods(GoodsVo vo) {
        ImageView imageView = (ImageView) findViewById(R.id.iv_goods_image);
        // The default picture is set first, so a goods with no header image URL shows it. The
        // goods id is passed along with the URL to loadImage.
        imageView.setImageResource(R.mipmap.icon_goods_default);
        if (StringUtils.isNotEmpty(vo.getHeaderImageUrl())) {
            ImageLoaderUtils.loadImage(imageView, vo.getHeaderImageUrl(), vo.getId());
        }
        setText(R.id.txt_goods_name, vo.getName());
        setText(R.id.txt_goods_code, vo.getCode());
        setText(R.id.txt_goods_barcode, vo.getBarcode());
        setText(R.id.txt_goods_category, vo.getCategoryName());
        setText(R.id.txt_goods_brand, vo.getBrandName());
        setText(R.id.txt_goods_spec, vo.getSpec());
        setText(R.id.txt_goods_unit, getUnitText(vo));
        // Prices are shown with thousands grouping and FieldLengthLimit.UNIT_PRICE_SCALE decimal
        // places.
        setText(R.id.txt_retail_price, NumberFormatUtils.formatToSmartGroupThousandDecimal(vo.getRetailPrice(), FieldLengthLimit.UNIT_PRICE_SCALE));
        setText(R.id.txt_cost_price, NumberFormatUtils.formatToSmartGroupThousandDecimal(vo.getCostPrice(), FieldLengthLimit.UNIT_PRICE_SCALE));
        setText(R.id.txt_available_period, vo.getAvailablePeriod() == null ? "" : NumberFormatUtils.formatToInteger(vo.getAvailablePeriod()));
        setText(R.id.txt_goods_status, getStatusText(vo.getStatus()));
        setText(R.id.txt_remarks, vo.getRemark());
    }

    /**
     * 单位：多单位商品显示换算关系，如"箱(12个)"、"箱(12个) 盒(6个)"
     */
    private String getUnitText(Goods vo) {
        // Returns the base unit alone for spare-parts sales or a null mode. Otherwise the text
        // starts with the base unit and adds each package unit with its quantity in base units.
        // For example, base unit "pcs" with large unit "box" and quantity 12 gives "pcs
        // box(12pcs)", and three-unit mode with middle unit "pack" and quantity 6 then adds "
        // pack(6pcs)".
        String unit = ObjectUtils.toString(vo.getUnit());
        if (Goods.SaleMode.bulkSales.equals(vo.getSaleMode()) || Goods.SaleMode.entireSales.equals(vo.getSaleMode())
                || Goods.SaleMode.threeUnitSales.equals(vo.getSaleMode())) {
            StringBuilder text = new StringBuilder(unit);
            // Each package part is added only when its unit name is non-empty, and the middle unit
            // only in three-unit mode.
            if (StringUtils.isNotEmpty(vo.getLuUnit())) {
                text.append(" ").append(vo.getLuUnit()).append("(")
                        .append(NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(vo.getLuQty())).append(unit).append(")");
            }
            if (Goods.SaleMode.threeUnitSales.equals(vo.getSaleMode()) && StringUtils.isNotEmpty(vo.getMidUnit())) {
                text.append(" ").append(vo.getMidUnit()).append("(")
                        .append(NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(vo.getMidQty())).append(unit).append(")");
            }
            return text.toString();
        }
        return unit;
    }

    private String getStatusText(Goods.Status status) {
        // A null status shows empty text. Any status other than enabled or waitSales shows the
        // disabled name.
        if (status == null) {
            return "";
        }
        switch (status) {
            case enabled:
                return getString(R.string.a16_goods_status_enabled);
            case waitSales:
                return getString(R.string.a16_goods_status_wait_sales);
            default:
                return getString(R.string.a16_goods_status_disabled);
        }
    }

    /**
     * Every detail field is written through this helper, which passes the value through
     * ObjectUtils.toString before it is shown.
     */
    private void setText(int viewId, String text) {
        ((TextView) findViewById(viewId)).setText(ObjectUtils.toString(text));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_update:
                // Only works after a successful load, because the edit form is filled from this
                // object. The id and the full object go in the bundle.
                if (goods != null) {
                    Bundle bundle = new Bundle();
                    bundle.putString("id", goodsId);
                    bundle.putSerializable("goods", goods);
                    startActivityForResult(EditGoodsActivity.class, bundle, REQUEST_EDIT, EditGoodsActivity.TYPE_EDIT);
                }
                break;
            case R.id.iv_delete_title:
                // deleteGoods runs from the confirmation dialog's click listener, not directly
                // from the button.
                DialogUtils.showDialog(this, R.string.delete, getString(R.string.dialog_delete), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        deleteGoods();
                    }
                });
                break;
            case R.id.iv_goods_image:
                showGoodsImages();
                break;
        }
    }

    private void deleteGoods() {
        showLoading(R.string.in_process_of_delete);
        DeleteGoodsAsyncTask task = new DeleteGoodsAsyncTask(this, goodsId);
        task.setAsyncTaskCallback(new AsyncTaskCallback<AsyncTaskResult>() {
            @Override
            public void action(AsyncTaskResult result) {
                dismissLoading();
                // On failure the message is shown as a delete failure and the screen stays open.
                if (result.getStatus() != AsyncTaskResult.SUCCESS) {
                    AsyncTaskUtils.handleMessage(GoodsDetailsActivity.this, result, Common.DELETE);
                } else {
                    ToastUtils.showShort(AsyncTaskUtils.getMessageString(GoodsDetailsActivity.this, result, R.string.delete_success));
                    setResult(RESULT_DELETED);
                    finish();
                }
            }
        });
        task.execute();
    }

    /**
     * 加载商品的图片，查看大图
     */
    private void showGoodsImages() {
        // Images are fetched only when the picture is tapped, not when the details load.
        LoadImageListAsyncTask task = new LoadImageListAsyncTask(this, true, goodsId);
        task.setAsyncTaskCallback(new AsyncTaskCallback<LoadImageListAsyncTaskResult>() {
            @Override
            public void action(LoadImageListAsyncTaskResult result) {
                if (result == null || result.getStatus() != AsyncTaskResult.SUCCESS) {
                    AsyncTaskUtils.handleMessage(GoodsDetailsActivity.this, result, Common.LOAD);
                    return;
                }
                // Only images with a non-empty source URL are collected. If none are left, a toast
                // is shown instead of opening the viewer.
                ArrayList<String> urls = new ArrayList<>();
                if (CollectionUtils.isNotEmpty(result.getImageList())) {
                    for (Image image : result.getImageList()) {
                        if (StringUtils.isNotEmpty(image.getSourceUrl())) {
                            urls.add(image.getSourceUrl());
                        }
                    }
                }
                if (urls.isEmpty()) {
                    ToastUtils.showShort(R.string.no_image_data);
                } else {
                    Bundle args = new Bundle();
                    // The viewer reads the URL list from the "goods_image_url" key.
                    args.putStringArrayList("goods_image_url", urls);
                    startActivity(SelectGoodsImageActivity.class, args);
                }
            }
        });
        task.execute();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Other request codes, and a cancelled edit, are ignored, so the details shown stay as
        // they were.
        if (requestCode == REQUEST_EDIT && resultCode == RESULT_OK) {
            // 修改后重新加载，并告知列表刷新
            setResult(RESULT_OK);
            showLoading();
            loadGoods();
        }
    }
}
