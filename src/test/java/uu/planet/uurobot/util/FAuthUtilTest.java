package uu.planet.uurobot.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;

import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import uu.planet.uurobot.R;
import uu.planet.uurobot.dialog.BaseProgressDialog;
import uu.planet.uurobot.net.NetFixture;

/**
 * FAuthUtil runs against a plain activity. Its callbacks are recorded as strings in heard, in
 * order.
 */
@RunWith(RobolectricTestRunner.class)
public class FAuthUtilTest {

	Activity activity;
	final List<String> heard = new ArrayList<String>();
	FAuthUtil auth;

	@Before
	public void setUp() {
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		auth = new FAuthUtil(activity, new FAuthUtil.onAuthorCallback() {
			@Override
			public void onAuthInfoCallback(FAuthUtil.AuthInfo info, int type) {
				// The format is the callback's type, nickname, head image URL, uid, token, then
				// the info's type.
				heard.add(type + " " + info.getNickname() + " " + info.getHeadimgurl() + " " + info.getUid() + " "
						+ info.getToken() + " " + info.getType());
			}

			@Override
			public void onAuthInfoError(String errorMsg) {
				heard.add("error " + errorMsg);
			}

			@Override
			public void onAuthInfoCancel() {
				heard.add("cancel");
			}
		});
	}

	/**
	 * Running before and after each test keeps one test's roots from reaching the next.
	 */
	@Before
	@After
	public void forgetFileProviderRoots() throws Exception {
		NetFixture.forgetFileProviderRoots();
	}

	/** The share sheet started last: its title (the platform) and the ACTION_SEND it carries. */
	private Intent shared(IntentForResult next, String platform) {
		assertEquals(Intent.ACTION_CHOOSER, next.intent.getAction());
		assertEquals(platform, next.intent.getCharSequenceExtra(Intent.EXTRA_TITLE).toString());
		Intent send = next.intent.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		return send;
	}

