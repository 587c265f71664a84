/*
 * Wraps the share SDK for two jobs: third-party login and sharing. Autho stores a platform code in
 * type and asks the SDK for the user's profile. The SDK listener shows or hides a progress dialog,
 * fills the one shared AuthInfo and passes it to callback. The share methods map the same int
 * codes to a SHARE_MEDIA and post an image or a web link, while the SMS and CLIPBOARD codes are
 * handled without the SDK. The host activity forwards onActivityResult and onSaveInstanceState,
 * and calls onDestory last, which releases the SDK and drops the callback; the static Init
 * registers platform keys apart from any instance.
 */
package uu.planet.uurobot.util;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.umeng.socialize.Config;
import com.umeng.socialize.PlatformConfig;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareConfig;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;

import java.io.Serializable;
import java.util.Map;

import uu.planet.uurobot.R;
import uu.planet.uurobot.dialog.BaseProgressDialog;

/**
 * 获取授权信息 分享内容
 * 
 */
public class FAuthUtil {
	/**
	 * Set in the constructor and nulled by onDestory; each method that uses it checks for null
	 * first, so calls made after release do nothing.
	 */
	UMShareAPI mShareAPI;
	/**
	 * Platform codes shared by the auth and share calls; getShareMediaType and getAuthMedia turn
	 * them into SHARE_MEDIA values.
	 */
	public static final int WEIXIN = 0;
	public static final int WEIXIN_CIRCLE = 1;
	public static final int QQ = 2;
	public static final int QQZONE = 3;
	public static final int SINA = 4;

	/**
	 * These two codes are handled locally in ShareContent and never reach the SDK.
	 */
	public static final int SMS = 5;
	public static final int CLIPBOARD = 7;

	/**
	 * Platform code of the latest Autho call; the async auth listener and DeleteAuth read it
	 * later, so a second Autho before the first finishes changes the platform they see.
	 */
	int type;
	/**
	 * At most one progress dialog exists at a time, because showDialog hides any current one
	 * before creating another.
	 */
	BaseProgressDialog mDialog = null;

	Activity mContext;

	/**
	 * Receives the outcome of Autho: success with the filled AuthInfo, an error message, or a
	 * cancel.
	 */
	public interface onAuthorCallback {
		public void onAuthInfoCallback(AuthInfo mAuthInfo, int type);

		public void onAuthInfoError(String errorMsg);

		public void onAuthInfoCancel();
	}

	/**
	 * One instance is reused for every Autho, so the object handed to onAuthInfoCallback is
	 * overwritten by later successes; it starts out with empty strings.
	 */
	AuthInfo mAuthInfo;

	onAuthorCallback callback;

	public void setAuthorCallback(onAuthorCallback calback) {
		this.callback = calback;
	}

	/**
	 * The config is applied to the SDK instance obtained for this activity before any request is
	 * made.
	 */
	public FAuthUtil(Activity context, onAuthorCallback callback) {
		mContext = context;
		this.callback = callback;
		mAuthInfo = new AuthInfo("", "", "", "");

		UMShareConfig config = new UMShareConfig();
		config.isNeedAuthOnGetUserInfo(true);

		mShareAPI = UMShareAPI.get(mContext);
		mShareAPI.setShareConfig(config);

	}

	/**
	 * Starts an asynchronous login for a platform code; the result arrives later through callback.
	 */
	public void Autho(int type) {

		this.type = type;
		GetPlatformInfo();

	}

	private void GetPlatformInfo() {
		if (mShareAPI != null) {
			// QQ and QQZONE both authorize through QQ, and the two WeChat codes through WEIXIN.
			SHARE_MEDIA media = getAuthMedia(type);
			UMAuthListener listener = new UMAuthListener() {

				@Override
				public void onStart(SHARE_MEDIA share_media) {

					showDialog("获取授权信息开始");

				}

				@Override
				public void onError(SHARE_MEDIA share_media, int i, Throwable throwable) {
					HideDialog();
					// After a failure the stored authorization for the platform is removed;
					// DeleteAuth reads this.type, so the -1 does not choose the platform.
					DeleteAuth(-1);

					if (callback != null) {
						callback.onAuthInfoError(throwable.getMessage());
					}

					Utility.toastGolbalMsg(mContext, throwable.getMessage());

				}

				@Override
				public void onComplete(SHARE_MEDIA share_media, int i, Map<String, String> map) {

					HideDialog();

					// Fills the shared AuthInfo from the map keys name, iconurl, accessToken and
					// uid; a missing key stores null.
					mAuthInfo.setType(type);
					mAuthInfo.setNickname(map.get("name"));
					mAuthInfo.setHeadimgurl(map.get("iconurl"));

					mAuthInfo.setToken(map.get("accessToken"));
					mAuthInfo.setUid(map.get("uid"));

					if (callback != null) {
						callback.onAuthInfoCallback(mAuthInfo, type);
					}

				}

				@Override
				public void onCancel(SHARE_MEDIA share_media, int i) {
					HideDialog();

					if (callback != null) {
						callback.onAuthInfoCancel();
					}

					Utility.toastGolbalMsg(mContext, "取消授权");
				}
			};

			mShareAPI.getPlatformInfo(mContext, media, listener);

		}

	}

