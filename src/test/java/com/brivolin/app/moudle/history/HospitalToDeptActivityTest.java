/*
 * Opens HospitalToDeptActivity with intents taken from rows of the hospital tab. It checks the
 * department categories listed, their icons and order, how the department buttons wrap into rows,
 * and what a button starts. categories flattens each list row into one string so a whole screen
 * compares as a single value, and click searches every row for a button by its text. openDept
 * chains HistoryFragmentTest.openHospital, open and click so DeptToDoctorActivityTest can start
 * from a department.
 */
package com.brivolin.app.moudle.history;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.brivolin.app.Backend;
import com.brivolin.app.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** A hospital's department categories, opened from a row of the hospital tab. */
@RunWith(RobolectricTestRunner.class)
public class HospitalToDeptActivityTest {

    /**
     * Icon order used by categories: the printed number is the index in this array, so 外科/1 means
     * the row shows R.drawable.waike, and an icon that is not listed prints -1.
     */
    private static final int[] ICONS = {R.drawable.kouqiang, R.drawable.waike, R.drawable.fuchan, R.drawable.yanke,
            R.drawable.guke, R.drawable.xiaoer, R.drawable.qita};

    private static ListView open(Intent intent) {
        HospitalToDeptActivity activity = Robolectric.buildActivity(HospitalToDeptActivity.class, intent).setup().get();
        ListView list = activity.findViewById(R.id.lv_hospital_dept);
        // The adapter appears only once the hospital's reply has been handled.
        Backend.idleUntil(() -> list.getAdapter() != null);
        return list;
    }

    /** Each category as "name/icon: [buttons of row 1] [row 2]..."; icon = index in ICONS. */
    private static List<String> categories(ListView list) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            // The drawable's shadow gives the resource id it was created from, which is then
            // looked up in ICONS.
            int icon = shadowOf(((ImageView) row.findViewById(R.id.dept_iv)).getDrawable()).getCreatedFromResId();
            StringBuilder s = new StringBuilder(((TextView) row.findViewById(R.id.dept_tv)).getText() + "/"
                    + Arrays.stream(ICONS).boxed().toList().indexOf(icon) + ":");
            // ll_container holds one child per wrapped line of buttons, and each child holds that
            // line's buttons, so each line prints as its own bracketed list.
            ViewGroup rows = row.findViewById(R.id.ll_container);
            for (int r = 0; r < rows.getChildCount(); r++) {
                ViewGroup buttons = (ViewGroup) rows.getChildAt(r);
                List<CharSequence> names = new ArrayList<>();
                for (int b = 0; b < buttons.getChildCount(); b++) {
                    names.add(((TextView) buttons.getChildAt(b)).getText());
                }
                s.append(" ").append(names);
            }
            out.add(s.toString());
        }
        return out;
    }

    /** Clicks the named department button; returns the intent it starts. */
    private static Intent click(ListView list, String dept) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            ViewGroup rows = list.getAdapter().getView(i, null, list).findViewById(R.id.ll_container);
            for (int r = 0; r < rows.getChildCount(); r++) {
                ViewGroup buttons = (ViewGroup) rows.getChildAt(r);
                for (int b = 0; b < buttons.getChildCount(); b++) {
                    // Clicks every button with a matching text, not only the first. If none
                    // matches, the returned intent is whatever start is pending, or null when
                    // there is none.
                    if (dept.contentEquals(((TextView) buttons.getChildAt(b)).getText())) {
                        buttons.getChildAt(b).performClick();
                    }
                }
            }
        }
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** The intent the named department button of the hospital in that tab row starts. */
    static Intent openDept(int hospitalRow, String dept) throws Exception {
        return click(open(HistoryFragmentTest.openHospital(hospitalRow)), dept);
    }

    @Test
    public void categoriesInFixedOrderAndButtonOpensDepartment() throws Exception {
        ListView list = open(HistoryFragmentTest.openHospital(1));
        assertEquals("北京安华医院", ((TextView) list.getRootView().findViewById(R.id.lab_title)).getText().toString());
        // the reply lists 外科, 妇产科, 口腔科
        assertEquals("[口腔科/0: [口腔颌面外科], 外科/1: [肝胆外科, 泌尿外科], 妇产科/2: [妇科, 产科]]",
                categories(list).toString());

        Intent next = click(list, "泌尿外科");
        assertEquals(DeptToDoctorActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("http://api.medapp.example/api2/deptdoctors/202", next.getStringExtra("deptUrl"));
        assertEquals("泌尿外科", next.getStringExtra("facultyName"));
    }

    @Test
    public void otherCategoriesKeepTheOrderAndTheirIcons() throws Exception {
        // the replies list 外科, 骨科, 眼科, 其他 and 小儿外科, 眼科
        assertEquals("[外科/1: [普外科, 胸外科, 神经外科], 眼科/3: [眼底病科], 骨科/4: [脊柱外科, 关节外科], 其他/6: [麻醉科]]",
                categories(open(HistoryFragmentTest.openHospital(0))).toString());
        // Hospital row 2 gets icons 3 and 5, which shows that the icon follows the category and
        // not its position.
        assertEquals("[眼科/3: [小儿眼科], 小儿外科/5: [小儿普外科, 小儿骨科]]",
                categories(open(HistoryFragmentTest.openHospital(2))).toString());
    }

    @Test
    public void buttonsWrapIntoRowsByScreenWidth() throws Exception {
        Intent intent = HistoryFragmentTest.openHospital(0);
        // The qualifiers change before each open, so each newly built activity lays out for that
        // width; the same intent is used both times.
        RuntimeEnvironment.setQualifiers("w600dp");
        assertEquals("外科/1: [普外科, 胸外科, 神经外科]", categories(open(intent)).get(0));
        RuntimeEnvironment.setQualifiers("w200dp");
        // At 200dp the three buttons fall into three separate rows.
        assertEquals("外科/1: [普外科] [胸外科] [神经外科]", categories(open(intent)).get(0));
    }
}
