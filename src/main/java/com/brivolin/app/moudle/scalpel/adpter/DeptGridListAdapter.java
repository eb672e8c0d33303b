/*
 * Adapts a list of department navigation entries to grid cells, each showing the department name
 * and, for six fixed names, a matching built-in icon. setData swaps the backing list without
 * notifying, so callers call notifyDataSetChanged or set the adapter afterwards, as
 * ScalpelFragment does. Cells are recycled through a ViewHolder held in the view's tag.
 */
package com.brivolin.app.moudle.scalpel.adpter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.brivolin.app.R;
import com.brivolin.app.moudle.scalpel.bean.DisNavsEntity;

import java.util.ArrayList;
import java.util.List;

public class DeptGridListAdapter extends BaseAdapter {
	/**
	 * Starts empty so getCount is 0 before setData; setData may store null, which getCount also
	 * treats as empty.
	 */
	private List<DisNavsEntity> disNavs = new ArrayList<DisNavsEntity>();
	private LayoutInflater inflater;
	private Context mContext;

	public DeptGridListAdapter(Context context) {
			mContext = context;
			inflater = LayoutInflater.from(mContext);
	}

	@Override
	public int getCount() {
		return disNavs != null ? disNavs.size() : 0;
	}

	public void setData(List<DisNavsEntity> disNavs) {
		this.disNavs = disNavs;
	}

	@Override
	public Object getItem(int position) {
		return disNavs.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.gv_item_homedept, parent,
					false);

			holder = new ViewHolder();
			holder.iv_dpet = (ImageView) convertView.findViewById(R.id.iv_dpet);
			holder.tv_dept = (TextView) convertView.findViewById(R.id.tv_dept);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// A name matching none of the six sets no image, so the cell keeps the image it already
		// had from the layout or from an earlier position.
		holder.tv_dept.setText(disNavs.get(position).getName());

		// Each check is an exact string match; the six names differ, so at most one of these
		// independent ifs applies.
		if("外科".equals(disNavs.get(position).getName())){
			holder.iv_dpet.setImageResource(R.drawable.home_waike);	
		}
		if("骨科".equals(disNavs.get(position).getName())){
			holder.iv_dpet.setImageResource(R.drawable.home_guke);	
		}
		if("妇产科".equals(disNavs.get(position).getName())){
			holder.iv_dpet.setImageResource(R.drawable.home_fuchan);	
		}
		if("小儿外科".equals(disNavs.get(position).getName())){
			holder.iv_dpet.setImageResource(R.drawable.home_xiaoer);	
		}
		if("五官科".equals(disNavs.get(position).getName())){
			holder.iv_dpet.setImageResource(R.drawable.home_wuguan);	
		}
		if("内科".equals(disNavs.get(position).getName())){
			holder.iv_dpet.setImageResource(R.drawable.home_neike);	
		}
		return convertView;
	}

	public final class ViewHolder {
		public ImageView iv_dpet = null;
		public TextView tv_dept = null;

	}
}
