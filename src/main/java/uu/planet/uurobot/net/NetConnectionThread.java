/*
 * A base AsyncTask that runs one HTTP request through BaseNetConnection and reports the outcome
 * through FRequestCallBack. A subclass overrides PostData() and calls one of the PostData
 * overloads. That overload stores the URL, method type, parameters, headers, files and cache path
 * in fields, then executes the task. doInBackground chooses upload or plain request from those
 * fields, then ParseJson handles special server codes and calls the ParseData hook. On the main
 * thread, onPostExecute dismisses the optional progress dialog and calls onSuccess or onFailure.
 * Cancelling through the dialog or StopThread ends in onCanceled instead. Upload and download byte
 * counts become percentages sent through publishProgress.
 */
package uu.planet.uurobot.net;

import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.text.TextUtils;

import java.io.File;
import java.util.List;

import okhttp3.OkHttpClient;

import org.json.JSONObject;

import uu.planet.uurobot.BaseApplication;
import uu.planet.uurobot.dialog.BaseProgressDialog;
import uu.planet.uurobot.util.Utility;

public class NetConnectionThread extends AsyncTask<String, Integer, BaseNetConnection.ResponseCode> implements DialogInterface.OnCancelListener,
        ProgressRequestBody.ProgressRequestListener, ProgressResponseBody.ProgressResponseListener {

    public FRequestCallBack mCallback;
    /**
     * RETURN_ERROR and RETURN_OK are checked against both a response's state and its code; the
     * other values are server codes that FilterParse reacts to.
     */
    public final static int RETURN_ERROR = 0, RETURN_OK = 1, USER_LOST_CONNECTION = -3, ACCOUNT_LOGIN_OTHER = -4, RETURN_KEY_ERROR = -5, FORCUS_UPDATE_ERROR = -9, SERVER_MSG = -10, NO_PHONE_ERROR = -100802, LOSE_PRICETOKEN = -12;
    protected Context mContext;
    protected BaseApplication mApplication;
    protected BaseNetConnection mBaseNetConnection;
    protected BaseProgressDialog mBaseProgressDialog;
    protected List<File> mFiles;
    protected List<BaseNetConnection.NameValue> params;
    protected String url, cacheFile;
    String contentType, Charset;
    protected int Type;
    int ParseType;
    List<BaseNetConnection.NameValue> heads;
    boolean isShowProgress = false, isCancelable = false;
    String waitText;
    /**
     * The last percentage published in each direction, kept so that only changed values are
     * published.
     */
    int currentUp = 0, currentDownload = 0;

    /**
     * @param context
     * @param isShowProgress 是否显示进度条
     * @param isCancelable   是否可以取消
     * @param waitText       进度条文字信息
     * @param Callback
     */
    public NetConnectionThread(Context context, boolean isShowProgress, boolean isCancelable, String waitText, FRequestCallBack Callback) {
        this(context, isShowProgress, isCancelable, waitText, Callback, BaseNetConnection.getInstance(context));
    }

    public NetConnectionThread(Context context, boolean isShowProgress, boolean isCancelable, String waitText, FRequestCallBack Callback, OkHttpClient mOkHttpClient) {
        this.mContext = context;
        mApplication = Utility.getBaseApplication(mContext);
        this.isShowProgress = isShowProgress;
        this.isCancelable = isCancelable;
        this.waitText = waitText;
        this.mCallback = Callback;
        // Each task wraps the given client in its own BaseNetConnection, which StopThread destroys
        // and sets to null.
        this.mBaseNetConnection = new BaseNetConnection(mContext, mOkHttpClient);
    }

    public void setNeedHead(boolean isNeedHead) {
        if (mBaseNetConnection != null) mBaseNetConnection.setNeedHead(isNeedHead);
    }

    /**
     * Only a cancelable dialog registers this task as its cancel listener, so dismissing it by
     * back or by an outside touch reaches onCancel and stops the request.
     */
    private void InitDialog() {
        mBaseProgressDialog = new BaseProgressDialog(mContext, waitText);
        if (!isCancelable) {
            mBaseProgressDialog.setCancelable(false);
            mBaseProgressDialog.setCanceledOnTouchOutside(false);
        } else {
            mBaseProgressDialog.setCancelable(true);
            mBaseProgressDialog.setCanceledOnTouchOutside(true);
            mBaseProgressDialog.setOnCancelListener(this);
        }
    }

    /**
     * An empty hook: subclasses override it to choose the URL and arguments and call one of the
     * overloads below.
     */
    public void PostData() {
    }

    /**
     * @param url         接口名称URL
     * @param Type        post get
     * @param params      参数
     * @param heads       head
     * @param ParseType   response处理类型
     * @param mFiles      上传文件
     * @param cacheFile   文件缓存
     * @param contentType 设置contentType
     */
    protected void PostData(String url, int Type, List<BaseNetConnection.NameValue> params, List<BaseNetConnection.NameValue> heads, int ParseType, List<File> mFiles, String cacheFile, String contentType, String Charset) {
        this.url = url;
        this.Type = Type;
        this.params = params;
        this.heads = heads;
        this.ParseType = ParseType;
        this.mFiles = mFiles;
        this.cacheFile = cacheFile;
        this.contentType = contentType;
        this.Charset = Charset;
        // The argument is ignored, since doInBackground reads the fields. An AsyncTask can be
        // executed only once, so each request needs a new instance.
        this.execute("");
    }

    protected BaseNetConnection.ResponseCode PostDataSyn(String url, int Type, List<BaseNetConnection.NameValue> params, List<BaseNetConnection.NameValue> heads, int ParseType, List<File> mFiles, String cacheFile, String contentType, String Charset) {
        this.url = url;
        this.Type = Type;
        this.params = params;
        this.heads = heads;
        this.ParseType = ParseType;
        this.mFiles = mFiles;
        this.cacheFile = cacheFile;
        this.contentType = contentType;
        this.Charset = Charset;
        // Runs the request on the caller's thread: there is no onPreExecute dialog and no
        // onPostExecute callback, and the caller gets the ResponseCode directly.
        return this.doInBackground("");
    }

    /**
     * This overload and the shorter ones below fill in defaults one step at a time: null heads,
     * contentType and Charset, then a null cacheFile, null mFiles, and finally ParseType 0.
     */
    protected void PostData(String url, int Type, List<BaseNetConnection.NameValue> params, int ParseType, List<File> mFiles, String cacheFile) {
        PostData(url, Type, params, null, ParseType, mFiles, cacheFile, null, null);
    }

    protected BaseNetConnection.ResponseCode PostDataSyn(String url, int Type, List<BaseNetConnection.NameValue> params, int ParseType, List<File> mFiles, String cacheFile) {
        return PostDataSyn(url, Type, params, null, ParseType, mFiles, cacheFile, null, null);
    }

    protected void PostData(String url, int Type, List<BaseNetConnection.NameValue> params, int ParseType, List<File> mFiles) {
        PostData(url, Type, params, ParseType, mFiles, null);
    }

    protected BaseNetConnection.ResponseCode PostDataSyn(String url, int Type, List<BaseNetConnection.NameValue> params, int ParseType, List<File> mFiles) {
        return PostDataSyn(url, Type, params, ParseType, mFiles, null);
    }

    public void PostData(String url, int Type, List<BaseNetConnection.NameValue> params, int ParseType) {
        PostData(url, Type, params, ParseType, null);
    }

    public BaseNetConnection.ResponseCode PostDataSyn(String url, int Type, List<BaseNetConnection.NameValue> params, int ParseType) {
        return PostDataSyn(url, Type, params, ParseType, null);
    }

    public void PostData(String url, int Type, List<BaseNetConnection.NameValue> params) {
        PostData(url, Type, params, 0);
    }

    public BaseNetConnection.ResponseCode PostDataSyn(String url, int Type, List<BaseNetConnection.NameValue> params) {
        return PostDataSyn(url, Type, params, 0);
    }

    @Override
    protected BaseNetConnection.ResponseCode doInBackground(String... args) {
        // Starting from UnKnownError means a task that is already cancelled, or whose connection
        // was cleared by StopThread, returns that error without sending anything.
        BaseNetConnection.ResponseCode result = BaseNetConnection.ResponseCode.UnKnownError();
        BaseNetConnection connection = mBaseNetConnection;
        if (connection != null && !isCancelled()) {
            // Any non-null file list, even an empty one, selects the upload path; that path is not
            // given Type, and it also receives this task for upload progress.
            if (mFiles != null)
                result = connection.UploadFile(url, params, heads, contentType, Charset, mFiles, ParseType, cacheFile, this, this);
            else
                result = connection.PostData(url, Type, params, heads, contentType, Charset, ParseType, cacheFile, this);
        }
        // Only a response whose state is RETURN_OK is filtered and parsed; transport failures go
        // to the callback unchanged.
        if (result.getState() == RETURN_OK)
            result = ParseJson(result);
        return result;
    }

    /**
     * 解析数据之前过滤特殊数据
     *
     * @param result
     * @return
     */
    protected BaseNetConnection.ResponseCode ParseJson(BaseNetConnection.ResponseCode result) {
        // FilterParse runs first and may replace the result; ParseData runs only when the code is
        // RETURN_OK. Any exception it throws turns the state into RETURN_ERROR with a parse-error
        // message.
        BaseNetConnection.ResponseCode mResult = FilterParse(result);
        try {
            if (mResult.getCode() == RETURN_OK) {
                mResult = ParseData(mResult);
            }
        } catch (Exception e) {
            mResult.setState(RETURN_ERROR);
            mResult.setMessage("解析数据出错");
            e.printStackTrace();
        }
        return mResult;
    }

    /**
     * Side effects by code. -9 stores the forced-update data from the Body JSON and opens dialog
     * type 2. -10 opens dialog type 1 with the server message. -4 and -3 clear user info only when
     * a token exists; -4 then opens dialog type 0 and blanks the message, while -3 goes to the
     * login flow. -100802 always clears user info. -5 and -12 pass through unchanged.
     */
    private BaseNetConnection.ResponseCode FilterParse(BaseNetConnection.ResponseCode result) {
        if (result.getCode() == FORCUS_UPDATE_ERROR) {
            JSONObject mData = null;
            try {
                mData = new JSONObject(result.getJsonObject().optString("Body"));
            } catch (Exception e) {
                // When Body is not valid JSON, the result is replaced by the JSON-error response
                // and the config is left alone, but dialog type 2 still opens.
                result = BaseNetConnection.ResponseCode.getJsonError();
            }
            if (mData != null) {
                mApplication.getBaseSystemConfig().setUpdateForced(1);
                mApplication.getBaseSystemConfig().setUpdateUrl(mData.optString("UpdateUrl"));
                mApplication.getBaseSystemConfig().setUpdateNote(mData.optString("UpdateNote"));
                mApplication.getBaseSystemConfig().setIsUpdateFromThird(mData.optInt("IsUpdateFromThird", 0));
            }
            Utility.OpenDialogActivity(mContext, 2, "");
        } else if (result.getCode() == SERVER_MSG) {
            Utility.OpenDialogActivity(mContext, 1, result.getMessage());
        } else if (result.getCode() == ACCOUNT_LOGIN_OTHER) {
            // The token check means a response that arrives after the user is already logged out
            // does not clear or prompt a second time.
            if (!TextUtils.isEmpty(mApplication.getBaseUserConfig().getToken())) {
                mApplication.getBaseAppFunction().clearUsreInfo();
                Utility.OpenDialogActivity(mContext, 0, result.getMessage());
                result.setMessage("");
            }
        } else if (result.getCode() == USER_LOST_CONNECTION) {
            if (!TextUtils.isEmpty(mApplication.getBaseUserConfig().getToken())) {
                mApplication.getBaseAppFunction().clearUsreInfo();
                Utility.offlineToLogin(mContext, mApplication);
            }
        } else if (result.getCode() == RETURN_KEY_ERROR) {
        } else if (result.getCode() == LOSE_PRICETOKEN) {
        } else if (result.getCode() == NO_PHONE_ERROR) {
            mApplication.getBaseAppFunction().clearUsreInfo();
        }
        return result;
    }

    /**
     * A hook that returns the result as is by default; an override may throw to have ParseJson
     * mark the response as a parse error.
     */
    protected BaseNetConnection.ResponseCode ParseData(BaseNetConnection.ResponseCode result) throws Exception {
        return result;
    }

    @Override
    protected void onPostExecute(BaseNetConnection.ResponseCode result) {
        super.onPostExecute(result);
        HideDialog();
        if (mCallback != null) {
            // Success needs both a RETURN_OK state and a RETURN_OK code, so a delivered response
            // with a server error code goes to onFailure.
            if (IsResultSuccess(result)) {
                mCallback.onSuccess(this, result);
            } else {
                mCallback.onFailure(this, result);
            }
        }
    }

    public static boolean IsResultSuccess(BaseNetConnection.ResponseCode result) {
        return result != null && result.getState() == RETURN_OK && result.getCode() == RETURN_OK;
    }

    /**
     * Clearing the connection makes doInBackground skip the request if it has not started;
     * cancel(true) makes AsyncTask call onCancelled rather than onPostExecute.
     */
    public void StopThread() {
        if (mBaseNetConnection != null) {
            mBaseNetConnection.onDesotry();
            mBaseNetConnection = null;
        }
        this.cancel(true);
    }

    /**
     * Runs on the main thread before the background work; setWaitText and setShowProgress take
     * effect only if called before this point.
     */
    protected void onPreExecute() {
        super.onPreExecute();
        ShowDialog();
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
        HideDialog();
        if (mCallback != null) mCallback.onCanceled(this);
    }

    /**
     * 显示进度条
     */
    private void ShowDialog() {
        if (isShowProgress) {
            InitDialog();
            if (mBaseProgressDialog != null) {
                mBaseProgressDialog.show();
            }
        }
    }

    /**
     * 隐藏进度条
     */
    protected void HideDialog() {
        // The dialog stays null when isShowProgress was false, so this does nothing for tasks
        // without a dialog.
        if (mBaseProgressDialog != null) {
            mBaseProgressDialog.dismiss();
        }
    }

    /**
     * 设置进度条文字
     */
    public void setWaitText(String waitText) {
        this.waitText = waitText;
    }

    /**
     * 显示进度条
     */
    public void setShowProgress(boolean isShowProgress) {
        this.isShowProgress = isShowProgress;
    }

    //取消请求对话框
    @Override
    public void onCancel(DialogInterface dialog) {
        StopThread();
    }

    /**
     * For example, 512 of 2048 bytes gives 25. Before completion the value is held between 0 and
     * 99, so 100 is published only when done is true. An unknown negative length yields a negative
     * value, which becomes 0. The second published value is 0 for upload and 1 for download.
     */
    public void onRequestProgress(long bytesWritten, long contentLength, boolean done) {
        int curresnt = (int) ((float) (bytesWritten * 100) / contentLength);
        if (done) {
            curresnt = 100;
        } else if (curresnt < 0) {
            curresnt = 0;
        } else if (curresnt >= 100) curresnt = 99;
        if (currentUp != curresnt) {
            currentUp = curresnt;
            publishProgress(curresnt, 0);
        }
    }

    /**
     * Download counterpart of onRequestProgress, tracked in currentDownload and published with
     * direction 1.
     */
    public void onResponseProgress(long bytesRead, long contentLength, boolean done) {
        int curresnt = (int) ((float) (bytesRead * 100) / contentLength);
        if (done) {
            curresnt = 100;
        } else if (curresnt < 0) {
            curresnt = 0;
        } else if (curresnt >= 100) curresnt = 99;
        if (currentDownload != curresnt) {
            currentDownload = curresnt;
            publishProgress(curresnt, 1);
        }
    }

    /**
     * onSuccess and onFailure come from onPostExecute and onCanceled from onCancelled, all on the
     * main thread; the first argument is always the task itself.
     */
    public static interface FRequestCallBack {
        public void onSuccess(Object t, BaseNetConnection.ResponseCode code);

        public void onFailure(Object t, BaseNetConnection.ResponseCode code);

        public void onCanceled(Object t);
    }

    //    接口名称URL
    public void setUrl(String url) {
        // Every PostData and PostDataSyn overload overwrites url, Type and params, so values set
        // through these setters are used only when the task runs without those overloads.
        this.url = url;
    }

    //post get
    public void setType(int type) {
        this.Type = type;
    }

    //参数
    public void setParams(List<BaseNetConnection.NameValue> params) {
        this.params = params;
    }

}
