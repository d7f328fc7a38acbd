package cc.calraria.asensetek.SpectrumGenius;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Loading, scaling and writing of product photos and chart images. An image "path" is a file path
 * or a content:// or file:// URI string (an album pick may be kept as its URI).
 */
public class UtilImageProcess {
    private static final String TAG = "UtilImageProcess";

    /**
     * The image scaled to cover width by height and cut to that size around its centre, or null
     * when it cannot be read.
     */
    public static Bitmap getBitmapAspectFill(Context context, String path, int width, int height) {
        BitmapFactory.Options bounds = readBounds(context, path);
        if (bounds == null) {
            return null;
        }

        // Decode at the smallest power-of-two reduction that still covers the target.
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = 1;
        while (bounds.outWidth / (options.inSampleSize * 2) >= width && bounds.outHeight / (options.inSampleSize * 2) >= height) {
            options.inSampleSize *= 2;
        }
        Bitmap source = decode(context, path, options);
        if (source == null) {
            return null;
        }

        // The largest centred part of the source with the target's aspect ratio.
        int srcWidth = source.getWidth();
        int srcHeight = source.getHeight();
        Rect src;
        if ((long) srcWidth * height > (long) srcHeight * width) {
            int cropWidth = (int) ((long) srcHeight * width / height);
            src = new Rect((srcWidth - cropWidth) / 2, 0, (srcWidth + cropWidth) / 2, srcHeight);
        } else {
            int cropHeight = (int) ((long) srcWidth * height / width);
            src = new Rect(0, (srcHeight - cropHeight) / 2, srcWidth, (srcHeight + cropHeight) / 2);
        }

        Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        new Canvas(result).drawBitmap(source, src, new Rect(0, 0, width, height), new Paint(Paint.FILTER_BITMAP_FLAG));
        return result;
    }

    /**
     * The whole image scaled by scale, keeping its aspect ratio; never enlarged, so any scale of 1
     * or more gives the image at its own size. Null when it cannot be read.
     */
    public static Bitmap getBitmapAspectFill(Context context, String path, float scale) {
        BitmapFactory.Options bounds = readBounds(context, path);
        if (bounds == null) {
            return null;
        }
        float factor = Math.min(scale, 1.0f);
        return getBitmapAspectFill(context, path,
                Math.max(1, Math.round(bounds.outWidth * factor)), Math.max(1, Math.round(bounds.outHeight * factor)));
    }

    /**
     * Writes bitmap as a PNG at path (creating its folder) and returns that file. A null bitmap
     * or a failed write leaves the file as it was.
     */
    public static File getAttachFile(String path, Bitmap bitmap) {
        File file = new File(path);
        if (bitmap != null) {
            file.getParentFile().mkdirs();
            writeBitmap(bitmap, file, Bitmap.CompressFormat.PNG);
        }
        return file;
    }

    /**
     * Deletes the chart images (image-*.png) that e-mail and share leave in each trial's folder, so
     * that only the trial's own files go into its .ast archive.
     */
    public static void cleanTempImage(List<Trial> trials) {
        for (Trial trial : trials) {
            File[] files = new File(trial.getStorageMetaPath()).listFiles();
            if (files == null) {
                continue;
            }
            for (File file : files) {
                if (file.isFile() && file.getName().startsWith("image-") && file.getName().endsWith(".png")) {
                    file.delete();
                }
            }
        }
    }

    /**
     * Shrinks the photo at path in place to sizePercent percent of its width and height (100 or
     * more leaves it as it is).
     */
    public static void compressImage(Context context, String path, int sizePercent) {
        if (sizePercent >= 100) {
            return;
        }
        Bitmap bitmap = getBitmapAspectFill(context, path, sizePercent / 100.0f);
        if (bitmap == null) {
            return;
        }
        Bitmap.CompressFormat format = path.toLowerCase(Locale.US).endsWith(".png") ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG;
        writeBitmap(bitmap, new File(path), format);
    }

    /**
     * A new empty, uniquely named .jpg file in the app's picture folder on external storage, which
     * the app's FileProvider covers.
     */
    public static File createImageFile(Context context) throws IOException {
        File storageDir = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date());
        return File.createTempFile("IMG_" + timeStamp + "_", ".jpg", storageDir);
    }

    /**
     * Writes the image at imagePath as a PNG at destPath; nothing when there is no image or it
     * cannot be read.
     */
    public static void saveImageFileToRecordFolder(Context context, String destPath, String imagePath) {
        getAttachFile(destPath, getBitmapAspectFill(context, imagePath, 1.0f));
    }

    private static InputStream open(Context context, String path) throws IOException {
        if (path.startsWith("content://") || path.startsWith("file://")) {
            return context.getContentResolver().openInputStream(Uri.parse(path));
        }
        return new FileInputStream(path);
    }

    private static BitmapFactory.Options readBounds(Context context, String path) {
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        decode(context, path, bounds);
        if (bounds.outWidth <= 0 || bounds.outHeight <= 0) {
            return null;
        }
        return bounds;
    }

    private static Bitmap decode(Context context, String path, BitmapFactory.Options options) {
        if (path == null || path.length() == 0) {
            return null;
        }
        InputStream in = null;
        try {
            in = open(context, path);
            return BitmapFactory.decodeStream(in, null, options);
        } catch (IOException e) {
            Log.d(TAG, "Cannot read " + path + ": " + e.getMessage());
            return null;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                }
            }
        }
    }

    private static void writeBitmap(Bitmap bitmap, File file, Bitmap.CompressFormat format) {
        OutputStream out = null;
        try {
            out = new FileOutputStream(file);
            bitmap.compress(format, 90, out);
        } catch (IOException e) {
            Log.d(TAG, "Cannot write " + file + ": " + e.getMessage());
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                }
            }
        }
    }
}
