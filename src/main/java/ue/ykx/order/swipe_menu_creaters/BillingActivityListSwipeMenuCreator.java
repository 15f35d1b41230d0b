/*
 * Supplies the swipe buttons for each row of a goods list by pairing the goods item at that
 * position with its billing entry, matched by goods id. The owner must load both lists through the
 * init or add methods before the list view calls create, because create reads the goods list by
 * row position. Every row gets an order or edit button whose click goes to the callback. A second
 * button, which removes the billing, appears only when the billing reports data.
 */
package ue.ykx.order.swipe_menu_creaters;

import android.content.Context;
import android.graphics.Color;
import android.view.View;

import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuItem;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

import ue.core.bas.vo.GoodsVo;
import ue.ykx.R;
import ue.ykx.order.dao.Billing;
import ue.ykx.order.dao.Record;
import ue.ykx.util.Common;
import ue.ykx.util.ScreenInfo;

public class BillingActivityListSwipeMenuCreator implements SwipeMenuCreator {
	private List<GoodsVo> goodsVoList = new ArrayList<>();
	private List<Billing> billingList = new ArrayList<>();
	private Context context;
	private SwipeMenuCallback callback;
	/**
	 * Stays -1 until initType is called; 41 marks a return order, which gets a different
	 * background and title, while 1 and any other value use the main colour.
	 */
	private int type = -1;

	public interface SwipeMenuCallback{
		void mCancelEdit();
		void mStartPlaceOrder(Billing billing,Record record,GoodsVo item);
		void mRemoveBilling(Billing billing);
		void listAdapterRefreshData();
		void mStartPackagePromotionOrder(Billing billing,GoodsVo goodsVo);
	}

	public BillingActivityListSwipeMenuCreator(Context context,SwipeMenuCallback callback){
		this.context = context;
		this.callback = callback;
	}

	public void initType(int type){
		this.type = type;
	}

	/**
	 * Replaces the held list only when the input has items, so passing null or an empty list keeps
	 * the old contents rather than clearing them.
	 */
	public void initGoodsVoList(List<GoodsVo> goodsVoList){
		if(goodsVoList != null && goodsVoList.size()>0){
			this.goodsVoList.clear();
			this.goodsVoList.addAll(goodsVoList);
		}
	}

	public void initBillingList(List<Billing> billingList){
		if(billingList != null && billingList.size()>0){
			this.billingList.clear();
			this.billingList.addAll(billingList);
		}
	}

	/**
	 * Appends without checking for duplicates, and each billing lookup returns the first entry
	 * that matches.
	 */
	public void addGoodsVoList(List<GoodsVo> goodsVoList){
		if(goodsVoList != null && goodsVoList.size()>0){
			this.goodsVoList.addAll(goodsVoList);
		}
	}

	public void addBillingList(List<Billing> billingList){
		if(billingList != null && billingList.size()>0){
			this.billingList.addAll(billingList);
		}
	}

	@Override
	public void create(SwipeMenu menu, int position) {
		// The position must be a valid index into goodsVoList, or List.get throws
		// IndexOutOfBoundsException.
		final GoodsVo goodsVo =  goodsVoList.get(position);
		// Never null here, because a goods item with no billing gets a new empty Billing.
		final  Billing billing = getBilling(goodsVo.getId());
		SwipeMenuItem openItem = new SwipeMenuItem(context);
		switch (type){
			case 1:
				openItem.setBackground(R.color.main_color);
				break;
			// return order
			case 41:
				openItem.setBackground(R.color.delete_back);
				break;
			default:
				openItem.setBackground(R.color.main_color);
				break;
		}
		openItem.setWidth(ScreenInfo.dpCpx(72));
		// If any of the six order or gift detail fields is set, the row counts as already billed.
		// Its title becomes edit, and the background is reset to the main colour, overriding the
		// return-order colour chosen above.
		if (billing.getOrderDtlSmall() != null
				|| billing.getOrderDtlCenter() != null
				|| billing.getOrderDtlBig() != null
				|| billing.getGiftBig() != null
				|| billing.getGiftCenter() != null
				|| billing.getGiftSmall() != null
				) {
			openItem.setTitle(R.string.edit);
			openItem.setBackground(R.color.main_color);
		} else {
			if(type == 41) {
				openItem.setTitle(R.string.billing_return);
			}else {
				openItem.setTitle(R.string.billing);
			}
		}
		openItem.setTitleSize(Common.SWIPE_SIZE);
		openItem.setTitleColor(Color.WHITE);
		openItem.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				NBSActionInstrumentation.onClickEventEnter(v, this);
				// Editing is cancelled before the order screen starts, on both branches.
				callback.mCancelEdit();

				// A goods item with a non-empty package promotion uses the package flow; otherwise
				// a normal order starts with no record.
				if(goodsVo != null && StringUtils.isNotEmpty(goodsVo.getPackagePromotion())){
					callback.mStartPackagePromotionOrder(billing,goodsVo);
				}else{
					callback.mStartPlaceOrder(billing,(Record) null,goodsVo);
				}
				NBSActionInstrumentation.onClickEventExit();
			}
		});

		menu.addMenuItem(openItem);

		if(billing.haveData()){
			SwipeMenuItem deletaItem = new SwipeMenuItem(context);
			deletaItem.setBackground(R.drawable.btn_slide_delete_selector);
			deletaItem.setWidth(ScreenInfo.dpCpx(72));
			deletaItem.setTitle(R.string.repeal);
			deletaItem.setTitleSize(Common.SWIPE_SIZE);
			deletaItem.setTitleColor(Color.WHITE);
			deletaItem.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					NBSActionInstrumentation.onClickEventEnter(v, this);
					// The order matters: cancel editing, remove the billing, then refresh the
					// adapter so the row shows the change.
					callback.mCancelEdit();
					callback.mRemoveBilling(billing);
					callback.listAdapterRefreshData();
					NBSActionInstrumentation.onClickEventExit();
				}
			});

			menu.addMenuItem(deletaItem);
		}
	}

	private Billing getBilling(String goodsId){
		Billing billing = findBillingByGoodsId(goodsId);
		if(billing == null){
			billing = new Billing();
		}

		return billing;
	}

	/**
	 * Linear scan that returns the first match. StringUtils.equals treats two nulls as equal, so a
	 * null goods id matches a billing whose goods id is also null.
	 */
	private Billing findBillingByGoodsId(String goodsId) {
		for(Billing billing:billingList){
			if(StringUtils.equals(billing.getGoodsId(),goodsId)){
				return  billing;
			}
		}

		return null;
	}
}
