package ue.ykx.order;

import android.view.View;
import android.widget.TextView;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;

import ue.core.bas.asynctask.LoadGiftTypeListAsyncTask;
import ue.core.bas.asynctask.LoadGoodsAvailableQtyAsyncTask;
import ue.core.bas.asynctask.LoadGoodsRecentPriceListAsyncTask;
import ue.core.bas.asynctask.LoadReturnReasonListAsyncTask;
import ue.core.bas.asynctask.result.LoadGiftTypeListAsyncTaskResult;
import ue.core.bas.asynctask.result.LoadGoodsAvailableQtyAsyncTaskResult;
import ue.core.bas.asynctask.result.LoadGoodsRecentPriceListAsyncTaskResult;
import ue.core.bas.asynctask.result.LoadReturnReasonListAsyncTaskResult;
import ue.core.bas.entity.ReturnReason;
import ue.core.bas.vo.GoodsRecentPriceVo;
import ue.core.bas.vo.GoodsVo;
import ue.core.biz.entity.GoodsStockAvailablePeriod;
import ue.core.biz.vo.OrderDtlVo;
import ue.core.common.asynctask.AsyncTaskCallback;
import ue.core.common.util.NumberFormatUtils;
import ue.core.common.util.NumberUtils;
import ue.core.common.util.ObjectUtils;
import ue.ykx.R;
import ue.ykx.adapter.CommonAdapter;
import ue.ykx.base.BaseActivity;
import ue.ykx.order.dao.Billing;
import ue.ykx.selector.SelectorObject;
import ue.ykx.util.AsyncTaskUtils;
import ue.ykx.util.FieldLengthLimit;

/**
 * Screen for one goods item. It lists the production dates already on the billing, shows recent
 * prices and available stock split into large, middle and base units, and fills the return reason
 * and gift type selectors.
 */
@NBSInstrumented
public class AvailablePeriodActivity extends BaseActivity implements View.OnClickListener {

    private List<GoodsStockAvailablePeriod> periods;

    private GoodsVo goods;
    private OrderDtlVo bigUnitDtl;

    private OrderDtlVo centerOrderDtl;
    private OrderDtlVo smallUnitDtl;
    private OrderDtlVo bigGiftDtl;
    private OrderDtlVo centerGiftDtl;
    private OrderDtlVo smallGiftDtl;
    //单据的信息
    private Billing billing;
    private ArrayList<SelectorObject> reasonOptions;
    private ArrayList<SelectorObject> giftTypeList;
    private SelectorObject selectedOption;
    private ReturnReason returnReason;
    private List<String> periodNames;
    private List<String> giftTypeNames;

    //默认的赠送类型
    private String defaultGiftType;
    private int orderType2;
    private BigDecimal availableQty;
    private CommonAdapter<GoodsStockAvailablePeriod> adapter;
    private TextView giftLabelTv;
    private TextView luQtyText;
    private TextView baseQtyText;

    private TextView returnReasonView;
    private TextView giftTypeView;

    private TextView bigPriceUnitTv;
    private TextView centerPriceUnitTv;
    private TextView bigSalePriceTv;
    private TextView centerSalePriceTv;
    private TextView headerLabel9;
    private TextView headerLabel6;
    //单据商品列表
    private List<OrderDtlVo> smallDtlList;
    private List<OrderDtlVo> centerOrderDtls;
    private List<OrderDtlVo> bigDtlList;
    private List<OrderDtlVo> smallGiftDtls;
    private List<OrderDtlVo> centerGiftDtls;
    private List<OrderDtlVo> bigGiftDtls;
    private boolean isBillingReturn = false;

