/*
 * Robolectric tests of SettingActivity and the password screen it opens. The first logs in through
 * LoginActivityTest and opens UpdatePasswordActivity from the settings row's intent. It commits
 * matching passwords, expects the success toast and the screen to finish, and then checks that the
 * feedback row opens ReportActivity. The second stores a mobile number and a token the server
 * refuses, and checks the toasts for empty input, mismatched input and an expired login, with the
 * screen left open.
 */
package com.brivolin.app.moudle.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Application;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.brivolin.app.Backend;
import com.brivolin.app.R;
import com.brivolin.app.moudle.personal.LoginActivityTest;
import com.brivolin.app.moudle.personal.PersonalFragmentTest;
import com.brivolin.app.utils.CommonUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {

    private Application app;

    @Before
    public void setUp() {
        Backend.start();
        app = RuntimeEnvironment.getApplication();
    }

    /**
     * Sets both fields before each tap on commit, so every call replaces what the previous one
     * left.
     */
    private static void commit(UpdatePasswordActivity update, String password, String again) {
        ((EditText) update.findViewById(R.id.et_password)).setText(password);
        ((EditText) update.findViewById(R.id.et_again_password)).setText(again);
        update.findViewById(R.id.btn_commit).performClick();
    }

    @Test
    public void rowsChangePasswordWithStoredLoginAndShowReport() {
        LoginActivityTest.dataCheck();
        LoginActivityTest.logIn(LoginActivityTest.open(), "13700137000");
        SettingActivity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
        assertEquals("设置", ((TextView) setting.findViewById(R.id.lab_title)).getText().toString());

        Intent open = PersonalFragmentTest.click(setting, R.id.view_password);
        UpdatePasswordActivity update = Robolectric.buildActivity(UpdatePasswordActivity.class, open).setup().get();
        commit(update, "secret7", "secret7");
        Backend.idleUntil(update::isFinishing);
        assertEquals("修改成功！", ShadowToast.getTextOfLatestToast());

        open = PersonalFragmentTest.click(setting, R.id.view_report);
        ReportActivity report = Robolectric.buildActivity(ReportActivity.class, open).setup().get();
        assertEquals("意见反馈", ((TextView) report.findViewById(R.id.lab_title)).getText().toString());
    }

    @Test
    public void emptyDifferentOrStaleLoginRefused() {
        // Mobile and token are stored directly, with no login, so a matching pair must end in the
        // invalid-login toast.
        CommonUtils.setMobile(app, "13700137001");
        CommonUtils.setToken(app, "stale");
        UpdatePasswordActivity update = Robolectric.buildActivity(UpdatePasswordActivity.class,
                new Intent(app, UpdatePasswordActivity.class)).setup().get();
        // The empty and mismatched refusals are asserted with no idling, so they must toast within
        // the click itself.
        commit(update, "", "");
        assertEquals("请输入密码！", ShadowToast.getTextOfLatestToast());
        commit(update, "secret7", "secret8");
        assertEquals("两次输入的密码不一致！", ShadowToast.getTextOfLatestToast());
        commit(update, "secret7", "secret7");
        Backend.idleUntil(() -> "登录已失效，请重新登录".equals(ShadowToast.getTextOfLatestToast()));
        // A refused change must leave the screen open.
        assertFalse(update.isFinishing());
    }
}
