/*
 * Shows TeamEntity items as list rows built from the lv_item_teamexpert layout: icon, team name,
 * hospital and slogan. Rows are reused the same way as in TeamDetailAdpter, with a TeamHolder kept
 * in each row's tag and filled by populateView.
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
import com.brivolin.app.moudle.team.bean.TeamEntity;
import com.brivolin.app.widget.roundedimageview.RoundedImageView;

public class TeamListAdpter extends ArrayAdapter<TeamEntity> {
	private Context context;
	LayoutInflater inflater;

	public TeamListAdpter(Context context) {
		super(context,android.R.layout.simple_list_item_1);
		this.context=context;
		inflater=LayoutInflater.from(context);
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TeamHolder holder;
		// Only new rows pay for inflation and view lookups. Recycled rows get their holder back
		// from the tag.
		if(convertView==null){
			convertView = inflater.inflate(R.layout.lv_item_teamexpert,null);
			holder = new TeamHolder(convertView);
			convertView.setTag(holder);
		}else{
			holder= (TeamHolder)convertView.getTag();
		}
		holder.populateView(position, getItem(position));
		return convertView;
	}
	
	class TeamHolder extends BaseViewHolder<TeamEntity>{
		
		private RoundedImageView iv_ico;
		private TextView tv_name,tv_slogan,tv_hospital;
		public TeamHolder(View view){
			super(view);
			iv_ico=(RoundedImageView)view.findViewById(R.id.iv_ico);
			tv_name=(TextView)view.findViewById(R.id.tv_name);
			tv_hospital=(TextView)view.findViewById(R.id.tv_hospital);
			tv_slogan=(TextView)view.findViewById(R.id.tv_slogan);
		}
		
		@Override
		public void populateView(int position, TeamEntity team){
			// displayImage, inherited from BaseViewHolder, receives the URL, the target view and
			// default_doctor as the fallback drawable.
			displayImage(team.getImageUrl(),iv_ico, R.drawable.default_doctor);
			// Every field is set on every call with no empty checks, so a recycled row never keeps
			// text from the team it showed before.
			tv_name.setText(team.getName());
			tv_hospital.setText(team.getHpName());
			tv_slogan.setText(team.getSlogan());
		}

	}

}
