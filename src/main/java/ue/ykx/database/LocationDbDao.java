/*
 * Inserts, deletes by ID, updates by ID and lists rows of the Locations table that
 * LocationDbHelper creates. Each method opens the writable database from the helper, runs one
 * statement and closes the database before returning, so no handle is kept between calls. The
 * database variable is typed SQLiteDatabase, so the instanceof test is false only for null, and a
 * real handle always goes through NBSSQLiteInstrumentation.
 */
package ue.ykx.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSSQLiteInstrumentation;

import java.util.ArrayList;
import java.util.List;

import ue.core.biz.entity.MapLocation;

/**
 * 操作地理位置数据库
 */
@NBSInstrumented
public class LocationDbDao {

    /**
     * One helper per DAO instance; every method reopens the database through it.
     */
    private LocationDbHelper dbHelper;

    public LocationDbDao(Context context) {
        dbHelper = new LocationDbHelper(context);
    }

    /**
     * 添加记录
     * @param UserID
     * @param Address
     * @param Time
     * @param Longitude
     * @param Latitude
     * @param LocationStyle
     * @return
     */
    public boolean add(String UserID, String Address,
                       String Time, String Longitude, String Latitude, String LocationStyle) {
        // 拿到可写的数据库对象
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        // Keys must match the column names in LocationDbHelper.onCreate. ID is left out, so SQLite
        // assigns it as the INTEGER PRIMARY KEY rowid.
        ContentValues values = new ContentValues();
        values.put("UserID", UserID);
        values.put("Address", Address);// 地址
        values.put("Time", Time);
        values.put("Longitude", Longitude);
        values.put("Latitude", Latitude);
        values.put("LocationStyle", LocationStyle);//类型
        // 参数1：表名。参数2：如果值为空的话需要传入的列名。参数3：ContentValues类型的键值对。
        long rowId = !(db instanceof SQLiteDatabase)?db.insert(
                "Locations", null, values):NBSSQLiteInstrumentation.insert(
                db, "Locations", null, values);

        // Closed right after the insert, before the result is checked, so nothing stays open if
        // the insert fails.
        db.close();

        // SQLiteDatabase.insert returns -1 on failure, which this method turns into false.
        if (rowId == -1) {
            return false;
        }
        return true;
    }

    /**
     * 通过ID删除记录
     *
     * @return
     */
    public boolean delete(int id) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();

        String whereClause = "ID = ?";
        String whereArgs[] = { String.valueOf(id) };// 注意是ID

        //参数1 ： 表名 参数2 ： where子句， 参数3 ： where子句对应的条件值
        int number = !(db instanceof SQLiteDatabase)?db.delete("Locations", whereClause, whereArgs):NBSSQLiteInstrumentation.delete(
                db, "Locations", whereClause, whereArgs);

        db.close();
        // Returns true when at least one row was deleted; an ID with no row gives false.
        return number != 0;
    }

    /**
     * 更新记录
     *
     * @return
     */
    public boolean updata(int ID, String UserID, String Address, String Time, String Longitude,
                          String Latitude, String LocationStyle) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();

        ContentValues values = new ContentValues();

        values.put("UserID", UserID);
        values.put("Address", Address);// 地址
        values.put("Time", Time);
        values.put("Longitude", Longitude);
        values.put("Latitude", Latitude);
        values.put("LocationStyle", LocationStyle);// 类型

        String whereClause = "ID = ?";
        // Only the row whose ID matches is updated, and all six other columns are overwritten,
        // including with null values.
        String whereArgs[] = { String.valueOf(ID) };

        int number = !(db instanceof SQLiteDatabase)?db.update("Locations", values, whereClause, whereArgs):NBSSQLiteInstrumentation.update(
                db, "Locations", values, whereClause, whereArgs);

        db.close();
        // Returns false when no row has this ID.
        return number != 0;
    }

    /**
     * 查询所有数据
     *
     * @return
     */
    public List<MapLocation> queryAllLocationMessages () {
        List<MapLocation> mapLocations = new ArrayList<MapLocation>();

        SQLiteDatabase db = dbHelper.getWritableDatabase();
        Cursor cursor = !(db instanceof SQLiteDatabase)?db.rawQuery(
                "select ID,UserID,Address,Time,Longitude,Latitude,LocationStyle from Locations", null):NBSSQLiteInstrumentation.rawQuery(
                db, "select ID,UserID,Address,Time,Longitude,Latitude,LocationStyle from Locations", null);

        if (cursor != null) {
            while (cursor.moveToNext()) {
                MapLocation mapLocation = new MapLocation();
                // Indexes follow the select list: 2 is Address, 4 is Longitude and 5 is Latitude,
                // which goes into setDimension. ID, UserID, Time and LocationStyle are selected
                // but not copied.
                mapLocation.setLocation(cursor.getString(2));
                mapLocation.setLongitude(cursor.getString(4));
                mapLocation.setDimension(cursor.getString(5));

                mapLocations.add(mapLocation);
            }
            cursor.close();
        }

        db.close();

        // An empty table yields an empty list, never null.
        return mapLocations;
    }

}
