/*
 * Stand-in for FileChooserManager of the kbeanie Image Chooser library (com.kbeanie.imagechooser),
 * which no registry serves: the members SingleResultActivity calls. submit copies the file the
 * picker returned into the app's external files folder and reports the copy to the listener.
 */
package com.kbeanie.imagechooser.api;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.OpenableColumns;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileChooserManager {

    private final Activity mActivity;
    private FileChooserListener mListener;

    public FileChooserManager(Activity activity) {
        mActivity = activity;
    }

    public void setFileChooserListener(FileChooserListener listener) {
        mListener = listener;
    }

    /**
     * The size of the file behind uri as its provider or the file system states it; 0 when
     * neither tells.
     */
    public long queryProbableFileSize(Uri uri, Context context) {
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
            return new File(uri.getPath()).length();
        }
        long size = 0;
        Cursor cursor = context.getContentResolver().query(uri, new String[]{OpenableColumns.SIZE}, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst() && !cursor.isNull(0)) {
                size = cursor.getLong(0);
            }
            cursor.close();
        }
        return size;
    }

    /**
     * Copies the file named by data.getData() on a worker thread, then calls onFileChosen with the
     * copy, or onError when the copy fails.
     */
    public void submit(int requestCode, final Intent data) {
        new Thread() {
            @Override
            public void run() {
                Uri uri = data.getData();
                try {
                    File copy = new File(mActivity.getExternalFilesDir(null), displayName(uri));
                    InputStream in = mActivity.getContentResolver().openInputStream(uri);
                    OutputStream out = new FileOutputStream(copy);
                    byte[] buffer = new byte[8192];
                    int n;
                    while ((n = in.read(buffer)) > 0) {
                        out.write(buffer, 0, n);
                    }
                    out.close();
                    in.close();
                    mListener.onFileChosen(new ChosenFile(copy.getAbsolutePath()));
                } catch (IOException e) {
                    mListener.onError(e.getMessage());
                }
            }
        }.start();
    }

    private String displayName(Uri uri) {
        String name = null;
        if (ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())) {
            Cursor cursor = mActivity.getContentResolver().query(uri, new String[]{OpenableColumns.DISPLAY_NAME}, null, null, null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    name = cursor.getString(0);
                }
                cursor.close();
            }
        }
        return name != null ? new File(name).getName() : uri.getLastPathSegment();
    }
}
