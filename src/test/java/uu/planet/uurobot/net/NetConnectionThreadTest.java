package uu.planet.uurobot.net;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static uu.planet.uurobot.net.NetFixture.await;
import static uu.planet.uurobot.net.NetFixture.request;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Base64;
import android.widget.TextView;

import java.io.File;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

import okhttp3.OkHttpClient;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import uu.planet.uurobot.BaseApplication;
import uu.planet.uurobot.R;
import uu.planet.uurobot.activity.CommonDialogActivity;
import uu.planet.uurobot.bean.LocationBean;
import uu.planet.uurobot.net.BaseNetConnection.NameValue;
import uu.planet.uurobot.net.NetFixture.Reply;
import uu.planet.uurobot.server.AppServer;
import uu.planet.uurobot.util.DeviceUtils;
import uu.planet.uurobot.util.MD5Utils;

@RunWith(RobolectricTestRunner.class)
public class NetConnectionThreadTest {

	BaseApplication app;
	AppServer server;
	/**
	 * 256 KiB, filled from Random seed 4 in setUp, so the download can be compared byte for byte.
	 */
	byte[] apk = new byte[256 * 1024];

	@Before
	public void setUp() throws Exception {
		app = (BaseApplication) RuntimeEnvironment.getApplication();
		server = new AppServer().start();
		new Random(4).nextBytes(apk);
		server.release("1.0.2.0", apk, "", 0);
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/**
	 * Writes the bytes to a file of that name in the cache directory and returns the file.
	 */
	private File file(String name, byte[] content) throws Exception {
		return Files.write(new File(app.getCacheDir(), name).toPath(), content).toFile();
	}

	@Test
	public void getFormStringAndUploadRequestsReachTheServer() throws Exception {
		// As the asserts show, the second argument picks the request kind: 0 a GET, 1 a
		// url-encoded form, 2 one nameless value sent as the text body.
		Reply get = request(server.getUrl("/orders?page=2"), 0, null, 0);
		assertEquals("success", get.how);
		assertEquals("GET", get.body().getString("Method"));
		assertEquals("page=2", get.body().getString("Query"));

		JSONObject form = request(server.getUrl("/orders"), 1, Arrays.asList(new NameValue("name", "小明"), new NameValue("n", "1")), 0).body();
		assertEquals("POST", form.getString("Method"));
		assertEquals("application/x-www-form-urlencoded", form.getString("ContentType"));
		// 小明 is sent as its percent-encoded UTF-8 bytes.
		assertEquals("name=%E5%B0%8F%E6%98%8E&n=1", form.getString("Text"));

		JSONObject text = request(server.getUrl("/orders"), 2, Arrays.asList(new NameValue("", "{\"id\":7}")), 0).body();
		assertEquals("text/html;charset=utf-8", text.getString("ContentType"));
		assertEquals("{\"id\":7}", text.getString("Text"));

		Reply upload = new Reply();
		// Adding a file list turns the request into multipart/form-data. Each file goes in a part
		// named "file" under its own file name.
		new NetConnectionThread(app, false, false, "", upload).PostData(server.getUrl("/upload"), 1, Arrays.asList(new NameValue("kind", "头像")), 0,
				Arrays.asList(file("photo.png", "PNG-BYTES".getBytes())));
		await(() -> upload.how != null);
		assertTrue(upload.body().getString("ContentType").startsWith("multipart/form-data"));
		String parts = upload.body().getString("Text");
		assertTrue(parts, parts.contains("name=\"kind\"") && parts.contains("头像"));
		assertTrue(parts, parts.contains("name=\"file\"; filename=\"photo.png\"") && parts.contains("PNG-BYTES"));
	}

	@Test
	public void textAndFileResponses() throws Exception {
		// With 1 as the last argument, the raw body comes back through code's message instead of
		// being parsed.
		Reply text = request(server.getUrl("/orders"), 0, null, 1);
		assertEquals("success", text.how);
		assertTrue(text.code.getMessage(), text.code.getMessage().startsWith("{\"State\":1,"));

		Reply file = new Reply();
		File saved = new File(app.getCacheDir(), "package.apk");
		// With 2 and a path, the body is written to that file, which must equal the published apk.
		new NetConnectionThread(app, false, false, "", file).PostData(server.getUrl("/download/uurobot-1.0.2.0.apk"), 0, null, 2, null, saved.getPath());
		await(() -> file.how != null);
		assertEquals("success", file.how);
		assertArrayEquals(apk, Files.readAllBytes(saved.toPath()));
	}

	@Test
	public void defaultHeadersComeFromTheSettingsUserLocationDeviceAndPush() throws Exception {
		// Phone, user guid, token and user id come from BaseUserConfig, and position and city from
		// the application's LocationBean.
		app.getSharedPreferences("BaseUserConfig", 0).edit().putString("UserPhone", "13800000000").putString("UserGuid", "g1")
				.putString("Token", "tk").putString("UUserId", "u42").commit();
		LocationBean location = app.getLocationBean();
		location.setLongitude(113.62);
		location.setLatitude(34.75);
		location.setCity("郑州市");
		location.setCounty("金水区");

		JSONObject heads = request(server.getUrl("/orders"), 1, null, 0).body().getJSONObject("Headers");
		assertEquals("A1.0.1.0", heads.getString("v"));
		assertEquals("1", heads.getString("plat"));
		assertEquals("113.62", heads.getString("x"));
		assertEquals("34.75", heads.getString("y"));
		assertEquals(app.getBaseSystemConfig().getDid(), heads.getString("did"));
		assertEquals("13800000000", heads.getString("phone"));
		assertEquals("g1", heads.getString("userguid"));
		assertEquals("tk", heads.getString("t"));
		assertEquals("1", heads.getString("ctype"));
		// asgn is the MD5 of the device sign hash joined with "_" and the token.
		assertEquals(MD5Utils.string2MD5(DeviceUtils.getSinHash(app) + "_tk"), heads.getString("asgn"));
		// City and county are sent URL-encoded.
		assertEquals(URLEncoder.encode("郑州市", "UTF-8"), heads.getString("city"));
		assertEquals(URLEncoder.encode("金水区", "UTF-8"), heads.getString("county"));
		assertEquals("app", heads.getString("channelid"));
		assertEquals("app", heads.getString("p"));
		assertEquals("release", heads.getString("uubuildtypes"));
		assertEquals(app.getPushUtil().getRegistrationId(), heads.getString("jpushregisterid"));
		// The base64 header decodes to longitude, latitude, user id and a trailing number, for
		// example X=113.62,Y=34.75,u42,1.
		String code = new String(Base64.decode(heads.getString("base64"), Base64.NO_WRAP));
		assertTrue(code, code.matches("X=113\\.62,Y=34\\.75,u42,\\d+"));
	}

	@Test
	public void noNetworkOrAProxyRefusesTheRequest() throws Exception {
		ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo network = connectivity.getActiveNetworkInfo();
		// With no active network the request fails with the connection message. The real network
		// info is put back afterwards.
		shadowOf(connectivity).setActiveNetworkInfo(null);
		Reply offline = request(server.getUrl("/orders"), 0, null, 0);
		assertEquals("failure", offline.how);
		assertEquals("无法连接到服务器，请重试或检查网络是否有问题！", offline.code.getMessage());
		shadowOf(connectivity).setActiveNetworkInfo(network);

		// A set http.proxyHost refuses the request; the finally block clears it so later requests
		// go through.
		System.setProperty("http.proxyHost", "localhost");
		try {
			Reply proxy = request(server.getUrl("/orders"), 0, null, 0);
			assertEquals("检测到您正在使用代理上网，可能影响到您的账号安全性，请关闭代理上网以保证您的账号安全", proxy.code.getMessage());
		} finally {
			System.clearProperty("http.proxyHost");
		}
		// An empty server log shows that neither refusal reached the server.
		assertTrue(server.getLog().isEmpty());
		assertEquals("success", request(server.getUrl("/orders"), 0, null, 0).how);
	}

	@Test
	public void stateOrErrorDecidesSuccessAndTheMessage() throws Exception {
		// State 1 is success whatever Error says, and State 0 is failure with Msg or a default
		// message. Without State, a non-empty Error fails and an empty or absent one succeeds,
		// while a non-JSON body fails.
		String[][] cases = {
				{"{\"State\":1,\"Msg\":\"已下单\"}", "success", "已下单"},
				{"{\"State\":0,\"Msg\":\"余额不足\"}", "failure", "余额不足"},
				{"{\"State\":0}", "failure", "请求服务器失败"},
				{"{\"State\":1,\"Error\":\"忽略\"}", "success", null},
				{"{\"Error\":\"参数错误\"}", "failure", "参数错误"},
				{"{\"Error\":\"\"}", "success", null},
				{"{\"Orders\":[]}", "success", null},
				{"<html>502</html>", "failure", "服务器返回的JSON不正确"}};
		for (String[] answer : cases) {
			// /echo answers with the posted text, so each case controls the body verbatim.
			Reply reply = request(server.getUrl("/echo"), 2, Arrays.asList(new NameValue("", answer[0])), 0);
			assertEquals(answer[0], answer[1], reply.how);
			if (answer[2] != null) {
				assertEquals(answer[0], answer[2], reply.code.getMessage());
			}
		}
	}

	@Test
	public void uploadAndDownloadReportTheirProgress() throws Exception {
		List<Integer> up = new ArrayList<Integer>(), down = new ArrayList<Integer>();
		Reply reply = new Reply();
		// Records progress percentages, putting a value into up when values[1] is 0 and into down
		// otherwise.
		class Recorded extends NetConnectionThread {
			Recorded() {
				super(app, false, false, "", reply);
			}

			@Override
			protected void onProgressUpdate(Integer... values) {
				(values[1] == 0 ? up : down).add(values[0]);
			}
		}
		new Recorded().PostData(server.getUrl("/upload"), 1, null, 0, Arrays.asList(file("big.png", apk)));
		await(() -> reply.how != null);
		// Resetting how makes the next wait last until the download finishes.
		reply.how = null;
		new Recorded().PostData(server.getUrl("/download/uurobot-1.0.2.0.apk"), 0, null, 2, null, new File(app.getCacheDir(), "p.apk").getPath());
		await(() -> reply.how != null);
		// Each direction reports more than three strictly rising values that end at 100.
		for (List<Integer> progress : Arrays.asList(up, down)) {
			assertTrue(progress.toString(), progress.size() > 3 && progress.get(progress.size() - 1) == 100);
			for (int i = 1; i < progress.size(); i++) {
				assertTrue(progress.toString(), progress.get(i) > progress.get(i - 1));
			}
		}
	}

	@Test
	public void theLoadingDialogShowsUntilTheAnswerAndCancellingItCancelsTheRequest() throws Exception {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		Reply reply = new Reply();
		// With the second argument true, a loading dialog shows the given text. With the third
		// false it cannot be cancelled, and it closes when the answer arrives.
		new NetConnectionThread(activity, true, false, "加载中", reply).PostData(server.getUrl("/orders"), 0, null, 0);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertFalse(shadowOf(dialog).isCancelable());
		assertEquals("加载中", ((TextView) dialog.findViewById(R.id.loading_text)).getText().toString());
		await(() -> reply.how != null);
		assertFalse(dialog.isShowing());

		Reply slow = new Reply();
		// The delay keeps the call running, and waiting for a running call makes the cancel hit
		// it. A cancellable dialog's cancel then cancels the call, giving how "canceled".
		new NetConnectionThread(activity, true, true, "加载中", slow).PostData(server.getUrl("/orders?delay=20000"), 0, null, 0);
		OkHttpClient client = BaseNetConnection.getInstance(app);
		await(() -> client.dispatcher().runningCallsCount() > 0);
		ShadowDialog.getLatestDialog().cancel();
		await(() -> slow.how != null);
		assertEquals("canceled", slow.how);
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void serverCodesOpenTheirDialogs() throws Exception {
		// A server notice fails the request and opens dialog type 1 with the notice text.
		server.setNotice("系统维护中");
		assertEquals("failure", request(server.getUrl("/orders"), 0, null, 0).how);
		CommonDialogActivity notice = dialog(1, "系统维护中");
		assertEquals("确定", ((TextView) notice.findViewById(R.id.dialog_ok)).getText().toString());
		notice.findViewById(R.id.dialog_ok).performClick();
		assertTrue(notice.isFinishing());
		server.setNotice(null);

		String token = server.signIn("g1");
		app.getSharedPreferences("BaseUserConfig", 0).edit().putString("UserGuid", "g1").putString("Token", token).commit();
		assertEquals("success", request(server.getUrl("/orders"), 0, null, 0).how);
		// Signing in again gives a new token, so the old one gets an empty message and dialog type
		// 0 for a sign-in elsewhere.
		server.signIn("g1");
		Reply elsewhere = request(server.getUrl("/orders"), 0, null, 0);
		assertEquals("", elsewhere.code.getMessage());
		dialog(0, "您的账号已在其他设备登录");

		// With an empty token, the same message comes back but no dialog is opened.
		app.getSharedPreferences("BaseUserConfig", 0).edit().putString("Token", "").commit();
		Reply signedOut = request(server.getUrl("/orders"), 0, null, 0);
		assertEquals("您的账号已在其他设备登录", signedOut.code.getMessage());
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	/**
	 * Takes the next activity the application started, checks it is a CommonDialogActivity of that
	 * type, builds it and checks its message text.
	 */
	private CommonDialogActivity dialog(int type, String message) {
		Intent intent = shadowOf(app).getNextStartedActivity();
		assertEquals(CommonDialogActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals(type, intent.getIntExtra("DialogType", -1));
		CommonDialogActivity dialog = Robolectric.buildActivity(CommonDialogActivity.class, intent).setup().get();
		assertEquals(message, ((TextView) dialog.findViewById(R.id.dialog_message)).getText().toString());
		return dialog;
	}
}
