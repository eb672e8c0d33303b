/*
 * Shows one doctor's profile from the DoctorsEntity passed in the intent. Each text field goes
 * through setText, which hides a field or its whole block when the value is empty. Recommendation
 * reasons are joined into one numbered text block. A booking button appears only for contracted
 * doctors and opens the booking page through CommonUtils.goToCreateOrder with isTeam false.
 */
package com.brivolin.app.moudle.scalpel;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorlator.framework.network.Net;
import com.brivolin.app.MYBaseActivity;
import com.brivolin.app.R;
import com.brivolin.app.entity.DoctorsEntity;
import com.brivolin.app.utils.CommonUtils;

/**
 * 医生详情。启动时需带Serializable的"doctorListEntity"（DoctorsEntity）
 */
public class DoctorDetailsActivity extends MYBaseActivity {

    private DoctorsEntity doctor;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // 标题要用医生名字，所以先取数据再设置布局（setContentView时会调用initHeaderView）
        doctor = (DoctorsEntity) getIntent().getSerializableExtra("doctorListEntity");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_doctor_details);
        initView();
    }

    @Override
    public void initHeaderView() {
        setTopViewBg(R.color.actionbar_bg_color);
        initBackView(R.drawable.left_back_white_icon, 0, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        setTitleViewValue(0, 0, R.color.white);
        setTitleViewValue(doctor.getName());
    }

    private void initView() {
        ImageView iv_doctor = (ImageView) findViewById(R.id.iv_doctor);
        Net.displayImage(doctor.getImageUrl(), iv_doctor, R.drawable.default_doctor);
        ((TextView) findViewById(R.id.tv_expert_name)).setText(doctor.getName());
        // A null section means only the text view itself hides when the value is empty.
        setText((TextView) findViewById(R.id.tv_mtitle), null, doctor.getmTitle());
        setText((TextView) findViewById(R.id.tv_atitle), null, doctor.getaTitle());
        setText((TextView) findViewById(R.id.tv_hospital), null, doctor.getHpName());
        setText((TextView) findViewById(R.id.tv_faculty), null, doctor.getHpDeptName());
        // 擅长
        setText((TextView) findViewById(R.id.tv_good_at), findViewById(R.id.ll_good_at), doctor.getDesc());
        // 推荐理由，多条时逐条编号，如["A","B"]显示"1.A\n2.B"
        String[] reasons = doctor.getReasons();
        // Starting from "" means a null or zero-length array ends as "", which setText treats as
        // empty, so the whole ll_reason block hides.
        String reasonText = "";
        if (reasons != null) {
            for (int i = 0; i < reasons.length; i++) {
                // A single reason ["A"] gets no number and no newline and stays "A"; numbering
                // starts only when there are at least two, as in the existing example.
                reasonText += (i > 0 ? "\n" : "") + (reasons.length > 1 ? (i + 1) + "." : "") + reasons[i];
            }
        }
        setText((TextView) findViewById(R.id.tv_reason), findViewById(R.id.ll_reason), reasonText);

        Button btn_order = (Button) findViewById(R.id.btn_order);
        // 签约专家显示预约按钮，否则隐藏
        if ("1".equals(doctor.getIsContracted())) {
            btn_order.setVisibility(View.VISIBLE);
            btn_order.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // isTeam is false because this is a single doctor's booking; the doctor's
                    // actionUrl travels along with the id, name, department and hospital.
                    CommonUtils.goToCreateOrder(activity, doctor.getId(), doctor.getName(), doctor.getHpDeptName(),
                            doctor.getHpName(), doctor.getActionUrl(), false);
                }
            });
        } else {
            btn_order.setVisibility(View.GONE);
        }
    }

    /**
     * 值为空（null、""或"null"）时隐藏该项：section不为空时隐藏整块，否则隐藏文字本身
     */
    private void setText(TextView textView, View section, String value) {
        // target is picked once so hiding and showing act on the same view, and VISIBLE is set
        // explicitly so a view hidden by an earlier call shows again.
        View target = section != null ? section : textView;
        if (value == null || value.length() == 0 || "null".equals(value)) {
            target.setVisibility(View.GONE);
        } else {
            textView.setText(value);
            target.setVisibility(View.VISIBLE);
        }
    }
}