	/**
	 * Removes the SDK's stored authorization for the platform of this.type; each stage of that
	 * request only shows a toast.
	 */
	private void DeleteAuth(int type) {
		SHARE_MEDIA media = getAuthMedia(this.type);
		if (mShareAPI != null) {

			mShareAPI.deleteOauth(mContext, media, new UMAuthListener() {

				@Override
				public void onStart(SHARE_MEDIA share_media) {
					Toast.makeText(mContext, "停止授权开始", Toast.LENGTH_SHORT).show();
				}

				@Override
				public void onError(SHARE_MEDIA share_media, int i, Throwable throwable) {
					Toast.makeText(mContext, "停止授权出错" + i, Toast.LENGTH_SHORT).show();
				}

				@Override
				public void onComplete(SHARE_MEDIA share_media, int i, Map<String, String> map) {
					Toast.makeText(mContext, "停止授权完毕", Toast.LENGTH_SHORT).show();
				}

				@Override
				public void onCancel(SHARE_MEDIA share_media, int i) {
					Toast.makeText(mContext, "停止授权已取消", Toast.LENGTH_SHORT).show();
				}
			});

		}

	}

	/**
	 * Called from the host activity's onActivityResult so the SDK gets the returned result; after
	 * onDestory it only logs and closes the dialog.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		if (mShareAPI != null) {
			mShareAPI.onActivityResult(requestCode, resultCode, data);
		} else {
			Log.e("Finals", "没有获取到授权信息");
			HideDialog();
		}
	}

	/**
	 * Call when the activity is destroyed; afterwards Autho and DeleteAuth do nothing, and later
	 * SDK events reach no callback.
	 */
	public void onDestory() {
		if (mShareAPI != null) {
			mShareAPI.release();
			mShareAPI = null;
		}

		callback = null;
		HideDialog();
	}

	/**
	 * 分享图片
	 * 
	 * @param imgPath
	 * @param snsListener
	 */
	public void shareImage(String imgPath, String title, Bitmap mBitmap, int type,
			UMShareListener snsListener) {
		// A null listener is replaced by one that ignores every event, so the share runs without
		// feedback.
		if (snsListener == null) {
			snsListener = new UMShareListener() {
				@Override
				public void onStart(SHARE_MEDIA share_media) {

				}

				@Override
				public void onResult(SHARE_MEDIA share_media) {

				}

				@Override
				public void onError(SHARE_MEDIA share_media, Throwable throwable) {

				}

				@Override
				public void onCancel(SHARE_MEDIA share_media) {

				}

			};
		}

		SHARE_MEDIA media = getShareMediaType(type);

		UMImage mImage;

		// Any path starting with http, https included, goes to the SDK as a remote image;
		// otherwise a supplied bitmap is used, and the file is decoded only when the bitmap is
		// null.
		if (imgPath.startsWith("http")) {
			mImage = new UMImage(mContext, imgPath);
		} else {

			if (mBitmap == null)
				mBitmap = BitmapFactory.decodeFile(imgPath);

			// An unreadable file or a zero-size bitmap stops the share with a toast and no
			// listener call.
			if (mBitmap == null || mBitmap.getWidth() == 0 || mBitmap.getHeight() == 0) {
				Utility.toastGolbalMsg(mContext, "图片格式有问题,请稍候重试");
				return;
			}
			mImage = new UMImage(mContext, mBitmap);
		}

		// Only the QZONE share gets the title; the other platforms receive the image alone.
		if (type == QQZONE)
			mImage.setTitle(title);

		new ShareAction(mContext).setCallback(snsListener).setPlatform(media).withMedia(mImage).share();
	}

	/**
	 * 分享图片
	 * 
	 * @param imgPath
	 * @param snsListener
	 */
	public void shareImage(String imgPath, String title, int type, UMShareListener snsListener) {

		// Path-only form: the main overload decodes the file unless the path is an http URL.
		shareImage(imgPath, title, null, type, snsListener);

	}

	/**
	 * 分享图片
	 * 
	 * @param bitmap
	 * @param snsListener
	 */
	public void shareImage(Bitmap bitmap, String title, int type, UMShareListener snsListener) {

		// The empty path never starts with http, so the main overload goes straight to the
		// supplied bitmap.
		shareImage("", title, bitmap, type, snsListener);

	}

