package cc.calraria.asensetek.SpectrumGenius;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The CIE pages of a record's result; the other added screens are tested with their jobs (MainJobsTest, *JobsTest). */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {
    @After
    public void forgetMeters() {
        SpectrumMeterManager.mMeters.clear();
    }

    /** Builds the screen the caller has just started, with the caller's intent. */
    private static <T extends Activity> ActivityController<T> opened(Activity caller, Class<T> type) {
        Intent intent = shadowOf(caller).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return controller;
    }

    private static void idleUntil(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 1000 && !done.call(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(10);
        }
        assertTrue(done.call());
    }

    private static int pixelOf(ImageView imageView, double fx, double fy) {
        Bitmap bitmap = ((BitmapDrawable) imageView.getDrawable()).getBitmap();
        return bitmap.getPixel((int) (fx * bitmap.getWidth()), (int) (fy * bitmap.getHeight()));
    }

    /** The demo trials the Application inserts on first run (in an AsyncTask). */
    private List<Trial> sampleTrials() throws Exception {
        idleUntil(() -> S.daoSession.getTrialDao().count() == 3);
        return S.daoSession.getTrialDao().loadAll();
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void singleResultShowsTheRecordsPointOnBothCieDiagrams() throws Exception {
        Trial trial = sampleTrials().get(0);
        Measurement measurement = trial.getMeasurementList().get(0);
        RecordsActivity records = Robolectric.buildActivity(RecordsActivity.class).setup().get();
        records.showSingleTrialResult(trial);
        SingleResultActivity result = opened(records, SingleResultActivity.class).get();

        double[][] points = {
                {0.114 + measurement.getX() * 0.965, 0.905 - measurement.getY() * 0.965},
                {0.114 + measurement.getU() * 1.315, 0.905 - measurement.getV() * 1.313}};
        String[] titles = {"CIE1931", "CIE1976"};
        View page = result.findViewById(R.id.frame_layout);
        for (int k = 0; k < 2; k++) {
            while (page.findViewById(R.id.title_textview) == null || !((TextView) page.findViewById(R.id.title_textview))
                    .getText().toString().equals(S.localizedNameForParam(result, titles[k]))) {
                result.showNextPage(null);
                shadowOf(Looper.getMainLooper()).idle();
            }
            ImageView imageView = (ImageView) page.findViewById(R.id.imageview);
            assertEquals(Color.YELLOW, pixelOf(imageView, points[k][0], points[k][1]));
        }
    }
}
