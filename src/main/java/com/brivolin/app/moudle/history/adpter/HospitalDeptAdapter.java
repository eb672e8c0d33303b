/*
 * Renders one row per top-level department category. Each row shows its label, an icon looked up
 * by name through Res, and its child departments as tappable text tags wrapped into horizontal
 * rows. Wrapping compares the current row's measured width plus the next tag against the screen
 * width, read once in the constructor, less 100 pixels. Tapping a tag opens DeptToDoctorActivity
 * with deptUrl plus the child's id, and the child's name. The itemLayout field carries the row
 * being filled between setupTagViews and measureTagView.
 */
package com.brivolin.app.moudle.history.adpter;

import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brivolin.app.R;
import com.brivolin.app.moudle.history.DeptToDoctorActivity;
import com.brivolin.app.moudle.history.bean.MenuItem;
import com.brivolin.app.utils.IntentHelper;
import com.brivolin.app.utils.Res;

import java.util.ArrayList;
import java.util.List;

/**
 * 医院下 科室 btn 适配器
 */
public class HospitalDeptAdapter extends BaseAdapter {

	/**
	 * Each non-null entry must have a non-null child list, since setupTagViews iterates it
	 * directly.
	 */
	private List<MenuItem> mData;
	private Context context;
	/**
	 * Prefix for the doctor list URL; a child's id is appended with no separator.
	 */
	private String deptUrl;
	WindowManager wm;
	int widthWindowSystem;//系统宽度
	
	public HospitalDeptAdapter(String deptUrl,List<MenuItem> mData,Context context) {
		this.mData = mData;
		this.context = context;
		this.deptUrl = deptUrl;
		// Res is initialised here so getView can look icons up by name.
		Res.init(context);
		wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		widthWindowSystem = wm.getDefaultDisplay().getWidth();
	}
	
	@Override
	public int getCount() {
		return mData == null ? 0 : mData.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		// convertView is not reused, so each call builds a fresh row and tags from another
		// position never remain in ll_container.
		View view = View.inflate(context, R.layout.hospital_dept_listitem, null);
		CategoryItem item = new CategoryItem();
		item.dept_tv = (TextView) view.findViewById(R.id.dept_tv);
		item.dept_iv = (ImageView) view.findViewById(R.id.dept_iv);
		item.ll_container = (LinearLayout) view.findViewById(R.id.ll_container);
		
		// A null entry keeps the inflated layout's default content and gets no tags.
		if(mData.get(position) != null){
			item.dept_tv.setText(mData.get(position).getName());
			item.dept_iv.setImageResource(Res.getDrawableID(mData.get(position).getIconName()));
			ArrayList<MenuItem> childMenuItems = mData.get(position).getChildMenuItems();
			setupTagViews(item.ll_container, childMenuItems);
		}
		
		return view;
	}
	
	/**
	 * The tag row being filled; setupTagViews starts it, and measureTagView may replace it with a
	 * new row.
	 */
	LinearLayout itemLayout;
	/**
	 * 加载医院下科室子 button
	 * @param ll_container
	 * @param childMenuItems
	 */
    private void setupTagViews(LinearLayout ll_container,ArrayList<MenuItem> childMenuItems) {
    	  // UNSPECIFIED specs let each view report its natural width with no limit from the
    	  // parent, which is what the wrap check compares.
    	  int w = View.MeasureSpec.makeMeasureSpec(0,
                  View.MeasureSpec.UNSPECIFIED);
          int h = View.MeasureSpec.makeMeasureSpec(0,
                  View.MeasureSpec.UNSPECIFIED);
          
          int rows = 0;
          itemLayout = new LinearLayout(context);
          itemLayout.setOrientation(LinearLayout.HORIZONTAL);
          itemLayout.setLayoutParams(getTagParams());
          ll_container.addView(itemLayout);
          for (int i = 0; i < childMenuItems.size(); i++) {
              // Create a new TextView and set some View properties
        	 final MenuItem childMenuItem = childMenuItems.get(i);
              TextView textView = new TextView(context);
              textView.setTextColor(context.getResources().getColor(R.color.light_black)); 
              textView.setBackgroundResource(R.drawable.dept_selector_bg);
              textView.setTextSize(14);
              textView.setGravity(Gravity.CENTER);
              textView.setLayoutParams(getLableTextParms());
              // Padding and margins are in pixels, while setTextSize(14) is in scaled pixels.
              textView.setPadding(20, 10, 20, 10);
              textView.setFocusable(false);
              
              textView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					
					// Example: a deptUrl ending in "/dept/" with id "7" gives ".../dept/7".
					String url = HospitalDeptAdapter.this.deptUrl +childMenuItem.getId();
					String facultyName = childMenuItem.getName() ;
					
					Bundle bundle = new Bundle();
					bundle.putSerializable("deptUrl", url);
					bundle.putSerializable("facultyName", facultyName);
					IntentHelper.getInstance(HospitalDeptAdapter.this.context).gotoActivity(DeptToDoctorActivity.class, bundle);
				}
			});
              
              textView.setText(childMenuItem.getName().trim());
              rows = measureTagView(textView, w, h, rows,ll_container);
          }
	}
    
    /**
     * Measures the tag and the current row, then adds the tag, first starting a new row when the
     * two widths together exceed the screen width less 100. Example: on a 1080-pixel screen the
     * limit is 980; a row 900 wide plus a tag 120 wide is 1020, so the tag opens a new row.
     * Returns rows plus one for each new row started.
     */
    private int measureTagView(TextView tagView, int width, int height,
            int rows,LinearLayout ll_container) {
    	
    	tagView.measure(width, height);
    	// The row is measured again for every tag, so its width includes the tags already added to
    	// it.
    	itemLayout.measure(width, height);
        int layoutWidth = itemLayout.getMeasuredWidth();
        int tvWidth = tagView.getMeasuredWidth();
        
        // 当前行放不下时换到新的一行
        if ((layoutWidth + tvWidth) > (widthWindowSystem - 100)) {
            itemLayout = new LinearLayout(context);
            itemLayout.setOrientation(LinearLayout.HORIZONTAL);
            itemLayout.setLayoutParams(getTagParams());
            ll_container.addView(itemLayout);
            rows++;
        }
        itemLayout.addView(tagView);
        return rows;
    }

    private LinearLayout.LayoutParams getTagParams() {
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        // Row margins in pixels: 20 left, 10 top, right and bottom.
        layoutParams.setMargins(20, 10, 10, 10);
        return layoutParams;
    }

    private LinearLayout.LayoutParams getLableTextParms() {
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        // Gives each tag a 10-pixel gap on both sides within its row.
        layoutParams.setMargins(10, 0, 10, 0);
        return layoutParams;
    }
	
    private class CategoryItem{
    	public TextView dept_tv;
    	public ImageView dept_iv;
    	public LinearLayout ll_container;
    }
}
