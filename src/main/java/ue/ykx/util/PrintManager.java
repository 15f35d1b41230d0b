/*
 * Builds receipt text for orders, daily hand-over and truck-sale reports, transfer slips, stock
 * lists, borrow and return slips and pre-receipt slips, and sends it to a Bluetooth printer
 * through one static BluetoothService. init must run first: it stores the Context used for
 * strings, preferences and user lookups, and it creates the service bound to bluetoothHandler.
 * Each print method builds a title block and a body block with the PrintFormatUtils font and
 * alignment commands, stores the body in the static mMsg, and sends both as GBK only while
 * connected is true. Otherwise the body waits in mMsg, and bluetoothHandler flushes it when the
 * link comes up. Template order printing can also fetch head and tail images on worker threads,
 * and mHandler prints them with their captions once each file is saved.
 */
package ue.ykx.util;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.networkbench.agent.impl.instrumentation.NBSBitmapFactoryInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.time.FastDateFormat;

import ue.core.biz.entity.BorrowInOut;
import ue.core.biz.entity.HandOverPayAccounts;
import ue.core.biz.entity.Move;
import ue.core.biz.entity.Order;
import ue.core.biz.vo.BorrowInOutDtlVo;
import ue.core.biz.vo.MoveDtlVo;
import ue.core.biz.vo.OrderDtlVo;
import ue.core.biz.vo.OrderVo;
import ue.core.biz.vo.PreReceiptVo;
import ue.core.common.constant.Urls;
import ue.core.common.util.DateFormatUtils;
import ue.core.common.util.DateUtils;
import ue.core.common.util.NetworkUtils;
import ue.core.common.util.JSONUtils;
import ue.core.common.util.NumberFormatUtils;
import ue.core.common.util.NumberUtils;
import ue.core.common.util.ObjectUtils;
import ue.core.common.util.PrincipalUtils;
import ue.core.common.util.SharedPreferencesUtils;
import ue.core.report.vo.CarInOutStockVo;
import ue.core.report.vo.ReceiptTotalOrderVo;
import ue.core.report.vo.SaleGoodsVo;
import ue.core.report.vo.SaleTotalOrderVo;
import ue.core.report.vo.TruckSaleReportVo;
import ue.ykx.R;
import ue.ykx.print.BluetoothService;

/**
 * 打印管理类，提供蓝牙连接、断开、打印等功能.
 */
@NBSInstrumented
public class PrintManager {

