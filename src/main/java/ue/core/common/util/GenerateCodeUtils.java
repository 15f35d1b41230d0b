/*
 * Builds the next document number for the current user from the joined prefixes, today's date as
 * yyMMdd, the user's inner code and a three-digit serial. The serial is one more than the highest
 * matching code of that user found in the given local SQLite table, so the table is queried on
 * every call.
 */
package ue.core.common.util;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.apache.commons.lang3.StringUtils;

import ue.core.common.db.SQLiteOpenHelper;

/**
 * 单据编号生成工具类。
 * <p>
 * 编号 = 前缀 + 日期（yyMMdd） + 当前用户的内部编码 + 3位流水号。流水号取本地表中当前用户当天同一前缀的最大编号加一，
 * 所以同一用户的编号不重复，不同用户的编号由内部编码区分。
 */
public final class GenerateCodeUtils {

    private static final int SERIAL_LENGTH = 3;

    private GenerateCodeUtils() {
    }

    /**
     * 生成单据编号。
     *
     * @param context       上下文
     * @param table         单据所在的表
     * @param operatorField 表中记录操作人ID的字段
     * @param prefixes      编号前缀，按顺序连接
     * @return 单据编号
     */
    public static String generateCode(Context context, String table, String operatorField, String... prefixes) {
        // A null inner code becomes an empty string, so the prefix can still be built.
        String codePrefix = StringUtils.join(prefixes) + DateFormatUtils.yyMMdd.format(DateUtils.now())
                + StringUtils.defaultString(PrincipalUtils.getInnerCode(context));

        // Sorting codes as text in descending order and taking one row finds the highest serial,
        // because the serials under one prefix share the same width while they stay at or below
        // 999.
        String sql = "select code from `" + table + "` where `" + operatorField + "` = ? and code like ?"
                + " order by code desc limit 1";
        String[] args = new String[]{StringUtils.defaultString(PrincipalUtils.getId(context)), codePrefix + "%"};

        int serial = 1;
        Cursor cursor = null;
        try {
            SQLiteDatabase db = SQLiteOpenHelper.getDb();
            cursor = db.rawQuery(sql, args);
            if (cursor.moveToFirst()) {
                // The serial is whatever follows the prefix; a tail ending in 007 gives 8, while a
                // non-numeric tail leaves serial at 1.
                String lastSerial = cursor.getString(0).substring(codePrefix.length());
                if (StringUtils.isNumeric(lastSerial)) {
                    serial = Integer.parseInt(lastSerial) + 1;
                }
            }
        } finally {
            SQLiteOpenHelper.closeCursor(cursor);
        }

        // leftPad only pads, so serial 8 becomes 008 while 1000 stays four digits.
        return codePrefix + StringUtils.leftPad(String.valueOf(serial), SERIAL_LENGTH, '0');
    }
}
