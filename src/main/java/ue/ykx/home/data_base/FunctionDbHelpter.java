/*
 * Opens an SQLite database through SQLiteOpenHelper and, the first time the database file is
 * created, adds functions_table with columns for a name, an image resource id, an image resource
 * string, an id, an in-use flag, an area number and a camp. Version changes leave the table and
 * its rows as they are.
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
public class FunctionDbHelpter extends SQLiteOpenHelper {

    final static String TABLE_NAME = "functions_table";
    public FunctionDbHelpter(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }
    @Override
    public void onCreate(SQLiteDatabase db) {
        // A non-null db is always an SQLiteDatabase, so creation runs through the instrumentation
        // wrapper; both branches issue the same create statement.
        if (!(db instanceof SQLiteDatabase)) {
            String sql1 = "create table " + TABLE_NAME + "(name varchar(100),image_res int,image_res_string varchar(200),id varchar(40),is_use int,area_number int,camp varchar(100))";
            db.execSQL(sql1);
        }else {
            String sql1 = "create table " + TABLE_NAME + "(name varchar(100),image_res int,image_res_string varchar(200),id varchar(40),is_use int,area_number int,camp varchar(100))";
            NBSSQLiteInstrumentation.execSQL( db, sql1 );
        }

    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }
}