    /**
     * 已经选择的生产日期 刷新生产日期
     */
    private void refreshProductionDates() {

        List<String> productionDates = new ArrayList<String>();
        if (null != billing) {

            // A list from billing is used only when it is non-empty. A null or empty list becomes
            // a new empty list, so the loops below never see null.
            smallDtlList = billing.getOrderDtlSmallList() != null && billing.getOrderDtlSmallList().size() > 0 ? billing.getOrderDtlSmallList() : new ArrayList<OrderDtlVo>();
            centerOrderDtls = billing.getOrderDtlCenterList() != null && billing.getOrderDtlCenterList().size() > 0 ? billing.getOrderDtlCenterList() : new ArrayList<OrderDtlVo>();
            bigDtlList = billing.getOrderDtlBigList() != null && billing.getOrderDtlBigList().size() > 0 ? billing.getOrderDtlBigList() : new ArrayList<OrderDtlVo>();
            smallGiftDtls = billing.getGiftSmallList() != null && billing.getGiftSmallList().size() > 0 ? billing.getGiftSmallList() : new ArrayList<OrderDtlVo>();
            centerGiftDtls = billing.getGiftCenterList() != null && billing.getGiftCenterList().size() > 0 ? billing.getGiftCenterList() : new ArrayList<OrderDtlVo>();
            bigGiftDtls = billing.getGiftBigList() != null && billing.getGiftBigList().size() > 0 ? billing.getGiftBigList() : new ArrayList<OrderDtlVo>();


        } else {
            smallDtlList = new ArrayList<OrderDtlVo>();
            centerOrderDtls = new ArrayList<OrderDtlVo>();
            bigDtlList = new ArrayList<OrderDtlVo>();
            smallGiftDtls = new ArrayList<OrderDtlVo>();
            centerGiftDtls = new ArrayList<OrderDtlVo>();
            bigGiftDtls = new ArrayList<OrderDtlVo>();
        }
        if (CollectionUtils.isNotEmpty(smallDtlList)) {
            for (int i = 0; i < smallDtlList.size(); i++) {
                OrderDtlVo orderDtlVo = smallDtlList.get(i);
                // Null entries and lines without a production date are skipped.
                if (orderDtlVo != null && StringUtils.isNotEmpty(orderDtlVo.getProductionDate())) {
                    productionDates.add(orderDtlVo.getProductionDate());
                }
            }
        }
        if (CollectionUtils.isNotEmpty(centerOrderDtls)) {
            for (int i = 0; i < centerOrderDtls.size(); i++) {
                OrderDtlVo orderDtlVo = centerOrderDtls.get(i);
                if (orderDtlVo != null && StringUtils.isNotEmpty(orderDtlVo.getProductionDate())) {
                    productionDates.add(orderDtlVo.getProductionDate());
                }
            }
        }
        if (CollectionUtils.isNotEmpty(bigDtlList)) {
            for (int i = 0; i < bigDtlList.size(); i++) {
                OrderDtlVo orderDtlVo = bigDtlList.get(i);
                if (orderDtlVo != null && StringUtils.isNotEmpty(orderDtlVo.getProductionDate())) {
                    productionDates.add(orderDtlVo.getProductionDate());
                }
            }
        }
        if (CollectionUtils.isNotEmpty(smallGiftDtls)) {
            for (int i = 0; i < smallGiftDtls.size(); i++) {
                OrderDtlVo orderDtlVo = smallGiftDtls.get(i);
                if (orderDtlVo != null && StringUtils.isNotEmpty(orderDtlVo.getProductionDate())) {
                    productionDates.add(orderDtlVo.getProductionDate());
                }
            }

        }
        if (CollectionUtils.isNotEmpty(centerGiftDtls)) {
            for (int i = 0; i < centerGiftDtls.size(); i++) {
                OrderDtlVo orderDtlVo = centerGiftDtls.get(i);
                if (orderDtlVo != null && StringUtils.isNotEmpty(orderDtlVo.getProductionDate())) {
                    productionDates.add(orderDtlVo.getProductionDate());
                }
            }

        }
        if (CollectionUtils.isNotEmpty(bigGiftDtls)) {
            for (int i = 0; i < bigGiftDtls.size(); i++) {
                OrderDtlVo orderDtlVo = bigGiftDtls.get(i);
                if (orderDtlVo != null && StringUtils.isNotEmpty(orderDtlVo.getProductionDate())) {
                    productionDates.add(orderDtlVo.getProductionDate());
                }
            }

        }
        // Dates are gathered from order lines small, center and big, then from gifts small, center
        // and big. Duplicates keep their first position, so A, B, A becomes A, B.
        if (CollectionUtils.isNotEmpty(productionDates)) {
            // 去重并保持原有顺序
            Set set = new HashSet();
            List newList = new ArrayList();
            for (Object o : productionDates) {
                if (set.add(o)) {
                    newList.add(o);
                }
            }
            productionDates.clear();
            productionDates.addAll(newList);
        }
        // periods and the adapter are refreshed only when at least one date exists. With none, the
        // previous periods and the shown list stay as they were. adapter must be set before this
        // runs.
        if (CollectionUtils.isNotEmpty(productionDates)) {
            periods = new ArrayList<GoodsStockAvailablePeriod>();
            for (String productionDate : productionDates) {
                GoodsStockAvailablePeriod goodsStockAvailablePeriod = new GoodsStockAvailablePeriod();
                goodsStockAvailablePeriod.setProductionDate(productionDate);
                periods.add(goodsStockAvailablePeriod);
            }
            adapter.notifyDataSetChanged(periods);
        }

    }


