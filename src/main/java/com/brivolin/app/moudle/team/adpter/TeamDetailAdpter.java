/*
 * Turns a list of DoctorsEntity items into list rows built from the lv_item_team_doctor layout.
 * getView makes a new row or reuses a recycled one, keeping a TeamDetailHolder in the row's tag,
 * then calls populateView. populateView fills in the photo, name, combined title, hospital,
 * department and an optional description line.
 */
package com.brivolin.app.moudle.team.adpter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.brivolin.app.R;
import com.brivolin.app.common.BaseViewHolder;
import com.brivolin.app.entity.DoctorsEntity;
import com.brivolin.app.utils.CommonUtils;
import com.brivolin.app.widget.roundedimageview.RoundedImageView;

public class TeamDetailAdpter extends ArrayAdapter<DoctorsEntity> {
	private Context context;
	LayoutInflater inflater;

	public TeamDetailAdpter(Context context) {
		// The built-in simple_list_item_1 layout given to super is never used to draw rows,
		// because getView is overridden and inflates its own layout.
		super(context,android.R.layout.simple_list_item_1);
		this.context=context;
		inflater=LayoutInflater.from(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TeamDetailHolder holder;
		// A null convertView means there is no recycled row. The holder is stored with setTag so a
		// later call that gets this row back can skip the findViewById lookups.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.lv_item_team_doctor, null);
			holder = new TeamDetailHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (TeamDetailHolder) convertView.getTag();
		}
		holder.populateView(position, getItem(position));
		return convertView;
	}

	class  TeamDetailHolder extends BaseViewHolder<DoctorsEntity>{

		private RoundedImageView iv_expert;
		private TextView tv_expert_name,tv_expert_position,tv_expert_hospital,tv_goog_at,tv_expert_faculty;

		public TeamDetailHolder(View view){
			 super(view);
			iv_expert=(RoundedImageView)view.findViewById(R.id.iv_expert);
			tv_expert_name=(TextView)view.findViewById(R.id.tv_expert_name);
			tv_expert_position=(TextView)view.findViewById(R.id.tv_expert_position);
			tv_expert_hospital=(TextView)view.findViewById(R.id.tv_expert_hospital);
			tv_goog_at=(TextView)view.findViewById(R.id.tv_goog_at);
			tv_expert_faculty=(TextView)view.findViewById(R.id.tv_expert_faculty);
		}

		@Override
		public void populateView(int position, DoctorsEntity item) {
			displayImage(item.getImageUrl(), iv_expert, R.drawable.default_doctor);
			tv_expert_name.setText(item.getName());
			String atitle;
			// Titles are joined with a bar only when aTitle has text. For example, mTitle "Y" and
			// aTitle "X" give "Y|X", while an empty aTitle gives just "Y".
			if(CommonUtils.isStringEmpty(item.getaTitle())){
				 atitle="";
			}else{
				 atitle="|"+item.getaTitle();
			}
			tv_expert_position.setText(item.getmTitle()+atitle);
			tv_expert_hospital.setText(item.getHpName());
			tv_expert_faculty.setText(item.getHpDeptName());
			String good_at=item.getDesc();
			// the server may send the literal text "null" for a missing description
			if(good_at==null||good_at.length()==0||good_at.equals("null")){
				// Both branches set visibility because rows are recycled. A row hidden for one
				// doctor must be shown again when it is reused for a doctor who has a description.
				tv_goog_at.setVisibility(View.GONE);
			}else{
				tv_goog_at.setVisibility(View.VISIBLE);
				// The good_at string resource is the format pattern, and the description fills its
				// placeholder.
				tv_goog_at.setText(String.format(context.getResources().getString(R.string.good_at),item.getDesc()));
			}
		}
	}

}
