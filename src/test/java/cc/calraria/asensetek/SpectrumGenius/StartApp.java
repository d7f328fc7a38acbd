package cc.calraria.asensetek.SpectrumGenius;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.Properties;

import cc.calraria.asensetek.SpectrumGenius.host.GpsFix;
import cc.calraria.asensetek.SpectrumGenius.host.MailApp;

/**
 * The start: `mvn -q test -Dtest=StartApp` (not a test of the suite: its name is outside surefire's
 * default pattern). With the meter stand-in in range, a GPS fix and the mail app installed,
 * Robolectric creates the manifest's Application and MainActivity is launched; the screen is
 * written to target/screens/main.png and the texts it shows are printed.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    private final AppRun run = new AppRun();

    @After
    public void close() throws Exception {
        run.close();
    }

    @Test
    public void start() throws Exception {
        GpsFix.set(25.0330, 121.5654);
        MailApp.install();
        run.withMeter();
        // The first run's demo records are written in the background; the screen counts them.
        AppRun.samples();
        MainActivity main = run.main();
        final ImageView battery = (ImageView) main.findViewById(R.id.battery_level_imageview);
        AppRun.await(() -> battery.getDrawable() != null);

        View screen = main.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        File png = new File(buildDirectory(), "screens/main.png");
        png.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }

        System.out.println("Screen: " + png);
        printTexts(main.getActionBar().getCustomView());
        printTexts(main.findViewById(android.R.id.content));
    }

    /** The build's directory (target/), as the build wrote it into the test configuration. */
    private static File buildDirectory() throws Exception {
        Properties config = new Properties();
        try (InputStream in = StartApp.class.getResourceAsStream("/com/android/tools/test_config.properties")) {
            config.load(in);
        }
        return new File(config.getProperty("android_resource_apk")).getParentFile();
    }

    private static void printTexts(View view) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
