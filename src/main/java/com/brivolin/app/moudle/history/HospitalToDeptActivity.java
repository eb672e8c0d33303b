/*
 * Shows one hospital's departments grouped by category. The hospital and a URL prefix arrive as
 * Intent extras. The prefix, the hospital id and Constants.basePARAM form the request that
 * NetHelper.fetch sends while a loading dialog is shown. On a non-null result, the departments
 * become parent and child MenuItem objects in menuItems, which HospitalDeptAdapter renders
 * together with the response's deptUrl. initView has to run before getHospitalData, because it
 * sets the URL prefix, the hospital and the list view that the request and the menu build rely on.
 */
package com.brivolin.app.moudle.history;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ListView;
import android.widget.Toast;

import com.dorlator.framework.common.QjResult;
import com.google.gson.reflect.TypeToken;
import com.brivolin.app.MYBaseActivity;
import com.brivolin.app.R;
import com.brivolin.app.common.NetHelper;
import com.brivolin.app.common.QJNetUICallback;
import com.brivolin.app.entity.DeptEntity;
import com.brivolin.app.entity.HospitalEntity;
import com.brivolin.app.moudle.history.adpter.HospitalDeptAdapter;
import com.brivolin.app.moudle.history.bean.HospitalDeptEntityView;
import com.brivolin.app.moudle.history.bean.MenuItem;
import com.brivolin.app.moudle.history.bean.TempDeptEntityView;
import com.brivolin.app.utils.Constants;
import com.brivolin.app.widget.LoadingDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class HospitalToDeptActivity extends MYBaseActivity{

	private ListView lv_hospital_dept;
	/**
	 * Hospital passed in as the "hospitalEntity" extra; its name titles the screen and its id ends
	 * up in the request URL.
	 */
	private HospitalEntity hospitalEntity;
	/**
	 * Response body kept after a successful fetch; getDeptMenus reads both its department groups
	 * and its deptUrl from it.
	 */
	private HospitalDeptEntityView hospitalDeptEntityView;
	/**
	 * Top-level category items, one per non-null department group, each holding its departments as
	 * children; filled by getDeptMenus and handed to the adapter as the same list.
	 */
	private  ArrayList<MenuItem> menuItems = new ArrayList<MenuItem>();
	/**
	 * Request URL prefix from the "hospitalViewUrl" extra; the hospital id is appended directly,
	 * so any separator must already be part of it.
	 */
	private  String hospitalViewUrl;
	private HospitalDeptAdapter hospitalDeptAdapter;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_hospital_dept);
		super.onCreate(savedInstanceState);
		initView();
		// Runs after initView, since the request uses the URL prefix, hospital and list view that
		// initView sets.
		getHospitalData();
	}
	
	/**
	 * 初始化页面基础内容
	 */
	public void initHeaderView() {
		// The back icon finishes only this activity, returning to the screen below it in the back
		// stack.
		setTopViewBg(R.color.actionbar_bg_color);
		initBackView(R.drawable.left_back_white_icon, 0, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				HospitalToDeptActivity.this.finish();
			}
		});		
	}
		
	private void initView(){
		activity = this;
		Intent intent = getIntent();
		 // The starting Intent must carry extras with both keys, since the hospital's name is read
		 // right after without a null check.
		 hospitalViewUrl = intent.getExtras().getString("hospitalViewUrl");
		hospitalEntity = (HospitalEntity) getIntent().getSerializableExtra(
				"hospitalEntity");

		setTitleViewValue(0, 0, R.color.white);
		setTitleViewValue(hospitalEntity.getName());
		lv_hospital_dept = (ListView) findViewById(R.id.lv_hospital_dept);
		
	}
	
	private void getHospitalData() {
		LoadingDialog.getInstance(activity).show();
		// Example: a prefix ending in "/hospital/" and id "12" give ".../hospital/12" followed by
		// basePARAM; params stay empty, so everything the server needs travels in the URL.
		String url = hospitalViewUrl + hospitalEntity.getId() + Constants.basePARAM;
		Map<String, String> params = new HashMap<String, String>();
		NetHelper.fetch(activity, url , params,
				new TypeToken<QjResult<HospitalDeptEntityView>>() {
				},
				new QJNetUICallback<QjResult<HospitalDeptEntityView>>(activity) {

					@Override
					public void onSuccess(QjResult<HospitalDeptEntityView> result) {
						Log.e("===","onSuccess"+String.valueOf(result.getResults()));
						hospitalDeptEntityView = result.getResults();
						// Only a non-null results object builds menus; a null one is reported with
						// a toast and the list stays without an adapter.
						if(hospitalDeptEntityView != null){
							getDeptMenus();
						}else{
							Toast.makeText(activity, "获取数据失败！", Toast.LENGTH_SHORT).show();
						}

					}

					@Override
					public void onError(Exception exception,
							QjResult<HospitalDeptEntityView> result) {
						// Errors are only logged, so the list is left as it was and no toast is
						// shown.
						Log.e("===","onError");

					}

					@Override
					public void onCompleted(Exception exception,
							QjResult<HospitalDeptEntityView> result) {
						super.onCompleted(exception, result);
					}
				});
	}
	
	/**
	 * Builds menuItems from seven department groups in a fixed order. Each non-null group becomes
	 * a parent item (flag true, group label, id from mainMenuNum, icon name), and its children are
	 * the departments (flag false, department name, department id, no children). mainMenuNum
	 * counts only groups that exist, so ids stay consecutive: if 口腔科 is null and 外科 is present, 外科
	 * gets id "0". A group with an empty list still yields a parent with no children, because only
	 * null is tested. The result is appended to menuItems.
	 */
	private void getDeptMenus(){
		ArrayList<MenuItem> tempMenuItems;
		TempDeptEntityView departments = hospitalDeptEntityView.getDepartments();
		int mainMenuNum = 0;
		int childMenuNum = 0;
		// 口腔科
		if (departments.口腔科 != null ) {
			childMenuNum += departments.口腔科.size();
			tempMenuItems = new ArrayList<MenuItem>();
			for (int i = 0; i < departments.口腔科.size(); i++) {
				DeptEntity deptEntity = departments.口腔科.get(i);
				MenuItem mi = new MenuItem(false,deptEntity.getName(),deptEntity.getId(),null);
				tempMenuItems.add(mi);
			}
			MenuItem mi = new MenuItem(true,"口腔科",String.valueOf(mainMenuNum), tempMenuItems);
			mi.setIconName("kouqiang");
			menuItems.add(mi);
			mainMenuNum++;
		}
		
		// 外科
		if (departments.外科 != null) {
			childMenuNum += departments.外科.size();
			tempMenuItems = new ArrayList<MenuItem>();
			for (int i = 0; i < departments.外科.size(); i++) {
				DeptEntity deptEntity = departments.外科.get(i);
				MenuItem mi = new MenuItem(false,deptEntity.getName(),deptEntity.getId(),null);
				tempMenuItems.add(mi);
			}
			MenuItem mi = new MenuItem(true,"外科",String.valueOf(mainMenuNum), tempMenuItems);
			mi.setIconName("waike");
			menuItems.add(mi);
			mainMenuNum++;
		}
		// 妇产科
		if (departments.妇产科 != null) {
			childMenuNum += departments.妇产科.size();
			tempMenuItems = new ArrayList<MenuItem>();
			MenuItem mi;
			for (int i = 0; i < departments.妇产科.size(); i++) {
				DeptEntity deptEntity = departments.妇产科.get(i);
				 mi = new MenuItem(false,deptEntity.getName(),deptEntity.getId(),null);
				tempMenuItems.add(mi);
			}
			mi = new MenuItem(true,"妇产科",String.valueOf(mainMenuNum), tempMenuItems);
			mi.setIconName("fuchan");
			menuItems.add(mi);
			mainMenuNum++;
		}
		
		// 眼科
		if (departments.眼科 != null) {
			childMenuNum += departments.眼科.size();
			tempMenuItems = new ArrayList<MenuItem>();
			MenuItem mi;
			for (int i = 0; i < departments.眼科.size(); i++) {
				DeptEntity deptEntity = departments.眼科.get(i);
				 mi = new MenuItem(false,deptEntity.getName(),deptEntity.getId(),null);
				tempMenuItems.add(mi);
			}
			mi = new MenuItem(true,"眼科",String.valueOf(mainMenuNum), tempMenuItems);
			mi.setIconName("yanke");
			menuItems.add(mi);
			mainMenuNum++;
		}
		
		// 骨科
		if (departments.骨科 != null) {
			childMenuNum += departments.骨科.size();
			tempMenuItems = new ArrayList<MenuItem>();
			MenuItem mi;
			for (int i = 0; i < departments.骨科.size(); i++) {
				DeptEntity deptEntity = departments.骨科.get(i);
				 mi = new MenuItem(false,deptEntity.getName(),deptEntity.getId(),null);
				tempMenuItems.add(mi);
			}
			mi = new MenuItem(true,"骨科",String.valueOf(mainMenuNum), tempMenuItems);
			mi.setIconName("guke");
			menuItems.add(mi);
			mainMenuNum++;
		}
		
		// 小儿外科
		if (departments.小儿外科 != null) {
			childMenuNum += departments.小儿外科.size();
			tempMenuItems = new ArrayList<MenuItem>();
			MenuItem mi;
			for (int i = 0; i < departments.小儿外科.size(); i++) {
				DeptEntity deptEntity = departments.小儿外科.get(i);
				 mi = new MenuItem(false,deptEntity.getName(),deptEntity.getId(),null);
				tempMenuItems.add(mi);
			}
			mi = new MenuItem(true,"小儿外科",String.valueOf(mainMenuNum), tempMenuItems);
			mi.setIconName("xiaoer");
			menuItems.add(mi);
			mainMenuNum++;
		}
		
		// 其他
		if (departments.其他 != null) {
			childMenuNum += departments.其他.size();
			tempMenuItems = new ArrayList<MenuItem>();
			MenuItem mi ;
			for (int i = 0; i < departments.其他.size(); i++) {
				DeptEntity deptEntity = departments.其他.get(i);
				 mi = new MenuItem(false,deptEntity.getName(),deptEntity.getId(),null);
				tempMenuItems.add(mi);
			}
			mi = new MenuItem(true,"其他",String.valueOf(mainMenuNum), tempMenuItems);
			mi.setIconName("qita");
			menuItems.add(mi);
			mainMenuNum++;
		}
		
		// The adapter gets the response's deptUrl, which it prefixes to a child's id when that
		// department is tapped.
		hospitalDeptAdapter = new HospitalDeptAdapter(hospitalDeptEntityView.getDeptUrl(),menuItems,activity);
		lv_hospital_dept.setAdapter(hospitalDeptAdapter);
	}

}
