/*
 * Starts X5CorePreLoadService from a manifest-resolvable intent, waits until its worker stops it,
 * and checks that it left BaseApplication.isOnLoadSuccess false.
 */
package com.brivolin.app;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class X5CorePreLoadServiceTest {

    @Test
    public void startedByIntentRecordsThatNoX5CoreLoaded() {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(app, X5CorePreLoadService.class);
        assertNotNull(app.getPackageManager().resolveService(intent, 0));
        // Set true first, so the final assertion passes only if the service resets it.
        BaseApplication.isOnLoadSuccess = true;
        // startCommand(0, 1) uses start id 1, which the shadow reports as the stopSelf id once the
        // worker ends.
        X5CorePreLoadService service = Robolectric.buildService(X5CorePreLoadService.class, intent)
                .create().startCommand(0, 1).get();
        // IntentService hands the intent to its worker thread, which stops the service when done
        Backend.idleUntil(() -> shadowOf(service).getStopSelfId() == 1);
        assertFalse(BaseApplication.isOnLoadSuccess);
    }
}