    /**
     * Requests recent prices for this goods only, passing its unit and luUnit. goods must be
     * non-null.
     */
    private void loadRecentPrices(String priceType) {
        List<String> goodsIds = new ArrayList<String>();
        goodsIds.add(goods.getId());

        LoadGoodsRecentPriceListAsyncTask task = new LoadGoodsRecentPriceListAsyncTask(this,
                goodsIds, priceType, goods.getUnit(), goods.getLuUnit(), false);
        task.setAsyncTaskCallback(new AsyncTaskCallback<LoadGoodsRecentPriceListAsyncTaskResult>() {
            @Override
            public void action(LoadGoodsRecentPriceListAsyncTaskResult result) {
                if (result != null) {
                    // A non-zero status leaves the price views as they were. Only a null result or
                    // an empty price list resets them to the placeholder.
                    if (result.getStatus() == 0) {
                        if (CollectionUtils.isNotEmpty(result.getGoodsRecentPrices())) {
                            // Only this goods id was requested, so the first entry is the one
                            // used.
                            GoodsRecentPriceVo returnPriceVo = result.getGoodsRecentPrices().get(0);
                            final BigDecimal recentLuPrice = returnPriceVo.getRecentLuPrice();
                            final BigDecimal recentMidPrice = returnPriceVo.getRecentMidPrice();
                            final BigDecimal recentPrice = returnPriceVo.getRecentPrice();
                            if (recentLuPrice == null) {
                                // Each unit label is hidden whenever its price is missing, so the
                                // placeholder never shows with a unit after it.
                                bigSalePriceTv.setText(R.string.recent_price_null);
                                bigPriceUnitTv.setVisibility(View.GONE);
                            } else {
                                bigSalePriceTv.setText(NumberFormatUtils.formatToSmartGroupThousandDecimal(recentLuPrice, FieldLengthLimit.UNIT_PRICE_SCALE));
                                bigPriceUnitTv.setVisibility(View.VISIBLE);
                            }
                            if (recentMidPrice == null) {
                                centerSalePriceTv.setText(R.string.recent_price_null);
                                centerPriceUnitTv.setVisibility(View.GONE);
                            } else {
                                centerSalePriceTv.setText(NumberFormatUtils.formatToSmartGroupThousandDecimal(recentMidPrice, FieldLengthLimit.UNIT_PRICE_SCALE));
                                centerPriceUnitTv.setVisibility(View.VISIBLE);
                            }

                            if (recentPrice == null) {
                                headerLabel9.setText(R.string.recent_price_null);
                                headerLabel6.setVisibility(View.GONE);
                            } else {
                                headerLabel9.setText(NumberFormatUtils.formatToSmartGroupThousandDecimal(recentPrice, FieldLengthLimit.UNIT_PRICE_SCALE));
                                headerLabel6.setVisibility(View.VISIBLE);
                            }


                        } else {
                            bigSalePriceTv.setText(R.string.recent_price_null);
                            centerSalePriceTv.setText(R.string.recent_price_null);
                            headerLabel9.setText(R.string.recent_price_null);

                            bigPriceUnitTv.setVisibility(View.GONE);
                            centerPriceUnitTv.setVisibility(View.GONE);
                            headerLabel6.setVisibility(View.GONE);
                        }
                    }
                } else {
                    bigSalePriceTv.setText(R.string.recent_price_null);
                    centerSalePriceTv.setText(R.string.recent_price_null);
                    headerLabel9.setText(R.string.recent_price_null);

                    bigPriceUnitTv.setVisibility(View.GONE);
                    centerPriceUnitTv.setVisibility(View.GONE);
                    headerLabel6.setVisibility(View.GONE);
                }
            }
        });
        task.execute();
    }

