/*
 * Shows a paged list of teams fetched from the server, filtered by a city and a department
 * category that the user picks from two popups, with pull-down refresh and pull-up load-more.
 * onCreateView wires the views in initView, then loadInitData fills the adapter from the cache and
 * starts doNet and getCityData. The province list that getCityData stores must arrive before the
 * area popup will open. Every filter change or header pull resets page to 1 and calls doNet(true),
 * which replaces the rows; a footer pull raises page and calls doNet(false), which appends. The
 * fields page, cityId and cate are shared state that doNet reads to build its request URL.
 */
package com.brivolin.app.moudle.team;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.dorlator.framework.common.QjResult;
import com.dorlator.framework.utils.Utils;
import com.google.gson.reflect.TypeToken;
import com.brivolin.app.MYApplication;
import com.brivolin.app.MYBaseFragment;
import com.brivolin.app.R;
import com.brivolin.app.common.NetHelper;
import com.brivolin.app.common.QJNetUICallback;
import com.brivolin.app.entity.CityEntity;
import com.brivolin.app.entity.ProvinceEntity;
import com.brivolin.app.moudle.history.adpter.CityListAdapter;
import com.brivolin.app.moudle.history.adpter.DeptListAdapter;
import com.brivolin.app.moudle.scalpel.bean.DisNavsEntity;
import com.brivolin.app.moudle.team.adpter.TeamListAdpter;
import com.brivolin.app.moudle.team.bean.TeamEntity;
import com.brivolin.app.utils.Constants;
import com.brivolin.app.utils.IntentHelper;
import com.brivolin.app.widget.LoadingDialog;
import com.brivolin.app.widget.PullToRefreshView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Implements OnClickListener so that initView can register the fragment itself on both filter
 * bars; onClick tells the two apart by view id.
 */
public class TeamFragment extends MYBaseFragment implements View.OnClickListener {


    /**
     * 1-based page number sent to the server. It is set back to 1 before each replacing fetch,
     * raised by one on a footer pull, and lowered again in onCompleted when that pull returns no
     * teams.
     */
    private int page = 1;

    private Context context;
    private TeamListAdpter adpter;
    private ListView listView;
    private PullToRefreshView refresh_lv_team;

    private LayoutInflater mInflater;
    /**
     * Filter defaults shown on the bars before any choice. cityId and cityName change together in
     * the city popup, and cate and deptName change together in the department popup; cate "0" is
     * left out of the request URL by doNet.
     */
    private String cityId = "1";
    private String cityName = "北京";
    private String cate = "0";
    private String deptName = "全部";
    /**
     * Provinces with their cities from getCityData. It stays null until a successful response, so
     * both onClick and setCityData check it before building the area popup.
     */
    private List<ProvinceEntity> listProvince;

