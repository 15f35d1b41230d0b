/*
 * Keeps one shared instance of each DAO class, created once and looked up by the class's simple
 * name. A static initializer registers the whole fixed list when the class is first used,
 * instantiating each class through its no-argument constructor and putting it in a map. Both
 * getInstance variants pass through getCachedDao, which checks the context, fetches the shared
 * instance and points it at the application context before returning it. Because the instances are
 * shared, the context set by one caller is the one every other holder of that DAO then uses.
 */
package ue.core.common.util;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

import ue.core.common.dao.BaseDao;
import ue.core.exception.CoreRuntimeException;

/**
 * 获取DAO实例辅助类
 */
public final class DaoUtils {
    /**
     * Keyed by simple class name, not full name; written only during class initialization and only
     * read afterwards.
     */
    private static final Map<String, BaseDao> daoCache = new HashMap<String, BaseDao>();

    static {
        // add ue.core DAO into daoCache.
        registerDao(ue.core.bas.dao.CustomerDao.class);
        // Each registration builds its instance at once, so a constructor that throws becomes a
        // CoreRuntimeException, class initialization fails and later uses of DaoUtils fail with
        // it.
        registerDao(ue.core.bas.dao.CustomerVisitDao.class);
        registerDao(ue.core.bas.dao.EnterpriseDao.class);
        registerDao(ue.core.bas.dao.DepartmentDao.class);
        registerDao(ue.core.bas.dao.EnterpriseUserDao.class);
        // Entries come from several packages, but keys leave out the package, so two DAOs sharing
        // a simple name would leave only the later one in the map.
        registerDao(ue.core.sys.dao.AreaDao.class);
        registerDao(ue.core.sys.dao.AppDao.class);
        registerDao(ue.core.bas.dao.GoodsDao.class);
        registerDao(ue.core.bas.dao.GoodsPriceDao.class);
        registerDao(ue.core.bas.dao.GoodsNegotiatedPriceDao.class);
        registerDao(ue.core.bas.dao.SettingDao.class);
        registerDao(ue.core.bas.dao.SupplierDao.class);
        registerDao(ue.core.bas.dao.TimePromotionDao.class);
        registerDao(ue.core.biz.dao.FeeDao.class);
        registerDao(ue.core.biz.dao.OrderDao.class);
        registerDao(ue.core.biz.dao.PurchaseDao.class);
        registerDao(ue.core.biz.dao.ReceiptDao.class);
        registerDao(ue.core.report.dao.ReportDao.class);
        registerDao(ue.core.report.dao.SaleTotalDao.class);
        registerDao(ue.core.report.dao.BrandRankDao.class);
        registerDao(ue.core.report.dao.SaleRankDao.class);
        registerDao(ue.core.report.dao.CustomerRankDao.class);
        registerDao(ue.core.report.dao.SalemanRankDao.class);
        registerDao(ue.core.sys.dao.FeedbackDao.class);
        registerDao(ue.core.bas.dao.WarehouseDao.class);
        registerDao(ue.core.bas.dao.EnterpriseUserSettingDao.class);
        registerDao(ue.core.report.dao.SaleReportDao.class);
        registerDao(ue.core.report.dao.ReceiptReportDao.class);
        registerDao(ue.core.report.dao.StockReportDao.class);
        registerDao(ue.core.report.dao.ReturnReportDao.class);
        registerDao(ue.core.report.dao.ConcurrentComparisonDao.class);
        registerDao(ue.core.report.dao.TargetCompletionDao.class);
        registerDao(ue.core.report.dao.CustomerReceivableAndDebtReportDao.class);
        registerDao(ue.core.report.dao.CarInOutStockDao.class);
        registerDao(ue.core.report.dao.BillingRateDao.class);
        registerDao(ue.core.bas.dao.ImageDao.class);
        registerDao(ue.core.biz.dao.UnApprovedItemDao.class);
        registerDao(ue.core.bas.dao.AnnounceMessageDao.class);
        registerDao(ue.core.report.dao.FeeReportDao.class);
        registerDao(ue.core.bas.dao.InspectionImageDao.class);
        registerDao(ue.core.report.dao.BillingTotalDao.class);
        registerDao(ue.core.report.dao.ReceivableTotalDao.class);
        registerDao(ue.core.report.dao.ReceiptTotalDao.class);
        registerDao(ue.core.report.dao.OverdueAccountReportDao.class);
        registerDao(ue.core.report.dao.TruckSaleReportDao.class);
        registerDao(ue.core.biz.dao.HandOverAccountsDao.class);
        registerDao(ue.core.report.dao.ManageReportDao.class);
        registerDao(ue.core.bas.dao.PackagePromotionDao.class);
        registerDao(ue.core.bas.dao.SettlementDao.class);
        registerDao(ue.core.biz.dao.PreReceiptDao.class);
        registerDao(ue.core.biz.dao.MoveDao.class);
        registerDao(ue.core.report.dao.FactoryFeeReportDao.class);
        registerDao(ue.core.report.dao.InnerFeeReportDao.class);
        registerDao(ue.core.bas.dao.ReturnReasonDao.class);
        registerDao(ue.core.bas.dao.GoodsPriceCategoryDao.class);
        registerDao(ue.core.biz.dao.AccountBalanceDao.class);
        registerDao(ue.core.report.dao.PurchaseRateDao.class);
        registerDao(ue.core.report.dao.PreReceiptReportDao.class);
        registerDao(ue.core.report.dao.GoodsSaleTotalDao.class);
        registerDao(ue.core.report.dao.CustomerAnalysisDao.class);
        registerDao(ue.core.bas.dao.GoodsStockDao.class);
        registerDao(ue.core.biz.dao.MapLocationDao.class);
        registerDao(ue.core.report.dao.GoodsCategorySaleDao.class);
        registerDao(ue.core.biz.dao.CheckStockDao.class);
        registerDao(ue.core.bas.dao.RoleAppPermissionDao.class);
        registerDao(ue.core.biz.dao.OweOrderReceiveDao.class);
        registerDao(ue.core.biz.dao.InnerFeeDao.class);
        registerDao(ue.core.bas.dao.AccountDao.class);
        registerDao(ue.core.bas.dao.BillCodeDao.class);
        registerDao(ue.core.biz.dao.TemporaryOrderDao.class);
        registerDao(ue.core.report.dao.CommissionCalculateTotalDao.class);
        registerDao(ue.core.bas.dao.GiftTypeDao.class);
        registerDao(ue.core.biz.dao.VehicleSchedulingDao.class);
        registerDao(ue.core.report.dao.DeliveryReportDao.class);
        registerDao(ue.core.biz.dao.DeliveryAccountsDao.class);
        registerDao(ue.core.biz.dao.OrderPlacingDao.class);
        registerDao(ue.core.report.dao.InOutStockTotalDao.class);
        registerDao(ue.core.biz.dao.InnerPreReceiptDao.class);
        registerDao(ue.core.report.dao.CategoryAnalyseDao.class);
        registerDao(ue.core.report.dao.CurCapitalDao.class);
        registerDao(ue.core.bas.dao.NoticeDao.class);
        registerDao(ue.core.report.dao.SalesReportDao.class);
        registerDao(ue.core.biz.dao.BorrowInOutDao.class);
        registerDao(ue.core.report.dao.BrandAnalysisDao.class);
        registerDao(ue.core.report.dao.GoodsAnalysisDao.class);
        registerDao(ue.core.report.dao.SalemanAnalysisDao.class);
        registerDao(ue.core.bas.dao.NoticeExistDao.class);
        registerDao(ue.core.bas.dao.DeleteNoticeDao.class);
        registerDao(ue.core.bas.dao.ActivityRecordDao.class);
        registerDao(ue.core.report.dao.BusinessAnalysisDao.class);
        registerDao(ue.core.report.dao.BusinessAnalysisSaleDetailDao.class);
        registerDao(ue.core.report.dao.BusinessAnalysisFinanceListDao.class);
        registerDao(ue.core.report.dao.BusinessAnalysisStockListDao.class);
        registerDao(ue.core.report.dao.BusinessAnalysisStockRateDetailListDao.class);
        // A DAO not added to this list is never created here, and lookups for it return null.
        registerDao(ue.core.report.dao.PurchaseOrdersDao.class);
    }

