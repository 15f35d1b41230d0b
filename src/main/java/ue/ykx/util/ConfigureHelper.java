/*
 * Holds a static map from Code keys to configuration strings and offers typed getters over it.
 * initConfigure has to be called first. Until then, and whenever a key is missing, each getter
 * returns its fixed default: null, false, 0, 2 or 100. Numeric values go through Integer.parseInt,
 * so a non-numeric value throws NumberFormatException. A flag is true only for the exact string
 * "1", and the date-range getters turn the number into a Date counted back from now.
 */
package ue.ykx.util;

import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class ConfigureHelper {

    public enum Code{
        PDA_SearchDateRange,PDA_ReportDateRange,PDA_DataDateRange,PDA_Price_Scale,
        PDA_Qty_Scale,PDA_Money_Scale,PDA_Exit_PWD,Goods_Add_NoBarcode,
        Goods_Add_SaleOrder,Stock_Enough,Order_LowWholeDiscount,Order_Discount_Memory,
        Order_Qty_Memory,Order_Settletype,OrderSearch_SummaryShow,
        //微店
        Microshop_Property_One,Microshop_Property_Two,Microshop_Property_Three,Microshop_Property_Four,
        //货品
        PDA_Goods_Property_One,PDA_Goods_Property_Two,PDA_Goods_Property_Three,PDA_Goods_Property_Four
    }

    /**
     * The caller's map is stored by reference, so later changes to it show up in every getter;
     * null means initConfigure has not run yet.
     */
    private static HashMap<Code,String> configMap;
    public static void initConfigure(HashMap<Code,String> configMap) {
        ConfigureHelper.configMap = configMap;
    }

    /**
     * Counts back the configured number of months from the current time and keeps the time of day.
     * Calendar is lenient by default, so a negative month rolls into the previous year: in
     * February (month 1), a value of "3" sets month -2, which gives December of last year.
     */
    public static Date getPdaSearchDateRange() {
        if (configMap == null) {
            return null;
        }
        String data = configMap.get(Code.PDA_SearchDateRange);
        if (data != null) {
            int month = Integer.parseInt(data);
            Date date = new Date();
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(date);
            calendar.set(Calendar.MONTH, calendar.get(Calendar.MONTH) - month);
            return calendar.getTime();
        }
        return null;
    }

    /**
     * Despite the local name, the value is subtracted from the day of the month, so it counts
     * days. For example, "7" on the 3rd sets day -4, which the lenient calendar resolves to a date
     * seven days back in the previous month.
     */
    public static Date getPdaReportDateRange() {
        if (configMap == null) {
            return null;
        }
        String data = configMap.get(Code.PDA_ReportDateRange);
        if (data != null) {
            int month = Integer.parseInt(data);
            Date date = new Date();
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(date);
            calendar.set(Calendar.DATE, calendar.get(Calendar.DATE) - month);
            return calendar.getTime();
        }
        return null;
    }

    /**
     * Uses the same day-based count as getPdaReportDateRange, read from PDA_DataDateRange.
     */
    public static Date getPdaDataDateRange() {
        if (configMap == null) {
            return null;
        }
        String data = configMap.get(Code.PDA_DataDateRange);
        if (data != null) {
            int month = Integer.parseInt(data);
            Date date = new Date();
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(date);
            calendar.set(Calendar.DATE, calendar.get(Calendar.DATE) - month);
            return calendar.getTime();
        }
        return null;
    }

    /**
     * The three scale getters differ only in their defaults: price and money fall back to 2, and
     * quantity falls back to 0.
     */
    public static int getPdaPriceScale() {
        if (configMap == null) {
            return 2;
        }
        String data = configMap.get(Code.PDA_Price_Scale);
        if (data != null) {
            return Integer.parseInt(data);
        }
        return 2;
    }

    public static int getPdaQtyScale() {
        if (configMap == null) {
            return 0;
        }
        String data = configMap.get(Code.PDA_Qty_Scale);
        if (data != null) {
            return Integer.parseInt(data);
        }
        return 0;
    }

    public static int getPdaMoneyScale() {
        if (configMap == null) {
            return 2;
        }
        String data = configMap.get(Code.PDA_Money_Scale);
        if (data != null) {
            return Integer.parseInt(data);
        }
        return 2;
    }

    /**
     * Returns the stored string without parsing it, or null when it is unset.
     */
    public static String getPdaExitPwd() {
        if (configMap == null) {
            return null;
        }
        return configMap.get(Code.PDA_Exit_PWD);
    }

    /**
     * Any value other than exactly "1", including "true" or " 1", reads as false.
     */
    public static boolean isGoodsAddNoBarcode() {
        if (configMap == null) {
            return false;
        }
        String data = configMap.get(Code.Goods_Add_NoBarcode);
        if ("1".equals(data)) {
            return true;
        }
        return false;
    }

    public static boolean isGoodsAddSaleOrder() {
        if (configMap == null) {
            return false;
        }
        String data = configMap.get(Code.Goods_Add_SaleOrder);
        if ("1".equals(data)) {
            return true;
        }
        return false;
    }

    public static int getStockEnough() {
        if (configMap == null) {
            return 0;
        }
        String data = configMap.get(Code.Stock_Enough);
        if (data != null) {
            return Integer.parseInt(data);
        }
        return 0;
    }

    /**
     * Falls back to 100 both when the map is uninitialised and when the key is absent.
     */
    public static int getOrderLowWholeDiscount() {
        if (configMap == null) {
            return 100;
        }
        String data = configMap.get(Code.Order_LowWholeDiscount);
        if (data != null) {
            return Integer.parseInt(data);
        }
        return 100;
    }

    public static boolean getOrderDiscountMemory() {
        if (configMap == null) {
            return false;
        }
        String data = configMap.get(Code.Order_Discount_Memory);
        if ("1".equals(data)) {
            return true;
        }
        return false;
    }

    public static boolean getOrderQtyMemory() {
        if (configMap == null) {
            return false;
        }
        String data = configMap.get(Code.Order_Qty_Memory);
        if ("1".equals(data)) {
            return true;
        }
        return false;
    }

    /**
     * Splits on commas without trimming, so "a, b" gives "a" and " b", and an empty string gives a
     * one-element list holding "". The list from Arrays.asList is fixed-size, so add or remove
     * throws UnsupportedOperationException.
     */
    public static List<String> getOrderSettletype() {
        if (configMap == null) {
            return null;
        }
        String data = configMap.get(Code.Order_Settletype);
        if (data != null) {
            return Arrays.asList(data.split(","));
        }
        return null;
    }

    public static boolean isOrderSearchSummaryShow() {
        if (configMap == null) {
            return false;
        }
        String data = configMap.get(Code.OrderSearch_SummaryShow);
        if ("1".equals(data)) {
            return true;
        }
        return false;
    }

    /**
     * The four goods-property getters return the stored string unchanged; the Microshop_Property
     * codes have no getter in this class.
     */
    public static String getPdaGoodsPropertyOne() {
        if (configMap == null) {
            return null;
        }
        return configMap.get(Code.PDA_Goods_Property_One);
    }

    public static String getPdaGoodsPropertyTwo() {
        if (configMap == null) {
            return null;
        }
        return configMap.get(Code.PDA_Goods_Property_Two);
    }

    public static String getPdaGoodsPropertyThree() {
        if (configMap == null) {
            return null;
        }
        return configMap.get(Code.PDA_Goods_Property_Three);
    }

    public static String getPdaGoodsPropertyFour() {
        if (configMap == null) {
            return null;
        }
        return configMap.get(Code.PDA_Goods_Property_Four);
    }


}
