/*
 * Wraps an activity's WebView so a web page can drive native features through a JSON message
 * bridge, and feeds the activity's lifecycle, back key and results back into it. The host builds
 * it, calls onCreate before LoadUrl, then forwards onPause, onResume, onActivityResult, back
 * presses and onDestroy. Page requests arrive as messages carrying a "method" name. Those needing
 * another screen (QR scan, contact pick) store the page's callback, start an activity with one of
 * the request-code constants, and answer once the result is forwarded. Replies go back to the page
 * as JSON strings through the same callback objects.
 */
package uu.planet.uurobot;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.TextView;
import android.widget.Toast;

import com.alvirel.view.AppBar;
import com.slkj.beltanex.lib.zxing.ScanZxingActivity;

import java.io.File;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

import uu.planet.uurobot.activity.BaseActivity;
import uu.planet.uurobot.net.NetConnectionSaveImg;
import uu.planet.uurobot.util.DeviceUtils;
import uu.planet.uurobot.util.Utility;

/**
 * webView处理类
 */
public class WebViewFunction {

    Handler mHandler;
    /**
     * Request codes passed to startActivityForResult. onActivityResult uses them to tell
     * file-chooser, QR-scan and contact-pick results apart, so the host must forward results
     * unchanged.
     */
    public static final int SELECT_CONTACTS = 100;
    public static final int FILE_CHOOSER_RESULT_CODE = 101;
    public static final int QR_SCAN = 102;
    private final String USER_PACKAGE_NAME = "com.slkj.beltanex.customer";
    BaseActivity mActivity;
    AppBar mAppBar;
    WebView webView;
    FWebViewClient webViewClient;
    FWebChromeClient webChromeClient;
    View block_view;
    BridgeObject bridgeObject;
    /**
     * Page callbacks kept while a scan or contact pick runs. Each holds one pending request, and a
     * newer request overwrites the older one.
     */
    BridgeObject.WVJBResponseCallback scanCallback;
    BridgeObject.WVJBResponseCallback getContactsCallback;
    View error_404;
    TextView error_code;
    public WebViewFunction(BaseActivity mActivity,  WebView webView, View block_view,AppBar appBar,
                           View error_404,TextView error_code){
        this.mActivity = mActivity;
        this.webView = webView;
        this.mAppBar = appBar;
        this.block_view = block_view;
        this.error_404 = error_404;
        this.error_code = error_code;
    }

