/*
 * Sends blocking HTTP requests through OkHttp and turns each outcome into a ResponseCode, which
 * carries a state flag, a code, a message and, for JSON replies, the parsed object. PostData and
 * UploadFile first check their inputs and build a Request. That request carries either the
 * caller's headers or the default headers from InitHead. The resulting Call is stored in mCall,
 * and getResponseCode then executes it and reads the body as text, JSON or a downloaded file.
 * onDesotry cancels the stored call and clears the client, after which no further call is
 * executed. getInstance lazily builds a static client with fixed timeouts.
 */
package uu.planet.uurobot.net;

import android.content.Context;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.ConnectException;
import java.net.NoRouteToHostException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONObject;

import uu.planet.uurobot.BaseApplication;
import uu.planet.uurobot.util.DeviceUtils;
import uu.planet.uurobot.util.EncryptionUtils;
import uu.planet.uurobot.util.FileUtils;
import uu.planet.uurobot.util.MD5Utils;
import uu.planet.uurobot.util.Utility;

public class BaseNetConnection {
    public static final int SC_OK = 200;

    public static final int SC_MULTIPLE_CHOICES = 300;//url重定向标准
    /**
     * Shared client built lazily by getInstance and dropped by CleanHttpClient; instances get
     * their own reference through the constructor.
     */
    private static OkHttpClient client = null;
    /**
     * Client used to create calls; set to null by onDesotry, after which PostData and UploadFile
     * create no new call.
     */
    OkHttpClient mHttpClient = null;
    /**
     * Holds the latest call only; getResponseCode executes it and onDesotry cancels it.
     */
    Call mCall = null;
    BaseApplication context;

    /**
     * Once set by onDesotry, getResponseCode skips execution and returns the code it was given.
     */
    boolean isDestory = false;
    /**
     * When false, PostData adds no headers at all, neither the caller's nor the defaults;
     * UploadFile does not read this flag.
     */
    boolean isNeedHead = true;

    /**
     * The context is converted to the application object because InitHead and getBase64Code read
     * its location, user and system config.
     */
    public BaseNetConnection(Context context, OkHttpClient httpClient) {
        this.context = Utility.getBaseApplication(context);
        this.mHttpClient = httpClient;
        isDestory = false;
    }

