/*
 * Hosts the main screen: a container whose fragment is swapped by four menu buttons, plus an
 * in-app update flow. On creation it starts a background version check, and the JSON reply may
 * post a message to mHandler, which shows an optional or a non-cancelable update prompt on the
 * main thread. Accepting either prompt opens a progress dialog and starts a download thread. That
 * thread writes the package into the app's files directory, checks that its package name and
 * signatures match the installed app, and reports progress, success or failure through mHandler.
 * On success the file goes to the system installer through a FileProvider content URI.
 */
package com.brivolin.app;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Toast;

import com.dorlator.framework.utils.FragmentUtils;
import com.brivolin.app.common.HomeListener;
import com.brivolin.app.common.NetHelper;
import com.brivolin.app.common.ScreenObserver;
import com.brivolin.app.moudle.history.HistoryFragment;
import com.brivolin.app.moudle.personal.PersonalFragment;
import com.brivolin.app.moudle.scalpel.ScalpelFragment;
import com.brivolin.app.moudle.team.TeamFragment;
import com.brivolin.app.utils.AlertDialogs;
import com.brivolin.app.utils.CommonUtils;
import com.umeng.update.UmengUpdateAgent;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends MYBaseActivity {

    /**
     * Watches screen on/off changes; registered in onCreate and unregistered in onDestroy.
     */
    private ScreenObserver mScreenObserver;

    private static final String TAG = "UpdateManager";

    /**
     * Base of the version-check request; checkVersion appends the query parameters directly after
     * the trailing "?".
     */
    private static final String URL = "http://api.medapp.example/api2/appversion?";

    /**
     * File name of the downloaded package inside getFilesDir(); downApk writes it,
     * hasSameSignature checks it and installNewApk hands it to the installer.
     */
    private static final String UPDATE_SERVERAPK = "MYZD.apk";

    /**
     * Message codes for mHandler; parseJson posts these two from the check thread to open the
     * forced or the optional update prompt.
     */
    private static final int SHOW_FORCE_UPDATE_DLG = 101;
    private static final int SHOW_NEED_UPDATE_DLG = 102;



    private static final String ENCODING = "UTF-8";
    private long exitTime;
    /**
     * Download address taken from the version reply; parseJson writes it on the check thread and
     * downApk reads it when the user accepts an update.
     */
    private String CurAPPDLURL;



    /**
     * APK下载状态，更新下载进度条；下载成功；下载失败
     */
    private static final int DOWNLOAD_APK_PROGRESS = 103;
    private static final int DOWNLOAD_SUCCESS = 104;
    private static final int DOWNLOAD_FAIL = 105;


    /**
     * Progress dialog shown while the package downloads; mHandler updates it and sets it back to
     * null on success or failure.
     */
    private ProgressDialog dlApkProgressDlg;
    /**
     * The update prompt currently open, or null; the null checks in the two show methods keep a
     * second prompt from stacking on an open one.
     */
    private AlertDialog updateAlertDlg;


    private HomeListener mHomeListen = null;
    /**
     * Set by the home-key listener and cleared in onResume, so it is true only between a home
     * press and the next resume.
     */
    private boolean isHomeIn = false;


    /* 增加的参数 */
    private static final String PARAM_APP_VERSION = "app_version";
    /**
     * Query parameter names that checkVersion sends together with app_version.
     */
    private static final String PARAM_OS = "os";
    private static final String PARAM_OS_VERSION = "os_version";
    private static final String PARAM_DEVICE = "device";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_main);
        super.onCreate(savedInstanceState);
        // Assigned before the update check and fragment setup below, which all read activity.
        activity = this;
        // Lets the update agent check over any network type, not only Wi-Fi, before the check is
        // requested.
        UmengUpdateAgent.setUpdateOnlyWifi(false);
        UmengUpdateAgent.update(activity);
        checkVersion();
        getDensity();
        initMenuView();
        // ScalpelFragment is placed in the container as the starting page; onMenuChange later
        // swaps it.
        FragmentUtils.putDefaultFragment(activity, R.id.container, new ScalpelFragment());
        initHomeListen();
        mScreenObserver = new ScreenObserver(this);
        // The callback fires for both screen-on and screen-off, and either change resets the
        // shared refresh state.
        mScreenObserver.requestScreenStateUpdate(new ScreenObserver.ScreenStateListener() {
            @Override
            public void onScreenStateChange(boolean isScreenOn) {
                CommonUtils.initRefreshState();
                Log.e("=====", "===screenObserver");
            }
        });


    }



    @Override
    public void initHeaderView() {

    }


    @Override
    protected void onResume() {
        super.onResume();


        if (isHomeIn) {

            isHomeIn = false;
        }

        // mHomeListen is created in onCreate by initHomeListen, so it is non-null here. It is
        // stopped again in onPause, so home presses are tracked only while this activity is in the
        // foreground.
        mHomeListen.start();


    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mScreenObserver != null) {
            mScreenObserver.stopScreenStateUpdate();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        if (mHomeListen != null) {
            mHomeListen.stop();

        }
    }




    /**
     * Switches the container to the fragment for the tapped menu button; any other view id leaves
     * the current fragment in place.
     */
    public void onMenuChange(View view) {
        switch (view.getId()) {

            case R.id.rb1://手术
                FragmentUtils.goToFragment(activity, ScalpelFragment.class, R.id.container);


                break;
            case R.id.rb2://团队
                FragmentUtils.goToFragment(activity, TeamFragment.class, R.id.container);


                break;
            case R.id.rb3://历史
                FragmentUtils.goToFragment(activity, HistoryFragment.class, R.id.container);
                break;
            case R.id.rb4://个人中心
                FragmentUtils.goToFragment(activity, PersonalFragment.class, R.id.container);


                break;
        }
    }

    /**
     * The back key opens an exit confirmation; confirming ends the whole process with
     * System.exit(0) instead of finishing the activity.
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            AlertDialogs.getAlertDialog(activity).showAlertDialog("您确定退出名医主刀?", new View.OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    System.exit(0);
                }


            });
        }
        // Returns true for every key, not only back, so all key-up events stop here.
        return true;
    }


    /**
     * Caches the display density, pixel size and status bar height in static MYApplication fields
     * for other screens to read.
     */
    private void getDensity() {

        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        MYApplication.density = dm.density;
        MYApplication.heightPixels = dm.heightPixels;
        MYApplication.widthPixels = dm.widthPixels;
        MYApplication.startheight = CommonUtils.getStatusHeight(MainActivity.this);
    }

    /**
     * Bound to the main thread because it is built while the activity is constructed; worker
     * threads post codes here so that dialogs and toasts are touched only on the UI thread.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {


                case SHOW_FORCE_UPDATE_DLG:
                    showForceUpdateDlg();
                    break;

                case SHOW_NEED_UPDATE_DLG:
                    showUpdateDlg();
                    break;

                case DOWNLOAD_APK_PROGRESS:
                    if (null != dlApkProgressDlg) {
                        // mDownloadApkProgress is written by the download thread; the dialog shows
                        // whatever percentage was last stored.
                        dlApkProgressDlg.setProgress(mDownloadApkProgress);
                    }
                    break;
                case DOWNLOAD_SUCCESS:
                    Toast.makeText(MainActivity.this.getApplicationContext(),
                            "Download apk success", Toast.LENGTH_SHORT).show();
                    // The progress dialog is dismissed and cleared before the installer is
                    // launched.
                    if (null != dlApkProgressDlg) {
                        dlApkProgressDlg.dismiss();
                        dlApkProgressDlg = null;
                    }
                    installNewApk();
                    break;
                case DOWNLOAD_FAIL:
                    Toast.makeText(MainActivity.this.getApplicationContext(),
                            "Download apk fail", Toast.LENGTH_SHORT).show();
                    if (null != dlApkProgressDlg) {
                        dlApkProgressDlg.dismiss();
                        dlApkProgressDlg = null;
                    }
                    break;
                default:
                    break;
            }
        }
    };
    /**
     * Download percentage from 0 to 100, shared between the download thread and mHandler.
     */
    private int mDownloadApkProgress = 0;


    /**
     * 检查App更新
     */
    public void checkVersion() {
        // Runs off the main thread because the HTTP request blocks; the reply is parsed on the
        // same thread, which only posts messages back.
        new Thread(new Runnable() {
            @Override
            public void run() {
                String osv = getOsVersion();
                String device = getDeviceName();
                String appv = getCurAPPV();

                // Example: OS release "9", manufacturer "Google", model "Pixel 3" and versionCode
                // 12 give "...appversion?os=android&os_version=9&device=GooglePixel
                // 3&app_version=12".
                String url = URL + PARAM_OS + "=" + "android" + "&"
                        + PARAM_OS_VERSION + "=" + osv + "&" + PARAM_DEVICE + "="
                        + device + "&" + PARAM_APP_VERSION + "=" + appv;

                // Only spaces are escaped, so "GooglePixel 3" becomes "GooglePixel%203"; other
                // characters pass through unchanged.
                String tempUrl = url.replaceAll(" ", "%20");
                // doHttpGet returns null when the request fails, and parseJson then returns
                // without doing anything.
                String respone = doHttpGet(NetHelper.getEncryptUrl(tempUrl));
                parseJson(respone);

            }
        }).start();
    }

    /**
     * Returns at once when no download address has been received; otherwise it streams the package
     * on a new thread and reports through mHandler.
     */
    public void downApk() {
        if (null == CurAPPDLURL || CurAPPDLURL.isEmpty())
            return;

        new Thread(new Runnable() {
            @Override
            public void run() {
                HttpClient client = new DefaultHttpClient();
                HttpGet get = new HttpGet(NetHelper.getEncryptUrl(CurAPPDLURL));
                InputStream is = null;
                FileOutputStream fileOutputStream = null;

                Log.e("url", CurAPPDLURL);
                try {
                    HttpResponse response = client.execute(get);
                    HttpEntity entity = response.getEntity();
                    long length = entity.getContentLength();
                    is = entity.getContent();
                    if (null != is) {
                        File file = new File(getSavePath(), UPDATE_SERVERAPK);
                        fileOutputStream = new FileOutputStream(file);

                        // Copies in 1 KB chunks and posts a progress message after each chunk.
                        byte[] b = new byte[1024];
                        int count = 0;
                        int charb = -1;
                        while (true) {
                            charb = is.read(b);
                            if (-1 == charb) {
                                break;
                            }
                            fileOutputStream.write(b, 0, charb);
                            count += charb;
                            mHandler.sendEmptyMessage(DOWNLOAD_APK_PROGRESS);
                            // Bytes so far over the declared content length, computed in long so
                            // the product cannot overflow int: 512000 of 1024000 bytes gives
                            // 51200000 / 1024000 = 50.
                            mDownloadApkProgress = (int) (count * 100L / length);
                        }
                    }
                    fileOutputStream.flush();
                    if (null != fileOutputStream) {
                        fileOutputStream.close();
                    }
                    // The written file is reopened by path and checked. A package whose name or
                    // signatures differ from this app is deleted and reported as a failure, so
                    // installNewApk runs only on a matching package.
                    File apkFile = new File(getSavePath(), UPDATE_SERVERAPK);
                    if (!hasSameSignature(apkFile)) {
                        apkFile.delete();
                        mHandler.sendEmptyMessage(DOWNLOAD_FAIL);
                        return;
                    }
                    mHandler.sendEmptyMessage(DOWNLOAD_SUCCESS);
                } catch (Exception e) {
                    // Any exception from the request, the stream or the file ends as
                    // DOWNLOAD_FAIL.
                    mHandler.sendEmptyMessage(DOWNLOAD_FAIL);

                } finally {
                    // Streams are closed here on every path; errors while closing are ignored.
                    try {
                        if (null != is) {
                            is.close();
                        }
                        if (null != fileOutputStream) {
                            fileOutputStream.close();
                        }
                    } catch (IOException e) {
                    }
                }
            }
        }).start();

    }

    /**
     * Performs a blocking GET and returns the body as text, or null when the request throws a
     * protocol or I/O error.
     */
    private String doHttpGet(String url) {

        HttpClient client = new DefaultHttpClient();
        HttpGet get = new HttpGet(url);

        String res = null;
        try {
            HttpResponse respone = client.execute(get);
            res = getContent(respone);
        } catch (ClientProtocolException e) {
        } catch (IOException e) {
        }
        return res;

    }

    /**
     * Reads the whole entity into memory and decodes it as UTF-8; returns null if reading fails.
     */
    private String getContent(HttpResponse response) {
        HttpEntity entity = response.getEntity();
        String content = null;

        try {
            byte[] bytes = EntityUtils.toByteArray(entity);
            content = new String(bytes, ENCODING);
            // Releases the entity's connection resources once the body has been read.
            entity.consumeContent();

        } catch (IOException e) {
        }

        return content;

    }

    /**
     * Reads the appversion object and compares the installed and newest version codes as integers;
     * a prompt is chosen only when the installed one is lower.
     */
    private void parseJson(String json) {
        if (null == json || json.isEmpty()) {
            return;
        }


        try {
            JSONObject jsons = new JSONObject(json);
            JSONObject appversion = jsons.getJSONObject("appversion");
            String appv = appversion.getString("app_version");
            String downloadVersion = appversion.getString("cur_app_version");
            // Both values must be integer strings; for example, app_version "12" and
            // cur_app_version "14" give 12 < 14, so an update is offered.
            int currentVersion = Integer.parseInt(appv);
            int latestVersion = Integer.parseInt(downloadVersion);


            if (currentVersion < latestVersion) {

                //更新下载地址
                CurAPPDLURL = appversion.getString("cur_app_dl_url");

                //强制更新类型0否，1是，2缺少更新地址
                int force = appversion.getInt("force_update");

                // Without a download address the force flag becomes 2, which matches neither
                // branch below, so no prompt appears.
                if (TextUtils.isEmpty(CurAPPDLURL)) {
                    force = 2;
                }

                // A force value of 0 posts the optional prompt and 1 posts the non-cancelable one;
                // any other value shows nothing.
                if (force == 0) {//非强制更新
                    mHandler.sendEmptyMessage(SHOW_NEED_UPDATE_DLG);

                } else if (force == 1) {//强制更新
                    mHandler.sendEmptyMessage(SHOW_FORCE_UPDATE_DLG);

                }

            }
            return;

        } catch (JSONException e) {

        }
    }

    /**
     * 获取当前客户端版本信息
     */
    private String getCurAPPV() {
        // Returns the installed versionCode as a string, or null if the package lookup fails.
        PackageManager pm = activity.getPackageManager();
        String V = null;
        try {
            PackageInfo pi = pm.getPackageInfo(activity.getPackageName(), 0);
            V = String.valueOf(pi.versionCode);
        } catch (PackageManager.NameNotFoundException e) {
            V = null;
        }

        return V;

    }


    /**
     * 系统版本
     */
    private String getOsVersion() {
        return Build.VERSION.RELEASE;
    }

    private String getDeviceName() {
        // Manufacturer and model are joined with no separator, so "Google" and "Pixel 3" give
        // "GooglePixel 3".
        return Build.MANUFACTURER + Build.MODEL;

    }

    /**
     * Downloads go to internal app storage; installNewApk shares the file from there through the
     * FileProvider.
     */
    private File getSavePath() {
        return getFilesDir();
    }

    /**
     * True only if the archive parses, has at least one signature, declares this app's package
     * name, and has signature arrays equal in order and content to the installed app's.
     */
    private boolean hasSameSignature(File apk) {
        PackageManager pm = getPackageManager();
        PackageInfo archive = pm.getPackageArchiveInfo(apk.getAbsolutePath(), PackageManager.GET_SIGNATURES);
        if (archive == null || archive.signatures == null || archive.signatures.length == 0) {
            return false;
        }
        try {
            PackageInfo installed = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
            return getPackageName().equals(archive.packageName)
                    && Arrays.equals(archive.signatures, installed.signatures);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }


    /**
     * Shows a modal progress dialog that mHandler later updates and dismisses.
     */
    private void initDlProgressDlg() {
        dlApkProgressDlg = ProgressDialog.show(MainActivity.this,
                "软件下载", "正在下载，请稍候... ");

    }


    /**
     * Non-cancelable prompt with only an update button, so back and outside taps cannot close it;
     * does nothing if a prompt is already open.
     */
    private void showForceUpdateDlg() {

        if (null == updateAlertDlg) {
            AlertDialog.Builder builder = new AlertDialog.Builder(activity)
                    .setTitle("版本检测").setIcon(R.drawable.ic_launcher)
                    .setMessage("有更新的版本")
                    .setPositiveButton("立即更新", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog,
                                            int which) {
                            Toast.makeText(getApplicationContext(),
                                    "正在下载", Toast.LENGTH_SHORT).show();
                            initDlProgressDlg();
                            downApk();
                            // The reference is cleared after dismissing so that a later check can
                            // show a new prompt.
                            updateAlertDlg.dismiss();
                            updateAlertDlg = null;

                        }
                    });
            updateAlertDlg = builder.create();
            updateAlertDlg.setCancelable(false);
            updateAlertDlg.setCanceledOnTouchOutside(false);
            updateAlertDlg.show();

        }


    }

    /**
     * Optional prompt: update starts the download and later only closes it; the null check keeps a
     * single prompt open.
     */
    private void showUpdateDlg() {
        if (null == updateAlertDlg) {
            AlertDialog.Builder builder = new AlertDialog.Builder(activity)
                    .setTitle("版本检测").setIcon(R.drawable.ic_launcher)
                    .setMessage("有更新的版本")
                    .setPositiveButton("立即更新", new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog,
                                            int which) {
                            Toast.makeText(getApplicationContext(),
                                    "正在下载", Toast.LENGTH_SHORT).show();
                            initDlProgressDlg();
                            downApk();
                            updateAlertDlg.dismiss();
                            updateAlertDlg = null;
                        }
                    }).setNegativeButton("稍后更新", new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog,
                                            int which) {
                            updateAlertDlg.dismiss();
                            updateAlertDlg = null;

                        }
                    });
            updateAlertDlg = builder.create();
            updateAlertDlg.setCanceledOnTouchOutside(false);
            updateAlertDlg.show();
        }

    }


    /**
     * Opens the system installer on the downloaded file through a content URI. The authority, the
     * package name plus ".fileProvider", must match the FileProvider declared for this app.
     */
    public void installNewApk() {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(
                FileProvider.getUriForFile(activity, getPackageName() + ".fileProvider", new File(getSavePath(), UPDATE_SERVERAPK)),
                "application/vnd.android.package-archive");
        // NEW_TASK runs the installer in its own task, and GRANT_READ_URI_PERMISSION lets it read
        // the content URI.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        activity.startActivity(intent);
    }

    /**
     * Creates the home-key listener; a home press resets the shared refresh state and sets
     * isHomeIn until the next onResume, and long presses are ignored.
     */
    private void initHomeListen() {
        mHomeListen = new HomeListener(this);
        mHomeListen.setOnHomeBtnPressListener(new HomeListener.OnHomeBtnPressLitener() {

            @Override
            public void onHomeBtnPress() {

                CommonUtils.initRefreshState();

                //点击home键
                isHomeIn = true;

                Log.e("===", "=====home");

            }

            @Override
            public void onHomeBtnLongPress() {

            }
        });
    }

}
