/*
 * Shows the diseases of one department, grouped by sub-department, in an expandable list that the
 * user can switch between departments with a radio group. The department name and the full
 * department list arrive as intent extras. setExpandableListAdapter looks up that department's
 * sub-departments, checks the matching radio button and binds a fresh MyAdapter. Picking a
 * department re-runs that method, and tapping a disease opens DiseaseFindDoctorActivity with the
 * disease and two URLs passed through from this screen's own extras.
 */
package com.brivolin.app.moudle.scalpel;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.brivolin.app.MYBaseActivity;
import com.brivolin.app.R;
import com.brivolin.app.entity.DeptSubCatEntity;
import com.brivolin.app.entity.DiseaseEntity;
import com.brivolin.app.moudle.scalpel.bean.DisNavsEntity;
import com.brivolin.app.utils.IntentHelper;

import java.util.ArrayList;
import java.util.List;

public class DeptToDiseaseActivity extends MYBaseActivity {

    private Context context;
    private RadioGroup myRadioGroup;
    private RadioButton myRadioButton1, myRadioButton2,myRadioButton3, myRadioButton4,myRadioButton5, myRadioButton6;
    private ExpandableListView main_expandablelistview;
    private LayoutInflater inflater;
    /**
     * Name of the department being shown; it must equal one of the disNavs names and the text of a
     * radio button for the list and the checked button to follow it.
     */
    private String deptType;
    private List<DisNavsEntity> disNavs;
    /**
     * Sub-departments of the current department, read by the adapter and the child click listener
     * each time they run, so replacing this list changes what both see.
     */
    private List<DeptSubCatEntity> subCat;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_dept_to_disease);
        super.onCreate(savedInstanceState);
        initView();
    }

    @Override
    public void initHeaderView() {
        setTitleViewValue(0, 0, R.color.actionbar_bg_color);
        setTitleViewValue("按疾病找名医");
        initBackView(R.drawable.left_back_green_icon, 0, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            finish();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    private void initView() {
        context = this;
        inflater = getLayoutInflater();
        //获得intent携带的数据
        Intent intent = getIntent();
        // Both extras are read without null checks, so the launching screen must supply deptType
        // and a serializable disNavs list.
        deptType = intent.getExtras().getString("deptType");
        disNavs = (ArrayList<DisNavsEntity>)getIntent().getSerializableExtra("disNavs");
        //获得对象
        myRadioGroup = (RadioGroup)findViewById(R.id.myRadioGroup);
        myRadioButton1 = (RadioButton) findViewById(R.id.myRadioButton1);
        myRadioButton2 = (RadioButton) findViewById(R.id.myRadioButton2);
        myRadioButton3 = (RadioButton) findViewById(R.id.myRadioButton3);
        myRadioButton4 = (RadioButton) findViewById(R.id.myRadioButton4);
        myRadioButton5 = (RadioButton) findViewById(R.id.myRadioButton5);
        myRadioButton6 = (RadioButton) findViewById(R.id.myRadioButton6);
        main_expandablelistview = (ExpandableListView)findViewById(R.id.main_expandablelistview);
        //刷新Radiogroup和列表
        setExpandableListAdapter();
        //添加RadioButton监听事件
        myRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // The checked button's label becomes the new department name, so each radio
                // button's text has to match a disNavs name exactly.
                RadioButton rd = (RadioButton) findViewById(checkedId);
                deptType = rd.getText().toString();
                setExpandableListAdapter();
            }
        });
    }

    /**
     * Called once from initView before the radio listener is registered, so the setChecked call
     * made on that first pass does not trigger the listener and loop back here.
     */
    public void setExpandableListAdapter(){
        //获取指定名字的科室下的二级科室列表
        for (int i=0;i<disNavs.size();i++) {
            if ( deptType.equals(disNavs.get(i).getName())){
                subCat= disNavs.get(i).getSubCat();
                break;
            }
        }
        // Maps each of the six department names to its fixed radio button; a name outside these
        // six leaves the group's checked button unchanged.
        if ("外科".equals(deptType)){
            myRadioButton1.setChecked(true);
        }else if ("骨科".equals(deptType)){
            myRadioButton2.setChecked(true);
        }else if ("妇产科".equals(deptType)){
            myRadioButton3.setChecked(true);
        }else if ("小儿外科".equals(deptType)){
            myRadioButton4.setChecked(true);
        }else if ("五官科".equals(deptType)){
            myRadioButton5.setChecked(true);
        }else if ("内科".equals(deptType)){
            myRadioButton6.setChecked(true);
        }
        // A new adapter is bound on every department switch, and group 0 is then expanded, so the
        // first sub-department opens by default.
        MyAdapter myAdapter=new MyAdapter();
        main_expandablelistview.setAdapter(myAdapter);
        //设置默认一个展开
        main_expandablelistview.expandGroup(0);
        //设置子列表项点击事件
        main_expandablelistview.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {

            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                // Looks the disease up through the current subCat by group and child position.
                // These are the same indexes the adapter used to draw the row.
                DiseaseEntity disease= subCat.get(groupPosition).getDiseases().get(childPosition);
                //将所选疾病存在bundle中，带到按疾病找医生界面
                Bundle bundle = new Bundle();
                bundle.putSerializable("diseaseId",disease.getId());
                bundle.putSerializable("diseaseName",disease.getName());
                // The two URLs are not used here; they are copied from this activity's intent so
                // the doctor screen gets the same values.
                bundle.putString("diseaseHeadUrl", getIntent().getExtras().getString("diseaseHeadUrl"));
                bundle.putString("doctorUrl", getIntent().getExtras().getString("doctorUrl"));
                IntentHelper.getInstance(context).gotoActivity(DiseaseFindDoctorActivity.class,bundle);
                return true;
            }


        });
    }



    /**
     * Adapter over subCat: each sub-department is a group and each of its diseases is a child,
     * with counts taken straight from the list sizes.
     */
    class MyAdapter extends BaseExpandableListAdapter {

        //获取指定组位置、指定子列表项处的子列表项数据
        @Override
        public Object getChild(int groupPosition, int childPosition) {
            List<DiseaseEntity> diseases = subCat.get(groupPosition).getDiseases();
            return diseases.get(childPosition);
        }

        //获取指定组位置、指定子列表项ID
        @Override
        public long getChildId(int groupPosition, int childPosition) {
            // Ids are just positions. Because a new adapter is created whenever the data changes,
            // hasStableIds returning true holds only for the life of one adapter.
            return childPosition;
        }
        //获取显示指定组位置、指定子列表项的视图
        @Override
        public View getChildView(int groupPosition, int childPosition,
                                 boolean isLastChild, View convertView, ViewGroup parent) {
            //1.获取数据
            String infomation = subCat.get(groupPosition).getDiseases().get(childPosition).getName();

            //2.动态加载视图
            View v;
            // Reuses the recycled row when the list supplies one and inflates a new one only when
            // convertView is null.
            if(convertView==null){
                v=inflater.inflate(R.layout.expandablelistview_children, parent, false);
            }else{
                v=convertView;
            }

            //3.初始化视图
            TextView tv1 = (TextView)v.findViewById(R.id.child_textview);
            tv1.setText(infomation);

            //4.返回加载好、数据初始化好的视图
            return tv1;
        }
        //获取指定组位置中的子列表项数
        @Override
        public int getChildrenCount(int groupPosition) {
            List<DiseaseEntity> diseases = subCat.get(groupPosition).getDiseases();
            return diseases.size();
        }
        //获取指定组位置的数据
        @Override
        public Object getGroup(int groupPosition) {
            return subCat.get(groupPosition);
        }
        //获取组数
        @Override
        public int getGroupCount() {
            return subCat.size();
        }
        //获取指定组位置的ID
        @Override
        public long getGroupId(int groupPosition) {
            return groupPosition;
        }
        //获取显示指定组位置对应的视图
        @Override
        public View getGroupView(int groupPosition, boolean isExpanded,
                                 View convertView, ViewGroup parent) {
            //1.动态加载视图
            View v;
            if (convertView==null) {
                v=inflater.inflate(R.layout.expandablelistview_parent, parent, false);
            }else{
                v=convertView;
            }

            //2.初始化各视图元素
            TextView tv = (TextView)v.findViewById(R.id.parent_textview);
            ImageView iv = (ImageView)v.findViewById(R.id.parent_iv);
            // The arrow shows the group's state: arrow_down while the group is open, arrow_up
            // while it is collapsed.
            if (isExpanded) {
                iv.setImageResource(R.drawable.arrow_down);
            }else{
                iv.setImageResource(R.drawable.arrow_up);
            }
            tv.setText(subCat.get(groupPosition).getName());

            //3.返回
            return  v;
        }
        //group和child的ID是否稳定不变
        @Override
        public boolean hasStableIds() {
            return true;
        }
        //指定位置，子列表项是否可以被点击
        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return true;
        }
    }
}
