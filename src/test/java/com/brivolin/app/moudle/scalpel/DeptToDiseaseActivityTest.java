/*
 * Tests the department screen opened from the home page through Screens.department. It shows an
 * expandable list of sub-categories and their diseases, with one radio button for each department.
 * department must run first because it sets the list field, and row reads laid-out children by
 * flat position, so groups and expanded diseases share one numbering. The tests check group arrows
 * and expansion, a disease opening its doctor list, and every department selecting and switching
 * through its radio button.
 */
package com.brivolin.app.moudle.scalpel;

import static com.brivolin.app.moudle.scalpel.Screens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.brivolin.app.Backend;
import com.brivolin.app.MainActivity;
import com.brivolin.app.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DeptToDiseaseActivityTest {

    private MainActivity main;
    private ExpandableListView list;

    @Before
    public void setUp() {
        Backend.start();
        main = Screens.home();
    }

    private DeptToDiseaseActivity department(int position) {
        DeptToDiseaseActivity screen = Screens.department(main, position);
        list = screen.findViewById(R.id.main_expandablelistview);
        return screen;
    }

    private View row(int position) {
        // Idling first lets the list lay out again after a click or a department switch, so
        // getChildAt reflects the current rows.
        Backend.idleFor(0);
        return list.getChildAt(position);
    }

    private String group(int position) {
        return text(row(position), R.id.parent_textview);
    }

    private String disease(int position) {
        // Disease rows are TextViews themselves, while group rows hold their name in
        // parent_textview.
        return ((TextView) row(position)).getText().toString();
    }

    private int arrow(int position) {
        return Screens.shownRes(((ImageView) row(position).findViewById(R.id.parent_iv)).getDrawable());
    }

    @Test
    public void departmentShowsItsSubCategoriesAndADiseaseOpensItsDoctors() {
        DeptToDiseaseActivity screen = department(1);
        assertEquals("按疾病找名医", text(screen, R.id.lab_title));
        assertTrue(((RadioButton) screen.findViewById(R.id.myRadioButton2)).isChecked());
        assertEquals("脊柱", group(0));
        // Group 0 starts expanded with a down arrow; group 3 starts collapsed with an up arrow.
        assertEquals(R.drawable.arrow_down, arrow(0));
        assertEquals("腰椎间盘突出", disease(1));
        assertEquals("颈椎病", disease(2));
        assertEquals("关节", group(3));
        assertEquals(R.drawable.arrow_up, arrow(3));
        // Clicking row 3 expands that group, which turns its arrow down and places its first
        // disease at flat position 4.
        list.performItemClick(row(3), 3, 1);
        assertEquals(R.drawable.arrow_down, arrow(3));
        assertEquals("膝关节骨关节炎", disease(4));

        Screens.click(screen, R.id.myRadioButton3);
        assertEquals("妇科", group(0));
        assertEquals("产科", group(3));
        // Row 1 is the first disease under 妇科; its click sends the id, name and two addresses
        // built on Screens.API.
        list.performItemClick(row(1), 1, 0);
        Intent doctors = Screens.next(DiseaseFindDoctorActivity.class);
        assertEquals("11", doctors.getStringExtra("diseaseId"));
        assertEquals("子宫肌瘤", doctors.getStringExtra("diseaseName"));
        assertEquals(Screens.API + "diseasehead/", doctors.getStringExtra("diseaseHeadUrl"));
        assertEquals(Screens.API + "doctors?disease=", doctors.getStringExtra("doctorUrl"));
        Screens.click(screen, R.id.back_view);
        assertTrue(screen.isFinishing());
    }

    @Test
    public void eachDepartmentNameMapsToItsRadioButtonBothWays() {
        int[] buttons = {R.id.myRadioButton1, R.id.myRadioButton2, R.id.myRadioButton3,
                R.id.myRadioButton4, R.id.myRadioButton5, R.id.myRadioButton6};
        String[] firstSub = {"普外科", "脊柱", "妇科", "小儿普外", "眼科", "心血管"}; // as in data.json
        for (int i = 0; i < 6; i++) {
            DeptToDiseaseActivity screen = department(i);
            assertTrue(((RadioButton) screen.findViewById(buttons[i])).isChecked());
            assertEquals(firstSub[i], group(0));
            // The modulo wraps the last department back to the first: for i = 5, other is 0.
            int other = (i + 1) % 6;
            Screens.click(screen, buttons[other]);
            assertEquals(firstSub[other], group(0));
        }
    }
}
