/*
 * Loads the signed-in user's orders and lists them, then opens OrderDetailActivity for a tapped
 * order. onCreate calls initView, which prepares the list and adapter, then doNet, which builds
 * the booking-list URL from the stored mobile number and token. The adapter is attached only once
 * a non-empty result arrives, and each row's action URL is passed to the detail screen.
 */
package com.brivolin.app.moudle.order;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.dorlator.framework.common.QjResult;
import com.google.gson.reflect.TypeToken;
import com.brivolin.app.MYBaseActivity;
import com.brivolin.app.R;
import com.brivolin.app.common.NetHelper;
import com.brivolin.app.common.QJNetUICallback;
import com.brivolin.app.moudle.order.adpter.OrderItemAdpter;
import com.brivolin.app.moudle.order.bean.OrderItemEntity;
import com.brivolin.app.utils.CommonUtils;
import com.brivolin.app.utils.Constants;
import com.brivolin.app.utils.IntentHelper;
import com.brivolin.app.widget.LoadingDialog;

import java.util.HashMap;
import java.util.List;

public class OrderListActivity extends MYBaseActivity {
	private ListView listView;
	private OrderItemAdpter adpter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_order_list);
		initView();
		doNet();
	}

	private void initView() {
		// The shared activity field is set here, before doNet uses it for the loading dialog, the
		// URL and the toasts.
		activity = this;
		listView = (ListView) findViewById(R.id.lv_order);
		adpter = new OrderItemAdpter(this);
		listView.setOnItemClickListener(onItemClickListener);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public void initHeaderView() {
		setTopViewBg(R.color.actionbar_bg_color);
		initBackView(R.drawable.left_back_white_icon, 0,
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						OrderListActivity.this.finish();
					}
				});
		setTitleViewValue(R.string.order_list_title, 0, R.color.white);
	}

	private void doNet() {
		LoadingDialog.getInstance(activity).show();
		String url = CommonUtils.getBookingListUrl(activity)
				+ Constants.basePARAM + "&username="
				+ CommonUtils.getMobile(activity) + "&token="
				+ CommonUtils.getToken(activity);
		TypeToken<QjResult<List<OrderItemEntity>>> tt = new TypeToken<QjResult<List<OrderItemEntity>>>() {
		};
		NetHelper.fetch(activity, url, new HashMap(), tt,
				new QJNetUICallback<QjResult<List<OrderItemEntity>>>(activity) {
					@Override
					public void onSuccess(QjResult<List<OrderItemEntity>> result) {
						if (result != null) {
							List<OrderItemEntity> list = result.getResults();
							// An empty or missing list leaves the ListView without an adapter and
							// shows a "no data yet" toast.
							if (list != null && list.size() > 0) {
								adpter.addAll(list);
								listView.setAdapter(adpter);
							} else {
								Toast.makeText(activity, "暂时没有数据！", Toast.LENGTH_SHORT).show();
							}
						}
					}

					@Override
					public void onError(Exception e,
							QjResult<List<OrderItemEntity>> result) {
						super.onError(e, result);
					}

					@Override
					public void onCompleted(Exception e,
							QjResult<List<OrderItemEntity>> result) {
						// A null result falls back to closing the loading dialog by hand and
						// showing a "fetch failed" toast instead of the default completion
						// handling.
						if (result != null) {
							super.onCompleted(e, result);
						} else {
							LoadingDialog.getInstance(activity).dismiss();
							Toast.makeText(activity, "获取失败！", Toast.LENGTH_SHORT).show();
						}
					}
				});
	}

	private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// Taps can occur only after the adapter is attached, which happens only once data has
			// loaded; the order's action URL is what the detail screen fetches.
			OrderItemEntity item = adpter.getItem(position);
			IntentHelper.getInstance(activity).gotoActivityWithURL(
					OrderDetailActivity.class, item.getActionUrl());
		}
	};
}
