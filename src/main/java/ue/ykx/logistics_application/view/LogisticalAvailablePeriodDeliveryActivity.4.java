package ue.ykx.logistics_application.view;
import android.view.View;

import com.handmark.pulltorefresh.library.PullToRefreshSwipeMenuListView;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import java.math.BigDecimal;
import java.util.List;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import ue.core.bas.vo.GoodsVo;
import ue.core.biz.entity.GoodsStockAvailablePeriod;
import ue.core.biz.vo.OrderDtlVo;
import ue.core.common.util.NumberUtils;
import ue.ykx.R;
import ue.ykx.adapter.CommonAdapter;
import ue.ykx.adapter.ViewHolder;
import ue.ykx.base.BaseActivity;
import ue.ykx.util.OrderUtils;

/**
 * Screen listing a goods item's stock by production date. Each row shows the quantities that the
 * held order detail lists put on that date.
 */
@NBSInstrumented
public class LogisticalAvailablePeriodDeliveryActivity extends BaseActivity implements View.OnClickListener {

    private PullToRefreshSwipeMenuListView periodListView;
    private CommonAdapter<GoodsStockAvailablePeriod> periodAdapter;
    /**
     * Must be set before the adapter binds any row whose date matches a detail. Every match reads
     * its units, so a null here throws on the first match.
     */
    private GoodsVo goodsVo;
    /**
     * Any of these lists may be null or empty. convert skips it then, and a null element inside a
     * list is skipped too.
     */
    private List<OrderDtlVo> allDtlList;
    private List<OrderDtlVo> addedDtlList;
    private List<OrderDtlVo> bigDtlList;
    private List<OrderDtlVo> deletedDtlList;
    private List<OrderDtlVo> giftCenter;
    private List<OrderDtlVo> confirmedDtlList;


