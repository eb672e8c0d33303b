/*
 * Shows one order's details and lets the user attach new images to it and upload them. onCreate
 * wires the buttons, builds the grid in initView and calls getOrderDetail, whose success callback
 * fills the text fields and seeds dataChoosed with the order's existing images through
 * setOrderDetail. The list dataChoosed is shared state: GridAdapter draws it, onActivityResult
 * replaces it with the picker's selection, and uploadFile reads it on a background thread.
 * Pressing btn_upcase clears the list, turns on the add cell and shows btn_commit. Commit asks for
 * confirmation, then uploadFile posts each image and reports back through mHandler.
 */
package com.brivolin.app.moudle.order;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.dorlator.framework.common.QjResult;
import com.dorlator.framework.network.Net;
import com.google.gson.reflect.TypeToken;
import com.brivolin.app.MYBaseActivity;
import com.brivolin.app.R;
import com.brivolin.app.common.NetHelper;
import com.brivolin.app.common.QJNetUICallback;
import com.brivolin.app.moudle.bitmap.BimpTempHelper;
import com.brivolin.app.moudle.bitmap.BitmapCache;
import com.brivolin.app.moudle.bitmap.ImageGridActivity;
import com.brivolin.app.moudle.bitmap.ImageItem;
import com.brivolin.app.moudle.bitmap.NoScrollGridView;
import com.brivolin.app.moudle.bitmap.PhotoActivity;
import com.brivolin.app.moudle.order.bean.ImageFileItem;
import com.brivolin.app.moudle.order.bean.OrderItemEntity;
import com.brivolin.app.utils.AlertDialogs;
import com.brivolin.app.utils.CommonUtils;
import com.brivolin.app.utils.Constants;
import com.brivolin.app.utils.UploadUtil;
import com.brivolin.app.widget.LoadingDialog;

