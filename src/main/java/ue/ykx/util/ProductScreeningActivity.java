/*
 * Filter screen for the goods list. onCreate restores or clears the saved choices, shows them, and
 * starts two asynchronous loads that build the brand and category option lists, each starting with
 * "all". Tapping a row opens CommonSelectorActivity with that row's options. onActivityResult maps
 * the picked name back into brand, category name and code, or status, with "all" meaning no
 * filter. The finish button saves the choices to the "id" preferences and returns brand, category
 * code and status text with RESULT_OK.
 */
package ue.ykx.util;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TableRow;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;

import ue.core.bas.asynctask.LoadGoodsBrandListAsyncTask;
import ue.core.bas.asynctask.LoadGoodsCategoryListAsyncTask;
import ue.core.bas.asynctask.result.LoadGoodsBrandListAsyncTaskResult;
import ue.core.bas.asynctask.result.LoadGoodsCategoryListAsyncTaskResult;
import ue.core.bas.entity.GoodsCategory;
import ue.core.common.asynctask.AsyncTaskCallback;
import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.common.util.SharedPreferencesUtils;
import ue.ykx.R;
import ue.ykx.base.BaseActivity;
import ue.ykx.selector.CommonSelectorActivity;
import ue.ykx.selector.SelectorObject;

/**
 * 商品列表的筛选界面：选品牌、商品分类（一级）和商品状态，完成时以 RESULT_OK 返回
 * mGoodsBrand（品牌名）、mGoodsCategoryCode（分类编码）、mGoodsStatus（状态文字）。
 * 选择保存在 "id" 偏好里，商品列表打开后第一次进入（计数 "num" 为 1）时清空。
 */
