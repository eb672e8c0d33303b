/*
 * Robolectric tests of TeamDetailActivity. The first reaches it as a user does, through
 * MainActivity's team tab and its first row. It checks the title and the header row at adapter
 * position 0 (description, skills, leader, honours) with the member section visible, then two
 * member rows and the CreateOrderActivity intent the order button starts. The second opens it with
 * only the title and address a team row passes, for a team whose adapter holds just the header,
 * and expects the member section hidden. setUp empties TeamFragment's cached list so that no teams
 * from another test come before the reply.
 */
package com.brivolin.app.moudle.team;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.brivolin.app.Backend;
import com.brivolin.app.MainActivity;
import com.brivolin.app.R;
import com.brivolin.app.moudle.order.CreateOrderActivity;
import com.brivolin.app.moudle.team.bean.TeamEntity;
import com.dorlator.framework.utils.Utils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class TeamDetailActivityTest {

    private Application app;

    @Before
    public void setUp() throws Exception {
        Backend.start();
        app = RuntimeEnvironment.getApplication();
        // the cache folder is fixed when SystemConfig loads, so it outlives one test
        Utils.saveDataToCache("TeamFragment", new ArrayList<TeamEntity>());
    }

    /**
     * Builds the activity and returns once lv_team_meamber has an adapter, so callers can read
     * rows without idling themselves.
     */
    private TeamDetailActivity open(Intent intent) {
        TeamDetailActivity detail = Robolectric.buildActivity(TeamDetailActivity.class, intent).setup().get();
        ListView list = detail.findViewById(R.id.lv_team_meamber);
        Backend.idleUntil(() -> list.getAdapter() != null);
        return detail;
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    @Test
    public void teamDetailShowsTeamLeaderMembersAndBooksTheTeam() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Idles 50 ms before the rb2 tap switches to the team tab.
        Backend.idleFor(50);
        ((RadioButton) main.findViewById(R.id.rb2)).performClick();
        // team_list is looked up on each check because it is null until the team tab's view
        // exists; the wait ends at the first laid-out row.
        Backend.idleUntil(() -> {
            ListView teams = main.findViewById(R.id.team_list);
            return teams != null && teams.getChildCount() > 0;
        });
        ListView teams = main.findViewById(R.id.team_list);
        teams.performItemClick(teams.getChildAt(0), 0, 0);
        // The row tap's intent is passed straight to open, so the detail screen gets exactly the
        // extras the list gave.
        TeamDetailActivity detail = open(shadowOf(app).getNextStartedActivity());

        assertEquals("王建国普外科团队", text(detail.getWindow().getDecorView(), R.id.lab_title));
        assertEquals("王建国普外科团队", text(detail.getWindow().getDecorView(), R.id.tv_teamexpert_name));
        ListView list = detail.findViewById(R.id.lv_team_meamber);
        // getView with no convert view builds a fresh header, so its fields can be read whether or
        // not it is laid out.
        View header = list.getAdapter().getView(0, null, list);
        // The expected strings include a leading tab and trailing newlines, and the asserts
        // compare them exactly.
        assertEquals("\t团队由普外科、肝胆外科专家组成，开展腹腔镜微创手术。", text(header, R.id.teamexpert_description));
        assertEquals("胆囊结石、腹股沟疝、体表肿物", text(header, R.id.teamexpert_goodat_detail));
        assertEquals("王建国", text(header, R.id.tv_expert_name));
        assertEquals("主任医师|教授", text(header, R.id.tv_expert_position));
        assertEquals("北京仁和医院", text(header, R.id.tv_expert_hospital));
        assertEquals("1.享受国务院政府特殊津贴\n2.中华医学会外科学分会委员\n", text(header, R.id.tv_team_desc));
        assertEquals(View.VISIBLE, header.findViewById(R.id.ll_teammember_container).getVisibility());

        // Three entries: the header, then the members at positions 1 and 2.
        assertEquals(3, list.getAdapter().getCount());
        View member = list.getAdapter().getView(1, null, list);
        assertEquals("李明华", text(member, R.id.tv_expert_name));
        assertEquals("副主任医师", text(member, R.id.tv_expert_position));
        assertEquals("擅长：甲状腺及体表肿物手术", text(member, R.id.tv_goog_at));
        member = list.getAdapter().getView(2, null, list);
        assertEquals("陈静", text(member, R.id.tv_expert_name));
        assertEquals("主任医师|副教授", text(member, R.id.tv_expert_position));
        assertEquals("北京安华医院", text(member, R.id.tv_expert_hospital));

        detail.findViewById(R.id.btn_order).performClick();
        Intent order = shadowOf(app).getNextStartedActivity();
        assertEquals(CreateOrderActivity.class.getName(), order.getComponent().getClassName());
        // parm_order_type must be true here. The department is compared with what the header's
        // tv_expert_faculty shows rather than with a fixed string.
        assertTrue(order.getBooleanExtra("parm_order_type", false));
        assertEquals("1", order.getStringExtra("parm_doctor_id"));
        assertEquals("王建国普外科团队", order.getStringExtra("parm_doctor_name"));
        assertEquals(text(header, R.id.tv_expert_faculty), order.getStringExtra("parm_doctor_dept"));
        assertEquals("北京仁和医院", order.getStringExtra("parm_doctor_hp"));
        // The action URL is checked as a full address ending in the team's id.
        assertEquals("http://api.medapp.example/api2/booking/team/1", order.getStringExtra("parm_action_url"));
    }

    @Test
    public void teamWithoutMembersHidesTheMemberSection() {
        // the extras a team row gives (IntentHelper.gotoActivityWithURLAndTitle)
        TeamDetailActivity detail = open(new Intent(app, TeamDetailActivity.class)
                .putExtra("parm_page_title", "黄海心脏外科团队")
                .putExtra("parm_action_url", "http://api.medapp.example/api2/team/4"));
        ListView list = detail.findViewById(R.id.lv_team_meamber);
        // Only the header entry remains: with no members the count is 1 and
        // ll_teammember_container is GONE.
        assertEquals(1, list.getAdapter().getCount());
        View header = list.getAdapter().getView(0, null, list);
        assertEquals("黄海", text(header, R.id.tv_expert_name));
        assertEquals(View.GONE, header.findViewById(R.id.ll_teammember_container).getVisibility());
    }
}
