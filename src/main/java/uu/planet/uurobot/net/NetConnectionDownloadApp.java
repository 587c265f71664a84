/*
 * Downloads the update package from the update URL held in the application's system config into a
 * file in the download directory, with no dialog and no user cancel. It rebroadcasts each progress
 * value as a local broadcast.
 */
package uu.planet.uurobot.net;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import java.io.File;

import uu.planet.uurobot.util.FileUtils;

public class NetConnectionDownloadApp extends NetConnectionThread {
    LocalBroadcastManager mLocalBroadcastManager;

    public NetConnectionDownloadApp(Context context, FRequestCallBack Callback) {
        super(context, false, false, "请稍后。。。", Callback);
        mLocalBroadcastManager = LocalBroadcastManager.getInstance(context);
    }

    @Override
    public void PostData() {
        File mFile = new File(FileUtils.getDownloadDir(mContext),"apk.apk");
        // Type 0 and ParseType 2 are passed with a null file list, so the base task sends a plain
        // request rather than an upload, and stores the response at the given cache path.
        super.PostData(mApplication.getBaseSystemConfig().getUpdateUrl(), 0, null, 2, null, mFile.getAbsolutePath());
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        Intent mIntent = new Intent("com.alvirel.app.update");
        // Only values[0], the percentage, is sent; values[1], which tells upload from download, is
        // dropped.
        mIntent.putExtra("Progress", values[0]);
        if (mLocalBroadcastManager != null) mLocalBroadcastManager.sendBroadcast(mIntent);
        super.onProgressUpdate(values);
    }
}
