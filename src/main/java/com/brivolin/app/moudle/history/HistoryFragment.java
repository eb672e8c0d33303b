/*
 * Shows a paged list of hospitals filtered by a city and a department, with two popup pickers for
 * changing those filters. onCreateView binds views and listeners in initView, then loadInitData
 * shows cached hospitals, starts the first hospital request and fetches the province/city tree.
 * The filter state lives in page, cityId and cate. A picker choice or a header pull resets page to
 * 1 and calls getHospitalData(true), which replaces the list, while a footer pull raises page and
 * appends. hospitalList is the adapter's backing list, so outside loadInitData it is only cleared
 * and refilled in place. Tapping a row opens HospitalToDeptActivity with that hospital.
 */
package com.brivolin.app.moudle.history;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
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
import com.brivolin.app.entity.HospitalEntity;
import com.brivolin.app.entity.ProvinceEntity;
import com.brivolin.app.moudle.history.adpter.CityListAdapter;
import com.brivolin.app.moudle.history.adpter.DeptListAdapter;
import com.brivolin.app.moudle.history.adpter.HospitalListAdapter;
import com.brivolin.app.moudle.history.bean.HospitalEntityView;
import com.brivolin.app.moudle.scalpel.bean.DisNavsEntity;
import com.brivolin.app.utils.Constants;
import com.brivolin.app.utils.IntentHelper;
import com.brivolin.app.widget.LoadingDialog;
import com.brivolin.app.widget.PullToRefreshView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 推荐医院
 */
public class HistoryFragment extends MYBaseFragment implements View.OnClickListener {

    /**
     * 1-based page number sent as &page=. It is reset to 1 for a fresh load, raised by the footer
     * listener and lowered again in onCompleted when a footer load brings nothing.
     */
    private int page=1;
    /**
     * Current city filter: cityId goes into the request as &city= and cityName is shown in
     * tv_area. Picking a city row replaces both together.
     */
    private String cityId="1" , cityName="北京" ;
    /**
     * cate is the department id sent as &cate=, and "0" means no department filter, so the
     * parameter is left out. deptName is the label shown in tv_dept.
     */
    private String cate = "0", deptName = "全部";

    private LayoutInflater mInflater;
    private Context context;
    private LinearLayout ll_area;
    private LinearLayout ll_dept;
    private TextView tv_area;
    private TextView tv_dept;
    private PullToRefreshView refresh_lv_hospital;
    private ListView mActual_lv_hospital;
    private HospitalListAdapter hospitalListAdapter;
    /**
     * Created in loadInitData and then only cleared or appended, so hospitalListAdapter keeps
     * seeing the same instance.
     */
    private List<HospitalEntity> hospitalList;
    
    /**
     * Province tree from getCityData, each entry carrying its sub-cities. It is null until that
     * request succeeds.
     */
    private List<ProvinceEntity> listProvince;

