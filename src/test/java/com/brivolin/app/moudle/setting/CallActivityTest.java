/*
 * Robolectric test of CallActivity, opened with the intent that the personal tab's call row
 * starts. The button shows the number, tapping it starts an ACTION_CALL intent with a tel: URI of
 * that same number and leaves the screen open, and a single ACTION_DOWN touch finishes it.
 */
package com.brivolin.app.moudle.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.TextView;

import com.brivolin.app.Backend;
import com.brivolin.app.R;
import com.brivolin.app.moudle.personal.PersonalFragmentTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CallActivityTest {

    @Test
    public void numberDialsAndATouchCloses() {
        Backend.start();
        // PersonalFragmentTest.click returns the intent the row started, so the screen gets the
        // same extras the app gives it.
        Intent open = PersonalFragmentTest.click(PersonalFragmentTest.personalTab(), R.id.view_call);
        CallActivity call = Robolectric.buildActivity(CallActivity.class, open).setup().get();
        TextView number = call.findViewById(R.id.btn_call);
        assertEquals("400-119-7900", number.getText().toString());

        number.performClick();
        Intent dial = shadowOf(call).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, dial.getAction());
        assertEquals("tel:400-119-7900", dial.getData().toString());
        assertFalse(call.isFinishing());

        long now = SystemClock.uptimeMillis();
        // Only a down event at (5, 5) is sent, so finishing must not wait for an up or a move.
        call.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
        assertTrue(call.isFinishing());
    }
}
