/*
 * Builds the surgery home screen: a banner carousel, a department grid and a recommended-expert
 * list, first filled from a cached ScalpelEntity and then refreshed from the network. onCreateView
 * binds views in initView, then loadInitData either reattaches what is already held or reads the
 * cache, builds adapters and calls doNet. doNet's success callback caches the new entity and
 * pushes its doctors, departments and banners into those same adapters. The fields scalpelEntity,
 * doctorsList and disNavs are shared by the loaders and the click handlers, so a click reads
 * whatever the latest load stored.
 */
package com.brivolin.app.moudle.scalpel;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.dorlator.framework.common.QjResult;
import com.dorlator.framework.utils.Utils;
import com.google.gson.reflect.TypeToken;
import com.brivolin.app.MYBaseFragment;
import com.brivolin.app.R;
import com.brivolin.app.common.NetHelper;
import com.brivolin.app.common.QJNetUICallback;
import com.brivolin.app.entity.DoctorsEntity;
import com.brivolin.app.moudle.bitmap.NoScrollGridView;
import com.brivolin.app.moudle.scalpel.adpter.AdViewPagerAdapter;
import com.brivolin.app.moudle.scalpel.adpter.DeptGridListAdapter;
import com.brivolin.app.moudle.scalpel.adpter.HomeExpertListAdapter;
import com.brivolin.app.moudle.scalpel.bean.BannerEntity;
import com.brivolin.app.moudle.scalpel.bean.DisNavsEntity;
import com.brivolin.app.moudle.scalpel.bean.ScalpelEntity;
import com.brivolin.app.utils.Constants;
import com.brivolin.app.utils.IntentHelper;
import com.brivolin.app.widget.AdView;
import com.brivolin.app.widget.LoadingDialog;
import com.brivolin.app.widget.MyListview;
import com.brivolin.app.widget.ScrollviewForRecycler;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 手术主页
 */
public class ScalpelFragment extends MYBaseFragment {

    /*交流*/
    private AdView advice_viewpager;
    /**
     * Set to the hosting activity in initView; adapters, toasts and the network fetch all use it,
     * so initView must run before loadInitData.
     */
    private Context context;
    /**
     * Header block shown only when the doctor list is non-empty; both loadInitData and onSuccess
     * toggle it.
     */
    private LinearLayout today_recom;
    private AdViewPagerAdapter mCounselViewPagerAdapter;
    private MyListview lv_expert;
    private NoScrollGridView gvdept;
    private ScrollviewForRecycler scrollview;
    /*专家*/
    private HomeExpertListAdapter homeExpertListAdapter;
    /**
     * The expert list's click handler indexes this field by the clicked position, so it must stay
     * the same list that was handed to homeExpertListAdapter.
     */
    private List<DoctorsEntity> doctorsList;