import java.io.FileNotFoundException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class OrderDetailActivity extends MYBaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The layout is set before super.onCreate, so the base class's onCreate runs with this
		// layout already in place.
		setContentView(R.layout.activity_reservationlist_detail);
		super.onCreate(savedInstanceState);

		btn_upcase = (Button) findViewById(R.id.btn_upcase);
		btn_upcase.setOnClickListener(onClickListener);
		btn_commit = (Button) findViewById(R.id.btn_commit);
		btn_commit.setOnClickListener(onClickListener);
		cache = new BitmapCache(OrderDetailActivity.this, 250);
		initView();
		// Runs after initView because the network callback fills noScrollgridview, adapter and
		// dataChoosed, which initView creates.
		getOrderDetail();
	}

	private void initView() {
		progressDialog = new ProgressDialog(this);
		progressDialog.setCanceledOnTouchOutside(false);
		// The message reads "Uploading...", and the dialog stays up for the whole of uploadFile
		// until mHandler dismisses it.
		progressDialog.setMessage("上传中...");

		noScrollgridview = (NoScrollGridView) findViewById(R.id.noScrollgridview);
		noScrollgridview.setSelector(new ColorDrawable(Color.TRANSPARENT));
		adapter = new GridAdapter(this);	
		noScrollgridview.setAdapter(adapter);
		noScrollgridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The cell just past the last image is the add cell: with 3 images, position 3
				// opens the picker and positions 0 to 2 open the viewer.
				if (position == dataChoosed.size()) {
					Intent intent = new Intent(activity,
							ImageGridActivity.class);
					startActivityForResult(intent, 1011);
				} else {
					Intent intent = new Intent(activity,
							PhotoActivity.class);
					Bundle bundle = new Bundle();
					// The viewer gets the whole list plus the tapped index as "ID"; its result
					// (request 1012) is not handled in onActivityResult.
					bundle.putSerializable("dataChoosed",
							(Serializable) dataChoosed);
					intent.putExtras(bundle);
					intent.putExtra("ID", position);
					startActivityForResult(intent, 1012);	
				}
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public void initHeaderView() {
		initBackView(R.drawable.left_back_white_icon, 0,
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						OrderDetailActivity.this.finish();
					}
				});
		setTitleViewValue(R.string.title_order_detail, 0, R.color.white);
		setTopViewBg(R.color.actionbar_bg_color);
	}

	private void getOrderDetail() {
		LoadingDialog.getInstance(activity).show();
		String actionUrl = getIntent().getStringExtra("parm_action_url");
		// The order's URL comes from the intent, with the shared base parameters and the stored
		// mobile number and token appended as query values.
		String url = actionUrl + Constants.basePARAM + "&username="
				+ CommonUtils.getMobile(activity) + "&token="
				+ CommonUtils.getToken(activity);
		TypeToken<QjResult<OrderItemEntity>> tt = new TypeToken<QjResult<OrderItemEntity>>() {
		};
		NetHelper.fetch(activity, url, new HashMap(), tt,
				new QJNetUICallback<QjResult<OrderItemEntity>>(activity) {
					@Override
					public void onSuccess(QjResult<OrderItemEntity> result) {
						// A null result changes nothing on screen, while a result with no entity
						// shows a "failed to get data" toast.
						if (result != null) {
							orderItemEntity = result.getResults();
							if (orderItemEntity != null) {
								// Kept for uploadFile, which sends id as the booking id and posts
								// to actionUrlUpImg; both stay null until this load succeeds.
								id = orderItemEntity.getId();
								actionUrlUpImg = orderItemEntity.getActionUrl();
								setOrderDetail();
							} else {
								Toast.makeText(activity, "获取数据失败！", Toast.LENGTH_SHORT).show();
							}
						}
					}

					@Override
					public void onError(Exception e,
							QjResult<OrderItemEntity> result) {
						super.onError(e, result);
					}

					@Override
					public void onCompleted(Exception e,
							QjResult<OrderItemEntity> result) {
						super.onCompleted(e, result);
					}
				});
	}

	private void setOrderDetail() {
		TextView tv_order_number = (TextView) findViewById(R.id.tv_order_number);
		tv_order_number.setText(orderItemEntity.getRefNo());
		TextView tv_patient_name = (TextView) findViewById(R.id.tv_patient_name);
		tv_patient_name.setText(orderItemEntity.getPatientName());
		TextView tv_contact_information = (TextView) findViewById(R.id.tv_contact_information);
		tv_contact_information.setText(orderItemEntity.getMobile());
		TextView tv_hospital_name = (TextView) findViewById(R.id.tv_hospital_name);
		tv_hospital_name.setText(orderItemEntity.getHospitalName());
		TextView tv_dept_name = (TextView) findViewById(R.id.tv_dept_name);
		tv_dept_name.setText(orderItemEntity.getHpDeptName());
		TextView tv_expert_name = (TextView) findViewById(R.id.tv_expert_name);
		tv_expert_name.setText(orderItemEntity.getExpertName());
		TextView et_clicktime = (TextView) findViewById(R.id.et_clicktime);
		String dateStart = CommonUtils.transformDte("yyyy年MM月dd日",
				orderItemEntity.getDateStart(), "yyyy-MM-dd");
		String dateEnd = CommonUtils.transformDte("yyyy年MM月dd日",
				orderItemEntity.getDateEnd(), "yyyy-MM-dd");
		// The range shows only when both converted dates exist and neither is the literal text
		// "null"; otherwise the field is emptied.
		if (dateStart != null && dateEnd != null
				&& !dateStart.equals("null") && !dateEnd.equals("null")) {
			et_clicktime.setText(dateStart + "至" + dateEnd);
		} else {
			et_clicktime.setText("");
		}
		TextView tv_casename = (TextView) findViewById(R.id.tv_casename);
		tv_casename.setText(orderItemEntity.getDiseaseName());
		TextView tv_disease_description = (TextView) findViewById(R.id.tv_disease_description);
		tv_disease_description.setText(orderItemEntity.getDiseaseDetail());
		// Each server file becomes an ImageItem whose imagePath is the thumbnail URL, used for
		// display, and whose upImagePath is the full-size file URL.
		List<ImageFileItem> files = orderItemEntity.getFiles();
		if (files != null) {
			for (int i = 0; i < files.size(); i++) {
				ImageItem imageItem = new ImageItem();
				imageItem.imagePath = files.get(i).getAbsThumbnailUrl();// AbsThumbnailimage 缩略图
																		// AbsFileUrl原大图
				imageItem.upImagePath = files.get(i).getAbsFileUrl();
				dataChoosed.add(imageItem);
			}
			// Setting the adapter again makes the grid query getCount and getView afresh for the
			// grown list.
			noScrollgridview.setAdapter(adapter);
		}
	}

	private ProgressDialog progressDialog;
	private NoScrollGridView noScrollgridview;
	/**
	 * Replaced wholesale in onActivityResult, so other code must read this field each time rather
	 * than keep a reference.
	 */
	private List<ImageItem> dataChoosed = new ArrayList<ImageItem>();
	private GridAdapter adapter;
	private Button btn_commit;
	private Handler handler = new Handler();
	private BitmapCache cache;
	/**
	 * Stays false until btn_upcase is pressed, which keeps the add cell hidden while the order's
	 * existing images are shown.
	 */
	private boolean isAdd = false;
	private Button btn_upcase;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 1011) {
			// Only the picker's request code is handled and the result code is not checked, so the
			// list is taken from BimpTempHelper even when the picker is backed out of.
			dataChoosed = BimpTempHelper.getInstance().getImageItemsChoosend();
			noScrollgridview.setAdapter(adapter);
		}
	}

	public class GridAdapter extends BaseAdapter {
		private LayoutInflater inflater;
		private int selectedPosition = -1;
		private boolean shape;

		public boolean isShape() {
			return shape;
		}

		public void setShape(boolean shape) {
			this.shape = shape;
		}

		public GridAdapter(Context context) {
			inflater = LayoutInflater.from(context);
		}

		public int getCount() {
			// Below 9 images one extra "add" cell follows, e.g. 3 images give 4 cells; from 9
			// images on there is none, e.g. 9 images give 9.
			return ((dataChoosed.size() >= 9) ? dataChoosed.size()
					: (dataChoosed.size() + 1));
		}

		public Object getItem(int arg0) {
			return null;
		}

		public long getItemId(int arg0) {
			return 0;
		}

		public void setSelectedPosition(int position) {
			selectedPosition = position;
		}

		public int getSelectedPosition() {
			return selectedPosition;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.myablum_item, parent,
						false);
				holder = new ViewHolder();
				holder.image = (ImageView) convertView
						.findViewById(R.id.blum_image);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// A recycled view may be the hidden add cell.
			holder.image.setVisibility(View.VISIBLE);
			convertView.setVisibility(View.VISIBLE);
			// The add cell always gets the add icon but is hidden unless add mode is on, so before
			// btn_upcase the grid shows only the existing images.
			if (position == dataChoosed.size()) {
				holder.image.setImageBitmap(BitmapFactory.decodeResource(
						getResources(), R.drawable.icon_addpic_unfocused));
				if (position == 9 || !isAdd) {
					holder.image.setVisibility(View.GONE);
					convertView.setVisibility(View.GONE);
				}
			} else {
				if (dataChoosed.get(position).imagePath.contains("http://")) {
					Net.displayImage(dataChoosed.get(position).imagePath,
							holder.image, R.drawable.default_doctor);
				} else {
					cache.displayBmp(holder.image,
							dataChoosed.get(position).imagePath, handler);
				}
			}
			return convertView;
		}

		public class ViewHolder {
			public ImageView image;
		}
	}

	protected void onPause() {
		super.onPause();
	}

	protected void onDestroy() {
		super.onDestroy();
		// BimpTempHelper is a shared singleton, so its chosen images are cleared when this screen
		// is destroyed.
		BimpTempHelper.getInstance().clearData();
	}

	/**
	 * 
	 * 上传数据*******************************
	 **/

	private static final int SUCCESS = 200;
	private static final int FAIL = 500;
	private String id;
	private String actionUrlUpImg;
	private OrderItemEntity orderItemEntity;
	private String tableName = "booking_file";

	/**
	 * Created as a field of the activity, so it is bound to the main thread and its messages run
	 * there even when sent from the upload thread.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {
			case SUCCESS:
				progressDialog.dismiss();
				Toast.makeText(activity, "上传成功！", 2000).show();
				// On success the screen closes; on failure it stays open so the user can commit
				// again.
				finish();
				break;
			case FAIL:
				progressDialog.dismiss();
				Toast.makeText(activity, "上传失败！", 2000).show();
				break;
			}
		}

	};

	private View.OnClickListener onClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_commit:
				// With images chosen, a confirmation showing the count starts uploadFile; with
				// none, a notice appears whose button does nothing.
				if (dataChoosed != null && dataChoosed.size() > 0) {
					AlertDialogs dlg = AlertDialogs.getAlertDialog(activity);
					dlg.setOk("提交");
					dlg.showAlertDialog(
							"您已经选中了" + dataChoosed.size() + "张影像资料,确认提交！",
							new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									uploadFile(id, actionUrlUpImg);
								}
							});
				} else {
					AlertDialogs dlg = AlertDialogs.getAlertDialog(activity);
					dlg.setOk("确定");
					dlg.setContent2(true, "（可以在预约单详情界面添加）");
					dlg.showAlertDialog("您尚未上传影像资料,确定？",
							new View.OnClickListener() {
								@Override
								public void onClick(View v) {
								}
							});
				}
				break;

			case R.id.btn_upcase:
				// Starts a fresh selection: the order's existing images are dropped from the list,
				// add mode is turned on, the buttons swap, and the picker opens.
				dataChoosed.clear();
				btn_commit.setVisibility(View.VISIBLE);
				isAdd = true;
				btn_upcase.setVisibility(View.GONE);
				Intent intent = new Intent(activity, ImageGridActivity.class);
				startActivityForResult(intent, 1011);
				break;

			default:
				break;
			}
		}

	};

	/**
	 * Each image is posted in its own request on a new thread with the same shared params; the
	 * sign is computed once from the encrypted URL. The first null reply stops the loop and sends
	 * FAIL, and images already posted before it are not undone.
	 */
	private void uploadFile(final String id, final String requestURL) {
		progressDialog.show();
		new Thread(new Runnable() {
			@Override
			public void run() {
				Map<String, Object> params = new HashMap<String, Object>();
				params.put("bookingFile[booking_id]", id);
				params.put("bookingFile[username]",
						CommonUtils.getMobile(activity));
				params.put("bookingFile[token]", CommonUtils.getToken(activity));
				String postEncryptUrl = NetHelper.getPostEncryptUrl(requestURL);
				params.put("sign", NetHelper.getPostSignParam(postEncryptUrl));

				try {
					for (int i = 0; i < dataChoosed.size(); i++) {
						Map<String, String> files = new HashMap<String, String>();
						// The local image path goes both into the file field map and as the last
						// argument of postFile.
						files.put("bookingFile[file_data]",
								dataChoosed.get(i).imagePath);
						String imgPath = UploadUtil.postFile(postEncryptUrl,
								params, files, dataChoosed.get(i).imagePath);
						if (null == imgPath) {
							mHandler.sendEmptyMessage(FAIL);
							return;
						}
					}
					mHandler.sendEmptyMessage(SUCCESS);
				} catch (FileNotFoundException e) {
					mHandler.sendEmptyMessage(FAIL);
					e.printStackTrace();
				}
			}
		}).start();
	}
}
