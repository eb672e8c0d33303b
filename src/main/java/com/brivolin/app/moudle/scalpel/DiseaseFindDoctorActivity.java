/*
 * Shows the doctors who treat one disease, with a list header describing the disease and its
 * expert team, and lets the user filter the doctors by city. onCreate has initView read the
 * disease id, name and two base URLs from the launching intent, wire the list, and start the first
 * doctor page and the province fetch; getHeaderData then fills the header through setHeaderView.
 * The fields page, cityId and cityName hold the shared query state. Pull-down resets page to 1 and
 * replaces the list, pull-up increments page and appends, and picking a region in the popup resets
 * page and reloads. The city popup opens only once getCityData has stored a non-empty
 * listProvince.
 */
package com.brivolin.app.moudle.scalpel;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dorlator.framework.common.QjResult;
import com.dorlator.framework.network.Net;
import com.google.gson.reflect.TypeToken;
import com.brivolin.app.MYApplication;
import com.brivolin.app.MYBaseActivity;
import com.brivolin.app.R;
import com.brivolin.app.common.NetHelper;
import com.brivolin.app.common.QJNetUICallback;
import com.brivolin.app.entity.CityEntity;
import com.brivolin.app.entity.DoctorsEntity;
import com.brivolin.app.entity.ExpertteamEntity;
import com.brivolin.app.entity.ProvinceEntity;
import com.brivolin.app.moudle.history.adpter.CityListAdapter;
import com.brivolin.app.moudle.scalpel.adpter.DiseaseDoctorListAdapter;
import com.brivolin.app.moudle.scalpel.bean.DiseaseFindDoctorHeaderEntity;
import com.brivolin.app.moudle.team.TeamDetailActivity;
import com.brivolin.app.moudle.team.bean.TeamLeaderEntity;
import com.brivolin.app.utils.Constants;
import com.brivolin.app.utils.IntentHelper;
import com.brivolin.app.widget.LoadingDialog;
import com.brivolin.app.widget.PullToRefreshView;
import com.brivolin.app.widget.roundedimageview.RoundedImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * <p/>
 * 根据病种进行的相关医生的选择界面
 */
