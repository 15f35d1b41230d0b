/*
 * Provides static helpers for an Android client. They install an APK, read URL query pairs, hash
 * passwords with SHA-1, handle the soft keyboard and cursor, and, above all, build coloured
 * SpannableStringBuilder labels for document statuses and list tags. Most status helpers follow
 * one path: they build a resource name from the status text, often adding a suffix read from
 * string resources. They then resolve that name to a string and a colour through
 * getString(Context,String) and getColor, which in turn call getStringResId and getColorResId. The
 * class holds no fields beyond two constants; the only persisted flags are shared-preference
 * values read by isFirstTimeOpenPrice and getCarSalesWarehouse.
 */
package ue.ykx.util;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.text.Spanned;
import android.text.SpannableStringBuilder;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import java.io.File;
import java.security.MessageDigest;
import java.util.Formatter;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.BooleanUtils;
import org.apache.commons.lang3.StringUtils;

import ue.core.bas.entity.EnterpriseUser;
import ue.core.bas.vo.InspectionImageVo;
import ue.core.biz.entity.BorrowInOut;
import ue.core.biz.entity.CheckStock;
import ue.core.biz.entity.DeliveryAccounts;
import ue.core.biz.entity.Fee;
import ue.core.biz.entity.HandOverAccounts;
import ue.core.biz.entity.InnerFee;
import ue.core.biz.entity.InnerPreReceipt;
import ue.core.biz.entity.Move;
import ue.core.biz.entity.Order;
import ue.core.biz.entity.OrderDtl;
import ue.core.biz.entity.OweOrderReceive;
import ue.core.biz.entity.OweOrderReceiveOrder;
import ue.core.biz.entity.PreReceipt;
import ue.core.biz.entity.Purchase;
import ue.core.biz.entity.Receipt;
import ue.core.biz.vo.HistoryPriceVo;
import ue.core.biz.vo.OrderDtlVo;
import ue.core.biz.vo.OrderVo;
import ue.core.biz.vo.PurchaseVo;
import ue.core.biz.vo.UnApprovedItemVo;
import ue.core.common.util.NumberFormatUtils;
import ue.core.common.util.ObjectUtils;
import ue.core.common.util.SharedPreferencesUtils;
import ue.core.report.vo.PurchaseOrdersVo;
import ue.core.report.vo.ReceiptTotalOrderVo;
import ue.core.report.vo.SalesReportDetailListVo;
import ue.ykx.R;

public class Utils {
    /**
     * Full-width brackets placed around status labels. Each status builder sets its colour span
     * from 0 to the full length, so the brackets take the same colour as the label between them.
     */
    public static final String BRACKET_LEFT = "【";
    public static final String BRACKET_RIGHT = "】";


    /**
     * 安装apk
     *
     * @param apkFile apk资源文件
     * @param context 上下文对象
     */
    public static void installApk(File apkFile, Context context) {
        // ACTION_VIEW with the APK MIME type hands the file to whatever handles package archives.
        // FLAG_ACTIVITY_NEW_TASK lets startActivity work when the given context is not an
        // Activity, since Android requires a new task when starting an activity from any other
        // context.
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setDataAndType(Uri.fromFile(apkFile), "application/vnd.android.package-archive");
        context.startActivity(intent);
    }

    /**
     * Splits the part after the first '?' on '&' and then on '='. Example: "p?a=1&b&c=2=3" gives
     * {a:"1", b:"", c:"2"}: a piece without '=' maps to an empty value, and only the first two
     * split parts are used. Values are not URL-decoded, and a repeated key keeps its last value. A
     * URL without '?' gives an empty map, while "p?" gives one entry with an empty key and empty
     * value.
     */
    public static Map<String, String> getUrlHeader(String url) {
        Map<String, String> map = new HashMap<String, String>();
        int position = url.indexOf("?");
        if (position >= 0) {
            String header = url.substring(position + 1);
            String[] temp = header.split("&");
            for (String s : temp) {
                String[] pair = s.split("=");
                map.put(pair[0], pair.length > 1 ? pair[1] : "");
            }
        }

        return map;
    }

    /**
     * 控制输入框光标始终位于最后
     *
     * @param editText
     */
    public static void setSelection(EditText editText) {
        // Places the cursor after the last character so further typing appends. Empty text is
        // skipped and the selection is left as it is.
        String foo = editText.getText().toString();
        if (!StringUtils.isEmpty(foo) && foo.length() > 0) {
            editText.setSelection(foo.length());
        }
    }

