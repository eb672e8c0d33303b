/*
 * Tests the doctor details screen, reached from the home page's expert list and from a disease's
 * doctor list. details clicks a row, takes the queued DoctorDetailsActivity intent through
 * Screens.next and opens the screen with it. The first test checks every shown field, that the
 * photo loads and what the booking intent carries; the second checks that a doctor without reasons
 * and without a booking button has both hidden in the list row and on the details screen.
 */
package com.brivolin.app.moudle.scalpel;

import static com.brivolin.app.moudle.scalpel.Screens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.brivolin.app.Backend;
import com.brivolin.app.R;
import com.brivolin.app.moudle.order.CreateOrderActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DoctorDetailsActivityTest {

    @Before
    public void setUp() {
        Backend.start();
    }

    private static DoctorDetailsActivity details(ListView list, View row, int position) {
        // The position is passed as both position and id.
        list.performItemClick(row, position, position);
        return Screens.open(DoctorDetailsActivity.class, Screens.next(DoctorDetailsActivity.class));
    }

    @Test
    public void homeExpertShowsTheDoctorAndItsOrderButtonOpensBooking() {
        ListView experts = Screens.home().findViewById(R.id.lv_expert);
        DoctorDetailsActivity details = details(experts, experts.getChildAt(0), 0);
        assertEquals("王建国", text(details, R.id.lab_title));
        assertEquals("王建国", text(details, R.id.tv_expert_name));
        assertEquals("主任医师", text(details, R.id.tv_mtitle));
        assertEquals("教授", text(details, R.id.tv_atitle));
        assertEquals("北京仁和医院", text(details, R.id.tv_hospital));
        assertEquals("普外科", text(details, R.id.tv_faculty));
        assertEquals("腹腔镜胆囊、疝修补等普外科微创手术", text(details, R.id.tv_good_at));
        assertEquals("完成腹腔镜手术逾万例", text(details, R.id.tv_reason));
        ImageView photo = details.findViewById(R.id.iv_doctor);
        // Drawing a frame starts the photo load, and the wait then runs until Screens.photoLoaded
        // accepts the image.
        Screens.drawFrame(details);
        Backend.idleUntil(() -> Screens.photoLoaded(photo));

        Screens.click(details, R.id.btn_order);
        Intent order = Screens.next(CreateOrderActivity.class);
        assertEquals("1", order.getStringExtra("parm_doctor_id"));
        assertEquals("王建国", order.getStringExtra("parm_doctor_name"));
        assertEquals("普外科", order.getStringExtra("parm_doctor_dept"));
        assertEquals("北京仁和医院", order.getStringExtra("parm_doctor_hp"));
        assertEquals(Screens.API + "booking/doctor/1", order.getStringExtra("parm_action_url"));
        // The default is true, so the check passes only if the extra is present and false.
        assertFalse(order.getBooleanExtra("parm_order_type", true));
        Screens.click(details, R.id.back_view);
        assertTrue(details.isFinishing());
    }

    @Test
    public void doctorWithoutContractOrReasonsHasNoOrderButtonNorReasons() {
        ListView doctors = Screens.disease("1", "体表肿物").findViewById(R.id.mActualListView);
        // Eleven items are the header plus the first page of ten doctors.
        Backend.idleUntil(() -> doctors.getAdapter().getCount() == 11);
        // getView builds the row for position 4 directly rather than relying on which children are
        // on screen.
        View row = doctors.getAdapter().getView(4, null, doctors); // 刘洋: not contracted, no reasons
        assertEquals("刘洋", text(row, R.id.tv_expert_name));
        assertEquals(View.GONE, row.findViewById(R.id.btn_order).getVisibility());
        assertEquals(View.GONE, row.findViewById(R.id.tv_reason).getVisibility());
        DoctorDetailsActivity details = details(doctors, row, 4);
        assertEquals("副教授", text(details, R.id.tv_atitle));
        // The good-at section stays visible while the reason section and the booking button are
        // hidden, as in the list row.
        assertEquals(View.VISIBLE, details.findViewById(R.id.ll_good_at).getVisibility());
        assertEquals(View.GONE, details.findViewById(R.id.ll_reason).getVisibility());
        assertEquals(View.GONE, details.findViewById(R.id.btn_order).getVisibility());
    }
}