    /**
     * The second task argument is always null here. The callback stores availableQty and fills the
     * three quantity views.
     */
    private void loadAvailableQty(final String goodsId, String unitId) {
        LoadGoodsAvailableQtyAsyncTask task = new LoadGoodsAvailableQtyAsyncTask(this, goodsId, null, unitId);
        task.setAsyncTaskCallback(new AsyncTaskCallback<LoadGoodsAvailableQtyAsyncTaskResult>() {
            @Override
            public void action(LoadGoodsAvailableQtyAsyncTaskResult result) {
                if (result != null) {
                    // A non-zero status changes nothing, so the views keep their earlier text.
                    // Only a null result, an empty map or a missing availableQty key shows the
                    // placeholder.
                    if (result.getStatus() == 0) {
                        Map goodsMap = result.getGoods();
                        if (goodsMap != null && goodsMap.size() > 0) {
                            if (goodsMap.get("availableQty") != null) {
                                BigDecimal availableQty = NumberUtils.toBigDecimal(ObjectUtils.toString(goodsMap.get("availableQty")));
                                // The field is set before the unit checks, so it holds the loaded
                                // quantity even when no breakdown is shown.
                                AvailablePeriodActivity.this.availableQty = availableQty;
                                BigDecimal luQty = null;
                                BigDecimal baseQty = null;
                                if (goods != null && goods.getLuQty() != null) {
                                    // compareTo returns 1 only when luQty is above zero, so a zero
                                    // or negative luQty never reaches the division, which would
                                    // throw on zero. In that case, and when goods or luQty is
                                    // null, the three quantity views keep whatever text they had.
                                    if (goods.getLuQty().compareTo(BigDecimal.ZERO) == 1) {
                                        // Splits the stock into large units and a remainder, then
                                        // splits the remainder into middle units and base units.
                                        // For example, 30 with luQty 12 and midQty 4 gives 2
                                        // remainder 6, then 6 / 4 gives 1 remainder 2, so the
                                        // three views show 2, 1 and 2.
                                        BigDecimal[] daArray = availableQty.divideAndRemainder(goods.getLuQty());
                                        if (goods.getMidQty() != null && goods.getMidQty().compareTo(BigDecimal.ZERO) == 1) {
                                            BigDecimal[] b = daArray[1].divideAndRemainder(goods.getMidQty());
                                            luQtyText.setText(NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(daArray[0]));
                                            // giftLabelTv receives the middle-unit count here.
                                            giftLabelTv.setText(NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(b[0]));
                                            baseQtyText.setText(NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(b[1]));
                                        } else {
                                            // Without a positive midQty the whole remainder is
                                            // shown as base units and the middle count as zero.
                                            // For example, 30 with luQty 12 shows 2, 0 and 6.
                                            luQty = daArray[0];
                                            baseQty = daArray[1];
                                            luQtyText.setText(NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(luQty));
                                            giftLabelTv.setText(NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(BigDecimal.ZERO));
                                            baseQtyText.setText(NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(baseQty));
                                        }

                                    }
                                }
                            } else {
                                luQtyText.setText(R.string.sale_qty_null);
                                giftLabelTv.setText(R.string.sale_qty_null);
                                baseQtyText.setText(R.string.sale_qty_null);
                            }
                        } else {
                            luQtyText.setText(R.string.sale_qty_null);
                            giftLabelTv.setText(R.string.sale_qty_null);
                            baseQtyText.setText(R.string.sale_qty_null);
                        }
                    }
                } else {
                    luQtyText.setText(R.string.sale_qty_null);
                    giftLabelTv.setText(R.string.sale_qty_null);
                    baseQtyText.setText(R.string.sale_qty_null);
                }
            }
        });
        task.execute();
    }

    /**
     * 加载赠送类型
     */
    public void loadGiftType() {
        LoadGiftTypeListAsyncTask task = new LoadGiftTypeListAsyncTask(this);
        task.setAsyncTaskCallback(new AsyncTaskCallback<LoadGiftTypeListAsyncTaskResult>() {
            @Override
            public void action(LoadGiftTypeListAsyncTaskResult result) {
                // On a non-zero status the gift type names are left unchanged, so the selector
                // keeps its earlier options.
                if (result.getStatus() != 0) {
                    AsyncTaskUtils.handleMessage(AvailablePeriodActivity.this, result, 6);
                } else {
                    giftTypeNames = result.getGiftTypes();
                    // Both loaders call settingSelector, and the two results may arrive in either
                    // order. A list that has not arrived yet is still null or empty, so its part
                    // is skipped. Each call rebuilds the parts that are loaded and resets their
                    // displayed text.
                    settingSelector();
                }
            }
        });
        task.execute();
    }

