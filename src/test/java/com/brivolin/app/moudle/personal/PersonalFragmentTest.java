/*
 * Tests the personal tab of MainActivity, which shows a logged-in or logged-out state depending on
 * the mobile and token stored in CommonUtils. personalTab builds MainActivity and switches to the
 * tab, and click presses a view and takes the next queued start intent, so each row is checked
 * right after its own click. The tests cover the rows while logged out, logout through the confirm
 * dialog, and a token cleared behind the tab's back being noticed on resume.
 */
package com.brivolin.app.moudle.personal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.brivolin.app.Backend;
import com.brivolin.app.MainActivity;
import com.brivolin.app.R;
import com.brivolin.app.moudle.order.OrderListActivity;
import com.brivolin.app.moudle.setting.AboutActivity;
import com.brivolin.app.moudle.setting.CallActivity;
import com.brivolin.app.moudle.setting.ReportActivity;
import com.brivolin.app.utils.CommonUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class PersonalFragmentTest {

    private Application app;

    @Before
    public void setUp() {
        Backend.start();
        app = RuntimeEnvironment.getApplication();
    }

    /** MainActivity with its 个人中心 tab shown. */
    public static MainActivity personalTab() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.rb4).performClick();
        Backend.idleFor(50);
        return main;
    }

    /** Clicks a view and returns the intent it starts. */
    public static Intent click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        // Removes the intent from the queue; if the click started nothing this returns null and
        // the callers' getComponent throws.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void loggedOutRowsOpenLoginAboutCallAndReport() {
        MainActivity main = personalTab();
        assertEquals("点击头像登录", text(main, R.id.user_code));
        // The logout row is hidden while logged out.
        assertEquals(View.GONE, main.findViewById(R.id.view_loginout).getVisibility());
        assertEquals(LoginActivity.class.getName(), click(main, R.id.avtar).getComponent().getClassName());
        // While logged out, the order row leads to login instead of the order list.
        assertEquals(LoginActivity.class.getName(), click(main, R.id.view_order).getComponent().getClassName());
        assertEquals(CallActivity.class.getName(), click(main, R.id.view_call).getComponent().getClassName());

        Intent about = click(main, R.id.view_about);
        // The about intent is used to build the screen, so its title and text come from what the
        // click sent.
        Activity screen = Robolectric.buildActivity(AboutActivity.class, about).setup().get();
        assertEquals("关于我们", text(screen, R.id.lab_title));
        assertEquals(app.getString(R.string.activity_about_content), text(screen, R.id.content));

        Intent report = click(main, R.id.view_report);
        screen = Robolectric.buildActivity(ReportActivity.class, report).setup().get();
        assertEquals("意见反馈", text(screen, R.id.lab_title));
        // The back view finishes the report screen.
        screen.findViewById(R.id.back_view).performClick();
        assertEquals(true, screen.isFinishing());
    }

    @Test
    public void loggedInShowsMobileAndLogoutClearsToken() {
        // Stored before MainActivity is built, so the tab starts in the logged-in state.
        CommonUtils.setMobile(app, "13800138000");
        CommonUtils.setToken(app, "token1");
        MainActivity main = personalTab();
        assertEquals("13800138000", text(main, R.id.user_code));
        assertEquals(OrderListActivity.class.getName(), click(main, R.id.view_order).getComponent().getClassName());

        main.findViewById(R.id.view_loginout).performClick();
        // Every shown dialog is scanned and the last one with matching content is kept; dialogs
        // without a content view are skipped by the null check.
        Dialog confirm = null;
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            TextView content = dialog.findViewById(R.id.content);
            if (content != null && "您确定要退出登录?".contentEquals(content.getText())) {
                confirm = dialog;
            }
        }
        assertNotNull(confirm);
        // Confirming clears the token, returns the tab to its logged-out text, hides the logout
        // row and makes the order row lead to login again.
        confirm.findViewById(R.id.ok).performClick();
        assertNull(CommonUtils.getToken(app));
        assertEquals("点击头像登录", text(main, R.id.user_code));
        assertEquals(View.GONE, main.findViewById(R.id.view_loginout).getVisibility());
        assertEquals(LoginActivity.class.getName(), click(main, R.id.view_order).getComponent().getClassName());
    }

    @Test
    public void tokenClearedElsewhereCountsAsLoggedOutOnResume() {
        CommonUtils.setMobile(app, "13800138000");
        CommonUtils.setToken(app, "token1");
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        main.get().findViewById(R.id.rb4).performClick();
        Backend.idleFor(50);
        // Only the token is cleared and the mobile stays stored; a pause and resume are enough for
        // the order row to be treated as logged out.
        CommonUtils.setToken(app, null);
        main.pause().resume();
        assertEquals(LoginActivity.class.getName(), click(main.get(), R.id.view_order).getComponent().getClassName());
    }
}
