/*
 * Shows an expert team: onCreate sets the title from an intent extra, then fetches a
 * TeamDetailEntity from the URL in another extra. On success, loadHeaderView builds a header with
 * the team description, leader details and numbered honours and adds it to the list. An adapter
 * listing the team members is then set on that list. initView must run before doNet, because the
 * success callback uses the list view that initView finds.
 */
package com.brivolin.app.moudle.team;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.dorlator.framework.common.QjResult;
import com.dorlator.framework.network.Net;
import com.google.gson.reflect.TypeToken;
import com.brivolin.app.MYBaseActivity;
import com.brivolin.app.R;
import com.brivolin.app.common.NetHelper;
import com.brivolin.app.common.QJNetUICallback;
import com.brivolin.app.entity.DoctorsEntity;
import com.brivolin.app.moudle.team.adpter.TeamDetailAdpter;
import com.brivolin.app.moudle.team.bean.TeamDetailEntity;
import com.brivolin.app.moudle.team.bean.TeamIntroduceEntity;
import com.brivolin.app.moudle.team.bean.TeamLeaderEntity;
import com.brivolin.app.utils.CommonUtils;
import com.brivolin.app.utils.Constants;
import com.brivolin.app.widget.LoadingDialog;
import com.brivolin.app.widget.roundedimageview.RoundedImageView;

import java.util.HashMap;
import java.util.List;

public class TeamDetailActivity extends MYBaseActivity {
    private ListView listView;
    private View ll_teammember_container;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_teamexpert_detail);
        initView();
        doNet();
    }

    private void initView() {
        listView = (ListView) findViewById(R.id.lv_team_meamber);
        setTitleViewValue(getIntent().getStringExtra("parm_page_title"));
    }

    @Override
    public void initHeaderView() {
        setTopViewBg(R.color.actionbar_bg_color);
        initBackView(R.drawable.left_back_white_icon, 0, new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
        setTitleViewValue(0, 0, R.color.white);
    }

    private void loadHeaderView(TeamDetailEntity data) {
        // Inflated without a parent, since addHeaderView attaches it to the list later.
        View headerView = getLayoutInflater().inflate(R.layout.activity_team_detail_header, null, false);
        // team and leader are dereferenced without checks, so the response must include both; the
        // team name view and order button are looked up on the activity layout, not on the header.
        final TeamIntroduceEntity team = data.getTeam();
        ((TextView) findViewById(R.id.tv_teamexpert_name)).setText(team.getTeamName());
        ((TextView) headerView.findViewById(R.id.teamexpert_description)).setText("\t" + team.getDesc());
        ((TextView) headerView.findViewById(R.id.teamexpert_goodat_detail)).setText(team.getGoodAt());
        // 团队领队信息
        final TeamLeaderEntity leader = data.getLeader();
        ((TextView) headerView.findViewById(R.id.tv_expert_name)).setText(leader.getName());
        ((TextView) headerView.findViewById(R.id.tv_expert_position)).setText(leader.getmTitle() + "|" + leader.getaTitle());
        ((TextView) headerView.findViewById(R.id.tv_expert_hospital)).setText(leader.getHpName());
        ((TextView) headerView.findViewById(R.id.tv_expert_faculty)).setText(leader.getHpDeptName());
        RoundedImageView iv_expert = (RoundedImageView) headerView.findViewById(R.id.iv_expert);
        // Falls back to the default doctor drawable when the leader image is missing or fails to
        // load.
        Net.displayImage(leader.getImageUrl(), iv_expert, R.drawable.default_doctor);
        Button btn_order = (Button) findViewById(R.id.btn_order);
        btn_order.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // true marks a team order; it uses the team's id, name and action URL with the
                // leader's department and hospital.
                CommonUtils.goToCreateOrder(activity, team.getTeamId(), team.getTeamName(), leader.getHpDeptName(), leader.getHpName(), team.getActionUrl(), true);
            }
        });
        // Honours are numbered from 1, e.g. {"A","B"} becomes "1.A\n2.B\n"; a null or empty array
        // shows a fixed placeholder text.
        String[] honour = leader.getHonour();

        TextView team_desc_tv = (TextView) headerView.findViewById(R.id.tv_team_desc);
        if (honour != null && honour.length > 0) {
            String tempString = "";
            for (int i = 0; i < honour.length; i++) {
                tempString += (i + 1) + "." + honour[i] + "\n";
            }
            team_desc_tv.setText(tempString);
        } else {
            team_desc_tv.setText("暂无信息");
        }
        // 团队成员
        if (data.getMembers() == null || data.getMembers().size() == 0) {
            // The member section of the header is hidden when there are no members, while the
            // adapter is still set with an empty list.
            headerView.findViewById(R.id.ll_teammember_container).setVisibility(View.GONE);
        }
        // Added before setAdapter is called in onSuccess, the order older list views need for
        // header views.
        listView.addHeaderView(headerView);
    }

    private void doNet() {
        LoadingDialog.getInstance(activity).show();
        // The request URL is the action URL extra with Constants.basePARAM appended.
        String actionUrl = getIntent().getStringExtra("parm_action_url") + Constants.basePARAM;
        // The anonymous TypeToken subclass keeps the generic type QjResult<TeamDetailEntity> so
        // the response can be parsed into it; no extra request parameters are sent.
        NetHelper.fetch(activity, actionUrl, new HashMap<String, Object>(), new TypeToken<QjResult<TeamDetailEntity>>() {
        }, new QJNetUICallback<QjResult<TeamDetailEntity>>(activity) {

            @Override
            public void onSuccess(QjResult<TeamDetailEntity> result) {
                // A null result or null results leaves the list without header or adapter.
                if (result != null) {
                    TeamDetailEntity data = result.getResults();
                    if (data != null) {
                        loadHeaderView(data);
                        List<DoctorsEntity> doctors = data.getMembers();
                        // A new adapter is created on each successful response and filled only
                        // when members exist.
                        TeamDetailAdpter adpter = new TeamDetailAdpter(activity);
                        if (doctors != null && doctors.size() > 0) {
                            adpter.addAll(doctors);
                        }
                        listView.setAdapter(adpter);
                    }
                }
            }

            @Override
            public void onError(Exception ex, QjResult<TeamDetailEntity> result) {
            }

            @Override
            public void onCompleted(Exception e, QjResult<TeamDetailEntity> result) {
                // Only delegates to the base callback.
                super.onCompleted(e, result);
            }

        });
    }
}