	/**
	 * 分享内容
	 * 
	 * @param targetUrl
	 * @param title
	 * @param content
	 * @param type
	 */
	public void ShareContent(Context context, String targetUrl, String title, String content, int type) {

		// Passes no image URL, so the bundled share_icon becomes the thumbnail.
		ShareContent(context, targetUrl, title, content, type, "");

	}

	/***
	 * 分享内容
	 * 
	 * @param targetUrl
	 *          --分享链接
	 * @param title
	 *          --分享的标题
	 * @param content
	 *          --分享描述
	 * @param type
	 *          --分享到类别
	 * @param imgUrl
	 *          --图片地址
	 */
	public void ShareContent(Context context, String targetUrl, String title, String content, int type, String imgUrl) {
		// A null listener selects the default one, which toasts success, error and cancel.
		ShareContent(context, targetUrl, title, content, type, imgUrl, null);
	}

	/***
	 * 分享内容
	 * 
	 * @param targetUrl
	 *          --分享链接
	 * @param title
	 *          --分享的标题
	 * @param content
	 *          --分享描述
	 * @param type
	 *          --分享到类别
	 * @param imgUrl
	 *          --图片地址
	 */
	public void ShareContent(Context context, String targetUrl, String title, String content, int type, String imgUrl,
			UMShareListener listener) {

		// SMS sends content followed directly by targetUrl; CLIPBOARD copies only targetUrl and
		// drops title, content and imgUrl.
		if (type == SMS) {
			sendSMS(context, content, targetUrl);
			return;
		} else if (type == CLIPBOARD) {
			CopyWeixinNum(context, targetUrl, "复制成功");
			return;
		}

		// Codes outside 0 to 4 fall back to QQ in getShareMediaType.
		SHARE_MEDIA media = getShareMediaType(type);

		UMWeb mUmWeb = new UMWeb(targetUrl);
		mUmWeb.setTitle(title); // 标题
		mUmWeb.setDescription(content);
		// TextUtils.isEmpty treats both null and empty as no image, which selects the bundled
		// share_icon drawable.
		if (!TextUtils.isEmpty(imgUrl)) {
			UMImage thumbImage = new UMImage(context, imgUrl);
			mUmWeb.setThumb(thumbImage);
		} else {
			UMImage thumbImage = new UMImage(context, R.drawable.share_icon);
			mUmWeb.setThumb(thumbImage);
		}

		UMShareListener shareListener = (listener == null) ? new UMShareListener() {
			@Override
			public void onStart(SHARE_MEDIA share_media) {

			}

			@Override
			public void onResult(SHARE_MEDIA share_media) {
				Utility.toastGolbalMsg(mContext, "分享成功");

			}

			@Override
			public void onError(SHARE_MEDIA share_media, Throwable throwable) {
				Utility.toastGolbalMsg(mContext, throwable.getMessage());
			}

			@Override
			public void onCancel(SHARE_MEDIA share_media) {

				Utility.toastGolbalMsg(mContext, "分享取消");

			}
		} : listener;

		// Built with mContext rather than the context argument, since ShareAction takes an
		// Activity.
		new ShareAction(mContext).setPlatform(media).setCallback(shareListener).withMedia(mUmWeb).share();

	}

	/**
	 * 得到分享到平台的类型
	 * 
	 * @param type
	 * @return
	 */
	private SHARE_MEDIA getShareMediaType(int type) {
		// The QQ default covers any code not listed, including SMS and CLIPBOARD.
		SHARE_MEDIA media = SHARE_MEDIA.QQ;
		switch (type) {
		case WEIXIN:// 微信朋友
			media = SHARE_MEDIA.WEIXIN;

			break;
		case WEIXIN_CIRCLE:// 微信朋友圈
			media = SHARE_MEDIA.WEIXIN_CIRCLE;
			break;
		case QQ:
			media = SHARE_MEDIA.QQ;
			break;
		case QQZONE:
			media = SHARE_MEDIA.QZONE;
			break;
		case SINA:
			media = SHARE_MEDIA.SINA;
			break;
		}

		return media;
	}

	private SHARE_MEDIA getAuthMedia(int type) {
		// WEIXIN is the default for unknown codes; both QQ codes authorize through SHARE_MEDIA.QQ.
		SHARE_MEDIA media = SHARE_MEDIA.WEIXIN;
		switch (type) {
		case WEIXIN:// 微信朋友
		case WEIXIN_CIRCLE:// 微信朋友圈
			media = SHARE_MEDIA.WEIXIN;

			break;
		case QQ:
		case QQZONE:
			media = SHARE_MEDIA.QQ;
			break;
		case SINA:
			media = SHARE_MEDIA.SINA;
			break;

		}

		return media;
	}

