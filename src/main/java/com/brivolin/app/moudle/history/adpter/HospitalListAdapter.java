/*
 * Binds HospitalEntity items to lv_item_hospital rows that each show the hospital name. The list
 * is the caller's own object, kept by reference, so the caller clears or extends it and then
 * refreshes this adapter.
 */
package com.brivolin.app.moudle.history.adpter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.brivolin.app.R;
import com.brivolin.app.entity.HospitalEntity;

import java.util.List;

/**
 * 医院列表。列表由调用方清空、追加后调用notifyDataSetChanged
 */
public class HospitalListAdapter extends BaseAdapter {

    private List<HospitalEntity> hospitalList;
    private LayoutInflater inflater;

    public HospitalListAdapter(Context context, List<HospitalEntity> hospitalList) {
        this.hospitalList = hospitalList;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        // A null list counts as empty and yields zero rows, so the list view never calls getItem
        // or getView.
        return hospitalList == null ? 0 : hospitalList.size();
    }

    @Override
    public Object getItem(int position) {
        return hospitalList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            // Inflated against parent without attaching it, so the row keeps the parent's layout
            // params, and the ViewHolder stored in the tag saves a findViewById on reuse.
            convertView = inflater.inflate(R.layout.lv_item_hospital, parent, false);
            holder = new ViewHolder();
            holder.tv_hospital_name = (TextView) convertView.findViewById(R.id.tv_hospital_name);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // A null name gives a blank row, because TextView shows null as empty text.
        holder.tv_hospital_name.setText(hospitalList.get(position).getName());
        return convertView;
    }

    public final class ViewHolder {
        public TextView tv_hospital_name;
    }
}
