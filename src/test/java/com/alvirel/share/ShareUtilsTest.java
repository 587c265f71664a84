/*
 * Drives ShareUtils on a Robolectric activity. A social-platform text share goes out as a chooser
 * intent wrapping a send intent, and onActivityResult then reports start and result to the
 * UMShareListener. SMS and clipboard shares act directly and never call the listener. ConfigKey
 * stores per-platform keys in PlatformConfig.configs, and getShareMedia maps type constants to
 * SHARE_MEDIA values.
 */
package com.alvirel.share;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Intent;

import com.alvirel.shareutil.R;
import com.umeng.socialize.PlatformConfig;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

import uu.planet.uurobot.net.NetFixture;

@RunWith(RobolectricTestRunner.class)
public class ShareUtilsTest {

	Activity activity;
	ShareUtils share;
	/**
	 * Each listener call is recorded as its kind followed by the platform name, such as "start
	 * WEIXIN".
	 */
	final List<String> heard = new ArrayList<String>();
	final UMShareListener listener = new UMShareListener() {
		@Override
		public void onStart(SHARE_MEDIA platform) {
			heard.add("start " + platform);
		}

		@Override
		public void onResult(SHARE_MEDIA platform) {
			heard.add("result " + platform);
		}

		@Override
		public void onError(SHARE_MEDIA platform, Throwable t) {
			heard.add("error " + platform);
		}

		@Override
		public void onCancel(SHARE_MEDIA platform) {
			heard.add("cancel " + platform);
		}
	};

	@Before
	public void setUp() {
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		share = new ShareUtils(activity);
	}

	/**
	 * Runs both before and after each test, so file-provider roots left by any test are cleared on
	 * either side of it.
	 */
	@Before
	@After
	public void forgetFileProviderRoots() throws Exception {
		NetFixture.forgetFileProviderRoots();
	}

	/**
	 * The chooser started for result carries the actual send intent in EXTRA_INTENT.
	 */
	private Intent shared(IntentForResult next) {
		return next.intent.getParcelableExtra(Intent.EXTRA_INTENT);
	}

	@Test
	public void shareTextSendsTheLinkToThePlatformAndTheListenerHearsTheResult() {
		share.ShareText(ShareUtils.WEIXIN, "标题", "内容", "http://a.cn/p", "", listener);
		IntentForResult next = shadowOf(activity).getNextStartedActivityForResult();
		// The outer chooser's title is the platform's display name.
		assertEquals("微信", next.intent.getCharSequenceExtra(Intent.EXTRA_TITLE).toString());
		Intent send = shared(next);
		assertEquals("标题", send.getStringExtra(Intent.EXTRA_SUBJECT));
		// The shared text is the content, a newline, then the link; the title goes in as the
		// subject.
		assertEquals("内容\nhttp://a.cn/p", send.getStringExtra(Intent.EXTRA_TEXT));
		// The clip data carries an android.resource URI for the share_icon drawable.
		assertEquals("android.resource://uu.planet.uurobot/" + R.drawable.share_icon,
				send.getClipData().getItemAt(0).getUri().toString());
		// Answering with the chooser's own request code and RESULT_OK makes ShareUtils report
		// result after start.
		share.onActivityResult(next.requestCode, Activity.RESULT_OK, null);
		assertArrayEquals(new String[]{"start WEIXIN", "result WEIXIN"}, heard.toArray());
	}

	@Test
	public void shareTextBySmsOrClipboardLeavesTheShareSdkOut() {
		share.ShareText(ShareUtils.SMS, "标题", "内容", "http://a.cn/p", "", listener);
		Intent sms = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_SENDTO, sms.getAction());
		// The SMS body joins content and link with no newline, unlike the chooser text.
		assertEquals("内容http://a.cn/p", sms.getStringExtra("sms_body"));

		share.ShareText(ShareUtils.ClipBoard, "标题", "内容", "http://a.cn/p", "", listener);
		ClipboardManager clipboard = activity.getSystemService(ClipboardManager.class);
		// Only the link is copied, and a toast confirms the copy.
		assertEquals("http://a.cn/p", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
		assertEquals("复制成功", ShadowToast.getTextOfLatestToast());
		assertEquals(Collections.emptyList(), heard);
		// The clipboard path starts no activity, and neither path reached the listener.
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void configKeyKeepsTheKeysOfEachPlatform() {
		// Indexes 0, 1 and 2 select WEIXIN, QQ and SINA respectively.
		ShareUtils.ConfigKey(0, "wx-id", "wx-secret", "");
		ShareUtils.ConfigKey(1, "qq-id", "qq-key", "");
		ShareUtils.ConfigKey(2, "sina-key", "sina-secret", "");
		assertArrayEquals(new String[]{"wx-id", "wx-secret"}, PlatformConfig.configs.get(SHARE_MEDIA.WEIXIN));
		assertArrayEquals(new String[]{"qq-id", "qq-key"}, PlatformConfig.configs.get(SHARE_MEDIA.QQ));
		// For SINA an empty third argument is replaced by a default redirect URL, so the stored
		// array has three entries, while WEIXIN and QQ keep two.
		assertArrayEquals(new String[]{"sina-key", "sina-secret", "http://sns.whalecloud.com"},
				PlatformConfig.configs.get(SHARE_MEDIA.SINA));
		ShareUtils.ConfigKey(2, "sina-key", "sina-secret", "http://a.cn/back");
		// A non-empty third argument is stored as given.
		assertEquals("http://a.cn/back", PlatformConfig.configs.get(SHARE_MEDIA.SINA)[2]);
	}

	@Test
	public void eachTypeNamesItsPlatformAndOtherTypesFallBackToQq() {
		// Indexed by type constant, so the loop assumes QQ is 0 and ClipBoard is 6; the last two
		// types, up to ClipBoard, map to QQ.
		SHARE_MEDIA[] platforms = {SHARE_MEDIA.QQ, SHARE_MEDIA.QZONE, SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE,
				SHARE_MEDIA.SINA, SHARE_MEDIA.QQ, SHARE_MEDIA.QQ};
		for (int type = ShareUtils.QQ; type <= ShareUtils.ClipBoard; type++) {
			assertEquals(platforms[type], share.getShareMedia(type));
		}
	}
}
