/*
 * Parses server JSON through JSONUtils into report value objects and async task results, then
 * checks the typed fields the screens read. Enum fields take the constant whose name matches the
 * JSON string, and numbers become BigDecimal or Integer. Dates are accepted both as text and as
 * millisecond numbers. The two async task results take a list type string and a JSON array in
 * their constructors, fill only the row list that type selects, and leave the other lists null.
 */
package ue.core.report.vo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.math.BigDecimal;
import java.util.List;

import org.junit.Test;

import ue.core.bas.entity.Account;
import ue.core.bas.entity.Goods;
import ue.core.biz.entity.Order;
import ue.core.common.util.JSONUtils;
import ue.core.report.asynctask.result.LoadCategoryAnalysisReportListsAsyncTaskResult;
import ue.core.report.asynctask.result.LoadCustomerAnalysisReportListsAsyncTaskResult;

public class ReportVoTest {

    /**
     * The report rows keep the server's enum names and dates as the screens' types: sale mode for
     * the unit text, account type for the cash and deposit subtotals, order type for the tags.
     */
    @Test
    public void serverRowsReadIntoTheScreensEnumsAndDates() {
        // The JSON is an array of one row, so get(0) is its only element; saleMode is matched to
        // the Goods.SaleMode constant of the same name.
        CarInOutStockVo stock = JSONUtils.parseArray("[{\"id\":\"g1\",\"name\":\"可乐\",\"saleMode\":\"threeUnitSales\","
                + "\"qty\":30,\"luQty\":24,\"midQty\":6,\"luUnit\":\"箱\",\"midUnit\":\"提\",\"unit\":\"瓶\"}]",
                CarInOutStockVo.class).get(0);
        assertEquals(Goods.SaleMode.threeUnitSales, stock.getSaleMode());
        // compareTo is used because BigDecimal.equals also compares scale, so a parsed 24 with
        // another scale would fail equals while compareTo still returns 0.
        assertEquals(0, new BigDecimal(24).compareTo(stock.getLuQty()));

        // The second account omits receiptMoney and payMoney, so the parse must still succeed
        // without amount fields while its type reads as transfer.
        List<CurCapitalVo> accounts = JSONUtils.parseArray("[{\"accountId\":\"a1\",\"name\":\"现金\",\"type\":\"cash\","
                + "\"receiptMoney\":100.5,\"payMoney\":20,\"balance\":80.5},{\"accountId\":\"a2\",\"name\":\"工行\","
                + "\"type\":\"transfer\",\"balance\":1000}]", CurCapitalVo.class);
        assertEquals(Account.Type.cash, accounts.get(0).getType());
        assertEquals(Account.Type.transfer, accounts.get(1).getType());

        SalesReportDetailListVo journal = JSONUtils.parseObject("{\"code\":\"XS001\",\"type\":\"returnOrder\","
                + "\"orderDate\":\"2024-03-05\",\"outDate\":1709600000000,\"totalMoney\":-12.5}", SalesReportDetailListVo.class);
        assertEquals(Order.Type.returnOrder, journal.getType());
        // outDate arrives as a millisecond number and must keep that exact value, while orderDate
        // arrives as a yyyy-MM-dd string.
        assertEquals(1709600000000L, journal.getOutDate().getTime());
        // Date.getYear counts years from 1900, so the parsed year comes back less 1900.
        assertEquals(2024 - 1900, journal.getOrderDate().getYear());

        SaleTotalOrderDetailVo detail = JSONUtils.parseObject("{\"name\":\"可乐\",\"status\":\"approved\",\"saleQty\":2}",
                SaleTotalOrderDetailVo.class);
        assertEquals(Order.Status.approved, detail.getStatus());
    }

    /**
     * An analysis list is read into the rows of its type only; both promotion kinds share one
     * list, and the unsalable goods list carries its last order date.
     */
    @Test
    public void analysisListTypePicksTheRowClass() {
        // The type string packagePromotion routes the array into the promotion rows, so the fee
        // list stays null.
        LoadCustomerAnalysisReportListsAsyncTaskResult promotions = new LoadCustomerAnalysisReportListsAsyncTaskResult(
                "packagePromotion", "[{\"promotionName\":\"买二送一\",\"endDate\":1709600000000,\"price\":9.9,"
                + "\"saleQty\":3,\"saleMoney\":29.7}]");
        assertEquals("买二送一", promotions.getCustomerAnalysisPromotionVos().get(0).getPromotionName());
        assertEquals(1709600000000L, promotions.getCustomerAnalysisPromotionVos().get(0).getEndDate().getTime());
        assertNull(promotions.getFeeReportVos());

        // With type fee the same constructor fills the fee rows instead, and the promotion list is
        // the one left null.
        LoadCustomerAnalysisReportListsAsyncTaskResult fees = new LoadCustomerAnalysisReportListsAsyncTaskResult(
                "fee", "[{\"name\":\"陈列费\",\"feeMoney\":50,\"totalMoney\":1000,\"feeRate\":5}]");
        assertEquals(0, new BigDecimal(5).compareTo(fees.getFeeReportVos().get(0).getFeeRate()));
        assertNull(fees.getCustomerAnalysisPromotionVos());

        // The unsalable type fills CategoryAnalyseUnsalableVo rows, whose orderDate comes from a
        // millisecond number, and leaves the sale report list null.
        LoadCategoryAnalysisReportListsAsyncTaskResult unsalable = new LoadCategoryAnalysisReportListsAsyncTaskResult(
                "unsalable", "[{\"name\":\"雪碧\",\"noOrderDays\":45,\"orderDate\":1709600000000,\"customerName\":\"张三超市\","
                + "\"orderQty\":2,\"orderMoney\":96,\"luQty\":10,\"qty\":120,\"unit\":\"瓶\"}]");
        CategoryAnalyseUnsalableVo row = unsalable.getCategoryAnalyseUnsalableVos().get(0);
        assertEquals(Integer.valueOf(45), row.getNoOrderDays());
        assertEquals(1709600000000L, row.getOrderDate().getTime());
        assertNull(unsalable.getSaleReportVos());
    }
}
