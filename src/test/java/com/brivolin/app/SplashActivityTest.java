/*
 * Checks SplashActivity against the local backend using the values it stores through CommonUtils.
 * With no stored data version it saves the version and the service URLs, and then opens
 * MainActivity. When version "1" is already stored, it records the data source URL but stores no
 * service URLs.
 */
package com.brivolin.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import org.robolectric.RuntimeEnvironment;

import com.brivolin.app.utils.CommonUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    private Application app;

    @Before
    public void setUp() {
        Backend.start();
        app = RuntimeEnvironment.getApplication();
    }

    @Test
    public void newerDataVersionStoresAddressesThenMainOpens() {
        Robolectric.buildActivity(SplashActivity.class).setup();
        // Waits on the login URL as the sign that the reply was stored, then checks the other
        // stored values.
        Backend.idleUntil(() -> CommonUtils.getLoginUrl(app) != null);
        assertEquals("1", CommonUtils.getDataVersion(app));
        assertEquals("http://api.medapp.example/api2/sendcode", CommonUtils.getSendCodeUrl(app));
        assertEquals("http://api.medapp.example/api2/bookinglist", CommonUtils.getBookingListUrl(app));
        // MainActivity starts later than the values are stored, so a second wait is needed.
        Backend.idleUntil(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void sameDataVersionFetchesNothing() {
        CommonUtils.setDataVersion(app, "1");
        Robolectric.buildActivity(SplashActivity.class).setup();
        Backend.idleUntil(() -> CommonUtils.getLocaldataFromNetUrl(app) != null);
        // An absence can't be awaited, so a fixed 500 ms gives any fetch time to finish before
        // checking that nothing was stored.
        Backend.idleFor(500);
        assertNull(CommonUtils.getLoginUrl(app));
    }
}
