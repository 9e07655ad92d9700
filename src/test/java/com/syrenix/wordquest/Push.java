/*
 * Runs GcmIntentService under Robolectric, both for AppTest and as a runner over the file named by
 * the "pushes" property, which holds one "key=value&..." message per line. pushOn must come first:
 * it turns the push box on, puts the app in the background and creates the service. deliver then
 * broadcasts a line and feeds each service start it queues to that one service object. run prints
 * each message with any new notification or toast it causes, then taps the last notification.
 */
package com.syrenix.wordquest;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.CheckBox;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

// The start; see the README.
@RunWith(RobolectricTestRunner.class)
public class Push {
    @Test
    public void run() throws Exception {
        GcmIntentService service = pushOn();
        Notification shown = null;
        for (String line : Files.readAllLines(Paths.get(System.getProperty("pushes")))) {
            int toasts = ShadowToast.shownToastCount();
            deliver(service, line);
            System.out.println("push: " + line);
            // This compares by identity, so a line is printed only when a different Notification
            // object is stored under id 1.
            if (notification() != shown) {
                shown = notification();
                System.out.println("notification 1, \"" + shown.extras.get(Notification.EXTRA_TITLE)
                        + "\", sound " + shown.sound + ":\n" + shown.extras.get(Notification.EXTRA_BIG_TEXT));
            }
            // Counting toasts before and after delivery means only a toast from this message is
            // printed.
            if (ShadowToast.shownToastCount() > toasts) {
                System.out.println("toast:\n" + ShadowToast.getTextOfLatestToast());
            }
        }
        if (shown != null) {
            shown.contentIntent.send();
            Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            System.out.println("tap opens " + opened + ", tag " + opened.getIntExtra("tag", 0));
        }
    }

    static CheckBox pushBox() {
        Activity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // setContentView made the check box the first child of the content frame.
        return (CheckBox) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
    }

    static GcmIntentService pushOn() {
        pushBox().setChecked(true);
        inFront(false);
        return Robolectric.buildService(GcmIntentService.class).create().get();
    }

    // As on Android 5+, the app's own task is listed.
    static void inFront(boolean front) {
        Application app = RuntimeEnvironment.getApplication();
        ActivityManager manager = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.RunningTaskInfo own = new ActivityManager.RunningTaskInfo();
        own.topActivity = new ComponentName(app, MainActivity.class);
        shadowOf(manager).setTasks(Collections.singletonList(own));
        // The first listed process gets the importance that marks the app as in front or in the
        // background.
        manager.getRunningAppProcesses().get(0).importance =
                front ? RunningAppProcessInfo.IMPORTANCE_FOREGROUND : RunningAppProcessInfo.IMPORTANCE_SERVICE;
    }

    static Notification notification() {
        // Gives null until a notification with id 1 has been posted.
        return shadowOf((NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(1);
    }

    // Sends a line ("kind=1&title=Hi") as a GCM message.
    static void deliver(GcmIntentService service, String line) {
        Intent received = new Intent("com.google.android.c2dm.intent.RECEIVE");
        for (String pair : line.split("&")) {
            // The limit of 2 keeps any later "=" inside the value, while a pair with no "=" throws
            // ArrayIndexOutOfBoundsException.
            String[] keyValue = pair.split("=", 2);
            received.putExtra(keyValue[0], keyValue[1]);
        }
        Application app = RuntimeEnvironment.getApplication();
        app.sendBroadcast(received);
        // Idling delivers the broadcast, and Robolectric only records the service start that the
        // receiver makes.
        shadowOf(Looper.getMainLooper()).idle();
        Intent started;
        // Each recorded start goes straight to onHandleIntent on the same service object, so that
        // object's state carries over between messages.
        while ((started = shadowOf(app).getNextStartedService()) != null) {
            service.onHandleIntent(started);
        }
        // Runs anything the handling posted to the main thread before the caller checks the
        // results.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
