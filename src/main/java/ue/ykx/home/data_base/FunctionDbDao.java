/*
 * Keeps four separate SQLite stores of function entries, one each for car sales, promotion sales,
 * warehouse keeper and shipper, and every store holds the same `functions_table` schema. Save
 * methods insert full rows. Refresh methods change only the `is_use` flag of rows matched by name.
 * Get methods read the rows of one camp back into beans. A shared static buffer lets callers queue
 * beans and later push their flags into the store chosen by a tag string. Each method opens its
 * database, does its work and, in most methods, closes it again, so no connection is held between
 * calls.
 */
package ue.ykx.home.data_base;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSSQLiteInstrumentation;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

import ue.ykx.YkxApplication;
import ue.ykx.home.bean.FunctionBean;

/**
 * 功能数据库Dao层
 */
@NBSInstrumented
public class FunctionDbDao {

    /**
     * Helper for the car-sales store; `refreshSingleFunction` and `refreshBufferFunctions` pick
     * this store for the tag or camp "carSales".
     */
    private static FunctionDbHelpter functionDbHelper;
    /**
     * Helper for the promotion-sales store, which `addSingleFunction` also writes to and
     * `refreshSingleFunction` uses for any camp other than "carSales".
     */
    private static FunctionDbHelpter promotionSalesDbHelper;
    private static FunctionDbHelpter logisticalShipperDbHelper;
    private static FunctionDbHelpter logisticalWhKeeperDbHelper;
    /**
     * Beans queued by `bufferRefreshFunctions`; this one list is shared by all callers of the
     * class until `refreshBufferFunctions` or `clearBufferList` empties it.
     */
    private static List<FunctionBean> bufferList;

    static {
        // All four helpers are built when the class is first loaded, so
        // `YkxApplication.getContext()` must already return a usable context by then. Each uses
        // version 1 and a different file name, which keeps the four stores' rows apart.
        functionDbHelper = new FunctionDbHelpter(YkxApplication.getContext(),
                "functions_db", null, 1);
        promotionSalesDbHelper = new FunctionDbHelpter(YkxApplication.getContext(),
                "promotion_sales_functions_db", null, 1);
        logisticalShipperDbHelper = new FunctionDbHelpter(YkxApplication.getContext(),
                "logistical_shipper_functions_db", null, 1);
        logisticalWhKeeperDbHelper = new FunctionDbHelpter(YkxApplication.getContext(),
                "logistical_whKeeper_functions_db", null, 1);
        bufferList = new ArrayList<FunctionBean>();
    }

    /**
     * 保存数据
     */
    public static void saveFunctions(List<FunctionBean> list) {
        // A null or empty list returns at once without opening the database.
        if (list != null && list.size() > 0) {
            // The returned handle is used for inserts; on Android a readable database is normally
            // the same writable connection unless it cannot be opened for writing.
            SQLiteDatabase database = functionDbHelper.getReadableDatabase();
            for (FunctionBean bean : list
                    ) {
                ContentValues values = new ContentValues();
                values.put("name", bean.getName());
                values.put("image_res", bean.getImageRes());
                values.put("image_res_string", bean.getImageResString());
                values.put("id", bean.getId());
                // The boolean flag is stored as an integer, so a bean with isUsing true becomes
                // is_use 1 and false becomes 0; the get methods read it back the same way.
                if (bean.getIsUsing()) {
                    values.put("is_use", 1);
                } else {
                    values.put("is_use", 0);
                }
                // The bean's number is stored under the column name `area_number`, which the get
                // methods map back through `setNumber`.
                values.put("area_number", bean.getNumber());
                values.put("camp", bean.getCamp());
                // No existence check is made before inserting, so saving the same bean twice goes
                // straight to a second insert of the same values.
                NBSSQLiteInstrumentation.insert(database, "functions_table", null, values);
            }
            // Closed only after the whole list is written, so all inserts in one call share one
            // open connection.
            database.close();
        }
    }

