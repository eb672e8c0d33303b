/*
 * Binds a list of doctors to list rows that show a photo, name, titles, speciality, a booking
 * button and a recommendation reason. Rows are recycled through a ViewHolder kept in the view tag,
 * so every field that can differ between doctors is set or hidden again on each getView call. The
 * hospital name passed to the booking call comes from setDeptEntity and falls back to an empty
 * string when it was never set.
 */
package com.brivolin.app.moudle.history.adpter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorlator.framework.network.Net;
import com.brivolin.app.R;
import com.brivolin.app.entity.DeptEntity;
import com.brivolin.app.entity.DoctorsEntity;
import com.brivolin.app.utils.CommonUtils;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.List;

public class DeptDoctorListAdapter extends BaseAdapter {

    /**
     * Kept as passed in; a null list shows no rows.
     */
    private List<DoctorsEntity> doctorsList;
    /**
     * Used only for the hospital name passed when booking.
     */
    private DeptEntity deptEntity;
    private LayoutInflater inflater;
    private Context mContext;

    public DeptDoctorListAdapter(Context context, List<DoctorsEntity> doctorsList) {
        mContext = context;
        this.doctorsList = doctorsList;
        inflater = LayoutInflater.from(mContext);
    }

    public void setDeptEntity(DeptEntity deptEntity) {

        this.deptEntity = deptEntity;
    }

    @Override
    public int getCount() {
        return doctorsList == null ? 0 : doctorsList.size();
    }

    @Override
    public Object getItem(int arg0) {
        return doctorsList.get(arg0);
    }

    @Override
    public long getItemId(int arg0) {
        return arg0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            // Inflated against the parent with attachToRoot false, so the parent's layout params
            // apply and ListView adds the row itself.
            convertView = inflater.inflate(R.layout.lv_item_dept_doctor, parent, false);
            holder = new ViewHolder();
            holder.iv_expert = (ImageView) convertView.findViewById(R.id.iv_expert);
            holder.tv_expert_name = (TextView) convertView.findViewById(R.id.tv_expert_name);
            holder.tv_expert_dept = (TextView) convertView.findViewById(R.id.tv_expert_dept);
            holder.tv_expert_position = (TextView) convertView.findViewById(R.id.tv_expert_position);
            holder.btn_order = (Button) convertView.findViewById(R.id.btn_order);
            holder.tv_goog_at = (TextView) convertView.findViewById(R.id.tv_goog_at);
            //推荐理由
            holder.tv_reason = (TextView) convertView.findViewById(R.id.tv_reason);
            convertView.setTag(holder);

        } else {

            holder = (ViewHolder) convertView.getTag();
        }

        // Reset to the default picture first, so a recycled row never keeps the previous doctor's
        // photo while the new one loads or when this doctor has no image URL.
        holder.iv_expert.setImageResource(R.drawable.default_doctor);
        String tempUrl = doctorsList.get(position).getImageUrl();
        if (tempUrl != null && tempUrl.length() > 0)
            Net.displayImage(tempUrl, holder.iv_expert, R.drawable.default_doctor);
        holder.tv_expert_name.setText(doctorsList.get(position).getName());

        String aTitle = doctorsList.get(position).getaTitle();
        // Example: mTitle "A" with aTitle "B" shows "A/B"; an empty or null aTitle shows mTitle
        // alone.
        if (aTitle != null && aTitle.length() > 0) {
            holder.tv_expert_position.setText(doctorsList.get(position).getmTitle() + "/" + aTitle);
        } else {
            holder.tv_expert_position.setText(doctorsList.get(position).getmTitle());
        }

        String  desc = doctorsList.get(position).getDesc();
        // The literal text "null" counts as missing, just like a null value, so the speciality
        // line is hidden rather than showing "null".
        if (desc != null && !("null").equals(desc)) {
            holder.tv_goog_at.setText("擅长 : " + desc );
            holder.tv_goog_at.setVisibility(View.VISIBLE);
        } else {
            //如果是空  就直接隐藏
            holder.tv_goog_at.setVisibility(View.GONE);
        }

        // Only the exact string "1" counts as contracted; calling equals on the literal means a
        // null value simply hides the button.
        if (("1").equals(doctorsList.get(position).getIsContracted())) {
            //签约专家显示预约按钮，否则隐藏
            holder.btn_order.setVisibility(View.VISIBLE);
            // The new listener replaces the one left on a recycled row, and the final position
            // makes the click book the doctor this row was last bound to.
            holder.btn_order.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    CommonUtils.goToCreateOrder(mContext, doctorsList.get(position).getId(), doctorsList.get(position).getName(), doctorsList.get(position).getHpDept(), deptEntity != null ? deptEntity.getHpName() : "",doctorsList.get(position).getActionUrl(),false);
                }
            });
        } else {
            holder.btn_order.setVisibility(View.GONE);
        }

        //设置显示推荐理由
        String[] reason = doctorsList.get(position).getReasons();
        // Only the first reason is shown, even when the array holds more.
        if (reason != null && reason.length > 0) {
            //reason.length 有值代表有推荐理由  所以显示   否则不显示
            holder.tv_reason.setVisibility(View.VISIBLE);
            holder.tv_reason.setText("推荐理由："+reason[0]);
        } else {
            //没有推荐理由时隐藏
            holder.tv_reason.setVisibility(View.GONE);
        }
        return convertView;
    }

    /**
     * Caches a row's child views, so findViewById runs once per inflated row instead of on every
     * bind.
     */
    public final class ViewHolder {
        public ImageView iv_expert = null;
        public TextView tv_expert_name = null;
        public TextView tv_expert_dept = null;
        public TextView tv_expert_position = null;
        public Button btn_order = null;
        private TextView tv_goog_at;//擅长
        //推荐理由
        private TextView tv_reason;
        /**
         * 异步加载的回调接口
         */
        public ImageLoadingListener imgLoadingLister = new ImageLoadingListener() {
            // The callback bodies are empty, so this listener reacts to no loading event.
            @Override
            public void onLoadingStarted(String s, View view) {

            }

            @Override
            public void onLoadingFailed(String s, View view, FailReason failReason) {

            }

            @Override
            public void onLoadingComplete(String s, View view, Bitmap bitmap) {

            }

            @Override
            public void onLoadingCancelled(String s, View view) {

            }
        };
    }
}
