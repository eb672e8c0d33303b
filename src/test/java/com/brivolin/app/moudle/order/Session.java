package com.brivolin.app.moudle.order;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.brivolin.app.Backend;
import com.brivolin.app.MainActivity;
import com.brivolin.app.R;
import com.brivolin.app.moudle.bitmap.ImageGridActivity;
import com.brivolin.app.moudle.personal.LoginActivityTest;
import com.brivolin.app.utils.CommonUtils;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;
import java.util.concurrent.atomic.AtomicReference;

/** Test helper: logs in through LoginActivity (LoginActivityTest's helpers) and drives the booking screens. */
public final class Session {

    private Session() {
    }

    public static void login(String mobile) {
        if (CommonUtils.getLoginUrl(RuntimeEnvironment.getApplication()) == null) {
            LoginActivityTest.dataCheck();
        }
        LoginActivityTest.logIn(LoginActivityTest.open(), mobile);
    }

    /** The next started activity of that class (others, like the splash's MainActivity, are skipped). */
    public static Intent started(Class<? extends Activity> cls) {
        AtomicReference<Intent> found = new AtomicReference<Intent>();
        Backend.idleUntil(() -> {
            for (Intent next; found.get() == null
                    && (next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
                if (cls.getName().equals(next.getComponent().getClassName())) {
                    found.set(next);
                }
            }
            return found.get() != null;
        });
        return found.get();
    }

    public static <T extends Activity> ActivityController<T> open(Class<T> cls) {
        return Robolectric.buildActivity(cls, started(cls)).setup();
    }

    /** The booking form opened by the home tab's first recommended doctor's 预约 button. */
    public static ActivityController<CreateOrderActivity> doctorForm() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView experts = main.findViewById(R.id.lv_expert);
        Backend.idleUntil(() -> experts.getAdapter() != null && experts.getAdapter().getCount() > 0);
        experts.getAdapter().getView(0, null, experts).findViewById(R.id.btn_order).performClick();
        return open(CreateOrderActivity.class);
    }

    /** Books that doctor with the device images at those places; returns the order list it opens. */
    public static ActivityController<OrderListActivity> book(int... places) {
        ActivityController<CreateOrderActivity> form = doctorForm();
        if (places.length > 0) {
            tap(form.get(), 0);
            pick(form.get(), places);
        }
        fill(form.get(), "李四", "体表肿物", "左肩肿物");
        date(form.get(), R.id.rl_start_date, 2);
        date(form.get(), R.id.rl_end_date, 30);
        form.get().onDataCommit(null);
        confirm();
        ActivityController<OrderListActivity> list = open(OrderListActivity.class);
        form.pause().stop().destroy();
        return list;
    }

    public static void tap(Activity screen, int cell) {
        ((GridView) screen.findViewById(R.id.noScrollgridview)).performItemClick(null, cell, cell);
    }

    /** In the picker the screen has just opened, ticks the images at those places and hands the result back. */
    public static void pick(Activity screen, int... places) {
        Intent intent = started(ImageGridActivity.class);
        ImageGridActivity picker = Robolectric.buildActivity(ImageGridActivity.class, intent).setup().get();
        GridView images = picker.findViewById(R.id.gridview);
        for (int place : places) {
            images.performItemClick(null, place, place);
        }
        picker.findViewById(R.id.bt).performClick();
        shadowOf(screen).receiveResult(intent, Activity.RESULT_OK, null);
    }

    public static void fill(Activity form, String name, String disease, String detail) {
        ((EditText) form.findViewById(R.id.et_username)).setText(name);
        ((EditText) form.findViewById(R.id.et_disasename)).setText(disease);
        ((EditText) form.findViewById(R.id.et_disease_des)).setText(detail);
    }

    /** Taps a date row and sets its picker to today plus that many days. */
    public static void date(Activity form, int row, int days) {
        form.findViewById(row).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_YEAR, days);
        picker.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Backend.idleFor(0);
    }

    /** Presses the shown AlertDialogs' ok; returns its message. */
    public static String confirm() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        String message = text(dialog.findViewById(R.id.content));
        dialog.findViewById(R.id.ok).performClick();
        return message;
    }

    /** Width of the image shown once loaded (drawing starts Ion's load; placeholder 64 wide, an empty one -1, test images 40-49). */
    public static int shownWidth(ImageView view) {
        view.draw(new Canvas(Bitmap.createBitmap(80, 80, Bitmap.Config.ARGB_8888)));
        Backend.idleUntil(() -> view.getDrawable() != null && view.getDrawable().getIntrinsicWidth() > 0
                && view.getDrawable().getIntrinsicWidth() < 64);
        return view.getDrawable().getIntrinsicWidth();
    }

    /** The texts of those views, joined with "|". */
    public static String texts(Activity screen, int... ids) {
        StringBuilder all = new StringBuilder();
        for (int id : ids) {
            all.append(all.length() > 0 ? "|" : "").append(text(screen.findViewById(id)));
        }
        return all.toString();
    }

    public static String text(View view) {
        return ((TextView) view).getText().toString();
    }
}
