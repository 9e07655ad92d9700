/*
 * Robolectric tests of push handling, run through the helpers in Push. One test checks that the
 * box stores "1" and "0" and that a new activity reads the value back. The others deliver fake GCM
 * messages and check the notification under id 1, its tap intent, the toast, the wake lock and the
 * saved "push_text".
 */
package com.syrenix.wordquest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.widget.CheckBox;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AppTest {
    private final Context app = RuntimeEnvironment.getApplication();

    private String setting(String key) {
        return app.getSharedPreferences(GcmIntentService.PREFS_NAME, Context.MODE_PRIVATE).getString(key, null);
    }

    @Test
    public void boxTurnsPushOnAndOff() {
        CheckBox box = Push.pushBox();
        // Robolectric starts each test with empty preferences, so nothing is stored yet.
        assertFalse(box.isChecked());
        box.performClick();
        assertEquals("1", setting("wq_push_active"));

        // This is a fresh activity, so the check shows that the saved "1" is read back on start.
        box = Push.pushBox();
        assertTrue(box.isChecked());
        box.performClick();
        assertEquals("0", setting("wq_push_active"));
    }

    @Test
    public void messagesNotifyNewestFirst() {
        GcmIntentService service = Push.pushOn();
        Push.deliver(service, "kind=1&title=T&message=A");
        Push.deliver(service, "kind=1&title=T&message=B");

        Notification shown = Push.notification();
        assertEquals("T", shown.extras.getString(Notification.EXTRA_TITLE));
        // Newest message first, each ending in a blank line: B, then A.
        assertEquals("B\n\nA\n\n", shown.extras.getString(Notification.EXTRA_BIG_TEXT));
        assertEquals("android.resource://com.syrenix.wordquest/" + R.raw.notification, shown.sound.toString());
        Intent tap = shadowOf(shown.contentIntent).getSavedIntent();
        assertEquals(new ComponentName(app, MainActivity.class), tap.getComponent());
        assertEquals(1, tap.getIntExtra("tag", 0));
        assertEquals("B\n\nA\n\n", ShadowToast.getTextOfLatestToast());
        // The receiver's startWakefulService took this lock, and after handling it must be
        // released.
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
    }

    @Test
    public void messagesThatNotifyNothing() {
        GcmIntentService service = Push.pushOn();
        Push.deliver(service, "kind=1&title=T&message=A");
        Notification shown = Push.notification();
        Push.deliver(service, "kind=2&title=T&message=C");
        Push.deliver(service, "message_type=send_error");
        Push.inFront(true);
        Push.deliver(service, "kind=1&title=T&message=D");

        // The same object is still under id 1, so the kind 2 message, the send error and the
        // message sent while the app is in front each posted nothing new.
        assertSame(shown, Push.notification());
        assertEquals("A\n\n", setting("push_text"));
    }
}
