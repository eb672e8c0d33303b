/*
 * Tests OrderListActivity and OrderDetailActivity after a booking, plus the row adapter on its
 * own. Session.book makes a booking and opens the list, and firstDetail clicks row 0 and waits for
 * the detail to load. The first test follows a booking through the list, the detail, the photo
 * view and a further upload; the second forces an upload refusal with an outdated token; the third
 * checks an empty list. The last test feeds OrderItemAdpter hand-made entities. setUp starts the
 * backend and clears the chosen-image holder between tests.
 */
package com.brivolin.app.moudle.order;

import static com.brivolin.app.moudle.order.Session.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.GridView;
import android.widget.ListView;

import com.brivolin.app.Backend;
import com.brivolin.app.R;
import com.brivolin.app.moudle.bitmap.BimpTempHelper;
import com.brivolin.app.moudle.bitmap.DeviceImages;
import com.brivolin.app.moudle.bitmap.PhotoActivity;
import com.brivolin.app.moudle.order.adpter.OrderItemAdpter;
import com.brivolin.app.moudle.order.bean.OrderItemEntity;
import com.brivolin.app.utils.CommonUtils;
import com.google.gson.Gson;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class OrderListActivityTest {

    @Before
    public void setUp() {
        Backend.start();
        BimpTempHelper.getInstance().clearData();
    }

    /**
     * Waits for the list adapter, clicks row 0, and waits until the order number is filled in,
     * which marks the detail's reply as handled.
     */
    private static OrderDetailActivity firstDetail(OrderListActivity list) {
        ListView rows = list.findViewById(R.id.lv_order);
        Backend.idleUntil(() -> rows.getAdapter() != null);
        rows.performItemClick(null, 0, 0);
        OrderDetailActivity detail = Session.open(OrderDetailActivity.class).get();
        Backend.idleUntil(() -> !text(detail.findViewById(R.id.tv_order_number)).isEmpty());
        return detail;
    }

    @Test
    public void listAndDetailShowTheBookingAndMoreImagesUpload() throws Exception {
        DeviceImages.add(3);
        Session.login("13909000017");
        OrderListActivity list = Session.book(0).get();
        ListView rows = list.findViewById(R.id.lv_order);
        Backend.idleUntil(() -> rows.getAdapter() != null);
        View row = rows.getAdapter().getView(0, null, rows);
        String refNo = text(row.findViewById(R.id.tv_orderid));
        String dates = text(row.findViewById(R.id.tv_order_intentdate));
        // The reference number has ten digits and the dates form a range; both are then expected
        // verbatim among the detail's fields.
        assertTrue(refNo.matches("\\d{10}"));
        assertTrue(dates, dates.matches("\\d{4}年\\d\\d月\\d\\d日至\\d{4}年\\d\\d月\\d\\d日"));
        assertEquals("王建国", text(row.findViewById(R.id.tv_orderdoctor)));
        assertEquals("北京仁和医院/普外科", text(row.findViewById(R.id.tv_orderhospital)));

        OrderDetailActivity detail = firstDetail(list);
        assertEquals(refNo + "|李四|13909000017|北京仁和医院|普外科|王建国|" + dates + "|体表肿物|左肩肿物",
                Session.texts(detail, R.id.tv_order_number, R.id.tv_patient_name, R.id.tv_contact_information,
                        R.id.tv_hospital_name, R.id.tv_dept_name, R.id.tv_expert_name, R.id.et_clicktime,
                        R.id.tv_casename, R.id.tv_disease_description));
        GridView images = detail.findViewById(R.id.noScrollgridview);
        Backend.idleFor(0);
        // the thumbnail is the uploaded file (device image 0 is 40 wide); no add tile before 补充影像
        assertEquals(40, Session.shownWidth(images.getChildAt(0).findViewById(R.id.blum_image)));
        assertEquals(View.GONE, images.getChildAt(1).getVisibility());
        Session.tap(detail, 0);
        PhotoActivity photo = Session.open(PhotoActivity.class).get();
        // The photo view shows the same 40-wide image as the thumbnail.
        assertEquals(40, Session.shownWidth(photo.findViewById(R.id.viewpager)));

        detail.findViewById(R.id.btn_upcase).performClick();
        // The commit button shows only after the upload-case button has been clicked.
        assertEquals(View.VISIBLE, detail.findViewById(R.id.btn_commit).getVisibility());
        Session.pick(detail, 1, 2);
        assertEquals(3, images.getAdapter().getCount());
        detail.findViewById(R.id.btn_commit).performClick();
        assertEquals("您已经选中了2张影像资料,确认提交！", Session.confirm());
        Backend.idleUntil(detail::isFinishing);
        assertEquals("上传成功！", ShadowToast.getTextOfLatestToast());

        GridView all = firstDetail(list).findViewById(R.id.noScrollgridview);
        // Waits until the reopened detail's grid reaches 3 + 1 cells, then checks that cell 2
        // shows a 42-wide image.
        Backend.idleUntil(() -> all.getAdapter().getCount() == 3 + 1);
        assertEquals(42, Session.shownWidth(all.getChildAt(2).findViewById(R.id.blum_image)));
    }

    @Test
    public void rejectedUploadKeepsTheDetail() throws Exception {
        DeviceImages.add(1);
        Session.login("13909000027");
        OrderDetailActivity detail = firstDetail(Session.book().get());
        // The token saved here is put back after the second login, so the detail's upload carries
        // the earlier token.
        String token = CommonUtils.getToken(detail);
        Session.login("13909000027"); // as if on another phone: the stand-in drops the token this one keeps
        CommonUtils.setToken(detail, token);
        detail.findViewById(R.id.btn_upcase).performClick();
        Session.pick(detail, 0);
        detail.findViewById(R.id.btn_commit).performClick();
        Session.confirm();
        Backend.idleUntil(() -> "上传失败！".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(detail.isFinishing());
    }

    @Test
    public void noBookingsSaysSo() {
        Session.login("13909000037");
        OrderListActivity list = Robolectric.buildActivity(OrderListActivity.class).setup().get();
        Backend.idleUntil(() -> "暂时没有数据！".equals(ShadowToast.getTextOfLatestToast()));
        // With no bookings the adapter is never set, and only the toast appears.
        assertNull(((ListView) list.findViewById(R.id.lv_order)).getAdapter());
    }

    @Test
    public void rowShowsDepartmentAloneWithoutHospitalAndNoRangeWithoutBothDates() {
        OrderItemAdpter adapter = new OrderItemAdpter(RuntimeEnvironment.getApplication());
        // Gson reads a bare null as null, 'null' as that text and '' as empty. All three show the
        // department alone, and only a real hospital name is joined to it with a slash.
        String[] hpNames = {"null", "'null'", "''", "'仁和'"};
        String[] shown = {"普外科", "普外科", "普外科", "仁和/普外科"};
        for (String hpName : hpNames) {
            adapter.add(new Gson().fromJson("{hpName:" + hpName + ",hpDeptName:'普外科',dateStart:'2027-01-05',dateEnd:'2027-01-12'}",
                    OrderItemEntity.class));
        }
        // A fifth entity with no names and an end date that cannot be read as a date; it is used
        // only for the recycling check below.
        adapter.add(new Gson().fromJson("{dateStart:'2027-01-05',dateEnd:'x'}", OrderItemEntity.class));
        for (int i = 0; i < hpNames.length; i++) {
            View row = adapter.getView(i, null, null);
            assertEquals(shown[i], text(row.findViewById(R.id.tv_orderhospital)));
            assertEquals("2027年01月05日至2027年01月12日", text(row.findViewById(R.id.tv_order_intentdate)));
        }
        // Row 4 is drawn into row 0's view, so the empty text shows that the adapter clears the
        // date range instead of keeping row 0's range.
        View recycled = adapter.getView(4, adapter.getView(0, null, null), null);
        assertEquals("", text(recycled.findViewById(R.id.tv_order_intentdate)));
    }
}
