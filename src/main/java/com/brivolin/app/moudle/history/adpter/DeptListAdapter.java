/*
 * Binds DisNavsEntity departments to rows that reuse the city row layout and its tv_city view,
 * each showing the department name. The caller's list is held by reference, so its changes appear
 * after the next refresh.
 */
package com.brivolin.app.moudle.history.adpter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.brivolin.app.R;
import com.brivolin.app.moudle.scalpel.bean.DisNavsEntity;

import java.util.List;

/**
 * 科室弹窗的科室列表，行布局与城市列表相同
 */
public class DeptListAdapter extends BaseAdapter {

    private List<DisNavsEntity> deptList;
    private LayoutInflater inflater;

    public DeptListAdapter(Context context, List<DisNavsEntity> deptList) {
        this.deptList = deptList;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        // A null list counts as empty and yields zero rows.
        return deptList == null ? 0 : deptList.size();
    }

    @Override
    public Object getItem(int position) {
        return deptList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView tv_dept;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.lv_item_city, parent, false);
            tv_dept = (TextView) convertView.findViewById(R.id.tv_city);
            // Instead of a holder object, the row's only TextView is stored as the tag itself, and
            // recycled rows cast the tag straight back to it.
            convertView.setTag(tv_dept);
        } else {
            tv_dept = (TextView) convertView.getTag();
        }
        tv_dept.setText(deptList.get(position).getName());
        return convertView;
    }
}
