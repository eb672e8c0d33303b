/*
 * Checks a server for a newer app version, shows an optional or forced update dialog, downloads
 * the APK into the app's files directory and hands it to the system installer. checkVersion
 * fetches and parses the version JSON on a background thread, and parseJson posts messages to
 * mHandler, which shows dialogs and tracks download progress and its outcome on the handler's
 * thread. Because getInstance builds a new object on every call, state that must survive between
 * checks is kept in static flags (isNeedUpdate, isDownLoading, isRequireCheck, isNotForce), while
 * dialogs and parsed fields belong to one instance. setTopActivity has to be called before a check
 * runs, since dialogs, permission requests and the startup hand-off all go through topActivity.
 * The host activity must forward its permission results to onRequestPermissionsResult so that a
 * grant resumes the download.
 */
package com.brivolin.app.utils;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.annotation.RequiresApi;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.daimajia.numberprogressbar.NumberProgressBar;
import com.brivolin.app.MainActivity;
import com.brivolin.app.R;
import com.brivolin.app.config.SystemConfig;
import com.brivolin.app.network.URLHandler;
import com.tencent.bugly.crashreport.BuglyLog;
import com.tencent.bugly.crashreport.CrashReport;
import com.umeng.analytics.MobclickAgent;

import cz.msebera.android.httpclient.HttpEntity;
import cz.msebera.android.httpclient.HttpResponse;
import cz.msebera.android.httpclient.HttpStatus;
import cz.msebera.android.httpclient.client.config.RequestConfig;
import cz.msebera.android.httpclient.client.methods.HttpGet;
import cz.msebera.android.httpclient.impl.client.CloseableHttpClient;
import cz.msebera.android.httpclient.impl.client.HttpClientBuilder;
import cz.msebera.android.httpclient.util.EntityUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UpdateUtils {

    private static final String APP_NAME = "myzd";
    /**
     * 0 until a check decides, 1 once an update dialog has been queued, and 2 once the installed
     * version is at or after the server's; checkVersion returns at once while it is 2.
     */
    private static int isNeedUpdate = 0;
    /**
     * Set when the progress dialog opens and cleared by the success or failure message, so a check
     * cannot start during a download.
     */
    private static boolean isDownLoading = false;
    /**
     * True while a storage or install permission has been refused; checkVersion does nothing until
     * a cancel, a settings hand-off or a grant clears it.
     */
    private static boolean isRequireCheck = false;
    /**
     * True once an optional dialog has been queued, so parseJson doesn't queue a second one;
     * cleared on JSON errors, cancel paths, settings hand-offs and download success.
     */
    public static boolean isNotForce = false;
    private static final String[] PERMISSIONS = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
    /**
     * Request codes the host must pass to onRequestPermissionsResult unchanged; 300 is for storage
     * and 400 is for package installs.
     */
    public static final int REQUEST_CODE_REQUEST_PERMISSION = 300;
    private static final int INSTALL_PACKAGES_REQUESTCODE = 400;
    private static final int REQUEST_CODE = 0;
    /**
     * Request code passed to startActivityForResult when the unknown-sources settings screen is
     * opened.
     */
    private static Integer installReturnCode = 10086;

    /**
     * The query string built in checkVersion is appended to this base URL.
     */
    private final String URL = Constants.baseURL;
    private final String PARAM_OS = "mobileOs";
    private final String PARAM_APP_NAME = "appName";

    /**
     * Also serves as a guard: both dialog builders return while it is non-null, so every path that
     * dismisses or abandons the dialog must set it back to null before a later check can show one
     * again.
     */
    private Dialog updateAlertDlg;
    private Dialog dlApkProgressDlg;

    private Activity topActivity;
    /**
     * The Context given to getInstance; it is used for the package manager, the files directory,
     * toasts and the connectivity service, while topActivity is used for dialogs, permissions and
     * finishing.
     */
    private Context activity;
    private Dialog settingDialog;
    private Dialog installDialog;

    private String ENCODING = "UTF-8";
    /**
     * what codes for mHandler; any other code falls to the default branch, which finishes
     * topActivity.
     */
    private final int SHOW_FORCE_UPDATE_DLG = 101;

    private final int SHOW_NEED_UPDATE_DLG = 102;
    private final int DOWNLOAD_APK_PROGRESS = 103;
    private final int DOWNLOAD_SUCCESS = 104;
    private final int DOWNLOAD_FAIL = 105;

    /**
     * Filled by parseJson on the check thread and read later by the dialogs, downApk and
     * installNewApk.
     */
    private String mChange_log;
    private String CurAPPDLURL;
    private String mDownloadVersion;
    private String mDownloadVersionName;
    /**
     * File name of the APK in the files directory, taken from the last path segment of the
     * download URL.
     */
    private String UPDATE_SERVERAPK;
    /**
     * Set from outside; while true, queued dialog messages are dropped.
     */
    public boolean isActivityFinishing = false;
    /**
     * Written by the download thread and read by mHandler to move the progress bar.
     */
    private int mDownloadApkProgress = 0;
    /**
     * Taken from the response's Content-Length; it is negative when the length is unknown, and
     * then the cached-file check in downApk never matches.
     */
    private long mFileLength;
    private NumberProgressBar pb;

    /**
     * Private; instances come only from getInstance.
     */
    private UpdateUtils(Context context) {
        this.activity = context;
    }


    public void setTopActivity(Activity mActivity) {
      this.topActivity =mActivity;
    }


    /**
     * Writes the static flag, so the value holds for every instance, not only this one.
     */
    public void setNeedUpdateDefault(Integer isUpdate) {
        this.isNeedUpdate=isUpdate;
    }

   public void setIsRequireCheck(Boolean isRequire){
        this.isRequireCheck=isRequire;
   }

    /**
     * Each call returns a new object, so only the static flags carry over and dialog references do
     * not. It must be called on a thread with a Looper, because mHandler is created while the
     * object is constructed.
     */
    public static UpdateUtils getInstance(Context activity) {
        return new UpdateUtils(activity);
    }

    public void checkVersion() {
        // Skips the check during a download, after the app was found to be up to date, or while a
        // permission refusal is pending.
        if (isDownLoading || isNeedUpdate==2 || isRequireCheck) {
            LogUtils.d("ContentValues", "isDownLoading= " + isDownLoading + "isNeedUpdate= " + isNeedUpdate + "isNotForce = " + isNotForce);
            return;
        }
        // The HTTP call runs off the calling thread; its results reach the UI only through
        // finishActivity or mHandler.
        new Thread(new Runnable() {
            @Override
            public void run() {
                String curAPPName = Utils.getAppName(activity);
                // For an app name "My App" this gives the base URL followed by "?appName=My
                // App&mobileOs=Android", and the next line turns the space into "%20"; no other
                // characters are escaped.
                String URLS = URL + "?" + PARAM_APP_NAME + "=" + curAPPName + "&" + PARAM_OS + "=Android";
                URLS = URLS.replaceAll(" ", "%20");
                // doHttpGet returns null when offline or on an I/O error, and parseJson treats
                // that as "no update" and lets startup continue.
                String json = doHttpGet(URLHandler.getEncryptUrl(URLS));
                parseJson(json);
            }
        }).start();
    }

    /**
     * Closes topActivity for unknown handler messages; a failure here, such as topActivity never
     * having been set, is only logged.
     */
    private void crashFail() {
        try {
            topActivity.finish();
        } catch (Exception e) {
           Log.e("crashFail:",e.getMessage());
        }
    }

    /**
     * Returns this package's versionName, or null if the package manager cannot find the package.
     */
    private String getCurAppV() {
        PackageManager packageManager = activity.getPackageManager();
        String curAPPV = null;
        try {
            PackageInfo packageInfo = packageManager.getPackageInfo(activity.getPackageName(), 0);
            curAPPV = String.valueOf(packageInfo.versionName);

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return curAPPV;
    }

    /**
     * Returns the response body as text, or null when there is no network or the request throws.
     * The status code is not checked, so an error page's body reaches parseJson as it is. Timeouts
     * come from SystemConfig, and the client is closed in finally on every path.
     */
    private String doHttpGet(String URLS) {
        String json = null;
        if (NetworkUtil.isNetworkConnected(activity)) {
            CloseableHttpClient client = HttpClientBuilder.create().build();
            HttpGet request = new HttpGet(URLS);
            RequestConfig requestConfig = RequestConfig.custom().setConnectTimeout(SystemConfig.CONNECT_TIMEOUT)
                    .setConnectionRequestTimeout(SystemConfig.CONNECTION_REQUEST_TIMEOUT)
                    .setSocketTimeout(SystemConfig.SOCKET_TIMEOUT).build();
            request.setConfig(requestConfig);
            try {
                HttpResponse httpResponse = client.execute(request);
                json = getContent(httpResponse);
            } catch (IOException e) {
                MobclickAgent.reportError(activity, "checkVersion error:" + e.getMessage());
                BuglyLog.e("checkVersion", e.getMessage());
                CrashReport.postCatchedException(e);
            } finally {
                try {
                    client.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return json;
    }

    /**
     * Reads the whole entity into memory and decodes it with ENCODING; an I/O or encoding error
     * gives null.
     */
    private String getContent(HttpResponse response) {
        HttpEntity httpEntity = response.getEntity();
        byte[] bytes = null;
        try {
            bytes = EntityUtils.toByteArray(httpEntity);
            return new String(bytes, this.ENCODING);
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * Expects a root object with a "data" object holding version_number, os_version, change_log,
     * an app_dl_url array, and is_force_update. A missing key or a wrong type throws
     * JSONException, which is reported, and startup continues.
     */
    private void parseJson(String json) {
        if (json == null || json.isEmpty()) {
            finishActivity();
            return;
        }
        try {
            JSONObject root = new JSONObject(json);
            JSONObject data = root.getJSONObject("data");
            if (data != null) {
                String version_number = data.getString("version_number");
                mDownloadVersion = data.getString("os_version");
                mChange_log = data.getString("change_log");
                // Turns literal backslash-n pairs from the server into real line breaks for the
                // dialog text.
                mChange_log = mChange_log.replace("\\n", "\n");
                // Version names are compared part by part with compareVersion; any current name at
                // or after version_number counts as up to date.
                if (compareVersion(getCurAppV(), version_number) >= 0) {
                    // Because this is static, every later checkVersion in this process returns at
                    // once.
                    isNeedUpdate = 2;
                    finishActivity();
                    return;
                }
                // Cleared first so that a URL from an earlier parse cannot be used if this
                // response has none.
                CurAPPDLURL = null;
                if (data.length() > 0) { //check app_dl_url
                    if (data.getString("app_dl_url").length() > 0) {
                        JSONArray dlUrl = data.getJSONArray("app_dl_url");
                        if (dlUrl.length() > 0) {
                            // Only the first entry's "url" is used; a URL ending in
                            // "/dl/app-2.1.apk" gives the file name "app-2.1.apk".
                            CurAPPDLURL = dlUrl.getJSONObject(0).getString("url");
                            UPDATE_SERVERAPK = getApkName(CurAPPDLURL);
                        }
                    }
                }
                boolean is_force_update = data.getBoolean("is_force_update");
                // 0 means optional, 1 means forced, and 2, set just below, means no download URL.
                int curDlgType = is_force_update ? 1 : 0;
                // With no download URL no dialog is shown, isNeedUpdate is left unchanged and
                // finishActivity lets startup continue.
                if (TextUtils.isEmpty(CurAPPDLURL) ){
                    curDlgType = 2;
                    finishActivity();
                }
                if (curDlgType == 0 ) {
                    // Returning here does not call finishActivity, so no dialog is shown and
                    // startup is not resumed by this check.
                    if (isNotForce) return;
                    isNotForce = true;
                    mHandler.sendEmptyMessage(SHOW_NEED_UPDATE_DLG);
                    isNeedUpdate = 1;
                } else if (curDlgType == 1 ) {
                    // The forced dialog has no cancel button, so the user can only go on to the
                    // download.
                    mHandler.sendEmptyMessage(SHOW_FORCE_UPDATE_DLG);
                    isNeedUpdate = 1;
                }
            }
        } catch (JSONException e) {
            // Cleared so that a later successful check can offer the optional dialog again.
            isNotForce = false;
            MobclickAgent.reportError(activity, "updateVersion error:" + e.getMessage());
            BuglyLog.e("updateVersion", e.getMessage());
            CrashReport.postCatchedException(e);
            finishActivity();
        }

    }

    private String getApkName(String appLink) {
        // Keeps the text after the last "/"; with no "/" at all, lastIndexOf gives -1 and the
        // whole string is kept.
        return appLink.substring(appLink.lastIndexOf("/") + 1);

    }

    /**
     * Compares dotted version names part by part, a missing part counting as "0". Parts compare by
     * length first and then as text, so parts of digits compare as numbers: "2.10" is after "2.9".
     */
    private static int compareVersion(String curV, String newV) {
        String[] curParts = curV.split("\\.");
        String[] newParts = newV.split("\\.");
        for (int i = 0; i < Math.max(curParts.length, newParts.length); i++) {
            String curPart = i < curParts.length ? curParts[i] : "0";
            String newPart = i < newParts.length ? newParts[i] : "0";
            // Only the sign matters. For "2.10" against "2.9", part 0 is "2" on both sides, and
            // part 1 gives a length difference of 2 - 1 = 1, so the current version counts as
            // later. For "2.1" against "2.1.0", the missing third part is read as "0" and the
            // result is 0.
            int result = curPart.length() - newPart.length();
            if (result == 0) {
                // Parts of equal length fall back to character order, so "2.1b" is after "2.1a".
                result = curPart.compareTo(newPart);
            }
            if (result != 0) {
                return result;
            }
        }
        return 0;
    }

    /**
     * Hands control back to MainActivity's startup step; for any other top activity, or none, it
     * does nothing.
     */
    private void welcomeActivity() {
        if (topActivity instanceof MainActivity) {
            MainActivity mainActivity = (MainActivity) topActivity;
            mainActivity.welcomeActivity();
        }
    }

    /**
     * Called from the check thread, so the hand-off is posted with runOnUiThread; despite its
     * name, it does not finish anything.
     */
    private void finishActivity() {

        if (topActivity instanceof MainActivity) {
            try {
                topActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        welcomeActivity();
                    }
                });
            } catch (Exception e) {
                MobclickAgent.reportError(activity, "finishActivity error:" + e.getMessage());
                BuglyLog.w("finishActivity", e.getMessage());
            }
        }
    }
    /**
     * Shows a non-cancelable dialog holding the progress bar that DOWNLOAD_APK_PROGRESS updates.
     * isDownLoading is set only after the dialog is up; if inflating or showing it throws, the
     * error is reported and the flag stays false.
     */
    private void initDlProgressDlg() {
        try {
            dlApkProgressDlg = new Dialog(topActivity, R.style.DialogTheme);
            LayoutInflater inflater = topActivity.getLayoutInflater();
            View view = inflater.inflate(R.layout.download_layout, null);
            pb = (NumberProgressBar) view.findViewById(R.id.down_pb);
            pb.setVisibility(View.VISIBLE);
            dlApkProgressDlg.setCancelable(false);
            dlApkProgressDlg.show();
            dlApkProgressDlg.setContentView(view);
            isDownLoading = true;
        } catch (Exception e) {
            MobclickAgent.reportError(activity, "initDlProgressDlg error:" + e.getMessage());
            BuglyLog.e("initDlProgressDlg", e.getMessage());
            CrashReport.postCatchedException(e);
        }
    }

    /**
     * Builds the forced-update dialog from the change log; it only has an update button and cannot
     * be cancelled.
     */
    private void showForceUpdateDlg() {
        if (updateAlertDlg != null) {
            return;
        }
        LayoutInflater inflater = topActivity.getLayoutInflater();
        View view = inflater.inflate(R.layout.activity_dialog_update, null);
        updateAlertDlg = new Dialog(topActivity, R.style.DialogTheme);
        final TextView btnUpdate = (TextView) view.findViewById(R.id.btn_update);
        final TextView dlgMessage = (TextView) view.findViewById(R.id.dialogMessage);
        dlgMessage.setText(mChange_log);
        btnUpdate.setOnClickListener(
                new View.OnClickListener() {
                    public void onClick(View v) {
                        // When storage permission is missing, the dialog is dismissed and the
                        // request is made; onRequestPermissionsResult then calls downAndInstall on
                        // a grant.
                        if (checkPermissionsActivity()){
                            downAndInstall();
                        }
                    }
                }
        );
        updateAlertDlg.setCancelable(false);
        updateAlertDlg.show();
        updateAlertDlg.setContentView(view);
    }

    // 判断android6.0 是否有权限
    private Boolean checkPermissionsActivity() {
        // Below Android 6.0 runtime permissions do not exist, so this returns true at once.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                && ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            Log.i("--------->", "没有权限");
            // The dialog is dismissed but the reference is kept, so the guard in the dialog
            // builders holds until downAndInstall or a cancel path clears it.
            updateAlertDlg.dismiss();
            requestPermissionsAgain(topActivity, PERMISSIONS, REQUEST_CODE_REQUEST_PERMISSION);
            return false;
        }
        return true;
    }

    /**
     * requestPermissions exists only from Android 6.0, which is why the one caller checks the SDK
     * level first; passing a non-Activity Context throws IllegalArgumentException.
     */
    @TargetApi(Build.VERSION_CODES.M)
    private static void requestPermissionsAgain(@NonNull Context activity, @NonNull String[] permissions, @NonNull int requestCode) {
        if (activity instanceof Activity) {
            ((Activity) activity).requestPermissions(permissions, requestCode);
        } else {
            throw new IllegalArgumentException("Context must be an Activity");
        }
    }

    /**
     * Proceeds only if installProcess allows installs; otherwise an install-permission request is
     * issued and the dialog stays. The progress dialog is set up before downApk starts, so pb
     * exists when the first progress message arrives.
     */
    private void downAndInstall() {
        if (installProcess()) {
            Toast.makeText(activity, "正在下载", Toast.LENGTH_SHORT).show();
            initDlProgressDlg();
            downApk();
            updateAlertDlg.dismiss();
            updateAlertDlg = null;
        }
    }

    /**
     * Resets the flags and the dialog guard before opening this app's system settings page, so a
     * check after the user returns starts over.
     */
    private void startAppSettings() {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.setData(Uri.parse("package:" + topActivity.getPackageName()));
        isRequireCheck = false;
        isNotForce = false;
        updateAlertDlg = null;
        topActivity.startActivity(intent);
    }

    /**
     * Shown when storage permission was refused and the system will not show a rationale. Cancel
     * closes both dialogs, resets the flags and finishes topActivity, while the settings button
     * goes through startAppSettings.
     */
    private void showMissingPermissionDialog(Context context) {
        LayoutInflater inflater = topActivity.getLayoutInflater();
        View view = inflater.inflate(R.layout.activity_dialog, null);
        settingDialog = new Dialog(topActivity, R.style.DialogTheme);
        final TextView btnCancel = (TextView) view.findViewById(R.id.btn_cancel);
        final TextView btnUpdate = (TextView) view.findViewById(R.id.btn_update);
        final TextView dlgMessage = (TextView) view.findViewById(R.id.dialogMessage);
        final TextView dlgTitle = (TextView) view.findViewById(R.id.dialogTitle);
        btnUpdate.setText("设置");
        btnCancel.setText("取消");
        dlgTitle.setText(String.format("%s%s%s", topActivity.getString(R.string.get_file), "文件存储",topActivity.getString(R.string.is_disable)));
        dlgMessage.setText(String.format("%s%s%s%s%s", topActivity.getString(R.string.is_application_setting),
                context.getString(R.string.app_name),
                topActivity.getString(R.string.authority_setting),"文件存储", activity.getString(R.string.authority_open)));
        btnCancel.setOnClickListener(
                new View.OnClickListener() {
                    public void onClick(View v) {
                        settingDialog.dismiss();
                        updateAlertDlg.dismiss();
                        updateAlertDlg = null;
                        isRequireCheck = false;
                        isNotForce = false;
                        topActivity.finish();
                    }
                }
        );
        btnUpdate.setOnClickListener(
                new View.OnClickListener() {
                    public void onClick(View v) {
                        settingDialog.dismiss();
                        startAppSettings();
                    }
                }
        );
        settingDialog.setCancelable(false);
        settingDialog.show();
        settingDialog.setContentView(view);
    }

    /**
     * Does nothing without a download URL; otherwise it downloads on its own thread and reports
     * back only through mHandler messages.
     */
    private void downApk() {
        if (CurAPPDLURL == null || CurAPPDLURL.isEmpty()){
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                CloseableHttpClient client = HttpClientBuilder.create().build();
                // The download URL goes through URLHandler.getEncryptUrl, just like the version
                // check.
                HttpGet request = new HttpGet(URLHandler.getEncryptUrl(CurAPPDLURL));

                HttpEntity httpEntity = null;
                FileOutputStream fos = null;
                try {
                    HttpResponse response = client.execute(request);
                    // A non-200 status is turned into an exception, so it takes the same
                    // DOWNLOAD_FAIL path as a network error.
                    if (response.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
                        throw new IOException("Download apk status " + response.getStatusLine().getStatusCode());
                    }
                    httpEntity = response.getEntity();
                    mFileLength = httpEntity.getContentLength();

                    InputStream inputStream = httpEntity.getContent();

                    if (inputStream != null) {
                        File apkFile = new File(activity.getFilesDir(), UPDATE_SERVERAPK);
                        // An earlier file is reused only if its size equals Content-Length and it
                        // was modified on today's date. For example, a 5242880-byte file saved
                        // this morning is reused when the server reports 5242880 bytes, but not if
                        // it was saved yesterday.
                        if (apkFile.exists() && apkFile.length() == mFileLength && getSameDay(apkFile.lastModified())){
                                mHandler.sendEmptyMessage(DOWNLOAD_SUCCESS);
                                return;
                        }
                        // Runs before writing begins, so any mobile-data toast appears at the
                        // start of the download.
                        checkNetType();
                        // Opening the stream truncates any existing file with this name.
                        fos = new FileOutputStream(apkFile);
                        int count = 0;
                        int readLength = 0;
                        byte[] buffer = new byte[1024];
                        while (true) {
                            count = inputStream.read(buffer);
                            if (count == -1) {
                                break;
                            }
                            fos.write(buffer, 0, count);
                            readLength += count;
                            // The handler reads mDownloadApkProgress whenever it runs, so the bar
                            // can show a value from an earlier or a later chunk than this
                            // message's.
                            mHandler.sendEmptyMessage(DOWNLOAD_APK_PROGRESS);
                            // The float division avoids integer truncation; 512000 of 1024000
                            // bytes gives 0.5 and a progress of 50.
                            float percent = readLength / (float) mFileLength;
                            mDownloadApkProgress = (int) (percent * 100);
                        }
                    }

                    // The file is flushed and closed before DOWNLOAD_SUCCESS, so the installer
                    // reads a complete file; the second close in finally then has no effect, as
                    // the Closeable contract allows.
                    if (fos != null) {
                        fos.flush();
                        fos.close();
                    }
                    mHandler.sendEmptyMessage(DOWNLOAD_SUCCESS);
                } catch (Exception e) {
                    // Any failure, whether a bad status, an I/O error or a file error, ends in
                    // DOWNLOAD_FAIL, which makes the handler run checkVersion again.
                    mHandler.sendEmptyMessage(DOWNLOAD_FAIL);
                } finally {
                    // Closing the client also closes the response's connection and its stream.
                    try {
                        if (fos != null) {
                            fos.close();
                        }
                        client.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }).start();
    }


    /**
     * Compares yyyy-MM-dd strings in the default time zone, so a file modified at 23:59 yesterday
     * and checked at 00:01 today gives false; the Locale affects only formatting.
     */
    private Boolean getSameDay(Long modifyDate) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
        String modifyTime = simpleDateFormat.format(modifyDate);
        Date date = new Date(System.currentTimeMillis());
        String nowdate = simpleDateFormat.format(date);
       return modifyTime.equals(nowdate);
    }

    /**
     * Looks at every entry the connectivity manager returns, not only the active network. type
     * carries over from one entry to the next, so after a mobile entry with a listed subtype, each
     * later mobile entry posts the toast again even if its own subtype is not listed.
     */
    private void checkNetType() {
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null){
            return;
        }
        NetworkInfo networkInfo[] = cm.getAllNetworkInfo();
        String type = null;
        if (networkInfo != null) {
            for (NetworkInfo info : networkInfo) {
                int nType = info.getType();
                if (nType == ConnectivityManager.TYPE_WIFI) {
                    type = "wifi";
                }
                else if (nType == ConnectivityManager.TYPE_MOBILE) {
                    int nSubType = info.getSubtype();
                    switch (nSubType) {
                        case TelephonyManager.NETWORK_TYPE_CDMA:
                        case TelephonyManager.NETWORK_TYPE_GPRS:
                        case TelephonyManager.NETWORK_TYPE_EDGE:
                            type = "2g";
                            break;
                        case TelephonyManager.NETWORK_TYPE_UMTS:
                        case TelephonyManager.NETWORK_TYPE_HSDPA:
                        case TelephonyManager.NETWORK_TYPE_EVDO_A:
                        case TelephonyManager.NETWORK_TYPE_EVDO_0:
                        case TelephonyManager.NETWORK_TYPE_EVDO_B:
                            type = "3g";
                            break;
                        case TelephonyManager.NETWORK_TYPE_LTE:
                            type = "4g";
                            break;
                    }
                    if (type != null && (type.equals("2g") || type.equals("3g") || type.equals("4g"))) {
                        // Called on the download thread, which has no looper; the toast is shown
                        // on the handler's thread.
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(activity, "您当前在2G/3G/4G网络下下载，请注意流量", Toast.LENGTH_LONG).show();
                            }
                        });
                    }
                }
            }
        }
    }

    /**
     * Builds the optional dialog. Cancel clears the guard and resumes startup but leaves
     * isNotForce set, so later checks in this process do not queue the optional dialog again;
     * errors are reported rather than thrown.
     */
    private void showUpdateDlg() {
        if (updateAlertDlg != null) {
            return;
        }
        try {
            LayoutInflater inflater = topActivity.getLayoutInflater();
            View view = inflater.inflate(R.layout.activity_dialog, null);
            updateAlertDlg = new Dialog(topActivity, R.style.DialogTheme);
            final TextView btnCancel = (TextView) view.findViewById(R.id.btn_cancel);
            final TextView btnUpdate = (TextView) view.findViewById(R.id.btn_update);
            final TextView dlgMessage = (TextView) view.findViewById(R.id.dialogMessage);
            dlgMessage.setText(mChange_log);
            btnCancel.setOnClickListener(
                    new View.OnClickListener() {
                        public void onClick(View v) {
                            updateAlertDlg.dismiss();
                            updateAlertDlg = null;
                            isRequireCheck = false;
                            welcomeActivity();
                        }
                    }
            );
            btnUpdate.setOnClickListener(
                    new View.OnClickListener() {
                        public void onClick(View v) {
                            if (checkPermissionsActivity()){
                                updateDlg();
                            }
                        }
                    }
            );
            updateAlertDlg.setCancelable(false);
            updateAlertDlg.show();
            updateAlertDlg.setContentView(view);
        } catch (Exception e) {
            Log.e("showUpdateDlg error:", e.getMessage());
            MobclickAgent.reportError(activity, "showUpdateDlg error:" + e.getMessage());
            BuglyLog.e("showUpdateDlg", e.getMessage());
            CrashReport.postCatchedException(e);
        }
    }

    /**
     * Like downAndInstall, but it also clears isNotForce and isRequireCheck, so a failed download
     * can bring the optional dialog back through checkVersion.
     */
    private void updateDlg() {
        if (installProcess()){
            try {
                Toast.makeText(activity, "正在下载", Toast.LENGTH_SHORT).show();
                initDlProgressDlg();
                downApk();
                isNotForce = false;
                isRequireCheck = false;
                updateAlertDlg.dismiss();
                updateAlertDlg = null;
            } catch (Exception e) {
                MobclickAgent.reportError(activity, "download updateDlg" + e.getMessage());
                BuglyLog.e("downloadUpdateDlg", e.getMessage());
                CrashReport.postCatchedException(e);
            }
        }
    }

    // 获取是否能够请求安装包权限
    private Boolean installProcess(){
        // From Android 8.0, installs need the user's per-app consent; without it the
        // REQUEST_INSTALL_PACKAGES request is sent with code 400 and false is returned. Older
        // versions always return true.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            boolean b = activity.getPackageManager().canRequestPackageInstalls();
            if (b) {
                return true;
            } else {
                ActivityCompat.requestPermissions(topActivity, new String[]{Manifest.permission.REQUEST_INSTALL_PACKAGES}, INSTALL_PACKAGES_REQUESTCODE);
                return false;
            }
        }
        return true;
    }

    /**
     * The host activity must forward its results here. For storage, any denied entry sets
     * isRequireCheck and either shows the settings dialog (when no rationale is offered) or asks
     * again. A grant resumes the download. For installs, a grant does nothing further, so the user
     * taps update again.
     */
    public void onRequestPermissionsResult(@NonNull Activity activity,
                                            int requestCode,
                                            @NonNull String[] permissions,
                                            int[] grantResults) {
        if (requestCode == REQUEST_CODE_REQUEST_PERMISSION) {
            Boolean granted = true;
            for (int item : grantResults) {
                if (item!= PackageManager.PERMISSION_GRANTED){
                    granted =false;
                }
            }
            if (granted) {
                downAndInstall();
                isRequireCheck = false;
            } else {
                isRequireCheck = true;
                boolean shouldShowRequestPermissionRationale =
                        ActivityCompat.shouldShowRequestPermissionRationale(topActivity, Manifest.permission.WRITE_EXTERNAL_STORAGE);
                // true 提示询问
                if (!shouldShowRequestPermissionRationale) {
                    // The activity parameter hides the field here and is the Context used to read
                    // the app name for the message.
                    showMissingPermissionDialog(activity);
                } else {
                    ActivityCompat.requestPermissions(topActivity, PERMISSIONS, REQUEST_CODE_REQUEST_PERMISSION);
                }
            }
        }
        if (requestCode == INSTALL_PACKAGES_REQUESTCODE){
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            } else {
                isRequireCheck = true;
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    // A denied install permission sends the user to the unknown-sources screen for
                    // this package.
                    startInstallPermissionSettingActivity();
                }
            }
        }
    }

    /**
     * Built with the no-argument constructor, so it runs on the Looper of the thread that
     * constructed this object; every dialog and progress change is made from here.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SHOW_FORCE_UPDATE_DLG:
                    if (isActivityFinishing) return;
                    showForceUpdateDlg();
                    break;
                case SHOW_NEED_UPDATE_DLG:
                    if (isActivityFinishing) return;
                    showUpdateDlg();
                    break;
                case DOWNLOAD_APK_PROGRESS:
                    if (dlApkProgressDlg != null) {
                        // pb is non-null whenever dlApkProgressDlg is, because initDlProgressDlg
                        // sets both.
                        pb.setProgress(mDownloadApkProgress);
                    }
                    break;
                case DOWNLOAD_SUCCESS:
                    Toast.makeText(activity, "Download apk success", Toast.LENGTH_SHORT).show();
                    if (dlApkProgressDlg != null) {
                        dlApkProgressDlg.dismiss();
                        isDownLoading = false;
                        dlApkProgressDlg = null;
                    }
                    isNotForce = false;
                    // Installation starts only after the progress dialog is gone and isDownLoading
                    // is cleared.
                    installNewApk();
                    break;
                case DOWNLOAD_FAIL:
                    Toast.makeText(activity, "Download apk fail", Toast.LENGTH_SHORT).show();
                    if (dlApkProgressDlg != null) {
                        dlApkProgressDlg.dismiss();
                        isDownLoading = false;
                        dlApkProgressDlg = null;
                    }
                    // Runs the check again. For a forced update, downAndInstall has already
                    // cleared updateAlertDlg, and for an optional one updateDlg has cleared
                    // isNotForce, so the dialog reappears.
                    checkVersion();
                    break;
                default:
                    crashFail();
                    break;
            }
        }
    };



    /**
     * True only when the archive can be read with signatures, declares this app's package name,
     * and carries the same signatures as the installed app in the same order; a missing archive,
     * missing signatures or a lookup failure gives false.
     */
    private boolean isSignedLikeInstalledApp(File apkFile) {
        PackageManager pm = activity.getPackageManager();
        PackageInfo archiveInfo = pm.getPackageArchiveInfo(apkFile.getPath(), PackageManager.GET_SIGNATURES);
        if (archiveInfo == null || archiveInfo.signatures == null || archiveInfo.signatures.length == 0) {
            return false;
        }
        try {
            PackageInfo installedInfo = pm.getPackageInfo(activity.getPackageName(), PackageManager.GET_SIGNATURES);
            return activity.getPackageName().equals(archiveInfo.packageName)
                    && Arrays.equals(installedInfo.signatures, archiveInfo.signatures);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    private void installNewApk() {

        try {
            File apkFile = new File(activity.getFilesDir(), UPDATE_SERVERAPK);
            if (!isSignedLikeInstalledApp(apkFile)) {
                // A mismatched file is deleted and the thrown exception sends control to the catch
                // block, which reports it and finishes topActivity.
                apkFile.delete();
                throw new SecurityException("Package signature does not match: " + apkFile.getName());
            }
            Intent intent = new Intent(Intent.ACTION_VIEW);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                // From Android 7.0, a file URI cannot be handed to another app, so a content URI
                // is built; the authority packageName + ".fileProvider" must match the provider
                // declared for this app.
                Uri contentUri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileProvider", apkFile);
                intent.setDataAndType(contentUri, "application/vnd.android.package-archive");
            } else {
                intent.setDataAndType(Uri.fromFile(apkFile), "application/vnd.android.package-archive");
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
            }
            // Any failure while starting the installer is reported, and topActivity is finished.
            activity.startActivity(intent);
        }catch (Exception e){
            Log.e("errorInstallNewApk",e.getMessage());
            MobclickAgent.reportError(activity, "installNewApk"  + e.getMessage());
            BuglyLog.e("InstallNewApk", e.getMessage());
            CrashReport.postCatchedException(e);
            topActivity.finish();
        }
    }

    /**
     * Resets the flags and the dialog guard before opening the unknown-sources screen, so the next
     * check after the user returns can show a dialog again.
     */
    @RequiresApi(api = Build.VERSION_CODES.O)
    private void startInstallPermissionSettingActivity() {

        try {
            final Uri packageURi = Uri.parse("package:" + topActivity.getPackageName());
            final Intent intent = new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, packageURi);
            isRequireCheck = false;
            isNotForce = false;
            updateAlertDlg = null;
            topActivity.startActivityForResult(intent, installReturnCode);
        } catch (Exception e) {
            MobclickAgent.reportError(activity, "permissionSettingActivity:"+e.getMessage());
            BuglyLog.e("permissionSetting", e.getMessage());
            CrashReport.postCatchedException(e);
        }

    }
}
