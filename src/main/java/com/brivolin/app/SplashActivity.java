/*
 * Shows the start screen for 2.5 seconds and then opens MainActivity, while checking in the
 * background for newer local data settings. The first request returns the data version and the
 * address of the data settings. That address is stored, and if the server version is greater than
 * the stored one, a second request to it fetches the send-code, login and booking-list URLs and
 * saves them with the new version. The requests run independently of the timer.
 */
package com.brivolin.app;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.dorlator.framework.common.QjResult;
import com.google.gson.reflect.TypeToken;
import com.brivolin.app.common.NetHelper;
import com.brivolin.app.common.QJNetUICallback;
import com.brivolin.app.entity.LocaldataEntity;
import com.brivolin.app.utils.CommonUtils;
import com.brivolin.app.utils.Constants;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 启动界面
 */
public class SplashActivity extends MYBaseActivity {

    private Timer tExit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        initView();

    }

    private void initView() {
        getCheckData();
        tExit = new Timer();
        // The task runs on the timer's own thread after 2500 ms, starts MainActivity and finishes
        // the splash so back does not return to it.
        tExit.schedule(new TimerTask() {
            @Override
            public void run() {
                Intent intent = new Intent();
                intent.setClass(SplashActivity.this,MainActivity.class);
                startActivity(intent);
                finish();
            }
        }, 2500);
    }

    @Override
    protected void onDestroy() {
        // Cancelling stops a pending launch if the splash is destroyed before the 2.5 seconds
        // pass.
        tExit.cancel();
        super.onDestroy();
    }

    @Override
    public void initHeaderView() {
    }

    /**
     * 检查数据
     */
    private void getCheckData() {
        String url = Constants.baseURL + "dataversion"+Constants.basePARAM;
        NetHelper.fetch(activity, url, null, new TypeToken<QjResult<LocaldataEntity>>() {
        }, new QJNetUICallback<QjResult<LocaldataEntity>>(activity) {
            @Override
            public void onSuccess(QjResult<LocaldataEntity> result) {
                if(result!=null){
                    LocaldataEntity localdataEntity = result.getResults();
                    // The address is stored before the version comparison because
                    // getLocaldataFromNet reads it back from CommonUtils.
                    CommonUtils.setLocaldataFromNetUrl(SplashActivity.this.activity, localdataEntity.getLocaldataUrl());
                    // Both versions are parsed as integers; a server "5" against a stored "4"
                    // triggers the second fetch, while an equal or lower version does nothing.
                    int dataVersion = Integer.parseInt(localdataEntity.getVersion());
                    int currentDataVersion = Integer.parseInt(CommonUtils.getDataVersion(SplashActivity.this.activity));
                    if(dataVersion >currentDataVersion)
                       getLocaldataFromNet(dataVersion);
                }
            }
            @Override
            public void onError(Exception e, QjResult<LocaldataEntity> result) {
                Log.e("===", "onError");
            }

            @Override
            public void onCompleted(Exception e, QjResult<LocaldataEntity> result) {
                Log.e("===", "onCompleted");
                super.onCompleted(e, result);
            }
        });
    }

    private void getLocaldataFromNet(final int dataVersion){
        String url =CommonUtils.getLocaldataFromNetUrl(activity)+Constants.basePARAM;
        NetHelper.fetch(activity, url, null, new TypeToken<QjResult<LocaldataEntity>>() {
        }, new QJNetUICallback<QjResult<LocaldataEntity>>(activity) {
            @Override
            public void onSuccess(QjResult<LocaldataEntity> result) {
                LocaldataEntity localdataEntity = result.getResults();
                // The new version is saved only when this fetch succeeds, so after a failed fetch
                // the old version remains and the fetch runs again on the next start.
                CommonUtils.setDataVersion(SplashActivity.this.activity, dataVersion+"");
                CommonUtils.setSendCodeUrl(SplashActivity.this.activity, localdataEntity.getSendCodeUrl());
                CommonUtils.setLoginUrl(SplashActivity.this.activity, localdataEntity.getLoginUrl());
                CommonUtils.setBookingListUrl(SplashActivity.this.activity, localdataEntity.getBookingListUrl());
            }

            @Override
            public void onError(Exception e, QjResult<LocaldataEntity> result) {
                Log.e("===", "onError");
            }

            @Override
            public void onCompleted(Exception e, QjResult<LocaldataEntity> result) {
                super.onCompleted(e, result);
            }
        });
    }
}
