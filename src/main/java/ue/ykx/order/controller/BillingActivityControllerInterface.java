/*
 * Declares the operations a billing screen's controller must provide. It covers loading and paging
 * the goods list, including the search keyword and filter parameters, and a shopping cart made of
 * Billing entries that can be looked up by goods uid and converted between big, center and small
 * units. It also covers order, customer and discount access, and many setting flags for approval,
 * inventory, warehouse and display. The getter and setter pairs mean an implementation keeps this
 * state between calls. The interface itself fixes no call order.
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
import ue.ykx.util.OrderUtils;

/**
 * All members are abstract, with no default methods, so any implementing class must supply every
 * one of them, including the near-duplicate truck-sale checks.
 */
public interface BillingActivityControllerInterface {
    //全部品牌|全部分类按钮
    void getGoodsByClassify();
    //切换大标题
    void setBigTitle();
    //切换小标题
    void setSmallTitle();
    //获取大标题内容
    GoodsSelectType[] getGoodsSelectTypes();
    //设置标题搜索内容
    void setGoodsSelectTypes(GoodsSelectType[] goodsSelectTypes);
    //获取小标题内容
    GoodsSelectType getmGoodsSelectType();
    //设置大标题
    void setGoodsSelectType(GoodsSelectType goodsSelectType);
    //赋值给SearchFragment
    void setDownTitle();
    //橙色筛选动画
    void setIsScreening(boolean isScreening);
    //初始化订单类型按钮
    void initOrderButton(boolean isCheckedSaleOrder);
    //下拉上拉更新监听
    void createPullDownAndPullUpMotionListener();
    //通知商品液项目变化
    void notifyGoodsListViewDataSetChanged(List<GoodsVo> records);
    //加载数据异步任务
    void startLoadingData(int mType);
    //设置操作类型
    void setOperationType(int operationType);
    //加载数据异步任务
    void loadingData();
    //加载数据
    void loadingDefaultDataAndShowInTheListView();
    //加载数据
    void loadingBusinessData();
    //创建左划菜单
    void createSwipeMenuCreator();
    //点击左划菜单按钮
    void createSwipeMenuItemOnClickListner();
    //长按商品名,添加商品细节
    void createListViewOnItemLongClickListener();
    //删除购物车的商品
    void removeBilling(Billing mBilling);
    //设置Temporary和Finish按钮的隐藏和显示
    void setTemporaryAndFinishVisibility();
    //开单界面状态栏
    void refreshStatusBar();
    //设置查询结果
    void setRecords(List<Record> records);
    //获取查询结果
    List<Record> getRecords();
    //创建店铺名搜索监听器
    void createSearchBarTextSatausListner();
    //刷新商品列表
    void setGoodsListViewAdapter(CommonAdapter<GoodsVo> goodsListViewAdapter,
                                 ShoppingCartAdapter shoppingCartListViewAdapter);
    //在商品列表后面追加数据
    void addItemsToGoodsListView(List<GoodsVo> goodsVos);
    //去除商品列表数据
    void removeGoodsListViewItem(GoodsVo goodsVo);
    //审核一组key
    void setApproveOrderGiftControl(String approveAll);
    /**
     * Approval controls travel as String values. The gift, modified-price and unnormal-price
     * controls each have a matching String getter declared below.
     */
    void setApproveOrderModifiedPriceControl(String approveAll);
    void setApproveOrderUnnormalPriceControl(String approveAll);
    /**
     * Goes with setManualApproveOrderUnnormalCreditLimit, which takes the manual flag for the same
     * credit-limit case.
     */
    void setApproveOrderUnnormalCreditLimitControl(String approveAll);
    String getApproveOrderGiftControl();
    /**
     * Returns a primitive boolean, while the matching setter takes a boxed Boolean.
     */
    boolean getManualApproveOrderGift();
    boolean getManualApproveOrderModifiedPrice();
    boolean getManualApproveOrderUnnormalPrice();
    /**
     * Takes a boxed Boolean. If an implementation stores it and later unboxes it for
     * getManualApproveOrderGift, a null argument would throw NullPointerException.
     */
    void setManualApproveOrderGift(Boolean record);
    void setManualApproveOrderModifiedPrice(Boolean record);
    void setManualApproveOrderUnnormalPrice(Boolean record);
    String getApproveOrderModifiedPriceControl();
    String getApproveOrderUnnormalPriceControl();
    //允许使用临时配送仓库
    boolean getIsUseTemporaryDeliveryWarehouse();
    //是否允许负库存
    boolean getIsAllowSaleNegativeInventory();
    /**
     * Read independently of getIsAllowSaleNegativeInventory. The two flags have separate setters.
     */
    boolean getIsAllowNegativeInventory();
    //允许负库存销售
    void setIsAllowSaleNegativeInvertory(Boolean record);
    /**
     * A boxed Boolean again, so a null value reaches a primitive getter only through unboxing.
     */
    void setIsAllowNegativeInventory(Boolean record);
    //配送仓库编号
    void setDeliveryWarehouse(String code);
    //临时配送仓库编号
    void setTemporaryDeliveryWarehouse(String code);
    //显示仓库
    void setShowDeliveryWarehouse();
    /**
     * Flag named as it stands. It is read as a primitive and written through
     * setIsPriceChangeByluQty with a boxed Boolean.
     */
    boolean getIsPriceChangeByluQty();
    void setIsPriceChangeByluQty(Boolean record);
    //是首页还是搜索页面
    boolean getIsFirst();
    /**
     * Takes a primitive, unlike most flag setters here, so null cannot be passed.
     */
    void setIsFirst(boolean b);
    /**
     * The temporary count is a plain int, read back through getTemporaryNum.
     */
    void setTemporaryNum(int i);
    int getTemporaryNum();
    /**
     * Takes a primitive boolean choosing between the two behaviours of temporaryOrder.
     */
    void temporaryOrder(boolean is_temporary);
    /**
     * Only reports the cart state as a boolean. Nothing here changes it.
     */
    boolean shoppingCartIsShowing();
    //刷新购物车列表
    void shoppingCartListViewAdapterNotifyDataSetChanged(List<Billing> billings);
    //设置是否允许定位
    void setIsAllowLocation(Boolean record);
    //获取是否暂存
    boolean getIsRecord();
    //是否要求填写退货原因
    boolean getIsRequireReturnReason();
    /**
     * Writes the return-reason flag read by getIsRequireReturnReason, using a boxed Boolean.
     */
    void setIsRequireReturnReason(Boolean record);
    //传参
    void processIntnet(Intent intent);
    //商品分类级别
    String getGoodsCategoryLeves();
    /**
     * Takes the category level as a String, the same type getGoodsCategoryLeves returns.
     */
    void setGoodsCategoryLeves(String goods_category_level);
    /**
     * Returns the nested BaseActivity.BaseFragment type, so callers depend on BaseActivity's inner
     * class.
     */
    BaseActivity.BaseFragment getScreenFragment();
    //显示Fragment
    void showFragment(String tag);
    //获取配送仓库
    String getDeliverWarehouse();
    //开单商品数量是否变化
    boolean getBillingGoodsQuantityChange();
    //设置开单商品数量是否变化
    void setBillingGoodsQuantityChange(boolean billing_goods_quantity_change);
    //设置参数
    void setSettingMap(Map<Setting.Code, Setting> settingMap);
    //处理页面返回结果
    void processOnActivityResult(int requestCode, int resultCode, Intent data);
    //是否优先显示商品编码
    boolean getIsFirstShowGoodsCode();
    //是否使用折扣率
    boolean getUseDiscountRate();
    //设置是否使用折扣率
    void setUseDiscountRate(Boolean record);
    /**
     * An int value. Its meaning is defined by the implementation.
     */
    int getType();
    //设置是否人工审核信用额度异常订单
    void setManualApproveOrderUnnormalCreditLimit(Boolean record);
    //选择大图
    void selectLargeImage(ArrayList<String> pathList);
    //设置是否优先显示商品编码
    void setIsFirstShowGoodsCode(boolean b);
    //获取客户
    Customer getCustomer();
    //得到页数
    int getPage();
    /**
     * Stores the page number. loadingGoodsData takes its page as an explicit argument instead.
     */
    void setPage(int page);
    //点击查询后设计成listview上拉加载数据
    void loadGoodsDataList();
    /**
     * Stores the keyword, which getKeyword returns as a String.
     */
    void setKeyword(String keyword);
    String getKeyword();
    //分页
    void loadingGoodsData(int page);
    /**
     * Pairs with getCustomer above.
     */
    void setCustomer(Customer customer);
    //获取订单
    OrderVo getOrder();
    /**
     * Pairs with getOrder and takes the whole OrderVo.
     */
    void setOrder(OrderVo order);
    //查询过滤参数
    FieldFilterParameter[] getParams();
    //获取订单商品数量
    OrderUtils.OrderGoodsQty[] getOrderGoodsQtys();
    //显示数字键盘
    void showNumberKeyboard(Billing billing, GoodsVo goods);
    //设置订单商品数量
    void setOrderGoodsQtys(OrderUtils.OrderGoodsQty[] orderGoodsQtys);
    //获取折扣
    BigDecimal getDiscount();
    //设置折扣
    void setDiscount(BigDecimal discount);
    //获取账单
    List<Billing> getBillings();
    //设置账单
    void setBillings(List<Billing> billings);
    //按商品获取账单
    Billing getBilling(String goodsUid);
    //获取账单转换大件价格
    Billing getBillingToBig( String goodsUid, Object unitUid);
    //获取账单转换小件价格
    Billing getBillingToSmall( String goodsUid, Object unitUid);
    //获取账单转换中件价格
    Billing getBillingToCenter( String goodsUid, Object unitUid);
    //设置商品销售模式
    void setGoodsSaleMode(Goods.SaleMode saleoMode);
    //计算合计金额
    void calculateTotal();
    //是否退货开单
    boolean getIsBillingReturn();
    //设置是否退货开单
    void setIsBillingReturn(Boolean record);
    //是否车销
    boolean getIsTruckSale();
    /**
     * A second boolean truck-sale query next to getIsTruckSale. An implementation must provide
     * both.
     */
    boolean isTrucSale();
    //设置是否车销
    void setIsTruckSale(boolean b);
    //创建列表适配器
    void createListViewAdapter();
    //排序字段
    void setFieldOrder(FieldOrder[] fieldOrder);
    /**
     * Returns the FieldOrder array given to setFieldOrder. It is an array, so an empty order is a
     * zero-length array or null, depending on the implementation.
     */
    FieldOrder[] getFieldOrder();
    //设置订单商品价格类型
    void setSetOrderGoodsPriceType(int priceType);
    //获取订单商品价格类型
    int getSetOrderGoodsPriceType();
    //进入金额编辑框
    void showDoubleKeyboard(Billing billing, GoodsVo goods);
    //进入第三种键盘
    void showThreeKeyboard(Billing billing, GoodsVo goods);
    //调出购物车
    void startCart(int type);
    /**
     * A primitive flag, paired with getIsShowGoodsSpec.
     */
    void setIsShowGoodsSpec(boolean isShowGoodsSpec);
    /**
     * Reads the goods-spec display flag.
     */
    boolean getIsShowGoodsSpec();
    
    //设置是否显示商品图片
    void setIsShowGoodsImage(boolean isShowGoodsImage);
    /**
     * Reads the image display flag set by setIsShowGoodsImage.
     */
    boolean getIsShowGoodsImage();
    
    //获取是否价格管控
    boolean getIsPriceControl();
    
    //设置是否价格管控
    void setIsPriceControl(Boolean isPriceControl);
    //根据分类结果设置商品选择类型
	void setGoodsSelectTypeByClassifysResult();
}
