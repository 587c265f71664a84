/*
 * Wraps the Umeng social SDK to share web links and images, fetch a user's platform profile, and,
 * as two local paths, open the SMS app or copy text to the clipboard. Callers choose a target with
 * the int constants, which getShareMedia turns into a SHARE_MEDIA value before a ShareAction is
 * built on the stored Activity. Static ConfigKey registers platform credentials through
 * PlatformConfig. The hosting Activity hands its lifecycle to the SDK by calling onActivityResult
 * and onDestroy.
 */
package com.alvirel.share;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.net.Uri;
import android.text.TextUtils;
import android.widget.Toast;

import com.alvirel.shareutil.R;
import com.umeng.socialize.PlatformConfig;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;

import java.io.File;

public class ShareUtils {

    /**
     * Codes 0 to 4 map to SDK platforms in getShareMedia; 5 and 6 are handled locally, and only by
     * ShareText.
     */
    public static final int QQ = 0;// QQ

    public static final int QZONE = 1;// QQ空间

    public static final int WEIXIN = 2;// 微信

    public static final int WEIXIN_CIRCLE = 3;// 微信朋友圈

    public static final int SINA = 4;// 微博

    public static final int SMS = 5;//短信

    public static final int ClipBoard = 6;//剪贴板

    /**
     * Set once by the constructor; every instance method uses it as share host, intent context and
     * SDK lookup context.
     */
    Activity context;

    public static void Init(Context context) {
        // Calls UMShareAPI.get only to create or obtain the SDK instance; the returned object is
        // discarded.
        UMShareAPI.get(context);
    }

    /**
     * Uses its own numbering, not the target constants: 0 sets Weixin keys, 1 sets QQ zone keys, 2
     * sets Sina keys plus the redirect URL, and any other type does nothing.
     */
    public static void ConfigKey(int type, String AppID, String AppKey, String DirectUrl) {
        
        // A null or empty DirectUrl is replaced by a default redirect; only the Sina branch reads
        // it.
        if(TextUtils.isEmpty(DirectUrl)){
            DirectUrl = "http://sns.whalecloud.com";
        }
        switch (type) {
            case 0:
                PlatformConfig.setWeixin(AppID, AppKey);
                break;
            case 1:
                PlatformConfig.setQQZone(AppID,AppKey);
                break;
            case 2:
                PlatformConfig.setSinaWeibo(AppID, AppKey,DirectUrl);
                break;
            default:
                break;
        }
    }

    public ShareUtils(Activity context) {
        this.context = context;
    }

    // 分享图文
    public void ShareText(int Type, String title, String content, String url, String thumb,
                          UMShareListener mListener) {
        SHARE_MEDIA media;
        // The SMS and ClipBoard branches bypass the SDK, so mListener is never called for them.
        if (Type == SMS) {
            sendSMS(context, url, content);
        } else if (Type == ClipBoard) {
            // Copies url, not title or content, then shows the fixed success toast.
            CopyWeixinNum(context, url, "复制成功");
        } else {
            media = getShareMedia(Type);

            UMWeb mUmWeb = new UMWeb(url);
            mUmWeb.setTitle(title);
            mUmWeb.setDescription(content);
            // Without a thumb string the bundled share_icon drawable is used, so the web card
            // always carries a thumbnail.
            if (!TextUtils.isEmpty(thumb)) {
                UMImage thumbImage = new UMImage(context, thumb);
                mUmWeb.setThumb(thumbImage);
            } else {
                UMImage thumbImage = new UMImage(context, R.drawable.share_icon);
                mUmWeb.setThumb(thumbImage);
            }
            new ShareAction(context).setPlatform(media).setCallback(mListener).withMedia(mUmWeb)
                    .share();
        }
    }

    // 分享图片
    public void ShareImage(int Type, String urlString, UMShareListener mListener) {

        // Type goes through getShareMedia, so passing SMS or ClipBoard here shares to QQ.
        SHARE_MEDIA media = getShareMedia(Type);
        UMImage mImage = new UMImage(context, urlString);
        new ShareAction(context).setCallback(mListener).setPlatform(media).withMedia(mImage)
                .share();
    }

    // 分享图片
    public void ShareImage(int Type, File mFile, UMShareListener mListener) {

        SHARE_MEDIA media = getShareMedia(Type);
        UMImage mImage = new UMImage(context, mFile);
        new ShareAction(context).setCallback(mListener).setPlatform(media).withMedia(mImage)
                .share();
    }

    // 获取用户基本信息

    public void getPlatformInfo(int Type, UMAuthListener mAuthListener) {
        // The profile result is delivered through mAuthListener, not returned.
        UMShareAPI.get(context).getPlatformInfo(context, getShareMedia(Type), mAuthListener);
    }

    public SHARE_MEDIA getShareMedia(int Type) {
        // QQ is the fallback: any Type outside 0 to 4, for example 5 (SMS), returns
        // SHARE_MEDIA.QQ.
        SHARE_MEDIA media = SHARE_MEDIA.QQ;
        switch (Type) {
            case QQ:
                media = SHARE_MEDIA.QQ;
                break;
            case QZONE:
                media = SHARE_MEDIA.QZONE;
                break;
            case WEIXIN:
                media = SHARE_MEDIA.WEIXIN;
                break;
            case WEIXIN_CIRCLE:
                media = SHARE_MEDIA.WEIXIN_CIRCLE;
                break;
            case SINA:
                media = SHARE_MEDIA.SINA;
                break;
            default:
                break;
        }
        return media;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Passes activity results received by the hosting Activity on to the SDK; without this
        // forwarding the SDK never sees them.
        UMShareAPI.get(context).onActivityResult(requestCode, resultCode, data);
    }

    public void onDestroy() {
        // Releases the SDK instance tied to this Activity; call it when the Activity is destroyed.
        UMShareAPI.get(context).release();
    }

    private void sendSMS(Context context, String url, String content) {
        // An smsto: URI with no number opens the SMS composer with the recipient left blank.
        Uri smsToUri = Uri.parse("smsto:");
        Intent mIntent = new Intent(Intent.ACTION_SENDTO, smsToUri);
        // The message is content followed directly by url with no separator, e.g.
        // "Hi " + "a.com" gives "Hi a.com".
        mIntent.putExtra("sms_body", content + url);
        // startActivity throws when no app handles the intent; catching it shows a failure toast
        // instead of crashing.
        try {
            context.startActivity(mIntent);
        } catch (Exception e) {
            Toast.makeText(context, "打开短信软件失败", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * ClipData and this ClipboardManager API need API level 11, which the annotation declares.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public void CopyWeixinNum(Context context, String content, String msg) {
        ClipboardManager c = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        // The same string serves as both clip label and copied text; msg is only the toast message.
        ClipData data = ClipData.newPlainText(content, content);
        c.setPrimaryClip(data);
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();

    }

}
