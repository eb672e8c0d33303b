/*
 * Hosts a single WebView that loads a start address from WebAddress (or a bundled error page),
 * hands tel: and payment links to outside apps, and exposes itself to page scripts as "myzd".
 * onPageStarted decides whether the current page belongs to the start host, and each
 * script-callable method checks that flag before acting. A top bar with back, close and a "more"
 * bubble menu is visible only when history exists and the page is not the start address. The menu
 * dispatches by item label to reload or to share the current URL to WeChat. Permission and share
 * results come back through the activity callbacks.
 */
package com.brivolin.app;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.brivolin.app.common.WebAddress;
import com.brivolin.app.utils.NetworkUtil;
import com.brivolin.app.utils.Utils;
import com.tencent.bugly.crashreport.BuglyLog;
import com.tencent.bugly.crashreport.CrashReport;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;
import com.xujiaji.happybubble.BubbleDialog;
import com.xujiaji.happybubble.BubbleLayout;

public class SpecialWebViewActivity extends BaseActivity {
private WebView mWvMain;//定义webView
private String defaultUrl ="";//定义默认URL
private String mErrorUrl ="file:///android_asset/test.html";//错误访问页面
private CustomOperateDialog codDialog;//底部弹窗
private Button mMoreButton;//更多按钮
private TextView titleText;
private LinearLayout mLinearLayout;
private TextView tvClose;
private TextView tvBack;
private String geturl;
/**
 * Volatile because onPageStarted writes it on the UI thread while JavaScript bridge calls read it
 * on a WebView background thread.
 */
private volatile boolean mOwnPage;//当前页面是否为本应用的页面，只有本应用的页面可调用myzd
/**
 * Held so onRequestPermissionsResult can start the dial once CALL_PHONE is granted; request code 1
 * ties the two together.
 */
private Intent mCallIntent;//等待电话权限的拨号

@Override
protected void onCreate(Bundle savedInstanceState) {
// Window features must be requested before any content is set, and setContentView only runs later
// in initView.
requestWindowFeature(Window.FEATURE_NO_TITLE);//隐藏标题栏
applyKitKatTranslucency();
super.onCreate(savedInstanceState);

initView();

}

public void initView(){
setContentView(R.layout.activity_special_web_view);

// Must be set before the listeners and clients below run, because close, onPageStarted and
// onReceivedTitle all compare against it.
defaultUrl = getNetworkUrl();//获取服务器地址或者本地地址
tvClose =(TextView) findViewById(R.id.tv_close);
tvClose.setOnClickListener(new View.OnClickListener() {
@Override
public void onClick(View v) {
mWvMain.loadUrl(defaultUrl);
// The load is asynchronous, so history is cleared one second later rather than at once, letting
// the start page's entry be recorded before older entries are dropped.
mWvMain.postDelayed(new Runnable() {
@Override
public void run() {
mWvMain.clearHistory();
  }
  }, 1000);
  }
  });
mLinearLayout =(LinearLayout) findViewById(R.id.function_btn);

tvBack =(TextView) findViewById(R.id.tv_back);
tvBack.setOnClickListener(new View.OnClickListener() {
@Override
public void onClick(View v) {
mWvMain.goBack();//点击之后返回上页
}
});
mMoreButton = findViewById(R.id.button10);//定义更多按钮
mMoreButton.setOnClickListener(new View.OnClickListener() {
@Override
public void onClick(View v) {
// A new layout and dialog are built on every tap; codDialog keeps only the latest one, which
// selectAction hides.
BubbleLayout bubbleLayout = new BubbleLayout(getApplicationContext());//气泡布局

bubbleLayout.setPaddingRelative(0, 0, 0, 50);
codDialog = new CustomOperateDialog(SpecialWebViewActivity.this)
.setPosition(BubbleDialog.Position.BOTTOM)
.setOffsetY(-20)
.setBubbleLayout(bubbleLayout)
.setClickedView(mMoreButton);

codDialog.setClickListener(new CustomOperateDialog.OnClickCustomButtonListener(){
@Override
public void onClick(String name){
selectAction(name);//获取点击的item并作出相应的响应
}
});
codDialog.show();
  }
  });

mWvMain =(WebView) findViewById(R.id.webView);

WebSettings settings = mWvMain.getSettings();//定义webSettings，用于mWvMain设置
settings.setJavaScriptEnabled(true);//支持JavaScript
settings.setDomStorageEnabled(true);
settings.setAllowFileAccess(true);// 设置允许访问文件数据
settings.setAppCacheEnabled(true);
settings.setAppCachePath(getApplication().getCacheDir().getAbsolutePath());
settings.setDatabaseEnabled(true);

//添加User Agent自定义
String userAgent =String.format("%s MYZD-patient-android/%s", settings.getUserAgentString(), "4.0.0");

settings.setUserAgentString(userAgent);
Log.e("TAG","User Agent:"+ userAgent);

// Registers the activity itself, so every @JavascriptInterface method below is callable from any
// loaded page; that is why each one checks mOwnPage.
mWvMain.addJavascriptInterface(this,"myzd");//供wevView调用
mWvMain.setWebViewClient(new MyWebViewClient());//设置WebVIew不打开浏览器
mWvMain.setWebChromeClient(new MyWebChromeClient());

mWvMain.loadUrl(defaultUrl);

if(Build.VERSION.SDK_INT >=Build.VERSION_CODES.LOLLIPOP) {
// On API 21+, HTTP subresources are blocked on HTTPS pages.
settings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
}

// The same three views get icons either way; only the drawable set differs by API level.
if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT){//android版本不高于19即4.4时调用对应的drawable
Drawable imgLeft = getResources().getDrawable(R.drawable.ic_back);//获取左边的图标
Drawable imgRight = getResources().getDrawable(R.drawable.ic_close);//获取右边的图标
Drawable imgRight2 = getResources().getDrawable(R.drawable.ic_more);//获取第二个右边图标

tvBack.setCompoundDrawablesRelativeWithIntrinsicBounds(imgLeft,null,null,null);//设置左图标
tvClose.setCompoundDrawablesRelativeWithIntrinsicBounds(imgRight,null,null,null);//设置关闭按钮图标
mMoreButton.setCompoundDrawablesRelativeWithIntrinsicBounds(null,null,imgRight2,null);//设置右图标
}else{
Drawable imgLeft = getResources().getDrawable(R.drawable.back);//获取左边的图标
Drawable imgRight = getResources().getDrawable(R.drawable.close);//获取右边的图标
Drawable imgRight2 = getResources().getDrawable(R.drawable.more);//获取第二个右边图标

tvBack.setCompoundDrawablesRelativeWithIntrinsicBounds(imgLeft,null,null,null);//设置左图标
tvClose.setCompoundDrawablesRelativeWithIntrinsicBounds(imgRight,null,null,null);//设置关闭按钮图标
mMoreButton.setCompoundDrawablesRelativeWithIntrinsicBounds(null,null,imgRight2,null);//设置右图标
}
}

