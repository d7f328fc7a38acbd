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
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import cc.calraria.asensetek.SpectrumGenius.host.MeterPeripheral;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BaseActivityTest {
    private ActivityController<? extends BaseActivity> mController;

    /** A screen left resumed would keep its meter receiver in the process-wide LocalBroadcastManager. */
    @After
    public void closeScreenAndForgetMeters() {
        mController.pause().stop().destroy();
        SpectrumMeterManager.mMeters.clear();
    }

    @Test
    public void backAndHomeButtonsLeaveTheScreen() {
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
        assertTrue((home.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);

        left.performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void textButtonKeepsItsActionWhenItsImageChanges() {
        BaseActivity activity = (mController = Robolectric.buildActivity(BaseActivity.class).setup()).get();
        TextView right = activity.getActionBar().getCustomView().findViewById(R.id.right_button);
        final List<View> clicks = new ArrayList<View>();
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clicks.add(v);
            }
        };

        activity.setupRightBarButton("Select all", 220, listener);
        assertEquals("Select all", right.getText().toString());
        right.performClick();
        activity.setupRightBarButton(R.drawable.btn_home);
        right.performClick();

        assertEquals(2, clicks.size());
        assertEquals(right, clicks.get(0));
    }

    @Test
    public void frontScreenConnectsTheScannedMeterOnceThePairingScreenIsClosed() throws Exception {
        MeterPeripheral.install();
        S.meterManager = new SpectrumMeterManager(RuntimeEnvironment.getApplication());

        S.meterManager.mIsSetting = true;
        ActivityController<FrontScreen> controller = Robolectric.buildActivity(FrontScreen.class).setup();
        mController = controller;
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertEquals(0, S.meterManager.getDiscoveredMetersCount());

        S.meterManager.mIsSetting = false;
        controller.pause().resume();
        for (int i = 0; i < 500 && !controller.get().connected; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(10);
        }
        assertTrue(controller.get().connected);
        assertEquals(MeterPeripheral.NAME, S.meterManager.currentMeter().getName());
    }

    public static class FrontScreen extends BaseActivity {
        boolean connected;

        @Override
        protected void onConnected() {
            connected = true;
        }
    }
}
