package com.welranex.financepay.care;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import org.robolectric.Robolectric;

import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

/**
 * The host's media store as far as the app uses it (not part of the app): image and video rows
 * with their file (_data), listed by collection or one by uri; insert adds a row (the camera's output).
 */
public class HostMedia extends ContentProvider {
    private final List<Object[]> rows = new ArrayList<>();

    static HostMedia install() {
        return Robolectric.setupContentProvider(HostMedia.class, "media");
    }

    /** A picture on the device's storage, listed in the media store. */
    File addImage(String name, int color) {
        File file = new File(Environment.getExternalStorageDirectory(), "DCIM/" + name);
        writeJpeg(file, color);
        insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, file.getAbsolutePath());
        return file;
    }

    /** A video on the device's storage, listed in the media store. */
    void addVideo(String name, byte[] data) throws IOException {
        File file = new File(Environment.getExternalStorageDirectory(), "DCIM/" + name);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(data);
        }
        insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, file.getAbsolutePath());
    }

    /** The file a media uri stands for. */
    String path(Uri uri) {
        return (String) rows.get((int) ContentUris.parseId(uri) - 1)[1];
    }

    /** A real JPEG picture of one colour, as a camera writes it. */
    static void writeJpeg(File file, int color) {
        file.getParentFile().mkdirs();
        BufferedImage image = new BufferedImage(640, 480, BufferedImage.TYPE_INT_RGB);
        Graphics graphics = image.getGraphics();
        graphics.setColor(new java.awt.Color(color & 0xFFFFFF));
        graphics.fillRect(0, 0, 640, 480);
        try {
            ImageIO.write(image, "jpg", file);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    private Uri insert(Uri collection, String path) {
        rows.add(new Object[]{rows.size() + 1, path, System.currentTimeMillis() / 1000, collection.toString()});
        return ContentUris.withAppendedId(collection, rows.size());
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
        MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.MediaColumns._ID, MediaStore.MediaColumns.DATA,
                MediaStore.MediaColumns.DATE_MODIFIED, "collection"});
        boolean one = uri.getLastPathSegment().matches("\\d+");
        for (Object[] row : rows) {
            if (one ? row[0].equals((int) ContentUris.parseId(uri)) : row[3].equals(uri.toString())) {
                cursor.addRow(row);
            }
        }
        return cursor;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return insert(uri, values.getAsString(MediaStore.MediaColumns.DATA));
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return 0;
    }
}