	@Test
	public void shareContentHandsTheLinkWithTitleDescriptionAndImageToTheShareSheetAndToastsTheResult() {
		// The sheet's title names the platform. The image URL travels as ClipData, and no toast
		// shows until the result arrives.
		auth.ShareContent(activity, "http://a.cn/p", "标题", "内容", FAuthUtil.WEIXIN_CIRCLE, "http://a.cn/i.png");
		IntentForResult next = shadowOf(activity).getNextStartedActivityForResult();
		Intent send = shared(next, "微信朋友圈");
		assertEquals("标题", send.getStringExtra(Intent.EXTRA_SUBJECT));
		// The text is the description, a newline, then the link.
		assertEquals("内容\nhttp://a.cn/p", send.getStringExtra(Intent.EXTRA_TEXT));
		assertEquals("http://a.cn/i.png", send.getClipData().getItemAt(0).getUri().toString());
		assertNull(ShadowToast.getLatestToast());
		auth.onActivityResult(next.requestCode, Activity.RESULT_OK, null);
		assertEquals("分享成功", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void eachShareTypeGoesToItsPlatformAPageWithoutImageShowsTheShareIconAndBackingOutIsACancel() {
		String[] platforms = {"微信", "微信朋友圈", "QQ", "QQ空间", "新浪微博"};
		IntentForResult next = null;
		// The loop indexes platforms by type, so it relies on WEIXIN through SINA being 0 to 4 in
		// this order.
		for (int type = FAuthUtil.WEIXIN; type <= FAuthUtil.SINA; type++) {
			auth.ShareContent(activity, "http://a.cn/p", "标题", "内容", type);
			next = shadowOf(activity).getNextStartedActivityForResult();
			Intent send = shared(next, platforms[type]);
			// Without an image URL, the share_icon resource is attached.
			assertEquals("android.resource://uu.planet.uurobot/" + R.drawable.share_icon,
					send.getClipData().getItemAt(0).getUri().toString());
		}
		// Only the last share's result is delivered, and RESULT_CANCELED toasts a cancel.
		auth.onActivityResult(next.requestCode, Activity.RESULT_CANCELED, null);
		assertEquals("分享取消", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void smsOpensTheMessagingAppWithContentThenLinkAndTheClipboardTypeCopiesTheLink() {
		auth.ShareContent(activity, "http://a.cn/p", "标题", "内容", FAuthUtil.SMS);
		Intent sms = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_SENDTO, sms.getAction());
		assertEquals("smsto:", sms.getDataString());
		// Unlike the share sheet, the SMS body puts the link right after the content with no
		// newline.
		assertEquals("内容http://a.cn/p", sms.getStringExtra("sms_body"));

		auth.ShareContent(activity, "http://a.cn/p", "标题", "内容", FAuthUtil.CLIPBOARD);
		ClipboardManager clipboard = activity.getSystemService(ClipboardManager.class);
		assertEquals("http://a.cn/p", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
		assertEquals("复制成功", ShadowToast.getTextOfLatestToast());
		// The clipboard type copies the link and starts no activity.
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void shareImageSendsAWebImageALocalImageOrABitmapButNoFileThatIsNotAnImage() throws Exception {
		// Turning off invalid image data makes the text file fail to decode.
		ShadowBitmapFactory.setAllowInvalidImageData(false);
		auth.shareImage("http://a.cn/i.png", "图", FAuthUtil.QQ, null);
		Intent send = shared(shadowOf(activity).getNextStartedActivityForResult(), "QQ");
		// A web image URL is sent as text, not as a stream.
		assertEquals("http://a.cn/i.png", send.getStringExtra(Intent.EXTRA_TEXT));

		File png = new File(activity.getFilesDir(), "p.png");
		try (FileOutputStream out = new FileOutputStream(png)) {
			Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		auth.shareImage(png.getPath(), "图", FAuthUtil.QQZONE, null);
		send = shared(shadowOf(activity).getNextStartedActivityForResult(), "QQ空间");
		assertEquals("image/*", send.getType());
		assertEquals("图", send.getStringExtra(Intent.EXTRA_SUBJECT));
		// A local image and a bitmap are both written to share/image.png in the cache and shared
		// through the FileProvider. The second overwrites the first.
		assertEquals("content://uu.planet.uurobot.fileprovider/share/image.png",
				send.getParcelableExtra(Intent.EXTRA_STREAM).toString());
		assertTrue(new File(activity.getCacheDir(), "share/image.png").length() > 0);

		auth.shareImage(Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888), "图", FAuthUtil.WEIXIN, null);
		send = shared(shadowOf(activity).getNextStartedActivityForResult(), "微信");
		// A shared bitmap carries no subject.
		assertNull(send.getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals("content://uu.planet.uurobot.fileprovider/share/image.png",
				send.getParcelableExtra(Intent.EXTRA_STREAM).toString());

		File text = new File(activity.getFilesDir(), "p.txt");
		try (FileOutputStream out = new FileOutputStream(text)) {
			out.write("不是图片".getBytes("UTF-8"));
		}
		auth.shareImage(text.getPath(), "图", FAuthUtil.WEIXIN, null);
		assertEquals("图片格式有问题,请稍候重试", ShadowToast.getTextOfLatestToast());
		// A file that does not decode gives a toast and starts nothing.
		assertNull(shadowOf(activity).getNextStartedActivityForResult());
	}

	@Test
	public void authoShowsTheLoadingDialogThenGivesTheRegisteredProfileOfTheSignInPlatform() {
		Map<String, String> profile = new HashMap<String, String>();
		profile.put("name", "小明");
		profile.put("iconurl", "http://a.cn/head.png");
		profile.put("accessToken", "t1");
		profile.put("uid", "u1");
		// QQZONE signs in with the QQ profile.
		UMShareAPI.get(activity).registerProfile(SHARE_MEDIA.QQ, profile);
		auth.Autho(FAuthUtil.QQZONE);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog instanceof BaseProgressDialog && dialog.isShowing());
		// The result is posted to the main looper, so nothing is heard until it idles.
		assertTrue(heard.isEmpty());
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(dialog.isShowing());
		// 3 is QQZONE, both as the callback's type and as the info's type.
		assertArrayEquals(new String[]{"3 小明 http://a.cn/head.png u1 t1 3"}, heard.toArray());
	}

	@Test
	public void authoWithoutAProfileToastsTheErrorAndRemovesTheAuthorisation() {
		auth.Autho(FAuthUtil.SINA);
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertArrayEquals(new String[]{"error no SINA account registered"}, heard.toArray());
		// Both toasts are shown, and the error is the latest.
		assertTrue(ShadowToast.showedToast("停止授权完毕"));
		assertEquals("no SINA account registered", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void authoBackedOutOfToastsTheCancel() {
		UMShareAPI.get(activity).registerCancel(SHARE_MEDIA.WEIXIN);
		auth.Autho(FAuthUtil.WEIXIN);
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertArrayEquals(new String[]{"cancel"}, heard.toArray());
		assertEquals("取消授权", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void onDestoryReleasesThePendingShare() {
		auth.ShareContent(activity, "http://a.cn/p", "标题", "内容", FAuthUtil.WEIXIN);
		IntentForResult next = shadowOf(activity).getNextStartedActivityForResult();
		auth.onDestory();
		// After onDestory, a result delivered to UMShareAPI gives no toast.
		UMShareAPI.get(activity).onActivityResult(next.requestCode, Activity.RESULT_OK, null);
		assertNull(ShadowToast.getLatestToast());
	}
}