    /**
     * Type picks the body: 1 is a form built from params, 2 is a raw string taken from the first
     * param's value, and any other value sends a GET. ParseType is passed on to getResponseCode.
     * The result starts as UnKnownError, so any path that never replaces it returns that. Example:
     * with Type 2, an empty contentType and Charset "gbk", the media type becomes
     * "text/html;charset=gbk".
     */
    public ResponseCode PostData(String Url, int Type, List<NameValue> params, List<NameValue> heads, String contentType, String Charset, int ParseType, String cacheFile, ProgressResponseBody.ProgressResponseListener mResponseListener) {
        ResponseCode mCode = ResponseCode.UnKnownError();

        // With no network, getFailConnection is returned before any request is built.
        if (!DeviceUtils.isHasNetWork(context)) {//没有网络
            mCode = ResponseCode.getFailConnection();
        } else {
            String proxy = DeviceUtils.getProxy(context);
            // Any non-empty proxy setting aborts with getProxyError before a request is built.
            if (!TextUtils.isEmpty(proxy)) {
                mCode = ResponseCode.getProxyError();
            } else {
                Request.Builder requestBuilder = null;
                try {
                    // Request.Builder.url throws on a malformed URL; the catch leaves the builder
                    // null so the next check reports UrlError.
                    requestBuilder = new Request.Builder().url(Url);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (requestBuilder == null) {
                    mCode = ResponseCode.UrlError();
                } else {
                    if (isNeedHead) {
                        // Caller-supplied heads replace the whole default header set, even when
                        // the list is empty.
                        if (heads != null) {
                            for (int i = 0; i < heads.size(); i++) {
                                NameValue mNameValue = heads.get(i);
                                requestBuilder.addHeader(mNameValue.getKey(), mNameValue.getValue());
                            }
                        } else {
                            InitHead(requestBuilder);
                        }
                    }

                    if (Type == 1) {//表单
                        FormBody.Builder mBuilder = new FormBody.Builder();
                        if (params != null) {
                            for (int i = 0; i < params.size(); i++) {
                                NameValue mNameValue = params.get(i);
                                mBuilder.add(mNameValue.getKey(), mNameValue.getValue());
                            }
                        }
                        RequestBody mRequestBody = mBuilder.build();
                        requestBuilder.post(mRequestBody);
                    } else if (Type == 2) {//字符串
                        RequestBody mRequestBody = null;
                        if (params != null) {
                            // Only the first param's value becomes the body; its key and any later
                            // params are ignored.
                            NameValue mNameValue = params.get(0);
                            StringBuilder builder = new StringBuilder();
                            if (TextUtils.isEmpty(contentType)) {
                                builder.append("text/html");
                            } else {
                                builder.append(contentType);
                            }
                            builder.append(";");

                            if (TextUtils.isEmpty(Charset)) {
                                builder.append("charset=utf-8");
                            } else {
                                builder.append("charset=" + Charset);
                            }
                            mRequestBody = RequestBody.create(MediaType.parse(builder.toString()), mNameValue.getValue());
                        }

                        // When params is null no body is built, so a Type 2 request is sent as a
                        // GET.
                        if (mRequestBody != null) {
                            requestBuilder.post(mRequestBody);
                        } else {
                            requestBuilder.get();
                        }

                    } else {
                        requestBuilder.get();
                    }

                    if (mHttpClient != null) {
                        mCall = mHttpClient.newCall(requestBuilder.build());
                    }

                    // If the call is skipped or yields no response, the preset code passed here is
                    // what gets returned.
                    mCode = getResponseCode(ParseType, mCode, cacheFile, mResponseListener);
                }
            }
        }

        return mCode;
    }

    /**
     * Runs mCall synchronously on the calling thread. Exceptions become specific error codes. A
     * 2xx body is read according to ParseType: 1 for text, 0 for JSON, 2 for a file. Any other
     * ParseType leaves mCode untouched. A non-2xx status only rewrites the message.
     */
    private ResponseCode getResponseCode(int ParseType, ResponseCode mCode, String cacheFile, ProgressResponseBody.ProgressResponseListener mResponseListener) {
        Response mResponse = null;
        try {
            if (!isDestory) {
                mResponse = mCall.execute();
            }
        } catch (Exception e) {
            // Each branch replaces mCode with a fresh ResponseCode, so the preset passed in is
            // discarded.
            if (e instanceof NoRouteToHostException) {
                mCode = ResponseCode.getNoRoutToHost();
            } else if (e instanceof UnknownHostException) {
                mCode = ResponseCode.getUnknownHost();
            } else if (e instanceof SocketTimeoutException) {
                mCode = ResponseCode.getReadTimeOut();
            } else if (e instanceof ConnectException) {
                // A ConnectException whose message starts with "Failed to connect to" is reported
                // as a connection failure; any other message is reported as a connection timeout.
                if (e.getMessage().startsWith("Failed to connect to")) {
                    mCode = ResponseCode.getFailConnection();
                } else {
                    mCode = ResponseCode.getConnectionTimeOut();
                }
            } else {
                mCode = ResponseCode.UnKnownError();
            }
            if (e != null) {
                e.printStackTrace();
            }
        }

        if (mResponse != null) {
            // isSuccessful is true for status codes 200 through 299.
            if (mResponse.isSuccessful()) {
                String result = "";

                // In text mode both state and code are set to RETURN_OK, the raw body becomes the
                // message, and the cache file, if named, gets the plain text.
                if (ParseType == 1) {//返回字符串
                    try {
                        result = mResponse.body().string();
                        mCode.setState(ResponseCode.RETURN_OK);
                        mCode.setCode(ResponseCode.RETURN_OK);
                        mCode.setMessage(result);
                        if (!TextUtils.isEmpty(cacheFile)) {
                            FileUtils.WriteStringToFile(result, cacheFile);
                        }
                    } catch (Exception e) {
                        mCode.setState(ResponseCode.RETURN_ERROR);
                        mCode.setMessage("未知错误");
                        e.printStackTrace();
                    }
                } else if (ParseType == 0) {//返回json
                    try {
                        result = mResponse.body().string();
                        mCode.setState(ResponseCode.RETURN_OK);
                        mCode.setMessage(result);
                        // ParseJson may return a new ResponseCode from getJsonError, hence the
                        // reassignment; the raw-body message set above can be overwritten there.
                        mCode = ParseJson(result, mCode);
                        if (!TextUtils.isEmpty(cacheFile)) {
                            // Only replies whose parsed code equals RETURN_OK are cached. Example:
                            // {"State":1} gives code 1 and is written, while {"State":0} is not.
                            if (mCode.getCode() == ResponseCode.RETURN_OK) {
                                EncryptionUtils mUtils = EncryptionUtils.getInstance(context);
                                // Unlike text mode, the JSON cache is stored encrypted through
                                // EncryptionUtils, so whatever reads this file must decrypt it
                                // with the same key.
                                String dataString = mUtils.encrypt("YOUR_CACHE_KEY16", result);
                                FileUtils.WriteStringToFile(dataString, cacheFile);
                            }
                        }
                    } catch (Exception e) {
                        mCode.setState(ResponseCode.RETURN_ERROR);
                        mCode.setMessage("未知错误");
                        e.printStackTrace();
                    }
                } else if (ParseType == 2) {//文件流
                    InputStream inputStream = null;
                    FileOutputStream outputStream = null;

                    File mCacheFile = new File(cacheFile);
                    File mCacheTmpFile = new File(cacheFile + ".tmp");

                    try {
                        ResponseBody body = mResponse.body();
                        ProgressResponseBody mResponseBody = new ProgressResponseBody(body, mResponseListener);

                        inputStream = mResponseBody.byteStream();
                        outputStream = new FileOutputStream(mCacheTmpFile);

                        // 1024 * 40 gives a 40960-byte copy buffer.
                        byte[] bytes = new byte[1024 * 40];

                        int len = 0;
                        while ((len = inputStream.read(bytes)) != -1) {
                            outputStream.write(bytes, 0, len);
                        }
                        // Streams are closed and nulled on success so the finally block does not
                        // close them a second time.
                        outputStream.close();
                        outputStream = null;

                        inputStream.close();
                        inputStream = null;

                        mCode.setState(ResponseCode.RETURN_OK);
                        mCode.setCode(ResponseCode.RETURN_OK);
                        mCode.setMessage(result);

                        mCacheTmpFile.renameTo(mCacheFile);
                    } catch (Exception e) {
                        mCode.setState(ResponseCode.RETURN_ERROR);
                        mCode.setMessage("下载文件失败");
                        e.printStackTrace();
                    } finally {
                        if (inputStream != null) {
                            try {
                                inputStream.close();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        if (outputStream != null) {
                            try {
                                outputStream.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    }

                }
            } else {
                // For a non-2xx status the state and code keep their preset values, and only the
                // message gains the status, e.g. 503 gives "未知错误(503)". The response is closed
                // here because its body is never read.
                mCode.setMessage("未知错误(" + mResponse.code() + ")");
                mResponse.close();
            }
        }

        return mCode;
    }


    /**
     * 上传文件
     */
    public ResponseCode UploadFile(String url, List<NameValue> params, List<NameValue> heads, String contentType, String Charset, List<File> mFiles, int ParseType, String cacheFile, ProgressRequestBody.ProgressRequestListener mRequestListener, ProgressResponseBody.ProgressResponseListener mResponseListener) {
        ResponseCode mCode = ResponseCode.UnKnownError();

        if (mFiles == null || mFiles.size() == 0) {//没有傳入上傳文件
            Log.e("Finals", "上传文件列表空");
        } else {
            MultipartBody.Builder mMultipartBody = new MultipartBody.Builder().setType(MultipartBody.FORM);

            if (params != null) {
                for (int i = 0; i < params.size(); i++) {
                    NameValue mNameValue = params.get(i);
                    mMultipartBody.addFormDataPart(mNameValue.getKey(), mNameValue.getValue());
                }
            }

            for (int i = 0; i < mFiles.size(); i++) {
                File mFile = mFiles.get(i);
                RequestBody body = RequestBody.create(MediaType.parse("image/*"), mFile);
                mMultipartBody.addFormDataPart("file", mFile.getName(), body);
            }

            ProgressRequestBody mRequestBody = new ProgressRequestBody(mMultipartBody.build(), mRequestListener);

            Request.Builder requestBuilder = new Request.Builder().url(url);
            requestBuilder.post(mRequestBody);

            // Follows the same rule as PostData: caller heads replace the defaults from InitHead.
            if (heads != null) {
                for (int i = 0; i < heads.size(); i++) {
                    NameValue mNameValue = heads.get(i);

                    requestBuilder.addHeader(mNameValue.getKey(), mNameValue.getValue());
                }
            } else {
                InitHead(requestBuilder);
            }

            if (mHttpClient != null) {
                mCall = mHttpClient.newCall(requestBuilder.build());
            }
            // The reply is read by getResponseCode with the given ParseType, exactly as in
            // PostData.
            mCode = getResponseCode(ParseType, mCode, cacheFile, mResponseListener);
        }

        return mCode;
    }


    /**
     * Accepts three JSON shapes. With "State", the code comes from it. With "Error", a non-empty
     * error makes the code RETURN_ERROR and an empty one makes it RETURN_OK. With neither key, the
     * code is RETURN_OK. In all three cases the state becomes RETURN_OK and the parsed object is
     * attached. Text that Utility.isJson rejects, or that fails to parse, yields a fresh
     * getJsonError, dropping the earlier message.
     */
    private ResponseCode ParseJson(String responseString, ResponseCode mCode) {
        if (Utility.isJson(responseString)) {
            JSONObject responseJsonObject = null;
            try {
                responseJsonObject = new JSONObject(responseString);
            } catch (Exception e) {
                e.printStackTrace();
                mCode = ResponseCode.getJsonError();
            }

            if (responseJsonObject != null) {
                mCode.setJsonObject(responseJsonObject);
                if (responseJsonObject.has("State")) {
                    // optInt falls back to 0 when the value is not numeric. Example:
                    // {"State":1,"Msg":"ok"} gives code 1 and message "ok"; {"State":"x"} gives
                    // code 0 and the default message.
                    int code = responseJsonObject.optInt("State", 0);
                    mCode.setCode(code);
                    mCode.setState(ResponseCode.RETURN_OK);
                    mCode.setMessage(responseJsonObject.optString("Msg", "请求服务器失败"));
                } else if (responseJsonObject.has("Error")) {
                    String error = responseJsonObject.optString("Error");
                    if (!TextUtils.isEmpty(error)) {
                        mCode.setMessage(error);
                        mCode.setCode(ResponseCode.RETURN_ERROR);
                    } else {
                        mCode.setCode(ResponseCode.RETURN_OK);
                    }

                    mCode.setState(ResponseCode.RETURN_OK);
                } else {
                    Log.e("Finals", "特殊类型");
                    mCode.setCode(ResponseCode.RETURN_OK);
                    mCode.setState(ResponseCode.RETURN_OK);
                }
            } else {
                mCode = ResponseCode.getJsonError();
            }
        } else {
            mCode = ResponseCode.getJsonError();
        }

        return mCode;
    }

    /**
     * The flag is set first so a getResponseCode that has not yet executed will skip. Cancelling a
     * running call makes its blocked execute fail, and that exception is mapped to an error code
     * in getResponseCode.
     */
    public void onDesotry() {
        isDestory = true;
        if (mCall != null) {
            try {
                mCall.cancel();
            } catch (Exception e) {
                e.printStackTrace();
            }
            mCall = null;
        }

        mHttpClient = null;
    }


    /**
     * Adds the default headers from application config. These are the version prefixed with "A",
     * platform "1", the longitude and latitude, an optional Base64 token, the device id, the user
     * phone, guid and token, and Ctype. They also include ASGN, the MD5 of the signature hash
     * joined to the token with "_", the URL-encoded city and county, the channel id under both
     * "channelid" and "p", the build type, and, when present, the push registration id.
     */
    private void InitHead(Request.Builder requestBuilder) {
        requestBuilder.addHeader("v", "A" + DeviceUtils.getVersion(context));
        requestBuilder.addHeader("plat", "1");
        requestBuilder.addHeader("x", String.valueOf(context.getLocationBean().getLongitude()));
        requestBuilder.addHeader("y", String.valueOf(context.getLocationBean().getLatitude()));

        String base64Code = getBase64Code(context);

        // The Base64 header is left out when getBase64Code returns null after an exception, or
        // returns an empty string.
        if (!TextUtils.isEmpty(base64Code)) {
            requestBuilder.addHeader("Base64", base64Code);
        }

        requestBuilder.addHeader("did", context.getBaseSystemConfig().getDid());
        requestBuilder.addHeader("phone", context.getBaseUserConfig().getUserPhone());
        requestBuilder.addHeader("userguid", context.getBaseUserConfig().getUserGuid());
        requestBuilder.addHeader("t", context.getBaseUserConfig().getToken());
        requestBuilder.addHeader("Ctype", context.getBaseSystemConfig().getCtype() + "");
        requestBuilder.addHeader("ASGN", MD5Utils.string2MD5(DeviceUtils.getSinHash(context) + "_" + context.getBaseUserConfig().getToken()));
        requestBuilder.addHeader("city", Utility.URLEncoder(context.getLocationBean().getCity()));
        requestBuilder.addHeader("county", Utility.URLEncoder(context.getLocationBean().getCounty()));

        String channelID = context.getBaseSystemConfig().getChannelID();
        requestBuilder.addHeader("channelid", channelID);
        requestBuilder.addHeader("p", channelID);
        requestBuilder.addHeader("UUBuildTypes", "release");

        String JpushRegisterID = context.getPushUtil().getRegistrationId();
        if (!TextUtils.isEmpty(JpushRegisterID)) {
            requestBuilder.addHeader("JpushRegisterID", JpushRegisterID);
        }
    }

    /**
     * Builds the text "X=<longitude>,Y=<latitude>,<UUserId>,<estimated server time>" and encodes
     * its bytes with getFinalsCode().base64Code using the Ctype. Returns null if that encoding
     * throws.
     */
    private String getBase64Code(BaseApplication mApplication) {
        StringBuffer stringBuffer = new StringBuffer();
        stringBuffer.append("X=" + mApplication.getLocationBean().getLongitude());
        stringBuffer.append(",");
        stringBuffer.append("Y=" + mApplication.getLocationBean().getLatitude());
        stringBuffer.append(",");
        stringBuffer.append(mApplication.getBaseUserConfig().getUUserId());
        stringBuffer.append(",");
        // Server time is estimated as the stored remote time plus the time elapsed since it was
        // recorded. Example: stored remote 1000000 and stored elapsed 5000, with the clock now at
        // 8000, gives 1003000.
        long time = SystemClock.elapsedRealtime() - mApplication.getBaseSystemConfig().getElapsedRealtime();
        long sysTime = mApplication.getBaseSystemConfig().getRemoteServerTime() + time;
        stringBuffer.append(sysTime);
        // getBytes with no argument uses the platform default charset, which is UTF-8 on Android.
        byte[] bytes = stringBuffer.toString().getBytes();
        String baseCode = null;
        try {
            baseCode = mApplication.getBaseAppFunction().getFinalsCode().base64Code(mApplication, bytes, mApplication.getBaseSystemConfig().getCtype());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return baseCode;
    }

    /**
     * Builds the shared client once, with a 15 s read timeout and 5 s write and connect timeouts,
     * and returns the same object until CleanHttpClient clears it. The context argument is not
     * used.
     */
    public static OkHttpClient getInstance(Context context) {
        if (client == null) {
            OkHttpClient.Builder builder = new OkHttpClient.Builder();
            builder.readTimeout(15, TimeUnit.SECONDS);//读取超时
            builder.writeTimeout(5, TimeUnit.SECONDS);//写入超时
            builder.connectTimeout(5, TimeUnit.SECONDS);
            client = builder.build();
        }
        return client;
    }

    /**
     * Only clears the static reference; instances already holding the old client keep using it,
     * and the next getInstance builds a new one.
     */
    public static void CleanHttpClient() {
        if (client != null) {
            client = null;
        }
    }

    public boolean isNeedHead() {
        return isNeedHead;
    }

    public void setNeedHead(boolean needHead) {
        isNeedHead = needHead;
    }

    private static SSLSocketFactory getSslSocketFactory() throws NoSuchAlgorithmException, KeyManagementException {
        TrustManager[] trustAllCerts = new TrustManager[]{new X509TrustManager() {
            @Override
            public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {

            }

            @Override
            public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {

            }

            @Override
            public X509Certificate[] getAcceptedIssuers() {
                return new X509Certificate[0];
            }
        }};

        // Install the all-trusting trust manager
        final SSLContext sslContext = SSLContext.getInstance("TLS");
        sslContext.init(null, trustAllCerts, new SecureRandom());
        return sslContext.getSocketFactory();// Create an ssl socket factory
    }


    /**
     * Key and value pair used for both request params and headers; the fields start as "" but the
     * constructor stores whatever it is given, including null.
     */
    public static class NameValue {
        String key = "";
        String value = "";

        public NameValue(String key, String value) {
            this.key = key;
            this.value = value;
        }

        public String getKey() {
            return key;
        }

        public void setKey(String key) {
            this.key = key;
        }

        public String getValue() {
            return value;
        }

        public void setValue(String value) {
            this.value = value;
        }

    }

    /**
     * state records whether the request and body handling succeeded, and code is the server's
     * flag: parsed from JSON, or set to RETURN_OK in text and file modes. Each static factory
     * returns a new instance with state and code both RETURN_ERROR and a fixed message.
     */
    public static class ResponseCode {
        public static final int RETURN_OK = 1;
        public static final int RETURN_ERROR = 0;
        int state = RETURN_ERROR;//请求返回的Response是否状态返回(200是状态返回为成功)
        int code = RETURN_ERROR;// 返回JSON的标示位
        String message = "";//返回的错误信息
        JSONObject jsonObject = null;

        /**
         * code stays RETURN_ERROR and jsonObject stays null until a setter changes them.
         */
        public ResponseCode(int state, String message) {
            this.state = state;
            this.message = message;
        }

        public int getState() {
            return state;
        }

        public void setState(int state) {
            this.state = state;
        }

        public String getMessage() {
            return message;
        }

        public void setMessage(String message) {
            this.message = message;
        }

        public JSONObject getJsonObject() {
            return jsonObject;
        }

        public void setJsonObject(JSONObject jsonObject) {
            this.jsonObject = jsonObject;
        }

        public int getCode() {
            return code;
        }

        public void setCode(int code) {
            this.code = code;
        }

        public static ResponseCode getJsonError() {
            return new ResponseCode(RETURN_ERROR, "服务器返回的JSON不正确");
        }

        public static ResponseCode getJsonParseError() {
            return new ResponseCode(RETURN_ERROR, "解析服务器JSON出错");
        }

        public static ResponseCode getReadTimeOut() {
            return new ResponseCode(RETURN_ERROR, "请求服务器超时");
        }

        public static ResponseCode getConnectionTimeOut() {
            return new ResponseCode(RETURN_ERROR, "服务器响应超时");
        }

        public static ResponseCode getNoRoutToHost() {
            return new ResponseCode(RETURN_ERROR, "找不到服务器,可能是您的网络问题\n请检查！");
        }

        public static ResponseCode getFailConnection() {
            return new ResponseCode(RETURN_ERROR, "无法连接到服务器，请重试或检查网络是否有问题！");
        }

        public static ResponseCode getEncryptError() {
            return new ResponseCode(RETURN_ERROR, "构建参数错误，请重试！");
        }

        public static ResponseCode UnKnownError() {
            return new ResponseCode(RETURN_ERROR, "未知异常");
        }


        public static ResponseCode getProxyError() {
            return new ResponseCode(RETURN_ERROR, "检测到您正在使用代理上网，可能影响到您的账号安全性，请关闭代理上网以保证您的账号安全");
        }

        public static ResponseCode getUnknownHost() {
            return new ResponseCode(RETURN_ERROR, "无法解析该域名");
        }

        public static ResponseCode UrlError() {
            return new ResponseCode(RETURN_ERROR, "URL格式不正确，请稍后重试！");
        }

    }
}
