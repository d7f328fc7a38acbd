/*
 * Test scope only: stand-in for a mail app on the device (package com.android.email, which the
 * app's share flows treat as mail), for Robolectric runs. install() puts it in the package manager
 * so the app's queryIntentActivities and choosers find it for ACTION_SEND / ACTION_SEND_MULTIPLE;
 * receive() hands over the intent the app started for it, as the mail app would get it.
 */
package cc.calraria.asensetek.SpectrumGenius.host;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;

import static org.robolectric.Shadows.shadowOf;

public class MailApp {

    public static final ComponentName COMPONENT =
            new ComponentName("com.android.email", "com.android.email.activity.ComposeActivityEmail");

    /** Installs the mail app: one activity taking ACTION_SEND and ACTION_SEND_MULTIPLE of any type. */
    public static void install() {
        ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        pm.addActivityIfNotPresent(COMPONENT);
        pm.addActivityIcon(COMPONENT, new ColorDrawable(Color.BLUE));
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_SEND);
        filter.addAction(Intent.ACTION_SEND_MULTIPLE);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        try {
            filter.addDataType("*/*");
        } catch (IntentFilter.MalformedMimeTypeException e) {
            throw new IllegalStateException(e);
        }
        pm.addIntentFilterForActivity(COMPONENT, filter);
    }

    /**
     * Takes the next activity the app started. A chooser is answered by picking the mail app, as
     * a user would, when the mail app is among the apps that accept the wrapped intent. Returns
     * the send intent the mail app receives (its component set to the mail app), or null when
     * nothing was started or it was not a send the mail app takes.
     */
    public static Intent receive() {
        Context context = RuntimeEnvironment.getApplication();
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        if (intent != null && Intent.ACTION_CHOOSER.equals(intent.getAction())) {
            intent = intent.getParcelableExtra(Intent.EXTRA_INTENT);
        }
        if (intent == null || !(Intent.ACTION_SEND.equals(intent.getAction())
                || Intent.ACTION_SEND_MULTIPLE.equals(intent.getAction()))) {
            return null;
        }
        if (intent.getComponent() != null) {
            return COMPONENT.equals(intent.getComponent()) ? intent : null;
        }
        for (ResolveInfo info : context.getPackageManager().queryIntentActivities(intent, 0)) {
            if (COMPONENT.getClassName().equals(info.activityInfo.name)) {
                Intent received = new Intent(intent);
                received.setComponent(COMPONENT);
                return received;
            }
        }
        return null;
    }
}
