/*
 * Turns a finished asynchronous list-load result into a list for a paging screen, plus a flag
 * saying whether more pages may follow. action receives the result and uses getData to pick the
 * list out of whichever known result type arrived. It shows a short toast when a successful load
 * brings nothing, then hands the list and flag to the subclass's callback. Failures go through
 * AsyncTaskUtils, and loadError is called only in refresh mode, so a failed "load more" leaves the
 * screen's earlier content alone. Subclasses must implement callback and may override loadError
 * and getData.
 */
package ue.ykx.util;

import android.content.Context;

import java.util.List;

import org.apache.commons.collections4.CollectionUtils;

import ue.core.bas.asynctask.result.LoadAnnounceMessageListAsyncTaskResult;
import ue.core.bas.asynctask.result.LoadCustomerListAsyncTaskResult;
import ue.core.bas.asynctask.result.LoadCustomerRoutesListAsyncTaskResult;
import ue.core.bas.asynctask.result.LoadCustomerVisitListAsyncTaskResult;
import ue.core.bas.asynctask.result.LoadEnterpriseUserListAsyncTaskResult;
import ue.core.bas.asynctask.result.LoadGoodsAvailablePeriodStockListAsyncTaskResult;
import ue.core.bas.asynctask.result.LoadGoodsCategoryListAsyncTaskResult;
import ue.core.bas.asynctask.result.LoadGoodsListAsyncTaskResult;
import ue.core.bas.asynctask.result.LoadGoodsListForMoveAsyncTaskResult;
import ue.core.bas.asynctask.result.LoadGoodsListForPurchaseAsyncTaskResult;
import ue.core.bas.asynctask.result.LoadGoodsPriceCategoryListAsyncTaskResult;
import ue.core.bas.asynctask.result.LoadGoodsPriceListAsyncTaskResult;
import ue.core.bas.asynctask.result.LoadGoodsStockListAsyncTaskResult;
import ue.core.bas.asynctask.result.LoadInspectionImageListAsyncTaskResult;
import ue.core.bas.asynctask.result.LoadPackagePromotionDetailAsyncTaskResult;
import ue.core.bas.asynctask.result.LoadPackagePromotionListAsyncTaskResult;
import ue.core.bas.asynctask.result.LoadRoutesListAsyncTaskResult;
import ue.core.bas.asynctask.result.LoadSupplierListAsyncTaskResult;
import ue.core.bas.asynctask.result.LoadTimePromotionListAsyncTaskResult;
import ue.core.biz.asynctask.result.LoadCheckStockListAsyncTaskResult;
import ue.core.biz.asynctask.result.LoadFeeCategoryListAsyncTaskResult;
import ue.core.biz.asynctask.result.LoadFeeListAsyncTaskResult;
import ue.core.biz.asynctask.result.LoadHandOverAccountsListAsyncTaskResult;
import ue.core.biz.asynctask.result.LoadHistoryPriceListAsyncTaskResult;
import ue.core.biz.asynctask.result.LoadInnerFeeListAsyncTaskResult;
import ue.core.biz.asynctask.result.LoadMoveListAsyncTaskResult;
import ue.core.biz.asynctask.result.LoadOrderListAsyncTaskResult;
import ue.core.biz.asynctask.result.LoadOweOrderReceivableListAsyncTaskResult;
import ue.core.biz.asynctask.result.LoadOweOrderReceiveListAsyncTaskResult;
import ue.core.biz.asynctask.result.LoadPreReceiptListAsyncTaskResult;
import ue.core.biz.asynctask.result.LoadPurchaseListAsyncTaskResult;
import ue.core.biz.asynctask.result.LoadReceiptListAsyncTaskResult;
import ue.core.biz.asynctask.result.LoadReceivableMoneyListAsyncTaskResult;
import ue.core.biz.asynctask.result.LoadUnApprovedItemListAsyncTaskResult;
import ue.core.biz.asynctask.result.LoadVehicleSchedulingListAsyncTaskResult;
import ue.core.common.asynctask.AsyncTaskCallback;
import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.report.asynctask.result.LoadBrandRankDetailAsyncTaskResult;
import ue.core.report.asynctask.result.LoadBrandRankListAsyncTaskResult;
import ue.core.report.asynctask.result.LoadCarInOutStockListAsyncTaskResult;
import ue.core.report.asynctask.result.LoadCustomerRankListAsyncTaskResult;
import ue.core.report.asynctask.result.LoadFactoryReportDetailAsyncTaskResult;
import ue.core.report.asynctask.result.LoadFeeReportAsyncTaskResult;
import ue.core.report.asynctask.result.LoadFeeReportDetailAsyncTaskResult;
import ue.core.report.asynctask.result.LoadGoodsCategorySaleListAsyncTaskResult;
import ue.core.report.asynctask.result.LoadGoodsSaleTotalListAsyncTaskResult;
import ue.core.report.asynctask.result.LoadInOutStockDetailAsyncTaskResult;
import ue.core.report.asynctask.result.LoadInOutStockTotalAsyncTaskResult;
import ue.core.report.asynctask.result.LoadInnerReportDetailAsyncTaskResult;
import ue.core.report.asynctask.result.LoadSaleCustomerListAsyncTaskResult;
import ue.core.report.asynctask.result.LoadSaleGoodsListAsyncTaskResult;
import ue.core.report.asynctask.result.LoadSaleRankDetailAsyncTaskResult;
import ue.core.report.asynctask.result.LoadSaleRankListAsyncTaskResult;
import ue.core.report.asynctask.result.LoadSalemanRankListAsyncTaskResult;
import ue.ykx.R;

