/*
 * Prepares a cart row on tap in billing mode. It finds the tapped Billing's goods and, when both a
 * big detail and the goods' order quantity exist, copies the order quantity onto that detail. It
 * copies the goods quantity as well, but only when the billing's quantity is zero. When type is
 * 63, a billing with no data shows a load-failure toast.
 */
package ue.ykx.order.listener;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;

import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;

import ue.core.bas.entity.Goods;
import ue.core.bas.vo.GoodsVo;
import ue.core.common.util.NumberUtils;
import ue.ykx.R;
import ue.ykx.order.dao.Billing;
import ue.ykx.util.OrderUtils;
import ue.ykx.util.ToastUtils;

@NBSInstrumented
public class ShoppingCartListOnItemClickListenerForBililng implements AdapterView.OnItemClickListener {

    private List<Billing> billings = new ArrayList<Billing>();
    private List<GoodsVo> goodsVos = new ArrayList<>();
    /**
     * Stays -1 until setType is called, so the type 63 branch is skipped by default.
     */
    private  int type = -1;
    private Context mContext;

    public ShoppingCartListOnItemClickListenerForBililng(Context mContext) {
        this.mContext = mContext;
    }

    public void setBillings(List<Billing> billings) {
        this.billings = billings;
    }

    public void setGoodsVos(List<GoodsVo> goodsVos){
        this.goodsVos = goodsVos;
    }

    public void setType(int type){
        this.type = type;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        NBSActionInstrumentation.onItemClickEnter(view, position, this);
		// CollectionUtils.isNotEmpty is null-safe, so a null or empty list returns early; the exit
		// call keeps the instrumentation enter and exit paired.
		if (!CollectionUtils.isNotEmpty(billings)) {
			NBSActionInstrumentation.onItemClickExit();
			return;
		}

        final Billing billing = billings.get(position);

        final GoodsVo goods = findGoods(billing.getGoodsId());

		// Needs the big detail, the matched goods and its order quantity all present; otherwise
		// nothing is copied.
		if (billing.getOrderDtlBig() != null && goods != null && goods.getOrderQty() != null) {
			billing.getOrderDtlBig().setOrderQty(goods.getOrderQty());
			if (!NumberUtils.isNotZero(billing.getQty())) {
				// 之前未输入数量时才填入货品数量
				billing.getOrderDtlBig().setQty(goods.getQty());
			}
		}

		// Only type 63 checks the billing's data; other types do nothing more.
		if (type == 63) {

			if (billing.haveData()) {

				if (billing.getOrderDtlSmall() != null) {
					billing.getOrderDtlSmall();
				} else {
					OrderUtils.getOrderDtlSmall(billing.getOrderDtl());
				}

				if (goods != null && goods.getSaleMode() != null && goods.getSaleMode().equals(Goods.SaleMode.threeUnitSales)) {
					// 三单位销售
					if (billing.getOrderDtlCenter() != null) {
						billing.getOrderDtlCenter();
					} else {
						OrderUtils.getOrderDtlCenter(billing.getOrderDtl());
					}

					if (billing.getOrderDtlBig() != null) {
						billing.getOrderDtlBig();
					} else {
						OrderUtils.getOrderDtlBig(billing.getOrderDtl());
					}
				}
			} else {
				ToastUtils.showShort(R.string.loading_fail);
			}
		}
        // Every path that passes the early return reaches this exit call.
        NBSActionInstrumentation.onItemClickExit();
    }

    /**
     * Returns the first goods whose id equals goodsId, or null when the list is null or nothing
     * matches.
     */
    private GoodsVo findGoods(String goodsId) {
        if (goodsVos != null){
            for(GoodsVo goodsVo : goodsVos){
                if (StringUtils.equals(goodsVo.getId(), goodsId)) {
                    return goodsVo;
                }
            }
        }
        return null;
    }

}
