/*
 * Collects a patient name, pid, disease name and description, a visit date range and up to nine
 * images, then books an appointment with the doctor or team passed in the launching Intent.
 * onDataCommit validates the form through checkContent and asks for confirmation, then doNet posts
 * the booking to the signed action URL. If the booking succeeds and images are selected,
 * uploadFile sends each image on a worker thread under the booking id the server returned and
 * reports back through mHandler. Without images, or after every upload succeeds, it moves to the
 * order list. The image selection lives in the BimpTempHelper singleton; it is reread after each
 * returned activity and cleared in onDestroy.
 */
package com.brivolin.app.moudle.order;

import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.dorlator.framework.common.QjResult;
import com.dorlator.framework.network.Net;
import com.dorlator.framework.utils.DateUtil;
import com.google.gson.reflect.TypeToken;
import com.brivolin.app.MYBaseActivity;
import com.brivolin.app.R;
import com.brivolin.app.common.NetHelper;
import com.brivolin.app.common.QJNetUICallback;
import com.brivolin.app.moudle.bitmap.BimpTempHelper;
import com.brivolin.app.moudle.bitmap.BitmapCache;
import com.brivolin.app.moudle.bitmap.ImageGridActivity;
import com.brivolin.app.moudle.bitmap.ImageItem;
import com.brivolin.app.moudle.bitmap.NoScrollGridView;
import com.brivolin.app.moudle.bitmap.PhotoActivity;
import com.brivolin.app.moudle.order.bean.OrderResutEntity;
import com.brivolin.app.utils.AlertDialogs;
import com.brivolin.app.utils.CommonUtils;
import com.brivolin.app.utils.IntentHelper;
import com.brivolin.app.utils.ToastUtil;
import com.brivolin.app.utils.UploadUtil;
import com.brivolin.app.widget.LoadingDialog;

import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 功能：创建预约单
 */

public class CreateOrderActivity extends MYBaseActivity {

    /**
     * Used only as Message.what codes sent from the upload thread to mHandler.
     */
    private static final int SUCCESS = 200;
    private static final int FAIL = 500;
    private EditText et_username;
    private EditText et_pid;
    private EditText et_disasename;
    private EditText et_disease_des;
    /**
     * Set by the date picker and null until picked; checkContent refuses to submit while either is
     * null, so doNet never formats a null date.
     */
    private Date startDate;
    private Date endDate;
    private String userName;
    private String pid;
    private String disaseName;
    private String disaseDes;
    /**
     * The most recently picked start date; once it is set, the end-date picker opens dxDay days
     * after it instead of after today.
     */
    private Date needDate = null;
    /**
     * Today's date parts, refreshed in initView and again in checkContent so validation uses the
     * day of submission.
     */
    private int year;
    private int month;
    private int day;
    private Date currentDate;
    private NoScrollGridView noScrollgridview;

    private ProgressDialog progressDialog;
    private GridAdapter adapter;
    /**
     * The current image selection, replaced as a whole from BimpTempHelper in onActivityResult.
     * GridAdapter reads this field directly, so a new list appears once the adapter is rebound.
     */
    private List<ImageItem> dataChoosed = new ArrayList<ImageItem>();

    /**
     * 内存缓存类
     */
    private BitmapCache cache;
    /**
     * Passed to BitmapCache.displayBmp when grid cells are bound.
     */
    private Handler handler = new Handler();
    private String bookingId;

