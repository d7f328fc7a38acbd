/*
 * Static helpers used across the app. It decodes strings, and builds file and folder names from a
 * user name, a device serial and a timestamp. It also reads a media file path from a content URI,
 * picks localized asset page URLs, and formats the measurement notes line. The rest turns bitmaps
 * and views into images, makes the temp folder, and makes shareable file URIs. The methods keep no
 * shared state; combineNotes alone reads the unit setting from S.pref.
 */
package cc.calraria.asensetek.SpectrumGenius;

import android.content.Context;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Base64;
import android.util.Log;
import android.view.View;

import androidx.core.content.FileProvider;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class Util {
    
    /**
     * Base64-decodes the input, then XORs each byte with a key byte. The key index cycles through
     * the key's bytes but stops one short of the key's full byte length. The result is made into a
     * String with the platform default charset.
     */
    public static String xorDecrypt(String input, String key) {
        byte[] data = Base64.decode(input, Base64.DEFAULT);
        int data_len = data.length;
        int key_len = key.getBytes().length -1;
        byte[]  retval=new byte[data_len];
                for (int x=0;x<data_len;x++)
                        retval[x] =(byte)(((data[x]) ^ (key.getBytes()[x % key_len])));
                return ""+ new String(retval);
                
        };
        
        
    /**
     * Returns the Base64 decoding of encoded as platform-default text, or an empty string if UTF-8
     * is unsupported.
     */
    public static String decode(String encoded, String key){
        try {
            //encode data using BASE64
            byte[] data = key.getBytes("UTF-8");
            String base64 = Base64.encodeToString(data, Base64.DEFAULT);

            //Decode data from BASE64
            byte[] datanew = Base64.decode(encoded,Base64.DEFAULT);
            String plainString = new String(datanew);
            
            return plainString;
            
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        
        return "";
    }
    
    public static int getSizeofInteger() {
        // Byte size of a Java int.
        return 4;
    }
    
    /**
     * Sample-data names leave out the timestamp, so they stay the same each time. Real data is
     * named user-serial-timestamp+ext, or serial-timestamp+ext when the user name is null or
     * empty. The pattern yMMdd-HHmmss uses the default locale and time zone.
     */
    public static String getSaveFilename(String username, String deviceSerial, String ext, Date date) {
        String fileName;
        SimpleDateFormat fileDateFormatter = new SimpleDateFormat("yMMdd-HHmmss");
            
        if ( SampleData.isSampleData(username) ) {
            // Test data
            fileName = String.format("%s-%s%s"
                    , username
                    , deviceSerial
                    , ext);
        } else if ( username != null && username.length() > 0 ) {
            // Real data and client has username
            fileName = String.format("%s-%s-%s%s"
                    , username
                    , deviceSerial
                    , fileDateFormatter.format(date)
                    , ext);
        } else {
            // Real data and client has no username
            fileName = String.format("%s-%s%s"
                , deviceSerial
                , fileDateFormatter.format(date)
                , ext);
        }
        
        return fileName;
    }
    
    /**
     * Follows the same three cases as getSaveFilename, without an extension.
     */
    public static String getFolderName(String username, String deviceSerial, Date date) {
        String folderName;
        SimpleDateFormat fileDateFormatter = new SimpleDateFormat("yMMdd-HHmmss");
        
        if ( SampleData.isSampleData(username) ) {
            // Test data
            folderName = String.format("%s-%s"
                    , username
                    , deviceSerial);
        } else if ( username != null && username.length() > 0 ) {
            // Real data and client has username
            folderName = String.format("%s-%s-%s"
                    , username
                    , deviceSerial
                    , fileDateFormatter.format(date));
        } else {
            // Real data and client has no username
            folderName = String.format("%s-%s"
                , deviceSerial
                , fileDateFormatter.format(date));
        }
        
        return folderName;        
    }
    
    /**
     * Looks up the MediaStore DATA column for the URI and returns the first row's value.
     */
    public static String getRealPathFromURI(Context ctx, Uri contentUri) {
        String res = null;

        String[] proj = { MediaStore.Images.Media.DATA };
        
        Cursor cursor = ctx.getContentResolver().query(contentUri, proj, null, null, null);
        // No cursor (the provider cannot be reached) or an empty result gives null.
        if ( cursor == null ) return res;
        if ( cursor.moveToFirst() ) {
            int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            res = cursor.getString(column_index);
        }
        cursor.close();
        
        return res;
    }

    public static String getAssetFilePathNoLocale(Context con, String chartName) {
        AssetManager am = con.getResources().getAssets();
        
        String path = "file:///android_asset/" + chartName + ".html";
        try {            
            InputStream is = am.open(chartName + ".html");
            if ( is != null )    is.close();
        } catch (IOException e) {
            path = "file:///android_asset/" + chartName + ".html";
        }
        
        return path;        
    }
    
    /**
     * Probes for chartName_<locale>.html, with the locale code taken from the code_locale string
     * resource. If that asset cannot be opened it falls back to chartName_en.html. With code "de",
     * "chart" tries chart_de.html first.
     */
    public static String getAssetFilePath(Context con, String chartName) {
        AssetManager am = con.getResources().getAssets();
        
        String localeCode = con.getString(R.string.code_locale);
        
        String path = "file:///android_asset/" + chartName + "_" + localeCode + ".html";
        try {            
            InputStream is = am.open(chartName + "_" + localeCode + ".html");
            if ( is != null ) 	is.close();
        } catch (IOException e) {
            path = "file:///android_asset/" + chartName + "_en.html";
        }

        return path;
    }
    
    /**
     * The value -999 marks a reading as absent and leaves out its field. Temperature and humidity
     * are truncated to integers, while distance and warming time keep their float text. In
     * Fahrenheit mode, 25.0 becomes 25*9/5+32 = 77. notes must be non-null, since its length is
     * read.
     */
    public static String combineNotes(Context ctx, String notes, float temperature, float humidity, float distance, float warmingTime, boolean bgl) {
        String result="";
        String bglYN = "No";
        
        if ( bgl ) {
            bglYN = "Yes";
        }
        
        if ( temperature != -999.0f) {
            // 0 is Celsius, otherwise Fahrenheit
            if (S.pref.getInt("PREF_UNIT_SETTING", 0)==0) {
                result += ctx.getString( R.string.label_temperature)+":"+ (int)temperature+", ";
                
            } else {
                result += ctx.getString( R.string.label_temperatureF)+":"+ (int)(temperature*9/5+32)+", ";
            }
        }
        
        if ( humidity != -999.0f) {
            result += ctx.getString( R.string.label_humidity)+":"+ (int)humidity+", ";
        }
        
        if ( distance != -999.0f) {
            result += ctx.getString( R.string.label_distance)+":"+ distance+", ";
        }
        
        if ( warmingTime != -999.0f) {
            result += ctx.getString( R.string.label_lamp_warming_time) + ":" + warmingTime + ", ";
        }
        
        // The background-light field is always present. Every field ends with ", ", so the result
        // ends that way when notes is empty.
        result += ctx.getString(R.string.label_with_background_light) + ":" + bglYN + ", ";
        
        if ( notes.length() > 0 ) {
            result += notes;
        }
        
        return result;
    }
    
    /**
     * The canvas is as wide as the wider image and as tall as both together. c goes at the top
     * left and s directly below it. Any area the narrower image leaves uncovered stays
     * transparent.
     */
    public static Bitmap combineImagesVertically(Bitmap c, Bitmap s) {
        Bitmap cs=null;

        int width, height = 0;

        if(c.getWidth() > s.getWidth()) {
          width = c.getWidth();
          height = c.getHeight() + s.getHeight();
        } else {
          width = s.getWidth();
          height = c.getHeight() + s.getHeight();
        }

        cs = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);

        Canvas comboImage = new Canvas(cs);

        comboImage.drawBitmap(c, 0f, 0f, null);
        comboImage.drawBitmap(s, 0f, c.getHeight(), null);
        
        Log.d("janedoe", "cs.height: " + cs.getHeight());

        return cs;
    }

    /**
     * Returns the app's temp folder path under external storage, ending in a slash. mkdir creates
     * only the last folder, so the SpectrumGenius folder must already exist for temp to be
     * created.
     */
    public static String GetTempPath() {
		String path0 = Environment.getExternalStorageDirectory().toString() + "/SpectrumGenius/temp/";
		File directory0 = new File(path0);
		
		if ( !directory0.exists() ) {
			directory0.mkdir();
		}
		
		return path0;
	}

    /**
     * Uses the view's current size, so the view must already be laid out. Bitmap.createBitmap
     * rejects a zero width or height.
     */
    public static Bitmap getBitmapFromView(View view) {
        Bitmap returnedBitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(returnedBitmap);

        Drawable bgDrawable =view.getBackground();

        if (bgDrawable!=null) {
            bgDrawable.draw(canvas);
        }
        else {
            canvas.drawColor(Color.WHITE);
        }

        view.draw(canvas);

        return returnedBitmap;
    }

    public static Uri GetUri(Context ctx, File file) {
        Uri fileUri;

        // From Android N, sharing needs a content URI from FileProvider. The authority string must
        // match a provider declared in the manifest. Older versions use a plain file URI.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            fileUri = FileProvider.getUriForFile(ctx, "cc.calraria.asensetek.SpectrumGenius", file);
        } else {
            fileUri = Uri.fromFile(file);
        }

        return fileUri;
    }
}
