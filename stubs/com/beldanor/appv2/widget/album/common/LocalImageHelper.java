package com.beldanor.appv2.widget.album.common;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Stand-in for the vendored photo-album library's image helper: once initialised, it scans the
 * device's images in MediaStore on a background thread and keeps their file paths, newest first.
 */
public class LocalImageHelper {

    private static LocalImageHelper instance;

    private final List<String> imagePaths = Collections.synchronizedList(new ArrayList<String>());

    private LocalImageHelper() {
    }

    /** Starts the scan; later calls (each granted permission request makes one) change nothing. */
    public static synchronized void init(final Context context) {
        if (instance != null) {
            return;
        }
        final LocalImageHelper helper = new LocalImageHelper();
        instance = helper;
        new Thread(new Runnable() {
            @Override
            public void run() {
                Cursor cursor = context.getContentResolver().query(
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                        new String[]{MediaStore.Images.Media.DATA}, null, null,
                        MediaStore.Images.Media.DATE_MODIFIED + " DESC");
                if (cursor == null) {
                    return;
                }
                try {
                    while (cursor.moveToNext()) {
                        helper.imagePaths.add(cursor.getString(0));
                    }
                } finally {
                    cursor.close();
                }
            }
        }).start();
    }
}
