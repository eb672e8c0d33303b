/*
 * Shows the doctors of one hospital department. onCreate reads the department address and name
 * from the launching intent and sets the title from the name. It then sends one request whose
 * reply is parsed as a QjResult wrapping DeptDoctorEntityView. The doctor list and the department
 * record from that reply both go to a DeptDoctorListAdapter on lv_doctors. A reply with no payload
 * only shows a toast, and errors are only logged.
 */
package com.brivolin.app.moudle.history;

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
import com.brivolin.app.entity.DoctorsEntity;
import com.brivolin.app.moudle.history.adpter.DeptDoctorListAdapter;
import com.brivolin.app.moudle.history.bean.DeptDoctorEntityView;
import com.brivolin.app.utils.Constants;
import com.brivolin.app.widget.LoadingDialog;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 医院科室的医生列表。启动时需带"deptUrl"（已拼好科室id）和"facultyName"
 */
public class DeptToDoctorActivity extends MYBaseActivity {

	private ListView lv_doctors;
	private String deptUrl;
	private String facultyName;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_dept_doctor);
		super.onCreate(savedInstanceState);
		// initView must run first, because getDoctorsData builds its URL from deptUrl and renders
		// into lv_doctors, and both are set there.
		initView();
		getDoctorsData();
	}

	@Override
	public void initHeaderView() {
		setTopViewBg(R.color.actionbar_bg_color);
		initBackView(R.drawable.left_back_white_icon, 0, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				DeptToDoctorActivity.this.finish();
			}
		});
	}

	private void initView() {
		// activity is an inherited field; it is pointed at this page here so that the loading
		// dialog, the request, the callback and the adapter can use it as their context.
		activity = this;
		deptUrl = getIntent().getExtras().getString("deptUrl");
		facultyName = getIntent().getExtras().getString("facultyName");

		setTitleViewValue(0, 0, R.color.white);
		setTitleViewValue(facultyName);
		lv_doctors = (ListView) findViewById(R.id.lv_doctors);
	}

	private void getDoctorsData() {
		LoadingDialog.getInstance(activity).show();
		// 和医院科室页一样：传入的地址后面接Constants.basePARAM
		String url = deptUrl + Constants.basePARAM;
		// The map stays empty, since everything this request needs is already in the URL.
		Map<String, String> params = new HashMap<String, String>();
		NetHelper.fetch(activity, url, params,
				new TypeToken<QjResult<DeptDoctorEntityView>>() {
				},
				new QJNetUICallback<QjResult<DeptDoctorEntityView>>(activity) {

					@Override
					public void onSuccess(QjResult<DeptDoctorEntityView> result) {
						// When the reply carried no payload, getResults is null, so the list keeps
						// no adapter and stays empty while the failure toast appears.
						DeptDoctorEntityView data = result.getResults();
						if (data != null) {
							List<DoctorsEntity> doctors = data.getDoctors();
							DeptDoctorListAdapter adapter = new DeptDoctorListAdapter(activity, doctors);
							// 科室所属医院名用于预约
							adapter.setDeptEntity(data.getDepartment());
							lv_doctors.setAdapter(adapter);
						} else {
							Toast.makeText(activity, "获取数据失败！", Toast.LENGTH_SHORT).show();
						}
					}

					@Override
					public void onError(Exception exception,
							QjResult<DeptDoctorEntityView> result) {
						// Errors are only logged here; no message reaches the user from this
						// method.
						Log.e("===", "onError");
					}

					@Override
					public void onCompleted(Exception exception,
							QjResult<DeptDoctorEntityView> result) {
						// Delegating keeps the base callback's shared completion handling running
						// after every request.
						super.onCompleted(exception, result);
					}
				});
	}
}
