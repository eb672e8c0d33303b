/*
 * Binds CityEntity items to single-line lv_item_city rows, each showing its city name. The adapter
 * keeps the caller's list by reference and copies nothing, so whatever the caller adds or removes
 * shows on the next redraw.
 */
package com.brivolin.app.moudle.history.adpter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.brivolin.app.R;
import com.brivolin.app.entity.CityEntity;

import java.util.List;

/**
 * 城市弹窗的城市列表。列表由调用方增删后调用notifyDataSetChanged
 */
public class CityListAdapter extends BaseAdapter {

    private List<CityEntity> cityList;
    private LayoutInflater inflater;

    public CityListAdapter(Context context, List<CityEntity> cityList) {
        this.cityList = cityList;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the ListView shows zero rows, and getItem and getView
        // are never asked for a position.
        return cityList == null ? 0 : cityList.size();
    }

    @Override
    public Object getItem(int position) {
        return cityList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            // The row is inflated against parent without being attached, so it gets the parent's
            // layout params, and the holder is kept in the tag so recycled rows skip findViewById.
            convertView = inflater.inflate(R.layout.lv_item_city, parent, false);
            holder = new ViewHolder();
            holder.tv_city = (TextView) convertView.findViewById(R.id.tv_city);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.tv_city.setText(cityList.get(position).getCity());
        return convertView;
    }

    public final class ViewHolder {
        public TextView tv_city;
    }
}