/**
 * 异步加载结果回调适配类
 */
public abstract class ListAsyncTaskCallback<Result extends AsyncTaskResult, T> implements AsyncTaskCallback<Result> {

    /**
     * Used to look up message strings for toasts and errors; it stays null when the
     * single-argument constructor is used.
     */
    protected Context mContext;
    /**
     * 0 means refresh and any other value is treated as load more; it decides which empty-data
     * toast is shown and whether loadError is called on failure.
     */
    protected int loadMode;//(0,刷新;1,加载更多)
    /**
     * When true, an empty successful load shows a toast; it has no effect on how failed loads are
     * handled.
     */
    protected boolean isShowError=true;

    /**
     * Leaves mContext null, so every message lookup in action receives a null Context.
     */
    @Deprecated
    public ListAsyncTaskCallback(int loadMode) {
        this.loadMode = loadMode;
    }

    /**
     * Empty-data toasts stay on by default with this constructor.
     */
    public ListAsyncTaskCallback(Context mContext,int loadMode) {
        this.mContext = mContext;
        this.loadMode = loadMode;
    }

    /**
     * Pass false for isShowError to keep an empty result silent, for example when a screen shows
     * its own empty view instead.
     */
    public ListAsyncTaskCallback(Context mContext,int loadMode,boolean isShowError) {
        this.mContext = mContext;
        this.loadMode = loadMode;
        this.isShowError = isShowError;
    }

    @Override
    public void action(Result result) {
        // Starts at 0 (no more data); only a successful, non-empty page raises it to 1, so every
        // failure path reports 0.
        int _loadMode = 0;
        if(result != null) {
            // Only the SUCCESS status takes the data path; every other status counts as a failure,
            // whatever list the result carries.
            if (result.getStatus() == AsyncTaskResult.SUCCESS) {
                // getData throws for result types it does not know, and that exception leaves
                // action before callback runs.
                List<T> data = getData(result);

                // Both a null and an empty list count as empty here. Example: a refresh returns 20
                // items, so callback gets the 20 items and 1; a later load more returns 0 items,
                // so with isShowError it toasts the no-more-data text and callback gets the empty
                // list and 0.
                if (CollectionUtils.isEmpty(data)) {
                    // The result is passed along with the fallback resource: no_data when
                    // refreshing, no_more_data when loading more.
                    if(isShowError){
                        if (loadMode == 0) {// 刷新
                            ToastUtils.showShort(AsyncTaskUtils.getMessageString(mContext, result, R.string.no_data));
                        } else {// 加载更多
                            ToastUtils.showShort(AsyncTaskUtils.getMessageString(mContext, result, R.string.no_more_data));
                        }
                    }
                } else {
                    // A non-empty page sets the flag to 1 even when it is shorter than a full
                    // page, so the screen learns it has reached the end only when a following load
                    // comes back empty.
                    _loadMode = 1;
                }
                // The success path calls callback here with the list as returned, which may be
                // null, and then returns. The null callback at the end of the method therefore
                // runs only for failures.
                callback(data, _loadMode);
                return;
            } else {
                // Message handling for a failed result is done by AsyncTaskUtils under
                // Common.LOAD; the anonymous callback it receives forwards the error text to this
                // class's loadError only when refreshing.
                AsyncTaskUtils.handleMessage(mContext, result, Common.LOAD, new AsyncTaskUtils.ErrorCallback() {
                    @Override
                    public void loadError(String msg) {
                        if (loadMode == 0) {// 刷新
                            // Qualified with the outer instance because the anonymous
                            // ErrorCallback has its own loadError with the same signature, and an
                            // unqualified call would recurse into itself.
                            ListAsyncTaskCallback.this.loadError(msg);
                        }
                    }
                });
            }
        } else {
            // A null result means nothing came back at all: a refresh screen gets the generic
            // loading_fail text, while load more stays silent.
            if (loadMode == 0) {
                loadError(AsyncTaskUtils.getMessageString(mContext, R.string.loading_fail));
            }
        }
        // Every failure path, with or without a result, ends here with null data and 0, so
        // subclasses must accept a null list.
        callback(null, _loadMode);
    }