/**
 * Both shouldOverrideUrlLoading overloads route through VerifyPhoneAndPay; returning true consumes
 * the link so the WebView does not load it.
 */
class MyWebViewClient extends WebViewClient{//自定义MyWebViewClient类
@Override
@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public boolean shouldOverrideUrlLoading(WebView view, final WebResourceRequest request) {
String url =null;

if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {//判断android版本是否为5.0以及以上
url =String.valueOf(request.getUrl());
}
if(VerifyPhoneAndPay(url)){
return true;
}

// Falls through to the default, which lets the WebView load the URL in place.
return super.shouldOverrideUrlLoading(view,url);
}

@Override
public boolean shouldOverrideUrlLoading(WebView view, final String url){
if(VerifyPhoneAndPay(url)){
return true;
}
return super.shouldOverrideUrlLoading(view,url);
}
@Override
public void onPageStarted(WebView view, String url, Bitmap favicon){
super.onPageStarted(view, url, favicon);
String host = Uri.parse(defaultUrl).getHost();
mOwnPage = url.equals(mErrorUrl) || url.equals(defaultUrl) || host != null && host.equals(Uri.parse(url).getHost());
}
@Override
public void onReceivedError(WebView view,int errorCode, String description, String failingUrl){
super.onReceivedError(view,errorCode,description,failingUrl);
// Any load error replaces the page with the bundled error page, which counts as an own page, so
// its scripts may still call myzd.
view.loadUrl(mErrorUrl);
}

}

class MyWebChromeClient extends WebChromeClient {
@Override
public void onProgressChanged(WebView view, int newProgress){
// Re-enables Bugly JavaScript monitoring on every progress update.
CrashReport.setJavascriptMonitor(view,true);
super.onProgressChanged(view, newProgress);
}

@Override
public void onReceivedTitle(WebView view, String title){
super.onReceivedTitle(view,title);
titleText =(TextView) findViewById(R.id.titleText);//设置顶部标题
String url =mWvMain.getUrl();
Log.e("获取的url",url);
// Example: right after close loads the start address, the URL equals defaultUrl, so the bar is
// hidden even while old history remains.
if(mWvMain.canGoBack() &&!url.equals(defaultUrl)) {
mLinearLayout.setVisibility(View.VISIBLE);//当前页面低部的栏显示跟标题栏
}else {
mLinearLayout.setVisibility(View.INVISIBLE);//默认隐藏更多按钮
}
Log.e("title",title);
titleText.setText(title);
}
}

