/*
 * Robolectric tests for the SMS-code login screen, plus static helpers that Session reuses to log
 * in from other tests. dataCheck runs SplashActivity until CommonUtils holds a login address;
 * tests that skip it see the send fail or the login get no reply. requestCode redirects System.out
 * while the send button is clicked, then pulls the code out of the printed "SMS code for <mobile>:
 * <digits>" line, and logIn types that code and waits for the screen to finish. The tests cover
 * the whole path from the personal tab, input checks, the resend countdown, a failed send, an
 * unanswered login and a wrong code.
 */
package com.brivolin.app.moudle.personal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.brivolin.app.Backend;
import com.brivolin.app.MainActivity;
import com.brivolin.app.R;
import com.brivolin.app.SplashActivity;
import com.brivolin.app.utils.CommonUtils;
import com.brivolin.app.widget.LoadingDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.time.Duration;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    /**
     * Set in setUp for each test; the CommonUtils getters read stored login state through it.
     */
    private Application app;

    @Before
    public void setUp() {
        // Called before each test, ahead of any activity being built.
        Backend.start();
        app = RuntimeEnvironment.getApplication();
    }

    /** The launcher's data check: the splash stores the send-code and login addresses. */
    public static void dataCheck() {
        // Only building the splash is needed here; the intent it starts is left in the queue,
        // which is why Session.started skips classes it was not asked for.
        Robolectric.buildActivity(SplashActivity.class).setup();
        // Session.login calls this only when this same getter still returns null, so the check is
        // not repeated once the address is stored.
        Backend.idleUntil(() -> CommonUtils.getLoginUrl(RuntimeEnvironment.getApplication()) != null);
    }

    /**
     * An explicit intent is built, so this does not depend on any earlier click having started
     * LoginActivity.
     */
    public static LoginActivity open() {
        return Robolectric.buildActivity(LoginActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class)).setup().get();
    }

    /** 获取验证码 for the mobile; returns the code the stand-in prints. */
    static String requestCode(LoginActivity login, String mobile) {
        // The old stream is saved so the finally block can put it back.
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        // Autoflush is on so each println reaches the buffer straight away and is already there
        // when the regex reads it.
        System.setOut(new PrintStream(printed, true));
        try {
            ((EditText) login.findViewById(R.id.et_mobile)).setText(mobile);
            login.findViewById(R.id.btn_getsmscode).performClick();
            // The success toast is the signal that the send has completed, so the printed code
            // line can be read after this returns.
            Backend.idleUntil(() -> "验证码已发送，注意查收！".equals(ShadowToast.getTextOfLatestToast()));
        } finally {
            // Restored even when idleUntil or a click throws, so later tests print to the real
            // console again.
            System.setOut(out);
        }
        // For mobile 13800138000 and a printed line "SMS code for 13800138000: 123456", group 1 is
        // "123456"; the digits of the mobile match themselves literally in the pattern.
        Matcher m = Pattern.compile("SMS code for " + mobile + ": (\\d+)").matcher(printed.toString());
        // Fails with an assertion rather than a later exception when no code line was printed.
        assertTrue(m.find());
        return m.group(1);
    }

    /** Logs in through LoginActivity against the stand-in. */
    public static void logIn(LoginActivity login, String mobile) {
        ((EditText) login.findViewById(R.id.et_smscode)).setText(requestCode(login, mobile));
        login.findViewById(R.id.btn_login).performClick();
        // A finishing LoginActivity is the only success signal this waits for; a failed login
        // leaves it open and the wait does not end.
        Backend.idleUntil(login::isFinishing);
    }

    @Test
    public void loginFromPersonalTabStoresMobileAndToken() {
        // Unlike dataCheck, this also waits for the splash to start MainActivity so that intent
        // can be used.
        Robolectric.buildActivity(SplashActivity.class).setup();
        Backend.idleUntil(() -> shadowOf(app).peekNextStartedActivity() != null
                && CommonUtils.getLoginUrl(app) != null);
        ActivityController<MainActivity> main =
                Robolectric.buildActivity(MainActivity.class, shadowOf(app).getNextStartedActivity()).setup();
        // rb4 switches to the personal tab; the short idle afterwards lets the tab switch finish.
        main.get().findViewById(R.id.rb4).performClick();
        Backend.idleFor(50);
        // While logged out, the avatar starts LoginActivity, which is built from the queued
        // intent.
        main.get().findViewById(R.id.avtar).performClick();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class,
                shadowOf(app).getNextStartedActivity()).setup().get();

        String code = requestCode(login, "13800138000");
        Button send = login.findViewById(R.id.btn_getsmscode);
        // Right after a send the button shows the countdown, for example "59秒后重发", and cannot be
        // clicked.
        assertTrue(send.getText().toString().matches("\\d+秒后重发"));
        assertFalse(send.isClickable());
        ((EditText) login.findViewById(R.id.et_smscode)).setText(code);
        login.findViewById(R.id.btn_login).performClick();
        Backend.idleUntil(login::isFinishing);
        assertEquals("登录成功！！", ShadowToast.getTextOfLatestToast());
        assertEquals("13800138000", CommonUtils.getMobile(app));
        assertNotNull(CommonUtils.getToken(app));

        // Advancing the main looper by 60 seconds runs the countdown to its end, which restores
        // the label and clickability.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        assertEquals("获取验证码", send.getText().toString());
        assertTrue(send.isClickable());

        // Pausing and resuming makes the tab show the stored mobile again.
        main.pause().resume();
        assertEquals("13800138000", ((TextView) main.get().findViewById(R.id.user_code)).getText().toString());
    }

    @Test
    public void malformedMobileAndEmptyCodeAreRefused() {
        LoginActivity login = open();
        EditText mobile = login.findViewById(R.id.et_mobile);
        Button send = login.findViewById(R.id.btn_getsmscode);
        int shown = ShadowToast.shownToastCount();
        // Both the empty and the malformed number make each of the two clicks raise one toast, so
        // the count grows by 2 per number and the baseline moves by 2.
        for (String number : new String[] {"", "12800138000"}) {
            mobile.setText(number);
            send.performClick();
            login.findViewById(R.id.btn_login).performClick();
            assertEquals(2, ShadowToast.shownToastCount() - shown);
            assertEquals("请输入正确的手机号！", ShadowToast.getTextOfLatestToast());
            shown += 2;
        }
        // Two seconds later the label is unchanged, which shows the refused sends never started a
        // countdown.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals("获取验证码", send.getText().toString());
        // With a valid number but no code, login is refused and the screen stays open.
        mobile.setText("13800138000");
        login.findViewById(R.id.btn_login).performClick();
        assertEquals("请输入验证码！", ShadowToast.getTextOfLatestToast());
        assertFalse(login.isFinishing());
    }

    @Test
    public void failedSendCancelsCountdown() {
        // no data check yet: the send-code address is not stored, the send fails
        LoginActivity login = open();
        ((EditText) login.findViewById(R.id.et_mobile)).setText("13800138000");
        Button send = login.findViewById(R.id.btn_getsmscode);
        // Because dataCheck has not run, there is no stored send-code address, so this send ends
        // in the failure toast.
        send.performClick();
        Backend.idleUntil(() -> "验证码发送失败！".equals(ShadowToast.getTextOfLatestToast()));
        // After five simulated seconds the countdown should already be cancelled, which the label
        // and clickability checks confirm.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals("获取验证码", send.getText().toString());
        assertTrue(send.isClickable());
    }

    @Test
    public void loginWithNoReplyClosesTheDialogAndSaysSo() {
        // no data check yet: the login address is not stored, the request gets no reply
        LoginActivity login = open();
        ((EditText) login.findViewById(R.id.et_mobile)).setText("13800138000");
        ((EditText) login.findViewById(R.id.et_smscode)).setText("123456");
        login.findViewById(R.id.btn_login).performClick();
        // With no reply the loading dialog still has to close; waiting for that, rather than for a
        // toast, checks the dialog is dismissed.
        Backend.idleUntil(() -> !LoadingDialog.getInstance(login).isShowing());
        assertEquals("登录失败！", ShadowToast.getTextOfLatestToast());
        assertFalse(login.isFinishing());
    }

    @Test
    public void wrongCodeIsRefused() {
        dataCheck();
        LoginActivity login = open();
        String code = requestCode(login, "13900139000");
        ((EditText) login.findViewById(R.id.et_smscode)).setText(code + "0");
        login.findViewById(R.id.btn_login).performClick();
        // the stand-in answers status "error" with no results: the screen shows its message, then 登录失败！
        Backend.idleUntil(() -> "登录失败！".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(ShadowToast.showedToast("验证码错误"));
        // A refused code must not store a token, and the screen stays open.
        assertNull(CommonUtils.getToken(app));
        assertFalse(login.isFinishing());
    }
}
