/*
 * Tests the disease doctor list, where adapter position 0 is a header with the disease description
 * and its team and the doctors follow from position 1. show sets the screen and list fields that
 * the other helpers read, and waitRows counts that header and also waits for the loading dialog to
 * close, so an unfinished request is not taken as the final page. drag feeds touch events to the
 * pull-to-refresh view to load more pages or start over, and cityPopup and pickCity drive the city
 * filter popup.
 */
package com.brivolin.app.moudle.scalpel;

import static com.brivolin.app.moudle.scalpel.Screens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.brivolin.app.Backend;
import com.brivolin.app.R;
import com.brivolin.app.entity.DoctorsEntity;
import com.brivolin.app.moudle.order.CreateOrderActivity;
import com.brivolin.app.moudle.team.TeamDetailActivity;
import com.brivolin.app.widget.LoadingDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class DiseaseFindDoctorActivityTest {

    /**
     * The toast shown when a request returns no more doctors.
     */
    private static final String NO_MORE = "没有更多数据！";

    private DiseaseFindDoctorActivity screen;
    private ListView list;

    @Before
    public void setUp() {
        Backend.start();
    }

    private void show(DiseaseFindDoctorActivity activity, int rows) {
        screen = activity;
        list = screen.findViewById(R.id.mActualListView);
        waitRows(rows);
    }

    /** The list holds the header and this many doctors; no request pending. */
    private void waitRows(int rows) {
        // For example, waitRows(10) waits for 11 adapter items: the header plus ten doctors.
        Backend.idleUntil(() -> list.getAdapter().getCount() == rows + 1 && !LoadingDialog.getInstance(screen).isShowing());
    }

    private String doctor(int index) {
        // Adding 1 skips the header, so doctor(0) is the first doctor.
        return ((DoctorsEntity) list.getAdapter().getItem(index + 1)).getName();
    }

    /** A finger drag on the pull-to-refresh view, in its own coordinates. */
    private void drag(float fromY, float toY) {
        View pull = screen.findViewById(R.id.lv_doctors);
        // All four events share the down time t and are spaced 20 ms apart.
        long t = SystemClock.uptimeMillis();
        // drag(300, 100) sends y values 300, 200, 100 and 100, which is an upward finger move; UP
        // repeats the last point.
        float[] ys = {fromY, (fromY + toY) / 2, toY, toY};
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        for (int i = 0; i < 4; i++) {
            MotionEvent event = MotionEvent.obtain(t, t + i * 20, actions[i], 100, ys[i], 0);
            pull.dispatchTouchEvent(event);
            // Each obtained event is recycled after dispatch.
            event.recycle();
        }
    }

    private PopupWindow cityPopup() {
        Backend.idleUntil(() -> {
            Screens.click(screen, R.id.option_view); // says "数据加载未完成！" until the cities arrived
            PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
            return pop != null && pop.isShowing();
        });
        // Idling once more lets the popup's content finish laying out before the caller reads it.
        Backend.idleFor(0);
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    private static void pickCity(PopupWindow pop, int province, int city) {
        ((RadioGroup) pop.getContentView().findViewById(R.id.rg_province)).check(province);
        ListView cities = pop.getContentView().findViewById(R.id.lv_city);
        // The row view is built through the adapter and handed to performItemClick along with the
        // position.
        cities.performItemClick(cities.getAdapter().getView(city, null, cities), city, city);
    }

    @Test
    public void diseaseShowsItsTeamAndDoctorsLeadingToDetailsBookingAndTeam() {
        DeptToDiseaseActivity dept = Screens.department(Screens.home(), 0);
        ExpandableListView diseases = dept.findViewById(R.id.main_expandablelistview);
        diseases.performItemClick(diseases.getChildAt(1), 1, 0); // 普外科 / 体表肿物
        show(Screens.open(DiseaseFindDoctorActivity.class, Screens.next(DiseaseFindDoctorActivity.class)), 10);
        assertEquals("体表肿物", text(screen, R.id.lab_title));
        assertEquals("全部", text(screen, R.id.lab_option));
        assertEquals(R.drawable.location_icon, Screens.shownRes(((ImageView) screen.findViewById(R.id.img_option)).getDrawable()));

        View header = list.getAdapter().getView(0, null, list);
        // The team container stays hidden until the team data has been shown.
        Backend.idleUntil(() -> header.findViewById(R.id.rl_container).getVisibility() == View.VISIBLE);
        assertTrue(text(header, R.id.disease_desc).startsWith("    皮肤及皮下的良性或恶性肿块"));
        assertEquals("王建国普外科团队", text(header, R.id.tv_expert_name));
        assertEquals("主任医师/教授", text(header, R.id.tv_expert_position));
        assertEquals("北京仁和医院", text(header, R.id.tv_expert_hospital));
        assertEquals("1.享受国务院政府特殊津贴\n2.中华医学会外科学分会委员\n", text(header, R.id.team_desc_tv));
        // Both the team button and the team container open the same team page with the same title
        // and address.
        for (int id : new int[]{R.id.look_team_btn, R.id.rl_container}) {
            Screens.click(header, id);
            Intent team = Screens.next(TeamDetailActivity.class);
            assertEquals("王建国普外科团队", team.getStringExtra("parm_page_title"));
            assertEquals(Screens.API + "team/1", team.getStringExtra("parm_action_url"));
        }

        View first = list.getAdapter().getView(1, null, list);
        assertEquals("王建国", text(first, R.id.tv_expert_name));
        assertEquals("擅长 : 腹腔镜胆囊、疝修补等普外科微创手术", text(first, R.id.tv_goog_at));
        // The booking button carries the doctor's id, and a row click passes the whole
        // DoctorsEntity.
        Screens.click(first, R.id.btn_order);
        assertEquals("1", Screens.next(CreateOrderActivity.class).getStringExtra("parm_doctor_id"));
        list.performItemClick(first, 1, 1);
        Intent details = Screens.next(DoctorDetailsActivity.class);
        assertEquals("王建国", ((DoctorsEntity) details.getSerializableExtra("doctorListEntity")).getName());
        Screens.click(screen, R.id.back_view);
        assertTrue(screen.isFinishing());
    }

    @Test
    public void headerWithoutDescriptionOrTeamAndTheFiveLineToggle() {
        screen = Screens.disease("23", "心律失常"); // desc "null", no team, no doctors
        TextView desc = screen.findViewById(R.id.disease_desc);
        // This disease has no doctors, so the wait also covers the NO_MORE toast from the empty
        // first page.
        Backend.idleUntil(() -> desc.length() > 0 && NO_MORE.equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("暂无介绍", desc.getText().toString());
        assertEquals(View.GONE, screen.findViewById(R.id.rl_container).getVisibility());

        // The description starts limited to five lines; each click toggles between that limit and
        // no limit, and without a limit the ellipsis is cleared.
        assertEquals(5, desc.getMaxLines());
        desc.performClick();
        assertEquals(Integer.MAX_VALUE, desc.getMaxLines());
        assertNull(desc.getEllipsize());
        desc.performClick();
        assertEquals(5, desc.getMaxLines());
    }

    @Test
    public void pullUpPagesUntilTheEndAndPullDownStartsOver() {
        show(Screens.disease("1", "体表肿物"), 10);
        // With the last row selected, an upward drag loads the next page, which adds one doctor,
        // giving 11.
        list.setSelection(10);
        Backend.idleFor(0);
        drag(300, 100);
        waitRows(11);
        assertEquals("赵磊", doctor(10));
        // A second pull returns nothing, so the toast appears and the count stays at 12, the
        // header plus 11 doctors.
        list.setSelection(11);
        Backend.idleFor(0);
        drag(300, 100);
        Backend.idleUntil(() -> NO_MORE.equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(12, list.getAdapter().getCount());

        // The loop scrolls up until the first child sits at the top, which allows a downward drag
        // to refresh.
        while (list.getFirstVisiblePosition() > 0 || list.getChildAt(0).getTop() < 0) {
            list.scrollListBy(-200); // back to the top (setSelection skips the unselectable header)
            Backend.idleFor(0);
        }
        // Pulling down reloads the first page, dropping back to ten doctors that start again from
        // 王建国.
        drag(100, 300);
        waitRows(10);
        assertEquals("王建国", doctor(0));
    }

    @Test
    public void cityFilterNarrowsTheDoctorsAndAllClearsIt() {
        show(Screens.disease("1", "体表肿物"), 10);
        PopupWindow pop = cityPopup();
        // The province group holds four buttons; the last, checked with 3 below, is 全部.
        assertEquals(4, ((RadioGroup) pop.getContentView().findViewById(R.id.rg_province)).getChildCount());

        // Picking a city closes the popup, shows the city in the option label and narrows the list
        // to one doctor.
        pickCity(pop, 1, 0); // 江苏省 / 南京
        assertFalse(pop.isShowing());
        assertEquals("南京", text(screen, R.id.lab_option));
        waitRows(1);
        assertEquals("赵磊", doctor(0));

        // A city with no doctors leaves only the header and shows the NO_MORE toast.
        pickCity(cityPopup(), 1, 1); // 江苏省 / 苏州: none
        waitRows(0);
        assertEquals(NO_MORE, ShadowToast.getTextOfLatestToast());

        pop = cityPopup();
        ((RadioGroup) pop.getContentView().findViewById(R.id.rg_province)).check(3); // 全部
        assertFalse(pop.isShowing());
        assertEquals("全部", text(screen, R.id.lab_option));
        waitRows(10);
    }
}
