/*
 * Robolectric tests of the home tab in MainActivity. The first waits for Screens.home, then checks
 * the closed loading dialog, the six department cells with their icons, the first recommended row
 * and the intent its booking button starts, a three-page banner that turns within 3000 ms of
 * looper time, and that the reply is saved in the object cache under CACHE_KEY. The second points
 * Constants.baseURL at an unreachable port, so new activities can only show that cached page. It
 * then empties the cached doctor list to check that the recommendation header hides.
 */
package com.brivolin.app.moudle.scalpel;

import static com.brivolin.app.moudle.scalpel.Screens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;

import com.brivolin.app.Backend;
import com.brivolin.app.MainActivity;
import com.brivolin.app.R;
import com.brivolin.app.moudle.order.CreateOrderActivity;
import com.brivolin.app.moudle.scalpel.bean.ScalpelEntity;
import com.brivolin.app.utils.Constants;
import com.brivolin.app.widget.AdView;
import com.brivolin.app.widget.LoadingDialog;
import com.dorlator.framework.config.SystemConfig;
import com.dorlator.framework.utils.Utils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class ScalpelFragmentTest {

    /**
     * Also the cache's file name inside SystemConfig.CACHE_FILE_OBJECT, which is why setUp and the
     * finally block delete that File, so each test starts with no cached page.
     */
    private static final String CACHE_KEY = "ScalpelFragment";

    @Before
    public void setUp() {
        Backend.start();
        // the cache folder is fixed when SystemConfig loads, so it outlives a single test
        new File(SystemConfig.CACHE_FILE_OBJECT, CACHE_KEY).delete();
    }

    /** A LoadingDialog was shown, and none is showing now. */
    private static boolean loadingClosed() {
        // True only when at least one LoadingDialog was shown and none is still showing. Any open
        // one returns false at once, and no LoadingDialog at all also gives false, so a screen
        // that never opened one fails.
        boolean shown = false;
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog instanceof LoadingDialog) {
                shown = true;
                if (dialog.isShowing()) {
                    return false;
                }
            }
        }
        return shown;
    }

    @Test
    public void homeShowsBannersDepartmentsAndRecommendedThenCachesThePage() throws Exception {
        MainActivity main = Screens.home();
        assertTrue(loadingClosed());

        GridView grid = main.findViewById(R.id.gvdept);
        // Cell i must show names[i] and a drawable created from icons[i]; shownRes compares
        // resource ids, not pixels.
        String[] names = {"外科", "骨科", "妇产科", "小儿外科", "五官科", "内科"};
        int[] icons = {R.drawable.home_waike, R.drawable.home_guke, R.drawable.home_fuchan,
                R.drawable.home_xiaoer, R.drawable.home_wuguan, R.drawable.home_neike};
        for (int i = 0; i < 6; i++) {
            assertEquals(names[i], text(grid.getChildAt(i), R.id.tv_dept));
            assertEquals(icons[i], Screens.shownRes(((ImageView) grid.getChildAt(i).findViewById(R.id.iv_dpet)).getDrawable()));
        }

        assertEquals(View.VISIBLE, main.findViewById(R.id.today_recom).getVisibility());
        View row = ((ListView) main.findViewById(R.id.lv_expert)).getChildAt(0);
        assertEquals("王建国", text(row, R.id.tv_expert_name));
        assertEquals("普外科", text(row, R.id.tv_expert_dept));
        assertEquals("主任医师/教授", text(row, R.id.tv_expert_position));
        assertEquals("北京仁和医院", text(row, R.id.tv_expert_hospital));
        assertEquals("推荐理由：完成腹腔镜手术逾万例", text(row, R.id.tv_reason));
        ImageView photo = row.findViewById(R.id.iv_expert);
        // Before the photo loads, Ion's layered drawable holds default_doctor in layer 0, which
        // Screens.placeholder reads.
        assertEquals(R.drawable.default_doctor, Screens.placeholder(photo));
        Screens.click(row, R.id.btn_order);
        // Screens.next fails unless CreateOrderActivity was started, and the row's doctor id must
        // travel as parm_doctor_id.
        assertEquals("1", Screens.next(CreateOrderActivity.class).getStringExtra("parm_doctor_id"));

        ViewPager pager = (ViewPager) ((AdView) main.findViewById(R.id.advice_viewpager)).getChildAt(0);
        assertEquals(3, pager.getAdapter().getCount());
        ImageView banner = (ImageView) pager.getChildAt(0);
        // Ion starts a photo only when its ImageView is drawn, so one frame is drawn before
        // waiting for both bitmaps.
        Screens.drawFrame(main);
        Backend.idleUntil(() -> Screens.photoLoaded(banner) && Screens.photoLoaded(photo));
        assertEquals(0, pager.getCurrentItem());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
        assertEquals(1, pager.getCurrentItem());

        ScalpelEntity cached = (ScalpelEntity) Utils.getDataFromCache(CACHE_KEY);
        assertEquals(6, cached.getDisNavs().size());
    }

    @Test
    public void nextStartShowsTheCachedPageAtOnceAndRecommendedOnlyWithDoctors() throws Exception {
        Screens.home();
        String baseURL = Constants.baseURL;
        // Loopback port 1 refuses connections, so every request now fails; baseURL is static,
        // hence the restore in finally.
        Constants.baseURL = "http://127.0.0.1:1/api2/"; // the server can't be reached now
        try {
            // The counts are read right after setup with no idling, so the six departments and six
            // doctors come from the cache.
            MainActivity second = Robolectric.buildActivity(MainActivity.class).setup().get();
            assertEquals(6, ((GridView) second.findViewById(R.id.gvdept)).getAdapter().getCount());
            assertEquals(6, ((ListView) second.findViewById(R.id.lv_expert)).getAdapter().getCount());
            assertEquals(View.VISIBLE, second.findViewById(R.id.today_recom).getVisibility());
            Backend.idleUntil(ScalpelFragmentTest::loadingClosed); // the failed request closes it
            assertTrue(((RadioButton) Screens.department(second, 1).findViewById(R.id.myRadioButton2)).isChecked());

            // The cached entity is edited and saved back. With the server unreachable, no reply
            // overwrites it before third is built.
            ScalpelEntity cached = (ScalpelEntity) Utils.getDataFromCache(CACHE_KEY);
            cached.getDoctors().clear();
            Utils.saveDataToCache(CACHE_KEY, cached);
            MainActivity third = Robolectric.buildActivity(MainActivity.class).setup().get();
            assertEquals(6, ((GridView) third.findViewById(R.id.gvdept)).getAdapter().getCount());
            // With no cached doctors, today_recom is GONE while the grid keeps its six cells.
            assertEquals(View.GONE, third.findViewById(R.id.today_recom).getVisibility());
        } finally {
            Constants.baseURL = baseURL;
            new File(SystemConfig.CACHE_FILE_OBJECT, CACHE_KEY).delete(); // not the page the server gives
        }
    }
}
