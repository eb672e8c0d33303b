/*
 * Tests CreateOrderActivity, the booking form, through the Session helpers: booking a doctor with
 * chosen images, booking a team, the order of the form's checks and its date limits, a failed
 * upload, and a booking sent again after a refusal. A test logs in with a phone number, opens the
 * form, fills the three text fields, sets the start and end dates as day offsets from today, then
 * calls onDataCommit and answers the confirmation dialog. Success shows as OrderListActivity
 * starting and the form finishing; on failure the form stays open. setUp starts the backend and
 * clears the chosen-image holder so images from an earlier test are not counted.
 */
package com.brivolin.app.moudle.order;

import static com.brivolin.app.moudle.order.Session.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.DatePicker;
import android.widget.GridView;
import android.widget.ListView;

import com.brivolin.app.Backend;
import com.brivolin.app.R;
import com.brivolin.app.moudle.bitmap.BimpTempHelper;
import com.brivolin.app.moudle.bitmap.DeviceImages;
import com.brivolin.app.moudle.team.TeamDetailActivity;
import com.brivolin.app.widget.LoadingDialog;
import com.koushikdutta.ion.Ion;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class CreateOrderActivityTest {

    private CreateOrderActivity form;

    @Before
    public void setUp() {
        Backend.start();
        BimpTempHelper.getInstance().clearData();
    }

    @Test
    public void doctorBookingUploadsChosenImagesThenOpensOrderList() throws Exception {
        // Three device images exist, and two of them are picked below.
        DeviceImages.add(3);
        Session.login("13909000016");
        form = Session.doctorForm().get();
        assertEquals("王建国|普外科|北京仁和医院", Session.texts(form, R.id.tv_expert_name, R.id.tv_faculty_name, R.id.tv_hospital_name));
        Session.tap(form, 0);
        Session.pick(form, 0, 2);
        // Two picked images give a grid of three cells, one more than the images chosen.
        assertEquals(3, ((GridView) form.findViewById(R.id.noScrollgridview)).getAdapter().getCount());
        Session.fill(form, "张三", "体表肿物", "右臂肿物两年");
        // Dates are day offsets from today: the start is in 3 days and the end in 10, a seven-day
        // span that passes the checks.
        Session.date(form, R.id.rl_start_date, 3);
        Session.date(form, R.id.rl_end_date, 10);
        form.onDataCommit(null);
        // The confirmation text counts the two picked images.
        assertEquals("您已经选中了2张影像资料,确认提交！", Session.confirm());
        Session.started(OrderListActivity.class);
        assertEquals("上传成功！", ShadowToast.getTextOfLatestToast());
        assertTrue(form.isFinishing());
    }

    @Test
    public void teamBookingSendsTheTeamAndWithoutImagesOpensTheListAtOnce() {
        Session.login("13909000026");
        // Only the action URL is passed in; TeamDetailActivity loads the team from it.
        Intent team = new Intent().putExtra("parm_action_url", "http://api.medapp.example/api2/team/2");
        TeamDetailActivity detail = Robolectric.buildActivity(TeamDetailActivity.class, team).setup().get();
        // Waits for the team name to appear so that the order button carries loaded data.
        Backend.idleUntil(() -> !text(detail.findViewById(R.id.tv_teamexpert_name)).isEmpty());
        detail.findViewById(R.id.btn_order).performClick();
        form = Session.open(CreateOrderActivity.class).get();
        assertEquals("孙立脊柱外科团队", text(form.findViewById(R.id.tv_expert_name)));
        Session.fill(form, "王五", "腰椎间盘突出", "腰痛半年");
        Session.date(form, R.id.rl_start_date, 1);
        Session.date(form, R.id.rl_end_date, 8);
        form.onDataCommit(null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // With no images chosen, the dialog also shows its second content line.
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.content2).getVisibility());
        assertEquals("（可以在预约单详情界面添加）", text(dialog.findViewById(R.id.content2)));
        assertEquals("您尚未上传影像资料,确认提交？", Session.confirm());

        ListView rows = Session.open(OrderListActivity.class).get().findViewById(R.id.lv_order);
        Backend.idleUntil(() -> rows.getAdapter() != null);
        View row = rows.getAdapter().getView(0, null, rows);
        // booked as team 2 (booking[expteam_id]), not doctor 2: the team, its leader's hospital and department
        assertEquals("孙立脊柱外科团队", text(row.findViewById(R.id.tv_orderdoctor)));
        assertEquals("北京仁和医院/脊柱外科", text(row.findViewById(R.id.tv_orderhospital)));
    }

    @Test
    public void formChecksInOrderAndDatePickersOpenAtTheFirstAcceptedDay() {
        // Built without an intent, so the form has no doctor; every refusal below happens before
        // any request is sent.
        form = Robolectric.buildActivity(CreateOrderActivity.class).setup().get();
        refused("请填写患者名字！");
        Session.fill(form, "张三", "", "");
        refused("请填写疾病名称！");
        Session.fill(form, "张三", "体表肿物", "");
        refused("请填写疾病描述！");
        Session.fill(form, "张三", "体表肿物", "右臂肿物");
        refused("请选择意向就诊日期！");

        // With no date set yet, the end picker opens 7 days ahead and the start picker opens 1 day
        // ahead.
        pickerOpensAt(R.id.rl_end_date, 7);
        pickerOpensAt(R.id.rl_start_date, 1);
        // Only the start is set here, so the missing-date message still comes first; once the end
        // is set, a start of today fails the one-day lead.
        Session.date(form, R.id.rl_start_date, 0);
        refused("请选择意向就诊日期！");
        Session.date(form, R.id.rl_end_date, 7);
        refused("意向就诊日期至少提前1天！");

        Session.date(form, R.id.rl_start_date, 1);
        // Once a start is set, the end picker opens seven days after it.
        pickerOpensAt(R.id.rl_end_date, 1 + 7);
        // Spans of 6 and 365 days are refused, and 364 and 7 are accepted below, so the span
        // allowed is 7 to 364 days inclusive.
        Session.date(form, R.id.rl_end_date, 1 + 6);
        refused("意向就诊日期间隔至少7天！");
        Session.date(form, R.id.rl_end_date, 1 + 365);
        refused("意向就诊日期间隔不超过365天！");
        for (int end : new int[]{1 + 364, 1 + 7}) {
            Session.date(form, R.id.rl_end_date, end);
            // Reset so that any toast from this commit would be counted.
            ShadowToast.reset();
            form.onDataCommit(null);
            assertEquals(0, ShadowToast.shownToastCount());
            assertEquals("您尚未上传影像资料,确认提交？", text(ShadowDialog.getLatestDialog().findViewById(R.id.content)));
            // Dismissed so that the next commit's dialog becomes the latest one.
            ShadowDialog.getLatestDialog().dismiss();
        }
    }

    @Test
    public void failedUploadKeepsTheForm() throws Exception {
        // The picked image's file is deleted before submitting, so the upload fails while every
        // form field is still valid.
        File image = new File(DeviceImages.add(1).get(0));
        Session.login("13909000036");
        form = Session.doctorForm().get();
        Session.tap(form, 0);
        Session.pick(form, 0);
        Session.fill(form, "张三", "体表肿物", "右臂肿物");
        Session.date(form, R.id.rl_start_date, 2);
        Session.date(form, R.id.rl_end_date, 9);
        assertTrue(image.delete());
        form.onDataCommit(null);
        Session.confirm();
        Backend.idleUntil(() -> "上传失败！".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(form.isFinishing());
    }

    @Test
    public void bookingSentAgainAfterARefusalGoesToTheSameAddress() {
        // Ion logs each request's address
        Ion.getDefault(RuntimeEnvironment.getApplication()).configure().setLogging("ion", Log.DEBUG);
        form = Session.doctorForm().get();
        Session.fill(form, "张三", "体表肿物", "右臂肿物");
        Session.date(form, R.id.rl_start_date, 2);
        Session.date(form, R.id.rl_end_date, 9);
        form.onDataCommit(null);
        Session.confirm();
        // not logged in yet: the stand-in refuses the booking, the form stays
        Backend.idleUntil(() -> !LoadingDialog.getInstance(form).isShowing());
        // Logging in after the refusal and submitting the same form again sends the second
        // request.
        Session.login("13909000046");
        form.onDataCommit(null);
        Session.confirm();
        Session.started(OrderListActivity.class);
        // Counts the doctor-booking requests in the Ion log. Each must go to doctor 1's path with
        // only api and a numeric timestamp in its query, and there must be exactly two.
        int sent = 0;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("ion")) {
            if (item.msg.contains("/booking/doctor/") && item.msg.endsWith(": Executing request.")) {
                assertTrue(item.msg, item.msg.matches(".*/booking/doctor/1\\?api=1&timestamp=\\d+: Executing request\\."));
                sent++;
            }
        }
        assertEquals(2, sent);
    }

    /** Submitting shows only that message, no confirmation. */
    private void refused(String message) {
        // Counts the shown dialogs first so it can prove no confirmation opened; resetting the
        // toasts keeps an earlier toast from matching.
        int dialogs = ShadowDialog.getShownDialogs().size();
        ShadowToast.reset();
        form.onDataCommit(null);
        assertEquals(message, ShadowToast.getTextOfLatestToast());
        assertEquals(dialogs, ShadowDialog.getShownDialogs().size());
    }

    /**
     * Compares the picker's year, month and day with today plus days; Calendar and DatePicker both
     * count months from 0, so the raw values compare directly.
     */
    private void pickerOpensAt(int row, int days) {
        form.findViewById(row).performClick();
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_YEAR, days);
        Dialog dialog = ShadowDialog.getLatestDialog();
        DatePicker picker = ((DatePickerDialog) dialog).getDatePicker();
        assertEquals(day.get(Calendar.YEAR) + "-" + day.get(Calendar.MONTH) + "-" + day.get(Calendar.DAY_OF_MONTH),
                picker.getYear() + "-" + picker.getMonth() + "-" + picker.getDayOfMonth());
        // Dismissed so that the next picker's dialog becomes the latest one.
        dialog.dismiss();
    }
}