    /**
     * 初始化适配器
     */
    private void initAdapter() {
        // Totals are not cached. Every convert call rescans all six lists, so binding one row
        // costs one pass over every detail held.
        periodAdapter = new CommonAdapter<GoodsStockAvailablePeriod>(LogisticalAvailablePeriodDeliveryActivity.this, R.layout.item_available_period_delivery) {

            @Override
            public void convert(int position, ViewHolder holder, GoodsStockAvailablePeriod item) {
                // A detail is matched to this row only by exact string equality of production
                // date.
                String date = item.getProductionDate();
                // StringUtils.isEmpty is true for both null and "", so either shows the
                // placeholder text.
                holder.setText(R.id.txt_production_date, StringUtils.isEmpty(date)?"xxxx-xx-xx":date);

                BigDecimal bigSaleQty = BigDecimal.ZERO;
                BigDecimal addedSaleQty = BigDecimal.ZERO;
                BigDecimal allSaleQty = BigDecimal.ZERO;
                BigDecimal allLuShipQty = BigDecimal.ZERO;
                BigDecimal allMidShipQty = BigDecimal.ZERO;
                BigDecimal allBaseShipQty = BigDecimal.ZERO;
                // The all, added and big lists each keep their own sale total. Their ship
                // quantities all go into the same three unit totals declared above.
                if(CollectionUtils.isNotEmpty(allDtlList)){
                    int size = allDtlList.size();
                    for (int i = 0; i < size; i++) {
                        // A detail with an empty or null date never matches, even a row whose own
                        // date is empty. If the row's date is null, equals(null) is false, so that
                        // row counts nothing.
                        if(allDtlList.get(i)!=null && StringUtils.isNotEmpty(allDtlList.get(i).getProductionDate()) && allDtlList.get(i).getProductionDate().equals(item.getProductionDate())){
                            // The sale quantity is added whatever the ship unit. A detail whose
                            // ship unit matches none of the goods' three units adds to the sale
                            // total but to no ship total.
                            allSaleQty = NumberUtils.add(allSaleQty,allDtlList.get(i).getSaleQty());

                            // The unit checks run in order large, middle, base. If two of the
                            // goods' unit names are equal, the quantity lands only in the first
                            // matching total. For example, if the large and middle unit are both
                            // "box", it is counted as large.
                            if(StringUtils.isNotEmpty(allDtlList.get(i).getShipUnit()) && allDtlList.get(i).getShipUnit().equals(goodsVo.getLuUnit())){
                                allLuShipQty = NumberUtils.add(allLuShipQty,allDtlList.get(i).getShipQty());
                            }else if(StringUtils.isNotEmpty(allDtlList.get(i).getShipUnit()) && allDtlList.get(i).getShipUnit().equals(goodsVo.getMidUnit())){
                                allMidShipQty = NumberUtils.add(allMidShipQty,allDtlList.get(i).getShipQty());
                            }else if(StringUtils.isNotEmpty(allDtlList.get(i).getShipUnit()) && allDtlList.get(i).getShipUnit().equals(goodsVo.getUnit())){
                                allBaseShipQty = NumberUtils.add(allBaseShipQty,allDtlList.get(i).getShipQty());
                            }
                        }

                    }
                }

                if(CollectionUtils.isNotEmpty(addedDtlList)){
                    int size = addedDtlList.size();
                    for (int i = 0; i < size; i++) {
                        if(addedDtlList.get(i)!=null && StringUtils.isNotEmpty(addedDtlList.get(i).getProductionDate()) && addedDtlList.get(i).getProductionDate().equals(item.getProductionDate())){
                            addedSaleQty = NumberUtils.add(addedSaleQty,addedDtlList.get(i).getSaleQty());
                            if(StringUtils.isNotEmpty(addedDtlList.get(i).getShipUnit()) && addedDtlList.get(i).getShipUnit().equals(goodsVo.getLuUnit())){
                                allLuShipQty = NumberUtils.add(allLuShipQty,addedDtlList.get(i).getShipQty());
                            }else if(StringUtils.isNotEmpty(addedDtlList.get(i).getShipUnit()) && addedDtlList.get(i).getShipUnit().equals(goodsVo.getMidUnit())){
                                allMidShipQty = NumberUtils.add(allMidShipQty,addedDtlList.get(i).getShipQty());
                            }else if(StringUtils.isNotEmpty(addedDtlList.get(i).getShipUnit()) && addedDtlList.get(i).getShipUnit().equals(goodsVo.getUnit())){
                                allBaseShipQty = NumberUtils.add(allBaseShipQty,addedDtlList.get(i).getShipQty());
                            }
                        }

                    }
                }

                if(CollectionUtils.isNotEmpty(bigDtlList)){
                    int size = bigDtlList.size();
                    for (int i = 0; i < size; i++) {
                        if(bigDtlList.get(i)!=null && StringUtils.isNotEmpty(bigDtlList.get(i).getProductionDate()) && bigDtlList.get(i).getProductionDate().equals(item.getProductionDate())) {
                            bigSaleQty = NumberUtils.add(bigSaleQty, bigDtlList.get(i).getSaleQty());
                            if (StringUtils.isNotEmpty(bigDtlList.get(i).getShipUnit()) && bigDtlList.get(i).getShipUnit().equals(goodsVo.getLuUnit())) {
                                allLuShipQty = NumberUtils.add(allLuShipQty, bigDtlList.get(i).getShipQty());
                            } else if (StringUtils.isNotEmpty(bigDtlList.get(i).getShipUnit()) && bigDtlList.get(i).getShipUnit().equals(goodsVo.getMidUnit())) {
                                allMidShipQty = NumberUtils.add(allMidShipQty, bigDtlList.get(i).getShipQty());
                            } else if (StringUtils.isNotEmpty(bigDtlList.get(i).getShipUnit()) && bigDtlList.get(i).getShipUnit().equals(goodsVo.getUnit())) {
                                allBaseShipQty = NumberUtils.add(allBaseShipQty, bigDtlList.get(i).getShipQty());
                            }
                        }

                    }
                }

                // The three sale totals are passed in the positions where line 107 passes the
                // large, middle and base ship totals.
                String bigSaleQtyText = OrderUtils.getQtyUnitText2(goodsVo.getSaleMode(),bigSaleQty,addedSaleQty,allSaleQty, goodsVo.getLuUnit(), goodsVo.getMidUnit(), goodsVo.getUnit());
                String allShipQtyText = OrderUtils.getQtyUnitText2(goodsVo.getSaleMode(),allLuShipQty,allMidShipQty,allBaseShipQty, goodsVo.getLuUnit(), goodsVo.getMidUnit(), goodsVo.getUnit());

                holder.setText(R.id.txt_sale_num, bigSaleQtyText);
                holder.setText(R.id.txt_ship_num,allShipQtyText);

                // The second group follows the same rules as the first. The deleted, gift and
                // confirmed lists each keep their own sale total and share the three ship totals
                // below. They never touch the first group's totals.
                BigDecimal confirmedSaleQty = BigDecimal.ZERO;
                BigDecimal giftSaleQty = BigDecimal.ZERO;
                BigDecimal deletedSaleQty = BigDecimal.ZERO;
                BigDecimal luShipQty = BigDecimal.ZERO;
                BigDecimal midShipQty = BigDecimal.ZERO;
                BigDecimal baseShipQty = BigDecimal.ZERO;

                // Matching follows the first group. The date must be non-empty and equal to the
                // row's date, and a ship unit outside the three goods units counts toward sale
                // only.
                if(CollectionUtils.isNotEmpty(deletedDtlList)){
                    int size = deletedDtlList.size();
                    for (int i = 0; i < size; i++) {
                        if(deletedDtlList.get(i)!=null && StringUtils.isNotEmpty(deletedDtlList.get(i).getProductionDate()) && deletedDtlList.get(i).getProductionDate().equals(item.getProductionDate())) {
                            deletedSaleQty = NumberUtils.add(deletedSaleQty, deletedDtlList.get(i).getSaleQty());

                            if (StringUtils.isNotEmpty(deletedDtlList.get(i).getShipUnit()) && deletedDtlList.get(i).getShipUnit().equals(goodsVo.getLuUnit())) {
                                luShipQty = NumberUtils.add(luShipQty, deletedDtlList.get(i).getShipQty());
                            } else if (StringUtils.isNotEmpty(deletedDtlList.get(i).getShipUnit()) && deletedDtlList.get(i).getShipUnit().equals(goodsVo.getMidUnit())) {
                                midShipQty = NumberUtils.add(midShipQty, deletedDtlList.get(i).getShipQty());
                            } else if (StringUtils.isNotEmpty(deletedDtlList.get(i).getShipUnit()) && deletedDtlList.get(i).getShipUnit().equals(goodsVo.getUnit())) {
                                baseShipQty = NumberUtils.add(baseShipQty, deletedDtlList.get(i).getShipQty());
                            }
                        }

                    }
                }


                if(CollectionUtils.isNotEmpty(giftCenter)){
                    int size = giftCenter.size();
                    for (int i = 0; i < size; i++) {
                        if(giftCenter.get(i)!=null && StringUtils.isNotEmpty(giftCenter.get(i).getProductionDate()) && giftCenter.get(i).getProductionDate().equals(item.getProductionDate())) {
                            giftSaleQty = NumberUtils.add(giftSaleQty, giftCenter.get(i).getSaleQty());
                            if (StringUtils.isNotEmpty(giftCenter.get(i).getShipUnit()) && giftCenter.get(i).getShipUnit().equals(goodsVo.getLuUnit())) {
                                luShipQty = NumberUtils.add(luShipQty, giftCenter.get(i).getShipQty());
                            } else if (StringUtils.isNotEmpty(giftCenter.get(i).getShipUnit()) && giftCenter.get(i).getShipUnit().equals(goodsVo.getMidUnit())) {
                                midShipQty = NumberUtils.add(midShipQty, giftCenter.get(i).getShipQty());
                            } else if (StringUtils.isNotEmpty(giftCenter.get(i).getShipUnit()) && giftCenter.get(i).getShipUnit().equals(goodsVo.getUnit())) {
                                baseShipQty = NumberUtils.add(baseShipQty, giftCenter.get(i).getShipQty());
                            }
                        }

                    }
                }


                if(CollectionUtils.isNotEmpty(confirmedDtlList)){
                    int size = confirmedDtlList.size();
                    for (int i = 0; i < size; i++) {
                        if(confirmedDtlList.get(i)!=null && StringUtils.isNotEmpty(confirmedDtlList.get(i).getProductionDate()) && confirmedDtlList.get(i).getProductionDate().equals(item.getProductionDate())) {
                            confirmedSaleQty = NumberUtils.add(confirmedSaleQty, confirmedDtlList.get(i).getSaleQty());
                            if (StringUtils.isNotEmpty(confirmedDtlList.get(i).getShipUnit()) && confirmedDtlList.get(i).getShipUnit().equals(goodsVo.getLuUnit())) {
                                luShipQty = NumberUtils.add(luShipQty, confirmedDtlList.get(i).getShipQty());
                            } else if (StringUtils.isNotEmpty(confirmedDtlList.get(i).getShipUnit()) && confirmedDtlList.get(i).getShipUnit().equals(goodsVo.getMidUnit())) {
                                midShipQty = NumberUtils.add(midShipQty, confirmedDtlList.get(i).getShipQty());
                            } else if (StringUtils.isNotEmpty(confirmedDtlList.get(i).getShipUnit()) && confirmedDtlList.get(i).getShipUnit().equals(goodsVo.getUnit())) {
                                baseShipQty = NumberUtils.add(baseShipQty, confirmedDtlList.get(i).getShipQty());
                            }
                        }
                    }
                }

                // The three sale totals take the unit positions, in the order confirmed, gift,
                // deleted.
                String bigGiftQtyText = OrderUtils.getQtyUnitText2(goodsVo.getSaleMode(),confirmedSaleQty,giftSaleQty,deletedSaleQty, goodsVo.getLuUnit(), goodsVo.getMidUnit(), goodsVo.getUnit());
                String giftShipQtyText = OrderUtils.getQtyUnitText2(goodsVo.getSaleMode(),luShipQty,midShipQty,baseShipQty, goodsVo.getLuUnit(), goodsVo.getMidUnit(), goodsVo.getUnit());

                holder.setText(R.id.txt_gift_num, bigGiftQtyText);
                holder.setText(R.id.txt_ship_gift_num, giftShipQtyText);

            }
        };

    }

    /**
     * 初始化列表
     */
    private void initListView() {
        // This layout must contain lv_available_period, or the cast target is null and the next
        // line throws.
        periodListView = (PullToRefreshSwipeMenuListView) findViewById(R.id.lv_available_period);
        periodListView.setShowBackTop(true);

        periodListView.setOnItemClickListener(itemClickListener);
        // initAdapter must have run before this, otherwise a null adapter is attached and the list
        // shows no rows.
        periodListView.setAdapter(periodAdapter);
    }

}