    /**
     * Wrapper from the last hospital response, kept for its hospitalViewUrl, which is passed on
     * when a row is tapped.
     */
    private HospitalEntityView hospitalEntityView;
    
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
        // initView must run before loadInitData, because loadInitData sets the adapter on
        // mActual_lv_hospital and the request callbacks use refresh_lv_hospital.
        View mView = inflater.inflate(R.layout.fragment_history, container, false);
        initView(mView);
        loadInitData();
        return mView;
    }

    @Override
    public void initHeaderView() {
        setTitleViewValue("推荐医院");
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onClick(View v) {
        switch(v.getId()){
            case R.id.ll_area:
                // The city popup is built from listProvince, so it opens only after getCityData
                // has stored a non-empty result.
                if(listProvince!=null&&listProvince.size()>0)initCityPopupWindow(v, context);
                else Toast.makeText(context, "数据加载未完成！", Toast.LENGTH_SHORT).show();
                break;
            case R.id.ll_dept:
                initDeptPopupWindow(v,context);
                break;
        }
    }
    
    /**
     * Builds a two-pane popup with provinces as radio buttons and the cities of the checked
     * province in lv_city. cityList starts empty here, and setCityData fills it and wires the
     * selection listeners.
     */
    private void initCityPopupWindow(final View v, Context context){
        View contentView = mInflater.inflate(R.layout.pop_province_city,null); 
        // The height is the screen height minus (startheight + 136dp), and showAtLocation puts the
        // top edge at startheight + 86dp. Example: heightPixels 1920, startheight 60 and density 3
        // give a height of 1920 - (60 + 408) = 1452 px and y = 60 + 258 = 318 px.
        PopupWindow pop = new PopupWindow(contentView,
                ViewGroup.LayoutParams.MATCH_PARENT, 
                (int) (MYApplication.heightPixels - (MYApplication.startheight + 136 * MYApplication.density)));
        RadioGroup rg_province = (RadioGroup)contentView.findViewById(R.id.rg_province);
        ListView lv_city = (ListView)contentView.findViewById(R.id.lv_city);
        final List<CityEntity> cityList = new ArrayList<>();
        final CityListAdapter cityListAdapter = new CityListAdapter(context,cityList);
        lv_city.setAdapter(cityListAdapter);
        setCityData(pop, rg_province, cityListAdapter, lv_city, cityList);
        pop.setFocusable(true);
        // A non-null background together with setFocusable(true) lets the popup close on an
        // outside touch or on Back.
        pop.setBackgroundDrawable(new BitmapDrawable());
        pop.showAtLocation(v, Gravity.TOP, 0,(int) (MYApplication.startheight + 86  * MYApplication.density));
        pop.setOnDismissListener(new PopupWindow.OnDismissListener() {
            
            @Override
            public void onDismiss() {
            }
        });
    }
    /** 设置添加屏幕的背景透明度*/
    public void backgroundAlpha(float bgAlpha)
    {
        // Changes the alpha of the host activity's whole window. It goes through getActivity(), so
        // it needs the fragment to be attached.
        WindowManager.LayoutParams lp = getActivity().getWindow().getAttributes();
        lp.alpha = bgAlpha; //0.0-1.0
        getActivity().getWindow().setAttributes(lp);
    }
    /**
     * Same size and position as the city popup, but the department list is fixed in code instead
     * of loaded from the server.
     */
    private void initDeptPopupWindow(final View v, Context context){
        View contentView = mInflater.inflate(R.layout.pop_dept,null); 
        final PopupWindow pop = new PopupWindow(contentView,
                ViewGroup.LayoutParams.MATCH_PARENT, 
                (int) (MYApplication.heightPixels - (MYApplication.startheight + 136 * MYApplication.density)));
        ListView lv_dept = (ListView)contentView.findViewById(R.id.lv_dept);
        final List<DisNavsEntity> disNavs = new ArrayList<>();
        // Department ids run from "0" to "7". Id "0" (全部) is the value getHospitalData leaves out
        // of the request.
        DisNavsEntity disNavsEntity = new DisNavsEntity();
        disNavsEntity.setId("0");
        disNavsEntity.setName("全部");
        disNavs.add(disNavsEntity);
        disNavsEntity = new DisNavsEntity();
        disNavsEntity.setId("1");
        disNavsEntity.setName("外科");
        disNavs.add(disNavsEntity);
        disNavsEntity = new DisNavsEntity();
        disNavsEntity.setId("2");
        disNavsEntity.setName("骨科");
        disNavs.add(disNavsEntity);
        disNavsEntity = new DisNavsEntity();
        disNavsEntity.setId("3");
        disNavsEntity.setName("妇产科");
        disNavs.add(disNavsEntity);
        disNavsEntity = new DisNavsEntity();
        disNavsEntity.setId("4");
        disNavsEntity.setName("眼科");
        disNavs.add(disNavsEntity);
        disNavsEntity = new DisNavsEntity();
        disNavsEntity.setId("5");
        disNavsEntity.setName("口腔科");
        disNavs.add(disNavsEntity);
        disNavsEntity = new DisNavsEntity();
        disNavsEntity.setId("6");
        disNavsEntity.setName("小儿外科");
        disNavs.add(disNavsEntity);
        disNavsEntity = new DisNavsEntity();
        disNavsEntity.setId("7");
        disNavsEntity.setName("其他");
        disNavs.add(disNavsEntity);
        final DeptListAdapter cityListAdapter = new DeptListAdapter(context,disNavs);
        lv_dept.setAdapter(cityListAdapter);
        pop.setFocusable(true);
        pop.setBackgroundDrawable(new BitmapDrawable());
        pop.showAtLocation(v, Gravity.TOP, 0,(int) (MYApplication.startheight + 86  * MYApplication.density));
        pop.setOnDismissListener(new PopupWindow.OnDismissListener() {
            
            @Override
            public void onDismiss() {
            }
        });
        lv_dept.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int position,
                    long arg3) {
                // A new department starts again from page 1, and the city filter is kept. Picking
                // 全部 sets cate to "0", which drops the filter from the next request.
                page = 1 ;
                deptName = disNavs.get(position).getName();
                tv_dept.setText(deptName);
                cate = disNavs.get(position).getId()+"";
                getHospitalData(true);
                if(pop.isShowing()) pop.dismiss();
            }
            
        });
    }
    /**
     * Requests the province/city tree with no extra parameters. The result only lands in
     * listProvince, so a city popup that is already open is not rebuilt.
     */
    private void getCityData(){
        String url = Constants.baseURL + "city"  + Constants.basePARAM;
        Map<String, String> params = new HashMap<>();
        NetHelper.fetch(activity, url, params, new TypeToken<QjResult<List<ProvinceEntity>>>() {

        }, new QJNetUICallback<QjResult<List<ProvinceEntity>>>(activity) {
            @Override
            public void onSuccess(QjResult<List<ProvinceEntity>> result) {
                Log.e("===", "onSuccess" + result.getResults());
                // The province list may be null or empty here. The area click and setCityData both
                // check for that before using it.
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

    private void setCityData(final PopupWindow pop, RadioGroup rg_province, final CityListAdapter cityListAdapter, ListView lv_city, final List<CityEntity> cityList) {
        // Without provinces nothing is added and a toast is shown, and the popup is still shown
        // afterwards by initCityPopupWindow.
        if(listProvince!=null&&listProvince.size()>0){
            //将省份添加至RadioGroup中
            for(int i = 0 ; i < listProvince.size(); i++){
                RadioButton rb = (RadioButton) mInflater.inflate(R.layout.province_radio_btn, null);
                rb.setLayoutParams(new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT, (int) (45 * MYApplication.density)));
                // Each button's id is its index in listProvince, so onCheckedChanged can use
                // checkedId directly as an index. Example: checking the third province gives
                // checkedId 2 and loads listProvince.get(2).getSubCity().
                rb.setId(i);
                rb.setText(listProvince.get(i).getState());
                // The first province is checked and its cities loaded before the listener is
                // attached below, so this initial check does not pass through onCheckedChanged.
                if(i == 0){
                    rb.setChecked(true);
                    cityList.clear();
                    cityList.addAll(listProvince.get(i).getSubCity());
                    cityListAdapter.notifyDataSetChanged();
                }
                rg_province.addView(rb);
            }
            rg_province.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener(){
                @Override
                public void onCheckedChanged(RadioGroup group,
                        int checkedId) {
                    cityList.clear();
                    cityList.addAll(listProvince.get(checkedId).getSubCity());
                    cityListAdapter.notifyDataSetChanged();
                }
            });
            lv_city.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> arg0, View arg1,
                        int position, long arg3) {
                    // Picking a city restarts at page 1 and keeps the current department filter,
                    // since cate is not touched.
                    page = 1 ;
                    cityName = cityList.get(position).getCity();
                    tv_area.setText(cityName);
                    cityId = cityList.get(position).getId()+"";
                    getHospitalData(true);
                    if(pop.isShowing()) pop.dismiss();
                }
                
            });
        }else Toast.makeText(context, "数据加载失败！", Toast.LENGTH_SHORT).show();
    }
    /**
     * Puts cityId, cate and page in the URL itself and leaves params empty. Example: cityId "1",
     * cate "3" and page 2 end the URL with "&city=1&cate=3&page=2", while cate "0" omits the cate
     * part. isFresh true replaces the list and caches the new page, and false appends.
     */
    public void getHospitalData(final boolean isFresh){
        String deptIdPram = "0".equals(cate)?"":"&cate="+cate;
        String url = Constants.baseURL + "appnav3"  + Constants.basePARAM +"&city="+ cityId+deptIdPram+"&page="+page;
        LoadingDialog.getInstance(activity).show();
        Map<String, String> params = new HashMap<>();
        NetHelper.fetch(activity, url, params, new TypeToken<QjResult<HospitalEntityView>>() {

        }, new QJNetUICallback<QjResult<HospitalEntityView>>(activity) {
            @Override
            public void onSuccess(QjResult<HospitalEntityView> result) {
                if(result != null){
                    try {
                        hospitalEntityView = result.getResults();
                        List<HospitalEntity> list = hospitalEntityView.getHospitals();
                        if(list!=null&&list.size()>0){
                            if(isFresh){
                                // A fresh non-empty load clears the refresh flag and stores the
                                // page in the cache under this class's simple name, the same key
                                // loadInitData reads.
                                Constants.IS__HOSPITAL_NEAD_REFRESH = false;
                                Utils.saveDataToCache(HistoryFragment.class.getSimpleName(), list);
                                hospitalList.clear();
                            }
                            hospitalList.addAll(list);
                            hospitalListAdapter.notifyDataSetChanged();
                        }else {
                            Toast.makeText(context, "没有更多数据！", Toast.LENGTH_SHORT).show();
                            if (isFresh) {
                                if (hospitalList != null) {
                                    hospitalList.clear();
                                }
                                hospitalListAdapter.notifyDataSetChanged();
                            }
                        }
                    }catch (Exception ex){
                        // Catches errors while handling the reply, such as getResults returning
                        // null, so they do not propagate out of onSuccess.
                        ex.printStackTrace();
                    }
                }
            }

            @Override
            public void onError(Exception e, QjResult<HospitalEntityView> result) {
                Log.e("===", "onError");
            }

            @Override
            public void onCompleted(Exception e, QjResult<HospitalEntityView> result) {
                super.onCompleted(e, result);
                // A footer load that brings no hospitals gives its page back.
                if (!isFresh && (result == null || result.getResults() == null || result.getResults().getHospitals() == null
                        || result.getResults().getHospitals().isEmpty())) {
                    page--;
                }
                // Both the header and footer indicators are ended on each completion, whichever
                // pull started the request.
                refresh_lv_hospital.onHeaderRefreshComplete();
                refresh_lv_hospital.onFooterRefreshComplete();
            }
        });
    }
    private void initView(View mView) {
        // The host activity serves as the context for popups, toasts and adapters, so these need
        // the fragment to be attached.
        context = getActivity();
        mInflater = LayoutInflater.from(context);
        ll_area = (LinearLayout)mView.findViewById(R.id.ll_area);
        ll_dept = (LinearLayout)mView.findViewById(R.id.ll_dept);
        tv_area = (TextView)mView.findViewById(R.id.tv_area);
        tv_dept = (TextView)mView.findViewById(R.id.tv_dept);
        refresh_lv_hospital = (PullToRefreshView)mView.findViewById(R.id.refresh_lv_hospital);
        mActual_lv_hospital = (ListView)mView.findViewById(R.id.mActual_lv_hospital);
        tv_area.setText(cityName);
        tv_dept.setText(deptName);
        
        refresh_lv_hospital.setOnHeaderRefreshListener(new PullToRefreshView.OnHeaderRefreshListener() {

            @Override
            public void onHeaderRefresh(PullToRefreshView view) {
                page = 1;
                getHospitalData(true);
            }
        });
        refresh_lv_hospital.setOnFooterRefreshListener(new PullToRefreshView.OnFooterRefreshListener() {

            @Override
            public void onFooterRefresh(PullToRefreshView view) {
                // The page number goes up before the request and is rolled back if the request
                // fails or returns nothing.
                page++;
                getHospitalData(false);
            }
        });
        mActual_lv_hospital.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int position,
                                    long arg3) {
                // position indexes hospitalList, the list the adapter wraps. The hospitalViewUrl
                // comes from the last response, or is an empty string before any response.
                if(hospitalList != null) {
                    Bundle bundle = new Bundle();
                    HospitalEntity hospitalEntity = hospitalList.get(position);
                    bundle.putSerializable("hospitalEntity",hospitalEntity);
                    bundle.putSerializable("hospitalViewUrl",hospitalEntityView==null?"":hospitalEntityView.getHospitalViewUrl());
                    IntentHelper.getInstance(getActivity()).gotoActivity(HospitalToDeptActivity.class, bundle);
                }
            }
        });
        ll_area.setOnClickListener(this);
        ll_dept.setOnClickListener(this);
    }
    
    private void loadInitData() {
        try {
            // The reload branch runs when there is no adapter yet, the adapter is empty or the
            // refresh flag is set. Otherwise the existing adapter and list are reattached
            // unchanged.
            if(hospitalListAdapter == null||hospitalListAdapter.isEmpty()||Constants.IS__HOSPITAL_NEAD_REFRESH){
                try{
                    List<HospitalEntity> list = (List<HospitalEntity>) Utils.getDataFromCache(HistoryFragment.class.getSimpleName());
                    hospitalList = new ArrayList<HospitalEntity>();
                    // A null or empty cache leaves the list empty until the first network reply
                    // arrives. Otherwise the cached hospitals show while page 1 is fetched.
                    if(list!=null&&list.size()>0) {
                        hospitalList.addAll(list);
                    }
                }catch (Exception ex){
                    ex.printStackTrace();
                }
                hospitalListAdapter = new HospitalListAdapter(context, hospitalList);
                page = 1;
                getHospitalData(true);
                getCityData();
            }

            // Covers the case where the reload branch was skipped but the provinces were never
            // loaded.
            if (listProvince == null || listProvince.size() == 0) {
                getCityData();
            }
            // Runs on every view creation, because a new ListView is inflated each time while the
            // adapter may be reused.
            mActual_lv_hospital.setAdapter(hospitalListAdapter);
        }catch (Exception ex){
            ex.printStackTrace();
        }
    }
}
