/*
 * Checks the hospital tab of MainActivity against the backend: the cached page shown at start, the
 * fresh page that replaces it, row clicks that open a hospital, pull gestures that load another
 * page or page one, and the area and department popups that refilter the list. setUp starts the
 * backend, resets the shared cache entry and opens the tab, while start reopens MainActivity and
 * switches to the tab so the fragment exists before its replies arrive. Assertions read the
 * hospital names the adapter builds, after Backend.idleUntil has reached the expected state.
 * openHospital lets the other history tests reach a hospital's intent.
 */
package com.brivolin.app.moudle.history;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.brivolin.app.Backend;
import com.brivolin.app.MainActivity;
import com.brivolin.app.R;
import com.brivolin.app.entity.HospitalEntity;
import com.brivolin.app.utils.CommonUtils;
import com.brivolin.app.utils.Constants;
import com.dorlator.framework.utils.Utils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** The hospital tab (rb3) of the main window against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class HistoryFragmentTest {

    private MainActivity main;
    private ListView list;

    @Before
    public void setUp() throws Exception {
        Backend.start();
        // the cache folder outlives a test: start each with an empty cached page
        Utils.saveDataToCache("HistoryFragment", new ArrayList<HospitalEntity>());
        start();
    }

    private void start() {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // the tab's fragment is made at once; its replies wait for the looper
        ((RadioButton) main.findViewById(R.id.rb3)).performClick();
        // Commits the tab's fragment transaction now, so the list view exists when it is looked up
        // on the next line.
        main.getFragmentManager().executePendingTransactions();
        list = main.findViewById(R.id.mActual_lv_hospital);
    }

    /** The intent a row of the hospital tab starts. */
    static Intent openHospital(int row) throws Exception {
        // Builds its own instance and calls setUp by hand, because it is called from other test
        // classes where JUnit has not prepared this one.
        HistoryFragmentTest t = new HistoryFragmentTest();
        t.setUp();
        // Waits for the three-row fresh page so that a row index picks a known hospital.
        Backend.idleUntil(() -> t.names().size() == 3);
        // The view argument is null; the position and id are both the row index.
        t.list.performItemClick(null, row, row);
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /**
     * Builds each row through the adapter instead of reading the list's children, so it needs no
     * layout pass; the names come back in shown order.
     */
    private List<String> names() {
        List<String> out = new ArrayList<>();
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            out.add(((TextView) adapter.getView(i, null, list).findViewById(R.id.tv_hospital_name)).getText().toString());
        }
        return out;
    }

    @Test
    public void cachedPageThenFreshOneAndRowOpensHospital() throws Exception {
        Backend.idleUntil(() -> names().size() == 3); // this start has written its page
        List<HospitalEntity> old = new Gson().fromJson("[{\"id\":\"9\",\"name\":\"旧医院\"}]",
                new TypeToken<ArrayList<HospitalEntity>>() { }.getType());
        // Overwrites the cache with a one-hospital page so the next start has something to show
        // before its reply arrives.
        Utils.saveDataToCache("HistoryFragment", old);
        start(); // the next start
        // The cached page is on screen before any reply has been handled.
        assertEquals("[旧医院]", names().toString());
        Backend.idleUntil(() -> !names().contains("旧医院"));
        assertEquals("[北京仁和医院, 北京安华医院, 北京康宁儿童医院]", names().toString());
        // The fresh page also replaced the cache entry, which now holds three hospitals.
        assertEquals(3, ((List<?>) Utils.getDataFromCache("HistoryFragment")).size());

        list.performItemClick(null, 1, 1);
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(HospitalToDeptActivity.class.getName(), next.getComponent().getClassName());
        HospitalEntity hospital = (HospitalEntity) next.getSerializableExtra("hospitalEntity");
        assertEquals("2 北京安华医院", hospital.getId() + " " + hospital.getName());
        assertEquals("http://api.medapp.example/api2/hospital/", next.getStringExtra("hospitalViewUrl"));
    }

    /**
     * Sends a down, a move and an up with the same timestamps. A positive dy drags down and
     * expects the refresh header's progress, and a negative dy drags up and expects the load
     * footer's progress. It then asserts the progress shows and waits until it hides, which marks
     * the reply as handled.
     */
    private void pull(float dy) {
        View refresh = main.findViewById(R.id.refresh_lv_hospital);
        long t = SystemClock.uptimeMillis();
        refresh.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 200, 0));
        refresh.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100, 200 + dy, 0));
        refresh.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 100, 200 + dy, 0));
        int progress = dy > 0 ? R.id.pull_to_refresh_progress : R.id.pull_to_load_progress;
        assertEquals(View.VISIBLE, main.findViewById(progress).getVisibility());
        Backend.idleUntil(() -> main.findViewById(progress).getVisibility() != View.VISIBLE);
    }

    private PopupWindow popup(int button) {
        main.findViewById(button).performClick();
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    /**
     * Picks the province by radio button index and the city by list position. Picking must close
     * the popup, and the helper waits until the names equal exactly the expected list, in order.
     */
    private void pickCity(int province, int city, String... expected) {
        PopupWindow pop = popup(R.id.ll_area);
        RadioGroup provinces = pop.getContentView().findViewById(R.id.rg_province);
        ((RadioButton) provinces.getChildAt(province)).performClick();
        ListView cities = pop.getContentView().findViewById(R.id.lv_city);
        cities.performItemClick(null, city, city);
        assertFalse(pop.isShowing());
        Backend.idleUntil(() -> names().equals(List.of(expected)));
    }

    @Test
    public void popupsRefilterFromPageOneAndPullsPage() {
        Backend.idleUntil(() -> names().size() == 3);
        // Counts the toasts before the pull so that exactly one new toast can be asserted.
        int toasts = ShadowToast.shownToastCount();
        pull(-400); // page 2 is empty: the toast, the rows stay
        assertEquals(toasts + 1, ShadowToast.shownToastCount());
        assertEquals("没有更多数据！", ShadowToast.getTextOfLatestToast());
        assertEquals(3, names().size());

        RadioGroup provinces = popup(R.id.ll_area).getContentView().findViewById(R.id.rg_province);
        assertEquals("北京市 江苏省 广东省", ((TextView) provinces.getChildAt(0)).getText() + " "
                + ((TextView) provinces.getChildAt(1)).getText() + " " + ((TextView) provinces.getChildAt(2)).getText());
        pickCity(1, 0, "南京明德医院"); // 江苏省/南京, from page 1 again
        assertEquals("南京", ((TextView) main.findViewById(R.id.tv_area)).getText().toString());

        PopupWindow pop = popup(R.id.ll_dept);
        ListView depts = pop.getContentView().findViewById(R.id.lv_dept);
        // Eight departments are offered; position 4 is the one picked below.
        assertEquals(8, depts.getAdapter().getCount());
        depts.performItemClick(null, 4, 4); // 眼科: 南京 has none, the empty first page clears the list
        Backend.idleUntil(() -> names().isEmpty());
        assertEquals("眼科", ((TextView) main.findViewById(R.id.tv_dept)).getText().toString());
        assertEquals("没有更多数据！", ShadowToast.getTextOfLatestToast());

        pickCity(0, 0, "北京仁和医院", "北京康宁儿童医院"); // 北京 keeps 眼科
        pull(-400);
        pull(400); // back to page 1 (page 3 would clear the list)
        assertEquals(List.of("北京仁和医院", "北京康宁儿童医院"), names());
    }

    @Test
    public void flaggedReloadAsksForPageOneAgain() {
        Backend.idleUntil(() -> names().size() == 3);
        pull(-400); // page 2 is empty: the rows stay
        CommonUtils.initRefreshState(); // Home key: the tab reloads its first page when shown again
        ((RadioButton) main.findViewById(R.id.rb1)).performClick();
        main.getFragmentManager().executePendingTransactions();
        ((RadioButton) main.findViewById(R.id.rb3)).performClick();
        main.getFragmentManager().executePendingTransactions();
        // Reads the list again after switching tabs, so the checks use the view now on screen.
        list = main.findViewById(R.id.mActual_lv_hospital);
        // The flag clears once the reload is handled, so it serves as the wait condition; three
        // rows show that page one replaced the list.
        Backend.idleUntil(() -> !Constants.IS__HOSPITAL_NEAD_REFRESH);
        assertEquals(3, names().size());
    }
}
