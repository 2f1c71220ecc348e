/*
 * Builds the player activity under Robolectric, whose onCreate calls DeviceUtils.Init. It then
 * checks that DeviceUtils reports the app's version name and code and the country, vibrates
 * through the system Vibrator for the given milliseconds, and toggles its debug flag.
 */
package com.utils;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Vibrator;

import com.misarel.gsp.android.AppTestBase;
import com.unity3d.player.UnityPlayerActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

public class DeviceUtilsTest extends AppTestBase {

    @Test
    public void helpersReadTheAppAndTheDevice() {
        // setup runs onCreate, so DeviceUtils.Init has received the activity before any call
        // below.
        Activity activity = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
        assertEquals("7.0.58", DeviceUtils.AppVersionName());
        assertEquals(1600158960L, DeviceUtils.AppVersionCode());
        assertEquals("US", DeviceUtils.GetCountry());

        DeviceUtils.setVibrate(1000);
        // The shadow Vibrator records the duration of the last vibrate call.
        assertEquals(1000, shadowOf((Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());

        assertFalse(DeviceUtils.Debug());
        DeviceUtils.SetDebug(true);
        assertTrue(DeviceUtils.Debug());
    }
}