    private TextView tv_area;
    private TextView tv_dept;
    private LinearLayout ll_area;
    private LinearLayout ll_dept;


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // initView must run before loadInitData, because loadInitData sets the adapter on listView
        // and the network callbacks use refresh_lv_team.
        View view = inflater.inflate(R.layout.fragment_team, container, false);
        initView(view);
        loadInitData();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
    }


    @Override
    public void initHeaderView() {
        setTitleViewValue(R.string.fragment_team_title, 0, R.color.actionbar_bg_color);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_area:
                // The area popup is built from listProvince, so it only opens once getCityData has
                // filled it; otherwise a short toast is shown instead.
                if (listProvince != null && listProvince.size() > 0) {
                    initCityPopupWindow(v, context);
                } else {
                    Toast.makeText(context, "数据加载未完成！", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.ll_dept:
                // The department popup uses a fixed list, so it needs no loaded data.
                initDeptPopupWindow(v, context);
                break;
        }
    }


    //城市+province的popup

    private void initCityPopupWindow(View v, Context context) {
        View contentView = mInflater.inflate(R.layout.pop_province_city, null);

        // Height is the screen height minus startheight minus 136 density-scaled pixels. For
        // example, with heightPixels 1920, startheight 50 and density 2 this gives 1920 - 50 - 272
        // = 1598.
        final PopupWindow pop = new PopupWindow(contentView,
                ViewGroup.LayoutParams.MATCH_PARENT,
                (int) (MYApplication.heightPixels - MYApplication.startheight - 136 * MYApplication.density));

        RadioGroup rg_province = (RadioGroup) contentView.findViewById(R.id.rg_province);

        ListView lv_city = (ListView) contentView.findViewById(R.id.lv_city);

        // cityList is shared by reference with the adapter and with the listeners set in
        // setCityData. Those listeners clear and refill it in place, so notifyDataSetChanged shows
        // the new cities.
        final List<CityEntity> cityList = new ArrayList<CityEntity>();

        final CityListAdapter cityListAdapter = new CityListAdapter(context, cityList);
        lv_city.setAdapter(cityListAdapter);

        // Radio buttons and listeners are attached before showAtLocation. Setting the popup
        // focusable and giving it a background drawable lets it close on an outside touch or a
        // back press.
        setCityData(pop, rg_province, cityListAdapter, lv_city, cityList);
        pop.setFocusable(true);
        pop.setBackgroundDrawable(new BitmapDrawable());
        pop.showAtLocation(v, Gravity.TOP, 0, (int) (MYApplication.startheight + 86 * MYApplication.density));
        pop.setOnDismissListener(new PopupWindow.OnDismissListener() {
            public void onDismiss() {
            }
        });
    }

    //dept的popup
    private void initDeptPopupWindow(View v, Context context) {
        View contentView = mInflater.inflate(R.layout.pop_dept, null);

        final PopupWindow pop = new PopupWindow(contentView,
                ViewGroup.LayoutParams.MATCH_PARENT,
                (int) (MYApplication.heightPixels - MYApplication.startheight - 136 * MYApplication.density));

        ListView lv_dept = (ListView) contentView.findViewById(R.id.lv_dept);


        // Department choices are fixed here as eight entries with ids "0" to "7". Id "0" is the
        // all entry, which doNet turns into a request with no cate parameter.
        final List<DisNavsEntity> disNavs = new ArrayList<DisNavsEntity>();
        DisNavsEntity disNavsEntity0 = new DisNavsEntity();
        disNavsEntity0.setId("0");
        disNavsEntity0.setName("全部");
        disNavs.add(disNavsEntity0);

        DisNavsEntity disNavsEntity1 = new DisNavsEntity();
        disNavsEntity1.setId("1");
        disNavsEntity1.setName("外科");
        disNavs.add(disNavsEntity1);

        DisNavsEntity disNavsEntity2 = new DisNavsEntity();
        disNavsEntity2.setId("2");
        disNavsEntity2.setName("骨科");
        disNavs.add(disNavsEntity2);

        DisNavsEntity disNavsEntity3 = new DisNavsEntity();
        disNavsEntity3.setId("3");
        disNavsEntity3.setName("妇产科");
        disNavs.add(disNavsEntity3);

        DisNavsEntity disNavsEntity4 = new DisNavsEntity();
        disNavsEntity4.setId("4");
        disNavsEntity4.setName("眼科");
        disNavs.add(disNavsEntity4);

        DisNavsEntity disNavsEntity5 = new DisNavsEntity();
        disNavsEntity5.setId("5");
        disNavsEntity5.setName("口腔科");
        disNavs.add(disNavsEntity5);

        DisNavsEntity disNavsEntity6 = new DisNavsEntity();
        disNavsEntity6.setId("6");
        disNavsEntity6.setName("小儿外科");
        disNavs.add(disNavsEntity6);

        DisNavsEntity disNavsEntity7 = new DisNavsEntity();
        disNavsEntity7.setId("7");
        disNavsEntity7.setName("其他");
        disNavs.add(disNavsEntity7);

        DeptListAdapter deptListAdapter = new DeptListAdapter(context, disNavs);

        lv_dept.setAdapter(deptListAdapter);
        pop.setFocusable(true);
        pop.setBackgroundDrawable(new BitmapDrawable());
        pop.showAtLocation(v, Gravity.TOP, 0, (int) (MYApplication.startheight + 86 * MYApplication.density));
        pop.setOnDismissListener(new PopupWindow.OnDismissListener() {
            public void onDismiss() {
            }
        });

        lv_dept.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Choosing a department starts again from page 1 and replaces the list. Picking
                // the entry with id 3 sends &cate=3, while the entry with id 0 sends no cate
                // parameter.
                page = 1;
                deptName = disNavs.get(position).getName();
                tv_dept.setText(deptName);
                cate = disNavs.get(position).getId() + "";
                doNet(true);
                if (pop.isShowing()) {
                    pop.dismiss();
                }
            }

        });
    }


    private void getCityData() {

        // Everything travels in the URL, with has_team=1 appended after the common parameters, so
        // params stays empty.
        final String actionUrl = Constants.baseURL + "city" + Constants.basePARAM + "&has_team=1";
        HashMap<String, String> params = new HashMap<String, String>();
        NetHelper.fetch(activity, actionUrl, params, new TypeToken<QjResult<List<ProvinceEntity>>>() {
                },
                new QJNetUICallback<QjResult<List<ProvinceEntity>>>(activity) {
                    @Override
                    public void onSuccess(QjResult<List<ProvinceEntity>> result) {
                        // Only success stores the list. After an error listProvince keeps its old
                        // value, and loadInitData asks again the next time the view is created.
                        listProvince = result.getResults();
                    }

                    @Override
                    public void onError(Exception e, QjResult<List<ProvinceEntity>> result) {
                        Log.e("===", "onError");
                    }


                    @Override
                    public void onCompleted(Exception e, QjResult<List<ProvinceEntity>> result) {
                        super.onCompleted(e, result);
                    }
                });

    }

    /**
     * Builds one radio button per province and checks the first, whose cities go straight into
     * cityList. It then adds one listener that swaps the cities when the province changes and
     * another that applies a chosen city.
     */
    private void setCityData(final PopupWindow pop, RadioGroup rg_province, final CityListAdapter cityListAdapter, ListView lv_city, final List<CityEntity> cityList) {

        if (listProvince != null && listProvince.size() > 0) {
            for (int i = 0; i < listProvince.size(); i++) {
                RadioButton rb = (RadioButton) mInflater.inflate(R.layout.province_radio_btn, null);
                rb.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int) (45 * MYApplication.density)));
                // Each button's id is its index in listProvince, which lets onCheckedChanged use
                // checkedId directly as a list index; for three provinces the ids are 0, 1 and 2.
                rb.setId(i);
                rb.setText(listProvince.get(i).getState());
                // The first province is checked and its cities loaded before the change listener
                // exists, so the listener does not run for this initial state.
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
                public void onCheckedChanged(RadioGroup group, int checkedId) {
                    cityList.clear();
                    cityList.addAll(listProvince.get(checkedId).getSubCity());
                    cityListAdapter.notifyDataSetChanged();
                }
            });

            lv_city.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // A city choice works like a department choice: page goes back to 1, the label
                    // and cityId are updated, a replacing fetch starts and the popup closes.
                    page = 1;
                    cityName = cityList.get(position).getCity();
                    tv_area.setText(cityName);
                    cityId = cityList.get(position).getId() + "";
                    doNet(true);
                    if (pop.isShowing()) {
                        pop.dismiss();
                    }
                }
            });
        } else {
            Toast.makeText(context, "数据加载失败！", Toast.LENGTH_SHORT).show();
        }
    }


    private void initView(View view) {

        // context is the hosting activity and is used for the inflater, the adapters and the
        // toasts. It is set only here, so both popups depend on initView having run.
        context = getActivity();

        mInflater = LayoutInflater.from(context);

        ll_area = (LinearLayout) view.findViewById(R.id.ll_area);
        ll_dept = (LinearLayout) view.findViewById(R.id.ll_dept);

        tv_area = (TextView) view.findViewById(R.id.tv_area);
        tv_dept = (TextView) view.findViewById(R.id.tv_dept);

        listView = (ListView) view.findViewById(R.id.team_list);
        listView.setOnItemClickListener(onItemClickListener);
        refresh_lv_team = (PullToRefreshView) view.findViewById(R.id.refresh_lv_team);
        tv_area.setText(cityName);
        tv_dept.setText(deptName);

        refresh_lv_team.setOnHeaderRefreshListener(new PullToRefreshView.OnHeaderRefreshListener() {
            @Override
            public void onHeaderRefresh(PullToRefreshView view) {
                // A header pull reloads the first page and replaces the rows.
                page = 1;
                doNet(true);
            }
        });
        refresh_lv_team.setOnFooterRefreshListener(new PullToRefreshView.OnFooterRefreshListener() {
            @Override
            public void onFooterRefresh(PullToRefreshView view) {
                // A footer pull asks for the next page and appends to the rows; if it brings no
                // teams, onCompleted takes this increment back.
                page++;
                doNet(false);

            }
        });

        ll_area.setOnClickListener(this);
        ll_dept.setOnClickListener(this);
    }

    private void loadInitData() {
        try {
            // A new adapter and a fresh fetch happen only when there is no adapter yet, the old
            // one is empty, or Constants.IS_TEAM_NEAD_REFRESH is set. Otherwise the adapter kept
            // from an earlier view is reused without a request.
            if (adpter == null || adpter.isEmpty() || Constants.IS_TEAM_NEAD_REFRESH) {
                adpter = new TeamListAdpter(activity);
                // 取缓存
                try {
                    // Cached teams are shown at once under the class's simple name, the same key
                    // doNet saves under, until the network result replaces them. A failed cache
                    // read is only logged.
                    List<TeamEntity> list = (List<TeamEntity>) Utils.getDataFromCache(TeamFragment.class.getSimpleName());
                    if ((list != null) && (list.size() > 0)) {
                        adpter.addAll(list);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                page = 1;
                doNet(true);
                getCityData();
            }
            listView.setAdapter(adpter);
            // Fetches the provinces again when they are still missing, for example after an
            // earlier failed city request on the reuse path.
            if (listProvince == null || listProvince.size() == 0) {
                getCityData();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void doNet(final boolean isRefresh) {
        LoadingDialog.getInstance(activity).show();
        String cateParam = "";
        // With cityId "1", cate "2" and page 3 the URL ends in &city=1&cate=2&page=3; with cate
        // "0" the cate part is dropped, giving &city=1&page=3.
        if ("0".equals(cate)) {
            cateParam = "";
        } else {
            cateParam = "&cate=" + cate;
        }
        final String actionUrl = Constants.baseURL + "appnav2" + Constants.basePARAM + "&city=" + cityId + cateParam + "&page=" + page;
        HashMap<String, String> params = new HashMap<String, String>();
        NetHelper.fetch(activity, actionUrl, params, new TypeToken<QjResult<List<TeamEntity>>>() {
                },
                new QJNetUICallback<QjResult<List<TeamEntity>>>(activity) {
                    @Override
                    public void onSuccess(QjResult<List<TeamEntity>> result) {
                        try {
                            if (result != null) {
                                // The adapter is cleared only when a result object arrived, so a
                                // null result keeps the old rows. An empty refresh leaves the list
                                // cleared.
                                if ((isRefresh) && (adpter != null)) {
                                    adpter.clear();
                                }
                                List<TeamEntity> list = result.getResults();
                                if ((list != null) && (list.size() > 0)) {
                                    if (isRefresh) {
                                        // Only non-empty refresh results are cached, and every
                                        // refresh runs with page 1, so the cache holds the first
                                        // page of the last refreshed filter.
                                        Utils.saveDataToCache(TeamFragment.class.getSimpleName(), list);
                                    }
                                    if (list != null) {
                                        adpter.addAll(list);
                                        adpter.notifyDataSetChanged();
                                        // Clearing the flag after rows are added makes the next
                                        // loadInitData reuse this adapter instead of fetching
                                        // again.
                                        Constants.IS_TEAM_NEAD_REFRESH = false;
                                    } else {

                                        Toast.makeText(context, "没有更多数据！", Toast.LENGTH_SHORT).show();
                                    }
                                } else {
                                    Toast.makeText(context, "没有更多数据！", Toast.LENGTH_SHORT).show();
                                }
                            } else {
                                Toast.makeText(context, "没有更多数据！", Toast.LENGTH_SHORT).show();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(Exception e, QjResult<List<TeamEntity>> result) {
                        Log.e("===", "onError");
                    }


                    @Override
                    public void onCompleted(Exception e, QjResult<List<TeamEntity>> result) {
                        super.onCompleted(e, result);
                        // A load-more that brings no teams gives its page back, so the next one
                        // asks for that page again.
                        if (!isRefresh && (result == null || result.getResults() == null || result.getResults().isEmpty())) {
                            page--;
                        }
                        // Both stop calls run after every response, so whichever refresh indicator
                        // started the request is stopped, whether the result succeeded or failed.
                        refresh_lv_team.onHeaderRefreshComplete();
                        refresh_lv_team.onFooterRefreshComplete();
                    }
                });

    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    /**
     * Opens TeamDetailActivity for the tapped row, passing the row's name as the title and its
     * action URL. The list position is used directly as the adapter index.
     */
    private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
            TeamEntity item = adpter.getItem(i);
            IntentHelper.getInstance(activity).gotoActivityWithURLAndTitle(TeamDetailActivity.class, item.getName(), item.getActionUrl());
        }
    };
}
