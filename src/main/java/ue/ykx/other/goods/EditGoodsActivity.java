/*
 * Lets the user fill in a goods form and save it either as a new goods or as changes to an
 * existing one, depending on the "type" extra. onCreate fills the form from the passed GoodsVo in
 * edit mode, or shows the defaults in add mode, and then loads brand and unit names in the
 * background for the pickers. Brand, unit, sale mode and status are chosen through
 * CommonSelectorActivity, which returns the chosen display name. Sale mode and status are turned
 * back into enum values by matching that name, while the category is chosen through
 * CommonSelectManager. save() checks the form, copies it into a GoodsVo and runs an update or save
 * task, and onSaved reports the outcome and closes the screen on success.
 */
package ue.ykx.other.goods;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;

import ue.core.bas.asynctask.LoadGoodsBrandListAsyncTask;
import ue.core.bas.asynctask.LoadGoodsUnitListAsyncTask;
import ue.core.bas.asynctask.SaveGoodsAsyncTask;
import ue.core.bas.asynctask.UpdateGoodsAsyncTask;
import ue.core.bas.asynctask.result.LoadGoodsBrandListAsyncTaskResult;
import ue.core.bas.asynctask.result.LoadGoodsUnitListAsyncTaskResult;
import ue.core.bas.entity.Goods;
import ue.core.bas.entity.GoodsCategory;
import ue.core.bas.vo.GoodsVo;
import ue.core.common.asynctask.AsyncTaskCallback;
import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.common.util.NumberFormatUtils;
import ue.core.common.util.NumberUtils;
import ue.core.common.util.ObjectUtils;
import ue.ykx.R;
import ue.ykx.base.BaseActivity;
import ue.ykx.selector.CommonSelectorActivity;
import ue.ykx.selector.SelectorObject;
import ue.ykx.util.AsyncTaskUtils;
import ue.ykx.util.BroadcastManager;
import ue.ykx.util.CommonSelectManager;
import ue.ykx.util.FieldLengthLimit;
import ue.ykx.util.ToastUtils;

/**
 * 新增（type 1）或修改（type 2，extras id、goods）商品资料。
 * 新增成功后广播 ue.ykx.broadcast.add.goods，两种情况都返回 RESULT_OK。
 */
