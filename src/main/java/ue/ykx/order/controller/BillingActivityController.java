/*
 * Acts as the hub of the billing screen: it builds four model objects, each handed the activity,
 * the view and this controller, and forwards most actions to them while holding the screen's
 * shared state. Because the models get this controller, they can write that state through the many
 * setters (customer, order, operation type, settings flags, paging, adapters) and read it back
 * through the getters, making this object the store they share. Truck-sale state is the exception
 * and lives in generalMethodModel. The adapters must be registered through setGoodsListViewAdapter
 * before any goods-list or cart notify, add or remove call, since those go straight to the stored
 * adapters.
 */
package ue.ykx.order.controller;

import android.content.Intent;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import ue.core.bas.entity.Customer;
import ue.core.bas.entity.Goods;
import ue.core.bas.entity.Setting;
import ue.core.bas.vo.GoodsSelectType;
import ue.core.bas.vo.GoodsVo;
import ue.core.biz.vo.OrderVo;
import ue.core.common.query.FieldFilterParameter;
import ue.core.common.query.FieldOrder;
import ue.ykx.adapter.CommonAdapter;
import ue.ykx.adapter.ShoppingCartAdapter;
import ue.ykx.base.BaseActivity;
import ue.ykx.order.dao.Billing;
import ue.ykx.order.dao.Record;
import ue.ykx.order.model.BillingActivityAdaptersAndListenersModel;
import ue.ykx.order.model.BillingActivityAdaptersAndListenersModelInterface;
import ue.ykx.order.model.BillingActivityDefaultDataModel;
import ue.ykx.order.model.BillingActivityDefaultDataModelInterface;
import ue.ykx.order.model.BillingActivityEditViewModel;
import ue.ykx.order.model.BillingActivityEditViewModelInterface;
import ue.ykx.order.model.BillingActivityGeneralMethodModel;
import ue.ykx.util.OrderUtils;
import ue.ykx.view.BillingActivityForMVCInterface;