    /**
     * 加载退货原因
     */
    public void loadReturnGoodsReason() {
        LoadReturnReasonListAsyncTask task = new LoadReturnReasonListAsyncTask(this);
        task.setAsyncTaskCallback(new AsyncTaskCallback<LoadReturnReasonListAsyncTaskResult>() {
            @Override
            public void action(LoadReturnReasonListAsyncTaskResult result) {
                // On a non-zero status the return reasons are left unchanged, so the selector
                // keeps its earlier options.
                if (result.getStatus() != 0) {
                    AsyncTaskUtils.handleMessage(AvailablePeriodActivity.this, result, 6);
                } else {
                    // Return reasons are kept in periodNames and feed reasonOptions in
                    // settingSelector.
                    periodNames = result.getReturnReasons();
                    settingSelector();
                }
            }
        });
        task.execute();
    }

    public void settingSelector() {
        if (CollectionUtils.isNotEmpty(periodNames)) {
            // The option list is rebuilt from scratch on every call, so repeated calls do not
            // duplicate entries.
            reasonOptions = new ArrayList<SelectorObject>();
            int size = periodNames.size();
            for (int i = 0; i < size; i++) {
                // selectedOption is reassigned for each item and ends as the last option built,
                // not as a user choice.
                selectedOption = new SelectorObject();
                selectedOption.setName(periodNames.get(i));
                reasonOptions.add(selectedOption);
            }
            //设置默认的退货原因
            if (returnReason != null && returnReason.getReason() != null && orderType2 != 2) {
                returnReasonView.setText(ObjectUtils.toString(returnReason.getReason()));
            } else {
                returnReasonView.setText(ObjectUtils.toString(periodNames.get(0)));
                if (orderType2 == 2 || orderType2 == 41 || isBillingReturn == true) {
                    if (bigUnitDtl != null) {
                        returnReasonView.setText(ObjectUtils.toString(bigUnitDtl.getReturnReason()));
                    } else if (centerOrderDtl != null) {
                        returnReasonView.setText(ObjectUtils.toString(centerOrderDtl.getReturnReason()));
                    } else if (smallUnitDtl != null) {
                        returnReasonView.setText(ObjectUtils.toString(smallUnitDtl.getReturnReason()));
                    } else if (bigGiftDtl != null) {
                        returnReasonView.setText(ObjectUtils.toString(bigGiftDtl.getReturnReason()));
                    } else if (centerGiftDtl != null) {
                        returnReasonView.setText(ObjectUtils.toString(centerGiftDtl.getReturnReason()));
                    } else if (smallGiftDtl != null) {
                        returnReasonView.setText(ObjectUtils.toString(smallGiftDtl.getReturnReason()));
                    }
                }
            }
        }
        if (CollectionUtils.isNotEmpty(giftTypeNames)) {
            giftTypeList = new ArrayList<SelectorObject>();

            // Gift type precedence, from lowest to highest: the first name in the list, then "标准"
            // if it is in the list. defaultGiftType beats both. A gift type on the big, center or
            // small gift detail, checked in that order, overrides everything. For example, names
            // 赠品 and 标准 with no default and no gift details show 标准.
            if (StringUtils.isNotEmpty(defaultGiftType)) {
                giftTypeView.setText(defaultGiftType);
            } else {
                giftTypeView.setText(giftTypeNames.get(0));

            }
            int size = giftTypeNames.size();
            for (int i = 0; i < size; i++) {
                selectedOption = new SelectorObject();
                selectedOption.setName(giftTypeNames.get(i));
                giftTypeList.add(selectedOption);
                //单据的默认的赠品类型
                if (giftTypeNames.get(i).equals("标准")) {
                    if (StringUtils.isNotEmpty(defaultGiftType)) {
                        giftTypeView.setText(defaultGiftType);
                    } else {
                        giftTypeView.setText("标准");
                    }

                }
            }
            //原单带过来的值
            if (bigGiftDtl != null && StringUtils.isNotEmpty(bigGiftDtl.getGiftType())) {
                giftTypeView.setText(ObjectUtils.toString(bigGiftDtl.getGiftType()));
            } else if (centerGiftDtl != null && StringUtils.isNotEmpty(centerGiftDtl.getGiftType())) {
                giftTypeView.setText(ObjectUtils.toString(centerGiftDtl.getGiftType()));
            } else if (smallGiftDtl != null && StringUtils.isNotEmpty(smallGiftDtl.getGiftType())) {
                giftTypeView.setText(ObjectUtils.toString(smallGiftDtl.getGiftType()));
            }
        }
    }

}