    /**
     * Created by init and set to null by release. The send paths check both connected and this
     * field before writing to the printer.
     */
    private static BluetoothService bluetoothService;
    /**
     * Body text waiting to be printed. Each print method overwrites it, and it is set to null
     * right after a successful send. While no printer is connected it stays set, and
     * bluetoothHandler sends it on STATE_CONNECTED. The image captions in mHandler and
     * buildOrderPrint are appended to whatever is still pending here.
     */
    private static String mMsg;
    /**
     * Used only by the giftType detail key, which right-aligns the gift type in ROW_LENGTH - 2 =
     * 44 columns.
     */
    private static final int ROW_LENGTH = 46;
    /**
     * A one-shot listener stored by connect. bluetoothHandler calls it with the connection result
     * once and then sets it to null, so a later state change does not call it again.
     */
    private static PrintCallback printCallback;
    private static Context context;
    public static final int REQUEST_CONNECT_DEVICE = 10;
    public static final int REQUEST_ENABLE_BT = 20;
    /**
     * Only bluetoothHandler changes this flag: it becomes true on STATE_CONNECTED and false on
     * MESSAGE_CONNECTION_LOST. Every send in the print methods checks it, so a false value turns a
     * print into a pending mMsg.
     */
    private static boolean connected = false;
    /**
     * Filled from the template's picture list in buildOrderPrint. A URL is SCHEME_AUTHORITY plus
     * the braced path, and its file name is the last path segment plus ".jpg". mHandler compares
     * the file name carried by each save message against these two names to choose the head or
     * tail branch.
     */
    private static String headImageFileName, tailImageFileName, headImageUrl, tailImageUrl;
    /**
     * Set either by a download thread through returnBitMap or by decoding a cached file. mHandler
     * reads them after the save message arrives, so each must be assigned before saveBitmap posts
     * its message.
     */
    private static Bitmap headBitmap, tailBitmap;
    /**
     * Caption text printed under the head and tail images. buildOrderPrint creates fresh builders
     * on every run. Two newlines are appended to each before it is sent.
     */
    private static StringBuilder headTextBuilder, tailTextBuilder;
    /**
     * Cache locations for the head and tail images under the external-storage images folder. An
     * existing file skips the download and is printed at once.
     */
    private static File file, tailImageFile;
    /**
     * `headImageCount` counts save completions reported to `mHandler`, which picks the head or
     * tail image by the saved file name. `textLineCount` counts the text lines in the
     * `picture` array: the first goes to the head text and the second to the tail text.
     * `buildOrderPrint` resets both to zero each time it runs.
     */
    private static int headImageCount, textLineCount;
    /**
     * Handles the image-save messages: what 0 carries the saved file name in obj, 1 shows a
     * failure toast, and 2 shows a start toast. The no-arg Handler constructor binds to the looper
     * of the thread that first loads this class, so its code runs there rather than on the
     * download threads.
     */
    private static Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    ToastUtils.showLong("图片保存成功");
                    // Worked case with head and tail both named x.jpg: the first save makes
                    // headImageCount 1 and takes the head branch. The second save makes it 2, and
                    // because the names are equal the head test fails, so the tail branch prints
                    // tailBitmap.
                    headImageCount++;
                    // The saved file name tells which image finished, so the head and tail
                    // downloads may complete in either order; one file for both serves the head first.
                    if (StringUtils.equals((String) msg.obj, headImageFileName)
                            && (headImageCount == 1 || !StringUtils.equals(headImageFileName, tailImageFileName))) {
                        // The image goes out before its caption. The caption is then joined to any
                        // unsent mMsg so that body text still pending is printed ahead of it.
                        if (connected && bluetoothService != null) bluetoothService.sendMessageImage(headBitmap);
                        headTextBuilder.append("\n");
                        headTextBuilder.append("\n");
                        mMsg = StringUtils.defaultString(mMsg) + headTextBuilder.toString();
                        if (connected && bluetoothService != null) {
                            bluetoothService.sendMessage(mMsg, "GBK");
                            // Clearing the pending text after a send keeps a later STATE_CONNECTED
                            // from printing it a second time.
                            mMsg = null;
                        }
                    } else if (StringUtils.equals((String) msg.obj, tailImageFileName)) {
                        if (connected && bluetoothService != null) bluetoothService.sendMessageImage(tailBitmap);
                        tailTextBuilder.append("\n");
                        tailTextBuilder.append("\n");
                        mMsg = StringUtils.defaultString(mMsg) + tailTextBuilder.toString();
                        if (connected && bluetoothService != null) {
                            bluetoothService.sendMessage(mMsg, "GBK");
                            mMsg = null;
                        }
                    }
                    break;
                case 1:
                    ToastUtils.showLong("图片保存失败");
                    break;
                case 2:
                    ToastUtils.showLong("开始保存图片...");
            }
        }
    };
    private static final Handler bluetoothHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // arg1 carries the new connection state from BluetoothService.
                case BluetoothService.MESSAGE_STATE_CHANGE: // 连接状态变化
                    switch (msg.arg1) {
                        case BluetoothService.STATE_CONNECTED: // 已连接
                            // On connect, only the pending body is flushed. The title block of a
                            // print made while disconnected was never stored, so it is not
                            // printed. The callback then reports success once and is dropped.
                            connected = true;
                            ToastUtils.showShort(R.string.connect_successful);
                            if (StringUtils.isNotEmpty(mMsg)) {
                                bluetoothService.sendMessage(mMsg, "GBK");
                                mMsg = null;
                            }
                            if (printCallback != null) {
                                printCallback.callback(true);
                                printCallback = null;
                            }
                            break;
                        case BluetoothService.STATE_CONNECTING: // 正在连接
                            ue.core.common.util.LogUtils.d("蓝牙调试", "正在连接.....");
                            break;
                        case 1:
                        case BluetoothService.STATE_NONE:
                            ue.core.common.util.LogUtils.d("蓝牙调试", "等待连接.....");
                            break;
                    }
                    break;
                case BluetoothService.MESSAGE_CONNECTION_LOST: // 连接断开
                    // Marks the link as down so later prints are held in mMsg. Any waiting connect
                    // callback is told false.
                    connected = false;
                    if (printCallback != null) {
                        printCallback.callback(false);
                        printCallback = null;
                    }
                    ToastUtils.showShort(R.string.device_connection_was_lost);
                    break;
                // A failed connect does not change connected. It reports false to the waiting
                // callback and shows a toast.
                case BluetoothService.MESSAGE_CONNECT_FAILED: // 无法连接
                    if (printCallback != null) {
                        printCallback.callback(false);
                        printCallback = null;
                    }
                    ToastUtils.showLong(R.string.unable_to_connect_device);
                    break;
            }
        }
    };

    /**
     * Must be called before any other method, because the print methods read context for
     * resources, preferences and user data. Each call replaces the service with a new one bound to
     * bluetoothHandler.
     */
    public static void init(Context cxt) {
        context = cxt;
        bluetoothService = new BluetoothService(cxt, bluetoothHandler);
    }

    /**
     * Returns true when Bluetooth is already on. Otherwise it starts the system enable request
     * with REQUEST_ENABLE_BT and returns false, so the caller has to retry once the activity
     * result arrives.
     */
    public static boolean isEnable(Activity activity) {
        if (!bluetoothService.isBTopen()) {
            Intent enableIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            activity.startActivityForResult(enableIntent, REQUEST_ENABLE_BT);
            return false;
        }
        return true;
    }

    /**
     * A null order prints nothing. Otherwise the order is printed with no merged order, as many
     * times as the copy setting asks.
     */
    public static void printOrder(Map<String, Object> printFormatModel, OrderVo order, List<OrderDtlVo> orderDtls) {
        if (order == null) return;
        printOrderWithCopies(printFormatModel, order, orderDtls, null, null);
    }

    /**
     * Prints a main order together with a second order whose details form another section and
     * whose totals are added in. The method returns if either order is null.
     */
    public static void printMixOrder(Map<String, Object> printFormatModel, OrderVo order, List<OrderDtlVo> orderDtls,
                                     OrderVo inOrder, List<OrderDtlVo> inOrderDtls) {

        if ((inOrder == null) | (order == null)) return;
        printOrderWithCopies(printFormatModel, order, orderDtls, inOrder, inOrderDtls);
    }

    /**
     * Reads the copy count from the "user" preferences key "print_num", default 1. A count of 3
     * builds and sends the receipt three times, and 0 or less prints nothing. A non-empty template
     * map selects buildOrderPrint. Otherwise the fixed layout is used, and a merged order with
     * details is printed as a second, separate receipt.
     */
    private static void printOrderWithCopies(
            Map<String, Object> printFormatModel,
            OrderVo order, List<OrderDtlVo> orderDtls,
            OrderVo inOrder, List<OrderDtlVo> inOrderDtls) {
        int count = SharedPreferencesUtils.getInt(context, "user", "print_num", 1);
        for (int i = 0; i < count; i++) {
            if (printFormatModel != null && printFormatModel.size() > 0)
                buildOrderPrint(printFormatModel, order, orderDtls, inOrder, inOrderDtls);
            else {
                if (inOrder != null && CollectionUtils.isNotEmpty(inOrderDtls)) {
                    defaultPrintOrderMode(order, orderDtls);
                    defaultPrintOrderMode(inOrder, inOrderDtls);
                } else defaultPrintOrderMode(order, orderDtls);
            }
        }
    }

    /**
     * Renders an order from a print template whose "title", "head", "detail" and "foot" entries
     * are arrays of tokens. A token is either a keyword replaced by order data or literal text
     * printed as is, and "n" means a newline. "n" tokens are written back as "\n" in the template
     * arrays themselves, so the map stays changed for later copies. An optional "picture" array
     * adds images and captions after the text.
     */
    private static void buildOrderPrint(Map<String, Object> printFormatModel,
                                        OrderVo order, List<OrderDtlVo> orderDtls,
                                        OrderVo inOrder, List<OrderDtlVo> inOrderDtls) {
        // Resets the shared image and caption state so that one copy's captions, pending text and
        // counters do not carry into the next.
        headTextBuilder = new StringBuilder();
        tailTextBuilder = new StringBuilder();
        mMsg = null;
        headImageCount = 0;
        textLineCount = 0;
        //打印标题
        StringBuilder titleMsg = new StringBuilder();
        // The title block uses size command 1, bold command 0 and alignment command 1. The body
        // starts below with size 0, bold 1 and alignment 0.
        titleMsg.append(PrintFormatUtils.getFontSizeCmd(1));
        titleMsg.append(PrintFormatUtils.getFontBoldCmd(0));
        titleMsg.append(PrintFormatUtils.getAlignCmd(1));
        // Every title entry, including one converted to a newline, is followed by a label chosen
        // by order type and a newline. For example, a title of ["X"] on a return order prints X,
        // then the returned-order label, then a newline. The finished owe-goods test must come
        // before the plain owe-goods test, or finished orders would get the owe-goods label
        // instead of the delivery label.
        JSONArray title = (JSONArray) printFormatModel.get("title");
        if (CollectionUtils.isNotEmpty(title)) {
            for (int i = 0; i < title.size(); i++) {
                if (title.get(i).equals("n")) title.set(i, "\n");
                if (order != null && order.getType() != null && order.getType().equals(Order.Type.returnOrder)) {
                    titleMsg.append(title.get(i));
                    titleMsg.append(context.getString(R.string.order_category_returned));
                    titleMsg.append("\n");
                } else if (order != null && order.getType() != null && order.getType().equals(Order.Type.oweGoodsOrder)
                        && order.getStatus() != null && order.getStatus().equals(Order.Status.finished)) {
                    titleMsg.append(title.get(i));
                    titleMsg.append(context.getString(R.string.order_deliver_goods));
                    titleMsg.append("\n");
                } else if (order != null && order.getType() != null && order.getType().equals(Order.Type.deliveryGoodsOrder)) {
                    titleMsg.append(title.get(i));
                    titleMsg.append(context.getString(R.string.order_deliver_goods));
                    titleMsg.append("\n");
                } else if (order != null && order.getType() != null && order.getType().equals(Order.Type.oweGoodsOrder)) {
                    titleMsg.append(title.get(i));
                    titleMsg.append(context.getString(R.string.order_category_oweGoods));
                    titleMsg.append("\n");
                } else if (order != null && order.getType() != null && order.getType().equals(Order.Type.allowancesOrder)) {
                    titleMsg.append(title.get(i));
                    titleMsg.append(context.getString(R.string.order_category_allowanced));
                    titleMsg.append("\n");
                } else {
                    titleMsg.append(title.get(i));
                    titleMsg.append(context.getString(R.string.salesman_order));
                    titleMsg.append("\n");
                }
            }
        }
        // This local builder hides the static mMsg. The finished text is copied into
        // PrintManager.mMsg only at the end.
        StringBuilder mMsg = new StringBuilder();
        mMsg.append(PrintFormatUtils.getFontSizeCmd(0));
        mMsg.append(PrintFormatUtils.getFontBoldCmd(1));
        mMsg.append(PrintFormatUtils.getAlignCmd(0));
        //打印头部
        JSONArray head = (JSONArray) printFormatModel.get("head");
        if (CollectionUtils.isNotEmpty(head)) {
            for (int i = 0; i < head.size(); i++) {
                if (head.get(i).equals("n")) head.set(i, "\n");
                // For a merged print the two codes are joined as main/merged and end the line. For
                // example, codes A1 and B2 give "A1/B2" and a newline.
                if (head.get(i).equals("orderCode")) {
                    if (inOrder != null) {
                        mMsg.append(StringUtils.trimToEmpty(order.getCode()) + "/" + inOrder.getCode() + "\n");
                    } else {
                        mMsg.append(StringUtils.trimToEmpty(order.getCode()));
                    }
                } else if (head.get(i).equals("orderCustomer")) {
                    mMsg.append(StringUtils.trimToEmpty(order.getCustomerName()));
                } else if (head.get(i).equals("orderCustomerCode")) {
                    mMsg.append(StringUtils.trimToEmpty(order.getCustomerCode()));
                } else if (head.get(i).equals("orderCustomerMobile")) {
                    mMsg.append(StringUtils.trimToEmpty(order.getCustomerMobile()));
                } else if (head.get(i).equals("orderCustomerPhone")) {
                    mMsg.append(StringUtils.trimToEmpty(order.getCustomerPhone()));
                } else if (head.get(i).equals("orderCustomerAddress")) {
                    mMsg.append(StringUtils.trimToEmpty(order.getCustomerAddress()));
                } else if (head.get(i).equals("orderCustomerPreReceiptBalance")) {
                    // Money values are formatted with grouping at
                    // FieldLengthLimit.UNIT_PRICE_SCALE decimal places.
                    mMsg.append(NumberFormatUtils.formatToGroupDecimal(order.getPreReceiptBalance(), FieldLengthLimit.UNIT_PRICE_SCALE));
                } else if (head.get(i).equals("orderDate")) {
                    mMsg.append(DateFormatUtils.format(order.getOrderDate()));
                } else if (head.get(i).equals("orderDateTime")) {
                    mMsg.append(DateFormatUtils.format(order.getOrderDate(), FastDateFormat.getInstance("yyyy-MM-dd HH:mm")));
                } else if (head.get(i).equals("outDate")) {
                    mMsg.append(DateFormatUtils.format(order.getShipDate()));
                } else if (head.get(i).equals("orderOperator")) {
                    mMsg.append(StringUtils.trimToEmpty(order.getOperatorName()));
                } else if (head.get(i).equals("orderOperatorAndMobile")) {
                    mMsg.append(StringUtils.trimToEmpty(order.getOperatorName()));
                    if (StringUtils.isNotEmpty(order.getSalesmanPhone())) {
                        mMsg.append("(");
                        mMsg.append(StringUtils.trimToEmpty(order.getSalesmanPhone()));
                        mMsg.append(")");
                    } else if (StringUtils.isNotEmpty(PrincipalUtils.getMobile(context))) {
                        mMsg.append("(");
                        mMsg.append(StringUtils.trimToEmpty(PrincipalUtils.getMobile(context)));
                        mMsg.append(")");
                    }
                    mMsg.append("  ");
                } else if (head.get(i).equals("operatorDepartment")) {
                } else if (head.get(i).equals("orderDeliveryWarehouse")) {
                    mMsg.append(StringUtils.trimToEmpty(order.getDeliveryWarehouse()));
                } else if (head.get(i).equals("orderRemark")) {
                    mMsg.append(StringUtils.trimToEmpty(order.getRemark()));
                } else if (head.get(i).equals("billMaker")) {
                    mMsg.append(StringUtils.trimToEmpty(order.getOperatorName()));
                } else if (head.get(i).equals("totalMoney")) {
                    // When a merged order exists, each total adds its value to the main order's
                    // value before formatting. This also applies to the qty, receivable, receipt
                    // and debt keys below.
                    if (inOrder != null) {
                        mMsg.append(NumberFormatUtils.formatToGroupDecimal(NumberUtils.add(order.getTotalMoney(), inOrder.getTotalMoney()), FieldLengthLimit.UNIT_PRICE_SCALE));
                    } else {
                        mMsg.append(NumberFormatUtils.formatToGroupDecimal(order.getTotalMoney(), FieldLengthLimit.UNIT_PRICE_SCALE));
                    }
                } else if (head.get(i).equals("totalQty")) {
                    if (inOrder != null) {
                        mMsg.append(NumberFormatUtils.formatToGroupDecimal(NumberUtils.add(order.getTotalQty(), inOrder.getTotalQty())));
                    } else {
                        mMsg.append(NumberFormatUtils.formatToGroupDecimal(order.getTotalQty()));
                    }
                } else if (head.get(i).equals("receivableMoney")) {
                    if (inOrder != null) {
                        mMsg.append(NumberFormatUtils.formatToGroupDecimal(NumberUtils.add(order.getReceivableMoney(), inOrder.getReceivableMoney()), FieldLengthLimit.UNIT_PRICE_SCALE));
                    } else {
                        mMsg.append(NumberFormatUtils.formatToGroupDecimal(order.getReceivableMoney(), FieldLengthLimit.UNIT_PRICE_SCALE));
                    }
                } else if (head.get(i).equals("receiptMoney")) {
                    if (inOrder != null) {
                        mMsg.append(NumberFormatUtils.formatToGroupDecimal(NumberUtils.add(order.getReceiptMoney(), inOrder.getReceiptMoney()), FieldLengthLimit.UNIT_PRICE_SCALE));
                    } else {
                        mMsg.append(NumberFormatUtils.formatToGroupDecimal(order.getReceiptMoney(), FieldLengthLimit.UNIT_PRICE_SCALE));
                    }
                } else if (head.get(i).equals("debtMoney")) {
                    if (inOrder != null) {
                        mMsg.append(NumberFormatUtils.formatToGroupDecimal(NumberUtils.add(order.getDebtMoney(), inOrder.getDebtMoney()), FieldLengthLimit.UNIT_PRICE_SCALE));
                    } else {
                        mMsg.append(NumberFormatUtils.formatToGroupDecimal(order.getDebtMoney(), FieldLengthLimit.UNIT_PRICE_SCALE));
                    }
                } else if (head.get(i).equals("receivableRMBMoney")) {

                } else if (head.get(i).equals("preferential")) {

                } else if (head.get(i).equals("discount")) {

                } else {
                    mMsg.append(head.get(i));
                }
            }
        }

        // These running totals cover both detail lists. The foot keys preTotalMoney,
        // preTotalMoneyAddGift, totalLuQtyQty, receivableMoneys, discount and discounts read them,
        // so detail rows must be walked before the foot is rendered.
        BigDecimal totalPreMoney = BigDecimal.ZERO;
        BigDecimal totalGiftPreMoney = BigDecimal.ZERO;
        BigDecimal totalLuQty = BigDecimal.ZERO;
        BigDecimal totalMidQty = BigDecimal.ZERO;
        //打印明细
        if (inOrderDtls != null && inOrderDtls.size() > 0) {
            // For a merged print the main section heading depends on the main order's type: a
            // salesOrder gets the sales heading and any other type gets the return heading.
            if (order.getType().equals(Order.Type.salesOrder))
                mMsg.append("\n          商品销售单明细          \n");
            else mMsg.append("\n          商品退货单明细          \n");
        } else if (order != null && order.getType() != null && order.getType().equals(Order.Type.oweGoodsOrder)
                && order.getStatus() != null && order.getStatus().equals(Order.Status.finished)) {
            mMsg.append(context.getString(R.string.deliver_goods_date_colon));
            mMsg.append(DateFormatUtils.format(order.getOutDate(), FastDateFormat.getInstance("yyyy-MM-dd HH:mm")));
            mMsg.append("\n");
        }
        if (orderDtls != null && orderDtls.size() > 0) {
            // Header pass: it prints label tokens, each followed by a space, until it reaches
            // "for". A newline token also prints a separator line under the header row.
            JSONArray detail = (JSONArray) printFormatModel.get("detail");
            for (int i = 0; i < detail.size(); i++) {
                if (detail.get(i).equals("n")) detail.set(i, "\n");
                if (detail.get(i).equals("for")) {
                    break;
                } else if (detail.get(i).equals("\n")) {
                    mMsg.append(detail.get(i));
                    mMsg.append("-----------------------------------------\n");
                    detail.set(i, "\n");
                } else {
                    mMsg.append(detail.get(i));
                    mMsg.append(" ");
                }
            }
            // index numbers the rows from 1. Several columns use it both as the printed number and
            // to decide how far to indent.
            int index = 0;
            for (OrderDtlVo orderDtl : orderDtls) {
                index++;
                // Unit suffixes for price cells. A sale unit of box gives "/box", and an empty
                // unit gives no suffix.
                String uSaleUnit;
                if (StringUtils.isEmpty(orderDtl.getSaleUnit())) uSaleUnit = "";
                else uSaleUnit = "/" + orderDtl.getSaleUnit();
                String uLuUnit;
                if (StringUtils.isEmpty(orderDtl.getLuUnit())) uLuUnit = "";
                else uLuUnit = "/" + orderDtl.getLuUnit();
                String uUnit;
                if (StringUtils.isEmpty(orderDtl.getUnit())) uUnit = "";
                else uUnit = "/" + orderDtl.getUnit();

                // A row's sale quantity is added to totalLuQty when its sale unit equals its large
                // unit, or to totalMidQty when the sale unit equals its base unit. For example, 3
                // sold by the large unit and 5 by the base unit give totals of 3 and 5.
                if (StringUtils.isNotEmpty(orderDtl.getLuUnit()) && StringUtils.isNotEmpty(orderDtl.getSaleUnit())
                        && orderDtl.getLuUnit().equals(orderDtl.getSaleUnit()))
                    totalLuQty = NumberUtils.add(totalLuQty, orderDtl.getSaleQty());
                else if (StringUtils.isNotEmpty(orderDtl.getUnit()) && StringUtils.isNotEmpty(orderDtl.getSaleUnit())
                        && orderDtl.getUnit().equals(orderDtl.getSaleUnit()))
                    totalMidQty = NumberUtils.add(totalMidQty, orderDtl.getSaleQty());

                // The undiscounted amount salePrice × saleQty counts gift rows too. Gift rows are
                // also summed apart, so the foot can show the total with or without gifts.
                totalPreMoney = NumberUtils.add(totalPreMoney, NumberUtils.multiply(orderDtl.getSalePrice(), orderDtl.getSaleQty()));
                if (orderDtl.getIsGift() != null && orderDtl.getIsGift()) {
                    totalGiftPreMoney = NumberUtils.add(totalGiftPreMoney, NumberUtils.multiply(orderDtl.getSalePrice(), orderDtl.getSaleQty()));
                }
                // The row pass walks the whole template again. Header labels match no key and
                // print nothing. At "for" it deletes whatever character was written last, and a
                // newline token prints a newline.
                for (int i = 0; i < detail.size(); i++) {
                    if (detail.get(i).equals("n")) detail.set(i, "\n");
                    if (detail.get(i).equals("for")) mMsg.delete(mMsg.length() - 1, mMsg.length());
                    // A token of the form key#width is a fixed-width column. For example, "qty#8"
                    // splits into ["qty", "8"]. Tokens without a single # fall through to the
                    // free-width keys below.
                    String[] cell = detail.get(i).toString().split("#");
                    if (cell != null && cell.length == 2) {
                        if (cell[0].equals("goodsName/goodsSpec")) {
                            mMsg.append(padGoodsSpec(StringUtils.trimToEmpty(orderDtl.getGoodsName()), StringUtils.trimToEmpty(orderDtl.getSpec()), Integer.parseInt(cell[1])));
                        } else if (cell[0].equals("Num/goodsName/goodsSpec")) {
                            mMsg.append(padGoodsSpec(StringUtils.trimToEmpty(index + "." + orderDtl.getGoodsName()), StringUtils.trimToEmpty(orderDtl.getSpec()), Integer.parseInt(cell[1])));
                        } else if (cell[0].equals("goodsBarcode")) {
                            // The barcode is indented under the row number: two spaces when the
                            // index is below 10, three when it is higher, and the width shrinks to
                            // match. With width 20 and index 12, three spaces are followed by the
                            // barcode padded to 17.
                            int length = Integer.parseInt(cell[1]);
                            if (index < 10) {
                                mMsg.append("  ");
                                length -= 2;
                            } else {
                                mMsg.append("   ");
                                length -= 3;
                            }
                            mMsg.append(padRight(StringUtils.trimToEmpty(getDetailBarcode(orderDtl)), length));
                        } else if (cell[0].equals("price")) {
                            // Gift rows show a price of 0 in the price columns. The salePrice key
                            // prints getPrice, while price and priceUnit print getSalePrice.
                            if (orderDtl.getIsGift() != null && orderDtl.getIsGift())
                                mMsg.append(alignRight(NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(BigDecimal.ZERO), Integer.parseInt(cell[1])));
                            else
                                mMsg.append(alignRight(NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(orderDtl.getSalePrice()), Integer.parseInt(cell[1])));
                        } else if (cell[0].equals("salePrice")) {
                            if (orderDtl.getIsGift() != null && orderDtl.getIsGift())
                                mMsg.append(alignRight(NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(BigDecimal.ZERO), Integer.parseInt(cell[1])));
                            else
                                mMsg.append(alignRight(NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(orderDtl.getPrice()), Integer.parseInt(cell[1])));
                        } else if (cell[0].equals("priceUnit")) {
                            if (orderDtl.getIsGift() != null && orderDtl.getIsGift())
                                mMsg.append(alignRight(NumberFormatUtils.formatToGroupDecimal(BigDecimal.ZERO), Integer.parseInt(cell[1])));
                            else
                                mMsg.append(alignRight(NumberFormatUtils.formatToGroupDecimal(orderDtl.getSalePrice(), FieldLengthLimit.UNIT_PRICE_SCALE) + uSaleUnit, Integer.parseInt(cell[1])));
                        } else if (cell[0].equals("disPrice")) {
                            // A rate that is set and not equal to 100 gives salePrice × rate /
                            // 100. For example, 12 × 85 / 100 = 10.2. equals also compares scale,
                            // so 100.00 goes through the multiply branch and gives the same value.
                            // Dividing by 100 always has an exact result, so divide needs no
                            // rounding mode here.
                            if (orderDtl.getDiscountRate() != null && !orderDtl.getDiscountRate().equals(BigDecimal.valueOf(100))) {
                                if (orderDtl.getIsGift() != null && orderDtl.getIsGift())
                                    mMsg.append(alignRight(NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(BigDecimal.ZERO), Integer.parseInt(cell[1])));
                                else
                                    mMsg.append(alignRight(NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(NumberUtils.multiply(orderDtl.getSalePrice(), orderDtl.getDiscountRate()).divide(BigDecimal.valueOf(100))), Integer.parseInt(cell[1])));
                            } else {
                                if (orderDtl.getIsGift() != null && orderDtl.getIsGift())
                                    mMsg.append(alignRight(NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(BigDecimal.ZERO), Integer.parseInt(cell[1])));
                                else
                                    mMsg.append(alignRight(NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(orderDtl.getSalePrice()), Integer.parseInt(cell[1])));
                            }
                        } else if (cell[0].equals("retailPrice")) {
                            mMsg.append(alignRight(NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(orderDtl.getRetailPrice()), Integer.parseInt(cell[1])));
                        } else if (cell[0].equals("qty")) {
                            mMsg.append(alignRight(NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(orderDtl.getSaleQty()), Integer.parseInt(cell[1])));
                        } else if (cell[0].equals("qtyUnit")) {
                            mMsg.append(alignRight(NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(orderDtl.getSaleQty()) + orderDtl.getSaleUnit(), Integer.parseInt(cell[1])));
                        } else if (cell[0].equals("preMoney")) {
                            // Gift rows print the gift tag right-aligned in place of an amount.
                            // The preMoney key shows salePrice × saleQty, and money shows the
                            // line's stored money.
                            if (orderDtl.getIsGift() != null && orderDtl.getIsGift())
                                mMsg.append(padLeft(context.getString(R.string.gift_tag), Integer.parseInt(cell[1])));
                            else
                                mMsg.append(padLeft(NumberFormatUtils.formatToGroupDecimal(NumberUtils.multiply(orderDtl.getSalePrice(), orderDtl.getSaleQty()), FieldLengthLimit.UNIT_PRICE_SCALE), Integer.parseInt(cell[1])));
                        } else if (cell[0].equals("money")) {
                            if (orderDtl.getIsGift() != null && orderDtl.getIsGift())
                                mMsg.append(padLeft(context.getString(R.string.gift_tag), Integer.parseInt(cell[1])));
                            else
                                mMsg.append(padLeft(NumberFormatUtils.formatToGroupDecimal(orderDtl.getMoney(), FieldLengthLimit.UNIT_PRICE_SCALE), Integer.parseInt(cell[1])));
                        } else if (cell[0].equals("goodsSpec")) {
                            // The spec is padded and then trimmed, so the net output is just the
                            // trimmed spec. The trim removes padRight's trailing spaces or its
                            // overflow newline.
                            mMsg.append(padRight(StringUtils.trimToEmpty(orderDtl.getSpec()), Integer.parseInt(cell[1])).trim());
                        } else if (cell[0].equals("goodsDiscount")) {
                            mMsg.append(padLeft(NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(orderDtl.getDiscountRate()) + "%", Integer.parseInt(cell[1])));
                        } else if (cell[0].equals("goodsDiscounts")) {
                            // goodsDiscounts is printed only for a nonzero rate that does not
                            // compare equal to 100. compareTo ignores scale, so 100.00 counts as
                            // no discount. goodsDiscount always prints the rate.
                            if (NumberUtils.isNotZero(orderDtl.getDiscountRate()) && orderDtl.getDiscountRate().compareTo(new BigDecimal(100)) != 0) {
                                mMsg.append(padLeft(NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(orderDtl.getDiscountRate()) + "%", Integer.parseInt(cell[1])));
                            }
                        }
                    } else if (detail.get(i).equals("Num/goodsName/goodsSpec")) {
                        // A width of 1 makes padGoodsSpec return "name/spec" plus one space, so
                        // this free-width form never pads.
                        mMsg.append(index + ".");
                        mMsg.append(padGoodsSpec(StringUtils.trimToEmpty(orderDtl.getGoodsName()), StringUtils.trimToEmpty(orderDtl.getSpec()), 1));
                    } else if (detail.get(i).equals("Num/goodsName")) {
                        mMsg.append(index + ".");
                        mMsg.append(StringUtils.trimToEmpty(orderDtl.getGoodsName()));
                    } else if (detail.get(i).equals("goodsCode")) {
                        mMsg.append(StringUtils.trimToEmpty(orderDtl.getGoodsCode()));
                        mMsg.append(" ");
                    } else if (detail.get(i).equals("goodsBarcode")) {
                        mMsg.append(StringUtils.trimToEmpty(getDetailBarcode(orderDtl)));
                        mMsg.append(" ");
                    } else if (detail.get(i).equals("goodsName")) {
                        mMsg.append(StringUtils.trimToEmpty(orderDtl.getGoodsName()));
                        mMsg.append(" ");
                    } else if (detail.get(i).equals("goodsSpec")) {
                        mMsg.append(StringUtils.trimToEmpty(orderDtl.getSpec()));
                        mMsg.append(" ");
                    } else if (detail.get(i).equals("preMoney")) {
                        if (orderDtl.getIsGift() != null && orderDtl.getIsGift())
                            mMsg.append(context.getString(R.string.gift_tag));
                        else
                            mMsg.append(formatMoneyCell(NumberUtils.multiply(orderDtl.getSalePrice(), orderDtl.getSaleQty()), "", FieldLengthLimit.UNIT_PRICE_SCALE));
                    } else if (detail.get(i).equals("money")) {
                        if (orderDtl.getIsGift() != null && orderDtl.getIsGift())
                            mMsg.append(context.getString(R.string.gift_tag));
                        else mMsg.append(formatMoneyCell(orderDtl.getMoney(), "", FieldLengthLimit.UNIT_PRICE_SCALE));
                    } else if (detail.get(i).equals("qty")) {
                        mMsg.append(formatMoneyCell(orderDtl.getSaleQty(), ""));
                    } else if (detail.get(i).equals("unit")) {
                        mMsg.append(StringUtils.trimToEmpty(orderDtl.getUnit()));
                    } else if (detail.get(i).equals("qtyUnit")) {
                        mMsg.append(StringUtils.trimToEmpty(orderDtl.getSaleQty() + orderDtl.getSaleUnit()));
                    } else if (detail.get(i).equals("luQty")) {
                        mMsg.append(formatMoneyCell(orderDtl.getLuQty(), ""));
                    } else if (detail.get(i).equals("luUnit")) {
                        mMsg.append(StringUtils.trimToEmpty(orderDtl.getLuUnit()));
                    } else if (detail.get(i).equals("luQtyUnit")) {
                        mMsg.append(StringUtils.trimToEmpty(orderDtl.getLuQty() + orderDtl.getLuUnit()));
                    } else if (detail.get(i).equals("salePrice")) {
                        mMsg.append(formatMoneyCell(orderDtl.getPrice(), uUnit, FieldLengthLimit.UNIT_PRICE_SCALE));
                    } else if (detail.get(i).equals("luSalePrice")) {
                        mMsg.append(formatMoneyCell(orderDtl.getLuPrice(), uLuUnit, FieldLengthLimit.UNIT_PRICE_SCALE));
                    } else if (detail.get(i).equals("price")) {
                        mMsg.append(formatMoneyCell(orderDtl.getSalePrice(), uSaleUnit, FieldLengthLimit.UNIT_PRICE_SCALE));
                    } else if (detail.get(i).equals("disPrice")) {
                        if (orderDtl.getDiscountRate() != null && !orderDtl.getDiscountRate().equals(BigDecimal.valueOf(100)))
                            mMsg.append(formatMoneyCell(NumberUtils.multiply(orderDtl.getSalePrice(), orderDtl.getDiscountRate())
                                    .divide(BigDecimal.valueOf(100)), uSaleUnit, FieldLengthLimit.UNIT_PRICE_SCALE));
                        else
                            mMsg.append(formatMoneyCell(orderDtl.getSalePrice(), uSaleUnit, FieldLengthLimit.UNIT_PRICE_SCALE));
                    } else if (detail.get(i).equals("retailPrice")) {
                        mMsg.append(formatMoneyCell(orderDtl.getRetailPrice(), uUnit, FieldLengthLimit.UNIT_PRICE_SCALE));
                    } else if (detail.get(i).equals("baseQty")) {
                    } else if (detail.get(i).equals("baseUnit")) {
                    } else if (detail.get(i).equals("isGift")) {
                        if (orderDtl.getIsGift() != null && orderDtl.getIsGift())
                            mMsg.append(context.getString(R.string.gift_tag));
                        else mMsg.append("    ");
                    } else if (detail.get(i).equals("giftType")) {
                        // A gift's type is printed on a line of its own, right-aligned to 44
                        // columns.
                        if (orderDtl.getIsGift() != null && orderDtl.getIsGift() && StringUtils.isNotEmpty(orderDtl.getGiftType()))
                            mMsg.append("\n").append(alignRight(ObjectUtils.toString(orderDtl.getGiftType()), ROW_LENGTH - 2));
                    } else if (detail.get(i).equals("remark")) {
                        mMsg.append(ObjectUtils.toString(orderDtl.getRemark()));
                    } else if (detail.get(i).equals("line")) {
                        // The separator is written between rows only. The row whose index equals
                        // the list size is the last one and gets none.
                        if (index != orderDtls.size()) {
                            mMsg.append("\n");
                            mMsg.append("-----------------------------------------");
                        }
                    } else if (detail.get(i).equals("\n")) {
                        mMsg.append(detail.get(i));
                    }
                }
            }
        }
        mMsg.append("-----------------------------------------\n");

        //打印合并单据的明细
        if (inOrderDtls != null && inOrderDtls.size() > 0) {
            if (inOrder.getType().equals(Order.Type.returnOrder))
                mMsg.append("\n          商品退货单明细          \n");
            else mMsg.append("\n          商品销售单明细          \n");
            JSONArray detail = (JSONArray) printFormatModel.get("detail");
            for (int i = 0; i < detail.size(); i++) {
                if (detail.get(i).equals("n")) detail.set(i, "\n");
                if (detail.get(i).equals("for")) break;
                else if (detail.get(i).equals("\n")) {
                    mMsg.append(detail.get(i));
                    mMsg.append("-----------------------------------------\n");
                    detail.set(i, "\n");
                } else {
                    mMsg.append(detail.get(i));
                    mMsg.append(" ");
                }
            }
            int index = 0;
            for (OrderDtlVo orderDtl : inOrderDtls) {
                index++;
                String uSaleUnit;
                if (StringUtils.isEmpty(orderDtl.getSaleUnit())) uSaleUnit = "";
                else uSaleUnit = "/" + orderDtl.getSaleUnit();
                String uLuUnit;
                if (StringUtils.isEmpty(orderDtl.getLuUnit())) uLuUnit = "";
                else uLuUnit = "/" + orderDtl.getLuUnit();
                String uUnit;
                if (StringUtils.isEmpty(orderDtl.getUnit())) uUnit = "";
                else uUnit = "/" + orderDtl.getUnit();

                if (StringUtils.isNotEmpty(orderDtl.getLuUnit()) && StringUtils.isNotEmpty(orderDtl.getSaleUnit())
                        && orderDtl.getLuUnit().equals(orderDtl.getSaleUnit()))
                    totalLuQty = NumberUtils.add(totalLuQty, orderDtl.getSaleQty());
                else if (StringUtils.isNotEmpty(orderDtl.getUnit()) && StringUtils.isNotEmpty(orderDtl.getSaleUnit())
                        && orderDtl.getUnit().equals(orderDtl.getSaleUnit()))
                    totalMidQty = NumberUtils.add(totalMidQty, orderDtl.getSaleQty());

                totalPreMoney = NumberUtils.add(totalPreMoney, NumberUtils.multiply(orderDtl.getSalePrice(), orderDtl.getSaleQty()));
                if (orderDtl.getIsGift() != null && orderDtl.getIsGift())
                    totalGiftPreMoney = NumberUtils.add(totalGiftPreMoney, NumberUtils.multiply(orderDtl.getSalePrice(), orderDtl.getSaleQty()));
                for (int i = 0; i < detail.size(); i++) {
                    if (detail.get(i).equals("n")) detail.set(i, "\n");
                    if (detail.get(i).equals("for")) mMsg.delete(mMsg.length() - 1, mMsg.length());
                    String[] cell = detail.get(i).toString().split("#");
                    if (cell != null && cell.length == 2) {
                        if (cell[0].equals("goodsName/goodsSpec")) {
                            mMsg.append(padGoodsSpec(StringUtils.trimToEmpty(orderDtl.getGoodsName()), StringUtils.trimToEmpty(orderDtl.getSpec()), Integer.parseInt(cell[1])));
                        } else if (cell[0].equals("Num/goodsName/goodsSpec")) {
                            mMsg.append(padGoodsSpec(StringUtils.trimToEmpty(index + "." + orderDtl.getGoodsName()), StringUtils.trimToEmpty(orderDtl.getSpec()), Integer.parseInt(cell[1])));
                        } else if (cell[0].equals("goodsBarcode")) {
                            int length = Integer.parseInt(cell[1]);
                            if (index < 10) {
                                mMsg.append("  ");
                                length -= 2;
                            } else {
                                mMsg.append("   ");
                                length -= 3;
                            }
                            mMsg.append(padRight(StringUtils.trimToEmpty(getDetailBarcode(orderDtl)), length));
                        } else if (cell[0].equals("price")) {
                            if (orderDtl.getIsGift() != null && orderDtl.getIsGift())
                                mMsg.append(alignRight(NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(BigDecimal.ZERO), Integer.parseInt(cell[1])));
                            else
                                mMsg.append(alignRight(NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(orderDtl.getSalePrice()), Integer.parseInt(cell[1])));
                        } else if (cell[0].equals("salePrice")) {
                            if (orderDtl.getIsGift() != null && orderDtl.getIsGift())
                                mMsg.append(alignRight(NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(BigDecimal.ZERO), Integer.parseInt(cell[1])));
                            else
                                mMsg.append(alignRight(NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(orderDtl.getPrice()), Integer.parseInt(cell[1])));
                        } else if (cell[0].equals("priceUnit")) {
                            if (orderDtl.getIsGift() != null && orderDtl.getIsGift())
                                mMsg.append(alignRight(NumberFormatUtils.formatToGroupDecimal(BigDecimal.ZERO), Integer.parseInt(cell[1])));
                            else
                                mMsg.append(alignRight(NumberFormatUtils.formatToGroupDecimal(orderDtl.getSalePrice(), FieldLengthLimit.UNIT_PRICE_SCALE) + uSaleUnit, Integer.parseInt(cell[1])));
                        } else if (cell[0].equals("retailPrice")) {
                            mMsg.append(alignRight(NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(orderDtl.getRetailPrice()), Integer.parseInt(cell[1])));
                        } else if (cell[0].equals("qty")) {
                            mMsg.append(alignRight(NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(orderDtl.getSaleQty()), Integer.parseInt(cell[1])));
                        } else if (cell[0].equals("qtyUnit")) {
                            mMsg.append(alignRight(NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(orderDtl.getSaleQty()) + orderDtl.getSaleUnit(), Integer.parseInt(cell[1])));
                        } else if (cell[0].equals("preMoney")) {
                            if (orderDtl.getIsGift() != null && orderDtl.getIsGift())
                                mMsg.append(padLeft(context.getString(R.string.gift_tag), Integer.parseInt(cell[1])));
                            else
                                mMsg.append(padLeft(NumberFormatUtils.formatToGroupDecimal(NumberUtils.multiply(orderDtl.getSalePrice(), orderDtl.getSaleQty()), FieldLengthLimit.UNIT_PRICE_SCALE), Integer.parseInt(cell[1])));
                        } else if (cell[0].equals("money")) {
                            if (orderDtl.getIsGift() != null && orderDtl.getIsGift())
                                mMsg.append(padLeft(context.getString(R.string.gift_tag), Integer.parseInt(cell[1])));
                            else
                                mMsg.append(padLeft(NumberFormatUtils.formatToGroupDecimal(orderDtl.getMoney(), FieldLengthLimit.UNIT_PRICE_SCALE), Integer.parseInt(cell[1])));
                        } else if (cell[0].equals("goodsDiscount")) {
                            mMsg.append(padLeft(NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(orderDtl.getDiscountRate()) + "%", Integer.parseInt(cell[1])));
                        } else if (cell[0].equals("goodsDiscounts")) {
                            if (NumberUtils.isNotZero(orderDtl.getDiscountRate()) && orderDtl.getDiscountRate().compareTo(new BigDecimal(100)) != 0) {
                                mMsg.append(padLeft(NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(orderDtl.getDiscountRate()) + "%", Integer.parseInt(cell[1])));
                            }
                        }
                    } else if (detail.get(i).equals("Num/goodsName/goodsSpec")) {
                        mMsg.append(index + ".");
                        mMsg.append(padGoodsSpec(StringUtils.trimToEmpty(orderDtl.getGoodsName()), StringUtils.trimToEmpty(orderDtl.getSpec()), 1));
                    } else if (detail.get(i).equals("Num/goodsName")) {
                        mMsg.append(index + ".");
                        mMsg.append(StringUtils.trimToEmpty(orderDtl.getGoodsName()));
                    } else if (detail.get(i).equals("goodsCode")) {
                        mMsg.append(StringUtils.trimToEmpty(orderDtl.getGoodsCode()));
                        mMsg.append(" ");
                    } else if (detail.get(i).equals("goodsBarcode")) {
                        mMsg.append(StringUtils.trimToEmpty(getDetailBarcode(orderDtl)));
                        mMsg.append(" ");
                    } else if (detail.get(i).equals("goodsName")) {
                        mMsg.append(StringUtils.trimToEmpty(orderDtl.getGoodsName()));
                        mMsg.append(" ");
                    } else if (detail.get(i).equals("goodsSpec")) {
                        mMsg.append(StringUtils.trimToEmpty(orderDtl.getSpec()));
                        mMsg.append(" ");
                    } else if (detail.get(i).equals("preMoney")) {
                        if (orderDtl.getIsGift() != null && orderDtl.getIsGift())
                            mMsg.append(context.getString(R.string.gift_tag));
                        else
                            mMsg.append(formatMoneyCell(NumberUtils.multiply(orderDtl.getSalePrice(), orderDtl.getSaleQty()), ""));
                    } else if (detail.get(i).equals("money")) {
                        if (orderDtl.getIsGift() != null && orderDtl.getIsGift())
                            mMsg.append(context.getString(R.string.gift_tag));
                        else
                            mMsg.append(formatMoneyCell(orderDtl.getMoney(), ""));
                    } else if (detail.get(i).equals("qty")) {
                        mMsg.append(formatMoneyCell(orderDtl.getSaleQty(), ""));
                    } else if (detail.get(i).equals("unit")) {
                        mMsg.append(StringUtils.trimToEmpty(orderDtl.getUnit()));
                    } else if (detail.get(i).equals("qtyUnit")) {
                        mMsg.append(StringUtils.trimToEmpty(orderDtl.getSaleQty() + orderDtl.getSaleUnit()));
                    } else if (detail.get(i).equals("luQty")) {
                        mMsg.append(formatMoneyCell(orderDtl.getLuQty(), ""));
                    } else if (detail.get(i).equals("luUnit")) {
                        mMsg.append(StringUtils.trimToEmpty(orderDtl.getLuUnit()));
                    } else if (detail.get(i).equals("luQtyUnit")) {
                        mMsg.append(StringUtils.trimToEmpty(orderDtl.getLuQty() + orderDtl.getLuUnit()));
                    } else if (detail.get(i).equals("salePrice")) {
                        mMsg.append(formatMoneyCell(orderDtl.getPrice(), uUnit, FieldLengthLimit.UNIT_PRICE_SCALE));
                    } else if (detail.get(i).equals("luSalePrice")) {
                        mMsg.append(formatMoneyCell(orderDtl.getLuPrice(), uLuUnit, FieldLengthLimit.UNIT_PRICE_SCALE));
                    } else if (detail.get(i).equals("price")) {
                        mMsg.append(formatMoneyCell(orderDtl.getSalePrice(), uSaleUnit, FieldLengthLimit.UNIT_PRICE_SCALE));
                    } else if (detail.get(i).equals("retailPrice")) {
                        mMsg.append(formatMoneyCell(orderDtl.getRetailPrice(), uUnit, FieldLengthLimit.UNIT_PRICE_SCALE));
                    } else if (detail.get(i).equals("baseQty")) {
                    } else if (detail.get(i).equals("baseUnit")) {
                    } else if (detail.get(i).equals("isGift")) {
                        if (orderDtl.getIsGift() != null && orderDtl.getIsGift())
                            mMsg.append(context.getString(R.string.gift_tag));
                        else mMsg.append("    ");
                    } else if (detail.get(i).equals("remark")) {
                        mMsg.append(ObjectUtils.toString(orderDtl.getRemark()));
                    } else if (detail.get(i).equals("\n")) {
                        mMsg.append(detail.get(i));
                    }
                }
            }
            mMsg.append("-----------------------------------------\n");
        }

        // Foot tokens follow the head rules and add keys computed from the detail totals. Some
        // keys delete text the template wrote just before them, so they rely on the exact length
        // of that preceding label.
        JSONArray foot = (JSONArray) printFormatModel.get("foot");
        for (int i = 0; i < foot.size(); i++) {
            if (foot.get(i).equals("n")) foot.set(i, "\n");
            if (foot.get(i).equals("orderCode")) {
                mMsg.append(StringUtils.trimToEmpty(order.getCode()));
            } else if (foot.get(i).equals("orderCustomer")) {
                mMsg.append(StringUtils.trimToEmpty(order.getCustomerName()));
            } else if (foot.get(i).equals("orderCustomerCode")) {
                mMsg.append(StringUtils.trimToEmpty(order.getCustomerCode()));
            } else if (foot.get(i).equals("orderCustomerMobile")) {
                mMsg.append(StringUtils.trimToEmpty(order.getCustomerMobile()));
            } else if (foot.get(i).equals("orderCustomerPhone")) {
                mMsg.append(StringUtils.trimToEmpty(order.getCustomerPhone()));
            } else if (foot.get(i).equals("orderCustomerAddress")) {
                mMsg.append(StringUtils.trimToEmpty(order.getCustomerAddress()));
            } else if (foot.get(i).equals("orderCustomerPreReceiptBalance")) {
                mMsg.append(NumberFormatUtils.formatToGroupDecimal(order.getPreReceiptBalance(), FieldLengthLimit.UNIT_PRICE_SCALE));
            } else if (foot.get(i).equals("orderDate")) {
                mMsg.append(DateFormatUtils.format(order.getOrderDate()));
            } else if (foot.get(i).equals("outDate")) {
                mMsg.append(DateFormatUtils.format(order.getShipDate()));
            } else if (foot.get(i).equals("orderOperator")) {
                mMsg.append(StringUtils.trimToEmpty(order.getOperatorName()));
            } else if (foot.get(i).equals("orderOperatorAndBossMobile")) {
                mMsg.append(StringUtils.trimToEmpty(order.getOperatorName()));
                mMsg.append("(");
                mMsg.append(StringUtils.trimToEmpty(PrincipalUtils.getMobile(context)));
                mMsg.append(")");
                mMsg.append("  ");
            } else if (foot.get(i).equals("orderOperatorAndMobile")) {
                mMsg.append(StringUtils.trimToEmpty(order.getOperatorName()));
                if (StringUtils.isNotEmpty(order.getSalesmanPhone())) {
                    mMsg.append("(");
                    mMsg.append(StringUtils.trimToEmpty(order.getSalesmanPhone()));
                    mMsg.append(")");
                } else if (StringUtils.isNotEmpty(PrincipalUtils.getMobile(context))) {
                    mMsg.append("(");
                    mMsg.append(StringUtils.trimToEmpty(PrincipalUtils.getMobile(context)));
                    mMsg.append(")");
                }
                mMsg.append("  ");
            } else if (foot.get(i).equals("operatorDepartment")) {
            } else if (foot.get(i).equals("orderDeliveryWarehouse")) {
                mMsg.append(StringUtils.trimToEmpty(order.getDeliveryWarehouse()));
            } else if (foot.get(i).equals("orderRemark")) {
                mMsg.append(StringUtils.trimToEmpty(order.getRemark()));
            } else if (foot.get(i).equals("billMaker")) {
                mMsg.append(StringUtils.trimToEmpty(order.getOperatorName()));
            } else if (foot.get(i).equals("totalMoney")) {
                if (inOrder != null) {
                    mMsg.append(NumberFormatUtils.formatToGroupDecimal(NumberUtils.add(order.getTotalMoney(), inOrder.getTotalMoney()), FieldLengthLimit.UNIT_PRICE_SCALE));
                } else {
                    mMsg.append(NumberFormatUtils.formatToGroupDecimal(order.getTotalMoney(), FieldLengthLimit.UNIT_PRICE_SCALE));
                }
            } else if (foot.get(i).equals("totalQty")) {
                if (inOrder != null) {
                    mMsg.append(NumberFormatUtils.formatToGroupDecimal(NumberUtils.add(order.getTotalQty(), inOrder.getTotalQty())));
                } else {
                    mMsg.append(NumberFormatUtils.formatToGroupDecimal(order.getTotalQty()));
                }
            } else if (foot.get(i).equals("totalLuQtyQty")) {
                // Prints the large-unit and base-unit totals with the 整 and 散 suffixes. For
                // example, 3 and 5 print as "3整5散". Both branches give the same output.
                if (inOrder != null) {
                    mMsg.append(NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(totalLuQty));
                    mMsg.append("整");
                    mMsg.append(NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(totalMidQty));
                    mMsg.append("散");
                } else {
                    mMsg.append(NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(totalLuQty));
                    mMsg.append("整");
                    mMsg.append(NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(totalMidQty));
                    mMsg.append("散");
                }
            } else if (foot.get(i).equals("preTotalMoney")) {
                // The total before discount, without gifts. For example, 120 with 20 of gifts
                // prints 100.
                mMsg.append(NumberFormatUtils.formatToGroupDecimal(NumberUtils.subtract(totalPreMoney, totalGiftPreMoney), FieldLengthLimit.UNIT_PRICE_SCALE));
            } else if (foot.get(i).equals("preTotalMoneyAddGift")) {
                mMsg.append(NumberFormatUtils.formatToGroupDecimal(totalPreMoney, FieldLengthLimit.UNIT_PRICE_SCALE));
            } else if (foot.get(i).equals("receivableMoney")) {
                if (inOrder != null) {
                    mMsg.append(NumberFormatUtils.formatToGroupDecimal(NumberUtils.add(order.getReceivableMoney(), inOrder.getReceivableMoney()), FieldLengthLimit.UNIT_PRICE_SCALE));
                } else {
                    mMsg.append(NumberFormatUtils.formatToGroupDecimal(order.getReceivableMoney(), FieldLengthLimit.UNIT_PRICE_SCALE));
                }
            } else if (foot.get(i).equals("receivableMoneys")) {
                if (inOrder != null) {
                    BigDecimal receivableMoneys = NumberUtils.add(order.getReceivableMoney(), inOrder.getReceivableMoney());
                    if (NumberUtils.divide(receivableMoneys, totalPreMoney).compareTo(BigDecimal.ONE) == 0)
                        mMsg.delete(mMsg.length() - 9, mMsg.length());
                    else
                        mMsg.append(NumberFormatUtils.formatToGroupDecimal(receivableMoneys, FieldLengthLimit.UNIT_PRICE_SCALE));
                } else {
                    if (NumberUtils.divide(order.getReceivableMoney(), totalPreMoney).compareTo(BigDecimal.ONE) == 0)
                        mMsg.delete(mMsg.length() - 9, mMsg.length());
                    else
                        mMsg.append(NumberFormatUtils.formatToGroupDecimal(order.getReceivableMoney(), FieldLengthLimit.UNIT_PRICE_SCALE));
                }
            } else if (foot.get(i).equals("receiptMoney")) {
                if (inOrder != null) {
                    mMsg.append(NumberFormatUtils.formatToGroupDecimal(NumberUtils.add(order.getReceiptMoney(), inOrder.getReceiptMoney()), FieldLengthLimit.UNIT_PRICE_SCALE));
                } else {
                    mMsg.append(NumberFormatUtils.formatToGroupDecimal(order.getReceiptMoney(), FieldLengthLimit.UNIT_PRICE_SCALE));
                }
            } else if (foot.get(i).equals("debtMoney")) {
                if (inOrder != null) {
                    mMsg.append(NumberFormatUtils.formatToGroupDecimal(NumberUtils.add(order.getDebtMoney(), inOrder.getDebtMoney()), FieldLengthLimit.UNIT_PRICE_SCALE));
                } else {
                    mMsg.append(NumberFormatUtils.formatToGroupDecimal(order.getDebtMoney(), FieldLengthLimit.UNIT_PRICE_SCALE));
                }
            } else if (foot.get(i).equals("receivableRMBMoney")) {
            } else if (foot.get(i).equals("preferential")) {
                if (inOrder != null) {
                    mMsg.append(NumberFormatUtils.formatToGroupDecimal(NumberUtils.add(order.getPreferential(), inOrder.getPreferential()), FieldLengthLimit.UNIT_PRICE_SCALE));
                } else {
                    mMsg.append(NumberFormatUtils.formatToGroupDecimal(order.getPreferential(), FieldLengthLimit.UNIT_PRICE_SCALE));
                }
            } else if (foot.get(i).equals("preferentials")) {
                // When the preferential amounts are zero, the last 4 characters written are
                // deleted, which removes the label before this key. Otherwise the amount is
                // printed with a trailing space. The merged branch drops the label only when both
                // orders' preferentials are zero.
                if (inOrder != null) {
                    if (!NumberUtils.isNotZero(order.getPreferential()) && !NumberUtils.isNotZero(inOrder.getPreferential()))
                        mMsg.delete(mMsg.length() - 4, mMsg.length());
                    else {
                        mMsg.append(NumberFormatUtils.formatToGroupDecimal(NumberUtils.add(order.getPreferential(), inOrder.getPreferential()), FieldLengthLimit.UNIT_PRICE_SCALE));
                        mMsg.append(" ");
                    }
                } else {
                    if (order.getPreferential() != null && order.getPreferential().compareTo(BigDecimal.ZERO) != 0) {
                        mMsg.append(NumberFormatUtils.formatToGroupDecimal(order.getPreferential(), FieldLengthLimit.UNIT_PRICE_SCALE));
                        mMsg.append(" ");
                    } else mMsg.delete(mMsg.length() - 4, mMsg.length());
                }
            } else if (foot.get(i).equals("discount")) {
                // Discount percent is receivable ÷ (totalPreMoney − gift total) × 100. For
                // example, 90 ÷ (120 − 20) × 100 = 90, printed with UNIT_PRICE_SCALE decimals and
                // then a percent sign.
                BigDecimal discountReceivable = inOrder != null ? NumberUtils.add(order.getReceivableMoney(), inOrder.getReceivableMoney()) : order.getReceivableMoney();
                mMsg.append(NumberFormatUtils.formatToGroupDecimal(NumberUtils.divide(discountReceivable, NumberUtils.subtract(totalPreMoney, totalGiftPreMoney))
                        .multiply(new BigDecimal(100)), FieldLengthLimit.UNIT_PRICE_SCALE));
                mMsg.append("%");
            } else if (foot.get(i).equals("discounts")) {
                BigDecimal discountReceivable = inOrder != null ? NumberUtils.add(order.getReceivableMoney(), inOrder.getReceivableMoney()) : order.getReceivableMoney();
                // The percent is skipped when receivable divided by totalPreMoney compares equal
                // to 1. The printed value uses the total without gifts.
                if (NumberUtils.divide(discountReceivable, totalPreMoney).compareTo(BigDecimal.ONE) != 0) {
                    mMsg.append(NumberFormatUtils.formatToGroupDecimal(NumberUtils.divide(discountReceivable, NumberUtils.subtract(totalPreMoney, totalGiftPreMoney))
                            .multiply(new BigDecimal(100)), FieldLengthLimit.UNIT_PRICE_SCALE));
                    mMsg.append("%");
                }
            } else if (foot.get(i).equals("preReceiptMoney")) {
                // A null pre-receipt amount prints as 0. Two spaces follow so that later tokens
                // stay apart.
                if (inOrder != null) {
                    BigDecimal preReceiptMoney = NumberUtils.add(order.getPreReceiptMoney(), inOrder.getPreReceiptMoney());
                    if (preReceiptMoney == null) preReceiptMoney = BigDecimal.ZERO;
                    mMsg.append(NumberFormatUtils.formatToGroupDecimal(preReceiptMoney));
                    mMsg.append("  ");
                } else {
                    mMsg.append(NumberFormatUtils.formatToGroupDecimal(order.getPreReceiptMoney() == null ? BigDecimal.ZERO : order.getPreReceiptMoney()));
                    mMsg.append("  ");
                }
            } else if (foot.get(i).equals("preReceiptMoneys")) {
                // A zero or null pre-receipt amount removes the last 3 characters written instead
                // of printing a value.
                if (inOrder != null) {
                    BigDecimal preReceiptMoney = NumberUtils.add(order.getPreReceiptMoney(), inOrder.getPreReceiptMoney());
                    if (NumberUtils.isNotZero(preReceiptMoney)) {
                        if (preReceiptMoney == null) preReceiptMoney = BigDecimal.ZERO;
                        mMsg.append(NumberFormatUtils.formatToGroupDecimal(preReceiptMoney));
                        mMsg.append("  ");
                    } else {
                        mMsg.delete(mMsg.length() - 3, mMsg.length());
                    }
                } else {
                    if (NumberUtils.isNotZero(order.getPreReceiptMoney())) {
                        mMsg.append(NumberFormatUtils.formatToGroupDecimal(order.getPreReceiptMoney() == null ? BigDecimal.ZERO : order.getPreReceiptMoney()));
                        mMsg.append("  ");
                    } else {
                        mMsg.delete(mMsg.length() - 3, mMsg.length());
                    }
                }
            } else if (foot.get(i).equals("discountMoney")) {
                // A null discount prints as 0, and two spaces are added after it.
                if (inOrder != null) {
                    BigDecimal discountMoney = NumberUtils.add(order.getDiscountMoney(), inOrder.getDiscountMoney());
                    if (discountMoney == null) discountMoney = BigDecimal.ZERO;
                    mMsg.append(NumberFormatUtils.formatToGroupDecimal(discountMoney));
                    mMsg.append("  ");
                } else {
                    mMsg.append(NumberFormatUtils.formatToGroupDecimal(order.getDiscountMoney() == null ? BigDecimal.ZERO : order.getDiscountMoney()));
                    mMsg.append("  ");
                }
            } else if (foot.get(i).equals("discountMoneys")) {
                if (inOrder != null) {
                    BigDecimal discountMoney = NumberUtils.add(order.getDiscountMoney(), inOrder.getDiscountMoney());
                    // The condition tests the sum of both orders' discounts, which is also the
                    // printed value.
                    if (NumberUtils.isNotZero(discountMoney)) {
                        if (discountMoney == null) discountMoney = BigDecimal.ZERO;
                        mMsg.append(NumberFormatUtils.formatToGroupDecimal(discountMoney));
                        mMsg.append("  ");
                    } else {
                        mMsg.delete(mMsg.length() - 3, mMsg.length());
                    }
                } else {
                    // Zero or null removes the last 3 characters written, which is the same
                    // trimming rule as preReceiptMoneys.
                    if (NumberUtils.isNotZero(order.getDiscountMoney())) {
                        mMsg.append(NumberFormatUtils.formatToGroupDecimal(order.getDiscountMoney() == null ? BigDecimal.ZERO : order.getDiscountMoney()));
                        mMsg.append("  ");
                    } else {
                        mMsg.delete(mMsg.length() - 3, mMsg.length());
                    }
                }
            } else if (foot.get(i).equals("actualReceiptMoney")) {
                // Actual receipt = receipt − preferential − pre-receipt − discount, using the sum
                // of both orders when merged. For example, 100 − 5 − 10 − 2 = 83.
                if (inOrder != null) {
                    mMsg.append(NumberFormatUtils.formatToGroupDecimal(NumberUtils.subtract(
                            NumberUtils.subtract(NumberUtils.subtract(NumberUtils.add(order.getReceiptMoney(), inOrder.getReceiptMoney())
                                            , NumberUtils.add(order.getPreferential(), inOrder.getPreferential()))
                                    , NumberUtils.add(order.getPreReceiptMoney(), inOrder.getPreReceiptMoney()))
                            , NumberUtils.add(order.getDiscountMoney(), inOrder.getDiscountMoney())), FieldLengthLimit.UNIT_PRICE_SCALE));
                } else {
                    mMsg.append(NumberFormatUtils.formatToGroupDecimal(NumberUtils.subtract(
                            NumberUtils.subtract(NumberUtils.subtract(order.getReceiptMoney(), order.getPreferential()), order.getPreReceiptMoney())
                            , order.getDiscountMoney()), FieldLengthLimit.UNIT_PRICE_SCALE));
                }
            } else {
                mMsg.append(foot.get(i));
            }
        }
        mMsg.append("\n");
        mMsg.append("\n");
        // When connected, the title and then the body are sent and the pending text is cleared.
        // When not, the title is dropped and only the body waits for the next connection.
        PrintManager.mMsg = mMsg.toString();
        if (connected && bluetoothService != null) {
            bluetoothService.sendMessage(titleMsg.toString(), "GBK");
            bluetoothService.sendMessage(PrintManager.mMsg, "GBK");
            PrintManager.mMsg = null;
        }
        // Picture entries wrapped in braces are image paths. The first becomes the head image and
        // any later one becomes the tail, each newer one replacing the last. Other text entries
        // are captions: the first goes to the head and the second to the tail, and later ones are
        // ignored. For example, "{/img/logo}" gives the URL SCHEME_AUTHORITY + "/img/logo" and the
        // file logo.jpg.
        if (printFormatModel.get("picture") != null) {
            List<String> pictureList = JSONUtils.parseArray(printFormatModel.get("picture").toString(), String.class);
            // Cleared on each run so that a template without a tail image does not reuse the
            // previous receipt's tail.
            headImageFileName = null;
            tailImageFileName = null;
            headImageUrl = null;
            tailImageUrl = null;
            for (int i = 0; i < pictureList.size(); i++) {
                if (pictureList.get(i).equals("n")) pictureList.set(i, "\n");
                if (pictureList.get(i).startsWith("{")) {
                    String imageUrl = pictureList.get(i);
                    if (headImageFileName != null) {
                        tailImageUrl = Urls.SCHEME_AUTHORITY + imageUrl.substring(1, imageUrl.length() - 1);
                        int index = tailImageUrl.lastIndexOf("/");
                        tailImageFileName = tailImageUrl.substring(index + 1) + ".jpg";
                    } else {
                        headImageUrl = Urls.SCHEME_AUTHORITY + imageUrl.substring(1, imageUrl.length() - 1);
                        int index = headImageUrl.lastIndexOf("/");
                        headImageFileName = headImageUrl.substring(index + 1) + ".jpg";
                    }
                } else if (!pictureList.get(i).equals("\n") && !pictureList.get(i).startsWith("{")) {
                    textLineCount++;
                    if (textLineCount == 1) headTextBuilder.append(pictureList.get(i));
                    else if (textLineCount == 2) tailTextBuilder.append(pictureList.get(i));
                }
            }
            // A cached head image is decoded and printed right away on this thread. A missing one
            // is downloaded and saved on a worker thread, and then mHandler prints it. A
            // downloaded head can therefore print after a cached tail.
            if (StringUtils.isNotEmpty(headImageFileName)) {
                file = new File(Environment.getExternalStorageDirectory() +
                        "/YiKuaiXiao/images/" + headImageFileName);
                if (!file.exists()) {
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            // This runs off the calling thread because returnBitMap does network
                            // I/O. A null bitmap means the download or the decode failed, and
                            // nothing is saved or printed.
                            if (NetworkUtils.isAvailable(context)) {
                                headBitmap = returnBitMap(headImageUrl);
                                if (headBitmap != null) {
                                    // Message 2 only shows the start toast. saveBitmap posts
                                    // message 0, which makes mHandler print the image and its
                                    // caption.
                                    mHandler.obtainMessage(2).sendToTarget();
                                    saveBitmap(context, headBitmap, headImageFileName);
                                } else {
                                    ToastUtils.showLong("图片下载失败，请检查打印模板或联系客服！");
                                }
                            } else {
                                ToastUtils.showLong("没有网络");
                            }
                        }
                    }).start();
                } else {
                    // If the file cannot be opened, fis stays null and the decode gets a null
                    // stream. The stream is closed right after decoding.
                    FileInputStream fis = null;
                    try {
                        fis = new FileInputStream(Environment.getExternalStorageDirectory()
                                + "/YiKuaiXiao/images/" + headImageFileName);
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    }
                    headBitmap = NBSBitmapFactoryInstrumentation.decodeStream(fis);
                    if (fis != null) {
                        try {
                            fis.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    if (headBitmap != null) bluetoothService.sendMessageImage(headBitmap);
                    // The caption is printed here right after a cached image. For a downloaded
                    // image, `mHandler` prints it instead once the save finishes.
                    headTextBuilder.append("\n");
                    headTextBuilder.append("\n");
                    PrintManager.mMsg = StringUtils.defaultString(PrintManager.mMsg) + headTextBuilder.toString();
                    if (connected && bluetoothService != null) {
                        bluetoothService.sendMessage(PrintManager.mMsg, "GBK");
                        PrintManager.mMsg = null;
                    }
                }
            }
            // Same flow as the head image, using the tail fields. mHandler tells the two apart by
            // the saved file name.
            if (StringUtils.isNotEmpty(tailImageFileName)) {
                tailImageFile = new File(Environment.getExternalStorageDirectory() +
                        "/YiKuaiXiao/images/" + tailImageFileName);
                if (!tailImageFile.exists()) {
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            if (NetworkUtils.isAvailable(context)) {
                                tailBitmap = returnBitMap(tailImageUrl);
                                if (tailBitmap != null) {
                                    mHandler.obtainMessage(2).sendToTarget();
                                    saveBitmap(context, tailBitmap, tailImageFileName);
                                } else {
                                    ToastUtils.showLong("图片下载失败，请检查打印模板或联系客服！");
                                }
                            } else {
                                ToastUtils.showLong("没有网络");
                            }

                        }
                    }).start();
                } else {
                    FileInputStream fis = null;
                    try {
                        fis = new FileInputStream(Environment.getExternalStorageDirectory()
                                + "/YiKuaiXiao/images/" + tailImageFileName);
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    }
                    tailBitmap = NBSBitmapFactoryInstrumentation.decodeStream(fis);
                    if (fis != null) {
                        try {
                            fis.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    // The tail image is sent before its caption, just as the head image is. The
                    // caption then joins any pending body text.
                    bluetoothService.sendMessageImage(tailBitmap);
                    tailTextBuilder.append("\n");
                    tailTextBuilder.append("\n");
                    PrintManager.mMsg = StringUtils.defaultString(PrintManager.mMsg) + tailTextBuilder.toString();
                    if (connected && bluetoothService != null) {
                        bluetoothService.sendMessage(PrintManager.mMsg, "GBK");
                        PrintManager.mMsg = null;
                    }
                }
            }
        }
    }

    /**
     * Picks the barcode that matches the unit the line is sold in. If the sale unit equals the
     * large unit and a large barcode exists, that one is used. Otherwise the middle barcode is
     * used on the same terms, and in every other case the base barcode.
     */
    private static String getDetailBarcode(OrderDtlVo orderDtl) {
        if (StringUtils.isNotEmpty(orderDtl.getLuBarcode())
                && StringUtils.isNotEmpty(orderDtl.getLuUnit()) && StringUtils.isNotEmpty(orderDtl.getSaleUnit())
                && orderDtl.getLuUnit().equals(orderDtl.getSaleUnit()))
            return orderDtl.getLuBarcode();
        else if (StringUtils.isNotEmpty(orderDtl.getMidBarcode())
                && StringUtils.isNotEmpty(orderDtl.getMidUnit()) && StringUtils.isNotEmpty(orderDtl.getSaleUnit())
                && orderDtl.getMidUnit().equals(orderDtl.getSaleUnit()))
            return orderDtl.getMidBarcode();
        else return orderDtl.getBarcode();
    }

    /**
     * Fixed layout used when no template exists. The title is the enterprise name plus a label for
     * the order type, and the body holds customer, code, date, one block per line, totals and
     * salesman. When order is null, only a blank title is built and the static body is left as it
     * was.
     */
    public static void defaultPrintOrderMode(OrderVo order, List<OrderDtlVo> orderDtls) {
        //打印头部
        StringBuilder headMsg = new StringBuilder();
        StringBuilder mMsg = new StringBuilder();
        headMsg.append("\n");
        if (order != null) {
            headMsg.append(PrintFormatUtils.getFontSizeCmd(1));
            headMsg.append(PrintFormatUtils.getFontBoldCmd(0));
            headMsg.append(PrintFormatUtils.getAlignCmd(1));
            if (order != null && order.getType() != null && order.getType().equals(Order.Type.returnOrder)) {
                headMsg.append(PrincipalUtils.getEnterpriseName(context));
                headMsg.append(context.getString(R.string.order_category_returned));
                headMsg.append("\n");
            } else if (order != null && order.getType() != null && order.getType().equals(Order.Type.oweGoodsOrder)
                    && order.getStatus() != null && order.getStatus().equals(Order.Status.finished)) {
                headMsg.append(PrincipalUtils.getEnterpriseName(context));
                headMsg.append(context.getString(R.string.order_deliver_goods));
                headMsg.append("\n");
            } else if (order != null && order.getType() != null && order.getType().equals(Order.Type.deliveryGoodsOrder)) {
                headMsg.append(PrincipalUtils.getEnterpriseName(context));
                headMsg.append(context.getString(R.string.order_deliver_goods));
                headMsg.append("\n");
            } else if (order != null && order.getType() != null && order.getType().equals(Order.Type.oweGoodsOrder)) {
                headMsg.append(PrincipalUtils.getEnterpriseName(context));
                headMsg.append(context.getString(R.string.order_category_oweGoods));
                headMsg.append("\n");
            } else if (order != null && order.getType() != null && order.getType().equals(Order.Type.allowancesOrder)) {
                headMsg.append(PrincipalUtils.getEnterpriseName(context));
                headMsg.append(context.getString(R.string.order_category_allowanced));
                headMsg.append("\n");
            } else {
                headMsg.append(PrincipalUtils.getEnterpriseName(context));
                headMsg.append(context.getString(R.string.salesman_order));
                headMsg.append("\n");
            }
            mMsg.append(PrintFormatUtils.getFontSizeCmd(0));
            mMsg.append(PrintFormatUtils.getFontBoldCmd(1));
            mMsg.append(PrintFormatUtils.getAlignCmd(0));
            mMsg.append(context.getString(R.string.customer_colon));
            mMsg.append(StringUtils.trimToEmpty(order.getCustomerName()));
            mMsg.append("\n");
            mMsg.append(context.getString(R.string.no_colon));
            mMsg.append(StringUtils.trimToEmpty(order.getCode()));
            mMsg.append("\n");
            mMsg.append(context.getString(R.string.order_date_colon));
            mMsg.append(DateFormatUtils.format(order.getOrderDate()));
            mMsg.append("\n");
            if (order != null && order.getType() != null && order.getType().equals(Order.Type.oweGoodsOrder)
                    && order.getStatus() != null && order.getStatus().equals(Order.Status.finished)) {
                mMsg.append(context.getString(R.string.deliver_goods_date_colon));
                mMsg.append(DateFormatUtils.format(order.getOutDate(), FastDateFormat.getInstance("yyyy-MM-dd HH:mm")));
                mMsg.append("\n");
            }
            // Each line prints name and spec, then the barcode or, when the barcode is empty, the
            // goods code. A third row holds price/unit, quantity, rate with % and money, and each
            // of the first three cells is 9 characters wide via formatMoneyCell.
            if (orderDtls != null && orderDtls.size() > 0) {
                mMsg.append(context.getString(R.string.price));
                mMsg.append("      ");
                mMsg.append(context.getString(R.string.bind_num_not_colon));
                mMsg.append("      ");
                mMsg.append(context.getString(R.string.discount_rate));
                mMsg.append("      ");
                mMsg.append(context.getString(R.string.money));
                mMsg.append("\n");
                mMsg.append("-----------------------------------------\n");
                for (OrderDtlVo orderDtl : orderDtls) {
                    // Gift lines print a price of 0 and the gift tag in place of money, whatever
                    // their stored values are.
                    BigDecimal price = BigDecimal.ZERO;
                    String money;
                    if (orderDtl.getIsGift() != null && orderDtl.getIsGift()) {
                        price = BigDecimal.ZERO;
                        money = context.getString(R.string.gift_tag);
                    } else {
                        price = orderDtl.getSalePrice();
                        money = NumberFormatUtils.formatToGroupDecimal(orderDtl.getMoney(), FieldLengthLimit.UNIT_PRICE_SCALE);
                    }
                    String uSaleUnit;
                    if (StringUtils.isEmpty(orderDtl.getSaleUnit())) uSaleUnit = "";
                    else uSaleUnit = "/" + orderDtl.getSaleUnit();
                    mMsg.append(StringUtils.trimToEmpty(orderDtl.getGoodsName()));
                    mMsg.append("  ");
                    mMsg.append(StringUtils.trimToEmpty(orderDtl.getSpec()));
                    mMsg.append("\n");
                    mMsg.append(StringUtils.isEmpty(orderDtl.getBarcode()) ?
                            StringUtils.trimToEmpty(orderDtl.getGoodsCode()) : orderDtl.getBarcode());
                    mMsg.append("\n");
                    mMsg.append(formatMoneyCell(price, uSaleUnit, FieldLengthLimit.UNIT_PRICE_SCALE));
                    mMsg.append(formatMoneyCell(orderDtl.getSaleQty(), ""));
                    mMsg.append(formatMoneyCell(orderDtl.getDiscountRate(), "%"));
                    mMsg.append(money);
                    mMsg.append("\n");
                }
            }
            mMsg.append("-----------------------------------------\n");
            mMsg.append(context.getString(R.string.order_total_colon));
            // Totals are printed two per line, and each value is passed to padLeft with width 9,
            // which pads it to 8 places.
            mMsg.append(padLeft(NumberFormatUtils.formatToGroupDecimal(order.getTotalMoney(),
                    FieldLengthLimit.UNIT_PRICE_SCALE), 9));
            mMsg.append("    ");
            mMsg.append("  ");
            mMsg.append(context.getString(R.string.turnover_amount_colon));
            mMsg.append(padLeft(NumberFormatUtils.formatToGroupDecimal(order.getReceivableMoney(),
                    FieldLengthLimit.UNIT_PRICE_SCALE), 9));
            mMsg.append("\n");
            mMsg.append(context.getString(R.string.customer_fee_colon));
            mMsg.append(padLeft(NumberFormatUtils.formatToGroupDecimal(order.getPreferential(),
                    FieldLengthLimit.UNIT_PRICE_SCALE), 9));
            mMsg.append("    ");
            mMsg.append(context.getString(R.string.pre_receipt_deduction_colon));
            mMsg.append(padLeft(NumberFormatUtils.formatToGroupDecimal(order.getPreReceiptMoney(),
                    FieldLengthLimit.UNIT_PRICE_SCALE), 9));
            mMsg.append("\n");
            // The receipt-discount line appears only when the discount is nonzero.
            if (NumberUtils.isNotZero(order.getDiscountMoney())) {
                mMsg.append(context.getString(R.string.receipt_discount_colon));
                mMsg.append(padLeft(NumberFormatUtils.formatToGroupDecimal(order.getDiscountMoney(),
                        FieldLengthLimit.UNIT_PRICE_SCALE), 9));
                mMsg.append("\n");
            }
            // Uses the same formula as the template's actualReceiptMoney: receipt − preferential −
            // pre-receipt − discount.
            BigDecimal rec = NumberUtils.subtract(NumberUtils.subtract(
                    NumberUtils.subtract(order.getReceiptMoney(), order.getPreferential())
                    , order.getPreReceiptMoney())
                    , order.getDiscountMoney());
            mMsg.append("    ");
            mMsg.append(context.getString(R.string.rec_money_colon));
            mMsg.append(padLeft(NumberFormatUtils.formatToGroupDecimal(rec,
                    FieldLengthLimit.UNIT_PRICE_SCALE), 9));
            mMsg.append("    ");
            mMsg.append("    ");
            mMsg.append(context.getString(R.string.arrears_colon));
            mMsg.append(padLeft(NumberFormatUtils.formatToGroupDecimal(order.getDebtMoney(),
                    FieldLengthLimit.UNIT_PRICE_SCALE), 9));
            mMsg.append("\n");
            mMsg.append("-----------------------------------------\n");
            mMsg.append(context.getString(R.string.salesman_colon));
            mMsg.append(StringUtils.trimToEmpty(order.getOperatorName()));
            mMsg.append("(");
            mMsg.append(StringUtils.trimToEmpty(PrincipalUtils.getMobile(context)));
            mMsg.append(")");
            mMsg.append("\n");
            if (StringUtils.isNotEmpty(order.getRemark())) {
                mMsg.append(context.getString(R.string.remarks_colon));
                mMsg.append(StringUtils.trimToEmpty(order.getRemark()));
            }
            mMsg.append("\n");
            mMsg.append("\n");
            PrintManager.mMsg = mMsg.toString();
        }
        if (connected && bluetoothService != null) {
            bluetoothService.sendMessage(headMsg.toString(), "GBK");
            bluetoothService.sendMessage(PrintManager.mMsg, "GBK");
            PrintManager.mMsg = null;
        }
    }

    /**
     * Prints the hand-over bill when printReport is true and the daily truck-sale report when it
     * is false. The body is built only when todayReport is non-null. It contains, in order, the
     * sales list, debt collections, the goods sale, return, owe and delivery lists, the
     * pre-receipt list, the money summary and the breakdown by pay account.
     */
    public static void printOverdueFor(boolean printReport, String operatorName, String start, String end,
                                       TruckSaleReportVo todayReport, BigDecimal totalInnerFee, List<HandOverPayAccounts> handOverPayAccounts,
                                       List<SaleTotalOrderVo> todaySaleOrders, List<ReceiptTotalOrderVo> todayDueReceipts,
                                       List<SaleGoodsVo> todayGoodsSale, List<SaleGoodsVo> daySaleGiftGoods,
                                       List<PreReceiptVo> dayPreReceipt) {

        //打印头部
        StringBuilder headMsg = new StringBuilder();
        StringBuilder mMsg = new StringBuilder();
        headMsg.append("\n");
        headMsg.append(PrintFormatUtils.getFontSizeCmd(1));
        headMsg.append(PrintFormatUtils.getFontBoldCmd(0));
        headMsg.append(PrintFormatUtils.getAlignCmd(1));
        if (printReport) {
            headMsg.append(PrincipalUtils.getEnterpriseName(context));
            headMsg.append("交账单");
            headMsg.append("\n");
        } else {
            headMsg.append(PrincipalUtils.getEnterpriseName(context));
            headMsg.append("车销日报");
            headMsg.append("\n");
        }
        if (todayReport != null) {
            String printTime = DateFormatUtils.format(DateUtils.now(), FastDateFormat.getInstance("yyyy-MM-dd HH:mm:ss"));
            mMsg.append(PrintFormatUtils.getFontSizeCmd(0));
            mMsg.append(PrintFormatUtils.getFontBoldCmd(1));
            mMsg.append(PrintFormatUtils.getAlignCmd(0));
            // Equal start and end dates print a single date. Otherwise the range is printed as
            // start至end.
            if (start.equals(end)) {
                mMsg.append(context.getString(R.string.date_colon));
                mMsg.append(start);
                mMsg.append("\n");
            } else {
                mMsg.append(context.getString(R.string.date_colon));
                mMsg.append(start + "至" + end);
                mMsg.append("\n");
            }
            mMsg.append(context.getString(R.string.print_time_colon));
            mMsg.append(printTime);
            mMsg.append("\n");
            if (CollectionUtils.isNotEmpty(todaySaleOrders)) {
                mMsg.append("-------------------销售清单-----------------");
                mMsg.append("\n");
                mMsg.append("客户                    成交额         收款");
                mMsg.append("\n");
                mMsg.append("-----------------------------------------\n");
                // Columns are the customer padded to 18, then receivable and receipt padded left
                // to widths 13 and 12, with a space between each. A name that fills 18 places
                // makes padRight start a new line.
                for (SaleTotalOrderVo vo : todaySaleOrders) {
                    mMsg.append(padRight(StringUtils.trimToEmpty(vo.getCustomerName()), 18));
                    mMsg.append(" ");
                    mMsg.append(padLeft(NumberFormatUtils.formatToGroupDecimal(vo.getReceivableMoney()), 13));
                    mMsg.append(" ");
                    mMsg.append(padLeft(NumberFormatUtils.formatToGroupDecimal(vo.getReceiptMoney()), 12));
                    mMsg.append("\n");
                }
            }
            if (CollectionUtils.isNotEmpty(todayDueReceipts)) {
                mMsg.append("\n");
                mMsg.append("-------------------清欠清单-----------------");
                mMsg.append("\n");
                mMsg.append("客户                     欠款日期       收款");
                mMsg.append("\n");
                mMsg.append("-----------------------------------------\n");
                for (ReceiptTotalOrderVo vo : todayDueReceipts) {
                    mMsg.append(padRight(StringUtils.trimToEmpty(vo.getCustomerName()), 18));
                    mMsg.append(" ");
                    mMsg.append(padRight(vo.getOrderDate(), 11));
                    mMsg.append(" ");
                    mMsg.append(padLeft(NumberFormatUtils.formatToGroupDecimal(vo.getReceiptMoney()), 13));
                    mMsg.append("\n");
                }
            }

            // All four goods sections show only when the list is non-empty and the "user"
            // preference is_print_goods_info is true, which is its default. Rows with a null or
            // zero quantity are skipped, so numbering counts printed rows only.
            if (CollectionUtils.isNotEmpty(todayGoodsSale)
                    && SharedPreferencesUtils.getBoolean(context, "user", "is_print_goods_info", true)) {
                mMsg.append("\n");
                mMsg.append("-----------------商品销售清单---------------");
                mMsg.append("\n");
                mMsg.append("商品                   规格           销售");
                mMsg.append("\n");
                mMsg.append("-----------------------------------------\n");
                int index = 0;
                for (SaleGoodsVo vo : todayGoodsSale) {
                    if (vo.getSaleQty() == null || vo.getSaleQty().compareTo(BigDecimal.ZERO) == 0)
                        continue;
                    index += 1;
                    // OrderUtils.getQtyUnitText turns the quantity into unit text from the sale
                    // mode and the large and middle unit sizes.
                    String saleQty = OrderUtils.getQtyUnitText(vo.getSaleMode(), vo.getSaleQty(),
                            vo.getLuUnitQty(), vo.getMidUnitQty(), vo.getLuUnit(), vo.getMidUnit(), vo.getUnit());
                    mMsg.append(index + ".");
                    mMsg.append(vo.getName());
                    mMsg.append("\n");
                    // A one-digit number takes two indent spaces and a two-digit number three, so
                    // the barcode width drops from 18 to 17 to keep the spec column in place.
                    if ((index) < 10) {
                        mMsg.append("  ");
                        mMsg.append(padRight(ObjectUtils.toString(vo.getBarcode()), 18));
                        mMsg.append(" ");
                    } else {
                        mMsg.append("   ");
                        mMsg.append(padRight(ObjectUtils.toString(vo.getBarcode()), 17));
                        mMsg.append(" ");
                    }
                    mMsg.append(padRight(ObjectUtils.toString(vo.getSpec()), 11));
                    mMsg.append(" ");
                    mMsg.append(padLeft(saleQty, 10));
                    mMsg.append("\n");
                }
                // Gift rows continue the numbering of the normal rows. With 3 sold goods, the
                // gifts start at 4. Spec and quantity use widths 10 and 12 to fit the [赠](type)
                // suffix.
                if (CollectionUtils.isNotEmpty(daySaleGiftGoods)) {
                    for (SaleGoodsVo vo : daySaleGiftGoods) {
                        if (vo.getSaleGiftQty() == null || vo.getSaleGiftQty().compareTo(BigDecimal.ZERO) == 0)
                            continue;
                        index += 1;
                        String saleQty = OrderUtils.getQtyUnitText(vo.getSaleMode(), vo.getSaleGiftQty(),
                                vo.getLuUnitQty(), vo.getMidUnitQty(), vo.getLuUnit(), vo.getMidUnit(), vo.getUnit());
                        String giftType = vo.getGiftType();
                        mMsg.append(index + ".");
                        mMsg.append(vo.getName());
                        mMsg.append("\n");
                        if ((index) < 10) {
                            mMsg.append("  ");
                            mMsg.append(padRight(ObjectUtils.toString(vo.getBarcode()), 18));
                            mMsg.append(" ");
                        } else {
                            mMsg.append("   ");
                            mMsg.append(padRight(ObjectUtils.toString(vo.getBarcode()), 17));
                            mMsg.append(" ");
                        }
                        mMsg.append(padRight(ObjectUtils.toString(vo.getSpec()), 10));
                        mMsg.append(" ");
                        mMsg.append(padLeft(saleQty + "[赠](" + giftType + ")", 12));
                        mMsg.append("\n");
                    }
                }
            }
            if (CollectionUtils.isNotEmpty(todayGoodsSale)
                    && SharedPreferencesUtils.getBoolean(context, "user", "is_print_goods_info", true)) {
                mMsg.append("\n");
                mMsg.append("-----------------商品退货清单---------------");
                mMsg.append("\n");
                mMsg.append("商品                   规格           退货");
                mMsg.append("\n");
                mMsg.append("-----------------------------------------\n");
                int index = 0;
                for (SaleGoodsVo vo : todayGoodsSale) {
                    if (vo.getSaleBackQty() == null || vo.getSaleBackQty().compareTo(BigDecimal.ZERO) == 0)
                        continue;
                    index += 1;
                    String saleBackQty = OrderUtils.getQtyUnitText(vo.getSaleMode(), vo.getSaleBackQty(),
                            vo.getLuUnitQty(), vo.getMidUnitQty(), vo.getLuUnit(), vo.getMidUnit(), vo.getUnit());
                    mMsg.append(index + ".");
                    mMsg.append(vo.getName());
                    mMsg.append("\n");
                    if ((index) < 10) {
                        mMsg.append("  ");
                        mMsg.append(padRight(ObjectUtils.toString(vo.getBarcode()), 18));
                        mMsg.append(" ");
                    } else {
                        mMsg.append("   ");
                        mMsg.append(padRight(ObjectUtils.toString(vo.getBarcode()), 17));
                        mMsg.append(" ");
                    }
                    mMsg.append(padRight(ObjectUtils.toString(vo.getSpec()), 11));
                    mMsg.append(" ");
                    mMsg.append(padLeft(saleBackQty, 10));
                    mMsg.append("\n");
                }
                if (CollectionUtils.isNotEmpty(daySaleGiftGoods)) {
                    for (SaleGoodsVo vo : daySaleGiftGoods) {
                        if (vo.getSaleBackGiftQty() == null || vo.getSaleBackGiftQty().compareTo(BigDecimal.ZERO) == 0)
                            continue;
                        index += 1;
                        String saleBackQty = OrderUtils.getQtyUnitText(vo.getSaleMode(), vo.getSaleBackGiftQty(),
                                vo.getLuUnitQty(), vo.getMidUnitQty(), vo.getLuUnit(), vo.getMidUnit(), vo.getUnit());
                        String giftType = vo.getGiftType();
                        mMsg.append(index + ".");
                        mMsg.append(vo.getName());
                        mMsg.append("\n");
                        if ((index) < 10) {
                            mMsg.append("  ");
                            mMsg.append(padRight(ObjectUtils.toString(vo.getBarcode()), 18));
                            mMsg.append(" ");
                        } else {
                            mMsg.append("   ");
                            mMsg.append(padRight(ObjectUtils.toString(vo.getBarcode()), 17));
                            mMsg.append(" ");
                        }
                        mMsg.append(padRight(ObjectUtils.toString(vo.getSpec()), 10));
                        mMsg.append(" ");
                        mMsg.append(padLeft(saleBackQty + "[赠](" + giftType + ")", 12));
                        mMsg.append("\n");
                    }
                }
            }
            if (CollectionUtils.isNotEmpty(todayGoodsSale)
                    && SharedPreferencesUtils.getBoolean(context, "user", "is_print_goods_info", true)) {
                mMsg.append("\n");
                mMsg.append("-----------------商品欠货清单---------------");
                mMsg.append("\n");
                mMsg.append("商品                   规格           欠货");
                mMsg.append("\n");
                mMsg.append("-----------------------------------------\n");
                int index = 0;
                for (SaleGoodsVo vo : todayGoodsSale) {
                    if (vo.getOweQty() == null || vo.getOweQty().compareTo(BigDecimal.ZERO) == 0)
                        continue;
                    index += 1;
                    String oweQty = OrderUtils.getQtyUnitText(vo.getSaleMode(), vo.getOweQty(),
                            vo.getLuUnitQty(), vo.getMidUnitQty(), vo.getLuUnit(), vo.getMidUnit(), vo.getUnit());
                    mMsg.append(index + ".");
                    mMsg.append(vo.getName());
                    mMsg.append("\n");
                    if ((index) < 10) {
                        mMsg.append("  ");
                        mMsg.append(padRight(ObjectUtils.toString(vo.getBarcode()), 18));
                        mMsg.append(" ");
                    } else {
                        mMsg.append("   ");
                        mMsg.append(padRight(ObjectUtils.toString(vo.getBarcode()), 17));
                        mMsg.append(" ");
                    }
                    mMsg.append(padRight(ObjectUtils.toString(vo.getSpec()), 11));
                    mMsg.append(" ");
                    mMsg.append(padLeft(oweQty, 10));
                    mMsg.append("\n");
                }
                // Owed gift quantities come from the same todayGoodsSale list through
                // getOweGiftQty, not from daySaleGiftGoods, and they continue the owe numbering.
                for (SaleGoodsVo vo : todayGoodsSale) {
                    if (vo.getOweGiftQty() == null || vo.getOweGiftQty().compareTo(BigDecimal.ZERO) == 0)
                        continue;
                    index += 1;
                    String oweGiftQty = OrderUtils.getQtyUnitText(vo.getSaleMode(), vo.getOweGiftQty(),
                            vo.getLuUnitQty(), vo.getMidUnitQty(), vo.getLuUnit(), vo.getMidUnit(), vo.getUnit());
                    mMsg.append(index + ".");
                    mMsg.append(vo.getName());
                    mMsg.append("\n");
                    if ((index) < 10) {
                        mMsg.append("  ");
                        mMsg.append(padRight(ObjectUtils.toString(vo.getBarcode()), 18));
                        mMsg.append(" ");
                    } else {
                        mMsg.append("   ");
                        mMsg.append(padRight(ObjectUtils.toString(vo.getBarcode()), 17));
                        mMsg.append(" ");
                    }
                    mMsg.append(padRight(ObjectUtils.toString(vo.getSpec()), 10));
                    mMsg.append(" ");
                    mMsg.append(padLeft(oweGiftQty + "[赠]", 12));
                    mMsg.append("\n");
                }
            }
            if (CollectionUtils.isNotEmpty(todayGoodsSale)
                    && SharedPreferencesUtils.getBoolean(context, "user", "is_print_goods_info", true)) {
                mMsg.append("\n");
                mMsg.append("-----------------商品还货清单---------------");
                mMsg.append("\n");
                mMsg.append("商品                   规格           还货");
                mMsg.append("\n");
                mMsg.append("-----------------------------------------\n");
                int index = 0;
                for (SaleGoodsVo vo : todayGoodsSale) {
                    if (vo.getDeliverQty() == null || vo.getDeliverQty().compareTo(BigDecimal.ZERO) == 0)
                        continue;
                    index += 1;
                    String deliverQty = OrderUtils.getQtyUnitText(vo.getSaleMode(), vo.getDeliverQty(),
                            vo.getLuUnitQty(), vo.getMidUnitQty(), vo.getLuUnit(), vo.getMidUnit(), vo.getUnit());
                    mMsg.append(index + ".");
                    mMsg.append(vo.getName());
                    mMsg.append("\n");
                    if ((index) < 10) {
                        mMsg.append("  ");
                        mMsg.append(padRight(ObjectUtils.toString(vo.getBarcode()), 18));
                        mMsg.append(" ");
                    } else {
                        mMsg.append("   ");
                        mMsg.append(padRight(ObjectUtils.toString(vo.getBarcode()), 17));
                        mMsg.append(" ");
                    }
                    mMsg.append(padRight(ObjectUtils.toString(vo.getSpec()), 11));
                    mMsg.append(" ");
                    mMsg.append(padLeft(deliverQty, 10));
                    mMsg.append("\n");
                }
                // Delivered gift quantities also come from todayGoodsSale and carry the [赠] suffix
                // without a gift type.
                for (SaleGoodsVo vo : todayGoodsSale) {
                    if (vo.getDeliverGiftQty() == null || vo.getDeliverGiftQty().compareTo(BigDecimal.ZERO) == 0)
                        continue;
                    index += 1;
                    String deliverGiftQty = OrderUtils.getQtyUnitText(vo.getSaleMode(), vo.getDeliverGiftQty(),
                            vo.getLuUnitQty(), vo.getMidUnitQty(), vo.getLuUnit(), vo.getMidUnit(), vo.getUnit());
                    mMsg.append(index + ".");
                    mMsg.append(vo.getName());
                    mMsg.append("\n");
                    if ((index) < 10) {
                        mMsg.append("  ");
                        mMsg.append(padRight(ObjectUtils.toString(vo.getBarcode()), 18));
                        mMsg.append(" ");
                    } else {
                        mMsg.append("   ");
                        mMsg.append(padRight(ObjectUtils.toString(vo.getBarcode()), 17));
                        mMsg.append(" ");
                    }
                    mMsg.append(padRight(ObjectUtils.toString(vo.getSpec()), 10));
                    mMsg.append(" ");
                    mMsg.append(padLeft(deliverGiftQty + "[赠]", 12));
                    mMsg.append("\n");
                }
            }
            if (CollectionUtils.isNotEmpty(dayPreReceipt)) {
                mMsg.append("\n");
                mMsg.append("---------------客户预收款清单---------------");
                mMsg.append("\n");
                mMsg.append("客户                   日期           金额");
                mMsg.append("\n");
                mMsg.append("-----------------------------------------\n");
                for (PreReceiptVo vo : dayPreReceipt) {
                    mMsg.append(padRight(StringUtils.trimToEmpty(vo.getCustomerName()), 18));
                    mMsg.append(" ");
                    mMsg.append(padRight(DateFormatUtils.format(vo.getPreReceiptDate(), FastDateFormat.getInstance("yyyy-MM-dd")), 11));
                    mMsg.append(" ");
                    mMsg.append(padLeft(NumberFormatUtils.formatToGroupDecimal(vo.getPreReceiptMoney()), 13));
                    mMsg.append("\n");
                }
            }
            mMsg.append("-----------------------------------------\n");
            mMsg.append(context.getString(R.string.order_money_colon));
            mMsg.append(padLeft(NumberFormatUtils.formatToGroupDecimal(todayReport.getTodayOrderMoney()), 16));
            mMsg.append("   ");
            mMsg.append(context.getString(R.string.allowance_money_colon));
            mMsg.append(padLeft(NumberFormatUtils.formatToGroupDecimal(todayReport.getAllowancesMoney()), 16));
            mMsg.append("\n");
            mMsg.append(context.getString(R.string.return_goods_money_colon));
            mMsg.append(padLeft(NumberFormatUtils.formatToGroupDecimal(todayReport.getReturnMoney()), 16));
            mMsg.append("   ");
            mMsg.append(context.getString(R.string.automatic_money_colon));
            mMsg.append(padLeft(NumberFormatUtils.formatToGroupDecimal(todayReport.getCashReceiptMoney()), 16));
            mMsg.append("\n");
            mMsg.append(context.getString(R.string.instead_money_colon));
            mMsg.append(padLeft(NumberFormatUtils.formatToGroupDecimal(todayReport.getClearReceiptMoney()), 16));
            mMsg.append("   ");
            mMsg.append(context.getString(R.string.credit_money_colon));
            mMsg.append(padLeft(NumberFormatUtils.formatToGroupDecimal(todayReport.getDebtOrderMoney()), 16));
            mMsg.append("\n");
            mMsg.append(context.getString(R.string.customer_fee_deduction_colon));
            mMsg.append(padLeft(NumberFormatUtils.formatToGroupDecimal(todayReport.getFeeMoney()), 12));
            mMsg.append("   ");
            mMsg.append(context.getString(R.string.inner_fee_deduction_colon));
            mMsg.append(padLeft(NumberFormatUtils.formatToGroupDecimal(totalInnerFee), 12));
            mMsg.append("\n");
            mMsg.append(context.getString(R.string.order_receipts_colon));
            mMsg.append(padLeft(NumberFormatUtils.formatToGroupDecimal(todayReport.getTodayReceiptMoney()), 12));
            mMsg.append("   ");
            mMsg.append(context.getString(R.string.receipt_discount_colon));
            mMsg.append(padLeft(NumberFormatUtils.formatToGroupDecimal(todayReport.getDiscountMoney()), 12));
            mMsg.append("\n");
            mMsg.append(context.getString(R.string.pre_receipt_money_colon));
            mMsg.append(padLeft(NumberFormatUtils.formatToGroupDecimal(todayReport.getPreReceiptReceiptMoney()), 12));
            mMsg.append("   ");
            mMsg.append(context.getString(R.string.pre_receipt_deduction_colon));
            mMsg.append(padLeft(NumberFormatUtils.formatToGroupDecimal(todayReport.getPreReceiptMoney()), 12));
            mMsg.append("\n");
            // Actual receipt = today's receipts + pre-receipts collected − internal fees. For
            // example, 500 + 100 − 30 = 570. With no pay accounts, a cash line shows the sum
            // before the fee deduction. With pay accounts, each account gets its own line instead.
            if (CollectionUtils.isEmpty(handOverPayAccounts)) {
                mMsg.append(context.getString(R.string.rec_money_colon));
                mMsg.append(padLeft(NumberFormatUtils.formatToGroupDecimal(
                        NumberUtils.subtract(NumberUtils.add(todayReport.getTodayReceiptMoney(), todayReport.getPreReceiptReceiptMoney()), totalInnerFee)), 16));
                mMsg.append("   ");
                mMsg.append("——" + context.getString(R.string.cash_colon));
                mMsg.append(padLeft(NumberFormatUtils.formatToGroupDecimal(
                        NumberUtils.add(todayReport.getTodayReceiptMoney(), todayReport.getPreReceiptReceiptMoney())), 11));
                mMsg.append("\n");
            } else {
                mMsg.append(context.getString(R.string.rec_money_colon));
                mMsg.append(padLeft(NumberFormatUtils.formatToGroupDecimal(
                        NumberUtils.subtract(NumberUtils.add(todayReport.getTodayReceiptMoney(), todayReport.getPreReceiptReceiptMoney()), totalInnerFee)), 16));
                mMsg.append("\n");
                // Each account line is padded so that label and amount aim for 27 places. For
                // example, "——A:" with "100.00" is 12 places by calculatePlaces, so padLeft gets
                // width 15. Both branches of the loop produce the same output.
                int nums = handOverPayAccounts.size();
                for (int i = 0; i < nums; i++) {
                    if (i == 0) {
                        mMsg.append("——" + handOverPayAccounts.get(i).getName() + ":");
                        mMsg.append(padLeft(NumberFormatUtils.formatToGroupDecimal(handOverPayAccounts.get(i).getPayMoney()),
                                calculatePlacesLength("——" + handOverPayAccounts.get(i).getName() + ":" + NumberFormatUtils.formatToGroupDecimal(handOverPayAccounts.get(i).getPayMoney()), 27)));
                        mMsg.append("\n");
                    } else {
                        mMsg.append("——" + handOverPayAccounts.get(i).getName() + ":");
                        mMsg.append(padLeft(NumberFormatUtils.formatToGroupDecimal(handOverPayAccounts.get(i).getPayMoney()),
                                calculatePlacesLength("——" + handOverPayAccounts.get(i).getName() + ":" + NumberFormatUtils.formatToGroupDecimal(handOverPayAccounts.get(i).getPayMoney()), 27)));
                        mMsg.append("\n");
                    }
                }
            }
            mMsg.append("-----------------------------------------\n");
            mMsg.append(context.getString(R.string.salesman_colon));
            mMsg.append(StringUtils.trimToEmpty(operatorName));
            mMsg.append("\n");
            mMsg.append(context.getString(R.string.finance_sign_colon));
            mMsg.append("\n");
            mMsg.append("\n");
            PrintManager.mMsg = mMsg.toString();
        }
        if (connected && bluetoothService != null) {
            bluetoothService.sendMessage(headMsg.toString(), "GBK");
            bluetoothService.sendMessage(PrintManager.mMsg, "GBK");
            PrintManager.mMsg = null;
        }
    }

    /**
     * Prints a transfer slip from a JSON message with a "salemainfo" object and a "goodsInfo"
     * array. Every field is read with get(...).toString(), so each key used must be present. The
     * out warehouse is the oldLastWarehouse argument and the in warehouse is the user's current
     * last warehouse, and the pair is printed only when both are non-empty.
     */
    public static void carRequireOrderPrint(String message, String oldLastWarehouse, boolean includeMoney) {
        String name = PrincipalUtils.getName(context);
        StringBuilder headMsg = new StringBuilder();
        StringBuilder dtlMsg = new StringBuilder();
        //打印标题
        headMsg.append("\n");
        headMsg.append(PrintFormatUtils.getFontSizeCmd(1));
        headMsg.append(PrintFormatUtils.getFontBoldCmd(0));
        headMsg.append(PrintFormatUtils.getAlignCmd(1));
        headMsg.append(PrincipalUtils.getEnterpriseName(context));
        headMsg.append("调拨单");
        headMsg.append("\n");
        //打印体部
        dtlMsg.append(PrintFormatUtils.getFontSizeCmd(0));
        dtlMsg.append(PrintFormatUtils.getFontBoldCmd(1));
        dtlMsg.append(PrintFormatUtils.getAlignCmd(0));
        Map<String, Object> map = JSONObject.parseObject(message);
        if (map != null && map.size() != 0) {
            JSONObject saleInfo = (JSONObject) map.get("salemainfo");
            if (saleInfo != null) {
                if (StringUtils.isNotEmpty(saleInfo.get("code").toString())) {
                    dtlMsg.append("要货单号：");
                    dtlMsg.append(padRight(saleInfo.get("code").toString(), 14));
                }
                if (StringUtils.isNotEmpty(saleInfo.get("moveDate").toString())) {
                    dtlMsg.append("要货日期：");
                    dtlMsg.append(padRight(saleInfo.get("moveDate").toString(), 11));
                    dtlMsg.append("\n");
                }
                if (StringUtils.isNotEmpty(oldLastWarehouse) && StringUtils.isNotEmpty(PrincipalUtils.getLastWarehouse(context))) {
                    dtlMsg.append("调出仓：");
                    dtlMsg.append(padRight(oldLastWarehouse, 16));
                    dtlMsg.append("调入仓：");
                    dtlMsg.append(PrincipalUtils.getLastWarehouse(context));
                    dtlMsg.append("\n");
                }
                dtlMsg.append("-----------------------------------------\n");
            }
            if (includeMoney) {
                dtlMsg.append(" 品名");
                dtlMsg.append("\n");
                dtlMsg.append(" 单价                    订量         金额");
                dtlMsg.append("\n");
            } else {
                dtlMsg.append(" 品名                  规格           订量");
                dtlMsg.append("\n");
            }
            dtlMsg.append("-----------------------------------------\n");
            JSONArray goodsInfos = (JSONArray) map.get("goodsInfo");
            int index = 0;
            for (int i = 0; i < goodsInfos.size(); i++) {
                JSONObject jSONObject = (JSONObject) goodsInfos.get(i);
                if (jSONObject == null) continue;
                String strScanQty = "";
                String strScanPrice = "";
                index++;
                // Quantity text joins the large-unit part and the base-unit part. For example,
                // luMoveQty 2 box with moveQty 3 pcs gives "2box3pcs", and the prices give
                // "10元/box5元/pcs". An empty price prints as 0.
                if (StringUtils.isNotEmpty(jSONObject.get("luMoveQty").toString()) && StringUtils.isNotEmpty(jSONObject.get("goodsLuUnit").toString())) {
                    strScanQty = jSONObject.get("luMoveQty").toString() + jSONObject.get("goodsLuUnit").toString();
                    strScanPrice = (StringUtils.isEmpty(jSONObject.get("luPrice").toString()) ? "0" : jSONObject.get("luPrice").toString()) + "元/" + jSONObject.get("goodsLuUnit").toString();
                }
                String strLeft = jSONObject.get("moveQty").toString();
                String strLeftUnit = jSONObject.get("goodsUnit").toString();
                if (StringUtils.isNotEmpty(jSONObject.get("moveQty").toString()) && StringUtils.isNotEmpty(jSONObject.get("goodsUnit").toString())) {
                    strScanQty += jSONObject.get("moveQty").toString()
                            + jSONObject.get("goodsUnit").toString();
                    strScanPrice += (StringUtils.isEmpty(jSONObject.get("price").toString()) ? "0" : jSONObject.get("price").toString())
                            + "元/" + jSONObject.get("goodsUnit").toString();
                }
                String strMoveQty = jSONObject.get("moveQty").toString();
                String strUnit = jSONObject.get("goodsUnit").toString();
                String strPrice = jSONObject.get("price").toString();
                // A line with neither part non-empty prints a quantity of 0.
                if (StringUtils.isEmpty(strScanQty)) strScanQty = "0";
                // With money, each item takes three rows: the name, then barcode and spec, then
                // price padded to 18 or 17 and quantity and amount padded left to 12. Without
                // money, the quantity follows the spec on the second row.
                if (includeMoney) {
                    dtlMsg.append(index + ".");
                    dtlMsg.append(jSONObject.get("goodsName").toString());
                    dtlMsg.append("\n");
                    if (index < 10) {
                        dtlMsg.append("  ");
                        dtlMsg.append(padRight(ObjectUtils.toString(jSONObject.get("goodsBarcode").toString()), 18));
                        dtlMsg.append(" ");
                    } else {
                        dtlMsg.append("   ");
                        dtlMsg.append(padRight(ObjectUtils.toString(jSONObject.get("goodsBarcode").toString()), 17));
                        dtlMsg.append(" ");
                    }
                    dtlMsg.append(padRight(ObjectUtils.toString(jSONObject.get("goodsSpec").toString()), 11));
                    dtlMsg.append(" ");
                    dtlMsg.append("\n");
                    if (index < 10) {
                        dtlMsg.append("  ");
                        dtlMsg.append(padRight(strScanPrice, 18));
                    } else {
                        dtlMsg.append("   ");
                        dtlMsg.append(padRight(strScanPrice, 17));
                    }
                    dtlMsg.append(padLeft(strScanQty, 12));
                    dtlMsg.append(padLeft(ObjectUtils.toString(jSONObject.get("moveMoney").toString()), 12));
                    dtlMsg.append("\n\n");
                } else {
                    dtlMsg.append(index + ".");
                    dtlMsg.append(jSONObject.get("goodsName").toString());
                    dtlMsg.append("\n");
                    if (index < 10) {
                        dtlMsg.append("  ");
                        dtlMsg.append(padRight(ObjectUtils.toString(jSONObject.get("goodsBarcode").toString()), 18));
                        dtlMsg.append(" ");
                    } else {
                        dtlMsg.append("   ");
                        dtlMsg.append(padRight(ObjectUtils.toString(jSONObject.get("goodsBarcode").toString()), 17));
                        dtlMsg.append(" ");
                    }
                    dtlMsg.append(padRight(ObjectUtils.toString(jSONObject.get("goodsSpec").toString()), 11));
                    dtlMsg.append(" ");
                    dtlMsg.append(padLeft(strScanQty, 10));
                    dtlMsg.append("\n\n");
                }
            }
            dtlMsg.append("-----------------------------------------\n");
            if (saleInfo != null) {
                String strLeftQty = "";
                // The total quantity reads like "2整5散". Either part is left out when its field is
                // empty.
                if (StringUtils.isNotEmpty(saleInfo.get("totalLuQty").toString())) {
                    strLeftQty = ObjectUtils.toString(saleInfo.get("totalLuQty").toString()) + "整";
                }
                if (StringUtils.isNotEmpty(saleInfo.get("totalQty").toString())) {
                    strLeftQty += ObjectUtils.toString(saleInfo.get("totalQty").toString()) + "散";
                }

                dtlMsg.append(context.getString(R.string.total_colon));
                dtlMsg.append(strLeftQty);
                dtlMsg.append("         ");
                if (includeMoney) {
                    dtlMsg.append(context.getString(R.string.amount_colon));
                    dtlMsg.append(ObjectUtils.toString(saleInfo.get("totalMoney").toString()));
                    dtlMsg.append("\n");
                } else {
                    dtlMsg.append("\n");
                }
            }
            dtlMsg.append(context.getString(R.string.salesman_colon));
            dtlMsg.append(name);
            dtlMsg.append("(");
            dtlMsg.append(StringUtils.trimToEmpty(PrincipalUtils.getMobile(context)));
            dtlMsg.append(")");
            dtlMsg.append("\n");
        } else {
            // An empty or null message shows an error toast and returns before anything is stored
            // or sent.
            ToastUtils.showLong("数据错误，打印失败！");
            return;
        }
        mMsg = dtlMsg.toString();
        if (connected && bluetoothService != null) {
            bluetoothService.sendMessage(headMsg.toString(), "GBK");
            bluetoothService.sendMessage(mMsg, "GBK");
            mMsg = null;
        }
    }

    /**
     * Builds the same transfer slip as carRequireOrderPrint from a Move and its detail rows.
     * Warehouses come from the Move, and the totals have a middle-unit part. A null move skips the
     * header fields and the totals but still prints the rows and the salesman.
     */
    public static void newCarRequireOrderPrint(Move move, List<MoveDtlVo> moveDtlVoList, boolean includeMoney) {
        String name = PrincipalUtils.getName(context);
        StringBuilder headMsg = new StringBuilder();
        StringBuilder dtlMsg = new StringBuilder();
        //打印标题
        headMsg.append("\n");
        headMsg.append(PrintFormatUtils.getFontSizeCmd(1));
        headMsg.append(PrintFormatUtils.getFontBoldCmd(0));
        headMsg.append(PrintFormatUtils.getAlignCmd(1));
        headMsg.append(PrincipalUtils.getEnterpriseName(context));
        headMsg.append("调拨单");
        headMsg.append("\n");
        //打印体部
        dtlMsg.append(PrintFormatUtils.getFontSizeCmd(0));
        dtlMsg.append(PrintFormatUtils.getFontBoldCmd(1));
        dtlMsg.append(PrintFormatUtils.getAlignCmd(0));

        if (move != null) {
            if (StringUtils.isNotEmpty(move.getCode())) {
                dtlMsg.append("要货单号：");
                dtlMsg.append(padRight(move.getCode(), 14));
            }
            if (move.getMoveDate() != null) {
                Date moveDate = move.getMoveDate();
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                String strMoveDate = sdf.format(moveDate);
                dtlMsg.append("要货日期：");
                dtlMsg.append(padRight(strMoveDate, 11));
                dtlMsg.append("\n");
            }
            if (StringUtils.isNotEmpty(move.getWarehouseIn()) && StringUtils.isNotEmpty(move.getWarehouseOut())) {
                dtlMsg.append("调出仓：");
                dtlMsg.append(padRight(move.getWarehouseOut(), 16));
                dtlMsg.append("调入仓：");
                dtlMsg.append(padRight(move.getWarehouseIn(), 16));
                dtlMsg.append("\n");
            }
            dtlMsg.append("-----------------------------------------\n");
        }

        if (includeMoney) {
            dtlMsg.append(" 品名");
            dtlMsg.append("\n");
            dtlMsg.append(" 单价                    订量         金额");
            dtlMsg.append("\n");
        } else {
            dtlMsg.append(" 品名                  规格           订量");
            dtlMsg.append("\n");
        }
        dtlMsg.append("-----------------------------------------\n");
        int index = 0;
        for (int i = 0; i < moveDtlVoList.size(); i++) {
            MoveDtlVo moveDtlVo = moveDtlVoList.get(i);
            if (moveDtlVo == null) continue;
            String strScanQty = "";
            String strScanPrice = "";
            index++;

            // With a unit, the quantity is printed as formatted qty plus unit and the price as
            // price plus "元/" plus unit. Without a unit, both are printed bare, and the price
            // keeps the 元 suffix.
            if (moveDtlVo.getMoveQty() != null && moveDtlVo.getMoveUnit() != null) {
                String strMoveQty = NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(moveDtlVo.getMoveQty());
                String strMoveUnit = moveDtlVo.getMoveUnit();
                if (StringUtils.isNotEmpty(strMoveQty) && StringUtils.isNotEmpty(strMoveUnit)) {
                    strScanQty = strMoveQty + strMoveUnit;
                }

                String strMovePrice = NumberFormatUtils.format(moveDtlVo.getMovePrice());
                if (StringUtils.isNotEmpty(strMovePrice)) {
                    strScanPrice = strMovePrice + "元/" + strMoveUnit;
                }
            }

            if (moveDtlVo.getMoveQty() != null && moveDtlVo.getMoveUnit() == null) {
                strScanQty = NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(moveDtlVo.getMoveQty());
                strScanPrice = NumberFormatUtils.format(moveDtlVo.getMovePrice()) + "元";
            }

            if (StringUtils.isEmpty(strScanQty)) strScanQty = "0";


            if (includeMoney) {
                dtlMsg.append(index + ".");
                dtlMsg.append(moveDtlVo.getGoodsName());
                dtlMsg.append("\n");
                if (index < 10) {
                    dtlMsg.append("  ");
                    dtlMsg.append(padRight(ObjectUtils.toString(getMoveBarcode(moveDtlVo)), 18));
                    dtlMsg.append(" ");
                } else {
                    dtlMsg.append("   ");
                    dtlMsg.append(padRight(ObjectUtils.toString(getMoveBarcode(moveDtlVo)), 17));
                    dtlMsg.append(" ");
                }
                dtlMsg.append(padRight(ObjectUtils.toString(moveDtlVo.getSpec()), 11));
                dtlMsg.append(" ");
                dtlMsg.append("\n");
                if (index < 10) {
                    dtlMsg.append("  ");
                    dtlMsg.append(padRight(strScanPrice, 18));
                } else {
                    dtlMsg.append("   ");
                    dtlMsg.append(padRight(strScanPrice, 17));
                }
                dtlMsg.append(padLeft(strScanQty, 12));
                dtlMsg.append(padLeft(NumberFormatUtils.format(moveDtlVo.getMoveMoney()), 12));
                dtlMsg.append("\n\n");
            } else {
                dtlMsg.append(index + ".");
                dtlMsg.append(moveDtlVo.getGoodsName());
                dtlMsg.append("\n");
                if (index < 10) {
                    dtlMsg.append("  ");
                    dtlMsg.append(padRight(ObjectUtils.toString(getMoveBarcode(moveDtlVo)), 18));
                    dtlMsg.append(" ");
                } else {
                    dtlMsg.append("   ");
                    dtlMsg.append(padRight(ObjectUtils.toString(getMoveBarcode(moveDtlVo)), 17));
                    dtlMsg.append(" ");
                }
                dtlMsg.append(padRight(ObjectUtils.toString(moveDtlVo.getSpec()), 11));
                dtlMsg.append(" ");
                dtlMsg.append(padLeft(strScanQty, 10));
                dtlMsg.append("\n\n");
            }
        }
        dtlMsg.append("-----------------------------------------\n");
        if (move != null) {
            String strLeftQty = "";

            // Only nonzero totals are printed, in the order large 整, middle 中 and base 散. For
            // example, large 2, middle 0 and base 5 give "2整5散".
            if (NumberUtils.isNotZero(move.getTotalLuQty())) {
                strLeftQty = NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(move.getTotalLuQty()) + "整";
            }
            if (NumberUtils.isNotZero(move.getTotalMidQty())) {
                strLeftQty += NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(move.getTotalMidQty()) + "中";
            }
            if (NumberUtils.isNotZero(move.getTotalQty())) {
                strLeftQty += NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(move.getTotalQty()) + "散";
            }
            dtlMsg.append(context.getString(R.string.total_colon));
            dtlMsg.append(strLeftQty);
            dtlMsg.append("          ");
            if (includeMoney) {
                String strTotalMoney = NumberFormatUtils.format(move.getTotalMoney());
                dtlMsg.append(context.getString(R.string.amount_colon));
                dtlMsg.append(strTotalMoney);
                dtlMsg.append("\n");
            } else {
                dtlMsg.append("\n");
            }
        }
        dtlMsg.append(context.getString(R.string.salesman_colon));
        dtlMsg.append(name);
        dtlMsg.append("(");
        dtlMsg.append(StringUtils.trimToEmpty(PrincipalUtils.getMobile(context)));
        dtlMsg.append(")");
        dtlMsg.append("\n");
        dtlMsg.append("-----------------------------------------\n");

        mMsg = dtlMsg.toString();
        if (connected && bluetoothService != null) {
            bluetoothService.sendMessage(headMsg.toString(), "GBK");
            bluetoothService.sendMessage(mMsg, "GBK");
            mMsg = null;
        }
    }

    /**
     * Same barcode choice as getDetailBarcode, keyed on the move unit. If nothing matches, it
     * falls back to the goods barcode.
     */
    private static String getMoveBarcode(MoveDtlVo moveDtlVo) {
        if (StringUtils.isNotEmpty(moveDtlVo.getLuBarcode())
                && StringUtils.isNotEmpty(moveDtlVo.getLuUnit()) && StringUtils.isNotEmpty(moveDtlVo.getMoveUnit())
                && moveDtlVo.getLuUnit().equals(moveDtlVo.getMoveUnit()))
            return moveDtlVo.getLuBarcode();
        else if (StringUtils.isNotEmpty(moveDtlVo.getMidBarcode()) && StringUtils.isNotEmpty(moveDtlVo.getMidUnit())
                && StringUtils.isNotEmpty(moveDtlVo.getMoveUnit()) && moveDtlVo.getMidUnit().equals(moveDtlVo.getMoveUnit()))
            return moveDtlVo.getMidBarcode();
        else return moveDtlVo.getGoodsBarcode();
    }


    /**
     * Prints stock for the user's last warehouse. Null rows and zero-quantity rows are skipped, so
     * the numbering covers printed rows only. An empty list shows a toast and prints nothing.
     */
    public static void thisCarQtyPrint(List<CarInOutStockVo> carInOutStocks) {
        if (CollectionUtils.isEmpty(carInOutStocks)) {
            ToastUtils.showLong("数据错误，无法打印。");
            return;
        }
        String name = PrincipalUtils.getName(context);
        StringBuilder headMsg = new StringBuilder();
        StringBuilder dtlMsg = new StringBuilder();
        //打印标题
        headMsg.append("\n");
        headMsg.append(PrintFormatUtils.getFontSizeCmd(1));
        headMsg.append(PrintFormatUtils.getFontBoldCmd(0));
        headMsg.append(PrintFormatUtils.getAlignCmd(1));
        headMsg.append("车销仓库库存清单");
        headMsg.append("\n");
        //打印体部
        dtlMsg.append(PrintFormatUtils.getFontSizeCmd(0));
        dtlMsg.append(PrintFormatUtils.getFontBoldCmd(1));
        dtlMsg.append(PrintFormatUtils.getAlignCmd(0));

        String printTime = DateFormatUtils.format(DateUtils.now(), FastDateFormat.getInstance("yyyy-MM-dd HH:mm:ss"));
        dtlMsg.append("仓库：");
        dtlMsg.append(PrincipalUtils.getLastWarehouse(context));
        dtlMsg.append("\n");
        dtlMsg.append("日期：");
        dtlMsg.append(ObjectUtils.toString(printTime));
        dtlMsg.append("\n");
        dtlMsg.append("-----------------------------------------\n");
        dtlMsg.append(" 品名/规格");
        dtlMsg.append("                        ");
        dtlMsg.append("库存  ");
        dtlMsg.append("\n");

        dtlMsg.append("-----------------------------------------\n");
        int index = 0;
        for (int i = 0; i < carInOutStocks.size(); i++) {
            CarInOutStockVo carInOutStockVo = carInOutStocks.get(i);
            if (carInOutStockVo == null) continue;
            if (carInOutStockVo.getQty() == null || !NumberUtils.isNotZero(carInOutStockVo.getQty()))
                continue;//过滤为0的库存
            index++;
            dtlMsg.append(index + ".");
            dtlMsg.append(ObjectUtils.toString(carInOutStockVo.getName()));

            if (StringUtils.isNotEmpty(carInOutStockVo.getSpec())) {
                dtlMsg.append("/");
                dtlMsg.append(ObjectUtils.toString(carInOutStockVo.getSpec()));
            }
            dtlMsg.append("\n");
            // The barcode is padded to 23 or 22 places depending on the indent. The quantity text
            // is then padded left to width 14.
            if (index < 10) {
                dtlMsg.append("  ");
                dtlMsg.append(padRight(ObjectUtils.toString(getStockBarcode(carInOutStockVo)), 23));
                dtlMsg.append(" ");
            } else {
                dtlMsg.append("   ");
                dtlMsg.append(padRight(ObjectUtils.toString(getStockBarcode(carInOutStockVo)), 22));
                dtlMsg.append(" ");
            }
            String qty = OrderUtils.getQtyUnitText(carInOutStockVo.getSaleMode(), carInOutStockVo.getQty(),
                    carInOutStockVo.getLuQty(), carInOutStockVo.getMidQty(), carInOutStockVo.getLuUnit(),
                    carInOutStockVo.getMidUnit(), carInOutStockVo.getUnit());
            dtlMsg.append(padLeft(qty, 14));
            dtlMsg.append("\n");
        }
        dtlMsg.append("-----------------------------------------\n");
        dtlMsg.append(context.getString(R.string.salesman_colon));
        dtlMsg.append(name);
        dtlMsg.append("(");
        dtlMsg.append(StringUtils.trimToEmpty(PrincipalUtils.getMobile(context)));
        dtlMsg.append(")");
        dtlMsg.append("\n");
        dtlMsg.append("\n");

        mMsg = dtlMsg.toString();
        if (connected && bluetoothService != null) {
            bluetoothService.sendMessage(headMsg.toString(), "GBK");
            bluetoothService.sendMessage(mMsg, "GBK");
            mMsg = null;
        }
    }

    /**
     * Returns the first non-empty of the large, middle and base barcode, and otherwise the goods
     * code. A null row gives an empty string.
     */
    private static String getStockBarcode(CarInOutStockVo carInOutStockVo) {
        if (carInOutStockVo != null) {
            if (StringUtils.isNotEmpty(carInOutStockVo.getLuBarcode()))
                return carInOutStockVo.getLuBarcode();
            else if (StringUtils.isNotEmpty(carInOutStockVo.getMidBarcode()))
                return carInOutStockVo.getMidBarcode();
            else if (StringUtils.isNotEmpty(carInOutStockVo.getBarcode()))
                return carInOutStockVo.getBarcode();
            else return carInOutStockVo.getCode();
        } else {
            return "";
        }
    }

    /**
     * A type of "in" prints a borrow slip with the borrowed quantity and the quantity returned so
     * far. Any other value prints a return slip with the returned quantity. The counterparty is
     * the customer when the contact type is customer, and the supplier otherwise.
     */
    public static void borrowingManagementDetailsPrint(BorrowInOut borrowInOut, List<BorrowInOutDtlVo> borrowInOutDtlVos, String type) {
        if (CollectionUtils.isEmpty(borrowInOutDtlVos) || borrowInOut == null) {
            ToastUtils.showLong("数据错误，无法打印。");
            return;
        }

        //打印标题
        StringBuilder headMsg = new StringBuilder();
        headMsg.append("\n");
        headMsg.append(PrintFormatUtils.getFontSizeCmd(1));
        headMsg.append(PrintFormatUtils.getFontBoldCmd(0));
        headMsg.append(PrintFormatUtils.getAlignCmd(1));
        if (type.equals("in")) {
            headMsg.append(PrincipalUtils.getEnterpriseName(context));
            headMsg.append("借货单");
            headMsg.append("\n");
        } else {
            headMsg.append(PrincipalUtils.getEnterpriseName(context));
            headMsg.append("还货单");
            headMsg.append("\n");
        }

        //打印体部
        StringBuilder dtlMsg = new StringBuilder();
        dtlMsg.append(PrintFormatUtils.getFontSizeCmd(0));
        dtlMsg.append(PrintFormatUtils.getFontBoldCmd(1));
        dtlMsg.append(PrintFormatUtils.getAlignCmd(0));
        if (borrowInOut.getContactType() != null && borrowInOut.getContactType().equals(BorrowInOut.ContactType.customer)) {
            dtlMsg.append(context.getString(R.string.current_customers_colon));
            dtlMsg.append(ObjectUtils.toString(borrowInOut.getCustomerName()));
            dtlMsg.append("\n");
        } else {
            dtlMsg.append(context.getString(R.string.current_customers_colon));
            dtlMsg.append(ObjectUtils.toString(borrowInOut.getSupplierName()));
            dtlMsg.append("\n");
        }

        if (type.equals("in")) {
            dtlMsg.append(context.getString(R.string.borrow_num_colon));
            dtlMsg.append(borrowInOut.getCode());
            dtlMsg.append("\n");
            dtlMsg.append(context.getString(R.string.borrow_goods_warehouse));
            dtlMsg.append(borrowInOut.getWarehouse());
            dtlMsg.append("\n");
            if (borrowInOut.getInDate() != null) {
                Date getInDate = borrowInOut.getInDate();
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                String strInDate = sdf.format(getInDate);
                dtlMsg.append(context.getString(R.string.warehouse_entry_time));
                dtlMsg.append(strInDate);
                dtlMsg.append("\n");
            }
            dtlMsg.append("品名/规格              借货数量  累计还货数");
            dtlMsg.append("\n");
        } else {
            dtlMsg.append(context.getString(R.string.also_invoice_num_colon));
            dtlMsg.append(borrowInOut.getCode());
            dtlMsg.append("\n");
            dtlMsg.append(context.getString(R.string.also_invoice_warehouse));
            dtlMsg.append(borrowInOut.getWarehouse());
            dtlMsg.append("\n");
            if (borrowInOut.getOutDate() != null) {
                Date outDate = borrowInOut.getOutDate();
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                String strOutDate = sdf.format(outDate);
                dtlMsg.append(context.getString(R.string.also_invoice_time_colon));
                dtlMsg.append(strOutDate);
                dtlMsg.append("\n");
            }
            dtlMsg.append("品名/规格                 还货数量");
            dtlMsg.append("\n");
        }
        dtlMsg.append("-----------------------------------------\n");

        int index = 0;
        for (int i = 0; i < borrowInOutDtlVos.size(); i++) {
            index++;
            BorrowInOutDtlVo borrowInOutDtlVo = borrowInOutDtlVos.get(i);
            dtlMsg.append(index + ".");
            dtlMsg.append(ObjectUtils.toString(borrowInOutDtlVo.getGoodsName()));
            if (StringUtils.isNotEmpty(borrowInOutDtlVo.getSpec())) {
                dtlMsg.append("/");
                dtlMsg.append(ObjectUtils.toString(borrowInOutDtlVo.getSpec()));
            }
            dtlMsg.append("\n");
            // Both index cases indent two spaces. Only the barcode width changes, from 18 to 17.
            if ((index) < 10) {
                dtlMsg.append("  ");
                dtlMsg.append(padRight(ObjectUtils.toString(borrowInOutDtlVo.getBarcode()), 18));
                dtlMsg.append(" ");
            } else {
                dtlMsg.append("  ");
                dtlMsg.append(padRight(ObjectUtils.toString(borrowInOutDtlVo.getBarcode()), 17));
                dtlMsg.append(" ");
            }
            if (type.equals("in")) {
                // alignRight ends every cell with a space. The borrowed quantity fills 7 places
                // and the returned quantity 9.
                dtlMsg.append(alignRight(ObjectUtils.toString(NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(borrowInOutDtlVo.getInQty()) + borrowInOutDtlVo.getInUnit()), 7));
                dtlMsg.append(alignRight(ObjectUtils.toString(NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(borrowInOutDtlVo.getReturnQty()) + borrowInOutDtlVo.getInUnit()), 9));
                dtlMsg.append("\n");
            } else {
                dtlMsg.append(alignRight(ObjectUtils.toString(NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(borrowInOutDtlVo.getOutQty()) + borrowInOutDtlVo.getOutUnit()), 10));
                dtlMsg.append("\n");
            }
        }
        dtlMsg.append("-----------------------------------------\n");
        if (StringUtils.isNotEmpty(borrowInOut.getOperatorName())) {
            dtlMsg.append(context.getString(R.string.responsible_person));
            dtlMsg.append(borrowInOut.getOperatorName());
            dtlMsg.append("\n");
        } else {
            dtlMsg.append(context.getString(R.string.responsible_person));
            dtlMsg.append("\n");
        }
        if (StringUtils.isNotEmpty(borrowInOut.getRemark())) {
            dtlMsg.append(context.getString(R.string.remarks_colon));
            dtlMsg.append(borrowInOut.getRemark());
            dtlMsg.append("\n");
        } else {
            dtlMsg.append(context.getString(R.string.remarks_colon));
            dtlMsg.append("\n");
        }
        dtlMsg.append(context.getString(R.string.signature_confirmation_colon));
        dtlMsg.append("\n");
        dtlMsg.append("\n");

        mMsg = dtlMsg.toString();
        if (connected && bluetoothService != null) {
            bluetoothService.sendMessage(headMsg.toString(), "GBK");
            bluetoothService.sendMessage(mMsg, "GBK");
            mMsg = null;
        }
    }

    /**
     * Lists pre-receipts for a date range with customer, date and amount. Null entries are skipped
     * and do not take a number. An empty list shows a toast and prints nothing.
     */
    public static void preReceiptPrint(List<PreReceiptVo> preReceiptVos, String start, String end) {
        if (CollectionUtils.isEmpty(preReceiptVos)) {
            ToastUtils.showLong("数据错误，无法打印。");
            return;
        }
        String name = PrincipalUtils.getName(context);
        StringBuilder headMsg = new StringBuilder();
        StringBuilder dtlMsg = new StringBuilder();
        //打印标题
        headMsg.append("\n");
        headMsg.append(PrintFormatUtils.getFontSizeCmd(1));
        headMsg.append(PrintFormatUtils.getFontBoldCmd(0));
        headMsg.append(PrintFormatUtils.getAlignCmd(1));
        headMsg.append("预收款清单");
        headMsg.append("\n");

        //打印体部
        dtlMsg.append(PrintFormatUtils.getFontSizeCmd(0));
        dtlMsg.append(PrintFormatUtils.getFontBoldCmd(1));
        dtlMsg.append(PrintFormatUtils.getAlignCmd(0));
        String printTime = DateFormatUtils.format(DateUtils.now(), FastDateFormat.getInstance("yyyy-MM-dd HH:mm:ss"));
        dtlMsg.append(context.getString(R.string.pre_receipt_date_colon));
        dtlMsg.append(start + "至" + end);
        dtlMsg.append("\n");
        dtlMsg.append(context.getString(R.string.print_time_colon));
        dtlMsg.append(printTime);
        dtlMsg.append("\n");
        dtlMsg.append(context.getString(R.string.receipt_person_colon));
        dtlMsg.append(PrincipalUtils.getName(context));
        dtlMsg.append("\n");
        dtlMsg.append("-----------------------------------------\n");
        dtlMsg.append("客户             预收日期          预收金额  ");
        dtlMsg.append("\n");
        dtlMsg.append("-----------------------------------------\n");
        int index = 0;
        for (int i = 0; i < preReceiptVos.size(); i++) {
            PreReceiptVo preReceiptVo = preReceiptVos.get(i);
            if (preReceiptVo != null) {
                index++;
                // The number and customer name share 17 places. A longer name makes padRight end
                // the line, so the date starts on the next row.
                dtlMsg.append(padRight(ObjectUtils.toString(index + "." + preReceiptVo.getCustomerName()), 17));
                dtlMsg.append(padRight(DateFormatUtils.format(preReceiptVo.getPreReceiptDate(), FastDateFormat.getInstance("yyyy-MM-dd")), 11));
                dtlMsg.append(" ");
                dtlMsg.append(padLeft(NumberFormatUtils.formatToGroupDecimal(preReceiptVo.getPreReceiptMoney()), 13));
                dtlMsg.append("\n");
            }
        }
        dtlMsg.append("-----------------------------------------\n");
        dtlMsg.append(context.getString(R.string.salesman_colon));
        dtlMsg.append(name);
        dtlMsg.append("(");
        dtlMsg.append(StringUtils.trimToEmpty(PrincipalUtils.getMobile(context)));
        dtlMsg.append(")");
        dtlMsg.append("\n");
        dtlMsg.append("\n");

        mMsg = dtlMsg.toString();
        if (connected && bluetoothService != null) {
            bluetoothService.sendMessage(headMsg.toString(), "GBK");
            bluetoothService.sendMessage(mMsg, "GBK");
            mMsg = null;
        }
    }

    /**
     * Prints one pre-receipt with the customer's total balance, which the caller passes in. The
     * printed time is the date the slip is printed, not a stored receipt date. A null receipt
     * shows a toast and prints nothing.
     */
    public static void editPreReceiptPrint(PreReceiptVo preReceiptVo, BigDecimal customerPreReceiptMoney) {
        if (preReceiptVo == null) {
            ToastUtils.showLong("数据错误，无法打印。");
            return;
        }
        StringBuilder headMsg = new StringBuilder();
        StringBuilder dtlMsg = new StringBuilder();
        //打印标题
        headMsg.append("\n");
        headMsg.append(PrintFormatUtils.getFontSizeCmd(1));
        headMsg.append(PrintFormatUtils.getFontBoldCmd(0));
        headMsg.append(PrintFormatUtils.getAlignCmd(1));
        headMsg.append(PrincipalUtils.getEnterpriseName(context));
        headMsg.append("预收款单");
        headMsg.append("\n");

        //打印体部
        dtlMsg.append(PrintFormatUtils.getFontSizeCmd(0));
        dtlMsg.append(PrintFormatUtils.getFontBoldCmd(1));
        dtlMsg.append(PrintFormatUtils.getAlignCmd(0));
        String printTime = DateFormatUtils.format(DateUtils.now(), FastDateFormat.getInstance("yyyy-MM-dd"));

        dtlMsg.append(context.getString(R.string.customer_name_colon));
        dtlMsg.append(preReceiptVo.getCustomerName());
        dtlMsg.append("\n");

        dtlMsg.append(context.getString(R.string.this_pre_receipt_money_colon));

        dtlMsg.append(NumberFormatUtils.formatToGroupDecimal(preReceiptVo.getPreReceiptMoney(), 2));
        dtlMsg.append("\n");

        dtlMsg.append(context.getString(R.string.customer_total_pre_receipt_balance_colon));
        dtlMsg.append(NumberFormatUtils.formatToGroupDecimal(customerPreReceiptMoney, 2));
        dtlMsg.append("\n");

        dtlMsg.append(context.getString(R.string.pre_receipt_time_colon));
        dtlMsg.append(printTime);

        dtlMsg.append("\n");

        dtlMsg.append(context.getString(R.string.receipt_person_colon));
        dtlMsg.append(preReceiptVo.getOperatorName());
        dtlMsg.append("\n");

        if (StringUtils.isNotEmpty(preReceiptVo.getGoodsBrandName())) {
            dtlMsg.append(context.getString(R.string.goods_brand_name_colon));
            dtlMsg.append(preReceiptVo.getGoodsBrandName());
            dtlMsg.append("\n");
        } else {
            dtlMsg.append(context.getString(R.string.goods_brand_name_colon));
            dtlMsg.append("\n");
        }

        if (StringUtils.isNotEmpty(preReceiptVo.getRemark())) {
            dtlMsg.append(context.getString(R.string.remarks_colon));
            dtlMsg.append(preReceiptVo.getRemark());
            dtlMsg.append("\n");
        } else {
            dtlMsg.append(context.getString(R.string.remarks_colon));
            dtlMsg.append("\n");
        }
        dtlMsg.append(context.getString(R.string.signature_confirmation_colon));
        dtlMsg.append("\n");
        dtlMsg.append("\n");

        mMsg = dtlMsg.toString();

        if (connected && bluetoothService != null) {
            bluetoothService.sendMessage(headMsg.toString(), "GBK");
            bluetoothService.sendMessage(mMsg, "GBK");
            mMsg = null;
        }
    }

    /**
     * Pads on the left to length − 1 places and then adds one space. For example, "12" with length
     * 6 becomes three spaces, 12 and a space, 6 places in total. Text already at or over length
     * just gets the trailing space.
     */
    private static String alignRight(String str, int length) { //左侧补空格右对齐，末尾再加一个空格
        if (StringUtils.isEmpty(str)) str = " ";
        int count = PrintManager.calculatePlaces(str);
        if (count >= length) return str + " ";
        for (int i = count; i < (length - 1); i++) {
            str = " " + str;
        }
        return str + " ";
    }

    /**
     * Pads on the left only up to length − 1 places, so "5.00" with length 9 gets four spaces and
     * fills 8 places. Text at or over length is returned unchanged.
     */
    private static String padLeft(String str, int length) { //补充长度左空格
        if (StringUtils.isEmpty(str)) str = " ";
        int count = PrintManager.calculatePlaces(str);
        if (count >= length) return str;
        for (int i = count; i < (length - 1); i++) {
            str = " " + str;
        }
        return str;
    }

    //补充长度空格
    private static String padRight(String str, int length) {
        // Pads on the right to exactly length places. Text that already fills length gets a
        // newline instead, so the next column starts on a new row. For example, "abc" with 5
        // becomes abc plus two spaces.
        if (StringUtils.isEmpty(str)) str = " ";
        int count = PrintManager.calculatePlaces(str);
        if (count >= length) return str + "\n";
        for (int i = count; i < length; i++) {
            str = str + " ";
        }
        return str;
    }

    /**
     * Joins name and spec with a slash and pads them on the right to length places. Overflow gets
     * one space in place of padding, so the next cell stays separate.
     */
    private static String padGoodsSpec(String goodsName, String goodsSpec, int length) {
        String strGoodsSpec = goodsName + "/" + goodsSpec;
        int count = PrintManager.calculatePlaces(strGoodsSpec);
        if (count >= length) return strGoodsSpec + " ";
        for (int i = count; i < length; i++) {
            strGoodsSpec = strGoodsSpec + " ";
        }
        return strGoodsSpec;
    }

    /**
     * Measures printed width in places. Characters from 0x0391 to 0xFFE5 count 2, characters up to
     * 0x00FF count 1, and others count 0. For example, ab中 measures 4. A null string throws, so
     * the pad helpers replace empty input with a space first.
     */
    public static int calculatePlaces(String sourceStr) {
        char[] temp = sourceStr.toCharArray();
        int length = 0;
        for (int i = 0; i < temp.length; i++) {
            if (temp[i] >= 0x0391 && temp[i] <= 0xFFE5) {
                length += 2;
            } else if (temp[i] >= 0x0000 && temp[i] <= 0x00FF) {
                length += 1;
            }
        }
        return length;
    }

    /**
     * Returns how many places are left before length is reached, or 0 if the text already meets or
     * passes it. For example, a 12-place text with length 27 gives 15.
     */
    public static int calculatePlacesLength(String sourceStr, int length) {
        char[] temp = sourceStr.toCharArray();
        int srcLength = 0;
        for (int i = 0; i < temp.length; i++) {
            if (temp[i] >= 0x0391 && temp[i] <= 0xFFE5) {
                srcLength += 2;
            } else if (temp[i] >= 0x0000 && temp[i] <= 0x00FF) {
                srcLength += 1;
            }
        }
        if (srcLength <= length) return length - srcLength;
        return 0;
    }


    //输出宽度9位
    private static String formatMoneyCell(BigDecimal value, String unit, int... amountScale) {
        // Counts characters rather than places and appends trailing spaces up to 9. For example,
        // "3" becomes "3 " and is then padded to 9. "12.50/box" is exactly 9 and is returned as
        // is, and longer text gets no padding.
        String str = NumberFormatUtils.formatToGroupDecimal(value, amountScale);
        str += unit;
        if (str.length() <= 1) str += " ";
        int count = 9 - str.length();
        if (count == 0) return str;
        else if (count < 9) {
            for (int i = 0; i < count; i++) {
                str += " ";
            }
        } else if (count < 0) {
            str += " ";
        } else {
            str = "0.00  ";
        }
        return str;
    }

    /**
     * Told once per connect attempt whether the connection succeeded.
     */
    public interface PrintCallback {
        void callback(boolean success);//回调true连接成功，false连接失败
    }

    /**
     * The callback is stored before the connect starts, because the result comes back later
     * through bluetoothHandler. A new connect replaces any callback still waiting.
     */
    public static void connect(String mac, PrintCallback printCallback) {
        PrintManager.printCallback = printCallback;
        BluetoothDevice bluetoothDevice = bluetoothService.getDevByMac(mac);
        bluetoothService.connect(bluetoothDevice);
    }

    /**
     * Reflects only the state bluetoothHandler last saw.
     */
    public static boolean isBluetoothConnection() {
        return connected;
    }

    /**
     * Stops the service and drops it. init has to run again before printing or connecting.
     */
    public static void release() {
        if (bluetoothService != null) bluetoothService.stop();
        bluetoothService = null;
    }

    /**
     * Writes the bitmap as a JPEG at quality 100. mkdir creates only the final folder, not missing
     * parent folders. The save message is posted whether or not the write threw, so mHandler
     * prints the bitmap held in memory either way.
     */
    private static void saveBitmap(Context context, Bitmap bitmap, String bitName) {
        File fileFolder = new File(Environment.getExternalStorageDirectory(), "/YiKuaiXiao/images/");
        if (!fileFolder.exists()) fileFolder.mkdir();
        File mFile = new File(fileFolder, bitName);
        try {
            FileOutputStream mOutStream = new FileOutputStream(mFile);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, mOutStream);
            mOutStream.flush();
            mOutStream.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        mHandler.obtainMessage(0, bitName).sendToTarget();
    }

    /**
     * Fetches the URL over HTTP and decodes the response into a bitmap. It returns null for a
     * malformed URL, an I/O error, or data that does not decode. Android forbids network I/O on
     * the main thread, so the callers here use worker threads. The stream and connection are
     * closed in finally on every path.
     */
    public final static Bitmap returnBitMap(String url) {
        URL myFileUrl = null;
        Bitmap bitmap = null;
        HttpURLConnection conn = null;
        InputStream is = null;
        try {
            myFileUrl = new URL(url);
            Log.i("url", url);
            conn = (HttpURLConnection) NBSInstrumentation.openConnection(myFileUrl.openConnection());
            conn.setDoInput(true);
            conn.connect();
            is = conn.getInputStream();
            bitmap = NBSBitmapFactoryInstrumentation.decodeStream(is);

        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (conn != null) conn.disconnect();
        }
        return bitmap;
    }
}
