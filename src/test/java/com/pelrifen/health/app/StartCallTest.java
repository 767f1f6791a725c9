/*
 * Checks that StartActivity.call starts nothing and requests no permission while CALL_PHONE is not
 * granted. After the permission is granted to the application, the same call starts an ACTION_CALL
 * intent with the given tel URI.
 */
package com.pelrifen.health.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StartCallTest {

    // 拨号只在已授予 CALL_PHONE 时进行，未授予时不拨也不申请
    @Test
    public void callsOnlyWithPermission() {
        // The activity is only built, not set up, so no lifecycle code runs before call.
        StartActivity st = Robolectric.buildActivity(StartActivity.class).get();
        st.call("tel:10086");
        assertNull(shadowOf(st).getNextStartedActivity());
        assertNull(shadowOf(st).getLastRequestedPermission());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        st.call("tel:10086");
        Intent call = shadowOf(st).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:10086", call.getDataString());
    }
}
