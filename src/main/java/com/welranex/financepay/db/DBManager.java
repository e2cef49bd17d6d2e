package com.welranex.financepay.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.welranex.financepay.entity.Banners;
import com.welranex.financepay.entity.Station;

import java.util.ArrayList;
import java.util.List;

/**
 * 本地缓存：首页轮播图和高速站口列表，离线时从这里读取。
 * 每次写入都用新列表整体替换旧缓存。
 */
public class DBManager {

    private static final String DB_NAME = "jsonbao.db";
    private static final int DB_VERSION = 1;
    private static final String TABLE_BANNER = "banner";
    private static final String TABLE_STATION = "station";

    private static final String[] BANNER_COLUMNS = {"id", "title", "imageAddress", "linkType", "urlAddress"};
    private static final String[] STATION_COLUMNS = {"id", "stationCode", "stationCompany", "stationCoord",
            "stationDate", "stationDesc", "stationName", "firstCharacter", "stationType", "isNoCard", "enterCoord"};

    private static DBManager instance;
    private DBHelper helper;

    private DBManager() {
    }

    public static synchronized DBManager getInstance() {
        if (instance == null) {
            instance = new DBManager();
        }
        return instance;
    }

    /**
     * 打开数据库，已打开时不再重复创建
     */
    public synchronized void initDataBase(Context context) {
        if (helper == null) {
            helper = new DBHelper(context.getApplicationContext());
        }
    }

    public synchronized List<Banners> queryBanner() {
        List<Banners> list = new ArrayList<>();
        SQLiteDatabase db = helper.getReadableDatabase();
        Cursor cursor = db.query(TABLE_BANNER, BANNER_COLUMNS, null, null, null, null, "_id");
        while (cursor.moveToNext()) {
            Banners banners = new Banners();
            banners.setId(cursor.getString(0));
            banners.setTitle(cursor.getString(1));
            banners.setImageAddress(cursor.getString(2));
            banners.setLinkType(cursor.getString(3));
            banners.setUrlAddress(cursor.getString(4));
            list.add(banners);
        }
        cursor.close();
        return list;
    }

    public synchronized void insertBanner(List<Banners> list) {
        SQLiteDatabase db = helper.getWritableDatabase();
        db.beginTransaction();
        try {
            db.delete(TABLE_BANNER, null, null);
            for (Banners banners : list) {
                ContentValues values = new ContentValues();
                values.put("id", banners.getId());
                values.put("title", banners.getTitle());
                values.put("imageAddress", banners.getImageAddress());
                values.put("linkType", banners.getLinkType());
                values.put("urlAddress", banners.getUrlAddress());
                db.insert(TABLE_BANNER, null, values);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    public synchronized List<Station> queryStation() {
        List<Station> list = new ArrayList<>();
        SQLiteDatabase db = helper.getReadableDatabase();
        Cursor cursor = db.query(TABLE_STATION, STATION_COLUMNS, null, null, null, null, "_id");
        while (cursor.moveToNext()) {
            Station station = new Station();
            station.setId(cursor.getString(0));
            station.setStationCode(cursor.getString(1));
            station.setStationCompany(cursor.getString(2));
            station.setStationCoord(cursor.getString(3));
            station.setStationDate(cursor.getString(4));
            station.setStationDesc(cursor.getString(5));
            station.setStationName(cursor.getString(6));
            station.setFirstCharacter(cursor.getString(7));
            station.setStationType(cursor.getString(8));
            station.setIsNoCard(cursor.getString(9));
            station.setEnterCoord(cursor.getString(10));
            list.add(station);
        }
        cursor.close();
        return list;
    }

    public synchronized void insertStation(List<Station> list) {
        SQLiteDatabase db = helper.getWritableDatabase();
        db.beginTransaction();
        try {
            db.delete(TABLE_STATION, null, null);
            for (Station station : list) {
                ContentValues values = new ContentValues();
                values.put("id", station.getId());
                values.put("stationCode", station.getStationCode());
                values.put("stationCompany", station.getStationCompany());
                values.put("stationCoord", station.getStationCoord());
                values.put("stationDate", station.getStationDate());
                values.put("stationDesc", station.getStationDesc());
                values.put("stationName", station.getStationName());
                values.put("firstCharacter", station.getFirstCharacter());
                values.put("stationType", station.getStationType());
                values.put("isNoCard", station.getIsNoCard());
                values.put("enterCoord", station.getEnterCoord());
                db.insert(TABLE_STATION, null, values);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    private static class DBHelper extends SQLiteOpenHelper {

        DBHelper(Context context) {
            super(context, DB_NAME, null, DB_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL("CREATE TABLE " + TABLE_BANNER + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, id TEXT, title TEXT,"
                    + " imageAddress TEXT, linkType TEXT, urlAddress TEXT)");
            db.execSQL("CREATE TABLE " + TABLE_STATION + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, id TEXT, stationCode TEXT,"
                    + " stationCompany TEXT, stationCoord TEXT, stationDate TEXT, stationDesc TEXT, stationName TEXT,"
                    + " firstCharacter TEXT, stationType TEXT, isNoCard TEXT, enterCoord TEXT)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            db.execSQL("DROP TABLE IF EXISTS " + TABLE_BANNER);
            db.execSQL("DROP TABLE IF EXISTS " + TABLE_STATION);
            onCreate(db);
        }
    }
}