public class ProductScreeningActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Request codes tell onActivityResult which of the three selectors has returned.
     */
    private static final int REQUEST_BRAND = 30;
    private static final int REQUEST_CATEGORY = 29;
    private static final int REQUEST_STATUS = 31;

    private TextView brandText, categoryText, statusText;
    /**
     * A null or empty value in any of these means no filter, and refreshViews shows it as "all".
     */
    private String brand, categoryCode, categoryName, goodsStatus;
    private ArrayList<SelectorObject> brandSelectorObjects;
    private ArrayList<SelectorObject> categorySelectorObjects;
    /**
     * Kept from the category load so a picked category name can be mapped back to its code.
     */
    private List<GoodsCategory> goodsCategories;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_product_screening);
        setTitle(R.string.screen);
        showBackKey();
        initView();
        // Both loads run asynchronously, and until each one succeeds its row ignores taps because
        // startSelector gets a null list.
        loadBrands();
        loadCategories();
    }

    private void initView() {
        brandText = (TextView) findViewById(R.id.txt_brand);
        categoryText = (TextView) findViewById(R.id.txt_category);
        statusText = (TextView) findViewById(R.id.txt_status);
        // When the count is 1, the fields are still null here, so saveFilters writes these unset
        // values over the stored choices instead of reading them back.
        if (SharedPreferencesUtils.getInt(this, "id", "num", 0) == 1) {
            saveFilters();
        } else {
            // Missing keys default to "", which refreshViews shows as "all", the same as null.
            brand = SharedPreferencesUtils.getString(this, "id", Common.BRAND_NAME, "");
            categoryCode = SharedPreferencesUtils.getString(this, "id", Common.GOODS_CATEGORY_CODE, "");
            categoryName = SharedPreferencesUtils.getString(this, "id", Common.GOODS_CATEGORY_NAME, "");
            goodsStatus = SharedPreferencesUtils.getString(this, "id", Common.GOOD_STATUS, "");
        }
        refreshViews();
        ((TableRow) findViewById(R.id.tr_brand)).setOnClickListener(this);
        ((TableRow) findViewById(R.id.tr_category)).setOnClickListener(this);
        ((TableRow) findViewById(R.id.tr_status)).setOnClickListener(this);
        ((TextView) findViewById(R.id.tv_clear)).setOnClickListener(this);
        ((ImageView) findViewById(R.id.iv_finish)).setOnClickListener(this);
    }

    private void refreshViews() {
        brandText.setText(StringUtils.isNotEmpty(brand) ? brand : getString(R.string.all));
        categoryText.setText(StringUtils.isNotEmpty(categoryName) ? categoryName : getString(R.string.all));
        statusText.setText(StringUtils.isNotEmpty(goodsStatus) ? goodsStatus : getString(R.string.all));
    }

    private void loadBrands() {
        LoadGoodsBrandListAsyncTask task = new LoadGoodsBrandListAsyncTask(this);
        task.setAsyncTaskCallback(new AsyncTaskCallback<LoadGoodsBrandListAsyncTaskResult>() {
            @Override
            public void action(LoadGoodsBrandListAsyncTaskResult result) {
                // On failure the message is shown and the option list stays null, so the brand row
                // stays inactive.
                if (result == null || result.getStatus() != AsyncTaskResult.SUCCESS) {
                    AsyncTaskUtils.handleMessage(ProductScreeningActivity.this, result, Common.LOAD);
                } else {
                    brandSelectorObjects = new ArrayList<>();
                    // "all" comes first so the user can drop the brand filter; onActivityResult
                    // turns that choice into null.
                    brandSelectorObjects.add(newSelectorObject(getString(R.string.all)));
                    // An empty or missing brand list still leaves the "all" option.
                    if (CollectionUtils.isNotEmpty(result.getGoodsBrands())) {
                        for (String goodsBrand : result.getGoodsBrands()) {
                            brandSelectorObjects.add(newSelectorObject(goodsBrand));
                        }
                    }
                }
            }
        });
        task.execute();
    }

    private void loadCategories() {
        LoadGoodsCategoryListAsyncTask task = new LoadGoodsCategoryListAsyncTask(this, null);
        task.setAsyncTaskCallback(new AsyncTaskCallback<LoadGoodsCategoryListAsyncTaskResult>() {
            @Override
            public void action(LoadGoodsCategoryListAsyncTaskResult result) {
                if (result == null || result.getStatus() != AsyncTaskResult.SUCCESS) {
                    AsyncTaskUtils.handleMessage(ProductScreeningActivity.this, result, Common.LOAD);
                } else {
                    // Saved whole so onActivityResult can look up a category's code by its
                    // displayed name.
                    goodsCategories = result.getGoodsCategories();
                    categorySelectorObjects = new ArrayList<>();
                    categorySelectorObjects.add(newSelectorObject(getString(R.string.all)));
                    if (CollectionUtils.isNotEmpty(goodsCategories)) {
                        for (GoodsCategory goodsCategory : goodsCategories) {
                            categorySelectorObjects.add(newSelectorObject(goodsCategory.getName()));
                        }
                    }
                }
            }
        });
        task.execute();
    }

    /**
     * Selector entries carry only a name, and that name is what comes back from the selector.
     */
    private SelectorObject newSelectorObject(String name) {
        SelectorObject selectorObject = new SelectorObject();
        selectorObject.setName(name);
        return selectorObject;
    }

    /**
     * Built fresh on each tap, so the status row never waits for a load.
     */
    private ArrayList<SelectorObject> statusSelectorObjects() {
        ArrayList<SelectorObject> objects = new ArrayList<>();
        objects.add(newSelectorObject(getString(R.string.all)));
        objects.add(newSelectorObject(getString(R.string.product_screening_status_enabled)));
        objects.add(newSelectorObject(getString(R.string.product_screening_status_wait_sales)));
        objects.add(newSelectorObject(getString(R.string.product_screening_status_disabled)));
        return objects;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tr_brand:
                // The row's current text is passed as the selected item, so with no brand chosen
                // the selector receives the "all" string.
                startSelector(R.string.title_select_goods_brand, brandText.getText().toString(), brandSelectorObjects, REQUEST_BRAND);
                break;
            case R.id.tr_category:
                startSelector(R.string.title_select_goods_category, categoryText.getText().toString(), categorySelectorObjects, REQUEST_CATEGORY);
                break;
            case R.id.tr_status:
                startSelector(R.string.product_screening_select_status, statusText.getText().toString(), statusSelectorObjects(), REQUEST_STATUS);
                break;
            case R.id.tv_clear:
                // 只清空界面上的选择，完成时才保存
                brand = null;
                categoryCode = null;
                categoryName = null;
                goodsStatus = null;
                refreshViews();
                break;
            case R.id.iv_finish:
                // Saved before returning so the next opening shows the same choices, unless the
                // count is then 1.
                saveFilters();
                Intent intent = new Intent();
                intent.putExtra("mGoodsBrand", brand);
                intent.putExtra("mGoodsCategoryCode", categoryCode);
                // Status is returned as its display text, e.g. the string of
                // product_screening_status_enabled, or null for "all".
                intent.putExtra("mGoodsStatus", goodsStatus);
                setResult(RESULT_OK, intent);
                finish();
                break;
            default:
                break;
        }
    }

    /**
     * 选项还没加载完时不打开选择界面。
     */
    private void startSelector(int title, String selectItem, ArrayList<SelectorObject> objs, int requestCode) {
        // A null list means that option load has not finished or has failed, so the tap does
        // nothing.
        if (objs == null) {
            return;
        }
        Intent intent = new Intent(this, CommonSelectorActivity.class);
        // The title is passed as a string resource id, not as text.
        intent.putExtra("title", title);
        intent.putExtra("name", selectItem);
        intent.putExtra("selector", objs);
        startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelling the selector or returning no data leaves all choices unchanged.
        if (resultCode != RESULT_OK || data == null) {
            return;
        }
        String name = data.getStringExtra("name");
        // 选“全部”即不按该项筛选
        String value = getString(R.string.all).equals(name) ? null : name;
        switch (requestCode) {
            case REQUEST_BRAND:
                brand = value;
                break;
            case REQUEST_CATEGORY:
                categoryName = value;
                // Reset first so a name that matches no loaded category, or categories that never
                // loaded, cannot keep the code of an earlier choice.
                categoryCode = null;
                if (value != null && goodsCategories != null) {
                    for (GoodsCategory goodsCategory : goodsCategories) {
                        // The first category with a matching name wins; e.g. two categories both
                        // named "X" give the code of the first.
                        if (value.equals(goodsCategory.getName())) {
                            categoryCode = goodsCategory.getCode();
                            break;
                        }
                    }
                }
                break;
            case REQUEST_STATUS:
                goodsStatus = value;
                break;
            default:
                // Unknown request codes return without refreshing the views.
                return;
        }
        refreshViews();
    }

    /**
     * Writes the four keys that initView reads back from the same "id" preferences, including null
     * for unset values.
     */
    private void saveFilters() {
        SharedPreferencesUtils.putString(this, "id", Common.BRAND_NAME, brand);
        SharedPreferencesUtils.putString(this, "id", Common.GOODS_CATEGORY_CODE, categoryCode);
        SharedPreferencesUtils.putString(this, "id", Common.GOODS_CATEGORY_NAME, categoryName);
        SharedPreferencesUtils.putString(this, "id", Common.GOOD_STATUS, goodsStatus);
    }
}
