/*
 * Renders doctors as list rows with photo, name, department, titles, hospital, specialty text, a
 * first recommendation reason and, for contracted doctors, an order button. The list is fixed at
 * construction and each row reads its DoctorsEntity by position. Optional fields hide their views
 * when empty, and the order button's listener forwards that doctor's id, name, department,
 * hospital and action URL to CommonUtils.goToCreateOrder.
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

import java.util.List;

public class DiseaseDoctorListAdapter extends BaseAdapter {
	private List<DoctorsEntity> doctorsList;
	private LayoutInflater inflater;
	private Context mContext;



	public DiseaseDoctorListAdapter(Context context,List<DoctorsEntity> doctorsList) {
		mContext = context;
		this.doctorsList=doctorsList;
		inflater = LayoutInflater.from(mContext);
	}

	@Override
	public int getCount() {
		// A null list counts as empty; getItem and getView assume a non-null list once getCount is
		// positive.
		return doctorsList!=null?doctorsList.size():0;
	}

	@Override
	public Object getItem(int position) {
		return doctorsList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.lv_item_disease_doctor, parent, false);

			holder = new ViewHolder();
			holder.iv_expert = (ImageView) convertView.findViewById(R.id.iv_expert);
			holder.tv_expert_name = (TextView) convertView
					.findViewById(R.id.tv_expert_name);
			holder.tv_expert_dept = (TextView) convertView
					.findViewById(R.id.tv_expert_dept);
			holder.tv_expert_position = (TextView) convertView
					.findViewById(R.id.tv_expert_position);
			holder.tv_expert_hospital = (TextView) convertView
					.findViewById(R.id.tv_expert_hospital);
			holder.btn_order=(Button) convertView
					.findViewById(R.id.btn_order);
			holder.tv_goog_at=(TextView) convertView.findViewById(R.id.tv_goog_at);
			holder.tv_reason=(TextView) convertView.findViewById(R.id.tv_reason);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// The default photo is set first, so a recycled row does not keep the previous doctor's
		// image, and rows with no URL keep the default.
		holder.iv_expert.setImageResource(R.drawable.default_doctor);

		String tempUrl=doctorsList.get(position).getImageUrl();
		if(null!=tempUrl&& tempUrl.length()>0){
			Net.displayImage(tempUrl, holder.iv_expert,R.drawable.default_doctor);
		}
		holder.tv_expert_name.setText(doctorsList.get(position).getName());
		String deptName=doctorsList.get(position).getHpDeptName();
		// An empty or null department hides its view rather than showing blank text.
		if(null!=deptName&&deptName.length()>0){
			holder.tv_expert_dept.setText(deptName);
			holder.tv_expert_dept.setVisibility(View.VISIBLE);
		}else{
			holder.tv_expert_dept.setVisibility(View.GONE);
		}
	
		String aTitle=doctorsList.get(position).getaTitle();
		if(null!=aTitle&& aTitle.length()>0){
			// The main and academic titles are joined with a slash, e.g. mTitle "A" and aTitle "B"
			// show "A/B"; with no aTitle only mTitle shows.
			holder.tv_expert_position.setText(doctorsList.get(position).getmTitle()+"/"+aTitle);
		}else{
			holder.tv_expert_position.setText(doctorsList.get(position).getmTitle());
		}
	
		holder.tv_expert_hospital.setText(doctorsList.get(position).getHpName());
		String details= doctorsList.get(position).getDesc();
		// The literal text "null" is treated like a missing value and hides the specialty view.
		if(null!=details&&!"null".equals(details)){
			holder.tv_goog_at.setText("擅长 : "+details);
			holder.tv_goog_at.setVisibility(View.VISIBLE);
		}else{
			holder.tv_goog_at.setVisibility(View.GONE);
		}

        // Only a value of exactly "1" shows the button.
        if ("1".equals(doctorsList.get(position).getIsContracted())) {
			holder.btn_order.setVisibility(View.VISIBLE);
			// A new listener is set on each bind, replacing the one from the row's previous
			// position; the final position parameter lets it read the right doctor when clicked.
			holder.btn_order.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					CommonUtils.goToCreateOrder(mContext,
							doctorsList.get(position).getId(),
							doctorsList.get(position).getName(),
							doctorsList.get(position).getHpDeptName(),
							doctorsList.get(position).getHpName(),
							doctorsList.get(position).getActionUrl(), false);
				}
			});
		} else {
			holder.btn_order.setVisibility(View.GONE);
		}
		String [] reason=doctorsList.get(position).getReasons();
		// Only the first reason is shown, after a label; a null or empty array hides the view.
		if(reason!=null&&reason.length>0){
			holder.tv_reason.setVisibility(View.VISIBLE);
			holder.tv_reason.setText("推荐理由："+reason[0]);
		}else{
			holder.tv_reason.setVisibility(View.GONE);
		}
		return convertView;
	}



	/**
	 * Holds the row's views so findViewById runs once per inflated row; the private fields are
	 * still reachable from the enclosing adapter.
	 */
	public final class ViewHolder {
		private TextView tv_goog_at;
		public ImageView iv_expert = null;
		public TextView tv_expert_name = null;
		public TextView tv_expert_dept = null;
		public TextView tv_expert_position = null;
		public TextView tv_expert_hospital = null;
		private TextView tv_reason;
		public Button btn_order = null;
		public ImageLoadingListener imgLoadingLister = new ImageLoadingListener() {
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