    /**
     * no constructor.
     */
    private DaoUtils() {

    }

    /**
     * 返回DAO实例.
     *
     * @param context  应用上下文
     * @param daoClass Dao class
     * @param <T>      Dao泛型
     * @return Dao实例
     */
    public static <T extends BaseDao> T getInstance(Context context,
                                                    Class<T> daoClass) {
        // A null class is rejected here because getSimpleName would otherwise throw a
        // NullPointerException. The lookup goes by simple name only, e.g. OrderDao.class becomes
        // the key "OrderDao", and the unchecked cast assumes the instance stored under that key is
        // of the requested type.
        if (daoClass == null) {
            throw new CoreRuntimeException("Dao class is null.");
        }

        //noinspection unchecked
        return (T) getCachedDao(context, daoClass.getSimpleName());
    }

    /**
     * 返回DAO实例.
     *
     * @param context      应用上下文
     * @param daoClassName Dao class name
     * @return Dao实例
     */
    public static BaseDao getInstance(Context context, String daoClassName) {
        // The string must match a registered simple name exactly, e.g. "OrderDao"; a full name
        // such as ue.core.biz.dao.OrderDao is not found and yields null.
        if (daoClassName == null) {
            throw new CoreRuntimeException("Dao class name is null.");
        }

        return getCachedDao(context, daoClassName);
    }

    /**
     * Return a cached dao by name.
     *
     * @param context      应用上下文
     * @param daoClassName Dao class name
     * @return Dao实例
     */
    private static BaseDao getCachedDao(Context context, String daoClassName) {
        // Checked before the lookup, so a null context fails even for a name that is not
        // registered.
        if (context == null) {
            throw new CoreRuntimeException("Context is null.");
        }

        // Returns null for an unregistered name instead of throwing.
        BaseDao dao = daoCache.get(daoClassName);
        if (dao != null) {
            // Stores the application context rather than the one passed in, so the shared DAO
            // keeps a reference with application lifetime; each call overwrites the context on the
            // single shared instance.
            dao.setContext(context.getApplicationContext());
        }
        return dao;
    }

    /**
     * Register Dao into daoCache.
     *
     * @param daoClass Dao class
     */
    private static void registerDao(Class<? extends BaseDao> daoClass) {
        // The simple name becomes the key, which is what both getInstance variants look up.
        String daoName = daoClass.getSimpleName();

        BaseDao dao;
        try {
            // Needs an accessible no-argument constructor; reflection failures are checked
            // exceptions, so they are caught and rethrown unchecked.
            dao = daoClass.newInstance();
        } catch (Exception e) {
            throw new CoreRuntimeException(e);
        }
        // put replaces any earlier entry stored under the same key.
        daoCache.put(daoName, dao);
    }
}
