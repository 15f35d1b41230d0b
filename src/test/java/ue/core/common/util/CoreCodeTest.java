/*
 * Checks GenerateCodeUtils.generateCode, which builds a bill code from two prefix letters, today's
 * date as yyMMdd and the signed-in user's inner code. It then appends a three-digit serial one
 * past the highest code with that prefix that the same user already has in the given table and
 * operator column. The test stores the principal in encrypted preferences, empties the local
 * database and logs out at the end, so later tests do not inherit the user.
 */
package ue.core.common.util;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import ue.core.common.db.SQLiteOpenHelper;

/**
 * Bill codes made on the device: prefix, day, the user's inner code and a serial that follows the
 * user's codes of that day already in the table.
 */
@RunWith(RobolectricTestRunner.class)
public class CoreCodeTest {

    @Test
    public void serialFollowsTheUsersCodesOfTheDay() {
        Context context = RuntimeEnvironment.getApplication();
        SharedPreferencesUtils.putCryptographicString(context, "principal", "id", "0123456789abcdef0123456789abcdef");
        SharedPreferencesUtils.putCryptographicString(context, "principal", "innerCode", "07");
        // the signed-in user as PrincipalUtils holds it
        String userId = PrincipalUtils.getId(context);
        // The expected prefix is rebuilt from the same parts generateCode uses, so the assertions
        // compare only the serial.
        String prefix = "SA" + DateFormatUtils.yyMMdd.format(DateUtils.now()) + PrincipalUtils.getInnerCode(context);
        SQLiteOpenHelper.getInstance(context);
        // After cleanDb the table holds no codes, so the first serial is 001.
        SQLiteOpenHelper.cleanDb();
        SQLiteDatabase db = SQLiteOpenHelper.getDb();

        assertEquals(prefix + "001", GenerateCodeUtils.generateCode(context, "biz_order", "operator", "S", "A"));

        db.execSQL("insert into biz_order ( id, code, operator ) values ( 'o1', ?, ? )", new Object[]{prefix + "009", userId});
        // o2 belongs to another operator and o3 has a different second letter, so neither counts.
        // Only o1's 009 does, which makes the next serial 009 + 1 = 010 rather than 021 or 031.
        db.execSQL("insert into biz_order ( id, code, operator ) values ( 'o2', ?, 'someone' )", new Object[]{prefix + "020"});
        db.execSQL("insert into biz_order ( id, code, operator ) values ( 'o3', ?, ? )", new Object[]{"SB" + prefix.substring(2) + "030", userId});

        assertEquals(prefix + "010", GenerateCodeUtils.generateCode(context, "biz_order", "operator", "S", "A"));
        // Logging out clears the stored principal for the tests that follow.
        PrincipalUtils.logout(context);
    }
}