    private DeptGridListAdapter deptGridListAdapter;
    /**
     * Indexed by the department grid's click handler; kept in step with the list given to
     * deptGridListAdapter.
     */
    private List<DisNavsEntity> disNavs;
    /**
     * Last loaded page payload, from cache or network; null until one arrives, and
     * toDeptToDiseaseActivity will not navigate while it is null.
     */
    private ScalpelEntity scalpelEntity;


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View mView = inflater.inflate(R.layout.fragment_scalpel, container, false);
        // initView must run first, because it sets context and the view fields that loadInitData
        // dereferences.
        initView(mView);
        loadInitData();
        return mView;
    }

    private void loadInitData() {
        try {

            // An entity held from an earlier load in this fragment instance, with no refresh
            // flagged, skips both the cache read and the fetch; the existing adapters are only
            // reattached below.
            if (scalpelEntity != null && !Constants.IS_SCALPEL_NEAD_REFRESH) {
                // 直接刷新adapter
            } else {
                try {
                    // Read under the simple class name, the same key onSuccess saves under; if the
                    // read throws, scalpelEntity keeps its previous value.
                    scalpelEntity = (ScalpelEntity) Utils.getDataFromCache(ScalpelFragment.class.getSimpleName());

                } catch (Exception ex) {
                    ex.printStackTrace();
                }

                // New adapters are made even without a cached entity, so onSuccess always has
                // adapters to fill; the empty lists are replaced only when an entity exists.
                doctorsList = new ArrayList<DoctorsEntity>();
                homeExpertListAdapter = new HomeExpertListAdapter(context);

                disNavs = new ArrayList<DisNavsEntity>();
                deptGridListAdapter = new DeptGridListAdapter(context);

                if (scalpelEntity != null) {
                    doctorsList = scalpelEntity.getDoctors();
                    List<BannerEntity> banners = scalpelEntity.getBanners();
                    homeExpertListAdapter.setData(doctorsList);
                    disNavs = scalpelEntity.getDisNavs();
                    deptGridListAdapter.setData(disNavs);
                    // Without a cached entity on first entry this stays null, and the carousel
                    // gets no adapter until onSuccess supplies banners.
                    mCounselViewPagerAdapter = new AdViewPagerAdapter(context, banners);
                }
                // The fetch runs whenever this branch is taken, even after a cache hit, so cached
                // data shows first and is then overwritten.
                doNet();
            }
            if (mCounselViewPagerAdapter != null) {

                // Cycling is stopped around setAdapter and restarted afterwards, the same order
                // onSuccess uses.
                advice_viewpager.stopAutoCycle();
                advice_viewpager.setAdapter(mCounselViewPagerAdapter);
                advice_viewpager.startAutoCycle();
            }
            // 有推荐专家时才显示今日推荐
            if (doctorsList != null && doctorsList.size() != 0) {
                today_recom.setVisibility(View.VISIBLE);

            } else {
                today_recom.setVisibility(View.GONE);
            }
            // Adapters are attached on every call, including the reuse branch, because
            // onCreateView inflates new list and grid views each time.
            lv_expert.setAdapter(homeExpertListAdapter);
            gvdept.setAdapter(deptGridListAdapter);

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Restarts the banner cycle that onPause stopped.
        if (advice_viewpager != null) {
            advice_viewpager.startAutoCycle();
        }

    }

    @Override
    public void initHeaderView() {
        setTitleViewValue(R.string.fragment_scalpel_title, 0, R.color.actionbar_bg_color);
    }

    private void initView(View mView) {
        context = getActivity();
        gvdept = (NoScrollGridView) mView.findViewById(R.id.gvdept);
        scrollview = (ScrollviewForRecycler) mView.findViewById(R.id.scrollview_parent);
        lv_expert = (MyListview) mView.findViewById(R.id.lv_expert);
        today_recom = (LinearLayout) mView.findViewById(R.id.today_recom);
        advice_viewpager = (AdView) mView.findViewById(R.id.advice_viewpager);
        advice_viewpager.setTitleViewVisibility(View.GONE);
        advice_viewpager.setmCanScroll(false);
        advice_viewpager.setIndicatorGravity(1);
        advice_viewpager.setDuration(3000);
        // 事件影响
        advice_viewpager.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {


                // Returning false leaves the event unconsumed, so the AdView's own touch handling
                // still runs.
                return false;
            }

        });
        lv_expert.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {

                // 专家详情
                Bundle bundle = new Bundle();
                // The position maps onto doctorsList only because the same list was passed to
                // homeExpertListAdapter.setData.
                DoctorsEntity doctorListEntity = doctorsList.get(position);
                // Sets isContracted to "1" on the list's own object before it goes into the
                // bundle; DiseaseDoctorListAdapter shows its order button only for that value.
                doctorListEntity.setIsContracted("1");
                bundle.putSerializable("doctorListEntity", doctorListEntity);
                IntentHelper.getInstance(getActivity()).gotoActivity(
                        DoctorDetailsActivity.class, bundle);

            }
        });


        // 科室跳转
        gvdept.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {

                // 科室详情
                toDeptToDiseaseActivity(disNavs.get(position).getName());
            }
        });
    }

    private void toDeptToDiseaseActivity(String deptType) {


        // Until a cache or network load has set scalpelEntity, a click only shows a toast instead
        // of navigating.
        if (scalpelEntity != null) {
            Bundle bundle = new Bundle();
            bundle.putString("deptType", deptType);
            bundle.putString("diseaseHeadUrl", scalpelEntity.getDiseaseHeadUrl());
            bundle.putString("doctorUrl", scalpelEntity.getDoctorUrl());
            // The cast holds only if the returned list is Serializable, such as an ArrayList.
            bundle.putSerializable("disNavs", (Serializable) scalpelEntity.getDisNavs());
            IntentHelper.getInstance(getActivity()).gotoActivity(DeptToDiseaseActivity.class, bundle);
        } else {
            Toast.makeText(context, "数据未加载完毕！", Toast.LENGTH_SHORT).show();
        }

    }

    private void doNet() {

        LoadingDialog.getInstance(activity).show();
        // The URL joins the base URL, a fixed endpoint segment and the shared query suffix from
        // Constants; the request sends an empty parameter map.
        String actionUrl = Constants.baseURL + "appnav1" + Constants.basePARAM;
        Map<String, String> map = new HashMap<String, String>();
        // The TypeToken tells the fetch to parse the response as a QjResult wrapping a
        // ScalpelEntity.
        NetHelper.fetch(context, actionUrl, map,
                new TypeToken<QjResult<ScalpelEntity>>() {
                }, new QJNetUICallback<QjResult<ScalpelEntity>>(activity) {

                    @Override
                    public void onSuccess(QjResult<ScalpelEntity> result) {
                        try {
                            if (result != null) {
                                //只有在申请成功时才存入缓存
                                scalpelEntity = result.getResults();
                                if (scalpelEntity != null) {

                                    // Saved under the key loadInitData reads, so the next cache
                                    // read shows this payload before its own fetch returns.
                                    Utils.saveDataToCache(ScalpelFragment.class.getSimpleName(), scalpelEntity);

                                    // Replacing doctorsList also changes what the list's click
                                    // handler reads.
                                    doctorsList = scalpelEntity.getDoctors();
                                    // 有推荐专家时才显示今日推荐
                                    if (doctorsList != null && doctorsList.size() != 0) {
                                        today_recom.setVisibility(View.VISIBLE);

                                    } else {
                                        today_recom.setVisibility(View.GONE);
                                    }
                                    homeExpertListAdapter.setData(doctorsList);
                                    homeExpertListAdapter.notifyDataSetChanged();

                                    disNavs = scalpelEntity.getDisNavs();
                                    deptGridListAdapter.setData(disNavs);
                                    deptGridListAdapter.notifyDataSetChanged();

                                    List<BannerEntity> banners = scalpelEntity.getBanners();
                                    // Only a payload with banners clears the refresh flag that
                                    // loadInitData checks; otherwise the flag keeps its value.
                                    if (banners != null) {
                                        Constants.IS_SCALPEL_NEAD_REFRESH = false;
                                        mCounselViewPagerAdapter = new AdViewPagerAdapter(context, banners);
                                        advice_viewpager.stopAutoCycle();
                                        advice_viewpager.setAdapter(mCounselViewPagerAdapter);
                                        advice_viewpager.startAutoCycle();
                                    }
                                }
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(Exception e, QjResult<ScalpelEntity> result) {
                        // 请求返回code错误分支
                        Log.e("===", "onError");
                    }

                    @Override
                    public void onCompleted(Exception e, QjResult<ScalpelEntity> result) {
                        // 网络回来处理
                        super.onCompleted(e, result);
                    }

                });
    }

    @Override
    public void onPause() {
        super.onPause();
        // The view may not exist yet if pause comes before view creation. Cycling restarts in
        // onResume and where an adapter is set, in loadInitData and onSuccess.
        if (advice_viewpager != null) {

            advice_viewpager.stopAutoCycle();
        }


    }


}
