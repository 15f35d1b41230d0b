/*
 * Opens the locationMessage.db SQLite database at version 1 and defines its single Locations
 * table. Through the SQLiteOpenHelper callbacks, onCreate builds the table the first time the
 * database is opened. onUpgrade drops the table and calls onCreate again, so raising
 * DATABASE_VERSION discards every stored row.
 */
package ue.ykx.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSSQLiteInstrumentation;
import com.umeng.socialize.utils.DeviceConfig;

/**
 * 地理位置数据库
 */
@NBSInstrumented
public class LocationDbHelper extends SQLiteOpenHelper {

    /**
     * 数据库名
     */
    private static final String DATABASE_NAME = "locationMessage.db";
    /**
     * 数据库版本号
     */
    private static final int DATABASE_VERSION = 1;

    /**
     *
     * @param context : 上下文
     */
    public LocationDbHelper(Context context) {
//        context : 上下文
//        name : 指定数据库名称
//        factory : 游标工厂
//        version : 指定数据库版本号
        super(DeviceConfig.context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    /**
     * 当数据库第一次被创建的时候回调
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        //ID   标签ID
        //UserID   用户ID
        //Address  地址
        //Time 时间
        //LocationStyle 样式（照片，签收，回访）  location_style_photo，location_style_receive，location_style_finish
        String sql = "create table if not exists " +
                "Locations" +
                "(ID Integer primary key,UserID text,Address text,Time text,Longitude text,Latitude text,LocationStyle text)";
        // The handle is typed SQLiteDatabase, so the plain execSQL branch runs only for null, and
        // real handles go through NBSSQLiteInstrumentation.
        if (!(db instanceof SQLiteDatabase)){
            db.execSQL(sql);
        }else{
            NBSSQLiteInstrumentation.execSQL(
                    db, sql);
        }
    }

    /**
     * 升级数据库的时候回调
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Drops the table without migrating its rows, so all saved locations are lost on a version
        // increase.
        String sql = "DROP TABLE IF EXISTS " + "Locations";
        if (!(db instanceof SQLiteDatabase)){
            db.execSQL(sql);
        }else{
            NBSSQLiteInstrumentation.execSQL(
                    db, sql);
        }
        // Recreates the empty table with the current schema after the drop.
        onCreate(db);
    }
}