    /**
     * 保存数据
     */
    public static void savePromotionSalesFunctions(List<FunctionBean> list) {
        if (list != null && list.size() > 0) {
            // Same row mapping as `saveFunctions`, but written to the promotion-sales store.
            SQLiteDatabase database = promotionSalesDbHelper.getReadableDatabase();
            for (FunctionBean bean : list
                    ) {
                ContentValues values = new ContentValues();
                values.put("name", bean.getName());
                values.put("image_res", bean.getImageRes());
                values.put("image_res_string", bean.getImageResString());
                values.put("id", bean.getId());
                if (bean.getIsUsing()) {
                    values.put("is_use", 1);
                } else {
                    values.put("is_use", 0);
                }
                values.put("area_number", bean.getNumber());
                values.put("camp", bean.getCamp());
                NBSSQLiteInstrumentation.insert(database, "functions_table", null, values);
            }
            database.close();
        }
    }

    /**
     * 保存仓管数据
     */
    public static void saveWhkeeperFunctions(List<FunctionBean> list) {
        if (list != null && list.size() > 0) {
            // Same row mapping as `saveFunctions`, written to the warehouse-keeper store.
            SQLiteDatabase database = logisticalWhKeeperDbHelper.getReadableDatabase();
            for (FunctionBean bean : list
                    ) {
                ContentValues values = new ContentValues();
                values.put("name", bean.getName());
                values.put("image_res", bean.getImageRes());
                values.put("image_res_string", bean.getImageResString());
                values.put("id", bean.getId());
                if (bean.getIsUsing()) {
                    values.put("is_use", 1);
                } else {
                    values.put("is_use", 0);
                }
                values.put("area_number", bean.getNumber());
                values.put("camp", bean.getCamp());
                NBSSQLiteInstrumentation.insert(database, "functions_table", null, values);
            }
            database.close();
        }
    }

    /**
     * 保存送货工数据
     */
    public static void saveShipperFunctions(List<FunctionBean> list) {
        if (list != null && list.size() > 0) {
            // Same row mapping as `saveFunctions`, written to the shipper store.
            SQLiteDatabase database = logisticalShipperDbHelper.getReadableDatabase();
            for (FunctionBean bean : list
                    ) {
                ContentValues values = new ContentValues();
                values.put("name", bean.getName());
                values.put("image_res", bean.getImageRes());
                values.put("image_res_string", bean.getImageResString());
                values.put("id", bean.getId());
                if (bean.getIsUsing()) {
                    values.put("is_use", 1);
                } else {
                    values.put("is_use", 0);
                }
                values.put("area_number", bean.getNumber());
                values.put("camp", bean.getCamp());
                NBSSQLiteInstrumentation.insert(database, "functions_table", null, values);
            }
            database.close();
        }
    }

    /**
     * 删除数据
     */
    public static void removeFunctions(List<FunctionBean> list) {
        // Only the car-sales store is touched; rows in the other three stores with the same name
        // stay.
        if (list != null && list.size() > 0) {
            SQLiteDatabase database = functionDbHelper.getReadableDatabase();
            for (FunctionBean bean : list
                    ) {
                // Matching is by name only, so every row in this store with that name is deleted,
                // whatever its camp or id.
                NBSSQLiteInstrumentation.delete(database, "functions_table", "name=?", new String[]{bean.getName()});
            }
            database.close();
        }
    }

    /**
     * Deletes by name from the car-sales store; there is no null check, so the bean must not be
     * null.
     */
    public static void removeSingleFunction(FunctionBean bean) {
        SQLiteDatabase database = functionDbHelper.getReadableDatabase();
        NBSSQLiteInstrumentation.delete(database, "functions_table", "name=?", new String[]{bean.getName()});
        database.close();
    }

