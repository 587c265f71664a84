/*
 * Sends a request to the update-check URL from the app's system config through
 * NetConnectionThread, with type 1 and no parameters.
 */
package uu.planet.uurobot.net;

import android.content.Context;

public class NetConnectionCheckUpdate extends NetConnectionThread {
    public NetConnectionCheckUpdate(Context mContext, FRequestCallBack mCallback) {
        super(mContext, false, false, "", mCallback);
    }

    @Override
    public void PostData() {
        super.PostData(mApplication.getBaseSystemConfig().getCheckUpdateUrl(), 1, null);
    }
}