public class BillingActivityController implements
		BillingActivityControllerInterface {
	/**
	 * Public and not assigned anywhere in this class; getParams returns whatever other code has
	 * stored here, or null by default.
	 */
	public FieldFilterParameter[] mParams;
	/**
	 * Starts as an empty list, but setBillings replaces it with the caller's list, so getBillings
	 * and removeBilling then work on that same list object.
	 */
	private List<Billing> billings = new ArrayList<>();
	private boolean isShoppingCartShowing = false;
	private BaseActivity activity;
	private BillingActivityForMVCInterface view;
	private BillingActivityDefaultDataModelInterface defaultDataModel;
	private BillingActivityEditViewModelInterface editViewModel;
	private BillingActivityAdaptersAndListenersModelInterface adaptersAndListenersModel;
	private boolean isShowGoodsSpec;
	private CommonAdapter<GoodsVo> mBillingAdapter;
	private GoodsSelectType goodsSelectType;
	private Map<Setting.Code, Setting> settingMap;
	private String mKeyword;
	/**
	 * Boxed, so getIsBillingReturn throws NullPointerException on unboxing if setIsBillingReturn
	 * was never called or was given null.
	 */
	private Boolean isBillingReturn;
	// 公共方法实现类model
	private final BillingActivityGeneralMethodModel generalMethodModel;
	private GoodsSelectType[] goodsSelectTypes;
	private List<Record> records;
	// 票据的类型
	private int operationType;
	// 客户
	private Customer customer;
	// 当前订单
	private OrderVo order;
	// 当前开出的货物及数量
	private OrderUtils.OrderGoodsQty[] orderGoodsQtys;
	/**
	 * Wherever one of these boxed Boolean settings has a boolean getter below, the getter unboxes
	 * it, so the matching setter must have stored a non-null value first or a NullPointerException
	 * results.
	 */
	private Boolean isAllowNegativeInventory;

	private Boolean isAllowSaleNegativeInventory; // 是否允许销售负库存(true:允许销售负库存，false:不允许销售负库存)
	private Boolean isPriceChangeByluQty; // 是否根据商品数量计算商品价格(true:是，false:否)
	private Boolean useDiscountRate; // 启用折率(true:是，false:否)
	private BigDecimal discount; // 批价折率
	private Boolean isAllowLocation; // 是否允许保存当前定位(true:允许，false:不允许)
	private Boolean manualApproveOrderModifiedPrice; // 修改价格控制(true:需要审核，false:不需要审核)
	private String approveOrderModifiedPriceControl; // 修改价格控制参数

	private Boolean manualApproveOrderUnnormalPrice; // 商品超售价(true:需要审核，false:不需要审核)
	private String approveOrderUnnormalPriceControl; // 商品超售价控制参数
	/**
	 * Primitive, so its getter is false until set; the Boolean setter unboxes its argument, and
	 * passing null throws.
	 */
	private boolean isRequireReturnReason = false;
	private Boolean isPriceControl; // 是否启用单据的价格审核

	private Boolean manualApproveOrderGift; // 修改赠品控制(true:需要审核，false:不需要审核)
	private String approveOrderGiftControl; // 修改赠品控制参数

	private Boolean manualApproveOrderUnnormalCreditLimit; // 超信用额度(true:需要审核，false:不需要审核)
	private String approveOrderUnnormalCreditLimitControl; // 超信用额度参数

	private String goodsCategoryLevels;
	private ShoppingCartAdapter shoppingCartAdapter;
	// 是否要显示商品的图片
	private boolean isShowGoodsImage;
	// isSetOrderGoodsPriceType 进货价／零售价
	private int orderGoodsPriceType;
	private boolean isRecord = false;
	// 是否是第一次展示CodeView
	private boolean isFirstShowGoodsCode;
	// 是否有修改数量
	private boolean billingGoodsQuantityChange;
	// 送货仓库
	private String deliveryWarehouse;
	private String temporaryDeliveryWarehouse;
	// 是否用了临时发货仓库(false:否,true:是)
	private boolean isUseTemporaryDeliveryWarehouse = false;
	private FieldOrder[] fieldOrder;
	private int page;
	private boolean isFirst;
	private Goods.SaleMode goodsSaleMode;
	// 暂存的编号
	private int temporaryNum;
	/**
	 * Each model is built with this controller so it can call back into the setters and getters;
	 * the default-data model takes its arguments as (activity, view, controller), the other three
	 * as (activity, controller, view).
	 */
	public BillingActivityController(BaseActivity activity,
			BillingActivityForMVCInterface view) {
		this.activity = activity;
		this.view = view;
		defaultDataModel = new BillingActivityDefaultDataModel(activity, view,
				this);
		editViewModel = new BillingActivityEditViewModel(activity, this, view);
		adaptersAndListenersModel = new BillingActivityAdaptersAndListenersModel(
				activity, this, view);
		generalMethodModel = new BillingActivityGeneralMethodModel(activity,
				this, view);
	}

	/**
	 * 
	 * 加载搜索栏文字变化事件监听器
	 */
	@Override
	public void createSearchBarTextSatausListner() {
		// Like the other create methods that follow, this only delegates to the
		// adapters-and-listeners model and adds no logic of its own.
		adaptersAndListenersModel.createEditTextTextChangeListener();
	}

	/**
	 * 创建基本信息的listView的adapter
	 */
	@Override
	public void createListViewAdapter() {
		adaptersAndListenersModel.createGoodsListViewAdapter();
	}

	/**
	 * 创建listview长按事件
	 */
	@Override
	public void createListViewOnItemLongClickListener() {
		adaptersAndListenersModel.createGoodsListViewOnItemLongClickListener();
	}

	/**
	 * 创建基本多选框控件生成器
	 */
	@Override
	public void createSwipeMenuCreator() {

		adaptersAndListenersModel.createGoodsListViewSwipeMenuCreator();

	}

	/**
	 * 创建多选框点击事件
	 */
	@Override
	public void createSwipeMenuItemOnClickListner() {

		adaptersAndListenersModel.createGoodsListViewSwipeMenuOnItemClickListener();

	}

	/**
	 * 创建基本公共的下拉动作和上拉动作 需要绑定到个基本信息的listview中 一个公共的监听
	 */
	@Override
	public void createPullDownAndPullUpMotionListener() {

		adaptersAndListenersModel.createGoodsListViewMotionListener();

	}

	/**
	 * 具体处理每次单据启动的界面进入销售单的时候 这个需要在页面启动后调用，必须的
	 */

	@Override
	public void processIntnet(Intent intent) {
		defaultDataModel.processIntent(intent);
	}

	/**
	 * 获取此界面所需的营业数据
	 */
	@Override
	public void loadingBusinessData() {
		// Reads the locally stored business information before starting the business data request.
		defaultDataModel.getBusinessInformationBySharePreferenceUtils();
		defaultDataModel.getBusinessData();
	}

	/**
	 * 统一加载商品数据
	 */
	@Override
	public void startLoadingData(int type) {
		// Passes the type unchanged to generalMethodModel.loadingData; loadingGoodsData does
		// exactly the same.
		generalMethodModel.loadingData(type);
	}

	/**
	 * 营业数据加载完后的回调，加载商品数据
	 */
	@Override
	public void loadingData() {
		// Equivalent to startLoadingData(0).
		generalMethodModel.loadingData(0);
	}

	/**
	 * 初始化单据按钮
	 */
	@Override
	public void initOrderButton(boolean visibile) {
		// The visibility flag is handed unchanged to the edit-view model.
		editViewModel.initOrderButton(visibile);
	}

	@Override
	public void setIsBillingReturn(Boolean isBillingReturn) {
		this.isBillingReturn = isBillingReturn;
	}

	@Override
	public Billing getBilling(String keyword) {
		// The lookup is done entirely by generalMethodModel; this controller keeps no index of
		// billings by keyword.
		return generalMethodModel.getBilling(keyword);
	}

	@Override
	public void setOperationType(int operationType) {
		this.operationType = operationType;
	}

	@Override
	public void setCustomer(Customer customer) {
		this.customer = customer;

	}

	@Override
	public void setOrder(OrderVo order) {
		this.order = order;
	}

	@Override
	public void setBillings(List<Billing> billings) {
		// Stores the caller's list itself, so later changes made through removeBilling are visible
		// to the caller and the reverse.
		this.billings = billings;
	}

	@Override
	public void setRecords(List<Record> records) {
		this.records = records;
	}

	@Override
	public void setIsShowGoodsSpec(boolean isShowGoodsSpec) {
		this.isShowGoodsSpec = isShowGoodsSpec;
	}

	@Override
	public void setIsFirstShowGoodsCode(boolean isFirstShowGoodsCode) {
		this.isFirstShowGoodsCode = isFirstShowGoodsCode;
	}

	@Override
	public void setIsShowGoodsImage(boolean isShowGoodsImage) {
		this.isShowGoodsImage = isShowGoodsImage;
	}

	@Override
	public void setSetOrderGoodsPriceType(int orderGoodsPriceType) {
		this.orderGoodsPriceType = orderGoodsPriceType;

	}

	@Override
	public void setBillingGoodsQuantityChange(boolean billingGoodsQuantityChange) {
		this.billingGoodsQuantityChange = billingGoodsQuantityChange;
	}

	@Override
	public void setGoodsSelectTypes(GoodsSelectType[] goodsSelectTypes) {
		this.goodsSelectTypes = goodsSelectTypes;

	}

	@Override
	public Customer getCustomer() {
		return customer;
	}

	@Override
	public boolean isTrucSale() {
		// Truck-sale state is held by generalMethodModel; isTrucSale, getIsTruckSale and
		// setIsTruckSale all go through it, so they always agree.
		return generalMethodModel.getIsTruckSale();
	}

	@Override
	public OrderVo getOrder() {
		return order;
	}

	@Override
	public int getType() {
		return operationType;
	}

	/**
	 * 设置送货仓库的显示
	 * */
	@Override
	public void setShowDeliveryWarehouse(){
		// Delegates to the edit-view model, which decides how the delivery warehouse is shown.
		editViewModel.setShowDeliveryWarehouse();
	}
	@Override
	public void loadingGoodsData(int type) {
		// Identical to startLoadingData; both send the type straight to
		// generalMethodModel.loadingData.
		generalMethodModel.loadingData(type);

	}

	@Override
	public void setOrderGoodsQtys(OrderUtils.OrderGoodsQty[] orderGoodsQtys) {
		this.orderGoodsQtys = orderGoodsQtys;

	}

	@Override
	public void setTemporaryDeliveryWarehouse(String temporaryDeliveryWarehouse) {
		this.temporaryDeliveryWarehouse = temporaryDeliveryWarehouse;
	}

	@Override
	public void setSettingMap(Map<Setting.Code, Setting> settingMap) {
		this.settingMap = settingMap;

	}

	@Override
	public void setIsAllowNegativeInventory(Boolean isAllowNegativeInventory) {
		this.isAllowNegativeInventory = isAllowNegativeInventory;

	}

	@Override
	public void setIsAllowSaleNegativeInvertory(
			Boolean isAllowSaleNegativeInventory) {
		this.isAllowSaleNegativeInventory = isAllowSaleNegativeInventory;

	}

	@Override
	public void setIsPriceChangeByluQty(Boolean isPriceChangeByluQty) {
		this.isPriceChangeByluQty = isPriceChangeByluQty;

	}

	@Override
	public void setUseDiscountRate(Boolean useDiscountRate) {
		this.useDiscountRate = useDiscountRate;

	}

	@Override
	public void setDiscount(BigDecimal discount) {
		this.discount = discount;

	}

	@Override
	public void setIsAllowLocation(Boolean isAllowLocation) {
		this.isAllowLocation = isAllowLocation;

	}

	@Override
	public void setManualApproveOrderModifiedPrice(
			Boolean manualApproveOrderModifiedPrice) {
		this.manualApproveOrderModifiedPrice = manualApproveOrderModifiedPrice;
	}

	@Override
	public void setApproveOrderModifiedPriceControl(
			String approveOrderModifiedPriceControl) {
		this.approveOrderModifiedPriceControl = approveOrderModifiedPriceControl;
	}

	@Override
	public void setManualApproveOrderUnnormalPrice(
			Boolean manualApproveOrderUnnormalPrice) {
		this.manualApproveOrderUnnormalPrice = manualApproveOrderUnnormalPrice;

	}

	@Override
	public void setApproveOrderUnnormalPriceControl(
			String approveOrderUnnormalPriceControl) {
		this.approveOrderUnnormalPriceControl = approveOrderUnnormalPriceControl;

	}

	@Override
	public void setIsRequireReturnReason(Boolean isRequireReturnReason) {
		// Unboxes the argument into the primitive field, so a null argument throws
		// NullPointerException here instead of at the getter.
		this.isRequireReturnReason = isRequireReturnReason;

	}

	@Override
	public void setIsPriceControl(Boolean isPriceControl) {
		this.isPriceControl = isPriceControl;

	}

	@Override
	public void setManualApproveOrderGift(Boolean manualApproveOrderGift) {
		this.manualApproveOrderGift = manualApproveOrderGift;

	}

	@Override
	public void setApproveOrderGiftControl(String approveOrderGiftControl) {
		this.approveOrderGiftControl = approveOrderGiftControl;

	}

	@Override
	public void setManualApproveOrderUnnormalCreditLimit(
			Boolean manualApproveOrderUnnormalCreditLimit) {
		this.manualApproveOrderUnnormalCreditLimit = manualApproveOrderUnnormalCreditLimit;

	}

	@Override
	public void setApproveOrderUnnormalCreditLimitControl(
			String approveOrderUnnormalCreditLimitControl) {
		this.approveOrderUnnormalCreditLimitControl = approveOrderUnnormalCreditLimitControl;

	}

	@Override
	public void setGoodsCategoryLeves(String goodsCategoryLevels) {
		this.goodsCategoryLevels = goodsCategoryLevels;

	}

	@Override
	public boolean getIsTruckSale() {
		return generalMethodModel.getIsTruckSale();
	}

	@Override
	public void setDeliveryWarehouse(String deliveryWarehouse) {
		this.deliveryWarehouse = deliveryWarehouse;

	}

	@Override
	public void setIsTruckSale(boolean isTruckSale) {
		// Stored in generalMethodModel, not in a field of this class.
		generalMethodModel.setIsTruckSale(isTruckSale);
	}

	@Override
	public void setFieldOrder(FieldOrder[] fieldOrder) {
		this.fieldOrder = fieldOrder;
	}

	@Override
	public void setGoodsSelectType(GoodsSelectType goodsSelectType) {
		// Holds one selected type, separate from the goodsSelectTypes array set by
		// setGoodsSelectTypes.
		this.goodsSelectType = goodsSelectType;
	}

	@Override
	public void getGoodsByClassify() {
		generalMethodModel.getGoodsByClassify();

	}

	@Override
	public GoodsSelectType[] getGoodsSelectTypes() {
		return goodsSelectTypes;
	}

	@Override
	public String getKeyword() {
		return mKeyword;
	}

	@Override
	public void setKeyword(String mKeyword) {
		this.mKeyword = mKeyword;
	}

	@Override
	public boolean shoppingCartIsShowing() {
		return isShoppingCartShowing;
	}

	@Override
	public List<Billing> getBillings() {
		return billings;
	}

	@Override
	public void shoppingCartListViewAdapterNotifyDataSetChanged(
			List<Billing> billings) {
		// Requires setGoodsListViewAdapter to have supplied the cart adapter first, since
		// shoppingCartAdapter is null until then.
		shoppingCartAdapter.notifyDataSetChanged(billings);
	}

	@Override
	public boolean getIsRecord() {
		return isRecord;
	}

	@Override
	public List<Record> getRecords() {
		return records;
	}

	@Override
	public boolean getIsShowGoodsImage() {
		return isShowGoodsImage;
	}

	@Override
	public boolean getIsShowGoodsSpec() {
		return isShowGoodsSpec;
	}

	@Override
	public int getSetOrderGoodsPriceType() {
		return orderGoodsPriceType;
	}

	@Override
	public BigDecimal getDiscount() {
		return discount;
	}

	@Override
	public boolean getIsFirstShowGoodsCode() {
		return isFirstShowGoodsCode;
	}

	@Override
	public OrderUtils.OrderGoodsQty[] getOrderGoodsQtys() {
		return orderGoodsQtys;
	}

	@Override
	public Billing getBillingToBig(String boxNumber, Object object) {
		// The box, bar and small-unit lookups all delegate to generalMethodModel, passing the
		// caller's object through unchanged.
		return generalMethodModel.getBillingToBig(boxNumber, object);
	}

	@Override
	public Billing getBillingToCenter(String barNumber, Object object) {
		return generalMethodModel.getBillingToCenter(barNumber, object);
	}

	@Override
	public Billing getBillingToSmall(String keyword, Object object) {
		return generalMethodModel.getBillingToSmall(keyword, object);
	}

	@Override
	public void showThreeKeyboard(Billing billing, GoodsVo goodsVo) {
		// Each keyboard method hands the billing and goods item straight to generalMethodModel;
		// this controller keeps no keyboard state.
		generalMethodModel.showThreeKeyboard(billing, goodsVo);

	}

	@Override
	public void showDoubleKeyboard(Billing billing, GoodsVo goodsVo) {
		generalMethodModel.showDoubleKeyboard(billing, goodsVo);
	}

	@Override
	public void showNumberKeyboard(Billing billing, GoodsVo goodsVo) {
		generalMethodModel.showNumberKeyboard(billing, goodsVo);
	}

	@Override
	public boolean getIsBillingReturn() {
		// Unboxes isBillingReturn; see the precondition on that field.
		return isBillingReturn;
	}

	@Override
	public boolean getManualApproveOrderUnnormalPrice() {
		// Unboxes a Boolean set by setManualApproveOrderUnnormalPrice, which must have been called
		// with a non-null value.
		return manualApproveOrderUnnormalPrice;
	}

	@Override
	public boolean getIsRequireReturnReason() {
		return isRequireReturnReason;
	}

	@Override
	public String getApproveOrderUnnormalPriceControl() {
		return approveOrderUnnormalPriceControl;
	}

	@Override
	public boolean getIsPriceControl() {
		// Unboxes isPriceControl, so setIsPriceControl must have stored a non-null value first.
		return isPriceControl;
	}

	@Override
	public void selectLargeImage(ArrayList<String> select) {
		generalMethodModel.selectLageImage(select);
	}

	@Override
	public void removeBilling(Billing billing) {
		// Removes the first element equal to billing from whatever list setBillings last stored;
		// when nothing matches, the list is left unchanged and no error is raised.
		billings.remove(billing);
	}

	@Override
	public void refreshStatusBar() {
		editViewModel.refreshStatusBar();
	}

	@Override
	public boolean getIsAllowNegativeInventory() {
		// This getter and the ones down to getManualApproveOrderModifiedPrice unbox their Boolean
		// fields, so each matching setter must have run with a non-null value.
		return isAllowNegativeInventory;
	}

	@Override
	public boolean getIsAllowSaleNegativeInventory() {
		return isAllowSaleNegativeInventory;
	}

	@Override
	public boolean getIsPriceChangeByluQty() {
		return isPriceChangeByluQty;
	}

	@Override
	public boolean getUseDiscountRate() {
		return useDiscountRate;
	}

	@Override
	public boolean getManualApproveOrderModifiedPrice() {
		return manualApproveOrderModifiedPrice;
	}

	@Override
	public String getApproveOrderModifiedPriceControl() {
		return approveOrderModifiedPriceControl;
	}

	@Override
	public boolean getManualApproveOrderGift() {
		// Unboxes manualApproveOrderGift; setManualApproveOrderGift must have stored a non-null
		// value.
		return manualApproveOrderGift;
	}

	@Override
	public String getApproveOrderGiftControl() {
		return approveOrderGiftControl;
	}

	@Override
	public void setGoodsSaleMode(Goods.SaleMode goodsSaleMode) {
		this.goodsSaleMode = goodsSaleMode;
	}

	@Override
	public GoodsSelectType getmGoodsSelectType() {
		// Returns the single type from setGoodsSelectType, not an element of the array returned by
		// getGoodsSelectTypes.
		return goodsSelectType;
	}


	@Override
	public FieldFilterParameter[] getParams() {
		return mParams;
	}

	@Override
	public FieldOrder[] getFieldOrder() {
		return fieldOrder;
	}

	@Override
	public void notifyGoodsListViewDataSetChanged(List<GoodsVo> goodsVos) {
		// Depends on setGoodsListViewAdapter having stored mBillingAdapter, as do
		// addItemsToGoodsListView and removeGoodsListViewItem.
		mBillingAdapter.notifyDataSetChanged(goodsVos);
	}

	@Override
	public void addItemsToGoodsListView(List<GoodsVo> goodsVos) {
		// Appends to the adapter's current items, whereas notifyGoodsListViewDataSetChanged passes
		// a whole list to the adapter.
		mBillingAdapter.addItems(goodsVos);
	}

	@Override
	public void setPage(int page) {
		// Paging state kept here for the models; within this class only setPage changes it.
		this.page = page;
	}

	@Override
	public int getPage() {
		return page;
	}

	@Override
	public boolean getIsFirst() {
		return isFirst;
	}

	@Override
	public void setIsFirst(boolean isFirst) {
		// Like page, only the setter in this class changes it; it starts as false.
		this.isFirst = isFirst;
	}

	@Override
	public void removeGoodsListViewItem(GoodsVo goodsVo) {
		mBillingAdapter.removeItem(goodsVo);
	}

	@Override
	public void setGoodsListViewAdapter(CommonAdapter<GoodsVo> adapter,
			ShoppingCartAdapter shoppingCartAdapter) {
		// Both adapters are registered together, and every goods-list and cart call above that
		// uses an adapter depends on this having run first.
		this.mBillingAdapter = adapter;
		this.shoppingCartAdapter = shoppingCartAdapter;
	}

	@Override
	public void setDownTitle() {

	}

	@Override
	public void calculateTotal() {

	}

	@Override
	public String getGoodsCategoryLeves() {
		return null;
	}

	@Override
	public String getDeliverWarehouse() {
		return null;
	}

	@Override
	public BaseActivity.BaseFragment getScreenFragment() {
		return null;
	}

	@Override
	public boolean getBillingGoodsQuantityChange() {
		return false;
	}

	@Override
	public void setGoodsSelectTypeByClassifysResult() {

	}

	@Override
	public void setIsScreening(boolean isScreening) {
		
	}

	@Override
	public void setBigTitle() {
		
	}

	@Override
	public void setSmallTitle() {
		
	}

	@Override
	public void setTemporaryAndFinishVisibility() {
		
	}

	@Override
	public void processOnActivityResult(int requestCode, int resultCode, Intent data) {
		
	}

	@Override
	public void showFragment(String screenCode) {
		
	}

	@Override
	public void loadGoodsDataList() {
		
	}

	@Override
	public void loadingDefaultDataAndShowInTheListView() {
		
	}

	@Override
	public void temporaryOrder(boolean isTemporary) {
		// The temporary save itself is done by generalMethodModel; this class only stores the
		// temporary number through setTemporaryNum and returns it from getTemporaryNum.
		generalMethodModel.temporaryOrder(isTemporary);
	}

	@Override
	public int getTemporaryNum() {
		return temporaryNum;
	}

	@Override
	public void setTemporaryNum(int temporaryNum) {
		this.temporaryNum = temporaryNum;
	}

	@Override
	public boolean getIsUseTemporaryDeliveryWarehouse() {
		return isUseTemporaryDeliveryWarehouse;
	}

	@Override
	public void startCart(int position) {
		
	}

}
