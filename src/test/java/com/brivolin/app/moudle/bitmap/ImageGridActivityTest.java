/*
 * Runs the photo picker and photo viewer that CreateOrderActivity opens, using ten images from
 * DeviceImages and the Session helpers to tap the form, fetch started intents and read shown
 * widths. The chosen images live in the BimpTempHelper singleton. The picker and viewer change it,
 * and the form reads it when it gets their results, so each test hands the result to the form by
 * hand.
 */
package com.brivolin.app.moudle.bitmap;

import static com.brivolin.app.moudle.order.Session.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.GridView;
import android.widget.ImageView;

import com.brivolin.app.Backend;
import com.brivolin.app.R;
import com.brivolin.app.moudle.order.CreateOrderActivity;
import com.brivolin.app.moudle.order.Session;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ImageGridActivityTest {

    private List<String> images;
    private CreateOrderActivity form;

    @Before
    public void setUp() throws Exception {
        // The selection is a singleton shared by all these activities, so it is emptied before
        // each test.
        BimpTempHelper.getInstance().clearData();
        images = DeviceImages.add(10);
        form = Robolectric.buildActivity(CreateOrderActivity.class).setup().get();
        // Tapping cell 0 of the empty form starts the picker whose intent the tests fetch.
        Session.tap(form, 0);
    }

    @Test
    public void pickerTicksAtMostNineAndTheFormShowsThemWithoutAddTile() {
        Intent intent = Session.started(ImageGridActivity.class);
        ImageGridActivity picker = Robolectric.buildActivity(ImageGridActivity.class, intent).setup().get();
        GridView all = picker.findViewById(R.id.gridview);
        assertEquals(10, all.getAdapter().getCount());
        // Ten taps against a limit of nine: the tenth is refused with a toast and the count stays
        // at nine.
        for (int i = 0; i < 10; i++) {
            all.performItemClick(null, i, i);
        }
        assertEquals("最多选择9张图片", ShadowToast.getTextOfLatestToast());
        assertEquals("完成(9)", text(picker.findViewById(R.id.bt)));
        ImageView ticked = all.getAdapter().getView(0, null, all).findViewById(R.id.isselected);
        ImageView unticked = all.getAdapter().getView(9, null, all).findViewById(R.id.isselected);
        assertEquals(R.drawable.photo_select, shadowOf(ticked.getDrawable()).getCreatedFromResId());
        assertEquals(R.drawable.photo_unselect, shadowOf(unticked.getDrawable()).getCreatedFromResId());
        // Unticking image 0 frees a slot that image 9 then takes, so the count is still nine but
        // image 9 is now the last chosen.
        all.performItemClick(null, 0, 0);
        all.performItemClick(null, 9, 9);
        assertEquals("完成(9)", text(picker.findViewById(R.id.bt)));
        picker.findViewById(R.id.bt).performClick();
        // Robolectric does not pass results between separately built activities, so the form
        // receives the picker's result directly.
        shadowOf(form).receiveResult(intent, Activity.RESULT_OK, null);

        GridView grid = form.findViewById(R.id.noScrollgridview);
        // Nine chosen images fill the grid, leaving no add tile.
        assertEquals(9, grid.getAdapter().getCount());
        assertEquals(images.get(9), BimpTempHelper.getInstance().getImageItemsChoosend().get(8).imagePath);
        Backend.idleFor(0);
        // all three rows are laid out, and each cell shows its file (image i is 40 + i wide)
        assertEquals(9, grid.getChildCount());
        assertEquals(49, Session.shownWidth(grid.getChildAt(8).findViewById(R.id.blum_image)));
    }

    @Test
    public void photoViewShowsTheImageAndDeletesIt() {
        // Picks images 3 and 5; cell 1 then holds image 5, so the viewer opens at index 1 and
        // shows a 45 px wide image.
        Session.pick(form, 3, 5);
        Session.tap(form, 1);
        Intent intent = Session.started(PhotoActivity.class);
        assertEquals(1, intent.getIntExtra("ID", -1));
        PhotoActivity photo = Robolectric.buildActivity(PhotoActivity.class, intent).setup().get();
        assertEquals(45, Session.shownWidth(photo.findViewById(R.id.viewpager)));
        // The viewer's button deletes the current image and finishes with a result that the form
        // then receives.
        photo.findViewById(R.id.photo_bt_enter).performClick();
        assertTrue(photo.isFinishing());
        shadowOf(form).receiveResult(intent, shadowOf(photo).getResultCode(), null);
        GridView grid = form.findViewById(R.id.noScrollgridview);
        // One image is left, plus the add tile, giving two cells; the remaining image is image 3.
        assertEquals(2, grid.getAdapter().getCount());
        assertEquals(images.get(3), BimpTempHelper.getInstance().getImageItemsChoosend().get(0).imagePath);
    }
}