	/**
	 * 获取授权时用到的信息
	 * 
	 */
	public static class AuthInfo implements Serializable {
		private static final long serialVersionUID = 3859984993894823617L;
		String nickname, headimgurl, uid, token;
		/**
		 * Platform code copied from Autho, set only on a successful login.
		 */
		int Type;

		public AuthInfo(String nickname, String headimgurl, String uid, String token) {
			super();
			this.nickname = nickname;
			this.headimgurl = headimgurl;
			this.uid = uid;
			this.token = token;
		}

		public String getToken() {
			return token;
		}

		public void setToken(String token) {
			this.token = token;
		}

		public String getNickname() {
			return nickname;
		}

		public void setNickname(String nickname) {
			this.nickname = nickname;
		}

		public String getHeadimgurl() {
			return headimgurl;
		}

		public void setHeadimgurl(String headimgurl) {
			this.headimgurl = headimgurl;
		}

		public String getUid() {
			return uid;
		}

		public void setUid(String uid) {
			this.uid = uid;
		}

		public int getType() {
			return Type;
		}

		public void setType(int type) {
			Type = type;
		}

		@Override
		public String toString() {
			// Leaves out token and Type.
			return "AuthInfo [nickname=" + nickname + ", headimgurl=" + headimgurl + ", uid=" + uid + "]";
		}
	}

	/**
	 * Holder pairing a platform code with a title and image path, the same three inputs shareImage
	 * takes.
	 */
	public static class ShareImageBean {

		public ShareImageBean(int shareType, String title, String imagePath) {
			super();
			this.shareType = shareType;
			this.title = title;
			this.imagePath = imagePath;
		}

		int shareType;
		public int getShareType() {
			return shareType;
		}

		public void setShareType(int shareType) {
			this.shareType = shareType;
		}

		public String getTitle() {
			return title;
		}

		public void setTitle(String title) {
			this.title = title;
		}

		public String getImagePath() {
			return imagePath;
		}

		public void setImagePath(String imagePath) {
			this.imagePath = imagePath;
		}

		String title, imagePath;

	}

	public void InitData() {
	};

	/**
	 * Called from the host activity's onSaveInstanceState so the SDK can write its state into
	 * outState.
	 */
	public void onSaveInstanceState(Bundle outState) {
		if (mShareAPI != null) {
			mShareAPI.onSaveInstanceState(outState);
		}

	}

	private void showDialog(String msg) {

		HideDialog();

		mDialog = new BaseProgressDialog(mContext, "正在交互。。。");

		mDialog.setIndeterminate(true);

		// Cancelable with the back key but not by touching outside.
		mDialog.setCanceledOnTouchOutside(false);
		mDialog.setCancelable(true);

		mDialog.show();

	}

	/**
	 * Repeated calls do nothing once mDialog is null.
	 */
	public void HideDialog() {
		if (mDialog != null) {
			mDialog.dismiss();
			mDialog = null;
		}
	}

	/**
	 * smsto: with no number opens a composer without a recipient; sms_body joins content and url
	 * with no separator, so content should end with a space to keep them apart.
	 */
	private void sendSMS(Context context, String smsBody, String url) {
		Uri smsToUri = Uri.parse("smsto:");
		Intent sendIntent = new Intent(Intent.ACTION_SENDTO, smsToUri);
		sendIntent.putExtra("sms_body", smsBody + url);
		try {
			// Any failure to start an activity, such as there being no SMS app, is caught and
			// shown as a toast.
			context.startActivity(sendIntent);
		} catch (Exception ex) {
			Toast.makeText(context, "打开短信软件失败", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * 复制文字到剪贴板
	 * 
	 * @param content
	 * @param context
	 */
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public void CopyWeixinNum(Context context, String content, String msg) {
		ClipboardManager clipboardManager = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
		// The clip uses content both as its label and as its text.
		ClipData clipData = ClipData.newPlainText(content, content);
		clipboardManager.setPrimaryClip(clipData);
		Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
	}

	/**
	 * Registers the platform credentials, turns on SDK debug logging, then calls UMShareAPI.get so
	 * the SDK instance exists before any FAuthUtil is made.
	 */
	public static void Init(Context context) {
		PlatformConfig.setWeixin("YOUR_WEIXIN_APP_ID", "YOUR_WEIXIN_APP_SECRET");
		PlatformConfig.setQQZone("YOUR_QQ_APP_ID", "YOUR_QQ_APP_KEY");
		Config.DEBUG = true;
		UMShareAPI.get(context);
	}

}
