/*
 * Opens an SQLite database and, the first time the file is created, adds functions_table with the
 * same columns as FunctionDbHelpter except image_res_string. Version changes leave the table as it
 * is.
 */
package ue.ykx.home.data_base;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSSQLiteInstrumentation;

/** 功能Helpter
 *
 */
@NBSInstrumented
public class PromotionSalesFunctionDbHelpter extends SQLiteOpenHelper {

    /**
     * Shares its table name with FunctionDbHelpter; since onCreate runs once per database file,
     * the two schemas only stay apart when the helpers are given different database names.
     */
    final static String TABLE_NAME = "functions_table";

    public PromotionSalesFunctionDbHelpter(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }
    @Override
    public void onCreate(SQLiteDatabase db) {

        if (!(db instanceof SQLiteDatabase)) {
            String sql1 = "create table " + TABLE_NAME + "(name varchar(100),image_res int,id varchar(40),is_use int,area_number int,camp varchar(100))";
            db.execSQL(sql1);
        }else {
            String sql1 = "create table " + TABLE_NAME + "(name varchar(100),image_res int,id varchar(40),is_use int,area_number int,camp varchar(100))";
            NBSSQLiteInstrumentation.execSQL( db, sql1 );
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }
}
