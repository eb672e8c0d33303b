/*
 * Runs X5 core initialisation on the IntentService worker thread each time the service is started.
 * preInit runs only if the core is not yet initialised, then initX5Environment runs with the same
 * callback, which stores in BaseApplication.isOnLoadSuccess whether the X5 core loaded.
 */
package com.brivolin.app;

import android.app.IntentService;
import android.content.Intent;
import android.support.annotation.Nullable;
import android.util.Log;

import com.tencent.smtt.sdk.QbSdk;

public class X5CorePreLoadService extends IntentService {
private static final String TAG= X5CorePreLoadService.class.getSimpleName();
public X5CorePreLoadService(){
super(TAG);
}

QbSdk.PreInitCallback cb=new QbSdk.PreInitCallback() {
@Override
// x5內核初始化完成的回调，为true表示x5内核加载成功
public void onViewInitFinished(boolean isX5){
BaseApplication.isOnLoadSuccess = isX5;
Log.e("@@@@@@@@@@@@@@@@@@@@",String.valueOf(isX5));
}
@Override
public void onCoreInitFinished() {
  }

  };

@Override
protected void onHandleIntent(@Nullable Intent intent){
initX5();
}

/**
 * 开始x5 内核预加载
 */
private void initX5(){
//x5内核初始化接口
if(!QbSdk.isTbsCoreInited()){
QbSdk.preInit(getApplicationContext(), cb);// 设置X5初始化完成的回调接口
}
QbSdk.initX5Environment(getApplicationContext(), cb);
}
}