public class EditGoodsActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Values of the "type" intent extra. Any value other than TYPE_EDIT takes the add path.
     */
    public static final int TYPE_ADD = 1;
    public static final int TYPE_EDIT = 2;

    /**
     * Passed to startSelector and matched in onActivityResult to decide which field the returned
     * name fills.
     */
    private static final int REQUEST_BRAND = 1;
    private static final int REQUEST_UNIT = 2;
    private static final int REQUEST_SALE_MODE = 3;
    private static final int REQUEST_STATUS = 4;

    /**
     * Sets the order of the options in the sale mode picker. onActivityResult scans the same array
     * to turn the chosen name back into an enum.
     */
    private static final Goods.SaleMode[] SALE_MODES = {Goods.SaleMode.sparePartsSales, Goods.SaleMode.entireSales,
            Goods.SaleMode.bulkSales, Goods.SaleMode.threeUnitSales};
    /**
     * Sets the order of the options in the status picker, and is scanned again in onActivityResult
     * to map the chosen name back to a status.
     */
    private static final Goods.Status[] STATUSES = {Goods.Status.enabled, Goods.Status.waitSales, Goods.Status.disabled};

    private int type;
    /**
     * The goods being edited, which save() writes the form into. It stays null in add mode.
     */
    private GoodsVo goods;
    /**
     * Set from the loaded goods or from the category picker. The text view shows only the name, so
     * this field is what carries the code into save().
     */
    private String categoryCode;
    /**
     * Defaults used in add mode. showGoods replaces them only when the goods has non-null values.
     */
    private Goods.SaleMode saleMode = Goods.SaleMode.sparePartsSales;
    private Goods.Status status = Goods.Status.enabled;

    private EditText nameEdit, codeEdit, barcodeEdit, specEdit, luUnitEdit, luQtyEdit, midUnitEdit, midQtyEdit,
            retailPriceEdit, costPriceEdit, availablePeriodEdit, remarksEdit;
    private TextView categoryText, brandText, unitText, saleModeText, statusText;

    /**
     * Start empty and are replaced only when the background loads succeed. If a picker is opened
     * before that, or a load fails, it gets an empty list.
     */
    private ArrayList<SelectorObject> brandItems = new ArrayList<>();
    private ArrayList<SelectorObject> unitItems = new ArrayList<>();
    private CommonSelectManager commonSelectManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_goods);
        showBackKey();
        commonSelectManager = new CommonSelectManager(this);
        initViews();
        // Defaults to TYPE_ADD when the extra is absent.
        type = getIntent().getIntExtra("type", TYPE_ADD);
        if (type == TYPE_EDIT) {
            setTitle(R.string.a16_title_edit_goods);
            goods = (GoodsVo) getIntent().getSerializableExtra("goods");
            // If the goods extra is missing, the form is left unfilled.
            if (goods != null) {
                showGoods(goods);
            }
        } else {
            setTitle(R.string.a16_title_add_goods);
            // Needed in add mode too, to show the default spare-parts name and hide both
            // package-unit rows.
            showSaleMode();
            statusText.setText(getStatusName(status));
        }
        // Brand and unit names are loaded in both modes.
        loadSelectorData();
    }

    private void initViews() {
        nameEdit = (EditText) findViewById(R.id.et_goods_name);
        codeEdit = (EditText) findViewById(R.id.et_goods_code);
        barcodeEdit = (EditText) findViewById(R.id.et_goods_barcode);
        specEdit = (EditText) findViewById(R.id.et_goods_spec);
        luUnitEdit = (EditText) findViewById(R.id.et_lu_unit);
        luQtyEdit = (EditText) findViewById(R.id.et_lu_qty);
        midUnitEdit = (EditText) findViewById(R.id.et_mid_unit);
        midQtyEdit = (EditText) findViewById(R.id.et_mid_qty);
        retailPriceEdit = (EditText) findViewById(R.id.et_retail_price);
        costPriceEdit = (EditText) findViewById(R.id.et_cost_price);
        availablePeriodEdit = (EditText) findViewById(R.id.et_available_period);
        remarksEdit = (EditText) findViewById(R.id.et_remarks);
        categoryText = (TextView) findViewById(R.id.txt_goods_category);
        brandText = (TextView) findViewById(R.id.txt_goods_brand);
        unitText = (TextView) findViewById(R.id.txt_goods_unit);
        saleModeText = (TextView) findViewById(R.id.txt_sale_mode);
        statusText = (TextView) findViewById(R.id.txt_goods_status);
        FieldLengthLimit.setPriceInput(retailPriceEdit);
        FieldLengthLimit.setPriceInput(costPriceEdit);

        setViewClickListener(R.id.iv_save, this);
        setViewClickListener(R.id.tr_goods_category, this);
        setViewClickListener(R.id.tr_goods_brand, this);
        setViewClickListener(R.id.tr_goods_unit, this);
        setViewClickListener(R.id.tr_sale_mode, this);
        setViewClickListener(R.id.tr_goods_status, this);
    }

    private void showGoods(GoodsVo vo) {
        nameEdit.setText(ObjectUtils.toString(vo.getName()));
        codeEdit.setText(ObjectUtils.toString(vo.getCode()));
        barcodeEdit.setText(ObjectUtils.toString(vo.getBarcode()));
        specEdit.setText(ObjectUtils.toString(vo.getSpec()));
        categoryCode = vo.getCategoryCode();
        categoryText.setText(ObjectUtils.toString(vo.getCategoryName()));
        brandText.setText(ObjectUtils.toString(vo.getBrandName()));
        unitText.setText(ObjectUtils.toString(vo.getUnit()));
        luUnitEdit.setText(ObjectUtils.toString(vo.getLuUnit()));
        // Quantities are shown with no decimal places and with grouping commas removed, so a
        // formatted "1,000" becomes "1000" and save() can parse it back.
        luQtyEdit.setText(vo.getLuQty() == null ? "" : NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(vo.getLuQty()).replaceAll(",", ""));
        midUnitEdit.setText(ObjectUtils.toString(vo.getMidUnit()));
        midQtyEdit.setText(vo.getMidQty() == null ? "" : NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(vo.getMidQty()).replaceAll(",", ""));
        // Prices are written with FieldLengthLimit.UNIT_PRICE_SCALE decimal places, and an empty
        // field stands for a null price.
        retailPriceEdit.setText(vo.getRetailPrice() == null ? "" : NumberFormatUtils.formatToDecimal(vo.getRetailPrice(), FieldLengthLimit.UNIT_PRICE_SCALE));
        costPriceEdit.setText(vo.getCostPrice() == null ? "" : NumberFormatUtils.formatToDecimal(vo.getCostPrice(), FieldLengthLimit.UNIT_PRICE_SCALE));
        availablePeriodEdit.setText(vo.getAvailablePeriod() == null ? "" : NumberFormatUtils.formatToInteger(vo.getAvailablePeriod()));
        remarksEdit.setText(ObjectUtils.toString(vo.getRemark()));
        // A null sale mode or status keeps the current value, which is the default unless a picker
        // changed it.
        if (vo.getSaleMode() != null) {
            saleMode = vo.getSaleMode();
        }
        if (vo.getStatus() != null) {
            status = vo.getStatus();
        }
        showSaleMode();
        statusText.setText(getStatusName(status));
    }

    /**
     * 大包单位只在整件、散装、三单位销售时填写，中包单位只在三单位销售时填写
     */
    private void showSaleMode() {
        saleModeText.setText(getSaleModeName(saleMode));
        // save() applies the same two tests, so values in hidden rows are neither checked nor
        // saved.
        boolean hasLu = !Goods.SaleMode.sparePartsSales.equals(saleMode);
        findViewById(R.id.layout_lu_unit).setVisibility(hasLu ? View.VISIBLE : View.GONE);
        findViewById(R.id.layout_mid_unit).setVisibility(Goods.SaleMode.threeUnitSales.equals(saleMode) ? View.VISIBLE : View.GONE);
    }

    /**
     * Every mode that is not matched, including sparePartsSales, gets the spare-parts name. These
     * names also serve as keys in onActivityResult, so they need to be distinct.
     */
    private String getSaleModeName(Goods.SaleMode mode) {
        switch (mode) {
            case entireSales:
                return getString(R.string.a16_sale_mode_entire);
            case bulkSales:
                return getString(R.string.a16_sale_mode_bulk);
            case threeUnitSales:
                return getString(R.string.a16_sale_mode_three_unit);
            default:
                return getString(R.string.a16_sale_mode_spare_parts);
        }
    }

    /**
     * enabled is the fallback name for any status that is not matched. Like the sale mode names,
     * these names are matched back to enums in onActivityResult.
     */
    private String getStatusName(Goods.Status goodsStatus) {
        switch (goodsStatus) {
            case waitSales:
                return getString(R.string.a16_goods_status_wait_sales);
            case disabled:
                return getString(R.string.a16_goods_status_disabled);
            default:
                return getString(R.string.a16_goods_status_enabled);
        }
    }

    /**
     * Both tasks are started without waiting on each other. Each replaces its list only on
     * success, and a failure shows no message, leaving that picker's list empty.
     */
    private void loadSelectorData() {
        LoadGoodsBrandListAsyncTask brandTask = new LoadGoodsBrandListAsyncTask(this);
        brandTask.setAsyncTaskCallback(new AsyncTaskCallback<LoadGoodsBrandListAsyncTaskResult>() {
            @Override
            public void action(LoadGoodsBrandListAsyncTaskResult result) {
                if (result != null && result.getStatus() == AsyncTaskResult.SUCCESS) {
                    brandItems = toSelectorItems(result.getGoodsBrands());
                }
            }
        });
        brandTask.execute();
        LoadGoodsUnitListAsyncTask unitTask = new LoadGoodsUnitListAsyncTask(this);
        unitTask.setAsyncTaskCallback(new AsyncTaskCallback<LoadGoodsUnitListAsyncTaskResult>() {
            @Override
            public void action(LoadGoodsUnitListAsyncTaskResult result) {
                if (result != null && result.getStatus() == AsyncTaskResult.SUCCESS) {
                    unitItems = toSelectorItems(result.getGoodsUnits());
                }
            }
        });
        unitTask.execute();
    }

    /**
     * Wraps each name in a SelectorObject with only its name set. A null or empty input gives an
     * empty list rather than null.
     */
    private ArrayList<SelectorObject> toSelectorItems(List<String> names) {
        ArrayList<SelectorObject> items = new ArrayList<>();
        if (CollectionUtils.isNotEmpty(names)) {
            for (String name : names) {
                SelectorObject item = new SelectorObject();
                item.setName(name);
                items.add(item);
            }
        }
        return items;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_save:
                save();
                break;
            case R.id.tr_goods_category:
                // The current code and name are passed so the picker can start from the present
                // choice. A null category changes nothing, and the callback returns true in both
                // cases.
                commonSelectManager.show(new SelectGoodsCategoryFragment.SelectGoodsCategoryCallback() {
                    @Override
                    public boolean callback(GoodsCategory category) {
                        if (category != null) {
                            categoryCode = category.getCode();
                            categoryText.setText(ObjectUtils.toString(category.getName()));
                        }
                        return true;
                    }
                }, categoryCode, ObjectUtils.toString(categoryText.getText()), -1);
                break;
            case R.id.tr_goods_brand:
                startSelector(R.string.title_select_goods_brand, brandText, brandItems, REQUEST_BRAND);
                break;
            case R.id.tr_goods_unit:
                startSelector(R.string.a16_title_select_unit, unitText, unitItems, REQUEST_UNIT);
                break;
            case R.id.tr_sale_mode:
                // The picker options are rebuilt from the display names on every click, so they
                // match what onActivityResult compares against.
                ArrayList<SelectorObject> modes = new ArrayList<>();
                for (Goods.SaleMode mode : SALE_MODES) {
                    SelectorObject item = new SelectorObject();
                    item.setName(getSaleModeName(mode));
                    modes.add(item);
                }
                startSelector(R.string.a16_title_select_sale_mode, saleModeText, modes, REQUEST_SALE_MODE);
                break;
            case R.id.tr_goods_status:
                ArrayList<SelectorObject> statuses = new ArrayList<>();
                for (Goods.Status s : STATUSES) {
                    SelectorObject item = new SelectorObject();
                    item.setName(getStatusName(s));
                    statuses.add(item);
                }
                startSelector(R.string.a16_title_select_goods_status, statusText, statuses, REQUEST_STATUS);
                break;
        }
    }

    /**
     * The selector receives the title resource id, the text now shown as the preselected "name",
     * and the options. It returns the chosen name in the "name" extra.
     */
    private void startSelector(int titleId, TextView selectedView, ArrayList<SelectorObject> items, int requestCode) {
        Intent intent = new Intent(this, CommonSelectorActivity.class);
        intent.putExtra("title", titleId);
        intent.putExtra("name", ObjectUtils.toString(selectedView.getText()));
        intent.putExtra("selector", items);
        startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick, or a result without a name, leaves the form unchanged.
        if (resultCode != RESULT_OK || data == null || data.getStringExtra("name") == null) {
            return;
        }
        String name = data.getStringExtra("name");
        switch (requestCode) {
            case REQUEST_BRAND:
                brandText.setText(name);
                break;
            case REQUEST_UNIT:
                unitText.setText(name);
                break;
            case REQUEST_SALE_MODE:
                // Maps the chosen name back to an enum. If no name matches, saleMode keeps its old
                // value. For example, picking the bulk-sales name sets bulkSales, and showSaleMode
                // then shows the large-unit row and hides the middle-unit row.
                for (Goods.SaleMode mode : SALE_MODES) {
                    if (getSaleModeName(mode).equals(name)) {
                        saleMode = mode;
                    }
                }
                showSaleMode();
                break;
            case REQUEST_STATUS:
                for (Goods.Status s : STATUSES) {
                    if (getStatusName(s).equals(name)) {
                        status = s;
                    }
                }
                // The status text is rewritten from the enum, so it always shows a valid status
                // name even when no name matched.
                statusText.setText(getStatusName(status));
                break;
        }
    }

    private void save() {
        // The name is trimmed before the check, so a name made only of spaces is rejected.
        String name = StringUtils.trim(ObjectUtils.toString(nameEdit.getText()));
        if (StringUtils.isEmpty(name)) {
            ToastUtils.showShort(R.string.name_not_null);
            return;
        }
        // The unit only has to be non-empty. It comes from the unit picker, not from typed text.
        String unit = ObjectUtils.toString(unitText.getText());
        if (StringUtils.isEmpty(unit)) {
            ToastUtils.showShort(R.string.a16_unit_not_null);
            return;
        }
        // Both quantities are parsed up front, but each is used only when its row applies to the
        // current sale mode.
        BigDecimal luQty = NumberUtils.toBigDecimal(ObjectUtils.toString(luQtyEdit.getText()));
        BigDecimal midQty = NumberUtils.toBigDecimal(ObjectUtils.toString(midQtyEdit.getText()));
        boolean hasLu = !Goods.SaleMode.sparePartsSales.equals(saleMode);
        boolean hasMid = Goods.SaleMode.threeUnitSales.equals(saleMode);
        // Any mode except spare-parts needs a large-unit name and a non-zero quantity, and
        // three-unit mode also needs the middle unit and its quantity. For example, bulk sales
        // with large unit "box" and quantity 0 stops here, while spare-parts mode skips both
        // checks.
        if ((hasLu && (StringUtils.isBlank(luUnitEdit.getText()) || !NumberUtils.isNotZero(luQty)))
                || (hasMid && (StringUtils.isBlank(midUnitEdit.getText()) || !NumberUtils.isNotZero(midQty)))) {
            ToastUtils.showShort(R.string.a16_package_unit_not_null);
            return;
        }
        // In edit mode the loaded object itself is updated, so fields the form does not show, such
        // as its id, are kept.
        final GoodsVo entity = goods != null ? goods : new GoodsVo();
        entity.setName(name);
        // Optional text fields are saved as null when blank, not as empty strings.
        entity.setCode(StringUtils.trimToNull(ObjectUtils.toString(codeEdit.getText())));
        entity.setBarcode(StringUtils.trimToNull(ObjectUtils.toString(barcodeEdit.getText())));
        entity.setSpec(StringUtils.trimToNull(ObjectUtils.toString(specEdit.getText())));
        entity.setCategoryCode(categoryCode);
        entity.setCategoryName(StringUtils.trimToNull(ObjectUtils.toString(categoryText.getText())));
        entity.setBrandName(StringUtils.trimToNull(ObjectUtils.toString(brandText.getText())));
        entity.setUnit(unit);
        entity.setSaleMode(saleMode);
        // Multi-unit is switched on exactly when a large unit applies. Unit fields that do not
        // apply to the chosen mode are set to null, so switching to a simpler mode drops values
        // left over from before.
        entity.setEnableMultiUnit(hasLu);
        entity.setLuUnit(hasLu ? StringUtils.trim(ObjectUtils.toString(luUnitEdit.getText())) : null);
        entity.setLuQty(hasLu ? luQty : null);
        entity.setMidUnit(hasMid ? StringUtils.trim(ObjectUtils.toString(midUnitEdit.getText())) : null);
        entity.setMidQty(hasMid ? midQty : null);
        entity.setRetailPrice(NumberUtils.toBigDecimal(ObjectUtils.toString(retailPriceEdit.getText())));
        entity.setCostPrice(NumberUtils.toBigDecimal(ObjectUtils.toString(costPriceEdit.getText())));
        // A blank shelf period is saved as null. The two prices go through toBigDecimal without a
        // blank check.
        entity.setAvailablePeriod(StringUtils.isBlank(availablePeriodEdit.getText()) ? null
                : NumberUtils.toBigDecimal(ObjectUtils.toString(availablePeriodEdit.getText())));
        entity.setStatus(status);
        entity.setRemark(StringUtils.trimToNull(ObjectUtils.toString(remarksEdit.getText())));

        // The save button stays disabled until onSaved re-enables it, so the form cannot be
        // submitted again while a task is running.
        findViewById(R.id.iv_save).setEnabled(false);
        if (type == TYPE_EDIT) {
            showLoading(R.string.in_process_of_update);
            UpdateGoodsAsyncTask task = new UpdateGoodsAsyncTask(this, entity, null);
            task.setAsyncTaskCallback(new AsyncTaskCallback<AsyncTaskResult>() {
                @Override
                public void action(AsyncTaskResult result) {
                    // Only the add path passes the entity, so only a newly added goods is
                    // broadcast. The numbers 2 and 5 are the operate types handed on to
                    // AsyncTaskUtils.handleMessage for failures.
                    onSaved(result, R.string.update_success, 2, null);
                }
            });
            task.execute();
        } else {
            showLoading(R.string.in_process_of_save);
            SaveGoodsAsyncTask task = new SaveGoodsAsyncTask(this, entity, null);
            task.setAsyncTaskCallback(new AsyncTaskCallback<AsyncTaskResult>() {
                @Override
                public void action(AsyncTaskResult result) {
                    onSaved(result, R.string.add_success, 5, entity);
                }
            });
            task.execute();
        }
    }

    /**
     * Hides loading and re-enables save first, whatever the outcome. On failure it shows the
     * message and the screen stays open for another try. On success it shows a toast, broadcasts
     * the added goods when one is given, sets RESULT_OK and closes.
     */
    private void onSaved(AsyncTaskResult result, int successMessage, int operateType, GoodsVo added) {
        dismissLoading();
        findViewById(R.id.iv_save).setEnabled(true);
        if (result.getStatus() != AsyncTaskResult.SUCCESS) {
            AsyncTaskUtils.handleMessage(this, result, operateType);
            return;
        }
        ToastUtils.showShort(AsyncTaskUtils.getMessageString(this, result, successMessage));
        if (added != null) {
            BroadcastManager.sendBroadcast("ue.ykx.broadcast.add.goods", added);
        }
        setResult(RESULT_OK);
        finish();
    }
}
