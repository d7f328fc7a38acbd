/*
 * Test scope only: stand-in for the album (gallery) app and its media store, for Robolectric runs.
 * answer() takes the ACTION_PICK the app started for a result, puts a small PNG in the shared
 * Pictures folder and returns its content://media/external/images/media/<id> Uri. As a
 * ContentProvider on the "media" authority it answers queries for such a Uri with the file's
 * path (_data), name and size, which is how the app turns the Uri into a path.
 */
package cc.calraria.asensetek.SpectrumGenius.host;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import static org.robolectric.Shadows.shadowOf;

public class AlbumApp extends ContentProvider {

    private static final Uri IMAGES = Uri.parse("content://" + MediaStore.AUTHORITY + "/external/images/media");

    /**
     * Answers the pick started for a result with a new 64x48 green PNG from the album and
     * RESULT_OK. Returns the picked image's Uri.
     */
    public static Uri answer(Activity activity) throws IOException {
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        if (request == null || !Intent.ACTION_PICK.equals(request.intent.getAction())) {
            throw new IllegalStateException("No album pick was started: " + request);
        }
        Robolectric.setupContentProvider(AlbumApp.class, MediaStore.AUTHORITY);
        File folder = folder();
        if (!folder.isDirectory() && !folder.mkdirs()) {
            throw new IOException("Cannot create " + folder);
        }
        int id = 1;
        while (file(id).exists()) {
            id++;
        }
        OutputStream out = new FileOutputStream(file(id));
        CameraApp.writePng(out, 0xFF22AA22);
        out.close();
        Uri picked = Uri.withAppendedPath(IMAGES, String.valueOf(id));
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, new Intent().setData(picked));
        return picked;
    }

    private static File folder() {
        return Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
    }

    private static File file(int id) {
        return new File(folder(), "album-" + id + ".png");
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    /** One row for an image of the album (columns _id, _data, _display_name, _size), else none. */
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        if (projection == null) {
            projection = new String[]{MediaStore.MediaColumns._ID, MediaStore.MediaColumns.DATA,
                    MediaStore.MediaColumns.DISPLAY_NAME, MediaStore.MediaColumns.SIZE};
        }
        MatrixCursor cursor = new MatrixCursor(projection);
        int id;
        try {
            id = Integer.parseInt(uri.getLastPathSegment());
        } catch (NumberFormatException e) {
            return cursor;
        }
        File file = file(id);
        if (!file.exists()) {
            return cursor;
        }
        Object[] row = new Object[projection.length];
        for (int i = 0; i < projection.length; i++) {
            if (MediaStore.MediaColumns._ID.equals(projection[i])) {
                row[i] = id;
            } else if (MediaStore.MediaColumns.DATA.equals(projection[i])) {
                row[i] = file.getAbsolutePath();
            } else if (MediaStore.MediaColumns.DISPLAY_NAME.equals(projection[i])) {
                row[i] = file.getName();
            } else if (MediaStore.MediaColumns.SIZE.equals(projection[i])) {
                row[i] = file.length();
            }
        }
        cursor.addRow(row);
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        return "image/png";
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        throw new UnsupportedOperationException("The album takes no inserts");
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