    /**
     * Hashes the UTF-8 bytes of pwd with SHA-1 and returns the digest as 40 lowercase hex
     * characters. Any exception inside the try, including the NullPointerException a null pwd
     * raises at getBytes, is printed, and the method then returns an empty string.
     */
    public static String encryptPassword(String pwd) {
        try {
            MessageDigest md = MessageDigest.getInstance("SHA-1");
            md.reset();
            md.update(pwd.getBytes("UTF-8"));
            return bytesToHex(md.digest());
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return "";
    }

    /**
     * Writes each byte as two lowercase hex digits. "%02x" prints a byte as its unsigned value, so
     * -1 becomes "ff" and 10 becomes "0a", and the 20-byte SHA-1 digest yields 40 characters.
     */
    private static String bytesToHex(byte[] bytes) {
        Formatter formatter = new Formatter();
        for (byte b : bytes) {
            formatter.format("%02x", b);
        }
        // toString is read before close because a closed Formatter throws FormatterClosedException
        // from toString.
        String digest = formatter.toString();
        formatter.close();
        return digest;
    }


    /**
     * Resolves a string resource id by name within this app's package. An empty or null name
     * returns 0 without a lookup, and getIdentifier itself returns 0 when no string has that name.
     */
    public static int getStringResId(Context context, String name) {
        if (StringUtils.isEmpty(name)) {
            return 0;
        }

        return context.getResources().getIdentifier(name, "string", context.getPackageName());
    }

    /**
     * Same lookup for colour resources: 0 comes back for an empty name and for a name with no
     * matching colour.
     */
    public static int getColorResId(Context context, String name) {
        if (StringUtils.isEmpty(name)) {
            return 0;
        }

        return context.getResources().getIdentifier(name, "color", context.getPackageName());
    }

    /**
     * Name-based string lookup. An unknown name yields id 0, and getString(0) throws
     * Resources.NotFoundException; that exception is caught and printed, so the caller gets null
     * rather than an exception.
     */
    public static String getString(Context context, String name) {
        int id = getStringResId(context, name);
        String result = null;
        try {
            result = context.getResources().getString(id);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return result;
    }

    /**
     * Lets enum constants and other objects be passed directly. The object is turned into text
     * with ObjectUtils.toString and then used as the string resource name.
     */
    public static String getString(Context context, Object name) {
        return getString(context, ObjectUtils.toString(name));
    }

    /**
     * Name-based colour lookup. An empty or unknown name gives id 0, reading colour 0 throws, and
     * the catch leaves the Color.BLACK default, so callers always get a usable colour.
     */
    public static int getColor(Context context, String name) {
        int id = getColorResId(context, name);
        int result = Color.BLACK;
        try {
            result = context.getResources().getColor(id);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return result;
    }

    /**
     * 获取单据的状态，根据不同的状态显示不同的文本和文本颜色
     *
     * @param context 上下文
     * @param status  状态
     * @return
     */
    public static SpannableStringBuilder getOrderStatus(Context context, Order.Status status) {
        // The text form of the status is the key for both the label string and the colour
        // resource. Adding a new status therefore needs a string and a colour resource with
        // exactly that name.
        SpannableStringBuilder statusBuilder = new SpannableStringBuilder();
        statusBuilder
                .append(BRACKET_LEFT)
                .append(ObjectUtils.toString(Utils.getString(context, status)))
                .append(BRACKET_RIGHT);
        statusBuilder.setSpan(new ForegroundColorSpan(Utils.getColor(context, ObjectUtils.toString(status))), 0, statusBuilder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        return statusBuilder;
    }

    public static SpannableStringBuilder getDaiRuKuOrderStatus(Context context, Purchase.Status status) {
        // Unlike the name-based helpers, the label here comes from fixed resources chosen per
        // constant: created maps to created_check_stock, approved to approve, and finished to
        // finish. The colour is still looked up by the constant's text.
        SpannableStringBuilder statusBuilder = new SpannableStringBuilder();
        String foo = null;
        switch (status) {
            case created:
                foo = getString(context, R.string.created_check_stock);
                break;
            case approved:
                foo = getString(context, R.string.approve);
                break;
            case finished:
                foo = getString(context, R.string.finish);
                break;
        }
        statusBuilder
                .append(BRACKET_LEFT)
                .append(foo)
                .append(BRACKET_RIGHT);
        statusBuilder.setSpan(new ForegroundColorSpan(Utils.getColor(context, ObjectUtils.toString(status))), 0, statusBuilder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return statusBuilder;
    }

    public static SpannableStringBuilder getMessageStatus(Context context, Boolean status) {
        SpannableStringBuilder statusBuilder = new SpannableStringBuilder();
        ForegroundColorSpan foregroundColorSpan;
        // Only Boolean.TRUE counts as read and is shown in gray_text; null and false both show the
        // unread text in main_color.
        if (status != null && status == true) {
            statusBuilder
                    .append(BRACKET_LEFT)
                    .append(context.getString(R.string.read))
                    .append(BRACKET_RIGHT);
            foregroundColorSpan = new ForegroundColorSpan(context.getResources().getColor(R.color.gray_text));
        } else {
            statusBuilder
                    .append(BRACKET_LEFT)
                    .append(context.getString(R.string.unread))
                    .append(BRACKET_RIGHT);
            foregroundColorSpan = new ForegroundColorSpan(context.getResources().getColor(R.color.main_color));

        }

        statusBuilder.setSpan(foregroundColorSpan, 0, statusBuilder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        return statusBuilder;
    }

    public static SpannableStringBuilder getOrderStatus(Context context, String status) {
        // String variant of getOrderStatus: status is already the resource name, and that one name
        // selects both the label and the colour.
        SpannableStringBuilder statusBuilder = new SpannableStringBuilder();
        statusBuilder
                .append(BRACKET_LEFT)
                .append(Utils.getString(context, status))
                .append(BRACKET_RIGHT);
        statusBuilder.setSpan(new ForegroundColorSpan(Utils.getColor(context, ObjectUtils.toString(status))), 0, statusBuilder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        return statusBuilder;
    }

    public static SpannableStringBuilder getInOutWarehousesType(Context context, String status) {
        SpannableStringBuilder statusBuilder = new SpannableStringBuilder();
        // These three literal values are shown verbatim instead of being resolved as resource
        // names; any other value is looked up as a string resource name. Whatever the text, the
        // whole label, brackets included, is coloured gray_text.
        if(StringUtils.isNotEmpty(status) && (status.equals("期初") || status.equals("期末")||status.equals("最新商品库存"))){
            statusBuilder
                    .append(BRACKET_LEFT)
                    .append(ObjectUtils.toString(status))
                    .append(BRACKET_RIGHT);
        }else {
            statusBuilder
                    .append(BRACKET_LEFT)
                    .append(ObjectUtils.toString(Utils.getString(context, status)))
                    .append(BRACKET_RIGHT);
        }

        statusBuilder.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.gray_text)), 0, statusBuilder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        return statusBuilder;
    }


    /**
     * 给客户添加标示，如：订单，赠送订单，退货订单,补差价单等
     *
     * @param context
     * @param orderVo
     * @return
     */
    public static SpannableStringBuilder addTag(Context context, OrderVo orderVo) {
        // The title starts with the order code. At most one type tag and then an optional
        // not-synchronized tag are appended, each with its own colour span.
        String textCustomerName = ObjectUtils.toString(orderVo.getCode());
        SpannableStringBuilder titleSpannableString = new SpannableStringBuilder(textCustomerName);
        int startPos = titleSpannableString.length();
        ForegroundColorSpan foregroundColorSpan = null;

        // Tags are tested in the order return, allowance, owe-goods, delivery, and only the first
        // match is appended. For example, an order flagged as a return whose type is also
        // oweGoodsOrder shows just the return tag.
        if (BooleanUtils.isTrue(orderVo.getIsReturn())) {
            String returnOrder = context.getString(R.string.return_tag);
            startPos = titleSpannableString.length();
            titleSpannableString.append(returnOrder);

            foregroundColorSpan = new ForegroundColorSpan(context.getResources().getColor(R.color.num_text));
        } else if (BooleanUtils.isTrue(orderVo.getIsAllowances())) { // 补差价单
            String returnOrder = context.getString(R.string.allowance_tag);
            startPos = titleSpannableString.length();
            titleSpannableString.append(returnOrder);

            foregroundColorSpan = new ForegroundColorSpan(context.getResources().getColor(R.color.selected_color4));
        } else if (orderVo.getType() != null && orderVo.getType().equals(Order.Type.oweGoodsOrder)) { // 欠货订单
            String owe_goods_order = context.getString(R.string.owe_goods_tag);
            startPos = titleSpannableString.length();
            titleSpannableString.append(owe_goods_order);

            foregroundColorSpan = new ForegroundColorSpan(context.getResources().getColor(R.color.num_text));
        } else if (orderVo.getType() != null && orderVo.getType().equals(Order.Type.deliveryGoodsOrder)) { // 送货单
            String deliver_goods_order = context.getString(R.string.deliver_goods_tag);
            startPos = titleSpannableString.length();
            titleSpannableString.append(deliver_goods_order);

            foregroundColorSpan = new ForegroundColorSpan(context.getResources().getColor(R.color.deliver_goods));
        }

        // Each branch moves startPos to the end of the code before appending, so this span colours
        // only the appended tag and never the code.
        titleSpannableString.setSpan(foregroundColorSpan, startPos, titleSpannableString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        // 给未提交的订单（即pushed为false）添加标示
        if (orderVo.getIsPushed() == null || orderVo.getIsPushed() == false) {
            startPos = titleSpannableString.length();
            titleSpannableString.append(context.getString(R.string.not_synchronization_tag));
            ForegroundColorSpan spannableSpan = new ForegroundColorSpan(context.getResources().getColor(R.color.main_color));

            titleSpannableString.setSpan(spannableSpan, startPos, titleSpannableString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return titleSpannableString;
    }

    /**
     * 给明细的客户添加标示，如：订单，赠送订单，退货订单等
     *
     * @param context
     * @param salesReportDetailListVo
     * @return
     */
    public static SpannableStringBuilder addTag(Context context, SalesReportDetailListVo salesReportDetailListVo) {
        // Builds the report row's document code followed by at most one tag for its type: sales,
        // return, allowance, owe-goods or delivery. Unlike addTag(OrderVo), no sync tag is added
        // here.
        String textCustomerName = ObjectUtils.toString(salesReportDetailListVo.getCode());
        SpannableStringBuilder titleSpannableString = new SpannableStringBuilder(textCustomerName);
        int startPos = titleSpannableString.length();
        ForegroundColorSpan foregroundColorSpan = null;

        // Every branch compares getType() against one constant, so a null type or any unlisted
        // type leaves the code without a tag.
        if (salesReportDetailListVo.getType() != null && salesReportDetailListVo.getType().equals(Order.Type.salesOrder)) { // 销售订单
            String salesOrder = context.getString(R.string.sales_tag);
            startPos = titleSpannableString.length();
            titleSpannableString.append(salesOrder);

            foregroundColorSpan = new ForegroundColorSpan(context.getResources().getColor(R.color.finished));
        } else if (salesReportDetailListVo.getType() != null && salesReportDetailListVo.getType().equals(Order.Type.returnOrder)) { // 退货订单
            String returnOrder = context.getString(R.string.return_tag);
            startPos = titleSpannableString.length();
            titleSpannableString.append(returnOrder);

            foregroundColorSpan = new ForegroundColorSpan(context.getResources().getColor(R.color.num_text));
        } else if (salesReportDetailListVo.getType() != null && salesReportDetailListVo.getType().equals(Order.Type.allowancesOrder)) { //补差价单
            String returnOrder = context.getString(R.string.allowance_tag);
            startPos = titleSpannableString.length();
            titleSpannableString.append(returnOrder);

            foregroundColorSpan = new ForegroundColorSpan(context.getResources().getColor(R.color.selected_color4));
        } else if (salesReportDetailListVo.getType() != null && salesReportDetailListVo.getType().equals(Order.Type.oweGoodsOrder)) { // 欠货订单
            String owe_goods_order = context.getString(R.string.owe_goods_tag);
            startPos = titleSpannableString.length();
            titleSpannableString.append(owe_goods_order);

            foregroundColorSpan = new ForegroundColorSpan(context.getResources().getColor(R.color.num_text));
        } else if (salesReportDetailListVo.getType() != null && salesReportDetailListVo.getType().equals(Order.Type.deliveryGoodsOrder)) { // 送货单
            String deliver_goods_order = context.getString(R.string.deliver_goods_tag);
            startPos = titleSpannableString.length();
            titleSpannableString.append(deliver_goods_order);

            foregroundColorSpan = new ForegroundColorSpan(context.getResources().getColor(R.color.deliver_goods));
        }
        titleSpannableString.setSpan(foregroundColorSpan, startPos, titleSpannableString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        return titleSpannableString;
    }

    /**
     * 给进货的客户添加标示，如：订单，赠送订单，退货订单等
     *
     * @param context
     * @param purchaseVo
     * @return
     */
    public static SpannableStringBuilder addTag(Context context, PurchaseVo purchaseVo) {
        // For purchases, only the returnsPurchase type gets a tag, the return tag in num_text;
        // every other type leaves just the code.
        String textCustomerName = ObjectUtils.toString(purchaseVo.getCode());
        SpannableStringBuilder titleSpannableString = new SpannableStringBuilder(textCustomerName);
        int startPos = titleSpannableString.length();
        ForegroundColorSpan foregroundColorSpan = null;

        if (purchaseVo.getType() != null && purchaseVo.getType().equals(Purchase.Type.returnsPurchase)) { // 退货订单
            String returnOrder = context.getString(R.string.return_tag);
            startPos = titleSpannableString.length();
            titleSpannableString.append(returnOrder);

            foregroundColorSpan = new ForegroundColorSpan(context.getResources().getColor(R.color.num_text));
        }
        titleSpannableString.setSpan(foregroundColorSpan, startPos, titleSpannableString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        return titleSpannableString;
    }

    /**
     * 给未同步的调拨单添加标示
     *
     * @param context
     * @param move
     * @return
     */
    public static SpannableStringBuilder addMoveOrderTag(Context context, Move move) {
        SpannableStringBuilder titleSpannableString;
        String textCustomerName;
        // isNotBlank makes a handler name made only of spaces fall back to the operator name, just
        // as an empty or null one does.
        if (StringUtils.isNotBlank(move.getHandlersName())) {
            textCustomerName = ObjectUtils.toString(move.getHandlersName());//经手人名称
        } else {
            textCustomerName = ObjectUtils.toString(move.getOperatorName());//默认用操作员名称
        }
        titleSpannableString = new SpannableStringBuilder(textCustomerName);

        titleSpannableString.setSpan(null, titleSpannableString.length(), titleSpannableString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        int startPos;

        // 给未提交的订单（即pushed为false）添加标示
        if (move.getIsPushed() == null || move.getIsPushed() == false) {
            startPos = titleSpannableString.length();
            titleSpannableString.append(context.getString(R.string.not_synchronization_tag));
            ForegroundColorSpan spannableSpan = new ForegroundColorSpan(context.getResources().getColor(R.color.main_color));
            AbsoluteSizeSpan absoluteSizeSpan = new AbsoluteSizeSpan(context.getResources().getDimensionPixelSize(R.dimen.text_middle_small));
            titleSpannableString.setSpan(spannableSpan, startPos, titleSpannableString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            titleSpannableString.setSpan(absoluteSizeSpan, startPos, titleSpannableString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return titleSpannableString;
    }

    /**
     * 给有来源单据的订单添加标示
     *
     * @param context
     * @param orderVo
     * @return
     */
    public static SpannableStringBuilder addSourceOrderTag(Context context, OrderVo orderVo) {
        // This title uses the customer name rather than the document code.
        String textCustomerName = ObjectUtils.toString(orderVo.getCustomerName());
        SpannableStringBuilder titleSpannableString = new SpannableStringBuilder(textCustomerName);

        int startPos = titleSpannableString.length();

        // 给已经转移的订单添加标示
        if (StringUtils.isNotEmpty(orderVo.getSourceOrder())) {
            startPos = titleSpannableString.length();
            titleSpannableString.append(context.getString(R.string.source_order_tag));
            ForegroundColorSpan spannableSpan = new ForegroundColorSpan(context.getResources().getColor(R.color.main_color));

            titleSpannableString.setSpan(spannableSpan, startPos, titleSpannableString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return titleSpannableString;
    }


    /**
     * 给价格添加标示，如：促销等
     *
     * @param context
     * @param historyPriceVo
     * @return
     */
    public static SpannableStringBuilder addTag(Context context, HistoryPriceVo historyPriceVo) {
        // The sale price is formatted with the unit-price scale, and the promotion tag follows
        // only when the price source is promotionPrice. Calling equals on the constant means a
        // null price source simply adds no tag.
        String textPrice = NumberFormatUtils.formatToSmartGroupThousandDecimal(historyPriceVo.getSalePrice(), FieldLengthLimit.UNIT_PRICE_SCALE);
        SpannableStringBuilder titleSpannableString = new SpannableStringBuilder(textPrice);

        if (OrderDtl.PriceSource.promotionPrice.equals(historyPriceVo.getPriceSource())) {
            int startPos = titleSpannableString.length();
            titleSpannableString.append(context.getString(R.string.promotion_tag));
            ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(context.getResources().getColor(R.color.num_text));

            titleSpannableString.setSpan(foregroundColorSpan, startPos, titleSpannableString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return titleSpannableString;
    }

    /**
     * 添加是否同步的标签
     *
     * @param context
     * @return
     */
    public static SpannableStringBuilder addTag(Context context, InspectionImageVo inspectionImageVo) {
        SpannableStringBuilder titleSpannableString = new SpannableStringBuilder();

        String textCustomerName;
        ForegroundColorSpan foregroundColorSpan;
        // BooleanUtils.isTrue treats null as false. Pushed images show the synchronized text in
        // main_color; all others show the not-synchronized text in delete_back. The result holds
        // only this tag and no name.
        if (BooleanUtils.isTrue(inspectionImageVo.getIsPushed())) {
            textCustomerName = context.getString(R.string.yes_synchronization_tag);
            foregroundColorSpan = new ForegroundColorSpan(context.getResources().getColor(R.color.main_color));
        } else {
            textCustomerName = context.getString(R.string.not_synchronization_tag);
            foregroundColorSpan = new ForegroundColorSpan(context.getResources().getColor(R.color.delete_back));
        }

        titleSpannableString.append(textCustomerName);

        titleSpannableString.setSpan(foregroundColorSpan, 0, titleSpannableString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        return titleSpannableString;
    }

    /**
     * 给赠送的商品添加标示，如：(赠送)等
     *
     * @param context
     * @param orderDtlVo
     * @return
     */
    public static SpannableStringBuilder addGiftTag(Context context, OrderDtlVo orderDtlVo) {
        // An empty or null goods name falls back to the unknown_customer text, so the title is
        // never empty.
        String textCustomerName = orderDtlVo.getGoodsName();
        if (StringUtils.isEmpty(textCustomerName)) {
            textCustomerName = context.getString(R.string.unknown_customer);
        }
        SpannableStringBuilder titleSpannableString = new SpannableStringBuilder(textCustomerName);

        // Only Boolean.TRUE marks a gift; null and false add nothing.
        if (orderDtlVo.getIsGift() != null && orderDtlVo.getIsGift() == true) {
            int startPos = titleSpannableString.length();
            String xuanNewRecommended = context.getString(R.string.gift_tag);
            if (StringUtils.isNotEmpty(xuanNewRecommended)) {
                // The gift label is cut to 12 width units by formatStringForLength, where each CJK
                // character counts as 2. startPos was taken before " (" was appended, so the
                // colour span covers the leading space, both parentheses and the label.
                xuanNewRecommended = Utils.formatStringForLength(xuanNewRecommended, 12);
                titleSpannableString.append(" (")
                        .append(xuanNewRecommended)
                        .append(")");
                titleSpannableString.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.num_text)), startPos, titleSpannableString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }

        return titleSpannableString;
    }

    /**
     * @param status 状态
     * @return
     */
    public static SpannableStringBuilder getPurchaseStatus(Context context, Purchase.Status status) {
        // The label key is the status text followed by the text of R.string.tag_purchase. The
        // colour key is the bare status text, so equally named constants in other helpers that use
        // unsuffixed colour keys share one colour resource.
        String purchaseStatusText = context.getString(R.string.tag_purchase);
        SpannableStringBuilder statusBuilder = new SpannableStringBuilder();
        statusBuilder
                .append(BRACKET_LEFT)
                .append(Utils.getString(context, ObjectUtils.toString(status) + purchaseStatusText))
                .append(BRACKET_RIGHT);
        statusBuilder.setSpan(new ForegroundColorSpan(Utils.getColor(context, ObjectUtils.toString(status))), 0, statusBuilder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return statusBuilder;
    }

    public static SpannableStringBuilder getTodayPurchaseStatus(Context context, PurchaseOrdersVo.Status status) {
        // Same scheme as getPurchaseStatus, with tag_toady_purchase as the suffix for the label
        // key; the colour key stays unsuffixed.
        String purchaseStatusText = context.getString(R.string.tag_toady_purchase);
        SpannableStringBuilder statusBuilder = new SpannableStringBuilder();
        statusBuilder
                .append(BRACKET_LEFT)
                .append(Utils.getString(context, ObjectUtils.toString(status) + purchaseStatusText))
                .append(BRACKET_RIGHT);
        statusBuilder.setSpan(new ForegroundColorSpan(Utils.getColor(context, ObjectUtils.toString(status))), 0, statusBuilder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return statusBuilder;
    }

    public static SpannableStringBuilder getMoveStatus(Context context, Move.Status status) {
        // The label is keyed with the tag_inventory_move suffix and the colour with the bare
        // status. getMoveOrderStatus uses tag_move and suffixes the colour too, so the same
        // Move.Status resolves to different resources in the two helpers.
        String moveStatusText = context.getString(R.string.tag_inventory_move);
        SpannableStringBuilder statusBuilder = new SpannableStringBuilder();
        statusBuilder
                .append(BRACKET_LEFT)
                .append(Utils.getString(context, ObjectUtils.toString(status) + moveStatusText))
                .append(BRACKET_RIGHT);
        statusBuilder.setSpan(new ForegroundColorSpan(Utils.getColor(context, ObjectUtils.toString(status))), 0, statusBuilder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return statusBuilder;
    }

    public static SpannableStringBuilder getFeeStatus(Context context, Fee.Status status) {
        // Fee labels are keyed by status text plus tag_fee, while the colour uses the bare status
        // text.
        String feeStatusText = context.getString(R.string.tag_fee);
        SpannableStringBuilder statusBuilder = new SpannableStringBuilder();
        statusBuilder
                .append(BRACKET_LEFT)
                .append(Utils.getString(context, ObjectUtils.toString(status) + feeStatusText))
                .append(BRACKET_RIGHT);
        statusBuilder.setSpan(new ForegroundColorSpan(Utils.getColor(context, ObjectUtils.toString(status))), 0, statusBuilder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return statusBuilder;
    }

    public static SpannableStringBuilder getInnerFeeStatus(Context context, InnerFee.Status status) {
        // From here on, most helpers key the colour with the same suffixed name as the label, so
        // each constant needs both a string and a colour resource of that suffixed name. The
        // concatenation status + text follows String.valueOf, so a null status produces a key that
        // starts with "null".
        String innerFeeStatusText = context.getString(R.string.tag_inner_fee);
        SpannableStringBuilder statusBuilder = new SpannableStringBuilder();
        statusBuilder
                .append(BRACKET_LEFT)
                .append(ObjectUtils.toString(Utils.getString(context, ObjectUtils.toString(status) + innerFeeStatusText)))
                .append(BRACKET_RIGHT);
        statusBuilder.setSpan(new ForegroundColorSpan(Utils.getColor(context, ObjectUtils.toString(status + innerFeeStatusText))), 0, statusBuilder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return statusBuilder;
    }

    /**
     * 内部预收款单状态
     *
     * @param context
     * @param status
     * @return
     */
    public static SpannableStringBuilder getStaffPayStatus(Context context, InnerPreReceipt.Status status) {
        // Same suffixed scheme for internal pre-receipt status, using tag_staff_pay for both the
        // label and the colour key.
        String innerFeeStatusText = context.getString(R.string.tag_staff_pay);
        SpannableStringBuilder statusBuilder = new SpannableStringBuilder();
        statusBuilder
                .append(BRACKET_LEFT)
                .append(ObjectUtils.toString(Utils.getString(context, ObjectUtils.toString(status) + innerFeeStatusText)))
                .append(BRACKET_RIGHT);
        statusBuilder.setSpan(new ForegroundColorSpan(Utils.getColor(context, ObjectUtils.toString(status + innerFeeStatusText))), 0, statusBuilder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return statusBuilder;
    }

    public static SpannableStringBuilder getBorrowInOutStatus(Context context, BorrowInOut.Status status) {
        // Same suffixed scheme with tag_borrow_in_out as the suffix for both the label and the
        // colour key.
        String borrowStatusText = context.getString(R.string.tag_borrow_in_out);
        SpannableStringBuilder statusBuilder = new SpannableStringBuilder();
        statusBuilder
                .append(BRACKET_LEFT)
                .append(ObjectUtils.toString(Utils.getString(context, ObjectUtils.toString(status) + borrowStatusText)))
                .append(BRACKET_RIGHT);
        statusBuilder.setSpan(new ForegroundColorSpan(Utils.getColor(context, ObjectUtils.toString(status + borrowStatusText))), 0, statusBuilder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return statusBuilder;
    }

    /**
     * 内部预收款类型
     *
     * @param context
     * @param type
     * @return
     */
    public static SpannableStringBuilder getStaffPayTypeStatus(Context context, InnerPreReceipt.Type type) {
        // Unlike the status helpers, this type label is not wrapped in brackets. Both the label
        // and the colour are keyed by the type text plus tag_staff_pay_type.
        String innerFeeStatusText = context.getString(R.string.tag_staff_pay_type);
        SpannableStringBuilder statusBuilder = new SpannableStringBuilder();
        statusBuilder
                .append(ObjectUtils.toString(Utils.getString(context, ObjectUtils.toString(type) + innerFeeStatusText)));
        statusBuilder.setSpan(new ForegroundColorSpan(Utils.getColor(context, ObjectUtils.toString(type + innerFeeStatusText))), 0, statusBuilder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return statusBuilder;
    }

    /**
     * 车销交款状态
     *
     * @param context
     * @param status
     * @return
     */
    public static SpannableStringBuilder getAccountsStatus(Context context, HandOverAccounts.Status status) {
        // Shares the tag_account suffix with getDeliveryAccountsStatus, so equally named constants
        // of HandOverAccounts.Status and DeliveryAccounts.Status resolve to the same string and
        // colour.
        String moveStatusText = context.getString(R.string.tag_account);
        SpannableStringBuilder statusBuilder = new SpannableStringBuilder();
        statusBuilder
                .append(BRACKET_LEFT)
                .append(ObjectUtils.toString(Utils.getString(context, ObjectUtils.toString(status) + moveStatusText)))
                .append(BRACKET_RIGHT);
        statusBuilder.setSpan(new ForegroundColorSpan(Utils.getColor(context, ObjectUtils.toString(status + moveStatusText))), 0, statusBuilder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return statusBuilder;
    }

    /**
     * 送货交款状态
     *
     * @param context
     * @param status
     * @return
     */
    public static SpannableStringBuilder getDeliveryAccountsStatus(Context context, DeliveryAccounts.Status status) {
        // Same keys as getAccountsStatus: the status text plus tag_account for both the label and
        // the colour.
        String moveStatusText = context.getString(R.string.tag_account);
        SpannableStringBuilder statusBuilder = new SpannableStringBuilder();
        statusBuilder
                .append(BRACKET_LEFT)
                .append(ObjectUtils.toString(Utils.getString(context, ObjectUtils.toString(status) + moveStatusText)))
                .append(BRACKET_RIGHT);
        statusBuilder.setSpan(new ForegroundColorSpan(Utils.getColor(context, ObjectUtils.toString(status + moveStatusText))), 0, statusBuilder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return statusBuilder;
    }

    /**
     * 盘点处理状态
     *
     * @param context
     * @param status
     * @return
     */
    public static SpannableStringBuilder getCheckStockStatus(Context context, CheckStock.Status status) {
        // Both the label and the colour are keyed by the status text plus tag_check_stock.
        String checkStockStatusText = context.getString(R.string.tag_check_stock);
        SpannableStringBuilder statusBuilder = new SpannableStringBuilder();
        statusBuilder
                .append(BRACKET_LEFT)
                .append(Utils.getString(context, ObjectUtils.toString(status) + checkStockStatusText))
                .append(BRACKET_RIGHT);
        statusBuilder.setSpan(new ForegroundColorSpan(Utils.getColor(context, ObjectUtils.toString(status + checkStockStatusText))), 0, statusBuilder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        return statusBuilder;
    }

    /**
     * 欠货收货状态
     *
     * @param context
     * @param status
     * @return
     */
    public static SpannableStringBuilder getOweOrderReceiveStatus(Context context, OweOrderReceive.Status status) {
        // This helper and getOweOrderReceiveOrderStatus both use tag_owe_order_receive, so equally
        // named constants of the two enums share label and colour resources.
        String oweOrderReceiveStatusText = context.getString(R.string.tag_owe_order_receive);
        SpannableStringBuilder statusBuilder = new SpannableStringBuilder();
        statusBuilder
                .append(BRACKET_LEFT)
                .append(Utils.getString(context, ObjectUtils.toString(status) + oweOrderReceiveStatusText))
                .append(BRACKET_RIGHT);
        statusBuilder.setSpan(new ForegroundColorSpan(Utils.getColor(context, ObjectUtils.toString(status + oweOrderReceiveStatusText))), 0, statusBuilder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        return statusBuilder;
    }

    /**
     * 订单欠货收货状态
     *
     * @param context
     * @param status
     * @return
     */
    public static SpannableStringBuilder getOweOrderReceiveOrderStatus(Context context, OweOrderReceiveOrder.Status status) {
        // Same tag_owe_order_receive suffix as getOweOrderReceiveStatus for both keys.
        String oweOrderReceiveOrderStatusText = context.getString(R.string.tag_owe_order_receive);
        SpannableStringBuilder statusBuilder = new SpannableStringBuilder();
        statusBuilder
                .append(BRACKET_LEFT)
                .append(Utils.getString(context, ObjectUtils.toString(status) + oweOrderReceiveOrderStatusText))
                .append(BRACKET_RIGHT);
        statusBuilder.setSpan(new ForegroundColorSpan(Utils.getColor(context, ObjectUtils.toString(status + oweOrderReceiveOrderStatusText))), 0, statusBuilder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        return statusBuilder;
    }

    /**
     * 车辆登车情况
     *
     * @param context 上下文
     * @param str     状态
     * @return
     */
    public static SpannableStringBuilder getVehicleSchedulingStatus(Context context, String str) {
        // Takes a raw string instead of an enum. Both keys are str plus tag_vehicle_scheduling,
        // and a null str turns into the text "null" at the start of the key.
        String vehicleSchedulingStatusText = context.getString(R.string.tag_vehicle_scheduling);
        SpannableStringBuilder statusBuilder = new SpannableStringBuilder();
        statusBuilder
                .append(BRACKET_LEFT)
                .append(Utils.getString(context, str + vehicleSchedulingStatusText))
                .append(BRACKET_RIGHT);
        statusBuilder.setSpan(new ForegroundColorSpan(Utils.getColor(context, ObjectUtils.toString(str + vehicleSchedulingStatusText))), 0, statusBuilder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return statusBuilder;
    }


    public static SpannableStringBuilder getSalesmanStatus(Context context, EnterpriseUser.Status status) {
        // Passing the enum selects the getString(Context,Object) overload, so the label is looked
        // up by the constant's text; the colour key is also unsuffixed.
        SpannableStringBuilder statusBuilder = new SpannableStringBuilder();
        statusBuilder
                .append(BRACKET_LEFT)
                .append(Utils.getString(context, status))
                .append(BRACKET_RIGHT);
        statusBuilder.setSpan(new ForegroundColorSpan(Utils.getColor(context, ObjectUtils.toString(status))), 0, statusBuilder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        return statusBuilder;
    }

    /**
     * 收款单状态 添加【】
     *
     * @param context
     * @param status
     * @return
     */
    public static SpannableStringBuilder getReceiptStatus(Context context, Receipt.Status status) {
        // The label is keyed by the status text plus tag_receipt, while the colour uses the bare
        // status text.
        String receiptStatusText = context.getString(R.string.tag_receipt);
        SpannableStringBuilder statusBuilder = new SpannableStringBuilder();
        statusBuilder
                .append(BRACKET_LEFT)
                .append(Utils.getString(context, ObjectUtils.toString(status) + receiptStatusText))
                .append(BRACKET_RIGHT);
        statusBuilder.setSpan(new ForegroundColorSpan(Utils.getColor(context, ObjectUtils.toString(status))), 0, statusBuilder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        return statusBuilder;
    }

    public static SpannableStringBuilder getPreReceiptStatus(Context context, PreReceipt.Status status) {
        // Uses the same tag_receipt suffix and unsuffixed colour key as getReceiptStatus, so
        // equally named constants of Receipt.Status and PreReceipt.Status show identical labels.
        String receiptStatusText = context.getString(R.string.tag_receipt);
        SpannableStringBuilder statusBuilder = new SpannableStringBuilder();
        statusBuilder
                .append(BRACKET_LEFT)
                .append(Utils.getString(context, ObjectUtils.toString(status) + receiptStatusText))
                .append(BRACKET_RIGHT);
        statusBuilder.setSpan(new ForegroundColorSpan(Utils.getColor(context, ObjectUtils.toString(status))), 0, statusBuilder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        return statusBuilder;
    }

    /**
     * 调拨单状态
     *
     * @param context
     * @param status
     * @return
     */
    public static SpannableStringBuilder getMoveOrderStatus(Context context, Move.Status status) {
        // Both the label and the colour are keyed by the status text plus tag_move; see
        // getMoveStatus for the other Move.Status scheme.
        String moveOrderStatusText = context.getString(R.string.tag_move);
        SpannableStringBuilder statusBuilder = new SpannableStringBuilder();
        statusBuilder
                .append(BRACKET_LEFT)
                .append(Utils.getString(context, ObjectUtils.toString(status) + moveOrderStatusText))
                .append(BRACKET_RIGHT);
        statusBuilder.setSpan(new ForegroundColorSpan(Utils.getColor(context, ObjectUtils.toString(status + moveOrderStatusText))), 0, statusBuilder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return statusBuilder;
    }

    public static SpannableStringBuilder getDayReceiptStatus(Context context, ReceiptTotalOrderVo.Status status) {
        // Same keys as getReceiptStatus: the label uses the tag_receipt suffix and the colour uses
        // the bare status text.
        String receiptStatusText = context.getString(R.string.tag_receipt);
        SpannableStringBuilder statusBuilder = new SpannableStringBuilder();
        statusBuilder
                .append(BRACKET_LEFT)
                .append(Utils.getString(context, ObjectUtils.toString(status) + receiptStatusText))
                .append(BRACKET_RIGHT);
        statusBuilder.setSpan(new ForegroundColorSpan(Utils.getColor(context, ObjectUtils.toString(status))), 0, statusBuilder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return statusBuilder;
    }

    public static SpannableStringBuilder getUnApprovedItemStatus(Context context, UnApprovedItemVo.Status status) {
        SpannableStringBuilder statusBuilder = new SpannableStringBuilder();
        // Labels come from fixed string ids and colours from literal resource names per case. A
        // constant with no case here returns an empty builder with no brackets.
        switch (status) {
            case unApproved:
                statusBuilder
                        .append(BRACKET_LEFT)
                        .append(Utils.getString(context, R.string.unapproved_item_status_unapproved))
                        .append(BRACKET_RIGHT);
                statusBuilder.setSpan(new ForegroundColorSpan(Utils.getColor(context, "unapproved_item_unapproved")), 0, statusBuilder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                break;
            case approved:
                statusBuilder
                        .append(BRACKET_LEFT)
                        .append(Utils.getString(context, R.string.unapproved_item_status_approved))
                        .append(BRACKET_RIGHT);
                statusBuilder.setSpan(new ForegroundColorSpan(Utils.getColor(context, "unapproved_item_approved")), 0, statusBuilder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                break;
        }
        return statusBuilder;
    }

    /**
     * Unlike the name-based overload, this does not catch anything: an invalid id lets
     * Resources.NotFoundException reach the caller.
     */
    public static String getString(Context context, int id) {
        return context.getResources().getString(id);
    }

    /**
     * 触摸点是否在输入框之外，用于判断是否应该隐藏软键盘
     *
     * @param v
     * @param event
     * @return
     */
    public static boolean isShouldHideInput(View v, MotionEvent event) {
        // Only an EditText is tested; any other view, or null, returns false. The bounds are the
        // view's position in its window plus its width and height, and because the comparisons are
        // strict, a touch exactly on an edge counts as outside. Example: a view at (10,100) sized
        // 200x50 returns false for a touch at (50,120) and true for (50,160), which lies below the
        // bottom edge at 150.
        if (v != null && (v instanceof EditText)) {
            int[] leftTop = {0, 0};
            v.getLocationInWindow(leftTop);
            int left = leftTop[0];
            int top = leftTop[1];
            int bottom = top + v.getHeight();
            int right = left + v.getWidth();
            return !(event.getX() > left) || !(event.getX() < right)
                    || !(event.getY() > top) || !(event.getY() < bottom);
        }
        return false;
    }

    /**
     * 关闭软键盘
     *
     * @param v
     */
    public static void hideSoftInput(Context context, View v) {
        // The manager may be null, in which case nothing happens. v must be non-null because its
        // window token is read, and flags 0 passes no HIDE_* option.
        InputMethodManager imm = (InputMethodManager) context
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
        }
    }

    public static boolean isScanKey(int keyCode) {
        // KEYCODE_F9 is treated as the scan key only from API level 11 (HONEYCOMB), where that key
        // code exists; on older levels the method returns false.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB &&
                (keyCode == KeyEvent.KEYCODE_F9);
    }

    /**
     * 字符串按长度格式化,1个中文占2个长度
     *
     * @param s
     * @param length
     * @return
     */
    public static String formatStringForLength(String s, int length) {
        // Running display width: each character in U+4E00–U+9FA5 adds 2 and every other character
        // adds 1.
        int len = 0;
        for (int i = 0; i < s.length(); i++) {
            if (s.substring(i, i + 1).matches("[\u4e00-\u9fa5]")) {
                len += 2;
            } else {
                len++;
            }
            // Once the width exceeds length at index i, the string is cut short of i so the
            // ellipsis fits. Example: 14 ASCII letters with length 12 pass the limit at i=12, and
            // substring(0,10) gives 10 letters plus "…". Seven CJK characters with length 12 pass
            // it at i=6, and substring(0,5) gives 5 characters, width 10, plus "…".
            if (len > length) {
                if (s.substring(i - 1, i).matches("[\u4e00-\u9fa5]")) {
                    return s.substring(0, i - 1) + "…";
                } else {
                    return s.substring(0, i - 2) + "…";
                }
            }
        }
        // A string whose whole width fits within length is returned unchanged, without an
        // ellipsis.
        return s;
    }

    /**
     * 判断是不是第一次打开改价功能，保存在用户私有数据中
     * 只能调一次，调一次之后变false
     *
     * @param context 上下文
     * @return 当返回true表示是第一次打开改价功能
     */
    public static boolean isFirstTimeOpenPrice(Context context) {
        // A default of true means the first call, when no value is stored, returns true. False is
        // written before returning, so every later call reads false until the stored value is
        // cleared.
        boolean isFirstLogin = SharedPreferencesUtils.getBoolean(context, "user", "first_time_open_price", true);

        if (isFirstLogin) {
            SharedPreferencesUtils.putBoolean(context, "user", "first_time_open_price", false);
        }
        return isFirstLogin;
    }

    public static boolean isChinese(Context context) {
        // Reads the country of the current configuration locale and logs it. Only "CN" and "TW"
        // return true; the language is not consulted, and an empty country returns false.
        String country = context.getResources().getConfiguration().locale.getCountry();
        ue.core.common.util.LogUtils.i("Country = " + country);
        return country.equals("CN")||country.equals("TW");
    }

    /**
     * 获取车销出货仓库
     *
     * @param context 上下文
     */
    public static String getCarSalesWarehouse(Context context) {
        // Reads the stored car-sales warehouse under key delivery_warehouse in the
        // personal_setting store, passing an empty string as the default.
        return SharedPreferencesUtils.getString(context, "personal_setting", "delivery_warehouse", "");
    }
}
