/*
 * Binds a list of DoctorsEntity records to rows of a list view, each showing photo, name,
 * department, titles, hospital, first recommendation reason and an order button. Rows are inflated
 * once and then recycled, with their child views cached in a ViewHolder stored as the row's tag.
 * setData only swaps the list reference, so the list view shows the new rows only after the caller
 * calls notifyDataSetChanged.
 */
package com.brivolin.app.moudle.scalpel.adpter;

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
import com.brivolin.app.entity.DoctorsEntity;
import com.brivolin.app.utils.CommonUtils;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.ArrayList;
import java.util.List;

public class HomeExpertListAdapter extends BaseAdapter {

    private Context mContext;

    private LayoutInflater inflater;
    /**
     * Starts as an empty list so getCount returns 0 before setData is first called.
     */
    private List<DoctorsEntity> doctorsList = new ArrayList<DoctorsEntity>();

    public HomeExpertListAdapter(Context context) {
        this.mContext = context;
        this.inflater = LayoutInflater.from(mContext);
    }

    @Override
    public int getCount() {
        // The null check lets setData(null) yield an empty list view instead of a crash in
        // getCount.
        return doctorsList != null ? doctorsList.size() : 0;
    }

    /**
     * Stores the caller's list object itself, so later changes the caller makes to that list show
     * up here after the next refresh.
     */
    public void setData(List<DoctorsEntity> doctorsList) {
        this.doctorsList = doctorsList;
    }

    @Override
    public Object getItem(int position) {
        return doctorsList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row position doubles as the item id, so ids are not stable across data changes.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        ViewHolder holder = null;
        // A null convertView means no recycled row is available, so the row is inflated and its
        // views are looked up once; otherwise the cached holder is read back from the tag.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.lv_item_homeexpert, parent, false);
            holder = new ViewHolder();
            holder.iv_expert = (ImageView) convertView.findViewById(R.id.iv_expert);
            holder.tv_expert_name = (TextView) convertView.findViewById(R.id.tv_expert_name);
            holder.tv_expert_dept = (TextView) convertView.findViewById(R.id.tv_expert_dept);
            holder.tv_expert_position = (TextView) convertView.findViewById(R.id.tv_expert_position);
            holder.tv_expert_hospital = (TextView) convertView.findViewById(R.id.tv_expert_hospital);
            holder.tv_reason = (TextView) convertView.findViewById(R.id.tv_reason);
            holder.btn_order = (Button) convertView.findViewById(R.id.btn_order);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Resets to the placeholder first so a recycled row never keeps the previous doctor's
        // photo while the new one loads or when this doctor has no image URL.
        holder.iv_expert.setImageResource(R.drawable.default_doctor);
        String tempUrl = doctorsList.get(position).getImageUrl();
        if (tempUrl != null && tempUrl.length() > 0) {
            Net.displayImage(tempUrl, holder.iv_expert, R.drawable.default_doctor);
        }
        holder.tv_expert_name.setText(doctorsList.get(position).getName());
        String dept = doctorsList.get(position).getHpDeptName();
        // Visibility is set in both branches because a recycled row may still carry the visibility
        // left by an earlier item.
        if (dept != null && dept.length() > 0) {
            holder.tv_expert_dept.setVisibility(View.VISIBLE);
            holder.tv_expert_dept.setText(dept);
        } else {
            holder.tv_expert_dept.setVisibility(View.GONE);
        }
        String aTitle = doctorsList.get(position).getaTitle();
        // Joins the two titles with a slash, e.g. mTitle "A" and aTitle "B" show "A/B"; an empty
        // aTitle shows just "A".
        if (aTitle != null && aTitle.length() > 0) {
            holder.tv_expert_position.setText(doctorsList.get(position).getmTitle() + "/" + aTitle);
        } else {
            holder.tv_expert_position.setText(doctorsList.get(position).getmTitle());
        }
        holder.tv_expert_hospital.setText(doctorsList.get(position).getHpName());
        String[] reason = doctorsList.get(position).getReasons();
        // Only the first reason is shown, after a fixed label; a null or empty array hides the
        // line.
        if (reason != null && reason.length > 0) {
            holder.tv_reason.setVisibility(View.VISIBLE);
            holder.tv_reason.setText("推荐理由：" + reason[0]);
        } else {
            holder.tv_reason.setVisibility(View.GONE);
        }
        // A new listener is attached on every bind, capturing this call's position, so a recycled
        // row orders the doctor it currently shows.
        holder.btn_order.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Passes false as the last argument, whereas the team detail screen passes true
                // with a team id.
                CommonUtils.goToCreateOrder(mContext, doctorsList.get(position).getId(), doctorsList.get(position).getName(), doctorsList.get(position).getHpDeptName(),
                        doctorsList.get(position).getHpName(), doctorsList.get(position).getActionUrl(), false);

            }
        });
        return convertView;
    }

    /**
     * Caches the row's child views so findViewById runs only when a row is first inflated.
     */
    public final class ViewHolder {
        public ImageView iv_expert = null;
        public TextView tv_expert_name = null;
        public TextView tv_expert_dept = null;
        public TextView tv_expert_position = null;
        public TextView tv_expert_hospital = null;
        public TextView tv_reason = null;
        public Button btn_order = null;

        public ImageLoadingListener imgLoadingLister = new ImageLoadingListener() {

            @Override
            public void onLoadingStarted(String imageUri, View view) {
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {
            }
        };
    }
}