    /**
     * Empties `functions_table` in all four stores, unlike the other removal methods, which work
     * on one store and by name.
     */
    public static void deleteAllData() {
        SQLiteDatabase functionDb = functionDbHelper.getWritableDatabase();
        SQLiteDatabase promotionSalesDb = promotionSalesDbHelper.getWritableDatabase();
        SQLiteDatabase logisticalShipperDb = logisticalShipperDbHelper.getWritableDatabase();
        SQLiteDatabase logisticalWhKeeperDb = logisticalWhKeeperDbHelper.getWritableDatabase();
        // All four deletes share one try block, so if one throws, the deletes after it are skipped
        // and the exception is only printed.
        try {
            NBSSQLiteInstrumentation.execSQL(functionDb, "delete from `functions_table`");
            NBSSQLiteInstrumentation.execSQL(promotionSalesDb, "delete from `functions_table`");
            NBSSQLiteInstrumentation.execSQL(logisticalShipperDb, "delete from `functions_table`");
            NBSSQLiteInstrumentation.execSQL(logisticalWhKeeperDb, "delete from `functions_table`");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Deletes by name from the promotion-sales store; a null or empty list does nothing.
     */
    public static void removePromotionFunctions(List<FunctionBean> list) {
        if (list != null && list.size() > 0) {
            SQLiteDatabase database = promotionSalesDbHelper.getReadableDatabase();
            for (FunctionBean bean : list
                    ) {
                NBSSQLiteInstrumentation.delete(database, "functions_table", "name=?", new String[]{bean.getName()});
            }
            database.close();
        }
    }

    /**
     * 刷新数据
     */
    public static void refreshFunctions(List<FunctionBean> list) {
        // Only `is_use` is written; name, image, id, number and camp of existing rows are left as
        // they are.
        if (list != null && list.size() > 0) {
            SQLiteDatabase database = functionDbHelper.getReadableDatabase();
            for (FunctionBean bean : list
                    ) {
                ContentValues values = new ContentValues();
                // Only the flag goes into the values, so the update below cannot overwrite any
                // other column.
                if (bean.getIsUsing()) {
                    values.put("is_use", 1);
                } else {
                    values.put("is_use", 0);
                }
                // Rows are matched by name, so a bean whose name has no row in this store updates
                // nothing and adds no row.
                NBSSQLiteInstrumentation.update(database, "functions_table", values, "name=?", new String[]{bean.getName()});
            }
            database.close();
        }
    }

    /**
     * Same flag-only update as `refreshFunctions`, run against the promotion-sales store;
     * `refreshBufferFunctions` calls it for the tag "promotionSales".
     */
    public static void refreshPromotionFunctions(List<FunctionBean> list) {
        if (list != null && list.size() > 0) {
            SQLiteDatabase database = promotionSalesDbHelper.getReadableDatabase();
            for (FunctionBean bean : list
                    ) {
                ContentValues values = new ContentValues();
                if (bean.getIsUsing()) {
                    values.put("is_use", 1);
                } else {
                    values.put("is_use", 0);
                }
                NBSSQLiteInstrumentation.update(database, "functions_table", values, "name=?", new String[]{bean.getName()});
            }
            database.close();
        }
    }

    /**
     * Flag-only update by name in the warehouse-keeper store; `refreshBufferFunctions` calls it
     * for the tag "logistical_whkeeper".
     */
    public static void refreshLogisticalWhKeeperPromotionFunctions(List<FunctionBean> list) {
        if (list != null && list.size() > 0) {
            SQLiteDatabase database = logisticalWhKeeperDbHelper.getReadableDatabase();
            for (FunctionBean bean : list
                    ) {
                ContentValues values = new ContentValues();
                if (bean.getIsUsing()) {
                    values.put("is_use", 1);
                } else {
                    values.put("is_use", 0);
                }
                NBSSQLiteInstrumentation.update(database, "functions_table", values, "name=?", new String[]{bean.getName()});
            }
            database.close();
        }
    }

    /**
     * Single-bean form of the warehouse-keeper refresh; with no null check, the bean must be
     * non-null.
     */
    public static void refreshLogisticalWhKeeperPromotionSinglFunction(FunctionBean bean) {
        SQLiteDatabase database = logisticalWhKeeperDbHelper.getReadableDatabase();
        ContentValues values = new ContentValues();
        if (bean.getIsUsing()) {
            values.put("is_use", 1);
        } else {
            values.put("is_use", 0);
        }
        NBSSQLiteInstrumentation.update(database, "functions_table", values, "name=?", new String[]{bean.getName()});
        database.close();
    }

    /**
     * Flag-only update by name in the shipper store; `refreshBufferFunctions` calls it for the tag
     * "logistical_shipper".
     */
    public static void refreshLogisticalShipperPromotionFunctions(List<FunctionBean> list) {
        if (list != null && list.size() > 0) {
            SQLiteDatabase database = logisticalShipperDbHelper.getReadableDatabase();
            for (FunctionBean bean : list
                    ) {
                ContentValues values = new ContentValues();
                if (bean.getIsUsing()) {
                    values.put("is_use", 1);
                } else {
                    values.put("is_use", 0);
                }
                NBSSQLiteInstrumentation.update(database, "functions_table", values, "name=?", new String[]{bean.getName()});
            }
            database.close();
        }
    }

    /**
     * Single-bean form of the shipper refresh; the bean must be non-null.
     */
    public static void refreshLogisticalShipperPromotionSingleFunction(FunctionBean bean) {
        SQLiteDatabase database = logisticalShipperDbHelper.getReadableDatabase();
        ContentValues values = new ContentValues();
        if (bean.getIsUsing()) {
            values.put("is_use", 1);
        } else {
            values.put("is_use", 0);
        }
        NBSSQLiteInstrumentation.update(database, "functions_table", values, "name=?", new String[]{bean.getName()});
        database.close();
    }

    /**
     * Inserts one full row, always into the promotion-sales store, whatever the bean's camp.
     */
    public static void addSingleFunction(FunctionBean bean) {
        SQLiteDatabase database = promotionSalesDbHelper.getReadableDatabase();
        ContentValues values = new ContentValues();
        values.put("name", bean.getName());
        values.put("image_res", bean.getImageRes());
        values.put("image_res_string", bean.getImageResString());
        values.put("id", bean.getId());
        if (bean.getIsUsing()) {
            values.put("is_use", 1);
        } else {
            values.put("is_use", 0);
        }
        values.put("area_number", bean.getNumber());
        values.put("camp", bean.getCamp());
        NBSSQLiteInstrumentation.insert(database, "functions_table", null, values);
        database.close();
    }

    /**
     * Chooses the store from the bean's own camp instead of from a tag. For example, camp
     * "carSales" updates the car-sales store, while "promotionSales", any other value or null
     * updates the promotion-sales store.
     */
    public static void refreshSingleFunction(FunctionBean bean) {
        // `StringUtils.equals` is null-safe, so a null camp does not throw and falls to the else
        // branch.
        if (StringUtils.equals("carSales", bean.getCamp())) {
            SQLiteDatabase database = functionDbHelper.getReadableDatabase();
            ContentValues values = new ContentValues();
            if (bean.getIsUsing()) {
                values.put("is_use", 1);
            } else {
                values.put("is_use", 0);
            }
            NBSSQLiteInstrumentation.update(database, "functions_table", values, "name=?", new String[]{bean.getName()});
        } else {
            SQLiteDatabase database = promotionSalesDbHelper.getReadableDatabase();
            ContentValues values = new ContentValues();
            if (bean.getIsUsing()) {
                values.put("is_use", 1);
            } else {
                values.put("is_use", 0);
            }
            NBSSQLiteInstrumentation.update(database, "functions_table", values, "name=?", new String[]{bean.getName()});
        }

    }

    /**
     * Drops any queued beans without writing them to a store.
     */
    public static void clearBufferList() {
        bufferList.clear();
    }

    /**
     * Null beans are ignored; the same bean added twice is queued twice and simply updated twice.
     */
    public static void bufferRefreshFunctions(FunctionBean bean) {
        if (bean != null) {
            bufferList.add(bean);
        }

    }

    /**
     * Writes the flags of all queued beans into the store that the tag selects, then empties the
     * queue. For example, two queued beans and the tag "promotionSales" lead to two name-matched
     * updates in the promotion-sales store and an empty buffer afterwards.
     */
    public static void refreshBufferFunctions(String tag) {
        if (bufferList != null && bufferList.size() > 0) {
            // A switch on a String throws on null, so the tag must be non-null whenever the buffer
            // holds beans; with an empty buffer the switch is not reached.
            switch (tag) {
                case "carSales":
                    refreshFunctions(bufferList);
                    break;
                case "promotionSales":
                    refreshPromotionFunctions(bufferList);
                    break;
                case "logistical_whkeeper":
                    refreshLogisticalWhKeeperPromotionFunctions(bufferList);
                    break;
                case "logistical_shipper":
                    refreshLogisticalShipperPromotionFunctions(bufferList);
                    break;
                // An unknown tag writes nothing, but the clear below still runs, so the queued
                // changes are lost.
                default:
                    break;
            }
            // Cleared after the refresh, so a later call does not apply the same beans again.
            bufferList.clear();
        }
    }

    /**
     * 按camp获取数据
     */
    public static List<FunctionBean> getFunctions(String camp) {
        // The result is always a new list, and it is empty when no row has the given camp.
        List<FunctionBean> list = new ArrayList<>();
        SQLiteDatabase database = functionDbHelper.getReadableDatabase();
        Cursor cursor = NBSSQLiteInstrumentation.query(database, "functions_table",
                new String[]{"name", "image_res", "image_res_string","id", "is_use", "area_number", "camp"},
                "camp=?", new String[]{camp}, null, null, null);
        // Rows are read only when the cursor exists and has at least one row; otherwise the list
        // stays empty.
        if (cursor != null && cursor.getCount() > 0) {
            while (cursor.moveToNext()) {
                FunctionBean bean = new FunctionBean();
                bean.setName(cursor.getString(cursor.getColumnIndex("name")));
                bean.setImageRes(cursor.getInt(cursor.getColumnIndex("image_res")));
                bean.setImageResString(cursor.getString(cursor.getColumnIndex("image_res_string")));
                bean.setId(cursor.getString(cursor.getColumnIndex("id")));
                // Any stored value other than 1, including 0 or a null column read as 0, gives
                // isUsing false.
                if (cursor.getInt(cursor.getColumnIndex("is_use")) == 1) {
                    bean.setIsUsing(true);
                } else {
                    bean.setIsUsing(false);
                }
                bean.setNumber(cursor.getInt(cursor.getColumnIndex("area_number")));
                bean.setCamp(cursor.getString(cursor.getColumnIndex("camp")));
                list.add(bean);
            }
        }
        // The cursor is closed before the database, and also in the no-row case, because a
        // non-null cursor with zero rows still needs closing.
        if (cursor != null) {
            cursor.close();
        }
        // The beans were already copied out of the cursor, so closing the database here does not
        // affect the returned list.
        database.close();
        return list;
    }

    /**
     * Same read and mapping as `getFunctions`, but from the promotion-sales store.
     */
    public static List<FunctionBean> getPromotionFunctions(String camp) {
        List<FunctionBean> list = new ArrayList<>();
        SQLiteDatabase database = promotionSalesDbHelper.getReadableDatabase();
        Cursor cursor = NBSSQLiteInstrumentation.query(database, "functions_table",
                new String[]{"name", "image_res","image_res_string", "id", "is_use", "area_number", "camp"},
                "camp=?", new String[]{camp}, null, null, null);
        if (cursor != null && cursor.getCount() > 0) {
            while (cursor.moveToNext()) {
                FunctionBean bean = new FunctionBean();
                bean.setName(cursor.getString(cursor.getColumnIndex("name")));
                bean.setImageRes(cursor.getInt(cursor.getColumnIndex("image_res")));
                bean.setImageResString(cursor.getString(cursor.getColumnIndex("image_res_string")));
                bean.setId(cursor.getString(cursor.getColumnIndex("id")));
                if (cursor.getInt(cursor.getColumnIndex("is_use")) == 1) {
                    bean.setIsUsing(true);
                } else {
                    bean.setIsUsing(false);
                }
                bean.setNumber(cursor.getInt(cursor.getColumnIndex("area_number")));
                bean.setCamp(cursor.getString(cursor.getColumnIndex("camp")));
                list.add(bean);
            }
        }
        if (cursor != null) {
            cursor.close();
        }
        database.close();
        return list;
    }

    /**
     * Same read and mapping as `getFunctions`, from the warehouse-keeper store.
     */
    public static List<FunctionBean> getLogisticalWhKeeperFunctions(String camp) {
        List<FunctionBean> list = new ArrayList<>();
        SQLiteDatabase database = logisticalWhKeeperDbHelper.getReadableDatabase();
        Cursor cursor = NBSSQLiteInstrumentation.query(database, "functions_table",
                new String[]{"name", "image_res","image_res_string", "id", "is_use", "area_number", "camp"},
                "camp=?", new String[]{camp}, null, null, null);
        if (cursor != null && cursor.getCount() > 0) {
            while (cursor.moveToNext()) {
                FunctionBean bean = new FunctionBean();
                bean.setName(cursor.getString(cursor.getColumnIndex("name")));
                bean.setImageRes(cursor.getInt(cursor.getColumnIndex("image_res")));
                bean.setImageResString(cursor.getString(cursor.getColumnIndex("image_res_string")));
                bean.setId(cursor.getString(cursor.getColumnIndex("id")));
                if (cursor.getInt(cursor.getColumnIndex("is_use")) == 1) {
                    bean.setIsUsing(true);
                } else {
                    bean.setIsUsing(false);
                }
                bean.setNumber(cursor.getInt(cursor.getColumnIndex("area_number")));
                bean.setCamp(cursor.getString(cursor.getColumnIndex("camp")));
                list.add(bean);
            }
        }
        if (cursor != null) {
            cursor.close();
        }
        database.close();
        return list;
    }

    /**
     * Same read and mapping as `getFunctions`, from the shipper store.
     */
    public static List<FunctionBean> getLogisticalShipperFunctions(String camp) {
        List<FunctionBean> list = new ArrayList<>();
        SQLiteDatabase database = logisticalShipperDbHelper.getReadableDatabase();
        Cursor cursor = NBSSQLiteInstrumentation.query(database, "functions_table",
                new String[]{"name", "image_res","image_res_string","id", "is_use", "area_number", "camp"},
                "camp=?", new String[]{camp}, null, null, null);
        if (cursor != null && cursor.getCount() > 0) {
            while (cursor.moveToNext()) {
                FunctionBean bean = new FunctionBean();
                bean.setName(cursor.getString(cursor.getColumnIndex("name")));
                bean.setImageRes(cursor.getInt(cursor.getColumnIndex("image_res")));
                bean.setImageResString(cursor.getString(cursor.getColumnIndex("image_res_string")));
                bean.setId(cursor.getString(cursor.getColumnIndex("id")));
                if (cursor.getInt(cursor.getColumnIndex("is_use")) == 1) {
                    bean.setIsUsing(true);
                } else {
                    bean.setIsUsing(false);
                }
                bean.setNumber(cursor.getInt(cursor.getColumnIndex("area_number")));
                bean.setCamp(cursor.getString(cursor.getColumnIndex("camp")));
                list.add(bean);
            }
        }
        if (cursor != null) {
            cursor.close();
        }
        database.close();
        return list;
    }
}
