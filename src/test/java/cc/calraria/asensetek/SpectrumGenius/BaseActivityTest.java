/*
 * Drives BaseActivity through Robolectric in two tests. The first checks that the action bar's
 * back and home buttons start hidden, that home starts MainActivity with CLEAR_TOP and that back
 * finishes the screen. The second checks that a subclass connects the scanned meter only once the
 * manager's mIsSetting flag is cleared and the screen resumes again. Each test stores its
 * controller in mController so the @After method can tear the screen down before AppRun.close
 * drains queued background tasks.
 */
package cc.calraria.asensetek.SpectrumGenius;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

import cc.calraria.asensetek.SpectrumGenius.host.MeterPeripheral;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BaseActivityTest {
    /**
     * Constructing AppRun resets the static meter, broadcast and FileProvider state that an
     * earlier test may have left behind.
     */
    private final AppRun run = new AppRun();
    private ActivityController<? extends BaseActivity> mController;

    /** A screen left resumed would keep its meter receiver in the process-wide LocalBroadcastManager. */
    @After
    public void closeScreenAndForgetMeters() throws Exception {
        // The screen is destroyed first so its receiver is gone before run.close drains the tasks
        // and clears the meters.
        mController.pause().stop().destroy();
        run.close();
    }

    @Test
    public void backAndHomeButtonsLeaveTheScreen() {
        // setup() creates, starts and resumes the screen, so the custom action bar view already
        // exists here.
        BaseActivity activity = (mController = Robolectric.buildActivity(BaseActivity.class).setup()).get();
        TextView left = activity.getActionBar().getCustomView().findViewById(R.id.left_button);
        TextView right = activity.getActionBar().getCustomView().findViewById(R.id.right_button);
        assertNotEquals(View.VISIBLE, left.getVisibility());
        assertNotEquals(View.VISIBLE, right.getVisibility());

        activity.setupBackButton();
        activity.setupHomeButton();
        right.performClick();
        Intent home = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
        // CLEAR_TOP makes home return to an existing MainActivity instead of stacking a new one
        // above this screen.
        assertTrue((home.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);

        left.performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void frontScreenConnectsTheScannedMeterOnceThePairingScreenIsClosed() throws Exception {
        run.withMeter();
        // With the flag set, 300 ms of looper time passes and the manager still reports zero
        // discovered meters.
        S.meterManager.mIsSetting = true;
        final ActivityController<FrontScreen> controller = Robolectric.buildActivity(FrontScreen.class).setup();
        mController = controller;
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertEquals(0, S.meterManager.getDiscoveredMetersCount());

        S.meterManager.mIsSetting = false;
        // Pausing and resuming reruns the screen's resume path, which now starts the connection
        // because the flag is clear.
        controller.pause().resume();
        AppRun.await(() -> controller.get().connected);
        assertEquals(MeterPeripheral.NAME, S.meterManager.currentMeter().getName());
    }

    /**
     * A minimal subclass that only records that the onConnected hook fired, which is the signal
     * the second test waits for.
     */
    public static class FrontScreen extends BaseActivity {
        boolean connected;

        @Override
        protected void onConnected() {
            connected = true;
        }
    }
}
