/*
 * Drives the path from the hospital tab through a hospital's department button into
 * DeptToDoctorActivity, then checks that department's doctor rows and what their order button
 * starts. Each test builds the activity from the intent HospitalToDeptActivityTest.openDept
 * returns for hospital row 0, waits for the list adapter, and inspects row views built straight
 * from the adapter. The first test follows the order button into CreateOrderActivity, and the
 * second checks a row that has no order button.
 */
package com.brivolin.app.moudle.history;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.brivolin.app.Backend;
import com.brivolin.app.R;
import com.brivolin.app.moudle.order.CreateOrderActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The doctors of a hospital department, opened from its button on the hospital's screen. */
@RunWith(RobolectricTestRunner.class)
public class DeptToDoctorActivityTest {

    private DeptToDoctorActivity activity;
    private ListView list;

    /**
     * Opens the department's doctor list again on each call. It checks that the title equals the
     * department name and that the row count matches before building row i.
     */
    private View row(String dept, int count, int i) throws Exception {
        activity = Robolectric.buildActivity(DeptToDoctorActivity.class,
                HospitalToDeptActivityTest.openDept(0, dept)).setup().get();
        list = activity.findViewById(R.id.lv_doctors);
        // The adapter is only set once the doctor reply has been handled, so reading it any
        // earlier would find it null.
        Backend.idleUntil(() -> list.getAdapter() != null);
        assertEquals(dept, ((TextView) activity.findViewById(R.id.lab_title)).getText().toString());
        assertEquals(count, list.getAdapter().getCount());
        return list.getAdapter().getView(i, null, list);
    }

    /**
     * A field that is not VISIBLE reads as "-", so one joined string can assert both text and
     * visibility; a GONE reason line, for example, gives "刘洋 -".
     */
    private static String text(View row, int id) {
        TextView view = row.findViewById(id);
        return view.getVisibility() == View.VISIBLE ? view.getText().toString() : "-";
    }

    @Test
    public void departmentDoctorsAndOrderButtonBooksWithTheHospital() throws Exception {
        View row = row("普外科", 2, 0);
        assertEquals("王建国|主任医师/教授|擅长 : 腹腔镜胆囊、疝修补等普外科微创手术|推荐理由：完成腹腔镜手术逾万例",
                text(row, R.id.tv_expert_name) + "|" + text(row, R.id.tv_expert_position) + "|"
                        + text(row, R.id.tv_goog_at) + "|" + text(row, R.id.tv_reason));
        row.findViewById(R.id.btn_order).performClick();
        // The click only records the start; the shadow application hands back that pending intent,
        // so the form is built from it below.
        Intent order = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(CreateOrderActivity.class.getName(), order.getComponent().getClassName());
        assertEquals("1 王建国 普外科 北京仁和医院 http://api.medapp.example/api2/booking/doctor/1",
                order.getStringExtra("parm_doctor_id") + " " + order.getStringExtra("parm_doctor_name") + " "
                        + order.getStringExtra("parm_doctor_dept") + " " + order.getStringExtra("parm_doctor_hp") + " "
                        + order.getStringExtra("parm_action_url"));
        // Building the form from the recorded intent shows that the hospital extra reaches the
        // form's hospital field.
        CreateOrderActivity form = Robolectric.buildActivity(CreateOrderActivity.class, order).setup().get();
        assertEquals("北京仁和医院", ((TextView) form.findViewById(R.id.tv_hospital_name)).getText().toString());
    }

    @Test
    public void uncontractedDoctorHasNoOrderButtonAndNoReasonLine() throws Exception {
        View row = row("神经外科", 1, 0);
        assertEquals("刘洋 -", text(row, R.id.tv_expert_name) + " " + text(row, R.id.tv_reason));
        // This doctor's row keeps the order button GONE, so no booking can be started from it.
        assertEquals(View.GONE, row.findViewById(R.id.btn_order).getVisibility());
    }
}
