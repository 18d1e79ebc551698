/*
 * Keeps one SQLiteOpenHelper for the local database "pet", whose only table mc_area holds code and
 * name pairs for four nested levels: prov, city, coun and town. When the database is first
 * created, onCreate builds the table and fills it by running each line of the asset area_all.json
 * as one SQL statement. Each query method groups on one level's code, so every distinct prov, city
 * or coun comes back once, optionally filtered by its parent code. It maps the rows into Area
 * objects and closes the database before returning.
 */
package cn.valsania.android.pet.helper;

import android.content.Context;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import cn.valsania.android.pet.PetsApp;
import cn.valsania.android.pet.model.Area;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

public class DatabaseHelper extends SQLiteOpenHelper {

    /**
     * Schema version handed to SQLiteOpenHelper: onCreate runs for a new database file, and
     * onUpgrade runs when this value is higher than the one stored in an existing file.
     */
    private static Integer Version = 1;
    private SQLiteDatabase sqLiteDatabase;
    private static DatabaseHelper databaseHelpler;

    private DatabaseHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    /**
     * Builds the helper on the first call and returns that same instance afterwards. Only the
     * first caller's context is kept, and later context arguments are ignored. Building the helper
     * does not open the file; the first getReadableDatabase does.
     */
    public static final DatabaseHelper getInstance(Context context) {
        if (databaseHelpler == null) {
            databaseHelpler = new DatabaseHelper(context, "pet", null, Version);
        }
        return databaseHelpler;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The code and name columns are NOT NULL and only the five *_py columns may be null; the
        // queries below read only id and the code and name columns.
        db.execSQL("CREATE TABLE `mc_area` (\n" +
                "  `id` bigint(20) NOT NULL,\n" +
                "  `code_prov` varchar(255) NOT NULL,\n" +
                "  `name_prov` varchar(255) NOT NULL,\n" +
                "  `code_city` varchar(255) NOT NULL,\n" +
                "  `name_city` varchar(255) NOT NULL,\n" +
                "  `code_coun` varchar(255) NOT NULL,\n" +
                "  `name_coun` varchar(255) NOT NULL,\n" +
                "  `code_town` varchar(255) NOT NULL,\n" +
                "  `name_town` varchar(255) NOT NULL,\n" +
                "  `city_py` varchar(255) DEFAULT NULL ,\n" +
                "  `city_pys` varchar(255) DEFAULT NULL ,\n" +
                "  `coun_py` varchar(255) DEFAULT NULL,\n" +
                "  `coun_pys` varchar(255) DEFAULT NULL,\n" +
                "  `town_py` varchar(255) DEFAULT NULL,\n" +
                "  PRIMARY KEY (`id`) \n" +
                ");");
        try {
            // Assets come from the application singleton, not from the context given to
            // getInstance. If area_all.json cannot be opened, the IOException is caught before any
            // transaction starts, so mc_area is created but stays empty.
            AssetManager assetManager = PetsApp.getInstance().getResources().getAssets();
            InputStreamReader in = new InputStreamReader(assetManager.open("area_all.json", AssetManager.ACCESS_UNKNOWN));
            BufferedReader reader = new BufferedReader(in);
            String line = "";
            boolean end = false;
            // 每 1000 条语句提交一次事务
            while (!end) {
                db.beginTransaction();
                // Batches of 1000: a file of 2500 lines runs as transactions of 1000, 1000 and 500
                // statements, and the last batch ends when readLine returns null. With exactly
                // 2000 lines, a third, empty transaction is opened and committed.
                for (int i = 0; i < 1000; i++) {
                    line = reader.readLine();
                    if (line == null) {
                        end = true;
                        break;
                    }
                    // Each line must be one complete SQL statement. A line that fails throws
                    // SQLException, which is not an IOException and so is not caught by the
                    // handler below.
                    db.execSQL(line);
                }
                // Marking success is what lets endTransaction commit the batch; without it the
                // batch would be rolled back.
                db.setTransactionSuccessful();
                db.endTransaction();
            }
            // The database handed to onCreate stays open: the helper's own open sequence goes on
            // with it.
        } catch (IOException e) {
            // The exception is only printed, so onCreate returns normally, the file counts as
            // created and onCreate does not run for it again.
            e.printStackTrace();
        }
    }

    /**
     * Returns one Area per distinct code_prov, with only id, codeProv and nameProv set. SQLite
     * takes id and name_prov from one row of each group, so which id comes back is not fixed. If
     * the database is not open, the list is empty.
     */
    public List<Area> getProvList() {
        SQLiteDatabase sd = this.getReadableDatabase();
        List<Area> areaList = new ArrayList<>(50);
        if (sd.isOpen()) {
            // Rows (prov 11, city 1101) and (prov 11, city 1102) collapse into a single Area for
            // prov 11.
            Cursor cursor = sd.query("mc_area", new String[]{"id", "code_prov", "name_prov"}, null, null, "code_prov", null, "code_prov,code_city,code_coun asc");
            while (cursor.moveToNext()) {
                Area area = new Area();
                area.setId(cursor.getLong(cursor.getColumnIndex("id")));
                area.setNameProv(cursor.getString(cursor.getColumnIndex("name_prov")));
                area.setCodeProv(cursor.getString(cursor.getColumnIndex("code_prov")));
                areaList.add(area);
            }
            cursor.close();
            sd.close();
        }
        return areaList;
    }

