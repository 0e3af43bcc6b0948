/*
 * Starts the app through its real launcher intent with the full lifecycle, trial check included,
 * and expects it to end the process. A temporary SecurityManager turns System.exit into an
 * ExitCalled exception, so the test survives the exit and can read its status. Afterwards it
 * checks the expired notification, the uninstall request and exit status 0.
 */
package com.gmail.robbeesoftware.thetunebehind;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import java.security.Permission;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the app as Android does: the launcher activity from the manifest, created and shown.
 * Prints what the user then gets.
 */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest {
    /**
     * Unchecked, like the SecurityException that checkExit may throw, so it travels out of
     * System.exit and through the whole activity setup back to this test.
     */
    static class ExitCalled extends SecurityException {
        final int status;

        ExitCalled(int status) {
            this.status = status;
        }
    }

    @Test
    @SuppressWarnings({"unchecked", "removal"})
    public void launcherPostsExpiredOpensUninstallAndExits() throws Exception {
        Application application = RuntimeEnvironment.getApplication();
        Intent launch = application.getPackageManager().getLaunchIntentForPackage(application.getPackageName());
        Class<? extends Activity> launcher =
                (Class<? extends Activity>) Class.forName(launch.getComponent().getClassName());
        System.out.println("Launching " + launcher.getName());

        // Starts at -1 so the final check for 0 fails if no exit was caught.
        int status = -1;
        SecurityManager previous = System.getSecurityManager();
        // Only exit is refused; both checkPermission overrides allow everything, so installing
        // this manager blocks nothing else.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkExit(int exitStatus) {
                throw new ExitCalled(exitStatus);
            }

            @Override
            public void checkPermission(Permission permission) {
            }

            @Override
            public void checkPermission(Permission permission, Object context) {
            }
        });
        try {
            Robolectric.buildActivity(launcher, launch).setup();
            fail("the app did not exit");
        } catch (ExitCalled exit) {
            status = exit.status;
        } finally {
            // Restored even when the launch fails, so later tests do not run under this manager.
            System.setSecurityManager(previous);
        }

        NotificationManager notificationManager =
                (NotificationManager) application.getSystemService(Context.NOTIFICATION_SERVICE);
        // Id 0 is the notification the launch must have posted.
        Notification notification = shadowOf(notificationManager).getNotification(0);
        String title = notification.extras.getString(Notification.EXTRA_TITLE);
        String text = notification.extras.getString(Notification.EXTRA_TEXT);
        Intent started = shadowOf(application).getNextStartedActivity();
        System.out.println("Notification: " + title + " / " + text);
        System.out.println("Started: " + started.getAction() + " " + started.getDataString() + " flags 0x"
                + Integer.toHexString(started.getFlags()));
        System.out.println("Exit status: " + status);

        assertEquals("Expired.", title);
        assertEquals("This trial version is expired.", text);
        assertEquals(Intent.ACTION_DELETE, started.getAction());
        assertEquals("package:" + application.getPackageName(), started.getDataString());
        // Only the NEW_TASK bit is required, since starting an activity from outside an activity
        // context needs it; other flags may be set as well.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK);
        assertEquals(0, status);
    }
}
