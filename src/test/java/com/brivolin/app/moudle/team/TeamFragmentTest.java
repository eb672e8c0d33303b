/*
 * Robolectric tests of MainActivity's team tab: its rows, the area and department popups,
 * pull-to-refresh and pull-up paging, the object cache under TeamFragment, and the refresh flag.
 * Because setUp logs Ion requests under tag ion, teamQueries can recover, in order, the query
 * string of each team-list request, and several tests assert that sequence to prove which page and
 * filters were asked for. openTab taps rb2 and waits for the three default teams. pullUp drags
 * upward at the list's end, waits for the load indicator to hide and for the no-more-data toast,
 * and checks that the rows stay. Each test starts from an empty cached list and a MainActivity
 * idled 100 ms.
 */
package com.brivolin.app.moudle.team;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.brivolin.app.Backend;
import com.brivolin.app.MainActivity;
import com.brivolin.app.R;
import com.brivolin.app.moudle.team.bean.TeamEntity;
import com.brivolin.app.utils.CommonUtils;
import com.brivolin.app.utils.Constants;
import com.dorlator.framework.utils.Utils;
import com.google.gson.Gson;
import com.koushikdutta.ion.Ion;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TeamFragmentTest {

    /**
     * The default first page, in row order; waits compare names() to it with equals, so order
     * matters.
     */
    private static final List<String> BEIJING = Arrays.asList("王建国普外科团队", "孙立脊柱外科团队", "郑强小儿外科团队");

    private MainActivity activity;

    @Before
    public void setUp() throws Exception {
        Backend.start();
        // Ion logs each request's address: the test reads the team-list addresses from it
        Ion.getDefault(RuntimeEnvironment.getApplication()).configure().setLogging("ion", Log.DEBUG);
        // the cache folder is fixed when SystemConfig loads, so it outlives one test
        Utils.saveDataToCache("TeamFragment", new ArrayList<TeamEntity>());
        // Built after the cache is emptied, so the tab's first view shows no leftover teams.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Backend.idleFor(100);
    }

    private ListView openTab() {
        ((RadioButton) activity.findViewById(R.id.rb2)).performClick();
        Backend.idleUntil(() -> BEIJING.equals(names()));
        return activity.findViewById(R.id.team_list);
    }

    /**
     * Returns null while the tab's view does not exist yet, so waits can run before the tab is
     * made.
     */
    private List<String> names() {
        ListView list = activity.findViewById(R.id.team_list);
        return list == null ? null : texts(list, R.id.tv_name);
    }

    private static List<String> texts(ListView list, int id) {
        List<String> out = new ArrayList<String>();
        ListAdapter adapter = list.getAdapter();
        // Reads every adapter position through getView, so rows off screen count too; a null
        // adapter gives an empty list.
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            out.add(((TextView) adapter.getView(i, null, list).findViewById(id)).getText().toString());
        }
        return out;
    }

    @SuppressWarnings("unchecked")
    private static List<String> cached() throws Exception {
        List<String> out = new ArrayList<String>();
        for (TeamEntity t : (List<TeamEntity>) Utils.getDataFromCache("TeamFragment")) {
            out.add(t.getName());
        }
        return out;
    }

    /** the queries of the team-list requests, in order */
    private static List<String> teamQueries() {
        List<String> out = new ArrayList<String>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("ion")) {
            // Keeps only log lines whose message contains /appnav2? and ends in ': Executing
            // request.'. The cut starts 20 characters after '/appnav2?os=android&', which is
            // exactly that marker's length, and ends at the last ': Executing', so
            // '…/appnav2?os=android&city=1&page=2: Executing request.' yields 'city=1&page=2'.
            if (item.msg.contains("/appnav2?") && item.msg.endsWith(": Executing request.")) {
                out.add(item.msg.substring(item.msg.indexOf("/appnav2?os=android&") + 20, item.msg.lastIndexOf(": Executing")));
            }
        }
        return out;
    }

    private void drag(float fromY, float toY) {
        View v = activity.findViewById(R.id.refresh_lv_team);
        long t = SystemClock.uptimeMillis();
        // Four events at x = 100, 10 ms apart: down at fromY, moves to the midpoint and to toY,
        // then up. A drag from 300 to 50 pulls up to load more, and one from 50 to 300 pulls down
        // to refresh.
        float[] ys = {fromY, (fromY + toY) / 2, toY, toY};
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        for (int i = 0; i < 4; i++) {
            v.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, actions[i], 100, ys[i], 0));
        }
    }

    private void awaitIndicator(int progressId) {
        View progress = activity.findViewById(progressId);
        // The indicator must be visible right after the drag; the wait then ends once it is
        // hidden.
        assertEquals(View.VISIBLE, progress.getVisibility());
        Backend.idleUntil(() -> progress.getVisibility() != View.VISIBLE);
    }

    /**
     * lv_city is opened from ll_area and every other id from ll_dept; the list is taken from the
     * latest popup's content view.
     */
    private ListView popupList(int listId) {
        ((View) activity.findViewById(listId == R.id.lv_city ? R.id.ll_area : R.id.ll_dept)).performClick();
        PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        return pop.getContentView().findViewById(listId);
    }

    private void pick(ListView list, int position) {
        // The clicked view comes from getView rather than the layout, so rows that are not laid
        // out can be picked.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }

    private void awaitToast(int before) {
        // before is the toast count taken before the action, so an earlier identical toast cannot
        // satisfy the wait.
        Backend.idleUntil(() -> ShadowToast.shownToastCount() > before);
        assertEquals("没有更多数据！", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void teamTabListsTeamsAndOpensTeamDetail() throws Exception {
        ListView list = openTab();
        assertEquals("团队", ((TextView) activity.findViewById(R.id.lab_title)).getText().toString());
        assertEquals("北京", ((TextView) activity.findViewById(R.id.tv_area)).getText().toString());
        assertEquals("全部", ((TextView) activity.findViewById(R.id.tv_dept)).getText().toString());
        assertEquals("北京仁和医院", texts(list, R.id.tv_hospital).get(0));
        assertEquals("微创解除病痛", texts(list, R.id.tv_slogan).get(0));
        assertEquals(BEIJING, cached());
        ImageView photo = list.getChildAt(0).findViewById(R.id.iv_ico);
        Canvas canvas = new Canvas(Bitmap.createBitmap(60, 60, Bitmap.Config.ARGB_8888));
        // The placeholder's intrinsic width marks the unloaded state. Drawing into a 60×60 canvas
        // repeats until the width differs, that is, until Ion has swapped in the photo.
        int placeholder = activity.getResources().getDrawable(R.drawable.default_doctor).getIntrinsicWidth();
        // Ion loads the photo (a 96 px square from the stand-in, scaled to the view) when it is first drawn
        Backend.idleUntil(() -> {
            photo.draw(canvas);
            return photo.getDrawable().getIntrinsicWidth() != placeholder;
        });

        // Row 1's tap must start TeamDetailActivity with that team's name as the title and its
        // detail address.
        list.performItemClick(list.getChildAt(1), 1, 1);
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(TeamDetailActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("孙立脊柱外科团队", next.getStringExtra("parm_page_title"));
        assertEquals("http://api.medapp.example/api2/team/2", next.getStringExtra("parm_action_url"));
    }

    @Test
    public void pullsAndPopupsPageAndRefilterFromPageOne() throws Exception {
        ListView list = openTab();
        pullUp(list);

        ListView depts = popupList(R.id.lv_dept);
        // Eight department entries, with position 0 unfiltered; position 2 narrows the list to one
        // team.
        assertEquals(Arrays.asList("全部", "外科", "骨科", "妇产科", "眼科", "口腔科", "小儿外科", "其他"), texts(depts, R.id.tv_city));
        pick(depts, 2);
        Backend.idleUntil(() -> Arrays.asList("孙立脊柱外科团队").equals(names()));
        assertEquals("骨科", ((TextView) activity.findViewById(R.id.tv_dept)).getText().toString());
        pullUp(list);
        // Scrolled to the top so that the downward drag refreshes instead of paging.
        list.setSelection(0);
        Backend.idleFor(0);
        drag(50, 300);
        awaitIndicator(R.id.pull_to_refresh_progress);
        pullUp(list);

        ListView cities = popupList(R.id.lv_city);
        // The province buttons sit in the popup beside the city list; clicking the second replaces
        // the cities with that province's.
        RadioGroup provinces = ((View) cities.getParent()).findViewById(R.id.rg_province);
        assertEquals(2, provinces.getChildCount());
        assertEquals("北京市", ((RadioButton) provinces.getChildAt(0)).getText().toString());
        assertEquals(Arrays.asList("北京"), texts(cities, R.id.tv_city));
        provinces.getChildAt(1).performClick();
        assertEquals("广东省", ((RadioButton) provinces.getChildAt(1)).getText().toString());
        assertEquals(Arrays.asList("广州"), texts(cities, R.id.tv_city));
        int toasts = ShadowToast.shownToastCount();
        pick(cities, 0);
        // 广州 has no 骨科 team: the empty first page clears the list and leaves the cache
        awaitToast(toasts);
        assertEquals("广州", ((TextView) activity.findViewById(R.id.tv_area)).getText().toString());
        assertEquals(0, list.getAdapter().getCount());
        assertEquals(Arrays.asList("孙立脊柱外科团队"), cached());

        pick(popupList(R.id.lv_dept), 0);
        Backend.idleUntil(() -> Arrays.asList("黄海心脏外科团队").equals(names()));
        // A non-empty first page replaces the cache.
        assertEquals(Arrays.asList("黄海心脏外科团队"), cached());
        // In order: page 1 and an empty page 2 for city 1; department 2 adds cate=2 and restarts
        // at page 1, and its pull-up asks for page 2; the refresh asks for page 1 again and the
        // next pull-up for page 2; the second province's city gives city=4 at page 1; department 0
        // drops cate.
        assertEquals(Arrays.asList("city=1&page=1", "city=1&page=2", "city=1&cate=2&page=1", "city=1&cate=2&page=2",
                "city=1&cate=2&page=1", "city=1&cate=2&page=2", "city=4&cate=2&page=1", "city=4&page=1"),
                teamQueries());
    }

    @Test
    public void emptyLoadMoreAsksForTheSamePageNextTime() {
        ListView list = openTab();
        pullUp(list);
        pullUp(list);
        // An empty page-2 reply leaves the page counter unchanged, so the second pull-up asks for
        // page 2 again instead of page 3.
        assertEquals(Arrays.asList("city=1&page=1", "city=1&page=2", "city=1&page=2"), teamQueries());
    }

    /** pull up at the list's end: the next page is empty, the rows stay */
    private void pullUp(ListView list) {
        // Names are captured before the drag and compared after it, which shows that the empty
        // page appended nothing.
        List<String> rows = names();
        // Selecting the last row scrolls to the list's end, where an upward drag loads the next
        // page.
        list.setSelection(list.getCount() - 1);
        Backend.idleFor(0);
        int toasts = ShadowToast.shownToastCount();
        drag(300, 50);
        awaitIndicator(R.id.pull_to_load_progress);
        awaitToast(toasts);
        assertEquals(rows, names());
    }

    @Test
    public void cachedPageShowsFirstAndAreaWaitsForProvinces() throws Exception {
        // A cached team with only a name set, so that its row can be told apart from the reply's
        // rows.
        TeamEntity old = new Gson().fromJson("{\"name\":\"旧团队\"}", TeamEntity.class);
        Utils.saveDataToCache("TeamFragment", new ArrayList<TeamEntity>(Arrays.asList(old)));
        ((RadioButton) activity.findViewById(R.id.rb2)).performClick();
        // stop right after the tab's view is made, before any reply is handled
        while (activity.findViewById(R.id.team_list) == null) {
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
        // At this point the rows are exactly the one cached team.
        assertEquals(Arrays.asList("旧团队"), names());
        activity.findViewById(R.id.ll_area).performClick();
        // Before the province data arrives, tapping the area row only toasts and opens no popup.
        assertEquals("数据加载未完成！", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow());
        Backend.idleUntil(() -> BEIJING.equals(names()));
        // The reply replaces the old cached team.
        assertEquals(BEIJING, cached());
    }

    @Test
    public void refreshFlagDecidesWhetherTheTabReloadsItsFirstPage() {
        ListView list = openTab();
        ListAdapter first = list.getAdapter();
        // With the flag false, returning from rb1 must reuse the same adapter and send no request,
        // which leaves two queries: page 1 and the pull-up.
        assertFalse(Constants.IS_TEAM_NEAD_REFRESH);
        pullUp(list);
        ((RadioButton) activity.findViewById(R.id.rb1)).performClick();
        Backend.idleFor(0);
        assertSame(first, openTab().getAdapter());
        assertEquals(2, teamQueries().size());

        // After initRefreshState the tab reloads on return: a new adapter, a third query for page
        // 1 of city 1, and the flag is false again once that load ends.
        CommonUtils.initRefreshState();
        ((RadioButton) activity.findViewById(R.id.rb1)).performClick();
        Backend.idleFor(0);
        assertNotSame(first, openTab().getAdapter());
        Backend.idleUntil(() -> teamQueries().size() == 3);
        assertEquals("city=1&page=1", teamQueries().get(2));
        Backend.idleUntil(() -> !Constants.IS_TEAM_NEAD_REFRESH);
    }
}
