package com.brivolin.app.moudle.scalpel;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.brivolin.app.Backend;
import com.brivolin.app.MainActivity;
import com.brivolin.app.R;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Test helper: opens the screens as the app does and reads what they show. */
final class Screens {

    static final String API = "http://api.medapp.example/api2/";

    private Screens() {
    }

    /** MainActivity once the home tab shows its reply (the six recommended rows laid out). */
    static MainActivity home() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView experts = main.findViewById(R.id.lv_expert);
        Backend.idleUntil(() -> experts.getChildCount() == 6);
        return main;
    }

    /** Taps a department of the home grid and opens the screen the app asked for. */
    static DeptToDiseaseActivity department(MainActivity main, int position) {
        GridView grid = main.findViewById(R.id.gvdept);
        grid.performItemClick(grid.getChildAt(position), position, position);
        DeptToDiseaseActivity screen = open(DeptToDiseaseActivity.class, next(DeptToDiseaseActivity.class));
        Backend.idleFor(0);
        return screen;
    }

    /** A disease's doctors, opened with the extras DeptToDiseaseActivity puts (its test checks them). */
    static DiseaseFindDoctorActivity disease(String id, String name) {
        return open(DiseaseFindDoctorActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                DiseaseFindDoctorActivity.class).putExtra("diseaseId", id).putExtra("diseaseName", name)
                .putExtra("diseaseHeadUrl", API + "diseasehead/").putExtra("doctorUrl", API + "doctors?disease="));
    }

    /** The next activity the app started; it must be of the given class. */
    static Intent next(Class<? extends Activity> cls) {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        return intent;
    }

    static <T extends Activity> T open(Class<T> cls, Intent intent) {
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
    }

    static void click(View root, int id) {
        root.findViewById(id).performClick();
    }

    static int shownRes(Drawable drawable) {
        return shadowOf(drawable).getCreatedFromResId();
    }

    /** One frame as a device's screen draws it: Ion starts loading an ImageView's photo when it is first drawn. */
    static void drawFrame(Activity activity) {
        View window = activity.getWindow().getDecorView();
        window.draw(new Canvas(Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888)));
    }

    /** Ion's drawable holds the placeholder in layer 0 and the loaded photo in layer 1. */
    static boolean photoLoaded(ImageView view) {
        Drawable drawable = view.getDrawable();
        Drawable photo = drawable instanceof LayerDrawable ? ((LayerDrawable) drawable).findDrawableByLayerId(1) : null;
        return photo instanceof BitmapDrawable && ((BitmapDrawable) photo).getBitmap() != null;
    }

    static int placeholder(ImageView view) {
        return shownRes(((LayerDrawable) view.getDrawable()).findDrawableByLayerId(0));
    }
}