private String getNetworkUrl(){

WebAddress mWebAddress =new WebAddress();//获取对应的服务器地址

// A null address from WebAddress falls back to the bundled error page.
if(mWebAddress.getDefaultUrl()!=null){
return mWebAddress.getDefaultUrl();
}else{
return mErrorUrl;
}

}

@Override
public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
super.onRequestPermissionsResult(requestCode, permissions, grantResults);
// Only CALL_PHONE was requested, so index 0 is its result; a denial leaves mCallIntent unused.
if (requestCode == 1 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED && mCallIntent != null) {
startActivity(mCallIntent);
}
}

@Override
protected void onActivityResult(int requestCode, int resultCode, Intent data) {
super.onActivityResult(requestCode, resultCode,data);
// Forwards results to the share SDK so it can report the outcome of a share made in another app.
UMShareAPI.get(SpecialWebViewActivity.this).onActivityResult(requestCode,resultCode,data);
}

//判断是否为拨打电话链接以及支付链接，是则拦截处理
public boolean VerifyPhoneAndPay(String url){

if(url.startsWith("tel:")){
String mobile =url.substring(Math.max(url.lastIndexOf("/"), url.indexOf(":"))+1);//获取电话
Log.e("mobile----------->",mobile);
Uri uri = Uri.parse("tel:"+ mobile);
Intent intent =new Intent(Intent.ACTION_VIEW,uri);
if(ActivityCompat.checkSelfPermission(getApplicationContext(),Manifest.permission.CALL_PHONE) ==PackageManager.PERMISSION_GRANTED) {

startActivity(intent);
}else{
mCallIntent = intent;
ActivityCompat.requestPermissions(SpecialWebViewActivity.this,new String[]{Manifest.permission.CALL_PHONE}, 1);
}
// Always consumed, whether dialing starts now or waits for the permission result.
return true;
}else {

// Above API 23, links are matched by scheme, and the "alipay" prefix also covers "alipays:". At
// API 23 and below, a "channel=wx" or "channel=alipay" marker anywhere in the URL decides.
if(Build.VERSION.SDK_INT >Build.VERSION_CODES.M) {
if(url.startsWith("weixin://wap/pay?")){
startWxActivity(url);
return true;
}
if(url.startsWith("alipays:") ||url.startsWith("alipay")){
startAlipayActivity(url);
return true;
}
}else{
if(url.contains("channel=wx")){
startWxActivity(url);
return true;
}
if(url.contains("channel=alipay")){
startAlipayActivity(url);
return true;
}
}
// Any other link is left for the WebView to load.
return false;

}
}
//调起微信支付
public void startWxActivity(String url){
// Failures such as no app able to handle the URL are reported to Bugly and Umeng instead of
// crashing the activity.
try{
final Intent intent =new Intent();
intent.setAction(Intent.ACTION_VIEW);
intent.addCategory(Intent.CATEGORY_BROWSABLE);
intent.setData(Uri.parse(url));
startActivity(intent);
}catch(Exception e){
BuglyLog.e("weixin error", e.getMessage());
MobclickAgent.reportError(getApplicationContext(),"weixin error"+ e.getMessage());
CrashReport.postCatchedException(e);
}
}

//支付宝支付
public void startAlipayActivity(String url){
try{
final Intent intent =new Intent(Intent.ACTION_VIEW, Uri.parse(url));
intent.addCategory(Intent.CATEGORY_BROWSABLE);
// Starts the target app in its own task.
intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);//在新任务中启动
startActivity(intent);
}catch(Exception e){
BuglyLog.e("alipay error",e.getMessage());
MobclickAgent.reportError(getApplicationContext(),"alipay error"+ e.getMessage());
CrashReport.postCatchedException(e);
}
}

@JavascriptInterface
public void setPageUrl(String url){
if (!mOwnPage) return;
// Only "/" is acted on; the bar change is posted to the UI thread because bridge calls arrive on
// another thread.
if(url.equals("/")){
runOnUiThread(new Runnable() {
@Override
public void run() {
mLinearLayout.setVisibility(View.INVISIBLE);
}
});
}
}

@JavascriptInterface
public void testGetString(String str) {
if (!mOwnPage) return;
Toast.makeText(getApplicationContext(),"你好JS"+ str, Toast.LENGTH_SHORT).show();
}