    /**
     * Returns one Area per distinct code_city under codeProv, with prov and city codes and names
     * set. codeProv is bound as a ? argument and matched as a literal string; Android rejects a
     * null bind value with IllegalArgumentException. An unknown code gives an empty list.
     */
    public List<Area> getCityList(String codeProv) {
        SQLiteDatabase sd = this.getReadableDatabase();
        List<Area> areaList = new ArrayList<>(100);
        if (sd.isOpen()) {
            Cursor cursor = sd.query("mc_area", new String[]{"id", "code_prov", "name_prov", "code_city", "name_city"},
                    "code_prov=?", new String[]{codeProv}, "code_city", null, "code_prov,code_city,code_coun asc");
            while (cursor.moveToNext()) {
                Area area = new Area();
                area.setId(cursor.getLong(cursor.getColumnIndex("id")));
                area.setNameProv(cursor.getString(cursor.getColumnIndex("name_prov")));
                area.setCodeProv(cursor.getString(cursor.getColumnIndex("code_prov")));
                area.setCodeCity(cursor.getString(cursor.getColumnIndex("code_city")));
                area.setNameCity(cursor.getString(cursor.getColumnIndex("name_city")));
                areaList.add(area);
            }
            cursor.close();
            sd.close();
        }
        return areaList;
    }

    /**
     * Same mapping as getCityList without the prov filter; ordering by code_prov first keeps the
     * cities of one prov together.
     */
    public List<Area> getAllCityList() {
        SQLiteDatabase sd = this.getReadableDatabase();
        List<Area> areaList = new ArrayList<>(100);
        if (sd.isOpen()) {
            Cursor cursor = sd.query("mc_area", new String[]{"id", "code_prov", "name_prov", "code_city", "name_city"},
                    null, null, "code_city", null, "code_prov,code_city,code_coun asc");
            while (cursor.moveToNext()) {
                Area area = new Area();
                area.setId(cursor.getLong(cursor.getColumnIndex("id")));
                area.setNameProv(cursor.getString(cursor.getColumnIndex("name_prov")));
                area.setCodeProv(cursor.getString(cursor.getColumnIndex("code_prov")));
                area.setCodeCity(cursor.getString(cursor.getColumnIndex("code_city")));
                area.setNameCity(cursor.getString(cursor.getColumnIndex("name_city")));
                areaList.add(area);
            }
            cursor.close();
            sd.close();
        }
        return areaList;
    }

    /**
     * One Area per distinct code_coun under codeCity, with the codes and names of all three levels
     * set; the town columns are never read.
     */
    public List<Area> getCounList(String codeCity) {
        SQLiteDatabase sd = this.getReadableDatabase();
        List<Area> areaList = new ArrayList<>(100);
        if (sd.isOpen()) {
            Cursor cursor = sd.query("mc_area", new String[]{"id", "code_prov", "name_prov", "code_city", "name_city", "code_coun", "name_coun"},
                    "code_city=?", new String[]{codeCity}, "code_coun", null, "code_prov,code_city,code_coun asc");
            while (cursor.moveToNext()) {
                Area area = new Area();
                area.setId(cursor.getLong(cursor.getColumnIndex("id")));
                area.setNameProv(cursor.getString(cursor.getColumnIndex("name_prov")));
                area.setCodeProv(cursor.getString(cursor.getColumnIndex("code_prov")));
                area.setCodeCity(cursor.getString(cursor.getColumnIndex("code_city")));
                area.setNameCity(cursor.getString(cursor.getColumnIndex("name_city")));
                area.setCodeCoun(cursor.getString(cursor.getColumnIndex("code_coun")));
                area.setNameCoun(cursor.getString(cursor.getColumnIndex("name_coun")));
                areaList.add(area);
            }
            cursor.close();
            sd.close();
        }
        return areaList;
    }

    public List<Area> getAllCounList() {
        SQLiteDatabase sd = this.getReadableDatabase();
        // 4000 is only a starting capacity, and the list grows past it if needed.
        List<Area> areaList = new ArrayList<>(4000);
        if (sd.isOpen()) {
            Cursor cursor = sd.query("mc_area", new String[]{"id", "code_prov", "name_prov", "code_city", "name_city", "code_coun", "name_coun"},
                    null, null, "code_coun", null, "code_prov,code_city,code_coun asc");
            while (cursor.moveToNext()) {
                Area area = new Area();
                area.setId(cursor.getLong(cursor.getColumnIndex("id")));
                area.setNameProv(cursor.getString(cursor.getColumnIndex("name_prov")));
                area.setCodeProv(cursor.getString(cursor.getColumnIndex("code_prov")));
                area.setCodeCity(cursor.getString(cursor.getColumnIndex("code_city")));
                area.setNameCity(cursor.getString(cursor.getColumnIndex("name_city")));
                area.setCodeCoun(cursor.getString(cursor.getColumnIndex("code_coun")));
                area.setNameCoun(cursor.getString(cursor.getColumnIndex("name_coun")));
                areaList.add(area);
            }
            cursor.close();
            sd.close();
        }
        return areaList;
    }

    /**
     * Runs only after Version is raised above the stored version. It ignores oldVersion and
     * newVersion and runs the same single statement on every upgrade.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // 数据库修改
        db.execSQL("alter table person add sex varchar(8)");
    }
}
