/*
 * Shows one check box as the whole screen, tied to the "wq_push_active" string in
 * GcmIntentService's preferences, where "1" means on and "0" means off.
 */
package com.syrenix.wordquest;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.CheckBox;

// A box that turns push notifications on and off.
public class MainActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SharedPreferences settings = getSharedPreferences(GcmIntentService.PREFS_NAME, MODE_PRIVATE);
        CheckBox push = new CheckBox(this);
        push.setText("Push notifications");
        // A missing key reads as "", so the box starts unchecked.
        push.setChecked(settings.getString("wq_push_active", "").equals("1"));
        push.setOnCheckedChangeListener((button, checked) ->
                settings.edit().putString("wq_push_active", checked ? "1" : "0").commit());
        setContentView(push);
    }
}