@JavascriptInterface
public void refreshView(){
if (!mOwnPage) return;
runOnUiThread(new Runnable() {
@Override
public void run() {
// Without a connection nothing happens. Otherwise getWebUrl runs off the UI thread, then the
// activity finishes and restarts with a copy of its intent, so initView resolves the start address
// again.
if (NetworkUtil.isNetworkConnected(getApplicationContext())) {
new Thread(new Runnable() {
@Override
public void run() {
getWebUrl(getApplicationContext());
runOnUiThread(new Runnable() {
@Override
public void run() {
finish();
startActivity(new Intent(getIntent()));
}
});
}
}).start();
}

}
});
}

@Override
public boolean onKeyDown(int keyCode, KeyEvent event){
// Back walks the WebView history first; only when none is left does the key fall to the default,
// which leaves the activity.
if(keyCode == KeyEvent.KEYCODE_BACK && mWvMain.canGoBack()){//判断按下的是否是返回键并且页面是否可以后退
mWvMain.goBack();
return true;

}
return super.onKeyDown(keyCode, event);
}

/**
 * 选择更多按钮中的操作类型
 * @param name
 */
public void selectAction(String name){
// Labels must match exactly the names CustomOperateDialog passes; any other name only hides the
// dialog.
if(name.equals("刷新")){
mWvMain.reload();//刷新webView
}else if(name.equals("分享到微信")){
// Shares the page currently shown, with a fixed title, thumbnail and description.
geturl = mWvMain.getUrl();
try {
UMWeb web =new UMWeb(geturl);//传递分享链接
UMImage umImage =new UMImage(getApplicationContext(), R.drawable.share_icon);
web.setTitle("康途医护 - 做手术就找康途医护");//标题
web.setThumb(umImage);  //缩略图
web.setDescription("康途医护携手北上广顶级医疗专家，将一流的医学技术，通过名医铸刀的方式，进行传帮带，切实把优质医疗资源下沉至广阔的市、县一级，先后与近千家基层医院进行了战略合作。并为有手术需求的患者精准匹配专家，最大限度地成就优化医疗资源配置。让每一位患者看好病，让每一位医生行好医。");//描述
new ShareAction(SpecialWebViewActivity.this).setPlatform(SHARE_MEDIA.WEIXIN)
.withMedia(web)
.setCallback(new UMShareListener() {
@Override
public void onStart(SHARE_MEDIA share_media) {
}

@Override
public void onResult(SHARE_MEDIA share_media) {

}

@Override
public void onError(SHARE_MEDIA share_media, Throwable throwable) {
// Shows the error message as reduced by Utils.getErrorMessage, using the full-width colon as the
// separator.
Toast.makeText(getApplicationContext(),"失败：" + Utils.getErrorMessage(throwable.getMessage(),"："), Toast.LENGTH_LONG).show();
}

@Override
public void onCancel(SHARE_MEDIA share_media) {
}

}).share();
}catch(Exception e){
BuglyLog.e("分享失败", e.getMessage());
CrashReport.postCatchedException(e);
}
}else if(name.equals("分享到朋友圈")) {
geturl = mWvMain.getUrl();
UMWeb web =new UMWeb(geturl);//传递分享链接
UMImage umImage =new UMImage(getApplicationContext(), R.drawable.share_icon);
web.setTitle("康途医护 - 做手术就找康途医护");//标题
web.setThumb(umImage);  //缩略图
web.setDescription("康途医护携手北上广顶级医疗专家，将一流的医学技术，通过名医铸刀的方式，进行传帮带，切实把优质医疗资源下沉至广阔的市、县一级，先后与近千家基层医院进行了战略合作。并为有手术需求的患者精准匹配专家，最大限度地成就优化医疗资源配置。让每一位患者看好病，让每一位医生行好医。");//描述
// Same payload as above, sent to WeChat Moments; this branch has no try/catch around it.
new ShareAction(SpecialWebViewActivity.this).setPlatform(SHARE_MEDIA.WEIXIN_CIRCLE)
.withMedia(web)
.setCallback(new UMShareListener() {
@Override
public void onStart(SHARE_MEDIA share_media) {
}

@Override
public void onResult(SHARE_MEDIA share_media) {

}

@Override
public void onError(SHARE_MEDIA share_media, Throwable throwable) {
Toast.makeText(getApplicationContext(), "失败："+ Utils.getErrorMessage(throwable.getMessage(),"："), Toast.LENGTH_LONG).show();
}

@Override
public void onCancel(SHARE_MEDIA share_media) {
}

}).share();

}
// Runs after every item, so the menu closes whatever was chosen.
codDialog.hide();
}

}