    private String parm_doctor_id;//专家id
    private String parm_doctor_name;//专家名称
    private String parm_doctor_dept;//专家科室
    private String parm_doctor_hp;//专家医院
    private String parm_action_url;
    /**
     * True when parm_doctor_id identifies a team; doNet then sends the id as expteam_id instead of
     * doctor_id.
     */
    private boolean parm_order_isteam;//专家团队

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_create);
        // initData must run before initView, which writes the doctor, department and hospital
        // extras into the header text views.
        initData();
        initView();
        // GridAdapter.getView uses cache; assigning it after setAdapter works because grid cells
        // are bound during layout, which happens after onCreate returns.
        cache = new BitmapCache(this, 250);
    }

    private void initData() {
        parm_doctor_id = getIntent().getStringExtra("parm_doctor_id");
        parm_doctor_name = getIntent().getStringExtra("parm_doctor_name");
        parm_doctor_dept = getIntent().getStringExtra("parm_doctor_dept");
        parm_doctor_hp = getIntent().getStringExtra("parm_doctor_hp");
        parm_action_url = getIntent().getStringExtra("parm_action_url");
        // The team flag is read from the parm_order_type extra and defaults to false, so a missing
        // extra books a single doctor.
        parm_order_isteam = getIntent().getBooleanExtra("parm_order_type", false);
    }

    private void initView() {
        progressDialog = new ProgressDialog(this);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setMessage("上传中...");

        et_username = (EditText) findViewById(R.id.et_username);
        et_disasename = (EditText) findViewById(R.id.et_disasename);
        et_disease_des = (EditText) findViewById(R.id.et_disease_des);
        et_pid = (EditText) findViewById(R.id.et_pid);

        // 获取当前的日期
        Calendar calendar = Calendar.getInstance();
        year = calendar.get(Calendar.YEAR);
        month = calendar.get(Calendar.MONTH);
        day = calendar.get(Calendar.DAY_OF_MONTH);
        // The deprecated Date constructor counts years from 1900 and months from zero; Calendar's
        // MONTH is already zero-based, so only the year is shifted. The result is today at local
        // midnight.
        currentDate = new Date(year - 1900, month, day);

        ((TextView) findViewById(R.id.tv_expert_name)).setText(parm_doctor_name);
        ((TextView) findViewById(R.id.tv_faculty_name)).setText(parm_doctor_dept);
        ((TextView) findViewById(R.id.tv_hospital_name)).setText(parm_doctor_hp);


        noScrollgridview = (NoScrollGridView) findViewById(R.id.noScrollgridview);
        noScrollgridview.setSelector(new ColorDrawable(Color.TRANSPARENT));
        adapter = new GridAdapter(this);
        noScrollgridview.setAdapter(adapter);
        noScrollgridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The add tile sits after the last image, at index dataChoosed.size(). With 3
                // images, position 3 opens the picker and positions 0 to 2 open a preview; with 9
                // images there is no add tile, so every click previews.
                if (position == dataChoosed.size()) {
                    Intent intent = new Intent(CreateOrderActivity.this.activity, ImageGridActivity.class);
                    // onActivityResult does not tell request codes 1011 and 1012 apart; both paths
                    // just reload the selection when they return.
                    startActivityForResult(intent, 1011);
                } else {
                    Intent intent = new Intent(CreateOrderActivity.this.activity, PhotoActivity.class);
                    //传入图片下标
                    intent.putExtra("ID", position);
                    startActivityForResult(intent, 1012);
                }
            }
        });
    }

    /**
     * 创建订单网络请求
     */
    private void doNet() {


        LoadingDialog.getInstance(activity).show();

        // Form values are read again from the same EditTexts here rather than taken from the
        // fields that checkContent filled.
        String userName = ((EditText) findViewById(R.id.et_username)).getText().toString();
        String pid = ((EditText) findViewById(R.id.et_pid)).getText().toString();
        String disaseName = ((EditText) findViewById(R.id.et_disasename)).getText().toString();
        String disaseDes = ((EditText) findViewById(R.id.et_disease_des)).getText().toString();

        // The stored mobile number serves as both the username and the mobile parameter, paired
        // with the stored token.
        String account = CommonUtils.getMobile(activity);
        String token = CommonUtils.getToken(activity);

        Map<String, Object> params = new HashMap<String, Object>();
        params.put("booking[username]", account);
        params.put("booking[token]", token);
        params.put("booking[mobile]", account);
        params.put("booking[contact_name]", userName);
        params.put("booking[disease_pid]", pid);

        if (parm_order_isteam) {
            params.put("booking[expteam_id]", parm_doctor_id);
        } else {
            params.put("booking[doctor_id]", parm_doctor_id);
        }

        params.put("booking[disease_name]", disaseName);
        params.put("booking[disease_detail]", disaseDes);
        // startDate and endDate are non-null here because doNet is called only from onDataCommit's
        // dialogs after checkContent has passed.
        params.put("booking[date_start]", DateUtil.getStringYMD(startDate));
        params.put("booking[date_end]", DateUtil.getStringYMD(endDate));

        //加密字符串
        String postURL = NetHelper.getPostEncryptUrl(parm_action_url);
        // The sign is derived from the encrypted URL, so it must be computed after
        // getPostEncryptUrl and posted to that same postURL.
        params.put("sign", NetHelper.getPostSignParam(postURL));

        Net.with(activity)
                .fetch(postURL, params,
                        new TypeToken<QjResult<OrderResutEntity>>() {
                        }, new QJNetUICallback<QjResult<OrderResutEntity>>(activity) {
                            @Override
                            public void onSuccess(QjResult<OrderResutEntity> data) {
                                if (data != null) {
                                    ToastUtil.showToast(activity, "预约单成功！", Toast.LENGTH_LONG);

                                    // On a non-null result the booking exists. Images, if any, are
                                    // then uploaded against the booking id and upload URL the
                                    // server returned; without images the flow goes straight to
                                    // the order list.
                                    if (dataChoosed == null || dataChoosed.size() <= 0) {
                                        gotoResultView();
                                    } else {
                                        OrderResutEntity entity = data.getResults();
                                        uploadFile(entity.getBooking_id(), entity.getActionUrl());
                                    }
                                }
                            }

                            @Override
                            public void onError(Exception e, QjResult<OrderResutEntity> data) {
                                super.onError(e, data);
                            }

                            @Override
                            public void onCompleted(Exception e, QjResult<OrderResutEntity> data) {
                                super.onCompleted(e, data);
                            }
                        });
    }

    @Override
    public void initHeaderView() {
        setTopViewBg(R.color.actionbar_bg_color);
        setTitleViewValue(R.string.person_order, 0, R.color.white);
        // finish runs only after the user confirms in the dialog; dismissing the dialog leaves the
        // filled form in place.
        initBackView(R.drawable.left_back_white_icon, 0, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialogs dlg = AlertDialogs.getAlertDialog(activity);
                dlg.setOk("确定");
                dlg.showAlertDialog("您确定返回吗？", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                });
            }
        });
    }

    /**
     * Opens the order list and finishes this screen, so going back from the list does not return
     * to the submitted form.
     */
    private void gotoResultView() {
        IntentHelper.getInstance(activity).gotoActivity(OrderListActivity.class);

        finish();
    }

    public void onDataCommit(View view) {

        // When checkContent fails nothing more happens, because it has already focused the field
        // and shown the message. The two dialogs differ only in wording, and both call doNet on
        // confirm.
        if (checkContent()) {
            if (dataChoosed == null || dataChoosed.size() <= 0) {
                AlertDialogs dlg = AlertDialogs.getAlertDialog(activity);
                dlg.setOk("提交");
                dlg.setContent2(true, "（可以在预约单详情界面添加）");
                dlg.showAlertDialog("您尚未上传影像资料,确认提交？", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        doNet();
                    }
                });

            } else {

                AlertDialogs dlg = AlertDialogs.getAlertDialog(activity);
                dlg.setOk("提交");
                dlg.showAlertDialog("您已经选中了" + dataChoosed.size() + "张影像资料,确认提交！", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        doNet();
                    }
                });
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);

        // Takes the selection from the BimpTempHelper singleton on every return, whatever the
        // request or result code. Setting the adapter again makes the grid rebuild its cells from
        // the new list.
        dataChoosed = BimpTempHelper.getInstance().getImageItemsChoosend();
        noScrollgridview.setAdapter(adapter);
    }

    private void uploadFile(final String id, final String requestURL) {
        // The dialog is shown on the UI thread before the worker starts; mHandler dismisses it on
        // both outcomes.
        progressDialog.show();
        //创建子线程上传文件
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    //声明集合类对象，封装请求参数
                    Map<String, Object> params = new HashMap<String, Object>();
                    //往集合类对象中添加请求参数
                    params.put("bookingFile[booking_id]", id);
                    params.put("bookingFile[username]", CommonUtils.getMobile(activity));
                    params.put("bookingFile[token]", CommonUtils.getToken(activity));

                    String url = NetHelper.getPostEncryptUrl(requestURL);

                    // One params map, with its sign, is reused for every image; only the file
                    // parameter changes from one request to the next.
                    params.put("sign", NetHelper.getPostSignParam(url));
                    for (int i = 0; i < dataChoosed.size(); i++) {
                        //声明集合类对象，存放文件参数
                        Map<String, String> fileParams = new HashMap<String, String>();
                        //往集合类中添加文件参数
                        fileParams.put("bookingFile[file_data]", dataChoosed.get(i).imagePath);
                        //发送POST请求上传图片文件
                        String ret = UploadUtil.postFile(url, params, fileParams, dataChoosed.get(i).imagePath);
                        // A null reply stops the loop at the first failure. With 3 images and the
                        // second returning null, the first stays uploaded, the third is never sent
                        // and only FAIL is reported.
                        if (ret == null) {
                            mHandler.sendEmptyMessage(FAIL);
                            return;
                        }
                    }
                    //发送信息，上传图片成功的标识符
                    mHandler.sendEmptyMessage(SUCCESS);
                } catch (FileNotFoundException e) {
                    //发送信息，上传图片失败的标识符
                    mHandler.sendEmptyMessage(FAIL);
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Created on the main thread along with the activity, so handleMessage runs there and can
     * touch the dialog and start activities on behalf of the worker thread.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            //根据不同的标识符，进行不同的UI操作
            switch (msg.what) {
                case SUCCESS:
                    progressDialog.dismiss();
                    //上传成功后，提示成功
                    Toast.makeText(activity, "上传成功！", 2000).show();
                    gotoResultView();
                    break;
                // On FAIL the booking already exists on the server and the user stays on this
                // form.
                case FAIL:
                    progressDialog.dismiss();
                    //上传失败后，提示失败
                    Toast.makeText(activity, "上传失败！", 2000).show();
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        //清空选中图片
        BimpTempHelper.getInstance().clearData();
        super.onDestroy();
    }

    //选择日期方法-------------------------------------------------------------------------
    public void dateClick(View view) {

        final int viewId = view.getId();

        Calendar calendar = null;
        int dtY = 0;
        int dtM = 0;
        int dtD = 0;

        // The start picker opens at tomorrow, the earliest start that checkContent allows. The end
        // picker opens dxDay days after the chosen start, or after today if no start was chosen.
        if (R.id.rl_start_date == viewId) {
            calendar = getGapDate(currentDate, 1);
        } else if (R.id.rl_end_date == viewId) {
            if (needDate != null)
                calendar = getGapDate(needDate, dxDay);
            else
                calendar = getGapDate(currentDate, dxDay);
        }
        // calendar stays null only for a view id other than the two date rows; the dialog then
        // opens with year, month and day all 0.
        if (calendar != null) {
            dtY = calendar.get(Calendar.YEAR);
            dtM = calendar.get(Calendar.MONTH);
            dtD = calendar.get(Calendar.DATE);
        }

        DatePickerDialog mDate = new DatePickerDialog(activity, DatePickerDialog.THEME_HOLO_LIGHT, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                switch (viewId) {
                    case R.id.rl_start_date:
                        // monthOfYear is zero-based, so the Date takes it as is while the label
                        // adds one: picking the third month shows 3.
                        startDate = new Date(year - 1900, monthOfYear, dayOfMonth);
                        ((TextView) findViewById(R.id.tv_start_date)).setText(year + "-" + (monthOfYear + 1) + "-" + dayOfMonth);
                        needDate = startDate;
                        break;
                    case R.id.rl_end_date:
                        endDate = new Date(year - 1900, monthOfYear, dayOfMonth);
                        ((TextView) findViewById(R.id.tv_end_date)).setText(year + "-" + (monthOfYear + 1) + "-" + dayOfMonth);
                        break;
                }
            }
        }, /*对话框显示的初始日期*/dtY, dtM, dtD);

        mDate.show();
    }

    /**
     * @param fromDate date
     * @param toDate   date
     * @param dx       间隔天数
     * @return 两个日期相差的天数是否不少于 dx
     */
    public boolean getGapCount(Date fromDate, Date toDate, int dx) {
        // Both dates are cut to local midnight, so only whole calendar days are compared and the
        // time of day cannot shift the count.
        Calendar from = Calendar.getInstance();
        from.setTime(fromDate);
        from.set(Calendar.HOUR_OF_DAY, 0);
        from.set(Calendar.MINUTE, 0);
        from.set(Calendar.SECOND, 0);
        from.set(Calendar.MILLISECOND, 0);

        Calendar to = Calendar.getInstance();
        to.setTime(toDate);
        to.set(Calendar.HOUR_OF_DAY, 0);
        to.set(Calendar.MINUTE, 0);
        to.set(Calendar.SECOND, 0);
        to.set(Calendar.MILLISECOND, 0);

        // 86400000 ms is one day; rounding counts a 23- or 25-hour daylight-saving day as one.
        int c = (int) Math.round((to.getTime().getTime() - from.getTime().getTime()) / 86400000.0);
        // c is negative when toDate is before fromDate, so any positive dx then fails. From
        // midnight to seven days later gives c = 7, so dx 7 passes and dx 8 fails.
        return c >= dx;
    }

    /**
     * dxDay is the end picker's default offset and the shortest range checkContent accepts.
     */
    private final int dxDay = 7;
    private String tableName = "booking_file";

    /**
     * Checks run in order and stop at the first failure, so only one message appears at a time.
     */
    private boolean checkContent() {
        boolean flag = true;
        // 获取当前的日期
        Calendar calendar = Calendar.getInstance();
        year = calendar.get(Calendar.YEAR);
        month = calendar.get(Calendar.MONTH);
        day = calendar.get(Calendar.DAY_OF_MONTH);
        currentDate = new Date(year - 1900, month, day);

        userName = et_username.getText().toString();
        pid = et_pid.getText().toString();
        disaseName = et_disasename.getText().toString();
        disaseDes = et_disease_des.getText().toString();

        if (TextUtils.isEmpty(userName)) {
            et_username.requestFocus();
            Toast.makeText(activity, "请填写患者名字！", Toast.LENGTH_SHORT).show();
            flag = false;
        } else if (TextUtils.isEmpty(disaseName)) {
            et_disasename.requestFocus();
            Toast.makeText(activity, "请填写疾病名称！", Toast.LENGTH_SHORT).show();
            flag = false;
        } else if (TextUtils.isEmpty(disaseDes)) {
            et_disease_des.requestFocus();
            Toast.makeText(activity, "请填写疾病描述！", Toast.LENGTH_SHORT).show();
            flag = false;
        } else if (startDate == null || endDate == null) {
            Toast.makeText(activity, "请选择意向就诊日期！", Toast.LENGTH_SHORT).show();
            flag = false;
        } else if (!getGapCount(currentDate, startDate, 1)) {
            Toast.makeText(activity, "意向就诊日期至少提前1天！", Toast.LENGTH_SHORT).show();
            flag = false;
        } else if (getGapCount(startDate, endDate, 365)) {
            Toast.makeText(activity, "意向就诊日期间隔不超过365天！", Toast.LENGTH_SHORT).show();
            flag = false;
        } else if (!getGapCount(startDate, endDate, dxDay)) {
            Toast.makeText(activity, "意向就诊日期间隔至少7天！", Toast.LENGTH_SHORT).show();
            flag = false;
        }

        return flag;
    }


    /**
     * Shows one cell per selected image plus a trailing add tile, reading the outer dataChoosed
     * list directly. getItem and getItemId return placeholders because clicks are resolved by
     * position alone.
     */
    public class GridAdapter extends BaseAdapter {
        private LayoutInflater inflater;
        private int selectedPosition = -1;
        private boolean shape;

        public GridAdapter(Context context) {
            inflater = LayoutInflater.from(context);
        }

        public boolean isShape() {
            return shape;
        }

        public void setShape(boolean shape) {
            this.shape = shape;
        }

        @Override
        public int getCount() {
            // Nine is the cap: 3 images give 4 cells, and 9 images give 9 cells with no add tile.
            return (dataChoosed.size() == 9) ? dataChoosed.size() : dataChoosed.size() + 1;
        }

        @Override
        public Object getItem(int arg0) {
            return null;
        }

        @Override
        public long getItemId(int arg0) {
            return 0;
        }

        public void setSelectedPosition(int position) {
            selectedPosition = position;
        }

        public int getSelectedPosition() {
            return selectedPosition;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Recycled cells keep their ViewHolder in the view tag, so findViewById runs only when
            // a cell is first inflated.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.myablum_item, parent, false);
                holder = new ViewHolder();
                holder.image = (ImageView) convertView.findViewById(R.id.blum_image);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            if (position == dataChoosed.size()) {
                // 添加图片按钮，已选满9张时隐藏
                holder.image.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.icon_addpic_unfocused));
                if (position == 9) {
                    holder.image.setVisibility(View.GONE);
                    convertView.setVisibility(View.GONE);
                }
            } else {
                // Image cells load through the bitmap cache by file path instead of being decoded
                // here.
                cache.displayBmp(holder.image, dataChoosed.get(position).imagePath, handler);
            }

            return convertView;

        }

        public class ViewHolder {
            public ImageView image;
        }
    }

    /**
     * Returns a new Calendar dx days after myDate, keeping myDate's time of day. add rolls over
     * months and years, so day 30 of a 31-day month plus 7 lands on day 6 of the next month.
     */
    public Calendar getGapDate(Date myDate, int dx) {
        Calendar cl = Calendar.getInstance();
        cl.setTime(myDate);
        cl.add(Calendar.DAY_OF_YEAR, dx);
        return cl;
    }

}