public class DiseaseFindDoctorActivity extends MYBaseActivity {
    private PullToRefreshView listviewDoctors;
    private ListView mActualListView;
    /**
     * Backing list owned by diseaseDoctorListAdapter; it is cleared and refilled in place so the
     * adapter keeps the same reference, and index i matches list row i + 1 because of the header.
     */
    private List<DoctorsEntity> doctorsList;
    private DiseaseDoctorListAdapter diseaseDoctorListAdapter;
    private DiseaseFindDoctorHeaderEntity diseaseFindDoctorHeaderEntity;
    private TextView disease_desc;
    private RelativeLayout rl_container;
    private RoundedImageView iv_expert;
    private TextView tv_expert_name;
    private TextView tv_expert_position;
    private TextView tv_expert_hospital;
    private TextView team_desc_tv;
    private Button look_team_btn;
    private Context context;
    private LayoutInflater mInflater;
    private String diseaseName;
    /**
     * Base URL for the header request; the disease id and the base parameters are appended to it
     * in getHeaderData.
     */
    private String diseaseHeadUrl;
    /**
     * Base URL for the doctor pages; getDoctorsListData appends the disease id, the base
     * parameters, an optional city and the page number.
     */
    private String doctorUrl;
    private String diseaseId;
    /**
     * One-based page number of the last requested doctor page; pull-up increments it before
     * fetching and onCompleted decrements it again when that page comes back empty.
     */
    private int page = 1;
    /**
     * The sentinel "-1" means no city filter, so the city parameter is left out of the doctor URL.
     */
    private String cityId = "-1";
    private String cityName = "全部"; // 全部
    /**
     * Provinces from the server plus one synthetic "全部" entry appended at the end; it stays null
     * until getCityData succeeds.
     */
    private List<ProvinceEntity> listProvince;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_diseasefinddoctor);
        super.onCreate(savedInstanceState);
        initView();
        //界面数据加载
        getHeaderData();
    }

    @Override
    public void initHeaderView() {
        setTopViewBg(R.color.actionbar_bg_color);
        initBackView(R.drawable.left_back_white_icon, 0,
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                });
        // The location button opens the city popup, which needs the province list to build its
        // radio buttons.
        initOptionView(R.drawable.location_icon, 0, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listProvince != null && listProvince.size() > 0) {
                    initCityPopupWindow(v, context);
                } else {
                    Toast.makeText(context, "数据加载未完成！", Toast.LENGTH_SHORT).show();
                }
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

    /**
     * 控件初始化
     */
    private void initView() {
        context = DiseaseFindDoctorActivity.this;
        mInflater = LayoutInflater.from(context);
        Intent intent = getIntent();
        // Assumes the launching intent carries extras; all four values are read from the same
        // bundle.
        diseaseName = intent.getExtras().getString("diseaseName");
        diseaseId = intent.getExtras().getString("diseaseId");
        diseaseHeadUrl = intent.getExtras().getString("diseaseHeadUrl");
        doctorUrl = intent.getExtras().getString("doctorUrl");
        setTitleViewValue(0, 0, R.color.white);
        setTitleViewValue(diseaseName);
        setRightText(cityName, R.color.white);
        listviewDoctors = (PullToRefreshView) findViewById(R.id.lv_doctors);
        mActualListView = (ListView) findViewById(R.id.mActualListView);
        page = 1;
        View headerView = getLayoutInflater().inflate(
                R.layout.activity_diseasefinddoctor_header, null);
        // The header is added as a non-selectable item, which shifts every doctor row down by one
        // position.
        mActualListView.addHeaderView(headerView, false, false);
        disease_desc = (TextView) headerView.findViewById(R.id.disease_desc);
        rl_container = (RelativeLayout) headerView.findViewById(R.id.rl_container);
        look_team_btn = (Button) headerView.findViewById(R.id.look_team_btn);
        iv_expert = (RoundedImageView) headerView.findViewById(R.id.iv_expert);
        tv_expert_name = (TextView) headerView.findViewById(R.id.tv_expert_name);
        tv_expert_position = (TextView) headerView.findViewById(R.id.tv_expert_position);
        tv_expert_hospital = (TextView) headerView.findViewById(R.id.tv_expert_hospital);
        team_desc_tv = (TextView) headerView.findViewById(R.id.team_desc_tv);
        // On a first start the adapter is null, so the list is created, bound to the adapter and
        // the first page is requested with isFresh true.
        if (diseaseDoctorListAdapter == null || diseaseDoctorListAdapter.isEmpty()) {
            doctorsList = new ArrayList<DoctorsEntity>();
            diseaseDoctorListAdapter = new DiseaseDoctorListAdapter(context, doctorsList);
            getDoctorsListData(true);
            getCityData();
        }
        if (listProvince == null || listProvince.size() == 0) {
            getCityData();
        }
        mActualListView.setAdapter(diseaseDoctorListAdapter);
        //======刷新操作============
        listviewDoctors.setOnHeaderRefreshListener(new PullToRefreshView.OnHeaderRefreshListener() {
            @Override
            public void onHeaderRefresh(PullToRefreshView view) {
                page = 1;
                getDoctorsListData(true);
            }
        });
        // Pull-up asks for the next page and appends it; a failed or empty page is given back in
        // onCompleted.
        listviewDoctors.setOnFooterRefreshListener(new PullToRefreshView.OnFooterRefreshListener() {
            @Override
            public void onFooterRefresh(PullToRefreshView view) {
                page++;
                getDoctorsListData(false);
            }
        });
        //======item点击事件============
        mActualListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // 跳转医生详情，position 减去列表头部
                Bundle bundle = new Bundle();
                // Subtract one for the header row: tapping the first doctor gives position 1,
                // which reads doctorsList index 0.
                bundle.putSerializable("doctorListEntity", doctorsList.get(position - 1));
                IntentHelper.getInstance(activity).gotoActivity(DoctorDetailsActivity.class, bundle);
            }
        });
    }

    /**
     * 设置头部数据
     */
    private void setHeaderView() {
        //设置病种描述
        String desc = diseaseFindDoctorHeaderEntity.getDisease().getDesc();
        // The server may send the literal text "null", which is treated like a missing
        // description.
        if (desc != null && !desc.equals("null")) {
            disease_desc.setText("    " + desc);
        } else {
            disease_desc.setText("暂无介绍");
        }
        // The tap toggles the description: the first tap drops the ellipsis and leaves single-line
        // mode, the next restores end ellipsis with at most five lines, and so on alternately.
        disease_desc.setOnClickListener(new View.OnClickListener() {
            // Per-listener toggle state; true means the text is currently collapsed.
            Boolean flag = true;

            @Override
            public void onClick(View v) {
                if (flag) {
                    flag = false;
                    disease_desc.setEllipsize(null);
                    disease_desc.setSingleLine(flag);
                } else {
                    flag = true;
                    disease_desc.setEllipsize(TextUtils.TruncateAt.END);
                    disease_desc.setMaxLines(5);

                }
            }
        });
        //设置所属团队数据
        final ExpertteamEntity expertteam = diseaseFindDoctorHeaderEntity.getTeam();
        TeamLeaderEntity teamLeaderEntity = diseaseFindDoctorHeaderEntity.getLeader();
        // Without both a team and its leader the team card is not made visible and no click
        // handlers are attached.
        if (expertteam == null || teamLeaderEntity == null) {
            return;
        }
        rl_container.setVisibility(View.VISIBLE);
        String imgurl = teamLeaderEntity.getImageUrl();
        if (imgurl != null) {
            Net.displayImage(imgurl, iv_expert, R.drawable.default_doctor);
        }
        tv_expert_name.setText(expertteam.getName());
        String aTitle = teamLeaderEntity.getaTitle();
        if (aTitle != null && aTitle.length() > 0) {
            // With both titles set the line reads "mTitle/aTitle"; otherwise only mTitle is shown.
            tv_expert_position.setText(teamLeaderEntity.getmTitle() + "/" + aTitle);
        } else {
            tv_expert_position.setText(teamLeaderEntity.getmTitle());
        }
        tv_expert_hospital.setText(expertteam.getHospital());
        String[] honour = teamLeaderEntity.getHonour();
        if (honour != null && honour.length > 0) {
            String tempString = "";
            // Builds a numbered list with a line break after each entry, for example {"A", "B"}
            // becomes "1.A\n2.B\n"; the team slogan is shown only when there are no honours.
            for (int i = 0; i < honour.length; i++) {
                tempString = tempString + (i + 1) + "." + honour[i] + "\n";
            }
            team_desc_tv.setText(tempString);
        } else {
            team_desc_tv.setText(expertteam.getSlogan());
        }
        // The card and the button open the same team detail page, titled with the team name and
        // loaded from its action URL.
        rl_container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                IntentHelper.getInstance(activity).gotoActivityWithURLAndTitle(TeamDetailActivity.class, expertteam.getName(), expertteam.getActionUrl());
            }
        });
        look_team_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                IntentHelper.getInstance(activity).gotoActivityWithURLAndTitle(TeamDetailActivity.class, expertteam.getName(), expertteam.getActionUrl());
            }
        });
    }

    /**
     * 获取头部数据
     */
    private void getHeaderData() {
        if (diseaseHeadUrl != null && diseaseHeadUrl.length() > 0) {
            // The request URL is the header base URL, the disease id and the base parameters,
            // concatenated without separators.
            String url = diseaseHeadUrl + diseaseId + Constants.basePARAM;
            NetHelper.fetch(
                    activity,
                    url,
                    new HashMap<String, String>(),
                    new TypeToken<QjResult<DiseaseFindDoctorHeaderEntity>>() {
                    },
                    new QJNetUICallback<QjResult<DiseaseFindDoctorHeaderEntity>>(
                            activity) {
                        @Override
                        public void onSuccess(
                                QjResult<DiseaseFindDoctorHeaderEntity> result) {
                            // Stores the header entity before setHeaderView reads its disease,
                            // team and leader.
                            diseaseFindDoctorHeaderEntity = result.getResults();
                            setHeaderView();
                        }

                        @Override
                        public void onError(Exception e,
                                            QjResult<DiseaseFindDoctorHeaderEntity> result) {
                            Log.e("===", "onError");
                        }

                        @Override
                        public void onCompleted(Exception e,
                                                QjResult<DiseaseFindDoctorHeaderEntity> result) {
                            super.onCompleted(e, result);
                        }
                    });
        } else {
            // Without a header URL no request is sent, and only a failure toast is shown.
            Toast.makeText(context, "加载失败！", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 获取医生列表
     */
    private void getDoctorsListData(final boolean isFresh) {
        // The loading dialog is shown before the URL check, so the else branch has to dismiss it
        // itself.
        LoadingDialog.getInstance(activity).show();
        if (doctorUrl != null && doctorUrl.length() > 0) {
            String url;
            // For example, with cityId "-1" the URL ends in "&page=2"; with a city id of 12 it
            // ends in "&city=12&page=2".
            if ("-1".equals(cityId)) {
                url = doctorUrl + diseaseId + Constants.basePARAM_AND + "&page=" + page;
            } else {
                url = doctorUrl + diseaseId + Constants.basePARAM_AND + "&city=" + cityId + "&page=" + page;
            }
            NetHelper.fetch(
                    activity,
                    url,
                    new HashMap<String, String>(),
                    new TypeToken<QjResult<List<DoctorsEntity>>>() {
                    },
                    new QJNetUICallback<QjResult<List<DoctorsEntity>>>(
                            activity) {
                        @Override
                        public void onSuccess(
                                QjResult<List<DoctorsEntity>> result) {
                            // 医生列表加载
                            List<DoctorsEntity> list = result.getResults();
                            // An empty or missing page on a refresh empties the list, so a city
                            // without doctors shows no stale rows; on a pull-up the current rows
                            // stay.
                            if (list == null || list.size() <= 0) {
                                Toast.makeText(context, "没有更多数据！", Toast.LENGTH_SHORT).show();
                                if (isFresh) {
                                    if (doctorsList != null) {
                                        doctorsList.clear();
                                    }
                                    diseaseDoctorListAdapter.notifyDataSetChanged();
                                }
                            } else {
                                if (isFresh) {
                                    doctorsList.clear();
                                    doctorsList.addAll(list);
                                    diseaseDoctorListAdapter.notifyDataSetChanged();
                                    // After a refresh the list scrolls back to the top, where the
                                    // header is.
                                    mActualListView.setSelection(0);
                                    // Both indicators are stopped because either pull gesture may
                                    // have started this request.
                                    listviewDoctors.onHeaderRefreshComplete();
                                    listviewDoctors.onFooterRefreshComplete();
                                } else {
                                    doctorsList.addAll(list);
                                    diseaseDoctorListAdapter.notifyDataSetChanged();
                                    listviewDoctors.onHeaderRefreshComplete();
                                    listviewDoctors.onFooterRefreshComplete();
                                }
                            }
                        }

                        @Override
                        public void onError(Exception e,
                                            QjResult<List<DoctorsEntity>> result) {
                            listviewDoctors.onHeaderRefreshComplete();
                            listviewDoctors.onFooterRefreshComplete();
                            Log.e("===", "onError");
                        }

                        @Override
                        public void onCompleted(Exception e,
                                                QjResult<List<DoctorsEntity>> result) {
                            // Both refresh indicators are stopped here as well, covering the
                            // empty-page branch of onSuccess, which does not stop them.
                            listviewDoctors.onHeaderRefreshComplete();
                            listviewDoctors.onFooterRefreshComplete();
                            super.onCompleted(e, result);
                            // A pull-up that brings no doctors gives its page back.
                            if (!isFresh && (result == null || result.getResults() == null || result.getResults().isEmpty())) {
                                page--;
                            }
                        }
                    });
        } else {
            LoadingDialog.getInstance(activity).dismiss();
            Toast.makeText(context, "加载失败！", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 初始化城市选择pop
     *
     * @param v
     * @param context
     */
    private void initCityPopupWindow(View v, Context context) {
        View contentView = mInflater.inflate(R.layout.pop_province_city, null);
        final PopupWindow pop = new PopupWindow(contentView,
                LinearLayout.LayoutParams.MATCH_PARENT, (int) (MYApplication.heightPixels - ((MYApplication.startheight + 93 * MYApplication.density))));
        RadioGroup rg_province = (RadioGroup) contentView.findViewById(R.id.rg_province);
        ListView lv_city = (ListView) contentView.findViewById(R.id.lv_city);
        // The city list is local to this popup and refilled each time a province is checked.
        final List<CityEntity> cityList = new ArrayList<CityEntity>();
        final CityListAdapter cityListAdapter = new CityListAdapter(context, cityList);
        lv_city.setAdapter(cityListAdapter);
        setCityData(pop, rg_province, cityListAdapter, lv_city, cityList);
        // Focusable with a background drawable lets a touch outside or the back key dismiss the
        // popup.
        pop.setFocusable(true);
        pop.setBackgroundDrawable(new BitmapDrawable());
        // Drops the popup below the top area at startheight plus 43 density-scaled units, 136
        // pixels with the example numbers above.
        pop.showAtLocation(v, Gravity.TOP, 0,
                (int) (MYApplication.startheight + 43 * MYApplication.density));
        pop.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
            }
        });
    }

    /**
     * 获取城市列表
     */
    private void getCityData() {
        // The province and city tree is fetched from the fixed "city" endpoint under the base URL,
        // independent of the disease.
        String url = Constants.baseURL + "city" + Constants.basePARAM;
        NetHelper.fetch(
                activity,
                url,
                new HashMap<String, String>(),
                new TypeToken<QjResult<List<ProvinceEntity>>>() {
                },
                new QJNetUICallback<QjResult<List<ProvinceEntity>>>(
                        activity) {
                    @Override
                    public void onSuccess(
                            QjResult<List<ProvinceEntity>> result) {
                        // 城市列表加载
                        listProvince = result.getResults();
                        ProvinceEntity provinceEntity = new ProvinceEntity();
                        provinceEntity.setId(-1);
                        provinceEntity.setState("全部");
                        provinceEntity.setSubCity(new ArrayList<CityEntity>());
                        // The synthetic "全部" province with id -1 and no sub-cities is appended
                        // last, so it becomes the last radio button in the popup.
                        listProvince.add(provinceEntity);
                    }

                    @Override
                    public void onError(Exception e,
                                        QjResult<List<ProvinceEntity>> result) {
                        Log.e("===", "onError");
                    }

                    @Override
                    public void onCompleted(Exception e,
                                            QjResult<List<ProvinceEntity>> result) {
                        super.onCompleted(e, result);
                    }
                });

    }

    /**
     * 显示城市列表
     *
     * @param pop
     * @param rg_province
     * @param cityListAdapter
     * @param lv_city
     * @param cityList
     */
    private void setCityData(final PopupWindow pop, final RadioGroup rg_province, final CityListAdapter cityListAdapter, final ListView lv_city, final List<CityEntity> cityList) {
        if (listProvince != null && listProvince.size() > 0) {
            for (int i = 0; i < listProvince.size(); i++) {
                // Each radio button's id is its index in listProvince, which lets the change
                // listener use the checked id both as a list index and as a child index of the
                // group.
                RadioButton rb = (RadioButton) mInflater.inflate(R.layout.province_radio_btn, null);
                rb.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int) (45 * MYApplication.density)));
                rb.setId(i);
                rb.setText(listProvince.get(i).getState());
                // The first province is checked and its cities are loaded before the listener is
                // registered, so opening the popup does not reload the doctors.
                if (i == 0) {
                    rb.setChecked(true);
                    cityList.clear();
                    cityList.addAll(listProvince.get(i).getSubCity());
                    cityListAdapter.notifyDataSetChanged();
                }
                rg_province.addView(rb);
            }
            rg_province.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup group, int id) {
                    cityList.clear();
                    // Fills the city list from the province at the checked index.
                    cityList.addAll(listProvince.get(id).getSubCity());
                    cityListAdapter.notifyDataSetChanged();
                    String stateName = ((RadioButton) group.getChildAt(id)).getText().toString();
                    // The synthetic entry has no cities to pick, so checking it clears the city
                    // filter right away: page 1, cityId "-1", the title reset, and a fresh doctor
                    // list. Checking a real province only fills the city list and waits for a city
                    // tap.
                    if ("全部".endsWith(stateName)) {
                        page = 1;
                        cityName = "全部";
                        setRightText(cityName, R.color.white);
                        cityId = "-1";
                        getDoctorsListData(true);
                        if (pop.isShowing()) {
                            pop.dismiss();
                        }
                    }
                }
            });
            lv_city.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Picking a city resets to page 1, shows the city name in the title bar,
                    // stores its numeric id as text and reloads the doctors with isFresh true.
                    page = 1;
                    cityName = cityList.get(position).getCity();
                    setRightText(cityName, R.color.white);
                    cityId = cityList.get(position).getId() + "";
                    getDoctorsListData(true);
                    if (pop.isShowing()) {
                        pop.dismiss();
                    }
                }
            });
        } else {
            // This message appears only if the popup is built while the province list is missing
            // or empty.
            Toast.makeText(context, "数据加载失败！", Toast.LENGTH_SHORT).show();
        }
    }
}
