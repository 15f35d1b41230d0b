package ue.ykx.order;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.handmark.pulltorefresh.library.PullToRefreshSwipeMenuListView;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.BooleanUtils;
import org.apache.commons.lang3.StringUtils;
import ue.core.bas.asynctask.LoadGoodsListAsyncTask;
import ue.core.bas.asynctask.result.LoadGoodsListAsyncTaskResult;
import ue.core.bas.entity.Customer;
import ue.core.bas.entity.Goods;
import ue.core.bas.vo.GoodsSelectType;
import ue.core.bas.vo.GoodsVo;
import ue.core.biz.entity.MapLocation;
import ue.core.biz.vo.OrderDtlVo;
import ue.core.biz.vo.OrderVo;
import ue.core.common.asynctask.AsyncTaskCallback;
import ue.core.common.query.FieldFilterParameter;
import ue.core.common.query.FieldOrder;
import ue.ykx.R;
import ue.ykx.YkxApplication;
import ue.ykx.adapter.CommonAdapter;
import ue.ykx.adapter.ShoppingCartAdapter;
import ue.ykx.base.BaseActivity;
import ue.ykx.order.dao.Billing;
import ue.ykx.order.dao.Record;
import ue.ykx.other.goods.SelectGoodsFragment;
import ue.ykx.scrawl.ScrawlActivity;
import ue.ykx.util.AsyncTaskUtils;
import ue.ykx.util.BillingSelectGoodsManager;
import ue.ykx.util.BroadcastManager;
import ue.ykx.util.EditListHandler;
import ue.ykx.util.EditStatusManager;
import ue.ykx.util.LoadErrorViewManager;
import ue.ykx.util.ToastUtils;
import ue.ykx.view.OrderButton;

