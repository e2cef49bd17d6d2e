/* Stand-in for OkGo's download record store (com.lzy.okgo.db.DownloadManager): a small working
 * replacement, not the vendor's code. Download states live in an SQLite table once OkGo.init has
 * given an application, in memory before that. */
package com.lzy.okgo.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Progress;
import com.lzy.okgo.request.PostRequest;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class DownloadManager {

    private static final String TABLE = "download";
    private static DownloadManager instance;

    private final Map<String, Progress> memory = new LinkedHashMap<>();
    private SQLiteOpenHelper helper;

    private DownloadManager() {
    }

    public static synchronized DownloadManager getInstance() {
        if (instance == null) {
            instance = new DownloadManager();
        }
        return instance;
    }

    public synchronized List<Progress> getAll() {
        SQLiteDatabase db = database();
        // Before OkGo.init, records live only in this in-memory map, so they are lost when the
        // process ends; OkGo keeps them in its database.
        if (db == null) {
            return new ArrayList<>(memory.values());
        }
        List<Progress> list = new ArrayList<>();
        Cursor cursor = db.query(TABLE, null, null, null, null, null, null);
        try {
            while (cursor.moveToNext()) {
                Progress p = new Progress();
                p.tag = cursor.getString(cursor.getColumnIndexOrThrow("tag"));
                p.url = cursor.getString(cursor.getColumnIndexOrThrow("url"));
                p.folder = cursor.getString(cursor.getColumnIndexOrThrow("folder"));
                p.fileName = cursor.getString(cursor.getColumnIndexOrThrow("fileName"));
                p.filePath = cursor.getString(cursor.getColumnIndexOrThrow("filePath"));
                p.fraction = cursor.getFloat(cursor.getColumnIndexOrThrow("fraction"));
                p.totalSize = cursor.getLong(cursor.getColumnIndexOrThrow("totalSize"));
                p.currentSize = cursor.getLong(cursor.getColumnIndexOrThrow("currentSize"));
                p.status = cursor.getInt(cursor.getColumnIndexOrThrow("status"));
                String method = cursor.getString(cursor.getColumnIndexOrThrow("method"));
                // Only the url and the GET or POST method come back; params, headers and the
                // stored exception are not kept, unlike OkGo, which saves the whole request and
                // more task fields in its table.
                p.request = "POST".equals(method) ? OkGo.<java.io.File>post(p.url)
                        : OkGo.<java.io.File>get(p.url);
                list.add(p);
            }
        } finally {
            cursor.close();
        }
        return list;
    }

    /** Inserts or updates the record of progress.tag. */
    public synchronized void replace(Progress progress) {
        SQLiteDatabase db = database();
        if (db == null) {
            memory.put(progress.tag, progress);
            return;
        }
        ContentValues values = new ContentValues();
        values.put("tag", progress.tag);
        values.put("url", progress.url);
        values.put("folder", progress.folder);
        values.put("fileName", progress.fileName);
        values.put("filePath", progress.filePath);
        values.put("fraction", progress.fraction);
        values.put("totalSize", progress.totalSize);
        values.put("currentSize", progress.currentSize);
        values.put("status", progress.status);
        values.put("method", progress.request instanceof PostRequest ? "POST" : "GET");
        db.replace(TABLE, null, values);
    }

    private SQLiteDatabase database() {
        if (helper == null) {
            Context context = OkGo.getInstance().getContext();
            if (context == null) {
                return null;
            }
            helper = new SQLiteOpenHelper(context, "okgo_download.db", null, 1) {
                @Override
                public void onCreate(SQLiteDatabase db) {
                    db.execSQL("CREATE TABLE " + TABLE + " (tag TEXT PRIMARY KEY, url TEXT,"
                            + " folder TEXT, fileName TEXT, filePath TEXT, fraction REAL,"
                            + " totalSize INTEGER, currentSize INTEGER, status INTEGER,"
                            + " method TEXT)");
                }

                @Override
                public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                }
            };
        }
        return helper.getWritableDatabase();
    }
}
