/*
 * Drives MainActivity under Robolectric after the local backend is started. Each test clicks the
 * bottom radio buttons, sends a back key or broadcasts system intents. It then checks the fragment
 * in R.id.container, the header text, the exit dialog or the static refresh flags in Constants.
 * Every state-changing action is followed by a Backend.idleFor call, because the activity's work
 * runs on the main looper and would otherwise not have happened when the assertions read the
 * result.
 */
package com.brivolin.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.app.Fragment;
import android.content.Intent;
import android.view.KeyEvent;
import android.widget.RadioButton;
import android.widget.TextView;

import com.brivolin.app.moudle.history.HistoryFragment;
import com.brivolin.app.moudle.personal.PersonalFragment;
import com.brivolin.app.moudle.scalpel.ScalpelFragment;
import com.brivolin.app.moudle.team.TeamFragment;
import com.brivolin.app.utils.Constants;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private MainActivity activity;

    @Before
    public void setUp() {
        Backend.start();
        // setup() takes the activity through create, start, resume and visible, so the first tab's
        // fragment is in place; the 100 ms idle then runs what was posted meanwhile.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Backend.idleFor(100);
    }

    /**
     * Returns whatever fragment the FragmentManager holds in the container view, or null if none
     * was added.
     */
    private Fragment shown() {
        return activity.getFragmentManager().findFragmentById(R.id.container);
    }

    private String title() {
        return ((TextView) activity.findViewById(R.id.lab_title)).getText().toString();
    }

    /**
     * The 50 ms idle runs the fragment change and header update posted by the click before the
     * caller asserts.
     */
    private void tab(int id) {
        ((RadioButton) activity.findViewById(id)).performClick();
        Backend.idleFor(50);
    }

    @Test
    public void tabsSwitchFragmentsAndHeader() {
        assertTrue(((RadioButton) activity.findViewById(R.id.rb1)).isChecked());
        Fragment scalpel = shown();
        assertTrue(scalpel instanceof ScalpelFragment);
        assertEquals("手术", title());
        tab(R.id.rb2);
        assertTrue(shown() instanceof TeamFragment);
        assertEquals("团队", title());
        tab(R.id.rb3);
        assertTrue(shown() instanceof HistoryFragment);
        assertEquals("推荐医院", title());
        tab(R.id.rb4);
        assertTrue(shown() instanceof PersonalFragment);
        assertEquals("个人中心", title());
        // Going back to the first tab must reuse the very ScalpelFragment seen at start, so
        // identity is checked rather than type.
        tab(R.id.rb1);
        assertSame(scalpel, shown());
        assertEquals("手术", title());
    }

    @Test
    public void backAsksBeforeLeaving() {
        activity.onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        Dialog confirm = null;
        // Keeps the last shown dialog that has the exit prompt text and both buttons, skipping any
        // other dialogs shown since setup.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            TextView content = dialog.findViewById(R.id.content);
            if (content != null && content.getText().toString().startsWith("您确定退出")
                    && dialog.findViewById(R.id.ok) != null && dialog.findViewById(R.id.btn_cancle) != null) {
                confirm = dialog;
            }
        }
        assertNotNull(confirm);
        assertTrue(confirm.isShowing());
        // The back key alone only asks; the activity must not start finishing before an answer.
        assertTrue(!activity.isFinishing());
    }

    @Test
    public void homeKeyAndScreenOffResetRefreshFlags() {
        // The flags are static, so all three are cleared first; only the broadcast can then make
        // the assertion pass.
        Constants.IS_SCALPEL_NEAD_REFRESH = false;
        Constants.IS_TEAM_NEAD_REFRESH = false;
        Constants.IS__HOSPITAL_NEAD_REFRESH = false;
        // idleFor(0) runs the queued broadcast delivery on the main looper before the flags are
        // read.
        activity.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "homekey"));
        Backend.idleFor(0);
        assertTrue(Constants.IS_SCALPEL_NEAD_REFRESH && Constants.IS_TEAM_NEAD_REFRESH
                && Constants.IS__HOSPITAL_NEAD_REFRESH);

        // Only the team flag is cleared again, so the screen-off broadcast alone must set it back
        // to true.
        Constants.IS_TEAM_NEAD_REFRESH = false;
        activity.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        Backend.idleFor(0);
        assertTrue(Constants.IS_TEAM_NEAD_REFRESH);
    }
}