    @SuppressLint("JavascriptInterface")
    public void onCreate(Bundle savedInstanceState){
        // webView初始化配置
        WebSettings webSet = webView.getSettings();
        // JavaScript and DOM storage are enabled for the bridge script and the page's own storage.
        // Geolocation uses a private app directory as its database path, which is skipped when
        // getDbDir returns an empty string.
        webSet.setJavaScriptEnabled(true);
        String dir = getDbDir();
        if (!TextUtils.isEmpty(dir))
            webSet.setGeolocationDatabasePath(dir);
        webSet.setGeolocationEnabled(true);
        webSet.setDomStorageEnabled(true);
        webView.requestFocus();
        // Messages sent without a handler name reach this default handler, which echoes the data
        // straight back to the page.
        bridgeObject = new BridgeObject(mActivity,webView, new BridgeObject.WVJBHandler() {
            public void handle(String data, BridgeObject.WVJBResponseCallback jsCallback) {
                jsCallback.callback(data);
            }
        });
        // Dispatches on the "method" field of a JSON message, and unknown methods get no reply. A
        // malformed message or a missing "params" object throws inside the try, is logged, and
        // leaves the page without an answer.
        bridgeObject.registerHandler("uuptObjcCallback", new BridgeObject.WVJBHandler() {
            public void handle(String data, BridgeObject.WVJBResponseCallback jsCallback) {
                try {
                    JSONObject mJsonObject = new JSONObject(data);
                    String method = mJsonObject.optString("method");
                    if (method.equals("updateTitleBar")) {
                        JSONObject mparams = mJsonObject.optJSONObject("params");
                        String title = mparams.optString("Title");
                        boolean show = mparams.optBoolean("show");
                        String bgColor = mparams.optString("bgColor");
                        String fontColor = mparams.optString("fontColor");
                        // isExit is taken from the page on every title update. This lets the page
                        // decide whether back skips history navigation and goes straight to the
                        // double-press exit.
                        isExit = mparams.optBoolean("isExit");
                        updateTitleBar(show,title);
                        UpdateTitleBg(bgColor,fontColor);
                    }else if(method.equals("isInstalluupt")){
                        isInstalluupt(jsCallback);
                    }else if (method.equals("gotouupt")){
                        gotouupt();
                    }else if (method.equals("getDeviceInfo")){
                        getDeviceInfo(jsCallback);
                    }else if (method.equals("getContactList")){
                        getContactList(jsCallback);
                    }else if (method.equals("savePhoto")) {
                        JSONObject mparams = mJsonObject.optJSONObject("params");
                        // A missing path falls back to an empty string, which savePhoto rejects
                        // with a toast. A missing name falls back to "image".
                        String imagePath = mparams.optString("imagePath", "");
                        String imageName = mparams.optString("imageName", "image");
                        savePhoto(imagePath,imageName);
                    }else if (method.equals("scanCode")){
                        ScanImage(jsCallback);
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        });
        // Exposes two JavaScript names, one for the bridge object and one for this instance. The
        // clients set below receive the activity together with the error views, this instance and
        // the block view.
        webView.addJavascriptInterface(bridgeObject,"_WebViewJavascriptBridge");
        webView.addJavascriptInterface(this, "slkj");
        webView.setVerticalScrollBarEnabled(false);
        webView.setHorizontalScrollBarEnabled(false);
        webViewClient = new FWebViewClient(mActivity,webView,error_404,error_code);
        webView.setWebViewClient(webViewClient);
        webChromeClient = new FWebChromeClient(mActivity,this,block_view);
        webView.setWebChromeClient(webChromeClient);
        webView.setDownloadListener(new FDownloadListener(mActivity));
    }

    private void ScanImage(BridgeObject.WVJBResponseCallback callback){
        this.scanCallback = callback;
        Intent intent = new Intent(mActivity, ScanZxingActivity.class);
        mActivity.startActivityForResult(intent,QR_SCAN);
    }

    public void InitHandler(){
        mHandler = new Handler(Looper.getMainLooper());
    }
    public void LoadUrl(String url){
        webView.loadUrl(url);
    }
    /**
     * Creates the private "database" directory on demand and returns its path, or an empty string
     * if anything fails.
     */
    private String getDbDir() {
        String dir = "";
        try {
            File databasePath = mActivity.getDir("database", Context.MODE_PRIVATE);
            if (!databasePath.exists())
                databasePath.mkdir();
            dir = databasePath.getPath();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return dir;
    }
    public void onPause(){
        if(webView !=null){
            webView.onPause();
        }
    }
    public void onResume(){
        if(webView !=null){
            webView.onResume();
        }
    }
    /**
     * Only file-chooser results go to the chrome client. QR results are handled whatever the
     * result code, while contact picks are used only on RESULT_OK with non-null data.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data){
        if (requestCode == FILE_CHOOSER_RESULT_CODE) {
            if(webChromeClient != null){
                webChromeClient.onActivityResult(requestCode, resultCode, data);
            }
        }else if(requestCode == QR_SCAN){
            OnQRScanResult(data,resultCode);
        }else if(requestCode == SELECT_CONTACTS && resultCode == Activity.RESULT_OK) {
            if (data == null) {
                return;
            }
            String sPhone = data.getStringExtra("phoneNum");
            String name = data.getStringExtra("name");
            uploadContact(sPhone,name);
        }

    }
    /**
     * Answers the stored scan callback with {"State":1 or 0,"result":...}, where State is 1 only
     * for RESULT_OK. The callback is cleared after one reply, so a later result cannot answer the
     * same request twice. With null data nothing is sent and the callback stays stored.
     */
    private void OnQRScanResult(Intent data,int resultCode){
        if(data != null){
            String result = data.getStringExtra("result");
            JSONObject mJsonObject = new JSONObject();
            if(mJsonObject != null){
                try {
                    if(resultCode == Activity.RESULT_OK){
                        mJsonObject.put("State",1);
                    }else{
                        mJsonObject.put("State",0);
                    }
                    mJsonObject.put("result",result);
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
            if (scanCallback != null) {
                scanCallback.callback(mJsonObject.toString());
                scanCallback = null;
            }
        }
    }
    /**
     * Loading is stopped and the view detached from its parent before destroy. webView is then
     * nulled, so the null checks in onPause, onResume, canBack and GoBack turn later calls into
     * no-ops.
     */
    public void onDestroy(){
        if (webView != null) {
            try {
                webView.stopLoading();
            } catch (Exception e) {
                e.printStackTrace();
            }
            ViewParent parent = webView.getParent();
            if (parent instanceof ViewGroup)
                ((ViewGroup) parent).removeView(webView);
            try {
                webView.destroy();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        webView = null;
    }
    private boolean isExit = false;
    public void ResetIsExit(){isExit = false;}
    /**
     * Back steps through WebView history unless the page set isExit or no history remains. In
     * those cases a double press is needed to close the activity.
     */
    public void backListener(){
        if(isExit){
            exitBy2Click();
        }else{
            if (canBack()){
                GoBack();
            }else{
                exitBy2Click();
            }
        }

    }
    public boolean canBack(){
        boolean result = false;
        if(webView != null){
            result = webView.canGoBack();
        }
        return result;
    }
    public void GoBack(){
        if(webView != null){
            webView.goBack();
        }
    }
    private boolean isFinish = false;
    Timer exitTimer = null;
    /**
     * The first press shows a toast and opens a 2000 ms window through a Timer that resets
     * isFinish. A second press inside the window cancels the timer and finishes the activity. For
     * example, presses at 0 ms and 1500 ms exit, while presses at 0 ms and 2500 ms just show the
     * toast again.
     */
    private void exitBy2Click() {
        if(!isFinish){
            Utility.toast(mActivity,"再按一次退出程序",Toast.LENGTH_SHORT);
            isFinish = true;
            exitTimer = new Timer();
            TimerTask timerTask = new TimerTask() {
                @Override
                public void run() {
                    isFinish = false;
                    exitTimer = null;
                }
            };
            exitTimer.schedule(timerTask, 2000);
        }else {
            if (exitTimer!=null){
                exitTimer.cancel();
                exitTimer = null;
            }
            mActivity.finish();
        }
    }
    /**
     * The bar ends up visible only when show is true and title is non-empty. An empty title hides
     * it even when show is true.
     */
    private void updateTitleBar(boolean show,String title){
        if(show){
            mAppBar.setVisibility(View.VISIBLE);
            if(!TextUtils.isEmpty(title)){
                mAppBar.setTitle(title);
                mAppBar.setVisibility(View.VISIBLE);
            }else{
                mAppBar.setVisibility(View.GONE);
            }
        }else{
            mAppBar.setVisibility(View.GONE);
        }
    }
    /**
     * Colors arrive as "r,g,b,a", with channels from 0 to 255 and alpha as a fraction. For
     * "255,0,0,0.5", alpha becomes (int)(0.5 * 255) = 127, giving argb(127,255,0,0). Fewer than
     * four parts or a non-numeric part throws, is caught, and leaves that color unchanged, since
     * each color is parsed on its own.
     */
    private void UpdateTitleBg(String bgColor,String fontColor){
        if(!TextUtils.isEmpty(bgColor)){
            try {
                String []color = bgColor.split(",");
                if(color != null){
                    int rColor = Integer.parseInt(color[0]);
                    int gColor = Integer.parseInt(color[1]);
                    int bColor = Integer.parseInt(color[2]);
                    double aColor = Double.parseDouble(color[3]);
                    mAppBar.setLayoutBg(Color.argb((int)(aColor * 255),rColor,gColor,bColor));
                }
            }catch (Exception e){
                e.printStackTrace();
            }
        }
        if(!TextUtils.isEmpty(fontColor)){
            try {
                String []color = fontColor.split(",");
                if(color != null){
                    int rColor = Integer.parseInt(color[0]);
                    int gColor = Integer.parseInt(color[1]);
                    int bColor = Integer.parseInt(color[2]);
                    double aColor = Double.parseDouble(color[3]);
                    mAppBar.setTitleTextColor(Color.argb((int)(aColor * 255),rColor,gColor,bColor));
                }
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }
    /**
     * Replies {"State":1} when CheckHaveClient finds the app, otherwise {"State":0}.
     */
    private void isInstalluupt(BridgeObject.WVJBResponseCallback mCallback){
        boolean isInstall = CheckHaveClient();
        int state = 0;
        if(isInstall){
            state = 1;
        }
        JSONObject mJsonObject = new JSONObject();
        if(mJsonObject != null){
            try {
                mJsonObject.put("State",state);
            }catch (Exception e){
                e.printStackTrace();
            }
        }
        if(mCallback != null) {
            mCallback.callback(mJsonObject.toString());
        }

    }
    /**
     * Looks for a launcher activity inside USER_PACKAGE_NAME. A package-manager or query failure
     * counts as not installed.
     */
    private boolean CheckHaveClient(){
        boolean isInstall = false;
        PackageManager manager = null;
        try {
            manager = mActivity.getPackageManager();
        }catch (Exception e){
            e.printStackTrace();
        }
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        intent.setPackage(USER_PACKAGE_NAME);
        List<ResolveInfo> packages = null;

        if(manager!=null){
            try {
                packages = manager.queryIntentActivities(intent,0);
            }catch (Exception e){}
        }
        if(packages != null && packages.size()>0){
            isInstall = true;
        }
        return isInstall;
    }
    /**
     * Launches with new-task, clear-top and reset-task flags. Any failure, including a null launch
     * intent, shows the failure toast instead of crashing.
     */
    private void gotouupt(){
        if(CheckHaveClient()){
            try {
                Intent intent = mActivity.getPackageManager().getLaunchIntentForPackage(USER_PACKAGE_NAME);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED | Intent.FLAG_ACTIVITY_NEW_TASK);
                mActivity.startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
                Utility.toast(mActivity,"打开UU跑腿失败",Toast.LENGTH_SHORT);
            }
        }else{
            Utility.toast(mActivity,"您未安装UU跑腿",Toast.LENGTH_SHORT);
        }

    }
    /**
     * Sends brand, model, screen size, version and platform. Index 0 of getResolution goes out as
     * width and index 1 as height. If one step throws, the keys put before it are still sent.
     */
    private void getDeviceInfo(BridgeObject.WVJBResponseCallback mCallback){
        JSONObject mJsonObject = new JSONObject();
        try {
            mJsonObject.put("Brand",DeviceUtils.getManufacturer());
            mJsonObject.put("Model",DeviceUtils.getModel());
            int []windowSize = DeviceUtils.getResolution(mActivity);
            mJsonObject.put("ScreenHeight",windowSize[1]);
            mJsonObject.put("ScreenWidth",windowSize[0]);
            mJsonObject.put("Vesion",DeviceUtils.getVersion(mActivity));
            mJsonObject.put("Platform","Android");
        }catch (Exception e){
            e.printStackTrace();
        }
        if(mCallback != null) {
            mCallback.callback(mJsonObject.toString());
        }
    }
    /**
     * Pushes the image path to the page's "onScreenShot" handler. Does nothing until onCreate has
     * created the bridge.
     */
    public void onScreenShot(String imagePaht){
        if(bridgeObject != null){
            JSONObject object = new JSONObject();
            try {
                object.put("imagePath",imagePaht);
            }catch (Exception e){
                e.printStackTrace();
            }
            bridgeObject.callHandler("onScreenShot",object.toString());
        }
    }

    /**
     * The reply waits until onActivityResult gets SELECT_CONTACTS with RESULT_OK, so a cancelled
     * pick leaves the page unanswered.
     */
    private void getContactList(BridgeObject.WVJBResponseCallback mCallback) {
        this.getContactsCallback = mCallback;
        Intent intent = Utility.getContactsIntent(mActivity);
        intent.putExtra("title","选择联系人");
        mActivity.startActivityForResult(intent, SELECT_CONTACTS);
    }
    /**
     * Empty phone or name values are left out, so the page may receive "{}".
     */
    private void uploadContact(String phone,String name){
        JSONObject object = new JSONObject();
        try {
            if(!TextUtils.isEmpty(phone)){
                object.put("phone",phone);
            }
            if(!TextUtils.isEmpty(name)){
                object.put("name",name);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        if(getContactsCallback != null){
            getContactsCallback.callback(object.toString());
        }
    }
    /**
     * Saving is handed to NetConnectionSaveImg through execute. An empty path only shows a toast.
     */
    private void savePhoto(String imagePath,String imageName){
        if(!TextUtils.isEmpty(imagePath)){
            new NetConnectionSaveImg(mActivity, imagePath,imageName).execute();
        }else{
            Utility.toast(mActivity,"图片路径不能为空",Toast.LENGTH_SHORT);
        }
    }
}
