/*
 * Test scope only: stand-in for the camera app, for Robolectric runs. install() makes
 * MediaStore.ACTION_IMAGE_CAPTURE resolvable; answer() takes the capture the app asked for, writes
 * a small PNG where the app's EXTRA_OUTPUT points (a FileProvider or file Uri) and returns
 * RESULT_OK to the activity, as a camera does.
 */
package cc.calraria.asensetek.SpectrumGenius.host;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.provider.MediaStore;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowPackageManager;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.OutputStream;

import javax.imageio.ImageIO;

import static org.robolectric.Shadows.shadowOf;

public class CameraApp {

    public static final ComponentName COMPONENT =
            new ComponentName("com.android.camera", "com.android.camera.CaptureActivity");

    /** Installs the camera app: an activity taking ACTION_IMAGE_CAPTURE. */
    public static void install() {
        ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        pm.addActivityIfNotPresent(COMPONENT);
        IntentFilter filter = new IntentFilter(MediaStore.ACTION_IMAGE_CAPTURE);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        pm.addIntentFilterForActivity(COMPONENT, filter);
    }

    /**
     * Answers the capture activity started for a result: writes a 64x48 orange PNG to its
     * EXTRA_OUTPUT and delivers RESULT_OK. Returns the Uri written.
     */
    public static Uri answer(Activity activity) throws IOException {
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        if (request == null || !MediaStore.ACTION_IMAGE_CAPTURE.equals(request.intent.getAction())) {
            throw new IllegalStateException("No image capture was started: " + request);
        }
        Uri output = request.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        OutputStream out = activity.getContentResolver().openOutputStream(output);
        writePng(out, 0xFFFF8800);
        out.close();
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, null);
        return output;
    }

    /** A small solid PNG in the given ARGB colour. */
    static void writePng(OutputStream out, int argb) throws IOException {
        BufferedImage image = new BufferedImage(64, 48, BufferedImage.TYPE_INT_ARGB);
        for (int y = 0; y < image.getHeight(); y++) {
            for (int x = 0; x < image.getWidth(); x++) {
                image.setRGB(x, y, argb);
            }
        }
        ImageIO.write(image, "png", out);
    }
}