    /**
     * The new setting applies from the next call to action.
     */
    public void setShowError(boolean showError){
        isShowError = showError;
    }

    /**
     * 从各个具体的异步加载结果中解析出列表数据
     *
     * @param result 异步加载 result
     * @return 数据列表
     */
    protected List<T> getData(AsyncTaskResult result) {
        // Raw List so each branch can store its own element type. The caller's List<T> receives it
        // through an unchecked conversion, so T must match the element type of the branch that
        // fires, or a ClassCastException appears later when the items are read.
        List data = null;
        // Branches are tested top to bottom and the first instanceof match wins, so a new result
        // type that extends an existing one must be placed above its parent's branch.
        if (result instanceof LoadOrderListAsyncTaskResult) {
            data = ((LoadOrderListAsyncTaskResult) result).getOrders();
        } else if (result instanceof LoadCustomerListAsyncTaskResult){//客户
            data = ((LoadCustomerListAsyncTaskResult) result).getCustomers();
        }else if (result instanceof LoadGoodsListAsyncTaskResult){//商品信息
            data = ((LoadGoodsListAsyncTaskResult) result).getGoodses();
        }else if (result instanceof LoadGoodsCategoryListAsyncTaskResult){//商品分类
            data = ((LoadGoodsCategoryListAsyncTaskResult) result).getGoodsCategories();
        }else if (result instanceof LoadGoodsStockListAsyncTaskResult){//商品库存列表
            data = ((LoadGoodsStockListAsyncTaskResult) result).getGoodsStockVos();
        }else if (result instanceof LoadGoodsAvailablePeriodStockListAsyncTaskResult){//商品库存（带有效期库存）
            data = ((LoadGoodsAvailablePeriodStockListAsyncTaskResult) result).getGoodsAvailablePeriodStockVos();
        }else if (result instanceof LoadCheckStockListAsyncTaskResult){//库存盘点列表
            data = ((LoadCheckStockListAsyncTaskResult) result).getCheckStocks();
        }else if (result instanceof LoadOweOrderReceiveListAsyncTaskResult){//欠条补收
            data = ((LoadOweOrderReceiveListAsyncTaskResult) result).getOweOrderReceives();
        }else if (result instanceof LoadGoodsPriceListAsyncTaskResult){//商品价格记录
            data = ((LoadGoodsPriceListAsyncTaskResult) result).getGoodsPrices();
        }else if (result instanceof LoadFeeCategoryListAsyncTaskResult){//费用项目
            data = ((LoadFeeCategoryListAsyncTaskResult) result).getFeeCategories();
        }else if (result instanceof LoadGoodsPriceCategoryListAsyncTaskResult){//商品价格分类
            data = ((LoadGoodsPriceCategoryListAsyncTaskResult) result).getGoodsPriceCategories();
        }else if (result instanceof LoadFeeListAsyncTaskResult){//费用
            data = ((LoadFeeListAsyncTaskResult) result).getFees();
        }else if (result instanceof LoadReceivableMoneyListAsyncTaskResult){//应收款
            data = ((LoadReceivableMoneyListAsyncTaskResult) result).getReceivableMonies();
        }else if (result instanceof LoadReceiptListAsyncTaskResult){//收款
            data = ((LoadReceiptListAsyncTaskResult) result).getReceipts();
        }else if (result instanceof LoadPreReceiptListAsyncTaskResult){//预收款
            data = ((LoadPreReceiptListAsyncTaskResult) result).getPreReceiptVos();
        }else if (result instanceof LoadEnterpriseUserListAsyncTaskResult){//企业用户
            data = ((LoadEnterpriseUserListAsyncTaskResult) result).getEnterpriseUsers();
        }else if (result instanceof LoadSupplierListAsyncTaskResult){//供应商
            data = ((LoadSupplierListAsyncTaskResult) result).getSuppliers();
        }else if (result instanceof LoadGoodsListForPurchaseAsyncTaskResult){//采购订单对应的商品
            data = ((LoadGoodsListForPurchaseAsyncTaskResult) result).getGoodses();
        }else if (result instanceof LoadPurchaseListAsyncTaskResult){//采购订单
           data = ((LoadPurchaseListAsyncTaskResult) result).getPurchases();
        }else if (result instanceof LoadBrandRankListAsyncTaskResult){//品牌统计
            data = ((LoadBrandRankListAsyncTaskResult) result).getBrandRankVos();
        }else if (result instanceof LoadBrandRankDetailAsyncTaskResult){//品牌统计 品牌明细
            data = ((LoadBrandRankDetailAsyncTaskResult) result).getBrandDetailVos();
        }else if (result instanceof LoadSalemanRankListAsyncTaskResult){//业务员统计
            data = ((LoadSalemanRankListAsyncTaskResult) result).getSalemanRankVos();
        }else if (result instanceof LoadSaleRankListAsyncTaskResult){//销售统计
            data = ((LoadSaleRankListAsyncTaskResult) result).getSaleRankVos();
        }else if (result instanceof LoadSaleRankDetailAsyncTaskResult){//销售统计明细
            data = ((LoadSaleRankDetailAsyncTaskResult) result).getSaleDetailVos();
        }else if (result instanceof LoadCustomerRankListAsyncTaskResult){//客户排行
            data = ((LoadCustomerRankListAsyncTaskResult) result).getCustomerRankVos();
        }else if (result instanceof LoadTimePromotionListAsyncTaskResult){//时段促销活动
            data = ((LoadTimePromotionListAsyncTaskResult) result).getTimePromotions();
        }else if (result instanceof LoadCustomerVisitListAsyncTaskResult){//客户拜访
            data = ((LoadCustomerVisitListAsyncTaskResult) result).getCustomerVisitVos();
        }else if (result instanceof LoadCustomerRoutesListAsyncTaskResult){//某个客户的路线列表
            data = ((LoadCustomerRoutesListAsyncTaskResult) result).getCustomerRoutes();
        }else if (result instanceof LoadRoutesListAsyncTaskResult){//所有路线列表
            data = ((LoadRoutesListAsyncTaskResult) result).getRoutes();
        }else if (result instanceof LoadAnnounceMessageListAsyncTaskResult){//公告列表
            data = ((LoadAnnounceMessageListAsyncTaskResult) result).getMessages();
        }else if (result instanceof LoadCarInOutStockListAsyncTaskResult){//库存流水列表
            data = ((LoadCarInOutStockListAsyncTaskResult) result).getCarInOutStockVos();
        }else if (result instanceof LoadInOutStockTotalAsyncTaskResult){//出入库统计
            data = ((LoadInOutStockTotalAsyncTaskResult) result).getCarInOutStockVos();
        }else if (result instanceof LoadInOutStockDetailAsyncTaskResult){//出入库明细
            data = ((LoadInOutStockDetailAsyncTaskResult) result).getInOutStockDetailVos();
        }else if (result instanceof LoadUnApprovedItemListAsyncTaskResult){//待审批事项列表
            data = ((LoadUnApprovedItemListAsyncTaskResult) result).getUnApprovedItemVos();
        }else if (result instanceof LoadFeeReportAsyncTaskResult){//费用报表
            data = ((LoadFeeReportAsyncTaskResult) result).getFeeReportVos();
        }else if (result instanceof LoadFeeReportDetailAsyncTaskResult){//费用报表明细
            data = ((LoadFeeReportDetailAsyncTaskResult) result).getFeeDetailReportVos();
            }else if (result instanceof LoadInnerReportDetailAsyncTaskResult){//对内费用报表明细
             data = ((LoadInnerReportDetailAsyncTaskResult) result).getFeeDetailReportVos();
        }else if (result instanceof LoadInnerFeeListAsyncTaskResult) {//对内费用列表
            data = ((LoadInnerFeeListAsyncTaskResult) result).getInnerFees();
        }else if (result instanceof LoadFactoryReportDetailAsyncTaskResult){//出厂费用报表明细
            data = ((LoadFactoryReportDetailAsyncTaskResult) result).getFeeDetailReportVos();
        }else if (result instanceof LoadInspectionImageListAsyncTaskResult){//检查图片
            data = ((LoadInspectionImageListAsyncTaskResult) result).getInspectionImages();
        }else if (result instanceof LoadHistoryPriceListAsyncTaskResult){//历史价格
            data = ((LoadHistoryPriceListAsyncTaskResult) result).getHistoryPrices();
        }else if (result instanceof LoadHandOverAccountsListAsyncTaskResult){//移交账列表
            data = ((LoadHandOverAccountsListAsyncTaskResult) result).getHandOverAccounts();
        }else if (result instanceof LoadPackagePromotionListAsyncTaskResult){//套餐促销列表
            data = ((LoadPackagePromotionListAsyncTaskResult) result).getPackagePromotions();
        }else if (result instanceof LoadPackagePromotionDetailAsyncTaskResult){//套餐促销商品明细
            data = ((LoadPackagePromotionDetailAsyncTaskResult) result).getPackagePromotionGoodsDtlVos();
        }else if (result instanceof LoadMoveListAsyncTaskResult){//移库单列表
            data = ((LoadMoveListAsyncTaskResult) result).getMoves();
        }else if (result instanceof LoadGoodsListForMoveAsyncTaskResult){//移库单所用的商品列表
            data = ((LoadGoodsListForMoveAsyncTaskResult) result).getGoodsVoForMoves();
        }else if (result instanceof LoadGoodsSaleTotalListAsyncTaskResult){//按品汇总统计
            data = ((LoadGoodsSaleTotalListAsyncTaskResult) result).getSaleGoodsVos();
        }else if (result instanceof LoadGoodsCategorySaleListAsyncTaskResult){//商品分类统计
            data = ((LoadGoodsCategorySaleListAsyncTaskResult) result).getGoodsCategorySaleVos();
        }else if (result instanceof LoadOweOrderReceivableListAsyncTaskResult){//欠款订单列表
            data = ((LoadOweOrderReceivableListAsyncTaskResult) result).getOrderVos();
        }else if (result instanceof LoadOweOrderReceiveListAsyncTaskResult){//欠条补收列表
            data = ((LoadOweOrderReceiveListAsyncTaskResult) result).getOweOrderReceives();
        }else if (result instanceof LoadVehicleSchedulingListAsyncTaskResult){//车辆调度列表
            data = ((LoadVehicleSchedulingListAsyncTaskResult) result).getVehicleSchedulingVos();
        }else if (result instanceof LoadSaleCustomerListAsyncTaskResult){//销售数据 客户资料统计
            data = ((LoadSaleCustomerListAsyncTaskResult) result).getSaleCustomerVos();
        }else if (result instanceof LoadSaleGoodsListAsyncTaskResult){//销售数据 按品统计
            data = ((LoadSaleGoodsListAsyncTaskResult) result).getSaleGoodsVos();
        }else {
            // Any result type not listed ends here; each new list result type needs a branch
            // above, or a subclass that overrides getData.
            throw new RuntimeException("请到ListAsyncTaskCallback的getData方法中，添加你所需要的异步加载结果类型。");
        }
        // May be null if the matched result's getter returns null; action treats that like an
        // empty list.
        return data;
    }

    /**
     * 异步回调
     *
     * @param data  数据列表
     * @param isNext 是否可以继续加载更多，用于上提加载更多
     *               0 没有更多数据了，也就是说显示到底了。
     *               1 后面还有更多数据，继续加载
     */
    public abstract void callback(List<T> data, int isNext);

    /**
     * 加载错误时，如果是刷新模式，那么执行此方法
     *
     * @param msg 错误消息
     */
    public void loadError(String msg) {
    }
}