@NBSInstrumented
public class BillingActivityEvolution extends BaseActivity implements View.OnClickListener,
		EditListHandler.ActionControl {
	private PullToRefreshSwipeMenuListView listView;
	private List<Record> records;
	private List<Record> filteredRecords;

	private GoodsSelectType goodsSelectType = GoodsSelectType.all;
	/**
	 * Default order: code ascending, then creation date ascending.
	 */
	private FieldOrder sortOrders[] = ArrayUtils.addAll(
			LoadGoodsListAsyncTask.codeAscOrders,
			LoadGoodsListAsyncTask.createDateAscOrders);
	private MapLocation deliveryLocation;

	private ShoppingCartAdapter shoppingCartAdapter;
	public CommonAdapter<GoodsVo> mBillingAdapter;
	private String mKeyword;
	public FieldFilterParameter mParams[];
	private int pageSize;
	private TextView quantityView, amountView, countView;
	private List<GoodsVo> cartGoodsVos;
	private List<Billing> billings;

	private LoadErrorViewManager loadErrorViewManager;
	private boolean recordMode;

	private boolean isMixUpdate = false;
	private int orderType;

	private OrderVo order;
	private List<String> packagePromotions;
	private OrderVo addOrder;
	private OrderVo returnOrder;

	private EditStatusManager editStatusManager;

	private boolean busy;
	private boolean cartOpened = false;
	private boolean isMixBilling = false;
	private String locationAddress;
	private String transferWarehouse;
	private Map<String, Object> paramMap;
	private Map<String, Object> extraMap;

	private Customer customer;
	private Goods.SaleMode saleMode;

	private void switchToRecords() {
		// countView holds the highlighted tab, so nothing happens when the records tab is already
		// active.
		if (!quantityView.equals(countView)) {
			loadErrorViewManager.hide();
			saveGoodsState();
			recordMode = true;
			filterRecords();
			highlightTab(quantityView);
			// The filter button stays disabled while records are shown and is re-enabled by
			// restoreGoodsState or selectGoodsTab.
			setScreenButtonEnabled(false);
		}
	}

	/**
	 * Takes a snapshot only once, while cartGoodsVos is null. It keeps the highlighted tab in
	 * amountView, the adapter items, and the first visible position in pageSize.
	 */
	private void saveGoodsState() {
		if (cartGoodsVos == null) {
			amountView = countView;
			cartGoodsVos = new ArrayList<>();
			cartGoodsVos.addAll(mBillingAdapter.getItems());
			pageSize = this.listView.getFirstVisiblePosition();
		}
	}

	private void restoreGoodsState() {
		//还原时将筛选按钮状态设为可用
		setScreenButtonEnabled(true);
		// Without filter parameters the snapshot is shown again at its saved scroll position. With
		// them the list is reloaded from page 0. Both paths drop the snapshot so the next switch
		// takes a fresh one.
		if (mParams == null) {
			highlightTab(amountView);
			mBillingAdapter.notifyDataSetChanged(cartGoodsVos);
			this.listView.setSelection(pageSize);
			cartGoodsVos = null;
			pageSize = 0;
		} else {
			cartGoodsVos = null;
			loadingData(0);
		}
	}

	/**
	 * 设置筛选按钮enable
	 */

	private void setScreenButtonEnabled(boolean bool) {
		// Disabling only swaps the background and removes the click listener. A missing view is
		// ignored.
		OrderButton ob = (OrderButton) findViewById(R.id.ob_screen);
		if (ob != null) {
			if (bool){
				ob.setBackgroundResource(R.drawable.btn_common_selector);
				ob.setOnClickListener(this);
			}else {
				ob.setBackgroundResource(R.drawable.btn_not_click_back);
				ob.setOnClickListener(null);
			}
		}
	}

	private void selectGoodsTab(TextView textView) {
		// With the cart open, countView is re-read from R.id.txt_num before the comparison, so
		// clicking the current tab does not reload.
		if (cartOpened) {
			countView = (TextView) findViewById(R.id.txt_num);
		}
		if (!textView.equals(countView)) {
			switch (textView.getId()) {
				case R.id.tv_all:
					goodsSelectType = GoodsSelectType.all;
					sortOrders = ArrayUtils.addAll(
							LoadGoodsListAsyncTask.codeAscOrders,
							LoadGoodsListAsyncTask.createDateAscOrders);
					break;
				case R.id.tv_in_stock:
					goodsSelectType = GoodsSelectType.inStock;
					sortOrders = ArrayUtils.addAll(
							LoadGoodsListAsyncTask.codeAscOrders,
							LoadGoodsListAsyncTask.createDateAscOrders);
					break;
				case R.id.tv_recommend:
					goodsSelectType = GoodsSelectType.recommend;
					sortOrders = ArrayUtils.addAll(
							LoadGoodsListAsyncTask.codeAscOrders,
							LoadGoodsListAsyncTask.createDateAscOrders);
					break;
				// History and promotion lists load with no sort order. The other tabs sort by
				// code, then creation date, ascending.
				case R.id.tv_usually_orders:
					goodsSelectType = GoodsSelectType.history;
					sortOrders = null;
					break;
				case R.id.tv_promotion:
					goodsSelectType = GoodsSelectType.promotion;
					sortOrders = null;
					break;
			}
			// Switching tabs discards any saved snapshot and leaves record mode before reloading
			// from page 0.
			cartGoodsVos = null;
			recordMode = false;
			highlightTab(textView);
			//切换tab时将筛选按钮状态设为可用
			setScreenButtonEnabled(true);
			showLoading();
			loadingData(0);
		}
	}

	private void highlightTab(TextView tab) {
		if (tab != null) {
			// The previous tab must be un-highlighted before countView is overwritten with the new
			// one.
			unhighlightTab(countView);
			tab.setTextColor(getResources().getColor(
					R.color.order_selected_text));
			tab.setBackgroundResource(R.drawable.btn_select_goods_on);
			countView = tab;
		}
	}

	private void unhighlightTab(TextView tab) {
		if (tab != null) {
			tab.setTextColor(getResources().getColor(R.color.common_gray_text));
			tab.setBackgroundResource(R.drawable.btn_select_goods_off);
		}
	}

	@Override
//	点击系统返回键
	public void onBackKey() {
		// A non-empty billing list asks for confirmation. Otherwise the order id is returned at
		// once, so order must be non-null here.
		if (billings.size() > 0) {
			showExitConfirm();
		} else {
			Intent intent = new Intent();
			intent.putExtra("order_id", order.getId());
			setResult(RESULT_OK, intent);
			finish();
		}
	}

	@Override
	//点击返回按钮
	public void onBackClick(View v) {
		if (billings.size() > 0) {
			showExitConfirm();
		} else {
			Intent intent = new Intent();
			intent.putExtra("order_id", order.getId());
			setResult(RESULT_OK, intent);
			finish();
		}
	}

	private void showExitConfirm() {
		// orderType 41 selects the return-order message.
		int messageId = (orderType == 41
				? R.string.dialog_return_order_message
				: R.string.dialog_pending_order_message);
		new AlertDialog.Builder(this).setTitle(R.string.tips)
				.setMessage(messageId)
				.setCancelable(true)
				.setNeutralButton(R.string.yes, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Intent intent = new Intent();
						intent.putExtra("order_id", order.getId());
						setResult(RESULT_OK, intent);
						finish();
					}
				}).setNegativeButton(R.string.deny, null).create().show();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Requests 20 and 165 are handled whatever the resultCode. All other request codes reach
		// the switch below only with RESULT_OK and non-null data.
		if (requestCode == 20) {
			if (resultCode == RESULT_OK) {
				YkxApplication app = (YkxApplication) getApplication();
				if (isMixBilling) {
					//先将billings 拆分成addBillings与returnBillings，然后放进app里面进行传值处理
					List<Billing> addBillingList = new ArrayList<>();
					List<Billing> returnBillingList = new ArrayList<>();
					// commonType 1 goes to the add list and every other value to the return list.
					// The lists go through the application object, not the intent.
					for (Billing billing : billings) {
						if (billing.getCommonType() == 1) {
							addBillingList.add(billing);
						} else {
							returnBillingList.add(billing);
						}
					}
					Intent intent = new Intent();
					intent.putExtra("add_serializable", addOrder);
					intent.putExtra("return_serializable", returnOrder);
					app.setAddBillingsList(addBillingList);
					app.setReturnBillingsList(returnBillingList);
					finishWithResult(intent, true,false);
				} else {
					Intent intent = new Intent();
					intent.putExtra("serializable", order);
					app.setBillingsList(billings);
					finishWithResult(intent, true,false);
				}
			} else {
				BroadcastManager.sendBroadcast(
						"ue.ykx.broadcast.order.finish", order);
				ToastUtils.showShort(R.string.bluetooth_open_failed);
				finish();
			}
		}  else if (requestCode == 165) {
			if (data != null){
				locationAddress = data.getStringExtra("id");
				// "1" clears paramMap. Any other non-empty id selects the parameters stored under
				// that key in extraMap.
				if ("1".equals(locationAddress)){
					paramMap = null;
					printAndFinish();
				}else if (StringUtils.isNotEmpty(locationAddress) && extraMap != null && extraMap.size() > 0){
					paramMap = JSONObject.parseObject(extraMap.get(locationAddress).toString());
					printAndFinish();
				}
			}
		} else if (resultCode != RESULT_OK || data == null) {
			// A cancel that still carries data re-enables the finish button, clears busy and
			// adopts the returned order if one is present.
			if (resultCode == RESULT_CANCELED && data != null) {
				findViewById(R.id.tv_finish).setEnabled(true);
				busy = false;
				OrderVo orderVo = (OrderVo) data
						.getSerializableExtra("order");
				if (orderVo != null) {
					order = orderVo;
				}
			}
		} else {
			switch (requestCode) {
				case 64:
					String result = data.getStringExtra("result");
					loadGoodsByCode(result);
					break;
				case 58:
					OrderDtlVo gift = (OrderDtlVo) data
							.getSerializableExtra("order_dtl");
					OrderDtlVo topupGift = (OrderDtlVo) data.getSerializableExtra("gift");
					// The top-up gift is applied before the regular gift. A zero quantity removes
					// the line instead of setting it. saleMode is only replaced when the result
					// carries one.
					if (topupGift != null && topupGift.getSaleQty() != null) {
						if (topupGift.getSaleQty().doubleValue() != 0) {
							Goods.SaleMode saleMode = (Goods.SaleMode) data.getSerializableExtra("saleMode");
							if (saleMode != null) {
								this.saleMode = saleMode;
							}
							setGift(topupGift);
						} else {
							removeGift(topupGift);
						}
					}
					if (gift != null && gift.getSaleQty() != null) {
						if (gift.getSaleQty().doubleValue() != 0) {
							Goods.SaleMode saleMode = (Goods.SaleMode) data.getSerializableExtra("saleMode");
							if (saleMode != null) {
								this.saleMode = saleMode;
							}
							setOrderDtl(gift);
						} else {
							removeOrderDtl(gift);
						}
					}
					shoppingCartAdapter.notifyDataSetChanged();
					mBillingAdapter.notifyDataSetChanged();
					break;
				case 611:
					busy = false;
					OrderVo printedOrder = (OrderVo) data
							.getSerializableExtra("order");
					deliveryLocation = (MapLocation) data.getSerializableExtra("location_key");
					if (printedOrder != null) {
						order = printedOrder;
						if (BooleanUtils.isFalse(order.getIsTruckSale())) {
							order.setDeliveryWarehouse(customer.getDeliveryWarehouse());
						}

						boolean isPrint = data.getBooleanExtra("is_print", false);
						boolean isSignature = data.getBooleanExtra("is_signature", false);
						if (isSignature) {
							startActivityForResult(ScrawlActivity.class, 62);
						} else {
							saveOrder(isPrint);
						}
					}
					break;
				case 62:
					// The signature result always saves through saveBillingOrders(false), whether
					// it came from the mixed or the single-order branch. The is_print flag read in
					// 61/611 is not carried over.
					findViewById(R.id.tv_finish).setEnabled(true);
					String signature = data.getStringExtra("img_path");
					order.setSignatureImageUrl(signature);
					if (addOrder != null) {
						addOrder.setSignatureImageUrl(signature);
					}
					if (returnOrder != null) {
						returnOrder.setSignatureImageUrl(signature);
					}
					saveBillingOrders(false);
					break;
				case 61:
					findViewById(R.id.tv_finish).setEnabled(true);
					if (isMixBilling) {
						busy = false;
						OrderVo printedAddOrder = (OrderVo) data.getSerializableExtra("add_order");
						OrderVo printedReturnOrder = (OrderVo) data.getSerializableExtra("return_order");
						deliveryLocation = (MapLocation) data.getSerializableExtra("location_key");
						if (printedAddOrder != null){
							addOrder = printedAddOrder;
							// BooleanUtils.isFalse is false for null, so an order whose
							// isTruckSale is null keeps its delivery warehouse. The add order is
							// also left alone when isMixUpdate is set.
							if (BooleanUtils.isFalse(addOrder.getIsTruckSale()) && BooleanUtils.isFalse(isMixUpdate)) {
								addOrder.setDeliveryWarehouse(customer.getDeliveryWarehouse());
							}
						}
						if (printedReturnOrder != null){
							returnOrder = printedReturnOrder;
							// The return order keeps its warehouse when transferWarehouse is set
							// or it is a truck sale.
							if (BooleanUtils.isFalse(returnOrder.getIsTruckSale()) && StringUtils.isEmpty(transferWarehouse)) {
								returnOrder.setDeliveryWarehouse(customer.getDeliveryWarehouse());
							}
						}
						boolean isPrint = data.getBooleanExtra("is_print", false);
						boolean isSignature = data.getBooleanExtra("is_signature", false);
						if (isSignature) {
							calculateTotal();
							startActivityForResult(ScrawlActivity.class, 62);
						} else {
							calculateTotal();
							saveBillingOrders(isPrint);
						}
					} else {
						busy = false;
						OrderVo savedOrder = (OrderVo) data.getSerializableExtra("order");
						deliveryLocation = (MapLocation) data.getSerializableExtra("location_key");
						if (savedOrder != null) {
							order = savedOrder;
							if (BooleanUtils.isFalse(order.getIsTruckSale())) {
								order.setDeliveryWarehouse(customer.getDeliveryWarehouse());
							}
							boolean isPrint = data.getBooleanExtra("is_print", false);
							boolean isSignature = data.getBooleanExtra("is_signature", false);
							if (isSignature) {
								startActivityForResult(ScrawlActivity.class, 62);
							} else {
								saveOrder(isPrint);
							}
						}
					}
					break;
				case 72:
					OrderDtlVo orderDtlVo = (OrderDtlVo) data
							.getSerializableExtra("order_dtl");
					String promotionId = data.getStringExtra("promotion_id");
					if (StringUtils.isNotEmpty(promotionId)) {
						// Created lazily. Duplicate promotion ids are not added again.
						if (CollectionUtils.isEmpty(packagePromotions)) {
							packagePromotions = new ArrayList<>();
						}
						if (!packagePromotions.contains(promotionId)) {
							packagePromotions.add(promotionId);
						}
					}
					if (orderDtlVo != null && orderDtlVo.getSaleQty() != null) {
						if (orderDtlVo.getSaleQty().doubleValue() != 0) {
							Goods.SaleMode saleMode = (Goods.SaleMode) data.getSerializableExtra("saleMode");
							if (saleMode != null) {
								this.saleMode = saleMode;
							}
							setOrderDtl(orderDtlVo);
						} else {
							removeOrderDtl(orderDtlVo);
						}
					}
					shoppingCartAdapter.notifyDataSetChanged();
					mBillingAdapter.notifyDataSetChanged();
					break;
				case 78:
				case 59:
					updateBilling(data);
					break;
				case 60:
					try {
						List<Record> records = (List<Record>) data.getSerializableExtra("records");
						// A non-empty list either re-filters or refreshes in record mode, or else
						// switches into record mode.
						if (records != null && records.size() > 0) {
							this.records = records;
							if (BooleanUtils.isTrue(recordMode)) {//有记录模式
								if (StringUtils.isNotEmpty(mKeyword) && filteredRecords != null) {
									filteredRecords.clear();
									filteredRecords.addAll(records);
									this.filterRecords();
								} else {
									this.refreshRecordAdapter();
								}
							} else {
								this.records = records;
								if (this.records.size() > 0) {
									switchToRecords();
								}
							}
						} else {
							// An empty list leaves record mode, clears the records tab styling,
							// and restores the goods list only if the records tab was the
							// highlighted one.
							recordMode = false;
							this.records.clear();
							//设置为无记录时，将"有记录"tab背景色去掉
							quantityView.setBackgroundResource(R.drawable.btn_select_goods_off);
							quantityView.setTextColor(getResources().getColor(R.color.common_gray_text));
							if (quantityView.equals(countView)) {
								restoreGoodsState();
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					break;
				default:
					break;
			}
		}

		// Runs after every result, including ignored ones.
		mBillingAdapter.notifyDataSetChanged();
	}

	/**
	 * 用返回的billing替换列表中同一商品、同一类型的条目
	 * @param data
	 */
	private void updateBilling(Intent data) {
		showLoading();
		Billing billing = (Billing) data.getSerializableExtra("billing");
		if (billing != null && billing.haveData()) {
			int index = 0;
			// Replaces the first entry with the same goods id and commonType at its old position.
			// With no match, index ends at billings.size() and the billing is appended, e.g. 3
			// entries and no match gives add(3, billing).
			for (Iterator<Billing> iterator = this.billings.iterator(); iterator.hasNext(); ) {
				Billing temp = iterator.next();
				if (StringUtils.equals(temp.getGoodsId(), billing.getGoodsId())&&temp.getCommonType() == billing.getCommonType()) {
					iterator.remove();
					break;
				}
				index++;
			}
			billings.add(index, billing);
		}
		mBillingAdapter.notifyDataSetChanged();
		shoppingCartAdapter.notifyDataSetChanged(this.billings);
		calculateTotal();
		dismissLoading();
	}

	private void loadGoodsByCode(String code) {
		LoadGoodsListAsyncTask task = new LoadGoodsListAsyncTask(this,
				order.getCustomer(), order.getDeliveryWarehouse(),
				GoodsSelectType.all, code);
		task.setAsyncTaskCallback(new AsyncTaskCallback<LoadGoodsListAsyncTaskResult>() {
			@Override
			public void action(
					LoadGoodsListAsyncTaskResult loadGoodsListAsyncTaskResult) {
				if (loadGoodsListAsyncTaskResult != null) {
					if (loadGoodsListAsyncTaskResult.getStatus() != 0) {
						// A non-zero status is reported through AsyncTaskUtils, with a retry view
						// on load errors.
						AsyncTaskUtils
								.handleMessage(
										BillingActivityEvolution.this,
										loadGoodsListAsyncTaskResult,
										6,
										new AsyncTaskUtils.ErrorCallback() {
											@Override
											public void loadError(
													String errorMessage) {
												showError(errorMessage);
											}
										});
					} else {
						List<GoodsVo> goodses = loadGoodsListAsyncTaskResult
								.getGoodses();
						if (CollectionUtils.isNotEmpty(goodses)) {
							// Several matches open a picker. Exactly one is added directly after
							// cancelling any edit. None shows a toast.
							if (goodses.size() > 1) {
								loadErrorViewManager.hide();
								BillingSelectGoodsManager selectGoodsManager = new BillingSelectGoodsManager(
										BillingActivityEvolution.this);
								selectGoodsManager
										.show(new SelectGoodsFragment.SelectGoodsCallback() {
													@Override
													public boolean callback(
															GoodsVo goodsVo) {
														if (goodsVo != null) {
															saleMode=goodsVo.getSaleMode();
															addGoodsToBilling(goodsVo);
														}
														return true;
													}
												}, goodses);
							} else {
								editStatusManager.cancelEdit();
								GoodsVo goodsVo = goodses.get(0);
								saleMode=goodsVo.getSaleMode();
								addGoodsToBilling(goodsVo);
							}
						} else {
							ToastUtils.showShort(R.string.not_code);
						}
					}
				} else {
					showError(AsyncTaskUtils.getMessageString(
							BillingActivityEvolution.this, null,
							R.string.loading_fail));
					ToastUtils.showLong(AsyncTaskUtils.getMessageString(
							BillingActivityEvolution.this, null,
							R.string.loading_fail));
				}
				// Runs on every path, so the loading indicator always closes.
				dismissLoading();
			}

			private void showError(String err) {
				loadErrorViewManager.show(err, new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						showLoading();
						// Retry repeats the same scanned code.
						loadGoodsByCode(code);
					}
				});
			}
		});
		task.execute();
	}

	private void addGoodsToBilling(GoodsVo goodsVo) {
		String goodsId = goodsVo.getId();
		Record unhandledRecord = findRecordByGoodsId(goodsId);
		Billing goodsBilling = getBilling(goodsId);
		// Goods with a package promotion go through the combined promotion flow instead of a plain
		// order line.
		if (goodsVo != null && StringUtils.isNotEmpty(goodsVo.getPackagePromotion()))
		{
			startCombinedPromotion(goodsBilling,goodsVo);
		}else
		startPlaceOrder(goodsBilling, unhandledRecord, goodsVo);
	}

}
